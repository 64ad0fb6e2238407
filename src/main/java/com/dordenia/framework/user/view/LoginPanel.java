/*
 * Shows a login form: a username field that takes a mobile number or a cloud ID, a password field,
 * a forgot-password link, login and register buttons, and a tip label, stacked top to bottom.
 * Buttons and the link report to actionPerformed. For most controls it passes a navigation command
 * on to the panel's own listeners. For login it validates input, checks that the internet is
 * reachable, hashes the password with SHA-256 and calls the cloud login that matches the detected
 * username type. Typing in either field goes through the DocumentListener callbacks, which clear
 * old tips and re-validate quietly. The username, password and checkMobilePhone fields are written
 * by the validators and read by the login step, so validation must run first.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.cloud.push.CloudPushManager;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.sync.PipsCloudSyncService;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonLevel;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonUsage;
import com.dordenia.framework.widget.basic.validate.OValidatePanel.TipIconType;
import com.dordenia.framework.widget.basic.validate.OValidatePasswordField;
import com.dordenia.framework.widget.basic.validate.OValidateTextField;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Serves as both the click listener and the document listener for its own controls. Results go out
 * through fireActionPerformed as the command strings go_forgetpwd_sendsms, loginsuccess,
 * complete_login and go_register.
 */
public class LoginPanel extends OActionPanel implements ActionListener, DocumentListener
{
    
    private OValidateTextField textMobilecode;
    
    private OValidatePasswordField passwordField;
    
    private OHref hrefForgetpwd;
    
    private OButtonEx buttonLogin;
    
    private OButtonEx buttonRegister;
    
    /**
     * Trimmed username from the most recent validation; the login request reads it.
     */
    private String username;
    
    /**
     * Raw password text from the most recent validation; it is hashed before it is sent.
     */
    private String password;
    
    /**
     * True when the most recent username matched the mobile format; it decides between
     * loginByMobileToCloud and loginByUserIDToCloud.
     */
    private boolean checkMobilePhone;
    
    private JLabel labelTipWhyReg;
    
    public LoginPanel()
    {
        this.log = OriLog.getLogger(this.getClass());
        init();
    }
    
    /**
     * Builds the controls and wires the listeners. Both text fields report document changes to
     * this panel. Each clickable control carries the command that actionPerformed dispatches on:
     * forgetpwd, next for login and last for register. Positions are assigned later in layout.
     */
    private void init()
    {
        this.textMobilecode = new OValidateTextField();
        
        this.textMobilecode.getInputFiled().setCaption(
                this.adapter.getGlobalString("CloudUser_Caption_Username"));
        this.textMobilecode.getInputFiled().getDocument()
                .addDocumentListener(this);
        this.passwordField = new OValidatePasswordField();
        this.passwordField.getInputFiled().setCaption(
                this.adapter.getGlobalString("CloudUser_Caption_Password"));
        this.passwordField.getInputFiled().getDocument()
                .addDocumentListener(this);
        this.hrefForgetpwd = new OHref(
                this.adapter.getGlobalString("Login_Button_ForgetPwd"));
        this.hrefForgetpwd.setActionCommand("forgetpwd");
        this.hrefForgetpwd.addActionListener(this);
        this.buttonLogin = new OButtonEx(
                this.adapter.getGlobalString("Login_Button_Login"),
                ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
        this.buttonLogin.setActionCommand("next");
        this.buttonLogin.addActionListener(this);
        this.buttonRegister = new OButtonEx(
                this.adapter.getGlobalString("Login_Button_GoReg"),
                ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
        this.buttonRegister.setActionCommand("last");
        this.buttonRegister.addActionListener(this);
        // Wrapping the text in html lets the JLabel break it over several lines; layout gives it
        // two lines of height.
        this.labelTipWhyReg = new JLabel("<html>"
                + this.adapter.getGlobalString("Reg_Tip_WhyReg") + "<html>");
        this.labelTipWhyReg.setFont(this.fontTip);
        this.add(this.textMobilecode);
        this.add(this.passwordField);
        this.add(this.hrefForgetpwd);
        this.add(this.buttonLogin);
        this.add(this.buttonRegister);
        this.add(this.labelTipWhyReg);
        
    }
    
    /**
     * Stacks the controls vertically with a left and a right margin of ten space units each, so
     * the content width is the parent width minus twenty units. For example, with space 4 and a
     * 400-pixel parent, each margin is 40 and contentW is 320. The two validated fields are
     * widened by their icon area so the tip icon sits past the content column.
     */
    @Override
    protected void layout(Container parent)
    {
        int width = parent.getWidth();
        int height = parent.getHeight();
        int leftMarign = this.space * 10;
        int offsetx = leftMarign;
        int offsety = this.space * 10;
        int contentW = width - leftMarign * 2;
        this.textMobilecode.setBounds(offsetx, offsety, contentW
                + this.textMobilecode.getIconAreaWidth(),
                this.textMobilecode.getDefaultHeight());
        offsety += this.textMobilecode.getDefaultHeight();
        offsety += this.space;
        this.passwordField.setBounds(offsetx, offsety, contentW
                + this.passwordField.getIconAreaWidth(),
                this.passwordField.getDefaultHeight());
        offsety += this.passwordField.getDefaultHeight();
        offsety += this.space;
        int hrefW = this.adapter.getStringW(this.hrefForgetpwd.getFont(),
                this.hrefForgetpwd.getText());
        // Right-aligns the link with the content column by placing it at offsetx + contentW minus
        // its measured text width.
        this.hrefForgetpwd.setBounds(offsetx + contentW - hrefW, offsety,
                hrefW, this.adapter.getStringH(this.hrefForgetpwd.getFont()));
        offsety += this.hrefForgetpwd.getBounds().height;
        // A gap of ten units separates the input block from the buttons, against one unit between
        // the fields.
        offsety += this.space * 10;
        this.buttonLogin.setBounds(offsetx, offsety, contentW,
                this.buttonLogin.getDefaultSize().height);
        offsety += this.buttonLogin.getBounds().height;
        offsety += this.space * 2;
        this.buttonRegister.setBounds(offsetx, offsety, contentW,
                this.buttonRegister.getDefaultSize().height);
        offsety += this.buttonRegister.getBounds().height;
        offsety += this.space * 4;
        int strH = this.adapter.getStringH(this.labelTipWhyReg.getFont());
        // Height of two text lines, to match the wrapped html tip.
        this.labelTipWhyReg.setBounds(offsetx, offsety, contentW, strH * 2);
        
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        // The clicked control; during login its cursor shows the wait state.
        JComponent comp = (JComponent) e.getSource();
        if (cmd.equals("forgetpwd"))
        {
            this.fireActionPerformed(new ActionEvent(this, 0,
                    "go_forgetpwd_sendsms"));
        }
        else if (cmd.equals("next"))
        {
            // The validators store username, checkMobilePhone and password in fields, and each
            // failure already sets its own tip, so this method only returns.
            boolean checkUsername = checkUsername();
            if (!checkUsername)
            {
                return;
            }
            boolean checkPassword = checkPassword();
            if (!checkPassword)
            {
                return;
            }
            // The wait cursor goes up before the blocking reachability check and login call; each
            // branch below resets it with setCursor(null).
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            boolean networkConnection = NetWorkManager.isInternetReachable();
            if (!networkConnection)
            {
                this.passwordField.setTipString(this.adapter
                        .getGlobalString("CloudUser_Tip_NoNetwork"));
                this.passwordField.setTipIcon(TipIconType.ERR);
                comp.setCursor(null);
                return;
            }
            // The server receives only the SHA-256 digest, and the same digest is later stored on
            // the cloud user.
            String passwordEncrypt = DataStoreUtil.encryptStrBySHA256(password);
            JSONObject login = null;
            if (this.checkMobilePhone)
            {
                login = this.cloudUserManageService.loginByMobileToCloud(
                        this.username, passwordEncrypt);
            }
            else
            {
                login = this.cloudUserManageService.loginByUserIDToCloud(
                        this.username, passwordEncrypt);
            }
            // Return code 1 is success. 800101 is shown as an unknown username and 800102 as a
            // wrong password; any other code is shown as a server error.
            if (login.optInt("returncode") == 1)
            {
                // Fetches the logged-on user from the cloud and makes it current. Province, city,
                // program flag, vCard flag, birthday, calendar type and gender are then copied
                // from the local user onto it.
                DordeniaCloudUser dordeniaCloudUser = this.cloudUserManageService
                        .getCurrentLogonUserFromCloud();
                this.cloudUserManageService.setCurrentUser(dordeniaCloudUser);
                
                PipsUser pipsUser = PipsUserManageService.getInstance()
                        .getCurrentUser();
                dordeniaCloudUser.setProvince(pipsUser.getProvince());
                dordeniaCloudUser.setCity(pipsUser.getCity());
                dordeniaCloudUser.setJoinUserExpeProgram(pipsUser
                        .getJoinUserExpeProgram());
                dordeniaCloudUser.setvCardCreated(pipsUser.getvCardCreated());
                dordeniaCloudUser.setBirthday(pipsUser.getBirthday());
                dordeniaCloudUser.setCalendarType(pipsUser.getCalendarType());
                dordeniaCloudUser.setGender(pipsUser.getGender());
                dordeniaCloudUser.setPassword(passwordEncrypt);
                
                // These flags record whether the local user changed and must be saved through
                // updateUser.
                boolean needUpdUsername = false;
                boolean needUpdUserhead = false;
                // Only a non-empty cloud full name overwrites the local full name and user name; a
                // null or empty one leaves them as they are.
                if (dordeniaCloudUser.getFullName() != null
                        && !dordeniaCloudUser.getFullName().isEmpty())
                {
                    pipsUser.setFullName(dordeniaCloudUser.getFullName());
                    pipsUser.setUserName(pipsUser.getFullName());
                    needUpdUsername = true;
                }
                if (dordeniaCloudUser.getUserhead() == null)
                {
                    // 上传头像
                    dordeniaCloudUser.setUserhead(pipsUser.getUserhead());
                    this.cloudUserManageService
                            .updateUserHeadToCloud(pipsUser.getUserhead());
                }
                else
                {
                    // 更新头像
                    pipsUser.setUserhead(dordeniaCloudUser.getUserhead());
                    needUpdUserhead = true;
                }
                
                // 同步手机号码
                pipsUser.setMobileNo(dordeniaCloudUser.getMobile());
                
                // A changed mobile number alone does not trigger a save; only a name or head
                // change does.
                if (needUpdUsername || needUpdUserhead)
                {
                    this.pipsUserManageService.updateUser(pipsUser);
                }
                
                // Stores the merged cloud user locally before the push subscriptions are renewed
                // for its user ID.
                this.cloudUserManageService.addUserToLocal(dordeniaCloudUser);
                
                // 重新订阅PipsPush
                PushService.getInstance().reSubscribePush();
                CloudPushManager.getInstance().startSubscribe(dordeniaCloudUser.getUserId());
                
                // Pulls user information from the cloud, then pushes the client activity record
                // up.
                this.cloudUserManageService.syncUserInfosFromCloud();
                this.cloudUserManageService
                        .syncClientActivityRecordToCloud();
                // Looked up while the panel is still inside its frame, because the complete_login
                // event fired below makes the owning frame close. It is used at the end by
                // showUserDeviceRoleFrame.
                OBaseFrame lockFrame = FrameUtil.getParentFrame(this)
                        .getLockFrame();
                // 立即同步
                PipsCloudSyncService.getInstance().syncSensestruNow();

                // 将ID写入本地联系人信息中
                addDordeniaIDToVcard(dordeniaCloudUser.getUserId());

                // Notifies user-state listeners first, then emits loginsuccess and complete_login
                // in that order.
                this.cloudUserManageService.fireUserStateChanged(
                        new UserChangedEvent(1, null));
                this.fireActionPerformed(new ActionEvent(this, 0,
                        "loginsuccess"));
                comp.setCursor(null);
                this.fireActionPerformed(new ActionEvent(this, 0,
                        "complete_login"));

                this.cloudUserManageService.showUserDeviceRoleFrame(false,
                        lockFrame);
            }
            else if (login.optInt("returncode") == 800101)
            {
                comp.setCursor(null);
                // An unknown-username error is shown on the username field; every other login
                // failure is shown on the password field.
                this.textMobilecode
                        .setTipString(
                                this.adapter
                                        .getGlobalString("CloudUser_Error_UsernameNotExistError"));
                this.textMobilecode.setTipIcon(TipIconType.ERR);
            }
            else if (login.optInt("returncode") == 800102)
            {
                this.passwordField.setTipString(this.adapter
                        .getGlobalString("CloudUser_Error_PasswordError"));
                this.passwordField.setTipIcon(TipIconType.ERR);
                comp.setCursor(null);
            }
            else
            {
                this.passwordField.setTipString(this.adapter
                        .getGlobalString("CloudUser_Error_ServerExecuteError"));
                this.passwordField.setTipIcon(TipIconType.ERR);
                comp.setCursor(null);
            }
            
        }
        else if (cmd.equals("last"))
        {
            this.fireActionPerformed(new ActionEvent(this, 0, "go_register"));
        }
    }
    
    /**
     * Asks the contacts service, through the service bus, to store the cloud ID in the local
     * vCard. Any exception is logged and turns into false, including a result that cannot be cast
     * to Boolean. The login flow ignores the return value.
     */
    public boolean addDordeniaIDToVcard(String cydowid)
    {
        try
        {
            JSONObject Info = new JSONObject();
            Info.put("cydowid", cydowid);
            return (Boolean) Service.execute(
                    "OriContactsService.addDordeniaIDToVcard", Info, true);
        }
        catch (Exception ex)
        {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * All three document callbacks funnel into textChanged, so any insert, removal or attribute
     * change re-validates the field.
     */
    @Override
    public void insertUpdate(DocumentEvent e)
    {
        textChanged(e.getDocument());
    }
    
    @Override
    public void removeUpdate(DocumentEvent e)
    {
        textChanged(e.getDocument());
    }
    
    @Override
    public void changedUpdate(DocumentEvent e)
    {
        textChanged(e.getDocument());
    }
    
    /**
     * Finds the field by comparing the event's document with each field's document; other
     * documents are ignored.
     */
    public void textChanged(Document doc)
    {
        if (doc.equals(this.textMobilecode.getInputFiled().getDocument()))
        {
            this.checkUsernameWhenInput();
        }
        else if (doc.equals(this.passwordField.getInputFiled().getDocument()))
        {
            this.checkPasswordLoginWhenInput();
        }
    }
    
    /**
     * Strict check run on login. Blank input, or input that is neither a mobile number nor a cloud
     * ID, sets an error tip and returns false. For example, a value of three spaces fails as
     * blank. A valid value is trimmed and marked OK.
     */
    private boolean checkUsername()
    {
        this.username = this.textMobilecode.getInputFiled().getText();
        if (this.username == null || this.username.trim().isEmpty())
        {
            this.textMobilecode.setTipString(this.adapter
                    .getGlobalString("CloudUser_Error_UsernameNull"));
            this.textMobilecode.setTipIcon(TipIconType.ERR);
            return false;
        }
        this.username = this.username.trim();
        // The mobile-format result is kept in a field because it picks the login call later on.
        this.checkMobilePhone = UserCloudFrameFactory
                .checkMobilePhone(this.username);
        boolean checkDordeniaID = UserCloudFrameFactory
                .checkDordeniaCloudID(this.username);
        if (!checkMobilePhone && !checkDordeniaID)
        {
            this.textMobilecode.setTipString(this.adapter
                    .getGlobalString("CloudUser_Error_UsernameFormatError"));
            this.textMobilecode.setTipIcon(TipIconType.ERR);
            return false;
        }
        this.textMobilecode.setTipString("");
        this.textMobilecode.setTipIcon(TipIconType.OK);
        return true;
    }
    
    /**
     * The password is not trimmed, so spaces count as content; only a zero-length password fails.
     */
    private boolean checkPassword()
    {
        this.password = new String(this.passwordField.getInputFiled()
                .getPassword());
        if (this.password.isEmpty())
        {
            this.passwordField.setTipString(this.adapter
                    .getGlobalString("CloudUser_Caption_Password"));
            this.passwordField.setTipIcon(TipIconType.ERR);
            return false;
        }
        this.passwordField.setTipString("");
        this.passwordField.setTipIcon(TipIconType.NULL);
        return true;
    }
    
    /**
     * Quiet variant run on each keystroke. It clears any previous tip and marks OK only for a
     * valid username, with no error shown for blank or badly formatted input. It also refreshes
     * username and checkMobilePhone.
     */
    public boolean checkUsernameWhenInput()
    {
        this.textMobilecode.setTipString("");
        this.textMobilecode.setTipIcon(TipIconType.NULL);
        this.username = this.textMobilecode.getInputFiled().getText();
        if (this.username == null || this.username.trim().isEmpty())
        {
            return false;
        }
        this.username = this.username.trim();
        this.checkMobilePhone = UserCloudFrameFactory
                .checkMobilePhone(this.username);
        boolean checkDordeniaID = UserCloudFrameFactory
                .checkDordeniaCloudID(this.username);
        if (!checkMobilePhone && !checkDordeniaID)
        {
            return false;
        }
        this.textMobilecode.setTipString("");
        this.textMobilecode.setTipIcon(TipIconType.OK);
        return true;
        
    }
    
    /**
     * Clears the password tip while the user types and refreshes the password field. It returns
     * whether the password is non-empty and shows no error.
     */
    public boolean checkPasswordLoginWhenInput()
    {
        this.passwordField.setTipString("");
        this.passwordField.setTipIcon(TipIconType.NULL);
        this.password = new String(this.passwordField.getInputFiled()
                .getPassword());
        if (this.password.isEmpty())
        {
            return false;
        }
        return true;
    }
    
}
