/*
 * Routes action commands from the invite panel. SEND invites only when page.getValue() returns
 * true, CANCEL closes the frame, COPY_SHARE_LINK copies the link, and RETRY restarts the invite
 * without that check. Any other command is ignored.
 */
package com.dordenia.app.explorer.widget.commu.invite;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class InviteController implements ActionListener {

    private InvitePanel page;
    private InviteModel model;

    public InviteController(InvitePanel page, InviteModel model) {
        this.page = page;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        if (command.equals("SEND")) {

            if (page.getValue()) {
                model.startInvite();
            }
        } else if (command.equals("CANCEL")) {
            page.closeFrame();
        } else if (command.equals("COPY_SHARE_LINK")) {
            page.copyShareLink();
        }else if(command.equals("RETRY")){//重试
            model.startInvite();
        }
    }
}
