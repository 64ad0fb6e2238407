/*
 * Describes a file attached to an information: its ids, an update number, modification date,
 * format, stored path and size, plus the path and name the file originally had. A clone gets its
 * own modification date, so changing one copy's Date through setTime leaves the other copy's date
 * unchanged.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.Date;

/** 非结构化数据：信息所附的一个文件（路径、格式、大小，及其原始路径与文件名） */
public class UnstruData implements Cloneable {

	private String id;
	private String infoId;
	private int updateNo;
	private Date modifyDate;
	private String format;
	private String path;
	/**
	 * The size is a long, so values above Integer.MAX_VALUE fit.
	 */
	private long size;
	private String orignalFilePath;
	private String orignalFileName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public int getUpdateNo() {
		return updateNo;
	}

	public void setUpdateNo(int updateNo) {
		this.updateNo = updateNo;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getOrignalFilePath() {
		return orignalFilePath;
	}

	public void setOrignalFilePath(String orignalFilePath) {
		this.orignalFilePath = orignalFilePath;
	}

	public String getOrignalFileName() {
		return orignalFileName;
	}

	public void setOrignalFileName(String orignalFileName) {
		this.orignalFileName = orignalFileName;
	}

	@Override
	public UnstruData clone() {
		try {
			UnstruData copy = (UnstruData) super.clone();
			if (modifyDate != null) {
				// Date is mutable, so it is cloned here. The other fields are Strings and
				// primitives, which the shallow copy already handles.
				copy.modifyDate = (Date) modifyDate.clone();
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			// This is unreachable because the class implements Cloneable. It is wrapped unchecked
			// so this clone() needs no throws clause, unlike the one in Relation.
			throw new IllegalStateException(e);
		}
	}
}
