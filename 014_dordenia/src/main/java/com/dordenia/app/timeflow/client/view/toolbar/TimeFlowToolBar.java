/*
 * Builds the TimeFlow toolbar row. The constructor creates the shared ToolBarController first,
 * then createComps builds each widget and initComps lays them out and attaches that controller to
 * all of them. createComps builds the icon buttons through createToolBarBtn, each tagged with its
 * own action command string. The search field and search button are built directly. All the
 * buttons and the search field report to one listener, so the command strings are the only thing
 * that tells the buttons apart. The getters expose the widgets to other code, and the search and
 * message frames are fetched from the controller.
 */
package com.dordenia.app.timeflow.client.view.toolbar;

import com.dordenia.app.timeflow.client.comp.search.TimeFlowSearchFrame;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.cloud.cloudinfo.MessageListFrame;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

public class TimeFlowToolBar extends OToolBar {

    private UIAdapterUtil mUIAdapter;

    private int space;

    private OToolBarButton btnNewToDo;

    private OToolBarButton btnNewNotice;

    private OToolBarButton btnNewMemorial;

    private OToolBarButton btnFestivals;

    private OToolBarButton btnTimeTable;

    private OToolBarButton btnCreateReport;

    private OToolBarButton btnImport;

    private OSearchField searchField;
    private OButtonEx searchBtn;

    private OToolBarButton settingBtn;

    TimeFlowView mainFrame;

    /**
     * Created in the constructor before createComps and initComps, because initComps attaches it
     * to every button and to the search field.
     */
    ToolBarController toolBarController;

    /**
     * 构造函数
     */
    public TimeFlowToolBar(TimeFlowView mainFrame) {
        super(63, 37);

        this.mainFrame = mainFrame;

        this.mUIAdapter = UIAdapterUtil.getInstance();

        this.space = mUIAdapter.getGlobalBaseSize("SPACING");

        this.toolBarController = new ToolBarController(this);

        setBackgroundImage(mUIAdapter.getGlobalImage("/basic/app/tbback.png"));

        createComps();

        initComps();
    }

    /**
     * 创建工具栏组件
     */
    private void createComps() {
        // These locals are reused for each widget in turn; tip is never assigned, so every button
        // gets a null tooltip.
        Image[] icons = null;
        String name = null;
        String nodeName = null;
        String tip = null;
        String cmd = null;
        Font font = mUIAdapter.getGlobalFont("DESCRIPTION_FONT");
        Color color = mUIAdapter.getGlobalColor("SYSTEM_BLUE");

        //****新建待办
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        icons[1] = icons[0];
        // 读取待办节点的显示名称
        nodeName = TfExplorerProcessor.getTodoDispName();
        // When the explorer gives no display name, a fixed localized label is used. Otherwise the
        // localized "New" prefix is joined to the node name with no separator, so a prefix "New "
        // and name "Task" gives "New Task".
        if (nodeName == null) {
            name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Newtodo");
        } else {
            name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_New") + nodeName;
        }

        // Because one listener serves every button, this command string is what identifies the
        // pressed button.
        cmd = "NEW_TODO";
        btnNewToDo = createToolBarBtn(icons, name, tip, cmd, font, color);

        //****新建通知
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        icons[1] = icons[0];
        // 读取通知节点的显示名称
        nodeName = TfExplorerProcessor.getNotifyDispName();
        // Same fallback rule as the to-do button, using the notice node's display name.
        if (nodeName == null) {
            name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Newnotice");
        } else {
            name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_New") + nodeName;
        }

        cmd = "NEW_NOTICE";
        btnNewNotice = createToolBarBtn(icons, name, tip, cmd, font, color);

        //****新建纪念日
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        icons[1] = icons[0];
        // Unlike the to-do and notice buttons, this label is always the fixed localized string,
        // with no name read from the explorer.
        name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Newmemorial");
        cmd = "NEW_MEMORIAL";
        btnNewMemorial = createToolBarBtn(icons, name, tip, cmd, font, color);

        //****课程新建
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        icons[1] = icons[0];
        name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_NewTimeTable");
        cmd = "NEW_LESSON";
        btnTimeTable = createToolBarBtn(icons, name, tip, cmd, font, color);

        // *****生成报表
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/reporticon.png");
        icons[1] = icons[0];
        name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_CreateReport");
        cmd = "REPORT";
        btnCreateReport = createToolBarBtn(icons, name, tip, cmd, font, color);

        //****任务导入
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/importicon.png");
        icons[1] = icons[0];
        name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_TodoImport");
        cmd = "IMPORT";
        btnImport = createToolBarBtn(icons, name, tip, cmd, font, color);
        // The VIP badge is shown only for non-members, decided once here; refreshShowVip changes
        // it later.
        btnImport.setShowVip(!VipUtils.isVip());
        // Widens the button by two spacing units and keeps its height; with a preferred width of
        // 80 and space of 5 the result is 90. The minimum is then set to the same size so the
        // layout cannot shrink it back.
        btnImport.setPreferredSize(new Dimension(btnImport.getPreferredSize().width + space * 2, btnImport.getPreferredSize().height));
        btnImport.setMinimumSize(btnImport.getPreferredSize());

        //****显示节假日
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/festivals.png");
        icons[1] = icons[0];
        name = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Showfestivals");
        cmd = "SHOW_FESTIVALS";
        btnFestivals = createToolBarBtn(icons, name, tip, cmd, font, color);

        // ****搜索区
        name = mUIAdapter.getLocalString("TimeFlow_Search_Default_Tip");
        //搜索文本框
        searchField = new OSearchField();
        searchField.setLeftStyle(true);
        searchField.setCaption(name);

        name = mUIAdapter.getLocalString("TimeFlow_Search_Button_Text");
        //搜索按钮
        searchBtn = new OButtonEx();
        searchBtn.setText(name);
        searchBtn.setPreferredSize(searchBtn.getDefaultSize());
        cmd = "SEARCH_BUTTON";
        searchBtn.setActionCommand(cmd);

        //****设置按钮
        icons = new Image[2];
        icons[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/setting.png");
        icons[1] = icons[0];
        name = mUIAdapter.getLocalString("TimeFlow_SetBtn_Words");
        cmd = "SETTING_BUTTON";
        settingBtn = createToolBarBtn(icons, name, tip, cmd, font, color);
    }

    /**
     * 用于创建工具栏上的按钮。
     */
    private OToolBarButton createToolBarBtn(Image[] images, String text, String tipTxt, String cmd, Font font, Color textColor) {
        OToolBarButton btnToolBar = new OToolBarButton();
        btnToolBar.setButtonIcons(images);
        btnToolBar.setText(((text == null) ? "" : text));
        btnToolBar.setActionCommand(cmd);
        btnToolBar.setTextColor(textColor);
        btnToolBar.setFont(font);
        btnToolBar.setToolTipText(tipTxt);
        return btnToolBar;
    }

    /**
     * 初始化工具栏组件
     */
    private void initComps() {
        // Items appear in the order added: the seven action buttons share one alignment value, and
        // the search field, search button and settings button share another.
        int alignType = 2;
        addItem(btnNewToDo, alignType);
        addItem(btnNewNotice, alignType);
        addItem(btnNewMemorial, alignType);
        addItem(btnTimeTable, alignType);
        addItem(btnCreateReport, alignType);
        addItem(btnImport, alignType);
        addItem(btnFestivals, alignType);


        alignType = 4;
        addItem(searchField, alignType, "23%", null);
        addItem(searchBtn, alignType);
        addItem(settingBtn, alignType);

        // Every button gets the same controller instance; the search field registers through its
        // own search-field listener interface on that controller.
        btnNewToDo.addActionListener(toolBarController);
        btnNewNotice.addActionListener(toolBarController);
        btnNewMemorial.addActionListener(toolBarController);
        btnTimeTable.addActionListener(toolBarController);

        btnFestivals.addActionListener(toolBarController);
        btnCreateReport.addActionListener(toolBarController);
        btnImport.addActionListener(toolBarController);
        searchBtn.addActionListener(toolBarController);
        settingBtn.addActionListener(toolBarController);
        searchField.addSearchFieldListener(toolBarController);

        FrameUtil.setLastFocusOwner(mainFrame, this);
    }

    /**
     * 获得最外层的Frame。
     *
     * @return mainFrame
     */
    public TimeFlowView getMainFrame() {
        return mainFrame;
    }

    /**
     * 获得btnNewToDo按钮。
     *
     * @return btnNewToDo Button按钮
     */
    public OToolBarButton getBtnNewToDo() {
        // Returns the instance created in createComps unless a setter has replaced it.
        return btnNewToDo;
    }

    /**
     * 设置btnNewToDo按钮。
     */
    public void setBtnNewToDo(OToolBarButton btnNewToDo) {
        // Assigns the field only, so a replacement button is not added to the toolbar and gets no
        // action listener; the original stays visible and wired.
        this.btnNewToDo = btnNewToDo;
    }

    /**
     * 获得btnNewNotice按钮。
     *
     * @return btnNewNotice Button按钮
     */
    public OToolBarButton getBtnNewNotice() {
        return btnNewNotice;
    }

    /**
     * 设置btnNewNotice按钮。
     */
    public void setBtnNewNotice(OToolBarButton btnNewNotice) {
        this.btnNewNotice = btnNewNotice;
    }

    /**
     * 获得btnNewMemorial按钮。
     *
     * @return btnNewMemorial Button按钮
     */
    public OToolBarButton getBtnNewMemorial() {
        return btnNewMemorial;
    }

    /**
     * 设置btnNewMemorial按钮。
     */
    public void setBtnNewMemorial(OToolBarButton btnNewMemorial) {
        this.btnNewMemorial = btnNewMemorial;
    }

    /**
     * 节假日显示
     */
    public OToolBarButton getBtnFestivals() {
        return btnFestivals;
    }

    /**
     * 节假日显示
     */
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

    /**
     * 获得btnImport按钮。
     *
     * @return btnImport Button按钮
     */
    public OToolBarButton getBtnImport() {
        return btnImport;
    }

    /**
     * 设置btnImport按钮。
     */
    public void setBtnImport(OToolBarButton btnImport) {
        this.btnImport = btnImport;
    }

    /**
     * 获得搜索文本框。
     */
    public OSearchField getSearchField() {
        return searchField;
    }

    /**
     * 设置搜索文本框。
     */
    public void setSearchField(OSearchField searchField) {
        this.searchField = searchField;
    }

    /**
     * 获得搜索按钮。
     */
    public OButtonEx getSearchBtn() {
        return searchBtn;
    }

    /**
     * 设置搜索按钮。
     */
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
     * 获取搜索面板
     */
    public TimeFlowSearchFrame getSearchFrame() {
        // Delegates to the controller, so the result is whatever frame the controller currently
        // holds.
        return toolBarController.getSearchFrame();
    }

    /**
     * 获取云消息窗口
     */
    public MessageListFrame getMessageListFrame() {
        // Delegates to the controller, like getSearchFrame.
        return toolBarController.getMessageListFrame();
    }

    /**
     * Takes the badge state directly, so callers pass true to show the badge, the reverse of the
     * isVip value used when the button was built.
     */
    public void refreshShowVip(boolean showVip) {
        this.btnImport.setShowVip(showVip);
    }
}
