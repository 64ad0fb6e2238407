/*
 * Renders the notice that a member updated a shared info item: a grey receive-time line centred
 * above a white info box holding the member's name, a localized tip, a file-type icon and the item
 * title. setMessageView fills the time box, then the content box, then positions both from their
 * resulting sizes, so the fill steps must run first. The info box's two buttons use this instance
 * as their listener. A click is turned into a TFCommuEvent carrying the underlying message and
 * sent through the inherited fireCommuEvent.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.event.TFCommuEvent;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class MsgBoxToUpdSubjectInfo extends MessageBox implements ActionListener {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private Logger logger = OriLog.getLogger(MsgBoxToUpdSubjectInfo.class);

	private TextFieldBox timeBox;
	private InfoUpdBox contentBox;
	private MessageView messageView;
	private Font smallFont;
	private Font middleFont;
	private Font bigFont;
	private Color highlight;
	/**
	 * Field initializers run in textual order, so adapter above is already set when this size is
	 * read.
	 */
	private int space = adapter.getGlobalBaseSize("SPACING");

	public MsgBoxToUpdSubjectInfo() {
		smallFont = adapter.getLocalFont("COMMU_SMALL_FONT");
		middleFont = adapter.getLocalFont("COMMU_MIDDLE_FONT");
		bigFont = adapter.getLocalFont("COMMU_BIG_FONT");
		highlight = adapter.getGlobalColor("BACKGROUND_BLUE");

		timeBox = new TextFieldBox();
		contentBox = new InfoUpdBox();
		contentBox.setOpaque(true);
		contentBox.setBoxBgColor(Color.WHITE);

		this.add(timeBox);
		this.add(contentBox);

		// The action commands let actionPerformed tell the two buttons apart: button 1 means check
		// and button 2 means download.
		contentBox.getButton1().setActionCommand("check");
		contentBox.getButton1().addActionListener(this);
		contentBox.getButton2().setActionCommand("download");
		contentBox.getButton2().addActionListener(this);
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
	 * Same-day messages show only "HH:mm"; anything received before today's midnight uses the
	 * localized date pattern.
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
	 * Nothing is shown when the body lacks a "data" object. Missing keys default to empty strings,
	 * so an absent title gives an empty title and an absent user id is looked up in the room as an
	 * empty id.
	 */
	protected void setContent(int width) {
		// 内容
		CommuMessage message = this.messageView.getCommuMessage();
		JSONObject data = message.getContent().getBody().optJSONObject("data");
		if (data != null) {
			List<SegmentView> list = new ArrayList<SegmentView>();
			String userId = data.optString("userid", "");
			String title = data.optString("title", "");
			String dformat = data.optString("dformat", "");
			String extensions = data.optString("extensions", "");

			String uName = userId;
			String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
			// The user's own actions read as the localized self label instead of a name.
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

			SegmentView nameSegment = new SegmentView(uName, bigFont, highlight);
			SegmentView tipSegment = new SegmentView(" " + adapter.getLocalString("Commu_Tip_InfoUpd"), bigFont, Color.BLACK);
			list.add(nameSegment);
			list.add(tipSegment);
			// The icon is chosen from the extensions and dformat values; the box then receives the
			// name and tip segments, half the row width, the icon and the title.
			BufferedImage image = CommuTool.getCommuInfoFileIcon(extensions, dformat);
			contentBox.setValue(list, 0, width / 2, new ImageIcon(image), title);
		}
	}

	/**
	 * Centres both boxes and places the info box twice the spacing below the time line; the total
	 * height is that offset plus the info box height.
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

	/**
	 * Forwards the flag to the download button (button 2).
	 */
	public void setShowVip(boolean showVip) {
		this.contentBox.getButton2().setShowVip(showVip);
	}

	/**
	 * Unknown commands are ignored; both known ones put the same message object under the
	 * "message" key and differ only in the command string.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("check".equals(cmd)) {// 查看
			TFCommuEvent ce = new TFCommuEvent();
			ce.setCommand("commu_info_check");
			ce.getParams().put("message", this.messageView.getCommuMessage());
			this.fireCommuEvent(ce);
		} else if ("download".equals(cmd)) {// 下载
			TFCommuEvent ce = new TFCommuEvent();
			ce.setCommand("commu_info_download");
			ce.getParams().put("message", this.messageView.getCommuMessage());
			this.fireCommuEvent(ce);
		}
	}

}
