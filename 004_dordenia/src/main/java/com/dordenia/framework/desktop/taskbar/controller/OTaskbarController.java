/*
 * Pushes property-change notifications into the taskbar model's time widget.
 */
package com.dordenia.framework.desktop.taskbar.controller;

import com.dordenia.framework.desktop.taskbar.model.OTaskbarModel;
import com.dordenia.framework.widget.basic.controller.OComponentController;

import java.beans.PropertyChangeEvent;

/**
 * OTaskbar窗口的控制
 *
 */
public class OTaskbarController extends OComponentController {
	
	private OTaskbarModel model;
	
	public OTaskbarController(OTaskbarModel model) {
		this.model = model;
	}
	
	@Override
	public void propertyChange( PropertyChangeEvent evt) {
		String hours = "";
		// The event's property name, not its new value, becomes the time text, so senders must
		// carry the time string in the name.
		hours = evt.getPropertyName();
		model.getTaskbarTime().setTimeText(hours);
	}

}
