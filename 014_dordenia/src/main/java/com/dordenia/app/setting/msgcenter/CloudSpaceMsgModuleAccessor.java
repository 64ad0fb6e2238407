/*
 * Supplies the message center with display settings for cloud-space messages, in a list form and a
 * popup-menu form, and reacts when those messages are read. Both getters create an empty parameter
 * object and fill it through requireParam, where the only difference is a bold title font for the
 * menu form.
 */
package com.dordenia.app.setting.msgcenter;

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

public class CloudSpaceMsgModuleAccessor implements IMessageModuleAccessor {

	@Override
	public ListDispParam getListDispParam(Message message, boolean forceUpdate) {
		
        // 构造DispParam
        ListDispParam listDispParam = new ListDispParam();
        
        // 进行参数设置
        requireParam(listDispParam, message);
		
		return listDispParam;
	}


	@Override
	public MenuDispParam getMenuDispParam(Message message, boolean forceUpdate) {
		
 
        // 构造DispParam
        MenuDispParam menuDispParam = new MenuDispParam();
        
        // 进行参数设置
        requireParam(menuDispParam, message);
      
		return menuDispParam;
	}
	
    private void requireParam(DispParam dispParam, Message message) {

        // Any exception while filling is caught and printed. Whatever was set before the failure
        // stays on dispParam.
        try {
        	
        	// The menu form is recognised by its runtime type, and any other DispParam is treated
        	// as the list form.
        	boolean forPopup = dispParam instanceof MenuDispParam;
        	
        	// Title字体。
            Font titleFont = forPopup ? DispParam.D_TITLEFONT_BOLD : DispParam.D_TITLEFONT;

            // Title颜色。
            Color titleColor = DispParam.D_TITLECOLOR;

            // 每行的字体。
            Font line1Font = DispParam.D_CONTENTFONT;

            // 每行的字体颜色。
            Color line1Color = DispParam.D_TITLECOLOR_LIGHT;
        	
        	// 分组Icon
            BufferedImage icon = MessageCenterUtil.getCacheIcon("cloudspace_icon");
        	// The unread count and content come straight from the message. A null content is shown
        	// as an empty line rather than the text "null".
        	int unreadCount = message.getUnReadCount();
        	
             // 设置属性
             dispParam.setIcon(icon);
          	 dispParam.setUnreadCount(unreadCount);;
             // 第一行内容      
          	 dispParam.setLineContent(message.getContent() == null ? "" : message.getContent().toString(),line1Color, DispParam.D_CONTENTFONT,2); 
          	 // 标题
          	 dispParam.setTitle(message.getTitle(), titleColor, titleFont);
          	
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	@Override
	public void readNotified(List<Message> msgList) {
		
		// For each message that was read, every data id linked to it in the message center gets
		// status 1 through TransmitService. A message with no linked ids is skipped, and a null or
		// empty list returns at once.
		if (msgList == null || msgList.isEmpty()) {
			return;
		}
		
		for(Message msg : msgList) {
			List<String> dataIds = MessageCenter.getInstance()
					.queryDataByMsgId(msg.getId());
			if (dataIds != null && !dataIds.isEmpty()) {
				for(String dataId : dataIds) {
					TransmitService.getInstance().changeMessageStatus(dataId, 1, true);
				}
			}
		}
		
	}


	@Override
	public void deleteNotified(List<Message> msgList) {
	} 
	
}
