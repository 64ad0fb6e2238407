/*
 * Shows one cloud channel message as an image-backed card with a title row and a key/value body.
 * The constructor sizes the pane to its background image and builds every label once. showData
 * then clears both areas, picks the to-do or commemoration layout from the body's data type, and
 * re-adds only the labels whose values are present, in consecutive grid rows. Key labels come from
 * createKey, whose painter draws each character separately so that configured spacing characters
 * are invisible but still take up width.
 */
package com.dordenia.app.timeflow.cloud;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OJImagePane;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.metal.MetalLabelUI;

import net.miginfocom.swing.MigLayout;

public class MessageCardPane extends OJImagePane {

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	private JPanel headArea;
	
	private JPanel bodyArea;
	
	/**
	 * Used for the title labels only; keys and values use smallFont.
	 */
	private Font bigFont = adapterUtil.getLocalFont("MSG_FONT_BIG");
	
	private Font smallFont = adapterUtil.getLocalFont("MSG_FONT_SMALL");
	
	private JLabel name;
	
	private JLabel startTime;
	
	private JLabel startTimeK;
	
	private JLabel endTime;
	
	private JLabel endTimeK;
	
	private JLabel address;
	
	private JLabel addressK;
	
	private JLabel contact;
	
	private JLabel contactK;
	
	private JLabel note;
	
	private JLabel noteK;
	
	private JLabel commemorateName;
	
	private JLabel commemorateTime;
	
	private JLabel commemorateTimeK;

	private JLabel event;

	private JLabel eventK;
	
	private JLabel process;
	
	private JLabel processK;
	
	public MessageCardPane() {
		super(UIAdapterUtil.getInstance().getLocalImage("/timeflow/background/todo_background.png"), "Scaled");
		// The size must be set before createComps, because createComps reads getWidth() to compute
		// the body row gap; with width still 0 that gap would be 0.
		setSize(getImageWidth(), getImageHeight());
		setOpaque(false);
		createComps();
	}
	
	private void createComps() {
		// Four rows: a 7% top spacer, the 20% head area (row 1), a 1% gap, and the 72% top-aligned
		// body area (row 3).
		setLayout(new MigLayout("inset 0", "[grow]", "[7%][20%][1%][72%,top]"));
		//head part
		headArea = new JPanel();
		headArea.setOpaque(false);
		// The title sits in the middle column, 90% wide and centered, with 5% margins on each
		// side.
		headArea.setLayout(new MigLayout("inset 0", "[5%][90%,center][5%]", "[]"));
		add(headArea, "cell 0 1, growx");
		name = new JLabel();
		name.setFont(bigFont);
		
		commemorateName = new JLabel();
		commemorateName.setFont(bigFont);
		
		//body part
		bodyArea = new JPanel();
		bodyArea.setOpaque(false);
		// The gap between body rows is one twentieth of the card width; for example, a 400-pixel
		// card gives a 20-pixel gap.
		int space = getWidth() / 20;
		// Keys go in a right-aligned 28% column, so their colons line up against the left-aligned
		// 67% value column.
		bodyArea.setLayout(new MigLayout("inset 0", "[28%,right][67%,left][5%]", "[top]" + space + "[top]"));
		add(bodyArea, "cell 0 3, growx");
		startTimeK = createKey(adapterUtil.getLocalString("Cloud_ToDoCard_Field_StartDate")); //开始时间:
		startTime = new JLabel();
		startTime.setFont(smallFont);
		
		endTimeK = createKey(adapterUtil.getLocalString("Cloud_ToDoCard_Field_EndDate")); //结束时间:
		endTime = new JLabel();
		endTime.setFont(smallFont);
		
		addressK = createKey(adapterUtil.getLocalString("Cloud_ToDoCard_Field_Address")); //地点:
		address = new JLabel();
		address.setFont(smallFont);
		
		contactK = createKey(adapterUtil.getLocalString("Cloud_ToDoCard_Field_Contacts")); //联系人:
		contact = new JLabel();
		contact.setFont(smallFont);
		
		noteK = createKey(adapterUtil.getLocalString("Cloud_ToDoCard_Field_Note")); //备注:
		note = new JLabel();
		note.setFont(smallFont);
		
		commemorateTimeK = createKey(adapterUtil.getLocalString("Cloud_Commemorated_Field_Date")); //纪念日期:
		commemorateTime = new JLabel();
		commemorateTime.setFont(smallFont);
		
		eventK = createKey(adapterUtil.getLocalString("Cloud_Commemorated_Field_Event")); //事件:
		event = new JLabel();
		event.setFont(smallFont);
		
		processK = createKey(adapterUtil.getLocalString("Cloud_Commemorated_Field_Process")); //礼品处理方式:
		process = new JLabel();
		process.setFont(smallFont);
	}
	
	/**
	 * The same label instances are reused on every call, so both areas are emptied first.
	 * Otherwise rows from a previous message, possibly of the other type, would remain on the
	 * card.
	 */
	public void showData(DordeniaChannelMessage message) {
		headArea.removeAll();
		bodyArea.removeAll();
		// The title wraps at 90% of the card width, matching the head column; a 400-pixel card
		// gives 360.
		int lWidth = (int)(getWidth() * 0.9);
		String nodeId = message.getBody().optJSONObject("data").optString("type");
		if(CloudUtils.isTodo(nodeId)) {
			setBackgroundImage(UIAdapterUtil.getInstance().getLocalImage("/timeflow/background/todo_background.png"));
			//-- head
			if(message.getSubject() != null && !message.getSubject().trim().isEmpty()) {
				name.setText(message.getSubject());
				// The trailing array holds one number per text piece, as the contact row shows,
				// where two pieces pass {1, 1}.
				String html = CloudUtils.getHtmlString(new String[]{message.getSubject()}, 
						name.getFont(), true, lWidth, new int[]{2});
				name.setText(html);
				headArea.add(name, "cell 1 0");
			}
			//-- body
			lWidth = (int)(getWidth() * 0.64);
			// row counts only the rows actually placed, so a missing field leaves no blank row
			// between the others.
			int row = 0;
			//开始时间
			Date sdate = OriDate.getDate(message.getBody().optJSONObject("data").optLong("start"));
			if(sdate != null) {
				bodyArea.add(startTimeK, "cell 0 " + row);
				SimpleDateFormat sdf = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat1"));
				// The weekday is inserted at the first space of the formatted text. If the format
				// yields "date time", the result is "date weekday time".
				String dateString = sdf.format(sdate).replaceFirst(" ", " " + TimeFlowUtils.dateToWeek(sdate) + " ");
				String html = CloudUtils.getHtmlString(new String[]{dateString}, 
						startTime.getFont(), false, lWidth, new int[]{1});
				startTime.setText(html);
				bodyArea.add(startTime, "cell 1 " + row);
				row++;
			}
			//结束时间
			Date edate = OriDate.getDate(message.getBody().optJSONObject("data").optLong("end"));			
			if(edate != null) {
				bodyArea.add(endTimeK, "cell 0 " + row);
				SimpleDateFormat sdf = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat1"));
				String dateString = sdf.format(edate).replaceFirst(" ", " " + TimeFlowUtils.dateToWeek(edate) + " ");
				String html = CloudUtils.getHtmlString(new String[]{dateString},
						endTime.getFont(), false, lWidth, new int[]{1});
				endTime.setText(html);
				bodyArea.add(endTime, "cell 1 " + row);
				row++;
			}
			//地点
			String location = message.getBody().optJSONObject("data").optString("location");
			if(location != null && !location.trim().isEmpty()) {
				bodyArea.add(addressK, "cell 0 " + row);
				String html = CloudUtils.getHtmlString(new String[]{location}, 
						address.getFont(), false, lWidth, new int[]{3});
				address.setText(html);
				bodyArea.add(address, "cell 1 " + row);
				row++;
			}
			//联系人
			String connectBy = message.getBody().optJSONObject("data").optString("connectby");
			if(connectBy != null && !connectBy.trim().isEmpty()) {
				bodyArea.add(contactK, "cell 0 " + row);
				// The phone is read only when a contact name exists. A phone alone never produces
				// a row.
				String connectPhone = message.getBody().optJSONObject("data").optString("connectphone");
				String html = null;
				if(connectPhone != null && !connectPhone.trim().isEmpty()) {
					html = CloudUtils.getHtmlString(new String[]{connectBy, connectPhone}, 
							contact.getFont(), false, lWidth, new int[]{1, 1});
				} else {
					html = CloudUtils.getHtmlString(new String[]{connectBy}, 
							contact.getFont(), false, lWidth, new int[]{1});
				}
				contact.setText(html);
				bodyArea.add(contact, "cell 1 " + row);
				row++;
			}
			//备注
			String comment = message.getBody().optJSONObject("data").optString("comment");
			// This is the last to-do row, so row is not advanced. The value is wrapped using
			// contact's font, which is the same smallFont that note uses.
			if(comment != null && !comment.trim().isEmpty()) {
				bodyArea.add(noteK, "cell 0 " + row);
				String html = CloudUtils.getHtmlString(new String[]{comment}, 
						contact.getFont(), false, lWidth, new int[]{3});
				note.setText(html);
				bodyArea.add(note, "cell 1 " + row);
			}
		} else {
			// Any type that CloudUtils.isTodo rejects is rendered as a commemoration card.
			setBackgroundImage(UIAdapterUtil.getInstance().getLocalImage("/timeflow/background/commemorate_background.png"));
			//--head
			if(message.getSubject() != null && !message.getSubject().trim().isEmpty()) {
				commemorateName.setText(message.getSubject());
				String html = CloudUtils.getHtmlString(new String[]{message.getSubject()}, 
						commemorateName.getFont(), true, lWidth, new int[]{2});
				commemorateName.setText(html);
				headArea.add(commemorateName, "cell 1 0");
			}
			//--body
			lWidth = (int)(getWidth() * 0.64);
			int row = 0;
			//纪念日期
			Date date = OriDate.getDate(message.getBody().optJSONObject("data").optLong("commemortime"));
			String calendartype = message.getBody().optJSONObject("data").optString("calendartype");
			if(date != null) {
				bodyArea.add(commemorateTimeK, "cell 0 " + row);
				String dateString = null;
				// A calendartype of "1" shows the date converted to the lunar calendar. Every
				// other value, including an empty one, uses the localized Cloud_Msg_TimeFormat2
				// pattern.
				if(calendartype != null && calendartype.trim().equals("1")) {
					dateString = ChineseCalendarUtils.solarToLunar(date);
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat2"));
					dateString = sdf.format(date);
				}
				String html = CloudUtils.getHtmlString(new String[]{dateString}, 
						commemorateTime.getFont(), false, lWidth, new int[]{1});
				commemorateTime.setText(html);
				bodyArea.add(commemorateTime, "cell 1 " + row);
				row++;
			}
			//事件
			String eventName = message.getBody().optJSONObject("data").optString("eventname");
			if(eventName != null && !eventName.trim().isEmpty()) {
				bodyArea.add(eventK, "cell 0 " + row);
				String html = CloudUtils.getHtmlString(new String[]{eventName}, 
						event.getFont(), false, lWidth, new int[]{2});
				event.setText(html);
				bodyArea.add(event, "cell 1 " + row);
				row++;
			}
			//礼品处理方式
			String procname = message.getBody().optJSONObject("data").optString("procname");
			if(procname != null && !procname.trim().isEmpty()) {
				bodyArea.add(processK, "cell 0 " + row);
				String html = CloudUtils.getHtmlString(new String[]{procname}, 
						process.getFont(), false, lWidth, new int[]{3});
				process.setText(html);
				bodyArea.add(process, "cell 1 " + row);
				row++;
			}
		}
		// Components were added and removed, so the layout is revalidated to position the new
		// rows.
		revalidate();
	}
	
	/**
	 * The custom UI draws the key one character at a time, each centered in a rectangle as wide as
	 * that character and starting at x offset 0. Characters found in the Cloud_Message_Field_Space
	 * string are painted fully transparent but still advance the offset. This lets keys padded
	 * with them line up without showing the padding.
	 */
	private JLabel createKey(String text){
		JLabel label = new JLabel(text);
		label.setFont(smallFont);
		label.setUI(new MetalLabelUI(){
			@Override
			protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY){
				int offsetx = 0;
				for(int i = 0; i < s.length() ; i++){
					String str = s.substring(i, i + 1);
					Color color = l.getForeground(); 
					if(adapterUtil.getLocalString("Cloud_Message_Field_Space").contains(str)){
						color = new Color(0, 0, 0, 0);
					}
					int stringW = adapterUtil.getStringW(l.getFont(), str);
					OriPainter.drawStringInAreaCenter(g, 
							new Area(new Rectangle(offsetx, 1, stringW, l.getHeight())), str, l.getFont(), color);
					offsetx+=stringW;
				}
			}
		});
		return label;
	}
}
