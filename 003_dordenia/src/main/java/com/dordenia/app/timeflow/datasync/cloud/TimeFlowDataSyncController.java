/*
 * Drives the time flow client's cloud sync from the UI side and shows its progress in a status
 * pane. checkAndStartSync checks network reachability and cloud login on a pool thread, then
 * startSync hands a two-step task group to CloudDataSyncService. Progress events come back through
 * notifyStateChanged, which updates the shared statePane on the Swing event thread. Finished,
 * failed and network-error states are shown briefly and hidden by willClose a second later; a
 * version conflict hides the pane and opens a warning frame.
 */
package com.dordenia.app.timeflow.datasync.cloud;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.cloud.share.CheckCloudAlertFrame;
import com.dordenia.app.timeflow.datasync.cloud.view.DataSyncStatePane;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.entity.CommonSyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * <p>
 * TimeFlow client sync controller
 */
public class TimeFlowDataSyncController implements CloudDataSyncListener {

    /**数据同步界面状态面板*/
    private DataSyncStatePane statePane;

    /**数据同步上下文*/
    private TimeFlowDataSyncContext dataSyncContext;

    {
        // The pane and the context singleton are set in an instance initializer, so both exist
        // before any method runs.
        statePane = new DataSyncStatePane();
        dataSyncContext = TimeFlowDataSyncContext.getInstance();
    }

    /**
     * start sync process after check network and cloud login state
     */
    public synchronized void checkAndStartSync() {
        /**当前同步状态正在显示时，需要在下一次显示时重新检查并同步（同步状态在同步成功一段时间后关闭）*/
        if (statePane.isShowing()) {
            return;
        }

        // The network check and login lookup run on the shared pool, so a slow reachability test
        // does not block the caller. The synchronized modifier covers only the showing check and
        // the submission, not this background work.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean netOK = NetWorkManager.isInternetReachable(); // 检查网络
                /**网络状态恢复时 */
                if (netOK) {
                    /**检查是否登录*/
                    if (CloudUserManageService.getInstance().getCurrentUser() == null) {
                        // With no current cloud user, a login prompt is opened on the event thread
                        // and locked to the app frame, and no sync is started.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                //需要登录Cydow云的提示
                                CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
                                alertFrame.getMsg().setText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Sync_NeedLogin"));
                                alertFrame.open();
                                alertFrame.lockFrame(TimeFlowCacheManager.getAppFrame());
                            }
                        });
                        return;
                    }

                    // startSync runs here on the pool thread; its pane update goes through the event thread.
                    startSync();
                } else {
                    // With the network unreachable, pane state 6 is shown and hidden after a
                    // second. This is the same state notifyStateChanged shows for a network check
                    // failure.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            //显示网络不通，同步失败界面
                            statePane.showState(6);
                            TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
                            willClose();
                        }
                    });
                }
            }
        });
    }

    /**
     * handle data sync state change for UI
     */
    @Override
    public void notifyStateChanged(final CloudDataSyncEvent event) {
        // The event is read inside the posted runnable, so every pane and frame change happens on
        // the event thread, whichever thread the service reports from.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                switch (event.getEventType()) {
                    //正在同步中
                    case 0:
                        //检查同步中
                    case 1:
                        //开始同步中
                    case 2:
                        //正在执行同步
                        statePane.showState(event.getEventType());
                        // States 0, 1 and 2 use the event type itself as the pane state, and the
                        // pane stays open until a later event closes it.
                        TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
                        break;
                    case 3:
                        //同步完成
                        boolean hasManyFailed = dataSyncContext.hasManyFailed();
                        // Completion maps to pane state 12 when the context reports many failures
                        // and to 11 otherwise. Either state is hidden after a second.
                        statePane.showState(hasManyFailed ?
                                12 : 11);
                        TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
                        willClose();
                        break;
                    case 5:
                        //同步失败
                    case 6:
                        //check network exception
                    case 7:
                        /**
                         * 返回异常状态时显示且关闭
                         */
                        statePane.showState(event.getEventType());
                        // States 5, 6 and 7 are shown as they are and hidden after a second. Event
                        // type 4 and any other type fall to default and change nothing.
                        TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
                        willClose();
                        break;
                    case 8:
                        // 同步若遇到版本不一致的问题，提示用户
                        TimeFlowCacheManager.getAppFrame().showSyncState(false, statePane);
                        OConfirmFrame frame = createVersionFrame();
                        frame.open();
                        frame.lockFrame(TimeFlowCacheManager.getAppFrame());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * start sync files
     */
    public void startSync() {
        /**
         * 同步步骤：
         * 1、同步智能库
         * 2、同步时间流
         */
        SyncTaskGroup taskGroup = new SyncTaskGroup();
        // The group and the common task share one module id. It is also the id the group listens
        // to and the one stopSync and refleshSyncStatePane use. The pips task is created for that
        // id but then given a different module id.
        taskGroup.setSyncType(0);
        taskGroup.setModuleId("a3447940-3682-1350-c354-47e751052");
        taskGroup.addListenModule("a3447940-3682-1350-c354-47e751052");

        SyncTask pipsSyncTask = OISEditorProcessor.createSyncTask("a3447940-3682-1350-c354-47e751052");
        pipsSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");

        CommonSyncTask syncTask = new CommonSyncTask();
        syncTask.setModuleId("a3447940-3682-1350-c354-47e751052");

        taskGroup.addSyncTask(1, pipsSyncTask);
        taskGroup.addSyncTask(2, syncTask);

        CloudDataSyncService.getInstance().startSync(taskGroup);

        // The service call is made on the caller's thread; the initial state 0 is posted to the
        // event thread only after it returns.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                statePane.showState(0);
                TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
            }
        });
    }

    /**
     * refresh sync state pane
     */
    public void refleshSyncStatePane() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String moduleId = "a3447940-3682-1350-c354-47e751052";
                // Shows state 2 only while the service reports a sync running for the module;
                // otherwise nothing changes, and a hidden pane stays hidden.
                if (CloudDataSyncService.getInstance().isSyncInProgress(moduleId)) {
                    statePane.showState(2);
                    TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
                }
            }
        });
    }

    /**
     * stop sync process WITHOUT ANY UI EVENT CHANGED
     */
    public void stopSync() {
        CloudDataSyncService.getInstance().stopSync("a3447940-3682-1350-c354-47e751052");

    }

    private void showState() {

    }

    /**
     * state change after show a short time
     */
    private void willClose() {
        // Each call starts its own Swing timer. After 1000 ms it hides the pane on the event
        // thread and stops itself, so it fires once. The null check covers the case where no app
        // frame is available by then.
        new javax.swing.Timer(1000, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (TimeFlowCacheManager.getAppFrame() != null) {
                    TimeFlowCacheManager.getAppFrame().showSyncState(false, statePane);
                }
                ((javax.swing.Timer) e.getSource()).stop();
            }

        }).start();
    }

    /**
     * show confirm frame when handle sync event
     */
    private OConfirmFrame createSyncFrame() {
        // Builds a confirmation frame with the start-sync prompt; the three button flags and the
        // two trailing booleans go straight to OConfirmFrame.
        String frameClass = "TimeFlowFrame";
        OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.CONFIRM;
        boolean[] btnState = new boolean[]{true, true, false};
        String title = UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert");
        String alertMsg = UIAdapterUtil.getInstance().
                getLocalString("TimeFlow_Sync_StartConfirm");

        OConfirmFrame confirmFrame = new OConfirmFrame(title, frameClass, alertMsg, confirmType, btnState, false, true);
        confirmFrame.getMsgBottom().setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT"));

        return confirmFrame;
    }

    /**
     * check version frame when transcode version conflict
     */
    private OConfirmFrame createVersionFrame() {
        String frameClass = "TimeFlowFrame";
        String title = UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert");

        // The warning uses the opposite button flags to the start confirmation. It relabels the
        // close button with the global OK text and adds a bottom tip with more detail on the
        // conflict.
        boolean[] btnState = new boolean[]{false, false, true};
        String alertMsg = UIAdapterUtil.getInstance().
                        getLocalString("TimeFlow_Sync_State_Abort_TransCode");

        OConfirmFrame alertFrame = new OConfirmFrame(title, frameClass,
                alertMsg, OConfirmFrame.ConfirmType.WARN, btnState, false, true);

        alertFrame.getMsgBottom().setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT"));
        alertFrame.setBottomTipMsg(UIAdapterUtil.getInstance().
                getLocalString("TimeFlow_Sync_State_Abort_TransCode_TipMore"));

        alertFrame.getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"));

        return alertFrame;
    }

}
