/*
 * Shows pending channel messages one at a time in a TimeFlowNewMsgPane, with buttons to save to
 * local, save to cloud or give up. Each action goes through the shared TimeFlowNewMsgModel, and
 * afterwards the dialog either advances to the next message or closes once the count reaches zero.
 * A local-save name clash hands off to TimeFlowNewMsgConflictFrame, which saves and advances on
 * its own. As a model listener, it refreshes the pane's message count on every model change.
 * ButtonPaneLayout right-aligns the three buttons in the function pane.
 */
package com.dordenia.app.timeflow.cychnl.newmsg;

import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgModelEvent;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.cychnl.TimeFlowCyChnlUtils;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class TimeFlowNewMsgFrame extends ONormalFrame implements TimeFlowNewMsgModelListener, ActionListener {

    private UIAdapterUtil adapterUtil;

    private TimeFlowNewMsgPane msgPane;

    private TimeFlowNewMsgModel newMsgModel;

    private OButtonEx saveToLocalBtn;
    private OButtonEx saveToCloudBtn;
    private OButtonEx giveUpBtn;

    private JPanel buttonPane;
    private int space;

    private TimeFlowBusiness timeFlowBusiness;

    public TimeFlowNewMsgFrame(TimeFlowNewMsgModel newMsgModel) {
        super("", "TimeFlowFrame", true, new boolean[3]);

        this.newMsgModel = newMsgModel;

        adapterUtil = UIAdapterUtil.getInstance();

        setTitle(adapterUtil.getLocalString("TimeFlow_NewMessage_Btn_Title"));
        setSize(adapterUtil.getLocalBaseSize("TF_MSG_FRAME_WIDTH"), adapterUtil.getLocalBaseSize("TF_MSG_FRAME_HEIGHT"));

        msgPane = new TimeFlowNewMsgPane(newMsgModel);
        setWorkPane(msgPane);

        setMaximizable(false);
        setIconifiable(false);
        space = adapterUtil.getGlobalBaseSize("SPACING");

        // The inherited function pane is emptied and given a custom layout so only these three
        // buttons appear, placed by ButtonPaneLayout.
        buttonPane = getFuncpane();

        buttonPane.removeAll();
        buttonPane.setLayout(new ButtonPaneLayout());

        //Local
        saveToLocalBtn = new OButtonEx(adapterUtil.getLocalString("TimeFlow_NewMessage_Btn_SaveToLocal"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        saveToLocalBtn.setActionCommand("SaveToLocal");
        saveToLocalBtn.addActionListener(this);

        //Cloud
        saveToCloudBtn = new OButtonEx(adapterUtil.getLocalString("TimeFlow_NewMessage_Btn_SaveToCloud"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        saveToCloudBtn.setActionCommand("SaveToCloud");
        saveToCloudBtn.addActionListener(this);

        //Giveup
        giveUpBtn = new OButtonEx(adapterUtil.getLocalString("TimeFlow_NewMessage_Btn_Giveup"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        giveUpBtn.setActionCommand("Giveup");
        giveUpBtn.addActionListener(this);

        buttonPane.add(saveToLocalBtn);
        buttonPane.add(saveToCloudBtn);
        buttonPane.add(giveUpBtn);

        timeFlowBusiness = new TimeFlowBusiness();
    }

    @Override
    public void modelStateChanged(TimeFlowNewMsgModelEvent event) {
        msgPane.refreshNewMsgCount();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        OButtonEx btn = (OButtonEx) e.getSource();

        // A wait cursor is shown during the action, and every exit path below resets it to null.
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        if (e.getActionCommand().equals("SaveToLocal")) {
            // The subject, node id (data.type) and data id all come from the current message's
            // body.data object.
            String localTitle = msgPane.getCurMessage().getSubject();
            String nodeId = msgPane.getCurMessage().getBody().optJSONObject("data").optString("type");
            String dataId = msgPane.getCurMessage().getBody().optJSONObject("data").optString("id");

            // A message whose data id already exists locally is skipped: the handler returns
            // without touching the model, so the same message stays on screen.
            TimeFlowIS timeFlowIS = timeFlowBusiness.getTimeFlowByID(dataId);
            if (timeFlowIS != null) {// is exist in local
                btn.setCursor(null);
                return;
            }

            // On a clash, saving is left to the conflict dialog, and this method then goes on to
            // the shared count check below.
            boolean conflict = TimeFlowCyChnlUtils.detectConflict(localTitle, nodeId);
            if (conflict) {
                TimeFlowNewMsgConflictFrame conflictFrame = new TimeFlowNewMsgConflictFrame(this, newMsgModel, msgPane.getCurMessage());
                conflictFrame.open();
                conflictFrame.lockFrame(this);
            } else {
                newMsgModel.saveCurMsgToLocal(msgPane.getCurMessage());
            }

        } else if (e.getActionCommand().equals("SaveToCloud")) {
            // Reachability is checked first so an offline user gets an informational alert and the
            // message stays pending.
            boolean connect = NetWorkUtils.isInternetReachable();
            if (!connect) {
                btn.setCursor(null);
                showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"), OConfirmFrame.ConfirmType.INFORMATION);
                return;
            }

            // On failure the message is kept and a warning is shown; only a successful save
            // reaches the advance-or-close step.
            boolean saveRet = newMsgModel.saveCurMsgToCloud(msgPane.getCurMessage());
            if (!saveRet) {
                btn.setCursor(null);
                showAlertFrame("保存到云端失败。", OConfirmFrame.ConfirmType.WARN);
                return;
            }
        } else if (e.getActionCommand().equals("Giveup")) {
            newMsgModel.giveupCurMsg(msgPane.getCurMessage());
        }

        // All three commands end here except the early returns. Zero remaining closes the dialog;
        // otherwise the pane moves on to the next message.
        if (newMsgModel.getMsgCount() == 0) {
            close();
        } else {
            //show next msg
            msgPane.showNewMessage();
        }

        btn.setCursor(null);
    }

    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
        OAlertFrame alertdialog = new OAlertFrame("提示", "TimeFlowFrame", msg, type);
        alertdialog.open();
        alertdialog.lockFrame(this);
    }

    /**
     * Called by the controller before opening and by the conflict dialog after a rename, to load
     * the model's current message into the pane.
     */
    public void showNewMessage() {
        msgPane.showNewMessage();
    }

    /**
     * Places the buttons from right to left, with Give Up at the right edge. Each button is
     * 2*space from its neighbour, and the rightmost is 2*space from the edge. All are vertically
     * centred in the bottom bar.
     */
    public class ButtonPaneLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public void layoutContainer(Container parent) {

            int width = parent.getWidth();

            int btnSaveToLocalW = 0;
            int btnSaveToCloudW = 0;
            int btnGiveupW = 0;

            int index = 1;
            // Vertical centring: with a bottom bar of 40 and a button height of 28, each button's
            // y is 6.
            int btnoffsety = (getBottomh() - getButtonh()) / 2;

            btnGiveupW = adapterUtil.getButtonW("FUNCTION", giveUpBtn.getFont(), giveUpBtn.getText());
            giveUpBtn.setBounds(width - 2 * space * index - btnGiveupW, btnoffsety, btnGiveupW, getButtonh());

            index++;
            btnSaveToCloudW = adapterUtil.getButtonW("FUNCTION", saveToCloudBtn.getFont(), saveToCloudBtn.getText());
            // Example with width 400 and space 4: Give Up (60 wide) sits at x 332, and Save to
            // Cloud (80 wide) at 400-16-80-60 = 244, ending at 324 with an 8-pixel gap.
            saveToCloudBtn.setBounds(width - 2 * space * index - btnSaveToCloudW - btnGiveupW, btnoffsety, btnSaveToCloudW, getButtonh());

            index++;
            btnSaveToLocalW = adapterUtil.getButtonW("FUNCTION", saveToLocalBtn.getFont(), saveToLocalBtn.getText());
            // Continuing the example, Save to Local (80 wide) goes at 400-24-80-80-60 = 156,
            // ending at 236, again 8 pixels before Save to Cloud.
            saveToLocalBtn.setBounds(width - 2 * space * index - btnSaveToLocalW - btnSaveToCloudW - btnGiveupW, btnoffsety, btnSaveToLocalW, getButtonh());
        }
    }
}
