/*
 * Runs the system update check. startCheck records the parent frame and its frame class, opens a
 * cancellable waiting dialog and submits a CheckNewVersionJob to FixedThreadPool. The job checks
 * connectivity and loads the server's version info, then shows a warning, reports that the version
 * is current, asks whether to download, or asks whether to install. A download_success event from
 * the downloader leads to a final confirm that exits the system with the install-update status.
 * Frames opened through openFrame share frameClass, take the parent's icon and lock onto
 * parentFrame.
 */
package com.dordenia.app.setting.sysupd;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysupd.UpdCheck;
import com.dordenia.framework.sysupd.UpdDownload;
import com.dordenia.framework.sysupd.UpdInstall;
import com.dordenia.framework.sysupd.event.SysUpdChangeEvent;
import com.dordenia.framework.sysupd.event.SysUpdChangeListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

/**
 * Single shared instance: parentFrame, frameClass and waitingFrame are overwritten by every
 * startCheck call. parentFrame and frameClass are read later by the background job; each job keeps
 * the waiting frame that was open when it was created.
 */
public class CheckSysUpdateHandler {
	private Logger logger = OriLog.getLogger(this.getClass());
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private ONormalFrame waitingFrame;
	private OBaseFrame parentFrame;
	/**
	 * Starts as "SysUpd". A startCheck with a null parent keeps whatever class the previous call
	 * set.
	 */
	private String frameClass = "SysUpd";

	private static CheckSysUpdateHandler inst = null;

	/**
	 * Lazily creates the single instance. The method is synchronized so that concurrent first
	 * calls cannot create two instances.
	 */
	public static synchronized CheckSysUpdateHandler getInstance() {
		if (inst == null) {
			inst = new CheckSysUpdateHandler();
		}
		return inst;
	}

	public void startCheck(OBaseFrame parentFrame) {
		// parentFrame is overwritten even with null, which clears the lock target, while
		// frameClass changes only for a non-null parent.
		this.parentFrame = parentFrame;
		if (parentFrame != null) {
			frameClass = parentFrame.getFrameClass();
		}

		// 显示"检查新版本中,请稍等..."窗口
		showWaitingDialog();

		// 启动检查线程
		// 检查是否有新版本在线程中进行
		try {
			// The waiting frame is opened before the job is built, so the job's jobWaitingFrame
			// captures it. If submission fails, the error is only logged and the waiting dialog
			// stays open with its cancel button.
			FixedThreadPool.getInstance().execute(new CheckNewVersionJob());
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/*
	 * 显示检查新版本的等待框
	 */
	private void showWaitingDialog() {
		waitingFrame = new ONormalFrame(adapter.getGlobalString("Global_Title_Alert"), frameClass,
				true, new boolean[] { true, false, false });
		waitingFrame.setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
				adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));

		waitingFrame.setIconifiable(false);
		waitingFrame.setMaximizable(false);

		waitingFrame.getBtnYes().setText(adapter.getGlobalString("Global_Button_Cancel"));
		// The final local makes cancel close this particular frame even after a later startCheck
		// replaces waitingFrame.
		final ONormalFrame frame = waitingFrame;
		waitingFrame.getBtnYes().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				frame.close();
			}
		});

		OWaiting waiting = new OWaiting(adapter.getLocalString("Setting_VersionUpdatePage_Checking_And_Wait"));

		waitingFrame.setWorkPane(waiting);
		openFrame(waitingFrame);
	}

	/**
	 * Closes whichever waiting frame was created last. The job closes its own captured frame
	 * instead.
	 */
	private void closeWaitingDialog() {
		if (waitingFrame != null) {
			waitingFrame.close();
		}
	}

	/**
	 * Copies frameClass and, when there is a parent, its icon onto the frame before opening; the
	 * lock to the parent is applied after open.
	 */
	private void openFrame(OBaseFrame alert) {
		alert.setFrameIconShowed(false);
		alert.setFrameClass(frameClass);
		if (parentFrame != null) {
			alert.setFrameIcon(parentFrame.getFrameIcon());
		}
		alert.open();
		if (parentFrame != null) {
			alert.lockFrame(parentFrame);
		}
	}

	private void showAlertFrame(String msg, ConfirmType type) {
		// Does not go through openFrame, so the parent's icon is not copied, but the frame is
		// still locked to the parent.
		OAlertFrame alertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), frameClass, msg, type);
		alertFrame.open();
		if (parentFrame != null) {
			alertFrame.lockFrame(parentFrame);
		}
	}

	/**
	 * 检查新版本在后台线程
	 *
	 */
	class CheckNewVersionJob implements Runnable, SysUpdChangeListener {
		private UpdCheck checker;
		private UpdDownload loader;
		private UpdInstall installer;
		/**
		 * Captured when the job is constructed, so later startCheck calls do not change which
		 * frame this job closes.
		 */
		private final ONormalFrame jobWaitingFrame = waitingFrame;

		private void closeWaitingDialog() {
			if (jobWaitingFrame != null) {
				jobWaitingFrame.close();
			}
		}

		@Override
		public void run() {
			// One job at a time opens and closes frames, since the frame manager's maps are not
			// safe for two threads at once.
			synchronized (CheckSysUpdateHandler.this) {
				check();
			}
		}

		private void check() {
			checker = new UpdCheck();
			// 1.检查外网连通性
			if (!checker.checkInternet()) {
				closeWaitingDialog();
				showAlertFrame(checker.getReturnMsg(), ConfirmType.WARN);
				return;
			}

			// 2.从服务器获取系统版本信息
			if (!checker.loadSysInfoFromServer()) {
				closeWaitingDialog();
				showAlertFrame(checker.getReturnMsg(), ConfirmType.WARN);
				return;
			}
			loader = new UpdDownload(checker); // 下载器
			if (parentFrame != null) {
				loader.setParentFrame(parentFrame);
			}
			// Registers this job on both the downloader and the installer, so it receives
			// sysUpdChanged events from each.
			loader.getDownloadSupport().addSysUpdChangeListener(this);
			installer = new UpdInstall(loader); // 安装器
			installer.getSupport().addSysUpdChangeListener(this);

			// No install needed shows the "current is new version" OK alert. Install plus download
			// asks to download. Install without download warns with the loader's message when its
			// return code is -1, and otherwise asks to install.
			if (checker.needInstallVersion()) { // 需要安装
				if (loader.needDownloadVersion()) { // 需要下载
					closeWaitingDialog();
					String msg = adapter.getGlobalString("Launch_Check_New_Version_And_Install_Or_Not");
					askDownloadVersion(msg); // 要求是否开始下载？
				} else { // 不需要下载，需要安装，询问是否需要安装
					if (loader.getReturnCode() == -1) { // 下载器返回错误
						closeWaitingDialog();
						showAlertFrame(loader.getReturnMsg(), ConfirmType.WARN);
						return;
					}
					closeWaitingDialog();
					String msg = adapter.getGlobalString("Launch_Check_New_Version_And_Install_Or_Not");
					askInstall(msg);
				}
			} else {
				closeWaitingDialog();
				String msg = adapter.getLocalString("Setting_VersionUpdatePage_Current_Is_New_Version");
				showAlertFrame(msg, ConfirmType.OK);
			}
		}

		@Override
		public void sysUpdChanged(SysUpdChangeEvent e) {
			// Only download_success acts. download_error and download_stop do nothing, and other
			// types are ignored.
			String changeType = e.getChangeType();
			// 下载失败了
			if (changeType.equals("download_error")) {

			} else if (changeType.equals("download_stop")) { // 用户停止下载
			} else if (changeType.equals("download_success")) { // 下载成功
				String msg = adapter.getLocalString("Setting_VersionUpdatePage_Install_And_Unsave_Is_Confirm");
				completeDownload(msg);
			}
		}

		private void askDownloadVersion(String msg) {
			OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "", "",
					ConfirmType.CONFIRM, new boolean[] { true, true, false });
			OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {
				@Override
				public void doBeforeClose() {
				}

				@Override
				public void doAfterClose() {
					OConfirmFrame frame = (OConfirmFrame) getFrame();
					if (frame.isOkClicked()) {
						// The download starts only on OK; its completion comes back through
						// sysUpdChanged.
						loader.downloadVersion();
					}
				}
			};
			confirm.setFrameExecuter(confirmExecuter);
			confirm.setCloseEnabled(true);

			confirm.getBtnYes().setText(adapter.getGlobalString("Launch_Yes_Load_And_Install"));
			confirm.getBtnNo().setText(adapter.getGlobalString("Launch_No_Continual_Use"));

			confirm.setSize(adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_WIDTH"),
					adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_HEIGHT"));
			confirm.setSupportHTML(true);
			int size = adapter.getGlobalFont("MIN_FONT").getSize();
			// The template gets three copies of the MIN_FONT size, e.g. 12 fills all three
			// placeholders with 12.
			msg = String.format(msg, size, size, size);
			confirm.setAlertMsg(msg);
			openFrame(confirm);
		}

		private void askInstall(String msg) {
			int size = adapter.getGlobalFont("MIN_FONT").getSize();
			// Formatted before the frame is built, because here the text goes to the constructor
			// rather than to setAlertMsg.
			msg = String.format(msg, size, size, size);
			OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "", msg,
					ConfirmType.CONFIRM, new boolean[] { true, true, false });
			OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {
				@Override
				public void doBeforeClose() {
				}

				@Override
				public void doAfterClose() {
					OConfirmFrame frame = (OConfirmFrame) getFrame();
					// OK exits the system with the install-update status; any other way of closing
					// keeps it running.
					if (frame.isOkClicked()) {
						// 停止服务
						DordeniaSystem.getInstance().exit(DordeniaConstants.EXIT_STATUS_INSTALLUPDATE);
					}
				}
			};
			confirm.setFrameExecuter(confirmExecuter);
			confirm.setCloseEnabled(true);
			confirm.setSize(adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_WIDTH"),
					adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_HEIGHT"));
			confirm.setSupportHTML(true);
			confirm.getBtnYes().setText(adapter.getGlobalString("Launch_Yes_Install"));
			confirm.getBtnNo().setText(adapter.getGlobalString("Launch_No_Continual_Use"));
			openFrame(confirm);
		}

		private void completeDownload(String msg) {
			// An anonymous subclass overrides both buttons: OK closes the frame and exits with the
			// install-update status, and No only closes it.
			OConfirmFrame alert = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), frameClass, msg,
					ConfirmType.CONFIRM, new boolean[] { true, true, false }) {
				@Override
				public void btnOkClick() {
					close();
					DordeniaSystem.getInstance().exit(DordeniaConstants.EXIT_STATUS_INSTALLUPDATE);
				}

				@Override
				public void btnNoClick() {
					close();
				}
			};
			// Closes this job's captured waiting frame, which the earlier branches have normally
			// closed already.
			closeWaitingDialog();
			alert.getBtnYes().setText(adapter.getGlobalString("Global_Button_Ok"));
			alert.getBtnNo().setText(adapter.getGlobalString("Global_Button_Cancel"));
			openFrame(alert);
		}
	}
}
