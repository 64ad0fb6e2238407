/*
 * Tells the message center how to draw channel entries in its list and its popup menu. Both
 * getters fill a fresh parameter object through requireParam, then return it. requireParam uses a
 * bold title and normal content font for the menu form, and a regular title with the big content
 * font for the list form. It then reads the message's JSON content by bizType. Types 3 and 4 match
 * what ChannelToMsgCenter sends for received and auto-saved mail, while 1 and 2 show a new-mail or
 * new-feedback subject.
 */
package com.dordenia.app.channel.tomsgcenter;

import com.dordenia.framework.msgcenter.core.IMessageModuleAccessor;
import com.dordenia.framework.msgcenter.entity.DispParam;
import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;

public class MessageCenterAccessor implements IMessageModuleAccessor {

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	@Override
	public ListDispParam getListDispParam(Message message) {
		ListDispParam listDispParam = new ListDispParam();
		requireParam(listDispParam, message);
		// Group 5 is the feedback group set by ChannelToMsgCenter; every other group gets a
		// content background in the list.
		if (message.getGroupId() != 5) {
			listDispParam.setContentBg(true);
		}
		return listDispParam;
	}

	@Override
	public MenuDispParam getMenuDispParam(Message message) {
		MenuDispParam menuDispParam = new MenuDispParam();
		requireParam(menuDispParam, message);
		return menuDispParam;
	}

	private void requireParam(DispParam dispParam, Message message) {
		try {
			boolean forPopup = dispParam instanceof MenuDispParam;
			Font titleFont = forPopup ? DispParam.D_TITLEFONT_BOLD : DispParam.D_TITLEFONT;
			Color titleColor = DispParam.D_TITLECOLOR;
			Font line1Font = forPopup ? DispParam.D_CONTENTFONT : DispParam.D_CONTENTFONT_BIG;
			Color line1Color = DispParam.D_CONTENTCOLOR;
			Font line2Font = DispParam.D_CONTENTFONT;
			Color line2Color = DispParam.D_CONTENTCOLOR_LIGHT;
			if (message.getBizType() == 3) {
				JSONObject contentJson = new JSONObject(message.getContent().toString());
				int count = contentJson.optInt("count", 0);
				if (count == 1) {
					String subject = contentJson.optString("subject", adapterUtil.getLocalString("Channel_Msg_NoSubject"));
					String from = contentJson.optString("from", "");
					String contentTip = String.format(adapterUtil.getLocalString("Channel_ReceiceMsg_One"), from);
					dispParam.setLineContent(subject, line1Color, line1Font, 1);
					dispParam.setLineContent(contentTip, line2Color, line2Font, 2);
				} else if (count > 1) {
					String content = String.format(adapterUtil.getLocalString("Channel_ReceiceMsg_More"), count);
					dispParam.setLineContent(content, line1Color, line1Font, 1);
				}
				dispParam.setTitle(adapterUtil.getLocalString("Channel_ReceiceMsg_More_Title"), titleColor, titleFont);
			} else if (message.getBizType() == 4) {
				JSONObject contentJson = new JSONObject(message.getContent().toString());
				String subject = contentJson.optString("subject", adapterUtil.getLocalString("Channel_Msg_NoSubject"));
				String from = contentJson.optString("from", "");
				// The auto-save entry reuses the one-mail sender text and appends the auto-save
				// wording.
				String contentTip = String.format(adapterUtil.getLocalString("Channel_ReceiceMsg_One"), from)
						+ adapterUtil.getLocalString("Channel_ReceiceMsg_AutoSave");
				dispParam.setLineContent(subject, line1Color, line1Font, 1);
				dispParam.setLineContent(contentTip, line2Color, line2Font, 2);
				dispParam.setTitle(adapterUtil.getLocalString("Channel_ReceiceMsg_More_Title"), titleColor, titleFont);
			} else if (message.getBizType() == 1) { // 新邮件消息
				dispParam.setTitle(adapterUtil.getLocalString("Channel_NewMsg_NotifyTitle_Mail"), titleColor, titleFont);
				dispParam.setLineContent(new JSONObject(message.getContent().toString()).optString("subject",
						adapterUtil.getLocalString("Channel_Msg_NoSubject")), line1Color, line1Font, 1);
			} else if (message.getBizType() == 2) { // 新反馈消息
				dispParam.setTitle(adapterUtil.getLocalString("Channel_NewMsg_NotifyTitle_Feedback"), titleColor, titleFont);
				String content = String.format(adapterUtil.getLocalString("Channel_NewMsg_NotifyContentFeedback"),
						new JSONObject(message.getContent().toString()).optString("subject",
								adapterUtil.getLocalString("Channel_Msg_NoSubject")));
				dispParam.setLineContent(content, line1Color, DispParam.D_CONTENTFONT, 2);
			}
		} catch (Exception e) {
			// Any parse or formatting error is logged with the message id. The parameter object is
			// then left partly filled, and the getters still return it.
			OriLog.getLogger(MessageCenterAccessor.class).error("requtire dispParam failed: " + message.getId(), e);
		}
	}
}
