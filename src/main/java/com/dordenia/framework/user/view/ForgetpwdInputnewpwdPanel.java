/*
 * A Swing panel for the last step of a forgotten-password flow: the user types a new password
 * twice, and both fields are checked as they are edited through document listeners. On OK the
 * password is checked again, hashed with SHA-256 and sent with the stored mobile and sendsms
 * values to resetPassword. The panel then fires "complete_forgetpwd", or "cancel_forgetpwd" on
 * Cancel, to its own action listeners. The field password is shared: the validators write it, and
 * the repeat check and the submission read it. setMobile and setSendsms must be called before OK
 * is pressed.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.validate.OValidatePanel;
import com.dordenia.framework.widget.basic.validate.OValidatePasswordField;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.validation.core.IsDordeniaPsw;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * The panel is its own listener for both buttons and both password documents; adapter, space, log,
 * cloudUserManageService and fireActionPerformed are not declared here and come from OActionPanel.
 */
public class ForgetpwdInputnewpwdPanel extends OActionPanel implements ActionListener, DocumentListener {
	private OValidatePasswordField passwordField;
	private OValidatePasswordField passwordFieldRe;
	private OButtonEx buttonLast;
	private OButtonEx buttonNext;
	private JPanel line;
	/**
	 * mobile and sendsms are only stored here and passed unchanged to resetPassword.
	 */
	private String mobile;
	private String sendsms;
	/**
	 * Holds the plain text last read from the first field by either validator.
	 */
	private String password;
	/**
	 * Set only after the network check passes, and kept even if the server then rejects the reset.
	 */
	private String encryptNewPass;

	public ForgetpwdInputnewpwdPanel() {
		// log is assigned before init so it exists while the components are built.
		log = OriLog.getLogger(getClass());
		init();
	}

	private void init() {
		passwordField = new OValidatePasswordField();
		passwordField.getInputFiled().setCaption(adapter.getGlobalString("Login_ForgetPwd_Caption_InputPwd"));
		passwordField.getInputFiled().getDocument().addDocumentListener(this);
		passwordFieldRe = new OValidatePasswordField();
		passwordFieldRe.getInputFiled().setCaption(adapter.getGlobalString("Login_ForgetPwd_Caption_InputPwdRe"));
		passwordFieldRe.getInputFiled().getDocument().addDocumentListener(this);
		line = new JPanel();
		line.setOpaque(true);
		line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
		buttonLast = new OButtonEx(adapter.getGlobalString("Global_Button_Ok"), OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		buttonLast.setActionCommand("ok");
		buttonLast.addActionListener(this);
		buttonNext = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		buttonNext.setActionCommand("cancel");
		buttonNext.addActionListener(this);

		// Runs before the components are added, so the panel starts with the password hint shown
		// and the repeat field disabled.
		clearCompValue();
		add(passwordField);
		add(passwordFieldRe);
		add(line);
		add(buttonLast);
		add(buttonNext);
	}

	@Override
	protected void layout(Container parent) {
		int width = parent.getWidth();
		int height = parent.getHeight();
		// With space 5 and width 400, the margin is 50 and contentW is 300.
		int leftMarign = space * 10;
		int offsetx = leftMarign;
		int offsety = space * 10;

		int contentW = width - leftMarign * 2;

		// The width is contentW plus the icon area; the repeat field below reuses passwordField's
		// icon width and height.
		passwordField.setBounds(offsetx, offsety, contentW + passwordField.getIconAreaWidth(),
				passwordField.getDefaultHeight());
		offsety += passwordField.getDefaultHeight();
		offsety += space;

		passwordFieldRe.setBounds(offsetx, offsety, contentW + passwordField.getIconAreaWidth(),
				passwordField.getDefaultHeight());

		// Buttons sit 2*space above the bottom edge, and a 1-pixel divider line sits 2*space above
		// the buttons.
		int btnoffsety = height - 2 * space - buttonNext.getDefaultSize().height;
		line.setBounds(0, btnoffsety - 2 * space, width, 1);
		if (buttonNext != null && buttonNext.isVisible()) {
			int btnW = adapter.getButtonW("FUNCTION", buttonNext.getFont(), buttonNext.getText());
			buttonNext.setBounds(width - 2 * space - btnW, btnoffsety, btnW, buttonNext.getDefaultSize().height);
		}
		if (buttonLast != null && buttonLast.isVisible()) {
			int btnW = adapter.getButtonW("FUNCTION", buttonLast.getFont(), buttonLast.getText());
			// buttonLast goes left of buttonNext and reads buttonNext's bounds, so buttonNext must
			// be placed first in this method.
			buttonLast.setBounds(width - 4 * space - btnW - buttonNext.getBounds().width, btnoffsety, btnW,
					buttonLast.getDefaultSize().height);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Taken from the event so the wait cursor shows on the clicked button.
		JComponent comp = (JComponent) e.getSource();
		if (cmd.equals("cancel")) {
			fireActionPerformed(new ActionEvent(this, 0, "cancel_forgetpwd"));
		} else if (cmd.equals("ok")) {
			// 密码安全等级验证
			boolean checkPasswordFormat = checkPasswordFormat();
			// This call also refreshes the password field, which the repeat check and the hash
			// below read.
			if (!checkPasswordFormat) {
				return;
			}
			// 重复密码验证
			boolean checkPasswordReFormat = checkPasswordReFormat();
			if (!checkPasswordReFormat) {
				return;
			}
			// 修改密码
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// 网络检查
			boolean networkConnection = NetWorkManager.isInternetReachable();
			if (!networkConnection) {
				passwordFieldRe.setTipString(adapter.getGlobalString("CloudUser_Tip_NoNetwork"));
				passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.ERR);
				comp.setCursor(null);
				return;
			}
			// 密码SHA256加密
			encryptNewPass = DataStoreUtil.encryptStrBySHA256(password);
			// 修改密码操作
			JSONObject resetPassword = cloudUserManageService.resetPassword(mobile, encryptNewPass, sendsms);
			// Only returncode 1 counts as success; any other code shows the server's returnmsg
			// under the repeat field and keeps the panel open.
			if (resetPassword.optInt("returncode") != 1) {
				String msg = resetPassword.optString("returnmsg");
				passwordFieldRe.setTipString(msg);
				passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.ERR);
				comp.setCursor(null);
				return;
			}
			comp.setCursor(null);
			// 触发事件
			fireActionPerformed(new ActionEvent(this, 0, "complete_forgetpwd"));
		}
	}

	/**
	 * Clears both inputs, restores the initial hint and disables the repeat field, the same state
	 * init leaves.
	 */
	public void clearCompValue() {
		passwordField.getInputFiled().setText("");
		passwordField.setTipString(adapter.getGlobalString("Init_Regist_Tip_Password"));
		passwordField.setTipIcon(OValidatePanel.TipIconType.NULL);
		passwordFieldRe.getInputFiled().setText("");
		passwordFieldRe.setTipString("");
		passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.NULL);
		passwordFieldRe.getInputFiled().setEnabled(false);
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEncryptNewPass() {
		return encryptNewPass;
	}

	public String getSendsms() {
		return sendsms;
	}

	public void setSendsms(String sendsms) {
		this.sendsms = sendsms;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		textChanged(e.getDocument());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		textChanged(e.getDocument());
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		textChanged(e.getDocument());
	}

	public void textChanged(Document doc) {
		// Routes by document, because both password fields share this single listener.
		if (doc.equals(passwordField.getInputFiled().getDocument())) {
			checkPasswordFormatWhenInput();
		} else if (doc.equals(passwordFieldRe.getInputFiled().getDocument())) {
			checkPasswordReFormatWhenInput();
		}
	}

	/**
	 * 密码安全等级验证
	 */
	private boolean checkPasswordFormat() {
		// Stored in the field, not a local, so the repeat check and submission use exactly this
		// value.
		password = new String(passwordField.getInputFiled().getPassword());
		if (password.isEmpty()) {
			passwordField.setTipString(adapter.getGlobalString("Login_ForgetPwd_Caption_InputPwd"));
			passwordField.setTipIcon(OValidatePanel.TipIconType.ERR);
			return false;
		}
		IsDordeniaPsw isDordeniaPsw = IsDordeniaPsw.isDordeniaPsw();
		if (!isDordeniaPsw.matches(password)) {
			passwordField.setTipString(isDordeniaPsw.getErrorMsg());
			passwordField.setTipIcon(OValidatePanel.TipIconType.ERR);
			return false;
		}
		passwordField.setTipString("");
		passwordField.setTipIcon(OValidatePanel.TipIconType.OK);
		return true;
	}

	/**
	 * 输入密码时验证（可重复输入密码只控制在密码格式正确的前提下）
	 */
	private boolean checkPasswordFormatWhenInput() {
		// 密码安全等级验证
		passwordField.setTipString("");
		// Tips are cleared first, so each keystroke starts from a blank state.
		passwordField.setTipIcon(OValidatePanel.TipIconType.NULL);
		// 可重复输入密码开关
		setPasswordReEnable(false);

		password = new String(passwordField.getInputFiled().getPassword());
		if (password.isEmpty()) {
			// An empty field shows the neutral hint with no error icon, unlike the OK-button
			// check.
			passwordField.setTipString(adapter.getGlobalString("Init_Regist_Tip_Password"));
			return false;
		}
		IsDordeniaPsw isDordeniaPsw = IsDordeniaPsw.isDordeniaPsw();
		if (!isDordeniaPsw.matches(password)) {
			passwordField.setTipString(isDordeniaPsw.getErrorMsg());
			passwordField.setTipIcon(OValidatePanel.TipIconType.ERR);
			return false;
		}
		// The repeat field is only enabled once the first password passes the IsDordeniaPsw rule.
		setPasswordReEnable(true);
		passwordField.setTipString("");
		passwordField.setTipIcon(OValidatePanel.TipIconType.OK);
		return false;
	}

	/**
	 * 可重复输入密码置灰开关
	 */
	private void setPasswordReEnable(boolean enable) {
		passwordFieldRe.setTipString("");
		passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.NULL);
		passwordFieldRe.getInputFiled().setEnabled(enable);
		// Disabling also clears the text; enabling leaves any existing text in place.
		if (!enable) {
			passwordFieldRe.getInputFiled().setText("");
		}
	}

	/**
	 * 重复密码验证
	 */
	private boolean checkPasswordReFormat() {
		String passwordRe = new String(passwordFieldRe.getInputFiled().getPassword());
		if (passwordRe.isEmpty()) {
			passwordFieldRe.setTipString(adapter.getGlobalString("Login_ForgetPwd_Caption_InputPwdRe"));
			passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.ERR);
			return false;
		}
		// Compares against password as just set by checkPasswordFormat, which actionPerformed
		// always runs first.
		if (!password.equals(passwordRe)) {
			passwordFieldRe.setTipString(adapter.getGlobalString("Init_Regist_Tip_RePassNotEqual"));
			passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.ERR);
			return false;
		}
		passwordFieldRe.setTipString("");
		passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.OK);
		return true;
	}

	/**
	 * 输入重复密码时验证
	 */
	private boolean checkPasswordReFormatWhenInput() {
		passwordFieldRe.setTipString("");
		passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.NULL);
		String passwordRe = new String(passwordFieldRe.getInputFiled().getPassword());
		// An empty repeat field shows no tip while typing; the OK-button check reports it as an
		// error instead.
		if (passwordRe.isEmpty()) {
			return false;
		}
		// password here is the value stored by checkPasswordFormatWhenInput, which enables this
		// field only after that value passes the rule.
		if (password.equals(passwordRe)) {
			passwordFieldRe.setTipString("");
			passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.OK);
			return true;
		}
		passwordFieldRe.setTipString(adapter.getGlobalString("Init_Regist_Tip_RePassNotEqual"));
		passwordFieldRe.setTipIcon(OValidatePanel.TipIconType.ERR);
		return false;
	}
}
