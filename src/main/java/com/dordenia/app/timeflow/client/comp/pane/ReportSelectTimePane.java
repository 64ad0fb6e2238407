/*
 * Builds a Swing panel where the user picks a report period on one of three tabs: week, month or a
 * custom date range. The group ids and their localized tab titles are kept in groupMap, and each
 * id maps to one pane in paneMap. Choosing a tab calls itemValueChanged, which passes the id to
 * switchTab; switchTab puts the matching pane into the center container and resets it to defaults.
 * A caller then hands a ReportModel to updateModel, which copies the start date, end date and
 * description from the pane currently shown. The custom pane also offers quick presets whose
 * ranges are worked out with Calendar arithmetic.
 */
package com.dordenia.app.timeflow.client.comp.pane;

import com.dordenia.framework.widget.basic.OptionLabel;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboxRemindEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateEditor;
import com.dordenia.app.timeflow.client.util.ReportUtil.ReportType;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.time.DateUtils;

/**
 * 多频度时间选择窗口<br>
 */
public class ReportSelectTimePane extends JPanel implements ItemSelectionListener {

	/**
	 * Shared source of sizes, colors, fonts and localized strings for this panel and all three
	 * inner panes.
	 */
	private UIAdapterUtil adapter;
	/**
	 * Base spacing unit read from the global "SPACING" size; the inner panes multiply it into
	 * MigLayout gaps and insets.
	 */
	public int space;
	private JPanel container;
	private OTabbedList tabbedList;
	/**
	 * Maps each group id to its tab title; the LinkedHashMap keeps insertion order, so tabs appear
	 * as week, month, custom.
	 */
	private Map<Integer, String> groupMap;
	/**
	 * Maps each group id to the pane shown for that tab; it uses the same keys as groupMap.
	 */
	private Map<Integer, JPanel> paneMap;
	/**
	 * Id of the pane now shown in the container; it starts at the int default 0 until the first
	 * switchTab call.
	 */
	private int currGroupId;

	/**
	 * Create the panel.
	 */
	public ReportSelectTimePane() {
		setBackground(Color.WHITE);
		adapter = UIAdapterUtil.getInstance();
		this.space = adapter.getGlobalBaseSize("SPACING");
		groupMap = new LinkedHashMap<Integer, String>();
		paneMap = new HashMap<Integer, JPanel>();
		// Both maps must exist before init runs, because init fills them and reads them.
		init();
	}

	/**
	 * The order of steps matters: the tabs are built from groupMap, so initGroups must run first,
	 * and switchTab looks panes up in paneMap, so createPaneList must come before the first
	 * switch.
	 */
	private void init() {
		// 1.设置布局
		this.setLayout(new BorderLayout());
		// 2.创建一个中心面板
		container = new JPanel(new BorderLayout());
		container.setBackground(Color.WHITE);
		// 3.创建Tab所需要的分组分割
		initGroups();
		// 4.创建一个Tab Item List
		createTabbedList();
		// 5.创建一个面板集合
		createPaneList();
		// The week tab is shown first; this call also selects that tab in the list, because
		// nothing is selected yet.
		switchTab(ReportType.Week.getValue()); // 默认先显示本周的数据
		// 6.设置Tab List的高度
		tabbedList.setPreferredSize(new Dimension(100, adapter
				.getGlobalBaseSize("MSGCENTER_TABBEDLIST_HEIGHT")));
		// 7.将Tab List 添加到北面
		add(tabbedList, BorderLayout.NORTH);
		// The selection listener is registered only after the first tab switch has been made by
		// hand.
		add(container, BorderLayout.CENTER);
		// 8.添加选项改变监听器
		tabbedList.addItemSelectionListener(this);
	}

	/**
	 * Creates the tab strip with a flat white style and one tab per entry of groupMap; each tab
	 * carries its group id as data, which itemValueChanged reads back.
	 */
	private void createTabbedList() {
		tabbedList = new OTabbedList() {

			@Override
			public void paint(Graphics g) {
				// After the normal painting, draws an underline in the selected-text color along
				// the bottom edge of each selected tab.
				super.paint(g);
				OTabbedListModel model = this.getModel();
				Iterator<OTabbedListModel.TabbedItem> it = model.getItems().iterator();
				while (it.hasNext()) {
					OTabbedListModel.TabbedItem tabbedItem = it
							.next();
					Integer groupId = (Integer) tabbedItem.getData();
					boolean isSelected = tabbedItem.getSelected();
					if (isSelected) {
						FontMetrics fm = g.getFontMetrics(model.getTxtFont());
						Rectangle r = tabbedItem.getArea();
						// The underline is as wide as the tab title, but never wider than the tab
						// minus the model's spacing on both sides; with a tab 100 wide, spacing 5
						// and text 60 wide, the line is 60 long.
						int lineLength = Math.min(r.width - 2 * model.getSpace(),
								fm.stringWidth(tabbedItem.getSname()));
						// Centers the line in the tab: in the example above it starts 20 pixels in
						// from the tab's left edge.
						int lineX = r.x + (r.width - lineLength) / 2;
						g.setColor(model.getItemSelectedTxtColor());
						g.drawLine(lineX, r.y + r.height, lineX + lineLength,
								r.y + r.height);
					}
				}
			}
		};

		OTabbedListModel tabModel = tabbedList.getModel();

		Color lightBlue = adapter.getGlobalColor("LIGHT_BLUE");
		Color black = adapter.getGlobalColor("BLACK");
		Color white = adapter.getGlobalColor("WHITE");

		tabModel.setBackGroundColor(white);
		tabModel.setItemNoSelectedBackColor(white);

		tabModel.setItemHoverBackColor(white);
		tabModel.setItemHoverTxtColor(lightBlue);

		tabModel.setItemPressedBackColor(white);

		tabModel.setItemSelectedBackColor(white);
		tabModel.setItemSelectedTxtColor(lightBlue);
		tabModel.setSelectedFont(tabModel.getTxtFont().deriveFont(Font.BOLD));

		tabModel.setTxtColor(black);
		tabModel.setSelectedLineColor(lightBlue);
		tabModel.setBorderColor(white);
		tabModel.setNoSelectBorderColor(white);

		// Square corners, no header or bottom spacing, and tabs stretched to fill the full width.
		tabModel.setRoundSize(0);
		tabModel.setHeaderSpace(0);
		tabModel.setBottomSpace(0);
		tabModel.setItemType(OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH);

		// Adds the tabs in groupMap order; the title is the visible name and the key is the item
		// data.
		Iterator<Map.Entry<Integer, String>> it = groupMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, String> entry = it
					.next();
			tabbedList.addTabItem(entry.getValue(), entry.getKey());
		}
	}

	/**
	 * Creates one pane for each report type; each is built once and then reused on every tab
	 * switch.
	 */
	private void createPaneList() {
		// 周报
		WeekPane weekPane = new WeekPane();
		paneMap.put(ReportType.Week.getValue(), weekPane);
		// 月报
		MonthPane monthPane = new MonthPane();
		paneMap.put(ReportType.Month.getValue(), monthPane);
		// 自定义区域
		CustomPane customPane = new CustomPane();
		paneMap.put(ReportType.Custom.getValue(), customPane);
	}

	/**
	 * <P>切换Tab</P>
	 */
	public void switchTab(int groupId) {
		// Only a real change of tab clears the container and resets state; calling again with the
		// current id just adds the same pane back.
		if (groupId != currGroupId) {
			String name = groupMap.get(groupId);

			container.removeAll();

			JPanel pane = paneMap.get(groupId);
			
			// On the first switch no tab is selected yet, so the matching tab is selected by its
			// title. On later switches the target pane is reset instead, so a tab always opens
			// with default values.
			if(tabbedList.getSelectedItem() == null){
				tabbedList.setSelectedIndex(tabbedList.getItemIndexBySname(name));
			}else if (pane instanceof WeekPane) {
				((WeekPane) pane).reset();
			} else if (pane instanceof MonthPane) {
				(((MonthPane) pane)).reset();
			} else if (pane instanceof CustomPane) {
				((CustomPane) pane).reset();
			}

			
		}

		// The pane lookup and the currGroupId update run in every case, so updateModel always
		// reads the pane that is on screen.
		JPanel pane = paneMap.get(groupId);
		currGroupId = groupId;

		container.add(pane, BorderLayout.CENTER);

		pane.requestFocus();
		// A revalidate and repaint are needed after swapping children, or the container keeps
		// showing the old layout.
		revalidate();
		repaint();
	}

	/**
	 * Fills groupMap with the three report types in tab order and clears any earlier entries
	 * first, so a second call does not keep stale titles.
	 */
	private void initGroups() {
		if (!groupMap.isEmpty()) {
			groupMap.clear();
		}
		groupMap.put(ReportType.Week.getValue(),
				adapter.getLocalString("TimeFlow_Report_SelectTime_WeekReport"));
		groupMap.put(ReportType.Month.getValue(),
				adapter.getLocalString("TimeFlow_Report_SelectTime_MonthReport"));
		groupMap.put(ReportType.Custom.getValue(),adapter.getLocalString("TimeFlow_Report_SelectTime_CustomReport"));
	}

	@Override
	public void itemValueChanged(ItemSelectionEvent ise) {
		// The event data is the group id stored on the tab when it was added.
		switchTab((Integer) ise.getData());
	}

	/**
	 * Copies the range of the visible pane into the model. The week and month branches also store
	 * a text description, while the custom branch sets none, so that model field keeps whatever
	 * value it had before.
	 */
	public void updateModel(ReportModel model) {
		JPanel pane = paneMap.get(currGroupId);
		if (pane instanceof WeekPane) {
			WeekPane wPane = (WeekPane) pane;
			model.setReportType(ReportType.Week);
			model.setStartDate(wPane.getStartDate());
			model.setEndDate(wPane.getEndDate());
			// The week's description is built from its week number together with the month the
			// editor assigns that week to, which may differ from the month of the start date.
			model.setDateDesc(calcDateDesc(wPane.getDateDesc() + "",
					wPane.getMonthOfWeekType(), model.getStartDate(),
					ReportType.Week));
		} else if (pane instanceof MonthPane) {
			model.setReportType(ReportType.Month);
			MonthPane mPane = (MonthPane) pane;
			model.setReportType(ReportType.Month);
			model.setStartDate(mPane.getStartDate());
			model.setEndDate(mPane.getEndDate());
			// For months only the start date is used to build the label; the number is passed but
			// not used by that branch.
			model.setDateDesc(calcDateDesc(mPane.getDateDesc() + "", 0,
					model.getStartDate(), ReportType.Month));
		} else if (pane instanceof CustomPane) {
			model.setReportType(ReportType.Custom);
			CustomPane cPane = (CustomPane) pane;
			model.setReportType(ReportType.Custom);
			model.setStartDate(cPane.getStartDate());
			model.setEndDate(cPane.getEndDate());
		}
	}

	/**
	 * Builds the period label: for a month, the start date in the localized pattern; for a week,
	 * the owning month and year in that pattern plus the week number put into a localized
	 * template. Any other type gives an empty string.
	 */
	private String calcDateDesc(String dateDesc, int month, Date start,
			ReportType type) {
		if (type == ReportType.Month) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					adapter.getLocalString("TimeFlow_Report_SelectScope_Format"));
			return sdf.format(start);
		} else if (type == ReportType.Week) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(start);
			int startMonth = calendar.get(Calendar.MONTH);
			// The day is set to 1 before the month is changed, so a start date such as the 31st
			// cannot roll into the next month when a shorter month is set.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, month);
			// A week spanning the year boundary may belong to a month of the adjacent year.
			if (month - startMonth > 6) {
				calendar.add(Calendar.YEAR, -1);
			} else if (startMonth - month > 6) {
				calendar.add(Calendar.YEAR, 1);
			}
			// Example: a week that starts in December (month 11) but is assigned to January (month
			// 0) gives 11 - 0 > 6, so the year moves forward one and the label shows January of
			// the next year.
			SimpleDateFormat sdf = new SimpleDateFormat(
					adapter.getLocalString("TimeFlow_Report_SelectScope_Format"));
			return sdf.format(calendar.getTime())
					+ String.format(adapter.getLocalString("TimeFlow_Report_SelectScope_WeekOfMonth"), dateDesc);
		}
		return "";
	}

	/**
	 * 自定义的一个面板
	 */
	class WeekPane extends JPanel implements ActionListener {

		/**
		 * The editor picks a whole week; the two combos then narrow it to a span of days, numbered
		 * 1 to 7 from the week's first day.
		 */
		private ODateWeekEditor dateWeekTime;
		private ComboxRemindEditor startOfWeek;
		private ComboxRemindEditor endOfWeek;

		public WeekPane() {
			setBackground(Color.WHITE);
			createComps();
		}

		private void createComps() {
			// A single growing column with a gap of four spacing units on each side; each
			// component is added into a numbered row cell.
			setLayout(new MigLayout("insets 0", space * 4 + "[grow]" + space * 4, "[]"));
			int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
			Font contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");

			JLabel selectTimeScopeTip = new JLabel(adapter.getLocalString("TimeFlow_Report_Tip_SelectWeek"));
			selectTimeScopeTip.setFont(contentFont);
			dateWeekTime = new ODateWeekEditor(new Date());
			JLabel selectWeekScopeTip = new JLabel(adapter.getLocalString("TimeFlow_Report_Tip_SelectDayOfWeek"));
			selectWeekScopeTip.setFont(contentFont);
			// The defaults "1" and "7" select the whole week.
			startOfWeek = this.createComboxRemindEditor("1");

			JSeparator line = new JSeparator(SwingConstants.HORIZONTAL);
			line.setPreferredSize(new Dimension(10, 1));
			line.setForeground(Color.BLACK);

			endOfWeek = this.createComboxRemindEditor("7");

			add(selectTimeScopeTip, "cell 0 0,grow,gaptop " + space * 4
					+ ",h " + compHeight + "!");
			add(dateWeekTime, "cell 0 1,grow,gaptop " + space * 2
					+ ",h " + compHeight + "!");
			add(selectWeekScopeTip, "cell 0 2,grow,gaptop "
					+ compHeight + ",h " + compHeight + "!");
			JPanel subPane = new JPanel(new MigLayout("insets 0",
					"[30%,grow]10[grow]10[30%,grow]", "[grow]"));
			subPane.setBackground(Color.WHITE);

			subPane.add(startOfWeek, "cell 0 0,grow");
			subPane.add(line, "cell 1 0,growx");
			subPane.add(endOfWeek, "cell 2 0,grow");
			add(subPane, "cell 0 3,grow,gaptop " + space * 2
					+ ",h " + compHeight + "!");

			// The action commands let actionPerformed tell which combo changed.
			startOfWeek.setActionCommand("startOfWeek");
			startOfWeek.addActionListener(this);
			endOfWeek.setActionCommand("endOfWeek");
			endOfWeek.addActionListener(this);

		}

		/**
		 * Fills the combo with the shared day-of-week options and preselects the option whose
		 * value is the given string.
		 */
		private ComboxRemindEditor createComboxRemindEditor(String defaultValue) {
			ComboxRemindEditor editor = new ComboxRemindEditor();
			HashMap<String, Object> options = TimeFlowUtils.createWeekIndexOptions();
			options.put("input", defaultValue);
			editor.setValue(options);
			return editor;
		}

		/**
		 * Keeps the start day at or before the end day by moving the other combo. Example: with
		 * the end at index 2, choosing start index 4 also moves the end to 4.
		 */
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if ("startOfWeek".equals(cmd)) {
				int sIndex = startOfWeek.getSelectedIndex();
				int eIndex = endOfWeek.getSelectedIndex();
				if (sIndex > eIndex) {
					endOfWeek.setSelectedIndex(sIndex);
				}
			} else if ("endOfWeek".equals(cmd)) {
				int sIndex = startOfWeek.getSelectedIndex();
				int eIndex = endOfWeek.getSelectedIndex();
				if (sIndex > eIndex) {
					startOfWeek.setSelectedIndex(eIndex);
				}
			}
		}

		/**
		 * Goes back to the current week and the widest span: the first option in the start combo
		 * and the last in the end combo.
		 */
		public void reset() {
			dateWeekTime.refreshData(new Date());
			startOfWeek.setSelectedIndex(0);
			endOfWeek.setSelectedIndex(endOfWeek.getItemCount() - 1);

		}

		/**
		 * Moves forward from the week's first day by (start value - 1) days; a value of "3" gives
		 * the first day plus 2. A value that is not numeric makes the Integer constructor throw
		 * NumberFormatException.
		 */
		public Date getStartDate() {
			Date start = dateWeekTime.getStartDate();
			String value1 = (String) startOfWeek.getValue();
			int diff = new Integer(value1).intValue() - 1;
			return DateUtils.addDays(start, diff);
		}

		/**
		 * Moves back from the week's last day by (7 - end value) days; a value of "5" gives the
		 * last day minus 2.
		 */
		public Date getEndDate() {
			Date end = dateWeekTime.getEndDate();
			String value2 = (String) endOfWeek.getValue();
			int diff = new Integer(value2).intValue() - 7;
			return DateUtils.addDays(end, diff);
		}

		/**
		 * Week number given by the editor; updateModel turns it into text for the description.
		 */
		public int getDateDesc() {
			return dateWeekTime.getWeekOfWeekType();
		}

		public int getMonthOfWeekType(){
			return dateWeekTime.getMonthOfWeekType();
		}

	}

	/**
	 * 自定义的一个面板
	 */
	class MonthPane extends JPanel {

		/**
		 * A single month editor; its start and end dates are the range for the month report.
		 */
		private ODateMonthEditor dateMonthEditor;

		public MonthPane() {
			setBackground(Color.WHITE);
			createComps();
		}

		/**
		 * Uses the same column layout as the week pane, so the tabs line up with each other.
		 */
		private void createComps() {
			setLayout(new MigLayout("insets 0", space * 4 + "[grow]" + space * 4, "[]"));
			int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
			Font contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");

			JLabel selectTimeScopeTip = new JLabel(adapter.getLocalString("TimeFlow_Report_Tip_SelectMonth"));
			selectTimeScopeTip.setFont(contentFont);
			dateMonthEditor = new ODateMonthEditor(new Date());

			add(selectTimeScopeTip, "cell 0 0,grow,gaptop " + space * 4
					+ ",h " + compHeight + "!");
			add(dateMonthEditor, "cell 0 1,grow,gaptop "
					+ space * 2 + ",h " + compHeight + "!");
		}

		/**
		 * Moves the editor back to the current month.
		 */
		public void reset() {
			dateMonthEditor.refreshData(new Date());
		}

		public Date getStartDate() {
			return dateMonthEditor.getStartDate();
		}

		public Date getEndDate() {
			return dateMonthEditor.getEndDate();
		}
		
		public int getDateDesc(){
			return dateMonthEditor.getDateDesc();
		}

	}

	/**
	 * 自定义的一个面板
	 */
	class CustomPane extends JPanel implements BlockSelectionListener,
			ActionListener {

		/**
		 * Start and end of a free date range; blockSelectChange keeps start no later than end.
		 */
		private DateEditor startDate;
		private DateEditor endDate;
		/**
		 * Quick-preset labels, one per QuickItem; at most one of them is checked at a time.
		 */
		private List<OptionLabel> optionItems;

		/**
		 * Create the panel.
		 */
		public CustomPane() {
			setBackground(Color.WHITE);
			createComps();
		}

		private void createComps() {
			setLayout(new MigLayout("insets 0", space * 4
					+ "[grow]" + space * 4, "[]"));
			int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
			Font contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");

			JLabel selectTimeScopeTip = new JLabel(adapter.getLocalString("TimeFlow_Report_Tip_SelectScope"));
			selectTimeScopeTip.setFont(contentFont);
			startDate = new DateEditor();
			Date current = new Date();
			// Both date fields start on the first and last days of the current month.
			String startDateStr = dateToString(TimeFlowUtils
					.getFirstDayOfMonth(current));
			startDate.setValue(startDateStr);

			JSeparator line = new JSeparator(SwingConstants.HORIZONTAL);
			line.setPreferredSize(new Dimension(10, 1));
			line.setForeground(Color.BLACK);

			endDate = new DateEditor();
			String endDateStr = dateToString(TimeFlowUtils
					.getLastDayOfMonth(current));
			endDate.setValue(endDateStr);
			JLabel selectQuickSelectTip = new JLabel(adapter.getLocalString("TimeFlow_Report_Tip_SelectQuick"));
			selectQuickSelectTip.setFont(contentFont);

			optionItems = createOptionItem();

			add(selectTimeScopeTip, "cell 0 0,grow,gaptop " + space * 4
					+ ",h " + compHeight + "!");

			JPanel subPane = new JPanel(new MigLayout("insets 0",
					"[30%,grow]10[grow]10[30%,grow]", "[grow]"));
			subPane.setBackground(Color.WHITE);
			subPane.add(startDate, "cell 0 0,grow");
			subPane.add(line, "cell 1 0,growx");
			subPane.add(endDate, "cell 2 0,grow");
			add(subPane, "cell 0 1,grow,gaptop " + space * 2
					+ ",h " + compHeight + "!");
			add(selectQuickSelectTip, "cell 0 2,grow,gaptop " + compHeight
					+ ",h " + compHeight + "!");

			// The preset labels go three to a row in new sub-panels, starting at row 3, just under
			// the tip in row 2. With six presets, items 0 to 2 fill row 3 and items 3 to 5 fill
			// row 4.
			int row = 2;
			int num = 0;
			JPanel subPane1 = null;
			for (int i = 0; i < optionItems.size(); i++) {
				if (subPane1 == null) {
					subPane1 = new JPanel(new MigLayout("insets 0", space * 3
							+ "[33%,grow][33%,grow][33%,grow]" + space * 3,
							"[grow]"));
					subPane1.setBackground(Color.WHITE);
					row++;
					add(subPane1, "cell 0 " + row + ",grow,gaptop " + space * 2
							+ ",h " + compHeight + "!");
				}
				subPane1.add(optionItems.get(i), "cell " + num + " 0,growy,center");
				num++;
				// After the third label of a row, the next loop pass starts a new sub-panel in the
				// next row.
				if (num > 2) {
					subPane1 = null;
					num = 0;
				}
			}

			// The listeners are attached only after the initial values are set.
			startDate.addDateTimeSelectListener(this);
			endDate.addDateTimeSelectListener(this);
			for (OptionLabel item : optionItems) {
				item.addActionListener(this);
			}
		}

		/**
		 * Enables both date fields, sets them to the current month's first and last days, and
		 * unchecks every preset.
		 */
		public void reset() {
			startDate.setEnabled(true);
			endDate.setEnabled(true);
			// 重置时间
			Date current = new Date();
			String startDateStr = dateToString(TimeFlowUtils
					.getFirstDayOfMonth(current));
			startDate.setValue(startDateStr);

			String endDateStr = dateToString(TimeFlowUtils
					.getLastDayOfMonth(current));
			endDate.setValue(endDateStr);
			// 清除已经选择的项
			clearOptionCheck();
			this.revalidate();
			this.repaint();
		}

		/**
		 * Builds one label per quick preset; the label's name holds the enum constant's toString
		 * text, which getQuickItem turns back into the constant when the label is clicked.
		 */
		private List<OptionLabel> createOptionItem() {
			List<OptionLabel> result = new ArrayList<OptionLabel>();
			OptionLabel it;
			Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
			List<QuickItem> items = getAllQuick();
			for (QuickItem qi : items) {
				it = new OptionLabel(OptionLabel.BorderType.SmallRoundRectangle);
				it.setName(qi.toString());
				it.setText(getQuickItemName(qi));
				it.setFont(font);
				// Sets a minimum width of 20 spacing units while keeping the label's own minimum
				// height.
				it.setMinimumSize(new Dimension(space * 20, it
						.getMinimumSize().height));
				it.setForeground(adapter.getGlobalColor("DEEP_BLUE"));
				result.add(it);
			}
			return result;
		}

		/**
		 * Unchecks every preset; it is called after a manual date edit, because the range may no
		 * longer match any preset.
		 */
		public void clearOptionCheck() {
			for (OptionLabel item : optionItems) {
				item.setCheck(false);
			}
			this.revalidate();
			this.repaint();
		}

		/**
		 * When one date field is edited and passes the other, the other field is set to the same
		 * date, so start never falls after end. Either edit also unchecks the presets.
		 */
		public void blockSelectChange(BlockSelectionEvent e) {
			Object source = e.getSource();
			Date start;
			Date end;
			if (source == startDate) {
				start = (Date) startDate.getValue();
				end = (Date) endDate.getValue();
				if (start.after(end)) {
					endDate.setValue(ReportSelectTimePane.dateToString(start));
				}
				clearOptionCheck();
			} else if (source == endDate) {
				start = (Date) startDate.getValue();
				end = (Date) endDate.getValue();
				if (start.after(end)) {
					startDate.setValue(ReportSelectTimePane.dateToString(end));
				}
				clearOptionCheck();
			}
		}

		/**
		 * Makes the presets act like radio buttons by unchecking every label except the one
		 * clicked. The date fields change only if the clicked label ends up checked; unchecking a
		 * preset leaves the dates as they are.
		 */
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source instanceof OptionLabel) {
				OptionLabel item = (OptionLabel) source;
				for (OptionLabel op : optionItems) {
					if (op != item) {
						op.setCheck(false);
					}
				}
				// 判断条件
				if (item.isCheck()) {
					// An unknown name gives null, and both quick methods then return null.
					QuickItem quick = getQuickItem(item.getName());
					Date start = getStartQuick(quick);
					Date end = getEndQuick(quick);
					startDate.setValue(start);
					endDate.setValue(end);
				}
			}
		}

		public Date getStartDate() {
			return (Date) startDate.getValue();
		}

		public Date getEndDate() {
			return (Date) endDate.getValue();
		}
		
		public int getDateDesc(){
			return 0;
		}

		/**
		 * Computes the first day of a preset range from today. Weeks start on Monday, months on
		 * the 1st, and years on January 1.
		 */
		public Date getStartQuick(QuickItem item) {
			Calendar calendar = Calendar.getInstance();
			int diff = 0;
			if (QuickItem.ThisWeek == item) {
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				// Calendar numbers Sunday as 1, so it is counted as 8, making Sunday the last day
				// of the week. With that, 2 - dayOfWeek steps back to Monday: Wednesday (4) moves
				// -2, and Sunday (8) moves -6.
				dayOfWeek = (dayOfWeek == 1 ? 8 : dayOfWeek);
				diff = 2 - dayOfWeek;
				calendar.add(Calendar.DATE, diff);
				return calendar.getTime();
			} else if (QuickItem.ThisMonth == item) {
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				return calendar.getTime();
			} else if (QuickItem.ThisYear == item) {
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, 0);
				return calendar.getTime();
			} else if (QuickItem.LastWeek == item) {
				// Goes back seven days and then applies the same step to Monday, giving the Monday
				// of the week before.
				calendar.add(Calendar.DATE, -7);
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				dayOfWeek = (dayOfWeek == 1 ? 8 : dayOfWeek);
				diff = 2 - dayOfWeek;
				calendar.add(Calendar.DATE, diff);
				return calendar.getTime();
			} else if (QuickItem.LastMonth == item) {
				// The day is set to 1 before subtracting a month, so the result is always the 1st
				// of the previous month.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.add(Calendar.MONTH, -1);
				return calendar.getTime();
			} else if (QuickItem.LastYear == item) {
				// Gives January 1 of the previous year.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.add(Calendar.YEAR, -1);
				calendar.set(Calendar.MONTH, 0);
				return calendar.getTime();
			}
			return null;
		}

		/**
		 * Computes the last day of a preset range from today; it mirrors getStartQuick.
		 */
		public Date getEndQuick(QuickItem item) {
			Calendar calendar = Calendar.getInstance();
			int diff = 0;
			if (QuickItem.ThisWeek == item) {
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				dayOfWeek = (dayOfWeek == 1 ? 8 : dayOfWeek);
				// 8 - dayOfWeek steps forward to Sunday: Wednesday (4) moves +4, and Sunday (8)
				// moves 0.
				diff = 8 - dayOfWeek;
				calendar.add(Calendar.DATE, diff);
				return calendar.getTime();
			} else if (QuickItem.ThisMonth == item) {
				return TimeFlowUtils.getLastDayOfMonth(new Date());
			} else if (QuickItem.ThisYear == item) {
				// Moves to January of the next year; setting day 0 then steps back one day, to
				// December 31 of the current year.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.add(Calendar.YEAR, 1);
				calendar.set(Calendar.MONTH, 0);
				calendar.set(Calendar.DATE, 0);
				return calendar.getTime();
			} else if (QuickItem.LastWeek == item) {
				calendar.add(Calendar.DATE, -7);
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				dayOfWeek = (dayOfWeek == 1 ? 8 : dayOfWeek);
				diff = 8 - dayOfWeek;
				calendar.add(Calendar.DATE, diff);
				return calendar.getTime();
			} else if (QuickItem.LastMonth == item) {
				// Day 0 of the current month is the last day of the previous month, for example
				// April 30 when today is in May.
				calendar.set(Calendar.DATE, 0);
				return calendar.getTime();
			} else if (QuickItem.LastYear == item) {
				// Day 0 of January of the current year is December 31 of the previous year.
				calendar.set(Calendar.MONTH, 0);
				calendar.set(Calendar.DATE, 0);
				return calendar.getTime();
			}
			return null;
		}

	}

	/**
	 * Formats a date as "yyyy-MM-dd HH:mm:ss"; this is the text form given to DateEditor.setValue.
	 * A new formatter is made on every call, so no SimpleDateFormat instance is shared.
	 */
	public static String dateToString(Date dt) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(dt);
	}

	/**
	 * The quick-range presets offered on the custom tab.
	 */
	public static enum QuickItem {

		ThisWeek, ThisMonth, ThisYear, LastWeek, LastMonth, LastYear;

	}

	/**
	 * The order of this list sets the order of the preset labels on screen.
	 */
	public List<QuickItem> getAllQuick() {
		List<QuickItem> list = new ArrayList<QuickItem>();
		list.add(QuickItem.ThisWeek);
		list.add(QuickItem.ThisMonth);
		list.add(QuickItem.ThisYear);
		list.add(QuickItem.LastWeek);
		list.add(QuickItem.LastMonth);
		list.add(QuickItem.LastYear);
		return list;
	}

	/**
	 * Returns the localized label for a preset, or an empty string for null.
	 */
	public String getQuickItemName(QuickItem quickItem) {

		if (quickItem != null) {
			switch (quickItem) {
			case ThisWeek:
				return adapter.getLocalString("TimeFlow_Report_QuickItem_ThisWeek");
			case ThisMonth:
				return adapter.getLocalString("TimeFlow_Report_QuickItem_ThisMonth");
			case ThisYear:
				return adapter.getLocalString("TimeFlow_Report_QuickItem_ThisYear");
			case LastWeek:
				return adapter.getLocalString("TimeFlow_Report_QuickItem_LastWeek");
			case LastMonth:
				return adapter.getLocalString("TimeFlow_Report_QuickItem_LastMonth");
			case LastYear:
				return adapter.getLocalString("TimeFlow_Report_QuickItem_LastYear");
			default:
				break;
			}

		}
		return "";

	}

	/**
	 * Reverses the enum's toString text stored as a label's name; any other text gives null.
	 */
	public QuickItem getQuickItem(String name) {
		if (QuickItem.ThisWeek.toString().equals(name)) {
			return QuickItem.ThisWeek;
		} else if (QuickItem.ThisMonth.toString().equals(name)) {
			return QuickItem.ThisMonth;
		} else if (QuickItem.ThisYear.toString().equals(name)) {
			return QuickItem.ThisYear;
		} else if (QuickItem.LastWeek.toString().equals(name)) {
			return QuickItem.LastWeek;
		} else if (QuickItem.LastMonth.toString().equals(name)) {
			return QuickItem.LastMonth;
		} else if (QuickItem.LastYear.toString().equals(name)) {
			return QuickItem.LastYear;
		}
		return null;
	}

}
