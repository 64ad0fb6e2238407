/*
 * Runs the account pane of the init flow: it dispatches button commands by their action command
 * string, checks login and registration input, calls the cloud user service, and on success stores
 * the user in the init cache before switching pages. Page switches fire a NaviChangeEvent with a
 * numeric page type on the pane, queued on the Swing event queue by goToPage. Document events from
 * the pane's fields go through textChanged to per-field live checks, and an item selection picks
 * between the restore and new-data pages. The recover command opens a folder chooser, checks the
 * chosen path and, after confirmation, hands it to the backup-and-restore service.
 */
package com.dordenia.framework.init.view.widget.controller;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.init.view.widget.InitAccountPane;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.sync.PipsCloudSyncService;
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

/**
 *
 * InitAccountPaneController
 *
 */
public class InitAccountPaneController extends InitBusinessPaneController implements ItemSelectionListener {
	private Logger logger = OriLog.getLogger(InitAccountPaneController.class);
	private InitAccountPane accountPane;
	private CloudUserManageService cloudUserManageService;
	/**
	 * Component that fired the latest action, replaced on every actionPerformed; it gets the wait
	 * cursor during slow steps and a null cursor afterwards, so it inherits its parent's cursor
	 * again.
	 */
	private JComponent cursorOwer;

	private UIAdapterUtil adapter;

	/**
	 * Only stores the pane and the two singletons; no listeners are registered here.
	 */
	public InitAccountPaneController(InitAccountPane accountPane){
		this.accountPane = accountPane;
		adapter = UIAdapterUtil.getInstance();

		cloudUserManageService=CloudUserManageService.getInstance();
	}

	/**
	 * Commands that match no branch do nothing beyond recording the source. The source must be a
	 * JComponent, or the cast throws ClassCastException before any branch runs.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd=e.getActionCommand();
		cursorOwer = (JComponent)e.getSource();
		if(cmd.equals("forgetpassowrd")){
			//进入找回密码界面
			goToPage(3);//找回密码模块
		}else if(cmd.equals("login_network_proxy")){
			//进入网络代理界面
			goToPage(15);//登录页面网络代理设置
		}else if(cmd.equals("login")) {
			//验证用户名
			boolean checkUsername = accountPane.checkUsername();
			// Username is checked before password, and both checks run before the wait cursor is
			// set, so these early returns have no cursor to restore.
			if(!checkUsername){
				return;
			}
			//验证密码
			boolean checkPassword = accountPane.checkPasswordLogin();
			if(!checkPassword){
				return;
			}
			// The network check and the cloud login run synchronously inside this handler, so the
			// wait cursor stays on the source until one of the returns below resets it.
			cursorOwer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));//光标变成等待光标
			//检测网络连接
			boolean networkConnection = NetWorkManager.isInternetReachable();
			// When offline, the error is shown under the password field, not the username field.
			if(!networkConnection){
				accountPane.getPasswordFieldLogin().setTipString(adapter.getGlobalString("CloudUser_Tip_NoNetwork"));
				accountPane.getPasswordFieldLogin().setTipIcon(OValidatePanel.TipIconType.ERR);
				cursorOwer.setCursor(null);//光标还原
				return;
			}
			// Only the SHA-256 hash of the typed password is sent to the cloud, and the same hash
			// is later stored on the cached user object.
			String passwordEncrypt = DataStoreUtil.encryptStrBySHA256(accountPane.getPasswordLogin());
			//尝试与云平台连通并通过云平台登陆
			JSONObject login = null;
			// The checkbox decides whether the typed username is sent as a mobile number or as a
			// user id.
			if(accountPane.isCheckMobilePhone()){// 手机
				login = cloudUserManageService.loginByMobileToCloud(accountPane.getUsername(),passwordEncrypt);
			}else{
				login = cloudUserManageService.loginByUserIDToCloud(accountPane.getUsername(),passwordEncrypt);
			}
			// Return code 1 means success. 800101 puts a "user not found" tip under the username
			// field, 800102 a wrong-password tip under the password field, and any other code a
			// generic server error under the password field.
			if (login.optInt("returncode") != 1) {//登录失败
				if(login.optInt("returncode")==800101){
					cursorOwer.setCursor(null);
					accountPane.getTextUsername().setTipString(adapter.getGlobalString("CloudUser_Error_UsernameNotExistError"));
					accountPane.getTextUsername().setTipIcon(OValidatePanel.TipIconType.ERR);
					cursorOwer.setCursor(null);
					return;
				}else if(login.optInt("returncode")==800102){
					accountPane.getPasswordFieldLogin().setTipString(adapter.getGlobalString("CloudUser_Error_PasswordError"));
					accountPane.getPasswordFieldLogin().setTipIcon(OValidatePanel.TipIconType.ERR);
					cursorOwer.setCursor(null);
					return;
				}else{
					accountPane.getPasswordFieldLogin().setTipString(adapter.getGlobalString("CloudUser_Error_ServerExecuteError"));
					accountPane.getPasswordFieldLogin().setTipIcon(OValidatePanel.TipIconType.ERR);
					cursorOwer.setCursor(null);
					return;
				}
			}
			logger.info("login from cloud success");
			// The user object is fetched again from the cloud after login, and the hash computed
			// above is set on it so the cached user carries the password hash that was used to log
			// in.
			DordeniaCloudUser dordeniaCloudUser = cloudUserManageService.getCurrentLogonUserFromCloud();//提取后端的cydowid密文组,包含头像数据
			dordeniaCloudUser.setPassword(passwordEncrypt);
			
			// The cache is filled before the cursor is reset and before page 1 is queued, so the
			// next page can already read the user data.
			initCacheFromCloud(dordeniaCloudUser);
			//登录成功后还原光标
			cursorOwer.setCursor(null);
			goToPage(1);
		}
		//"我的云动意"
		else if(cmd.equals("use")){
			goToPage(6);//选择产品
		}
		else if(cmd.equals("agree_userservice")){
			// The register button stays enabled only while the agreement checkbox is ticked.
			boolean selected = accountPane.getCheckAgree().isSelected();
			accountPane.getButtonRegister().setEnabled(selected);
		}
		else if(cmd.equals("show_userservice")){
			showServiceStatement();
		}else if(cmd.equals("login_recover")){
			// The cursor is reset as soon as chooseRecoverFile returns; the chosen folder is
			// handled later, in the window's listener.
			cursorOwer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));//光标变成等待光标
			chooseRecoverFile();
			cursorOwer.setCursor(null);
		}
		else if(cmd.equals("register")){
			//注册
			cursorOwer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));//光标变成等待光标
			// Unlike login, registration checks the network before any field, and this failure
			// sets only a tip text with no error icon.
			boolean networkConnection = NetWorkManager.isInternetReachable();
			if(!networkConnection){
				accountPane.getTextIdentifyCode().setTipString(adapter.getGlobalString("CloudUser_Tip_NoNetwork"));
				cursorOwer.setCursor(null);
				return;
			}
			//校验手机号码
			boolean checkMobileFormat = accountPane.checkMobileFormat();
			if(!checkMobileFormat){
				cursorOwer.setCursor(null);
				return;
			}
			//验证两次密码一致性
			boolean checkPasswordFormat = accountPane.checkPasswordReg();
			if(!checkPasswordFormat){
				cursorOwer.setCursor(null);
				return;
			}
			boolean checkPasswordReFormat = accountPane.checkPasswordReReg();
			if(!checkPasswordReFormat){
				cursorOwer.setCursor(null);
				return;
			}
			//检测验证码
			String identifyCode = accountPane.getTextIdentifyCode().getInputFiled().getText();
			// Trimming makes input that is only whitespace count as an empty code.
			identifyCode = identifyCode.trim();
			if(identifyCode==null || identifyCode.isEmpty()){
				accountPane.getTextIdentifyCode().setTipString(adapter.getGlobalString("Login_Caption_InputSmsCode"));
				accountPane.getTextIdentifyCode().setTipIcon(OValidatePanel.TipIconType.ERR);
				cursorOwer.setCursor(null);
				return;
			}
			// The code is verified with the cloud only after the pane reports that an SMS was
			// sent; otherwise the user is told to request one first.
			if(!accountPane.hasSendSms()){
				accountPane.getTextIdentifyCode().setTipString(adapter.getGlobalString("Login_Err_GoGetSms"));
				accountPane.getTextIdentifyCode().setTipIcon(OValidatePanel.TipIconType.ERR);
				cursorOwer.setCursor(null);
				return;
			}else{//检测验证码
				boolean checkCode = CloudUserManageService.getInstance().vertifySms(accountPane.getMobile(), "1", identifyCode);
				if(!checkCode){
					accountPane.getTextIdentifyCode().setTipString(adapter.getGlobalString("Login_Err_Sms"));
					accountPane.getTextIdentifyCode().setTipIcon(OValidatePanel.TipIconType.ERR);
					cursorOwer.setCursor(null);
					return;
				}
			}
			//注册
			DordeniaCloudUser dordeniaCloudUser = new DordeniaCloudUser();
			String passwordEncrypt = DataStoreUtil.encryptStrBySHA256(accountPane.getPasswordReg());
			dordeniaCloudUser.setUserName(accountPane.getMobile());
			dordeniaCloudUser.setMobile(accountPane.getMobile());
			dordeniaCloudUser.setPassword(passwordEncrypt);
			JSONObject registerCloudUser = CloudUserManageService.getInstance().register(dordeniaCloudUser, identifyCode);
			// 900801 shows a code-format error under the code field, 800201 shows "mobile already
			// registered" under the mobile field, and any other failure shows a generic server
			// error under the code field.
			if (registerCloudUser.optInt("returncode") != 1) {//注册失败
				if(registerCloudUser.optInt("returncode")==900801){
					accountPane.getTextIdentifyCode().setTipString(adapter.getGlobalString("CloudUser_Error_IdentifyCodeFormatError"));
					accountPane.getTextIdentifyCode().setTipIcon(OValidatePanel.TipIconType.ERR);
					cursorOwer.setCursor(null);
					return;
				}else if (registerCloudUser.optInt("returncode") == 800201) {//手机号已注册错误
					accountPane.getTextMobilecode().setTipString(adapter.getGlobalString("CloudUser_RegError_MobileReged"));
					accountPane.getTextMobilecode().setTipIcon(OValidatePanel.TipIconType.ERR);
					cursorOwer.setCursor(null);
					return;
				}else {
					accountPane.getTextIdentifyCode().setTipString(adapter.getGlobalString("CloudUser_Error_ServerExecuteError"));
					cursorOwer.setCursor(null);
					return;
				}
			}
			// On success, "result" holds the new user id.
			String userid = registerCloudUser.optString("result");
			logger.info("regist cydowid success : "+userid);
			dordeniaCloudUser.setUserId(userid);//赋值给cydowcloudUser
			// Auto-login uses the mobile and the stored hash. A failure is only logged: the cache
			// is still filled and page 7 still opens.
			JSONObject retObj = cloudUserManageService.loginByMobileToCloud(dordeniaCloudUser.getMobile(), dordeniaCloudUser.getPassword());
			//尝试与云平台连通并通过云平台登陆
			if (retObj.optInt("returncode") != 1) {// 自动登录失败
				logger.error("dordenia cloud user login failed : "+retObj.optInt("returncode")+" "+retObj.optString("returnmsg"));
			}
			initCacheFromCloud(dordeniaCloudUser);
			//注册成功后还原光标
			cursorOwer.setCursor(null);
			goToPage(7);//注册成功
		}
	}

	/**
	 * 从后端更新用户信息到缓存
	 * @param dordeniaCloudUser 云动意用户对象
	 */
	private void initCacheFromCloud(DordeniaCloudUser dordeniaCloudUser) {
		// Sets the current user first, then caches the user object, the full name and head icon
		// (only when they are non-empty; otherwise they are left untouched), and the PIPS sync
		// flag. An exception is logged and swallowed, steps already done stay in effect, and the
		// caller still goes on to navigate.
		try{
			CloudUserManageService.getInstance().setCurrentUser(dordeniaCloudUser);//设置当前在线用户
			//更新缓存用户数据
			InitCache.putDataToCache("cache_cydowuser",dordeniaCloudUser);//将云动意用户对象放到缓存中
			//更新用户姓名到缓存
			String fullNameFromCloud = dordeniaCloudUser.getFullName();//使用后端存储的姓名
			if(fullNameFromCloud!=null && !fullNameFromCloud.isEmpty()){
				InitCache.putDataToCache("cache_fullname",fullNameFromCloud);//将姓名放入缓存
			}
			//更新用户头像到缓存
			byte[] headIcon = dordeniaCloudUser.getUserhead();
			if(headIcon!=null && headIcon.length>0){
				InitCache.putDataToCache("cache_headicon", headIcon);
			}
			//更新用户是否是PIPS项目初始化需要同步户型
			boolean needSyncSensestruForInit = PipsCloudSyncService.getInstance().isNeedSyncSensestruForInit();
			InitCache.putDataToCache("cache_pips_init_needsync", needSyncSensestruForInit);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * invokeLater delays the page switch until the current event handler has finished, including
	 * its cursor reset. Page types used here: 1 after login, 3 forgot password, 6 product choice,
	 * 7 registration done, 15 network proxy.
	 */
	private void goToPage(int pagetype){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				NaviChangeEvent event = new NaviChangeEvent(pagetype);
				accountPane.fireNavigationChanged(event);
			}
		});
	}

	//显示服务条款声明页面
	private void showServiceStatement(){
		// The dialog size comes from the global size table, and the statement text is loaded by
		// document name.
		int width = adapter.getGlobalBaseSize("DIALOG_LARGE_WIDTH");
		int height = adapter.getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
		HtmlViewerFrame frame = new HtmlViewerFrame(adapter.getGlobalString("Reg_Title_UserService"),
				width, height, adapter.getGlobalDocument("cloudservice_statement.txt"));
		frame.setLockSystem(true);
		frame.open();
	}

	/**
	 * All three DocumentListener callbacks, including attribute-only changedUpdate, go to
	 * textChanged.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		this.textChanged(e.getDocument());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		this.textChanged(e.getDocument());
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		this.textChanged(e.getDocument());
	}

	/**
	 * The event's document is compared with each of the five field documents in turn, and the
	 * first match runs its live check. A document that belongs to none of them is ignored.
	 */
	public void textChanged(Document doc){
		if(doc.equals(accountPane.getTextUsername().getInputFiled().getDocument())){
			accountPane.checkUsernameWhenInput();
		}else if(doc.equals(accountPane.getPasswordFieldLogin().getInputFiled().getDocument())){
			accountPane.checkPasswordLoginWhenInput();
		}else if(doc.equals(accountPane.getTextMobilecode().getInputFiled().getDocument())){
			accountPane.checkMobileFormatWhenInput();
		}else if(doc.equals(accountPane.getPasswordFieldReg().getInputFiled().getDocument())){
			accountPane.checkPasswordRegWhenInput();
		}else if(doc.equals(accountPane.getPasswordFieldRe().getInputFiled().getDocument())){
			accountPane.checkPasswordReRegWhenInput();
		}
	}

	/**
	 * Index 0 goes to page 2 (restore) and any other index to page 8 (new data). Unlike goToPage,
	 * the event fires at once.
	 */
	public void itemValueChanged(ItemSelectionEvent ise) {
		int index = ise.getIndex();
		NaviChangeEvent event = null;
		if(index ==0){//恢复
			event = new NaviChangeEvent(2);
		}else{//新建数据
			event = new NaviChangeEvent(8);
		}
		accountPane.fireNavigationChanged(event);
	}

	//----------------副本位置选择界面----------------
	/**
	 * 恢复时，选择的副本文件
	 */
	public void chooseRecoverFile() {
		//选择恢复副本位置
		OLocalSelectFilesWindow chooseFrame = new OLocalSelectFilesWindow(adapter.getGlobalString("Init_Title_ChooseRecoverFile"));
		// The chooser is set up for selecting a single folder, with a tip text, starting at its
		// default path.
		chooseFrame.setIconifiable(false);
		chooseFrame.setFrameIconShowed(false);
		chooseFrame.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FOLDER);
		chooseFrame.setMultipleChoice(false);
		// 添加提示语
		chooseFrame.setIshasTip(true);
		chooseFrame.setTipText(adapter.getGlobalString("BackupAndRestore_Choose_Recover_File_Tip"));
		chooseFrame.naviToDefaultPath();
		chooseFrame.addWindowListener(new OLocalSelectFilesWindowListener() {
			public void actionCompleted(OLocalSelectFilesWindowEvent e) {
				String path = e.getPath();
				List<FileItem> files = e.getFiles();
				// A cancelled or empty selection does nothing.
				if (files == null || files.isEmpty()) {
					return;
				}
				// The full path joins the directory and the first selected name with the platform
				// separator, for example "/data" and "bak" give "/data" + separator + "bak".
				String fullRecoverPath = path + Utils.FILE_SEPARATOR + files.get(0).getName();
				// 检查路径是否合法
				String checkRecoverPath = BackupAndRestoreUtil
						.checkRecoverPath(fullRecoverPath);
				// checkRecoverPath returns an empty string for a valid path; any other value is
				// the message shown in the alert.
				if (checkRecoverPath.isEmpty()) {
					recoverConfirm(fullRecoverPath);
				} else {
					alert(checkRecoverPath);
				}
			}
		});

		chooseFrame.setLockSystem(true);
		chooseFrame.open();
	}

	/**
	 * 给出恢复副本要进行的确认内容
	 * 
	 * @param fullRecoverPath
	 *            绝对路径
	 */
	public void recoverConfirm(final String fullRecoverPath) {
		// Only the OK handler is overridden. It closes the dialog, then sets the restore file
		// before starting the restore, because startRestore works on the file set just before it.
		OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "",
				adapter.getGlobalString("Init_Label_StartRecoverConfirm"), OConfirmFrame.ConfirmType.CONFIRM,
				new boolean[] { true, true, false }, false, false) {
			public void btnOkClick() {
				close();
				BackupAndRestoreService backupAndRestoreService = BackupAndRestoreService.getInstance();
				backupAndRestoreService.setRestoreFile(fullRecoverPath);
				backupAndRestoreService.startRestore();
			}
		};
        // The confirm button is relabelled to a restore caption in place of its default text.
        confirm.getBtnYes().setText(adapter.getGlobalString("Init_Button_Recover"));
		confirm.setLockSystem(true);
		confirm.open();
	}
	/**
     * 弹出警告框
     * 
     * @param msg
     *            提示信息
     */
    public void alert(String msg) {
        // Shows a modal-style alert that locks the system until it is closed.
        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "", msg);
        alert.setLockSystem(true);
        alert.open();
    }
}
