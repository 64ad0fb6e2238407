/*
 * Builds the explorer frame and routes external navigation and document requests into its model.
 * init sizes a null-layout work pane from the adapter's screen sizes and fills it with a
 * navigation animation pane, a hidden table pane, a waiting spinner, an introduction shortcut and
 * an input-blocking glass pane, then wires controllers to the model, toolbar and panes. location
 * and perceptAction each return early when the frame is locked, the model is updating or the
 * static ExplorerUIModel.running flag is set; otherwise they set that flag and change the model
 * path. Closing first closes every merged OISEditor frame, and if any refuse, a confirm dialog can
 * force the close. After the close, the executer undoes each static registration made in
 * initControllers and clears the static instance.
 */
package com.dordenia.app.explorer.percept;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.apputil.ExplorerUtil;
import com.dordenia.app.explorer.percept.apputil.MethodSpacExecuter;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.controller.BusinessOperationController;
import com.dordenia.app.explorer.percept.controller.ExternalController;
import com.dordenia.app.explorer.percept.controller.NavegateController;
import com.dordenia.app.explorer.percept.controller.OTabbedPaneController;
import com.dordenia.app.explorer.percept.controller.PerceptFrameUIController;
import com.dordenia.app.explorer.percept.introduce.IntroduceAppEnter;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.percept.sync.ExplorerDataSyncController;
import com.dordenia.app.explorer.percept.view.DataShowPanel;
import com.dordenia.app.explorer.percept.view.MainPanel;
import com.dordenia.app.explorer.percept.view.NavigationPanel;
import com.dordenia.app.explorer.percept.view.PerceptToolBar;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.basic.controller.UserChangeController;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.WindowFrameManager;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class PerceptFrame extends OAppFrame {

	/**
	 * Static handle to the live frame: init sets it, the close executer reads it, and doAfterClose
	 * sets it back to null; building a second frame overwrites it.
	 */
	private static PerceptFrame perceptFrame=null;
	
	private ExplorerModel model;
	/** 工作区面板 */
	private MainPanel workPane;
	/** 数据展示面板 */
	private DataShowPanel dataShowPane;
	/** 工具栏面板 */
	private PerceptToolBar toolBar;
	/** 看板面板 */
	private NavigationPanel navigationPane;
	/** 界面控制 */
	private PerceptFrameUIController uiController;
	/** 业务控制 */
	private BusinessOperationController businessController;
	private ExternalController externalController;
	private NavegateController navegateController;
	private OTabbedPaneController tabbedPaneController;
	/** 适配工具 */
	private UIAdapterUtil adapter;
	/** 加载动画 */
	private OWaiting waiting;
	
	private OBaseFrameExecuter executer;
	protected static Logger logger = OriLog.getLogger(PerceptFrame.class);
	protected static UserLogger userLogger = OriLog.getUserLogger("OriExplorer");
	private JPanel glassPane;
	private int frameWidth;
	private int frameHeight;
	private int taskBarHeight;
	private UserChangeController userChangeController;
	/**
	 * Passes null, so selectedWhenMaximum keeps the superclass default.
	 */
	public PerceptFrame(){
		this(null);
	}
	
	public PerceptFrame(Object[] objs){
		super("", "OriExplorerFrame", false, true);	
		// Only a non-null Boolean in the first slot is read; any other first value is ignored.
		if(objs != null && objs[0] != null && objs[0] instanceof Boolean){
			boolean selectedWhenMaximum = ((Boolean)objs[0]).booleanValue();
			this.setSelectedWhenMaximum(selectedWhenMaximum);
		}
		init();
		// 统计用户操作
		userLogger.record(UserLogger.UserAction.openApp);
	}
	
	/**
	 * Order matters: frame sizes must be read before initWorkPane sizes the panes, and initToolBar
	 * and initWorkPane must both run before initControllers, which attaches listeners to the
	 * toolbar and casts both panes.
	 */
	private void init(){
		setPerceptFrame(this);
		this.model = new ExplorerModel();
		this.adapter = UIAdapterUtil.getInstance();
		frameWidth = adapter.getFrameWidth();
		frameHeight = adapter.getFrameHeight();
		taskBarHeight = adapter.getTaskBarHeight();
		initFrameExecuter();
		this.setFrameExecuter(executer);
		this.setFrameIcon(new ImageIcon(this.adapter.getLocalImage("/explorer/logo/pips.png")));
		this.setTitle(this.adapter.getGlobalString("Global_Topic_Pips"));
		initWorkPane();
		initToolBar();
		initControllers();
	}
	
	private void initFrameExecuter() {
		// doBeforeClose only logs; doAfterClose undoes, in turn, the listener, thread and
		// static-state setup made while the frame was open.
		executer = new OBaseFrameExecuter(){			
			@Override
			public void doBeforeClose() {//关闭前
				logger.info("perceptframe close");
				userLogger.record(UserLogger.UserAction.closeApp);
			}
			
			@Override
			public void doAfterClose() {//关闭后
				// Removes the listener added in initControllers from the static OISEditorProcessor
				// registry, so later editor events no longer reach this frame.
				OISEditorProcessor.removeExplorerListener(getPerceptFrame().getExternalController());
				// The cast holds because initDataShowPane always builds a TableShowPane.
				TableShowPane showPane = (TableShowPane)dataShowPane;
				Map<String,OIsListPane> tableMap = showPane.getTableMap();
				Iterator iter = tableMap.entrySet().iterator();
				OIsListPane isListPane = null;
				Map.Entry entry = null;
				// Stops thumbnail loading in every list pane held by the table map.
				while(iter.hasNext()){
					entry = (Map.Entry) iter.next();
					isListPane = (OIsListPane) entry.getValue();
					isListPane.getModel().stopLoadThumbnail();
				}
				MethodSpacExecuter.clearExecuter();
				AnimationPane animPane = (AnimationPane)getPerceptFrame().getNavigationPane();
				animPane.getFirstCircle().clearAnimation();
				animPane.getSecondCircle().clearAnimation();
				animPane.clearAnimation();
				// Resets the static busy flag so location and perceptAction in a later frame are
				// not blocked.
				ExplorerUIModel.running=false;
				model.getUimodel().clear();
				ExplorerDataSyncController.clearInstance();
				CloudUserManageService.getInstance().removeUserChangedListener(userChangeController);
				// Cleared last, because the steps above reach the frame through getPerceptFrame.
				perceptFrame=null;
			}
		};	
	}
	/**
	 * 点击关闭对应的操作
	 */
	@Override
	public void close() {
		// The close button always asks child editors whether they may close.
		doCloseApp(true);
	}
	
	/**
	 * super.close runs only when closeAllISEditor reports success; passing false closes every
	 * editor without asking it.
	 */
	public void doCloseApp(boolean checkChildrenCanClose){		
		boolean closeAllISEditor = closeAllISEditor(checkChildrenCanClose);
		if (closeAllISEditor) {
			// Re-enables closing, which closeAllISEditor turns off when an earlier attempt found
			// refusing editors.
			this.setCloseEnabled(true);
			super.close();
		}
	}
	
	
	/**
	 * Returns true when no merged OISEditor frames exist or none counted as refusing, and false
	 * after showing the confirm dialog. Frames are walked from last to first; in window mode each
	 * goes straight to WindowFrameManager with no check.
	 */
	public boolean closeAllISEditor(boolean checkChildrenCanClose){
		List<OBaseFrame> allMergedFrameList = FrameUtil.getAllMergedFrameList("OISEditor");
		if(allMergedFrameList!=null && !allMergedFrameList.isEmpty()){
			OBaseFrame frame = null;
			int canNotCloseFrameCount = 0;
			List<OBaseFrame> canNotCloseFrameList = new ArrayList<OBaseFrame>();
			for(int i=allMergedFrameList.size()-1;i>=0;i--){
				frame = allMergedFrameList.get(i);
				if(showInWindow){
					WindowFrameManager.getInstance().closeFrame(frame);
				}else{
					// An editor is asked only when checks are requested and its executer exists
					// with before-close enabled; in every other case it is closed directly.
					if (checkChildrenCanClose && frame.getFrameExecuter()!=null && frame.getFrameExecuter().isDoBeforeCloseEnabled()) {
						if (frame.getFrameExecuter().canClose()) {
							// Disables before-close so closing through FrameManager does not run
							// the editor's own before-close step again.
							frame.getFrameExecuter().setDoBeforeCloseEnabled(false);//不开启关闭前操作
							frame.setCloseEnabled(true);
							FrameManager.getInstance().closeFrame(frame);
						} else {	
							// The frame joins the list before the check. With an editor E and its
							// dialog D: D alone gives count 1; then E is found as D's owner, so
							// the count stays 1.
							canNotCloseFrameList.add(frame);
							if(!hasOwnedRelation(frame, canNotCloseFrameList)){
								canNotCloseFrameCount++;
							}
						}
					}else{
						if(frame.getFrameExecuter()!=null){
							frame.getFrameExecuter().setDoBeforeCloseEnabled(false);//不开启关闭前操作
						}
						frame.setCloseEnabled(true);
						FrameManager.getInstance().closeFrame(frame);
					}
				}
			}
			// Keeps this frame open and lets the user choose to force the close.
			if(canNotCloseFrameCount>0){
				this.setCloseEnabled(false);//不关闭
				confirmDoClose(canNotCloseFrameCount);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Whether the frame is owned by, or owns, another frame of the list (an editor and its own
	 * dialog that refuse together count once).
	 */
	private boolean hasOwnedRelation(OBaseFrame frame, List<OBaseFrame> frames) {
		// Compares by identity, skips the frame itself and tests ownership both ways.
		for (OBaseFrame other : frames) {
			if (other != frame && (other == frame.getFrameOwner() || frame == other.getFrameOwner())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The localized pattern gets the title, the refusing count, then the title again.
	 */
	public void confirmDoClose(int canNotCloseFrameCount) {
		String confirmMsg = String.format(
				adapter.getLocalString("AppClosePips_Tip_ConfirmMsg"),
				this.getTitle(),
				canNotCloseFrameCount,
				this.getTitle());		
		OConfirmFrame confirmFrame = new OConfirmFrame(
				adapter.getGlobalString("Global_Title_Alert"), 
				this.getFrameClass(), 
				confirmMsg,
				OConfirmFrame.ConfirmType.CONFIRM,
				new boolean[]{true, true, false}){
					@Override
					public void btnOkClick() {
						// Here super.close closes the confirm dialog itself; the frame is then
						// closed again with checks turned off.
						super.close();	
						PerceptFrame.this.doCloseApp(false);									
					}	
		};
		confirmFrame.getBtnYes().setText(adapter.getGlobalString("AppClose_Button_DoClose"));
		confirmFrame.open();
		// Locks the dialog to this frame after it opens.
		confirmFrame.lockFrame(this);
	}
	
	/**
	 * 初始化工作面板
	 */
	private void initWorkPane(){
		this.workPane = new MainPanel();
		// Null layout: every child is placed by setBounds from the adapter sizes. Children go in
		// with the layer constants DEFAULT, PALETTE, DRAG and POPUP as constraints.
		this.workPane.setLayout(null);
		this.setWorkPane(this.workPane);
		initWaiting();
		initNavigationPane();
		initDataShowPane();
		initIntroductionShorcut();
		initGlassPane();
	}
	
	/**
	 * 设置转圈
	 */
	private void initWaiting() {
		waiting = new OWaiting("");
		// Example: for a frame of 1200 by 800, the box is 400 by 160 at (400, 213): centred
		// across, and in the upper third by integer division.
		int width = frameWidth/3;
		int height= frameHeight/5;
		waiting.setBounds((frameWidth - width)/2, (frameHeight - height)/3, width, height);
		waiting.setVisible(false);
		this.workPane.add(waiting,JLayeredPane.DRAG_LAYER);
	}

	/**
	 * 初始化数据展示面板
	 */
	private void initDataShowPane(){
		this.dataShowPane = new TableShowPane(model);
		// Example: a height of 800 gives 800*0.6-20 = 460; the pane stays hidden until it is shown
		// elsewhere.
		this.dataShowPane.setBounds(0, 0, frameWidth, (int)(frameHeight*0.6 - 20));
		this.dataShowPane.setVisible(false);
		this.workPane.add(this.dataShowPane,JLayeredPane.PALETTE_LAYER);
	}
	
	/**
	 * 初始化看板
	 */
	private void initNavigationPane(){
		this.navigationPane = new AnimationPane(model);
		((AnimationPane)this.navigationPane).setMainFrame(this);
		
		// Height is the frame minus the task bar, the top work pane and the title bar.
		this.navigationPane.setBounds(0, 0, frameWidth, frameHeight-taskBarHeight - adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")
						-adapter.getGlobalBaseSize("TITLEBAR_HEIGHT"));
		this.workPane.add(this.navigationPane,JLayeredPane.DEFAULT_LAYER);
	}
	
	/**
	 * 初始化应用简介入口
	 */
	private void initIntroductionShorcut(){
		IntroduceAppEnter shorcutButton = new IntroduceAppEnter();
		Dimension btnSize = shorcutButton.getPreferredSize();
		// x is 70% of the width. The button's bottom sits one taskBarHeight above the navigation
		// pane's bottom edge, since this y subtracts the task bar twice.
		shorcutButton.setBounds(frameWidth*7/10,
								frameHeight-taskBarHeight*2-adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")
								-adapter.getGlobalBaseSize("TITLEBAR_HEIGHT")-btnSize.height,
								btnSize.width,
								btnSize.height);
		this.workPane.add(shorcutButton, JLayeredPane.POPUP_LAYER);
	}
	
	/**
	 * 初始化工具条
	 */
	private void initToolBar(){
		toolBar = new PerceptToolBar(this);
		this.setToolBar(toolBar);
	}
	
	/**
	 * 初始化控制器
	 */
	private void initControllers(){
		// The UI controller follows model changes; the other controllers listen to the toolbar,
		// the table pane, its tab list and the animation pane.
		uiController = new PerceptFrameUIController(this);
		model.addExplorerModelListener(uiController);
		
		businessController = new BusinessOperationController(this);
		toolBar.addListener(businessController);
		((TableShowPane)dataShowPane).addIsListViewListener(businessController);
		((TableShowPane)dataShowPane).addIsListPaneModelListener(businessController);
		
		tabbedPaneController = new OTabbedPaneController(this);
		((TableShowPane)dataShowPane).addActionListener(tabbedPaneController);
		((TableShowPane)dataShowPane).getTabbedpane().getTablist().addItemSelectionListener(tabbedPaneController);
		
		navegateController = new NavegateController(navigationPane);
		((AnimationPane)navigationPane).addNavegationListener(navegateController);
		toolBar.getUpper().addActionListener(navegateController);
		externalController = new ExternalController(this);
		// Registered on a static processor, so doAfterClose must remove it.
		OISEditorProcessor.addExplorerListener(externalController);
		
		// Called for its effect; the returned instance is not kept here, and doAfterClose calls
		// clearInstance.
		ExplorerDataSyncController.getInstance(this);
		
		userChangeController = new UserChangeController();
		// Removed in doAfterClose so the user-change service does not keep calling a closed frame.
		CloudUserManageService.getInstance().addUserChangedListener(userChangeController);
	}
	
	
	/**
	 * Navigates straight to a path taken from obj[0], which must be a String or null. Returns
	 * early on empty arguments, a locked frame, a model update or a set running flag, and none of
	 * those returns changes the flag.
	 */
	public void location(Object[] obj) {
		logger.info("location,explorer direct navigation");
		if(obj==null || obj.length == 0){
			return;
		}
		
		if(isFrameLocking()){
			return;
		}
		
		String path = (String)obj[0];
		logger.info("location,path="+path);
		
		/**
		 * 如果正在刷新分类或者其里面的是空间、项目、工程等信息，就不执行切换类别
		 */
		if(model.getUimodel().isUpdate()){
			logger.info("model.getUimodel().isUpdate() is true,return");
			return;
		}
		if(ExplorerUIModel.isRunning()){
			logger.info("ExplorerUIModel.isRunning() is true,return");
			return;
		}
		ExplorerUIModel.running=true;
		
		// An empty path reuses the desktop ball's current category, so the path is not really
		// switched.
		if(path == null || path.equals("")) {
			PerceptBall destopBall = PerceptBall.getDesktopBall();
			path = ExplorerUtil.getCategary(destopBall.getCutCategory());
			logger.info("categary is not change,no animation,path="+path);
		}else{
			//获取当前路径下的节点信息
			Percnode percNode = OISEditorProcessor.getPercNode("1", PercNodeHelper.getNodeidByPath(path), false, false, true);
			if(percNode==null || percNode.isIsDisabled()){// 节点不存在或已禁用时，定位至所属根目录
				path = PercNodeHelper.getRootPath(path);
			}
		}
		// Marks the change as direct before changePath notifies the model's listeners.
		model.getUimodel().setDirect(true);
		model.changePath(path);//根据path控制这个UI对象的改变
		logger.info("model.changePath path="+path);
	}
	
	@SuppressWarnings({ "unchecked", "unused" })
	public synchronized void perceptAction(final Object[] objs){
		logger.info("perceptAction");
		if(objs==null || objs.length==0){
			logger.info("Object[] objs is empty,return");
			return;
		}
		
		Object obj = objs[0];
		if(isFrameLocking()){
			ExplorerUIModel.running=false;
			return;
		}
		if(obj==null){
			logger.info("obj is null,return");
			return;
		}
		
		if(model.getUimodel().isUpdate()){
			logger.info("model.getUimodel().isUpdate() is true,return perceptAction "+obj.toString());
			return;
		}
		if(ExplorerUIModel.isRunning()){
			logger.info("ExplorerUIModel.isRunning() is true,return perceptAction "+obj.toString());
			return;
		}
		ExplorerUIModel.running=true;
		
		/**避免多次执行*/
		boolean flag=true;
		int i=0;
		// Spins with no sleep until the flag is cleared or i reaches 10000. The flag was set true
		// just above, so without another thread it runs the full 10000 passes.
		while(flag){
			i++;
			if(ExplorerUIModel.isRunning() && i!=10000){
				
			}else{
				flag=false;
			}
		}
		ExplorerUIModel.running=true;
		
		/**这个地方传递的是个hashmap*/
		if(obj instanceof HashMap){
			logger.info("Analytic parameter,obj  instanceof HashMap ");
			HashMap<String, Object> map = (HashMap<String, Object>)obj;
			String path = (String)map.get("percpath");
			logger.info("percpath = "+path);
			// A missing or empty path clears the running flag and stops.
			if(path==null || path.equals("")){
				ExplorerUIModel.running=false;
				return;
			}else{
				logger.info("init model");
				
				Object actionObj = map.get("actiontype");
				if(actionObj!=null){
					// The action type is matched against the lowercased enum names, plus the
					// literal "attach_wholecreate". An unknown type runs no action, but the path
					// still changes below.
					String actionType = actionObj.toString().toLowerCase();
					/**导入*/
					if(actionType.equals(OISEditorType.IMPORT.toString().toLowerCase())){
						// Import reads "filePath" and a Boolean "issequence", which defaults to
						// false when absent.
						Object data = map.get("data");
						logger.info("actionType=IMPORT,data="+data);
						if(data!=null){
							HashMap<String, Object> datamap = (HashMap<String, Object>)data;
							String filePath = (String)datamap.get("filePath");
							boolean isSequence = false;
							Object sequence = datamap.get("issequence");
							if(sequence!=null){
								isSequence = (Boolean)sequence;
							}
							importIs(path,filePath,isSequence);
							
							logger.info("IMPORT,path="+path+",filepath="+filePath+",isSequence="+isSequence);
							
							sequence = null;
							data = null;
							filePath = null;
						}
					/**打开*/
					}else if(actionType.equals(OISEditorType.OPEN.toString().toLowerCase())){
						Object data = map.get("data");
						logger.info("actionType=OPEN,data="+data);
						if(data!=null){
							HashMap<String, Object> datamap = (HashMap<String, Object>)data;
							List<String> ids = (List<String>)datamap.get("ids");
							HashMap<String, String> tpids = (HashMap<String, String>)datamap.get("tpids");
							/** 含有message时，打开并添加联系人 **/
							if(datamap.containsKey("message")){
								TransMessage message = (TransMessage)datamap.get("message");
								businessController.showISViewerAndAddContact(ids, tpids,path,null,message);
								logger.info("OPEN AND ADD CONTACT,ids="+ids);
							} else {
								showISViewer(ids, tpids,path);
								logger.info("OPEN,ids="+ids+",tpids="+tpids+",SwitchPath="+path);
							}
							
							
							ids = null;
							tpids = null;
							data = null;
							
							// Marks the model as located after opening.
							model.getUimodel().setLocate(true,null);
						}
					/**打开并创建或查看讨论组*/
					} else if(actionType.equals(OISEditorType.OPEN_AND_COMMU.toString().toLowerCase())){
						Object data = map.get("data");
						logger.info("actionType=OPEN,data="+data);
						if(data!=null){
							HashMap<String, Object> datamap = (HashMap<String, Object>)data;
							List<String> ids = (List<String>)datamap.get("ids");
							HashMap<String, String> tpids = (HashMap<String, String>)datamap.get("tpids");
							// When absent, "openAndCreateCommu" defaults to false, so the existing
							// discussion is shown.
							boolean openAndCreateCommu = false;
							Object objHasOpenCreateCommu = datamap.get("openAndCreateCommu");
							if(objHasOpenCreateCommu != null){
								openAndCreateCommu = (Boolean)objHasOpenCreateCommu;
							}
							if (openAndCreateCommu) {
								businessController.showISViewerAndCreateCommu(ids, tpids,path,null);
							}else{
								businessController.showISViewerAndLookCommu(ids, tpids,path,null);
							}
							logger.info("OPEN,ids="+ids+",tpids="+tpids+",SwitchPath="+path);
							
							
							ids = null;
							tpids = null;
							data = null;
							
							model.getUimodel().setLocate(true,null);
						}
					/**自由创建*/
					}else if(actionType.equals(OISEditorType.FREE_CREATE.toString().toLowerCase())){
						Object data = map.get("data");
						logger.info("actionType=FREE_CREATE,data="+data);
						if(data!=null){
							HashMap<String, Object> datamap = (HashMap<String, Object>)data;
							// The caller supplies a ready editor, which is owned by this frame so
							// the ownership checks in closeAllISEditor see it. Its view reports to
							// externalController.
							OISEditor window = (OISEditor)datamap.get("window");
							window.setFrameOwner(this);
							window.active();
							window.getView().addISEditorListener(externalController);
							
							data = null;
						}
					/**整体创建*/
					}else if(actionType.equals(OISEditorType.WHOLE_CREATE.toString().toLowerCase())){
						Object data = map.get("data");
						logger.info("actionType=WHOLE_CREATE,data="+data);
						if(data!=null){
							HashMap<String, Object> datamap = (HashMap<String, Object>)data;
							HashMap<String, Object> initdata = (HashMap<String, Object>)datamap.get("initdata");
							businessController.newISViewer(initdata,OISEditorType.WHOLE_CREATE);
							
							logger.info("WHOLE_CREATE,initdata="+initdata);
							data = null;
						}
					/**附件整体创建*/
					}else if(actionType.equals("attach_wholecreate")){
						Object data = map.get("data");
						logger.info("actionType=attach_wholecreate,data="+data);
						if(data!=null){
							HashMap<String, Object> datamap = (HashMap<String, Object>)data;
							HashMap<String, Object> initdata = (HashMap<String, Object>)datamap.get("initdata");
							// Makes the same WHOLE_CREATE call as the branch above.
							businessController.newISViewer(initdata,OISEditorType.WHOLE_CREATE);
							
							logger.info("attach_wholecreate,initdata="+initdata);
							data = null;
						}
					}
					
					actionObj = null;
				}
				
				// For every non-empty path, whether or not an action matched, the background is
				// changed and repainted before the direct path change.
				model.getUimodel().changeBackground(path);//这里是更改背景颜色之类的
				((AnimationPane)navigationPane).getBackgroundPane().repaint();
				
				/**
				 * 设置为直接跳转
				 */
				model.getUimodel().setDirect(true);
				model.changePath(path);
				logger.info("model.changepath,path="+path);
				obj = null;
				path = null;
				
			}
		}
	}
	
	
	/**
	 * Polls the update flag every 100 ms, at most 9 times (about 900 ms), and always returns true.
	 * An interrupt is logged without counting, so that pass is tried again.
	 */
	private boolean modelUpdate(){
		boolean update=true;
		int updatei=1;
		while(update){
			if(model.getUimodel().isUpdate() && updatei!=10){
				try {
					Thread.sleep(100);
					updatei++;
				} catch (InterruptedException e) {
					logger.error(OriLog.logStack(e));
				}
			}else{
				update=false;
			}
		}
		return true;
	}
	
	
	
	/**
	 * 打开文档查看
	 * @param ids
	 * @param tpids
	 * @param switchpath
	 */
	private void showISViewer(List<String> ids,HashMap<String, String> tpids,String switchpath){
		// Passes null as the fourth argument to the business controller.
		businessController.showISViewer(ids, tpids,switchpath,null);
	}
	
	/**
	 * Delegates to the business controller.
	 */
	private void newISViewer(String path, String fileType,OISEditorType iseType) {
		businessController.newISViewer(path, fileType, iseType);
	}
	
	/**
	 * 导入文件
	 * @param percpath
	 * @param filepaths
	 * @param issequence
	 */
	private void importIs(String percpath,String filepaths,boolean issequence){
		// The file path string goes unchanged to the business controller.
		businessController.importIs(percpath, filepaths, issequence);
	}
	
	
	
	public ExplorerModel getModel() {
		return model;
	}
	

	public void setModel(ExplorerModel model) {
		this.model = model;
	}

	@Override
	public MainPanel getWorkPane() {
		return workPane;
	}

	public DataShowPanel getDataShowPane() {
		return dataShowPane;
	}

	public NavigationPanel getNavigationPane() {
		return navigationPane;
	}

	public BusinessOperationController getBusinessController() {
		return businessController;
	}

	public ExternalController getExternalController() {
		return this.externalController;
	}
	
	public PerceptToolBar getPercToolBar() {
		return toolBar;
	}
	
	public  OWaiting getWaiting() {
		return waiting;
	}

	/**
	 * Returns null before the first construction and after doAfterClose.
	 */
	public static PerceptFrame getPerceptFrame() {
		return perceptFrame;
	}

	public static void setPerceptFrame(PerceptFrame perceptFrame) {
		PerceptFrame.perceptFrame = perceptFrame;
	}
	
	/**
	 * The empty listeners consume mouse and key events while the glass pane is visible, so nothing
	 * beneath it reacts. Turning off focus traversal keys keeps Tab from moving focus away.
	 */
	private void initGlassPane(){
		// 屏蔽鼠标事件和键盘事件
		glassPane = new JPanel();
		glassPane.setOpaque(false);
		glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
		glassPane.addMouseListener(new MouseAdapter(){});
		glassPane.addMouseMotionListener(new MouseMotionAdapter(){});
		glassPane.addKeyListener(new KeyAdapter(){});
		glassPane.setFocusTraversalKeysEnabled(false);
		glassPane.addComponentListener(new ComponentAdapter(){
			public void componentShown(ComponentEvent evt) {
				// This calls the frame's own requestFocusInWindow, so the frame takes the input
				// focus when the glass pane appears.
				requestFocusInWindow();//获得输入焦点
			}
		});
		this.setGlassPane(this.glassPane);
	}
	
	/**
	 * Each call empties the glass pane and resets its layout. The given component goes in the
	 * middle 40% column, pushed down by the toolbar height; show sets the visibility of both.
	 */
	public void showSyncState(boolean show, JComponent syncState){
		glassPane.removeAll();
		glassPane.setLayout(new MigLayout("insets 0", "0[30%!]0[40%!]0[30%!]0", "[]"));
		glassPane.add(syncState, "cell 1 0, w 40%, gaptop" + this.getToolBar().getHeight());
		this.getGlassPane().setVisible(show);
		syncState.setVisible(show);
		glassPane.revalidate();
		
	}
}
