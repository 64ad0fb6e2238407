/*
 * Builds a date and/or time picker panel from a style: DATE shows year and month editors, TIME
 * shows hour and minute editors, and any other style shows all four. An ODatetimePickerModel holds
 * the date, the optional start and end dates, the block lists and the sizing metrics. One
 * ODatetimePickerController receives the panel's mouse events and the change events of every
 * editor's model, and the panel's installed UI is registered on the picker model. Editors are
 * placed at absolute positions computed from the model's metrics. Block-selection listeners are
 * kept here and are called when fireListeners or notifyListeners runs.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.datetime.DateTimeItemEditor;
import com.dordenia.framework.widget.basic.datetime.DateTimeItemListCell;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerController;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel.DateTimePickerStyle;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel.ItemBlockType;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerUI;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

public class ODatetimePicker extends JPanel {

    /**
     * JPanel's constructor runs updateUI, which looks up this key in the UIManager before init
     * runs, so the key must map to an ODatetimePickerUI or the cast in getUI fails.
     */
    private static final String uiClassID = "ODatetimePickerUI";
    private static final long serialVersionUID = -6497888280847098839L;

    /**
     * Created in init and shared with the controller; setModel replaces only this reference.
     */
    private ODatetimePickerModel model;

    private ODatetimePickerController controller;

    /**
     * An editor is null unless the style created it: DATE leaves hourComp and minuteComp null, and
     * TIME leaves yearComp and monthComp null.
     */
    private DateTimeItemEditor yearComp;
    private DateTimeItemEditor monthComp;
    private DateTimeItemEditor hourComp;
    private DateTimeItemEditor minuteComp;

    /**
     * Block-selection listeners in registration order; duplicates are kept.
     */
    private List<BlockSelectionListener> listeners;

    /**
     * Defaults to the DATE style showing the current moment, with no start or end date.
     */
    public ODatetimePicker() {
        this(DateTimePickerStyle.DATE, new Date());
    }

    public ODatetimePicker(DateTimePickerStyle style) {
        this(style, new Date());
    }

    /**
     * Passes null for both start and end dates.
     */
    public ODatetimePicker(DateTimePickerStyle style, Date date) {
        init(style, date, null, null);
    }

    /**
     * dt1 and dt2 go to the model's setStartEndDate as the start and end dates.
     */
    public ODatetimePicker(DateTimePickerStyle style, Date date, Date dt1, Date dt2) {
        init(style, date, dt1, dt2);
    }

    /**
     * Order matters: the model must exist before the controller and before initComps reads its
     * block lists and metrics, and the controller is created and given this panel before initComps
     * registers it on each editor's model.
     */
    private void init(DateTimePickerStyle style, Date date, Date dt1, Date dt2) {
        // With a null layout, every editor keeps the bounds set in initComps and nothing
        // repositions them on resize.
        setLayout(null);
        setBackground(Color.WHITE);
        setOpaque(false);
        setBorder(null);

        model = new ODatetimePickerModel(style, date);
        model.setStartEndDate(dt1, dt2);
        controller = new ODatetimePickerController(model);
        controller.setComponent(this);
        initComps(style);

        addMouseListener(controller);
        addMouseMotionListener(controller);

        // The listener list is created only here, so fireListeners and the add and remove methods
        // depend on init having run, which every constructor does.
        listeners = new ArrayList<>();

        // getUI returns the UI that JPanel's constructor installed, so it receives the picker
        // model's change events.
        model.addChangeListener(getUI());
    }

    /**
     * Each branch builds editors from the model's block lists, registers the controller on their
     * models, sizes each text field from the pixel width of a sample label, places the editors,
     * then preselects the model's current block.
     */
    private void initComps(DateTimePickerStyle style) {
        if (style.equals(DateTimePickerStyle.DATE)) {
            yearComp = new DateTimeItemEditor(model.listToArray(model.getYearBlocks()), false);
            monthComp = new DateTimeItemEditor(model.listToArray(model.getMonthBlocks()), false);

            yearComp.getModel().addChangeListener(controller);
            monthComp.getModel().addChangeListener(controller);

            // The sample is four placeholder digits plus the localized year suffix; the month
            // field below reuses this same sample.
            String year = "0000" + (model.getAdapter().getGlobalString("Widget_DateTime_Year"));
            // Width is the sample's pixel width plus two spacing units, and height is the font
            // height plus four; for example, a 40 px sample with space 3 gives a 46 px wide field.
            yearComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(yearComp.getTextField().getFont(), year) + (2 * model.getSpace()));
            yearComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(yearComp.getTextField().getFont()) + (4 * model.getSpace()));

            monthComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(monthComp.getTextField().getFont(), year) + model.getSpace());
            monthComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(monthComp.getTextField().getFont()) + (4 * model.getSpace()));


            getYearComp().setBounds((3 * model.getToffset()) + (3 * model.getBlockspace()), model.getSpace(), model.getWidthList(), model.getHeightList());
            // Right-aligns month at recommended width minus two text offsets, one list width and
            // two block gaps; for example, width 200, toffset 5, widthList 60 and blockspace 4
            // give x = 200 - 10 - 60 - 8 = 122.
            getMonthComp().setBounds((int) (model.getRecomendSize().getWidth() - (2 * model.getToffset()) - model.getWidthList() - (2 * model.getBlockspace())), model.getSpace(), model.getWidthList(), model.getHeightList());

            // getSelectBlock's result is cast, so it must be a DateTimeItemListCell for the YEAR
            // and MONTH types.
            getYearComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.YEAR));
            getMonthComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.MONTH));

            add(getYearComp());
            add(getMonthComp());
        } else if (style.equals(DateTimePickerStyle.TIME)) {

            hourComp = new DateTimeItemEditor(model.listToArray(model.getHourBlocks()), false);
            minuteComp = new DateTimeItemEditor(model.listToArray(model.getMinuteBlocks()), false);

            getHourComp().getModel().addChangeListener(controller);
            getMinuteComp().getModel().addChangeListener(controller);

            // Two placeholder digits plus the localized hour suffix; both the hour and the minute
            // field are sized from this sample with three spacing units of padding.
            String hour = "00" + (model.getAdapter().getGlobalString("Widget_DateTime_Hour"));
            hourComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(hourComp.getTextField().getFont(), hour) + (3 * model.getSpace()));
            hourComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(hourComp.getTextField().getFont()) + (4 * model.getSpace()));

            minuteComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(minuteComp.getTextField().getFont(), hour) + (3 * model.getSpace()));
            minuteComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(minuteComp.getTextField().getFont()) + (4 * model.getSpace()));

            // Unlike the DATE layout, TIME editors sit at y = toffset, and hour starts two text
            // offsets in rather than three.
            getHourComp().setBounds((2 * model.getToffset()) + (3 * model.getBlockspace()), (model.getToffset()), model.getWidthList(), model.getHeightList());
            getMinuteComp().setBounds((int) (model.getRecomendSize().getWidth() - (2 * model.getToffset()) - model.getWidthList() - (2 * model.getBlockspace())), (model.getToffset()), model.getWidthList(), model.getHeightList());

            getHourComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.HOUR));
            getMinuteComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.MINITUE));

            add(getHourComp());
            add(getMinuteComp());
        } else {
            yearComp = new DateTimeItemEditor(model.listToArray(model.getYearBlocks()), false);
            monthComp = new DateTimeItemEditor(model.listToArray(model.getMonthBlocks()), false);
            // In this combined layout, hour and minute get true as the second constructor
            // argument, while year and month get false.
            hourComp = new DateTimeItemEditor(model.listToArray(model.getHourBlocks()), true);
            minuteComp = new DateTimeItemEditor(model.listToArray(model.getMinuteBlocks()), true);

            yearComp.getModel().addChangeListener(controller);
            monthComp.getModel().addChangeListener(controller);
            getHourComp().getModel().addChangeListener(controller);
            getMinuteComp().getModel().addChangeListener(controller);

            String year = "0000" + (model.getAdapter().getGlobalString("Widget_DateTime_Year"));
            String hour = "00" + (model.getAdapter().getGlobalString("Widget_DateTime_Hour"));

            // Year gets one spacing unit of padding here, against two in the DATE style.
            yearComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(yearComp.getTextField().getFont(), year) + model.getSpace());
            yearComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(yearComp.getTextField().getFont()) + (4 * model.getSpace()));

            monthComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(monthComp.getTextField().getFont(), year) + model.getSpace());
            monthComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(monthComp.getTextField().getFont()) + (4 * model.getSpace()));

            hourComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(hourComp.getTextField().getFont(), hour) + (3 * model.getSpace()));
            hourComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(hourComp.getTextField().getFont()) + (4 * model.getSpace()));

            minuteComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(minuteComp.getTextField().getFont(), hour) + (3 * model.getSpace()));
            minuteComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(minuteComp.getTextField().getFont()) + (4 * model.getSpace()));

            // Normal and hover text colors are both the selected-item background color, so hour
            // and minute text keeps one color on hover, and the field's foreground is set to that
            // color right away.
            hourComp.getUI().setTxtNormalColor(model.getItemSelectedBackColor());
            hourComp.getUI().setTxtHoverColor(model.getItemSelectedBackColor());
            hourComp.getTextField().setForeground(hourComp.getUI().getTxtNormalColor());

            minuteComp.getUI().setTxtNormalColor(model.getItemSelectedBackColor());
            minuteComp.getUI().setTxtHoverColor(model.getItemSelectedBackColor());
            minuteComp.getTextField().setForeground(minuteComp.getUI().getTxtNormalColor());

            // Year is shifted one extra spacing unit to the right compared with the DATE layout.
            getYearComp().setBounds((3 * model.getToffset()) + (3 * model.getBlockspace()) + model.getSpace(), model.getSpace(), model.getWidthList(), model.getHeightList());
            getMonthComp().setBounds((int) (model.getRecomendSize().getWidth() - (2 * model.getToffset()) - model.getWidthList() - (2 * model.getBlockspace())), model.getSpace(), model.getWidthList(), model.getHeightList());
            // Hour and minute form a bottom row at y = recommended height - list height + space;
            // for example, height 120, list height 30 and space 3 give y = 93.
            getHourComp().setBounds((model.getToffset()), model.getRecomendSize().height - model.getHeightList() + model.getSpace(), model.getWidthList(), model.getHeightList());
            // Minute starts right after the hour text field, so its x depends on the width set
            // earlier for hourComp, and this line must follow that call.
            getMinuteComp().setBounds((model.getToffset() + hourComp.getUI().getTextFieldWidth()), model.getRecomendSize().height - model.getHeightList() + model.getSpace(), model.getWidthList(), model.getHeightList());

            getYearComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.YEAR));
            getMonthComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.MONTH));
            getHourComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.HOUR));
            getMinuteComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.MINITUE));

            add(getYearComp());
            add(getMonthComp());
            add(getHourComp());
            add(getMinuteComp());
        }
    }

    /**
     * Replaces only the field; the editors, the controller and the UI's change listener stay
     * attached to the model built in init.
     */
    public void setModel(ODatetimePickerModel model) {
        this.model = model;
    }

    public ODatetimePickerModel getModel() {
        return model;
    }

    /**
     * Delegates to the current model, which after setModel may differ from the one driving the
     * editors.
     */
    public Date getDate() {
        return model.getDate();
    }

    public Dimension getRecommendSize() {
        return model.getRecomendSize();
    }

    /**
     * Returns true unconditionally, so focus traversal treats the panel as a stop.
     */
    @Override
    public boolean isFocusTraversable() {
        return true;
    }

    public void	 setUI(ODatetimePickerUI ui) {
        super.setUI(ui);
    }

    @Override
	public ODatetimePickerUI getUI() {
        return (ODatetimePickerUI) ui;
    }

    @Override
	public String getUIClassID() {
        return uiClassID;
    }

    /**
     * Listeners run synchronously on the calling thread in registration order; adding or removing
     * a listener inside the loop makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    public void fireListeners(BlockSelectionEvent event) {
        for (BlockSelectionListener listener : listeners) {
            listener.blockSelectChange(event);
        }
    }
    /**
     * The event carries null and the current time from new Date(), not the model's selected date.
     */
    public void notifyListeners() {
        fireListeners(new BlockSelectionEvent(null, new Date()));
    }

    /**
     * There is no duplicate check: a listener added twice is called twice per event, and each
     * remove call drops one occurrence.
     */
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

    public DateTimeItemEditor getHourComp() {
        return hourComp;
    }

    public DateTimeItemEditor getMinuteComp() {
        return minuteComp;
    }

    /**
     * Hiding the picker also closes the dropdown list of each editor that exists, and the null
     * checks skip editors the style never created; showing it does not reopen any list.
     */
    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (!aFlag) {
            if (yearComp != null)
                yearComp.setShowList(false);
            if (monthComp != null)
                monthComp.setShowList(false);
            if (hourComp != null)
                hourComp.setShowList(false);
            if (minuteComp != null)
                minuteComp.setShowList(false);
        }
    }
}
