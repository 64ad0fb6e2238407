/*
 * Renders one chat message as a transparent container: a centered time line on top, then the
 * sender's avatar and name, then the message bubble. The bubble sits on the right when the current
 * user sent the message and on the left otherwise. setMessageView drives everything. It stores the
 * view, fills the time, name, avatar and content child boxes, and only then runs
 * calculateLocationAndSize, which needs their resulting sizes and the rightSide flag set by
 * setContent. Clicking the avatar fires a "commu_member_info" event with the current message view.
 */
package com.dordenia.app.timeflow.client.comp.commu.comp;

import com.dordenia.app.timeflow.client.comp.commu.AvatarCache;
import com.dordenia.app.timeflow.client.comp.commu.MessageBox;
import com.dordenia.app.timeflow.client.comp.commu.MessageView;
import com.dordenia.app.timeflow.client.comp.commu.SegmentView;
import com.dordenia.app.timeflow.client.comp.commu.TFCommuEvent;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * @Title: 协同消息容器，左对齐（接收）/右对齐（发送）
 * {时间}
 * {头像} {姓名}
 * {信息框}
 */

public class CommuBox extends MessageBox {

	private UIAdapterUtil adapter;
	private Logger logger;
	
	private TextFieldBox timeBox;
	private IconBox headPortraitBox;
	private TextFieldBox nameBox;
	private TextAreaBox contentBox;
	private MessageView messageView;
	
	private SimpleDateFormat fullFormat;
	private SimpleDateFormat timeFormat;
	private Font smallFont;
	private Font middleFont;
	private Font bigFont;
	private Color contentBg;
	private Color highlight;
	private Image defaultAvatar;
	private int imgSize;
	private boolean rightSide;
	private int space;
	
	private String preComment;
	private String postComment;
	private String commentTip;
	
	public CommuBox() {
		setOpaque(false);
		adapter = UIAdapterUtil.getInstance();
		// Pattern comes from a localized resource and is used only for messages received before
		// today.
		fullFormat = new SimpleDateFormat(adapter.getLocalString("TimeFlow_Cloud_Msg_DateFormat"));
		timeFormat = new SimpleDateFormat("HH:mm");
		logger = OriLog.getLogger(CommuBox.class);
		// Base gap unit; the layout places avatar, name and bubble at multiples of it.
		space = adapter.getGlobalBaseSize("SPACING");
		smallFont = adapter.getLocalFont("COMMU_SMALL_FONT");
		middleFont = adapter.getLocalFont("COMMU_MIDDLE_FONT");
		bigFont = adapter.getLocalFont("COMMU_BIG_FONT");
		contentBg = adapter.getLocalColor("COMMU_MESSAGE_BACKGROUND");
		highlight = adapter.getGlobalColor("BACKGROUND_BLUE");
		defaultAvatar = adapter.getGlobalImage("basic/head/head.png");
		imgSize = adapter.getLocalBaseSize("COMMU_AVATAR_SIZE");
		preComment = adapter.getLocalString("CommuDetails_MessageBox_CommentTip_Pre");
		postComment = adapter.getLocalString("CommuDetails_MessageBox_CommentTip_Post");
		commentTip = adapter.getLocalString("CommuDetails_MessageBox_Self_CommentTip");
		
		timeBox = new TextFieldBox();
		headPortraitBox = new IconBox();
		// A click on the avatar fires an event; entering and leaving only swap between the hand
		// and default cursors.
		headPortraitBox.addMouseListener(new MouseAdapter() {
	        @Override
	        public void mouseClicked(MouseEvent e) {
	        	// 单击鼠标触发
	        	if (e.getClickCount() >= 1) {
	        		TFCommuEvent event = new TFCommuEvent();
					event.setCommand("commu_member_info");
					// The view identifies whose avatar was clicked, and the raw mouse event lets
					// the handler position anything it shows.
					event.getParams().put("message_view", messageView);
					event.getParams().put("old_event", e);
					fireCommuEvent(event);
	        	}
	        }       
	        @Override    
	        public void mouseEntered(MouseEvent e) {    
	            // 鼠标进入时触发
	        	headPortraitBox.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	        }    
	        // 鼠标离开时触发  
	        @Override  
	        public void mouseExited(MouseEvent e) { 
	        	headPortraitBox.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	        }  
        });
		
		nameBox = new TextFieldBox();
		nameBox.setMargin(new Insets(1, 10, 3, 10));
		contentBox = new TextAreaBox();
		add(timeBox);
		add(headPortraitBox);
		add(nameBox);
		add(contentBox);
	}
	
	@Override
	public void setMessageView(MessageView view, int width) {
		// Stored first because every helper below reads messageView.
		messageView = view;
		setLocation(messageView.getLocation());
		setTime(width);
		setIconAndName(width);
		setContent(width);
		// Must run after the three setters, since positions depend on the child sizes they produce
		// and on rightSide from setContent.
		calculateLocationAndSize(width);
	}
	
	@Override
	public MessageView getMessageView() {
		return messageView;
	}
	
	private void setTime(int width) {
		CommuMessage message = messageView.getCommuMessage();
		// Truncated to local midnight today, e.g. a message at 23:50 yesterday is before it and
		// gets the full date, one at 00:05 today shows "00:05".
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		List<SegmentView> list = new ArrayList<SegmentView>();
		// 显示当天："时:分"
		// 不显示当天："年月日"
		Date receiveTime = message.getReceiveTime();
		if (receiveTime.before(cal.getTime())) { 
			SegmentView segmentView = new SegmentView(fullFormat.format(receiveTime), smallFont, Color.GRAY);
			list.add(segmentView);
		} else {
			SegmentView segmentView = new SegmentView(timeFormat.format(receiveTime), smallFont, Color.GRAY);
			list.add(segmentView);
		}
		
		// The time line may use the whole width.
		timeBox.setValue(list, -1, width);
	}
	
	private void setIconAndName(int width) {
		CommuMember member = messageView.getSender();
		String name = member.getFullName();
		// Falls back to the user id when no full name is stored.
		name = (name != null ? name : member.getUserId());
		List<SegmentView> list = new ArrayList<SegmentView>();
		list.add(new SegmentView(name, middleFont, Color.GRAY));
		// The name may take at most a third of the width, e.g. 200 of 600.
		nameBox.setValue(list, 0, width / 3);
		
		// Cached avatar for the sender, or the cache's default image when none is cached.
		BufferedImage imgScale = AvatarCache.getInstance().getMsg(member.getUserId());
		if(imgScale == null){
			imgScale = AvatarCache.getInstance().getMsgDefault();
		}
		headPortraitBox.setValue(imgScale);
	}
	
	private void setContent(int width) {
		CommuMessage message = messageView.getCommuMessage();
		List<SegmentView> list = new ArrayList<SegmentView>();
		String currUserId = TimeFlowServiceUtils.getCurrentUserId();

		// 判断是否是自己发送
		if (currUserId != null && !currUserId.isEmpty() && currUserId.equals(message.getSender())) {
			rightSide = true;
		} else {
			rightSide = false;
		}
		
		// Own messages use orientation 2 and the configured bubble color; others use orientation 1
		// on white.
		contentBox.setOrientation(rightSide ? 2 : 1);
		contentBox.setBoxBgColor(rightSide ? contentBg : Color.WHITE);
		
		int bType = message.getBsnType();
		String dType = message.getDataType();
		// Business type 1 with plain text shows just the body's "data" text, or an empty string
		// when that key is absent; any other type or data type leaves contentBox untouched.
		if (1 == bType && "text/plain".equals(dType)) {
			JSONObject body = message.getContent().getBody();
			if(body != null) {
				String content = body.optString("data", "");
				SegmentView segmentView = new SegmentView(content, bigFont, Color.BLACK);
				list.add(segmentView);
				// The bubble wraps at half the container width.
				contentBox.setValue(list, width / 2);
			}
		} else if ((3 == bType || 
				    4 == bType) && "text/plain".equals(dType)) {
			// The sender sees pre text, the highlighted receiver names and post text; receivers
			// see a single localized tip.
			if(rightSide) {	
				String receivers = message.getReceivers();	
				SegmentView preSegment = new SegmentView(preComment, bigFont, Color.BLACK);
				list.add(preSegment);
				// With no receivers only the pre and post texts are shown.
				if(receivers != null && !receivers.trim().isEmpty()) {
					String names = getReceiverNamesByIds(message.getSubjectId(), receivers);
					SegmentView userSegment = new SegmentView(names, bigFont, highlight);
					list.add(userSegment);
				}
				SegmentView postSegment = new SegmentView(postComment, bigFont, Color.BLACK);
				list.add(postSegment);
			} else {
				SegmentView commentSegment = new SegmentView(commentTip, bigFont, Color.BLACK);
				list.add(commentSegment);
			}
			
			JSONObject body = message.getContent().getBody();
			if(body != null) {
				String content = body.optString("data", "");
				SegmentView segmentView = new SegmentView(content, bigFont, Color.BLACK);
				list.add(segmentView);
				contentBox.setValue(list, width / 2);
			}
		}
	}
	
	/**
	 * Turns a comma-separated id list into display names, trying subject members first, then the
	 * local social user store, then the raw id. For example, "a,b" where a is member "Ann" and b
	 * is unknown gives "Ann,b". Ids are not trimmed, and a member list holding two entries for one
	 * id appends the name twice.
	 */
	private String getReceiverNamesByIds(String subjectId, String ids) {
		String[] receiverArr = ids.split(",");
		List<CommuMember> mems = CommuService.getInstance().queryMemberBySubjectId(subjectId);
		StringBuilder names = new StringBuilder();
		
		for(String id : receiverArr) {
			boolean find = false;
			for (CommuMember mem : mems) {
				if (id != null && id.equals(mem.getUserId())) {
					find = true;
					
					// The first name goes in without a separator; later ones are prefixed with a
					// comma.
					if(names.toString() == null || names.toString().isEmpty()) {
						String uName = mem.getFullName() != null ? mem.getFullName() : mem.getUserId();
						names.append(uName);
					} else {
						String uName = mem.getFullName() != null ? mem.getFullName() : mem.getUserId();
						names.append(",").append(uName);
					}
				}
			}
			
			// Reached only when no subject member matched this id.
			if(!find) {
				SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(id);
				if(socialUser != null) {
					if(names.toString() == null || names.toString().isEmpty()) {
						String uName = socialUser.getFullName() != null ? socialUser.getFullName() : socialUser.getUserId();
						names.append(uName);
					} else {
						String uName = socialUser.getFullName() != null ? socialUser.getFullName() : socialUser.getUserId();
						names.append(",").append(uName);
					}
				} else {
					// With no record anywhere, the id itself is shown.
					String uName = id;

					if(names.toString() == null || names.toString().isEmpty()) {
						names.append(uName);
					} else {
						names.append(",").append(uName);
					}
				}	
			}
		}
		
		return names.toString();
	}
	
	/**
	 * Time is centered at the top, and the avatar starts 2*space below it. The right side mirrors
	 * the left, so with width 600, space 5, a 40-wide avatar and a 300-wide bubble, headX is 555
	 * and contentX is 555-10-300=245.
	 */
	private void calculateLocationAndSize(int width) {
		int height = 0;

		// 时间
		int timeX = (width - timeBox.getWidth()) / 2;
		int timeY = 0;
		timeBox.setLocation(timeX, timeY);

		if (rightSide) {
			// 头像
			int headX = width - headPortraitBox.getWidth() - space;
			int headY = timeY + timeBox.getHeight() + space * 2;
			headPortraitBox.setLocation(headX, headY);

			// 姓名
			int nameX = headX - space * 2 - nameBox.getWidth();
			int nameY = headY;
			nameBox.setLocation(nameX, nameY);
			
			// 信息框
			int contentX = headX - space * 2 - contentBox.getWidth();
			// The bubble sits directly under the name, aligned with the name's right edge toward
			// the avatar.
			int contentY = nameY + nameBox.getHeight();
			contentBox.setLocation(contentX, contentY);
			
			int h1 = headY + headPortraitBox.getHeight();
			int h2 = contentY + contentBox.getHeight();
			// The height is whichever ends lower, the avatar or the bubble.
			height = (h1 > h2 ? h1 : h2);
		} else {
			// 头像
			int headX = space;
			int headY = timeY + timeBox.getHeight() + space * 2;
			headPortraitBox.setLocation(headX, headY);
			
			// 姓名
			int nameX = headX + headPortraitBox.getWidth() + space * 2;
			int nameY = headY;
			nameBox.setLocation(nameX, nameY);
			
			// 信息框
			int contentX = nameX;
			int contentY = nameY + nameBox.getHeight();
			contentBox.setLocation(contentX, contentY);
			
			int h1 = headY + headPortraitBox.getHeight();
			int h2 = contentY + contentBox.getHeight();
			height = (h1 > h2 ? h1 : h2);
		}

		// Always spans the full given width.
		setSize(width, height);
	}
}
