/*
 * Holds one message content record as plain mutable fields, read and written through getters and
 * setters with no checks, defaults or copying, so every field starts as null.
 */
package com.dordenia.app.channel.data.entity;

import java.util.List;

/**
 * The body of a message, stored in channel.msgcontent: the body as sent, its plain text (simpleBody) and a short summary.
 */
public class MessageContent {

	private String msgContentId;
	private String messageId;
	private String contentType;
	private String body;
	private String simpleBody;
	private String summary;
	/**
	 * The list is kept by reference: the setter stores the caller's list and the getter returns
	 * that same list, so changes made through either side are shared.
	 */
	private List<String> savedInfoIds;

	public String getMsgContentId() {
		return msgContentId;
	}

	public void setMsgContentId(String msgContentId) {
		this.msgContentId = msgContentId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSimpleBody() {
		return simpleBody;
	}

	public void setSimpleBody(String simpleBody) {
		this.simpleBody = simpleBody;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public List<String> getSavedInfoIds() {
		return savedInfoIds;
	}

	public void setSavedInfoIds(List<String> savedInfoIds) {
		this.savedInfoIds = savedInfoIds;
	}

}
