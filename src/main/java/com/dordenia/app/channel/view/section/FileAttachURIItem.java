/*
 * An immutable record of an attachment's URI, file name and size text, with a deletion flag and
 * two extra strings.
 */
package com.dordenia.app.channel.view.section;

/**
 * 上传附件封装类
 */
public class FileAttachURIItem {
	private final String uri;
	private final String fileName;
	private final String fileSize;
	/** 
	 * 用来判断当前附件是否需要删除   <br>
	 * true：需要删除      false：不需要删除<br>
	 */
	private final boolean isDel;
	private final String isAttchID;
	private final String isAttchComplete;
	
	/**
	 * Gives the same result as the six-argument form with isDel false and both extra strings
	 * empty.
	 */
	public FileAttachURIItem(String uri, String fileName, String fileSize) {
		super();
		this.uri = uri;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.isDel = false;
		this.isAttchID = "";
		this.isAttchComplete = "";
	}
	
	/**
	 * Null flags become false and null extra strings become "". The URI, name and size are stored
	 * as given, so they may be null.
	 */
	public FileAttachURIItem(String uri, String fileName, String fileSize,Boolean isDel,String isAttchID,String isAttchComplete) {
		super();
		this.uri = uri;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.isDel = isDel == null ? false : isDel;
		this.isAttchID = isAttchID == null ? "": isAttchID;
		this.isAttchComplete = isAttchComplete == null ? "" : isAttchComplete;
	}

	public String getUri() {
		return uri;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSize() {
		return fileSize;
	}


	/**
	 * Returns isDel. This is true only when the six-argument constructor received Boolean true.
	 */
	public boolean isNeedDel() {
		return isDel;
	}


	public String getIsAttchComplete() {
		return isAttchComplete;
	}


	public String getIsAttchID() {
		return isAttchID;
	}
	
	
}
