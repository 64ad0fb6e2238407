package com.dordenia.framework.config.service;

import com.dordenia.framework.config.manager.UserConfigManager;

/**
 * <p>
 * Description: [用户配置服务类]
 * </p>
 *
 */
public class UserConfigService {

	/** 服务实现*/
	private UserConfigManager manager;
	
	/** 实例对象*/
	private static UserConfigService inst = null;
	
	/**
	 * 
	 * <p>
	 * Method: [getInstance]
	 * </p>
	 * <p>
	 * Description: [获取用户配置服务实例]
	 * </p>
	 *
	 * @return
	 */
	public static synchronized UserConfigService getInstance() {
		// Lazily creates one shared instance; the method lock keeps two first callers from each
		// building their own.
		if (inst == null) {
			inst = new UserConfigService();
		}
		return inst;
	}
	
	/**
	 * 构造器
	 */
	public UserConfigService() {
		// The constructor stays public, so code that uses new gets a separate instance with its
		// own manager.
		manager = new UserConfigManager();
	}
	
	/**
	 * 
	 * <p>
	 * 描 述: [检索指定的配置信息]
	 * </p>
	 * 
	 * @param name 配置项名
	 * @return 配置值
	 */
	public String getConfigValue(String name) {
		// Lookup and update pass straight to the manager; what it does on an unknown or null name
		// decides the result here.
		return manager.getConfigValue(name);
	}
	
	/**
	 * 
	 * <p>
	 * 描 述: [更新指定的配置信息]
	 * </p>
	 * 
	 * @param name 配置项名
	 * @param value 配置值
	 * @return
	 */
	public boolean updateConfigValue(String name, String value) {
		return manager.updateConfigValue(name, value);
	}

}
