/*
 * Tells the user that no cloud account is present and offers to log in. The Yes button is
 * relabeled as Login and the close button as Not Login. Confirming closes this alert and opens a
 * login frame locked to the same frame.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import javax.swing.SwingUtilities;

/**
 * 登录云端Frame
 */
public class CheckCloudAlertFrame extends OConfirmFrame {

	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	public CheckCloudAlertFrame(){
		super(adapterUtil.getLocalString("TimeFlow_Share_AlertTitle"), "TimeFlowFrame",
				adapterUtil.getLocalString("TimeFlow_Share_Tip_NoDordeniaCloudID"),
				OConfirmFrame.ConfirmType.INFORMATION,
				new boolean[] { true, false, true });

		this.getMsg().setFont(adapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
		this.getBtnYes().setText(adapterUtil.getLocalString("TimeFlow_Share_Btn_Login"));
		this.getBtnClose().setText(adapterUtil.getLocalString("TimeFlow_Share_Btn_NotLogin"));
	}

	@Override
	public void btnOkClick() {
		// Deferred to the event thread. The lock frame is read before this alert closes and is
		// then handed to the login frame, which opens last.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				OBaseFrame lockFrame = getLockFrame();

				LoginRegisterFrame loginRegisterFrame = new LoginRegisterFrame();
				loginRegisterFrame.lockFrame(lockFrame);

				CheckCloudAlertFrame.this.close();

				loginRegisterFrame.open();
			}
		});
	}
}
