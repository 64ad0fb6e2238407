/*
 * Callback that receives each attachment add, update, delete, query or empty event.
 */
package com.dordenia.app.channel.main.message.edit.editor;

public interface FileAttachmentListener {
	public void fileAttachChange(FileAttachmentEvent fileAttachmentEvent);
}
