/*
 * Holds one file attached to a message being edited: its URI, name, byte size, a deletion flag and
 * two attachment status strings. All fields are set by one of three constructors and then only
 * read. The seven-argument constructor delegates to the six-argument one and then sets attachId,
 * so the other two constructors leave attachId null.
 */
package com.dordenia.app.channel.main.message.editor;

import org.apache.commons.io.FileUtils;

public class FileAttachURIItem {

    private String attachId;		//附件ID (an attachment of the message being edited)

    private final String uri;

    private final String fileName;

    private final long fileSize;
    
    private final boolean isDel;
    private final String isAttchID; //附件的ID
    private final String isAttchComplete; //附件是否完成
    
    /**
     * Defaults for a new file: the deletion flag is false and both status strings are empty.
     */
    public FileAttachURIItem(String uri, String fileName, long fileSize) {
        this.uri = uri;
        this.fileName = fileName;
        this.fileSize = fileSize;
        isDel = false;
        isAttchID = "";
        isAttchComplete = "";
    }
    
    public FileAttachURIItem(String uri, String fileName, long fileSize,
			Boolean isDel, String isAttchID, String isAttchComplete) {
		this.uri = uri;
		this.fileName = fileName;
		this.fileSize = fileSize;
		// Null arguments are normalised, so isNeedDel and both status getters never return null.
		this.isDel = (isDel == null) ? false : isDel.booleanValue();
		this.isAttchID = isAttchID == null ? "" : isAttchID;
		this.isAttchComplete = isAttchComplete == null ? "" : isAttchComplete;
	}

	public FileAttachURIItem(String attachId, String uri, String fileName, long fileSize, Boolean isDel, String isAttchID, String isAttchComplete) {
		this(uri, fileName, fileSize, isDel, isAttchID, isAttchComplete);
		this.attachId = attachId;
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
    /**
     * Formats fileSize with Commons IO and shortens the byte unit. For example, 512 gives "512 B",
     * and 1536 gives "1 KB" because the library rounds down to whole units.
     */
    public String getShowSize(){
    	String ret = FileUtils.byteCountToDisplaySize(fileSize);
    	if(ret != null && !ret.trim().isEmpty() && ret.contains("bytes")){
    		ret = ret.replace("bytes", "B");
    	}
    	return ret;
    }
	public boolean isNeedDel() {
		return isDel;
	}
	/**
	 * 是否完成
	 */
	public String getIsAttchComplete() {
		return isAttchComplete;
	}
	/**
	 * 附件的ID
	 */
	public String getIsAttchID() {
		return isAttchID;
	}
}
