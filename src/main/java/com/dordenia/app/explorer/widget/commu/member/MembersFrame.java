/*
 * Opens a non-maximizable window listing a room's members, sized from the medium dialog size plus
 * five spacing units, and wraps a MembersPane in a scroll pane. While open, the frame is
 * registered in CommuCache under the room id as a string, and it is removed from there just before
 * it closes.
 */
package com.dordenia.app.explorer.widget.commu.member;

import com.dordenia.app.explorer.widget.commu.util.CommuCache;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Color;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * @Description : 群聊成员容器
 */
public class MembersFrame extends ONormalFrame {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private MembersPane pane;



    public MembersFrame(int roomId) {
        super("", "",true, new boolean[] {false, false, true});
        setMaximizable(false);
        int space = adapter.getGlobalBaseSize("SPACING");
        setTitle(adapter.getLocalString("CommuDetails_ToolBar_Members"));
        setSize(LayoutUtil.getMediumDialogWidth() + 5 * space, LayoutUtil.getMediumDialogHeight());
        // Registration happens before the pane exists, so the cache key comes from the constructor
        // argument, while removal reads it back from the pane; both match unless setRoomId is
        // called on the pane.
        CommuCache.addMemberFrame(roomId + "", this);
        setFrameExecuter(new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
                // Runs only at close time, after init has assigned pane, so pane is not null here.
                CommuCache.removeMemberFrame(pane.getRoomId() + "");
            }

            @Override
            public void doAfterClose() {

            }
        });
        init(roomId);
    }

    private void init(int roomId) {
        pane = new MembersPane(this, roomId);
        setBackground(adapter.getGlobalColor("WHITE"));
        JScrollPane scrollPane = new JScrollPane(pane);

        OScrollBar vBar = new OScrollBar(JScrollBar.VERTICAL, Color.GRAY);
        // Horizontal scrolling is disabled because MembersPane wraps its cells to the viewport
        // width and only grows in height.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBar(vBar);
        scrollPane.setBorder(null);
        // Both the viewport and the scroll pane are made transparent so the frame's white
        // background shows through the pane.
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setOpaque(false);
        setWorkPane(scrollPane);
    }

    public MembersPane getPane() {
        return pane;
    }
}
