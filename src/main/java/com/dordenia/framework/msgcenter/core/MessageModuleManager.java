/*
 * Keeps one process-wide map from module id to the accessor that supplies display parameters for
 * that module's messages. The lazily created singleton starts with the system accessor under
 * "System", the module id MessageCenter gives to converted legacy messages. Other modules register
 * or remove their accessors by id, and getAccessor returns null for an id that has no entry.
 */
package com.dordenia.framework.msgcenter.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息模块管理器。
 */
public class MessageModuleManager {
    /** 单例实例 */
    private static MessageModuleManager instance;

    /** 存取器 */
    private Map<String, IMessageModuleAccessor> accessors;

    /**
     * 得到消息模块管理器单例。
     * 
     * @return 消息模块管理器单例
     */
    public static synchronized MessageModuleManager getInstance() {
        if (instance == null) {
            instance = new MessageModuleManager();
        }
        return instance;
    }

    /**
     * 构造函数，初始化存取器。
     */
    private MessageModuleManager() {
        accessors = new HashMap<String, IMessageModuleAccessor>();
        // 注册系统消息存取器
        accessors.put("System", new SystemMsgModuleAccessor());
    }

    /**
     * 注册消息模块存取器。
     * 
     * @param moduleId 消息模块Id
     * @param accessor 消息模块存取器
     */
    public void registerMessageModuleAccessor(String moduleId, IMessageModuleAccessor accessor) {
        // Registering an id that already exists replaces its accessor, and this includes "System".
        accessors.put(moduleId, accessor);
    }

    /**
     * 移除消息模块存取器。
     * 
     * @param moduleId 消息模块Id
     */
    public void removeMessageModuleAccessor(String moduleId) {
        accessors.remove(moduleId);
    }

    /**
     * 得到消息模块Id对应的消息模块存取器。
     * 
     * @param moduleId 消息模块Id
     * @return 消息模块存取器
     */
    public IMessageModuleAccessor getAccessor(String moduleId) {
        return accessors.get(moduleId);
    }

}
