/*
 * Builds the desktop main window in stages that must run in order: init_1 through init_5, then
 * show. init_1 creates the shared model, controller, action object, main frame and layered pane.
 * init_2 and init_3 decide the entrance type and create the panes. init_4 sizes those panes to the
 * frame and switches to the init, session or desktop pane that matches the entrance type. init_5
 * loads the shortcut icons into three centered rows, builds the taskbar, stacks every pane into
 * the layered pane by layer and hands one ODeskTopAction to each pane.
 */
package com.dordenia.framework.desktop.view;

import com.dordenia.framework.config.service.UserConfigService;
import com.dordenia.framework.desktop.action.ODeskTopAction;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.ODesktopManager;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.base.view.OBaseDesktopLayeredPane;
import com.dordenia.framework.desktop.base.view.OBaseDesktopPane;
import com.dordenia.framework.desktop.controller.ODeskTopController;
import com.dordenia.framework.desktop.guide.DesktopGuidePage;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.msgcenter.comp.MessagePop;
import com.dordenia.framework.desktop.taskbar.view.OTaskbar;
import com.dordenia.framework.desktop.utils.DesktopHandler;
import com.dordenia.framework.desktop.utils.DesktopInformationLoad;
import com.dordenia.framework.desktop.widget.view.OAppAreaPanel;
import com.dordenia.framework.desktop.widget.view.ODesktopDragPane;
import com.dordenia.framework.desktop.widget.view.OShortcutMenuGlassPane;
import com.dordenia.framework.desktop.widget.view.OSysDragPane;
import com.dordenia.framework.desktop.widget.view.OTimer;
import com.dordenia.framework.init.view.OInitDesktopPane;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.session.view.OSessionDesktopPane;
import com.dordenia.framework.setting.settingmanager.OSettingManager;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.res.layout.App;
import com.dordenia.framework.utils.res.layout.Desktopicon;
import com.dordenia.framework.utils.res.layout.PanelIndex;
import com.dordenia.framework.utils.res.layout.Shortcut;
import com.dordenia.framework.utils.res.layout.Shortcuts;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.model.OHrefModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class ODeskTopView
{
    //桌面日志
    private Logger logger = OriLog.getLogger(ODeskTopView.class);
    
    // 背景面板
    private OImagePanel bkgPanel;
    
    // 桌面控制器
    private ODeskTopController desktopController;
    
    // 界面适配信息
    private UIAdapterUtil adapter;
    
    //桌面模型
    private ODeskTopModel deskTopModel;
    
    //桌面分层面板
    private OBaseDesktopLayeredPane layeredPane;
    
    // 任务栏高度
    private int taskBarHeight;
    
    //快速启动应用列表
    private List<OAppShortCutBasePane> supportShortCutList = new ArrayList<OAppShortCutBasePane>();
    /**
     * These three lists are filled by loadAppInformation according to the shortcut type "support",
     * "core" or "other". setAppAreaPanel then lays out each list as one horizontally centered row,
     * in the order the shortcuts were added.
     */
    private List<OAppShortCutBasePane> coreShortCutList = new ArrayList<OAppShortCutBasePane>();
    private List<OAppShortCutBasePane> otherShortCutList = new ArrayList<OAppShortCutBasePane>();
    
    //快速启动区域模块总宽
    private int supportShortCutSumWidth = 0;
    /**
     * Each sum holds the full width of its row including gaps. The first shortcut adds only its
     * width, and each later one adds its width plus the spacing for that type. For example, widths
     * 80, 80 and 80 with a spacing of 20 give 280. The value 0 marks a row that has no shortcuts
     * yet.
     */
    private int otherShortCutSumWidth = 0;
    private int coreShortCutSumWidth=0;
    
    //用户名、用户头像
    private Rectangle rectUsername;
    /**
     * rectHead and rectUsername are filled by createUserHeadIcon and read by setAppAreaPanel for
     * row 0, so createUserHeadIcon must run before loadAppInformation.
     */
    private Rectangle rectHead;
    /**
     * Only the y value is used. It is the fixed top of the "other" row and also the base from
     * which the core row's y is computed.
     */
    private Rectangle rectOther;//对应区域Y值
    
    
    //桌面信息
    private  DesktopInformationLoad desktopInformation;
    //设置管理器组件
    private OSettingManager settingManager;
    //桌面操作相关
    private ODeskTopAction oDeskTopAction;
   // 背景图层
    private static final Integer BACKGROUND_LAYER = JLayeredPane.FRAME_CONTENT_LAYER - 10000;
    // 桌面图层
    private static final Integer DESKTOP_LAYER = JLayeredPane.FRAME_CONTENT_LAYER;
    // 任务栏图层
    private static final   Integer TASKBAR_LAYER = JLayeredPane.DEFAULT_LAYER;
    // 桌面右键菜单图层
    private static final Integer MENU_LAYER = JLayeredPane.DEFAULT_LAYER + 50;
    // 系统引导页图层
    private static final Integer GUIDE_LAYER = JLayeredPane.DEFAULT_LAYER + 75;
    // 会话桌面页图层
    private static final Integer SESSION_LAYER = JLayeredPane.DEFAULT_LAYER + 100;
    // 系统迁移桌面页图层
    public static final Integer INIT_LAYER = JLayeredPane.DEFAULT_LAYER + 150;
    // 锁屏桌面页图层
    public static final Integer LOCKSCREEN_LAYER = JLayeredPane.DEFAULT_LAYER + 200;
    
    //入口类型 
    private int entranceType=0; // 0-系统迁移页面 1-云用户桌面 2-桌面
    
    /**
     * The Metal look and feel is set before any component is created, so every pane built later
     * uses it. A failure is only logged, and construction goes on with the current look and feel.
     */
    public ODeskTopView()
    {
        try
        {
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        }
        catch (Exception ex)
        {
            logger.error(ex);
        }
    }
    
    /**
     * This stage must run first, because every later stage reads the model, the adapter or the
     * layered pane that it creates.
     */
    public void init_1()
    {
        this.adapter = UIAdapterUtil.getInstance();
        this.deskTopModel=new ODeskTopModel();
        // The model is published through the DesktopHandler singleton and linked back to this view
        // before the controller and the action object are built around it.
        DesktopHandler.getInstance().setDeskTopModel(this.deskTopModel);
        this.deskTopModel.setDeskTopView(this);
       
        // The controller is built before the action object because ODeskTopAction takes both the
        // model and the controller.
        this.desktopController=new ODeskTopController(this.deskTopModel,this);
        
        this.oDeskTopAction=new ODeskTopAction(this.deskTopModel,this.desktopController);
        
       // 主窗体
        OBaseDesktopFrame mainFrame = new OBaseDesktopFrame();

        // The model stores the frame, and the frame is also registered under the system property
        // "mainframe".
        this.deskTopModel.setDesktopFrame(mainFrame);
        DordeniaSystem.getInstance().putProperty("mainframe",mainFrame); //平台级别可以获取的窗体对象
        
        // 初始化分层面板
        this.layeredPane = new OBaseDesktopLayeredPane();
    }
    
    /**
     * Sets up the background panel and picks entranceType. With a current cloud user it picks 1.
     * Otherwise, when "isnewuser" is TRUE, it picks 0. Otherwise, when the local user has no last
     * login device id, it picks 0. In every other case it picks 2. Only type 0 creates the init
     * pane.
     */
    public void init_2()
    {
        
        // 创建背景图片面板
        bkgPanel = new OImagePanel();
        // The background colour shows wherever the top and bottom images, anchored at the center
        // top and center bottom, do not cover the panel.
        bkgPanel.setBackground(this.adapter.getGlobalColor("BLUE_BACKGROUND_COLOR"));
        
        // 设置背景图片
        BufferedImage lightTopImage = (BufferedImage)this.adapter.getGlobalImage("/basic/background/light_background_top.png");
       
        BufferedImage lightBottomImage = (BufferedImage)this.adapter.getGlobalImage("/basic/background/light_background_bottom.png");
        bkgPanel.addImagePiece(lightTopImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_TOP);
        bkgPanel.addImagePiece(lightBottomImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_BOTTOM);
        
        // 设置背景面板尺寸
        
        bkgPanel.setWholeBgSize(new Dimension(this.adapter.getGlobalBaseSize("DESKTOP_BACKGROUND_IMG_WIDTH"),
            this.adapter.getGlobalBaseSize("DESKTOP_BACKGROUND_IMG_HEIGHT")));
        
        // Both current users are read once here. pipsUser is dereferenced only when there is no
        // cloud user and the user is not new, so in that case it must not be null.
        DordeniaCloudUser cluodUser =CloudUserManageService.getInstance().getCurrentUser();
        PipsUser pipsUser =PipsUserManageService.getInstance().getCurrentUser();
        
        if (cluodUser == null)
        {
            // 当前未登录用户
            // 判断系统首次登录
            Boolean isNewUser = (Boolean)DordeniaSystem.getInstance().getProperty("isnewuser");
            // This compares identity with Boolean.TRUE, so it matches only the canonical TRUE
            // instance, such as an autoboxed true. A null or missing property falls to the else
            // branch.
            if (isNewUser == Boolean.TRUE)
            {
                // 首次登录用户，启动云用户登录/注册引导页面
                
                this.entranceType=0; //系统迁移页面
                // The init pane is registered under the name "init", which init_4 later switches
                // to when entranceType is 0.
                this.deskTopModel.setInitDesktopPane(new OInitDesktopPane());
                
                FrameManager.getInstance().addDesktopPane("init", this.deskTopModel.getInitDesktopPane());
            }
            else
            {
                // 非新用户， 判断本地登录用户是否存在
                if (pipsUser.getLastLoginDeviceId() == null || pipsUser.getLastLoginDeviceId().isEmpty())
                {
                    // 本地无历史登录用户，启动系统迁移过程页面
                    
                    this.entranceType=0; //系统迁移页面
                    this.deskTopModel.setInitDesktopPane(new OInitDesktopPane());
                    
                    FrameManager.getInstance().addDesktopPane("init", this.deskTopModel.getInitDesktopPane());
                }
                else
                {
                    // 本地存在用户，直接进入系统
                  
                    this.entranceType=2; //直接进入桌面
                }
            }
        }
        else
        {
            //当前已存在云用户登录，直接启动该云用户桌面
           
            this.entranceType=1; //存在云账号登录
            
            // The cloud user is stored early so that createUserHeadIcon in init_5 can read its
            // head image. For types 0 and 2 the model user is not set here.
            this.deskTopModel.setUser(cluodUser);
        }
        
    }
    
    /**
     * Creates the panes that every entrance type needs, whatever init_2 chose.
     */
    public void init_3()
    {
        
        this.deskTopModel.setSessionDesktopPane(new OSessionDesktopPane());
        // The names "session" and "desktop" are the keys that init_4 passes to
        // switchToDesktopPane.
        FrameManager.getInstance().addDesktopPane("session", this.deskTopModel.getSessionDesktopPane());
        
        // 桌面页
        this.deskTopModel.setDesktopPane(new OBaseDesktopPane());
        FrameManager.getInstance().addDesktopPane("desktop", this.deskTopModel.getDesktopPane());
        
        // 创建桌面右键菜单页面
        this.deskTopModel.setShortCutMenu(new OShortcutMenuGlassPane());
        // 任务栏高度
         this.taskBarHeight = this.adapter.getTaskBarHeight();
        
        //获取桌面信息加载器
        desktopInformation =new DesktopInformationLoad();
        //初始化设置管理器,数据写入
        settingManager= new OSettingManager(desktopInformation.getDordeniaClients());
        
       // 创建系统引导页图层
        this.deskTopModel.setGuidePage(new DesktopGuidePage());
        // The controller is notified of guide page changes.
        this.deskTopModel.getGuidePage().addGuidePageChangeListener(this.desktopController);
    }
    
    /**
     * Needs the frame size to be final. The desktop pane is shortened by the taskbar height so
     * that the taskbar fits beneath it. For example, a frame 1080 high with a 40 high taskbar
     * gives a desktop pane 1040 high. The session, lock screen, guide, init and background panes
     * cover the whole frame.
     */
    public void init_4()
    {
        // 初始化主窗体
        this.deskTopModel.getDesktopFrame().setLayeredPane(layeredPane);
        
        // 创建桌面页
        this.deskTopModel.getDesktopPane().setBounds(0,
            0,
            this.deskTopModel.getDesktopFrame().getWidth(),
            this.deskTopModel.getDesktopFrame().getHeight() - taskBarHeight);
        
        // The sized desktop pane is handed to the frame after its bounds are set.
        this.deskTopModel.getDesktopFrame().setDesktopPane(this.deskTopModel.getDesktopPane());
        
        this.deskTopModel.getSessionDesktopPane().setBounds(0,
            0,
            this.deskTopModel.getDesktopFrame().getWidth(),
            this.deskTopModel.getDesktopFrame().getHeight());
        // The lock screen pane comes from FrameManager rather than the model and is sized like the
        // other full-frame panes.
        FrameManager.getInstance()
            .getLockFullScreenDesktopPane()
            .setBounds(0,
                0,
                this.deskTopModel.getDesktopFrame().getWidth(),
                this.deskTopModel.getDesktopFrame().getHeight());
        
        // 系统引导页面
        this.deskTopModel.getGuidePage()
            .setBounds(0,
                0,
                this.deskTopModel.getDesktopFrame().getWidth(),
                this.deskTopModel.getDesktopFrame().getHeight());
        
        // The drag panes are created for any value other than "full", including a null value.
        // setLayeredPane adds them only when getSysDragPane is not null.
        String configValue = UserConfigService.getInstance().getConfigValue("ui_frame_style");
        if (!"full".equals(configValue))
        {
            // 创建拖拽面板
            OSysDragPane sysDragPane = new OSysDragPane(this.deskTopModel.getDesktopFrame());
            // The system drag pane and the desktop drag pane are both built on the main frame.
            this.deskTopModel.setSysDragPane(sysDragPane);
            
            
            this.deskTopModel.setDesktopDragPane(new ODesktopDragPane(this.deskTopModel.getDesktopFrame()));
        }
        // 无边界
        bkgPanel.setBorder(null);
        // 设置位置
        bkgPanel.setBounds(0,
            0,
            this.deskTopModel.getDesktopFrame().getWidth(),
            this.deskTopModel.getDesktopFrame().getHeight());
        
        // 默认显示初始化页面
        if (entranceType == 0)
        {
            // The init pane exists only for entrance type 0, because only init_2 creates it, and
            // only on that path.
            this.deskTopModel.getInitDesktopPane()
                .setBounds(0,
                    0,
                    this.deskTopModel.getDesktopFrame().getWidth(),
                    this.deskTopModel.getDesktopFrame().getHeight());
            FrameManager.getInstance().switchToDesktopPane("init");
            
            // Entrance type 0 is reached either as a new user or as a not-new user without a last
            // login device. Upgrade handling runs only in the second case, and only when the
            // property is exactly the Boolean.FALSE instance.
            Boolean isNewUser = (Boolean)DordeniaSystem.getInstance().getProperty("isnewuser");
            if (isNewUser == Boolean.FALSE)
            {
                // 处理第一次升级桌面的情况
                this.deskTopModel.getInitDesktopPane().getInitPane().handleForUpgradeUser();
            }
        }
        else if (entranceType == 1)
        {
            // 默认显示会话页面
            DordeniaCloudUser user =CloudUserManageService.getInstance().getCurrentUser();
            // The current cloud user is read again and passed to both the model and the session
            // panel before the session pane is shown.
            this.deskTopModel.setUser(user);
            this.deskTopModel.getSessionDesktopPane().getSessionPanel().setUser(user);
            
            FrameManager.getInstance().switchToDesktopPane("session");
            
            Boolean isNewUser = (Boolean)DordeniaSystem.getInstance().getProperty("isnewuser");
            // For a cloud user who is not new but whose local user has no last login device id,
            // the session panel runs its upgrade handling.
            if (isNewUser == Boolean.FALSE)
            {
                PipsUser pipsUser =PipsUserManageService.getInstance().getCurrentUser();
                if (pipsUser.getLastLoginDeviceId() == null || pipsUser.getLastLoginDeviceId().isEmpty())
                {
                    // 处理第一次升级桌面用户的情况
                    this.deskTopModel.getSessionDesktopPane().getSessionPanel().handleForUpgradeUser();
                }
            }
            
        }
        else if (entranceType == 2)
        {
            // 直接进入桌面
            FrameManager.getInstance().switchToDesktopPane("desktop");
        }
        
    }
    /**
     * The order matters. The head icon sets rectHead and rectUsername for the app area layout.
     * loadAppInformation fills the app area list that setLayeredPane adds. The taskbar must exist
     * before setLayeredPane and setActionMap use it.
     */
    public void init_5()
    {
        // 创建头像、用户名
        createUserHeadIcon();
        // 加载桌面信息
        loadAppInformation();
        // 创建任务栏
        createTaskBar();
        // 组装桌面
        setLayeredPane();
        // 添加关联action
        setActionMap();
    }
    
    /**
     * Call this after all init stages. Only entrance type 2, which goes straight to the desktop,
     * runs directEnter once the frame is visible.
     */
    public void show()
    {
        
        this.deskTopModel.getDesktopFrame().setVisible(true);
        if (entranceType == 2)
        {
            this.oDeskTopAction.directEnter();
        }
    }
    
    // ==================================================================
    // 以下为初始化中调用过程
    // ==================================================================
    
    /**
     * 创建任务栏
     */
    private void createTaskBar()
    {
        
        // The taskbar is as wide as the frame and starts at y = frameHeight - taskBarHeight, which
        // is exactly the bottom edge of the desktop pane sized in init_4.
        this.deskTopModel.setTaskBar(new OTaskbar());
        
        //宽与主桌面同宽,位于主桌面底部
        this.deskTopModel.getTaskBar().setBounds(0,
            this.deskTopModel.getDesktopFrame().getHeight() - taskBarHeight,
            this.deskTopModel.getDesktopFrame().getWidth(),
            taskBarHeight);
        
        //实例化时间器
        OTimer timer = new OTimer();
        // The taskbar's controller is the timer's listener, so it receives each change once start
        // is called.
        timer.addTimerChangerListener(this.deskTopModel.getTaskBar().getController());
        //时间器启动,刷新时间
        timer.start();
    }
    
    /**
     * 组装层级界面
     */
    private void setLayeredPane()
    {
       
        // 1.背景
        this.layeredPane.add(bkgPanel, BACKGROUND_LAYER);
        // 2.桌面页
        this.layeredPane.add(this.deskTopModel.getDesktopPane(), DESKTOP_LAYER);
        
        //添加应用快捷键
        for (int i = 0; i < this.deskTopModel.getPanelAppPane().size(); i++)
        {
            // App area panel i is added to the desktop pane with the constraint -i, so panel 0
            // gets 0 and each later panel gets a lower value.
            OAppAreaPanel oAppAreaPanel = this.deskTopModel.getPanelAppPane().get(i);
            this.deskTopModel.getDesktopPane().add(oAppAreaPanel, new Integer(-i));
        }
        
        // 4.任务栏
        this.layeredPane.add(this.deskTopModel.getTaskBar(), TASKBAR_LAYER);

        //消息弹出框
        MessagePop popPane = MessagePop.getInstance();
        // The message pop shares the taskbar layer.
        this.layeredPane.add(popPane, TASKBAR_LAYER);
        // 5.桌面右键菜单
        this.layeredPane.add(this.deskTopModel.getShortCutMenu(), MENU_LAYER);
        // 7.系统引导页面
        this.layeredPane.add(this.deskTopModel.getGuidePage(), GUIDE_LAYER);
        
        
        // The session pane sits above the menu and guide layers. The init and lock screen panes,
        // added below, sit higher still.
        this.layeredPane.add(this.deskTopModel.getSessionDesktopPane(), SESSION_LAYER);
        // 9.系统迁移桌面页
        if (this.deskTopModel.getInitDesktopPane() != null)
        {
            // Added only when init_2 created the init pane.
            this.layeredPane.add(this.deskTopModel.getInitDesktopPane(), INIT_LAYER);
        }
        // 10.锁屏桌面页
        this.layeredPane.add(FrameManager.getInstance().getLockFullScreenDesktopPane(), LOCKSCREEN_LAYER);

        // 11.自由拖拽
        if (this.deskTopModel.getSysDragPane() != null)
        {
            // Added only when init_4 created the drag panes. The desktop drag pane goes inside the
            // desktop pane with the constraint -1. The system drag pane and its hide panel go on
            // DRAG_LAYER above every other layer used here.
            this.deskTopModel.getDesktopPane().add(this.deskTopModel.getDesktopDragPane(), new Integer(-1));
            this.layeredPane.add(this.deskTopModel.getSysDragPane(), JLayeredPane.DRAG_LAYER);
            this.layeredPane.add(this.deskTopModel.getSysDragPane().getHidePanel(), JLayeredPane.DRAG_LAYER);
        }
    }
    
    /**
     * 为各个组件设置actionMap
     */
    private void setActionMap()
    {
        // 添加系统迁移面板的actionMap
        if (this.deskTopModel.getInitDesktopPane() != null)
        {
            // The same ODeskTopAction instance is given to every pane. The init pane gets it only
            // when it exists.
            this.deskTopModel.getInitDesktopPane().getInitPane().setActionMap(oDeskTopAction);
        }
        //登陆成功界面
        this.deskTopModel.getSessionDesktopPane().getSessionPanel().setActionMap(oDeskTopAction);
        //桌面
        this.deskTopModel.getDesktopPane().setActionMap((oDeskTopAction));
        //任务栏
        this.deskTopModel.getTaskBar().setActionMap(oDeskTopAction);
        //右键菜单页
        this.deskTopModel.getShortCutMenu().setActionMap(oDeskTopAction);
    }
    
    /** 
     *  加载桌面信息（中间图标、快捷键）
     */
    private void loadAppInformation()
    {
        // Each PanelIndex lists desktop icons. Each icon names a registered app whose shortcuts
        // are matched against the icon name.
        List<PanelIndex> dordeniaClients=desktopInformation.getDesktopPanelIndexs().getPanelIndexs();
        // Holds the lib of the last icon processed. Consecutive icons from the same lib add its
        // URL only once, but a lib that comes back after another one is added again.
        String beforLibPath = "";
        // An exception for one icon, such as a malformed URL, a class that cannot be instantiated
        // or cast, or a null registered app, is logged and skips that icon only.
        try
        {
            rectOther =new Rectangle();
            // The "other" row sits above the taskbar, leaving room for its height and 8 spacings.
            // For example, a frame 1080 high, a taskbar 40 high, DESKTOP_OTHER_HEIGHT 100 and
            // SPACING 5 give 1080 - 40 - 100 - 40 = 900.
            rectOther.y=this.adapter.getFrameHeight()-taskBarHeight-desktopInformation.getDesktopBasesize("DESKTOP_OTHER_HEIGHT")
                    -8*desktopInformation.getDesktopBasesize("SPACING");
        
            //初始化第一个 AppPanel
        this.deskTopModel.setPanelAppPane(1);
        // A single app area panel, index 0, receives every shortcut. The layout code below always
        // reads index 0.
        this.deskTopModel.getPanelAppPane().add(new OAppAreaPanel(this));
      
        //遍历客户程序，将其桌面信息获取
        for(int i=0;i<dordeniaClients.size();i++)
        {
            // Each PanelIndex resets the bounds of panel 0 to its own x and y, with the frame
            // width and the frame height minus the taskbar. With several entries, the last one
            // decides.
            PanelIndex panelIndex= dordeniaClients.get(i);
            //设置第一个绝对面板大小及属性
            this.deskTopModel.getPanelAppPane().get(0).setBounds(panelIndex.getX(), panelIndex.getY(), 
                    this.deskTopModel.getDesktopFrame().getWidth(), this.deskTopModel.getDesktopFrame().getHeight() -taskBarHeight);
            
            for(int j=0;j<panelIndex.getDesktopicon().size();j++)
            {
               try
               {
               // Everything for one icon is inside this try, so a failing icon is logged and the
               // next icon is processed.
               Desktopicon desktopicon = panelIndex.getDesktopicon().get(j);
               
               //获取已经注册的所对应的应用  
               App registryApp =desktopInformation.getRegistryApp(desktopicon.getAppname());
               // A null registered app throws here and is caught by the per-icon catch.
               String appName = registryApp.getName();// appname
               
               //加载程序相关JAR包,与上一个相同则跳过
               if (!beforLibPath.equals(registryApp.getAppClient().getLib()))
               {
                   // The jar path is the working directory plus "\lib\" plus the app's lib name.
                   // For example, a directory C:\app and a lib a.jar give file:C:\app\lib\a.jar.
                   URL url = new URL("file:" + System.getProperty("user.dir")+"\\lib\\" + registryApp.getAppClient().getLib());
                 
                   // The jar is added through DordeniaUtil.addURL before Class.forName below looks
                   // up any shortcut class of this app.
                   DordeniaUtil.addURL(url);
               }
               // The cache is updated after every icon, whether or not a URL was added.
               beforLibPath = registryApp.getAppClient().getLib();

               Shortcuts shortcuts =registryApp.getAppClient().getShortcuts();
               
               //获取快捷方式信息
               for(int h=0;h<shortcuts.getShortcut().size();h++)
               {
                 Shortcut shortcut=shortcuts.getShortcut().get(h); 
                 // A shortcut matches when the last dot-separated part of its class path equals
                 // the icon name. For example, "a.b.MailShortCut" matches the icon "MailShortCut".
                 // Every matching shortcut creates its own instance.
                 String[] shortcutName=shortcut.getPath().split("\\.");
                 if(shortcutName[shortcutName.length-1].equals(desktopicon.getName()))
                 {
                     //核心应用快捷按钮 
                    if("core".equals(shortcut.getType()))
                     {
                        // 取得Shortcut类继承的ShortCut
                         Class cls = null;
                         try
                         {
                             // If the class cannot be found, the continue skips only this shortcut
                             // and moves on to the next h. The icon and its other shortcuts are
                             // still processed.
                             cls = Class.forName(shortcut.getPath());
                         }
                         catch (Exception ex )
                         {
                             logger.error(OriLog.logStack(ex));
                             continue;
                           
                         }
                        // The class must have a public no-arg constructor and extend
                        // OAppShortCutBasePane. Otherwise the exception reaches the per-icon catch
                        // and skips this icon.
                        OAppShortCutBasePane oAppShortCut = (OAppShortCutBasePane)cls.newInstance();
                        // Every created shortcut is given the name of the registered app, not the
                        // icon name.
                        oAppShortCut.setAppName(appName);
                        
                        //核心应用，inner居中排列
                        Rectangle rectCore=new Rectangle();
                        // Core shortcuts are placed vertically between the top and the "other"
                        // row, then shifted down by 23 spacings. For example, rectOther.y 900,
                        // height 120 and SPACING 5 give 390 + 115 = 505, using integer division.
                        rectCore.y=(rectOther.y-oAppShortCut.getComHeight())/2+desktopInformation.getDesktopBasesize("SPACING")*23;
                        // The x taken from the reference point is temporary, because
                        // setAppAreaPanel later replaces it to center the row. The y and the size
                        // are kept.
                        oAppShortCut.setBounds(new Rectangle(desktopicon.getReferencepoint().getX().intValue(),rectCore.y,
                                oAppShortCut.getComWidth(), oAppShortCut.getComHeight()));

                        // Accumulates the core row width. The gap is added only between shortcuts,
                        // so n shortcuts add n-1 gaps.
                        if(this.coreShortCutSumWidth==0)
                        {
                            this.coreShortCutSumWidth=oAppShortCut.getComWidth();
                        }
                        else
                        {
                            //快捷模块累加总宽度
                            this.coreShortCutSumWidth=this.coreShortCutSumWidth+oAppShortCut.getComWidth()+desktopInformation.getDesktopBasesize("DESKTOP_CORE_SPACING");
                        }
                            
                        // The listener is recorded in the model's controller list only when the
                        // shortcut provides one.
                        this.coreShortCutList.add(oAppShortCut);
                          // 快捷方式监听
                        if(oAppShortCut.getShortCutListener()!=null)
                            this.deskTopModel.getShortCutControllerList().add(oAppShortCut.getShortCutListener());
                     }
                     //支撑应用快捷按钮
                     else if("support".equals(shortcut.getType()))
                     {
                         
                         // 取得Shortcut类继承的ShortCut
                         Class cls = null;
                         try
                         {
                             cls = Class.forName(shortcut.getPath());
                         }
                         catch (Exception ex)
                         {
                             logger.error(OriLog.logStack(ex));
                             continue;
                         }
                         // The cast fails if the class does not extend OAppShortCutBasePane. That
                         // exception reaches the per-icon catch and skips this icon.
                         OAppShortCutBasePane oAppShortCut = (OAppShortCutBasePane)cls.newInstance();
                         oAppShortCut.setAppName(appName);
                         
                         // Support shortcuts take both x and y from the reference point, and the x
                         // is later replaced by centering.
                         oAppShortCut.setBounds(new Rectangle(desktopicon.getReferencepoint().getX().intValue(),desktopicon.getReferencepoint().getY().intValue(), 
                                 oAppShortCut.getComWidth(), oAppShortCut.getComHeight()));
                         
                         if(this.supportShortCutSumWidth==0)
                         {
                             this.supportShortCutSumWidth=oAppShortCut.getComWidth();
                         }
                         else
                         {
                             //快捷模块累加总宽度
                             this.supportShortCutSumWidth=this.supportShortCutSumWidth+oAppShortCut.getComWidth()+desktopInformation.getDesktopBasesize("DESKTOP_SUPPORT_SPACING");
                         }
                         
                         //支撑应用，按照配置文件完成 cell 排列
                         this.supportShortCutList.add(oAppShortCut);
                         // 快捷方式监听
                         if(oAppShortCut.getShortCutListener()!=null)
                             this.deskTopModel.getShortCutControllerList().add(oAppShortCut.getShortCutListener());
                     }
                     //其他应用快捷按钮 
                     else if("other".equals(shortcut.getType()))
                     {
                         // 取得Shortcut类继承的ShortCut
                         Class cls = null;
                         try
                         {
                             cls = Class.forName(shortcut.getPath());
                         }
                         catch (Exception ex)
                         {
                             logger.error(OriLog.logStack(ex));
                             continue;
                         }
                         OAppShortCutBasePane oAppShortCut = (OAppShortCutBasePane)cls.newInstance();
                         // Other shortcuts use the fixed row y from rectOther, and only x comes
                         // from the reference point until centering.
                         oAppShortCut.setAppName(appName);
                         //固定高度，按X轴分布
                         oAppShortCut.setBounds(new Rectangle(desktopicon.getReferencepoint().getX().intValue(),rectOther.y,
                                 oAppShortCut.getComWidth(), oAppShortCut.getComHeight()));
                         
                         
                         // Accumulates the width of the "other" row with its own spacing key.
                         if(this.otherShortCutSumWidth==0)
                         {
                             this.otherShortCutSumWidth=oAppShortCut.getComWidth();
                         }
                         else
                         {
                             //快捷模块累加总宽度
                             this.otherShortCutSumWidth=this.otherShortCutSumWidth+oAppShortCut.getComWidth()+desktopInformation.getDesktopBasesize("DESKTOP_OTHER_SPACING");
                         }
                         
                         this.otherShortCutList.add(oAppShortCut);
                         // 快捷方式监听
                         if(oAppShortCut.getShortCutListener()!=null)
                             this.deskTopModel.getShortCutControllerList().add(oAppShortCut.getShortCutListener());
                         

                     }
                 }
               
             }
          
               }
               catch (Exception ex)
               {
                   // The failure of one icon is logged here, and the outer loop goes on with the
                   // next icon.
                   logger.error(OriLog.logStack(ex));
               }
            }
        }
        
        // After collection, the three rows are laid out on panel 0: index 0 is the support row
        // plus the head and name, 1 is the other row, and 2 is the core row. addComponents is
        // called only after all three.
        OAppAreaPanel oAppAreaPanel=this.deskTopModel.getPanelAppPane().get(0);
        for(int i=0;i<3;i++)
        {
          setAppAreaPanel(oAppAreaPanel,i);
        }
        oAppAreaPanel.addComponents();
        // This is skipped when the area setup or the row layout throws.
        ODesktopManager.getInstance().setSupportShortCutList(supportShortCutList);
        }
        catch (Exception ex)
        {
            // Errors outside the per-icon try, such as a failure while reading the panel list or
            // laying out the rows, end the whole load here. The lists keep whatever had been
            // collected.
            logger.error(OriLog.logStack(ex));
        }
    }
    
    /**
     * Centers one row. The start x is (panelWidth - sumWidth) / 2, and each shortcut moves there
     * while keeping its y and size. For example, a width of 1920 and a sum of 280 give 820, then
     * 920 and 1020 for 80 wide shortcuts with spacing 20. Any index other than 0, 1 or 2 does
     * nothing.
     */
    private void setAppAreaPanel(OAppAreaPanel oAppAreaPanel,int areaPanelIndex)
    {
        //中间核心应用面板
        if(2 == areaPanelIndex)
        {
            int corePanelX=(oAppAreaPanel.getWidth()-coreShortCutSumWidth)/2;
            for (int i = 0; i < this.coreShortCutList.size(); i++)
            {
                OAppShortCutBasePane oAppShortCut = this.coreShortCutList.get(i);
                // The new bounds are recorded on the panel with setCompParams. Width and height
                // are those set in loadAppInformation from getComWidth and getComHeight.
                oAppShortCut.setBounds(corePanelX, oAppShortCut.getY(), oAppShortCut.getWidth(), oAppShortCut.getHeight());
                oAppAreaPanel.setCompParams(oAppShortCut, oAppShortCut.getBounds());
                corePanelX=corePanelX+ oAppShortCut.getComWidth()+desktopInformation.getDesktopBasesize("DESKTOP_CORE_SPACING");
            }
        }
        //底部支撑应用面板
        else if( 0 == areaPanelIndex)
        {
            int supportPanelX=(oAppAreaPanel.getWidth()-this.supportShortCutSumWidth)/2;
             for (int i = 0; i < this.supportShortCutList.size(); i++)
            {
                OAppShortCutBasePane oAppShortCut = this.supportShortCutList.get(i);
               oAppShortCut.setBounds(supportPanelX, oAppShortCut.getY(), oAppShortCut.getWidth(), oAppShortCut.getHeight());
                oAppAreaPanel.setCompParams(oAppShortCut, oAppShortCut.getBounds());
                supportPanelX=supportPanelX+oAppShortCut.getComWidth()+desktopInformation.getDesktopBasesize("DESKTOP_SUPPORT_SPACING");
            }
            //添加用户头像及用户名
            oAppAreaPanel.setCompParams(this.deskTopModel.getHead(), rectHead);
            oAppAreaPanel.setCompParams(this.deskTopModel.getLblUserName(), rectUsername);
        }
        //顶部其他面板
        else if(1 == areaPanelIndex)
        {
            int otherPanelX=(oAppAreaPanel.getWidth()-otherShortCutSumWidth)/2;
            for(int i=0;i< this.otherShortCutList.size();i++)
            {
                OAppShortCutBasePane oAppShortCut= this.otherShortCutList.get(i);
                oAppShortCut.setBounds(otherPanelX, oAppShortCut.getY(), oAppShortCut.getWidth(), oAppShortCut.getHeight());
                oAppAreaPanel.setCompParams(oAppShortCut, oAppShortCut.getBounds());
                otherPanelX=otherPanelX+oAppShortCut.getComWidth()+desktopInformation.getDesktopBasesize("DESKTOP_OTHER_SPACING");
               }
        }
    }
    
    /**
     * Creates the head icon and the name link in the model and computes their rectangles. A click
     * on either one opens the account settings page.
     */
    private void createUserHeadIcon()
    {
        // 头像图片
        BufferedImage headIcon = null;
        // The stored head image is used only when the model has a user with non-empty head bytes.
        // For entrance types 0 and 2 no user was set in init_2, so the default image is used.
        if (this.deskTopModel.getUser() != null && this.deskTopModel.getUser().getUserhead() != null && this.deskTopModel.getUser().getUserhead().length > 0)
        {
            headIcon = OFileTool.bytesToImage(this.deskTopModel.getUser().getUserhead());
        }
        
        this.deskTopModel.setHead(new OUserHeadIcon()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
               openUserSetting();
            }
        });
        
        // The default image is also used when bytesToImage returns null.
        if (headIcon != null)
        {
            this.deskTopModel.getHead().setImage(headIcon);
        }
        else
        {
            this.deskTopModel.getHead().setImage(this.adapter.getGlobalImage("/basic/head/head.png"));
        }
        
        this.deskTopModel.getHead().setIsNeedClick(true);
        
        final OHref name = new OHref()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                openUserSetting();
            }
        };
        
        // Only the style of the link is set here: body font, white colour, no underline and no
        // hover effect.
        this.deskTopModel.setLblUserName(name);
        name.setFont(this.adapter.getGlobalFont("BODY_FONT"));
        OHrefModel hrefModel = name.getHrefModel();
        hrefModel.setShowLine(false);
        hrefModel.setNormalColor(this.adapter.getGlobalColor("WHITE"));
        hrefModel.setHover(false);
        
        rectHead = this.adapter.getGlobalBlockParams("DESKTOP.USERHEAD");
        
        int lblUserNameWidth = 0;
        // The label starts with width 0, and its height is the text height of the body font.
        int lblUserNameHeight =  this.adapter.getStringH(this.adapter.getGlobalFont("BODY_FONT"));
        // The x is the frame width minus 11 spacings minus the head width. For example, 1920 - 55
        // - 60 = 1805. The y is aligned with the head.
        rectUsername = new Rectangle((this.deskTopModel.getDesktopFrame().getWidth() - 11 * this.adapter.getGlobalBaseSize("SPACING") - rectHead.width
            - lblUserNameWidth),
            rectHead.y,
            lblUserNameWidth,
            lblUserNameHeight);

    }
    
    /**
     * Builds a message whose "itemid" is the account setting page and asks OAppManager to run
     * "selectLeftMenuItem" on the "OriSetting" app with that message.
     */
    private void openUserSetting()
    {
        HashMap<String,Object> msg = new HashMap<String,Object>();
        msg.put("itemid", "OriSetting.AccountSettingPage");
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] {msg}, true);
    }
}
