/*
 * Renders a centered notice that a room was suspended, resumed or disbanded, with a gray time
 * stamp above a single black tip. setMessageView fills the time box, then the content box, then
 * places both and sizes the box from their dimensions. The tip depends only on the message's
 * business type, with no member lookup.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.view.MessageView;
import com.dordenia.app.explorer.widget.commu.view.SegmentView;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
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
 * <b>功能：</b>MsgBoxToRoomStatus<br>
 * <b>用法：</b><br>
 * <b>描述：</b>群组状（暂停、恢复、解散）通知信息框<br>
 */
public class MsgBoxToRoomStatus extends MessageBox {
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

	public MsgBoxToRoomStatus() {
		setOpaque(false);
		this.adapter = UIAdapterUtil.getInstance();
		this.logger = OriLog.getLogger(MsgBoxToRoomStatus.class);

		// Style values are read once; both boxes are added here and only refilled and moved by
		// setMessageView.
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
	 * calculateLocationAndSize reads the filled sizes, so time and content must be set first.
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

		// Midnight today splits the two formats: earlier messages show a localized date, later
		// ones hours and minutes.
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

		String tipContent = "";
		// 7 暂停, 8 恢复, 9 解散
		switch (message.getBsnType()) {
			case 7:
				tipContent = adapter.getLocalString("Commu_Tip_RoomSuspend");
				break;
			case 8:
				tipContent = adapter.getLocalString("Commu_Tip_RoomRecover");
				break;
			case 9:
				tipContent = adapter.getLocalString("Commu_Tip_RoomDisband");
				break;
			// Other business types keep the empty tip, and the content box is still filled with
			// that one empty segment.
			default:
				break;
		}

		SegmentView tipSegment = new SegmentView(tipContent, bigFont, Color.BLACK);
		list.add(tipSegment);

		// Half the given width goes to the content box; the time box gets all of it.
		contentBox.setValue(list, 0, width / 2);
	}

	/**
	 * (计算出其本身所占据的宽度和高度)
	 */
	private void calculateLocationAndSize(int width) {
		// Example: width 320, time box 40 by 16, space 6: time at (140, 0), content at y 28, and a
		// 24-high content box gives a height of 52.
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
