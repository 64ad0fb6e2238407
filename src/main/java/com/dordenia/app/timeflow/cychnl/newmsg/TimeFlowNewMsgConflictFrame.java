/*
 * Asks the user for a new subject when an incoming channel message's subject clashes with an
 * existing entry in its target node, then saves the renamed message locally. The constructor takes
 * the parent TimeFlowNewMsgFrame, the shared TimeFlowNewMsgModel and the message, and fills the
 * text field with the current subject. On Yes, the name is checked through
 * TimeFlowCyChnlUtils.detectConflict and then saved through the model. The parent frame is then
 * either closed or moved on to the next message. ConflictPane holds the prompt label and text
 * field, and its own layout manager places them.
 */
package com.dordenia.app.timeflow.cychnl.newmsg;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.cychnl.TimeFlowCyChnlUtils;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeFlowNewMsgConflictFrame extends ONormalFrame implements ActionListener {

    private UIAdapterUtil adapterUtil;
    /**
     * Global SPACING size, read once in the constructor and used by ConflictPaneLayout for margins
     * and gaps.
     */
    private int space;

    private ConflictPane conflictPane;

    private TimeFlowNewMsgModel newMsgModel;
    private DordeniaChannelMessage curMessage;
    private TimeFlowNewMsgFrame newMsgFrame;

    /**
     * Caller must pass a message whose body holds a "data" object, because the Yes handler reads
     * the target node id from data.type.
     */
    public TimeFlowNewMsgConflictFrame(TimeFlowNewMsgFrame newMsgFrame, TimeFlowNewMsgModel newMsgModel, DordeniaChannelMessage curMessage) {

        super("", "TimeFlowFrame", true, new boolean[]{true, true, false});
        this.newMsgFrame = newMsgFrame;
        this.newMsgModel = newMsgModel;
        this.curMessage = curMessage;

        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        setTitle(adapterUtil.getLocalString("TimeFlow_NewMessage_Frame_Conflict_Title"));
        setSize(adapterUtil.getLocalBaseSize("TF_MSG_FRAME_CONFLICT_WIDTH"), adapterUtil.getLocalBaseSize("TF_MSG_FRAME_CONFLICT_HEIGHT"));
        setMaximizable(false);
        setIconifiable(false);

        conflictPane = new ConflictPane();
        // Pre-fills the field with the clashing subject so the user edits it rather than retyping
        // it.
        conflictPane.setText(curMessage.getSubject());
        setWorkPane(conflictPane);

        // The frame's built-in Yes and No buttons are told apart by these action commands in
        // actionPerformed, so the strings must match the checks there.
        getBtnYes().setActionCommand("yes");
        getBtnNo().setActionCommand("no");
        getBtnYes().addActionListener(this);
        getBtnNo().addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Any command other than "yes" is handled as a cancel.
        if (e.getActionCommand().equals("yes")) {
            // Surrounding whitespace is stripped, so a name of only spaces counts as empty and is
            // rejected with an alert while this frame stays open.
            String text = conflictPane.getText().trim();
            if (text.isEmpty()) {
                showAlertFrame("重命名不能为空!");
            } else {
                //check name
                String nodeId = curMessage.getBody().optJSONObject("data").optString("type");
                boolean conflict = TimeFlowCyChnlUtils.detectConflict(text, nodeId);
                if (conflict) {
                    showAlertFrame("在该目录下已经存在同名信息，重命名无效!");
                } else {
                    // The source is cast to OButtonEx because only the frame's Yes button is
                    // registered with this command.
                    OButtonEx btn = (OButtonEx) e.getSource();
                    btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // The subject is changed only after the name passes the check, so a rejected
                    // name leaves the message as it was.
                    curMessage.setSubject(text);
                    newMsgModel.saveCurMsgToLocal(curMessage);
                    // Zero means this was the last pending message, so the parent dialog is closed
                    // too; otherwise the parent moves on to the next message.
                    if (newMsgModel.getMsgCount() == 0) {
                        close();
                        newMsgFrame.close();
                    } else {
                        close();
                        newMsgFrame.showNewMessage();
                    }

                    // Drops the links to the parent frame, model and message once this dialog is
                    // finished with them.
                    newMsgFrame = null;
                    newMsgModel = null;
                    curMessage = null;

                    btn.setCursor(null);
                }
            }
        } else {
            // On cancel nothing is saved, and the message stays pending in the model.
            newMsgFrame = null;
            newMsgModel = null;
            curMessage = null;
            close();
        }
    }

    /**
     * The alert is locked to this dialog, so it sits on top of the rename prompt rather than the
     * main view.
     */
    private void showAlertFrame(String msg) {
        OAlertFrame alertdialog = new OAlertFrame("提示", "TimeFlowFrame", msg, OConfirmFrame.ConfirmType.WARN) {
        };
        alertdialog.open();
        alertdialog.lockFrame(this);
    }

    /**
     * Inner class, so it can reach the outer frame's adapterUtil and space when it builds and lays
     * out its components.
     */
    class ConflictPane extends JPanel {

        private JLabel tipLabel;
        private OTextField renameTextField;

        public ConflictPane() {
            setLayout(new ConflictPaneLayout());
            setBackground(Color.WHITE);

            tipLabel = new JLabel();
            tipLabel.setFont(adapterUtil.getGlobalFont("SUBJECT_FONT"));
            tipLabel.setText("在该目录下已经存在同名信息，请重命名：");
            tipLabel.setHorizontalAlignment(JLabel.LEFT);
            tipLabel.setVerticalAlignment(JLabel.CENTER);

            renameTextField = new OTextField();

            add(tipLabel);
            add(renameTextField);
        }

        public String getText() {
            return renameTextField.getText();
        }

        public void setText(String text) {
            renameTextField.setText(text);
        }

        /**
         * Lays out children by absolute bounds: the prompt label first, then the text field below
         * it, each centred with a 4*space margin on both sides.
         */
        public class ConflictPaneLayout implements LayoutManager {

            @Override
            public void addLayoutComponent(String name, Component comp) {
            }

            @Override
            public void removeLayoutComponent(Component comp) {
            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                // Returns no size hint; the frame's fixed size from the constructor decides the
                // area.
                return new Dimension(0, 0);
            }

            @Override
            public Dimension minimumLayoutSize(Container parent) {
                return new Dimension(0, 0);
            }

            @Override
            public void layoutContainer(Container parent) {

                // Example with width 300, space 4 and a 16-pixel string height: the label is 268
                // wide at x 16, y 8 and 24 high.
                int width = parent.getWidth();
                int tipHeight = adapterUtil.getStringH(tipLabel.getFont()) + space * 2;
                int tipWidth = width - space * 8;
                int offsetx = (width - tipWidth) / 2;
                int offsety = space * 2;
                tipLabel.setBounds(offsetx, offsety, tipWidth, tipHeight);

                int renameWidth = width - space * 8;
                int renameHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
                offsetx = (width - renameWidth) / 2;
                // The field goes one 2*space gap below the label, so with the numbers above it
                // sits at x 16, y 40 and 268 wide.
                offsety = offsety + tipHeight + space * 2;
                renameTextField.setBounds(offsetx, offsety, renameWidth, renameHeight);
            }
        }
    }
}
