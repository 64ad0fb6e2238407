/*
 * Routes user actions in a communication room window to the room frame given to the constructor.
 * Collaboration events from message views, button action commands, VIP status changes and internal
 * frame activation each lead to at most one do... call on that frame. The controller keeps no
 * state but the frame reference. A command string that matches no branch is ignored, and every
 * frame event except activation is left empty.
 */
package com.dordenia.app.explorer.widget.commu;

import com.dordenia.app.explorer.widget.basic.event.VipStatusChangeListener;
import com.dordenia.app.explorer.widget.commu.event.TFCommuEvent;
import com.dordenia.app.explorer.widget.commu.event.TFCommuListener;
import com.dordenia.app.explorer.widget.commu.view.MessageView;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.widget.basic.event.OInternalFrameEvent;
import com.dordenia.framework.widget.basic.event.OInternalFrameListener;
import com.dordenia.platform.json.JSONObject;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;

public class CommuRoomController implements TFCommuListener, ActionListener, VipStatusChangeListener,
        OInternalFrameListener {

    /**
     * Every handler delegates to this frame; it is set once in the constructor, so a null frame
     * fails on the first event that needs it.
     */
    private CommuRoomFrame roomFrame;

    public CommuRoomController(CommuRoomFrame frame) {
        this.roomFrame = frame;
    }

    /**
     * Parameters are read from e.getParams() under fixed keys and cast directly, so the sender
     * must store values of the expected type under each key or the cast throws.
     */
    @Override
    public void executeAction(TFCommuEvent e) {
        String cmd = e.getCommand();
        if ("commu_send".equals(cmd)) {
            String content = (String)e.getParams().get("content");
            roomFrame.doSend(content);
        } else if ("commu_ignore".equals(cmd) || "commu_update".equals(cmd)) {
        } else if ("commu_member_info".equals(cmd)) {
            MessageView message = (MessageView)e.getParams().get("message_view");
            MouseEvent mEvent = (MouseEvent)e.getParams().get("old_event");
            // Converts the click from the source component's coordinates to the room frame's, so
            // member info appears where the user clicked; e.g. point (10, 5) in a view placed at
            // (100, 200) in the frame becomes (110, 205).
            Point p = SwingUtilities.convertPoint((Component)mEvent.getSource(), mEvent.getPoint(), roomFrame);
            roomFrame.doMemberInfo(message, p);
        } else if ("commu_info_check".equals(cmd)) {
            CommuMessage message = (CommuMessage)e.getParams().get("message");
            JSONObject data = message.getContent().getBody().optJSONObject("data");
            // The id stays 0 when the message body carries no data object.
            int infoId = 0;
            if (data != null) {
                infoId = data.optInt("infoid");
            }
            roomFrame.doInfoCheck(infoId);
        } else if ("commu_info_download".equals(cmd)) {
            // Same id extraction as the check branch, but the id is handed to the loading call.
            CommuMessage message = (CommuMessage)e.getParams().get("message");
            JSONObject data = message.getContent().getBody().optJSONObject("data");
            int infoId = 0;
            if (data != null) {
                infoId = data.optInt("infoid");
            }
            roomFrame.doInfoLoad(infoId);
        }
    }

    /**
     * Button commands must match these strings exactly; e.g. "versons" is the command that opens
     * the history versions.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if ("invite_join".equals(cmd)) {
            roomFrame.doInvite();
        } else if ("members".equals(cmd)) {
            roomFrame.doMembers();
        } else if ("upd_info".equals(cmd)) {
            roomFrame.doUpdAndNotify();
        } else if ("more".equals(cmd)) {
            roomFrame.doMore();
        } else if ("versons".equals(cmd)) {
            roomFrame.doHistoryVersion();
        } else if ("others".equals(cmd)) {
            roomFrame.doOthers();
        } else if ("modify_name".equals(cmd)) {
            roomFrame.doChangeRoomName();
        } else if ("suspend".equals(cmd)) {
            roomFrame.doSuspendRoom();
        } else if ("recovery".equals(cmd)) {
            roomFrame.doRecoveryRoom();
        } else if ("disband".equals(cmd)) {
            roomFrame.doDisbandRoom();
        } else if ("invite_close".equals(cmd)) {
            roomFrame.doInviteClose();
        } else if ("invite_dordenia".equals(cmd)) {
            roomFrame.doInviteDordenia();
        } else if ("invite_wechat".equals(cmd)) {
            roomFrame.doInviteWechat();
        } else if ("info_load".equals(cmd)) {
            // These button paths call the no-argument forms, unlike the message event path, which
            // passes an info id taken from the message.
            roomFrame.doInfoLoad();
        } else if ("info_check".equals(cmd)) {
            roomFrame.doInfoCheck();
        } else if ("quit".equals(cmd)) {
            roomFrame.doQuitRoom();
        }
    }

    @Override
    public void refreshVipStatus() {
        // The VIP prompt is shown only when the current user is not VIP, hence the negation.
        roomFrame.setShowVip(!ExplorerVipUtils.isVip());
    }

    /**
     * Maximize, restore, lock and unlock notifications need no handling in this controller.
     */
    public void internalFrameMaxed(OInternalFrameEvent event) {

    }

    public void internalFrameRestor(OInternalFrameEvent event) {

    }

    public void internalFrameLocked(OInternalFrameEvent event) {

    }

    public void internalFrameUnLocked(OInternalFrameEvent event) {

    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        // Each time the room frame becomes active, the frame updates its read state.
        roomFrame.handleReadState();
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
    }
}
