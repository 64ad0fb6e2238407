/*
 * A plain mutable bean for a saved draft, tied to a room and a subject, with its text and the time
 * it was last updated.
 */
package com.dordenia.framework.commu.entity;

import java.util.Date;

/**
 * <p>
 * Description: [沟通草稿]
 * </p>
 */
public class CommuDraftMessage {

	/**
	 * A String here, while CommuMessage keys its messages with an int, so draft and sent-message
	 * ids are not interchangeable.
	 */
	private String messageId;

	/**
	 * An int that defaults to 0 when it is never set.
	 */
	private int roomId;

	private String subjectId;

	private String subject;

	private String content;

	private Date updateTime;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
