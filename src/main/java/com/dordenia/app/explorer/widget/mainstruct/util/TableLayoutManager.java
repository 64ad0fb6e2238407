/*
 * Delivers a PropertyChangeEvent directly to every listener registered on its source,
 * synchronously on the calling thread; the source must be a JComponent or the cast throws.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class TableLayoutManager{
	/**
	 * 触发改变属性事件
	 * 
	 * @param event
	 *            PropertyChangeEvent
	 */
	public static void firePropertyChangeEvent(PropertyChangeEvent event) {
		PropertyChangeListener[] list = ((JComponent) event.getSource())
				.getPropertyChangeListeners();
		for (int i = 0; i < list.length; i++) {
			list[i].propertyChange(event);
		}
	}
	
}
