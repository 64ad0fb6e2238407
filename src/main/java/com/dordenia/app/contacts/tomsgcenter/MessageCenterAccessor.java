/*
 * Renders contacts message center entries for both the list view and the menu view. Each interface
 * method creates its own parameter type and hands it to requireParam. requireParam picks fonts
 * based on whether the parameter is a MenuDispParam, then fills the title, content lines and
 * position title according to bizType. It reads the JSON content that MessageCenterSender writes
 * for types 1 to 4, and a content1 key for type 5. Any other bizType leaves the parameter with
 * only its defaults. Exceptions are logged with the message id, and the parameter is returned
 * however far it was filled.
 */
package com.dordenia.app.contacts.tomsgcenter;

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
	private UIAdapterUtil adapterUtil;
	public MessageCenterAccessor() {
		adapterUtil = UIAdapterUtil.getInstance();
	}
	
	/**
	 * 接口：获取模块自定义的列表展示参数
	 * @param message
	 * @return ListDispParam
	 */
	@Override
	public ListDispParam getListDispParam(Message message) {
		ListDispParam listParam = new ListDispParam();
		requireParam(listParam, message);
		// Sync entries (group 5) get no content background; all other groups do.
		if(message.getGroupId() != 5){
			listParam.setContentBg(true);
		}
		return listParam;
	}

	/**
	 * 接口：获取模块自定义的菜单展示参数
	 * @param message 消息对象
	 * @return MenuDispParam
	 */
	@Override
	public MenuDispParam getMenuDispParam(Message message) {
		MenuDispParam menuParam = new MenuDispParam();
		requireParam(menuParam, message);
		return menuParam;
	}
	
	/**
	 * 根据消息信息，封装消息展示参数
	 * @param param		消息展示参数
	 * @param message	消息对象
	 */
	private void requireParam(DispParam param, Message message){
		try {
			//菜单展示时为true
			boolean openflag = (param instanceof MenuDispParam);
			//标题字体 判断是列表还是菜单
			Font titleFont = openflag?DispParam.D_TITLEFONT_BOLD:DispParam.D_TITLEFONT;
			//标题字体颜色
			Color titleColor = DispParam.D_TITLECOLOR;
			//内容字体 判断是列表还是菜单，每个明细不同
			Font contentFont = openflag?DispParam.D_CONTENTFONT:DispParam.D_CONTENTFONT_BIG ;
			//内容颜色
			Color contentColor = DispParam.D_CONTENTCOLOR;
			
			//分享名片结果 biztype = 1
			if(message.getBizType() == 1){
				// The content is converted with toString before parsing, so a malformed string
				// throws and ends up in the catch below.
				JSONObject json = new JSONObject(message.getContent().toString());
				String titles = json.optString("titles", "");
				String receivers = json.optString("receivers", "");
				String title = "";
				String content = "";
				// Only the exact title success selects the success text, which is formatted with
				// titles and receivers; any other title gets the failure text, formatted with
				// titles alone. For example, titles A and receivers B, C fill the two format slots
				// in that order.
				if(message.getTitle().equals("success")){
					title = adapterUtil.getLocalString("Contacts_MsgCenter_Share_Title1");
					content = String.format(UIAdapterUtil.getInstance().getLocalString("Contacts_MsgCenter_Share_Content1"),titles,receivers);
				}else{
					title = adapterUtil.getLocalString("Contacts_MsgCenter_Share_Title2");
					content = String.format(UIAdapterUtil.getInstance().getLocalString("Contacts_MsgCenter_Share_Content2"),titles);
				}
				param.setLineContent(content, contentColor, contentFont, 2);
				param.setTitle(title, titleColor, titleFont);
			}else if(message.getBizType() == 2){
				JSONObject json = new JSONObject(message.getContent().toString());
				String name = json.optString("name", "");
				String phone = json.optString("phone", "");
				String cydowid = json.optString("cydowid", "");
				
				//姓名
				if(openflag){
					param.setLineContent(name, contentColor, contentFont, 1);
				}else{
					// In list view the name and the ID share one line, with the ID in a lighter,
					// smaller style. The menu view shows only the name.
					param.setLineContent(name, 
							DispParam.D_CONTENTCOLOR, DispParam.D_CONTENTFONT_BIG, 1, 
							cydowid,
							DispParam.D_CONTENTCOLOR_LIGHT, DispParam.D_CONTENTFONT_SMALL, 1);
				}
				//电话
				param.setLineContent(phone,DispParam.D_CONTENTCOLOR_LIGHT,
						DispParam.D_CONTENTFONT_SMALL, 1);
				//消息来自发送者姓名
				param.setTitle(message.getTitle(), DispParam.D_USERNAMECOLOR, titleFont);
				param.setPosTitle(adapterUtil.getLocalString("Contacts_MsgCenter_Recv_PosTitle"), 
						openflag?DispParam.D_TITLECOLOR:DispParam.D_TITLECOLOR_LIGHT, titleFont);
			}else if(message.getBizType() == 3){
				//同步日志
				JSONObject json = new JSONObject(message.getContent().toString());
				String content = "";
				// The text depends on the message id. The first literal id shows the failed-count
				// text only when the count is above zero, for example failedCount 3 formats the
				// text with 3; otherwise the content stays empty. The second literal id shows the
				// abort text. Any other id leaves the content empty.
				if(message.getId().equals("5da68174505c6840f64d1650")){
					int allcount = json.optInt("failedCount", 0);
					if(allcount > 0){
						content = String.format(adapterUtil.getLocalString("Contacts_Sync_MsgCenter_Failed_ManyInfo"), allcount);
					}
				}else if(message.getId().equals("5da68174505c6840f64d1651")){
					content = adapterUtil.getLocalString("Contacts_Sync_MsgCenter_Abort_Exit");
				}
				// Unlike the other types, sync content uses D_CONTENTFONT in both views.
				param.setLineContent(content,contentColor,DispParam.D_CONTENTFONT, 2);
				param.setTitle(adapterUtil.getLocalString("Contacts_Sync_MsgCenter_Title"), titleColor, titleFont);
			}else if(message.getBizType() == 4){
				JSONObject json = new JSONObject(message.getContent().toString());
				String content = json.optString("localtitle");
				if(openflag){
					param.setLineContent(content, contentColor, contentFont, 1);
				}else{
					param.setLineContent(content, DispParam.D_CONTENTCOLOR, DispParam.D_CONTENTFONT_BIG, 1);
				}
				// The localized default applies only when typedispname is absent from the content.
				// It is then formatted into the position title.
				String typeDispName = json.optString("typedispname", adapterUtil.getLocalString("Contacts_MsgCenter_Recv_Info"));
				param.setTitle(message.getTitle(), DispParam.D_USERNAMECOLOR, titleFont);
				param.setPosTitle(String.format(adapterUtil.getLocalString("Contacts_MsgCenter_Recv_PosTitle_Other"),typeDispName), openflag?DispParam.D_TITLECOLOR:DispParam.D_TITLECOLOR_LIGHT, titleFont);
				
			}else if(message.getBizType() == 5){
				//回执消息：接收人已接收分享的名片
				JSONObject json = new JSONObject(message.getContent().toString());
				// The line is the global receipt prefix followed by content1, or by an empty
				// string when content1 is missing.
				param.setLineContent(adapterUtil.getGlobalString("MessageCenter_Message_Receipt_PreContent") + json.optString("content1", ""), contentColor, contentFont, 1);
				param.setTitle(message.getTitle(), DispParam.D_USERNAMECOLOR, titleFont);
				param.setPosTitle(message.getPosTitle(), openflag?DispParam.D_TITLECOLOR:DispParam.D_TITLECOLOR_LIGHT, titleFont);
			}
		} catch (Exception e) {
			// A failure here still returns the partly filled parameter to the message center.
			OriLog.getLogger(MessageCenterAccessor.class).error("requtire dispParam failed: "+message.getId(), e);
		}
	}

}
