/*
 * Runs a batch editor that shows several info snippets, one page per isid, inside the inherited
 * layered pane. The pane holds a stack of function toolbars on top and a horizontal split below
 * it: the left side has a card stack of main content panels and an optional group list, and the
 * right side has a card stack of annotation, connection and search tabs. Two page-jump labels
 * float above the split. The constructor only shows the waiting panel and starts the model's first
 * init thread. The model's change type -5 event builds the interface, and createNewPage adds later
 * pages, each kept by isid in parallel maps. Model events drive loading, saving, save-as and
 * refresh, while changeToNext and doBeforeClosed run a dirty check before changeView or doClose
 * tears the pages down.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.basic.CycleDatetime;
import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.basic.OISGroupList;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorBatchController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.InfoData;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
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
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneDriver;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneUI;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalFolder;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OBackPanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tablelayout.model.Tr;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Listens to the split pane's resize events as a ComponentListener and is registered as an
 * ExplorerListener once initialisation finishes. Model change events arrive through
 * fireISEditorModelChanged, because the constructor adds this panel to the model's listener list.
 */
public class OISEditorBatchPanel extends OISEditorPanel implements ComponentListener, ExplorerListener {
    /**
     * The same object the superclass receives, cast to the batch model type so the batch-only
     * calls such as getListIsid, getMapInfoData and getIsidsNext can be used.
     */
    private OISEditorBatchModel model;
    /**
     * Receives almost every user action built here, including toolbar, menu and pips buttons, the
     * split and vertical folders, group selection and the connect "add" buttons. It also holds the
     * pending follow-up flags that the save-completed branch reads.
     */
    private OISEditorBatchController controller;
    //主拆分面板
    private JSplitPane splitPane;
    //顶部功能按钮面板
    private JPanel panelFunction;
    //主拆分面板的左侧面板
    private JPanel panelLeft;
    //主内容面板
    private JPanel panelMainContent;
    //主拆分面板的右侧面板
    private JPanel panelRight;
    //切换检索和内置面板
    private JPanel panelSearchAndAnno;
    /**
     * Card layout of panelSearchAndAnno; each card is an OTabbedPane added under its isid, so
     * showing an isid switches the right-hand side to that page's tabs.
     */
    private CardLayout cardLayoutSearchAndAnno;
    /**
     * Card layout of panelFunction; each card is the function panel that createFunctionPanel built
     * for one isid.
     */
    private CardLayout cardlayoutFunction;
    //组列表
    private OISGroupList groupListPane;
    //主内容面板的布局
    private CardLayout cardLayout;
    //ISGroupList的图标
    private Image image;
    /**
     * Expanded height of the group list, read from the adapter in init when the group is shown and
     * 0 otherwise; resetISGroupList restores the list to this height.
     */
    private int groupListHeight;
    //存储主内容面板
    private Map<String, MainContentPanel> mapMainContentPanel;
    //存储AnnoViewProxy
    private Map<String, AnnoViewProxy> mapAnnoViewProxy;
    //存储连接面板
    private Map<String, OISConnectPaneGroup> mapConnectPanel;
    /**
     * Search panels by isid; changeView and doClose walk this map to unregister each panel as an
     * explorer listener, and removePage unregisters one.
     */
    private Map<String, OISSearchPanel> mapSearchPanel;
    //存储UnstrucEditor/所属InfoSnippet的信息
    private Map<JComponent, String> mapUnstrucEditor;
    //存储工具栏的按钮
    private Map<String, Map<String, JComponent>> mapToolbarButton;
    //存储路径选择按钮
    private Map<String, OPercPathSwitchButton> mapSwitcher;
    //存储添加附加信息按钮的菜单
    private Map<String, OPopupMenu> mapAttachPopupMenu;
    /**
     * Stays false until the change type -5 handler has built the interface; while false,
     * changeToNext and doBeforeClosed switch or close at once without any dirty check.
     */
    private boolean init = false;
    /**
     * Created only when the group list is shown; it sits above the list in the bottom panel and
     * its folder events go to the controller.
     */
    private VerticalFolder verticalFolder;
    //分页跳转的图标
    private Image imageLast;
    /**
     * Pressed-state images of the page-jump labels, swapped in on press, hover and, for the "last"
     * label, on click.
     */
    private Image imageLastPress;
    private Image imageNext;
    private Image imageNextPress;
    //分页跳转
    private JLabel labelLast;
    private JLabel labelNext;
    /**
     * Bounds of the two page-jump labels, recomputed on every calParameters call from the work
     * panel size and the "last" image size.
     */
    private Rectangle rectLast;
    private Rectangle rectNext;
    /**
     * Records the open and save phases; the "start ... unstructdata" entry written after init is
     * closed by the matching "end" entry in the change type 4 branch.
     */
    private PerformLogger performLogger = new PerformLogger();

    /**
     * 构造函数，显示等待面板并启动初始化线程
     *
     * @param model
     */
    public OISEditorBatchPanel(OISEditorPanelModel model) {
        // The superclass must be built first, because waitingPanel and adapter used below come
        // from it.
        super(model);
        this.model = (OISEditorBatchModel) model;
        // Registered before the init thread starts, so the change type -5 event that builds the
        // interface reaches this panel.
        this.model.addISEditorModelChangeListener(this);
        controller = new OISEditorBatchController();
        controller.setModel(this.model);
        controller.setPanel(this);

        // Only the waiting panel exists at this point; every map, panel and label below is still
        // null until init runs from the change type -5 handler.
        waitingPanel.getModel().setTips(adapter.getLocalString("ISEditor_BatchPanel_Tip_Wait"));
        waitingPanel.repaint();
        // Starts loading in the model; the constructor returns without building the editor
        // interface.
        this.model.startInitFirstThread();
    }

    /**
     * 初始化根面板的子组件
     */
    private void init() {
        // All per-page maps are created here, so before initialisation they are null, and
        // clearDirty, getCompositeEditor, closeAllUnstructEditorInEDT and doClose guard against
        // that. mapAttachPopupMenu is not created here; createFunctionPanel creates it only when
        // an attach button has relations.
        mapMainContentPanel = new HashMap<String, MainContentPanel>();
        mapAnnoViewProxy = new HashMap<>();
        mapConnectPanel = new HashMap<String, OISConnectPaneGroup>();
        mapSearchPanel = new HashMap<String, OISSearchPanel>();
        mapUnstrucEditor = new HashMap<JComponent, String>();
        mapToolbarButton = new HashMap<String, Map<String, JComponent>>();
        mapSwitcher = new HashMap<String, OPercPathSwitchButton>();

        // 不显示ISGroupList时高度为0
        if (model.isNeedShowGroup()) {
            // The height comes from a localised base size. With the group hidden it stays 0, so
            // resetISGroupList would never give the list any height.
            groupListHeight = adapter.getLocalBaseSize("ISEDITOR_COMP_ISGROUP_HEIGHT");
        } else {
            groupListHeight = 0;
        }

        //左侧面板
        panelLeft = new JPanel();
        panelLeft.setLayout(new BorderLayout());
        //右侧面板
        panelRight = new JPanel(new BorderLayout());
        panelLeft.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        panelRight.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
        //主内容面板
        panelMainContent = new JPanel();
        panelMainContent.setOpaque(false);
        cardLayout = new CardLayout();
        panelMainContent.setLayout(cardLayout);

        //主拆分面板
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, panelLeft, panelRight);
        splitPane.addComponentListener(this);
        // The custom UI is told which side the info area uses. Its horizontal folder events go to
        // the controller, which decides when the right-hand side is shown.
        OSplitPaneUI oSplitPaneUI = new OSplitPaneUI(model.isRight());
        oSplitPaneUI.addHorizontalFolderListener(controller);
        splitPane.setUI(oSplitPaneUI);//splitpane界面
        splitPane.setContinuousLayout(true);
        splitPane.setBorder(null);
        splitPane.setOpaque(false);
        // A fixed 10 px divider. One-touch arrows are turned off because folding is handled by the
        // custom UI listener above.
        splitPane.setDividerSize(10);
        splitPane.setOneTouchExpandable(false);//去掉中间拆分面板中间的按钮

        //切换检索和内置面板
        panelSearchAndAnno = new JPanel();
        panelSearchAndAnno.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
        cardLayoutSearchAndAnno = new CardLayout();
        panelSearchAndAnno.setLayout(cardLayoutSearchAndAnno);
        //功能按钮
        OButtonEx btnProperty = createButton(adapter.getLocalString("Pips_Menu_Prop"), "PROP");//属性
        OButtonEx btnUsage = createButton(adapter.getLocalString("Pips_Menu_Usage"), "USAGE");//引用
        OButtonEx btnTrace = createButton(adapter.getLocalString("Pips_Menu_Trace"), "TRACE");//足迹
        JPanel panelMoreInfo = new JPanel();
        panelMoreInfo.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
        //Pips菜单按钮的顶部显示面板
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setHgap(model.getSpace());
        panelMoreInfo.setLayout(flowLayout);
        // Three equal buttons share the connect width after six gaps; integer division drops any
        // remainder, e.g. width 300 and space 5 give (300 - 30) / 3 = 90 px per button.
        int btnW = (LayoutUtil.getConnectWidth() - model.getSpace() * 6) / 3;
        btnProperty.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
        btnUsage.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
        btnTrace.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));

        panelMoreInfo.add(btnProperty);
        panelMoreInfo.add(btnUsage);
        panelMoreInfo.add(btnTrace);
        // The strip is exactly the connect width and one button height plus a gap above and below,
        // e.g. a 28 px button with space 5 gives 38 px.
        panelMoreInfo.setPreferredSize(new Dimension(LayoutUtil.getConnectWidth(), btnProperty.getDefaultSize().height + model.getSpace() * 2));

        panelRight.add(panelMoreInfo, BorderLayout.NORTH);//Pips菜单

        //检索和内置卡片TabbedPane
        OTabbedPane tabbedPane = createSearchAndAnnoPane();
        //内置卡片面板，用于显示内置和关联
        JPanel panelAnnoAndConnect = new JPanel(new MigLayout("inset " + model.getSpace(), "[grow]", "[grow,30%][grow,70%]"));
        panelAnnoAndConnect.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
        //添加内置面板
        AnnoViewProxy annoViewProxy = createAnnoViewProxy(model.getInfoSnippet());
        mapAnnoViewProxy.put(model.getIsid(), annoViewProxy);
        //添加连接面板
        OISConnectPaneGroup connectPane = new OISConnectPaneGroup(null, model.getInfoSnippet().getRelations(), model.getInfoSnippet());
        connectPane.getBtnAdd().addActionListener(controller);
        mapConnectPanel.put(model.getIsid(), connectPane);

        //添加到内置和关联面板
        panelAnnoAndConnect.add(annoViewProxy.getAnnoPane(), "growx,growy,wrap");
        panelAnnoAndConnect.add(connectPane, "growx,growy");
        //添加检索面板
        OISSearchPanel searchPanel = new OISSearchPanel();
        //添加内置卡片面板到检索和内置面板
        tabbedPane.addItem("annoAndconnect", adapter.getLocalString("ISEditor_Title_AnnoAndConnect"), panelAnnoAndConnect);
        tabbedPane.addItem("search", adapter.getLocalString("ISEditor_Button_Search"), searchPanel);
        // Index 0 is the "annoAndconnect" tab added first, so each new page opens on annotations
        // and connections rather than search.
        tabbedPane.selectItem(0);
        mapSearchPanel.put(model.getIsid(), searchPanel);

        // The card name is the isid, which is the key that cardLayoutSearchAndAnno.show later uses
        // in createNewPage.
        panelSearchAndAnno.add(tabbedPane, model.getIsid());
        panelRight.add(panelSearchAndAnno, BorderLayout.CENTER);

        //顶部功能面板的卡片集合
        panelFunction = new JPanel();
        panelFunction.setOpaque(false);
        cardlayoutFunction = new CardLayout();
        // createFunctionPanel also fills mapSwitcher and mapToolbarButton for the current isid,
        // and possibly mapAttachPopupMenu. It therefore has to run after the maps exist and before
        // createSwitchButton and setBtnEnabled read them.
        OBackPanel panelBack = createFunctionPanel();
        panelFunction.setLayout(cardlayoutFunction);
        panelFunction.add(panelBack, model.getIsid());

        // The group list and its folder exist only in this case, which is why groupListPane is
        // null-checked across the class.
        if (model.isNeedShowGroup()) {
            //组列表
            groupListPane = new OISGroupList();
            groupListPane.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
            groupListPane.addISGroupSelectionListener(controller);
            //ISGroupList图标
            image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/snapshot/notepad_small.png");
            //创建默认组列表
            createGroupList();
            //显隐组列表按钮
            verticalFolder = new VerticalFolder();
            verticalFolder.setOpaque(true);
            verticalFolder.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
            // Starts with the folder not in the "up" state; the controller reacts to its events by
            // calling minISGroupList or resetISGroupList.
            verticalFolder.getModel().setIsUp(false);
            verticalFolder.addVerticalFolderListener(controller);
        }

        String tempIsid = model.getIsid();
        // The current info is read from the model's InfoData map rather than from
        // model.getInfoSnippet(), and the page's card name is this isid.
        InfoSnippet tempInfo = model.getMapInfoData().get(tempIsid).getInfo();
        MainContentPanel mainContentPanel = createMainContentPanel(tempInfo);
        mapMainContentPanel.put(tempIsid, mainContentPanel);
        panelMainContent.add(mainContentPanel, tempIsid);
        //分页跳转的图标
        imageLast = adapter.getLocalImage("/explorer/content/trimark/last.png");
        imageLastPress = adapter.getLocalImage("/explorer/content/trimark/last_press.png");

        imageNext = adapter.getLocalImage("/explorer/content/trimark/next.png");
        imageNextPress = adapter.getLocalImage("/explorer/content/trimark/next_press.png");
        //分页跳转
        labelLast = new JLabel();
        labelLast.setIcon(new ImageIcon(imageLast));
        labelNext = new JLabel(new ImageIcon(imageNext));

        // The previous-page label shows its pressed image on click and asks the model for the
        // previous isid list. A null or empty list ends the click with no switch; otherwise
        // changeToNext runs the same dirty-check path as a normal switch.
        labelLast.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                labelLast.setIcon(new ImageIcon(imageLastPress));
                List<String> lastIsid = model.getLastIsid();
                if (lastIsid == null || lastIsid.isEmpty()) {
                    return;
                }

                changeToNext(lastIsid);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                labelLast.setIcon(new ImageIcon(imageLastPress));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                labelLast.setIcon(new ImageIcon(imageLast));
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                labelLast.setIcon(new ImageIcon(imageLastPress));
                labelLast.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                labelLast.setIcon(new ImageIcon(imageLast));
                labelLast.setCursor(null);
            }
        });
        // Mouse motion over the label keeps the pressed image and hand cursor, so the hover look
        // is restored after a release inside the label.
        labelLast.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                labelLast.setIcon(new ImageIcon(imageLastPress));
                labelLast.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });

        // The next-page label mirrors the previous-page label with model.getNextIsid(); its click
        // handler does not swap the icon itself and leaves that to press, release and hover.
        labelNext.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                List<String> nextIsid = model.getNextIsid();
                if (nextIsid == null || nextIsid.isEmpty()) {
                    return;
                }

                changeToNext(nextIsid);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                labelNext.setIcon(new ImageIcon(imageNextPress));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                labelNext.setIcon(new ImageIcon(imageNext));
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                labelNext.setIcon(new ImageIcon(imageNextPress));
                labelNext.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                labelNext.setIcon(new ImageIcon(imageNext));
                labelNext.setCursor(null);
            }
        });
        // Keeps the hover image and hand cursor while the pointer moves over the next label, just
        // as for the previous label.
        labelNext.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                labelNext.setIcon(new ImageIcon(imageNextPress));
                labelNext.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });
    }

    /**
     * 计算各组件的位置和大小
     */
    @Override
    public void calParameters() {
        // The waiting panel is always sized to the whole work area; before initialisation
        // panelFunction is null, so only this step runs.
        waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
        if (panelFunction == null) {
            return;
        }

        // Recomputes the model's derived sizes (function height, left width, group list height)
        // that every setBounds below depends on.
        model.calculParams();
        panelFunction.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightFuncPanel());
        //主拆分面板
        splitPane.setBounds(0, model.getHeightFuncPanel(), model.getWidthWorkPanel(), model.getHeightWorkPanel() - model.getHeightFuncPanel());
        //组列表
        if (groupListPane != null) {
            // The group list takes the model's current height, which minISGroupList sets to 0 and
            // resetISGroupList sets to groupListHeight. The folder bar stays a fixed 10 px tall.
            groupListPane.setPreferredSize(new Dimension(model.getWidthLeft(), model.getGroupListH()));
            verticalFolder.setPreferredSize(new Dimension(model.getWidthLeft(), 10));
        }

        // Half of the space below the function bar left after the icon, e.g. (800 - 40 - 60) / 2 =
        // 350; the value is used as-is as the y in layered-pane coordinates.
        int iconY = (model.getHeightWorkPanel() - model.getHeightFuncPanel() - imageLast.getHeight(null)) / 2;
        // The previous label sits at the left edge. The next label is placed one icon-width from
        // the right edge, and both use the "last" image size.
        rectLast = new Rectangle(0, iconY, imageLast.getWidth(null), imageLast.getHeight(null));
        rectNext = new Rectangle(model.getWidthWorkPanel() - imageLast.getWidth(null), iconY, imageLast.getWidth(null), imageLast.getHeight(null));
        labelLast.setBounds(rectLast);
        labelNext.setBounds(rectNext);

        // Re-applies the divider location, because model.calculParams may have changed the left
        // width.
        switchSplitSize();
    }

    @Override
    public void addComponents() {
        // Called once from the change type -5 handler after calParameters; later pages are added
        // as cards by createNewPage instead.
        panelLeft.add(panelMainContent, BorderLayout.CENTER);//主内容面板

        // The bottom panel puts the folder bar above the group list and docks both under the main
        // content on the left side.
        if (model.isNeedShowGroup()) {
            //组列表面板
            JPanel panelBottom = new JPanel();
            panelBottom.setLayout(new BorderLayout());
            panelBottom.add(verticalFolder, BorderLayout.NORTH);
            panelBottom.add(groupListPane, BorderLayout.SOUTH);
            panelLeft.add(panelBottom, BorderLayout.SOUTH);
        }

        //根面板
        layeredPane.add(panelFunction, new Integer(100));
        layeredPane.add(splitPane, new Integer(100));
        layeredPane.add(labelLast, new Integer(200));
        layeredPane.add(labelNext, new Integer(200));

        // Selects the initial isid's card, which init added under the same name.
        cardLayout.show(panelMainContent, model.getIsid());
        splitPane.setVisible(true);
        waitingPanel.setVisible(false);

        setVisible(true);
        revalidate();
    }

    /**
     * 重新布局所有组件
     */
    @Override
    public void relayout() {
        // Recomputes all bounds from the model and then revalidates so the layout managers inside
        // the panels pick up the new sizes.
        calParameters();
        revalidate();
    }

    /**
     * 创建顶部功能面板
     */
    private OBackPanel createFunctionPanel() {
        // MigLayout with two equal columns and no insets: the path switcher on the left half and
        // the toolbar aligned right.
        OBackPanel backPanel = new OBackPanel(new MigLayout("inset 0", "[grow,50%]0[grow,50%]", "[grow]"));
        OPercPathSwitchButton switcher = new OPercPathSwitchButton();
        //非当前活动信息时禁用路径切换按钮
        switcher.setEnabled(model.getCurInfoData().isCurActiveAndCurInfo());
        //添加路径切换监听器
        switcher.getButtonModel().addPathSwitchListener(controller);
        //添加鼠标监听器
        switcher.addOPathSwitchButtonMouseListener(controller);
        OToolBar toolBarFunction = new OToolBar();

        // The buttons come from the layout template of the current info's istemplate: the loop
        // takes the first table named "batchtoolbar".
        Layouttemplate layouttemplate = LayoutTplManager.getInstance().getLayouttemplate(model.getCurInfoData().getInfo().getIstemplate().getId());
        List<Tabletpl> tabletpls = layouttemplate.getTabletpl();
        Tabletpl tabletpl = null;
        for (int i = 0; i < tabletpls.size(); i++) {
            String name = tabletpls.get(i).getName();
            if ("batchtoolbar".equals(name)) {
                tabletpl = tabletpls.get(i);
                break;
            }
        }
        // Only the first row of that table is read; each cell names one button, with its label,
        // event command and images.
        List<Td> tds = ((Tr) tabletpl.getTr().get(0)).getTd();

        Map<String, JComponent> btns = new HashMap<String, JComponent>();
        boolean hasAttach = false;//表示是否有增加附件的功能
        // Cells named "more" and "saveandsend" never produce a button, so their keys are never in
        // btns. Every other cell's button is stored under the cell name; setBtnEnabled and
        // updateViewState read "save" and "saveas", and updateViewState also reads "share" and
        // "export", without null checks, so the template row is expected to contain those names.
        for (int i = 0; i < tds.size(); i++) {
            Td td = tds.get(i);
            String name = td.getName();
            if (name.equals("more")) {
                continue;
            }
            String sname = td.getSname();
            // A plain toolbar button uses images[0] and images[1], so its image attribute must
            // hold at least two ";"-separated paths.
            String[] images = td.getImage().split(";");
            // Any cell whose name starts with "attach" turns on the attach menu below, even if its
            // exact name matches neither attach branch and it becomes a toolbar button.
            if (name.startsWith("attach")) {
                hasAttach = true;
            }
            JComponent btn = null;
            // "attach_dropdown" creates an attach button with the suffix shown and "attach"
            // creates one without it; both send the cell's event as the action command to the
            // controller.
            if (name.equals("attach_dropdown")) {
                btn = createAddAtachInfoButton(true, sname, td.getEvent());
            } else if (name.equals("attach")) {
                btn = createAddAtachInfoButton(false, sname, td.getEvent());
            } else {
                if (name.equals("saveandsend")) {
                    continue;
                } else {
                    btn = createToolBarButton(sname, td.getEvent(), new Image[]{adapter.getLocalImage(images[0]), adapter.getLocalImage(images[1])});
                }
            }
            btns.put(name, btn);
            toolBarFunction.add(btn);
        }

        if (hasAttach) {
            // The relation list for the attach menu depends on the life path of the current
            // percnode; a null or empty list leaves mapAttachPopupMenu unchanged, so
            // getPopupMenuAttach returns null for this isid.
            List<String> relations = AttachInfoParser.getInstance().getRelations(PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode().getFullPathList()));
            StringBuilder showText = new StringBuilder();
            if (relations != null && !relations.isEmpty()) {
                if (mapAttachPopupMenu == null) {
                    mapAttachPopupMenu = new HashMap<>();
                }

                //构造菜单项
                OPopupMenu popupMenuAttach = new OPopupMenu();
                String relation = "";
                String relationTruename = "";
                for (int i = 0; i < relations.size(); i++) {
                    relation = relations.get(i);
                    if (relation == null || relation.isEmpty()) {
                        continue;
                    }
                    relationTruename = AttachInfoParser.getInstance().getTrueName(relation);
                    // The builder is reused for every item, so it is emptied first. Empty or null
                    // relations are skipped, and three listed relation codes get the localised
                    // "add" text before their true name.
                    showText.delete(0, showText.length());
                    if (relation.equals("[2005]") || relation.equals("[2003]") || relation.equals("[2015]")) {
                        showText.append(adapter.getLocalString("ISEditor_Button_Add"));
                    }
                    showText.append(relationTruename);
                    // The relation itself becomes the action command, so the controller receives
                    // the relation rather than the display text.
                    OMenuItem itemProp = createMenuItem(showText.toString(), relation);
                    popupMenuAttach.add(itemProp);
                }
                // One popup per isid, which getPopupMenuAttach looks up by the current isid.
                mapAttachPopupMenu.put(model.getIsid(), popupMenuAttach);
            }

        }
        // Registering under the current isid is what lets createSwitchButton, updateViewState and
        // setBtnEnabled find this page's switcher and buttons.
        mapSwitcher.put(model.getIsid(), switcher);
        mapToolbarButton.put(model.getIsid(), btns);
        backPanel.add(switcher, "left,growx,growy");
        backPanel.add(toolBarFunction, "right,gapright 0");
        return backPanel;
    }

    /**
     * 将创建MainStructEditor封装为一个方法，传入不同的InfoSnippet进行MainStructEditor初始化
     */
    private MainContentPanel createMainContentPanel(InfoSnippet info) {
        // Builds a MainContentPanel from the nested parameter maps that createMainStructParams
        // returns ("pips", "layout", "component", "scenario", "listener"), fills its fields from
        // the snippet and wires the unstructured editor to the annotation controller.
        MainContentPanel mainContentPanel = null;
        boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(info.getIstemplate());
        String format = InfoSnippetHelper.getUnstrucFormat(info);
        boolean needUnstruc = InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate());
        //若需要正文，并且格式为空，则使用模板的最佳格式
        if (needUnstruc && (format == null || format.isEmpty())) {
            format = InfoSnippetHelper.getBestFormat(info.getIstemplate());
        }
        boolean showVersion = InfoSnippetHelper.isShowVersion(info);
        boolean showSerialno = InfoSnippetHelper.isShowSerialno(info);

        Map<String, Object> params = OISEditorParamEngine.createMainStructParams();
        Map pipsParams = (Map) params.get("pips");
        pipsParams.put("istemplate", info.getIstemplate());
        pipsParams.put("infosnippet", info);

        Map layoutParams = (Map) params.get("layout");
        layoutParams.put("name", info.getIstemplate().getId());
        layoutParams.put("showVersion", showVersion);
        layoutParams.put("showSerialno", showSerialno);
        // The original-title flag follows whether the group list is shown, so single-item editors
        // do not show it.
        layoutParams.put("showOrititle", model.isNeedShowGroup());
        layoutParams.put("needUnstruc", needUnstruc);
        layoutParams.put("topicKey", InfoSnippetHelper.getLocalTitleKey(info.getIstemplate()));

        Map compParams = (Map) params.get("component");
        // Each editor starts in the LOADING state; the document is only handed to it later by
        // startInitUnstrucEditor once the model reports the data as loaded.
        compParams.put("editorState", EditorPane.EditorState.LOADING);
        compParams.put("annoTypesFilter", OISEditorTool.getAnnoTypes(info.getIstemplate()));
        compParams.put("annosExist", OISEditorTool.createAnnoPair(info));
        // Requires the AnnoViewProxy for info.getId() to be registered already, so the annotation
        // pane can be embedded in the main content.
        compParams.put("annoPane", mapAnnoViewProxy.get(info.getId()).getAnnoPane());
        compParams.put("isAddAnnotation", enableAnnotation);
        compParams.put("format", format);

        Map scenarioParams = (Map) params.get("scenario");
        scenarioParams.put("editorType", OISEditorFactory.OISEditorType.OPEN.toString());
        scenarioParams.put("zipSaveas", true);

        // The "version" component gets the controller as its action listener. The "unstrudata"
        // component gets the controller for load-completed and custom-state events, and also the
        // annotation controller for actions when one exists.
        Map listenerParams = (Map) params.get("listener");
        ArrayList<Map<String, Object>> unstrudataList = new ArrayList<>();
        Map<String, Object> listItem = new HashMap<>();
        listItem.put("eventType", "actionPerformed");
        listItem.put("listener", controller);
        unstrudataList.add(listItem);
        listenerParams.put("version", unstrudataList);

        ArrayList<Map<String, Object>> list = new ArrayList<>();
        listItem = new HashMap<>();
        listItem.put("eventType", "loadUnstruDataCompleted");
        listItem.put("listener", controller);
        list.add(listItem);
        listItem = new HashMap<>();
        listItem.put("eventType", "customStateChanged");
        listItem.put("listener", controller);
        list.add(listItem);

        //监听添加标注/修订/批注；删除标注/修订/批注；
        ActionListener actionListener = mapAnnoViewProxy.get(info.getId()).getController();
        if (actionListener != null) {
            listItem = new HashMap<>();
            listItem.put("eventType", "actionPerformed");
            listItem.put("listener", actionListener);
            list.add(listItem);
        }
        listenerParams.put("unstrudata", list);

        // After the panel is built, its fields are filled from the snippet through the parser's
        // component map and the converter's cell map, the same call updateComposite makes after a
        // save.
        mainContentPanel = new MainContentPanel(params);
        HashMap<String, JComponent> compMap = mainContentPanel.getParser().getCompMap();
        HashMap<String, Td> tdMap = mainContentPanel.getConverter().getTdMap();
        mainContentPanel.setResult(OISEditorTool.createMainStructMap(info, compMap, tdMap));
        //计算循环的到期时间
        if (mainContentPanel.getCompByFieldname("procstarttime") != null && mainContentPanel.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency") != null) {
            Object startValue = mainContentPanel.getCompByFieldname("procstarttime").getValue();
            CycleEditEditor editor = (CycleEditEditor) mainContentPanel.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
            CycleDatetime deadline = editor.getCycleDeadlineComp();
            if (startValue instanceof Date) {
                Date start = (Date) startValue;
                editor.setStartTime(start);
                deadline.getModel().setStartDate(start);
                Calendar cal = Calendar.getInstance();
                cal.setTime(start);
                cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
                deadline.setDefaultDate(cal.getTime());
            }
        }

        // A body editor that implements IUnstruEditor is recorded against its isid, and the
        // annotation controller gets it as its CommonEditor so annotation actions can reach the
        // document.
        JComponent comp = mainContentPanel.getParser().getCompMap().get("unstrudata");
        if (comp != null && comp instanceof IUnstruEditor) {
            mapUnstrucEditor.put(comp, info.getId());
            //为comp设置editor
            mapAnnoViewProxy.get(info.getId()).getController().setCommonEditor((CommonEditor) comp);
        }
        return mainContentPanel;
    }

    /**
     * 创建检索和内置卡片TabbedPane
     *
     * @return
     */
    private OTabbedPane createSearchAndAnnoPane() {
        // Applies only the cyan colours, fonts and spacing, and uses stretched tabs with no add
        // button; callers add the "annoAndconnect" and "search" items themselves.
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
     * 使用InfoSnippet初始化内置面板，内置面板使用代理类AnnoViewProxy封装
     *
     * @param info 用于初始化内置面板的InfoSnippet
     * @return
     */
    private AnnoViewProxy createAnnoViewProxy(InfoSnippet info) {
        // The annotation pane is filled with the snippet's existing tags. It is editable only when
        // the template enables annotations, and auto-scan is on only when annotations are enabled
        // and the body format allows scanning.
        AnnoViewProxy annoViewProxy = new AnnoViewProxy(info, this, true);
        List<AnnoTag> tags = OISEditorTool.createAnnoMap(info);
        annoViewProxy.getAnnoPane().addTags(tags);
        String format = InfoSnippetHelper.getUnstrucFormat(info);
        boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(info.getIstemplate());
        annoViewProxy.getAnnoPane().setEditableAll(enableAnnotation);
        if (enableAnnotation) {
            boolean canAutoScan = OISEditorTool.checkCanAutoScan(format);
            annoViewProxy.getAnnoPane().setEnableAutoScan(canAutoScan);
        } else {
            annoViewProxy.getAnnoPane().setEnableAutoScan(false);
        }
        return annoViewProxy;
    }

    /**
     * 使用InfoSnippet初始化连接面板，连接面板为OISConnectPaneGroup，直接函数返回
     *
     * @param info 用于初始化连接面板的InfoSnippet
     * @return
     */
    private OISConnectPaneGroup createConnectPane(InfoSnippet info) {
        // The connect table starts with the snippet's relations; its add button goes to the
        // controller.
        OISConnectPaneGroup connect = new OISConnectPaneGroup(null, info.getRelations(), info);
        connect.getBtnAdd().addActionListener(controller);
        return connect;
    }

    /**
     * 创建工具栏按钮
     *
     * @param text
     * @param actionCommand
     * @return
     */
    private OToolBarButton createToolBarButton(String text, String actionCommand, Image[] icons) {
        OToolBarButton button = new OToolBarButton();
        button.setText(text);
        button.setActionCommand(actionCommand);
        button.setButtonIcons(icons);
        button.addActionListener(controller);
        // Width is the label width in the description font plus two SPACING units and the first
        // icon's width, e.g. 48 + 2 * 6 + 16 = 76 px; height is the model's component height.
        int buttonW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), text) + (adapter.getGlobalBaseSize("SPACING") * 2) + icons[0].getWidth(null);
        button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));
        return button;
    }

    /**
     * 创建下拉按钮
     *
     * @param text
     * @param actionCommand
     * @return
     */
    private ODropDownButton createDropDownButton(String text, String actionCommand, Image[] icons) {
        // Uses icons[0] as the normal image and icons[1] as the disabled image; the width is the
        // button's own minimum width.
        ODropDownButton button = new ODropDownButton(text, icons[0], ODropDownButton.ColorType.BLUE);
        //按钮图片
        button.setButtonIconDisabled(icons[1]);//disable按钮图片
        //字体颜色
        button.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));
        button.setTextColorDisabled(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        button.setActionCommand(actionCommand);
        button.addAcionListener(controller);
        int buttonW = button.getMinWidth();
        button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));
        return button;
    }

    /**
     * 创建附加按钮
     *
     * @param needAfter     是否需要显示后缀
     * @param text
     * @param actionCommand
     * @return
     */
    private AddAttachInfoButton createAddAtachInfoButton(boolean needAfter, String text, String actionCommand) {
        // The label shown is the parser's display name for the given text, not the raw text.
        String showText = AttachInfoParser.getInstance().getShowName(text);
        AddAttachInfoButton button = new AddAttachInfoButton(needAfter, showText);
        button.setActionCommand(actionCommand);
        button.addActionListener(controller);
        int buttonW = button.getMinWidth();
        button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));
        return button;
    }

    /**
     * 创建菜单项
     *
     * @param menuText
     * @param actionCommand
     * @return
     */
    private OMenuItem createMenuItem(String menuText, String actionCommand) {
        OMenuItem item = new OMenuItem(menuText);
        item.setActionCommand(actionCommand);
        item.addActionListener(controller);
        // Width is 30 space units, e.g. space 5 gives 150 px; height is the global component
        // height.
        item.setPreferredSize(new Dimension(30 * model.getSpace(), adapter.getGlobalBaseSize("COMP_HEIGHT")));
        return item;
    }

    /**
     * 创建功能按钮
     *
     * @param text
     * @param actionCommand
     * @return
     */
    private OButtonEx createButton(String text, String actionCommand) {
        OButtonEx btn = new OButtonEx(text, OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btn.setActionCommand(actionCommand);
        btn.addActionListener(controller);
        // Width is measured by the adapter for the PAGE button level and font, so the three info
        // buttons are later forced to the shared width computed in init.
        int buttonW = adapter.getButtonW(OButtonExModel.ButtonLevel.PAGE.toString(), btn.getBtnFont(), text);
        btn.setPreferredSize(new Dimension(buttonW, btn.getDefaultSize().height));
        return btn;
    }

    /**
     * 需要显示ISGroupList时,创建其中的一项ISViewItem
     *
     * @param info 用于初始化 ISViewItem 的 InfoSnippet
     * @return
     * @see ISViewItem
     */
    private ISViewItem createISViewItem(InfoSnippet info) {
        // Builds one group list entry that carries the snippet as its object, so the comparators
        // and refreshGroupList can read serial number and id back from it.
        ISViewItem item = new ISViewItem();
        // 以下4行是为了初始化 ISViewItem的图标
        String format = InfoSnippetHelper.getDFormatByInfo(info);
        // The icon is a small snapshot for the data format's file type; if none can be made, the
        // group list icon loaded in init is used, cast to BufferedImage.
        BufferedImage iconImage = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_SMALL, OISEditorTool.getFileTypeByName(format));
        if (iconImage == null) {
            iconImage = (BufferedImage) image;
        }

        item.setObject(info);
        item.setTitle(getGroupViewTitle(info));
        item.setIcon(iconImage);

        return item;
    }

    /**
     * 获取显示名称
     *
     * @param info
     * @return
     */
    private String getGroupViewTitle(InfoSnippet info) {
        // The title is the serial number followed directly by the version, with no separator, e.g.
        // serial 3 and version "V2" give "3V2". A serial of "0" is omitted, and values that are
        // neither String nor Integer count as empty. When both parts are empty the localised title
        // is used instead.
        StringBuilder titleBuilder = new StringBuilder();
        Property property = info.getProperty();
        String ser = "";
        if (property.containsKey("serialno")) {
            Object serobj = property.get("serialno");
            if (serobj != null) {
                if (serobj instanceof String) {
                    ser = (String) serobj;
                } else if (serobj instanceof Integer) {
                    ser = String.valueOf((Integer) serobj);
                }
            }

        }
        //序号为0时不显示
        if (!ser.isEmpty() && !ser.equals("0")) {
            titleBuilder.append(ser);
        }

        String ver = "";
        if (property.containsKey("version")) {
            Object verobj = property.get("version");
            if (verobj != null) {
                if (verobj instanceof String) {
                    ver = (String) verobj;
                } else if (verobj instanceof Integer) {
                    ver = String.valueOf((Integer) verobj);
                }
            }
        }
        if (!ver.isEmpty()) {
            titleBuilder.append(ver);
        }

        //序号和版本号都为空时使用标题
        if (titleBuilder.toString().isEmpty()) {
            String title = InfoSnippetHelper.getLocalTitleByInfo(info);
            titleBuilder.append(title);
        }

        return titleBuilder.toString();
    }

    public Map<JComponent, String> getMapUnstrucEditor() {
        return mapUnstrucEditor;
    }

    /**
     * 清除当前isid对应的信封的修改状态；
     *
     * @param isid
     */
    private void clearDirty(String isid) {
        // Resets the dirty state of the page's main content, annotation pane and connection pane.
        // The null checks only cover the maps; an entry for isid is expected to exist.
        if (mapMainContentPanel != null) {
            MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);
            mainContentPanel.clearDirty();
        }

        if (mapAnnoViewProxy != null) {
            OAnnotationPane annoPanel = mapAnnoViewProxy.get(isid).getAnnoPane();
            annoPanel.clearDirty();
        }

        if (mapConnectPanel != null) {
            OISConnectPaneGroup connectPanel = mapConnectPanel.get(isid);
            connectPanel.clearDirty();
        }
    }

    /**
     * 初始化或者刷新列表
     */
    private void createGroupList() {
        // Rebuilds the group list from model.getListIsid() in that order, skipping isids whose
        // info is null and selecting the current isid's item.
        if (groupListPane == null || !model.isNeedShowGroup()) return;
        groupListPane.getModel().setTitle(InfoSnippetHelper.getLocalTitleByInfo(model.getCurInfoData().getInfo()));

        List<ISViewItem> viewItems = new ArrayList<ISViewItem>();
        InfoSnippet info = null;
        ISViewItem item = null;
        for (int i = 0; i < model.getListIsid().size(); i++) {
            info = model.getMapInfoData().get(model.getListIsid().get(i)).getInfo();
            if (info != null) {
                item = createISViewItem(info);
                if (model.getIsid().equals(info.getId())) {
                    item.setSelected(true);
                }
                viewItems.add(item);
            }
        }

        //根据序号排序，序号为0的排在最后
        if (InfoSnippetHelper.isEnableSerialno(model.getInfoSnippet().getIstemplate())) {
            // Serial numbers sort ascending with every 0 placed last, e.g. [0, 3, 1] becomes [1,
            // 3, 0]; two zeros compare equal, so their relative order is kept by the stable sort.
            Comparator comparator = new Comparator() {
                public int compare(Object o1, Object o2) {
                    ISViewItem item1 = (ISViewItem) o1;
                    ISViewItem item2 = (ISViewItem) o2;
                    Integer serialNo1 = ((InfoSnippet) item1.getObject()).getSerialNo();
                    Integer serialNo2 = ((InfoSnippet) item2.getObject()).getSerialNo();
                    if (serialNo1 == 0 && serialNo2 == 0)
                        return 0;
                    else if (serialNo2 == 0)
                        return -1;
                    else if (serialNo1 == 0)
                        return 1;
                    return serialNo1.compareTo(serialNo2);
                }
            };

            Collections.sort(viewItems, comparator);
            groupListPane.revalidate();
            groupListPane.repaint();
        }

        groupListPane.setItems(viewItems);
        // The model's "down" state decides whether the rebuilt list is collapsed to 0 height or
        // restored to groupListHeight.
        if (!model.isDown()) {
            minISGroupList();
        } else {
            resetISGroupList();
        }
    }

    /**
     * 在isid对应的信息被保存或者被另存后,刷新相应的序号版本号等信息
     */
    private void refreshGroupList() {
        // Updates the existing items in place rather than rebuilding them: each item with a
        // non-blank id gets a fresh title and the snippet from the model's map, and the current
        // isid's item is selected if it is not already.
        if (groupListPane == null || !model.isNeedShowGroup()) return;
        groupListPane.getModel().setTitle(InfoSnippetHelper.getLocalTitleByInfo(model.getCurInfoData().getInfo()));
        List<ISViewItem> items = groupListPane.getModel().getItems();
        for (int i = 0; i < items.size(); i++) {
            ISViewItem item = items.get(i);
            String id = ((InfoSnippet) item.getObject()).getId();
            if (id == null || id.trim().isEmpty()) {
                continue;
            }

            item.setTitle(getGroupViewTitle(model.getMapInfoData().get(id).getInfo()));
            item.setObject(model.getMapInfoData().get(id).getInfo());
            //选中当前信息
            if (id.equals(model.getIsid()) && !item.getSelected()) {
                groupListPane.getModel().selectItem(item);
            }
        }

        //根据序号排序，序号为0的排在最后
        if (InfoSnippetHelper.isEnableSerialno(model.getInfoSnippet().getIstemplate())) {
            // Re-sorts with the same rule as createGroupList, but only when the template uses
            // serial numbers and the current snippet's serial is above 0.
            if (model.getInfoSnippet().getSerialNo() > 0) {
                Comparator comparator = new Comparator() {
                    public int compare(Object o1, Object o2) {
                        ISViewItem item1 = (ISViewItem) o1;
                        ISViewItem item2 = (ISViewItem) o2;
                        Integer serialNo1 = ((InfoSnippet) item1.getObject()).getSerialNo();
                        Integer serialNo2 = ((InfoSnippet) item2.getObject()).getSerialNo();
                        if (serialNo1 == 0 && serialNo2 == 0)
                            return 0;
                        else if (serialNo2 == 0)
                            return -1;
                        else if (serialNo1 == 0)
                            return 1;
                        return serialNo1.compareTo(serialNo2);
                    }
                };

                Collections.sort(items, comparator);
                groupListPane.revalidate();
                groupListPane.repaint();
            }
        }
    }

    /**
     * 获取当前信封的数据
     *
     * @param info
     * @param pageKey
     * @return
     */
    public InfoSnippet getValue(InfoSnippet info, String pageKey) {
        // Refreshes the dirty flags of every InfoData before collecting this page's values.
        isDirty();
        MainContentPanel mainContentPanel = mapMainContentPanel.get(info.getId());
        OAnnotationPane annoPanel = mapAnnoViewProxy.get(info.getId()).getAnnoPane();
        OISConnectPaneGroup connectPanel = mapConnectPanel.get(info.getId());

        //结构化数据拆分为标注和正文
        Map<String, Object> data = new HashMap<String, Object>();
        // Annotations go under "annotation" and the structured result under "content", and only a
        // non-null result is added. tranferISData returns the snippet that is used from here on.
        Map<String, Object> result = mainContentPanel.getResult();

        //标注
        data.put("annotation", OISEditorTool.transAnnoList(annoPanel.getTags()));
        //正文
        if (result != null) {
            data.put("content", result);
        }
        info = OISEditorTool.tranferISData(mainContentPanel, info, info.getIstemplate(), data);

        //关系
        List<Relation> relations = connectPanel.getRelations();
        // The connection panel's current relations replace the snippet's relations, so edits made
        // in the table are included in what is saved.
        info.putRelations(relations);
        return info;
    }

    /**
     * 获取当前信息的标题
     *
     * @return
     */
    public String getCurTopic() {
        // Reads the component whose field name is the template's local title key on the current
        // page, and returns "" when no value is found.
        String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
        MainContentPanel mainContentPanel = mapMainContentPanel.get(model.getIsid());
        Object compValueByDName = OISEditorTool.getCompValueByDName(mainContentPanel, topicKey);
        if (compValueByDName != null) {
            return compValueByDName.toString();
        } else {
            return "";
        }
    }

    /**
     * 获取当前信息的版本号
     *
     * @return
     */
    public String getCurVersion() {
        // Same lookup as getCurTopic but for the field named "version".
        MainContentPanel mainContentPanel = mapMainContentPanel.get(model.getIsid());
        Object compValueByDName = OISEditorTool.getCompValueByDName(mainContentPanel, "version");
        if (compValueByDName != null) {
            return compValueByDName.toString();
        } else {
            return "";
        }
    }

    /**
     * 开启等待面板
     */
    public void openWaitingPanel() {
        // Hides the split so the waiting panel, which covers the whole work area, is the only
        // visible content.
        splitPane.setVisible(false);
        waitingPanel.revalidate();
        waitingPanel.repaint();
        waitingPanel.setVisible(true);
    }

    /**
     * 关闭等待界面
     */
    private void closeWaitingPanel() {
        // Acts only when the waiting panel is showing. The tip is set to the model's return
        // message before the panel is hidden again.
        if (waitingPanel.isVisible()) {
            waitingPanel.getModel().setTips(model.getReturnmsg());
            waitingPanel.repaint();

            splitPane.setVisible(true);
            waitingPanel.setVisible(false);
        }
    }

    /**
     * 组列表区域最小化
     */
    public void minISGroupList() {
        // Keeps the current width and sets the height to 0, and stores 0 in the model so the next
        // calParameters does not expand the list again.
        Rectangle bounds = groupListPane.getBounds();
        groupListPane.setPreferredSize(new Dimension(bounds.width, 0));
        groupListPane.setSize(new Dimension(bounds.width, 0));
        model.setGroupListH(0);
        splitPane.revalidate();
        splitPane.repaint();
    }

    /**
     * 重置组列表
     */
    public void resetISGroupList() {
        // Restores the height fixed in init and stores it in the model; groupListPane must exist,
        // which only holds when the group is shown.
        Rectangle bounds = groupListPane.getBounds();
        groupListPane.setPreferredSize(new Dimension(bounds.width, groupListHeight));
        groupListPane.setSize(new Dimension(bounds.width, groupListHeight));
        model.setGroupListH(groupListHeight);
        splitPane.revalidate();
        splitPane.repaint();
    }

    public Map<String, MainContentPanel> getMapMainContentPanel() {
        return mapMainContentPanel;
    }

    /**
     * 获取当前的连接面板
     *
     * @return
     */
    public OISConnectPaneGroup getConnectPane() {
        // Looks up by the model's current isid, so the result follows page switches.
        OISConnectPaneGroup connectPane = mapConnectPanel.get(model.getIsid());
        return connectPane;
    }

    /**
     * 获取当前的附加信息菜单项
     *
     * @return
     */
    public OPopupMenu getPopupMenuAttach() {
        // null before any attach menu exists, or when the current isid has no relations for its
        // attach menu.
        if (mapAttachPopupMenu == null) {
            return null;
        } else {
            OPopupMenu popupMenuAttach = mapAttachPopupMenu.get(model.getIsid());
            return popupMenuAttach;
        }
    }

    /**
     * 获取当前的MainContentPanel
     *
     * @return
     */
    public MainContentPanel getCompositeEditor() {
        // null before init; otherwise the panel for the current isid, which may also be null if
        // that page has not been created.
        if (mapMainContentPanel != null) {
            return mapMainContentPanel.get(model.getIsid());
        }
        return null;
    }

    /**
     * 根据信封Id，选中并聚焦主题输入框
     *
     * @param isid
     */
    public void selectTopicComp(final String isid) {
        // Does nothing for an unknown isid. The title field is found through the template's local
        // title key and is selected and focused only if it is a TextFieldEditor.
        MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);
        if (mainContentPanel == null) {
            return;
        }

        String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
        final CommonEditor commonEditor = OISEditorTool.getCompByFieldname(mainContentPanel, topicKey);
        if (commonEditor instanceof TextFieldEditor) {
            // Queued on the event thread so the select and focus happen after pending layout and
            // card switches.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TextFieldEditor text = (TextFieldEditor) commonEditor;
                    text.selectAll();
                    text.requestFocusInWindow();
                }
            });

        }
    }

    /**
     * 切换到其他信息，有修改时先询问是否保存，保存完再进行页面切换
     */
    public void changeToNext(List<String> isids) {
        // The flag and stored isids let the save-completed branch call
        // changeView(model.getIsidsNext()) after the user's save finishes.
        controller.setChangeView(true);
        model.setIsidsNext(isids);

        //初始化未完成时，直接切换
        if (!init) {
            changeView(isids);
            return;
        }

        //明确决定要关闭信封
        if (model.isNeedClose()) {
            changeView(isids);
            return;
        }

        //如果没有权限，则直接切换
        if (!model.isEditable()) {
            changeView(isids);
            return;
        }

        // isDirty() also refreshes each InfoData's flags, which handleDirtyData then reads to make
        // the first dirty page current before the controller asks whether to save.
        if (!isDirty()) {
            changeView(isids);
        } else {
            if (!handleDirtyData().isEmpty()) {
                controller.showAskSave();
            }
        }
    }

    /**
     * 切换界面，关闭当前内容，然后打开新的界面显示需要的isids
     *
     * @param isids
     */
    public void changeView(List<String> isids) {
        // Tears down the current pages and hands a new OPEN batch model to listeners. The new
        // model carries the frame state, temp file list and right-side flag so the next editor
        // keeps them.
        log.info("ChangeOISEditorView To Next");
        model.stop();
        controller.cancelSaveTimers();

        //清理由于创建组列表而添加到缓存中的信息
        List<String> listIsid = model.getListIsid();
        // Removes the cache entries added when the group list was built, keyed by each isid in the
        // current list.
        if (listIsid != null) {
            for (int i = 0; i < listIsid.size(); i++) {
                OISEditorCache.iseditorCache.remove(listIsid.get(i));
            }
        }

        Map<String, Object> initdata = new HashMap<String, Object>();
        initdata.put("switchpath", model.getSwitchPath());
        initdata.put("isid", isids);
        // The new model is created with "hasAttach" false, the current switch path and the target
        // isid list.
        initdata.put("hasAttach", false);
        OISEditorBatchModel openModel = new OISEditorBatchModel(OISEditorFactory.OISEditorType.OPEN, initdata);
        openModel.setFrameState(model.getFrameState());//保存窗体的状态
        openModel.setListTempFiles(model.getListTempFiles());
        openModel.setRight(model.isRight());
        //强制关闭所有的editor,在edt中异步执行close
        closeAllUnstructEditorInEDT();

        //删除临时文件，在editor关闭任务之后执行
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                model.deleteTempFile();
            }
        });

        //从侦听器中移除自己
        OISEditorProcessor.removeExplorerListener(this);
        if (mapSearchPanel != null) {
            Set<Map.Entry<String, OISSearchPanel>> entrySet = mapSearchPanel.entrySet();
            for (Map.Entry<String, OISSearchPanel> entry : entrySet) {
                String key = entry.getKey();
                OISSearchPanel value = entry.getValue();
                if (key != null && value != null) {
                    OISEditorProcessor.removeExplorerListener(value);
                }
            }
        }

        //重置cache
        log.info("ChangeOISEditorView To Next,fire ISEditorEvent.ISEDITOR_ADDTOCACHE");
        // Event -1 with the isid list goes out before event 6 with the new model.
        this.fireISEditorChanged(new ISEditorEvent(-1, isids));

        //切换信封
        log.info("ChangeOISEditorView To Next,fire ISEditorEvent.ISEDITOR_SWITCHIS");
        this.fireISEditorChanged(new ISEditorEvent(6, openModel));
    }

    /**
     * 关闭前检查是否有未保存的修改
     */
    @Override
    public void doBeforeClosed() {
        //初始化未完成时，关闭整个窗口
        if (!init) {
            // Same decision order as changeToNext: close at once before init, when closing is
            // already decided, without edit rights, or with nothing dirty; otherwise make the
            // first dirty page current and let the controller ask about saving.
            doClose();
            return;
        }

        //明确决定要关闭信封
        if (model.isNeedClose()) {
            doClose();
            return;
        }

        //如果没有权限，则直接关闭
        if (!model.isEditable()) {
            doClose();
            return;
        }

        if (!isDirty()) {
            doClose();
        } else {
            if (!handleDirtyData().isEmpty()) {
                controller.showAskSave();
            }
        }
    }

    /**
     * 检查所有信息是否已有修改，并更新各信息的修改状态
     *
     * @return
     */
    public boolean isDirty() {
        // Visits every InfoData without stopping early so all flags are refreshed. Non-current or
        // inactive and unsavable entries are reset to clean, and uninitialised entries keep their
        // old flags. Struc-dirty is main, annotation or connection changes; unstruc-dirty comes
        // from the main panel. Returns true if any entry is dirty.
        boolean allDirty = false;
        Iterator<Map.Entry<String, InfoData>> iterator = model.getMapInfoData().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, InfoData> next = iterator.next();
            String isid = next.getKey();
            InfoData infodata = next.getValue();
            if (!infodata.isCurActiveAndCurInfo()) {
                infodata.setDirtyStrucData(false);
                infodata.setDirtyUnstrucData(false);
                continue;
            }

            if (!infodata.isInit()) {
                continue;
            }

            if (!infodata.isCanSave()) {
                infodata.setDirtyStrucData(false);
                infodata.setDirtyUnstrucData(false);
                continue;
            }

            MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);
            OAnnotationPane annoPanel = mapAnnoViewProxy.get(isid).getAnnoPane();
            OISConnectPaneGroup connectPanel = mapConnectPanel.get(isid);
            // Annotation and connection changes count as structured changes; only the main panel
            // reports body changes.
            boolean dirty = mainContentPanel.isDirtyStrucData() || annoPanel.isDirty() || connectPanel.isDirty();
            infodata.setDirtyStrucData(dirty);
            infodata.setDirtyUnstrucData(mainContentPanel.isDirtyUnstrucData());

            //始终遍历完isid，以便更新isDirtyStrucData/isDirtyUnstrucData
            if (infodata.isDirtyStrucData() || infodata.isDirtyUnstrucData()) {
                allDirty = true;
            }
        }
        return allDirty;
    }

    /**
     * 判断某一信封是否已有修改
     *
     * @return
     */
    public boolean isDirty(String isid) {
        // The single-isid form of isDirty, with the same rules; isid must be a key of the model's
        // InfoData map.
        boolean dirty = false;
        InfoData infodata = model.getMapInfoData().get(isid);
        if (!infodata.isCurActiveAndCurInfo()) {
            infodata.setDirtyStrucData(false);
            infodata.setDirtyUnstrucData(false);
            return false;
        }

        if (!infodata.isInit()) {
            return false;
        }

        if (!infodata.isCanSave()) {
            infodata.setDirtyStrucData(false);
            infodata.setDirtyUnstrucData(false);
            return false;
        }
        MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);
        OAnnotationPane annoPanel = mapAnnoViewProxy.get(isid).getAnnoPane();
        OISConnectPaneGroup connectPanel = mapConnectPanel.get(isid);
        boolean dirtyPage = mainContentPanel.isDirtyStrucData() || annoPanel.isDirty() || connectPanel.isDirty();
        infodata.setDirtyStrucData(dirtyPage);
        infodata.setDirtyUnstrucData(mainContentPanel.isDirtyUnstrucData());

        if (infodata.isDirtyStrucData() || infodata.isDirtyUnstrucData()) {
            dirty = true;
        }
        return dirty;
    }

    /**
     * 结束网络请求，关闭editor，删除临时文件并清理各面板
     */
    public void doClose() {
        // Shuts down in order: stop the model, cancel save timers, queue editor closing and then
        // temp file deletion, unregister listeners, fire close event 3, then release the pages.
        log.info("Execute Close OISEditor");
        model.stop();
        controller.cancelSaveTimers();
        //强制关闭所有的editor,在edt中异步执行close
        closeAllUnstructEditorInEDT();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                //删除本地临时文件
                model.deleteTempFile();
            }
        });

        //从侦听器中移除自己
        OISEditorProcessor.removeExplorerListener(this);
        //将检索面板也移除
        if (mapSearchPanel != null) {
            Set<Map.Entry<String, OISSearchPanel>> entrySet = mapSearchPanel.entrySet();
            for (Map.Entry<String, OISSearchPanel> entry : entrySet) {
                String key = entry.getKey();
                OISSearchPanel value = entry.getValue();
                if (key != null && value != null) {
                    OISEditorProcessor.removeExplorerListener(value);
                }
            }
        }
        //触发关闭事件
        fireISEditorChanged(new ISEditorEvent(3, null));

        // The attach menus are cleared whether or not init ran.
        if (mapAttachPopupMenu != null) {
            mapAttachPopupMenu.clear();
        }

        // Guarded by mapMainContentPanel so a close before init skips the page cleanup. The editor
        // close tasks already hold their own panel reference, so clearing the maps here does not
        // affect them.
        if (mapMainContentPanel != null) {
            Set<Map.Entry<String, AnnoViewProxy>> entrySet = mapAnnoViewProxy.entrySet();
            for (Map.Entry<String, AnnoViewProxy> entry : entrySet) {
                entry.getValue().close();
            }

            mapAnnoViewProxy.clear();
            mapConnectPanel.clear();
            mapMainContentPanel.clear();
            mapSearchPanel.clear();
            mapSwitcher.clear();
            mapToolbarButton.clear();
            mapUnstrucEditor.clear();
        }
    }

    /**
     * 查找第一个有修改的信息，并将其设为当前isid
     */
    public String handleDirtyData() {
        // Reads only the cached dirty flags, so callers run isDirty first. The first initialised
        // dirty entry becomes the model's current isid and is returned; "" means nothing is dirty.
        String ret = "";
        Iterator<Map.Entry<String, InfoData>> iteratorInfo = model.getMapInfoData().entrySet().iterator();
        while (iteratorInfo.hasNext()) {
            Map.Entry<String, InfoData> next = iteratorInfo.next();
            String isid = next.getKey();
            InfoData infodata = next.getValue();
            if (!infodata.isInit()) {
                continue;
            }

            if (infodata.isDirtyStrucData() || infodata.isDirtyUnstrucData()) {
                model.setIsid(isid);
                ret = isid;
                break;
            }
        }

        return ret;
    }

    /**
     * 响应模型变化事件
     */
    @Override
    public void fireISEditorModelChanged(final ISEditorModelChangeEvent modelChangeEvent) {
        // Dispatches on the change type. Branches 4, 9 and 13 run on the calling thread here,
        // while the others queue their work on the event thread.
        int changeType = modelChangeEvent.getChangeType();

        //正文数据加载完成
        if (changeType == 4) {
            // The event source's text is the isid. The editor is started only when that page
            // exists and its body state is LOADED.
            final String isid = modelChangeEvent.getSource().toString();
            MainContentPanel info = mapMainContentPanel.get(isid);
            if (info != null) {
                InfoData.UnstrucDataState state = model.getMapInfoData().get(isid).getStateUnstrucData();
                if (state.equals(InfoData.UnstrucDataState.LOADED)) {
                    startInitUnstrucEditor(info, model.getMapInfoData().get(isid).getInfo());
                }

            }
            performLogger.record("end OISEditorOpen open unstructdata info");
        }
        //开始保存
        else if (changeType == -1) {
            // Save started. Auto-saves show no waiting panel. Otherwise editing is stopped with
            // event -7 and the return message is cut to fit, e.g. work width 900, space 5 and a
            // 200 px tip give 900 - 150 - 200 = 550 px before the panel opens.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    //自动保存时不显示等待面板
                    if (model.getMapInfoData().get(modelChangeEvent.getData().toString()).isSaveAuto()) {
                        return;
                    }

                    //强制停止激活编辑组件
                    fireISEditorChanged(new ISEditorEvent(-7, null));
                    String showmsg = OPaintTool.fetchReadStringInArea(model.getReturnmsg(), model.getWidthWorkPanel() - model.getSpace() * 30 - adapter.getStringW(waitingPanel.getFont(), adapter.getLocalString("ISEditor_BatchModel_Tip_Saving")), waitingPanel.getFontMetrics(waitingPanel.getModel().getFontTip()));
                    waitingPanel.getModel().setTips(String.format(adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"), showmsg));
                    openWaitingPanel();
                }
            });
        }
        //开始另存
        else if (changeType == -2) {
            // Save-as started: the same steps as a normal save but without the auto-save check, so
            // the waiting panel always appears.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    //强制停止激活编辑组件
                    fireISEditorChanged(new ISEditorEvent(-7, null));
                    String showmsg = OPaintTool.fetchReadStringInArea(model.getReturnmsg(), model.getWidthWorkPanel() - model.getSpace() * 30 - adapter.getStringW(waitingPanel.getFont(), adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing")), waitingPanel.getFontMetrics(waitingPanel.getModel().getFontTip()));
                    waitingPanel.getModel().setTips(String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing"), showmsg));
                    openWaitingPanel();
                }
            });
        }
        //出错时关闭等待面板并提示
        else if (changeType == 0) {
            // Error: unless it came from an auto-save, the waiting panel is closed, editing is
            // restored with event 7 and the model's return message is shown in an alert.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (model.getMapInfoData().get(modelChangeEvent.getData().toString()).isSaveAuto()) {
                        return;
                    }
                    closeWaitingPanel();
                    fireISEditorChanged(new ISEditorEvent(7, null));//强制恢复激活编辑组件

                    showAlertFrame(model.getReturnmsg());
                }
            });
        }
        //信息初始化完成
        else if (changeType == -5) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    //判断是否有错误消息，有的话输出error日志
                    if (model.getListIsid().size() < 1) {
                        log.error("OpenInfo error:ISEditor_BatchPanel_Tip_NoInfo");//获取不到信封
                        showErrorLabel(adapter.getLocalString("ISEditor_BatchPanel_Tip_NoInfo"));
                        return;
                    }

                    if (model.getMapInfoData().size() < 1) {
                        log.error("OpenInfo error:ISEditor_BatchPanel_Tip_InitInfoErr");//无法获取信息
                        showErrorLabel(adapter.getLocalString("ISEditor_BatchPanel_Tip_InitInfoErr"));
                        return;
                    }

                    // Build order matters: init fills the switcher and button maps that
                    // createSwitchButton and updateViewState read, and setBtnEnabled(false) then
                    // locks save actions until the body editor finishes loading.
                    init();//初始化界面
                    createSwitchButton(model.getIsid());
                    updateViewState(model.getIsid());

                    //编辑状态用于判断附加信息
                    setBtnEnabled(false, model.getIsid());
                    calParameters();//布局相关
                    addComponents();//布局相关
                    OISEditorProcessor.addExplorerListener(OISEditorBatchPanel.this);
                    // Marking the current InfoData as initialised makes isDirty and
                    // handleDirtyData start considering it; the init flag then turns on the dirty
                    // checks in changeToNext and doBeforeClosed.
                    model.getCurInfoData().setInit(true);
                    init = true;
                    waitingPanel.setVisible(false);

                    // The title event goes out before the relation and body loads start, and the
                    // body load's completion comes back later as change type 4.
                    fireISEditorChanged(new ISEditorEvent(4, model.getFrameTitle()));
                    //初始化完成，立即加载connect信息
                    model.startLoadRelationData(model.getInfoSnippet());
                    //加载正文数据
                    model.startLoadUnstrucData(model.getInfoSnippet());
                    performLogger.record("end OISEditorOpen open info");
                    performLogger.record("start OISEditorOpen open unstructdata info");
                }
            });
        }
        //切换到新的信息
        else if (changeType == 8) {
            // Switch to a new isid: creates or reuses the page and then fires event 1 with the
            // model's switch path.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    createNewPage();
                    fireISEditorChanged(new ISEditorEvent(1, model.getSwitchPath()));
                }
            });
        }
        //保存完成
        else if (changeType == 1) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // An auto-save of an editor that is not closing only refreshes that page
                    // (clean flags, switch path, annotations, connections, structured fields,
                    // group list), restores editing and returns. None of the switch, close or
                    // follow-up steps run.
                    if (model.getMapInfoData().get(modelChangeEvent.getData().toString()).isSaveAuto() && !model.isNeedClose()) {
                        String saveAutoIsid = model.getMapInfoData().get(modelChangeEvent.getData().toString()).getIsid();
                        //清理脏数据标志
                        clearDirty(saveAutoIsid);

                        //刷新切换路径
                        setDefaultSwitchPath(saveAutoIsid);

                        //刷新当前内置
                        updateAnnopane(saveAutoIsid);

                        //刷新当前连接
                        updateConnectpane(saveAutoIsid);

                        //刷新Composite
                        updateComposite(saveAutoIsid);

                        //修改组列表项
                        refreshGroupList();

                        closeWaitingPanel();
                        fireISEditorChanged(new ISEditorEvent(7, null));//强制恢复激活编辑组件
                        return;
                    }
                    //清理脏数据
                    clearDirty(model.getIsid());
                    // Clean the current page, then recompute every flag so handleDirtyData sees
                    // whether another page is still dirty.
                    isDirty();

                    //当没有指定update操作时，调用handleDirtyData可以直接获得isid，如果是batch的就自动保存
                    if (!model.isUpdate() && !handleDirtyData().isEmpty()) {
                        if (model.isBatch()) {
                            model.getCurInfoData().setDirtyStrucData(false);
                            model.getCurInfoData().setDirtyUnstrucData(false);
                            controller.saveChangedInfo(true, false);
                        } else {
                            controller.showAskSave();
                        }
                    }
                    //自动刷新
                    else if (model.isUpdate()) {
                        //刷新切换路径
                        setDefaultSwitchPath(model.getIsid());

                        //刷新当前内置
                        updateAnnopane(model.getIsid());

                        //刷新当前连接
                        updateConnectpane(model.getIsid());

                        //刷新Composite
                        updateComposite(model.getIsid());

                        //修改组列表项
                        refreshGroupList();

                        fireISEditorChanged(new ISEditorEvent(4, model));//刷新标题
                        closeWaitingPanel();

                        if (controller.isSaveAndShare()) {
                            controller.setSaveAndShare(false);
                            controller.shareInfoSnippet();
                        } else if (controller.isSaveAndExport()) {
                            controller.setSaveAndExport(false);
                            controller.exportIs();
                        } else if (controller.isSaveAndShowAttach()) {
                            controller.setSaveAndShowAttach(false);
                            controller.addAttachInfo(controller.getPathAttach(), controller.getRelation());
                        }
                    }
                    //切换信封操作会调用此接口
                    else if (controller.isChangeView()) {
                        changeView(model.getIsidsNext());
                    }
                    //否则关闭窗口
                    else {
                        doClose();
                    }
                    performLogger.record("end OISEditorOpen save info");

                    // Sent after every non-auto-save branch, including the close path: first the
                    // current switch path, then the event that restores editing.
                    fireISEditorChanged(new ISEditorEvent(1, model.getCurInfoData().getSwitchPath()));
                    //强制恢复激活编辑组件
                    fireISEditorChanged(new ISEditorEvent(7, null));
                }
            });
        }
        //另存完成
        else if (changeType == 2) {
            // Save-as finished: the resolver's temp files are deleted first, and a return code
            // other than 1 closes the waiting panel and shows the message.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (controller.getResolver() != null) {
                        controller.getResolver().deleteTempFiles();
                    }

                    if (model.getReturncode() != 1) {
                        closeWaitingPanel();
                        OISEditorTool.showAlertFrame(OISEditorBatchPanel.this, model.getReturnmsg());
                        return;
                    }

                    // On success the saved copy is opened in the viewer, and event -1 is fired
                    // with the current isid before the waiting panel closes.
                    showISViewer(model.getInfoSaveAs());
                    fireISEditorChanged(new ISEditorEvent(-1, model.getIsid()));
                    closeWaitingPanel();
                    //强制恢复激活编辑组件
                    fireISEditorChanged(new ISEditorEvent(7, null));
                }
            });
        }
        //重新刷新组列表
        else if (changeType == 3) {
            // Regroup: re-sets the current isid, rebuilds the group list when it exists, shows the
            // current page and then restores editing.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    model.setIsid(model.getIsid());
                    if (groupListPane != null) {
                        createGroupList();
                    }
                    createNewPage();
                    fireISEditorChanged(new ISEditorEvent(-1, model.getIsid()));
                    closeWaitingPanel();
                    //强制恢复激活编辑组件
                    fireISEditorChanged(new ISEditorEvent(7, null));
                }
            });
        } else if (changeType == 9) {
            // A return code of 1 stamps the frame title with the save time.
            if (model.getReturncode() == 1) {
                updateSaveTime();
            }
        }
        //刷新关联
        else if (changeType == 13) {
            // The event data is the isid whose connections are redrawn from the model's InfoData.
            updateConnectpane(modelChangeEvent.getData().toString());
        } else if (changeType == 11) {
            // Only closes the waiting panel and restores editing.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    closeWaitingPanel();
                    fireISEditorChanged(new ISEditorEvent(7, null));//强制恢复激活编辑组件
                }
            });
        }
    }

    /**
     * 保存成功后，在标题中显示保存时间
     */
    private void updateSaveTime() {
        // Appends " [HH:mm:ss 已保存]" to whatever title the model currently holds, then fires the
        // title event with the model.
        String frameTitle = model.getFrameTitle();
        String date = OriDate.formatDate(new Date(), "HH:mm:ss");
        model.setFrameTitle(frameTitle + " [" + date + " 已保存]");
        fireISEditorChanged(new ISEditorEvent(4, model));
    }

    /**
     * 在浏览器中打开信息
     *
     * @param info
     */
    public void showISViewer(InfoSnippet info) {
        HashMap<String, String> mapTpids = new HashMap<String, String>();
        // The snippet must carry a "timeperiod" property, which is sent as its tpid; the ids list
        // holds only this snippet's id.
        mapTpids.put(info.getId(), info.getProperty().get("timeperiod").toString());
        List<String> listIids = new ArrayList<String>();
        listIids.add(info.getId());
        HashMap<String, Object> msg = new HashMap<>();
        StringBuilder percpath = new StringBuilder();
        // The full path list is split on "}" and reduced to its life path, which becomes the
        // message's "percpath".
        List<String> parseNodePathList = PercNodeHelper.parseNodePathList(info.getFullpathList(), "}");
        percpath.append(PercNodeHelper.getLifePath(parseNodePathList));
        msg.put("percpath", percpath.toString());
        msg.put("actiontype", "open");

        //最终需要传递进来的对象
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ids", listIids);
        data.put("tpids", mapTpids);
        msg.put("data", data);

        // The message goes through OAppManager to the "OriExplorer" app's "perceptAction" as its
        // only argument.
        OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
    }

    /**
     * 显示错误提示框
     *
     * @param msg 错误信息
     */
    public void showAlertFrame(String msg) {

        // The alert uses the parent frame's class and is locked to that frame while it is open.
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(this);
        OAlertFrame alertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), msg);
        alertFrame.open();
        alertFrame.lockFrame(parentFrame);
    }

    /**
     * 关闭并且删除指定isid相关的分页
     *
     * @param isid
     */
    public void removePage(final String isid) {
        // Runs on the event thread and only acts when a main panel exists for isid. The page is
        // destroyed, its search panel stops listening, its card is removed and its annotation
        // proxy is closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);
                AnnoViewProxy annoViewProxy = mapAnnoViewProxy.get(isid);
                OISConnectPaneGroup connectPanel = mapConnectPanel.get(isid);
                OISSearchPanel searchPanel = mapSearchPanel.get(isid);

                if (mainContentPanel != null) {
                    mainContentPanel.destory();

                    //从侦听器中移除检索面板
                    OISEditorProcessor.removeExplorerListener(searchPanel);
                    panelMainContent.remove(mainContentPanel);
                    mapMainContentPanel.remove(isid);
                    annoViewProxy.close();
                    mapAnnoViewProxy.remove(isid);
                    mapConnectPanel.remove(isid);
                    mapSearchPanel.remove(isid);
                }
            }
        });

    }

    /**
     * 根据新isid创建新的分页，并将主内容面板的当前分页切换为刚创建的新分页
     */
    private void createNewPage() {
        // A new isid gets its whole page built the same way as in init: function card, annotation
        // proxy before main panel, connection table, search tab, switcher, view state and locked
        // buttons. A known isid only has its office editor refreshed.
        MainContentPanel mainContentPanel = mapMainContentPanel.get(model.getIsid());
        if (mainContentPanel == null) {
            //创建新的主题按钮面板
            OBackPanel backPanel = createFunctionPanel();
            panelFunction.add(backPanel, model.getIsid());
            //创建新的内置和关系面板
            OTabbedPane tabbedPane = createSearchAndAnnoPane();
            //内置卡片面板，用于显示内置和关联
            JPanel panelAnnoAndConnect = new JPanel(new MigLayout("inset " + model.getSpace(), "[grow]", "[grow,30%][grow,70%]"));
            panelAnnoAndConnect.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));

            //添加内置面板
            AnnoViewProxy annoViewProxy = createAnnoViewProxy(model.getInfoSnippet());
            mapAnnoViewProxy.put(model.getIsid(), annoViewProxy);
            mainContentPanel = createMainContentPanel(model.getInfoSnippet());
            mapMainContentPanel.put(model.getIsid(), mainContentPanel);
            panelMainContent.add(mainContentPanel, model.getIsid());
            //添加连接面板
            OISConnectPaneGroup connectPanel = createConnectPane(model.getInfoSnippet());
            mapConnectPanel.put(model.getIsid(), connectPanel);
            //添加到内置和关联面板
            panelAnnoAndConnect.add(annoViewProxy.getAnnoPane(), "growx,growy,wrap");
            panelAnnoAndConnect.add(connectPanel, "growx,growy");

            //添加检索面板
            OISSearchPanel searchPanel = new OISSearchPanel();
            tabbedPane.addItem("annoAndconnect", adapter.getLocalString("ISEditor_Title_AnnoAndConnect"), panelAnnoAndConnect);
            tabbedPane.addItem("search", adapter.getLocalString("ISEditor_Button_Search"), searchPanel);
            tabbedPane.selectItem(0);

            mapSearchPanel.put(model.getIsid(), searchPanel);

            //切换检索面板和内置面板，默认切换到内置面板；
            panelSearchAndAnno.add(tabbedPane, model.getIsid());

            createSwitchButton(model.getIsid());
            updateViewState(model.getIsid());

            //编辑状态用于判断附加信息
            setBtnEnabled(false, model.getIsid());
            model.getCurInfoData().setInit(true);
            //初始化完成，立即加载connect信息
            model.startLoadRelationData(model.getInfoSnippet());
            //正文状态为NULL时加载正文
            InfoData.UnstrucDataState state = model.getMapInfoData().get(model.getIsid()).getStateUnstrucData();
            // Relations are always reloaded, but the body is requested only when its state is
            // NULL, so a body that is already loaded or loading is not fetched again.
            if (state.equals(InfoData.UnstrucDataState.NULL)) {
                model.startLoadUnstrucData(model.getMapInfoData().get(model.getIsid()).getInfo());
            }
        } else {
            //刷新office编辑控件
            refreshOfficeEditor();
        }

        // Both paths then fire the title event, refresh the group list and show the isid's card in
        // all three card stacks.
        fireISEditorChanged(new ISEditorEvent(4, model.getFrameTitle()));
        refreshGroupList();
        cardLayout.show(panelMainContent, model.getIsid());
        cardLayoutSearchAndAnno.show(panelSearchAndAnno, model.getIsid());
        cardlayoutFunction.show(panelFunction, model.getIsid());
    }

    /**
     * 控制工具栏按钮和分页跳转的有效性
     */
    private void setBtnEnabled(boolean enable, String isid) {
        // The enable flag applies to the save, save-as, more, save-and-send and attach buttons.
        // The before and next buttons and both page-jump labels are always enabled, so navigation
        // stays open while a body is loading.
        Map<String, JComponent> btns = mapToolbarButton.get(isid);
        if (btns == null) {
            return;
        }
        btns.get("save").setEnabled(enable);
        btns.get("saveas").setEnabled(enable);
        if (btns.get("more") != null) btns.get("more").setEnabled(enable);
        if (btns.get("saveandsend") != null) btns.get("saveandsend").setEnabled(enable);
        if (btns.get("attach") != null) {
            btns.get("attach").setEnabled(enable);
        }
        if (btns.get("before") != null) btns.get("before").setEnabled(true);
        if (btns.get("next") != null) btns.get("next").setEnabled(true);
        if (labelLast != null) labelLast.setEnabled(true);
        if (labelNext != null) labelNext.setEnabled(true);
    }

    /**
     * 刷新Office编辑控件
     */
    private void refreshOfficeEditor() {
        // Only an editor whose state is END is refreshed, and only if it is one of the three
        // office editor types; other editors and editors still loading are left alone.
        MainContentPanel panel = getCompositeEditor();
        JComponent unstrucComp = null;
        if (panel != null && panel.getParser().getCompMap().get("unstrudata") != null) {
            unstrucComp = panel.getParser().getCompMap().get("unstrudata");
        }
        if (unstrucComp == null) {
            return;
        }

        if (unstrucComp instanceof IUnstruEditor) {
            IUnstruEditor unstrucEditor = (IUnstruEditor) unstrucComp;
            if (unstrucEditor.getEditorState().equals(EditorPane.EditorState.END)) {
                if (unstrucComp instanceof OfficeWordEditor) {
                    OfficeWordEditor editor = (OfficeWordEditor) unstrucComp;
                    editor.refreshOffice();
                } else if (unstrucComp instanceof OfficePptEditor) {
                    OfficePptEditor editor = (OfficePptEditor) unstrucComp;
                    editor.refreshOffice();
                } else if (unstrucComp instanceof OfficeExcelEditor) {
                    OfficeExcelEditor editor = (OfficeExcelEditor) unstrucComp;
                    editor.refreshOffice();
                }
            }
        }

    }

    /**
     * 在EDT中加载正文编辑器
     *
     * @param mainContentPanel
     */
    private void startInitUnstrucEditor(MainContentPanel mainContentPanel, InfoSnippet info) {
        // Runs on the event thread. When the page has no body field, it finishes loading on the
        // spot: group list and buttons enabled, view state applied and save timer started.
        Runnable runnable = new Runnable() {
            private UnstruData unstrucData;
            private String unstrucFilePath;
            private IUnstruEditor unstruEditor;

            @Override
            public void run() {
                JComponent unstrucEditor = mainContentPanel.getParser().getCompMap().get("unstrudata");
                if (unstrucEditor == null) {
                    if (groupListPane != null) {
                        groupListPane.setEnabled(true);
                    }

                    setBtnEnabled(true, info.getId());
                    updateViewState(info.getId());
                    controller.createTimer(info.getId());
                    return;
                }

                log.info("Start Load UnstrucEditor when OPEN");
                unstrucData = info.getUnstruData();
                if (unstrucEditor instanceof IUnstruEditor) {
                    unstruEditor = (IUnstruEditor) unstrucEditor;
                }
                //对正文编辑器赋值
                if (unstrucData != null) {
                    unstrucFilePath = unstrucData.getPath();
                    ((CommonEditor) unstruEditor).setValue(unstrucFilePath);
                } else {
                    //空正文
                    loadUnstrucEditorSuccess(info.getId(), unstruEditor);
                }
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * 在正文编辑器加载实际文档完成后调用，控制编辑逻辑
     */
    public void loadUnstrucEditorSuccess(String isid, final IUnstruEditor unstruEditor) {
        // Completes a page once its body document is ready: buttons and view state are updated,
        // the editor completes its load, the model's current InfoData is marked savable, editing
        // is confirmed and the save timer is created.
        if (groupListPane != null) {
            groupListPane.setEnabled(true);
        }

        try {
            setBtnEnabled(true, isid);
            updateViewState(isid);
            unstruEditor.completeLoad();
            log.info("Completed Load UnstrucEditor");

            // Until this flag is set, isDirty treats the info as clean, so changes made during
            // loading never trigger a save prompt.
            model.getCurInfoData().setCanSave(true);//可保存状态
            setViewEditable(isid, true);
            controller.createTimer(isid);
        } catch (Exception ex) {
            // Any exception in these steps is logged with its stack, and the steps after the
            // failing call are skipped.
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

    }

    /**
     * 关闭所有UnstrucEditor
     */
    public void closeAllUnstructEditorInEDT() {
        // Nothing to close before init or once the pages are gone.
        if (mapMainContentPanel == null || mapMainContentPanel.isEmpty()) {
            return;
        }

        Set<Map.Entry<String, MainContentPanel>> entrySet = mapMainContentPanel.entrySet();
        for (Map.Entry<String, MainContentPanel> entry : entrySet) {
            final MainContentPanel mainContentPanel = entry.getValue();
            // Each panel is destroyed right away, but the body editor close is queued on the event
            // thread; the runnable keeps its own panel reference.
            mainContentPanel.destory();

            Runnable runnable = new Runnable() {
                private IUnstruEditor unstruEditor;

                @Override
                public synchronized void run() {
                    JComponent comp = mainContentPanel.getParser().getCompMap().get("unstrudata");
                    if (comp == null) {
                        return;
                    }

                    log.info("Close UnstruEditor:" + comp.getClass());
                    if (comp instanceof IUnstruEditor) {
                        unstruEditor = (IUnstruEditor) comp;
                    }

                    if (unstruEditor != null) {
                        unstruEditor.closeEditor();
                        unstruEditor = null;

                        log.info("Close UnstruEditor completed:" + comp.getClass());
                    }
                }
            };

            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * 关闭isid的正文编辑器
     *
     * @param isid
     */
    public void closeUnstructEditorInEDT(String isid) {
        // Unlike the close-all variant, only the editor of the matching isid is queued for closing
        // and the main panel is not destroyed.
        Set<Map.Entry<String, MainContentPanel>> entrySet = mapMainContentPanel.entrySet();
        for (Map.Entry<String, MainContentPanel> entry : entrySet) {
            if (!entry.getKey().equals(isid))
                continue;

            final MainContentPanel mainContentPanel = entry.getValue();
            Runnable runnable = new Runnable() {
                private IUnstruEditor unstruEditor;

                @Override
                public synchronized void run() {
                    JComponent comp = mainContentPanel.getParser().getCompMap().get("unstrudata");
                    if (comp == null) {
                        return;
                    }

                    log.info("Close UnstruEditor:" + comp.getClass());
                    if (comp instanceof IUnstruEditor) {
                        unstruEditor = (IUnstruEditor) comp;
                    }

                    if (unstruEditor != null) {
                        unstruEditor.closeEditor();
                        unstruEditor = null;

                        log.info("Close UnstruEditor completed:" + comp.getClass());
                    }
                }
            };

            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * 创建路径切换按钮(pipsbar)
     *
     * @param isid
     * @return
     * @see OPercPathSwitchButton
     */
    public OPercPathSwitchButton createSwitchButton(String isid) {
        // Fills the switcher that createFunctionPanel stored for isid with the title, the default
        // path and the life, information and semantic paths.
        OPercPathSwitchButton switcher = mapSwitcher.get(isid);
        InfoData infodata = model.getMapInfoData().get(isid);
        //设置PipsBar的语义维信息
        StringBuilder pathSemantic = new StringBuilder();
        String pathSemanticNodeid = InfoSnippetHelper.getPathSemantic(infodata.getInfo());
        if (pathSemanticNodeid != null && !pathSemanticNodeid.isEmpty()) {
            String[] semantics = pathSemanticNodeid.split(",");
            for (int i = 0; i < semantics.length; i++) {
                // Each comma-separated semantic id is resolved to a percnode; one without a
                // semantic name is skipped.
                Percnode percNode = OISEditorProcessor.getPercNode("", PercNodeHelper.getSimplePath(semantics[i]), false, false);
                //把第4级节点添加到model中
                if (percNode != null && percNode.getSemanticName() != null) {
                    String str = percNode.getSemanticName();
                    pathSemantic.append(str);
                    // The model key is the name plus "-" plus the text after its second "-", e.g.
                    // "a-b-c" gives "a-b-c-c". A name with no "-" repeats itself, e.g. "x" gives
                    // "x-x". The value is the semantic path with the node's first child id in
                    // brackets.
                    String semantic = str.substring(str.indexOf("-") + 1, str.length());
                    str = str + "-" + semantic.substring(semantic.indexOf("-") + 1, semantic.length());
                    String forthNodepath = semantics[i].concat("[" + percNode.getChildren().get(0).getId() + "]");
                    model.getMapPercpath().put(str, forthNodepath);
                    if (i < (semantics.length - 1)) {
                        pathSemantic.append(",");
                    }
                }
            }
        }
        String pathInhertitle = infodata.getPercnode().getInhertitleName();
        String pathInfocat = infodata.getPercnode().getInfocatName();
        switcher.getButtonModel().setTitle(infodata.getFrameTitle());
        switcher.getButtonModel().setDefault(model.getPercnodeFullname(infodata.getSwitchPath()));
        //起草途径
        switcher.setPath(OPercPathSwitchButtonModel.LIFE, pathInhertitle);
        //信息类目
        switcher.setPath(OPercPathSwitchButtonModel.INFORMATION, pathInfocat);
        //语义维
        switcher.setPath(OPercPathSwitchButtonModel.SEMANTIC, pathSemantic.toString());
        return switcher;
    }

    /**
     * 刷新路径切换按钮
     *
     * @param isid
     * @param reload
     */
    public void updateSwitchButton(String isid, boolean reload) {
        // The same fill as createSwitchButton, except the switcher is cleared first and, with
        // reload true, the snippet is fetched again using the model's tpid for isid.
        OPercPathSwitchButton switcher = mapSwitcher.get(isid);
        InfoData infodata = model.getMapInfoData().get(isid);
        InfoSnippet info = null;
        //重新加载信息数据
        if (reload) {
            info = OISEditorProcessor.getInfoSnippet(isid, model.getMapTpids().get(isid), false);
        } else {
            info = infodata.getInfo();
        }

        //设置PipsBar的语义维信息
        StringBuilder pathSemantic = new StringBuilder();
        String pathSemanticNodeid = InfoSnippetHelper.getPathSemantic(info);
        if (pathSemanticNodeid != null && !pathSemanticNodeid.isEmpty()) {
            String[] semantics = pathSemanticNodeid.split(",");
            for (int i = 0; i < semantics.length; i++) {
                Percnode percNode = OISEditorProcessor.getPercNode("", PercNodeHelper.getSimplePath(semantics[i]), false, false);
                //把第4级节点添加到model中
                if (percNode != null) {
                    String str = percNode.getSemanticName();
                    pathSemantic.append(str);
                    String semantic = str.substring(str.indexOf("-") + 1, str.length());
                    str = str + "-" + semantic.substring(semantic.indexOf("-") + 1, semantic.length());
                    String forthNodepath = semantics[i].concat("[" + percNode.getChildren().get(0).getId() + "]");
                    model.getMapPercpath().put(str, forthNodepath);
                    if (i < (semantics.length - 1)) {
                        pathSemantic.append(",");
                    }
                }
            }
        }
        switcher.clearData();
        String pathInhertitle = infodata.getPercnode().getInhertitleName();
        String pathInfocat = infodata.getPercnode().getInfocatName();
        switcher.getButtonModel().setTitle(infodata.getFrameTitle());
        switcher.getButtonModel().setDefault(model.getPercnodeFullname(infodata.getSwitchPath()));
        //起草途径
        switcher.setPath(OPercPathSwitchButtonModel.LIFE, pathInhertitle);
        //信息类目
        switcher.setPath(OPercPathSwitchButtonModel.INFORMATION, pathInfocat);
        //语义维
        switcher.setPath(OPercPathSwitchButtonModel.SEMANTIC, pathSemantic.toString());
    }

    /**
     * 刷新路径切换按钮，当前路径不存在时使用起草路径
     *
     * @param isid
     */
    public void setDefaultSwitchPath(String isid) {
        // Refills the switcher for isid and keeps the current switch path only if one of the life,
        // information or semantic texts contains its full name. Otherwise it falls back to the
        // life path in both the InfoData and the model. Only the life and information paths are
        // set on the switcher here.
        OPercPathSwitchButton switcher = mapSwitcher.get(isid);
        InfoData infodata = model.getMapInfoData().get(isid);
        switcher.clearData();

        //获取起草/语义/信息维路径
        List<String> paths = new ArrayList<>();
        String pathInhertitle = infodata.getPercnode().getInhertitleName();
        String pathInfocat = infodata.getPercnode().getInfocatName();
        //获取语义维
        String pathSemanticNodeid = InfoSnippetHelper.getPathSemantic(infodata.getInfo());
        StringBuilder pathSemantic = new StringBuilder();
        if (pathSemanticNodeid != null && !pathSemanticNodeid.isEmpty()) {
            String[] semantics = pathSemanticNodeid.split(",");
            for (int i = 0; i < semantics.length; i++) {
                Percnode percNode = OISEditorProcessor.getPercNode("", PercNodeHelper.getSimplePath(semantics[i]), false, false);
                //把第4级节点添加到model中
                if (percNode != null) {
                    String str = percNode.getSemanticName();
                    pathSemantic.append(str);
                    String semantic = str.substring(str.indexOf("-") + 1, str.length());
                    str = str + "-" + semantic.substring(semantic.indexOf("-") + 1, semantic.length());
                    String forthNodepath = semantics[i].concat("[" + percNode.getChildren().get(0).getId() + "]");
                    model.getMapPercpath().put(str, forthNodepath);
                    if (i < (semantics.length - 1)) {
                        pathSemantic.append(",");
                    }
                }
            }
        }
        paths.add(pathInhertitle);
        paths.add(pathInfocat);
        if (pathSemantic != null && !pathSemantic.toString().isEmpty()) {
            paths.add(pathSemantic.toString());
        }

        switcher.getButtonModel().setTitle(infodata.getFrameTitle());
        //起草途径
        switcher.setPath(OPercPathSwitchButtonModel.LIFE, pathInhertitle);
        //信息类目
        switcher.setPath(OPercPathSwitchButtonModel.INFORMATION, pathInfocat);

        //判断是否存在路径，如不存在，则选择起草路径
        boolean exist = false;
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            if (path != null && !path.isEmpty() && path.contains(model.getPercnodeFullname(infodata.getSwitchPath()))) {
                exist = true;
                break;
            }
        }
        if (exist) {
            switcher.getButtonModel().setDefault(model.getPercnodeFullname(infodata.getSwitchPath()));
        } else {
            switcher.getButtonModel().setDefault(pathInhertitle);
            //设置isdata 和model 的Path
            infodata.setSwitchPath(PercNodeHelper.getLifePath(infodata.getPercnode().getFullPathList()));
            model.setSwitchPath(PercNodeHelper.getLifePath(infodata.getPercnode().getFullPathList()));
        }

    }

    /**
     * 刷新内置
     */
    private void updateAnnopane(String isid) {
        // Replaces all tags with those built from the info in the model's InfoData map, so the
        // pane shows the saved state.
        OAnnotationPane annoPanel = mapAnnoViewProxy.get(isid).getAnnoPane();
        annoPanel.removeAllTag();
        List<AnnoTag> tags = OISEditorTool.createAnnoMap(model.getMapInfoData().get(isid).getInfo());
        annoPanel.addTags(tags);
        annoPanel.revalidate();
    }

    /**
     * 刷新关联
     */
    private void updateConnectpane(String isid) {
        // Redraws the table from the relations of the info in the model's InfoData map.
        OISConnectPaneGroup connectPanel = mapConnectPanel.get(isid);
        InfoSnippet info = model.getMapInfoData().get(isid).getInfo();
        connectPanel.refreshTable(null, info.getRelations());
        connectPanel.revalidate();
        connectPanel.repaint();
    }

    /**
     * 刷新正文
     * 包括结构化数据
     */
    private void updateComposite(String isid) {
        // Refills the structured fields from the model's info for isid, the same call used when
        // the panel was created; a missing page is ignored.
        MainContentPanel maincontentPanel = mapMainContentPanel.get(isid);
        if (maincontentPanel == null) {
            return;
        }

        HashMap<String, JComponent> compMap = maincontentPanel.getParser().getCompMap();
        HashMap<String, Td> tdMap = maincontentPanel.getConverter().getTdMap();
        maincontentPanel.setResult(OISEditorTool.createMainStructMap(model.getMapInfoData().get(isid).getInfo(), compMap, tdMap));
    }

    /**
     * 获取主内容面板的布局
     *
     * @return
     */
    public CardLayout getCardLayout() {
        return cardLayout;
    }

    /**
     * 获取panelLeft
     *
     * @return
     */
    public JPanel getPanelLeft() {
        return panelLeft;
    }

    /**
     * 获取主内容面板
     *
     * @return
     */
    public JPanel getPanelMainContent() {
        return panelMainContent;
    }

    /**
     * 刷新界面状态
     * 根据ISEditor和当前正文情况设置组件状态
     */
    private void updateViewState(String isid) {
        // Editable and current: every button is on, connections are editable and annotations
        // follow the template, with auto-scan checked only when they are editable. Editable but
        // not current: save, save-and-send and attach are off; save-as, share, export and more are
        // on. Not editable: save-as is off as well, and connections and annotations are read-only
        // in both cases.
        InfoData curInfoData = model.getMapInfoData().get(isid);
        OAnnotationPane annoPanel = mapAnnoViewProxy.get(curInfoData.getIsid()).getAnnoPane();
        OISConnectPaneGroup connectPanel = mapConnectPanel.get(curInfoData.getIsid());
        Map<String, JComponent> btns = mapToolbarButton.get(curInfoData.getIsid());
        if (model.isEditable()) {
            if (curInfoData.isCurActiveAndCurInfo()) {
                for (Map.Entry<String, JComponent> btn : btns.entrySet()) {
                    btn.getValue().setEnabled(true);
                }

                connectPanel.setEdit(true);
                boolean annoEditable = InfoSnippetHelper.isEnableAnnotation(curInfoData.getInfo().getIstemplate());
                annoPanel.setEditableAll(annoEditable);
                if (annoEditable) {
                    boolean canAutoScan = OISEditorTool.checkCanAutoScan(InfoSnippetHelper.getUnstrucFormat(curInfoData.getInfo()));
                    annoPanel.setEnableAutoScan(canAutoScan);
                }
            } else {
                btns.get("save").setEnabled(false);
                if (btns.get("saveandsend") != null) btns.get("saveandsend").setEnabled(false);
                if (btns.get("attach") != null) btns.get("attach").setEnabled(false);
                btns.get("saveas").setEnabled(true);
                btns.get("share").setEnabled(true);
                btns.get("export").setEnabled(true);
                if (btns.get("more") != null) btns.get("more").setEnabled(true);

                connectPanel.setEdit(false);
                annoPanel.setEditableAll(false);
            }
        } else {
            btns.get("save").setEnabled(false);
            if (btns.get("saveandsend") != null) btns.get("saveandsend").setEnabled(false);
            if (btns.get("attach") != null) btns.get("attach").setEnabled(false);
            btns.get("saveas").setEnabled(false);
            btns.get("share").setEnabled(true);
            btns.get("export").setEnabled(true);
            if (btns.get("more") != null) btns.get("more").setEnabled(true);

            connectPanel.setEdit(false);
            annoPanel.setEditableAll(false);
        }
    }

    /**
     * 设置信息是否可编辑
     */
    public void setViewEditable(String isid, boolean editable) {
        // Only buttons that are already enabled are changed, so this never enables a disabled one:
        // true leaves them as they are, and false turns the enabled ones off. The auto-scan button
        // follows the same rule.
        OAnnotationPane annoPanel = mapAnnoViewProxy.get(isid).getAnnoPane();
        OISConnectPaneGroup connectPanel = mapConnectPanel.get(isid);
        Map<String, JComponent> btns = mapToolbarButton.get(isid);
        for (Map.Entry<String, JComponent> btn : btns.entrySet()) {
            if (btn.getValue().isEnabled()) {
                btn.getValue().setEnabled(editable);
            }
        }

        if (annoPanel.getTagpane().getBtnAutoScan().isEnabled()) {
            annoPanel.getTagpane().getBtnAutoScan().setEnabled(editable);
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Only the split pane is registered for resize events here; each resize re-applies the
        // divider position and strips foreign listeners from the divider.
        if (e.getSource() instanceof JSplitPane) {
            switchSplitSize();
            removeSplitMouseMotionListeners();
        }
    }

    /**
     * 切换分割位置
     */
    private void switchSplitSize() {
        // The divider gets the work width as its right bound and the left width as its location.
        // With the info area on the right the split divides at the left width; otherwise it sits
        // at the full work width, leaving the right component no space.
        Component[] components = splitPane.getComponents();
        if (null != components && components.length > 0) {
            Component component;
            for (int i = 0; i < components.length; i++) {
                component = components[i];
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
     * 移除OSplitPaneDriver上非自身的鼠标监听器
     */
    private void removeSplitMouseMotionListeners() {
        // From the divider component, removes every mouse and mouse-motion listener that is not
        // itself an OSplitPaneDriver, so only those drive dragging and folding.
        Component[] components = splitPane.getComponents();
        if (null != components && components.length > 0) {
            Component component;
            for (int i = 0; i < components.length; i++) {
                component = components[i];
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


    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void explorerStateChanged(ExplorerEvent ee) {
        // Only event type 1 is handled; any other type passes through the loop without effect.
        int eventType = ee.getEventType();
        String changedIsid=(String) ee.getParams().get("isid");
        for(Map.Entry<String, OISConnectPaneGroup> nextConnect :mapConnectPanel.entrySet()) {
            OISConnectPaneGroup connectPane=nextConnect.getValue();
            //只处理信息更新事件
            if (eventType != 1) {
                continue;
            }
            // When the changed isid is one of this editor's pages and the event carries the new
            // info, that info replaces the stored one, and the current snippet too if it matches.
            // Its table is redrawn and the scan stops.
            if (nextConnect.getKey().equals(changedIsid)&&ee.getParams().get("info")!=null) {
                InfoSnippet info=(InfoSnippet) ee.getParams().get("info");
                model.getMapInfoData().get(changedIsid).setInfo(info);
                if(model.getInfoSnippet().getId().equals(changedIsid)){
                    model.setInfoSnippet(info);
                }
                connectPane.refreshTable(null,info.getRelations());
                break;
            }
            //更新的信息在关联表中时，重新加载当前信息
            boolean flag=false;
            OTableModel tableModel = connectPane.getTableModel();
            int rowCount = tableModel.getRowCount();
            // Otherwise each row's first column is checked for the changed isid; rows without a
            // RelationShowData are skipped.
            for (int i = 0; i < rowCount; i++) {
                RelationShowData isView = (RelationShowData) tableModel.getValueAt(i, 0);
                if (isView == null) {
                    continue;
                }
                String isid = isView.getIsid();
                if(isid.equals(changedIsid)){
                    flag=true;
                    break;
                }
            }
            // A page that refers to the changed isid reloads its own snippet with an empty tpid
            // and redraws its table; the method returns after the first such page.
            if (flag) {
                InfoSnippet info= OISEditorProcessor.getInfoSnippet(nextConnect.getKey(),"",false);
                model.getMapInfoData().get(nextConnect.getKey()).setInfo(info);
                if(model.getInfoSnippet().getId().equals(nextConnect.getKey())){
                    model.setInfoSnippet(info);
                }
                connectPane.refreshTable(null,info.getRelations());
                return;
            }
        }
    }
}
