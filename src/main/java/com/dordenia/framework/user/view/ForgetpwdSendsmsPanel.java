/*
 * Runs the password-recovery step that checks a mobile number and an SMS code. The user asks for a
 * code through the verify-code field, whose getter sends an SMS through CloudUserManageService and
 * keeps the returned code in sendsms. Pressing next compares the typed code with that stored value
 * and fires "go_forgetpwd_inputpwd" on a match. The previous button fires "go_login". The fields
 * mobile and sendsms are shared by the button handler, the document listeners and the inner
 * getter. A code must be requested before next can succeed, and any edit to the mobile field
 * clears the stored code.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OVerifyCodeField;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.validate.OValidatePanel.TipIconType;
import com.dordenia.framework.widget.basic.validate.OValidateTextField;
import com.dordenia.framework.widget.basic.validate.OValidateVerifyCodeField;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.validation.core.IsMobile;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class ForgetpwdSendsmsPanel extends OActionPanel implements
		ActionListener, DocumentListener {

	/**
	 * Holds the mobile number. When it is disabled, it shows a display form of the number, and the
	 * real number is kept in mobile.
	 */
	private OValidateTextField textMobilecode;

	private OValidateVerifyCodeField textIdentifyCode;

	/**
	 * One-pixel separator drawn across the full width, just above the button row.
	 */
	private JPanel line;

	private OButtonEx buttonLast;

	private OButtonEx buttonNext;

	/**
	 * Trimmed number used for the SMS request. When the field is disabled, this is the only place
	 * the real number is kept.
	 */
	private String mobile;
	/**
	 * Code returned by the server after a successful send. An empty value means no code has been
	 * requested since the number was last edited.
	 */
	private String sendsms;

	public ForgetpwdSendsmsPanel() {
		this.log = OriLog.getLogger(this.getClass());
		init();
	}

	private void init() {

		textMobilecode = new OValidateTextField();
		textMobilecode.getInputFiled().setCaption(
				adapter.getGlobalString("Login_Caption_InputMobileCode"));
		textMobilecode.getInputFiled().getDocument()
				.addDocumentListener(ForgetpwdSendsmsPanel.this);

		textIdentifyCode = new OValidateVerifyCodeField(
				new UpdpwdVerifyCodeGetter());
		textIdentifyCode.getInputFiled().setCaption(
				adapter.getGlobalString("Login_Caption_InputSmsCode"));
		textIdentifyCode.getInputFiled().getDocument()
				.addDocumentListener(ForgetpwdSendsmsPanel.this);

		line = new JPanel();
		line.setOpaque(true);
		line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));

		buttonLast = new OButtonEx(adapter.getGlobalString("Login_Button_GoLogin"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		buttonLast.setActionCommand("last");
		buttonLast.addActionListener(ForgetpwdSendsmsPanel.this);

		buttonNext = new OButtonEx(adapter.getGlobalString("Login_Button_Next"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		buttonNext.setActionCommand("next");
		buttonNext.addActionListener(ForgetpwdSendsmsPanel.this);

		// The document listeners are already registered at this point, so resetting the text here
		// also triggers textChanged.
		clearCompValue();

		add(textMobilecode);
		add(textIdentifyCode);
		add(line);
		add(buttonLast);
		add(buttonNext);
	}

	@Override
	protected void layout(Container parent) {
		int width = parent.getWidth();
		int height = parent.getHeight();
		// Text fields are inset by ten space units on both sides. For example, with space 5 and
		// width 400, x is 50 and contentW is 300, plus the icon area.
		int leftMarign = space * 10;
		int offsetx = leftMarign;
		int offsety = space * 10;
		int contentW = width - leftMarign * 2;

		textMobilecode
				.setBounds(offsetx, offsety, contentW + textMobilecode.getIconAreaWidth(),
						textMobilecode.getDefaultHeight());
		offsety += textMobilecode.getBounds().height;
		offsety += space;
		textIdentifyCode
				.setBounds(offsetx, offsety, contentW + textMobilecode.getIconAreaWidth(),
						textMobilecode.getDefaultHeight());

		// Buttons sit 2*space above the bottom, and the separator sits another 2*space above the
		// buttons.
		int btnoffsety = height - 2 * space
				- buttonNext.getDefaultSize().height;

		line.setBounds(0, btnoffsety - 2 * space, width, 1);

		if (buttonNext != null && buttonNext.isVisible()) {
			int btnW = adapter.getButtonW("FUNCTION",
					buttonNext.getFont(), buttonNext.getText());
			buttonNext.setBounds(width - 2 * space - btnW, btnoffsety, btnW,
					buttonNext.getDefaultSize().height);
		}
		// buttonLast is placed to the left of buttonNext, using next's already-set width, so next
		// must be laid out first. Example: width 400, space 5, next 80 wide at x 310, last 90 wide
		// at x 400-20-90-80 = 210, which leaves a gap of 2*space.
		if (buttonLast != null && buttonLast.isVisible()) {
			int btnW = adapter.getButtonW("FUNCTION",
					buttonLast.getFont(), buttonLast.getText());
			buttonLast.setBounds(width - 4 * space - btnW
					- buttonNext.getBounds().width, btnoffsety, btnW,
					buttonLast.getDefaultSize().height);
		}

	}

	public OButtonEx getButtonLast() {
		return buttonLast;
	}

	public OButtonEx getButtonNext() {
		return buttonNext;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// The source is the pressed button. It shows the wait cursor while checking, and every
		// early return resets that cursor to null.
		JComponent comp =(JComponent) e.getSource();
		if (cmd.equals("last")) {
			fireActionPerformed(new ActionEvent(ForgetpwdSendsmsPanel.this,
					0, "go_login"));
			return;
		}
		if (cmd.equals("next")) {
			
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// Checks run in a fixed order: network, empty mobile, mobile format, empty code, code
			// not requested, code mismatch. Only the first failure is reported.
			boolean networkConnection = NetWorkManager.isInternetReachable();
			if (!networkConnection) {
				textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Tip_NoNetwork"));
				comp.setCursor(null);
				return;
			}
			
			
			mobile = getMobileInputText();
			if (mobile == null || mobile.trim().isEmpty()) {
				// 标记空
				textMobilecode.setTipString(adapter.getGlobalString("CloudUser_Error_MobileNull"));
				textMobilecode.setTipIcon(TipIconType.ERR);
				comp.setCursor(null);
				return;
			} else {
				mobile = mobile.trim();
				IsMobile isMobile = IsMobile.isMobile();
				if (!isMobile.matches(mobile)) {
					// 标记格式错
					textMobilecode.setTipString(adapter.getGlobalString("CloudUser_Error_MobileFormatError"));
					textMobilecode.setTipIcon(TipIconType.ERR);
					comp.setCursor(null);
					return;
				}
			}
			// The typed code is trimmed before comparison, while sendsms is compared exactly as
			// the server returned it.
			String identifyCode = textIdentifyCode.getInputFiled().getText();
			if (identifyCode == null || identifyCode.trim().isEmpty()) {
				// 标记错
				textIdentifyCode.setTipString(adapter.getGlobalString("Login_Caption_InputSmsCode"));
				textIdentifyCode.setTipIcon(TipIconType.ERR);
				comp.setCursor(null);
				return;
			} else {
				identifyCode = identifyCode.trim();
			}
			if (null == sendsms || sendsms.isEmpty()) {
				// 标记 验证码未请求
				textIdentifyCode.setTipString(adapter.getGlobalString("Login_Err_GoGetSms"));
				textIdentifyCode.setTipIcon(TipIconType.ERR);
				comp.setCursor(null);
				return;
			}
			if (!sendsms.equals(identifyCode)) {
				// 标记 验证码不对或已过期
				textIdentifyCode.setTipString(adapter.getGlobalString("Login_Err_Sms"));
				textIdentifyCode.setTipIcon(TipIconType.ERR);
				comp.setCursor(null);
				return;
			} 
			
			comp.setCursor(null);

			// 准备下一步
			fireActionPerformed(new ActionEvent(ForgetpwdSendsmsPanel.this,
					0, "go_forgetpwd_inputpwd"));
			return;
		}
	}

	public void clearCompValue() {

		// Resets both fields and both stored values. If the current user has a mobile that passes
		// checkMobilePhone, the number is prefilled and locked.
		DordeniaCloudUser cloudUser = cloudUserManageService.getCurrentUser();
		textMobilecode.getInputFiled().setText("");
		textMobilecode.setTipString("");
		textMobilecode.setTipIcon(TipIconType.NULL);
		setMobile("");
		setSendsms("");
		if (null != cloudUser && cloudUser.getMobile() != null
				&& !cloudUser.getMobile().isEmpty()) {
			boolean checkMobilePhone = UserCloudFrameFactory
					.checkMobilePhone(cloudUser.getMobile());
			if (checkMobilePhone) {
				// Setting the text fires this panel's document listener while the field is still
				// enabled, which rewrites mobile from the displayed text. That is why the real
				// number is stored afterwards, at setMobile.
				textMobilecode.getInputFiled().setText(
						UserCloudFrameFactory.getShowMobile(cloudUser
								.getMobile()));
				textMobilecode.getInputFiled().setEnabled(false);
				textMobilecode.setTipString("");
				textMobilecode.setTipIcon(TipIconType.NULL);
				setMobile(cloudUser.getMobile());
			}
		} 
		
		textIdentifyCode.getInputFiled().setText("");
		textIdentifyCode.setTipString("");
		textIdentifyCode.setTipIcon(TipIconType.NULL);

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
	 * Identifies which field changed by comparing Document instances, since both fields share this
	 * listener.
	 */
	public void textChanged(Document doc) {
		if (doc.equals(textMobilecode.getInputFiled().getDocument())) {
			// 号码变更后需重新获取验证码
			setSendsms("");
			// 手机号格式验证
			checkMobileFormatWhenInput();
			return;
		}
		if (doc.equals(textIdentifyCode.getInputFiled().getDocument())) {
			// 验证码验证
			checkIdentifyCodeWhenInput();
			return;
		}

	}

	private String getMobileInputText() {
		String text = "";
		// A disabled field shows only the display form of the number, so the stored mobile is
		// returned instead of the field text.
		if (textMobilecode.getInputFiled().isEnabled()) {
			text = textMobilecode.getInputFiled().getText();
		} else {
			text = mobile;
		}
		return text;
	}

	/**
	 * Gives live feedback while typing. It clears the tip and shows only the OK icon for a valid
	 * number, never an error. It returns true for any non-blank input and false for blank input.
	 */
	public boolean checkMobileFormatWhenInput() {
		textMobilecode.setTipString("");
		textMobilecode.setTipIcon(TipIconType.NULL);
		mobile = getMobileInputText();
		if (mobile != null && !mobile.trim().isEmpty()) {
			mobile = mobile.trim();
			boolean checkMobile = UserCloudFrameFactory.checkMobilePhone(mobile);
			if (checkMobile) {
				textMobilecode.setTipString("");
				textMobilecode.setTipIcon(TipIconType.OK);
				return true;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the OK icon only when the trimmed input equals sendsms. It returns false when the
	 * input is blank or no code has been requested, and true otherwise.
	 */
	public boolean checkIdentifyCodeWhenInput() {
		textIdentifyCode.setTipString("");
		textIdentifyCode.setTipIcon(TipIconType.NULL);
		String identifyCode = textIdentifyCode.getInputFiled().getText();
		if (identifyCode != null && !identifyCode.trim().isEmpty()) {
			if (sendsms == null || sendsms.trim().isEmpty()) {
				return false;
			}
			identifyCode = identifyCode.trim();
			if (identifyCode.equals(sendsms)) {
				textIdentifyCode.setTipString("");
				textIdentifyCode.setTipIcon(TipIconType.OK);
				return true;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called by the verify-code field before it sends a code. Returning true lets the field
	 * proceed, and false leaves the tip explaining why it stopped.
	 */
	class UpdpwdVerifyCodeGetter implements OVerifyCodeField.VerifyCodeGetter {

		@Override
		public boolean sendCheck() {
			// 1、号码格式验证
			mobile = getMobileInputText();
			if (mobile == null || mobile.trim().isEmpty()) {
				// 标记空
				textMobilecode.setTipString(adapter.getGlobalString("CloudUser_Error_MobileNull"));
				textMobilecode.setTipIcon(TipIconType.ERR);
				return false;
			} else {
				mobile = mobile.trim();
				IsMobile isMobile = IsMobile.isMobile();
				if (!isMobile.matches(mobile)) {
					// 标记格式错
					textMobilecode.setTipString(adapter.getGlobalString("CloudUser_Error_MobileFormatError"));
					textMobilecode.setTipIcon(TipIconType.ERR);
					return false;
				}
			}

			// 2、判断网络是否连通
			boolean networkConnection = NetWorkManager.isInternetReachable();
			if (!networkConnection) {
				// 标记网络未连通
				textIdentifyCode.setTipString(adapter.getGlobalString("Reg_Err_SendSms_NoNet"));
				textIdentifyCode.setTipIcon(TipIconType.ERR);
				return false;
			}

			JSONObject sendsmsRet = CloudUserManageService.getInstance()
					.sendSms(mobile, "3");
			// Only returncode 1 with a non-empty result counts as a successful send. Any other
			// code leaves sendsms unchanged and shows an error.
			int returncode = sendsmsRet.optInt("returncode");
			if (returncode == 1) {
				sendsms = sendsmsRet.optString("result");
				log.info("sendsms success for reset password : " + mobile);
				if (sendsms != null && !sendsms.isEmpty()) {
					return true;
				} else {
					// 标记服务器异常（发送失败）
					textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
					textIdentifyCode.setTipIcon(TipIconType.ERR);
					return false;
				}
			} else {
				log.error("sendsms failed for reset password : " + mobile + " "
						+ returncode + " " + sendsmsRet.optString("returnmsg"));
				// 900802: 按手机号未找到用户
				if (returncode == 900802) {
					// 检查是否需要跳转到注册用户
					DordeniaCloudUser cloudUser = cloudUserManageService
							.getCurrentUser();
					if (cloudUser != null) {
						List<DordeniaCloudUser> unregisterUserByCydowid = cloudUserManageService
								.queryUnregisterUserByCydowid(cloudUser
										.getUserId());
						if (unregisterUserByCydowid != null
								&& !unregisterUserByCydowid.isEmpty()) {
							// 标记该用户未注册！
							fireActionPerformed(new ActionEvent(this,
									0,
									"user_unregistered"));
							return false;
						} else {
							// 标记该号码未注册
							textMobilecode.setTipString(adapter.getGlobalString("Login_Err_MobileNotReg"));
							textMobilecode.setTipIcon(TipIconType.ERR);
							return false;
						}
					} else {
						// 标记该号码未注册
						textMobilecode.setTipString(adapter.getGlobalString("Login_Err_MobileNotReg"));
						textMobilecode.setTipIcon(TipIconType.ERR);
						return false;
					}
				} else {
					// 标记服务器异常（自动发送failed）
					textIdentifyCode.setTipString(adapter.getGlobalString("CloudUser_Tip_SendsmsError"));
					textIdentifyCode.setTipIcon(TipIconType.ERR);
				}
				return false;
			}
		}

		@Override
		public void doSend() {

		}

	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSendsms() {
		return sendsms;
	}

	/**
	 * Setting this to an empty string invalidates any earlier code, so the next button reports
	 * that a code must be requested.
	 */
	public void setSendsms(String sendsms) {
		this.sendsms = sendsms;
	}

}
