/*
 * Holds one channel message as a mutable record: identifiers, sender and receiver both as an id
 * string and as a JSON object, device details, channel, subject, JSON body, send and receive
 * times, and local handling fields. Id, msgid, the two times, transtype, local, device type,
 * device OS and version have private setters, so other classes can read them but cannot assign
 * them through the public methods. Every other field has a public getter and setter that store and
 * return the value as given.
 */
package com.dordenia.app.channel.data.entity;

import com.dordenia.platform.json.JSONObject;

import java.util.Date;

public class DordeniaChannelMessage {
	private String id;
	private String msgid;

	/**
	 * senderId and sender are set separately, and nothing here keeps the id string consistent with
	 * the JSON object; receiverId and receiver behave the same way.
	 */
	private String senderId;
	private JSONObject sender;
	private String receiverId;
	private JSONObject receiver;
	
	private String deviceType;
	private String deviceOs;
	private String version;
	
	private String channel;
	private String subject;
	private JSONObject body;
	private String description;

	private Date sendTime;
	private Date receiveTime;
	
	//local attributes
	private int handleState = 0;
	/**
	 * Starts at 0, and because its setter is private, other classes always read 0 unless this
	 * class changes it.
	 */
	private int transtype = 0;
	/**
	 * Defaults to true, and its setter is private, so other classes cannot change it through the
	 * public methods.
	 */
	private boolean local = true;

    /**
     * Starts at 0 but, unlike transtype, has a public setter.
     */
    private int level = 0;
	
	public String getId() {
		return id;
	}

    private void setId(String id) {
		this.id = id;
	}

	public String getSenderId() {
		return senderId;
	}

	/**
	 * The parameter is named sender, but it only sets the id string; the JSON sender object is set
	 * through setSender.
	 */
	public void setSenderId(String sender) {
		this.senderId = sender;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiver) {
		this.receiverId = receiver;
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
	
}
