/*
 * Builds and runs the main TimeFlow application frame: a toolbar of command buttons and a search
 * field, a screen-sized work panel under an animation glass pane, and pop-up frames for festivals,
 * data-sync QR pairing, alerts and new messages. Every toolbar button and the search field report
 * to the shared TimeFlowController singleton, which is also handed this view and its main panel so
 * it can call back into the do... methods. Construction registers a data-sync listener and wires a
 * new-message model and controller into the channel listener. The frame executer installed during
 * init undoes those registrations before the frame closes. A nested handler rewrites the
 * new-message button label with the current message count whenever the message model changes.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.timeflow.client.comp.glasspane.AnimationGlassPane;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.cloud.listener.TimeFlowDordeniaChannelListener;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgController;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgModel;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgModelEvent;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgModelListener;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.datasync.QRCodeFrame;
import com.dordenia.app.timeflow.datasync.TimeFlowDataSyncListener;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.datasync.synchronizer.MSICDataSynchronizer;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public final  class TimeFlowView extends OAppFrame {

  protected Logger logger = OriLog.getLogger(TimeFlowView.class);
  protected static UserLogger userLogger = OriLog.getUserLogger("OriTimeFlow");

  /**
   * Work pane created in buildUI; it must exist before setSleepAnimation or the close hook runs,
   * since both use it without a null check.
   */
  private TimeFlowViewPanel mMainPanel;

  /**
   * Non-null only while the festival frame opened by doShowFestivals is in use; doHideFestivals
   * resets it to null, and doUpdateFestivals ignores updates while it is null or hidden.
   */
  TimeFlowFestivalPanel mFestivalsPanel;

  private OToolBarButton btnNewToDo;

  private OToolBarButton btnNewNotice;

  private OToolBarButton btnNewMemorial;

  private OToolBarButton btnFestivals;

  private OToolBarButton btnDataSync;
  
  private OToolBarButton btnNewMessage;
  
  private OToolBarButton btnCloudMessage;

  private OToolBarButton btnNewReport;

  private JPanel leftBar = null;

  private JPanel rightBar = null;
  
  private OSearchField searchField;
  
  private OToolBarButton settingBtn;
  
  private JPanel searchArea = null;

  /**
   * Singleton shared with the rest of the application; it is the action, text-field and glass-pane
   * change listener for this view.
   */
  private TimeFlowController mTimeFlowController = TimeFlowController.getInstance();

  private UIAdapterUtil mUIAdapter;
  
  /**
   * Base spacing read from the adapter in init, before buildUI, because the settings button
   * constraint multiplies it by 7.
   */
  private int space;
  
  private OBaseFrameExecuter executer;
  
  private TimeFlowDataSyncListener datasyncListener;
  
  /**
   * QR pairing frame; null until doshowDataSync succeeds, and set back to null by
   * closeQCFrameIfShowing.
   */
  private QRCodeFrame ipqcFrame;

  private DataSyncService syncService = DataSyncService.getInstance();
  
  /**
   * Stays null until doshowDataSync binds one, so getDataSynchronizer can return null before the
   * first sync attempt.
   */
  private MSICDataSynchronizer dataSynchronizer;
  
  private TimeFlowNewMsgModel newMsgModel;
  
  private TimeFlowNewMsgController newMsgController;
 

  public TimeFlowView() {
    // The no-argument form passes null params, which makes the constructor load all pending new
    // messages at once.
    this(null);
  }

  public TimeFlowView(Object[] params) {
    super("", "", false, true);
    logger.info("TimeFlow init : start");
    // The UI and the controller links are built first, so the listeners registered below already
    // have a complete view to work with.
    init();
    
    datasyncListener =new TimeFlowDataSyncListener();
    // Registered under the same application id that doshowDataSync binds against and that the
    // close hook unregisters.
    syncService.register("YOUR_APP_ID", datasyncListener);
    
    userLogger.record(UserLogger.UserAction.openApp);
    
    newMsgModel = new TimeFlowNewMsgModel();
    newMsgController = new TimeFlowNewMsgController(this, newMsgModel);
    // From here on, messages arriving on the channel are routed to this view's controller until
    // the close hook detaches it again.
    TimeFlowDordeniaChannelListener.getInstance().setTimeFlowNewMsgController(newMsgController);
    // The handler is attached before the initial load below, so the count from that load already
    // reaches the toolbar label.
    newMsgModel.addTimeFlowNewMsgModelListener(new NewMsgModelHandler());
    // With non-null params the initial bulk load is skipped, and messages arrive only through the
    // channel listener.
    if (params == null) {
      newMsgController.loadAllNewMsgs(false);
    }
    
    logger.info("TimeFlow init : end");
  }
  
  public MSICDataSynchronizer getDataSynchronizer(){
	  return dataSynchronizer;
  }
  
  public DataSyncService getDataSyncService(){
	  return syncService;
  }
  /***
   * 初始化视图
   */
  private void init() {
    mUIAdapter = UIAdapterUtil.getInstance();
    space = mUIAdapter.getGlobalBaseSize("SPACING");
    this.setTitle(mUIAdapter.getGlobalString("Global_Topic_TimeFlow"));
    this.setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));
    this.setFrameClass("TimeFlowFrame");
    buildUI();
    // Runs after buildUI, so the controller receives a view whose panels and toolbar already
    // exist.
    mTimeFlowController.setTimeFlowView(this);
    requestFocus();// 设置主视图为焦点
    // Installs the close hook that releases the sync registration and the message wiring.
    initFrameExecuter();
  }

  /***
   * 初始化主视图
   */
  private void buildUI() {
    // 创建工具条
    createFuncBar();
    // 创建主要显示区域
    int sWidth = mUIAdapter.screenWidth;
    // The work area fills the screen minus the taskbar; for example, a 1080-pixel-high screen with
    // a 40-pixel taskbar gives a height of 1040.
    int sHeight = mUIAdapter.screenHeight - mUIAdapter.getGlobalBaseSize("TASKBAR_HEIGHT");
    Dimension workPaneSize = new Dimension(sWidth, sHeight);
    // 动画的GlassPane
    AnimationGlassPane animationGlassPane = new AnimationGlassPane();
    // The glass pane covers the whole work area, so animations can draw over any part of the main
    // panel.
    animationGlassPane.setBounds(0, 0, workPaneSize.width, workPaneSize.height);
    mMainPanel = new TimeFlowViewPanel(workPaneSize, this);
    mMainPanel.setAnimationGlassPane(animationGlassPane);
    // Glass pane change events go to the controller, which also receives the main panel below so
    // it can react to them.
    animationGlassPane.addChangeListener(mTimeFlowController);
    setGlassPane(animationGlassPane);
    setWorkPane(mMainPanel);
    mMainPanel.setTimeFlowController(mTimeFlowController);
    mTimeFlowController.setTimeFlowViewPanel(mMainPanel);
  }

	public TimeFlowViewPanel getmMainPanel() {
		return mMainPanel;
	}

   
  private void createFuncBar() {
    // One reused two-slot array, normal and alternate icon, with both slots set to the same image
    // for every button.
    Image[] images = new Image[2];
    images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
    images[1] = images[0];
    String btnToDoName = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_New")
            + TfExplorerProcessor.getTodoDispName();
    btnNewToDo = createToolBarBtn(images.clone(), // images 会被重复使用，所以传副本
            btnToDoName, "",
            "NEW_TODO",
            mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
            mUIAdapter.getGlobalColor("SYSTEM_BLUE"));

    // Centres the buttons vertically in the top bar; for example, a bar of 60 and a button of 32
    // give (60 - 32) / 2 = 14, and an odd difference rounds down.
    int paddingTop = (mUIAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")
            - btnNewToDo.getPreferredSize().height) / 2;
    btnNewToDo.setLocation(mUIAdapter.getGlobalBaseSize("SPACING"),
            paddingTop);
    btnNewToDo.setSize(btnNewToDo.getPreferredSize());
    
    // 创建新建通知按钮
    images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
    images[1] = images[0];
    String btnNoticeName = mUIAdapter.getLocalString("TimeFlow_View_Toolbar_New")
            + TfExplorerProcessor.getNotifyDispName();
    btnNewNotice = createToolBarBtn(images.clone(),
            btnNoticeName, "",
            "NEW_NOTICE",
            mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
            mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
    // Each button's x is the previous button's x plus its width plus SPACING, so this chain must
    // run in the order the buttons are created.
    btnNewNotice.setLocation(btnNewToDo.getX() + btnNewToDo.getWidth()
            + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
    btnNewNotice.setSize(btnNewNotice.getPreferredSize());

    // 创建新建纪念日按钮
    images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
    images[1] = images[0];
    btnNewMemorial = createToolBarBtn(images.clone(),
            mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Newmemorial"),
            "",
            "NEW_MEMORIAL",
            mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
            mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
    btnNewMemorial.setLocation(btnNewNotice.getX() + btnNewNotice.getWidth()
            + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
    btnNewMemorial.setSize(btnNewMemorial.getPreferredSize());

    // 创建新建报告按钮
    images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
    images[1] = images[0];
    btnNewReport = createToolBarBtn(images.clone(),
            mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Newreport"),
            "",
            "NEW_REPORT",
            mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
            mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
    btnNewReport.setLocation(btnNewMemorial.getX() + btnNewMemorial.getWidth()
            + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
    btnNewReport.setSize(btnNewReport.getPreferredSize());

    // 创建节日展示按钮
    images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/festivals.png");
    images[1] = images[0];
    btnFestivals = createToolBarBtn(images.clone(),
            mUIAdapter.getLocalString("TimeFlow_View_Toolbar_Showfestivals"),
            "",
            "SHOW_FESTIVALS",
            mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
            mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
    btnFestivals.setLocation(btnNewReport.getX() + btnNewReport.getWidth()
            + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
    btnFestivals.setSize(btnFestivals.getPreferredSize());
    
    //创建数据同步按钮
    images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/datasync.png");
    images[1] = images[0];
    btnDataSync = createToolBarBtn(images.clone(),
            mUIAdapter.getLocalString("TimeFlow_View_Toolbar_DataSync"),
            "",
            "SHOW_DATASYNC",
            mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
            mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
    btnDataSync.setLocation(btnFestivals.getX() + btnFestivals.getWidth()
            + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
    btnDataSync.setSize(btnDataSync.getPreferredSize());
    
    //创建新消息按钮
    images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/newmessage.png");
    images[1] = images[0];
    btnNewMessage = createToolBarBtn(images.clone(),
            mUIAdapter.getLocalString("TimeFlow_View_Toolbar_NewMessage"),
            "",
            "SHOW_NEWMESSAGE",
            mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
            mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
    btnNewMessage.setLocation(btnDataSync.getX() + btnDataSync.getWidth()
            + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
    btnNewMessage.setSize(btnNewMessage.getPreferredSize());
    
    //创建云消息按钮
    images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/cloudmessage.png");
    images[1] = images[0];
    btnCloudMessage = createToolBarBtn(images.clone(),
            mUIAdapter.getLocalString("TimeFlow_View_Toolbar_CloudMessage"),
            "",
            "SHOW_CLOUDMESSAGE",
            mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
            mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
    btnCloudMessage.setLocation(btnNewMessage.getX() + btnNewMessage.getWidth()
            + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
    btnCloudMessage.setSize(btnCloudMessage.getPreferredSize());
    
    //创建查询框
    searchArea = new JPanel();
	searchArea.setOpaque(false);
	searchArea.setLayout(new BorderLayout());
	searchField = new OSearchField();
    // The caption is the hint text shown in the empty field; getQueryCondition later reads the
    // typed text from this field.
    searchField.setCaption(mUIAdapter.getLocalString("TimeFLow_OIsListPane_Tip_Init"));
    searchField.setIsSearchAndSet(false);
    searchField.setPreferredSize(new Dimension(300,30));
    searchField.setIsSmall(true);
    // Placed at the east edge of searchArea, so the field stays right-aligned within its panel.
    searchArea.add(searchField,BorderLayout.EAST);
    
    //创建系统设置按钮
    images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/setting.png");
    images[1] = images[0];
    settingBtn = createToolBarBtn(images.clone(),
            mUIAdapter.getLocalString("TimeFlow_SetBtn_Words"),
            "",
            "SETTING_BUTTON",
            mUIAdapter.getGlobalFont("DESCRIPTION_FONT"),
            mUIAdapter.getGlobalColor("SYSTEM_BLUE"));
    // searchArea has not been laid out at this point, so its x and width come from an unsized
    // panel.
    settingBtn.setLocation(searchArea.getX() + searchArea.getWidth()
            + mUIAdapter.getGlobalBaseSize("SPACING"), paddingTop);
    settingBtn.setSize(settingBtn.getPreferredSize());

    // 布局按钮
    JPanel toolBar = new JPanel();
    toolBar.setBorder(null);
    toolBar.setOpaque(false);
    toolBar.setLayout(new BorderLayout());
    // 分左右布局
    leftBar = new JPanel();
    rightBar = new JPanel();
    leftBar.setOpaque(false);
    rightBar.setOpaque(false);
    // Creation buttons go on the west side of the toolbar and the search area with settings on the
    // east; a BorderLayout keeps the two groups at opposite edges.
    toolBar.add(leftBar, BorderLayout.WEST);
    toolBar.add(rightBar, BorderLayout.EAST);
    // The FlowLayout positions the left-side buttons in the order they are added, left to right.
    leftBar.setLayout(new FlowLayout());
    leftBar.add(btnNewToDo);
    leftBar.add(btnNewNotice);
    leftBar.add(btnNewMemorial);
    leftBar.add(btnNewReport);
    leftBar.add(btnFestivals);
    leftBar.add(btnDataSync);
    leftBar.add(btnNewMessage);
    leftBar.add(btnCloudMessage);
    
    int comH = mUIAdapter.getGlobalBaseSize("COMP_HEIGHT");
    // rightBar keeps the JPanel default layout, which receives these constraint strings along with
    // the components.
    rightBar.add(searchArea, "cell 0 0 , growx , h " + comH +"!");
    rightBar.add(settingBtn, "cell 1 0 ,w " + 7  * space + "!,h " + 7 * space +"!,gapright 5");
    
    btnNewToDo.setVisible(true);
    btnNewNotice.setVisible(true);
    btnNewMemorial.setVisible(true);
    btnFestivals.setVisible(true);
    btnDataSync.setVisible(true);
    btnNewMessage.setVisible(true);
    btnCloudMessage.setVisible(true);
    btnNewReport.setVisible(true);
    searchArea.setVisible(true);
    settingBtn.setVisible(true);

    // 增加按钮
    setToolBar(toolBar);
    // 利用控制类注册监听器事件
    registerBtnController();
    
  }

  /**
   * Builds one toolbar button; a null text becomes an empty label, and the cmd string is the
   * action command the controller uses to tell the buttons apart.
   */
  private OToolBarButton createToolBarBtn(Image[] images, String text, String tipTxt,
          String cmd, Font font, Color textColor) {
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
   * 利用控制类注册监听器事件
   */
  private void registerBtnController() {
    // All buttons share one listener, so each ActionEvent is identified only by the command string
    // set in createToolBarBtn, such as NEW_TODO or SHOW_FESTIVALS.
    btnNewToDo.addActionListener(mTimeFlowController);
    btnNewNotice.addActionListener(mTimeFlowController);
    btnNewMemorial.addActionListener(mTimeFlowController);
    btnFestivals.addActionListener(mTimeFlowController);
    btnNewReport.addActionListener(mTimeFlowController);
    btnDataSync.addActionListener(mTimeFlowController);
    btnNewMessage.addActionListener(mTimeFlowController);
    btnCloudMessage.addActionListener(mTimeFlowController);
    searchField.addOTextFieldListener(mTimeFlowController);
    settingBtn.addActionListener(mTimeFlowController);
  }

  /***
   * 隐藏节日面板
   */
  public void doHideFestivals() {
    // Dropping the reference makes later doUpdateFestivals calls no-ops until doShowFestivals
    // builds a new panel.
    if (mFestivalsPanel != null) {
      mFestivalsPanel.setVisible(false);
      mFestivalsPanel.removeAll();
      mFestivalsPanel = null;
    }
    // The glass pane is hidden even when no festival panel exists, so this call also clears any
    // leftover overlay.
    this.getGlassPane().setVisible(false);
  }

  /**
   * 根据上下页切换事件，更新节日信息
   * 
   * @param days 节日列表
   * @param type 是否是上一页，如果是，则只取列表最后8条数据
   */
  public void doUpdateFestivals(List<TimeFlowFestivals> days, TimeFlowFestivalPanel.UpdateType type) {
    // Paging events that arrive after the panel is hidden or released are ignored.
    if (mFestivalsPanel != null && mFestivalsPanel.isVisible()) {
      TimeFlowFestivalPanel tp = mFestivalsPanel;
      if (tp != null) {
        // For a previous-page update only the last 8 entries are kept; for example, 20 festivals
        // keep indices 12 to 19, while 8 or fewer are passed through unchanged.
        if (type == TimeFlowFestivalPanel.UpdateType.PRE_PAGE) {
          List<TimeFlowFestivals> newDays = new ArrayList<TimeFlowFestivals>();
          if (days.size() > 8) {
            for (int i = days.size() - 8; i < days.size(); i++) {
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

  /***
   * 展示节日面板
   * 
   * @param days 列表数据源
   * @param recentFestivals 近期的节日
   * @param today 今天的节日
   */
  public void doShowFestivals(List<TimeFlowFestivals> days,
          TimeFlowFestivals recentFestivals, String today) {
    // Opens a separate fixed-size, non-maximizable frame; the panel gets the same 900 x 400 size
    // so it fills the frame.
    ONormalFrame frame = new ONormalFrame(mUIAdapter
            .getLocalString("TimeFlow_View_Label_Festival"),
            "TimeFlowFrame", false, null);
    frame.setMaximizable(false);
    frame.setIconifiable(false);
    frame.setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));
    Dimension size = new Dimension(900,400);
    frame.setSize(size);
    mFestivalsPanel = new TimeFlowFestivalPanel(size);
    mFestivalsPanel.setFestivals(days);
    mFestivalsPanel.setRecentFestival(recentFestivals);
    // The panel's paging controls report back through the controller, which in turn calls
    // doUpdateFestivals on this view.
    mFestivalsPanel.setTimeFlowController(mTimeFlowController);
    if (today != null) {
      mFestivalsPanel.setTodayFestival(today);
    }
    frame.setWorkPane(mFestivalsPanel);
    frame.open();
    // Locking the main frame to the festival frame goes through setFrameLocking, which also pauses
    // the main animation.
    frame.lockFrame(this);
  }
  
  public void doshowDataSync(){
	  // Three checks run in order: internet reachability, then a signed-in cloud user, then a
	  // bound synchronizer; each failure shows a message and opens no QR frame.
	  if(!NetWorkUtils.isInternetReachable()){
		  showAlertFrame(mUIAdapter.getLocalString("TimeFlow_Cloud_NetWork_Failed"), OConfirmFrame.ConfirmType.INFORMATION);
		  return;
	  }
	  DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
	    if (cloudUser == null) {
	      CloudUtils.showNoCloudIdAlert(this);
	      return;
	    }
	  // The synchronizer is stored in the field, so getDataSynchronizer returns the one from the
	  // latest successful attempt.
	  dataSynchronizer = (MSICDataSynchronizer)syncService.bindDataSynchronizer(
		    		"YOUR_APP_ID", "mobile-server-internet-clouddatachannel");
	  if(dataSynchronizer==null){
		  showAlertFrame(mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_DataSynchronizer_NULL"), OConfirmFrame.ConfirmType.INFORMATION);
	  }else{
		  // The listener receives the synchronizer and this view before the QR frame opens, so
		  // sync callbacks can reach both.
		  datasyncListener.setDataSynchronizer(dataSynchronizer);
		  ipqcFrame=new QRCodeFrame(this);
		  datasyncListener.setmMainView(this);
		  ipqcFrame.open();
		  ipqcFrame.lockFrame(this);
	  }
  }
  
  /**
   * Shared helper for modal alerts; lockFrame ties the alert to this frame while it is open.
   */
  private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
	    OAlertFrame alertdialog = new OAlertFrame(mUIAdapter.getGlobalString("Global_Title_Alert"),
	    		"TimeFlowFrame", msg, type);
	    alertdialog.open();
	    alertdialog.lockFrame(this);
	  }
  
  public void closeQCFrameIfShowing() {
	    if (ipqcFrame != null) {
	    	// Turns off the session abort for this close only, and nulls the field so getIpqcFrame
	    	// reports that no frame is showing.
	    	ipqcFrame.setNeedAbortSessionWhenClose(false);
	    	ipqcFrame.close();
	    	ipqcFrame = null;
	    }
  }
  public QRCodeFrame getIpqcFrame(){
	  return ipqcFrame;
  }
  
  public void doshowNewMessage(){
	  DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
	    if (cloudUser == null) {
	      CloudUtils.showNoCloudIdAlert(this);
	      return;
	    }
	  // Only signed-in cloud users reach the message frame; otherwise the no-cloud-id alert is
	  // shown instead.
	  newMsgController.showNewMsgFrame();
  }
  
  public void showNullNodeTips(String nodename) {
    String text = mUIAdapter.getLocalString("TimeFlow_Warn_Memo_NullNodeWarn");
    // The localized text is used as a format pattern with the node name as its single argument.
    text = String.format(text, nodename);
    OConfirmFrame alert = new OConfirmFrame(mUIAdapter
            .getLocalString("TimeFlow_Warn_Topic_NullNodeWarn"), "TimeFlowFrame",
            text, OConfirmFrame.ConfirmType.INFORMATION, new boolean[] { true, false, false }) {
    };
    // Sized from localized base sizes rather than the frame default, then opened and locked to
    // this view.
    alert.setSize(mUIAdapter.getLocalBaseSize("TF_Weekly_NullNode_Frame_Width"),
            mUIAdapter.getLocalBaseSize("TF_Weekly_NullNode_Frame_Height"));
    alert.open();
    alert.lockFrame(this);
  }
  
  public void setSleepAnimation(boolean sleep){
	  // Forwards to the main panel, which pauses or resumes its animation.
	  mMainPanel.setSleep(sleep);
  }
  
  private void initFrameExecuter(){ 
	  executer = new OBaseFrameExecuter() {
		  @Override
		  public void doBeforeClose() {
			  // 停止时间轴自动流动
			  TimeFlowView.log.info("doBeforeClose start");
			  // The time axis stops before the registrations are released, so automatic flowing
			  // ends first.
			  mMainPanel.getmTimeAxis().stopAutoFlowing();
			  syncService.unRegister("YOUR_APP_ID");
			  datasyncListener=null;
			  userLogger.record(UserLogger.UserAction.closeApp);
			  // The channel listener is detached before the controller is cleared, so no incoming
			  // message is routed to a controller that is being torn down.
			  TimeFlowDordeniaChannelListener.getInstance().setTimeFlowNewMsgController(null);
			  newMsgController.clear();
			  newMsgController = null;
			  newMsgModel = null;
			  TimeFlowView.log.info("doBeforeClose end");
			  // Closing is enabled only after all cleanup steps above have run.
			  setCloseEnabled(true);
		  }

		  @Override
		  public void doAfterClose() {
		  }
	  };
	  setFrameExecuter(executer);
  }

  public OSearchField getSearchField() {
	return searchField;
  }
  
  public String getQueryCondition(){
	  // Returns whatever the search field holds at call time, possibly an empty string.
	  String text=getSearchField().getText();
	  return text;
  }
  
  public void closeQrFrame(){
	  ipqcFrame.close();
  }
  
  public TimeFlowNewMsgController getNewMsgController(){
	  return newMsgController;
  }
  
  @Override
  public void setFrameLocking(boolean locking) {
    // Every lock-state change also puts the animation to sleep while locked and wakes it when
    // unlocked.
    super.setFrameLocking(locking);
    setSleepAnimation(locking);
  }

  class NewMsgModelHandler implements TimeFlowNewMsgModelListener {
    /**
     * Label suffix built on the calling thread and read later by the Runnable, so the button shows
     * the value held when the Runnable runs.
     */
    private String append = "";
    @Override
    public void modelStateChanged(TimeFlowNewMsgModelEvent event) {
      // Reset first, so any event that does not qualify below restores the plain label without a
      // count.
      append = "";
      int type = event.getType();
      // 事件类型为1时总是显示消息数，为2时仅在有消息时显示
      if (type == 1 
              || (type == 2 && newMsgModel.getMsgCount() > 0)) {
        // For example, three pending messages produce the label text followed by
        // <color>(3)</color>, while a type 1 event with zero messages still shows (0).
        append = "<color>(" + newMsgModel.getMsgCount() + ")" + "</color>";
      } 
      
      // The label change is queued onto the Swing event dispatch thread, because model events may
      // arrive from other threads.
      SwingUtilities.invokeLater(new Runnable() {
        
        @Override
        public void run() {
          btnNewMessage.setText(mUIAdapter
                  .getLocalString("TimeFlow_View_Toolbar_NewMessage")
                  + append);
          // Revalidation lets the toolbar resize the button when the count text changes its width.
          btnNewMessage.revalidate();
          btnNewMessage.repaint();
        } 
      });
    }
  }
}
