/*
 * Handles the account settings page. actionPerformed dispatches on the action command string: each
 * edit command shows a wait cursor and, only for users with a cloud id, first checks the network
 * before opening its dialog. procSelectedImage receives the head image chosen in the picker and
 * stores it in the cloud and local user stores, or only in the local pips user. The page's model
 * and view are refreshed on a message-centre "update_userinfo" from PipsUserManage or on a user
 * change event with id 1. Model and view must be set through the setters before any event arrives.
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

public class DordeniaAccountSettingPageController implements ActionListener,HeadImageChangeHandler, MessageNotifyListener, UserChangedListener {
	private Logger log =OriLog.getLogger(DordeniaAccountSettingPageController.class);
	private DordeniaAccountSettingPageModel model;
	private DordeniaAccountSettingPage view;
	private UIAdapterUtil adapter=UIAdapterUtil.getInstance();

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

	@Override
	public void actionPerformed(ActionEvent e) {
		// A command that matches no branch does nothing.
		String cmd = e.getActionCommand();
		JComponent   component=null;
		if(e.getSource() instanceof JComponent){
			 component=(JComponent)e.getSource();	
		}
		if (cmd.equals("update_userhead")) {
			// The wait cursor is cleared on both paths before any dialog opens, so it covers only
			// the network check.
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Users without a cloud id skip the check. On failure checkNetwork has already shown
			// its tip, so this only resets the cursor.
			if (model.isHasDordeniaId() && !checkNetwork()) {
					component.setCursor(null);
					return;
				} else {
					component.setCursor(null);
				String title=adapter.getGlobalString("Global_HeadCut_Dialog_Title");
				// Passing this as the handler means the chosen image comes back later through
				// procSelectedImage.
				view.getUserhead().chooseHeadIcon(title,(BufferedImage)view.getUserhead().getImage(), this);						
			}
		} else if (cmd.equals("update_username")) {
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (model.isHasDordeniaId() && !checkNetwork()) {
					component.setCursor(null);
					return;
			} else {
					component.setCursor(null);
					String username="";
					// The name shown comes from the cloud user for cloud accounts and from the
					// pips user otherwise.
					if(model.isHasDordeniaId()){
						username=CloudUserManageService.getInstance().getCurrentUser().getFullName();
					}
					else{
						username=PipsUserManageService.getInstance().getCurrentUser().getFullName();
					}
					UpdateUsernameFrame frame=new UpdateUsernameFrame(username);
					// Only "success" raises the confirmation; other commands from the dialog are
					// ignored.
					frame.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							String cmd = e.getActionCommand();
							if(cmd.equals("success")){
								LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"),adapter.getLocalString("Setting_Account_Tip_ChangeUsernameSuccess"), OConfirmFrame.ConfirmType.OK);
							}
						}
					});
					LayoutUtil.showFrame(frame, true);							
			}
		} else if(cmd.equals("login")){
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (model.isHasDordeniaId() && !checkNetwork()) {
					component.setCursor(null);
					return;
			} else {
					component.setCursor(null);
					LoginRegisterFrame frame=new LoginRegisterFrame();										
					LayoutUtil.showFrame(frame, true);							
			}
		} else if (cmd.equals("update_mobile")) {
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (model.isHasDordeniaId() && !checkNetwork()) {
					component.setCursor(null);
					return;
			} else {
					component.setCursor(null);
					// Changing the mobile is two steps: confirm the login password here, then open
					// UpdateMobileFrame.
					PasswordInputFrame frame=new PasswordInputFrame();
					frame.setTitle(adapter.getLocalString("Setting_Account_Btn_Mobile"));
					frame.getBtnYes().addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							JComponent comp=(JComponent)e.getSource();
							comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	                      	   String password = frame.getPassword();
			                     // The password is hashed with SHA-256 before the cloud login, and
			                     // that same hash is later handed to UpdateMobileFrame. Only
			                     // returncode 1 counts as success. A wrong password leaves this
			                     // dialog open with an error tip so the user can try again.
			                     password = DataStoreUtil.encryptStrBySHA256(password);                        
			                     JSONObject loginByUserIDToCloud = CloudUserManageService.getInstance()
			                                    .loginByUserIDToCloud(CloudUserManageService.getInstance().getCurrentUser().getUserId(), password);
			                            boolean loginRet = false;
			                          if (loginByUserIDToCloud.optInt("returncode") == 1)
			                              loginRet = true;
			                          if (!loginRet) {
			                              OriLog.getLogger(getClass()).info("Input LoginPassword Error In OISEditor");
			                              frame.setTipString(adapter.getGlobalString("Login_Err_PwdInput"));
			                              comp.setCursor(null);
			                              return;
			                          } else {
			                              comp.setCursor(null);                                 
			                              frame.close();
			                              OriLog.getLogger(getClass()).info("Update Mobile:Input LoginPassword Success.");
			                              UpdateMobileFrame frameUpdateMobile=new UpdateMobileFrame(password);
			                              // The controller listens to the mobile frame, so its
			                              // "updatemobile_success" command comes back into
			                              // actionPerformed and lands in the branch below.
			                              frameUpdateMobile.addActionListener(DordeniaAccountSettingPageController.this);
			                              LayoutUtil.showFrame(frameUpdateMobile, true);
			                          }							
							
						}
					});
					frame.getBtnNo().addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							frame.close();
						}
					});
					LayoutUtil.showFrame(frame, true);							
			}
		} else if (cmd.equals("updatemobile_success")) {
			// The success notice uses the settings frame's class and is locked to that frame after
			// opening.
			SettingFrame settingFrame = SettingCache.getSettingFrame();
			OConfirmFrame alert = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), settingFrame.getFrameClass(),
					adapter.getLocalString("Setting_Account_Tip_ChangeMobileSuccess"), OConfirmFrame.ConfirmType.OK,
					new boolean[] { true, false, false }, false, true);
			alert.setBottomTipMsg(adapter.getLocalString("Setting_Account_Tip_ChangeMobileSuccess_Bottom"));
			alert.open();
			alert.lockFrame(settingFrame);
		} else if (cmd.equals("update_password")) {
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (model.isHasDordeniaId() && !checkNetwork()) {
					component.setCursor(null);
					return;
			} else {
					component.setCursor(null);
                // Updating the password reuses the forgot-password dialog under a new title.
                ForgetpwdFrame frame = new ForgetpwdFrame();
                frame.setFrameIconShowed(true);
                frame.setTitle(adapter.getLocalString("Set_Title_UpdatePassword"));
                frame.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String cmd = e.getActionCommand();
                        // On completion the encrypted new password is stored on the current cloud
                        // user, and the user logs in again by mobile with it. A failed login is
                        // only logged. The user is still saved locally and the success alert is
                        // shown whatever the returncode.
                        if (cmd.equals("complete_forgetpwd")) {
                            CloudUserManageService cloudUserManageService = CloudUserManageService.getInstance();
                            DordeniaCloudUser dordeniaCloudUser = cloudUserManageService.getCurrentUser();
                            dordeniaCloudUser.setPassword(frame.getEncryptNewPass());
                            JSONObject retObj = cloudUserManageService.
                                    loginByMobileToCloud(dordeniaCloudUser.getMobile(),
                                            frame.getEncryptNewPass());
                            if (retObj.optInt("returncode") != 1)
                                log.error("dordenia cloud user login failed : " + retObj.optInt("returncode") + " " + retObj.optString("returnmsg"));
                            cloudUserManageService.updateUserToLocal(dordeniaCloudUser);
                            LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"),
        						adapter.getLocalString("Setting_Account_Tip_ChangePassSuccess"),
        									OConfirmFrame.ConfirmType.OK);
                          }
                    }
                });
                LayoutUtil.showFrame(frame, true);							
			}
		}else if (cmd.equals("check_device")) {
			view.showDeviceList(adapter.getLocalString("Setting_Title_Device"));
		} else if (cmd.equals("intro_device")) {
			DordeniaAccountSettingPage.showDeviceHelp(adapter.getLocalString("Setting_Title_DeviceHelp"),
					"DeviceHelp.html", FrameUtil.getParentFrame(view));
		} else if (cmd.equals("check_cloudspace")) {
			view.showCloudSpace(FrameUtil.getParentFrame(view));
		}
	}

	/**
	 * Returns whether the internet is reachable. When it is not, this opens a no-network tip with
	 * the settings frame's class, locked to that frame, so callers only reset the cursor and
	 * return.
	 */
	private boolean checkNetwork() {
		boolean networkConnection = NetWorkManager.isInternetReachable();
		if (!networkConnection) {
			OBaseFrame createNoNetworkTipFrame = UserCloudFrameFactory.createNoNetworkTipFrame();
			createNoNetworkTipFrame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
			createNoNetworkTipFrame.lockFrame(SettingCache.getSettingFrame());
			createNoNetworkTipFrame.open();			
		}
		return networkConnection;
	}

	@Override
	public void procSelectedImage(BufferedImage bi) {
		view.getUserhead().setImage(bi);
		if(model.isHasDordeniaId()){
            DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
            cloudUser.setUserhead(OFileTool.imageToBytes(bi));
            JSONObject updateUserToCloud =
                    CloudUserManageService.getInstance().updateUserHeadToCloud(OFileTool.imageToBytes(bi));
            if (updateUserToCloud.optInt("returncode") == 1) {
                CloudUserManageService.getInstance().updateUserToLocal(cloudUser);
                PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
                pipsUser.setUserhead(OFileTool.imageToBytes(bi));
                PipsUserManageService.getInstance().updateUser(pipsUser);
                SocialNetService.getInstance().refreshUsersFromCloudByUserId(cloudUser.getUserId());
                CloudUserManageService.getInstance().fireUserStateChanged(new UserChangedEvent(1, null));
            } else {
                OriLog.getLogger(getClass()).error("update userhead failed");
                LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"),
                    adapter.getLocalString("Setting_Account_Tip_ChangeUserheadFailed"),
                    OConfirmFrame.ConfirmType.ERROR);
            }

        }else{
            // Local-only users update the pips user and notify the message centre with
            // "update_userinfo", the command notifyMessage refreshes on when it comes from
            // PipsUserManage.
            PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
            pipsUser.setUserhead(OFileTool.imageToBytes(bi));
            PipsUserManageService.getInstance().updateUser(pipsUser);
            PipsUserManageService.getInstance().notifyMessageCenter("update_userinfo");
        }
		
	}

	@Override
	public void notifyMessage(MessageNotifyEvent mne) {
	  	Message message=mne.getMessage();
    	NotifyUserPolicy npolicy=message.getNotifyUserPolicy();
    	int ntype= npolicy.getType();
    	BroadcastPolicy bpolicy=message.getBroadcastPolicy();
    	int bptype=bpolicy.getType();
    	switch (bptype) 
    	{
    		case 0:
    			if(ntype==0)
    			{
    				if(message.getSource().equals("PipsUserManage")&& message.getCommand().equals("update_userinfo")){
    					model.refreshHasDordeniaId();
    					view.refresh();
    					view.repaint();
    				}
    				
    			}
    		break;
    		default:
    		break;
    	}

		
	}

	@Override
	public void userStateChanged(UserChangedEvent event) {
		if (event.getId() == 1) {
			model.refreshHasDordeniaId();
			view.refresh();
			view.repaint();
		}
	}
}
