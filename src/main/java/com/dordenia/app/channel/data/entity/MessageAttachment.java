/*
 * Holds one attachment's fields with accessors that read and replace them directly, and a clone
 * for making a second instance from it.
 */
package com.dordenia.app.channel.data.entity;

import java.util.List;

/**
 * An attachment of a message, stored in channel.msgattachment; its bytes are in channel.file under attachId.
 */
public class MessageAttachment implements Cloneable {

	private String attachId;
	private String messageId;
	private String fileName;
	private String fileType;
	/**
	 * Boxed, so a size that was never set reads as null rather than zero.
	 */
	private Integer fileSize;
	private String filePath;
	private String contentId;
	private String contentType;
	/**
	 * The setter stores the given list itself, and clone below keeps sharing it, so a change to
	 * the list shows in every copy.
	 */
	private List<String> savedInfoIds;
	private String srcInfoId;
	private String srcComplete;

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public Integer getFileSize() {
		return fileSize;
	}

	public void setFileSize(Integer fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public List<String> getSavedInfoIds() {
		return savedInfoIds;
	}

	public void setSavedInfoIds(List<String> savedInfoIds) {
		this.savedInfoIds = savedInfoIds;
	}

	public String getSrcInfoId() {
		return srcInfoId;
	}

	public void setSrcInfoId(String srcInfoId) {
		this.srcInfoId = srcInfoId;
	}

	public String getSrcComplete() {
		return srcComplete;
	}

	public void setSrcComplete(String srcComplete) {
		this.srcComplete = srcComplete;
	}

	/** A copy for a forwarded or edited message (the caller sets its own ids). */
	@Override
	public MessageAttachment clone() {
		try {
			// super.clone copies the fields shallowly: the strings cannot change, but savedInfoIds
			// is the same list object in both instances.
			return (MessageAttachment) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen since the class implements Cloneable; wrapping it lets the override
			// drop the checked exception from its signature.
			throw new IllegalStateException(e);
		}
	}
}
