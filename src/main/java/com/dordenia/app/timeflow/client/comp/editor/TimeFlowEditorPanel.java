/*
 * Edits one time-flow item, an info snippet plus its related time card, in a Swing panel with a
 * toolbar above a split pane: a template-built form on the left, and on the right property, usage
 * and trace buttons over annotation, connection and search tabs. The model holds the snippet, the
 * card and two field maps, and the controller receives actions and calls back into the public
 * methods here. refreshData turns the snippet and card into form values, and updateModel copies
 * the form result back before save adds or updates through the time-flow services. Model, explorer
 * and property events refresh the connection pane, toolbar state and title.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.basic.CycleDatetime;
import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrame;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrameManager;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.filter.IsListPaneLinkFilter;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterAddRelation;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterLoadGroupInfo;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterAddRelation;
import com.dordenia.app.explorer.widget.iseditor.util.AddAttachInfoUtil;
import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorParamEngine;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.AnnoViewProxy;
import com.dordenia.app.explorer.widget.iseditor.view.comp.AddAttachInfoButton;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISConnectPaneGroup;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISSearchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OSplitPane;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.TabelPanelFactory;
import com.dordenia.app.explorer.widget.mainstruct.comp.CascadeComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboxRemindEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommuEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditTfEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeOptionalEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageGroupEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OColorComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PersonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldLabelEditor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.timeview.ResourceUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.cloud.share.ShareController;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.data.entity.TimePercnode;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.gui.layout.DefaultLayoutManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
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
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * Time Editor
 */
public class TimeFlowEditorPanel extends JPanel implements PropertyChangeListener, ChangeListener, ISEditorModelChangeListener, ExplorerListener, ComponentListener {

    /**
     * Shared source of colors, sizes, fonts, images and localized strings. Every widget built here
     * takes its look and its label texts from it, so a changed resource key shows up as an empty
     * or default value rather than an error.
     */
    private UIAdapterUtil adapterUtil;
    /**
     * Holds the snippet, the related card, the current type and the current and all field maps.
     * Every read and write of editor data goes through it, and it reports its own changes through
     * the two listeners registered in the constructor.
     */
    private TimeFlowEditorModel model = null;
    /**
     * Created together with this panel and set as the action listener of the toolbar buttons, side
     * buttons, menu items, split pane folder and form actions, so its handlers can call back into
     * the public methods here.
     */
    private TimeFlowEditorController controller = null;
    /**
     * Hosts only the form. switchType empties it and adds a freshly built form when the template
     * changes, so nothing else should be added here.
     */
    private JPanel panelLeft;
    /**
     * Right side of the split pane: the side button strip at the top and the annotation/connection
     * and search tabs in the center.
     */
    private JPanel panelRight;
    /**
     * Split between the form host and the info side. relayout and componentResized both set its
     * divider from the connect width and the model's right flag.
     */
    private OSplitPane splitPane;
    private OToolBar toolBar;
    /**
     * Holds the annotation pane. Its tags are written into the snippet on save, and its dirty flag
     * counts toward isDirty.
     */
    private AnnoViewProxy annoViewProxy;
    /**
     * Table of linked snippets. Its relations decide whether addReleation adds a link, its filter
     * ids keep linked snippets out of the choosers, and explorer events refresh its rows.
     */
    private OISConnectPaneGroup connectPane;
    private OISSearchPanel searchPanel;
    private AddAttachInfoButton addAttachInfoBtn;
    private OToolBarButton saveBtn;
    private OPopupMenu popupMenu;
    private OToolBarButton shareBtn;
    private OToolBarButton completedBtn;
    private OToolBarButton deleteBtn;
    private OToolBarButton colorBtn;  //工具条上切换颜色的按钮
    /**
     * The form built from the template path. switchType replaces it, so callers must read it
     * through getEditArea again instead of keeping an old reference.
     */
    private MainContentPanel editArea;
    private String filepath;
    /**
     * Set when switchType moves the form to a different template. Only addByActionType and
     * updateByActionType clear it, and only when they reach their end.
     */
    private boolean switchTemplateDirty;
    /**
     * Holds the commu editor of the current form once refreshData or switchType has built it.
     */
    private ChangeListener listener; //适用于TODO的CommuEditor

    /**
     * Base spacing in pixels, used for layout gaps, the side button widths and the width of the
     * attach menu items.
     */
    private int space;
    /**
     * Height of the toolbar strip. relayout gives the toolbar exactly this height and places the
     * split pane just below it.
     */
    private int toolbarHeight;

    private OButtonEx btnProperty;
    private OButtonEx btnUsage;
    private OButtonEx btnTrace;

    private OPopupMenu popupMenuAddAttachWay;

    /**
     * Last alert opened by propertyChange. Its close timer reads this field only when it fires.
     */
    private OAlertFrame alert = null;

    public TimeFlowEditorPanel(TimeFlowEditorModel model) {
        this.model = model;
        this.adapterUtil = UIAdapterUtil.getInstance();
        // The controller is made before init because init hands it to buttons, menu items, the
        // split pane and the form listeners.
        this.controller = new TimeFlowEditorController(this);
        // Both sizes are read before init, which uses them for gaps, button widths and the toolbar
        // strip.
        this.space = adapterUtil.getGlobalBaseSize("SPACING");
        this.toolbarHeight = adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        init();
        // Listeners are attached after init, so changes made while building do not call back into
        // this panel.
        model.addChangeListener(this);
        model.addISEditorModelChangeListener(this);
        // Registers on the shared explorer processor. close removes it again, so a panel that is
        // never closed stays registered and keeps receiving explorer events.
        OISEditorProcessor.addExplorerListener(this);
    }

    /**
     * The order matters. initEditArea calls updateState, which needs the toolbar buttons.
     * refreshData needs the buttons, the side panes and the edit area. Any Throwable is only
     * logged, which can leave the panel partly built.
     */
    private void init() {
        try {
            setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
            // MainLayout routes every layout pass to relayout, so child bounds are set by hand
            // instead of by a standard layout.
            setLayout(new MainLayout());
            initToolBar();
            initComponents();
            initEditArea();
            // The form must already exist here, because refreshData pushes the item's values
            // straight into it and reads back its commu editor.
            refreshData(true);
            initRoomId();
        } catch (Throwable ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Called by MainLayout on every layout. The toolbar takes the top toolbarHeight pixels and the
     * split pane the rest. The left side gets the width minus the connect pane width; for example,
     * 1000 wide with a 300 connect width leaves 700.
     */
    public void relayout(Container parent) {
        int width = parent.getWidth();
        int height = parent.getHeight();
        toolBar.setBounds(0, 0, width, toolbarHeight);
        splitPane.setBounds(0, toolbarHeight, width, height - toolbarHeight);

        int widthLeft = width - LayoutUtil.getConnectWidth();
        int heightCompEditor = height - toolbarHeight;
        // The form asks for the whole left width and all the height below the toolbar. Example:
        // height 600 with a 40 pixel toolbar gives 560.
        editArea.setPreferredSize(new Dimension(widthLeft, heightCompEditor));
        splitPane.changeSplitSize(widthLeft, width, model.isRight());
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Only the split pane registers this listener; other sources are ignored.
        if (e.getSource() instanceof JSplitPane) {
            int width = e.getComponent().getWidth();
            int widthLeft = width - LayoutUtil.getConnectWidth();
            splitPane.changeSplitSize(widthLeft, width, model.isRight());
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

    /**
     * Layout manager whose only job is to send each layout pass of this panel to relayout.
     */
    class MainLayout extends DefaultLayoutManager {

        @Override
        public void layoutContainer(Container parent) {
            TimeFlowEditorPanel.this.relayout(parent);
        }
    }

    /**
     * Builds the right side and the split pane from the model's snippet. panelLeft stays empty
     * here, and initEditArea fills it after this returns.
     */
    public void initComponents() {
        panelLeft = new JPanel();
        panelLeft.setLayout(new BorderLayout());
        panelRight = new JPanel(new BorderLayout());
        panelLeft.setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
        panelRight.setBackground(adapterUtil.getLocalColor("BACKGROUND_CYAN"));

        JPanel panelMoreInfo = new JPanel();
        panelMoreInfo.setBackground(adapterUtil.getLocalColor("BACKGROUND_CYAN"));
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setHgap(this.space);
        panelMoreInfo.setLayout(flowLayout);

        // The three side buttons send PROP, USAGE and TRACE to the controller. refreshData later
        // enables them only for items that are already saved.
        btnProperty = createButton(adapterUtil.getLocalString("Pips_Menu_Prop"), "PROP");
        btnUsage = createButton(adapterUtil.getLocalString("Pips_Menu_Usage"), "USAGE");
        btnTrace = createButton(adapterUtil.getLocalString("Pips_Menu_Trace"), "TRACE");
        // Each of the three buttons gets a third of the connect width after six spacings are
        // reserved. For example, width 300 and spacing 5 give (300-30)/3 = 90.
        int btnW = (LayoutUtil.getConnectWidth() - space * 6) / 3;
        // All three buttons take the default height of the property button, so they line up in one
        // row of the same height.
        btnProperty.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
        btnUsage.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
        btnTrace.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));

        panelMoreInfo.add(btnProperty);
        panelMoreInfo.add(btnUsage);
        panelMoreInfo.add(btnTrace);
        // The strip is as wide as the connect column and as tall as one button plus one spacing
        // above and one below.
        panelMoreInfo.setPreferredSize(new Dimension(LayoutUtil.getConnectWidth(), btnProperty.getDefaultSize().height + space * 2));
        panelRight.add(panelMoreInfo, BorderLayout.NORTH);

        OTabbedPane tabbedPane = createSearchAndAnnoPane();
        // Annotation pane over connection pane, sharing height 30% to 70%.
        JPanel panelAnnoAndConnect = new JPanel(new MigLayout("inset " + space, "[grow]", "[grow,30%][grow,70%]"));
        panelAnnoAndConnect.setBackground(adapterUtil.getLocalColor("BACKGROUND_CYAN"));

        //创建标签编辑器
        annoViewProxy = createAnnoViewProxy(model.getInfoSnippet());
        //创建内容连接面板
        connectPane = new OISConnectPaneGroup(null, model.getInfoSnippet().getRelations(), model.getInfoSnippet());
        // refreshData sets this button's enabled state again on each refresh, following whether
        // the item counts as new.
        connectPane.getBtnAdd().addActionListener(controller);
        // Relations need a stored snippet id, so adding is off for unsaved snippets.
        if (StringUtils.isEmpty(model.getInfoSnippet().getId())) {
            connectPane.getBtnAdd().setEnabled(false);
        }

        // The annotation pane fills the first MigLayout row and the connect pane the second, and
        // both grow in width and height.
        panelAnnoAndConnect.add(annoViewProxy.getAnnoPane(), "growx,growy,wrap");
        panelAnnoAndConnect.add(connectPane, "growx,growy");

        searchPanel = new OISSearchPanel(model.getInfoSnippet());
        // Property changes from the search panel reach propertyChange, which acts only on the
        // names loading, add_info_releation and filename_changed and ignores any other.
        searchPanel.addPropertyChangeListener(this);

        tabbedPane.addItem("annoAndconnect", adapterUtil.getLocalString("ISEditor_Title_AnnoAndConnect"), panelAnnoAndConnect);
        // The tabs are identified by the ids annoAndconnect and search. The search tab holds the
        // search panel built just above.
        tabbedPane.addItem("search", adapterUtil.getLocalString("ISEditor_Button_Search"), searchPanel);

        // The annotation and connection tab is selected first.
        tabbedPane.selectItem(0);
        panelRight.add(tabbedPane, BorderLayout.CENTER);

        // The form host goes on the left and the info side on the right.
        splitPane = new OSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, panelLeft, panelRight);
        // Size changes of the split pane come back to componentResized, which recomputes the
        // divider position.
        splitPane.addComponentListener(this);
        // Folding the horizontal divider is reported to the controller.
        splitPane.addHorizontalFolderListener(controller);
        splitPane.setContinuousLayout(true);
        splitPane.setBorder(null);
        splitPane.setOpaque(false);
        splitPane.setDividerSize(adapterUtil.getLocalBaseSize("ISEDITOR_COMP_FOLDER_SIZE"));
        splitPane.setOneTouchExpandable(false);
        this.add(splitPane);
        splitPane.setVisible(true);
    }

    /**
     * Makes a page-level button for a dark background, wired to the controller by its action
     * command and as wide as adapterUtil measures its text in the button font. initComponents
     * later overrides the width for the three side buttons.
     */
    private OButtonEx createButton(String text, String actionCommand) {
        OButtonEx btn = new OButtonEx(text, OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btn.setActionCommand(actionCommand);
        btn.addActionListener(this.controller);
        int buttonW = adapterUtil.getButtonW(OButtonExModel.ButtonLevel.PAGE.toString(), btn.getBtnFont(), text);
        btn.setPreferredSize(new Dimension(buttonW, btn.getDefaultSize().height));
        return btn;
    }

    /**
     * The button is sized to its own minimum width at the global component height.
     */
    private AddAttachInfoButton createAddAtachInfoButton(boolean needAfter, String text, String actionCommand) {
        // The visible label is the parser's show name for the given text, not the text itself.
        String showText = AttachInfoParser.getInstance().getShowName(text);
        AddAttachInfoButton button = new AddAttachInfoButton(needAfter, showText);
        button.setActionCommand(actionCommand);
        button.addActionListener(this.controller);
        int buttonW = button.getMinWidth();
        int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        button.setPreferredSize(new Dimension(buttonW, compHeight));

        return button;
    }

    /**
     * Builds the annotation view for the snippet, loads its stored tags, and turns editing and
     * auto-scan on or off by template and content format.
     */
    private AnnoViewProxy createAnnoViewProxy(InfoSnippet info) {
        AnnoViewProxy annoViewProxy = new AnnoViewProxy(info, this, true);

        // Existing annotations are loaded first, then editing and auto-scan are enabled according
        // to the template and the content format.
        List<AnnoTag> tags = OISEditorTool.createAnnoMap(info);
        annoViewProxy.getAnnoPane().addTags(tags);

        //依据内容格式，设置自动扫描功能切按钮状态
        String format = InfoSnippetHelper.getUnstrucFormat(info);
        // Whether annotations may be edited depends only on the snippet's template flag. Auto-scan
        // can only be on when editing is on.
        boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(info.getIstemplate());
        annoViewProxy.getAnnoPane().setEditableAll(enableAnnotation);
        if (enableAnnotation) {

            boolean canAutoScan = OISEditorTool.checkCanAutoScan(format);
            //设置自动扫描功能按钮状态
            annoViewProxy.getAnnoPane().setEnableAutoScan(canAutoScan);
        } else {
            annoViewProxy.getAnnoPane().setEnableAutoScan(false);
        }

        return annoViewProxy;
    }

    private OTabbedPane createSearchAndAnnoPane() {
        // Only styles the tab strip: cyan backgrounds, white selected text, no rounding, no add
        // button, and tabs that stretch to fill the width. The caller adds the tabs.
        OTabbedPane tabbedPane = new OTabbedPane();
        tabbedPane.getTablist().getModel().setBackGroundColor(adapterUtil.getLocalColor("TITLE_CYAN"));
        tabbedPane.getTablist().getModel().setItemNoSelectedBackColor(adapterUtil.getLocalColor("TITLE_CYAN"));
        tabbedPane.getTablist().getModel().setItemHoverBackColor(adapterUtil.getLocalColor("BACKGROUND_INPUT_CYAN"));
        tabbedPane.getTablist().getModel().setItemPressedBackColor(adapterUtil.getLocalColor("BORDER_INPUT_CYAN"));
        tabbedPane.getTablist().getModel().setItemSelectedBackColor(adapterUtil.getLocalColor("BACKGROUND_CYAN"));

        tabbedPane.getTablist().getModel().setItemSelectedTxtColor(adapterUtil.getGlobalColor("WHITE"));
        tabbedPane.getTablist().getModel().setTxtColor(adapterUtil.getGlobalColor("BLACK"));

        tabbedPane.getTablist().getModel().setBorderColor(adapterUtil.getLocalColor("TITLE_CYAN"));
        tabbedPane.getTablist().getModel().setNoSelectBorderColor(adapterUtil.getLocalColor("TITLE_CYAN"));

        tabbedPane.getTablist().getModel().setTxtFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        tabbedPane.getTablist().getModel().setRoundSize(0);
        tabbedPane.getTablist().getModel().setHeaderSpace(2);
        tabbedPane.getTablist().getModel().setLeftSpace(2);
        tabbedPane.getTablist().getModel().setItemSpace(0);
        tabbedPane.getTablist().getModel().setHasAddBtn(false);
        tabbedPane.getTablist().getModel().setItemType(OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH);
        return tabbedPane;
    }


    private OMenuItem createMenuItem(String menuText, String actionCommand) {
        // Items are 30 spacings wide and one global component height tall. Example: spacing 5
        // gives 150 pixels.
        OMenuItem item = new OMenuItem(menuText);
        item.setActionCommand(actionCommand);
        item.addActionListener(controller);
        item.setPreferredSize(new Dimension(30 * space, adapterUtil.getGlobalBaseSize("COMP_HEIGHT")));
        return item;
    }

    public OPopupMenu getPopupMenuAddAttachWay() {
        // Built once on first use. The items are added in the order new, select, import.
        if (this.popupMenuAddAttachWay == null) {
            this.popupMenuAddAttachWay = new OPopupMenu();
            // The commands attach_select, attach_new and attach_import go to the controller, like
            // every other action built in this panel.
            OMenuItem itemSelect = createMenuItem(adapterUtil.getLocalString("Pips_Menu_SelectAttachInfo"), "attach_select");
            OMenuItem itemNew = createMenuItem(adapterUtil.getLocalString("Pips_Menu_NewAttachInfo"), "attach_new");
            OMenuItem itemImport = createMenuItem(adapterUtil.getLocalString("Pips_Menu_ImportAttachInfo"), "attach_import");
            this.popupMenuAddAttachWay.add(itemNew);
            this.popupMenuAddAttachWay.add(itemSelect);
            this.popupMenuAddAttachWay.add(itemImport);
        }
        return this.popupMenuAddAttachWay;
    }

    /**
     * The popup opens just below the given component, one component height down.
     */
    public void showSelectAddAttachWay(JComponent comp) {
        this.getPopupMenuAddAttachWay().show(comp, 0, adapterUtil.getGlobalBaseSize("COMP_HEIGHT"));
    }

    public void newAttachInfo() {
        // Hands the snippet's node id, the snippet itself, its local title and the owning frame to
        // the attachment helper.
        AddAttachInfoUtil.newAttachInfo(model.getInfoSnippet().getNodeid(), model.getInfoSnippet(), model.getInfoSnippet().getLocaltitle(), FrameUtil.getParentFrame(this));
    }

    public void selectAccachInfo() {
        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
        // Passes the snippet id, node id, owning frame and the connect pane's filter ids to the
        // selection helper.
        AddAttachInfoUtil.selectAttachInfo(model.getInfoSnippet().getId(), model.getInfoSnippet().getNodeid(), parentFrame, getAddRelationFilterIds());
    }

    public void importAccachInfo() {
        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
        // Passes the snippet id, node id and owning frame to the import helper. Unlike selection,
        // no filter ids are given.
        AddAttachInfoUtil.importAttachInfo(model.getInfoSnippet().getId(), model.getInfoSnippet().getNodeid(), parentFrame);
    }

    public void addISConnect() {
        // Opens a multi-choice chooser rooted at the default path. Filters narrow the path
        // selector, tree and table, and the chosen ids are added to the connect pane.
        String defaultPercPath = OISEditorProcessor.getDefaultPercPath();

        OPipsSelectFilesWindow isChoose =
                new OPipsSelectFilesWindow(adapterUtil.getLocalString("Pips_Memo_AddContent"),
                        defaultPercPath, 1, adapterUtil.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"),
                        true, "", adapterUtil.getGlobalString("Global_Button_Ok"),
                        false, false, "", true, true, true);
        isChoose.getPathSelector().addFilter(new OPathSelectorFilterAddRelation());
        OPathSelectorFilterLoadGroupInfo pathSelectFilter = new OPathSelectorFilterLoadGroupInfo();
        // groupid stays empty unless the snippet is a serial or version group.
        String groupid = "";
        InfoSnippet infoSnippet = model.getInfoSnippet();
        // Only serial and version groups pass their group id to the path filter.
        if (infoSnippet.getInfoType() == InfoType.GROUP_SERIAL) {
            groupid = infoSnippet.getSerialGroupId();
        } else if (infoSnippet.getInfoType() == InfoType.GROUP_VERSION) {
            groupid = infoSnippet.getVersionGroupId();
        }
        // For every other info type, the empty string is still added to the group id list.
        pathSelectFilter.getGroupidList().add(groupid);
        isChoose.getPathSelector().addFilter(pathSelectFilter);

        isChoose.getPipsTree().addFilter(new OPipsTreeFilterAddRelation());

        IsListPaneLinkFilter filter = new IsListPaneLinkFilter();
        // Snippets already linked are filtered out of the chooser.
        List<String> filterIds = getAddRelationFilterIds();
        filter.setIds(filterIds);

        isChoose.setMultipleChoice(true);
        isChoose.setTreePath("[1]");
        isChoose.getTablePane().getModel().addFilter(filter);
        // Runs with the views the chooser reports as selected. A null or empty selection changes
        // nothing.
        isChoose.addListeners(e -> {
            List<IsView> islist = (List<IsView>) e.getInfors();
            if (islist == null || islist.isEmpty()) {
                return;
            }
            List<String> ids = new ArrayList();
            // The selection is added in reverse list order.
            for (int i = islist.size() - 1; i >= 0; i--) {
                String id = islist.get(i).getId();
                ids.add(id);
            }
            // Example: a selection of A, B, C reaches the connect pane as C, B, A.
            connectPane.addIsConnect(ids);
        });

        ONormalFrame parentFrame = OISEditorTool.getParentFrame(this);
        // The chooser opens as a dialog over the parent frame that OISEditorTool finds for this
        // panel.
        OISEditorTool.showDialogInDialog(parentFrame, isChoose);
    }

    public List<String> getAddRelationFilterIds() {
        // Ids of snippets already in the connect pane. The chooser filter in addISConnect and
        // selectAccachInfo both use them.
        return connectPane.getFilterIds();
    }

    private void initToolBar() {
        toolBar = new OToolBar(JToolBar.HORIZONTAL, 100);
        toolBar.setBackgroundImage(adapterUtil.getGlobalImage("/basic/app/tbback.png"));

        // Every toolbar item is added with this same align type.
        int alignType = 4;

        //todo需要增加附加信息按钮
        boolean todo = TimeFlowUtil.isTodo(this.model.getCurrentType().getNode().getFullPathList());
        if (todo) {
            // Sends ATTACH to the controller. The button is built with needAfter false.
            addAttachInfoBtn = createAddAtachInfoButton(false, adapterUtil.getLocalString("Pips_Button_AddSummaryInfo"), "ATTACH");
            toolBar.addItem(addAttachInfoBtn, alignType);
        }

        saveBtn = new OToolBarButton();
        // Icon slots 0 and 1 share the enabled image; slot 2 is the disabled one.
        Image[] images = new Image[3];
        images[0] = adapterUtil.getLocalImage("timeflow/editor/save_enabled.png");
        images[1] = adapterUtil.getLocalImage("timeflow/editor/save_enabled.png");
        images[2] = adapterUtil.getLocalImage("timeflow/editor/save_disabled.png");
        saveBtn.setButtonIcons(images);
        saveBtn.setText(adapterUtil.getGlobalString("Global_Button_Save"));
        saveBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        saveBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        saveBtn.setActionCommand("SAVE");
        saveBtn.addActionListener(controller);
        // Save starts disabled. updateState(false), run from initEditArea, enables it unless the
        // editor is read-only.
        saveBtn.setEnabled(false);
        toolBar.addItem(saveBtn, alignType);

        //设置完成、取消完成按钮
        if (this.model.getCurrentType().getNode().getFullPathList().contains("2005")) {
            completedBtn = new OToolBarButton();
            images = new Image[3];
            // The button offers the opposite of the card's current state, so a completed card
            // shows "uncompleted". For this path the related card must be non-null.
            if (model.getRelatedCard().getCompleted()) {
                images[0] = adapterUtil.getLocalImage("timeflow/editor/uncompleted_enabled.png");
                images[1] = adapterUtil.getLocalImage("timeflow/editor/uncompleted_enabled.png");
                images[2] = adapterUtil.getLocalImage("timeflow/editor/uncompleted_disabled.png");
                completedBtn.setText(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_UnCompleted"));
            } else {
                images[0] = adapterUtil.getLocalImage("timeflow/editor/completed_enabled.png");
                images[1] = adapterUtil.getLocalImage("timeflow/editor/completed_enabled.png");
                images[2] = adapterUtil.getLocalImage("timeflow/editor/completed_disabled.png");
                completedBtn.setText(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_Completed"));
            }
            completedBtn.setButtonIcons(images);
            completedBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            completedBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
            completedBtn.setActionCommand("COMPLETED");
            completedBtn.addActionListener(controller);
            // Like save, it stays disabled until updateState(false) turns it on.
            completedBtn.setEnabled(false);
            toolBar.addItem(completedBtn, alignType);

            //设置颜色按钮
            colorBtn = new OToolBarButton();
            images = new Image[3];
            images[0] = adapterUtil.getLocalImage("timeflow/editor/color_enabled.png");
            images[1] = adapterUtil.getLocalImage("timeflow/editor/color_enabled.png");
            // All three slots hold the enabled image, so a disabled color button looks the same as
            // an enabled one.
            images[2] = adapterUtil.getLocalImage("timeflow/editor/color_enabled.png");
            colorBtn.setButtonIcons(images);
            colorBtn.setText(adapterUtil.getLocalString("TimeFlow_Color_DefaultColor_Title"));
            colorBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            colorBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
            // The VIP mark shows for users who are not VIP.
            colorBtn.setShowVip(!VipUtils.isVip());
            colorBtn.setActionCommand("COLOR");
            colorBtn.addActionListener(controller);
            // Unlike save and share, the color button is not disabled here.
            toolBar.addItem(colorBtn, alignType);
        }

        deleteBtn = new OToolBarButton();
        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("timeflow/editor/delete_enabled.png");
        images[1] = adapterUtil.getLocalImage("timeflow/editor/delete_enabled.png");
        images[2] = adapterUtil.getLocalImage("timeflow/editor/delete_disabled.png");
        deleteBtn.setButtonIcons(images);
        deleteBtn.setText(adapterUtil.getGlobalString("Global_Button_Del"));
        deleteBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        deleteBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        deleteBtn.setActionCommand("DELETE");
        deleteBtn.addActionListener(controller);
        // Its enabled state is set later by refreshData and updateState.
        toolBar.addItem(deleteBtn, alignType);

        shareBtn = new OToolBarButton();
        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("timeflow/editor/share_enabled.png");
        images[1] = adapterUtil.getLocalImage("timeflow/editor/share_enabled.png");
        images[2] = adapterUtil.getLocalImage("timeflow/editor/share_disabled.png");
        shareBtn.setButtonIcons(images);
        shareBtn.setText(adapterUtil.getLocalString("TimeFlow_Share_Btn_Share"));
        shareBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        shareBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        shareBtn.setActionCommand("SHARE");
        shareBtn.addActionListener(controller);
        // Share starts disabled and is enabled by updateState(false).
        shareBtn.setEnabled(false);
        toolBar.addItem(shareBtn, alignType);

        // The toolbar's bounds come from relayout, not from a layout constraint.
        this.add(toolBar);

        // A read-only editor hides every action button; updateState then leaves them alone.
        if (this.model.getReadOnly()) {
            this.saveBtn.setVisible(false);
            this.deleteBtn.setVisible(false);
            if (this.colorBtn != null) {
                this.colorBtn.setVisible(false);
            }
            this.shareBtn.setVisible(false);
            if (this.completedBtn != null) {
                this.completedBtn.setVisible(false);
            }
        }
    }

    private void initEditArea() {
        InfoSnippet info = this.model.getInfoSnippet();
        // The "pips" map passes the template flag and the snippet to the form. The listener
        // entries register the controller for actions and this panel for property changes of the
        // attachment card.
        Map<String, Object> params = OISEditorParamEngine.createMainStructParams();
        // The params map is built fresh, and its "pips" and "listener" entries must be maps for
        // these casts and puts.
        Map pipsParams = (Map) params.get("pips");
        pipsParams.put("istemplate", info.getIstemplate()); //读取正文部分
        pipsParams.put("infosnippet", info);            //读取附件部分

        //注册ActionListener
        Map listenerParams = (Map) params.get("listener");
        ArrayList<Map<String, Object>> unstrudataList = new ArrayList();
        Map<String, Object> listItem = new HashMap<String, Object>();
        listItem.put("eventType", "actionPerformed");
        listItem.put("listener", controller);
        unstrudataList.add(listItem);
        listItem = new HashMap<String, Object>();
        //增加对附件部分的监听
        listItem.put("eventType", "propertyChange");
        listItem.put("listener", this);
        unstrudataList.add(listItem);
        // Both listeners are registered only for the unstrudata_card field.
        listenerParams.put("unstrudata_card", unstrudataList);
        // Runs before the edit area exists and touches only toolbar buttons.
        updateState(false);

        // Builds the form from the model's template path. The field names in its cell map drive
        // requireEditArea.
        editArea = TabelPanelFactory.createPanel(this.model.getTplPath(), params);
        panelLeft.add(editArea, BorderLayout.CENTER);
        // requireEditArea reads editArea, so it runs only after the form has been assigned and
        // added.
        requireEditArea();
    }

    /**
     * Gathers initial values for the new form into one map: label texts, type options, the
     * attachment card descriptor and reminder option lists, and styles a few fields on the way.
     * switchType calls it again for each rebuilt form.
     */
    private void requireEditArea() {
        Set<String> keySet = editArea.getConverter().getTdMap().keySet();
        Map<String, Object> initdata = new HashMap<String, Object>();

        // Label fields ending in "/sname" take their text from "TimeFlow_Editor_Label_" plus the
        // field name, with a suffix by template: none for 20601, "2" for 20602, "3" for 20401.
        // Example: "title/sname" under 20602 looks up "TimeFlow_Editor_Label_title2". Other
        // templates leave the label empty.
        for (String name : keySet) {
            // Names are checked one at a time. Label and type fields stop with continue, and the
            // others fall through to the later checks.
            if (name.contains("/sname")) {
                // The model must return a non-null template here.
                String template = this.model.getTemplate();
                if (template.equals("20601")) {
                    initdata.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name.replaceAll("/sname", "")));
                } else if (template.equals("20602")) {
                    initdata.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name.replaceAll("/sname", "") + 2));
                } else if (template.equals("20401")) {
                    initdata.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name.replaceAll("/sname", "") + 3));
                }

                // Field names containing "required" are styled as red, left-aligned small text.
                if (name.contains("required")) {
                    LabelEditor labelEditor = (LabelEditor) editArea.getCompByFieldname(name);
                    labelEditor.setHorizontalAlignment(SwingConstants.LEFT);
                    labelEditor.setForeground(adapterUtil.getGlobalColor("RED"));
                    labelEditor.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
                }
                continue;
            } else if (name.equals("type")) {
                // The type combo receives options only when the model has some. The controller
                // always listens to its changes.
                if (this.model.getTypeOption() != null && !this.model.getTypeOption().isEmpty()) {
                    Map<String, Object> value = new HashMap<String, Object>();
                    value.put("option", this.model.getTypeOption());
                    initdata.put(name, value);
                }
                // The type field must be a CascadeComboBoxEditor for this cast to succeed.
                CascadeComboBoxEditor typeBoxEditor = (CascadeComboBoxEditor) editArea.getCompByFieldname(name);
                typeBoxEditor.addChangeListener(controller);
                continue;
            } else if (name.equals("unstrudata_card")) {
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("infoid", this.model.getInfoSnippet().getId());
                    jsonData.put("filename", this.model.getInfoSnippet().getLocaltitle());
                    boolean todoInfo = TimeFlowUtil.isTodo(
                            this.model.getCurrentType().getNode().getFullPathList());
                    jsonData.put("todoInfo", todoInfo);

                    // An existing snippet reports its stored format and size. An image list with
                    // no stored index yet reports size 0.
                    if (!StringUtils.isEmpty(this.model.getInfoSnippet().getId())) { // 当进入到编辑器中去修改一个已经存在的正文内容时
                        UnstruData unstruData = OISEditorProcessor.getUnstruData(this.model.getInfoSnippet().getId());
                        if (unstruData != null) {
                            // For a stored body, the format comes from the snippet's dformat and
                            // the size from the stored data.
                            jsonData.put("fileformat", this.model.getInfoSnippet().getMainstruct().get("dformat"));
                            jsonData.put("filesize", unstruData.getSize());
                        } else {
                            // 当前的内容现在正文表里还没有建立索引对象时,且为图像集合类型时
                            String dformat = (String) this.model.getInfoSnippet().getMainstruct().get("dformat");
                            if (!StringUtils.isEmpty(dformat) && "imglist".equals(dformat)) {
                                jsonData.put("fileformat", dformat);
                                jsonData.put("filesize", 0);
                            }
                        }
                    }

                    initdata.put("unstrudata_card", jsonData);
                } catch (JSONException ex) {
                    OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                    // After a JSON error, the descriptor is still stored with whatever keys were
                    // put before the error.
                    initdata.put("unstrudata_card", jsonData);
                }
            }
            // With no continue, unstrudata_card also reaches this check and the next one, which
            // its name does not match.
            if (name.contains("beforetimelen") || name.contains("aftertimelen")) {
                // Both reminder fields take their options from the same before_timelength
                // dictionary.
                List<DatadictItem> items = OISEditorProcessor.lookDatadicts("before_timelength").getDictItems();

                //排序思路：-1     0 开始时间   数字从小到大   abandon
                Comparator comparator = new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {

                        if (o1 == null || o2 == null) {
                            return 0;
                        } else {
                            DatadictItem item1 = (DatadictItem) o1;
                            DatadictItem item2 = (DatadictItem) o2;
                            // Example: the codes "-1", "120", "30" sort as -1, 30, 120, because
                            // codes other than -1 compare as numbers, not as text. Every code must
                            // parse as a number.
                            if (item1.getCode().equals("-1")) {
                                return -1;
                            } else {
                                Double code1 = Double.parseDouble(item1.getCode());
                                Double code2 = Double.parseDouble(item2.getCode());
                                return (code1.compareTo(code2));
                            }
                        }
                    }
                };
                // Collections.sort reorders the list object that getDictItems returned.
                Collections.sort(items, comparator);
                // optVals and optCodes stay index-aligned. A display value already present is
                // removed and re-appended with the later code, so the last item of each value wins
                // and moves to the end. Example: A(5), B(10), A(15) gives values B, A with codes
                // 10, 15. Items valued "abandon" are dropped.
                ArrayList<String> optVals = new ArrayList();  //存放显示用的值
                ArrayList<String> optCodes = new ArrayList();
                for (int i = 0; i < items.size(); i++) {

                    if (items.get(i).getValue().equals("abandon")) {
                        continue;
                    }
                    if (!optVals.contains(items.get(i).getValue())) {
                        optVals.add(items.get(i).getValue());
                        optCodes.add(items.get(i).getCode());
                    } else {
                        int index = optVals.indexOf(items.get(i).getValue());
                        optVals.remove(index);  //来做一个先进后出的顺序
                        optCodes.remove(index);
                        optVals.add(items.get(i).getValue());
                        optCodes.add(items.get(i).getCode());
                    }
                }
                // The combo map pairs display values under option with the matching codes under
                // optioncode.
                HashMap<String, Object> values = new HashMap<String, Object>();
                values.put("option", optVals);
                values.put("optioncode", optCodes);
                initdata.put(name, values);
            }
            //对beforeday和afterday显示字段的控制
            if (name.equalsIgnoreCase("beforeday") || name.equalsIgnoreCase("afterday")) {
                // Both day fields must be TextFieldLabelEditor. They get the disabled light gray
                // background.
                TextFieldLabelEditor editor = (TextFieldLabelEditor) editArea.getCompByFieldname(name);
                editor.setBackground(adapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
            }
        }
        // All initial values are applied in one setResult after the loop.
        editArea.setResult(initdata);
    }

    /**
     * Sets the color combo to the node's configured index as both default and selection. A null or
     * zero index leaves the combo as it is. The form must have a color field that is an
     * OColorComboBoxEditor.
     */
    public void refreshColor() {
        //根据配置信息设置初始颜色
        Integer nodeColorIndex = this.model.getDefaultNode();
        if (nodeColorIndex != null && nodeColorIndex.intValue() != 0) {
            //设置初始颜色
            OColorComboBoxEditor editor = (OColorComboBoxEditor) this.editArea.getCompByFieldname("color");
            Map<String, Object> value = new HashMap<String, Object>();
            value.put("defaultindex", nodeColorIndex);
            value.put("selectindex", nodeColorIndex);
            editor.setValue(value);
        }
    }

    /**
     * 将开始时间和结束时间按天数移动
     *
     * @param day 移动的天数
     */
    public void moveDayInInitDate(int day) {
        DateTimeOptionalEditor startComp = (DateTimeOptionalEditor) editArea.getCompByFieldname("procstarttime");
        DateTimeOptionalEditor endComp = (DateTimeOptionalEditor) editArea.getCompByFieldname("procendtime");
        // Both dates shift by the same number of days through one Calendar. Negative values move
        // them back. Both maps must hold a non-null "date".
        if (startComp != null && endComp != null) {
            // Example: day 2 moves 10 March 09:00 to 12 March 09:00 and keeps the clock time,
            // while day -1 moves it to 9 March. Each editor gets its own map back with the new
            // date.
            Calendar cal = Calendar.getInstance();
            Map startMap = (Map) startComp.getValue();
            Date sTime = (Date) startMap.get("date");
            cal.setTime(sTime);
            cal.add(Calendar.DATE, day);
            startMap.put("date", cal.getTime());
            startComp.setValue(startMap);
            Map endMap = (Map) endComp.getValue();
            Date eTime = (Date) endMap.get("date");
            cal.setTime(eTime);
            cal.add(Calendar.DATE, day);
            endMap.put("date", cal.getTime());
            endComp.setValue(endMap);
        }

    }

    private void initRoomId() {
    }

    /**
     * 刷新关联的时间卡片
     */
    public void refleshRelatedCard() {
        //获取当前时间任务信息
        if (this.model.getRelatedCard() != null && this.model.getRelatedCard().getId() != null) {
            //先根据pipsid查询所有的时间卡片
            TimeCard relatedCard = this.model.getRelatedCard();
            // With a stored card, every card that shares its pipsid is fetched in start order, and
            // the first one becomes the candidate.
            List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition(
                    "pipsid='" + relatedCard.getPipsid() + "' order by starttime asc");

            if (cards == null || cards.isEmpty()) {
                return;
            }

            TimeCard tempCard = cards.get(0);
            //若是日历日程，必须根据其开始时间去判断
            if (TimeFlowUtil.isTodo(tempCard.getInfocat())) {
                DateTimeOptionalEditor sTimeEditor = (DateTimeOptionalEditor) this.editArea.getCompByFieldname("procstarttime");
                Map<String, Object> startMap = (Map<String, Object>) sTimeEditor.getValue();
                Date sTime = (Date) startMap.get("date");
                for (TimeCard c : cards) {
                    if (c.getStart().equals(sTime)) {
                        tempCard = c;
                        break;
                    }
                }
            }
            this.model.setRelatedCard(tempCard);
        } else {
            //获取当前编辑器内信息对应的所有卡片
            boolean todo = TimeFlowUtil.isTodo((String) this.model.getInfoSnippet().getMainstruct().get("infocat"));
            int type = todo ? 3 : 1;
            List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition("isid ='"
                    + this.model.getInfoSnippet().getId()
                    + "' and type ='" + type
                    + "' and deleted = 0 and infodeleted =0 order by starttime asc");
            if (cards == null || cards.isEmpty()) {
                return;
            }
            // The first card is used unless a later one is flagged main. If no card is main, the
            // first stays.
            TimeCard mainCard = cards.get(0);
            if (!mainCard.getMain()) {//若第一个不是主卡片，那就一个个的来找
                for (TimeCard card : cards) {
                    if (card.getMain()) {
                        mainCard = card;
                        break;
                    }
                }
            }
            this.model.setRelatedCard(mainCard);
        }
    }

    /**
     * 设置相关参与人人员
     */
    public void setDestPerson(List<OContactItem> persons) {
        // The form must have destpersonname as a PersonEditor. revalidate and repaint show the new
        // list at once.
        PersonEditor pEditor = (PersonEditor) this.editArea.getCompByFieldname("destpersonname");
        pEditor.setValue(persons);
        pEditor.revalidate();
        pEditor.repaint();
    }

    /**
     * 刷新批注
     */
    private void updateAnnopane() {
        // The pane is emptied before the tags are rebuilt from the snippet, so no tag shows twice.
        OAnnotationPane annoPanel = this.annoViewProxy.getAnnoPane();
        annoPanel.removeAllTag();

        List<AnnoTag> tags = OISEditorTool.createAnnoMap(this.model.getInfoSnippet());
        annoPanel.addTags(tags);

        annoPanel.revalidate();
    }

    /**
     * Rebuilds every panel part from the model's snippet and related card. It needs the toolbar,
     * connect pane, annotation proxy, search panel and edit area to exist already.
     */
    public void refreshData(boolean flag) {
        try {
            InfoSnippet infoSnippet = this.model.getInfoSnippet();
            TimeCard card = this.model.getRelatedCard();

            boolean todo = TimeFlowUtil.isTodo(this.model.getCurrentType().getNode().getFullPathList());
            boolean create;
            if (todo) {
                if (card == null || card.getId() == null || card.getId().isEmpty()) {
                    create = true;
                    this.deleteBtn.setEnabled(false);
                } else {
                    create = false;
                    this.deleteBtn.setEnabled(true);
                }
            } else {
                if (infoSnippet.getId() == null || infoSnippet.getId().trim().isEmpty()) {
                    create = true;
                    this.deleteBtn.setEnabled(false);
                } else {
                    create = false;
                    this.deleteBtn.setEnabled(true);
                }
            }

            //内容属性按钮
            this.btnProperty.setEnabled(!create);
            //内容操作历史
            this.btnTrace.setEnabled(!create);
            //内容使用情况
            this.btnUsage.setEnabled(!create);
            //新增内容关联
            this.connectPane.getBtnAdd().setEnabled(!create);
            this.connectPane.getBtnMax().setEnabled(!create);
            // The connect pane and search panel are pointed at the model's current snippet, which
            // a save may have replaced.
            this.connectPane.setInfo(infoSnippet);
            //自动批注
            this.annoViewProxy.getAnnoPane().getTagpane().getBtnAutoScan().setEnabled(!create);
            updateAnnopane();
            this.searchPanel.setInfo(infoSnippet);

            Map<String, Object> result = transferSnippetToMap(infoSnippet, card);

            if (todo) {
                EditorUtils.setDataBeforeShow(result, card);
            }

            // allFields is filled before setResult so that later template switches can carry these
            // values over.
            this.model.setAllFields(result);
            this.editArea.setResult(result);
            // The form must contain a commu field that is a CommuEditor.
            CommuEditor commuEditor = (CommuEditor) this.editArea.getCompByFieldname("commu");
            // The commu editor becomes the single stored change listener, replacing any earlier
            // one.
            addChangeListener(commuEditor);
            // The controller also listens to the commu editor of each newly filled form.
            commuEditor.addListener(controller);

            if (todo) { // 日历待办的内容头中特殊处理
                checkStartTimeAndEndTime();
            } else {
                //计算回忆天数
                updateBeforeDayComp();
                //初始化距离下次纪念日
                updateAfterDayComp();
            }
            // The connect pane is refreshed from the model's relations when change type 13 arrives
            // in fireISEditorModelChanged.
            model.startLoadRelationData(infoSnippet);

            // Enables the toolbar for editing, unless the model is read-only.
            this.updateState(false);
        } catch (Throwable ex) {
            OriLog.getLogger(TimeFlowEditorPanel.class).
                    error(OriLog.logStack(ex));
        }
    }

    /**
     * 检查开始时间和结束时间之间的关系
     */
    private void checkStartTimeAndEndTime() {
        //判断开始时间和结束时间之间的关系
        CommonEditor startComp = editArea.getCompByFieldname("procstarttime");
        // The start, end, cycle and both reminder editors are looked up. Any of them may be
        // absent, but the checks run only when both start and end exist.
        CommonEditor endComp = editArea.getCompByFieldname("procendtime");
        // The cycle editor is registered under the four cycle field names joined by commas.
        CommonEditor cycleComp = editArea.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
        CommonEditor beforeComp = editArea.getCompByFieldname("beforetimelen");
        CommonEditor afterComp = editArea.getCompByFieldname("aftertimelen");
        if (startComp != null && endComp != null) {
            //先判断开始时间是不是大于结束时间
            DateTimeOptionalEditor sTimeEditor = (DateTimeOptionalEditor) startComp;
            DateTimeOptionalEditor eTimeEditor = (DateTimeOptionalEditor) endComp;
            Map<String, Object> startMap = (Map) sTimeEditor.getValue();
            Map<String, Object> endMap = (Map) eTimeEditor.getValue();
            Date sTime = (Date) startMap.get("date");
            Integer sType = (Integer) startMap.get("type");
            Date eTime = (Date) endMap.get("date");
            Integer eType = (Integer) endMap.get("type");
            // A type of 2 on either end skips the end-time correction. Both maps must carry a
            // non-null type, because the Integer unboxes here.
            if (sType != 2 && eType != 2) {
                //修正结束时间,若结束时间不晚于开始时间，那么就重新计算结束时间
                long diff = OriDate.dateDiff(sTime, eTime, Calendar.MINUTE);
                if (diff < 1) {
                    eTime = OriDate.dateAdd(sTime, Calendar.MINUTE, 60);
                    endMap.put("date", eTime);
                    eTimeEditor.setValue(endMap);
                }
            }

            if (beforeComp != null) {
                ComboxRemindEditor beforeCombox = (ComboxRemindEditor) beforeComp;
                // A start type other than 0 forces the reminder to code -1 and locks it. When the
                // combo is unlocked again, it is reset to code 0 so no stale value survives.
                if (sType != 0) {
                    // Code -1 becomes the reminder's input, with options from the same dictionary
                    // as in requireEditArea.
                    beforeCombox.setValue(this.createDefaultValue(ComboxRemindEditor.class, -1));
                    beforeCombox.setEnabled(false);
                    beforeCombox.revalidate();
                    beforeCombox.repaint();
                } else {
                    if (!beforeCombox.isEnabled()) {
                        beforeCombox.setValue(this.createDefaultValue(ComboxRemindEditor.class, 0));
                        beforeCombox.setEnabled(true);
                        beforeCombox.revalidate();
                        beforeCombox.repaint();
                    }
                }
            }
            if (afterComp != null) {
                ComboxRemindEditor afterCombox = (ComboxRemindEditor) afterComp;
                // Unlike the start reminder, unlocking the end reminder keeps whatever value it
                // held.
                if (eType != 0) {
                    afterCombox.setValue(this.createDefaultValue(ComboxRemindEditor.class, -1));
                    afterCombox.setEnabled(false);
                    afterCombox.revalidate();
                    afterCombox.repaint();
                } else {
                    if (!afterCombox.isEnabled()) {
                        afterCombox.setEnabled(true);
                        afterCombox.revalidate();
                        afterCombox.repaint();
                    }
                }

            }

            if (cycleComp != null) {
                CycleEditTfEditor editor = (CycleEditTfEditor) cycleComp;
                CycleDatetime deadlineComp = editor.getCycleDeadlineComp();
                // With both ends of type 2, the cycle is reset to the fixed defaults from
                // createDefaultValue and disabled.
                if (sType == 2 && eType == 2) {
                    // createDefaultValue receives the editor's runtime class, so only an exact
                    // CycleEditTfEditor gets the fixed cycle data, and any other class gets null.
                    editor.setValue(this.createDefaultValue(editor.getClass(), null));
                    editor.setEnabled(false);
                    editor.revalidate();
                    editor.repaint();
                } else {
                    if (!editor.isEnabled()) {
                        editor.setEnabled(true);
                        editor.revalidate();
                        editor.repaint();
                    }
                    if (sType != 2) {
                        // The cycle editor and its deadline picker both take the start time as
                        // their starting point.
                        editor.setStartTime(sTime);
                        deadlineComp.getModel().setStartDate(sTime);
                        // Example: a start of 10 May 09:00 gives a default deadline of 11 May
                        // 09:00.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(sTime);
                        // The lenient Calendar rolls the day past month end, so a start on the
                        // 31st gives a default deadline on the 1st of the next month.
                        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
                        deadlineComp.setDefaultDate(cal.getTime());
                        String dateString = deadlineComp.getDate();
                        try {
                            // Returning here ends checkStartTimeAndEndTime. This is the last step,
                            // so nothing is skipped, but any code added after this block would be.
                            if (dateString == null || dateString.trim().isEmpty()) return;
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The picker text must match yyyy-MM-dd HH:mm:ss. Text that does not
                            // match throws ParseException, which is logged and leaves the deadline
                            // as it is.
                            Date deadline = dateFormat.parse(deadlineComp.getDate());
                            // Both values are shifted by the default zone offset and truncated to
                            // whole local days. A deadline on an earlier day than the start is cleared.
                            if (deadline != null && (deadline.getTime() + TimeZone.getDefault().getOffset(deadline.getTime())) / (1000 * 60 * 60 * 24)
                                    < (sTime.getTime() + TimeZone.getDefault().getOffset(sTime.getTime())) / (1000 * 60 * 60 * 24)) {
                                // Example: a start of 5 May 23:00 and a deadline of 5 May 09:00
                                // fall on the same day, so the deadline stays. A deadline on 4 May
                                // is cleared.
                                deadlineComp.setDate(null);
                            }
                        } catch (ParseException ex) {
                            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a preset editor value by editor class: a reminder combo map for ComboxRemindEditor, a
     * fixed cycle JSON for CycleEditTfEditor, and null for any other class.
     */
    private Object createDefaultValue(Class clazz, Object defaultValue) {
        if (clazz == ComboxRemindEditor.class) {
            List<DatadictItem> items = OISEditorProcessor.lookDatadicts("before_timelength").getDictItems();

            //排序思路：-1     0 开始时间   数字从小到大   abandon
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
                        } else {
                            Double code1 = Double.parseDouble(item1.getCode());
                            Double code2 = Double.parseDouble(item2.getCode());
                            return (code1.compareTo(code2));
                        }
                    }
                }
            };
            Collections.sort(items, comparator);
            ArrayList<String> optVals = new ArrayList();  //存放显示用的值
            ArrayList<String> optCodes = new ArrayList();
            // Same ordering and de-duplication as in requireEditArea. The value of index i in
            // optVals is shown for the code at index i in optCodes.
            for (int i = 0; i < items.size(); i++) {

                if (items.get(i).getValue().equals("abandon")) {
                    continue;
                }
                if (!optVals.contains(items.get(i).getValue())) {
                    optVals.add(items.get(i).getValue());
                    optCodes.add(items.get(i).getCode());
                } else {
                    int index = optVals.indexOf(items.get(i).getValue());
                    optVals.remove(index);  //来做一个先进后出的顺序
                    optCodes.remove(index);
                    optVals.add(items.get(i).getValue());
                    optCodes.add(items.get(i).getCode());
                }
            }
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("option", optVals);
            values.put("optioncode", optCodes);
            // defaultValue must be an Integer on this path; the cast is applied before it is
            // stored as the selected input.
            values.put("input", (int) defaultValue);
            return values;
        } else if (clazz == CycleEditTfEditor.class) {
            // Fallback cycle data used when the cycle editor is disabled and cleared.
            JSONObject data = new JSONObject();
            try {
                // The preset uses fixed values for the cycle id, end time and nested cycle type.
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
     * 修改控件的状态
     */
    public void updateState(boolean state) {
        // Read-only editors never change button states. True locks all actions. False unlocks
        // them, with delete enabled only for a related card that has an id.
        if (!this.model.getReadOnly()) {
            if (state) {
                this.saveBtn.setEnabled(false);

                //设置颜色按钮
                if (this.colorBtn != null) {
                    this.colorBtn.setEnabled(false);
                }
                this.deleteBtn.setEnabled(false);
                this.shareBtn.setEnabled(false);
                if (this.completedBtn != null) {
                    this.completedBtn.setEnabled(false);
                }
            } else {
                this.saveBtn.setEnabled(true);
                //设置颜色按钮
                if (this.colorBtn != null) {
                    this.colorBtn.setEnabled(true);
                }
                // Delete follows only the related card. With no card, or a card whose id is null
                // or empty, it stays off.
                TimeCard card = this.model.getRelatedCard();
                if (card == null || card.getId() == null || card.getId().isEmpty()) {
                    this.deleteBtn.setEnabled(false);
                } else {
                    this.deleteBtn.setEnabled(true);
                }
                this.shareBtn.setEnabled(true);
                if (this.completedBtn != null) {
                    this.completedBtn.setEnabled(true);
                }
            }
        }
    }

    /**
     * Copies the form's result into the model. addByActionType and updateByActionType read the
     * current fields, so edits reach a save only once this method has run.
     */
    public void updateModel() {
        Map<String, Object> result = editArea.getResult();
        boolean todo = TimeFlowUtil.isTodo(this.model.getCurrentType().getNode().getFullPathList());
        if (todo) {
            EditorUtils.handleToDoTimes(result);
        }
        this.model.setCurrentFields(result);
        // The same map becomes both the current fields, which the save methods read, and all
        // fields, which switchType uses to carry values across templates.
        this.model.setAllFields(result);
    }

    /**
     * 判断是否是新建的内容
     *
     * @param isid
     * @return
     */
    public boolean isNewBuild(String isid) {
        // An empty id or an id with no stored snippet both count as new.
        if (isid == null || isid.isEmpty()) {
            return true;
        }
        // A non-empty id counts as new only when the processor finds no snippet for it.
        InfoSnippet info = TfExplorerProcessor.getInfoSnippet(isid);
        if (info == null) {
            return true;
        }
        return false;
    }

    /**
     * 按作用类型删除
     *
     * @param actionType
     */
    public void delete(TimeFlowConstants.ActionType actionType) {
        InfoSnippet info = this.model.getInfoSnippet();
        TimeCard relatedCard = this.getModel().getRelatedCard();
        //如果id为null或者为空，说明还没进行过保存
        if (info.getId() == null || info.getId().trim().isEmpty()) {
            return;
        }
        // A fresh global id is made for each delete call and passed along as the operation id.
        String operid = DataStoreUtil.createGlobalSimpleID();
        String infoId = info.getId();
        String pipsid = null;
        List<String> ids = new ArrayList();
        // Without a stored card, pipsid stays null and the id list stays empty, so only the
        // snippet id names what to delete.
        if (relatedCard != null && relatedCard.getId() != null && !relatedCard.getId().trim().isEmpty()) {
            pipsid = relatedCard.getPipsid();
            ids.add(relatedCard.getId());
        }
        TimeFlowUtils.deleteByActionType(infoId, pipsid, ids, actionType, operid, false);
    }

    /**
     * 保存编辑器内容
     *
     * @param type       为"4"时设置完成
     * @param actionType 作用类型
     */
    public void save(String type, TimeFlowConstants.ActionType actionType) {
        //判断是否保存过
        InfoSnippet info = this.model.getInfoSnippet();
        // Unsaved snippets are added; stored ones are updated.
        if (info.getId() == null || info.getId().trim().isEmpty()) {
            this.addByActionType(type, actionType);
        } else {
            this.updateByActionType(type, actionType);
        }
    }

    /**
     * 新建内容时保存
     *
     * @param type
     * @param actionType
     */
    public void addByActionType(String type, TimeFlowConstants.ActionType actionType) {
        // The values saved are the model's current fields as set by updateModel, not read from the
        // form here.
        Map<String, Object> cacheData = this.model.getCurrentFields();
        InfoSnippet info = this.model.getInfoSnippet();
        TimeCard card = this.model.getRelatedCard();
        boolean todo = TimeFlowUtil.isTodo(this.model.getCurrentType().getNode().getFullPathList());
        Integer afterTimeLen = null;
        if (todo) {
            afterTimeLen = EditorUtils.setDataBeforeSave(cacheData, card);
            //开始时间和结束时间的类型都为2时，使用时间资源动画
            Integer startType = (Integer) ((Map) cacheData.get("procstarttime")).get("type");
            Integer endType = (Integer) ((Map) cacheData.get("procendtime")).get("type");
            // Both types 2 request the time-resource animation. showAnimate may still veto it for
            // a snippet that already has cards.
            if (startType == 2 && endType == 2) {
                this.showAnimate(true, info);
            }
        }

        //判断是否更改类别
        boolean changedType = model.isChangeType();
        // A changed category replaces the working snippet with a fresh one for the new sub node.
        // The edited fields are applied onto it below.
        if (changedType) {
            String nodeId = this.model.getCurrentType().getSubNode().getNodeId();
            info = TfExplorerProcessor.initInfoSnippet(nodeId);
        }

        TimeCard relatedCard = model.getRelatedCard();
        if (relatedCard == null) {
            // An empty card is created when none exists, because transferMapToSnippet writes the
            // color onto it and the TimeInfo carries it.
            relatedCard = new TimeCard();
            model.setRelatedCard(relatedCard);
        }
        // The edited fields and current annotations are merged into the snippet, and the returned
        // object is the one that gets saved.
        info = transferMapToSnippet(cacheData, info, relatedCard);
        // Attachment data is copied only when the result holds it under unstrudata_card.
        UnstruData data = (UnstruData) cacheData.get("unstrudata_card");
        if (data != null) {
            info.setUnstruData(data);
        }

        // A refused pre-save check ends the save before any service call, leaving the dirty flag
        // and title as they were.
        if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(info)) {
            return;
        }

        // Snippets without a source get the fixed channel "OriTimeFlow" with source type 0.
        if (info.getSource() == null) {
            InfoSource source = new InfoSource();
            source.setSrcId("a3447940-3682-1350-c354-47e751052");
            source.setSrcChannel("OriTimeFlow");
            source.setSrcType(0);
            info.setSource(source);
        }

        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setInfoSnippet(info);
        timeInfo.setAfterTimeLen(afterTimeLen);
        timeInfo.setRelateCard(this.model.getRelatedCard());

        // Type "4" forces the saved item to completed.
        if ("4".equals(type)) { //如果是4，需要设置完成
            timeInfo.setForceCompleted(true);
        }
        //保存前设置创建和更新时间
        Date currentTime = new Date();
        info.setCreateDate(currentTime);
        info.getMainstruct().put("createdtime", currentTime);
        info.getMainstruct().put("updatedtime", currentTime);

        // The service stores the item and returns the new snippet id.
        String id = TimeFlowServiceUtils.addTimeInfo(timeInfo, false);
        // The model switches to the stored snippet by its new id and keeps the attachment data of
        // the object just saved. The local object also receives the id, because the title below is
        // read from it.
        model.setInfoSnippet(OISEditorProcessor.getInfoSnippet(id, "", false));
        model.getInfoSnippet().setUnstruData(info.getUnstruData());

        // The saved object receives the id as well.
        info.setId(id);
        if (!todo) {
            //计算回忆天数
            this.updateBeforeDayComp();
            //初始化距离下次纪念日
            this.updateAfterDayComp();
        }
        // After a completed save, the template switch no longer counts as an unsaved change.
        this.switchTemplateDirty = false;

        // The title comes from the local title of the object just saved.
        controller.getEditor().setTitle((String) info.getMainstruct().get("localtitle"));
    }

    /**
     * Saves a stored snippet by action type. One and OneAndAfter detach the edited occurrence into
     * a new snippet when hasCard reports true. Otherwise they, like All, update the snippet in
     * place and move it first when the category changed. On success the model reloads the stored
     * snippet.
     */
    public void updateByActionType(String type, TimeFlowConstants.ActionType actionType) {
        Map<String, Object> cacheData = this.model.getCurrentFields();
        InfoSnippet info = this.model.getInfoSnippet();
        TimeCard relatedCard = this.model.getRelatedCard();
        boolean todo = TimeFlowUtil.isTodo(this.model.getCurrentType().getNode().getFullPathList());
        //判断是否更改类别
        boolean changedType = model.isChangeType();
        Integer afterTimeLen = null;
        // With a null actionType no server update happens at all. Only the day fields, the dirty
        // flag and the title are refreshed.
        if (null != actionType) {
            int tfType;
            if (todo) {
                tfType = 3;
            } else {
                tfType = 1;
            }
            //根据是否存在相同isid对应的卡片来进行动作
            List<TimeCard> oldCards = TimeFlowServiceUtils.getTimeCardByCondition(
                    "isid = '" + info.getId()
                    + "' and type= " + tfType + " order by starttime asc");
            // relatedCard must be non-null whenever actionType is set.
            String id = relatedCard.getId();

            // When no card of this type exists for the snippet, none of the branches below runs
            // and nothing is saved.
            if (oldCards != null && !oldCards.isEmpty()) {
                switch (actionType) {
                    case One: {
                        // Marks on oldCards must happen before hasCard is called, because hasCard
                        // sees the list with the current card already flagged deleted.
                        for (TimeCard cd : oldCards) {
                            // The flag is set on the fetched objects only. setCardDeleted below
                            // marks the old card on the server.
                            if (cd.getId().equals(id)) {
                                cd.setDeleted(true);
                            }
                        }
                        //判断是否标绘过
                        boolean paloted = TimeFlowUtils.hasCard(oldCards, actionType);
                        // The snippet is saved as a copy under the current sub node. Only after a
                        // non-empty result is the old card marked deleted on the server and the
                        // related card's id cleared, so a failed save leaves the old card in
                        // place.
                        if (paloted) {
                            if (todo) {
                                afterTimeLen = EditorUtils.setDataBeforeSave(cacheData, relatedCard);
                            }
                            //另存为新的正文
                            String nodeId = this.model.getCurrentType().getSubNode().getNodeId();
                            // saveasInfoSnippet makes the copy under the current sub node that
                            // becomes the detached item. Its create and update times are reset to
                            // now.
                            InfoSnippet newInfo = TfExplorerProcessor.saveasInfoSnippet(info, nodeId, true);
                            Date current = new Date();
                            newInfo.getMainstruct().put("createdtime", current);
                            newInfo.getMainstruct().put("updatedtime", current);
                            info = transferMapToSnippet(cacheData, newInfo, relatedCard);
                            UnstruData data = (UnstruData) cacheData.get("unstrudata_card");
                            if (data != null) {
                                info.setUnstruData(data);
                            }
                            // Any early return on a refused pre-save check skips the day-field
                            // refresh, the dirty reset and the title update at the end.
                            if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(info)) {
                                return;
                            }
                            if (info.getSource() == null) {
                                InfoSource source = new InfoSource();
                                source.setSrcId("a3447940-3682-1350-c354-47e751052");
                                source.setSrcChannel("OriTimeFlow");
                                source.setSrcType(0);
                                info.setSource(source);
                            }
                            Date currentTime = new Date();
                            info.setCreateDate(currentTime);
                            info.getMainstruct().put("createdtime", currentTime);
                            info.getMainstruct().put("updatedtime", currentTime);
                            TimeInfo timeInfo = new TimeInfo();
                            timeInfo.setInfoSnippet(info);
                            timeInfo.setAfterTimeLen(afterTimeLen);
                            timeInfo.setRelateCard(relatedCard);
                            if ("4".equals(type)) { //如果是4，需要设置完成
                                timeInfo.setForceCompleted(true);
                            }
                            // The new info takes over the source of the related card.
                            timeInfo.setSource(relatedCard.getSource());
                            // The copy path and the in-place path pass different boolean flags to
                            // updateTodoInfo.
                            String result = TimeFlowServiceUtils.updateTodoInfo(timeInfo, actionType, timeInfo.getRelateCard(), true, false, false, true);
                            if (result != null && !result.trim().isEmpty()) {
                                model.setInfoSnippet(OISEditorProcessor.getInfoSnippet(result, "", true));
                                List<String> ids = new ArrayList();
                                ids.add(id);
                                TimeFlowServiceUtils.setCardDeleted(relatedCard.getIsid(), relatedCard.getPipsid(), ids);
                                // Clearing the card id makes updateState leave delete off until a
                                // card is loaded again.
                                relatedCard.setId(null);
                            }
                        } else {
                            if (todo) {
                                afterTimeLen = EditorUtils.setDataBeforeSave(cacheData, relatedCard);
                            }
                            // 如果类别发生了变化就移动正文
                            if (changedType) {
                                String nodeId = this.model.getCurrentType().getSubNode().getNodeId();
                                // moveInfoSnippet moves the stored snippet to the new sub node
                                // before the edited fields are applied.
                                InfoSnippet newInfo = TfExplorerProcessor.moveInfoSnippet(info.getId(), nodeId);
                                // 将原有正文的附件数据复制到移动后的正文中
                                OISEditorTool.handleUnstrucData(info, newInfo);
                                info = newInfo;
                            }
                            info = transferMapToSnippet(cacheData, info, relatedCard);
                            UnstruData data = (UnstruData) cacheData.get("unstrudata_card");
                            if (data != null) {
                                info.setUnstruData(data);
                            }
                            if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(info)) {
                                return;
                            }
                            if (info.getSource() == null) {
                                InfoSource source = new InfoSource();
                                source.setSrcId("a3447940-3682-1350-c354-47e751052");
                                source.setSrcChannel("OriTimeFlow");
                                source.setSrcType(0);
                                info.setSource(source);
                            }
                            TimeInfo timeInfo = new TimeInfo();
                            timeInfo.setInfoSnippet(info);
                            timeInfo.setAfterTimeLen(afterTimeLen);
                            timeInfo.setRelateCard(this.model.getRelatedCard());
                            if ("4".equals(type)) { //如果是4，需要设置完成
                                timeInfo.setForceCompleted(true);
                            }
                            // setUpdate(true) marks the TimeInfo as an update of the existing
                            // snippet rather than a new one.
                            timeInfo.setUpdate(true);
                            Date currentTime = new Date();
                            info.getMainstruct().put("updatedtime", currentTime);
                            String result = TimeFlowServiceUtils.updateTodoInfo(timeInfo, actionType, timeInfo.getRelateCard(), false, true, false, true);
                            if (result != null && !result.trim().isEmpty()) {
                                // On success the model reloads the stored snippet by its own id.
                                model.setInfoSnippet(OISEditorProcessor.getInfoSnippet(info.getId(), "", true));
                            }
                        }
                    }
                    break;
                    case OneAndAfter: {
                        boolean find = false;
                        List<String> ids = new ArrayList();
                        // Cards are in start-time order, so every card from the current one onward
                        // is flagged deleted and collected.
                        for (TimeCard cd : oldCards) {
                            // Example: with cards A on 1 May, B on 8 May and C on 15 May, and B
                            // current, B and C are flagged and collected while A stays.
                            if (!find) {
                                if (cd.getId().equals(id)) {//原来内容
                                    find = true;
                                    cd.setDeleted(true);
                                    ids.add(cd.getId());
                                }
                            } else {
                                cd.setDeleted(true);
                                ids.add(cd.getId());
                            }
                        }
                        //判断是否标绘过
                        boolean paloted = TimeFlowUtils.hasCard(oldCards, actionType);
                        if (paloted) {

                            // The start is read before setDataBeforeSave, so it is the
                            // occurrence's original start.
                            Date oldDeadline = relatedCard.getStart();
                            if (todo) {
                                afterTimeLen = EditorUtils.setDataBeforeSave(cacheData, relatedCard);
                            }
                            //另存为新的正文
                            String nodeId = this.model.getCurrentType().getSubNode().getNodeId();
                            InfoSnippet newInfo = TfExplorerProcessor.saveasInfoSnippet(info, nodeId, true);
                            Date current = new Date();
                            newInfo.getMainstruct().put("createdtime", current);
                            newInfo.getMainstruct().put("updatedtime", current);
                            info = transferMapToSnippet(cacheData, newInfo, relatedCard);
                            UnstruData data = (UnstruData) cacheData.get("unstrudata_card");
                            if (data != null) {
                                info.setUnstruData(data);
                            }
                            if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(info)) {
                                return;
                            }
                            if (info.getSource() == null) {
                                InfoSource source = new InfoSource();
                                source.setSrcId("a3447940-3682-1350-c354-47e751052");
                                source.setSrcChannel("OriTimeFlow");
                                source.setSrcType(0);
                                info.setSource(source);
                            }

                            Date currentTime = new Date();
                            info.setCreateDate(currentTime);
                            info.getMainstruct().put("createdtime", currentTime);
                            info.getMainstruct().put("updatedtime", currentTime);
                            TimeInfo timeInfo = new TimeInfo();
                            timeInfo.setInfoSnippet(info);
                            timeInfo.setAfterTimeLen(afterTimeLen);
                            timeInfo.setRelateCard(relatedCard);
                            if ("4".equals(type)) { //如果是4，需要设置完成
                                timeInfo.setForceCompleted(true);
                            }
                            String result = TimeFlowServiceUtils.updateTodoInfo(timeInfo, actionType, timeInfo.getRelateCard(), true, false, false, true);
                            if (result != null && !result.trim().isEmpty()) {
                                //原正文的循环结束时间提前到本次开始的前一天
                                Date newDeadline = DateUtils.addDays(oldDeadline, -1);
                                TimeInfo oldInfo = new TimeInfo();
                                // The model still holds the old snippet here, because
                                // setInfoSnippet runs only afterwards, so the new series end goes
                                // to the old snippet.
                                InfoSnippet oldInfoSnippet = this.model.getInfoSnippet();
                                oldInfoSnippet.getMainstruct().put("cycle_endtime", newDeadline);
                                oldInfo.setInfoSnippet(oldInfoSnippet);
                                // A refused pre-save check here leaves the new snippet stored but
                                // the old series end unchanged.
                                if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(oldInfoSnippet)) {
                                    return;
                                }
                                // The old snippet is updated with no related card.
                                TimeFlowServiceUtils.updateTimeInfo(oldInfo, false);
                                model.setInfoSnippet(OISEditorProcessor.getInfoSnippet(result, "", true));
                                relatedCard.setId(null);
                            }
                        } else {
                            if (todo) {
                                afterTimeLen = EditorUtils.setDataBeforeSave(cacheData, relatedCard);
                            }
                            // 如果类别发生了变化就移动正文
                            if (changedType) {
                                String nodeId = this.model.getCurrentType().getSubNode().getNodeId();
                                InfoSnippet newInfo = TfExplorerProcessor.moveInfoSnippet(info.getId(), nodeId);
                                // 将原有正文的附件数据复制到移动后的正文中
                                OISEditorTool.handleUnstrucData(info, newInfo);
                                info = newInfo;
                            }
                            info = transferMapToSnippet(cacheData, info, relatedCard);
                            UnstruData data = (UnstruData) cacheData.get("unstrudata_card");
                            if (data != null) {
                                info.setUnstruData(data);
                            }
                            if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(info)) {
                                return;
                            }
                            if (info.getSource() == null) {
                                InfoSource source = new InfoSource();
                                source.setSrcId("a3447940-3682-1350-c354-47e751052");
                                source.setSrcChannel("OriTimeFlow");
                                source.setSrcType(0);
                                info.setSource(source);
                            }
                            TimeInfo timeInfo = new TimeInfo();
                            timeInfo.setInfoSnippet(info);
                            timeInfo.setAfterTimeLen(afterTimeLen);
                            timeInfo.setRelateCard(this.model.getRelatedCard());
                            if ("4".equals(type)) { //如果是4，需要设置完成
                                timeInfo.setForceCompleted(true);
                            }
                            timeInfo.setUpdate(true);
                            Date currentTime = new Date();
                            info.getMainstruct().put("updatedtime", currentTime);
                            String result = TimeFlowServiceUtils.updateTodoInfo(timeInfo, actionType, timeInfo.getRelateCard(), false, true, false, true);
                            if (result != null && !result.trim().isEmpty()) {
                                model.setInfoSnippet(OISEditorProcessor.getInfoSnippet(info.getId(), "", true));
                            }
                        }
                    }
                    break;
                    case All: {
                        // The whole snippet is updated in place, and it is moved first when the
                        // category changed.
                        if (todo) {
                            afterTimeLen = EditorUtils.setDataBeforeSave(cacheData, relatedCard);
                        }
                        // 如果类别发生了变化就移动正文
                        if (changedType) {
                            String nodeId = this.model.getCurrentType().getSubNode().getNodeId();
                            InfoSnippet newInfo = TfExplorerProcessor.moveInfoSnippet(info.getId(), nodeId);
                            // 将原有正文的附件数据复制到移动后的正文中
                            OISEditorTool.handleUnstrucData(info, newInfo);
                            info = newInfo;
                        }
                        info = transferMapToSnippet(cacheData, info, relatedCard);
                        UnstruData data = (UnstruData) cacheData.get("unstrudata_card");
                        if (data != null) {
                            info.setUnstruData(data);
                        }
                        if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(info)) {
                            return;
                        }
                        if (info.getSource() == null) {
                            InfoSource source = new InfoSource();
                            source.setSrcId("a3447940-3682-1350-c354-47e751052");
                            source.setSrcChannel("OriTimeFlow");
                            source.setSrcType(0);
                            info.setSource(source);
                        }
                        TimeInfo timeInfo = new TimeInfo();
                        timeInfo.setInfoSnippet(info);
                        timeInfo.setAfterTimeLen(afterTimeLen);
                        timeInfo.setRelateCard(this.model.getRelatedCard());
                        if ("4".equals(type)) { //如果是4，需要设置完成
                            timeInfo.setForceCompleted(true);
                        }
                        timeInfo.setUpdate(true);
                        Date currentTime = new Date();
                        info.getMainstruct().put("updatedtime", currentTime);
                        String result = null;
                        if (todo) {
                            result = TimeFlowServiceUtils.updateTodoInfo(timeInfo, actionType, null, false, true, false, true);
                        } else {
                            result = TimeFlowServiceUtils.updateTimeInfo(timeInfo, false);
                        }
                        if (result != null && !result.trim().isEmpty()) {
                            model.setInfoSnippet(OISEditorProcessor.getInfoSnippet(info.getId(), "", true));
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
        // The day fields read the model's snippet, which a successful save has just reloaded.
        if (!todo) {
            //计算回忆天数
            this.updateBeforeDayComp();
            //初始化距离下次纪念日
            this.updateAfterDayComp();
        }

        this.switchTemplateDirty = false;

        // info is the object that was saved, or the model's original snippet when no branch ran.
        controller.getEditor().setTitle((String) info.getMainstruct().get("localtitle"));
    }

    /**
     * 刷新编辑器内的周期组件的显示
     */
    public void refreshCycleComp() {
        /**
         * 刷新逻辑，当且仅当正文为Todo，正文ID非空且存在关联卡片时刷新，
         * 否则返回不刷新
         */
        InfoSnippet infoSnippet = this.model.getInfoSnippet();
        if (!TimeFlowUtil.isTodo(this.model.getCurrentType().getNode().getFullPathList())
                || (infoSnippet.getId() == null || infoSnippet.getId().trim().isEmpty())
                || this.model.getRelatedCard() == null) {
            return;
        }
        TimeCard relatedCard = this.model.getRelatedCard();
        Date initStart = relatedCard.getStart();
        CommonEditor cycleComp = editArea.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
        CycleEditTfEditor editor = (CycleEditTfEditor) cycleComp;
        // The cycle editor starts from the card's start and from the cycle JSON read from the
        // snippet.
        editor.setInitState(initStart, TimeFlowUtils.getCycleJson(infoSnippet));
    }

    private void showAnimate(boolean animate, InfoSnippet info) {
        if (info.getId() != null && !info.getId().isEmpty()) {
            // Only cards of type 3 for this snippet are checked.
            List<TimeCard> list = TimeFlowServiceUtils.getTimeCardByCondition("isid = '" + info.getId() + "' and type = " + 3);
            if (list != null && !list.isEmpty()) {
                // For a snippet that already has a type 3 card, that card decides: the animation
                // runs unless both its start and end types are 2.
                animate = list.get(0).getEndTimeType() != 2 || list.get(0).getStartTimeType() != 2;
            }
        }
        if (animate) {
            // The animation is started on a pool thread, not the event dispatch thread.
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The animation starts at the owning frame's screen location, which is read on
                    // the pool thread.
                    TimeFlowCacheManager.getMoveAnimate().startAnimate(FrameUtil.getParentFrame(TimeFlowEditorPanel.this).getLocationOnScreen(), ResourceUtil.ANIMATE_NOTIME);
                }
            });
        }
    }

    public AddAttachInfoButton getAddAttachInfoBtn() {
        return addAttachInfoBtn;
    }

    /**
     * The template switch flag counts toward dirtiness. clearDirty does not reset it; only a
     * completed save does.
     */
    public boolean isDirty() {
        if (this.editArea.isDirtyStrucData()
                || this.editArea.isDirtyUnstrucData()
                || this.switchTemplateDirty
                || this.annoViewProxy.getAnnoPane().isDirty()) {

            return true;
        }
        return false;
    }

    /**
     * Leaves switchTemplateDirty unchanged.
     */
    public void clearDirty() {
        this.editArea.clearDirty();
        this.annoViewProxy.getAnnoPane().clearDirty();
    }

    /**
     * Color indexes are written to the related card as color1 and color2 only when the field holds
     * an Integer. relatedCard must then be non-null.
     */
    private InfoSnippet transferMapToSnippet(Map<String, Object> result, InfoSnippet info, TimeCard relatedCard) {
        Map<String, Object> data = new HashMap<String, Object>();
        // The form values go under content and the current annotation tags under annotation.
        data.put("content", result);
        data.put("annotation", OISEditorTool.transAnnoList(this.annoViewProxy.getAnnoPane().getTags()));
        // OISEditorTool merges both into the snippet. Its result is the object returned and then
        // saved by the callers.
        InfoSnippet tmp_info = OISEditorTool.tranferISData(this.editArea, info, info.getIstemplate(), data);

        //根据颜色设置关联TimeCard中的Color属性
        Object obj = result.get("color");
        if (obj != null && (obj instanceof Integer)) {
            Integer colorIndex = (Integer) obj;
            JSONObject color = new JSONObject();
            try {
                // Both color slots get the same index. Example: index 4 gives color1 4 and color2
                // 4.
                color.put("color1", colorIndex);
                color.put("color2", colorIndex);
            } catch (JSONException ex) {
                OriLog.getLogger(TimeFlowEditorPanel.class).error(ex);
            }
            relatedCard.setColor(color);
        }

        return tmp_info;
    }

    /**
     * 把正文信息转换为编辑区的数据
     *
     * @param info
     * @return
     */
    private Map<String, Object> transferSnippetToMap(InfoSnippet info, TimeCard card) {
        HashMap<String, JComponent> compMap = this.editArea.getParser().getCompMap();
        HashMap<String, Td> tdMap = this.editArea.getConverter().getTdMap();
        // The base values come from the snippet's main structure, matched to the form's components
        // and cells.
        Map<String, Object> result = OISEditorTool.createMainStructMap(info, compMap, tdMap);
        //如果结果没有type的话，要进行如下处理,添加type的选项到框里
        Set<String> keySet = this.editArea.getConverter().getTdMap().keySet();
        for (String name : keySet) {
            // Label keys follow the same per-template suffix rule as in requireEditArea.
            if (name.contains("/sname")) {
                String template = this.model.getTemplate();
                if (template.equals("20601")) {
                    result.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name.replaceAll("/sname", "")));
                } else if (template.equals("20602")) {
                    result.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name.replaceAll("/sname", "") + 2));
                } else if (template.equals("20401")) {
                    result.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name.replaceAll("/sname", "") + 3));
                }

                if (name.contains("required")) {
                    LabelEditor labelEditor = (LabelEditor) editArea.getCompByFieldname(name);
                    labelEditor.setHorizontalAlignment(SwingConstants.LEFT);
                    labelEditor.setForeground(adapterUtil.getGlobalColor("RED"));
                    labelEditor.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
                }
            } else if (name.equalsIgnoreCase("type")) {
                if (this.model.getTypeOption() != null && !this.model.getTypeOption().isEmpty()) {
                    Map<String, Object> value = new HashMap<String, Object>();
                    value.put("option", this.model.getTypeOption());
                    // The type combo shows the model's options with the model's type selected.
                    value.put("input", this.model.getType());
                    result.put(name, value);
                }
            } else if (name.equalsIgnoreCase("color")) {
                Map<String, Object> value = new HashMap<String, Object>();
                int defaultIndex = this.model.getDefaultIndex();
                int selectIndex = this.model.getColorIndex();
                // Color takes the model's color index as the selection and its default index as
                // the default.
                value.put("selectindex", selectIndex);
                value.put("defaultindex", defaultIndex);
                result.put(name, value);
            } else if (name.equalsIgnoreCase("commu")) {
                // The commu field gets the latest-message summary built by getCommuEditorData.
                HashMap map = getCommuEditorData(info);
                result.put(name, map);
            }
            if (name.equalsIgnoreCase("aftertimelen")) {
                boolean isTodo = TimeFlowUtil.isTodo((String) info.getMainstruct().get("infocat"));
                if (isTodo) {
                    List<DatadictItem> items = OISEditorProcessor.lookDatadicts("before_timelength").getDictItems();

                    //排序思路：-1     0 开始时间   数字从小到大   abandon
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
                                } else {
                                    Double code1 = Double.parseDouble(item1.getCode());
                                    Double code2 = Double.parseDouble(item2.getCode());
                                    return (code1.compareTo(code2));
                                }
                            }
                        }
                    };
                    Collections.sort(items, comparator);
                    ArrayList<String> optVals = new ArrayList();  //存放显示用的值
                    ArrayList<String> optCodes = new ArrayList();
                    // Same ordering and de-duplication as in requireEditArea. Here the initial
                    // input comes from the field init value for "2005"/"aftertimelen".
                    for (int i = 0; i < items.size(); i++) {

                        if (items.get(i).getValue().equals("abandon")) {
                            continue;
                        }
                        if (!optVals.contains(items.get(i).getValue())) {
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        } else {
                            int index = optVals.indexOf(items.get(i).getValue());
                            optVals.remove(index);  //来做一个先进后出的顺序
                            optCodes.remove(index);
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        }
                    }
                    HashMap<String, Object> values = new HashMap<String, Object>();
                    values.put("option", optVals);
                    values.put("optioncode", optCodes);
                    // The lookup for "2005" and "aftertimelen" must return a record, because its
                    // field value is read at once.
                    String initValue = OISEditorProcessor.getISInitFieldValue("2005", "aftertimelen").getFieldvalue();
                    values.put("input", initValue);
                    result.put(name, values);
                }
            }
        }

        return result;
    }

    /**
     * 刷新前期回忆组件
     */
    public void updateBeforeDayComp() {
        // One day is 86,400,000 milliseconds.
        int millisOfDay = 1000 * 60 * 60 * 24;
        SimpleDateFormat format = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat2"));
        String name = "beforeday";
        String infoId = this.model.getInfoSnippet().getId();
        Date startDate = (Date) this.model.getInfoSnippet().getMainstruct().get("commemortime");
        // The field and its label are hidden for unsaved items or when commemortime is missing.
        if (infoId == null || infoId.isEmpty() || startDate == null) {
            this.editArea.display(name, false);
            this.editArea.display(name + "/sname", false);
        } else {
            Calendar current = Calendar.getInstance();
            current.set(Calendar.HOUR_OF_DAY, 0);
            current.set(Calendar.MINUTE, 0);
            current.set(Calendar.SECOND, 0);
            current.set(Calendar.MILLISECOND, 0);
            // Example: with a commemoration on 1 January and today 11 January, (11 Jan 00:00 minus
            // 1 Jan 00:00) divided by one day gives 10.
            long currTime = current.getTimeInMillis();

            Calendar target = Calendar.getInstance();
            target.setTime(startDate);
            target.set(Calendar.HOUR_OF_DAY, 0);
            target.set(Calendar.MINUTE, 0);
            target.set(Calendar.SECOND, 0);
            target.set(Calendar.MILLISECOND, 0);
            long startTime = target.getTimeInMillis();

            // Both ends were cut to local midnight, so this is a whole-day count. A negative value
            // means the commemoration is still ahead, and the field stays hidden.
            long beforeDay = (currTime - startTime) / millisOfDay;
            if (beforeDay < 0) {
                this.editArea.display(name, false);
                this.editArea.display(name + "/sname", false);
            } else {
                this.editArea.display(name, true);
                this.editArea.display(name + "/sname", true);

                // The localized template takes the year/month/day text and the total day count.
                String text = adapterUtil.getLocalString("TimeFlow_Editor_BeforeDay_Content");
                int positiveYear = 0, positiveMonth = 0, positiveDay = 0;
                // The two days are equal when the commemoration is today. The breakdown then stays
                // 0/0/0 and is shown as "0 days" below.
                if (current.after(target)) { //当前日期是否在目标时间之后
                    int nowYear = current.get(Calendar.YEAR);
                    int nowMonth = current.get(Calendar.MONTH) + 1;
                    int nowDay = current.get(Calendar.DAY_OF_MONTH);

                    int destYear = target.get(Calendar.YEAR);
                    int destMonth = target.get(Calendar.MONTH) + 1;
                    int destDay = target.get(Calendar.DAY_OF_MONTH);

                    if (nowYear > destYear) {
                        // Example: a target in 2020 and today in 2023 give 3 here, before the
                        // month and day check below.
                        positiveYear = nowYear - destYear;
                    }

                    // When today is 29 February, nowDay is lowered to 28 so a target on the 28th
                    // or earlier is not counted a day too far. If the target year is leap, this
                    // only happens for targets after February. If the target year is common, it
                    // always happens within four years. Beyond four years it happens only for
                    // targets in January or February.
                    if (2 == nowMonth && 29 == nowDay) {
                        if (isLeapYear(destYear)) {
                            //闰年直接减一天
                            if (destMonth > 2) {
                                nowDay = 28;
                            }
                        } else { //平年
                            if (positiveYear > 4) { //平年到闰年！
                                if (destMonth <= 2) {
                                    nowDay = 28;
                                }
                            } else { //没有到闰点！
                                nowDay = 28;
                            }
                        }

                    }

                    // The last year is not complete until today's month and day reach the target's
                    // month and day, so one year is taken back. Example: target 15 March, today 10
                    // January three years later: 3 becomes 2.
                    if (nowMonth < destMonth || (nowMonth == destMonth && nowDay < destDay)) {
                        positiveYear -= 1;
                    }

                    // Borrowed days use the length of the month before today's month, or the
                    // target's day when that month is shorter. Target 15 March of year Y, today 10
                    // January of Y+3: months 12-3+1-1 = 9, days 31-15+10 = 26 (December). The text
                    // reads 2 years 9 months 26 days.
                    Calendar prevMonth = (Calendar) current.clone();
                    prevMonth.add(Calendar.MONTH, -1);
                    int destMonthDays = Math.max(prevMonth.getActualMaximum(Calendar.DAY_OF_MONTH), destDay);
                    if (nowMonth < destMonth) {
                        positiveMonth = 12 - destMonth + nowMonth;
                        if (nowDay < destDay) {
                            positiveMonth -= 1;
                            positiveDay = destMonthDays - destDay + nowDay;
                        } else {
                            positiveDay = nowDay - destDay;
                        }
                    } else if (nowMonth > destMonth) {
                        positiveMonth = nowMonth - destMonth;
                        if (nowDay < destDay) {
                            positiveMonth -= 1;
                            positiveDay = destMonthDays - destDay + nowDay;
                        } else {
                            positiveDay = nowDay - destDay;
                        }
                    } else {
                        // Same month with the day not yet reached: the months wrap to 12-m+m-1 =
                        // 11. The year was already taken back above. Example: target 20 May, today
                        // 5 May one year later gives 0 years 11 months, with days 31-20+5 = 16.
                        if (nowDay < destDay) {
                            positiveMonth = 12 - destMonth + nowMonth - 1;
                            positiveDay = destMonthDays - destDay + nowDay;
                        } else {
                            positiveDay = nowDay - destDay;
                        }
                    }
                }
                StringBuilder dateValue = new StringBuilder();
                // Parts with a zero count are left out. Example: 0 years, 11 months, 16 days shows
                // only the months and the days.
                if (positiveYear > 0) {
                    dateValue.append(String.format(adapterUtil.getLocalString("TimeFlow_Editor_BeforeDay_ContentYear"), positiveYear));
                }
                if (positiveMonth > 0) {
                    dateValue.append(String.format(adapterUtil.getLocalString("TimeFlow_Editor_BeforeDay_ContentMonth"), positiveMonth));
                }
                if (positiveDay > 0) {
                    dateValue.append(String.format(adapterUtil.getLocalString("TimeFlow_Editor_BeforeDay_ContentDay"), positiveDay));
                }
                if (dateValue.toString().isEmpty()) { //若相差天数为0天，那么设置为0天
                    dateValue.append(String.format(adapterUtil.getLocalString("TimeFlow_Editor_BeforeDay_ContentDay"), 0));
                }
                // The resource text takes two arguments: the year/month/day breakdown first, then
                // the total day count.
                text = String.format(text, dateValue, beforeDay);
                TextFieldLabelEditor textEditor = (TextFieldLabelEditor) editArea.getCompByFieldname(name);
                // The field must be a TextFieldLabelEditor.
                textEditor.setValue(text);
            }
        }
    }

    /**
     * A year divisible by 4 is leap, except one divisible by 100 but not by 400.
     */
    private boolean isLeapYear(int _year) {
        // Example: 2024 is leap, 1900 is not, and 2000 is.
        return _year % 4 == 0 && (_year % 100 != 0 || _year % 400 == 0);
    }

    public int getDateByType(int type, long days) {
        return 0;
    }

    /**
     * 距离最近的纪念日
     */
    public void updateAfterDayComp() {
        int millisOfDay = 1000 * 60 * 60 * 24;
        SimpleDateFormat format = new SimpleDateFormat(adapterUtil.getLocalString("Cloud_Msg_TimeFormat2"));
        String name = "afterday";
        String infoId = this.model.getInfoSnippet().getId();
        Date startDate = (Date) this.model.getInfoSnippet().getMainstruct().get("commemortime");
        // Same hide rule as updateBeforeDayComp: unsaved items and a missing commemortime hide the
        // field and its label.
        if (infoId == null || infoId.isEmpty() || startDate == null) {
            this.editArea.display(name, false);
            this.editArea.display(name + "/sname", false);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long currTime = calendar.getTimeInMillis();

            //计算相关的纪念日
            Date nextDate = calculateNextDate(this.model.getInfoSnippet());
            // The same calendar is reused to cut the next anniversary to local midnight, after
            // today's midnight was read from it.
            calendar.setTime(nextDate);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long nextTime = calendar.getTimeInMillis();

            // Whole days from today's local midnight to the next anniversary's local midnight. It
            // is 0 when the anniversary is today.
            long afterDay = (nextTime - currTime) / millisOfDay;
            this.editArea.display(name, true);
            this.editArea.display(name + "/sname", true);

            String value = adapterUtil.getLocalString("TimeFlow_Editor_AfterDay_Content");
            String calendarType = (String) this.model.getInfoSnippet().getMainstruct().get("calendartype");
            // Calendar type "1" selects the lunar calendar for both the year arithmetic and the
            // displayed date text.
            boolean lunar = calendarType != null && calendarType.equals("1");
            if (lunar) {
                String time = ChineseCalendarUtils.solarToLunar(nextDate);
                // The localized template takes the day count first and the date text second.
                value = String.format(value, afterDay, time);
            } else {
                // The solar date is formatted with the pattern from Cloud_Msg_TimeFormat2.
                value = String.format(value, afterDay, format.format(nextDate));
            }
            TextFieldLabelEditor textEditor = (TextFieldLabelEditor) editArea.getCompByFieldname(name);
            textEditor.setValue(value);
        }
    }

    /**
     * 计算下次纪念日
     */
    private Date calculateNextDate(InfoSnippet info) {
        boolean lunar;
        // commemortime must be non-null here, which both callers check before calling.
        Date recentTime = (Date) info.getMainstruct().get("commemortime");
        Date currentTime = new Date();

        int recentYear, currentYear;
        String calendarType = (String) info.getMainstruct().get("calendartype");
        lunar = calendarType != null && calendarType.equals("1");

        if (lunar) {
            // In lunar mode both years are lunar years, so the loop counts lunar years.
            recentYear = ChineseCalendarUtils.getLunarYear(recentTime);
            currentYear = ChineseCalendarUtils.getLunarYear(currentTime);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(recentTime);
            recentYear = cal.get(Calendar.YEAR);
            cal.setTime(currentTime);
            currentYear = cal.get(Calendar.YEAR);
        }

        // When the stored date is not today, it is projected into each year, from its own year up
        // to the year after the current one. The first projection that falls today or later is
        // returned. If none does, the projection for next year is returned. Example: stored 10
        // June five years back, today 1 July: every year up to this one has passed, so 10 June
        // next year is returned.
        Date realDate = recentTime;
        if (!DateUtils.isSameDay(recentTime, currentTime)) {
            long millisOfDay = 1000 * 60 * 60 * 24;
            // Example: with the current year 2024, the projections run from the stored year up to
            // 2025.
            for (; recentYear < currentYear + 2; recentYear++) {
                realDate = recentTime;
                if (lunar) {
                    realDate = ChineseCalendarUtils.lunarChangeFieldToSolar(realDate, 801, recentYear);
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(realDate);
                    // Calendar.add clamps the day of month. A 29 February date projected into a
                    // common year becomes 28 February.
                    cal.add(Calendar.YEAR, recentYear - cal.get(Calendar.YEAR));
                    realDate = cal.getTime();
                }
                // Both sides are whole local calendar days since the epoch, shifted by the default
                // time zone offset. "Not past" means the projected day is today or later.
                long day = (realDate.getTime() + TimeZone.getDefault().getOffset(realDate.getTime())) / millisOfDay;
                long nowMillis = System.currentTimeMillis();
                long currDay = (nowMillis + TimeZone.getDefault().getOffset(nowMillis)) / millisOfDay;
                //不过期就直接返回
                if (day - currDay >= 0) {
                    return realDate;
                }
            }
            return realDate;
        } else { //下次纪念日等一年
            // A date stored as today itself projects one year ahead, so an anniversary created
            // today shows next year's date.
            recentYear++;
            if (lunar) {
                realDate = ChineseCalendarUtils.lunarChangeFieldToSolar(realDate, 801, recentYear);
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(realDate);
                cal.add(Calendar.YEAR, recentYear - cal.get(Calendar.YEAR));
                realDate = cal.getTime();
            }
            return realDate;
        }
    }

    public void share(String id) {
        ShareController shareController = new ShareController();
        List<String> infoIds = new ArrayList();
        // Sharing works through the main card. Without one, it is logged and nothing opens. The
        // card id must resolve to a card, because its info category and snippet id are read.
        String maincardId = TimeFlowUtils.getMainCardIdById(id);
        if (maincardId == null) {
            OriLog.getLogger(TimeFlowEditorPanel.class).error("share fail! the id " + id + " can't find maincard");
            return;
        }
        infoIds.add(maincardId);
        shareController.getModel().setTimecardIds(infoIds);
        // The card is fetched again by the given id to read its category and snippet id.
        TimeCard tfis = TimeFlowServiceUtils.getTimeCardById(id);
        shareController.getModel().setHasTodoOrMemo(TimeFlowUtil.isTodo(tfis.getInfocat()) || TimeFlowUtil.isMemoDay(tfis.getInfocat()));
        InfoSnippet lookInfosnippets = OISEditorProcessor.getInfoSnippet(tfis.getIsid(), null, false);
        if (lookInfosnippets != null) {
            shareController.getModel().setShareInfo(lookInfosnippets);
        }
        shareController.getModel().setJoinWay(2);

        shareController.setLockingFrame(controller.getEditor());
        shareController.startShare();
    }

    /**
     * Listeners are removed first so no explorer event reaches a panel that is being torn down.
     */
    public void close() {
        //RemoveListener
        OISEditorProcessor.removeExplorerListener(this);
        // The search panel's explorer listener is removed as well.
        OISEditorProcessor.removeExplorerListener(searchPanel);
        InfoSnippet info = this.model.getInfoSnippet();
        // The image editor is closed before the attachment file is deleted and the form destroyed.
        this.clearTempFile();

        String path = null;
        if (info.getUnstruData() != null) {
            path = info.getUnstruData().getPath();
        }
        // The file at the attachment path is deleted from disk when the editor closes.
        if (path != null && !path.trim().equals("")) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        // The form is destroyed last, after the image editor and file cleanup have used it.
        editArea.destory();
    }

    /**
     * 关闭的时候
     */
    public void clearTempFile() {
        ImageGroupEditor editor;
        // The addimage field may be absent, and only an image editor that exists is closed.
        editor = (ImageGroupEditor) editArea.getCompByFieldname("addimage");
        if (editor != null) {
            editor.closeEditor();
        }
    }

    public TimeFlowEditorModel getModel() {
        return model;
    }

    public TimeFlowEditorController getController() {
        return controller;
    }

    public List getDestPersonName() {
        // The form must have a destpersonname field whose value is a List.
        return (List) editArea.getCompByFieldname("destpersonname").getValue();
    }

    public String getLocalTitle() {
        // The localtitle field's value is cast to String.
        return (String) editArea.getCompByFieldname("localtitle").getValue();
    }

    public MainContentPanel getEditArea() {
        return editArea;
    }

    /**
     * 如果连接关系已经存在就不用新增无意义的连接关系
     *
     * @return 是否新增了连接
     */
    private boolean addReleation(String id) {
        // Linking a snippet to itself, or to a target it already links to, adds nothing and
        // returns false.
        if (id.equals(model.getInfoSnippet().getId())) {
            return false;
        }
        // The relations shown in the connect pane decide whether the target is already linked.
        List<Relation> relations = this.connectPane.getRelations();
        if (!relations.isEmpty()) {
            boolean alreadyLinked = false;
            for (int j = relations.size() - 1; j >= 0; j--) {
                // Relations are scanned from the end, and the first matching target stops the
                // scan.
                Relation rel = relations.get(j);
                String destisid = rel.getTgtInfoId();
                if (destisid != null && !destisid.isEmpty() && destisid.equals(id)) {
                    alreadyLinked = true;
                    break;
                }
            }
            if (alreadyLinked) {
                return false;
            } else {
                this.connectPane.addIsConnect(id);
                return true;
            }
        } else {
            this.connectPane.addIsConnect(id);
            return true;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The loading flag is applied on the event dispatch thread. True locks the toolbar and
        // false unlocks it.
        if (evt.getPropertyName().equals("loading")) {
            // The new value must be a non-null Boolean, because it is unboxed.
            final boolean loading = (boolean) evt.getNewValue();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateState(loading);
                }
            });
        } else if (evt.getPropertyName().equals("add_info_releation")) {
            // The new value must be a BasicViewData whose id is the snippet to link.
            BasicViewData data = (BasicViewData) evt.getNewValue();
            boolean add;
            add = addReleation(data.getId());
            // The alert closes after 1 second on success and after 3 seconds when the link is
            // refused.
            long delay = 1000;
            if (add) {
                alert = OISEditorTool.showAlertFrame(this, adapterUtil.getLocalString("Pips_Tip_AddContentSuc"), OConfirmFrame.ConfirmType.OK);
            } else {
                delay = 3000;
                alert = OISEditorTool.showAlertFrame(this, adapterUtil.getLocalString("Pips_Tip_AddContentFail"), OConfirmFrame.ConfirmType.INFORMATION);
            }
            // The timer task reads the alert field when it fires, so it closes the latest alert,
            // not necessarily the one shown with it.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (alert != null && !alert.isClosed()) {
                        alert.close();
                    }
                    // Cancelling ends the timer's own thread after its single run.
                    timer.cancel();
                }
            }, delay);
        } else if (evt.getPropertyName().equals("filename_changed")) {
            String newFilename = evt.getNewValue().toString();
            CommonEditor compLocaltitle = OISEditorTool.getCompByFieldname(this.editArea, "localtitle");
            // The title editor's value must be non-null, because toString is called on it.
            String localtitle = compLocaltitle.getValue().toString();
            // A new file name fills the title only while the title is empty, so a typed title is
            // never overwritten.
            if (StringUtils.isEmpty(localtitle) && !StringUtils.isEmpty(newFilename)) { //如果新文件名不为空，且标题为空
                compLocaltitle.setValue(newFilename);
            }
        }
    }

    /**
     * 切换类型
     *
     * @param type
     * @param subType
     */
    public void switchType(String type, String subType) {
        /**
         * 思路如下
         * 判断Todo的template属性，如果和当前模板一样，那么进行刷新工作，否则重新生成模板
         * 刷新工作：仅仅修改InfoSnippet中的一些mainstruct字段
         * 重新生成模板：获取原有模板的值，再设置一下刷新工作设置的那些字段
         */
        TimePercnode newType = this.model.getTypeNode(type);

        //如果两个type不同，那么就等同于切换
        if (!(newType.getNodeId().equals(this.model.getCurrentType().getNode().getNodeId()))) {
            // Only a different template forces a rebuild. Nodes sharing a template just update the
            // type and reset the color.
            String newTemplate = model.getTemplate(newType);
            // Both templates come from the model, and a new node with a null template would fail
            // the equals below.
            String currTemplate = model.getTemplate(this.model.getCurrentType().getNode());
            if (!(newTemplate.equals(currTemplate))) {
                // Marks the editor dirty even if no field changed; only a save clears this flag.
                this.switchTemplateDirty = true;
                // setType runs first so getTplPath below returns the new template's path.
                model.setType(type, subType);
                // The old form's values are saved into allFields before the panel is replaced.
                // Every key the new form also has takes its old value.
                Map<String, Object> oldResult = editArea.getResult();
                //刷新allFields
                model.setAllFields(oldResult);

                // The old form is removed from the host panel before the new one is added.
                panelLeft.removeAll();
                // The params are built the same way as in initEditArea, with the same two
                // listeners on unstrudata_card.
                Map<String, Object> params = OISEditorParamEngine.createMainStructParams();
                Map pipsParams = (Map) params.get("pips");
                pipsParams.put("istemplate", this.model.getInfoSnippet().getIstemplate());
                pipsParams.put("infosnippet", this.model.getInfoSnippet());
                Map listenerParams = (Map) params.get("listener");
                ArrayList<Map<String, Object>> unstrudataList = new ArrayList();
                Map<String, Object> listItem = new HashMap<String, Object>();
                listItem.put("eventType", "actionPerformed");
                listItem.put("listener", controller);
                unstrudataList.add(listItem);
                listItem = new HashMap<String, Object>();
                listItem.put("eventType", "propertyChange");
                listItem.put("listener", this);
                unstrudataList.add(listItem);
                listenerParams.put("unstrudata_card", unstrudataList);
                // getTplPath now names the new template, because setType ran above.
                editArea = TabelPanelFactory.createPanel(this.model.getTplPath(), params);
                panelLeft.add(editArea, BorderLayout.CENTER);
                // Labels and option lists are filled before the carried values are merged in.
                requireEditArea();
                Map<String, Object> newResult = editArea.getResult();

                //开始刷新新的MainStruct显示
                for (Map.Entry<String, Object> entry : newResult.entrySet()) {
                    // Example: a title typed on the old form is in allFields, and the new form has
                    // a title field, so it keeps the text. Keys that only the new form has keep
                    // their initial values.
                    if (model.getAllFields().containsKey(entry.getKey())) {
                        entry.setValue(model.getAllFields().get(entry.getKey()));
                    }
                }

                //修正类型ComBoxEditor的问题
                Object typeInput = newResult.remove("type");
                // A carried type that is not an option map is rebuilt from the model's options
                // with the model's type selected.
                if (!(typeInput instanceof Map)
                        && this.model.getTypeOption() != null && !this.model.getTypeOption().isEmpty()) {
                    Map<String, Object> value = new HashMap<String, Object>();
                    value.put("option", this.model.getTypeOption());
                    value.put("input", this.model.getType());
                    newResult.put("type", value);
                }
                //修正前期通知和后期明细的问题
                Object beforeTimeInput = newResult.remove("beforetimelen");
                if (beforeTimeInput != null && !(beforeTimeInput instanceof Map)) {
                    // Both reminder fields are rebuilt from the before-notify dictionary, with the
                    // carried value as input. A copy of the dictionary map is filled here.
                    Map<String, Object> beforeTimeMap = new HashMap(TfExplorerProcessor.getBeforeNotifyTimeDataDict());
                    beforeTimeMap.put("input", beforeTimeInput);
                    newResult.put("beforetimelen", beforeTimeMap);
                }
                Object afterTimeInput = newResult.remove("aftertimelen");
                if (afterTimeInput != null && !(afterTimeInput instanceof Map)) {
                    Map<String, Object> afterTimeMap = new HashMap(TfExplorerProcessor.getBeforeNotifyTimeDataDict());
                    afterTimeMap.put("input", afterTimeInput);
                    newResult.put("aftertimelen", afterTimeMap);
                }
                Object colorObj = newResult.remove("color");
                // A carried color that is not a map is reset to the model's default index.
                if (colorObj != null && !(colorObj instanceof Map)) {
                    Map<String, Object> color = new HashMap();
                    int defaultIndex = this.model.getDefaultIndex();
                    color.put("selectindex", defaultIndex);
                    color.put("defaultindex", defaultIndex);
                    newResult.put("color", color);
                }
                this.editArea.setResult(newResult);
                CommuEditor commuEditor = (CommuEditor) this.editArea.getCompByFieldname("commu");
                // The new commu editor replaces the stored listener and also gets the controller.
                addChangeListener(commuEditor);
                commuEditor.addListener(controller);

                if (TimeFlowUtil.isTodo(this.model.getCurrentType().getNode().getFullPathList())) {
                    //修改循环组件
                    Map<String, Object> startMap = (Map<String, Object>) this.editArea.getCompByFieldname("procstarttime").getValue();
                    // The start field must hold a map, and the cycle editor must be registered
                    // under its four joined field names.
                    CycleEditTfEditor editor = (CycleEditTfEditor) this.editArea.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
                    Date sTime = (Date) startMap.get("date");
                    Integer sType = (Integer) startMap.get("type");
                    CycleDatetime deadlineComp = editor.getCycleDeadlineComp();
                    // Same deadline handling as checkStartTimeAndEndTime. A null start time or a
                    // start of type 2 skips it.
                    if (sType != 2 && sTime != null) {
                        editor.setStartTime(sTime);
                        deadlineComp.getModel().setStartDate(sTime);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(sTime);
                        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
                        deadlineComp.setDefaultDate(cal.getTime());
                        String dateString = deadlineComp.getDate();
                        try {
                            if (dateString != null && !dateString.trim().isEmpty()) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date deadline = dateFormat.parse(deadlineComp.getDate());
                                if (deadline != null && (deadline.getTime() + TimeZone.getDefault().getOffset(deadline.getTime())) / (1000 * 60 * 60 * 24)
                                        < (sTime.getTime() + TimeZone.getDefault().getOffset(sTime.getTime())) / (1000 * 60 * 60 * 24)) {
                                    deadlineComp.setDate(null);
                                }
                            }
                        } catch (ParseException ex) {
                            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                        }
                    }
                    InfoSnippet infoSnippet = this.model.getInfoSnippet();
                    if (!(infoSnippet.getId() == null || infoSnippet.getId().trim().isEmpty())
                            && this.model.getRelatedCard() != null) {
                        TimeCard card = this.model.getRelatedCard();
                        Date initStart = card.getStart();
                        // For a saved item with a card, the cycle editor starts from the card's
                        // start and the snippet's cycle JSON, as in refreshCycleComp.
                        editor.setInitState(initStart, TimeFlowUtils.getCycleJson(infoSnippet));
                    }
                }
                this.revalidate();
                this.repaint();
            } else { // 同一模板时仅刷新颜色
                this.model.setType(type, subType);
                // With the same template, only the type and the color change, and the form stays
                // in place.
                OColorComboBoxEditor editor = (OColorComboBoxEditor) this.editArea.getCompByFieldname("color");
                if (editor != null) {
                    Map<String, Object> color = new HashMap();
                    int defaultIndex = this.model.getDefaultIndex();
                    color.put("selectindex", defaultIndex);
                    color.put("defaultindex", defaultIndex);
                    editor.setValue(color);
                }
                this.revalidate();
                this.repaint();
            }
            // Only a snippet whose id is null gets the "new" title with the node name. Saved ones
            // keep their title.
            if (this.model.getInfoSnippet().getId() == null) { // 未保存的TimeFlowEditor时才刷新标题
                // Example: a node named Work gives the new-item text followed by a space and Work.
                final String title = adapterUtil.getLocalString("TimeFlow_View_Toolbar_New") + " " + this.model.getCurrentType().getNode().getNodeName();
                if (controller.getEditor() != null) {
                    controller.getEditor().setTitle(title);
                }
            }
        } else { //如果是同一种类型，就直接更改model属性
            // For the same node, only the model's type is updated.
            this.model.setType(type, subType);
            this.revalidate();
            this.repaint();
        }

    }

    /**
     * Only one listener is kept. Each call replaces the previous one, and remove clears it
     * regardless of the argument.
     */
    public void addChangeListener(ChangeListener l) {
        listener = l;
    }

    public void removeChangeListener(ChangeListener l) {
        this.listener = null;
    }

    /**
     * 刷新完成按钮和面板数据
     */
    public void updatePanel() {
        // The completed button's icons and text follow the related card's state. The whole panel
        // is then refreshed.
        if (this.completedBtn != null) {
            Image[] images = new Image[3];
            // The related card must be non-null whenever the completed button exists.
            if (model.getRelatedCard().getCompleted()) {
                images[0] = adapterUtil.getLocalImage("timeflow/editor/uncompleted_enabled.png");
                images[1] = adapterUtil.getLocalImage("timeflow/editor/uncompleted_enabled.png");
                images[2] = adapterUtil.getLocalImage("timeflow/editor/uncompleted_disabled.png");
                this.completedBtn.setText(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_UnCompleted"));
            } else {
                images[0] = adapterUtil.getLocalImage("timeflow/editor/completed_enabled.png");
                images[1] = adapterUtil.getLocalImage("timeflow/editor/completed_enabled.png");
                images[2] = adapterUtil.getLocalImage("timeflow/editor/completed_disabled.png");
                this.completedBtn.setText(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_Completed"));
            }
            this.completedBtn.setButtonIcons(images);
            this.completedBtn.revalidate();
            this.completedBtn.repaint();
        }

        // refreshData runs after the button update, whether or not the button exists.
        this.refreshData(true);
    }

    public void showCommuRoom() {
        // Stops early when checkUser fails for the owning frame.
        if (!TimeFlowUtils.checkUser(FrameUtil.getParentFrame(this))) {
            return;
        }
        String infoId = this.model.getInfoSnippet().getId();
        if (infoId != null) {
            CommuRoom room = null;
            // All rooms linked to this snippet are fetched to find the one to open.
            List<CommuRoom> rooms = CommuService.getInstance().getRoomsByInfoId(infoId);
            CommuRoom latestRoom = null;
            // The first room is the fallback. The room holding the last message across all rooms
            // replaces it when such a message exists.
            if (rooms != null && !rooms.isEmpty()) {
                if (rooms != null && !rooms.isEmpty()) {
                    latestRoom = rooms.get(0);
                    CommuMessage commuMessage = CommuTool.getLastMessageByInfoid(rooms);
                    if (commuMessage != null) {
                        latestRoom = CommuService.getInstance().getRoom(commuMessage.getRoomId());
                    }
                }
            }
            // latestRoom stays null when the snippet has no rooms, and openCommuRoom receives it
            // as it is.
            InfoSnippet info = OISEditorProcessor.getInfoSnippet(infoId, "", false);
            // 将该事件监听直接通过弹出窗口来进行传递
            CommuRoomFrame roomFrame = CommuRoomFrameManager.getInstance().openCommuRoom(latestRoom, info, FrameUtil.getParentFrame(this));
            // The parent frame must be a TimeFlowEditor for this cast to succeed.
            roomFrame.setCommuInfoDownloadListener((TimeFlowEditor) FrameUtil.getParentFrame(this));
        } else {
            // For an item with a null id, a warning alert is shown and locked to the owning frame
            // instead.
            String msg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_CommuMessage_Unsaved_Tip");
            OAlertFrame alertdialog =
                    new OAlertFrame(
                            UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                            "TimeFlowFrame", msg, OConfirmFrame.ConfirmType.WARN);

            alertdialog.open();
            alertdialog.lockFrame(FrameUtil.getParentFrame(this));
        }
    }

    /**
     * Rebuilds the commu editor value from the stored rooms of the snippet.
     */
    public void refreshCommuEditor() {
        InfoSnippet node = this.model.getInfoSnippet();
        HashMap data = getCommuEditorData(node);
        CommuEditor commuEditor = (CommuEditor) this.editArea.getCompByFieldname("commu");
        commuEditor.setValue(data); //模拟刷新
        commuEditor.revalidate();
        commuEditor.repaint();
    }

    /**
     * 通过InfoSnippet来构造沟通组件的值
     *
     * @param info
     * @return
     */
    private HashMap getCommuEditorData(InfoSnippet info) {
        HashMap<String, Object> result = new HashMap();
        // The no-message tip is set in every case, so the editor has a text even when nothing else
        // is filled.
        result.put("data_tip", adapterUtil.getLocalString("Commu_NoMessage_Tip"));
        String infoId = info.getId();
        // Unsaved snippets get a disabled commu editor that shows only the no-message tip.
        if (infoId == null || infoId.isEmpty()) {
            result.put("enable", false);
        } else {
            result.put("enable", true);
            CommuService service = CommuService.getInstance();
            List<CommuRoom> rooms = service.getRoomsByInfoId(infoId);
            if (rooms != null && !rooms.isEmpty()) {
                // The room ids are copied into an int array for the last-message query.
                int roomIds[] = new int[rooms.size()];
                for (int i = 0; i < rooms.size(); i++) {
                    roomIds[i] = rooms.get(i).getRoomId();
                }
                // Only the newest message across all rooms of this snippet is shown, together with
                // the message count of its room.
                CommuMessage message = service.getLastMessageByRoomIds(roomIds);
                if (message != null) {
                    CommuRoom room = null;
                    // The room is matched by the id of the newest message.
                    for (CommuRoom rm : rooms) {
                        if (rm.getRoomId() == message.getRoomId()) {
                            room = rm;
                        }
                    }
                    if (room != null) {
                        String uName = null;
                        BufferedImage avatar = null;
                        // The sender is looked up as a member of the message's room by its user
                        // id.
                        CommuMember sender = service.getMemberByUserId(room.getRoomId(), message.getSender());
                        int bsnType = message.getBsnType();
                        // Business types 2 and 6 to 11 are shown with the system name and avatar.
                        // Other types use the sender's name, falling back to the user id, and the
                        // sender's avatar, falling back to the default head image.
                        if (bsnType == 2
                                || bsnType == 6
                                || bsnType == 7
                                || bsnType == 8
                                || bsnType == 9
                                || bsnType == 10
                                || bsnType == 11) {//系统消息
                            uName = adapterUtil.getLocalString("TimeFlow_MsgCenter_CommuMsg_SystemType1");
                            avatar = (BufferedImage) adapterUtil.getGlobalImage("basic/head/system_head.png");
                        } else {
                            if (sender != null) {
                                uName = sender.getFullName();
                            }
                            uName = (uName != null) ? uName : message.getSender();
                            if (sender != null && sender.getAvatar() != null) {
                                try {
                                    // ImageIO.read returns null for bytes it cannot decode, and
                                    // the default head image is used then.
                                    avatar = ImageIO.read(new ByteArrayInputStream(sender.getAvatar()));
                                } catch (IOException ex) {
                                    OriLog.getLogger(TimeFlowEditorPanel.class).error(OriLog.logStack(ex));
                                }
                            }
                            if (avatar == null) {
                                avatar = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");
                            }
                        }
                        result.put("message_sender", uName);
                        result.put("message_headportrait", avatar);

                        String currUserId = null;
                        DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
                        // Without a current cloud user, currUserId stays null for
                        // buildMessageBody.
                        if (cloudUser != null) {
                            currUserId = cloudUser.getUserId();
                        }
                        String content = buildMessageBody(message, sender, currUserId);
                        result.put("message_content", content);
                        // The receive time must be non-null, since its millisecond value is
                        // stored.
                        result.put("message_time", message.getReceiveTime().getTime());
                        // The count shown is the message count of the room that holds the newest
                        // message.
                        result.put("message_count", room.getMsgCount());
                    }
                }
            }
        }

        return result;
    }

    private String buildMessageBody(CommuMessage message, CommuMember sender, String currUserId) {
        // The content starts empty, so types 2, 6, 10 and 11 without usable data return an empty
        // string.
        String content = "";
        //消息内容
        int bsnType = message.getBsnType();
        // Types 3 and 4 return the receiver tip directly. All other types fall through to the
        // shared return below.
        switch (bsnType) {
            case 1:
                // Type 1 shows the body's data string, or an empty string when it is absent.
                content = message.getContent().getBody().optString("data", "");
                break;
            case 2: {
                JSONObject body = message.getContent().getBody();
                Object data = body != null ? body.opt("data") : null;
                if (data != null) {
                    // A plain string is the id of one invited member. A JSON object holds an
                    // inviter and an invitee, and either one is shown as "yourself" when it is the
                    // current user.
                    if (data instanceof String) { //一般群聊邀请
                        CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), body.optString("data"));
                        String uName = (member != null && member.getFullName() != null)
                                ? member.getFullName() : body.optString("data");
                        content = adapterUtil.getLocalString("TimeFlow_MsgCenter_CommuMsg_SystemType2") + uName + adapterUtil.getLocalString("CommuDetails_MessageBox_JoinCommu");
                    } else if (data instanceof JSONObject) {//定向邀请
                        JSONObject jsonData = (JSONObject) data;
                        //邀请人
                        String inviterUserId = jsonData.optString("inviter", "");
                        //被邀请人
                        String inviteeUserId = jsonData.optString("invitee", "");

                        // The current user must be non-null on this path.
                        String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                        String inviterName = inviterUserId;
                        if (curUserId.equals(inviterUserId)) {
                            inviterName = adapterUtil.getLocalString("Commu_Label_YourSelf");
                        } else {
                            CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), inviterUserId);
                            if (member != null) {
                                inviterName = member.getFullName();
                            }
                        }

                        String inviteeName = inviteeUserId;
                        if (curUserId.equals(inviteeUserId)) {
                            inviteeName = adapterUtil.getLocalString("Commu_Label_YourSelf");
                        } else {
                            CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), inviteeUserId);
                            if (member != null) {
                                inviteeName = member.getFullName();
                            }
                        }

                        content = adapterUtil.getLocalString("TimeFlow_MsgCenter_CommuMsg_SystemType2")
                                + inviterName + " " + adapterUtil.getLocalString("Commu_Tip_Member_Invite1")
                                + " " + inviteeName + " " + adapterUtil.getLocalString("Commu_Tip_Member_Invite2");
                    }
                }
            }
            break;
            case 3:
            case 4: {
                JSONObject bodyJson = message.getContent().getBody();
                String comment = bodyJson.optString("data", "");
                String names = buildReceiverNamesByIds(message, currUserId);
                String tipPre = adapterUtil.getLocalString("CommuDetails_MessageBox_CommentTip_Pre");
                String tipPost = adapterUtil.getLocalString("CommuDetails_MessageBox_CommentTip_Post");
                // Example: the receiver name Ann and the comment ok give the pre-tip, Ann, the
                // post-tip and ok joined with no spaces.
                return tipPre + names + tipPost + comment;
            }
            case 5: {
                String name = (sender != null) ? sender.getFullName() : null;
                name = (name != null) ? name : "";
                String modifyTip = null;
                if (this.model.getInfoSnippet().getFullpathList().contains("2005")) {
                    modifyTip = adapterUtil.getLocalString("CommuDetails_MessageBox_Todo_ModifyInformTip");
                } else {
                    modifyTip = adapterUtil.getLocalString("CommuDetails_MessageBox_Memorail_ModifyInformTip");
                }
                return name + modifyTip;
            }
            case 6: {
                //退出、移除
                JSONObject body = message.getContent().getBody();
                Object data = body.opt("data");
                if (data != null && data instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) data;
                    int quitType = jsonData.optInt("quittype");
                    String userIds = jsonData.optString("quituserids", "");
                    //用户id
                    String[] userIdArr = userIds.split(",");
                    // Example: "u1,me,u2" with me as the current user gives yourself、A、B, where A
                    // and B are the names of u1 and u2.
                    List<CommuMember> members = CommuService.getInstance().queryMemberByRoomId(message.getRoomId());
                    String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                    StringBuilder uNames = new StringBuilder();
                    // Names are joined with "、", and the current user is always moved to the front
                    // as "yourself".
                    for (String userId : userIdArr) {
                        if (!curUserId.equals(userId)) {
                            //其他人
                            CommuMember member = null;
                            for (CommuMember mem : members) {
                                if (mem.getUserId().equals(userId)) {
                                    member = mem;
                                    break;
                                }
                            }
                            String uName = userId;
                            if (member != null) {
                                uName = member.getFullName();
                            }

                            if (uNames.length() > 0) {
                                uNames.append("、").append(uName);
                            } else {
                                uNames.append(uName);
                            }
                        } else {
                            //自己
                            if (uNames.length() > 0) {
                                uNames.insert(0, adapterUtil.getLocalString("Commu_Label_YourSelf") + "、");
                            } else {
                                uNames.insert(0, adapterUtil.getLocalString("Commu_Label_YourSelf"));
                            }
                        }
                    }

                    String tip = "";
                    // Quit type 1 and 2 select different tips. Any other type leaves the tip
                    // empty.
                    if (1 == quitType) {
                        //主动退出
                        tip = adapterUtil.getLocalString("Commu_Tip_Member_Quit");
                    } else if (2 == quitType) {
                        //被移除
                        tip = adapterUtil.getLocalString("Commu_Tip_Member_Remove");
                    }
                    // The leading system label, the names and the quit tip form the text, with a
                    // space before the tip.
                    content = adapterUtil.getLocalString("TimeFlow_MsgCenter_CommuMsg_SystemType2") + uNames.toString() + " " + tip;
                }
            }
            break;
            case 7:
                //暂停讨论
                content = adapterUtil.getLocalString("TimeFlow_MsgCenter_CommuMsg_SystemType2") + adapterUtil.getLocalString("Commu_Tip_RoomSuspend");
                break;
            case 8:
                //恢复讨论
                content = adapterUtil.getLocalString("TimeFlow_MsgCenter_CommuMsg_SystemType2") + adapterUtil.getLocalString("Commu_Tip_RoomRecover");
                break;
            case 9:
                //解散讨论
                content = adapterUtil.getLocalString("TimeFlow_MsgCenter_CommuMsg_SystemType2") + adapterUtil.getLocalString("Commu_Tip_RoomDisband");
                break;
            case 10: {
                //关联内容更新
                JSONObject body = message.getContent().getBody();
                Object data = body.opt("data");
                if (data != null && data instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) data;
                    String userId = jsonData.optString("userid", "");
                    String uName = userId;
                    String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                    if (curUserId.equals(userId)) {
                        uName = adapterUtil.getLocalString("Commu_Label_YourSelf");
                    } else {
                        CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), userId);
                        if (member != null) {
                            uName = member.getFullName();
                        }
                    }

                    // The room's name is used as the title of the updated content, or an empty
                    // string when the room is not found.
                    CommuRoom room = CommuService.getInstance().getRoom(message.getRoomId());
                    String title = "";
                    if (room != null) {
                        title = room.getRoomName();
                    }

                    content = adapterUtil.getLocalString("TimeFlow_MsgCenter_CommuMsg_SystemType2") + uName + " "
                            + adapterUtil.getLocalString("Commu_Tip_InfoUpd") + title;
                }
            }
            break;
            case 11: {
                //讨论组名更新
                JSONObject body = message.getContent().getBody();
                Object data = body.opt("data");
                if (data != null && data instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) data;
                    String userId = jsonData.optString("userid", "");
                    String roomName = jsonData.optString("roomname", "");
                    String uName = userId;
                    String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                    if (curUserId.equals(userId)) {
                        uName = adapterUtil.getLocalString("Commu_Label_YourSelf");
                    } else {
                        CommuMember member = CommuService.getInstance().getMemberByUserId(message.getRoomId(), userId);
                        if (member != null) {
                            uName = member.getFullName();
                        }
                    }

                    // The new room name sits between the two localized parts of the rename tip.
                    content = adapterUtil.getLocalString("TimeFlow_MsgCenter_CommuMsg_SystemType2") + uName + " "
                            + adapterUtil.getLocalString("Commu_Tip_RoomNameUpd_1") + roomName + adapterUtil.getLocalString("Commu_Tip_RoomNameUpd_2");
                }
            }
            break;
            // Any other business type shows the not-supported text.
            default:
                //暂不支持的消息
                content = adapterUtil.getLocalString("TimeFlow_CommuMessage_NotSupport");
                break;
        }
        return content;
    }

    private String buildReceiverNamesByIds(CommuMessage message, String currUserId) {
        String ids = message.getReceivers();
        //若无接受者ID，那么直接返回空字符串就是了
        if (ids == null || ids.isEmpty()) {
            return "";
        }

        // When the receivers include the current user and someone else sent the message, the
        // single self label replaces all names.
        String sender = message.getSender();
        //若接受者ID中包括自己且消息不是自己发自己的，那么直接返回“我”，否则其它的在for里面做处理
        if (ids.contains(currUserId) && sender != null && !sender.equals(currUserId)) {
            return adapterUtil.getLocalString("CommuDetails_MessageBox_Self");
        }

        // Each receiver is looked up among the room members first, then among local social users,
        // and falls back to the raw id. Names are joined with ",".
        String[] receiverArr = ids.split(",");
        //先在会话组成员中查找，没有找到时再去总库中查找，仍找不到则用UserId顶替
        List<CommuMember> mems = CommuService.getInstance().queryMemberByRoomId(message.getRoomId());
        // Example: "a,b,c", where a is a room member named Ann, b is only a local social user
        // named Bob and c is unknown, gives "Ann,Bob,c".
        StringBuilder names = new StringBuilder();
        for (String id : receiverArr) {
            boolean find = false;
            for (CommuMember mem : mems) {
                if (id != null && id.equals(mem.getUserId())) {
                    find = true;
                    if (names.toString() != null && !names.toString().isEmpty()) {
                        // A member without a full name shows its user id.
                        String uName = (mem.getFullName() != null) ? mem.getFullName() : mem.getUserId();
                        names.append(",").append(uName);
                    } else {
                        String uName = (mem.getFullName() != null) ? mem.getFullName() : mem.getUserId();
                        names.append(uName);
                    }
                }
            }
            if (!find) { //如果Member中没有，那么试着在总库中找一下
                SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(id);
                if (socialUser != null) {
                    if (names.toString() != null && !names.toString().isEmpty()) {
                        String uName = (socialUser.getFullName() != null) ? socialUser.getFullName() : socialUser.getUserId();
                        names.append(",").append(uName);
                    } else {
                        String uName = (socialUser.getFullName() != null) ? socialUser.getFullName() : socialUser.getUserId();
                        names.append(uName);
                    }
                } else {
                    String uName = id;
                    if (names.toString() != null && !names.toString().isEmpty()) {
                        names.append(",").append(uName);
                    } else {
                        names.append(uName);
                    }
                }
            }
        }
        return names.toString();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        //这里存储了editor
        String isid = getModel().getInfoSnippet().getId();
        // The editor is cached under the snippet id, which is still null or empty for unsaved
        // snippets.
        TimeFlowCacheManager.setEditor(isid, (TimeFlowEditor) FrameUtil.getParentFrame(this));
        initRoomId();
    }

    @Override
    public void fireISEditorModelChanged(ISEditorModelChangeEvent modelChangeEvent) {
        int changeType = modelChangeEvent.getChangeType();
        switch (changeType) {
            // Change type 13 refreshes the connection table from the model snippet's relations.
            // The refresh is queued on the event dispatch thread.
            case 13:
                SwingUtilities.invokeLater(() -> {
                    updateConnectpane(modelChangeEvent.getData().toString());
                });
                break;
            default:
                break;
        }
    }

    private void updateConnectpane(String isid) {
        // Returns early when the connect pane was never built, as when init stopped on an error.
        if (this.connectPane == null) {
            return;
        }
        InfoSnippet info = model.getInfoSnippet();
        if (info == null) {
            return;
        }
        // The table is rebuilt from the model snippet's relations, not from a fresh query.
        this.connectPane.refreshTable(null, info.getRelations());
        this.connectPane.revalidate();
        this.connectPane.repaint();
    }

    @Override
    public void explorerStateChanged(ExplorerEvent ee) {
        // Unsaved snippets can carry temporary relations, so no event refreshes the connect pane
        // for them.
        int eventType = ee.getEventType();
        InfoSnippet info = model.getInfoSnippet();
        /** 用户存储还没有保存过的可能产生临时relation虚拟关联，不应该刷新Connectpane */
        if (StringUtils.isEmpty(info.getId())) {
            return;
        }
        switch (eventType) {
            // Type 21 is accepted and ignored.
            case 21:
                break;
            case 22: {
                String changedIsid = (String) ee.getParams().get("isid");
                // Changes to this editor's own snippet reload relations with a delay, but only
                // when the event carries the info. The changed row is refreshed in every case.
                if (info.getId().equals(changedIsid) && ee.getParams().get("info") != null) {
                    model.startLoadRelationDataDelay(info); //延迟执行
                }

                // The row of the changed snippet is refreshed whether or not it is this editor's
                // own snippet.
                this.connectPane.refreshTableInfo(changedIsid);
            }
            break;
            case 32:
            case 35: {
                IsView changedView = (IsView) ee.getParams().get("group");
                // Group events 32 and 35 refresh that group's row. The event must carry an IsView
                // under group.
                this.connectPane.refreshTableGroup(changedView.getId());
            }
            break;
            case 33:
            case 36: {
                //如果可以匹配上强连接关系组，那么刷新强关系组
                IsView changedView = (IsView) ee.getParams().get("group");
                // A group change reloads relations only when that group is linked from this
                // snippet.
                if (this.connectPane.containsGroup(changedView.getId())) {
                    model.startLoadRelationDataDelay(info);
                }
            }
            break;
            case 23:
            case 24: {
                //同时判断添加的信息是不是匹配的
                String changedIsid = (String) ee.getParams().get("isid");
                // An info change reloads relations only when that info is linked here.
                if (this.connectPane.containsInfo(changedIsid)) {
                    model.startLoadRelationDataDelay(info);
                }
            }
            break;
            case 26: {
                HashMap<String, Object> params = ee.getParams();
                if (params != null) {
                    String srcinfoid = (String) params.get("srcinfoid");
                    String tgtinfoid = (String) params.get("tgtinfoid");
                    // Type 26 reloads relations when this snippet is either end of the changed
                    // relation.
                    if (info.getId().equals(srcinfoid)) {
                        model.startLoadRelationData(info);
                    } else if (info.getId().equals(tgtinfoid)) {
                        model.startLoadRelationData(info);
                    }
                }
            }
            break;
            case 27: {
                HashMap<String, Object> params = ee.getParams();
                if (params != null) {
                    String srcinfoid = (String) params.get("srcinfoid");
                    String tgtinfoid = (String) params.get("tgtinfoid");
                    // As source, the relations are fetched synchronously and set on the snippet
                    // without a reload. As target, a full reload is started.
                    if (info.getId().equals(srcinfoid)) {
                        List<Relation> relations = OISEditorProcessor.getIsRelations(srcinfoid);
                        info.setRelations(relations);
                    } else if (info.getId().equals(tgtinfoid)) {
                        model.startLoadRelationData(info);
                    }
                }
            }
            break;
            default:
        }
    }

    public void refreshShowVip(boolean showVip) {
        // The color button is absent outside "2005" paths, so the call is skipped there.
        if (this.colorBtn != null) {
            this.colorBtn.setShowVip(showVip);
        }
    }

    public String getSubjectId() {
        // The subject id is derived from the model's current snippet, so it follows any snippet a
        // save has loaded.
        return TimeFlowUtils.getSubjectIdByInfoSnippet(this.model.getInfoSnippet());
    }
}
