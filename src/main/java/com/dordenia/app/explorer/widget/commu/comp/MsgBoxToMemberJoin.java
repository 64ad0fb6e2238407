/*
 * Renders a centered notice that a member joined a room: a gray time stamp sits above a line of
 * colored name segments and black tip segments. setMessageView fills the time box, then the
 * content box, then places both and sizes the box from their filled dimensions. The content comes
 * from the body's "data" entry, which is either an object with inviter and invitee ids or a plain
 * user id. Ids are turned into display names through the current user and the room's member list.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.view.MessageView;
import com.dordenia.app.explorer.widget.commu.view.SegmentView;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <br>
 * <b>功能：</b>MsgBoxToMemberJoin<br>
 * <b>用法：</b><br>
 * <b>描述：</b>新成员加入通知信息框<br>
 */
public class MsgBoxToMemberJoin extends MessageBox {
	/**
	 * Supplies fonts, colors, sizes and localized strings by key.
	 */
	protected UIAdapterUtil adapter;
	private Logger logger;
	private TextFieldBox timeBox;
	/**
	 * Protected so a subclass that overrides setContent can fill it.
	 */
	protected TextFieldBox contentBox;
	/**
	 * Null until setMessageView is first called.
	 */
	private MessageView messageView;

	private Font smallFont;
	private Font middleFont;
	protected Color highlight;
	protected Font bigFont;
	/**
	 * Twice this value separates the time box from the content box.
	 */
	private int space;

	public MsgBoxToMemberJoin() {
		setOpaque(false);
		this.adapter = UIAdapterUtil.getInstance();
		this.logger = OriLog.getLogger(MsgBoxToMemberJoin.class);

		// Style values are read once here and kept for the life of the box.
		space = adapter.getGlobalBaseSize("SPACING");
		smallFont = adapter.getLocalFont("COMMU_SMALL_FONT");
		middleFont = adapter.getLocalFont("COMMU_MIDDLE_FONT");
		bigFont = adapter.getLocalFont("COMMU_BIG_FONT");
		highlight = adapter.getGlobalColor("BACKGROUND_BLUE");

		timeBox = new TextFieldBox();
		contentBox = new TextFieldBox();

		// 将文本请宽放入其中
		add(timeBox);
		// Both boxes are added only here; setMessageView refills and moves them but adds no
		// further children.
		add(contentBox);

	}

	/**
	 * calculateLocationAndSize reads the sizes of both boxes, so time and content must be filled
	 * before it runs.
	 */
	@Override
	public void setMessageView(MessageView view, int width) {
		this.messageView = view;
		this.setLocation(messageView.getLocation());
		// 设置时间
		setTime(width);
		// 消息内容
		setContent(width);
		// 计算位置尺寸
		calculateLocationAndSize(width);
	}

	/**
	 * 
	 * <br>
	 * (time label)
	 * 
	 * @param width
	 */
	private void setTime(int width) {
		CommuMessage message = this.messageView.getCommuMessage();

		// Midnight at the start of today: messages received before it show a date in the localized
		// pattern, later ones only hours and minutes, e.g. "09:05".
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		List<SegmentView> list = new ArrayList<SegmentView>();
		Date receiveTime = message.getReceiveTime();
		if (receiveTime.before(cal.getTime())) {
			SimpleDateFormat sdf = new SimpleDateFormat(adapter.getLocalString("Commu_Cloud_Msg_DateFormat"));
			SegmentView segmentView = new SegmentView(sdf.format(receiveTime), smallFont, Color.GRAY);
			list.add(segmentView);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			SegmentView segmentView = new SegmentView(sdf.format(receiveTime), smallFont, Color.GRAY);
			list.add(segmentView);
		}
		timeBox.setValue(list, -1, width);
	}

	/**
	 * 
	 * <br>
	 * (text lable)
	 * 
	 * @param width
	 */
	protected void setContent(int width) {
		CommuMessage message = this.messageView.getCommuMessage();

		List<SegmentView> list = new ArrayList<SegmentView>();

		// "data" is read as a raw value because it comes in two shapes; any other type, or no
		// entry, leaves the content box unchanged.
		Object dataObj = message.getContent().getBody().opt("data");
		if (dataObj != null) {
			if (dataObj instanceof JSONObject) {
				JSONObject data = (JSONObject) dataObj;
				if (data != null) {
					String inviterUserId = data.optString("inviter", "");
					String inviteeUserId = data.optString("invitee", "");
					String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
					// Current user gets the localized "yourself" label, otherwise a non-blank full
					// name from the room's members, otherwise the raw id; a name of "  " still
					// shows the id.
					String inviterName = inviterUserId;
					if (curUserId.equals(inviterUserId)) {
						inviterName = adapter.getLocalString("Commu_Label_YourSelf");
					} else {
						CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), inviterUserId);
						if (member != null && member.getFullName() != null && !member.getFullName().trim().isEmpty()) {
							inviterName = member.getFullName();
						}
					}

					String inviteeName = inviteeUserId;
					if (curUserId.equals(inviteeUserId)) {
						inviteeName = adapter.getLocalString("Commu_Label_YourSelf");
					} else {
						CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), inviteeUserId);
						if (member != null && member.getFullName() != null && !member.getFullName().trim().isEmpty()) {
							inviteeName = member.getFullName();
						}
					}

					// Order is inviter, tip, invitee, tip; the leading spaces separate each
					// segment from the one before it.
					SegmentView inviterSegment = new SegmentView(inviterName, bigFont, highlight);
					SegmentView tipContent1 = new SegmentView(" " + adapter.getLocalString("Commu_Tip_Member_Invite1"), bigFont, Color.BLACK);
					SegmentView inviteeSegment = new SegmentView(" " + inviteeName, bigFont, highlight);
					SegmentView tipContent2 = new SegmentView(" " + adapter.getLocalString("Commu_Tip_Member_Invite2"), bigFont, Color.BLACK);

					list.add(inviterSegment);
					list.add(tipContent1);
					list.add(inviteeSegment);
					list.add(tipContent2);

					contentBox.setValue(list, 2, width / 2);
				}
			} else if (dataObj instanceof String) {
				// The member's full name is used when it is not null, otherwise the id; a blank
				// name is kept and the current user gets no "yourself" label.
				String userId = (String) dataObj;
				if (userId != null) {
					CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), userId);
					String uName = null;
					if (member != null) {
						uName = member.getFullName();
					}
					uName = uName != null ? uName : userId;
					SegmentView memberName = new SegmentView(uName, bigFont, highlight);
					SegmentView content = new SegmentView(adapter.getLocalString("CommuDetails_MessageBox_JoinCommu"), bigFont, Color.BLACK);
					list.add(memberName);
					list.add(content);

					contentBox.setValue(list, 0, width / 2);
				}
			}
		}
	}

	/**
	 * (计算出其本身所占据的宽度和高度)
	 */
	private void calculateLocationAndSize(int width) {
		// Example: width 400, time box 60 by 20, space 5: time at (170, 0), content at y 0 + 10 +
		// 20 = 30, and a 40-high content box gives a height of 70.
		int height = 0;
		// time label location
		int timeX = (width - timeBox.getWidth()) / 2;
		int timeY = 0;
		timeBox.setLocation(timeX, timeY);

		// content location
		int contentX = (width - contentBox.getWidth()) / 2;
		int contentY = timeY + space * 2 + timeBox.getHeight();
		contentBox.setLocation(contentX, contentY);
		height = contentY + contentBox.getHeight();
		// Only the height depends on the content; the width stays the caller's width.
		this.setSize(width, height);
	}

	@Override
	public MessageView getMessageView() {
		return this.messageView;
	}

	public TextFieldBox getContentBox() {
		return this.contentBox;
	}
}
