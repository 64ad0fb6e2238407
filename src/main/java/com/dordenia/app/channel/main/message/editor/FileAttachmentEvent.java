/*
 * Carries one attachment change to listeners: the kind of operation plus the item it concerns. The
 * operation can be reassigned after construction, but the item cannot.
 */
package com.dordenia.app.channel.main.message.editor;

public class FileAttachmentEvent {
	public enum FILEATTACH_OPER {
		ATTCAH_ADD, ATTCAH_UPDATE, ATTCAH_DELETE, ATTCAH_QUERY, ATTACH_EMPTY;
	}

	private FILEATTACH_OPER operType;
	private FileAttachURIItem operItem;

	public FileAttachmentEvent(FILEATTACH_OPER pOperType, FileAttachURIItem operItem) {
		this.operType = pOperType;
		this.operItem = operItem;
	}

	public FILEATTACH_OPER getOperType() {
		return operType;
	}

	public void setOperType(FILEATTACH_OPER operType) {
		this.operType = operType;
	}

	public FileAttachURIItem getOperItem() {
		return operItem;
	}
}
