/*
 * Holds a thumbnail's bytes together with an id and an isid.
 */
package com.dordenia.app.explorer.data.entity;

public class ThumbImage {
    private String id;
    private String isid;
    private byte[] thumbImage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsid() {
        return isid;
    }

    public void setIsid(String isid) {
        this.isid = isid;
    }

    /**
     * Returns the stored array itself, so changes to its bytes also change this object.
     */
    public byte[] getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(byte[] thumbImage) {
        this.thumbImage = thumbImage;
    }
}
