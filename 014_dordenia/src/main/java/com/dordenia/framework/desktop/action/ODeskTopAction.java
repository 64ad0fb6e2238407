/*
 * Runs the desktop's three ways in (registration, login, direct entry) and the actions the user
 * triggers afterwards: lock, unlock, exit, the full-screen toggle, opening apps and calling their
 * actions. Each entry path first starts the embedded browser and sets the current time period, and
 * each ends in initSet, which records the login, starts the desktop services and shows the
 * desktop. Login and direct entry also start loadAppServices on a background thread and run
 * showGuidePage before initSet. initSet waits on loadLock until that loader sets servicesLoaded.
 * entranceType is set by whichever entry method ran, and initSet reads it to decide whether to
 * wait for services, switch to the desktop pane, show the new-user tip and create the vCard.
 * openAction caches the reflective target of each app action in the model, keyed by
 * appName_actionId, so later calls skip the lookup.
 */
package com.dordenia.framework.desktop.action;

import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.config.service.UserConfigService;
import com.dordenia.framework.datastore.service.StorageManageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.OBaseDesktopAction;
import com.dordenia.framework.desktop.base.ODesktopManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.controller.ODeskTopController;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.msgcenter.DesktopMessageManager;
import com.dordenia.framework.desktop.sync.SystemDataSyncAccessor;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskBarUserBack;
import com.dordenia.framework.desktop.utils.DesktopHandler;
import com.dordenia.framework.desktop.utils.DesktopInformationLoad;
import com.dordenia.framework.init.constants.InitConstants;
import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.session.model.OSessionModel;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.sysmanage.service.BackupAndRestoreService;
import com.dordenia.framework.sysupd.service.SysUpdService;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.controller.WebClientManager;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.platform.util.log.UserLogger;
import com.dordenia.sysplat.common.tool.keyboard.KeyboardTool;
import com.dordenia.sysplat.common.tool.os.OsTool;
import com.dordenia.sysplat.common.tool.semantic.SemanticTool;

import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 桌面Action
 * 
 */
public class ODeskTopAction extends OBaseDesktopAction {
    /**
     * 日志
     */
    protected static Logger logger = OriLog.getLogger(ODeskTopAction.class);

    /**
     * 用户日志
     */
    private UserLogger userLogger = OriLog.getUserLogger("System");

    /**
     * 模型
     */
    private ODeskTopModel deskTopModel;

    /**
     * 控制器
     */
    private ODeskTopController desktopController;

    /**
     * 适配器
     */
    private UIAdapterUtil adapter;

    /**
     * 应用管理
     */
    private OAppManager appManager;

    /**
     * 桌面信息
     */
    private DesktopInformationLoad desktopInformation;

    /**
     * 桌面消息管理
     */
    private DesktopMessageManager desktopMessageManager;

    /**
     * PipsUser管理
     */
    private PipsUserManageService pipsUserManageService;

    /**
     * CloudUser管理
     */
    private CloudUserManageService cloudUserManageService;

    /**
     * 性能日志
     */
    private PerformLogger performLogger;

    /**
     * 是否已加载服务
     */
    private boolean servicesLoaded;

    /**
     * 修改服务加载flag的锁
     */
    private Object loadLock = new Object();

    /**
     * 登录方式 0 注册后进入   1 手动登录进入    2 已登录进入
     */
    private int entranceType = 0;

    /**
     * 桌面处理类
     */
    private DesktopHandler desktopHandler;

    /**
     * 注册线程
     */
    private Thread threadRegister;

    /**
     * 构造函数
     */
    public ODeskTopAction(ODeskTopModel deskTopModel, ODeskTopController desktopController) {
        // Collaborators are taken from their shared singletons, except OAppManager, which is built
        // with this action so it can call back into it.
        this.adapter = UIAdapterUtil.getInstance();
        this.deskTopModel = deskTopModel;
        this.desktopController = desktopController;
        this.appManager = new OAppManager(this);
        this.desktopInformation = new DesktopInformationLoad();
        this.pipsUserManageService = PipsUserManageService.getInstance();
        this.cloudUserManageService = CloudUserManageService.getInstance();
        this.performLogger = new PerformLogger();
        // Starts false so that initSet, on the login and direct-entry paths, blocks until
        // loadAppServices flips it under loadLock.
        this.servicesLoaded = false;
        this.desktopHandler = DesktopHandler.getInstance();
    }

    /**
     *  注册
     */
    public void register() {
        try {
            logger.info("start register");
            // Set before the running-thread check, so even a call that is rejected below still
            // leaves the entrance marked as registration.
            this.entranceType = 0;
            
            // threadRegister is only ever assigned in this method and never cleared, so after the
            // first call every later call logs an error and returns without starting anything.
            if(this.threadRegister != null){
                logger.error("RegisterThread is running.");
                return;
            }
            
            // Unlike login and directEnter, this path never starts loadAppServices or
            // showGuidePage; with entranceType 0, initSet skips the wait on loadLock, so nothing
            // here blocks on the service loader.
            this.threadRegister = new Thread() {
                @Override
                public void run() {
                    try {
                        initWebBrowser(); //初始化内嵌浏览器
                        setCurTimeperiod(); //设置当前时间段
                        initSet(); //初始化数据
                    } catch (Exception ex) {
                        logger.error("register dordenia meet exception");
                        logger.error(OriLog.logStack(ex));
                    }
                }
            };
            threadRegister.setName("RegisterThread");
            threadRegister.start(); //start register thread
        } catch (Exception ex) {
            logger.error("start register thread meet exception");
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 登录
     */
    public void login() {
        try {
            logger.info("start login");
            this.entranceType = 1; 
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try { 
                        // The user comes from the model, filled in by the session panel; the
                        // password is read from the same panel on this background thread.
                        if (deskTopModel.getUser() != null) {   
                            DordeniaCloudUser curUser = deskTopModel.getUser();
                            String userId = curUser.getUserId();
                            String password = deskTopModel.getSessionDesktopPane().getSessionPanel().getPassword();
                            logger.info(userId + " begin login");
                            //登陆结果
                            boolean loginRet = false;
                            // The cloud receives the SHA-256 digest of the password, while the
                            // local fallback below gets the plain text. Return code 1 means
                            // success, 800101 triggers the unregistered-user check, 800102 skips
                            // the local fallback, and any other code falls back to local login.
                            JSONObject cloudLoginRet = cloudUserManageService.loginByUserIDToCloud(userId, DataStoreUtil.encryptStrBySHA256(password));
                            int retCode = cloudLoginRet.getInt("returncode");
                            String retMsg = cloudLoginRet.optString("returnmsg");
                            if (retCode == 1) {
                                logger.info("login from cloud success");
                                loginRet = true;
                                // The stored password on the current user is replaced by the same
                                // digest that the cloud accepted.
                                curUser.setPassword(DataStoreUtil.encryptStrBySHA256(password));
                                
                                // On success the local profile is refreshed from the cloud copy.
                                // The full name is overwritten only when it is non-empty, and the
                                // head image only when it is a non-empty byte array, so blank
                                // cloud values never erase local ones. Referee and mobile are
                                // copied as they are, even when null.
                                DordeniaCloudUser cloudUser = cloudUserManageService.getCurrentLogonUserFromCloud();
                                if (cloudUser != null) {
                                    PipsUser pipsUser = pipsUserManageService.getCurrentUser();
                                    
                                    if(cloudUser.getFullName() != null && !cloudUser.getFullName().isEmpty()){
                                        curUser.setFullName(cloudUser.getFullName());
                                        pipsUser.setFullName(cloudUser.getFullName());
                                        pipsUser.setUserName(cloudUser.getFullName());
                                    }
                                    
                                    if(cloudUser.getUserhead() != null 
                                            && cloudUser.getUserhead().length > 0) {
                                        curUser.setUserhead(cloudUser.getUserhead());
                                        pipsUser.setUserhead(cloudUser.getUserhead());
                                    }
                                    
                                    curUser.setReferee(cloudUser.getReferee());
                                    curUser.setMobile(cloudUser.getMobile());
                                    pipsUser.setMobileNo(cloudUser.getMobile());
                                    
                                    // Both local stores, the cloud-user record and the pips user,
                                    // are written so they stay in step with the cloud profile.
                                    cloudUserManageService.updateUserToLocal(curUser);
                                    pipsUserManageService.updateUser(pipsUser);
                                } else {
                                    logger.error("can not get the logon userinfo from cloud");
                                }
                            } else if (retCode == 800101) {
                                // Example: the cloud returns 800101 and this query finds a
                                // matching unregistered record, so the panel shows the
                                // unregistered code. If the list is null or empty, loginRet stays
                                // false and the user gets the password error at the end instead.
                                List<DordeniaCloudUser> unregisterUser = cloudUserManageService.queryUnregisterUserByCydowid(userId);                                
                                if(unregisterUser != null && !unregisterUser.isEmpty()) {
                                    //此用户未注册
                                    logger.info("login user unregistered!");
                                    deskTopModel.getSessionDesktopPane().getSessionPanel().setError(OSessionModel.LOGIN_USER_UNREGISTERED_CODE, "");
                                    // Returning here skips the generic password-error branch
                                    // below, so the unregistered message stays on screen.
                                    return; 
                                }
                            } else {
                                logger.info("login from cloud failed ："+retCode+" "+ retMsg);
                                if(retCode == 800102) { //登录用户名不正确
                                	//do nothing
                                } else {
                                	// Local login runs only when the cloud failed with a code
                                	// other than 1, 800101 or 800102, so a wrong user name
                                	// reported by the cloud is never retried locally.
                                	loginRet = cloudUserManageService.loginByUserIDToLocal(userId, password);
                                	logger.info("login from local ret ："+loginRet);
                                }
                            }

                            // Order matters: loadAppServices only starts the loader thread,
                            // showGuidePage runs while services load, and initSet then blocks on
                            // loadLock until loading ends. The login cover is hidden only after
                            // initSet returns.
                            if (loginRet) {
                                initWebBrowser(); //初始化内嵌浏览器
                                setCurTimeperiod(); //设置当前时间段
                                loadAppServices(); //加载应用服务
                                showGuidePage(); //显示引导页
                                initSet(); //初始化数据
                                deskTopModel.getSessionDesktopPane().getSessionPanel().setLoginState(false);//隐藏登陆遮盖面板
                            } else { //登陆失败
                                deskTopModel.getSessionDesktopPane().getSessionPanel().setError(OSessionModel.LOGIN_PASSWORDERROR_CODE, adapter.getGlobalString("Login_Tip_PassowrdError"));
                            }
                        } else {
                            logger.error("login dordenia failed, user is null");
                            // A missing user in the model is reported with the unknown-error text
                            // rather than the password error.
                            deskTopModel.getSessionDesktopPane().getSessionPanel().setError(OSessionModel.LOGIN_PASSWORDERROR_CODE, adapter.getGlobalString("Login_Tip_UnKnownError"));
                        }
                    } catch (Exception ex) {
                        logger.error("login dordenia meet exception");
                        logger.error(OriLog.logStack(ex));
                        deskTopModel.getSessionDesktopPane().getSessionPanel().setError(OSessionModel.LOGIN_PASSWORDERROR_CODE, adapter.getGlobalString("Login_Tip_UnKnownError"));
                    }
                }
            };
            thread.setName("LoginThread");
            // The thread only checks the credentials and then drives the loading steps; the
            // calling thread returns at once.
            thread.start(); //登陆就是检查用户名密码是否正确，之后再显示loading加载日志
        } catch (Exception ex) {
            logger.error("start login meet exception");
            logger.error(OriLog.logStack(ex));
            deskTopModel.getSessionDesktopPane().getSessionPanel().setError(OSessionModel.LOGIN_PASSWORDERROR_CODE, adapter.getGlobalString("Login_Tip_UnKnownError"));
        }
    }
    //直接进入
    public void directEnter() {
        try {
            logger.info("start directenter");
            this.entranceType = 2;
            initWebBrowser(); //初始化内嵌浏览器
            setCurTimeperiod(); //设置当前时间段
            loadAppServices(); //加载应用服务
            showGuidePage(); //显示引导页
            initSet(); //初始化数据
        } catch (Exception ex) {
            logger.error("directenter meet exception");
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 异步加载服务
     */
    private void loadAppServices() {
        // A separate thread lets showGuidePage and the first part of initSet run while ServiceBus
        // loads the app services.
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.info("load app services");
                    //显示加载应用服务
                    deskTopModel.getSessionDesktopPane().getSessionPanel().showLoginProcess(adapter.getGlobalString("Login_Tip_LoadingServices"));
                    ServiceBus.loadAppServices();
                } catch (Exception ex) {
                    logger.error(OriLog.logStack(ex));
                }
                // The flag is set and the lock notified even when loading throws, so a thread
                // waiting in initSet is always released. Only initSet waits on loadLock.
                //唤醒一个在loadLock对象上等待的线程
                synchronized (loadLock) {
                    servicesLoaded = true;
                    loadLock.notify();
                }
            }
        });
        loadThread.setName("servicesLoadThread");
        loadThread.start();
    }

    /**
     * 设置当前时间段
     */
    private void setCurTimeperiod() {
        //准备登录，初始化时段为常用时段
        DordeniaSystem.getInstance().setCurTimeperiodId("1");
        // initSet later reads this name back, shortens it for the taskbar label and shows it
        // there.
        DordeniaSystem.getInstance().setCurTimeperiodName(adapter.getGlobalString("Global_Topic_CurTimePeriod"));
    }

    /**
     * 显示引导页面
     */
    private void showGuidePage() {
        // The guide is shown only to an existing user (isnewuser false) when either the current
        // version or a non-empty current patch is not yet recorded as installed, and the ShowGuide
        // config value parses as true. Example: an existing user, version already installed, patch
        // "P2" not installed: firstIn becomes true, the guide shows if the config is "true", and
        // only the patch is then recorded.
        boolean showGuide = false;
        boolean verInstalled = false;
        boolean patchInstalled = false;
        
        String curVersion = VersionManageService.getInstance().getVersion();
        String curPatch = VersionManageService.getInstance().getPatch(); 
        
        // The property is unboxed directly, so it must already be set before login or direct entry
        // reaches this point.
        Boolean isNewUser = (Boolean) DordeniaSystem.getInstance().getProperty("isnewuser");
        // For a new user both flags stay false, so the version, and the patch if there is one, are
        // recorded as installed below without checking, and no guide is shown.
        if(!isNewUser) {
            boolean firstIn = false; 
            verInstalled = VersionManageService.getInstance().checkInstalled(curVersion);
            if(! verInstalled) {
                //首次安装当前版本
                firstIn = true;
            } else if(curPatch != null && !curPatch.isEmpty()) {
                patchInstalled = VersionManageService.getInstance().checkInstalled(curPatch);
                if(!patchInstalled) {
                    firstIn = true;
                }
            }
    
            if (firstIn) //判断是否显示引导窗口
            {
                ParamConfig config = ParamConfigService.getInstance().getParamConfig("ShowGuide");
                if(config != null) {
                    // Boolean.valueOf gives true only for the string "true" in any letter case;
                    // any other value, including null, leaves the guide hidden.
                    showGuide = Boolean.valueOf(config.getValue());
                }
            }
        }
        
        if (showGuide) { //显示引导页
            logger.info("showguid");
            deskTopModel.getGuidePage().showGuidePage();
        }
        
        // Recording the install afterwards means the guide appears only on the first entry after a
        // version or patch change.
        if(!verInstalled) { //增加当前版本安装信息
            VersionManageService.getInstance().addInstall(curVersion);
        }
        
        if(!patchInstalled && curPatch != null && !curPatch.isEmpty()) { //增加补丁安装信息
            VersionManageService.getInstance().addInstall(curPatch);
        }
    }

    /**
     * 初始化数据
     */
    private void initSet() {        
        // The name and id for the login record come from the cloud user when there is one, and
        // otherwise from the local pips user.
        String userName = "";
        String userId = "";
        if(cloudUserManageService.getCurrentUser() == null) {            
            userName = pipsUserManageService.getCurrentUser().getFullName();
            userId = pipsUserManageService.getCurrentUser().getUserId();
        }else {
            userName = cloudUserManageService.getCurrentUser().getFullName();
            userId = cloudUserManageService.getCurrentUser().getUserId();
        }
        userLogger.record(UserLogger.UserAction.loginDordenia, "user_name:"+userName
        		+",user_id:"+userId
        		+",cy_version:"+VersionManageService.getInstance().getVersion()
        		+",cy_patch:"+VersionManageService.getInstance().getPatch()
        		+",os_version:"+OsTool.getOsVersion()
        		+",os_bits:"+OsTool.getOsBits());
        // Frames opened from here on place their icons in the taskbar's active pane.
        FrameManager.getInstance().setFrameIconPane(deskTopModel.getTaskBar().getTaskBarActivePane());
        // servicesLoaded is read under the same lock the loader uses to set it, so the notify
        // cannot be missed: if loading already ended, the flag is true and no wait happens.
        // Registration (0) never waits because register starts no loader.
        synchronized (loadLock) {
            if(servicesLoaded == false && entranceType != 0) { //如果服务加载还没完成,则等待
                try {
                    logger.info("start to wait until services have loaded");
                    loadLock.wait();
                } catch (InterruptedException ex) { //当前线程已被中断，唤醒原因未知
                    logger.error(OriLog.logStack(ex));
                }
            }
        }

        //检测当前版本是否存在更新的补丁，如有需要则执行更新
        if(desktopHandler.needUpdateExecute()) {
            deskTopModel.getSessionDesktopPane().getSessionPanel().showLoginProcess(adapter.getGlobalString("Login_Tip_UpdateExecuting"));
            desktopHandler.updateExecute();
        }
        
        ODesktopManager.getInstance().refresh(); //刷新图标
        // Turned on before the accessors load and the desktop pane is shown.
        FrameManager.getInstance().setIgnoreLaunchDesktopPane(true);
        ServiceBus.loadAccessors(); //加载数据同步撰写注册
        logger.info("load accessor configs");
        // Direct entry (2) skips this block; registration and login switch to the desktop pane,
        // hide the initial guide page and show the device-role frame when the user service asks
        // for it.
        if(entranceType != 2) {
            FrameManager.getInstance().switchToDesktopPane("desktop");
            if (deskTopModel.getInitDesktopPane() != null) {
                deskTopModel.getInitDesktopPane().hideGuidePage();
            }
            if(cloudUserManageService.needShowUserDeviceRole()){
                cloudUserManageService.showUserDeviceRoleFrame(true, null);
            }            
        } 
        logger.info("begin to show the desktop");
        // Restarts any tool import left unfinished at the last exit, through the OriExplorer app.
        OAppManager.getInstance().execAction("OriExplorer", "autoStartToolImport", new Object[0], false); //自动启动上次退出时未完成的工具导入
        desktopHandler.updateUserInfo(); //更新用户头像，名称等信息
        String tpName = DordeniaSystem.getInstance().getCurTimeperiodName();
        // The time period name set earlier by setCurTimeperiod is shortened by desktopHandler
        // against the taskbar label before being shown.
        tpName = desktopHandler.cutTimePeriodName(tpName, deskTopModel.getTaskBar().getTaskbarTimeperiod());
        deskTopModel.getTaskBar().getTaskbarTimeperiod().setText(tpName);
        
        // Created only once, so repeated runs of initSet reuse the same message manager on the
        // notification button.
        if (this.desktopMessageManager == null) {
            this.desktopMessageManager = new DesktopMessageManager(deskTopModel.getTaskBar().getNotificationButton());
        }
        // Shortcut controllers are told only now, after services and the desktop pane are ready.
        sendDesktopStart(); //通知应用，桌面已启动
        SemanticTool.getInstance().InitFriso();  //初始化分词工具
        
        
        //此处为反馈按钮启动闪烁并自动弹出反馈菜单
        OTaskBarUserBack userBackBtn = (OTaskBarUserBack)deskTopModel.getTaskBar().getTaskbarUserFeedback();
        if( userBackBtn != null ) {
            userBackBtn.startBlink();
            final OPopupMenu popupMenu = userBackBtn.getPopMenu(); 
            if(popupMenu != null && popupMenu.getPreferredSize() != null)
            {
            	// The popup runs on the Swing event thread after a 300 ms sleep. It opens at the
            	// bottom right, just above the taskbar. Example: frame 1920x1080, taskbar 40, menu
            	// 300x200, spacing 10 gives x = 1920 - 300 + 10 = 1630 and y = 1080 - 40 - 200 +
            	// 10 = 850.
            	SwingUtilities.invokeLater(() -> {
            		try{
            			Thread.sleep(300); //延迟300毫秒执行
            			int taskBarHeight = adapter.getTaskBarHeight();
	                    int showX =  adapter.getFrameWidth() - popupMenu.getPreferredSize().width + adapter.getGlobalBaseSize("SPACING");
	                    int showY =  adapter.getFrameHeight() - taskBarHeight - popupMenu.getPreferredSize().height + adapter.getGlobalBaseSize("SPACING");
	                    popupMenu.show(deskTopModel.getDesktopFrame(), showX, showY);		
            		}catch(Exception ex){
            			logger.error(OriLog.logStack(ex));
            		}
                });
            }
        }
        // The system accessor is registered before the sync button starts listening and the
        // message center starts.
        CloudDataSyncService.getInstance().registerAccessor("System", new SystemDataSyncAccessor());
	    deskTopModel.getTaskBar().getSyncButton().registerSyncListenr();
	    MessageCenter.getInstance().startMessageCenter();
	    logger.info("start messagecenter");
        // Read again and unboxed here; the new-user tip below needs both registration entry and a
        // new user.
        Boolean isNewUser = (Boolean) DordeniaSystem.getInstance().getProperty("isnewuser");

        // The tip is delayed 8 seconds on its own thread so the desktop finishes appearing first.
        if(entranceType == 0 && isNewUser) { //首次注册并进入
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(8000);
                        OAppManager.getInstance().execAction("OriExplorer", "showInitInfoTip", new Object[0], false);
                    } catch (InterruptedException ex) {//当前线程已被中断，唤醒原因未知
                        logger.error(OriLog.logStack(ex));
                    }
                }
            };
            t.setName("ShowInitInfoTipThread");
            t.start();            
        }
        // Applies to registration entry with a cloud user present. The vCard is created only when
        // the cached init type is registration, but the init cache is cleared either way.
        if(entranceType == 0 && cloudUserManageService.getCurrentUser() != null) { //首次注册并进入，or用户手动注销，之后再次登陆
            Integer initType = InitCache.getInitType();
                if (initType == InitConstants.INIT_TYPE_REG) { 
                    OAppManager.getInstance().execAction("OriContacts", "autoCreateVcard", new Object[0], false); //创建用户Vcard
                }
            InitCache.clearCache();
        }
        
		// Log retrieval runs for any edition other than "Dev"; a null edition skips it too. It
		// waits 10 seconds and reads the edition and pips user again at that point.
		String edition = VersionManageService.getInstance().getEdition();
		if(edition != null && !edition.equals("Dev")) {//非开发版检索日志
			Thread retrieve = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(10000); //延迟检索
						OriLog.retrieveLogs(VersionManageService.getInstance().getEdition(), 
								pipsUserManageService.getCurrentUser().getFullName(), 
								pipsUserManageService.getCurrentUser().getUserId());
					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
					}
				}
			});
			retrieve.setName("RetrieveLogThread");
			retrieve.start();	
		}

		// The background services start one after another on this thread; a failure thrown by any
		// of them ends initSet there, and the services after it are not started.
		logger.info("start autosync to cloud");
		cloudUserManageService.startAutoSyncWithCloud(); // 定时同步用户数据
		logger.info("start check need cleanup");
		StorageManageService.getInstance().startCheckNeedCleanUp(); // 定时检查是否需要进行缓存清理
		logger.info("handle last abnormal abort");
		CloudDataSyncService.getInstance().handleLastAbnormalAbort();// 处理最近一次数据同步异常退出
		logger.info("init socialnet service");
		SocialNetService.getInstance().init();
		logger.info("start commu service");
		CommuService.getInstance().start();
		logger.info("start remind backup");
		BackupAndRestoreService.getInstance().startRemind();
		logger.info("start recyclebin auto check expired data");
		startAutoCheckExpiredData();
		TransmitService.getInstance().startTransMessageMonitor();
		PushService.getInstance().startSubscribePush();
        // 统计用户访问数量
		cloudUserManageService.statisticsAccess();
		// New-version checks are enabled only at the very end, once every service above has
		// started.
		SysUpdService.getInstance().setVersionUpdAutoCheckEnabled(true); //允许检测新版本
    }

    /**
     * 启动自动检测过期自动清理
     *
     */
    public static void startAutoCheckExpiredData() {
        // Asks OriExplorerService, through the service bus, to begin checking the recycle bin for
        // expired data, with an empty JSON argument. Failures are logged and never rethrown.
        try {
            JSONObject Info = new JSONObject();
            Service.execute("OriExplorerService.startAutoCheckExpiredData", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
    
    /**
     * 显示菜单
     */
    public void showMenu() {
        // Toggles the shortcut menu between shown and hidden.
        deskTopModel.getShortCutMenu().setVisible(!deskTopModel.getShortCutMenu().isVisible()); 
    }
    
    /**
     * 返回桌面
     */
    public void backDesktop() {
        // Minimizes every open internal frame, which leaves the desktop in view.
        FrameManager.getInstance().iconAllFrames(); //最小化所有窗口
    }

    /**
     * 显示虚拟键盘
     */
    public void showKeyboard() {
        KeyboardTool.startVirtualKeyboard(); //启动虚拟键盘
    }
    
    /**
     * 用户反馈
     */
    public void userFeedback() {
        // Opens the feedback action of the OriChannel app, passing no data.
        appManager.execAction("OriChannel", "userFeedback", new Object[0], false);
    }
    
    /**
     * 最小化Cydow
     */
    public void minDordenia() {
        // Iconifies the main window instead of closing it.
        deskTopModel.getDesktopFrame().setExtendedState(JFrame.ICONIFIED);
    }
    
    /**
     * 切换全屏
     */
    public void switchFullScreen() {
        // The prompt depends on the saved frame style: "full" asks to cancel full screen, and any
        // other value, null included, asks to restore it.
        String msg = adapter.getGlobalString("System_Confirm_CancelFullScreen");
        final String configValue = UserConfigService.getInstance().getConfigValue("ui_frame_style");
        if(!"full".equals(configValue)){
        	msg = adapter.getGlobalString("System_Confirm_RestoreFullScreen");
        }
        OConfirmFrame confirmFrame = new OConfirmFrame(
        		adapter.getGlobalString("Global_Title_Alert"),
        		"exitDordenia",
        		msg,
        		OConfirmFrame.ConfirmType.CONFIRM,
        		new boolean[]{ true, true, false }) {
            // OK writes the opposite style and exits with code 2214. Example: style "showtaskbar"
            // becomes "full", and "full" becomes "showtaskbar". Cancel changes nothing.
            public void btnOkClick() {
                //之前不是全屏的话，则设置成全屏
            	if(!"full".equals(configValue)){
            		UserConfigService.getInstance().updateConfigValue("ui_frame_style", "full");
            	}else{ //之前是全屏的话，则设置成显示任务栏
                    UserConfigService.getInstance().updateConfigValue("ui_frame_style", "showtaskbar");
            	}                
                DordeniaSystem.getInstance().exit(2214);                
            }
        };
        // setLockSystem(true) is set on the prompt before it opens, as for the exit prompt.
        confirmFrame.setLockSystem(true);
        confirmFrame.open();
    }
    
    /**
     * 锁定
     */
    public void lock() {
        // Switches to the session pane, puts the panel into lock mode, shows the current user on
        // it and hides the shortcut menu.
        FrameManager.getInstance().switchToDesktopPane("session"); //切换到锁屏面板
        deskTopModel.getSessionDesktopPane().getSessionPanel().setLock();
        deskTopModel.getSessionDesktopPane().getSessionPanel().setUser(deskTopModel.getUser());
        deskTopModel.getShortCutMenu().setVisible(false);
    }
    
    /**
     * 解除锁定
     */
    public void unLock() { 
        logger.info("start unlock dordenia");
        // Unlock checks only the local password store, with the plain password typed into the
        // panel, and never contacts the cloud. When the model has no user, the desktop is restored
        // without any check.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (deskTopModel.getUser() != null) {
                    String userId = deskTopModel.getUser().getUserId();
                    String password = deskTopModel.getSessionDesktopPane().getSessionPanel().getPassword();
                    logger.info(deskTopModel.getUser().getFullName() + " begin unlock");
                    boolean checkRet = cloudUserManageService.loginByUserIDToLocal(userId, password);
                    logger.info("login dordenia to unlock，loginRet："+ checkRet); 
                    if (checkRet) { //校验成功，切换到桌面
                        FrameManager.getInstance().switchToDesktopPane("desktop");
                        deskTopModel.getSessionDesktopPane().getSessionPanel().setLoginState(false);
                    } else { //校验失败
                        deskTopModel.getSessionDesktopPane().getSessionPanel().setError(OSessionModel.LOGIN_PASSWORDERROR_CODE, adapter.getGlobalString("Login_Tip_PassowrdError"));
                    }
                }
                else {                
                    //切换到桌面
                    FrameManager.getInstance().switchToDesktopPane("desktop");
                    deskTopModel.getSessionDesktopPane().getSessionPanel().setLoginState(false);
                    logger.info("unlock dordenia, dordenia user is null");
                }                
            }
        };
        thread.setName("UnlockThread");
        thread.start();        
    }

    /**
     * 退出Cydow
     */
    public void exitDordenia() {
        deskTopModel.getShortCutMenu().setVisible(false);
        // A missing istoolimportsaving property counts as no import in progress; when it is set,
        // it is cast to Boolean.
        Object objToolImportSaving = (Object) DordeniaSystem.getInstance().getProperty("istoolimportsaving");
        boolean isToolImportSaving = false;
        String msg = "";
        if (objToolImportSaving != null)
        {
            isToolImportSaving = (Boolean) objToolImportSaving;
        }
        if (isToolImportSaving) //说明有工具正在导入过程中
        {
            msg = adapter.getGlobalString("Login_Warn_Memo_ExitContext_WhenSaveToolImport");
        }
        else
        {
            msg = adapter.getGlobalString("Login_Warn_Memo_ExitContext");
        }
        
        // OK exits with code 0. The only difference from the normal exit prompt is the extra
        // warning shown while a tool import is saving.
        OConfirmFrame confirmFrame = new OConfirmFrame(
        		adapter.getGlobalString("Login_Warn_Topic_ExitTopic"),
        		"exitDordenia",
        		msg,
        		OConfirmFrame.ConfirmType.CONFIRM,
        		new boolean[]{ true, true, false }) {
            public void btnOkClick() {
                DordeniaSystem.getInstance().exit(0);
            }
        };
        confirmFrame.setLockSystem(true);
        confirmFrame.open();
    }

    /**
     * 操作设置
     */
    public void setting() {
        // Only hides the shortcut menu.
        deskTopModel.getShortCutMenu().setVisible(false);
    }
    
    /**
     * 显示云工具箱
     */
    public void showDordeniaTool() {
        // Starts the tool import through the OriExplorer app, passing no data.
        OAppManager.getInstance().execAction("OriExplorer","startToolImport", new Object[0], false);
    }

    /**
     * 打开应用Action
     */
    public void openAction(String appName, String actionId, Object[] dataParams, boolean openFlag) {
        try {
            // With openFlag set, an open frame for the app is brought forward, or the app is
            // opened first. Without openFlag the frame is left alone. The action is invoked in
            // both cases.
            if (!deskTopModel.getInternalFrames().isEmpty() && deskTopModel.getInternalFrames().get(appName) != null) {
                if (openFlag) {
                    OAppFrame app = (OAppFrame) deskTopModel.getInternalFrames().get(appName);
                    app.active();
                }
            }else{
                if (openFlag) {
                    openApplication(appName, dataParams);
                }
            }
            List<Object> resultList;
            // The cache key joins the two names with "_", as in "OriExplorer_startToolImport". On
            // a miss, launchAppAction resolves the target and the result is stored for later
            // calls.
            if (!deskTopModel.getAppAcionList().isEmpty() && deskTopModel.getAppAcionList().get(appName + "_" + actionId) != null) {
                resultList = (List) deskTopModel.getAppAcionList().get(appName + "_" + actionId);
            } else {
                resultList = desktopInformation.launchAppAction(appName, actionId, dataParams);
                this.deskTopModel.getAppAcionList().put(appName + "_" + actionId, resultList);
            }
            // Entry 1 of the cached list is the class and entry 0 is the method name; the method
            // must take a single Object[] parameter.
            Class actionCls = (Class) resultList.get(1);
            String method = (String) resultList.get(0);
            Method actionMethod = actionCls.getMethod(method, new Class[] {Object[].class});
            // A new instance is built through the no-argument constructor on every call.
            // dataParams is wrapped so it arrives as the single array argument, not spread out as
            // varargs. Every failure is only logged.
            actionMethod.invoke(actionCls.newInstance(), new Object[] {dataParams});
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 打开应用
     */
    public void openApplication(String appName, Object[] data) {
        OBaseFrame app = null;
        // A new frame is cast to OAppFrame and stored in the model, listens to the desktop
        // controller, gets "desktop" as its owner pane when none is set, and is then opened. An
        // app that already has a frame is only activated.
        if (deskTopModel.getInternalFrames().isEmpty() || deskTopModel.getInternalFrames().get(appName) == null) {
            app = desktopInformation.launchApplication(appName, data);
            this.deskTopModel.getInternalFrames().put(appName, (OAppFrame)app);
            app.addInternalFrameListener(desktopController);
            if (app.getOwnerDesktopPane() == null) {
                app.setOwnerDesktopPane("desktop");
            }
            app.open();
        } else {
            app = (OBaseFrame) deskTopModel.getInternalFrames().get(appName);
            app.active();
        }
        // The relayout is queued on the Swing event thread, so it happens after the open or
        // activation has been processed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                //强制重新布局并重绘桌面面板
                deskTopModel.getDesktopPane().validate();
                deskTopModel.getDesktopPane().repaint();
            }
        });
    }

    /**
     *  因为桌面组件是启动后才初始化的，所以先要通知应用桌面已启动
     */
    private void sendDesktopStart() {
        logger.info("send desktop loaded to apps");
        // Each controller is notified on its own, and its exception is caught inside the loop, so
        // one failing shortcut does not stop the rest.
        for (int i = 0; i < deskTopModel.getShortCutControllerList().size(); i ++) {
            OAppShortCutBasePaneController shortCutController = (OAppShortCutBasePaneController) deskTopModel.getShortCutControllerList().get(i);
            try {
                shortCutController.desktopStartNotice();
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }
    
    /**
     * Replaces the model reference used by later calls; threads already running read the field
     * when they reach each step.
     */
    public void setDeskTopModel(ODeskTopModel deskTopModel) {
        this.deskTopModel = deskTopModel;
    }

    /**
     * The new controller is added only to frames that openApplication creates after this call.
     */
    public void setDesktopController(ODeskTopController desktopController) {
        this.desktopController = desktopController;
    }
    
    /**
     * 初始化内嵌浏览器
     */
    private void initWebBrowser(){
         try{
     	    // Browser setup runs on its own thread and nothing waits for it, so it may still be
     	    // running when initSet starts. The catch covers only creating and starting that
     	    // thread.
     	    new Thread(new Runnable() {
     	        public void run(){
     	        	WebClientManager.getInstance().initWebBrowser();
     	        }
     	    }).start();
         }catch(Exception e){
         }
	}
}
