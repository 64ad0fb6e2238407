/*
 * Builds a Swing panel for registering a cloud account from a mobile number, an SMS code and a
 * password, and checks each field both as it is typed and again on submit. Document listeners send
 * edits to per-field live checks, and the buttons, checkbox and link go through actionPerformed.
 * The check methods fill the mobile and password fields. The SMS code fetched by
 * RegVerifyCodeGetter is kept in sendsms and compared with the typed code before the register
 * request. After a successful register the panel logs in, copies profile data from the current
 * local user, stores and syncs the account, then fires "complete_register".
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.cloud.push.CloudPushManager;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.sync.PipsCloudSyncService;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.tool.frame.HtmlViewerFrame;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OVerifyCodeField.VerifyCodeGetter;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonLevel;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonUsage;
import com.dordenia.framework.widget.basic.validate.OValidatePanel.TipIconType;
import com.dordenia.framework.widget.basic.validate.OValidatePasswordField;
import com.dordenia.framework.widget.basic.validate.OValidateTextField;
import com.dordenia.framework.widget.basic.validate.OValidateVerifyCodeField;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.validation.core.IsDordeniaPsw;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Lays out its components by hand in layout(Container) and passes "go_login" and
 * "complete_register" on to its own listeners through fireActionPerformed. log, adapter, space,
 * fontTip and the user manage services are inherited from OActionPanel.
 */
public class RegisterPanel extends OActionPanel implements ActionListener, DocumentListener {
	
	private OValidateTextField textMobilecode;
	private OValidatePasswordField passwordField;
	private OValidatePasswordField passwordFieldRe;
	private OValidateVerifyCodeField textIdentifyCode;
	private OButtonEx buttonLogin;
	private OButtonEx buttonRegister;
	private OCheckBox checkAgree;
	private OHref hrefService;
	
	/**
	 * Holds the last trimmed mobile text read by a check method. Both sendSms and the register
	 * path read this field, so checkMobileFormat must run before them.
	 */
	private String mobile;
	/**
	 * Holds the verification code returned by a successful sendSms call and stays null until one
	 * succeeds. The live check and register both compare the typed code with it.
	 */
	private String sendsms;
	/**
	 * Holds the plain password captured by the last password check. checkPasswordReFormat compares
	 * against it, and register hashes it with SHA-256 before sending.
	 */
	private String password;
	
	public RegisterPanel() {
		this.log = OriLog.getLogger(this.getClass());
		this.init();
	}

	/**
	 * Creates each field and attaches this panel to its document, so textChanged can tell the
	 * fields apart by document identity. It then adds all eight components; their positions are
	 * set later by layout.
	 */
	private void init() {
		textMobilecode = new OValidateTextField();
		textMobilecode.getInputFiled().setCaption(adapter.getGlobalString("CloudUser_Caption_InputMobile"));
		textMobilecode.getInputFiled().getDocument().addDocumentListener(this);
		
		passwordField = new OValidatePasswordField();
		passwordField.getInputFiled().setCaption(adapter.getGlobalString("Reg_Caption_InputPwd"));
		passwordField.setTipString(adapter.getGlobalString("Init_Regist_Tip_Password"));
		passwordField.getInputFiled().getDocument().addDocumentListener(this);
		
		passwordFieldRe = new OValidatePasswordField();
		passwordFieldRe.getInputFiled().setCaption(adapter.getGlobalString("Reg_Caption_InputPwdRe"));
		// The confirm field starts disabled. checkPasswordRegWhenInput enables it only after the
		// first password passes the rule check.
		passwordFieldRe.getInputFiled().setEnabled(false);
		passwordFieldRe.getInputFiled().getDocument().addDocumentListener(this);
		
		// Passing RegVerifyCodeGetter lets the field call back into this panel to validate the
		// mobile and fetch the SMS code.
		textIdentifyCode = new OValidateVerifyCodeField(new RegVerifyCodeGetter());
		textIdentifyCode.getInputFiled().setCaption(adapter.getGlobalString("Login_Caption_InputSmsCode"));
		textIdentifyCode.getInputFiled().getDocument().addDocumentListener(this);
		
		buttonRegister = new OButtonEx(adapter.getGlobalString("Login_Button_Reg"),ButtonLevel.FUNCTION,ButtonUsage.LIGHTBACKGROUND);
		buttonRegister.setActionCommand("register");
		buttonRegister.addActionListener(this);
		
		buttonLogin = new OButtonEx(adapter.getGlobalString("Login_Button_GoLogin"),ButtonLevel.FUNCTION,ButtonUsage.LIGHTBACKGROUND);
		buttonLogin.setActionCommand("go_login");
		buttonLogin.addActionListener(this);
		
		checkAgree = new OCheckBox(adapter.getGlobalString("Reg_Check_Agree"));
		checkAgree.setFont(fontTip);
		// Agreement starts checked, so register starts enabled. Unchecking it sends "agree", which
		// disables the register button.
		checkAgree.setSelected(true);
		checkAgree.setActionCommand("agree");
		checkAgree.addActionListener(this);
		
		hrefService = new OHref(adapter.getGlobalString("Reg_Href_UserService"));
		hrefService.setActionCommand("show_service");
		hrefService.addActionListener(this);
		
		add(textMobilecode);
		add(textIdentifyCode);
		add(passwordField);
		add(passwordFieldRe);
		add(buttonLogin);
		add(buttonRegister);
		add(checkAgree);
		add(hrefService);
	}
	
	@Override
	protected void layout(Container parent) {
		int width = parent.getWidth();
		parent.getHeight();
		
		int leftMarign = space * 10;
		int offsetx = leftMarign;
		int offsety = space * 10;
		int contentW = width - leftMarign * 2;
		
		textMobilecode.setBounds(offsetx, offsety, contentW + textMobilecode.getIconAreaWidth(), textMobilecode.getDefaultHeight());
		offsety += textMobilecode.getBounds().height;
		offsety += space;
		
		passwordField.setBounds(offsetx, offsety, contentW + passwordField.getIconAreaWidth(), passwordField.getDefaultHeight());
		offsety += passwordField.getDefaultHeight();
		offsety += space;
		
		passwordFieldRe.setBounds(offsetx, offsety, contentW + passwordField.getIconAreaWidth(), passwordField.getDefaultHeight());
		offsety += passwordFieldRe.getDefaultHeight();
		offsety += space;
		
		textIdentifyCode.setBounds(offsetx, offsety, contentW + passwordField.getIconAreaWidth(), passwordField.getDefaultHeight());
		offsety += textIdentifyCode.getDefaultHeight();
		offsety += space;
		
		buttonRegister.setBounds(offsetx, offsety, contentW,buttonRegister.getDefaultSize().height);
		offsety += buttonRegister.getBounds().height;
		offsety += space*2;
		
		buttonLogin.setBounds(offsetx, offsety, contentW,buttonLogin.getDefaultSize().height);
		offsety += buttonRegister.getBounds().height;
		offsety += space*2;
		
		// The checkbox and the service link share one row. The link starts right after the
		// checkbox, and its width is the text width measured in fontTip.
		checkAgree.setBounds(offsetx, offsety, checkAgree.getDefaultDimension().width, checkAgree.getDefaultDimension().height);
		offsetx += checkAgree.getDefaultDimension().width;
		
		int hrefW = adapter.getStringW(fontTip, hrefService.getText());
		hrefService.setBounds(offsetx, offsety, hrefW, checkAgree.getDefaultDimension().height);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		JComponent comp = (JComponent)e.getSource();
		if(cmd.equals("go_login")){
			this.fireActionPerformed(e);
		}else if(cmd.equals("agree")){
			boolean selected = checkAgree.isSelected();
			buttonRegister.setEnabled(selected);
		}else if(cmd.equals("show_service")){
			this.showServiceStatement();
		}else if(cmd.equals("register")){
			// Registration checks run in order and stop at the first failure, each showing its own
			// tip: network, mobile, password, confirm, then the typed code. checkMobileFormat and
			// checkPasswordFormat also refresh the mobile and password fields used below.
			boolean networkConnection = NetWorkManager.isInternetReachable();
			if(!networkConnection){
				textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Tip_NoNetwork"));
				return;
			}
			
			boolean checkMobileFormat = this.checkMobileFormat();
			if(!checkMobileFormat)
				return;
			
			boolean checkPasswordFormat = this.checkPasswordFormat();
			if(!checkPasswordFormat)
				return;
			
			boolean checkPasswordReFormat = this.checkPasswordReFormat();
			if(!checkPasswordReFormat)
				return;
			
			String identifyCode = textIdentifyCode.getInputFiled().getText();
			if(identifyCode == null || identifyCode.trim().isEmpty()){
				textIdentifyCode.setTipString(adapter.getGlobalString("Login_Caption_InputSmsCode"));
				textIdentifyCode.setTipIcon(TipIconType.ERR);
				return ;
			}
			
			identifyCode = identifyCode.trim();
			// An empty sendsms means no code has been fetched yet, so the user is told to request
			// one first.
			if(sendsms == null || sendsms.isEmpty()){
				textIdentifyCode.setTipString(adapter.getGlobalString("Login_Err_GoGetSms"));
				textIdentifyCode.setTipIcon(TipIconType.ERR);
				comp.setCursor(null);
				return ;
			}
			// The trimmed typed code must equal the one returned by sendSms before any request is
			// sent.
			if(!sendsms.equals(identifyCode)){
				textIdentifyCode.setTipString(adapter.getGlobalString("Login_Err_Sms"));
				textIdentifyCode.setTipIcon(TipIconType.ERR);
				comp.setCursor(null);
				return ;
			}
			
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The current local user supplies the full name now and, after success, the other
			// profile fields copied below.
			PipsUser pipsUser = pipsUserManageService.getCurrentUser();
			
			DordeniaCloudUser dordeniaCloudUser = new DordeniaCloudUser();
			String passwordEncrypt = DataStoreUtil.encryptStrBySHA256(this.password);
			dordeniaCloudUser.setUserName(this.mobile);
			dordeniaCloudUser.setMobile(this.mobile);
			dordeniaCloudUser.setPassword(passwordEncrypt);
			dordeniaCloudUser.setFullName(pipsUser.getFullName());
			// Only returncode 1 counts as success, and then result holds the new user id.
			// Returncode 900801 shows the code format tip, and 800201 shows the
			// mobile-already-registered tip on the mobile field. Any other failure shows the
			// generic server error tip.
			JSONObject registerCloudUser = CloudUserManageService.getInstance().register(dordeniaCloudUser,identifyCode);
			if(registerCloudUser.optInt("returncode") != 1){
				if(registerCloudUser.optInt("returncode") == 900801){
					textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Error_IdentifyCodeFormatError"));
					textIdentifyCode.setTipIcon(TipIconType.ERR);
					comp.setCursor(null);
					return ;
				}else if(registerCloudUser.optInt("returncode") == 800201){
					textMobilecode.setTipString(adapter.getGlobalString("CloudUser_RegSendsmsError_MobileReged"));
					textMobilecode.setTipIcon(TipIconType.ERR);
					comp.setCursor(null);
					return ;
				}else{
					textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Error_ServerExecuteError"));
					comp.setCursor(null);
					return ;
				}
			}
			String userid = registerCloudUser.optString("result");
			// Logs in with the mobile and the password already stored on the user object, so the
			// login call receives the SHA-256 value, not the plain text.
			JSONObject retObj = cloudUserManageService.loginByMobileToCloud(dordeniaCloudUser.getMobile(),
					dordeniaCloudUser.getPassword());
			if(retObj.optInt("returncode") != 1){
				log.error("dordenia cloud user login failed : "+retObj.optInt("returncode")+" "+retObj.optString("returnmsg"));
				textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Error_ServerExecuteError"));
				comp.setCursor(null);
				return ;
			}
			
			// The user is set as current first. It then gets the server id and profile fields
			// copied from the local user before addUserToLocal stores it.
			cloudUserManageService.setCurrentUser(dordeniaCloudUser);
			dordeniaCloudUser.setUserId(userid);
			dordeniaCloudUser.setProvince(pipsUser.getProvince());
			dordeniaCloudUser.setCity(pipsUser.getCity());
			dordeniaCloudUser.setUserhead(pipsUser.getUserhead());
			dordeniaCloudUser.setJoinUserExpeProgram(pipsUser.getJoinUserExpeProgram());
			dordeniaCloudUser.setvCardCreated(pipsUser.getvCardCreated());
			dordeniaCloudUser.setBirthday(pipsUser.getBirthday());
			dordeniaCloudUser.setCalendarType(pipsUser.getCalendarType());
			dordeniaCloudUser.setGender(pipsUser.getGender());
			cloudUserManageService.addUserToLocal(dordeniaCloudUser);
			
			// The head image is uploaded only when the local user has one.
			if(pipsUser.getUserhead() != null){
				cloudUserManageService.updateUserHeadToCloud(pipsUser.getUserhead());
			}
			// Push subscriptions are redone and a cloud push subscription starts for the new user
			// id. User info and activity records are synced after that.
			PushService.getInstance().reSubscribePush();
			CloudPushManager.getInstance().startSubscribe(userid);
			
			cloudUserManageService.syncUserInfosFromCloud();
			cloudUserManageService.syncClientActivityRecordToCloud();
			
			// The lock frame is taken from the parent frame before any events fire and is passed
			// to showUserDeviceRoleFrame at the end.
			OBaseFrame lockFrame = FrameUtil.getParentFrame(this).getLockFrame();
			
			// The new mobile is written back to the local user, whose update runs before the
			// immediate sync.
			pipsUser.setMobileNo(mobile);
			pipsUserManageService.updateUser(pipsUser);
			comp.setCursor(null);
			PipsCloudSyncService.getInstance().syncSensestruNow();	// 立即同步

		    // Listeners first hear a user state change of type 1. Then this panel's listeners get
		    // "complete_register", and last the device role frame opens with false and the saved
		    // lock frame.
		    CloudUserManageService.getInstance().fireUserStateChanged(new UserChangedEvent(1, null));
			
			this.fireActionPerformed(new ActionEvent(this, 0, "complete_register"));
			
			cloudUserManageService.showUserDeviceRoleFrame(false,lockFrame);
		}
	}
	
	/**
	 * Opens an HTML viewer sized by the large dialog base sizes and showing the
	 * cloudservice_statement.txt document. It takes its class and icon from the enclosing frame
	 * and, after opening, calls lockFrame with that frame.
	 */
	private void showServiceStatement() {
		int width = adapter.getGlobalBaseSize("DIALOG_LARGE_WIDTH");
		int height = adapter.getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
		HtmlViewerFrame frame = new HtmlViewerFrame(adapter.getGlobalString("Reg_Title_UserService"), width, height, adapter.getGlobalDocument("cloudservice_statement.txt"));
		OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
		frame.setFrameClass(parentFrame.getFrameClass());
		frame.setFrameIcon(parentFrame.getFrameIcon());
		frame.open();
		frame.lockFrame(parentFrame);
	}
	
	/**
	 * Calls the OriContactsService.addDordeniaIDToVcard bus service with a JSON object holding
	 * cydowid and casts the result to Boolean. Any exception, including a null or non-Boolean
	 * result, is logged and yields false.
	 */
	public boolean addDordeniaIDToVcard(String cydowid){
		try {
			JSONObject Info = new JSONObject();
			Info.put("cydowid", cydowid);
			return (Boolean) Service.execute("OriContactsService.addDordeniaIDToVcard", Info,true);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return false;
		}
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
	
	/**
	 * Matches the changed document against each field's document and runs only that field's live
	 * check. Any other document is ignored.
	 */
	public void textChanged(Document doc){
		if(doc.equals(textMobilecode.getInputFiled().getDocument())){
			checkMobileFormatWhenInput();
		}else if(doc.equals(passwordField.getInputFiled().getDocument())){
			checkPasswordRegWhenInput();
		}else if(doc.equals(passwordFieldRe.getInputFiled().getDocument())){
			checkPasswordReRegWhenInput();
		}else if(doc.equals(textIdentifyCode.getInputFiled().getDocument())){
			checkIdentifyCodeWhenInput();
		}
	}
	

	/**
	 * The submit-time mobile check stores the trimmed text in mobile. Empty or badly formatted
	 * numbers get an error tip and icon; valid ones get an OK icon. On empty input mobile keeps
	 * the untrimmed text.
	 */
	private boolean checkMobileFormat() {
		mobile = textMobilecode.getInputFiled().getText();
		if(mobile == null || mobile.trim().isEmpty()){
			textMobilecode.setTipString(adapter.getGlobalString("CloudUser_Error_MobileNull"));
			textMobilecode.setTipIcon(TipIconType.ERR);
			return false;
		}
		mobile = mobile.trim();
		boolean checkMobilePhone = UserCloudFrameFactory.checkMobilePhone(mobile);
		if(checkMobilePhone){
			textMobilecode.setTipString("");
			textMobilecode.setTipIcon(TipIconType.OK);
			return true;
		}else{
			textMobilecode.setTipString(adapter.getGlobalString("CloudUser_Error_MobileFormatError"));
			textMobilecode.setTipIcon(TipIconType.ERR);
			return false;
		}
	}
	
	/**
	 * Stores the raw password without trimming, so leading and trailing spaces count. Empty input
	 * and rule failures both show an error icon, and the rule failure message comes from
	 * IsDordeniaPsw.
	 */
	private boolean checkPasswordFormat() {
		password = new String(passwordField.getInputFiled().getPassword());
		if (password.isEmpty()) {
			passwordField.setTipString(adapter.getGlobalString("Reg_Caption_InputPwd"));
			passwordField.setTipIcon(TipIconType.ERR);
			return false;
		}
		
		IsDordeniaPsw isDordeniaPsw = IsDordeniaPsw.isDordeniaPsw();
		if (!isDordeniaPsw.matches(password)) {
			passwordField.setTipString(isDordeniaPsw.getErrorMsg());
			passwordField.setTipIcon(TipIconType.ERR);
			return false;
		}
		
		passwordField.setTipString("");
		passwordField.setTipIcon(TipIconType.OK);
		return true;
	}

	/**
	 * Clears the confirm field's tip and icon on every call. Disabling also empties its text, so
	 * an old confirmation is not kept for a changed password.
	 */
	private void setPasswordReEnable(boolean enable) {
		passwordFieldRe.setTipString("");
		passwordFieldRe.setTipIcon(TipIconType.NULL);
		passwordFieldRe.getInputFiled().setEnabled(enable);
		if(!enable){
			passwordFieldRe.getInputFiled().setText("");
		}
	}

	/**
	 * Depends on password having been set by a password check just before. The comparison is exact
	 * and untrimmed.
	 */
	private boolean checkPasswordReFormat() {
		String passwordRe = new String(passwordFieldRe.getInputFiled().getPassword());
		if (passwordRe.isEmpty()) {
			passwordFieldRe.setTipString(adapter.getGlobalString("Reg_Caption_InputPwdRe"));
			passwordFieldRe.setTipIcon(TipIconType.ERR);
			return false;
		}

		if (!password.equals(passwordRe)) {
			passwordFieldRe.setTipString(adapter.getGlobalString("Init_Regist_Tip_RePassNotEqual"));
			passwordFieldRe.setTipIcon(TipIconType.ERR);
			return false;
		}

		passwordFieldRe.setTipString("");
		passwordFieldRe.setTipIcon(TipIconType.OK);
		return true;
	}

	/**
	 * The live check clears the tip first and shows OK only for a valid number. A non-empty
	 * invalid number leaves no tip and still returns true; the error tip appears only at submit or
	 * send time.
	 */
	public boolean checkMobileFormatWhenInput() {
		textMobilecode.setTipString("");
		textMobilecode.setTipIcon(TipIconType.NULL);
		mobile = textMobilecode.getInputFiled().getText();
		if(mobile == null || mobile.trim().isEmpty()){
			return false;
		}
		mobile = mobile.trim();
		boolean checkMobile = UserCloudFrameFactory.checkMobilePhone(mobile);
		if(checkMobile){
			textMobilecode.setTipString("");
			textMobilecode.setTipIcon(TipIconType.OK);
			return true;
		}else{
			return true;
		}
	}
	
	/**
	 * Every edit of the password disables and empties the confirm field. It is enabled again only
	 * when the new text passes IsDordeniaPsw. Example: a valid password followed by one keystroke
	 * that breaks the rule disables confirm again. Empty input shows the hint without an error
	 * icon.
	 */
	public boolean checkPasswordRegWhenInput(){
		passwordField.setTipString("");
		passwordField.setTipIcon(TipIconType.NULL);
		setPasswordReEnable(false);
		
		password = new String(passwordField.getInputFiled().getPassword());
		if (password.isEmpty()) {
			passwordField.setTipString(adapter.getGlobalString("Init_Regist_Tip_Password"));
			return false;
		}
		
		IsDordeniaPsw isDordeniaPsw = IsDordeniaPsw.isDordeniaPsw();
		if (!isDordeniaPsw.matches(password)) {
			passwordField.setTipString(isDordeniaPsw.getErrorMsg());
			passwordField.setTipIcon(TipIconType.ERR);
			return false;
		}
		
		setPasswordReEnable(true);
		passwordField.setTipString("");
		passwordField.setTipIcon(TipIconType.OK);
		return true;
	}
	
	/**
	 * Compares against the password stored by the last password check. An empty confirm field
	 * shows nothing.
	 */
	public boolean checkPasswordReRegWhenInput(){
		passwordFieldRe.setTipString("");
		passwordFieldRe.setTipIcon(TipIconType.NULL);
		
		String passwordRe = new String(passwordFieldRe.getInputFiled().getPassword());
		if (passwordRe.isEmpty()) {
			return false;
		}

		if (!password.equals(passwordRe)) {
			passwordFieldRe.setTipString(adapter.getGlobalString("Init_Regist_Tip_RePassNotEqual"));
			passwordFieldRe.setTipIcon(TipIconType.ERR);
			return false;
		}

		passwordFieldRe.setTipString("");
		passwordFieldRe.setTipIcon(TipIconType.OK);
		return true;
	}
	
	/**
	 * Shows OK only when a fetched code exists and the trimmed input equals it. A mismatch stays
	 * silent here and is reported on register.
	 */
	public boolean checkIdentifyCodeWhenInput(){
		textIdentifyCode.setTipString("");
		textIdentifyCode.setTipIcon(TipIconType.NULL);
		String identifyCode = textIdentifyCode.getInputFiled().getText();
		if(identifyCode == null || identifyCode.trim().isEmpty()){
			return false;
		}
		if(sendsms == null || sendsms.trim().isEmpty()){
			return false;
		}
		
		identifyCode = identifyCode.trim();
		if(identifyCode.equals(sendsms)){
			textIdentifyCode.setTipString("");
			textIdentifyCode.setTipIcon(TipIconType.OK);
			return true;
		}else{
			return true;
		}
	}
	
	/**
	 * As an inner class it can call the panel's check methods and write sendsms directly.
	 */
	class RegVerifyCodeGetter implements VerifyCodeGetter{

		@Override
		public boolean sendCheck() {
			
			boolean checkMobileFormat = checkMobileFormat();
			if(!checkMobileFormat)
				return false;
			
			boolean networkConnection = NetWorkManager.isInternetReachable();
			if(!networkConnection){
				textIdentifyCode.setTipString(adapter.getGlobalString("Reg_Err_SendSms_NoNet"));
				textIdentifyCode.setTipIcon(TipIconType.ERR);
				return false;
			}
			
			JSONObject sendsmsRet = CloudUserManageService.getInstance().sendSms(mobile, "1");
			int returncode = sendsmsRet.optInt("returncode");
			if(returncode == 1){
				sendsms = sendsmsRet.optString("result");
				log.info("sendsms success for register cydowid : "+mobile);
				// A successful reply without a code still counts as a failure.
				if(sendsms == null || sendsms.isEmpty()){
					textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
					textIdentifyCode.setTipIcon(TipIconType.ERR);
					return false;
				}else
					return true;
			}else{
				log.error("sendsms failed for register cydowid : "+mobile+" "
					+returncode+" "+sendsmsRet.optString("returnmsg"));
				if(returncode == 900803){
					textMobilecode.setTipString(adapter.getGlobalString("CloudUser_RegSendsmsError_MobileReged"));
					textMobilecode.setTipIcon(TipIconType.ERR);
					return false;
				}else{
					textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
					textIdentifyCode.setTipIcon(TipIconType.ERR);
					return false;
				}
			}
		}

		@Override
		public void doSend() {}
	}
}
