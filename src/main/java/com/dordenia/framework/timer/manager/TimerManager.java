/*
 * Keeps an in-memory list of timers and mirrors every add, update and remove into a
 * TimerDetectEngine, which must be supplied through setDetectEngine before any of those calls. The
 * public methods that touch the list are synchronized on the manager, so id assignment and list
 * changes do not interleave between threads. Callers pass a Timer as a request: addTimer validates
 * it and stores a fresh copy, and the getters return copies, so callers never hold the stored
 * objects.
 */
package com.dordenia.framework.timer.manager;

import com.dordenia.framework.timer.data.Timer;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class TimerManager {

	private Logger logger = OriLog.getLogger(getClass());
	private TimerDetectEngine detectEngine;
	
	//临时存储list
	private ArrayList<Timer> timerList = new ArrayList<Timer>();
	/**
	 * Last id handed out; used to keep ids strictly increasing even within one millisecond.
	 */
	private long lastId = 0;
	
	/**
	 * Rejects the request and returns null unless moduleId is non-empty, wishNotifyTime is set,
	 * type is 1 or 2, overduePolicy is 1 or 2, and, for type 2, cycleType is 1 to 3 and
	 * cycleNumber is at least 1. The engine receives the new timer before its id is set, and an id
	 * is assigned and the timer listed only if the engine accepts it.
	 */
	public synchronized String addTimer(Timer timer){
		String id = null;
		String moduleId = timer.getModuleId();
		Date wishTime = timer.getWishNotifyTime();
		int type = timer.getType();
		int overduePolicy = timer.getOverduePolicy();
		
		if(moduleId == null || moduleId.isEmpty()){
			logger.error("add timer failed : moduleId is null");
			return id;
		}
		if(wishTime == null){
			logger.error("add timer failed : wishNotifyTime is null");
			return id;
		}
		if((type < 1 || type > 2)){
			logger.error("add timer failed : type is invalidated");
			return id;
		}
		if(type == 2){
			if(timer.getCycleType() < 1 || timer.getCycleType() > 3){
				logger.error("add timer failed : cycleType is invalidated");
				return id;
			}
			if(timer.getCycleNumber() < 1){
				logger.error("add timer failed : cycleNumber must be greater than 0");
				return id;
			}
		}
		if((overduePolicy < 1 || overduePolicy > 2)){
			logger.error("add timer failed : overduePolicy is invalidated");
			return id;
		}
		
		Timer newTimer = new Timer();
		newTimer.setModuleId(moduleId);
		newTimer.setOverduePolicy(overduePolicy);
		newTimer.setType(type);
		newTimer.setWishNotifyTime(wishTime);
		newTimer.setContent(timer.getContent());
		newTimer.setCycleType(timer.getCycleType());
		newTimer.setCycleNumber(timer.getCycleNumber());
		
		boolean ret = detectEngine.addTimer(newTimer);
		if(ret){
			// If the clock reads 5000 and lastId is already 5000, the id becomes 5001; a further
			// add at clock 5000 gets 5002.
			long now = Math.max(System.currentTimeMillis(), lastId + 1);
			lastId = now;
			id = String.valueOf(now);
			newTimer.setId(id);
			timerList.add(newTimer);
		}else{
			logger.error("add timer failed : detectEngine addTimer failed");
		}

		return id;
	}
	
	/**
	 * Finds the timer by id with a linear scan, removes it from the engine and then from the list;
	 * returns false when no timer has that id.
	 */
	public synchronized boolean removeTimer(String id){
		boolean ret = false;
		
		Timer toDelTimer = null;
		for(int i=0; i<timerList.size(); i++){			
			if(timerList.get(i).getId().equals(id)){
				ret = true;
				toDelTimer = timerList.get(i);
				break;
			}
		}
		if(toDelTimer != null){
			detectEngine.deleteTimer(id);
			timerList.remove(toDelTimer);
			logger.info("remove timer [" + toDelTimer.getContent() + "] success");
		}else{
			logger.error("remove timer failed : cannot find the timer");
		}

		return ret;
	}
	
	/**
	 * Applies the same checks as addTimer plus a non-empty id, then changes the stored timer in
	 * place; the stored timer keeps its own moduleId, since only the fields below are copied onto
	 * it.
	 */
	public synchronized boolean updateTimer(Timer timer){
		boolean ret = false;
		
		String id = timer.getId();
		String moduleId = timer.getModuleId();
		Date wishTime = timer.getWishNotifyTime();
		int type = timer.getType();
		int overduePolicy = timer.getOverduePolicy();
		
		if(id == null || id.isEmpty()){
			logger.error("update timer failed : id is null");
			return ret;
		}
		if(moduleId == null || moduleId.isEmpty()){
			logger.error("update timer failed : moduleId is null");
			return ret;
		}
		if(wishTime == null){
			logger.error("update timer failed : wishNotifyTime is null");
			return ret;
		}
		if((type < 1 || type > 2)){
			logger.error("update timer failed : type is invalidated");
			return ret;
		}
		if(type == 2){
			if(timer.getCycleType() < 1 || timer.getCycleType() > 3){
				logger.error("update timer failed : cycleType is invalidated");
				return ret;
			}
			if(timer.getCycleNumber() < 1){
				logger.error("update timer failed : cycleNumber must be greater than 0");
				return ret;
			}
		}
		if((overduePolicy < 1 || overduePolicy > 2)){
			logger.error("update timer failed : overduePolicy is invalidated");
			return ret;
		}
		
		Timer toUpdateTimer = null;
		for(int i=0; i<timerList.size(); i++){			
			if(timerList.get(i).getId().equals(id)){
				ret = true;
				toUpdateTimer = timerList.get(i);
				break;
			}
		}
		if(ret){
			toUpdateTimer.setOverduePolicy(overduePolicy);
			toUpdateTimer.setType(type);
			toUpdateTimer.setWishNotifyTime(wishTime);
			toUpdateTimer.setContent(timer.getContent());
			// The status is set back to 1 on every update, whatever it was before.
			toUpdateTimer.setStatus(1);
			toUpdateTimer.setCycleType(timer.getCycleType());
			toUpdateTimer.setCycleNumber(timer.getCycleNumber());
			
			// The engine receives the stored timer object itself rather than a copy.
			detectEngine.updateTimer(toUpdateTimer);
		}else{
			logger.error("update timer failed : cannot find the timer");
		}
		
		return ret;
	}
	
	/**
	 * Returns copies of every timer with this module id, or an empty list when there are none.
	 */
	public synchronized List<Timer> getTimerByModuleId(String moduleid){
		ArrayList<Timer> list = new ArrayList<Timer>();
		
		for(int i=0; i<timerList.size(); i++){			
			if(timerList.get(i).getModuleId().equals(moduleid)){
				Timer timer = cloneTimer(timerList.get(i));
				list.add(timer);
			}
		}
		
		return list;
	}
	public synchronized Timer getTimerById(String id){
		Timer retTimer = null;
		
		for(int i=0; i<timerList.size(); i++){			
			if(timerList.get(i).getId().equals(id)){
				retTimer = cloneTimer(timerList.get(i));
				break;
			}
		}
		
		return retTimer;
	}
	/**
	 * Copies the fields one by one so that changes a caller makes to a returned timer do not reach
	 * the stored one.
	 */
	private Timer cloneTimer(Timer srcTimer){
		Timer newTimer = new Timer();
		
		newTimer.setId(srcTimer.getId());
		newTimer.setModuleId(srcTimer.getModuleId());
		newTimer.setOverduePolicy(srcTimer.getOverduePolicy());
		newTimer.setRealNotifyTime(srcTimer.getRealNotifyTime());
		newTimer.setStatus(srcTimer.getStatus());
		newTimer.setType(srcTimer.getType());
		newTimer.setWishNotifyTime(srcTimer.getWishNotifyTime());
		newTimer.setContent(srcTimer.getContent());
		newTimer.setCycleType(srcTimer.getCycleType());
		newTimer.setCycleNumber(srcTimer.getCycleNumber());
		
		return newTimer;
	}
	
	public TimerDetectEngine getDetectEngine() {
		return detectEngine;
	}
	/**
	 * Must be called before addTimer, removeTimer or updateTimer, which all call the engine.
	 */
	public void setDetectEngine(TimerDetectEngine detectEngine) {
		this.detectEngine = detectEngine;
	}
	
}
