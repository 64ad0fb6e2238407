/*
 * Starts the desktop application in stages and moves a startup dialog's progress bar through steps
 * 1 to 13. main sets the Chinese locale and the Metal look and feel, then launchDordenia either
 * starts a data migration thread that calls mainProcess when it reports success, or calls
 * mainProcess directly. mainProcess checks the user, builds and initializes the desktop view on
 * the Swing event thread, loads services and tool configs, then starts an update-check thread.
 * Once updates are skipped, declined or finished, startRunDordenia's thread opens the native
 * interface, completes the desktop, shows it and closes the startup dialog.
 */
package com.dordenia.framework.launch;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import com.dordenia.framework.desktop.view.ODeskTopView;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.launch.datamigrate.DataMigrateThread;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysupd.UpdCheck;
import com.dordenia.framework.sysupd.UpdDownload;
import com.dordenia.framework.sysupd.UpdInstall;
import com.dordenia.framework.sysupd.event.SysUpdChangeEvent;
import com.dordenia.framework.sysupd.event.SysUpdChangeListener;
import com.dordenia.framework.sysupd.execute.util.Dordenia1xto20DataMigrateUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * 程序启动类
 * 
 */
public class DordeniaMain {
	private static Logger logger = OriLog.getLogger(DordeniaMain.class.getName());
	/**
	 * Created in launchDordenia and used by the main, migration, update-check and startup threads
	 * to report progress; it is disposed only after the desktop is shown.
	 */
	private StartupDialog startupDialog;
	private String[] args;
	private UIAdapterUtil adapter;
	private ChangeListener changeListener;

	/**
	 * Written on the Swing event thread in mainProcess and read by later runnables queued from
	 * other threads; invokeAndWait blocks, so each later step finds it already assigned.
	 */
	private ODeskTopView deskTopView;

	/**
	 * Default resources are loaded here, before any getGlobalString or getGlobalSize lookup made
	 * later in the startup.
	 */
	private DordeniaMain() {
		logger.info("create UI Adapter");
		adapter = UIAdapterUtil.getInstance();

		logger.info("load Default Resource");
		adapter.loadDefaultResource();
	}

	public void setArgs(String[] args) {
		this.args = args;
	}

	/**
	 * The locale is set first so that everything created afterwards uses zh_CN; a look-and-feel
	 * failure is only logged, and startup continues with Swing's default.
	 */
	public static void main(String[] args_in) throws Exception {
		// 构造要转换到的语言国家Locale变量.zh_CN zh_TW
		Locale currentLocale = new Locale("zh", "CN");
		Locale.setDefault(currentLocale);
		logger.info("Dordenia start launch ...");

		try {
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		DordeniaMain dordeniaMain = new DordeniaMain();
		dordeniaMain.setArgs(args_in);
		dordeniaMain.launchDordenia();
	}

	private void launchDordenia() throws Exception {
		// 13 matches the last setProgress step in StartDordeniaThread; adding or removing a stage
		// means changing both.
		startupDialog = new StartupDialog(13);

		DordeniaSystem.getInstance().putProperty("mainframe",
				startupDialog);

		// On the migration path, mainProcess runs later on whatever thread fires the listener, and
		// only if the migration reports true.
		if (Dordenia1xto20DataMigrateUtil.needDataMigrate()) {
			startupDialog.setProgress(1);

			changeListener = new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// The event source carries the migration result as a Boolean; false stops
					// startup here, with no dialog and no exit.
					Boolean ret = (Boolean) e.getSource();
					if (ret) {
						try {
							mainProcess();
						} catch (Exception ex) {
							logger.error(OriLog.logStack(ex));
						}
					}
				}
			};

			DataMigrateThread dataMigrateThread = new DataMigrateThread(
					changeListener, startupDialog);

			dataMigrateThread.start();
		} else {// 1.x版本数据与新版本数据不一致，无法进行迁移，或者是不需要迁移
			startupDialog.setProgress(1);
			mainProcess();
		}
	}

	/**
	 * Runs on the main thread or on the migration listener's thread, not on the Swing event
	 * thread. For that reason UI work is wrapped in invokeAndWait, which throws an Error if called
	 * from the event thread itself.
	 */
	private void mainProcess() throws Exception {
		UserHandler userHandler = new UserHandler();
		boolean handleRet = userHandler.handleUser();
		// A failed user check shows an error alert and returns. Closing the alert exits the
		// process with status 0, so the desktop is never built.
		if (!handleRet) {// 提示不正常退出
			OAlertFrame alertdialog = new OAlertFrame(
					adapter.getGlobalString("Global_Title_Alert"),
					"",
					adapter.getGlobalString("Launch_Pips_Uncaught_Error"),
					OConfirmFrame.ConfirmType.ERROR) {
				@Override
				public void close() {
					super.close();
					DordeniaSystem.getInstance().exit(0);
				}
			};
			alertdialog.open();
			return;
		}

		logger.info("handle user");
		startupDialog.setProgress(2);

		// 一定要放到Swing事件线程中执行
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				logger.info("start create desktop");
				deskTopView = new ODeskTopView();
				logger.info("end create desktop");
			}
		});
		startupDialog.setProgress(3);

		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				logger.info("start init 1");
				deskTopView.init_1();
				logger.info("end init 1");
			}
		});

		startupDialog.setProgress(4);

		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				logger.info("start init 2");
				deskTopView.init_2();
				logger.info("end init 2");
			}
		});

		startupDialog.setProgress(5);

		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				logger.info("start init 3");
				deskTopView.init_3();
				logger.info("end init 3");
			}
		});

		startupDialog.setProgress(6);

		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				logger.info("start init 4");
				deskTopView.init_4();
				logger.info("end init 4");
			}
		});

		startupDialog.setProgress(7);
		// Services and tool configs load on this non-UI thread after the first four desktop
		// stages, and before the update check.
		ServiceBus.loadSystemServices();
		logger.info("load system services");

		startupDialog.setProgress(8);
		ServiceBus.loadToolConfigs();
		logger.info("load tool configs");

		startupDialog.setProgress(9);
		// The update check runs in its own thread, so mainProcess returns right after starting it.
		CheckSysUpdateThread checkSysUpd = new CheckSysUpdateThread();
		checkSysUpd.setName("CheckSysUpdateThread");
		checkSysUpd.start();
		logger.info("start system update");
	}

	/**
	 * Also listens to the download and install events. loader and installer are assigned in run
	 * before this listener is registered with them, so sysUpdChanged can use them.
	 */
	class CheckSysUpdateThread extends Thread implements SysUpdChangeListener {
		private UpdCheck checker;
		private UpdDownload loader;
		private UpdInstall installer;

		@Override
		public void run() {
			try {
				checker = new UpdCheck();

				// Every path ends by calling startRunDordenia, directly or later from a dialog or
				// update event. Otherwise the desktop is never shown.
				if (!checker.needCheckUpdateWhenStart()) {
					startRunDordenia();
					return;
				} else {
					if (!checker.checkInternet()) { // 没连接互联网
						logger.info("can not connect the Internet");
						startRunDordenia();
						return;
					} else {
						if (!checker.loadSysInfoFromServer()) {
							logger.info("load sysinfo from server failed");
							startRunDordenia();
							return;
						}

						// 做到这里说明已经成功地从服务器加载了版本信息
						loader = new UpdDownload(checker);
						loader.getDownloadSupport().addSysUpdChangeListener(
								this);

						installer = new UpdInstall(loader);
						installer.getSupport().addSysUpdChangeListener(this);

						if (checker.needInstallVersion()) {// 需要更新版本
							if (loader.needDownloadVersion()) {// 本地没有下载过该版本
								askDownloadVersion();
								return;
							} else {// 本地已经下载过更新包
								// A return code of -1 from the downloader starts the application
								// without offering to install the downloaded package.
								if (loader.getReturnCode() == -1)
								{
									startRunDordenia();
									return;
								}

								askInstallVersion();
								return;
							}
						}

						startRunDordenia();
						return;
					}
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
				startRunDordenia();
			}
		}

		@Override
		public void sysUpdChanged(SysUpdChangeEvent e) {
			String changeType = e.getChangeType();
			// A finished download whose file type is not "version" takes no action in this
			// listener.
			if (changeType.equals("download_success")) {
				if (loader.getFileType().equals("version")) {
					installVersion();
				}
			} else if (changeType.equals("download_error")
					|| changeType.equals("download_stop")
					|| changeType.equals("install_success")
					|| changeType.equals("install_error")) {
				startRunDordenia();
				return;
			}
		}

		/**
		 * Yes starts the download, whose outcome returns through sysUpdChanged: install on
		 * success, otherwise start the application. No starts the application at once.
		 */
		private void askDownloadVersion() {
			OConfirmFrame confirm = new OConfirmFrame(
					adapter.getGlobalString("Global_Title_Alert"), "", "",
					OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
			OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {
				@Override
				public void doBeforeClose() {
				}

				@Override
				public void doAfterClose() {
					OConfirmFrame frame = (OConfirmFrame) getFrame();
					if (frame.isOkClicked()) {
						logger.info("start download new version");
						loader.downloadVersion();
					} else {
						logger.info("cancel download new version");
						startRunDordenia();
					}
				}
			};
			confirm.setFrameExecuter(confirmExecuter);

			confirm.setCloseEnabled(true);
			confirm.getBtnYes().setText(
					adapter.getGlobalString("Launch_Yes_Load_And_Install"));
			confirm.getBtnNo().setText(
					adapter.getGlobalString("Launch_No_Continual_Use"));
			confirm.setSize(
					adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_WIDTH"),
					adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_HEIGHT"));

			confirm.setSupportHTML(true);
			String alertMsg = adapter
					.getGlobalString("Launch_Check_New_Version_And_Install_Or_Not");

			int size = adapter.getGlobalFont("MIN_FONT").getSize();
			// The message template takes the minimum font size in three format placeholders; with
			// size 12, all three become 12.
			alertMsg = String.format(alertMsg, size, size, size);
			confirm.setAlertMsg(alertMsg);
			confirm.open();
		}

		/**
		 * Yes starts installing the package that is already downloaded, and its success or error
		 * event then starts the application. No starts the application without installing.
		 */
		private void askInstallVersion() {
			OConfirmFrame confirm = new OConfirmFrame(
					adapter.getGlobalString("Global_Title_Alert"),
					"",
					adapter.getGlobalString("Launch_Check_New_Version_And_Install_Or_Not"),
					OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
			OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {
				@Override
				public void doBeforeClose() {
				}

				@Override
				public void doAfterClose() {
					OConfirmFrame frame = (OConfirmFrame) getFrame();
					if (frame.isOkClicked()) {
						logger.info("install the new version");
						installer.installVersion();
					} else {
						logger.info("cancel install the new version");
						startRunDordenia();
					}
				}
			};
			confirm.setFrameExecuter(confirmExecuter);

			confirm.setCloseEnabled(true);
			confirm.getBtnYes().setText(
					adapter.getGlobalString("Launch_Yes_Install"));
			confirm.getBtnNo().setText(
					adapter.getGlobalString("Launch_No_Continual_Use"));
			confirm.open();
		}

		/**
		 * The alert has only an OK choice, so installation begins when it is closed by any means.
		 * The install_success or install_error event then starts the application.
		 */
		private void installVersion() {
			OAlertFrame alert = new OAlertFrame(
					adapter.getGlobalString("Global_Title_Alert"),
					"",
					adapter.getGlobalString("Launch_SysUpd_Tip_InstallVersion"),
					OConfirmFrame.ConfirmType.OK) {

				@Override
				public void close() {
					super.close();
					logger.info("install the new version");
					installer.installVersion();
				}
			};
			alert.open();
		}
	}

	/**
	 * Moves the progress bar to 10 and hands the rest of startup to a new thread, so dialog
	 * callbacks and update events that call this return at once.
	 */
	private void startRunDordenia() {
		startupDialog.setProgress(10);
		StartDordeniaThread thread = new StartDordeniaThread();
		thread.setName("Dordenia application startup thread");
		thread.start();
	}

	class StartDordeniaThread extends Thread {
		@Override
		public void run() {

			try {
				startupDialog.setProgress(11);
				// The DJ Native Swing interface must be open before native components are created,
				// so it comes before init_5 and before the desktop is shown.
				NativeInterface.open();
				startupDialog.setProgress(12);

				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						logger.info("start init 5");
						deskTopView.init_5();
						logger.info("end init 5");
					}
				});

				startupDialog.setProgress(13);

				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						logger.info("start launch the Desktop");
						deskTopView.show();
						logger.info("end launch the Desktop");
					}
				});

				// 等待一秒钟以保证UI加载结束
				logger.info("waiting UI start dispose");
				// The pause gives the newly shown desktop time to finish rendering before the
				// startup dialog is removed.
				Thread.sleep(1000);
				startupDialog.dispose();
				logger.info("waiting UI end dispose");
				// runEventPump blocks this thread to run the native event loop, so it must be the
				// last step here.
				NativeInterface.runEventPump();
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
}
