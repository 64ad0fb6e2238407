/*
 * The change name is fixed at construction and only read afterwards.
 */
package com.dordenia.app.explorer.percept.event;

import java.util.EventObject;

/**
 * 设置页模型的变化事件，changeType 为变化名（如 StartInit、CompleteInit、CompleteSave）
 */
public class ModelChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String changeType;

	public ModelChangeEvent(Object source, String changeType) {
		// EventObject throws IllegalArgumentException for a null source, but a null changeType is
		// accepted.
		super(source);
		this.changeType = changeType;
	}

	public String getChangeType() {
		return changeType;
	}
}
