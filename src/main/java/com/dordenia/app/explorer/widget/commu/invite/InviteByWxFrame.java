/*
 * Shows an InviteByWxPanel for a room and turns one footer button into a copy-link button. Each
 * click copies the panel's invitation text to the clipboard and shows a success label with the
 * button disabled until a timer restores it. When the frame was opened for a first invite, the
 * first click also adds one share record for the snippet.
 */
package com.dordenia.app.explorer.widget.commu.invite;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.ClipboardUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class InviteByWxFrame extends ONormalFrame {

    private InviteByWxPanel invitePanel;

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private InfoSnippet info;

    /**
     * Never reset, so count == 1 holds only on the first copy in this frame's lifetime.
     */
    private int count = 0;//复制按钮点击次数

    /**
     * 是否是第一次邀请：该字段用于判断是否在分享记录中记录一条用户标签记录
     */
    private boolean isFirstInvite;

    public InviteByWxFrame(Integer roomid, InfoSnippet info, boolean isFirstInvite) {
        super("",
                "",
                true, new boolean[]{false, true, true});
        this.info = info;
        this.isFirstInvite = isFirstInvite;

        setTitle(adapterUtil.getLocalString("Pips_Operation_Invite"));
        setSize(adapterUtil.getLocalBaseSize("DIALOG_INVITE_WX_WIDTH"),
                adapterUtil.getLocalBaseSize("DIALOG_INVITE_WX_HEIGHT"));
        setIconifiable(false);
        setMaximizable(false);
        getBtnNo().setText(adapterUtil.getLocalString("Commu_Button_Invite_CopyHref"));
        // The panel is created further down in this same constructor, so it exists before any
        // click can reach copyShareLink.
        getBtnNo().addActionListener(e -> copyShareLink());

        invitePanel = new InviteByWxPanel(roomid);

        setWorkPane(invitePanel);
    }

    /**
     * 复制分享链接
     */
    public void copyShareLink() {
        count++;

        getBtnNo().setText(adapterUtil.getLocalString("Share_Button_CopyShareLinkSuc"));
        getBtnNo().setEnabled(false);
        ClipboardUtils.setClipboardString(invitePanel.getCopyData());

        //2s后恢复按钮状态
        new Timer(2000, new ActionListener() {
            // A Swing Timer repeats by default; stopping it inside its own first callback makes it
            // fire once, 2000 ms after the click.
            @Override
            public void actionPerformed(ActionEvent e) {
                ((Timer)e.getSource()).stop();
                getBtnNo().setText(adapterUtil.getLocalString("Commu_Button_Invite_CopyHref"));
                getBtnNo().setEnabled(true);
            }
        }).start();

        if(isFirstInvite && count == 1) {//首次分享信息 且点击复制按钮 （只记录第一次点击复制按钮）
            CommuTool.addShareRecord(info, adapterUtil.getLocalString("Commu_ShareRecord_DestPerson_WeChat"), ChannelType.CYDOWCLOUD_INFOCOMMU);
        }
    }
}
