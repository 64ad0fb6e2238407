/*
 * Abstract base for channel metadata. clone returns a shallow field copy, which
 * MsgChnlProperty.clone relies on.
 */
package com.dordenia.app.channel.data.entity;

/**
 * 消息渠道的元数据
 */
public abstract class MessageChannelMeta implements Cloneable {

    @Override
    protected MessageChannelMeta clone() throws CloneNotSupportedException {
        return (MessageChannelMeta) super.clone();
    }
}
