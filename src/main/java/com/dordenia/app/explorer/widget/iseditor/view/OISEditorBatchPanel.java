/*
 * Builds and drives the batch editing view for info snippets. The view has a toolbar strip and a
 * horizontal split: editing pages sit on the left, and tabbed annotation, relation and search
 * panes sit on the right. An optional group list sits below the pages, and previous/next arrow
 * labels float above everything. Each info id gets its own page, toolbar, annotation proxy,
 * relation pane and search panel, kept in id-keyed maps and selected through CardLayouts whose
 * cards are named by that id. The constructor only hands loading to the model, which reports back
 * through fireISEditorModelChanged; change type -5 runs init, calParameters and addComponents, and
 * later types drive saving, switching, removal and commu actions. Dirty checking, handleDirtyData
 * and the save-complete branch walk through every changed snippet before a switch or close goes
 * on, while changeView and doAfterClosed tear the view down and the volatile destoryed flag makes
 * late queued tasks return early.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.basic.CycleDatetime;
import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.basic.OISGroupList;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorBatchController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.InfoData;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.AddAttachInfoUtil;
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
import com.dordenia.app.explorer.widget.iseditor.view.share.InfoDataTransUtil;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboxRemindEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeOptionalEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OInitialRecordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalFolder;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.VerticalFolderModel;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.app.explorer.widget.sync.ExplorerAutoSyncManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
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
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BorderLayout;
import java.awt.CardLayout;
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
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
 * 编辑区编辑组合面板-批次编辑
 * 
 */
public class OISEditorBatchPanel extends OISEditorPanel implements ComponentListener, ExplorerListener {

	/**
	 * 批次模式的Model
	 */
	private OISEditorBatchModel model;
	/**
	 * 批次模式的Controller
	 */
	private OISEditorBatchController controller;
	/**
	 * 分隔组件
	 */
	private OSplitPane splitPane;
	/**
	 * 功能栏面板
	 */
	private JPanel panelFunction;
	/**
	 * 左面板
	 */
	private JPanel panelLeft;
	/**
	 * 编辑面板
	 */
	private JPanel panelMainContent;
	/**
	 * 右面板
	 */
	private JPanel panelRight;
	/**
	 * 标注元素面板
	 */
	private JPanel panelSearchAndAnno;
	/**
	 *标注元素CardLayout
	 */
	private CardLayout cardLayoutSearchAndAnno;
	/**
	 * 功能栏CardLayout
	 */
	private CardLayout cardlayoutFunction;
	/**
	 * 信息片组列表面板
	 */
	private OISGroupList groupListPane;
	/**
	 * 编辑面板布局
	 */
	private CardLayout cardLayout;
	/**
	 * 信息片组列表项的默认图标
	 */
	private Image image;
	/**
	 * 信息片组列表面板High
	 */
	private int groupListHeight;
	/**
	 * 缓存Page
	 */
	private Map<String, MainContentPanel> mapMainContentPanel;
	/**
	 * 标注面板
	 */
	private Map<String, AnnoViewProxy> mapAnnoViewProxy;
	/**
	 * 关联面板
	 */
	private Map<String, OISConnectPaneGroup> mapConnectPanel;
	/**
	 * 搜索面板
	 */
	private Map<String, OISSearchPanel> mapSearchPanel;
	/**
	 * 缓存存在unstrucEditor编辑器的mainContentPanel
	 */
	private Map<JComponent, String> mapUnstrucEditor;
	/**
	 * 缓存工具栏按钮
	 */
	private Map<String, Map<String, JComponent>> mapToolbarButton;
	/**
	 * pips路径切换按钮
	 */
	private Map<String, OPercPathSwitchButton> mapSwitcher;
	/**
	 * 添加附加信息按钮时弹出的菜单
	 */
	private Map<String, OPopupMenu> mapAttachPopupMenu;
	/**
	 * 添加附加信息按钮ODropDownButton时弹出的菜单
	 */
	private OPopupMenu popupMenuAddAttachWay;
	/**
	 * 是否初始化
	 */
	private boolean init = false;

	/**
	 * Fold handle placed above the group list; addISGroupComp creates it only when the model shows
	 * a group, so it stays null otherwise and calParameters skips it. Its up state starts as the
	 * inverse of the model's down flag.
	 */
	private VerticalFolder verticalFolder;
	
	/**
	 * Normal and pressed images for the previous arrow, loaded in init. calParameters sizes both
	 * arrow rectangles from imageLast alone, so the next arrow is laid out with the previous
	 * image's width and height.
	 */
	private Image imageLast;
	private Image imageLastPress;
	/**
	 * Normal and pressed images for the next arrow; the listeners in init swap the label icon
	 * between them on press, release, hover and exit.
	 */
	private Image imageNext;
	private Image imageNextPress;
	
	/**
	 * Arrow labels that float above the split pane on layer 200 of the layered pane; a click
	 * clears the model's full-screen and group-pane flags and calls changeToNext with the model's
	 * previous or next ids.
	 */
	private JLabel labelLast;
	private JLabel labelNext;
	
	/**
	 * Arrow bounds rebuilt on every calParameters call: the same y for both, the previous arrow at
	 * x 0 and the next arrow flush with the right edge of the work panel.
	 */
	private Rectangle rectLast;
	private Rectangle rectNext;
	/**
	 * 打开性能记录
	 */
	private PerformLogger performLogger = new PerformLogger();
	/**
	 * 下部面板
	 */
	private JPanel panelBottom;
	
	/**
	 * 组件是否销毁
	 */
	private volatile boolean destoryed = false;

	/**
	 * 构造函数
	 * 
	 * @param model
	 *            {@link OISEditorPanelModel}
	 */
	public OISEditorBatchPanel(OISEditorPanelModel model) {
		super(model);
		// The batch panel works only with the batch model; any other OISEditorPanelModel fails
		// this cast with ClassCastException.
		this.model = (OISEditorBatchModel) model;
		// Listening is set up before the load starts so that the change events the model fires,
		// including type -5 which builds the whole UI, reach fireISEditorModelChanged.
		this.model.addISEditorModelChangeListener(this);
		// The controller receives both the model and this panel, and most buttons, menus,
		// listeners and folder events created later are wired back to it.
		controller = new OISEditorBatchController(this.model);
		controller.setModel(this.model);
		controller.setPanel(this);
		// At this point only the waiting panel from the base class exists; it shows the wait tip
		// until the -5 handler hides it.
		waitingPanel.getModel().setTips(adapter.getLocalString("ISEditor_BatchPanel_Tip_Wait"));
		waitingPanel.repaint();
		// No child components are built here: init, calParameters and addComponents run later on
		// the Swing thread from the -5 change event.
		this.model.startInitFirstThread();
	}

	/**
	 * Builds the components for the model's current id only; later ids get theirs from
	 * createNewPage. It runs once, from the -5 handler, after that handler has checked that the
	 * model has at least one id and one info data entry. The id-keyed maps created first are the
	 * registries every other method reads, so any call that needs them before init finds them
	 * null.
	 */
	private void init() {
		mapMainContentPanel = new HashMap<String, MainContentPanel>();
		mapAnnoViewProxy = new HashMap<String, AnnoViewProxy>();
		mapConnectPanel = new HashMap<String, OISConnectPaneGroup>();
		mapSearchPanel = new HashMap<String, OISSearchPanel>();
		mapUnstrucEditor = new HashMap<JComponent, String>();
		mapToolbarButton = new HashMap<String, Map<String, JComponent>>();
		mapSwitcher = new HashMap<String, OPercPathSwitchButton>();
		// Group list height is zero unless a group is shown; addISGroupComp reads the same size
		// again and resetISGroupList uses this value to expand the list.
		if (model.isNeedShowGroup()) {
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
		// Pages go on the left and the annotation, relation and search column on the right. The
		// component listener routes resizes to switchSplitSize, and the controller receives the
		// divider's folder events.
		splitPane = new OSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, panelLeft, panelRight);
		splitPane.addComponentListener(this);
		splitPane.addHorizontalFolderListener(controller);
		splitPane.setContinuousLayout(true);
		splitPane.setBorder(null);
		splitPane.setOpaque(false);
		// The divider uses the same base size as the vertical fold handle, and one-touch arrows
		// are off because folding goes through the horizontal folder listener.
		splitPane.setDividerSize(adapter.getLocalBaseSize("ISEDITOR_COMP_FOLDER_SIZE"));
		splitPane.setOneTouchExpandable(false);

		// One card per id, named by the id, each holding that id's tabbed annotation/relation and
		// search pane.
		panelSearchAndAnno = new JPanel();
		panelSearchAndAnno.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
		cardLayoutSearchAndAnno = new CardLayout();
		panelSearchAndAnno.setLayout(cardLayoutSearchAndAnno);

		// The three buttons above the right column send the action commands PROP, USAGE and TRACE
		// to the controller; they are built once and shared by all ids, not rebuilt per page.
		OButtonEx btnProperty = createButton(adapter.getLocalString("Pips_Menu_Prop"), "PROP");// 属性
		OButtonEx btnUsage = createButton(adapter.getLocalString("Pips_Menu_Usage"), "USAGE");// 使用
		OButtonEx btnTrace = createButton(adapter.getLocalString("Pips_Menu_Trace"), "TRACE");// 追踪

		JPanel panelMoreInfo = new JPanel();
		panelMoreInfo.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setHgap(model.getSpace());
		panelMoreInfo.setLayout(flowLayout);

		// The three buttons split the connect-column width after six spacings are taken out; for a
		// width of 300 and spacing 6, each is (300 - 36) / 3 = 88 pixels wide. Integer division
		// drops any remainder.
		int btnW = (LayoutUtil.getConnectWidth() - model.getSpace() * 6) / 3;
		btnProperty.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
		btnUsage.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
		btnTrace.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));

		panelMoreInfo.add(btnProperty);
		panelMoreInfo.add(btnUsage);
		panelMoreInfo.add(btnTrace);
		// The strip is one button high plus one spacing above and one below.
		panelMoreInfo.setPreferredSize(new Dimension(LayoutUtil.getConnectWidth(), btnProperty
				.getDefaultSize().height + model.getSpace() * 2));
		panelRight.add(panelMoreInfo, BorderLayout.NORTH);

		OTabbedPane tabbedPane = createSearchAndAnnoPane();
		// MigLayout with an inset of one spacing, one growing column and two growing rows weighted
		// 30 and 70 percent: annotations on top, relations below.
		JPanel panelAnnoAndConnect = new JPanel(new MigLayout("inset " + model.getSpace(),
				"[grow]", "[grow,30%][grow,70%]"));
		panelAnnoAndConnect.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
		// The proxy must be stored under the id before createMainContentPanel runs, because that
		// method reads this map for the annotation pane and controller and would throw on a
		// missing entry.
		AnnoViewProxy annoViewProxy = createAnnoViewProxy(model.getInfoSnippet());
		mapAnnoViewProxy.put(model.getIsid(), annoViewProxy);
		OISConnectPaneGroup connectPane = new OISConnectPaneGroup(null,
				model.getInfoSnippet().getRelations(), model.getInfoSnippet());
		connectPane.getBtnAdd().addActionListener(controller);
		mapConnectPanel.put(model.getIsid(), connectPane);
		panelAnnoAndConnect.add(annoViewProxy.getAnnoPane(), "growx,growy,wrap");
		panelAnnoAndConnect.add(connectPane, "growx,growy");
		// The search panel reports to the controller through property-change events.
		OISSearchPanel searchPanel = new OISSearchPanel(model.getInfoSnippet());
		searchPanel.addPropertyChangeListener(controller);
		tabbedPane.addItem("annoAndconnect",
				adapter.getLocalString("ISEditor_Title_AnnoAndConnect"), panelAnnoAndConnect);
		tabbedPane.addItem("search", adapter.getLocalString("ISEditor_Button_Search"), searchPanel);
		tabbedPane.selectItem(0);
		mapSearchPanel.put(model.getIsid(), searchPanel);
		// Every card is named by the info id in all three CardLayouts, so one id selects the
		// matching page, toolbar and right-hand pane.
		panelSearchAndAnno.add(tabbedPane, model.getIsid());
		panelRight.add(panelSearchAndAnno, BorderLayout.CENTER);
		panelFunction = new JPanel();
		panelFunction.setOpaque(false);
		cardlayoutFunction = new CardLayout();
		// createToolBar registers its buttons and path switcher under model.getIsid(), so the
		// toolbar built here belongs to the current id.
		OToolBar toolBar = createToolBar();
		panelFunction.setLayout(cardlayoutFunction);
		panelFunction.add(toolBar, model.getIsid());

		// Must run after panelLeft exists, since the bottom panel holding the group list is added
		// to it.
		addISGroupComp();

		String tempIsid = model.getIsid();
		// model.getIsid() has to be a key of the info data map here; a missing key makes get
		// return null and getInfo throw.
		InfoSnippet tempInfo = model.getMapInfoData().get(tempIsid).getInfo();
		MainContentPanel mainContentPanel = createMainContentPanel(tempInfo);

		// Aligns the page's separator fold with the model's show-structure and max-editor flags
		// before the page is first shown.
		setStructEditorState(mainContentPanel);

		mapMainContentPanel.put(tempIsid, mainContentPanel);
		panelMainContent.add(mainContentPanel, tempIsid);
		
		imageLast = adapter.getLocalImage("/explorer/content/trimark/last.png");
		imageLastPress = adapter.getLocalImage("/explorer/content/trimark/last_press.png");
		imageNext = adapter.getLocalImage("/explorer/content/trimark/next.png");
		imageNextPress = adapter.getLocalImage("/explorer/content/trimark/next_press.png");
		
		labelLast = new JLabel();
		labelLast.setIcon(new ImageIcon(imageLast));
		labelNext = new JLabel(new ImageIcon(imageNext));
		// A click clears the full-screen and group-pane flags first, so changeToNext takes its
		// normal switch path rather than the path that jumps to an already opened editor.
		labelLast.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				model.setByUDataEditor(false);
				model.setByGroupPane(false);
				changeToNext(model.getLastIsid());
			}
      
			@Override
			public void mousePressed(MouseEvent e) {
				labelLast.setIcon(new ImageIcon(imageLastPress));
			}
      
			@Override
			public void mouseReleased(MouseEvent e) {
				labelLast.setIcon(new ImageIcon(imageLast));
			}
      
			// Hover shows the pressed image as a highlight together with a hand cursor; exit
			// restores both.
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
		// Releasing the button resets the normal image while the pointer may still be over the
		// label; the next mouse move puts the highlight back.
		labelLast.addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				labelLast.setIcon(new ImageIcon(imageLastPress));
				labelLast.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
		});
		
		// Same behaviour as the previous arrow, moving to the model's next ids instead.
		labelNext.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				model.setByUDataEditor(false);
				model.setByGroupPane(false);
				changeToNext(model.getNextIsid());
			}

			public void mousePressed(MouseEvent e) {
				labelNext.setIcon(new ImageIcon(imageNextPress));
			}

			public void mouseReleased(MouseEvent e) {
				labelNext.setIcon(new ImageIcon(imageNext));
			}

			public void mouseEntered(MouseEvent e) {
				labelNext.setIcon(new ImageIcon(imageNextPress));
				labelNext.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				labelNext.setIcon(new ImageIcon(imageNext));
				labelNext.setCursor(null);
			}
		});
		labelNext.addMouseMotionListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				labelNext.setIcon(new ImageIcon(imageNextPress));
				labelNext.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
		});
	}

	/**
	 * Adds the group list with its fold handle under the pages when the model shows a group.
	 * Besides init, the save-complete handler calls it again when the model's saveAndAddGroupComp
	 * flag is set, and relayout follows there so the new parts get sizes.
	 */
	private void addISGroupComp() {
		if (model.isNeedShowGroup()) {
			groupListHeight = adapter.getLocalBaseSize("ISEDITOR_COMP_ISGROUP_HEIGHT");
			groupListPane = new OISGroupList();
			groupListPane.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
			// The group type label, title and remove-button text depend on whether the current
			// info is a serial or a version group; for any other info type they keep the list's
			// defaults.
			if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
				groupListPane.getModel().setGroupType(
						adapter.getLocalString("OISEditor_Group_Serial"));
				groupListPane.getModel().setTitle(
						OISEditorProcessor.getSerialGroup(
								model.getInfoSnippet().getSerialGroupId()).getGroupName());
				groupListPane.getBtnRemoveItem().setText(
						adapter.getLocalString("OISEditor_Button_Remove_GroupSerial"));
			} else if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
				groupListPane.getModel().setGroupType(
						adapter.getLocalString("OISEditor_Group_Version"));
				groupListPane.getModel().setTitle(
						OISEditorProcessor.getVersionGroup(
								model.getInfoSnippet().getVersionGroupId()).getGroupName());
				groupListPane.getBtnRemoveItem().setText(
						adapter.getLocalString("OISEditor_Button_Remove_GroupVersion"));
			}
			// Group selections and list button actions go to the controller.
			groupListPane.addISGroupSelectionListener(controller);
			groupListPane.addActionListener(controller);
			// Default item icon, used by createISViewItem when no snapshot can be made; it must be
			// loaded before createGroupList builds the items.
			image = UIAdapterUtil.getInstance().getLocalImage(
					"/explorer/content/snapshot/notepad_list.png");
			createGroupList();

			verticalFolder = new VerticalFolder();
			verticalFolder.setOpaque(true);
			verticalFolder.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
			// The folder points up when the group list is collapsed, that is when the model is not
			// in the down state.
			verticalFolder.getModel().setIsUp(!model.isDown());
			verticalFolder.addVerticalFolderListener(controller);

			// Kept in a field so refreshGroupList can remove the whole bottom area when a group is
			// no longer shown.
			panelBottom = new JPanel();
			panelBottom.setLayout(new BorderLayout());
			panelBottom.add(verticalFolder, BorderLayout.NORTH);
			panelBottom.add(groupListPane, BorderLayout.SOUTH);
			panelLeft.add(panelBottom, BorderLayout.SOUTH);
		}
	}

	// 重新计算各块的大小参数
	@Override
	public void calParameters() {
		// The waiting panel always covers the whole work area. Before init has run, panelFunction
		// is null and nothing else exists to lay out, so the method stops there.
		waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
		if (panelFunction == null) {
			return;
		}
		// The model computes its sizes first; every bound below reads the values it sets.
		model.calculParams();

		panelFunction.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightFuncPanel());
		// Toolbar strip on top at the function-panel height; the split pane fills the rest. For a
		// work panel of 800 by 600 with a 50-pixel strip, the split pane gets (0, 50, 800, 550).
		splitPane.setBounds(0, model.getHeightFuncPanel(), model.getWidthWorkPanel(),
				model.getHeightWorkPanel() - model.getHeightFuncPanel());

		// Preferred sizes only; the BorderLayout of the bottom panel applies them on the next
		// layout pass.
		if (groupListPane != null) {
			groupListPane.setPreferredSize(new Dimension(model.getWidthLeft(), model.getGroupListH()));
		}
		if (verticalFolder != null) {
			verticalFolder.setPreferredSize(new Dimension(model.getWidthLeft(), adapter
					.getLocalBaseSize("ISEDITOR_COMP_FOLDER_SIZE")));
		}
		
		// Vertical position centring the arrow image in the height left under the strip; with a
		// work height of 600, a strip of 50 and an image of 40, iconY = (600 - 50 - 40) / 2 = 255.
		int iconY = (model.getHeightWorkPanel() - model.getHeightFuncPanel()  - imageLast.getHeight(null)) / 2  ;
		
		rectLast = new Rectangle(0, iconY, imageLast.getWidth(null), imageLast.getHeight(null));
		
		// The next arrow sits flush with the right edge: for a width of 800 and a 24-pixel image,
		// x = 776.
		rectNext = new Rectangle(model.getWidthWorkPanel() - imageLast.getWidth(null),
				iconY, imageLast.getWidth(null), imageLast.getHeight(null));
		
		labelLast.setBounds(rectLast);
		labelNext.setBounds(rectNext);
		
		
		// The divider size is reapplied after the sizes change, then the controller repositions
		// its sort panel.
		switchSplitSize();
		controller.relocationSortPanel();
	}

	/**
	 * Called once from the -5 handler after calParameters has set the bounds. The toolbar strip
	 * and split pane share layer 100, and the arrow labels go on layer 200 so they paint above the
	 * pages. Showing the current id's card and hiding the waiting panel makes the loaded page
	 * visible.
	 */
	@Override
	public void addComponents() {
		panelLeft.add(panelMainContent, BorderLayout.CENTER);

		layeredPane.add(panelFunction, new Integer(100));
		layeredPane.add(splitPane, new Integer(100));
		
		layeredPane.add(labelLast, new Integer(200));
		layeredPane.add(labelNext, new Integer(200));

		cardLayout.show(panelMainContent, model.getIsid());
		splitPane.setVisible(true);
		waitingPanel.setVisible(false);
		setVisible(true);
		revalidate();
	}

	/**
	 * Recomputes all bounds and revalidates; the save-complete handler uses it after adding the
	 * group parts.
	 */
	@Override
	public void relayout() {
		calParameters();
		revalidate();
	}

	/**
	 * Builds the toolbar for model.getIsid(). The path switcher comes first, then one control per
	 * cell of the first row of the 'batchtoolbar' table in the current info's layout template, in
	 * cell order. The buttons go into mapToolbarButton and the switcher into mapSwitcher under
	 * that id, so callers must make the id current first. The template must contain that table, or
	 * tabletpl stays null and reading its rows throws.
	 */
	private OToolBar createToolBar() {
		String isid = model.getIsid();

		OToolBar toolBar = new OToolBar(50, 50);
		Image backImage = adapter.getGlobalImage("/basic/app/tbback.png");
		toolBar.setBackgroundImage(backImage);
		int alignType = 2;
		OPercPathSwitchButton switcher = new OPercPathSwitchButton();
		// The switcher can only be used when the current info data is the active one.
		switcher.setEnabled(model.getCurInfoData().isCurActiveAndCurInfo());
		switcher.getButtonModel().addPathSwitchListener(controller);
		switcher.addOPathSwitchButtonMouseListener(controller);
		// The switcher uses alignment 2 and fills the whole bar; every button after it uses
		// alignment 4.
		toolBar.addItem(switcher, alignType, "100%", "100%");
		alignType = 4;
		Layouttemplate layouttemplate = LayoutTplManager.getInstance().getLayouttemplate(
				model.getCurInfoData().getInfo().getIstemplate().getId());
		List<Tabletpl> tabletpls = layouttemplate.getTabletpl();
		Tabletpl tabletpl = null;
		for (int i = 0; i < tabletpls.size(); i++) {
			String name = tabletpls.get(i).getName();
			if ("batchtoolbar".equals(name)) {
				tabletpl = tabletpls.get(i);
				break;
			}
		}

		// Only the first row of the table is read.
		List<Td> tds = tabletpl.getTr().get(0).getTd();
		Map<String, JComponent> btns = new HashMap<String, JComponent>();
		boolean hasAttach = false;
		for (int i = 0; i < tds.size(); i++) {
			Td td = tds.get(i);
			String name = td.getName();
			String sname = td.getSname();
			String image = td.getImage();
			image.split(";");
			// Any cell whose name starts with 'attach', including 'attach_dropdown', triggers
			// building the relation menu below.
			if (name.startsWith("attach")) {
				hasAttach = true;
			}
			JComponent btn = null;
			// Attach cells become attach buttons labelled from the cell's short name and firing
			// the cell's event as action command; the dropdown form passes needAfter true.
			if (name.equals("attach_dropdown")) {
				btn = createAddAtachInfoButton(true, sname, td.getEvent());
			} else if (name.equals("attach")) {
				btn = createAddAtachInfoButton(false, sname, td.getEvent());
			} else if (name.equals("saveandsend")
					|| name.equals("export")) {
				continue;
			} else if (name.equals("saveas")) {
				btn = LayoutUtil.createToolBarButtonByName("commu", controller);
			} else {
				btn = LayoutUtil.createToolBarButtonByName(name, controller);
			}
			btns.put(name, btn);
			toolBar.addItem(btn, alignType);
			// A 'delete' button is inserted right after the saveas slot and stored under 'delete'.
			if (name.equals("saveas")) {
				JComponent btnDel = LayoutUtil.createToolBarButtonByName(
						"delete", controller);
				btns.put("delete", btnDel);
				toolBar.addItem(btnDel, alignType);
			}
		}
		if (hasAttach) {
			// Relations come from the attach parser for the life path of the current info's node.
			List<String> relations = AttachInfoParser.getInstance().getRelations(
					PercNodeHelper.getLifePath(model.getCurInfoData().getPercnode()
							.getFullPathList()));
			StringBuilder showText = new StringBuilder();
			// A menu is built only when more than one relation is offered; with zero or one
			// nothing is stored, and getPopupMenuAttach returns null for this id.
			if (relations != null && !relations.isEmpty() && relations.size() > 1) {// 有两个以上的选择时才显示按钮
				if (mapAttachPopupMenu == null) {
					mapAttachPopupMenu = new HashMap<String, OPopupMenu>();
				}
				OPopupMenu popupMenuAttach = new OPopupMenu();// 弹出菜单初始化
				String relation = "";
				String relationTruename = "";
				for (int i = 0; i < relations.size(); i++) {
					relation = relations.get(i);
					if (relation == null || relation.isEmpty()) {
						continue;
					}
					relationTruename = AttachInfoParser.getInstance().getTrueName(relation);
					// The builder is reused for each relation and cleared first so texts do not
					// pile up.
					showText.delete(0, showText.length());
					// Only relations in this fixed set of codes get the localized add prefix
					// before their true name; the others show the true name alone. Null or empty
					// entries were skipped just above.
					if (relation.equals("[2005]")
							|| relation.equals("[2003]")
							|| relation.equals("[2015]")
							|| relation.equals("[1031]")
							|| relation.equals("[1039]")) {
						showText.append(adapter.getLocalString("ISEditor_Button_Add"));
					}
					showText.append(relationTruename);
					// Each menu item carries the relation itself as its action command to the
					// controller.
					OMenuItem itemProp = createMenuItem(showText.toString(), relation);
					popupMenuAttach.add(itemProp);
				}
				mapAttachPopupMenu.put(isid, popupMenuAttach);
			}
		}
		// Registration under the current id; setBtnEnabled, updateViewState and updateSwitchButton
		// find the toolbar parts only through these maps.
		mapSwitcher.put(isid, switcher);
		mapToolbarButton.put(isid, btns);
		return toolBar;
	}

	/**
	 * Builds the structured editing page for one snippet. It fills the nested maps from
	 * createMainStructParams under 'pips', 'layout', 'component', 'scenario' and 'listener',
	 * constructs the page, loads the snippet's values into it and then adjusts the time fields.
	 * The annotation proxy for info.getId() must already be in mapAnnoViewProxy, because its pane
	 * and controller are read here.
	 */
	private MainContentPanel createMainContentPanel(InfoSnippet info) {
		MainContentPanel mainContentPanel = null;
		boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(info.getIstemplate());
		String format = InfoSnippetHelper.getUnstrucFormat(info);
		boolean needUnstruc = InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate());
		// The template's best format is used only when unstructured data is enabled and the
		// snippet names no format; with unstructured data disabled the format may stay null.
		if (needUnstruc && (format == null || format.isEmpty())) { // 未设置原文格式时，使用最佳格式
			format = InfoSnippetHelper.getBestFormat(info.getIstemplate());
		}
		boolean showVersion = false;
		// The version field is shown for version groups; the serial number field for serial groups
		// or whenever the helper reports it for the info.
		if (info.getInfoType() == InfoType.GROUP_VERSION) {
			showVersion = true;
		}
		boolean showSerialno = InfoSnippetHelper.isShowSerialno(info);
		if (info.getInfoType() == InfoType.GROUP_SERIAL) {
			showSerialno = true;
		}
		Map<String, Object> params = OISEditorParamEngine.createMainStructParams();

		Map pipsParams = (Map) params.get("pips");
		pipsParams.put("istemplate", info.getIstemplate());
		pipsParams.put("infosnippet", info);

		Map layoutParams = (Map) params.get("layout");
		layoutParams.put("name", info.getIstemplate().getId());
		layoutParams.put("showVersion", showVersion);
		layoutParams.put("showSerialno", showSerialno);
		// The original-title flag follows whether the group list is shown.
		layoutParams.put("showOrititle", model.isNeedShowGroup());
		layoutParams.put("needUnstruc", needUnstruc);
		layoutParams.put("topicKey", InfoSnippetHelper.getLocalTitleKey(info.getIstemplate()));
		// The insurance-record fold state is passed on only when the model's init data carries it.
		if (model.getInitdata().get("insuranceRecordFolderInit") != null) {
			layoutParams.put("insuranceRecordFolderInit",
					model.getInitdata().get("insuranceRecordFolderInit"));
		}

		Map compParams = (Map) params.get("component");
		// The page starts in the LOADING editor state; the unstructured editor receives its file
		// later, in startInitUnstrucEditor, once the model has loaded the data.
		compParams.put("editorState", EditorPane.EditorState.LOADING);
		compParams.put("annoTypesFilter", OISEditorTool.getAnnoTypes(info.getIstemplate()));
		compParams.put("annosExist", OISEditorTool.createAnnoPair(info));
		compParams.put("annoPane", mapAnnoViewProxy.get(info.getId()).getAnnoPane());
		compParams.put("isAddAnnotation", enableAnnotation);
		// Only the first file type the tool manager maps to this format is used; if none is found,
		// no format entry is set.
		List<String> fileTypeList = ToolManager.getToolManager().getFileType(format);
		if (fileTypeList != null && !fileTypeList.isEmpty()) {
			String fileType = fileTypeList.get(0);
			compParams.put("format", fileType);
		}

		Map scenarioParams = (Map) params.get("scenario");
		scenarioParams.put("editorType", OISEditorFactory.OISEditorType.OPEN.toString());
		scenarioParams.put("zipSaveas", true);

		// Listener lists are keyed by component name, each entry pairing an event type with a
		// listener.
		Map listenerParams = (Map) params.get("listener");
		ArrayList<Map<String, Object>> unstrudataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> listItem = new HashMap<String, Object>();
		listItem.put("eventType", "actionPerformed");
		listItem.put("listener", controller);
		unstrudataList.add(listItem);
		listenerParams.put("version", unstrudataList);

		// The unstructured component reports load completion and state changes to the controller,
		// and its actions also reach the annotation controller when the proxy has one.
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

		// Separator events cover folding and the max-editor toggle.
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

		list = new ArrayList<Map<String, Object>>();
		listItem = new HashMap<String, Object>();
		listItem.put("eventType", "actionPerformed");
		listItem.put("listener", controller);
		list.add(listItem);
		listenerParams.put("firstsocialrecord", list);

		mainContentPanel = new MainContentPanel(params);

		// The loaded values are mapped onto the parser's components and table cells and set as the
		// page's result before checkStartTimeAndEndTime reads them.
		HashMap<String, JComponent> compMap = mainContentPanel.getParser().getCompMap();
		HashMap<String, Td> tdMap = mainContentPanel.getConverter().getTdMap();
		mainContentPanel.setResult(OISEditorTool.createMainStructMap(info, compMap, tdMap));

		this.checkStartTimeAndEndTime(mainContentPanel);

		// When the page has an unstructured editor, it is recorded against this id in
		// mapUnstrucEditor and handed to the annotation controller. The cast requires that
		// IUnstruEditor to be a CommonEditor as well.
		JComponent comp = mainContentPanel.getParser().getCompMap().get("unstrudata");
		if (comp != null && comp instanceof IUnstruEditor) {
			mapUnstrucEditor.put(comp, info.getId());
			mapAnnoViewProxy.get(info.getId()).getController()
					.setCommonEditor((CommonEditor) comp);
		}
		return mainContentPanel;
	}

	/**
	 * Brings the time editors of a freshly loaded page into agreement. It returns at once unless
	 * both procstarttime and procendtime are DateTimeOptionalEditor. Their values are maps with a
	 * 'date' and an Integer 'type', and both types must be present, or unboxing throws.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void checkStartTimeAndEndTime(MainContentPanel mainContentPanel) {
		CommonEditor startComp = mainContentPanel.getCompByFieldname("procstarttime");
		CommonEditor endComp = mainContentPanel.getCompByFieldname("procendtime");
		if (startComp == null || endComp == null || !(startComp instanceof DateTimeOptionalEditor)
				|| !(endComp instanceof DateTimeOptionalEditor)) {
			return;
		}
		DateTimeOptionalEditor sTimeEditor = (DateTimeOptionalEditor) startComp;
		DateTimeOptionalEditor eTimeEditor = (DateTimeOptionalEditor) endComp;
		Map<String, Object> startMap = (Map) sTimeEditor.getValue();
		Map<String, Object> endMap = (Map) eTimeEditor.getValue();

		Date sTime = (Date) startMap.get("date");
		Integer sType = (Integer) startMap.get("type");
		Date eTime = (Date) endMap.get("date");
		Integer eType = (Integer) endMap.get("type");
		// 类型2表示时间未确定
		if (sType.intValue() != 2 && eType.intValue() != 2) {
			long diff = OriDate.dateDiff(sTime, eTime, 12);
			if (diff < 1) {
				eTime = OriDate.dateAdd(sTime, 12, 60);
				endMap.put("date", eTime);
				eTimeEditor.setValue(endMap);
			}
		}

		// The cycle editor is looked up by the comma-joined list of its four field names.
		CommonEditor cycleComp = mainContentPanel.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
		CommonEditor beforeComp = mainContentPanel.getCompByFieldname("beforetimelen");
		ComboxRemindEditor beforeCombox;
		mainContentPanel.getCompByFieldname("aftertimelen");
		
		if (beforeComp != null) {
			beforeCombox = (ComboxRemindEditor) beforeComp;
			
			// A start type other than 0 forces the reminder to code -1 and disables it. With type
			// 0 the combo is reset to 0 and re-enabled only if it was disabled, so an enabled
			// combo keeps the user's choice.
			if (sType.intValue() != 0) {
				beforeCombox.setValue(this.createDefaultValue(ComboxRemindEditor.class, -1));
				beforeCombox.setEnabled(false);
				beforeCombox.revalidate();
				beforeCombox.repaint();
			}
			else if(!beforeCombox.isEnabled()){
				beforeCombox.setValue(this.createDefaultValue(ComboxRemindEditor.class, 0));
				beforeCombox.setEnabled(true);
				beforeCombox.revalidate();
				beforeCombox.repaint();
			}
		}

		if (cycleComp != null) {
			CycleEditEditor editor = (CycleEditEditor) cycleComp;
			this.setCycleEditEditorGap(editor);
			
			CycleDatetime deadlineComp = editor.getCycleDeadlineComp();
			// With both times of type 2, the cycle editor is reset to the default JSON from
			// createDefaultValue and disabled; otherwise it is re-enabled if needed.
			if (sType.intValue() == 2 && eType.intValue() == 2) {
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
				// Only a start whose type is not 2 feeds the cycle editor and its deadline: the
				// deadline's start date is the start time and its default is the next day. The
				// Calendar is lenient, so day 31 plus one rolls into the next month; 31 January
				// gives 1 February.
				if (sType.intValue() != 2) {
					editor.setStartTime(sTime);
					deadlineComp.getModel().setStartDate(sTime);

					Calendar cal = Calendar.getInstance();
					cal.setTime(sTime);
					cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
					deadlineComp.setDefaultDate(cal.getTime());
					String dateString = deadlineComp.getDate();
					try {
						if ((dateString != null) && !dateString.trim().isEmpty()) {
							// Dividing epoch milliseconds by 86,400,000 gives whole UTC day
							// numbers, so a deadline is cleared only when it falls on an earlier
							// UTC day than the start; a deadline earlier on the same day is kept.
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date deadline = dateFormat.parse(deadlineComp.getDate());
							if ((deadline != null)
									&& ((deadline.getTime() / (1000 * 60 * 60 * 24)) < (sTime
											.getTime() / (1000 * 60 * 60 * 24)))) {
								deadlineComp.setDate(null);
							}
						}
					} catch (ParseException ex) {
						OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
					}
				}
			}
		}
	}
	
	/**
	 * All gaps are multiples of the global spacing: with spacing 5 the left gap is 10, right 5,
	 * middle 20, label-to-component 10 and top 5. Labels are twice the four-word width wide and
	 * components one standard height tall.
	 */
	private void setCycleEditEditorGap(CycleEditEditor editor) {
		int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		int labelWidth = adapter.getLocalBaseSize("ISEDITOR_FOUR_WORD_WIDTH")*2;
		
		int space = adapter.getGlobalBaseSize("SPACING");
		
		int leftGap = space * 2;
		int rightGap = space;
		int middleGap = space * 4;
		int lbl2CompGap = space * 2;
		int topGap = space;
		
		editor.setGapAndSize(leftGap, rightGap,
				middleGap, lbl2CompGap, topGap,
				labelWidth, compHeight);
	}
	
	/**
	 * Builds the reset value for an editor class: an option/code/input map for ComboxRemindEditor,
	 * a fixed cycle JSON for CycleEditEditor, and null for any other class.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Object createDefaultValue(Class clazz, Object defaultValue){
		if(clazz == ComboxRemindEditor.class){
			// Items of the 'before_timelength' dictionary are sorted in place, on the list
			// getDictItems returns.
			List<DatadictItem> items = OISEditorProcessor
				.lookDatadicts("before_timelength").getDictItems();
			
			// An item with code -1 on the left compares as smaller; otherwise codes compare as
			// numbers, so a code that is not numeric throws NumberFormatException. A null on
			// either side compares as equal.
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
						Double code1 = Double.parseDouble(item1.getCode());
						Double code2 = Double.parseDouble(item2.getCode());
						return code1.compareTo(code2);
					}
				}
			};
			
			Collections.sort(items, comparator);
			
			ArrayList<String> optVals = new ArrayList<String>();
			ArrayList<String> optCodes = new ArrayList<String>();
			
			// Items whose value is 'abandon' are dropped. For a repeated value the earlier pair is
			// removed and the later one appended, so the last item wins and moves to the end:
			// values A, B, A with codes 5, 10, 15 give options B, A with codes 10, 15.
			for (int i = 0; i < items.size(); i++) {
				if(items.get(i).getValue().equals("abandon"))
					continue;
				
				if(!optVals.contains(items.get(i).getValue())){
					optVals.add(items.get(i).getValue());
					optCodes.add(items.get(i).getCode());
				}
				else{
					int index = optVals.indexOf(items.get(i).getValue());
					optVals.remove(index);
					optCodes.remove(index);
					optVals.add(items.get(i).getValue());
					optCodes.add(items.get(i).getCode());
				}
			}
			
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("option", optVals);
			values.put("optioncode", optCodes);
			// The selected code is the Integer default; a null default for this class would throw
			// on unboxing.
			values.put("input", ((Integer)defaultValue).intValue());
			return values;
		}
		else if(clazz == CycleEditEditor.class){
			// Fixed default for the cycle editor; a JSONException while building it is ignored and
			// the partly filled object returned.
			JSONObject data = new JSONObject();
			try {
				data.put("cycleid", 1);
				data.put("cycleendtime", 0);
				JSONObject cycleType = new JSONObject();
				cycleType.put("frequency", 1);
				cycleType.put("type", 1);
				cycleType.put("selection", "");
				data.put("cycletype", cycleType);
			} catch (JSONException e) {}
			return data;
		}
		return null;
	}

	/**
	 * Creates an empty tabbed pane styled for the cyan right column: flat tabs without an add
	 * button, stretched automatically across the width. Callers add the annotation/relation and
	 * search tabs themselves.
	 */
	private OTabbedPane createSearchAndAnnoPane() {
		OTabbedPane tabbedPane = new OTabbedPane();
		tabbedPane.getTablist().getModel()
				.setBackGroundColor(adapter.getLocalColor("TITLE_CYAN"));
		tabbedPane.getTablist().getModel()
				.setItemNoSelectedBackColor(adapter.getLocalColor("TITLE_CYAN"));
		tabbedPane.getTablist().getModel()
				.setItemHoverBackColor(adapter.getLocalColor("BACKGROUND_INPUT_CYAN"));
		tabbedPane.getTablist().getModel()
				.setItemPressedBackColor(adapter.getLocalColor("BORDER_INPUT_CYAN"));
		tabbedPane.getTablist().getModel()
				.setItemSelectedBackColor(adapter.getLocalColor("BACKGROUND_CYAN"));
		tabbedPane.getTablist().getModel()
				.setItemSelectedTxtColor(adapter.getGlobalColor("WHITE"));
		tabbedPane.getTablist().getModel().setTxtColor(adapter.getGlobalColor("BLACK"));
		tabbedPane.getTablist().getModel()
				.setBorderColor(adapter.getLocalColor("TITLE_CYAN"));
		tabbedPane.getTablist()
				.getModel()
				.setNoSelectBorderColor(adapter.getLocalColor("TITLE_CYAN"));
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
	 * Creates the annotation proxy for one snippet with its existing tags loaded. Tags are
	 * editable only when the template enables annotation, and auto scan is on only when annotation
	 * is enabled and the unstructured format allows scanning.
	 */
	private AnnoViewProxy createAnnoViewProxy(InfoSnippet info) {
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
	 * Relations pane for a snippet, with its add button reporting to the controller; init builds
	 * the first one inline with the same steps.
	 */
	private OISConnectPaneGroup createConnectPane(InfoSnippet info) {
		OISConnectPaneGroup connect = new OISConnectPaneGroup(null, info.getRelations(), info);
		connect.getBtnAdd().addActionListener(controller);
		return connect;
	}

	/**
	 * icons needs at least two entries: the first is the normal icon, the second the disabled one.
	 * Width is the button's minimum width, height the model's component height.
	 */
	private ODropDownButton createDropDownButton(String text, String actionCommand, Image[] icons) {
		ODropDownButton button = new ODropDownButton(text, icons[0],
				ODropDownButton.ColorType.BLUE);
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
	 * The cell's short name is turned into display text by the attach parser; the action command
	 * comes from the cell's event value.
	 */
	private AddAttachInfoButton createAddAtachInfoButton(boolean needAfter, String text,
			String actionCommand) {
		String showText = AttachInfoParser.getInstance().getShowName(text);
		AddAttachInfoButton button = new AddAttachInfoButton(needAfter, showText);
		button.setActionCommand(actionCommand);
		button.addActionListener(controller);
		int buttonW = button.getMinWidth();
		button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));
		return button;
	}

	/**
	 * Items are 30 spacings wide and one standard component high, with the action command passed
	 * to the controller.
	 */
	private OMenuItem createMenuItem(String menuText, String actionCommand) {
		OMenuItem item = new OMenuItem(menuText);
		item.setActionCommand(actionCommand);
		item.addActionListener(controller);
		item.setPreferredSize(new Dimension(30 * model.getSpace(),
				adapter.getGlobalBaseSize("COMP_HEIGHT")));
		return item;
	}

	/**
	 * Width is measured by the adapter for the page-level button font and this text, so each
	 * button fits its label.
	 */
	private OButtonEx createButton(String text, String actionCommand) {
		OButtonEx btn = new OButtonEx(text, OButtonExModel.ButtonLevel.PAGE,
				OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btn.setActionCommand(actionCommand);
		btn.addActionListener(controller);
		int buttonW = adapter.getButtonW(OButtonExModel.ButtonLevel.PAGE.toString(),
				btn.getBtnFont(), text);
		btn.setPreferredSize(new Dimension(buttonW, btn.getDefaultSize().height));
		return btn;
	}

	/**
	 * Builds one group list entry: the snippet as its object, a title from getGroupViewTitle and a
	 * snapshot icon. The snippet's 'infocat' property must be present, or toString throws.
	 */
	private ISViewItem createISViewItem(InfoSnippet info, int index) {
		ISViewItem item = new ISViewItem();
		String format = InfoSnippetHelper.getDFormatByInfo(info);
		BufferedImage iconImage = null;
		// An infocat containing this fixed code gets a fixed snapshot name; any other uses the
		// snapshot of the file type of the snippet's format.
		if (info.getProperty().get("infocat").toString().contains("[2005]")) {// todolist
			iconImage = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_LIST,
					"todolist");
		} else {
			iconImage = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_LIST,
					OISEditorTool.getFileTypeByName(format));
		}

		// Falls back to the default list icon; the cast requires that image to be a BufferedImage.
		if (iconImage == null) {
			iconImage = (BufferedImage) image;
		}
		item.setSelected(false);
		item.setObject(info);
		item.setTitle(getGroupViewTitle(info, index));
		item.setIcon(iconImage);
		return item;
	}

	/**
	 * 获取信息片组中信息片的显示标题
	 * 
	 * @param info
	 *            {@link InfoSnippet}
	 * @return String
	 */
	private String getGroupViewTitle(InfoSnippet info, int index) {
		// Builds the list title from position and version. The position is appended only when the
		// serial number is a non-empty String or an Integer other than 0; values of other types
		// count as empty. The version string follows directly, with no separator: position 2 with
		// version '1.1' gives '21.1'. With neither, the localized title of the info is used.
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

		if (!ser.isEmpty() && !ser.equals("0")) {
			// The 1-based list position is shown, not the stored serial number itself.
			titleBuilder.append(index);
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

		if (titleBuilder.toString().isEmpty()) {
			String title = InfoSnippetHelper.getLocalTitleByInfo(info);
			titleBuilder.append(title);
		}
		return titleBuilder.toString();
	}

	public Map<JComponent, String> getMapUnstrucEditor() {
		return mapUnstrucEditor;
	}

	public OISGroupList getGroupListPane() {
		return groupListPane;
	}

	// 清空编辑区与标注面板的修改信息
	private void clearDirty(String isid) {
		// Resets the dirty state of one id's page and annotation pane after a save. The maps are
		// null before init; once they exist, an annotation proxy must be registered for the id.
		if (mapMainContentPanel != null) {
			MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);
			if (mainContentPanel != null) {
				mainContentPanel.clearDirty();
			}
		}
		if (mapAnnoViewProxy != null) {
			OAnnotationPane annoPanel = mapAnnoViewProxy.get(isid).getAnnoPane();
			if (annoPanel != null) {
				annoPanel.clearDirty();
			}
		}
	}

	/**
	 * 创建信息片组的列表
	 */
	private void createGroupList() {
		// Fills the group list from the model's id order and selects the current id. Positions
		// passed to createISViewItem count every id, skipped ones included: for ids a, b, c with b
		// missing from the info map, a gets 1 and c gets 3.
		if (groupListPane == null || !model.isNeedShowGroup()) {
			return;
		}
		List<ISViewItem> viewItems = new ArrayList<ISViewItem>();
		InfoSnippet info = null;
		ISViewItem item = null;
		ISViewItem itemSelect = null;
		for (int i = 0; i < model.getListIsid().size(); i++) {
			String id = model.getListIsid().get(i);
			if (!model.getMapInfoData().containsKey(id)) {
				continue;
			}
			info = model.getMapInfoData().get(id).getInfo();
			if (info == null) {
				continue;
			}
			item = createISViewItem(info, (i + 1));
			if (model.getIsid().equals(info.getId())) {
				itemSelect = item;
			}
			viewItems.add(item);
		}
		groupListPane.setItems(viewItems);
		// If the current id has no item, itemSelect stays null and that null is passed on.
		groupListPane.selectItem(itemSelect);

		// The list height follows the model's down flag; collapsed means a height of 0.
		if (!model.isDown()) {// 非展开状态
			minISGroupList();
		} else {// 展开状态
			resetISGroupList();
		}
	}

	/**
	 * 刷新左导航区
	 */
	public void refreshGroupList() {
		// When a group list exists but the model no longer shows a group, the bottom area is
		// removed and the version field of the current page hidden. While a group is still shown,
		// title and items are rebuilt as in createGroupList, but the list's height is left alone.
		// With no group list nothing happens.
		if (groupListPane != null && !model.isNeedShowGroup()) { // 不需要显示信息片组时移除下部面板
			if (panelBottom != null) {
				panelLeft.remove(panelBottom);
			}
			MainContentPanel mainCont = mapMainContentPanel.get(model.getCurInfoData().getInfo()
					.getId());
			if (mainCont != null) {
				mainCont.hideVersion();
			}

		} else if (groupListPane != null && model.isNeedShowGroup()) {// 刷新信息片组标题与列表
			if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_SERIAL) {
				groupListPane.getModel().setTitle(
						OISEditorProcessor.getSerialGroup(
								model.getInfoSnippet().getSerialGroupId()).getGroupName());
			} else if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
				groupListPane.getModel().setTitle(
						OISEditorProcessor.getVersionGroup(
								model.getInfoSnippet().getVersionGroupId()).getGroupName());
			}
			List<ISViewItem> viewItems = new ArrayList<ISViewItem>();
			InfoSnippet info = null;
			ISViewItem item = null;
			ISViewItem itemSelect = null;
			for (int i = 0; i < model.getListIsid().size(); i++) {
				String id = model.getListIsid().get(i);
				if (!model.getMapInfoData().containsKey(id)) {
					continue;
				}
				info = model.getMapInfoData().get(id).getInfo();
				if (info == null) {
					continue;
				}
				item = createISViewItem(info, (i + 1));
				if (model.getIsid().equals(info.getId())) {
					itemSelect = item;
				}
				viewItems.add(item);
			}
			groupListPane.setItems(viewItems);
			groupListPane.selectItem(itemSelect);
			groupListPane.revalidate();
			groupListPane.repaint();
		}
	}

	public boolean isInit() {
		return init;
	}

	/**
	 * 返回编辑区所有新加的字段值
	 * 
	 * @return InfoSnippet
	 */
	public InfoSnippet getValue(InfoSnippet info, String pageKey) {
		// isDirty runs first to refresh every info data's dirty flags and the model's dirty count
		// before values are read. The annotation tags always go under 'annotation', the page
		// result under 'content' only when not null, and tranferISData then returns the filled
		// snippet.
		isDirty();
		// 获取编辑区数据

		MainContentPanel mainContentPanel = mapMainContentPanel.get(info.getId());
		OAnnotationPane annoPanel = mapAnnoViewProxy.get(info.getId()).getAnnoPane();
		Map<String, Object> data = new HashMap<String, Object>();
		Map<String, Object> result = mainContentPanel.getResult();
		data.put("annotation", OISEditorTool.transAnnoList(annoPanel.getTags()));
		if (result != null) {
			data.put("content", result);
		}

		info = OISEditorTool.tranferISData(mainContentPanel, info, info.getIstemplate(), data);

		return info;
	}

	/***
	 * 返回编辑区主题字段值
	 * 
	 * @return
	 */
	public String getCurTopic() {
		// The topic field name comes from the current template; an empty string is returned when
		// the page has no value for it.
		String topicKey = InfoSnippetHelper
				.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
		MainContentPanel mainContentPanel = mapMainContentPanel.get(model.getIsid());
		Object compValueByDName = OISEditorTool.getCompValueByDName(mainContentPanel, topicKey);
		if (compValueByDName != null) {
			return compValueByDName.toString();
		}
		return "";
	}

	public String getCurVersion() {
		// Same lookup for the 'version' field of the current page.
		MainContentPanel mainContentPanel = mapMainContentPanel.get(model.getIsid());
		Object compValueByDName = OISEditorTool.getCompValueByDName(mainContentPanel, "version");
		if (compValueByDName != null) {
			return compValueByDName.toString();
		}
		return "";
	}

	/**
	 * 打开界面蒙板
	 * 
	 */
	public void openWaitingPanel() {
		// Callers set the tip text before calling this; the panel is repainted and then made
		// visible.
		waitingPanel.revalidate();
		waitingPanel.repaint();
		waitingPanel.setVisible(true);
	}

	/**
	 * 关闭界面蒙板
	 */
	private void closeWaitingPanel() {
		// Acts only when the mask is visible; the tip is replaced by the model's return message
		// before hiding.
		if (waitingPanel.isVisible()) {
			waitingPanel.getModel().setTips(model.getReturnmsg());
			waitingPanel.repaint();
			waitingPanel.setVisible(false);
		}

	}

	/**
	 * Collapses the list to zero height. The model's group list height is set too, so the next
	 * calParameters keeps it collapsed.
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
	 * Expands the list to the height read in init; like minISGroupList, it keeps the model's value
	 * in step with the component.
	 */
	public void resetISGroupList() {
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

	public OISConnectPaneGroup getConnectPane() {
		return mapConnectPanel.get(model.getIsid());
	}

	/**
	 * Null when no attach menu was ever built or when the current id had one relation or fewer.
	 */
	public OPopupMenu getPopupMenuAttach() {
		if (mapAttachPopupMenu == null) {
			return null;
		}
		return mapAttachPopupMenu.get(model.getIsid());
	}

	/**
	 * Built once on first use and then reused for every id, so whether the import item appears is
	 * decided by the info that was current at that moment. Items appear in the order new, select,
	 * then import.
	 */
	public OPopupMenu getPopupMenuAddAttachWay() {
		if (popupMenuAddAttachWay == null) {
			popupMenuAddAttachWay = new OPopupMenu();
			OMenuItem itemSelect = createMenuItem(
					adapter.getLocalString("Pips_Menu_SelectAttachInfo"), "attach_select");
			OMenuItem itemNew = createMenuItem(adapter.getLocalString("Pips_Menu_NewAttachInfo"),
					"attach_new");
			popupMenuAddAttachWay.add(itemNew);
			popupMenuAddAttachWay.add(itemSelect);
			// 不是通讯录节点且infocat不含[1036]时，出现"导入"
			try {// infocat属性可能不存在
				// A missing 'infocat' entry throws here; the exception is logged and the menu
				// keeps just the new and select items.
				String infocat = model.getInfoSnippet().getMainstruct().get("infocat").toString();
				if (!PercNodeHelper.isContactNode(infocat) && !infocat.contains("[1036]")) {
					OMenuItem itemImport = createMenuItem(
							adapter.getLocalString("Pips_Menu_ImportAttachInfo"), "attach_import");
					popupMenuAddAttachWay.add(itemImport);
				}
			} catch (Exception e) {
				log.error(OriLog.logStack(e));
			}
		}
		return popupMenuAddAttachWay;
	}

	public MainContentPanel getCompositeEditor() {
		if (mapMainContentPanel != null) {
			return mapMainContentPanel.get(model.getIsid());
		}
		return null;
	}

	public Map<String, OPercPathSwitchButton> getMapSwitcher() {
		return mapSwitcher;
	}

	public VerticalFolder getVerticalFolder() {
		return verticalFolder;
	}

	/**
	 * Selects and focuses the topic text field of an id's page. The work is posted to the Swing
	 * queue so it runs after events already queued; ids without a page, or whose topic editor is
	 * not a text field, are left alone.
	 */
	public void selectTopicComp(String isid) {
		MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);
		if (mainContentPanel == null) {
			return;
		}
		String topicKey = InfoSnippetHelper
				.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
		final CommonEditor commonEditor = OISEditorTool.getCompByFieldname(mainContentPanel,
				topicKey);
		if (commonEditor instanceof TextFieldEditor) {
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
	 * 获取已打开的编辑器IsEditor
	 * 
	 * @param listisid
	 * @return
	 */
	public OISEditor getOpenedEditor(List<String> listisid) {
		// Returns the first cached editor for any id in the list, in list order, or null when none
		// is cached.
		OISEditor ret = null;
		OISEditor editor = null;
		for (int i = 0; i < listisid.size(); i++) {
			editor = OISEditorCache.getISEditorFromCache(listisid.get(i));
			if (editor != null) {
				ret = editor;
				break;
			}
		}

		return ret;
	}

	/**
	 * Moves to another set of ids, saving first if needed. A null or empty list only sets the
	 * controller's udataLoadSuc flag to true.
	 */
	public void changeToNext(List<String> isids) {
		if (isids == null || isids.isEmpty()) {
			controller.setUdataLoadSuc(true);
			return;
		}
		// 非结构化编辑器全屏时，若目标信息片的编辑器已打开，则直接切换到该编辑器
		if (model.isByUDataEditor() && model.getShowIsid() != null && model.isOpen(isids)) {
			OISEditor openedEditor = getOpenedEditor(isids);
			if (openedEditor != null) {
				OISEditorBatchPanel panel = (OISEditorBatchPanel) openedEditor.getView();
				panel.switchInfoByFullScreenImage(model.getShowIsid());
				openedEditor.active();
				return;
			}
		}

		// Recording the switch and the target ids lets the save-complete handler (change type 1)
		// go on to changeView once the last dirty snippet is saved.
		controller.setChangeView(true);
		model.setIsidsNext(isids);
		// The view switches at once when not yet initialized, when the model asks to close, when
		// it is read-only, or when nothing is dirty.
		if (!init) {
			changeView(isids);
			return;
		}
		if (model.isNeedClose()) {
			changeView(isids);
			return;
		}
		if (!model.isEditable()) {
			changeView(isids);
			return;
		}
		if (!isDirty()) {
			changeView(isids);
		} else {
			// handleDirtyData makes the first dirty id from the model's saving index current; an
			// empty result means none was found and nothing more happens. Otherwise full-screen
			// mode saves every dirty snippet at once and normal mode asks the user.
			String isid = handleDirtyData();
			if (isid.isEmpty()) {
				return;
			} else {
				if (model.isByUDataEditor()) {
					// 非结构化编辑区全屏时，保存所有有变化的信息片后再切换
					controller.saveAllDirtyInfo();
				} else {
					controller.showAskSave();
				}
			}
		}
	}

	/**
	 * 改变编辑栏信息片
	 * 
	 * @param isids
	 */
	public void changeView(List<String> isids) {
		// Replaces this view's content by handing a new batch model for the target ids to the
		// editor through ISEDITOR_SWITCHIS. destoryed is set first, so Swing tasks this panel
		// still has queued return early.
		log.info("ChangeOISEditorView To Next");
		controller.setUdataLoadSuc(false);
		destoryed = true;
		model.stop();
		controller.cancelSaveTimers();
		// Every current id leaves the editor cache before the replacement is announced.
		List<String> listIsid = model.getListIsid();
		if (listIsid != null) {
			for (int i = 0; i < listIsid.size(); i++) {
				OISEditorCache.removeISEditorFromCache(listIsid.get(i));
			}
		}
		// The new model starts from the switch path and target ids, plus the shown id in
		// full-screen mode, and inherits the frame state, temp files and layout flags below.
		Map<String, Object> initdata = new HashMap<String, Object>();
		initdata.put("switchpath", model.getSwitchPath());
		initdata.put("isid", isids);
		if (model.isByUDataEditor() && model.getShowIsid() != null) {
			initdata.put("showisid", model.getShowIsid());
		}
		initdata.put("hasAttach", false);
		OISEditorBatchModel openModel = new OISEditorBatchModel(OISEditorFactory.OISEditorType.OPEN, initdata);
		openModel.setFrameState(model.getFrameState());
		openModel.setListTempFiles(model.getListTempFiles());
		openModel.setRight(model.isRight());
		openModel.setShowStruct(model.isShowStruct());
		openModel.setMaxEditor(model.isMaxEditor());
		openModel.setDown(model.isDown());

		// Unstructured editors are closed and temp files deleted first; this panel and each search
		// panel are then unregistered from explorer events.
		closeAllUnstructEditor();
		model.deleteTempFileAsync();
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
		log.info("ChangeOISEditorView To Next,fire ISEditorEvent.ISEDITOR_ADDTOCACHE");
		log.info("ChangeOISEditorView To Next,fire ISEditorEvent.ISEDITOR_SWITCHIS");
		// Two events announce the switch: the new model, then its id list with event type -1.
		fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_SWITCHIS, openModel));
		fireISEditorChanged(new ISEditorEvent(-1, openModel.getListIsid()));
	}

	@Override
	public boolean canClose() {
		if (!init) {
			doClose();
			return true;
		}
		if (model.isNeedClose()) {
			doClose();
			return true;
		}

		if (!model.isEditable()) {
			doClose();
			return true;
		}
		if (!isDirty()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void doBeforeClosed() {
		controller.setChangeView(false);
		model.setByUDataEditor(false);

		if (!init) {
			doClose();
			return;
		}
		if (model.isNeedClose()) {
			doClose();
			return;
		}

		if (!model.isEditable()) {
			doClose();
			return;
		}
		if (!isDirty()) {
			doClose();
		} else {
			String isid = handleDirtyData();
			if (isid.isEmpty()) {
				return;
			} else {
				controller.showAskSave();
			}
		}
	}

	/**
	 * Recomputes the dirty flags of every info data and stores how many are dirty in the model.
	 * Inactive or unsaveable entries are forced clean, uninitialized ones keep their previous
	 * flags, and entries without a page, annotation proxy or relation pane are skipped. The
	 * structured flag counts annotation changes too. For three ids where one has an edited
	 * annotation and another a changed file, the count is 2 and the result true.
	 */
	public boolean isDirty() {
		boolean allDirty = false;
		int dirtyInfoSize = 0;
		Set<Map.Entry<String, InfoData>> entrySet = model.getMapInfoData().entrySet();
		Iterator<Map.Entry<String, InfoData>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, InfoData> next = iterator.next();
			String isid = next.getKey();
			InfoData infodata = next.getValue();
			if (!infodata.isCurActiveAndCurInfo()) {// 当前信息不是激活的信息
				infodata.setDirtyStrucData(false);// 将信息片中结构化数据置为未修改
				infodata.setDirtyUnstrucData(false);// 将信息片中的关联原文置为未修改
				continue;
			}
			if (!infodata.isInit()) {// 当前信息未初始化完成
				continue;
			}
			if (!infodata.isCanSave()) {// 如果信息片不可保存，则不计算信息是否变脏
				infodata.setDirtyStrucData(false);
				infodata.setDirtyUnstrucData(false);
				continue;
			}
			MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);
			if (mainContentPanel == null || mapAnnoViewProxy.get(isid) == null) {
				continue;
			}
			OAnnotationPane annoPanel = mapAnnoViewProxy.get(isid).getAnnoPane();
			OISConnectPaneGroup connectPanel = mapConnectPanel.get(isid);
			if (connectPanel == null) {
				continue;
			}
			boolean dirty = mainContentPanel.isDirtyStrucData() || annoPanel.isDirty();
			infodata.setDirtyStrucData(dirty);
			infodata.setDirtyUnstrucData(mainContentPanel.isDirtyUnstrucData());
			if (infodata.isDirtyStrucData() || infodata.isDirtyUnstrucData()) {
				allDirty = true;
				dirtyInfoSize++;
			}
		}
		model.setDirtyInfoSize(dirtyInfoSize);
		return allDirty;
	}

	/**
	 * 根据isid判断当前编辑页面数据是否变脏
	 * 
	 * @param isid
	 * @return
	 */
	public boolean isDirty(String isid) {
		// Single-id form of isDirty that does not update the model's count. The id must be in the
		// info data map and, past the early checks, must have a page; unlike the loop, it needs no
		// annotation proxy or relation pane.
		boolean dirty = false;
		InfoData infodata = model.getMapInfoData().get(isid);

		if (!infodata.isCurActiveAndCurInfo()) {// 当前信息不是激活的信息
			infodata.setDirtyStrucData(false);// 将信息片中结构化数据置为未修改
			infodata.setDirtyUnstrucData(false);// 将信息片中的关联原文置为未修改
			return false;
		}
		if (!infodata.isInit()) {// 当前信息未初始化完成
			return false;
		}
		if (!infodata.isCanSave()) {// 如果信息片不可保存，则不计算信息是否变脏
			infodata.setDirtyStrucData(false);
			infodata.setDirtyUnstrucData(false);
			return false;
		}
		MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);
		boolean annoDirty = false;
		AnnoViewProxy annoViewProxy = mapAnnoViewProxy.get(isid);
		if (annoViewProxy != null) {
			OAnnotationPane annoPanel = annoViewProxy.getAnnoPane();
			if (annoPanel != null) {
				annoDirty = annoPanel.isDirty();
			}
		}
		boolean dirtyPage = mainContentPanel.isDirtyStrucData() || annoDirty;// 页面中结构化数据是否变脏
		infodata.setDirtyStrucData(dirtyPage);
		infodata.setDirtyUnstrucData(mainContentPanel.isDirtyUnstrucData());// 页面中非结构化数据是否变脏
		if (infodata.isDirtyStrucData() || infodata.isDirtyUnstrucData()) {
			dirty = true;
		}
		return dirty;
	}

	/**
	 * Fires the close event with no data.
	 */
	public void doClose() {
		log.info("Execute Close OISEditor");
		fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
	}

	@Override
	public void doAfterClosed() {
		// Teardown mirrors changeView. In addition it removes the model's own isid from the cache,
		// clears the attach menus and, once init has built them, closes every annotation proxy and
		// empties all page maps.
		// The editor closes its own frame inside the frame's before-close step (event 3), and the
		// frame's close then goes on and calls this again: the second call finds it all done.
		if (destoryed) {
			return;
		}
		super.doAfterClosed();
		// Set before any teardown step so Swing tasks still queued by this panel, such as the -5
		// handler, createNewPage and loadUnstrucEditorSuccess, return early.
		destoryed = true;
		model.stop();
		controller.cancelSaveTimers();
		List<String> listIsid = model.getListIsid();
		if (listIsid != null) {
			for (int i = 0; i < listIsid.size(); i++) {
				OISEditorCache.removeISEditorFromCache(listIsid.get(i));
			}
		}
		OISEditorCache.removeISEditorFromCache(model.getIsid());
		closeAllUnstructEditor();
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
		if (mapAttachPopupMenu != null) {
			mapAttachPopupMenu.clear();
		}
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
		// Temp files are deleted last, after every unstructured editor has been closed.
		model.deleteTempFileAsync();
	}

	/**
	 * 从当前保存位置开始，查找下一个需要保存的信息片，并切换到该信息片
	 * 
	 * @return 需要保存的信息片isid，没有时返回空字符串
	 */
	public String handleDirtyData() {
		// Scans from the model's saving index for the first initialized id whose flags say dirty,
		// makes it the current id and records its position. It reads the flags set by the last
		// isDirty call, so that must run first. An index outside the list returns an empty string.
		// For ids a, b, c, index 0 and only c dirty, the result is 'c' and the index becomes 2.
		String ret = "";
		int size = model.getListIsid().size();

		if (model.getIndexSaving() < 0 || model.getIndexSaving() >= size) {
			return ret;
		}

		String isid = "";
		InfoData infodata = null;
		for (int i = model.getIndexSaving(); i < size; i++) {
			isid = model.getListIsid().get(i);
			infodata = model.getMapInfoData().get(isid);
			// Uninitialized ids are passed over even when flagged.
			if (!infodata.isInit()) {// 未init直接判断下一个
				continue;
			}
			if (!infodata.isDirtyStrucData() && !infodata.isDirtyUnstrucData()) {
				continue;
			}
			model.setIndexSaving(i);
			model.setReloadIsview(false);
			model.setIsid(isid);
			ret = isid;
			break;
		}
		return ret;
	}

	/**
	 * Runs the action that was waiting for a save, then clears it. Share, commu creation and commu
	 * viewing are posted to the Swing queue; the others run at once. GROUP_INFO_SORT needs the
	 * group list to exist.
	 */
	private void doAfterSave() {
		if (model.getEventAfterSave() == null) {
			return;
		}

		switch (model.getEventAfterSave()) {
			case SHARE:
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						controller.shareInfoSnippet();
					}
				});
				break;
			case EXPORT:
				controller.exportIs();
				break;
			case COMMU:
				controller.fireCreateOrLookCommu();
				break;
			case COMMU_INVITE:
				controller.openCommuAndInvite(model.getCommuRoom(), model.getListContact());
				break;
			case COMMU_INIT:
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						controller.createCommu();
					}
				});
				break;
			case COMMU_LOOK:
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						controller.lookCommu(false);
					}
				});
				break;
			case COMMU_LOOK_THAT:
				controller.lookThatCommu();
				break;
			case ATTACH_INFO_NEW:
				OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
				AddAttachInfoUtil.newAttachInfo(controller.getPathAttach(),
						controller.getRelation(), model.getInfoSnippet(), parentFrame);
				break;
			case ATTACH_INFO_SELECT:
				parentFrame = FrameUtil.getParentFrame(this);
				AddAttachInfoUtil.selectAttachInfo(model.getIsid(), controller.getPathAttach(),
						controller.getRelation(), parentFrame,
						controller.getPathSelectAttachInfo(),
						controller.getAddRelationFilterIds());
				break;
			case ATTACH_INFO_IMPORT:
				parentFrame = FrameUtil.getParentFrame(this);
				AddAttachInfoUtil.importAttachInfo(model.getIsid(), controller.getPathAttach(),
						controller.getRelation(), parentFrame,
						controller.getPathSelectAttachInfo());
				break;
			case ADD_CONTACT:
				InfoDataTransUtil.showAddContactsConfirm(OISEditorTool.getParentFrame(this),
						model.getMessage(), true);
				break;
			case ADD_INITIAL_RECORD:
				addInitialRecord();
				break;
			case GROUP_INFO_ADD:
				controller.addIs();
				break;
			case GROUP_INFO_REMOVE:
				controller.removeIs();
				break;
			case GROUP_INFO_SORT:
				controller.sortGroup(groupListPane.getBtnSortItem());
				break;
			default:
				break;
		}
		model.setEventAfterSave(null);
	}

	/**
	 * 取值后处理编辑区组件数据
	 * 
	 * @param isid
	 */
	private void handleCompDataAfterGetValue(String isid) {
		// Lets the page post-process its components after its result was read; a missing page is
		// ignored.
		MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);
		if (mainContentPanel != null) {
			mainContentPanel.afterGetResultHandleData();
		}
	}

	/**
	 * 数据发生变化是触发的事件监听器
	 * 
	 * @param modelChangeEvent
	 *            {@link ISEditorModelChangeEvent}
	 */
	@Override
	public void fireISEditorModelChanged(final ISEditorModelChangeEvent modelChangeEvent) {
		// Dispatches the model's change events. Most branches post their work to the Swing queue
		// with invokeLater, while types 4, 9, 13 and 23 run on the calling thread. Unknown types
		// are ignored.
		int changeType = modelChangeEvent.getChangeType();
		switch (changeType) {
		// The mask tip is the localized template with the return message cut to fit: the work
		// width minus 30 spacings minus the template's own width. For a width of 1000, spacing 5
		// and a 200-pixel template, 650 pixels remain for the message. Event -7 is fired before
		// the mask opens.
		case -16: {// 删除处理中，显示蒙板
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					fireISEditorChanged(new ISEditorEvent(-7, null));
					String content = OPaintTool.cutTextForWidth(
							model.getReturnmsg(),
							model.getWidthWorkPanel()
									- model.getSpace()
									* 30
									- adapter
											.getStringW(
													waitingPanel.getFont(),
													adapter.getLocalString("Pips_Operation_Delete_Waiting3")),
							waitingPanel.getFontMetrics(waitingPanel.getModel().getFontTip()));
					waitingPanel.getModel().setTips(
							String.format(
									adapter.getLocalString("Pips_Operation_Delete_Waiting3"),
									content));
					openWaitingPanel();
				}
			});
			break;
		}
		// Same masking as the delete case, with the remove template.
		case -14: {// 移除处理中，显示蒙板
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					fireISEditorChanged(new ISEditorEvent(-7, null));
					String content = OPaintTool.cutTextForWidth(
							model.getReturnmsg(),
							model.getWidthWorkPanel()
									- model.getSpace()
									* 30
									- adapter
											.getStringW(
													waitingPanel.getFont(),
													adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Remove")),
							waitingPanel.getFontMetrics(waitingPanel.getModel().getFontTip()));
					waitingPanel.getModel().setTips(
							String.format(
									adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Remove"),
									content));
					openWaitingPanel();
				}
			});
			break;
		}
		case -5: {// 初始化编辑器界面
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// The panel may have been torn down while this task waited in the queue.
					if (destoryed) {
						return;
					}
					// Without ids or without info data, an error label is shown and init never
					// runs.
					if (model.getListIsid().size() < 1) {
						log.error("OpenInfo error:ISEditor_BatchPanel_Tip_NoInfo");
						showErrorLabel(adapter.getLocalString("ISEditor_BatchPanel_Tip_NoInfo"));
						return;
					}
					if (model.getMapInfoData().size() < 1) {
						log.error("OpenInfo error:ISEditor_BatchPanel_Tip_InitInfoErr");
						showErrorLabel(adapter.getLocalString("ISEditor_BatchPanel_Tip_InitInfoErr"));
						return;
					}
					// Order matters: init creates the maps that the switch button, view state and
					// button updates read, and calParameters must set bounds before addComponents
					// shows the parts. Buttons stay disabled until the unstructured load finishes.
					init();
					updateSwitchButton(model.getIsid(), false);
					updateViewState(model.getIsid());
					setBtnEnabled(false, model.getIsid());
					calParameters();
					addComponents();
					OISEditorProcessor.addExplorerListener(OISEditorBatchPanel.this);
					model.getCurInfoData().setInit(true);
					// From here on, changeToNext, canClose and doBeforeClosed check dirtiness
					// instead of closing or switching at once.
					init = true;
					waitingPanel.setVisible(false);
					fireISEditorChanged(new ISEditorEvent(4, model.getFrameTitle()));
					// Checked again after the frame-title event so that, if the panel was
					// destroyed in the meantime, no loading is started.
					if (destoryed) {
						return;
					}
					fireISEditorChanged(new ISEditorEvent(-1, model.getListIsid()));
					// Relations and unstructured data load for the current snippet; completion of
					// the latter comes back as change type 4.
					model.startLoadRelationData(model.getInfoSnippet());
					model.startLoadUnstrucData(model.getInfoSnippet());
					controller.refreshCommuUnReadStatus(model.getIsid());
					performLogger.record("end OISEditorOpen open info");
					performLogger.record("start OISEditorOpen open unstructdata info");
				}
			});
			break;
		}
		// Save-as mask, built the same way as the delete mask.
		case -2: {// 信息片视图另存为界面显示消息
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					fireISEditorChanged(new ISEditorEvent(-7, null));
					String content = OPaintTool.cutTextForWidth(
							model.getReturnmsg(),
							model.getWidthWorkPanel()
									- model.getSpace()
									* 30
									- adapter
											.getStringW(
													waitingPanel.getFont(),
													adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing")),
							waitingPanel.getFontMetrics(waitingPanel.getModel().getFontTip()));
					waitingPanel.getModel().setTips(
							String.format(
									adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing"),
									content));
					openWaitingPanel();
				}
			});
			break;
		}
		case -1: {// 保存中，显示蒙板
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// The data is the saving id, which must be in the info data map; automatic
					// saves run without a mask.
					if (model.getMapInfoData().get(modelChangeEvent.getData().toString())
							.isSaveAuto()) {
						return;
					}
					fireISEditorChanged(new ISEditorEvent(-7, null));
					String content = OPaintTool.cutTextForWidth(
							model.getReturnmsg(),
							model.getWidthWorkPanel()
									- model.getSpace()
									* 30
									- adapter
											.getStringW(
													waitingPanel.getFont(),
													adapter.getLocalString("ISEditor_BatchModel_Tip_Saving")),
							waitingPanel.getFontMetrics(waitingPanel.getModel().getFontTip()));
					waitingPanel.getModel().setTips(
							String.format(
									adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"),
									content));
					openWaitingPanel();
				}
			});
			break;
		}
		// Errors of automatic saves are not shown; otherwise the mask closes and the return
		// message appears in an alert.
		case 0: {// 获取返回消息错误消息
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					if (model.getMapInfoData().get(modelChangeEvent.getData().toString())
							.isSaveAuto()) {
						return;
					}
					closeWaitingPanel();
					fireISEditorChanged(new ISEditorEvent(7, null));
					showAlertFrame(model.getReturnmsg());
				}
			});
			break;
		}
		case 1: {// 保存完成消息
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// The current id is read before any branch, since handleDirtyData below can
					// move the model to another id.
					String isid = model.getIsid();
					// An automatic save refreshes only the saved id's page, annotations, switch
					// button and group list, then returns without continuing a batch save, switch
					// or close.
					if (model.getMapInfoData().get(modelChangeEvent.getData().toString())
							.isSaveAuto()
							&& !model.isNeedClose()) {
						String saveAutoIsid = model.getMapInfoData()
								.get(modelChangeEvent.getData().toString()).getIsid();

						clearDirty(saveAutoIsid);
						updateSwitchButton(saveAutoIsid, false);
						updateAnnopane(saveAutoIsid);
						updateComposite(saveAutoIsid);

						refreshGroupList();

						closeWaitingPanel();
						FrameUtil.restoreFocusAfterSaveOffice(splitPane);
						fireISEditorChanged(new ISEditorEvent(7, model.getInfoSnippet()));
						// 保存信息后启动自动同步
						ExplorerAutoSyncManager.getInstance().checkAndDoSync();
						return;
					}
					// For a manual save, the current id is cleaned and all flags recomputed before
					// deciding what comes next.
					clearDirty(isid);
					isDirty();
					// Outside update mode, another dirty id means saving continues: in batch mode
					// the flags of the id handleDirtyData just made current are cleared and it is
					// saved; otherwise the user is asked again.
					if (!model.isUpdate() && !handleDirtyData().isEmpty()) {// 还有需要保存的信息片
						if (model.isBatch()) {
							model.getCurInfoData().setDirtyStrucData(false);
							model.getCurInfoData().setDirtyUnstrucData(false);
							controller.saveChangedInfo(true, false);
						} else {
							controller.showAskSave();
						}
					} else if (model.isUpdate()) {
						updateSwitchButton(isid, false);
						updateAnnopane(isid);
						updateComposite(isid);

						if (model.isSaveAndAddGroupComp()) {
							model.setSaveAndAddGroupComp(false);
							addISGroupComp();
							if (model.getCurInfoData().getInfo().getInfoType() == InfoType.GROUP_VERSION) {
								MainContentPanel mainCont = mapMainContentPanel.get(model
										.getCurInfoData().getInfo().getId());
								// The version field is shown on the current page when it belongs
								// to a version group.
								mainCont.showVersion();
							}
							relayout();
							model.getCurInfoData().setInit(true);
							fireISEditorChanged(new ISEditorEvent(-1, model.getListIsid()));
						}

						refreshGroupList();
						fireISEditorChanged(new ISEditorEvent(4, model));
						closeWaitingPanel();
						FrameUtil.restoreFocusAfterSaveOffice(splitPane);

						// 已经保存成功的操作的处理事件
						doAfterSave();
					} else if (controller.isChangeView()) {// 从"上一片"或"下一片"过来，则切换到下一个编辑器
						changeView(model.getIsidsNext());
					} else { // 保存完成后关闭编辑器
						doClose();
					}
					// These trailing events and the sync run for every non-automatic outcome,
					// including after a switch or close.
					performLogger.record("end OISEditorOpen save info");
					fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_SWITCH, model.getCurInfoData().getSwitchPath()));
					fireISEditorChanged(new ISEditorEvent(7, model.getInfoSnippet()));
					// 保存信息后启动自动同步
					ExplorerAutoSyncManager.getInstance().checkAndDoSync();
				}
			});
			break;
		}
		case 2: {// 另存成功后刷新编辑画面消息
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// Temp files of the save-as resolver are removed whatever the result; a return
					// code other than 1 shows the error and stops.
					if (controller.getResolver() != null) {
						controller.getResolver().deleteTempFiles();
					}
					if (model.getReturncode() != 1) {
						closeWaitingPanel();
						OISEditorTool.showAlertFrame(OISEditorBatchPanel.this,
								model.getReturnmsg());
						return;
					}
					// On success, the saved copy opens in the explorer through showISViewer.
					showISViewer(model.getInfoSaveAs());
					fireISEditorChanged(new ISEditorEvent(-1, model.getIsid()));
					closeWaitingPanel();
					fireISEditorChanged(new ISEditorEvent(7, null));
				}
			});
			break;
		}
		case 3: {// 切换信息片页面消息
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// The current id is set again with reload off before building; the group list
					// is rebuilt to move the selection, then createNewPage shows or builds the
					// page.
					String isid = model.getIsid();
					model.setReloadIsview(false);
					model.setIsid(isid);
					// 刷新左导航区
					if (groupListPane != null) {
						createGroupList();
					}
					createNewPage(isid);
					fireISEditorChanged(new ISEditorEvent(-1, isid));
					closeWaitingPanel();
					fireISEditorChanged(new ISEditorEvent(7, null));
				}
			});
			break;
		}
		case 4: {// 非结构化数据加载完成，打开关联原文
			// Runs on the calling thread; the source is the id whose unstructured data finished.
			// Editors start only for data in the LOADED state, and startInitUnstrucEditor posts
			// that work to the Swing queue.
			String isid = modelChangeEvent.getSource().toString();
			MainContentPanel info = mapMainContentPanel.get(isid);
			if (info != null) {
				// 仅在非结构化数据为LOADED状态时初始化编辑器
				InfoData.UnstrucDataState state = model.getMapInfoData().get(isid)
						.getStateUnstrucData();
				if (state.equals(InfoData.UnstrucDataState.LOADED)) {
					startInitUnstrucEditor(info, model.getMapInfoData().get(isid).getInfo());
				}
			}
			performLogger.record("end OISEditorOpen open unstructdata info");
			break;
		}
		case 8: {// 刷新路径切换按钮消息
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// Rebuilds or shows the current page, then announces the model's switch path.
					createNewPage(model.getIsid());
					fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_SWITCH, model.getSwitchPath()));
				}
			});
			break;
		}
		case 9: {// 保存成功后更新保存时间
			// Only a return code of 1 restores focus and stamps the save time into the title.
			if (model.getReturncode() == 1) {
				FrameUtil.restoreFocusAfterSaveOffice(splitPane);
				// 更新界面中的保存时间
				updateSaveTime();
			}
			break;
		}
		case 11: {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// 关闭蒙板
					closeWaitingPanel();
					fireISEditorChanged(new ISEditorEvent(7, null));
				}
			});
			break;
		}
		case 13: {// 刷新关联面板
			// The data carries the id whose relations changed; updateConnectpane ignores ids
			// without a pane or info.
			updateConnectpane(modelChangeEvent.getData().toString());
			break;
		}
		case 14: {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// The current id's page is removed first and the numbering updated; a failure
					// code is reported afterwards, with the page already gone.
					removeInfoPage(model.getIsid());
					controller.updateInfoSortnum();
					updateSwitchButton(model.getIsid(), false);
					if (model.getReturncode() != 1) {
						closeWaitingPanel();
						OISEditorTool.showAlertFrame(OISEditorBatchPanel.this,
								model.getReturnmsg());
						return;
					}
					closeWaitingPanel();
					fireISEditorChanged(new ISEditorEvent(7, null));
					// 保存信息后启动自动同步
					ExplorerAutoSyncManager.getInstance().checkAndDoSync();
				}
			});
			break;
		}
		case 16: {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// A view without a group list just runs the sync check and closes; otherwise
					// the id views are marked for reload and the page removed as in type 14.
					if (!model.isNeedShowGroup()) {
						ExplorerAutoSyncManager.getInstance().checkAndDoSync();
						fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
						return;
					}
					model.setReloadIsview(true);
					removeInfoPage(model.getIsid());
					controller.updateInfoSortnum();
					updateSwitchButton(model.getIsid(), false);
					if (model.getReturncode() != 1) {
						closeWaitingPanel();
						OISEditorTool.showAlertFrame(OISEditorBatchPanel.this,
								model.getReturnmsg());
						return;
					}
					closeWaitingPanel();
					fireISEditorChanged(new ISEditorEvent(7, null));
					// 保存信息后启动自动同步
					ExplorerAutoSyncManager.getInstance().checkAndDoSync();
				}
			});
			break;
		}
		case 18: {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					controller.fireCreateOrLookCommu();
				}
			});
			break;
		}
		case 19: {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					controller.fireCreateCommu();
				}
			});
			break;
		}
		case 20: {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					controller.fireLookCommu();
				}
			});
			break;
		}
		case 21: {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// The data is a map with the room under 'room' and the contacts under
					// 'contacts'.
					@SuppressWarnings("unchecked")
					HashMap<String, Object> commuData = (HashMap<String, Object>) modelChangeEvent.getData();
					CommuRoom commuRoom = (CommuRoom) commuData.get("room");
					@SuppressWarnings("unchecked")
					List<OContactItem> listContact = (List<OContactItem>) commuData.get("contacts");
					controller.fireOpenCommuAndInvite(commuRoom, listContact);
				}
			});
			break;
		}
		case 22: {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> initdata = (HashMap<String, Object>) modelChangeEvent.getData();
					CommuRoom commuRoom = (CommuRoom) initdata.get("CommuRoom");
					model.setCommuRoom(commuRoom);
					Object objShowCommuRooms = initdata.get("showCommuRooms");
					if (objShowCommuRooms != null) {
						model.setShowCommuRooms((Boolean) objShowCommuRooms);
					} else {
						model.setShowCommuRooms(true);
					}
					controller.fireLookThatCommu();
				}
			});

			break;
		}
		case 23: {// 取值完成，处理组件数据
			// Runs synchronously for the current id after its values were read.
			handleCompDataAfterGetValue(model.getIsid());
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 将当前时间显示在界面上
	 */
	private void updateSaveTime() {

		// Appends the save time to the title and fires event 4 with the model: a title 'Notes'
		// saved at 14:05:09 becomes 'Notes [14:05:09 已保存]'.
		String frameTitle = model.getFrameTitle();
		String date = OriDate.formatDate(new Date(), "HH:mm:ss");
		model.setFrameTitle(frameTitle + " [" + date + " 已保存]");
		fireISEditorChanged(new ISEditorEvent(4, model));
	}

	/**
	 * 移除指定的信息片的视图
	 * 
	 * @param isid
	 *            信息片Id
	 */
	public void removeInfoPage(String isid) {
		// Removes an id from the model and its page, then picks the next current id. The id must
		// be in the id list: its index also removes the matching entry of the parallel
		// current-views list, and an index of -1 would throw.
		model.getMapInfoData().remove(isid);
		int index = model.getListIsid().indexOf(isid);

		model.getListIsid().remove(isid);
		model.getCurIsViews().remove(index);

		removePage(isid);

		// An empty list closes the editor.
		if (model.getListIsid().isEmpty()) {
			doClose();
			return;
		}
		// The id at the same position becomes current, or the previous one when the last was
		// removed: in a, b, c, removing c selects b, and removing a selects b.
		if (index < model.getListIsid().size()) {
			model.setIsid(model.getListIsid().get(index));
		} else {
			index--;
			model.setIsid(model.getListIsid().get(index));
		}
	}

	/**
	 * Asks the explorer app to open a saved snippet. The message holds the life path of its node
	 * path list, the action 'open', and the id with its 'timeperiod' property, which must be
	 * present.
	 */
	public void showISViewer(InfoSnippet info) {
		HashMap<String, String> mapTpids = new HashMap<String, String>();
		mapTpids
				.put(info.getId(), info.getProperty().get("timeperiod")
						.toString());

		List<String> listIids = new ArrayList<String>();
		listIids.add(info.getId());
		HashMap<String, Object> msg = new HashMap<String, Object>();
		StringBuilder percpath = new StringBuilder();
		List<String> parseNodePathList = PercNodeHelper.parseNodePathList(info.getFullpathList(),
				"}");
		percpath.append(PercNodeHelper.getLifePath(parseNodePathList));
		msg.put("percpath", percpath.toString());
		msg.put("actiontype", "open");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("ids", listIids);
		data.put("tpids", mapTpids);
		msg.put("data", data);
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction",
				new Object[] { msg }, true);
	}

	/**
	 * Opens an alert over the parent frame and locks that frame while it shows.
	 */
	public void showAlertFrame(String msg) {
		OBaseFrame parentFrame = OISEditorTool.getParentFrame(this);
		OAlertFrame alertFrame = new OAlertFrame(
				adapter.getGlobalString("Global_Title_Alert"),
				parentFrame.getFrameClass(), msg);
		alertFrame.open();
		alertFrame.lockFrame(parentFrame);
	}

	/**
	 * 移除指定的ISEditor页面
	 * 
	 * @param isid
	 *            信息id
	 */
	public void removePage(String isid) {
		// The cache entry goes in every case; the rest runs only when a page exists. The id's
		// timer is cancelled before the page and its unstructured editor are destroyed. The page
		// then leaves the card panel and the page, annotation, relation and search maps, its
		// annotation proxy is closed, and the controller closes its extra tab frames.
		MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);
		OISSearchPanel searchPanel = mapSearchPanel.get(isid);
		OISEditorCache.removeISEditorFromCache(isid);// 关闭一片信息时，将缓存中的编辑页面删除
		if (mainContentPanel != null) {
			controller.cancelSaveTimer(isid);
			mainContentPanel.destory();
			closeUnstructEditor(mainContentPanel);
			if (searchPanel != null) {
				OISEditorProcessor.removeExplorerListener(searchPanel);
			}
			panelMainContent.remove(mainContentPanel);
			this.mapMainContentPanel.remove(isid);
			if (this.mapAnnoViewProxy.get(isid) != null) {
				this.mapAnnoViewProxy.get(isid).close();
			}
			this.mapAnnoViewProxy.remove(isid);
			this.mapConnectPanel.remove(isid);
			this.mapSearchPanel.remove(isid);
			controller.closeMoreTabFrame(isid);
		}
	}

	/**
	 * Shows the page for an id, building it on the first visit by repeating init's steps for this
	 * id. createToolBar and the search panel read the model's current snippet, so isid must be the
	 * current id; both callers pass model.getIsid().
	 */
	private void createNewPage(String isid) {
		if (destoryed) {
			return;
		}
		MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);
		if (mainContentPanel == null) {// 如果在缓存中没有找到
			OToolBar toolBar = createToolBar();
			// New toolbar buttons start disabled until the id's unstructured load finishes.
			setBtnEnabled(false, isid);
			panelFunction.add(toolBar, isid);
			OTabbedPane tabbedPane = createSearchAndAnnoPane();

			JPanel panelAnnoAndConnect = new JPanel(new MigLayout("inset " + model.getSpace(),
					"[grow]", "[grow,30%][grow,70%]"));
			panelAnnoAndConnect.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));

			AnnoViewProxy annoViewProxy = createAnnoViewProxy(model.getMapInfoData().get(isid)
					.getInfo());
			// The annotation proxy is registered before createMainContentPanel, which reads it.
			mapAnnoViewProxy.put(isid, annoViewProxy);

			mainContentPanel = createMainContentPanel(model.getMapInfoData().get(isid).getInfo());
			mapMainContentPanel.put(isid, mainContentPanel);
			panelMainContent.add(mainContentPanel, isid);

			OISConnectPaneGroup connectPanel = createConnectPane(model.getMapInfoData().get(isid)
					.getInfo());
			mapConnectPanel.put(isid, connectPanel);

			panelAnnoAndConnect.add(annoViewProxy.getAnnoPane(), "growx,growy,wrap");
			panelAnnoAndConnect.add(connectPanel, "growx,growy");
			OISSearchPanel searchPanel = new OISSearchPanel(model.getInfoSnippet());
			searchPanel.addPropertyChangeListener(controller);

			tabbedPane.addItem("annoAndconnect",
					adapter.getLocalString("ISEditor_Title_AnnoAndConnect"), panelAnnoAndConnect);
			tabbedPane.addItem(
					"search",
					adapter.getLocalString("ISEditor_Button_Search"),
					searchPanel);
			tabbedPane.selectItem(0);
			mapSearchPanel.put(isid, searchPanel);
			panelSearchAndAnno.add(tabbedPane, isid);
			updateViewState(isid);
			model.getCurInfoData().setInit(true);
			// Stops before starting loads when the panel was destroyed while building.
			if (destoryed) {
				return;
			}
			model.startLoadRelationData(model.getMapInfoData().get(isid).getInfo());
			// Unstructured data loads only when its state is NULL, so data already loading or
			// loaded is not requested again.
			InfoData.UnstrucDataState state = model.getMapInfoData().get(isid)
					.getStateUnstrucData();
			if (state.equals(InfoData.UnstrucDataState.NULL)) {
				model.startLoadUnstrucData(model.getMapInfoData().get(isid).getInfo());
			}

		} else {
			// 在缓存中找到信息片编辑界面
			refreshOfficeEditor();
		}
		// For both new and cached pages, the switch button, title, group list and separator fold
		// are refreshed, then all three CardLayouts show this id.
		updateSwitchButton(isid, false);
		fireISEditorChanged(new ISEditorEvent(4, model.getFrameTitle()));
		// 刷新左侧导航区
		refreshGroupList();

		// 打开新页面或切换时，重设mainContentPanel的VerticalFolder状态
		setStructEditorState(mainContentPanel);

		cardLayout.show(panelMainContent, isid);
		cardLayoutSearchAndAnno.show(panelSearchAndAnno, isid);
		cardlayoutFunction.show(panelFunction, isid);

		controller.refreshCommuUnReadStatus(isid);
	}

	/**
	 * 设置对应mainContentPanel的VerticalFolder的位置
	 * 
	 * @param mainContentPanel
	 */
	private void setStructEditorState(MainContentPanel mainContentPanel) {
		// Syncs a page's separator fold with the model. The max flag is copied; when the fold's up
		// state already equals showStruct nothing else happens, otherwise a click event with the
		// opposite direction is fired: for up true and showStruct false, an event with false goes
		// out. Pages without a separator are skipped.
		CommonEditor comp = OISEditorTool.getCompByFieldname(mainContentPanel,
				"separator");
		if (comp == null) {
			return;
		}
		VerticalFolder folder = (VerticalFolder) comp;

		folder.getModel().setMax(model.isMaxEditor());
		boolean up = folder.getModel().isUp();
		if (up == model.isShowStruct()) {
			return;
		}

		folder.getModel().setMouseOperType(VerticalFolderModel.MouseOperType.CLICK);
		folder.fireVerticalFolderListener(new VerticalFolderEvent(this, !up));
	}

	/**
	 * 非结构化编辑器区域最大化,或恢复，滑动到对应位置
	 * 
	 * @param max
	 */
	public void maxUnstrucEditor(boolean max) {
		// Lines the split pane up with the requested state and focuses the unstructured editor.
		// The divider moves only when its right state equals max; otherwise it stays where it is.
		final MainContentPanel mainContent = mapMainContentPanel.get(model.getIsid());
		if (mainContent == null) {
			return;
		}

		setStructEditorState(mainContent);
		if (splitPane.isRight() == max) {
			splitPane.changeDividerLocation(this);
		}

		CommonEditor comp = OISEditorTool.getCompByFieldname(mainContent,
				"unstrudata");
		if (comp != null && comp instanceof IUnstruEditor) {
			((IUnstruEditor) comp).requestEditorFocus();
		}
	}

	/**
	 * 非结构化编辑器区域最大化,或恢复,分割面板滑动后，需要设置非构化编辑器全屏按钮的状态
	 */
	public void setMaxEditorButtonState() {
		// Sets the separator's max flag and the model's max-editor flag to true only when the
		// divider is not at the right and the structure is hidden; otherwise both become false.
		// Each flag changes only when it differs, and pages without a separator are skipped.
		if (splitPane.isRight() || model.isShowStruct()) {
			final MainContentPanel mainContent = mapMainContentPanel.get(model.getIsid());
			if (mainContent != null) {
				CommonEditor comp = OISEditorTool.getCompByFieldname(mainContent,
						"separator");
				if (comp == null) {
					return;
				}
				VerticalFolder folder = (VerticalFolder) comp;

				if (folder.getModel().isMax()) {
					folder.getModel().setMax(false);
					model.setMaxEditor(false);
				}
			}
		} else {
			final MainContentPanel mainContent = mapMainContentPanel.get(model.getIsid());
			if (mainContent != null) {
				CommonEditor comp = OISEditorTool.getCompByFieldname(mainContent,
						"separator");
				if (comp == null) {
					return;
				}
				VerticalFolder folder = (VerticalFolder) comp;

				if (!folder.getModel().isMax()) {
					folder.getModel().setMax(true);
					model.setMaxEditor(true);
				}
			}
		}
	}

	/**
	 * The commu button is stored under the 'saveas' key by createToolBar; the result is null when
	 * the id has no buttons or no such cell.
	 */
	public OToolBarButton getBtnCommu(String isid) {
		Map<String, JComponent> btns = mapToolbarButton.get(isid);
		if (btns == null) {
			return null;
		}
		return (OToolBarButton) btns.get("saveas");
	}

	/**
	 * Sets the saving buttons of one id to enable. 'save' and 'saveas' must exist in the map,
	 * while the others are optional. The before/next buttons and both arrow labels are enabled in
	 * every call, whatever enable is.
	 */
	private void setBtnEnabled(boolean enable, String isid) {
		Map<String, JComponent> btns = mapToolbarButton.get(isid);
		if (btns == null) {
			return;
		}
		btns.get("save").setEnabled(enable);
		btns.get("saveas").setEnabled(enable);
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
		
		if (labelLast != null) {
			labelLast.setEnabled(true);
		}
		if (labelNext != null) {
			labelNext.setEnabled(true);
		}
	}

	/**
	 * 刷新的office组件
	 */
	private void refreshOfficeEditor() {
		// Acts on the current page's unstructured editor only when it has reached the END state.
		// Office editors are refreshed; an image editor enters full screen only when the switch
		// came from the group pane, and that flag is then cleared.
		MainContentPanel panel = this.getCompositeEditor();
		JComponent unstrucComp = null;
		if (panel != null && panel.getParser().getCompMap().get("unstrudata") != null) {
			unstrucComp = panel.getParser().getCompMap()
					.get("unstrudata");
		}
		if (unstrucComp == null) {
			return;
		}
		if (unstrucComp instanceof IUnstruEditor) {
			IUnstruEditor unstrucEditor = (IUnstruEditor) unstrucComp;
			if (unstrucEditor.getEditorState().equals(EditorPane.EditorState.END)) {
				if (unstrucComp instanceof OfficeWordEditor) {
					((OfficeWordEditor) unstrucComp).refreshOffice();
				} else if (unstrucComp instanceof OfficePptEditor) {
					((OfficePptEditor) unstrucComp).refreshOffice();
				} else if (unstrucComp instanceof OfficeExcelEditor) {
					((OfficeExcelEditor) unstrucComp).refreshOffice();
				} else if (unstrucComp instanceof ImageEditor && model.isByGroupPane()) {
					if (((ImageEditor) unstrucComp).getImagePane() != null) {
						model.setByGroupPane(false);
						((ImageEditor) unstrucComp).getImagePane().doFull();
					}
				}
			}
		}
	}

	/**
	 * 退出非结构化编辑器全屏
	 */
	public void exitUdataEditorFullScreen() {
		// Only an image editor in the END state, with the full-screen flag set, leaves full
		// screen; the flag is cleared just before.
		MainContentPanel panel = this.getCompositeEditor();
		JComponent unstrucComp = null;
		if (panel != null && panel.getParser().getCompMap().get("unstrudata") != null) {
			unstrucComp = panel.getParser().getCompMap()
					.get("unstrudata");
		}
		if (unstrucComp == null) {
			return;
		}

		if (unstrucComp instanceof IUnstruEditor) {
			IUnstruEditor unstrucEditor = (IUnstruEditor) unstrucComp;
			if (unstrucEditor.getEditorState().equals(EditorPane.EditorState.END)) {
				if (unstrucComp instanceof ImageEditor && model.isByUDataEditor()) {
					if (((ImageEditor) unstrucComp).getImagePane() != null) {
						model.setByUDataEditor(false);
						((ImageEditor) unstrucComp).getImagePane().doExitFull();
					}
				}
			}
		}
	}

	/**
	 * 通知非结构化编辑器，全屏操作结束
	 * 
	 * @param cmd
	 *            命令
	 */
	public void notifyUdataEditorFullScreen(String cmd) {
		// Passes the command to the image pane under the same conditions as leaving full screen,
		// without clearing the flag.
		MainContentPanel panel = getCompositeEditor();
		JComponent unstrucComp = null;
		if (panel != null && panel.getParser().getCompMap().get("unstrudata") != null) {
			unstrucComp = panel.getParser().getCompMap()
					.get("unstrudata");
		}
		if (unstrucComp == null) {
			return;
		}

		if (unstrucComp instanceof IUnstruEditor) {
			IUnstruEditor unstrucEditor = (IUnstruEditor) unstrucComp;
			if (unstrucEditor.getEditorState().equals(EditorPane.EditorState.END)) {
				if (unstrucComp instanceof ImageEditor && model.isByUDataEditor()) {
					if (((ImageEditor) unstrucComp).getImagePane() != null) {
						((ImageEditor) unstrucComp).getImagePane().setImageNot(cmd);
					}
				}
			}
		}
	}

	/**
	 * 通过全屏查看器切换info
	 */
	public void switchInfoByFullScreenImage(String isid) {
		// Called on another editor's panel from changeToNext. With a group list, the item whose
		// snippet id matches is found: for the current id the editor is refreshed in place,
		// otherwise that id becomes current with reload off. The group-pane flag set first makes
		// refreshOfficeEditor open the image full screen. Without a group list only a refresh
		// happens, and an id not in the list changes nothing.
		if (isid == null || isid.isEmpty()) {
			return;
		}
		if (model.isNeedShowGroup()) {
			List<ISViewItem> items = getGroupListPane().getModel().getItems();
			int size = items.size();
			ISViewItem item = null;
			InfoSnippet info = null;
			for (int i = 0; i < size; i++) {
				info = (InfoSnippet) items.get(i).getObject();
				if (isid.equals(info.getId())) {
					item = items.get(i);
					break;
				}
			}
			if (item != null && item.getObject() != null) {
				model.setByGroupPane(true);
				String id = ((InfoSnippet) item.getObject()).getId();
				if (id != null && id.equals(model.getIsid())) {
					refreshOfficeEditor();
					return;
				}
				model.setReloadIsview(false);
				model.setIsid(id);
			}
		} else {
			model.setByGroupPane(true);
			refreshOfficeEditor();
		}
	}

	/**
	 * 添加初始社会关系
	 */
	public void addInitialRecord() {
		// Opens create-or-edit on the current page's first social record editor; pages without one
		// are skipped.
		MainContentPanel panel = this.getCompositeEditor();
		JComponent recordComp = null;
		if (panel != null && panel.getParser().getCompMap().get(
				"firstsocialrecord") != null) {
			recordComp = panel.getParser().getCompMap()
					.get("firstsocialrecord");
		}
		if (recordComp == null) {
			return;
		}
		if (recordComp instanceof OInitialRecordEditor) {
			OInitialRecordEditor recordEditor = (OInitialRecordEditor) recordComp;
			recordEditor.createOrEditInitialRecord();
		}
	}

	/**
	 * Creates the controller's timer for the id, then runs the action the model held for after
	 * loading and clears it. Unlike doAfterSave, every action here runs directly.
	 */
	public void doAfterInit(String isid) {
		controller.createTimer(isid);
		if (model.getEventAfterInit() == null) {
			return;
		}
		switch (model.getEventAfterInit()) {
			case SHARE:
				// SHARE requires a 'share' button among the id's buttons.
				Map<String, JComponent> btns = mapToolbarButton.get(isid);
				((OToolBarButton) btns.get("share")).fireEvent();
				break;
			case EXPORT:
				controller.exportIs();
				break;
			case COMMU:
				controller.fireCreateOrLookCommu();
				break;
			case COMMU_INVITE:
				controller.openCommuAndInvite(model.getCommuRoom(), model.getListContact());
				break;
			case COMMU_INIT:
				controller.createCommu();
				break;
			case COMMU_LOOK:
				controller.fireLookCommu();
				break;
			case COMMU_LOOK_THAT:
				controller.fireLookThatCommu();
				break;
			case ATTACH_INFO_NEW: {
				// The attach actions read 'destAttachInfoPath', 'selectAttachInfoPath' and
				// 'relationShip' from the init data, each defaulting to an empty string; a select
				// path that is given is also stored in the controller.
				Map<String, Object> initdata = model.getInitdata();
				String destpath = "";
				Object objParam = initdata.get("destAttachInfoPath");
				if (objParam != null) {
					destpath = objParam.toString();
				}
				String selectAttachInfoPath = "";
				objParam = initdata.get("selectAttachInfoPath");
				if (objParam != null) {
					selectAttachInfoPath = objParam.toString();
					controller.setPathSelectAttachInfo(selectAttachInfoPath);
				}
				String relationShip = "";
				objParam = initdata.get("relationShip");
				if (objParam != null) {
					relationShip = objParam.toString();
				}
				OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
				AddAttachInfoUtil.newAttachInfo(destpath, relationShip, model.getInfoSnippet(),
						parentFrame);
			}
				break;
			case ATTACH_INFO_SELECT: {
				Map<String, Object> initdata = model.getInitdata();
				String destpath = "";
				Object objParam = initdata.get("destAttachInfoPath");
				if (objParam != null) {
					destpath = objParam.toString();
				}
				String selectAttachInfoPath = "";
				objParam = initdata.get("selectAttachInfoPath");
				if (objParam != null) {
					selectAttachInfoPath = objParam.toString();
					controller.setPathSelectAttachInfo(selectAttachInfoPath);
				}
				String relationShip = "";
				objParam = initdata.get("relationShip");
				if (objParam != null) {
					relationShip = objParam.toString();
				}
				OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
				AddAttachInfoUtil.selectAttachInfo(isid, destpath, relationShip, parentFrame,
						selectAttachInfoPath, controller.getAddRelationFilterIds());
			}
				break;
			case ATTACH_INFO_IMPORT: {
				Map<String, Object> initdata = model.getInitdata();
				String destpath = "";
				Object objParam = initdata.get("destAttachInfoPath");
				if (objParam != null) {
					destpath = objParam.toString();
				}
				String selectAttachInfoPath = "";
				objParam = initdata.get("selectAttachInfoPath");
				if (objParam != null) {
					selectAttachInfoPath = objParam.toString();
					controller.setPathSelectAttachInfo(selectAttachInfoPath);
				}
				String relationShip = "";
				objParam = initdata.get("relationShip");
				if (objParam != null) {
					relationShip = objParam.toString();
				}
				OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
				AddAttachInfoUtil.importAttachInfo(isid, destpath, relationShip, parentFrame,
						selectAttachInfoPath);
			}
				break;
			case ADD_CONTACT:
				InfoDataTransUtil.showAddContactsConfirm(OISEditorTool.getParentFrame(this),
						model.getMessage(), true);
				break;
			case ADD_INITIAL_RECORD:
				addInitialRecord();
				break;
			default:
				break;
		}
		model.setEventAfterInit(null);
	}

	/**
	 * 在UI线程上初始化非结构化编辑器，加载关联原文
	 * 
	 * @param mainContentPanel
	 *            {@link MainContentPanel}
	 * 
	 */
	private void startInitUnstrucEditor(final MainContentPanel mainContentPanel,
			final InfoSnippet info) {
		// Posts the start of the unstructured editor to the Swing queue. A page without an
		// unstructured component finishes init at once: buttons on, view state refreshed,
		// after-init action run. Otherwise the editor gets the data's file path, or null when the
		// snippet has no unstructured data, and reports completion to the controller through the
		// 'loadUnstruDataCompleted' listener registered in createMainContentPanel.
		Runnable runnable = new Runnable() {

			private UnstruData unstrucData;
			private String unstrucFilePath;
			private IUnstruEditor unstruEditor;

			@Override
			public void run() {
				JComponent unstrucEditor = mainContentPanel.getParser().getCompMap()
						.get("unstrudata");
				if (unstrucEditor == null) {
					if (groupListPane != null) {
						groupListPane.setEnabled(true);
					}
					setBtnEnabled(true, info.getId());
					updateViewState(info.getId());
					doAfterInit(info.getId());
					return;
				}
				log.info("Start Load UnstrucEditor when OPEN");
				unstrucData = info.getUnstruData();
				if (unstrucEditor instanceof IUnstruEditor) {
					unstruEditor = (IUnstruEditor) unstrucEditor;
				}
				if (unstrucData != null) {
					unstrucFilePath = unstrucData.getPath();
					((CommonEditor) unstruEditor).setValue(unstrucFilePath);
				} else {
					((CommonEditor) unstruEditor).setValue(unstrucFilePath);
				}
			}
		};
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * 非结构化编辑区组件加载成功后，调用IUnstruEditor的completeLoad方法
	 * 
	 * @param isid
	 *            信息Id
	 * @param unstruEditor
	 *            非结构化编辑器
	 */
	public void loadUnstrucEditorSuccess(final String isid, IUnstruEditor unstruEditor) {
		// Finishes an id's load once its unstructured editor is ready; destroyed panels ignore it.
		// When an after-init action is pending, the calling thread first sleeps for the editor's
		// delay time.
		if (destoryed) {
			return;
		}

		if (groupListPane != null) {
			groupListPane.setEnabled(true);
		}
		try {
			if (unstruEditor != null && model.getEventAfterInit() != null) {
				log.info("Load UnstrucEditor,ThreadSleep (ms):" + unstruEditor.getDelayTime());
				Thread.sleep(unstruEditor.getDelayTime());
			}
			// Buttons and view state come first, then completeLoad; the info becomes saveable, and
			// setViewEditable leaves enabled parts enabled.
			setBtnEnabled(true, isid);
			updateViewState(isid);
			unstruEditor.completeLoad();
			log.info("Completed Load UnstrucEditor");
			model.getCurInfoData().setCanSave(true);
			setViewEditable(isid, true);
			controller.setUdataLoadSuc(true);
			// doAfterInit runs on the Swing queue after a 500 ms wait on a pool thread; an
			// interrupt only shortens the wait.
			FixedThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					// 等待500毫秒后再执行初始化后的动作
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {}
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							doAfterInit(isid);
						}
					});
				}
			});

		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	/**
	 * Destroys every page and closes its unstructured editor but leaves the maps filled;
	 * doAfterClosed clears them afterwards.
	 */
	public void closeAllUnstructEditor() {
		if (mapMainContentPanel == null || mapMainContentPanel.isEmpty()) {
			return;
		}
		Set<Map.Entry<String, MainContentPanel>> entrySet = mapMainContentPanel.entrySet();
		for (Map.Entry<String, MainContentPanel> entry : entrySet) {
			MainContentPanel mainContentPanel = entry.getValue();
			mainContentPanel.destory();
			closeUnstructEditor(mainContentPanel);
		}
	}

	/**
	 * Closes the page's unstructured component only when it implements IUnstruEditor; other
	 * components are left open.
	 */
	public void closeUnstructEditor(MainContentPanel mainContentPanel) {
		if (mainContentPanel == null) {
			return;
		}

		JComponent comp = mainContentPanel.getParser().getCompMap()
				.get("unstrudata");
		if (comp == null) {
			return;
		}

		IUnstruEditor unstruEditor = null;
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

	/**
	 * 更新OPercPathSwitchButton
	 * 
	 * @param isid
	 *            信息id
	 */
	public void updateSwitchButton(String isid, boolean reload) {
		// Refills an id's path switcher with the life, information and semantic paths. With
		// reload, the snippet is fetched again using the id's time period and stored in its info
		// data.
		OPercPathSwitchButton switcher = mapSwitcher.get(isid);
		if (switcher == null) {
			return;
		}
		InfoData infodata = model.getMapInfoData().get(isid);
		InfoSnippet info = null;
		if (reload) {
			info = OISEditorProcessor
					.getInfoSnippet(isid, model.getMapTpids().get(isid), false);// 重新获取信息片数据
			infodata.setInfo(info);
		} else {
			info = infodata.getInfo();
		}
		switcher.clearData();
		// Paths are added in the order life, information, semantic, which is also the order
		// checked below.
		List<String> paths = new ArrayList<String>();
		String pathInhertitle = infodata.getPercnode().getInhertitleName();
		String pathInfocat = infodata.getPercnode().getInfocatName();
		String pathSemantic = infodata.getPathSementicNames();
		paths.add(pathInhertitle);
		paths.add(pathInfocat);
		paths.add(pathSemantic);

		switcher.getButtonModel().setTitle(infodata.getFrameTitle());
		switcher.setPath(OPercPathSwitchButtonModel.LIFE, pathInhertitle);
		switcher.setPath(OPercPathSwitchButtonModel.INFORMATION, pathInfocat);
		switcher.setPath(OPercPathSwitchButtonModel.SEMANTIC, pathSemantic);
		// The model's full name for the saved switch path becomes the default when any non-empty
		// path contains it as a substring. Otherwise the information path is the default, and the
		// switch path is reset to the info-cat path in both the info data and the model.
		boolean exist = false;
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			if (path == null || path.isEmpty()) {
				continue;
			}
			if (path.contains(model.getPercnodeFullname(infodata.getSwitchPath()))) {
				exist = true;
				break;
			}
		}

		if (exist) {
			switcher.getButtonModel().setDefault(
					model.getPercnodeFullname(infodata.getSwitchPath()));
		} else {
			switcher.getButtonModel().setDefault(pathInfocat);
			infodata.setSwitchPath(PercNodeHelper.getInfoCatPath(infodata.getPercnode()
					.getFullPathList()));
			model.setSwitchPath(infodata.getSwitchPath());
		}
	}

	/**
	 * 更新标注面板
	 */
	private void updateAnnopane(String isid) {
		// Replaces all annotation tags of an id with those of its stored snippet; the id must have
		// a proxy.
		OAnnotationPane annoPanel = mapAnnoViewProxy.get(isid).getAnnoPane();
		annoPanel.removeAllTag();
		List<AnnoTag> tags = OISEditorTool.createAnnoMap(model.getMapInfoData().get(isid)
				.getInfo());
		annoPanel.addTags(tags);
		annoPanel.revalidate();
	}

	/**
	 * 更新信息片的关联信息
	 * 
	 * @param isid
	 *            信息isid
	 */
	private void updateConnectpane(String isid) {
		// Reloads the relations table from the stored snippet; ids without a pane, info data or
		// snippet are ignored.
		OISConnectPaneGroup connectPanel = mapConnectPanel.get(isid);
		if (connectPanel == null) {
			return;
		}
		if (model.getMapInfoData().get(isid) == null) {
			return;
		}
		InfoSnippet info = model.getMapInfoData().get(isid).getInfo();
		if (info == null) {
			return;
		}

		connectPanel.refreshTable(null, info.getRelations());
		connectPanel.revalidate();
		connectPanel.repaint();
	}

	/**
	 * 更新主结构面板
	 * 
	 * @param isid
	 *            需要更新的信息isid
	 */
	@SuppressWarnings("static-access")
	private void updateComposite(String isid) {
		// Refills a page from its stored snippet, as at creation, and for insurance-record nodes
		// recomputes the next payment time.
		MainContentPanel maincontentPanel = mapMainContentPanel.get(isid);
		if (maincontentPanel == null) {
			return;
		}

		HashMap<String, JComponent> compMap = maincontentPanel.getParser().getCompMap();
		HashMap<String, Td> tdMap = maincontentPanel.getConverter().getTdMap();
		InfoSnippet info = model.getMapInfoData().get(isid).getInfo();
		maincontentPanel.setResult(OISEditorTool.createMainStructMap(info, compMap, tdMap));
		if (PercNodeHelper.isInsuranceRecordNode(info.getFullpathList())) { // 保险记录
			this.calNextPaymentTime(info, maincontentPanel);
		}
	}

	/**
	 * Stores the latest next payment time in the main structure even when it is null, and shows it
	 * in the page's 'next_payment_time' field only when it is not null; that field must exist
	 * then.
	 */
	public void calNextPaymentTime(InfoSnippet info, MainContentPanel maincontentPanel) {
		Date latestNextPaymentTimeSys = OISEditorProcessor.getLatestNextPaymentTime(info
				.getMainstruct());

		info.getMainstruct().put("next_payment_time_sys", latestNextPaymentTimeSys);

		if (latestNextPaymentTimeSys != null) {
			CommonEditor compNextPaymentTime = OISEditorTool.getCompByFieldname(maincontentPanel,
					"next_payment_time");
			compNextPaymentTime.setValue(latestNextPaymentTimeSys);
		}

	}

	public CardLayout getCardLayout() {
		return cardLayout;
	}

	public JPanel getPanelLeft() {
		return panelLeft;
	}

	public JPanel getPanelMainContent() {
		return panelMainContent;
	}

	/**
	 * 更新标注面板、主结构面板、关联面板与工具栏按钮的可用度
	 */
	private void updateViewState(String isid) {
		// Sets which toolbar buttons and panes of an id can be used. An editable model with the
		// active info enables every button, the relations pane, and annotation as the template
		// allows. Editable but not active keeps saving off and saveas, share, export and more on,
		// read-only. A read-only model also turns saveas off. 'save', 'saveas' and, in the last
		// two cases, 'share' must exist in the button map.
		InfoData curInfoData = model.getMapInfoData().get(isid);
		OAnnotationPane annoPanel = mapAnnoViewProxy.get(curInfoData.getIsid()).getAnnoPane();
		OISConnectPaneGroup connectPanel = mapConnectPanel.get(curInfoData.getIsid());
		MainContentPanel maincontentPanel = mapMainContentPanel.get(curInfoData.getIsid());
		Map<String, JComponent> btns = mapToolbarButton.get(curInfoData.getIsid());
		if (model.isEditable()) {
			if (curInfoData.isCurActiveAndCurInfo()) {
				for (Map.Entry<String, JComponent> btn : btns.entrySet()) {
					btn.getValue().setEnabled(true);
				}
				connectPanel.setEdit(true);
				boolean annoEditable = InfoSnippetHelper.isEnableAnnotation(curInfoData.getInfo()
						.getIstemplate());
				annoPanel.setEditableAll(annoEditable);
				if (annoEditable) {
					boolean canAutoScan = OISEditorTool.checkCanAutoScan(InfoSnippetHelper
							.getUnstrucFormat(curInfoData.getInfo()));
					annoPanel.setEnableAutoScan(canAutoScan);
				}
			} else {
				btns.get("save").setEnabled(false);
				if (btns.get("saveandsend") != null) {
					btns.get("saveandsend").setEnabled(false);
				}
				if (btns.get("attach") != null) {
					btns.get("attach").setEnabled(false);
				}
				btns.get("saveas").setEnabled(true);
				btns.get("share").setEnabled(true);
				if (btns.get("export") != null) {
					btns.get("export").setEnabled(true);
				}
				if (btns.get("more") != null) {
					btns.get("more").setEnabled(true);
				}
				connectPanel.setEdit(false);
				annoPanel.setEditableAll(false);
			}
		} else {
			btns.get("save").setEnabled(false);
			if (btns.get("saveandsend") != null) {
				btns.get("saveandsend").setEnabled(false);
			}
			if (btns.get("attach") != null) {
				btns.get("attach").setEnabled(false);
			}
			btns.get("saveas").setEnabled(false);
			btns.get("share").setEnabled(true);
			if (btns.get("export") != null) {
				btns.get("export").setEnabled(true);
			}
			if (btns.get("more") != null) {
				btns.get("more").setEnabled(true);
			}
			connectPanel.setEdit(false);
			annoPanel.setEditableAll(false);
		}
		// 禁用配置中指定的主结构组件
		if (model.getDisableCompKeys() != null && !model.getDisableCompKeys().isEmpty()) {
			model.getDisableCompKeys().forEach(key -> {
				JComponent comp = OISEditorTool.getComponentByFieldname(maincontentPanel, key);
				if (comp != null) {
					comp.setEnabled(false);
				}
			});
		}
	}

	/**
	 * Only components that are currently enabled are changed: false disables them and true leaves
	 * them as they are, so it cannot re-enable parts updateViewState turned off. The auto-scan
	 * button follows the same rule.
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
		if (annoPanel.getTagpane().getBtnAutoScan().isEnabled()) {
			annoPanel.getTagpane().getBtnAutoScan().setEnabled(editable);
		}
	}

	/**
	 * Only resizes of the split pane, the one component this listens to, reapply the divider size.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		if (e.getSource() instanceof JSplitPane) {
			switchSplitSize();
		}
	}

	/**
	 * Sizes the split from the model's left width, total width and right flag.
	 */
	private void switchSplitSize() {
		splitPane.changeSplitSize(model.getWidthLeft(), model.getWidthWorkPanel(), model.isRight());
	}

	/**
	 * Move, show and hide events need no action.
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

	@Override
	public void setCommuRoomUnReadState(String infoid, boolean show) {
		// Ids without toolbar buttons or without a commu button are ignored.
		Map<String, JComponent> mapBtns = mapToolbarButton.get(infoid);
		if (mapBtns != null) {
			OToolBarButton commuBtn = getBtnCommu(infoid);
			if (commuBtn == null) {
				return;
			}
			// show true sets the dot without querying. false recomputes it from the rooms of the
			// given info.
			if (show) {
				commuBtn.setShowRedDot(show);
				return;
			}
			// Otherwise the dot shows exactly when the id has at least one room with unread
			// messages.
			List<CommuRoom> listRoom = CommuService.getInstance().getRoomsByInfoId(
					infoid);
			if (listRoom == null || listRoom.isEmpty()) {
				commuBtn.setShowRedDot(false);
			} else {
				if (CommuTool.hasUnReadMessage(listRoom)) {
					commuBtn.setShowRedDot(true);
				} else {
					commuBtn.setShowRedDot(false);
				}
			}
		}
	}

	/**
	 * Reacts to explorer events. Types 21 and 20 add newly created snippets of the same group and
	 * return. Types 23 and 24 first remove a deletion that came by sync; every type that does not
	 * return early then reaches the relations loop below.
	 */
	public void explorerStateChanged(ExplorerEvent event) {
		int eventType = event.getEventType();
		// A single snippet joins only when both this view and the snippet are groups of the same
		// kind and share the serial or version group id.
		if (eventType == 21) {// 新增单个信息片，加入同组的信息片
			InfoType infoType = model.getInfoSnippet().getInfoType();
			if (infoType == InfoType.SINGLE) {
				return;
			}
			InfoSnippet info = (InfoSnippet) event.getParams().get("info");
			if (info.getInfoType() == InfoType.SINGLE) {
				return;
			}
			if (info.getInfoType() != infoType) {
				return;
			}
			if (infoType == InfoType.GROUP_SERIAL
					&& model.getInfoSnippet().getSerialGroupId()
							.equals(info.getSerialGroupId())) {
				List<InfoSnippet> infos = new ArrayList<InfoSnippet>();
				infos.add(info);
				controller.addInfoPageByInfo(infos);
			}
			if (infoType == InfoType.GROUP_VERSION
					&& model.getInfoSnippet().getVersionGroupId()
							.equals(info.getVersionGroupId())) {
				List<InfoSnippet> infos = new ArrayList<InfoSnippet>();
				infos.add(info);
				controller.addInfoPageByInfo(infos);
			}
			return;
		} else if (eventType == 20) {// 新增多个信息片，加入同组的信息片
			InfoType infoType = model.getInfoSnippet().getInfoType();
			if (infoType == InfoType.SINGLE) {
				return;
			}

			// The list form filters each snippet the same way and adds all matches in one call.
			if (event.getParams().get("infos") == null) {
				return;
			}
			@SuppressWarnings("unchecked")
			List<InfoSnippet> infos = (List<InfoSnippet>) event.getParams().get("infos");
			if (infos.isEmpty()) {
				return;
			}
			List<InfoSnippet> infosAdd = new ArrayList<InfoSnippet>();
			for (int i = 0; i < infos.size(); i++) {
				InfoSnippet info = infos.get(i);
				if (info.getInfoType() == InfoType.SINGLE) {
					continue;
				}
				if (info.getInfoType() != infoType) {
					continue;
				}
				if (infoType == InfoType.GROUP_SERIAL
						&& model.getInfoSnippet().getSerialGroupId()
								.equals(info.getSerialGroupId())) {
					infosAdd.add(info);
				}
				if (infoType == InfoType.GROUP_VERSION
						&& model.getInfoSnippet().getVersionGroupId()
								.equals(info.getVersionGroupId())) {
					infosAdd.add(info);
				}
			}
			if (!infosAdd.isEmpty()) {
				controller.addInfoPageByInfo(infosAdd);
			}
			return;
		} else if (eventType == 23 || eventType == 24) {// 同步删除信息片
			HashMap<String, Object> params = event.getParams();
			// Only deletions whose 'bysync' flag is true are applied: a view without a group list
			// closes when it shows that id, and a group view marks its views for reload, removes
			// the page and renumbers.
			if (params != null &&  params.containsKey("bysync")) {
				boolean bysync = (Boolean) params.get("bysync");
				String isid = (String) params.get("isid");
				if (bysync) {
					if (!model.isNeedShowGroup()) {
						if (model.getIsid().equals(isid)) {
							fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
							return;
						}
					}
					else if (model.getListIsid().contains(isid)) {
						log.info("reload isviews after info " + isid + " deleted.");
						model.setReloadIsview(true);
						removeInfoPage(isid);
						controller.updateInfoSortnum();
						updateSwitchButton(model.getIsid(), false);
					}
				}
			}
		}

		// 刷新关联面板，处理一个关联面板后结束
		Iterator<Map.Entry<String, OISConnectPaneGroup>> iterator = mapConnectPanel.entrySet()
				.iterator();
		// Walks the relation panes and stops at the first one that triggers a reload; panes that
		// only need a refresh are all refreshed. Types without a branch, and 21, skip every pane.
		while (iterator.hasNext()) {
			Map.Entry<String, OISConnectPaneGroup> nextConnect = iterator.next();
			OISConnectPaneGroup connectPane = nextConnect.getValue();
			if (eventType == 21) {
				continue;
			} else if (eventType == 22) {
				String changedIsid = (String) event.getParams().get("isid");
				if (nextConnect.getKey().equals(changedIsid)
						&& event.getParams().get("info") != null) {
					// 从库中重新获取关联数据
					model.startLoadRelationDataDelay(model.getMapInfoData().get(changedIsid)
							.getInfo());
				} else {
					connectPane.refreshTableInfo(changedIsid);
					continue;
				}
			} else if (eventType == 32 || eventType == 35) {
				IsView changedView = (IsView) event.getParams().get("group");
				connectPane.refreshTableGroup(changedView.getId());
				continue;
			} else if (eventType == 23 || eventType == 24) {
				String changedIsid = (String) event.getParams().get("isid");
				if (!connectPane.containsInfo(changedIsid)) {
					continue;
				}
				model.startLoadRelationDataDelay(model.getMapInfoData().get(nextConnect.getKey())
						.getInfo());
			} else if (eventType == 33 || eventType == 36) {
				IsView changedView = (IsView) event.getParams().get("group");
				if (!connectPane.containsGroup(changedView.getId())) {
					continue;
				}
				model.startLoadRelationDataDelay(model.getMapInfoData().get(nextConnect.getKey())
						.getInfo());
			} else if (eventType == 26) {
				HashMap<String, Object> params = event.getParams();
				if (params == null) {
					continue;
				}
				String srcinfoid = (String) params.get("srcinfoid");
				String tgtinfoid = (String) params.get("tgtinfoid");
				if (nextConnect.getKey().equals(srcinfoid)) {
					model.startLoadRelationData(model.getMapInfoData().get(srcinfoid).getInfo());
				} else if (nextConnect.getKey().equals(tgtinfoid)) {
					model.startLoadRelationData(model.getMapInfoData().get(tgtinfoid).getInfo());
				} else {
					continue;
				}
			} else if (eventType == 27) {
				HashMap<String, Object> params = event.getParams();
				if (params == null) {
					continue;
				}
				String srcinfoid = (String) params.get("srcinfoid");
				String tgtinfoid = (String) params.get("tgtinfoid");
				if (nextConnect.getKey().equals(srcinfoid)) {
					List<Relation> relations = OISEditorProcessor.getIsRelations(srcinfoid);
					model.getMapInfoData().get(srcinfoid).getInfo().setRelations(relations);
				} else if (nextConnect.getKey().equals(tgtinfoid)) {
					model.startLoadRelationData(model.getMapInfoData().get(tgtinfoid).getInfo());
				} else {
					continue;
				}
			} else {
				continue;
			}
			break;
		}
	}
}
