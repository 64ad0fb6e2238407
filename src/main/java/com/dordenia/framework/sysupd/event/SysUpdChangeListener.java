/*
 * Receives each SysUpdChangeEvent that SysUpdChangeSupport fires to its registered listeners.
 */
package com.dordenia.framework.sysupd.event;

import java.util.EventListener;

/**
 * <p>
 * Description: [系统更新状态变化监听]
 * </p>
 */
public interface SysUpdChangeListener extends EventListener {

	public void sysUpdChanged(SysUpdChangeEvent e);
}
