/*
 * Describes one channel that a message travels on: its own id, the message id, the channel type,
 * lists of user and contact account ids, and channel metadata. clone gives a copy whose id lists
 * and metadata can be edited apart from the source. The String ids and the ChannelType stay
 * shared.
 */
package com.dordenia.app.channel.data.entity;

import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通道信息类
 */
public class MsgChnlProperty implements Cloneable {

    private String msgChnlProId; // (主键.)
    private String messageId; // (消息主键.)
    private ChannelType channelType; //通道类型
    private List<String> userAccIds; //(用户账号ID)
    private List<String> conAccIds; //(联系人账号ID)
    private MessageChannelMeta channelMeta; // 通道元数据

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public String getMsgChnlProId() {
        return msgChnlProId;
    }

    public void setMsgChnlProId(String msgChnlProId) {
        this.msgChnlProId = msgChnlProId;
    }

    /**
     * The getters return the live lists, so adding to getConAccIds() changes this object.
     */
    public List<String> getConAccIds() {
        return conAccIds;
    }

    public void setConAccIds(List<String> conAccIds) {
        this.conAccIds = conAccIds;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public MessageChannelMeta getChannelMeta() {
        return channelMeta;
    }

    public void setChannelMeta(MessageChannelMeta channelMeta) {
        this.channelMeta = channelMeta;
    }

    public List<String> getUserAccIds() {
        return userAccIds;
    }

    public void setUserAccIds(List<String> userAccIds) {
        this.userAccIds = userAccIds;
    }

    @Override
    protected MsgChnlProperty clone() throws CloneNotSupportedException {
        // super.clone copies fields one by one, so until the next steps run, both objects share
        // the same lists and metadata object.
        MsgChnlProperty newMessageChannel = (MsgChnlProperty) super.clone();
        // A null list stays null in the copy rather than becoming empty.
        if(userAccIds != null) {
            newMessageChannel.setUserAccIds(new ArrayList<String>());
            // The copy is always an ArrayList whatever list type the source held. For example, an
            // unmodifiable source list of two ids becomes a modifiable copy of the same two
            // strings.
            newMessageChannel.getUserAccIds().addAll(userAccIds);
        }
        if(conAccIds != null){
            newMessageChannel.setConAccIds(new ArrayList<String>());
            newMessageChannel.getConAccIds().addAll(conAccIds);
        }
        if (this.channelMeta != null) {
            // MessageChannelMeta.clone is shallow, so reference fields inside a metadata subclass
            // remain shared unless that subclass overrides clone.
            newMessageChannel.setChannelMeta(this.channelMeta.clone());
        }
        return newMessageChannel;
    }
}
