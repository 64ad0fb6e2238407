package com.dordenia.tool.zip.event;

import java.util.EventObject;

/**
 * Carries only its source, and EventObject rejects a null source.
 */
public class OChangeEvent extends EventObject {
	/**
	 * Constructor for OChangeEvent.
	 * @param obj Object
	 */
	public OChangeEvent(Object obj) {
		super(obj);
	}

}
