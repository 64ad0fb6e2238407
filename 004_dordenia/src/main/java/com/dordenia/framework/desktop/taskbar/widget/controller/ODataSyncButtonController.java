/*
 * Drives the taskbar data-sync button: a popup menu of sync commands, confirmation dialogs, and a
 * spinning animation that follows cloud sync events. A mouse press opens the popup only while the
 * animation timer is stopped. Menu items come back through actionPerformed, which either opens a
 * CheckSyncFrame confirmation or sends an action to another app through OAppManager. Confirming a
 * global sync calls checkSyncState, which runs the network and login checks on a pool thread and
 * then shows a warning or login prompt on the event thread, or builds and starts a six-task sync
 * group. notifyStateChanged maps event types to starting the animation or asking it to stop, and
 * the timer stops itself only when a cycle returns to frame 0.
 */
package com.dordenia.framework.desktop.taskbar.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.AppDownloadSyncTask;
import com.dordenia.framework.datasync.cloud.task.AppUploadSyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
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
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

public class ODataSyncButtonController extends DordeniaBasePanelController implements CloudDataSyncListener {

    private Logger logger = OriLog.getLogger(ODataSyncButtonController.class);
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private ODataSyncButton syncButton;
    private Timer runningTimer;
    /**
     * Frame index handed to syncButton.refreshAngel; it counts 0 to 5 and wraps when it reaches 6.
     */
    private int angel;
    /**
     * Set by handleAnimationState(false) so the timer stops at the next wrap to frame 0 instead of
     * mid-cycle.
     */
    private boolean willStop;
    private OPopupMenu popupMenu;
    /**
     * The dialog fields are kept so a repeated trigger brings an open login or network dialog to
     * the front instead of stacking duplicates; the sync tip is instead closed and replaced.
     */
    private CheckLoginFrame loginTipFrame;
    private OAlertFrame networkTipFrame;
    private LoginRegisterFrame loginRegisterFrame;
    private CheckSyncFrame syncTipFrame;

    public ODataSyncButtonController(ODataSyncButton syncButton) {
        this.syncButton = syncButton;
        // The timer ticks every 75 ms with this controller as listener, so a full 6-frame turn
        // takes 450 ms; handleAnimationState starts it, not this constructor.
        runningTimer = new Timer(75, this);

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Timer ticks and popup menu commands share this listener, so the event source tells them
        // apart.
        if(e.getSource().equals(runningTimer)) {
            angel++;
            // Example: on the tick after frame 5, angel becomes 6 and resets to 0; if willStop is
            // set the timer stops there, and refreshAngel(0) still runs so the button rests on
            // frame 0.
            if(angel == 6) {
                angel = 0;
                if(willStop) {
                    runningTimer.stop ();
                }
            }
            syncButton.refreshAngel(angel );
        }else{
            String command = e.getActionCommand();
            // Global and IE syncs go through a confirmation dialog first; TF and CP syncs and the
            // settings page are requested straight from their apps; any other command is ignored.
            if("sync_global".equals (command)){
                doSync(command);
            }else if("sync_ie".equals (command)){
                doSync(command);
            }else if("sync_tf".equals (command)){
                OAppManager.getInstance().execAction("OriTimeFlow", "startDataSync", new Object[] {}, true);
            }else if("sync_cp".equals (command)){
                OAppManager.getInstance().execAction("OriContacts", "startDataSync", new Object[] {}, true);
            }else if("sync_set".equals (command)){
                Map<String,Object> msg = new HashMap<String,Object>();
                msg.put("itemid","OriSetting.SyncSettingPage");
                OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] {msg},true);
            }
        }
    }

    /**
     * Runs on the event thread, closes a sync confirmation that is still open and opens a new one
     * bound to this command, so only the latest request's dialog stays.
     */
    private void doSync(final String command) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if(syncTipFrame != null && !syncTipFrame.isClosed()){
                    syncTipFrame.close();
                }
                syncTipFrame = new CheckSyncFrame(command);
                syncTipFrame.open();
            }
        });

    }
    /**
     * Reached from CheckSyncFrame on the event thread, so the reachability and user checks run on
     * a FixedThreadPool worker; every dialog it shows is posted back with invokeLater because
     * Swing components belong to the event thread.
     */
    public void checkSyncState(){
        FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                boolean netOK = NetWorkManager.isInternetReachable();
                if(netOK){
                    if(CloudUserManageService.getInstance().getCurrentUser() == null){
                        SwingUtilities.invokeLater(new Runnable(){
                            @Override
                            public void run() {
                                // An already open login tip is raised rather than duplicated.
                                if(loginTipFrame != null && !loginTipFrame.isClosed()){
                                    loginTipFrame.toFront();
                                }else{
                                    loginTipFrame = new CheckLoginFrame();
                                    loginTipFrame.open();
                                }
                            }
                        });
                    }else{
                        // With network and a logged-in user, the task group is built and started
                        // on this worker thread.
                        syncGlobal();
                    }
                }else{
                    SwingUtilities.invokeLater(new Runnable(){
                        @Override
                        public void run() {
                            if(networkTipFrame != null && !networkTipFrame.isClosed()){
                                networkTipFrame.toFront();
                            }else{
                                networkTipFrame = new OAlertFrame(
                                        adapter.getGlobalString("Global_Title_Alert"),
                                        "",
                                        adapter.getGlobalString("DataSync_TaskBar_Network_Failed"), OConfirmFrame.ConfirmType.WARN);
                                networkTipFrame.open();
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Builds a sync group of type 0 for module "System" that listens to three module ids and holds
     * one download and one upload task per module. Any exception, including one from the
     * OriExplorerService call, is logged and no sync is started.
     */
    private void syncGlobal(){
        try {
            SyncTaskGroup taskGroup = new SyncTaskGroup();
            taskGroup.setSyncType(0);
            taskGroup.setModuleId ("System");
            //模拟三个模块的同步
            taskGroup.addListenModule("a3447940-3682-1350-c354-47e751050");
            taskGroup.addListenModule("a3447940-3682-1350-c354-47e751052");
            taskGroup.addListenModule("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

            //创建PIPS的下载任务
            SyncTask pipsDownloadSyncTask = createSyncTaskFromPips(
                    "a3447940-3682-1350-c354-47e751050", 1);

            //OriExplorer 的应包ID为“a3447940-3682-1350-c354-47e751050”
            //OriTimeFlow 的应包ID为“a3447940-3682-1350-c354-47e751052”
            //OriContacts的应包ID为“d5a7e559-9e1c-4337-8ce7-00cac629cb2c”
            pipsDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
            AppDownloadSyncTask tfAppDownloadSyncTask = new AppDownloadSyncTask();
            tfAppDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");

            AppDownloadSyncTask cpAppDownloadSyncTask = new AppDownloadSyncTask();
            cpAppDownloadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

            //创建PIPS的上传任务
            SyncTask pipsUploadSyncTask = createSyncTaskFromPips(
                    "a3447940-3682-1350-c354-47e751050", 2);

            pipsUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
            AppUploadSyncTask tfAppUploadSyncTask = new AppUploadSyncTask();
            tfAppUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");

            AppUploadSyncTask cpAppUploadSyncTask = new AppUploadSyncTask();
            cpAppUploadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

            // Downloads take keys 1 to 3 and uploads 4 to 6, in the same module order in both
            // halves.
            taskGroup.addSyncTask(1, pipsDownloadSyncTask);
            taskGroup.addSyncTask(2, tfAppDownloadSyncTask);
            taskGroup.addSyncTask(3, cpAppDownloadSyncTask);

            taskGroup.addSyncTask(4, pipsUploadSyncTask);
            taskGroup.addSyncTask(5, tfAppUploadSyncTask);
            taskGroup.addSyncTask(6, cpAppUploadSyncTask);

            CloudDataSyncService.getInstance().startSync(taskGroup);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    // 通过 OriExplorerService 创建指定模块和同步方向的 PIPS 同步任务
    private SyncTask createSyncTaskFromPips( String taskForModuleId, int syncDirectionType) throws Exception{
        // syncGlobal passes direction 1 for the download task and 2 for the upload task.
        JSONObject info = new JSONObject();
        info.put("taskForModuleId", taskForModuleId);
        info.put("syncDirectionType", syncDirectionType);
        // The service result is cast to SyncTask; a result of another type throws
        // ClassCastException, which syncGlobal's catch logs.
        SyncTask pipsSyncTask = (SyncTask)Service.execute("OriExplorerService.createSyncTask",info, true);
        return pipsSyncTask;
    }

    /**
     * While a sync animates the press opens no menu; the popup is built on first use and reused
     * afterwards.
     */
    public void mousePressed(MouseEvent e) {
        super.mousePressed (e);
        if(!runningTimer.isRunning()) {
            if(popupMenu == null) {

                popupMenu = createPopupMenu();
            }
            int taskBarH = adapter.getTaskBarHeight();
            // Places the popup above the button. Example: popup height 200, taskbar height 40,
            // button height 30 gives y = -200 - 5 = -205, so the popup's bottom sits 5 px above
            // the button's top; x shifts left by SPACING.
            int y = -popupMenu.getPreferredSize().height - (taskBarH - syncButton.getHeight()) / 2;
            popupMenu.show(syncButton, -adapter.getGlobalBaseSize("SPACING"), y);
        }
    }

    /**
     * Starting clears willStop only when the timer is not yet running; stopping only raises the
     * flag, and actionPerformed stops the timer at the end of the current cycle.
     */
    public void handleAnimationState(boolean run) {
        if(run) {
            if(!runningTimer.isRunning()) {
                runningTimer.start();
                willStop = false;
            }
        }else if(runningTimer.isRunning()) {
            willStop = true;
        }
    }

    /**
     * Five items, each with a normal and a hover icon, send action commands that actionPerformed
     * matches; a gray separator sets the settings item apart.
     */
    private OPopupMenu createPopupMenu() {

        OPopupMenu popup = new OPopupMenu();

        OMenuItem globalItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_Global"),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_global.png")),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_global_hover.png")),
                null);
        globalItem.setActionCommand("sync_global");
        globalItem.addActionListener(this);

        OMenuItem IEItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_IE"),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_ie.png")),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_ie_hover.png")),
                null);
        IEItem.setActionCommand("sync_ie");
        IEItem.addActionListener(this);

        OMenuItem TFItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_TF"),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_tf.png")),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_tf_hover.png")),
                null);
        TFItem.setActionCommand("sync_tf");
        TFItem.addActionListener(this);

        OMenuItem CPItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_CP"),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_cp.png")),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_cp_hover.png")),
                null);
        CPItem.setActionCommand("sync_cp");
        CPItem.addActionListener(this);

        OMenuItem setItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_Set"),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_set.png")),
                new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_set_hover.png")),
                null);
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
     * Event types 0 to 2 start the animation and 3 and 5 to 8 ask it to stop; 4 and any other type
     * leave it as it is.
     */
    @Override
    public void notifyStateChanged(CloudDataSyncEvent event) {
        int type = event.getEventType ();
        switch (type) {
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
     * Login prompt shown when a sync is requested with no current user; it relabels its yes and
     * close buttons with login texts, and yes closes the prompt and opens the shared
     * loginRegisterFrame or raises it if already open.
     */
    class CheckLoginFrame extends OConfirmFrame{

        public CheckLoginFrame() {
            super(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                    "",
                    UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_LoginTip") ,
                    OConfirmFrame.ConfirmType.INFORMATION,new boolean[]{true,false,true});

            getMsg().setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TITLE_FONT"));
            getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_BtnLoginYes"));
            getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_BtnLoginNo"));
        }

        @Override
        public void btnOkClick() {
            SwingUtilities.invokeLater(new Runnable(){
                @Override
                public void run() {
                    // The login frame lives in the outer controller, so it outlives this prompt
                    // and is reused while open.
                    if(loginRegisterFrame != null && !loginRegisterFrame.isClosed()){
                        loginRegisterFrame.toFront();
                        close();
                    }else{
                        loginRegisterFrame = new LoginRegisterFrame();
                        close();
                        loginRegisterFrame.open();
                    }
                }
            });
        }
    }
    /**
     * Confirmation dialog bound to the menu command that opened it; yes starts that command's sync
     * and no jumps to a settings page instead of just dismissing.
     */
    class CheckSyncFrame extends OConfirmFrame{

        private String command;

        public CheckSyncFrame(String command) {
            super(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                    "",
                    UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_SyncTip") ,
                    OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,false});
            this.command = command;
            getMsg().setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TITLE_FONT"));
            getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_btnSyncYes"));
            getBtnNo().setText(UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_btnSyncNo"));
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        /**
         * A global sync goes through checkSyncState for the network and login checks, while IE
         * sync is handed to OriExplorer; the dialog closes in either case, and other commands only
         * close it.
         */
        @Override
        public void btnOkClick() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if("sync_global".equals (command)){
                        checkSyncState();
                    }else if("sync_ie".equals (command)){
                        OAppManager.getInstance().execAction("OriExplorer", "startDataSync", new Object[] {}, true);
                    }
                    close();
                }
            });
        }

        /**
         * Runs directly rather than through invokeLater; the settings page is selected with a
         * refreshPage payload before the dialog closes.
         */
        @Override
        public void btnNoClick() {
            Map<String,Object> msg = new HashMap<String,Object>();
            msg.put("itemid","OriExplorer.PipsSettingPage");
            Map<String,Object> refreshData = new HashMap<String,Object>();
            refreshData.put("contentType", 5);
            refreshData.put("parentId", "1");
            msg.put("refreshPage",refreshData);
            OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] {msg},true);
            close();
        }
    }
}
