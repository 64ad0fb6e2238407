/*
 * Single callback notified with a ModelChangeEvent when a model changes.
 */
package com.dordenia.app.explorer.percept.event;

public interface ModelChangeListener {

	public void modelChanged(ModelChangeEvent event);

}
