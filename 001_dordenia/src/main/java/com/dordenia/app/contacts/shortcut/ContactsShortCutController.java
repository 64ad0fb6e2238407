/*
 * Handles the contacts desktop shortcut. A click launches the "OriContacts" application. At
 * desktop start, if the current user has no electronic card yet, a default card is built from the
 * user's profile under node "1580", the user's flag is saved, and a guide frame shows the card as
 * read back from storage. The guide's buttons open the contacts app, close the guide, or start a
 * cloud register or login flow. That flow checks the network on a worker thread and opens the next
 * frame back on the event thread, locked to the guide.
 */
package com.dordenia.app.contacts.shortcut;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.user.service.UserCloudManageService;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.user.view.LoginCloudUserFrame;
import com.dordenia.framework.user.view.RegCloudUserGuidePanel;
import com.dordenia.framework.user.view.RegisterCloudUserFrame;
import com.dordenia.framework.user.view.UserCloudFrameFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 
 * Description: 联系人快捷方式窗体控制器
 */
public class ContactsShortCutController extends OAppShortCutBasePaneController implements ODesktopShortcutListener {

	// 日志
	private Logger logger = OriLog.getLogger(ContactsShortCutController.class);

	// 用户管理服务类
	private UserManageService userManageService = UserManageService.getInstance();

	// UI适配工具类
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	@Override
	public void clickODesktopShortcut(ODesktopShortcutEvent odse) {
		// Launches the app by its registered name with no arguments; the guide's "lookelecard"
		// button makes the same call.
		OAppManager.getInstance().execApplication("OriContacts", null);
	}

	@Override
	public void desktopStartNotice() {
		// 检查是否制作了本地电子名片
		DordeniaUser user = UserManageService.getInstance().getCurrentUser();
		boolean vCardCreated = user.getvCardCreated();
		// 没制作则创建默认名片并弹出提示框
		if (!vCardCreated) {
			// The flag is set and the user saved only when creation succeeds, so a failed attempt
			// is simply tried again at the next desktop start.
			boolean ret = createDefaultElecard();
			if (ret) {
				user.setvCardCreated(true);
				UserManageService.getInstance().updateUser(user);
				// The guide is opened only after the flag is stored, and it reads the card back by
				// node id rather than reusing the snippet just built.
				showElecardFrame();
			}

		}
	}

	/**
	 * 
	 * Description: 制作默认电子名片<br />
	 * 
	 * @return 是否制作成功
	 */
	private boolean createDefaultElecard() {
		// Stays false on an exception or an empty creation result, so the caller neither saves the
		// flag nor opens the guide.
		boolean ret = false;
		try {
			// The template node "1580" must match the "nodeid=1580" filter in getDefaultElecard,
			// or the guide would not find the card created here.
			InfoSnippet initInfoSnippet = OISEditorProcessor.initInfoSnippet("1580");
			initInfoSnippet.getMainstruct().put("protagonist", userManageService.getCurrentUser().getUserName());
			initInfoSnippet.getMainstruct().put("gender", userManageService.getCurrentUser().getGender());
			initInfoSnippet.getMainstruct().put("personphoto", userManageService.getCurrentUser().getUserhead());
			initInfoSnippet.getMainstruct().put("mobilephoneno", userManageService.getCurrentUser().getMobileNo());
			initInfoSnippet.getMainstruct().put("emailbox", userManageService.getCurrentUser().getMailAdd());
			Date date = new Date();
			initInfoSnippet.getMainstruct().put("effecttime", date);
			// Effective and expiry times both derive from the same Date instance, so the range the
			// guide shows starts at the moment of creation.
			initInfoSnippet.getMainstruct().put("expiretime", DateUtils.dateAdd(date, 1, 10));
			initInfoSnippet.getMainstruct().put("version", "");
			initInfoSnippet.getMainstruct().put("serialno", 0);
			String createInfoSnippet = OISEditorProcessor.createInfoSnippet(initInfoSnippet);

			// A null or empty string from createInfoSnippet is treated as failure; any other value
			// counts as success.
			if (createInfoSnippet == null || createInfoSnippet.isEmpty()) {
				logger.error("create default vcard failed");
			} else {
				logger.info("create default vcard success");
				ret = true;
			}

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * 
	 * Description: 获取制作的默认电子名片<br />
	 * 
	 * @return 默认电子名片，没有则为null
	 */
	private InfoSnippet getDefaultElecard() {
		// Fetches all fields of snippets on node 1580; when several exist, the first in the
		// returned list is used.
		List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", "nodeid=1580", "");
		if (lookInfosnippets == null || lookInfosnippets.isEmpty())
			return null;
		else
			return lookInfosnippets.get(0);
	}

	/**
	 * 
	 * Description: 制作电子名片提示框窗体<br />
	 */
	private void showElecardFrame() {

		// 创建窗体
		final ONormalFrame frame = new ONormalFrame(adapter.getGlobalString("Global_Title_Alert"), null, false, null);
		frame.setSize(adapter.getLocalBaseSize("REG_CYDOWID_FRAME_WIDTH"), adapter.getLocalBaseSize("REG_CYDOWID_FRAME_HEIGHT"));
		frame.setFrameIconShowed(false);
		frame.setIconifiable(false);
		frame.setMaximizable(false);

		InfoSnippet info = getDefaultElecard();

		// 创建面板
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("username", info.getMainstruct().get("protagonist").toString());

		// 手机号默认为""
		String mobile = "";
		// The mobile number is the only field given a fallback; when absent, the panel receives an
		// empty string.
		Object mobileObject = info.getMainstruct().get("mobilephoneno");
		if (mobileObject != null) {
			mobile = mobileObject.toString();
		}
		data.put("mobile", mobile);
		data.put("gender", info.getMainstruct().get("gender").toString());
		data.put("email", info.getMainstruct().get("emailbox").toString());
		// The photo was stored as the user's head image, and the cast requires it to be a byte
		// array; bytesToImage turns it into an image for the panel.
		data.put("userhead", OFileTool.bytesToImage((byte[]) info.getMainstruct().get("personphoto")));

		Date effecttime = (Date) info.getMainstruct().get("effecttime");
		Date expiretime = (Date) info.getMainstruct().get("expiretime");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		// Yields a range in the form yyyy.MM.dd—yyyy.MM.dd, the two dates joined by an em dash.
		String time = sdf.format(effecttime) + "—" + sdf.format(expiretime);
		data.put("time", time);

		// 制作引导面板
		final RegCloudUserGuidePanel pane = new RegCloudUserGuidePanel(data);

		// Reacts to four commands: "lookelecard", "reg", "login" and "ignore". Any other command
		// does nothing.
		pane.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String actionCommand = e.getActionCommand();
				// Held as final so the task posted later to the event thread can clear the wait
				// cursor on this same button.
				final JComponent source = (JComponent) e.getSource();
				if (actionCommand.equals("lookelecard")) {
					// 查看电子名片立刻执行联系人应用
					OAppManager.getInstance().execApplication("OriContacts", null);
				} else if (actionCommand.equals("reg")) {
					// The wait cursor is set at once, the network check runs on a worker thread and the
					// frames open in a later event-thread task. The cursor is cleared on both the
					// offline and the online path.
					source.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					new Thread(new Runnable() {
						public void run() {
							// 判断网络，提示
							final boolean networkConnection = NetWorkUtils.isInternetReachable();
							// All frame creation and cursor changes are posted back to the Swing
							// event dispatch thread, since Swing components must be touched there.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
							if (!networkConnection) {
								// 创建窗体
								OBaseFrame createNoNetworkTipFrame = UserCloudFrameFactory.createNoNetworkTipFrame();
								// The tip frame takes the guide's frame class and locks the guide
								// frame while it is open.
								createNoNetworkTipFrame.setFrameClass(frame.getFrameClass());
								createNoNetworkTipFrame.lockFrame(frame);
								createNoNetworkTipFrame.open();
								// 取消光标等待
								source.setCursor(null);
								return;
							}

							// 创建窗体
							final RegisterCloudUserFrame regCloudUserFrame = UserCloudFrameFactory.createRegCloudUserFrame("");
							regCloudUserFrame.setFrameClass(frame.getFrameClass());
							regCloudUserFrame.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									// Only "ok" is handled. The guide closes, and the alert
									// formats the local cloud user's id into the registration
									// success message.
									if (e.getActionCommand().equals("ok")) {
										// 关闭引导窗体
										frame.close();
										OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "",
												String.format(adapter.getGlobalString("CloudUser_Guide_Tip_RegDordeniaIDSuccess"), UserCloudManageService.getInstance()
														.getDordeniaCloudUserLocal().getId()), OConfirmFrame.ConfirmType.OK);
										alert.getBtnYes().setText(adapter.getGlobalString("CloudUser_Guide_Button_Known"));
										alert.open();
									}
								}
							});
							// The cursor is cleared before the register frame opens, matching the
							// reset on the no-network path.
							source.setCursor(null);
							regCloudUserFrame.lockFrame(frame);
							regCloudUserFrame.open();
								}
							});
						}
					}).start();
				} else if (actionCommand.equals("login")) {
					// Follows the same pattern as "reg": a wait cursor, the network check on a
					// worker thread, then frames opened on the event thread.
					source.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					new Thread(new Runnable() {
						public void run() {

							// 判断网络，提示
							final boolean networkConnection = NetWorkUtils.isInternetReachable();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
							if (!networkConnection) {
								// 创建窗体
								OBaseFrame createNoNetworkTipFrame = UserCloudFrameFactory.createNoNetworkTipFrame();
								createNoNetworkTipFrame.setFrameClass(frame.getFrameClass());
								createNoNetworkTipFrame.lockFrame(frame);
								createNoNetworkTipFrame.open();
								// 取消光标等待
								source.setCursor(null);
								return;
							}

							final LoginCloudUserFrame loginCloudUserFrame = UserCloudFrameFactory.createLoginCloudUserFrame();
							loginCloudUserFrame.setFrameClass(frame.getFrameClass());
							loginCloudUserFrame.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									// Only "loginsuccess" closes the guide and shows the fixed
									// login success alert; other commands from the login frame are
									// ignored.
									if (e.getActionCommand().equals("loginsuccess")) {
										// 关闭引导窗体
										frame.close();
										OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "",
												adapter.getGlobalString("CloudUser_Guide_Tip_LoginDordeniaIDSuccess"), OConfirmFrame.ConfirmType.OK);
										alert.getBtnYes().setText(adapter.getGlobalString("CloudUser_Guide_Button_Known"));
										alert.open();
									}
								}
							});
							source.setCursor(null);
							loginCloudUserFrame.lockFrame(frame);
							loginCloudUserFrame.open();

								}
							});
						}
					}).start();
				} else if (actionCommand.equals("ignore")) {
					// 关闭当前引导
					frame.close();
				}
			}
		});

		// 设置面板
		frame.setWorkPane(pane);

		// The listener and work pane are attached before opening, so the buttons respond from the
		// first display.
		frame.open();

	}

}
