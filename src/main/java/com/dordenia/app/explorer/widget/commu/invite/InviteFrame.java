/*
 * Hosts an InvitePanel for one room, passing along the snippet and first-invite flag, at the
 * global large-width, small-height dialog size with iconify and maximize turned off.
 */
package com.dordenia.app.explorer.widget.commu.invite;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class InviteFrame extends ONormalFrame {

    private InvitePanel invitePanel;

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    public InviteFrame(Integer roomid, InfoSnippet info, boolean isFirstInvite) {
        super("",
                "",
                false, new boolean[]{true, true, true});

        setTitle(adapterUtil.getLocalString("Pips_Operation_Invite"));
        setSize(adapterUtil.getGlobalBaseSize("DIALOG_LARGE_WIDTH"),
                adapterUtil.getGlobalBaseSize("DIALOG_SMALL_HEIGHT"));
        setIconifiable(false);
        setMaximizable(false);

        // All invite handling lives in the panel; the frame only sizes and holds it.
        invitePanel = new InvitePanel(roomid, info, isFirstInvite);

        setWorkPane(invitePanel);
    }

}
