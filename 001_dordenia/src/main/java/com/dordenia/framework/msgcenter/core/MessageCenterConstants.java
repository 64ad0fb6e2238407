package com.dordenia.framework.msgcenter.core;

/**
 * 消息中心的常量定义
 */
public class MessageCenterConstants {
}
