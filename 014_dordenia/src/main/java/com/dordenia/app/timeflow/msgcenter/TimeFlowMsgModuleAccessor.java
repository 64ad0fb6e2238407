package com.dordenia.app.timeflow.msgcenter;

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

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class TimeFlowMsgModuleAccessor implements IMessageModuleAccessor{
	
	private UIAdapterUtil  adapterUtil = UIAdapterUtil.getInstance();

	@Override
	public ListDispParam getListDispParam(Message msg, boolean forceUpdate) {
		// Passing false makes requireParam build a ListDispParam, so this cast holds; a null
		// result casts without error.
		return (ListDispParam) requireParam(msg, false, forceUpdate);
	}

	@Override
	public MenuDispParam getMenuDispParam(Message msg, boolean forceUpdate) {
		return (MenuDispParam) requireParam(msg, true, forceUpdate);
	}
	
	/**
	 * Builds the display data for one message, or returns null when msg is null or its biz type
	 * has no case here. forPopup true always yields a MenuDispParam and false a ListDispParam,
	 * which the casts in the two public getters depend on.
	 */
	private DispParam requireParam(Message msg, boolean forPopup, boolean forceUpdate){
		DispParam param = null;
		if(msg != null){
			switch (msg.getBizType()) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 12:
				param = requireNotifyParam(msg, forPopup);
				break;
			//自定义系统通知，同步用
			case 8:
				param = requireSyncParam(msg, forPopup);
				break;
				// 新消息（分享）
			case 9:
				param = requireNewMsgParam(msg, forPopup, forceUpdate);
				break;	
			// 信息新消息
			case 11:
				param = requireInfoNewMsgParam(msg, forPopup, forceUpdate);
				break;	
			// 收银消息
			case 13:
				param = requireReceiptMsgParam(msg, forPopup, forceUpdate);
				break;	
			default:
				break;
			}
		}
		
		return param;
	}
	
	/**
	 * Content must be a JSON object. "title" and "time" fill the two content lines, and a missing
	 * key shows as an empty line. Null content or bad JSON returns null.
	 */
	private DispParam requireNotifyParam(Message message, boolean forPopup) {
		BufferedImage icon = MessageCenterUtil.getCacheIcon("system_icon");
		int unreadCount = message.getUnReadCount();
		String title = adapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Title");
		try {
			String content1 = null;
			String content2 = null;
			if(message.getContent() == null) {
				return null;
			}
			JSONObject content = new JSONObject(message.getContent().toString());
			content1 = content.optString("title", "");
			content2 = content.optString("time", "");
			if (forPopup) {
				MenuDispParam param = new MenuDispParam();
				param.setIcon(icon);
				param.setUnreadCount(unreadCount);
				param.setTitle(title, DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
				param.setLineContent(content1, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT, 1);
				param.setLineContent(content2, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT, 1);
				return param;
			} else {
				ListDispParam param = new ListDispParam();
				param.setIcon(icon);
				param.setUnreadCount(unreadCount);
				param.setTitle(title, DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT);
				param.setLineContent(content1, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT, 1);
				param.setLineContent(content2, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT, 1);
				return param;
			}

		} catch (Exception e) {

		}
		return null;
	}
	
	/**
	 * Unlike the other types, the content is shown as raw text, not parsed as JSON, with 2 passed
	 * as the last argument instead of 1.
	 */
	private DispParam requireSyncParam(Message message, boolean forPopup) {
			
		BufferedImage icon = MessageCenterUtil.getCacheIcon("sync_icon");
		int unreadCount = message.getUnReadCount();
		String preTitle = message.getPreTitle();
		String title = message.getTitle();
		String posTitle = message.getPosTitle();
	
		try {			
			String content = null;
			// Null content means no display data, even though the titles are available.
			if(message.getContent() == null) {
				 return null;
			 }
			content = message.getContent().toString();
			if(forPopup){
				MenuDispParam param = new MenuDispParam();
				param.setIcon(icon);
				param.setUnreadCount(unreadCount);
				param.setPreTitle(preTitle, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
				param.setTitle(title, DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT_BOLD);
				param.setPosTitle(posTitle, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
				param.setLineContent(content, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT, 2);
				return param;
			}else{
				ListDispParam param = new ListDispParam();
				param.setIcon(icon);
				param.setUnreadCount(unreadCount);
				param.setPreTitle(preTitle, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
				param.setTitle(title, DispParam.D_TITLECOLOR, DispParam.D_TITLEFONT);
				param.setPosTitle(posTitle, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
				param.setLineContent(content, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT, 2);
				return param;
			}
			
		}catch (Exception e) {
			
		}
		
		return null;
		
	}

	/**
	 * 请求分享消息参数
	 * 
	 * @param message
	 * @param forPopup
	 * @param forceUpdate
	 * @return
	 */
	private DispParam requireNewMsgParam(Message message, boolean forPopup, boolean forceUpdate) {
		BufferedImage icon = null;
		int unreadCount = message.getUnReadCount();
		String title = message.getTitle();
		String preTitle = message.getPreTitle();
		String posTitle = message.getPosTitle();

		String content1 = null;
		String contentPre = adapterUtil.getGlobalString("MessageCenter_Message_Share_PreContent1");
		String titlePos =  " " + adapterUtil.getGlobalString("MessageCenter_Message_Share_PosTitle");

		// The title must be a JSON object carrying "senderid". A null or empty title returns null,
		// so nothing is shown.
		if (message.getTitle() != null && !message.getTitle().isEmpty()) {
			try {
				JSONObject titleJson = new JSONObject(message.getTitle());
				String senderId = titleJson.optString("senderid");
				// The local lookup is tried first and the cloud only when that finds nobody. A
				// sender found in neither shows the raw sender id as the title.
				SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(senderId);
				if (socialUser == null) {
					socialUser = SocialNetService.getInstance().getUserFromCloudByUserId(senderId);
				}
				if (socialUser != null) {
		            title= socialUser.getFullName();
					// With forceUpdate the cached icon is skipped, so the avatar is decoded and
					// rebuilt. The result is put back under the sender id either way, which
					// replaces any older cached icon.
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
					title = senderId;
				}
			} catch (Exception e) {
			}

			// Covers an unknown sender, a failed avatar build, and a forceUpdate whose rebuild
			// threw.
			if (icon == null) {
				icon = MessageCenterUtil.getCacheIcon("default_head_icon");
			}
			if (message.getContent() != null) {
				try {
					JSONObject content = new JSONObject(message.getContent().toString());
					// A missing "content1" still shows the localized prefix alone.
					content1 = contentPre + content.optString("content1", "");

					if (forPopup) {
						MenuDispParam param = new MenuDispParam();
						param.setIcon(icon);
						param.setPreTitle(preTitle, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
						param.setTitle(title, DispParam.D_USERNAMECOLOR, DispParam.D_TITLEFONT_BOLD);
						// The popup shows the localized share suffix after the name and no unread
						// count. The list row shows the message's own post-title with the count.
						param.setPosTitle(titlePos, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
						param.setLineContent(content1, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT, 1);
						return param;
					} else {
						ListDispParam param = new ListDispParam();
						param.setIcon(icon);
						param.setUnreadCount(unreadCount);
						param.setPreTitle(preTitle, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
						param.setTitle(title, DispParam.D_USERNAMECOLOR, DispParam.D_TITLEFONT);
						param.setPosTitle(posTitle, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
						param.setLineContent(content1, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT, 1);
						return param;
					}

				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * Same flow as the share message, but with the receipt prefix and suffix strings. Any change
	 * to sender lookup or icon caching must be mirrored in both methods.
	 */
	private DispParam requireReceiptMsgParam(Message message, boolean forPopup, boolean forceUpdate) {
		BufferedImage icon = null;
		int unreadCount = message.getUnReadCount();
		String title = message.getTitle();
		String preTitle = message.getPreTitle();
		String posTitle = message.getPosTitle();

		String content1 = null;
		String contentPre = adapterUtil.getGlobalString("MessageCenter_Message_Receipt_PreContent");
		String titlePos =  " " + adapterUtil.getGlobalString("MessageCenter_Message_Receipt_PosTitle");

		if (message.getTitle() != null && !message.getTitle().isEmpty()) {
			try {
				JSONObject titleJson = new JSONObject(message.getTitle());
				String senderId = titleJson.optString("senderid");
				SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(senderId);
				if (socialUser == null) {
					socialUser = SocialNetService.getInstance().getUserFromCloudByUserId(senderId);
				}
				if (socialUser != null) {
		            title= socialUser.getFullName();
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
					title = senderId;
				}
			} catch (Exception e) {
			}

			if (icon == null) {
				icon = MessageCenterUtil.getCacheIcon("default_head_icon");
			}
			if (message.getContent() != null) {
				try {
					JSONObject content = new JSONObject(message.getContent().toString());
					content1 = contentPre + content.optString("content1", "");

					if (forPopup) {
						MenuDispParam param = new MenuDispParam();
						param.setIcon(icon);
						param.setPreTitle(preTitle, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
						param.setTitle(title, DispParam.D_USERNAMECOLOR, DispParam.D_TITLEFONT_BOLD);
						param.setPosTitle(titlePos, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
						param.setLineContent(content1, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT, 1);
						return param;
					} else {
						ListDispParam param = new ListDispParam();
						param.setIcon(icon);
						param.setUnreadCount(unreadCount);
						param.setPreTitle(preTitle, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
						param.setTitle(title, DispParam.D_USERNAMECOLOR, DispParam.D_TITLEFONT);
						param.setPosTitle(posTitle, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
						param.setLineContent(content1, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT, 1);
						return param;
					}

				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * 请求信息新消息参数
	 * 
	 * @param message
	 * @param forPopup
	 * @param forceUpdate
	 * @return
	 */
	private DispParam requireInfoNewMsgParam(Message message, boolean forPopup, boolean forceUpdate) {
		BufferedImage icon = null;
		int unreadCount = message.getUnReadCount();
		String title = message.getTitle();

		String content = "";
		String contentPre = "";

		if (message.getTitle() != null && !message.getTitle().isEmpty()) {
			try {
				JSONObject titleJson = new JSONObject(message.getTitle());
				String senderId = titleJson.optString("senderid");

				SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(senderId);
				if (socialUser == null) {
					socialUser = SocialNetService.getInstance().getUserFromCloudByUserId(senderId);
				}
				if (socialUser != null) {
		            title= socialUser.getFullName();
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
					title = senderId;
				}
			} catch (Exception e) {
			}

			if (icon == null) {
				icon = MessageCenterUtil.getCacheIcon("default_head_icon");
			}
			if (message.getContent() != null) {
				try {
					String typeDispName = adapterUtil.getLocalString("TimeFlow_MsgCenter_Recv_Info");
					JSONObject content1 = new JSONObject(message.getContent().toString());
					content = content1.optString("localtitle");
					// A non-zero "datatype" selects the second share prefix. An absent or zero
					// value selects the first.
					if ((content1.has("datatype") && content1.optInt("datatype") != 0)) {
						contentPre = adapterUtil.getGlobalString("MessageCenter_Message_Share_PreContent2");
					} else {
						contentPre = adapterUtil.getGlobalString("MessageCenter_Message_Share_PreContent1");
					}
					typeDispName = content1.optString("typedispname", typeDispName);
					String titlePos = " " +adapterUtil.getGlobalString("MessageCenter_Message_Share_PosTitle");

					// The popup line is the prefix followed by "localtitle". The list row shows
					// "localtitle" alone in the content colour.
					if (forPopup) {
						MenuDispParam param = new MenuDispParam();
						param.setIcon(icon);
						param.setUnreadCount(unreadCount);
						param.setTitle(title, DispParam.D_USERNAMECOLOR, DispParam.D_TITLEFONT_BOLD);
						param.setPosTitle(titlePos, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
						param.setLineContent(contentPre + content, DispParam.D_TITLECOLOR_LIGHT,
								DispParam.D_CONTENTFONT, 1);
						return param;
					} else {
						ListDispParam param = new ListDispParam();
						param.setIcon(icon);
						param.setUnreadCount(unreadCount);
						param.setTitle(title, DispParam.D_USERNAMECOLOR, DispParam.D_TITLEFONT);
						param.setPosTitle(titlePos, DispParam.D_TITLECOLOR_LIGHT, DispParam.D_CONTENTFONT);
						param.setLineContent(content, DispParam.D_CONTENTCOLOR_LIGHT, DispParam.D_CONTENTFONT, 1);
						return param;
					}

				} catch (Exception e) {
				}
			}
		}
		return null;
	}
	
	@Override
	public void readNotified(List<Message> msgList) {
		if(msgList != null && !msgList.isEmpty()){
			for(Message msg : msgList){
				// One message can map to several data ids, and each is updated separately.
				List<String> dataIds = MessageCenter.getInstance().queryDataByMsgId(msg.getId());
				if(dataIds != null && !dataIds.isEmpty()){
					if (msg.getBizType() == 11) {
						for (String dataId : dataIds) {
							TransmitService.getInstance().changeMessageStatus(dataId,
									1, true);
						}
					}else if(msg.getBizType() == 9){
						for (String dataId : dataIds) {
							TransmitService.getInstance().changeMessageStatus(dataId,
									1, true);
						}
					}else if(msg.getBizType() == 13){
						for (String dataId : dataIds) {
							TransmitService.getInstance().changeMessageStatus(dataId,
									1, true);
						}
					}
				}
			}
		}
	}

	@Override
	public void deleteNotified(List<Message> msgList) {

	}
}
