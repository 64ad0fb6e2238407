/*
 * Shows one info snippet read-only inside an editor frame, with an annotation, connection and
 * search side pane and an optional group list of related snippets. The constructor wires the model
 * and controller and starts loading the file. Model change events then drive the rest on the Swing
 * event thread. Type -1 shows the waiting panel. Type 1 builds the panels through init, sets
 * control states, lays them out with calParameters and addComponents, then loads the unstructured
 * editor in two stages. During loading the toolbar buttons stay disabled. Every per-snippet map is
 * keyed by the snippet id and filled only for the model's current isid. Closing deletes the
 * resolver's temp files and fires event type 3.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.basic.OISGroupList;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorReadOnlyController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.InfoData;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorReadOnlyModel;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorParamEngine;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISConnectPaneGroup;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISSearchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchButton;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneDriver;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneUI;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalFolder;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.VerticalFolderModel;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OBackPanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Implements ComponentListener only to react to resizes of the split pane it registers on in init;
 * the other three callbacks are empty.
 */
public class  OISEditorReadOnlyPanel extends OISEditorPanel implements ComponentListener {

    /**
     * Same object as the constructor argument, narrowed to the read-only model; the constructor's
     * cast throws ClassCastException for any other model subtype.
     */
    private OISEditorReadOnlyModel model;

    //编辑器
    private CommonEditor unstrucEditor;

    /**
     * Receives the button actions, the split pane's horizontal fold events and the listener events
     * registered into the main content panel's parameters.
     */
    private OISEditorReadOnlyController controller;


    //主界面映射
    private Map<String, MainContentPanel> mapMainContentPanel;

    //注释代理视图管理
    private Map<String, AnnoViewProxy> mapAnnoViewProxy;

    //关联面板管理
    private Map<String, OISConnectPaneGroup> mapConnectPanel;

    //搜索面板管理
    private Map<String, OISSearchPanel> mapSearchPanel;

    /**
     * Reverse lookup from an unstructured editor component to its snippet id, filled in
     * createMainContentPanel only when that component implements IUnstruEditor.
     */
    private Map<JComponent, String> mapUnstrucEditor;

    //编辑器工具条按钮
    private Map<String, Map<String, JComponent>> mapToolbarButton;

    /**
     * One path switcher per snippet id, put here by createFunctionPanel; createSwitchButton only
     * reads it, so init must have run first.
     */
    private Map<String, OPercPathSwitchButton> mapSwitcher;

    //SplitPanel
    private JSplitPane splitPane;

    /**
     * Top strip holding the switcher; calParameters treats a null value as "init has not run yet"
     * and skips all layout except the waiting panel.
     */
    private JPanel panelFunction;
    /**
     * Left side of the split pane: main content in the centre and, when groups are shown, the
     * folder and group list at the bottom.
     */
    private JPanel panelLeft;
    private JPanel panelMainContent;
    /**
     * Right side of the split pane: the Prop/Usage/Trace button row on top and the
     * annotation/connection/search tabs below.
     */
    private JPanel panelRight;
    private JPanel panelSearchAndAnno;
    private CardLayout cardLayoutSearchAndAnno;
    private CardLayout cardlayoutFunction;

    /**
     * Both stay null unless model.isNeedShowGroup() was true when init ran; code that touches them
     * checks groupListPane for null first.
     */
    private OISGroupList groupListPane;
    private VerticalFolder verticalFolder;

    /**
     * Fallback icon for group list items whose file type snapshot could not be created.
     */
    private Image image;

    /**
     * Card layout of panelMainContent; its cards are named by snippet id, and addComponents shows
     * the current one.
     */
    private CardLayout cardLayout;

    //分组列表高度
    private int groupListHeight;

    /**
     * Becomes true only after a successful load has built and added all components; doBeforeClosed
     * uses it to decide whether an editor may need closing.
     */
    private boolean init = false;

    /**
     * The model listener is registered before startLoadFile, so change events raised by loading
     * reach fireISEditorModelChanged. The controller gets the page and the model before any of its
     * events can arrive.
     */
    public OISEditorReadOnlyPanel(OISEditorPanelModel model) {
        super(model);
        this.model = (OISEditorReadOnlyModel) model;
        this.model.addISEditorModelChangeListener(this);
        controller = new OISEditorReadOnlyController();
        controller.setPage(this);
        controller.setModel(this.model);
        this.model.startLoadFile();
    }

    /**
     * Does not build a new button: it fetches the switcher that createFunctionPanel stored for
     * isid and fills in its title, its default path and both path values. The snippet must already
     * be in mapSwitcher and in the model's info data map.
     */
    public OPercPathSwitchButton createSwitchButton(String isid) {
        OPercPathSwitchButton switcher = mapSwitcher.get(isid);

        InfoData infodata = (InfoData) model.getMapInfoData().get(isid);
        switcher.getButtonModel().setTitle(infodata.getFrameTitle());
        switcher.getButtonModel().setDefault(model.getInhertitleName());
        switcher.setPath(OPercPathSwitchButtonModel.LIFE, model.getInhertitleName());
        switcher.setPath(OPercPathSwitchButtonModel.INFORMATION, model.getInfocatName());

        return switcher;
    }

    //根据状态更新组件可编辑性
    private void updateViewState(String isid) {
        // Enables the add-connection button and annotation editing only when the model is editable
        // and this snippet is the current active one. In that case each is enabled per the
        // snippet's template, and auto-scan is set only when annotations are editable. Every other
        // combination disables both, leaving the auto-scan flag as it was.
        InfoData curInfoData = (InfoData) model.getMapInfoData().get(isid);
        //批注组件
        OAnnotationPane annoPanel = mapAnnoViewProxy.get(curInfoData.getIsid()).getAnnoPane();
        OISConnectPaneGroup connectPanel = mapConnectPanel.get(curInfoData.getIsid());
        Map<String, JComponent> btns = mapToolbarButton.get(curInfoData.getIsid());

        if (model.isEditable()) {
            if (curInfoData.isCurActiveAndCurInfo()) {
                //关联
                connectPanel.getBtnAdd().setEnabled(InfoSnippetHelper.isEnableUserRelation(curInfoData.getInfo().getIstemplate()));
                connectPanel.setEdit(true);
                //批注
                boolean annoEditable = InfoSnippetHelper.isEnableAnnotation(curInfoData.getInfo().getIstemplate());
                annoPanel.setEditableAll(annoEditable);
                if (annoEditable) {
                    //允许自动批注
                    boolean canAutoScan = OISEditorTool.checkCanAutoScan(InfoSnippetHelper.getUnstrucFormat(curInfoData.getInfo()));
                    annoPanel.setEnableAutoScan(canAutoScan);
                }

            } else {
                //关联
                connectPanel.getBtnAdd().setEnabled(false);
                connectPanel.setEdit(false);
                //批注
                annoPanel.setEditableAll(false);
            }
        } else {
            //关联
            connectPanel.getBtnAdd().setEnabled(false);
            connectPanel.setEdit(false);
            //批注
            annoPanel.setEditableAll(false);
        }
    }

    /**
     * Can only turn off controls that are currently enabled, or keep them on. Disabled controls
     * are skipped, so setViewEditable(id, true) never re-enables a control that was disabled. The
     * isid must have entries in the annotation, connection and toolbar maps.
     */
    public void setViewEditable(String isid, boolean editable) {
        OAnnotationPane annoPanel = mapAnnoViewProxy.get(isid).getAnnoPane();
        OISConnectPaneGroup connectPanel = mapConnectPanel.get(isid);
        Map<String, JComponent> btns = mapToolbarButton.get(isid);

        for (Map.Entry<String, JComponent> btn : btns.entrySet()) {
            if (btn.getValue().isEnabled()) {
                btn.getValue().setEnabled(editable);
            }
        }

        if (connectPanel.getBtnAdd().isEnabled()) {
            connectPanel.getBtnAdd().setEnabled(editable);
        }

        if (annoPanel.getTagpane().getBtnAutoScan().isEnabled()) {
            annoPanel.getTagpane().getBtnAutoScan().setEnabled(editable);
        }

    }

    //设置编辑器上方的工具按钮是否可用
    private void setBtnEnabled(boolean enable, String isid) {
        // Returns silently when no toolbar map exists for isid, and skips missing keys. "more",
        // "saveandsend" and "attach" follow enable, while "before" and "next" are always set to
        // true whatever enable is.
        Map<String, JComponent> btns = mapToolbarButton.get(isid);
        if (btns == null) {
            return;
        }
        if (btns.get("more") != null) {
            btns.get("more").setEnabled(enable);
        }
        if (btns.get("saveandsend") != null) {
            btns.get("saveandsend").setEnabled(enable);
        }
        if (btns.get("attach") != null) {
            btns.get("attach").setEnabled(enable);
        }
        if (btns.get("before") != null) {
            btns.get("before").setEnabled(true);
        }
        if (btns.get("next") != null) {
            btns.get("next").setEnabled(true);
        }
    }

    @Override
    public void doBeforeClosed() {
        // Every path deletes temp files when a resolver exists, then fires event type 3. Before
        // init the editor was never created, so only cleanup runs.
        if (!init) {
            if (model.getFileResolver() != null) {
                model.getFileResolver().deleteTempFiles();
            }
            fireISEditorChanged(new ISEditorEvent(3, null));
            return;
        }

        if (unstrucEditor != null) {
            // Closing is posted to the event thread, and temp files are deleted only after
            // closeEditor returns. The close event therefore fires later than this method returns.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Assumes the editor taken from the "unstrudata" component also implements
                    // IUnstruEditor.
                    IUnstruEditor iunstrucEditor = (IUnstruEditor) unstrucEditor;
                    iunstrucEditor.closeEditor();
                    if (model.getFileResolver() != null) {
                        model.getFileResolver().deleteTempFiles();
                    }

                    fireISEditorChanged(new ISEditorEvent(3, null));
                }
            });
        } else {
            if (model.getFileResolver() != null) {
                model.getFileResolver().deleteTempFiles();
            }
            fireISEditorChanged(new ISEditorEvent(3, null));
        }
    }

    @Override
    public void addComponents() {

        // Must run after init and calParameters, because every panel added here is created by init
        // and sized by calParameters.
        panelLeft.add(panelMainContent, BorderLayout.CENTER);
        if (model.isNeedShowGroup()) {
            JPanel panelBottom = new JPanel();
            panelBottom.setLayout(new BorderLayout());
            panelBottom.add(verticalFolder, BorderLayout.NORTH);
            panelBottom.add(groupListPane, BorderLayout.SOUTH);
            panelLeft.add(panelBottom, BorderLayout.SOUTH);
        }

        // Function strip and split pane sit on the same layer of the layered pane; calParameters
        // positions them so they do not overlap.
        layeredPane.add(panelFunction, new Integer(100));
        layeredPane.add(splitPane, new Integer(100));

        // Shows the main content card named by the current isid, the name used when init added it.
        cardLayout.show(panelMainContent, model.getIsid());

        splitPane.setVisible(true);
        // Swaps the waiting panel out for the built view.
        waitingPanel.setVisible(false);
        setVisible(true);
        revalidate();
    }

    @Override
    public void calParameters() {
        //等待面板铺满工作区
        waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
        if (panelFunction == null) {
            return;
        }
        // Recomputes the widths and heights read below; it must precede every setBounds.
        model.calculParams();

        panelFunction.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightFuncPanel());
        // The split pane fills what the function strip leaves: with work height 600 and function
        // height 40 it sits at y=40 with height 560.
        splitPane.setBounds(0, model.getHeightFuncPanel(), model.getWidthWorkPanel(), model.getHeightWorkPanel() - model.getHeightFuncPanel());

        if (groupListPane != null) {
            // Uses the model's group list height, which minISGroupList sets to 0 and
            // resetISGroupList restores.
            groupListPane.setPreferredSize(new Dimension(model.getWidthLeft(), model.getGroupListH()));
            verticalFolder.setPreferredSize(new Dimension(model.getWidthLeft(), adapter.getLocalBaseSize("ISEDITOR_COMP_FOLDER_SIZE")));
        }
        // Divider positions depend on the widths just recomputed, so this runs last.
        switchSplitSize();
    }

    @Override
    public void relayout() {
        // Recomputes sizes, then asks Swing to lay the component tree out again.
        calParameters();
        revalidate();
    }

    @Override
    public void fireISEditorModelChanged(ISEditorModelChangeEvent modelChangeEvent) {
        // Only types -1 (loading, show waiting panel) and 1 (load finished) are handled; each is
        // posted to the event thread, and other types are ignored.
        int changeType = modelChangeEvent.getChangeType();
        if (changeType == -1) {

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    openWaitingPanel();
                }
            });
        } else if (changeType == 1) {

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // A return code other than 1 means loading failed: only the error label is
                    // shown and no component is built.
                    if (model.getReturncode() != 1) {
                        showErrorLabel(model.getReturnmsg());
                        return;
                    }
                    // When the loaded file is not an IS file, nothing is built and the waiting
                    // panel is left as it was.
                    if (model.isIsISFile()) {
                        // The order matters. init creates the maps and panels that the next three
                        // calls read. setBtnEnabled(false) keeps toolbar actions off until the
                        // editor finishes loading. calParameters needs panelFunction, and
                        // addComponents needs the computed sizes.
                        init();
                        createSwitchButton(model.getIsid());
                        updateViewState(model.getIsid());
                        setBtnEnabled(false, model.getIsid());
                        calParameters();
                        addComponents();
                        init = true;
                        // init is set before the editor loads, so a close during editor loading
                        // takes the editor-closing path in doBeforeClosed.
                        startInitUnstrucEditor(mapMainContentPanel.get(model.getIsid()), model.getInfoSnippet());

                        model.getCurInfoData().setInit(true);
                        closeWaitingPane();
                        // Event type 4 carries the frame title once the view is ready.
                        fireISEditorChanged(new ISEditorEvent(4, model.getFrameTitle()));
                    }
                }
            });
        }
    }

    /**
     * Two stages: an event-thread task fetches the "unstrudata" component into the unstrucEditor
     * field and gives it the file path. A background thread then waits, and a second event-thread
     * task re-enables the buttons and calls completeLoad. The field stays null until the first
     * task runs, which doBeforeClosed and getCommonEditor treat as no editor.
     */
    private void startInitUnstrucEditor(MainContentPanel mainContentPanel, InfoSnippet info) {
        Runnable runnable = new Runnable() {
            // Fields of the task, not locals, so the nested background runnable can read them
            // after run has assigned them.
            private UnstruData unstrucData;
            private String unstrucFilePath;
            private IUnstruEditor unstruEditor;

            @Override
            public void run() {
                unstrucEditor = (CommonEditor) mainContentPanel.getParser().getCompMap().get("unstrudata");
                // No unstructured editor in this layout: the group list and toolbar are enabled at
                // once, with no wait.
                if (unstrucEditor == null) {
                    if (groupListPane != null) {
                        groupListPane.setEnabled(true);
                    }
                    setBtnEnabled(true, info.getId());
                    updateViewState(info.getId());
                    return;
                }
                log.info("Start Load UnstrucEditor when OPEN");
                unstrucData = info.getUnstruData();
                // When the component is not an IUnstruEditor, unstruEditor stays null, which
                // selects the fixed 1000 ms wait below.
                if (unstrucEditor instanceof IUnstruEditor) {
                    unstruEditor = (IUnstruEditor) unstrucEditor;
                }

                // A snippet without unstructured data leaves the editor with no value set.
                if (unstrucData != null) {
                    unstrucFilePath = unstrucData.getPath();
                    unstrucEditor.setValue(unstrucFilePath);
                }
                if (groupListPane != null) {
                    groupListPane.setEnabled(true);
                }
                // The delay runs on its own thread so the event thread is not blocked while the
                // editor settles.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (unstruEditor != null) {
                                log.info("Load UnstrucEditor,ThreadSleep (ms):" + unstruEditor.getDelayTime());
                                // The wait length comes from the editor itself; for example a
                                // delay of 500 re-enables the buttons about 500 ms after the
                                // thread starts.
                                Thread.sleep(unstruEditor.getDelayTime());
                            } else {
                                Thread.sleep(1000);
                            }
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    setBtnEnabled(true, info.getId());
                                    updateViewState(info.getId());

                                    if (unstruEditor != null) {
                                        unstruEditor.completeLoad();
                                    }

                                    log.info("Completed Load UnstrucEditor");
                                }
                            });
                        } catch (InterruptedException ex) {
                            // If interrupted, only a log entry is written: buttons stay disabled
                            // and completeLoad is never called.
                            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                        }
                    }
                }).start();
            }
        };
        SwingUtilities.invokeLater(runnable);

    }

    public void openWaitingPanel() {
        // The tip text comes from the model's current return message.
        waitingPanel.getModel().setTips(model.getReturnmsg());
        waitingPanel.repaint();
        waitingPanel.setVisible(true);
    }

    public void closeWaitingPanel() {
        waitingPanel.getModel().setTips(model.getReturnmsg());
        waitingPanel.repaint();
        // Needs splitPane, so it may only be called after init has run.
        splitPane.setVisible(true);
        waitingPanel.setVisible(false);
    }

    public CommonEditor getCommonEditor() {
        // Null until the first stage of startInitUnstrucEditor has run, and also when the layout
        // has no "unstrudata" component.
        return unstrucEditor;
    }

    /**
     * Builds every component for the current isid only and registers each under that id. The
     * annotation proxy is put in its map before createMainContentPanel, which reads it back.
     */
    private void init() {

        mapMainContentPanel = new HashMap<String, MainContentPanel>();
        mapAnnoViewProxy = new HashMap<String, AnnoViewProxy>();
        mapConnectPanel = new HashMap<String, OISConnectPaneGroup>();
        mapSearchPanel = new HashMap<String, OISSearchPanel>();
        mapUnstrucEditor = new HashMap<JComponent, String>();
        mapToolbarButton = new HashMap<String, Map<String, JComponent>>();
        mapSwitcher = new HashMap<String, OPercPathSwitchButton>();

        if (model.isNeedShowGroup()) {
            // Without a group list the stored height is 0, so resetISGroupList would also collapse
            // it.
            groupListHeight = adapter.getLocalBaseSize("ISEDITOR_COMP_ISGROUP_HEIGHT");
        } else {
            groupListHeight = 0;
        }

        panelLeft = new JPanel();
        panelLeft.setLayout(new BorderLayout());
        panelRight = new JPanel(new BorderLayout());
        panelLeft.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        panelRight.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));

        panelMainContent = new JPanel();
        panelMainContent.setOpaque(false);
        cardLayout = new CardLayout();
        panelMainContent.setLayout(cardLayout);

        // Left side holds the main content and right side the side tabs. The custom UI receives
        // model.isRight(), and the controller listens to its fold events. The divider is as wide
        // as the vertical folder is tall.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, panelLeft, panelRight);
        splitPane.addComponentListener(this);
        OSplitPaneUI oSplitPaneUI = new OSplitPaneUI(model.isRight());
        oSplitPaneUI.addHorizontalFolderListener(controller);
        splitPane.setUI(oSplitPaneUI);
        splitPane.setContinuousLayout(true);
        splitPane.setBorder(null);
        splitPane.setOpaque(false);
        splitPane.setDividerSize(adapter.getLocalBaseSize("ISEDITOR_COMP_FOLDER_SIZE"));
        splitPane.setOneTouchExpandable(false);

        panelSearchAndAnno = new JPanel();
        panelSearchAndAnno.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
        cardLayoutSearchAndAnno = new CardLayout();
        panelSearchAndAnno.setLayout(cardLayoutSearchAndAnno);

        OButtonEx btnProperty = createButton(adapter.getLocalString("Pips_Menu_Prop"), "PROP");
        OButtonEx btnUsage = createButton(adapter.getLocalString("Pips_Menu_Usage"), "USAGE");
        OButtonEx btnTrace = createButton(adapter.getLocalString("Pips_Menu_Trace"), "TRACE");

        JPanel panelMoreInfo = new JPanel();
        panelMoreInfo.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setHgap(model.getSpace());
        panelMoreInfo.setLayout(flowLayout);
        // Three buttons share the connect width minus six gaps: width 300 with space 10 gives
        // (300-60)/3 = 80 pixels each.
        int btnW = (LayoutUtil.getConnectWidth() - model.getSpace() * 6) / 3;
        btnProperty.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
        btnUsage.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
        btnTrace.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));

        panelMoreInfo.add(btnProperty);
        panelMoreInfo.add(btnUsage);
        panelMoreInfo.add(btnTrace);
        // Row height is one button plus a gap above and below, for example 28 + 2*10 = 48.
        panelMoreInfo.setPreferredSize(new Dimension(LayoutUtil.getConnectWidth(), btnProperty.getDefaultSize().height + model.getSpace() * 2));
        panelRight.add(panelMoreInfo, BorderLayout.NORTH);
        OTabbedPane tabbedPane = createSearchAndAnnoPane();

        // One growing column with two rows of 30% and 70%: annotations in the upper row,
        // connections in the lower.
        JPanel panelAnnoAndConnect = new JPanel(new MigLayout("inset " + model.getSpace(), "[grow]", "[grow,30%][grow,70%]"));
        panelAnnoAndConnect.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));

        // Stored under model.getIsid() but read back in createMainContentPanel with info.getId(),
        // so the lookup succeeds only when the snippet's id equals the model's isid.
        AnnoViewProxy annoViewProxy = createAnnoViewProxy(model.getInfoSnippet());
        mapAnnoViewProxy.put(model.getIsid(), annoViewProxy);

        OISConnectPaneGroup connectPane = new OISConnectPaneGroup(null, model.getInfoSnippet().getRelations(), model.getInfoSnippet());
        // Starts disabled; updateViewState later decides whether it may be used.
        connectPane.getBtnAdd().setEnabled(false);
        connectPane.getBtnAdd().addActionListener(controller);
        mapConnectPanel.put(model.getIsid(), connectPane);
        panelAnnoAndConnect.add(annoViewProxy.getAnnoPane(), "growx,growy,wrap");
        panelAnnoAndConnect.add(connectPane, "growx,growy");

        OISSearchPanel searchPanel = new OISSearchPanel();

        tabbedPane.addItem("annoAndconnect", adapter.getLocalString("ISEditor_Title_AnnoAndConnect"), panelAnnoAndConnect);//批注和关联
        tabbedPane.addItem("search", adapter.getLocalString("ISEditor_Button_Search"), searchPanel);//搜索

        // The annotation and connection tab is the one shown first.
        tabbedPane.selectItem(0);

        mapSearchPanel.put(model.getIsid(), searchPanel);

        panelSearchAndAnno.add(tabbedPane, model.getIsid());
        panelRight.add(panelSearchAndAnno, BorderLayout.CENTER);

        panelFunction = new JPanel();
        panelFunction.setOpaque(false);
        cardlayoutFunction = new CardLayout();
        // createFunctionPanel also registers the switcher in mapSwitcher, which createSwitchButton
        // reads after init.
        OBackPanel panelBack = createFunctionPanel();
        panelFunction.setLayout(cardlayoutFunction);
        panelFunction.add(panelBack, model.getIsid());

        if (model.isNeedShowGroup()) {
            groupListPane = new OISGroupList();
            groupListPane.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
            // Loaded before createGroupList because createISViewItem falls back to this image.
            image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/snapshot/notepad_small.png");
            // splitPane already exists here, which minISGroupList and resetISGroupList need for
            // their revalidate and repaint.
            createGroupList();

            verticalFolder = new VerticalFolder();
            verticalFolder.setOpaque(true);
            verticalFolder.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
            verticalFolder.getModel().setIsUp(false);
        }
        final String tempIsid = model.getIsid();
        // Main content is built last because it reads the annotation proxy put in mapAnnoViewProxy
        // above.
        final InfoSnippet tempInfo = ((InfoData) model.getMapInfoData().get(tempIsid)).getInfo();
        MainContentPanel mainContentPanel = createMainContentPanel(tempInfo);
        mapMainContentPanel.put(tempIsid, mainContentPanel);
        panelMainContent.add(mainContentPanel, tempIsid);
    }

    /**
     * Adds one item for each id in the model's id list whose snippet is non-null, marking the
     * current isid as selected. The list then starts collapsed to height 0 unless model.isDown()
     * is true.
     */
    private void createGroupList() {
        if (groupListPane != null && model.isNeedShowGroup()) {
            groupListPane.getModel().setTitle(InfoSnippetHelper.getLocalTitleByInfo(model.getCurInfoData().getInfo()));

            List<ISViewItem> viewItems = new ArrayList<ISViewItem>();
            InfoSnippet info = null;
            ISViewItem item = null;
            for (int i = 0; i < model.getListIsid().size(); i++) {

                info = ((InfoData) model.getMapInfoData().get(model.getListIsid().get(i))).getInfo();

                if (info != null) {
                    item = createISViewItem(info);
                    if (model.getIsid().equals(info.getId())) {
                        item.setSelected(true);
                    }

                    viewItems.add(item);
                }
            }
            groupListPane.setItems(viewItems);
            if (!model.isDown()) {
                minISGroupList();
            } else {
                resetISGroupList();
            }
        }
    }

    /**
     * Keeps the current width, sets the height to 0, and records 0 in the model, which
     * calParameters reads as the preferred height.
     */
    public void minISGroupList() {
        Rectangle bounds = groupListPane.getBounds();
        groupListPane.setPreferredSize(new Dimension(bounds.width, 0));
        groupListPane.setSize(new Dimension(bounds.width, 0));
        model.setGroupListH(0);
        splitPane.revalidate();
        splitPane.repaint();
    }

    /**
     * Restores the height computed in init and records it in the model for later layout passes.
     */
    public void resetISGroupList() {
        Rectangle bounds = groupListPane.getBounds();
        groupListPane.setPreferredSize(new Dimension(bounds.width, groupListHeight));
        groupListPane.setSize(new Dimension(bounds.width, groupListHeight));
        model.setGroupListH(groupListHeight);
        splitPane.revalidate();
        splitPane.repaint();
    }

    /**
     * Retitles items in order and skips blank ids. It stops at the first item for the current isid
     * that is not yet selected and selects it, so later items keep their old titles. With items A,
     * B, C and B current but unselected, A and B are retitled and C is not.
     */
    private void refreshGroupList() {
        if (groupListPane != null && model.isNeedShowGroup()) {
            groupListPane.getModel().setTitle(InfoSnippetHelper.getLocalTitleByInfo(model.getCurInfoData().getInfo()));
            List<ISViewItem> items = groupListPane.getModel().getItems();
            for (int i = 0; i < items.size(); i++) {
                ISViewItem item = items.get(i);
                String id = ((InfoSnippet) item.getObject()).getId();
                if (id == null || id.trim().isEmpty()) {
                    continue;
                }

                item.setTitle(getGroupViewTitle(((InfoData) model.getMapInfoData().get(id)).getInfo()));
                if (id.equals(model.getIsid()) && !item.getSelected()) {
                    groupListPane.getModel().selectItem(item);
                    return;
                }
            }
        }
    }

    private ISViewItem createISViewItem(InfoSnippet info) {
        ISViewItem item = new ISViewItem();
        String format = InfoSnippetHelper.getDFormatByInfo(info);
        BufferedImage iconImage = null;
        if (info.getProperty().get("infocat").toString().contains("[2005]")) {
            iconImage = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_LIST, "todolist");
        } else {
            iconImage = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_LIST, OISEditorTool.getFileTypeByName(format));
        }

        if (iconImage == null) {
            iconImage = (BufferedImage) image;
        }
        item.setObject(info);
        item.setTitle(getGroupViewTitle(info));
        item.setIcon(iconImage);
        return item;
    }

    //获取ISViewItem显示title的规则  name字段、版本和序列号
    private String getGroupViewTitle(InfoSnippet info) {
        StringBuilder titleBuilder = new StringBuilder();
        //name、版本和序列号
        MainStruct mainstruct = info.getMainstruct();
        String ser = "";
        if (mainstruct.containsKey("serialno")) {
            Object serobj = mainstruct.get("serialno");
            if (serobj != null) {
                if (serobj instanceof String) {
                    ser = (String) serobj;
                } else if (serobj instanceof Integer) {
                    ser = String.valueOf((int) serobj);
                }
            }
        }
        //当序列号不等于0时才显示序列号
        if (!ser.isEmpty() && !ser.equals("0")) {
            titleBuilder.append(ser);
        }

        String ver = "";
        if (mainstruct.containsKey("version")) {
            Object verobj = mainstruct.get("version");
            if (verobj != null) {
                if (verobj instanceof String) {
                    ver = (String) verobj;
                } else if (verobj instanceof Integer) {
                    ver = String.valueOf((int) verobj);
                }
            }
        }
        //当版本不为空显示
        if (!ver.isEmpty()) {
            titleBuilder.append(ver);
        }

        //如果什么都没有，就显示title的字段信息
        if (titleBuilder.toString().isEmpty()) {
            String title = InfoSnippetHelper.getLocalTitleByInfo(info);
            titleBuilder.append(title);
        }

        return titleBuilder.toString();
    }

    /**
     * Two equal columns, but only the left one is filled; the switcher is enabled only when the
     * current snippet is the active one.
     */
    private OBackPanel createFunctionPanel() {
        OBackPanel backPanel = new OBackPanel(new MigLayout("inset 0", "[grow,50%]0[grow,50%]", "[grow]"));

        OPercPathSwitchButton switcher = new OPercPathSwitchButton();

        switcher.setEnabled(model.getCurInfoData().isCurActiveAndCurInfo());

        mapSwitcher.put(model.getIsid(), switcher);
        backPanel.add(switcher, "left,growx,growy");

        return backPanel;
    }

    /**
     * Fills the sections of the engine's parameter map read by MainContentPanel. When unstructured
     * data is enabled but the snippet has no format, the template's best format is used. The
     * controller is registered for version actions, editor load and state events, and separator
     * fold and maximize events. The annotation controller is added for editor actions when
     * present.
     */
    private MainContentPanel createMainContentPanel(InfoSnippet info) {
        MainContentPanel mainContentPanel = null;
        boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(info.getIstemplate());
        String format = InfoSnippetHelper.getUnstrucFormat(info);
        boolean needUnstruc = InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate());
        if (needUnstruc && (format == null || format.isEmpty())) {
            format = InfoSnippetHelper.getBestFormat(info.getIstemplate());
        }
        //是否显示版本号
        boolean showVersion = InfoSnippetHelper.isShowVersion(info);
        //是否显示序列号
        boolean showSerialno = InfoSnippetHelper.isShowSerialno(info);
        final Map<String, Object> params = OISEditorParamEngine.createMainStructParams();
        // pips 参数配置
        Map pipsParams = (Map) params.get("pips");
        pipsParams.put("istemplate", info.getIstemplate());

        pipsParams.put("infosnippet", info);
        // layout 参数配置
        Map layoutParams = (Map) params.get("layout");
        layoutParams.put("name", info.getIstemplate().getId());
        layoutParams.put("showVersion", showVersion);
        layoutParams.put("showSerialno", showSerialno);
        layoutParams.put("needUnstruc", needUnstruc);
        layoutParams.put("topicKey", InfoSnippetHelper.getLocalTitleKey(info.getIstemplate()));
        // component 参数配置
        Map compParams = (Map) params.get("component");
        // The editor starts in the LOADING state; completeLoad in startInitUnstrucEditor ends that
        // phase.
        compParams.put("editorState", EditorPane.EditorState.LOADING);
        compParams.put("annoTypesFilter", OISEditorTool.getAnnoTypes(info.getIstemplate()));
        compParams.put("annosExist", OISEditorTool.createAnnoPair(info));
        // Requires the annotation proxy for this snippet to be in mapAnnoViewProxy already.
        compParams.put("annoPane", mapAnnoViewProxy.get(info.getId()).getAnnoPane());
        compParams.put("isAddAnnotation", enableAnnotation);
        compParams.put("format", format);
        // scenario 参数配置
        Map scenarioParams = (Map) params.get("scenario");
        scenarioParams.put("editorType", OISEditorFactory.OISEditorType.OPEN.toString());
        scenarioParams.put("zipSaveas", true);
        // listener 参数配置
        Map listenerParams = (Map) params.get("listener");
        //版本组件监听注册
        ArrayList<Map<String, Object>> unstrudataList = new ArrayList<Map<String, Object>>();
        Map<String, Object> listItem = new HashMap<String, Object>();
        listItem.put("eventType", "actionPerformed");
        listItem.put("listener", controller);
        unstrudataList.add(listItem);
        listenerParams.put("version", unstrudataList);
        //非结构化编辑器监听注册
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        listItem = new HashMap<String, Object>();
        listItem.put("eventType", "loadUnstruDataCompleted");
        listItem.put("listener", controller);
        list.add(listItem);
        listItem = new HashMap<String, Object>();
        listItem.put("eventType", "customStateChanged");
        listItem.put("listener", controller);
        list.add(listItem);

        ActionListener actionListener = mapAnnoViewProxy.get(info.getId()).getController();
        if (actionListener != null) {
            listItem = new HashMap<String, Object>();
            listItem.put("eventType", "actionPerformed");
            listItem.put("listener", actionListener);
            list.add(listItem);
        }
        listenerParams.put("unstrudata", list);
        //分割组件运动监听注册
        list = new ArrayList<Map<String, Object>>();
        listItem = new HashMap<String, Object>();
        listItem.put("eventType", "verticalFolded");
        listItem.put("listener", controller);
        list.add(listItem);
        listItem = new HashMap<String, Object>();
        listItem.put("eventType", "maxEditorChanged");
        listItem.put("listener", controller);
        list.add(listItem);
        listenerParams.put("separator", list);
        //创建主界面
        mainContentPanel = new MainContentPanel(params);
        HashMap<String, JComponent> compMap = mainContentPanel.getParser().getCompMap();
        HashMap<String, Td> tdMap = mainContentPanel.getConverter().getTdMap();
        // The result is built from the component and table cell maps of the panel just parsed, so
        // it must follow construction.
        mainContentPanel.setResult(OISEditorTool.createMainStructMap(info, compMap, tdMap));
        JComponent comp = mainContentPanel.getParser().getCompMap().get("unstrudata");
        // Only an IUnstruEditor component is recorded and handed to the annotation controller; any
        // other component is ignored here.
        if (comp != null && comp instanceof IUnstruEditor) {
            mapUnstrucEditor.put(comp, info.getId());
            mapAnnoViewProxy.get(info.getId()).getController().setCommonEditor((CommonEditor) comp);
        }
        return mainContentPanel;
    }

    /**
     * Only applies colours, font and spacing; init adds the two tabs. Items stretch automatically,
     * corners are square and there is no add button.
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
     * Loads the snippet's existing tags. Editing follows the template, and auto-scan is enabled
     * only when annotation is allowed and the format supports it; otherwise it is explicitly
     * turned off.
     */
    private AnnoViewProxy createAnnoViewProxy(InfoSnippet info) {
        AnnoViewProxy annoViewProxy = new AnnoViewProxy(info, this, true);
        List<AnnoTag> tags = OISEditorTool.createAnnoMap(info);
        annoViewProxy.getAnnoPane().addTags(tags);
        String format = InfoSnippetHelper.getUnstrucFormat(info);
        boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(info.getIstemplate());
        annoViewProxy.getAnnoPane().setEditableAll(enableAnnotation);
        if (enableAnnotation) {
            //允许自动批注
            boolean canAutoScan = OISEditorTool.checkCanAutoScan(format);
            annoViewProxy.getAnnoPane().setEnableAutoScan(canAutoScan);
        } else {
            annoViewProxy.getAnnoPane().setEnableAutoScan(false);
        }
        return annoViewProxy;


    }

    /**
     * Width is text width plus two spacings plus the first icon's width, so icons must be
     * non-empty: text 48, spacing 4 and icon 16 give 72. Height is the model's component height.
     */
    private OToolBarButton createToolBarButton(String text, String actionCommand, Image[] icons) {
        OToolBarButton button = new OToolBarButton();
        button.setText(text);
        button.setActionCommand(actionCommand);
        button.setButtonIcons(icons);
        button.addActionListener(controller);
        int buttonW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), text) + adapter.getGlobalBaseSize("SPACING") * 2 + icons[0].getWidth(null);
        button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));
        return button;
    }

    /**
     * Width comes from the adapter for the page button level, font and text; height is the
     * button's default.
     */
    private OButtonEx createButton(String text, String actionCommand) {
        OButtonEx btn = new OButtonEx(text, OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btn.setActionCommand(actionCommand);
        btn.addActionListener(controller);
        int buttonW = adapter.getButtonW(OButtonExModel.ButtonLevel.PAGE.toString(), btn.getBtnFont(), text);
        btn.setPreferredSize(new Dimension(buttonW, btn.getDefaultSize().height));
        return btn;
    }

    /**
     * Does nothing without a "separator" component. It copies the model's maximize flag into the
     * folder. When the folder's up state already matches model.isShowStruct() it stops; otherwise
     * it fires a click-type fold event with the opposite state.
     */
    private void setStructEditorState(MainContentPanel mainContentPanel) {
        CommonEditor comp = OISEditorTool.getCompByFieldname(mainContentPanel, "separator");
        if (comp == null) return;
        VerticalFolder folder = (VerticalFolder) comp;
        folder.getModel().setMax(model.isMaxEditor());
        boolean up = folder.getModel().isUp();
        //状态一致不处理
        if (up == model.isShowStruct()) {
            return;
        }
        folder.getModel().setMouseOperType(VerticalFolderModel.MouseOperType.CLICK);
        folder.fireVerticalFolderListener(new VerticalFolderEvent(this, !up));
    }

    /**
     * Does nothing until the current snippet's main content exists. setRight is called only when
     * the divider's isRight equals max; otherwise the divider is left alone.
     */
    public void maxUnstrucEditor(boolean max) {
        MainContentPanel mainContent = mapMainContentPanel.get(model.getIsid());
        if (mainContent == null) return;
        this.setStructEditorState(mainContent);
        OSplitPaneUI splitUI = (OSplitPaneUI) splitPane.getUI();
        OSplitPaneDriver driverSplit = (OSplitPaneDriver) splitUI.getDivider();
        if (driverSplit.isRight() == max) {
            driverSplit.setRight(this);
        }
    }

    /**
     * With the divider not on the right and the structure hidden, folder and model are marked
     * maximized; in every other case both are cleared. Each flag is written only when it differs.
     */
    public void setMaxEditorButtonState() {
        //正常状态最大化
        OSplitPaneUI splitUI = (OSplitPaneUI) splitPane.getUI();
        OSplitPaneDriver driverSplit = (OSplitPaneDriver) splitUI.getDivider();
        if (!driverSplit.isRight() && !model.isShowStruct()) {
            MainContentPanel mainContent = mapMainContentPanel.get(model.getIsid());
            if (mainContent != null) {
                CommonEditor comp = OISEditorTool.getCompByFieldname(mainContent, "separator");
                if (comp == null) return;
                VerticalFolder folder = (VerticalFolder) comp;
                if (!folder.getModel().isMax()) {
                    folder.getModel().setMax(true);
                    model.setMaxEditor(true);
                }
            }
        } else {
            //最大化状态还原
            MainContentPanel mainContent = mapMainContentPanel.get(model.getIsid());
            if (mainContent != null) {
                CommonEditor comp = OISEditorTool.getCompByFieldname(mainContent, "separator");
                if (comp == null) return;
                VerticalFolder folder = (VerticalFolder) comp;
                if (folder.getModel().isMax()) {
                    folder.getModel().setMax(false);
                    model.setMaxEditor(false);
                }
            }

        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
        if (e.getSource() instanceof JSplitPane) {
            switchSplitSize();
            removeSplitMouseMotionListeners();
        }
    }

    /**
     * Tells the divider the work width and left width. When isRight is true the divider goes to
     * the left width, otherwise to the full work width: with work 1000 and left 700 that is 700 or
     * 1000.
     */
    private void switchSplitSize() {
        Component[] components = splitPane.getComponents();
        if (components != null && components.length > 0) {
            for (int i = 0; i < components.length; i++) {
                Component component = components[i];
                if (component instanceof OSplitPaneDriver) {
                    OSplitPaneDriver divier = (OSplitPaneDriver) component;
                    divier.setSplitPaneRight(model.getWidthWorkPanel());
                    divier.setSplitPaneLocation(model.getWidthLeft());

                    if (model.isRight()) {
                        splitPane.setDividerLocation(model.getWidthLeft());
                    } else {
                        splitPane.setDividerLocation(model.getWidthWorkPanel());
                    }
                }
            }
        }
    }

    /**
     * Removes every mouse and mouse-motion listener on the divider that is not an
     * OSplitPaneDriver. The arrays are copies, so removing during the loop does not disturb it.
     */
    private void removeSplitMouseMotionListeners() {
        Component[] components = splitPane.getComponents();
        if (components != null && components.length > 0) {
            for (int i = 0; i < components.length; i++) {
                Component component = components[i];
                if (component instanceof OSplitPaneDriver) {
                    MouseMotionListener[] mouseMotionListeners = component.getMouseMotionListeners();
                    MouseListener[] mouseListeners = component.getMouseListeners();
                    if (mouseMotionListeners != null && mouseMotionListeners.length > 0) {
                        for (int j = 0; j < mouseMotionListeners.length; j++) {
                            MouseMotionListener mouseMotionListener = mouseMotionListeners[j];
                            if (!(mouseMotionListener instanceof OSplitPaneDriver)) {
                                component.removeMouseMotionListener(mouseMotionListener);
                            }
                        }
                    }
                    if (mouseListeners != null && mouseListeners.length > 0) {
                        for (int j = 0; j < mouseListeners.length; j++) {
                            MouseListener mouseListener = mouseListeners[j];
                            if (!(mouseListener instanceof OSplitPaneDriver)) {
                                component.removeMouseListener(mouseListener);
                            }
                        }
                    }

                }
            }

        }
    }

    /**
     * Moves, shows and hides need no handling; these bodies exist only to satisfy
     * ComponentListener.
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
