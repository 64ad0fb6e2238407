/*
 * Builds what the message center shows for contact-related messages (title, pre- and post-title,
 * content line, icon, unread count), either as a list row or a popup menu entry, by branching on
 * the message's business type from 1 to 5. Both public getters create the matching DispParam
 * subtype and fill it through one shared routine. That routine parses JSON from the message
 * content, and for types 2, 4 and 5 also from the title, to find the sender's profile and avatar.
 * Sender avatars become round head icons cached in MessageCenterUtil under the sender id, so later
 * calls reuse them unless forceUpdate is set. Marking messages read sets the transmitted records
 * behind types 2, 4 and 5 to status 1 through TransmitService.
 */
package com.dordenia.app.contacts.tomsgcenter;

import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.IMessageModuleAccessor;
import com.dordenia.framework.msgcenter.entity.DispParam;
import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.util.MessageCenterUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class MessageCenterAccessor implements IMessageModuleAccessor {
	/**
	 * Shared UI adapter that resolves display strings by key, through getLocalString for this
	 * module's strings and getGlobalString for message-center strings.
	 */
	private UIAdapterUtil adapterUtil=UIAdapterUtil.getInstance();
	/**
	 * List rows get a ListDispParam, so requireParam sees forPopup as false and uses the regular
	 * title font.
	 */
	@Override
	public ListDispParam getListDispParam(Message message, boolean forceUpdate) {
		ListDispParam listDispParam = new ListDispParam();
		requireParam(listDispParam, message, forceUpdate);
		return listDispParam;
	}

	/**
	 * Popup entries get a MenuDispParam, which makes forPopup true and switches the title to the
	 * bold font.
	 */
	@Override
	public MenuDispParam getMenuDispParam(Message message, boolean forceUpdate) {
		MenuDispParam menuDispParam = new MenuDispParam();
		requireParam(menuDispParam, message, forceUpdate);
		return menuDispParam;
	}

	/**
	 * Fills dispParam in place rather than returning a value. A business type outside 1 to 5
	 * leaves it empty. Any exception is logged with the message id, and fields already set before
	 * the failure stay set.
	 */
	private void requireParam(DispParam dispParam, Message message, boolean forceUpdate) {
		try {
			boolean forPopup = dispParam instanceof MenuDispParam;
			//根据显示在气泡还是列表上面设置字体
			Font titleFont = forPopup?DispParam.D_TITLEFONT_BOLD:DispParam.D_TITLEFONT;
			Color titleColor = DispParam.D_TITLECOLOR;
			Font line1Font = DispParam.D_CONTENTFONT;
			Color line1Color = DispParam.D_TITLECOLOR_LIGHT;
			// Type 1 reads "titles" and "receivers" from the content JSON. A title equal to
			// "success" picks the success strings, whose content format takes both values; any
			// other title picks the second pair, which takes only titles. A null title throws here
			// and ends in the outer log.
			if (message.getBizType() == 1) {
				JSONObject contentJson = new JSONObject(message.getContent().toString());
				String titles = contentJson.optString("titles", "");
				String receivers = contentJson.optString("receivers", "");
				String content="";
				String title="";
				//分享通讯录功能提示
				if (message.getTitle().equals("success")) {
					title=adapterUtil.getLocalString("Contacts_MsgCenter_Share_Title1");
					content=String.format(UIAdapterUtil.getInstance().getLocalString("Contacts_MsgCenter_Share_Content1"), titles, receivers);
				} else {
					title=adapterUtil.getLocalString("Contacts_MsgCenter_Share_Title2");
					content=String.format(UIAdapterUtil.getInstance().getLocalString("Contacts_MsgCenter_Share_Content2"), titles);
				}
				dispParam.setLineContent(content, line1Color, line1Font,2);
				// Icon comes from the shared cache under the fixed key "system_icon", so it is
				// null unless something has stored that key.
				BufferedImage icon = MessageCenterUtil.getCacheIcon("system_icon");
				int unreadCount = message.getUnReadCount();
				dispParam.setIcon(icon);
				dispParam.setUnreadCount(unreadCount);
				dispParam.setTitle(title,titleColor, titleFont);
			} else if (message.getBizType() == 2) {
				//分享名片功能提示
				JSONObject contentJson = new JSONObject(message.getContent().toString());
				// Only "name" from the content is displayed, as the global prefix string followed
				// by the name.
				String name = contentJson.optString("name", "");
				@SuppressWarnings("unused")
				String phone = contentJson.optString("phone", "");
				@SuppressWarnings("unused")
				String cydowid = contentJson.optString("cydowid", "");
				String contentPre=adapterUtil.getGlobalString("MessageCenter_Message_Share_PreContent1");
				if(forPopup){
					dispParam.setLineContent(contentPre+name, line1Color,line1Font, 1);
				}else{
					dispParam.setLineContent(contentPre+name, line1Color,line1Font, 1);
				}
				// The raw title is the fallback display title. When it parses as JSON with a
				// "senderid", it is replaced by that sender's full name.
				String title = message.getTitle();
				BufferedImage icon = null;
				if (message.getTitle() != null && !message.getTitle().isEmpty()) {
					try {
						JSONObject titleJson = new JSONObject(message.getTitle());
						String senderId = titleJson.optString("senderid");
						// The local profile store is tried first, and the cloud lookup is used
						// only when the local lookup returns null.
						SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(senderId);
						if (socialUser == null) {
							socialUser = SocialNetService.getInstance().getUserFromCloudByUserId(senderId);
						}
						if (socialUser != null) {
							title = socialUser.getFullName();
							// With forceUpdate the cache read is skipped, so the avatar is
							// rendered again and the new icon overwrites the cache entry below.
							if (!forceUpdate) {
								icon = MessageCenterUtil.getCacheIcon(senderId);
							}
							if (icon == null) {
								// The avatar bytes are decoded, cut to a circle of ICON_SIZE, and
								// passed as a one-element list to createHeadIcon.
								BufferedImage headImage = ImageIO.read(new ByteArrayInputStream(socialUser.getAvatar()));
								List<BufferedImage> imageList = new ArrayList<BufferedImage>();
								imageList.add(ImageUtils.cutCycleImage(headImage, MessageCenterUtil.ICON_SIZE));
								icon = MessageCenterUtil.createHeadIcon(imageList);
							}
							MessageCenterUtil.putCacheIcon(senderId, icon);
						}
						// A blank full name falls back to the sender id. If no user was found, the
						// title stays the raw title text unless it is blank.
						if (title == null || title.trim().isEmpty()) {
							title = senderId;
						}
					} catch (Exception e) {}
				}
				// Covers a failed user lookup and any exception swallowed above, such as an
				// unreadable avatar, by using the cached default head icon.
				if (icon == null) {
					icon = MessageCenterUtil.getCacheIcon("default_head_icon");
				}
				int unreadCount = message.getUnReadCount();
				dispParam.setIcon(icon);
				dispParam.setUnreadCount(unreadCount);
				dispParam.setTitle(title, DispParam.D_USERNAMECOLOR, titleFont);
				// The leading space separates the post-title from the sender name that precedes
				// it.
				dispParam.setPosTitle(" "+adapterUtil.getGlobalString("MessageCenter_Message_Share_PosTitle"), line1Color, line1Font);
			} else if (message.getBizType() == 3) {
				// Type 3 is the sync notice; its content depends on which of two fixed message ids
				// this is. For the first id, failedCount 3 formats the count into the failure
				// text, while 0 or a missing count leaves the content empty. The second id shows
				// the abort text, and any other id shows empty content.
				JSONObject contentJson = new JSONObject(message.getContent().toString());
				String content="";
				if(message.getId().equals("5da68174505c6840f64d1650")){
					int failedCount = contentJson.optInt("failedCount", 0);
					if(failedCount>0){
						content =String.format(adapterUtil.getLocalString("Contacts_Sync_MsgCenter_Failed_ManyInfo"), failedCount);
					}
				}else if(message.getId().equals("5da68174505c6840f64d1651")){
					content =adapterUtil.getLocalString("Contacts_Sync_MsgCenter_Abort_Exit");
				}
				dispParam.setLineContent(content, line1Color, line1Font, 2);
				dispParam.setTitle(adapterUtil.getLocalString("Contacts_Sync_MsgCenter_Title"), titleColor, titleFont);
				BufferedImage icon = MessageCenterUtil.getCacheIcon("sync_icon");
				int unreadCount = message.getUnReadCount();
				dispParam.setIcon(icon);
				dispParam.setUnreadCount(unreadCount);
			}else if (message.getBizType() == 4) {
				// Same sender resolution as type 2, but the default head icon is applied only
				// inside the non-empty-title branch, so an empty title leaves the icon null.
				BufferedImage icon = null;
				int unreadCount = message.getUnReadCount();
				String title = message.getTitle();
				if (message.getTitle() != null && !message.getTitle().isEmpty()) {
					try {
						JSONObject titleJson = new JSONObject(message.getTitle());
						String senderId = titleJson.optString("senderid");
						SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(senderId);
						if (socialUser == null) {
							socialUser = SocialNetService.getInstance().getUserFromCloudByUserId(senderId);
						}
						if (socialUser != null) {
							title = socialUser.getFullName();
							if (!forceUpdate) {
								icon = MessageCenterUtil.getCacheIcon(senderId);
							}
							if (icon == null) {
								BufferedImage headImage = ImageIO.read(new ByteArrayInputStream(socialUser.getAvatar()));
								List<BufferedImage> imageList = new ArrayList<BufferedImage>();
								imageList.add(ImageUtils.cutCycleImage(headImage, MessageCenterUtil.ICON_SIZE));
								icon = MessageCenterUtil.createHeadIcon(imageList);
							}
							MessageCenterUtil.putCacheIcon(senderId, icon);
						}
						if (title == null || title.trim().isEmpty()) {
							title = senderId;
						}
					} catch (Exception e) {}
					if (icon == null) {
						icon = MessageCenterUtil.getCacheIcon("default_head_icon");
					}
				}
		        dispParam.setIcon(icon);
		        dispParam.setUnreadCount(unreadCount);
				JSONObject contentJson = new JSONObject(message.getContent().toString()); // 消息内容
	            String name = contentJson.optString("localtitle");
				String contentPre="";
				// A present, nonzero "datatype" selects the second prefix string. A missing key or
				// a value of 0 selects the first, the same one type 2 uses.
				if(contentJson.has("datatype") && contentJson.optInt("datatype")!=0){
					contentPre=adapterUtil.getGlobalString("MessageCenter_Message_Share_PreContent2");
				}else{
					contentPre=adapterUtil.getGlobalString("MessageCenter_Message_Share_PreContent1");
				}
                if(forPopup){
                    dispParam.setLineContent(contentPre+name, line1Color,line1Font, 1);
                }else{
                	dispParam.setLineContent(contentPre+name, line1Color,line1Font, 1);
                }
                @SuppressWarnings("unused")
				String typedispname = contentJson.optString("typedispname", adapterUtil.getLocalString("Contacts_MsgCenter_Recv_Info"));
				dispParam.setTitle(title,DispParam.D_USERNAMECOLOR, titleFont);
				dispParam.setPosTitle(" "+adapterUtil.getGlobalString("MessageCenter_Message_Share_PosTitle"), line1Color, line1Font);
			}
			// 回执消息作为一条消息
			else if (message.getBizType() == 5) {
				// Type 5 is a receipt. Unlike types 2 and 4, an unknown sender sets the title to
				// the sender id, not the raw title text. Nothing is set at all unless the title is
				// non-empty and the content is non-null.
				BufferedImage icon = null;
				int unreadCount = message.getUnReadCount();		
				String title = message.getTitle();
				String preTitle = message.getPreTitle();
				String posTitle = message.getPosTitle();
				String content1=null;
				// The receipt prefix is put before the content's "content1" value, which defaults
				// to an empty string.
				String contentPre=adapterUtil.getGlobalString("MessageCenter_Message_Receipt_PreContent");
				String titlePos=" "+adapterUtil.getGlobalString("MessageCenter_Message_Receipt_PosTitle");
				if (message.getTitle() != null && !message.getTitle().isEmpty()) {
					try {
						JSONObject titleJson = new JSONObject(message.getTitle());
						String senderId = titleJson.optString("senderid");
						SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(senderId);
						if (socialUser == null) {
							socialUser = SocialNetService.getInstance().getUserFromCloudByUserId(senderId);
						}
						if (socialUser != null) {
							title = socialUser.getFullName();
							if (!forceUpdate) {
								icon = MessageCenterUtil.getCacheIcon(senderId);
							}
							if (icon == null) {
								BufferedImage headImage = ImageIO.read(new ByteArrayInputStream(socialUser.getAvatar()));
								List<BufferedImage> imageList = new ArrayList<BufferedImage>();
								imageList.add(ImageUtils.cutCycleImage(headImage, MessageCenterUtil.ICON_SIZE));
								icon = MessageCenterUtil.createHeadIcon(imageList);
							}
							MessageCenterUtil.putCacheIcon(senderId, icon);
						} else {
							title=senderId;
						}
					}catch(Exception e){}
					if (icon == null) {
						icon = MessageCenterUtil.getCacheIcon("default_head_icon");
					}	
					if(message.getContent()!=null) {
						try {
							JSONObject content = new JSONObject(message.getContent().toString()); // 消息内容
							content1 = contentPre+content.optString("content1", "");
							// The popup uses a fixed post-title built from the global string and a
							// bold title, and sets no unread count. The list row uses the
							// message's own post-title and also sets the unread count.
							if(forPopup) {
								dispParam.setIcon(icon);
								dispParam.setPreTitle(preTitle, DispParam.D_TITLECOLOR_LIGHT,DispParam.D_CONTENTFONT);
								dispParam.setTitle(title,DispParam.D_USERNAMECOLOR, DispParam.D_TITLEFONT_BOLD);
								dispParam.setPosTitle(titlePos, DispParam.D_TITLECOLOR_LIGHT,DispParam.D_CONTENTFONT);
								dispParam.setLineContent(content1, DispParam.D_TITLECOLOR_LIGHT,DispParam.D_CONTENTFONT,1);
							}else {
								dispParam.setIcon(icon);
								dispParam.setUnreadCount(unreadCount);
								dispParam.setPreTitle(preTitle, DispParam.D_TITLECOLOR_LIGHT,DispParam.D_CONTENTFONT);
								dispParam.setTitle(title, DispParam.D_USERNAMECOLOR, DispParam.D_TITLEFONT);
								dispParam.setPosTitle(posTitle, DispParam.D_TITLECOLOR_LIGHT,DispParam.D_CONTENTFONT);
								dispParam.setLineContent(content1, DispParam.D_TITLECOLOR_LIGHT,DispParam.D_CONTENTFONT,1);
							}	
						}catch(Exception e) {
						  
						}   
					}							
				}
			}
		} catch (Exception e) {
			// Any failure in building the display is logged here and not rethrown, so callers
			// still receive the partly filled object.
			OriLog.getLogger(MessageCenterAccessor.class).error("requtire dispParam failed: " + message.getId(), e);
		}
	}

	@Override
	public void readNotified(List<Message> msgList) {
		// A null or empty list returns at once.
		if (msgList == null || msgList.isEmpty()) {
			return;
		}
		for (Message msg : msgList) {
			// Each message maps to zero or more data ids in the message center. Messages without
			// ids are skipped.
			List<String> dataIds = MessageCenter.getInstance().queryDataByMsgId(msg.getId());
			if (dataIds == null || dataIds.isEmpty()) {
				continue;
			}
			// 彩云文件分享,透传消息设置为已读状态
			if(msg.getBizType()==4){
				for (String dataId : dataIds) {
					TransmitService.getInstance().changeMessageStatus(dataId, 1, true);
				}
			} else if (msg.getBizType() == 2) {
				for (String dataId : dataIds) {
					TransmitService.getInstance().changeMessageStatus(dataId, 1, true);
				}
			}else if (msg.getBizType() == 5) {
				for (String dataId : dataIds) {
					TransmitService.getInstance().changeMessageStatus(dataId, 1, true);
				}
			}			
		}

	}

	@Override
	public void deleteNotified(List<Message> msgList) {
	}
}
