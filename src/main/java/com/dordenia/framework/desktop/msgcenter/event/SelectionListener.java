/*
 * Callback for selection changes. Unlike the other listeners here, it does not extend
 * EventListener.
 */
package com.dordenia.framework.desktop.msgcenter.event;

/**
 * 消息列表选择变化的监听
 */
public interface SelectionListener {

	public void SelectionChanged(SelectionEvent event);
}
