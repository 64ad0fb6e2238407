/*
 * Builds the main time-flow window: a toolbar of action buttons, a search field with a history
 * drop-down, and a main panel with an animation glass pane, all wired to the shared
 * TimeFlowController singleton, which receives every button's action commands. The constructor
 * builds the UI first, then registers a data-sync listener, creates the new-message model and
 * controller, and hands that controller to the channel listener singleton. The public do* methods
 * open the festival, data-sync QR and new-message frames. The search field, history menu and
 * search frame share the showHistory flag and the searchFrame reference. The frame executer's
 * close hook undoes the constructor's registrations in the reverse direction.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.timeflow.client.comp.glasspane.AnimationGlassPane;
import com.dordenia.app.timeflow.client.comp.search.TimeFlowSearchFrame;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.client.util.HistoryRecordManager;
import com.dordenia.app.timeflow.cloud.listener.TimeFlowDordeniaChannelListener;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgController;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgModel;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgModelEvent;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgModelListener;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.common.HistoryRecord;
import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.datasync.QRCodeFrame;
import com.dordenia.app.timeflow.datasync.TimeFlowDataSyncListener;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.datasync.synchronizer.MSICDataSynchronizer;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * 时间流视图类
 */
public final class TimeFlowView extends OAppFrame {
    //主面板类
    private TimeFlowViewPanel mMainPanel;
    // 节日面板
    TimeFlowFestivalPanel mFestivalsPanel;
    // 新建待办按钮
    private OToolBarButton btnNewToDo;
    // 新建知会按钮
    private OToolBarButton btnNewNotice;
    // 新建纪念日按钮
    private OToolBarButton btnNewMemorial;
    // 节假日按钮
    private OToolBarButton btnFestivals;
    // 数据同步按钮
    private OToolBarButton btnDataSync;
    // 消息按钮
    private OToolBarButton btnNewMessage;
    // 消息中心按钮
    private OToolBarButton btnCloudMessage;

    // 新建周报按钮
    private OToolBarButton btnNewReport;

    private JPanel leftBar = null;
    private JPanel rightBar = null;
    private OSearchField searchField;
    private OHistoryMenu historyMenu;
    /**
     * When false, the next showHistory call skips opening the history menu once and then sets the
     * flag back to true.
     */
    private boolean showHistory;
    private OButtonEx searchBtn;
    /**
     * Reused by showSearchFrame while it is open; a new one is built when this is null or closed.
     */
    private TimeFlowSearchFrame searchFrame;
    private OToolBarButton settingBtn;

    private JPanel searchArea = null;
    //调用controller层方法
    private TimeFlowController mTimeFlowController = TimeFlowController.getInstance();

    private UIAdapterUtil mUIAdapter;
    //边距
    private int space;

    /**
     * Holds the close hook that stops the time axis and releases the sync and message
     * registrations made in the constructor.
     */
    private OBaseFrameExecuter executer;

    /**
     * Registered with the sync service under the app id in the constructor; doshowDataSync later
     * gives it the bound synchronizer and this view.
     */
    private TimeFlowDataSyncListener datasyncListener;
    // 二维码窗口
    private QRCodeFrame ipqcFrame;

    protected Logger logger = OriLog.getLogger(TimeFlowView.class);
    protected static UserLogger userLogger = OriLog.getUserLogger("OriTimeFlow");

    /**
     * Singleton sync service; getDataSyncService returns this same instance.
     */
    private DataSyncService syncService = DataSyncService.getInstance();
    // Data Synchronizer
    private MSICDataSynchronizer dataSynchronizer;
    /**
     * Created after init(), so the toolbar buttons exist before NewMsgModelHandler can update
     * btnNewMessage; both fields are set to null by the close hook.
     */
    private TimeFlowNewMsgModel newMsgModel;
    private TimeFlowNewMsgController newMsgController;

    /**
     * 构造方法
     */
    public TimeFlowView() {
        // A null params array makes the other constructor load all new messages.
        this(null);
    }

    /**
     * 
     * 构造方法
     * 
     * @param params 为null时加载全部新消息
     */
    public TimeFlowView(Object[] params) {

        super("", "", false, true);
        logger.info("TimeFlow init : start");
        // Runs before the message model exists: init builds the toolbar and panels and registers
        // this view and its panel with the controller singleton.
        init();
        datasyncListener = new TimeFlowDataSyncListener();
        // Paired with unRegister under the same app id in doBeforeClose, so only one registration
        // for this app lives while the frame is open.
        syncService.register("YOUR_DATASYNC_APP_ID", datasyncListener);
        userLogger.record(UserLogger.UserAction.openApp);
        newMsgModel = new TimeFlowNewMsgModel();
        newMsgController = new TimeFlowNewMsgController(this, newMsgModel);
        // The channel listener is a singleton, so it routes incoming messages to this view's
        // controller until doBeforeClose sets it back to null.
        TimeFlowDordeniaChannelListener.getInstance().setTimeFlowNewMsgController(newMsgController);
        newMsgModel.addTimeFlowNewMsgModelListener(new NewMsgModelHandler());
        // Only a null params array triggers a full load; any non-null array, even an empty one,
        // skips it.
        if(params == null){
            newMsgController.loadAllNewMsgs(false);
        }
        logger.info("TimeFlow init : end");
    }

    /**
     * 获取Data Synchronizer
     * 
     * @return
     */
    public MSICDataSynchronizer getDataSynchronizer() {
        // Null until doshowDataSync binds a synchronizer, then the most recent one bound.
        return dataSynchronizer;
    }
    
    /**
     * 获得同步Service
     * @return
     */
    public DataSyncService getDataSyncService(){
    	return syncService;
    }

    /**
     * 初始化
     */
    private void init() {
        mUIAdapter = UIAdapterUtil.getInstance();
        showHistory = true;

        // The spacing unit read here feeds every toolbar gap in createFuncBar, so it must be set
        // before buildUI runs.
        space = mUIAdapter.getGlobalBaseSize("SPACING");
        setTitle(mUIAdapter.getGlobalString("Global_Topic_TimeFlow"));
        // 设置应用图标
        setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));
        setFrameClass("TimeFlowFrame");
        buildUI();
        // Done after buildUI so the controller receives a view whose panels and buttons already
        // exist.
        mTimeFlowController.setTimeFlowView(this);
        initFrameExecuter();
    }

    /**
     * 创建界面
     */
    private void buildUI() {
        createFuncBar();
        int sWidth = mUIAdapter.screenWidth;
        // The work pane spans the full screen width and the screen height less the taskbar height.
        int sHeight = mUIAdapter.screenHeight - mUIAdapter.getGlobalBaseSize("TASKBAR_HEIGHT");
        Dimension workPaneSize = new Dimension(sWidth, sHeight);

        AnimationGlassPane animationGlassPane = new AnimationGlassPane();
        animationGlassPane.setBounds(0, 0, workPaneSize.width, workPaneSize.height);
        mMainPanel = new TimeFlowViewPanel(workPaneSize, this);
        mMainPanel.setAnimationGlassPane(animationGlassPane);

        // The controller hears glass pane changes, so animation state reaches the same object that
        // handles toolbar commands.
        animationGlassPane.addChangeListener(mTimeFlowController);

        setGlassPane(animationGlassPane);
        setWorkPane(mMainPanel);

        // The panel and the controller get references to each other, so each can call the other.
        mMainPanel.setTimeFlowController(mTimeFlowController);
        mTimeFlowController.setTimeFlowViewPanel(mMainPanel);
    }

    /**
     * 获取主页面板
     * 
     * @return
     */
    public TimeFlowViewPanel getmMainPanel() {
        return mMainPanel;
    }

    /**
     * 创建工具栏
     */
    private void createFuncBar() {
        Image[] images = new Image[2];
        //创建待办
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        // The label is the localized "new" prefix followed by the display name that
        // TfExplorerProcessor supplies for to-do items.
        String btnToDoName = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_New")
                + TfExplorerProcessor.getTodoDispName();
        btnNewToDo = createToolBarBtn(images.clone(), btnToDoName, "", "NEW_TODO",
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"), mUIAdapter.getGlobalColor("SYSTEM_BLUE"));

        //创建知会
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        String btnNoticeName = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_New")
                + TfExplorerProcessor.getNotifyDispName();
        btnNewNotice = createToolBarBtn(images.clone(), btnNoticeName, "", "NEW_NOTICE",
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"), mUIAdapter.getGlobalColor("SYSTEM_BLUE"));

        //创建纪念日
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        btnNewMemorial = createToolBarBtn(images.clone(),
                mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Newmemorial"), "",
                "NEW_MEMORIAL", mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));

        //创建周报按钮
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        btnNewReport = createToolBarBtn(images.clone(),
                mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Newreport"), "",
                "NEW_REPORT", mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));

        //节假日信息
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/festivals.png");
        images[1] = images[0];
        btnFestivals = createToolBarBtn(images.clone(),
                mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Showfestivals"), "",
                "SHOW_FESTIVALS", mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));

        //数据同步按钮
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/datasync.png");
        images[1] = images[0];
        btnDataSync = createToolBarBtn(images.clone(),
                mUIAdapter.getLocalString("TimeFlow_View_Toolbar_DataSync"), "",
                "SHOW_DATASYNC", mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));

        //新消息提醒
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/newmessage.png");
        images[1] = images[0];
        btnNewMessage = createToolBarBtn(images.clone(),
                mUIAdapter.getLocalString("TimeFlow_View_Toolbar_NewMessage"), "",
                "SHOW_NEWMESSAGE", mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        
        
        //消息中心消息提醒
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/cloudmessage.png");
        images[1] = images[0];
        btnCloudMessage = createToolBarBtn(images.clone(),
                mUIAdapter.getLocalString("TimeFlow_View_Toolbar_CloudMessage"), "",
                "SHOW_CLOUDMESSAGE", mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));

        //搜索输入框
        searchField = new OSearchField();
        searchField.setLeftStyle(true);
        searchField.setCaption(mUIAdapter.getLocalString("TimeFlow_Search_Default_Tip"));
        searchField.setIsSearchAndSet(false);
        // Width comes from a local size setting; height matches the message button's preferred
        // height, so that button must be created first.
        searchField.setPreferredSize(new Dimension(mUIAdapter
                .getLocalBaseSize("TIMEFLOW_MAINFRAME_SEARCHFIELD_WIDTH"), btnNewMessage
                .getPreferredSize().height));
        searchField.setIsSmall(true);
        searchBtn = new OButtonEx();
        searchBtn.setText(mUIAdapter.getLocalString("TimeFlow_Search_Button_Text"));
        searchBtn.setMinimumSize(searchBtn.getDefaultSize());
        searchBtn.setActionCommand("searchBtn");
        historyMenu = new OHistoryMenu();

        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/setting.png");
        images[1] = images[0];
        settingBtn = createToolBarBtn(images.clone(),
                mUIAdapter.getLocalString("TimeFlow_SetBtn_Words"), "",
                "SETTING_BUTTON", mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));

        JPanel toolBar = new JPanel();
        toolBar.setBorder(null);
        toolBar.setOpaque(false);
        toolBar.setLayout(new BorderLayout());
        // Two columns share the width 63/37; every button added with "cell 0 0" flows left to
        // right inside the left cell, and the search controls flow in the right cell.
        toolBar.setLayout(new MigLayout("insets 0", "[63%,left][37%,right]", "[100%, center]"));
        toolBar.add(btnNewToDo, "cell 0 0,gapleft " + space);
        toolBar.add(btnNewNotice, "cell 0 0,gapleft " + space);
        toolBar.add(btnNewMemorial, "cell 0 0,gapleft " + space);
        toolBar.add(btnNewReport, "cell 0 0,gapleft " + space);
        toolBar.add(btnFestivals, "cell 0 0,gapleft " + space);
        toolBar.add(btnDataSync, "cell 0 0,gapleft " + space);
        toolBar.add(btnNewMessage, "cell 0 0,gapleft " + space);
        toolBar.add(btnCloudMessage, "cell 0 0,gapleft " + space);
        int comH = mUIAdapter.getGlobalBaseSize("COMP_HEIGHT");
        // The search field takes 23% of the toolbar width, and "!" fixes its height at the global
        // component height.
        toolBar.add(searchField, "cell 1 0,w 23%,h " + comH + "!, gapright " + space);
        // Doubled right gap, e.g. a spacing of 8 gives 16 before the next control.
        toolBar.add(searchBtn, "cell 1 0,gapright " + space * 2);
        toolBar.add(settingBtn, "cell 1 0,gapright " + space * 2);
        setToolBar(toolBar);
        // Listeners are attached only after every button and the history menu exist, since
        // registerBtnController reads all of them.
        registerBtnController();
    }

    /**
     * 创建按钮
     * 
     * @param images
     * @param text
     * @param tipTxt
     * @param cmd
     * @param font
     * @param textColor
     * @return
     */
    private OToolBarButton createToolBarBtn(Image[] images, String text, String tipTxt, String cmd, Font font,
            Color textColor) {
        OToolBarButton btnToolBar = new OToolBarButton();
        btnToolBar.setButtonIcons(images);
        btnToolBar.setText(text == null ? "" : text);
        btnToolBar.setActionCommand(cmd);
        btnToolBar.setTextColor(textColor);
        btnToolBar.setFont(font);
        btnToolBar.setToolTipText(tipTxt);
        return btnToolBar;
    }

    /**
     * 注册按钮事件
     */
    @SuppressWarnings("serial")
    private void registerBtnController() {
        // All toolbar buttons share the one controller as listener and are told apart by the
        // action command set in createFuncBar.
        btnNewToDo.addActionListener(mTimeFlowController);
        btnNewNotice.addActionListener(mTimeFlowController);
        btnNewMemorial.addActionListener(mTimeFlowController);
        btnFestivals.addActionListener(mTimeFlowController);
        btnNewReport.addActionListener(mTimeFlowController);
        btnDataSync.addActionListener(mTimeFlowController);
        btnNewMessage.addActionListener(mTimeFlowController);
        btnCloudMessage.addActionListener(mTimeFlowController);
        // Keeps the history menu in step with the text: typing or attribute changes hide it, and
        // removing text until the field is empty opens it again.
        searchField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                if (historyMenu.isVisible()) {
                    historyMenu.setVisible(false);
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                // Also reached when showSearchFrame clears the field; there showHistory is false,
                // so the menu stays closed that one time.
                if (searchField.getText().isEmpty()) {
                    showHistory(searchField);
                    searchField.requestFocus();
                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                if (historyMenu.isVisible()) {
                    historyMenu.setVisible(false);
                }
            }

        });
        searchField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Pressing Enter while the menu is open first copies the highlighted record into
                // the field, if one is selected, then searches with that text.
                if (historyMenu.isVisible()) {
                    String lightText = historyMenu.getSelectedRecord();
                    if (lightText != null) {
                        searchField.setText(lightText);
                    }
                    historyMenu.setVisible(false);
                }
                showSearchFrame();
            }

        });

        searchField.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // A click opens the history only when the field is empty and the menu is not
                // already showing; requestFocus keeps typing in the field.
                if (e.getSource() == searchField) {
                    String content = searchField.getText();
                    if (!content.isEmpty()) {
                        return;
                    }
                    if (historyMenu.isVisible()) {
                        return;
                    }
                    showHistory(searchField);
                    searchField.requestFocus();
                }
            }

        });

        historyMenu.addHistoryMenuListener(new HistoryMenuListener() {

            @Override
            public void menuPerformed(HistoryMenuEvent hme) {
                // Id 0 puts the chosen record in the field and searches it; id 1 deletes one
                // record and id 2 deletes all, both on the shared thread pool, so the Swing event
                // thread does not wait on the history store.
                if (hme.getId() == 0) {
                    searchField.setText(hme.getRecord());
                    showSearchFrame();
                } else if (hme.getId() == 1) {
                    // Copied to a final local so the anonymous Runnable can read it after this
                    // event returns.
                    final String record = hme.getRecord();
                    FixedThreadPool.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            HistoryRecordManager.getInstance().deleteHistoryRecord(record);
                        }

                    });

                } else if (hme.getId() == 2) {
                    FixedThreadPool.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            HistoryRecordManager.getInstance().deleteAllHistoryRecord();
                        }

                    });

                }
            }

        });

        // The search and setting buttons, like the toolbar buttons, send their commands to the
        // controller.
        searchBtn.addActionListener(mTimeFlowController);
        settingBtn.addActionListener(mTimeFlowController);
    }

    public void showSearchFrame() {
        // A missing or closed search frame is replaced by a new one that runs the query and locks
        // this view; an open but unselected frame is searched again and brought to front; an open
        // and selected frame is left alone and the field keeps its text.
        if (searchFrame == null || searchFrame.isClosed()) {
            searchFrame = new TimeFlowSearchFrame();
            searchFrame.getSearchPane().addActionListener(mTimeFlowController);
            searchFrame.getSearchPane().doSearch("全部", searchField.getText());
            searchFrame.open();
            searchFrame.lockFrame(this);
            // Cleared before setText(null) so that emptying the field does not pop the history
            // menu open over the new search frame.
            showHistory = false;
            searchField.setText(null);
        } else {
            if (!searchFrame.isSelected()) {
                searchFrame.getSearchPane().doSearch("全部", searchField.getText());
                searchFrame.active();
                searchFrame.lockFrame(this);
                showHistory = false;
                searchField.setText(null);
            }
        }

    }

    private void showHistory(OSearchField field) {
        if (showHistory) {
            // Copies each stored record's text, in the order the manager returns them, and shows
            // the menu just below the field, at y equal to the field's height.
            List<String> records = new ArrayList<String>();
            for (HistoryRecord record : HistoryRecordManager.getInstance().getHistoryRecords()) {
                records.add(record.getContent());
            }
            historyMenu.setRecords(records);
            historyMenu.show(field, 0, field.getHeight());
        }
        // Set on every call, so a false flag suppresses the menu for one call only.
        showHistory = true;
    }

    /**
     * 隐去节日面板
     */
    public void doHideFestivals() {
        // Setting the reference to null makes doUpdateFestivals ignore later page updates until
        // doShowFestivals builds a new panel.
        if (mFestivalsPanel != null) {
            mFestivalsPanel.setVisible(false);
            mFestivalsPanel.removeAll();
            mFestivalsPanel = null;
        }
        getGlassPane().setVisible(false);
    }

    /**
     * Updates the visible festival panel with a new page; does nothing when no panel exists or it
     * is hidden.
     */
    public void doUpdateFestivals(List<TimeFlowFestivals> days, TimeFlowFestivalPanel.UpdateType type) {

        if (mFestivalsPanel != null && mFestivalsPanel.isVisible()) {
            TimeFlowFestivalPanel tp = mFestivalsPanel;
            if (tp != null) {
                if (type == TimeFlowFestivalPanel.UpdateType.PRE_PAGE) {
                    // 上一页时只显示最后8个节日
                    List<TimeFlowFestivals> newDays = new ArrayList<TimeFlowFestivals>();
                    // Paging back keeps only the last 8 entries, e.g. 12 days gives indices 4 to
                    // 11; lists of 8 or fewer are shown whole.
                    if (days.size() > 8) {
                        for (int i = days.size() - 8; i < days.size(); i++) {
                            newDays.add(days.get(i));
                        }
                        tp.setFestivals(newDays);
                    } else {
                        tp.setFestivals(days);
                    }
                } else {
                    tp.setFestivals(days);
                }

            }
        }

    }

    /**
     * 显示节假日面板
     * 
     * @param days
     * @param recentFestivals
     * @param today
     */
    public void doShowFestivals(List<TimeFlowFestivals> days, TimeFlowFestivals recentFestivals, String today) {
        // 构造函数声明是否模态
        ONormalFrame frame = new ONormalFrame(mUIAdapter.getLocalString("TimeFlow_View_Label_Festival"),
                "TimeFlowFrame", false, null);

        frame.setMaximizable(false);
        frame.setIconifiable(false);
        frame.setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));
        // The frame and the panel inside it get the same fixed 900 by 400 size.
        Dimension size = new Dimension(900, 400);
        frame.setSize(size);
        // 实例化节日面板
        mFestivalsPanel = new TimeFlowFestivalPanel(size);
        mFestivalsPanel.setFestivals(days);
        mFestivalsPanel.setRecentFestival(recentFestivals);
        mFestivalsPanel.setTimeFlowController(mTimeFlowController);

        // A null today leaves the panel without a today marker.
        if (today != null) {
            mFestivalsPanel.setTodayFestival(today);
        }
        frame.setWorkPane(mFestivalsPanel);
        frame.open();
        frame.lockFrame(this);
    }

    /**
     * 显示同步服务提示
     */
    public void doshowDataSync() {
        // Checks run in order: internet reachable, then a logged-in cloud user, then a bound
        // synchronizer; each failure shows its message and stops before the QR frame opens.
        if (!NetWorkUtils.isInternetReachable()) {
            showAlertFrame(mUIAdapter.getLocalString("TimeFlow_Cloud_NetWork_Failed"),
                    OConfirmFrame.ConfirmType.INFORMATION);
            return;
        }
        DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
        if (cloudUser == null) {
            CloudUtils.showNoCloudIdAlert(this);
            return;
        }
        // Each call rebinds and overwrites dataSynchronizer, so getDataSynchronizer returns the
        // latest binding, or null if binding failed.
        dataSynchronizer = (MSICDataSynchronizer) syncService.bindDataSynchronizer("YOUR_DATASYNC_APP_ID",
                "mobile-server-internet-clouddatachannel");
        if (dataSynchronizer == null) {
            showAlertFrame(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_DataSynchronizer_NULL"),
                    OConfirmFrame.ConfirmType.INFORMATION);
        } else {

            // The listener gets the synchronizer and this view before the QR frame opens, so sync
            // callbacks can reach the view once pairing starts.
            datasyncListener.setDataSynchronizer(dataSynchronizer);
            // 显示二维码界面
            ipqcFrame = new QRCodeFrame(this);
            datasyncListener.setmMainView(this);
            ipqcFrame.open();
            ipqcFrame.lockFrame(this);
        }

    }

    /**
     * 显示提示框
     * 
     * @param msg
     * @param type
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
        // Opens an alert titled with the global alert title and locks this view until it is
        // dismissed.
        OAlertFrame alertdialog = new OAlertFrame(
                mUIAdapter.getGlobalString("Global_Title_Alert"),
                "TimeFlowFrame", msg, type);
        alertdialog.open();
        alertdialog.lockFrame(this);
    }

    /**
     * 如果显示则关闭二维码窗口
     */
    public void closeQCFrameIfShowing() {
        // Turning off the abort-session prompt before close lets the frame close without a prompt;
        // nulling the field makes a second call do nothing.
        if (ipqcFrame != null) {
            // 阻止关闭二维码弹出中断提示框
            ipqcFrame.setNeedAbortSessionWhenClose(false);
            // 关闭二维码窗口
            ipqcFrame.close();
            ipqcFrame = null;
        }
    }

    public QRCodeFrame getIpqcFrame() {
        return ipqcFrame;
    }

    /**
     * 显示新消息提示弹窗
     */
    public void doshowNewMessage() {
        // Needs a logged-in cloud user; without one it shows the no-cloud-id alert and the message
        // frame is never opened.
        DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
        if (cloudUser == null) {
            CloudUtils.showNoCloudIdAlert(this);
            return;
        }
       
        newMsgController.showNewMsgFrame();
    }
    
    
    /* 空节点提示框
     * @param nodename
     */
    public void showNullNodeTips(String nodename){
    	 //提示内容
        String text = mUIAdapter.getLocalString("TimeFlow_Warn_Memo_NullNodeWarn");
        // The localized text is a format template; the node name replaces its placeholder.
        text = String.format(text, nodename);
        //提示框
        OConfirmFrame alert = new OConfirmFrame(
                mUIAdapter.getLocalString("TimeFlow_Warn_Topic_NullNodeWarn"),
                "TimeFlowFrame", text, OConfirmFrame.ConfirmType.INFORMATION, new boolean[] { true, false,
                        false }) {
            
        };
        // Width and height come from local size settings.
        alert.setSize(mUIAdapter.getLocalBaseSize("TF_Weekly_NullNode_Frame_Width"),
                mUIAdapter.getLocalBaseSize("TF_Weekly_NullNode_Frame_Height"));
        alert.open();
        alert.lockFrame(this);
    }
    /**
     * 设置主面板动画是否休眠
     * 
     * @param sleep
     */
    public void setSleepAnimation(boolean sleep) {
        // Passes the flag to the main panel; setFrameLocking calls this so the panel's animation
        // sleeps while the frame is locked.
        mMainPanel.setSleep(sleep);
    }

    /**
     * 初始化窗口执行器，关闭前释放资源
     */
    private void initFrameExecuter() {
        executer = new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
                log.info("doBeforeClose start");
                // Stops the time axis from flowing on its own before the frame goes away.
                mMainPanel.getmTimeAxis().stopAutoFlowing();
                syncService.unRegister("YOUR_DATASYNC_APP_ID");
                datasyncListener = null;
                userLogger.record(UserLogger.UserAction.closeApp);
                // Detaches the controller from the channel singleton before clearing it, so that
                // singleton no longer holds this controller once it is cleared.
                TimeFlowDordeniaChannelListener.getInstance().setTimeFlowNewMsgController(null);
                newMsgController.clear();
                newMsgController = null;
                newMsgModel = null;
                log.info("doBeforeClose end");
                // Closing is enabled only after every release step has run.
                setCloseEnabled(true);
            }
            
            @Override
            public void doAfterClose() {
            }

        };

        this.setFrameExecuter(executer);
    }

    /**
     * Exposes the search field, such as for the controller.
     */
    public OSearchField getSearchField() {
        return searchField;
    }

    /**
     * 获取搜索弹出框
     * @return 弹出框
     */
    public TimeFlowSearchFrame getSearchFrame() {
        return searchFrame;
    }

    /**
     * 设置搜索弹出框
     * @param searchFrame 搜索弹出框
     */
    public void setSearchFrame(TimeFlowSearchFrame searchFrame) {
        // Lets other code replace or null the reference that showSearchFrame checks before
        // building a new frame.
        this.searchFrame = searchFrame;
    }

    /**
     * 获取搜索框中的搜索字符串
     * @return 搜索字符串
     */
    public String getQueryCondition() {
        // Returns the live field text; once showSearchFrame has cleared the field, this is the
        // text the user has typed since.
        String text = getSearchField().getText();
        return text;
    }
    
    public void closeQrFrame(){
        ipqcFrame.close();
    }

    /**
     * Returns null after the close hook has run.
     */
    public TimeFlowNewMsgController getNewMsgController() {
        return newMsgController;
    }

    /* Each implement should implement this method, if needs refreshing loading animation.
     */
    @Override
    public void setFrameLocking(boolean locking) {
        // Calls the superclass first, then puts the main panel's animation to sleep or wakes it to
        // match the lock state.
        super.setFrameLocking(locking);
        setSleepAnimation(locking);
       
    }

    /**
     * Listens to the new-message model and rewrites the message button's label, adding a count
     * suffix when the model reports messages.
     */
    class NewMsgModelHandler implements TimeFlowNewMsgModelListener {
        
        private String append = "";

        @Override
        public void modelStateChanged(TimeFlowNewMsgModelEvent event) {
            // Reset on every event so a stale count does not stay on the label.
            append = "";
            int type = event.getType();
            if (type == 1 || type == 2
                    && newMsgModel.getMsgCount() > 0) {                
                // A count of 3 appends "<color>(3)</color>" to the localized button text.
                append = "<color>(" + newMsgModel.getMsgCount() + ")</color>";
            }
            // The label change is posted to the Swing event thread, so events may arrive on any
            // thread; the Runnable reads append when it runs.
            SwingUtilities.invokeLater(new Runnable() {
                
                @Override
                public void run() {
                    btnNewMessage.setText(mUIAdapter.getLocalString("TimeFlow_View_Toolbar_NewMessage") + append);
                    // Revalidate lets the toolbar lay the button out again for its new text width
                    // before it is repainted.
                    btnNewMessage.revalidate();
                    btnNewMessage.repaint();
                }
            });
            
        }

    }
}
