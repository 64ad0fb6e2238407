/*
 * Immutable record of one file attachment: its URI, name, byte size, and deletion and upload
 * status. The three-argument constructor describes a newly picked file, with no attachment ID, not
 * marked for deletion and empty status strings.
 */
package com.dordenia.app.channel.main.message.edit.editor;

import org.apache.commons.io.FileUtils;

public class FileAttachURIItem {
	private final String attachId;		//附件ID
	private final String uri;			//文件uri
	private final String fileName;		//文件名
	private final long fileSize;			//文件大小
	private final boolean isDel;		//是否删除
	private final String isAttchID;		//是否已上传服务器，获取到服务器返回的ID
	private final String isAttchComplete;    //是否完成上传
	
	public FileAttachURIItem(String uri, String fileName, long fileSize) {
		this.attachId = null;
		this.uri = uri;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.isDel = false;
		// Status fields default to empty strings rather than null, so callers can compare them
		// without null checks.
		this.isAttchID = "";
		this.isAttchComplete = "";
	}

	public FileAttachURIItem(String attachId,String uri, String fileName, long fileSize, Boolean isDel, String isAttchID, String isAttchComplete) {
		this.attachId = attachId;
		this.uri = uri;
		this.fileName = fileName;
		this.fileSize = fileSize;
		// Unboxing a null Boolean would throw, so null is treated as false; null status strings
		// likewise become "".
		this.isDel = isDel == null?false:isDel;
		this.isAttchID = isAttchID == null?"":isAttchID;
		this.isAttchComplete = isAttchComplete == null?"":isAttchComplete;
	}

	public String getAttachId() {
        return attachId;
    }

    public String getUri() {
		return uri;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getShowSize() {
		// Sizes round down to whole units: 1536 gives "1 KB", and 512 gives "512 bytes", which
		// becomes "512 B".
		String ret = FileUtils.byteCountToDisplaySize(fileSize);
		if(ret != null && !ret.trim().isEmpty() && ret.contains("bytes")){
			ret = ret.replace("bytes", "B");
		}
		return ret;
	}

	public boolean isNeedDel() {
		return isDel;
	}

	public String getIsAttchComplete() {
		return isAttchComplete;
	}
	
	public String getIsAttchID(){
		return isAttchID;
	}
}
