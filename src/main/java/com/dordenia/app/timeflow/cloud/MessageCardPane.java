/*
 * Builds a card panel over a background image that shows one channel message either as a to-do
 * item or as a commemoration day, chosen from the "type" field of the message body's "data"
 * object. The constructor loads the to-do background, sizes the panel to it and creates a header
 * area and a body grid whose labels are reused on every call. showData clears both areas, sets the
 * matching background, and re-adds only the caption/value pairs whose data is present, with a row
 * counter that keeps filled rows contiguous. For commemoration days it gets elapsed time and the
 * next anniversary from private date helpers that truncate both dates to local midnight before
 * comparing.
 */
package com.dordenia.app.timeflow.cloud;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.metal.MetalLabelUI;

import net.miginfocom.swing.MigLayout;

/**
 *卡片面板
 */
public class MessageCardPane extends OImagePanel {
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	/**
	 * The header holds the centered title in its middle column; the body is a three-column grid of
	 * right-aligned captions, left-aligned values and a margin.
	 */
	private JPanel headArea;
	private JPanel bodyArea;
	
	/**
	 * bigFont is used for the two title labels, smallFont for every caption and value label.
	 */
	private Font bigFont=adapterUtil.getLocalFont("MSG_FONT_BIG");
	private Font smallFont=adapterUtil.getLocalFont("MSG_FONT_SMALL");
	
	//普通事项
	private JLabel name;
    /**
     * Each label ending in K is a caption made by createKey; its partner without K receives the
     * HTML value text in showData.
     */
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
    
    //纪念日
    private JLabel commemorateName;
    /**
     * Commemoration labels pair up the same way; beforeDay shows elapsed time, afterDay shows the
     * next anniversary and the days until it.
     */
    private JLabel commemorateTime;
    private JLabel commemorateTimeK;
    private JLabel beforeDay;
    private JLabel beforeDayK;
    private JLabel afterDay;
    private JLabel afterDayK;
    private JLabel event;
    private JLabel eventK;
    private JLabel process;
    private JLabel processK;
    
    
	
	/**
	 * The image must reach the superclass before createComps runs, because createComps sizes the
	 * panel from the first image piece and those getters return 0 when there is none.
	 */
	public MessageCardPane() {
		super((BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/timeflow/background/todo_background.jpg"),
				DisplayMode.STRETCH);
		setOpaque(false);
		createComps();
	}
	
	private void createComps() {
		// Every later percentage width, such as the 90% title width and the row gap, is relative
		// to this image-derived size.
		setSize(getImageWidth(),getImageHeight());
		// Four rows: a 7% top margin, the 20% header in cell 0 1, a 1% spacer and the 72%
		// top-aligned body in cell 0 3.
		setLayout(new MigLayout("inset 0","[grow]","[7%][20%][1%][72%,top]"));
		//标题
		headArea=new JPanel();
		headArea.setOpaque(false);
		// Columns 5/90/5 put the title in cell 1 0, matching the 90% width showData uses when
		// wrapping it.
		headArea.setLayout(new MigLayout("inset 0","[5%][90%,center][5%]","[]"));
		add(headArea,"cell 0 1, growx");
		//vvvvvvvvv 普通事项 vvvvvvvvv
		name=new JLabel();
		name.setFont(bigFont);
		//vvvvvvvvv 纪念日 vvvvvvvvv
		commemorateName=new JLabel();
		commemorateName.setFont(bigFont);
		//内容显示区域
		bodyArea=new JPanel();
		bodyArea.setOpaque(false);
		// The gap between body rows is a twentieth of the panel width, so a 400-pixel-wide image
		// gives the row spec "[top]20[top]".
		int space=getWidth()/20;
		bodyArea.setLayout(new MigLayout("inset 0","[28%,right][67%,left][5%]","[top]"+space+"[top]"));
		add(bodyArea,"cell 0 3, growx");
		//vvvvvvvvv 普通事项 vvvvvvvvv
		startTimeK=createKey(adapterUtil.getLocalString("Cloud_ToDoCard_Field_StartDate"));
		startTime=new JLabel();
		startTime.setFont(smallFont);
		endTimeK=createKey(adapterUtil.getLocalString("Cloud_ToDoCard_Field_EndDate"));
		endTime=new JLabel();
		endTime.setFont(smallFont);
		addressK=createKey(adapterUtil.getLocalString("Cloud_ToDoCard_Field_Address"));
		address=new JLabel();
		address.setFont(smallFont);
		contactK=createKey(adapterUtil.getLocalString("Cloud_ToDoCard_Field_Contacts"));
		contact=new JLabel();
		contact.setFont(smallFont);
		noteK=createKey(adapterUtil.getLocalString("Cloud_ToDoCard_Field_Note"));
		note=new JLabel();
		note.setFont(smallFont);
		//vvvvvvvvv 纪念日 vvvvvvvvv
		commemorateTimeK=createKey(adapterUtil.getLocalString("Cloud_Commemorated_Field_Date"));
		commemorateTime=new JLabel();
		commemorateTime.setFont(smallFont);
		beforeDayK=createKey(adapterUtil.getLocalString("TimeFlow_Editor_Label_beforeday3"));
		beforeDay=new JLabel();
		beforeDay.setFont(smallFont);
		afterDayK=createKey(adapterUtil.getLocalString("TimeFlow_Editor_Label_afterday3"));
		afterDay=new JLabel();
		afterDay.setFont(smallFont);
		eventK=createKey(adapterUtil.getLocalString("Cloud_Commemorated_Field_Event"));
		event=new JLabel();
		event.setFont(smallFont);
		processK=createKey(adapterUtil.getLocalString("Cloud_Commemorated_Field_Process"));
		process=new JLabel();
		process.setFont(smallFont);

	}
	
	/**
	 * 显示数据
	 * @param message
	 */
	public void showData(DordeniaChannelMessage message){
		// Clearing both areas first lets one card be refilled for another message without leftover
		// rows.
		headArea.removeAll();
		bodyArea.removeAll();
		//标题区域宽度
		int lWidth=(int) (getWidth()*0.9);
		// CloudUtils.isTodo on this type string picks the to-do layout; any other value falls
		// through to the commemoration layout.
		String nodeId=message.getBody().optJSONObject("data").optString("type");
		if(CloudUtils.isTodo(nodeId)){//普通事项
			addImagePiece((BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/timeflow/background/todo_background.jpg"));
			//标题
			if(message.getSubject()!=null&&!message.getSubject().trim().isEmpty()){
				name.setText(message.getSubject());
				// The plain subject set just above is immediately replaced by HTML from
				// CloudUtils.getHtmlString, built for the title width with the flag set to true.
				String html=CloudUtils.getHtmlString(new String[]{message.getSubject()},name.getFont(), true, lWidth,new int[]{2});
				name.setText(html);
				headArea.add(name,"cell 1 0");
			}
			//内容区域宽度
			lWidth=(int) (getWidth()*0.64);
			// row only advances when a pair is added, so missing fields leave no blank row.
			int row=0;
			SimpleDateFormat sdf = null; 
			String dateString=null;
			//开始时间
			Date sdate= OriDate.getDate(message.getBody().optJSONObject("data").optLong("start"));
			// A missing starttimetype counts as 0. Type 0 formats with TimeFormat1 and inserts the
			// weekday at the first space, type 1 formats with TimeFormat2 and appends the weekday,
			// and any other type shows the localized unset text.
			int stype=message.getBody().optJSONObject("data").optInt("starttimetype",0);
			if(stype==0){
				sdf = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat1"));
				dateString=sdf.format(sdate).replaceFirst(" ", " "+TimeFlowUtils.dateToWeek(sdate)+" ");
			}else if(stype==1){
				sdf = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat2"));
				dateString=sdf.format(sdate)+ " " + TimeFlowUtils.dateToWeek(sdate);
			}else{
				dateString=adapterUtil.getLocalString("TimeFlow_Info_Unset");
			}
			// The start row is added only when OriDate.getDate returned a date; dateString is used
			// only on that path.
			if(sdate!=null){
				bodyArea.add(startTimeK,"cell 0 "+row);
				String html=CloudUtils.getHtmlString(new String[]{dateString},startTime.getFont(),false,lWidth,new int[]{1});
				startTime.setText(html);
				bodyArea.add(startTime,"cell 1 "+row);
				row++;
			}
			//结束时间
			Date edate= OriDate.getDate(message.getBody().optJSONObject("data").optLong("end"));
			// The end time repeats the same three-way choice, driven by endtimetype.
			int etype=message.getBody().optJSONObject("data").optInt("endtimetype",0);
			if(etype==0){
				sdf = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat1"));
				dateString=sdf.format(edate).replaceFirst(" ", " "+TimeFlowUtils.dateToWeek(edate)+" ");
			}else if(etype==1){
				sdf = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat2"));
				dateString=sdf.format(edate)+ " " + TimeFlowUtils.dateToWeek(edate);
			}else{
				dateString=adapterUtil.getLocalString("TimeFlow_Info_Unset");
			}
			if(edate!=null){
				bodyArea.add(endTimeK,"cell 0 "+row);
				String html=CloudUtils.getHtmlString(new String[]{dateString},endTime.getFont(),false,lWidth,new int[]{1});
				endTime.setText(html);
				bodyArea.add(endTime,"cell 1 "+row);
				row++;
			}
			//地点
			String location=message.getBody().optJSONObject("data").optString("location");
			// The location row appears only for non-blank text and uses a larger int array entry
			// than the date rows.
			if(location!=null&&!location.trim().isEmpty()){
				bodyArea.add(addressK,"cell 0 "+row);
				String html=CloudUtils.getHtmlString(new String[]{location},address.getFont(),false,lWidth,new int[]{3});
				address.setText(html);
				bodyArea.add(address,"cell 1 "+row);
				row++;
			}
			//联系人
			String connectBy=message.getBody().optJSONObject("data").optString("connectby");
			if(connectBy!=null&&!connectBy.trim().isEmpty()){
				bodyArea.add(contactK,"cell 0 "+row);
				String connectPhone=message.getBody().optJSONObject("data").optString("connectphone");
				String html=null;
				// When a phone is present it is passed as a second string after the contact name,
				// with one array entry per string.
				if(connectPhone!=null&&!connectPhone.trim().isEmpty()){
					html=CloudUtils.getHtmlString(new String[]{connectBy,connectPhone},contact.getFont(), false, lWidth,new int[]{1,1});
				}else{
					html=CloudUtils.getHtmlString(new String[]{connectBy},contact.getFont(), false, lWidth,new int[]{1});
				}
				contact.setText(html);
				bodyArea.add(contact,"cell 1 "+row);
				row++;
			}
			//备注
			String comment=message.getBody().optJSONObject("data").optString("comment");
			// The note is the last to-do row, so row is not advanced after it.
			if(comment!=null&&!comment.trim().isEmpty()){
				bodyArea.add(noteK,"cell 0 "+row);
				String html=CloudUtils.getHtmlString(new String[]{comment},contact.getFont(), false, lWidth,new int[]{3});
				note.setText(html);
				bodyArea.add(note,"cell 1 "+row);
			}
		}else{//纪念日
			addImagePiece((BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/timeflow/background/commemorate_background.jpg"));
			if(message.getSubject()!=null&&!message.getSubject().trim().isEmpty()){
				commemorateName.setText(message.getSubject());
				String html=CloudUtils.getHtmlString(new String[]{message.getSubject()},commemorateName.getFont(), true, lWidth,new int[]{2});
				commemorateName.setText(html);
				headArea.add(commemorateName,"cell 1 0");
			}
			lWidth=(int) (getWidth()*0.64);
			int row=0;
			//时间
			Date date= OriDate.getDate(message.getBody().optJSONObject("data").optLong("commemortime"));
			String calendartype = message.getBody().optJSONObject("data").optString("calendartype");
			if(date!=null){
				bodyArea.add(commemorateTimeK,"cell 0 "+row);
				String dateString = null;
				// Calendar type "1" shows the date in lunar form via
				// ChineseCalendarUtils.solarToLunar; any other value uses the solar TimeFormat2
				// pattern.
				if(calendartype != null && calendartype.trim().equals("1")) {
					dateString = ChineseCalendarUtils.solarToLunar(date);
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat2"));
					dateString = sdf.format(date);
				}
				String html=CloudUtils.getHtmlString(new String[]{dateString},commemorateTime.getFont(), false, lWidth,new int[]{1});
				commemorateTime.setText(html);
				bodyArea.add(commemorateTime,"cell 1 "+row);
				row++;
				// vvvvvvvvvv 已经过去天数 vvvvvvvvvv
				int space=adapterUtil.getGlobalBaseSize("SPACING");
				// calculateBeforeDay is negative for a future date, so the elapsed row is shown
				// only for today or a past date.
				long beforeDayNum = calculateBeforeDay(date);
				if (beforeDayNum >= 0) {
					String format = generateBeforeDayFormat(date, beforeDayNum);
					String formatStr = String.format(adapterUtil.getLocalString("Cloud_BeforeDay_Format"),format);
					bodyArea.add(beforeDayK, "cell 0 " + row);
					html = CloudUtils.getHtmlString(new String[] { formatStr },beforeDay.getFont(), false, lWidth+space*40,new int[] { 1 });//cell中带空格，针对此，加宽大小
					beforeDay.setText(html);
					bodyArea.add(beforeDay, "cell 1 " + row);
					row++;
				}
				// ^^^^^^^^^^^^ 已经过去天数 ^^^^^^^^^^^^
				//距下一个纪念日
				Date nextTime = calculateNextDate(date, calendartype);
				long afterDayNum = calculateAfterDay(nextTime);
				String targetStr = adapterUtil.getLocalString("Cloud_AfterDay_Target");
				// The lunar flag repeats the earlier calendar test, so the target date is shown in
				// the same calendar as the stored date.
				boolean lunar = (calendartype != null && calendartype.equals("1"));
				if (lunar) {//农历
					String time = ChineseCalendarUtils.solarToLunar(nextTime);
					targetStr = String.format(targetStr, time);
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat2"));
					targetStr = String.format(targetStr, sdf.format(nextTime));
					
				}
				String formatStr = String.format(adapterUtil.getLocalString("Cloud_AfterDay_Format"), afterDayNum);
				bodyArea.add(afterDayK, "cell 0 " + row);
				// The target date and the day count are passed as two strings, one array entry
				// each.
				html = CloudUtils.getHtmlString(new String[] { targetStr, formatStr },afterDay.getFont(), false, lWidth+space*40,new int[] { 1, 1 });//cell中带空格，针对此，加宽大小
				afterDay.setText(html);
				bodyArea.add(afterDay, "cell 1 " + row);
				row++;
				//距下一个纪念日 END
			}
			//事件
			String eventName=message.getBody().optJSONObject("data").optString("eventname");
			// The event row is added only for a non-blank event name, after any date rows.
			if(eventName!=null&&!eventName.trim().isEmpty()){
				bodyArea.add(eventK,"cell 0 "+row);
				String html=CloudUtils.getHtmlString(new String[]{eventName},event.getFont(),false,lWidth,new int[]{2});
				event.setText(html);
				bodyArea.add(event,"cell 1 "+row);
				row++;
			}
			//过程
			String procname=message.getBody().optJSONObject("data").optString("procname");
			// The process row is last, so row is not advanced after it.
			if(procname!=null&&!procname.trim().isEmpty()){
				bodyArea.add(processK,"cell 0 "+row);
				String html=CloudUtils.getHtmlString(new String[]{procname},process.getFont(),false,lWidth,new int[]{3});
				process.setText(html);
				bodyArea.add(process,"cell 1 "+row);
			}
		}
		
		// Children were removed and re-added, so the layout must be revalidated before repainting.
		revalidate();
		repaint();
		
	}
	
	
	/**
	 * Truncates today and the target to local midnight and divides the difference by a day in
	 * milliseconds; a target of 1 Mar seen on 4 Mar gives 3, and a future target gives a negative
	 * count.
	 */
	private long calculateBeforeDay(Date time) {
		long millisOfDay = 24 * 60 * 60 * 1000;
		Calendar current = Calendar.getInstance();
		current.set(Calendar.HOUR_OF_DAY, 0);
		current.set(Calendar.MINUTE, 0);
		current.set(Calendar.SECOND, 0);
		current.set(Calendar.MILLISECOND, 0);
		long currTime = current.getTimeInMillis();
		Calendar target = Calendar.getInstance();
		target.setTime(time);
		target.set(Calendar.HOUR_OF_DAY, 0);
		target.set(Calendar.MINUTE, 0);
		target.set(Calendar.SECOND, 0);
		target.set(Calendar.MILLISECOND, 0);
		long targetTime = target.getTimeInMillis();
		return (currTime - targetTime) / millisOfDay;
	}
	
	/**
	 * Splits the elapsed time into years, months and days; when today is not after the target all
	 * three stay 0.
	 */
	private String generateBeforeDayFormat(Date time,long beforeDay) {
		Calendar target = Calendar.getInstance();
		target.setTime(time);
		target.set(Calendar.HOUR_OF_DAY, 0);
		target.set(Calendar.MINUTE, 0);
		target.set(Calendar.SECOND, 0);
		target.set(Calendar.MILLISECOND, 0);
	
		Calendar current = Calendar.getInstance();
		current.set(Calendar.HOUR_OF_DAY, 0);
		current.set(Calendar.MINUTE, 0);
		current.set(Calendar.SECOND, 0);
		current.set(Calendar.MILLISECOND, 0);
		
		
		//计算时间差
		int positiveYear = 0;
		int positiveMonth = 0;
		int positiveDay = 0;
		if(current.after(target)){
			//计算时间差
			int nowYear = current.get(Calendar.YEAR);
			int nowMonth = current.get(Calendar.MONTH)+1;
			int nowDay = current.get(Calendar.DAY_OF_MONTH);
			
			int destYear = target.get(Calendar.YEAR);				//计算年限差
			int destMonth = target.get(Calendar.MONTH)+1;
			int destDay = target.get(Calendar.DAY_OF_MONTH);
			// This first year count is lowered by one below when this year's anniversary has not
			// yet been reached.
			if(nowYear > destYear){
				positiveYear = nowYear - destYear;
			}
			// When today is 29 Feb, the day drops to 28 unless the target year is not leap with a
			// target month after February and more than four years elapsed, or the target year is
			// leap with a target month up to February. For a target of 29 Feb 2020 seen on 29 Feb
			// 2024 the day stays 29, giving 4 years, 0 months, 0 days.
			if((2==nowMonth)&&(29==nowDay)) {
				if(isLeapYear(destYear)){
					if(destMonth>2){//如果昨年是闰年，且目标月份大于2月，取当月最后一天
						nowDay = 28;
					}
				} else if(positiveYear > 4){
					if(destMonth<=2){//如果昨年不是闰年，且目标月份小于等于2月，取当月最后一天
						nowDay = 28;
					}
				} else {
					nowDay = 28;
				}
			}
			// For a target of 20 Jun 2020 seen on 10 Jan 2024, January precedes June, so the year
			// count falls from 4 to 3.
			if(nowMonth < destMonth || nowMonth == destMonth && nowDay < destDay){
				positiveYear = positiveYear - 1;
			}
			
			// Borrowed days use the length of the month before today, or the target's day when that
			// month is shorter. For example, a target of 15 Mar 2020 and a today of 10 Jan 2024
			// give 4-1=3 years, 12-3+1-1=9 months and 31-15+10=26 days.
			Calendar prevMonth = (Calendar) current.clone();
			prevMonth.add(Calendar.MONTH, -1);
			int destMonthDays = Math.max(prevMonth.getActualMaximum(Calendar.DAY_OF_MONTH), destDay);
			// When today's month is earlier, months wrap around the year end; a day short of the
			// target's day borrows a month as days.
			if(nowMonth < destMonth){				//计算月份差
				positiveMonth = 12 - destMonth + nowMonth;
				if(nowDay < destDay){
					positiveMonth = positiveMonth - 1;
					positiveDay = destMonthDays - destDay + nowDay;
				}else{
					positiveDay = nowDay - destDay;
				}
			}else if(nowMonth > destMonth){
				positiveMonth = nowMonth - destMonth;
				if(nowDay < destDay){
					positiveMonth = positiveMonth - 1;
					positiveDay = destMonthDays - destDay + nowDay;
				}else{
					positiveDay = nowDay - destDay;
				}
			}else{
				if(nowDay < destDay){
					positiveMonth = 12 - destMonth + nowMonth -1;
					positiveDay = destMonthDays - destDay + nowDay;
				}else{
					positiveDay = nowDay - destDay;
				}
			}
		}
		// Only non-zero parts are appended in year, month, day order; if all are zero the day
		// format is used with 0, so the text is never empty.
		StringBuilder dateValue = new StringBuilder();
		if(positiveYear > 0){
			dateValue.append(String.format(adapterUtil.getLocalString("TimeFlow_Editor_BeforeDay_ContentYear"),positiveYear));
		}
		if(positiveMonth > 0){
			dateValue.append(String.format(adapterUtil.getLocalString("TimeFlow_Editor_BeforeDay_ContentMonth"),positiveMonth));
		}
		if(positiveDay > 0){
			dateValue.append(String.format(adapterUtil.getLocalString("TimeFlow_Editor_BeforeDay_ContentDay"),positiveDay));
		}
		if(dateValue.toString().isEmpty()){
			dateValue.append(String.format(adapterUtil.getLocalString("TimeFlow_Editor_BeforeDay_ContentDay"),0));
		}
		return dateValue.toString();
	}
	
	/**
	 * Reuses one Calendar, first for today and then for the next date, both at local midnight; a
	 * next date ten days ahead gives 10.
	 */
	private long calculateAfterDay(Date nextDate) {
		long millisOfDay = 24 * 60 * 60 * 1000;
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long currTime = calendar.getTimeInMillis();
		calendar.setTime(nextDate);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long nextTime = calendar.getTimeInMillis();
		return (nextTime - currTime) / millisOfDay;
	}

	/**
	 * Tries the stored date moved into each year from its own year up to next year and stops at
	 * the first whose local day is today or later. For 5 Jun 2019 seen on 1 Jul 2024, 5 Jun 2024
	 * has passed, so 5 Jun 2025 is returned. If no year matches, the last date tried is returned.
	 */
	private Date calculateNextDate(Date recentTime, String calendarType) {
		Date currentTime = new Date();
		boolean lunar = (calendarType != null && calendarType.equals("1"));
		int recentYear;
		int currentYear;
		if (lunar) {//农历
			recentYear = ChineseCalendarUtils.getLunarYear(recentTime);
			currentYear = ChineseCalendarUtils.getLunarYear(currentTime);
		}else{
			Calendar cal = Calendar.getInstance();
			cal.setTime(recentTime);
			recentYear = cal.get(Calendar.YEAR);
			cal.setTime(currentTime);
			currentYear = cal.get(Calendar.YEAR);
		}
		long millisOfDay = 24 * 60 * 60 * 1000;
		Date realDate = recentTime;
		for (int i = recentYear; i < currentYear + 2; i++) {
			// Each pass restarts from the stored date, so each year shift is computed from the
			// original rather than from the previous pass.
			realDate = recentTime;
			if (lunar) {
				realDate = ChineseCalendarUtils.lunarChangeFieldToSolar(realDate, Calendar.YEAR + 800, i);
			} else{
				Calendar cal = Calendar.getInstance();
				cal.setTime(realDate);
				// Calendar.add moves the year by the difference and keeps the day within the
				// target month, so 29 Feb becomes 28 Feb in a non-leap year.
				cal.add(Calendar.YEAR, i - cal.get(Calendar.YEAR));
				realDate = cal.getTime();
			}
			// Compares whole local calendar days, shifted by the default time zone offset.
			long day = (realDate.getTime() + TimeZone.getDefault().getOffset(realDate.getTime())) / millisOfDay;
			long nowMillis = System.currentTimeMillis();
			// Today's day number is computed with the same offset shift, so the comparison is day
			// against day and a same-day anniversary counts as upcoming.
			long currDay = (nowMillis + TimeZone.getDefault().getOffset(nowMillis)) / millisOfDay;
			if (day - currDay >= 0) {
				break;
			}
		}
		return realDate;
	}
	
	private boolean isLeapYear(int _year){
		// Gregorian rule: 2024 and 2000 are leap, 1900 is not.
		return ((_year)%4==0 && (_year)%100!=0 || (_year)%400==0);
	}
	
	/**
	 * Paints captions one character at a time, each centered in a rectangle as wide as that
	 * character. Characters found in the localized Cloud_Message_Field_Space string are drawn
	 * fully transparent but still advance offsetx, so they take up width without being seen.
	 */
	private JLabel createKey(String text){
		final JLabel label=new JLabel(text);
		label.setFont(smallFont);
		label.setUI(new MetalLabelUI(){
			 @Override
			protected void paintEnabledText(JLabel l, Graphics g, String s,
					int textX, int textY) {
				int offsetx=0;
				for(int i=0;i<s.length();i++){
					String str=s.substring(i,i+1);
					Color color=l.getForeground();
					if(adapterUtil.getLocalString("Cloud_Message_Field_Space").contains(str)){
						color=new Color(0,0,0,0);
					}
					int stringW=adapterUtil.getStringW(l.getFont(),str);
					OriPainter.drawStringInAreaCenter(g, new Area(new Rectangle(offsetx,1,stringW,l.getHeight())), str, l.getFont(), color);
					offsetx+=stringW;
				}
			}
		});
		return label;
	}
	
	/**
	 * Width of the first image piece, or 0 when there is no piece; createComps sizes the panel
	 * from it.
	 */
	public int getImageWidth(){
		if(getImagePieces()!=null&&!getImagePieces().isEmpty()){
			return getImagePieces().get(0).getPiece().getWidth();
		}
		return 0;
	}
	
	/**
	 * Height of the first image piece, or 0 when there is no piece, used with getImageWidth to
	 * size the panel.
	 */
	public int getImageHeight(){
		if(getImagePieces()!=null&&!getImagePieces().isEmpty()){
			return getImagePieces().get(0).getPiece().getHeight();
		}
		return 0;
	}

}
