/*
 * Shows an information dialog saying the user has no cloud ID, with buttons to log in or not.
 * Choosing login replaces this dialog with a login/register frame that locks the same frame this
 * dialog was locking.
 */
package com.dordenia.app.contacts.view.alert;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import javax.swing.SwingUtilities;

public class CheckCloudAlertFrame extends OConfirmFrame {
	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	public CheckCloudAlertFrame() {
		super(adapterUtil.getLocalString("Contacts_Share_AlertTitle"),
				"ContactsIFrame",
				adapterUtil.getLocalString("Contacts_Share_Tip_NoDordeniaCloudID"),
				ConfirmType.INFORMATION, new boolean[] { true, false, true });
		getMsg().setFont(adapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
		getBtnYes().setText(
				adapterUtil.getLocalString("Contacts_Share_Btn_Login"));
		getBtnClose().setText(
				adapterUtil.getLocalString("Contacts_Share_Btn_NotLogin"));
	}

	@Override
	public void btnOkClick() {
		// The lock frame is read before close() is called, so the new frame locks the same frame.
		// It is then opened only after this dialog has been closed.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				OBaseFrame lockFrame = getLockFrame();
				LoginRegisterFrame loginRegisterFrame = new LoginRegisterFrame();
				loginRegisterFrame.lockFrame(lockFrame);
				close();
				loginRegisterFrame.open();
			}
		});
	}
}
