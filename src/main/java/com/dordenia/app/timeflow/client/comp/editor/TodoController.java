/*
 * Keeps paired date fields of an editor form consistent. setView supplies maps of components,
 * cells and Td entries keyed by field name. The check methods look components up in compMap, so
 * setView must run before any event arrives. Each Swing listener callback hands its event, the
 * source component, tdMap and its own method name to ReflectUtil.invokeMethod. The check methods
 * push an end time past its start, keep the cycle control's start and deadline in step with the
 * start time, and enable or disable dependent fields.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.widget.basic.CycleDatetime;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleDatetimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TodoController implements ILayoutTplListener, BlockSelectionListener, InputClearListener,
        PropertyChangeListener, ChangeListener {

    /**
     * Form components keyed by field name. A key may join several names with commas, and the cycle
     * control is stored under one such combined key.
     */
    private HashMap<String, JComponent> compMap;
    private HashMap<String, Cell> cellMap;
    private HashMap<String, Td> tdMap;
    private Table table;
    private Tabletpl tabletpl;
    private MainContentModel model;

    public void initCompProperties() {

    }

    /**
     * Keeps the caller's map objects themselves rather than copies, so later changes to those maps
     * are seen here.
     */
    public void setView(Tabletpl tabletpl, Table table, HashMap<String, Td> tdMap, HashMap<String, Cell> cellMap,
                        HashMap<String, JComponent> compMap) {
        this.tabletpl = tabletpl;
        this.table = table;
        this.tdMap = tdMap;
        this.cellMap = cellMap;
        this.compMap = compMap;
    }

    public void setModel(MainContentModel model) {
        this.model = model;
    }

    public void blockSelectChange(BlockSelectionEvent bse) {
        // Passes this controller, the event class, the event, its source cast to JComponent, and
        // tdMap to ReflectUtil.invokeMethod with this callback's name. The cast throws
        // ClassCastException if the source is not a JComponent, and the other three callbacks
        // follow the same pattern.
        ReflectUtil.invokeMethod(this, BlockSelectionEvent.class, bse, (JComponent) bse.getSource(), tdMap,
                "blockSelectChange");
    }

    public void inputCleared(InputClearEvent ice) {
        ReflectUtil.invokeMethod(this, InputClearEvent.class, ice, (JComponent) ice.getSource(), tdMap, "inputCleared");
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        ReflectUtil.invokeMethod(this, PropertyChangeEvent.class, evt, (JComponent) evt.getSource(), tdMap,
                "propertyChange");
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        ReflectUtil.invokeMethod(this, ChangeEvent.class, evt, (JComponent) evt.getSource(), tdMap, "stateChanged");
    }


    /**
     * 起始时间（procstarttime）与结束时间（procendtime）均不为空时，若结束时间不晚于起始时间一分钟，则自动调整为起始时间后一小时；
     * 起始时间变更后，同步设置循环控件（CycleEdit）的起始时间及截止日期默认值（起始时间的第二天），截止日期早于起始日期时将其清除。
     */

    public void checkStartAndEndTime(final BlockSelectionEvent bse) {
        final JComponent startComp = compMap.get("procstarttime");
        final JComponent endComp = compMap.get("procendtime");
        // This exact combined string must match the key used when compMap is filled, or the cycle
        // sync below is skipped.
        final JComponent cycleComp = compMap.get("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
        if (startComp != null && endComp != null) {
            DateTimeEditor stimeEditor = (DateTimeEditor) startComp;
            DateTimeEditor etimeEditor = (DateTimeEditor) endComp;
            Object startDate = stimeEditor.getValue();
            Object  endDate = etimeEditor.getValue();
            // The end time is only adjusted while both times are filled; the cycle-control sync
            // below runs either way.
            if (startDate != null && endDate != null) {
                Date stime = (Date)startDate;
                Date etime = (Date)endDate;
                // 12：按分钟计算
                long diff = OriDate.dateDiff(stime, etime, Calendar.MINUTE);
                // For example, a start of 09:00 with an end of 08:30 or 09:00 gives a difference
                // under one minute, so the end becomes 10:00.
                if (diff < 1) {
                    etime = OriDate.dateAdd(stime, Calendar.MINUTE, 60);
                    etimeEditor.setValue(etime);
                }
            }
        }
        //检查开始时间与循环控件
        if (startComp == null || cycleComp == null) {
            return;
        }
        Object startValue = ((DateTimeEditor)startComp).getValue();
        CycleEditEditor editor = (CycleEditEditor)cycleComp;
        CycleDatetime deadlineComp = editor.getCycleDeadlineComp();
        if (startValue instanceof Date) {
            Date start = (Date)startValue;
             //设置控件面板开始时间
            editor.setStartTime(start);
             //设置截止时间控件的起始日期
            deadlineComp.getModel().setStartDate(start);
            //默认定位于开始时间的第二天
            Calendar cal = Calendar.getInstance();
            cal.setTime(start);
            // Calendar is lenient by default, so adding one to the last day of a month rolls over
            // to the first day of the next month.
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
            deadlineComp.setDefaultDate(cal.getTime());
            //是否需要重置截止日期
            String dateString = deadlineComp.getDate();
            try {
                // An empty deadline needs no check; returning here still leaves the start time and
                // default date set above.
                if (dateString == null || dateString.trim().isEmpty()) {
                    return;
                }
                // The deadline text must match this pattern. Any other form throws ParseException,
                // which is logged, and the deadline is left as it is.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date deadline = dateFormat.parse(deadlineComp.getDate());
                if (deadline==null) return;
                // 86,400,000 ms per day. Integer division counts local days, so a deadline earlier
                // on the same day as the start is kept.
                long d1 = (deadline.getTime() + TimeZone.getDefault().getOffset(deadline.getTime()))/(1000 * 3600 * 24);
                long d2 = (start.getTime() + TimeZone.getDefault().getOffset(start.getTime()))/(1000 * 3600 * 24);
                //截止日期早于开始日期时清除
                if (d1 < d2) {
                    deadlineComp.setDate(null);
                }
            } catch (ParseException e) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
            }
        }
    }

    public void checkEffectAndExpireTime(final BlockSelectionEvent bse) {
        final JComponent source = (JComponent) bse.getSource();
        // Picking an expiry time re-enables aftertimelen, undoing the disable done in
        // checkClearTime. The range check below runs whatever the source is.
        if(source.getName().equals("expiretime")){
        final JComponent aftertimelenComp = compMap.get("aftertimelen");
        final JComponent expiretimeComp = compMap.get("expiretime");
        if(aftertimelenComp != null&&expiretimeComp != null&&!aftertimelenComp.isEnabled()){
            aftertimelenComp.setEnabled(true);
        }
        }
        final JComponent startComp = compMap.get("effecttime");
        final JComponent endComp = compMap.get("expiretime");
        if (startComp == null || endComp == null) {
            return;
        }
        DateTimeEditor stimeEditor = (DateTimeEditor) startComp;
        DateTimeEditor etimeEditor = (DateTimeEditor) endComp;
        Object startDate = stimeEditor.getValue();
        Object  endDate = etimeEditor.getValue();
        if (startDate == null || endDate == null) {
            return;
        }
        Date stime = (Date)startDate;
        Date etime = (Date)endDate;
        // 10：按小时计算
        long diff = OriDate.dateDiff(stime, etime, Calendar.HOUR);
        // If expiry is less than 24 hours after the effective time, say 10 hours, it is reset to
        // exactly 365*24 = 8760 hours after the effective time.
        if (diff < 24) {
            etime = OriDate.dateAdd(stime, Calendar.HOUR, 365*24);
            etimeEditor.setValue(etime);
        }
    }
    public void checkClearTime(final InputClearEvent ice)
    {
        final JComponent source = (JComponent) ice.getSource();
        // Only clearing the expiry field matters here; clearing any other input does nothing.
        if(!source.getName().equals("expiretime")){
            return ;
        }
        final JComponent aftertimelenComp = compMap.get("aftertimelen");
        final JComponent expiretimeComp = compMap.get("expiretime");
        if(aftertimelenComp != null&&expiretimeComp != null){
            ((OComboBox) aftertimelenComp).setSelectedIndex(0);
            aftertimelenComp.setEnabled(false);
        }
    }



    public void checkCycleEndTime(final ChangeEvent event)
    {
        Object source = event.getSource();
        // Change events from anything other than a CycleEditor are ignored.
        if(source != null &&(source instanceof CycleEditor)){
            CycleEditor editor =(CycleEditor)source;
            String value = editor.getValue().toString();
            CycleDatetimeEditor cycleEndTime = (CycleDatetimeEditor) compMap.get("cycle_endtime");
            // A cycle value of "1" clears the end time and locks it from editing. Any other value
            // unlocks it, but only while the component is currently disabled.
            if(value.equals("1")){
                cycleEndTime.setValue(null);
                cycleEndTime.setIsEdit(false);
            } else {
                if(!cycleEndTime.isEnabled()){
                    cycleEndTime.setIsEdit(true);
                }

            }
        }

    }


}
