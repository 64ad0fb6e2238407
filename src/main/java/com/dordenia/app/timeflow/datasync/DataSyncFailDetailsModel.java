/*
 * Holds the items from one sync that failed, keyed by id, in separate maps for sent and received
 * data, each with a matching map of integer failure codes. The constructor stores the four maps as
 * given and derives one error type from the codes. Error type 1 means that at least one code in
 * either map is 1; otherwise it stays 2.
 */
package com.dordenia.app.timeflow.datasync;

import com.dordenia.app.explorer.data.entity.InfoSnippet;

import java.util.Map;

/**
 * 数据同步失败的相关信息
 */
public class DataSyncFailDetailsModel {
    private Map<String, InfoSnippet> sendDataCache;
    private Map<String, Integer> sendDataFailReason;
    private Map<String, InfoSnippet> recieveDataCache;
    private Map<String, Integer> recieveDataFailReason;

    /**
     * Default used when no failure code is 1.
     */
    private int errorType = 2;

    /**
     *
     * @param sendDataCache        待发送且失败的数据
     * @param sendDataFailReason   待发送且失败的数据的失败原因
     * @param recieveDataCache     待接收且失败的数据
     * @param recieveDataFailReason 待接收且失败的数据的失败原因
     */
    public DataSyncFailDetailsModel(Map<String, InfoSnippet> sendDataCache, Map<String, Integer> sendDataFailReason,
                                    Map<String, InfoSnippet> recieveDataCache, Map<String, Integer> recieveDataFailReason) {
        this.sendDataCache = sendDataCache;
        this.sendDataFailReason = sendDataFailReason;
        this.recieveDataCache = recieveDataCache;
        this.recieveDataFailReason = recieveDataFailReason;

        //判断出错类型：任一待发送或待接收的数据失败原因为1时，出错类型为1，否则为2
        for (Map.Entry<String, Integer> entry : sendDataFailReason.entrySet()) {
            // Both reason maps must be non-null and hold no null values, since each value is
            // unboxed to compare with 1.
            if (entry.getValue() == 1) {
                errorType = 1;
                break;
            }
        }
        // The receive map is scanned only when the send map had no code 1, e.g. send {a: 2} and
        // receive {b: 1} still give 1.
        if (errorType != 1) {
            for (Map.Entry<String, Integer> entry : recieveDataFailReason.entrySet()) {
                if (entry.getValue() == 1) {
                    errorType = 1;
                    break;
                }
            }
        }
    }

    public Map<String, InfoSnippet> getRecieveDataCache() {
        return recieveDataCache;
    }

    public Map<String, Integer> getRecieveDataFailReason() {
        return recieveDataFailReason;
    }

    public Map<String, InfoSnippet> getSendDataCache() {
        return sendDataCache;
    }

    public Map<String, Integer> getSendDataFailReason() {
        return sendDataFailReason;
    }

    /**
     * Fixed at construction, so later changes to the stored maps do not change it.
     */
    public int getErrorType() {
        return errorType;
    }
}
