/*
 * Edits one school timetable: its name, whether every lesson has the same length (10 to 120
 * minutes), and a start/end time row per lesson. Each LessonIndexTime row edits the SchoolTime
 * object it was built with. When the fixed-length option is on, end times are derived from start
 * plus the chosen minutes. Saving runs checkTable, which validates the fields and writes them into
 * the table; it then notifies the registered ChangeListeners with the table as the event source
 * and closes. A shared dirty flag, set by edits, makes closing without saving ask for
 * confirmation.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.app.explorer.widget.basic.OTimeField;
import com.dordenia.app.explorer.widget.basic.model.SchoolTime;
import com.dordenia.app.explorer.widget.basic.model.SchoolTimeTable;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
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
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * Description:课节时间编辑窗体<br>
 */
public class SchoolTimeTableFrame extends ONormalFrame implements ActionListener {

	private UIAdapterUtil adapter;
	private int space;

	/**
	 * Shared by every row and the frame. Parsing "HH:mm" gives a Date on the same base day, so
	 * before/after comparisons only compare the time of day.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

	private SchoolTimeTable table;

	// 课表其他表名字
	private List<String> otherTableNames;

	// 控件
	private OTextField timeTableName;
	private OCheckBox sameLessonMinute;
	private ComboBoxEditor lessonMinute;

	// 所有课节对应时间信息
	private List<LessonIndexTime> lessonTimeList;

	private List<ChangeListener> listeners;

	private int compHeight;

	private Handler handler;
	/**
	 * Set by the Handler on name, checkbox and combo changes, and by rows on time edits. It is
	 * cleared after construction and after a successful save, and read by doBeforeClose to decide
	 * whether to prompt.
	 */
	private boolean dirty = false;

	public SchoolTimeTableFrame(SchoolTimeTable table) {
		super("", "", true, new boolean[] { true, false, true });
		this.setMaximizable(false);
		this.setIconifiable(false);
		this.table = table;
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		lessonTimeList = new ArrayList<>();
		listeners = new ArrayList<>();
		handler = new Handler();
		createComps();
		// The Handler listeners are attached only after the components are built and filled, so
		// the initial text and selections do not count as user edits.
		dirty = false;
		timeTableName.getDocument().addDocumentListener(handler);
		sameLessonMinute.addActionListener(handler);
		lessonMinute.addActionListener(handler);
	}

	/**
	 * 创建控件
	 */
	private void createComps() {
		int row = 0;
		// 布局容器
		JPanel container = new JPanel();
		container.setBackground(Color.WHITE);
		Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
		// Top and bottom insets are four spacing units. The three columns hold labels (40%),
		// editors (30%, growing) and the remainder (20%).
		container.setLayout(new MigLayout("insets " + space * 4 + " 0 " + space * 4 + " 0", "[40%][30%,grow][20%]",
				"[center]"));

		// 课表名称
		JLabel timeTableNameTip = new JLabel(adapter.getLocalString("SchoolTimeTable_Info_Name"));
		timeTableNameTip.setFont(font);
		container.add(timeTableNameTip, "cell 0 0,right,gapright" + (space * 5) + "," + "gaptop " + (2 * space)
				+ ", growy,h " + compHeight + "!");
		timeTableName = new OTextField();
		String tableName = table.getTimeTableName();
		// A blank or missing name is shown as the localized default name, so the field is never
		// empty on open.
		if(tableName == null || tableName.trim().isEmpty()) {
			tableName = adapter.getLocalString("SchoolTimeTable_Info_DefaultName");
		}
		timeTableName.setText(tableName);
		container.add(timeTableName, "cell 1 0,grow" + "," + "gaptop " + (2 * space) + ", h " + compHeight + "!");

		// 各节课是否时长相同
		sameLessonMinute = new OCheckBox(adapter.getLocalString("SchoolTimeTable_Info_TimeLen"));
		sameLessonMinute.setFont(font);
		// The frame handles the "CHECK" command here, and the Handler is added later. A click
		// therefore both recomputes times and marks the frame dirty.
		sameLessonMinute.addActionListener(this);
		sameLessonMinute.setActionCommand("CHECK");
		sameLessonMinute.setSelected(table.isSameLessonMinutes());
		container.add(sameLessonMinute, "cell 0 1,right,gapright" + (space * 5) + "," + "gaptop " + (2 * space)
				+ ", growy,h " + compHeight + "!");
		ArrayList<String> items = new ArrayList<>();
		// 111 options give the strings "10" through "120". A stored minute count is selected by
		// matching its string form against these.
		for (int i = 0; i < 111; i++) {
			items.add((10 + i) + "");
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("option", items);
		lessonMinute = new ComboBoxEditor();
		lessonMinute.setValue(map);
		lessonMinute.addActionListener(this);
		lessonMinute.setActionCommand("MINUTE");
		if (table.isSameLessonMinutes()) {
			lessonMinute.setSelectedItem(table.getLessonMinutes() + "");
		} else {
			// With varying lengths the combo has no selection and is disabled. Its selected item
			// is then null, which actionPerformed skips.
			lessonMinute.setSelectedIndex(-1);
			lessonMinute.setEnabled(false);
		}
		container.add(lessonMinute, "cell 1 1,grow" + "," + "gaptop " + (2 * space) + ", h " + compHeight + "!");
		JLabel timeUnitTip = new JLabel(adapter.getLocalString("SchoolTimeTable_Info_Unit"));
		timeUnitTip.setFont(font);
		container.add(timeUnitTip, "cell 1 1,left," + "gaptop " + (2 * space) + ",growy, h " + compHeight + "!");

		// 各节课对应时间信息
		row = 1;
		// Rows 0 and 1 hold the name and the minutes, so the first lesson lands in row 2.
		for (SchoolTime time : table.getSchoolTimes()) {
			LessonIndexTime indexTime = new LessonIndexTime(time);
			row++;
			JLabel indexTimeTip = new JLabel(
					String.format(adapter.getLocalString("LessonIndex_Edit_Item"), time.getLessonIndex()));
			indexTimeTip.setFont(font);
			container.add(indexTimeTip,
					"cell 0 " + row + ",right,gapright" + (space * 5) + "," + "gaptop " + (2 * space) + ", h "
							+ compHeight + "!");
			container.add(indexTime, "cell 1 " + row + ",grow" + "," + "gaptop " + (2 * space) + ", h " + compHeight
					+ "!");
			lessonTimeList.add(indexTime);

			// With fixed lengths, end times are computed from the start, so the end field is not
			// editable.
			if (table.isSameLessonMinutes()) {
				indexTime.setEndTimeEnable(false);
			}
		}

		JScrollPane scrollPane = new JScrollPane(container);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBar(new OScrollBar(SwingConstants.VERTICAL, Color.GRAY));
		scrollPane.setBorder(null);
		this.setWorkPane(scrollPane);

		this.getBtnYes().setActionCommand("YES");
		this.getBtnYes().addActionListener(this);
		this.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));

		// If the frame is dirty, closing is blocked and a confirm frame opens. Only its Yes button
		// closes the confirm frame, turns off this hook so it does not prompt again, re-enables
		// closing and closes. If the frame is not dirty, the close goes ahead.
		setFrameExecuter(new OBaseFrameExecuter() {

			@Override
			public void doAfterClose() {
			}

			@Override
			public void doBeforeClose() {
				if (dirty) {
					final OConfirmFrame frame = showConfirmFrame(
							adapter.getLocalString("LessonTable_Info_CancelTip"));
					getFrame().setCloseEnabled(false);
					frame.getBtnYes().addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							frame.close();
							setDoBeforeCloseEnabled(false);
							getFrame().setCloseEnabled(true);
							getFrame().close();
						}
					});
				} else {
					getFrame().setCloseEnabled(true);
				}
			}
		});
	}

	/**
	 * Checks run in this order: the name is required, then it must differ from every name in
	 * otherTableNames (exact match after trimming), then the minutes are stored, then start times
	 * must not decrease. Each failure shows an alert and returns false. The trimmed name is
	 * written into the table before any check runs.
	 */
	private boolean checkTable() {
		table.setTimeTableName(timeTableName.getText().trim());
		String tableName = table.getTimeTableName();
		if(tableName == null || tableName.trim().isEmpty()) {
			showAlertFrame(adapter.getLocalString("SchoolTimeTable_Tip_NameRequired"));
			return false;
		}
		if(otherTableNames != null && !otherTableNames.isEmpty()) {
			for(String name : otherTableNames) {
				if(tableName.trim().equals(name)) {
					showAlertFrame(adapter.getLocalString("SchoolTimeTable_Tip_Rename"));
					return false;
				}
			}
		}
		boolean selected = sameLessonMinute.isSelected();
		table.setSameLessonMinutes(selected);
		if (selected) {
			Integer minute = Integer.parseInt((String) lessonMinute.getSelectedItem());
			if (minute != null) {
				table.setLessonMinutes(minute);
			}
		} else {
			// -1 is stored as the lesson length when lessons differ in length.
			table.setLessonMinutes(-1);
		}

		List<SchoolTime> list = new ArrayList<SchoolTime>();
		for (LessonIndexTime indexTime : lessonTimeList) {
			list.add(indexTime.getSchoolTime());
		}
		try {
			Date preTime = null;
			// Example: starts of 08:00, 08:50 and 08:40 fail at the third lesson, whose index goes
			// into the alert. Equal consecutive starts pass, because only before() rejects a time.
			for (SchoolTime time : list) {
				Date date = dateFormat.parse(time.getStartTime());
				if (preTime != null) {
					if (date.before(preTime)) {
						showAlertFrame(String.format(
								adapter.getLocalString("SchoolTimeTable_Tip_LargerThanLast"),
								time.getLessonIndex()));
						return false;
					}
				}
				preTime = date;
			}
			// The collected times are stored only after every lesson passes the order check.
			table.setSchoolTimes(list);
		} catch (Throwable ex) {
			OriLog.getLogger(SchoolTimeTableFrame.class).error(OriLog.logStack(ex));
			return false;
		}
		return true;
	}

	private void updateEndTimeEnable(boolean enable) {
		for (LessonIndexTime indexTime : lessonTimeList) {
			indexTime.setEndTimeEnable(enable);
		}
	}

	/**
	 * Only acts while the fixed-length box is checked. Each end becomes start plus minute when
	 * that stays before the next midnight. Example: 45 minutes from 08:00 gives an end of 08:45.
	 * From 23:30 the end would be 00:15, which crosses midnight. The first lesson then keeps its
	 * old end and moves its start back: an end of 23:50 gives a start of 23:05. Any later lesson
	 * instead copies the previous lesson's start and end.
	 */
	private void handleMinuteModified(int minute) {
		if (sameLessonMinute.isSelected()) {
			if (lessonTimeList != null && !lessonTimeList.isEmpty()) {
				Calendar calendar = Calendar.getInstance();
				try {
					calendar.setTime(dateFormat.parse(lessonTimeList.get(0).getSchoolTime().getStartTime()));
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					// Midnight after the first lesson's day. All times parse onto the same base
					// day, so this one cutoff serves every lesson.
					calendar.add(Calendar.DATE, 1);
					Date today = calendar.getTime();
					for (int i = 0; i < lessonTimeList.size(); i++) {
						SchoolTime time = lessonTimeList.get(i).getSchoolTime();
						calendar.setTime(dateFormat.parse(time.getStartTime()));
						calendar.add(Calendar.MINUTE, minute);
						Date end = calendar.getTime();
						if (end.before(today)) {
							// 课节结束时间不超过一天,则合理
							time.setEndTime(dateFormat.format(end));
						} else {
							// 课节结束时间超过一天:第一节由结束时间倒推开始时间,其余节沿用上一节的时间
							if (i == 0) {
								calendar.setTime(dateFormat.parse(time.getEndTime()));
								calendar.add(Calendar.MINUTE, -minute);
								Date start = calendar.getTime();
								time.setStartTime(dateFormat.format(start));
							} else {
								SchoolTime pre = lessonTimeList.get(i - 1).getSchoolTime();
								time.setStartTime(pre.getStartTime());
								time.setEndTime(pre.getEndTime());
							}
						}
						// Pushes the changed SchoolTime back into its row so both time fields show
						// the new values.
						lessonTimeList.get(i).setSchoolTime(time);
					}
				} catch (Throwable ex) {
					OriLog.getLogger(SchoolTimeTableFrame.class).error(OriLog.logStack(ex));
				}
			}
		}
	}

	/**
	 * Checking the box selects 45 minutes, derives every end time from it and locks the end
	 * fields. Unchecking clears and disables the combo and unlocks the end fields, keeping the
	 * current end times.
	 */
	private void handleCheckModified(boolean check) {
		if (check) {
			lessonMinute.setSelectedItem("45");
			lessonMinute.setEnabled(true);
			handleMinuteModified(45);
			updateEndTimeEnable(false);
		} else {
			lessonMinute.setSelectedIndex(-1);
			lessonMinute.setEnabled(false);
			updateEndTimeEnable(true);
		}
	}

	public void save() {
		boolean canSave = checkTable();
		// Clearing dirty before close keeps the before-close hook from asking to discard changes
		// that were just saved.
		if (canSave) {
			fireChangeEvent();
			dirty = false;
			this.close();
		}
	}

	private void fireChangeEvent() {
		ChangeEvent event = new ChangeEvent(table);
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

	/**
	 * The alert is locked to this frame, so the user must dismiss it before returning to the
	 * editor.
	 */
	public void showAlertFrame(String alterMessage) {
		OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), getFrameClass(), alterMessage,
				OConfirmFrame.ConfirmType.WARN);
		alert.open();
		alert.lockFrame(this);
	}

	/**
	 * Returns the confirm frame so the caller can attach its own handler to the Yes button.
	 */
	public OConfirmFrame showConfirmFrame(String alterMessage) {
		OConfirmFrame alert = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), getFrameClass(),
				alterMessage, OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
		alert.open();
		alert.lockFrame(this);
		return alert;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("CHECK".equals(cmd)) {
			handleCheckModified(sameLessonMinute.isSelected());
		} else if ("MINUTE".equals(cmd)) {
			Object item = lessonMinute.getSelectedItem();
			// No selection yields null, so clearing the combo when lengths vary does not trigger a
			// recalculation.
			if (item != null && item instanceof String) {
				Integer minute = Integer.parseInt((String) item);
				if (minute != null) {
					handleMinuteModified(minute);
				}
			}
		} else if ("YES".equals(cmd)) {
			save();
		}
	}

	public void setOtherTableNames(List<String> otherTableNames) {
		this.otherTableNames = otherTableNames;
	}

	/**
	 * One-shot focus timer. Each call to lockFrame replaces it with a new one.
	 */
	Timer timer;
	/**
	 * After the base locking, focus is requested on the name field 100 ms later, on the Swing
	 * event thread. The timer stops itself after the first tick so it does not repeat.
	 */
	@Override
	public void lockFrame(OBaseFrame lockFrame) {
		super.lockFrame(lockFrame);
		timer = new Timer(100, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(timeTableName != null) {
					timeTableName.requestFocusInWindow();
				}
				timer.stop();
			}
		});
		timer.start();
	}

	/**
	 * Description:课节编号和时间的对照表,根据lesson的开始结束时间变更而变更<br>
	 */
	class LessonIndexTime extends JPanel implements ChangeListener {

		/**
		 * The same SchoolTime instance handed in by the frame. Edits in this row change it
		 * directly, and checkTable reads it back through getSchoolTime.
		 */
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
			setLayout(new MigLayout("insets 0", "[40%,grow][20%,grow][40%,grow]", "[grow]"));
			lessonStart = new OTimeField(schoolTime.getStartTime());
			Dimension dim = lessonStart.getMinimumSize();
			// Both time fields use the start field's minimum size reduced by one pixel in height.
			lessonStart.setMinimumSize(new Dimension(dim.width, dim.height - 1));
			lessonStart.addChangeListener(this);
			lessonEnd = new OTimeField(schoolTime.getEndTime());
			lessonEnd.setMinimumSize(new Dimension(dim.width, dim.height - 1));
			lessonEnd.addChangeListener(this);
			line = new JSeparator(SwingConstants.HORIZONTAL);
			line.setPreferredSize(new Dimension(space * 6, 1));
			add(lessonStart, "cell 0 0,grow,gaptop 0");
			add(line, "cell 1 0,center,gaptop 0");
			add(lessonEnd, "cell 2 0,grow,gaptop 0");
		}

		public SchoolTime getSchoolTime() {
			return schoolTime;
		}

		/**
		 * Replaces the backing time and refreshes both fields to match it.
		 */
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
		 * A new start is checked before it is accepted. With fixed lengths, the end becomes start
		 * plus the chosen minutes if that is before the next midnight; otherwise an alert shows
		 * and the start field reverts. Without fixed lengths, a start before the old end is taken
		 * as is. Otherwise the end is pushed to one minute after the start: an old end of 09:00
		 * and a new start of 09:00 give 09:01, while a start of 23:59 would reach midnight and is
		 * rejected. A new end must be strictly after the start or it reverts. The frame is marked
		 * dirty even when a value reverts.
		 */
		@Override
		public void stateChanged(ChangeEvent e) {
			Object source = e.getSource();
			try {
				if (source == lessonStart) {
					// 课程开始时间变更
					String startStr = lessonStart.getTime();
					Date start = dateFormat.parse(startStr);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(start);
					Calendar deadlineCal = Calendar.getInstance();
					deadlineCal.setTime(start);
					deadlineCal.set(Calendar.HOUR_OF_DAY, 0);
					deadlineCal.set(Calendar.MINUTE, 0);
					deadlineCal.add(Calendar.DATE, 1);
					Date deadline = deadlineCal.getTime();
					
					if (sameLessonMinute.isSelected()) {
						// 各节课时间一样长,修改开始时间,会变更结束时间
						Integer minute = Integer
								.parseInt((String) lessonMinute.getSelectedItem());
						calendar.add(Calendar.MINUTE, minute);
						Date newEnd = calendar.getTime();
						if (newEnd.before(deadline)) {
							// 课程时间不超过一天
							schoolTime.setStartTime(startStr);
							schoolTime.setEndTime(dateFormat.format(newEnd));
							lessonEnd.setTime(schoolTime.getEndTime());
						} else {
							// 课程时间超过一天,提示并还原开始时间
							showAlertFrame(adapter.getLocalString("SchoolTimeTable_Tip_NotAllowMoreThanDay"));
							lessonStart.setTime(schoolTime.getStartTime());
						}
					} else {
						// 各节课时间不一样长,修改上课时间,如果不早于下课时间则下课时间顺延一分钟
						Date oldEnd = dateFormat.parse(schoolTime.getEndTime());
						if (start.before(oldEnd)) {
							// 更新的开始时间比下课时间早,即合理
							schoolTime.setStartTime(startStr);
						} else {
							calendar.add(Calendar.MINUTE, 1);
							Date newEnd = calendar.getTime();
							if (newEnd.before(deadline)) {
								// 课程时间不超过一天
								schoolTime.setStartTime(startStr);
								schoolTime.setEndTime(dateFormat.format(newEnd));
								lessonEnd.setTime(schoolTime.getEndTime());
							} else {
								// 课程时间超过一天,提示并还原开始时间
								showAlertFrame(adapter.getLocalString("SchoolTimeTable_Tip_NotAllowMoreThanDay"));
								lessonStart.setTime(schoolTime.getStartTime());
							}
						}
					}
					dirty = true;
					revalidate();
					repaint();
				} else if (source == lessonEnd) {
					// 课程结束时间变更
					String endStr = lessonEnd.getTime();
					Date end = dateFormat.parse(endStr);
					Date start = dateFormat.parse(schoolTime.getStartTime());
					if (end.after(start)) {
						// 下课时间必须比上课时间晚
						schoolTime.setEndTime(endStr);
					} else {
						showAlertFrame(adapter.getLocalString("SchoolTimeTable_Tip_LargerThanStartTime"));
						lessonEnd.setTime(schoolTime.getEndTime());
					}
					dirty = true;
					revalidate();
					repaint();
				}
			} catch (Throwable ex) {
				// A time that cannot be parsed, or a missing minute selection, is only logged and
				// leaves the backing time unchanged.
				OriLog.getLogger(LessonIndexTime.class).error(OriLog.logStack(ex));
			}
		}

	}
	
	/**
	 * Marks the frame dirty on any text insert or removal in the name field and on any checkbox or
	 * combo action.
	 */
	class Handler implements DocumentListener, ActionListener {

		@Override
		public void insertUpdate(DocumentEvent e) {
			dirty = true;
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			dirty = true;
		}

		/**
		 * Reports attribute changes rather than text changes, so it does not mark the frame dirty.
		 */
		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dirty = true;
		}
		
	}
}
