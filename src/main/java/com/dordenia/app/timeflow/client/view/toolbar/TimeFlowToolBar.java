/*
 * Builds the TimeFlow toolbar panel. The constructor reads the spacing and creates one
 * ToolBarController, then createComps makes the buttons, search field and search button and
 * initComps lays them out. The left column holds the creation, report, import and festival
 * buttons, and the right column holds the search field, search button and settings button.
 * initComps registers the one controller with every control, and the action command strings set in
 * createComps distinguish the sources. The getters for the search and message frames delegate to
 * that controller.
 */
package com.dordenia.app.timeflow.client.view.toolbar;

import com.dordenia.app.timeflow.client.comp.search.TimeFlowSearchFrame;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.cloud.cloudinfo.MessageListFrame;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class TimeFlowToolBar extends JPanel {

    private UIAdapterUtil mUIAdapter;//UI适配器

    /**
     * Used as the left gap of each left-column button, doubled as the right gap of the search and
     * settings buttons, and doubled again to widen the import button.
     */
    private int space; //默认间隔空间

    private OToolBarButton btnNewToDo;  //新建待办事项按钮

    private OToolBarButton btnNewNotice;  //新建重要通知按钮

    private OToolBarButton btnNewMemorial;  //新建纪念日按钮

    private OToolBarButton btnFestivals; //显示节日按钮

    private OToolBarButton btnTimeTable;  //新建课程表

    private OToolBarButton btnCreateReport;  //生成报表

    private OToolBarButton btnImport; //导入(vip)

    private OSearchField searchField; //搜索框

    private OButtonEx searchBtn; //搜索按钮

    private OToolBarButton settingBtn; //设置按钮

    /**
     * Package-visible, like toolBarController, and set only by the constructor.
     */
    TimeFlowView mainFrame; //主界面

    ToolBarController toolBarController;//工具栏监听器

    /*
     * 构造函数
     */
    public TimeFlowToolBar(TimeFlowView mainFrame) {
        this.mainFrame = mainFrame;
        mUIAdapter = UIAdapterUtil.getInstance();
        space = mUIAdapter.getGlobalBaseSize("SPACING");
        // Created before initComps, which registers this instance on every control; moving it
        // later would register null.
        toolBarController = new ToolBarController(this);
        createComps();
        initComps();
    }

    /**
     * 创建组件
     */
    private void createComps() {
        //图标数组
        Image[] icons = null;
        //按钮显示文字
        String name = null;
        String nodeName = null;
        //按钮提示文字
        String tip = null;
        //命令
        String cmd = null;

        //按钮字体
        Font font = mUIAdapter.getGlobalFont("DESCRIPTION_FONT");

        //按钮文字颜色
        Color color = mUIAdapter.getGlobalColor("SYSTEM_BLUE");

        //新建待办事项按钮
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage(
                "/timeflow/toolbar/create.png");
        icons[1] = icons[0];
        // If the explorer processor supplies a display name, the label is the
        // TimeFlow_View_Toolbar_New string followed by it, e.g. name "Tasks" gives that prefix
        // plus "Tasks"; on null a fixed string is used.
        nodeName = TfExplorerProcessor.getTodoDispName();
        if (nodeName == null) {
            name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Newtodo");
        } else {
            name = mUIAdapter
                    .getLocalString("TimeFlow_View_Toolbar_New") + nodeName;
        }

        cmd = "NEW_TODO";
        btnNewToDo = createToolBarBtn(icons, name, tip, cmd, font, color);

        //新建重要通知按钮
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage(
                "/timeflow/toolbar/create.png");
        icons[1] = icons[0];
        // Same rule as the to-do button, using the notify display name.
        nodeName = TfExplorerProcessor.getNotifyDispName();
        if (nodeName == null) {
            name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Newnotice");
        } else {
            name = mUIAdapter
                    .getLocalString("TimeFlow_View_Toolbar_New") + nodeName;
        }

        cmd = "NEW_NOTICE";
        btnNewNotice = createToolBarBtn(icons, name, tip, cmd, font, color);

        //新建纪念日按钮
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage(
                "/timeflow/toolbar/create.png");
        icons[1] = icons[0];
        name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Newmemorial");
        cmd = "NEW_MEMORIAL";
        btnNewMemorial = createToolBarBtn(icons, name, tip, cmd, font, color);

        //新建课程表
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage(
                "/timeflow/toolbar/create.png");
        icons[1] = icons[0];
        name = mUIAdapter
                .getLocalString("TimeFlow_View_Toolbar_NewTimeTable");
        cmd = "NEW_LESSON";
        btnTimeTable = createToolBarBtn(icons, name, tip, cmd, font, color);

        //生成报表
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage(
                "/timeflow/toolbar/reporticon.png");
        icons[1] = icons[0];
        name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_CreateReport");
        cmd = "REPORT";
        btnCreateReport = createToolBarBtn(icons, name, tip, cmd, font, color);

        //导入
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage(
                "/timeflow/toolbar/importicon.png");
        icons[1] = icons[0];
        name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_TodoImport");
        cmd = "IMPORT";
        btnImport = createToolBarBtn(icons, name, tip, cmd, font, color);

        // The VIP badge is shown only to non-VIP users. The width grows by two spacings, e.g.
        // preferred width 80 and space 5 give 90, and the minimum equals the preferred size so the
        // layout cannot shrink it.
        btnImport.setShowVip(!VipUtils.isVip());
        btnImport.setPreferredSize(new Dimension(
                btnImport.getPreferredSize().width + space * 2,
                btnImport.getPreferredSize().height));
        btnImport.setMinimumSize(btnImport.getPreferredSize());

        //显示节日
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage(
                "/timeflow/toolbar/festivals.png");
        icons[1] = icons[0];
        name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Showfestivals");
        cmd = "SHOW_FESTIVALS";
        btnFestivals = createToolBarBtn(icons, name, tip, cmd, font, color);

        //搜索框的提示语
        name = mUIAdapter.getLocalString("TimeFlow_Search_Default_Tip");
        int searchFieldW = mUIAdapter
                .getLocalBaseSize("TIMEFLOW_MAINFRAME_SEARCHFIELD_WIDTH");
        // Height is taken from the festivals button, so the field is built only after that button
        // exists and lines up with the toolbar buttons.
        int searchFieldH = btnFestivals.getPreferredSize().height;
        searchField = new OSearchField();
        searchField.setLeftStyle(true);
        searchField.setCaption(name);
        searchField.setIsSearchAndSet(false);
        searchField.setPreferredSize(new Dimension(searchFieldW, searchFieldH));
        searchField.setIsSmall(true);
        cmd = "SEARCH_FIELD";
        searchField.setActionCommand(cmd);

        //搜索按钮的名字
        name = mUIAdapter.getLocalString("TimeFlow_Search_Button_Text");
        searchBtn = new OButtonEx();
        searchBtn.setText(name);
        searchBtn.setMinimumSize(searchBtn.getDefaultSize());
        cmd = "SEARCH_BUTTON";
        searchBtn.setActionCommand(cmd);

        //设置按钮
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage(
                "/timeflow/toolbar/setting.png");
        icons[1] = icons[0];
        name = mUIAdapter.getLocalString("TimeFlow_SetBtn_Words");
        cmd = "SETTING_BUTTON";
        settingBtn = createToolBarBtn(icons, name, tip, cmd, font, color);
    }

    /*
     * 创建工具按钮条按钮
     */
    private OToolBarButton createToolBarBtn(Image[] images, String text,
            String tipTxt,
            String cmd, Font font,
            Color textColor) {
        OToolBarButton btnToolBar;
        btnToolBar = new OToolBarButton();
        btnToolBar.setButtonIcons(images);
        // A null label becomes an empty string; the tool tip is passed on as given, null included.
        btnToolBar.setText(text == null ? "" : text);
        btnToolBar.setActionCommand(cmd);
        btnToolBar.setTextColor(textColor);
        btnToolBar.setFont(font);
        btnToolBar.setToolTipText(tipTxt);
        return btnToolBar;
    }

    /*
     * 初始化控制
     */
    private void initComps() {
        // Used below with "!", which makes it the search field's fixed height.
        final int comH = mUIAdapter.getGlobalBaseSize("COMP_HEIGHT");
        this.setBorder(null);
        this.setOpaque(false);
        // Two columns split 63/37, left- and right-aligned. Components given the same cell flow
        // side by side within it.
        this.setLayout(new MigLayout("insets 0", "[63%,left][37%,right]",
                "[100%, center]"));
        //各工具控件加入工具按钮条
        this.add(btnNewToDo, "cell 0 0,gapleft " + space);
        this.add(btnNewNotice, "cell 0 0,gapleft " + space);
        this.add(btnNewMemorial, "cell 0 0,gapleft " + space);
        this.add(btnTimeTable, "cell 0 0,gapleft " + space);
        this.add(btnCreateReport, "cell 0 0,gapleft " + space);
        this.add(btnImport, "cell 0 0,gapleft " + space);
        this.add(btnFestivals, "cell 0 0,gapleft " + space);

        // The height is pinned to comH. The search and settings buttons below get twice the
        // spacing on their right, e.g. 10 for space 5.
        this.add(searchField, "cell 1 0,w 23%,h " + comH + "!, gapright "
                + space);
        this.add(searchBtn, "cell 1 0,gapright " + space * 2);

        this.add(settingBtn, "cell 1 0,gapright " + space * 2);

        //添加监听器
        btnNewToDo.addActionListener(toolBarController);
        btnNewNotice.addActionListener(toolBarController);
        btnNewMemorial.addActionListener(toolBarController);
        btnTimeTable.addActionListener(toolBarController);
        btnFestivals.addActionListener(toolBarController);
        btnCreateReport.addActionListener(toolBarController);
        btnImport.addActionListener(toolBarController);
        searchBtn.addActionListener(toolBarController);
        settingBtn.addActionListener(toolBarController);
        // The field gets mouse, action and document listeners, so the controller sees every edit
        // to the text as well as its action events.
        searchField.addMouseListener(toolBarController);
        searchField.addActionListener(toolBarController);
        searchField.getDocument().addDocumentListener(toolBarController);
    }

    /*
     * Getters and Setters
     */
    public TimeFlowView getMainFrame() {
        return mainFrame;
    }

    public OToolBarButton getBtnNewToDo() {
        return btnNewToDo;
    }

    public void setBtnNewToDo(OToolBarButton btnNewToDo) {
        this.btnNewToDo = btnNewToDo;
    }

    public OToolBarButton getBtnNewNotice() {
        return btnNewNotice;
    }

    public void setBtnNewNotice(OToolBarButton btnNewNotice) {
        this.btnNewNotice = btnNewNotice;
    }

    public OToolBarButton getBtnNewMemorial() {
        return btnNewMemorial;
    }

    public void setBtnNewMemorial(OToolBarButton btnNewMemorial) {
        this.btnNewMemorial = btnNewMemorial;
    }

    public OToolBarButton getBtnFestivals() {
        return btnFestivals;
    }

    public void setBtnFestivals(OToolBarButton btnFestivals) {
        this.btnFestivals = btnFestivals;
    }

    public OToolBarButton getBtnTimeTable() {
        return btnTimeTable;
    }

    public void setBtnTimeTable(OToolBarButton btnTimeTable) {
        this.btnTimeTable = btnTimeTable;
    }

    public OToolBarButton getBtnCreateReport() {
        return btnCreateReport;
    }

    public void setBtnCreateReport(OToolBarButton btnCreateReport) {
        this.btnCreateReport = btnCreateReport;
    }

    public OToolBarButton getBtnImport() {
        return btnImport;
    }

    public void setBtnImport(OToolBarButton btnImport) {
        this.btnImport = btnImport;
    }

    public OSearchField getSearchField() {
        return searchField;
    }

    public void setSearchField(OSearchField searchField) {
        this.searchField = searchField;
    }

    public OButtonEx getSearchBtn() {
        return searchBtn;
    }

    public void setSearchBtn(OButtonEx searchBtn) {
        this.searchBtn = searchBtn;
    }

    public OToolBarButton getSettingBtn() {
        return settingBtn;
    }

    public void setSettingBtn(OToolBarButton settingBtn) {
        this.settingBtn = settingBtn;
    }

    /**
     * 返回搜索窗体
     */
    public TimeFlowSearchFrame getSearchFrame() {
        // Delegates to the controller, which owns the search frame; this class keeps no reference
        // to it.
        return toolBarController.getSearchFrame();
    }

    /**
     * 返回所有消息窗体
     */
    public MessageListFrame getMessageListFrame() {
        return toolBarController.getMessageListFrame();
    }

    /**
     * The argument goes straight to setShowVip, matching createComps, which passes !isVip(), so
     * true shows the badge. The width added in createComps is left unchanged.
     */
    public void refreshShowVip(boolean showVip) {
        btnImport.setShowVip(showVip);
    }
}
