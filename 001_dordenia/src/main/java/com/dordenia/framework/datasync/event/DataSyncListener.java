/*
 * Defines the callbacks that synchronizers make into business code: state-change notices, turning
 * received JSON data and its update records into a JSON result, and supplying local business data.
 */
package com.dordenia.framework.datasync.event;

import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.util.List;

/**
 * 数据同步监听接口
 * 负责接收数据采集端的事件，并给数据采集端返回对应的操作结果
 * 完成具体的数据同步业务
 */
public interface DataSyncListener {

    public void notifyStateChanged(DataSyncEvent dataSyncEvent);//当发生了两端的连接状态及记录数等状态改变时，通知主端业务程序

    public JSONObject handleBusinessData(JSONArray jsonArray, List<UpdateRecord> updateRecordList);//从端发来的数据业务处理

    public JSONArray getBusinessDatas(JSONArray jsonArray);//提供主端的业务数据

}
