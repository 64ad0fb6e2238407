/*
 * Tells the message center how VIP messages are displayed and what happens when they are read.
 * List and menu entries share one fill routine and differ only in title weight. Reading a message
 * marks each transmit message id stored as its data ids as read (status 1) with cloud sync.
 */
package com.dordenia.app.vip.notify;

import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.IMessageModuleAccessor;
import com.dordenia.framework.msgcenter.entity.DispParam;
import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.util.MessageCenterUtil;
import com.dordenia.framework.transmit.service.TransmitService;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Vip服务消息模块访问类.
 * <p>
 * 
 */
public class VipMsgModuleAccessor implements IMessageModuleAccessor {
    private static final Logger LOGGER = Logger.getLogger(VipMsgModuleAccessor.class.getName());
    /**
     * Building the accessor also creates a VipSysMsgHandler and registers it for VIP system
     * notifications, so messages start arriving once the message center creates this object.
     */
    public VipMsgModuleAccessor() { new VipSysMsgHandler().init(); }

    @Override
    public ListDispParam getListDispParam(Message message, boolean forceUpdate) {
        ListDispParam listDispParam = new ListDispParam();
        requireParam(listDispParam, message);
        return listDispParam;
    }

    @Override
    public MenuDispParam getMenuDispParam(Message message, boolean forceUpdate) {
        MenuDispParam menuDispParam = new MenuDispParam();
        requireParam(menuDispParam, message);
        return menuDispParam;
    }

    /**
     * Popup menu entries get the bold title font and list entries the plain one; content spans 2
     * lines. Null content is shown as empty text; any other failure is logged and leaves the param
     * partly filled.
     */
    private void requireParam(DispParam dispParam, Message message) {
        try {
            boolean forPopup = dispParam instanceof MenuDispParam;
            Font titleFont = forPopup ? DispParam.D_TITLEFONT_BOLD : DispParam.D_TITLEFONT;
            Color titleColor = DispParam.D_TITLECOLOR;
            Font line1Font = DispParam.D_CONTENTFONT;
            Color line1Color = DispParam.D_TITLECOLOR_LIGHT;
            // The icon comes from the message center's icon cache under a fixed key.
            BufferedImage icon = MessageCenterUtil.getCacheIcon("vip_icon");
            int unreadCount = message.getUnReadCount();
            dispParam.setIcon(icon);
            dispParam.setUnreadCount(unreadCount);
            // The content font is always the plain content font, whatever the entry kind.
            dispParam.setLineContent(Objects.toString(message.getContent(), ""), line1Color, DispParam.D_CONTENTFONT, 2);
            dispParam.setTitle(message.getTitle(), titleColor, titleFont);
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to build display param for message", e);
        }
    }

    @Override
    public void readNotified(List<Message> msgList) {
        // A null or empty list does nothing. VipSysMsgHandler stores the notification's transmit
        // message id as each message's data id, so each id looked up here is passed straight to
        // the transmit service.
        if (msgList != null && !msgList.isEmpty()) {
            for (Message msg : msgList) {
                List<String> dataIds = MessageCenter.getInstance().queryDataByMsgId(msg.getId());
                if (dataIds != null && !dataIds.isEmpty()) {
                    for (String dataId : dataIds) {
                        TransmitService.getInstance().changeMessageStatus(dataId, 1, true);
                    }
                }
            }
        }
    }

    /**
     * Deleting a message leaves its transmit message status unchanged.
     */
    @Override
    public void deleteNotified(List<Message> msgList) {
        // 不做任何处理
    }

}
