/*
 * Lists the actions a channel can support, each paired with the lowercase text used for it in
 * configuration.
 */
package com.dordenia.sysplat.common.data;

/**
 * <p/>
 * Description:
 * 通道支持的动作类型
 */
public enum ChannelAction {
    SEND("send"),
    RECEIVE("receive"),
    REPLAY("replay"),
    QUICKREPLAY("quick replay"),
    POST("post"),
    TRANSFER("transfer"),
    COMMENT("comment");

    private String action;

    private ChannelAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * Exact, case-sensitive match on the text, so "quick replay" gives QUICKREPLAY while
     * "QUICKREPLAY" or null gives null.
     */
    public static ChannelAction getEnumByValue(String value) {
        ChannelAction type = null;
        for (ChannelAction t : ChannelAction.values()) {
            if (t.getAction().equals(value)) {
                type = t;
                break;
            }
        }
        return type;
    }
}
