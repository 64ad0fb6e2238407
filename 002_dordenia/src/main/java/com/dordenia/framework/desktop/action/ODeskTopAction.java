/*
 * Drives the desktop session: registration, login, direct entry, lock, unlock and exit, plus
 * opening apps and running their actions. register, login and unLock do their work on named
 * background threads. login and directEnter first start a separate thread that loads app services,
 * then call initSet, which waits on loadLock until that thread sets servicesLoaded and notifies;
 * the registration path skips this wait. initSet then logs the entry, decides whether to show the
 * guide page, runs pending updates and starts the desktop parts, the message center, log
 * retrieval, cloud sync and storage cleanup, with entranceType steering which of these steps run.
 * openApplication and openAction cache launched frames and resolved action targets in the model's
 * maps.
 */
package com.dordenia.framework.desktop.action;

import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.service.StorageManageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.OBaseDesktopAction;
import com.dordenia.framework.desktop.base.ODesktopManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.controller.ODeskTopController;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.msgcenter.controller.NotificationController;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskBarUserBack;
import com.dordenia.framework.desktop.utils.DesktopHandler;
import com.dordenia.framework.desktop.utils.DesktopInformationLoad;
import com.dordenia.framework.init.constants.InitConstants;
import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.pips.AppEnableConsumerManager;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.session.model.OSessionModel;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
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
 * 操作可以分为以下几个模块：<br />
 * 1.注册。register<br />
 * 2.登陆。login<br />
 * 3.执行。initSet<br />
 * 4.锁定。lock<br />
 * 5.解锁。unLock<br />
 * 退出。exitDordenia<br />
 * 
 */
public class ODeskTopAction extends OBaseDesktopAction
{
    /**
     * Shared class logger; every background thread here writes its caught stack traces through it.
     */
    protected static Logger logger = OriLog.getLogger(ODeskTopAction.class);

    /**
     * Records user actions under the "System" category; initSet writes one loginDordenia record
     * per desktop entry with user, version and OS details.
     */
    private UserLogger userLogger = OriLog.getUserLogger("System");

    /**
     * Holds the desktop UI parts the methods here read: session pane, task bar, shortcut menu,
     * frame map and action cache. It can be replaced through setDeskTopModel.
     */
    private ODeskTopModel deskTopModel;

    private ODeskTopController desktopController;

    private UIAdapterUtil adapter;

    /**
     * App manager created with this action as owner; userFeedback dispatches through it, while
     * initSet calls OAppManager.getInstance() instead.
     */
    private OAppManager appManager;

    /**
     * Resolves app frames for openApplication and action targets for openAction.
     */
    private DesktopInformationLoad desktopInformation;

    /**
     * Created in initSet on the first desktop entry and reused on later entries.
     */
    private NotificationController notificationController;

    private PipsUserManageService pipsUserManageService;

    private CloudUserManageService cloudUserManageService;

    private PerformLogger performLogger;

    /**
     * Set to true by the services load thread once ServiceBus.loadAppServices returns or throws.
     * It is volatile so the thread running initSet sees the write, and nothing here resets it
     * after construction.
     */
    private volatile boolean servicesLoaded;

    /**
     * Monitor shared by the services thread's notify and initSet's wait. Both sides hold it, so
     * the notify cannot run between initSet's check of servicesLoaded and its call to wait,
     * because wait is the point where that lock is released.
     */
    private Object loadLock = new Object();

    /**
     * 注册或登录类型：<br />
     * 0：注册进入<br />
     * 1：登录进入<br />
     * 2：直接进入<br />
     */
    private int entranceType = 0;

    private DesktopHandler desktopHandler;

    /**
     * Only gathers collaborators, mostly from their singletons; no thread starts until an entry
     * method is called.
     */
    public ODeskTopAction(ODeskTopModel deskTopModel, ODeskTopController desktopController)
    {
        adapter = UIAdapterUtil.getInstance();
        this.deskTopModel = deskTopModel;
        this.desktopController = desktopController;
        this.appManager = new OAppManager(this);
        desktopInformation = new DesktopInformationLoad();
        pipsUserManageService = PipsUserManageService.getInstance();
        cloudUserManageService = CloudUserManageService.getInstance();
        performLogger = new PerformLogger();
        servicesLoaded = false;
        desktopHandler = DesktopHandler.getInstance();
    }

    /**
     * 注册
     */
    public void register()
    {
        // The registration path sets entranceType to 0 and never starts the services thread, so
        // initSet on the RegisterThread must not wait for it.
        try
        {
            logger.info("start register");
            entranceType = 0;

            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        setCurTimeperiod();
                        initSet();
                    }
                    catch (Exception ex)
                    {
                        logger.error("register dordenia meet exception");
                        logger.error(OriLog.logStack(ex));
                    }
                }
            };
            thread.setName("RegisterThread");
            thread.start();
        }
        catch (Exception ex)
        {
            logger.error("start register thread meet exception");
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 登陆
     */
    public void login()
    {
        try
        {
            logger.info("start login");
            // entranceType 1 makes initSet wait for the services thread that is started below,
            // just before initSet runs.
            entranceType = 1;

            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The user must already be set on the model; if it is not, the panel shows
                        // the unknown-error message and nothing else happens.
                        if (deskTopModel.getUser() != null)
                        {
                            DordeniaCloudUser curUser = deskTopModel.getUser();
                            String userId = curUser.getUserId();
                            // The password is taken as typed on the session panel. It is hashed
                            // with SHA-256 for the cloud call, while the local fallback receives
                            // the plain text.
                            String password = deskTopModel.getSessionDesktopPane().getSessionPanel()
                                    .getPassword();

                            logger.info(userId + " begin login");
                            boolean loginRet = false;

                            // The returned JSON must carry "returncode", because getInt throws
                            // without it and the catch below then shows the unknown-error message.
                            // A value of 1 means success.
                            JSONObject cloudLoginRet = cloudUserManageService.loginByUserIDToCloud(userId,
                                    DataStoreUtil.encryptStrBySHA256(password));
                            int retCode = cloudLoginRet.getInt("returncode");
                            String retMsg = cloudLoginRet.optString("returnmsg");
                            if (retCode == 1)
                            {
                                logger.info("login from cloud success");
                                loginRet = true;
                                curUser.setPassword(DataStoreUtil.encryptStrBySHA256(password));
                                // Profile refresh from the cloud: full name and head image
                                // overwrite local values only when non-empty, while the mobile
                                // number is always copied. Both the local user and the Pips user
                                // are then persisted.
                                DordeniaCloudUser cloudUser = cloudUserManageService.getCurrentLogonUserFromCloud();
                                if (cloudUser != null)
                                {
                                    PipsUser pipsUser = pipsUserManageService.getCurrentUser();
                                    if (cloudUser.getFullName() != null && !cloudUser.getFullName().isEmpty())
                                    {
                                        curUser.setFullName(cloudUser.getFullName());
                                        pipsUser.setFullName(cloudUser.getFullName());
                                        pipsUser.setUserName(cloudUser.getFullName());
                                    }
                                    if (cloudUser.getUserhead() != null && cloudUser.getUserhead().length > 0)
                                    {
                                        curUser.setUserhead(cloudUser.getUserhead());
                                        pipsUser.setUserhead(cloudUser.getUserhead());
                                    }
                                    curUser.setMobile(cloudUser.getMobile());
                                    pipsUser.setMobileNo(cloudUser.getMobile());

                                    cloudUserManageService.updateUserToLocal(curUser);
                                    pipsUserManageService.updateUser(pipsUser);
                                }
                                else
                                {
                                    logger.error("can not get the logon userinfo from cloud");
                                }
                            }
                            else
                            {
                                logger.info("login from cloud failed ：" + retCode + " " + retMsg);
                                // Any failing code except 800102 falls back to a local check with
                                // the plain password. With 800102, loginRet stays false and the
                                // password error is shown.
                                if (retCode != 800102)
                                {
                                    loginRet = cloudUserManageService.loginByUserIDToLocal(userId, password);
                                    logger.info("login from local ret ：" + loginRet);
                                }
                            }

                            // Order matters: the services thread is started before initSet so
                            // initSet can block until it finishes. The panel's login state is
                            // cleared only after initSet returns.
                            if (loginRet)
                            {
                                setCurTimeperiod();
                                loadAppServices();
                                initSet();
                                deskTopModel.getSessionDesktopPane().getSessionPanel().setLoginState(false);
                            }
                            else
                            {
                                deskTopModel
                                        .getSessionDesktopPane()
                                        .getSessionPanel()
                                        .setError(OSessionModel.LOGIN_PASSWORDERROR_CODE,
                                                adapter.getGlobalString("Login_Tip_PassowrdError"));
                            }
                        }
                        else
                        {
                            logger.error("login dordenia failed, user is null");
                            deskTopModel
                                    .getSessionDesktopPane()
                                    .getSessionPanel()
                                    .setError(OSessionModel.LOGIN_PASSWORDERROR_CODE,
                                            adapter.getGlobalString("Login_Tip_UnKnownError"));
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.error("login dordenia meet exception");
                        logger.error(OriLog.logStack(ex));
                        deskTopModel.getSessionDesktopPane().getSessionPanel()
                                .setError(OSessionModel.LOGIN_PASSWORDERROR_CODE, adapter.getGlobalString("Login_Tip_UnKnownError"));
                    }
                }
            };
            thread.setName("LoginThread");
            thread.start();
        }
        catch (Exception ex)
        {
            logger.error("start login Thread meet exception");
            logger.error(OriLog.logStack(ex));
            deskTopModel.getSessionDesktopPane().getSessionPanel()
                    .setError(OSessionModel.LOGIN_PASSWORDERROR_CODE, adapter.getGlobalString("Login_Tip_UnKnownError"));
        }
    }

    /**
     * 直接进入。<br />
     * 免登陆，直接调用执行。
     */
    public void directEnter()
    {
        // Runs on the caller's thread, so the caller stays blocked inside initSet until the
        // services thread notifies. entranceType 2 also keeps initSet from switching to the
        // desktop pane.
        try
        {
            logger.info("start directenter");
            entranceType = 2;
            setCurTimeperiod();
            loadAppServices();
            initSet();
        }
        catch (Exception ex)
        {
            logger.error("directenter meet exception");
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Returns at once after starting servicesLoadThread, which also shows the loading text on the
     * session panel.
     */
    private void loadAppServices()
    {
        Thread loadThread = new Thread(new Runnable()
        {

            public void run()
            {
                try
                {
                    logger.info("load app services");
                    deskTopModel.getSessionDesktopPane().getSessionPanel()
                            .showLoginProcess(adapter.getGlobalString("Login_Tip_LoadingServices"));
                    ServiceBus.loadAppServices();
                }
                catch (Exception ex)
                {
                    logger.error(OriLog.logStack(ex));
                }
                // Set and notified even after a caught exception, so a waiting initSet is released
                // and the desktop still starts without the services.
                servicesLoaded = true;
                synchronized (loadLock)
                {
                    loadLock.notify();
                }

            }
        });
        loadThread.setName("servicesLoadThread");
        loadThread.start();
    }

    private void setCurTimeperiod()
    {
        // Fixes the current time period to id "1" with a localized name; initSet later trims that
        // name to fit the task bar label.
        DordeniaSystem.getInstance().setCurTimeperiodId("1");
        DordeniaSystem.getInstance().setCurTimeperiodName(adapter.getGlobalString("Global_Topic_CurTimePeriod"));
    }

    /**
     * 加载数据，以及设置启动桌面需要的数据<br />
     * 注册，登陆，直接进入都需要调用。<br />
     */
    private void initSet()
    {
        // Prefers the cloud user's name and id for the entry record and falls back to the Pips
        // current user when no cloud user is logged on.
        String userName = "";
        String userId = "";

        if (cloudUserManageService.getCurrentUser() == null)
        {
            userName = pipsUserManageService.getCurrentUser().getFullName();
            userId = pipsUserManageService.getCurrentUser().getUserId();
        }
        else
        {
            userName = cloudUserManageService.getCurrentUser().getFullName();
            userId = cloudUserManageService.getCurrentUser().getUserId();
        }

        userLogger.record(UserLogger.UserAction.loginDordenia, "user_name:" + userName + "," + "user_id:" + userId + ","
                + "cy_version:" + VersionManageService.getInstance().getVersion() + "," + "cy_patch:"
                + VersionManageService.getInstance().getPatch() + "," + "os_version:" + OsTool.getOsVersion() + ","
                + "os_bits:" + OsTool.getOsBits());

        // Routes frame icons to the task bar's active pane before any app frame is opened further
        // down.
        FrameManager.getInstance().setFrameIconPane(deskTopModel.getTaskBar().getTaskBarActivePane());

        // For a user not flagged new, the guide is considered when the current version is not yet
        // recorded as installed, or when it is but a non-empty patch is not. The ShowGuide config
        // then decides. Example: version installed and patch "p2" not installed gives firstIn
        // true, and a config value "true" shows the guide.
        boolean showGuide = false;
        boolean verInstalled = false;
        boolean patchInstalled = false;
        String curVersion = VersionManageService.getInstance().getVersion();
        String curPatch = VersionManageService.getInstance().getPatch();
        // The property is cast and unboxed directly, so it has to be set before any entry method
        // runs.
        Boolean isNewUser = (Boolean) DordeniaSystem.getInstance().getProperty("isnewuser");
        if (!isNewUser)
        {
            boolean firstIn = false;
            verInstalled = VersionManageService.getInstance().checkInstalled(curVersion);
            if (!verInstalled)
            {
                firstIn = true;
            }
            else if (curPatch != null && !curPatch.isEmpty())
            {
                patchInstalled = VersionManageService.getInstance().checkInstalled(curPatch);
                if (!patchInstalled)
                {
                    firstIn = true;
                }
            }
            if (firstIn)
            {
                ParamConfig config = ParamConfigService.getInstance().getParamConfig("ShowGuide");
                if (config != null)
                {
                    showGuide = Boolean.valueOf(config.getValue());
                }
            }

        }
        deskTopModel.getGuidePage().setVisible(showGuide);

        // Waits only for entranceType 1 or 2 and only while services are still loading. If
        // interrupted, it logs the interruption and carries on without the services.
        synchronized (loadLock)
        {
            if (!servicesLoaded && entranceType != 0)
            {
                try
                {
                    logger.info("start to wait until services have loaded");
                    loadLock.wait();
                }
                catch (InterruptedException ex)
                {
                    logger.error(OriLog.logStack(ex));
                }
            }
        }

        // Pending update work runs only after services are loaded and before the desktop manager
        // refresh.
        if (desktopHandler.needUpdateExecute())
        {
            deskTopModel.getSessionDesktopPane().getSessionPanel()
                    .showLoginProcess(adapter.getGlobalString("Login_Tip_UpdateExecuting"));
            desktopHandler.updateExecute();
        }

        ODesktopManager.getInstance().refresh();

        FrameManager.getInstance().setIgnoreLaunchDesktopPane(true);

        if (entranceType != 2) // 直接进入时不切换到桌面面板
        {
            FrameManager.getInstance().switchToDesktopPane("desktop");
        }

        // 启动Desktop的各部分
        logger.info("begin to show the desktop");
        // Starts the OriExplorer tool import first, then registers and starts the explorer enable
        // engine.
        OAppManager.getInstance().execAction("OriExplorer", "autoStartToolImport", new Object[]{}, false);
        ServiceBus.registExplorerEnableConsumer();
        AppEnableConsumerManager.startExplorerEnableEngine();
        // The version and any non-empty patch are recorded as installed only after startup, so the
        // checks above still saw them as new during this entry. For a new user neither check ran
        // and both flags stay false, so both get recorded.
        if (!verInstalled)
        {
            VersionManageService.getInstance().addInstall(curVersion);
        }
        if (!patchInstalled && curPatch != null && !curPatch.isEmpty())
        {
            VersionManageService.getInstance().addInstall(curPatch);
        }
        /**
         * 更新用户信息
         */
        desktopHandler.updateUserInfo();
        // The model's user becomes the cloud current user, which may be null; the session panel is
        // updated on the event thread only when it is not null.
        deskTopModel.setUser(cloudUserManageService.getCurrentUser());
        if (cloudUserManageService.getCurrentUser() != null)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    deskTopModel.getSessionDesktopPane().getSessionPanel()
                            .setUser(cloudUserManageService.getCurrentUser());
                }
            });
        }

        String tpName = DordeniaSystem.getInstance().getCurTimeperiodName();
        // The configured period name is shortened to fit the task bar label before it is shown.
        tpName = desktopHandler.cutTimePeriodName(tpName, deskTopModel.getTaskBar().getTaskbarTimeperiod());
        deskTopModel.getTaskBar().getTaskbarTimeperiod().setText(tpName);

        if (notificationController == null)
        {
            notificationController = new NotificationController(deskTopModel.getTaskBar());
        }

        // 调用应用程序的桌面启动Action
        sendDesktopStart();

        // 进行分词处理
        SemanticTool.getInstance().InitFriso();

        // 闪动Logo
        deskTopModel.getTaskBar().getTaskbarUserFeedback().startBlink();
        // When the feedback widget has a popup menu, it is shown on the event thread after a 300
        // ms pause at offset (-40, -80) from the widget, that is, above and to the left of it.
        if (((OTaskBarUserBack) deskTopModel.getTaskBar().getTaskbarUserFeedback()).getPopMenu() != null)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Thread.sleep(300);
                        ((OTaskBarUserBack) deskTopModel.getTaskBar().getTaskbarUserFeedback())
                                .getPopMenu()
                                .show(deskTopModel.getTaskBar().getTaskbarUserFeedback(), -40, -80);
                    }
                    catch (InterruptedException ex)
                    {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            });
        }

        // 注册进入时，先自动创建VCard
        if (entranceType == 0 && cloudUserManageService.getCurrentUser() != null)
        {

            // A vCard is created only on registration with a cloud user and an init type of
            // INIT_TYPE_REG; the init cache is cleared on every registration entry that has a
            // cloud user.
            Integer initType = InitCache.getInitType();
            if (initType == InitConstants.INIT_TYPE_REG)
            {
                OAppManager.getInstance().execAction("OriContacts", "autoCreateVcard", new Object[]{}, false);
            }
            // 清空缓存
            InitCache.clearCache();

        }

        // start MessageCenter;
        MessageCenter.getInstance().startMessageCenter();
        logger.info("start MessageCenter");

        String edition = VersionManageService.getInstance().getEdition();

        // Log retrieval is skipped when the edition is null or "Dev". Otherwise a thread waits 10
        // seconds and then sends the edition with the Pips user's name and id.
        if (edition != null && !edition.equals("Dev"))
        {
            Thread retrieve = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Thread.sleep(10000);
                        OriLog.retrieveLogs(VersionManageService.getInstance().getEdition(),
                                pipsUserManageService.getCurrentUser().getFullName(), pipsUserManageService
                                        .getCurrentUser().getUserId());
                    }
                    catch (Exception ex)
                    {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            });
            retrieve.setName("RetrieveLogThread");
            retrieve.start();

        }

        // 开始自动同步给服务器
        DataSyncService.getInstance();
        logger.info("create DataSyncService");

        // DataSyncService.getInstance above is called only to create the service and its result is
        // discarded; then cloud autosync and the storage cleanup check start.
        cloudUserManageService.startAutoSyncToCloud();
        logger.info("start autosync to cloud");

        // 同步文件文夹清理工作
        StorageManageService.getInstance().startCheckNeedCleanUp();

    }

    /**
     * Toggles the shortcut menu, showing it when hidden and hiding it when shown.
     */
    public void showMenu()
    {
        deskTopModel.getShortCutMenu().setVisible(!deskTopModel.getShortCutMenu().isVisible());
    }

    /**
     * Iconifies every internal frame so the bare desktop shows.
     */
    public void backDesktop()
    {
        FrameManager.getInstance().iconAllFrames();
    }

    public void showKeyboard()
    {
        KeyboardTool.startVirtualKeyboard();
    }

    public void userFeedback()
    {
        appManager.execAction("OriChannel", "userFeedback", new Object[]{}, false);
    }

    public void minDordenia()
    {
        // Minimizes the whole desktop window.
        deskTopModel.getDesktopFrame().setExtendedState(JFrame.ICONIFIED);
    }

    /**
     * Switches to the session pane in lock mode showing the model's user and hides the shortcut
     * menu; unLock reverses this.
     */
    public void lock()
    {
        FrameManager.getInstance().switchToDesktopPane("session");
        deskTopModel.getSessionDesktopPane().getSessionPanel().setLock();
        deskTopModel.getSessionDesktopPane().getSessionPanel().setUser(deskTopModel.getUser());
        deskTopModel.getShortCutMenu().setVisible(false);
    }

    public void unLock()
    {
        logger.info("start unlock Thread");

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                // Unlock checks only the local credentials with the plain password and never
                // contacts the cloud. If the model has no user, the desktop is restored without
                // any check.
                if (deskTopModel.getUser() != null)
                {
                    String userId = deskTopModel.getUser().getUserId();
                    String password = deskTopModel.getSessionDesktopPane().getSessionPanel().getPassword();

                    logger.info(deskTopModel.getUser().getFullName() + " begin unlock");

                    boolean checkRet = cloudUserManageService.loginByUserIDToLocal(userId, password);
                    logger.info("login Dordenia System to unlock，loginRet：" + checkRet);

                    if (checkRet)
                    {
                        FrameManager.getInstance().switchToDesktopPane("desktop");
                        deskTopModel.getSessionDesktopPane().getSessionPanel().setLoginState(false);
                    }
                    else
                    {
                        deskTopModel
                                .getSessionDesktopPane()
                                .getSessionPanel()
                                .setError(OSessionModel.LOGIN_PASSWORDERROR_CODE,
                                        adapter.getGlobalString("Login_Tip_PassowrdError"));
                    }
                }
                else
                {
                    FrameManager.getInstance().switchToDesktopPane("desktop");
                    deskTopModel.getSessionDesktopPane().getSessionPanel().setLoginState(false);
                    logger.error("unLock Dordenia System, but user is null");
                }
            }
        };
        thread.setName("UnlockThread");
        thread.start();
    }

    public void exitDordenia()
    {
        deskTopModel.getShortCutMenu().setVisible(false);
        // The flag may be absent, and a null property counts as not saving; the exit message warns
        // about a tool import save only while the flag is true.
        Object objToolImportSaving = DordeniaSystem.getInstance().getProperty("istoolimportsaving");
        boolean isToolImportSaving = false;
        String msg = "";
        if (objToolImportSaving != null)
        {
            isToolImportSaving = (Boolean) objToolImportSaving;
        }
        if (isToolImportSaving)
        {
            msg = adapter.getGlobalString("Login_Warn_Memo_ExitContext_WhenSaveToolImport");
        }
        else
        {
            msg = adapter.getGlobalString("Login_Warn_Memo_ExitContext");
        }
        OConfirmFrame confirmFrame = new OConfirmFrame(adapter.getGlobalString("Login_Warn_Topic_ExitTopic"),
                "exitDordenia", msg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]
                        {true, true, false})
        {
            // Confirming exits the whole system with status 0; setLockSystem(true) below locks the
            // system while the dialog is open.
            public void btnOkClick()
            {
                DordeniaSystem.getInstance().exit(0);
            }
        };
        confirmFrame.setLockSystem(true);
        confirmFrame.open();
    }

    public void setting()
    {
        deskTopModel.getShortCutMenu().setVisible(false);
    }

    public void openAction(String appName, String actionId, Object[] dataParams, boolean openFlag)
    {
        try
        {
            // The app frame is opened or activated only when openFlag is true, but the action
            // itself always runs.
            if (deskTopModel.getInternalFrames().isEmpty() || deskTopModel.getInternalFrames().get(appName) == null)
            {
                if (openFlag)
                {
                    openApplication(appName, dataParams);
                }
            }
            else if (openFlag)
            {
                OAppFrame app = deskTopModel.getInternalFrames().get(appName);
                app.active();
            }

            List<Object> resultList;
            // Action targets are cached under appName + "_" + actionId. For example, app
            // "OriContacts" and action "autoCreateVcard" give the key
            // "OriContacts_autoCreateVcard". Entry 0 of the list is the method name and entry 1
            // its class.
            if (deskTopModel.getAppAcionList().isEmpty()
                    || deskTopModel.getAppAcionList().get(appName + "_" + actionId) == null)
            {
                resultList = desktopInformation.launchAppAction(appName, actionId, dataParams);
                deskTopModel.getAppAcionList().put(appName + "_" + actionId, resultList);
            }
            else
            {
                resultList = deskTopModel.getAppAcionList().get(appName + "_" + actionId);
            }

            Class actionCls = (Class) resultList.get(1);
            String method = (String) resultList.get(0);
            // The target must be a public method taking one Object[]. It is called on a fresh
            // instance each time, with dataParams wrapped so that it arrives as that single
            // argument. Any failure is only logged.
            Method actionMethod = actionCls.getMethod(method, Object[].class);
            actionMethod.invoke(actionCls.newInstance(), new Object[]
                    {dataParams});
        }
        catch (Exception ex)
        {
            logger.error(OriLog.logStack(ex));
        }

    }

    public void openApplication(String appName, Object[] data)
    {
        OBaseFrame app = null;
        // A new frame is launched and registered once per app name, with the desktop controller
        // added as its listener before opening; later calls only activate it. The cast requires
        // the launched frame to be an OAppFrame.
        if (deskTopModel.getInternalFrames().isEmpty() || deskTopModel.getInternalFrames().get(appName) == null)
        {
            app = desktopInformation.launchApplication(appName, data);
            deskTopModel.getInternalFrames().put(appName, (OAppFrame) app);
            app.addInternalFrameListener(desktopController);
            app.open();

        }
        else
        {
            app = deskTopModel.getInternalFrames().get(appName);
            app.active();
        }
        // Revalidates and repaints the desktop pane so a newly added or activated frame shows.
        deskTopModel.getDesktopPane().validate();
        deskTopModel.getDesktopPane().repaint();
    }

    /**
     * Notifies each shortcut controller that the desktop has started; an exception from one is
     * logged and the loop moves on to the next.
     */
    private void sendDesktopStart()
    {
        logger.info("send Desktop loaded to apps");
        for (int i = 0; i < deskTopModel.getShortCutControllerList().size(); i++)
        {
            OAppShortCutBasePaneController shortCutController = deskTopModel.getShortCutControllerList().get(i);
            try
            {
                shortCutController.desktopStartNotice();
            }
            catch (Exception ex)
            {
                logger.error(OriLog.logStack(ex));
                continue;
            }
        }
    }

    /**
     * Replaces the model used by all later calls; threads that are already running read the field
     * as it stands at the time of each access.
     */
    public void setDeskTopModel(ODeskTopModel deskTopModel)
    {
        this.deskTopModel = deskTopModel;
    }

    public void setDesktopController(ODeskTopController desktopController)
    {
        this.desktopController = desktopController;
    }

}
