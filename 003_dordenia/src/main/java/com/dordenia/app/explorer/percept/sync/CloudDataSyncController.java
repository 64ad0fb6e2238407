/*
 * Drives the explorer's sync status UI. A lazily created singleton registers with
 * CloudDataSyncService as the listener for the app module and shows a DataSyncStatePane inside the
 * PerceptFrame. It maps each incoming event type to a pane state on the Swing thread.
 * checkAndStartSync tests network reachability on a pool thread, then either asks the user to log
 * in or builds and starts the three-task group. Result states hide the pane after a one-second
 * timer, and statePane.isShowing is checked before any new start. showFailedDetail opens or reuses
 * one failure-detail frame and fills it from CloudDataSyncAccessor.getFailedDetail while a
 * glass-pane spinner blocks input.
 */
package com.dordenia.app.explorer.percept.sync;

import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.entity.CommonSyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTask;
import com.dordenia.framework.datasync.cloud.entity.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public class CloudDataSyncController implements CloudDataSyncListener {
    /**
     * Set by getInstance and cleared by clearInstance; both are synchronized on the class, so only
     * one controller at a time registers as listener.
     */
    private static CloudDataSyncController inst;
    private PerceptFrame appFrame;
    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private DataSyncStatePane statePane;
    /**
     * failFrame and detailPane are non-null only while the detail frame is open. Its close
     * override resets both, and the data-filling task checks them before using them.
     */
    private ONormalFrame failFrame;
    private SyncFailDetailPane detailPane;

    /**
     * appFrame is used only when the instance is created; later calls return the existing
     * controller bound to the first frame.
     */
    public static synchronized CloudDataSyncController getInstance(PerceptFrame appFrame) {
        if (inst == null) {
            inst = new CloudDataSyncController(appFrame);
        }
        return inst;
    }

    /**
     * Unregisters the listener before dropping the instance, so the service no longer notifies the
     * old controller; the next getInstance registers a new one.
     */
    public static synchronized void clearInstance() {
        if (inst != null) {
            CloudDataSyncService.getInstance().unRegisterListener("a3447940-3682-1350-c354-47e751050");
            inst = null;
        }
    }

    /**
     * statePane must exist before refleshSyncStatePane runs, because that method may queue showing
     * state 2 on it.
     */
    private CloudDataSyncController(PerceptFrame parentFrame) {
        this.appFrame = parentFrame;
        // 注册监听
        CloudDataSyncService.getInstance().registerListener("a3447940-3682-1350-c354-47e751050", this);
        statePane = new DataSyncStatePane();
        refleshSyncStatePane();
    }

    /**
     * Hides the pane once after 1000 ms; the action stops its own timer so it does not fire again.
     */
    private void willCloseStatePane() {
        Timer timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                appFrame.showSyncState(false, statePane);
                ((Timer) e.getSource()).stop();
            }
        });
        timer.start();
    }

    /**
     * All UI work is queued with invokeLater, so the callback may come from any thread. Types 0 to
     * 2 show progress and keep the pane open. Type 3 shows state 11, or 12 when
     * lastSyncFailedCount is non-zero (for example, 2 failures give 12), then closes. Types 5 to 7
     * show their own state and close. Type 8 hides the pane and shows the version alert. Type 4
     * and all other values are ignored.
     */
    public void notifyStateChanged(CloudDataSyncEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                switch (event.getEventType()) {
                    case 0:
                    case 1:
                    case 2:
                        statePane.showState(event.getEventType());
                        appFrame.showSyncState(true, statePane);
                        break;
                    //成功同步
                    case 3:
                        // Reads the count stored by CloudDataSyncAccessor.completeSync, so state
                        // 12 appears only if that count was set before this event ran.
                        boolean hasManyFailed = CloudDataSyncAccessor.lastSyncFailedCount != 0;
                        statePane.showState(hasManyFailed ? 12 : 11);
                        appFrame.showSyncState(true, statePane);
                        willCloseStatePane();
                        break;
                    case 5:
                    case 6:
                    case 7:
                        statePane.showState(event.getEventType());
                        appFrame.showSyncState(true, statePane);
                        willCloseStatePane();
                        break;
                    case 8:
                        appFrame.showSyncState(false, statePane);
                        alertSyncUnversion();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Returns at once while the state pane is showing, so a running sync or a result pane still on
     * screen blocks another start. Reachability is checked on the FixedThreadPool behind a wait
     * cursor, then the decision moves back to the Swing thread. Without network it shows state 6
     * and closes; with no logged-in user it opens a login prompt; otherwise it calls
     * startDataSync.
     */
    public synchronized void checkAndStartSync(final JComponent srcComponent) {
        if (statePane.isShowing()) {
            return;
        }

        srcComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                boolean netOK = NetWorkManager.isInternetReachable();

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        srcComponent.setCursor(Cursor.getDefaultCursor());
                        if (netOK) {
                            if (CloudUserManageService.getInstance().getCurrentUser() == null) {
                                // The OK override closes the prompt through btnNoClick, then opens
                                // the login frame locked to the app frame.
                                OConfirmFrame alertFrame = new OConfirmFrame(adapterUtil.getLocalString("Sync_Alert_Title"),
                                        appFrame.getFrameClass(), adapterUtil.getLocalString("Sync_Action_NeedLogin"),
                                        OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true, false, true}) {
                                    @Override
                                    public void btnOkClick() {
                                        super.btnNoClick();
                                        LoginRegisterFrame loginRegisterFrame = new LoginRegisterFrame();
                                        loginRegisterFrame.lockFrame(appFrame);
                                        loginRegisterFrame.open();
                                    }
                                };

                                alertFrame.getMsg().setFont(adapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
                                alertFrame.getBtnYes().setText(adapterUtil.getLocalString("Sync_Action_Btn_Login"));
                                alertFrame.getBtnClose().setText(adapterUtil.getLocalString("Sync_Action_Btn_NotLogin"));
                                alertFrame.open();
                                alertFrame.lockFrame(appFrame);
                            } else {
                                startDataSync();
                            }
                        } else {
                            statePane.showState(6);
                            appFrame.showSyncState(true, statePane);
                            willCloseStatePane();
                            srcComponent.setCursor(Cursor.getDefaultCursor());
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks isShowing again because this runs in a later Swing task than the first check. Builds
     * the same three tasks as CloudDataSyncAccessor.createSyncTaskGroup and adds the app module as
     * a listen module. It then starts the sync and shows state 0 until events arrive.
     */
    private void startDataSync() {
        if (statePane.isShowing()) {
            return;
        }

        // 加载监听模块
        SyncTaskGroup taskGroup = new SyncTaskGroup();
        taskGroup.addListenModule("a3447940-3682-1350-c354-47e751050");
        taskGroup.setModuleId("a3447940-3682-1350-c354-47e751050");

        // 生产任务组
        SyncTask syncTask = OISEditorProcessor.createSyncTask("a3447940-3682-1350-c354-47e751050");
        syncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
        CommonSyncTask tfSyncTask = new CommonSyncTask();
        tfSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");
        CommonSyncTask contactsSyncTask = new CommonSyncTask();
        contactsSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

        taskGroup.addSyncTask(1, syncTask);
        taskGroup.addSyncTask(2, tfSyncTask);
        taskGroup.addSyncTask(3, contactsSyncTask);

        CloudDataSyncService.getInstance().startSync(taskGroup);

        statePane.showState(0);
        appFrame.showSyncState(true, statePane);
    }

    /**
     * Shown for event type 8 after the state pane is hidden. The dialog shows the localized
     * transcode message, a smaller-font tip at the bottom and a close button labelled OK, and it
     * is locked to the app frame.
     */
    public void alertSyncUnversion() {
        String title = adapterUtil.getLocalString("Sync_Alert_Title");
        String frameClass = appFrame.getFrameClass();
        String alertMsg = adapterUtil.getLocalString("Sync_Failed_Alert_Transcode_Msg");
        OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
        boolean[] btnState = new boolean[]{false, false, true};
        OConfirmFrame confirmFrame = new OConfirmFrame(title, frameClass, alertMsg, confirmType, btnState);
        confirmFrame = new OConfirmFrame(title, frameClass, alertMsg, confirmType, btnState, false, true);
        confirmFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        confirmFrame.getMsgBottom().setText(adapterUtil.getLocalString("Sync_Failed_Alert_Transcode_Tip"));
        confirmFrame.getBtnClose().setText(adapterUtil.getGlobalString("Global_Button_Ok"));
        confirmFrame.open();
        confirmFrame.lockFrame(appFrame);
    }

    /**
     * Runs on the pool. After a 200 ms pause, it queues opening or activating the detail frame
     * with its spinner. It then reads the failure file on the pool thread and queues filling the
     * pane. The fill task returns early if the frame was closed in between, because close nulls
     * both fields. Calling this while the frame is open reuses the frame and reloads the data.
     */
    public void showFailedDetail() {

        FixedThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The frame is built only on the first call; later calls bring the
                        // existing one forward if it is not selected.
                        if (failFrame == null) {
                            createFailFrame();
                            detailPane = new SyncFailDetailPane();
                            failFrame.setWorkPane(detailPane);
                            failFrame.open();
                            failFrame.lockFrame(appFrame);
                        } else {
                            if (!failFrame.isSelected()) {
                                failFrame.active();
                            }
                        }
                        failFrame.getGlassPane().setVisible(true);
                    }
                });

                // The file is read off the Swing thread. Both tasks are queued from this thread in
                // order, so the frame exists before this result is applied.
                Map<SyncFailedType, List<IsView>> failedDetail = CloudDataSyncAccessor.getFailedDetail();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (failFrame == null || detailPane == null) {
                            return;
                        }
                        failFrame.getGlassPane().setVisible(true);
                        detailPane.showContactsItems(failedDetail);
                        failFrame.getGlassPane().setVisible(false);
                    }
                });
            }
        });
    }

    /**
     * The close override clears failFrame and detailPane, so the next showFailedDetail builds a
     * fresh frame and pane.
     */
    private void createFailFrame() {
        failFrame = new ONormalFrame("", "OriExplorerFrame", true, new boolean[]{false, false, true}) {
            @Override
            public void close() {
                super.close();
                failFrame = null;
                detailPane = null;
            }
        };
        adapterUtil = UIAdapterUtil.getInstance();
        failFrame.setFrameIcon(this.appFrame.getFrameIcon());
        failFrame.setTitle(adapterUtil.getLocalString("Sync_Failed_Title"));
        failFrame.setSize(adapterUtil.getLocalBaseSize("SYNC_DETAIL_WIDTH"),
                adapterUtil.getLocalBaseSize("SYNC_DETAIL_HEIGHT"));
        failFrame.setMaximizable(false);
        failFrame.setIconifiable(false);
        OWaiting waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString(
                "Sync_Failed_Waiting_Tip_Load"));
        JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        // A 3x3 grid split 30/40/30 in both directions centres the waiting spinner in cell 1 1.
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // The empty listeners make the glass pane take mouse, motion and key events while it is
        // visible, so the detail pane can't be used during loading. Turning off focus traversal
        // keys and requesting focus when shown keeps Tab from moving focus past it.
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });
        glassPane.setFocusTraversalKeysEnabled(false);
        glassPane.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                ((JComponent) evt.getSource()).requestFocusInWindow();
            }
        });
        failFrame.setGlassPane(glassPane);
    }


    /**
     * Called at construction, so a controller created while an app-module sync is already running
     * shows progress state 2 straight away.
     */
    private void refleshSyncStatePane() {
        if (CloudDataSyncService.getInstance().isSyncInProgress("a3447940-3682-1350-c354-47e751050")) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    statePane.showState(2);
                    appFrame.showSyncState(true, statePane);
                }
            });
        }
    }


}
