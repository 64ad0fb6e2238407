package com.dordenia.tool.zip.event;

import java.util.EventListener;

/**
 * Listener for path, button-state and save-as changes, each passed an OChangeEvent.
 */
public interface OChangeListener extends EventListener {
	/**
	 * 改变路径
	 * @param event OChangeEvent
	 */
	public void changePath(OChangeEvent event);
/**
 * buttonState
 * @param event OChangeEvent
 */
	public void buttonState(OChangeEvent event);
/**
 * 另存为的监听类
 * @param event OChangeEvent
 */
	public void saveAsState(OChangeEvent event);
}
