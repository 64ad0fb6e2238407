/*
 * Builds a Swing panel for picking a date, a time, or both, depending on the style given at
 * construction. Every constructor ends in init, which creates the model from style, date and
 * minute step. It then ties a controller to that model and to this panel, builds the sub-editors
 * the style needs, and routes the panel's mouse events to the controller. Year and month editors
 * and the time picker report their changes to the controller, and the model reports its changes to
 * the UI delegate. Hiding the panel closes any drop-down list a sub-editor has open.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.datetime.DateTimeItemEditor;
import com.dordenia.framework.widget.basic.datetime.DateTimeItemListCell;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerController;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel.DateTimePickerStyle;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel.ItemBlockType;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerUI;
import com.dordenia.framework.widget.basic.datetime.OTimePicker;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

/**
 * 
 * Title: 时间控件定义
 * 
 */
public class ODatetimePicker extends JPanel {

    /**
     * Returned by getUIClassID, so Swing looks up the delegate under this key; getUI casts
     * whatever is installed to ODatetimePickerUI.
     */
    private static final String uiClassID = "ODatetimePickerUI";

	private static final long serialVersionUID = -6497888280847098839L;

	//模型
	private ODatetimePickerModel model;
	//控制器
	private ODatetimePickerController controller;
	//年份列表控件
	private DateTimeItemEditor yearComp;
	//月份列表控件
	private DateTimeItemEditor monthComp;
	//时间控件
	private OTimePicker timePicker;
	//今天按钮
	private  OHref btnToday;

	//块选择事件监听器
	private List<BlockSelectionListener> listeners;

	/**
	 * 默认的构造函数，默认构造日期选择器控件，当前日期，步进为1
	 */
	public ODatetimePicker() {
		// Date-only picker on the current moment, with no start or end bound and a minute step of
		// One.
		this(DateTimePickerStyle.DATE, new Date(), null, null,
				OTimePicker.MinuteInterval.One);
	}

	/**
	 * 构造日期控件的构造函数，默认日期为当前日期，步进为1
	 * 
	 * @param style
	 */
	public ODatetimePicker(DateTimePickerStyle style) {
		this(style, new Date(), null, null, OTimePicker.MinuteInterval.One);
	}
	
	/**
	 * 构造日期控件的构造函数，默认日期为当前日期，步进为inteval
	 * 
	 * @param style
	 * @param inteval
	 */
	public ODatetimePicker(DateTimePickerStyle style, OTimePicker.MinuteInterval  inteval) {
		this(style, new Date(), null, null, inteval);
	}
	/**
	 * 构造函数,style样式，date日期数据，默认步进为1
	 * 
	 * @param style
	 * @param date
	 */
	public ODatetimePicker(DateTimePickerStyle style, Date date) {
		this(style, date, null, null, OTimePicker.MinuteInterval.One);
	}

	/**
	 * 构造函数,style样式，date日期数据，步进为inteval
	 * 
	 * @param style
	 * @param date
	 * @param inteval
	 */
	public ODatetimePicker(DateTimePickerStyle style, Date date, OTimePicker.MinuteInterval inteval) {
		this(style, date, null, null, inteval);
	}

	/**
	 * 构造函数,style样式，date当前选中的日期，start,耗时控件时，作为开始日期，end,耗时控件时，作为结束日期，
	 * 步进设置为1
	 * 
	 * @param style
	 * @param date
	 * @param start
	 * @param end
	 */
	public ODatetimePicker(DateTimePickerStyle style, Date date, Date start,
                           Date end) {
        // The start and end dates are passed straight to model.setStartEndDate in init.
        this(style, date, start, end, OTimePicker.MinuteInterval.One);
    }

	/**
	 * 构造函数,style样式，date当前选中的日期，start,耗时控件时，作为开始日期，end,耗时控件时，作为结束日期，
	 * interval步长
	 * 
	 * @param style
	 * @param date
	 * @param start
	 * @param end
	 * @param interval
	 */
    public ODatetimePicker(DateTimePickerStyle style, Date date, Date start,
						   Date end, OTimePicker.MinuteInterval interval) {
        // Every constructor reaches this line, so init runs once per instance.
        init(style, date, start, end, interval);
	}

	/**
	 * 初始化函数,style样式，date当前选中的日期，start,耗时控件时，作为开始日期，end,耗时控件时，作为结束日期，
	 * interval步长
	 * 
	 * @param style 类型
	 * @param date 当前日期
	 * @param start 开始日期
	 * @param end 结束日期
	 * @param interval 步长
	 */
    private void init(DateTimePickerStyle style, Date date, Date start,
					  Date end, OTimePicker.MinuteInterval interval) {
		// With no layout manager, every child is placed only by the explicit setBounds calls in
		// initComps.
		setLayout(null);
		setBackground(Color.WHITE);
		setOpaque(false);
		setBorder(null);

		// The model is built first because the controller, the editor lists, the sizes and the
		// initial selections are all read from it.
		model = new ODatetimePickerModel(style, date,interval);
		model.setStartEndDate(start, end);

		controller = new ODatetimePickerController(model);
		// The controller gets both the model and this panel, so it can act on either.
		controller.setComponent(this);

		//初始化时间控件的各页面子控件
		initComps(style);
		this.addMouseListener(controller);
		this.addMouseMotionListener(controller);
		listeners = new ArrayList<BlockSelectionListener>();

		// getUI returns the delegate Swing installed while the panel was being constructed;
		// registering it here lets it hear every later model change.
		model.addChangeListener(this.getUI());

	}

	/**
	 * 初始化模型需要的控件
	 * @param style
	 */
	private void initComps(DateTimePickerStyle style) {
		// DATE builds only the year and month editors, TIME builds only the time picker, and any
		// other style builds all three.
		if (style.equals(DateTimePickerStyle.DATE)) {// 单独的日期控件
			yearComp = new DateTimeItemEditor(
					model.listToArray(model.getYearBlocks()), false);
			monthComp = new DateTimeItemEditor(
					model.listToArray(model.getMonthBlocks()), false);

			// Selecting in either editor notifies the controller through the editor's own model.
			yearComp.getModel().addChangeListener(controller);
			monthComp.getModel().addChangeListener(controller);

            //装饰弹框下拉的textfield设置
            String year =  "0000" + model.getAdapter().getGlobalString("Widget_DateTime_Year");
            // The sample text is four zeros plus the localized year label, so the field fits a
            // four-digit year with its label. The year field adds two spaces of padding, the month
            // field one, and both heights are text height plus four spaces.
            yearComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(yearComp.getTextField().getFont(), year) + 2 * model.getSpace());
            yearComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(yearComp.getTextField().getFont()) + 4 * model.getSpace());
            monthComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(monthComp.getTextField().getFont(), year) + model.getSpace());
            monthComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(monthComp.getTextField().getFont()) + 4 * model.getSpace());

			// Year sits near the left: x = 3*toffset + 3*blockspace, for example 3*5 + 3*2 = 21.
			// Month is placed from the right: recommended width 300, toffset 5, list width 100 and
			// blockspace 2 give 300 - 10 - 100 - 4 = 186.
			getYearComp().setBounds(3 * model.getToffset() + 3
					* model.getBlockspace(), model.getSpace(),
                    model.getWidthList(), model.getHeightList());
			getMonthComp().setBounds(
                    (int) (model.getRecomendSize().getWidth() - 2 * model
                            .getToffset() - model.getWidthList() - 2 * model
                            .getBlockspace()), model.getSpace(),
                    model.getWidthList(), model.getHeightList());


			// The cast requires the model's selected year and month blocks to be
			// DateTimeItemListCell instances.
			getYearComp().setSelectedItem(
					(DateTimeItemListCell) model
							.getSelectBlock(ItemBlockType.YEAR));
			getMonthComp().setSelectedItem(
					(DateTimeItemListCell) model
							.getSelectBlock(ItemBlockType.MONTH));

			add(getYearComp());
			add(getMonthComp());

		} else if (style.equals(DateTimePickerStyle.TIME)) {// 单独的时间控件
			timePicker = new OTimePicker(false);
            timePicker.setBounds(2 * model.getToffset() + 3
                    * model.getBlockspace(), model.getToffset(),
                    model.getWidthList() * 2 - 20, model.getHeightList() - 10);

			// The hour and minute blocks are Strings parsed as integers, so a non-numeric value
			// throws NumberFormatException during construction.
			String hourStr = (String) model
					.getSelectBlock(ItemBlockType.HOUR);
			String minuteStr = (String) model
					.getSelectBlock(ItemBlockType.MINITUE);
			timePicker.refreshData(Integer.parseInt(hourStr), Integer.parseInt(minuteStr));
            timePicker.addChangeListener(controller);
			add(timePicker);

		} else {// 日期+时间控件
			yearComp = new DateTimeItemEditor(
					model.listToArray(model.getYearBlocks()), false);
			monthComp = new DateTimeItemEditor(
					model.listToArray(model.getMonthBlocks()), false);
			timePicker = new OTimePicker(true);

			yearComp.getModel().addChangeListener(controller);
			monthComp.getModel().addChangeListener(controller);

            //装饰弹框下拉的textfield设置
            String year =  "0000" + model.getAdapter().getGlobalString("Widget_DateTime_Year");
            String hour = "00" + model.getAdapter().getGlobalString("Widget_DateTime_Hour");
            // In the combined style the year field gets only one space of padding, and its x below
            // is shifted right by one extra space compared with DATE.
            yearComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(yearComp.getTextField().getFont(), year) + model.getSpace());
            yearComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(yearComp.getTextField().getFont()) + 4 * model.getSpace());
            monthComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(monthComp.getTextField().getFont(), year) + model.getSpace());
            monthComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(monthComp.getTextField().getFont()) + 4 * model.getSpace());


			getYearComp().setBounds(3 * model.getToffset() + 3
					* model.getBlockspace() + model.getSpace(), model.getSpace(),
                    model.getWidthList(), model.getHeightList());
			getMonthComp().setBounds(
                    (int) (model.getRecomendSize().getWidth() - 2 * model
                            .getToffset() - model.getWidthList() - 2 * model
                            .getBlockspace()),model.getSpace() ,
                    model.getWidthList(), model.getHeightList());

			// The time picker goes along the bottom: y = recommended height - list height + space.
			// Its size is two list widths minus 20 by one list height minus 10.
			timePicker.setBounds(model.getToffset(),
                    model.getRecomendSize().height - model.getHeightList() + model.getSpace(),
                    model.getWidthList() * 2 - 20, model.getHeightList() - 10);

			getYearComp().setSelectedItem(
					(DateTimeItemListCell) model
							.getSelectBlock(ItemBlockType.YEAR));
			getMonthComp().setSelectedItem(
					(DateTimeItemListCell) model
							.getSelectBlock(ItemBlockType.MONTH));

			String hourStr = (String) model
					.getSelectBlock(ItemBlockType.HOUR);
			String minuteStr = (String) model
					.getSelectBlock(ItemBlockType.MINITUE);
			timePicker.refreshData(Integer.parseInt(hourStr), Integer.parseInt(minuteStr));
			timePicker.addChangeListener(controller);

			add(getYearComp());
			add(getMonthComp());
			add(timePicker);
		}
		//初始化今天按钮
        btnToday = new OHref(UIAdapterUtil.getInstance().getGlobalString("Widget_DateTime_Today"));
        int todayW = model.getAdapter().getStringW(btnToday.getFont(),btnToday.getText()) + model.getSpace()*2;
        int todayH = model.getAdapter().getStringH(btnToday.getFont()) + model.getSpace()*2;
        btnToday.setBounds(model.getRecomendSize().width - todayW, model.getRecomendSize().height - todayH + model.getSpace()-10, todayW, todayH);
        btnToday.setVisible(true);
        btnToday.setShowLine(false);
        btnToday.setActionCommand("today");
        add(btnToday);
	}

	/**
	 * 设置模型
	 * 
	 * @param model
	 */
	public void setModel(ODatetimePickerModel model) {
		// Only the field is replaced; the controller, the sub-editors and the UI listener set up
		// in init stay with the model they were built from.
		this.model = model;
	}

	public ODatetimePickerModel getModel() {
		return this.model;
	}

	/**
	 * 获取选中的日期
	 * 
	 * @return
	 */
	public Date getDate() {
		return model.getDate();
	}

	/**
	 * 获取建议的尺寸
	 * 
	 * @return
	 */
	public Dimension getRecommendSize() {
		return model.getRecomendSize();
	}

	public OTimePicker getTimePicker() {
		return timePicker;
	}

	public void setTimePicker(OTimePicker timePicker) {
		this.timePicker = timePicker;
	}

	/**
	 * 改变步长
	 * @param interval
	 */
	public void setMinuteInterval(OTimePicker.MinuteInterval interval)
	{
		// The model always takes the new step; only the TIME and combined styles have a time
		// picker to update.
		model.setMinuteInteval(interval);
        if(timePicker!=null){//耗时控件的数据列表初始化结束后才能更改列表
			timePicker.setMinuteInterval(interval);
		}
	}

	@Override
	public boolean isFocusTraversable() {
		return true;
	}

	public void setUI(ODatetimePickerUI ui) {
        super.setUI(ui);
    }
    @Override
    public ODatetimePickerUI getUI() {
        return (ODatetimePickerUI)this.ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

	/**
	 * Listeners are called in registration order on the calling thread; adding or removing one
	 * from inside a callback would break the ArrayList iteration.
	 */
	public void fireListeners(BlockSelectionEvent event) {
		for(BlockSelectionListener listener : listeners){
			listener.blockSelectChange(event);
		}
	}

	/**
	 * 通知UI
	 */
	public void notifyListeners() {
		// Sends an event built from null and the current Date rather than from a particular block.
		fireListeners(new BlockSelectionEvent(null, new Date()));
	}

	public void addBlockSelectionListener(BlockSelectionListener listener) {
		listeners.add(listener);
	}

	public void removeBlockSelectionListener(BlockSelectionListener listener) {
		listeners.remove(listener);
	}

	public DateTimeItemEditor getYearComp() {
		return yearComp;
	}

	public DateTimeItemEditor getMonthComp() {
		return monthComp;
	}

	@Override
    public void setVisible(boolean aFlag) {
        // Hiding closes each sub-editor's list; null checks are needed because which editors exist
        // depends on the style.
        super.setVisible(aFlag);
		if(aFlag == false){//关闭所有的浮层组件
			if(yearComp!=null){
				this.yearComp.setShowList(false);
			}
			if(monthComp!=null){
				monthComp.setShowList(false);
			}
			if(timePicker!=null){
				timePicker.showHourList(false);
				timePicker.showMinuteList(false);
			}
		}
    }

	public OHref getBtnToday() {
		return btnToday;
	}

	public void setBtnToday(OHref btnToday) {
		this.btnToday = btnToday;
	}
}
