/*
 * Plain data holder: each field has a getter and a setter that read or replace it directly, with
 * no checks, defaults or copying, so every field stays null until set.
 */
package com.dordenia.app.channel.data.entity;

/**
 * An attachment of a ChannelMessage (old generation), stored in channel.attachment.
 */
public class Attachment {

	private String id;
	private String messageID;
	private String fileName;
	private String type;
	/**
	 * Boxed so that an unknown size can stay null; a caller that unboxes it into an int gets a
	 * NullPointerException in that case.
	 */
	private Integer size;
	private String contentId;
	private String filePath;
	private String contentType;
	private String infoId;
	/**
	 * Boxed Boolean with no default, so it is null until set; getIsDelSrcFile and isDelSrcFile
	 * both return this same value.
	 */
	private Boolean isDelSrcFile;
	private String isAttchID;
	private String isAttchComplete;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public Boolean getIsDelSrcFile() {
		return isDelSrcFile;
	}

	public void setIsDelSrcFile(Boolean isDelSrcFile) {
		this.isDelSrcFile = isDelSrcFile;
	}

	public String getIsAttchID() {
		return isAttchID;
	}

	public void setIsAttchID(String isAttchID) {
		this.isAttchID = isAttchID;
	}

	public String getIsAttchComplete() {
		return isAttchComplete;
	}

	public void setIsAttchComplete(String isAttchComplete) {
		this.isAttchComplete = isAttchComplete;
	}

	/**
	 * Returns the same boxed field as getIsDelSrcFile, so a caller writing if (a.isDelSrcFile())
	 * throws a NullPointerException when the flag was never set.
	 */
	public Boolean isDelSrcFile() {
		return isDelSrcFile;
	}
}
