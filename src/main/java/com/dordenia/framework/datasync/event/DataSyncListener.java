package com.dordenia.framework.datasync.event;

import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * 描述: 数据同步动作的监听器。由各个业务模块提供响应模块，监听与自己相关的数据同步动作，以及同步状态变化消息。
 */
public interface DataSyncListener {

    /**
     * 通知业务模块同步状态的变化。
     * 
     * @param oDataSyncEvent
     */
    public void notifyStateChanged(DataSyncEvent oDataSyncEvent);

    /**
     * 同步线程得到业务数据之后，将调用该方法，由各个模块自行处理。
     * 
     * @param oBuisnessDataFileList
     *            业务数据文件列表
     * @param oUploadRecord
     *            待上传的业务记录列表
     */
    public JSONObject handleBusinessData(List<File> oBuisnessDataFileList, List<UpdateRecord> oUploadRecord);

    /**
     * 根据下载得到的业务json数组包，由各个业务模块处理后，返回对应的记录文件列表。
     * 
     * @param oContextBlob
     */
    public List<File> getBusinessDatas(JSONArray oContextBlob);

}
