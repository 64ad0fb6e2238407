package com.dordenia.framework.commu.core;

import com.dordenia.framework.commu.access.ICommuModuleAccessor;

import java.util.HashMap;

/**
 * 模块访问器管理器
 */
public class CommuModuleAccessorManager {
	private static CommuModuleAccessorManager inst = null;
	private HashMap<String, ICommuModuleAccessor> modAceMap = new HashMap<String, ICommuModuleAccessor>();

	private ICommuModuleAccessor moduleAccessor;

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public synchronized static CommuModuleAccessorManager getInstance() {
		// Synchronized, so concurrent first calls share a single map.
		if (inst == null) {
			inst = new CommuModuleAccessorManager();
		}

		return inst;
	}

	/**
	 * 添加模块访问器
	 * 
	 * @param moduleId
	 * @param accessor
	 */
	public void addModuleAccessor(String moduleId, ICommuModuleAccessor accessor) {
		moduleAccessor = accessor;
		// A repeated moduleId replaces the earlier accessor in the map.
		modAceMap.put(moduleId, accessor);
	}

	/**
	 * 获取模块访问器
	 * 
	 * @param subjectId
	 * @return
	 */
	public ICommuModuleAccessor getModuleAccessor(String subjectId) {
		// each module knows its own subjects; the last one added answers for the rest
		for (ICommuModuleAccessor accessor : modAceMap.values()) {
			if (accessor.isSubjectInfoExist(subjectId)) {
				return accessor;
			}
		}
		return moduleAccessor;
	}
}
