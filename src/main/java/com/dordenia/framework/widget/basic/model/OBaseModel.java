/*
 * Base for widget models: keeps a width and height and a list of ChangeListeners that
 * fireStateChanged notifies. Subclasses call fireStateChanged from setters that should trigger a
 * repaint.
 */
package com.dordenia.framework.widget.basic.model;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * 控件模型基类：保存控件尺寸，数据变化时通知视图(ChangeListener)
 */
public class OBaseModel {

	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * Transient, so it is skipped by serialization.
	 */
	protected transient ChangeEvent changeEvent;
	private int width;
	private int height;

	public OBaseModel() {
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	public ChangeListener[] getChangeListeners() {
		return listenerList.getListeners(ChangeListener.class);
	}

	/**
	 * 通知所有监听者模型已改变，事件源为本模型
	 */
	public void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList keeps (class, listener) pairs in one flat array, so the loop steps by
		// two from the last pair, notifying the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				// Created lazily once and reused for every notification, since its only content is
				// the source.
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Like the single setters, this does not fire a change event.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
