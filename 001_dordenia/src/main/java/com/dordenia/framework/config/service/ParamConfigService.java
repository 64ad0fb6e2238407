/*
 * Thin facade that forwards parameter lookups and updates to the one ParamConfigManager it creates
 * at construction. The constructor is public, so each direct construction rereads the properties
 * file.
 */
package com.dordenia.framework.config.service;

import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.manager.ParamConfigManager;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class ParamConfigService {
	
	private static Logger logger = OriLog.getLogger(ParamConfigService.class);
	
	private static ParamConfigService inst = null;

	private ParamConfigManager manager = null;

	/**
	 * Synchronized, so concurrent first calls build only one shared instance.
	 */
	public synchronized static ParamConfigService getInstance() {
		if (inst == null) {
			inst = new ParamConfigService();
		}
		return inst;
	}
	
	public ParamConfigService() {
		this.manager = new ParamConfigManager();
	}
	
	public ParamConfig getParamConfig(String name) {
		return this.manager.getParamConfig(name);
	}
	
	public boolean updateParamConfigValue(String name, String value) {
		return this.manager.updateParamConfigValue(name, value);
	}
	
}
