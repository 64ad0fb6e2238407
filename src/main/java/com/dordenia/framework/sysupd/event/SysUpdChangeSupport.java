/*
 * Calls each registered listener in registration order when an event fires. The copy-on-write list
 * lets listeners be added during a fire without changing that pass. An exception from one listener
 * stops the rest.
 */
package com.dordenia.framework.sysupd.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * Description: [系统更新状态变化的监听管理]
 * </p>
 */
public class SysUpdChangeSupport {

	private List<SysUpdChangeListener> listeners = new CopyOnWriteArrayList<SysUpdChangeListener>();

	public void addSysUpdChangeListener(SysUpdChangeListener listener) {
		listeners.add(listener);
	}

	public void fireSysUpdChanged(SysUpdChangeEvent e) {
		for (SysUpdChangeListener listener : listeners) {
			listener.sysUpdChanged(e);
		}
	}
}
