/*
 * Builds a search screen with two stacked blocks, positioned absolutely: a condition strip holding
 * the search field, its history menu, a search button and sort and view drop-downs, and a result
 * block holding a type switch, a count label and the list pane. The constructor runs init, which
 * caches frame metrics, creates the model and loader, and then runs initComponents, calParameters
 * and addComponents in that order. Loading, querying and history changes run on FixedThreadPool,
 * and UI updates are handed back through SwingUtilities.invokeLater. The loader's record list is
 * shared by pool threads and the event thread, and this class iterates over it only while holding
 * the pane's monitor.
 */
package com.dordenia.app.query.view;

import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsIconTablelCellRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.app.query.blutil.QueryUtil;
import com.dordenia.app.query.data.QueryRecord;
import com.dordenia.app.query.model.QueryModel;
import com.dordenia.app.query.util.QueryDataLoader;
import com.dordenia.app.query.widget.OTypeSwitchButton;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OBackPanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.element.TypeSwitchElement;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import com.dordenia.framework.widget.basic.listView.IListView;

/**
 * 查询界面.
 */
public class QueryPane extends BasePanel {
    /**
     * Query state reachable through getModel: getAddition stores keywords here, initComponents and
     * refreshIsList keep the view and sort type here, and doQuery reads its type for loadPage.
     */
    private QueryModel    model;
    /**
     * Performs page loading and history storage; every loop over its record list in this class
     * holds the QueryPane monitor, because pool threads and the event thread both use that list.
     */
    private QueryDataLoader dataLoader;

    private OSearchField  queryField;        //查询输入框
    private OHistoryMenu   historyMenu;      //查询历史菜单
    private OButtonEx     btnSearch;         //查询按钮
    private OTypeSwitchButton typeSwitchButton;   //切换按钮
    /**
     * The result list is created once, and its model object is reused and refilled by
     * refreshIsList on each query.
     */
    private OIsListPane listViewPane;

    private JLabel countlabel; //记录

    // 页面布局使用
    private OBackPanel panelCondBlock;

    /**
     * Starts as the block parameters from the adapter; calParameters then replaces its height and
     * bounds, and addComponents applies it to panelCondBlock.
     */
    private Rectangle   panelCondBlockRect;

    private JPanel panelResultBlock;    // 检索结果Block
    /**
     * Computed in calParameters and applied in addComponents; getPanelResultBlockRect returns this
     * same object.
     */
    private Rectangle panelResultBlockRect;
    /**
     * View and sort button bounds are right-aligned in calParameters, with the sort button placed
     * to the left of the view button.
     */
    private Rectangle viewButtonRect;
    private Rectangle sortButtonRect;

    private ODropDownButton  sortButton;  // 排序按钮
    private ODropDownButton viewButton;

    private UIAdapterUtil uIAdapterUtil;

    /**
     * Cached once in init, and calParameters uses only these cached values, so calling it again
     * later does not pick up a changed frame size.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int  taskBarHeight = 0;

    /**
     * The pane is fully built and laid out when the constructor returns.
     */
    public QueryPane() {
        super();
        init();
    }

    private void init() {
        // A null layout means every child must get explicit bounds, which calParameters and
        // addComponents supply.
        this.setLayout(null);
        uIAdapterUtil = UIAdapterUtil.getInstance();

        frameWidth = uIAdapterUtil.getFrameWidth();
        frameHeight = uIAdapterUtil.getFrameHeight();
        taskBarHeight=uIAdapterUtil.getTaskBarHeight();

        // The model must exist before initComponents, because initComponents writes the initial
        // view and sort type into it.
        this.model = new QueryModel();
        dataLoader = new QueryDataLoader();
        // The order matters: calParameters positions components that initComponents creates, and
        // addComponents applies rectangles that calParameters fills.
        initComponents();
        calParameters();
        addComponents();
    }

    /**
     * Creates all widgets and the list pane model, but gives them no bounds; positioning is left
     * to calParameters.
     */
    public void initComponents() {
        this.panelCondBlock = new OBackPanel(null);
        this.panelResultBlock = new JPanel();
        this.panelResultBlock.setLayout(null);
        this.panelResultBlock.setBackground(uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
        this.panelResultBlock.setFocusable(false);

        this.queryField = new OSearchField();
        this.queryField.setIsSearchAndSet(false);
        this.queryField.setLeftStyle(true);
        this.queryField.setIsSmall(true);
        // Uses the same action command as btnSearch, so one listener can handle both sources under
        // "search".
        this.queryField.setActionCommand("search");
        this.queryField.setCaption(uIAdapterUtil.getLocalString("Query_SearchFied_Caption"));
        this.queryField.getModel().setBorderSize(1);

        this.historyMenu = new OHistoryMenu();
        // The history menu is attached as the field's popup; loadQueryRecords and doQuery fill it
        // with record contents.
        this.queryField.setPopupMenu(this.historyMenu);

        this.btnSearch = new OButtonEx(uIAdapterUtil.getLocalString("Query_ToolBar_Topic_TextTopic"), OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.DARKBACKGROUND);
        this.btnSearch.setActionCommand("search");

        this.initTypeSwitchButton();

        // Starts empty; no code in this class sets its text, and it is reached through
        // getCountlabel.
        countlabel = new JLabel();
        countlabel.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
        countlabel.setText("");
        countlabel.setHorizontalAlignment(SwingConstants.LEFT);
        countlabel.setForeground(uIAdapterUtil.getGlobalColor("BLACK"));

        IsListPaneModel panemodel = new IsListPaneModel();
        // View type 12 is set both here and on the QueryModel, because refreshIsList later reads
        // the view type back from the model; 12 is also the key under which the big-icon renderer
        // is registered below.
        panemodel.setCurrentViewType(12);
        model.setViewType(12);
        panemodel.setMultiChoose(false);
        panemodel.setViewGroupType(100);
        // Descending sort is mirrored into the model for the same reason, although refreshIsList
        // copies the pane's current sort type into the model before it reapplies it.
        panemodel.setSortType(IListView.SORT_DESCENDING);
        model.setSortType(IListView.SORT_DESCENDING);

        DetailTablelHeaderRenderer headerRender=new DetailTablelHeaderRenderer();
        headerRender.setBgColor(uIAdapterUtil.getLocalColor("TABLE_HEADER_COLOR"));
        headerRender.setPaintSingleLine(true);
        headerRender.setFirstLineColor(new Color(85,85,85));
        // Integer arithmetic: with SPACING 8 the space is 8*3/2 = 12 and the text space is 16;
        // with SPACING 5 the space is 15/2 = 7.
        headerRender.setSpace(uIAdapterUtil.getGlobalBaseSize("SPACING")*3/2);
        headerRender.setTextSpace(uIAdapterUtil.getGlobalBaseSize("SPACING")*2);
        headerRender.setTextColor(uIAdapterUtil.getGlobalColor("WHITE"));
        panemodel.setTableHeaderCellRenderer(headerRender);

        // 各视图类型对应的单元格渲染器
        Color hoverBg = this.uIAdapterUtil.getLocalColor("TABLE_HOVER_BG_COLOR");
        // refreshIsList rebuilds this same set of renderers under the same keys, adding keyword
        // highlighting, so any change made here has to be mirrored there.
        IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
        detailCellRender.setSelectBackground(hoverBg);
        detailCellRender.setHoverBackground(hoverBg);
        detailCellRender.setDoubleRowColor(hoverBg);
        detailCellRender.setDoubleRowAlph(0.1f);
        detailCellRender.setSingleRowAlph(0.1f);
        panemodel.getCellRendererMap().put(0, detailCellRender);

        IsBigIconSimpleRenderer bigIconSimpleRenderer = new IsBigIconSimpleRenderer();
        bigIconSimpleRenderer.setSelectBackground(hoverBg);
        bigIconSimpleRenderer.setHoverBackground(hoverBg);
        panemodel.getCellRendererMap().put(12, bigIconSimpleRenderer);

        IsMiddleSimpleRenderer middleSimpleRenderer = new IsMiddleSimpleRenderer();
        middleSimpleRenderer.setSelectBackground(hoverBg);
        middleSimpleRenderer.setHoverBackground(hoverBg);
        panemodel.getCellRendererMap().put(11, middleSimpleRenderer);

        IsIconTablelCellRenderer iconRender = new IsIconTablelCellRenderer();
        panemodel.getCellRendererMap().put(10, iconRender);

        panemodel.setViewGroupType(102);
        // Five columns, each map pairing a field name under "name" with a localized header under
        // "sname"; refreshIsList builds an identical list.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> colMap = new HashMap<String, String>(); //第一列
        colMap.put("name", "localtitle");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Localtitle"));
        list.add(colMap);
        colMap = new HashMap<String, String>();
        colMap.put("name", "createdtime");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Createdtime"));
        list.add(colMap);
        colMap = new HashMap<String, String>();
        colMap.put("name", "updatedtime");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Updatedtime"));
        list.add(colMap);
        colMap = new HashMap<String, String>();
        colMap.put("name", "dsize");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Dsize"));
        list.add(colMap);
        colMap = new HashMap<String, String>();
        colMap.put("name", "dformat");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Dformat"));
        list.add(colMap);

        panemodel.setColumnList(list);

        listViewPane = new OIsListPane(panemodel);
        listViewPane.setVisible(true);
        listViewPane.setOpaque(false);
        listViewPane.setShowFunctionIcon(false);

        // The same image fills both drop-down icon slots, and both drop-down buttons share this
        // array.
        Image[] images = new Image[] {
                this.uIAdapterUtil.getGlobalImage("basic/toolbar/down.png"),
                this.uIAdapterUtil.getGlobalImage("basic/toolbar/down.png") };

        this.sortButton = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
        this.sortButton.setButtonIcon(this.uIAdapterUtil.getGlobalImage("basic/widget/sort_icon.png"));
        this.sortButton.setDropdownIcons(images);
        this.sortButton.setPreferredSize(new Dimension(sortButton.getMinWidth(), uIAdapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")));
        // The "SORT" and "VIEW_SWITCH" commands let a listener outside this class tell the two
        // drop-downs apart.
        this.sortButton.setActionCommand("SORT");

        this.viewButton = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
        this.viewButton.setButtonIcon(this.uIAdapterUtil.getGlobalImage("/basic/widget/listicon.png"));
        this.viewButton.setDropdownIcons(images);
        this.viewButton.setPreferredSize(new Dimension(sortButton.getMinWidth(), uIAdapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")));
        this.viewButton.setActionCommand("VIEW_SWITCH");

    }

    /**
     * Builds eleven switch elements, each with a localized label and a comma-separated string of
     * names; the first two elements combine several names and the rest use one each.
     */
    private void initTypeSwitchButton(){
        typeSwitchButton = new OTypeSwitchButton();

        Color fontColor = uIAdapterUtil.getGlobalColor("DEEP_ORANGE");
        typeSwitchButton.getModel().setRectColor(fontColor);

        List<TypeSwitchElement> eles = new ArrayList<TypeSwitchElement>();

        TypeSwitchElement ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_All"),"localtitle,UnstructData,annotation,userecord");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);

        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_LocaltitleAndUnstructData"),"localtitle,UnstructData");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);

        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Person"),"person");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);

        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Location"),"location");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);

        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Organization"),"organization");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);

        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Event"),"event");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);

        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Process"),"process");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);

        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Article"),"item");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);

        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Recipe"),"recipe");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);

        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Production"),"works");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);

        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Terminology"),"terminology");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);

        typeSwitchButton.getModel().setElements(eles);

        // For example, with SPACING 10 the line space is 10, the line size is 10*4/5 = 8 and the
        // margin is 20.
        typeSwitchButton.getModel().setLineSpace(uIAdapterUtil.getGlobalBaseSize("SPACING"));
        typeSwitchButton.getModel().setLineSize(uIAdapterUtil.getGlobalBaseSize("SPACING")*4/5);
        typeSwitchButton.getModel().setMargin(uIAdapterUtil.getGlobalBaseSize("SPACING")*2);
    }

    /**
     * Besides computing bounds, this method adds the children to panelCondBlock and
     * panelResultBlock, including a newly created switchPane, so it is more than a size
     * calculation.
     */
    public void calParameters() {
        int compHeight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        int space = uIAdapterUtil.getGlobalBaseSize("SPACING");

        int btnWidth = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        int btnHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");

        // The height below the title bar, for example 1080 - 40 - 50 = 990; after the condition
        // strip (30 + 2*10 - 2 = 48 with btnHeight 30 and space 10) is subtracted, 942 remains for
        // the results.
        int dblkHeight = frameHeight - taskBarHeight
                - uIAdapterUtil.getGlobalBaseSize("TITLEBAR_HEIGHT");


        panelCondBlockRect = this.uIAdapterUtil.getLocalBlockParams("SEARCH.SEARCH_DATA_TITLE");//第一个框
        // The block parameter height is replaced so that the strip fits exactly one row of
        // buttons.
        panelCondBlockRect.height = btnHeight + space *2 - 2; //只有一行
        dblkHeight = dblkHeight - panelCondBlockRect.height;

        panelResultBlockRect = this.uIAdapterUtil.getLocalBlockParams("SEARCH.SEARCH_DATA");//第二个结果显示框
        int panelResultBlockRectWidth = frameWidth - panelResultBlockRect.x;
        panelResultBlockRect.width = panelResultBlockRectWidth;

        // setBounds replaces all four values: the result block starts at the condition strip's
        // height and spans the full frame width, so the earlier width assignment does not survive.
        panelResultBlockRect.setBounds(0, btnHeight + space *2 - 2, frameWidth, dblkHeight);

        // 第一个Block:检索条件
        int y = space;
        int h = compHeight;
        int textFieldX = uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN");
        int textFieldY = y;
        // The search field takes half the frame width, and the count label and type switch use the
        // same width.
        int textFieldWidth = frameWidth/2;
        Rectangle textFieldRect = new Rectangle(textFieldX, textFieldY, textFieldWidth, h);
        this.queryField.setBounds(textFieldRect);

        // The condition strip is placed at y = 1 across the full frame width; the field and
        // buttons inside it use strip-relative coordinates.
        this.panelCondBlockRect.setBounds(0, 1, frameWidth, panelCondBlockRect.height);

        this.panelCondBlock.add(this.queryField);

        // Places the button to the right of the field with a gap of one spacing unit.
        int btnSearchX = textFieldX + space + textFieldWidth;
        int btnSearchY = y;
        Rectangle btnSearchRect = new Rectangle(btnSearchX, btnSearchY, btnWidth, btnHeight);
        this.btnSearch.setBounds(btnSearchRect);
        this.panelCondBlock.add(this.btnSearch);

        // 视图按钮
        int viewButtonW =viewButton.getMinWidth()/4*2;
        int viewButtonX =frameWidth-viewButtonW-uIAdapterUtil.getLocalBaseSize("SEARCH_BAR_MARGIN_RIGHT");
        int viewButtonH = uIAdapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT");
        this.viewButtonRect = new Rectangle(viewButtonX, y, viewButtonW, viewButtonH);
        this.viewButton.setBounds(this.viewButtonRect);
        this.panelCondBlock.add(this.viewButton);

        // 排序按钮
        int sortButtonW =sortButton.getMinWidth()/4*2;
        // Places the sort button to the left of the view button with a gap of one spacing unit.
        int sortButtonX =viewButtonX-space-sortButtonW;
        this.sortButtonRect = new Rectangle(sortButtonX, y, sortButtonW, uIAdapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT"));
        this.sortButton.setBounds(this.sortButtonRect);
        this.panelCondBlock.add(this.sortButton);

        // The position is relative to the result block: with btnHeight 30 and space 10 the label
        // sits at y = 80, below the 50-pixel switch strip.
        Rectangle labelCountRect = new Rectangle(uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN"),
                btnHeight + space *5, textFieldWidth, btnHeight);
        this.countlabel.setBounds(labelCountRect);
        this.panelResultBlock.add(countlabel);

        //类型切换按钮
        this.typeSwitchButton.setBounds(new Rectangle(uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN"),1,frameWidth/2,btnHeight + space *2));

        JPanel switchPane = new JPanel();
        switchPane.setBackground(uIAdapterUtil.getGlobalColor("WHITE"));
        switchPane.setLayout(null);
        switchPane.setBounds(0,0,frameWidth,btnHeight + space *2);
        switchPane.add(typeSwitchButton);
        panelResultBlock.add(switchPane);

        // 表格依据条件
        int panelX = uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN");
        // This equals 2*(btnHeight + 3*space), for example 2*(30 + 30) = 120, leaving room for the
        // switch strip and the count label above the list.
        int panelY = btnHeight + space *3+btnHeight + space *3;
        Rectangle panelRect = new Rectangle(panelX,
                panelY,
                panelResultBlockRect.width - 2 * uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN"),
                panelResultBlockRect.height - panelY);
        this.listViewPane.setBounds(panelRect);
        this.panelResultBlock.add(this.listViewPane);

    }

    /**
     * 添加组件
     *
     */
    public void addComponents() {
        // Both rectangles are null until calParameters has run, and Component.setBounds(Rectangle)
        // would then throw a NullPointerException.
        this.panelCondBlock.setBounds(this.panelCondBlockRect);
        this.panelResultBlock.setBounds(this.panelResultBlockRect);

        this.clearMapComponents();
        this.setLayout(null);

        this.add(this.panelCondBlock);
        this.add(this.panelResultBlock);
    }

    /**
     * 获取搜索条件
     *
     *
     */
    public void getAddition() {
        // Splitting on a single space yields empty tokens for repeated or leading spaces, and
        // these are skipped: "a  b" gives [a, b]. A blank field stores an empty list. Any token
        // that fails the special-character check returns at once and leaves the model's previous
        // keywords in place, and callers cannot tell that this happened.
        List<String> keywords = new ArrayList<String>();
        String terms = this.queryField.getText();
        String[] strs = terms.split(" ");
        for (String str : strs) {
            //判断输入的字符中是否有特殊字符
            if (QueryUtil.checkSpecialChars(str)) {
                return;
            }else{
                if (!str.isEmpty()) {
                    keywords.add(str);
                }
            }
        }
        this.model.setKeywords(keywords);
    }

    /**
     * 加载查询记录
     */
    public void loadQueryRecords() {
        // The load runs on the pool; the menu is rebuilt afterwards on the event thread.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dataLoader.loadRecoeds();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The contents are copied while the monitor is held, and setRecords runs
                        // after the lock is released, so the menu update does not hold it.
                        List<String> records = new ArrayList<>();
                        synchronized (QueryPane.this) {
                            for (QueryRecord queryRecord : dataLoader.getRecords()) {
                                records.add(queryRecord.getContent());
                            }
                        }
                        historyMenu.setRecords(records);
                    }
                });
            }
        });
    }

    /**
     * 删除单个记录
     *
     * @param key 需要删除记录
     */
    public void delOneRecord(final String key) {
        // Returns at once, and historyMenu is not refreshed here; it changes only on a later
        // loadQueryRecords or doQuery.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dataLoader.delRecordByKeyword(key);
            }
        });
    }

    /**
     * 删除所有记录
     */
    public void delAllRecords() {
        // The same applies here: the deletion is queued, and the menu keeps its old entries until
        // it is reloaded.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dataLoader.delAllRecord();
            }
        });
    }

    /**
     * 执行查询
     *
     * @param keywords 关键词
     */
    public void doQuery(final List<String> keywords) {
        // The list stays hidden until refreshIsList makes it visible again on the event thread.
        listViewPane.setVisible(false);
        // The text is read before the task is queued, so the pool thread never reads the Swing
        // field.
        final String queryText = queryField.getText().trim();
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dataLoader.loadPage(keywords,model.getType(),"",null);
                // Posted only after loadPage returns, so refreshIsList sees the newly loaded data
                // through getData.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        refreshIsList(keywords);
                    }
                });

                // The history update runs on the pool thread and may overlap with the refresh that
                // was just posted to the event thread.
                synchronized (QueryPane.this) {
                    // The history entry comes from the trimmed field text read when the query
                    // started, not from the keywords argument, and a blank field records nothing.
                    String keyword = queryText;
                    QueryRecord queryRecord = null;
                    if (!keyword.isEmpty()) {
                        // The match is exact and case-sensitive. Querying "abc" a second time
                        // finds the existing record, removes it from the list and passes that same
                        // object to saveRecord instead of creating a duplicate.
                        for (Iterator<QueryRecord> it = dataLoader.getRecords().iterator(); it.hasNext(); ) {
                            QueryRecord next = it.next();
                            if (next.getContent().equals(keyword)) {
                                queryRecord = next;
                                it.remove();
                                break;
                            }
                        }
                        if (queryRecord == null) {
                            queryRecord = new QueryRecord();
                            queryRecord.setContent(keyword);
                        }
                        dataLoader.saveRecord(queryRecord);
                        // Rebuilds the menu in the same way as loadQueryRecords, copying contents
                        // under the lock.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                List<String> records = new ArrayList<>();
                                synchronized (QueryPane.this) {
                                    for (QueryRecord queryRecord : dataLoader.getRecords()) {
                                        records.add(queryRecord.getContent());
                                    }
                                }
                                historyMenu.setRecords(records);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 刷新搜索列表
     *
     * @param keywords 关键字
     */
    private void refreshIsList(List<String> keywords) {
        // The sort type and key are read before closeListPane and written back after it, so the
        // sort in effect carries over into the reopened pane.
        model.setSortType(listViewPane.getModel().getSortType());
        String sortkey = listViewPane.getModel().getSortKey();

        listViewPane.closeListPane();

        listViewPane.setOpaque(false);
        listViewPane.setShowFunctionIcon(false);

        // The existing pane model is reused; only its renderers and column list are replaced.
        IsListPaneModel panemodel = listViewPane.getModel();

        Color hoverBg = uIAdapterUtil.getLocalColor("TABLE_HOVER_BG_COLOR");
        IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
        detailCellRender.setSelectBackground(hoverBg);
        detailCellRender.setHoverBackground(hoverBg);
        detailCellRender.setDoubleRowColor(hoverBg);
        detailCellRender.setDoubleRowAlph(0.1f);
        detailCellRender.setSingleRowAlph(0.1f);
        // Highlight keys are attached only when the model asks for them; otherwise the new
        // renderers carry no keys.
        if(model.needLightKey()){
            detailCellRender.setKeys(keywords);
        }
        panemodel.getCellRendererMap().put(0, detailCellRender);

        IsBigIconSimpleRenderer bigIconSimpleRenderer = new IsBigIconSimpleRenderer();
        bigIconSimpleRenderer.setSelectBackground(hoverBg);
        bigIconSimpleRenderer.setHoverBackground(hoverBg);
        if(model.needLightKey()){
            bigIconSimpleRenderer.setKeys(keywords);
        }
        panemodel.getCellRendererMap().put(12, bigIconSimpleRenderer);

        IsMiddleSimpleRenderer middleSimpleRenderer = new IsMiddleSimpleRenderer();
        middleSimpleRenderer.setSelectBackground(hoverBg);
        middleSimpleRenderer.setHoverBackground(hoverBg);
        if(model.needLightKey()){
            middleSimpleRenderer.setKeys(keywords);
        }
        panemodel.getCellRendererMap().put(11, middleSimpleRenderer);

        // The icon renderer never receives keywords, in either this method or initComponents.
        IsIconTablelCellRenderer iconTablelCellRenderer = new IsIconTablelCellRenderer();
        panemodel.getCellRendererMap().put(10, iconTablelCellRenderer);

        panemodel.setViewGroupType(102);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> colMap = new HashMap<String, String>(); //第一列
        colMap.put("name", "localtitle");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Localtitle"));
        list.add(colMap);
        colMap = new HashMap<String, String>();
        colMap.put("name", "createdtime");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Createdtime"));
        list.add(colMap);
        colMap = new HashMap<String, String>();
        colMap.put("name", "updatedtime");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Updatedtime"));
        list.add(colMap);
        colMap = new HashMap<String, String>();
        colMap.put("name", "dsize");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Dsize"));
        list.add(colMap);
        colMap = new HashMap<String, String>();
        colMap.put("name", "dformat");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Dformat"));
        list.add(colMap);

        panemodel.setColumnList(list);

        // The view type comes from the model, so any view switch must update the model for it to
        // survive a refresh.
        panemodel.setCurrentViewType(model.getViewType());
        panemodel.setMultiChoose(false);
        panemodel.setSortKey(sortkey);
        panemodel.setSortType(model.getSortType());

        // The pane is reopened, laid out and filled, and only then made visible, which ends the
        // hiding that doQuery began.
        listViewPane.openListPane();

        listViewPane.revalidate();

        listViewPane.addIsList(dataLoader.getData());

        listViewPane.setVisible(true);
    }

    /**
     * 创建功能按钮
     *
     * @param text 文本
     * @param icon 图标
     * @param actionCommands actionCommands
     * @return OToolBarButton
     */
    public OToolBarButton createCtrlButton(String text, ImageIcon icon, String actionCommands) {
        // The width is the text width plus two spacing units plus the icon width, for example 40 +
        // 16 + 16 = 72; the height is fixed. icon must not be null, the same image serves all
        // three states, and the button is returned without being added to any container.
        OToolBarButton button = new OToolBarButton();
        button.setText(text);
        button.setTextColor(this.uIAdapterUtil.getGlobalColor("SYSTEM_BLUE"));
        button.setActionCommand(actionCommands);
        Image[] images = new Image[] { icon.getImage(), icon.getImage(), icon.getImage() };
        button.setButtonIcons(images);
        button.setFont(this.uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        int height = this.uIAdapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT");
        int width = this.uIAdapterUtil.getStringW(this.uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"), text)
                + this.uIAdapterUtil.getGlobalBaseSize("SPACING") * 2 + icon.getIconWidth();
        Dimension size = new Dimension(width, height);
        button.setPreferredSize(size);
        button.setMinimumSize(size);
        return button;
    }

    /**
     * Returns the live loader, whose records the pool threads also change.
     */
    public QueryDataLoader getDataLoader() {
        return dataLoader;
    }

    /**
     * Returns the field object itself; changing it does not move the panel, because setBounds
     * copied its values in addComponents.
     */
    public Rectangle getPanelResultBlockRect() {
        return panelResultBlockRect;
    }

    public OSearchField getQueryField() {
        return queryField;
    }

    public OHistoryMenu getHistoryMenu() {
        return historyMenu;
    }

    public ODropDownButton getViewButton() {
        return viewButton;
    }

    public OTypeSwitchButton getTypeSwitchButton() {
        return typeSwitchButton;
    }
    public QueryModel getModel() {
        return model;
    }

    public ODropDownButton getSortButton() {
        return sortButton;
    }

    public OIsListPane getListViewPane() {
        return listViewPane;
    }

    public JLabel getCountlabel() {
        return countlabel;
    }

    /**
     * Replaces only the field; the label already added to panelResultBlock stays in place.
     */
    public void setCountlabel(JLabel labelCount) {
        this.countlabel = labelCount;
    }

    public OButtonEx getBtnSearch() {
        return btnSearch;
    }

    /**
     * Replaces only the field; the button already added to panelCondBlock stays in place.
     */
    public void setBtnSearch(OButtonEx btnSearch) {
        this.btnSearch = btnSearch;
    }



}
