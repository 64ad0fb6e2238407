/*
 * Builds the popup body of a date-time picker: an ODatetimePicker panel on top and, beneath it in
 * a null-layout row, OK and Cancel buttons plus optional solar/lunar radio buttons. The panel
 * model's change events and the button actions are routed into this class, which keeps currentdate
 * in step with the panel date and forwards a ChangeEvent to its own registered listeners. OK,
 * Today and Cancel set the isHidePop, isOKClicked and isNoClicked flags before notifying, so a
 * listener can read those flags when the event arrives. Cancel puts back the date captured at
 * construction and the lunar mode held in oriShowLunar.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODatetimePicker;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 日期时间面板与确认、取消按钮的组合，可选显示公历/农历切换按钮
 */

public class ODateTimePickerContainer extends JPanel implements ActionListener, ChangeListener, BlockSelectionListener{

	private ODatetimePickerModel.DateTimePickerStyle style;

    private OButtonEx btnOK;//确认按钮
    private OButtonEx btnCancel;//取消按钮

	private ODatetimePicker panel;//日期/日期时间面板

    /**
     * Initialised before the constructor body runs, so getDefaultDate can already fall back to it
     * there; stateChanged updates it in place with setTime, so a caller holding the reference from
     * getCurrentdate sees later selections.
     */
    private Date currentdate = new Date();//保存最新选中的值
    /**
     * Copy of the constructor's date; stays null when the constructor gets null, and Cancel then
     * sets currentdate to null.
     */
    private Date oriDate;//保存原有的值
    private Integer oriDateType;/* 标识原有的值类型 */

    /**
     * actionPerformed sets these: OK and Cancel set isHidePop to true and Today sets it to false;
     * after OK only isOKClicked is true, after Cancel only isNoClicked, after Today neither.
     */
    private boolean isHidePop;//是否要隐藏弹出窗体
    private boolean isOKClicked;//是否点击确认
    private boolean isNoClicked;//是否点击取消
    private boolean showLunar;//显示公历或者农历，true标识为农历
    /**
     * Lunar mode restored on Cancel; stays false unless setOriShowLunar is called.
     */
    private boolean oriShowLunar;//显示原始公历或者农历
    private ButtonGroup showTypeGroup;
    private ORadioButton rdoSolar;
    private ORadioButton rdoLunar;
    private boolean showTypeBtn;//是否显示公农历切换按钮
    /**
     * Listeners of this container, notified through fireListeners, separate from the listeners on
     * the panel model.
     */
    private List<ChangeListener> listeners;

	//默认时间
	private Date defaultDate;

	public ODateTimePickerContainer(ODatetimePickerModel.DateTimePickerStyle style, Date date, Integer dateType)
	{
		this(style,date,dateType,null,null,false,null);
	}

    public ODateTimePickerContainer(ODatetimePickerModel.DateTimePickerStyle style, Date date, Integer dateType, Date startDate,
			Date endDate, boolean showTypeBtn,Date defaultDate) {
    	this.defaultDate=defaultDate;
    	this.style=style;
    	this.showTypeBtn=showTypeBtn;
		this.setOpaque(false);
		Date _date=null;
		// A null date falls back to getDefaultDate, which is a copy of defaultDate or else the
		// currentdate instance itself, so with neither given the panel starts at construction
		// time.
		if (date != null) {
			oriDate = new Date(date.getTime());
			_date=date;
		}	
		else
		{			
			_date=getDefaultDate();
		}
		oriDateType = dateType;
		isHidePop = false;
		isOKClicked = false;
		isNoClicked = false;
		showLunar = false;
		listeners = new ArrayList<ChangeListener>();

		panel = new ODatetimePicker(style, _date, startDate, endDate);//主面板
		Dimension size = panel.getRecommendSize();

		setLayout(null);

		// A date whose formatted year begins with "00" counts as empty just like null: oriDate is
		// still copied above, but the panel model is reset to the default date and currentdate
		// keeps its initial value.
		if (!dateIsEmpty(date)) {
			currentdate.setTime(panel.getModel().getDate().getTime());
		} else {
			panel.getModel().setDate(getDefaultDate());
		}
		panel.setBounds(0, 0, size.width, size.height);
		this.add(panel);

		// 确认按钮
		btnOK = new OButtonEx(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"), OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnOK.setActionCommand("OK");

		// 取消按钮
		btnCancel = new OButtonEx(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel.setActionCommand("cancel");


		// 计算确认按钮宽高 是预定值的(  2/3 )
		int btnW = 1 * (btnOK.getDefaultSize().width / 3) * 2;
		int btnH = 1 * (btnOK.getDefaultSize().height / 3) * 2;
		int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		// The button row sits one SPACING below the panel's recommended height; with the null
		// layout every child needs explicit bounds.
		int typeBtnH = space;

		if (this.showTypeBtn) {
			this.panel.getBtnToday().setVisible(true);
			this.initRdoComponent();
			rdoSolar.setVisible(true);
			rdoLunar.setVisible(true);
			// Radios are left-aligned: with space 8 and btnW 60, solar spans x 24 to 84 and lunar
			// 92 to 152.
			rdoSolar.setBounds(3 * space, size.height + typeBtnH, btnW, btnH);// 公历 按钮
			rdoLunar.setBounds(3 * space + space + btnW, size.height + typeBtnH, btnW, btnH);// 农历按钮
			this.add(rdoSolar);
			this.add(rdoLunar);
		} else {
			this.panel.getBtnToday().setVisible(true);
		}

		// Right-aligned: with width 300, btnW 60 and space 8, OK spans x 156 to 216 and Cancel 224
		// to 284, leaving one space between them and two at the right edge.
		btnOK.setBounds(size.width - 2 * btnW - 3 * space, size.height + typeBtnH, btnW, btnH);// 确定 按钮		
		this.add(btnOK);
		btnCancel.setBounds(size.width - btnW - 2 * space, size.height + typeBtnH, btnW, btnH);// 取消 按钮
		this.add(btnCancel);
		// Whichever branch above made Today visible, it is hidden and disabled when todayCanSelect
		// returns false.
		if (!todayCanSelect()) {
			this.panel.getBtnToday().setEnabled(false);
			this.panel.getBtnToday().setVisible(false);
		}

		initEvents();
	}

	public ODateTimePickerContainer(ODatetimePickerModel.DateTimePickerStyle style, Date date, Integer dateType, Date startDate,
			Date endDate, boolean showTypeBtn) {
		this(style, date, dateType, startDate, endDate, showTypeBtn, null);
	}

	/**
	 * Called only when showTypeBtn is true, so rdoSolar and rdoLunar stay null otherwise and
	 * setShowLunar checks for that; solar starts selected to match showLunar being false.
	 */
	private void initRdoComponent()
	{
		Font font = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");
		Color color = UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE");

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

		ChangeListener rdoListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (e.getSource() instanceof ORadioButton)
				{
					// Swing buttons send ChangeEvents for rollover and press as well as selection,
					// so comparing with showLunar lets only a real switch update the flag and
					// notify once.
					if (rdoSolar.isSelected() && isShowLunar())
					{
						showLunar = false;
						fireChangeListeners();
					}
					else if (rdoLunar.isSelected() && !isShowLunar())
					{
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
	 * Returns false when OriDate.dateDiff with unit argument 5 is negative from startDate to now
	 * or from now to endDate; a null bound is not checked.
	 */
	private boolean todayCanSelect() {
		if (this.panel.getModel().getStartDate() != null) {
			long diff = OriDate.dateDiff(this.panel.getModel().getStartDate(),
					new Date(), 5);
			if (diff < 0) {
				return false;
			}
		}
		if (this.panel.getModel().getEndDate() != null) {
			long diff = OriDate.dateDiff(new Date(), this.panel.getModel().getEndDate(), 5);
			if (diff < 0) {
				return false;
			}
		}
		return true;
	}

    /**
     * Needs panel and both buttons to exist already. A click on the container or the panel clears
     * the time picker's focus when a time picker is present.
     */
    private void initEvents()
    {
    	this.panel.getBtnToday().addActionListener(this);
    	this.btnOK.addActionListener(this);
    	this.btnCancel.addActionListener(this);
    	this.getPanel().addBlockSelectionListener(this);
    	// Each model change reaches stateChanged, which copies the panel date into currentdate and
    	// notifies this container's listeners.
    	this.getPanel().getModel().addChangeListener(this);
    	
    	this.addMouseListener(new MouseAdapter()
    	{
    		public void mouseClicked(MouseEvent e)
    		{
    			if(ODateTimePickerContainer.this.getPanel().getTimePicker()!=null)
    			{
    				ODateTimePickerContainer.this.getPanel().getTimePicker().clearFocus();
    			}
    		}
    	});
    	
    	this.getPanel().addMouseListener(new MouseAdapter()
    	{
    		public void mouseClicked(MouseEvent e)
    		{
    			if(ODateTimePickerContainer.this.getPanel().getTimePicker()!=null)
    			{
    				ODateTimePickerContainer.this.getPanel().getTimePicker().clearFocus();
    			}
    		}
    	});
    }

    public boolean dateIsEmpty(String d)
    {
    	if(d.startsWith("00") || d.startsWith("000"))
    	{
    		return true;
    	}
    	return false;
    }
    /**
     * Null counts as empty; otherwise the date is formatted year first, so the String overload
     * tests whether the year's first two digits are zero.
     */
    public boolean dateIsEmpty(Date d)
    {
    	if(d==null)
    	{
    		return true;
    	}
    	return dateIsEmpty(OriDate.formatDate(d, "yyyy-MM-dd HH:mm:ss"));
    }
    
    /**
     * 组合控件推荐尺寸
     */
    public Dimension getRecommendSize()
    {
        // Height adds a third of the button height and eight spacings: panel 280, button 30 and
        // SPACING 8 give 280 + 10 + 64 = 354.
        Dimension d = new Dimension(this.getPanel().getRecommendSize().width, 
        							this.getPanel().getRecommendSize().height +
        							this.btnOK.getDefaultSize().height / 3 + 
        							8 * UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING"));

        return d;
    }
    
    public void setMinuteInterval(OTimePicker.MinuteInterval interval)
    {
        this.panel.setMinuteInterval(interval);
    }
    
    /**
     * 按钮事件
     */
	public void actionPerformed(ActionEvent e) {

        // OK goes through stateChanged so currentdate takes the panel's latest date before
        // listeners run; the flags are set first so listeners already see them.
        if (e.getActionCommand().equals("OK"))//点击确定
        {
            setIsHidePop(true);
            setIsOKClicked(true);
            setIsNoClicked(false);
            stateChanged(new ChangeEvent(this));            
        }
        else if (e.getActionCommand().equals("today"))//点击今天
        {
            // Today keeps the popup open, closes the year, month, hour and minute drop-down lists,
            // then jumps to the current moment.
            setIsHidePop(false);
            setIsOKClicked(false);
            setIsNoClicked(false);
            hideList();
            current();
        }
        else if (e.getActionCommand().equals("cancel"))//点击取消
        {
            setIsHidePop(true);
            setIsOKClicked(false);
            setIsNoClicked(true);
            // currentdate gets a copy of oriDate, so later setTime calls leave oriDate as it was.
            // The panel's own date is not reverted here.
            setCurrentdate(getOriDate() == null ? null : new Date(getOriDate().getTime()));
            // setShowLunar also moves the radio selection when the mode changes; the radio
            // listener then finds no mismatch and stays quiet, so Cancel notifies exactly once
            // here.
            setShowLunar(oriShowLunar);
            fireListeners(new ChangeEvent(this));
        }
    
	}

	private void hideList() {
		if (this.getPanel().getYearComp() != null) {
			this.getPanel().getYearComp().setShowList(false);
		}
		if (this.getPanel().getMonthComp() != null) {
			this.getPanel().getMonthComp().setShowList(false);
		}
		if (this.getPanel().getTimePicker() != null) {
			this.getPanel().getTimePicker().showHourList(false);
			this.getPanel().getTimePicker().showMinuteList(false);
		}
	}
	
    /**
     * 当前时间
     */
	protected void current() {
		// One Date object becomes both currentdate and the model date; the time picker then gets
		// hour and minute separately, read through Calendar in the default time zone.
		Date currentDate = new Date();
		setCurrentdate(currentDate);
		this.getPanel().getModel().resetDate(getCurrentdate());

		if (this.getPanel().getTimePicker() != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			this.getPanel().getTimePicker().refreshData(hour, minute);
		}
	}
	
    public void fireListeners(ChangeEvent event)
    {
        // Notifies synchronously on the calling thread, in the order listeners were added.
        if (listeners == null || listeners.isEmpty())
        {
            return;
        }
        
        for (ChangeListener listener : listeners)
        {
            listener.stateChanged(event);
        }
    }
    
    private void fireChangeListeners()
    {
        fireListeners(new ChangeEvent(this));
    }
    
    public void addChangeListener(ChangeListener listener)
    {
        listeners.add(listener);
    }
    
    public void removeChangeListener(ChangeListener listener)
    {
        listeners.remove(listener);
    }

	public ODatetimePicker getPanel() {
		return panel;
	}

	public void setPanel(ODatetimePicker panel) {
		this.panel = panel;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// currentdate can be null after a Cancel with no original date, so a new instance is made
		// before the panel's time is copied into it.
		if (this.currentdate == null) {
			this.currentdate = new Date();
		}
		this.currentdate.setTime(this.getPanel().getDate().getTime());
        fireListeners(new ChangeEvent(this));
	}

	@Override
	public void blockSelectChange(BlockSelectionEvent e) {
	}

    public boolean isIsHidePop()
    {
        return isHidePop;
    }

    public void setIsHidePop(boolean isHidePop)
    {
        this.isHidePop = isHidePop;
    }

    public Date getCurrentdate()
    {
        return currentdate;
    }

    public void setCurrentdate(Date currentdate)
    {
        this.currentdate = currentdate;
    }

    public boolean isIsOKClicked()
    {
        return isOKClicked;
    }

    public void setIsOKClicked(boolean isOKClicked)
    {
        this.isOKClicked = isOKClicked;
    }

    public boolean isIsNoClicked()
    {
        return isNoClicked;
    }

    public void setIsNoClicked(boolean isNoClicked)
    {
        this.isNoClicked = isNoClicked;
    }

    public Date getOriDate()
    {
        return oriDate;
    }

    public Integer getOriDateType()
    {
        return oriDateType;
    }

    public boolean isShowLunar()
    {
        return showLunar;
    }

    public void setShowLunar(boolean showLunar)
    {
        // Radios are updated only when they exist and the value actually changes; the flag is
        // stored first so the radio listener sees it already matching.
        boolean temp = this.showLunar;
        this.showLunar = showLunar;
        if(rdoSolar != null && rdoLunar != null && temp != showLunar)
        {
            if(showLunar)
            {
                rdoLunar.setSelected(true);
            }else{
                rdoSolar.setSelected(true);
            }
        }
        
    }

    public boolean isOriShowLunar()
    {
        return oriShowLunar;
    }

    public void setOriShowLunar(boolean oriShowLunar)
    {
        this.oriShowLunar = oriShowLunar;
    }

	/**
	 * 获取默认时间，未设置时返回当前选中的值
	 */
	public Date getDefaultDate() {
		// Without defaultDate this returns the currentdate instance itself, not a copy, so
		// changing the result changes currentdate.
		if(defaultDate==null)
		{
			return this.currentdate;
		}
		return new Date(defaultDate.getTime());
	}

	/**
	 * 设置默认时间
	 */
	public void setDefaultDate(Date defaultDate) {
		this.defaultDate=defaultDate;
	}
	
}
