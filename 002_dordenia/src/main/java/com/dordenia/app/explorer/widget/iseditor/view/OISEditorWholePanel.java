/*
 * Builds and drives the whole-page editor for one info snippet: a top bar with a path switcher and
 * a template-driven toolbar, and a split pane with a template-generated composite editor on the
 * left and annotation, connection and search tabs on the right. The constructor registers the
 * panel on its model and starts the model's first init thread. Every model change it handles is
 * queued on the Swing event thread: type 5 builds the view, type 4 loads the unstructured-data
 * editor, -1 and -2 show save progress, and 1 and 2 react to save success or failure. After a save
 * that does not close, the editor is torn down and replaced by an OPEN-type batch model for the
 * same snippet. getValue gathers the editors' contents into an InfoSnippet, and
 * doBeforeClosed/doClose decide whether to ask for saving and then release editors and temp files.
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
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneDriver;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneUI;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.widget.basic.OBackPanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tablelayout.model.Tr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Also a ComponentListener, registered only on its own split pane so that resizes reapply the
 * divider position; the moved, shown and hidden callbacks are empty.
 */
public class OISEditorWholePanel extends OISEditorPanel
        implements ComponentListener {
    /**
     * Same object as the inherited parentModel, cast once in the constructor so the whole-editor
     * getters are reachable.
     */
    private OISEditorWholeModel model;
    private OISEditorWholeController controller;
    private JPanel panelLeft, panelRight;
    private JSplitPane splitPane;
    private OBackPanel panelBack;
    private OToolBar toolBarFunction;
    private OPercPathSwitchButton switcher;
    /**
     * Built by initMainStructPanel during the type-5 event; doClose treats null as "never built"
     * and skips teardown.
     */
    private MainContentPanel compositeEditor;
    private AnnoViewProxy annoViewProxy;
    private OISConnectPaneGroup connectPane;
    private OISSearchPanel searchPanel;
    private OPopupMenu popupMenuMore;
    /**
     * Stays null unless the toolbar template has an attach td and the relation list for the life
     * path is non-empty.
     */
    private OPopupMenu popupMenuAttach;
    /**
     * Last IUnstruEditor found under the "unstrudata" field; reassigned by startLoadUnstrucEditor
     * and by each close path.
     */
    private IUnstruEditor unstruEditor;
    /**
     * Scratch map rebuilt on every getValue call, holding the "annotation" list and the "content"
     * map handed to OISEditorTool.tranferISData.
     */
    private Map<String, Object> data;
    /**
     * Toolbar controls keyed by their template td name; created by init and filled by
     * initComponents, so init has to run first. setBtnEnabled, setInitState and setViewEditable
     * work through it.
     */
    private Map<String, JComponent> btns;
    /**
     * Topic text field, assigned only inside the event-thread task queued by selectTopicComp;
     * while it is null, loadUnstrucEditorSuccess calls selectTopicComp instead of just refocusing.
     */
    private TextFieldEditor text;
    /**
     * Becomes true only after the type-5 event has built and shown the view; until then
     * doBeforeClosed closes without the dirty check.
     */
    private boolean init = false;
    /**
     * Records timing marks around the save and the reopen in the type-1 handler.
     */
    private PerformLogger performLogger = new PerformLogger();

    /**
     * The model passed in must be an OISEditorWholeModel, because parentModel is cast to it. No
     * components are built here: the constructor only wires the controller to this page and model,
     * shows the init tip on the waiting panel and starts the model's first init thread. The type-5
     * change event later builds the view on the event thread.
     */
    public OISEditorWholePanel(OISEditorPanelModel model){
        super(model);
        this.model = (OISEditorWholeModel)parentModel;
        this.model.addISEditorModelChangeListener(this);
        controller = new OISEditorWholeController();
        controller.setPage(this);
        controller.setModel(this.model);
        waitingPanel.getModel().setTips(adapter.getLocalString("ISEditor_WholePanel_Tip_Init"));
        waitingPanel.repaint();
        this.model.startInitFirstThread();
    }
    /**
     * Must run before initComponents, which stores each toolbar control in btns.
     */
    public void init() {
        btns = new HashMap<>();
    }
    /**
     * Creates all components but adds none of them to the layered pane; addComponents does that
     * and calParameters sizes them. It ends with initMainStructPanel, which needs the
     * annoViewProxy created here.
     */
    @Override
    public void initComponents() {
        panelLeft = new JPanel();
        panelLeft.setLayout(new BorderLayout());
        panelRight = new JPanel(new BorderLayout());
        panelLeft.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        panelRight.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
        JPanel panelMoreInfo = new JPanel();
        panelMoreInfo.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setHgap(model.getSpace());
        panelMoreInfo.setLayout(flowLayout);
        OButtonEx btnProperty = createButton(adapter.getLocalString("Pips_Menu_Prop"), "PROP");
        OButtonEx btnUsage = createButton(adapter.getLocalString("Pips_Menu_Usage"), "USAGE");
        OButtonEx btnTrace = createButton(adapter.getLocalString("Pips_Menu_Trace"), "TRACE");
        // The three buttons share the connect width minus six spacing gaps, e.g. a width of 300
        // and space 5 give (300 - 30) / 3 = 90 pixels each; integer division drops any remainder.
        int btnW = (LayoutUtil.getConnectWidth() - model.getSpace() * 6) / 3;
        btnProperty.setPreferredSize(new Dimension(btnW,btnProperty.getDefaultSize().height));
        btnUsage.setPreferredSize(new Dimension(btnW,btnProperty.getDefaultSize().height));
        btnTrace.setPreferredSize(new Dimension(btnW,btnProperty.getDefaultSize().height));
        btnProperty.setEnabled(false);
        btnTrace.setEnabled(false);
        btnUsage.setEnabled(false);
        panelMoreInfo.add(btnProperty);
        panelMoreInfo.add(btnUsage);
        panelMoreInfo.add(btnTrace);
        panelMoreInfo.setPreferredSize(new Dimension(LayoutUtil.getConnectWidth(), btnProperty.getDefaultSize().height + model.getSpace()*2));
        panelRight.add(panelMoreInfo, BorderLayout.NORTH);
        OTabbedPane tabbedPane = createSearchAndAnnoPane();
        // MigLayout splits the tab's height 30/70 between the annotation pane and the connection
        // group, with the model's spacing as inset.
        JPanel panelAnnoAndConnect = new JPanel(new MigLayout("inset " + model.getSpace(), "[grow]", "[grow,30%][grow,70%]"));
        panelAnnoAndConnect.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
        annoViewProxy = new AnnoViewProxy(model.getInfoSnippet(),this,true);
        connectPane = new OISConnectPaneGroup(null,model.getInfoSnippet().getRelations(),model.getInfoSnippet());
        // Adding connections is allowed only when the snippet's template allows annotations;
        // setInitState, which setBtnEnabled also calls, disables the add button again.
        boolean enableUser = InfoSnippetHelper.isEnableAnnotation(model.getInfoSnippet().getIstemplate());
        connectPane.getBtnAdd().setEnabled(enableUser);
        connectPane.getBtnAdd().addActionListener(controller);
        panelAnnoAndConnect.add(annoViewProxy.getAnnoPane(),"growx,growy,wrap");
        panelAnnoAndConnect.add(connectPane,"growx,growy");
        searchPanel = new OISSearchPanel();
        tabbedPane.addItem("annoAndconnect", adapter.getLocalString("ISEditor_Title_AnnoAndConnect"), panelAnnoAndConnect);
        tabbedPane.addItem("search", adapter.getLocalString("ISEditor_Button_Search"), searchPanel);
        // Index 0 is the annotation-and-connection tab, added first, so it is the one shown
        // initially.
        tabbedPane.selectItem(0);
        panelRight.add(tabbedPane, BorderLayout.CENTER);
        // The custom divider UI is told whether the right panel starts shown and reports folding
        // to the controller; the split pane reports its resizes to this panel.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, panelLeft, panelRight);
        splitPane.addComponentListener(this);
        OSplitPaneUI oSplitPaneUI = new OSplitPaneUI(model.isRight());
        oSplitPaneUI.addHorizontalFolderListener(controller);
        splitPane.setUI(oSplitPaneUI);
        splitPane.setContinuousLayout(true);
        splitPane.setBorder(null);
        splitPane.setOpaque(false);
        splitPane.setDividerSize(10);
        splitPane.setOneTouchExpandable(false);
        // In the top bar the switcher takes 55% and the toolbar 45% of the width, with no insets
        // and no gap.
        panelBack = new OBackPanel(new MigLayout("inset 0", "[grow,55%]0[grow,45%]", "[grow]"));
        switcher = new OPercPathSwitchButton();
        // The switcher gets the frame title, the full name of the model's current switch path as
        // its default, and the perc node's getInhertitleName and getInfocatName values as its LIFE
        // and INFORMATION paths; path switches go to the controller.
        switcher.getButtonModel().setTitle(model.getFrameTitle());
        switcher.getButtonModel().setDefault(model.getPercpathFullname(model.getSwitchPath()));
        switcher.setPath(OPercPathSwitchButtonModel.LIFE, model.getPercnode().getInhertitleName());
        switcher.setPath(OPercPathSwitchButtonModel.INFORMATION, model.getPercnode().getInfocatName());
        switcher.getButtonModel().addPathSwitchListener(controller);
        toolBarFunction = new OToolBar();
        // Toolbar content comes from the layout template of the snippet's template id: the first
        // row of the table named "createtoolbar" supplies one td per control.
        Layouttemplate layouttemplate = LayoutTplManager.getInstance().getLayouttemplate(model.getIsTempLate().getId());
        List<Tabletpl> tabletpls = layouttemplate.getTabletpl();
        Tabletpl tabletpl = null;
        boolean hasAttach = false;
        for (int i = 0; i < tabletpls.size(); i++) {
            String name = tabletpls.get(i).getName();
            if("createtoolbar".equals(name)){
                tabletpl =  tabletpls.get(i);
                break;
            }
        }
        List<Td> tds = ((Tr) tabletpl.getTr().get(0)).getTd();
        for (int i = 0; i < tds.size(); i++) {
            Td td = tds.get(i);
            String name = td.getName();
            // A "more" td is skipped before anything else; every other name starting with "attach"
            // marks hasAttach, including names that then fall through to the plain toolbar button
            // branch.
            if(name.equals("more")){
                continue;
            }else if(name.startsWith("attach")){
                hasAttach = true;
            }
            // The td image string is split on ';' and the plain button branch reads its first two
            // entries, so those tds need at least two image names.
            String[] images = td.getImage().split(";");
            JComponent btn = null;
            if(name.equals("attach_dropdown")){//有下拉框
                btn = createAddAtachInfoButton(true,td.getSname(),td.getEvent());
            }else if(name.equals("attach")){ //无下拉框
                btn = createAddAtachInfoButton(false,td.getSname(),td.getEvent());
            }else if(name.equals("saveandsend")){ //跳过保存并发送
                continue;
            }else{ //其它的
                btn = createToolBarButton(td.getSname(),td.getEvent(),new Image[]{adapter.getLocalImage(images[0]),adapter.getLocalImage(images[1])});
            }
            // A later td with an already used name replaces the earlier map entry, while both
            // controls stay on the toolbar.
            btns.put(name,btn);
            toolBarFunction.add(btn);

        }

        if(hasAttach){
            //有扩展属性按钮
            List<String> relations = AttachInfoParser.getInstance().getRelations(PercNodeHelper.getLifePath(model.getPercnode().getFullPathList()));
            StringBuilder showText = new StringBuilder();
            if(relations == null || relations.isEmpty()){
                //没有扩展属性按钮

            }else{
                popupMenuAttach = new OPopupMenu();
                String relation = "";
                String relationTruename = "";
                for (int i = 0; i < relations.size(); i++) {
                    relation = relations.get(i);
                    if(relation == null || relation.isEmpty()){
                        continue;
                    }
                    relationTruename = AttachInfoParser.getInstance().getTrueName(relation);
                    // showText is reused across relations, so it is cleared for each one; null or
                    // empty relation codes were skipped just above.
                    showText.delete(0, showText.length());
                    // Only these three codes get the localized add prefix before their true name;
                    // all others show the true name alone, and every menu item carries the
                    // relation code as its action command.
                    if(relation.equals("[2005]") || relation.equals("[2003]") ||
                            relation.equals("[2015]")){
                        showText.append(adapter.getLocalString("ISEditor_Button_Add"));
                    }
                    showText.append(relationTruename);
                    OMenuItem itemProp = createMenuItem(showText.toString(),relation);
                    popupMenuAttach.add(itemProp);
                }
            }
        }

        initMainStructPanel();
    }


    /**
     * Configures the annotation pane, fills the nested parameter maps read by MainContentPanel,
     * builds the composite editor, loads the snippet's main structure into it, then sets the
     * default topic.
     */
    public void initMainStructPanel() {
        boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(model.getInfoSnippet().getIstemplate());
        boolean needUnstruc = InfoSnippetHelper.isEnableUnstrucData(model.getInfoSnippet().getIstemplate());
        annoViewProxy.getAnnoPane().setEditableAll(enableAnnotation);
        // Auto-scan is on only when the template wants unstructured data, allows annotations, and
        // the file type is known and passes checkCanAutoScan. When unstructured data is wanted but
        // annotations are off, the auto-scan setting is left untouched.
        if(needUnstruc){
            if(enableAnnotation){
                boolean canAutoScan = model.getFileType() != null && OISEditorTool.checkCanAutoScan(model.getFileType().toString());
                annoViewProxy.getAnnoPane().setEnableAutoScan(canAutoScan);

            }
        }else{
            annoViewProxy.getAnnoPane().setEnableAutoScan(false);
        }

        String format = null;
        if(model.getFileType() != null)
            format = model.getFileType().toString();
        // createMainStructParams returns a map of sub-maps keyed "pips", "layout", "component",
        // "scenario" and "listener"; each is cast to a raw Map and filled in place before the
        // constructor reads them.
        Map<String, Object> params = OISEditorParamEngine.createMainStructParams();
        Map pipsParams = (Map) params.get("pips");
        pipsParams.put("istemplate", model.getInfoSnippet().getIstemplate());
        pipsParams.put("infosnippet", model.getInfoSnippet());

        Map layoutParams = (Map) params.get("layout");
        layoutParams.put("name", model.getIsTempLate().getId());
        layoutParams.put("showVersion", false);
        layoutParams.put("showSerialno", false);
        layoutParams.put("showOrititle", false);
        layoutParams.put("needUnstruc", needUnstruc);
        layoutParams.put("topicKey", InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()));

        Map compParams = (Map) params.get("component");
        // The editor is created in LOADING state; unstructured data is loaded later through
        // startLoadUnstrucEditor.
        compParams.put("editorState", EditorPane.EditorState.LOADING);
        compParams.put("annoTypesFilter", OISEditorTool.getAnnoTypes(model.getIsTempLate()));
        compParams.put("annosExist", OISEditorTool.createAnnoPair(model.getInfoSnippet()));
        compParams.put("annoPane", annoViewProxy.getAnnoPane());
        compParams.put("isAddAnnotation", enableAnnotation);
        compParams.put("format",format);

        Map scenarioParams = (Map) params.get("scenario");
        scenarioParams.put("editorType", OISEditorFactory.OISEditorType.WHOLE_CREATE.toString());
        scenarioParams.put("zipSaveas", true);

        Map listenerParams = (Map) params.get("listener");
        // Listeners for the unstrudata component are passed as a list of eventType/listener pairs:
        // the controller gets action and loadUnstruDataCompleted events, and the annotation
        // controller, when present, gets action events too.
        ArrayList<Map<String, Object>> unstrudataList = new ArrayList<Map<String, Object>>();
        Map<String, Object> unstrudataListItem = new HashMap<String, Object>();
        unstrudataListItem.put("eventType", "actionPerformed");
        unstrudataListItem.put("listener", controller);
        unstrudataList.add(unstrudataListItem);

        unstrudataListItem = new HashMap<String, Object>();
        unstrudataListItem.put("eventType", "loadUnstruDataCompleted");
        unstrudataListItem.put("listener", controller);
        unstrudataList.add(unstrudataListItem);

        ActionListener actionListener = annoViewProxy.getController();
        if (actionListener != null){
            unstrudataListItem = new HashMap<String, Object>();
            unstrudataListItem.put("eventType", "actionPerformed");
            unstrudataListItem.put("listener", actionListener);
            unstrudataList.add(unstrudataListItem);
        }

        listenerParams.put("unstrudata", unstrudataList);

        compositeEditor = new MainContentPanel(params);

        HashMap<String, JComponent> compMap = compositeEditor.getParser().getCompMap();
        HashMap<String, Td> tdMap = compositeEditor.getConverter().getTdMap();
        // The result map is built from the snippet using the parser's field-to-component map and
        // the converter's field-to-td map, so it can only be set after the MainContentPanel
        // constructor has run.
        compositeEditor.setResult(OISEditorTool.createMainStructMap(model.getInfoSnippet(),compMap,tdMap));
        //设置计划时间标签属性
        if(compositeEditor.getCompByFieldname("procstarttime") != null &&
                compositeEditor.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency") != null){
            // Both the start-time field and the combined cycle field must exist; a start value
            // that is not a Date leaves the cycle editor untouched.
            Object startValue = compositeEditor.getCompByFieldname("procstarttime").getValue();
            CycleEditEditor editor = (CycleEditEditor)compositeEditor.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
            CycleDatetime deadline = editor.getCycleDeadlineComp();
            if(startValue instanceof Date){
                Date start = (Date)startValue;
                editor.setStartTime(start);
                //循环的截止日期为默认开始日期+1天
                deadline.getModel().setStartDate(start);
                Calendar cal = Calendar.getInstance();
                cal.setTime(start);
                // Calendar is lenient by default, so adding one to the day rolls into the next
                // month: a start of 31 January gives a default deadline of 1 February.
                cal.set(Calendar.DATE,cal.get(Calendar.DATE)+1);
                deadline.setDefaultDate(cal.getTime());
            }
        }
        // The annotation controller is linked to the unstrudata editor, and the default topic
        // comes last so it sees the value the result map put into the topic field.
        CommonEditor unstrucEditor = OISEditorTool.getCompByFieldname(getCompositeEditor(), "unstrudata");
        annoViewProxy.getController().setCommonEditor(unstrucEditor);
        setDefaultTopic();
    }

    /**
     * Before initComponents has run only the waiting panel is sized, and the method returns while
     * panelBack is null. Afterwards the top bar gets height heightFuncPanel and the split pane the
     * rest, e.g. an 800x600 work area with a 40-pixel bar puts the split pane at y 40 with height
     * 560.
     */
    @Override
    public void calParameters() {
        waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
        if (panelBack == null)
            return;
        model.calculParams();
        panelBack.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightFuncPanel());
        splitPane.setBounds(0, model.getHeightFuncPanel(), model.getWidthWorkPanel(), model.getHeightWorkPanel() - model.getHeightFuncPanel());
        compositeEditor.setPreferredSize(new Dimension(model.getWidthLeft(), model.getHeightCompEditor()));
        switchSplitSize();
    }

    /**
     * Needs initComponents first. The top bar and split pane both go onto layer 100 of the layered
     * pane, and the waiting panel is hidden so the editor shows.
     */
    @Override
    public void addComponents() {
        panelBack.add(switcher, "left,growx,growy");
        panelBack.add(toolBarFunction, "right,gapright 0");
        panelLeft.add(compositeEditor, BorderLayout.CENTER);
        layeredPane.add(panelBack, new Integer(100));
        layeredPane.add(splitPane, new Integer(100));
        splitPane.setVisible(true);
        waitingPanel.setVisible(false);
        layeredPane.setVisible(true);
        layeredPane.setOpaque(false);
        this.setVisible(true);
        this.revalidate();
    }

    @Override
    public void relayout() {
        calParameters();
        this.revalidate();

    }

    /**
     * 设置默认的ISTopic
     */
    private void setDefaultTopic() {
        // A counter shared through the cache key "newISCount" numbers the default titles; it is
        // read as an Integer and unboxed.
        int count = (Integer) OISEditorCache.getObjectFromCache("newISCount");
        String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
        Object initLocalTitle = model.getInfoSnippet().getMainstruct().get(topicKey);
        // A non-empty String already stored under the topic key keeps the existing title and
        // leaves the counter unchanged.
        if(initLocalTitle != null && initLocalTitle instanceof String){
            String initLocal =  initLocalTitle.toString();
            if(!initLocal.isEmpty())//沿用已有的ISTopic
                return;
        }
        CommonEditor commonEditor = OISEditorTool.getCompByFieldname(compositeEditor, topicKey);
        // Only a TextFieldEditor topic gets the formatted default, e.g. count 3 puts 3 into the
        // title and stores 4; for any other editor the same count is written back.
        if(commonEditor instanceof TextFieldEditor){
            commonEditor.setValue(String.format(adapter.getLocalString("ISEditor_WholePanel_DefalutTitle"), count));
            TextFieldEditor textfield = (TextFieldEditor)commonEditor;
            textfield.selectAll();
            count++;
        }
        OISEditorCache.putObjectToCache("newISCount",count);
    }

    /**
     * Acts only on controls that are currently enabled, so false disables them and true leaves
     * every control as it was; it never enables a disabled toolbar button, the add-connection
     * button or the auto-scan button.
     */
    public void setViewEditable(boolean editable) {
        for (Map.Entry<String, JComponent> btn:btns.entrySet()) {
            if(btn.getValue().isEnabled())
                btn.getValue().setEnabled(editable);
        }
        if(connectPane.getBtnAdd().isEnabled())
            connectPane.getBtnAdd().setEnabled(editable);
        if(annoViewProxy.getAnnoPane().getTagpane().getBtnAutoScan().isEnabled()){
            annoViewProxy.getAnnoPane().getTagpane().getBtnAutoScan().setEnabled(editable);
        }
    }
    /**
     * Sets every toolbar control, then reapplies setInitState so the controls that must stay off
     * are disabled again whatever enable is.
     */
    private void setBtnEnabled(boolean enable){
        for (Map.Entry<String, JComponent> btn:btns.entrySet()) {
            btn.getValue().setEnabled(enable);
        }
        setInitState();
    }
    /**
     * Always disables the more, share and export entries and the add-connection button; when the
     * model has an attachment it also disables the saveas, saveandsend and attach entries.
     */
    private void setInitState(){
        if(btns.get("more") != null){
            btns.get("more").setEnabled(false);
        }
        if(btns.get("share") != null){
            btns.get("share").setEnabled(false);
        }
        if(btns.get("export") != null){
            btns.get("export").setEnabled(false);
        }

        if(model.hasAttach()){
            btns.get("saveas").setEnabled(false);
            if(btns.get("saveandsend") != null){
                btns.get("saveandsend").setEnabled(false);
            }
            if(btns.get("attach") != null){
                btns.get("attach").setEnabled(false);
            }
            if(btns.get("attach_dropdown") != null){
                btns.get("attach_dropdown").setEnabled(false);
            }
        }
        connectPane.getBtnAdd().setEnabled(false);
    }
    /**
     * Width is the text width in DESCRIPTION_FONT plus two SPACING units plus the first icon's
     * width, e.g. 40 + 2 * 5 + 16 = 66 pixels; the td's event string becomes the action command
     * sent to the controller.
     */
    private OToolBarButton createToolBarButton(String text, String actionCommand, Image[] icons) {
        OToolBarButton button = new OToolBarButton();
        button.setText(text);
        button.setActionCommand(actionCommand);
        button.setButtonIcons(icons);
        button.addActionListener(controller);
        int buttonW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"),text) +
                adapter.getGlobalBaseSize("SPACING") * 2 + icons[0].getWidth(null);
        button.setPreferredSize(new Dimension(buttonW,model.getHeightComp()));
        return button;
    }
    /**
     * Items are 30 spacing units wide, e.g. 150 pixels with space 5, and send their relation code
     * to the controller as action command.
     */
    private OMenuItem createMenuItem(String menuText, String actionCommand) {
        OMenuItem item = new OMenuItem(menuText);
        item.setActionCommand(actionCommand);
        item.addActionListener(controller);
        item.setPreferredSize(new Dimension(30 * model.getSpace(), adapter.getGlobalBaseSize("COMP_HEIGHT")));
        return item;
    }

    /**
     * 选中Topic所在的组件
     */
    public void selectTopicComp(){
        // The lookup runs at once, but selecting and focusing the field is queued on the event
        // thread, which is also where text is assigned; topic editors other than TextFieldEditor
        // are ignored.
        log.info("Get The Component of localtitle");
        String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
        final CommonEditor commonEditor = OISEditorTool.getCompByFieldname(compositeEditor, topicKey);
        log.info("Completed Get The Component of localtitle");
        if(commonEditor instanceof TextFieldEditor){
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    log.info("The Component of localtitle requestFocusInWindow");
                    text = (TextFieldEditor)commonEditor;
                    text.selectAll();
                    text.requestFocusInWindow();
                }
            });
        }


    }

    /**
     * Page-level button on a dark background, sized by the adapter's width for its font and text
     * and kept at its default height.
     */
    private OButtonEx createButton(String text, String actionCommand) {
        OButtonEx btn = new OButtonEx(text, OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btn.setActionCommand(actionCommand);
        btn.addActionListener(controller);
        int buttonW = adapter.getButtonW(OButtonExModel.ButtonLevel.PAGE.toString(),btn.getBtnFont(),text);
        btn.setPreferredSize(new Dimension(buttonW, btn.getDefaultSize().height));
        return btn;
    }
    /**
     * icons[0] is the normal icon and icons[1] the disabled one; the width is the button's own
     * minimum width.
     */
    private ODropDownButton createDropDownButton(String text, String actionCommand, Image[] icons) {
        ODropDownButton button = new ODropDownButton(text,icons[0], ODropDownButton.ColorType.BLUE);
        button.setButtonIconDisabled(icons[1]);
        button.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));
        button.setTextColorDisabled(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        button.setActionCommand(actionCommand);
        button.addAcionListener(controller);
        int buttonW = button.getMinWidth();
        button.setPreferredSize(new Dimension(buttonW,model.getHeightComp()));
        return button;
    }
    /**
     * AttachInfoParser turns the td's short name into display text; initComponents passes
     * needAfter true for the attach_dropdown td and false for plain attach.
     */
    private AddAttachInfoButton createAddAtachInfoButton(boolean needAfter, String text, String actionCommand) {
        String showText = AttachInfoParser.getInstance().getShowName(text);
        AddAttachInfoButton button = new AddAttachInfoButton(needAfter,showText);
        button.setActionCommand(actionCommand);
        button.addActionListener(controller);
        int buttonW = button.getMinWidth();
        button.setPreferredSize(new Dimension(buttonW,model.getHeightComp()));
        return button;
    }
    /**
     * Styles the tab strip in the cyan palette with square corners, no add button and tabs
     * stretched automatically to fill the strip.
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

    public MainContentPanel getCompositeEditor() {
        return compositeEditor;
    }

    public void setCompositeEditor(MainContentPanel compositeEditor) {
        this.compositeEditor = compositeEditor;
    }

    public JSplitPane getSplitPane() {
        return splitPane;
    }

    /**
     * The waiting panel and the split pane are shown alternately; the save-progress handlers open
     * the waiting panel and both save-result handlers close it.
     */
    public void openWaitingPanel(){
        splitPane.setVisible(false);
        waitingPanel.setVisible(true);
    }
    public void closeWaitingPanel(){
        splitPane.setVisible(true);
        waitingPanel.setVisible(false);
    }

    public OPopupMenu getPopupMenuMore() {
        return popupMenuMore;
    }

    public OPopupMenu getPopupMenuAttach() {
        return popupMenuAttach;
    }

    public OISConnectPaneGroup getConnectPane() {
        return connectPane;
    }
    /**
     * 获取当前的Topic
     * @return
     */
    public String getCurTopic(){
        // A null field value gives the empty string, so the save tips always have a string to cut
        // and format.
        String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
        Object compValueByDName = OISEditorTool.getCompValueByDName(compositeEditor, topicKey);
        if(compValueByDName != null){
            return compValueByDName.toString();
        }else{
            return "";
        }
    }
    /**
     * 开始加载Unstructeditor
     */
    private void startLoadUnstrucEditor() {
        // The path comes from the model's UnstruData when present, else from the model's own
        // unstructured file path. Without an unstrudata component the buttons open at once. A
        // non-null path is set as the editor's value, with completion left to the
        // loadUnstruDataCompleted listener registered in initMainStructPanel; a null path finishes
        // at once through loadUnstrucEditorSuccess.
        final UnstruData unstrucData = model.getUnstructData();
        final String unstrucFilePath;
        if(unstrucData == null){
            unstrucFilePath = model.getUnstructFilePath();
        }else{
            unstrucFilePath = unstrucData.getPath();
        }
        final JComponent unstrucEditor = getCompositeEditor().getParser().getCompMap().get("unstrudata");
        if(unstrucEditor == null){
            setBtnEnabled(true);
            return;
        }
            log.info("Start Load UnstruEditor");
            if(unstrucEditor instanceof IUnstruEditor){
                //加载unstructEditor
                unstruEditor = (IUnstruEditor)unstrucEditor;
            }
            if(unstrucFilePath != null){
                ((CommonEditor)unstruEditor).setValue(unstrucFilePath);
            }else{
                loadUnstrucEditorSuccess(unstruEditor);
            }
    }

    /**
     * 成功加载UnstruEditor后,设置焦点在Topic上，开放按钮
     * @param unstruEditor
     */
    public void loadUnstrucEditorSuccess(IUnstruEditor unstruEditor){
        // The first call queues selectTopicComp, later calls only refocus the stored field. Then
        // the editor completes loading, the buttons open with setInitState keeping its set
        // disabled, and the model becomes editable. An exception is logged and the remaining steps
        // are skipped.
        try{
            if(text == null){
                selectTopicComp();
            }else{
                log.info("The Component of localtitle requestFocusInWindow");
                text.requestFocusInWindow();
            }
            unstruEditor.completeLoad();
            setBtnEnabled(true);
            model.setEditable(true);
            setViewEditable(true);
            log.info("Completed Load UnstruEditor");
        }catch (Exception ex){
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Closing is queued on the event thread, so it runs after the caller returns; doClose relies
     * on that queue order to delete temp files only after the close.
     */
    public void closeUnstructEditorInEDT(){
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JComponent comp = compositeEditor.getParser().getCompMap().get("unstrudata");
                if(comp == null){
                    return;
                }
                log.info("Close UnstruEditor:" + comp.getClass() );

                if(comp instanceof IUnstruEditor){
                    unstruEditor = (IUnstruEditor)comp;
                }
                if(unstruEditor != null){
                    unstruEditor.closeEditor();
                    log.info("Close UnstruEditor completed:" + comp.getClass());
                }
            }
        });
    }
    /**
     * 生成信息片段对象
     *
     * @param info
     * @return
     */
    public InfoSnippet getValue(InfoSnippet info) {
        // Fields whose td has an otherfield yield a map value that is merged flat into the result.
        // The annotation tags and that result go into data, tranferISData fills info from them,
        // and the connection relations are added only when non-empty; the object returned is the
        // one tranferISData returned.
        data = new HashMap<String,Object>();
        Map<String, Object> result = compositeEditor.getResult();
        HashMap<String, Td> tdMap = compositeEditor.getConverter().getTdMap();
        //解析复合编辑器
        for (Map.Entry<String,Td> td:tdMap.entrySet()) {
            String otherfield = td.getValue().getOtherfield();
            if(otherfield != null && !otherfield.isEmpty()){
                result.putAll((Map<String, Object>) OISEditorTool.getCompByFieldname(compositeEditor,td.getKey()).getValue());
            }
        }
        //解析模板标注
        data.put("annotation",OISEditorTool.transAnnoList(annoViewProxy.getAnnoPane().getTags()));
        //解析文档
        if(result != null){
            data.put("content",result);
        }
        info = OISEditorTool.tranferISData(compositeEditor,info,model.getIsTempLate(), data);

        List<Relation> relations = connectPane.getRelations();
        if(relations != null && !relations.isEmpty()){
            info.putRelations(relations);
        }


        return info;
    }
    /**
     * Before the view is built there is nothing to save, so it closes at once.
     */
    @Override
    public void doBeforeClosed() {
        if (!init) {
            doClose();
            return;
        }
        boolean dirty = compositeEditor.isDirtyStrucData()
                || compositeEditor.isDirtyUnstrucData() || connectPane.isDirty()
                || annoViewProxy.getAnnoPane().isDirty();
        // && binds tighter than ||: the editor closes without asking when nothing is dirty, or
        // whenever the model is not editable even with changes; otherwise the controller asks
        // whether to save.
        if (!dirty && !model.isDirty() || !model.isEditable()){
            doClose();
        }
        else{
            controller.showAskSave();
        }
    }

    /**
     * If the composite editor was never built only close event 3 is fired. Otherwise the editor
     * close and the temp-file deletion are queued in that order, and the event thread runs queued
     * tasks first in first out; the composite editor is destroyed and the search listener removed
     * right away, before event 3.
     */
    public void doClose(){
        // 如果未开始初始化主编辑器，马上关闭，不会执行其它代码
        if(compositeEditor == null){
            fireISEditorChanged(new ISEditorEvent(3, null));
            return;
        }
        closeUnstructEditorInEDT();
        //添加耗时操作，注意： 务必最后执行
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                model.deleteTempFile();
            }
        });

        compositeEditor.destory();
        OISEditorProcessor.removeExplorerListener(searchPanel);
        fireISEditorChanged(new ISEditorEvent(3, null));
    }


    /**
     * Handles model change types 5, 4, -1, -2, 1 and 2, each by queueing the work on the event
     * thread because the handlers change Swing components; any other type is ignored.
     */
    @Override
    public void fireISEditorModelChanged(ISEditorModelChangeEvent modelChangeEvent) {
        int changeType = modelChangeEvent.getChangeType();
        /**
         * 数据库查询完毕
         */
        if (changeType == 5) {
            // Type 5: a return code other than 1 only shows the model's message. Otherwise init,
            // initComponents and addComponents run in this order, because init creates btns,
            // initComponents fills it and builds the components, and addComponents places them.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    /**
                     * 判断数据是否查询成功
                     */
                    if (model.getReturncode() != 1) {
                        showErrorLabel(model.getReturnmsg());
                        return;
                    }
                    init();
                    initComponents();
                    addComponents();
                    // All buttons start disabled. Only WHOLE_CREATE opens them: at once when the
                    // template has no unstructured data, otherwise after the unstructured editor
                    // loads, started now when data is present or through startInitUnstrucData when
                    // not. Other editor types leave them disabled here.
                    setBtnEnabled(false);
                    if(model.getEditorType().equals(OISEditorFactory.OISEditorType.WHOLE_CREATE)){
                        //开始加载附件后再开放保存、保存并关闭按钮
                        if(InfoSnippetHelper.isEnableUnstrucData(model.getIsTempLate())){
                            if(model.getUnstructData() == null){
                                model.startInitUnstrucData();
                            }else{
                                startLoadUnstrucEditor();
                            }
                        }else{
                            setBtnEnabled(true);
                        }
                    }
                    // setInitState reapplies the always-disabled set after any enabling above;
                    // init is set only now, so a close request before this point skips the dirty
                    // check.
                    setInitState();
                    init = true;
                    waitingPanel.setVisible(false);
                    fireISEditorChanged(new ISEditorEvent(4, model.getFrameTitle()));
                }
            });
        }

        /**
         * 开始加载unstruditor
         */
        if(changeType == 4){
            // Type 4 starts loading the unstructured editor on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    startLoadUnstrucEditor();
                }
            });

        }
        if(changeType == -1){
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Types -1 and -2 differ only in the tip key. The topic is cut to fit the work
                    // width minus 30 spacing units and the width of the tip format, e.g. 800 - 5 *
                    // 30 - 120 = 530 pixels, then put into the tip shown in place of the split
                    // pane.
                    fireISEditorChanged(new ISEditorEvent(-7, null));

                    String showmsg = OPaintTool.fetchReadStringInArea(getCurTopic(), model.getWidthWorkPanel() - model.getSpace() * 30 - adapter.getStringW(waitingPanel.getFont(),adapter.getLocalString("ISEditor_BatchModel_Tip_Saving")), waitingPanel.getFontMetrics(waitingPanel.getModel().getFontTip()));
                    waitingPanel.getModel().setTips(String.format(adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"), showmsg));
                    openWaitingPanel();

                }
            });

        }
        if(changeType == -2){
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fireISEditorChanged(new ISEditorEvent(-7, null));
                    String showmsg = OPaintTool.fetchReadStringInArea(getCurTopic(), model.getWidthWorkPanel() - model.getSpace() * 30 - adapter.getStringW(waitingPanel.getFont(),adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing")), waitingPanel.getFontMetrics(waitingPanel.getModel().getFontTip()));
                    waitingPanel.getModel().setTips(String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing"), showmsg));
                    openWaitingPanel();

                }
            });

        }
        /**
         * 保存成功
         */
        if (changeType == 1) {
            // Type 1: the waiting panel closes and the always-disabled set is reapplied. If the
            // model asks for closing, doClose runs; otherwise this editor is replaced by an OPEN
            // editor for the same isid. Event 7 is fired in both cases.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setInitState();
                    closeWaitingPanel();

                    performLogger.record("end OISEditorNew save info");
                    if(model.isNeedClose()){	//保存并关闭
                        doClose();
                    }else{
                        if(model.isSaveAndShowAttach()){
                            // When the model asks for it, the attachment is added through the
                            // controller with the model's attach path and relation before the
                            // editor is replaced.
                            controller.addAttachInfo(model.getPathAttach(),model.getRelation());
                        }
                        performLogger.record("start OISEditorNew open info");
                        // The OPEN model receives the switch path, the isid, an empty tpid map and
                        // the attachment flag, and takes over this model's frame state,
                        // unstructured data, temp file list and right-panel flag.
                        Map<String,Object> initdata = new HashMap<>();
                        initdata.put("switchpath", model.getSwitchPath());
                        initdata.put("isid", model.getIsid());
                        Map<String,String> tpids = new HashMap<>();
                        initdata.put("tpid",tpids);
                        initdata.put("hasAttach",model.hasAttach());
                        OISEditorBatchModel openModel = new OISEditorBatchModel(OISEditorFactory.OISEditorType.OPEN, initdata);
                        openModel.setFrameState(model.getFrameState());
                        openModel.setUnstructData(model.getUnstructData());
                        openModel.setListTempFiles(model.getListTempFiles());
                        openModel.setRight(model.isRight());
                        // This already runs on the event dispatch thread, so the unstructured
                        // editor is closed directly when an "unstrudata" component exists, and
                        // compositeEditor is destroyed in any case.
                        JComponent comp = compositeEditor.getParser().getCompMap().get("unstrudata");
                        if(comp != null){
                            log.info("Close UnstruEditor:" + comp.getClass() );
                            if(comp instanceof IUnstruEditor){
                                unstruEditor = (IUnstruEditor)comp;
                            }
                            if(unstruEditor != null){
                                unstruEditor.closeEditor();
                                log.info("Close UnstruEditor completed:" + comp.getClass());
                            }
                        }
                        compositeEditor.destory();
                        // Temp-file deletion is queued behind the current task, so it runs after
                        // the teardown above.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                model.deleteTempFile();
                            }
                        });
                        OISEditorProcessor.removeExplorerListener(searchPanel);
                        // Event -1 with the isid goes out before event 2 with the new model, and
                        // both before the final event 7.
                        fireISEditorChanged(new ISEditorEvent(-1, model.getIsid()));
                        fireISEditorChanged(new ISEditorEvent(2, openModel));
                    }
                    fireISEditorChanged(new ISEditorEvent(7, null));
                }
            });

        }

        /**
         * 保存失败
         */
        if (changeType == 2) {
            // Type 2 tears down like a success that does not close: the unstructured editor is
            // closed directly, the composite editor destroyed and temp-file deletion queued behind
            // the current task; the snippet is then reopened as an OPEN editor.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setInitState();
                    closeWaitingPanel();
                    JComponent comp = compositeEditor.getParser().getCompMap().get("unstrudata");
                    if(comp != null){
                        log.info("Close UnstruEditor:" + comp.getClass() );
                        if(comp instanceof IUnstruEditor){
                            unstruEditor = (IUnstruEditor)comp;
                        }
                        if(unstruEditor != null){
                            unstruEditor.closeEditor();
                            log.info("Close UnstruEditor completed:" + comp.getClass());
                        }
                    }
                    compositeEditor.destory();

                    //添加耗时操作
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            model.deleteTempFile();
                        }
                    });
                    OISEditorProcessor.removeExplorerListener(searchPanel);
                    // Unlike the success path, "isid" is a one-element list and "tpid" maps that
                    // id to the current time period of DordeniaSystem. hasAttach and the unstructured
                    // data are not passed on.
                    Map<String,Object> initdata = new HashMap<>();
                    List<String> isids = new ArrayList<>();
                    isids.add(model.getIsid());
                    initdata.put("isid", isids);
                    Map<String,String> tpids = new HashMap<>();
                    tpids.put(model.getIsid(), DordeniaSystem.getInstance().getCurTimeperiodId());
                    initdata.put("tpid",tpids);
                    initdata.put("switchpath", model.getSwitchPath());
                    OISEditorBatchModel openModel = new OISEditorBatchModel(OISEditorFactory.OISEditorType.OPEN, initdata);
                    openModel.setFrameState(model.getFrameState());
                    openModel.setListTempFiles(model.getListTempFiles());
                    openModel.setRight(model.isRight());
                    // Events go out in the order -1, 2, 7, as on the non-closing success path.
                    fireISEditorChanged(new ISEditorEvent(-1, model.getIsid()));
                    fireISEditorChanged(new ISEditorEvent(2, openModel));
                    fireISEditorChanged(new ISEditorEvent(7, null));
                }
            });
        }

    }

    /**
     * The source is checked even though only the split pane registers this listener; each resize
     * reapplies the divider position and strips the divider's extra mouse listeners again.
     */
    @Override
    public void componentResized(ComponentEvent e) {
        if(e.getSource() instanceof JSplitPane){
            switchSplitSize();
            removeSplitMouseMotionListeners();
        }
    }
    /**
     * Works on the OSplitPaneDriver child. The divider goes to widthLeft when the right panel is
     * shown and to the full work width when it is not, e.g. with width 1000 and widthLeft 550 it
     * sits at 550 or at 1000.
     */
    private void switchSplitSize(){
        Component[] components = splitPane.getComponents();
        if(components != null && components.length > 0){
            for (int i = 0; i < components.length; i++) {
                Component com1 = components[i];
                if(com1 instanceof OSplitPaneDriver){
                    OSplitPaneDriver divier = (OSplitPaneDriver)com1;
                    divier.setSplitPaneRight(model.getWidthWorkPanel());
                    divier.setSplitPaneLocation(model.getWidthLeft());
                    //根据model设置右面板是否显示
                    if(model.isRight()){
                        splitPane.setDividerLocation(model.getWidthLeft());
                    }else{
                        splitPane.setDividerLocation(model.getWidthWorkPanel());
                    }
                }
            }
        }
    }
    /**
     * Removes every mouse and mouse-motion listener on the OSplitPaneDriver child except listeners
     * that are OSplitPaneDriver instances, so only the driver's own handlers stay attached.
     */
    private void removeSplitMouseMotionListeners(){
        Component[] components = splitPane.getComponents();
        if(components != null && components.length > 0){
            for (int i = 0; i < components.length; i++) {
                Component com1 = components[i];
                if(com1 instanceof OSplitPaneDriver){
                    MouseMotionListener[] mouseMotionListeners = com1.getMouseMotionListeners();
                    MouseListener[] mouseListeners = com1.getMouseListeners();

                    if(mouseMotionListeners != null && mouseMotionListeners.length > 0){
                        for (int j = 0; j < mouseMotionListeners.length; j++) {
                            MouseMotionListener mouseMotionListener = mouseMotionListeners[j];
                            if(!(mouseMotionListener instanceof OSplitPaneDriver)){
                                com1.removeMouseMotionListener(mouseMotionListener);
                            }
                        }
                    }
                    if(mouseListeners != null && mouseListeners.length > 0){
                        for (int j = 0; j < mouseListeners.length; j++) {
                            MouseListener mouseListener = mouseListeners[j];
                            if(!(mouseListener instanceof OSplitPaneDriver)){
                                com1.removeMouseListener(mouseListener);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Required by ComponentListener; moves need no handling here.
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
