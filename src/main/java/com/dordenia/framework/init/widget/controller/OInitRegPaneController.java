/*
 * Handles the registration pane's events. Clearing the username, password, repeated password or
 * answer field resets that field's tip in the view. Two commands deal with the user experience
 * program. Event sources are matched against the fields held by the model, while tips and the
 * checkbox are reached through the view, so both must refer to the same widgets.
 */
package com.dordenia.framework.init.widget.controller;

import com.dordenia.framework.base.event.DordeniaBaseObjectEvent;
import com.dordenia.framework.init.base.controller.OInitBasePaneController;
import com.dordenia.framework.init.widget.model.OInitRegPaneModel;
import com.dordenia.framework.init.widget.view.OInitRegPane;
import com.dordenia.framework.sysmanager.UserExpeProgramPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OInitRegPaneController extends OInitBasePaneController {

    private OInitRegPane view;
    private OInitRegPaneModel model;

    public OInitRegPaneController(OInitRegPane view, OInitRegPaneModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void inputCleared(DordeniaBaseObjectEvent ice) {
        // Sources are matched by equals against the model's fields in this order; an unmatched
        // source is ignored.
        if (ice.getSource().equals(model.getTtfUsername())) {
            view.resetUserTip();
        } else if (ice.getSource().equals(model.getTtfPassword())) {
            view.resetPasswordTip();
        } else if (ice.getSource().equals(model.getTtfRePassword())) {
            view.resetReInputPswTip();
        } else if (ice.getSource().equals(model.getTtfPassQuestionAnswer())) {
            view.resetPassAnswerTip();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final String actionCommand = e.getActionCommand();
        // Opens the program description dialog with no parent.
        if (actionCommand.equals("UserExpeProgram")) {
            UserExpeProgramPane.showDialog(null);
        } else if (actionCommand.equals("CheckUserExpeProgram")) {
            // Branches on the checkbox's current state: when it is unticked, the user is asked to
            // opt back in; otherwise a plain notice is shown.
            if (!view.getCheckBoxUserExpeProgram().isSelected()) {
                OConfirmFrame frame = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "", UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Tip_AgreeUserExpeProgram"), OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true, false, true});
                frame.getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Button_AgreeUserExpeProgram"));
                frame.getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Button_RefuseUserExpeProgram"));
                // The frame itself is detached as a listener of the yes button, so pressing yes
                // runs only the handler added below, which ticks the checkbox again and closes the
                // frame. Nothing here ticks the box when the close button is used.
                frame.getBtnYes().removeActionListener(frame);
                frame.getBtnYes().addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        view.getCheckBoxUserExpeProgram().setSelected(true);
                        frame.close();
                    }
                });
                frame.open();
                frame.setLockSystem(true);
            } else {
                // The alert reuses OConfirmFrame's INFORMATION type and has no button wiring of
                // its own.
                OAlertFrame alert = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "", UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Tip_ReAgreeUserExpeProgram"), OConfirmFrame.ConfirmType.INFORMATION);
                alert.open();
                alert.setLockSystem(true);
            }
        }
    }
}
