/*
 * Swing internal frame for browsing a node hierarchy and choosing either a path or one or more
 * information items, then reporting the choice to registered listeners. The constructor first
 * checks that a node exists for the path. It then builds a toolbar (back, forward, up, path
 * selector, optional search field, view switch), a tree on the left, a list pane in the centre,
 * and a bottom bar with the name field, an optional checkbox and OK/Cancel. Each navigation goes
 * through changePerPath, which rebuilds the list pane's renderers and header, reloads the node's
 * items into isViews and records the path in travelList, with travelCursor tracking back/forward.
 * Group items can be entered with goIntoGroup and left with backFromGroup, which switch inGroup
 * and so the renderers and the up button. Layout is absolute: LayoutHandler stores the container
 * size and calParameters places every control from it.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.controller.OPathSelectorControl;
import com.dordenia.app.explorer.widget.iseditor.controller.OTableControl;
import com.dordenia.app.explorer.widget.iseditor.controller.OTaskButtonsControl;
import com.dordenia.app.explorer.widget.iseditor.controller.OTreeSelectionControl;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterWholeNewImpl;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconSemanticRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleSemanticRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OTreeScrollPane;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.TableView;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;

/**
 * Handles OK and Cancel itself through actionPerformed, and listens to the list pane to open
 * groups; the other controls are wired to controller objects in initControlers.
 */
public class OPipsSelectFilesWindow extends ONormalFrame implements ActionListener, IsListViewListener{

	/**
	 * The first entry of this selector model's shown paths is read by translate and
	 * updatePathUsageRecord to decide whether a path is turned into a name before use.
	 */
	private OPathSelector pathSelector;

	private OPipsTreePane treePane;

	/**
	 * Created in initTable as an anonymous subclass that reapplies the stored column widths every
	 * time the pane is reopened.
	 */
	private OIsListPane tablePane;

	/**
	 * Current path string; doBack and doForward reassign it, and search, the group methods,
	 * notifyListeners and updatePathUsageRecord read it.
	 */
	private String path;

	/*
	 * istpl:当前目录的类型
	 */
	private Istemplate istpl;
	/**
	 * Resolved in changeTableHeader from the id of istpl and handed to the pane model before the
	 * pane is reopened.
	 */
	private Layouttemplate layouttpl;
	private String tpid;
	/*
	 * 记录右下角对应的PerPath
	 */
	private PerPath perPath;
	/*
	 *正在显示的信息列表
	 */
	private List<IsView> isViews;
	/*
	 * 是否是组内浏览 
	 */
	private boolean inGroup = false;
	/**
	 * Group entered by goIntoGroup and cleared by backFromGroup; notifyListeners attaches it to
	 * the event only in node-return mode while inGroup is true.
	 */
	private IsView groupView;

	/**
	 * Read only when not in a group: true selects the semantic renderers for view keys 12 and 11
	 * instead of the simple ones.
	 */
	private boolean useSemanticRender = false;
	
	/*
	 * 是否显示搜索条
	 */
	private boolean hasSeachBox = false;

	/*
	 * tool bar 的三个按钮：后退、前进、向上一级
	 */
	private OToolBarButton tbnForward;

	private OToolBarButton tbnBack;

	private OToolBarButton tbnHigher;

	/**
	 * Its minimum width, reduced with /4*2, reserves the right end of the toolbar; with integer
	 * division a minimum width of 90 gives 90/4 = 22, times 2 = 44.
	 */
	private ODropDownButton viewSw;

	/*
	 * 底部
	 */
	private JPanel bottom;

	/**
	 * Its selected state travels in every event built by notifyListeners, whether or not the
	 * checkbox is visible.
	 */
	private OCheckBox checkBox;

	private JLabel checkString;
	
	/**
	 * Shown only when multiple choice is on and there is no checkbox; addComponent,
	 * setIsHasCheckBox and setMultipleChoice all apply this rule.
	 */
	private JLabel tipString;
	
	/*
	 * 确定和取消按钮
	 */
	private OButtonEx btnOK;

	private OButtonEx btnCancel;

	/*
	 * 路径栈
	 */
	private ArrayList<PerPath> travelList = new ArrayList<PerPath>();

	private int maxPathRecordCount = 10;

	/*
	 * 路径游标
	 */
	private int travelCursor = -1;
	
	/*
	 * 文件名输入框前的提示
	 */
	private JLabel label;
	/**
	 * Caption for the name label; initComponent replaces a null or empty value with a localized
	 * default, and calParameters measures it to decide where the name field starts.
	 */
	private String text;
	/*
	 * 输入名字的输入框
	 */
	private OTextField fileTextField;

	/*
	 * 输入查询条件
	 */
	private OSearchField queryField;
	
	/*
	 * 分割线
	 */
	private JPanel line;

	/**
	 * One-pixel separators: line sits under the toolbar and downLine above the bottom bar;
	 * calParameters gives both a preferred height of 1.
	 */
	private JPanel downLine;
	/*
	 * rename：即使选中的信息和选中的页面是同一个，仍然返回信息的路径，而不是返回这两个相同的路径
	 */
	private boolean rename;
	/*
	 * returnIsNode:true 返回路径，false返回信息名称,除非重命名，一般是返回路径，而不是信息
	 */
	private boolean returnIsNode;
	/*
	 * 是否可以输入文件名
	 */
	private boolean isInputFileName;
	/*
	 * 存储输入的文件名
	 */
	private String pipsName;

	/**
	 * Ids of the chosen items, filled from outside; in item-return mode notifyListeners matches
	 * them against the table's current selection to build the result list.
	 */
	private List<String> inforIDs;
	/*
	 *设置在删除信息和重命名信息后，不要改变当前排序之后的顺序
	 */
	private boolean keepSelectedSort = true;
	/*
	 * 初始信息名称，对信息重命名的时候需要 
	 */
	private String fileName;
	/*
	 * 是否包含检查框
	 */
	private boolean isHasCheckBox ;

	private String checkBoxString;
	/*
	 * 是否支持多选，是的话可以多文件标记
	 */
	private boolean multipleChoice;
	/**
	 * Setting this true also forces single selection in the table; setting it false does not turn
	 * multiple choice back on.
	 */
	private boolean onlySelectOneInfo;

	/**
	 * OK caption; a null value is replaced in initComponent by the localized default, so the
	 * getter returns the resolved text afterwards.
	 */
	private String btnOkName;
	
	/**
	 * Toolbar panel with a null layout; its children get their bounds only from calParameters and
	 * calSeachBox.
	 */
	private JPanel taskPane;
	/**
	 * A value of 2 always disables the up button in setHigherEnable, whatever the path.
	 */
	private int level;
	/**
	 * Captured at the start of changeTableHeader so search can return the pane to the same view
	 * after rebuilding it.
	 */
	private int lastViewType;
	/**
	 * Called in registration order by notifyListeners; a listener added twice is called twice.
	 */
	private List<OPipsSelectFilesWindowListener> windowListeners = new ArrayList<OPipsSelectFilesWindowListener>();
	/**
	 * Source of sizes, colours, fonts, strings and images; initParams assigns it, and it must be
	 * set before initComponent runs.
	 */
	private UIAdapterUtil adapter;
	/**
	 * Written only by LayoutHandler.layoutContainer, so both stay 0 until the first layout pass.
	 */
	private int widthWorkPane;
	private int heightWorkPane;
	/**
	 * Holds the whole BorderLayout interface; LayoutHandler stretches it over its parent.
	 */
	private JPanel workPane;
	
	/**
	 * Preferred width per column index, shared by all table views; it is applied only when its
	 * size equals a table's column count, otherwise it is recomputed.
	 */
	private List<Integer>tableColumnWidth;
	/**
	 * When nodeIsNull finds no node for path the constructor returns at once, before any control
	 * is created or any field below is set.
	 */
	public OPipsSelectFilesWindow(String title, String path, int level, String text, boolean isInputFileName, String fileName, String btnOkName, boolean returnIsNode,
			boolean isHasCheckBox, String checkBoxString, boolean isHasSearchBox, boolean multipleChoice,boolean useSemanticRender) {
		
		super(title,"OISEditor",false,null);
		if(nodeIsNull(path)){
			return;
		}
		// Temporary size; initParams replaces it with the adapter's window width and height.
		this.setSize(1100, 850);
		setIconifiable(false);
		setMaximizable(false);
		setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
		this.multipleChoice = multipleChoice;
		this.returnIsNode = returnIsNode;
		this.hasSeachBox = isHasSearchBox;
		this.isInputFileName = isInputFileName;
		this.isHasCheckBox = isHasCheckBox;
		this.fileName = fileName;
		this.checkBoxString = checkBoxString;
		this.btnOkName = btnOkName;
		this.text = text;
		inforIDs = new ArrayList<String>();
		tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		inGroup = false;
		this.useSemanticRender = useSemanticRender;
		// All flags must be stored first: initComponent reads btnOkName, returnIsNode and
		// fileName, and addComponent reads hasSeachBox, isHasCheckBox and multipleChoice.
		init(path, level);
		
		// Runs after init because it needs tbnHigher and level.
		setHigherEnable(path);
		// When the table width is under 260 at this point, each column after the first gets the
		// fixed 100 from the fallback branch.
		initTableColumn();
	}
	
	public OPipsSelectFilesWindow(String title, String path, int level, String text, boolean isInputFileName, String fileName, String btnOkName, boolean returnIsNode,
			boolean isHasCheckBox, String checkBoxString, boolean isHasSearchBox, boolean multipleChoice) {
		// Same as the full constructor with the semantic renderers off.
		this(title,path,level,text,isInputFileName,fileName,btnOkName,returnIsNode,isHasCheckBox,checkBoxString,isHasSearchBox,multipleChoice,false);
	}
	
	public OPipsSelectFilesWindow(String title, String path, int level) {
		// No caption, no name input, items returned instead of a node, no checkbox, no search box,
		// single selection and simple renderers.
		this(title,path,level,null,false,"",null,false,false,null,false,false,false);
	}
	
	public OPipsSelectFilesWindow(String title, String path, int level,boolean useSemanticRender) {
		// Same defaults as the three-argument form, but the caller chooses the renderer style.
		this(title,path,level,null,false,"",null,false,false,null,false,false,useSemanticRender);
	}

	/**
	 * Order matters: initParams sets adapter, initComponent builds the controls and the table
	 * (which already loads the start path), initControlers attaches listeners, and addComponent
	 * assembles the panels.
	 */
	private void init(String path, int level) {
		initParams();
		initComponent(path, level, this.fileName);
		initControlers();
		addComponent();
	}
	
	private void initParams(){
		adapter = UIAdapterUtil.getInstance();
		this.setSize(adapter.getGlobalBaseSize("OLOCAL_WINDOW_WIDTH"), adapter.getGlobalBaseSize("OLOCAL_WINDOW_HEIGHT"));
	}
	private void initComponent(String path, int level, String fileName) {
		// Created first because initTable, at the end of this method, navigates to the start path
		// and changeTableHeader reads this list.
		tableColumnWidth = new ArrayList<Integer>();
		this.path = path;
		this.level = level;
		// createPerPath fetches the node to fill the full and short names; the tree is rooted at
		// this PerPath.
		perPath = createPerPath(path);
		treePane = new OPipsTreePane(perPath);
		treePane.setBackground(adapter.getGlobalColor("WHITE"));
		
		taskPane = new JPanel();
		taskPane.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
		
		tbnBack = new OToolBarButton();
		tbnBack.setToolTipText(adapter.getGlobalString("Global_Button_Back"));
		tbnBack.setActionCommand("back");
		// Each toolbar button gets its enabled icon first and its disabled icon second.
		tbnBack.setButtonIcons(new Image[]{(BufferedImage)adapter.getLocalImage("/isEditor/prev_enabled.png"),
				(BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/isEditor/prev_disabled.png")});
		
		tbnForward = new OToolBarButton();
		tbnForward.setToolTipText(adapter.getLocalString("ISEditor_Tip_Advance"));
		tbnForward.setActionCommand("forward");
		tbnForward.setButtonIcons(new Image[]{(BufferedImage)adapter.getLocalImage("/isEditor/next_enabled.png"),
				(BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/isEditor/next_disabled.png")});
		
		
		tbnHigher = new OToolBarButton();
		tbnHigher.setToolTipText(adapter.getLocalString("ISEditor_Button_UpperLevel"));
		tbnHigher.setActionCommand("higher");
		tbnHigher.setButtonIcons(new Image[]{(BufferedImage)adapter.getLocalImage("/isEditor/backparent_enabled.png"),
				(BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/isEditor/backparent_disabled.png")});

		pathSelector = new OPathSelector(path, level, true);

		queryField = new OSearchField();
		queryField.setIsSearchAndSet(false);
		queryField.setIsSmall(true);
		queryField.setActionCommand("search");
		queryField.setCaption(adapter.getLocalString("ISEditor_PipsSelectWindow_Caption_Search"));
		
		viewSw = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
		viewSw.setButtonIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png"));
		Image[] images = new Image[2];
		// Both drop-down icon slots use the same image.
		images[0] = UIAdapterUtil.getInstance().getLocalImage("explorer/toolbar/down.png");
		images[1] = UIAdapterUtil.getInstance().getLocalImage("explorer/toolbar/down.png");
		viewSw.setDropdownIcons(images);
		viewSw.setActionCommand("VIEW_SWITCH");

		line = new JPanel();
		line.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		
		downLine = new JPanel();
		downLine.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

		bottom = new JPanel();
		bottom.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
		// Null layout: calParameters sets the bounds of every child added to the bottom bar.
		bottom.setLayout(null);

		checkBox = new OCheckBox();

		checkString = new JLabel();
		checkString.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		checkString.setText(checkBoxString);
		
		tipString = new JLabel();
		tipString.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		tipString.setText(adapter.getLocalString("ISEditor_PipsSelectWindow_TipString"));
		
		label = new JLabel();
		 // This assigns the field, so calParameters later measures the default caption rather than
		 // null.
		 if(text==null||text.length()==0){
			 text = adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename");
		 }
		 getLabel().setText(text);
		 getLabel().setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

		fileTextField = new OTextField();
		fileTextField.setText(this.fileName);
		// setFileName changes this text later but not its read-only state.
		fileTextField.setReadOnly(true);

		// Assigns the field, not a local, so getBtnOkName returns the resolved caption.
		if (btnOkName == null) {
			btnOkName = adapter.getGlobalString("Global_Button_Ok");
		}

		btnOK = new OButtonEx(btnOkName, OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.DARKBACKGROUND);

		// OK starts enabled only in node-return mode when the starting node is a leaf;
		// btnOKIsEnable recomputes this after back and forward.
		if (returnIsNode && isLeaf()) {
			btnOK.setEnabled(true);
		} else {
			btnOK.setEnabled(false);
		}
		btnOK.setActionCommand("go");

		btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnCancel.setActionCommand("give up");

		// Must come last, because initTable loads the start path and setStates then uses tbnBack
		// and tbnForward created above.
		initTable();

	}

	private void addComponent() {

		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		
		taskPane.setLayout(null);
		taskPane.add(tbnBack);
		taskPane.add(tbnForward);
		taskPane.add(tbnHigher);
		taskPane.add(pathSelector);
		// setHasSeachBox can add or remove the search field later, re-adding viewSw so it stays
		// after the field.
		if (hasSeachBox) {
			taskPane.add(queryField);
		}
		taskPane.add(viewSw);

		JPanel north = new JPanel();
		north.setLayout(new BorderLayout());
		north.add(taskPane, BorderLayout.CENTER);
		north.add(line, BorderLayout.SOUTH);

		bottom.add(getLabel());
		bottom.add(fileTextField);
		bottom.add(checkBox);
		bottom.add(checkString);
		bottom.add(tipString);
		// The checkbox and its caption exclude the tip; the next check also hides the tip without
		// multiple choice, so the tip shows only with multiple choice and no checkbox.
		if (!isHasCheckBox) {
			checkBox.setVisible(false);
			checkString.setVisible(false);
		}else{
			tipString.setVisible(false);
		}
		if(!multipleChoice){
			tipString.setVisible(false);
		}
		bottom.add(btnOK);
		bottom.add(btnCancel);

		JPanel south = new JPanel();
		south.setLayout(new BorderLayout());
		south.add(downLine, BorderLayout.NORTH);
		south.add(bottom, BorderLayout.CENTER);

		JPanel left = new JPanel();
		left.setLayout(new BorderLayout());
		left.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1)); // 只设置右边的线条
		left.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		left.add(this.treePane, BorderLayout.CENTER);

		workPane = new JPanel();
		workPane.setBackground(adapter.getGlobalColor("WHITE"));
		BorderLayout layout = new BorderLayout();
		layout.setHgap(0);
		layout.setVgap(0);
		workPane.setLayout(layout);
		workPane.add(left, BorderLayout.WEST);
		workPane.add(this.tablePane, BorderLayout.CENTER);
		workPane.add(north, BorderLayout.NORTH);
		workPane.add(south, BorderLayout.SOUTH);
		
		// The outer panel uses LayoutHandler, so each resize recomputes every absolute bound
		// through calParameters.
		JPanel realWorkPane = new JPanel();
		realWorkPane.setOpaque(false);
		realWorkPane.setLayout(new LayoutHandler());
		realWorkPane.add(workPane);
		
		this.setWorkPane(realWorkPane);

	}
	
	/**
	 * For each table view it builds default widths: the first column is 260 with 2 to 5 columns or
	 * 180 with more. When the table is wider than 260, the rest share (width - first) / (colCount
	 * - 1); when narrower, each gets 100. Example: width 660 and 4 columns gives 260 and then (660
	 * - 260) / 3 = 133 each. A width of exactly 260, or a single column, adds nothing. The list is
	 * cleared once before the loop.
	 */
	private void initTableColumn(){
		tableColumnWidth.clear();
		for (int i = 0; i < this.getTablePane().getViewList().size(); i++) {
			IListView view = this.getTablePane().getViewList().get(i);
			if (view instanceof TableView) {
				TableView tableView = (TableView) view;
				tableView.getTable().setLayout(null);
				int colCount = tableView.getTable().getColumnCount();
				int width = tableView.getTable().getWidth();
				if(width > 260){
					if(colCount > 1 && colCount < 6){
						//初始化用于恢复的数据
						tableColumnWidth.add(260); 
						int columnWidth = (width -260)/(colCount-1);//其余列分平均分配剩余距离
						for(int j = 1;j<colCount;j++){
							tableColumnWidth.add(columnWidth);
						}
					}else if(colCount > 5){
						//初始化用于恢复的数据
						tableColumnWidth.add(180); 
						int columnWidth = (width -180)/(colCount-1);//其余列分平均分配剩余距离
						for(int j = 1;j<colCount;j++){
							tableColumnWidth.add(columnWidth);
						}
					}
					
				}else if(width < 260){
					if(colCount > 1 && colCount < 6){
						//初始化用于恢复的数据
						tableColumnWidth.add(260); //首列
						int columnWidth = 100;
						for(int j = 1;j<colCount;j++){
							tableColumnWidth.add(columnWidth);
						}
					}else if(colCount > 5){
						//初始化用于恢复的数据
						tableColumnWidth.add(180);//首列
						int columnWidth = 100;
						for(int j = 1;j<colCount;j++){
							tableColumnWidth.add(columnWidth);
						}
					}
					
				}
				
				// Widths are applied only when there is one entry per column; otherwise the table
				// keeps its current widths.
				if(tableColumnWidth.size() == colCount){
					for(int j = 0;j<colCount;j++){
						TableColumn col = tableView.getTable().getColumnModel().getColumn(j); 
						col.setPreferredWidth(tableColumnWidth.get(j));
						
					}
				}
				
				
			}
		}
	}
	
	/**
	 * Runs after every openListPane. It reapplies the stored widths to each table view, or calls
	 * initTableColumn when the stored count differs from the view's column count.
	 */
	private void resetTableColumn(){
		for (int i = 0; i < this.getTablePane().getViewList().size(); i++) {
			IListView view = this.getTablePane().getViewList().get(i);
			if (view instanceof TableView) {
				TableView tableView = (TableView) view;
				tableView.getTable().setLayout(null);
				int colCount = tableView.getTable().getColumnCount();
				if(tableColumnWidth.size() == colCount){
					for(int j = 0;j<colCount;j++){
						TableColumn col = tableView.getTable().getColumnModel().getColumn(j); 
						col.setPreferredWidth(tableColumnWidth.get(j));
					}
				}else{
					initTableColumn();
				}
				
			}
		}
	}
	
	
	/**
	 * Builds the pane model (header renderer, view, group and sort codes, renderers per view key,
	 * four columns), creates the list pane and loads the start path.
	 */
	public void initTable() {
		IsListPaneModel panemodel = new IsListPaneModel();

		DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
		headerRender.setBgColor(adapter.getGlobalColor("IMEXPORT_TABLE_TITLE_BACKGROUND"));
		headerRender.setPaintSingleLine(true);
		headerRender.setFirstLineColor(new Color(85, 85, 85));
		headerRender.setSpace(adapter.getGlobalBaseSize("SPACING") * 3 / 2);
		headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING") * 2);
		headerRender.setTextColor(adapter.getGlobalColor("WHITE"));
		panemodel.setTableHeaderCellRenderer(headerRender);

		// changeTableHeader later switches the group type between 102 and 100 depending on
		// inGroup.
		panemodel.setCurrentViewType(0);
		panemodel.setViewGroupType(102);
		panemodel.setSortType(301);

		IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
		// Renderers are keyed by view type; changeTableHeader replaces these entries on every
		// navigation.
		panemodel.getCellRendererMap().put(0, detailCellRender);
		((Map) panemodel.getCellRendererMap()).put(12, new IsBigIconSimpleRenderer());
		((Map) panemodel.getCellRendererMap()).put(11, new IsMiddleSimpleRenderer());
		panemodel.getCellRendererMap().put(10, new IsDetailSimpleRenderer());

		// Each entry maps "name" to a data field and "sname" to its localized header, in the order
		// the list is built.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> colMap = new HashMap<String, String>();
		// 列名
		colMap.put("name", "localtitle");
		// 显示名
		colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Title"));
		list.add(colMap);
		// table里"更新时间"列
		colMap = new HashMap<String, String>();
		colMap.put("name", "updatedtime");
		colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Updatetime"));
		list.add(colMap);
		// table里面"文件大小"列
		colMap = new HashMap<String, String>();
		colMap.put("name", "dsize");
		colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Size"));
		list.add(colMap);
		// table里面"类型"列
		colMap = new HashMap<String, String>();
		colMap.put("name", "dformat");
		colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Type"));
		list.add(colMap);
		panemodel.setColumnList(list);

		// The override keeps user-set column widths across rebuilds, because changeTableHeader
		// reopens the pane on every navigation and group change.
		tablePane = new OIsListPane(panemodel){
			
			@Override
		     public void openListPane() {
				super.openListPane();
				resetTableColumn();
			}
		};
		tablePane.setVisible(true);
		tablePane.setOpaque(false);

		tablePane.setShowFunctionIcon(false);

		tablePane.setMultiChoose(multipleChoice);
		tablePane.addIsListViewListener(this);

		// Must exist before naviToDefaultPath, since queryAllIsViews clears and refills it.
		isViews = new ArrayList<IsView>();
		
		// Loads the start path during construction, so the table is filled before the controllers
		// are attached.
		naviToDefaultPath();
	}
	
	/**
	 * Places every absolutely positioned control from widthWorkPane and heightWorkPane;
	 * LayoutHandler calls it on each layout pass.
	 */
	public void calParameters(){
		int width = this.widthWorkPane;
		int height = this.heightWorkPane;
		int space = adapter.getGlobalBaseSize("SPACING");
		int aHeight = adapter.getGlobalBaseSize("TOOLBAR_HEIGHT");
		int x_margin = adapter.getGlobalBaseSize("X_MARGIN");
		int y_margin = adapter.getGlobalBaseSize("Y_MARGIN");
		int comp_margin = adapter.getGlobalBaseSize("COMPONENT_MARGIN");
		int strH = adapter.getStringH(adapter.getGlobalFont("DESCRIPTION_FONT"));
		int strW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), text);
	
		
		// Inner control height is the toolbar height minus a space on each side plus one: aHeight
		// 40 and space 5 give 31, centred with an offset of (40 - 31) / 2 = 4.
		int btnWidth =  aHeight-2*space+1;
		int btnHeight = btnWidth;
		
		
		taskPane.setBounds(0, 0, width, aHeight);
		taskPane.setSize(width, aHeight);
		taskPane.setPreferredSize(new Dimension(width, aHeight));
		
		// Buttons sit 1 pixel from the top, aHeight wide and aHeight - 2 high, one space apart:
		// with aHeight 40 and space 5 their x values are 5, 50 and 95, and the selector starts at
		// 3*40 + 4*5 = 140.
		tbnBack.setBounds(space, 1, aHeight, (aHeight-2));
		tbnForward.setBounds(aHeight+2*space, 1, aHeight, (aHeight-2));
		tbnHigher.setBounds(aHeight*2+3*space, 1, aHeight, (aHeight-2));
		
		queryField.setSize(new Dimension(adapter.getGlobalBaseSize("SEARCH_COMP")-20, btnHeight));
		queryField.setPreferredSize(new Dimension(adapter.getGlobalBaseSize("SEARCH_COMP")-20, btnHeight));
		// setSize and setPreferredSize use SEARCH_COMP - 20, but setBounds comes last and gives
		// the actual width of SEARCH_COMP - 80, ending left of viewSw.
		queryField.setBounds(width-viewSw.getMinWidth()/4*2-adapter.getGlobalBaseSize("SEARCH_COMP")+80-space, (aHeight-btnHeight)/2, adapter.getGlobalBaseSize("SEARCH_COMP")-80, btnHeight);
		
		
		if(hasSeachBox){
			// The selector fills the gap up to the search field: the width minus three buttons,
			// six spaces, the reduced viewSw width and SEARCH_COMP, plus 80.
			int selectorW=width-aHeight*3-6*space-viewSw.getMinWidth()/4*2-adapter.getGlobalBaseSize("SEARCH_COMP")+80;
			pathSelector.setPreferredSize(new Dimension(selectorW, btnHeight));
			pathSelector.setSize(selectorW, btnHeight);
			pathSelector.setBounds(aHeight*3+4*space, (aHeight-btnHeight)/2, selectorW, btnHeight);
		}else{
			// Without search, the search terms drop and five spaces are subtracted: width 1000,
			// aHeight 40, space 5 and a viewSw share of 44 give 1000 - 120 - 25 - 44 = 811.
			int selectorW = width-aHeight*3-5*space-viewSw.getMinWidth()/4*2;
			pathSelector.setPreferredSize(new Dimension(selectorW, btnHeight));
			pathSelector.setSize(selectorW, btnHeight);
			pathSelector.setBounds(aHeight*3+4*space, (aHeight-btnHeight)/2, selectorW, btnHeight);
		}
		
		
		
		viewSw.setPreferredSize(new Dimension(viewSw.getMinWidth()/4*2,aHeight-2));
	    // Right-aligned at x = width minus the same reduced width used above.
	    viewSw.setBounds(width-viewSw.getMinWidth()/4*2, 1, viewSw.getMinWidth()/4*2, aHeight-2);
	    
		line.setPreferredSize(new Dimension(width, 1));
		
		downLine.setPreferredSize(new Dimension(width, 1));

		// The name field starts after the measured label text plus both margins, and the label is
		// centred vertically against the field.
		int fileTextFiled_x = strW+x_margin+comp_margin;
		int fileTextFiled_height = adapter.getGlobalBaseSize("COMP_HEIGHT");
		int btnW = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
		int btnH = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
		
		// The button row sits below the name field. OK's right edge is comp_margin left of Cancel,
		// which ends x_margin from the right.
		int btn_y = y_margin*2+fileTextFiled_height;
		int btn_x = width - 2*btnW - comp_margin - x_margin;
		
		// Three vertical margins plus button and field heights: y_margin 10, btnH 30 and a field
		// height of 28 give 88.
		int bottom_height = 3*y_margin + btnH + fileTextFiled_height;
		bottom.setSize(new Dimension(width, bottom_height));
		bottom.setPreferredSize(new Dimension(width, bottom_height));

		fileTextField.setBounds(fileTextFiled_x, y_margin, width-fileTextFiled_x-x_margin, fileTextFiled_height);
		getLabel().setBounds(x_margin, fileTextField.getY()+(fileTextFiled_height-strH)/2, strW, strH);
		
		btnOK.setBounds(btn_x, btn_y, btnW, btnH);
		
		btnCancel.setBounds(width - btnW - x_margin, btn_y, btnW, btnH);
		
		// The checkbox lines up with the name field (shifted 4 left) and is centred on the button
		// row; its caption follows after comp_margin.
		checkBox.setBounds(fileTextFiled_x-4, btn_y+(btnH-strH)/2, strH+4, strH);
		int checStrW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), checkBoxString);
		checkString.setBounds(fileTextFiled_x+checkBox.getWidth()+comp_margin, btn_y+(btnH-strH)/2, checStrW, strH);
		
		int tipStrW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), tipString.getText());
		tipString.setBounds(x_margin+comp_margin, btn_y+(btnH-strH)/2, tipStrW, strH);
		
		int treePane_width = adapter.getGlobalBaseSize("TREEPANE_WIDTH");
		int table_width = width-treePane_width;
		// The tree gets the height left after the toolbar and the bottom bar; the list pane is
		// sized by workPane's BorderLayout.
		int h = height-bottom_height-aHeight;
		treePane.setSize(treePane_width, h);
		treePane.setPreferredSize(new Dimension(treePane_width, h));
		
		OTreeScrollPane scrollPane = treePane.getScrollPane();
		scrollPane.setSize(treePane_width, h);
		scrollPane.setPreferredSize(new Dimension(treePane_width, h));
		
		scrollPane.setBorder(null);
		
	}

	/**
	 * Tree, path selector, table, search field, toolbar buttons and view switch report to
	 * controllers built with this window; OK and Cancel come back to actionPerformed.
	 */
	public void initControlers() {

		OTreeSelectionControl treeControl = new OTreeSelectionControl(this);
		treePane.addListeners(treeControl);

		OPathSelectorControl selectorControl = new OPathSelectorControl(this);

		pathSelector.addListeners(selectorControl);

		OTableControl tableControl = new OTableControl(this);
		// The pane already notifies this window, registered in initTable, which opens groups; the
		// table controller is an extra listener on the same pane.
		tablePane.addIsListViewListener(tableControl);
		tablePane.addIsListPaneModelListener(tableControl);
		tablePane.addKeyListener(tableControl);
		OTaskButtonsControl buttonControl = new OTaskButtonsControl(this);
		queryField.addOTextFieldListener(buttonControl);
		tbnHigher.addActionListener(buttonControl);
		tbnBack.addActionListener(buttonControl);
		tbnForward.addActionListener(buttonControl);

		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		viewSw.addAcionListener(buttonControl);
		
		// Each time the frame is shown, keyboard focus goes to the table.
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e){
				if(e.getComponent() instanceof OPipsSelectFilesWindow){
					OPipsSelectFilesWindow window=(OPipsSelectFilesWindow) e.getComponent();
					window.getTablePane().tableRequestFocus();
				}
			}
		  });
		
	}

	/**
	 * Looks up the node by the path's id and takes the full name from the inherited title for
	 * life-dimension paths or the info-category name for info-category paths; any other path keeps
	 * an empty full name.
	 */
	public PerPath createPerPath(String path) {
		PerPath pth = null;

		Percnode node = OISEditorProcessor.getPercNode("",
				PercNodeHelper.getNodeidByPath(path), false, false);

		String fullname = "";

		if (PercNodeHelper.isLifeDimension(path)) {
			fullname = node.getInhertitleName();
		} else if (PercNodeHelper.isInfoCatDimension(path)) {
			fullname = node.getInfocatName();
		}
		pth = new PerPath(path, fullname, PercNodeHelper.getSimpleName(fullname));
		return pth;
	}

	/**
	 * Calls from outside count as new openings and are recorded in travelList.
	 */
	public void changePerPath(PerPath path) {
		changePerPath(path, true);
	}

	/**
	 * 
	 * @param perPath
	 * @param newOpen
	 *            表示是新打开的还是从travelList中前进或者后退回来的
	 */
	public void changePerPath(PerPath perPath, boolean newOpen) {

		String path = perPath.getPath();
		// Paths at level 3 or deeper are translated before the header and data are rebuilt; the
		// untranslated PerPath is what goes into travelList.
		int pathLevel = PercNodeHelper.getPathLevel(path);

		// 在该窗口中的显示内容不带节点id，带名称
		if (pathLevel >= 3) {
			path = OISEditorTool.translate(path);// 变成以名称计的。
		}
		// Header first: changeTableHeader empties the model and views and reopens the pane, then
		// changeTableData adds the new items.
		changeTableHeader(path);
		changeTableData(path);
		// Back and forward pass false, so replaying history neither appends nor moves the cursor
		// here.
		if (newOpen) {
			addTravelRecord(perPath);
		}
		setStates();
	}

	/**
	 * Linear search of the top-level list, which holds ungrouped items and group views; returns
	 * the first id match or null.
	 */
	private IsView getGroupView(String groupid) {
		IsView groupView = null;
		for (int i = 0; i < this.isViews.size(); i++) {
			if (isViews.get(i).getId().equals(groupid)) {
				groupView = isViews.get(i);
				break;
			}
		}
		return groupView;
	}

	/**
	 * Ids not found among the top-level items are ignored.
	 */
	public void changeGroup(String groupid) {
		IsView groupView = getGroupView(groupid);
		if (groupView != null) {
			goIntoGroup(groupView);
		}
	}

	/**
	 * 只允许选择一个信息（取消多选）
	 */
	public boolean isOnlySelectOneInfo() {
		// Only stores the flag; setOnlySelectOneInfo is where the table is switched to single
		// selection.
		return onlySelectOneInfo;
	}

	public void setOnlySelectOneInfo(boolean onlyOne) {
		this.onlySelectOneInfo = onlyOne;
		if (onlyOne) {
			this.multipleChoice = false;
			tablePane.setMultiChoose(false);
		}
	}

	/**
	 * Up is off at level 2 and for paths without '-'; otherwise it follows inGroup, so it is off
	 * after construction, when inGroup is false.
	 */
	public void setHigherEnable(String path) {
		if(level==2){
			tbnHigher.setEnabled(false);
		}else{
			if(!path.contains("-")){
				tbnHigher.setEnabled(false);
			}else{
				tbnHigher.setEnabled(inGroup);
			}
		}
		
	}
	
	public void changeTableHeader(String path) {
		//初始化记录表头宽度的变量
		for (int i = 0; i < this.getTablePane().getViewList().size(); i++) {
			IListView view = this.getTablePane().getViewList().get(i);
			if (view instanceof TableView) {
				TableView tableView = (TableView) view;
				int colCount = tableView.getTable().getColumnCount();
				if(tableColumnWidth.size() == colCount){
					// 表头宽度有变动，重置宽度数组
					tableColumnWidth.clear();
					for(int j = 0;j<colCount;j++){
						TableColumn col = tableView.getTable().getColumnModel().getColumn(j); 
						tableColumnWidth.add(col.getPreferredWidth());
					}
				}
				
			}
		}
		
		
		// Saved so search can switch back to this view after rebuilding.
		lastViewType = tablePane.getCurrentViewType();
		// The model data and every view are emptied and hidden; openListPane below rebuilds them.
		tablePane.getModel().getDataList().clear();
		for (int i = 0; i < tablePane.getViewList().size(); i++) {
			IListView view = tablePane.getViewList().get(i);
			view.clearDatas();
			view.clearStructure();
			((Component) view).setVisible(false);
		}

		tablePane.getViewTypePopupMenu().removeAll();
		tablePane.getBlankPopupMenu().removeAll();
		tablePane.getSortPopupMenu().removeAll();
		IsListPaneModel panemodel = tablePane.getModel();
		// Inside a group the long renderers and group type 100 are used; at the top level the
		// simple renderers and group type 102. Key 10 is the only key whose renderer gets no
		// selection or hover colour.
		if(inGroup){
			IsDetailLongRenderer detailCellRender = new IsDetailLongRenderer();
			detailCellRender.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
			detailCellRender.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
			panemodel.getCellRendererMap().put(0, detailCellRender);
			
			IsBigIconLongRenderer bigIconLongRenderer = new IsBigIconLongRenderer();
			bigIconLongRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
			bigIconLongRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
			((Map) panemodel.getCellRendererMap()).put(12, bigIconLongRenderer);
			
			IsMiddleLongRenderer middleLongRenderer = new IsMiddleLongRenderer();
			middleLongRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
			middleLongRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
			((Map) panemodel.getCellRendererMap()).put(11, middleLongRenderer);
			
			panemodel.getCellRendererMap().put(10, new IsDetailLongRenderer());
			
			panemodel.setViewGroupType(100);
		}else{
			IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
			detailCellRender.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
			detailCellRender.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
			panemodel.getCellRendererMap().put(0, detailCellRender);
			
			
			// Only the big-icon (12) and middle (11) keys change with this flag; the detail key 0
			// stays simple.
			if(useSemanticRender){
				
				IsBigIconSemanticRenderer bigIconLongRenderer = new IsBigIconSemanticRenderer();
				bigIconLongRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
				bigIconLongRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
				((Map) panemodel.getCellRendererMap()).put(12, bigIconLongRenderer);
				
				IsMiddleSemanticRenderer middleLongRenderer = new IsMiddleSemanticRenderer();
				middleLongRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
				middleLongRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
				((Map) panemodel.getCellRendererMap()).put(11, middleLongRenderer);
			}else{
				IsBigIconSimpleRenderer bigIconLongRenderer = new IsBigIconSimpleRenderer();
				bigIconLongRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
				bigIconLongRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
				((Map) panemodel.getCellRendererMap()).put(12, bigIconLongRenderer);
				
				IsMiddleSimpleRenderer middleLongRenderer = new IsMiddleSimpleRenderer();
				middleLongRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
				middleLongRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
				((Map) panemodel.getCellRendererMap()).put(11, middleLongRenderer);
			}
			
			panemodel.getCellRendererMap().put(10, new IsDetailSimpleRenderer());
			
			panemodel.setViewGroupType(102);
		}
		
		// The layout template follows the format of the node named by path, resolved through the
		// format's id.
		istpl = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper
				.getNodeidByPath(path));
		layouttpl = LayoutTplManager.getInstance().getLayouttemplate(istpl.getId());
		panemodel.setLayouttemplate(layouttpl);
		// Reopening also runs resetTableColumn through the override in initTable.
		tablePane.openListPane();
		tablePane.setMultiChoose(multipleChoice);
		tablePane.setShowFunctionIcon(false);
		tablePane.revalidate();
	}

	/**
	 * Reloads isViews for the node and adds them to the pane; changeTableHeader must run first to
	 * clear the old items.
	 */
	public void changeTableData(String path) {
		String nodeid = PercNodeHelper.getNodeidByPath(path);
		Percnode node = OISEditorProcessor.getPercNode("", nodeid, false,
				false, true);

		queryAllIsViews(node);
		tablePane.addIsList(isViews);
		tablePane.setVisible(true);
	}

	/**
	 * Ungrouped items, and items whose group lookup finds nothing, are listed directly. Other
	 * items are attached to the matching group returned for this node, and each such group is
	 * listed after the direct items. Example: A with no group, and B and C in group G, give [A,
	 * G], with G holding B and C. Items whose group exists but is not among this node's groups are
	 * not listed.
	 */
	public void queryAllIsViews(Percnode node) {
		String nodeid = node.getId();
		// Items match when their nodeidlist contains the id in brackets and deleteflag is 0.
		String condition = "nodeidlist like '%[" + nodeid
				+ "]%' and deleteflag=0 ";
		List<IsView> views = OISEditorProcessor.lookISLists(condition, "",
				0, 0);
		isViews.clear();
		for (Iterator<IsView> it = views.iterator(); it.hasNext();) {
			IsView isView = it.next();
			String groupId = isView.getGroupId();
			if (groupId == null || groupId.isEmpty()) {
				isViews.add(isView);
				it.remove();
			} else {// 若该信息属于分组,但分组却不存在,也将此信息拿出来
				// One group lookup runs per grouped item.
				List<IsView> groupIsViews = OISEditorProcessor.getGroupIsViews(Arrays.asList(groupId));
				if (groupIsViews == null || groupIsViews.isEmpty()) {
					isViews.add(isView);
					it.remove();
				}
			}
		}
		List<IsView> groupIsViewsInNode = OISEditorProcessor.getGroupIsViewsInNode(nodeid);
		for (IsView groupView : groupIsViewsInNode) {
			// Matching items are added to the group's member list and removed from views, so no
			// item is attached to two groups.
			List<IsView> subList = groupView.getIsViews();
			for (Iterator<IsView> it1 = views.iterator(); it1.hasNext();) {
				IsView isView = it1.next();
				String groupId = isView.getGroupId();
				if (groupId!=null && groupId.equals(groupView.getId())) {
					subList.add(isView);
					it1.remove();
				}
			}
			isViews.add(groupView);
		}
	}

	public void changeSelector(String perPath) {
		// Leaves the group first, which rebuilds the table from the top-level list, then shows the
		// name form of the path.
		if (inGroup) {
			backFromGroup();
		}
		perPath = translate(perPath);
		pathSelector.changeSelector(perPath);
		pathSelector.repaint();
	}

	/**
	 * 从一个以id-name的路径变成以name计的路径。
	 * 
	 * @param perPath
	 */
	public String translate(String perPath) {
		// Converts only when the path is level 3 or deeper and the selector's first shown path
		// starts with "信息类别"; the result is then the node's info-category name, otherwise the
		// input is returned unchanged.
		String key = pathSelector.getModel().getShowPathes().get(0);
		int pathLevel = PercNodeHelper.getPathLevel(perPath);
		String newpath = perPath;
		if (pathLevel >= 3 && key.startsWith("信息类别")) {
			Percnode node = OISEditorProcessor.getPercNode("",
					PercNodeHelper.getNodeidByPath(perPath), false, false);
			newpath = node.getInfocatName();
		}
		return newpath;
	}

	/**
	 * 浏览路径记录，判断page是否已经存在，存在就不加入列表
	 * 
	 * @param path
	 */
	public void addTravelRecord(PerPath path) {

		// A path already in the list is not added again; the cursor jumps to it. A new path is
		// appended and becomes current, and forward entries are kept. Example: [A, B, C] with
		// cursor 0 plus D gives [A, B, C, D] with cursor 3; opening B again sets the cursor to 1.
		boolean exist = false;
		for(int i = 0;i<travelList.size();i++){
			if(path.getPath().equals(travelList.get(i).getPath())){
				exist = true;
				travelCursor = i;
				break;
			}
		}
		if(exist){
			return;
		}

		travelList.add(path);
		travelCursor = travelList.size() - 1;
	}

	public void addListeners(OPipsSelectFilesWindowListener listener) {
		// Every listener added here receives actionCompleted from notifyListeners.
		windowListeners.add(listener);
	}

	public boolean isLeaf() {
		// Tests the current perPath, which doBack, doForward and setPerPath replace.
		return PercNodeHelper.isLeaf(perPath.getPath());
	}

	public boolean isInGroup() {
		return inGroup;
	}

	public void setStates() {
		// With zero or one entry both buttons are off. Otherwise back needs a cursor above 0 and
		// forward a cursor below the last index: three entries with cursor 1 enable both.
		if(travelList.size()<=1){
			tbnBack.setEnabled(false);
			tbnForward.setEnabled(false);
		}else{
			tbnBack.setEnabled(travelCursor!=0);
			tbnForward.setEnabled(travelCursor!=(travelList.size()-1));
		}
	}
	
	private void naviToDefaultPath() {
		// With no path the root "[1]" is opened; otherwise the constructor's path is opened.
		if(path==null){
			changePerPath(new PerPath("[1]","",""));
		}else if(path!=null||path.contains("-")){
			PerPath perPath = new PerPath(this.path, "", "");
			changePerPath(perPath);
		}
	}

	public void doBack() {
		// Inside a group, back only leaves the group and the cursor stays where it is.
		if (inGroup) {
			backFromGroup();
			return;
		}
		// Requires travelCursor > 0, which setStates keeps true by disabling tbnBack at the first
		// entry; the entry is replayed without being recorded again.
		changePerPath(travelList.get(--travelCursor), false);
		perPath = travelList.get(travelCursor);
		this.path = perPath.getPath();
		changeSelector(this.path);

		// 更新确定按钮状态
		btnOKIsEnable();

	}

	public void doForward() {

		// Requires travelCursor below the last index, which setStates ensures. If inGroup is still
		// true, changeSelector calls backFromGroup, which rebuilds the table from the newly loaded
		// isViews.
		changePerPath(travelList.get(++travelCursor), false);
		perPath = travelList.get(travelCursor);
		this.path = perPath.getPath();
		changeSelector(this.path);
		// 更新确定按钮状态
		btnOKIsEnable();

	}

	public OPathSelector getPathSelector() {
		return pathSelector;
	}

	public void setPathSelector(OPathSelector pathSelector) {
		this.pathSelector = pathSelector;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isHasSeachBox() {
		return hasSeachBox;
	}

	public void setHasSeachBox(boolean hasSeachBox) {
		this.hasSeachBox = hasSeachBox;
		if (hasSeachBox) {
			// viewSw is removed and re-added so it stays after the search field in the toolbar's
			// child order.
			taskPane.remove(viewSw);
			taskPane.add(queryField);
			taskPane.add(viewSw);
		} else {
			taskPane.remove(queryField);
		}	
		calSeachBox();
	}
	
	/**
	 * Repeats calParameters' selector sizing for the current workPane width; setBounds comes last,
	 * so the height is btnHeight, not the aHeight - 2 passed to setSize.
	 */
	private void calSeachBox(){
		int space = adapter.getGlobalBaseSize("SPACING");
		int aHeight = adapter.getGlobalBaseSize("TOOLBAR_HEIGHT");
		int btnHeight = aHeight-2*space+1;
		
		if(hasSeachBox){
			int selectorW=widthWorkPane-aHeight*3-6*space-viewSw.getMinWidth()/4*2-adapter.getGlobalBaseSize("SEARCH_COMP")+80;
			pathSelector.setPreferredSize(new Dimension(selectorW, aHeight-2));
			pathSelector.setSize(selectorW, aHeight-2);
			
			pathSelector.setBounds(aHeight*3+4*space, (aHeight-btnHeight)/2, selectorW, btnHeight);
		}else{
			int selectorW = widthWorkPane-aHeight*3-5*space-viewSw.getMinWidth()/4*2;
			pathSelector.setPreferredSize(new Dimension(selectorW, aHeight-2));
			pathSelector.setSize(selectorW, aHeight-2);
			pathSelector.setBounds(aHeight*3+4*space, (aHeight-btnHeight)/2, selectorW, btnHeight);
		}
	}

	public OToolBarButton getTbnForward() {
		return tbnForward;
	}

	public void setTbnForward(OToolBarButton tbnForward) {
		this.tbnForward = tbnForward;
	}

	public OToolBarButton getTbnBack() {
		return tbnBack;
	}

	public void setTbnBack(OToolBarButton tbnBack) {
		this.tbnBack = tbnBack;
	}

	public OToolBarButton getTbnHigher() {
		return tbnHigher;
	}

	public void setTbnHigher(OToolBarButton tbnHigher) {
		this.tbnHigher = tbnHigher;
	}

	public ArrayList<PerPath> getTravelList() {
		return travelList;
	}

	public void setTravelList(ArrayList<PerPath> travelList) {
		this.travelList = travelList;
	}

	public int getMaxPathRecordCount() {
		return maxPathRecordCount;
	}

	public void setMaxPathRecordCount(int maxPathRecordCount) {
		this.maxPathRecordCount = maxPathRecordCount;
	}

	public int getTravelCursor() {
		return travelCursor;
	}

	public void setTravelCursor(int travelCursor) {
		this.travelCursor = travelCursor;
	}

	public String getBtnOkName() {
		return btnOkName;
	}

	public void setBtnOkName(String btnOkName) {
		this.btnOkName = btnOkName;
		btnOK.setText(btnOkName);
	}

	public boolean isRename() {
		return rename;
	}

	public void setIsRename(boolean rename) {
		this.rename = rename;
	}

	public OPipsTreePane getTreePane() {
		return treePane;
	}

	public void setTreePane(OPipsTreePane treePane) {
		this.treePane = treePane;
	}

	public PerPath getPerPath() {
		return perPath;
	}

	public void setPerPath(PerPath perPath) {
		this.perPath = perPath;
	}

	public JPanel getBottom() {
		return bottom;
	}

	public void setBottom(JPanel bottom) {
		this.bottom = bottom;
	}

	public OCheckBox getCheckBox() {
		return checkBox;
	}

	public void setCheckBox(OCheckBox checkBox) {
		this.checkBox = checkBox;
	}

	public JLabel getCheckString() {
		return checkString;
	}

	public void setCheckString(JLabel checkString) {
		this.checkString = checkString;
	}

	public OButtonEx getBtnOK() {
		return btnOK;
	}

	public void setBtnOK(OButtonEx btnOK) {
		this.btnOK = btnOK;
	}

	public OButtonEx getBtnCancel() {
		return btnCancel;
	}

	public void setBtnCancel(OButtonEx btnCancel) {
		this.btnCancel = btnCancel;
	}

	public boolean isIsInputFileName() {
		return isInputFileName;
	}

	public void setIsInputFileName(boolean isInputFileName) {
		this.isInputFileName = isInputFileName;
	}

	public String getPipsName() {
		return pipsName;
	}

	public void setPipsName(String pipsName) {
		this.pipsName = pipsName;
	}

	public boolean isReturnIsNode() {
		return returnIsNode;
	}

	public void setReturnIsNode(boolean returnIsNode) {
		this.returnIsNode = returnIsNode;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
		fileTextField.setText(fileName);
		// A non-null name turns on name input and node return; a null name leaves both flags as
		// they are.
		if (fileName != null) {// 对文件重命名
			setIsInputFileName(true);
			setReturnIsNode(true);
		}
	}

	public boolean isMultipleChoice() {
		return multipleChoice;
	}

	public OTextField getFileTextField() {
		return fileTextField;
	}

	public void setFileTextField(OTextField fileTextField) {
		this.fileTextField = fileTextField;
	}

	public List<String> getInforIDs() {
		return inforIDs;
	}

	public void setInforIDs(List<String> inforIDs) {
		this.inforIDs = inforIDs;
	}

	public boolean isKeepSelectedSort() {
		return keepSelectedSort;
	}

	public void setKeepSelectedSort(boolean keepSelectedSort) {
		this.keepSelectedSort = keepSelectedSort;
	}

	public boolean isIsHasCheckBox() {
		return isHasCheckBox;
	}

	public void setIsHasCheckBox(boolean isHasCheckBox) {
		// Keeps the rule from addComponent: the checkbox and caption, or else the tip, and the tip
		// only with multiple choice.
		this.isHasCheckBox = isHasCheckBox;
		if(isHasCheckBox){
			checkBox.setVisible(true);
			checkString.setVisible(true);
			tipString.setVisible(false);
		}else{
			checkBox.setVisible(false);
			checkString.setVisible(false);
			if(multipleChoice){
				tipString.setVisible(true);
			}else{
				tipString.setVisible(false);
			}
		}
	}

	public String getCheckBoxString() {
		return checkBoxString;
	}

	public void setCheckBoxString(String checkBoxString) {
		this.checkBoxString = checkBoxString;
		checkString.setText(checkBoxString);
		// Resizes the caption to the new text width; its position stays as calParameters last set
		// it.
		checkString.setSize(adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), checkBoxString), 
				adapter.getStringH(adapter.getGlobalFont("DESCRIPTION_FONT")));
	}


	public void notifyListeners() {
		// In item mode every id in inforIDs is matched against the current selection, looking
		// inside selected groups, and ids with no match are skipped. Example: inforIDs [x, y] and
		// a selection of [group G holding y, item x] give [x, y]. In node mode the event carries
		// inGroup and, inside a group, the group view.
		OPipsSelectFilesWindowEvent event = new OPipsSelectFilesWindowEvent(
				this, this.path, checkBox.isSelected());
		if (!isReturnIsNode()) {
			event.setInforIDs(getInforIDs());
			List<IsView> results = new ArrayList<IsView>();
			idLoop: for (String infoId : getInforIDs()) {
				for (IsView isView : tablePane.getSelectedIsViews()) {
					if(isView.isGroup()){
						for (IsView groupInfo : isView.getIsViews()) {
							if(groupInfo.getId().equals(infoId)){
								results.add(groupInfo);
								// continue idLoop leaves both inner loops once a group member
								// matches; the break below does the same for a plain item.
								continue idLoop;
							}
						}
					}
					else{
						if(isView.getId().equals(infoId)){
							results.add(isView);
							break;
						}
					}
				}
			}
			event.setInfors(results);
		}
		else {
			event.setInGroup(this.inGroup);
			if(inGroup){
				event.setGroupView(groupView);
			}
		}
		for (OPipsSelectFilesWindowListener listener : windowListeners) {
			listener.actionCompleted(event);
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// The source is cast to OButtonEx, so only buttons of that type may be registered with
		// this listener.
		OButtonEx btn = (OButtonEx) e.getSource();

		if (btn.getActionCommand().equals("go")) {// 可选择信息或者目录也可选择信息
			try {
				// The frame closes before listeners run. One catch covers all three steps, so a
				// failure in notifyListeners is logged and the usage record is skipped.
				this.close();
				this.notifyListeners();
				updatePathUsageRecord();
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		} else if (btn.getActionCommand().equals("give up")) {// close the
																// interface
																// and do
																// nothing
			try {
				this.close();
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}

	}
	
	@Override
    public void doDefaultCloseAction() {
		// Thumbnail loading is stopped before the superclass closes the frame.
		tablePane.getModel().stopLoadThumbnail();
    	super.doDefaultCloseAction();
    }

	public void updatePathUsageRecord() {
		// Records this.path in ExplorerCache; when the selector's first path contains "信息类别" and
		// the path contains "生活内容", translate is applied first.
		String key = pathSelector.getModel().getShowPathes().get(0);
		perPath.getPath();
		String cachePath = this.path;
		if (key.contains("信息类别") && this.path.contains("生活内容")) {
			cachePath = translate(this.path);
		}
		// 更新路径使用记录
		ExplorerCache.getInstance().updateByOKclick(cachePath);
	}
	
	public boolean nodeIsNull(String path){
		// Uses the current time-period id, while createPerPath passes an empty one; true makes the
		// constructor stop early.
		String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		Percnode node = OISEditorProcessor.getPercNode(tpid, PercNodeHelper.getNodeidByPath(path), false, false);
		if(node == null){
			return true;
		}
		return false;
	}

	public void btnOKIsEnable() {
		// In node mode OK follows the leaf test; in item mode any non-null pipsName enables it,
		// even a blank one.
		if (isReturnIsNode()) {// 获取路径
			if (isLeaf()) {// 如果是叶子节点，按钮可用
				btnOK.setEnabled(true);
			} else {
				btnOK.setEnabled(false);// 如果不是叶子节点，按钮不可用
			}
		} else {// 返回信息名称
			if (pipsName != null) {// 如果输入了名称,按钮可用
				btnOK.setEnabled(true);
			}else {// 如果未输入名称，按钮不可用
				btnOK.setEnabled(false);
			}
		}
		btnOK.repaint();
	}

	public void setTreePath(String path) {
		// Moves only the tree; the table and the travel history are not touched.
		PerPath perPath = createPerPath(path);
		treePane.setPath(perPath);
	}

	public OIsListPane getTablePane() {
		return tablePane;
	}

	public void setTablePane(OIsListPane tablePane) {
		this.tablePane = tablePane;
	}
	
	/**
	 * @return the useSemanticRender
	 */
	public boolean isUseSemanticRender() {
		return useSemanticRender;
	}

	/**
	 * @param useSemanticRender the useSemanticRender to set
	 */
	public void setUseSemanticRender(boolean useSemanticRender) {
		this.useSemanticRender = useSemanticRender;
	}

	public void setMultipleChoice(boolean multipleChoice) {
		// The tip is shown only with multiple choice and no checkbox, the same rule as in
		// addComponent.
		this.multipleChoice = multipleChoice;
		tablePane.setMultiChoose(multipleChoice);
		if(multipleChoice && !isHasCheckBox){
			tipString.setVisible(true);
		}else{
			tipString.setVisible(false);
		}
	}

	public List<String> getQueryCondition() {

		// The whole search text becomes a single keyword; search trims it and skips null or empty
		// keywords.
		String text = queryField.getText();
		List<String> keywords = new ArrayList<String>();
		keywords.add(text);
		return keywords;
	}

	
	public int getLevel() {
		return level;
	}

	public void setFileTypes(List<String> filterTypes) {
		// Wraps the type list in a new filter and adds it to the path selector.
		OPathSelectorFilterWholeNewImpl filter = new OPathSelectorFilterWholeNewImpl();
		filter.setOldertypes(filterTypes);
		this.pathSelector.addFilter(filter);
	}
	public OPipsTree getPipsTree() {
		return this.treePane.getPipsTree();
	}

	public ODropDownButton getViewSw() {
		return viewSw;
	}

	public void setViewSw(ODropDownButton viewSw) {
		this.viewSw = viewSw;
	}

	/**
	 * 搜索在当前目录中的信息，加入表格中
	 */
	public void search(List<String> keys) {
		// Null or empty keys do nothing. Otherwise it rebuilds the header for the current path,
		// restores the saved view, queries the node's items again without grouping and keeps those
		// whose localtitle contains any trimmed, non-empty key. The local isViews shadows the
		// field, so the top-level list used by backFromGroup is unchanged.
		if (keys != null && !keys.isEmpty()) {
			PercNodeHelper.getPathLevel(path);
			
			String curpath = path;
			changeTableHeader(curpath);
			tablePane.changeView(lastViewType);

			List<IsView> isViews = null;
			String nodeid = PercNodeHelper.getNodeidByPath(curpath);
			String selectsql = "nodeidlist like '%[" + nodeid + "]%' and deleteflag=0 ";
			isViews = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);

			// 需要根据输入的内容，对当前的信息列表进行过滤
			List<IsView> newViews = new ArrayList<IsView>();
			for (int i = 0; i < isViews.size(); i++) {
				IsView isv = isViews.get(i);
				String localtitle = isv.get("localtitle").toString();

				for (String str : keys) {
					// String.contains is case-sensitive: a key "rep" matches "report 1" but not
					// "Report".
					if (str != null && !str.isEmpty() && localtitle.contains(str.trim())) {
						newViews.add(isv);
						break;
					}
				}
			}

			tablePane.addIsList(newViews);

			tablePane.setVisible(true);
		}
	}

	public JLabel getLabel() {
		return label;
	}

	public void goIntoGroup(IsView groupView) {
		// inGroup is set before changeTableHeader so the long renderers are chosen; isViews keeps
		// the top-level list for backFromGroup.
		inGroup = true;
		this.groupView = groupView;
		this.pathSelector.getModel().setHideHeadPath(this.hasSeachBox);
		pathSelector.goIntoGroup(groupView.getId(),groupView.get("localtitle").toString());
		changeTableHeader(this.path);

		tablePane.addIsList(groupView.getIsViews());
		tablePane.setVisible(true);
		tablePane.setShowFunctionIcon(false);
		tablePane.revalidate();
		tbnHigher.setEnabled(true);
	}
	
	public void backFromGroup(){
		// Group state is cleared first so changeTableHeader picks the top-level renderers; the
		// stored isViews are shown without a new query.
		this.inGroup = false;
		groupView = null;
		this.pathSelector.backFromGroup();
		changeTableHeader(this.path);
		
		tablePane.addIsList(this.isViews);
		tablePane.setVisible(true);
		tablePane.setShowFunctionIcon(false);
		tablePane.revalidate();

		tbnHigher.setEnabled(false);
	}

	/**
	 * Only the first selected item is checked: a group opens, and any other item does nothing
	 * here.
	 */
	@Override
	public void isListViewClicked(IsListViewEvent event) {
		// 3: 双击
		if( event.getEventID() == 3){
			List<IsView> items = tablePane.getSelectedIsViews();
			try { 
				if(!items.isEmpty() && items.get(0).isGroup()){
					goIntoGroup(items.get(0));
				}
			} catch ( Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
	
 /**
  * Layout manager for the outer panel: it ignores add and remove, reports 1000x700 as both
  * preferred and minimum size, and on each layout stretches workPane over the parent and
  * recomputes all bounds.
  */
 public class LayoutHandler implements LayoutManager{
		
		public void addLayoutComponent(String name, Component comp) {
		}
		
		public void removeLayoutComponent(Component comp) {
		}
		
		public Dimension preferredLayoutSize(Container parent) {
		    return minimumLayoutSize(parent);
		}
		
		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(1000, 700);
		}
		
		public void layoutContainer(Container parent) {
			// Stores the parent size that calParameters and calSeachBox read; both run after
			// workPane is resized.
			widthWorkPane = parent.getWidth();
			heightWorkPane = parent.getHeight();
			workPane.setBounds(0, 0, widthWorkPane, heightWorkPane);
			calParameters();
			calSeachBox();
			revalidate();
			repaint();
		}
	}

}
