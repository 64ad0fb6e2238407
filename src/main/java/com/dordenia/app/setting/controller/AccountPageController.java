/*
 * Runs the account settings page: it checks the old, new and confirm password fields as the user
 * types, and saves a new password either through the cloud account service or locally. Document
 * events send each field to validateAllPass, and the validator's results come back through
 * invalidate. Those results, together with checkOldPass and checkEqual, unlock the fields one
 * after another and decide whether the save button is enabled. The oldPass field holds the current
 * user's stored password and is re-read when the old-password field changes or a save completes.
 * Most child frames created here are locked to the cached settings frame.
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.model.AccountPageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.page.AccountSettingPage;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.user.service.UserCloudManageService;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.user.view.LoginCloudUserFrame;
import com.dordenia.framework.user.view.ReLoginCloudUserFrame;
import com.dordenia.framework.user.view.RegisterCloudUserFrame;
import com.dordenia.framework.user.view.UserCloudFrameFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.PasswordLevelEnum;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.validation.Cardinality;
import com.dordenia.sysplat.common.tool.validation.Reporter;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Acts as the page's action, input-clear, document and validation-report listener. setView must be
 * called before events arrive, because the handlers dereference page.
 */
public class AccountPageController implements ActionListener, Reporter,
		InputClearListener, DocumentListener {

	private AccountPageModel model;
	private AccountSettingPage page;
	private UIAdapterUtil adapter;
	/**
	 * Stored password of the current user, compared as plain text with the old-password field by
	 * checkOldPass. It is set by documentValidate, the local save path and the success dialog, and
	 * stays null until one of them runs.
	 */
	private String oldPass;

	public AccountPageController(AccountPageModel model) {
		this.model = model;
		adapter = UIAdapterUtil.getInstance();
	}

	public void setView(AccountSettingPage page) {
		this.page = page;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Every source of these commands must be a JComponent, because of this cast. The wait
		// cursor set on it is reset before each return below.
		JComponent component = (JComponent) e.getSource();
		UserManageService service = UserManageService.getInstance();
		if (command.equals("save")) {
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// 如果有云用户走云密码
			if (model.isHasDordeniaCloudUser()) {
				// The cloud path needs network access. Without it, a no-network frame opens and
				// the save stops with the cursor restored.
				boolean networkConnection = NetWorkUtils
						.isInternetReachable();
				if (networkConnection == false) {
					component.setCursor(null);
					OBaseFrame createNoNetworkTipFrame = UserCloudFrameFactory
							.createNoNetworkTipFrame();
					createNoNetworkTipFrame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
					createNoNetworkTipFrame.lockFrame(SettingCache.getSettingFrame());
					createNoNetworkTipFrame.open();
					return;
				}
				String accessTicket = UserCloudManageService.getInstance()
						.getAccessTicket();
				DordeniaCloudUser dordeniaCloudUserLocal = UserCloudManageService
						.getInstance().getDordeniaCloudUserLocal();
				// With no access ticket, the code logs in again using the stored mobile and
				// password. That stored password is the SHA-256 value written after a successful
				// change below. Code 800102 opens a relogin frame and code 500 shows an alert, and
				// both stop the save. Code 1 and any other code continue to the change request.
				if (accessTicket == null || accessTicket.isEmpty()) {
					JSONObject login = UserCloudManageService.getInstance()
							.login(dordeniaCloudUserLocal.getMobile(), dordeniaCloudUserLocal.getPassword());
					if (login.optInt("returncode") != 1) {
						if (login.optInt("returncode") == 800102) {
							component.setCursor(null);
							ReLoginCloudUserFrame createRegCloudUserFrame = UserCloudFrameFactory
									.createReLoginCloudUserFrame();		
							createRegCloudUserFrame.setTitle(adapter
									.getGlobalString("CloudUser_DordeniaCloud_Title_Login"));
							createRegCloudUserFrame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
							createRegCloudUserFrame.setFrameIconShowed(true);
							createRegCloudUserFrame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
							// After a successful relogin, only the cloud user view is refreshed.
							// The user has to press save again.
							createRegCloudUserFrame.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									if (e.getActionCommand().equals(
											"loginsuccess")) {
										page.updateCloudUserView(UserCloudManageService.getInstance().getDordeniaCloudUserLocal());
									}
								}
							});
							createRegCloudUserFrame.lockFrame(SettingCache.getSettingFrame());
							createRegCloudUserFrame.open();
							return;
						} else if (login.optInt("returncode") == 500) {
							component.setCursor(null);
							LayoutUtil
									.alert("",
											adapter.getGlobalString("CloudUser_Error_ServerExecuteError"),
											OConfirmFrame.ConfirmType.WARN);
							return;
						}
					} 
				}
				// The local user's name and id are used to mirror the change locally once the
				// cloud accepts it.
				DordeniaUser user = service.getCurrentUser();
				// 修改密码
				String inputOldPass = String.valueOf(page.getPassOldPass().getPassword());
				// A blank or whitespace-only old password shows the hint and stops here, before
				// any request is sent.
				if(inputOldPass.trim().isEmpty()) {
					page.getLabelOldPass().setText(adapter.getLocalString("Setting_Account_Memo_OldPass"));
					page.getLabelOldPass().setIcon(new ImageIcon(model.getImageErr()));
					component.setCursor(null);
					return;
				}
				// On this path the old password is never compared locally. It is hashed and sent,
				// and the server's returncode decides whether it was right.
				String oldPassEncoder = DataStoreUtil.encryptStrBySHA256(inputOldPass);
				// checkEqual also updates the confirm label and the save button, so a mismatch
				// leaves save disabled.
				if(!checkEqual()) {
					page.getPassFieldReNewPass().requestFocus();
					component.setCursor(null);
					return;
				}
				String newPass = String.valueOf(page.getPassFieldNewPass().getPassword());
				String userName = user.getUserName();
				String userId = user.getUserId();
				String encryptNewPass = DataStoreUtil.encryptStrBySHA256(newPass);
				
				JSONObject changeCloudUserPassword = UserCloudManageService
						.getInstance().changeCloudUserPassword(
								oldPassEncoder, encryptNewPass);
				if (changeCloudUserPassword.optInt("returncode") == 1) {
					OriLog.getLogger(this.getClass()).info("修改云端密码成功！");
					// The local update runs between an admin login and a fresh login with the new
					// password. This leaves the session signed in as the same user, now holding
					// the new local password.
					service.logout();
					service.adminLogin();
					service.updatePassword(userId, newPass);
					service.logout();
					service.login(userName, newPass);
					// The SHA-256 of the new password is stored, so a later ticketless login at
					// the top of this path sends the new credentials.
					dordeniaCloudUserLocal.setPassword(encryptNewPass);
					UserCloudManageService.getInstance().updateLocalCloudUser(dordeniaCloudUserLocal);
					component.setCursor(null);
					//修改成功
					showDialog();
				} else {
					// 900999 opens the cloud login frame, 900911 marks the old-password field as
					// wrong, and every other failure code is logged and shown as a generic alert.
					if (changeCloudUserPassword.optInt("returncode") == 900999) {
						component.setCursor(null);
						LoginCloudUserFrame createRegCloudUserFrame = UserCloudFrameFactory
								.createLoginCloudUserFrame();
						createRegCloudUserFrame.setTitle(adapter
								.getGlobalString("CloudUser_DordeniaCloud_Title_Login"));
						createRegCloudUserFrame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
						createRegCloudUserFrame.setFrameIconShowed(true);
						createRegCloudUserFrame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
						createRegCloudUserFrame.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								if (e.getActionCommand().equals("loginsuccess")) {
									page.updateCloudUserView(UserCloudManageService.getInstance().getDordeniaCloudUserLocal());
								}
							}
						});
						createRegCloudUserFrame.lockFrame(SettingCache.getSettingFrame());
						createRegCloudUserFrame.open();								
						return;
					} else if (changeCloudUserPassword.optInt("returncode") == 900911) {
						// 原密码输入错误！
						component.setCursor(null);
						page.getLabelOldPass().setText(adapter.getLocalString("Setting_Account_Tip_OldPassErr"));
						page.getLabelOldPass().setIcon(new ImageIcon(model.getImageErr()));						
						return;
					}
					// Reached by any failure code other than 900999 and 900911.
					component.setCursor(null);
					OriLog.getLogger(this.getClass()).error("修改云端账户密码失败！");
					LayoutUtil.alert("",adapter.getGlobalString("CloudUser_ChangePass_Error"),OConfirmFrame.ConfirmType.WARN);
				}
			} else {
				//沿用原来本地密码操作
				DordeniaUser user = service.getCurrentUser();
				// The stored password is re-read just before checkOldPass, so the check uses the
				// current value even if no document event has set oldPass.
				oldPass = user.getUserPassword();
				if(!checkOldPass()) {
					//旧密码错误
					component.setCursor(null);
					return;
				}
				if(!checkEqual()) {
					page.getPassFieldReNewPass().requestFocus();
					component.setCursor(null);
					return;
				}
				String newPass = String.valueOf(page.getPassFieldNewPass().getPassword());
				String userName = user.getUserName();
				String userId = user.getUserId();
				// Same logout, admin login, update and user login sequence as the cloud path,
				// using the plain new password.
				service.logout();
				service.adminLogin();
				service.updatePassword(userId, newPass);
				service.logout();
				service.login(userName, newPass);	
				component.setCursor(null);
				//修改成功
				showDialog();
			}
		} else if (command.equals("RegDordeniaCloudUser")) {
			// 注册云账户
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Registration also needs the network. The cursor is restored only after the
			// no-network frame is opened.
			boolean networkConnection = NetWorkUtils.isInternetReachable();
			if (networkConnection == false) {
				OBaseFrame createNoNetworkTipFrame = UserCloudFrameFactory
						.createNoNetworkTipFrame();
				createNoNetworkTipFrame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
				createNoNetworkTipFrame.lockFrame(SettingCache.getSettingFrame());
				createNoNetworkTipFrame.open();
				component.setCursor(null);
				return;
			}
			RegisterCloudUserFrame createRegCloudUserFrame = UserCloudFrameFactory
					.createRegCloudUserFrame("");
			createRegCloudUserFrame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
			createRegCloudUserFrame.setFrameIconShowed(true);
			createRegCloudUserFrame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
			createRegCloudUserFrame.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// On "ok", the success alert fills its format string with the new cloud user's
					// id, read back from the locally stored cloud user.
					if (e.getActionCommand().equals("ok")) {
						page.updateCloudUserView(UserCloudManageService
								.getInstance().getDordeniaCloudUserLocal());
						OBaseFrame parentframe=SettingCache.getSettingFrame();
						String frameclass="";
						// A null settings frame is tolerated here: the alert gets an empty frame
						// class and is not locked.
						if(parentframe!=null){
							frameclass=parentframe.getFrameClass();
						}
						OAlertFrame alert = new OAlertFrame(
								adapter.getGlobalString("Global_Title_Alert"),
								frameclass,
								String.format(
										adapter.getGlobalString("CloudUser_Guide_Tip_RegDordeniaIDSuccess"),
										UserCloudManageService.getInstance().getDordeniaCloudUserLocal().getUserId()),
								OConfirmFrame.ConfirmType.OK);
						alert.getBtnYes()
								.setText(
										adapter.getGlobalString("CloudUser_Guide_Button_Known"));
						if(parentframe!=null){
							alert.lockFrame(parentframe);
						}
						alert.open();						
					}
				}
			});

			// The cursor is restored before the register frame opens. The outcome arrives later
			// through the listener above.
			component.setCursor(null);
			createRegCloudUserFrame.lockFrame(SettingCache.getSettingFrame());
			createRegCloudUserFrame.open();
		} else if (command.equals("LoginDordeniaCloudUser")) {
			// 登陆云账号
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			boolean networkConnection = NetWorkUtils.isInternetReachable();
			if (networkConnection == false) {
				component.setCursor(null);
				OBaseFrame createNoNetworkTipFrame = UserCloudFrameFactory
						.createNoNetworkTipFrame();
				createNoNetworkTipFrame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
				createNoNetworkTipFrame.lockFrame(SettingCache.getSettingFrame());
				createNoNetworkTipFrame.open();
				return;
			}
			LoginCloudUserFrame createRegCloudUserFrame = UserCloudFrameFactory
					.createLoginCloudUserFrame();
			createRegCloudUserFrame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
			createRegCloudUserFrame.setFrameIconShowed(true);
			createRegCloudUserFrame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
			createRegCloudUserFrame.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// On "loginsuccess", the cloud view is refreshed and a fixed success message
					// is shown, without the user id used after registration.
					if (e.getActionCommand().equals("loginsuccess")) {
						page.updateCloudUserView(UserCloudManageService
								.getInstance().getDordeniaCloudUserLocal());
						OBaseFrame parentframe=SettingCache.getSettingFrame();
						String frameclass="";
						if(parentframe!=null){
							frameclass=parentframe.getFrameClass();
						}
						OAlertFrame alert = new OAlertFrame(
								adapter.getGlobalString("Global_Title_Alert"),
								frameclass,
								adapter.getGlobalString("CloudUser_Guide_Tip_LoginDordeniaIDSuccess"),
								OConfirmFrame.ConfirmType.OK);
						alert.getBtnYes()
							.setText(
									adapter.getGlobalString("CloudUser_Guide_Button_Known"));
						if(parentframe!=null){
							alert.lockFrame(parentframe);
						}
						alert.open();							
					}
				}
			});
			component.setCursor(null);
			createRegCloudUserFrame.lockFrame(SettingCache.getSettingFrame());
			createRegCloudUserFrame.open();
		}
	}

	//修改成功，点击出现弹窗
	public void showDialog() {
		// The alert's OK button clears all three fields, disables the new and confirm fields and
		// the save button, and re-reads oldPass. After the re-login, that value is the password
		// just saved.
		try{
			SettingFrame settingFrame = SettingCache.getSettingFrame();
			OAlertFrame alertdialog = new OAlertFrame(
								adapter.getLocalString("Setting_Account_Topic_Prompt"),
								settingFrame.getFrameClass(),
								adapter.getLocalString("Setting_Account_Tip_ChangePassSuccess"),
								OConfirmFrame.ConfirmType.OK) {
								@Override
								public void btnOkClick() {
									close();
									//清空输入框填写内容
									page.getPassOldPass().setText("");
									page.getLabelOldPass().setIcon(null);
									page.getLabelOldPass().setText("");
									resetPassNew();					
									resetPassReNew();
									page.getButtonSave().setEnabled(false);
									oldPass = UserManageService.getInstance().getCurrentUser().getUserPassword();
								}
							};
			// The dialog is opened before it is locked to the settings frame.
			alertdialog.open();
			alertdialog.lockFrame(settingFrame);
		}catch (Exception ex) {
			
		}
	}

	//清空并禁用新密码输入框
	private void resetPassNew() {
		page.getPassFieldNewPass().setText("");
		page.getPassFieldNewPass().setEnabled(false);		
		page.getLabelNewPass().setText("");
		page.getLabelNewPass().setIcon(null);		
	}
	
	/**
	 * Clears and disables the confirm field. It is enabled again only when invalidate reports an
	 * empty error for the new password.
	 */
	private void resetPassReNew() {
		page.getPassFieldReNewPass().setText("");
		page.getPassFieldReNewPass().setEnabled(false);			
		page.getLabelReNewPass().setText("");
		page.getLabelReNewPass().setIcon(null);		
	}

	/**
	 * Finds the reporting field by comparing cardinality.getInstance() with each password field.
	 * An empty or whitespace errMsg means the field passed. The old-password result ignores errMsg
	 * and relies on checkOldPass alone.
	 */
	@Override
	public void invalidate(Cardinality cardinality, String errMsg) {
		if (cardinality.getInstance().equals(page.getPassOldPass())) {
			checkOldPass();
		} else if (cardinality.getInstance().equals(page.getPassFieldNewPass())) {
			// Results for a disabled new-password field are ignored, so it keeps whatever label it
			// has.
			if(!page.getPassFieldNewPass().isEnabled()) {
				return;
			}
			// On a pass, the ok icon and the strength meter are shown and the confirm field is
			// unlocked. On a failure, the confirm field is reset and save is disabled.
			if(errMsg.trim().isEmpty()) {
				page.getLabelNewPass().setText("");
				page.getLabelNewPass().setIcon(new ImageIcon(model.getImageOk()));
				page.getOplp().setVisible(true);
				page.getLabPasswordLevel().setVisible(true);
				page.getPassFieldReNewPass().setEnabled(true);
			} else {
				page.getLabelNewPass().setText(errMsg);
				page.getLabelNewPass().setIcon(new ImageIcon(model.getImageErr()));
				resetPassReNew();
				page.getButtonSave().setEnabled(false);
				page.getOplp().setVisible(false);
				page.getLabPasswordLevel().setVisible(false);
			}
		} else if (cardinality.getInstance().equals(page.getPassFieldReNewPass())) {
			// The confirm field must first pass its own rules. Only then does checkEqual compare
			// it with the new password.
			if(errMsg.trim().isEmpty()) {
				checkEqual();
			}else {
				page.getLabelReNewPass().setText(errMsg);
				page.getLabelReNewPass().setIcon(new ImageIcon(model.getImageErr()));				
				page.getButtonSave().setEnabled(false);
			}
		} 		
	}

	/*
	 * 判断输入的原密码是否正确
	 * 
	 * @return 类型：boolean
	 */
	private boolean checkOldPass() {
		// An exact comparison with oldPass: stored "abc" against typed "abc " fails. Success
		// unlocks only the new-password field. Failure resets both later fields and disables save.
		boolean ret = false;
		if(oldPass.equals(String.valueOf(page.getPassOldPass().getPassword()))){
			page.getLabelOldPass().setText("");
			page.getLabelOldPass().setIcon(new ImageIcon(model.getImageOk()));
			page.getPassFieldNewPass().setEnabled(true);
			ret = true;
		}else{
			page.getLabelOldPass().setText(adapter.getLocalString("Setting_Account_Tip_OldPassErr"));
			page.getLabelOldPass().setIcon(new ImageIcon(model.getImageErr()));
			resetPassNew();			
			resetPassReNew();			
			page.getButtonSave().setEnabled(false);
		}
		return ret;
	}
	
	@Override
	public void inputCleared(InputClearEvent clearEvent) {
		// Clearing a field shows its hint, resets every field after it and disables save, so the
		// fields must be filled again in order.
		if (clearEvent.getSource().equals(page.getPassOldPass())) {
			page.getLabelOldPass().setText(adapter.getLocalString("Setting_Account_Memo_OldPass"));
			page.getLabelOldPass().setIcon(new ImageIcon(model.getImageErr()));
			resetPassNew();			
			resetPassReNew();			
			page.getButtonSave().setEnabled(false);
		} else if (clearEvent.getSource().equals(page.getPassFieldNewPass())) {
			page.getLabelNewPass().setText(adapter.getLocalString("Setting_Account_Memo_NewPass"));
			page.getLabelNewPass().setIcon(new ImageIcon(model.getImageErr()));
			page.getOplp().setVisible(false);
			page.getLabPasswordLevel().setVisible(false);
			resetPassReNew();			
			page.getButtonSave().setEnabled(false);
		} else if (clearEvent.getSource().equals(page.getPassFieldReNewPass())) {
		    page.getLabelReNewPass().setText(adapter.getLocalString("Setting_Account_Memo_ReNewPass"));
			page.getLabelReNewPass().setIcon(new ImageIcon(model.getImageErr()));
			page.getButtonSave().setEnabled(false);
		} 		
	}
	
	//校验两次输入的密码是否一致
	private boolean checkEqual(){
		boolean ret=false;
		String firstInput= String.valueOf(page.getPassFieldNewPass().getPassword());
		String secondInput= String.valueOf(page.getPassFieldReNewPass().getPassword());
		// Both inputs are compared exactly, so "abc " and "abc" differ. The new field value is
		// what gets saved.
		if(firstInput.equals(secondInput)){
			page.getLabelReNewPass().setText("");
			page.getLabelReNewPass().setIcon(new ImageIcon(model.getImageOk()));
			page.getButtonSave().setEnabled(true);
			return true;
		}
		page.getLabelReNewPass().setText(adapter.getLocalString("Setting_Account_Tip_PassInConsistent"));
		page.getLabelReNewPass().setIcon(new ImageIcon(model.getImageErr()));
		page.getButtonSave().setEnabled(false);
		return ret;
	}

	/**
	 * Insert, remove and attribute-change events all lead to the same validation routine.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		documentValidate(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		documentValidate(e);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		documentValidate(e);
	}
	
	/**
	 * Finds the changed field by comparing documents. For the old-password field, oldPass is
	 * refreshed from the current user before validating.
	 */
	private void documentValidate(DocumentEvent e) {
		if (e.getDocument().equals(page.getPassOldPass().getDocument())) {
			oldPass = UserManageService.getInstance().getCurrentUser().getUserPassword();
			validateAllPass(1);
		} else if (e.getDocument().equals(page.getPassFieldNewPass().getDocument())) {
			validateAllPass(2);
		} else if (e.getDocument().equals(page.getPassFieldReNewPass().getDocument())) {
			validateAllPass(3);
		}
	}
	
	// 按序号校验对应的密码输入框：1 原密码，2 新密码，3 确认新密码
	private void validateAllPass(int index) {
		String key = "";
		switch(index) {
			case 1:
				// The validator looks up the field's rule by the component and the "getPassword"
				// accessor name, then runs that rule.
				key = page.getValidatorBuilder().getKey(page.getPassOldPass(),"getPassword");
				page.getValidatorBuilder().validate(key);
				break;
			case 2:
				String newPass = String.valueOf(page.getPassFieldNewPass().getPassword());
				// An emptied new-password field hides the strength meter before validation runs.
				if(newPass.isEmpty() && page.getOplp().isVisible()) {
					page.getOplp().setVisible(false);
					page.getLabPasswordLevel().setVisible(false);
				}
				key = page.getValidatorBuilder().getKey(page.getPassFieldNewPass(),"getPassword");
				page.getValidatorBuilder().validate(key);
				// Visibility is read after validation, and invalidate is what shows the meter on a
				// pass. So the level is only set for a password that was accepted.
				if(page.getOplp().isVisible()) {
					//新密码强弱
					page.getOplp().setPasswordLevel(checkPassword(newPass));
				}				
				break;
			case 3:
				key = page.getValidatorBuilder().getKey(page.getPassFieldReNewPass(),"getPassword");
				page.getValidatorBuilder().validate(key);					
				break;
			default:
				break;
		}
	}
	
	/**
	 * Grades with full-string matches. "12345" is WEAK, "abcd" is NORMAL and "abc123" is STRONG.
	 * "abc!" or an empty string matches none of them and falls back to WEAK.
	 */
	private PasswordLevelEnum checkPassword(String passwordStr) {
		String strWeak = "^\\d+$";// weak 纯数字弱密码
		String strNormal = "^[a-zA-Z]+$"; // normal 中等密码,只有字母
		// The lookaheads reject all-digit and all-letter strings, so the remaining
		// letter-and-digit strings must mix both.
		String strStrong = "^(?!\\d+$)(?![a-zA-Z]+$)[a-zA-Z\\d]+"; // strong强密码

		if (passwordStr.matches(strWeak))
			return PasswordLevelEnum.WEAK;
		else if (passwordStr.matches(strNormal))
			return PasswordLevelEnum.NORMAL;
		else if (passwordStr.matches(strStrong))
			return PasswordLevelEnum.STRONG;
		else
			return PasswordLevelEnum.WEAK;
	}

}
