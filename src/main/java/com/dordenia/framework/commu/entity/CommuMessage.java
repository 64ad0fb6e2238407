/*
 * A plain mutable bean for one message in a room. It records the room and subject, the sender and
 * receivers, int type codes, a CommuMessageContent body, three timestamps and two separate status
 * codes. No validation is done, so an unset int reads as 0 and an unset reference as null.
 */
package com.dordenia.framework.commu.entity;

import java.util.Date;

/**
 * <p>
 * Description: [沟通消息(fw.commu_msg)]
 * </p>
 */
public class CommuMessage {

	/**
	 * An int id, unlike the String messageId used by CommuDraftMessage.
	 */
	private int messageId;

	private int roomId;

	private String subjectId;

	private String subject;

	private String sender;

	/**
	 * All receivers are kept in one String rather than a collection; this class imposes no format
	 * on it.
	 */
	private String receivers;

	/**
	 * visitType and bsnType are bare int codes with no constants defined in this class.
	 */
	private int visitType;

	private int bsnType;

	/**
	 * A String type tag, in contrast to the int codes beside it.
	 */
	private String dataType;

	/**
	 * A structured object rather than text; the draft bean keeps its content as a plain String.
	 */
	private CommuMessageContent content;

	/**
	 * Send, receive and update times are independent fields; nothing here keeps them in order.
	 */
	private Date sendTime;

	private Date receiveTime;

	private Date updateTime;

	/**
	 * A handling state tracked apart from the general status field below; the name is used exactly
	 * as spelled by its getter and setter.
	 */
	private int hanldeStatus;

	private int status;

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceivers() {
		return receivers;
	}

	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}

	public int getVisitType() {
		return visitType;
	}

	public void setVisitType(int visitType) {
		this.visitType = visitType;
	}

	public int getBsnType() {
		return bsnType;
	}

	public void setBsnType(int bsnType) {
		this.bsnType = bsnType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public CommuMessageContent getContent() {
		return content;
	}

	public void setContent(CommuMessageContent content) {
		this.content = content;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public Date getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public int getHanldeStatus() {
		return hanldeStatus;
	}

	public void setHanldeStatus(int hanldeStatus) {
		this.hanldeStatus = hanldeStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
