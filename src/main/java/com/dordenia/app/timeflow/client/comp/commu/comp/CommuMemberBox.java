/*
 * Renders a centered system notice that a member joined: the time on top, then the member's
 * highlighted name followed by localized join text. setMessageView fills the time and content
 * boxes, then lays them out from their sizes. setContent and the adapter, contentBox, highlight
 * and bigFont fields are protected, so subclasses replace only the content line and reuse the time
 * and layout logic.
 */
package com.dordenia.app.timeflow.client.comp.commu.comp;

import com.dordenia.app.timeflow.client.comp.commu.MessageBox;
import com.dordenia.app.timeflow.client.comp.commu.MessageView;
import com.dordenia.app.timeflow.client.comp.commu.SegmentView;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.service.CommuService;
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
 * @Title: 协同消息容器，居中
 * {时间}
 * {成员}加入了协同圈
 */

public class CommuMemberBox extends MessageBox {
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
	
	public CommuMemberBox() {
		setOpaque(false);
		adapter = UIAdapterUtil.getInstance();
		logger = OriLog.getLogger(CommuMemberBox.class);
		space = adapter.getGlobalBaseSize("SPACING");
		smallFont = adapter.getLocalFont("COMMU_SMALL_FONT");
		middleFont = adapter.getLocalFont("COMMU_MIDDLE_FONT");
		bigFont = adapter.getLocalFont("COMMU_BIG_FONT");
		highlight = adapter.getGlobalColor("BACKGROUND_BLUE");
		
		timeBox = new TextFieldBox();
		contentBox = new TextFieldBox();

		add(timeBox);
		add(contentBox);
	}
	
	@Override
	public void setMessageView(MessageView view, int width) {
		messageView = view;
		setLocation(messageView.getLocation());
		setTime(width);
		setContent(width);
		calculateLocationAndSize(width);
	}
	
	private void setTime(int width) {
		CommuMessage message = messageView.getCommuMessage();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		List<SegmentView> list = new ArrayList<SegmentView>();
		// 显示当天："时:分"
		// 不显示当天："年月日"
		Date receiveTime = message.getReceiveTime();
		// Same midnight cutoff as the chat boxes; the formatters are built on each call.
		if (receiveTime.before(cal.getTime())) {
			SimpleDateFormat sdf = new SimpleDateFormat(adapter.getLocalString("TimeFlow_Cloud_Msg_DateFormat"));
			SegmentView segmentView = new SegmentView(sdf.format(receiveTime), smallFont, Color.GRAY);
			list.add(segmentView);
        } else {
        	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        	SegmentView segmentView = new SegmentView(sdf.format(receiveTime), smallFont, Color.GRAY);
			list.add(segmentView);
        }
		
		timeBox.setValue(list, -1, width);
	}
	
	protected void setContent(int width) {
    	CommuMessage message = messageView.getCommuMessage();
    	List<SegmentView> list = new ArrayList<SegmentView>();
    	
    	// "{成员} 加入了协同圈"
    	JSONObject body = message.getContent().getBody();
		if(body != null) {
			String userId = null;
			// The body's "data" value holds the joined member's user id.
			userId = body.optString("data");
			
			if(userId != null){
				// The member is looked up within this message's subject; the name falls back to
				// the id when no member or no full name is found.
				CommuMember member = CommuService.getInstance().getMemberByUserId(message.getSubjectId(), userId);
				String uName = null;
				if (member != null) {
					uName = member.getFullName();
				}
				uName = uName != null ? uName : userId;
				SegmentView memberName = new SegmentView(uName, bigFont, highlight);
				list.add(memberName);
				SegmentView content = new SegmentView(adapter.getLocalString("CommuDetails_MessageBox_JoinCommu"), bigFont, Color.BLACK);
				list.add(content);
				// The notice wraps at half the width.
				contentBox.setValue(list, 0, width / 2);
			}
		}	
    }
	
	private void calculateLocationAndSize(int width) {
		int height = 0;

		// 时间
		int timeX = (width - timeBox.getWidth()) / 2;
		int timeY = 0;
		timeBox.setLocation(timeX, timeY);

		// 内容
		int contentX = (width - contentBox.getWidth()) / 2;
		// The content sits 2*space below the time line.
		int contentY = timeY + space * 2 + timeBox.getHeight();
		contentBox.setLocation(contentX, contentY);

		// The box ends at the bottom of the content line.
		height = contentY + contentBox.getHeight();
		setSize(width, height);
	}
	
	@Override
	public MessageView getMessageView() {
		return messageView;
	}

	/**
	 * Lets subclasses restyle the content box from their constructors.
	 */
	public TextFieldBox getContentBox() {
		return contentBox;
	}
}
