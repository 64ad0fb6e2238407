/*
 * Drives a data sync button: a press starts a cloud sync when no animation is running, and sync
 * events from CloudDataSyncListener start or stop a spinning animation. The network and login
 * checks run on FixedThreadPool, while frames are opened on the Swing event thread through
 * invokeLater. The 75 ms Timer calls back into actionPerformed, which steps the button through six
 * angle frames.
 */
package com.dordenia.framework.desktop.taskbar.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncUtil;
import com.dordenia.framework.desktop.taskbar.widget.view.ODataSyncButton;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

public class ODataSyncButtonController extends DordeniaBasePanelController implements CloudDataSyncListener {
    private Logger logger = OriLog.getLogger(ODataSyncButtonController.class);

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private ODataSyncButton syncButton;
	private Timer runningTimer;
	/**
	 * Current animation frame, cycling from 0 to 5.
	 */
	private int angel;
	/**
	 * Set when a stop is requested; the timer only stops once the frame wraps back to 0.
	 */
	private boolean willStop;
	private OAlertFrame networkTipFrame;
	private LoginRegisterFrame loginRegisterFrame;

	public ODataSyncButtonController(ODataSyncButton syncButton) {
		this.syncButton = syncButton;
		runningTimer = new Timer(75, this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(runningTimer)) {
			angel++;
			// Example: at angel 5 a tick makes it 6, resets it to 0 and, if willStop is set, stops
			// the timer; refreshAngel(0) still runs, so the button rests on frame 0.
			if(angel == 6) {
				angel = 0;
				if(willStop) {
					runningTimer.stop();
				}
			}
 			syncButton.refreshAngel(angel);
		}
	}

    public void checkAndSync() {
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The reachability check runs on the pool thread so it does not block the event
				// thread.
				boolean netOK = NetWorkManager.isInternetReachable();
				if (netOK) {
					if (CloudUserManageService.getInstance().getCurrentUser() == null) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// 未登录时打开登录窗口
								if (loginRegisterFrame == null || loginRegisterFrame.isClosed()) {
									loginRegisterFrame = new LoginRegisterFrame();
									loginRegisterFrame.setLockSystem(true);
									loginRegisterFrame.open();
								} else {
									loginRegisterFrame.active();
								}
							}
						});
					} else {
						// Sync starts from the pool thread itself, not from the event thread.
						syncGlobal();
					}
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// An alert that is still open is brought to the front instead of
							// opening another.
							if (networkTipFrame == null || networkTipFrame.isClosed()) {
								networkTipFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
										"",adapter.getGlobalString("Global_Tip_NoNetwork"),
										OConfirmFrame.ConfirmType.WARN);
								networkTipFrame.open();
							} else {
								networkTipFrame.toFront();
							}
						}
					});
				}
			}
		});
    }

    private void syncGlobal() {
        try {
            // Any exception while building or starting the task group is logged and not shown to
            // the user.
            SyncTaskGroup taskGroup = CloudDataSyncUtil.createSyncTaskGroup(false);
            CloudDataSyncService.getInstance().startSync(taskGroup);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    @Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if(!runningTimer.isRunning()) {
			// 静止状态启动同步，否则正在同步
            checkAndSync();
		}
	}

	public void handleAnimationState(boolean run) {
		if(run) {
			// The timer starts only when idle, so the frame cycle is never restarted; a stop only
			// sets willStop so that the current cycle can finish.
			if(!runningTimer.isRunning()) {
				runningTimer.start();
				willStop = false;
			}
		} else {
			if(runningTimer.isRunning()) {
				willStop = true;
			}
		}
	}

    @Override
    public void notifyStateChanged(CloudDataSyncEvent event) {
        // Types 0, 1, 9, 10 and 11 run the animation; types 3, 5, 6, 7, 8 and 12 stop it; any
        // other type changes nothing.
        int type = event.getEventType();
        // 同步进行中的事件启动动画，结束类事件停止动画
        switch(type) {
			case 0:
			case 1:
			case 9:
			case 10:
			case 11:
				handleAnimationState(true);
				break;
			case 3:
			case 5:
			case 6:
			case 7:
			case 8:
			case 12:
				handleAnimationState(false);
				break;
		}
    }
}
