/*
 * Builds and shows the desktop window: startup sets the Metal look and feel and then runs
 * startDordenia. init creates the model, controller and action objects and stores the model in
 * DesktopUtils's static slot. startDordenia sizes the panes against the frame and picks the init
 * pane when no user is present or the session pane otherwise. It then calls createUserHeadIcon,
 * loadAppInformation, createTaskBar, setLayeredPane and setActionMap in that order before making
 * the frame visible. loadAppInformation creates shortcut panes by reflection from configuration
 * and sorts them into three lists, and setAppAreaPanel centres each list horizontally.
 */
package com.dordenia.framework.desktop.view;

import com.dordenia.framework.desktop.action.ODeskTopAction;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.base.view.OBaseDesktopApplication;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.base.view.OBaseDesktopLayeredPane;
import com.dordenia.framework.desktop.base.view.OBaseDesktopPane;
import com.dordenia.framework.desktop.controller.ODeskTopController;
import com.dordenia.framework.desktop.guide.DesktopGuidePage;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.taskbar.view.OTaskbar;
import com.dordenia.framework.desktop.utils.DesktopInformationLoad;
import com.dordenia.framework.desktop.utils.DesktopUtils;
import com.dordenia.framework.desktop.widget.view.OAppAreaPanel;
import com.dordenia.framework.desktop.widget.view.OShortcutMenuGlassPane;
import com.dordenia.framework.desktop.widget.view.OTimer;
import com.dordenia.framework.init.view.OInitDesktopPane;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.session.view.OSessionDesktopPane;
import com.dordenia.framework.setting.settingmanager.OSettingManager;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.res.layout.App;
import com.dordenia.framework.utils.res.layout.Desktopicon;
import com.dordenia.framework.utils.res.layout.PanelIndex;
import com.dordenia.framework.utils.res.layout.Shortcut;
import com.dordenia.framework.utils.res.layout.Shortcuts;
import com.dordenia.framework.widget.basic.OImgPanel;
import com.dordenia.framework.widget.basic.OLabel;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * 舞台界面 视图
 */
public class ODeskTopView extends OBaseDesktopApplication {
	// 声明日志 logger
	protected static Logger logger = OriLog.getLogger(ODeskTopView.class);
	/**
	 * Sized to the full screen in startDordenia, not to the frame, and added at BACKGROUND_LAYER
	 * so every other pane is drawn over it.
	 */
	private OImgPanel bkgPanel;// 桌面背景

	private ODeskTopController desktopController;
	private UIAdapterUtil adapter;//  界面适配获取工具
	private ODeskTopModel deskTopModel;// 桌面整体模型

	/**
	 * Installed into the frame by startDordenia; setLayeredPane adds every top-level pane to it.
	 */
	private OBaseDesktopLayeredPane layeredPane;//  分层面板
	/**
	 * Read once from the adapter and used twice: the desktop pane's height is the frame height
	 * minus this value, and the taskbar fills that bottom strip.
	 */
	private int taskBarHeight;// 任务栏高度
	
	/**
	 * Filled by loadAppInformation by shortcut type, with support in this list, core in the next
	 * and other in the third; setAppAreaPanel places each list in insertion order.
	 */
	private List<OAppShortCutBasePane> supportShortCutList = new ArrayList<OAppShortCutBasePane>();//  支持快捷方式列表
	private List<OAppShortCutBasePane> coreShortCutList = new ArrayList<OAppShortCutBasePane>();//  业务快捷方式列表
	private List<OAppShortCutBasePane> otherShortCutList = new ArrayList<OAppShortCutBasePane>();//  其它快捷方式列表
	/**
	 * The first shortcut of a type adds only its width, and each later one adds its width plus
	 * that type's spacing, so the sum is the full row width. For example, widths 80, 80 and 80
	 * with spacing 10 give 80 + 90 + 90 = 260.
	 */
	private int supportShortCutSumWidth = 0;//  支持快捷方式总宽度
	private int otherShortCutSumWidth = 0;//  其它快捷方式总宽度
	private int coreShortCutSumWidth = 0;//  业务快捷方式总宽度
	
	/**
	 * rectUsername and rectHead are set by createUserHeadIcon; only the y of rectOther is used,
	 * and loadAppInformation computes it.
	 */
	private Rectangle rectUsername;
	private Rectangle rectHead;
	private Rectangle rectOther;

	private DesktopInformationLoad desktopInformation;// 桌面信息加载工具类
	private OSettingManager settingManager;// 配置管理模型
	private ODeskTopAction oDeskTopAction;// 桌面动作

	/**
	 * JLayeredPane draws higher layer numbers above lower ones, so the final order is background,
	 * desktop, taskbar, menu, guide, session and then init on top. The background sits 10000 below
	 * FRAME_CONTENT_LAYER, which places it under the desktop pane.
	 */
	private static final Integer BACKGROUND_LAYER = JLayeredPane.FRAME_CONTENT_LAYER + (-10000);// 背景层
    private static final Integer DESKTOP_LAYER = JLayeredPane.FRAME_CONTENT_LAYER;// 舞台层
	private static final Integer TASKBAR_LAYER = JLayeredPane.DEFAULT_LAYER;// 任务栏层
	private static final Integer MENU_LAYER = JLayeredPane.DEFAULT_LAYER + 50;// 菜单层
	private static final Integer GUIDE_LAYER = JLayeredPane.DEFAULT_LAYER + 75;// 向导页层
	private static final Integer SESSION_LAYER = JLayeredPane.DEFAULT_LAYER + 100;// 会话层
	public static final Integer INIT_LAYER = JLayeredPane.DEFAULT_LAYER + 150;// 初始化层

	/**
	 * 初始化相关对象
	 *
	 * @功能 初始化相关对象
	 */
	private void init() {
		adapter = UIAdapterUtil.getInstance();
		deskTopModel = new ODeskTopModel();
		// Later code reaches this same model through DesktopUtils.getDeskTopModel.
		DesktopUtils.setDeskTopModel(deskTopModel);
		deskTopModel.setDeskTopView(this);
		desktopController = new ODeskTopController(deskTopModel, this);
		oDeskTopAction = new ODeskTopAction(deskTopModel, desktopController);
		deskTopModel.setDesktopFrame(new OBaseDesktopFrame());
		layeredPane = new OBaseDesktopLayeredPane();
		deskTopModel.setSessionDesktopPane(new OSessionDesktopPane());
		// The global image is cast to BufferedImage for OImgPanel, with white as its second
		// argument.
		bkgPanel = new OImgPanel((BufferedImage) adapter.getGlobalImage("/basic/background/background.png"),
				Color.WHITE);

		// The user comes from the system property "user" and can be null, which is the case that
		// creates the init pane below.
		DordeniaUser user = (DordeniaUser) DordeniaSystem.getInstance().getProperty("user");

		deskTopModel.setUser(user);
		// The init pane exists only when no user is logged in. Its presence later chooses the init
		// or the session branch in startDordenia, setLayeredPane and setActionMap.
		if (deskTopModel.getUser() == null) {// 当前无登录用户
			deskTopModel.setInitDesktopPane(new OInitDesktopPane());// 初始化桌面面板
		}

		deskTopModel.setDesktopPane(new OBaseDesktopPane());
		deskTopModel.setShortCutMenu(new OShortcutMenuGlassPane());
		taskBarHeight = adapter.getGlobalBaseSize("TASKBAR_HEIGHT");

		desktopInformation = new DesktopInformationLoad(); // 获得桌面标准化信息
		settingManager = new OSettingManager(desktopInformation.getDordeniaClients());

		deskTopModel.setGuidePage(new DesktopGuidePage());
		// The controller is told when the guide page changes.
		deskTopModel.getGuidePage().addGuidePageChangeListener(desktopController);// 设置向导页监听
	}

	/**
	 * 主函数：启动桌面
	 *
	 * @功能 启动
	 */
	private void startDordenia() {
		// Must run first, because every step below reads fields that init sets.
		init();

		deskTopModel.getDesktopFrame().setLayeredPane(layeredPane);// 设置层次面板
		// The desktop pane stops taskBarHeight above the frame bottom, leaving room for the
		// taskbar that createTaskBar places there.
		deskTopModel.getDesktopPane().setBounds(0, 0, deskTopModel.getDesktopFrame().getWidth(),
				deskTopModel.getDesktopFrame().getHeight() - taskBarHeight);
		deskTopModel.getDesktopFrame().setDesktopPane(deskTopModel.getDesktopPane());// 设置核心面板
		// The session and guide panes cover the whole frame, taskbar included.
		deskTopModel.getSessionDesktopPane().setBounds(0, 0, deskTopModel.getDesktopFrame().getWidth(),
				deskTopModel.getDesktopFrame().getHeight());
		deskTopModel.getGuidePage().setBounds(0, 0, deskTopModel.getDesktopFrame().getWidth(),
				deskTopModel.getDesktopFrame().getHeight());
		bkgPanel.setBorder(null);
		bkgPanel.setBounds(0, 0, adapter.screenWidth, adapter.screenHeight);
		if (deskTopModel.getInitDesktopPane() != null) {
			deskTopModel.getInitDesktopPane().setBounds(0, 0, deskTopModel.getDesktopFrame().getWidth(),
					deskTopModel.getDesktopFrame().getHeight());
			// With no user, the session pane is hidden and FrameManager is pointed at the init
			// pane; otherwise it is pointed at the session pane, which gets the current user.
			deskTopModel.getSessionDesktopPane().setVisible(false);
			FrameManager.getInstance().setDesktopPane(deskTopModel.getInitDesktopPane());
		} else {
			DordeniaUser user = (DordeniaUser) DordeniaSystem.getInstance().getProperty("user");

			deskTopModel.setUser(user);
			deskTopModel.getSessionDesktopPane().getSessionPanel().setUser(user);
			FrameManager.getInstance().setDesktopPane(deskTopModel.getSessionDesktopPane());
		}

		// Must come before loadAppInformation, because setAppAreaPanel reads the head, the name
		// label, rectHead and rectUsername. The taskbar must exist before setLayeredPane and
		// setActionMap use it.
		createUserHeadIcon();
		loadAppInformation();// 加载全部App应用的信息，即各桌面快捷方式
		createTaskBar();// 创建任务栏
		setLayeredPane();// 设置分层面板
		setActionMap();
		deskTopModel.getDesktopFrame().setVisible(true);
	}

	/**
	 * 任务栏的创建
	 *
	 * @功能 任务栏的创建
	 */
	private void createTaskBar() {

		deskTopModel.setTaskBar(new OTaskbar());
		// Placed at y = frame height minus taskBarHeight; a frame 800 high with a 40-pixel taskbar
		// gives y 760, where the desktop pane ends.
		deskTopModel.getTaskBar().setBounds(0, deskTopModel.getDesktopFrame().getHeight() - taskBarHeight,
				deskTopModel.getDesktopFrame().getWidth(),  taskBarHeight);
		// The timer reports to the taskbar's controller, and it is started here before the frame
		// is shown.
		OTimer timer = new OTimer();
		timer.addTimerChangerListener(deskTopModel.getTaskBar().getController());
		timer.start();
	}

	/**
	 * 设置分层面板
	 *
	 * @功能 将需要设置的面板添加到层次面板中
	 */
	private void setLayeredPane() {
		layeredPane.add(bkgPanel, ODeskTopView.BACKGROUND_LAYER);
		layeredPane.add(deskTopModel.getDesktopPane(), ODeskTopView.DESKTOP_LAYER);
		// Each app area panel goes into the desktop pane at layer -i, so panel 0 sits at layer 0
		// and each later panel lies lower.
		for (int i = 0; i < deskTopModel.getPanelAppPane().size(); i++) {
			OAppAreaPanel oAppAreaPanel = (OAppAreaPanel) deskTopModel.getPanelAppPane().get(i);
			deskTopModel.getDesktopPane().add(oAppAreaPanel, new Integer(-i));
		}
		
		layeredPane.add(deskTopModel.getTaskBar(), ODeskTopView.TASKBAR_LAYER);
		layeredPane.add(deskTopModel.getShortCutMenu(), ODeskTopView.MENU_LAYER);
		layeredPane.add(deskTopModel.getGuidePage(), ODeskTopView.GUIDE_LAYER);
		layeredPane.add(deskTopModel.getSessionDesktopPane(), ODeskTopView.SESSION_LAYER);
		// The init pane exists only when init found no user, so it is added only then, above the
		// session pane.
		if (deskTopModel.getInitDesktopPane() != null) {
			layeredPane.add(deskTopModel.getInitDesktopPane(), ODeskTopView.INIT_LAYER);
		}
	}

	/**
	 * 设置动作结构
	 *
	 * @功能 设置动作结构
	 */
	private void setActionMap() {
		// Every pane shares the same ODeskTopAction, which wraps this model and controller.
		if (deskTopModel.getInitDesktopPane() != null) {
			deskTopModel.getInitDesktopPane().getInitPane().setActionMap(oDeskTopAction);
		}
		deskTopModel.getSessionDesktopPane().getSessionPanel().setActionMap(oDeskTopAction);
		deskTopModel.getDesktopPane().setActionMap(oDeskTopAction);
		deskTopModel.getTaskBar().setActionMap(oDeskTopAction);
		deskTopModel.getShortCutMenu().setActionMap(oDeskTopAction);
	}

	/**
	 * 加载全部App应用的信息
	 *
	 * @功能 加载全部App应用的信息
	 */
	private void loadAppInformation() {
		// Each PanelIndex carries a position and the desktop icons it lists.
		List<PanelIndex> dordeniaClients = desktopInformation.getDesktopPanelIndexs().getPanelIndexs();
		// Holds the last jar name added, so consecutive icons from the same jar add its URL once;
		// a jar that reappears after a different one is added again.
		String beforLibPath = "";//  上一次的jar库配置路径
		try {
			// 设置Other位置
			rectOther = new Rectangle();
			//计算快捷菜单第二行的y坐标
			rectOther.y = adapter.screenHeight - taskBarHeight - desktopInformation.getDesktopBasesize("DESKTOP_OTHER_HEIGHT") - 8*desktopInformation.getDesktopBasesize("SPACING");
			//初始化快捷方式区域面板
			deskTopModel.setPanelAppPane(1);
			// Only one area panel is created, and shortcuts from every panel index go into it.
			deskTopModel.getPanelAppPane().add(new OAppAreaPanel(this));
			
			for (int i = 0; i < dordeniaClients.size(); i++) {
				// Each panel index resets the bounds of that single panel to its own x and y, so
				// the last index's position is the one kept.
				PanelIndex panelIndex = dordeniaClients.get(i);
				
				((OAppAreaPanel)deskTopModel.getPanelAppPane().get(0)).setBounds(panelIndex.getX(), panelIndex.getY(), deskTopModel.getDesktopFrame().getWidth(), deskTopModel.getDesktopFrame().getHeight() - taskBarHeight);
				for (int j = 0; j < panelIndex.getDesktopicon().size(); j++) {
					// Any exception while handling one icon is logged, and the loop moves on to
					// the next icon.
					try {
					Desktopicon desktopicon = (Desktopicon) panelIndex.getDesktopicon().get(j);
					App registryApp = desktopInformation.getRegistryApp(desktopicon.getAppname());
					String appName = registryApp.getName();
					
					if(!beforLibPath.equals(registryApp.getAppClient().getLib())){
						// Builds a file URL as the working directory plus "\lib\" plus the app's
						// jar name and passes it to DordeniaUtil.addURL before the shortcut
						// classes are loaded by name below.
						URL url = new URL("file:" + System.getProperty("user.dir") + "\\lib\\" + registryApp.getAppClient().getLib());
						DordeniaUtil.addURL(url);
					}
					beforLibPath = registryApp.getAppClient().getLib();
                    
					Shortcut shortcut;
					Shortcuts shortcuts = registryApp.getAppClient().getShortcuts();
					String[] shortcutName;//  快捷方式事件类路径的各段
					for (int h = 0; h < shortcuts.getShortcut().size(); h++) {
						shortcut = (Shortcut) shortcuts.getShortcut().get(h);
						// A shortcut matches when the last dot-separated segment of its class path
						// equals the icon's name; for example, path a.b.MailShortcut matches an
						// icon named MailShortcut.
						shortcutName = shortcut.getPath().split("\\.");
						if (shortcutName[shortcutName.length - 1].equals(desktopicon.getName())) {
							//核心区快捷方式
							if("core".equals(shortcut.getType())){
								Class cls = null;
								try {
									// The continue in this catch moves to the next shortcut of the
									// same app.
									cls = Class.forName(shortcut.getPath());
								} catch (Exception ex) {
									logger.error(OriLog.logStack(ex));
									// An unloadable class only skips this shortcut. A failure in
									// newInstance or the cast goes to the per-icon catch, which
									// skips the rest of this icon only.
									continue;
								}
								OAppShortCutBasePane oAppShortCut = (OAppShortCutBasePane)cls.newInstance();
								oAppShortCut.setAppName(appName);
								Rectangle rectCore = new Rectangle();
								// Core shortcuts get a y halfway above the other row, pushed down
								// by 23 spacings. With rectOther.y 600, height 100 and SPACING 4,
								// the y is (600 - 100) / 2 + 92 = 342.
								rectCore.y = (rectOther.y - oAppShortCut.getComHeight()) / 2 + desktopInformation.getDesktopBasesize("SPACING") * 23;
								// The x taken from the icon's reference point is temporary,
								// because setAppAreaPanel replaces it when it centres the row.
								oAppShortCut.setBounds(new Rectangle(desktopicon.getReferencepoint().getX().intValue(), rectCore.y, oAppShortCut.getComWidth(), oAppShortCut.getComHeight()));
								if(coreShortCutSumWidth == 0){
									coreShortCutSumWidth = oAppShortCut.getComWidth();
								}else{
									coreShortCutSumWidth += (oAppShortCut.getComWidth() + desktopInformation.getDesktopBasesize("DESKTOP_CORE_SPACING"));
								}
								coreShortCutList.add(oAppShortCut);
								// Only shortcuts that supply a listener are added to the model's
								// controller list.
								if (oAppShortCut.getShortCutListener() != null) {
									deskTopModel.getShortCutControllerList().add(oAppShortCut.getShortCutListener());
								}
							}else if("support".equals(shortcut.getType())){//  支持区快捷方式
								Class cls = null;
								try {
									cls = Class.forName(shortcut.getPath());
								} catch (Exception ex) {
									logger.error(OriLog.logStack(ex));
									continue;
								}
								OAppShortCutBasePane oAppShortCut = (OAppShortCutBasePane)cls.newInstance();
								oAppShortCut.setAppName(appName);
								
								// Support shortcuts take both x and y from the reference point;
								// the y is kept and the x is later replaced by centring.
								oAppShortCut.setBounds(new Rectangle(desktopicon.getReferencepoint().getX().intValue(), desktopicon.getReferencepoint().getY().intValue(), oAppShortCut.getComWidth(), oAppShortCut.getComHeight()));
								
								if(supportShortCutSumWidth == 0){
									supportShortCutSumWidth = oAppShortCut.getComWidth();
								}else{
									supportShortCutSumWidth += (oAppShortCut.getComWidth() + desktopInformation.getDesktopBasesize("DESKTOP_SUPPORT_SPACING"));
								}
								supportShortCutList.add(oAppShortCut);
								if (oAppShortCut.getShortCutListener() != null) {
									deskTopModel.getShortCutControllerList().add(oAppShortCut.getShortCutListener());
								}
								
							}else if("other".equals(shortcut.getType())){//  其它快捷方式
								Class cls = null;
								try {
									cls = Class.forName(shortcut.getPath());
								} catch (Exception ex) {
									logger.error(OriLog.logStack(ex));
									continue;
								}
								OAppShortCutBasePane oAppShortCut = (OAppShortCutBasePane)cls.newInstance();
								oAppShortCut.setAppName(appName);
								// Other shortcuts share the row at rectOther.y.
								oAppShortCut.setBounds(new Rectangle(desktopicon.getReferencepoint().getX().intValue(), rectOther.y, oAppShortCut.getComWidth(), oAppShortCut.getComHeight()));
								if(otherShortCutSumWidth == 0){
									otherShortCutSumWidth = oAppShortCut.getComWidth();
								}else{
									otherShortCutSumWidth += (oAppShortCut.getComWidth() + desktopInformation.getDesktopBasesize("DESKTOP_OTHER_SPACING"));
								}
								otherShortCutList.add(oAppShortCut);
								if (oAppShortCut.getShortCutListener() != null) {
									deskTopModel.getShortCutControllerList().add(oAppShortCut.getShortCutListener());
								}
							}
						}
					}
					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
					}
					
				}
			}
			
			// Runs after every icon is read, when the three width sums are final; the areas are
			// placed first and added to the panel after.
			OAppAreaPanel oAppAreaPanel = (OAppAreaPanel) deskTopModel.getPanelAppPane().get(0);
			// 依次布置支持区(0)、其它区(1)、核心区(2)
			for (int i = 0; i < 3; i++) {
				setAppAreaPanel(oAppAreaPanel, i);
			}
			oAppAreaPanel.addComponents();
		} catch (Exception ex) {
			// A failure outside the per-icon try, such as in the panel index list, ends loading of
			// all remaining shortcuts and is only logged.
			logger.error(OriLog.logStack(ex));
		}

	}
	/**
	 * 设置程序相关面板展示格式
	 *
	 * @功能 设置程序相关面板展示格式
	 * @param oAppAreaPanel 区域面板
	 * @param areaPanelIndex 区域面板下标
	 */
	private void setAppAreaPanel(OAppAreaPanel oAppAreaPanel,int areaPanelIndex){
		if(2 == areaPanelIndex){
			//中间快捷方式x起点
			int corePanelX = (oAppAreaPanel.getWidth() - coreShortCutSumWidth)/2;
			for(int i=0;i<coreShortCutList.size();i++){
				OAppShortCutBasePane oAppShortCut = coreShortCutList.get(i);
				// Keeps the y that loadAppInformation set and replaces only the x.
				oAppShortCut.setBounds(corePanelX,oAppShortCut.getY(),oAppShortCut.getWidth(),oAppShortCut.getHeight());
				// Gives the panel each shortcut's final bounds, before addComponents runs.
				oAppAreaPanel.setCompParams(oAppShortCut,oAppShortCut.getBounds());
				corePanelX += (oAppShortCut.getComWidth() + desktopInformation.getDesktopBasesize("DESKTOP_CORE_SPACING"));
			}
		}else if (0 == areaPanelIndex){
			//支持区快捷方式x起点
			int supportPanelX = (oAppAreaPanel.getWidth() - supportShortCutSumWidth)/2;
			for(int i=0;i<supportShortCutList.size();i++){
				OAppShortCutBasePane oAppShortCut = supportShortCutList.get(i);
				oAppShortCut.setBounds(supportPanelX,oAppShortCut.getY(),oAppShortCut.getWidth(),oAppShortCut.getHeight());
				oAppAreaPanel.setCompParams(oAppShortCut,oAppShortCut.getBounds());
				supportPanelX += (oAppShortCut.getComWidth() + desktopInformation.getDesktopBasesize("DESKTOP_SUPPORT_SPACING"));
			}
			// The head icon and user-name label are registered during the support pass, using the
			// rectangles from createUserHeadIcon.
			oAppAreaPanel.setCompParams(deskTopModel.getHead(),rectHead);
			oAppAreaPanel.setCompParams(deskTopModel.getLblUserName(),rectUsername);
			
		}else if (1 == areaPanelIndex){
			// Uses the same centring as the core row, with the other spacing.
			int otherPanelX = (oAppAreaPanel.getWidth() - otherShortCutSumWidth)/2;
			for(int i=0;i<otherShortCutList.size();i++){
				OAppShortCutBasePane oAppShortCut = otherShortCutList.get(i);
				oAppShortCut.setBounds(otherPanelX,oAppShortCut.getY(),oAppShortCut.getWidth(),oAppShortCut.getHeight());
				oAppAreaPanel.setCompParams(oAppShortCut,oAppShortCut.getBounds());
				otherPanelX += (oAppShortCut.getComWidth()+ desktopInformation.getDesktopBasesize("DESKTOP_OTHER_SPACING"));
			}
		}
	}	

	/**
	 * 关闭应用程序时候调用
	 *
	 * @功能 关闭当前应用程序类时候被调用的方法
	 */
	protected void shutdown() {
	}

	/**
	 * 直接启动事件处理代码，
	 *
	 * @功能 直接启动事件处理代码
	 */
	protected void startup() {
		try {
			// The look and feel is set before startDordenia creates any component; if it fails,
			// the error is logged and startup goes on.
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");

		} catch (Exception ex) {
			logger.error(ex);
		}
		logger.info("start load desktop");
		startDordenia();// 主函数：启动桌面
		logger.info("end load desktop");
	}
	
	/**
	 * 创建用户头象
	 *
	 * @功能 创建用户头象
	 */
	private void createUserHeadIcon(){
		BufferedImage headIcon = null;
		// The stored head image is used only when a user exists and has non-empty head bytes;
		// otherwise the default head image is loaded.
		if(deskTopModel.getUser() != null && deskTopModel.getUser().getUserhead() != null && deskTopModel.getUser().getUserhead().length > 0){
			headIcon = OFileTool.bytesToImage(deskTopModel.getUser().getUserhead());
		}
		deskTopModel.setHead(new OUserHeadIcon(deskTopModel.getDesktopPane()));
		if (headIcon != null) {
			deskTopModel.getHead().setImage(headIcon);
		} else {
			deskTopModel.getHead().setImage(adapter.getGlobalImage("/basic/head/head.png"));
		}
		deskTopModel.getHead().setIsNeedClick(true);
		Font font = adapter.getGlobalFont("BODY_FONT");
		deskTopModel.setLblUserName(new OLabel());
		deskTopModel.getLblUserName().setFont(font);
		
		rectHead = adapter.getGlobalBlockParams("DESKTOP.USERHEAD");
		int lblUserNameWidth = 0;
		int lblUserNameHeight = adapter.getStringH(adapter.getGlobalFont("BODY_FONT"));
		// The label ends left of the head: x = screen width - 11 spacings - head width - label
		// width. On a screen 1280 wide with SPACING 4 and a head 60 wide, x = 1280 - 44 - 60 - 0 =
		// 1176, and the label shares the head's y.
		rectUsername = new Rectangle(adapter.screenWidth - 11*adapter.getGlobalBaseSize("SPACING") - rectHead.width- lblUserNameWidth, rectHead.y, lblUserNameWidth, lblUserNameHeight);
	}
	
}
