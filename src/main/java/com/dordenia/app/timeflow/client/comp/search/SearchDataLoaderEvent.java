/*
 * An event whose only content is the object that fired it.
 */
package com.dordenia.app.timeflow.client.comp.search;

import java.util.EventObject;

public class SearchDataLoaderEvent extends EventObject{

	public SearchDataLoaderEvent(Object source) {
		super(source);
	}

}
