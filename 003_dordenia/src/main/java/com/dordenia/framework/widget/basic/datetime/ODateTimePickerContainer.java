/*
 * Builds the pop-up body of a date/time picker. It places an ODatetimePicker panel at the top and
 * puts a row of Today, OK and Cancel controls under it, with an optional solar/lunar radio pair.
 * It records the incoming date so Cancel can restore it. The panel's model and the buttons report
 * back here, and this class tracks the chosen date and which button closed the pop-up. Registered
 * ChangeListeners are then told to re-read currentdate and the isHidePop, isOKClicked and
 * isNoClicked flags.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODatetimePicker;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 为日历弹出显示提供容器
 */
public class ODateTimePickerContainer extends JPanel implements ActionListener,ChangeListener, BlockSelectionListener {
	private ODatetimePickerModel.DateTimePickerStyle style;
	private OHref btnToday;
	private OButtonEx btnOK;
	private OButtonEx btnCancel;
	private ODatetimePicker panel;
	/**
	 * Starts as "now" and is updated in place by stateChanged. Cancel may replace it with null or
	 * with a copy of oriDate.
	 */
	private Date currentdate = new Date();
	/**
	 * Stays null when the constructor gets a null date, so Cancel then restores a null
	 * currentdate.
	 */
	private Date oriDate;//原始时间
	private Integer oriDateType;//原时间类型
	private boolean isHidePop;
	private boolean isOKClicked;
	private boolean isNoClicked;
	private boolean showLunar;//是否显示农历
	/**
	 * Never set here. Cancel copies it back into showLunar, so the owner must call setOriShowLunar
	 * before showing the pop-up.
	 */
	private boolean oriShowLunar;//原始日历选择
	private ButtonGroup showTypeGroup;//日历显示按钮
	private ORadioButton rdoSolar;
	private ORadioButton rdoLunar;
	private boolean showTypeBtn;

	/**
	 * Created in the constructor, so add and remove calls work from then on.
	 */
	private List<ChangeListener> listeners;
	private Date defaultDate;

	/**
	 * 构造函数
	 *
	 * @param style
	 * @param date
	 * @param dateType
	 */
	public ODateTimePickerContainer(ODatetimePickerModel.DateTimePickerStyle style, Date date, Integer dateType) {
		this(style, date, dateType, null, null,false, null);
	}

	/**
	 * 构造函数
	 *
	 * @param style
	 * @param date
	 * @param dateType
	 * @param startDate 可选的开始边界
	 * @param endDate   可选的结束边界
	 */
	public ODateTimePickerContainer(ODatetimePickerModel.DateTimePickerStyle style, Date date, Integer dateType,
									Date startDate, Date endDate,boolean showTypeBtn,Date defaultDate) {
		this.defaultDate = defaultDate;
		this.style = style;
		this.showTypeBtn = showTypeBtn;
		this.setOpaque(false);
		Date _date = null;

		if (date != null) {
			// Keeps a copy, so edits made through the picker do not change the caller's original
			// Date before Cancel restores it.
			this.oriDate = new Date(date.getTime());
			_date = date;
		} else {
			// With no defaultDate this is currentdate itself, not a copy.
			_date = getDefaultDate();
		}
		this.oriDateType = dateType;
		this.isHidePop = false;
		this.isOKClicked = false;
		this.isNoClicked = false;
		this.showLunar = false;

		this.listeners = new ArrayList<ChangeListener>();
		panel = new ODatetimePicker(style, _date, startDate, endDate);

		Dimension size = panel.getRecommendSize();
		this.setLayout(null);

		// An empty date (null, or a year formatted with a leading "00") makes the model show the
		// default date. Otherwise currentdate is synced from what the model holds.
		if (!this.dateIsEmpty(date)) {
			currentdate.setTime(panel.getModel().getDate().getTime());
		}else{
			panel.getModel().setDate(getDefaultDate());
		}
		panel.setBounds(0, 0, size.width, size.height);
		this.add(panel);
		btnToday = new OHref(UIAdapterUtil.getInstance().getGlobalString("Widget_DateTime_Today"));
		btnToday.setShowLine(false);
		btnToday.setActionCommand("today");

		btnOK = new OButtonEx(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnOK.setActionCommand("OK");

		btnCancel = new OButtonEx(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Cancel"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel.setActionCommand("cancel");

		// Buttons are two thirds of the OK button's default size, using integer division. For
		// example, a default width of 91 gives 91/3 = 30, then 2*30 = 60.
		int btnW = 2 * (btnOK.getDefaultSize().width / 3);
		int btnH = 2 * (btnOK.getDefaultSize().height / 3);
		int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");

		//根据是否显示公农历按钮，计算各组件的显示坐标以及尺寸大小
		int typeBtnH = 0;
		// With the type row, Today stays at y = panel height because typeBtnH is still 0. The
		// radios and OK/Cancel then move down one row, by btnH + 2*space.
		if (this.showTypeBtn) {
			btnToday.setBounds(4 * space, size.height + typeBtnH, btnW, btnH);
			add(btnToday);
			typeBtnH = btnH + 2 * space;
			initRdoComponent();
			rdoSolar.setVisible(true);
			rdoLunar.setVisible(true);
			rdoSolar.setBounds(3 * space, size.height + typeBtnH, btnW, btnH);
			rdoLunar.setBounds(4 * space + btnW, size.height + typeBtnH, btnW, btnH);
			this.add(rdoSolar);
			this.add(rdoLunar);
		} else {
			btnToday.setBounds(4 * space, size.height + typeBtnH, btnW, btnH);
			add(btnToday);
		}

		// Right-aligns OK and Cancel. For example, with width 300, btnW 60 and space 8, OK starts
		// at 156 and Cancel at 224, leaving 16 px (2*space) after Cancel.
		btnOK.setBounds(size.width - 2 * btnW - 3 * space, size.height + typeBtnH, btnW, btnH);
		add(btnOK);
		btnCancel.setBounds(size.width - btnW - 2 * space, size.height + typeBtnH, btnW, btnH);
		add(btnCancel);
		// Today is hidden when the current day falls outside the panel's start/end range.
		if (!todayCanSelect()) {
			btnToday.setEnabled(false);
			btnToday.setVisible(false);
		}
		initEvents();
	}

	public ODateTimePickerContainer(ODatetimePickerModel.DateTimePickerStyle style, Date date, Integer dateType,
									Date startDate, Date endDate,boolean showTypeBtn) {
		this(style, date, dateType, startDate, endDate,showTypeBtn, null);
	}


	private void initRdoComponent(){
		Font font = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");
		Color color =  UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE");

		showTypeGroup = new ButtonGroup();
		rdoSolar = new ORadioButton("公历", UIAdapterUtil.getInstance().getGlobalBaseSize("RDO_WIDTH"));
		rdoSolar.setFont(font);
		rdoSolar.setBorderColor(color);
		rdoSolar.setForeground(color);
		rdoSolar.setSelected(true);

		rdoLunar = new ORadioButton("农历", UIAdapterUtil.getInstance().getGlobalBaseSize("RDO_WIDTH"));
		rdoLunar.setFont(font);
		rdoLunar.setBorderColor(color);
		rdoLunar.setForeground(color);

		showTypeGroup.add(rdoSolar);
		showTypeGroup.add(rdoLunar);

		// A radio button's ChangeListener also fires on rollover, arm and press. Comparing the
		// selection with showLunar means listeners hear only real switches between solar and
		// lunar.
		ChangeListener  rdoListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if(e.getSource() instanceof ORadioButton){
					if(rdoSolar.isSelected() && isShowLunar()){
						showLunar = false;
						fireChangeListeners();
					}else if(rdoLunar.isSelected() && !isShowLunar()){
						showLunar = true;
						fireChangeListeners();
					}
				}
			}
		};


		rdoSolar.addChangeListener(rdoListener);
		rdoLunar.addChangeListener(rdoListener);
	}

	/**
	 * 检查当前日期是否可选
	 *
	 * @return
	 */
	private boolean todayCanSelect() {
		// 与开始日期比较
		if (this.panel.getModel().getStartDate() != null) {
			// Returns false when the day difference from start to now is negative, or from now to
			// end is negative. A null bound skips its check.
			long diff = OriDate.dateDiff(
					this.panel.getModel().getStartDate(), new Date(),
					5);
			if (diff < 0) {
				return false;
			}
		}
		// 与结束日期比较
		if (this.panel.getModel().getEndDate() != null) {
			long diff = OriDate.dateDiff(new Date(), this.panel.getModel()
					.getEndDate(), 5);
			if (diff < 0) {
				return false;
			}
		}
		return true;
	}

	private void initEvents() {
		btnToday.addActionListener(this);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		// The model listener makes every date change inside the panel pass through stateChanged.
		this.getPanel().addBlockSelectionListener(this);
		this.getPanel().getModel().addChangeListener(this);
	}

	/**
	 * 检查日期时间是否为空
	 *
	 * @param dateString
	 * @return
	 */
	public boolean dateIsEmpty(String dateString) {
		// A yyyy-MM-dd HH:mm:ss string counts as empty when its year begins with "00". For
		// example, year 1 formats as "0001-01-01 00:00:00" and returns true. A null string throws
		// NullPointerException.
		if (dateString.startsWith("00") || dateString.startsWith("000")) {
			return true;
		}
		return false;
	}

	/**
	 * 检查日期时间是否为空
	 *
	 * @param date
	 * @return
	 */
	public boolean dateIsEmpty(Date date) {
		if (date == null) {
			return true;
		}
		return this.dateIsEmpty(OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
	}

	public Dimension getRecommendSize() {
		Dimension d = null;
		// Matches the constructor's layout. Without the type row the height is panel height + btnH
		// + 3*space. With it, the height is panel height + 2*btnH + 5*space, because 4*(h/3)
		// equals 2*btnH.
		if (!showTypeBtn) {
			d = new Dimension(this.getPanel().getRecommendSize().width,
					this.getPanel().getRecommendSize().height + 2 * (this.btnOK.getDefaultSize().height / 3) + 3 * UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING"));
		} else {
			d = new Dimension(this.getPanel().getRecommendSize().width,
					this.getPanel().getRecommendSize().height + 4 * (this.btnOK.getDefaultSize().height / 3) + 5 * UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING"));
		}
		return d;
	}

    @Override
    /* 点击按钮事件 */
    public void actionPerformed(ActionEvent e) {
        // OK reuses stateChanged, so currentdate is taken from the panel before listeners run.
        if (e.getActionCommand().equals("OK")) {
            this.setIsHidePop(true);
            this.setIsOKClicked(true);
            this.setIsNoClicked(false);
            this.stateChanged(new ChangeEvent(this));
        } else if (e.getActionCommand().equals("today")) {
            // Today leaves the pop-up open. It closes any open year/month/hour/minute drop-down
            // lists, then moves the model to now.
            this.setIsHidePop(false);
            this.setIsOKClicked(false);
            this.setIsNoClicked(false);
            this.hideList();
            this.current();
        } else if (e.getActionCommand().equals("cancel")) {
            this.setIsHidePop(true);
            this.setIsOKClicked(false);
            this.setIsNoClicked(true);
            // Cancel does not read the panel. It restores a copy of the original date and the
            // original lunar choice, then notifies listeners.
            this.setCurrentdate(this.getOriDate() == null ? null : new Date(this.getOriDate().getTime()));
            this.setShowLunar(oriShowLunar);
            this.fireListeners(new ChangeEvent(this));
        }
    }

	private void hideList() {
		if (this.getPanel().getYearComp() != null) {
			this.getPanel().getYearComp().setShowList(false);
		}
		if (this.getPanel().getMonthComp() != null) {
			this.getPanel().getMonthComp().setShowList(false);
		}
		if (this.getPanel().getHourComp() != null) {
			this.getPanel().getHourComp().setShowList(false);
		}
		if (this.getPanel().getMinuteComp() != null) {
			this.getPanel().getMinuteComp().setShowList(false);
		}
	}

	protected void current() {
		this.setCurrentdate(new Date());
		this.getPanel().getModel().resetDate(this.getCurrentdate());
	}

	// 父容器-内部激活事件模式
	public void fireListeners(ChangeEvent event) {
		// Listeners must not add or remove listeners during notification, because the ArrayList
		// iterator would then throw ConcurrentModificationException.
		if (listeners != null && !listeners.isEmpty()) {
			for (ChangeListener listener : listeners) {
				listener.stateChanged(event);
			}
		}
	}

	private void fireChangeListeners() {
		this.fireListeners(new ChangeEvent(this));
	}

	// 父容器-外部监听模式
	public void addChangeListener(ChangeListener listener) {
		this.listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		this.listeners.remove(listener);
	}

	public ODatetimePicker getPanel() {
		return this.panel;
	}

	public void setPanel(ODatetimePicker panel) {
		this.panel = panel;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// currentdate can be null after a Cancel with no original date, so a fresh Date is created
		// before copying into it.
		if (this.currentdate == null) {
			this.currentdate = new Date();
		}
		// Updates the current Date object in place, so a Date installed through setCurrentdate is
		// changed as well.
		this.currentdate.setTime(this.getPanel().getDate().getTime());
		this.fireListeners(new ChangeEvent(this));
	}

	@Override
	public void blockSelectChange(BlockSelectionEvent e) {

	}

	public boolean isIsHidePop() {
		return isHidePop;
	}

	public void setIsHidePop(boolean isHidePop) {
		this.isHidePop = isHidePop;
	}

	public Date getCurrentdate() {
		return currentdate;
	}

	public void setCurrentdate(Date currentdate) {
		this.currentdate = currentdate;
	}

	public boolean isIsOKClicked() {
		return isOKClicked;
	}

	public void setIsOKClicked(boolean isOKClicked) {
		this.isOKClicked = isOKClicked;
	}

	public boolean isIsNoClicked() {
		return isNoClicked;
	}

	public void setIsNoClicked(boolean isNoClicked) {
		this.isNoClicked = isNoClicked;
	}

	public Date getOriDate() {
		return oriDate;
	}

	public Integer getOriDateType() {
		return oriDateType;
	}

	public boolean isShowLunar() {
		return showLunar;
	}

	public void setShowLunar(boolean showLunar) {
		boolean temp = this.showLunar;
		this.showLunar = showLunar;
		// Updates the radios only on a real change. Selecting a radio calls the radio listener,
		// which then finds showLunar already matching and fires nothing more.
		if(rdoSolar != null && rdoLunar != null && temp != showLunar){
			if(showLunar){
				rdoLunar.setSelected(true);
			}else{
				rdoSolar.setSelected(true);
			}
		}
	}

	public boolean isOriShowLunar() {
		return oriShowLunar;
	}

	public void setOriShowLunar(boolean oriShowLunar) {
		this.oriShowLunar = oriShowLunar;
	}

	/**
	 * With no defaultDate it returns the live currentdate object. Otherwise it returns a fresh
	 * copy, so callers cannot change the stored defaultDate.
	 */
	public Date getDefaultDate() {
		if (this.defaultDate == null) {
			return this.currentdate;
		} else {
			return new Date(this.defaultDate.getTime());
		}
	}

	public void setDefaultDate(Date defaultDate) {
		this.defaultDate = defaultDate;
	}
}
