/*
 * Supplies display parameters for messages shown through the system module: a list entry built
 * from the title and content, and a menu entry with a bold title that also gets a localized button
 * label and icon when the business type is backup or cleanup. Text and images come from the shared
 * UI adapter, which is fetched once at construction.
 */
package com.dordenia.framework.msgcenter.core;

import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.ImageIcon;

/**
 * 系统消息模块的存取器。
 */
public class SystemMsgModuleAccessor implements IMessageModuleAccessor {

    /** UI适配器工具 */
    private UIAdapterUtil adapterUtil;

    /**
     * 构造函数，初始化UI适配器工具。
     */
    public SystemMsgModuleAccessor() {
        // Fetched once so the menu branches can resolve localized strings and images without
        // looking the adapter up again.
        adapterUtil = UIAdapterUtil.getInstance();
    }

    /*
     * (non-Javadoc)
     * @see com.dordenia.framework.msgcenter.core.IMessageModuleAccessor#
     * getListDispParam(com.dordenia.framework.msgcenter.entity.Message)
     */
    @Override
    public ListDispParam getListDispParam(Message message) {
        ListDispParam dispParam = new ListDispParam();
        dispParam.setTitle(message.getTitle());
        // Content is cast to String, so a message whose content object is not a String throws
        // ClassCastException here; the default content color and font and the 2 are the same as in
        // the menu variant.
        dispParam.setLineContent((String) message.getContent(), ListDispParam.D_CONTENTCOLOR,
                ListDispParam.D_CONTENTFONT, 2);
        return dispParam;
    }

    /*
     * (non-Javadoc)
     * @see com.dordenia.framework.msgcenter.core.IMessageModuleAccessor#
     * getMenuDispParam(com.dordenia.framework.msgcenter.entity.Message)
     */
    @Override
    public MenuDispParam getMenuDispParam(Message message) {
        int bizType = message.getBizType();
        // 设定消息主体
        MenuDispParam dispParam = new MenuDispParam();
        // Unlike the list variant, the menu title is styled explicitly with the title color and
        // the bold title font.
        dispParam.setTitle(message.getTitle(), ListDispParam.D_TITLECOLOR, ListDispParam.D_TITLEFONT_BOLD);
        dispParam.setLineContent((String) message.getContent(), ListDispParam.D_CONTENTCOLOR,
                ListDispParam.D_CONTENTFONT, 2);
        // 根据消息的业务类型个性化定制消息
        if (bizType == MessageCenterConstants.BIZTYPE_BACKUP) {
            // 备份消息
            dispParam.setButtonText(adapterUtil.getGlobalString("MessageCenter_SystemMsg_BtnText_Backup"));
            // Backup messages get the backup button label and notification image; business types
            // other than backup and cleanup get no button text or icon from this method.
            dispParam.setIcon(new ImageIcon(adapterUtil
                    .getGlobalImage("/desktop/taskbar/info/backup_notification.png")));
        } else if (bizType == MessageCenterConstants.BIZTYPE_CLEANUP) {
            // 清理消息
            dispParam.setButtonText(UIAdapterUtil.getInstance()
                    .getGlobalString("MessageCenter_SystemMsg_BtnText_Cleanup"));
            // Cleanup messages get their own button label and the cleanup notification image.
            dispParam.setIcon(new ImageIcon(adapterUtil
                    .getGlobalImage("/desktop/taskbar/info/cleanup_notification.png")));
        }
        return dispParam;
    }

}
