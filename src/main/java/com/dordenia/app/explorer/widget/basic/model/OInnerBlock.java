/*
 * Deprecated value holder for one text block: id, display text, inner text, width, channel type, a
 * FIXED/EDITABLE/ERROR kind and a contact flag. It also offers a helper that trims text around
 * angle brackets and '@', and a shallow clone.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.sysplat.common.data.ChannelType;

@Deprecated
public class OInnerBlock implements Cloneable {
    @Deprecated
    public enum INNERBLOCKTYPE{
        FIXED,
        EDITABLE,
        ERROR,
    }
    private String   id;
    private String   text;
    private String   innerText;
    private int      blockWidth;
    private ChannelType channelType;
    private INNERBLOCKTYPE    type;
    private boolean  isCISContact;
   
    /**
     * Leaves every field at its default except the contact flag, which is set false.
     */
    public OInnerBlock(){
        this.isCISContact = false;
    }
    
    /**
     * innerText starts as an empty string, while id stays null.
     */
    public OInnerBlock(String text, int width, ChannelType channelType, INNERBLOCKTYPE type) {
        this.text = text;
        this.blockWidth = width;
        this.channelType = channelType;
        this.type = type;
        this.innerText = "";
    }
    
    public OInnerBlock(String id, String text, String innerText, int width, ChannelType channelType, INNERBLOCKTYPE type) {
        this.id = id;
        this.innerText = innerText;
        this.text = text;
        this.blockWidth = width;
        this.channelType = channelType;
        this.type = type;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public int getBlockWidth() {
        return blockWidth;
    }
    
    public void setBlockWidth(int blockWidth) {
        this.blockWidth = blockWidth;
    }
    
    public ChannelType getChannelType() {
        return channelType;
    }
    
    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }
    
    public INNERBLOCKTYPE getType() {
        return type;
    }
    
    public void setType(INNERBLOCKTYPE type) {
        this.type = type;
    }
    
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getInnerText() {
        return innerText;
    }

    public void setInnerText(String innerText) {
        this.innerText = innerText;
    }
    
    /**
     * If the text has both '<' and '>', keeps what lies between the first '<' and the first '>';
     * in either branch, anything from the first '@' on is then dropped. Example: "a<b>c" gives
     * "b". Null input returns null.
     */
    public String parseBlockText(String text) {
        if(null != text && text.contains("<") && text.contains(">")) {
            text = text.substring(text.indexOf("<")+1, text.indexOf(">"));
            if(text.contains("@")) {
                text = text.substring(0, text.indexOf("@"));
            }
        }
        else {//地址
            if(null != text && text.contains("@")) {
                text = text.substring(0, text.indexOf("@"));
            }
        }
        return text;
    }

    public boolean isISContact() {
        return isCISContact;
    }

    public void setIsISContact(boolean isCISContact) {
        this.isCISContact = isCISContact;
    }
    
    @Override
    public OInnerBlock clone() {
        OInnerBlock cloneObj = null;
        try {
            cloneObj = (OInnerBlock)super.clone();
        } catch(CloneNotSupportedException ex) {
        }
        return cloneObj;
    }
    
    
}
