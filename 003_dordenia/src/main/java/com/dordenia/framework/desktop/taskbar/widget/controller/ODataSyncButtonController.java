/*
 * Drives the taskbar data-sync button: a popup menu sends commands to actionPerformed, which
 * either opens a confirm dialog (global and "ie" sync) or hands the request straight to an app
 * through OAppManager. When the dialog is confirmed for global sync, checkSyncState checks network
 * and login on a pool thread, then builds and starts a three-task group. Sync-service events start
 * or stop a 75 ms Swing timer that steps a frame counter and repaints the button. Each prompt
 * dialog is kept in a field, so an open one is reused or replaced rather than duplicated.
 */
package com.dordenia.framework.desktop.taskbar.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.entity.CommonSyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.taskbar.widget.view.ODataSyncButton;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * 布局工具栏 - 数据同步按钮事件控制层
 */
public class ODataSyncButtonController extends DordeniaBasePanelController implements CloudDataSyncListener {
    private Logger logger = OriLog.getLogger(ODataSyncButtonController.class);	// 提示日志

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private ODataSyncButton syncButton;		// 数据同步按钮
    private Timer runningTimer;				// 正在同步动画
    /**
     * Animation frame index, kept in 0..5 by actionPerformed.
     */
    private int angel;						// 角度变换
    /**
     * Set by handleAnimationState(false); the timer reads it only when the frame wraps to 0, so
     * the spin finishes its current cycle before stopping.
     */
    private boolean willStop;
    private OPopupMenu popupMenu;
    private CheckLoginFrame loginTipFrame;	// 登录提示框
    private OAlertFrame networkTipFrame;	// 网络提示框
    private LoginRegisterFrame loginRegisterFrame;
    private CheckSyncFrame syncTipFrame;	// 同步提示框

    /**
     * 同步按钮构造方法
     */
    public ODataSyncButtonController(ODataSyncButton syncButton) {
        this.syncButton = syncButton;
        // The controller is also the timer's listener, so timer ticks and menu clicks share
        // actionPerformed and are told apart by event source.
        runningTimer = new Timer(75, this);
    }

    /**
     * 响应事件
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(runningTimer)) {	// 如果事件源为定时器
            angel++;
            // Example: at angel 5 the next tick makes 6, which resets to 0; if a stop is pending
            // the timer stops there, and refreshAngel(0) still runs, so the button rests on frame
            // 0.
            if(angel==6){
                angel=0;
                if(willStop){
                    runningTimer.stop();
                }
            }
            syncButton.refreshAngel(angel);
        } else {
            String command = e.getActionCommand();
            // Global and "ie" sync both go through the confirm dialog, which keeps the command and
            // acts on it only when OK is pressed.
            if ("sync_global".equals(command)) {
                doSync(command);
            } else if ("sync_ie".equals(command)) {
                doSync(command);
            } else if ("sync_tf".equals(command)) {
                // The "tf" and "cp" commands skip the dialog and ask the named app to start its
                // own sync.
                OAppManager.getInstance().execAction("OriTimeFlow", "startDataSync", new Object[] {}, true);
            } else if ("sync_cp".equals(command)) {
                OAppManager.getInstance().execAction("OriContacts", "startDataSync", new Object[] {}, true);
            } else if ("sync_set".equals(command)) {
                HashMap<String, Object> msg = new HashMap<String, Object>();
                msg.put("itemid", "OriSetting.SyncSettingPage");
                OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] {msg}, true);
            }
        }
    }

    /**
     * 执行同步
     */
    private void doSync(final String command) {
        // The dialog is built on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Any dialog still open is closed first, so at most one sync prompt exists and the
                // newest command wins.
                if (syncTipFrame != null && !syncTipFrame.isClosed()) {
                    syncTipFrame.close();
                }
                syncTipFrame = new CheckSyncFrame(command);
                syncTipFrame.open();
            }
        });
    }

    /**
     * 判断同步的网络状态、登录状态等
     */
    public void checkSyncState() {
        // The reachability check runs on a pool thread to keep the event thread free; every dialog
        // it opens is posted back with invokeLater.
        FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                boolean netOK = NetWorkManager.isInternetReachable();
                if (netOK) {
                    // With no signed-in user the login prompt is shown or brought to the front
                    // instead of syncing.
                    if (CloudUserManageService.getInstance().getCurrentUser() == null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (loginTipFrame != null && !loginTipFrame.isClosed()) {
                                    loginTipFrame.toFront();
                                } else {
                                    loginTipFrame = new CheckLoginFrame();
                                    loginTipFrame.open();
                                }
                            }
                        });
                    } else {
                        // syncGlobal runs on this pool thread, not the event thread.
                        syncGlobal();
                    }
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // An alert that is still open is brought forward instead of opening a
                            // second one.
                            if (networkTipFrame != null && !networkTipFrame.isClosed()) {
                                networkTipFrame.toFront();
                            } else {
                                networkTipFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "", adapter.getGlobalString("DataSync_TaskBar_Network_Failed"), OConfirmFrame.ConfirmType.INFORMATION);
                                networkTipFrame.open();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 执行全局同步
     */
    private void syncGlobal() {
        // The group uses sync type 0 under module "System" and listens to the same three modules
        // that receive tasks. The first task comes from the "OriExplorerService.createSyncTask"
        // service call and the other two are CommonSyncTask instances, added under keys 1 to 3. If
        // the call fails, returns null or returns something that is not a SyncTask, the exception
        // is caught and logged and no sync starts.
        try {
            SyncTaskGroup taskGroup = new SyncTaskGroup();
            taskGroup.setSyncType(0);
            taskGroup.setModuleId("System");
            // 添加监听模块
            taskGroup.addListenModule("a3447940-3682-1350-c354-47e751050");
            taskGroup.addListenModule("a3447940-3682-1350-c354-47e751052");
            taskGroup.addListenModule("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
            // 添加同步任务
            JSONObject info = new JSONObject();
            info.put("taskForModuleId", "a3447940-3682-1350-c354-47e751050");
            SyncTask pipsSyncTask = (SyncTask) Service.execute("OriExplorerService.createSyncTask", info, true);
            pipsSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
            CommonSyncTask tfSyncTask = new CommonSyncTask();
            tfSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");
            CommonSyncTask contactsSyncTask = new CommonSyncTask();
            contactsSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
            taskGroup.addSyncTask(1, pipsSyncTask);
            taskGroup.addSyncTask(2, tfSyncTask);
            taskGroup.addSyncTask(3, contactsSyncTask);
            // 开始同步
            CloudDataSyncService.getInstance().startSync(taskGroup);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 鼠标按下事件
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // The menu opens only while the animation is stopped, so it cannot be opened during a
        // sync. It is built once on first press and reused after that.
        super.mousePressed(e);
        if (!runningTimer.isRunning()) {
            if (popupMenu == null) {
                popupMenu = createPopupMenu();
            }
            int taskBarH = adapter.getGlobalBaseSize("TASKBAR_HEIGHT");
            // A negative y places the menu above the button, lifted by half the gap between
            // taskbar and button heights; with taskbar 40, button 30 and menu 150 high, y = -150 -
            // 5 = -155.
            int y = -popupMenu.getPreferredSize().height - (taskBarH - syncButton.getHeight()) / 2;
            popupMenu.show(syncButton, -adapter.getGlobalBaseSize("SPACING"), y);
        }
    }

    /**
     * 处理同步按钮动画效果
     */
    public void handleAnimationState(boolean run){
        // Starting clears willStop only when the timer was idle.
        if(run){   //开启
            if(!runningTimer.isRunning()){
                runningTimer.start();
                willStop=false;
            }
        }else{  //停止
            // Stopping only raises the flag; the timer itself stops in actionPerformed when the
            // frame next wraps to 0.
            if(runningTimer.isRunning()){
                willStop=true;
            }
        }
    }

    /**
     * 创建数据同步按钮菜单
     */
    private OPopupMenu createPopupMenu() {
        // Each item gets a normal and a hover icon, an action command matched in actionPerformed,
        // and this controller as listener. A separator sets the settings item apart from the four
        // sync items.
        OPopupMenu popup = new OPopupMenu();

        OMenuItem globalItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_Global"),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_global.png")),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_global_hover.png")), null);
        globalItem.setActionCommand("sync_global");
        globalItem.addActionListener(this);

        OMenuItem IEItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_IE"),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_ie.png")),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_ie_hover.png")), null);
        IEItem.setActionCommand("sync_ie");
        IEItem.addActionListener(this);

        OMenuItem TFItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_TF"),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_tf.png")),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_tf_hover.png")), null);
        TFItem.setActionCommand("sync_tf");
        TFItem.addActionListener(this);

        OMenuItem CPItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_CP"),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_cp.png")),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_cp_hover.png")), null);
        CPItem.setActionCommand("sync_cp");
        CPItem.addActionListener(this);

        OMenuItem setItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_Set"),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_set.png")),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_set_hover.png")), null);
        setItem.setActionCommand("sync_set");
        setItem.addActionListener(this);

        popup.add(globalItem);
        popup.add(IEItem);
        popup.add(TFItem);
        popup.add(CPItem);
        JSeparator sep = new JSeparator();
        sep.setForeground(Color.GRAY);
        popup.add(sep);
        popup.add(setItem);
        return popup;
    }

    /**
     * 数据同步中心返回数据同步事件
     */
    @Override
    public void notifyStateChanged(CloudDataSyncEvent event) {
        // Types 0 to 2 start the spin and types 3 and 5 to 8 stop it; any other type leaves it as
        // it is.
        int type = event.getEventType();
        switch (type){
            case 0:
            case 1:
            case 2:
                handleAnimationState(true);
                break;

            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
                handleAnimationState(false);
                break;

            default:
                break;
        }
    }

    /**
     * 登录提示框
     */
    class CheckLoginFrame extends OConfirmFrame {

        public CheckLoginFrame() {
            super(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                    "",
                    UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_LoginTip"),
                    ConfirmType.INFORMATION,
                    new boolean[]{true, false, true});
            // The yes and close buttons get the login-specific labels.
            this.getMsg().setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TITLE_FONT"));
            this.getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_BtnLoginYes"));
            this.getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_BtnLoginNo"));
        }

        /**
         * An already open login window is brought to the front; otherwise a new one is created,
         * this prompt is closed, and the new window is opened.
         */
        public void btnOkClick() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (loginRegisterFrame != null && !loginRegisterFrame.isClosed()) {
                        loginRegisterFrame.toFront();
                        CheckLoginFrame.this.close();
                    } else {
                        loginRegisterFrame = new LoginRegisterFrame();
                        CheckLoginFrame.this.close();
                        loginRegisterFrame.open();
                    }
                }
            });
        }
    }

    /**
     * 同步提示框
     */
    class CheckSyncFrame extends OConfirmFrame {
        /**
         * Chooses what OK does: "sync_global" or "sync_ie", as set by doSync.
         */
        private String command;

        public CheckSyncFrame(String command) {
            super(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                    "",
                    UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_SyncTip"),
                    ConfirmType.CONFIRM,
                    new boolean[]{true, true, false});
            this.command = command;
            this.getMsg().setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TITLE_FONT"));
            this.getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_btnSyncYes"));
            this.getBtnNo().setText(UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_btnSyncNo"));
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        /**
         * The dialog closes whichever command it holds. A global sync goes on to checkSyncState,
         * so the network and login checks happen only after the user confirms.
         */
        public void btnOkClick() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if ("sync_global".equals(command)) {
                        checkSyncState();
                    } else if ("sync_ie".equals(command)) {
                        OAppManager.getInstance().execAction("OriExplorer", "startDataSync", new Object[] {}, true);
                    }
                    CheckSyncFrame.this.close();
                }
            });
        }

        /**
         * Opens the named settings page in OriSetting and passes refresh data (contentType 5,
         * parentId "1") with it, then closes the dialog at once without waiting for the event
         * thread.
         */
        public void btnNoClick() {
            HashMap<String, Object> msg = new HashMap<String, Object>();
            msg.put("itemid", "OriExplorer.PipsSettingPage");
            HashMap<String, Object> refreshData = new HashMap<String, Object>();
            refreshData.put("contentType", 5);
            refreshData.put("parentId", "1");
            msg.put("refreshPage", refreshData);
            OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] {msg}, true);
            close();
        }
    }
}
