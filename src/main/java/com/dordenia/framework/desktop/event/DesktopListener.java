/*
 * Listener contract with one no-argument callback, notifyBeforeRefresh.
 */
package com.dordenia.framework.desktop.event;

/**
 * 桌面事件监听
 * 
 *
 */
public interface DesktopListener {
	
	void notifyBeforeRefresh();

}
