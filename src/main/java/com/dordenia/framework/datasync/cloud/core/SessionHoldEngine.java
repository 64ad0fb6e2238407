/*
 * Keeps the server session of the current SyncTaskGroup alive by sending a hold request every 5
 * seconds from its own thread. Callers set the group with setTaskGroup, wake the thread with
 * startHold, and start the thread once with start. The group field is shared with that thread
 * under a single lock. The thread waits until a group with a session id is set. It then keeps
 * holding until a failed hold aborts the group and clears the field, or until a caller replaces
 * the group.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.datasync.cloud.access.CloudAccessor;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncConstants;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class SessionHoldEngine {
    private Logger logger = OriLog.getLogger(SessionHoldEngine.class);
    
    private static SessionHoldEngine inst = null;
    
    private final int SLEEPTIME = 5000;
    
    private final Object lock = new Object();

    private CloudAccessor cloudAccessor = new CloudAccessor();
    
    /**
     * Written only under the lock, but read without it in holdSession and abortTask, which depend
     * on volatile to see the latest group.
     */
    private volatile SyncTaskGroup taskGroup;

    private CDSSessionHoldEngineThread engineThread = new CDSSessionHoldEngineThread();
    
    public static synchronized SessionHoldEngine getInstance() {
        if (inst == null) {
            inst = new SessionHoldEngine();
        }

        return inst;
    }
    
    /**
     * Does not wake the thread. A waiting thread only rechecks the field after startHold, so call
     * startHold after this.
     */
    public void setTaskGroup(SyncTaskGroup taskGroup) {
        synchronized(lock) {
            this.taskGroup = taskGroup;
        }
    }
    
    /**
     * The notify only gets the thread past its wait if a group with a non-null session id is
     * already set. Otherwise the thread re-checks the condition and waits again.
     */
    public void startHold() {
        synchronized(lock) {
            lock.notify();
        }
    }
    
    public void start() {
        engineThread.start();
    }
    
    class CDSSessionHoldEngineThread extends Thread {

        public CDSSessionHoldEngineThread() {
            this.setName("CDSSessionHoldEngineThread");
        }

        public void run() {
            try {
                holdSessionLoop();
            } catch (Throwable ex) {
                logger.error(OriLog.logStack(ex));
            }
        }

        private void holdSessionLoop() {
            while (true) {
                try {
                    SyncTaskGroup group;
                    synchronized(lock){
                        // The wait is repeated until a group with a session id is set.
                        while ((group = taskGroup) == null || group.getSessionId() == null) {
                            try {
                                lock.wait();
                            } catch (Exception ex) {
                                logger.error(ex);
                            }
                        }
                    }
                    
                    // A session id that is non-null but empty passes the wait yet skips the hold.
                    // The thread then just sleeps and checks again every 5 seconds.
                    if (group.getSessionId() != null && !group.getSessionId().isEmpty()) {
                        holdSession();
                    }
                    
                    // After the sleep the loop does not wait again while the group stays set. Hold
                    // requests therefore repeat every 5000 ms until the field is cleared.
                    Thread.sleep(SLEEPTIME);
                } catch (Exception ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
        }
        
        private void holdSession() {
            try {
                // Reads the field again instead of the group checked in the loop. If a caller has
                // swapped the group in between, the newer group's session is held.
                JSONObject getRet = cloudAccessor.holdSession(taskGroup.getSessionId());
                int retCode = getRet.getInt("returncode");
                String retMsg = getRet.optString("returnmsg");
                // A 200 reply with a result code other than 0 aborts the group as abnormal. A
                // non-200 reply equal to the network error code aborts it as a network abort. Any
                // other reply, or any exception, aborts it as abnormal.
                if (retCode == 200) {
                    JSONObject retObj = getRet.optJSONObject("result");
                    if (retObj.optInt("code") != 0) {
                        logger.error("holdsession failed: " + retObj.toString());
                        abortTask();
                    }
                } else {
                    logger.error("holdsession failed: " + retCode + " " + retMsg);
                    if (retCode == CloudClientUtil.RC_NETWORK_ERR) {
                        abortTask(CloudDataSyncConstants.SYNCTASK_ABORT_NETWORK);
                    } else {
                        abortTask();
                    }
                }
            } catch (Exception ex) {
                abortTask();
                logger.error(OriLog.logStack(ex));
                logger.error("holdsession meet an exception");
            }
        }
        
        private void abortTask(){
            abortTask(CloudDataSyncConstants.SYNCTASK_ABORT_ABNORMAL);
        }
        
        /**
         * The field is cleared only if it still refers to the group that was aborted. A group set
         * by setTaskGroup meanwhile is kept and held next.
         */
        private void abortTask(int abortType){
            SyncTaskGroup group = taskGroup;
            if (group != null){
                group.abort(abortType);
                synchronized(lock) {
                    if (taskGroup == group) {
                        taskGroup = null;
                    }
                }
            }
        }
    }
}
