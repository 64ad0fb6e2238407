/*
 * A confirmation alert whose yes button leads to cloud-user registration and whose no button leads
 * to cloud-user login. Each click defers its work to the Swing event queue. It creates the target
 * frame through UserCloudFrameFactory and copies the frame class of the frame this alert is locked
 * to. It then locks the new frame to that same parent, closes this alert and opens the new frame.
 * A listener on the new frame shows a follow-up OK alert only when the matching success command
 * arrives.
 */
package com.dordenia.app.contacts.view.alert;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.service.UserCloudManageService;
import com.dordenia.framework.user.view.LoginCloudUserFrame;
import com.dordenia.framework.user.view.RegisterCloudUserFrame;
import com.dordenia.framework.user.view.UserCloudFrameFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public class CheckCloudAlertFrame extends OConfirmFrame {
	public CheckCloudAlertFrame(String frameTitle, String frameClass, String alertMsg, ConfirmType confirmType) {
		// Passes true for all three button flags, so yes, no and close each get a button, matching
		// the three text setters below.
		super(frameTitle, frameClass, alertMsg, confirmType, new boolean[] { true, true, true });
	}

	public void setBtnYesText(String btnText) {
		if (this.getBtnYes() != null) {
			this.getBtnYes().setText(btnText);
		}
	}

	public void setBtnNoText(String btnText) {
		if (this.getBtnNo() != null) {
			this.getBtnNo().setText(btnText);
		}
	}

	public void setBtnCloseText(String btnText) {
		if (this.getBtnClose() != null) {
			this.getBtnClose().setText(btnText);
		}
	}

	public void btnOkClick() {
		// 打开注册云用户界面
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				// Read before close() runs. The alert must already be locked to a frame, because
				// the next lines read that frame's class and lock the registration frame to it.
				final OBaseFrame parantFrame = CheckCloudAlertFrame.this.getLockFrame();

				// The wait cursor covers only building the frame and wiring its listener. It is
				// reset before this alert closes.
				getBtnYes().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				RegisterCloudUserFrame regUser = UserCloudFrameFactory.createRegCloudUserFrame("");
				regUser.setFrameClass(parantFrame.getFrameClass());
				// 绑定注册功能结果，监听与协调后续操作
				regUser.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Only the "ok" command produces the success alert; any other command is
						// ignored. The message is formatted with the id of the locally stored
						// cloud user.
						if (e.getActionCommand().equals("ok")) {
							OAlertFrame msg = new OAlertFrame(
									((UIAdapterUtil.getInstance()).getGlobalString("Global_Title_Alert")),
									"",
									String.format(((UIAdapterUtil.getInstance()).getGlobalString("CloudUser_Guide_Tip_RegDordeniaIDSuccess")), UserCloudManageService.getInstance().getDordeniaCloudUserLocal().getId()),
									ConfirmType.OK);
							msg.getBtnYes().setText(((UIAdapterUtil.getInstance()).getGlobalString("CloudUser_Guide_Button_Known")));
							msg.open();
						}
					}
				});

				getBtnYes().setCursor(null);
				// 注册界面锁定父界面
				regUser.lockFrame(parantFrame);
				// Order matters: the new frame is locked to the parent first, then this alert
				// closes, then the new frame opens.
				CheckCloudAlertFrame.this.close();
				regUser.open();
			}
		});
	}

	public void btnNoClick() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// 打开登录云用户界面
				final OBaseFrame parantFrame = CheckCloudAlertFrame.this.getLockFrame();

				getBtnNo().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				LoginCloudUserFrame regUser = UserCloudFrameFactory.createLoginCloudUserFrame();
				// 登录界面沿用父界面的 frameClass
				regUser.setFrameClass(parantFrame.getFrameClass());
				// 绑定登录功能结果，监听与协调后续操作
				regUser.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The login frame reports success as "loginsuccess", not "ok" as on the
						// registration path. This success text takes no format arguments.
						if (e.getActionCommand().equals("loginsuccess")) {
							OAlertFrame msg = new OAlertFrame(
									((UIAdapterUtil.getInstance()).getGlobalString("Global_Title_Alert")),
									"",
									((UIAdapterUtil.getInstance()).getGlobalString("CloudUser_Guide_Tip_LoginDordeniaIDSuccess")),
									ConfirmType.OK);
							msg.getBtnYes().setText(((UIAdapterUtil.getInstance()).getGlobalString("CloudUser_Guide_Button_Known")));
							msg.open();
						}
					}
				});

				getBtnNo().setCursor(null);
				// 登录界面锁定父界面
				regUser.lockFrame(parantFrame);
				CheckCloudAlertFrame.this.close();
				regUser.open();
			}
		});

	}
}
