/*
 * Carries one field change as three values fixed at construction and only read afterwards.
 */
package com.dordenia.app.explorer.percept.event;

import java.util.EventObject;

/**
 * 信息库模型中一个字段值的变化：字段名、原值、新值
 */
public class ExplorerModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String fieldName;
	private Object oldValue;
	private Object curValue;

	public ExplorerModelEvent(Object source, String fieldName, Object oldValue, Object curValue) {
		// EventObject throws IllegalArgumentException for a null source, while fieldName, oldValue
		// and curValue may be null because nothing checks them.
		super(source);
		this.fieldName = fieldName;
		this.oldValue = oldValue;
		this.curValue = curValue;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getCurValue() {
		return curValue;
	}
}
