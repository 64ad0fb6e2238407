/*
 * Controls the account settings page. actionPerformed maps button commands to dialogs for the
 * avatar, name, login, mobile number, password, devices and cloud space. Accounts with a Dordenia
 * id must pass a network check first. procSelectedImage receives the chosen avatar and saves it to
 * the cloud and local stores, or only locally for accounts without an id. notifyMessage and
 * userStateChanged refresh the model's id flag and then the view, so the page follows account
 * changes made elsewhere. The model and view must be set before any event arrives.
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

public class DordeniaAccountSettingPageController implements ActionListener,HeadImageChangeHandler,MessageNotifyListener, UserChangedListener {
    private Logger log = OriLog.getLogger(DordeniaAccountSettingPageController.class);

    private DordeniaAccountSettingPageModel model;
    private DordeniaAccountSettingPage view;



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
     * Dispatches on the action command string. Unmatched commands are ignored. Branches that set a
     * cursor need the event source to be a JComponent, because component stays null otherwise.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        JComponent component = null;
        if(e.getSource() instanceof JComponent){
            component = (JComponent) e.getSource();
        }
        if(cmd.equals("update_userhead")){
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The network is checked only for accounts with a Dordenia id, so local-only accounts
            // continue offline. Every return path resets the cursor.
            if(model.isHasDordeniaId() && !checkNetwork()) {
                component.setCursor(null);
                return;
            }
            component.setCursor(null);
            //弹出截头像页面
            String title = adapter.getGlobalString("Global_HeadCut_Dialog_Title");
            // This controller is passed as the handler, and procSelectedImage below receives the
            // cropped image. The current avatar is handed over as a BufferedImage.
            view.getUserhead().
                    chooseHeadIcon(title,(BufferedImage) view.getUserhead().getImage(), this);
        }else if(cmd.equals("update_username")){
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if(model.isHasDordeniaId() && !checkNetwork()) {
                component.setCursor(null);
                return;
            }
            component.setCursor(null);

            //修改用户名
            String username = "";
            // The name comes from the cloud user for accounts with an id, and from the local user
            // otherwise.
            if(model.isHasDordeniaId()){
                username = CloudUserManageService.getInstance().getCurrentUser().getFullName();
            }else{
                username = PipsUserManageService.getInstance().getCurrentUser().getFullName();
            }
            UpdateUsernameFrame frame = new UpdateUsernameFrame(username);
            frame.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only the frame's "success" command shows the confirmation. Other commands,
                    // such as a cancel, are ignored.
                    if(e.getActionCommand().equals("success")){
                        LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"),
                                adapter.getLocalString("Setting_Account_Tip_ChangeUsernameSuccess"),
                                OConfirmFrame.ConfirmType.OK);
                    }
                }
            });
            LayoutUtil.showFrame(frame,true);
        }else if(cmd.equals("login")){
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if(model.isHasDordeniaId() && !checkNetwork()) {
                component.setCursor(null);
                return;
            }
            component.setCursor(null);

            //弹出登录页面
            LoginRegisterFrame frame = new LoginRegisterFrame();
            LayoutUtil.showFrame(frame,true);
        }else if(cmd.equals("update_mobile")){
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if(model.isHasDordeniaId() && !checkNetwork()) {
                component.setCursor(null);
                return;
            }
            component.setCursor(null);

            //修改手机号码
            //输入密码框
            final PasswordInputFrame frame = new PasswordInputFrame();
            frame.setTitle(adapter.getLocalString("Setting_Account_Btn_Mobile"));
            frame.getBtnYes().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JComponent comp = (JComponent)e.getSource();
                    comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    //校验用户输入的登录密码
                    String password = frame.getPassword();
                    // The password is hashed before the cloud login. The same hash is later given
                    // to UpdateMobileFrame, so the plain text is not passed on.
                    password = DataStoreUtil.encryptStrBySHA256(password);

                    JSONObject loginByUserIDToCloud = CloudUserManageService.getInstance().loginByUserIDToCloud(CloudUserManageService.getInstance().getCurrentUser().getUserId(), password);
                    boolean loginRet = false;
                    // Only returncode 1 counts as success. A missing code reads as 0 through
                    // optInt and is treated as a failure.
                    if( loginByUserIDToCloud.optInt("returncode")  == 1){
                        loginRet = true;
                    }
                    //密码校验失败
                    if(!loginRet ) {
                        OriLog.getLogger(getClass()).info("Input LoginPassword Error In OISEditor");
                        frame.setTipString(adapter.getGlobalString("Login_Err_PwdInput"));
                        comp.setCursor(null);
                        return;
                    }

                    comp.setCursor(null);
                    frame.close();
                    OriLog.getLogger(getClass()).info("Update Mobile:Input LoginPassword Success.");
                    UpdateMobileFrame frameUpdateMobile = new UpdateMobileFrame(password);
                    // Registering this controller means UpdateMobileFrame's commands come back
                    // through actionPerformed, where "updatemobile_success" shows the alert below.
                    frameUpdateMobile.addActionListener(DordeniaAccountSettingPageController.this);
                    LayoutUtil.showFrame(frameUpdateMobile, true);
                }
            });
            frame.getBtnNo().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    frame.close();
                }
            });
            LayoutUtil.showFrame(frame,true);
        }else if(cmd.equals("updatemobile_success")){
            //提示修改手机成功
            SettingFrame settingFrame = SettingCache.getSettingFrame();
            OConfirmFrame alert = new OConfirmFrame( adapter.getGlobalString("Global_Title_Alert"),
                    settingFrame.getFrameClass(),
                    adapter.getLocalString("Setting_Account_Tip_ChangeMobileSuccess"), OConfirmFrame.ConfirmType.OK,new boolean[]{true,false,false},false,true);
            alert.setBottomTipMsg(adapter.getLocalString("Setting_Account_Tip_ChangeMobileSuccess_Bottom"));
            alert.open();
            alert.lockFrame(settingFrame);
        }else if(cmd.equals("update_password")){
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if(model.isHasDordeniaId() && !checkNetwork()) {
                component.setCursor(null);
                return;
            }
            component.setCursor(null);

            //修改密码
            final ForgetpwdFrame frame = new ForgetpwdFrame();
            frame.setFrameIconShowed(true);
            frame.setTitle(adapter.getLocalString("Set_Title_UpdatePassword"));
            frame.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Only "complete_forgetpwd" acts. The new encrypted password is stored on the
                    // current cloud user, who then logs in again by mobile number with it.
                    if (e.getActionCommand().equals("complete_forgetpwd")) {
                        CloudUserManageService cloudUserManageService = null;
                        cloudUserManageService = CloudUserManageService
                                .getInstance();
                        DordeniaCloudUser dordeniaCloudUser = cloudUserManageService.getCurrentUser();
                        dordeniaCloudUser.setPassword(frame.getEncryptNewPass());//修改密码后用户重新登录
                        JSONObject retObj = cloudUserManageService.loginByMobileToCloud(dordeniaCloudUser.getMobile(), frame.getEncryptNewPass());
                        // A failed re-login is only logged. The user with the new password is
                        // still written to the local store on the next step.
                        if (retObj.optInt("returncode") != 1) {
                            log.error("dordenia cloud user login failed : " + retObj.optInt("returncode") + " " + retObj.optString("returnmsg"));
                        }
                        cloudUserManageService.updateUserToLocal(dordeniaCloudUser);
                    }
                }
            });
            LayoutUtil.showFrame(frame, true);
        }else if(cmd.equals("check_device")){
            // These three commands open views directly, with no network check and no cursor
            // change.
            view.showDeviceList(adapter.getLocalString("Setting_Title_Device"));
        }else if(cmd.equals("intro_device")){
            DordeniaAccountSettingPage.showDeviceHelp(adapter.getLocalString("Setting_Title_DeviceHelp"), "DeviceHelp.html",
                    FrameUtil.getParentFrame(view));
        }else if(cmd.equals("check_cloudspace")){
            view.showCloudSpace(FrameUtil.getParentFrame(view));
        }
    }

    /**
     * Returns the reachability result. When offline, it also opens a no-network tip that uses the
     * settings frame's class and locks that frame.
     */
    private boolean checkNetwork() {
        boolean networkConnection= NetWorkManager.isInternetReachable();
        if(!networkConnection) {
            OBaseFrame createNoNetworkTipFrame = UserCloudFrameFactory
                    .createNoNetworkTipFrame();
            createNoNetworkTipFrame.setFrameClass(SettingCache.getSettingFrame().getFrameClass());
            createNoNetworkTipFrame.lockFrame(SettingCache.getSettingFrame());
            createNoNetworkTipFrame.open();
        }
        return networkConnection;
    }

    /**
     * The new image is shown at once, before and regardless of the upload result. An account with
     * a Dordenia id uploads the image bytes. The local cloud user, the local user, the friend list
     * and the user listeners are updated only when the upload returns code 1.
     */
    public void procSelectedImage(BufferedImage bi) {
        view.getUserhead().setImage(bi);
        if(model.isHasDordeniaId()){
            DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
            cloudUser.setUserhead(OFileTool.imageToBytes(bi));
            JSONObject updateUserToCloud = CloudUserManageService.getInstance().updateUserHeadToCloud(OFileTool.imageToBytes(bi));
            if( updateUserToCloud.optInt("returncode") == 1){
                CloudUserManageService.getInstance().updateUserToLocal(cloudUser);
                PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
                pipsUser.setUserhead(OFileTool.imageToBytes(bi));
                PipsUserManageService.getInstance().updateUser(pipsUser);
                //刷新好友页面的用户头像信息
                SocialNetService.getInstance().refreshUsersFromCloudByUserId(cloudUser.getUserId());
                // Event id 1 is the id that userStateChanged checks, so listening pages reload the
                // id flag and repaint.
                CloudUserManageService.getInstance().fireUserStateChanged(new UserChangedEvent(1, null));
            } else {
                OriLog.getLogger(getClass()).error("update userhead failed");
                // On failure only an error alert is shown. The local stores keep the old avatar.
                LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"),
                        adapter.getLocalString("Setting_Account_Tip_ChangeUserheadFailed"),
                        OConfirmFrame.ConfirmType.ERROR);
            }
        }else{
            // An account without a Dordenia id saves the avatar only to the local user. It then
            // posts "update_userinfo", the command notifyMessage reacts to.
            PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
            pipsUser.setUserhead(OFileTool.imageToBytes(bi));
            PipsUserManageService.getInstance().updateUser(pipsUser);
            PipsUserManageService.getInstance().notifyMessageCenter("update_userinfo");
        }
    }

    /**
     * Acts only when both the broadcast and notify policy types are 0 and the message is
     * "update_userinfo" from "PipsUserManage". All other messages fall through the switches
     * untouched.
     */
    public void notifyMessage(MessageNotifyEvent mne) {
        Message message = mne.getMessage();

        //msg attribute
        NotifyUserPolicy npolicy = message.getNotifyUserPolicy();
        int ntype = npolicy.getType();
        BroadcastPolicy bpolicy = message.getBroadcastPolicy();
        int bptype = bpolicy.getType();

        switch (bptype) {
            case 0:
                switch (ntype) {
                    case 0:
                        if(message.getSource().equals("PipsUserManage")&&message.getCommand().equals("update_userinfo")){
                            // The id flag is refreshed before the view, so refresh draws from the
                            // updated model.
                            model.refreshHasDordeniaId();
                            view.refresh();
                            view.repaint();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Only event id 1 triggers a refresh. procSelectedImage fires that id after a successful
     * avatar upload.
     */
    public void userStateChanged(UserChangedEvent event) {
        if(event.getId() == 1){
            model.refreshHasDordeniaId();
            view.refresh();
            view.repaint();
        }
    }
}
