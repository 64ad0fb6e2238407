/*
 * Wraps an ODatetimePicker in a panel with a today link and OK and Cancel buttons, placed in a row
 * under the picker by absolute bounds. Each change in the picker's model reaches stateChanged,
 * which copies the picker's date into currentdate and passes a new ChangeEvent to this panel's own
 * listeners. Before the buttons notify, they set two flags, isHidePop and isOKClicked, so
 * listeners can read those flags to tell OK from Cancel from a plain edit. Cancel puts back
 * oriDate, the copy of the date the panel was built with.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODatetimePicker;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ODateTimePickerContainer extends JPanel implements ActionListener, ChangeListener, BlockSelectionListener
{
    private ODatetimePickerModel.DateTimePickerStyle style;
    private OHref btnToday;
    private OButtonEx btnOK;
    private OButtonEx btnCancel;
    private ODatetimePicker panel;
    /**
     * Working date that starts as now. The constructor either fills it from the picker or, when
     * the given date is empty, pushes it into the picker. stateChanged writes into this object in
     * place, while setCurrentdate swaps the reference.
     */
    private Date currentdate = new Date();
    /**
     * Independent copy of the constructor's date, or null when none was given; Cancel makes it the
     * current date again.
     */
    private Date oriDate;
    /**
     * True after OK or Cancel and false after Today; listeners read it to decide whether to close
     * the popup.
     */
    private boolean isHidePop;
    /**
     * True only after OK, so listeners can tell a confirmed date from a cancelled one, since both
     * set isHidePop.
     */
    private boolean isOKClicked;
    private List<ChangeListener> listeners;

    /**
     * <n> Create Date Time Picker container without date limits.
     */
    public ODateTimePickerContainer(ODatetimePickerModel.DateTimePickerStyle style, Date date)
    {
        // No start or end limit, so the picker gets null for both bounds.
        this(style, date, null, null);
    }

    /**
     * <n> Create Date Time Picker container limit date by start date and end date.
     */
    public ODateTimePickerContainer(ODatetimePickerModel.DateTimePickerStyle style, Date date, Date startDate,
            Date endDate)
    {
        this.style = style;
        setOpaque(false);
        if (date != null)
        {
            // Copying means later changes to the caller's Date object do not alter the value
            // Cancel restores.
            oriDate = new Date(date.getTime());
        }
        isHidePop = false;
        isOKClicked = false;
        listeners = new ArrayList<ChangeListener>();

        panel = new ODatetimePicker(style, date, startDate, endDate);
        // Registering here routes each picker date change through stateChanged.
        panel.getModel().addChangeListener(this);
        Dimension size = panel.getRecommendSize();

        // With a null layout, the picker and the three buttons are placed only by the setBounds
        // calls below.
        setLayout(null);
        // 判断date是否为0000-00-00 00:00:00
        if (!dateIsEmpty(date))
        {
            currentdate.setTime(panel.getModel().getDate().getTime());
        }
        else
        {
            // An empty date, either null or one whose text starts with "00", leaves the picker
            // showing now.
            panel.getModel().setDate(currentdate);
        }
        panel.setBounds(0, 0, size.width, size.height);
        this.add(panel);

        btnToday = new OHref(UIAdapterUtil.getInstance().getGlobalString("Widget_DateTime_Today"));
        btnToday.setShowLine(false);
        btnToday.setActionCommand("today");
        // 按钮 确定 取消
        btnOK = new OButtonEx(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnOK.setActionCommand("OK");
        btnCancel = new OButtonEx(UIAdapterUtil.getInstance().getGlobalString(
                "Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnCancel.setActionCommand("cancel");
        // Buttons are two thirds of the default size, with the division done first: a default
        // width of 100 gives 2 * 33 = 66.
        int btnW = 2 * (btnOK.getDefaultSize().width / 3);
        int btnH = 2 * (btnOK.getDefaultSize().height / 3);
        int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");

        // The buttons sit on the row that starts at the picker's height. With a width of 300, btnW
        // 60 and space 4, Today is at x 16, OK at 300 - 120 - 12 = 168 ending at 228, and Cancel
        // at 300 - 60 - 8 = 232 ending at 292.
        btnToday.setBounds(4 * space, size.height, btnW, btnH);
        this.add(btnToday);
        btnOK.setBounds(size.width - 2 * btnW - 3 * space, size.height, btnW, btnH);
        this.add(btnOK);
        btnCancel.setBounds(size.width - btnW - 2 * space, size.height, btnW, btnH);
        this.add(btnCancel);
        // Today is hidden and disabled when the current moment falls outside the picker's start
        // and end limits.
        if (!todayCanSelect())
        {
            btnToday.setEnabled(false);
            btnToday.setVisible(false);
        }
        initEvents();
    }

    /**
     * A null limit is not checked. A negative OriDate.dateDiff from the start date to now, or from
     * now to the end date, counts as out of range.
     */
    private boolean todayCanSelect()
    {
        if (panel.getModel().getStartDate() != null)
        {
            long diff = OriDate.dateDiff(panel.getModel().getStartDate(), new Date(), 5);
            if (diff < 0)
            {
                return false;
            }
        }
        if (panel.getModel().getEndDate() != null)
        {
            long diff = OriDate.dateDiff(new Date(), panel.getModel().getEndDate(), 5);
            if (diff < 0)
            {
                return false;
            }
        }
        return true;
    }

    private void initEvents()
    {
        btnToday.addActionListener(this);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        getPanel().addBlockSelectionListener(this);
    }

    /**
     * Callers must pass a non-null string. A text such as "0000-00-00 00:00:00" counts as empty.
     */
    public boolean dateIsEmpty(String dateString)
    {
        if (dateString.startsWith("00") || dateString.startsWith("000"))
        {
            return true;
        }
        return false;
    }

    /**
     * Null counts as empty. Otherwise the date is formatted with the year first, so the check
     * applies to the leading year digits.
     */
    public boolean dateIsEmpty(Date date)
    {
        if (date == null)
        {
            return true;
        }
        return dateIsEmpty(OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
    }

    public Dimension getRecommendSize()
    {
        return getPanel().getRecommendSize();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // OK goes through stateChanged, so the picker's date is copied into currentdate before
        // listeners are told.
        if (e.getActionCommand().equals("OK"))
        {
            setIsHidePop(true);
            setIsOKClicked(true);
            stateChanged(new ChangeEvent(this));
        }
        else if (e.getActionCommand().equals("today"))
        {
            setIsHidePop(false);
            setIsOKClicked(false);
            // Open year, month, hour and minute lists are closed before the date jumps to now.
            hideList();
            current();
        }
        else
        {
            // Any other command, which here means Cancel, restores oriDate without reading the
            // picker and then notifies.
            setIsHidePop(true);
            setIsOKClicked(false);
            setCurrentdate(getOriDate());
            fireListeners(new ChangeEvent(this));
        }
    }

    private void hideList()
    {
        // Each sub-component can be null, so each is checked before its list is closed.
        if (getPanel().getYearComp() != null)
        {
            getPanel().getYearComp().setShowList(false);
        }
        if (getPanel().getMonthComp() != null)
        {
            getPanel().getMonthComp().setShowList(false);
        }
        if (getPanel().getHourComp() != null)
        {
            getPanel().getHourComp().setShowList(false);
        }
        if (getPanel().getMinuteComp() != null)
        {
            getPanel().getMinuteComp().setShowList(false);
        }
    }

    /**
     * Replaces currentdate with a new object set to now and resets the picker model to it.
     */
    protected void current()
    {
        setCurrentdate(new Date());
        getPanel().getModel().resetDate(getCurrentdate());
    }

    /**
     * Iterates the live list, so a listener that adds or removes listeners during the call makes
     * the loop throw ConcurrentModificationException.
     */
    public void fireListeners(ChangeEvent event)
    {
        for (ChangeListener listener : listeners)
        {
            listener.stateChanged(event);
        }
    }

    public void addChangeListener(ChangeListener listener)
    {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        listeners.remove(listener);
    }

    public ODatetimePicker getPanel()
    {
        return panel;
    }

    /**
     * Only swaps the reference. The old picker stays added and registered, and the new one is not
     * added, given bounds or listened to.
     */
    public void setPanel(ODatetimePicker panel)
    {
        this.panel = panel;
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        // Called by the picker model and by OK; holders of the object from getCurrentdate see the
        // new time.
        currentdate.setTime(getPanel().getDate().getTime());
        fireListeners(new ChangeEvent(this));
    }

    /**
     * Block-selection events from the picker are received but change nothing here.
     */
    @Override
    public void blockSelectChange(BlockSelectionEvent e)
    {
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

    /**
     * Replaces the reference. Cancel can make it null when no initial date was given, because
     * oriDate is null then.
     */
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

    /**
     * Null when the panel was built without a date.
     */
    public Date getOriDate()
    {
        return oriDate;
    }

}
