/*
 * Informational confirm alert shown when there is no cloud account, offering to log in or not.
 * Pressing yes schedules work on the Swing event thread that opens a LoginRegisterFrame in place
 * of the alert.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import javax.swing.SwingUtilities;

/**
 *
 * @description : 没有云账户时的提示弹框，可选择登录
 * 
 */
public class CheckCloudAlertFrame extends OConfirmFrame {

	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	public CheckCloudAlertFrame() {
		super(adapterUtil.getGlobalString("Global_Title_Alert"), "", adapterUtil.getLocalString("ISEditor_Share_Tip_NoDordeniaCloudID"), ConfirmType.INFORMATION, new boolean[] { true, false, true });
		this.getMsg().setFont(adapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
		this.getBtnYes().setText(adapterUtil.getLocalString("ISEditor_Share_Btn_Login"));
		this.getBtnClose().setText(adapterUtil.getLocalString("ISEditor_Share_Btn_NotLogin"));
	}

	@Override
	public void btnOkClick() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// The login frame takes over this alert's lock frame, and the alert closes before
				// the login frame opens.
				OBaseFrame lockFrame = getLockFrame();
				LoginRegisterFrame loginRegisterFrame = new LoginRegisterFrame();
				loginRegisterFrame.lockFrame(lockFrame);
				close();
				loginRegisterFrame.open();
			}
		});
	}

}
