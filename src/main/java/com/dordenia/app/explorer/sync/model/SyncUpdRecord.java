/*
 * Update record exchanged as JSON with lowercase keys. The constructor reads a record and accepts
 * the record time either as a date string or as a millisecond number, while getPutJson writes the
 * record back for a put request and always gives the time as milliseconds. The two methods are not
 * symmetric, because the output JSON leaves out updcount.
 */
package com.dordenia.app.explorer.sync.model;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.Date;

/**
 * 同步更新记录
 *
 */
public class SyncUpdRecord extends BasicUpdRecord
{

    /**
     * 数据大小
     */
    private Long dataSize;

    /**
     * 操作数量
     */
    private Integer updCount;

    public Long getDataSize()
    {
        return dataSize;
    }

    public void setDataSize(Long dataSize)
    {
        this.dataSize = dataSize;
    }

    public Integer getUpdCount()
    {
        return updCount;
    }

    public void setUpdCount(Integer updCount)
    {
        this.updCount = updCount;
    }

    /**
     *
     * 构造函数
     */
    public SyncUpdRecord(JSONObject json)
    {
        this.dataId = json.optString("dataid");
        this.dataType = DataType.getByValue(json.optString("datatype"));
        // recordtime 可能是字符串格式，也可能是毫秒数
        Object recordTime = json.opt("recordtime");
        // Any value that is not a String takes the numeric branch below.
        if(recordTime instanceof  String)
        {
            this.recordTime = DataStoreUtil.getDateFromString(json.optString("recordtime"));
        }
        else
        {
            this.recordTime = new Date(json.optLong("recordtime"));
        }


        this.recordType = RecordType.getByValue(json.optInt("recordtype"));
        this.fullPathList = json.optString("fullpathlist");
        this.dataSize = json.optLong("datasize");
        this.updCount = json.optInt("updcount");
    }

    /**
     * 生成put请求的json
     * @return
     * @throws JSONException
     */
    public JSONObject getPutJson() throws JSONException
    {
        // dataType, recordTime and recordType are all dereferenced, so they must be non-null
        // before this is called; updCount is not written, so a record sent through this JSON does
        // not carry its count.
        JSONObject json = new JSONObject();
        json.put("dataid", this.dataId);
        json.put("datatype",this.dataType.getValue());
        json.put("recordtime",this.recordTime.getTime());
        json.put("recordtype",this.recordType.getValue());
        json.put("fullpathlist",this.fullPathList);
        json.put("datasize",this.dataSize);
        return json;

    }
}
