/*
 * Subscribes the time flow to contact events by registering a new TimeFlowContactsListener with
 * TimeFlowContactsAccess when the singleton is first built.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.timeflow.service.toexplorer.TimeFlowContactsAccess;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowContactsListener;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 联系人管理器，主要绑定对应联系人的事件通知
 */
public class TimeFlowContactsManager
{
    private static final Logger logger = OriLog.getLogger(TimeFlowContactsManager.class.getName());

    //单例对象
    private static TimeFlowContactsManager instance = null;

    /**
     * 构造函数
     */
    private TimeFlowContactsManager()
    {
        TimeFlowContactsAccess access = TimeFlowContactsAccess.getInstance();
        access.addContactsListener(new TimeFlowContactsListener());
    }

    /**
     * 单例
     * @return 单例对象
     */
    public static synchronized TimeFlowContactsManager getInstance()
    {
        if (instance == null)
        {
            // The listener is registered here, so code that needs contact events must call
            // getInstance before those events occur.
            instance = new TimeFlowContactsManager();
        }

        return instance;
    }
}
