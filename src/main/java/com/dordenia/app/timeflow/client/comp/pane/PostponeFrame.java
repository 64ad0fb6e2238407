/*
 * Shows a grid of clickable icon items for moving a time card's start and end, or for turning it
 * into a repeating item, and writes the chosen result into the InfoSnippet's main structure before
 * notifying change listeners. init builds the item lists from the card's start and end time types
 * and cycle id, and ContentPane places them in sections divided by coloured lines. Handler routes
 * each click by the label's component name to handleByDate, handleByField or handleByCycle, or
 * first opens SelectPopup or InputFrame, which call back into the same methods. Each of those
 * three methods writes procstarttime and procendtime, closes this frame and fires the change
 * event. The isStart flag set in init decides whether handleByField shifts from the start or from
 * the end.
 */
package com.dordenia.app.timeflow.client.comp.pane;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.common.LayoutAdapter;
import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.datetime.ODateTimePickerContainer;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.time.DateUtils;

/**
 * 延期 Frame
 */
public class PostponeFrame extends ONormalFrame {

	/** 以天为单位延期 */
	public static final int DAY_FIELD = 1;
	/** 以小时为单位延期 */
	public static final int HOUR_FIELD = 2;
	/** 以分钟为单位延期 */
	public static final int MINUTE_FIELD = 3;
	/** 以日期为处理方法 */
	public static final int DATE_FIELD = 4;

	/**
	 * Shared UI helper that supplies localized strings, images, colours, fonts and base sizes for
	 * every widget built here.
	 */
	private UIAdapterUtil adapterUtil;
	/**
	 * Base spacing unit read once in the constructor; item size, icon gap, grid gaps and the
	 * InputFrame margins are all multiples of it.
	 */
	private int space;
	/** 模板事项 */
	private TimeCard timeCard;
	/** 是否创建新的事项 */
	private boolean create;
	/** 对应的总事项 */
	private InfoSnippet infoSnippet;

	/** 常用延期项 如：今天、明天等 */
	private List<ItemLabel> commonList;

	/**
	 * Three-pixel divider placed above the quick items; it is created only when quickList is
	 * non-empty, and ContentPane.layout reads it under the same check.
	 */
	private JPanel split1;
	/** 快速的时间 如：下周一、周六 */
	private List<ItemLabel> quickList;

	/**
	 * Divider above the day section; dayList below always gets four items when init runs, so this
	 * line is always created in that case.
	 */
	private JPanel split2;
	/**
	 * Day-based items: two days, one week, two weeks and a custom day count.
	 */
	private List<ItemLabel> dayList;

	/**
	 * One-pixel divider above the hour items; it stays null when the card has no time part, which
	 * matches hourList being empty.
	 */
	private JPanel subSplit1;
	private List<ItemLabel> hourList;

	/**
	 * One-pixel divider above the minute items; like subSplit1 it exists only when minuteList was
	 * filled.
	 */
	private JPanel subSplit2;
	private List<ItemLabel> minuteList;

	/**
	 * Divider above the repeat items; it is built only for cards that are not cycles and whose
	 * start and end fall on the same day.
	 */
	private JPanel split3;
	private List<ItemLabel> cycleList;

	// 内容面板
	private ContentPane contentPane;
	// 事件处理器
	private Handler handler;

	/**
	 * 具体处理逻辑完成后，通知监听者
	 */
	private List<ChangeListener> listeners;
	/**
	 * 处理完成后通知监听者的事件
	 */
	private ChangeEvent event;

	/**
	 * Set to false in init when the start time type is 1 or 2 and the end time type is not 1;
	 * handleByField then shifts the end and derives the start from it.
	 */
	boolean isStart = true;
	/**
	 * Outer BorderLayout panel: the scroll pane sits in CENTER and the optional cycle tip in
	 * SOUTH.
	 */
	JPanel container;
	JScrollPane scrollPane;
	/**
	 * Used as the number of columns in every grid section, despite the name; layout spreads the
	 * free width into fixedRowNum + 1 equal gaps.
	 */
	int fixedRowNum = 4;

	/**
	 * Copies the card, snippet and create flag before init so the item choice can read them, and
	 * allocates the six lists first because init fills them.
	 */
	public PostponeFrame(String title, InfoSnippet infoSnippet, TimeCard timeCard, boolean create) {
		super(title, "TimeFlowFrame", false, new boolean[3]);
		adapterUtil = UIAdapterUtil.getInstance();
		setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/timeflow/app/timeflow.png")));
		setMaximizable(false);
		setIconifiable(false);

		this.infoSnippet = infoSnippet;
		this.timeCard = timeCard;
		this.create = create;

		// Must be read before any createItemLabel call, since item size and icon gap are derived
		// from it.
		space = adapterUtil.getGlobalBaseSize("SPACING");

		handler = new Handler();
		listeners = new ArrayList<ChangeListener>();
		// One event object with this frame as source, reused for every notification.
		event = new ChangeEvent(this);

		commonList = new ArrayList<ItemLabel>();
		quickList = new ArrayList<ItemLabel>();
		dayList = new ArrayList<ItemLabel>();
		hourList = new ArrayList<ItemLabel>();
		minuteList = new ArrayList<ItemLabel>();
		cycleList = new ArrayList<ItemLabel>();

		// Frame size comes from local base sizes; ContentPane computes its height inside the width
		// it gets from this frame.
		setSize(adapterUtil.getLocalBaseSize("TF_POSTPONE_FRAME_WIDTH"), adapterUtil.getLocalBaseSize("TF_POSTPONE_FRAME_HEIGHT"));

		// Runs last, after all lists, the handler and space are ready; with a null timeCard init
		// builds nothing and the frame has no work pane.
		init();
	}

	/**
	 * Decides which items exist from the card's time types and cycle, creates them in display
	 * order, adds them to contentPane with a divider before each non-empty section, and installs
	 * the scroll pane. Trace: start type 1 and end type 1 give hasTime false, so no one-hour, hour
	 * or minute items; start type 2 and end type 3 give hasTime true and isStart false.
	 */
	private void init() {
		if (timeCard != null) {
			container = new JPanel(new BorderLayout());
			container.setOpaque(false);
			contentPane = new ContentPane();
			contentPane.setBackground(Color.WHITE);
			scrollPane = new JScrollPane(contentPane);
			OScrollBar vBar = new OScrollBar(JScrollBar.VERTICAL, Color.GRAY);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setVerticalScrollBar(vBar);
			scrollPane.setBorder(null);

			int startTimeType = timeCard.getStartTimeType();
			int endTimeType = timeCard.getEndTimeType();
			// Reads getCycle() without a null check, so the card must carry a cycle; any cycle id
			// other than 1 counts as a cycle here.
			boolean isCycle = timeCard.getCycle().getCycleId() != 1;
			boolean isAcross = false;
			// 判断是否跨天
			if (startTimeType != 2 && endTimeType != 2) {
				// Only compared when neither type is 2; with a type of 2 on either side isAcross
				// stays false.
				isAcross = !DateUtils.isSameDay(timeCard.getStart(), timeCard.getEnd());
			}
			// 是否含有时间
			boolean hasTime = true;
			// Start type 1 or 2 with end type 1 means no time part; start type 1 or 2 with any
			// other end type keeps time but anchors on the end. Other start types leave hasTime
			// true and isStart true.
			if (startTimeType == 2) {
				if (endTimeType == 1) {
					hasTime = false;
				} else {
					isStart = false;
				}
			} else if (startTimeType == 1) {
				if (endTimeType == 1) {
					hasTime = false;
				} else {
					isStart = false;
				}
			}

			// ==========================常用项================================
			// 今天
			String text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_Today");
			BufferedImage image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/today.png");
			BufferedImage imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/today_hover.png");
			String name = "today";
			ItemLabel itemToday = createItemLabel(image, imageHover, text, name);

			// 明天
			text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_Tomorrow");
			image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/tomorrow.png");
			imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/tomorrow_hover.png");
			name = "tomorrow";
			ItemLabel itemTomorrow = createItemLabel(image, imageHover, text, name);

			// 选择日期
			image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/selectdate.png");
			imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/selectdate_hover.png");
			text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_SelectDate");
			name = "selectdate";
			ItemLabel itemSelectDate = createItemLabel(image, imageHover, text, name);

			// commonList always holds at least the five items today, tomorrow, select date, one
			// day and three days; ContentPane.layout relies on element 0 to size every item.
			commonList.add(itemToday);
			commonList.add(itemTomorrow);
			commonList.add(itemSelectDate);

			// The one-hour item is left out when the card has no time part, so commonList holds
			// five, six or seven items.
			if (hasTime) {
				// 一小时以后
				image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/onehour.png");
				imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/onehour_hover.png");
				text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_OneHour");
				name = "onehour";
				ItemLabel itemOneHour = createItemLabel(image, imageHover, text, name);

				commonList.add(itemOneHour);
			}

			// 1天以后
			image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/oneday.png");
			imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/oneday_hover.png");
			text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_OneDay");
			name = "oneday";
			ItemLabel itemOneDay = createItemLabel(image, imageHover, text, name);

			// 3天以后
			image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/threeday.png");
			imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/threeday_hover.png");
			text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_ThreeDay");
			name = "threeday";
			ItemLabel itemThreeDay = createItemLabel(image, imageHover, text, name);

			commonList.add(itemOneDay);
			commonList.add(itemThreeDay);

			// 如果不是循环事项，且不跨天
			if (!isCycle && !isAcross) {
				// 循环： 每天
				image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/cycleday.png");
				imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/cycleday_hover.png");
				text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_CycleDay");
				name = "cycleday";
				ItemLabel itemCycleDay = createItemLabel(image, imageHover, text, name);

				commonList.add(itemCycleDay);
			}

			// 下周一
			image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/nextmonday.png");
			imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/nextmonday_hover.png");
			text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_NextMonday");
			name = "nextmonday";
			ItemLabel itemNextMonday = createItemLabel(image, imageHover, text, name);

			// 本周六
			image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/saturday.png");
			imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/saturday_hover.png");
			text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_Saturday");
			name = "saturday";
			ItemLabel itemSaturday = createItemLabel(image, imageHover, text, name);

			// 本周日
			image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/sunday.png");
			imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/sunday_hover.png");
			text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_Sunday");
			name = "sunday";
			ItemLabel itemSunday = createItemLabel(image, imageHover, text, name);

			// The quick list is filled unconditionally, so its divider and section are always
			// shown.
			quickList.add(itemNextMonday);
			quickList.add(itemSaturday);
			quickList.add(itemSunday);

			// ==========================以天为单位================================
			// 两天以后
			image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/twoday.png");
			imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/twoday_hover.png");
			text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_TwoDay");
			name = "twoday";
			ItemLabel itemTwoDay = createItemLabel(image, imageHover, text, name);

			// 一周以后
			image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/oneweek.png");
			imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/oneweek_hover.png");
			text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_OneWeek");
			name = "oneweek";
			ItemLabel itemOneWeek = createItemLabel(image, imageHover, text, name);

			// 两周以后
			image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/twoweek.png");
			imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/twoweek_hover.png");
			text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_TwoWeek");
			name = "twoweek";
			ItemLabel itemTwoWeek = createItemLabel(image, imageHover, text, name);

			// 选择天数
			image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/selectday.png");
			imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/selectday_hover.png");
			text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_SelectDay");
			name = "selectday";
			ItemLabel itemSelectDay = createItemLabel(image, imageHover, text, name);

			// Four day items fill one row of the four-column grid exactly.
			dayList.add(itemTwoDay);
			dayList.add(itemOneWeek);
			dayList.add(itemTwoWeek);
			dayList.add(itemSelectDay);

			// Hour and minute sections depend on the same hasTime flag as the one-hour item;
			// Handler recomputes that flag the same way when it opens InputFrame.
			if (hasTime) {
				// ==========================以小时为单位================================
				// 两小时以后
				image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/twohour.png");
				imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/twohour_hover.png");
				text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_TwoHour");
				name = "twohour";
				ItemLabel itemTwoHour = createItemLabel(image, imageHover, text, name);

				// 三小时以后
				image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/threehour.png");
				imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/threehour_hover.png");
				text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_ThreeHour");
				name = "threehour";
				ItemLabel itemThreeHour = createItemLabel(image, imageHover, text, name);

				// 选择小时数
				image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/selecthour.png");
				imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/selecthour_hover.png");
				text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_SelectHour");
				name = "selecthour";
				ItemLabel itemSelectHour = createItemLabel(image, imageHover, text, name);

				hourList.add(itemTwoHour);
				hourList.add(itemThreeHour);
				hourList.add(itemSelectHour);

				// ==========================以分钟为单位================================
				// 十分钟以后
				image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/tenminute.png");
				imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/tenminute_hover.png");
				text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_TenMinute");
				name = "tenminute";
				ItemLabel itemTenMinute = createItemLabel(image, imageHover, text, name);

				// 三十分钟以后
				image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/thirtyminute.png");
				imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/thirtyminute_hover.png");
				text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_ThirtyMinute");
				name = "thirtyminute";
				ItemLabel itemThirtyMinute = createItemLabel(image, imageHover, text, name);

				// 选择分钟数
				image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/selectminute.png");
				imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/selectminute_hover.png");
				text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_SelectMinute");
				name = "selectminute";
				ItemLabel itemSelectMinute = createItemLabel(image, imageHover, text, name);

				minuteList.add(itemTenMinute);
				minuteList.add(itemThirtyMinute);
				minuteList.add(itemSelectMinute);
			}

			// 如果不是循环事项，且不跨天
			if (!isCycle && !isAcross) {
				// 循环： 每周
				image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/cycleweek.png");
				imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/cycleweek_hover.png");
				text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_CycleWeek");
				name = "cycleweek";
				ItemLabel itemCycleWeek = createItemLabel(image, imageHover, text, name);

				// 循环：每月
				image = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/cyclemonth.png");
				imageHover = (BufferedImage) adapterUtil.getLocalImage("/timeflow/content/block/todomgr/cyclemonth_hover.png");
				text = adapterUtil.getLocalString("TimeFlow_Postpone_Item_CycleMonth");
				name = "cyclemonth";
				ItemLabel itemCycleMonth = createItemLabel(image, imageHover, text, name);

				cycleList.add(itemCycleWeek);
				cycleList.add(itemCycleMonth);
			}

			// ===============================================================
			for (ItemLabel lbl : commonList) {
				contentPane.add(lbl);
			}

			Color spColor = adapterUtil.getLocalColor("POSTPONE_SP_COLOR");

			// Each divider is created and added only with a non-empty section, and layout checks
			// the same lists before touching the dividers, so a null divider is never laid out.
			if (!quickList.isEmpty()) {
				split1 = createSplitLine(3, spColor);
				contentPane.add(split1);

				for (ItemLabel lbl : quickList) {
					contentPane.add(lbl);
				}
			}

			if (!dayList.isEmpty()) {
				split2 = createSplitLine(3, spColor);
				contentPane.add(split2);

				for (ItemLabel lbl : dayList) {
					contentPane.add(lbl);
				}
			}

			if (!hourList.isEmpty()) {
				subSplit1 = createSplitLine(1, spColor);
				contentPane.add(subSplit1);

				for (ItemLabel lbl : hourList) {
					contentPane.add(lbl);
				}
			}

			if (!minuteList.isEmpty()) {
				subSplit2 = createSplitLine(1, spColor);
				contentPane.add(subSplit2);

				for (ItemLabel lbl : minuteList) {
					contentPane.add(lbl);
				}
			}

			if (!cycleList.isEmpty()) {
				split3 = createSplitLine(3, spColor);
				contentPane.add(split3);

				for (ItemLabel lbl : cycleList) {
					contentPane.add(lbl);
				}
			}
			// The cycle tip goes outside the scroll pane so it stays visible while the items
			// scroll.
			if (isCycle) {
				JLabel cycleTip = createCycleTip(adapterUtil.getLocalString("TimeFlow_Info_CycleTip"));
				// Zero preferred width lets BorderLayout stretch it; the height is doubled from
				// the 4 * space height createCycleTip set.
				cycleTip.setPreferredSize(new Dimension(0, cycleTip.getPreferredSize().height * 2));
				container.add(cycleTip, BorderLayout.SOUTH);
			}

			// The finished container replaces the frame's work area.
			container.add(scrollPane, BorderLayout.CENTER);
			setWorkPane(container);
		}
	}

	/**
	 * Builds one clickable item: icon above centered text, hover icon kept inside ItemLabel, and
	 * the name string that Handler.mouseClicked matches on. Every item shares the same handler, so
	 * a new item needs a matching name branch there.
	 */
	public ItemLabel createItemLabel(BufferedImage icon, BufferedImage iconHover, String text, String name) {
		ItemLabel itemLabel = new ItemLabel(icon, iconHover);
		itemLabel.setText(text);
		itemLabel.setName(name);
		itemLabel.setHorizontalAlignment(JLabel.CENTER);
		itemLabel.setHorizontalTextPosition(JLabel.CENTER);
		itemLabel.setVerticalTextPosition(JLabel.BOTTOM);
		// With space 5 the gap is 10 pixels and the preferred size below is 75 by 100.
		itemLabel.setIconTextGap(space * 2);
		itemLabel.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
		itemLabel.addMouseListener(handler);
		// Every item gets the same size; layout takes width and height from the first common item
		// and applies them to all.
		itemLabel.setPreferredSize(new Dimension(space * 15, space * 20));

		return itemLabel;
	}

	/**
	 * Tip label for cyclic cards; the width of 100 is replaced by init before use, only the height
	 * matters.
	 */
	public JLabel createCycleTip(String tip) {
		JLabel tipLabel = new JLabel(tip);
		tipLabel.setHorizontalAlignment(JLabel.CENTER);
		tipLabel.setPreferredSize(new Dimension(100, space * 4));
		tipLabel.setFont(adapterUtil.getGlobalFont("SMALL_TIP_FONT"));

		return tipLabel;
	}

	/**
	 * A plain coloured panel used as a horizontal rule; stroke becomes its preferred height and
	 * layout stretches it to full width.
	 */
	private JPanel createSplitLine(int stroke, Color color) {
		JPanel split = new JPanel();
		split.setBackground(color);
		split.setPreferredSize(new Dimension(10, stroke));
		return split;
	}

	public TimeCard getTimeCard() {
		return timeCard;
	}

	public InfoSnippet getInfoSnippet() {
		return infoSnippet;
	}

	public boolean isCreate() {
		return create;
	}

	/**
	 * Listeners are kept in a list, so adding the same one twice makes it run twice per change.
	 */
	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	/**
	 * 激活更改事件
	 */
	public void fireChangeEvent() {
		// Called after the frame has been closed, so listeners see the updated main structure but
		// no open frame.
		for (ChangeListener l : listeners) {
			l.stateChanged(event);
		}
	}

	/**
	 * 通过日期方式处理延期
	 * 
	 * @param date
	 * @param hasTime
	 */
	private void handleByDate(Date date, boolean hasTime) {
		// Moves the card to a given day. Start type 2 anchors on the end, otherwise on the start;
		// the other boundary moves by the same number of milliseconds so the duration is kept.
		// Without time the new day keeps the anchor's clock time, with time the given instant is
		// used as is.
		int startTimeType = timeCard.getStartTimeType();
		int endTimeType = timeCard.getEndTimeType();
		// Copies so that the shifts below do not change the Date objects held by the card.
		Date start = new Date(timeCard.getStart().getTime());
		Date end = new Date(timeCard.getEnd().getTime());

		Calendar newDate = Calendar.getInstance();
		newDate.setTime(date);

		Calendar oldDate = Calendar.getInstance();

		// Trace with start type 0, 09:30 to 11:00 and the tomorrow item: newDate keeps 09:30 on
		// tomorrow's date, diff is one day, so the end becomes 11:00 on the same new day.
		if (startTimeType == 2) {
			/** 以结束时间为基准推移 */
			if (hasTime) {
				// An exact instant from the picker replaces the end outright, including its time
				// of day.
				end = date;
			} else {
				// Copies hour, minute, second and millisecond from the old end so only the
				// calendar day changes.
				oldDate.setTime(end);
				newDate.set(Calendar.HOUR_OF_DAY, oldDate.get(Calendar.HOUR_OF_DAY));
				newDate.set(Calendar.MINUTE, oldDate.get(Calendar.MINUTE));
				newDate.set(Calendar.SECOND, oldDate.get(Calendar.SECOND));
				newDate.set(Calendar.MILLISECOND, oldDate.get(Calendar.MILLISECOND));

				end = newDate.getTime();
			}

			/** 开始时间同样要推移，跟结束时间相同推移数 **/
			long diff = end.getTime() - timeCard.getEnd().getTime();
			start = new Date(start.getTime() + diff);
		} else {
			// Same two cases as above, anchored on the start.
			if (hasTime) {
				start = date;
			} else {
				oldDate.setTime(start);
				newDate.set(Calendar.HOUR_OF_DAY, oldDate.get(Calendar.HOUR_OF_DAY));
				newDate.set(Calendar.MINUTE, oldDate.get(Calendar.MINUTE));
				newDate.set(Calendar.SECOND, oldDate.get(Calendar.SECOND));
				newDate.set(Calendar.MILLISECOND, oldDate.get(Calendar.MILLISECOND));

				start = newDate.getTime();
			}

			// Positive when moving later, negative when the target day is earlier than the old
			// start, such as the today item on a card already in the future.
			long diff = start.getTime() - timeCard.getStart().getTime();
			end = new Date(end.getTime() + diff);
		}

		// Results go only into the snippet's main structure under these two keys; the card itself
		// is not modified here.
		infoSnippet.getMainstruct().put("procstarttime", start);
		infoSnippet.getMainstruct().put("procendtime", end);

		// Closes before notifying so listeners run after the frame is gone.
		close();
		fireChangeEvent();
	}

	/**
	 * 通过传入的数据域方式处理延期
	 * 
	 * @param value
	 * @param field
	 */
	private void handleByField(int value, int field) {
		// Shifts by a count of days, hours or minutes while keeping the original length. isStart
		// picks which boundary moves; the other is rebuilt from diff. Trace: 3 hours with isStart
		// true on 09:00 to 10:30 gives 12:00 to 13:30; with isStart false the end moves to 13:30
		// and the start becomes 13:30 minus 90 minutes.
		long diff = timeCard.getEnd().getTime() - timeCard.getStart().getTime();
		Date start = timeCard.getStart();
		Date end = timeCard.getEnd();
		// DateUtils.addDays, addHours and addMinutes return new Date objects and leave the card's
		// dates as they were.
		switch (field) {
			case DAY_FIELD:
				if (isStart) {
					start = DateUtils.addDays(start, value);
					end = new Date(start.getTime() + diff);
				} else {
					end = DateUtils.addDays(end, value);
					start = new Date(end.getTime() - diff);
				}
				break;

			case HOUR_FIELD:
				if (isStart) {
					start = DateUtils.addHours(start, value);
					end = new Date(start.getTime() + diff);
				} else {
					end = DateUtils.addHours(end, value);
					start = new Date(end.getTime() - diff);
				}
				break;

			case MINUTE_FIELD:
				if (isStart) {
					start = DateUtils.addMinutes(start, value);
					end = new Date(start.getTime() + diff);
				} else {
					end = DateUtils.addMinutes(end, value);
					start = new Date(end.getTime() - diff);
				}
				break;

			// An unknown field leaves both dates unchanged, but they are still written, the frame
			// still closes and listeners still fire.
			default:
				break;
		}

		// Same keys as handleByDate, so listeners read the outcome the same way whichever path
		// ran.
		infoSnippet.getMainstruct().put("procstarttime", start);
		infoSnippet.getMainstruct().put("procendtime", end);

		close();
		fireChangeEvent();
	}

	/**
	 * 处理循环
	 * 
	 * @param cycleInfo
	 */
	private void handleByCycle(CycleInfo cycleInfo) {
		// Keeps the card's dates as they are and only adds repeat settings.
		Date start = timeCard.getStart();
		Date end = timeCard.getEnd();

		infoSnippet.getMainstruct().put("procstarttime", start);
		infoSnippet.getMainstruct().put("procendtime", end);

		// Builds the cycle_type value as the id, plus a dash and the selects value when that is
		// non-null; id 3 without selects gives "3".
		String cycleType = cycleInfo.getCycleId() + "";
		if (cycleInfo.getSelects() != null) {
			cycleType += "-" + cycleInfo.getSelects();
		}
		// These four keys are written on every call; the unit, frequency and deadline come from
		// the CycleInfo object as the caller left it.
		infoSnippet.getMainstruct().put("cycle_type", cycleType);
		infoSnippet.getMainstruct().put("cycle_unit", cycleInfo.getType());
		infoSnippet.getMainstruct().put("cycle_frequency", cycleInfo.getFrequency());
		infoSnippet.getMainstruct().put("cycle_endtime", cycleInfo.getDeadline());

		// Same ending as the other handlers: close, then notify.
		close();
		fireChangeEvent();
	}

	/**
	 * Scrollable view holding all items; its layout manager delegates placement to layout() and
	 * reports the resulting size back to the scroll pane.
	 */
	class ContentPane extends JPanel {
		public ContentPane() {
			// The custom manager keeps the last computed width and height, so preferred and
			// minimum size follow the content height and the scroll pane can scroll when the items
			// exceed the viewport.
			setLayout(new LayoutAdapter() {
				private int w;
				private int h;

				@Override
				public Dimension preferredLayoutSize(Container parent) {
					return new Dimension(w, h);
				}

				@Override
				public Dimension minimumLayoutSize(Container parent) {
					return new Dimension(w, h);
				}

				@Override
				public void layoutContainer(Container parent) {
					// The parent here is the ContentPane itself, so this is its current width.
					int width = parent.getWidth();
					int he = ContentPane.this.layout(parent);
					// Recomputes only when the width or content height changed, which stops
					// setSize from triggering endless relayouts.
					if (width != w || he != parent.getHeight()) {
						w = width;
						// The height never drops below the current height, so a short content list
						// still fills the visible area.
						h = he < parent.getHeight() ? parent.getHeight() : he;
						ContentPane.this.setSize(width, h);
					}
				}
			});
		}

		/**
		 * Places every section top to bottom and returns the total height used. Trace with width
		 * 400 and space 5: items are 75 by 100, hGap is (400 - 300) / 5 = 20, vGap is 25; six
		 * common items make two rows, so the section takes 25 + 125 * 2 = 275 pixels before the
		 * first divider.
		 */
		public int layout(Container parent) {
			int width = parent.getWidth();
			int height = parent.getHeight();
			int totalHeight = 0;

			// Requires commonList to be non-empty, which init ensures whenever the card is
			// present.
			int itemWidth = commonList.get(0).getPreferredSize().width;
			int itemHeight = commonList.get(0).getPreferredSize().height;

			int commonSize = commonList.size();
			int columnNum = fixedRowNum;
			// The leftover width is split into five equal gaps around four columns; a width under
			// four items gives a negative gap and items overlap.
			int hGap = (width - fixedRowNum * itemWidth) / (fixedRowNum + 1);
			int vGap = space * 5;

			// Ceiling division: 5 items in 4 columns gives 2 rows, 4 items gives 1.
			int rowNum = commonSize / columnNum;
			rowNum = (commonSize % columnNum) == 0 ? rowNum : rowNum + 1;

			// Row-major order: index 5 goes to column 1 of row 1.
			for (int i = 0, column = 0, row = 0; i < commonSize; i++) {
				column = i % columnNum;
				row = i / columnNum;
				commonList.get(i).setBounds(hGap + (hGap + itemWidth) * column, totalHeight + vGap + (vGap + itemHeight) * row, itemWidth, itemHeight);
			}

			// One vGap above the first row and one below each row, so consecutive sections never
			// touch the divider lines.
			totalHeight += vGap + (itemHeight + vGap) * rowNum;

			// Each later section repeats the same pattern: a full-width divider at the running
			// height, then the grid below it.
			if (!quickList.isEmpty()) {
				split1.setBounds(0, totalHeight, width, split1.getPreferredSize().height);
				totalHeight += split1.getPreferredSize().height;

				int quickSize = quickList.size();

				rowNum = quickSize / columnNum;
				rowNum = (quickSize % columnNum) == 0 ? rowNum : rowNum + 1;

				for (int i = 0, column = 0, row = 0; i < quickSize; i++) {
					column = i % columnNum;
					row = i / columnNum;
					quickList.get(i).setBounds(hGap + (hGap + itemWidth) * column, totalHeight + vGap + (vGap + itemHeight) * row, itemWidth, itemHeight);
				}

				totalHeight += vGap + (itemHeight + vGap) * rowNum;
			}

			if (!dayList.isEmpty()) {
				split2.setBounds(0, totalHeight, width, split2.getPreferredSize().height);
				totalHeight += split2.getPreferredSize().height;

				int daySize = dayList.size();

				rowNum = daySize / columnNum;
				rowNum = (daySize % columnNum) == 0 ? rowNum : rowNum + 1;

				for (int i = 0, column = 0, row = 0; i < daySize; i++) {
					column = i % columnNum;
					row = i / columnNum;
					dayList.get(i).setBounds(hGap + (hGap + itemWidth) * column, totalHeight + vGap + (vGap + itemHeight) * row, itemWidth, itemHeight);
				}

				totalHeight += vGap + (itemHeight + vGap) * rowNum;
			}

			if (!hourList.isEmpty()) {
				subSplit1.setBounds(0, totalHeight, width, subSplit1.getPreferredSize().height);
				totalHeight += subSplit1.getPreferredSize().height;

				int hourSize = hourList.size();

				rowNum = hourSize / columnNum;
				rowNum = (hourSize % columnNum) == 0 ? rowNum : rowNum + 1;

				for (int i = 0, column = 0, row = 0; i < hourSize; i++) {
					column = i % columnNum;
					row = i / columnNum;
					hourList.get(i).setBounds(hGap + (hGap + itemWidth) * column, totalHeight + vGap + (vGap + itemHeight) * row, itemWidth, itemHeight);
				}

				totalHeight += vGap + (itemHeight + vGap) * rowNum;
			}

			if (!minuteList.isEmpty()) {
				subSplit2.setBounds(0, totalHeight, width, subSplit2.getPreferredSize().height);
				totalHeight += subSplit2.getPreferredSize().height;

				int minuteSize = minuteList.size();

				rowNum = minuteSize / columnNum;
				rowNum = (minuteSize % columnNum) == 0 ? rowNum : rowNum + 1;

				for (int i = 0, column = 0, row = 0; i < minuteSize; i++) {
					column = i % columnNum;
					row = i / columnNum;
					minuteList.get(i).setBounds(hGap + (hGap + itemWidth) * column, totalHeight + vGap + (vGap + itemHeight) * row, itemWidth, itemHeight);
				}

				totalHeight += vGap + (itemHeight + vGap) * rowNum;
			}

			// The repeat section is last, so it is the part that scrolls out of view first on
			// small frames.
			if (!cycleList.isEmpty()) {
				split3.setBounds(0, totalHeight, width, split3.getPreferredSize().height);
				totalHeight += split3.getPreferredSize().height;

				int cycleSize = cycleList.size();

				rowNum = cycleSize / columnNum;
				rowNum = (cycleSize % columnNum) == 0 ? rowNum : rowNum + 1;

				for (int i = 0, column = 0, row = 0; i < cycleSize; i++) {
					column = i % columnNum;
					row = i / columnNum;
					cycleList.get(i).setBounds(hGap + (hGap + itemWidth) * column, totalHeight + vGap + (vGap + itemHeight) * row, itemWidth, itemHeight);
				}

				totalHeight += vGap + (itemHeight + vGap) * rowNum;
			}

			// The caller uses this value as the new content height.
			return totalHeight;
		}

	}

	/**
	 * One listener shared by every item: clicks dispatch on component name, enter and exit swap
	 * icon and cursor.
	 */
	class Handler extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			Object source = e.getSource();
			if (source instanceof JLabel) {
				JLabel label = (JLabel) source;
				// Names come from createItemLabel; an unmatched name does nothing.
				String text = label.getName();
				if ("today".equals(text)) {
					// handleByDate with false keeps the card's clock time and changes only the
					// day.
					handleByDate(new Date(), false);
				} else if ("tomorrow".equals(text)) {
					handleByDate(DateUtils.addDays(new Date(), 1), false);
				} else if ("selectdate".equals(text)) {
					// Uses the end date and end type when the start type is 2, matching the anchor
					// handleByDate will use.
					Integer type = timeCard.getStartTimeType();
					Date date = timeCard.getStart();
					if (type == 2) {
						type = timeCard.getEndTimeType();
						date = timeCard.getEnd();
					}
					// The popup gets a copy so the picker cannot change the card's own date.
					SelectPopup popup = new SelectPopup(new Date(date.getTime()), type);
					int frameWidth = getWidth();
					int frameHeight = getHeight();
					int popupWidth = popup.getPreferredSize().width;
					int popupHeight = popup.getPreferredSize().height;
					// Centers the popup over this frame from the two preferred sizes.
					popup.show(PostponeFrame.this, (frameWidth - popupWidth) / 2, (frameHeight - popupHeight) / 2);
				}
				// 常用及快速选择
				else if ("onehour".equals(text)) {
					handleByField(1, HOUR_FIELD);
				} else if ("oneday".equals(text)) {
					handleByField(1, DAY_FIELD);
				} else if ("threeday".equals(text)) {
					handleByField(3, DAY_FIELD);
				} else if ("cycleday".equals(text)) {
					// Only the id and a null deadline are set here; the rest of the CycleInfo
					// keeps its defaults.
					CycleInfo cycleInfo = new CycleInfo();
					cycleInfo.setCycleId(2);
					cycleInfo.setDeadline(null);
					handleByCycle(cycleInfo);
				} else if ("nextmonday".equals(text)) {
					Date date = getNextMonday();
					handleByDate(date, false);
				} else if ("saturday".equals(text)) {
					Date date = getThisSaturday();
					handleByDate(date, false);
				} else if ("sunday".equals(text)) {
					Date date = getThisSunday();
					handleByDate(date, false);
				}
				// 以天为单位
				else if ("twoday".equals(text)) {
					handleByField(2, DAY_FIELD);
				} else if ("oneweek".equals(text)) {
					handleByField(7, DAY_FIELD);
				} else if ("twoweek".equals(text)) {
					handleByField(14, DAY_FIELD);
				} else if ("selectday".equals(text)) {
					// Same hasTime rule as init; the InputFrame uses it to enable or disable its
					// hour and minute buttons.
					boolean hasTime = true;
					int startTimeType = timeCard.getStartTimeType();
					int endTimeType = timeCard.getEndTimeType();
					if (startTimeType == 2) {
						if (endTimeType == 1) {
							hasTime = false;
						}
					} else if (startTimeType == 1) {
						if (endTimeType == 1) {
							hasTime = false;
						}
					}
					// The select-day, select-hour and select-minute items differ only in the field
					// passed, which sets the unit button selected at start.
					InputFrame inputFrame = new InputFrame(adapterUtil.getLocalString("TimeFlow_Postpone_Input_Title"), DAY_FIELD, hasTime);
					inputFrame.open();
					inputFrame.lockFrame(PostponeFrame.this);
				}
				// 以小时为单位
				else if ("twohour".equals(text)) {
					handleByField(2, HOUR_FIELD);
				} else if ("threehour".equals(text)) {
					handleByField(3, HOUR_FIELD);
				} else if ("selecthour".equals(text)) {
					boolean hasTime = true;
					int startTimeType = timeCard.getStartTimeType();
					int endTimeType = timeCard.getEndTimeType();
					if (startTimeType == 2) {
						if (endTimeType == 1) {
							hasTime = false;
						}
					} else if (startTimeType == 1) {
						if (endTimeType == 1) {
							hasTime = false;
						}
					}
					InputFrame inputFrame = new InputFrame(adapterUtil.getLocalString("TimeFlow_Postpone_Input_Title"), HOUR_FIELD, hasTime);
					inputFrame.open();
					inputFrame.lockFrame(PostponeFrame.this);
				}
				// 以分钟为单位
				else if ("tenminute".equals(text)) {
					handleByField(10, MINUTE_FIELD);
				} else if ("thirtyminute".equals(text)) {
					handleByField(30, MINUTE_FIELD);
				} else if ("selectminute".equals(text)) {
					boolean hasTime = true;
					int startTimeType = timeCard.getStartTimeType();
					int endTimeType = timeCard.getEndTimeType();
					if (startTimeType == 2) {
						if (endTimeType == 1) {
							hasTime = false;
						}
					} else if (startTimeType == 1) {
						if (endTimeType == 1) {
							hasTime = false;
						}
					}
					InputFrame inputFrame = new InputFrame(adapterUtil.getLocalString("TimeFlow_Postpone_Input_Title"), MINUTE_FIELD, hasTime);
					inputFrame.open();
					inputFrame.lockFrame(PostponeFrame.this);
				}
				// 以循环为单位
				else if ("cycleweek".equals(text)) {
					// Same pattern as cycleday with ids 3 and 5.
					CycleInfo cycleInfo = new CycleInfo();
					cycleInfo.setCycleId(3);
					cycleInfo.setDeadline(null);
					handleByCycle(cycleInfo);
				} else if ("cyclemonth".equals(text)) {
					CycleInfo cycleInfo = new CycleInfo();
					cycleInfo.setCycleId(5);
					cycleInfo.setDeadline(null);
					handleByCycle(cycleInfo);
				}
			}
		}

		/**
		 * Only ItemLabel sources react, so other labels using this handler never change icon.
		 */
		@Override
		public void mouseEntered(MouseEvent e) {
			Object source = e.getSource();
			if (source instanceof ItemLabel) {
				ItemLabel label = (ItemLabel) source;
				label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				label.setHover(true);
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			Object source = e.getSource();
			if (source instanceof ItemLabel) {
				ItemLabel label = (ItemLabel) source;
				label.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				label.setHover(false);
			}
		}

	}

	/**
	 * 得到下一周周一
	 * 
	 * @return
	 */
	public Date getNextMonday() {
		// Calendar numbers Sunday as 1 and Saturday as 7. Sunday is treated as 8, so diff = 7 -
		// (day - 2) gives 1 on Sunday, 2 on Saturday and 7 on Monday, which lands on the following
		// Monday.
		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == 1) { // 星期天
			dayOfWeek = 8;
		}
		int diff = 7 - (dayOfWeek - 2);
		calendar.add(Calendar.DAY_OF_MONTH, diff);
		return calendar.getTime();
	}

	/**
	 * 得到本周周日
	 * 
	 * @return
	 */
	public Date getThisSunday() {
		// Sunday returns today unchanged; any other day adds 8 - day, so Monday adds 6 and
		// Saturday adds 1.
		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == 1) { // 星期天
			return calendar.getTime();
		}
		int diff = 8 - dayOfWeek;
		calendar.add(Calendar.DAY_OF_MONTH, diff);
		return calendar.getTime();
	}

	/**
	 * 得到本周周六
	 * 
	 * @return
	 */
	public Date getThisSaturday() {
		// Saturday adds 0 and Monday adds 5; Sunday, treated as 8, gives diff -1, so it returns
		// the day before.
		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == 1) { // 星期天
			dayOfWeek = 8;
		}
		int diff = 7 - dayOfWeek;
		calendar.add(Calendar.DAY_OF_MONTH, diff);
		return calendar.getTime();
	}

	/**
	 * Label with two icons; setHover switches between them.
	 */
	class ItemLabel extends JLabel {
		private ImageIcon img;
		private ImageIcon imgHover;

		public ItemLabel(BufferedImage image, BufferedImage imageHover) {
			// Both icons are wrapped at construction, so the images must be loaded already.
			img = new ImageIcon(image);
			imgHover = new ImageIcon(imageHover);

			setIcon(img);
		}

		/**
		 * Called from Handler on mouse enter and exit; revalidate and repaint make the icon change
		 * appear at once.
		 */
		public void setHover(boolean hover) {
			if (hover) {
				setIcon(imgHover);
			} else {
				setIcon(img);
			}

			revalidate();
			repaint();
		}
	}

	/**
	 * Date picker popup; an OK press sends the chosen date to handleByDate.
	 */
	class SelectPopup extends OPopupMenu {
		private ODateTimePickerContainer container;

		public SelectPopup(Date date, int dateType) {
			ODatetimePickerModel.DateTimePickerStyle style = null;
			Integer type = null;
			// Type 1 gives a date-only picker; any other type gives date and time, so the picked
			// instant is used as is.
			if (dateType == 1) {
				style = ODatetimePickerModel.DateTimePickerStyle.DATE;
				type = 1;
			} else {
				style = ODatetimePickerModel.DateTimePickerStyle.DATETIME;
				type = 0;
			}
			// This field shadows the outer frame's container panel inside SelectPopup.
			container = new ODateTimePickerContainer(style, date, type, null, null, false, null);
			container.setShowLunar(false);
			container.setOriShowLunar(false);
			Dimension size = container.getRecommendSize();
			container.setBounds(0, 0, size.width, size.height);
			// Clears the popup so the picker is its only child.
			removeAll();
			add(container);

			int gap = space * 2;
			// Adds gap on both sides and once in height around the picker.
			setPreferredSize(new Dimension(size.width + gap * 2, size.height + gap));
			container.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					ODateTimePickerContainer con = (ODateTimePickerContainer) e.getSource();
					// Hides the popup when the picker asks for it; the OK check runs independently
					// after that.
					if (container != null && container.isIsHidePop()) {
						setVisible(false);
					}
					// 处理日期
					if (con.isIsOKClicked()) {
						// A date-only picker gives hasTime false, so the card keeps its clock time
						// and only the day moves.
						boolean hasTime = true;
						if (con.getOriDateType() == 1) {
							hasTime = false;
						}
						handleByDate(con.getCurrentdate(), hasTime);
					}

				}
			});
		}
	}

	/**
	 * Small dialog for entering a number of minutes, hours or days; its OK button passes the value
	 * and selected unit to handleByField.
	 */
	class InputFrame extends ONormalFrame {
		private JLabel label;
		private OTextField textField;
		private JLabel errorTip;

		private ORadioButton minuteButton;
		private ORadioButton hourButton;
		private ORadioButton dayButton;

		/**
		 * Current unit, changed by the radio buttons and read when OK is pressed.
		 */
		private int field;
		private boolean hasTime;

		/**
		 * hasTime is stored before init because init uses it to disable the hour and minute
		 * buttons.
		 */
		public InputFrame(String title, int field, boolean hasTime) {
			super(title, "TimeFlowFrame", true, new boolean[] { true, false, true });
			setIconifiable(false);
			setMaximizable(false);
			setFrameIconShowed(false);
			this.field = field;

			setSize(adapterUtil.getLocalBaseSize("TF_POSTPONE_SUBFRAME_WIDTH"), adapterUtil.getLocalBaseSize("TF_POSTPONE_SUBFRAME_HEIGHT"));
			this.hasTime = hasTime;
			init();
		}

		private void init() {
			int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
			textField = new OTextField();
			textField.setMinimumSize(new Dimension(10, compHeight));

			label = new JLabel(adapterUtil.getLocalString("TimeFlow_Postpone_Input_Label"));
			label.setFont(textField.getFont());
			label.setMinimumSize(new Dimension(10, compHeight));

			errorTip = new JLabel();
			errorTip.setForeground(adapterUtil.getGlobalColor("DEEP_ORANGE"));
			errorTip.setFont(textField.getFont());
			errorTip.setPreferredSize(new Dimension(10, compHeight));
			errorTip.setMinimumSize(errorTip.getPreferredSize());

			minuteButton = new ORadioButton(adapterUtil.getLocalString("TimeFlow_Report_Column_Usetime_Minute"));
			minuteButton.setFont(textField.getFont());
			hourButton = new ORadioButton(adapterUtil.getLocalString("TimeFlow_Report_Column_Usetime_Hour"));
			hourButton.setFont(textField.getFont());
			dayButton = new ORadioButton(adapterUtil.getLocalString("TimeFlow_Report_Column_Usetime_Day"));
			dayButton.setFont(textField.getFont());

			// One ButtonGroup keeps exactly one unit selected.
			ButtonGroup group = new ButtonGroup();
			group.add(dayButton);
			group.add(hourButton);
			group.add(minuteButton);
			// Default selection, replaced below when field is one of the three known units.
			minuteButton.setSelected(true);

			if (field == MINUTE_FIELD) {
				minuteButton.setSelected(true);
			} else if (field == HOUR_FIELD) {
				hourButton.setSelected(true);
			} else if (field == DAY_FIELD) {
				dayButton.setSelected(true);
			}

			// Left and right margins of 5 * space; rows are label, text field, error line, then
			// the unit buttons.
			JPanel pane = new JPanel(new MigLayout("insets 0",
					space * 5 + "[grow][]" + space * 5,
					"[25%,bottom][center]" + "0[" + compHeight + ",top]0[top]"));
			pane.setBackground(Color.WHITE);

			pane.add(label, "cell 0 0,growx");
			pane.add(textField, "cell 0 1,growx");
			pane.add(errorTip, "cell 0 2,growx, h " + errorTip.getMinimumSize().height + "!");
			// All three buttons share cell 0 3 and flow left to right with a 2 * space gap.
			pane.add(minuteButton, "cell 0 3");
			pane.add(hourButton, "cell 0 3,gapleft " + space * 2);
			pane.add(dayButton, "cell 0 3,gapleft " + space * 2);

			setWorkPane(pane);
			// Without a time part only days are allowed; this path is reached from select day,
			// whose field is already DAY_FIELD, since the hour and minute items are built only
			// when the card has time.
			if (!hasTime) {
				minuteButton.setEnabled(false);
				hourButton.setEnabled(false);
				dayButton.setEnabled(true);
				dayButton.setSelected(true);
			}

			getBtnClose().setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
			getBtnYes().setText(adapterUtil.getGlobalString("Global_Button_Ok"));

			// 只允许输入数字
			textField.setDocument(new PlainDocument() {
				// Accepts digits only: other characters in the inserted text are dropped, and an
				// insert that would take the raw length past 1000 is ignored entirely.
				private int limit = 1000;

				@Override
				public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
					if (str == null)
						return;
					// The limit compares the unfiltered text length, so pasted text with many
					// non-digits can be refused even if its digits would fit.
					if ((getLength() + str.length()) <= limit) {
						char[] upper = str.toCharArray();
						int length = 0;
						for (int i = 0; i < upper.length; i++) {
							if (upper[i] >= '0' && upper[i] <= '9') {
								upper[length++] = upper[i];
							}
						}
						// Inserts only the digits kept in the front of the array; pasting "1a2"
						// stores "12".
						super.insertString(offset, new String(upper, 0, length), attr);
					}
				}
			});

			// Any edit clears a shown error tip so a stale message does not stay next to new
			// input.
			textField.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void insertUpdate(DocumentEvent e) {
					if ((errorTip.getText() != null) && !errorTip.getText().isEmpty()) {
						errorTip.setText("");
						revalidate();
						repaint();
					}
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					if ((errorTip.getText() != null) && !errorTip.getText().isEmpty()) {
						errorTip.setText("");
						revalidate();
						repaint();
					}
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					if ((errorTip.getText() != null) && !errorTip.getText().isEmpty()) {
						errorTip.setText("");
						revalidate();
						repaint();
					}
				}
			});
			// The three listeners copy the selected button into field; OK reads field rather than
			// the buttons.
			minuteButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if (minuteButton.isSelected()) {
						if (field != MINUTE_FIELD) {
							field = MINUTE_FIELD;
						}
					}
				}
			});
			hourButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if (hourButton.isSelected()) {
						if (field != HOUR_FIELD) {
							field = HOUR_FIELD;
						}
					}
				}
			});
			dayButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if (dayButton.isSelected()) {
						if (field != DAY_FIELD) {
							field = DAY_FIELD;
						}
					}
				}
			});
			// Validates the input, applies it through handleByField and closes the dialog; on
			// failure it shows an error and leaves both frames open.
			getBtnYes().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					String value = textField.getText();
					// Empty input shows the not-null tip and stops.
					if (value == null || value.trim().isEmpty()) {
						errorTip.setText(adapterUtil.getLocalString("TimeFlow_Postpone_Input_Tip_NotNull"));
						revalidate();
						repaint();
						return;
					}

					int min = 0;
					int max = 300;
					// do-while(false) acts as a block that break can leave; every break falls
					// through to the range error below.
					do {
						// More than three digits is rejected before parsing; the filter allows
						// only digits, so parseInt of up to three digits cannot fail.
						if (value.length() > 3) {
							break;
						}

						// Trace: "450" passes the length check but is above 300 and gives the
						// range tip; "0" is accepted and writes the card's dates unshifted.
						int intValue = Integer.parseInt(value);

						if (intValue < min || intValue > max) {
							break;
						}
						// handleByField closes the outer PostponeFrame and fires its listeners;
						// the close() after it closes this dialog.
						handleByField(intValue, field);
						close();
						return;
					} while (false);

					// The range tip formats min and max into the localized message, so it stays
					// correct if the bounds change.
					errorTip.setText(String.format(adapterUtil.getLocalString("TimeFlow_Postpone_Input_Tip_Scope"), min, max));
					revalidate();
					repaint();

				}
			});
		}
	}
}
