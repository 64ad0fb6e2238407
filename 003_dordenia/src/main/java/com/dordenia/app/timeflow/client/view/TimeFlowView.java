/*
 * Builds the Time Flow application window and ties its toolbar, search box, overlays and close
 * handling to one shared TimeFlowController. The constructor reads an optional Boolean that
 * chooses maximized or fixed size. It then runs init, which sets the title and icon, creates the
 * controller, builds the toolbar and central panel, and installs the close hooks. Only after that
 * does it register a sync controller with the cloud sync service under a fixed key and publish the
 * frame to TimeFlowCacheManager. One transparent glass pane serves both the loading indicator and
 * the sync-state view; each show call rebuilds its contents on the Swing event thread. Closing is
 * refused while owned frames are open, and once closed the listeners, caches and controller
 * references are released.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.commu.AvatarCache;
import com.dordenia.app.timeflow.client.comp.search.TimeFlowSearchFrame;
import com.dordenia.app.timeflow.client.comp.search.TimeFlowSearchModel;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.client.util.HistoryRecordManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgModelEvent;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgModelListener;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.datasync.cloud.TimeFlowDataSyncController;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;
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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Time Flow app 的主窗口容器，负责UI的整体结构建立，中部的时间轴面板
 * 由 TimeFlowViewPanel 管理，其中部分面板由其他类负责建立
 * 
 */
@SuppressWarnings("serial")
public final class TimeFlowView extends OAppFrame {
    //中心显示区域面板
    private TimeFlowViewPanel mMainPanel;
    
    /**
     * Package-visible festival panel. doShowFestivals sets it and doHideFestivals clears it to
     * null; doUpdateFestivals acts only while it is non-null and visible.
     */
    TimeFlowFestivalPanel mFestivalsPanel;
    
    // 时间轴上的工具栏按钮 ：新建Todo等
    private OToolBarButton btnNewToDo;
    private OToolBarButton btnNewNotice;
    private OToolBarButton btnNewMemorial;
    private OToolBarButton btnFestivals;
    private OToolBarButton btnTimeTable;
    private OToolBarButton btnCloudMessage;
    private OToolBarButton btnNewReport;
    private  JPanel leftBar = null;
    private JPanel rightBar = null;
    
    private OSearchField searchField;
    private OHistoryMenu historyMenu;
    /**
     * One-shot flag read by showHistory. When it is false, the next showHistory call skips opening
     * the menu and sets it back to true, so the field clear that follows opening the search frame
     * does not pop up the history list.
     */
    private boolean showHistory;
    private OButtonEx searchBtn;
    
    /**
     * Created lazily by showSearchFrame and created again once the previous frame is closed.
     */
    private TimeFlowSearchFrame searchFrame; 
    
    private OToolBarButton settingBtn;
     //搜索区域panel
    private JPanel searchArea = null;
    //与一般app相同，由controller处理按钮事件
    private TimeFlowController mTimeFlowController;
    //尺寸调整工具类
    private UIAdapterUtil mUIAdapter;
    //基础间隔
    private int space;
    
    /**
     * Close hooks installed by initFrameExecuter: a veto check before close and a teardown after
     * it.
     */
    private OBaseFrameExecuter executer;
    
    protected Logger logger = OriLog.getLogger(TimeFlowView.class);
    /**
     * Static, so open and close actions from every instance are written to the same user-action
     * log.
     */
    protected static UserLogger userLogger = OriLog.getUserLogger("OriTimeFlow");
    
    /**
     * Created in the constructor and registered with the sync service; the two sync methods create
     * it again if it is null.
     */
    private TimeFlowDataSyncController syncController;
    
    /**
     * Overlay shared by showWaiting and showSyncState; each call replaces its layout and children,
     * so only one of the two views is shown at a time.
     */
    private JPanel glassPane;
    private OWaiting waiting;
    //默认打开
    public TimeFlowView() {
        // Passes null params, so the size mode stays at the frame's default.
        this(null);
    }

    //由参数决定窗口打开时尺寸：最大化或固定尺寸
    public TimeFlowView(Object[] params){    
        super("", "", false, true);
        // The open action is recorded before any UI is built, so it is logged even if later
        // construction fails.
        userLogger.record(UserLogger.UserAction.openApp);
        
        logger.info("TimeFlow init : start");
        // Only a non-null Boolean in the first slot changes the size mode; a null or empty array,
        // or a first element of another type, leaves the default in place.
        if(null != params && params.length > 0 && null != params[0] 
                && params[0] instanceof Boolean){
            boolean selectedWhenMaximum = (Boolean)params[0];
            //true，最大化；false，固定尺寸
            this.setSelectedWhenMaximum(selectedWhenMaximum);
        }
        // init runs first, so the controller, panels and glass pane already exist when the sync
        // controller is registered and the frame is published to the cache.
        this.init();
        syncController = new TimeFlowDataSyncController();
        // 向同步服务注册监听，用来接收同步事件，执行相应操作
        CloudDataSyncService.getInstance().registerListener("a3447940-3682-1350-c354-47e751052",
                syncController);
        // Published for other components to reach the window; doAfterClose resets it to null.
        TimeFlowCacheManager.setAppFrame(this);
        syncController.refleshSyncStatePane();
        logger.info("TimeFlow init : end");
    }
    
    
    //初始化窗口属性、界面及关闭处理
    private void init() {
        // The adapter is fetched first because every later step reads sizes, strings, images,
        // fonts or colors from it.
        mUIAdapter = UIAdapterUtil.getInstance();
        // Starts true, so the first click on an empty search field opens the history menu.
        showHistory = true;
        space = mUIAdapter.getGlobalBaseSize("SPACING");
        this.setTitle(mUIAdapter.getGlobalString("Global_Topic_TimeFlow"));
        this.setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));
        this.setFrameClass("TimeFlowFrame");
        
        // The controller is created before buildUI, because buildUI adds it as the action listener
        // of every toolbar button and hands it to the main panel.
        mTimeFlowController = new TimeFlowController();
        this.buildUI();
        // The back-reference to this view is set only after buildUI, so the controller can reach
        // the finished panels and toolbar.
        mTimeFlowController.setTimeFlowView(this);
        initFrameExecuter();
    }


    //连同各个组件初始化
    private void buildUI(){
        this.createFuncBar();
        
        // 调整面板尺寸
        int sWidth = mUIAdapter.screenWidth;
        int sHeight = mUIAdapter.screenHeight
                - mUIAdapter.getGlobalBaseSize("TASKBAR_HEIGHT");
        Dimension workPaneSize = new Dimension(sWidth, sHeight);

        // The loading indicator and the glass pane start hidden; showWaiting makes them visible.
        waiting = new OWaiting(mUIAdapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Load"));
        waiting.setFocusable(false);
        glassPane = new JPanel();
        glassPane.setFocusable(false);
        glassPane.setOpaque(false);
        glassPane.setVisible(false);
        
        // A three-by-three grid that centres the waiting indicator in its middle cell.
        glassPane.setLayout(new MigLayout("", "[40%][30%,center][40%]", "[40%][30%,center][40%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // 空监听用于拦截遮罩层下方组件的鼠标和键盘事件
        glassPane.addMouseListener(new MouseAdapter(){
            
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter(){
            
        });
        glassPane.addKeyListener(new KeyAdapter(){
            
        });
        // When the overlay appears, focus moves to the frame itself, so keystrokes stop going to a
        // field that the overlay covers.
        glassPane.addComponentListener(new ComponentAdapter(){
            @Override
            public void componentShown(ComponentEvent evt){
                TimeFlowView.this.requestFocusInWindow();
            }
        });
        
        this.setGlassPane(glassPane);
        
        // The main panel gets the computed work-pane size and this view; the next lines link it
        // and the controller to each other in both directions.
        mMainPanel = new TimeFlowViewPanel(workPaneSize, this);
        this.setWorkPane(mMainPanel);
        mMainPanel.setTimeFlowController(mTimeFlowController);
        mTimeFlowController.setTimeFlowViewPanel(mMainPanel);
        
        // Published so other components can reach the controller; doAfterClose resets it to null.
        TimeFlowCacheManager.setAppController(mTimeFlowController);
    }
    
    public TimeFlowViewPanel getmMainPanel(){
        return mMainPanel;
    }

    private void createFuncBar() {
        // Each button gets a two-element icon array with the same image in both slots. clone()
        // gives each button its own array, because this array is refilled for the next button.
        Image[] images = new Image[2];
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];

        // The label joins a localized "new" prefix with the display name supplied by
        // TfExplorerProcessor.
        String btnToDoName = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_New")
                + TfExplorerProcessor.getTodoDispName();
        // The command string becomes the button's action command, which the controller receives in
        // its ActionEvent.
        btnNewToDo = createToolBarBtn(images.clone(), btnToDoName, "", "NEW_TODO", 
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        String btnNoticeName = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_New")
                + TfExplorerProcessor.getNotifyDispName();
        btnNewNotice = createToolBarBtn(images.clone(), btnNoticeName, "", "NEW_NOTICE", 
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        btnNewMemorial = createToolBarBtn(images.clone(), mUIAdapter
                .getLocalString("TimeFlow_View_Toolbar_Newmemorial"), "", "NEW_MEMORIAL", 
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        btnTimeTable = createToolBarBtn(images.clone(), mUIAdapter.getLocalString("TimeFlow_View_Toolbar_NewTimeTable"), "",
                "NEW_LESSON", mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        btnNewReport = createToolBarBtn(images.clone(), mUIAdapter.getLocalString(
                "TimeFlow_View_Toolbar_Newreport"), "", "NEW_REPORT", 
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/festivals.png");
        images[1] = images[0];
        btnFestivals = createToolBarBtn(images.clone(), mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Showfestivals"),
                "", "SHOW_FESTIVALS", 
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/cloudmessage.png");
        images[1] = images[0];
        btnCloudMessage = createToolBarBtn(images.clone(), mUIAdapter.getLocalString("TimeFlow_View_Toolbar_CloudMessage"),
                "", "SHOW_CLOUDMESSAGE", 
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        
        searchField = new OSearchField();
        searchField.setLeftStyle(true);
        searchField.setCaption(mUIAdapter.getLocalString("TimeFlow_Search_Default_Tip"));
        searchField.setIsSearchAndSet(false);
        // The field's height matches the report button's preferred height, so the search box lines
        // up with the toolbar buttons.
        searchField.setPreferredSize(new Dimension(
                mUIAdapter.getLocalBaseSize("TIMEFLOW_MAINFRAME_SEARCHFIELD_WIDTH"),
                btnNewReport.getPreferredSize().height));
        searchField.setIsSmall(true);
        
        searchBtn = new OButtonEx();
        searchBtn.setText(mUIAdapter.getLocalString("TimeFlow_Search_Button_Text"));
        searchBtn.setMinimumSize(searchBtn.getDefaultSize());
        // This command string identifies the search button to the controller, which also listens
        // to the toolbar buttons.
        searchBtn.setActionCommand("searchBtn");
        
        historyMenu = new OHistoryMenu();
        
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/setting.png");
        images[1] = images[0];
        settingBtn = createToolBarBtn(images.clone(), mUIAdapter.getLocalString("TimeFlow_SetBtn_Words"),
                "", "SETTING_BUTTON", 
                mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
        
        JPanel toolBar = new JPanel();
        toolBar.setBorder(null);
        toolBar.setOpaque(false);
        toolBar.setLayout(new BorderLayout());
        // Two columns: the seven "new" and display buttons share cell 0 0 and flow in one row,
        // each with a left gap of space. The search field, search button and settings button share
        // the right cell.
        toolBar.setLayout(new MigLayout("insets 0",
                "[63%,left][37%,right]", "[100%, center]"));// 搜索框居右，新建按钮居左

        // 把操作按钮依次加到容器中
        toolBar.add(btnNewToDo, "cell 0 0,gapleft " + space);
        toolBar.add(btnNewNotice, "cell 0 0,gapleft " + space);
        toolBar.add(btnNewMemorial, "cell 0 0,gapleft " + space);
        toolBar.add(btnTimeTable, "cell 0 0,gapleft " + space);
        toolBar.add(btnNewReport, "cell 0 0,gapleft " + space);
        toolBar.add(btnFestivals, "cell 0 0,gapleft " + space);
        toolBar.add(btnCloudMessage, "cell 0 0,gapleft " + space);
        int comH = mUIAdapter.getGlobalBaseSize("COMP_HEIGHT");
        // The "!" in the height constraint fixes the field at COMP_HEIGHT, while its width is 23
        // percent of the toolbar.
        toolBar.add(searchField, "cell 1 0,w 23%,h " + comH + "!, gapright " + space);
        toolBar.add(searchBtn, "cell 1 0,gapright " + space * 2);
        toolBar.add(settingBtn, "cell 1 0,gapright " + space * 2);

        this.setToolBar(toolBar);
        // Listeners are registered last, because the method dereferences every button, the search
        // field and the history menu created above.
        this.registerBtnController();
    }

    /**
     * Builds a toolbar button. A null text becomes an empty label, the tooltip is passed
     * unchanged, and cmd becomes the action command the controller sees.
     */
    private OToolBarButton createToolBarBtn(Image[] images, String text, String tipTxt, String cmd,
            Font font, Color textColor) {
        OToolBarButton btnToolBar = new OToolBarButton();
        btnToolBar.setButtonIcons(images);
        btnToolBar.setText(text == null ? "" : text);
        btnToolBar.setActionCommand(cmd);
        btnToolBar.setTextColor(textColor);
        btnToolBar.setFont(font);
        btnToolBar.setToolTipText(tipTxt);

        return btnToolBar;
    }

    private void registerBtnController() {
        // The seven toolbar buttons forward their commands to the controller; the search and
        // settings buttons are registered at the end of this method.
        btnNewToDo.addActionListener(mTimeFlowController);
        btnNewNotice.addActionListener(mTimeFlowController);
        btnNewMemorial.addActionListener(mTimeFlowController);
        btnTimeTable.addActionListener(mTimeFlowController);
        btnFestivals.addActionListener(mTimeFlowController);
        btnNewReport.addActionListener(mTimeFlowController);
        btnCloudMessage.addActionListener(mTimeFlowController);
        
        //搜索框的事件监听
        searchField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                if (historyMenu.isVisible()) {
                    historyMenu.setVisible(false);
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                // For example, backspacing "ab" to "a" does nothing, while the next backspace to
                // "" opens the history menu, unless the one-shot flag suppresses it.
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
        // On Enter, if the history menu is open, its highlighted record replaces the typed text (a
        // null selection keeps the typed text) and the menu closes. The search then runs with
        // whatever the field holds.
        searchField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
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
                // Only presses on the field itself open the menu, and only when the field is empty
                // and the menu is not already shown.
                if (e.getSource() == searchField) {
                    // 内容不空不弹出菜单
                    if (!searchField.getText().isEmpty()) {
                        return;
                    }
                    // 菜单已经弹出则不再处理
                    if (historyMenu.isVisible()) {
                        return;
                    }
                    showHistory(searchField);
                    searchField.requestFocus();
                }
            }
        });
        historyMenu.addHistoryMenuListener(new HistoryMenuListener() {
            public void menuPerformed(HistoryMenuEvent hme) {
                // 0：选中记录；1：删除单条记录；2：删除全部记录
                if (hme.getId() == 0) {
                    // Choosing a record puts it in the field and searches with it right away.
                    searchField.setText(hme.getRecord());
                    showSearchFrame();
                } else if (hme.getId() == 1) {
                    final String record = hme.getRecord();
                    // Deleting one record or all records runs on the shared thread pool, so the
                    // storage work stays off the event thread; the record is captured in a final
                    // local for the task.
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
        // Pressing the search button goes to the controller, not to showSearchFrame, and carries
        // the command "searchBtn".
        searchBtn.addActionListener(mTimeFlowController);
        
        settingBtn.addActionListener(mTimeFlowController);
    }

    /**
     * 按钮点击事件之后执行的框架显示操作
     */
    public void showSearchFrame() {
        // With no frame, or a closed one, a new search frame is built. The controller listens to
        // its pane, it searches all categories with the current field text, and it opens locked in
        // front of this window.
        if (searchFrame == null || searchFrame.isClosed()) {
            searchFrame = new TimeFlowSearchFrame();
            searchFrame.getSearchPane().addActionListener(mTimeFlowController);
            searchFrame.getSearchPane().doSearch(TimeFlowSearchModel.ALL, searchField.getText());
            searchFrame.open();
            searchFrame.lockFrame(this);//固定在当前app窗口前方
            // The flag is cleared before the field is emptied, so the document event from the
            // clear skips the history menu and resets the flag.
            showHistory = false;
            searchField.setText(null);
            return;
        }
        // If the frame is open but not selected, the search is rerun with the new text and the
        // frame is brought back in front. If it is already selected, nothing happens and the field
        // keeps its text.
        if (!searchFrame.isSelected()) {
            searchFrame.getSearchPane().doSearch(TimeFlowSearchModel.ALL, searchField.getText());
            searchFrame.active();//激活
            searchFrame.lockFrame(this);//固定在当前app窗口前方
            showHistory = false;
            searchField.setText(null);
        }
    }
    /**
     * 控制显示是否是 loading
     *
     * @param show
     *            是 true
     * @param tip
     *            显示的文字
     */
    public void showWaiting(final boolean show, final String tip) {
        // Posted to the event thread, so callers on worker threads can toggle the loading overlay.
        // The glass pane is rebuilt each time because showSyncState may have replaced its layout
        // and content.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                glassPane.removeAll();
                glassPane.setLayout(new MigLayout("",
                        "[40%][30%,center][40%]", "[40%][30%,center][40%]"));
                // The tip is updated even when show is false, so it is ready for the next time the
                // overlay appears.
                waiting.getModel().setTips(tip);
                glassPane.add(waiting, "cell 1 1");
                getGlassPane().setVisible(show);
                waiting.setVisible(show);
                glassPane.revalidate();
                glassPane.repaint();
            }
        });
    }
    
    /**
     * Reads the stored history records on every call and shows only their text, in a menu placed
     * just below the field. The flag is set back to true after every call, whether or not the menu
     * was shown.
     */
    private void showHistory(OSearchField field) {
        if (showHistory) {
            List<String> records = new ArrayList<String>();
            for (HistoryRecord record : HistoryRecordManager.getInstance().getHistoryRecords()) {
                records.add(record.getContent());
            }
            historyMenu.setRecords(records);
            historyMenu.show(field, 0, field.getHeight());
        }
        showHistory = true;
    }
    
    /**
     * Hides and empties the festival panel, then drops the reference. It also hides the glass
     * pane, and with it any loading or sync overlay currently shown.
     */
    public void doHideFestivals(){
        if(mFestivalsPanel!= null){
            mFestivalsPanel.setVisible(false);
            mFestivalsPanel.removeAll();
            mFestivalsPanel = null;
        }
        this.getGlassPane().setVisible(false);
    }
    
    /**
     * Updates the panel only while it is open and visible. For PRE_PAGE, only the last eight
     * entries are kept: with 12 days, indices 4 through 11 are shown. A list of eight or fewer, or
     * any other update type, is passed on as is.
     */
    public void doUpdateFestivals(List<TimeFlowFestivals> days, TimeFlowFestivalPanel.UpdateType type){
        if(this.mFestivalsPanel!=null && this.mFestivalsPanel.isVisible()){
            TimeFlowFestivalPanel tp = mFestivalsPanel;
            if(tp != null){
                if(type == TimeFlowFestivalPanel.UpdateType.PRE_PAGE){
                    List<TimeFlowFestivals> newDays = new ArrayList<TimeFlowFestivals>();
                    if(days.size()>8){
                        for(int i = days.size()-8; i < days.size();i++){
                            newDays.add(days.get(i));
                        }
                        tp.setFestivals(newDays);
                    }else{
                        tp.setFestivals(days);
                    }
                }else{
                    tp.setFestivals(days);
                }
            }
        }
    }
    //显示节日窗口
    public void doShowFestivals(List<TimeFlowFestivals> days,TimeFlowFestivals recentFestivals,String today){
        // Opens a non-maximizable, non-iconifiable festival window sized from local settings. A
        // new panel replaces the field's previous value; today's festival is set only when given,
        // and the window is locked in front of this one.
        ONormalFrame frame = new ONormalFrame(mUIAdapter.getLocalString("TimeFlow_View_Label_Festival"),
                "TimeFlowFrame", false, null);
        
        frame.setMaximizable(false);
        frame.setIconifiable(false);
        frame.setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));
        Dimension size =new Dimension(
                mUIAdapter.getLocalBaseSize("TIME_FESTIVALS_WIDTH"),
                mUIAdapter.getLocalBaseSize("TIME_FESTIVALS_HEIGHT"));
        frame.setSize(size);
        mFestivalsPanel = new TimeFlowFestivalPanel(size);
        mFestivalsPanel.setFestivals(days);
        mFestivalsPanel.setRecentFestival(recentFestivals);
        mFestivalsPanel.setTimeFlowController(mTimeFlowController);
        if(today != null){
            mFestivalsPanel.setTodayFestival(today);
        }
        frame.setWorkPane(mFestivalsPanel);
        frame.open();
        frame.lockFrame(this);
    }

    // 检查并且开始同步的时候调用
    public synchronized void doshowDataSync() {
        if (syncController == null) {
            syncController = new TimeFlowDataSyncController();
        }
        syncController.checkAndStartSync();
    }

    // 执行操作时同步数据的时候调用
    public synchronized void doDataSyncForAction() {
        if (syncController == null) {
            syncController = new TimeFlowDataSyncController();
        }
        syncController.checkAndStartSync();
    }

    /**
     * The message is chosen by a substring test on nodeId, with the node name filled in by
     * String.format. If neither substring matches, the confirm frame opens with empty text.
     */
    public void showNodeDisableTips(String nodename,final String nodeId) {
        String text = "";
        if (nodeId.contains("1583")) {
            // 提示课表管理已经禁用，是否前往启用？
            text = mUIAdapter.getLocalString("TimeFlow_Warn_Memo_LesssonNodeDisabled");
            text = String.format(text, nodename);
        } else if (nodeId.contains("1074")) {
            text = mUIAdapter.getLocalString("TimeFlow_Warn_Memo_ReportNodeDisabled");
            text = String.format(text, nodename);
        }
       
        final OConfirmFrame alert = new OConfirmFrame(
                mUIAdapter.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", text,
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, false, true}) {
                };
                alert.setSize(mUIAdapter.getLocalBaseSize("TF_Weekly_NullNode_Frame_Width"),
                        mUIAdapter.getLocalBaseSize("TF_Weekly_NullNode_Frame_Height"));
                alert.open();
                alert.lockFrame(this);
                
                // The button labels are changed after the frame has opened, so they replace the
                // labels the confirm frame set up.
                alert.getBtnClose().setText(mUIAdapter.getGlobalString("Global_Button_Cancel"));
                alert.getBtnYes().setText(mUIAdapter.getLocalString("TimeFlow_Warn_SetEnable"));
                // Confirming builds a request for the settings app's left-menu page. When one of
                // the node's parent ids starts with "1", the first such id is added as a
                // refreshPage entry with contentType 4; otherwise the request carries only the
                // item id. The dialog closes after dispatch.
                alert.getBtnYes().addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // 前往设置页面，并定位到节点所属的上级
                        HashMap<String, Object> msg = new HashMap<String, Object>();
                        msg.put("itemid", "OriExplorer.PipsSettingPage");
                        Percnode percNode = OISEditorProcessor.getPercNode("1", nodeId, false, true);
                        List<String> tempList = percNode.getParentIdList();
                        for(String pId : tempList){
                            if(!pId.startsWith("1")){
                                continue;
                            }
                            HashMap<String,Object> refreshData = new HashMap<String,Object>();
                            refreshData.put("contentType", 4);
                            refreshData.put("parentId", pId);
                            msg.put("refreshPage", refreshData);
                            break;
                        }
                        OAppManager.getInstance().execAction("OriSetting",
                                "selectLeftMenuItem", new Object[]{msg}, true);
                        alert.close();
                    }
                });
    
    }
    
    /**
     * doBeforeClose allows closing only when this frame owns no frames (a null or empty list);
     * otherwise it disables close and shows a warning locked to this window.
     */
    private void initFrameExecuter() {
        executer = new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
                if (getFrame().getOwnedFrameList() == null
                        || getFrame().getOwnedFrameList().isEmpty()) {
                    getFrame().setCloseEnabled(true);
                } else {
                    getFrame().setCloseEnabled(false);

                    String alertStr = mUIAdapter.getLocalString("TimeFlow_Warn_AppFrame_CantClose");
                    String title = mUIAdapter.getGlobalString("Global_Title_Alert");
                    OAlertFrame alertdialog = new OAlertFrame(title, "TimeFlowFrame", alertStr,
                            OConfirmFrame.ConfirmType.WARN);
                    alertdialog.getBtnYes().setText(mUIAdapter.getGlobalString("Global_Button_Ok"));
                    alertdialog.open();
                    alertdialog.lockFrame(TimeFlowView.this);
                }
            }

            @Override
            public void doAfterClose() {
                // Teardown order matters: the controller is removed as a listener and the time
                // axis is stopped while mMainPanel is still set, before both references are
                // nulled.
                TimeFlowView.this.log.info("doAfterClose start");
                TimeFlowServiceUtils.removeTimeFlowListener(mTimeFlowController);
                mMainPanel.getmTimeAxis().stopAutoFlowing();
                // Uses the same key as the registration in the constructor.
                CloudDataSyncService.getInstance()
                        .unRegisterListener("a3447940-3682-1350-c354-47e751052");

                mTimeFlowController = null;

                mMainPanel.clear();
                mMainPanel = null;

                // Every cache entry that the constructor and buildUI published is reset, so no
                // later lookup reaches this closed frame.
                TimeFlowCacheManager.setAppFrame(null);
                TimeFlowCacheManager.setAppController(null);
                TimeFlowCacheManager.setAppModel(null);
                TimeFlowCacheManager.clear();

                AvatarCache.getInstance().clearCache();

                TimeFlowView.this.setCloseEnabled(true);
                TimeFlowView.this.log.info("doAfterClose end");
                userLogger.record(UserLogger.UserAction.closeApp);
            }
        };
        this.setFrameExecuter(executer);
    }
    
    public OSearchField getSearchField() {
        return searchField;
    }
    
    public TimeFlowSearchFrame getSearchFrame() {
        return searchFrame;
    }

    public void setSearchFrame(TimeFlowSearchFrame searchFrame) {
        this.searchFrame = searchFrame;
    }

    /**
     * The query is the field's current text, which showSearchFrame empties after each search.
     */
    public String getQueryCondition() {
        String text = getSearchField().getText();
       return text; 
    }
    
    public TimeFlowController getTimeFlowController() {
        return mTimeFlowController;
    }
    
    /**
     * Only calls the superclass.
     */
    @Override
    public void setFrameLocking(boolean locking) {
        super.setFrameLocking(locking);
    }
    
    /**
     * Like showWaiting, this is posted to the event thread and replaces the glass pane's contents.
     * It places the sync-state component in the fixed 40 percent middle column, with a top gap
     * built from the toolbar's current height.
     */
    public void showSyncState(final boolean show, final JComponent syncState) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                glassPane.removeAll();
                glassPane.setLayout(new MigLayout("insets 0", "0[30%!]0[40%!]0[30%!]0", 
                        "[]"));
                glassPane.add(syncState, 
                        "cell 1 0, w 40%, gaptop"+getToolBar().getHeight());
                getGlassPane().setVisible(show);
                syncState.setVisible(show);
                glassPane.repaint();
                glassPane.revalidate();
            }
        });
    }
    
    /**
     * Listener for new-message model events. Its modelStateChanged body is empty, so an event
     * reaching this handler has no effect.
     */
    class NewMsgModelHandler implements TimeFlowNewMsgModelListener{      
        private String append = "";
        
        @Override
        public void modelStateChanged(TimeFlowNewMsgModelEvent event) {
        }
    }

}
