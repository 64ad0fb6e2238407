/*
 * Declares an empty utility class with no members at all.
 */
package com.dordenia.app.timeflow.client.util;

public class CommuServiceUtils {
}
