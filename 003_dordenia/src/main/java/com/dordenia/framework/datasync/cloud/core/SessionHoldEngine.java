/*
 * Keeps a cloud sync session alive. A singleton owns one worker thread, which waits until a task
 * group with a session id is set and then sends the hold-session request every five seconds.
 * Callers run start() once, then setTaskGroup followed by startHold() to wake the thread; the wait
 * loop rechecks the field, so a wake-up without a group just waits again. A failed hold aborts the
 * group and clears the field, which sends the thread back to waiting.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.datasync.cloud.access.CloudAccessor;
import com.dordenia.framework.datasync.cloud.entity.SyncTaskGroup;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class SessionHoldEngine {
	private Logger logger = OriLog.getLogger(SessionHoldEngine.class);
	private static SessionHoldEngine inst = null;
	private final int SLEEPTIME = 5000;
	private final Object lock = new Object();
	
	private CloudAccessor cloudAccessor;
	/**
	 * Volatile because callers of setTaskGroup write it while the worker thread clears it in
	 * abortTask.
	 */
	private volatile SyncTaskGroup taskGroup;
	private CDSSessionHoldEngineThread engineThread;
	
	public SessionHoldEngine(){
		cloudAccessor = new CloudAccessor();
		engineThread = new CDSSessionHoldEngineThread();
	}
	
	public static synchronized SessionHoldEngine getInstance(){
		if(inst == null)
			inst =  new SessionHoldEngine();
		return inst;
	}
	
	public void setTaskGroup(SyncTaskGroup taskGroup){
		this.taskGroup = taskGroup;
	}
	
	public void startHold(){
		synchronized(lock){
			lock.notify();
		}
	}
	
	public void start(){
		engineThread.start();
	}
	
	class CDSSessionHoldEngineThread extends Thread{
		public CDSSessionHoldEngineThread(){
			this.setName("CDSSessionHoldEngineThread");
		}
		
		public void run(){
			try{
				holdSessionLoop();
			}catch(Throwable ex){
				logger.error(OriLog.logStack(ex));
			}
		}
		
		private void holdSessionLoop(){
			while(true){
				try{
					SyncTaskGroup group;
					synchronized(lock){
						while((group = taskGroup) == null || group.getSessionId() == null){
							try{
								lock.wait();
							}catch(Exception ex){
								logger.error(ex);
							}
						}
					}
					// An empty session id gets past the wait but skips the request, so the thread
					// just polls every five seconds.
					if(group.getSessionId() != null && !group.getSessionId().isEmpty()){
						holdSession();
					}
					Thread.sleep(SLEEPTIME);
				}catch(Exception ex){
					logger.error(OriLog.logStack(ex));
				}
			}
		}
		
		private void holdSession(){
			try{
				JSONObject getRet = cloudAccessor.holdSession(taskGroup.getSessionId());
				int retCode = getRet.getInt("returncode");
				String retMsg = getRet.optString("returnmsg");
				// Success needs both return code 200 and a result code of 0; anything else aborts
				// the group.
				if(retCode == 200){
					JSONObject retObj = getRet.optJSONObject("result");
					int code = retObj.optInt("code");
					if(code != 0){
						logger.error("holdsession failed: "+retObj.toString());
						abortTask();
					}
				}else{
					logger.error("holdsession failed: "+retCode+" "+retMsg);
					// Return code 106 aborts with type 3; every other failure, including an
					// exception, aborts with type 2.
					if(retCode == 106){
						abortTask(3);
					}else{
						abortTask();
					}
				}
			}catch(Exception ex){
				abortTask();
				logger.error(OriLog.logStack(ex));
				logger.error("holdsession meet an exception");
			}
		}
		
		private void abortTask(){
			abortTask(2);
		}
		
		private void abortTask(int abortType){
			if(taskGroup != null){
				taskGroup.abort(abortType);
				taskGroup = null;
			}
		}
	}
}
