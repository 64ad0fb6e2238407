/*
 * Gives the message center the display settings for VIP messages, and registers the VIP
 * system-message listener when it is constructed. List and menu parameters both go through
 * requireParam, which sets the title and a content line. Menus get a bold title with normal
 * content, while lists get a regular title with the big content font.
 */
package com.dordenia.app.vip.notify;

import com.dordenia.framework.msgcenter.core.IMessageModuleAccessor;
import com.dordenia.framework.msgcenter.entity.DispParam;
import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;

import org.apache.log4j.Logger;

public class MessageCenterAccessor implements IMessageModuleAccessor {
    private final static Logger logger = OriLog.getLogger(MessageCenterAccessor.class);
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    public MessageCenterAccessor(){
        // Constructing the accessor is what subscribes a VipSysMsgHandler to cloud system messages
        // of the VIP root type.
        new VipSysMsgHandler().init();
    }

    public ListDispParam getListDispParam(Message message){
        ListDispParam listDispParam = new ListDispParam();
        requireParam(listDispParam,message);
        // Group 5 is the system-message group that notifyRecvMsg assigns; list entries from any
        // other group get a content background.
        if(message.getGroupId() !=5)
            listDispParam.setContentBg(true);
        return listDispParam;
    }

    public MenuDispParam getMenuDispParam(Message message){
        MenuDispParam menuDispParam = new MenuDispParam();
        requireParam(menuDispParam,message);
        return menuDispParam;
    }

    private void requireParam(DispParam dispParam, Message message){
        try{
            // Any failure while reading the message, such as null content, is swallowed, so the
            // display parameters are returned partly filled instead of failing.
            boolean isMenu = dispParam instanceof MenuDispParam;

            Font topFont = isMenu ? DispParam.D_TITLEFONT_BOLD : DispParam.D_TITLEFONT;
            Color topColor = DispParam.D_TITLECOLOR;

            Font lowerFont = isMenu ? DispParam.D_CONTENTFONT : DispParam.D_CONTENTFONT_BIG;
            Color lowerColor = DispParam.D_CONTENTCOLOR;

            dispParam.setLineContent(message.getContent().toString(), lowerColor, lowerFont, 2);
            dispParam.setTitle(message.getTitle(), topColor, topFont);
        }catch (Exception ignore){}
    }
}
