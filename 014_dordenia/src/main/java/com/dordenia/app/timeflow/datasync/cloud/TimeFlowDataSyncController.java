/*
 * Listens for cloud sync events and turns them into updates of a progress pane shown on the
 * TimeFlow app frame. Each event is handled on the Swing event thread: most event types show the
 * pane with that type, some then hide it one second later through a Swing timer, and one hides it
 * and opens a warning dialog instead. The pane and the sync context are set up once in the
 * constructor and shared by every handler. refleshSyncStatePane and stopSync both address the
 * cloud service with the same fixed identifier string.
 */
package com.dordenia.app.timeflow.datasync.cloud;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.datasync.cloud.view.DataSyncStatePane;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * CloudDataSyncController for TimeFlow app.
 */
public class TimeFlowDataSyncController implements CloudDataSyncListener {

	/** TimeFlow模块同步进度面板 */
	private DataSyncStatePane statePane;

	/** TimeFlow 云端数据同步环境上下文 */
	private TimeFlowDataSyncContext dataSyncContext;

	/**
	 * 构造TimeFlow模块云端数据同步控制器
	 */
	public TimeFlowDataSyncController() {
		// 创建同步进度面板
		this.statePane = new DataSyncStatePane();
		// The context is only read in the completion case, to choose which of two states the pane
		// shows.
		this.dataSyncContext = TimeFlowDataSyncContext.getInstance();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void notifyStateChanged(final CloudDataSyncEvent event) {
		// Pane and frame updates are queued on the event dispatch thread because Swing components
		// should only be changed there; event is final so the anonymous Runnable can capture it.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Event types not listed reach default and leave the pane as it is.
				switch (event.getEventType()) {
					case 0:
					case 1:
					case 9:
					case 10:
					case 11:
						// 同步进行中，显示进度条
						statePane.showState(event.getEventType());
						TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
						break;
					// Unlike the other finishing cases, the event's own type is not shown here; a
					// derived state is shown, then the pane closes after the delay.
					case 3:
						// 根据是否有较多失败数据显示状态 (32: 失败较多, 31: 其他)
						boolean hasManyFailed = dataSyncContext.hasManyFailed();
						statePane.showState(hasManyFailed ? 32 : 31);
						TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
						willClose();
						break;
					case 5:
					case 6:
					case 7:
					case 12:
						// 显示结束状态提示，然后关闭进度面板
						statePane.showState(event.getEventType());
						TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
						willClose();
						break;
					case 8:
						// 同步版本需要更新提示用户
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
	 * 应同步服务要求，刷新同步状态条
	 */
	public void refleshSyncStatePane() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Nothing is refreshed unless the service reports a sync in progress for this
				// identifier.
				if(CloudDataSyncService.getInstance().isSyncInProgress("a3447940-3682-1350-c354-47e751052")){
					int curSyncEventType = CloudDataSyncService.getInstance().getSyncProgressState("a3447940-3682-1350-c354-47e751052");
					statePane.showState(curSyncEventType);
					TimeFlowCacheManager.getAppFrame().showSyncState(true, statePane);
				}
			}
		});
	}

	/**
	 * 停止同步动作
	 */
	public void stopSync() {
		// Unlike the other public methods, this call is made directly on the calling thread and is
		// not queued.
		CloudDataSyncService.getInstance().stopSync("a3447940-3682-1350-c354-47e751052");
	}

	/**
	 * 延时1秒关闭同步进度面板
	 */
	private void willClose() {
		// A Swing Timer repeats by default, so the listener stops itself after the first tick at
		// 1000 ms to make the close one-shot. The null check skips the close if the app frame is
		// no longer available by then.
		Timer timer = new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (TimeFlowCacheManager.getAppFrame() != null) {
					TimeFlowCacheManager.getAppFrame().showSyncState(false, statePane);
				}
				((Timer) e.getSource()).stop();
			}
		});
		timer.start();
	}

	/**
	 * 生成提示-终止提醒窗口
	 * @return
	 */
	private OConfirmFrame createVersionFrame() {
		String frameClass = "TimeFlowFrame";
		String title = UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert");
		boolean[] btnState = { false, false, true };
		String alertMsg = UIAdapterUtil.getInstance().getGlobalString("DataSync_Process_Alert_Abort_TransCode_Msg");
		OConfirmFrame alertFrame = new OConfirmFrame(title, frameClass, alertMsg, OConfirmFrame.ConfirmType.WARN, btnState, false, true);
		// The small global font is set on the bottom message area before the tip text is placed
		// there.
		alertFrame.getMsgBottom().setFont(
				UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT"));
		alertFrame.setBottomTipMsg(UIAdapterUtil.getInstance().getGlobalString(
				"DataSync_Process_Alert_Abort_TransCode_TipMore"));
		// The close button is relabelled with the global OK string.
		alertFrame.getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"));
		return alertFrame;
	}

}
