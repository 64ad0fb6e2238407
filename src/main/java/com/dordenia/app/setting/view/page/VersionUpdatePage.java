/*
 * Builds the version-and-update settings page: a title line, the product logo, a version label and
 * two links, all placed by hand in a null layout. Clicking the check link shows a waiting dialog,
 * then starts a background thread. That thread tests connectivity and fetches update info from the
 * server, then offers a download or an install, or reports the version is current. The thread
 * listens to its downloader and installer, so a finished download leads to a prompt to exit and
 * install. The page and the thread share the waiting-dialog field.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.model.VersionUpdatePageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.comp.DordeniaUpdateExplainPanel;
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
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class VersionUpdatePage extends BaseSettingPage implements ActionListener {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public static final String ID = "OriSetting.VersionUpdatePage";

	private VersionUpdatePageModel model;

	private OTitleLine title;

	private JLabel logo, version;

	private OHref hrefUpdate, hrefUpdateHistory;

	/**
	 * Row height of the body font, measured once in initComponents.
	 */
	private int compHeight;
	/**
	 * Base spacing unit; reLayout builds every margin and gap as a multiple of it.
	 */
	private int space;
	/**
	 * Taken from the loaded logo image so reLayout can size the logo label and place the version
	 * text beside it.
	 */
	private int logoHeight;
	private int logoWidth;

	/**
	 * Replaced on every check; both the page and the check thread close it through
	 * closeWaitingDialog, which acts on whichever instance was created last.
	 */
	private ONormalFrame waitingFrame;
	/**
	 * Holds only the most recently started check; earlier threads keep running without a
	 * reference.
	 */
	private CheckSysUpdateThread checkSysUpd;

	public VersionUpdatePage() {
		super(ID);
		init();
	}

	/**
	 * Order matters: calParameters adds the fields to the panel, and Container.add throws on null,
	 * so it must follow initComponents, which creates them.
	 */
	private void init() {
		initComponents();
		calParameters();
		addComponents();
	}

	/**
	 * 初始化面板控件
	 */
	@Override
	public void initComponents() {

		Font bodyFont = adapter.getGlobalFont("BODY_FONT");
		@SuppressWarnings("unused")
		Font descriptionFont = adapter.getGlobalFont("DESCRIPTION_FONT");

		// A body-font text height followed by the spacing unit; both come from the adapter's
		// global size tables.
		compHeight = adapter.getStringH(bodyFont);

		space = adapter.getGlobalBaseSize("SPACING");

		// 处理数据对象
		model = new VersionUpdatePageModel();
		title = new OTitleLine();
		title.setPreferredSize(new Dimension(200, 200));
		title.setNameText(adapter.getLocalString("Setting_SettingModel_Version_Update"));
		title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor(
				"DEEP_BLUE"));
		title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor(
				"DEEP_BLUE"));

		// The cast requires the adapter to return a BufferedImage; its width and height become the
		// logo label's fixed bounds.
		BufferedImage logoimg = (BufferedImage) adapter
				.getGlobalImage("/basic/logo/logo.png");

		logo = new JLabel(new ImageIcon(logoimg));
		logoHeight = logoimg.getHeight();
		logoWidth = logoimg.getWidth();

		version = new JLabel("", SwingConstants.LEFT);
		version.setFont(bodyFont);
		version.setOpaque(false);
		// Version and build are joined with a dot, so version "2.1" and build "305" show as "Dordenia
		// 2.1.305".
		version.setText("<html><left>Dordenia " + getVersionText() + "</left></html>");

		hrefUpdate = new OHref(adapter.getLocalString("Setting_VersionUpdatePage_Check_New_Version"));
		// These command strings must match the ones compared in actionPerformed, or the click does
		// nothing.
		hrefUpdate.setActionCommand("checkVersion");
		hrefUpdate.addActionListener(this);

		hrefUpdateHistory = new OHref(adapter.
				getLocalString("Setting_AboutPage_History_Update_Description"));
		hrefUpdateHistory.setActionCommand("showVersionContennt");
		hrefUpdateHistory.addActionListener(this);

	}

	/**
	 * Reads the version and the build from the version service and joins them with a dot.
	 */
	private String getVersionText() {
		String verText = com.dordenia.framework.version.service.VersionManageService
				.getInstance().getVersion();
		String buildText = com.dordenia.framework.version.service.VersionManageService
				.getInstance().getBuild();
		return verText + "." + buildText;
	}

	@Override
	public void calParameters() {
		// With no layout manager, nothing is placed until reLayout sets explicit bounds on each
		// child.
		this.setLayout(null);
		this.add(title);
		this.add(logo);
		this.add(version);
		this.add(hrefUpdate);
		this.add(hrefUpdateHistory);
	}

	/**
	 * Stacks components top to bottom from a running offsety. Example with space 5 and a 16-pixel
	 * title font: title at (30,20) with height 32, logo at (50,57), the version label right of the
	 * logo with its bottom on the logo's bottom edge, then the two links below at x 50.
	 */
	@Override
	protected void reLayout() {
		// 计算当前页面宽度、高度、超链位置等重新布局需要的相关信息
		int offsetx = space * 6;
		int offsety = space * 4;
		int width = this.getWidth();

		// Skips layout until the page has a real width, since the title width is computed from it.
		if (width <= 0)
			return;

		int titleLineH = adapter.getStringH(title
				.getNameTextFont());
		title.setBounds(offsetx, offsety, width - offsetx * 2,
				titleLineH * 2);
		offsety += titleLineH * 2;
		offsety += space;

		offsetx += space * 4;
		double offsetx_log = width * 0.4 + 100;
		logo.setBounds(offsetx, offsety, logoWidth, logoHeight);
		offsety += logoHeight ;

		// One height, text height plus a spacing unit, is reused for the version label and both
		// links.
		int height = adapter.getStringH(version.getFont()) + space;
		int strWidth = adapter.getStringW(version.getFont(),
				version.getText()) + space;
		// Placing the label at offsety minus its height aligns its bottom with the logo's bottom,
		// which offsety reached on the line above.
		version.setBounds(offsetx + logoWidth + space * 4, offsety - height , strWidth, height);

		offsety += space * 4;

		int hrefW = adapter.getStringW(hrefUpdate.getFont(),
				hrefUpdate.getText());
		hrefUpdate.setBounds(offsetx, offsety, hrefW, height);
		offsety += height;
		offsety += space;

		hrefW = adapter.getStringW(hrefUpdateHistory.getFont(),
				hrefUpdateHistory.getText());
		hrefUpdateHistory.setBounds(offsetx, offsety, hrefW, height);

	}

	/**
	 * Runs on the event thread, so the network check is handed to a separate thread to keep the UI
	 * responsive.
	 */
	public void actionPerformed(ActionEvent e) {
		// 检查是否有版本更新
		if (e.getActionCommand().equals("checkVersion")) {
			// The waiting dialog must exist before the thread starts, because the thread's first
			// exits close it.
			showWaitingDialog();
			checkSysUpd = new CheckSysUpdateThread();
			checkSysUpd.setName("CheckSysUpdateThread");
			checkSysUpd.start();
		} else if (e.getActionCommand().equals("showVersionContennt")) {
			showDordeniaUpdateExplainDialog();
		}
	}

	private void showDordeniaUpdateExplainDialog() {
		// Opened directly rather than through addToSettingFrame; it copies only the settings
		// frame's icon and locks that frame after opening.
		final ONormalFrame frame = new ONormalFrame(
				adapter.getLocalString("Setting_AboutPage_History_Update_Description"),
				"OriSetting", false, null);
		frame.setSize(adapter.getGlobalBaseSize("DIALOG_MEDIUM_WIDTH"),
				adapter.getGlobalBaseSize("DIALOG_MEDIUM_HEIGHT"));

		frame.setIconifiable(false);
		frame.setMaximizable(false);
		frame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
		frame.setTitle(adapter.getLocalString("Setting_AboutPage_History_Update_Description"));

		DordeniaUpdateExplainPanel panel = new DordeniaUpdateExplainPanel();
		frame.setWorkPane(panel);

		frame.open();
		frame.lockFrame(SettingCache.getSettingFrame());
	}

	/**
	 * 显示等待信息框
	 */
	private void showWaitingDialog() {
		waitingFrame = new ONormalFrame(adapter.getGlobalString("Global_Title_Alert"),
				"OriSetting", true, new boolean[] { true, false, false });
		waitingFrame.setSize(adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
				adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
		waitingFrame.setIconifiable(false);
		waitingFrame.setMaximizable(false);

		// The single button is relabelled Cancel and only closes the dialog; the running check
		// thread is not stopped by it.
		waitingFrame.getBtnYes().setText(adapter.getGlobalString("Global_Button_Cancel"));
		waitingFrame.getBtnYes().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				waitingFrame.close();
			}
		});

		com.dordenia.framework.widget.basic.OWaiting waiting = new com.dordenia.framework.widget.basic.OWaiting(
				adapter.getLocalString("Setting_VersionUpdatePage_Checking_And_Wait"));
		waitingFrame.setWorkPane(waiting);

		addToSettingFrame(waitingFrame);
	}

	private void closeWaitingDialog() {
		// Guards the case where no check has been started yet.
		if (waitingFrame != null) {
			waitingFrame.close();
		}
	}

	/**
	 * Makes a dialog match the settings frame's class and icon, opens it, then locks the settings
	 * frame; locking follows opening, as in the explain dialog.
	 */
	private void addToSettingFrame(OBaseFrame alert) {
		SettingFrame settingFrame = SettingCache.getSettingFrame();
		alert.setFrameIconShowed(false);
		alert.setFrameClass(settingFrame.getFrameClass());
		alert.setFrameIcon(settingFrame.getFrameIcon());
		alert.open();
		alert.lockFrame(settingFrame);
	}

	/**
	 * Performs the whole check off the event thread and also receives download and install events
	 * as their listener.
	 */
	class CheckSysUpdateThread extends Thread implements SysUpdChangeListener {
		private UpdCheck checker;
		private UpdDownload loader;
		private UpdInstall installer;

		@Override
		public void run() {
			this.checker = new UpdCheck();
			// Each failure path closes the waiting dialog first, shows the checker's message, and
			// ends the thread.
			if (!this.checker.checkInternet()) {
				closeWaitingDialog();
				LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"),
						this.checker.getReturnMsg(), null);
				return;
			}
			if (!this.checker.loadSysInfoFromServer()) {
				closeWaitingDialog();
				LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"),
						this.checker.getReturnMsg(), null);
				return;
			}
			// The downloader is built from the checker and the installer from the downloader; this
			// thread registers on both before any download can start.
			this.loader = new UpdDownload(this.checker);
			this.loader.setParentFrame(SettingCache.getSettingFrame());
			this.loader.getDownloadSupport().addSysUpdChangeListener(this);
			this.installer = new UpdInstall(this.loader);
			this.installer.getSupport().addSysUpdChangeListener(this);

			// Three outcomes when an install is needed: a download is required, the loader reports
			// return code -1, or neither, which leads straight to the install prompt.
			if (this.checker.needInstallVersion()) {
				if (this.loader.needDownloadVersion()) {
					closeWaitingDialog();
					askDownloadVersion(adapter.getGlobalString("Launch_Check_New_Version_And_Install_Or_Not"));
				} else if (this.loader.getReturnCode() == -1) {
					closeWaitingDialog();
					LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"),
							this.loader.getReturnMsg(), null);
					return;
				} else {
					closeWaitingDialog();
					askInstall(adapter.getGlobalString("Launch_Check_New_Version_And_Install_Or_Not"));
				}
			} else {
				closeWaitingDialog();
				LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"),
						adapter.getLocalString("Setting_VersionUpdatePage_Current_Is_New_Version"),
						OConfirmFrame.ConfirmType.OK);
			}
		}

		/**
		 * Only download_success opens a dialog; the error and stop branches take no action.
		 */
		public void sysUpdChanged(SysUpdChangeEvent e) {
			String changeType = e.getChangeType();
			if (changeType.equals("download_success")) {
				completeDownload(adapter.getLocalString("Setting_VersionUpdatePage_Install_And_Unsave_Is_Confirm"));
			} else if (changeType.equals("download_error")) {
			} else if (changeType.equals("download_stop")) {
			}
		}

		/**
		 * The message is a format string; the minimum font size is passed three times, so with
		 * size 11 each placeholder becomes 11.
		 */
		private void askDownloadVersion(String msg) {
			OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
					"", "", OConfirmFrame.ConfirmType.CONFIRM, new boolean[] {
					true, true, false });

			OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {
				public void doBeforeClose() {
				}

				public void doAfterClose() {
					OConfirmFrame frame = (OConfirmFrame) this.getFrame();
					// Starting the download here means completion arrives later through
					// sysUpdChanged on this listener.
					if (frame.isOkClicked())
						CheckSysUpdateThread.this.loader.downloadVersion();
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
			msg = String.format(msg, new Object[] { Integer.valueOf(size), Integer.valueOf(size),
					Integer.valueOf(size) });
			confirm.setAlertMsg(msg);
			addToSettingFrame(confirm);
		}

		/**
		 * Same formatting as askDownloadVersion, but the message is passed to the constructor
		 * instead of set afterwards.
		 */
		private void askInstall(String msg) {
			int size = adapter.getGlobalFont("MIN_FONT").getSize();
			msg = String.format(msg, new Object[] { Integer.valueOf(size), Integer.valueOf(size),
					Integer.valueOf(size) });
			OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
					"", msg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true,
							true, false });
			OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {
				public void doBeforeClose() {
				}

				public void doAfterClose() {
					OConfirmFrame frame = (OConfirmFrame) this.getFrame();
					if (frame.isOkClicked()) {
						// Confirming exits the application with the install-update status.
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
			addToSettingFrame(confirm);
		}

		private void completeDownload(String msg) {
			// Handles the buttons by overriding the click methods directly instead of through a
			// frame executer; OK closes the dialog before exiting with the install-update status.
			OConfirmFrame alert = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
					"OriSetting", msg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[] {
					true, true, false }) {
				public void btnOkClick() {
					close();
					DordeniaSystem.getInstance().exit(DordeniaConstants.EXIT_STATUS_INSTALLUPDATE);
				}

				public void btnNoClick() {
					close();
				}
			};
			closeWaitingDialog();
			alert.getBtnYes().setText(adapter.getGlobalString("Global_Button_Ok"));
			alert.getBtnNo().setText(adapter.getGlobalString("Global_Button_Cancel"));
			addToSettingFrame(alert);
		}
	}
}
