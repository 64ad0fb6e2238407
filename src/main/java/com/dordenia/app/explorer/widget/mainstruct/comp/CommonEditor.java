/*
 * Defines the contract for editors that hold a value, report and reset a dirty flag, and register
 * listeners by event type.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

public abstract interface CommonEditor {
	
	public abstract void setValue(Object value);

	public abstract Object getValue();

	public abstract boolean isDirty();
	
	public abstract void clearDirty();

	public abstract void addLayoutTplListener(Object listener, String eventType);
}
