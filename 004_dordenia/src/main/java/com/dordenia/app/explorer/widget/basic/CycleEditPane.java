/*
 * Edits a recurrence ("cycle") setting held as JSON with the keys cycleid, cycleendtime and
 * cycletype {type, frequency, selection}. setData checks the JSON and rebuilds the visible rows
 * through refleshCycleData. The Handler receives combo-box changes, calls switchCycleId or
 * switchCycleType to swap rows in and out, and sets the dirty flag. getData turns the widgets back
 * into JSON by looking up each shown label in the dictionaries, so the localized label strings are
 * the only link between widget state and numeric codes. setStartTime supplies the default weekday,
 * day or month, and initData with initStart decides whether getData sends the live start value or
 * the original selection.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.framework.gui.layout.DefaultLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * Lays out up to three stacked rows in a one-column MigLayout. firstContainer holds the id and
 * deadline and is always present. secondContainer holds type and frequency and appears only for id
 * 11. thirdContainer holds the multi-selection list and appears for id 10, or for id 11 when the
 * type is not 1.
 */
public class CycleEditPane
        extends JComponent
{
    /**
     * Supplies every size, font, localized string and image used below, so the look of the pane
     * depends on its configuration keys.
     */
    private UIAdapterUtil adapter
            = UIAdapterUtil.getInstance();
    private Logger logger = OriLog
            .getLogger(CycleEditPane.class);
    /**
     * Kept so setLabelFont can record the current label font; the constructor fills it from the
     * DESCRIPTION_FONT key.
     */
    private Font defaultLabelFont;
    private String cycleIdLabelName;
    private LabelEditor cycleIdLabel;
    private OComboBoxNoBorder cycleIdComp;
    private JButton tipButton;
    private OPopupMenu tipPopup;
    private String cycleDeadlineLabelName;
    private LabelEditor cycleDeadlineLabel;
    private CycleDatetime cycleDeadlineComp;
    private String cycleTypeLabelName;
    private LabelEditor cycleTypeLabel;
    private OComboBoxNoBorder cycleTypeComp;
    private String cycleFrequencyLabelName;
    private LabelEditor cycleFrequencyLabel;
    private CycleFreqComboBox cycleFrequencyComp;
    private String cycleSelectionLabelName;
    private LabelEditor cycleSelectionLabel;
    private MultiComboBox cycleSelectionComp;
    /**
     * The three row panels are created once and re-added or removed as the cycle id and type
     * change, so rebuilding never creates new row objects.
     */
    private JComponent firstContainer;
    private JComponent secondContainer;
    private JComponent thirdContainer;
    /**
     * Not written by any code in this class.
     */
    private JSONObject jsonData;
    /**
     * Parsed in the constructor and passed to setData; if parsing failed it stays null and setData
     * only logs an error.
     */
    private JSONObject defaultValue;
    private CycleEditPane.Handler handler;
    /**
     * compHeight and topGap size every row: each row is topGap of spacing plus a fixed compHeight,
     * for example 5 + 24 = 29 pixels.
     */
    private int compHeight;
    /**
     * Width of every label column, and part of the width arithmetic in FirstContainerLayout.
     */
    private int labelWidth;
    private int space;
    private int leftGap;
    private int rightGap;
    private int middleGap;
    private int lbl2CompGap;
    private int topGap;
    /**
     * TreeMap keyed 1 to 11, so values() and entrySet() run in ascending code order and the combo
     * list follows that order. Reverse lookups from label to code stop at the first entry whose
     * label is equal.
     */
    private Map<Integer, String> idDictionary;
    /**
     * Custom-cycle units keyed 1 to 4 (day, week, month, year); the key is what getData writes as
     * cycletype.type.
     */
    private Map<Integer, String> typeDictionary;
    /**
     * Frequency choices 1 to 999, stored as Integer objects so getData can cast the selected combo
     * item back to Integer.
     */
    private List<Integer> freqDictionary;
    /**
     * Keyed by type code: 2 holds weekdays, 3 days of the month, 4 months. Type 1 has no entry, so
     * every lookup here is guarded by a type != 1 check or uses a fixed key of 2.
     */
    private Map<Integer, Map<Integer, String>> selectionDictionary;
    /**
     * Source of the default selections in getDefaultSelection and of the same-day test in
     * changeDefaultCycle; it stays null until setStartTime is called.
     */
    private Date startTime;
    /**
     * Weekday code 1 (Monday) to 7 (Sunday); getData emits it for ids 3 and 4.
     */
    private Integer startWeek;
    /**
     * Day of month 1 to 31, emitted by getData for ids 5, 6 and 7.
     */
    private Integer startDay;
    /**
     * Month 1 to 12, emitted by getData for id 8.
     */
    private Integer startMonth;
    private boolean bInit;
    /**
     * Start time at the moment the initial data was taken; changeDefaultCycle compares it by
     * calendar day with startTime.
     */
    private Date initStart;
    /**
     * Snapshot of the last accepted setData input, or the object given to setInitState;
     * getInitSelection reads its original selection from here.
     */
    private JSONObject initData;
    /**
     * Set by the Handler on any user change and reset by clearDirty; isDirty also includes the
     * selection widget's own flag.
     */
    private boolean dirty;

    /**
     * Order matters here. The handler is created before initComponents, because initComponents
     * registers it on cycleIdComp. setData(defaultValue) runs before the item, date and clear
     * listeners are attached, so filling the combo models for the first time neither marks the
     * pane dirty nor triggers switchCycleId.
     */
    public CycleEditPane()
    {
        compHeight = adapter
                .getGlobalBaseSize(
                        "COMP_HEIGHT");
        // Twice the configured four-word label width, so longer localized labels fit.
        labelWidth = adapter
                .getLocalBaseSize(
                        "ISEDITOR_FOUR_WORD_WIDTH")
                * 2;
        defaultLabelFont = adapter
                .getGlobalFont(
                        "DESCRIPTION_FONT");
        space = adapter
                .getGlobalBaseSize(
                        "SPACING");
        // Every gap derives from one SPACING value; with SPACING 5, leftGap and lbl2CompGap become
        // 10 and the others 5.
        leftGap = space * 2;
        rightGap = space;
        middleGap = space;
        lbl2CompGap = space * 2;
        topGap = space;
        // "wrap 1" makes each add() start a new row, and the "0" row gap stacks the rows with no
        // space between them; topGap inside each row supplies the spacing.
        setLayout(
                new MigLayout(
                        "insets 0,wrap 1",
                        "grow",
                        "[]0[]"));

        try {
            // Default state: cycle id 1, day type, frequency 1, an empty selection and no end time
            // (0).
            defaultValue = new JSONObject(
                    "{cycleid:1,cycletype:{type:1,frequency:1,selection:''},cycleendtime:0}");
        } catch (JSONException ex) {
            logger.error(
                    OriLog.logStack(
                            ex));
        }

        handler = new CycleEditPane.Handler();
        initDataDictionary();
        initComponents();
        // Uses the same validation path as callers do, so the widgets start from a known state and
        // initData holds a copy of the default.
        setData(
                defaultValue);
        cycleIdComp.addItemListener(
                handler);
        cycleTypeComp.addItemListener(
                handler);
        cycleFrequencyComp.addItemListener(
                handler);
        cycleDeadlineComp.addDateTimeSelectListener(
                handler);
        cycleDeadlineComp.addInputClearListener(
                handler);
    }

    /**
     * Fills the lookup maps that join numeric codes with localized labels; it must run before
     * initComponents and setData, because both read these maps.
     */
    private void initDataDictionary()
    {
        idDictionary = new TreeMap();
        typeDictionary = new TreeMap();
        freqDictionary = new ArrayList();
        selectionDictionary = new HashMap();
        idDictionary.put(
                Integer.valueOf(
                        1),
                adapter.getLocalString(
                        "Cycle_Id_Item_NoCycle"));
        idDictionary.put(
                Integer.valueOf(
                        2),
                adapter.getLocalString(
                        "Cycle_Id_Item_EveryDay"));
        idDictionary.put(
                Integer.valueOf(
                        3),
                adapter.getLocalString(
                        "Cycle_Id_Item_EveryWeek"));
        idDictionary.put(
                Integer.valueOf(
                        4),
                adapter.getLocalString(
                        "Cycle_Id_Item_EveryTwoWeek"));
        idDictionary.put(
                Integer.valueOf(
                        5),
                adapter.getLocalString(
                        "Cycle_Id_Item_EveryMonth"));
        idDictionary.put(
                Integer.valueOf(
                        6),
                adapter.getLocalString(
                        "Cycle_Id_Item_EveryQuarter"));
        idDictionary.put(
                Integer.valueOf(
                        7),
                adapter.getLocalString(
                        "Cycle_Id_Item_EveryHalfDay"));
        idDictionary.put(
                Integer.valueOf(
                        8),
                adapter.getLocalString(
                        "Cycle_Id_Item_EveryYear"));
        idDictionary.put(
                Integer.valueOf(
                        9),
                adapter.getLocalString(
                        "Cycle_Id_Item_WorkDay"));
        idDictionary.put(
                Integer.valueOf(
                        10),
                adapter.getLocalString(
                        "Cycle_Id_Item_CustomWeek"));
        idDictionary.put(
                Integer.valueOf(
                        11),
                adapter.getLocalString(
                        "Cycle_Id_Item_Custom"));
        typeDictionary.put(
                Integer.valueOf(
                        1),
                adapter.getLocalString(
                        "Cycle_Type_Item_Day"));
        typeDictionary.put(
                Integer.valueOf(
                        2),
                adapter.getLocalString(
                        "Cycle_Type_Item_Week"));
        typeDictionary.put(
                Integer.valueOf(
                        3),
                adapter.getLocalString(
                        "Cycle_Type_Item_Month"));
        typeDictionary.put(
                Integer.valueOf(
                        4),
                adapter.getLocalString(
                        "Cycle_Type_Item_Year"));

        // i runs from 0 to 998, so the stored values are 1 to 999.
        for (int i = 0;
             i < 999;
             ++i) {
            freqDictionary.add(
                    Integer.valueOf(
                            i
                                    + 1));
        }

        // Weekdays are keyed Monday = 1 through Sunday = 7, matching the numbering that
        // getDefaultSelection and setStartTime produce.
        TreeMap weeks = new TreeMap();
        weeks.put(
                Integer.valueOf(
                        1),
                adapter.getLocalString(
                        "Cycle_Selection_Week_Monday"));
        weeks.put(
                Integer.valueOf(
                        2),
                adapter.getLocalString(
                        "Cycle_Selection_Week_Tuesday"));
        weeks.put(
                Integer.valueOf(
                        3),
                adapter.getLocalString(
                        "Cycle_Selection_Week_Wednesday"));
        weeks.put(
                Integer.valueOf(
                        4),
                adapter.getLocalString(
                        "Cycle_Selection_Week_Thursday"));
        weeks.put(
                Integer.valueOf(
                        5),
                adapter.getLocalString(
                        "Cycle_Selection_Week_Friday"));
        weeks.put(
                Integer.valueOf(
                        6),
                adapter.getLocalString(
                        "Cycle_Selection_Week_Saturday"));
        weeks.put(
                Integer.valueOf(
                        7),
                adapter.getLocalString(
                        "Cycle_Selection_Week_Sunday"));
        selectionDictionary.put(
                Integer.valueOf(
                        2),
                weeks);
        TreeMap daysOfMonth = new TreeMap();
        String dayName = adapter.getLocalString(
                "Cycle_Selection_MonthOfDay");

        // Each label is the number followed by a localized suffix, for example 15 plus the suffix;
        // getData turns labels back into codes by matching these exact strings.
        for (int day = 1;
             day <= 31;
             ++day) {
            daysOfMonth.put(
                    Integer.valueOf(
                            day),
                    day
                            + dayName);
        }

        selectionDictionary.put(
                Integer.valueOf(
                        3),
                daysOfMonth);
        String monthName = adapter.getLocalString(
                "Cycle_Selection_YearOfMonth");
        TreeMap months = new TreeMap();

        for (int m = 1;
             m <= 12;
             ++m) {
            // Month labels follow the same number-plus-suffix pattern, keyed 1 to 12.
            months.put(
                    Integer.valueOf(
                            m),
                    m
                            + monthName);
        }

        selectionDictionary.put(
                Integer.valueOf(
                        4),
                months);
    }

    /**
     * Creates the labels, combo boxes, tip button and three row panels, then calls initLayout; the
     * combo models stay empty until setData runs refleshCycleData.
     */
    private void initComponents()
    {
        cycleIdLabelName = adapter
                .getLocalString(
                        "Cycle_Id_LabelName");
        cycleIdLabel = new LabelEditor();
        // Alignment 0 is SwingConstants.CENTER; initLayout later sets the id and deadline labels
        // to RIGHT (4).
        cycleIdLabel.setHorizontalAlignment(
                0);
        cycleIdLabel.setFont(
                defaultLabelFont);
        cycleIdLabel.setText(
                cycleIdLabelName);

        cycleIdComp = new OComboBoxNoBorder();
        // The drop-down shows at most 7 rows before it scrolls.
        cycleIdComp.setMaximumRowCount(
                7);
        cycleIdComp.addActionListener(
                handler);
        cycleIdComp.setOpaque(
                false);
        cycleIdComp.setHasBorder(
                true);
        tipButton = new JButton();
        // The button takes the icon's exact pixel size, with no border and no filled content area,
        // so only the icon is drawn.
        BufferedImage imgIntro = (BufferedImage) adapter
                .getLocalImage("/explorer/introduce/listicon.png");
        tipButton.setIcon(new ImageIcon(imgIntro));
        tipButton.setPreferredSize(new Dimension(imgIntro.getWidth(), imgIntro.getHeight()));
        tipButton.setMinimumSize(new Dimension(imgIntro.getWidth(), imgIntro.getHeight()));
        tipButton.setFocusPainted(false);
        tipButton.setBorder(null);
        tipButton.setOpaque(false);
        tipButton.setContentAreaFilled(false);
        // Hovering switches to the hand cursor (predefined type 12) and opens the tip, and leaving
        // restores the default cursor (type 0). The same tip can also be opened by clicking.
        tipButton.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                tipButton.setCursor(Cursor.getPredefinedCursor(12));
                showCycleTip();
            }

            public void mouseExited(MouseEvent e)
            {
                tipButton.setCursor(Cursor.getPredefinedCursor(0));
            }
        });
        (tipButton).setActionCommand(
                "intro_cycle");
        (tipButton).addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showCycleTip();
            }
        });
        // Stays hidden until setData or the Handler sees a cycle id other than 1.
        tipButton.setVisible(false);
        cycleDeadlineLabelName = adapter
                .getLocalString(
                        "Cycle_Deadline_LabelName");
        cycleDeadlineLabel = new LabelEditor();
        cycleDeadlineLabel.setHorizontalAlignment(
                4);
        cycleDeadlineLabel.setFont(
                defaultLabelFont);
        cycleDeadlineLabel.setText(
                cycleDeadlineLabelName);

        cycleDeadlineComp = new CycleDatetime();

        cycleTypeLabelName = adapter
                .getLocalString(
                        "Cycle_Type_LabelName");
        cycleTypeLabel = new LabelEditor();
        cycleTypeLabel.setHorizontalAlignment(
                0);
        cycleTypeLabel.setFont(
                defaultLabelFont);
        cycleTypeLabel.setText(
                cycleTypeLabelName);

        cycleTypeComp = new OComboBoxNoBorder();
        cycleTypeComp.setMaximumRowCount(
                7);
        cycleTypeComp.setOpaque(
                false);
        cycleTypeComp.setHasBorder(
                true);
        cycleFrequencyLabelName = adapter
                .getLocalString(
                        "Cycle_Freq_LabelName");
        cycleFrequencyLabel = new LabelEditor();
        cycleFrequencyLabel.setHorizontalAlignment(
                0);
        cycleFrequencyLabel.setFont(
                defaultLabelFont);
        cycleFrequencyLabel.setText(
                cycleFrequencyLabelName);

        cycleFrequencyComp = new CycleFreqComboBox();
        cycleFrequencyComp.setMaximumRowCount(
                7);
        cycleFrequencyComp.setOpaque(
                false);
        cycleFrequencyComp.setHasBorder(
                true);
        cycleSelectionLabelName = adapter
                .getLocalString(
                        "Cycle_Selection_LabelName");
        cycleSelectionLabel = new LabelEditor();
        cycleSelectionLabel.setHorizontalAlignment(
                0);
        cycleSelectionLabel.setFont(
                defaultLabelFont);
        cycleSelectionLabel.setText(
                cycleSelectionLabelName);

        cycleSelectionComp = new MultiComboBox();
        // JComponent is abstract, so empty anonymous subclasses act as plain containers.
        firstContainer = new JComponent()
        {
        };
        secondContainer = new JComponent()
        {
        };
        thirdContainer = new JComponent()
        {
        };
        initLayout();
    }

    /**
     * Rebuilds the contents and layout of the three row panels from the current size fields. It is
     * called from initComponents and again from setGapAndSize. removeAll at the start of each
     * panel keeps a second call from adding children twice.
     */
    private void initLayout()
    {
        firstContainer.removeAll();
        firstContainer.setLayout(
                new CycleEditPane.FirstContainerLayout());
        // Overrides the alignment set in initComponents so both labels sit flush against their
        // fields.
        cycleIdLabel.setHorizontalAlignment(
                4);
        cycleDeadlineLabel.setHorizontalAlignment(
                4);
        // FirstContainerLayout places these children by absolute bounds, so the order of these add
        // calls does not affect where they appear.
        firstContainer.add(
                tipButton);
        firstContainer.add(
                cycleIdLabel);
        firstContainer.add(
                cycleIdComp);
        firstContainer.add(
                cycleDeadlineLabel);
        firstContainer.add(
                cycleDeadlineComp);
        secondContainer.removeAll();
        // Two equal columns, one for type and one for frequency; the row spec is the topGap gap
        // followed by a fixed row, for example "5[24!]" when topGap is 5 and compHeight is 24.
        secondContainer.setLayout(
                new MigLayout(
                        "insets 0",
                        "[50%]0[50%]0",
                        topGap
                                + "["
                                + compHeight
                                + "!]"));
        JComponent cycleTypePane = new JComponent()
        {
        };
        // Column spec: a leading 4*space gap, a fixed right-aligned label column, a label-to-field
        // gap, a growing field column and a trailing gap. space * 2 binds before string
        // concatenation, so with space 5, labelWidth 120 and lbl2CompGap 10 the result is
        // "20[120!,right]10[grow]10".
        cycleTypePane.setLayout(
                new MigLayout(
                        "insets 0",
                        space * 4
                                + "["
                                + labelWidth
                                + "!,right]"
                                + lbl2CompGap
                                + "[grow]"
                                + space
                                * 2,
                        "[grow]"));
        cycleTypePane.add(
                cycleTypeLabel,
                "cell 0 0");
        cycleTypePane.add(
                cycleTypeComp,
                "cell 1 0,grow");
        JComponent cycleFrequencyPane = new JComponent()
        {
        };
        // Mirrors the type pane: a leading 2*space gap and a trailing 4*space gap. The inner gaps
        // of the two halves add up to 4*space, the same spacing used between the fields of the
        // first row.
        cycleFrequencyPane.setLayout(
                new MigLayout(
                        "insets 0",
                        space * 2
                                + "["
                                + labelWidth
                                + "!,right]"
                                + lbl2CompGap
                                + "[grow]"
                                + space
                                * 4,
                        "[grow]"));
        cycleFrequencyPane.add(
                cycleFrequencyLabel,
                "cell 0 0");
        cycleFrequencyPane.add(
                cycleFrequencyComp,
                "cell 1 0,grow");
        secondContainer.add(
                cycleTypePane,
                "cell 0 0,grow");
        secondContainer.add(
                cycleFrequencyPane,
                "cell 1 0,grow");
        thirdContainer.removeAll();
        // The selection row spans the full width, with 4*space on both sides and the same fixed
        // row height as the type row.
        thirdContainer.setLayout(
                new MigLayout(
                        "insets 0",
                        space * 4
                                + "["
                                + labelWidth
                                + "!,right]"
                                + lbl2CompGap
                                + "[grow]"
                                + space
                                * 4,
                        topGap
                                + "["
                                + compHeight
                                + "!]"));
        thirdContainer.add(
                cycleSelectionLabel,
                "cell 0 0");
        thirdContainer.add(
                cycleSelectionComp,
                "cell 1 0,grow");
    }

    /**
     * Accepts a cycle JSON only after checking it. The cycleid must be 1 to 11; a missing key
     * reads as 0 and is rejected. For id 11 the type must be 1 to 4, the frequency at least 1, and
     * the selection non-empty unless the type is 1. Any rejection is logged and returns before any
     * widget, initData or dirty flag changes. A null argument is also only logged.
     */
    public void setData(
            JSONObject cycleJson)
    {
        if (cycleJson
                == null) {
            logger.error(
                    "data error! cycleJson == null");
        } else {
            int cycleId = cycleJson
                    .optInt(
                            "cycleid");
            long cycleendtime = cycleJson
                    .optLong(
                            "cycleendtime");
            // These defaults apply when cycletype is absent, which is allowed for every id except
            // 11.
            int type = 0;
            int freq = 0;
            String selection = "";
            JSONObject cycleTypeJson = cycleJson
                    .optJSONObject(
                            "cycletype");
            if (cycleTypeJson
                    != null) {
                type = cycleTypeJson
                        .optInt(
                                "type");
                freq = cycleTypeJson
                        .optInt(
                                "frequency");
                selection = cycleTypeJson
                        .optString(
                                "selection");
            }

            if (cycleId
                    >= 1
                    && cycleId
                    <= 11) {
                if (cycleId
                        == 11) {
                    if (type
                            < 1
                            || type
                            > 4) {
                        logger.error(
                                "data error! type < 1 || type > 4");
                        return;
                    }

                    if (freq
                            < 1) {
                        logger.error(
                                "data error! freq < 1");
                        return;
                    }

                    if (type
                            != 1
                            && (selection
                            == null
                            || selection
                            .isEmpty())) {
                        logger.error(
                                "data error! type!=1 && (selection == null || selection.isEmpty())");
                        return;
                    }
                }

                // the tip button is only shown for real cycles (id != 1)
                if (cycleId
                        == 1
                        && tipButton
                        .isVisible()
                        || cycleId
                        != 1
                        && !tipButton
                        .isVisible()) {
                    tipButton.setVisible(
                            !tipButton
                                    .isVisible());
                    tipButton
                            .revalidate();
                    tipButton
                            .repaint();
                }

                // Rebuilds the rows from the parsed values and then clears the dirty flags, so the
                // item events fired by the combo updates during the rebuild do not leave the pane
                // marked as changed.
                refleshCycleData(
                        cycleId,
                        cycleendtime,
                        type,
                        freq,
                        selection);
                clearDirty();

                try {
                    // Re-parsing the text gives initData its own copy, independent of later
                    // changes to the caller's object.
                    initData = new JSONObject(
                            cycleJson
                                    .toString());
                } catch (JSONException ex) {
                    logger.error(
                            "data error! "
                                    + ex
                                    .getMessage());
                }

            } else {
                logger.error(
                        "data error! cycleId < 1 || cycleId > 11");
            }
        }
    }

    /**
     * Lets a caller provide the baseline that changeDefaultCycle and getInitSelection compare
     * against. initStart must not be null, because its time is read directly; the date is copied,
     * while initData is stored as the given reference.
     */
    public void setInitState(
            Date initStart,
            JSONObject initData)
    {
        this.initStart = new Date(
                initStart
                        .getTime());
        this.initData = initData;
    }

    /**
     * Clears all rows, repopulates the id combo, deadline and, where needed, the type, frequency
     * and selection widgets from the given values, then re-adds only the rows the id needs. Ids 3
     * to 8 also seed the start fields from the selection. The order of removeAll first and
     * firstContainer added first gives the rows their top-to-bottom order.
     */
    private void refleshCycleData(
            int id,
            long endtime,
            int type,
            int freq,
            String selection)
    {
        removeAll();
        // A fresh model is built on each call. An id missing from the dictionary selects "", which
        // is not in the list.
        cycleIdComp.setModel(
                new DefaultComboBoxModel(
                        idDictionary
                                .values()
                                .toArray()));
        String selectedId = (String) idDictionary
                .get(
                        Integer
                                .valueOf(
                                        id));
        if (selectedId
                == null) {
            cycleIdComp.setSelectedItem(
                    "");
        } else {
            cycleIdComp.setSelectedItem(
                    selectedId);
        }

        // An end time of 0 or less means no deadline, and null is passed to the date widget.
        String datetime = null;
        if (endtime
                > 0L) {
            datetime = dateToString(
                    new Date(
                            endtime));
        }

        cycleDeadlineComp.setDate(
                datetime);
        // The first row gets an explicit height of compHeight + topGap, for example 24 + 5 = 29.
        add(
                firstContainer,
                "growx,height "
                        + (compHeight
                        + topGap));
        if (id
                == 11) {
            cycleTypeComp.setModel(
                    new DefaultComboBoxModel(
                            typeDictionary
                                    .values()
                                    .toArray()));
            String selectedType = (String) typeDictionary
                    .get(
                            Integer
                                    .valueOf(
                                            type));
            if (selectedType
                    == null) {
                cycleTypeComp.setSelectedItem(
                        "");
            } else {
                cycleTypeComp.setSelectedItem(
                        selectedType);
            }

            cycleFrequencyComp.setModel(
                    new DefaultComboBoxModel(
                            freqDictionary
                                    .toArray()));
            Integer selectedFreq
                    = Integer
                    .valueOf(
                            freq);
            // A frequency of 0 falls back to 1, so the combo never lands on a value outside 1 to
            // 999.
            if (selectedFreq
                    == 0) {
                cycleFrequencyComp.setSelectedItem(
                        Integer
                                .valueOf(
                                        1));
            } else {
                cycleFrequencyComp.setSelectedItem(
                        selectedFreq);
            }

            // The frequency combo also receives the unit, so its own display can depend on the
            // unit.
            cycleFrequencyComp.setType(
                    type);
            add(
                    secondContainer,
                    "grow");
            if (type
                    != 1) {
                // setData has already confirmed the type is 2 to 4 here, so the map lookup finds
                // an entry.
                Map selectionMap = (Map) selectionDictionary
                        .get(
                                Integer
                                        .valueOf(
                                                type));
                ArrayList items = new ArrayList();
                items
                        .addAll(
                                selectionMap
                                        .values());
                // Each comma-separated code is mapped to its label. For example, with the weekday
                // map, "1,3" gives the Monday and Wednesday labels. A token that is not a number
                // makes new Integer throw a NumberFormatException, and unknown codes are skipped.
                String[] itemArr
                        = selection
                        .split(
                                ",");
                ArrayList selects = new ArrayList();
                String selectItem = null;

                for (String it
                        : itemArr) {
                    selectItem = (String) selectionMap
                            .get(
                                    new Integer(
                                            it));
                    if (selectItem
                            != null) {
                        selects
                                .add(
                                        selectItem);
                    }
                }

                // When no code matched, the placeholder "default" is passed instead of an empty
                // list.
                if (selects
                        .isEmpty()) {
                    selects
                            .add(
                                    "default");
                }

                // items is the full list of choices in key order, and selects holds the labels
                // that start out checked.
                cycleSelectionComp
                        .refleshData(
                                items,
                                selects);
                add(
                        thirdContainer,
                        "grow");
            }
        } else if (id
                == 10) {
            Map selectionMap = (Map) selectionDictionary
                    .get(
                            Integer
                                    .valueOf(
                                            2));
            ArrayList items = new ArrayList();
            items
                    .addAll(
                            selectionMap
                                    .values());
            // A blank selection becomes an empty array, so no empty token reaches new Integer,
            // which would throw a NumberFormatException on "".
            String[] itemArr
                    = selection
                    .trim()
                    .isEmpty()
                    ? new String[0]
                    : selection
                    .split(
                            ",");
            ArrayList selects = new ArrayList();
            String selectItem = null;

            for (String it
                    : itemArr) {
                selectItem = (String) selectionMap
                        .get(
                                new Integer(
                                        it));
                if (selectItem
                        != null) {
                    selects
                            .add(
                                    selectItem);
                }
            }

            if (selects
                    .isEmpty()) {
                selects
                        .add(
                                "default");
            }

            cycleSelectionComp
                    .refleshData(
                            items,
                            selects);
            add(
                    thirdContainer,
                    "grow");
        } else if (id
                != 3
                && id
                != 4) {
            if (id
                    != 5
                    && id
                    != 6
                    && id
                    != 7) {
                if (id
                        == 8
                        && selection
                        != null
                        && !selection
                        .trim()
                        .isEmpty()) {
                    setStartMonth(
                            Integer
                                    .parseInt(
                                            selection));
                }
            } else if (selection
                    != null
                    && !selection
                    .trim()
                    .isEmpty()) {
                setStartDay(
                        Integer
                                .parseInt(
                                        selection));
            }
        } else if (selection
                != null
                && !selection
                .trim()
                .isEmpty()) {
            setStartWeek(
                    Integer
                            .parseInt(
                                    selection));

        }

        // "No cycle" (id 1) clears the deadline and makes it read-only. Any other id makes it
        // editable again if it was disabled.
        if (id
                == 1) {
            cycleDeadlineComp.setDate(
                    null);
            cycleDeadlineComp.setIsEdit(
                    false);
        } else if (!cycleDeadlineComp
                .isEnabled()) {
            cycleDeadlineComp.setIsEdit(
                    true);
        }

        // Rows were added and removed, so the layout must be recomputed before the new row set
        // appears.
        revalidate();
        repaint();
    }

    /**
     * Runs when the user picks a new custom unit. It resets the frequency to 1 and passes the unit
     * to the frequency combo. It then removes the selection row and, unless the unit is day (1),
     * re-adds it with one default entry taken from startTime. The type and frequency row stays in
     * place.
     */
    private void switchCycleType(
            int type)
    {
        cycleFrequencyComp.setModel(
                new DefaultComboBoxModel(
                        freqDictionary
                                .toArray()));
        Integer freq
                = Integer
                .valueOf(
                        1);
        if (freq
                == 0) {
            cycleFrequencyComp.setSelectedItem(
                    Integer
                            .valueOf(
                                    1));
        } else {
            cycleFrequencyComp.setSelectedItem(
                    freq);
        }

        cycleFrequencyComp.setType(
                type);
        // Removing the row before the conditional add keeps a second selection row from stacking
        // when the unit changes between week, month and year.
        remove(
                thirdContainer);
        if (type
                != 1) {
            Map selectionMap = (Map) selectionDictionary
                    .get(
                            Integer
                                    .valueOf(
                                            type));
            ArrayList items = new ArrayList();
            items
                    .addAll(
                            selectionMap
                                    .values());
            // Default selection for a custom cycle of this unit, for example the start day of the
            // month for unit 3.
            String[] itemArr
                    = getDefaultSelection(
                    11,
                    type)
                    .split(
                            ",");
            ArrayList selects = new ArrayList();
            String selectItem = null;

            for (String it
                    : itemArr) {
                selectItem = (String) selectionMap
                        .get(
                                new Integer(
                                        it));
                if (selectItem
                        != null) {
                    selects
                            .add(
                                    selectItem);
                }
            }

            if (selects
                    .isEmpty()) {
                selects
                        .add(
                                "default");
            }

            cycleSelectionComp
                    .refleshData(
                            items,
                            selects);
            add(
                    thirdContainer,
                    "grow");
        }

        revalidate();
        repaint();
    }

    /**
     * Returns one code, as a string, for the default choice. It returns "1" when startTime is
     * unset, or when neither id 10 nor a unit of 2, 3 or 4 applies. Id 10 or unit 2 gives the
     * weekday. Unit 3 gives Calendar.DAY_OF_MONTH (field 5). Unit 4 gives Calendar.MONTH (field 2)
     * plus 1, because Calendar months start at 0, so January gives "1".
     */
    private String getDefaultSelection(
            int id,
            int type)
    {
        int retVal = 1;
        if (startTime
                != null) {
            Calendar cal = Calendar
                    .getInstance();
            cal
                    .setTime(
                            startTime);
            if (id
                    != 10
                    && type
                    != 2) {
                if (type
                        == 3) {
                    retVal = cal
                            .get(
                                    5);
                } else if (type
                        == 4) {
                    retVal = cal
                            .get(
                                    2)
                            + 1;
                }
            } else {
                // day of week with Monday = 1 ... Sunday = 7
                retVal = cal
                        .get(
                                7)
                        - 1;
                if (retVal
                        <= 0) {
                    retVal = 7;
                }
            }
        }

        return retVal
                + "";
    }

    /**
     * Runs when the user picks a new cycle id. It drops the second and third rows and rebuilds
     * only what that id needs. Id 11 starts as a day unit with frequency 1 and no selection row.
     * Id 10 gets a weekday row preset to the start weekday. Every other id shows only the first
     * row.
     */
    private void switchCycleId(
            int id)
    {
        remove(
                secondContainer);
        remove(
                thirdContainer);
        if (id
                == 11) {
            cycleTypeComp.setModel(
                    new DefaultComboBoxModel(
                            typeDictionary
                                    .values()
                                    .toArray()));
            String selectedType = (String) typeDictionary
                    .get(
                            Integer
                                    .valueOf(
                                            1));
            if (selectedType
                    == null) {
                cycleTypeComp.setSelectedItem(
                        "");
            } else {
                cycleTypeComp.setSelectedItem(
                        selectedType);
            }

            cycleFrequencyComp.setModel(
                    new DefaultComboBoxModel(
                            freqDictionary
                                    .toArray()));
            Integer selectedFreq
                    = Integer
                    .valueOf(
                            1);
            if (selectedFreq
                    == 0) {
                cycleFrequencyComp.setSelectedItem(
                        Integer
                                .valueOf(
                                        1));
            } else {
                cycleFrequencyComp.setSelectedItem(
                        selectedFreq);
            }

            // The unit is fixed to 1 here to match the day entry selected just above.
            cycleFrequencyComp.setType(
                    1);
            add(
                    secondContainer,
                    "grow");
        } else if (id
                == 10) {
            Map selectionMap = (Map) selectionDictionary
                    .get(
                            Integer
                                    .valueOf(
                                            2));
            ArrayList items = new ArrayList();
            items
                    .addAll(
                            selectionMap
                                    .values());
            // The 0 passed as type is never read, because id 10 alone takes the weekday branch in
            // getDefaultSelection.
            String[] itemArr
                    = getDefaultSelection(
                    id,
                    0)
                    .split(
                            ",");
            ArrayList selects = new ArrayList();
            String selectItem = null;

            for (String it
                    : itemArr) {
                selectItem = (String) selectionMap
                        .get(
                                new Integer(
                                        it));
                if (selectItem
                        != null) {
                    selects
                            .add(
                                    selectItem);
                }
            }

            if (selects
                    .isEmpty()) {
                selects
                        .add(
                                "default");
            }

            cycleSelectionComp
                    .refleshData(
                            items,
                            selects);
            add(
                    thirdContainer,
                    "grow");
        }

        // Same deadline rule as in refleshCycleData: id 1 clears it and locks it, and other ids
        // unlock it.
        if (id
                == 1) {
            cycleDeadlineComp.setDate(
                    null);
            cycleDeadlineComp.setIsEdit(
                    false);
        } else if (!cycleDeadlineComp
                .isEnabled()) {
            cycleDeadlineComp.setIsEdit(
                    true);
        }

        revalidate();
        repaint();
    }

    /**
     * Reads the widgets back into the JSON form that setData accepts. It returns null when the
     * shown id label matches no dictionary entry (id stays 0) or when any step throws; the
     * exception is logged. Custom cycles (id 11) produce type, frequency and selection. Id 10
     * produces only a selection. Ids 3 to 8 produce a selection from the start fields. Ids 1, 2
     * and 9 produce no cycletype.
     */
    public JSONObject getData()
    {
        JSONObject retVal = new JSONObject();
        Object selectedItem = cycleIdComp
                .getSelectedItem();
        int id = 0;
        Iterator iterator = idDictionary
                .entrySet()
                .iterator();

        Entry idEntry;
        while (iterator
                .hasNext()) {
            idEntry = (Entry) iterator
                    .next();
            if (((String) idEntry
                    .getValue())
                    .equals(
                            selectedItem)) {
                id = ((Integer) idEntry
                        .getKey())
                        .intValue();
                break;
            }
        }

        // A missing, empty or unparsable deadline stays 0, and a time before the epoch is clamped
        // to 0, so cycleendtime is never negative.
        long deadline = 0L;
        String deadlineStr = cycleDeadlineComp
                .getDate();
        Date endTime;
        if (deadlineStr
                != null
                && !deadlineStr
                .isEmpty()) {
            endTime = stringToDate(
                    deadlineStr);
            if (endTime
                    != null) {
                deadline = endTime
                        .getTime();
                if (deadline
                        < 0L) {
                    deadline = 0L;
                }
            }
        }

        try {
            if (id
                    <= 11
                    && id
                    >= 1) {
                retVal
                        .put(
                                "cycleid",
                                id);
                retVal
                        .put(
                                "cycleendtime",
                                deadline);
                // Holds 1 or 0 for the result of changeDefaultCycle in the id 3 to 8 branches.
                int changed;
                if (id
                        == 11) {
                    selectedItem = cycleTypeComp
                            .getSelectedItem();
                    // Stays 0 when the shown unit label matches no entry.
                    int type = 0;

                    int freq;
                    for (Iterator typeIterator = typeDictionary
                            .entrySet()
                            .iterator();
                         typeIterator
                                 .hasNext();
                    ) {
                        Entry typeEntry = (Entry) typeIterator
                                .next();
                        if (((String) typeEntry
                                .getValue())
                                .equals(
                                        selectedItem)) {
                            freq = ((Integer) typeEntry
                                    .getKey())
                                    .intValue();
                            type = freq;
                        }
                    }

                    // The frequency combo holds the Integer objects from freqDictionary, so the
                    // cast gives the chosen value directly.
                    freq = ((Integer) cycleFrequencyComp
                            .getSelectedItem())
                            .intValue();
                    JSONObject subJson
                            = new JSONObject();
                    subJson
                            .put(
                                    "type",
                                    type);
                    subJson
                            .put(
                                    "frequency",
                                    freq);
                    if (type
                            != 1) {
                        // The chosen labels are read from the selection widget's name string,
                        // split on commas, and matched against the labels of the unit's map.
                        List selectionStr = Arrays
                                .asList(
                                        cycleSelectionComp
                                                .getName()
                                                .split(
                                                        ","));
                        StringBuilder builder = new StringBuilder();
                        Map subMap = (Map) selectionDictionary
                                .get(
                                        Integer
                                                .valueOf(
                                                        type));

                        // The map is a TreeMap, so codes come out in ascending key order whatever
                        // order the user chose them in. For example, picking Friday and then
                        // Monday produces "1,5".
                        for (Entry selEntry : (Set<Entry<Integer, String>>) subMap
                                .entrySet()) {
                            if (selectionStr
                                    .contains(
                                            selEntry
                                                    .getValue())) {
                                // A comma is written only before the second and later codes, so
                                // the result has no leading comma.
                                if (builder
                                        .toString()
                                        != null
                                        && !builder
                                        .toString()
                                        .isEmpty()) {
                                    builder
                                            .append(
                                                    ",")
                                            .append(
                                                    selEntry
                                                            .getKey());
                                } else {
                                    builder
                                            .append(
                                                    selEntry
                                                            .getKey());
                                }
                            }
                        }

                        subJson
                                .put(
                                        "selection",
                                        builder
                                                .toString());
                    }

                    retVal
                            .put(
                                    "cycletype",
                                    subJson);
                } else if (id
                        == 10) {
                    // Id 10 reads the weekday selection the same way, and its cycletype holds only
                    // the selection key, with no type or frequency.
                    List selectionStr = Arrays
                            .asList(
                                    cycleSelectionComp
                                            .getName()
                                            .split(
                                                    ","));
                    StringBuilder builder = new StringBuilder();
                    Map subMap = (Map) selectionDictionary
                            .get(
                                    Integer
                                            .valueOf(
                                                    2));

                    for (Entry selEntry : (Set<Entry<Integer, String>>) subMap
                            .entrySet()) {
                        if (selectionStr
                                .contains(
                                        selEntry
                                                .getValue())) {
                            if (builder
                                    .toString()
                                    != null
                                    && !builder
                                    .toString()
                                    .isEmpty()) {
                                builder
                                        .append(
                                                ",")
                                        .append(
                                                selEntry
                                                        .getKey());
                            } else {
                                builder
                                        .append(
                                                selEntry
                                                        .getKey());
                            }
                        }
                    }

                    JSONObject subJson = new JSONObject();
                    subJson
                            .put(
                                    "selection",
                                    builder
                                            .toString());
                    retVal
                            .put(
                                    "cycletype",
                                    subJson);
                } else {
                    // Ids 3 to 8 emit a selection only when their start field is set; otherwise
                    // the result has no cycletype. If the id and the start day still match the
                    // baseline, the original selection from initData is kept in place of the live
                    // start value.
                    Integer start;
                    JSONObject subJson;
                    if (id
                            == 3
                            || id
                            == 4) {
                        // Ids 3 and 4 both use the start weekday.
                        start = getStartWeek();
                        if (start
                                != null) {
                            changed = (this
                                    .changeDefaultCycle(
                                            id
                            ) ? 1 : 0);
                            subJson
                                    = new JSONObject();
                            if (changed
                                    != 0) {
                                subJson
                                        .put(
                                                "selection",
                                                start
                                                        .toString());
                            } else {
                                subJson
                                        .put(
                                                "selection",
                                                getInitSelection());
                            }

                            retVal
                                    .put(
                                            "cycletype",
                                            subJson);
                        }
                    } else if (id
                            == 5
                            || id
                            == 6
                            || id
                            == 7) {
                        // Ids 5, 6 and 7 all use the start day of month.
                        start = getStartDay();
                        if (start
                                != null) {
                            changed = (this
                                    .changeDefaultCycle(
                                            id
                            ) ? 1 : 0);
                            subJson
                                    = new JSONObject();
                            if (changed
                                    != 0) {
                                subJson
                                        .put(
                                                "selection",
                                                start
                                                        .toString());
                            } else {
                                subJson
                                        .put(
                                                "selection",
                                                getInitSelection());
                            }

                            retVal
                                    .put(
                                            "cycletype",
                                            subJson);
                        }
                    } else if (id
                            == 8) {
                        start = this
                                .getStartMonth();
                        if (start
                                != null) {
                            changed = (this
                                    .changeDefaultCycle(
                                            id
                            ) ? 1 : 0);
                            subJson
                                    = new JSONObject();
                            if (changed
                                    != 0) {
                                subJson
                                        .put(
                                                "selection",
                                                start
                                                        .toString());
                            } else {
                                subJson
                                        .put(
                                                "selection",
                                                getInitSelection());
                            }

                            retVal
                                    .put(
                                            "cycletype",
                                            subJson);
                        }
                    }
                }

                return retVal;
            }
        } catch (Exception ex) {
            logger.error(
                    OriLog.logStack(
                            ex));
            return null;
        }

        return null;
    }

    /**
     * Returns false only when a baseline exists, its cycleid equals the given id, and startTime
     * falls on the same calendar day as initStart. When the first two tests hold,
     * DateUtils.isSameDay receives both dates, and it throws IllegalArgumentException if either is
     * null. getData's catch then turns that into a null result.
     */
    private boolean changeDefaultCycle(
            int cycleid)
    {
        return !(initData
                != null
                && initData
                .optInt(
                        "cycleid")
                == cycleid
                && DateUtils
                .isSameDay(
                        startTime,
                        initStart));
    }

    /**
     * Returns the baseline's cycletype.selection, or null when there is no baseline or it has no
     * cycletype object.
     */
    private String getInitSelection()
    {
        String selection = null;
        if (initData
                != null) {
            JSONObject cycleTypeJson = initData
                    .optJSONObject(
                            "cycletype");
            if (cycleTypeJson
                    != null) {
                selection = cycleTypeJson
                        .optString(
                                "selection");
            }
        }

        return selection;
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" text that dateToString writes, in the default time zone. On
     * a ParseException it logs and returns null, which getData treats as no deadline.
     */
    private static Date stringToDate(
            String dateString)
    {
        DateFormat dateFormat
                = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date retVal = null;

        try {
            retVal = dateFormat
                    .parse(
                            dateString);
        } catch (ParseException ex) {
            OriLog
                    .getLogger(
                            CycleEditPane.class)
                    .error(
                            OriLog.logStack(
                                    ex));
        }

        return retVal;
    }

    public void setBounds(
            int x,
            int y,
            int width,
            int height)
    {
        super
                .setBounds(
                        x,
                        y,
                        width,
                        height);
    }

    /**
     * Estimates the height as one row unit per added row, for example 3 rows × (24 + 5) = 87. Only
     * the first row has an explicit height; the other rows use "grow", so their real height can
     * differ.
     */
    public int getPaneHeight()
    {
        return (compHeight
                + topGap)
                * getComponentCount();
    }

    /**
     * Uses the same pattern as stringToDate, so a deadline read back through getData loses its
     * milliseconds; 1500 ms past a second comes back as 1000. A null date is passed straight to
     * the formatter.
     */
    public static String dateToString(
            Date dt)
    {
        DateFormat format
                = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return format
                .format(
                        dt);
    }

    public Date getStartTime()
    {
        return startTime;
    }

    /**
     * Stores the reference start time and always overwrites the weekday, day and month derived
     * from it, unlike the guarded setters below. initStart is captured only the first time, unless
     * setInitState set it first. startTime must not be null, because both getTime and
     * Calendar.setTime need a date.
     */
    public void setStartTime(
            Date startTime)
    {
        this.startTime = startTime;
        if (initStart
                == null) {
            initStart = new Date(
                    startTime
                            .getTime());
        }

        Calendar calendar = Calendar
                .getInstance();
        calendar
                .setTime(
                        startTime);
        // Converts Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7: Sunday
        // gives 1 - 1 = 0, which becomes 7.
        int week = calendar
                .get(
                        7)
                - 1;
        startWeek
                = Integer
                .valueOf(
                        week
                                > 0
                                ? week
                                : week
                                + 7);
        startDay
                = Integer
                .valueOf(
                        calendar
                                .get(
                                        5));
        startMonth
                = Integer
                .valueOf(
                        calendar
                                .get(
                                        2)
                                + 1);
    }

    public Integer getStartWeek()
    {
        return startWeek;
    }

    /**
     * Stores the value only while the field is null, so the first value wins until setStartTime
     * replaces it. refleshCycleData relies on this to avoid overwriting a start time already set.
     */
    public void setStartWeek(
            Integer startWeek)
    {
        if (this.
                startWeek
                == null) {
            this.
                    startWeek
                    = startWeek;
        }

    }

    public Integer getStartDay()
    {
        return startDay;
    }

    /**
     * Same first-wins rule as setStartWeek, for the day of month.
     */
    public void setStartDay(
            Integer startDay)
    {
        if (this.
                startDay
                == null) {
            this.
                    startDay
                    = startDay;
        }

    }

    public Integer getStartMonth()
    {
        return startMonth;
    }

    /**
     * Same first-wins rule as setStartWeek, for the month.
     */
    public void setStartMonth(
            Integer startMonth)
    {
        if (this.
                startMonth
                == null) {
            this.
                    startMonth
                    = startMonth;
        }

    }

    public CycleDatetime getCycleDeadlineComp()
    {
        return cycleDeadlineComp;
    }

    public CycleFreqComboBox getCycleFrequencyComp()
    {
        return cycleFrequencyComp;
    }

    public OComboBoxNoBorder getCycleIdComp()
    {
        return cycleIdComp;
    }

    public MultiComboBox getCycleSelectionComp()
    {
        return cycleSelectionComp;
    }

    /**
     * The pane counts as changed when either its own flag or the selection widget reports a
     * change, since selection edits are tracked inside that widget.
     */
    public boolean isDirty()
    {
        return dirty
                || cycleSelectionComp
                .isDirty();
    }

    /**
     * Resets both flags that isDirty combines; setData calls this after each accepted rebuild.
     */
    public void clearDirty()
    {
        dirty
                = false;
        cycleSelectionComp
                .clearDirty();
    }

    /**
     * Applies the font to all five labels at once. Only repaint is called, so a font that needs a
     * different size does not trigger a new layout here.
     */
    public void setLabelFont(
            Font font)
    {
        defaultLabelFont = font;
        cycleIdLabel.setFont(
                font);
        cycleDeadlineLabel.setFont(
                font);
        cycleTypeLabel.setFont(
                font);
        cycleFrequencyLabel.setFont(
                font);
        cycleSelectionLabel.setFont(
                font);
        repaint();
    }

    /**
     * Replaces both the stored names and the visible texts of all five labels; the arguments are
     * applied in the order id, deadline, type, frequency, selection.
     */
    public void setLabelName(
            String cycleIdName,
            String cycleDeadlineName,
            String cycleTypeName,
            String cycleFreqName,
            String cycleSelectionName)
    {
        cycleIdLabelName
                = cycleIdName;
        cycleDeadlineLabelName
                = cycleDeadlineName;
        cycleTypeLabelName
                = cycleTypeName;
        cycleFrequencyLabelName
                = cycleFreqName;
        cycleSelectionLabelName
                = cycleSelectionName;
        cycleIdLabel.setText(
                cycleIdName);
        cycleDeadlineLabel.setText(
                cycleDeadlineName);
        cycleTypeLabel.setText(
                cycleTypeName);
        cycleFrequencyLabel.setText(
                cycleFreqName);
        cycleSelectionLabel.setText(
                cycleSelectionName);
        repaint();
    }

    /**
     * Stores new sizes and rebuilds the row layouts from them. The rows already added are the same
     * container objects, so initLayout updates them in place. FirstContainerLayout reads
     * labelWidth, compHeight and topGap each time it lays out.
     */
    public void setGapAndSize(
            int leftGap,
            int rightGap,
            int middleGap,
            int lbl2CompGap,
            int topGap,
            int lblWidth,
            int compHeight)
    {
        this.leftGap
                = leftGap;
        this.rightGap
                = rightGap;
        this.middleGap
                = middleGap;
        this.lbl2CompGap
                = lbl2CompGap;
        labelWidth
                = lblWidth;
        this.
                compHeight
                = compHeight;
        this.topGap
                = topGap;
        initLayout();
        this
                .revalidate();
        this
                .repaint();
    }

    /**
     * Only the id combo box is switched along with the pane; the other child widgets keep their
     * own enabled state.
     */
    public void setEnabled(
            boolean enabled)
    {
        super
                .setEnabled(
                        enabled);
        cycleIdComp
                .setEnabled(
                        enabled);
    }

    /**
     * Builds and shows a popup describing the current cycle and its duration, but only when no tip
     * popup is already visible, so repeated hovering does not stack popups. Ids 2 to 11 get a tip
     * and id 1 gets none. The text comes from the Cycle_Tip_Content pattern, filled with the cycle
     * name and the duration.
     */
    private void showCycleTip()
    {
        if (tipPopup
                == null
                || !tipPopup
                .isVisible()) {
            JSONObject data = getData();
            int cycleId = data
                    .optInt(
                            "cycleid");
            if (cycleId
                    <= 11
                    && cycleId
                    > 1) {
                String cycleName = "";
                String cycleDuration = "";
                JSONObject cycleType;
                int type;
                // A custom cycle is named by formatting its unit label into the prefix pattern.
                // Its duration depends on the unit: day uses the one-month text, week the
                // half-year text, and month or year the one-year text.
                if (cycleId
                        == 11) {
                    cycleType = data
                            .optJSONObject(
                                    "cycletype");
                    if (cycleType
                            != null) {
                        type = cycleType
                                .optInt(
                                        "type");
                        String sub = adapter
                                .getLocalString(
                                        "Cycle_Tip_CustomCyclePre");
                        cycleName
                                = String
                                .format(
                                        sub,
                                        new Object[]{
                                                typeDictionary
                                                        .get(
                                                                Integer
                                                                        .valueOf(
                                                                                type)
                                                        )
                                        });
                        if (type
                                == 1) {
                            cycleDuration
                                    = adapter
                                    .getLocalString(
                                            "Cycle_Tip_OneMonth");
                        } else if (type
                                == 2) {
                            cycleDuration
                                    = adapter
                                    .getLocalString(
                                            "Cycle_Tip_HalfYear");
                        } else if (type
                                == 3
                                || type
                                == 4) {
                            cycleDuration
                                    = adapter
                                    .getLocalString(
                                            "Cycle_Tip_OneYear");
                        }
                    }
                } else {
                    cycleName
                            = idDictionary
                            .get(
                                    Integer
                                            .valueOf(
                                                    cycleId
                                            )
                            );
                    // For fixed ids, 2, 9 and 10 use the one-month text, 3 the half-year text, and
                    // the remaining ids 4 to 8 the one-year text.
                    if (cycleId
                            == 2
                            || cycleId
                            == 9
                            || cycleId
                            == 10) {
                        cycleDuration
                                = adapter
                                .getLocalString(
                                        "Cycle_Tip_OneMonth");
                    } else if (cycleId
                            == 3) {
                        cycleDuration
                                = adapter
                                .getLocalString(
                                        "Cycle_Tip_HalfYear");
                    } else {
                        cycleDuration
                                = adapter
                                .getLocalString(
                                        "Cycle_Tip_OneYear");
                    }
                }

                String tipText
                        = adapter
                        .getLocalString(
                                "Cycle_Tip_Content");
                tipText
                        = String
                        .format(
                                tipText,
                                new Object[]{
                                        cycleName,
                                        cycleDuration});
                JLabel tipLabel = new JLabel(tipText);
                tipLabel.setHorizontalAlignment(0);
                Font font = adapter
                        .getGlobalFont(
                                "DESCRIPTION_FONT");
                tipLabel
                        .setFont(
                                font);
                tipPopup = new OPopupMenu();
                tipPopup
                        .setLayout(
                                new BorderLayout());
                tipPopup
                        .add(tipLabel);
                // The popup is as wide as the text plus 8*space and is placed below the button,
                // shifted left by a third of its width. With space 5 and a text width of 200, the
                // popup is 240 wide, starts 80 pixels left of the button, and sits 5 pixels below
                // it.
                int width = space
                        * 8
                        + getFontMetrics(
                        font)
                        .stringWidth(
                                tipText);
                tipPopup
                        .setPopupSize(
                                width,
                                space
                                        * 10);
                tipPopup
                        .show(
                                tipButton,
                                -(width
                                        / 3),
                                tipButton
                                        .getSize().height
                                        + space
                        );

            }
        }

    }

    /**
     * Places the first row's children by fixed arithmetic, with the id pair filling the left half
     * and the deadline pair the right half. The tip button sits in the gap between the two pairs.
     */
    class FirstContainerLayout
            extends DefaultLayoutManager
    {
        public void layoutContainer(Container parent)
        {
            int width = parent
                    .getWidth();
            parent
                    .getHeight();
            cycleIdLabel.setBounds(
                    space
                            * 4,
                    topGap,
                    labelWidth,
                    compHeight);
            // Each field gets half the width minus the label column and two 4*space gaps. With
            // width 800, space 5 and labelWidth 120: 400 - (20 + 120 + 20) = 240. The id combo
            // then runs from x 150 to 390, the deadline label from 410 to 530, and the deadline
            // field from 540 to 780, leaving 20 on the right.
            int compWidth = width
                    / 2
                    - (space
                    * 4
                    + labelWidth
                    + space
                    * 4);
            cycleIdComp.setBounds(
                    space
                            * 4
                            + labelWidth
                            + space
                            * 2,
                    topGap,
                    compWidth,
                    compHeight);
            cycleDeadlineLabel.setBounds(
                    cycleIdComp
                            .getX()
                            + cycleIdComp
                            .getWidth()
                            + space
                            * 4,
                    topGap,
                    labelWidth,
                    compHeight);
            // The deadline field's position is computed from the label's bounds set just above, so
            // the label must be placed before the field.
            cycleDeadlineComp.setBounds(
                    cycleDeadlineLabel
                            .getX()
                            + cycleDeadlineLabel
                            .getWidth()
                            + space
                            * 2,
                    topGap,
                    compWidth,
                    compHeight);
            int tipBtnWidth = tipButton
                    .getPreferredSize().width;
            int tipBtnHeight = tipButton
                    .getPreferredSize().height;
            // The button starts space pixels after the id combo and is centred vertically in the
            // row. With compHeight 24, topGap 5 and a 16-pixel icon, its y is 5 + (24 - 16) / 2 =
            // 9.
            tipButton.setBounds(
                    cycleIdComp
                            .getX()
                            + cycleIdComp
                            .getWidth()
                            + space,
                    topGap
                            + (compHeight
                            - tipBtnHeight)
                            / 2,
                    tipBtnWidth,
                    tipBtnHeight);
        }
    }

    /**
     * A single listener object for all child widgets; each callback compares the event source to
     * route the event to the right widget.
     */
    class Handler
            implements ActionListener, ItemListener, BlockSelectionListener, InputClearListener
    {
        public void actionPerformed(ActionEvent e)
        {

        }

        /**
         * JComboBox fires a deselection event for the old item and then a selection event for the
         * new one, and both reach this method. switchCycleId or switchCycleType therefore runs
         * twice, and the final layout follows the newly selected item.
         */
        public void itemStateChanged(ItemEvent e)
        {
            if (e
                    .getSource() == cycleIdComp) {
                Object item = e
                        .getItem();
                int cycleid = 0;
                Iterator iterator = idDictionary
                        .entrySet()
                        .iterator();

                Entry entry;
                while (iterator
                        .hasNext()) {
                    entry = (Entry) iterator
                            .next();
                    if (((String) entry
                            .getValue())
                            .equals(
                                    item)) {
                        cycleid = ((Integer) entry
                                .getKey())
                                .intValue();
                        break;
                    }
                }

                // A label with no dictionary entry, such as "", leaves cycleid at 0, and the rows
                // are not touched.
                if (cycleid
                        > 0) {
                    switchCycleId(
                            cycleid);
                }

                if (cycleid
                        == 1
                        && tipButton
                        .isVisible()
                        || cycleid
                        != 1
                        && !tipButton
                        .isVisible()) {
                    tipButton.setVisible(
                            !tipButton
                                    .isVisible());
                    tipButton
                            .revalidate();
                    tipButton
                            .repaint();
                }

                // The dirty flag is set on every id event, even when no rebuild took place.
                dirty
                        = true;
            } else if (e
                    .getSource() == cycleTypeComp) {
                Object item = e
                        .getItem();
                int cycletype = 0;
                Iterator iterator = typeDictionary
                        .entrySet()
                        .iterator();

                Entry entry;
                while (iterator
                        .hasNext()) {
                    entry = (Entry) iterator
                            .next();
                    if (((String) entry
                            .getValue())
                            .equals(
                                    item)) {
                        cycletype = ((Integer) entry
                                .getKey())
                                .intValue();
                        break;
                    }
                }

                // As with ids, an unmatched unit label leaves cycletype at 0 and the rows
                // unchanged.
                if (cycletype
                        > 0) {
                    switchCycleType(
                            cycletype);
                }

                dirty
                        = true;
            } else if (e
                    .getSource() == cycleFrequencyComp) {
                // A frequency change alters no layout and only marks the pane changed.
                dirty
                        = true;
            }

        }

        /**
         * Picking a deadline date or time marks the pane changed.
         */
        public void blockSelectChange(BlockSelectionEvent bse)
        {
            if (bse
                    .getSource() == cycleDeadlineComp) {
                dirty
                        = true;
            }

        }

        /**
         * Clearing the deadline field also counts as a change, since getData then reports an end
         * time of 0.
         */
        public void inputCleared(InputClearEvent ice)
        {
            if (ice
                    .getSource() == cycleDeadlineComp) {
                dirty
                        = true;
            }

        }
    }
}
