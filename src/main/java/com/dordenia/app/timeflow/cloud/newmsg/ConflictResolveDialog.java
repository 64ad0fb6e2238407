/*
 * Shows a modal dialog for an incoming channel message whose item clashes with a local one,
 * letting the user keep the message's subject or type a new name. The constructor resolves the
 * message's node from the body's data.type and builds the title and remark texts, then createComps
 * lays out the widgets. actionPerformed handles the radio buttons and Yes/No: Yes saves or updates
 * the item through the model. If the body carries both origin and presrc, it then tries to create
 * a commu room and offers a return receipt; otherwise it closes or advances the new-message frame.
 * After Yes, the frame, model and message fields are nulled, so showReturnReceiptConfirm copies
 * them first.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * When localPips is null a new local item is saved from the message; otherwise that existing item
 * is updated instead.
 */
public class ConflictResolveDialog extends ONormalFrame implements ActionListener {

    private JLabel          lbTitle;
    /**
     * Built once in the constructor from a localized pattern and the node's display name, then
     * read by createComps for the title label.
     */
    private String          strTitle;
    private ORadioButton    btnSave;
    private ORadioButton    btnRename;
    private ButtonGroup     btnGroup;
    private OTextField      textfieldRename;
    private JLabel          lbRename;
    /**
     * heightComp and space are read from global base sizes in createComps and drive the MigLayout
     * gaps and the text field height.
     */
    private int             heightComp;
    private int             space;
    private UIAdapterUtil   adapter;
    private DordeniaChannelMessage
                            message;
    /**
     * Starts as the message subject; on Yes it is replaced by either the subject again or the text
     * field's content.
     */
    private String          name;
    private TimeFlowNewMsgModel     newMsgModel;
    private TimeFlowNewMsgFrame     newMsgFrame;
    private PIPSObject             localPips;

    /**
     * The constructor sets strTitle, lbRename and name before calling createComps, which reads all
     * three.
     */
    public ConflictResolveDialog(TimeFlowNewMsgFrame newMsgFrame, TimeFlowNewMsgModel model, DordeniaChannelMessage msg, PIPSObject localPips) {
        super(null, "TimeFlowFrame", true, new boolean[]{true, true, false});
        this.newMsgFrame = newMsgFrame;
        this.newMsgModel = model;
        this.localPips = localPips;
        adapter = UIAdapterUtil.getInstance();
        this.setTitle(adapter.getGlobalString("Global_Title_Alert"));
        // The height is 6/7 of the configured height with integer division, so a configured 350
        // gives 300.
        this.setSize(adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_WIDTH"),
                    adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_HEIGHT") * 6 / 7);
        setFrameIconShowed(false);
        setIconifiable(false);
        setMaximizable(false);

        this.message = msg;
        String nodeId = msg.getBody().optJSONObject("data").optString("type");
        Percnode percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
        // isTodo is evaluated on the id from the message, before any fallback, so it decides which
        // fixed fallback id is used.
        boolean isTodo = CloudUtils.isTodo(nodeId);
        if (percnode == null) {
            // node not found locally, fall back to a default node
            nodeId = isTodo ? "1138" : "1045";
            percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
        }

        String tipType = percnode.getDispName();
        String tip = null;
        lbRename = new JLabel();
        // Checks the second entry of the node's full path list; a match selects the commemorate
        // texts, any other path selects the to-do texts.
        if (percnode.getFullPathList().get(1).contains("2003")) {
            lbRename.setText(adapter.getLocalString("ConflictResolveDialog_Commemorate_Tip_Remark"));
            tip = adapter.getLocalString("ConflictResolveDialog_Commemorate_Tip_Name");
        } else {
            lbRename.setText(adapter.getLocalString("ConflictResolveDialog_ToDo_Tip_Remark"));
            tip = adapter.getLocalString("ConflictResolveDialog_ToDo_Tip_Name");
        }
        name = msg.getSubject();

        // tip serves as a format pattern whose single argument is the node's display name.
        strTitle = String.format(tip, tipType);

        createComps();
    }

    private void createComps() {
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");

        JPanel workpane = getWorkpane();
        // With space 5 this gives insets 20 and rows "[]10[]10[]10[]10[grow, bottom]5", one row
        // each for title, two radios, text field and remark.
        workpane.setLayout(new MigLayout("insets " + space * 4, "grow", "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2
                    + "[grow, bottom]" + space));

        lbTitle = new JLabel(strTitle);
        lbTitle.setFont(adapter.getGlobalFont("BODY_FONT"));
        workpane.add(lbTitle, "span");

        btnSave = new ORadioButton(adapter.getLocalString("ConflictResolveDialog_Checkbox_Save"));
        btnSave.addActionListener(this);
        // Saving under the original subject is the default, so pressing Yes without touching the
        // radios keeps the subject.
        btnSave.setSelected(true);
        workpane.add(btnSave, "span");

        btnRename = new ORadioButton();
        btnRename.setText(adapter.getLocalString("ConflictResolveDialog_Checkbox_ReName"));
        btnRename.addActionListener(this);
        workpane.add(btnRename, "span");

        // group radio buttons
        btnGroup = new ButtonGroup();
        btnGroup.add(btnSave);
        btnGroup.add(btnRename);

        // rename text field
        textfieldRename = new OTextField();
        // The field is prefilled with the subject plus an underscore, so "Meeting" becomes
        // "Meeting_" ready for a suffix.
        textfieldRename.setText(name + "_");

        // Indents the field on both sides by the radio icon width plus one space so it lines up
        // under the radio text.
        int iconWidth = btnRename.getIcon().getIconWidth() + space;
        workpane.add(textfieldRename, "span, h " + heightComp + "!, growx, gapleft " + iconWidth + ", gapright " + iconWidth);

        lbRename.setFont(adapter.getGlobalFont("SMALL_FONT"));
        lbRename.setForeground(UIAdapterUtil.getInstance().getGlobalColor("TEXT_TIP_COLOR"));
        workpane.add(lbRename, "span");

        // Yes and No are routed through this dialog's actionPerformed together with the radios.
        getBtnYes().addActionListener(this);
        getBtnNo().addActionListener(this);

        // Hides the rename field to match the default save choice.
        btnRename.setSelected(false);
        setRenameCpmsVisible(false);

        // A Swing timer fires on the event thread, and its one focus request comes 100 ms after
        // creation.
        Timer t = new Timer(100, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                textfieldRename.requestFocus();
            }
        });
        // One-shot timer, so focus is requested only once.
        t.setRepeats(false);
        t.start();
    }

    /**
     * Dispatches by event source: the radios toggle the rename field, Yes performs the save, No
     * just closes without saving.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(btnSave)) {
            setRenameCpmsVisible(false);
        } else if (e.getSource().equals(btnRename)) {
            setRenameCpmsVisible(true);
            textfieldRename.requestFocusInWindow();
        } else if (e.getSource().equals(getBtnYes())) {
            // The save branch reuses the subject unchanged and skips any conflict check.
            if (btnSave.isSelected()) {
                name = message.getSubject();
                String isid = null;
                if (localPips != null) {
                    isid = newMsgModel.updCurMsgToLocal(message, name, localPips);

                } else {
                    isid = newMsgModel.saveCurMsgToLocal(message, name);
                }

                // A null or empty isid means nothing was stored; the dialog still closes below.
                if (isid != null && !isid.isEmpty()) {
                    JSONObject origin = message.getBody().optJSONObject("data").optJSONObject("origin");
                    JSONObject presrc = message.getBody().optJSONObject("data").optJSONObject("presrc");
                    // Both origin and presrc are needed for the room and receipt; otherwise the
                    // new-message frame closes when no messages remain, or shows the next one.
                    if (origin != null && presrc != null) {
                        CloudUtils.tryCreateCommuRoom(message, origin, presrc, name);
                        showReturnReceiptConfirm(TimeFlowCacheManager.getAppFrame(), message, localPips);
                    } else {
                        if (newMsgModel.getMsgCount() == 0) {
                            newMsgFrame.close();
                        } else {
                            newMsgFrame.showNewMessage();
                        }
                    }

                }
                // The ButtonGroup keeps the radios exclusive, so the rename branch below does not
                // run in the same event after these fields are cleared.
                this.close();
                newMsgFrame = null;
                newMsgModel = null;
                message = null;
            }
            if (btnRename.isSelected()) {
                name = textfieldRename.getText();
                // A blank name shows an alert and returns, leaving the dialog open for another
                // attempt.
                if (name == null || name.trim().isEmpty()) {
                    showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_Conflict_Null"));
                    return;
                }

                String nodeId = message.getBody().optJSONObject("data").optString("type");
                boolean conflict = false;
                // When updating, the conflict type is the first parent id of the local item's
                // node, and the item's isid is passed along with the name.
                if (localPips != null) {
                    InfoSnippet info = OISEditorProcessor.getInfoSnippet(localPips.getIsid(), localPips.getTpid(), false);
                    Percnode pcnode = OISEditorProcessor.getPercNode("", info.getNodeid(), false, false);
                    List<String> idList = pcnode.getParentIdList();
                    String type = idList.get(0);
                    conflict = CloudUtils.detectConflict(name, type, localPips.getIsid());
                } else {
                    conflict = CloudUtils.detectConflict(name, nodeId);
                }
                // On conflict the alert is shown and the dialog stays open so the user can change
                // the name.
                if (conflict) {
                    showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_NewMsg_ConflictFrame_Tip_Exist"));
                    return;
                }

                String isid = null;
                if (localPips != null) {
                    isid = newMsgModel.updCurMsgToLocal(message, name, localPips);

                } else {
                    isid = newMsgModel.saveCurMsgToLocal(message, name);
                }
                if (isid != null && !isid.isEmpty()) {
                    JSONObject origin = message.getBody().optJSONObject("data").optJSONObject("origin");
                    JSONObject presrc = message.getBody().optJSONObject("data").optJSONObject("presrc");
                    if (origin != null && presrc != null) {
                        CloudUtils.tryCreateCommuRoom(message, origin, presrc, name);
                        showReturnReceiptConfirm(TimeFlowCacheManager.getAppFrame(), message, localPips);
                    } else {
                        if (newMsgModel.getMsgCount() == 0) {
                            newMsgFrame.close();
                        } else {
                            newMsgFrame.showNewMessage();
                        }
                    }

                } else {
                    OriLog.getLogger(ConflictResolveDialog.class).error("newMsg do save to local fail!");
                }

                // The references are dropped only after the save and follow-up calls that use them
                // are done.
                newMsgFrame = null;
                newMsgModel = null;
                message = null;
                this.close();
            }
        } else if (e.getSource().equals(getBtnNo())) {
            this.close();
        }
    }

    /**
     * Opens an OK-type confirm locked on the given frame; No only advances the message queue,
     * while Yes sends a receipt to the sender and then advances.
     */
    private void showReturnReceiptConfirm(OBaseFrame frame, DordeniaChannelMessage message, PIPSObject pips) {

        String alertMsg = adapter.getLocalString("TimeFlow_ReturnReceipt_Confirm");

        // the dialog fields are cleared after this returns, so keep them for the listeners
        final TimeFlowNewMsgModel model = newMsgModel;
        final TimeFlowNewMsgFrame msgFrame = newMsgFrame;

        final OConfirmFrame confirmFrame = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", alertMsg,
                    OConfirmFrame.ConfirmType.OK, new boolean[]{true, true, false});
        confirmFrame.getBtnYes().setText(adapter.getLocalString("TimeFlow_ReturnReceipt_BtnYes"));
        confirmFrame.getBtnNo().setText(adapter.getLocalString("TimeFlow_ReturnReceipt_BtnNo"));
        confirmFrame.open();
        // The confirm is locked onto the app frame only after it has been opened.
        confirmFrame.lockFrame(frame);

        confirmFrame.getBtnNo().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Uses the captured model and frame copies, because the dialog's own fields are
                // null by the time this runs.
                if (model.getMsgCount() == 0) {
                    msgFrame.close();
                } else {
                    msgFrame.showNewMessage();
                }

            }
        });

        confirmFrame.getBtnYes().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JSONObject origin = message.getBody().optJSONObject("data").optJSONObject("origin");
                // Builds a plain-text receipt whose body holds the localized receipt text under
                // the key "data", addressed to the original sender.
                CommuMessage receiptMessage = new CommuMessage();
                receiptMessage.setBsnType(4);
                receiptMessage.setDataType("text/plain");
                CommuMessageContent content = new CommuMessageContent();
                JSONObject data = new JSONObject();
                try {
                    data.put("data", adapter.getLocalString("TimeFlow_ReturnReceipt_Content"));
                } catch (JSONException e1) {
                    // A JSON failure is only logged; the receipt is still assembled with whatever
                    // the body holds.
                    log.error(OriLog.logStack(e1));
                }
                content.setBody(data);
                receiptMessage.setContent(content);
                receiptMessage.setReceivers(message.getSenderId());
                receiptMessage.setVisitType(2);
                String userId = origin.optString("userid");
                String dataId = message.getBody().optJSONObject("data").optString("id");
                if (dataId != null && userId != null) {
                    // The subject id joins the origin user id and the data id with an underscore,
                    // so "u1" and "42" give "u1_42".
                    receiptMessage.setSubjectId(userId + "_" + dataId);
                    CommuService.getInstance().sendMessage(receiptMessage);
                }

                // The confirm closes before the queue advances, so the next message is not shown
                // behind it.
                confirmFrame.close();
                if (model.getMsgCount() == 0) {
                    msgFrame.close();
                } else {
                    msgFrame.showNewMessage();
                }

            }
        });

    }

    /**
     * Shows a warning alert locked onto this dialog; used for a blank name and for a name
     * conflict.
     */
    private void showAlertFrame(String msg) {
        OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, OConfirmFrame.ConfirmType.WARN) {

        };
        alertdialog.open();
        alertdialog.lockFrame(this);
    }

    /**
     * Only the text field is toggled; the remark label below it stays visible in both modes.
     */
    private void setRenameCpmsVisible(boolean aFlag) {
        textfieldRename.setVisible(aFlag);
    }

}
