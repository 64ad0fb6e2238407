/*
 * Holds one message passed over a channel as a mutable bean: ids, sender and receiver both as id
 * strings and as JSON objects, device and version data, subject, JSON body, timestamps, state
 * numbers, attachments and an extra JSON object. Nothing is validated or derived from another
 * field. Each getter returns the stored reference as it is, so changing a returned list, Date or
 * JSON object changes the message itself.
 */
package com.dordenia.app.channel.data.entity;

import com.dordenia.platform.json.JSONObject;

import java.util.Date;
import java.util.List;

public class DordeniaChannelMessage {

    /**
     * id and msgid are separate values with private setters, so code outside the class can read
     * them but cannot assign them.
     */
    private String id;

    private String msgid;  //渠道消息id
    private String senderId;
    /**
     * sender is stored beside senderId (and receiver beside receiverId) with no link between them,
     * so setting one never updates or checks the other.
     */
    private JSONObject sender;
    private String receiverId;
    private JSONObject receiver;
    private String deviceType;
    private String deviceOs;
    private String version;
    private String channel;
    private String srcDeviceCode;
    private String destDeviceCode;
    private String msgVersion;
    private String subject;
    /**
     * body is kept by reference, so edits made to the JSONObject after setBody show up in this
     * message.
     */
    private JSONObject body;
    private String description;
    /**
     * Both timestamps stay null until set, and their setters are private, so callers reading them
     * must handle null.
     */
    private Date sendTime;
    private Date receiveTime;
    // 处理状态
    private int handleState = 0;
    // 传输方式
    private int transtype = 0;
    //消息是否来自本地
    private boolean local = true;
    /**
     * level starts at 0. setLevel accepts any int, negative values included.
     */
    private int level = 0;
    /**
     * attachments is null, not empty, until setAttachments is called. The given list is stored
     * without copying.
     */
    private List<DordeniaMsgAttachment> attachments;
    private JSONObject extra;

    public String getId() {
        return id;
    }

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

    public int getHandleState() {
        return handleState;
    }

    /**
     * handleState is publicly writable, while transtype and local can only be changed through
     * private setters.
     */
    public void setHandleState(int handleState) {
        this.handleState = handleState;
    }

    public int getTranstype() {
        return transtype;
    }

    private void setTranstype(int transtype) {
        this.transtype = transtype;
    }

    /**
     * A new instance reports true here because local is initialised to true.
     */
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

    public List<DordeniaMsgAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<DordeniaMsgAttachment> attachments) {
        this.attachments = attachments;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }
}
