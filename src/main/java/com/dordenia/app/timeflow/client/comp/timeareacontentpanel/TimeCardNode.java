/*
 * Declares one shared static fieldId and one per-instance fieldName, without accessors.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

public class TimeCardNode {

	private static String fieldId = "";

	private String fieldName = "";
}
