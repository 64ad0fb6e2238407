/*
 * Holds one transmitted message as a plain data carrier: identifiers, sender and receiver, device
 * and version details, channel, subject, a JSON body, timestamps, a handling state, attachments
 * and two free-form JSON objects. Getters and setters only store and return fields, with no checks
 * and no copies. getBizData is the one method with logic: it prefers its own field and otherwise
 * reads the same key from the body.
 */
package com.dordenia.framework.transmit.entity;

import com.dordenia.platform.json.JSONObject;

import java.util.Date;
import java.util.List;

public class TransMessage {
    private String id;
    private String msgid;
    private String senderId;
    /**
     * Kept apart from senderId, and no setter keeps the two in step; the same holds for receiver
     * and receiverId.
     */
    private JSONObject sender;
    private String receiverId;
    private JSONObject receiver;
    private String userModel;
    private String deviceType;
    private String deviceOs;
    private String version;
    private String channel;
    private String subject;
    /**
     * Also the fallback source for getBizData, so replacing the body can change what getBizData
     * returns when no bizData field was set.
     */
    private JSONObject body;
    private String description;
    private Date sendTime;
    private Date receiveTime;
    /**
     * Defaults to 0; TransmitService passes 2 as the state of a handled message.
     */
    private int handleState = 0;
    private int transtype = 0;

    /**
     * Defaults to true, and its setter is private, so no other class can turn it off by a call.
     */
    private boolean local = true;
    private int level = 0;

    private String srcDeviceCode;
    private String destDeviceCode;
    private String msgVersion;

    /**
     * Null until set; getAttachments returns this same list reference, so changes a caller makes
     * to it show up in the message.
     */
    private List<TransMessageAttachment> attachments;

    /**
     * Free-form JSON with no keys fixed by this class; null until set.
     */
    private JSONObject extra;

    /** What an app recorded of its handling of the message (e.g. the contact saved from it); null until set. */
    private JSONObject bizData;

    public String getId() {
        return id;
    }

    /**
     * Private, as are setMsgid, setSendTime, setReceiveTime, setTranstype, setLocal,
     * setDeviceType, setDeviceOs and setVersion, so other classes can read these fields but cannot
     * change them through a setter call.
     */
    private void setId(String id) {
        this.id = id;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public JSONObject getBody() {
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public Date getSendTime() {
        return sendTime;
    }

    private void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    private void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getUserModel() {
        return userModel;
    }

    public void setUserModel(String userModel) {
        this.userModel = userModel;
    }

    public int getHandleState() {
        return handleState;
    }

    public void setHandleState(int handleState) {
        this.handleState = handleState;
    }

    public int getTranstype() {
        return transtype;
    }

    private void setTranstype(int transtype) {
        this.transtype = transtype;
    }

    public boolean isLocal() {
        return local;
    }

    private void setLocal(boolean local) {
        this.local = local;
    }

    public String getDeviceType() {
        return deviceType;
    }

    private void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceOs() {
        return deviceOs;
    }

    private void setDeviceOs(String deviceOs) {
        this.deviceOs = deviceOs;
    }

    public String getVersion() {
        return version;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    public JSONObject getSender() {
        return sender;
    }

    public void setSender(JSONObject sender) {
        this.sender = sender;
    }

    public JSONObject getReceiver() {
        return receiver;
    }

    public void setReceiver(JSONObject receiver) {
        this.receiver = receiver;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMsgid() {
        return msgid;
    }

    private void setMsgid(String msgid) {
        this.msgid = msgid;
    }


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSrcDeviceCode() {
        return srcDeviceCode;
    }

    public void setSrcDeviceCode(String srcDeviceCode) {
        this.srcDeviceCode = srcDeviceCode;
    }

    public String getDestDeviceCode() {
        return destDeviceCode;
    }

    public void setDestDeviceCode(String destDeviceCode) {
        this.destDeviceCode = destDeviceCode;
    }

    public String getMsgVersion() {
        return msgVersion;
    }

    public void setMsgVersion(String msgVersion) {
        this.msgVersion = msgVersion;
    }

    public List<TransMessageAttachment> getAttachments() {
        return attachments;
    }


    public void setAttachments(List<TransMessageAttachment> attachments) {
        this.attachments = attachments;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    /** The business data kept with the message, else the one its body carries ("bizData"), or null. */
    public JSONObject getBizData() {
        if (bizData != null) {
            return bizData;
        }
        // A value set through setBizData always wins; calling setBizData(null) makes this fall
        // back to the body again.
        return body == null ? null : body.optJSONObject("bizData");
    }

    public void setBizData(JSONObject bizData) {
        this.bizData = bizData;
    }
}
