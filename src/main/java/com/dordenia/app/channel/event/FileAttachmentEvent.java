/*
 * Pairs an attachment operation kind with the FileAttachURIItem it concerns, for
 * FileAttachmentListener.fileAttachChange; the item is fixed at construction, while setOperType
 * can replace the operation.
 */
package com.dordenia.app.channel.event;

import com.dordenia.app.channel.view.section.FileAttachURIItem;

public class FileAttachmentEvent {
    
    public static enum FILEATTACH_OPER {ATTCAH_ADD, ATTCAH_UPDATE, ATTCAH_DELETE, ATTCAH_QUERY, ATTACH_EMPTY}
    
    // operation type
    private FILEATTACH_OPER operType;
    
    private FileAttachURIItem operItem;
    
    /**
     * Neither argument is checked, so either one may be null.
     */
    public FileAttachmentEvent(FILEATTACH_OPER operType, FileAttachURIItem item){
        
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
