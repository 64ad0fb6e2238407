/*
 * Runs the desktop shell's session lifecycle and the commands behind its menu and taskbar. login
 * and unLock check the password on their own threads; a successful login also starts a
 * services-load thread, and initSet waits on loadLock until that thread sets servicesLoaded before
 * it finishes building the desktop. Lock and unlock swap FrameManager between the session pane and
 * the desktop pane. Apps are opened, and their actions run by reflection, through the model's
 * frame map and an action cache keyed by app and action. The stored cloud user is put into a
 * system property by one step and read back by a later step.
 */
package com.dordenia.framework.desktop.action;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.OBaseDesktopAction;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.controller.ODeskTopController;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.msgcenter.controller.NotificationController;
import com.dordenia.framework.desktop.taskbar.widget.view.OIsTimeperiodDialog;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskBarUserBack;
import com.dordenia.framework.desktop.utils.DesktopInformationLoad;
import com.dordenia.framework.desktop.utils.DesktopUtils;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.pips.AppEnableConsumerManager;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.session.model.OSessionModel;
import com.dordenia.framework.sysmanager.ProductVideoConfirmPane;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.user.service.UserCloudManageService;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.VersionManager;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.PerformLogger;
import com.dordenia.platform.util.log.UserLogger;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.keyboard.KeyboardTool;
import com.dordenia.sysplat.common.tool.os.OsTool;
import com.dordenia.sysplat.common.tool.semantic.SemanticTool;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The suppression covers the unchecked casts of values read from the model's maps and lists, such
 * as the cached action entry cast to List<Object>.
 */
@SuppressWarnings("unchecked")
public class ODeskTopAction extends OBaseDesktopAction {

	/**
	 * Protected and static so the anonymous confirm frame in exitDordenia can reach it as
	 * ODeskTopAction.logger.
	 */
	protected static Logger logger = OriLog.getLogger(ODeskTopAction.class);

	/**
	 * Records user operation entries under the "System" category: the login entry in initSet and
	 * the exit entry in exitDordenia.
	 */
	private UserLogger userLogger = OriLog.getUserLogger("System");

	private ODeskTopModel deskTopModel;

	private ODeskTopController desktopController;

	private UIAdapterUtil adapter;

	private OAppManager appManager;

	private DesktopInformationLoad desktopInformation;

	private NotificationController notificationController;

	private UserManageService userManageService;

	private UserCloudManageService cloudUserManageService;

	private PerformLogger performLogger;

	/**
	 * Set true only by the services-load thread, whether loading succeeded or threw. Nothing
	 * resets it after the constructor, so once it is true, later initSet calls on this object skip
	 * the wait.
	 */
	private boolean servicesLoaded;

	/**
	 * Monitor used only for the handoff between the services-load thread, which notifies, and
	 * initSet, which waits.
	 */
	private Object loadLock = new Object();

	public ODeskTopAction(ODeskTopModel deskTopModel,
			ODeskTopController desktopController) {

		adapter = UIAdapterUtil.getInstance();
		this.deskTopModel = deskTopModel;
		this.desktopController = desktopController;
		// The app manager is built with this action object.
		appManager = new OAppManager(this);
		desktopInformation = new DesktopInformationLoad();

		userManageService = UserManageService.getInstance();

		cloudUserManageService = UserCloudManageService.getInstance();

		performLogger = new PerformLogger();

		servicesLoaded = false;
	}

	/**
	 * 注册
	 */
	public void register() {
		logger.info("start register");
		// Passing false skips the wait for services in initSet and is also handed to
		// DesktopUtils.update, so registration shows the desktop without waiting on ServiceBus
		// loading.
		initSet(false);
	}

	/**
	 * 登录
	 */
	public void login() {
		logger.info("start login Thread");
		// The password check and the desktop setup run on a thread named LoginThread, so the
		// caller returns at once; initSet may block on loadLock inside this thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				// 会话为空的时候出错
				if (deskTopModel.getUser() != null) {
					String userName = deskTopModel.getUser().getUserName();
					String password = deskTopModel.getSessionDesktopPane()
							.getSessionPanel().getPassword();
					logger.info(userName + " begin login");
					boolean loginRet = userManageService.login(userName,
							password);
					logger.info("login Velmar System，loginRet：" + loginRet);

					// 判断用户是否验证成功
					if (loginRet) {
						// 更新当前用户密码保存
						userManageService.getCurrentUser().setUserPassword(
								password);
						// 设置当前阶段为默认阶段
						DordeniaSystem.getInstance().setCurTimeperiodId("1");
						// Period id "1" and its name are the starting defaults. initSet reads the
						// name back to label the taskbar period field.
						DordeniaSystem.getInstance().setCurTimeperiodName("当前阶段");
						// 登录成功后在后台启动加载服务的线程
						Thread loadThread = new Thread(new Runnable() {
							// The flag is set and notify is sent even when loading throws, so the
							// wait loop in initSet is still released after a failed load.
							public void run() {
								try {
									logger.info("load app services");
									deskTopModel
											.getSessionDesktopPane()
											.getSessionPanel()
											.showLoginProcess(
													"登录成功，正在加载服务...");
									ServiceBus.loadAppServices();
								} catch (Exception ex) {
									logger.error(OriLog.logStack(ex));
								}
								// The flag is set before the lock is taken. initSet checks it in a
								// while loop under the same lock, so if this runs before initSet
								// starts waiting, the loop sees true and never calls wait.
								servicesLoaded = true;
								synchronized (loadLock) {
									loadLock.notify();
								}
							}
						});
						loadThread.setName("servicesLoadThread");
						loadThread.start();
						// 初始化并显示桌面
						initSet(true);
						// Reached only after initSet returns, that is, after services are loaded
						// and the desktop is shown.
						deskTopModel.getSessionDesktopPane().getSessionPanel()
								.setLoginState(false);
					} else {
						// A wrong password leaves the session pane up with an error code, and no
						// services thread is started.
						deskTopModel
								.getSessionDesktopPane()
								.getSessionPanel()
								.setError(
										OSessionModel.LOGIN_PASSWORDERROR_CODE,
										"输入密码不正确。");
					}
				} else {
					logger.error("login Velmar System, but user is null");
				}
			}
		};
		thread.setName("LoginThread");
		thread.start();
	}

	/**
	 * 显示or隐藏快速菜单
	 */
	public void showMenu() {
		deskTopModel.getShortCutMenu().setVisible(
				!deskTopModel.getShortCutMenu().isVisible());
	}

	/**
	 * 最小化所有窗口
	 */
	public void backDesktop() {
		FrameManager.getInstance().iconAllFrames();
	}

	/**
	 * 显示软键盘
	 */
	public void showKeyboard() {
		KeyboardTool.startVirtualKeyboard();
	}

	/**
	 * 用户反馈
	 */
	public void userFeedback() {
		// Feedback goes to the "OriChannel" app's userFeedback action with no arguments. openFlag
		// is false, so the app is not opened if it is closed.
		appManager.execAction("OriChannel", "userFeedback", new Object[0], false);
	}

	/**
	 * 选择阶段
	 */
	public void showTimeperiod() {

		// The desktop pane's "isTimeperiodOpen" client property keeps the period dialog to one
		// instance. It is seeded with false on first use so the Boolean unboxing on the next line
		// never meets null.
		if (deskTopModel.getDesktopPane().getClientProperty("isTimeperiodOpen") == null) {
			deskTopModel.getDesktopPane().putClientProperty(
					"isTimeperiodOpen", false);
		}

		boolean isTimeperiodOpen = (Boolean) deskTopModel.getDesktopPane().getClientProperty("isTimeperiodOpen");
		if (!isTimeperiodOpen) {

			// The anonymous subclass ties the flag to the dialog's life: opening sets it true
			// below, and close sets it back to false after the parent close runs.
			OIsTimeperiodDialog tpDialog = new OIsTimeperiodDialog() {
				@Override
				public void actionClick(String periodName) {

					// cutTimePeriodName fits the chosen name to the taskbar period label. A null
					// or empty result is reported as a failed activation, and that result is still
					// written to the label.
					String tpName = DesktopUtils.cutTimePeriodName(
							periodName, deskTopModel.getTaskBar()
									.getTaskbarTimeperiod());

					// 弹出成功提示框
					String msg = "";
					if (tpName == null || tpName.isEmpty()) {
						msg = "“" + periodName + "”" + "激活失败。";
					} else {
						msg = "“" + periodName + "”" + "激活成功。";
					}

					// 修改阶段栏的名称
					deskTopModel.getTaskBar().getTaskbarTimeperiod()
							.setText(tpName);

					// The alert is opened and then locked with lockSystem(true), the same
					// open-then-lock order the exit confirmation uses.
					OAlertFrame alertFrame = new OAlertFrame("提示", "aaa", msg,
							OConfirmFrame.ConfirmType.OK);
					alertFrame.open();
					alertFrame.lockSystem(true);
				}

				@Override
				public void close() {
					// 调用父类关闭
					super.close();
					// 设置阶段框未打开状态
					deskTopModel.getDesktopPane().putClientProperty(
							"isTimeperiodOpen", false);
				}
			};

			tpDialog.open();

			// The dialog's frame class is stored so a later call can find the open dialog through
			// queryFrameByClass instead of creating a second one.
			deskTopModel.getDesktopPane().putClientProperty(
					"TimeperiodFrameClass", tpDialog.getFrameClass());
			// 设置阶段框打开状态
			deskTopModel.getDesktopPane().putClientProperty(
					"isTimeperiodOpen", true);
		} else {
			String frameClass = (String) deskTopModel.getDesktopPane().getClientProperty("TimeperiodFrameClass");
			// While the flag is true, the first frame of the stored class is activated. A null or
			// empty list does nothing, and the flag stays true.
			List<OBaseFrame> list = FrameManager.getInstance().queryFrameByClass(frameClass);
			if (list != null && !list.isEmpty()) {
				list.get(0).active();
			}
		}
	}

	/**
	 * 最小化桌面
	 */
	public void minDordenia() {
		// Iconifies the top-level JFrame itself; backDesktop iconifies only the internal frames.
		deskTopModel.getDesktopFrame().setExtendedState(JFrame.ICONIFIED);
	}

	/**
	 * 锁定桌面
	 */
	public void lock() {
		// Locking points FrameManager at the session pane and shows that pane over the desktop.
		// unLock reverses both steps after a successful password check.
		FrameManager.getInstance().setDesktopPane(
				deskTopModel.getSessionDesktopPane());
		deskTopModel.getSessionDesktopPane().setVisible(true);
		deskTopModel.getSessionDesktopPane().getSessionPanel().setLock();
		// The session panel gets the current user, whose name is used for the later unlock check.
		deskTopModel.getSessionDesktopPane().getSessionPanel()
				.setUser(deskTopModel.getUser());
		deskTopModel.getShortCutMenu().setVisible(false);
	}

	/**
	 * 解锁桌面
	 */
	public void unLock() {
		logger.info("start unlock Thread");
		// Unlock uses checkUserValidate rather than login, so it only verifies the credentials; it
		// does not reload services or rerun initSet.
		Thread thread = new Thread() {
			@Override
			public void run() {
				// 会话为空的时候出错
				if (deskTopModel.getUser() != null) {
					String userName = deskTopModel.getUser().getUserName();
					String password = deskTopModel.getSessionDesktopPane()
							.getSessionPanel().getPassword();
					logger.info(deskTopModel.getUser().getUserName()
							+ " begin unlock");
					boolean checkRet = userManageService.checkUserValidate(
							userName, password);
					logger.info("login Velmar System to unlock，checkRet："
							+ checkRet);

					// 判断用户是否验证成功
					if (checkRet) {
						FrameManager.getInstance().setDesktopPane(
								deskTopModel.getDesktopPane());
						deskTopModel.getSessionDesktopPane().setVisible(false);
						deskTopModel.getSessionDesktopPane().getSessionPanel()
								.setLoginState(false);
					} else {
						deskTopModel
								.getSessionDesktopPane()
								.getSessionPanel()
								.setError(
										OSessionModel.LOGIN_PASSWORDERROR_CODE,
										"输入密码不正确。");
					}
				} else {
					logger.error("unLock Velmar System, but user is null");
				}
			}
		};
		thread.setName("UnlockThread");
		thread.start();
	}

	/**
	 * 退出系统
	 */
	public void exitDordenia() {
		deskTopModel.getShortCutMenu().setVisible(false);
		// btnOkClick runs only when the user confirms. The steps are: log the exit, write the user
		// log entry, close NativeInterface, finalize Friso, then exit with status 0.
		OConfirmFrame confirmFrame = new OConfirmFrame(adapter
				.getGlobalString("Login_Warn_Topic_ExitTopic"), "exitDordenia",
				adapter.getGlobalString("Login_Warn_Memo_ExitContext"),
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }) {
			public void btnOkClick() {

				ODeskTopAction.logger.info("exit Velmar");
				// 添加退出软件的用户操作日志
				ODeskTopAction.this.userLogger.record(
						UserLogger.UserAction.exitDordenia, "");
				// 关闭NativeInterface
				NativeInterface.close();
				// 关闭Friso
				SemanticTool.getInstance().FinalizeFriso();
				// 退出系统
				DordeniaSystem.getInstance().exit(0);
			}
		};
		confirmFrame.open();
		confirmFrame.lockSystem(true);
	}

	/**
	 * 设置
	 */
	public void setting() {
		// Apart from hiding the quick menu, this command does nothing.
		deskTopModel.getShortCutMenu().setVisible(false);
	}

	/**
	 * 打开应用action
	 * 
	 * @param appName
	 *            应用程序名
	 * @param actionId
	 *            消息id
	 * @param dataParams
	 *            参数
	 * @param openFlag
	 *            是否打开应用程序标示
	 */
	public void openAction(String appName, String actionId,
			Object[] dataParams, boolean openFlag) {
		try {
			// The app is looked up by appName in the model's internal frame map. With openFlag
			// false, a closed app stays closed, but its action still runs below.
			if (deskTopModel.getInternalFrames().isEmpty()
					|| deskTopModel.getInternalFrames().get(appName) == null) { // 若应用程序未打开，则打开
				if (openFlag) {
					openApplication(appName, dataParams); // 创建实例并打开应用程序
				}
			} else if (openFlag) { // 若应用程序已打开，则激活
				OAppFrame app = (OAppFrame) deskTopModel.getInternalFrames()
						.get(appName);
				app.active();
			}

			// Action info is cached under appName + "_" + actionId; for example, app
			// "OriWebBrowser" with action "visitPage" uses key "OriWebBrowser_visitPage". The
			// first call loads the info with launchAppAction; later calls reuse the cached list,
			// whatever dataParams they pass.
			List<Object> resultList;
			// 优先使用缓存的action信息，没有则加载并缓存
			if (deskTopModel.getAppAcionList().isEmpty()
					|| deskTopModel.getAppAcionList().get(
							appName + "_" + actionId) == null) {
				// 加载应用action信息
				resultList = desktopInformation.launchAppAction(appName,
						actionId, dataParams);
				deskTopModel.getAppAcionList().put(
						appName + "_" + actionId, resultList);
			} else {
				resultList = (List<Object>) deskTopModel.getAppAcionList().get(
						appName + "_" + actionId);
			}
			// 通过反射调用Action
			Class actionCls = (Class) resultList.get(1);
			String method = (String) resultList.get(0);
			Method actionMethod = actionCls.getMethod(method, Object[].class);
			// dataParams is wrapped in an outer array so reflection passes it as the one Object[]
			// argument instead of spreading its elements.
			actionMethod.invoke(actionCls.newInstance(),
					new Object[] { dataParams });

		} catch (Exception ex) {
			// Any failure, whether a missing app, a bad cache entry or a reflection error, is
			// logged and swallowed, so the caller gets no signal.
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 打开应用
	 * 
	 * @param appName
	 *            应用程序名
	 * @param data
	 *            参数
	 */
	public void openApplication(String appName, Object[] data) {
		OBaseFrame app = null;
		if (deskTopModel.getInternalFrames().isEmpty()
				|| deskTopModel.getInternalFrames().get(appName) == null) { // 若应用程序未打开，则打开
			// 通过反射生成应用程序主界面，并添加事件监听
			app = desktopInformation.launchApplication(appName, data);
			// 将生成的实例放入应用程序集合
			deskTopModel.getInternalFrames().put(appName,
					(OAppFrame) app);
			// The desktop controller is registered for the new frame's internal frame events
			// before the frame opens.
			app.addInternalFrameListener(desktopController);
			app.open();
		} else { // 若应用程序已打开，则激活
			app = (OBaseFrame) deskTopModel.getInternalFrames().get(appName);
			app.active();
		}
		// Validate and repaint refresh the desktop pane after it gains or activates a frame.
		deskTopModel.getDesktopPane().validate();
		deskTopModel.getDesktopPane().repaint();
	}

	/**
	 * 初始化并显示桌面
	 * 
	 * @param isLogin
	 *            是否为登录流程
	 */
	private void initSet(boolean isLogin) {
		// 添加登录软件的用户操作日志
		userLogger.record(UserLogger.UserAction.loginDordenia, new StringBuilder()
				.append("user_name:")
				.append(userManageService.getCurrentUser().getUserName())
				.append(",").append("user_id:")
				.append(userManageService.getCurrentUser().getUserId())
				.append(",").append("cy_version:")
				.append(VersionManager.getInstance().getVersion()).append(",")
				.append("cy_patch:")
				.append(VersionManager.getInstance().getPatch()).append(",")
				.append("os_version:")
				.append(OsTool.getOsVersion())
				.append(",").append("os_bits:")
				.append(OsTool.getOsBits())
				.toString());

		// FrameManager is given the taskbar's active pane as its icon pane.
		FrameManager.getInstance().setFrameIconPane(
				deskTopModel.getTaskBar().getTaskBarActivePane());

		// showGuide ends up true only when there is no init desktop pane, the current version is
		// not yet recorded, and the ShowGuide config value parses to true. Boolean.valueOf treats
		// null or any text other than "true", in any case, as false.
		boolean showGuide = false;
		boolean installed = false;
		// 比较配置文件版本,如果与当前版本相同则不显示页面，如果与配置文件中配置结果相同才显示
		String curVersion = VersionManager.getInstance().getVersion();
		if (deskTopModel.getInitDesktopPane() == null) {
			installed = VersionManager.getInstance().checkVersionInstalled(
					curVersion);
			if (!installed) {
				ParamConfig config = ParamConfigService.getInstance().getParamConfig("ShowGuide");
				if (config != null) {
					showGuide = Boolean.valueOf(config.getValue());
				}
			}
		}
		deskTopModel.getGuidePage().setVisible(showGuide);

		// 设置要显示页面
		FrameManager.getInstance().setDesktopPane(
				deskTopModel.getDesktopPane());

		// 等待服务加载完毕
		if (!servicesLoaded && isLogin) {
			// The wait happens only on the login path while the flag is still false. An interrupt
			// ends the wait early and is logged, and setup carries on anyway.
			synchronized (loadLock) {
				try {
					logger.info("start to wait until services have loaded");
					while (!servicesLoaded) {
						loadLock.wait();
					}
				} catch (InterruptedException ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
		}

		// Update progress shows on the session panel, which is still visible because it is hidden
		// only further down.
		if (DesktopUtils.needUpdate()) {
			deskTopModel.getSessionDesktopPane().getSessionPanel()
					.showLoginProcess("正在升级数据，请稍等...");
			DesktopUtils.update(isLogin);
		}
		// Must run before loginDordeniaCloudUser, which reads the "cydowuser" property stored here.
		loadDordeniaCloudUser();
		
		// 隐藏第一进入的引导页面
		if (deskTopModel.getInitDesktopPane() != null) {
			// Hidden only when an init pane exists.
			deskTopModel.getInitDesktopPane().setVisible(false);
		}
		// 隐藏会话界面
		deskTopModel.getSessionDesktopPane().setVisible(false);

		// 显示桌面
		logger.info("begin to show the desktop");

		// 注册应用状态监控
		ServiceBus.registExplorerEnableConsumer();
		// 启动应用状态监控
		AppEnableConsumerManager.startExplorerEnableEngine();

		// 记录版本信息
		if (!installed) {
			// When an init desktop pane exists, the installed check is skipped and installed stays
			// false, so the version is recorded in that case too. Recording it keeps the guide
			// from showing again for this version.
			VersionManager.getInstance().addVersion(curVersion);
		}
		// 获取当前用户的头像及用户名
		updateUserInfo();
		// 初始化用户信息模型
		deskTopModel.setUser(userManageService.getCurrentUser());
		// The model and the session panel both get the same current-user object that
		// updateUserInfo just read.
		deskTopModel.getSessionDesktopPane().getSessionPanel()
				.setUser(userManageService.getCurrentUser());
		// 更新阶段信息
		String tpName = DordeniaSystem.getInstance().getCurTimeperiodName();
		// The period name comes from DordeniaSystem; on the login path that is the default name
		// set in login.
		tpName = DesktopUtils.cutTimePeriodName(
				tpName, deskTopModel.getTaskBar().getTaskbarTimeperiod());
		deskTopModel.getTaskBar().getTaskbarTimeperiod().setText(tpName);

		// 启动消息通知中心
		if (notificationController == null) {
			// The controller is created once and reused by any later initSet call on this object,
			// for example register followed by login.
			notificationController = new NotificationController(deskTopModel
					.getTaskBar());
		}

		// Shortcut panes are notified only after the user info, period label and notification
		// controller are set up.
		sendDesktopStart();

		// 登录云平台账户
		loginDordeniaCloudUser();

		// 初始化Friso
		SemanticTool.getInstance().InitFriso();

		// The popup is deferred so the taskbar is laid out first.
		deskTopModel.getTaskBar().getTaskbarUserFeedback().startBlink();
		// 若用户反馈有弹出菜单，则延时显示
		if (((OTaskBarUserBack) deskTopModel.getTaskBar().getTaskbarUserFeedback())
				.getPopMenu() != null) {
			// The 300 ms sleep runs on the Swing event thread. After it, the popup shows at offset
			// (-40, -80) from the feedback button, which is above and to the left of it.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						Thread.sleep(300);
						((OTaskBarUserBack) deskTopModel.getTaskBar()
								.getTaskbarUserFeedback()).getPopMenu().show(
								deskTopModel.getTaskBar()
										.getTaskbarUserFeedback(), -40, -80);
					} catch (InterruptedException ex) {
						logger.error(OriLog.logStack(ex));
					}
				}
			});
		}

		// A null join flag means the user has never been asked. It is saved as false before the
		// prompt opens, so the prompt appears once per user.
		DordeniaUser userInfo = userManageService.getCurrentUser();
		Boolean joinUserExpeProgram = userInfo.getJoinUserExpeProgram();
		if (joinUserExpeProgram == null) {
			userInfo.setJoinUserExpeProgram(false);
			userManageService.updateUser(userInfo);
			OConfirmFrame frame = new OConfirmFrame(UIAdapterUtil.getInstance()
					.getGlobalString("Global_Title_Alert"), "", UIAdapterUtil
					.getInstance()
					.getGlobalString("Desktop_Tip_JoinUserPlan"),
					OConfirmFrame.ConfirmType.INFORMATION, new boolean[] { true, false, true });
			frame.getBtnYes().setText(
					UIAdapterUtil.getInstance().getGlobalString(
							"Desktop_Button_LookUserPlan"));
			frame.getBtnClose().setText(
					UIAdapterUtil.getInstance().getGlobalString(
							"Init_Regist_Button_RefuseUserExpeProgram"));
			// The frame's own listener is removed from the Yes button, so Yes only closes the
			// prompt and opens the "OriSetting" app.
			frame.getBtnYes().removeActionListener(frame);
			frame.getBtnYes().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					frame.close();
					OAppManager.getInstance().execApplication("OriSetting",
							null);
				}
			});
			frame.open();
		}

		// start MessageCenter
		MessageCenter.getInstance().startMessageCenter();
		logger.info("start MessageCenter");

		// retrieve log data from upload directory
		String lverType = VersionManager.getInstance().getVersionType();
		// Log retrieval runs for any non-null version type except "Dev". It runs on its own thread
		// after a 10-second sleep, and failures are only logged.
		if (lverType != null && !lverType.equals("Dev")) {
			Thread retrieve = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(10000);
						OriLog.retrieveLogs(VersionManager.getInstance()
								.getVersionType(), userManageService
								.getCurrentUser().getUserName(),
								userManageService.getCurrentUser().getUserId());
					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
					}
				}
			});
			retrieve.setName("RetrieveLogThread");
			retrieve.start();
		}
		
		// getInstance is called here for its side effect of creating the sync service.
		DataSyncService.getInstance();
		logger.info("create DataSyncService");
	}

	/**
	 * 显示产品视频确认框
	 */
	private void showProductVideoFrame() {
		// The dialog size comes from the global base sizes. The pane sends "yes" or "no" commands:
		// yes closes the dialog, opens the web browser app with false, then runs its visitPage
		// action with a fixed page address. Any other command is ignored.
		final ONormalFrame frame = new ONormalFrame(UIAdapterUtil.getInstance()
				.getGlobalString("Global_Title_Alert"), null, false, null);
		frame.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize(
				"DIALOG_PRODUCT_WIDTH"), UIAdapterUtil.getInstance()
				.getGlobalBaseSize("DIALOG_PRODUCT_HEIGHT"));
		frame.setFrameIconShowed(false);
		frame.setIconifiable(false);
		frame.setMaximizable(false);
		ProductVideoConfirmPane pane = new ProductVideoConfirmPane();
		pane.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String actionCommand = e.getActionCommand();
				if (actionCommand.equals("yes")) {
					frame.close();

					OAppManager.getInstance().execApplication("OriWebBrowser",
							new Object[] { false });

					// execute visitPage
					OAppManager.getInstance().execAction(
							"OriWebBrowser",
							"visitPage",
							new Object[] { "http://www.product-site.example/videos/product4.html" },
							true);

				} else if (actionCommand.equals("no")) {
					frame.close();
				}
			}
		});
		frame.setWorkPane(pane);
		frame.open();
	}

	/**
	 * 通知各快捷方式桌面已启动
	 */
	private void sendDesktopStart() {
		// Notifies each shortcut controller in list order. Every element must be an
		// OAppShortCutBasePaneController, or the cast throws.
		for (int i = 0; i < deskTopModel.getShortCutControllerList().size(); i++) {
			OAppShortCutBasePaneController shortCutController = (OAppShortCutBasePaneController) deskTopModel
					.getShortCutControllerList().get(i);
			shortCutController.desktopStartNotice();
		}
		logger.info("send Desktop loaded to apps");
	}

	/**
	 * 更新桌面上的用户头像及用户名
	 */
	private void updateUserInfo() {
		BufferedImage headImg = null;
		DordeniaUser user = userManageService.getCurrentUser();
		// 更新用户头像
		if (user.getUserhead() != null && user.getUserhead().length > 0) {
			headImg = OFileTool.bytesToImage(user
					.getUserhead());
			deskTopModel.getHead().setImage(headImg);
		}
		deskTopModel.getHead().repaint();

		if (user.getUserName() != null && user.getUserName().length() > 0) {
			// 更新用户名字
			String userName = user.getUserName();
			deskTopModel.getLblUserName().setText(userName);
			Font font = adapter.getGlobalFont("BODY_FONT");
			FontMetrics fontMetrics = deskTopModel.getDesktopPane()
					.getFontMetrics(font);
			int lblUserNameWidth = fontMetrics.stringWidth(userName);
			int lblUserNameHeight = fontMetrics.getHeight();
			// Centres the name under the head: x = head.x + headWidth/2 - textWidth/2, and y =
			// USERHEAD block y + head height. For example, a head at x 100 and 80 wide with text
			// 40 wide gives x = 100 + 40 - 20 = 120.
			deskTopModel.getLblUserName().setBounds(
					deskTopModel.getHead().getBounds().x
							+ deskTopModel.getHead().getWidth() / 2
							- lblUserNameWidth / 2,
					adapter.getGlobalBlockParams("DESKTOP.USERHEAD").y
							+ deskTopModel.getHead().getHeight(),
					lblUserNameWidth, lblUserNameHeight);
		}
	}

	/**
	 * Replaces the model that every command of this object reads from.
	 */
	public void setDeskTopModel(ODeskTopModel deskTopModel) {
		this.deskTopModel = deskTopModel;
	}

	public void setDesktopController(ODeskTopController desktopController) {
		this.desktopController = desktopController;
	}

	/**
	 * load one DordeniaCloudUser
	 */
	private void loadDordeniaCloudUser() {
		// cloud user
		DordeniaCloudUser cloudUser = cloudUserManageService.getDordeniaCloudUserLocal();
		// The "cydowuser" property is set only when a local cloud user exists; otherwise the
		// property is left as it was.
		if (cloudUser != null) {
			DordeniaSystem.getInstance().putProperty("cydowuser", cloudUser);
		} else {
			logger.info("velmar cloud user dost not exists");
		}
	}
	
	/**
	 * 登录云平台账户
	 */
	private void loginDordeniaCloudUser() {
		// Cloud login is tried only when the property holds a user and the internet is reachable.
		// A return code other than 1 is logged with its message, and the desktop setup continues
		// either way.
		DordeniaCloudUser cloudUser = (DordeniaCloudUser) DordeniaSystem.getInstance().getProperty("cydowuser");
		if (cloudUser != null) {
			// 检查网络状态
			boolean connect = NetWorkUtils.isInternetReachable();
			if (connect) {
				// The result is read without a null check, so this login call is expected to
				// return an object.
				JSONObject retObj = cloudUserManageService.login(cloudUser.getMobile(), cloudUser.getPassword());
				if (retObj.optInt("returncode") != 1) {
					logger.error("velmar cloud user login failed : " + retObj.optInt("returncode") 
							+ " " + retObj.optString("returnmsg"));
				}
			} else {
				logger.info("velmar cloud user login failed : cannot connnect to the cloud");
			}
		}
	}
}
