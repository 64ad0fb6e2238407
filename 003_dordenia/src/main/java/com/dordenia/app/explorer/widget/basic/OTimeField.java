/*
 * A read-only field that shows a time as HH:mm and lets the user pick a new one from a popup of
 * hour and minute lists. A click on the non-editable field builds the inner TimePopupMenu on first
 * use, places it below the field and preselects the stored time. OK is enabled only when the
 * selection differs from that time. Confirming sends the chosen hour and minute through setTime,
 * which parses, stores and redisplays the time and notifies ChangeListeners; outside callers of
 * setTime get no notification. The Date in time, read and written through one shared HH:mm
 * formatter, is the state the field and popup share.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * 时间框
 * 
 * 
 */
public class OTimeField extends OTextField implements MouseListener{
    /**
     * Set by init, which also registers the mouse listener, so it is ready before any popup is
     * built.
     */
    private UIAdapterUtil internalAdapter;
    // 组件内部间距
    private int space;
    /**
     * Shared by every instance; parsing keeps only the hour and minute taken from the text.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    /**
     * Its hour and minute seed the popup's selection each time the popup opens.
     */
    private Date time;
    /**
     * Created on the first click and reused after that.
     */
    private TimePopupMenu timePopup;
    private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    public OTimeField() {
        // Starts at the current wall-clock time, shown truncated to the minute.
        time = new Date();
        init();
    }

    public OTimeField(String time) {
        // For null, blank or unparsable text init never runs: time stays null and getTime returns
        // null.
        if (time == null || time.trim().isEmpty())
            return;
        try {
            Date date = sdf.parse(time);
            if(date != null){
                this.time = date;
                init();
            }
        } catch (Throwable ex) {
            OriLog.getLogger(OTimeField.class).error(
                    OriLog.logStack(ex));
        }
    }

    private void init(){
        listeners = new ArrayList<ChangeListener>();
        // Typing is blocked, so the text changes only through setTime or the popup, and
        // mouseClicked relies on the field being non-editable to open the popup.
        setEditable(false);
        setFocusable(false);
        getModel().setCanEdited(false);

        this.internalAdapter = UIAdapterUtil.getInstance();
        // The global spacing unit sizes the popup (30 by 50 units) and the gap above its button
        // row.
        space = internalAdapter.getGlobalBaseSize("SPACING");

        setText(sdf.format(time));
        addMouseListener(this);
    }

    public void setTime(String time) {
        // Public updates fire no change event; only a confirmed popup selection does.
        setTime(time, false);
    }

    private void setTime(String time, boolean fireEvent){
        // Blank input is ignored and unparsable input is logged, and both leave the previous time
        // and text unchanged.
        if (time == null || time.trim().isEmpty())
            return;
        try {
            Date date = sdf.parse(time);
            if(date != null){
                this.time = date;
                // Reformatting normalises the text, so "9:5" is shown as "09:05".
                setText(sdf.format(this.time));
                revalidate();
                repaint();
                if(fireEvent){
                    fireChangeEvent(new ChangeEvent(this));
                }
            }
        } catch (Throwable ex) {
            OriLog.getLogger(OTimeField.class).error(
                    OriLog.logStack(ex));
        }
    }

    public String getTime(){
        if(time != null){
            return sdf.format(time);
        }
        // Reached only when no time was ever parsed.
        return null;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!this.isEnabled() || e.isMetaDown())
            return;

        // The popup opens only while the field is non-editable, as init leaves it.
        if (!isEditable()) {
            if (timePopup == null) {
                timePopup = new TimePopupMenu();
                timePopup.setPopupSize(space * 30, space * 50);
                timePopup.setSelection(time);
                timePopup.show(this, 0, getHeight());
            }
            else {
                // Later openings convert the point just below the field to screen coordinates and
                // call setVisible, reusing the same popup at the field's current location.
                Point p = new Point(0, getHeight());
                SwingUtilities.convertPointToScreen(p, timePopup.getInvoker());
                timePopup.setLocation(p);
                // Reselecting resets the lists to the stored time, discarding any unconfirmed
                // choice from an earlier opening.
                timePopup.setSelection(time);
                timePopup.setVisible(true);
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    protected void fireChangeEvent(ChangeEvent e){
        // The list is empty until a listener is added.
        if (listeners != null && !listeners.isEmpty()) {
            for (ChangeListener l : listeners) {
                l.stateChanged(e);
            }
        }
    }

    public void addChangeListener(ChangeListener l){
        listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l){
        listeners.remove(l);
    }

    /**
     * Hour and minute lists in two equal columns above OK and Cancel buttons. hFields and mFields
     * hold the time the lists were last reset to or confirmed with, and valueChanged compares the
     * selection against them.
     */
    class TimePopupMenu extends OPopupMenu implements ListSelectionListener,
            ActionListener {
        private JLabel hourLabel;
        private JLabel minuteLabel;
        private JList hourList;
        private JList minuteList;
        private OButtonEx btnYes;
        private OButtonEx btnNo;

        private Integer hFields;
        private Integer mFields;

        public TimePopupMenu() {
            // Three rows hold the labels, the two lists and the buttons, with a gap of space
            // pixels before the button row.
            setLayout(new MigLayout("insets 0", "[50%][50%,grow]", "[][]"+ space +"[]"));
            init();
        }

        private void init(){
            Font font = internalAdapter.getGlobalFont("DESCRIPTION_FONT");

            hourLabel = new JLabel(internalAdapter.getLocalString("TimeField_Info_HourTip"));
            hourLabel.setFont(internalAdapter.getGlobalFont("DESCRIPTION_FONT"));
            minuteLabel = new JLabel(internalAdapter.getLocalString("TimeField_Info_MinuteTip"));
            minuteLabel.setFont(internalAdapter.getGlobalFont("DESCRIPTION_FONT"));

            btnYes = new OButtonEx();
            btnYes.setText(internalAdapter.getGlobalString("Global_Button_Ok"));
            btnYes.setActionCommand("YES");
            btnYes.setFont(font);
            // The buttons may shrink to half the default width and two thirds of the default
            // height.
            btnYes.setMinimumSize(new Dimension(btnYes.getDefaultSize().width / 2 , btnYes.getDefaultSize().height * 2 / 3));
            btnYes.addActionListener(this);

            btnNo = new OButtonEx();
            btnNo.setText(internalAdapter.getGlobalString("Global_Button_Cancel"));
            btnNo.setActionCommand("NO");
            btnNo.setFont(font);
            btnNo.setMinimumSize(new Dimension(btnNo.getDefaultSize().width / 2 , btnNo.getDefaultSize().height * 2 / 3));
            btnNo.addActionListener(this);

            Integer[] hourArr = new Integer[24];
            for (int i = 0; i < hourArr.length; i++) {
                // Index equals value in both lists, so setSelection can use an hour or minute
                // directly as the index to select.
                hourArr[i] = i;
            }

            Integer[] minuteArr = new Integer[60];
            for (int j = 0; j < minuteArr.length; j++) {
                minuteArr[j] = j;
            }

            DefaultListCellRenderer renderer = new DefaultListCellRenderer();
            renderer.setHorizontalAlignment(SwingConstants.CENTER);

            hourList = new JList(hourArr);
            hourList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            hourList.setFont(font);
            hourList.setBorder(null);
            hourList.setCellRenderer(renderer);

            minuteList = new JList(minuteArr);
            minuteList.setFont(font);
            minuteList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            minuteList.setBorder(null);
            minuteList.setCellRenderer(renderer);

            JScrollPane hourScrollPane = new JScrollPane(hourList);
            hourScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            hourScrollPane.setVerticalScrollBar(new OScrollBar(OScrollBar.VERTICAL, Color.GRAY));
            hourScrollPane.setBorder(null);

            JScrollPane minuteScrollPane = new JScrollPane(minuteList);
            minuteScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            minuteScrollPane.setVerticalScrollBar(new OScrollBar(OScrollBar.VERTICAL, Color.GRAY));
            minuteScrollPane.setBorder(null);

            add(hourLabel, "cell 0 0,center");
            add(minuteLabel, "cell 1 0,center");
            add(hourScrollPane, "cell 0 1,grow");
            add(minuteScrollPane, "cell 1 1,grow");
            add(btnYes, "cell 0 2,center");
            add(btnNo, "cell 1 2,center");

            // The selection listeners are added last, after every component they touch exists.
            hourList.addListSelectionListener(this);
            minuteList.addListSelectionListener(this);
        }

        public void setSelection(Date time){
            if(time != null){
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);

                hFields = calendar.get(Calendar.HOUR_OF_DAY);
                mFields = calendar.get(Calendar.MINUTE);

                // Each setSelectedIndex fires valueChanged while the other list may still hold an
                // older value, which can enable OK partway through; the disable after both
                // selections undoes that.
                hourList.setSelectedIndex(hFields);
                hourList.ensureIndexIsVisible(hFields);
                minuteList.setSelectedIndex(mFields);
                minuteList.ensureIndexIsVisible(mFields);

                btnYes.setEnabled(false);
            }
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            if(hourList == null || minuteList == null)
                return;
            
            Object hourValue = hourList.getSelectedValue();
            Object minuteValue = minuteList.getSelectedValue();

            // If either list has no selection, OK stays disabled.
            if(hourValue == null || !(hourValue instanceof Integer) || minuteValue == null || !(minuteValue instanceof Integer)){
                btnYes.setEnabled(false);
            }
            else{
                // OK stays disabled while the selection equals the baseline, so confirming with no
                // change is not offered.
                if (((Integer)hourValue).equals(hFields)
                        && ((Integer)minuteValue).equals(mFields)) {
                    btnYes.setEnabled(false);
                }
                else {
                    btnYes.setEnabled(true);
                }
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if ("YES".equals(cmd)) {
                if(hourList != null && minuteList != null) {
                    Object hourValue = hourList.getSelectedValue();
                    Object minuteValue = minuteList.getSelectedValue();

                    if(hourValue != null && hourValue instanceof Integer && minuteValue != null && minuteValue instanceof Integer){
                        // The confirmed values become the baseline for the next comparison.
                        hFields = (Integer)hourValue;
                        mFields = (Integer)minuteValue;
                        // Builds text such as "9:5" for 09:05, which the HH:mm parser accepts;
                        // true makes setTime notify the change listeners.
                        setTime(hFields + ":" + mFields, true);
                    }
                }

                // The popup closes after OK even if a list had no selection and nothing was set.
                setVisible(false);
            }
            else if("NO".equals(cmd)) {
                setVisible(false);
            }
        }
    }
}
