/*
 * Callback contract, not an EventListener subtype, receiving FileAttachmentEvent through
 * fileAttachChange.
 */
package com.dordenia.app.channel.event;

public interface FileAttachmentListener {
    
    public void fileAttachChange(FileAttachmentEvent event);
}
