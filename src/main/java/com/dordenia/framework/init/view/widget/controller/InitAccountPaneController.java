/*
 * Handles the account page's buttons, text fields and tab switch during initial setup, covering
 * cloud login, registration, the service statement and restore from a backup folder.
 * actionPerformed dispatches on the action command; login and register first run the pane's field
 * checks, then call CloudUserManageService, map failing return codes to tips on specific fields,
 * and on success store the user in InitCache under "cache_cydowuser" before navigating. Navigation
 * from button actions goes through goToPage, which fires a NaviChangeEvent on the event thread
 * later. The three DocumentListener callbacks all route into textChanged for live validation, and
 * restore runs in order through chooseRecoverFile, recoverConfirm and BackupAndRestoreService.
 */
package com.dordenia.framework.init.view.widget.controller;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.init.constants.InitConstants;
import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.init.view.widget.InitAccountPane;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.sysmanage.service.BackupAndRestoreService;
import com.dordenia.framework.sysmanage.util.BackupAndRestoreUtil;
import com.dordenia.framework.tool.frame.HtmlViewerFrame;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.validate.OValidatePanel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;

import org.apache.log4j.Logger;

public class InitAccountPaneController extends InitBusinessPaneController implements ItemSelectionListener{

    private Logger logger = OriLog.getLogger(InitAccountPaneController.class);

    private InitAccountPane accountPane;
    private CloudUserManageService cloudUserManageService;
    /**
     * Component whose cursor shows the wait state; reassigned on every action and reset to the
     * default cursor on each exit path of login and register.
     */
    private JComponent cursorOwer;
    private UIAdapterUtil adapter;

    public InitAccountPaneController(InitAccountPane accountPane){
        this.accountPane = accountPane;
        adapter = UIAdapterUtil.getInstance();
        cloudUserManageService = CloudUserManageService.getInstance();
    }

    public void actionPerformed(ActionEvent e) {

        String cmd = e.getActionCommand();
        // The event source must be a JComponent or this cast throws ClassCastException before any
        // command is handled.
        cursorOwer = (JComponent) e.getSource();


        if(cmd.equals("forgetpassowrd")){

            // Page numbers passed to goToPage are forwarded unchanged in a NaviChangeEvent; their
            // meaning is decided by whatever handles that event.
            goToPage(3);

        }else if(cmd.equals("login_network_proxy")){

            goToPage(14);

        }else if(cmd.equals("login")){

            // Each check updates the pane's own tip; a false result ends the action before the
            // cursor changes or the network is touched.
            boolean checkUsername = accountPane.checkUsername();
            if(checkUsername==false)return;

            boolean checkPassword = accountPane.checkPasswordLogin();
            if(checkPassword==false)return;

            cursorOwer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            //network ready?
            boolean networkConnection = NetWorkManager.isInternetReachable();
            if(networkConnection==false){
                accountPane.getPasswordFieldLogin().setTipString(adapter.getGlobalString("CloudUser_Tip_NoNetwork"));
                accountPane.getPasswordFieldLogin().setTipIcon(OValidatePanel.TipIconType.ERR);
                cursorOwer.setCursor(null);
                return;
            }

            // The password is hashed once here and the same hashed value is both sent to the
            // server and stored on the cached user.
            String passwordEncrypt = DataStoreUtil.encryptStrBySHA256(accountPane.getPasswordLogin());

            JSONObject login = null;

            if(accountPane.isCheckMobilePhone()){
                //登陆账号类型为手机号登陆
                login = cloudUserManageService.loginByMobileToCloud(accountPane.getUsername(), passwordEncrypt);
            }else{
                login= cloudUserManageService.loginByUserIDToCloud(accountPane.getUsername(),passwordEncrypt);
            }


            // Only return code 1 counts as success; 800101 puts an error tip on the username
            // field, 800102 on the password field, and any other code shows the generic server
            // error on the password field.
            if(login.optInt("returncode")!=1){


                if (login.optInt("returncode")==800101) {
                    cursorOwer.setCursor(null);
                    accountPane.getTextUsername().setTipString(adapter.getGlobalString("CloudUser_Error_UsernameNotExistError"));
                    accountPane.getTextUsername().setTipIcon(OValidatePanel.TipIconType.ERR);
                    cursorOwer.setCursor(null);
                    return;
                }
                if (login.optInt("returncode")==800102) {
                    accountPane.getPasswordFieldLogin().setTipString(adapter.getGlobalString("CloudUser_Error_PasswordError"));
                    accountPane.getPasswordFieldLogin().setTipIcon(OValidatePanel.TipIconType.ERR);
                    cursorOwer.setCursor(null);
                    return;
                }

                accountPane.getPasswordFieldLogin().setTipString(adapter.getGlobalString("CloudUser_Error_ServerExecuteError"));
                accountPane.getPasswordFieldLogin().setTipIcon(OValidatePanel.TipIconType.ERR);
                cursorOwer.setCursor(null);
                return;
            }

            logger.info("login from cloud success");

            // The cached user comes from the server after login rather than from the form, with
            // only the hashed password filled in locally.
            DordeniaCloudUser dordeniaCloudUser = cloudUserManageService.getCurrentLogonUserFromCloud();
            dordeniaCloudUser.setPassword(passwordEncrypt);

            InitCache.putDataToCache("cache_cydowuser", dordeniaCloudUser);



            cursorOwer.setCursor(null);

            goToPage(1);

        }else if(cmd.equals("use")){

            goToPage(6);		//使用本地帐号登录
        }else if(cmd.equals("agree_userservice")){

            // The register button is enabled exactly while the agreement checkbox is ticked.
            boolean selected = this.accountPane.getCheckAgree().isSelected();

            this.accountPane.getButtonRegister().setEnabled(selected );

        }else if(cmd.equals("show_userservice")){

            showServiceStatement();

        }else if(cmd.equals("login_recover")){
            // The wait cursor only spans opening the folder chooser, since chooseRecoverFile
            // returns once the window is open and the restore itself starts later from the confirm
            // dialog.
            cursorOwer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            chooseRecoverFile();
            cursorOwer.setCursor(null);
        } else if(cmd.equals("register")){

            // Unlike login, register sets the wait cursor before the network and field checks, so
            // every early return below resets it.
            cursorOwer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            //network ready?
            boolean networkConnection = NetWorkManager.isInternetReachable();
            if(networkConnection==false){
                this.accountPane.getTextIdentifyCode().setTipString(adapter.getGlobalString("CloudUser_Tip_NoNetwork"));
                cursorOwer.setCursor(null);
                return;
            }

            boolean checkMobileFormat = accountPane.checkMobileFormat();
            if (checkMobileFormat==false) {
                cursorOwer.setCursor(null);
                return;
            }

            boolean checkPasswordFormat = accountPane.checkPasswordReg();
            if (checkPasswordFormat==false) {
                cursorOwer.setCursor(null);
                return;
            }

            // 校验确认密码
            boolean checkPasswordReFormat = accountPane.checkPasswordReReg();
            if (checkPasswordReFormat==false) {
                cursorOwer.setCursor(null);
                return;
            }

            // The SMS code is checked locally first: blank input, no code requested yet
            // (getSendsms null or empty), or a mismatch with the requested code each stop with a
            // tip before any server call.
            String identifyCode = this.accountPane.getTextIdentifyCode().getInputFiled().getText();
            if (identifyCode==null || identifyCode.trim().isEmpty()) {
                accountPane.getTextIdentifyCode().setTipString(adapter.getGlobalString("Login_Caption_InputSmsCode"));
                accountPane.getTextIdentifyCode().setTipIcon(OValidatePanel.TipIconType.ERR);
                cursorOwer.setCursor(null);
                return;
            }

            identifyCode = identifyCode.trim();

            if (this.accountPane.getSendsms()==null || this.accountPane.getSendsms().isEmpty()) {
                accountPane.getTextIdentifyCode().setTipString(adapter.getGlobalString("Login_Err_GoGetSms"));
                accountPane.getTextIdentifyCode().setTipIcon(OValidatePanel.TipIconType.ERR);
                cursorOwer.setCursor(null);
                return;
            }

            if (!this.accountPane.getSendsms().equals(identifyCode)) {
                accountPane.getTextIdentifyCode().setTipString(adapter.getGlobalString("Login_Err_Sms"));
                accountPane.getTextIdentifyCode().setTipIcon(OValidatePanel.TipIconType.ERR);
                cursorOwer.setCursor(null);
                return;
            }

            DordeniaCloudUser dordeniaCloudUser = new DordeniaCloudUser();
            String passwordEncrypt = DataStoreUtil.encryptStrBySHA256(this.accountPane.getPasswordReg());
            // The mobile number serves as both user name and mobile, which is why the follow-up
            // login uses loginByMobileToCloud.
            dordeniaCloudUser.setUserName(this.accountPane.getMobile());
            dordeniaCloudUser.setMobile(this.accountPane.getMobile());
            dordeniaCloudUser.setPassword(passwordEncrypt);

            JSONObject registerCloudUser = CloudUserManageService.getInstance().register(dordeniaCloudUser, identifyCode);

            // Return code 900801 tips the identify-code field, 800201 tips the mobile field, and
            // any other non-1 code shows the generic server error on the identify-code field.
            if(registerCloudUser.optInt("returncode") != 1){

                if(registerCloudUser.optInt("returncode") == 900801){

                    accountPane.getTextIdentifyCode().setTipString(adapter.getGlobalString("CloudUser_Error_IdentifyCodeFormatError"));
                    accountPane.getTextIdentifyCode().setTipIcon(OValidatePanel.TipIconType.ERR);

                    cursorOwer.setCursor(null);
                    return;

                }else if(registerCloudUser.optInt("returncode") == 800201){
                    accountPane.getTextMobilecode().setTipString(adapter.getGlobalString("CloudUser_RegError_MobileReged"));
                    accountPane.getTextMobilecode().setTipIcon(OValidatePanel.TipIconType.ERR);
                    cursorOwer.setCursor(null);
                    return;
                }else{
                    accountPane.getTextIdentifyCode().setTipString(adapter.getGlobalString("CloudUser_Error_ServerExecuteError"));
                    cursorOwer.setCursor(null);
                    return;
                }

            }

            // The server's "result" value is taken as the new user id and set on the local user
            // object before the automatic login.
            String userid = registerCloudUser.optString("result");

            logger.info("regist cydowid success : "+ userid);

            dordeniaCloudUser.setUserId(userid);

            //如果注册成功，直接登录
            JSONObject retObj = cloudUserManageService.loginByMobileToCloud(dordeniaCloudUser.getMobile(), dordeniaCloudUser.getPassword());

            // A failed login after registering is logged and shown; the flow stops on this page.
            if(retObj.optInt("returncode")!=1){
                logger.error("dordenia cloud user login failed : "+ retObj.optInt("returncode") + " " + retObj.optString("returnmsg"));
                accountPane.getTextIdentifyCode().setTipString(adapter.getGlobalString("CloudUser_Error_ServerExecuteError"));
                cursorOwer.setCursor(null);
                return;
            }

            // Unlike the login path, the cached user here is the locally built object carrying the
            // mobile, hashed password and returned user id.
            InitCache.putDataToCache("cache_cydowuser", dordeniaCloudUser);

            cursorOwer.setCursor(null);

            goToPage(7);

        }
    }

    /**
     * invokeLater defers the navigation until the current event finishes, so cursor resets and
     * other work in actionPerformed complete before the page changes; pagetype is final so the
     * anonymous Runnable can capture it.
     */
    private void goToPage(final int pagetype){
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {

                NaviChangeEvent event = new NaviChangeEvent(pagetype);

                accountPane.fireNavigationChanged(event);
            }
        });
    }

    private void showServiceStatement(){
        // The statement document is shown in a viewer sized by the global large-dialog width and
        // height, with setLockSystem set before opening.
        int width = adapter.getGlobalBaseSize("DIALOG_LARGE_WIDTH");
        int height = adapter.getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
        HtmlViewerFrame frame = new HtmlViewerFrame(adapter.getGlobalString("Reg_Title_UserService"), width, height
                ,adapter.getGlobalDocument("cloudservice_statement.txt"));
        frame.setLockSystem(true);
        frame.open();
    }

    public void insertUpdate(DocumentEvent e) {
        textChanged(e.getDocument());
    }

    public void removeUpdate(DocumentEvent e) {
        textChanged(e.getDocument());
    }

    public void changedUpdate(DocumentEvent e) {
        textChanged(e.getDocument());
    }

    /**
     * Identifies the edited field by comparing document instances; the first match triggers only
     * that field's live check, and documents from any other field are ignored.
     */
    public void textChanged(Document doc){

        if(doc.equals(this.accountPane.getTextUsername().getInputFiled().getDocument()))
            accountPane.checkUsernameWhenInput();
        else if(doc.equals(accountPane.getPasswordFieldLogin().getInputFiled().getDocument()))
            accountPane.checkPasswordLoginWhenInput();
        else if(doc.equals(accountPane.getTextMobilecode().getInputFiled().getDocument()))
            accountPane.checkMobileFormatWhenInput();
        else if(doc.equals(accountPane.getPasswordFieldReg().getInputFiled().getDocument()))
            accountPane.checkPasswordRegWhenInput();
        else if(doc.equals(accountPane.getPasswordFieldRe().getInputFiled().getDocument()))
            accountPane.checkPasswordReRegWhenInput();
        else if(doc.equals(accountPane.getTextIdentifyCode().getInputFiled().getDocument()))
            accountPane.checkIdentifyCodeWhenInput();
    }

    /**
     * Tab index 0 selects the login view and every other index selects registration; unlike
     * goToPage, this event is fired immediately on the calling thread.
     */
    public void itemValueChanged(ItemSelectionEvent ise){
        int index = ise.getIndex();
        NaviChangeEvent event = null;
        if(index == 0){
            event = new NaviChangeEvent(InitConstants.ACTION_TYPE_TOLOGIN);
        }else{
            event=new NaviChangeEvent(InitConstants.ACTION_TYPE_TOREG);
        }
        accountPane.fireNavigationChanged(event);
    }
    /** * 选择路径进行恢复. */

    public void chooseRecoverFile(){

        // The chooser is set for single folder selection, so only the first selected item is used
        // when the window completes.
        OLocalSelectFilesWindow chooseFrame = new OLocalSelectFilesWindow(adapter.getGlobalString("Init_Title_ChooseRecoverFile"));

        chooseFrame.setIconifiable(false);

        chooseFrame.setFrameIconShowed(false);

        chooseFrame.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FOLDER);

        chooseFrame.setMultipleChoice(false);

        chooseFrame.setIshasTip(true);

        chooseFrame.setTipText(adapter.getGlobalString("BackupAndRestore_Choose_Recover_File_Tip"), false);

        chooseFrame.naviToDefaultPath();

        chooseFrame.addWindowListener(new OLocalSelectFilesWindowListener() {

            public void actionCompleted(OLocalSelectFilesWindowEvent e) {

                String path = e.getPath();
                List<FileItem> files = e.getFiles();

                // A null or empty selection does nothing; otherwise the full path is the chosen
                // directory, the platform separator and the item name.
                if(files != null && !files.isEmpty()){
                    final String fullRecoverPath = path + Utils.FILE_SEPARATOR + files.get(0).getName();
                    String checkRecoverPath = BackupAndRestoreUtil.checkRecoverPath(fullRecoverPath);
                    // An empty result from checkRecoverPath lets the flow go on to the confirm
                    // dialog; any other text is treated as a message and shown in an alert.
                    if(checkRecoverPath.isEmpty()){
                        recoverConfirm(fullRecoverPath);
                    }else{
                        alert(checkRecoverPath);
                    }
                }
            }

        });

        chooseFrame.setLockSystem(true);

        chooseFrame.open();
    }
    /** * 恢复确认. */
    public void recoverConfirm(final String fullRecoverPath){

        // The dialog is an anonymous subclass whose btnOkClick override starts the restore; the
        // fullRecoverPath parameter is final so that override can capture it.
        OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert")
                ,"", adapter.getGlobalString("Init_Label_StartRecoverConfirm")
                , OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true,true,false},false, false){

            public void btnOkClick() {

                // The dialog closes before the restore file is set and the restore starts.
                close();

                BackupAndRestoreService backupAndRestoreService = BackupAndRestoreService.getInstance();
                backupAndRestoreService.setRestoreFile(fullRecoverPath);
                backupAndRestoreService.startRestore();
            }
        };
        // The yes button is relabeled with the recover caption after construction and before
        // opening.
        confirm.getBtnYes().setText(adapter.getGlobalString("Init_Button_Recover"));
        confirm.setLockSystem(true);
        confirm.open();
    }
    /**
     * 提示框.
     *
     * @param msg
     */
    public void alert(String msg){

        // Shows msg in an alert with the global alert title and sets setLockSystem before opening.
        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert")
                , "", msg);
        alert.setLockSystem(true);
        alert.open();
    }

}
