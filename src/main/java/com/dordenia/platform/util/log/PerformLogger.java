/*
 * Holds a class logger and a synchronized record method whose body is empty.
 */
package com.dordenia.platform.util.log;

import org.apache.log4j.Logger;

public class PerformLogger {
    private static Logger logger = OriLog.getLogger(PerformLogger.class);

    public synchronized void record(String log){
    }
}
