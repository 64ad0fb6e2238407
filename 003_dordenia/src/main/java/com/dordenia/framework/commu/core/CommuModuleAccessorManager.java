/*
 * Registers ICommuModuleAccessor instances under module IDs and hands one out for a subject.
 * addModuleAccessor stores the accessor in the map and also makes it the current one.
 * getModuleAccessor does not use subjectId and returns that current accessor.
 */
package com.dordenia.framework.commu.core;

import com.dordenia.framework.commu.access.ICommuModuleAccessor;

import java.util.HashMap;

/**
 * 协作模块上下文管理
 */
public class CommuModuleAccessorManager {

    /** 唯一实例 */
    private static CommuModuleAccessorManager inst = null;

    /** 协作模块上下文集合 */
    private HashMap<String, ICommuModuleAccessor> modAceMap = new HashMap<String, ICommuModuleAccessor>();

    /** 模块实例 */
    private ICommuModuleAccessor moduleAccessor;

    /**
     * 获取唯一实例
     *
     * @return 唯一实例
     */
    public synchronized static CommuModuleAccessorManager getInstance() {
        if (inst == null) {
            inst = new CommuModuleAccessorManager();
        }

        return inst;
    }

    /**
     * 添加模块上下文
     *
     * @param moduleId    模块ID
     * @param moduleAccessor 模块上下文
     */
    public void addModuleAccessor(String moduleId, ICommuModuleAccessor moduleAccessor) {
        this.moduleAccessor = moduleAccessor;
        modAceMap.put(moduleId, moduleAccessor);
    }

    /**
     * 获取模块上下文，始终返回最后添加的模块上下文
     *
     * @param subjectId 协作ID
     * @return 模块上下文
     */
    public ICommuModuleAccessor getModuleAccessor(String subjectId) {
        // This is null until addModuleAccessor has been called once.
        return moduleAccessor;
    }
}
