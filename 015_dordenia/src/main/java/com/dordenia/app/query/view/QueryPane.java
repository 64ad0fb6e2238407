/*
 * Builds a search screen and runs its queries. A top strip holds a text field, a search button and
 * sort and view drop-downs. A lower result area holds a type switch, a count label and a list
 * pane, all placed with absolute bounds computed from sizes that UIAdapterUtil supplies. The
 * constructor creates the widgets, computes their bounds and then adds the two blocks. getAddition
 * turns the field text into keywords on the QueryModel, and doQuery loads results through
 * QueryDataLoader on a SwingWorker and rebuilds the list pane on the event thread. The class
 * attaches no listeners itself; callers reach the widgets and the model through the getters.
 */
package com.dordenia.app.query.view;

import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsIconTablelCellRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.app.query.blutil.QueryUtil;
import com.dordenia.app.query.model.QueryModel;
import com.dordenia.app.query.util.QueryDataLoader;
import com.dordenia.app.query.widget.OTypeSwitchButton;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OBackPanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.element.TypeSwitchElement;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

public class QueryPane extends BasePanel {

    /**
     * Holds the view type, sort type and keywords shared by setup, getAddition and each doQuery
     * reload.
     */
    private QueryModel model;

    /**
     * Shared by every doQuery call: it loads in the background and done() reads its data
     * afterwards.
     */
    private QueryDataLoader dataLoader;

    private OTextField queryField;

    private OButtonEx btnSearch;

    private OTypeSwitchButton typeSwitchButton;

    private OIsListPane tablePane;
    /**
     * 主要用来显示条数
     */
    private JLabel countlabel;

    private OBackPanel panelCondBlock;
    private Rectangle panelCondBlockRect;
    private JPanel panelResultBlock;
    private Rectangle panelResultBlockRect;

    // 视图切换
    private Rectangle viewButtonRect;
    // 排序按钮下拉
    private Rectangle sortButtonRect;
    private ODropDownButton sortButton;
    private ODropDownButton viewButton;

    /**
     * Singleton source of every size, colour, font, image and localized string used here, so
     * layout follows its configured values.
     */
    private UIAdapterUtil uIAdapterUtil;

    public QueryPane() {
        super();

        init();
    }

    private void init() {
        uIAdapterUtil = UIAdapterUtil.getInstance();

        // Null layout means nothing is placed unless setBounds is called, so every child relies on
        // the bounds computed in calParameters.
        setLayout(null);

        // 创建模型和查询数据加载器、数据模型
        model = new QueryModel();

        dataLoader = new QueryDataLoader();

        // 创建组件
        initComponents();

        // 调整参数和布局
        calParameters();

        // 将各个框布局添加进去
        addComponents();
    }

    public void initComponents() {
        panelCondBlock = new OBackPanel(null);
        panelResultBlock = new JPanel();
        panelResultBlock.setLayout(null);
        panelResultBlock.setBackground(uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
        panelResultBlock.setFocusable(false);

        // 设置查询栏
        queryField = new OTextField();
        // The field and btnSearch share the action command "search", so a listener that dispatches
        // on the command treats both the same way.
        queryField.setActionCommand("search");
        queryField.setCaption(uIAdapterUtil.getLocalString("Query_SearchFied_Caption"));
        queryField.getModel().setBorderSize(1);


        // 设置查询栏按钮
        btnSearch = new OButtonEx(uIAdapterUtil.getLocalString("Query_ToolBar_Topic_TextTopic"),
            OButtonExModel.ButtonLevel.FUNCTION,
            OButtonExModel.ButtonUsage.DARKBACKGROUND
        );
        btnSearch.setActionCommand("search");

        // 设置类型switch
        initTypeSwitchButton();


        // 设置label
        countlabel = new JLabel();
        countlabel.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
        countlabel.setText("");
        countlabel.setHorizontalAlignment(SwingConstants.LEFT);
        countlabel.setForeground(uIAdapterUtil.getGlobalColor("BLACK"));


        // 表格
        IsListPaneModel panemodel = new IsListPaneModel();
        // The pane model and the QueryModel start with the same view type 12 and sort type 301.
        // doQuery later copies the QueryModel values back into the pane, so the two must stay in
        // step.
        panemodel.setCurrentViewType(12);
        model.setViewType(12); // 视图状态
        panemodel.setMultiChoose(false); // 多选
        panemodel.setViewGroupType(100); // 默认分组类型
        panemodel.setSortType(301); // 默认的排序规则
        model.setSortType(301); // 默认的排序规则

        // 重新设置列表头的颜色
        DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
        headerRender.setBgColor(uIAdapterUtil.getLocalColor("TABLE_HEADER_COLOR"));
        headerRender.setPaintSingleLine(true);
        headerRender.setFirstLineColor(new Color(0x55, 0x55, 0x55));
        // Integer arithmetic: with SPACING 8 the header space is 8*3/2 = 12 and the text space is
        // 16.
        headerRender.setSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 3 / 2);
        headerRender.setTextSpace(uIAdapterUtil.getGlobalBaseSize("SPACING") * 2);
        headerRender.setTextColor(uIAdapterUtil.getGlobalColor("WHITE"));

        panemodel.setTableHeaderCellRenderer(headerRender);

        // 重新设置细节Render的高亮颜色
        Color hoverBg = uIAdapterUtil.getLocalColor("TABLE_HOVER_BG_COLOR");
        // 细节
        IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
        detailCellRender.setSelectBackground(hoverBg);
        detailCellRender.setHoverBackground(hoverBg);
        detailCellRender.setDoubleRowColor(hoverBg);
        detailCellRender.setDoubleRowAlph(0.1f);
        detailCellRender.setSingleRowAlph(0.1f);
        // Renderers are keyed by view type. Key 12 matches the initial view type, so
        // bigIconSimpleRenderer draws the first view. doQuery registers the same four keys again
        // after each reload.
        panemodel.getCellRendererMap().put(0, detailCellRender);
        //大图标
        IsBigIconSimpleRenderer bigIconSimpleRenderer = new IsBigIconSimpleRenderer();
        bigIconSimpleRenderer.setSelectBackground(hoverBg);
        bigIconSimpleRenderer.setHoverBackground(hoverBg);
        panemodel.getCellRendererMap().put(12, bigIconSimpleRenderer);
        //中图标
        IsMiddleSimpleRenderer middleSimpleRenderer = new IsMiddleSimpleRenderer();
        middleSimpleRenderer.setSelectBackground(hoverBg);
        middleSimpleRenderer.setHoverBackground(hoverBg);
        panemodel.getCellRendererMap().put(11, middleSimpleRenderer);
        //图标
        panemodel.getCellRendererMap().put(10, new IsIconTablelCellRenderer());

        // Overrides the 100 set above, so the pane is built with group type 102, the same value
        // doQuery sets.
        panemodel.setViewGroupType(102);
        // 设置列表头
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> colMap = new HashMap<String, String>();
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
        // Built only after the model is fully configured, so the pane starts with these renderers,
        // columns and sort settings.
        tablePane = new OIsListPane(panemodel);
        tablePane.setVisible(true);
        tablePane.setOpaque(false);
        tablePane.setShowFunctionIcon(false);


        // Both drop-down states use the same arrow image. The array is shared by sortButton and
        // viewButton.
        Image[] images = new Image[2];
        images[0] = uIAdapterUtil.getGlobalImage("basic/toolbar/down.png");
        images[1] = uIAdapterUtil.getGlobalImage("basic/toolbar/down.png");

        // 排序
        sortButton = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
        sortButton.setButtonIcon(uIAdapterUtil.getGlobalImage("basic/widget/sort_icon.png"));
        sortButton.setDropdownIcons(images);
        // Preferred width is the button's own minimum width and height is the toolbar button
        // height. calParameters later sets explicit bounds that take precedence under the null
        // layout.
        sortButton.setPreferredSize(new Dimension(sortButton.getMinWidth(), uIAdapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")));
        sortButton.setActionCommand("SORT");
        // 视图切换
        viewButton = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
        viewButton.setButtonIcon(uIAdapterUtil.getGlobalImage("/basic/widget/listicon.png"));
        viewButton.setDropdownIcons(images);
        viewButton.setPreferredSize(new Dimension(sortButton.getMinWidth(), uIAdapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")));
        viewButton.setActionCommand("VIEW_SWITCH");
    }

    /**
     * 设置数据区分栏里的开关
     */
    private void initTypeSwitchButton() {
        typeSwitchButton = new OTypeSwitchButton();
        Color fontColor = new Color(244, 149, 3);
        // Orange rectangle colour for the switch; every element's text is set to black separately.
        typeSwitchButton.getModel().setRectColor(fontColor);

        List<TypeSwitchElement> eles = new ArrayList<TypeSwitchElement>();
        // Each element pairs a localized label with a comma-separated value list. The first value
        // adds "annotation" to the second's "localtitle,UnstructData", and the other nine carry a
        // single value, eleven elements in all.
        TypeSwitchElement ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_All"), "localtitle,UnstructData,annotation");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);
        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_LocaltitleAndUnstructData"), "localtitle,UnstructData");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);
        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Person"), "person");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);
        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Location"), "location");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);
        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Organization"), "organization");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);
        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Event"), "event");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);
        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Process"), "process");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);
        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Article"), "item");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);
        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Recipe"), "recipe");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);
        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Production"), "works");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);
        ele = new TypeSwitchElement(uIAdapterUtil.getLocalString("Query_TypeArea_Terminology"), "terminology");
        ele.setFontColor(Color.BLACK);
        eles.add(ele);
        // Elements are handed over in the order added above.
        typeSwitchButton.getModel().setElements(eles);
        typeSwitchButton.getModel().setLineSpace(uIAdapterUtil.getGlobalBaseSize("SPACING"));
        // Integer arithmetic: with SPACING 8 the line size is 32/5 = 6 and the margin is 16.
        typeSwitchButton.getModel().setLineSize(uIAdapterUtil.getGlobalBaseSize("SPACING") * 4 / 5);
        typeSwitchButton.getModel().setMargin(uIAdapterUtil.getGlobalBaseSize("SPACING") * 2);
    }

    public void calParameters() {
        int compHeight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        int btnWidth = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        int btnHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        // Vertical space left for the screen after the taskbar and title bar. Subtracting the
        // strip height below leaves the result block's height.
        int dblkHeight = uIAdapterUtil.screenHeight - uIAdapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT") - uIAdapterUtil.getGlobalBaseSize("TITLEBAR_HEIGHT");
        // 查询条件区域
        panelCondBlockRect = uIAdapterUtil.getLocalBlockParams("SEARCH.SEARCH_DATA_TITLE");
        // The strip's height is the button height plus spacing above and below, less 2. With
        // btnHeight 30 and space 8 that is 44.
        panelCondBlockRect.height = btnHeight + 2 * space - 2;
        dblkHeight -= panelCondBlockRect.height;
        panelResultBlockRect = uIAdapterUtil.getLocalBlockParams("SEARCH.SEARCH_DATA");
        int panelResultBlockRectWidth = uIAdapterUtil.screenWidth - panelResultBlockRect.x;
        panelResultBlockRect.width = panelResultBlockRectWidth;
        // Overrides the x, y, width and height read or set just above. The result block spans the
        // full screen width and starts at the strip's height, so it sits just under the strip.
        panelResultBlockRect.setBounds(0, btnHeight + 2 * space - 2, uIAdapterUtil.screenWidth, dblkHeight);

        int y = space;
        int h = compHeight;
        // SEARCH_COUNTLABEL_MARGIN is the shared left edge for the field, count label, switch and
        // table, which keeps them aligned.
        int textFieldX = uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN");
        int textFieldY = y;
        int textFieldWidth = uIAdapterUtil.screenWidth / 2;
        Rectangle textFieldRect = new Rectangle(textFieldX, textFieldY, textFieldWidth, h);
        queryField.setBounds(textFieldRect);
        panelCondBlockRect.setBounds(0, 1, uIAdapterUtil.screenWidth, panelCondBlockRect.height);
        panelCondBlock.add(queryField);

        // Button sits one spacing right of the field. With margin 20, space 8 and screen width
        // 1920, the field is 960 wide and the button starts at 20 + 8 + 960 = 988.
        int btnSearchX = textFieldX + space + textFieldWidth;
        int btnSearchY = y;
        Rectangle btnSearchRect = new Rectangle(btnSearchX, btnSearchY, btnWidth, btnHeight);
        btnSearch.setBounds(btnSearchRect);
        panelCondBlock.add(btnSearch);

        // 视图切换按钮
        int viewButtonW = viewButton.getMinWidth() / 4 * 2;
        // Right-aligned: the button's right edge sits SEARCH_BAR_MARGIN_RIGHT in from the screen
        // edge.
        int viewButtonX = uIAdapterUtil.screenWidth - viewButtonW - uIAdapterUtil.getLocalBaseSize("SEARCH_BAR_MARGIN_RIGHT");
        int viewButtonH = uIAdapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT");
        viewButtonRect = new Rectangle(viewButtonX, y, viewButtonW, viewButtonH);
        viewButton.setBounds(viewButtonRect);
        panelCondBlock.add(viewButton);

        // 排序按钮
        int sortButtonW = sortButton.getMinWidth() / 4 * 2;
        // Placed to the left of viewButton with one spacing between, so its x depends on
        // viewButtonX being computed first.
        int sortButtonX = viewButtonX - space - sortButtonW;
        sortButtonRect = new Rectangle(sortButtonX, y, sortButtonW, uIAdapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT"));
        sortButton.setBounds(sortButtonRect);
        panelCondBlock.add(sortButton);

        // countlabel
        Rectangle labelCountRect = new Rectangle(uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN"), btnHeight + 5 * space, textFieldWidth, btnHeight);
        countlabel.setBounds(labelCountRect);
        panelResultBlock.add(countlabel);

        //开关距离上方的距离
        typeSwitchButton.setBounds(new Rectangle(uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN"), 1,
            uIAdapterUtil.screenWidth / 2, btnHeight + 2 * space));
        // 设置成白色的
        JPanel switchPane = new JPanel();
        switchPane.setBackground(uIAdapterUtil.getGlobalColor("WHITE"));
        switchPane.setLayout(null);
        // The white strip fills the full width at the top of the result block, with the same
        // height as the switch inside it.
        switchPane.setBounds(0, 0, uIAdapterUtil.screenWidth, btnHeight + 2 * space);
        switchPane.add(typeSwitchButton);
        panelResultBlock.add(switchPane);

        int panelX = uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN");
        // The table starts below the count label. With btnHeight 30 and space 8, panelY is
        // 2*(30+24) = 108, after the label ends at 100.
        int panelY = 2 * (btnHeight + 3 * space);
        Rectangle panelRect = new Rectangle(panelX, panelY,
            panelResultBlockRect.width - 2 * uIAdapterUtil.getLocalBaseSize("SEARCH_COUNTLABEL_MARGIN"), panelResultBlockRect.height - panelY);
        tablePane.setBounds(panelRect);
        panelResultBlock.add(tablePane);
    }

    public void addComponents() {
        // Applies the rectangles computed in calParameters, so calling this first would leave both
        // blocks unpositioned.
        panelCondBlock.setBounds(panelCondBlockRect);
        panelResultBlock.setBounds(panelResultBlockRect);

        clearMapComponents();
        setLayout(null);
        add(panelCondBlock);
        add(panelResultBlock);
    }

    // 获得附加的查询条件
    public void getAddition() {
        List<String> keywords = new ArrayList<String>();
        String terms = queryField.getText();
        // Splitting on single spaces yields empty tokens for repeated spaces: "a  b" gives
        // ["a","","b"], and the empty one is skipped below.
        String[] strs = terms.split(" ");
        for (String str : strs) {
            // Any token that fails the check ends the method before setKeywords, so the model
            // keeps its previous keywords. Empty tokens are checked too, before the isEmpty test.
            if (QueryUtil.checkSpecialChars(str)) {
                return;
            }
            if (!str.isEmpty()) {
                keywords.add(str);
            }
        }
        // Blank text splits to a single empty token, so an empty list is stored here.
        model.setKeywords(keywords);
    }

    // 后台执行查询并刷新列表
    public void doQuery(final List<String> keywords) {
        // The list is hidden until done() refills it, so results from the previous query are not
        // shown while loading. A load that threw shows the previous list again with the error.
        tablePane.setVisible(false);//取消显示

        // doInBackground runs off the event thread, and done() runs on the event thread, where it
        // is safe to touch Swing components.
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                //加载查询结果
                dataLoader.loadPage(keywords, model.getType(), model.getTp().getTpid(), null);
                return true;
            }

            @Override
            protected void done() {
                try {
                    get();
                } catch (Exception e) {
                    tablePane.setVisible(true);
                    // The wrapped cause carries the real error. String.valueOf turns a null
                    // message into the text "null" instead of failing.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    new OAlertFrame(uIAdapterUtil.getGlobalString("Global_Title_Alert"), "OriQuery", String.valueOf(cause.getMessage())).open();
                    return;
                }
                // Sort type and key are read from the pane before closeListPane, so the user's
                // current sort choice is restored when the pane reopens.
                model.setSortType(tablePane.getModel().getSortType());
                String sortkey = tablePane.getModel().getSortKey();
                tablePane.closeListPane();
                tablePane.setOpaque(false);
                tablePane.setShowFunctionIcon(false);

                IsListPaneModel panemodel = tablePane.getModel();

                // 重新设置细节Render的高亮颜色
                Color hoverBg = uIAdapterUtil.getLocalColor("TABLE_HOVER_BG_COLOR");
                // 细节
                IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
                detailCellRender.setSelectBackground(hoverBg);
                detailCellRender.setHoverBackground(hoverBg);
                detailCellRender.setDoubleRowColor(hoverBg);
                detailCellRender.setDoubleRowAlph(0.1f);
                detailCellRender.setSingleRowAlph(0.1f);
                panemodel.getCellRendererMap().put(0, detailCellRender);
                //大图标
                IsBigIconSimpleRenderer bigIconSimpleRenderer = new IsBigIconSimpleRenderer();
                bigIconSimpleRenderer.setSelectBackground(hoverBg);
                bigIconSimpleRenderer.setHoverBackground(hoverBg);

                panemodel.getCellRendererMap().put(12, bigIconSimpleRenderer);
                //中图标
                IsMiddleSimpleRenderer middleSimpleRenderer = new IsMiddleSimpleRenderer();
                middleSimpleRenderer.setSelectBackground(hoverBg);
                middleSimpleRenderer.setHoverBackground(hoverBg);
                panemodel.getCellRendererMap().put(11, middleSimpleRenderer);
                //图标
                IsIconTablelCellRenderer iconTablelCellRenderer = new IsIconTablelCellRenderer();
                panemodel.getCellRendererMap().put(10, iconTablelCellRenderer);

                panemodel.setViewGroupType(102);
                // 设置列表头
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                Map<String, String> colMap = new HashMap<String, String>();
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
                // Restores the view type kept in the QueryModel, which starts at 12 and is the
                // value the pane reopens with.
                panemodel.setCurrentViewType(model.getViewType());
                panemodel.setMultiChoose(false);
                panemodel.setSortKey(sortkey);
                panemodel.setSortType(model.getSortType());
                // The pane is reopened and revalidated before the loaded rows are added.
                tablePane.openListPane();
                tablePane.revalidate();
                // Reads what loadPage stored. This runs only after get() succeeded, so the
                // background load has finished.
                tablePane.addIsList(dataLoader.getData());
                tablePane.setVisible(true);
            }
        };
        worker.execute();
    }

    // 初始化control按钮
    public OToolBarButton createCtrlButton(String text, ImageIcon icon, String actionCommand) {
        // Builds a toolbar button with the blue system text colour and the given action command;
        // nothing here adds it to a container.
        OToolBarButton button = new OToolBarButton();
        button.setText(text);
        button.setTextColor(uIAdapterUtil.getGlobalColor("SYSTEM_BLUE"));
        button.setActionCommand(actionCommand);
        // The same icon image fills all three state slots. A null icon throws NullPointerException
        // on getImage().
        Image[] images = new Image[3];
        images[0] = icon.getImage();
        images[1] = icon.getImage();
        images[2] = icon.getImage();
        button.setButtonIcons(images);
        button.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        int height = uIAdapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT");
        // Width is text width plus two spacings plus icon width. Text 40 px, spacing 8 and icon 16
        // give 72.
        int width = uIAdapterUtil.getStringW(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"), text) + uIAdapterUtil.getGlobalBaseSize("SPACING") * 2 + icon.getIconWidth();
        Dimension size = new Dimension(width, height);
        button.setPreferredSize(size);
        // Minimum equals preferred, so a layout cannot shrink the button below the width needed
        // for its text and icon.
        button.setMinimumSize(size);
        return button;
    }


    /**
     * Exposes the loader whose data done() adds to the list pane.
     */
    public QueryDataLoader getDataLoader() {
        return dataLoader;
    }

    /**
     * Returns the rectangle computed in calParameters, set during construction.
     */
    public Rectangle getPanelResultBlockRect() {
        return panelResultBlockRect;
    }

    // 返回查询字段
    public OTextField getQueryField() {
        return queryField;
    }

    public ODropDownButton getViewButton() {
        return viewButton;
    }

    /**
     * Callers read the chosen element's value list from this switch; it is laid out in the white
     * strip at the top of the result area.
     */
    public OTypeSwitchButton getTypeSwitchButton() {
        return typeSwitchButton;
    }

    /**
     * Shared state for getAddition and doQuery. Callers read keywords, type and sort settings from
     * it.
     */
    public QueryModel getModel() {
        return model;
    }

    public ODropDownButton getSortButton() {
        return sortButton;
    }

    /**
     * The same pane doQuery hides, rebuilds and refills.
     */
    public OIsListPane getListViewPane() {
        return tablePane;
    }

    /**
     * The label starts empty; callers fill it with the result count.
     */
    public JLabel getCountlabel() {
        return countlabel;
    }

    public void setCountlabel(JLabel labelCount) {
        // Only replaces the field. The label already added to panelResultBlock stays in the panel.
        this.countlabel = labelCount;
    }

    public OButtonEx getBtnSearch() {
        return btnSearch;
    }

    public void setBtnSearch(OButtonEx btnSearch) {
        // Only replaces the field. The button already added to panelCondBlock stays there.
        this.btnSearch = btnSearch;
    }
}
