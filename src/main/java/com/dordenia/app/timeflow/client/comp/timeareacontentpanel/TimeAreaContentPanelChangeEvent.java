/*
 * Change event that carries a time value, possibly null, alongside its source.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import javax.swing.event.ChangeEvent;

public class TimeAreaContentPanelChangeEvent extends ChangeEvent {
	
	private Double mTime;
	
	public TimeAreaContentPanelChangeEvent(Object source, Double time) {
		super(source);
		
		mTime = time;
	}
	
	public Double getTime() {
		return mTime;
	}

}
