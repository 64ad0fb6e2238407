/*
 * Keeps the fields of a table-laid-out editing form consistent and offers word suggestions for a
 * text field. Each listener callback passes its event, the source component, tdMap and its own
 * method name to ReflectUtil.invokeMethod; the public check and helper methods below take a single
 * event, the shape such dispatch would call. Those methods find sibling components by name in
 * compMap, so setView must run before any event arrives. Time handlers adjust start/end times,
 * remind dropdowns, cycle settings and expiry in place. Typing starts a cancellable background
 * lookup whose results fill a shared popup; picking an entry writes it back and marks the
 * enclosing editor dirty.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.basic.CycleDatetime;
import com.dordenia.app.explorer.widget.basic.OTextPopupMenu;
import com.dordenia.app.explorer.widget.basic.model.OTextPopupMenuItemData;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboxRemindEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleDatetimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditTfEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeOptionalEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IExternalSetDirtyEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ODiaryPane;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.OInputChangeListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.ChoiceSelectionEvent;
import com.dordenia.framework.widget.basic.event.ChoiceSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

/**
 * @description 基础事项组件监听实现类。在这个类里实现具体的业务逻辑，
 * 通过反射机制获取组件事件处理方法，通过具体的方法名进行定次。
 */
public class TodoController implements ILayoutTplListener,
        BlockSelectionListener,
        InputClearListener,
        PropertyChangeListener,
        ChangeListener,
        OInputChangeListener,
        KeyListener,
        ChoiceSelectionListener {

    /**
     * Components keyed by layout name such as "procstarttime", or a comma-joined key such as the
     * cycle entry; every handler that reads it needs setView to have been called first.
     */
    private HashMap<String, JComponent> compMap;

    private HashMap<String, Cell> cellMap;

    /**
     * 组件<=>区块映射
     */
    private HashMap<String, Td> tdMap;

    private Table table;

    /**
     * 模板信息
     */
    private Tabletpl tabletpl;

    private MainContentModel model;

    /**
     * Created lazily on the first non-empty suggestion result and reused after that; null until
     * then, which is why the key and lookup paths check it before use.
     */
    private OTextPopupMenu popupMenu;

    /**
     * The text field that most recently raised a suggestion lookup; the worker, the Enter key path
     * and choiceSelectChange all write into this field.
     */
    private OTextField text;

    /**
     * Reset to an empty string on each lookup and sent as the "name" parameter of the suggestion
     * query.
     */
    private String annoType;

    /**
     * The current suggestion worker; a new lookup cancels it first so that only the newest query
     * can fill the popup.
     */
    private SwingWorker sw;

    /**
     * 初始化组件的属性等设置
     */
    public void initCompProperties() {

    }

    public void setView(Tabletpl tabletpl,
                        Table table,
                        HashMap<String, Td> tdMap,
                        HashMap<String, Cell> cellMap,
                        HashMap<String, JComponent> compMap) {
        // Keeps the caller's maps by reference, so entries the caller adds later are also seen by
        // the handlers here.
        this.tabletpl = tabletpl;
        this.table = table;
        this.tdMap = tdMap;
        this.cellMap = cellMap;
        this.compMap = compMap;
    }

    public void setModel(MainContentModel model) {
        this.model = model;
    }


    /**
     * block选择事件监听处理
     *
     * @param bse BlockSelectionEvent
     */
    public void blockSelectChange(BlockSelectionEvent bse) {
        // The source is cast to JComponent without a check, so an event from a non-component
        // source throws ClassCastException here, unlike inputChanged and keyReleased, which test
        // the type first.
        ReflectUtil.invokeMethod(this,BlockSelectionEvent.class,bse,(JComponent)bse.getSource(),tdMap,"blockSelectChange");
    }

    /**
     * 清除事件监听处理
     *
     * @param ice
     */
    public void inputCleared(InputClearEvent ice) {
        ReflectUtil.invokeMethod(this,InputClearEvent.class,ice,(JComponent)ice.getSource(),tdMap,"inputCleared");
    }

    /**
     * 属性编辑事件监听处理
     *
     * @param evt PropertyChangeEvent
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        ReflectUtil.invokeMethod(this,PropertyChangeEvent.class,evt,(JComponent)evt.getSource(),tdMap,"propertyChange");
    }

    /**
     * 动态改变状态事件监听处理
     *
     * @param evt ChangeEvent
     */
    @Override
    public void stateChanged(ChangeEvent evt) {
        ReflectUtil.invokeMethod(this,ChangeEvent.class,evt,(JComponent)evt.getSource(),tdMap,"stateChanged");
    }

    /**
     * 内容变化事件监听处理
     *
     * @param e OInputChangeEvent
     */
    public void inputChanged(OInputChangeEvent e) {
        // Events with a null or non-component source are dropped silently instead of failing on
        // the cast.
        if (e != null && e.getSource() != null && e.getSource() instanceof JComponent) {
            ReflectUtil.invokeMethod(this,OInputChangeEvent.class,e,(JComponent)e.getSource(),tdMap,"inputChanged");
        }
    }

    /**
     * 中文操作输入
     */
    private boolean isFromInputMethod(){
        // Scans the current thread's stack for any frame named processInputMethodEvent, so it
        // reports true while an input-method event is being handled; any method with that name in
        // any class matches.
        for(StackTraceElement stackTraceElement:Thread.currentThread().getStackTrace()){
            if(stackTraceElement.getMethodName().equals("processInputMethodEvent")){
                return true;
            }
        }
        return false;
    }

    /**
     * 开始时间和结束时间的判断处理(开始时间修改时调整结束时间，结束时间修改时调整开始时间)
     */
    public void checkStartAndEndTime(BlockSelectionEvent bse) {
        // A source equal to the end editor sets change to true and the start time is adjusted; any
        // other source, including null, is treated as a start change.
        Object obj = bse.getSource();
        boolean change = false;
        if (obj != null && obj == compMap.get("procstarttime")) {
            change = false;
        } else if (obj != null && obj == compMap.get("procendtime")) {
            change = true;
        }
        JComponent startComp = compMap.get("procstarttime");
        JComponent endComp = compMap.get("procendtime");

        JComponent cycleComp = compMap.get("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");

        JComponent beforeComp = compMap.get("beforetimelen");
        JComponent afterComp = compMap.get("aftertimelen");

        if (startComp == null || endComp == null) {
            return;
        }

        DateTimeOptionalEditor sTimeEditor = (DateTimeOptionalEditor) startComp;
        DateTimeOptionalEditor eTimeEditor = (DateTimeOptionalEditor) endComp;

        // Both editors must return a map with "date" and "type" entries; a missing type throws
        // NullPointerException when it is unboxed in the comparisons below.
        Map<String, Object> startMap = (Map<String, Object>) sTimeEditor.getValue();
        Map<String, Object> endMap = (Map<String, Object>) eTimeEditor.getValue();

        Date sTime = (Date) startMap.get("date");
        Integer sType = (Integer) startMap.get("type");
        Date eTime = (Date) endMap.get("date");
        Integer eType = (Integer) endMap.get("type");

        if (change) {//结束时间改变，判断开始时间是否需要调整
            // Times are only reconciled when neither side is type 2; the diff < 1 test also
            // catches an end equal to the start, so identical times are pushed 60 units apart.
            if (sType != 2 && eType != 2) {
                long diff = OriDate.dateDiff(sTime, eTime, 12);
                if (diff < 1) {//结束时间小于开始时间
                    sTime = OriDate.dateAdd(eTime, 12, -60);
                    startMap.put("date", sTime);
                    sTimeEditor.setValue(startMap);//结束时间减去1个小时
                }
            }
        } else {//开始事件改变，判断结束时间是否需要调整
            // Same rule as above with the roles swapped: the end is rebuilt from the start instead
            // of the start from the end.
            if (sType != 2 && eType != 2) {
                long diff = OriDate.dateDiff(sTime, eTime, 12);
                if (diff < 1) {//结束时间小于开始时间
                    eTime = OriDate.dateAdd(sTime, 12, 60);
                    endMap.put("date", eTime);
                    eTimeEditor.setValue(endMap);
                }
            }
        }

        //判断提前提醒和取消循环
        if (beforeComp != null) {
            // The before-remind dropdown follows the start type and the after-remind dropdown
            // follows the end type, so a non-zero type on one side disables only its own dropdown.
            ComboxRemindEditor beforeCombox = (ComboxRemindEditor) beforeComp;
            if (sType != 0) {//不是精确时间
                // A non-zero type forces the remind option to input -1 and disables the dropdown;
                // on a return to type 0 it is only reset to input 0 when it was disabled, so an
                // enabled choice is never overwritten.
                beforeCombox.setValue(createDefaultValue(ComboxRemindEditor.class, -1));
                beforeCombox.setEnabled(false);
                beforeCombox.revalidate();
                beforeCombox.repaint();
            } else {//精确时间
                if (!beforeCombox.isEnabled()) {
                    //设置默认值
                    beforeCombox.setValue(createDefaultValue(ComboxRemindEditor.class, 0));
                    beforeCombox.setEnabled(true);
                    beforeCombox.revalidate();
                    beforeCombox.repaint();
                }
            }
        }
        if (afterComp != null) {
            // Unlike the before dropdown, re-enabling this one keeps whatever value it held, which
            // is the -1 set when it was disabled.
            ComboxRemindEditor afterCombox = (ComboxRemindEditor) afterComp;
            if (eType != 0) {//不是精确时间
                afterCombox.setValue(createDefaultValue(ComboxRemindEditor.class, -1));
                afterCombox.setEnabled(false);
                afterCombox.revalidate();
                afterCombox.repaint();
            } else {//精确时间
                if (!afterCombox.isEnabled()) {
                    afterCombox.setEnabled(true);
                    afterCombox.revalidate();
                    afterCombox.repaint();
                }
            }
        }

        //判断周期结束时间
        if (cycleComp != null) {
            // The cycle editor is cleared and disabled only when both ends are type 2; otherwise
            // it is re-enabled and its start and deadline limits are taken from the start time, or
            // from the end time when only the start is type 2.
            CycleEditTfEditor editor = (CycleEditTfEditor) cycleComp;
            CycleDatetime deadlineComp = editor.getCycleDeadlineComp();
            if (sType == 2 && eType == 2) {//开始结束是整天
                // editor.getClass() matches createDefaultValue's branch only when the runtime
                // class is exactly CycleEditTfEditor; for a subclass the call returns null.
                editor.setValue(createDefaultValue(editor.getClass(), null));
                editor.setEnabled(false);
                editor.revalidate();
                editor.repaint();
            } else {
                if (!editor.isEnabled()) {
                    editor.setEnabled(true);
                    editor.revalidate();
                    editor.repaint();
                }
                // A start that is not type 2 is the reference for the cycle; the default deadline
                // is set one calendar day after it.
                if (sType != 2) {//开始事件是精确时间
                    //当前edit的开始时间赋值
                    editor.setStartTime(sTime);
                    deadlineComp.getModel().setStartDate(sTime);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(sTime);
                    // Calendar is lenient by default, so adding one to DATE rolls over the month:
                    // a start on the 31st of January gives a default deadline of the 1st of
                    // February.
                    cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
                    deadlineComp.setDefaultDate(cal.getTime());
                    //判断deadline是否正确
                    String dateString = deadlineComp.getDate();
                    try {
                        // An empty or blank deadline string skips the check; a string not in
                        // "yyyy-MM-dd HH:mm:ss" form is logged and leaves the deadline unchanged.
                        if (dateString != null && !dateString.trim().isEmpty()) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date deadline = dateFormat.parse(deadlineComp.getDate());
                            if (deadline != null) {
                                // Integer division by 86,400,000 ms turns both times into
                                // whole-day counts from the epoch in local time. A deadline on the same
                                // day as the start is kept; only an earlier day clears it.
                                if (((deadline.getTime() + TimeZone.getDefault().getOffset(deadline.getTime())) / (24 * 60 * 60 * 1000))
                                        < ((sTime.getTime() + TimeZone.getDefault().getOffset(sTime.getTime())) / (24 * 60 * 60 * 1000))) {//周期结束日期小于开始日期
                                    deadlineComp.setDate(null);
                                }
                            }
                        }
                    } catch (ParseException ex) {
                        OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                    }
                } else {//开始事件是整天
                    //当前edit的开始时间赋值
                    editor.setStartTime(eTime);
                    // Same steps as the branch above, with the end time as the reference because
                    // the start is type 2.
                    deadlineComp.getModel().setStartDate(eTime);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(eTime);
                    cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
                    deadlineComp.setDefaultDate(cal.getTime());
                    //判断deadline是否正确
                    String dateString = deadlineComp.getDate();
                    try {
                        if (dateString != null && !dateString.trim().isEmpty()) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date deadline = dateFormat.parse(deadlineComp.getDate());
                            if (deadline != null) {
                                // Here both day counts come straight from epoch milliseconds, i.e.
                                // UTC days, with no local offset added, so the day boundary used
                                // differs from the branch above in time zones away from UTC.
                                if ((deadline.getTime() / (24 * 60 * 60 * 1000))
                                        < (eTime.getTime() / (24 * 60 * 60 * 1000))) {//周期结束日期小于开始日期
                                    deadlineComp.setDate(null);
                                }
                            }
                        }
                    } catch (ParseException ex) {
                        OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                    }
                }
            }

        }
    }

    /**
     * Returns a ready-made editor value for the two editor classes it knows and null for any other
     * class; for the remind dropdown, defaultValue must be an Integer, since it is cast and
     * unboxed.
     */
    private Object createDefaultValue(Class clazz, Object defaultValue) {
        if (clazz == ComboxRemindEditor.class) {
            List<DatadictItem> items = OISEditorProcessor.lookDatadicts("before_timelength").getDictItems();
            //数据目录项排序
            Comparator comparator = new Comparator() {
                // Every code must parse as a double, except that an item1 with code "-1" returns
                // early and sorts before anything; a non-numeric code throws NumberFormatException
                // out of the sort.
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 == null || o2 == null) {
                        return 0;
                    }
                    DatadictItem item1 = (DatadictItem) o1;
                    DatadictItem item2 = (DatadictItem) o2;
                    if (item1.getCode().equals("-1")) {
                        return -1;
                    }
                    Double code1 = Double.parseDouble(item1.getCode());
                    Double code2 = Double.parseDouble(item2.getCode());
                    return code1.compareTo(code2);
                }
            };
            // Sorts the list returned by getDictItems in place, so the dictionary's own list may
            // be reordered.
            Collections.sort(items, comparator);
            ArrayList<String> optVals = new ArrayList<>();
            ArrayList<String> optCodes = new ArrayList<>();
            // Items valued "abandon" are skipped; when a value repeats, the earlier entry is
            // removed and the later one is appended, so options [A/0, B/5, A/10] become values [B,
            // A] with codes [5, 10].
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).getValue().equals("abandon")) {
                    if (!optVals.contains(items.get(i).getValue())) {
                        optVals.add(items.get(i).getValue());
                        optCodes.add(items.get(i).getCode());
                    } else {
                        int index = optVals.indexOf(items.get(i).getValue());
                        optVals.remove(index);
                        optCodes.remove(index);
                        optVals.add(items.get(i).getValue());
                        optCodes.add(items.get(i).getCode());
                    }
                }
            }

            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("option", optVals);
            values.put("optioncode", optCodes);
            // "input" holds the default selection passed in: -1 when the dropdown is being
            // disabled, 0 when it is re-enabled.
            values.put("input", ((Integer) defaultValue).intValue());

            return values;
        } else if (clazz == CycleEditTfEditor.class) {
            // Builds a fixed cycle value: cycleid 1, cycleendtime 0 and a cycletype of frequency
            // 1, type 1 and an empty selection; a JSONException is swallowed and whatever was
            // filled in so far is returned.
            JSONObject data = new JSONObject();
            try {
                data.put("cycleid", 1);
                data.put("cycleendtime", 0);
                JSONObject cycleType = new JSONObject();
                cycleType.put("frequency", 1);
                cycleType.put("type", 1);
                cycleType.put("selection", "");
                data.put("cycletype", cycleType);
            } catch (JSONException e) {

            }
            return data;
        }
        return null;
    }

    /**
     * 生效时间和到期时间的处理
     *
     * @param bse
     */
    public void checkEffectAndExpireTime(BlockSelectionEvent bse) {
        // The source must have a non-null name, since equals is called on getName().
        JComponent source = (JComponent) bse.getSource();
        // Any change on the expire-time editor re-enables the after-remind option that
        // checkClearTime disables.
        if (source.getName().equals("expiretime")) {
            JComponent aftertimelenComp = compMap.get("aftertimelen");
            JComponent expiretimeComp = compMap.get("expiretime");

            if (aftertimelenComp != null && expiretimeComp != null) {
                if (!aftertimelenComp.isEnabled()) {
                    aftertimelenComp.setEnabled(true);
                }
            }
        }

        JComponent startComp = compMap.get("effecttime");
        JComponent endComp = compMap.get("expiretime");

        // Nothing is adjusted unless both editors exist and both hold a Date.
        if (startComp == null || endComp == null) {
            return;
        }

        DateTimeEditor stimeEditor = (DateTimeEditor) startComp;
        DateTimeEditor etimeEditor = (DateTimeEditor) endComp;

        Object startDate = stimeEditor.getValue();
        Object endDate = etimeEditor.getValue();

        if (startDate == null || endDate == null) {
            return;
        }
        Date stime = (Date) startDate;
        Date etime = (Date) endDate;

        // The difference is taken in Calendar.HOUR units between effect and expire time.
        long diff = OriDate.dateDiff(stime, etime, Calendar.HOUR);

        // An expire time less than 24 hours after the effect time is replaced: effect at 08:00 and
        // expire at 20:00 the same day gives 12, so expire becomes effect plus 8760 hours.
        if (diff < 24) {//小于24小时直接+365天
            etime = OriDate.dateAdd(stime, Calendar.HOUR, 365 * 24);
            etimeEditor.setValue(etime);
        }
    }

    /**
     * 清除事件处理（清除到期时间时，重置并禁用到期后提醒选项）
     *
     * @param ice
     */
    public void checkClearTime(InputClearEvent ice) {
        JComponent source = (JComponent) ice.getSource();
        // Only clearing the expire-time field matters here; clears from other components return at
        // once.
        if (!source.getName().equals("expiretime")) {
            return;
        }
        // The after-remind component is cast to OComboBox, so it must be one; index 0 is selected
        // before it is disabled.
        JComponent aftertimelenComp = compMap.get("aftertimelen");
        JComponent expiretimeComp = compMap.get("expiretime");

        if (aftertimelenComp != null && expiretimeComp != null) {
            ((OComboBox) aftertimelenComp).setSelectedIndex(0);
            aftertimelenComp.setEnabled(false);
        }
    }

    /**
     * 循环类型：当选择“永久”循环后，自动清除循环结束时间
     *
     * @param event
     */
    public void checkCycleEndTime(ChangeEvent event) {
        // Only CycleEditor sources are handled; the value's string form "1" clears and locks the
        // end time.
        Object source = event.getSource();
        if (source != null && source instanceof CycleEditor) {
            CycleEditor editor = (CycleEditor) source;
            String value = editor.getValue().toString();
            // Looked up by the single key "cycle_endtime"; if no component has that key, the calls
            // below throw NullPointerException.
            CycleDatetimeEditor cycleEndTime = (CycleDatetimeEditor) compMap.get("cycle_endtime");
            if (value.equals("1")) {//永久
                cycleEndTime.setValue(null);
                cycleEndTime.setIsEdit(false);
            } else {//非永久
                // Editing is turned back on only when the component is disabled; setIsEdit(false)
                // above may leave isEnabled() true, in which case this branch does nothing.
                if (!cycleEndTime.isEnabled()) {
                    cycleEndTime.setIsEdit(true);
                }
            }
        }
    }

    // 需要对输入由{@link javax.swing.event.DocumentListener}输入的情形进行区分+中文输入法过程避免查询干扰
    public void showAssociateWords(OInputChangeEvent e) {
        // The event source must be an OTextField; it and an empty annoType are stored in fields so
        // the worker and selection handlers can read them later.
        OTextField textfield = (OTextField) e.getSource();
        text = textfield;
        annoType = "";
        // Text longer than the committed input-method text means a composition is still open;
        // that, or a removal, while an input-method event is on the stack skips the query and
        // hides any popup.
        if((text.getText().length()>text.getInputMethodRequests().getCommittedTextLength() ||
                e.getDoc().getType()== DocumentEvent.EventType.REMOVE)&&
                (isFromInputMethod())) {
            // Hiding the popup and cancelling the running worker here keeps stale suggestions from
            // the earlier text off the screen during composition.
            if(popupMenu!=null&&popupMenu.isVisible()) {
                popupMenu.setVisible(false);
            }
            if (sw != null) {
                sw.cancel(true);
            }
            return;
        }
        // Cancelling before creating the next worker means each keystroke leaves at most one
        // lookup able to reach the popup.
        if (sw != null) {
            sw.cancel(true);
        }
        sw = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                // Runs off the event thread and reads text.getText() there; any failure, including
                // a result that is not a JSONArray, is logged and yields null.
                List<AssociationWord> wordList = null;
                try {
                    JSONObject Info = new JSONObject();
                    Info.put("val", text.getText());
                    Info.put("name", annoType);
                    // The query asks for page 0 with at most 10 entries, matching the 10-item cap
                    // applied when the popup is filled.
                    int type = 3;
                    Info.put("type", type);
                    Info.put("pageNumber", 0);
                    Info.put("nPerPage", 10);
                    JSONArray execute = (JSONArray) Service.execute("OriTimeFlowService.fetchAssociateWords", Info,true);
                    wordList = execute.getList();
                } catch (Exception ex) {
                    wordList = null;
                    OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                }
                return wordList;
            }

            @Override
            protected void done() {
                try {
                    // done() still runs on the event thread for a cancelled worker, and get()
                    // would then throw CancellationException; this early return drops the
                    // superseded result.
                    if (isCancelled()) {
                        return;
                    }
                    // A null result from a failed query and an empty list are both handled by
                    // hiding the popup.
                    Object get = get();
                    if (get == null) {
                        if (popupMenu != null) {
                            popupMenu.setVisible(false);
                        }
                        return;
                    }
                    List<AssociationWord> wordList = (List<AssociationWord>) get;
                    if (wordList == null || wordList.isEmpty()) {
                        if (popupMenu != null) {
                            popupMenu.setVisible(false);
                        }

                        return;
                    }

                    //显示,最多显示10个
                    List<OTextPopupMenuItemData> contents = new ArrayList<OTextPopupMenuItemData>();

                    List<String> keys = new ArrayList<String>();
                    keys.add(text.getText());

                    // Caps the shown entries at 10: a result of 14 words shows the first 10, a
                    // result of 3 shows all 3.
                    int showSize = wordList.size() <= 10 ? wordList.size() : 10;
                    for (int i = 0; i < showSize; i++) {
                        OTextPopupMenuItemData item = new OTextPopupMenuItemData(wordList.get(i).getVal());
                        item.setKeys(keys);
                        contents.add(item);
                    }

                    // Ensures the popup exists and is hidden, so show() below redisplays it with
                    // the new list.
                    createPopupMenu();
                    popupMenu.setDataList(contents);
                    // Places the popup directly under the field, at y = the field's height, then
                    // returns focus to the field so typing continues there.
                    popupMenu.show(text, 0, text.getHeight());
                    text.requestFocus(true);
                } catch (Exception e) {
                    OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
                }
            }
        };
        sw.execute();

    }


    private void createPopupMenu() {
        // Only the first call registers this controller as the selection listener, so
        // choiceSelectChange is added once however many lookups run.
        if (popupMenu == null) {
            popupMenu = new OTextPopupMenu();
            popupMenu.addSelectionListener(this);
        } else {
            popupMenu.setVisible(false);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {

    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Same dispatch as the other listeners, limited to component sources; keyTyped and
        // keyPressed do nothing.
        if (e != null && e.getSource() != null && e.getSource() instanceof JComponent) {
            ReflectUtil.invokeMethod(this,KeyEvent.class,e,(JComponent)e.getSource(),tdMap,"keyReleased");
        }
    }

    public void selectAssociatedWord(KeyEvent e) {
        // Keys act on the suggestions only while the popup is showing; otherwise they pass through
        // untouched.
        if (popupMenu == null || !popupMenu.isVisible()) {
            return;
        }
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {//下
            popupMenu.selectNext();
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {//上
            popupMenu.selectPrevious();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Enter with no selected entry does nothing and leaves the popup open.
            if (popupMenu.getList().getSelectedValue() != null) {
                OTextPopupMenuItemData data = (OTextPopupMenuItemData) popupMenu.getList().getSelectedValue();
                // Uses the field stored by the last lookup, so the chosen word goes to the field
                // that produced the suggestions.
                text.setText(data.getText());
                setCompDirtyChanged(text);
                popupMenu.setVisible(false);
            }

        }
    }

    public void choiceSelectChange(ChoiceSelectionEvent e) {
        // The event data must be an OTextPopupMenuItemData; text and popupMenu must already be set
        // by a lookup, since neither is checked for null here.
        Object val = e.getData();
        OTextPopupMenuItemData data = (OTextPopupMenuItemData) val;
        text.setText(data.getText());
        setCompDirtyChanged(text);
        popupMenu.setVisible(false);
    }


    public void setCompDirtyChanged(Component child) {
        // Does nothing when no enclosing editor implements IExternalSetDirtyEditor.
        IExternalSetDirtyEditor iExternalSetDirtyEditor = getIExternalSetDirtyEditor(child);
        if (iExternalSetDirtyEditor != null) {
            iExternalSetDirtyEditor.setDirty(true);
        }
    }

    public IExternalSetDirtyEditor getIExternalSetDirtyEditor(Component child) {
        IExternalSetDirtyEditor editor = null;
        // The child itself wins if it implements the interface; otherwise the nearest ancestor
        // that does is returned, or null at the top of the hierarchy.
        if (child instanceof IExternalSetDirtyEditor) {
            editor = (IExternalSetDirtyEditor) child;
        } else {
            Container p = child.getParent();
            while (p != null) {
                if (p instanceof IExternalSetDirtyEditor) {
                    editor = (IExternalSetDirtyEditor) p;
                    break;
                }
                p = p.getParent();
            }
        }
        return editor;
    }

    public void diaryDateChanged(BlockSelectionEvent e) {
        // Only the first ODiaryPane found gets the new date; compMap is a HashMap with unspecified
        // order, so with several panes which one is updated is not fixed.
        for (JComponent component : compMap.values()) {
            if (component instanceof ODiaryPane) {
                ODiaryPane diaryPane = (ODiaryPane) component;
                diaryPane.getModel().setCurDate(e.getDt());
                diaryPane.repaint();
                break;
            }
        }
    }
}
