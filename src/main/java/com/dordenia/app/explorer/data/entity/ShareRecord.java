/*
 * Carries one sharing record. It stores ids, a person name, a contact time, a channel, a numeric
 * format, business event and state, a destination organization and an AssignType value. The data
 * fields are read and written through plain accessors, and clone gives a shallow copy.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.AssignType;

import java.util.Date;

/**
 * 标识受分享人员信息记录表，记录的对象从appdoc中，
 * 根据选中的group和info source
 */
public class ShareRecord implements Cloneable {
    //id
    private String id;

    private String dataid;
    /**
     * 集团范围的人员名称
     */
    private String personname;
    /**
     * 联系时间，即最后时间点
     */
    private Date labeltime;
    /**
     * 联系渠道/方式
     */
    private String sharechannel;

    /**
     * Integer rather than int, so it is null until set. Unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer shareFormat;

    /**
     * 业务归属
     */
    private String applyevent;
    /**
     * 业务状态
     */
    private String applyproc;

    /**
     * 受分享人员信息所属单位
     */
    private String destorganization;

    /**
     * 触发事件
     */
    private AssignType syscall;


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getDataid() {
        return dataid;
    }

    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    /**
     * Returns the stored Date object itself, not a copy.
     */
    public Date getLabeltime() {
        return labeltime;
    }

    public void setLabeltime(Date labeltime) {
        this.labeltime = labeltime;
    }

    public String getPersonname() {
        return personname;
    }

    public void setPersonname(String personname) {
        this.personname = personname;
    }

    public String getSharechannel() {
        return sharechannel;
    }


    public void setSharechannel(String sharechannel) {
        this.sharechannel = sharechannel;
    }

    public Integer getShareFormat() {
        return shareFormat;
    }

    public void setShareFormat(Integer shareFormat) {
        this.shareFormat = shareFormat;
    }

    public String getApplyevent() {
        return applyevent;
    }

    public void setApplyevent(String applyevent) {
        this.applyevent = applyevent;
    }

    public String getApplyproc() {
        return applyproc;
    }

    public void setApplyproc(String applyproc) {
        this.applyproc = applyproc;
    }

    public String getDestorganization() {
        return destorganization;
    }

    public void setDestorganization(String destorganization) {
        this.destorganization = destorganization;
    }

    /**
     * Field-by-field copy. The Date in labeltime is shared, so calling setTime on it through one
     * record changes the other. Implementing Cloneable keeps super.clone from throwing
     * CloneNotSupportedException.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
