/*
 * Edits one school timetable in a dialog: its name, an optional uniform lesson length, and a
 * start/end time row per lesson. The constructor loads the table into widgets, and each row's
 * listener checks time edits at once and writes accepted values into that row's SchoolTime.
 * Ticking the checkbox or picking a minute count recomputes every row's end time from its start.
 * On Yes, checkTable copies the name, flag, minutes and rows into the table and validates them. On
 * success, change listeners receive an event whose source is the table, and the frame closes.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.app.explorer.widget.basic.OTimeField;
import com.dordenia.app.explorer.widget.basic.model.SchoolTime;
import com.dordenia.app.explorer.widget.basic.model.SchoolTimeTable;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * 节次表编辑页面
 */
public class SchoolTimeTableFrame extends ONormalFrame implements ActionListener {
	private UIAdapterUtil adapter;
	private int space;
	/**
	 * Shared "HH:mm" parser; parsed times fall on the epoch day, so the midnight deadlines below
	 * are always the start of the following day.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
	private SchoolTimeTable table;
	/**
	 * Names that this table may not reuse; null or empty disables the uniqueness check.
	 */
	private List<String> otherTableNames;

	private OTextField timeTableName;
	private OCheckBox sameLessonMinute;
	private ComboBoxEditor lessonMinute;
	/**
	 * One row per SchoolTime, in the order returned by getSchoolTimes; handleMinuteModified and
	 * checkTable both rely on this index order.
	 */
	private List<LessonIndexTime> lessonTimeList;
	/**
	 * Notified only after a save passes validation.
	 */
	private List<ChangeListener> listeners;
	private int compHeight;

	public SchoolTimeTableFrame(SchoolTimeTable table) {
		super("", "", true, new boolean[] { true, false, true });
		this.setMaximizable(false);
		this.setIconifiable(false);
		this.table = table;
		this.adapter = UIAdapterUtil.getInstance();
		this.space = this.adapter.getGlobalBaseSize("SPACING");
		this.compHeight = this.adapter.getGlobalBaseSize("COMP_HEIGHT");
		this.lessonTimeList = new ArrayList<LessonIndexTime>();
		this.listeners = new ArrayList<ChangeListener>();
		// createComps reads adapter, space, compHeight and both lists, so they must be set before
		// this call.
		this.createComps();
	}

	private void createComps() {
		int row = 0;
		JPanel container = new JPanel();
		container.setBackground(Color.WHITE);

		Font font = adapter.getGlobalFont("DESCRIPTION_FONT");

		// Three columns (labels, editors, spare) with top and bottom insets of four spacing units.
		container.setLayout(new MigLayout("insets " + space * 4 + " 0 " + space * 4 + " 0", // Layout Constraints
				// Column Constraints
				"[40%][30%,grow][20%]",
				// Row Constraints
				"[center]"));
		JLabel timeTableNameTip = new JLabel(this.adapter.getLocalString("SchoolTimeTable_Info_Name"));
		timeTableNameTip.setFont(font);
		container.add(timeTableNameTip, "cell 0 0,right,gapright" + (space * 5) + ",gaptop " + space * 2
				+ ", growy,h " + compHeight + "!");
		this.timeTableName = new OTextField();
		String tableName = this.table.getTimeTableName();
		// The default name is only displayed here; the table is not renamed until checkTable runs.
		if (tableName == null || tableName.trim().isEmpty()) {
			tableName = this.adapter.getLocalString("SchoolTimeTable_Info_DefaultName");
		}
		this.timeTableName.setText(tableName);
		container.add(this.timeTableName, "cell 1 0,grow,gaptop " + space * 2 + ", h " + compHeight + "!");
		this.sameLessonMinute = new OCheckBox(this.adapter.getLocalString("SchoolTimeTable_Info_TimeLen"));
		this.sameLessonMinute.setFont(font);
		this.sameLessonMinute.addActionListener(this);
		this.sameLessonMinute.setActionCommand("CHECK");
		this.sameLessonMinute.setSelected(this.table.isSameLessonMinutes());
		container.add(this.sameLessonMinute, "cell 0 1,right,gapright" + (space * 5) + ",gaptop " + space * 2
				+ ", growy,h " + compHeight + "!");
		// i runs from 0 to 110, so the options are the strings "10" through "120" minutes.
		List items = new ArrayList();
		for (int i = 0; i < 111; i++) {
			items.add(10 + i + "");
		}
		HashMap values = new HashMap();
		values.put("option", items);
		this.lessonMinute = new ComboBoxEditor();
		this.lessonMinute.setValue(values);
		this.lessonMinute.addActionListener(this);
		this.lessonMinute.setActionCommand("MINUTE");
		// In non-uniform mode the combo shows no selection and stays disabled until the checkbox
		// is ticked.
		if (this.table.isSameLessonMinutes()) {
			this.lessonMinute.setSelectedItem(this.table.getLessonMinutes() + "");
		} else {
			this.lessonMinute.setSelectedIndex(-1);
			this.lessonMinute.setEnabled(false);
		}
		container.add(this.lessonMinute, "cell 1 1,grow,gaptop " + space * 2 + ", h " + compHeight + "!");
		JLabel timeUnitTip = new JLabel(this.adapter.getLocalString("SchoolTimeTable_Info_Unit"));
		timeUnitTip.setFont(font);
		// Shares cell 1 1 with the minute combo, so the unit label sits beside it.
		container.add(timeUnitTip, "cell 1 1,left,gaptop " + space * 2 + ",growy, h " + compHeight + "!");

		// Row 0 holds the name and row 1 the minutes; row is incremented before use, so lessons
		// start at row 2.
		row = 1;
		for (SchoolTime time : this.table.getSchoolTimes()) {
			LessonIndexTime indexTime = new LessonIndexTime(time);
			row++;
			// 添加序号
			JLabel indexTimeTip = new JLabel(String.format(this.adapter.getLocalString("LessonIndex_Edit_Item"),
					time.getLessonIndex()));
			indexTimeTip.setFont(font);
			container.add(indexTimeTip, "cell 0 " + row + ",right,gapright" + (space * 5) + ",gaptop " + space * 2
					+ ", h " + compHeight + "!");
			// 添加时间
			container.add(indexTime, "cell 1 " + row + ",grow,gaptop " + space * 2 + ", h " + compHeight + "!");
			this.lessonTimeList.add(indexTime);
			// With a uniform length, end times are derived from start plus minutes, so the end
			// field is read-only.
			if (this.table.isSameLessonMinutes()) {
				indexTime.setEndTimeEnable(false);
			}
		}

		JScrollPane scrollPane = new JScrollPane(container);
		// 20 is ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED.
		scrollPane.setVerticalScrollBarPolicy(20);
		scrollPane.setVerticalScrollBar(new OScrollBar(1, Color.GRAY));
		scrollPane.setBorder(null);
		this.setWorkPane(scrollPane);
		// Yes is routed to actionPerformed as "YES"; Close only changes its label.
		this.getBtnYes().setActionCommand("YES");
		this.getBtnYes().addActionListener(this);
		this.getBtnClose().setText(this.adapter.getGlobalString("Global_Button_Cancel"));
	}

	/**
	 * Fields are written into the table as they are checked, so a false return can leave the name,
	 * flag and minutes already updated.
	 */
	private boolean checkTable() {
		this.table.setTimeTableName(this.timeTableName.getText().trim());
		String tableName = this.table.getTimeTableName();
		if (tableName == null || tableName.trim().isEmpty()) {
			showAlertFrame(this.adapter.getLocalString("SchoolTimeTable_Tip_NameRequired"));
			return false;
		}
		if (this.otherTableNames != null && !this.otherTableNames.isEmpty()) {
			for (String name : this.otherTableNames) {
				// Exact, case-sensitive match against the trimmed name.
				if (tableName.trim().equals(name)) {
					showAlertFrame(this.adapter.getLocalString("SchoolTimeTable_Tip_Rename"));
					return false;
				}
			}
		}
		boolean selected = this.sameLessonMinute.isSelected();
		this.table.setSameLessonMinutes(selected);
		if (selected) {
			Integer minute = Integer.parseInt((String) this.lessonMinute.getSelectedItem());
			if (minute != null) {
				this.table.setLessonMinutes(minute.intValue());
			}
		} else {
			// -1 records that lessons have no common length.
			this.table.setLessonMinutes(-1);
		}
		List<SchoolTime> list = new ArrayList<SchoolTime>();
		for (LessonIndexTime indexTime : this.lessonTimeList) {
			list.add(indexTime.getSchoolTime());
		}
		// Starts must not decrease; equal starts pass because only before() rejects. For example,
		// 08:00, 08:55, 08:50 fails at the third lesson and reports its index. A parse failure is
		// logged and returns false without an alert, and the rows are not stored.
		Date preTime = null;
		try {
			for (SchoolTime time : list) {
				Date date = this.dateFormat.parse(time.getStartTime());
				if (preTime != null && date.before(preTime)) {
					showAlertFrame(String.format(this.adapter.getLocalString("SchoolTimeTable_Tip_LargerThanLast"),
							time.getLessonIndex()));
					return false;
				}
				preTime = date;
			}
			// The rows replace the table's list only after every start has passed.
			this.table.setSchoolTimes(list);
			return true;
		} catch (Throwable ex) {
			OriLog.getLogger(SchoolTimeTableFrame.class).error(OriLog.logStack(ex));
			return false;
		}
	}

	private void updateEndTimeEnable(boolean enable) {
		for (LessonIndexTime indexTime : this.lessonTimeList) {
			indexTime.setEndTimeEnable(enable);
		}
	}

	/**
	 * Deadline: a first start of 08:00 parses to 1970-01-01 08:00, hour and minute are zeroed
	 * (fields 11 and 12), and one day is added (field 5), giving 1970-01-02 00:00. Each row's end
	 * is start plus minute if that is before the deadline. Otherwise row 0 keeps its end and moves
	 * its start back, and later rows copy the previous row. Example: 45 minutes, row 0 at
	 * 23:30–23:50 becomes 23:05–23:50.
	 */
	private void handleMinuteModified(int minute) {
		if (this.sameLessonMinute.isSelected() && this.lessonTimeList != null && !this.lessonTimeList.isEmpty()) {
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.setTime(this.dateFormat.parse(((LessonIndexTime) this.lessonTimeList.get(0)).getSchoolTime()
						.getStartTime()));
				calendar.set(11, 0);
				calendar.set(12, 0);
				calendar.add(5, 1);
				Date deadline = calendar.getTime();
				for (int i = 0; i < this.lessonTimeList.size(); i++) {
					SchoolTime time = ((LessonIndexTime) this.lessonTimeList.get(i)).getSchoolTime();
					calendar.setTime(this.dateFormat.parse(time.getStartTime()));
					calendar.add(12, minute);
					Date end = calendar.getTime();
					if (end.before(deadline)) {
						time.setEndTime(this.dateFormat.format(end));
					} else {
						if (i == 0) {
							calendar.setTime(this.dateFormat.parse(time.getEndTime()));
							calendar.add(12, -minute);
							Date start = calendar.getTime();
							time.setStartTime(this.dateFormat.format(start));
						} else {
							SchoolTime pre = ((LessonIndexTime) this.lessonTimeList.get(i - 1)).getSchoolTime();
							time.setStartTime(pre.getStartTime());
							time.setEndTime(pre.getEndTime());
						}
					}
					((LessonIndexTime) this.lessonTimeList.get(i)).setSchoolTime(time);
				}
			} catch (Throwable ex) {
				// Rows handled before the failing one keep their new times.
				OriLog.getLogger(SchoolTimeTableFrame.class).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Ticking always resets the length to 45 and recomputes all rows; unticking keeps the current
	 * end times and makes them editable again.
	 */
	private void handleCheckModified(boolean check) {
		if (check) {
			this.lessonMinute.setSelectedItem("45");
			this.lessonMinute.setEnabled(true);
			handleMinuteModified(45);
			updateEndTimeEnable(false);
		} else {
			this.lessonMinute.setSelectedIndex(-1);
			this.lessonMinute.setEnabled(false);
			updateEndTimeEnable(true);
		}
	}

	/**
	 * On failure the frame stays open; validation failures have already shown an alert.
	 */
	public void save() {
		boolean canSave = checkTable();
		if (canSave) {
			fireChangeEvent();
			close();
		}
	}

	private void fireChangeEvent() {
		// Listeners receive the edited table as the event source.
		ChangeEvent event = new ChangeEvent(this.table);
		for (ChangeListener l : this.listeners) {
			l.stateChanged(event);
		}
	}

	public void addChangeListener(ChangeListener l) {
		this.listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		this.listeners.remove(l);
	}

	/**
	 * Opens a warning alert and locks this frame behind it.
	 */
	public void showAlertFrame(String alterMessage) {
		OAlertFrame alert = new OAlertFrame(this.adapter.getGlobalString("Global_Title_Alert"),
				getFrameClass(), alterMessage, OConfirmFrame.ConfirmType.WARN);
		alert.open();
		alert.lockFrame(this);
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("CHECK".equals(cmd)) {
			handleCheckModified(this.sameLessonMinute.isSelected());
		} else if ("MINUTE".equals(cmd)) {
			Object item = this.lessonMinute.getSelectedItem();
			// A cleared selection (index -1) yields null and is ignored, so unticking does not
			// recompute times.
			if (item != null && (item instanceof String)) {
				Integer minute = Integer.parseInt((String) item);
				if (minute != null) {
					handleMinuteModified(minute.intValue());
				}
			}
		} else if ("YES".equals(cmd)) {
			save();
		}
	}

	/**
	 * Must be set before save for duplicate names to be rejected.
	 */
	public void setOtherTableNames(List<String> otherTableNames) {
		this.otherTableNames = otherTableNames;
	}

	/**
	 * One lesson's row: a start field, a separator and an end field, all backed by the same
	 * SchoolTime.
	 */
	class LessonIndexTime extends JPanel implements ChangeListener {
		private SchoolTime schoolTime;
		private OTimeField lessonStart;
		private OTimeField lessonEnd;
		private JSeparator line;

		public LessonIndexTime(SchoolTime schoolTime) {
			this.schoolTime = schoolTime;
			init();
		}

		private void init() {
			setBackground(Color.WHITE);
			setLayout(new MigLayout("insets 0", // Layout Constraints
					// Column Constraints
					"[40%,grow][20%,grow][40%,grow]",
					// Row Constraints
					"[grow]"));

			lessonStart = new OTimeField(schoolTime.getStartTime());
			Dimension dim = lessonStart.getMinimumSize();
			// Both time fields take the start field's minimum width and one pixel less than its
			// minimum height.
			lessonStart.setMinimumSize(new Dimension(dim.width, dim.height - 1));
			lessonStart.addChangeListener(this);
			lessonEnd = new OTimeField(schoolTime.getEndTime());
			lessonEnd.setMinimumSize(new Dimension(dim.width, dim.height - 1));
			lessonEnd.addChangeListener(this);
			line = new JSeparator(JSeparator.HORIZONTAL);
			line.setPreferredSize(new Dimension(SchoolTimeTableFrame.this.space * 6, 1));
			add(lessonStart, "cell 0 0,grow,gaptop 0");
			add(line, "cell 1 0,center,gaptop 0");
			add(lessonEnd, "cell 2 0,grow,gaptop 0");
		}

		public SchoolTime getSchoolTime() {
			return schoolTime;
		}

		public void setSchoolTime(SchoolTime schoolTime) {
			this.schoolTime = schoolTime;
			lessonStart.setTime(schoolTime.getStartTime());
			lessonEnd.setTime(schoolTime.getEndTime());
			revalidate();
			repaint();
		}

		public void setEndTimeEnable(boolean enable) {
			lessonEnd.setEnabled(enable);
			revalidate();
			repaint();
		}

		/**
		 * A start edit is accepted only if the resulting end stays before next midnight. In
		 * uniform mode the end becomes start plus minutes. Otherwise a start before the stored end
		 * is taken alone, and a later start pushes the end to start plus one minute. Example:
		 * stored end 10:45, new start 10:50, end becomes 10:51; new start 23:59 gives 00:00, equal
		 * to the deadline, so it is rejected and the field reverts.
		 */
		public void stateChanged(ChangeEvent e) {
			Object source = e.getSource();
			try {
				if (source == lessonStart) {
					String startStr = lessonStart.getTime();
					Date start = dateFormat.parse(startStr);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(start);
					Calendar deadlineCal = Calendar.getInstance();
					deadlineCal.setTime(start);
					deadlineCal.set(11, 0);
					deadlineCal.set(12, 0);
					deadlineCal.add(5, 1);
					Date deadline = deadlineCal.getTime();
					if (sameLessonMinute.isSelected()) {
						Integer minute = Integer.parseInt((String) lessonMinute.getSelectedItem());
						calendar.add(12, minute);
						Date newEnd = calendar.getTime();
						if (newEnd.before(deadline)) {
							schoolTime.setStartTime(startStr);
							schoolTime.setEndTime(dateFormat.format(newEnd));
							lessonEnd.setTime(schoolTime.getEndTime());
						} else {
							showAlertFrame(adapter.getLocalString("SchoolTimeTable_Tip_NotAllowMoreThanDay"));
							lessonStart.setTime(schoolTime.getStartTime());
						}
					} else {
						Date oldEnd = dateFormat.parse(schoolTime.getEndTime());
						if (start.before(oldEnd)) {
							schoolTime.setStartTime(startStr);
						} else {
							calendar.add(12, 1);
							Date newEnd = calendar.getTime();
							if (newEnd.before(deadline)) {
								schoolTime.setStartTime(startStr);
								schoolTime.setEndTime(dateFormat.format(newEnd));
								lessonEnd.setTime(schoolTime.getEndTime());
							} else {
								showAlertFrame(adapter.getLocalString("SchoolTimeTable_Tip_NotAllowMoreThanDay"));
								lessonStart.setTime(schoolTime.getStartTime());
							}
						}
					}
					revalidate();
					repaint();
				} else if (source == lessonEnd) {
					// The end must be strictly after the stored start; equal times are rejected
					// and the field reverts.
					String endStr = lessonEnd.getTime();
					Date end = dateFormat.parse(endStr);
					Date start = dateFormat.parse(schoolTime.getStartTime());
					if (end.after(start)) {
						schoolTime.setEndTime(endStr);
					} else {
						showAlertFrame(adapter.getLocalString("SchoolTimeTable_Tip_LargerThanStartTime"));
						lessonEnd.setTime(schoolTime.getEndTime());
					}
					revalidate();
					repaint();
				}
			} catch (Throwable ex) {
				// Parse failures are only logged, and the field may keep text that was not stored.
				OriLog.getLogger(LessonIndexTime.class).error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * After locking, the name field's focus request is deferred by 100 ms through a timer that
	 * stops after its first run.
	 */
	@Override
	public void lockFrame(OBaseFrame lockFrame) {
		super.lockFrame(lockFrame);
		timer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (timeTableName != null) {
					timeTableName.requestFocusInWindow();
				}
				timer.stop();
			}
		});
		timer.start();

	}
	/**
	 * Kept in a field so the listener can stop it; each lockFrame call replaces it.
	 */
	Timer timer;
}
