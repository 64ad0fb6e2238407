/*
 * Shows cloud sync progress for one module in the app frame and lets the user start a sync and
 * view failed items. A single controller registers itself with the sync service as a listener
 * under a module id; `clearInstance` unregisters it. Sync events may arrive on any thread, so
 * every pane update is posted to the Swing event thread. `checkAndStartSync` tests the network on
 * a pool thread, then on the event thread asks for login or builds and starts a six-task group.
 * While the state pane is visible, no new sync is started. `showFailedDetail` opens a detail frame
 * and fills it once the failure data has loaded.
 */
package com.dordenia.app.explorer.percept.sync;

import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.AppDownloadSyncTask;
import com.dordenia.framework.datasync.cloud.task.AppUploadSyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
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

public class ExplorerDataSyncController implements CloudDataSyncListener {
	
	/**
	 * Shared instance; created by the first `getInstance` call and dropped by `clearInstance`.
	 */
	private static ExplorerDataSyncController inst;
	
	/**
	 * Static, so every instance shares it; `createFailFrame` reassigns it.
	 */
	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	private PerceptFrame appFrame;
	/**
	 * Its `isShowing` state is the guard that stops `checkAndStartSync` and `startDataSync` from
	 * starting a second sync while a state is on screen.
	 */
	private DataSyncStatePane statePane;
	
	/**
	 * Non-null only while the detail frame is open; the frame's `close` override sets this field
	 * and `detailPane` back to null.
	 */
	private ONormalFrame failFrame;
	private SyncFailDetailPane detailPane;
	
	/**
	 * The frame argument is used only when the instance is first created; later calls return the
	 * existing controller whatever frame they pass.
	 */
	public synchronized static ExplorerDataSyncController getInstance(PerceptFrame appFrame){
		if(inst == null){
			inst = new ExplorerDataSyncController(appFrame);
		}
		return inst;
	}
	
	/**
	 * Unregisters under the same id the constructor registered with, so a later `getInstance`
	 * builds a fresh controller that registers again.
	 */
	public synchronized static void clearInstance(){
		if(inst != null){
			CloudDataSyncService.getInstance().unRegisterListener("a3447940-3682-1350-c354-47e751050");
			inst = null;
		}
	}
	
	private ExplorerDataSyncController(PerceptFrame appFrame){
		this.appFrame = appFrame;
		CloudDataSyncService.getInstance().registerListener("a3447940-3682-1350-c354-47e751050", this);
		statePane = new DataSyncStatePane();
		// Covers a sync that was already running before this controller existed, showing state 2
		// for it.
		refleshSyncStatePane();
	}
	
	// hides the state pane after one second
	private void willCloseStatePane(){
		// The Swing timer fires on the event thread and stops itself on its first tick, making it
		// one-shot; each call creates its own timer, so several calls each hide the pane once.
		Timer closeTimer = new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				appFrame.showSyncState(false,statePane);
				((Timer)e.getSource()).stop();
			}
		});
		closeTimer.start();
	}
	
	@Override
	public void notifyStateChanged(final CloudDataSyncEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				switch(event.getEventType()){
				case 0:
				case 1:
				case 2:
					statePane.showState(event.getEventType());
					appFrame.showSyncState(true, statePane);
					break;
				case 3:
					// A nonzero failure count from the last sync selects state 12; for example, a
					// count of 0 gives 11 and a count of 4 gives 12.
					boolean hasManyFailed = (ExplorerDataSyncAccessor.lastSyncFailedCount != 0);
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
				}
			}
		});
	}

	/**
	 * Returns at once if a state is showing. The reachability test runs on a pool thread so the
	 * event thread is not blocked, and the source component shows a wait cursor until the result
	 * is handed back to the event thread.
	 */
	public synchronized void checkAndStartSync(final JComponent srcComponent){
		if(statePane.isShowing()) return;
		srcComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final boolean netOK = NetWorkManager.isInternetReachable();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						srcComponent.setCursor(Cursor.getDefaultCursor());
						if(netOK){
							// With no logged-in user a confirm dialog is shown instead of syncing;
							// its OK button opens a login frame locked to the app frame.
							if(CloudUserManageService.getInstance().getCurrentUser() == null){
								OConfirmFrame alertFrame = new OConfirmFrame(adapterUtil.getLocalString("Sync_Alert_Title"), 
									appFrame.getFrameClass(), adapterUtil.getLocalString("Sync_Action_NeedLogin"), 
									OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true,false,true}){
									public void btnOkClick(){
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
							}else{
								startDataSync();
							}
						}else{
							// No network: state 6 is shown and then hidden after a second, the
							// same display path that event type 6 takes.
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
	 * The `isShowing` check is repeated because the network test ran asynchronously and a sync
	 * event may have shown the pane in the meantime.
	 */
	private void startDataSync(){
		if(statePane.isShowing()) return;
		SyncTaskGroup taskGroup = new SyncTaskGroup();
		taskGroup.setSyncType(0);
		taskGroup.addListenModule("a3447940-3682-1350-c354-47e751050");
		taskGroup.setModuleId("a3447940-3682-1350-c354-47e751050");
		// One download and one upload task are made for each of three module ids, and all six go
		// into the group below.
		SyncTask pipsDownloadSyncTask = OISEditorProcessor.createSyncTask("a3447940-3682-1350-c354-47e751050", 1);
		pipsDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
		AppDownloadSyncTask tfAppDownloadSyncTask = new AppDownloadSyncTask();
		tfAppDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");
		AppDownloadSyncTask cpAppDownloadSyncTask = new AppDownloadSyncTask();
		cpAppDownloadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
		SyncTask pipsUploadSyncTask = OISEditorProcessor.createSyncTask("a3447940-3682-1350-c354-47e751050", 2);
		pipsUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
		AppUploadSyncTask tfAppUploadSyncTask = new AppUploadSyncTask();
		tfAppUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");
		AppUploadSyncTask cpAppUploadSyncTask = new AppUploadSyncTask();
		cpAppUploadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
		// Numbered 1 to 6: the three download tasks take 1–3 and the three upload tasks take 4–6.
		taskGroup.addSyncTask(1, pipsDownloadSyncTask);
		taskGroup.addSyncTask(2, tfAppDownloadSyncTask);
		taskGroup.addSyncTask(3, cpAppDownloadSyncTask);
		taskGroup.addSyncTask(4, pipsUploadSyncTask);
		taskGroup.addSyncTask(5, tfAppUploadSyncTask);
		taskGroup.addSyncTask(6, cpAppUploadSyncTask);
		CloudDataSyncService.getInstance().startSync(taskGroup);
		// State 0 is shown right after the group is handed to the service, so the pane's
		// `isShowing` guard blocks repeat starts from then on.
		statePane.showState(0);
		appFrame.showSyncState(true,statePane);
	}
	
	/**
	 * Called for event type 8 after the state pane is hidden; opens a warning locked to the app
	 * frame, with a smaller tip line at the bottom and the close button relabelled with the global
	 * OK text.
	 */
	public void alertSyncUnversion(){
		String title = adapterUtil.getLocalString("Sync_Alert_Title");
		String frameClass = appFrame.getFrameClass();
		String alertMsg = adapterUtil.getLocalString("Sync_Failed_Alert_Transcode_Msg");
		OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
		boolean[] btnState = new boolean[]{false,false,true};
		OConfirmFrame confirmFrame = new OConfirmFrame(title, frameClass, alertMsg, confirmType, btnState);
		confirmFrame = new OConfirmFrame(title, frameClass, alertMsg, confirmType, btnState, false, true);
		confirmFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
		confirmFrame.getMsgBottom().setText(adapterUtil.getLocalString("Sync_Failed_Alert_Transcode_Tip"));
		confirmFrame.getBtnClose().setText(adapterUtil.getGlobalString("Global_Button_Ok"));
		confirmFrame.open();
		confirmFrame.lockFrame(appFrame);
	}
	
	/**
	 * A pool thread waits 200 ms, queues a task that opens or activates the frame with its waiting
	 * glass pane, loads the failure detail off the event thread, then queues a second task that
	 * fills the pane. An interrupted sleep is ignored and the steps carry on.
	 */
	public void showFailedDetail(){
		FixedThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// The first call builds the frame and its pane; later calls while it is
						// open only bring it forward when it is not selected.
						if(failFrame == null){
							createFailFrame();
							detailPane = new SyncFailDetailPane();
							failFrame.setWorkPane(detailPane);
							failFrame.open();
							failFrame.lockFrame(appFrame);
						}else if(!failFrame.isSelected()){
							failFrame.active();
						}
						failFrame.getGlassPane().setVisible(true);
					}
				});
				// Loaded after the first EDT task is queued. invokeLater runs tasks in order, so
				// the task below runs once failFrame and detailPane exist, unless it was closed in
				// between.
				final Map<SyncFailedType, List<IsView>> failedDetail = 
					ExplorerDataSyncAccessor.getFailedDetail();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// If the frame was closed between the two queued tasks, the loaded detail
						// is dropped.
						if(failFrame == null || detailPane == null){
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
	 * The `close` override clears both fields, so the next `showFailedDetail` builds a new frame
	 * and a new pane.
	 */
	private void createFailFrame(){
		failFrame = new ONormalFrame("", "OriExplorerFrame", 
			true, new boolean[]{false,false,true}){
			public void close(){
				super.close();
				failFrame = null;
				detailPane = null;
			}
		};	
		adapterUtil = UIAdapterUtil.getInstance();
		failFrame.setFrameIcon(appFrame.getFrameIcon());
		failFrame.setTitle(adapterUtil.getLocalString("Sync_Failed_Title"));
		failFrame.setSize(adapterUtil.getLocalBaseSize("SYNC_DETAIL_WIDTH"), adapterUtil.getLocalBaseSize("SYNC_DETAIL_HEIGHT"));
		failFrame.setMaximizable(false);
		failFrame.setIconifiable(false);
		OWaiting waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Sync_Failed_Waiting_Tip_Load"));
		// glass pane that shows the waiting indicator and swallows input while loading
		final JPanel glassPane = new JPanel();
		glassPane.setOpaque(false);
		// A 3×3 grid of 30/40/30 percent in each direction, so the waiting indicator in cell 1 1
		// sits centred.
		glassPane.setLayout(new MigLayout("","[30%][40%,center][30%]","[30%][40%,center][30%]"));
		waiting.setPreferredSize(waiting.getMinimumSize());
		glassPane.add(waiting,"cell 1 1");
		// Empty listeners consume mouse and key events while the glass pane is visible, so they
		// never reach the detail pane underneath.
		glassPane.addMouseListener(new MouseAdapter(){});
		glassPane.addMouseMotionListener(new MouseMotionAdapter(){});
		glassPane.addKeyListener(new KeyAdapter(){});
		// Turning off focus traversal keys keeps Tab from moving focus out, and requesting focus
		// when the pane is shown routes key events to it.
		glassPane.setFocusTraversalKeysEnabled(false);
		glassPane.addComponentListener(new ComponentAdapter() {
			public void componentShown( ComponentEvent evt ) {
				((JComponent) evt.getSource()).requestFocusInWindow();
			}
		});
		failFrame.setGlassPane(glassPane);
	}
	
	/**
	 * If the module is already syncing, state 2 is shown on the event thread; otherwise nothing
	 * changes.
	 */
	private void refleshSyncStatePane() {
		if(CloudDataSyncService.getInstance().isSyncInProgress("a3447940-3682-1350-c354-47e751050")){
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
