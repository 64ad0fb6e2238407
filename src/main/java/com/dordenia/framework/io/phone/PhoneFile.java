/*
 * Mutable description of one file or folder on a phone: two identifiers, a name, a path, a folder
 * flag, a size and a modification time, with plain accessors and no validation.
 */
package com.dordenia.framework.io.phone;

import java.math.BigInteger;
import java.util.Date;

/**
 * <p>
 * Description: [手机上的文件]
 * </p>
 */
public class PhoneFile {

	private String id;

	private String uniqueId;

	private String name;

	private String path;

	private boolean folder;

	/**
	 * Kept as a BigInteger, so sizes beyond the long range can be held; stays null until set.
	 */
	private BigInteger size;

	/**
	 * The Date is stored as the reference given, so a caller that later changes that Date object
	 * also changes what this object reports.
	 */
	private Date modifyTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public BigInteger getSize() {
		return size;
	}

	public void setSize(BigInteger size) {
		this.size = size;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}
}
