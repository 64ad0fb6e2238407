/*
 * Maps module IDs to CommuListener instances and passes collaboration events to the listener of
 * one module. addListener replaces any earlier listener registered under the same ID.
 * notifyListener calls at most one listener.
 */
package com.dordenia.framework.commu.core;

import com.dordenia.framework.commu.listener.CommuEvent;
import com.dordenia.framework.commu.listener.CommuListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 协作监听管理器
 */
public class CommuListenerManager {

    /** 协助业务监听集合 */
    private HashMap<String, CommuListener> listenerMap = new HashMap<String, CommuListener>();

    /** 唯一实例 */
    private static CommuListenerManager inst = null;

    /**
     * 私有构造函数
     */
    private CommuListenerManager() {

    }

    /**
     * 获取唯一实例
     *
     * @return 唯一实例
     */
    public synchronized static CommuListenerManager getInstance() {
        if (inst == null) {
            inst = new CommuListenerManager();
        }

        return inst;
    }

    /**
     * 添加监听器
     * 
     * @param modId
     *            模块ID
     * @param listener
     *            监听器
     */
    public void addListener(String modId, CommuListener listener) {
        listenerMap.put(modId, listener);
    }

    /**
     * 广播协作事件
     * 
     * @param modId
     *            模块ID
     * @param commuEvent
     *            协作事件
     */
    public void notifyListener(String modId, CommuEvent commuEvent) {
        // Scans the entries for a key equal to modId. With no match, or a null modId, no listener
        // is called, and break stops the scan after the single match.
        for (Map.Entry<String, CommuListener> entry : listenerMap.entrySet()) {
            String curKey = entry.getKey();
            if (curKey.equals(modId)) {
                CommuListener listener = entry.getValue();
                listener.notifyCommuStateChanged(commuEvent);
                break;
            }
        }
    }
}
