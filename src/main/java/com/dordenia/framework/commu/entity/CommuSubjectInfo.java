/*
 * A plain mutable bean describing one piece of subject information attached to a room. It records
 * its id and name, a file name, extensions and dformat strings, a size, and who created it and
 * when. Nothing is derived or checked, so callers fill every field themselves.
 */
package com.dordenia.framework.commu.entity;

import java.util.Date;

/**
 * <p>
 * Description: [沟通主题信息]
 * </p>
 */
public class CommuSubjectInfo {

	/**
	 * Links this information to a room by its int id.
	 */
	private int roomId;

	/**
	 * A String id for the information itself, separate from roomId.
	 */
	private String infoId;

	private String infoName;

	private String fileName;

	/**
	 * extensions and dformat are free strings; this class sets no format for either.
	 */
	private String extensions;

	private String dformat;

	/**
	 * A long, so sizes above the int maximum of 2147483647 still fit.
	 */
	private long infoSize;

	/**
	 * The creator is kept as a String; no user lookup is done here.
	 */
	private String creator;

	private Date createTime;

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getInfoName() {
		return infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getExtensions() {
		return extensions;
	}

	public void setExtensions(String extensions) {
		this.extensions = extensions;
	}

	public String getDformat() {
		return dformat;
	}

	public void setDformat(String dformat) {
		this.dformat = dformat;
	}

	public long getInfoSize() {
		return infoSize;
	}

	public void setInfoSize(long infoSize) {
		this.infoSize = infoSize;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
