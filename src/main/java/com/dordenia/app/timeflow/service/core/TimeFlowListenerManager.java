package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.event.TimeFlowListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 时流监听管理器
 */
public class TimeFlowListenerManager {
    //实例对象
    private static TimeFlowListenerManager instance = null;


    //时流监听器
    private List<TimeFlowListener> listeners = new ArrayList<>();


    /**
     * 构造函数
     */
    private TimeFlowListenerManager(){}


    /**
     * 获取唯一实例
     *
     * @return 实例
     */
    public static synchronized TimeFlowListenerManager getInstance(){
        if(instance == null){
            instance = new TimeFlowListenerManager();
        }

        return instance;
    }

    /**
     * 添加监听器
     *
     * @param l 监听器
     * @return 是否成功
     */
    public boolean addTimeFlowListener(TimeFlowListener l){
        // Duplicates are found with equals; adding a listener that is already registered returns
        // false and leaves the list unchanged.
        if(!listeners.contains(l)){
            return listeners.add(l);
        }

        return false;
    }

    /**
     * 移除监听器
     *
     * @param l 监听器
     * @return 是否成功
     */
    public boolean removeTimeFlowListener(TimeFlowListener l){
        return listeners.remove(l);
    }


    /**
     * 移除监听器
     *
     * @param clazz 具体类
     */
    public boolean removeTimeFlowListenerByClass(Class clazz){
        // Starts as true, so the method returns true when no listener matches. Otherwise it
        // reports the last removal.
        boolean ret = true;
        for(int i = 0; i < listeners.size(); i++){
            TimeFlowListener listener = listeners.get(i);

            // Exact class match only; instances of subclasses are kept.
            if(listener.getClass() == clazz){
                ret = listeners.remove(listener);
                // Steps back so the element shifted into slot i is checked too.
                i--;
            }
        }

        return ret;
    }


    /**
     * 触发数据变更
     */
    public void fireChanged(TimeFlowEvent event){
        // Listeners are called in registration order. size() is read on each pass, so a listener
        // added during dispatch is also called in this pass.
        for(int i = 0; i < this.listeners.size(); i++){
            TimeFlowListener listener = listeners.get(i);
            listener.timeFlowChanged(event);
            // If the list shifted during the call, revisit slot i so no listener is skipped.
            if(i < listeners.size() && listeners.get(i) != listener){
                i--;
            }
        }
    }
}
