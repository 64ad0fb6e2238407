/*
 * Holds the send and receive snippet maps with their per-key failure codes and derives one overall
 * error type when it is built. The constructor stores the four maps as given, then scans the send
 * codes and, only if none was 1, the receive codes. The getters return those same map references,
 * so later changes by callers show through.
 */
package com.dordenia.app.timeflow.datasync.cloud.faildetails;

import com.dordenia.app.timeflow.data.entity.TimeInfo;

import java.util.Map;

/**
 * The Model of Details of Failure of DataSync.
 */
public class DataSyncFailDetailsModel {

	/**
	 * 待发送同步的信息片段列表。
	 */
	private Map<String, TimeInfo> sendDataCache;

	/**
	 * 待发送的信息片段列表中每条数据同步失败的原因。
	 */
	private Map<String, Integer> sendDataFailReason;

	/**
	 * 待接收同步的信息片段列表。
	 */
	private Map<String, TimeInfo> recieveDataCache;

	/**
	 * 待接收的信息片段列表中每条数据同步失败的原因。
	 */
	private Map<String, Integer> recieveDataFailReason;

	/**
	 * 错误类型（1：节点被禁用，2：未知错误，3：版本过低），默认为未知错误。
	 */
	private int errorType = 2;

	/**
	 * Default Constructor
	 * 
	 * @param sendDataCache
	 *            待发送同步的信息片段列表。
	 * @param sendDataFailReason
	 *            待发送的信息片段列表中每条数据同步失败的原因。
	 * @param recieveDataCache
	 *            待接收同步的信息片段列表。
	 * @param recieveDataFailReason
	 *            待接收的信息片段列表中每条数据同步失败的原因。
	 */
	public DataSyncFailDetailsModel(Map<String, TimeInfo> sendDataCache,
			Map<String, Integer> sendDataFailReason, Map<String, TimeInfo> recieveDataCache,
			Map<String, Integer> recieveDataFailReason) {
		this.sendDataCache = sendDataCache;
		this.sendDataFailReason = sendDataFailReason;
		this.recieveDataCache = recieveDataCache;
		this.recieveDataFailReason = recieveDataFailReason;

		// Only code 1 changes errorType. For example, send codes {a:3} with receive codes {b:1}
		// give 1, while {a:3} with {b:3} leave the default 2. Both fail-reason maps must be
		// non-null, because entrySet is called on each of them.
		for (Map.Entry<String, Integer> entry : sendDataFailReason.entrySet()) {
			if (entry.getValue() == 1) {
				this.errorType = 1;
				break;
			}
		}
		// Once a send entry has set 1 the result can no longer change, so the receive scan is
		// skipped.
		if (errorType != 1) {
			for (Map.Entry<String, Integer> entry : recieveDataFailReason.entrySet()) {
				if (entry.getValue() == 1) {
					this.errorType = 1;
					break;
				}
			}
		}
	}

	/**
	 * @return the recieveDataCache
	 */
	public Map<String, TimeInfo> getRecieveDataCache() {
		return recieveDataCache;
	}

	/**
	 * @return the recieveDataFailReason
	 */
	public Map<String, Integer> getRecieveDataFailReason() {
		return recieveDataFailReason;
	}

	/**
	 * @return the sendDataCache
	 */
	public Map<String, TimeInfo> getSendDataCache() {
		return sendDataCache;
	}

	/**
	 * @return the sendDataFailReason
	 */
	public Map<String, Integer> getSendDataFailReason() {
		return sendDataFailReason;
	}

	/**
	 * Returns the value fixed by the constructor, which is only ever 1 or 2: code 3 is never
	 * promoted here.
	 */
	public int getErrorType() {
		return errorType;
	}

}
