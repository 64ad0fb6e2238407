/*
 * Callback that receives each attachment change event.
 */
package com.dordenia.app.channel.main.message.editor;

public interface FileAttachmentListener {
	void fileAttachChange(FileAttachmentEvent event);
}
