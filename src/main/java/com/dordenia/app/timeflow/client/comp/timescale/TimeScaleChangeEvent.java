package com.dordenia.app.timeflow.client.comp.timescale;

import javax.swing.event.ChangeEvent;

/**
 * Fired by TimeScaleModel to its ChangeListeners with the granularity chosen.
 */
public class TimeScaleChangeEvent extends ChangeEvent {

	private TimeGranularity granularity;

	public TimeScaleChangeEvent(Object source, TimeGranularity granularity) {
		super(source);
		this.granularity = granularity;
	}

	public TimeGranularity getGranularity() {
		return granularity;
	}
}
