/*
 * Shows and edits one lesson's scheduling record in a Swing panel, with the surrounding
 * LessonModel supplying week count, lesson count, timetables and data-dictionary options. The
 * constructor runs createComps, initComps and layoutComps in that order: components are built,
 * then filled from the LessonTime and wired to listeners, then placed in a MigLayout grid whose
 * row count depends on how many timetables exist. After that, each user edit flows back into the
 * same LessonTime through actionPerformed, the document callbacks or contactEditorChanged, so the
 * record is updated in place as the user types or selects. The time field is derived from the
 * chosen timetable and lesson indexes, and whether it is empty decides whether the reminder
 * selector is enabled.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.LessonModel;
import com.dordenia.app.explorer.widget.basic.model.LessonTime;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.SchoolTime;
import com.dordenia.app.explorer.widget.basic.model.SchoolTimeTable;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboxRemindEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OCustomComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PersonEditor;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as its own listener for three kinds of events; which control fired is told apart by action
 * command strings and by a name stored on each Document under NAME_PROPERTY.
 */
public class OLessonTimePane extends JPanel implements ActionListener, DocumentListener, OContactEditorChangeListener {
    private UIAdapterUtil adapter;
    private int space, compHeight;
    private Font contentFont;
    private LessonModel model;
    /**
     * Key under which initComps tags each listened Document with a name; changedUpdate reads it
     * back to route the edit to the matching LessonTime setter.
     */
    public static final String NAME_PROPERTY = "lessoncompname";
    /**
     * The record being edited; the listeners write into this object directly.
     */
    private LessonTime lessonTime;
    /**
     * Timetable used to turn lesson indexes into clock times; null when the model has none or the
     * chosen id matches none, and then the time text stays empty.
     */
    private SchoolTimeTable table;
    private JLabel lessonIcon, lessonWeeksTip;
    private OWeeksComboBox lessonWeeks;
    private JLabel lessonWeekIndexTip;
    private ComboxRemindEditor lessonWeekIndex;
    private JLabel schoolTimeTableTip;
    private ComboxRemindEditor schoolTimeTable;
    private JLabel lessonIndexTip;
    private OLessonIndex lessonIndex;
    private JLabel timeTip;
    private OTextField time;
    private JLabel beforeRemindMinutesTip;
    private OCustomComboBoxEditor beforeRemindMinutes;
    private JLabel labelAddressTip;
    private OTextField labelAddress;
    private JLabel labelPersonNameTip;
    private PersonEditor labelPersonName;

    public OLessonTimePane(LessonModel model, LessonTime lessonTime) {
        this.model = model;
        this.lessonTime = lessonTime;

        this.adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
        contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");

        setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        init();

    }

    /**
     * initComps needs the components that createComps builds, and layoutComps adds those same
     * components, so the three must run in this order.
     */
    private void init() {
        createComps();
        initComps();
        layoutComps();

    }

    private void layoutComps() {
        // Seven rows hold every control except the timetable chooser; an eighth row for that
        // chooser is used only when the model holds at least two timetables. With one or none, the
        // chooser is still built and wired in initComps but never added to the panel.
        int column = 7;
        if (model.getSchoolTimeTables() != null && model.getSchoolTimeTables().size() > 1) {
            column = 8;
        }

        if (column == 8) {
            setLayout(new MigLayout("insets " + space * 2, "[20%,grow][20%,grow][55%,grow]",
                    "[]0[]0[][]0[]0[]0[]0[]"));
        } else {
            setLayout(new MigLayout("insets" + space * 2, "[20%,grow][20%,grow][55%,grow]",
                    "[]0[]0[]0[]0[]0[]0[]"));
        }

        // index counts rows in columns 1 and 2: weeks at 0, week index at 1, lesson index at 2,
        // then the timetable chooser at 3 only in the eight-row case, which pushes time, reminder,
        // address and teacher down one row. The icon in column 0 spans all rows.
        int index = 0;
        add(lessonIcon, "cell 0 0 1 " + column + ", center");
        add(lessonWeeksTip, "cell 1 " + index + ",right,growy,gaptop 0,gapright " + space * 2 + ",h " + compHeight + "!");
        add(lessonWeeks, "cell 2 " + index + ",grow,gaptop 0,h " + compHeight + "!");

        index++;
        add(lessonWeekIndexTip, "cell 1 " + index + ",right,growy,gaptop " + space + ",gapright " + space * 2 + ",h " + compHeight + "!");
        add(lessonWeekIndex, "cell 2 " + index + ",grow,gaptop " + space + ",h " + compHeight + "!");

        index++;
        add(lessonIndexTip, "cell 1 " + index + ",right,growy,gaptop " + space + ",gapright " + space * 2 + ",h " + compHeight + "!");
        add(lessonIndex, "cell 2 " + index + ",grow,gaptop " + space + ",h " + compHeight + "!");

        index++;
        if (column == 8) {
            add(schoolTimeTableTip, "cell 1 " + index + ",right,growy,gaptop " + space + ",gapright " + space * 2 + ",h " + compHeight + "!");
            add(schoolTimeTable, "cell 2 " + index + ",grow,gaptop " + space + ",h " + compHeight + "!");
            index++;
        }

        add(timeTip, "cell 1 " + index + ",right,growy,gaptop " + space + ",gapright " + space * 2 + ",h " + compHeight + "!");
        add(time, "cell 2 " + index + ",grow,gaptop " + space + ",h " + compHeight + "!");

        index++;
        add(beforeRemindMinutesTip, "cell 1 " + index + ",right,growy,gaptop " + space + ",gapright " + space * 2 + ",h " + compHeight + "!");
        add(beforeRemindMinutes, "cell 2 " + index + ",grow,gaptop " + space + ",h " + compHeight + "!");

        index++;
        add(labelAddressTip, "cell 1 " + index + ",right,growy,gaptop " + space + ",gapright " + space * 2 + ",h " + compHeight + "!");
        add(labelAddress, "cell 2 " + index + ",grow,gaptop " + space + ",h " + compHeight + "!");

        index++;
        add(labelPersonNameTip, "cell 1 " + index + ",right,growy,gaptop " + space + ",gapright " + space * 2 + ",h " + compHeight + "!");
        add(labelPersonName, "cell 2 " + index + ",grow,gaptop " + space + ",h " + compHeight + "!");

        index++;


        // The height comes from calculateHeight and the width starts at 200, while the grow
        // constraints let it widen. The minimum is set equal to the preferred size, so the panel
        // is not squeezed below one row per control.
        setPreferredSize(new Dimension(200, calculateHeight(column)));
        setMinimumSize(getPreferredSize());
    }

    /**
     * Height is one control plus four spacings, plus a control and a spacing for each further row;
     * e.g. compHeight 30 and space 5 give 30 + 20 + 35 * 6 = 260 for seven rows and 295 for eight.
     * The column > 1 guard keeps a single row from adding a negative term.
     */
    private int calculateHeight(int column) {
        int height = 0;
        height = compHeight + space * 4;
        if (column > 1) {
            height = height + (compHeight + space) * (column - 1);
        }
        return height;
    }

    private void initComps() {
        // Each value is set before its listener is attached, so the initial fill does not echo
        // back into lessonTime through the listeners.
        int[] weeks = lessonTime.getLessonWeeks();
        lessonWeeks.setData(weeks, model.getSchoolWeekNum());

        Document lessonWeeksDoc = lessonWeeks.getDocument();
        lessonWeeksDoc.putProperty(NAME_PROPERTY, "lessonweeks");
        lessonWeeksDoc.addDocumentListener(this);

        // The options map holds parallel "option" and "optioncode" lists, and putting "input"
        // selects the matching code. With no saved week index, "input" is left out and the
        // selection is cleared to -1, so no option shows as chosen.
        HashMap weekIndexOptions = createWeekIndexOptions();
        String weekIndex = lessonTime.getLessonWeekIndex();
        boolean isNull = false;
        if (weekIndex != null && !weekIndex.isEmpty()) {
            weekIndexOptions.put("input", weekIndex);
        } else {
            isNull = true;
        }
        lessonWeekIndex.setValue(weekIndexOptions);
        if (isNull) {
            lessonWeekIndex.setSelectedIndex(-1);
        }
        lessonWeekIndex.setActionCommand("lessonweekindex");
        lessonWeekIndex.addActionListener(this);

        // The table is looked up by the saved id and, failing that, falls back to the first
        // timetable, so a record with no id or an unknown id still gets times from the model's
        // first table. The fallback id is not written back to lessonTime here.
        String id = lessonTime.getSchoolTimeTableId();
        if (id != null)
            table = model.getSchoolTimeTable(id);
        if (table == null && !model.getSchoolTimeTables().isEmpty()) {
            table = model.getSchoolTimeTables().get(0);
        }

        // The timetable chooser is filled only when the model has timetables; otherwise it stays
        // empty.
        if (!model.getSchoolTimeTables().isEmpty()) {
            HashMap schoolTimeTableOptions = createSchoolTimeTableOptions();
            if (schoolTimeTableOptions != null && schoolTimeTableOptions.size() > 0) {
                if (table != null)
                    schoolTimeTableOptions.put("input", table.getId());
                schoolTimeTable.setValue(schoolTimeTableOptions);
                if (table == null)
                    schoolTimeTable.setSelectedIndex(-1);
            }
        }

        int[] lessonIndexArr = lessonTime.getLessonIndex();
        lessonIndex.setData(lessonIndexArr);

        // The time text runs from the start of the first selected lesson to the end of the last
        // one, by array position rather than min and max; e.g. indexes {3, 4}, with lesson 3
        // starting "10:00" and lesson 4 ending "11:40", give "10:00 - 11:40". A missing table, an
        // empty selection or an index absent from the table leaves it empty.
        String timeText = "";
        if (table != null && lessonIndexArr != null && lessonIndexArr.length > 0) {
            SchoolTime start = getSchoolTime(lessonIndexArr[0]);
            SchoolTime end = getSchoolTime(lessonIndexArr[lessonIndexArr.length - 1]);
            if (start != null && end != null)
                timeText = start.getStartTime() + " - " + end.getEndTime();
        }
        time.setText(timeText);

        HashMap remindOptions = createBeforeRemindMinutesOptions();
        int remind = lessonTime.getBeforeRemindMinutes();
        // The saved minutes become the "input" code; "deadline" is 24 * 60 = 1440 minutes, the
        // same bound createBeforeRemindMinutesOptions uses to drop options.
        remindOptions.put("input", remind + "");
        remindOptions.put("deadline", 24 * 60);
        beforeRemindMinutes.setValue(remindOptions);
        // Without a computed time, the reminder is reset to its first option and disabled;
        // updateTime enables it again once a time appears.
        if (timeText == null || timeText.isEmpty()) {
            beforeRemindMinutes.setSelectIndex(0);
            beforeRemindMinutes.setEnabled(false);
        }
        Document beforeRemindMinutesDoc = beforeRemindMinutes.getDocument();
        beforeRemindMinutesDoc.putProperty(NAME_PROPERTY, "beforeremind");
        beforeRemindMinutesDoc.addDocumentListener(this);

        String classRoom = lessonTime.getLabelAddress();
        labelAddress.setText(classRoom);
        Document labelAddressDoc = labelAddress.getDocument();
        labelAddressDoc.putProperty(NAME_PROPERTY, "labeladdress");
        labelAddressDoc.addDocumentListener(this);

        labelPersonName.setValue(lessonTime.getListContactPersonName());
        labelPersonName.addOContactEditorChangeListener(this);

        // These listeners call updateTime, which writes the time field and the reminder, so both
        // are set up above before the listeners are attached.
        schoolTimeTable.setActionCommand("schooltimetable");
        schoolTimeTable.addActionListener(this);

        lessonIndex.addActionListener(this);
    }


    private void createComps() {
        // 标题
        Icon icon = new ImageIcon(adapter.getLocalImage("/isEditor/widget/lessontime.png"));
        lessonIcon = new JLabel(adapter.getLocalString("LessonTimePane_Info_TitleTip"));
        lessonIcon.setFont(contentFont);
        lessonIcon.setIcon(icon);
        lessonIcon.setVerticalTextPosition(SwingConstants.BOTTOM);
        lessonIcon.setHorizontalTextPosition(SwingConstants.CENTER);
        // 周次
        lessonWeeksTip = new JLabel(adapter.getLocalString("LessonTimePane_Info_WeeksTip"));
        lessonWeeksTip.setFont(contentFont);
        // The default weeks are 1 to weekNum, e.g. weekNum 3 gives {1, 2, 3}; initComps then calls
        // setData with the saved weeks. A weekNum of zero gives an empty array, and a negative one
        // throws NegativeArraySizeException.
        int weekNum = model.getSchoolWeekNum();
        int[] defaultWeeks = new int[weekNum];
        for (int i = 0; i < defaultWeeks.length; i++) {
            defaultWeeks[i] = i + 1;
        }

        lessonWeeks = new OWeeksComboBox(defaultWeeks, weekNum);
        // 单双周
        lessonWeekIndexTip = new JLabel(adapter.getLocalString("LessonTimePane_Info_WeekIndexTip"));
        lessonWeekIndexTip.setFont(contentFont);
        lessonWeekIndex = new ComboxRemindEditor();

        // 课节
        schoolTimeTableTip = new JLabel(adapter.getLocalString("LessonTimePane_Info_SchoolTableTip"));
        schoolTimeTableTip.setFont(contentFont);
        schoolTimeTable = new ComboxRemindEditor();

        lessonIndexTip = new JLabel(adapter.getLocalString("LessonTimePane_Info_LessonIndexTip"));
        lessonIndexTip.setFont(contentFont);
        // addValue is 1 only when the learn period code is exactly "1", and is passed to
        // OLessonIndex alongside the maximum lesson count.
        int addValue = 0;
        if ("1".equals(model.getLearnPeriod())) {
            addValue = 1;
        }
        lessonIndex = new OLessonIndex(model.getMaxLessonNum(), addValue);

        // 时间
        timeTip = new JLabel(adapter.getLocalString("LessonTimePane_Info_TimeTip"));
        timeTip.setFont(contentFont);
        // The time is read-only in both the field and its model because it is derived from the
        // timetable and lesson indexes; a click only shows a warning.
        time = new OTextField();
        time.setEditable(false);
        time.setCaption(adapter.getLocalString("LessonPane_Info_TimeCaption"));
        time.getModel().setCanEdited(false);
        time.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                showAlertFrame(adapter.getLocalString("LessonTimePane_Info_TimeEditTip"));
            }
        });
        // 提前提醒
        beforeRemindMinutesTip = new JLabel(adapter.getLocalString("LessonTimePane_Info_NotifyTip"));
        beforeRemindMinutesTip.setFont(contentFont);
        beforeRemindMinutes = new OCustomComboBoxEditor();

        // 教室
        labelAddressTip = new JLabel(adapter.getLocalString("LessonTimePane_Info_ClassRoomTip"));
        labelAddressTip.setFont(contentFont);
        labelAddress = new OTextField();

        // 任课老师
        labelPersonNameTip = new JLabel(adapter.getLocalString("LessonTimePane_Info_TeacherTip"));
        labelPersonNameTip.setFont(contentFont);

        labelPersonName = new PersonEditor();

    }


    /**
     * Linear scan that returns the first time slot whose lesson index equals index, or null when
     * there is no table, the table has no slots, or none matches.
     */
    public SchoolTime getSchoolTime(int index) {
        if (table == null || table.getSchoolTimes() == null)
            return null;
        for (SchoolTime time : table.getSchoolTimes()) {
            if (time.getLessonIndex() == index)
                return time;
        }
        return null;
    }

    /**
     * Same computation as in initComps, but from the current lesson-index selection. It also
     * enables the reminder when the text is non-blank, and otherwise resets it to the first option
     * and disables it.
     */
    private void updateTime() {
        int[] lessonIndexArr = lessonIndex.getData();
        String timeText = "";
        if (table != null && lessonIndexArr != null && lessonIndexArr.length > 0) {
            SchoolTime start = getSchoolTime(lessonIndexArr[0]);
            SchoolTime end = getSchoolTime(lessonIndexArr[lessonIndexArr.length - 1]);
            if (start != null && end != null)
                timeText = start.getStartTime() +
                        " - " + end.getEndTime();
        }

        time.setText(timeText);
        if (timeText != null && !timeText.trim().isEmpty()) {
            beforeRemindMinutes.setEnabled(true);
        } else {
            beforeRemindMinutes.setSelectIndex(0);
            beforeRemindMinutes.setEnabled(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // The chosen id is stored on lessonTime even when the model has no table for it; table
        // then becomes null, and updateTime clears the time and disables the reminder.
        if ("schooltimetable".equals(cmd)) {
            String id = (String) schoolTimeTable.getValue();
            SchoolTimeTable sTable = this.model.getSchoolTimeTable(id);
            lessonTime.setSchoolTimeTableId(id);
            this.table = sTable;
            updateTime();
        } else if ("lessonindex".equals(cmd)) {
            updateTime();
        } else if ("lessonweekindex".equals(cmd)) {
            String data = (String) this.lessonWeekIndex.getValue();
            this.lessonTime.setLessonWeekIndex(data);
        }
    }

    /**
     * Insertions and removals both go through changedUpdate, so each keystroke rewrites the whole
     * field value into lessonTime.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Documents without the tag, or with a tag that is not a String, are ignored.
        Object propertyValue = e.getDocument().getProperty(NAME_PROPERTY);
        if (propertyValue != null && propertyValue instanceof String) {
            if ("lessonweeks".equals(propertyValue)) {
                int[] data = lessonWeeks.getData();
                lessonTime.setLessonWeeks(data);
            } else if ("labeladdress".equals(propertyValue)) {
                lessonTime.setLabelAddress(labelAddress.getText());
            } else if ("beforeremind".equals(propertyValue)) {
                // Unparsable reminder text, e.g. "abc" or an empty string during editing, is
                // logged, and lessonTime keeps its previous minutes.
                String data = (String) this.beforeRemindMinutes.getValue();
                try {
                    int value = Integer.parseInt(data);
                    lessonTime.setBeforeRemindMinutes(value);
                } catch (NumberFormatException ex) {
                    OriLog.getLogger(OLessonTimePane.class).error(OriLog.logStack(ex));
                }
            }
        }
    }

    @Override
    public void contactEditorChanged(OContactEditorChangeEvent e) {
        // Stores both the full contact item list and a single string converted from it, so the two
        // forms on lessonTime stay in step after each change.
        List<OContactItem> blocks = labelPersonName.getAllContactItems();
        lessonTime.setListContactPersonName(blocks);
        String personName = OISEditorTool.transferContactItemToMainstructSave(blocks);
        lessonTime.setLabelPersonName(personName);
    }

    /**
     * Opens a warning over this pane's parent frame and then locks that frame; the pane must sit
     * inside a frame that FrameUtil can find.
     */
    public void showAlertFrame(String alterMessage) {
        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
                FrameUtil.getParentFrame(this).getFrameClass(), alterMessage, OConfirmFrame.ConfirmType.WARN);
        alert.open();
        alert.lockFrame(FrameUtil.getParentFrame(this));
    }

    /**
     * Builds options from the "week_type" dictionary, sorted by numeric code and skipping items
     * whose value is "abandon". Equal values keep only the last code seen, and that entry moves to
     * the end: values A(1), B(2), A(3) give options [B, A] with codes [2, 3].
     */
    public HashMap createWeekIndexOptions() {
        ArrayList<String> optVals = new ArrayList<String>(), optCodes = new ArrayList<String>();
        List<DatadictItem> items = OISEditorProcessor.lookDatadicts("week_type").getDictItems();
        // Orders items by code parsed as a number, with a code of "-1" in the first argument
        // placed first outright. Null items compare as equal, and a non-numeric code throws
        // NumberFormatException out of the sort.
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                } else {
                    DatadictItem item1 = (DatadictItem) o1;
                    DatadictItem item2 = (DatadictItem) o2;
                    if (item1.getCode().equals("-1")) {
                        return -1;
                    }
                    Double dc1 = Double.parseDouble(item1.getCode());
                    Double dc2 = Double.parseDouble(item2.getCode());
                    return dc1.compareTo(dc2);
                }
            }
        };
        // Collections.sort reorders the list returned by getDictItems in place before the options
        // are built from it.
        Collections.sort(items, comparator);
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
        return values;
    }

    /**
     * Gives one option per timetable, in the model's order, with the id as code and the name as
     * label; initComps selects by id through "input".
     */
    public HashMap createSchoolTimeTableOptions() {
        HashMap<String, Object> value = new HashMap<String, Object>();
        ArrayList<String> optionCode = new ArrayList<String>();
        ArrayList<String> option = new ArrayList<String>();
        for (SchoolTimeTable tb : model.getSchoolTimeTables()) {
            optionCode.add(tb.getId());
            option.add(tb.getTimeTableName());
        }

        value.put("optioncode", optionCode);
        value.put("option", option);
        return value;
    }

    /**
     * Uses the same sort, "abandon" skip and keep-last de-duplication as createWeekIndexOptions,
     * over the "before_timelength" dictionary. In addition, the code must parse as an integer
     * below 1440, which drops any option of a day or more; e.g. codes 5, 30 and 1440 keep only 5
     * and 30.
     */
    public HashMap createBeforeRemindMinutesOptions() {
        List<DatadictItem> items = OISEditorProcessor.lookDatadicts("before_timelength").getDictItems();
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                } else {
                    DatadictItem item1 = (DatadictItem) o1;
                    DatadictItem item2 = (DatadictItem) o2;
                    if (item1.getCode().equals("-1")) {
                        return -1;
                    }
                    Double dc1 = Double.parseDouble(item1.getCode());
                    Double dc2 = Double.parseDouble(item2.getCode());
                    return dc1.compareTo(dc2);
                }
            }
        };
        Collections.sort(items, comparator);
        ArrayList<String> optVals = new ArrayList<String>(), optCodes = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).getValue().equals("abandon")) {
                String code = items.get(i).getCode();
                Integer codeInt = Integer.parseInt(code);
                if (codeInt < 1440) {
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
        }
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("option", optVals);
        values.put("optioncode", optCodes);
        return values;
    }


    /**
     * Accessors for the child controls. A setter only replaces the field, so the new component is
     * neither laid out nor registered with this pane's listeners, while the handlers read values
     * from whatever the field holds.
     */
    public OCustomComboBoxEditor getBeforeRemindMinutes() {
        return beforeRemindMinutes;
    }

    public void setBeforeRemindMinutes(OCustomComboBoxEditor beforeRemindMinutes) {
        this.beforeRemindMinutes = beforeRemindMinutes;
    }

    public OTextField getLabelAddress() {
        return labelAddress;
    }

    public void setLabelAddress(OTextField labelAddress) {
        this.labelAddress = labelAddress;
    }

    public PersonEditor getLabelPersonName() {
        return labelPersonName;
    }

    public void setLabelPersonName(PersonEditor labelPersonName) {
        this.labelPersonName = labelPersonName;
    }

    public OLessonIndex getLessonIndex() {
        return lessonIndex;
    }

    public void setLessonIndex(OLessonIndex lessonIndex) {
        this.lessonIndex = lessonIndex;
    }

    public ComboxRemindEditor getLessonWeekIndex() {
        return lessonWeekIndex;
    }

    public void setLessonWeekIndex(ComboxRemindEditor lessonWeekIndex) {
        this.lessonWeekIndex = lessonWeekIndex;
    }

    public OWeeksComboBox getLessonWeeks() {
        return lessonWeeks;
    }

    public void setLessonWeeks(OWeeksComboBox lessonWeeks) {
        this.lessonWeeks = lessonWeeks;
    }

    public ComboxRemindEditor getSchoolTimeTable() {
        return schoolTimeTable;
    }

    public void setSchoolTimeTable(ComboxRemindEditor schoolTimeTable) {
        this.schoolTimeTable = schoolTimeTable;
    }

    public OTextField getTime() {
        return time;
    }

    public void setTime(OTextField time) {
        this.time = time;
    }

    /**
     * setLessonTime sends later listener writes to the new record without reloading the controls
     * from it.
     */
    public LessonTime getLessonTime() {
        return lessonTime;
    }

    public void setLessonTime(LessonTime lessonTime) {
        this.lessonTime = lessonTime;
    }
}
