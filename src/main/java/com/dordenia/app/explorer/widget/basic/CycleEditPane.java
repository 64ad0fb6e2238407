/*
 * Provides a Swing form for editing a repeat cycle held as JSON. The JSON has a cycle id from 1 to
 * 11 and an end time in milliseconds; for ids 10 and 11 it also has a cycletype object with type,
 * frequency and a comma-separated selection of weekday, day-of-month or month numbers. setData
 * validates the JSON and calls refleshCycleData, which rebuilds up to three stacked rows from
 * integer-keyed label dictionaries, and getData reverses the mapping by looking labels up in the
 * same dictionaries. The inner Handler reacts to combo changes by calling switchCycleId or
 * switchCycleType, which add or remove rows, and it sets the dirty flag that setData clears.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Rows are stacked vertically in this pane, one row container per line; startTime supplies the
 * default selection whenever the user switches cycle kind.
 */
public class CycleEditPane extends JComponent {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private Logger logger = OriLog.getLogger(CycleEditPane.class);

    private Font defaultLabelFont;

    private String cycleIdLabelName;
    private LabelEditor cycleIdLabel;
    private OComboBoxNoBorder cycleIdComp;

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
     * Row containers: the first holds id and deadline, the second type and frequency, the third
     * the selection list; only the first is present in every cycle mode.
     */
    private JComponent firstContainer;
    private JComponent secondContainer;
    private JComponent thirdContainer;

    private JSONObject jsonData;
    /**
     * Fallback loaded at construction: no cycle, day type, frequency 1, empty selection and no end
     * time.
     */
    private JSONObject defaultValue;

    private Handler handler;

    /**
     * The label column is twice the local four-character width; both this and the height can be
     * replaced through setGapAndSize.
     */
    private int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
    private int labelWidth = adapter.getLocalBaseSize("ISEDITOR_FOUR_WORD_WIDTH") * 2;
    /**
     * Pixel spacings fed into the MigLayout strings by initLayout; with a SPACING of 5 the left
     * gap and label-to-field gap become 10 and the others 5.
     */
    private int space;
    private int leftGap;
    private int rightGap;
    private int middleGap;
    private int lbl2CompGap;
    private int topGap;

    /**
     * Label lookups keyed by the integers stored in the JSON. TreeMaps keep key order, so a combo
     * index equals key minus one; getData reverses them by matching label text, so labels must be
     * unique within each map.
     */
    private Map<Integer, String> idDictionary;
    private Map<Integer, String> typeDictionary;
    /**
     * Frequency choices 1 to 999 as Integer objects, which getData casts straight back.
     */
    private List<Integer> freqDictionary;
    /**
     * Selection labels per cycle type: 2 weekdays, 3 days of month, 4 months. Type 1 has no entry,
     * which is why every selection path skips type 1.
     */
    private Map<Integer, Map<Integer, String>> selectionDictionary;

    /**
     * Reference date for default selections; when null every default selection falls back to key
     * 1.
     */
    private Date startTime;
    /**
     * Set by Handler on any user change and reset by clearDirty; the selection list keeps its own
     * flag separately.
     */
    private boolean dirty;

    public CycleEditPane() {
        defaultLabelFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        space = adapter.getGlobalBaseSize("SPACING");
        leftGap = 2 * space;
        rightGap = space;
        middleGap = space;
        lbl2CompGap = 2 * space;
        topGap = space;

        // wrap 1 puts each added row container on its own line with no gap between them; vertical
        // spacing comes from topGap inside each container.
        setLayout(new MigLayout("insets 0,wrap 1", "grow", "[]0[]"));

        try {
            // If this literal fails to parse, the error is only logged and defaultValue stays
            // null, so the setData call below just logs and returns.
            defaultValue = new JSONObject("{cycleid:1,cycletype:{type:1,frequency:1,selection:''},cycleendtime:0}");
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }

        // Must exist before initComponents, which registers it as the id combo's action listener.
        handler = new Handler();

        // The dictionaries must be filled before setData, which reads them to build the combo
        // models.
        initDataDictionary();
        initComponents();
        // Runs before the item and date listeners are attached below, so loading the defaults
        // neither triggers switchCycleId nor marks the pane dirty.
        setData(defaultValue);

        //状态改变事件监听
        cycleIdComp.addItemListener(handler);
        cycleTypeComp.addItemListener(handler);
        cycleFrequencyComp.addItemListener(handler);
        cycleDeadlineComp.addDateTimeSelectListener(handler);
        cycleDeadlineComp.addInputClearListener(handler);
    }

    /**
     * Month-day and month labels are the number followed by a localized suffix, so day 15 reads as
     * 15 plus that suffix.
     */
    private void initDataDictionary() {
        idDictionary = new TreeMap<>();
        typeDictionary = new TreeMap<>();
        freqDictionary = new ArrayList<>();
        selectionDictionary = new HashMap<>();

        //周期id类型
        idDictionary.put(1, adapter.getLocalString("Cycle_Id_Item_NoCycle"));
        idDictionary.put(2, adapter.getLocalString("Cycle_Id_Item_EveryDay"));
        idDictionary.put(3, adapter.getLocalString("Cycle_Id_Item_EveryWeek"));
        idDictionary.put(4, adapter.getLocalString("Cycle_Id_Item_EveryTwoWeek"));
        idDictionary.put(5, adapter.getLocalString("Cycle_Id_Item_EveryMonth"));
        idDictionary.put(6, adapter.getLocalString("Cycle_Id_Item_EveryQuarter"));
        idDictionary.put(7, adapter.getLocalString("Cycle_Id_Item_EveryHalfDay"));
        idDictionary.put(8, adapter.getLocalString("Cycle_Id_Item_EveryYear"));
        idDictionary.put(9, adapter.getLocalString("Cycle_Id_Item_WorkDay"));
        idDictionary.put(10, adapter.getLocalString("Cycle_Id_Item_CustomWeek"));
        idDictionary.put(11, adapter.getLocalString("Cycle_Id_Item_Custom"));

        //周期单位类型
        typeDictionary.put(1, adapter.getLocalString("Cycle_Type_Item_Day"));
        typeDictionary.put(2, adapter.getLocalString("Cycle_Type_Item_Week"));
        typeDictionary.put(3, adapter.getLocalString("Cycle_Type_Item_Month"));
        typeDictionary.put(4, adapter.getLocalString("Cycle_Type_Item_Year"));

        //周期周期量可选值
        for (int i = 0; i < 999; i++) {
            freqDictionary.add(i + 1);
        }

        //周期可选值Map<类型，Map<int, 字符串>
        TreeMap<Integer, String> weeks = new TreeMap<>();
        weeks.put(1, adapter.getLocalString("Cycle_Selection_Week_Monday"));
        weeks.put(2, adapter.getLocalString("Cycle_Selection_Week_Tuesday"));
        weeks.put(3, adapter.getLocalString("Cycle_Selection_Week_Wednesday"));
        weeks.put(4, adapter.getLocalString("Cycle_Selection_Week_Thursday"));
        weeks.put(5, adapter.getLocalString("Cycle_Selection_Week_Friday"));
        weeks.put(6, adapter.getLocalString("Cycle_Selection_Week_Saturday"));
        weeks.put(7, adapter.getLocalString("Cycle_Selection_Week_Sunday"));
        selectionDictionary.put(2, weeks);

        TreeMap<Integer, String> daysOfMonth = new TreeMap<>();
        String dayName = adapter.getLocalString("Cycle_Selection_MonthOfDay");
        for (int i = 1; i <= 31; i++) {
            daysOfMonth.put(i, i + dayName);
        }
        selectionDictionary.put(3, daysOfMonth);

        String monthName = adapter.getLocalString("Cycle_Selection_YearOfMonth");
        TreeMap<Integer, String> months = new TreeMap<>();
        for (int i = 1; i <= 12; i++) {
            months.put(i, i + monthName);
        }
        selectionDictionary.put(4, months);
    }

    /**
     * Creates the five label and field pairs and the three empty row containers, then lays them
     * out; no combo model is filled here, refleshCycleData does that.
     */
    private void initComponents() {
        //Cycle Id
        //----------------------------------------------
        cycleIdLabelName = adapter.getLocalString("Cycle_Id_LabelName");
        cycleIdLabel = new LabelEditor();
        cycleIdLabel.setHorizontalAlignment(JLabel.CENTER);
        cycleIdLabel.setFont(defaultLabelFont);
        cycleIdLabel.setText(cycleIdLabelName);

        cycleIdComp = new OComboBoxNoBorder();
        // The popup shows at most seven entries before it scrolls; the id list has eleven.
        cycleIdComp.setMaximumRowCount(7);
        cycleIdComp.addActionListener(handler);
        cycleIdComp.setOpaque(false);
        cycleIdComp.setHasBorder(true);

        //Cycle Deadline 周期时间搓
        //----------------------------------------------
        cycleDeadlineLabelName = adapter.getLocalString("Cycle_Deadline_LabelName");
        cycleDeadlineLabel = new LabelEditor();
        cycleDeadlineLabel.setHorizontalAlignment(JLabel.CENTER);
        cycleDeadlineLabel.setFont(defaultLabelFont);
        cycleDeadlineLabel.setText(cycleDeadlineLabelName);

        cycleDeadlineComp = new CycleDatetime();

        //Cycle Type
        //----------------------------------------------
        cycleTypeLabelName = adapter.getLocalString("Cycle_Type_LabelName");
        cycleTypeLabel = new LabelEditor();
        cycleTypeLabel.setHorizontalAlignment(JLabel.CENTER);
        cycleTypeLabel.setFont(defaultLabelFont);
        cycleTypeLabel.setText(cycleTypeLabelName);

        cycleTypeComp = new OComboBoxNoBorder();
        cycleTypeComp.setMaximumRowCount(7);
        cycleTypeComp.setOpaque(false);
        cycleTypeComp.setHasBorder(true);

        //Cycle Frequency
        //----------------------------------------------
        cycleFrequencyLabelName = adapter.getLocalString("Cycle_Freq_LabelName");
        cycleFrequencyLabel = new LabelEditor();
        cycleFrequencyLabel.setHorizontalAlignment(JLabel.CENTER);
        cycleFrequencyLabel.setFont(defaultLabelFont);
        cycleFrequencyLabel.setText(cycleFrequencyLabelName);

        cycleFrequencyComp = new CycleFreqComboBox();
        cycleFrequencyComp.setMaximumRowCount(7);
        cycleFrequencyComp.setOpaque(false);
        cycleFrequencyComp.setHasBorder(true);

        //Cycle Selection
        //----------------------------------------------
        cycleSelectionLabelName = adapter.getLocalString("Cycle_Selection_LabelName");
        cycleSelectionLabel = new LabelEditor();
        cycleSelectionLabel.setHorizontalAlignment(JLabel.CENTER);
        cycleSelectionLabel.setFont(defaultLabelFont);
        cycleSelectionLabel.setText(cycleSelectionLabelName);

        cycleSelectionComp = new MultiComboBox();

        //初始化各分隔容器
        //----------------------------------------------
        firstContainer = new JComponent() {
        };
        secondContainer = new JComponent() {
        };
        thirdContainer = new JComponent() {
        };

        //初始化布局
        //----------------------------------------------
        initLayout();
    }

    /**
     * Builds the inner label and field panes inside the three row containers. Each container is
     * cleared first so setGapAndSize can call this again, and the containers stay attached to this
     * pane, so the visible rows survive a relayout.
     */
    private void initLayout() {

        firstContainer.removeAll();
        // Columns are the left gap, two equal halves split by the middle gap, then the right gap,
        // above one fixed-height row; with spacing 5 and height 24 this reads 10[50%]5[50%]5 and
        // 5[24!].
        firstContainer.setLayout(new MigLayout("insets 0", leftGap + "[50%]" + middleGap + "[50%]" + rightGap, topGap + "[" + compHeight + "!]"));

        JComponent cycleIdPane = new JComponent() {
        };
        // A fixed-width, right-aligned label column followed by a growing field column keeps all
        // labels aligned at labelWidth.
        cycleIdPane.setLayout(new MigLayout("insets 0", "[" + labelWidth + "!,right]" + lbl2CompGap + "[grow]", "[grow]"));
        cycleIdPane.add(cycleIdLabel, "cell 0 0");
        cycleIdPane.add(cycleIdComp, "cell 1 0,grow");

        JComponent cycleDeadlinePane = new JComponent() {
        };
        cycleDeadlinePane.setLayout(new MigLayout("insets 0", "[" + labelWidth + "!,right]" + lbl2CompGap + "[grow]", "[grow]"));
        cycleDeadlinePane.add(cycleDeadlineLabel, "cell 0 0");
        cycleDeadlinePane.add(cycleDeadlineComp, "cell 1 0,grow");

        firstContainer.add(cycleIdPane, "cell 0 0,grow");
        firstContainer.add(cycleDeadlinePane, "cell 1 0,grow");

        secondContainer.removeAll();
        secondContainer.setLayout(new MigLayout("insets 0", leftGap + "[50%]" + middleGap + "[50%]" + rightGap, topGap + "[" + compHeight + "!]"));

        JComponent cycleTypePane = new JComponent() {
        };
        cycleTypePane.setLayout(new MigLayout("insets 0", "[" + labelWidth + "!,right]" + lbl2CompGap + "[grow]", "[grow]"));
        cycleTypePane.add(cycleTypeLabel, "cell 0 0");
        cycleTypePane.add(cycleTypeComp, "cell 1 0,grow");

        JComponent cycleFrequencyPane = new JComponent() {
        };
        cycleFrequencyPane.setLayout(new MigLayout("insets 0", "[" + labelWidth + "!,right]" + lbl2CompGap + "[grow]", "[grow]"));
        cycleFrequencyPane.add(cycleFrequencyLabel, "cell 0 0");
        cycleFrequencyPane.add(cycleFrequencyComp, "cell 1 0,grow");

        secondContainer.add(cycleTypePane, "cell 0 0,grow");
        secondContainer.add(cycleFrequencyPane, "cell 1 0,grow");

        thirdContainer.removeAll();
        // A single full-width pair that still lines up with the half-width panes above, because it
        // uses the same label width and gaps.
        thirdContainer.setLayout(new MigLayout("insets 0", leftGap + "[" + labelWidth + "!,right]" + lbl2CompGap + "[grow]" + rightGap, topGap + "[" + compHeight + "!]"));
        thirdContainer.add(cycleSelectionLabel, "cell 0 0");
        thirdContainer.add(cycleSelectionComp, "cell 1 0,grow");
    }

    /**
     * Validates the JSON before touching the display; any failed check logs and returns, leaving
     * the rows, values and dirty flag unchanged. Only id 11 has its type, frequency and selection
     * checked; id 10 takes its selection as given.
     */
    public void setData(JSONObject cycleJson) {

        if (cycleJson == null) {
            logger.error("data error! cycleJson == null");
            return;
        }

        int cycleId = cycleJson.optInt("cycleid");
        long cycleendtime = cycleJson.optLong("cycleendtime");

        // These defaults apply when cycletype is absent, which is accepted for every id except 11.
        int type = 0;
        int freq = 0;
        String selection = "";
        JSONObject cycleTypeJson = cycleJson.optJSONObject("cycletype");

        if (cycleTypeJson != null) {
            type = cycleTypeJson.optInt("type");
            freq = cycleTypeJson.optInt("frequency");
            selection = cycleTypeJson.optString("selection");
        }

        //数据解析
        if (cycleId < 1 || cycleId > 11) {
            logger.error("data error! cycleId < 1 || cycleId > 11");
            return;
        }

        // Example: {cycleid:11, cycletype:{type:3, frequency:2, selection:'1,15'}} passes, while
        // type 2 with selection '' is rejected because only the day type may have no selection.
        if (cycleId == 11) {
            if (type < 1 || type > 4) {
                logger.error("data error! type < 1 || type > 4");
                return;
            }
            if (freq < 1) {
                logger.error("data error! freq < 1");
                return;
            }
            if (type != 1 && (selection == null || selection.isEmpty())) {
                logger.error("data error! type!=1 && (selection == null || selection.isEmpty())");
                return;
            }
        }

        // The pane counts as clean only after a load that passed every check.
        refleshCycleData(cycleId, cycleendtime, type, freq, selection);
        clearDirty();
    }

    /**
     * Rebuilds the pane from scratch: removeAll drops every row, then the first row is re-added,
     * the second only for id 11, and the third for id 10 or for id 11 with a type other than 1.
     * Adding in this order fixes the vertical order of the rows.
     */
    private void refleshCycleData(int id, long endtime, int type, int freq, String selection) {

        removeAll();

        //Cycle Id
        cycleIdComp.setModel(new DefaultComboBoxModel(idDictionary.values().toArray()));
        String selectedId = idDictionary.get(id);
        if (selectedId == null) {
            cycleIdComp.setSelectedItem("");
        } else {
            cycleIdComp.setSelectedItem(selectedId);
        }

        //Cycle Deadline
        String dataString = null;
        // An end time of 0 or less shows an empty deadline; any other value is shown to whole
        // seconds, so its milliseconds are dropped by the next getData.
        if (endtime > 0) {
            dataString = dateToString(new Date(endtime));
        }
        cycleDeadlineComp.setDate(dataString);
        add(firstContainer, "grow");

        //只有自定义类型才刷新类型&选择区块
        if (id == 11) {
            //Cycle Type
            cycleTypeComp.setModel(new DefaultComboBoxModel(typeDictionary.values().toArray()));

            String selectedType = typeDictionary.get(type);
            if (selectedType == null) {
                cycleTypeComp.setSelectedItem("");
            } else {
                cycleTypeComp.setSelectedItem(selectedType);
            }

            //Cycle Frequency
            cycleFrequencyComp.setModel(new DefaultComboBoxModel(freqDictionary.toArray()));
            // A frequency of 0 is displayed as 1.
            int selectedFreq = freq;
            if (selectedFreq == 0) {
                cycleFrequencyComp.setSelectedItem(1);
            } else {
                cycleFrequencyComp.setSelectedItem(selectedFreq);
            }
            cycleFrequencyComp.setType(type);

            add(secondContainer, "grow");

            //更改选择组件的指示文字
            if (type != 1) {
                Map<Integer, String> selectionMap = selectionDictionary.get(type);

                List<String> items = new ArrayList<>();
                items.addAll(selectionMap.values());

                // The selection holds dictionary keys such as '1,15', which pick the labels for
                // days 1 and 15; setData has ensured it is non-empty here, keys missing from the
                // map are skipped, and each entry must parse as an integer.
                String[] itemArr = selection.split(",");
                List<String> selects = new ArrayList<>();
                String selectItem = null;
                for (String it : itemArr) {
                    selectItem = selectionMap.get(new Integer(it));
                    if (selectItem != null) {
                        selects.add(selectItem);
                    }
                }
                // When no key matched, the literal 'default' is passed as the only selection.
                if (selects.isEmpty()) {
                    selects.add("default");
                }

                cycleSelectionComp.refleshData(items, selects);
                add(thirdContainer, "grow");
            }
        } else if (id == 10) {
            //更改选择组件的指示文字
            Map<Integer, String> selectionMap = selectionDictionary.get(2);
            List<String> items = new ArrayList<>();
            items.addAll(selectionMap.values());

            // The empty check matters because splitting an empty string yields one empty element,
            // which would not parse as an integer.
            String[] itemArr = selection.trim().isEmpty() ? new String[0] : selection.split(",");
            List<String> selects = new ArrayList<>();
            String selectItem = null;
            for (String it : itemArr) {
                selectItem = selectionMap.get(new Integer(it));
                if (selectItem != null) {
                    selects.add(selectItem);
                }
            }
            if (selects.isEmpty()) {
                selects.add("default");
            }

            cycleSelectionComp.refleshData(items, selects);
            add(thirdContainer, "grow");
        }

        //无周期，端点时间不可编辑
        if (id == 1) {
            cycleDeadlineComp.setDate(null);
            cycleDeadlineComp.setIsEdit(false);
        } else {
            if (!cycleDeadlineComp.isEnabled()) {
                cycleDeadlineComp.setIsEdit(true);
            }
        }

        // Rows were added or removed, so revalidate makes MigLayout recompute before the repaint.
        revalidate();
        repaint();
    }

    /**
     * Applies a custom type chosen by the user: resets the frequency to 1 and rebuilds only the
     * third row, leaving the id and type rows in place. The third row is removed first and
     * re-added last, so it stays below the second row.
     */
    private void switchCycleType(int type) {

        //Cycle Frequency
        cycleFrequencyComp.setModel(new DefaultComboBoxModel(freqDictionary.toArray()));
        int selectedFreq = 1;
        if (selectedFreq == 0) {
            cycleFrequencyComp.setSelectedItem(1);
        } else {
            cycleFrequencyComp.setSelectedItem(selectedFreq);
        }
        cycleFrequencyComp.setType(type);

        //更改选择组件的指示文字
        remove(thirdContainer);
        if (type != 1) {

            Map<Integer, String> selectionMap = selectionDictionary.get(type);
            List<String> items = new ArrayList<>();
            items.addAll(selectionMap.values());

            // The default selection is the single key derived from startTime; type 3 with a start
            // on the 15th selects day 15.
            String[] itemArr = getDefaultSelection(11, type).split(",");
            List<String> selects = new ArrayList<>();
            String selectItem = null;
            for (String it : itemArr) {
                selectItem = selectionMap.get(new Integer(it));
                if (selectItem != null) {
                    selects.add(selectItem);
                }
            }
            if (selects.isEmpty()) {
                selects.add("default");
            }

            cycleSelectionComp.refleshData(items, selects);
            add(thirdContainer, "grow");
        }

        revalidate();
        repaint();
    }

    /**
     * 获取默认选择，以开始时间为准
     */
    private String getDefaultSelection(int id, int type) {
        int i = 1;
        if (startTime != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(startTime);
            // Id 10 is tested first, so it always takes the weekday branch whatever type is
            // passed.
            if (id == 10 || type == 2) {
                // Calendar counts Sunday as 1 through Saturday as 7; subtracting 1 gives Monday 1
                // and Sunday 0, which becomes 7 to match the weekday map.
                i = cal.get(Calendar.DAY_OF_WEEK) - 1;
                if (i <= 0) {
                    i = 7;
                }
            } else if (type == 3) {
                i = cal.get(Calendar.DAY_OF_MONTH);
            } else if (type == 4) {
                // Calendar months start at 0, so March (2) becomes key 3.
                i = cal.get(Calendar.MONTH) + 1;
            }
        }
        return i + "";
    }

    /**
     * Applies an id chosen by the user: drops the second and third rows, then rebuilds them as a
     * fresh custom cycle for 11 (day type, frequency 1, no selection row) or as a weekday row
     * preselected from startTime for 10. Unlike refleshCycleData it keeps the first row and
     * ignores any stored selection.
     */
    private void switchCycleId(int id) {
        remove(secondContainer);
        remove(thirdContainer);

        //只有自定义类型才刷新类型&选择区块
        if (id == 11) {
            //Cycle Type
            cycleTypeComp.setModel(new DefaultComboBoxModel(typeDictionary.values().toArray()));

            String selectedType = typeDictionary.get(1);
            if (selectedType == null) {
                cycleTypeComp.setSelectedItem("");
            } else {
                cycleTypeComp.setSelectedItem(selectedType);
            }

            //Cycle Frequency
            cycleFrequencyComp.setModel(new DefaultComboBoxModel(freqDictionary.toArray()));
            int selectedFreq = 1;
            if (selectedFreq == 0) {
                cycleFrequencyComp.setSelectedItem(1);
            } else {
                cycleFrequencyComp.setSelectedItem(selectedFreq);
            }
            cycleFrequencyComp.setType(1);

            add(secondContainer, "grow");
        } else if (id == 10) {
            //更改选择组件的指示文字
            Map<Integer, String> selectionMap = selectionDictionary.get(2);
            List<String> items = new ArrayList<>();
            items.addAll(selectionMap.values());

            // Type 0 is passed because the id-10 branch of getDefaultSelection does not look at
            // the type.
            String[] itemArr = getDefaultSelection(id, 0).split(",");
            List<String> selects = new ArrayList<>();
            String selectItem = null;
            for (String it : itemArr) {
                selectItem = selectionMap.get(new Integer(it));
                if (selectItem != null) {
                    selects.add(selectItem);
                }
            }
            if (selects.isEmpty()) {
                selects.add("default");
            }

            cycleSelectionComp.refleshData(items, selects);
            add(thirdContainer, "grow");
        }

        //无周期，端点时间不可编辑
        if (id == 1) {
            cycleDeadlineComp.setDate(null);
            cycleDeadlineComp.setIsEdit(false);
        } else {
            if (!cycleDeadlineComp.isEnabled()) {
                cycleDeadlineComp.setIsEdit(true);
            }
        }

        revalidate();
        repaint();
    }

    /**
     * Reads the widgets back into the JSON shape that setData accepts, and returns null when the
     * shown id has no dictionary match or when any step throws, such as a frequency item that is
     * not an Integer.
     */
    public JSONObject getData() {

        JSONObject retVal = new JSONObject();

        //解析各组件有效值
        //Cycle Id
        Object cycleIdStr = cycleIdComp.getSelectedItem();
        int cycleid = 0;
        // Reverse lookup by label; with no match cycleid stays 0, which the range check below
        // turns into a null result.
        for (Map.Entry<Integer, String> entry : idDictionary.entrySet()) {
            if (entry.getValue().equals(cycleIdStr)) {
                cycleid = entry.getKey();
                break;
            }
        }

        //Cycle Deadline
        long deadline = 0;
        // The text must match yyyy-MM-dd HH:mm:ss; if it fails to parse, stringToDate logs it and
        // the deadline stays 0, and dates before the epoch are clamped to 0.
        String deadlineStr = cycleDeadlineComp.getDate();
        if (deadlineStr != null && !deadlineStr.isEmpty()) {
            Date deadlineDate = stringToDate(deadlineStr);
            if (deadlineDate != null) {
                deadline = deadlineDate.getTime();
                if (deadline < 0) {
                    deadline = 0;
                }
            }
        }

        try {
            if (cycleid > 11 || cycleid < 1) {
                return null;
            } else {
                //设置根节点CycleId
                retVal.put("cycleid", cycleid);
                //设置Deadline
                retVal.put("cycleendtime", deadline);
                //如果是自定义类型，则解析Selection值
                if (cycleid == 11) {
                    //Cycle Type
                    Object typeStr = cycleTypeComp.getSelectedItem();
                    int type = 0;
                    // A type label with no match leaves type 0, which has no selection map, so the
                    // selection step throws and getData returns null.
                    for (Map.Entry<Integer, String> entry : typeDictionary.entrySet()) {
                        if (entry.getValue().equals(typeStr)) {
                            type = entry.getKey();
                        }
                    }

                    //Cycle Frequency
                    int freq = (Integer) cycleFrequencyComp.getSelectedItem();

                    //CycleTpe的值
                    JSONObject subJson = new JSONObject();
                    subJson.put("type", type);
                    subJson.put("frequency", freq);

                    //Cycle Selection
                    if (type != 1) {
                        // The selection list reports its chosen labels as a comma-separated string
                        // through getName. Labels are matched back by walking the map in key
                        // order, so the output is ascending: Friday and Monday give '1,5'.
                        List selectionStr = Arrays.asList(cycleSelectionComp.getName().split(","));

                        StringBuilder builder = new StringBuilder();
                        Map<Integer, String> subMap = selectionDictionary.get(type);
                        for (Map.Entry<Integer, String> entry : subMap.entrySet()) {
                            if (selectionStr.contains(entry.getValue())) {
                                if (builder.toString() == null || builder.toString().isEmpty()) {
                                    builder.append(entry.getKey());
                                } else {
                                    builder.append(",").append(entry.getKey());
                                }
                            }
                        }

                        subJson.put("selection", builder.toString());
                    }

                    // Type 1 produces a cycletype without a selection key.
                    retVal.put("cycletype", subJson);
                } //自定义周内周期
                else if (cycleid == 10) {
                    List selectionStr = Arrays.asList(cycleSelectionComp.getName().split(","));

                    StringBuilder builder = new StringBuilder();
                    Map<Integer, String> subMap = selectionDictionary.get(2);
                    for (Map.Entry<Integer, String> entry : subMap.entrySet()) {
                        if (selectionStr.contains(entry.getValue())) {
                            if (builder.toString() == null || builder.toString().isEmpty()) {
                                builder.append(entry.getKey());
                            } else {
                                builder.append(",").append(entry.getKey());
                            }
                        }
                    }

                    // For id 10 the cycletype holds only the selection; ids other than 10 and 11
                    // produce no cycletype at all.
                    JSONObject subJson = new JSONObject();
                    subJson.put("selection", builder.toString());

                    retVal.put("cycletype", subJson);
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }

        return retVal;
    }

    /**
     * Uses the same pattern dateToString writes and returns null after logging when the text does
     * not match; a new formatter is built on each call.
     */
    private static Date stringToDate(String dateString) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException ex) {
            OriLog.getLogger(CycleEditPane.class).error(OriLog.logStack(ex));
        }
        return null;
    }

    @Override
    public void setBounds(int x, int y, int width, int height
    ) {
        super.setBounds(x, y, width, height);
    }

    /**
     * Only row containers are added directly to this pane, so this gives the height of the rows in
     * use; three rows of height 24 with gap 5 give 87.
     */
    public int getPaneHeight() {
        return (compHeight + topGap) * getComponentCount();
    }

    /**
     * Formats to whole seconds in the default time zone, the same pattern stringToDate parses.
     */
    public static String dateToString(Date dt) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(dt);
    }

    /**
     * One listener serves every editor event: it sets the dirty flag and, for the id and type
     * combos, rebuilds the affected rows. actionPerformed is registered on the id combo but does
     * nothing.
     */
    class Handler implements ActionListener, ItemListener, BlockSelectionListener, InputClearListener {

        @Override
        public void actionPerformed(ActionEvent e) {
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Every item event is handled whatever its state, so rows are rebuilt for the label
            // each event carries; a label with no match leaves cycleid 0 and skips the rebuild,
            // but still marks the pane dirty.
            if (e.getSource() == cycleIdComp) {
                //解析选择的item，获取相应的CycleId
                Object item = e.getItem();
                int cycleid = 0;
                for (Map.Entry<Integer, String> entry : idDictionary.entrySet()) {
                    if (entry.getValue().equals(item)) {
                        cycleid = entry.getKey();
                        break;
                    }
                }

                //根据获得的cycleId，刷新对应的界面表现
                if (cycleid > 0) {
                    switchCycleId(cycleid);
                }

                //flag dirty
                dirty = true;
            } else if (e.getSource() == cycleTypeComp) {
                //解析选择的item，获取相应的Type
                Object item = e.getItem();
                int cycletype = 0;
                for (Map.Entry<Integer, String> entry : typeDictionary.entrySet()) {
                    if (entry.getValue().equals(item)) {
                        cycletype = entry.getKey();
                        break;
                    }
                }

                //根据获得的cycletype，刷新对应的界面表现
                if (cycletype > 0) {
                    switchCycleType(cycletype);
                }

                //flag dirty
                dirty = true;
            } else if (e.getSource() == cycleFrequencyComp) {
                dirty = true;
            }
        }

        //截止日期状态改变监听
        @Override
        public void blockSelectChange(BlockSelectionEvent bse) {
            // Registered through addDateTimeSelectListener, so picking a deadline marks the pane
            // dirty.
            if (bse.getSource() == cycleDeadlineComp) {
                dirty = true;
            }
        }

        //---------截止日期清空监听
        @Override
        public void inputCleared(InputClearEvent ice) {
            // Clearing the deadline counts as a change as well.
            if (ice.getSource() == cycleDeadlineComp) {
                dirty = true;
            }
        }
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public CycleDatetime getCycleDeadlineComp() {
        return cycleDeadlineComp;
    }

    public CycleFreqComboBox getCycleFrequencyComp() {
        return cycleFrequencyComp;
    }

    public OComboBoxNoBorder getCycleIdComp() {
        return cycleIdComp;
    }

    public MultiComboBox getCycleSelectionComp() {
        return cycleSelectionComp;
    }

    /**
     * Dirty when either this pane's flag or the selection list's own flag is set, since selection
     * changes do not pass through Handler.
     */
    public boolean isDirty() {
        return dirty || cycleSelectionComp.isDirty();
    }

    /**
     * Resets both flags; setData calls this after every load that passes validation.
     */
    public void clearDirty() {
        dirty = false;
        cycleSelectionComp.clearDirty();
    }

    //----------------------------------------配置接口--------------------------------------------
    public void setLabelFont(Font font) {
        // Kept in the field and also applied directly to all five existing labels.
        defaultLabelFont = font;
        cycleIdLabel.setFont(font);
        cycleDeadlineLabel.setFont(font);
        cycleTypeLabel.setFont(font);
        cycleFrequencyLabel.setFont(font);
        cycleSelectionLabel.setFont(font);
        repaint();
    }

    /**
     * Replaces all five captions at once, storing each name and setting it on its label.
     */
    public void setLabelName(String cycleIdName, String cycleDeadlineName, String cycleTypeName, String cycleFreqName, String cycleSelectionName) {
        cycleIdLabelName = cycleIdName;
        cycleDeadlineLabelName = cycleDeadlineName;
        cycleTypeLabelName = cycleTypeName;
        cycleFrequencyLabelName = cycleFreqName;
        cycleSelectionLabelName = cycleSelectionName;

        cycleIdLabel.setText(cycleIdName);
        cycleDeadlineLabel.setText(cycleDeadlineName);
        cycleTypeLabel.setText(cycleTypeName);
        cycleFrequencyLabel.setText(cycleFreqName);
        cycleSelectionLabel.setText(cycleSelectionName);
        repaint();
    }

    /**
     * Stores the new spacing and sizes, then rebuilds the inner layouts; the rows stay attached,
     * and getPaneHeight uses the new compHeight and topGap at once.
     */
    public void setGapAndSize(int leftGap, int rightGap, int middleGap, int lbl2CompGap, int topGap, int lblWidth, int compHeight) {
        this.leftGap = leftGap;
        this.rightGap = rightGap;
        this.middleGap = middleGap;
        this.lbl2CompGap = lbl2CompGap;
        this.labelWidth = lblWidth;
        this.compHeight = compHeight;
        this.topGap = topGap;

        initLayout();
        revalidate();
        repaint();
    }
}
