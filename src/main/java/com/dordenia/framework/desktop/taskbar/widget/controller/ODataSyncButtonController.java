/*
 * Drives the taskbar data-sync button: it animates the button while cloud sync events report
 * activity, shows a popup menu of sync actions when it is idle, and sends each choice to a
 * confirmation dialog, another app's action or a global sync run. Menu clicks and animation ticks
 * both arrive in actionPerformed, told apart by event source. A global sync first checks network
 * reachability and login on a pool thread, showing a tip dialog on the Swing thread if either
 * check fails. If both pass, it builds an ordered task group and hands it to the cloud sync
 * service. Fields holding each dialog let repeated clicks reuse or replace an open one instead of
 * stacking duplicates.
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

import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Registered both as the timer's listener and as each menu item's listener, so one actionPerformed
 * serves both roles; as a CloudDataSyncListener it receives sync progress through
 * notifyStateChanged.
 */
public class ODataSyncButtonController extends DordeniaBasePanelController implements CloudDataSyncListener {

    private Logger logger = OriLog.getLogger(ODataSyncButtonController.class);
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private ODataSyncButton syncButton;
    private Timer runningTimer;
    /**
     * Current animation frame, cycling 0 to 5 and passed to the button on every tick.
     */
    private int angel;
    /**
     * Set when stopping is requested; the timer only honours it when the frame wraps back to 0, so
     * the icon always ends a cycle at frame 0.
     */
    private boolean willStop;
    /**
     * Built lazily on the first press and reused afterwards.
     */
    private OPopupMenu popupMenu;
    private CheckLoginFrame loginTipFrame;
    private OAlertFrame networkTipFrame;
    private LoginRegisterFrame loginRegisterFrame;
    private CheckSyncFrame syncTipFrame;

    public ODataSyncButtonController(ODataSyncButton syncButton){
        this.syncButton = syncButton;
        // Ticks every 75 ms, so a full six-frame cycle takes 450 ms; the timer is not started
        // here, only by handleAnimationState(true).
        runningTimer = new Timer(75,this);
    }

    public void actionPerformed(final ActionEvent e) {
        // Timer ticks are recognised by source; everything else is treated as a menu item action.
        if(e.getSource().equals(runningTimer)){
            angel++;
            // Example: with willStop set while angel is 3, ticks 4 and 5 still run, then 6 wraps
            // to 0 and stops the timer, and refreshAngel(0) still draws that final frame.
            if(angel == 6){
                angel = 0;
                if(willStop){
                    runningTimer.stop();
                }
            }
            syncButton.refreshAngel(angel);
        }else {
            String command = e.getActionCommand();
            // Global and explorer sync go through a confirmation dialog first; the time flow and
            // contacts items call their apps directly with no dialog, network check or login
            // check.
            if("sync_global".equals(command)){
                doSync(command);
            } else if ("sync_ie".equals(command)){
                doSync(command);
            } else if ("sync_tf".equals(command)){
                OAppManager.getInstance().execAction("OriTimeFlow", "startDataSync",new Object[]{},true);
            } else if ("sync_cp".equals(command)){
                OAppManager.getInstance().execAction("OriContacts", "startDataSync",new Object[]{},true);
            } else if ("sync_set".equals(command)){
                // Asks the settings app to select its sync page, passing the page id under the
                // "itemid" key.
                HashMap<String,Object> msg = new HashMap<String, Object>();
                msg.put("itemid", "OriSetting.SyncSettingPage");
                OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem",new Object[]{msg},true);
            }
        }
    }

    /**
     * Runs on the Swing thread and closes any still-open sync dialog before opening a new one, so
     * only the dialog for the latest command stays open.
     */
    private void doSync(final String command){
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
     * check network and login state
     */
    public void checkSyncState(){
        // The reachability check runs on a pool thread, off the Swing thread; the dialogs below
        // are then created back on the Swing thread with invokeLater.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean netOK = NetWorkManager.isInternetReachable();
                if(netOK){
                    if(CloudUserManageService.getInstance().getCurrentUser() == null){
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // An already open login tip is brought to front rather than
                                // duplicated.
                                if(loginTipFrame != null && !loginTipFrame.isClosed()){
                                    loginTipFrame.toFront();
                                }else{
                                    loginTipFrame = new CheckLoginFrame();
                                    loginTipFrame.open();
                                }
                            }
                        });
                    }else{
                        // With network and a logged-in user, the global sync is built and started
                        // directly on this pool thread.
                        syncGlobal();
                    }
                }else{
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Same reuse rule as the login tip: an open network alert is raised
                            // instead of creating a second one.
                            if(networkTipFrame != null && !networkTipFrame.isClosed()){
                                networkTipFrame.toFront();
                            }else{
                                networkTipFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),"",adapter.getGlobalString("DataSync_TaskBar_Network_Failed"), OConfirmFrame.ConfirmType.INFORMATION);
                                networkTipFrame.open();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Any exception while building or starting the group is only logged, so the user then gets no
     * sync and no message.
     */
    private void syncGlobal(){
        try {
            SyncTaskGroup taskGroup = new SyncTaskGroup();
            // All tasks are attached to the group before startSync is called, so the service
            // receives a group with all six tasks in place.
            taskGroup.setSyncType(0);
            taskGroup.setModuleId("System");    //一次全局同步的ModuleId是System
            taskGroup.addListenModule("a3447940-3682-1350-c354-47e751050");
            taskGroup.addListenModule("a3447940-3682-1350-c354-47e751052");
            taskGroup.addListenModule("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

            SyncTask pipsDownloadSyncTask = createSyncTaskFromPips("a3447940-3682-1350-c354-47e751050", 1);
            pipsDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");

            AppDownloadSyncTask tfAppDownloadSyncTask = new AppDownloadSyncTask();
            tfAppDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");

            AppDownloadSyncTask cpAppDownloadSyncTask = new AppDownloadSyncTask();
            cpAppDownloadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

            SyncTask pipsUploadSyncTask = createSyncTaskFromPips("a3447940-3682-1350-c354-47e751050", 2);
            pipsUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");

            AppUploadSyncTask tfAppUploadSyncTask = new AppUploadSyncTask();
            tfAppUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");

            AppUploadSyncTask cpAppUploadSyncTask = new AppUploadSyncTask();
            cpAppUploadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

            //为了保证下载任务都执行完成后再执行上传任务,应这里按照顺序执行任务
            taskGroup.addSyncTask(1, pipsDownloadSyncTask);
            taskGroup.addSyncTask(2,tfAppDownloadSyncTask);
            taskGroup.addSyncTask(3,cpAppDownloadSyncTask);
            taskGroup.addSyncTask(4,pipsUploadSyncTask);
            taskGroup.addSyncTask(5,tfAppUploadSyncTask);
            taskGroup.addSyncTask(6,cpAppUploadSyncTask);

            CloudDataSyncService.getInstance().startSync(taskGroup);
        }catch(Exception ex){
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Obtains the task from a bus service instead of constructing it; syncGlobal passes 1 for the
     * task it stores as pipsDownloadSyncTask and 2 for pipsUploadSyncTask.
     */
    private SyncTask createSyncTaskFromPips(String taskForModuleId,int syncDirectionType)throws Exception{
        JSONObject info = new JSONObject();
        info.put("taskForModuleId", taskForModuleId);
        info.put("syncDirectionType", syncDirectionType);
        // The result is cast to SyncTask, so any other return type throws here and is caught by
        // syncGlobal's handler.
        return (SyncTask)Service.execute("OriExplorerService.createSyncTask", info,true);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        // The menu is only offered while no animation is running, so presses during a sync show
        // nothing.
        if(!runningTimer.isRunning()){
            if(popupMenu == null) popupMenu = createPopupMenu();
            int taskBarH = adapter.getTaskBarHeight();
            // Places the popup above the button: its own height, plus half the height difference
            // between taskbar and button. Example: menu 150, taskbar 40, button 30 gives y = -150
            // - 5 = -155.
            int y = -popupMenu.getPreferredSize().height -(taskBarH - syncButton.getHeight()) / 2;
            popupMenu.show(syncButton, -adapter.getGlobalBaseSize("SPACING"), y);
        }
    }

    /**
     * 启用或禁用动画
     */
    public void handleAnimationState(boolean run){
        // Starting only clears willStop when the timer was idle; stopping just sets the flag and
        // leaves the actual stop to the frame-wrap check in actionPerformed.
        if(run){
            if(!runningTimer.isRunning()){
                runningTimer.start();
                willStop = false;
            }
        }else{
            if(runningTimer.isRunning()){
                willStop = true;
            }
        }
    }

    /**
     * Each item carries a normal and a hover icon plus an action command that actionPerformed
     * switches on; this controller is the listener for all five.
     */
    private OPopupMenu createPopupMenu(){
        OPopupMenu popup = new OPopupMenu();
        OMenuItem globalItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_Global"),new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_global.png")),new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_global_hover.png")),null);
        globalItem.setActionCommand("sync_global");
        globalItem.addActionListener(this);
        OMenuItem IEItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_IE"),new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_ie.png")),new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_ie_hover.png")),null);
        IEItem.setActionCommand("sync_ie");
        IEItem.addActionListener(this);
        OMenuItem TFItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_TF"),new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_tf.png")),new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_tf_hover.png")),null);
        TFItem.setActionCommand("sync_tf");
        TFItem.addActionListener(this);
        OMenuItem CPItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_CP"),new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_cp.png")),new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_cp_hover.png")),null);
        CPItem.setActionCommand("sync_cp");
        CPItem.addActionListener(this);
        OMenuItem setItem = new OMenuItem(adapter.getGlobalString("DataSync_TaskBar_Set"),new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_set.png")),new ImageIcon(adapter.getGlobalImage("/desktop/taskbar/sync/sync_set_hover.png")),null);
        setItem.setActionCommand("sync_set");
        setItem.addActionListener(this);

        popup.add(globalItem);
        popup.add(IEItem);
        popup.add(TFItem);
        popup.add(CPItem);
        // The separator sets the settings item apart from the four sync items.
        JSeparator sep = new JSeparator();
        sep.setForeground(Color.GRAY);
        popup.add(sep);
        popup.add(setItem);
        return popup;
    }

    /**
     * Event types 0 to 2 start or keep the animation and types 3 and 5 to 8 request a stop; any
     * other value, such as 4, leaves the animation as it is.
     */
    public void notifyStateChanged(CloudDataSyncEvent event) {
        int type = event.getEventType();
        switch(type){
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
        }
    }

    /**
     * Information-style prompt shown when no user is logged in; its yes button leads to the login
     * window.
     */
    class CheckLoginFrame extends OConfirmFrame{

        public CheckLoginFrame() {
            super(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),"",UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_LoginTip"), ConfirmType.INFORMATION,new boolean[]{true, false, true});
            getMsg().setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TITLE_FONT"));
            getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_BtnLoginYes"));
            getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_BtnLoginNo"));
        }

        /**
         * The login window is held in a controller field shared by every tip instance, so an open
         * one is raised instead of duplicated; the tip closes in both branches.
         */
        public void btnOkClick() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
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
     * Confirmation shown before a global or explorer sync; it keeps the menu command so the yes
     * button knows which sync to run.
     */
    class CheckSyncFrame extends OConfirmFrame{

        private String command;

        public CheckSyncFrame(String command) {
            super(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),"",UIAdapterUtil.getInstance().getGlobalString("DataSync_TaskBar_SyncTip"), ConfirmType.CONFIRM,new boolean[]{true, true, false});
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
         * Only sync_global goes through checkSyncState's network and login checks; sync_ie
         * triggers the explorer app action directly, and any other command just closes the dialog.
         */
        public void btnOkClick() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if("sync_global".equals(command)){
                        checkSyncState();
                    }else if("sync_ie".equals(command)){
                        OAppManager.getInstance().execAction("OriExplorer", "startDataSync",new Object[]{},true);
                    }
                    close();
                }
            });
        }

        /**
         * The no button opens the explorer's sync setting page in the settings app, passing
         * refresh data with the request, and runs on the calling thread rather than through
         * invokeLater.
         */
        public void btnNoClick() {
            HashMap<String,Object> msg = new HashMap<String, Object>();
            msg.put("itemid", "OriExplorer.PipsSettingPage");
            HashMap<String, Object> refreshData = new HashMap<String, Object>();
            refreshData.put("contentType", 5);
            refreshData.put("parentId", "1");
            msg.put("refreshPage",refreshData);
            OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem",new Object[]{msg},true);
            close();
        }
    }
}
