/*
 * A dialog that rebinds the current user's mobile number in several steps. The verify-code field
 * calls the inner getter, which checks the typed number and the network. It then asks the cloud
 * service to send an SMS and keeps the returned code in sendsms. On the yes button,
 * actionPerformed checks the number and the typed code again and compares that code with sendsms.
 * It then calls changeBindMobile with the constructor's password and writes the new number into
 * both local user records. Last, it closes the frame and notifies the registered listeners. The
 * fields mobile and sendsms are shared and are overwritten by whichever of these paths ran last.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.UserCloudFrameFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OVerifyCodeField;
import com.dordenia.framework.widget.basic.validate.OValidatePanel.TipIconType;
import com.dordenia.framework.widget.basic.validate.OValidateTextField;
import com.dordenia.framework.widget.basic.validate.OValidateVerifyCodeField;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.validation.core.IsMobile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.apache.log4j.Logger;

/**
 * Listens to its own yes button as an ActionListener, and to both input documents as a
 * DocumentListener.
 */
public class UpdateMobileFrame extends ONormalFrame implements
		ActionListener, DocumentListener {

	protected UIAdapterUtil adapter;
	protected Logger log;
	protected Font fontTip;
	/**
	 * Base spacing unit from the adapter, multiplied both in the frame size and in WorkPaneLayout.
	 */
	protected int space;

	private JPanel workpane;
	private OValidateTextField textMobilecode;
	private OValidateVerifyCodeField textIdentifyCode;

	/**
	 * Last trimmed number read by the submit, the live input check or the send check, whichever
	 * ran most recently.
	 */
	private String mobile;
	/**
	 * Code taken from the result field of a successful send response; it is null until a send
	 * succeeds, and submit requires the typed code to equal it.
	 */
	private String sendsms;
	/**
	 * Passed unchanged to changeBindMobile on submit.
	 */
	private String password;

	private JLabel labelTip;

	/**
	 * Notified only after a successful rebind, with the command "updatemobile_success".
	 */
	private List<ActionListener> listeners;

	public UpdateMobileFrame(String password) {
		super("", "", true, new boolean[] { true, false, true });
		this.password = password;
		init();
	}

	private void init() {
		log = OriLog.getLogger(getClass());
		adapter = UIAdapterUtil.getInstance();
		listeners = new ArrayList<ActionListener>();

		fontTip = adapter.getGlobalFont("DESCRIPTION_FONT");
		space = adapter.getGlobalBaseSize("SPACING");

		setTitle(adapter.getLocalString("Set_Title_UpdateMobile"));

		setMaximizable(false);
		setIconifiable(false);
		setClosable(true);
		// The height adds two spacing units to the configured frame height; with space 4 the frame
		// is 8 pixels taller.
		setSize(adapter.getGlobalBaseSize("CYDOWID_FRAME_WIDTH"),
				adapter.getGlobalBaseSize("CYDOWID_FRAME_HEIGHT") + 2 * space);
		workpane = new JPanel();
		workpane.setOpaque(false);
		workpane.setLayout(new WorkPaneLayout());

		textMobilecode = new OValidateTextField();
		textMobilecode.getInputFiled().setCaption(
				adapter.getLocalString("Setting_Account_Caption_InputMobile"));
		// Each edit reaches textChanged, which works out which field changed by comparing
		// documents.
		textMobilecode.getInputFiled().getDocument().addDocumentListener(this);

		// The getter is how this field runs sendCheck, which fills sendsms.
		textIdentifyCode = new OValidateVerifyCodeField(
				new UpdMoboleVerifyCodeGetter());
		textIdentifyCode.getInputFiled().setCaption(
				adapter.getGlobalString("Login_Caption_InputSmsCode"));
		textIdentifyCode.getInputFiled().getDocument()
				.addDocumentListener(this);
		
		// Stays hidden until one of two specific failure codes reveals it; every edit of the
		// mobile field hides it again.
		labelTip = new JLabel(adapter.getLocalString("Setting_Account_Tip_ChangeMobileErr_Bottom"));
		labelTip.setFont(fontTip);
		labelTip.setAlignmentX(Component.LEFT_ALIGNMENT);
		labelTip.setVisible(false);
		
		// actionPerformed acts only on this command; events with any other command are ignored.
		getBtnYes().setActionCommand("ok");
		getBtnYes().addActionListener(this);
		getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));

		workpane.add(textMobilecode);
		workpane.add(textIdentifyCode);
		workpane.add(labelTip);

		this.setWorkPane(workpane);
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	public void removeActionListener(ActionListener l) {
		listeners.remove(l);
	}

	/**
	 * Calls listeners by index in the order they were added.
	 */
	public void fireActionPerformed(ActionEvent e) {
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).actionPerformed(e);
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		final String cmd = e.getActionCommand();
		// Only the yes button is registered, so this is that button; it carries the wait cursor
		// during the server call.
		final JComponent comp = (JComponent)e.getSource();
		// Checks run in order: network, blank number, number format, blank code, code not yet
		// requested, code mismatch. Each failure sets a tip and returns before any server call.
		if (cmd.equals("ok")) {
			//检查网络状况
			boolean networkConnection = NetWorkManager.isInternetReachable();
			if(!networkConnection){
				textIdentifyCode.setTipString(adapter
						.getGlobalString("CloudUser_Tip_NoNetwork"));
				return;
			}
			//检查手机号码
			mobile = textMobilecode.getInputFiled().getText();
			if (null == mobile || mobile.trim().isEmpty()) {
				textMobilecode.setTipString(adapter
						.getGlobalString("CloudUser_Error_MobileNull"));
				textMobilecode.setTipIcon(TipIconType.ERR);
				return;
			}
			
			mobile = mobile.trim();
			boolean checkMobilePhone = UserCloudFrameFactory.checkMobilePhone(mobile);
			if(!checkMobilePhone){
				textMobilecode.setTipString(adapter
						.getGlobalString("CloudUser_Error_MobileFormatError"));
				textMobilecode.setTipIcon(TipIconType.ERR);
				return;
			}

			// check smscode
			String identifyCode = textIdentifyCode.getInputFiled().getText();
			if (null == identifyCode || identifyCode.trim().isEmpty()) {
				textIdentifyCode.setTipString(adapter
						.getGlobalString("Login_Caption_InputSmsCode"));
				textIdentifyCode.setTipIcon(TipIconType.ERR);
				return;
			}
			identifyCode = identifyCode.trim();

			// If no send has succeeded, sendsms is still null, so the user is told to request a
			// code first.
			if (null == sendsms || sendsms.isEmpty()) {
				textIdentifyCode.setTipString(adapter
						.getGlobalString("Login_Err_GoGetSms"));
				textIdentifyCode.setTipIcon(TipIconType.ERR);
				return;
			}

			if (!sendsms.equals(identifyCode)) {
				textIdentifyCode.setTipString(adapter
						.getGlobalString("Login_Err_Sms"));
				textIdentifyCode.setTipIcon(TipIconType.ERR);
				return;
			}

			// The wait cursor is cleared again on every path that follows.
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// Runs on the calling thread and sends the stored code, which the check above shows
			// equals the trimmed typed code.
			JSONObject jo = CloudUserManageService.getInstance().changeBindMobile(mobile, password, sendsms);
			int returnCode = jo.optInt("returncode");
			// Only returncode 1 counts as success.
			if(returnCode != 1){
				// 800201 shows its own message on the code field and reveals the bottom tip label;
				// every other non-1 code shows the generic failure message.
				if(returnCode == 800201){  
					textIdentifyCode.setTipString(adapter.getGlobalString("Login_Err_MobiletReged"));
					textIdentifyCode.setTipIcon(TipIconType.ERR);
					
					labelTip.setVisible(true);
					comp.setCursor(null);
					return;
				}else{
					textIdentifyCode.setTipString(adapter.getLocalString("Set_Err_ChangeBindMobile"));
					textIdentifyCode.setTipIcon(TipIconType.ERR);
					comp.setCursor(null);
					return;
				}
			}
			
			// After the server accepts the change, both local user models get the new number, and
			// social data is refreshed for the cloud user's id.
			PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
			pipsUser.setMobileNo(mobile);
			PipsUserManageService.getInstance().updateUser(pipsUser);
			
			DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
			cloudUser.setMobile(mobile);
			CloudUserManageService.getInstance().updateUserToLocal(cloudUser);
			SocialNetService.getInstance().refreshUsersFromCloudByUserId(cloudUser.getUserId());
			comp.setCursor(null);
			// The user-change event is fired before close and before this frame's own listeners
			// are notified.
			CloudUserManageService.getInstance().fireUserStateChanged(new UserChangedEvent(1, null));
			close();
			fireActionPerformed(new ActionEvent(this, 0, "updatemobile_success"));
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
	 * A document that matches neither field is ignored.
	 */
	private void textChanged(Document doc) {
		if (doc.equals(textMobilecode.getInputFiled().getDocument())) {
			checkMobileWhenInput();
		} else if (doc.equals(textIdentifyCode.getInputFiled().getDocument())) {
			checkIdentifyCodeWhenInput();
		}
	}

	/**
	 * Each edit first clears the tip and icon and hides labelTip, so stale errors vanish. Returns
	 * false only for blank input. The OK icon is set when checkMobilePhone accepts the trimmed
	 * text.
	 */
	public boolean checkMobileWhenInput() {
		// 重置
		textMobilecode.setTipString("");
		textMobilecode.setTipIcon(TipIconType.NULL);
		labelTip.setVisible(false);
		
		mobile = textMobilecode.getInputFiled().getText();
		if (null == mobile || mobile.trim().isEmpty())
			return false;

		mobile = mobile.trim();
		boolean checkMobilePhone = UserCloudFrameFactory.checkMobilePhone(mobile);
		if(checkMobilePhone){
			textMobilecode.setTipString("");
			textMobilecode.setTipIcon(TipIconType.OK);
			return true;
		}else{
			return true;
		}
	}

	/**
	 * Returns false when the input is blank or no code has been received yet. The OK icon shows
	 * only when the trimmed input equals sendsms exactly.
	 */
	public boolean checkIdentifyCodeWhenInput() {
		textIdentifyCode.setTipString("");
		textIdentifyCode.setTipIcon(TipIconType.NULL);

		String identifyCode = textIdentifyCode.getInputFiled().getText();
		if (null == identifyCode || identifyCode.trim().isEmpty()) {
			return false;
		}
		
		if(null == sendsms || sendsms.trim().isEmpty()){
			return false;
		}
		
		identifyCode = identifyCode.trim();
		
		if (identifyCode.equals(sendsms)) {
			textIdentifyCode.setTipString("");
			textIdentifyCode.setTipIcon(TipIconType.OK);
			return true;
		}else{
			return true;
		}
	}

	/**
	 * Positions children absolutely from the outer class's fields, so the add and remove callbacks
	 * need to do nothing. Its preferred and minimum size is a fixed 100 by 100.
	 */
	class WorkPaneLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(100, 100);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			int width = parent.getWidth();
			int height = parent.getHeight();
			// With width 400 and space 2, the margin is 20 and contentW is 360, so each field
			// starts at x 20 and y 20, with the icon area width added to its width.
			int leftMarign = 10 * space;
			int offsetx = leftMarign;
			int offsety = 10 * space;

			int contentW = width - leftMarign * 2;

			textMobilecode.setBounds(offsetx, offsety, contentW
					+ textMobilecode.getIconAreaWidth(), textMobilecode
					.getDefaultHeight());

			// The second field sits one space unit below the first field's actual height.
			offsety += textMobilecode.getBounds().height;
			offsety += space;

			textIdentifyCode.setBounds(offsetx, offsety, contentW
					+ textMobilecode.getIconAreaWidth(), textMobilecode
					.getDefaultHeight());
			
			int strH = adapter.getStringH(fontTip);
			// The label is pinned to the bottom: with height 300, strH 14 and space 2 it sits at y
			// 284, x 8.
			labelTip.setBounds(4 * space, height - strH - space, width, strH);
		}

	}

	/**
	 * sendCheck checks the number with IsMobile, which is a different check from the
	 * checkMobilePhone used on submit. It then checks the network and requests the SMS. It returns
	 * true only when the service answers 1 and supplies a non-empty code.
	 */
	class UpdMoboleVerifyCodeGetter implements OVerifyCodeField.VerifyCodeGetter {
		public boolean sendCheck() {
			mobile = textMobilecode.getInputFiled().getText();
			if (null == mobile || mobile.trim().isEmpty()) {
				textMobilecode.setTipString(adapter
						.getGlobalString("CloudUser_Error_MobileNull"));
				textMobilecode.setTipIcon(TipIconType.ERR);
				return false;
			}

			mobile = mobile.trim();
			IsMobile isMobile = IsMobile.isMobile();
			if (!isMobile.matches(mobile)) {
				textMobilecode.setTipString(adapter
						.getGlobalString("CloudUser_Error_MobileFormatError"));
				textMobilecode.setTipIcon(TipIconType.ERR);
				return false;
			}

			// 检查网络状况
			boolean networkConnection = NetWorkManager.isInternetReachable();
			if (!networkConnection) {
				textIdentifyCode.setTipString(adapter
						.getGlobalString("Reg_Err_SendSms_NoNet"));
				textIdentifyCode.setTipIcon(TipIconType.ERR);
				return false;
			}

			// The result field of this response becomes sendsms.
			JSONObject sendsmsRet = CloudUserManageService.getInstance().sendSms(mobile, "4");
			
			int returncode = sendsmsRet.optInt("returncode");
			if(returncode == 1){
				// A new successful send overwrites the previous code, so submit accepts only the
				// latest one.
				sendsms = sendsmsRet.optString("result");
				log.info("sendsms success for change bindmobile : " + mobile);
				if (null == sendsms || sendsms.isEmpty()) {
					textIdentifyCode.setTipString(adapter
							.getGlobalString("CloudUser_Tip_SendsmsError"));
					textIdentifyCode.setTipIcon(TipIconType.ERR);
					return false;
				}
				return true;
			}else{
				log.error("sendsms failed for change bindmobile : " + mobile + " " + returncode + " " + sendsmsRet.optString("returnmsg"));
				// 900803 marks the mobile field and reveals labelTip; any other failure marks the
				// code field instead.
				if (returncode == 900803) { //手机号已经被注册过捏
					textMobilecode.setTipString(adapter.getGlobalString("Login_Err_MobiletReged"));
					textMobilecode.setTipIcon(TipIconType.ERR);
					labelTip.setVisible(true);
				}else{
					textIdentifyCode.setTipString(adapter
							.getGlobalString("CloudUser_Tip_SendsmsError"));
					textIdentifyCode.setTipIcon(TipIconType.ERR);
				}
				return false;
			}
		}

		/**
		 * Does nothing; the request is already made in sendCheck.
		 */
		public void doSend() {
		}

	}
}
