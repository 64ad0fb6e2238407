/*
 * Starts the desktop client and moves a 16-step startup dialog through each launch stage. First it
 * fixes the locale to zh_CN, sets the Metal look and feel and loads the UI adapter resources. The
 * main thread then handles the user, builds the desktop in four stages on the Swing event thread,
 * loads services and tools, and hands off to an update-check thread. That thread either calls
 * startRunDordenia directly or asks the user, through dialogs, whether to download or install a
 * new version. startRunDordenia starts a second thread that opens the native interface, runs the
 * fifth init stage, shows the desktop and disposes the startup dialog. The deskTopView and
 * startupDialog fields are shared by the main thread, the event thread and both worker threads.
 */
package com.dordenia.framework.launch;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import com.dordenia.framework.desktop.view.ODeskTopView;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.util.LaunchUtils;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.sysupd.UpdCheck;
import com.dordenia.framework.sysupd.UpdDownload;
import com.dordenia.framework.sysupd.UpdInstall;
import com.dordenia.framework.sysupd.event.SysUpdChangeEvent;
import com.dordenia.framework.sysupd.event.SysUpdChangeListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Dordenia 软件入口类
 *
 */
public class DordeniaMain {
	/**
	 * Shared by the outer class and both inner thread classes.
	 */
	private static Logger logger = OriLog.getLogger(DordeniaMain.class.getName());

	/**
	 * Created in launchDordenia with 16 steps and published as the "mainframe" system property.
	 * StartDordeniaThread disposes it after the desktop is shown.
	 */
	private StartupDialog startupDialog;

	private String[] args;

	/**
	 * Singleton that supplies the localized strings, sizes and fonts for every dialog built in
	 * this class.
	 */
	private UIAdapterUtil adapter;

	/**
	 * Assigned on the event thread in mainProcess and read later by StartDordeniaThread. It stays
	 * null until the first invokeAndWait returns.
	 */
	private ODeskTopView deskTopView;

	/**
	 * 构造方法
	 */
	private DordeniaMain() {
		// 加载UI适配文件
		logger.info("create UI Adapter");
		this.adapter = UIAdapterUtil.getInstance();
		logger.info("load Default Resource");
		// This runs in the constructor, so the resources are loaded before launchDordenia and
		// before any dialog asks the adapter for strings or sizes.
		this.adapter.loadDefaultResource();
	}

	/**
	 * 设置main方法参数
	 *
	 * @param args
	 */
	public void setArgs(String[] args) {
		this.args = args;
	}

	/**
	 * 系统启动 main 方法
	 *
	 * @param args
	 */
	public static void main(String[] args) throws Exception {

		// The default locale is replaced regardless of the operating system settings, so later
		// locale-sensitive lookups use zh_CN.
		Locale currentLocale = new Locale("zh", "CN");
		Locale.setDefault(currentLocale);

		logger.info("Dordenia start launch ...");

		// 设置全局的外观
		try {
			// Set before any Swing component is created. A failure is only logged, and startup
			// continues with the default look and feel.
			UIManager
					.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		// The constructor loads the adapter resources; launchDordenia then runs on the main
		// thread, not on the event thread.
		DordeniaMain dordeniaMain = new DordeniaMain();
		dordeniaMain.setArgs(args);
		dordeniaMain.launchDordenia();
	}

	/**
	 * 启动 Dordenia 任务
	 *
	 * @throws Exception
	 */
	private void launchDordenia() throws Exception {
		// 关闭安装版启动界面
		LaunchUtils.closeStartWindow();
		// 加载CEF
		LaunchUtils.loadCEF();
		// 创建启动进度条界面, 共 16 步
		this.startupDialog = new StartupDialog(16);

		// Stores the startup dialog under the key "mainframe" before the desktop exists.
		DordeniaSystem.getInstance().putProperty("mainframe", this.startupDialog);

		// 初始化系统缓存
		LaunchUtils.initFileSystemCache();
		ProvinceCityUtils.initProvinceAndCityData();

		// 设置初始化完成的进度为【1】
		this.startupDialog.setProgress(1);

		// 进入主流程
		this.mainProcess();
	}

	/**
	 * 执行程序初始化和启动流程
	 *
	 * @throws Exception
	 */
	private void mainProcess() throws Exception {
		// 用户处理
		UserHandler userHandler = new UserHandler(this.startupDialog);
		// handleUser receives the startup dialog and reports success as a boolean.
		boolean handleRet = userHandler.handleUser();

		// A false result stops the launch here: only the error alert is shown, and closing it
		// exits the process with code 0.
		if (!handleRet) {
			// 无法捕获的未知异常, 显示弹框并退出
			OAlertFrame alertFrame = new OAlertFrame(this.adapter
					.getGlobalString("Global_Title_Alert"), "", "",
					OConfirmFrame.ConfirmType.ERROR) {
				@Override
				public void close() {
					super.close();
					DordeniaSystem.getInstance().exit(0);
				}
			};
			alertFrame.setSize(this.adapter.getGlobalBaseSize("LAUNCH_DIALOG_UNKNOWN_WIDTH"), this.adapter.getGlobalBaseSize("LAUNCH_DIALOG_UNKNOWN_HEIGHT"));
			alertFrame.setSupportHTML(true);
			String alertMsg = this.adapter.getGlobalString("Launch_Pips_Uncaught_Error");
			int size = this.adapter.getGlobalFont("MIN_FONT").getSize();
			// The minimum font size is passed three times, for example 12, 12, 12, so each format
			// placeholder in the HTML template receives that size.
			alertMsg = String.format(alertMsg,size,size,size);
			alertFrame.setAlertMsg(alertMsg);
			alertFrame.open();

			// Returns without building the desktop; the alert stays open on the event thread.
			return;
		}

		logger.info("handle user");
		this.startupDialog.setProgress(5);

		// 开始创建桌面
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {

				logger.info("start create desktop");
				deskTopView = new ODeskTopView();
				logger.info("end create desktop");
			}
		});

		this.startupDialog.setProgress(6);

		// 开始 Core 桌面 UI 初始化和启动
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				logger.info("start init 1");
				// init_1 to init_4 run strictly in order, each as its own event-thread task, with
				// a progress update between them.
				deskTopView.init_1();
				logger.info("end init 1");
			}
		});

		this.startupDialog.setProgress(7);

		// 开始 Core 桌面 UI 初始化和启动
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				logger.info("start init 2");
				deskTopView.init_2();
				logger.info("end init 2");
			}
		});

		this.startupDialog.setProgress(8);

		// 开始 Core 桌面 UI 初始化和启动
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				logger.info("start init 3");
				deskTopView.init_3();
				logger.info("end init 3");
			}
		});

		this.startupDialog.setProgress(9);

		// 开始 Core 桌面 UI 初始化和启动
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				logger.info("start init 4");
				deskTopView.init_4();
				logger.info("end init 4");
			}
		});

		this.startupDialog.setProgress(10);

		// 加载系统服务
		ServiceBus.loadSystemServices();
		logger.info("load system services");


		this.startupDialog.setProgress(11);

		// 加载工具
		ServiceBus.loadToolConfigs();
		logger.info("load tool configs");

		this.startupDialog.setProgress(12);

		// 开始系统更新进程
		CheckSysUpdateThread checkSysUpd = new CheckSysUpdateThread();
		checkSysUpd.setName("CheckSysUpdateThread");
		checkSysUpd.start();
		logger.info("start system update");
	}

	/**
	 * 系统更新线程
	 *
	 */
	class CheckSysUpdateThread extends Thread implements SysUpdChangeListener {

		/**
		 * checker, loader and installer form a chain: the loader is built from the checker, and
		 * the installer from the loader.
		 */
		private UpdCheck checker;

		private UpdDownload loader;

		private UpdInstall installer;

		@Override
		public void run() {
			// Every negative check and every exception falls back to startRunDordenia, so a failed
			// update check never blocks startup.
			try {
				// 创建相关的升级处理对象
				this.checker = new UpdCheck();
				// 是否需要启动后检测系统更新
				if (!this.checker.needCheckUpdateWhenStart()) {
					// 直接使用系统, 系统启动
					startRunDordenia();
					return;
				}

				// 检查网络连接
				if (!this.checker.checkInternet()) {
					logger.info("can not connect the Internet");
					// 启动系统
					startRunDordenia();
					return;
				}

				// 从更新服务器获得更新信息
				if (!this.checker.loadSysInfoFromServer()) {
					logger.info("load sysinfo from server failed");
					// 启动系统
					startRunDordenia();
					return;
				}

				// 创建相关的下载和安装逻辑处理类
				this.loader = new UpdDownload(this.checker);
				// The thread registers itself on both the download and install supports, so their
				// events arrive in sysUpdChanged.
				this.loader.getDownloadSupport().addSysUpdChangeListener(this);
				this.installer = new UpdInstall(this.loader);
				this.installer.getSupport().addSysUpdChangeListener(this);

				// 判断是否需要安装新版本, 再判断是否需要先下载
				if (this.checker.needInstallVersion()) {
					if (this.loader.needDownloadVersion()) {

						// This only queues the dialog and returns, so the thread ends; the launch
						// continues from the dialog's callback.
						this.askDownloadVersion();

					} else if (this.loader.getReturnCode() == -1) {
						// 启动系统
						startRunDordenia();
						return;
					} else {
						// 提示是否安装版本升级包
						this.askInstallVersion();
					}
				} else {
					// 启动系统
					startRunDordenia();
					return;
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
				// 启动系统
				startRunDordenia();
				return;
			}
		}

		/**
		 * 系统更新事件更新
		 */
		public void sysUpdChanged(SysUpdChangeEvent e) {
			// On download_success, installation follows only when the file type is "version"; any
			// other type does nothing here. The four error, stop and install outcomes all start
			// the desktop.
			String changeType = e.getChangeType();
			if (changeType.equals("download_success")) {
				// 版本下载成功后, 提示并安装新版本
				if (this.loader.getFileType().equals("version")) {
					this.installVersion();
				}
			} else if (changeType.equals("download_error")) {
				// 系统启动
				startRunDordenia();
				return;
			} else if (changeType.equals("download_stop")) {
				// 系统启动
				startRunDordenia();
				return;
			} else if (changeType.equals("install_success")) {
				// 系统启动
				startRunDordenia();
				return;
			} else if (changeType.equals("install_error")) {
				// 系统启动
				startRunDordenia();
				return;
			}
		}

		/**
		 * 询问是否下载版本的逻辑
		 */
		private void askDownloadVersion() {
			// The dialog is built on the event thread, while this method returns at once to the
			// update thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					OConfirmFrame confirm = new OConfirmFrame(
							adapter.getGlobalString("Global_Title_Alert"), "",
							"", OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{
							true, true, false});
					OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {
						public void doBeforeClose() {
						}

						public void doAfterClose() {
							OConfirmFrame frame = (OConfirmFrame) getFrame();
							// OK starts the download, whose result comes back through
							// sysUpdChanged. Any other outcome starts the current version.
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
					confirm.getBtnYes().setText(adapter.getGlobalString("Launch_Yes_Load_And_Install"));
					confirm.getBtnNo().setText(adapter.getGlobalString("Launch_No_Continual_Use"));
					confirm.setSize(adapter
							.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_WIDTH"), adapter
							.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_HEIGHT"));
					confirm.setSupportHTML(true);
					// This uses the same message key and three-times font-size formatting as
					// askInstallVersion.
					String alertMsg = adapter.getGlobalString("Launch_Check_New_Version_And_Install_Or_Not");
					int size = adapter.getGlobalFont("MIN_FONT").getSize();
					alertMsg = String.format(alertMsg,size,size,size);
					confirm.setAlertMsg(alertMsg);
					confirm.open();
				}
			});
		}

		/**
		 * 询问是否安装版本的逻辑
		 */
		private void askInstallVersion() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					OConfirmFrame confirm = new OConfirmFrame(
							adapter.getGlobalString("Global_Title_Alert"), "",
							"", OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{
							true, true, false});
					OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {
						public void doBeforeClose() {
						}

						public void doAfterClose() {
							OConfirmFrame frame = (OConfirmFrame) getFrame();
							if (frame.isOkClicked()) {
								logger.info("install the new version");
								// The installer reports install_success or install_error, and both
								// lead to startRunDordenia.
								installer.installVersion();
							} else {
								logger.info("cancel install the new version");
								startRunDordenia();
							}
						}
					};
					confirm.setFrameExecuter(confirmExecuter);
					confirm.setCloseEnabled(true);
					confirm.getBtnYes().setText(adapter.getGlobalString("Launch_Yes_Install"));
					confirm.getBtnNo().setText(adapter.getGlobalString("Launch_No_Continual_Use"));
					confirm.setSize(adapter
							.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_WIDTH"), adapter
							.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_HEIGHT"));
					confirm.setSupportHTML(true);
					String alertMsg = adapter.getGlobalString("Launch_Check_New_Version_And_Install_Or_Not");
					int size = adapter.getGlobalFont("MIN_FONT").getSize();
					alertMsg = String.format(alertMsg,size,size,size);
					confirm.setAlertMsg(alertMsg);
					confirm.open();
				}
			});
		}

		/**
		 * 版本安装逻辑
		 */
		private void installVersion() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The alert has only an OK button. Because close() is overridden, installation
					// starts however the alert is closed.
					OAlertFrame alert = new OAlertFrame(
							adapter.getGlobalString("Global_Title_Alert"), "",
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
			});
		}
	}

	/**
	 * 启动 Dordenia 桌面
	 */
	private void startRunDordenia() {
		// Each call moves progress to step 13 and starts a new StartDordeniaThread.
		startupDialog.setProgress(13);

		StartDordeniaThread thread = new StartDordeniaThread();
		thread.setName("Dordenia application startup thread");
		thread.start();
	}

	/**
	 * Final launch stage, running off the event thread and using invokeAndWait for each UI step,
	 * so the steps finish in order before the startup dialog is disposed.
	 */
	class StartDordeniaThread extends Thread {

		@Override
		public void run() {
			try {
				// 初始化 DJ Native Swing 框架
				startupDialog.setProgress(14);

				// 加载 DJ Native Swing 组件, 失败时只记录日志
				try {
					// Opens DJ Native Swing. A failure is only logged, and the desktop is still
					// initialized and shown.
					NativeInterface.open();
				} catch (Exception ex) {
					logger.error(OriLog.logStack(ex));
				}

				// 开始 Core 桌面 UI 初始化和启动
				startupDialog.setProgress(15);

				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						logger.info("start init 5");
						// init_5 runs only after the native interface has been opened or has
						// failed.
						deskTopView.init_5();
						logger.info("end init 5");
					}
				});

				startupDialog.setProgress(16);

				// 开始 Core 桌面 UI 初始化和启动
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						logger.info("start launch the Desktop");
						deskTopView.show();
						logger.info("end launch the Desktop");
					}
				});
				logger.info("waiting UI start dispose");
				// The desktop is shown first, and the startup dialog is disposed one second later.
				Thread.sleep(1000);
				startupDialog.dispose();
				logger.info("waiting UI end dispose");
				// runEventPump keeps this thread running the native event loop, so the thread does
				// not return while the native interface is open.
				NativeInterface.runEventPump();
			} catch (Exception ex) {
				// Errors here are logged and an alert is shown; closing it ends the process.
				logger.error(OriLog.logStack(ex));
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						OAlertFrame alertFrame = new OAlertFrame(adapter
								.getGlobalString("Global_Title_Alert"), "", "",
								OConfirmFrame.ConfirmType.ERROR) {
							@Override
							public void close() {
								super.close();
								DordeniaSystem.getInstance().exit(0);
							}
						};
						alertFrame.setSize(adapter.getGlobalBaseSize("LAUNCH_DIALOG_UNKNOWN_WIDTH"), adapter.getGlobalBaseSize("LAUNCH_DIALOG_UNKNOWN_HEIGHT"));
						alertFrame.setSupportHTML(true);
						String alertMsg = adapter.getGlobalString("Launch_Pips_Uncaught_Error");
						int size = adapter.getGlobalFont("MIN_FONT").getSize();
						// The uncaught-error message is built the same way as in mainProcess: the
						// template is filled three times with the minimum font size.
						alertMsg = String.format(alertMsg,size,size,size);
						alertFrame.setAlertMsg(alertMsg);
						alertFrame.open();
					}
				});
			}
		}
	}
}
