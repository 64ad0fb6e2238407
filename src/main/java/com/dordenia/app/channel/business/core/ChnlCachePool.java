/*
 * Lifecycle holder for a singleton daemon thread that owns a concurrent queue of maps.
 * startService clears the shutdown flag and starts the thread. stopService sets the flag,
 * interrupts the thread, waits up to 500 ms and empties the queue. isRunning reports the negated
 * flag.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.platform.util.log.OriLog;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

public class ChnlCachePool extends Thread {

    private static final Logger logger = OriLog.getLogger(ChnlCachePool.class.getName());

    public static enum OperType{
        ADD, DEL, UPDATE_ADD, UPDATE_MINUS
    };

    private Queue<Map<String,Object>> contactCaches = new ConcurrentLinkedQueue<Map<String,Object>>();

    private static ChnlCachePool inst = null;

    /**
     * Starts true, so isRunning is false until startService; it is volatile so that other threads
     * see each change.
     */
    private volatile boolean shuttingDown = true;

    protected ChnlCachePool() {
    }

    public synchronized static ChnlCachePool getInstance(){
        if(inst==null){
            inst = new ChnlCachePool();
        }
        return inst;
    }
    @Override
    public void run() {

    }

    /**
     * Thread.start works only once per Thread object, so a second call, including a restart after
     * stopService, throws IllegalThreadStateException.
     */
    public void startService(){
        shuttingDown = false;
        this.setDaemon(true);
        this.start();
    }

    public void stopService(){
        try{
            shuttingDown = true;
            this.interrupt();
            // The join waits at most 500 ms; an InterruptedException from it is ignored, and the
            // queue is still cleared in finally.
            this.join(500);
        } catch(InterruptedException ex){

        }  finally{
            contactCaches.clear();
        }
    }

    public Boolean isRunning(){
        return !shuttingDown;
    }

    public void putDataToCache(OperType type, ChannelMessage chMsg){


    }

    public void addContactToCache(String peopleId,String contactId){

    }

    public void mergeCommSession(String peopleId, String contactId){

    }

}
