package com.dordenia.app.channel.model;

/**
 * The types of message operate.
 */
public enum MessageOperateType {

    FORDARDING, REPLY, REPLYALL, COMMENT, EDIT;
}
