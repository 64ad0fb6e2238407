package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.ArchivedType;

import java.io.Serializable;
import java.util.Date;

/**
 * Object.clone() gives a shallow copy, so a clone shares archivedtime and deliverytime Date
 * objects with the source. Mutating either Date changes both records.
 */
public class TravelRecord implements Serializable, Cloneable {

    /**
     * Nothing here sets the id; it stays null until setId is called.
     */
    private String id;
    /**
     * 档案传递过程中最新态的条码号
     */
    private String articlecode;

    /**
     * 经办人姓名
     */
    private String personname;
    /**
     * 经办人邮箱地址
     */
    private String emailbox;

    /**
     * 归档渠道
     */
    private String archivedchannel;
    /**
     * 档案状态
     */
    private ArchivedType archivedstatus = ArchivedType.CREATE;
    /**
     * 归档时间,可以为空
     */
    private Date archivedtime;
    /**
     * 推送渠道
     */
    private String deliverychannel;
    /**
     * 推送时间
     */
    private Date deliverytime;

    /**
     * Defaults to false until setUpdatemark(true) is called.
     */
    private boolean updatemark;

    /**
     * 记录者的用户id
     */
    private String userid;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * @return the archivedchannel
     */
    public String getArchivedchannel() {
        return archivedchannel;
    }

    /**
     * @param archivedchannel the archivedchannel to set
     */
    public void setArchivedchannel(String archivedchannel) {
        this.archivedchannel = archivedchannel;
    }

    /**
     * @return the archivedstatus
     */
    public ArchivedType getArchivedstatus() {
        return archivedstatus;
    }

    /**
     * @param archivedstatus the archivedstatus to set
     */
    public void setArchivedstatus(ArchivedType archivedstatus) {
        // Accepts null, which replaces the CREATE default set at construction.
        this.archivedstatus = archivedstatus;
    }

    /**
     * @return the archivedtime
     */
    public Date getArchivedtime() {
        // Returns the stored Date itself, not a copy, so changing it changes this record.
        return archivedtime;
    }

    /**
     * @param archivedtime the archivedtime to set
     */
    public void setArchivedtime(Date archivedtime) {
        this.archivedtime = archivedtime;
    }

    /**
     * @return the articlecode
     */
    public String getArticlecode() {
        return articlecode;
    }

    /**
     * @param articlecode the articlecode to set
     */
    public void setArticlecode(String articlecode) {
        this.articlecode = articlecode;
    }

    /**
     * @return the deliverychannel
     */
    public String getDeliverychannel() {
        return deliverychannel;
    }

    /**
     * @param deliverychannel the deliverychannel to set
     */
    public void setDeliverychannel(String deliverychannel) {
        this.deliverychannel = deliverychannel;
    }

    /**
     * @return the deliverytime
     */
    public Date getDeliverytime() {
        return deliverytime;
    }

    /**
     * @param deliverytime the deliverytime to set
     */
    public void setDeliverytime(Date deliverytime) {
        this.deliverytime = deliverytime;
    }

    /**
     * @return the emailbox
     */
    public String getEmailbox() {
        return emailbox;
    }

    /**
     * @param emailbox the emailbox to set
     */
    public void setEmailbox(String emailbox) {
        this.emailbox = emailbox;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the personname
     */
    public String getPersonname() {
        return personname;
    }

    /**
     * @param personname the personname to set
     */
    public void setPersonname(String personname) {
        this.personname = personname;
    }

    /**
     * @return the updatemark
     */
    public boolean isUpdatemark() {
        return updatemark;
    }

    /**
     * @param updatemark the updatemark to set
     */
    public void setUpdatemark(boolean updatemark) {
        this.updatemark = updatemark;
    }

    /**
     * Cannot throw CloneNotSupportedException because the class implements Cloneable. Strings and
     * the enum are immutable, so only the Date fields are shared.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
