/*
 * Keeps two static listener lists, one for explorer state events and one for enable events, and
 * passes each event to every registered listener in list order. Adding a listener that is already
 * registered returns true without adding it again, and removal returns true whether or not
 * anything was removed. A listener that throws is logged, and dispatch goes on with the next one.
 * Because the lists are static, every instance and caller shares them.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.event.ExplorerEnableCallbackListener;
import com.dordenia.app.explorer.event.ExplorerEnableEvent;
import com.dordenia.app.explorer.event.ExplorerEnableListener;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 检索模块监听事件管理
 */
public class ExplorerListenerManager {

	private static ExplorerListenerManager inst = null;

	private static List<ExplorerListener> listenerList = new ArrayList<ExplorerListener>();

	public synchronized static ExplorerListenerManager getInstance() {
		if (inst == null) {
			inst = new ExplorerListenerManager();
		}
		return inst;
	}

	private ExplorerListenerManager() {
	}

	/**
	 * 增加监听事件
	 */
	public boolean addExplorerListener(ExplorerListener l) {
		if(listenerList.contains(l)){
			return true;
		}
		return listenerList.add(l);
	}

	/**
	 * 删除监听事件
	 */
	public boolean removeExplorerListener(ExplorerListener l) {
		listenerList.remove(l);
		return true;
	}

	/**
	 * 获得监听事件列表
	 */
	public List<ExplorerListener> getExplorerListenerList() {
		// Returns the live list, so changes made through it affect later dispatch.
		return listenerList;
	}

	/**
	 * 执行监听事件
	 */
	public void execute(ExplorerEvent event) {
		// Size is read on each pass, so a listener added during dispatch is also called in that
		// loop.
		for (int i = 0; i < listenerList.size(); i++) {
			if (listenerList.get(i) != null) {
				try {
					ExplorerListener get = listenerList.get(i);
					get.explorerStateChanged(event);
				} catch (Exception e) {
					OriLog.getLogger(ExplorerListenerManager.class).error(e,e);
				}
			}
		}
	}

	private static List<ExplorerEnableListener> listenerListEnable = new ArrayList<ExplorerEnableListener>();

	public boolean addExplorerEnableListener(ExplorerEnableListener l) {
		if(listenerListEnable.contains(l)){
			return true;
		}
		return listenerListEnable.add(l);
	}

	public boolean removeExplorerEnableListener(ExplorerEnableListener l) {
		listenerListEnable.remove(l);
		return true;
	}

	public List<ExplorerEnableListener> getExplorerListenerListEnable() {
		return listenerListEnable;
	}

	/**
	 * Synchronized, so only one enable event is dispatched at a time; the same callback goes to
	 * every listener.
	 */
	public synchronized void executeEnableEvent(ExplorerEnableEvent event,ExplorerEnableCallbackListener callbackListener) {
		for (int i = 0; i < listenerListEnable.size(); i++) {
			if (listenerListEnable.get(i) != null) {
				try {
					listenerListEnable.get(i).explorerEnableEventChanged(event,callbackListener);
				} catch (Exception e) {
					OriLog.getLogger(ExplorerListenerManager.class).error(e,e);
				}
			}
		}
	}

}
