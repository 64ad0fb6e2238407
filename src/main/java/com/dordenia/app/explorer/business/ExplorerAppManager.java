/*
 * Caches application properties as key to value pairs, loaded once from DbAccess when the first
 * instance is built. Reads come from memory only, and writes go to the database first and reach
 * the cache only when that write reports success.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.platform.util.log.OriLog;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 模块全局性数据管理
 */
public class ExplorerAppManager {

	protected static Logger log = OriLog
			.getLogger(ExplorerAppManager.class);

	private static ExplorerAppManager inst;

	private DbAccess dbAccess = new DbAccess();

	private ConcurrentHashMap<String, String> properties;

	private ExplorerAppManager() {
		properties = new ConcurrentHashMap<String, String>();
		properties.putAll(dbAccess.getAllAppProperty());
	}

	public synchronized static ExplorerAppManager getInstance() {
		if (inst == null) {
			inst = new ExplorerAppManager();
		}
		return inst;
	}

	/**
	 * 获得应用的键属性关联值。
	 */
	public String getAppProperty(String prokey) {
		return properties.get(prokey);
	}

	/**
	 * 设置应用的键属性关联值。
	 */
	public synchronized boolean setAppProperty(String prokey, String provalue) {
		// The third argument tells DbAccess whether the key is absent from the cache.
		boolean updateAppProperty = dbAccess.updateAppProperty(prokey, provalue, !properties.containsKey(prokey));
		if (updateAppProperty) {
			properties.put(prokey, provalue);
		}
		return updateAppProperty;
	}

}
