/*
 * Builds display parameters for explorer messages in the message center, for both the list view
 * and the menu view. Both public methods create an empty parameter object and fill it through
 * requireParam, which picks the title, content text, colours and fonts by the message's business
 * type. The list view also turns on a content background for every group except 5. Menu views get
 * a bold title and the regular content font, and list views get a plain title and the big content
 * font. Text comes from localized strings, some of them formatted with values read from the
 * message's JSON content.
 */
package com.dordenia.app.explorer.tomsgcenter;

import com.dordenia.app.explorer.data.constant.ExplorerConstants;
import com.dordenia.framework.msgcenter.core.IMessageModuleAccessor;
import com.dordenia.framework.msgcenter.entity.DispParam;
import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;

import java.awt.Color;
import java.awt.Font;

public class MessageCenterAccessor implements IMessageModuleAccessor {

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * 获取列表显示参数
	 * @param message 消息体
	 * @return 列表显示参数
	 */
	public ListDispParam getListDispParam(Message message){
		ListDispParam listDispParam = new ListDispParam();
		this.requireParam(listDispParam, message);

		// 除事件类型 5 以外均显示内容背景
		if(message.getGroupId() != 5 ) listDispParam.setContentBg(true);
		
		return listDispParam;
	}

	/**
	 * 获取menu显示参数
	 * @param message 消息体
	 * @return menu显示参数
	 */
	public MenuDispParam getMenuDispParam(Message message){
		MenuDispParam menuDispParam = new MenuDispParam();
		this.requireParam(menuDispParam, message);
		return menuDispParam;
	}

	/**
	 * 获取显示参数
	 * @param dispParam 显示参数
	 * @param message 消息体
	 */
	private void requireParam(DispParam dispParam,Message message){

		try {
			boolean isMenu = (dispParam instanceof MenuDispParam);  //是否为MenuDispParam
			
			// Only the fonts depend on the view type; title and content colours are the same for
			// both views.
			Font titleFont = isMenu ? DispParam.D_TITLEFONT_BOLD : DispParam.D_TITLEFONT;
			Color titleColor = DispParam.D_TITLECOLOR;
			Font contentFont1 = isMenu ? DispParam.D_CONTENTFONT : DispParam.D_CONTENTFONT_BIG;
			Color contentColor1 = DispParam.D_CONTENTCOLOR;
			
			//Init(initSoft)
			if(message.getBizType() == ExplorerConstants.MSGCENTER_BTYPE_INITINFO){
				dispParam.setTitle(adapterUtil.getLocalString("MsgCenter_Tip_InitInfo_Title"), 
						titleColor, titleFont);
				dispParam.setLineContent(adapterUtil.getLocalString("MsgCenter_Tip_InitInfo_Content"), 
						contentColor1, contentFont1, 2);
			} else if(message.getBizType() == ExplorerConstants.MSGCENTER_BTYPE_SHARE){
				//Share(oneByOne)
				JSONObject contentJson = new JSONObject(message.getContent().toString());
				String titles = contentJson.optString("titles", "");
				String receivers = contentJson.optString("receivers", "");

				String content = "";
				String title = "";
				// A title of "success" selects the success wording, formatted with both titles and
				// receivers; any other title gives the error wording, which takes only titles.
				if(message.getTitle().equals("success")){
					title = adapterUtil.getLocalString("ISEditor_ShareModel_MailTitleSucc");
					content = String.format(UIAdapterUtil.getInstance().getLocalString("ISEditor_ShareModel_MailContentSucc"), 
							titles, receivers);
				}else{
					title = adapterUtil.getLocalString("ISEditor_ShareModel_MailTitleError");
					content = String.format(UIAdapterUtil.getInstance().getLocalString("ISEditor_ShareModel_MailContentError"), 
							titles);
				}
				dispParam.setLineContent(content, contentColor1, contentFont1, 2);
				dispParam.setTitle(title, titleColor, titleFont);
				
			} else if(message.getBizType() == ExplorerConstants.MSGCENTER_BIZTYPE_SYNC){  
				//Sync
				JSONObject contentJson = new JSONObject(message.getContent().toString());
				String content = "";
				// Two fixed message ids select the text; a sync message with any other id keeps an
				// empty content line.
				if(message.getId().equals("5f5c95540dd5ff653b9e9988")){
					int failedCount = contentJson.optInt("failedCount", 0);
					// Zero failures leave the content empty, and a missing field counts as 0; for
					// example, failedCount 3 is inserted into the localized failure text.
					if (failedCount > 0) content = String.format(adapterUtil.getLocalString("Sync_MsgCenter_Failed_ManyInfo"), failedCount);
				}else if(message.getId().equals("5f5c95540dd5ff653b9e9989")){
					content = adapterUtil.getLocalString("Sync_MsgCenter_Abort_Exit");
				}
				// Sync content uses the regular content font in both views, even in the list view.
				dispParam.setLineContent(content, contentColor1, DispParam.D_CONTENTFONT, 2);
				dispParam.setTitle(adapterUtil.getLocalString("Sync_MsgCenter_Title"), titleColor, titleFont);
			} else if(message.getBizType() == ExplorerConstants.MSGCENTER_BTYPE_RECEIVE_SHARE){  
				//Share Message
				String name = "";
				// If the content is not valid JSON, the shared item's name stays empty and the
				// title lines are still set.
				try {
					JSONObject contentJson = new JSONObject(message.getContent().toString());
					name = contentJson.optString("localtitle");
				} catch (Exception e) {
					
				}
				// The title holds the sender's user name, which ExplorerTransmitListener stores as
				// the message title.
				dispParam.setTitle(message.getTitle(), 
						DispParam.D_USERNAMECOLOR, titleFont);
				dispParam.setPosTitle("分享的信息", 
						isMenu? DispParam.D_TITLECOLOR:DispParam.D_TITLECOLOR_LIGHT, 
								titleFont);
				if (isMenu) {
					dispParam.setLineContent(name, 
							DispParam.D_CONTENTCOLOR, 
							isMenu? DispParam.D_CONTENTFONT:DispParam.D_CONTENTFONT_BIG, 2);
				} else {
					dispParam.setLineContent(name, 
							DispParam.D_CONTENTCOLOR, 
							DispParam.D_CONTENTFONT_BIG, 2);
				}
			}
			
		} catch (Exception e) {

		}
	}
}
