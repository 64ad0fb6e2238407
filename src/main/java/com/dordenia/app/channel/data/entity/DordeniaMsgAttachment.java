/*
 * Fixed record of one file attached to a message. All five fields are set once in the constructor
 * and only getters follow, so changing any value means building a new instance.
 */
package com.dordenia.app.channel.data.entity;

public class DordeniaMsgAttachment {

    private String msgId;
    private String attachId;
    private String fileName;
    private long size;
    private String localPath;

    /**
     * size and localPath are stored as given: there is no check against the file on disk and no
     * rejection of negative sizes.
     */
    public DordeniaMsgAttachment(String msgId, String attachId, String fileName, long size, String localPath) {
        this.msgId = msgId;
        this.attachId = attachId;
        this.fileName = fileName;
        this.size = size;
        this.localPath = localPath;
    }

    public String getAttachId() {
        return attachId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getSize() {
        return size;
    }
}
