/*
 * A confirmation dialog shown when no cloud account is logged in, offering to go to login or to
 * dismiss. Accepting replaces this alert with a LoginRegisterFrame locked to the same frame this
 * alert was locked to.
 */
package com.dordenia.app.contacts.view.alert;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.view.LoginRegisterFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import javax.swing.SwingUtilities;

/**
 * <p>功能描述：未登录云账号时的提示框，可跳转到登录界面</p>
 */
public class CheckCloudAlertFrame extends OConfirmFrame {
    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    public CheckCloudAlertFrame() {
        super(adapterUtil.getLocalString("Contacts_Share_AlertTitle"),
                "ContactsIFrame", adapterUtil.getLocalString("Contacts_Share_Tip_NoDordeniaCloudID"),
                OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true, false, true});

        getMsg().setFont(adapterUtil.getGlobalFont("SMALL_TITLE_FONT"));

        getBtnYes().setText(adapterUtil.getLocalString("Contacts_Share_Btn_Login"));
        getBtnClose().setText(adapterUtil.getLocalString("Contacts_Share_Btn_NotLogin"));
    }

    @Override
    public void btnOkClick() {
        // Runs later on the event thread. The lock frame is read and handed on before close(), and
        // the login frame opens only after this alert has closed.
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
