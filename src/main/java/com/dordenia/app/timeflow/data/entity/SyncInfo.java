/*
 * Base record for one sync entry, holding its own ID, the ID and category of the info it refers
 * to, an operation type, an update time and extension JSON. The fields are private, so subclasses
 * such as LessonSyncInfo reach them only through these public accessors.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.platform.json.JSONObject;

import java.util.Date;

public class SyncInfo {

    private String id; //唯一标识
    private String infocat; //info内容分类
    /**
     * Primitive int, so a SyncInfo whose type was never set reads 0.
     */
    private int type; //syncInfo操作类型
    private JSONObject moreFields; //扩展字段

    private String infoId; //syncInfo对应info的ID
    /**
     * getUpdateDate returns this same Date, so changing it through the returned reference changes
     * the stored time.
     */
    private Date updateDate;  //最后更新时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfocat() {
        return infocat;
    }

    public void setInfocat(String infocat) {
        this.infocat = infocat;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JSONObject getMoreFields() {
        return moreFields;
    }

    public void setMoreFields(JSONObject moreFields) {
        this.moreFields = moreFields;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
