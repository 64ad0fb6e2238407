/*
 * Single entry point for timers. The constructor builds a timer manager, a listener manager and a
 * detect engine, gives the timer manager the engine and the engine the listener manager, then
 * starts the engine. The register, update, remove and lookup methods reject null or empty input
 * with a logged error and otherwise delegate to the timer manager. registerListener hands
 * listeners to the listener manager, keyed by module id.
 */
package com.dordenia.framework.timer.service;

import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.event.TimerListener;
import com.dordenia.framework.timer.manager.TimerDetectEngine;
import com.dordenia.framework.timer.manager.TimerListenerManager;
import com.dordenia.framework.timer.manager.TimerManager;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 定时器服务，用于定时器的注册，更新，删除等操作。
 */
public class TimerService {
	private Logger logger = OriLog.getLogger(getClass());
	private static TimerService inst = null;
	private TimerManager timerManager = null;
	private TimerListenerManager listenerManager = null;
	private TimerDetectEngine detectEngine = null;

	/**
	 * The constructor is public, so each direct construction starts its own engine with its own
	 * managers, while getInstance shares one lazily created instance.
	 */
	public TimerService() {
		this.timerManager = new TimerManager();
		this.listenerManager = new TimerListenerManager();
		this.detectEngine = new TimerDetectEngine();
        timerManager.setDetectEngine(detectEngine);
	    detectEngine.setListenerManager(listenerManager);
	    detectEngine.start();//启动检测引擎
	}

	/**
	 * 获取当前对象实例
	 * @return TimerService
	 */
	public static synchronized TimerService getInstance() {
		if (inst == null) {
			inst = new TimerService();
		}
		return inst;
	}
	
	/**
	 * Returns null for a null timer; otherwise it returns whatever id string addTimer returns.
	 */
	public String registerTimer(Timer timer) {
		if (timer == null) {
			logger.error("register timer failed : timer is null");
			return null;
		}
		return timerManager.addTimer(timer);
	}
	
	public boolean updateTimer(Timer timer) {
		if (timer == null) {
			logger.error("update timer failed : timer is null");
			return false;
		}
		return timerManager.updateTimer(timer);
	}
	
	public boolean removeTimer(String id) {
		if (id == null || id.isEmpty()) {
			logger.error("remove timer failed : id is null");
			return false;
		}
		return timerManager.removeTimer(id);
	}
	
	public List<Timer> getTimerByModuleId(String moduleid) {
		if (moduleid == null || moduleid.isEmpty()) {
			logger.error("get timer failed : moduleid is null");
			return null;
		}
		return timerManager.getTimerByModuleId(moduleid);
	}
	
	public Timer getTimerById(String id) {
		if (id == null || id.isEmpty()) {
			logger.error("get timer failed : id is null");
			return null;
		}
		return timerManager.getTimerById(id);
	}
	
	public void registerListener(String moduleId, TimerListener listener) {
		listenerManager.addListener(moduleId, listener);
	}
	
}
