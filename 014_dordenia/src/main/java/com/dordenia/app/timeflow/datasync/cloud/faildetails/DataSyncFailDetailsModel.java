/*
 * Holds the send and receive results of a data sync, each as a map of cached TimeFlowInfo records
 * plus a map of integer fail reasons, and derives one error type from the two reason maps at
 * construction. The maps are kept by reference and errorType is never recomputed, so later changes
 * to the reason maps do not update it.
 */
package com.dordenia.app.timeflow.datasync.cloud.faildetails;

import com.dordenia.app.timeflow.data.entity.TimeFlowInfo;

import java.util.Map;

/**
 * 数据同步失败详情总model
 */
public class DataSyncFailDetailsModel {
	
	/**发送数据缓存 */
	private Map<String, TimeFlowInfo> sendDataCache;
	/**发送数据对应失败原因缓存 */
	private Map<String, Integer> sendDataFailReason;
	/**接收数据缓存 */
	private Map<String, TimeFlowInfo> recieveDataCache;
	/**接收数据对应失败原因缓存 */
	private Map<String, Integer> recieveDataFailReason;
	
    /**异常类型，默认2，任一失败原因为1时为1*/
	private int errorType = 2;
	
	public DataSyncFailDetailsModel(Map<String, TimeFlowInfo> sendCache, 
						Map<String, Integer> sendFailReason, 
						Map<String, TimeFlowInfo> recieveCache, 
						Map<String, Integer> receiveFailReason){
		this.sendDataCache = sendCache;
		this.sendDataFailReason = sendFailReason;
		this.recieveDataCache = recieveCache;
		this.recieveDataFailReason = receiveFailReason;
		// A send reason equal to 1 sets errorType to 1 and ends the scan; e.g. reasons {a=2, b=1}
		// give 1, while an empty map or all-2 values keep the default 2.
		for(Map.Entry<String, Integer> it : sendFailReason.entrySet()){
			if(it.getValue() == 1){
				errorType = 1;
				break;
			}
		}
		// The receive reasons are scanned only when no send reason has already produced 1.
		if(errorType != 1){
			for(Map.Entry<String, Integer> it : receiveFailReason.entrySet()){
				if(it.getValue() == 1){
					errorType = 1;
					break;
				}
			}
		}
	}

	public Map<String, TimeFlowInfo> getRecieveDataCache() {
		return recieveDataCache;
	}

	public Map<String, Integer> getRecieveDataFailReason() {
		return recieveDataFailReason;
	}

	public Map<String, TimeFlowInfo> getSendDataCache() {
		return sendDataCache;
	}

	public Map<String, Integer> getSendDataFailReason() {
		return sendDataFailReason;
	}
	
	/**
	 * 1 if any send or receive reason was 1 when constructed, otherwise 2.
	 */
	public int getErrorType() {
		return errorType;
	}
}
