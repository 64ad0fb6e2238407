/*
 * Builds the display descriptors the message center uses for system messages: a list entry with
 * title and content, and a menu entry with a styled title plus, for backup and cleanup messages,
 * an action button label and an icon. Both methods cast the message content to String, so messages
 * handled here need string or null content.
 */
package com.dordenia.framework.msgcenter.core;

import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.ImageIcon;

/**
 * 系统通知消息模块
 *
 */
public class SystemMsgModuleAccessor implements IMessageModuleAccessor{
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * 获取对消息列表条目的描述
	 */
	@Override
	public ListDispParam getListDispParam(Message message) {
		ListDispParam dispParam = new ListDispParam();
		dispParam.setTitle(message.getTitle());
		dispParam.setLineContent((String) message.getContent(), ListDispParam.D_CONTENTCOLOR,ListDispParam.D_CONTENTFONT,2);
		return dispParam;
	}
      
	/**
	 * 获取对消息菜单条目的描述
	 */
	@Override
	public MenuDispParam getMenuDispParam(Message message) {
        // Only the backup and cleanup business types get button text and an icon; common,
        // data-sync or any other value leaves both unset.
        int bizType = message.getBizType();
		MenuDispParam dispParam = new MenuDispParam();
		dispParam.setTitle(message.getTitle(), ListDispParam.D_TITLECOLOR,ListDispParam.D_TITLEFONT_BOLD);
		dispParam.setLineContent((String) message.getContent(), ListDispParam.D_CONTENTCOLOR,ListDispParam.D_CONTENTFONT,2);
        if (bizType == MessageCenterConstants.BIZTYPE_BACKUP) {
            dispParam.setButtonText(adapterUtil.getGlobalString("MessageCenter_SystemMsg_BtnText_Backup"));
            dispParam.setIcon(new ImageIcon(adapterUtil.getGlobalImage("/desktop/taskbar/info/backup_notification.png")));
        } else if (bizType == MessageCenterConstants.BIZTYPE_CLEANUP) {
            dispParam.setButtonText(UIAdapterUtil.getInstance().getGlobalString("MessageCenter_SystemMsg_BtnText_Cleanup"));
            dispParam.setIcon(new ImageIcon(adapterUtil.getGlobalImage("/desktop/taskbar/info/cleanup_notification.png")));
        }
		return dispParam;
	}
}
