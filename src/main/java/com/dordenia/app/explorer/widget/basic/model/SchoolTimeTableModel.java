/*
 * Keeps a list of school timetables identified by id, each with per-lesson start and end times
 * held as HH:mm strings, together with display settings loaded from the global adapter.
 * addSchoolTimeTable and removeSchoolTimeTable change the list and notify the registered
 * ChangeListeners, while setData, setSchoolTimeTables and setMaxLessonNum change it without
 * notifying. maxLessonNum sets the lesson count: initSchoolTimeTable generates that many lessons
 * starting at 08:00, and setMaxLessonNum trims or pads each table's lessons to match. getData
 * returns only the tables whose name is not blank.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Image;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 上课时间表模型
 * 
 */
public class SchoolTimeTableModel {
	private List<SchoolTimeTable> schoolTimeTables; // 上课时间表

	private UIAdapterUtil adapter; // 全局数据适配器

	private String caption; // 标题

	private Color colorBg; // 背景色

	private Color colorTxt; // 文本颜色

	private int heightLine; // 组件高度

	private Image iamgeAdd; // 增加

	private Image iamgeMove; // 移除

	private String showName; // 显示名称

	private int space;// 间距

	/**
	 * This starts at 0, so initSchoolTimeTable builds an empty lesson list until it is set.
	 */
	private int maxLessonNum;// 一天最多课程数

	/**
	 * This is shared by all instances, and every time string is parsed and formatted in this
	 * 24-hour hour:minute form.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

	private int defaultInterval = 10;// 默认课程间隔时间，单位：分钟

	/**
	 * Listeners are notified in the order they were added, and a listener added twice is called
	 * twice.
	 */
	private List<ChangeListener> listeners;// 数据改变监听器

	public SchoolTimeTableModel() {
		adapter = UIAdapterUtil.getInstance();

		iamgeAdd = adapter
				.getGlobalImage("/basic/toolbar/plus_blue_enabled.png");
		iamgeMove = adapter
				.getGlobalImage("/basic/toolbar/minus_blue_enabled.png");
		heightLine = adapter.getGlobalBaseSize("COMP_HEIGHT");
		space = adapter.getGlobalBaseSize("SPACING");

		colorBg = adapter.getGlobalColor("WHITE");
		colorTxt = adapter.getGlobalColor("BLACK");

		showName = adapter
				.getLocalString("LessonTimePane_Info_SchoolTableTip");
		caption = adapter.getLocalString("SchoolTimeTable_Info_Caption");

		schoolTimeTables = new ArrayList<SchoolTimeTable>();
		listeners = new ArrayList<ChangeListener>();
	}

	public SchoolTimeTable getSchoolTimeTable(String id) {
		// Returns the first table whose id equals the argument, or null when none matches or the
		// list is empty.
		if (schoolTimeTables != null && !schoolTimeTables.isEmpty()) {
			for (SchoolTimeTable stt : schoolTimeTables) {
				if (stt.getId().equals(id)){
					return stt;
				}
			}
		}
		return null;
	}

	/**
	 * 增加、修改上课时间表
	 * 
	 * @param sst
	 */
	public void addSchoolTimeTable(SchoolTimeTable sst) {
		// A null table or a null id is ignored and no event fires. A table with the same id is
		// replaced in place and keeps its position; otherwise the new table is appended.
		if (sst == null || sst.getId() == null)
			return;
		int index = -1;
		for (int i = 0; i < schoolTimeTables.size(); i++) {
			if (schoolTimeTables.get(i).getId().equals(sst.getId())) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			schoolTimeTables.set(index, sst);
		} else {
			schoolTimeTables.add(sst);
		}
		fireChangeEvent();
	}

	/**
	 * 删除上课时间表
	 * 
	 * @param id
	 */
	public boolean removeSchoolTimeTable(String id) {
		if (schoolTimeTables != null && !schoolTimeTables.isEmpty()) {
			for (SchoolTimeTable stt : schoolTimeTables) {
				// Only the first match is removed, and the method returns at once, so the loop
				// never goes on over the list it has just changed. Listeners are told only when
				// something was actually removed.
				if (stt.getId().equals(id)) {
					boolean ret = schoolTimeTables.remove(stt);
					if (ret) {
						fireChangeEvent();
					}
					return ret;
				}
			}
		}
		return false;
	}

	/**
	 * 获取其他上课时间表名称，用于校验新增的时间表名称的有效性
	 * 
	 * @param id
	 * @return
	 */
	public List<String> getOtherSchoolTimeTableNames(String id) {
		List<String> list = new ArrayList<String>();
		if (schoolTimeTables != null && !schoolTimeTables.isEmpty()) {
			for (SchoolTimeTable stt : schoolTimeTables) {
				// The table with this id and any blank names are skipped. The names that are kept
				// are not trimmed.
				if (!stt.getId().equals(id)) {
					String name = stt.getTimeTableName();
					if (name != null && !name.trim().isEmpty()) {
						list.add(name);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Returns the live list, so changes made through it fire no change events.
	 */
	public List<SchoolTimeTable> getSchoolTimeTables() {
		return schoolTimeTables;
	}

	public void setSchoolTimeTables(List<SchoolTimeTable> schoolTimeTables) {
		this.schoolTimeTables = schoolTimeTables;
	}

	public UIAdapterUtil getAdapter() {
		return adapter;
	}

	public void setAdapter(UIAdapterUtil adapter) {
		this.adapter = adapter;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Color getColorBg() {
		return colorBg;
	}

	public void setColorBg(Color colorBg) {
		this.colorBg = colorBg;
	}

	public Color getColorTxt() {
		return colorTxt;
	}

	public void setColorTxt(Color colorTxt) {
		this.colorTxt = colorTxt;
	}

	public int getHeightLine() {
		return heightLine;
	}

	public void setHeightLine(int heightLine) {
		this.heightLine = heightLine;
	}

	public Image getIamgeAdd() {
		return iamgeAdd;
	}

	public void setIamgeAdd(Image iamgeAdd) {
		this.iamgeAdd = iamgeAdd;
	}

	public Image getIamgeMove() {
		return iamgeMove;
	}

	public void setIamgeMove(Image iamgeMove) {
		this.iamgeMove = iamgeMove;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public int getMaxLessonNum() {
		return maxLessonNum;
	}

	public void setMaxLessonNum(int maxLessonNum) {
		this.maxLessonNum = maxLessonNum;
		// 根据现有的上课时间表节数与最大上课节数逐个比较，查看节数是否需要增加、删除等
		handleSchoolTimes();
	}

	public void setData(ArrayList<SchoolTimeTable> sstList, int maxLessonNum) {
		// Clears and refills whatever list is currently held, which may be one passed to
		// setSchoolTimeTables. Lessons are not adjusted to the new maximum and no event fires.
		schoolTimeTables.clear();
		if(sstList!=null && !sstList.isEmpty()){
			for (SchoolTimeTable stt : sstList) {
				schoolTimeTables.add(stt);
			}
		}
		
		this.maxLessonNum = maxLessonNum;
	}

	public ArrayList<SchoolTimeTable> getData() {
		ArrayList<SchoolTimeTable> sstList = new ArrayList<SchoolTimeTable>();
		if (schoolTimeTables != null && !schoolTimeTables.isEmpty()) {
			for (SchoolTimeTable stt : schoolTimeTables) {
				// A table just set up by initSchoolTimeTable has an empty name, so it stays out of
				// the result until it is named. The returned tables are the same objects this
				// model holds.
				if (stt != null) {
					if (stt.getTimeTableName() != null
							&& !stt.getTimeTableName().trim().isEmpty()) {
						sstList.add(stt);
					}
				}
			}
		}

		return sstList;
	}

	/**
	 * 根据最大上课节数调整各上课时间表的节数
	 **/
	private void handleSchoolTimes() {
		if (!schoolTimeTables.isEmpty()) {
			for (SchoolTimeTable stt : schoolTimeTables) {
				List<SchoolTime> stList = stt.getSchoolTimes();
				if (stList != null && !stList.isEmpty()) {
					int size = stList.size();
					if (size > maxLessonNum) {
						// 删除节
						for (int i = size - 1; i >= 0; i--) {
							if (i > maxLessonNum - 1) {
								stList.remove(i);
							} else {
								break;
							}
						}
					} else if (size < maxLessonNum) {
						// 增加节，沿用上一节的时间
						try {
							// Each added lesson copies the current last lesson's times and takes
							// the next index. Six lessons whose last index is 6, with a maximum of
							// 8, gain lessons 7 and 8 carrying lesson 6's times. A failure is
							// logged and the loop moves on to the next table.
							for (int i = size; i < maxLessonNum; i++) {
								SchoolTime st = stList.get(stList.size() - 1);
								SchoolTime newst = new SchoolTime();
								newst.setLessonIndex(st.getLessonIndex() + 1);
								newst.setStartTime(st.getStartTime());
								newst.setEndTime(st.getEndTime());
								if (newst != null) {
									stList.add(newst);
								}
							}
						} catch (Throwable ex) {
							OriLog.getLogger(SchoolTimeTableModel.class).error(
									OriLog.logStack(ex));
						}
					}
				}
			}
		}
	}

	/**
	 * 创建一个上课时间表 并且由于时间表为中和排一週的每节时间为同一天内的时间，所以如果上课时间表存在上课时间，则根据上一节时间表显示时间，
	 * 根据课程时短为增加节时计算上课时间
	 * 
	 * @param lastst
	 *            申请增加上课时间表的上一节上课时间表
	 * @param samelessonminutes
	 *            是否所有节时间一致
	 * @param lessonMinutes
	 *            单节上课时间
	 * @return
	 */
	private SchoolTime createSchoolTime(SchoolTime lastst,
			boolean samelessonminutes, int lessonMinutes)
			throws ParseException {
		SchoolTime st = new SchoolTime();
		st.setLessonIndex(lastst.getLessonIndex() + 1);

		// With equal lesson lengths, the new lesson starts defaultInterval minutes after the
		// previous end and lasts lessonMinutes, so a last end of 08:45 with 45 minutes gives 08:55
		// to 09:40. An end time that does not parse throws ParseException.
		if (samelessonminutes) {
			// 所有时段单节时间同一
			Date date = dateFormat.parse(lastst.getEndTime());

			Calendar nextCal = Calendar.getInstance();
			Calendar calendar = Calendar.getInstance();

			calendar.setTime(date);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			nextCal.setTime(calendar.getTime());

			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.add(Calendar.DATE, 1);
			// The deadline is midnight after the parsed time's day. A result that reaches it, such
			// as a last end of 23:30 giving 00:25, falls back to copying the previous lesson's
			// times.
			Date deadline = calendar.getTime();

			nextCal.add(Calendar.MINUTE, defaultInterval + lessonMinutes);

			if (nextCal.getTime().before(deadline)) {
				st.setEndTime(dateFormat.format(nextCal.getTime()));
				nextCal.add(Calendar.MINUTE, -lessonMinutes);
				st.setStartTime(dateFormat.format(nextCal.getTime()));
			} else {
				// 如果超过当天，则按照上一节的时间
				st.setStartTime(lastst.getStartTime());
				st.setEndTime(lastst.getEndTime());
			}
		} else {
			// 所有时段单节时间不同一
			st.setStartTime(lastst.getStartTime());
			st.setEndTime(lastst.getEndTime());
		}

		return st;
	}

	/**
	 * 创建上课时间表
	 * 
	 * @param id
	 *            :上课时间表id
	 * @return
	 */
	public SchoolTimeTable createSchoolTimeTable(String id) {
		SchoolTimeTable stt = new SchoolTimeTable();
		stt.setId(id);

		return stt;
	}

	/**
	 * 设置上课时间表默认值
	 * 
	 * @param sst
	 */
	public void initSchoolTimeTable(SchoolTimeTable sst) {
		// This overwrites the table's lesson length, equal-length flag, name and lessons. The name
		// is left empty.
		int defaultLessonMinutes = 45;
		String defaultTimeTableName = "";

		sst.setLessonMinutes(defaultLessonMinutes);
		sst.setSameLessonMinutes(true);
		sst.setTimeTableName(defaultTimeTableName);

		// 根据时分分别生成最大节课数的时分表
		List<SchoolTime> list = new ArrayList<SchoolTime>();

		Calendar cal = Calendar.getInstance();

		// 以次日0点作为分界点，如果超过该时间点则取前一节课的上课时间
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DATE, 1);
		Date deadline = cal.getTime();

		// 8:00为默认上课时间点
		cal.add(Calendar.DATE, -1);
		cal.set(Calendar.HOUR_OF_DAY, 8);
		cal.set(Calendar.MINUTE, 0);
		// Lessons last 45 minutes with 10-minute breaks starting at 08:00: lesson 1 is
		// 08:00-08:45, lesson 2 is 08:55-09:40, and lesson 17 ends at 23:25. Lesson 18 would end
		// at 00:20, past midnight, so from there on each lesson copies the previous one's times.
		for (int i = 0; i < maxLessonNum; i++) {
			SchoolTime st = new SchoolTime();
			st.setLessonIndex(i + 1);
			String sStartTime = dateFormat.format(cal.getTime());
			cal.add(Calendar.MINUTE, defaultLessonMinutes);
			if (cal.getTime().before(deadline)) {
				st.setStartTime(sStartTime);
				st.setEndTime(dateFormat.format(cal.getTime()));
			} else {
				// 如果超过当天，则按照上一节的时间
				if (!list.isEmpty()) {
					SchoolTime lastst = list.get(list.size() - 1);
					st.setStartTime(lastst.getStartTime());
					st.setEndTime(lastst.getEndTime());
				}
			}
			
			list.add(st);
			// The break is added even after a copied lesson, so the calendar stays past midnight
			// and every later lesson also copies.
			cal.add(Calendar.MINUTE, defaultInterval);
		}
		sst.setSchoolTimes(list);

	}

	protected void fireChangeEvent() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener l : listeners) {
			l.stateChanged(event);
		}
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}
}
