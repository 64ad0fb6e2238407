/*
 * Builds the centred notice shown in a conversation when a member renames the room: a grey
 * receive-time line above a sentence made of the member's name in the highlight colour, a
 * localized tip, the new room name and a second tip. setMessageView drives everything. It stores
 * the view and copies its location, fills the time box, then fills the content box. Only then does
 * it lay both out, because the layout reads the sizes the two boxes have after being filled.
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

public class MsgBoxToUpdRoomName extends MessageBox {

	protected UIAdapterUtil adapter;
	private Logger logger;

	private TextFieldBox timeBox;
	protected TextFieldBox contentBox;

	private MessageView messageView;
	private Font smallFont;
	private Font middleFont;
	protected Color highlight;
	protected Font bigFont;
	private int space;

	/**
	 * Fonts, colour and spacing are read from the UI adapter once per instance; the two child
	 * boxes are added here but only filled later by setMessageView.
	 */
	public MsgBoxToUpdRoomName() {
		this.setOpaque(false);
		adapter = UIAdapterUtil.getInstance();
		logger = OriLog.getLogger(MsgBoxToUpdRoomName.class);
		space = adapter.getGlobalBaseSize("SPACING");
		smallFont = adapter.getLocalFont("COMMU_SMALL_FONT");
		middleFont = adapter.getLocalFont("COMMU_MIDDLE_FONT");
		bigFont = adapter.getLocalFont("COMMU_BIG_FONT");
		highlight = adapter.getGlobalColor("BACKGROUND_BLUE");

		timeBox = new TextFieldBox();
		contentBox = new TextFieldBox();
		this.add(timeBox);
		this.add(contentBox);
	}

	@Override
	public void setMessageView(MessageView messageView, int width) {
		this.messageView = messageView;
		this.setLocation(messageView.getLocation());
		setTime(width);
		setContent(width);

		calculateLocationAndSize(width);
	}

	/**
	 * Midnight of the current day in the default time zone is the cut-off: a message received
	 * yesterday at 23:59 shows the localized date pattern, while one received today at 08:05 shows
	 * "08:05".
	 */
	private void setTime(int width) {
		// 时间
		CommuMessage message = this.messageView.getCommuMessage();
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
	 * Reads the "data" object of the message body; without it the content box is left untouched.
	 * The shown name falls back to the raw user id when the room has no such member or the
	 * member's full name is blank, and becomes the localized self label when the id matches the
	 * current user.
	 */
	protected void setContent(int width) {
		// 内容
		CommuMessage message = this.messageView.getCommuMessage();
		JSONObject data = message.getContent().getBody().optJSONObject("data");
		if (data != null) {
			List<SegmentView> list = new ArrayList<SegmentView>();
			String userId = data.optString("userid", "");
			String roomName = data.optString("roomname", "");

			String uName = userId;
			String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
			if (curUserId.equals(userId)) {
				uName = adapter.getLocalString("Commu_Label_YourSelf");
			} else {
				CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), userId);
				if (member != null) {
					if (member.getFullName() != null && !member.getFullName().trim().isEmpty()) {
						uName = member.getFullName();
					}
				}
			}

			SegmentView userSegment = new SegmentView(uName, bigFont, highlight);
			// The leading space keeps the tip apart from the name segment.
			SegmentView tipSegment1 = new SegmentView(" " + adapter.getLocalString("Commu_Tip_RoomNameUpd_1"), bigFont, Color.BLACK);
			SegmentView roomNameSegment = new SegmentView(roomName, bigFont, Color.BLACK);
			SegmentView tipSegment2 = new SegmentView(adapter.getLocalString("Commu_Tip_RoomNameUpd_2"), bigFont, Color.BLACK);
			list.add(userSegment);
			list.add(tipSegment1);
			list.add(roomNameSegment);
			list.add(tipSegment2);
			// Half the row width is passed, so a 400 px row gives 200.
			contentBox.setValue(list, 2, width / 2);
		}
	}

	/**
	 * Centres each box horizontally and stacks them with a gap of twice the spacing; with width
	 * 400, a 100x20 time box, spacing 5 and content height 50, the time sits at (150,0), the
	 * content at y=30 and this box becomes 400x80.
	 */
	private void calculateLocationAndSize(int width) {
		int x, y, height = 0;

		// 时间
		x = (width - timeBox.getWidth()) / 2;
		y = 0;
		timeBox.setLocation(x, y);

		// 信息内容
		x = (width - contentBox.getWidth()) / 2;
		y += (space * 2 + timeBox.getHeight());
		contentBox.setLocation(x, y);

		height = y + contentBox.getHeight();
		this.setSize(width, height);
	}

	@Override
	public MessageView getMessageView() {
		return messageView;
	}

	public TextFieldBox getContentBox() {
		return contentBox;
	}

}
