/*
 * Maps each module id to at most one TimerListener, held in a ConcurrentHashMap.
 */
package com.dordenia.framework.timer.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.dordenia.framework.timer.event.TimerListener;

/**
 * <p>
 * Description: [按模块ID管理定时器监听]
 * </p>
 */
public class TimerListenerManager {

	private Map<String, TimerListener> listeners = new ConcurrentHashMap<String, TimerListener>();

	public void addListener(String moduleId, TimerListener listener) {
		// A repeated id replaces the earlier listener; a null id or listener throws
		// NullPointerException.
		listeners.put(moduleId, listener);
	}

	/**
	 * 描 述: [模块的监听, 没有时为null]
	 */
	public TimerListener getListener(String moduleId) {
		// ConcurrentHashMap.get throws on a null key, hence the check.
		return moduleId == null ? null : listeners.get(moduleId);
	}
}
