package com.dordenia.app.channel.data.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One message of any channel, stored in channel.message (columns by the lower-cased field names, see JsonUtil);
 * content, attachments and channel properties are kept in their own tables and are not columns.
 * transType is 1 for a received message and 0 for a sent one.
 */
public class ComMessage implements Cloneable {

	private String messageId;
	private String userId;
	private List<String> contactIds;
	private String subject;
	private Integer transType;
	private Boolean seen;
	private Boolean draft;
	private Boolean trashed;
	private Date sentDate;
	private Date receivedDate;
	private Boolean hasAttachments;
	private MessageContent content;
	private List<MessageAttachment> attachments;
	private List<MsgChnlProperty> msgChnlProperties;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<String> getContactIds() {
		return contactIds;
	}

	public void setContactIds(List<String> contactIds) {
		this.contactIds = contactIds;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Integer getTransType() {
		return transType;
	}

	public void setTransType(Integer transType) {
		this.transType = transType;
	}

	public Boolean getSeen() {
		return seen;
	}

	public void setSeen(Boolean seen) {
		this.seen = seen;
	}

	public Boolean getDraft() {
		return draft;
	}

	public void setDraft(Boolean draft) {
		this.draft = draft;
	}

	public Boolean getTrashed() {
		return trashed;
	}

	public void setTrashed(Boolean trashed) {
		this.trashed = trashed;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	public Boolean getHasAttachments() {
		return hasAttachments;
	}

	public void setHasAttachments(Boolean hasAttachments) {
		this.hasAttachments = hasAttachments;
	}

	public MessageContent getContent() {
		return content;
	}

	public void setContent(MessageContent content) {
		this.content = content;
	}

	public List<MessageAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<MessageAttachment> attachments) {
		this.attachments = attachments;
	}

	public List<MsgChnlProperty> getMsgChnlProperties() {
		return msgChnlProperties;
	}

	public void setMsgChnlProperties(List<MsgChnlProperty> msgChnlProperties) {
		this.msgChnlProperties = msgChnlProperties;
	}

	/**
	 * Two messages are the same when their stored ids match; a message not yet saved (no id) is only equal to itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ComMessage) || messageId == null) {
			return false;
		}
		return messageId.equals(((ComMessage) obj).messageId);
	}

	@Override
	public int hashCode() {
		return messageId == null ? System.identityHashCode(this) : messageId.hashCode();
	}
	/**
	 * A copy that can be changed without touching this message: its own lists of contacts,
	 * attachments and channel properties (each property cloned with its channel meta).
	 */
	@Override
	public ComMessage clone() {
		try {
			ComMessage msg = (ComMessage) super.clone();
			if (contactIds != null) {
				msg.contactIds = new ArrayList<String>(contactIds);
			}
			if (attachments != null) {
				msg.attachments = new ArrayList<MessageAttachment>(attachments);
			}
			if (msgChnlProperties != null) {
				msg.msgChnlProperties = new ArrayList<MsgChnlProperty>();
				for (MsgChnlProperty property : msgChnlProperties) {
					msg.msgChnlProperties.add(property.clone());
				}
			}
			return msg;
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
