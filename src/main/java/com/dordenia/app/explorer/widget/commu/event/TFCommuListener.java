/*
 * Listener interface called through executeAction with a TFCommuEvent.
 */
package com.dordenia.app.explorer.widget.commu.event;

import java.util.EventListener;

/**
 * 通讯事件监听
 */
public interface TFCommuListener extends EventListener {
	public void executeAction(TFCommuEvent commuEvent);
}
