/*
 * Event that carries a selected Percnode to PercnodeSelectListener.percnodeSelected. setValue can
 * replace the carried value after construction.
 */
package com.dordenia.app.explorer.widget.toolimport.model;

import com.dordenia.app.explorer.data.entity.Percnode;

import java.util.EventObject;

public class PercnodeSelectEvent extends EventObject {

	private Percnode value;

	public PercnodeSelectEvent(Object source, Percnode value) {
		super(source);
		this.value = value;
	}

	/**
	 * @return the value
	 */
	public Percnode getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(Percnode value) {
		this.value = value;
	}

}
