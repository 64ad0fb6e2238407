/*
 * Declares only a static logger named after the class, and no methods.
 */
package com.dordenia.app.recyclebin.util;

import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class RecycleBinProcessor {
	private static final Logger logger = OriLog.getLogger(RecycleBinProcessor.class.getName());
}
