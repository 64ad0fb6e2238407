/*
 * Passes property-change events to the taskbar's time widget: the event's property name, not its
 * value, becomes the widget's time text.
 */
package com.dordenia.framework.desktop.taskbar.controller;

import com.dordenia.framework.desktop.taskbar.model.OTaskbarModel;
import com.dordenia.framework.widget.basic.controller.OComponentController;

import java.beans.PropertyChangeEvent;

public class OTaskbarController extends OComponentController {
	
	private OTaskbarModel model;
	
	/**
	 * Constructor.
	 * @param model	OTaskbarModel.
	 */
	public OTaskbarController(OTaskbarModel model){
		this.model = model;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String hours = "";
		
		hours = evt.getPropertyName();
		model.getTaskbarTime().setTimeText(hours);
	}

}
