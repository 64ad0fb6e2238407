/*
 * Renders a centered notice that one or more members left a room or were removed, with a gray time
 * stamp above a line of names and a tip. setMessageView fills the time box, then the content box,
 * then places both and sizes the box from their dimensions. The body's "data" object lists
 * comma-separated user ids, which are matched against the room's member list to get display names.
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
 * <b>功能：</b>MsgBoxToMemberQuit<br>
 * <b>用法：</b><br>
 * <b>描述：</b>成员离开通知信息框<br>
 */
public class MsgBoxToMemberQuit extends MessageBox {
	protected UIAdapterUtil adapter;
	private Logger logger;
	private TextFieldBox timeBox;
	/**
	 * Protected so a subclass that overrides setContent can fill it.
	 */
	protected TextFieldBox contentBox;
	private MessageView messageView;

	private Font smallFont;
	private Font middleFont;
	protected Color highlight;
	protected Font bigFont;
	private int space;

	public MsgBoxToMemberQuit() {
		setOpaque(false);
		this.adapter = UIAdapterUtil.getInstance();
		this.logger = OriLog.getLogger(MsgBoxToMemberQuit.class);

		// Fonts, color and spacing are read once; both boxes are added here and only refilled and
		// moved later.
		space = adapter.getGlobalBaseSize("SPACING");
		smallFont = adapter.getLocalFont("COMMU_SMALL_FONT");
		middleFont = adapter.getLocalFont("COMMU_MIDDLE_FONT");
		bigFont = adapter.getLocalFont("COMMU_BIG_FONT");
		highlight = adapter.getGlobalColor("BACKGROUND_BLUE");

		timeBox = new TextFieldBox();
		contentBox = new TextFieldBox();

		// 将文本请宽放入其中
		add(timeBox);
		add(contentBox);

	}

	/**
	 * Both boxes must be filled before calculateLocationAndSize reads their sizes, so the three
	 * steps run in this order.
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

		// Messages received before today's midnight show a date in the localized pattern; later
		// ones show only hours and minutes.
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
		JSONObject data = message.getContent().getBody().optJSONObject("data");

		// Without a data object the content box is left unchanged.
		if (data != null) {
			int quitType = data.optInt("quittype"); // 1自己退出， 2被管理员移出
			String userIds = data.optString("quituserids", "");
			String[] userIdArr = userIds.split(",");

			// Members are loaded once per call and searched linearly for each id.
			List<CommuMember> members = CommuService.getInstance().queryMemberByRoomId(message.getRoomId());

			String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
			StringBuilder uNames = new StringBuilder();
			for (String userId : userIdArr) {
				// Other users are appended in id order, joined by "、", with a non-blank full name
				// or else the raw id; the current user goes to the front as the localized
				// "yourself" label. Example: ids "a,me,b" with me current give "Yourself、A、B".
				if (!curUserId.equals(userId)) {
					CommuMember member = null;
					for (CommuMember mem : members) {
						if (mem.getUserId().equals(userId)) {
							member = mem;
							break;
						}
					}
					String uName = userId;

					if (member != null && member.getFullName() != null && !member.getFullName().trim().isEmpty()) {
						uName = member.getFullName();
					}

					if (uNames.length() > 0) {
						uNames.append("、").append(uName);
					} else {
						uNames.append(uName);
					}
				} else {
					if (uNames.length() > 0) {
						uNames.insert(0, adapter.getLocalString("Commu_Label_YourSelf") + "、");
					} else {
						uNames.insert(0, adapter.getLocalString("Commu_Label_YourSelf"));
					}
				}
			}

			// A quit type other than 1 or 2 leaves the tip empty, so only the names and a trailing
			// space are shown.
			String tip = "";
			if (1 == quitType) {
				tip = adapter.getLocalString("Commu_Tip_Member_Quit");
			} else if (2 == quitType) {
				tip = adapter.getLocalString("Commu_Tip_Member_Remove");
			}

			SegmentView userSegment = new SegmentView(uNames.toString(), bigFont, highlight);
			SegmentView tipSegment = new SegmentView(" " + tip, bigFont, Color.BLACK);

			list.add(userSegment);
			list.add(tipSegment);

			// The content box gets half the given width; the time box gets all of it.
			contentBox.setValue(list, 0, width / 2);
		}
	}

	/**
	 * (计算出其本身所占据的宽度和高度)
	 */
	private void calculateLocationAndSize(int width) {
		// Example: width 300, time box 50 by 18, space 4: time at (125, 0), content at y 26, and a
		// 30-high content box gives a height of 56.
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
		this.setSize(width, height);
	}

	@Override
	public MessageView getMessageView() {
		// Null until setMessageView has run.
		return this.messageView;
	}

	public TextFieldBox getContentBox() {
		return this.contentBox;
	}
}
