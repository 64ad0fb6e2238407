/*
 * Provides the Swing editor for one time-flow record, an InfoSnippet held in TimeFlowEditorModel.
 * It builds a toolbar whose save, send and share buttons report to TimeFlowEditorController, plus
 * a scrollable form generated from the model's template path. Building the form runs
 * requireEditArea to seed labels and option lists, then refreshData to load the record's values
 * and, on a pool thread, its attachment archive. save reads the fields last stored by updateModel,
 * so updateModel must run first for the latest edits to be saved. updateType rebuilds the form
 * when the chosen type uses another template, carrying matching values across through the model's
 * all-fields map.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.TabelPanelFactory;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleDatetimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageGroupEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.cloud.share.ShareController;
import com.dordenia.app.timeflow.common.TimeFlowType;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OJImagePane;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Implements PropertyChangeListener so it can be registered on the image editor's main pane and
 * receive its "loading" events.
 */
public class TimeFlowEditorPanel extends JPanel implements PropertyChangeListener {
    private UIAdapterUtil adapterUtil;

    /**
     * Shared with the controller, which receives this panel and reaches the model through
     * getModel.
     */
    private TimeFlowEditorModel model = null;

    private TimeFlowEditorController controller = null;

    //编辑区外框间距
    private int space;

    /**
     * The three toolbar buttons start disabled and are switched together by updateState.
     */
    private OToolBarButton saveBtn;

    private OToolBarButton sendBtn;

    private OToolBarButton shareBtn;

    /**
     * Replaced by a newly generated panel in updateType when the template changes; the scroll
     * pane's viewport is then pointed at the replacement.
     */
    private MainContentPanel editArea;

    private JScrollPane scrollPane;

    /**
     * Path of the temporary archive holding the record's unstructured data; it is null when
     * loading fails, and it is written from pool-thread tasks.
     */
    private String filepath;

    /**
     * Set by updateType when the template changes and cleared only by save, so isDirty stays true
     * after a template switch even if no field was edited.
     */
    private boolean switchTemplate;

    /**
     * The controller is created before init because init registers it as the listener of the
     * buttons and of the type combo box.
     */
    public TimeFlowEditorPanel(TimeFlowEditorModel model) {
        this.model = model;
        controller = new TimeFlowEditorController(this);
        adapterUtil = UIAdapterUtil.getInstance();
        // The spacing base size is used halved for the toolbar insets and doubled for the gap
        // after the save button.
        space = adapterUtil.getGlobalBaseSize("SPACING");
        init();
    }

    private void init() {
        this.setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
        // One full-width column with two rows, the toolbar and a growing editor row, with no gap
        // between them.
        this.setLayout(new MigLayout("insets 0", "[100%]", "[]0[grow]"));

        OJImagePane btnArea = new OJImagePane(adapterUtil.getLocalImage("timeflow/editor/bg.jpg"), "Scaled");
        btnArea.setOpaque(false);
        btnArea.setLayout(new MigLayout("insets " + space / 2, "[100%, right]", ""));
        saveBtn = new OToolBarButton();
        // Each button gets an enabled image, a disabled image, and the enabled image again, in the
        // order setButtonIcons expects.
        Image[] images = new Image[]{
                adapterUtil.getLocalImage("timeflow/editor/save_enabled.png"),
                adapterUtil.getLocalImage("timeflow/editor/save_disabled.png"),
                adapterUtil.getLocalImage("timeflow/editor/save_enabled.png")
        };
        saveBtn.setButtonIcons(images);
        saveBtn.setText(adapterUtil.getGlobalString("Global_Button_Save"));
        saveBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        saveBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        // The action command is how the shared controller tells the three buttons apart.
        saveBtn.setActionCommand("SAVE");
        saveBtn.addActionListener(controller);
        saveBtn.setEnabled(false);
        // The trailing "!" in the MigLayout height makes the component height exact rather than a
        // minimum.
        btnArea.add(saveBtn, "cell 0 0, gapright " + space * 2 + ", h " + adapterUtil.getGlobalBaseSize
                ("COMP_HEIGHT") + "!");

        sendBtn = new OToolBarButton();
        images = new Image[]{
                adapterUtil.getLocalImage("timeflow/editor/savesend_enabled.png"),
                adapterUtil.getLocalImage("timeflow/editor/savesend_disabled.png"),
                adapterUtil.getLocalImage("timeflow/editor/savesend_enabled.png")
        };
        sendBtn.setButtonIcons(images);
        sendBtn.setText(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_Send"));
        sendBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        sendBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        sendBtn.setActionCommand("SEND");
        sendBtn.setEnabled(false);
        sendBtn.addActionListener(controller);
        btnArea.add(sendBtn, "cell 0 0, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");

        shareBtn = new OToolBarButton();
        images = new Image[]{
                adapterUtil.getLocalImage("timeflow/editor/share_enabled.png"),
                adapterUtil.getLocalImage("timeflow/editor/share_disabled.png"),
                adapterUtil.getLocalImage("timeflow/editor/share_enabled.png")
        };
        shareBtn.setButtonIcons(images);
        shareBtn.setText(adapterUtil.getLocalString("TimeFlow_Share_Btn_Share"));
        shareBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        shareBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        shareBtn.setActionCommand("SHARE");
        shareBtn.addActionListener(controller);
        shareBtn.setEnabled(false);
        btnArea.add(shareBtn, "cell 0 0, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");
        this.add(btnArea, "span, growx");

        // requireEditArea runs before refreshData so the labels, the type options and the
        // dictionary lists are in place before the record's own values are written into the form.
        editArea = TabelPanelFactory.createPanel(model.getTplPath());
        requireEditArea();
        refreshData(true);
        scrollPane = new JScrollPane(editArea);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(true);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Horizontal scrolling is turned off, so the form has to fit the viewport width.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        OScrollBar scrollBar = new OScrollBar(SwingConstants.VERTICAL, adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        scrollPane.setVerticalScrollBar(scrollBar);
        this.add(scrollPane, "span, grow");
    }

    /**
     * Walks every field name in the template's Td map and collects its initial values into one
     * map. Label fields containing "/sname" get localized text, "type" gets the list of type
     * names, and "beforetimelen" and "cycle_type" get sorted dictionary option lists. The map is
     * applied with a single setResult at the end.
     */
    private void requireEditArea() {
        Set<String> keySet = editArea.getConverter().getTdMap().keySet();
        Map<String, Object> initdata = new HashMap<>();
        for (String name : keySet) {
            if (name.contains("/sname")) {
                // The resource key depends on the template code: field "title/sname" under
                // template "20602" looks up "TimeFlow_Editor_Label_title2". Under any other
                // template code, no label text is put.
                if (model.getCurrentType().getTemplate().equals("20601")) {
                    initdata.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name
                            .replaceAll("/sname", "")));
                } else if (model.getCurrentType().getTemplate().equals("20602")) {
                    initdata.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name
                            .replaceAll("/sname", "") + "2"));
                } else if (model.getCurrentType().getTemplate().equals("20401")) {
                    initdata.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name
                            .replaceAll("/sname", "") + "3"));
                }
                // Required-field labels are restyled as left-aligned small red text; the cast
                // assumes the component is a LabelEditor.
                if (name.contains("required")) {
                    LabelEditor labelEditor = (LabelEditor) editArea.getCompByFieldname(name);
                    labelEditor.setHorizontalAlignment(SwingConstants.LEFT);
                    labelEditor.setForeground(adapterUtil.getGlobalColor("RED"));
                    labelEditor.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
                }
                continue;
            } else if (name.equals("type")) {
                if (model.getTypes() != null && !model.getTypes().isEmpty()) {
                    Map<String, Object> value = new HashMap<>();
                    List<String> option = new ArrayList<String>();
                    for (TimeFlowType type : model.getTypes()) {
                        option.add(type.getNodeName());
                    }
                    value.put("option", option);
                    initdata.put(name, value);
                }
                // The item listener is added even when no type options were supplied, so the
                // controller still hears selection changes.
                ComboBoxEditor typeBoxEditor = (ComboBoxEditor) editArea.getCompByFieldname(name);
                typeBoxEditor.addItemListener(controller);
                continue;
            } else if (name.contains("beforetimelen")) {
                List<DatadictItem> items = OISEditorProcessor.lookDatadicts("before_timelength").getDictItems();
                // When the left item's code is "-1" it sorts first; otherwise codes compare as
                // doubles, so "5" precedes "30" even though "30" comes first as a string. A code
                // that is not numeric makes parseDouble throw NumberFormatException.
                Comparator comparator = new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 != null && o2 != null) {
                            DatadictItem item1 = (DatadictItem) o1;
                            DatadictItem item2 = (DatadictItem) o2;
                            if (item1.getCode().equals("-1")) {
                                return -1;
                            }
                            Double code1 = Double.parseDouble(item1.getCode());
                            Double code2 = Double.parseDouble(item2.getCode());
                            return code1.compareTo(code2);
                        }
                        return 0;
                    }
                };
                Collections.sort(items, comparator);
                ArrayList<String> optVals = new ArrayList<>();
                ArrayList<String> optCodes = new ArrayList<>();
                // Items valued "abandon" are skipped. When a value repeats, the earlier entry is
                // removed and the later one is appended, so the last code wins and moves to the
                // end: A(1), B(2), A(3) gives values [B, A] and codes [2, 3].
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
                // "option" and "optioncode" are parallel lists, so index i of one matches index i
                // of the other.
                HashMap<String, Object> values = new HashMap<>();
                values.put("option", optVals);
                values.put("optioncode", optCodes);
                initdata.put(name, values);
            }
            // This is a separate if rather than an else-if, so it is still checked for names that
            // took the beforetimelen branch.
            if (name.contains("cycle_type")) {
                List<DatadictItem> items = OISEditorProcessor.lookDatadicts
                        ("cycle_type").getDictItems();
                Comparator comparator = new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 != null && o2 != null) {
                            DatadictItem item1 = (DatadictItem) o1;
                            DatadictItem item2 = (DatadictItem) o2;
                            if (item1.getCode().equals("-1")) {
                                return -1;
                            }
                            Double code1 = Double.parseDouble(item1.getCode());
                            Double code2 = Double.parseDouble(item2.getCode());
                            return code1.compareTo(code2);
                        }
                        return 0;
                    }
                };
                Collections.sort(items, comparator);
                HashMap<String, Object> values = new HashMap<>();
                // LinkedHashMaps keep the sorted parent order. Parent values map to child values
                // and parent codes map to child codes, with null for parents that have no
                // children.
                LinkedHashMap<String, List<String>> option = new LinkedHashMap<>();
                LinkedHashMap<String, List<String>> optionCode = new
                        LinkedHashMap<>();
                for (int i = 0; i < items.size(); i++) {
                    DatadictItem datadictItem = items.get(i);
                    if (datadictItem.getChildren() != null && !datadictItem.getChildren().isEmpty()) {
                        List<DatadictItem> children = datadictItem.getChildren();
                        List<String> childVals = new ArrayList<>();
                        List<String> childCodes = new ArrayList<>();
                        for (int j = 0; j < children.size(); j++) {
                            childVals.add(children.get(j).getValue());
                            childCodes.add(children.get(j).getCode());
                        }
                        option.put(datadictItem.getValue(), childVals);
                        optionCode.put(datadictItem.getCode(), childCodes);
                    } else {
                        option.put(datadictItem.getValue(), null);
                        optionCode.put(datadictItem.getCode(), null);
                    }
                }
                // The cycle editor starts with input "1".
                String inputVal = "1";
                values.put("input", inputVal);
                values.put("option", option);
                values.put("optioncode", optionCode);
                initdata.put(name, values);
            }
        }
        editArea.setResult(initdata);
    }

    /**
     * Loads the model's record into the form. When flag is true, it also fetches the attachment
     * archive on the thread pool.
     */
    public void refreshData(boolean flag) {
        InfoSnippet node = model.getInfoSnippet();
        Map<String, Object> result = transferInfoSnippetToResult(node);
        // The full field snapshot is kept in the model so that updateType can carry values into a
        // rebuilt form.
        model.setAllFields(result);
        editArea.setResult(result);
        // For types whose path contains "2005", cycle defaults follow the start time. The cycle
        // gets "10" plus the start's weekday, and the end date gets the start plus one day. The
        // lenient default Calendar rolls the day over, so the 31st of a 31-day month becomes the
        // 1st of the next month.
        if (model.getCurrentType().getFullPathList().contains("2005")) {
            Object startValue = editArea.getCompByFieldname("procstarttime").getValue();
            CycleEditor cycleEditor = (CycleEditor) editArea.getCompByFieldname("cycle_type");
            CycleDatetimeEditor datetimeEditor = (CycleDatetimeEditor)editArea.getCompByFieldname("cycle_endtime");
            if (startValue instanceof Date) {
                Date start = (Date) startValue;
                cycleEditor.setDefaultValue("10", TimeFlowUtils.dateToWeek(start));
                datetimeEditor.getModel().setStartDate(start);
                Calendar cal = Calendar.getInstance();
                cal.setTime(start);
                cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
                datetimeEditor.setDefaultDate(cal.getTime());
            }
        }
        if (flag) {
            // Runs off the event thread so that downloading the archive does not block the UI.
            Runnable task = new Runnable(){
                @Override
                public void run() {
                    if (model.getCurrentType().getFullPathList().contains("2005")) {
                        InfoSnippet info = model.getInfoSnippet();
                        // Uses a per-call file name "open-<current millis>.zip" inside the
                        // temporary data directory.
                        filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + "open-" + new Date()
                                .getTime() + ".zip";
                        File tmp = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
                        // The directory is created before loading so that loadUnstruData has
                        // somewhere to write the archive.
                        if (!tmp.exists()) {
                            tmp.mkdirs();
                        }
                        boolean flag = OISEditorProcessor.loadUnstruData(
                                info.getId(), filepath, info.getTpid());
                        // A failed load stores a null path in the model and hands null to the
                        // image editor.
                        if (!flag) {
                            filepath = null;
                        }
                        model.setFilePath(filepath);
                        ImageGroupEditor editor = (ImageGroupEditor) editArea.getCompByFieldname
                                ("addimage");
                        // Subscribes this panel to the image pane so that its "loading" events
                        // enable or disable the toolbar; this happens each time the task runs.
                        editor.getMainPane().addPropertyChangeListener(TimeFlowEditorPanel.this);
                        editor.setValue(filepath);
                    } else if (model.getCurrentType().getFullPathList().contains("2003")) {
                    }
                }
            };
            DordeniaThreadPoolExecutor.getExecutor().execute(task);
        }
    }

    /**
     * true disables all three buttons and false enables all three.
     */
    public void updateState(boolean bLoading) {
        if (bLoading) {
            saveBtn.setEnabled(false);
            sendBtn.setEnabled(false);
            shareBtn.setEnabled(false);
        } else {
            saveBtn.setEnabled(true);
            sendBtn.setEnabled(true);
            shareBtn.setEnabled(true);
        }
    }

    /**
     * Copies the form's current values into both the current-field map that save reads and the
     * all-field snapshot that updateType uses.
     */
    public void updateModel() {
        Map<String, Object> result = editArea.getResult();
        model.setCurrentFields(result);
        model.setAllFields(result);
    }

    /**
     * The type argument becomes the ability type of the record's source.
     */
    public void save(String type) {
        Map<String, Object> cacheData = model.getCurrentFields();
        InfoSnippet info = model.getInfoSnippet();
        // 切换模板
        boolean changeType = model.isChangeType();
        // This branch handles a record that already has a non-blank id. On a type change, the
        // record is moved to the new type's default node, its unstructured data is handed to the
        // moved copy, and the old record is deleted; work then continues on the moved copy.
        if (info.getId() != null && !info.getId().trim().isEmpty()) {
            if (changeType) {
                InfoSnippet newInfo = OISEditorProcessor.moveInfoSnippet(info.getId(),
                        model.getCurrentType().getDefaultNodeId());
                OISEditorTool.handleUnstrucData(info, newInfo);
                OISEditorProcessor.deleteInfoSnippet(info.getId(), "OriTimeFlow", true);
                info = newInfo;
            }
            // Converts the cached form values into the record and attaches the "addimage" value,
            // cast to UnstruData, as its unstructured data.
            info = transferResultToInfoSnippet(cacheData, info);
            UnstruData data = (UnstruData)cacheData.get("addimage");
            info.setUnstruData(data);
            // A moved record always asks for a fresh serial number when others share its title; an
            // unmoved record keeps its own serial unless it conflicts.
            if (changeType) {
                requireSerialNo(info, false);
            } else {
                requireSerialNo(info, true);
            }
        } else {
            // For a record without an id, a type change starts from a fresh snippet initialized at
            // the new type's default node; otherwise the model's snippet is reused.
            if (changeType) {
                info = OISEditorProcessor.initInfoSnippet(model.getCurrentType().getDefaultNodeId());
            }
            info = transferResultToInfoSnippet(cacheData, info);
            UnstruData data = (UnstruData)cacheData.get("addimage");
            info.setUnstruData(data);
            requireSerialNo(info, false);
        }
        // A missing source is created with a fixed source id, the channel "OriTimeFlow" and source
        // type 0; an existing source only has its ability type updated.
        if (info.getSource() == null) {
            InfoSource source = new InfoSource();
            source.setAbilityType(type);
            source.setSrcId("a3447940-3682-1350-c354-47e751052");
            source.setSrcChannel("OriTimeFlow");
            source.setSrcType(0);
            info.setSource(source);
        } else {
            info.getSource().setAbilityType(type);
        }
        // An existing id without a type change is updated in place. Every other case creates a
        // record and stores the id it returns.
        if (info.getId() != null && !changeType) {
            OISEditorProcessor.updateInfoSnippet(info);
        } else {
            String id = OISEditorProcessor.createInfoSnippet(info);
            info.setId(id);
        }
        // After saving, the template-switch flag is cleared, the model takes the saved record, and
        // the window title shows the record's "localtitle".
        switchTemplate = false;
        model.setInfoSnippet(info);
        controller.getEditor().setTitle((String)info.getMainstruct().get("localtitle"));
    }

    /**
     * Gives the record a "serialno" that tells it apart from other records with the same node and
     * "localtitle". If the stored copy of this record already has a positive serial, that serial
     * is reused unchanged. Otherwise the record's own entry is dropped from the list, and the
     * highest serial among the others (at least 1) is found. The record takes max+1 when useOld is
     * false or on conflict, for example others 1 and 3 with own 3 gives 4.
     */
    public void requireSerialNo(InfoSnippet info, boolean useOld) {
        List<InfoSnippet> infos = TfExplorerProcessor.getInfoSnippets(
                info.getNodeid(), (String)info.getMainstruct().get("localtitle"));
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getId().equals(info.getId())) {
                Object ownSerial = infos.get(i).getMainstruct().get("serialno");
                // The cast unboxes the stored value, so "serialno" is expected to be an Integer.
                int serialno = ownSerial != null ? (int)ownSerial : 0;
                if (serialno > 0) {
                    info.getMainstruct().put("serialno", serialno);
                    return;
                } else {
                    // Removing at i is followed by break, so the loop never reads past the removed
                    // element.
                    infos.remove(i);
                    break;
                }
            }
        }
        // With no other records under the same title, the record's serial is left as it is.
        if (infos == null || infos.isEmpty()) {
            return;
        }
        int serialNo = 0;
        if (info.getMainstruct().get("serialno") != null &&
                (int)info.getMainstruct().get("serialno") > 0) {
            serialNo = (int)info.getMainstruct().get("serialno");
        }
        // A conflict is an equal serial among the others, or, when the record has no serial (0),
        // any other record having one. Example: own 0 and another with 1 gives a conflict, so the
        // serial becomes 2.
        boolean conflict = false;
        int maxSerialNo = 1;
        for (InfoSnippet inf : infos) {
            Object serialno = inf.getMainstruct().get("serialno");
            if (serialno != null) {
                int serial = (int)serialno;
                if (serial > maxSerialNo) {
                    maxSerialNo = serial;
                }
                if (serialNo != 0) {
                    if (serial == serialNo) {
                        conflict = true;
                    }
                } else {
                    conflict = true;
                }
            }
        }
        if (maxSerialNo == 0) {
            maxSerialNo = 1;
        }
        // With no conflict and useOld true, an existing serial such as 2 among others 1 and 3 is
        // kept.
        if (conflict || !useOld) {
            info.getMainstruct().put("serialno", maxSerialNo + 1);
        }
    }

    /**
     * The record counts as changed if the editor reports structured or unstructured changes, or if
     * the template was switched since the last save.
     */
    public boolean isDirty() {
        if (editArea.isDirtyStrucData() || editArea.isDirtyUnstrucData()
                || switchTemplate) {
            return true;
        }
        return false;
    }

    /**
     * Resets only the editor's own flags; switchTemplate stays as it is until save.
     */
    public void clearDirty() {
        editArea.clearDirty();
    }

    /**
     * Wraps the form values under "content" and passes them to the shared converter together with
     * the current editor and the record's template flag.
     */
    private InfoSnippet transferResultToInfoSnippet(Map<String, Object> result, InfoSnippet info) {
        Map<String, Object> data = new HashMap<>();
        data.put("content", result);
        InfoSnippet tmp_info = OISEditorTool.tranferISData(editArea, info, info.getIstemplate(), data);
        return tmp_info;
    }

    /**
     * Builds the editor value map from the record through the component and Td maps, then overlays
     * the localized labels as requireEditArea does. Unlike requireEditArea, it also sets "input"
     * to the current type's name so the combo shows it, and it matches "type" case-insensitively.
     */
    private Map<String, Object> transferInfoSnippetToResult(InfoSnippet info) {
        HashMap<String, JComponent> compMap = editArea.getParser().getCompMap();
        HashMap<String, Td> tdMap = editArea.getConverter().getTdMap();
        Map<String, Object> result = OISEditorTool.createMainStructMap(info, compMap, tdMap);
        Set<String> keySet = editArea.getConverter().getTdMap().keySet();
        for (String name : keySet) {
            if (name.contains("/sname")) {
                if (model.getCurrentType().getTemplate().equals("20601")) {
                    result.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name
                            .replaceAll("/sname", "")));
                } else if (model.getCurrentType().getTemplate().equals("20602")) {
                    result.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name
                            .replaceAll("/sname", "") + "2"));
                } else if (model.getCurrentType().getTemplate().equals("20401")) {
                    result.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name
                            .replaceAll("/sname", "") + "3"));
                }
                if (name.contains("required")) {
                    LabelEditor labelEditor = (LabelEditor) editArea.getCompByFieldname(name);
                    labelEditor.setHorizontalAlignment(SwingConstants.LEFT);
                    labelEditor.setForeground(adapterUtil.getGlobalColor("RED"));
                    labelEditor.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
                }
            } else if (name.equalsIgnoreCase("type")) {
                if (model.getTypes() != null && !model.getTypes().isEmpty()) {
                    Map<String, Object> value = new HashMap<>();
                    List<String> option = new ArrayList<String>();
                    for (TimeFlowType type : model.getTypes()) {
                        option.add(type.getNodeName());
                    }
                    value.put("option", option);
                    value.put("input", model.getCurrentType().getNodeName());
                    result.put(name, value);
                }
            }
        }
        return result;
    }

    /**
     * Each call makes a new ShareController for the given record id and locks the editor window
     * while sharing runs.
     */
    public void share(String id) {
        ShareController shareController = new ShareController();
        shareController.getModel().setTimecardId(id);
        shareController.setLockingFrame(controller.getEditor());
        shareController.startShare();
    }

    /**
     * Closes the image editor, then deletes the record's unstructured data file when its path is
     * non-blank and the file exists; the result of delete is not checked.
     */
    public void close() {
        InfoSnippet info = model.getInfoSnippet();
        ImageGroupEditor editor = (ImageGroupEditor) editArea.getCompByFieldname
                ("addimage");
        editor.closeEditor();
        String path = null;
        if (info.getUnstruData() != null) {
            path = info.getUnstruData().getPath();
        }
        if (path != null && !path.trim().equals("")) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public TimeFlowEditorModel getModel() {
        return model;
    }

    public TimeFlowEditorController getController() {
        return controller;
    }

    /**
     * Both accessors act on whichever panel is current, which changes after updateType rebuilds
     * the form.
     */
    public Map<String, Object> getResult() {
        return editArea.getResult();
    }

    public void setResult(Map<String, Object> map) {
        editArea.setResult(map);
    }

    public MainContentPanel getEditArea() {
        return editArea;
    }

    /**
     * Reacts only to "loading". Button updates are posted to the Swing event thread because the
     * event can come from the pool thread that called setValue on the image editor.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("loading")) {
            final boolean flag = (boolean) evt.getNewValue();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateState(flag);
                }
            });
        }
    }

    /**
     * Switches the record to the type whose node name matches. If the node id is unchanged,
     * nothing happens. If only the node differs, the model's type is replaced. If the template
     * differs too, the form is rebuilt.
     */
    public void updateType(String type) {
        TimeFlowType newType = null;
        for (TimeFlowType tp : model.getTypes()) {
            if (tp.getNodeName().equals(type)) {
                newType = tp;
                break;
            }
        }
        if (!newType.getNodeId().equals(model.getCurrentType().getNodeId())) {
            if (!newType.getTemplate().equals(model.getCurrentType().getTemplate())) {
                // The old form's values are saved to the all-field snapshot before a panel is
                // built from the new template path and seeded by requireEditArea.
                switchTemplate = true;
                model.setCurrentType(newType);
                Map<String, Object> result = editArea.getResult();
                model.setAllFields(result);
                editArea = TabelPanelFactory.createPanel(model.getTplPath());
                requireEditArea();
                Map<String, Object> newResult = editArea.getResult();
                // Only keys present in both templates take the old values; for example, a "title"
                // field in both templates keeps its text.
                for (Map.Entry<String, Object> entry : newResult.entrySet()) {
                    if (model.getAllFields().containsKey(entry.getKey())) {
                        entry.setValue(model.getAllFields().get(entry.getKey()));
                    }
                }
                // A carried-over value that is a plain input rather than an option map is
                // rewrapped with the full type list and that input. If there are no types, "type"
                // is left out.
                Object typeInput = newResult.remove("type");
                if (!(typeInput instanceof Map)) {
                    if (model.getTypes() != null && !model.getTypes().isEmpty()) {
                        Map<String, Object> value = new HashMap<>();
                        List<String> option = new ArrayList<String>();
                        for (TimeFlowType tp : model.getTypes()) {
                            option.add(tp.getNodeName());
                        }
                        value.put("option", option);
                        value.put("input", typeInput);
                        newResult.put("type", value);
                    }
                }

                // The dictionary option maps for the cycle and notification fields are fetched
                // again and the carried input is set on them, even when that input is null.
                Object cycleTypeInput = newResult.remove("cycle_type");
                if (!(cycleTypeInput instanceof Map)) {
                    Map<String, Object> cycleTypeMap = TfExplorerProcessor.getCycleTypeDataDict();
                    cycleTypeMap.put("input", cycleTypeInput);
                    newResult.put("cycle_type", cycleTypeMap);
                }

                Object beforeTimeInput =
                        newResult.remove("beforetimelen");
                if (!(beforeTimeInput instanceof Map)) {
                    Map<String, Object> beforeTimeMap = TfExplorerProcessor
                            .getBeforeNotifyTimeDataDict();
                    beforeTimeMap.put("input", beforeTimeInput);
                    newResult.put("beforetimelen", beforeTimeMap);
                }
                // The attachment is pulled out of the map before setResult and is loaded into the
                // image editor by the pool task below.
                final UnstruData data = (UnstruData)newResult.remove("addimage");
                editArea.setResult(newResult);
                // Reapplies the same start-time-based cycle defaults that refreshData sets.
                if (model.getCurrentType().getFullPathList().contains("2005")) {
                    Object startValue = editArea.getCompByFieldname("procstarttime").getValue();
                    CycleEditor cycleEditor = (CycleEditor) editArea.getCompByFieldname("cycle_type");
                    CycleDatetimeEditor datetimeEditor = (CycleDatetimeEditor) editArea.getCompByFieldname("cycle_endtime");
                    if (startValue instanceof Date) {
                        Date start = (Date) startValue;
                        cycleEditor.setDefaultValue("10", TimeFlowUtils.dateToWeek(start));
                        datetimeEditor.getModel().setStartDate(start);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(start);
                        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
                        datetimeEditor.setDefaultDate(cal.getTime());
                    }
                }
                Runnable task = new Runnable(){
                    @Override
                    public void run() {
                        if (model.getCurrentType().getFullPathList().contains("2005")) {
                            filepath = data.getPath();
                            ImageGroupEditor editor = (ImageGroupEditor) editArea.getCompByFieldname
                                    ("addimage");
                            editor.getMainPane().addPropertyChangeListener(TimeFlowEditorPanel.this);
                            editor.setValue(filepath);
                        } else if (model.getCurrentType().getFullPathList().contains("2003")) {
                        }
                    }
                };
                DordeniaThreadPoolExecutor.getExecutor().execute(task);
                // The viewport is pointed at the new panel, and revalidate and repaint make the
                // layout pick up the replacement.
                scrollPane.setViewportView(editArea);
                this.revalidate();
                this.repaint();
            } else {
                model.setCurrentType(newType);
            }
            // Only records that have never been saved get a title made of the localized "new"
            // label and the new type name.
            if (model.getInfoSnippet().getId() == null) {
                controller.getEditor().setTitle(UIAdapterUtil.getInstance().getLocalString("TimeFlow_View_Toolbar_New") + " " + model.getCurrentType().getNodeName());
            }
        }
    }
}
