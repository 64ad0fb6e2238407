/*
 * Handles the actions of the Dordenia account settings page: changing the head image, the user
 * name, the mobile number and the password, and opening the login frame. actionPerformed
 * dispatches on the action command and opens a modal frame for each action. Those frames report
 * back through listeners, and UpdateMobileFrame reports back to this controller itself. A chosen
 * head image returns through procSelectedImage, which stores it on the cloud user and/or the PIPS
 * user and sends an update_userinfo notice. notifyMessage receives such notices and refreshes the
 * model and the view. setModel and setView must be called before any event arrives, because the
 * handlers read both fields.
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.model.DordeniaAccountSettingPageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.comp.PasswordInputFrame;
import com.dordenia.app.setting.view.comp.UpdateMobileFrame;
import com.dordenia.app.setting.view.comp.UpdateUsernameFrame;
import com.dordenia.app.setting.view.page.DordeniaAccountSettingPage;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.msgcenter.core.BroadcastPolicy;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.msgcenter.core.MessageCenterEvent;
import com.dordenia.framework.msgcenter.core.MessageCenterListener;
import com.dordenia.framework.msgcenter.core.NotifyUserPolicy;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.ForgetpwdFrame;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.framework.user.view.UserCloudFrameFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * 此类是CydowAccount页面的控制类，不管理菜单
 */
public class DordeniaAccountSettingPageController implements ActionListener, HeadImageChangeHandler, MessageCenterListener {

	/**
	 * Used only by the password-change callback, to log a failed cloud login with its code and
	 * message.
	 */
	private Logger log = OriLog.getLogger(DordeniaAccountSettingPageController.class);
	
	/**
	 * @Fields model : Setting App Model Class
	 */
	private DordeniaAccountSettingPageModel model;
	
	/**
	 * @Fields view : Setting app DordeniaAccount 视图
	 */
	private DordeniaAccountSettingPage view;
	
	/**
	 * @Fields adapter : 获取多语言资讯相关工具类
	 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	public DordeniaAccountSettingPageModel getModel() {
		return model;
	}

	public void setModel(DordeniaAccountSettingPageModel model) {
		this.model = model;
	}

	public DordeniaAccountSettingPage getView() {
		return view;
	}

	public void setView(DordeniaAccountSettingPage view) {
		this.view = view;
	}

	/**
	 * @Description DordeniaAccount 账号视图所有的事件执行
	 * @param e
	 */ 
	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands that match no branch are ignored.
		final String cmd = e.getActionCommand();
		
		JComponent component  = null;
		if(e.getSource() instanceof JComponent)
			component = (JComponent) e.getSource();
		
		// Each branch shows a wait cursor on the source while checking the network. The check only
		// runs when a Dordenia id exists, and a failed check restores the cursor and stops the
		// command.
		if(cmd.equals("update_userhead")) { // 修改头像
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (model.isHasDordeniaId()) {
				//如果未联网  则不允许操作
				if (!checkNetwork()) {
					component.setCursor(null);
					return;
				}
			}
			component.setCursor(null);
			
			
			String title = adapter.getGlobalString("Global_HeadCut_Dialog_Title");
			// The current head image is passed as the starting image and this controller as the
			// HeadImageChangeHandler, so the chosen image comes back through procSelectedImage.
			view.getUserhead().chooseHeadIcon(title, 
					(BufferedImage) view.getUserhead().getImage(), this);
		} else if(cmd.equals("update_username")) {// 修改用户名
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (model.isHasDordeniaId()) {
				if (!checkNetwork()) {
					component.setCursor(null);
					return;
				}
			}
			component.setCursor(null);

			String username = "";
			// The name comes from the cloud user when a Dordenia id exists, otherwise from the PIPS
			// user.
			if(model.isHasDordeniaId() ) {
				username = CloudUserManageService
						.getInstance().getCurrentUser().getFullName();
			} else {//DORDENIA PIPS
				username = PipsUserManageService.getInstance().getCurrentUser().getFullName();
			}
			
			// The frame opens with the current full name already filled in. Its listener reacts
			// only to "success", by showing a confirmation alert; any other command does nothing.
			UpdateUsernameFrame frame = new UpdateUsernameFrame(username);
			frame.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if(e.getActionCommand().equals("success")) {
						LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"), 
								adapter.getLocalString(
										"Setting_Account_Tip_ChangeUsernameSuccess"),
										OConfirmFrame.ConfirmType.OK);
					}
				}});
			LayoutUtil.showFrame(frame,true);
		} else if(cmd.equals("login")) { // 未登录Cydow账号
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (model.isHasDordeniaId()) {
				if (!checkNetwork()) {
					component.setCursor(null);
					return;
				}
			}
			component.setCursor(null);

			// Opens the login and registration frame once the network check, done only when a
			// Dordenia id exists, has passed.
			LoginRegisterFrame frame = new LoginRegisterFrame();
			LayoutUtil.showFrame(frame,true);
		} else if(cmd.equals("update_mobile")) {// 绑定手机号码
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (model.isHasDordeniaId()) {
				if (!checkNetwork()) {
					component.setCursor(null);
					return;
				}
			}
			component.setCursor(null);
			
			// 第一步 ： 验证登录密码
			final PasswordInputFrame frame = new PasswordInputFrame();
			// Changing the mobile number takes two steps. This frame first confirms the login
			// password against the cloud, and only after that is UpdateMobileFrame opened.
			frame.setTitle(adapter.getLocalString("Setting_Account_Btn_Mobile"));
			frame.getBtnYes().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JComponent comp = (JComponent)e.getSource();
					comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String password = frame.getPassword();
					// The typed password is hashed with SHA-256 before the cloud login. The hashed
					// value, not the plain text, is then handed to UpdateMobileFrame.
					password = DataStoreUtil.encryptStrBySHA256(password);
					JSONObject loginByUserIDToCloud = CloudUserManageService.getInstance()
					.loginByUserIDToCloud(CloudUserManageService.getInstance().getCurrentUser()
					.getUserId(),password);
					
					boolean loginRet = false;
					// Only returncode 1 counts as success. Any other value keeps the password
					// frame open with an error tip and restores the cursor.
					if(loginByUserIDToCloud.optInt("returncode") == 1)
						loginRet = true;
					if (!loginRet) {
						OriLog.getLogger(getClass()).info("Input LoginPassword Error In OISEditor");
						frame.setTipString(adapter.getGlobalString("Login_Err_PwdInput"));
						comp.setCursor(null);
						return;
					} 
					comp.setCursor(null);
					// The password frame is closed before the mobile frame opens, so only one of
					// them is shown at a time.
					frame.close();
					OriLog.getLogger(getClass()).info("Update Mobile:Input LoginPassword Success.");
					UpdateMobileFrame frameUpdateMobile = new UpdateMobileFrame(password);
					// The mobile frame's action events come back to actionPerformed. The
					// updatemobile_success branch is the only one here without a cursor or network
					// step.
					frameUpdateMobile.addActionListener(DordeniaAccountSettingPageController.this);
					LayoutUtil.showFrame(frameUpdateMobile,true);
				}
			});
			frame.getBtnNo().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					frame.close();
				}
			});
			LayoutUtil.showFrame(frame,true);
		} else if(cmd.equals("updatemobile_success")) {
			// The alert takes its frame class from the cached settings frame and is locked to that
			// frame once it is open.
			SettingFrame settingFrame = SettingCache.getSettingFrame();
			OConfirmFrame alert = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
					settingFrame.getFrameClass(),
					adapter.getLocalString("Setting_Account_Tip_ChangeMobileSuccess"), 
					OConfirmFrame.ConfirmType.OK, 
					new boolean[]{true,false,false},
					false, true);
			alert.setBottomTipMsg(adapter.getLocalString("Setting_Account_Tip_ChangeMobileSuccess_Bottom"));
			alert.open();
			alert.lockFrame(settingFrame);
		} else if(cmd.equals("update_password")) {
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (model.isHasDordeniaId()) {
				if (!checkNetwork()) {
					component.setCursor(null);
					return;
				}
			}
			component.setCursor(null);
			
			// The forgotten-password frame is reused for changing the password, with its icon
			// shown and a change-password title.
			final ForgetpwdFrame frame = new ForgetpwdFrame();
			frame.setFrameIconShowed(true) ;
			frame.setTitle(adapter.getLocalString("Set_Title_UpdatePassword"));
			frame.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {

					// On "complete_forgetpwd" the new encrypted password is set on the current
					// cloud user, and a cloud login by mobile number is made with it. A returncode
					// other than 1 is only logged. The user is still saved locally and the success
					// alert is still shown.
					if(e.getActionCommand().equals("complete_forgetpwd")) {
						
						CloudUserManageService cloudUserManageService = CloudUserManageService.getInstance();
						
						DordeniaCloudUser dordeniaCloudUser = cloudUserManageService.getCurrentUser();
						dordeniaCloudUser.setPassword(frame.getEncryptNewPass());
						JSONObject retObj = cloudUserManageService.loginByMobileToCloud(dordeniaCloudUser.getMobile(), frame.getEncryptNewPass());
						if(retObj.optInt("returncode")!=1)
							log.error("dordenia cloud user login failed : "+ retObj.optInt("returncode") +" "
									+ retObj.optString("returnmsg"));
						cloudUserManageService.updateUserToLocal(dordeniaCloudUser);
						LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"), 
								adapter.getLocalString("Setting_Account_Tip_ChangePassSuccess"),
								OConfirmFrame.ConfirmType.OK);
					}
				}});
			LayoutUtil.showFrame(frame,true);
		}
	}
	
	/**
	 * @Description 检查网络，未联网时弹出提示窗
	 * @return 是否联网
	 */ 
	private boolean checkNetwork() {
		// When the internet is unreachable, a no-network tip is opened with the settings frame's
		// class and locked to that frame. Callers then restore the cursor and stop the command.
		boolean networkConnection = NetWorkUtils.isInternetReachable();
		if(!networkConnection) {
			OBaseFrame createNoNetworkTipFrame = UserCloudFrameFactory.createNoNetworkTipFrame();
			createNoNetworkTipFrame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
			createNoNetworkTipFrame.lockFrame(SettingCache.getSettingFrame());
			createNoNetworkTipFrame.open();
			return false;
		}
		return true;
	}

	@Override
	public void procSelectedImage(BufferedImage bi) {
		// The page shows the new image right away, before any save, so it stays on screen even if
		// the cloud upload fails.
		view.getUserhead().setImage(bi);
		
		if(model.isHasDordeniaId()) {
			DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
			// The image bytes are set on the in-memory cloud user before the upload; that user is
			// written locally only if the upload succeeds.
			cloudUser.setUserhead(OFileTool.imageToBytes(bi));
			JSONObject updateUserToCloud = CloudUserManageService.getInstance().updateUserHeadToCloud(OFileTool.imageToBytes(bi));
			// With a Dordenia id, the local cloud user and the PIPS user are stored only after the
			// cloud accepts the image (returncode 1). The update_userinfo notice then lets
			// listeners such as notifyMessage refresh.
			if(updateUserToCloud.optInt("returncode")==1) {
				CloudUserManageService.getInstance().updateUserToLocal(cloudUser);
				
				PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
				pipsUser.setUserhead(OFileTool.imageToBytes(bi));
				PipsUserManageService.getInstance().updateUser(pipsUser);
				
				//send message center command update_userinfo
				CloudUserManageService.getInstance().notifyMessageCenter("update_userinfo");
			} 
			else {
				// On failure an error alert is shown, and neither the local cloud user nor the
				// PIPS user is saved.
				OriLog.getLogger(this.getClass()).error("update userhead failed");
				LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"), 
						adapter.getLocalString("Setting_Account_Tip_ChangeUserheadFailed"),
						OConfirmFrame.ConfirmType.ERROR);
			}
		} else {
			// Without a Dordenia id only the PIPS user is stored, and the notice is sent by
			// PipsUserManageService.
			PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
			pipsUser.setUserhead(OFileTool.imageToBytes(bi));
			PipsUserManageService.getInstance().updateUser(pipsUser);
			
			//send message center command update_userinfo
			PipsUserManageService.getInstance().notifyMessageCenter("update_userinfo");
		}
		
	}

	@Override
	public void notifyMessage(MessageCenterEvent mce) {
		Message message = mce.getMessage();
		NotifyUserPolicy npolicy = message.getNotifyUserPolicy();
		int ntype = npolicy.getType();
		BroadcastPolicy bpolicy = message.getBroadcastPolicy();
		int btype = bpolicy.getType();
		message.getType();
		
		// Only broadcast and notify-user policy type 0 are handled. An update_userinfo from either
		// user service re-reads whether a Dordenia id exists and redraws the page, which is how
		// account or head changes made elsewhere appear here.
		switch (btype) {
			case 0:
				switch (ntype) {
					case 0:
						if(message.getSource().equals("CloudUserManageService")) {
							if(message.getCommand().equals("update_userinfo")) {
								
								model.refreshHasDordeniaId();
								view.refresh();
								view.repaint();
							}
						} else if(message.getSource().equals("PipsUserManageService")) {
							if(message.getCommand().equals("update_userinfo")) {
								model.refreshHasDordeniaId();
								view.refresh();
								view.repaint();
							}
						}
						
						// The inner switch has only case 0, so other notify-user types change
						// nothing; other broadcast types reach the default case and are ignored.
						break;
				}
				break;
			default:
				break;
		}
	}
}
