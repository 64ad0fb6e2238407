/*
 * Controls the account settings page, reacting to its buttons, to a new avatar from the head
 * cropper, to message-center broadcasts and to user changes. actionPerformed dispatches on the
 * action command. Most branches first check the network when the model reports a cloud account,
 * then open a modal frame through LayoutUtil. procSelectedImage updates the cloud user, the local
 * user store and the social cache, or only the local user when there is no cloud account. Both
 * listener callbacks refresh the model's account flag and redraw the view, so setModel and setView
 * must be called before any event arrives.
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
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.msgcenter.core.BroadcastPolicy;
import com.dordenia.framework.msgcenter.core.NotifyUserPolicy;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.listener.MessageNotifyEvent;
import com.dordenia.framework.msgcenter.listener.MessageNotifyListener;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.event.UserChangedListener;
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

public class DordeniaAccountSettingPageController
		implements ActionListener, HeadImageChangeHandler, MessageNotifyListener, UserChangedListener
{
	private Logger log = OriLog.getLogger(DordeniaAccountSettingPageController.class);

	private DordeniaAccountSettingPageModel model;
	private DordeniaAccountSettingPage view;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public DordeniaAccountSettingPageModel getModel()
	{
		return model;
	}

	public void setModel(DordeniaAccountSettingPageModel model)
	{
		this.model = model;
	}

	public DordeniaAccountSettingPage getView()
	{
		return view;
	}

	public void setView(DordeniaAccountSettingPage view)
	{
		this.view = view;
	}

	/**
	 * Each guarded branch shows a wait cursor on the clicked component around checkNetwork and
	 * clears it on both outcomes. Without a cloud account the network check is skipped, and the
	 * dialog opens even offline.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		JComponent component = null;
		if (e.getSource() instanceof JComponent)
		{
			component = (JComponent) e.getSource();
		}

		if (cmd.equals("update_userhead"))
		{
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (this.model.isHasDordeniaId())
			{
				if (!checkNetwork())
				{
					component.setCursor(null);
					return;
				}
			}
			component.setCursor(null);

			String title = adapter.getGlobalString("Global_HeadCut_Dialog_Title");
			// Passing this controller as the HeadImageChangeHandler makes the chosen image come
			// back through procSelectedImage.
			view.getUserhead().chooseHeadIcon(title, (BufferedImage) view.getUserhead().getImage(),
					this);
		}
		else if (cmd.equals("update_username"))
		{
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (this.model.isHasDordeniaId())
			{
				if (!checkNetwork())
				{
					component.setCursor(null);
					return;
				}
			}
			component.setCursor(null);

			// The shown name comes from the cloud user when a cloud account exists, and otherwise
			// from the local pips user.
			String username = "";
			if (model.isHasDordeniaId())
			{
				username = CloudUserManageService.getInstance().getCurrentUser().getFullName();
			}
			else
			{
				username = PipsUserManageService.getInstance().getCurrentUser().getFullName();
			}
			UpdateUsernameFrame frame = new UpdateUsernameFrame(username);
			frame.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Only the frame's "success" command raises an alert; any other command from
					// the frame is ignored.
					if (e.getActionCommand().equals("success"))
					{
						LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"),
								adapter.getLocalString("Setting_Account_Tip_ChangeUsernameSuccess"),
								OConfirmFrame.ConfirmType.OK);
					}
				}
			});
			LayoutUtil.showFrame(frame, true);
		}
		else if (cmd.equals("login"))
		{
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (this.model.isHasDordeniaId())
			{
				if (!checkNetwork())
				{
					component.setCursor(null);
					return;
				}
			}
			component.setCursor(null);
			LoginRegisterFrame frame = new LoginRegisterFrame();
			LayoutUtil.showFrame(frame, true);
		}
		else if (cmd.equals("update_mobile"))
		{
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (this.model.isHasDordeniaId())
			{
				if (!checkNetwork())
				{
					component.setCursor(null);
					return;
				}
			}
			component.setCursor(null);

			// Changing the mobile number takes two steps. The current login password is verified
			// against the cloud here, and only on success does UpdateMobileFrame open.
			PasswordInputFrame frame = new PasswordInputFrame();
			frame.setTitle(adapter.getLocalString("Setting_Account_Btn_Mobile"));
			frame.getBtnYes().addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					JComponent comp = (JComponent) e.getSource();
					comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String password = frame.getPassword();
					// The entered password goes through encryptStrBySHA256 before the cloud login.
					// That converted value, not the typed text, is what UpdateMobileFrame later
					// receives.
					password = DataStoreUtil.encryptStrBySHA256(password);

					JSONObject loginByUserIDToCloud = CloudUserManageService.getInstance()
							.loginByUserIDToCloud(
									CloudUserManageService.getInstance().getCurrentUser().getUserId(),
									password);
					boolean loginRet = false;
					// Only a returncode of exactly 1 counts as a correct password. Any other value
					// keeps the frame open with an error tip so the user can retry.
					if (loginByUserIDToCloud.optInt("returncode") == 1)
					{
						loginRet = true;
					}

					if (loginRet == false)
					{
						OriLog.getLogger(getClass()).info("Input LoginPassword Error In OISEditor");
						frame.setTipString(adapter.getGlobalString("Login_Err_PwdInput"));
						comp.setCursor(null);
					}
					else
					{
						comp.setCursor(null);
						frame.close();
						OriLog.getLogger(getClass())
								.info("Update Mobile:Input LoginPassword Success.");

						UpdateMobileFrame frameUpdateMobile = new UpdateMobileFrame(password);
						// This controller is registered as the listener, so commands fired by the
						// update frame are handled by actionPerformed, including the
						// "updatemobile_success" branch.
						frameUpdateMobile.addActionListener(DordeniaAccountSettingPageController.this);
						LayoutUtil.showFrame(frameUpdateMobile, true);
					}
				}

			});
			frame.getBtnNo().addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					frame.close();
				}
			});
			LayoutUtil.showFrame(frame, true);
		}
		else if (cmd.equals("updatemobile_success"))
		{
			// This branch needs no network check and no cursor change. It shows an OK-only alert
			// with a bottom tip, locked to the settings frame.
			SettingFrame settingFrame = SettingCache.getSettingFrame();
			OConfirmFrame alert = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
					settingFrame.getFrameClass(),
					adapter.getLocalString("Setting_Account_Tip_ChangeMobileSuccess"),
					OConfirmFrame.ConfirmType.OK, new boolean[] { true, false, false }, false, true);
			alert.setBottomTipMsg(
					adapter.getLocalString("Setting_Account_Tip_ChangeMobileSuccess_Bottom"));
			alert.open();
			alert.lockFrame(settingFrame);
		}
		else if (cmd.equals("update_password"))
		{
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (this.model.isHasDordeniaId())
			{
				if (!checkNetwork())
				{
					component.setCursor(null);
					return;
				}
			}
			component.setCursor(null);

			// The anonymous listener below reads the new encrypted password from this frame.
			final ForgetpwdFrame frame = new ForgetpwdFrame();
			frame.setFrameIconShowed(true);
			frame.setTitle(adapter.getLocalString("Set_Title_UpdatePassword"));
			frame.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					if (e.getActionCommand().equals("complete_forgetpwd"))
					{
						CloudUserManageService cloudUserManageService = CloudUserManageService
								.getInstance();
						DordeniaCloudUser dordeniaCloudUser = cloudUserManageService.getCurrentUser();
						// The new password is set on the in-memory user first, and is then used to
						// log in again by mobile. A failed login is only logged, and the user is
						// written to local storage either way.
						dordeniaCloudUser.setPassword(frame.getEncryptNewPass());

						JSONObject retObj = cloudUserManageService.loginByMobileToCloud(
								dordeniaCloudUser.getMobile(), frame.getEncryptNewPass());
						if (retObj.optInt("returncode") != 1)
						{
							log.error("app cloud user login failed : " + retObj.optInt(
									"returncode") + " " + retObj.optString("returnmsg"));
						}

						cloudUserManageService.updateUserToLocal(dordeniaCloudUser);
					}
				}
			});
			LayoutUtil.showFrame(frame, true);
		}
		else if (cmd.equals("check_device"))
		{
			view.showDeviceList(adapter.getLocalString("Setting_Title_Device"));
		}
		else if (cmd.equals("intro_device"))
		{
			DordeniaAccountSettingPage.showDeviceHelp(
					adapter.getLocalString("Setting_Title_DeviceHelp"), "DeviceHelp.html",
					FrameUtil.getParentFrame(view));
		}
		else if (cmd.equals("check_cloudspace"))
		{
			view.showCloudSpace(FrameUtil.getParentFrame(view));
		}
		else if (cmd.equals("add_referee"))
		{
			view.handleAddReferee();
		}
	}

	/**
	 * Returns whether the internet is reachable. When it is not, this also opens a no-network tip
	 * locked to the settings frame, so callers only reset their cursor and return.
	 */
	private boolean checkNetwork()
	{
		boolean networkConnection = NetWorkManager.isInternetReachable();
		if (!networkConnection)
		{
			OBaseFrame createNoNetworkTipFrame = UserCloudFrameFactory.createNoNetworkTipFrame();
			createNoNetworkTipFrame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
			createNoNetworkTipFrame.lockFrame(SettingCache.getSettingFrame());
			createNoNetworkTipFrame.open();
		}
		return networkConnection;
	}

	@Override
	public void procSelectedImage(BufferedImage bi)
	{
		// The view shows the new image before any cloud call, so it stays on screen even if the
		// upload below fails.
		view.getUserhead().setImage(bi);

		if (model.isHasDordeniaId())
		{
			DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
			// The head is set on the in-memory cloud user before the upload, but it is saved
			// locally only when the upload returns code 1.
			cloudUser.setUserhead(OFileTool.imageToBytes(bi));

			JSONObject updateUserToCloud = CloudUserManageService.getInstance()
					.updateUserHeadToCloud(OFileTool.imageToBytes(bi));
			if (updateUserToCloud.optInt("returncode") == 1)
			{
				// update user to local
				CloudUserManageService.getInstance().updateUserToLocal(cloudUser);

				// 更新headimage到pipsuser
				PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
				pipsUser.setUserhead(OFileTool.imageToBytes(bi));
				PipsUserManageService.getInstance().updateUser(pipsUser);

				// After a successful upload the same bytes go to the local pips user, and the
				// social service refreshes this user's data from the cloud.
				SocialNetService.getInstance().refreshUsersFromCloudByUserId(cloudUser.getUserId());

				// notify user changed
				CloudUserManageService.getInstance()
						.fireUserStateChanged(new UserChangedEvent(1, null));
			}
			else
			{
				OriLog.getLogger(this.getClass()).error("update userhead failed");
				// On failure the local stores are left untouched, and an error alert is shown
				// instead.
				LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"), adapter.getLocalString("Setting_Account_Tip_ChangeUserheadFailed"), OConfirmFrame.ConfirmType.ERROR);
			}
		}
		else
		{
			// 没有云帐号，头像存本地
			PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
			pipsUser.setUserhead(OFileTool.imageToBytes(bi));
			PipsUserManageService.getInstance().updateUser(pipsUser);

			// Without a cloud account the message center is told of the change with command
			// "update_userinfo", the command notifyMessage reacts to.
			PipsUserManageService.getInstance().notifyMessageCenter("update_userinfo");
		}
	}

	@Override
	public void notifyMessage(MessageNotifyEvent mne)
	{
		Message message = mne.getMessage();
		NotifyUserPolicy npolicy = message.getNotifyUserPolicy();
		int ntype = npolicy.getType();
		BroadcastPolicy bpolicy = message.getBroadcastPolicy();
		int bptype = bpolicy.getType();
		// A refresh needs all four conditions: broadcast type 0, notify type 0, source
		// "PipsUserManage" and command "update_userinfo". Every other message is ignored.
		switch (bptype)
		{
		case 0:
			if (ntype == 0)
			{
				if (message.getSource().equals("PipsUserManage")
						&& message.getCommand().equals("update_userinfo"))
				{
					model.refreshHasDordeniaId();
					view.refresh();
					view.repaint();
				}
			}
			break;
		}
 	}
	
    @Override
    public void userStateChanged(UserChangedEvent event){

    	// Only event ids 1 and 4 refresh the account flag and redraw the page; other ids are
    	// ignored.
    	if(event.getId() == 1
    			|| event.getId() == 4){
			model.refreshHasDordeniaId();
			view.refresh();
			view.repaint();
    	}  		
    }
}
