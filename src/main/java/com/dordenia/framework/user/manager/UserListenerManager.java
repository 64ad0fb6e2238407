/*
 * Keeps a list of user-change listeners and hands each event to them in the order they were added.
 * The singleton returned by getInstance is the instance the rest of the code shares.
 */
package com.dordenia.framework.user.manager;

import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.event.UserChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户变化事件管理器
 */
public class UserListenerManager {
	private static UserListenerManager inst;

	public synchronized static UserListenerManager getInstance() {
		if (inst == null) {
			inst = new UserListenerManager();
		}
		return inst;
	}

	private List<UserChangedListener> listeners;

	public UserListenerManager() {
		this.listeners = new ArrayList<UserChangedListener>();
	}

	public void addUserChangedListener(UserChangedListener listener) {
		this.listeners.add(listener);
	}

	public void removeUserChangedListener(UserChangedListener listener) {
		this.listeners.remove(listener);
	}

	public void fireUserStateChanged(UserChangedEvent event) {
		// Each listener runs in its own try, so an exception from one listener does not stop
		// delivery to the ones after it.
		this.listeners.forEach(l -> {
			try {
				l.userStateChanged(event);
			} catch (Exception ex) {

			}
		});
	}
}
