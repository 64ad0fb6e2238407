/*
 * Finds festivals, holidays and solar terms over a date range or on a single day by matching each
 * day against lookup tables. Localized "key name" strings are read once when the class is
 * initialized, and the singleton's constructor splits them into four static maps keyed by
 * month-day, lunar date, or month plus week block plus weekday. getAllFestivals walks each day
 * after start and before end, builds that day's keys, and collects names from every matching table
 * and from solar terms computed for the surrounding years. It returns the collected entries
 * sorted. checkOneDayIsFestivals and isLunarFestival answer for one day from the same tables or
 * from localized strings.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.framework.common.date.LunarCalendar;
import com.dordenia.framework.common.date.LunarTools;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FestivalsManager {

	/**
	 * The four maps are static but filled here, so they hold data only after the first getInstance
	 * call; a repeated key keeps the value of the later entry.
	 */
	private FestivalsManager() {
		loadWestSolarFestivals();
		loadChinaSolarFestivals();
		loadLunarFestivals();
		loadWestFestivals();
	};

	private static FestivalsManager instance;

	/**
	 * Synchronized so that concurrent first calls create one instance and the static maps are
	 * loaded once.
	 */
	public static synchronized FestivalsManager getInstance() {
		if (instance == null) {
			instance = new FestivalsManager();
		}
		return instance;
	}

	
	/**
	 * Twenty-four localized names, each resolved a single time during class initialization.
	 */
	private static final String[] solarTerm = {
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_1"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_2"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_3"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_4"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_5"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_6"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_7"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_8"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_9"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_10"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_11"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_12"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_13"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_14"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_15"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_16"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_17"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_18"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_19"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_20"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_21"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_22"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_23"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_solarTerm_24") };

	// 国际的一些节日
	private static final String[] wsFtv = {
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wsFtv_1"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wsFtv_2"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wsFtv_3"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wsFtv_4"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wsFtv_5"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wsFtv_6"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wsFtv_7"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wsFtv_8"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wsFtv_9"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wsFtv_11"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wsFtv_12") };

	/**
	 * Each localized entry must read "MM-dd name", because fetchSolarFestivals and
	 * checkOneDayIsFestivals look days up with the MM-dd format.
	 */
	private static final String[] csFtv = {
		UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_csFtv_1"), 
		UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_csFtv_2"),
		UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_csFtv_3"), 
		UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_csFtv_4"),
		UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_csFtv_5"), 
		UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_csFtv_6"),
		UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_csFtv_7")};

	// 农历的一些节日
	private static final String[] lFtv = {
		UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lFtv_1"), 
		UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lFtv_2"),UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lFtv_3"),
		UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lFtv_4"),
		UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lFtv_5"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lFtv_6"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lFtv_7"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lFtv_8") };

	// 按月份、周次、星期确定的节日，如母亲节等
	private static final String[] wFtv = {
		UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wFtv_1"), 
		UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wFtv_2"), UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_wFtv_3") };

	// 存放国际上的固定日期的节日
	private static final HashMap<String, String> westSolarFtv = new HashMap<String, String>();

	// 存放国内的一些固定日期的节日
	private static final HashMap<String, String> chinaSolarFtv = new HashMap<String, String>();

	// 存放农历的一些节日
	private static final HashMap<String, String> lunarFtv = new HashMap<String, String>();

	// 存放按月份、周次、星期确定的节日，如母亲节等
	private static final HashMap<String, String> westFtv = new HashMap<String, String>();

	/**
	 * Splits each entry on single spaces and keeps only the first two tokens, so a name containing
	 * a space is cut at it, and an entry with no space throws ArrayIndexOutOfBoundsException
	 * inside the constructor. The other loaders follow the same rules.
	 */
	private void loadWestSolarFestivals() {
		String[] items;
		for (String wsfItem : wsFtv) {
			items = wsfItem.split(" ");// 格式为“日期 节日名称”
			westSolarFtv.put(items[0], items[1]);
		}
	}

	private void loadChinaSolarFestivals() {
		String[] items;
		for (String csfItem : csFtv) {
			items = csfItem.split(" ");// 格式为“日期 节日名称”
			chinaSolarFtv.put(items[0], items[1]);
		}
	}
	private void loadLunarFestivals() {
		String[] items;
		for (String lunItem : lFtv) {
			items = lunItem.split(" ");// 格式为“农历日期 节日名称”
			lunarFtv.put(items[0], items[1]);
		}
	}
	/**
	 * For example, the key "0526" means month 05, 7-day block 2 and weekday 6, which is Saturday
	 * after the shift in fetchSolarFestivals.
	 */
	private void loadWestFestivals() {
		String[] items;
		for (String lunItem : wFtv) {
			items = lunItem.split(" ");

			// 键为两位数字的月份 + 当月第几周 + 星期几
			westFtv.put(items[0], items[1]);
		}
	}

	/**
	 * Each call builds a new mFestivals list, so a list returned earlier is replaced, not updated;
	 * the order comes from TimeFlowFestivals' natural ordering.
	 */
	public List<TimeFlowFestivals> getAllFestivals(Date start, Date end) {
		doFetchFestivals(start, end);// 取出所有的节日
		if (mFestivals!=null) {
			Collections.sort(mFestivals);
		}
		return mFestivals;
	}


	/**
	 * Holds the result of the most recent getAllFestivals call and is shared by every caller of
	 * the singleton.
	 */
	List<TimeFlowFestivals> mFestivals;

	private void doFetchFestivals(Date start, Date end) {
		mFestivals = new ArrayList<TimeFlowFestivals>();

		// The flags passed here are only starting values; fetchSolarFestivals overwrites them
		// whenever a table matches.
		fetchSolarFestivals(start, end,true,false);
	}

	// 阳历节日的确定的算法
	private void fetchSolarFestivals(Date start, Date end,boolean isWestFtv,boolean isLunarFestival) {
		// The yyyy-MM-dd form feeds the lunar converter, the solar-term keys and getTFFestivals.
		// The MM-dd form serves the fixed-date tables.
		SimpleDateFormat _format = new SimpleDateFormat("yyyy-MM-dd");

		SimpleDateFormat _format1 = new SimpleDateFormat("MM-dd");
		String festivalName = "";

		// 存放所有的节气，键为阳历日期
		HashMap qiFtv;
		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		int startYear = cal.get(Calendar.YEAR);
		cal.setTime(end);
		int endYear = cal.get(Calendar.YEAR);
		LunarCalendar lc = new LunarCalendar();
		qiFtv = new HashMap();
		// Terms are computed for one year on each side of the range, so a range inside year N
		// loads the terms of N-1, N and N+1.
		for (int year = startYear-1; year <= endYear+1; year++) {// 考虑节假日可能跨年
			qiFtv.putAll(lc.qiCalc(year));
		}

		try {
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. The week is set to start on Sunday, so
			// the code shifts this to Sunday=0 through Saturday=6, matching the keys in westFtv.
			Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			
			// 一周的第一天是否是周日，如果是，星期数要减一
			boolean isFirstSunday = (calendar.getFirstDayOfWeek() == Calendar.SUNDAY);

			// The walk starts on the day after start; the Calendar from getInstance is lenient, so
			// day 31 plus one rolls over to the 1st of the next month.
			Date _date = start;  //日期赋值

			calendar.setTime(_date);
			int day_temp = calendar.get(Calendar.DAY_OF_MONTH);//取日
			calendar.set(Calendar.DAY_OF_MONTH, day_temp + 1);//设置为下一天
			_date=calendar.getTime();//设置当前日.

			String _lunar = "";
			int _tY;
			int _tM;
			int _tW;

			while (_date.before(end)) {// 计算开始之后到结束之前的日期
				festivalName = "";
				_lunar = LunarTools.solarTolunar(_format.format(_date));// 将_date（日期）转换为农历表示

				_tY = calendar.get(Calendar.YEAR);
				_tM = calendar.get(Calendar.MONTH) + 1;// 实际取值1-12

				_tW = calendar.get(Calendar.DAY_OF_WEEK);// 数字表示的星期
										

				// Moves calendar to the 1st to measure the offset; the setTime(_date) at the
				// bottom of the loop restores it before stepping, so this order must be kept.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				Date _firstDate = calendar.getTime();// 该月的第一天
				// Rounding the millisecond gap to whole days absorbs an hour of clock shift, and
				// dividing by 7 forms blocks counted from the 1st: on the 10th, 9 days / 7 = 1,
				// giving block 2, while days 1 to 7 form block 1.
				int _weeks = (int) (Math.round((_date.getTime() - _firstDate.getTime())/(24*60*60*1000.0))/7)+1;// 当月第几周
				if (isFirstSunday) {
					// 如果是周日开头，则减一
					_tW = _tW - 1;
				}

				// Only the month is zero-padded. Month 5, block 2 and Saturday (7 shifted to 6)
				// give "0526".
				String _wMonthDate = ((_tM < 10) ? ("0" + _tM) : _tM) + ""
						+ _weeks + "" + _tW;// 月份 + 当月第几周 + 星期

				// 判断农历节日，有则添加
				if (lunarFtv.containsKey(_lunar)) {
					if (!festivalName.equals(""))
						festivalName += "、";
					festivalName += lunarFtv.get(_lunar);
					isWestFtv=false;//农历中的都算中国节日
					isLunarFestival=true;//农历中的都算中国农历节日
				}

				// 判断按周次确定的节日，有则添加
				if (westFtv.containsKey(_wMonthDate)) {
					if (!festivalName.equals(""))
						festivalName += "、";
					festivalName += westFtv.get(_wMonthDate);
					isWestFtv=true;
					isLunarFestival=false;
					
				}


				// 判断westSolarFtv节日，有则添加
				if (westSolarFtv.containsKey(_format1.format(_date))) {
					if (!festivalName.equals(""))
						festivalName += "、";
					festivalName += westSolarFtv.get(_format1.format(_date));
					 isWestFtv=true;
					 isLunarFestival=false;//阳历节日为非农历节日
				}
				// 判断国内一些固定日期的节日，有则添加
				if (chinaSolarFtv.containsKey(_format1.format(_date))) {
					if (!festivalName.equals(""))
						festivalName += "、";
					festivalName += chinaSolarFtv.get(_format1.format(_date));
					isWestFtv=false;//是中国的节日，设置为非西方的节日
					isLunarFestival=false;
				}
				// 判断节气，并添加
				if (qiFtv.containsKey(_format.format(_date))) {
					if (!festivalName.equals(""))
						festivalName += "、";
					festivalName += qiFtv.get(_format.format(_date));
					isWestFtv=false;//是中国的节日，设置为非西方的节日
					isLunarFestival=false;
				}
				if (!festivalName.equals("")) {// 存在节日就创建
					
					// Adds one entry per day carrying all the joined names; getDate parses the
					// string back to midnight of that day.
					TimeFlowFestivals tff = getTFFestivals(_format.format(_date),festivalName,"",isWestFtv,isLunarFestival);
					mFestivals.add(tff);
				}
				// Points calendar back at _date, undoing the move to the 1st, then advances it by
				// one day.
				calendar.setTime(_date);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				calendar.set(Calendar.DAY_OF_MONTH, day + 1);
				_date = calendar.getTime();// 移到下一天

			}

		} catch (Exception ex) {
			// An exception ends the walk early, and the entries already added stay in mFestivals,
			// so the caller receives a partial list.
			Logger.getLogger(FestivalsManager.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private void fetchLunarFestivals(Date start, Date end) {

		SimpleDateFormat _format = new SimpleDateFormat("yyyy-MM-dd");

		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		// 一周的第一天是否是周日，如果是，星期数要减一

		boolean isFirstSunday = (calendar.getFirstDayOfWeek() == Calendar.SUNDAY);
		try {
			Date _date = start;
			calendar.setTime(_date);
			int day_temp = calendar.get(Calendar.DAY_OF_MONTH);//取日
			calendar.set(Calendar.DAY_OF_MONTH, day_temp + 1);//设置为下一天
			_date=calendar.getTime();//设置当前日.

			while (_date.before(end)) { // 计算开始到结束的日期，不包括结束的日期

				String _lunar = LunarTools.solarTolunar(_format.format(_date));// 将_date（日期）转换为农历表示
				int _tY = calendar.get(Calendar.YEAR);
				int _tM = calendar.get(Calendar.MONTH) + 1;// 实际取值1-12
				int _tD = calendar.get(Calendar.DAY_OF_MONTH);// 对应数字表示的日，
				int _tW = calendar.get(Calendar.DAY_OF_WEEK);// 数字表示的星期
				
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				Date _firstDate = calendar.getTime();// 该月的第一天
				int _weeks = (int) (Math.round((_date.getTime() - _firstDate.getTime())/(24*60*60*1000.0))/7)+1;// 当月第几周
				if (isFirstSunday) {
					// 如果是周日开头，则减一
					_tW = _tW - 1;
				}
				String _wMonthDate = ((_tM < 10) ? ("0" + _tM) : _tM) + ""
						+ _weeks + "" + _tW;

				String lunarHoliday = ""; // 农历节日
				// 计算农历节日
				if (lunarFtv.containsKey(_lunar)) {
					lunarHoliday = lunarFtv.get(_lunar);

					TimeFlowFestivals tff = getTFFestivals(_format.format(_date),lunarHoliday,"",false,true);
					mFestivals.add(tff);
				}
				// 判断按周次确定的节日，有则添加
				if (westFtv.containsKey(_wMonthDate)) {
					TimeFlowFestivals tff = getTFFestivals(_format.format(_date),westFtv.get(_wMonthDate),"",true,false);
					mFestivals.add(tff);
				}
				// 计算节气
				String solarTerms = ""; // 阳历节气的字符串表示
				int _m = _tM - 1;
				int _d = _tD - 1;
				if (_d == LunarTools.sTerm(_tY, _m * 2) - 1) {
					solarTerms = solarTerm[_m * 2];
				} else if (_d == LunarTools.sTerm(_tY, (_m * 2) + 1) - 1) {
					solarTerms = solarTerm[(_m * 2) + 1];
				} else {
					solarTerms = "";
				}
				if (!solarTerms.equals("")) {
					TimeFlowFestivals tff = getTFFestivals(_format.format(_date),solarTerms,"",false,true);
					mFestivals.add(tff);
				}

				calendar.setTime(_date);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				calendar.set(Calendar.DAY_OF_MONTH, day + 1);
				_date = calendar.getTime();// 移到下一天

			}
		} catch (Exception ex) {
			Logger.getLogger(FestivalsManager.class.getName()).log(Level.SEVERE, null, ex);
		}
	}


	/**
	 * Converts the date to its lunar string and returns true if it equals any of eight localized
	 * strings, which are looked up again on every call.
	 */
	public boolean isLunarFestival(Date date){
		boolean isLunarFestival = false;
		SimpleDateFormat _format = new SimpleDateFormat("yyyy-MM-dd");
		String festivalDate =LunarTools.solarTolunar(_format.format(date));

		String[] lFtv_ = {
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lunarFestivalsDate_1"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lunarFestivalsDate_2"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lunarFestivalsDate_3"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lunarFestivalsDate_4"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lunarFestivalsDate_5"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lunarFestivalsDate_6"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lunarFestivalsDate_7"),
			UIAdapterUtil.getInstance().getLocalString("TimeFlow_lable_lunarFestivalsDate_8")};


		for (int i =0;i<lFtv_.length;i++){
			if (festivalDate.equals(lFtv_[i]))
				isLunarFestival=true;
		}

		return isLunarFestival;


	}

	/**
	 *
	 * @param date :欲检查的日期
	 * @return 如果date对应的日为某个节日，则返回该节日对象，否则返回null
	 */
	public TimeFlowFestivals checkOneDayIsFestivals(Date date){
		// Checks only the fixed international, fixed national and lunar tables and joins names
		// with "/"; week-based festivals and solar terms are not consulted. An international match
		// sets isWestFtv, a lunar match sets isLunarFestival, and both can be true together. The
		// returned entry keeps the caller's date, including its time of day.
		SimpleDateFormat _format = new SimpleDateFormat("MM-dd");
		String strDate=_format.format(date);
		String strSolarFtv=westSolarFtv.get(strDate);
		String strChinaFtv=chinaSolarFtv.get(strDate);

		SimpleDateFormat _lun_format = new SimpleDateFormat("yyyy-MM-dd");
		String lunar=LunarTools.solarTolunar(_lun_format.format(date));
		String strLunarFtv=lunarFtv.get(lunar);

		boolean isWestFtv = false;//是否是西方节日
		boolean isLunarFestival = false;//是否是农历节日

		String ftvName="";

		if (strSolarFtv!=null){
			ftvName+=strSolarFtv;
			isWestFtv = true;
		}
		if (strChinaFtv!=null){
			if (ftvName.length()>0){
				ftvName+="/";
			}
			ftvName+=strChinaFtv;
		}
		if (strLunarFtv!=null){
			if (ftvName.length()>0){
				ftvName+="/";
			}

			ftvName+=strLunarFtv;
			isLunarFestival = true;
		}
		if (ftvName.length()>0)
			return new TimeFlowFestivals(date,ftvName,"",isWestFtv,isLunarFestival);
		else
			return null;
	}


	/**
	 * start is today, and the fetch skips its start, so the first day examined is tomorrow.
	 */
	public TimeFlowFestivals getRecentFestivals(){
		// start keeps the current time of day; adding 150 to DAY_OF_MONTH rolls leniently through
		// later months and lands exactly 150 days ahead.
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		Date start=calendar.getTime();

		calendar.set(Calendar.DAY_OF_MONTH, day + 150);

		Date end= calendar.getTime();

		List<TimeFlowFestivals> list = getAllFestivals(start,end);
		// Returns the first entry under TimeFlowFestivals' ordering. As a side effect, the shared
		// mFestivals list is replaced.
		if (list!=null&&list.size()>0)
			return list.get(0);
		else
			return null;
	}

	/**
	 *
	 * @param strDate 时间
	 * @param name 节日名称
	 * @param desc 节日描述
	 * @param isWest 是否西方的节日
	 * @param isLunarFestival  是否是农历节日
	 * @return 节日对象，日期无法解析时返回null
	 */
	private TimeFlowFestivals getTFFestivals(String strDate,String name,String desc,Boolean isWest,Boolean isLunarFestival) {
		Date date = getDate(strDate);
		if (date != null) {
			return new TimeFlowFestivals(date, name, desc,isWest,isLunarFestival);
		} else{
			return null;
		}
	}


	/**
	 * A parse failure is logged and turned into null instead of being thrown.
	 */
	private Date getDate(String dateText) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return sdf.parse(dateText);
		} catch (ParseException e) {
			OriLog.getLogger(FestivalsManager.class).error(OriLog.logStack(e));
			return null;
		}
	}

	/**
	 * Delegates to LunarTools.today(), which decides the format of the returned string.
	 */
	public String getToday() {
		return LunarTools.today();
	}

}
