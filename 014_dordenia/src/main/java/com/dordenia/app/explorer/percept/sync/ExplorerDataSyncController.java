/*
 * Starts a cloud data sync for the explorer window after checking network reachability and the
 * logged-in user, and shows sync progress in a state pane on the main frame. One shared instance
 * registers itself as a sync listener under a fixed module id. The sync service calls
 * notifyStateChanged, which moves to the Swing thread and maps each event type to a pane state.
 * For types 3, 5, 6, 7 and 12 it hides the pane after one second. Whether the pane is showing
 * serves as the running flag that both checkAndStartSync and startDataSync test. A separate frame
 * lists failed items, loaded off the Swing thread behind a waiting glass pane.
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

/**
 * 
 * <b>数据同步控制器</b>
 * 
 * <p>
 *  检查网络和登录状态后启动数据同步，并在主程序窗口上显示同步状态。
 * </p>
 * 
 */
public class ExplorerDataSyncController implements CloudDataSyncListener {
	/**
	 * Single shared instance: getInstance creates it and clearInstance drops it, so a later
	 * getInstance registers a new listener.
	 */
	private static ExplorerDataSyncController inst;
	
	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	private PerceptFrame appFrame;
	private DataSyncStatePane statePane;
	private ONormalFrame failFrame;
	private SyncFailDetailPane detailPane;
	
	/**
	 * appFrame is used only on the first call; later calls return the existing instance whatever
	 * frame they pass.
	 */
	public static synchronized ExplorerDataSyncController getInstance(PerceptFrame appFrame) {
		if(inst == null) {
			inst = new ExplorerDataSyncController(appFrame);
		}
		
		return inst;
	}
	
	/**
	 * Unregisters under the same module id the constructor registered with; when no instance
	 * exists nothing is unregistered.
	 */
	public static synchronized void clearInstance(){
		if(inst != null) {
			CloudDataSyncService.getInstance().unRegisterListener("a3447940-3682-1350-c354-47e751050");
			inst = null;
		}
	}
	
	private ExplorerDataSyncController(PerceptFrame appFrame) {
		this.appFrame = appFrame;
		
		CloudDataSyncService.getInstance().registerListener("a3447940-3682-1350-c354-47e751050", this);
		
		statePane = new DataSyncStatePane();
		
		// If a sync for this module is already running when the controller is built, the pane is
		// shown at once with that sync's current state.
		refleshSyncStatePane();
	}

	/**
	 * javax.swing.Timer repeats by default, so the listener stops it on its first firing; the pane
	 * hides once, one second after the call.
	 */
	private void willCloseStatePane() {
		Timer timer = new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				appFrame.showSyncState(false, statePane);
				((Timer)(e.getSource())).stop();
			}
		});
		
		timer.start();
	}
	
	/**
	 * 
	 * 更新状态。
	 * 
	 * @param event
	 */
	public void notifyStateChanged(final CloudDataSyncEvent event) {
		// Listener callbacks may come from any thread, so every pane and frame update is posted to
		// the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				switch(event.getEventType()) {
				case 0:
				case 1:
				case 9:
				case 10:
				case 11:
					statePane.showState(event.getEventType());
					appFrame.showSyncState(true, statePane);
					break;
				case 3:
					// The pane shows 32 when the last run recorded failed items and 31 otherwise;
					// for example, lastSyncFailedCount 2 gives 32 and 0 gives 31.
					boolean hasManyFailed = (ExplorerDataSyncAccessor.lastSyncFailedCount != 0);
					statePane.showState(hasManyFailed ? 32 : 31);
					appFrame.showSyncState(true, statePane);
					willCloseStatePane();
					break;
				case 5:
				case 6:
				case 7:
				case 12:
					statePane.showState(event.getEventType());
					appFrame.showSyncState(true, statePane);
					willCloseStatePane();
					break;
				// For type 8 the pane is hidden at once and the warning dialog opens in its place;
				// unlisted types change nothing.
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
	 * 
	 * 检查并开始同步。
	 *
	 * @param srcComponent 同步请求源组件
	 */
	public synchronized void checkAndStartSync(final JComponent srcComponent) {
		// A showing pane counts as a sync in progress, including the second after a result
		// appears, so requests in that time are dropped.
		if(statePane.isShowing()) {
			return;
		}
		
		// The wait cursor covers the network check, which runs on a pool thread so the Swing
		// thread is not blocked.
		srcComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final boolean netOK = NetWorkManager.isInternetReachable();
				
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						srcComponent.setCursor(Cursor.getDefaultCursor());
						
						if (netOK) {
							// With no current user the login frame opens locked to the main frame
							// and no sync is started here.
							if(CloudUserManageService.getInstance().getCurrentUser() == null) { // 弹出了登录界面。
								LoginRegisterFrame loginRegisterFrame = new LoginRegisterFrame();
								loginRegisterFrame.open();
								loginRegisterFrame.lockFrame(appFrame);
							} else {
								startDataSync();
							}
						}
						else {
							// An unreachable network shows state 6 and hides it again after one
							// second.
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
	 * Builds one group of six tasks: the downloads get keys 1 to 3 and the matching uploads keys 4
	 * to 6, covering the editor task and two other module ids.
	 */
	private void startDataSync() {
		// Checked again on the Swing thread, since a state event can show the pane after
		// checkAndStartSync made its check.
		if(statePane.isShowing()) { // 同步正在进行。
			return;
		}
		
		SyncTaskGroup taskGroup = new SyncTaskGroup();
		taskGroup.setSyncType(0);
		// Uses the same id the controller registered its listener under.
		taskGroup.addListenModule("a3447940-3682-1350-c354-47e751050");
		taskGroup.setModuleId("a3447940-3682-1350-c354-47e751050");
		
		SyncTask pipsDownloadSyncTask = OISEditorProcessor.createSyncTask("a3447940-3682-1350-c354-47e751050", 
				1);
		pipsDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
		
		AppDownloadSyncTask tfAppDownloadSyncTask = new AppDownloadSyncTask();
		tfAppDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");
		
		AppDownloadSyncTask cpAppDownloadSyncTask = new AppDownloadSyncTask();
		cpAppDownloadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
		
		SyncTask pipsUploadSyncTask = OISEditorProcessor.createSyncTask("a3447940-3682-1350-c354-47e751050", 
				2);
		pipsUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
		
		AppUploadSyncTask tfAppUploadSyncTask = new AppUploadSyncTask();
		tfAppUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");
		
		AppUploadSyncTask cpAppUploadSyncTask = new AppUploadSyncTask();
		cpAppUploadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
		
        taskGroup.addSyncTask(1, pipsDownloadSyncTask);
        taskGroup.addSyncTask(2, tfAppDownloadSyncTask);
        taskGroup.addSyncTask(3, cpAppDownloadSyncTask);
        taskGroup.addSyncTask(4, pipsUploadSyncTask);
        taskGroup.addSyncTask(5, tfAppUploadSyncTask);
        taskGroup.addSyncTask(6, cpAppUploadSyncTask);

        CloudDataSyncService.getInstance().startSync(taskGroup);
        // Showing state 0 right away also makes any new request return early until the pane hides.
        statePane.showState(0);
        appFrame.showSyncState(true, statePane);
	}
	
	/**
	 * 
	 * 提示同步版本不一致。
	 */
	public void alertSyncUnversion() {
		String title = adapterUtil.getLocalString("Sync_Alert_Title");
		String frameClass = appFrame.getFrameClass();
		String alertMsg = adapterUtil.getGlobalString("DataSync_Process_Alert_Abort_TransCode_Msg");
		OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
		// Only the third button flag is set; the close button is then relabelled with the OK text.
		boolean[] btnState = new boolean[]{false, false, true};
		
		OConfirmFrame confirmFrame = new OConfirmFrame(title, frameClass, alertMsg, confirmType, btnState);
		confirmFrame = new OConfirmFrame(title, frameClass, alertMsg, confirmType, btnState, false, true);
		
		confirmFrame.getMsgBottom().setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
		confirmFrame.getMsgBottom().setText(adapterUtil.getGlobalString("DataSync_Process_Alert_Abort_TransCode_TipMore"));
		confirmFrame.getBtnClose().setText(adapterUtil.getGlobalString("Global_Button_Ok"));

		confirmFrame.open();
		confirmFrame.lockFrame(appFrame);
	}
	
	/**
	 * 
	 * 显示同步失败的详细信息。
	 */
	public void showFailedDetail() {
		// The pool thread pauses 200 ms, opens or activates the failure frame with the waiting
		// glass pane up, then loads the failure map off the Swing thread and posts it to the
		// detail pane.
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				}
				catch(Exception e) {
					// do nothing.
				}
				
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Only one failure frame exists at a time; a repeat call reuses it and
						// brings it forward if it is not selected.
						if(failFrame == null) {
							createFailFrame();
							detailPane = new SyncFailDetailPane();
							failFrame.setWorkPane(detailPane);
							failFrame.open();
							failFrame.lockFrame(appFrame);
						}
						else if(!failFrame.isSelected()) {
							failFrame.active();
						}

						failFrame.getGlassPane().setVisible(true);
					}
				});
				
				// Loading on the pool thread keeps the waiting indicator on the glass pane
				// responsive while the map is read.
				final Map<SyncFailedType, List<IsView>> failedDetail = ExplorerDataSyncAccessor.getFailedDetail();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// The user may close the frame before the data arrives; close() nulls both
						// fields, so the result is then dropped.
						if(failFrame == null || detailPane == null) {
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
	
	private void createFailFrame() {
		// Overriding close clears the fields so the next showFailedDetail builds a fresh frame and
		// detail pane.
		failFrame = new ONormalFrame("", "OriExplorerFrame", true, new boolean[]{false, false, true}) {
            @Override
            public void close() {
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
        JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        // Rows and columns split 30/40/30 percent, placing the waiting indicator in the centre
        // cell.
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // Empty mouse, motion and key listeners make the glass pane consume those events, so the
        // detail pane beneath can't be used while it shows.
        glassPane.addMouseListener(new MouseAdapter() {
		});
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
		});
        glassPane.addKeyListener(new KeyAdapter() {
		});
        // Disabling traversal keys keeps Tab on the glass pane, which also takes focus whenever it
        // is shown.
        glassPane.setFocusTraversalKeysEnabled(false);
        glassPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                ((JComponent) evt.getSource()).requestFocusInWindow();
            }
		});

        failFrame.setGlassPane(glassPane);
	}
	
	/**
	 * 
	 * 检查是否正在同步，如果同步则变更状态条，显示到主程序窗口上。
	 */
	private void refleshSyncStatePane() {
		// Progress state is read only while a sync under this module id is running; otherwise the
		// pane stays hidden.
		if (CloudDataSyncService.getInstance().isSyncInProgress("a3447940-3682-1350-c354-47e751050")) {
			final int curSyncEventType = CloudDataSyncService.getInstance().getSyncProgressState("a3447940-3682-1350-c354-47e751050");
			
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					statePane.showState(curSyncEventType);
					appFrame.showSyncState(true, statePane);
				}
			});
		}
	}
}
