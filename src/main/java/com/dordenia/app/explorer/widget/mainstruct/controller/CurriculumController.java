/*
 * Reacts to selection and property-change events from the editors of a timetable template form and
 * keeps the dependent editors consistent. Editors are looked up in compMap by field key
 * ("schoolweeknum", "maxlessonnum", "schooltimetable", "lessons", "degree", "orgname.grade"), and
 * the Td map supplies each field's dictionary key. Both maps arrive through setView, which must
 * run before any event is handled. Changes to the learning period, week count, lesson count and
 * timetable are pushed into the lesson-group and timetable editors. Week-count and lesson-count
 * changes that would cut off already occupied weeks or lessons are confirmed or rejected. The
 * previous week and lesson values are kept between events so a rejected change can be rolled back,
 * and a static dictionary cache is shared by every instance.
 */
package com.dordenia.app.explorer.widget.mainstruct.controller;

import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.widget.basic.model.Lesson;
import com.dordenia.app.explorer.widget.basic.model.SchoolTimeTable;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboxRemindEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OLessonGroupEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OSchoolTimeTableEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * 作息表模板表单信息采集控制类
 */
public class CurriculumController implements ILayoutTplListener, ItemListener,
        PropertyChangeListener/*课表时间设置页签*/ {

    /**
     * Keyed by form field name; the handlers below read editors from this map and dictionary keys
     * from tdMap.
     */
    private HashMap<String, JComponent> compMap;
    private HashMap<String, Cell> cellMap;
    private HashMap<String, Td> tdMap;
    private Table table;
    private Tabletpl tabletpl;
    private MainContentModel model;
    /**
     * Cache shared by every controller instance and filled lazily by getDict; a null lookup result
     * is stored too, but since get then returns null again it is simply looked up anew next time.
     */
    private static Map<String, Datadict> dictMap = new HashMap<>();
    //学期周数
    private Object lastSchoolWeekNum;
    private boolean skipSchoolWeekNumChanged;
    //最大节数
    private Object lastMaxLessonNum;
    /**
     * Raised only while maxlessonnumChanged reverts the combo box itself, so the events that
     * revert fires return at once instead of being validated again.
     */
    private boolean skipMaxLessonNumChanged;

    /**
     * Stores the view maps that every handler reads; until this runs, compMap and tdMap are null
     * and any event would fail.
     */
    @Override
    public void setView(Tabletpl tabletpl, Table table /*全单元格*/, HashMap<String, Td> tdMap,
                        HashMap<String, Cell> cellMap /*被操作单元格*/, HashMap<String, JComponent> compMap /*控件*/) {
        this.tabletpl = tabletpl;
        this.table = table;
        this.tdMap = tdMap;
        this.cellMap = cellMap;
        this.compMap = compMap;
    }

    @Override
    public void setModel(MainContentModel model) {
        this.model = model;
    }

    @Override
    public void initCompProperties() {
        //空方法
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Passes this controller, the event class, the source component and tdMap to ReflectUtil;
        // none of the public handlers below is called directly from this class.
        ReflectUtil.invokeMethod(
                this, ItemEvent.class, evt, (JComponent) evt.getSource(), this.tdMap, "itemStateChanged");
    }

    public void learnperiodChanged(ItemEvent evt) {
        // Only selections count, and only once the combo box reports isFinish, so deselect events
        // and unfinished selections change nothing.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            try {
                if (((ComboxRemindEditor) evt.getSource()).isFinish()) {
                    Object learnPeriod = ((ComboxRemindEditor) evt.getSource()).getValue();
                    CommonEditor weekNumC = (CommonEditor) this.compMap.get("schoolweeknum");
                    CommonEditor lessonNumC = (CommonEditor) this.compMap.get("maxlessonnum");
                    CommonEditor timeTableC = (CommonEditor) this.compMap.get("schooltimetable");
                    CommonEditor lessonsC = (CommonEditor) this.compMap.get("lessons");
                    //时间表和课程都未设置时，按学制调整默认周数和节数
                    List<SchoolTimeTable> schoolTimeTables = (List<SchoolTimeTable>) timeTableC.getValue();
                    if (schoolTimeTables == null || schoolTimeTables.isEmpty()) {
                        List<Lesson> lessons = (List<Lesson>) lessonsC.getValue();
                        if (lessons == null || lessons.isEmpty()) {
                            // Read from the lesson editor's model before setLearnPeriod below
                            // overwrites it, so this is the period in force before the change.
                            String lastLearnPeriod = ((OLessonGroupEditor) lessonsC).getModel().getLearnPeriod();
                            String weekNum = (String) weekNumC.getValue();
                            String lessonNum = (String) lessonNumC.getValue();
                            // Defaults move only while the user still has them: from period "1" a
                            // week count of 25 becomes 21 and 13 lessons become 8; to period "1"
                            // from another, 21 weeks becomes 25 and 8 lessons becomes 13. Any
                            // other value is left untouched.
                            if (lastLearnPeriod.equals("1")) {
                                if (weekNum.equals("25")) {
                                    weekNumC.setValue(getNumListDictValue("schoolweeknum", "21"));
                                }
                                if (lessonNum.equals("13")) {
                                    lessonNumC.setValue(getNumListDictValue("maxlessonnum", "8"));
                                }
                            } else {
                                if (learnPeriod.equals("1")) {
                                    if (weekNum.equals("21")) {
                                        weekNumC.setValue(getNumListDictValue("schoolweeknum", "25"));
                                    }
                                    if (lessonNum.equals("8")) {
                                        lessonNumC.setValue(getNumListDictValue("maxlessonnum", "13"));
                                    }
                                }
                            }
                        }
                    }

                    //给课周组赋值学制
                    if (lessonsC instanceof OLessonGroupEditor) {
                        ((OLessonGroupEditor) lessonsC).setLearnPeriod(learnPeriod.toString());
                    }

                    //按当前学制刷新字典选项
                    String[] degreeArr = new String[]{"degree", "orgname.grade"};
                    // For each degree-like field whose editor is a CommonEditor, its dictionary is
                    // fetched through the cache and filtered by the new learning period, and the
                    // result becomes the editor's value.
                    for (String name : degreeArr) {
                        JComponent component = this.compMap.get(name);
                        if (component instanceof CommonEditor) {
                            String dictKey = this.tdMap.get(name).getDataDict();
                            Datadict dict = getDict(dictKey);
                            if (dict != null) {
                                Object value = OISEditorTool.handleCurriculumDictByLearnPeriod(dict, dictKey, null,
                                        (String) learnPeriod);
                                ((CommonEditor) component).setValue(value);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a failed cast or a null value, is logged and swallowed, so
                // the steps after the failing one are skipped for this event.
                OriLog.getLogger(CurriculumController.class).error(OriLog.logStack(e));
            }
        }
    }

    /**
     * 生成1到30的数值列表字典值
     */
    private Object getNumListDictValue(String dname, String inputVal) {
        // Builds the value shape the combo editors take: "input" holds the chosen code, "option"
        // the display labels and "optioncode" the codes, both lists in the same order.
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("input", inputVal);
        ArrayList<String> optVals = new ArrayList<String>();
        ArrayList<String> optCodes = new ArrayList<String>();
        // Runs i from 1 to 30 inclusive; for "schoolweeknum" each label is the code plus a
        // localized unit, while every other name uses the bare code as its label.
        for (int i = 1; i < 31; i++) {
            String code = i + "";
            optCodes.add(code);
            if (dname.equals("schoolweeknum")) {
                optVals.add(code + UIAdapterUtil.getInstance().getLocalString("ISEditor_SchoolWeekNum_Unit"));
            } else {
                optVals.add(code);
            }
        }
        values.put("option", optVals);
        values.put("optioncode", optCodes);
        return values;
    }

    /**
     * 获得字典
     *
     * @param dictKey 字典key
     * @return 字典
     */
    private static Datadict getDict(String dictKey) {
        // Checks the static cache first and asks OISEditorProcessor only on a miss, storing what
        // it returns under the same key.
        Datadict dict = CurriculumController.dictMap.get(dictKey);
        if (dict == null) {
            dict = OISEditorProcessor.lookDatadicts(dictKey);
            CurriculumController.dictMap.put(dictKey, dict);
        }
        return dict;
    }

    public void schoolweeknumChanged(ItemEvent evt) {
        if (this.skipSchoolWeekNumChanged) {
            return;
        }
        final ComboxRemindEditor comp = (ComboxRemindEditor) evt.getSource();
        // A combo change fires DESELECTED for the old item before SELECTED for the new one, so the
        // old item is saved here first.
        if (evt.getStateChange() == ItemEvent.DESELECTED) {//保存旧值
            this.lastSchoolWeekNum = evt.getItem();
        } else if (evt.getStateChange() == ItemEvent.SELECTED) {
            Object value = comp.getValue();
            // The selected value must parse as an integer; a NumberFormatException is not caught
            // in this method.
            final Integer schoolWeekNum = Integer.valueOf(value.toString());
            final JComponent lessonsComp = this.compMap.get("lessons");
            if (lessonsComp instanceof OLessonGroupEditor) {
                Integer maxSchoolWeekIndex = ((OLessonGroupEditor) lessonsComp).getOccupySchoolWeekNum();//已被时间最大周
                // A shrink below the highest occupied week needs confirmation: new 18 with
                // occupied 20 shows "19-20", new 19 shows "20". Equal or larger values apply at
                // once.
                if (schoolWeekNum.intValue() < maxSchoolWeekIndex.intValue()) {
                    // One-element array so the anonymous listeners can record the answer; it stays
                    // false unless Yes is pressed.
                    final boolean[] bYes = new boolean[]{false};
                    String text = (schoolWeekNum.intValue() + 1 == maxSchoolWeekIndex.intValue()) ? (maxSchoolWeekIndex + "") :
                            (schoolWeekNum.intValue() + 1 + "-" + maxSchoolWeekIndex);
                    //当前值小于被占用到最大周，展示周数不能小于时间被占用周数
                    OConfirmFrame confirmFrame = OISEditorTool.showConfirmFrame(this.table,
                            String.format(UIAdapterUtil.getInstance()
                                    .getLocalString("ISEditor_MaxSchoolWeekIndex_Occupied"), text, text));
                    confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            bYes[0] = true;
                        }
                    });
                    confirmFrame.getBtnNo().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            bYes[0] = false;
                        }
                    });
                    // The answer is applied when the dialog closes: Yes shrinks the lesson group
                    // and overwrites the occupied weeks, anything else reselects the saved
                    // previous week count.
                    confirmFrame.setFrameExecuter(new OBaseFrameExecuter() {

                        @Override
                        public void doBeforeClose() {
                            if (bYes[0]) {
                                //1.覆盖已占用的周时间
                                ((OLessonGroupEditor) lessonsComp).setSchoolWeekNum(schoolWeekNum);
                            } else {
                                //2.取消保存，恢复原值
                                comp.getModel().setSelectedItem(CurriculumController.this.lastSchoolWeekNum);
                            }
                        }

                        @Override
                        public void doAfterClose() {
                        }
                    });
                } else {
                    ((OLessonGroupEditor) lessonsComp).setSchoolWeekNum(schoolWeekNum);
                }
            }
        }
    }

    public void maxlessonnumChanged(ItemEvent evt) {
        if (this.skipMaxLessonNumChanged) {
            return;
        }
        if (evt.getStateChange() == ItemEvent.DESELECTED) {//保存旧值
            this.lastMaxLessonNum = evt.getItem();
        } else if (evt.getStateChange() == ItemEvent.SELECTED) {
            Object value = ((ComboxRemindEditor) evt.getSource()).getValue();
            final Integer maxLessonNum = Integer.valueOf(value.toString());
            final JComponent lessonsComp = this.compMap.get("lessons");
            if (lessonsComp instanceof OLessonGroupEditor) {
                // Asks the lesson group for the highest lesson number in use given the proposed
                // count; null means nothing is occupied.
                Integer occupiedMax = ((OLessonGroupEditor) lessonsComp).getOccupyLessonNum(maxLessonNum);
                // Rejects only when the occupied lesson is strictly above the new maximum:
                // occupied 10 with new 8 is refused, while occupied 8 with new 8 is accepted.
                if ((occupiedMax != null) && (occupiedMax.intValue() > maxLessonNum.intValue())) {//已被占用的最大节数
                    // The flag wraps the alert and the reselection so the events triggered by
                    // setSelectedItem neither overwrite lastMaxLessonNum nor re-run this check.
                    this.skipMaxLessonNumChanged = true;
                    OISEditorTool.showAlertFrame(this.table,
                            String.format(UIAdapterUtil.getInstance().getLocalString("ISEditor_MaxLessonNum_Occupied"),
                                    occupiedMax));
                    ((ComboxRemindEditor) evt.getSource()).getModel().setSelectedItem(this.lastMaxLessonNum);
                    this.skipMaxLessonNumChanged = false;
                    // Returning here also keeps the rejected count from reaching the timetable
                    // editor below.
                    return;
                } else {
                    ((OLessonGroupEditor) lessonsComp).setMaxLessonNum(maxLessonNum);
                }
            }
            // Runs for every accepted count, even when the lessons editor is not an
            // OLessonGroupEditor.
            final JComponent timeTableComp = this.compMap.get("schooltimetable");//给课表时间设置赋值最大节数
            if (timeTableComp instanceof OSchoolTimeTableEditor) {
                ((OSchoolTimeTableEditor) timeTableComp).setMaxLessonNum(maxLessonNum);
            }
        }
    }

    /**
     * 课表设置时间后回调给课组默认一个时间
     *
     * @param evt 事件
     */
    public void schooltimetableChanged(PropertyChangeEvent evt) {
        // Only the "schooltimetableChanged" property is handled; its new value is cast to an
        // ArrayList and handed to the lesson group editor.
        if (evt.getPropertyName().equals("schooltimetableChanged")) {
            ArrayList<SchoolTimeTable> schoolTimeTables = (ArrayList<SchoolTimeTable>) evt.getNewValue();
            JComponent lessonsComp = this.compMap.get("lessons");
            if (lessonsComp instanceof OLessonGroupEditor) {
                ((OLessonGroupEditor) lessonsComp).setSchoolTimeTables(schoolTimeTables);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Property changes take the same reflective route as item events, with "propertyChange"
        // passed in place of "itemStateChanged".
        ReflectUtil.invokeMethod(
                this, PropertyChangeEvent.class, evt, (JComponent) evt.getSource(), this.tdMap, "propertyChange");
    }
}
