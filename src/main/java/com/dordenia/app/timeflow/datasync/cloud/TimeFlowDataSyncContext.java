/*
 * Holds process-wide inbound and outbound sync failure counts in one lazily created instance,
 * which the controller reads to choose a failure message.
 */
package com.dordenia.app.timeflow.datasync.cloud;

import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 数据同步上下文
 */
public class TimeFlowDataSyncContext {

	private static Logger logger = OriLog.getLogger(TimeFlowDataSyncContext.class);

	private static TimeFlowDataSyncContext inst;

	private int failedInCount;
	private int failedOutCount;

	private TimeFlowDataSyncContext() {
	}

	/**
	 * Synchronized so two first callers cannot create separate instances.
	 */
	public static synchronized TimeFlowDataSyncContext getInstance() {
		if (inst == null) {
			inst = new TimeFlowDataSyncContext();
		}
		return inst;
	}

	public int getFailedInCount() {
		return failedInCount;
	}

	public void setFailedInCount(int failedInCount) {
		this.failedInCount = failedInCount;
	}

	public int getFailedOutCount() {
		return failedOutCount;
	}

	public void setFailedOutCount(int failedOutCount) {
		this.failedOutCount = failedOutCount;
	}

	/**
	 * 判断是否有太多的同步失败
	 */
	public boolean hasManyFailed() {
		// True as soon as either count is above zero: in 0, out 1 gives true.
		return failedInCount + failedOutCount > 0;
	}

}
