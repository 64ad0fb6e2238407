/*
 * Lists the content formats a channel can interpret, currently only HTML, each mapped to its text
 * form.
 */
package com.dordenia.sysplat.common.data;

/**
 * <p/>
 * Description:
 * 通道能处理的内容格式
 */
public enum ChannelContentType {
    HTML("html");

    private String type;

    private ChannelContentType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns null when no text matches exactly, including for null input.
     */
    public static ChannelContentType getEnumByValue(String value) {
        ChannelContentType type = null;
        for (ChannelContentType t : ChannelContentType.values()) {
            if (t.getType().equals(value)) {
                type = t;
                break;
            }
        }
        return type;
    }
}
