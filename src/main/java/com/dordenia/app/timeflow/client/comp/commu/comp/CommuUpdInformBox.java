/*
 * Centered notice that another member changed a shared item, with confirm and cancel buttons in a
 * ModifyBox under the time line. setMessageView fills the time and modify boxes, then centers
 * them. Pressing a button fires either a "commu_update" or a "commu_ignore" event carrying the
 * message.
 */
package com.dordenia.app.timeflow.client.comp.commu.comp;

import com.dordenia.app.timeflow.client.comp.commu.MessageBox;
import com.dordenia.app.timeflow.client.comp.commu.MessageView;
import com.dordenia.app.timeflow.client.comp.commu.SegmentView;
import com.dordenia.app.timeflow.client.comp.commu.TFCommuEvent;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * @Title: 修改协同消息容器，居中
 * {时间}
 * {发送人}{修改提示}
 */

public class CommuUpdInformBox extends MessageBox implements ActionListener {
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private Logger logger = OriLog.getLogger(CommuUpdInformBox.class);
	
	private TextFieldBox timeBox;
	private ModifyBox modifyBox;
	private MessageView messageView;
	
	private Font smallFont;
	private Font middleFont;
	private Font bigFont;
	private Color highlight;
	/**
	 * Field initializers run in declaration order, so adapter is already set when this one reads
	 * it.
	 */
	private int space = adapter.getGlobalBaseSize("SPACING");
	
	public CommuUpdInformBox() {
		smallFont = adapter.getLocalFont("COMMU_SMALL_FONT");
		middleFont = adapter.getLocalFont("COMMU_MIDDLE_FONT");
		bigFont = adapter.getLocalFont("COMMU_BIG_FONT");
		highlight = adapter.getGlobalColor("BACKGROUND_BLUE");
		
		timeBox = new TextFieldBox();
		modifyBox = new ModifyBox();
		modifyBox.setOpaque(true);
	    modifyBox.setBoxBgColor(Color.WHITE);

		add(timeBox);
		add(modifyBox);
		
		// These commands are what actionPerformed dispatches on.
		modifyBox.getOkBtn().setActionCommand("ok");
		modifyBox.getOkBtn().addActionListener(this);
		modifyBox.getCancelBtn().setActionCommand("cancel");
		modifyBox.getCancelBtn().addActionListener(this);
	}
	
	@Override
	public void setMessageView(MessageView view, int width) {
		messageView = view;
		setLocation(messageView.getLocation());
		setTime(width);
		setMofifyInform(width);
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
	
	public void setMofifyInform(int width) {
        CommuMessage message = messageView.getCommuMessage();
        String senderName = messageView.getSender().getFullName();
        // Falls back to the sender's user id when no full name is stored.
        senderName = (senderName != null ? senderName : messageView.getSender().getUserId());
        List<SegmentView> list = new ArrayList<SegmentView>();
        SegmentView nameSegment = new SegmentView(senderName, bigFont, highlight);
        list.add(nameSegment);
        // 日程或备忘录的修改提示
		if(getMessageView().getType() == 3) {
			SegmentView tipSegment = new SegmentView(adapter.getLocalString("CommuDetails_MessageBox_Todo_ModifyInformTip"), bigFont, Color.BLACK);
			list.add(tipSegment);
		} else {
			SegmentView tipSegment = new SegmentView(adapter.getLocalString("CommuDetails_MessageBox_Memorail_ModifyInformTip"), bigFont, Color.BLACK);
			list.add(tipSegment);
		}
        // The message's handle status goes in with the text, and the box wraps at three fifths of
        // the width, e.g. 360 of 600.
        modifyBox.setValue(list, message.getHanldeStatus(), 0, width * 3 / 5);
    }
	
	private void calculateLocationAndSize(int width) {
		int height = 0;

		// 时间
		int timeX = (width - timeBox.getWidth()) / 2;
		int timeY = 0;
		timeBox.setLocation(timeX, timeY);

		// 内容
		int modifyX = (width - modifyBox.getWidth()) / 2;
		int modifyY = timeY + space * 2 + timeBox.getHeight();
		modifyBox.setLocation(modifyX, modifyY);

		height = modifyY + modifyBox.getHeight();
		setSize(width, height);
	}
	
	@Override
	public MessageView getMessageView() {
		return messageView;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands other than ok and cancel are ignored.
		String cmd = e.getActionCommand();
		if ("ok".equals(cmd)) {
			TFCommuEvent ce = new TFCommuEvent();
			ce.setCommand("commu_update");
			// The event carries the message itself, not the view, for the handler to update.
			ce.getParams().put("message", messageView.getCommuMessage());
			fireCommuEvent(ce);
		} else if ("cancel".equals(cmd)) {
			TFCommuEvent ce = new TFCommuEvent();
			ce.setCommand("commu_ignore");
			ce.getParams().put("message", messageView.getCommuMessage());
			fireCommuEvent(ce);
		}
	}
}
