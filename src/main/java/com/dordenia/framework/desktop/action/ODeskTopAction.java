/*
 * Drives the desktop's entry and session flow: it takes a user in by registration, by
 * cloud-or-local login, or by direct guest entry, then runs one shared startup sequence that
 * records the login, may show the guide, starts background services and reveals the desktop. Login
 * and registration do their work on named background threads. Login and guest entry also start a
 * separate thread that loads app services, and the startup sequence blocks on a shared lock until
 * that thread sets servicesLoaded. The entranceType field, set by whichever entry method ran last,
 * steers branches inside that sequence. The remaining methods answer desktop UI commands and open
 * applications or run their actions by reflection, caching frames and action lookups in the model.
 */
package com.dordenia.framework.desktop.action;

import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.cloud.push.CloudPushManager;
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
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaGuest;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.platform.util.log.UserLogger;
import com.dordenia.sysplat.common.tool.keyboard.KeyboardTool;
import com.dordenia.sysplat.common.tool.os.OsTool;
import com.dordenia.sysplat.common.tool.semantic.SemanticTool;

import java.awt.Frame;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * @Title: ODeskTopAction
 * @Description: 桌面的行为处理
 */
public class ODeskTopAction extends OBaseDesktopAction {

    /**
     * Static so that the static service-bus helpers near the end can log as well.
     */
    protected static Logger logger = OriLog.getLogger(ODeskTopAction.class);

    /**
     * Used only in initSet, to record one login event with user, version and OS details.
     */
    private UserLogger userLogger = OriLog.getUserLogger("System");

    private ODeskTopModel deskTopModel;

    private ODeskTopController desktopController;

    private UIAdapterUtil adapter;

    private OAppManager appManager;

    private DesktopInformationLoad desktopInformation;

    private DesktopMessageManager desktopMessageManager;

    private PipsUserManageService pipsUserManageService;

    private CloudUserManageService cloudUserManageService;

    private PerformLogger performLogger;

    /**
     * Set to true by the services load thread whether loading succeeds or throws. It is volatile
     * because initSet first reads it outside the lock as a fast path. It is never set back to
     * false in this class, so entries after the first load do not wait again.
     */
    private volatile boolean servicesLoaded;

    /**
     * Monitor for the handshake between the services load thread, which notifies, and initSet,
     * which waits.
     */
    private Object loadLock = new Object();

    /**
     * Read in initSet to skip the service wait for registration, to skip the desktop switch for
     * guests, and to run the registration-only steps.
     */
    private int entranceType = 0;//0:register,1:login,2:guest

    private DesktopHandler desktopHandler;

    /**
     * Acts only as a guard. Once register has started a thread this field stays set, so every
     * later register call logs an error and returns without starting another.
     */
    private Thread threadRegister;

    /**
     * Creates its own OAppManager bound to this action, and a DesktopInformationLoad used for the
     * reflective app and action lookups. The user services and the desktop handler come from their
     * getInstance methods.
     */
    public ODeskTopAction(ODeskTopModel deskTopModel, ODeskTopController desktopController) {
        this.adapter = UIAdapterUtil.getInstance();
        this.deskTopModel = deskTopModel;
        this.desktopController = desktopController;
        this.appManager = new OAppManager(this);
        this.desktopInformation = new DesktopInformationLoad();
        this.pipsUserManageService = PipsUserManageService.getInstance();
        this.cloudUserManageService = CloudUserManageService.getInstance();
        this.performLogger = new PerformLogger();
        this.servicesLoaded = false;
        this.desktopHandler = DesktopHandler.getInstance();
    }

    /**
     * Runs the registration entry on RegisterThread: it removes the registration lock file through
     * the desktop handler, sets the time period, then runs initSet. No app service load is started
     * on this path, which is why initSet skips its wait when entranceType is 0. Exceptions inside
     * the thread are only logged.
     */
    public void register() {
        try {
            logger.info("start register");
            entranceType = 0;
            if (threadRegister != null) {
                logger.error("RegisterThread is running.");
                return;
            }
            threadRegister = new Thread() {
                @Override
                public void run() {
                    try {

                        desktopHandler.deleteRegLockFile();
                        setCurTimeperiod();
                        initSet();
                    } catch (Exception ex) {
                        logger.error("register dordenia meet exception");
                        logger.error(OriLog.logStack(ex));
                    }
                }
            };
            threadRegister.setName("RegisterThread");
            threadRegister.start();
        } catch (Exception ex) {
            logger.error("start register thread meet exception");
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Authenticates the model's user on LoginThread, trying the cloud first and the local store as
     * a fallback. On success it loads services and runs initSet. Every failure, including any
     * exception, ends in setError on the session panel. The one exception is a known unregistered
     * user, which gets its own code and makes the thread return.
     */
    public void login() {
        try {
            logger.info("start login");
            entranceType = 1;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        if (deskTopModel.getUser() != null) {
                            DordeniaCloudUser curUser = deskTopModel.getUser();
                            String userId = curUser.getUserId();
                            String password = deskTopModel.getSessionDesktopPane().getSessionPanel().getPassword();
                            logger.info(userId + " begin login");
                            boolean loginRet = false;
                            // The cloud call gets the password passed through
                            // DataStoreUtil.encryptStrBySHA256, and the same value is stored on
                            // the user after a cloud success.
                            JSONObject cloudLoginRet = cloudUserManageService.loginByUserIDToCloud(userId, DataStoreUtil.encryptStrBySHA256(password));
                            int retCode = cloudLoginRet.getInt("returncode");
                            String retMsg = cloudLoginRet.optString("returnmsg");
                            // Only return code 1 counts as a cloud success. It then copies the
                            // cloud profile into both the cloud user and the PIPS user and saves
                            // both locally.
                            if (retCode == 1) {
                                logger.info("login from cloud success");
                                loginRet = true;
                                curUser.setPassword(DataStoreUtil.encryptStrBySHA256(password));
                                DordeniaCloudUser cloudUser = cloudUserManageService.getCurrentLogonUserFromCloud();
                                if (cloudUser != null) {
                                    PipsUser pipsUser = pipsUserManageService.getCurrentUser();
                                    // The name and head image from the cloud replace local values
                                    // only when they are non-empty, so a blank cloud profile does
                                    // not wipe local data. The mobile number is always copied.
                                    if (cloudUser.getFullName() != null && !cloudUser.getFullName().isEmpty()) {
                                        curUser.setFullName(cloudUser.getFullName());
                                        pipsUser.setFullName(cloudUser.getFullName());
                                        pipsUser.setUserName(cloudUser.getFullName());
                                    }
                                    if (cloudUser.getUserhead() != null && cloudUser.getUserhead().length > 0) {
                                        curUser.setUserhead(cloudUser.getUserhead());
                                        pipsUser.setUserhead(cloudUser.getUserhead());
                                    }
                                    curUser.setMobile(cloudUser.getMobile());
                                    pipsUser.setMobileNo(cloudUser.getMobile());
                                    cloudUserManageService.updateUserToLocal(curUser);
                                    pipsUserManageService.updateUser(pipsUser);
                                } else {
                                    logger.error("can not get the logon userinfo from cloud");
                                }
                            } else if (retCode == 800101) {
                                List<DordeniaCloudUser> unregisterUser = cloudUserManageService.queryUnregisterUserByCydowid(userId);
                                if (unregisterUser != null && !unregisterUser.isEmpty()) {
                                    logger.info("login user unregistered!");
                                    deskTopModel.getSessionDesktopPane().getSessionPanel().setError(OSessionModel.LOGIN_USER_UNREGISTERED_CODE, "");
                                    return;
                                }
                            } else {
                                logger.info("login from cloud failed ：" + retCode + " " + retMsg);
                                // Any other cloud code falls back to a local login, except 800102,
                                // which leaves loginRet false. Example: code 500 with a correct
                                // local password gives loginRet true and the desktop still opens.
                                // Code 800102 shows the password error whatever the local store
                                // holds.
                                if (retCode != 800102) {
                                    loginRet = cloudUserManageService.loginByUserIDToLocal(userId, password);
                                    logger.info("login from local ret ：" + loginRet);
                                }
                            }

                            // Service loading starts on its own thread and runs alongside initSet,
                            // which blocks on loadLock until loading ends. setLoginState(false) is
                            // called only after initSet returns.
                            if (loginRet) {
                                setCurTimeperiod();
                                loadAppServices();
                                initSet();
                                deskTopModel.getSessionDesktopPane().getSessionPanel().setLoginState(false);
                            } else {
                                deskTopModel.getSessionDesktopPane().getSessionPanel().setError(OSessionModel.LOGIN_PASSWORDERROR_CODE,
                                        adapter.getGlobalString("Login_Tip_PassowrdError"));
                            }

                        } else {
                            logger.error("login dordenia failed, user is null");
                            deskTopModel.getSessionDesktopPane().getSessionPanel().setError(OSessionModel.LOGIN_PASSWORDERROR_CODE,
                                    adapter.getGlobalString("Login_Tip_UnKnownError"));
                        }
                    } catch (Exception ex) {
                        logger.error("login dordenia meet exception");
                        logger.error(OriLog.logStack(ex));
                        deskTopModel.getSessionDesktopPane().getSessionPanel().setError(OSessionModel.LOGIN_PASSWORDERROR_CODE,
                                adapter.getGlobalString("Login_Tip_UnKnownError"));
                    }
                }
            };
            thread.setName("LoginThread");
            thread.start();
        } catch (Exception ex) {
            // Reached only if creating or starting the thread fails; errors inside the thread are
            // handled there.
            logger.error("start login Thread meet exception");
            logger.error(OriLog.logStack(ex));
            deskTopModel.getSessionDesktopPane().getSessionPanel().setError(OSessionModel.LOGIN_PASSWORDERROR_CODE,
                    adapter.getGlobalString("Login_Tip_UnKnownError"));
        }
    }

    /**
     * Guest entry runs on the caller's thread rather than a new one. It starts the service load,
     * makes sure a guest record exists, then runs initSet, which blocks this caller until services
     * are loaded.
     */
    public void directEnter() {
        try {
            logger.info("start directenter");
            entranceType = 2;
            setCurTimeperiod();
            loadAppServices();
            handleDordeniaGuest();
            initSet();
        } catch (Exception ex) {
            logger.error("directenter meet exception");
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Registers a guest from the current PIPS user's name, mail address and head image, but only
     * when no guest exists yet and a PIPS user is present. Otherwise it does nothing.
     */
    private void handleDordeniaGuest() {
        DordeniaGuest guest = cloudUserManageService.getCurrentGuest();
        if (guest == null) {
            PipsUser pipsUser = pipsUserManageService.getCurrentUser();
            if (pipsUser != null) {
                cloudUserManageService.registerGuest(pipsUser.getFullName(),
                        "",
                        pipsUser.getMailAdd(),
                        pipsUser.getUserhead()
                );
            }
        }
    }

    /**
     * Starts servicesLoadThread, which shows a loading message and loads app services through
     * ServiceBus.
     */
    private void loadAppServices() {
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.info("load app services");
                    deskTopModel.getSessionDesktopPane().getSessionPanel().showLoginProcess(adapter.getGlobalString("Login_Tip_LoadingServices"));
                    ServiceBus.loadAppServices();
                } catch (Exception ex) {
                    logger.error(OriLog.logStack(ex));
                }
                // The flag is set and the waiter notified after the try block, so initSet is
                // released even when loading throws. Without this step, a failed load would leave
                // initSet waiting forever.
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
     * Sets the current time period id and its localised name on DordeniaSystem. initSet reads the
     * name back later for the task bar label.
     */
    private void setCurTimeperiod() {
        DordeniaSystem.getInstance().setCurTimeperiodId("1");
        DordeniaSystem.getInstance().setCurTimeperiodName(adapter.getGlobalString("Global_Topic_CurTimePeriod"));
    }

    /**
     * Shared startup sequence that every entry method runs once the user is known. Order matters
     * here. The guide decision reads the install records before they are updated further down. The
     * service wait comes before accessors are bound and apps are called. The background services
     * are started last.
     */
    private void initSet() {

        String userName = "";
        String userId = "";
        // Prefers the cloud user for the login record, and falls back to the PIPS user when no
        // cloud user is logged in.
        if (cloudUserManageService.getCurrentUser() == null) {
            userName = pipsUserManageService.getCurrentUser().getFullName();
            userId = pipsUserManageService.getCurrentUser().getUserId();
        } else {
            userName = cloudUserManageService.getCurrentUser().getFullName();
            userId = cloudUserManageService.getCurrentUser().getUserId();
        }
        
        userLogger.record(UserLogger.UserAction.loginDordenia, 
        		"user_name:" + userName
        		+ ",user_id:" + userId 
        		+ ",cy_version:" + VersionManageService.getInstance().getVersion() 
        		+ ",cy_patch:" + VersionManageService.getInstance().getPatch() 
        		+ ",os_version:" + OsTool.getOsVersion()
        		+ ",os_bits:" + OsTool.getOsBits()
        );
        
        
        
        FrameManager.getInstance().setFrameIconPane(deskTopModel.getTaskBar().getTaskBarActivePane());

        boolean showGuide = false;
        //设置引导页:如果当前的版本补丁已安装，则不显示
        boolean verInstalled = false;
        boolean patchInstalled = false;
        String curVersion = VersionManageService.getInstance().getVersion();
        String curPatch = VersionManageService.getInstance().getPatch();
        Boolean isNewUser = (Boolean) DordeniaSystem.getInstance().getProperty("isnewuser");
        // New users never get the guide from this branch. For other users, a version not yet
        // recorded as installed, or a non-empty patch not yet recorded, marks a first start, and
        // the ShowGuide config then decides. Example: version recorded, patch p2 not recorded,
        // ShowGuide "true" shows the guide, and p2 is recorded further down. A missing config
        // means no guide.
        if (!isNewUser) {
            boolean firstIn = false;
            verInstalled = VersionManageService.getInstance().checkInstalled(curVersion);
            if (!verInstalled) {
                firstIn = true;
            } else if (curPatch != null && !curPatch.isEmpty()) {
                patchInstalled = VersionManageService.getInstance().checkInstalled(curPatch);
                if (!patchInstalled) {
                    firstIn = true;
                }
            }
            if (firstIn) {
                ParamConfig config = ParamConfigService.getInstance().getParamConfig("ShowGuide");
                if (config != null) {
                    showGuide = Boolean.valueOf(config.getValue());
                }
            }
        }
        if (showGuide) {
            deskTopModel.getGuidePage().showGuidePage();
        }
        // Registration skips the wait because that path never starts loadAppServices here, so
        // servicesLoaded might never become true and the thread would block forever.
        if (!servicesLoaded && entranceType != 0) {
            synchronized (loadLock) {
                try {
                    logger.info("start to wait until services have loaded");
                    // The loop protects against a wake-up before the flag is set. An interrupt
                    // ends the wait, and startup then continues even if services have not finished
                    // loading.
                    while (!servicesLoaded) {
                        loadLock.wait();
                    }
                } catch (InterruptedException ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
        }

        // A pending update step runs through the desktop handler, with a progress message shown on
        // the session panel.
        if (desktopHandler.needUpdateExecute()) {
            deskTopModel.getSessionDesktopPane().getSessionPanel().showLoginProcess(adapter.getGlobalString("Login_Tip_UpdateExecuting"));
            desktopHandler.updateExecute();
        }

        // Pulls user details from the cloud only when a cloud user is logged in; guests and
        // local-only users skip it.
        if (cloudUserManageService.getCurrentUser() != null) {
            cloudUserManageService.syncUserInfosFromCloud();
        }

        ODesktopManager.getInstance().refresh();

        FrameManager.getInstance().setIgnoreLaunchDesktopPane(true);

        //接口与实现类绑定
        ServiceBus.loadAccessors();
        logger.info("load accessor configs");

        // 重新定向到桌面
        if (entranceType != 2) {
            // Guests (entranceType 2) are not switched to the desktop pane here and are never
            // offered the device-role frame.
            FrameManager.getInstance().switchToDesktopPane("desktop");
            if (deskTopModel.getInitDesktopPane() != null) {
                deskTopModel.getInitDesktopPane().hideGuidePage();
            }
            //如果需要则显示用户设备角色
            if (cloudUserManageService.needShowUserDeviceRole()) {
                cloudUserManageService.showUserDeviceRoleFrame(true, null);
            }
        }
        logger.info("begin to show the desktop");
        //启动工具导入
        OAppManager.getInstance().execAction("OriExplorer", "autoStartToolImport", new Object[0], false);

        // Records the version and patch as installed only after the guide decision, so the next
        // start treats them as seen. A null or empty patch is never recorded.
        if (!verInstalled) {
            VersionManageService.getInstance().addInstall(curVersion);
        }
        if (!patchInstalled && curPatch != null && !curPatch.isEmpty()) {
            VersionManageService.getInstance().addInstall(curPatch);
        }
        desktopHandler.updateUserInfo();

        //更新任务栏时间段
        String tpName = DordeniaSystem.getInstance().getCurTimeperiodName();
        // The desktop handler shortens the time period name to fit the task bar label before it is
        // shown.
        tpName = desktopHandler.cutTimePeriodName(tpName, deskTopModel.getTaskBar().getTaskbarTimeperiod());
        deskTopModel.getTaskBar().getTaskbarTimeperiod().setText(tpName);

        //创建桌面消息管理器
        if (desktopMessageManager == null) {
            // Created once and kept on the field, so a repeated initSet reuses the same manager.
            desktopMessageManager = new DesktopMessageManager(deskTopModel.getTaskBar().getNotificationButton());
        }
        sendDesktopStart();

        SemanticTool.getInstance().InitFriso();

        deskTopModel.getTaskBar().getTaskbarUserFeedback().startBlink();

        // The feedback popup is shown only when the feedback button has a menu. The Runnable
        // sleeps 300 ms on the event thread, then places the menu at the frame's bottom-right,
        // just above the task bar.
        if (((OTaskBarUserBack) deskTopModel.getTaskBar().getTaskbarUserFeedback()).getPopMenu() != null) {
            //显示用户反馈菜单
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        //稍作延迟
                        Thread.sleep(300);
                        int taskBarHeight = adapter.getTaskBarHeight();
                        OTaskBarUserBack userBackBtn = (OTaskBarUserBack) deskTopModel.getTaskBar().getTaskbarUserFeedback();
                        OPopupMenu pMenu = userBackBtn.getPopMenu();
                        // Example: a 1920 by 1080 frame, a 40 px task bar, a 200 by 150 menu and
                        // SPACING 10 give x = 1920 - 200 + 10 = 1730 and y = 1080 - 40 - 150 + 10
                        // = 900.
                        int showX = adapter.getFrameWidth() - pMenu.getPreferredSize().width + adapter.getGlobalBaseSize("SPACING");
                        int showY = adapter.getFrameHeight() - taskBarHeight - pMenu.getPreferredSize().height + adapter.getGlobalBaseSize("SPACING");
                        pMenu.show(deskTopModel.getDesktopFrame(), showX, showY);
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            });
        }

        deskTopModel.getTaskBar().getSyncButton().registerSyncListenr();

        //启动桌面消息中心
        MessageCenter.getInstance().startMessageCenter();
        logger.info("start MessageCenter");
        // the cloud messages (shares) come in through the transmit monitor, to the listeners the apps registered
        TransmitService.getInstance().startTransMessageMonitor();

        //桌面导引
        if (entranceType == 0 && isNewUser) {
            // Runs only when a new user has just registered. The explorer's init tip is shown from
            // a separate thread after an 8-second delay, so initSet carries on meanwhile.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(8000);
                        //启动桌面导航
                        OAppManager.getInstance().execAction("OriExplorer", "showInitInfoTip", new Object[0], false);
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            };
            t.setName("ShowInitInfoTipThread");
            t.start();
        }
        //注册后初始化
        if (entranceType == 0) {
            // After a registration with a cloud user, a vCard is created only if the cached init
            // type equals the registration type. The init cache is cleared in either case, but
            // only when a cloud user exists.
            if (cloudUserManageService.getCurrentUser() != null) {
                Integer initType = InitCache.getInitType();
                if (initType == InitConstants.INIT_TYPE_REG) {
                    OAppManager.getInstance().execAction("OriContacts", "autoCreateVcard", new Object[0], false);
                }
                InitCache.clearCache();
            }
        }
        //取回log日志
        final String edition = VersionManageService.getInstance().getEdition();
        // Log retrieval is skipped for the Dev edition and when the edition is null. Otherwise it
        // runs 10 seconds later on its own thread with the PIPS user's name and id, and any
        // failure is only logged.
        if (edition != null && !edition.equals("Dev")) {
            Thread retrieve = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                        OriLog.retrieveLogs(VersionManageService.getInstance().getEdition(), pipsUserManageService.getCurrentUser().getFullName(),
                                pipsUserManageService.getCurrentUser().getUserId());
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            });
            retrieve.setName("RetrieveLogThread");
            retrieve.start();
        }

        //开启自动同步
        logger.info("start autosync to cloud");
        // Auto sync and the general push subscription always start. The per-user cloud push
        // subscription needs a cloud user id.
        cloudUserManageService.startAutoSyncToCloud();
        PushService.getInstance().startSubscribePush();
        if (cloudUserManageService.getCurrentUser() != null)
            CloudPushManager.getInstance().startSubscribe(cloudUserManageService.getCurrentUser().getUserId());

        //开启清理过期数据检测
        logger.info("start check need cleanup");
        StorageManageService.getInstance().startCheckNeedCleanUp();

        //处理上次的异常中断
        logger.info("handle last abnormal abort");
        CloudDataSyncService.getInstance().handleLastAbnormalAbort();

        //初始化社交网络服务
        logger.info("init socialnet service");
        SocialNetService.getInstance().init();

        //启动通信服务
        logger.info("start commu service");
        CommuService.getInstance().start();

        //启动提醒备份
        logger.info("start remind backup");
        BackupAndRestoreService.getInstance().startRemind();

        //开始自动检测回收站的过期数据
        logger.info("start recyclebin auto check expired data");
        startAutoCheckExpiredData();
        //启动消息监控
        startDordeniaMessageMonitor();
    }

    /**
     * The call goes through the service bus by name, and any failure is only logged. The same
     * holds for startDordeniaMessageMonitor.
     */
    public static void startAutoCheckExpiredData() {
        try {
            JSONObject Info = new JSONObject();
            Service.execute("OriExplorerService.startAutoCheckExpiredData", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    public static void startDordeniaMessageMonitor() {
        try {
            JSONObject Info = new JSONObject();
            Service.execute("OriChannelService.startDordeniaMessageMonitor", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Toggles the shortcut menu, so calling it twice brings back the original state.
     */
    public void showMenu() {
        deskTopModel.getShortCutMenu().setVisible(!deskTopModel.getShortCutMenu().isVisible());
    }

    public void backDesktop() {
        // Iconifies every internal frame so the desktop surface shows, unlike minDordenia, which
        // iconifies the whole top-level window.
        FrameManager.getInstance().iconAllFrames();
    }

    public void showKeyboard() {
        KeyboardTool.startVirtualKeyboard();
    }

    public void userFeedback() {
        appManager.execAction("OriChannel",
                "userFeedback",
                new Object[0],
                false);
    }

    public void minDordenia() {
        deskTopModel.getDesktopFrame().setExtendedState(Frame.ICONIFIED);
    }

    /**
     * Asks for confirmation to switch between the "full" and "showtaskbar" frame styles. A current
     * value of "full" gets the cancel text; anything else, including an unset value, gets the
     * restore text. On OK the opposite style is saved, and then the system exits with code 2214.
     */
    public void switchFullScreen() {
        String msg = adapter.getGlobalString("System_Confirm_CancelFullScreen");
        // Declared final so the anonymous confirm frame can read it in btnOkClick.
        final String configValue = UserConfigService.getInstance().getConfigValue("ui_frame_style");
        if (!"full".equals(configValue)) {
            msg = adapter.getGlobalString("System_Confirm_RestoreFullScreen");
        }
        OConfirmFrame confirmFrame = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
                "exitDordenia",
                msg,
                OConfirmFrame.ConfirmType.CONFIRM,
                new boolean[]{true, true, false}) {
            @Override
            public void btnOkClick() {
                if (!"full".equals(configValue)) {
                    UserConfigService.getInstance().updateConfigValue("ui_frame_style", "full");
                } else {
                    UserConfigService.getInstance().updateConfigValue("ui_frame_style", "showtaskbar");
                }
                DordeniaSystem.getInstance().exit(2214);
            }
        };
        confirmFrame.setLockSystem(true);
        confirmFrame.open();
    }

    /**
     * Switches to the session pane, puts the session panel into its lock state for the current
     * user, and hides the shortcut menu. unLock is the way back.
     */
    public void lock() {
        FrameManager.getInstance().switchToDesktopPane("session");
        deskTopModel.getSessionDesktopPane().getSessionPanel().setLock();
        deskTopModel.getSessionDesktopPane().getSessionPanel().setUser(deskTopModel.getUser());
        deskTopModel.getShortCutMenu().setVisible(false);
    }

    /**
     * Checks the typed password against the local store only, with no cloud call, on UnlockThread.
     * A null model user still returns to the desktop, and only an error is logged.
     */
    public void unLock() {
        logger.info("start unlock Thread");
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (deskTopModel.getUser() != null) {
                    final String userId = deskTopModel.getUser().getUserId();
                    final String password = deskTopModel.getSessionDesktopPane().getSessionPanel().getPassword();
                    logger.info(deskTopModel.getUser().getFullName() + " begin unlock");
                    final boolean checkRet = cloudUserManageService.loginByUserIDToLocal(userId, password);
                    logger.info("login Dordenia System to unlock，loginRet：" + checkRet);
                    if (checkRet) {
                        FrameManager.getInstance().switchToDesktopPane("desktop");
                        deskTopModel.getSessionDesktopPane().getSessionPanel().setLoginState(false);
                    } else {
                        deskTopModel.getSessionDesktopPane().getSessionPanel().setError(OSessionModel.LOGIN_PASSWORDERROR_CODE,
                                adapter.getGlobalString("Login_Tip_PassowrdError"));
                    }
                } else {
                    FrameManager.getInstance().switchToDesktopPane("desktop");
                    deskTopModel.getSessionDesktopPane().getSessionPanel().setLoginState(false);
                    logger.error("unLock Dordenia System, but user is null");
                }
            }
        };
        thread.setName("UnlockThread");
        thread.start();
    }

    public void exitDordenia() {
        deskTopModel.getShortCutMenu().setVisible(false);
        // A tool import that is still saving gets its own warning text; a missing property counts
        // as false. On OK the system exits with code 0.
        Object objToolImportSaving = DordeniaSystem.getInstance().getProperty("istoolimportsaving");
        boolean isToolImportSaving = false;
        String msg = "";
        if (objToolImportSaving != null) {
            isToolImportSaving = (Boolean) objToolImportSaving;
        }
        if (isToolImportSaving) {
            msg = adapter.getGlobalString("Login_Warn_Memo_ExitContext_WhenSaveToolImport");
        } else {
            msg = adapter.getGlobalString("Login_Warn_Memo_ExitContext");
        }
        OConfirmFrame confirmFrame = new OConfirmFrame(adapter.getGlobalString("Login_Warn_Topic_ExitTopic"),
                "exitDordenia",
                msg,
                OConfirmFrame.ConfirmType.CONFIRM,
                new boolean[]{true, true, false}) {
            @Override
            public void btnOkClick() {
                DordeniaSystem.getInstance().exit(0);
            }
        };
        confirmFrame.setLockSystem(true);
        confirmFrame.open();
    }

    public void setting() {
        deskTopModel.getShortCutMenu().setVisible(false);
    }

    public void showDordeniaTool() {
        OAppManager.getInstance().execAction("OriExplorer", "startToolImport", new Object[0], false);
    }

    /**
     * Optionally opens or activates the app, then runs the named action by reflection. The lookup
     * result is cached in the model under appName_actionId, for example
     * OriExplorer_startToolImport. Index 0 of the result holds the method name and index 1 holds
     * the class.
     */
    public void openAction(String appName, String actionId, Object[] dataParams, boolean openFlag) {
        try {
            if (deskTopModel.getInternalFrames().isEmpty() || deskTopModel.getInternalFrames().get(appName) == null) {
                // When openFlag is false the action runs without opening or activating the app
                // window.
                if (openFlag) {
                    openApplication(appName, dataParams);
                }
            } else {
                //应用已经打开
                if (openFlag) {
                    OAppFrame app = deskTopModel.getInternalFrames().get(appName);
                    app.active();
                }
            }

            //找到对应的方法，执行
            List<Object> resultList = null;
            if (deskTopModel.getAppAcionList().isEmpty() || deskTopModel.getAppAcionList().get(appName + "_" + actionId) == null) {
                resultList = desktopInformation.launchAppAction(appName, actionId, dataParams);
                // A null lookup is logged and not cached, so the lookup is tried again on the next
                // call.
                if (resultList == null) {
                    logger.warn("action " + appName + "." + actionId + " is not in this build");
                    return;
                }
                deskTopModel.getAppAcionList().put(appName + "_" + actionId, resultList);
            } else {
                resultList = deskTopModel.getAppAcionList().get(appName + "_" + actionId);
            }
            Class actionCls = (Class) resultList.get(1);
            String method = (String) resultList.get(0);
            Method actionMethod = actionCls.getMethod(method, Object[].class);
            // A fresh instance is made through the no-argument constructor on every call, so no
            // instance is reused between calls. dataParams is wrapped so that invoke passes it as
            // the single Object[] parameter instead of spreading its elements as separate
            // arguments.
            actionMethod.invoke(actionCls.newInstance(), new Object[]{dataParams});
        } catch (Exception ex) {
            // Lookup, reflection and action failures are all only logged; the caller gets no
            // signal.
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Opens the app's frame the first time and caches it in the model's frame map under appName;
     * later calls only activate the cached frame. A first open also registers the desktop
     * controller as a frame listener and defaults the owner pane to desktop. A null from the
     * launcher is logged and nothing is cached.
     */
    public void openApplication(String appName, Object[] data) {
        OBaseFrame app = null;

        if (deskTopModel.getInternalFrames().isEmpty() || deskTopModel.getInternalFrames().get(appName) == null) {
            app = desktopInformation.launchApplication(appName, data);
            if (app == null) {
                logger.warn("application " + appName + " is not in this build");
                return;
            }
            // The map holds OAppFrame values, so the launcher must return one here or the cast
            // throws.
            deskTopModel.getInternalFrames().put(appName, (OAppFrame) app);
            app.addInternalFrameListener(desktopController);
            if (app.getOwnerDesktopPane() == null) {
                app.setOwnerDesktopPane("desktop");
            }
            app.open();
        } else {
            app = (OBaseFrame) deskTopModel.getInternalFrames().get(appName);
            app.active();
        }
        // The validate and repaint are queued on the Swing event thread, so layout is refreshed
        // there whichever thread called this method.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                deskTopModel.getDesktopPane().validate();
                deskTopModel.getDesktopPane().repaint();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void sendDesktopStart() {
        logger.info("send Desktop loaded to apps");
        OAppShortCutBasePaneController shortCutController;
        for (int i = 0; i < deskTopModel.getShortCutControllerList().size(); i++) {
            shortCutController = deskTopModel.getShortCutControllerList().get(i);
            try {
                shortCutController.desktopStartNotice();
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    public void setDeskTopModel(ODeskTopModel deskTopModel) {
        this.deskTopModel = deskTopModel;
    }

    public void setDesktopController(ODeskTopController desktopController) {
        this.desktopController = desktopController;
    }

}
