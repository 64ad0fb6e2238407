/*
 * Builds and drives the editor window for creating one info snippet: a toolbar with a path
 * switcher and template-defined buttons above a horizontal split, with the structured and
 * unstructured composite editor on the left and annotation, connection and search tabs on the
 * right. The constructor only wires the controller, registers for model changes and starts the
 * model's first init thread. Components are built later, on the event dispatch thread, when the
 * model reports change type 5, in the order init, initComponents, addComponents. Buttons stay
 * disabled until the unstructured editor has loaded. Later model events show the saving overlay,
 * report failures, or close the editor or hand an OPEN batch model to listeners. The btns map,
 * compositeEditor and the init flag are shared by these steps, and init decides whether closing
 * needs a dirty check.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.basic.CycleDatetime;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorWholeController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorWholeModel;
import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorParamEngine;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.AddAttachInfoButton;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISConnectPaneGroup;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISSearchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchButton;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OSplitPane;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalFolder;
import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalTitleFolder;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.VerticalFolderModel;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.app.explorer.widget.sync.ExplorerAutoSyncManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Implements ComponentListener only to follow resizes of the split pane, which it registers itself
 * on in initComponents.
 */
public class OISEditorWholePanel extends OISEditorPanel implements ComponentListener {

    /**
     * Same object as parentModel, narrowed by a cast in the constructor, so the panel model passed
     * in must be an OISEditorWholeModel.
     */
    private OISEditorWholeModel model;
    /**
     * Receives the actions of the toolbar buttons, menu items, connect-pane add button, path
     * switcher, folder events and the unstructured editor events registered in
     * initMainStructPanel.
     */
    private OISEditorWholeController controller;

    /**
     * Left side of the split; it holds compositeEditor in its center.
     */
    private JPanel panelLeft;
    /**
     * Right side of the split: the three info buttons on top and the annotation/connect/search
     * tabs in the center.
     */
    private JPanel panelRight;
    private OSplitPane splitPane;

    private OToolBar toolBar;
    private OPercPathSwitchButton switcher;

    /**
     * Structured editor together with the embedded unstructured data editor.
     */
    private MainContentPanel compositeEditor;
    /**
     * Owns the annotation pane; its controller is also registered on the unstructured editor and
     * given that editor in initMainStructPanel.
     */
    private AnnoViewProxy annoViewProxy;
    private OISConnectPaneGroup connectPane;
    private OISSearchPanel searchPanel;
    private OPopupMenu popupMenuMore;
    private OPopupMenu popupMenuAttach;

    private IUnstruEditor unstruEditor;
    /**
     * Rebuilt on each getValue call; holds the "annotation" list and, when present, the "content"
     * map passed to OISEditorTool.tranferISData.
     */
    private Map<String, Object> data;

    /**
     * Toolbar buttons keyed by the template cell name, plus "delete" added after "saveas". Created
     * in init(), so it is null until the model reports change type 5 with a success return code.
     */
    private Map<String, JComponent> btns;
    /**
     * Title field cached by selectTopicComp's deferred runnable; once set,
     * loadUnstrucEditorSuccess refocuses it instead of looking it up again.
     */
    private TextFieldEditor text;
    /**
     * Turns true only at the end of the successful initialization runnable; while false, canClose
     * and doBeforeClosed close at once without a dirty check.
     */
    private boolean init = false;

    /**
     * Records timing marks around saving and reopening the saved snippet.
     */
    private PerformLogger performLogger = new PerformLogger();
    /**
     * Built on first use by getPopupMenuAddAttachWay and reused afterwards.
     */
    private OPopupMenu popupMenuAddAttachWay;

    /**
     * No components are created here; the waiting panel shows the init tip until the model's init
     * thread reports back through fireISEditorModelChanged.
     */
    public OISEditorWholePanel(OISEditorPanelModel model) {
        super(model);
        this.model = (OISEditorWholeModel) parentModel;
        // The listener is registered before startInitFirstThread, so the completion event from
        // that thread cannot arrive before the panel listens.
        this.model.addISEditorModelChangeListener(this);
        this.controller = new OISEditorWholeController();
        this.controller.setPage(this);
        this.controller.setModel(this.model);
        this.waitingPanel.getModel().setTips(this.adapter.getLocalString("ISEditor_WholePanel_Tip_Init"));
        this.waitingPanel.repaint();

        // Last step of the constructor; everything the change-type-5 handler uses (controller,
        // listener registration) is already set up.
        this.model.startInitFirstThread();
    }

    /**
     * Must run before initComponents, which fills this map while building the toolbar.
     */
    public void init() {
        this.btns = new HashMap<>();
    }

    @Override
    public void initComponents() {
        // Builds all components once. It needs btns from init() and finishes with
        // initMainStructPanel, which reads the annotation pane created here.
        this.panelLeft = new JPanel();
        this.panelLeft.setLayout(new BorderLayout());
        this.panelRight = new JPanel(new BorderLayout());

        this.panelLeft.setBackground(this.adapter.getGlobalColor("SOFT_BLUE"));
        this.panelRight.setBackground(this.adapter.getLocalColor("BACKGROUND_CYAN"));

        JPanel panelMoreInfo = new JPanel();
        panelMoreInfo.setBackground(this.adapter.getLocalColor("BACKGROUND_CYAN"));
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setHgap(model.getSpace());
        panelMoreInfo.setLayout(flowLayout);
        OButtonEx btnProperty = this.createButton(this.adapter.getLocalString("Pips_Menu_Prop"), "PROP");
        OButtonEx btnUsage = this.createButton(this.adapter.getLocalString("Pips_Menu_Usage"), "USAGE");
        OButtonEx btnTrace = this.createButton(this.adapter.getLocalString("Pips_Menu_Trace"), "TRACE");
        // three buttons share the width of the connect area
        int btnW = (LayoutUtil.getConnectWidth() - model.getSpace() * 6) / 3;
        // The computed btnW replaces the text-based width set in createButton; with a connect
        // width of 300 and a space of 5, each button is (300 - 30) / 3 = 90 wide. All three take
        // their height from btnProperty's default.
        btnProperty.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
        btnUsage.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
        btnTrace.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));

        // These three are not put in btns, so setBtnEnabled and setViewEditable leave them as they
        // are here.
        btnProperty.setEnabled(false);
        btnTrace.setEnabled(false);
        btnUsage.setEnabled(false);

        panelMoreInfo.add(btnProperty);
        panelMoreInfo.add(btnUsage);
        panelMoreInfo.add(btnTrace);

        // Panel height is the button height plus one space above and one below.
        panelMoreInfo.setPreferredSize(new Dimension(LayoutUtil.getConnectWidth(), btnProperty.getDefaultSize().height + model.getSpace() * 2));
        this.panelRight.add(panelMoreInfo, BorderLayout.NORTH);

        OTabbedPane tabbedPane = this.createSearchAndAnnoPane();

        // One growing column with the annotation pane in a 30% row and the connect pane in a 70%
        // row, inset by the model's space.
        JPanel panelAnnoAndConnect = new JPanel(new MigLayout("inset " + model.getSpace(), "[grow]", "[grow,30%][grow,70%]"));
        panelAnnoAndConnect.setBackground(this.adapter.getLocalColor("BACKGROUND_CYAN"));

        this.annoViewProxy = new AnnoViewProxy(model.getInfoSnippet(), this, true);
        // Starts from the snippet's existing relations; getValue later reads the relations back
        // from this pane into the saved snippet.
        this.connectPane = new OISConnectPaneGroup(null, model.getInfoSnippet().getRelations(), model.getInfoSnippet());
        this.connectPane.getBtnAdd().addActionListener(this.controller);

        panelAnnoAndConnect.add(this.annoViewProxy.getAnnoPane(), "growx,growy,wrap");
        panelAnnoAndConnect.add(this.connectPane, "growx,growy");

        this.searchPanel = new OISSearchPanel(null);
        tabbedPane.addItem("annoAndconnect", this.adapter.getLocalString("ISEditor_Title_AnnoAndConnect"), panelAnnoAndConnect);
        tabbedPane.addItem("search", this.adapter.getLocalString("ISEditor_Button_Search"), searchPanel);
        // Index 0 is the annotation-and-connect tab, added first, so it is shown on open.
        tabbedPane.selectItem(0);
        this.panelRight.add(tabbedPane, BorderLayout.CENTER);

        // The split pane places the editor on the left and the tools on the right; this panel
        // follows its resizes, and the controller gets its horizontal folder events.
        this.splitPane = new OSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, this.panelLeft, this.panelRight);
        this.splitPane.addComponentListener(this);
        this.splitPane.addHorizontalFolderListener(this.controller);
        this.splitPane.setContinuousLayout(true);
        this.splitPane.setBorder(null);
        this.splitPane.setOpaque(false);
        this.splitPane.setDividerSize(this.adapter.getLocalBaseSize("ISEDITOR_COMP_FOLDER_SIZE"));
        this.splitPane.setOneTouchExpandable(false);

        this.toolBar = new OToolBar(55, 45);
        this.toolBar.setBackgroundImage(this.adapter.getGlobalImage("/basic/app/tbback.png"));
        int alignType = 2;

        // The switcher shows the frame title, defaults to the full name of the model's switch
        // path, and offers the LIFE and INFORMATION paths taken from the perc node.
        this.switcher = new OPercPathSwitchButton();
        this.switcher.getButtonModel().setTitle(model.getFrameTitle());
        this.switcher.getButtonModel().setDefault(model.getPercpathFullname(model.getSwitchPath()));
        this.switcher.setPath(OPercPathSwitchButtonModel.LIFE, model.getPercnode().getInhertitleName());
        this.switcher.setPath(OPercPathSwitchButtonModel.INFORMATION, model.getPercnode().getInfocatName());
        this.switcher.getButtonModel().addPathSwitchListener(this.controller);
        this.toolBar.addItem(this.switcher, alignType, "100%", "100%");

        alignType = 4;
        // The snippet template's layout template must contain a table named "createtoolbar"; the
        // loop stops at the first one found and tabletpl stays null otherwise.
        Layouttemplate layouttemplate = LayoutTplManager.getInstance().getLayouttemplate(model.getIsTempLate().getId());
        List<Tabletpl> tabletpls = layouttemplate.getTabletpl();
        Tabletpl tabletpl = null;
        boolean hasAttach = false;
        for (int i = 0; i < tabletpls.size(); i++) {
            String name = tabletpls.get(i).getName();
            if ("createtoolbar".equals(name)) {
                tabletpl = tabletpls.get(i);
                break;
            }
        }
        // Only the first row's cells are read; each one yields at most one button, added to the
        // toolbar in cell order.
        List<Td> tds = tabletpl.getTr().get(0).getTd();
        JComponent btn;
        for (int i = 0; i < tds.size(); i++) {
            Td td = tds.get(i);
            String name = td.getName();
            // Any name beginning with "attach", including "attach_dropdown", turns on the attach
            // relation menu built below.
            if (name.startsWith("attach")) {
                hasAttach = true;
            }
            String img = td.getImage();
            String[] images = img.split(";");
            btn = null;
            // Both attach variants use the cell's sname as text, mapped through AttachInfoParser,
            // and its event as the action command; only the dropdown variant passes needAfter
            // true.
            if (name.equals("attach_dropdown")) {
                btn = this.createAddAtachInfoButton(true, td.getSname(), td.getEvent());
            } else if (name.equals("attach")) {
                btn = this.createAddAtachInfoButton(false, td.getSname(), td.getEvent());
            } else if (name.equals("saveandsend") || name.equals("export")) {
                // these toolbar entries are not shown when creating
                continue;
            } else if (name.equals("saveas")) {
                // The "saveas" cell builds the button named "commu" but stores it under "saveas",
                // the key setInitState disables; a delete button is then added right after it
                // under "delete".
                btn = LayoutUtil.createToolBarButtonByName("commu", this.controller);
            } else {
                btn = LayoutUtil.createToolBarButtonByName(name, this.controller);
            }
            // A repeated cell name replaces the earlier map entry, so the toolbar shows both
            // buttons but btns tracks only the last one.
            this.btns.put(name, btn);
            this.toolBar.addItem(btn, alignType);
            if (name.equals("saveas")) {
                JComponent btnDel = LayoutUtil.createToolBarButtonByName("delete", this.controller);
                this.btns.put("delete", btnDel);
                this.toolBar.addItem(btnDel, alignType);
            }
        }

        // The relations come from the life path of the perc node. popupMenuAttach is created only
        // for two or more relations; with none or one it stays null and getPopupMenuAttach returns
        // null.
        if (hasAttach) {
            List<String> relations = AttachInfoParser.getInstance().getRelations(PercNodeHelper.getLifePath(model.getPercnode().getFullPathList()));
            StringBuilder showText = new StringBuilder();
            if (relations == null || relations.isEmpty()) {
            } else if (relations.size() == 1) {
            } else {
                // only several relations need a popup menu to choose from
                this.popupMenuAttach = new OPopupMenu();
                String relation = "";
                String relationTruename = "";
                for (int i = 0; i < relations.size(); i++) {
                    relation = relations.get(i);
                    // Null or empty relations are skipped, so the menu can end up with fewer items
                    // than the list size.
                    if (relation == null || relation.isEmpty()) {
                        continue;
                    }
                    relationTruename = AttachInfoParser.getInstance().getTrueName(relation);
                    // The builder is reused for every relation, so it is cleared before each
                    // label.
                    showText.delete(0, showText.length());
                    // For the listed relation codes the label is the localized add prefix followed
                    // by the true name; the two prefixed branches build the same text, and any
                    // other code shows only the true name.
                    if (relation.equals("[2005]") || relation.equals("[2003]")) {
                        showText.append(this.adapter.getLocalString("ISEditor_Button_Add"));
                        showText.append(relationTruename);
                    } else if (relation.equals("[2015]")
                            || relation.equals("[1031]") || relation.equals("[1039]")) {
                        showText.append(this.adapter.getLocalString("ISEditor_Button_Add"));
                        showText.append(relationTruename);
                    } else {
                        showText.append(relationTruename);
                    }
                    // The raw relation string becomes the action command, so the controller sees
                    // the relation and not the shown label.
                    OMenuItem itemProp = this.createMenuItem(showText.toString(), relation);
                    popupMenuAttach.add(itemProp);
                }
            }
        }

        // Runs last, because it reads annoViewProxy's pane and controller, which are created
        // above.
        this.initMainStructPanel();

    }

    /**
     * Fills the parameter template from OISEditorParamEngine, whose sections "pips", "layout",
     * "component", "scenario" and "listener" must already exist. It then builds MainContentPanel
     * from it, loads the snippet values, sets cycle defaults, links the annotation controller to
     * the unstructured editor and fills the default title.
     */
    public void initMainStructPanel() {
        boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(model.getInfoSnippet().getIstemplate());
        boolean needUnstruc = InfoSnippetHelper.isEnableUnstrucData(model.getInfoSnippet().getIstemplate());
        annoViewProxy.getAnnoPane().setEditableAll(enableAnnotation);
        // Auto scan is switched on only when both unstructured data and annotation are enabled and
        // the file type allows it. With unstructured data but no annotation, the auto-scan setting
        // is left as it is. A null file type allows no auto scan, and the format below tolerates
        // null too.
        if (needUnstruc) {
            if (enableAnnotation) {
                // auto scan depends on the file type of the unstructured data
                boolean canAutoScan = model.getFileType() != null && OISEditorTool.checkCanAutoScan(model.getFileType().toString());
                annoViewProxy.getAnnoPane().setEnableAutoScan(canAutoScan);
            }
        } else {
            annoViewProxy.getAnnoPane().setEnableAutoScan(false);
        }

        // Stays null when the model has no file type and is passed on as the "format" component
        // parameter.
        String format = null;
        if (model.getFileType() != null) {
            format = model.getFileType().toString();
        }

        Map<String, Object> params = OISEditorParamEngine.createMainStructParams();
        // The sections are raw maps taken from params and filled in place, so the entries added
        // here reach MainContentPanel through params.
        Map pipsParams = (Map) params.get("pips");
        pipsParams.put("istemplate", model.getInfoSnippet().getIstemplate());
        pipsParams.put("infosnippet", model.getInfoSnippet());

        Map layoutParams = (Map) params.get("layout");
        layoutParams.put("name", model.getIsTempLate().getId());
        // Version, serial number and original title fields are hidden in this editor.
        layoutParams.put("showVersion", false);
        layoutParams.put("showSerialno", false);
        layoutParams.put("showOrititle", false);
        layoutParams.put("needUnstruc", needUnstruc);
        layoutParams.put("topicKey", InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()));

        Map compParams = (Map) params.get("component");
        // The composite editor starts in LOADING state; editing is opened up only after the
        // unstructured editor reports success.
        compParams.put("editorState", EditorPane.EditorState.LOADING);
        compParams.put("annoTypesFilter", OISEditorTool.getAnnoTypes(model.getIsTempLate()));
        compParams.put("annosExist", OISEditorTool.createAnnoPair(model.getInfoSnippet()));
        compParams.put("annoPane", annoViewProxy.getAnnoPane());
        compParams.put("isAddAnnotation", enableAnnotation);
        compParams.put("format", format);

        Map scenarioParams = (Map) params.get("scenario");
        // The scenario tells the composite editor it runs inside a whole-create editor, with
        // zipSaveas turned on.
        scenarioParams.put("editorType", OISEditorFactory.OISEditorType.WHOLE_CREATE.toString());
        scenarioParams.put("zipSaveas", true);

        Map listenerParams = (Map) params.get("listener");
        // Each listener entry is a map of "eventType" and "listener"; the unstructured data
        // component gets the controller for actionPerformed and for loadUnstruDataCompleted.
        List<Map<String, Object>> unstrudataList = new ArrayList<>();
        Map<String, Object> unstrudataListItem = new HashMap<>();
        unstrudataListItem.put("eventType", "actionPerformed");
        unstrudataListItem.put("listener", this.controller);
        unstrudataList.add(unstrudataListItem);
        unstrudataListItem = new HashMap<>();
        unstrudataListItem.put("eventType", "loadUnstruDataCompleted");
        unstrudataListItem.put("listener", this.controller);
        unstrudataList.add(unstrudataListItem);

        // the annotation controller also listens to the unstructured editor
        ActionListener actionListener = this.annoViewProxy.getController();
        if (actionListener != null) {
            unstrudataListItem = new HashMap<>();
            unstrudataListItem.put("eventType", "actionPerformed");
            unstrudataListItem.put("listener", actionListener);
            unstrudataList.add(unstrudataListItem);
        }
        listenerParams.put("unstrudata", unstrudataList);

        // The separator component reports verticalFolded and maxEditorChanged to the controller,
        // and the firstsocialrecord component reports actionPerformed.
        List list = new ArrayList<>();
        Map<String, Object> listItem = new HashMap<>();
        listItem.put("eventType", "verticalFolded");
        listItem.put("listener", controller);
        list.add(listItem);
        listItem = new HashMap<>();
        listItem.put("eventType", "maxEditorChanged");
        listItem.put("listener", controller);
        list.add(listItem);
        listenerParams.put("separator", list);
        list = new ArrayList<>();
        listItem = new HashMap<>();
        listItem.put("eventType", "actionPerformed");
        listItem.put("listener", controller);
        list.add(listItem);
        listenerParams.put("firstsocialrecord", list);

        // After construction the component and cell maps are read back, so the snippet's
        // main-struct values can be mapped onto the built components as the editor's result.
        compositeEditor = new MainContentPanel(params);
        HashMap<String, JComponent> compMap = this.compositeEditor.getParser().getCompMap();
        HashMap<String, Td> tdMap = this.compositeEditor.getConverter().getTdMap();
        this.compositeEditor.setResult(OISEditorTool.createMainStructMap(model.getInfoSnippet(), compMap, tdMap));

        // Cycle defaults apply only when both the start time field and the combined cycle field
        // (one component bound to four field names) exist.
        if (this.compositeEditor.getCompByFieldname("procstarttime") == null ||
                this.compositeEditor.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency") == null) {
        } else {
            // the cycle deadline defaults to the day after the start time
            Object startValue = this.compositeEditor.getCompByFieldname("procstarttime").getValue();

            CycleEditEditor editor = (CycleEditEditor) this.compositeEditor.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
            this.setCycleEditEditorGap(editor);
            CycleDatetime deadline = editor.getCycleDeadlineComp();
            // Only a Date start value seeds the defaults. For a start of 31 January, DAY_OF_MONTH
            // is set to 32 and the lenient default Calendar rolls it to 1 February, so the
            // deadline defaults to the next day across month ends.
            if (startValue instanceof Date) {
                Date start = (Date) startValue;
                editor.setStartTime(start);
                deadline.getModel().setStartDate(start);
                Calendar cal = Calendar.getInstance();
                cal.setTime(start);
                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
                deadline.setDefaultDate(cal.getTime());
            }
        }
        // Passes the component bound to field name "unstrudata" to the annotation controller.
        CommonEditor unstrucEditor = OISEditorTool.getCompByFieldname(this.getCompositeEditor(), "unstrudata");
        this.annoViewProxy.getController().setCommonEditor(unstrucEditor);
        // Runs after compositeEditor exists, because it looks up the title field in it.
        this.setDefaultTopic();
    }

    /**
     * All gaps are multiples of the global SPACING; with a spacing of 4, this gives left 8, right
     * 4, middle 16, label-to-component 8 and top 4. The label width is twice the four-word width.
     */
    private void setCycleEditEditorGap(CycleEditEditor editor) {
        int compHeight = this.adapter.getGlobalBaseSize("COMP_HEIGHT");
        int labelWidth = this.adapter.getLocalBaseSize("ISEDITOR_FOUR_WORD_WIDTH") * 2;
        int space = this.adapter.getGlobalBaseSize("SPACING");
        int leftGap = space * 2;
        int rightGap = space;
        int middleGap = space * 4;
        int lbl2CompGap = space * 2;
        int topGap = space;
        editor.setGapAndSize(leftGap, rightGap, middleGap, lbl2CompGap, topGap, labelWidth, compHeight);
    }

    @Override
    public void calParameters() {
        // The waiting panel is sized on every call, including calls made before the components
        // exist.
        this.waitingPanel.setBounds(0, 0, this.model.getWidthWorkPanel(), this.model.getHeightWorkPanel());
        // A relayout can arrive before the change-type-5 handler has built the toolbar and split
        // pane.
        if (this.toolBar == null) {
            // components are not created yet
            return;
        }
        // Recomputes the model's sizes before they are read below.
        this.model.calculParams();

        // The toolbar takes the top band and the split pane fills the rest; with a work height of
        // 600 and a function height of 50, the split sits at y 50 and is 550 high.
        this.toolBar.setBounds(0, 0, this.model.getWidthWorkPanel(), this.model.getHeightFuncPanel());
        this.splitPane.setBounds(0, this.model.getHeightFuncPanel(), this.model.getWidthWorkPanel(), this.model.getHeightWorkPanel() - this.model.getHeightFuncPanel());

        this.compositeEditor.setPreferredSize(new Dimension(this.model.getWidthLeft(), this.model.getHeightCompEditor()));

        // Reapplies the divider for the new sizes.
        this.switchSplitSize();
    }

    @Override
    public void addComponents() {
        // Requires initComponents to have run; both components go on layer 100 of the layered pane
        // and the waiting panel is hidden.
        this.panelLeft.add(this.compositeEditor, BorderLayout.CENTER);

        this.layeredPane.add(this.toolBar, new Integer(100));
        this.layeredPane.add(this.splitPane, new Integer(100));
        this.splitPane.setVisible(true);
        this.waitingPanel.setVisible(false);

        this.layeredPane.setVisible(true);
        this.layeredPane.setOpaque(false);
        this.setVisible(true);
        this.revalidate();
    }

    @Override
    public void relayout() {
        // Recomputing the bounds before revalidate lets the layout pass use the new sizes.
        this.calParameters();

        this.revalidate();
    }

    /**
     * Fills in a numbered default title when the snippet has none yet.
     */
    private void setDefaultTopic() {
        String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
        Object initLocalTitle = this.model.getInfoSnippet().getMainstruct().get(topicKey);
        if (initLocalTitle != null && !StringUtils.isEmpty(initLocalTitle.toString())) {
            return;
        }
        // The cache entry "newISCount" is unboxed to int, so it must hold an Integer. With a count
        // of 3, the title is formatted with 3 and 4 is stored back.
        int count = (int) OISEditorCache.getObjectFromCache("newISCount");
        // Reached only with a null title or an empty one; an empty string title falls through and
        // is filled just like a missing one.
        if (initLocalTitle != null && initLocalTitle instanceof String) {
            String initLocal = initLocalTitle.toString();
            if (initLocal.isEmpty()) {
            } else {
                return;
            }
        }
        CommonEditor commonEditor = OISEditorTool.getCompByFieldname(this.compositeEditor, topicKey);
        // The count advances only when a text field title was filled; otherwise the same number is
        // written back unchanged.
        if (commonEditor instanceof TextFieldEditor) {
            commonEditor.setValue(String.format(this.adapter.getLocalString("ISEditor_WholePanel_DefalutTitle"), count));
            TextFieldEditor textfield = (TextFieldEditor) commonEditor;
            textfield.selectAll();
            count++;
        }

        // Focus is requested only when the panel already sits inside a parent frame.
        if (commonEditor != null) {
            OBaseFrame frame = FrameUtil.getParentFrame(this);
            if (frame != null) {
                ((JComponent) commonEditor).requestFocusInWindow();
            }
        }
        OISEditorCache.putObjectToCache("newISCount", count);
    }

    /**
     * Disables the currently enabled buttons, or enables them again.
     *
     * @param editable whether the view may be edited
     */
    public void setViewEditable(boolean editable) {
        // Only buttons that are currently enabled are changed, so buttons disabled by setInitState
        // stay disabled when editable is true.
        Iterator<Map.Entry<String, JComponent>> itr = this.btns.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, JComponent> btn = itr.next();
            if (btn.getValue().isEnabled()) {
                btn.getValue().setEnabled(editable);
            }
        }

        // The connect pane's max button follows whatever its add button's state is when this runs.
        if (this.connectPane.getBtnAdd().isEnabled()) {
            this.connectPane.getBtnAdd().setEnabled(editable);
            this.connectPane.getBtnMax().setEnabled(editable);
        }
        if (this.annoViewProxy.getAnnoPane().getTagpane().getBtnAutoScan().isEnabled()) {
            this.annoViewProxy.getAnnoPane().getTagpane().getBtnAutoScan().setEnabled(editable);
        }
    }

    /**
     * Sets every tracked button, then setInitState switches the unusable ones off again, so even
     * setBtnEnabled(true) leaves delete and the attach buttons disabled.
     */
    private void setBtnEnabled(boolean enable) {
        Iterator<Map.Entry<String, JComponent>> itr = this.btns.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, JComponent> btn = itr.next();
            btn.getValue().setEnabled(enable);
        }
        this.setInitState();
    }

    /**
     * Disables the controls that are not usable on a new, unsaved snippet.
     */
    private void setInitState() {
        // When the model has attach info, "saveas" is read without a null check, so the template
        // must then contain a saveas cell.
        if (this.btns.get("delete") != null) {
            this.btns.get("delete").setEnabled(false);
        }
        if (this.model.hasAttach()) {
            this.btns.get("saveas").setEnabled(false);
            if (this.btns.get("saveandsend") != null) {
                this.btns.get("saveandsend").setEnabled(false);
            }
            if (this.btns.get("attach") != null) {
                this.btns.get("attach").setEnabled(false);
            }
            if (this.btns.get("attach_dropdown") != null) {

                this.btns.get("attach_dropdown").setEnabled(false);
            }
        }
        this.connectPane.getBtnAdd().setEnabled(false);
        this.connectPane.getBtnMax().setEnabled(false);
        // Each key in the model's disable list is looked up by field name; keys with no matching
        // component are skipped.
        if (this.model.getDisableCompKeys() != null && !this.model.getDisableCompKeys().isEmpty()) {
            this.model.getDisableCompKeys().forEach(key -> {
                JComponent comp = OISEditorTool.getComponentByFieldname(this.compositeEditor, key);
                if (comp != null) {
                    comp.setEnabled(false);
                }
            });
        }
    }

    /**
     * Syncs the separator folder with the model's max and show-struct state.
     */
    private void setStructEditorState(MainContentPanel mainContentPanel) {
        // Does nothing when the layout has no separator; otherwise the separator must be a
        // VerticalFolder.
        CommonEditor comp = OISEditorTool.getCompByFieldname(mainContentPanel, "separator");
        if (comp == null) {
            return;
        }

        VerticalFolder folder = (VerticalFolder) comp;
        // The max flag is copied from the model before the fold direction is checked.
        folder.getModel().setMax(this.model.isMaxEditor());

        boolean up = folder.getModel().isUp();
        // When the folder's up state differs from the model's showStruct, a click with the
        // opposite direction is fired, so the folder's listeners, not this method, perform the
        // fold.
        if (up == this.model.isShowStruct()) {
        } else {
            folder.getModel().setMouseOperType(VerticalFolderModel.MouseOperType.CLICK);
            folder.fireVerticalFolderListener(new VerticalFolderEvent(this, !up));
        }
    }

    /**
     * Returns at once before compositeEditor exists. The folder is always synced first; the
     * divider moves only when the split pane's isRight() equals max, e.g. max true with isRight()
     * true calls changeDividerLocation.
     */
    public void maxUnstrucEditor(boolean max) {
        if (this.compositeEditor == null) {
            return;
        }

        this.setStructEditorState(this.compositeEditor);

        if (this.splitPane.isRight() != max) {
            return;
        }
        this.splitPane.changeDividerLocation(this);
    }

    /**
     * The editor counts as maximized when both the right pane and the struct part are hidden.
     */
    public void setMaxEditorButtonState() {
        // In either branch the folder and model flags change only when they differ from the
        // target, and nothing changes when there is no separator.
        if (this.splitPane.isRight() || this.model.isShowStruct()) {
            CommonEditor comp = OISEditorTool.getCompByFieldname(this.compositeEditor, "separator");
            if (comp == null) {
                return;
            }
            VerticalFolder folder = (VerticalFolder) comp;
            if (folder.getModel().isMax()) {
                folder.getModel().setMax(false);
                this.model.setMaxEditor(false);
            }

        } else {
            CommonEditor comp = OISEditorTool.getCompByFieldname(this.compositeEditor, "separator");
            if (comp == null) {
                return;
            }
            VerticalFolder folder = (VerticalFolder) comp;
            if (folder.getModel().isMax()) {
            } else {
                folder.getModel().setMax(true);
                this.model.setMaxEditor(true);
            }
        }
    }

    /**
     * Width is 30 spaces, e.g. 150 for a space of 5, and height is the global component height;
     * the controller receives the action command.
     */
    private OMenuItem createMenuItem(String menuText, String actionCommand) {
        OMenuItem item = new OMenuItem(menuText);
        item.setActionCommand(actionCommand);
        item.addActionListener(this.controller);
        item.setPreferredSize(new Dimension(30 * this.model.getSpace(), this.adapter.getGlobalBaseSize("COMP_HEIGHT")));
        return item;
    }

    /**
     * The lookup runs on the calling thread, while select and focus are deferred to the event
     * dispatch thread. A title that is not a text field leaves text null, so the next success
     * callback looks again.
     */
    public void selectTopicComp() {
        this.log.info("Get The Component of localtitle");
        String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
        CommonEditor commonEditor = OISEditorTool.getCompByFieldname(this.compositeEditor, topicKey);
        this.log.info("Completed Get The Component of localtitle");
        if (commonEditor instanceof TextFieldEditor) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    log.info("The Component of localtitle requestFocusInWindow");
                    text = (TextFieldEditor) commonEditor;
                    text.selectAll();
                    text.requestFocusInWindow();
                }
            });
        }
    }

    /**
     * Width is measured from the text at PAGE level; initComponents later overrides it for its
     * three info buttons.
     */
    private OButtonEx createButton(String text, String actionCommand) {
        OButtonEx btn = new OButtonEx(text, OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btn.setActionCommand(actionCommand);
        btn.addActionListener(this.controller);

        int buttonW = this.adapter.getButtonW(OButtonExModel.ButtonLevel.PAGE.toString(), btn.getBtnFont(), text);
        btn.setPreferredSize(new Dimension(buttonW, btn.getDefaultSize().height));
        return btn;
    }

    /**
     * icons must hold at least two images: index 0 for the normal icon and index 1 for the
     * disabled one.
     */
    private ODropDownButton createDropDownButton(String text, String actionCommand, Image[] icons) {
        ODropDownButton button = new ODropDownButton(text, icons[0], ODropDownButton.ColorType.BLUE);
        button.setButtonIconDisabled(icons[1]);
        button.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));
        button.setTextColorDisabled(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        button.setActionCommand(actionCommand);
        button.addAcionListener(controller);

        int buttonW = button.getMinWidth();
        button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));
        return button;
    }

    /**
     * The template text is mapped through AttachInfoParser before display; the button takes its
     * minimum width and the model's component height.
     */
    private AddAttachInfoButton createAddAtachInfoButton(boolean needAfter, String text, String actionCommand) {
        String showText = AttachInfoParser.getInstance().getShowName(text);
        AddAttachInfoButton button = new AddAttachInfoButton(needAfter, showText);
        button.setActionCommand(actionCommand);
        button.addActionListener(this.controller);

        int buttonW = button.getMinWidth();
        button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));
        return button;
    }

    /**
     * Builds square, cyan-themed tabs without an add button that stretch to fill the tab bar.
     */
    private OTabbedPane createSearchAndAnnoPane() {
        OTabbedPane tabbedPane = new OTabbedPane();

        tabbedPane.getTablist().getModel().setBackGroundColor(adapter.getLocalColor("TITLE_CYAN"));
        tabbedPane.getTablist().getModel().setItemNoSelectedBackColor(adapter.getLocalColor("TITLE_CYAN"));
        tabbedPane.getTablist().getModel().setItemHoverBackColor(adapter.getLocalColor("BACKGROUND_INPUT_CYAN"));
        tabbedPane.getTablist().getModel().setItemPressedBackColor(adapter.getLocalColor("BORDER_INPUT_CYAN"));
        tabbedPane.getTablist().getModel().setItemSelectedBackColor(adapter.getLocalColor("BACKGROUND_CYAN"));
        tabbedPane.getTablist().getModel().setItemSelectedTxtColor(adapter.getGlobalColor("WHITE"));
        tabbedPane.getTablist().getModel().setTxtColor(adapter.getGlobalColor("BLACK"));
        tabbedPane.getTablist().getModel().setBorderColor(adapter.getLocalColor("TITLE_CYAN"));
        tabbedPane.getTablist().getModel().setNoSelectBorderColor(adapter.getLocalColor("TITLE_CYAN"));
        tabbedPane.getTablist().getModel().setTxtFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        tabbedPane.getTablist().getModel().setRoundSize(0);
        tabbedPane.getTablist().getModel().setHeaderSpace(2);
        tabbedPane.getTablist().getModel().setLeftSpace(2);
        tabbedPane.getTablist().getModel().setItemSpace(0);

        tabbedPane.getTablist().getModel().setHasAddBtn(false);

        tabbedPane.getTablist().getModel().setItemType(OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH);
        return tabbedPane;
    }

    /**
     * Built once: "new" comes before "select", and "import" is added unless the snippet's infocat
     * is a contact node or contains "[1036]".
     */
    public OPopupMenu getPopupMenuAddAttachWay() {
        if (this.popupMenuAddAttachWay == null) {
            this.popupMenuAddAttachWay = new OPopupMenu();
            OMenuItem itemSelect = this.createMenuItem(this.adapter.getLocalString("Pips_Menu_SelectAttachInfo"), "attach_select");
            OMenuItem itemNew = this.createMenuItem(this.adapter.getLocalString("Pips_Menu_NewAttachInfo"), "attach_new");
            this.popupMenuAddAttachWay.add(itemNew);
            this.popupMenuAddAttachWay.add(itemSelect);
            // import is not offered for contact nodes
            try {
                // A missing infocat makes toString throw; the exception is logged and the menu is
                // kept without the import item and is not rebuilt later.
                String infocat = this.model.getInfoSnippet().getMainstruct().get("infocat").toString();
                if (PercNodeHelper.isContactNode(infocat) || infocat.contains("[1036]")) {
                    return this.popupMenuAddAttachWay;
                }
                OMenuItem itemImport = this.createMenuItem(this.adapter.getLocalString("Pips_Menu_ImportAttachInfo"), "attach_import");
                this.popupMenuAddAttachWay.add(itemImport);
            } catch (Exception e) {
                this.log.error(OriLog.logStack(e));
            }
        }
        return this.popupMenuAddAttachWay;
    }

    public MainContentPanel getCompositeEditor() {
        return compositeEditor;
    }

    public void setCompositeEditor(MainContentPanel compositeEditor) {
        this.compositeEditor = compositeEditor;
    }

    public JSplitPane getSplitPane() {
        return splitPane;
    }

    public void openWaitingPanel() {
        // Shows the waiting overlay instead of the editor area; closeWaitingPanel reverses it.
        this.splitPane.setVisible(false);
        this.waitingPanel.setVisible(true);
    }

    public void closeWaitingPanel() {
        this.splitPane.setVisible(true);
        this.waitingPanel.setVisible(false);
    }

    public OPopupMenu getPopupMenuMore() {
        return popupMenuMore;
    }

    public OPopupMenu getPopupMenuAttach() {
        return popupMenuAttach;
    }

    public OISConnectPaneGroup getConnectPane() {
        return this.connectPane;
    }


    /**
     * Reads the title by the template's local title key; a null value gives "", which keeps the
     * saving tips formattable.
     */
    public String getCurTopic() {
        String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
        Object compValueByDName = OISEditorTool.getCompValueByDName(this.compositeEditor, topicKey);
        if (compValueByDName != null) {
            return compValueByDName.toString();
        } else {
            return "";
        }
    }

    /**
     * Loads the unstructured data file into its editor.
     */
    private void startLoadUnstrucEditor() {
        // The path comes from the model's UnstruData when it is present, otherwise from the
        // model's stored file path.
        UnstruData unstrucData = this.model.getUnstructData();
        String unstrucFilePath;
        if (unstrucData == null) {
            unstrucFilePath = this.model.getUnstructFilePath();
        } else {
            unstrucFilePath = unstrucData.getPath();
        }
        JComponent unstrucEditor = this.getCompositeEditor().getParser().getCompMap().get("unstrudata");
        // Without an unstructured data component there is nothing to wait for, so the buttons are
        // enabled at once.
        if (unstrucEditor == null) {
            this.setBtnEnabled(true);
            return;
        }
        log.info("Start Load UnstruEditor");
        // Setting the path as the editor's value starts the load; the editor's
        // loadUnstruDataCompleted event goes to the controller registered in initMainStructPanel.
        if (unstrucEditor instanceof IUnstruEditor) {
            this.unstruEditor = (IUnstruEditor) unstrucEditor;
        }
        ((CommonEditor) this.unstruEditor).setValue(unstrucFilePath);
    }

    /**
     * Called once the unstructured editor has finished loading; enables editing.
     *
     * @param unstruEditor the loaded editor
     */
    public void loadUnstrucEditorSuccess(IUnstruEditor unstruEditor) {
        // Order: focus the title, finish the editor load, then enable buttons, model and view. An
        // exception is logged and skips the remaining steps, leaving the editor read-only.
        try {
            if (this.text == null) {
                this.selectTopicComp();
            } else {
                log.info("The Component of localtitle requestFocusInWindow");
                this.text.requestFocusInWindow();
            }
            unstruEditor.completeLoad();
            this.setBtnEnabled(true);
            this.model.setEditable(true);
            this.setViewEditable(true);
            log.info("Completed Load UnstruEditor");
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

    }

    /**
     * Returns early when no composite editor exists. It destroys the composite editor before
     * closing the unstructured component found under "unstrudata".
     */
    private void closeUnstructEditor() {
        if (this.compositeEditor == null) {
            return;
        }
        this.compositeEditor.destory();
        JComponent comp = this.compositeEditor.getParser().getCompMap().get("unstrudata");
        if (comp == null) {
            return;
        }
        log.info("Close UnstruEditor:" + comp.getClass());
        if (comp instanceof IUnstruEditor) {
            this.unstruEditor = (IUnstruEditor) comp;
        }
        if (this.unstruEditor != null) {
            this.unstruEditor.closeEditor();
            log.info("Close UnstruEditor completed:" + comp.getClass());
        }
    }

    public InfoSnippet getValue(InfoSnippet info) {
        this.data = new HashMap<>();
        // Components listed by a cell with an otherfield return a Map of several field values,
        // which is merged into the result map.
        Map<String, Object> result = this.compositeEditor.getResult();
        HashMap<String, Td> tdMap = this.compositeEditor.getConverter().getTdMap();
        Iterator<Map.Entry<String, Td>> itr = tdMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, Td> td = itr.next();
            String otherfield = td.getValue().getOtherfield();
            if (otherfield == null || otherfield.isEmpty()) {
                continue;
            }
            // components bound to several fields return a map of values
            result.putAll((Map) OISEditorTool.getCompByFieldname(this.compositeEditor, td.getKey()).getValue());
        }
        // Annotations come from the annotation pane's tags; content is added only when the result
        // is non-null.
        this.data.put("annotation", OISEditorTool.transAnnoList(this.annoViewProxy.getAnnoPane().getTags()));
        if (result != null) {
            this.data.put("content", result);
        }

        // The composite editor, template and collected data go to tranferISData; relations are
        // then added only when the connect pane has any.
        info = OISEditorTool.tranferISData(this.compositeEditor, info, this.model.getIsTempLate(), data);
        List<Relation> relations = this.connectPane.getRelations();
        if (relations != null && !relations.isEmpty()) {
            info.putRelations(relations);

        }
        return info;
    }

    @Override
    public boolean canClose() {
        // Before initialization finished there is nothing to save, so the editor closes and
        // reports closable.
        if (!this.init) {
            this.doClose();
            return true;
        }
        boolean dirty = this.compositeEditor.isDirtyStrucData() || this.compositeEditor.isDirtyUnstrucData() || this.annoViewProxy.getAnnoPane().isDirty();
        // Closable when nothing is dirty, or whenever the model is not editable; e.g. dirty
        // structured data while still loading still returns true.
        if ((!dirty && !model.isDirty()) || !model.isEditable()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void doBeforeClosed() {
        if (!this.init) {
            this.doClose();
            return;
        }
        // Same dirty test as canClose; && binds tighter than ||, so a non-editable model closes
        // whatever the dirty flags say.
        boolean dirty = this.compositeEditor.isDirtyStrucData() || this.compositeEditor.isDirtyUnstrucData() || this.annoViewProxy.getAnnoPane().isDirty();
        if (!dirty && !model.isDirty() || !model.isEditable()) {
            this.doClose();
        } else {
            // unsaved changes: ask the user whether to save
            this.controller.showAskSave();
        }
    }

    public void doClose() {
        // Without a composite editor, after a failed or unfinished init, only the close event is
        // fired.
        if (this.compositeEditor == null) {
            this.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
            return;
        }
        // Tears down the editors, deletes temp files in the background and detaches the search
        // panel before announcing the close.
        this.closeUnstructEditor();
        this.model.deleteTempFileAsync();

        OISEditorProcessor.removeExplorerListener(this.searchPanel);

        this.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
    }

    @Override
    public void fireISEditorModelChanged(ISEditorModelChangeEvent modelChangeEvent) {
        // Each branch touches Swing components, so its work is posted with invokeLater to the
        // event dispatch thread. Type 5 is tested apart from the else-if chain, but the values do
        // not overlap.
        int changeType = modelChangeEvent.getChangeType();
        if (changeType == 5) {
            // model initialized
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Any return code other than 1 shows the model's message and builds nothing,
                    // leaving init false.
                    if (model.getReturncode() != 1) {
                        showErrorLabel(model.getReturnmsg());
                        return;
                    }
                    // init creates btns, initComponents fills it, addComponents shows the views,
                    // and all buttons start disabled until the unstructured editor is ready.
                    init();
                    initComponents();
                    addComponents();
                    setBtnEnabled(false);
                    // For a whole-create editor with unstructured data enabled, the model either
                    // prepares the data first and reports change type 4, or the editor loads the
                    // existing data right away.
                    if (model.getEditorType().equals(OISEditorFactory.OISEditorType.WHOLE_CREATE)) {
                        if (InfoSnippetHelper.isEnableUnstrucData(model.getIsTempLate())) {
                            if (model.getUnstructData() == null) {
                                model.startInitUnstrucData();
                            } else {
                                startLoadUnstrucEditor();
                            }
                        } else {
                            setBtnEnabled(true);
                        }
                    }
                    // Reapplied after whichever branch ran, so the unusable buttons stay off.
                    setInitState();
                    init = true;
                    waitingPanel.setVisible(false);
                    fireISEditorChanged(new ISEditorEvent(4, model.getFrameTitle()));
                }
            });
        }
        if (changeType == 4) {
            // unstructured data prepared
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    startLoadUnstrucEditor();
                }
            });
        } else if (changeType == -1) {
            // saving
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fireISEditorChanged(new ISEditorEvent(-7, null));
                    // The title is cut to the work width minus 30 spaces minus the width of the
                    // tip template; width 1000, space 5 and a 200-pixel template leave 650 pixels.
                    String showmsg = OPaintTool.cutTextForWidth(getCurTopic(), model.getWidthWorkPanel() - model.getSpace() * 30 -
                                    adapter.getStringW(waitingPanel.getFont(), adapter.getLocalString("ISEditor_BatchModel_Tip_Saving")),
                            waitingPanel.getFontMetrics(waitingPanel.getModel().getFontTip()));

                    waitingPanel.getModel().setTips(String.format(adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"), showmsg));
                    openWaitingPanel();
                }
            });
        } else if (changeType == -2) {
            // saving as
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    fireISEditorChanged(new ISEditorEvent(-7, null));
                    // Same truncation as the save tip, measured against the save-as tip template.
                    String showmsg = OPaintTool.cutTextForWidth(getCurTopic(), model.getWidthWorkPanel() - model.getSpace() * 30 - 
                            adapter.getStringW(waitingPanel.getFont(), adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing")),
                            waitingPanel.getFontMetrics(waitingPanel.getModel().getFontTip()));
                    
                    waitingPanel.getModel().setTips(String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing"), showmsg));
                    openWaitingPanel();
                }
            });
        } else if (changeType == 0) {
            // failure
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // After a failure the buttons return to their initial state and save is
                    // re-enabled explicitly, so the user can retry.
                    setInitState();
                    if (btns.get("save") != null) {
                        btns.get("save").setEnabled(true);
                    }
                    closeWaitingPanel();
                    fireISEditorChanged(new ISEditorEvent(7, null));
                    OISEditorTool.showAlertFrame(OISEditorWholePanel.this, model.getReturnmsg());
                }
            });
        } else if (changeType == 1) {
            // saved: close or reopen the snippet in an open editor
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // After a successful save, the overlay is removed; the editor either closes or
                    // is replaced by an open editor for the saved snippet.
                    setInitState();
                    closeWaitingPanel();
                    performLogger.record("end OISEditorNew save info");
                    if (model.isNeedClose()) {
                        doClose();
                    } else {
                        performLogger.record("start OISEditorNew open info");
                        // The reopen data keeps the same switch path and snippet id, with an empty
                        // tpid map, and carries the attach, relation, after-save event and
                        // disabled-key settings.
                        Map<String, Object> initdata = new HashMap<>();
                        initdata.put("switchpath", model.getSwitchPath());
                        initdata.put("isid", model.getIsid());
                        initdata.put("showisid", model.getIsid());
                        Map<String, String> tpids = new HashMap<>();
                        initdata.put("tpid", tpids);
                        initdata.put("hasAttach", model.hasAttach());
                        initdata.put("selectAttachInfoPath", controller.getPathSelectAttachInfo());
                        initdata.put("destAttachInfoPath", model.getPathAttach());
                        initdata.put("relationShip", model.getRelation());
                        initdata.put("eventAfterInit", model.getEventAfterSave());
                        initdata.put("disableCompKeys", model.getDisableCompKeys());

                        // insurance records keep their folder states in the reopened editor
                        if (PercNodeHelper.isInsuranceRecordNode(model.getInfoSnippet().getFullpathList())) {
                            Map<String, Boolean> insuranceRecordFolderInit = new HashMap<>();
                            insuranceRecordFolderInit.put("folder_basic", getFolderCompState("folder_basic"));
                            insuranceRecordFolderInit.put("folder_person", getFolderCompState("folder_person"));
                            insuranceRecordFolderInit.put("folder_content", getFolderCompState("folder_content"));
                            insuranceRecordFolderInit.put("folder_payment", getFolderCompState("folder_payment"));
                            insuranceRecordFolderInit.put("folder_other", getFolderCompState("folder_other"));
                            initdata.put("insuranceRecordFolderInit", insuranceRecordFolderInit);
                        }

                        // The open model inherits the frame state, unstructured data, temp files
                        // and split and struct flags, so the reopened editor keeps this layout.
                        OISEditorBatchModel openModel = new OISEditorBatchModel(OISEditorFactory.OISEditorType.OPEN, initdata);
                        openModel.setFrameState(model.getFrameState());
                        openModel.setUnstructData(model.getUnstructData());
                        openModel.setListTempFiles(model.getListTempFiles());
                        openModel.setRight(model.isRight());
                        openModel.setShowStruct(model.isShowStruct());
                        openModel.setMaxEditor(model.isMaxEditor());

                        // This editor is torn down before the change events are fired, so the
                        // replacement editor does not share its unstructured editor or search
                        // listener.
                        closeUnstructEditor();
                        model.deleteTempFileAsync();

                        OISEditorProcessor.removeExplorerListener(searchPanel);
                        fireISEditorChanged(new ISEditorEvent(-1, model.getIsid()));
                        fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CHANGE, openModel));
                    }
                    // Fired on both the close and the reopen path, followed by an auto-sync check.
                    fireISEditorChanged(new ISEditorEvent(7, model.getInfoSnippet()));
                    ExplorerAutoSyncManager.getInstance().checkAndDoSync();
                }
            });
        } else if (changeType == 2) {
            // saved as: reopen the new snippet in an open editor
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // After save-as, this editor is torn down first and then replaced by an open
                    // editor for the new id.
                    setInitState();
                    closeWaitingPanel();
                    closeUnstructEditor();
                    model.deleteTempFileAsync();

                    OISEditorProcessor.removeExplorerListener(searchPanel);

                    Map<String, Object> initdata = new HashMap<>();
                    List<String> isids = new ArrayList<>();
                    isids.add(model.getIsid());
                    // Unlike the save path, the id goes in a list, tpid maps it to the current
                    // time period, and the unstructured data is not carried over.
                    initdata.put("isid", isids);
                    Map<String, String> tpids = new HashMap<>();
                    tpids.put(model.getIsid(), DordeniaSystem.getInstance().getCurTimeperiodId());
                    initdata.put("tpid", tpids);
                    initdata.put("switchpath", model.getSwitchPath());

                    OISEditorBatchModel openModel = new OISEditorBatchModel(OISEditorFactory.OISEditorType.OPEN, initdata);
                    openModel.setFrameState(model.getFrameState());
                    openModel.setListTempFiles(model.getListTempFiles());
                    openModel.setRight(model.isRight());
                    openModel.setShowStruct(model.isShowStruct());
                    openModel.setMaxEditor(model.isMaxEditor());

                    fireISEditorChanged(new ISEditorEvent(-1, model.getIsid()));
                    fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CHANGE, openModel));
                    fireISEditorChanged(new ISEditorEvent(7, model.getInfoSnippet()));
                }
            });
        }
    }

    private boolean getFolderCompState(String fieldname) {
        // A missing field or a component that is not a VerticalTitleFolder reports false.
        CommonEditor comp = this.compositeEditor.getCompByFieldname(fieldname);
        if (comp != null && comp instanceof VerticalTitleFolder) {
            VerticalTitleFolder folderComp = (VerticalTitleFolder) comp;
            return folderComp.isFold();
        } else {
            return false;
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Only resizes of a JSplitPane re-apply the split sizes; this listener is added only to
        // splitPane.
        if (e.getSource() instanceof JSplitPane) {
            this.switchSplitSize();
        }
    }

    private void switchSplitSize() {
        // Passes the model's left width, work width and right flag to the split pane, which places
        // the divider from them.
        this.splitPane.changeSplitSize(this.model.getWidthLeft(), this.model.getWidthWorkPanel(), this.model.isRight());
    }

    /**
     * Moves, shows and hides are ignored; only resizes matter to this panel.
     */
    @Override
    public void componentMoved(ComponentEvent e) {

    }

    @Override
    public void componentShown(ComponentEvent e) {

    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }
}
