/*
 * Event carrying only its source, delivered to data-change listeners.
 */
package com.dordenia.app.query.event;

import java.util.EventObject;

public class QueryDataLoaderEvent extends EventObject {

	public QueryDataLoaderEvent(Object source) {
		super(source);
	}

}
