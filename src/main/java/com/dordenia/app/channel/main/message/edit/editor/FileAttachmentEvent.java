/*
 * Message that pairs an operation kind with the attachment it concerns and is passed to listeners;
 * the operation may be reassigned, but the item has no setter.
 */
package com.dordenia.app.channel.main.message.edit.editor;

public class FileAttachmentEvent {
	public enum FILEATTACH_OPER{
		ATTCAH_ADD,
		ATTCAH_UPDATE,
		ATTCAH_DELETE,
		ATTCAH_QUERY,
        ATTACH_EMPTY
	}
	
	private FILEATTACH_OPER operType;
	private FileAttachURIItem operItem;
	
	public FileAttachmentEvent(FILEATTACH_OPER  operType,FileAttachURIItem item){
		this.operType = operType;
		this.operItem = item;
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
