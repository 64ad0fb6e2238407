/*
 * Builds a search screen: a toolbar with a search field, a search button and sort and view
 * drop-down buttons, above a result area holding a tab strip of search types, a count label and a
 * list pane with several views. The constructor creates the components, then sizes the layout,
 * then places them, and that order is required. Searches and history edits run on the shared
 * FixedThreadPool through one QueryDataLoader, and each Swing update is posted back to the event
 * thread with invokeLater. The loader's list of history records is read and changed only while
 * holding this pane's monitor, and the history menu receives a copied list of strings. The code
 * here sets action commands but adds no listeners; callers reach the controls through the getters.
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
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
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

import net.miginfocom.swing.MigLayout;

public class QueryPane extends BasePanel {
    /**
     * Query state shared by the methods here: keywords from getAddition, the type passed to
     * loadPage, and the view and sort types that refreshIsList puts back into the list pane.
     */
    private QueryModel model;
    /**
     * Used from pool threads and from the event thread; in loadQueryRecords and doQuery its record
     * list is touched only inside synchronized(QueryPane.this).
     */
    private QueryDataLoader dataLoader;

    private OSearchField queryField;
    private OHistoryMenu historyMenu;
    private OButtonEx btnSearch;
    private OTabbedList tabbedList;
    private OIsListPane tablePane;
    private JLabel countlabel;
    private OToolBar toolBar;
    private JPanel panelResultBlock;
    private ODropDownButton sortButton;
    private ODropDownButton viewButton;
    private UIAdapterUtil uIAdapterUtil;

    /**
     * SPACING base size, read once in init and reused for toolbar gaps, the fixed row heights and
     * the side gaps of the result area.
     */
    private int space;




    public QueryPane(){
        init();
    }

    /**
     * calParameters sizes toolBar and lays out panelResultBlock, and addComponents places every
     * control, so both would throw a NullPointerException if initComponents had not created them
     * first.
     */
    private void init(){
        setLayout(new BorderLayout());
        uIAdapterUtil = UIAdapterUtil.getInstance();
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        // Created before initComponents, which writes the starting view and sort types into it.
        model = new QueryModel();
        dataLoader = new QueryDataLoader();
        initComponents();
        calParameters();
        addComponents();

    }

    public void initComponents(){
        toolBar = new OToolBar(70, 30);
        toolBar.setBackgroundImage(uIAdapterUtil.getGlobalImage("/basic/app/tbback.png"));

        panelResultBlock = new JPanel();
        panelResultBlock.setBackground(uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
        panelResultBlock.setFocusable(false);

        queryField = new OSearchField();
        queryField.setLeftStyle(true);
        queryField.setCaption(uIAdapterUtil.getLocalString("Query_SearchFied_Caption"));

        historyMenu = new OHistoryMenu();

        btnSearch = new OButtonEx(uIAdapterUtil.getLocalString("Query_ToolBar_Topic_TextTopic"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btnSearch.setActionCommand("search");

        // One array holding the same image twice serves as the drop-down icons of both buttons
        // below.
        Image images[] = new Image[2];
        images[0] = uIAdapterUtil.getGlobalImage("basic/toolbar/down.png");
        images[1] = uIAdapterUtil.getGlobalImage("basic/toolbar/down.png");
        sortButton = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
        {
            sortButton.setButtonIcon(uIAdapterUtil.getGlobalImage("basic/widget/sort_icon.png"));
            sortButton.setDropdownIcons(images);
            sortButton.setActionCommand("SORT");
        }

        viewButton = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
        {

            viewButton.setButtonIcon(uIAdapterUtil.getGlobalImage("/basic/widget/listicon.png"));
            viewButton.setDropdownIcons(images);
            viewButton.setActionCommand("VIEW_SWITCH");
        }

        initTabbedList();

        countlabel = new JLabel();

        countlabel.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
        countlabel.setText("");
        countlabel.setHorizontalAlignment(SwingConstants.LEFT);
        countlabel.setForeground(uIAdapterUtil.getGlobalColor("BLACK"));



        // The pane model is configured fully before the OIsListPane is built from it at the end of
        // this method.
        IsListPaneModel panemodel = new IsListPaneModel();

        // The same view type goes into both models because refreshIsList later restores the pane's
        // view type from QueryModel; 12 is also the key under which the big-icon renderer is
        // registered below.
        panemodel.setCurrentViewType(12);
        model.setViewType(12);

        /*--3.1 设置是否多选*/
        panemodel.setMultiChoose(false);

        /*--3.2 设置分组样式*/
        panemodel.setViewGroupType(100);

        /*--3.3 设置排序方式*/
        panemodel.setSortType(301);
        // Kept in step with the pane model; refreshIsList copies the pane's current sort type back
        // into QueryModel before each rebuild.
        model.setSortType(301);
		
		/*--3.4 设置表格头渲染器[可选]*/
        DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
        headerRender.setBgColor(uIAdapterUtil.getLocalColor("TABLE_HEADER_COLOR"));
        headerRender.setPaintSingleLine(true);
        headerRender.setFirstLineColor(new Color(85, 85, 85));
        // Integer arithmetic: with SPACING 6 the cell space is 6 * 3 / 2 = 9 and the text space
        // 12.
        headerRender.setSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 3 / 2);
        headerRender.setTextSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 2);
        headerRender.setTextColor(uIAdapterUtil.getGlobalColor("WHITE"));
        panemodel.setTableHeaderCellRenderer(headerRender);
		
		
		/*--3.5 设置详细页中单元格渲染器[可选]*/
        Color hoverBg = uIAdapterUtil.getLocalColor("TABLE_HOVER_BG_COLOR");
        IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
        detailCellRender.setSelectBackground(hoverBg);
        detailCellRender.setHoverBackground(hoverBg);
        detailCellRender.setDoubleRowColor(hoverBg);
        detailCellRender.setDoubleRowAlph(0.1f);
        detailCellRender.setSingleRowAlph(0.1f);
        // The renderer map is keyed by view type; refreshIsList replaces the entries under the
        // same keys 0, 12, 11 and 10.
        panemodel.getCellRendererMap().put(0, detailCellRender);
		
		/*--3.6设置大图标页中单元格渲染器[可选]*/
        IsBigIconSimpleRenderer bigIconSimpleRenderer = new IsBigIconSimpleRenderer();
        bigIconSimpleRenderer.setSelectBackground(hoverBg);
        bigIconSimpleRenderer.setHoverBackground(hoverBg);
        panemodel.getCellRendererMap().put(12, bigIconSimpleRenderer);
		
		/*--3.7设置中图标页中单元格渲染器[可选]*/
        IsMiddleSimpleRenderer middleSimpleRenderer = new IsMiddleSimpleRenderer();
        middleSimpleRenderer.setSelectBackground(hoverBg);
        middleSimpleRenderer.setHoverBackground(hoverBg);
        panemodel.getCellRendererMap().put(11, middleSimpleRenderer);
		
		/*--3.9设置图标页中单元格渲染器[可选]*/
        IsIconTablelCellRenderer iconTablelCellRenderer = new IsIconTablelCellRenderer();
        panemodel.getCellRendererMap().put(10, iconTablelCellRenderer);

        /*--3.10设置表格列数据格式[必选]*/
        panemodel.setViewGroupType(102);
        // Five columns, each a map whose "name" is a data field and whose "sname" is the localized
        // header text; refreshIsList builds the same list again.
        List<Map<String, String>> list = new ArrayList<Map<String,String>>();

        Map<String ,String> colMap = new HashMap<String, String>();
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

        // Built from the finished model; refreshIsList later reuses this same pane and model
        // instead of creating new ones.
        tablePane = new OIsListPane(panemodel);

        tablePane.setVisible(true);
        tablePane.setOpaque(false);
        tablePane.setShowFunctionIcon(false);
    }

    private void initTabbedList(){
        tabbedList = new OTabbedList();
        OTabbedListModel tabModel = tabbedList.getModel();
        Color black = uIAdapterUtil.getGlobalColor("BLACK");
        Color white = uIAdapterUtil.getGlobalColor("WHITE");
        // Every tab gets the width of the "LocaltitleAndUnstructData" caption plus SPACING on each
        // side; a caption 120 pixels wide with SPACING 6 gives items 132 pixels wide.
        int tabWidth = uIAdapterUtil.getStringW(tabModel.getTxtFont(), uIAdapterUtil.getLocalString("Query_TypeArea_LocaltitleAndUnstructData"));
        tabModel.setItemWidth(tabWidth + 2 * uIAdapterUtil.getGlobalBaseSize("SPACING"));

        // Background, hover, pressed and selected states are all white with black text, so the
        // selected tab differs only by its bold font and the DEEP_ORANGE selected line.
        tabModel.setBackGroundColor(white);
        tabModel.setItemNoSelectedBackColor(white);
        tabModel.setItemHoverBackColor(white);
        tabModel.setItemHoverTxtColor(black);
        tabModel.setItemPressedBackColor(white);
        tabModel.setItemSelectedBackColor(white);
        tabModel.setItemSelectedTxtColor(black);
        tabModel.setSelectedFont(tabModel.getTxtFont().deriveFont(Font.BOLD));
        tabModel.setTxtColor(black);
        tabModel.setSelectedLineColor(uIAdapterUtil.getGlobalColor("DEEP_ORANGE"));
        tabModel.setBorderColor(white);
        tabModel.setNoSelectBorderColor(white);
        tabModel.setRoundSize(0);
        tabModel.setHeaderSpace(0);
        tabModel.setBottomSpace(0);
        // The second argument is a comma-separated list of types; this first tab's list holds the
        // two types of the next tab plus annotation and userecord.
        tabbedList.addTabItem(uIAdapterUtil.getLocalString("Query_TypeArea_All"), "localtitle,UnstructData,annotation,userecord");
        tabbedList.addTabItem(uIAdapterUtil.getLocalString("Query_TypeArea_LocaltitleAndUnstructData"), "localtitle,UnstructData");

        tabbedList.addTabItem(uIAdapterUtil.getLocalString("Query_TypeArea_Person"), "person");
        tabbedList.addTabItem(uIAdapterUtil.getLocalString("Query_TypeArea_Location"), "location");
        tabbedList.addTabItem(uIAdapterUtil.getLocalString("Query_TypeArea_Organization"), "organization");
        tabbedList.addTabItem(uIAdapterUtil.getLocalString("Query_TypeArea_Event"), "event");
        tabbedList.addTabItem(uIAdapterUtil.getLocalString("Query_TypeArea_Process"), "process");
        tabbedList.addTabItem(uIAdapterUtil.getLocalString("Query_TypeArea_Article"), "item");
        tabbedList.addTabItem(uIAdapterUtil.getLocalString("Query_TypeArea_Recipe"), "recipe");
        tabbedList.addTabItem(uIAdapterUtil.getLocalString("Query_TypeArea_Production"), "works");
        tabbedList.addTabItem(uIAdapterUtil.getLocalString("Query_TypeArea_Terminology"), "terminology");
        // Starts on the first tab, the one with the longest type list.
        tabbedList.setSelectedIndex(0);
    }

    public void calParameters(){
        toolBar.setPreferredSize(new Dimension(100, uIAdapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")));

        int tabbedListHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT") + 2 * space;
        int countLabelHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT") + 2 * space;
        // One full-width, left-aligned column and three rows; "!" fixes the tab and count rows at
        // their heights and the last row takes what is left. With BUTTON_FUNCTION_MIN_HEIGHT 28
        // and space 6 the row spec is [40!][40!][grow].
        panelResultBlock.setLayout(new MigLayout("insets 0", "[100%,left]", "[" + tabbedListHeight + "!][" + countLabelHeight + "!][grow]"));

    }

    public void addComponents(){
        clearMapComponents();
        add(toolBar, BorderLayout.NORTH);
        add(panelResultBlock, BorderLayout.CENTER);

        int alignType = 2;
        // The query field takes half the toolbar width and the search button its default width.
        toolBar.addItem(queryField, alignType, space, "50%", null);
        toolBar.addItem(btnSearch, alignType, space, btnSearch.getDefaultSize().width, null);

        alignType = 4;
        // The sort and view buttons are added with the other alignType value, each at half its
        // minimum width.
        toolBar.addItem(sortButton, alignType, space, sortButton.getMinWidth() / 2, null);
        toolBar.addItem(viewButton, alignType, space, viewButton.getMinWidth() / 2, null);

        // Cells 0 0, 0 1 and 0 2 fill the three rows set up in calParameters; with space 6 the
        // count label is indented 24 pixels and the list pane 30 pixels on both sides.
        panelResultBlock.add(tabbedList, "cell 0 0,grow");
        panelResultBlock.add(countlabel, "cell 0 1,grow,gapleft " + space * 4);
        panelResultBlock.add(tablePane, "cell 0 2,grow,gapleft " + space * 5 + ",gapright " + space * 5);
    }

    public void getAddition(){
        List<String> keywords = new ArrayList<>();
        String terms = queryField.getText();
        // Splitting on a single space leaves empty tokens where spaces repeat: "a  b" gives "a",
        // "", "b", the empty one is skipped below, and the keywords become [a, b].
        String strs[] = terms.split(" ");
        for(String str : strs) {
            // A token that fails the special-character check ends the method before setKeywords,
            // so the model keeps its previous keywords rather than a partial list.
            if(QueryUtil.checkSpecialChars(str))
                return ;

            if(!str.isEmpty())
                keywords.add(str);
        }
        // Blank field text still reaches this line and stores an empty list.
        model.setKeywords(keywords);
    }


    public void loadQueryRecords(){
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Loading runs on the pool thread; only the menu update below is posted to the
                // event thread.
                dataLoader.loadRecoeds();

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        List<String> records = new ArrayList<>();
                        // Copies the content strings under the same monitor doQuery holds while
                        // changing the record list, so the menu gets a snapshot instead of a list
                        // that can change during iteration.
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
     * Runs on the pool and returns at once, without taking the pane's monitor; neither this nor
     * delAllRecords refreshes the history menu.
     */
    public void delOneRecord(String key){
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dataLoader.delRecordByKeyword(key);
            }
        });
    }

    public void delAllRecords(){
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dataLoader.delAllRecord();
            }
        });
    }

    public void doQuery(final List<String> keywords){
        // Stays hidden until refreshIsList fills the pane and shows it again on the event thread.
        tablePane.setVisible(false);
        // Read on the calling thread before the task starts, and trimmed; this text, not the
        // keyword list, is what goes into history.
        final String queryText = queryField.getText().trim();
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Loads results for the given keywords and the model's current type; refreshIsList
                // reads them through getData.
                dataLoader.loadPage(keywords, model.getType(), "", null);
                //UI Update
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Posted before the history update below, so the list can refresh while
                        // this thread still holds the monitor; refreshIsList does not take it.
                        refreshIsList(keywords);
                    }
                });
                synchronized (QueryPane.this){
                    String keyword = queryText;
                    // A blank query is still run but never recorded.
                    if(!keyword.isEmpty()){

                        QueryRecord queryRecord = null;

                        // An existing record with the same content is taken out of the list and
                        // reused, so a repeated search is saved through that record rather than
                        // through a second record with equal content.
                        Iterator<QueryRecord> it = dataLoader.getRecords().iterator();
                        while(it.hasNext()) {
                            QueryRecord next = it.next();
                            if(next.getContent().equals(keyword)){
                                queryRecord  = next;
                                it.remove();
                                break;
                            }
                        }

                        if(queryRecord == null){
                            queryRecord = new QueryRecord();
                            queryRecord.setContent(keyword);
                        }

                        // Saved while the monitor is still held, so the snapshot in
                        // loadQueryRecords cannot interleave with the removal above.
                        dataLoader.saveRecord(queryRecord);

                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // Same snapshot copy as in loadQueryRecords, taken after the save.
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
     * Runs on the event thread after doQuery's load. It reads the pane's current sort type and key
     * before closing the pane, gives the pane model fresh renderers and columns, then reopens it
     * with dataLoader's data, so the user's sort and view choices carry over to the new results.
     */
    private void refreshIsList(List<String> keywords){
        // Read before closeListPane so the user's current sort carries over to the rebuilt pane.
        model.setSortType(tablePane.getModel().getSortType());
        String sortkey = tablePane.getModel().getSortKey();
        tablePane.closeListPane();
        tablePane.setOpaque(false);
        tablePane.setShowFunctionIcon(false);

        IsListPaneModel panemodel = tablePane.getModel();


            /*--3.5 设置详细页中单元格渲染器[可选]*/
        Color hoverBg = uIAdapterUtil.getLocalColor("TABLE_HOVER_BG_COLOR");
        // New renderer instances for each query, so keywords from an earlier query are not left
        // behind; they get the new keywords only when the model asks for key highlighting.
        IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
        detailCellRender.setSelectBackground(hoverBg);
        detailCellRender.setHoverBackground(hoverBg);
        detailCellRender.setDoubleRowColor(hoverBg);
        detailCellRender.setDoubleRowAlph(0.1f);
        detailCellRender.setSingleRowAlph(0.1f);
        if(model.needLightKey()){
            detailCellRender.setKeys(keywords);
        }
        panemodel.getCellRendererMap().put(0, detailCellRender);
		
		/*--3.6设置大图标页中单元格渲染器[可选]*/
        IsBigIconSimpleRenderer bigIconSimpleRenderer = new IsBigIconSimpleRenderer();
        bigIconSimpleRenderer.setSelectBackground(hoverBg);
        bigIconSimpleRenderer.setHoverBackground(hoverBg);
        if(model.needLightKey())
            bigIconSimpleRenderer.setKeys(keywords);
        panemodel.getCellRendererMap().put(12, bigIconSimpleRenderer);

		/*--3.7设置中图标页中单元格渲染器[可选]*/
        IsMiddleSimpleRenderer middleSimpleRenderer = new IsMiddleSimpleRenderer();
        middleSimpleRenderer.setSelectBackground(hoverBg);
        middleSimpleRenderer.setHoverBackground(hoverBg);
        if(model.needLightKey()){
            middleSimpleRenderer.setKeys(keywords);
        }
        panemodel.getCellRendererMap().put(11, middleSimpleRenderer);

		/*--3.9设置图标页中单元格渲染器[可选]*/
        IsIconTablelCellRenderer iconTablelCellRenderer = new IsIconTablelCellRenderer();
        // The icon renderer never gets keywords, unlike the other three.
        panemodel.getCellRendererMap().put(10, iconTablelCellRenderer);

        /*--3.10设置表格列数据格式[必选]*/
        panemodel.setViewGroupType(102);
        List<Map<String, String>> list = new ArrayList<>();

        Map<String ,String> colMap = new HashMap<>();
        colMap.put("name", "localtitle");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Localtitle"));

        list.add(colMap);

        colMap = new HashMap<>();
        colMap.put("name", "createdtime");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Createdtime"));
        list.add(colMap);

        colMap = new HashMap<>();
        colMap.put("name", "updatedtime");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Updatedtime"));
        list.add(colMap);

        colMap = new HashMap<>();
        colMap.put("name", "dsize");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Dsize"));
        list.add(colMap);

        colMap = new HashMap<>();
        colMap.put("name", "dformat");
        colMap.put("sname", uIAdapterUtil.getLocalString("Query_TableHeader_Dformat"));
        list.add(colMap);

        panemodel.setColumnList(list);


            /*--3.1 设置是否多选*/
        panemodel.setCurrentViewType(model.getViewType());
        panemodel.setMultiChoose(false);
        panemodel.setSortKey(sortkey);
        panemodel.setSortType(model.getSortType());
        // Every model setting is made before openListPane, and the data is added only after the
        // pane is open.
        tablePane.openListPane();
        tablePane.revalidate();
        tablePane.addIsList(dataLoader.getData());
        tablePane.setVisible(true);
    }

    public OToolBarButton createCtrlButton(String text, ImageIcon icon, String actionCommand) {
        OToolBarButton button = new OToolBarButton();
        {
            button.setText(text);
            button.setTextColor(uIAdapterUtil.getGlobalColor("SYSTEM_BLUE"));
            button.setActionCommand(actionCommand);
            // The same image is used for all three states; a null icon throws a
            // NullPointerException here.
            Image[] images = new Image[3];
            images[0] = icon.getImage();
            images[1] = icon.getImage();
            images[2] = icon.getImage();
            button.setButtonIcons(images);
            button.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            int height = uIAdapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT");
            // Width is the text width in DESCRIPTION_FONT plus SPACING on each side plus the icon
            // width; text 60 pixels wide, SPACING 6 and a 16-pixel icon give 88.
            int width = uIAdapterUtil.getStringW(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"),text);
            
			/* 设置最小尺寸 */
            width += uIAdapterUtil.getGlobalBaseSize("SPACING") * 2 + icon.getIconWidth();
            
			Dimension size = new Dimension(width, height);

            // Setting preferred and minimum size to the same value keeps layouts from squeezing
            // the button below its text and icon.
            button.setPreferredSize(size);
            button.setMinimumSize(size);
        }

        return button;
    }


    public QueryDataLoader getDataLoader() {
        return dataLoader;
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

    public QueryModel getModel() {
        return model;
    }

    public ODropDownButton getSortButton() {
        return sortButton;
    }

    /**
     * Returns the result list pane held in the tablePane field.
     */
    public OIsListPane getListViewPane() {
        return tablePane;
    }

    public JLabel getCountlabel() {
        return countlabel;
    }

    /**
     * Only the field changes; the label already placed in panelResultBlock stays in the layout.
     */
    public void setCountlabel(JLabel labelCount) {
        this.countlabel = labelCount;
    }

    public OButtonEx getBtnSearch() {
        return btnSearch;
    }

    /**
     * Only the field changes; the button already added to toolBar stays there.
     */
    public void setBtnSearch(OButtonEx btnSearch) {
        this.btnSearch = btnSearch;
    }

    public OTabbedList getTabbedList() {
        return tabbedList;
    }
}
