/*
 * Drives the data-sync settings page. Action commands toggle a module's auto-sync type between 0
 * and 1, start one app's sync or a global sync after checking the network and the cloud login, or
 * jump to the Pips settings page. Global sync builds a SyncTaskGroup of three download steps and
 * three upload steps, then hands it to CloudDataSyncService. Message-center and cloud-sync events
 * refresh the page. The view must be set before any event arrives, because most paths call it
 * without a null check.
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.model.SyncSettingPageModel;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.page.SyncSettingPage;
import com.dordenia.framework.datasync.cloud.entity.SyncInfo;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.AppDownloadSyncTask;
import com.dordenia.framework.datasync.cloud.task.AppUploadSyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.listener.MessageNotifyEvent;
import com.dordenia.framework.msgcenter.listener.MessageNotifyListener;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 数据同步设置界面控制器<br>
 */
public class SyncSettingPageController implements ActionListener,
		MessageNotifyListener, CloudDataSyncListener
{
	
	/**
	 * Written to only when syncGlobal catches an exception.
	 */
	private Logger logger = OriLog.getLogger(SyncSettingPageController.class);
	
	/**
	 * 数据同步设置界面数据模型（未使用）
	 */
	private SyncSettingPageModel model;

	/**
	 * 界面视图引用
	 */
	private SyncSettingPage view;

	/**
	 * ui辅助工具类引用
	 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		JComponent cursorOwer = (JComponent)e.getSource();
		// The wait cursor is set before any branch runs; each early return resets it first, and
		// every other path resets it on the last line.
		cursorOwer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (command.equals("open_autosync_tf")
				|| command.equals("open_autosync_cp")
				|| command.equals("open_autosync_ie"))
		{
			// checkLoginCloudUser returns false as soon as it shows its dialog, so logging in from
			// there does not apply this toggle; the user has to click again.
			if (!checkLoginCloudUser())
			{
				cursorOwer.setCursor(null);
				return;
			}
			// 同步类型在 0 与 1 之间切换
			if (command.equals("open_autosync_tf")) // 随身笔记
			{
				SyncInfo tfSyncInfo = CloudDataSyncService.getInstance().getSyncInfo("a3447940-3682-1350-c354-47e751052");
				// The toggle turns 0 into 1 and any other value into 0; for example, a stored type
				// of 2 becomes 0.
				int tfSyncType = tfSyncInfo.getSyncType();
				if (tfSyncType == 0)
				{
					CloudDataSyncService.getInstance().setSyncType("a3447940-3682-1350-c354-47e751052",
							1);
				}
				else
				{
					CloudDataSyncService.getInstance().setSyncType("a3447940-3682-1350-c354-47e751052",
							0);
				}
			}
			else if (command.equals("open_autosync_cp")) // 我的联系人
			{
				// Same toggle as above, applied to this branch's module id.
				SyncInfo cpSyncInfo = CloudDataSyncService.getInstance().getSyncInfo("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
				int cpSyncType = cpSyncInfo.getSyncType();
				if (cpSyncType == 0)
				{
					CloudDataSyncService.getInstance().setSyncType("d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
							1);
				}
				else
				{
					CloudDataSyncService.getInstance().setSyncType("d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
							0);
				}
			}
			else if (command.equals("open_autosync_ie")) // 收藏
			{
				// Same toggle again, for the module id used by this branch.
				SyncInfo ieSyncInfo = CloudDataSyncService.getInstance().getSyncInfo("a3447940-3682-1350-c354-47e751050");
				int ieSyncType = ieSyncInfo.getSyncType();
				if (ieSyncType == 0)
				{
					CloudDataSyncService.getInstance().setSyncType("a3447940-3682-1350-c354-47e751050",
							1);
				}
				else
				{
					CloudDataSyncService.getInstance().setSyncType("a3447940-3682-1350-c354-47e751050",
							0);
				}
			}
			// The page re-reads the sync info so it shows the new types.
			view.handleSyncInfo();
		}
		else if (command.equals("sync_tf") || command.equals("sync_cp")
				|| command.equals("sync_ie") || command.equals("sync_global"))
		{
			// Reachability is checked before login, so without a network the no-network alert
			// appears even for a user who is not logged in.
			boolean connect = NetWorkManager.isInternetReachable();
			if (connect)
			{
				if (!checkLoginCloudUser())
				{
					cursorOwer.setCursor(null);
					return;
				}

				if (command.equals("sync_tf"))
				{
					// These two app syncs start at once through the app manager, while sync_ie and
					// sync_global ask for confirmation first.
					OAppManager.getInstance().execAction("OriTimeFlow",
							"startDataSync", new Object[]
							{}, true);
				}
				else if (command.equals("sync_cp"))
				{
					OAppManager.getInstance().execAction("OriContacts",
							"startDataSync", new Object[]
							{}, true);
				}
				else if (command.equals("sync_ie"))
				{
					showSyncConfirm(command);
				}
				else if (command.equals("sync_global"))
				{
					showSyncConfirm(command);
				}
			}
			else
			{
				// 没有联网
				cursorOwer.setCursor(null);
				// The cursor has already been reset, and the early return skips the reset at the
				// end.
				showAlertFrame(adapter.getLocalString("Setting_Sync_Tip_NoNetwork"),
						OConfirmFrame.ConfirmType.INFORMATION);
				return;
			}
		}
		else if (command.equals("sync_nodeset"))
		{
			// Asks the OriSetting app to select a left menu item, with refresh data of contentType
			// 5 and parentId "1"; btnNoClick sends the same payload.
			HashMap<String, Object> msg = new HashMap<String, Object>();
			msg.put("itemid", "OriExplorer.PipsSettingPage");
			HashMap<String, Object> refreshData = new HashMap<String, Object>();
			refreshData.put("contentType", 5);
			refreshData.put("parentId", "1");
			msg.put("refreshPage", refreshData);
			OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
		}
		cursorOwer.setCursor(null);
	}

	/**
	 * 弹出同步确认框
	 * @param command 同步命令
	 */
	private void showSyncConfirm(String command)
	{
		// A final copy is made so the nested runnables can capture the command.
		final String cmd = command;
		// The dialog is built later on the event queue, so actionPerformed returns and clears the
		// cursor before the dialog appears.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				OConfirmFrame syncConfirm = new OConfirmFrame(UIAdapterUtil
						.getInstance().getGlobalString("Global_Title_Alert"),
						"OriSetting", UIAdapterUtil.getInstance()
								.getGlobalString("DataSync_TaskBar_SyncTip"),
						OConfirmFrame.ConfirmType.CONFIRM, new boolean[]
						{ true, true, false })
				{
					@Override
					public void btnOkClick()
					{
						// The sync is deferred once more so the OK handler returns first, and the
						// dialog closes only after the sync has been started.
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								if (cmd.equals("sync_global"))
								{
									syncGlobal();
								}
								else if (cmd.equals("sync_ie"))
								{
									OAppManager.getInstance().execAction(
											"OriExplorer", "startDataSync",
											new Object[] {}, true);
								}
								close();
							}
						});
					}

					// Declining leads to the same page as sync_nodeset, and then the dialog
					// closes.
					public void btnNoClick()
					{
						HashMap<String, Object> msg = new HashMap<String, Object>();
						msg.put("itemid", "OriExplorer.PipsSettingPage");
						HashMap<String, Object> refreshData = new HashMap<String, Object>();
						refreshData.put("contentType", 5);
						refreshData.put("parentId", "1");
						msg.put("refreshPage", refreshData);
						OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
						close();
					}
				};
				syncConfirm.getMsg().setFont(UIAdapterUtil.getInstance()
						.getGlobalFont("SMALL_TITLE_FONT"));
				syncConfirm.getBtnYes().setText(
						UIAdapterUtil.getInstance().getGlobalString(
								"DataSync_TaskBar_btnSyncYes"));
				syncConfirm.getBtnNo().setText(
						UIAdapterUtil.getInstance().getGlobalString(
								"DataSync_TaskBar_btnSyncNo"));
				syncConfirm.open();
				// The frame class is given here as the literal "OriSetting", but the dialog is
				// still locked to the cached settings frame.
				syncConfirm.lockFrame(SettingCache.getSettingFrame());
			}
		});
	}

	/**
	 * If any step throws, including creating the Pips tasks, the error is logged and no sync is
	 * started.
	 */
	private void syncGlobal(){
		try
		{
			// 创建同步任务组
			SyncTaskGroup taskGroup = new SyncTaskGroup();
			// The group is tagged with sync type 0 and module "System", and it listens to the same
			// three module ids that the auto-sync toggles use.
			taskGroup.setSyncType(0);
			taskGroup.setModuleId("System");

			taskGroup.addListenModule("a3447940-3682-1350-c354-47e751050");
			taskGroup.addListenModule("a3447940-3682-1350-c354-47e751052");
			taskGroup.addListenModule("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
			
			//====== Pips文件夹同步服务实例化和设置 start ===========//
			// 创建Pips下载同步任务
			SyncTask pipsDownloadSyncTask = createSyncTaskFromPips("a3447940-3682-1350-c354-47e751050", 1);
			pipsDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
			
			// 创建随身笔记下载同步任务
			AppDownloadSyncTask tfAppDownloadSyncTask = new AppDownloadSyncTask();
			tfAppDownloadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");
			
			//====== 我的联系人同步服务实例化和设置 start ===========//
			AppDownloadSyncTask cpAppDownloadSyncTask = new AppDownloadSyncTask();
			cpAppDownloadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");

			//====== Pips文件夹同步服务实例化和设置 start ===========//
			// 创建Pips上传同步任务
			SyncTask pipsUploadSyncTask = createSyncTaskFromPips("a3447940-3682-1350-c354-47e751050", 2);
			pipsUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751050");
			
			//====== 我的笔记同步服务实例化和设置 start ===========//
			// 创建随身笔记上传同步任务
			AppUploadSyncTask tfAppUploadSyncTask = new AppUploadSyncTask();
			tfAppUploadSyncTask.setModuleId("a3447940-3682-1350-c354-47e751052");
			
			//====== 我的联系人同步服务实例化和设置 start ===========//
			AppUploadSyncTask cpAppUploadSyncTask = new AppUploadSyncTask();
			cpAppUploadSyncTask.setModuleId("d5a7e559-9e1c-4337-8ce7-00cac629cb2c");
			
			//====== 为同步调度器设置同步任务 start ===========//
			// 建立下载同步步骤
			taskGroup.addSyncTask(1, pipsDownloadSyncTask);
			taskGroup.addSyncTask(2, tfAppDownloadSyncTask);
			taskGroup.addSyncTask(3, cpAppDownloadSyncTask);

			// 建立上传同步步骤
			taskGroup.addSyncTask(4, pipsUploadSyncTask);
			taskGroup.addSyncTask(5, tfAppUploadSyncTask);
			taskGroup.addSyncTask(6, cpAppUploadSyncTask);

			CloudDataSyncService.getInstance().startSync(taskGroup);
		}
		catch (Exception ex)
		{
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Sends the module id and direction as a JSON request to OriExplorerService.createSyncTask
	 * over the service bus; a result of any other type makes the cast throw, and syncGlobal
	 * catches it.
	 */
	private SyncTask createSyncTaskFromPips(String taskForModuleId, int syncDirectionType) throws Exception {
		JSONObject info = new JSONObject();
		info.put("taskForModuleId", taskForModuleId);
		info.put("syncDirectionType", syncDirectionType);
		return (SyncTask)Service.execute("OriExplorerService.createSyncTask", info, true);
	}
	
	/**
	 * 判定是否登录有云账号，若没有则弹出登录提示框
	 * 
	 * @return boolean
	 */
	private boolean checkLoginCloudUser()
	{
		boolean ret = false;
		// Returns true at once when a cloud user exists; otherwise it shows a prompt and returns
		// false whatever the user chooses.
		if (CloudUserManageService.getInstance().getCurrentUser() != null)
		{
			ret = true;
			return ret;
		}
		final SettingFrame settingFrame = SettingCache.getSettingFrame();
		OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), 
				settingFrame.getFrameClass(), 
				adapter.getLocalString("Setting_Sync_Tip_NoDordeniaCloudID"), 
				OConfirmFrame.ConfirmType.INFORMATION,
				new boolean[] { true, false, true })
		{
			public void btnOkClick()
			{
				// The login frame is built on the event queue and locked to the settings frame,
				// and the prompt closes before the login frame opens.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						LoginRegisterFrame loginRegisterFrame = new LoginRegisterFrame();
						loginRegisterFrame.lockFrame(settingFrame);
						
						close();
						loginRegisterFrame.open();
					}
				});
			}
		};
		confirm.getMsg().setFont(adapter.getGlobalFont("SMALL_TITLE_FONT"));
		confirm.getBtnYes().setText(adapter.getLocalString("Setting_Sync_Btn_Login"));
		confirm.getBtnClose().setText(adapter.getLocalString("Setting_Sync_Btn_NotLogin"));
		confirm.open();
		confirm.lockFrame(settingFrame);
		
		return ret;
	}

	private void showAlertFrame(String msg,
			OConfirmFrame.ConfirmType type)
	{
		SettingFrame settingFrame = SettingCache.getSettingFrame();
		// A plain alert with no handlers, locked to the settings frame after it opens.
		OAlertFrame alertdialog = new OAlertFrame(adapter
				.getGlobalString("Global_Title_Alert"), settingFrame
				.getFrameClass(), msg, type)
		{

		};
		alertdialog.open();
		alertdialog.lockFrame(settingFrame);
	}

	@Override
	public void notifyMessage(MessageNotifyEvent mne)
	{
		Message message = mne.getMessage();
		// 监听同步执行消息，刷新页面同步信息
		if (message.getSource().equals("CloudDataSync")
				&& message.getCommand().equals("sync_executed"))
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					view.handleSyncInfo();
				}
			});
		}
	}

	public SyncSettingPageModel getModel()
	{
		return model;
	}

	public void setModel(SyncSettingPageModel model)
	{
		this.model = model;
	}

	public SyncSettingPage getView()
	{
		return view;
	}

	public void setView(SyncSettingPage view)
	{
		this.view = view;
	}

	@Override
	public void notifyStateChanged(CloudDataSyncEvent event)
	{
		// Event types 0 to 2 call updateSyncPage(true), types 3 and 5 to 8 call
		// updateSyncPage(false), and type 4 or any other value is ignored; the view is called
		// directly, not through invokeLater.
		int type = event.getEventType();
		switch (type)
		{
		case 0:
		case 1:
		case 2:
			view.updateSyncPage(true);
			break;
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
			view.updateSyncPage(false);
			break;
		default:
			break;
		}
	}

}
