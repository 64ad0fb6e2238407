/*
 * Mutable summary of one transmitted message: ids, version, channel, subject, the sender both as a
 * JSONObject and as a separate id, receive time, an int status and an expired flag.
 */
package com.dordenia.framework.transmit.entity;

import com.dordenia.platform.json.JSONObject;

import java.util.Date;

/**
 * <p>
 * Description: [传输消息的概要]
 * </p>
 */
public class TransMessageView {

	private String msgid;

	private String version;

	private String channel;

	private String subject;

	/**
	 * sender and senderId are independent fields; setting one does not update the other.
	 */
	private JSONObject sender;

	private String senderId;

	private Date receiveTime;

	/**
	 * status is a bare int code that reads 0 until set; expired is a separate flag and is not
	 * derived here from status or receiveTime.
	 */
	private int status;

	private boolean expired;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public JSONObject getSender() {
		return sender;
	}

	public void setSender(JSONObject sender) {
		this.sender = sender;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public Date getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}
}
