/*
 * Carries the state of one message: its message id, user account, contact account and channel
 * property ids, timestamps, seen, draft and trashed flags, transfer type and channel type. The
 * flags and transfer type are boxed, so each can be null as well as a value. Setters store input
 * unchecked and getters return stored references.
 */
package com.dordenia.app.channel.data.entity;

import com.dordenia.sysplat.common.data.ChannelType;

import java.util.Date;

/**
 * 消息状态类
 */
public class MessageStatus {

    private String messageId;
    private String userAccId;
    private String conAccId;
    private String msgChnlProId;
    /**
     * Date values are stored and returned as the same mutable instances, so editing a returned
     * Date changes this status.
     */
    private Date sentDate;
    private Date receivedDate;
    /**
     * seen, draft and trashed are Boolean, so a new instance holds null for each. For example, if
     * (status.getSeen()) throws NullPointerException until setSeen is called.
     */
    private Boolean seen;
    private Boolean draft;
    private Boolean trashed;
    /**
     * transType is Integer and starts null. This differs from the int transtype on
     * DordeniaChannelMessage, which starts at 0, so unboxing an unset value throws.
     */
    private Integer transType;
    private ChannelType channelType;

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public String getConAccId() {
        return conAccId;
    }

    public void setConAccId(String conAccId) {
        this.conAccId = conAccId;
    }

    public Boolean getDraft() {
        return draft;
    }

    public void setDraft(Boolean draft) {
        this.draft = draft;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMsgChnlProId() {
        return msgChnlProId;
    }

    public void setMsgChnlProId(String msgChnlProId) {
        this.msgChnlProId = msgChnlProId;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    public Boolean getSeen() {
        return seen;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public Integer getTransType() {
        return transType;
    }

    public void setTransType(Integer transType) {
        this.transType = transType;
    }

    public Boolean getTrashed() {
        return trashed;
    }

    public void setTrashed(Boolean trashed) {
        this.trashed = trashed;
    }

    public String getUserAccId() {
        return userAccId;
    }

    public void setUserAccId(String userAccId) {
        this.userAccId = userAccId;
    }
}
