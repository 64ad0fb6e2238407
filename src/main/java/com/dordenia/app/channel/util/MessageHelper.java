/*
 * Read helpers for ComMessage that hide null flags and missing email metadata. The flag checks
 * read a null flag as false. The address getters read the first channel property's EMailMeta and
 * fall back to an empty value when anything on that path throws.
 */
package com.dordenia.app.channel.util;

import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;

import java.util.ArrayList;
import java.util.List;

public class MessageHelper {
    /**
     * A null trans type means not sent; otherwise it is compared with the send constant.
     */
    public static boolean isSent(ComMessage message){
        if(message.getTransType()!=null)
            return message.getTransType()==ChannelConstants.MESSAGE_TRANSTYPE_SEND;
        else
            return false;
    }

    public static boolean isSeen(ComMessage message){
        if(message.getSeen()!=null)
            return message.getSeen();
        else
            return false;
    }

    public static boolean isDraft(ComMessage message){
        if(message.getDraft()!=null)
            return message.getDraft();
        else
            return false;
    }

    public static boolean isTrashed(ComMessage message){
        if(message.getTrashed()!=null)
            return message.getTrashed();
        else
            return false;
    }

    /**
     * Any failure, such as no channel property, a non-email meta or an empty From list, yields "".
     */
    public static String getFrom(ComMessage msg){
        try{
            return ((EMailMeta)msg.getMsgChnlProperties().get(0).getChannelMeta()).getFroms().get(0);
        }catch(Exception e){
            return "";
        }
    }

    /**
     * Returns the meta's own list, which is null if the meta holds null; only an exception
     * produces a new empty list.
     */
    public static List<String> getTos(ComMessage msg){
        try{
            return ((EMailMeta)msg.getMsgChnlProperties().get(0).getChannelMeta()).getTos();
        }catch(Exception e){
            return new ArrayList<String>();
        }
    }
}
