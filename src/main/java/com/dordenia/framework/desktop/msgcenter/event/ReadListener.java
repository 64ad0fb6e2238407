/*
 * Callback interface whose single method receives a ReadEvent.
 */
package com.dordenia.framework.desktop.msgcenter.event;

import java.util.EventListener;

/**
 * 消息已读状态变化的监听
 */
public interface ReadListener extends EventListener {

	public void ReadChanged(ReadEvent event);
}
