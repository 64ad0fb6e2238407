/*
 * Builds an internal frame for picking a node path or information items: a tree on the left, a
 * toolbar with back, forward, up, path selector, optional search box and view switch, an item
 * table in the middle, and a bottom bar with a file name field, optional check box and OK and
 * Cancel buttons. Navigation through changePerPath reloads the table header and data for a path
 * and records it in a bounded back/forward history that drives the toolbar buttons. Controller
 * objects created in initControlers receive this window and call back into its public methods.
 * Layout is absolute: LayoutHandler stores the frame size and calParameters positions every child
 * from it. OK closes the frame, sends an event to registered listeners and updates a path usage
 * cache.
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
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleLongRenderer;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;

public class OPipsSelectFilesWindow extends ONormalFrame implements ActionListener {

    private OPathSelector pathSelector;
    private OPipsTreePane treePane;
    private OIsListPane tablePane;

    private String path;
    private Istemplate istpl;
    private Layouttemplate layouttpl;
    private String tpid;

    private PerPath perPath;
    private boolean hasSeachBox;

    private OToolBarButton tbnForward;
    private OToolBarButton tbnBack;
    private OToolBarButton tbnHigher;
    private ODropDownButton viewSw;

    private JPanel bottom;
    private OCheckBox checkBox;
    private JLabel checkString;
    private JLabel tipString;
    private OButtonEx btnOK;
    private OButtonEx btnCancel;

    /**
     * Visited paths in visit order; travelCursor indexes the entry currently shown, and entries
     * after it are the forward history.
     */
    private ArrayList<PerPath> travelList = new ArrayList<>();

    /**
     * Upper bound on travelList; addTravelRecord drops the oldest entry once the list grows past
     * it.
     */
    private int maxPathRecordCount = 10;
    /**
     * Starts at -1 for an empty history; addTravelRecord always leaves it on the last entry, and
     * doBack/doForward move it by one.
     */
    private int travelCursor = -1;

    private JLabel label;
    private String text;
    private OTextField fileTextField;
    private OSearchField queryField;
    private JPanel line;
    private JPanel downLine;
    private boolean rename;
    private boolean returnIsNode;
    private boolean isInputFileName;
    private String pipsName;

    /**
     * Ids of chosen items; notifyListeners uses their order to order the selected IsViews it
     * reports.
     */
    private List<String> inforIDs;
    private boolean keepSelectedSort = true;

    private String fileName;
    private boolean isHasCheckBox;
    private String checkBoxString;
    private boolean multipleChoice;
    private String btnOkName;

    private JPanel taskPane;

    private int level;
    /**
     * View type saved by changeTableHeader before it resets the pane to view 0, so search can
     * switch back to what the user was looking at.
     */
    private int lastViewType;
    /**
     * Receivers of the completion event sent from notifyListeners after OK; registered through
     * addListeners.
     */
    private List<OPipsSelectFilesWindowListener> windowListeners = new ArrayList<OPipsSelectFilesWindowListener>();


    private UIAdapterUtil adapter;
    /**
     * Size of the content area as last seen by LayoutHandler; calParameters and calSeachBox
     * compute every bound from these two values.
     */
    private int widthWorkPane;
    private int heightWorkPane;
    private JPanel workPane;

    /**
     * Preferred widths per table column, kept across table reloads; it is only applied when its
     * size equals the column count of a table view.
     */
    private List<Integer> tableColumnWidth;

    public OPipsSelectFilesWindow(String title, String path, int level, String text, boolean isInputFileName,
                                  String fileName, String btnOkName, boolean returnIsNode, boolean isHasCheckBox,
                                  String checkBoxString, boolean isHasSearchBox, boolean multipleChoice) {

        super(title, "OISEditor", false, null);
        // Stops before any component is built when the path resolves to no node in the current
        // time period.
        if (nodeIsNull(path)) {
            return;
        }
        // initParams, run from init, replaces this size with the adapter's configured window width
        // and height.
        setSize(1100, 850);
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

        // Starts empty so notifyListeners can iterate it even when nothing has been chosen.
        inforIDs = new ArrayList<String>();
        tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
        // init builds and navigates to the start path, and initTableColumn then needs the table
        // views created there, so the two calls must stay in this order.
        this.init(path, level);
        setHigherEnable(path);

        initTableColumn();
    }

    public OPipsSelectFilesWindow(String title, String path, int level) {
        // Defaults: no custom label text, no file name input, empty file name, default OK text,
        // item mode rather than node mode, no check box, no search box, single selection.
        this(title, path, level, null, false, "", null, false, false, null, false, false);
    }

    /**
     * Order matters: components must exist before controllers attach listeners to them, and
     * addComponent then places those same components into the panels.
     */
    private void init(String path, int level) {
        initParams();
        initComponent(path, level, fileName);
        initControlers();
        addComponent();
    }

    private void initParams() {
        adapter = UIAdapterUtil.getInstance();
        setSize(adapter.getGlobalBaseSize("OLOCAL_WINDOW_WIDTH"),
                adapter.getGlobalBaseSize("OLOCAL_WINDOW_HEIGHT"));
    }

    private void initComponent(String path, int level, String fileName) {
        // Created first because initTable, called at the end of this method, navigates to the
        // start path and changeTableHeader reads this list.
        tableColumnWidth = new ArrayList<>();
        this.path = path;
        this.level = level;
        // Resolves the display names of the start path; the tree is built from this PerPath and
        // isLeaf later reads it to enable OK.
        perPath = createPerPath(path);

        //左侧树控件
        treePane = new OPipsTreePane(perPath);
        treePane.setBackground(adapter.getGlobalColor("WHITE"));

        //历史浏览工具栏
        taskPane = new JPanel();
        taskPane.setBackground(adapter.getGlobalColor("SOFT_BLUE"));

        //后退
        this.tbnBack = new OToolBarButton();
        tbnBack.setToolTipText(adapter.getGlobalString("Global_Button_Back"));
        this.tbnBack.setActionCommand("back"); // NOI18N
        this.tbnBack.setButtonIcons(new Image[]{(BufferedImage) adapter.getLocalImage("/isEditor/prev_enabled.png"),
                (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/isEditor/prev_disabled.png")});

        //前进
        this.tbnForward = new OToolBarButton();
        tbnForward.setToolTipText(adapter.getLocalString("ISEditor_Tip_Advance"));
        this.tbnForward.setActionCommand("forward"); // NOI18N
        this.tbnForward.setButtonIcons(new Image[]{(BufferedImage) adapter.getLocalImage("/isEditor/next_enabled.png"),
                (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/isEditor/next_disabled.png")});

        //向上爬
        this.tbnHigher = new OToolBarButton();
        tbnHigher.setToolTipText(adapter.getLocalString("ISEditor_Button_UpperLevel"));
        this.tbnHigher.setActionCommand("higher"); // NOI18N
        this.tbnHigher.setButtonIcons(new Image[]{(BufferedImage) adapter.getLocalImage("/isEditor/backparent_enabled.png"),
                (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/isEditor/backparent_disabled.png")});

        //选择器
        this.pathSelector = new OPathSelector(path, level, true);

        //查询框
        queryField = new OSearchField();
        queryField.setIsSearchAndSet(false);
        queryField.setIsSmall(true);
        queryField.setActionCommand("search");
        queryField.setCaption(adapter.getLocalString("ISEditor_PipsSelectWindow_Caption_Search"));

        //视图切换按钮
        viewSw = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);

        viewSw.setButtonIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png"));
        Image[] icons = {UIAdapterUtil.getInstance().getLocalImage("explorer/toolbar/down.png"),
                UIAdapterUtil.getInstance().getLocalImage("explorer/toolbar/down.png")};
        viewSw.setDropdownIcons(icons);

        viewSw.setActionCommand("VIEW_SWITCH");

        line = new JPanel();
        line.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        downLine = new JPanel();
        downLine.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

        //底部栏
        bottom = new JPanel();
        bottom.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        bottom.setLayout(null);
        //底部左边的复选框
        checkBox = new OCheckBox();
        checkString = new JLabel();//复选框文字框说明
        checkString.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        checkString.setText(checkBoxString);

        tipString = new JLabel();
        tipString.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        tipString.setText(adapter.getLocalString("ISEditor_PipsSelectWindow_TipString"));

        //底部中间的文字框
        this.label = new JLabel();
        // Falls back to the localized file name caption; the field is updated too, so
        // calParameters measures the same text that the label shows.
        if (text == null || text.length() == 0) {
            text = adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename");
        }
        getLabel().setText(text);
        getLabel().setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

        this.fileTextField = new OTextField();
        fileTextField.setText(fileName);
        fileTextField.setReadOnly(true);
        //底部右边的两个按钮
        if (btnOkName == null) {
            btnOkName = adapter.getGlobalString("Global_Button_Ok");
        }
        this.btnOK = new OButtonEx(btnOkName, OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        // In node mode OK starts enabled only for a leaf path; in item mode it starts disabled
        // until btnOKIsEnable sees a pips name.
        if (returnIsNode && isLeaf()) {
            btnOK.setEnabled(true);
        } else {
            btnOK.setEnabled(false);
        }
        btnOK.setActionCommand("go");
        this.btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btnCancel.setActionCommand("give up");

        //is视图列表
        initTable();

    }

    private void addComponent() {

        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.LEFT); // 左对齐
        //历史浏览浏览面板布局
        taskPane.setLayout(null);
        taskPane.add(tbnBack);
        taskPane.add(tbnForward);
        taskPane.add(tbnHigher);
        taskPane.add(pathSelector);
        // The query field is only added when requested; setHasSeachBox can add or remove it later.
        if (hasSeachBox) {
            taskPane.add(queryField);
        }
        taskPane.add(viewSw);
        JPanel north = new JPanel();
        north.setLayout(new BorderLayout());
        north.add(taskPane, BorderLayout.CENTER);
        north.add(line, BorderLayout.SOUTH);

        //底部面板容器
        bottom.add(getLabel());
        bottom.add(fileTextField);

        bottom.add(checkBox);
        bottom.add(checkString);
        bottom.add(tipString);
        // With a check box the tip is hidden; without one the tip stays visible only for multiple
        // choice, matching the rule in setIsHasCheckBox and setMultipleChoice.
        if (!isHasCheckBox) {
            checkBox.setVisible(false);
            checkString.setVisible(false);
        } else {
            tipString.setVisible(false);
        }
        if (!multipleChoice) {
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
        // The one-pixel right border lets the gray background show through as a divider between
        // the tree and the table.
        left.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
        left.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        left.add(treePane, BorderLayout.CENTER);

        //整体布局
        workPane = new JPanel();
        workPane.setBackground(adapter.getGlobalColor("WHITE"));
        BorderLayout layout = new BorderLayout();
        layout.setHgap(0);
        layout.setVgap(0);
        workPane.setLayout(layout);
        workPane.add(left, BorderLayout.WEST);
        workPane.add(tablePane, BorderLayout.CENTER);
        workPane.add(north, BorderLayout.NORTH);
        workPane.add(south, BorderLayout.SOUTH);

        JPanel realWorkPane = new JPanel();
        realWorkPane.setOpaque(false);
        // LayoutHandler ignores the wrapper's children and instead sizes workPane and recomputes
        // all absolute bounds on every layout pass.
        realWorkPane.setLayout(new LayoutHandler());
        realWorkPane.add(workPane);
        setWorkPane(realWorkPane);
    }

    /**
     * Derives starting column widths from each table view's current width and column count. Wider
     * than 260: with 2 to 5 columns the first column gets 260 and the rest share the remainder, so
     * width 900 with 4 columns gives 260, 213, 213, 213; with 6 or more the first gets 180, so 900
     * with 6 columns gives 180 and five of 144. Narrower than 260: first 260 or 180 and every
     * other column 100. At exactly 260 or with a single column nothing is added, the size check
     * fails and widths stay unchanged.
     */
    private void initTableColumn() {
        // Cleared once before the loop over all views, not per view.
        tableColumnWidth.clear();
        for (int i = 0; i <  getTablePane().getViewList().size(); i++) {
            IListView view = (IListView) getTablePane().getViewList().get(i);
            if (view instanceof TableView) {
                TableView tableView = (TableView)view;
                tableView.getTable().setLayout(null);
                int colCount = tableView.getTable().getColumnCount();
                int width = tableView.getTable().getWidth();
                if (width > 260) {
                    if (colCount > 1 && colCount < 6) {
                        tableColumnWidth.add(260);
                        // Integer division, so up to colCount - 2 pixels of the remainder are left
                        // unassigned.
                        int columnWidth = (width - 260) / (colCount - 1);//剩余宽度和剩余列数
                        for (int j = 1; j < colCount; j++) {
                            tableColumnWidth.add(columnWidth);
                        }
                    } else if (colCount > 5) {
                        tableColumnWidth.add(180);
                        int columnWidth = (width - 180) / (colCount - 1);
                        for (int j = 1; j < colCount; j++) {
                            tableColumnWidth.add(columnWidth);
                        }
                    }
                }else if(width < 260){
                    if (colCount > 1 && colCount < 6) {
                        tableColumnWidth.add(260);
                        int columnWidth =100;
                        for (int j = 1; j < colCount; j++) {
                            tableColumnWidth.add(columnWidth);
                        }
                    } else if (colCount > 5) {
                        tableColumnWidth.add(180);
                        int columnWidth =100;
                        for (int j = 1; j < colCount; j++) {
                            tableColumnWidth.add(columnWidth);
                        }
                    }
                }
                // Applies the widths only when one entry exists per column; otherwise the table
                // keeps its own widths.
                if (tableColumnWidth.size() == colCount) {  //判断设置的总数是真的和列数相同
                    for (int j = 0; j < colCount; j++) {
                        TableColumn col = tableView.getTable().getColumnModel().getColumn(j);
                        col.setPreferredWidth(tableColumnWidth.get(j));
                    }
                }
            }
        }

    }

    /**
     * Reapplies the stored widths after the pane is reopened, so widths captured by
     * changeTableHeader survive a reload; when the column count has changed, for example after
     * switching to a layout template with more columns, it recomputes them through
     * initTableColumn.
     */
    private void resetTableColumn() {

        for (int i = 0; i < getTablePane().getViewList().size(); i++) {
            IListView view = (IListView) getTablePane().getViewList().get(i);
            if (view instanceof TableView) {
                TableView tableView = (TableView)view;
                tableView.getTable().setLayout(null);
                int colCount = tableView.getTable().getColumnCount();
                if (tableColumnWidth.size() == colCount) {//判断设置的总数是真的和列数相同
                    for (int j = 0; j < colCount; j++) {
                        TableColumn col = tableView.getTable().getColumnModel().getColumn(j);
                        col.setPreferredWidth(tableColumnWidth.get(j));
                    }
                } else {
                    initTableColumn();//列数不一致时重新计算列宽
                }
            }
        }
    }

    /**
     * Builds the pane model with four fixed columns and renderers for view keys 0, 10, 11 and 12,
     * creates the list pane and loads the start path. The anonymous subclass hooks openListPane so
     * column widths are restored every time the pane reopens, including each reopen done by
     * changeTableHeader.
     */
    public void initTable() {
        IsListPaneModel panemodel = new IsListPaneModel();
        List<Map<String, String>> list;
        Map<String, String> colMap;
        panemodel.setCurrentViewType(0);
        panemodel.setViewGroupType(100);
        panemodel.setSortType(301);

        IsDetailLongRenderer detailCellRender = new IsDetailLongRenderer();
        panemodel.getCellRendererMap().put(0, detailCellRender);
        ((Map) panemodel.getCellRendererMap()).put(12, new IsBigIconLongRenderer());
        ((Map) panemodel.getCellRendererMap()).put(11, new IsMiddleLongRenderer());
        panemodel.getCellRendererMap().put(10, new IsDetailLongRenderer());

        list = new ArrayList<Map<String, String>>();
        colMap = new HashMap<String, String>();
        // Each column map pairs the data field name under "name" with its localized header under
        // "sname".
        colMap.put("name", "localtitle");
        colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Title"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "updatedtime");
        colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Updatetime"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "dsize");
        colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Size"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "dformat");
        colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Type"));
        list.add(colMap);

        panemodel.setColumnList(list);

        tablePane = new OIsListPane(panemodel) {
            @Override
            public void openListPane() {
                super.openListPane();
                resetTableColumn();

            }
        };
        tablePane.setVisible(true);
        tablePane.setOpaque(false);
        tablePane.setShowFunctionIcon(false);
        this.tablePane.setMultiChoose(multipleChoice);

        // Runs during construction, so the first history record and the first table content are
        // set before the window is shown.
        naviToDefaultPath();
    }

    /**
     * Positions every child from widthWorkPane and heightWorkPane, which LayoutHandler sets just
     * before calling this. With a toolbar height of 30 and spacing of 5, square buttons are 21
     * high, back sits at x 5, forward at 40, up at 75 and the path selector starts at 110; the
     * view switch is right-aligned with width getMinWidth() / 4 * 2, so a minimum width of 90
     * gives 44.
     */
    public void calParameters() {
        // 相关参数
        int width = widthWorkPane;
        int height = heightWorkPane;
        int space = adapter.getGlobalBaseSize("SPACING");
        int aHeight = adapter.getGlobalBaseSize("TOOLBAR_HEIGHT");
        int x_margin = adapter.getGlobalBaseSize("X_MARGIN");
        int y_margin = adapter.getGlobalBaseSize("Y_MARGIN");
        int comp_margin = adapter.getGlobalBaseSize("COMPONENT_MARGIN");
        int strH = adapter.getStringH(adapter.getGlobalFont("DESCRIPTION_FONT"));
        int strW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), text);

        // Toolbar height minus spacing on both sides, plus one pixel; the same value is used as
        // the height for the selector and the query field.
        int btnWidth = aHeight - 2 * space + 1;
        int btnHeight = btnWidth;
        //历史浏览历史面板的控件及位置(工具栏左侧)
        taskPane.setBounds(0, 0, width, aHeight);
        taskPane.setSize(width, aHeight);
        taskPane.setPreferredSize(new Dimension(width, aHeight));
        tbnBack.setBounds(space, 1, aHeight, aHeight - 2);
        tbnForward.setBounds(aHeight + 2 * space, 1, aHeight, aHeight - 2);
        tbnHigher.setBounds(2 * aHeight + 3 * space, 1, aHeight, aHeight - 2);

        //搜索框控件
        queryField.setSize(new Dimension(adapter.getGlobalBaseSize("SEARCH_COMP") - 20, btnHeight));
        queryField.setPreferredSize(new Dimension(adapter.getGlobalBaseSize("SEARCH_COMP") - 20, btnHeight));
        queryField.setBounds(width - viewSw.getMinWidth() / 4 * 2 - adapter.getGlobalBaseSize("SEARCH_COMP") + 80 - space,
                (aHeight - btnHeight) / 2, adapter.getGlobalBaseSize("SEARCH_COMP") - 80, btnHeight);
        //路径选择栏
        if (hasSeachBox) {
            // With the search box the selector also gives up the search component width less 80
            // and one extra spacing, so it ends before the query field.
            int selectorW = width - aHeight * 3 - 6 * space - viewSw.getMinWidth() / 4 * 2 - adapter.getGlobalBaseSize("SEARCH_COMP") + 80;
            pathSelector.setPreferredSize(new Dimension(selectorW, btnHeight));
            pathSelector.setSize(selectorW, btnHeight);
            pathSelector.setBounds(aHeight * 3 + 4 * space, (aHeight - btnHeight) / 2, selectorW, btnHeight);
        } else {
            int selectorW = width - aHeight * 3 - 5 * space - viewSw.getMinWidth() / 4 * 2;
            pathSelector.setPreferredSize(new Dimension(selectorW, btnHeight));
            pathSelector.setSize(selectorW, btnHeight);
            pathSelector.setBounds(aHeight * 3 + 4 * space, (aHeight - btnHeight) / 2, selectorW, btnHeight);
        }
        //视图切换按钮
        viewSw.setPreferredSize(new Dimension(viewSw.getMinWidth() / 4 * 2, aHeight - 2));
        viewSw.setBounds(width - viewSw.getMinWidth() / 4 * 2, 1, viewSw.getMinWidth() / 4 * 2, aHeight - 2);
        //分割线
        line.setPreferredSize(new Dimension(width, 1));
        downLine.setPreferredSize(new Dimension(width, 1));

        //底部面板容器边界，面板控件位置
        int fileTextFiled_x = strW + x_margin + comp_margin;
        int fileTextFiled_height = adapter.getGlobalBaseSize("COMP_HEIGHT");
        int btnW = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        int btnH = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        // OK and Cancel sit on a second row below the file field; the bottom bar height adds one
        // more margin below that row.
        int btn_y = y_margin * 2 + fileTextFiled_height;
        // Cancel is flush with the right margin and OK sits one button width plus the component
        // margin to its left.
        int btn_x = width - 2 * btnW - comp_margin - x_margin;
        int bottom_height = 3 * y_margin + btnH + fileTextFiled_height;

        bottom.setSize(new Dimension(width, bottom_height));
        bottom.setPreferredSize(new Dimension(width, bottom_height));

        //文件名文字框
        fileTextField.setBounds(fileTextFiled_x, y_margin,
                width - fileTextFiled_x - x_margin, fileTextFiled_height);

        getLabel().setBounds(x_margin,
                fileTextField.getY() + (fileTextFiled_height - strH) / 2,
                strW, strH);
        btnOK.setBounds(btn_x, btn_y, btnW, btnH);
        btnCancel.setBounds(width - btnW - x_margin, btn_y, btnW, btnH);

        //复选框
        checkBox.setBounds(fileTextFiled_x - 4, btn_y + (btnH - strH) / 2, strH + 4, strH);
        int checStrW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), checkBoxString); //复选框字符长度
        checkString.setBounds(fileTextFiled_x + checkBox.getWidth() + comp_margin, btn_y + (btnH - strH) / 2, checStrW, strH);
        //提示
        int tipStrW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), tipString.getText());
        tipString.setBounds(x_margin + comp_margin, btn_y + (btnH - strH) / 2, tipStrW, strH);
        //TreePane area
        int treePane_width = adapter.getGlobalBaseSize("TREEPANE_WIDTH");
        int table_width = width - treePane_width;
        // Whatever height remains after the toolbar and the bottom bar goes to the tree and its
        // scroll pane.
        int h = height - bottom_height - aHeight;

        treePane.setSize(treePane_width, h);
        treePane.setPreferredSize(new Dimension(treePane_width, h));
        OTreeScrollPane scrollPane = treePane.getScrollPane();
        scrollPane.setSize(treePane_width, h);
        scrollPane.setPreferredSize(new Dimension(treePane_width, h));
        scrollPane.setBorder(null);

    }

    /**
     * Each controller receives this window and reacts to its components by calling back into it;
     * OK and Cancel are handled here by actionPerformed instead.
     */
    public void initControlers() {
        //左侧树控件监听器
        OTreeSelectionControl treeControl = new OTreeSelectionControl(this);
        treePane.addListeners(treeControl);
        //选择器监听器
        OPathSelectorControl selectorControl = new OPathSelectorControl(this);
        pathSelector.addListeners(selectorControl);
        //表格监听器
        OTableControl tableControl = new OTableControl(this);
        // The table controller is registered for view events, model events and key events of the
        // same pane.
        tablePane.addIsListViewListener(tableControl);
        tablePane.addIsListPaneModelListener(tableControl);
        tablePane.addKeyListener(tableControl);
        //浏览历史控件监听器
        OTaskButtonsControl buttonControl = new OTaskButtonsControl(this);
        queryField.addOTextFieldListener(buttonControl);
        tbnHigher.addActionListener(buttonControl);
        tbnBack.addActionListener(buttonControl);
        tbnForward.addActionListener(buttonControl);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        viewSw.addAcionListener(buttonControl);
        // Moves keyboard focus into the table whenever the frame becomes visible.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                if (e.getComponent() instanceof OPipsSelectFilesWindow) {
                    OPipsSelectFilesWindow window = (OPipsSelectFilesWindow) e.getComponent();
                    window.getTablePane().tableRequestFocus();
                }
            }
        });
    }

    /**
     * Resolves the node for a path and picks its display name by dimension: the inheritance title
     * for a life dimension, the info category name for an info category dimension, otherwise an
     * empty name. The simple name is derived from that full name.
     */
    public PerPath createPerPath(String path) {
        PerPath pth = null;
        Percnode node = OISEditorProcessor.getPercNode("", PercNodeHelper.getNodeidByPath(path), false, false);
        String fullname = "";
        if (PercNodeHelper.isLifeDimension(path)) {
            fullname = node.getInhertitleName();
        } else if (PercNodeHelper.isInfoCatDimension(path)) {
            fullname = node.getInfocatName();
        }
        pth = new PerPath(path, fullname, PercNodeHelper.getSimpleName(fullname));
        return pth;
    }

    public void changePerPath(PerPath path) {
        changePerPath(path, true);
    }

    /**
     * Reloads header and data for the path and refreshes the back and forward buttons. newOpen is
     * false when moving through existing history, so doBack and doForward do not add records;
     * normal navigation appends a record and discards any forward history.
     */
    public void changePerPath(PerPath perPath, boolean newOpen) {
        String path = perPath.getPath();
        int pathLevel = PercNodeHelper.getPathLevel(path);
        // Paths at level 3 or deeper are translated before they are used for the table lookup; the
        // recorded PerPath keeps the untranslated path.
        if (pathLevel >= 3) {
            path = OISEditorTool.translate(path);
        }
        changeTableHeader(path);
        changeTableData(path);
        if (newOpen) {
            addTravelRecord(perPath);
        }
        setStates();
    }

    public void setHigherEnable(String path) {
        if (level == 2) {
            tbnHigher.setEnabled(false);
        } else {
            if (!path.contains("-")) {
                tbnHigher.setEnabled(false);//维度首页
            } else {
                tbnHigher.setEnabled(false);
            }
        }
    }

    /**
     * Rebuilds the table structure for a path: it first snapshots the current column widths, saves
     * the view type, closes the pane, installs fresh header and cell renderers, then sets either
     * the fixed four columns for a semantic dimension or the layout template of the node's info
     * snippet format, and reopens the pane, which reapplies the widths through resetTableColumn.
     */
    public void changeTableHeader(String path) {
        for (int i = 0; i <  getTablePane().getViewList().size(); i++) {
            IListView view = (IListView) getTablePane().getViewList().get(i);
            if (view instanceof TableView) {
                TableView tableView = (TableView)view;
                int colCount = tableView.getTable().getColumnCount();
                // Captures widths only while the list still matches the column count, so column
                // widths set by the user carry over to the next page.
                if (tableColumnWidth.size() == colCount) {//判断设置的总数是真的和列数相同
                    tableColumnWidth.clear();
                    for (int j = 0; j < colCount; j++) {
                        TableColumn col = tableView.getTable().getColumnModel().getColumn(j);
                        tableColumnWidth.add(col.getPreferredWidth());
                    }
                }
            }
        }
        // Read before the model is reset to view type 0 below, so search can restore it.
        lastViewType = tablePane.getCurrentViewType();// 换页前保存当前视图类型
        tablePane.closeListPane();
        tablePane.setOpaque(false);
        IsListPaneModel panemodel = tablePane.getModel();
        DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
        headerRender.setBgColor(adapter.getGlobalColor("IMEXPORT_TABLE_TITLE_BACKGROUND"));
        headerRender.setPaintSingleLine(true);
        headerRender.setFirstLineColor(new Color(85, 85, 85));
        headerRender.setSpace(adapter.getGlobalBaseSize("SPACING") * 3 / 2);
        headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING") * 2);
        headerRender.setTextColor(adapter.getGlobalColor("WHITE"));
        panemodel.setTableHeaderCellRenderer(headerRender);

        //重新设置各视图的renderer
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


        if (PercNodeHelper.isSementicDimension(path)) {//语义维度下设置默认列
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            Map<String, String> colMap = new HashMap<String, String>();
            colMap.put("name", "localtitle");
            colMap.put("sname",adapter.getLocalString("ISEditor_ResetTableUtil_Column_Title"));
            list.add(colMap);

            colMap = new HashMap<String, String>();
            colMap.put("name", "updatedtime");
            colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Updatetime"));
            list.add(colMap);

            colMap = new HashMap<String, String>();
            colMap.put("name", "dsize");
            colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Size"));
            list.add(colMap);

            colMap = new HashMap<String, String>();
            colMap.put("name", "dformat");
            colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Type"));
            list.add(colMap);
            panemodel.setColumnList(list);
        } else {
            // A non-semantic path takes its columns from the layout template registered for the
            // node's info snippet format.
            istpl = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(path));
            layouttpl = LayoutTplManager.getInstance().getLayouttemplate(istpl.getId());
            panemodel.setLayouttemplate(layouttpl);
        }
        panemodel.setCurrentViewType(0);
        panemodel.setViewGroupType(100);
        panemodel.setSortType(301);
        // The overridden openListPane runs resetTableColumn right after the pane opens.
        tablePane.openListPane();
        tablePane.setMultiChoose(multipleChoice);
        tablePane.setShowFunctionIcon(false);
        tablePane.revalidate();

    }

    /**
     * Queries items whose node id list contains the bracketed node id and that are not deleted,
     * then keeps only items whose own "nodeid" equals that id, so items reached only through the
     * list are not shown. With a null node id the table receives an empty list.
     */
    public void changeTableData(String path) {
        String nodeid = PercNodeHelper.getNodeidByPath(path);
        String selectsql = "nodeidlist like '%[" + nodeid + "]%' and deleteflag=0 ";
        List<IsView> isViews = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);

        List<IsView> views = new ArrayList<IsView>();
        if (nodeid != null) {
            for(IsView is :isViews){
                String isLabel = is.get("nodeid").toString();
                if(isLabel != null && isLabel.equals(nodeid)){
                    views.add(is);
                }
            }
        }
        tablePane.addIsList(views);
        tablePane.setVisible(true);
    }

    public void changeSelector(String perPath) {
        perPath = translate(perPath);
        pathSelector.changeSelector(perPath);
        pathSelector.repaint();
    }

    /**
     * Returns the info category name of the node when the selector's first shown path starts with
     * the literal "信息类别" and the path is at level 3 or deeper; any other path is returned
     * unchanged.
     */
    public String translate(String perPath) {
        String key = (String) pathSelector.getModel().getShowPathes().get(0);
        int pathLevel = PercNodeHelper.getPathLevel(perPath);
        String newpath = perPath;
        if (pathLevel >= 3) {
            if (key.startsWith("信息类别")) {
                Percnode node = OISEditorProcessor.getPercNode("", PercNodeHelper.getNodeidByPath(perPath), false, false);
                newpath = node.getInfocatName();
            }
        }
        return newpath;
    }

    public void addTravelRecord(PerPath path) {
        // Appends at the end and moves the cursor there. Entries past the old cursor are dropped,
        // and the oldest entry is dropped once the list exceeds maxPathRecordCount.
        while (travelList.size() > travelCursor + 1) {
            travelList.remove(travelList.size() - 1);
        }
        // Example with the limit of 10: a full list with the cursor on the last entry grows to 11,
        // loses its first entry and the cursor ends on index 9; with the cursor at 3 in ten
        // entries, six are dropped, the new one becomes index 4 and the cursor moves there.
        travelList.add(path);
        if (travelList.size() > maxPathRecordCount) {
            travelList.remove(0);
        }
        travelCursor = travelList.size() - 1;
    }

    public void addListeners(OPipsSelectFilesWindowListener listener) {
        windowListeners.add(listener);
    }

    public boolean isLeaf() {
        return PercNodeHelper.isLeaf(perPath.getPath());
    }

    /**
     * With zero or one record both buttons are off; otherwise back is enabled unless the cursor is
     * on the first entry and forward unless it is on the last.
     */
    public void setStates() {
        if (travelList.size() <= 1) {
            this.tbnBack.setEnabled(false);
            this.tbnForward.setEnabled(false);
        } else {
            this.tbnBack.setEnabled(travelCursor != 0);
            this.tbnForward.setEnabled(travelCursor != travelList.size() - 1);
        }
    }

    /**
     * A null path opens the root path "[1]"; any other path is opened as given, with empty display
     * names.
     */
    private void naviToDefaultPath() {
        if (path == null) {
            changePerPath(new PerPath("[1]", "", ""));
        } else if (path != null || path.contains("-")) {
            PerPath perPath = new PerPath(path, "", "");
            changePerPath(perPath);
        }
    }

    /**
     * 后退
     */
    public void doBack() {
        // Requires travelCursor > 0; setStates disables the back button at index 0, which keeps
        // this call in range. The cursor is moved before changePerPath so its setStates sees the
        // new position.
        changePerPath(travelList.get(--travelCursor), false);
        // perPath must be updated before btnOKIsEnable, because isLeaf reads it.
        perPath = travelList.get(travelCursor);
        path = perPath.getPath();
        changeSelector(path);
        btnOKIsEnable();

    }

    /**
     * 前进
     */
    public void doForward() {
        // Requires travelCursor below the last index; setStates disables the forward button there.
        changePerPath(travelList.get(++travelCursor), false);
        perPath = travelList.get(travelCursor);
        path = perPath.getPath();
        changeSelector(path);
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

    /**
     * The view switch is removed and added again so the query field lands before it in the panel's
     * child order, as in addComponent; calSeachBox then resizes the path selector for the new
     * state.
     */
    public void setHasSeachBox(boolean hasSeachBox) {
        this.hasSeachBox = hasSeachBox;
        if (hasSeachBox) {
            taskPane.remove(viewSw);
            taskPane.add(queryField);
            taskPane.add(viewSw);
        } else {
            taskPane.remove(queryField);
        }
        calSeachBox();
    }

    /**
     * Resizes only the path selector, using the width stored by the last layout pass; the selector
     * is narrower by the search component width less 80 and one spacing when the search box is
     * present.
     */
    private void calSeachBox() {
        // 相关参数
        int space = adapter.getGlobalBaseSize("SPACING");
        int aHeight = adapter.getGlobalBaseSize("TOOLBAR_HEIGHT") ;
        int btnHeight = aHeight - 2 * space + 1;
        if (hasSeachBox) {
            int selectorW = widthWorkPane - aHeight * 3 - 6 * space - viewSw.getMinWidth() / 4 * 2 - adapter.getGlobalBaseSize("SEARCH_COMP") + 80;
            pathSelector.setPreferredSize(new Dimension(selectorW, aHeight - 2));
            pathSelector.setSize(selectorW, aHeight - 2);
            pathSelector.setBounds(aHeight * 3 + 4 * space, (aHeight - btnHeight) / 2, selectorW, btnHeight);
        } else {
            int selectorW = widthWorkPane - aHeight * 3 - 5 * space - viewSw.getMinWidth() / 4 * 2;
            pathSelector.setPreferredSize(new Dimension(selectorW, aHeight - 2));
            pathSelector.setSize(selectorW, aHeight - 2);
            pathSelector.setBounds(aHeight * 3 + 4 * space, (aHeight - btnHeight) / 2, selectorW, btnHeight);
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

    /**
     * A non-null file name also switches on file name input and node return mode, which changes
     * what btnOKIsEnable checks and what notifyListeners sends.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        fileTextField.setText(fileName);
        if (fileName != null) {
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

    /**
     * The tip text is shown only when there is no check box and multiple choice is on; the check
     * box and its text always share visibility.
     */
    public void setIsHasCheckBox(boolean isHasCheckBox) {
        this.isHasCheckBox = isHasCheckBox;
        if (isHasCheckBox) {
            checkBox.setVisible(true);
            checkString.setVisible(true);
            tipString.setVisible(false);
        } else {
            checkBox.setVisible(false);
            checkString.setVisible(false);
            if (multipleChoice) {
                tipString.setVisible(true);
            } else {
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
        // The label is resized by hand because the bottom bar has a null layout and would
        // otherwise keep the old text width.
        checkString.setSize(adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), checkBoxString),
                adapter.getStringH(adapter.getGlobalFont("DESCRIPTION_FONT")));
    }

    /**
     * Builds the event from the current path and check box state. In item mode it also attaches
     * the chosen ids and the selected IsViews matching them, ordered by inforIDs; ids with no
     * selected item are left out. Listeners are called in registration order.
     */
    public void notifyListeners() {
        OPipsSelectFilesWindowEvent event = new OPipsSelectFilesWindowEvent(this, this.path, checkBox.isSelected());
        if (!isReturnIsNode()) {
            event.setInforIDs(getInforIDs());
            List<IsView> results = new ArrayList<IsView>();
            for (String infoId : getInforIDs()) {
                for (IsView isView : tablePane.getSelectedIsViews()) {
                    if (isView.getId().equals(infoId)) {
                        results.add(isView);
                        break;
                    }
                }
            }
            event.setInfors(results);
        }
        for (OPipsSelectFilesWindowListener listener : windowListeners) {
            listener.actionCompleted(event);
        }
    }

    /**
     * Only OK and Cancel are registered with this listener, so the cast to OButtonEx holds for
     * them; failures are logged and not rethrown.
     */
    public void actionPerformed(ActionEvent e) {
        OButtonEx btn = (OButtonEx) e.getSource();
        if (btn.getActionCommand().equals("go")) {
            try {
                // The frame is closed before listeners run, and the usage record is updated after
                // them; an exception from a listener skips the usage update.
                close();
                notifyListeners();
                updatePathUsageRecord();
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        } else if (btn.getActionCommand().equals("give up")) {
            try {
                close();
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }

    @Override
    public void doDefaultCloseAction() {
        // Stops the model's thumbnail loading before the frame goes through its default close.
        tablePane.getModel().stopLoadThumbnail();
        super.doDefaultCloseAction();
    }

    /**
     * Records the current path in the explorer cache. When the selector's first shown path
     * contains "信息类别" and the path contains "生活内容", the path is translated through translate
     * before it is stored.
     */
    public void updatePathUsageRecord() {
        String key = (String) pathSelector.getModel().getShowPathes().get(0);
        perPath.getPath();
        String cachePath = this.path;
        if (key.contains("信息类别") && this.path.contains("生活内容")) {
            cachePath = translate(this.path);
        }
        ExplorerCache.getInstance().updateByOKclick(cachePath);
    }

    /**
     * Looks the node up in the current time period; true means no node exists for the path.
     */
    public boolean nodeIsNull(String path) {
        String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
        Percnode node = OISEditorProcessor.getPercNode(tpid, PercNodeHelper.getNodeidByPath(path), false, false);
        if (node == null) {
            return true;
        }
        return false;
    }

    /**
     * Node mode enables OK only for a leaf path; item mode enables it once a pips name has been
     * set. Repaints so the new state shows at once.
     */
    public void btnOKIsEnable() {
        if (isReturnIsNode()) {
           if (isLeaf()) {
               btnOK.setEnabled(true);
           } else {
               btnOK.setEnabled(false);
           }
        } else {
           if (pipsName != null) {
               btnOK.setEnabled(true);
           } else {
               btnOK.setEnabled(false);
           }
        }
        btnOK.repaint();
    }

    public void setTreePath(String path) {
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
     * Passes the mode to the table and applies the same tip rule as setIsHasCheckBox.
     */
    public void setMultipleChoice(boolean multipleChoice) {
        this.multipleChoice = multipleChoice;
        tablePane.setMultiChoose(multipleChoice);
        if(multipleChoice && !isHasCheckBox){
            tipString.setVisible(true);
        }else{
            tipString.setVisible(false);
        }
    }

    /**
     * Returns the whole query text as a single keyword, empty text included.
     */
    public List<String> getQueryCondition() {
        String text = queryField.getText();
        List<String> keywords = new ArrayList<String>();
        keywords.add(text);
        return keywords;
    }

    public int getLevel() {
        return level;
    }


    /**
     * Each call adds another filter to the selector; earlier filters are not removed.
     */
    public void setFileTypes(List<String> filterTypes) {
        OPathSelectorFilterWholeNewImpl filter = new OPathSelectorFilterWholeNewImpl();
        filter.setOldertypes(filterTypes);
        pathSelector.addFilter(filter);
    }

    public OPipsTree getPipsTree() {
        return treePane.getPipsTree();
    }

    public ODropDownButton getViewSw() {
        return viewSw;
    }

    public void setViewSw(ODropDownButton viewSw) {
        this.viewSw = viewSw;
    }

    /**
     * Reloads the header for the current path, switches back to the view type saved by
     * changeTableHeader, then keeps items under the node whose local title contains any trimmed,
     * non-empty key. Blank keys are skipped, so a list holding only an empty string puts no item
     * in the result. Unlike changeTableData, items are not narrowed to an exact node id match.
     */
    public void search(List<String> keys) {
        if(keys == null || keys.isEmpty()) return ;
        // 搜索
        PercNodeHelper.getPathLevel(path);
        String curpath = path;

        changeTableHeader(curpath);
        tablePane.changeView(lastViewType);

        List<IsView> isViews = null;
        String nodeid = PercNodeHelper.getNodeidByPath(curpath);

        String selectsql = "nodeidlist like '%[" + nodeid + "]%' and deleteflag=0 ";
        isViews = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);

        List<IsView> newViews = new ArrayList<IsView>();
        for (int i = 0; i < isViews.size(); i++) {
            IsView isv = isViews.get(i);
            String localtitle = isv.get("localtitle").toString();

            for(String str : keys){
                if(str == null || str.isEmpty()) continue;
                if (localtitle.contains(str.trim())) {
                    newViews.add(isv);
                    break;
                }
            }
        }
        tablePane.addIsList(newViews);
        tablePane.setVisible(true);
    }

    public JLabel getLabel() {
        return label;
    }

    /**
     * Custom layout for the wrapper panel: it reports a fixed 1000 by 700 size, and on each layout
     * pass stores the parent size, fills it with workPane and recomputes all absolute bounds.
     */
    public class LayoutHandler implements LayoutManager {

        public LayoutHandler() {
        }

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

        @Override
        public void layoutContainer(Container parent) {
            // These fields must be set before calParameters and calSeachBox run, since both read
            // them.
            widthWorkPane = parent.getWidth();
            heightWorkPane = parent.getHeight();
            workPane.setBounds(0, 0, widthWorkPane, heightWorkPane);
            calParameters();
            calSeachBox();
            OPipsSelectFilesWindow.this.revalidate();
            OPipsSelectFilesWindow.this.repaint();
        }
    }
}
