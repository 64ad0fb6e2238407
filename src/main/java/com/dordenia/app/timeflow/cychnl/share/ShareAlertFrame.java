/*
 * A confirm dialog offering cloud account registration on the yes button and login on the no
 * button. Each click handler runs on the event queue. It builds the registration or login frame
 * with the class of the frame this dialog is locked to, and adds a listener that shows a success
 * alert on the matching command. It then locks the new frame to the same frame, closes this dialog
 * and opens the new frame. getLockFrame is read and dereferenced at once, so this dialog must be
 * locked to a frame before either button is clicked.
 */
package com.dordenia.app.timeflow.cychnl.share;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.service.UserCloudManageService;
import com.dordenia.framework.user.view.LoginCloudUserFrame;
import com.dordenia.framework.user.view.RegisterCloudUserFrame;
import com.dordenia.framework.user.view.UserCloudFrameFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public class ShareAlertFrame extends OConfirmFrame {

    public ShareAlertFrame(String title, String frameClass, String alertMsg,
            ConfirmType type) {
        super(title, frameClass, alertMsg, type, new boolean[] { true, true, true });
    }

    /**
     * This setter and the two below it do nothing when the button getter returns null.
     */
    public void setBtnYesText(String text) {
        if (getBtnYes() != null) {
            getBtnYes().setText(text);
        }
    }

    public void setBtnNoText(String text) {
        if (getBtnNo() != null) {
            getBtnNo().setText(text);
        }
    }

    public void setBtnCloseText(String text) {
        if (getBtnClose() != null) {
            getBtnClose().setText(text);
        }
    }

    /**
     * The yes button opens cloud account registration in place of this dialog.
     */
    @Override
    public void btnOkClick() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Read before close() so the registration frame can reuse its class and lock
                // target.
                final OBaseFrame lockFrame = getLockFrame();

                // The wait cursor stays until the frame and its listener are set up, and is
                // cleared below.
                getBtnYes().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                RegisterCloudUserFrame regCloudUserFrame = UserCloudFrameFactory
                        .createRegCloudUserFrame("");
                regCloudUserFrame.setFrameClass(lockFrame.getFrameClass());
                regCloudUserFrame.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Only the "ok" command shows the success alert, which formats in the user
                        // id of the local cloud user.
                        if (e.getActionCommand().equals("ok")) {
                            final OAlertFrame alert = new OAlertFrame(UIAdapterUtil.getInstance()
                                    .getGlobalString("Global_Title_Alert"), "",
                                    String.format(UIAdapterUtil.getInstance().getGlobalString(
                                            "CloudUser_Guide_Tip_RegDordeniaIDSuccess"), UserCloudManageService
                                            .getInstance().getDordeniaCloudUserLocal().getUserId()),
                                    ConfirmType.OK);

                            alert.getBtnYes().setText(
                                    UIAdapterUtil.getInstance().getGlobalString("CloudUser_Guide_Button_Known"));
                            alert.open();
                        }
                    }
                });

                getBtnYes().setCursor(null);
                // The order is lock to the same frame, close this dialog, then open the new frame.
                regCloudUserFrame.lockFrame(lockFrame);
                close();
                regCloudUserFrame.open();
            }
        });
    }

    /**
     * The no button opens the cloud login frame in the same way btnOkClick opens registration.
     */
    public void btnNoClick() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                final OBaseFrame lockFrame = getLockFrame();

                getBtnNo().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                LoginCloudUserFrame loginCloudUserFrame = UserCloudFrameFactory.createLoginCloudUserFrame();
                loginCloudUserFrame.setFrameClass(lockFrame.getFrameClass());
                loginCloudUserFrame.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Only the "loginsuccess" command shows the success alert.
                        if (e.getActionCommand().equals("loginsuccess")) {
                            final OAlertFrame alert = new OAlertFrame(UIAdapterUtil.getInstance()
                                    .getGlobalString("Global_Title_Alert"), "",
                                    UIAdapterUtil.getInstance().getGlobalString(
                                        "CloudUser_Guide_Tip_LoginDordeniaIDSuccess"),
                                    ConfirmType.OK);

                            alert.getBtnYes().setText(
                                    UIAdapterUtil.getInstance().getGlobalString("CloudUser_Guide_Button_Known"));
                            alert.open();
                        }
                    }
                });
                getBtnNo().setCursor(null);
                loginCloudUserFrame.lockFrame(lockFrame);
                close();
                loginCloudUserFrame.open();
            }
        });
    }
}
