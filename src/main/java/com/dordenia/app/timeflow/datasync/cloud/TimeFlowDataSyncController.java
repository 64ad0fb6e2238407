/*
 * Drives cloud sync for the app and reflects its progress in one status pane. checkAndStartSync
 * checks network and login on a pool thread, then startSync builds a four-task group and hands it
 * to CloudDataSyncService. Progress arrives through notifyStateChanged, which maps event types
 * onto pane states on the Swing event thread and, for end states, hides the pane after a second
 * via willClose. The pane's visibility doubles as the guard against starting twice.
 */
package com.dordenia.app.timeflow.datasync.cloud;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.cloud.share.CheckCloudAlertFrame;
import com.dordenia.app.timeflow.datasync.cloud.view.DataSyncStatePane;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.AppDownloadSyncTask;
import com.dordenia.framework.datasync.cloud.task.AppUploadSyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 数据同步控制器
 */
public class TimeFlowDataSyncController implements CloudDataSyncListener {

	/**
	 * One pane instance reused for every state; whether it is showing decides if a new sync may
	 * start.
	 */
	private DataSyncStatePane statePane = new DataSyncStatePane();

	/**
	 * Read only for failure counts when a type 3 event arrives.
	 */
	private TimeFlowDataSyncContext dataSyncContext;

	public TimeFlowDataSyncController() {
		dataSyncContext = TimeFlowDataSyncContext.getInstance();
	}

	public synchronized void checkAndStartSync() {

		// A visible pane means a sync is shown as running, so a second request is dropped.
		if (statePane.isShowing()) {
			return;// 不允许同时开启2个同步任务
		}

		// 检查并开启后台同步
		FixedThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				// Runs on the pool thread; every UI change below is posted with invokeLater
				// because Swing components must be touched on the event thread.
				boolean netOK = NetWorkManager.isInternetReachable();
				if (netOK) {

					// Without a cloud user, an alert is shown locked to the app frame and no sync
					// starts.
					if (CloudUserManageService.getInstance().getCurrentUser() == null) {// 未登录云账号
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
								alertFrame.getMsg().setText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Sync_NeedLogin"));
								alertFrame.open();
								alertFrame.lockFrame(TimeFlowCacheManager.getAppFrame());
							}
						});
						
					} else {
						startSync(); // 开启数据同步
					}
				} else {
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							// Offline case: state 6 is shown, then hidden a second later.
							statePane.showState(6);
							TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
							willClose();
						}
					});

				}
			}
		});

	}

	@Override
	public void notifyStateChanged(final CloudDataSyncEvent event) {

		// All handling is posted to the event thread since it updates statePane and the app frame.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				int type = event.getEventType();
				switch (type) {
				// Types 0 to 2 leave the pane open, so willClose is not called.
				case 0:
				case 1:
				case 2:
					statePane.showState(event.getEventType());
					TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
					break;
				case 3:// 失败
					boolean hasManyFailed = dataSyncContext.hasManyFailed();
					// Picks 12 when the context has any failure count, else 11: in 0, out 2 gives
					// 12.
					statePane.showState(hasManyFailed ? 12 : 11);
					TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
					willClose();// 关闭
					break;
				case 5:
				case 6:
				// Types 5 to 7 are shown, then hidden a second later.
				case 7:
					statePane.showState(event.getEventType());
					TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
					willClose();
					break;

				case 8:
					// Type 8 hides the pane at once and shows a warning dialog locked to the app
					// frame instead.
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

	public void startSync() {
		SyncTaskGroup taskGroup = new SyncTaskGroup();
		// The group and the app tasks share one module id; the pips tasks carry a different one.
		taskGroup.setSyncType(0);
		taskGroup.setModuleId("a3447940-3682-1350-c354-47e751052");
		taskGroup.addListenModule("a3447940-3682-1350-c354-47e751052");

		// 1、pips下载
		SyncTask pipsDownloadSyncTask = OISEditorProcessor.createSyncTask("a3447940-3682-1350-c354-47e751052", 1);
		pipsDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");

		// 2、应用下载
		AppDownloadSyncTask appDownloadSyncTask = new AppDownloadSyncTask();
		appDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");

		// 3、pips上传
		SyncTask pipsUploadSyncTask = OISEditorProcessor.createSyncTask("a3447940-3682-1350-c354-47e751052", 2);
		pipsUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");

		// 4、应用上传
		AppUploadSyncTask appUploadSyncTask = new AppUploadSyncTask();
		appUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");

		// Keys 1 to 4 place both downloads before both uploads.
		taskGroup.addSyncTask(1, pipsDownloadSyncTask);
		taskGroup.addSyncTask(2, appDownloadSyncTask);
		taskGroup.addSyncTask(3, pipsUploadSyncTask);
		taskGroup.addSyncTask(4, appUploadSyncTask);

		// The pane is set to state 0 only after the service has been handed the group.
		CloudDataSyncService.getInstance().startSync(taskGroup);
		// UI显示
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				statePane.showState(0);
				TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
			}
		});

	}

	public void refleshSyncStatePane() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Shows state 2 only while the service reports this module syncing; otherwise the
				// pane is left as it is.
				if (CloudDataSyncService.getInstance().isSyncInProgress("a3447940-3682-1350-c354-47e751052")) {
					statePane.showState(2);
					TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
				}
			}
		});
	}

	/**
	 * 放弃同步
	 */
	public void stopSync() {
		// Stops by module id; the pane is not changed here.
		CloudDataSyncService.getInstance().stopSync("a3447940-3682-1350-c354-47e751052");
	}

	private void showState() {

	}

	/**
	 * 关闭
	 */
	private void willClose() {
		// One-shot: the timer stops itself in its first callback, so the pane is hidden once about
		// 1000 ms later, on the event thread; the null check covers a missing app frame.
		new javax.swing.Timer(1000, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if(TimeFlowCacheManager.getAppFrame() != null){
					TimeFlowCacheManager.getAppFrame().showSyncState(false, statePane);
				}
				
				Timer t = (Timer) e.getSource();
				t.stop();
			}
		}).start();
	}

	private OConfirmFrame createSyncFrame() {
		String frameClass = "TimeFlowFrame";

		OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.CONFIRM;
		// First two buttons enabled, third disabled.
		boolean[] btnState = new boolean[] { true, true, false };
		String title = UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert");
		String alertMsg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Sync_StartConfirm");

		OConfirmFrame confirmFrame = new OConfirmFrame(title, frameClass, alertMsg, confirmType, btnState, false, true);
		confirmFrame.getMsgBottom().setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT"));
		return confirmFrame;
	}
	
	private OConfirmFrame createVersionFrame() {
		String frameClass = "TimeFlowFrame";
		String title = UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert");
		// Only the third button is enabled, and the close button is relabelled with the global OK
		// text.
		boolean[] btnState = new boolean[] { false, false, true };
		String alertMsg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Sync_State_Abort_TransCode");
		
		OConfirmFrame alertFrame = new OConfirmFrame(title, frameClass, alertMsg, OConfirmFrame.ConfirmType.WARN, btnState, false, true);
		alertFrame.getMsgBottom().setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT") );
		alertFrame.setBottomTipMsg(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Sync_State_Abort_TransCode_TipMore"));
		alertFrame.getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"));
		
		return alertFrame;
		
	}
}
