/*
 * A dialog frame that resolves a name clash when a received shared message is saved locally: the
 * user either keeps the message subject as the name or types a new one. The constructor works out
 * the display type and the tip texts from the message's node type, then createComps builds the
 * form. On Yes, the save runs on a FixedThreadPool thread and calls back into the owning
 * TimeFlowSingleNewMsgFrame, which updates localPips when it is set and otherwise saves a new
 * card. Control then returns to the event thread, which closes the owner and, after a save that
 * returned an id, offers to add the sender to contacts. newMsgFrame and message are cleared once
 * that finishes.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public class ConflictResolveDialogForSingle extends ONormalFrame
    implements ActionListener {
    private JLabel lbTitle;
    private String strTitle;
    private ORadioButton btnSave;
    private ORadioButton btnRename;
    private ButtonGroup btnGroup;
    private OTextField textfieldRename;
    private JLabel lbRename;

    private int heightComp;
    private int space;

    private UIAdapterUtil adapter;

    private TransMessage message;
    private String name;

    private TimeFlowSingleNewMsgFrame newMsgFrame;

    private TimeCard localPips;

    private boolean attachImage;
    private String attachmentPath;

    public ConflictResolveDialogForSingle(
        TimeFlowSingleNewMsgFrame newMsgFrame, TransMessage message,
        TimeCard localPips, boolean attachImage, String attachmentPath) {
        super(null, "TimeFlowFrame", true, new boolean[]{true, true, false});
        this.newMsgFrame = newMsgFrame;
        this.localPips = localPips;
        this.adapter = UIAdapterUtil.getInstance();
        this.attachImage = attachImage;
        this.attachmentPath = attachmentPath;

        setTitle(adapter.getGlobalString("Global_Title_Alert"));

        // The height is six sevenths of the configured conflict-dialog height; for example, 280
        // gives 240.
        setSize(adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_WIDTH"),
            (adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_HEIGHT") * 6) / 7);

        setFrameIconShowed(false);
        setIconifiable(false);
        setMaximizable(false);

        this.message = message;

        // The node type is read from the "data" object of the message body.
        String nodeId = message.getBody().optJSONObject("data")
                .optString("type");
        Percnode percnode = OISEditorProcessor.getPercNode("",
            nodeId, false, false);

        boolean isTodo = CloudUtils.isTodo(nodeId);

        // When the node type resolves to no node, one of two fixed node ids is used instead,
        // chosen by CloudUtils.isTodo. percnode is then used for the rest of the constructor.
        if (percnode == null) {
            nodeId = isTodo ? "1138" : "1045";
            percnode = OISEditorProcessor.getPercNode("",
                nodeId, false, false);
        }

        String tipType = percnode
                .getDispName();
        String tip = null;

        lbRename = new JLabel();

        // The second entry of the node's full path picks the texts: if it contains "2003" the
        // commemoration strings are used, otherwise the to-do strings. The path needs at least two
        // entries.
        if (percnode.getFullPathList().get(1).contains("2003")){
            //纪念日
            lbRename.setText(adapter
                    .getLocalString("ConflictResolveDialog_Commemorate_Tip_Remark"));
            tip = adapter
                    .getLocalString("ConflictResolveDialog_Commemorate_Tip_Name");
        } else{
            //待办
            lbRename.setText(adapter
                .getLocalString("ConflictResolveDialog_ToDo_Tip_Remark"));
            tip = adapter
                    .getLocalString("ConflictResolveDialog_ToDo_Tip_Name");
        }
        name = message.getSubject();
        // The tip is a format pattern whose placeholder takes the node's display name.
        this.strTitle = String.format(tip, tipType);

        createComps();
    }

    private void createComps() {
        this.heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        this.space = adapter.getGlobalBaseSize("SPACING");

        JPanel workpane = this.getWorkpane();
        // Five rows, one per added component, with two spacing units between rows; the last row
        // grows and aligns to the bottom. With spacing 5 the row constraint reads
        // "[]10[]10[]10[]10[grow, bottom]5", with insets of 20.
        workpane.setLayout(new MigLayout(
            "insets " + (this.space * 4),
            "grow",
            "[]" + (this.space * 2) +
            "[]" + (this.space * 2) +
            "[]" + (this.space * 2) +
            "[]" + (this.space * 2) +
            "[grow, bottom]" + this.space));

        this.lbTitle = new JLabel(this.strTitle);
        this.lbTitle.setFont(adapter.getGlobalFont("BODY_FONT"));
        workpane.add(this.lbTitle, "span");

        this.btnSave = new ORadioButton(adapter
                .getLocalString("ConflictResolveDialog_Checkbox_Save"));
        this.btnSave.addActionListener(this);
        // Keeping the subject as the name is the default choice.
        this.btnSave.setSelected(true);
        workpane.add(this.btnSave, "span");

        this.btnRename = new ORadioButton();
        this.btnRename.setText(adapter
            .getLocalString("ConflictResolveDialog_Checkbox_ReName"));
        this.btnRename.addActionListener(this);
        workpane.add(this.btnRename, "span");

        // The ButtonGroup makes the two radio buttons exclusive, so Yes sees at most one of them
        // selected.
        this.btnGroup = new ButtonGroup();
        this.btnGroup.add(this.btnSave);
        this.btnGroup.add(this.btnRename);

        this.textfieldRename = new OTextField();
        // The rename field is prefilled with the subject plus an underscore.
        this.textfieldRename.setText(name + "_");
        // The field is indented on both sides by the radio icon width plus one spacing unit, so it
        // lines up under the button text. This requires the rename button to have an icon.
        int iconWidth = this.btnRename.getIcon().getIconWidth() + this.space;
        workpane.add(this.textfieldRename, "span, h " + this.heightComp +
            "!, growx, gapleft " + iconWidth + ", gapright " + iconWidth);

        this.lbRename.setFont(adapter.getGlobalFont("SMALL_FONT"));
        this.lbRename.setForeground(UIAdapterUtil.getInstance()
            .getGlobalColor("TEXT_TIP_COLOR"));
        workpane.add(this.lbRename, "span");

        this.getBtnYes().addActionListener(this);
        this.getBtnNo().addActionListener(this);

        this.btnRename.setSelected(false);
        // The rename field starts hidden; only choosing rename shows it.
        this.setRenameCpmsVisible(false);
        // Fires once, 100 ms after opening, and requests focus for the field on the event
        // dispatch thread.
        Timer timer = new Timer(100, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                textfieldRename.requestFocus();

            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Radio clicks only show or hide the rename field. The Yes button does the work, based on
        // which radio is selected at that moment.
        if (e.getSource().equals(btnSave)) {
            setRenameCpmsVisible(false);
        } else if (e.getSource().equals(btnRename)) {
            setRenameCpmsVisible(true);
            textfieldRename.requestFocusInWindow();
        } else if (e.getSource().equals(getBtnYes())) {
            // Keep-name path: the dialog closes and the owner shows its waiting state before the
            // save runs on a pool thread.
            if (btnSave.isSelected()) {
                close();
                newMsgFrame.showWaiting(true);
                FixedThreadPool.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        // Resets name to the subject, because a rename attempt rejected by the
                        // blank or conflict checks can leave the typed text in name.
                        name = message.getSubject();
                        String isid = null;
                        // With localPips set, the existing card is updated; otherwise a new one is
                        // saved. Either call returns an id, and null or empty means no id was
                        // produced.
                        if (localPips != null) {
                            isid = newMsgFrame.updCurMsgToLocal(message,
                                name, localPips, attachImage, attachmentPath);
                        } else {
                            isid = newMsgFrame.saveCurMsgToLocal(message, name,
                                attachImage, attachmentPath);
                        }

                        final String savedIsid = isid;
                        // Frame changes go back to the event dispatch thread.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                if (newMsgFrame != null) {
                                    newMsgFrame.close();
                                }
                                // The add-contacts offer only follows a non-empty id.
                                if (savedIsid != null && !savedIsid.isEmpty()) {
                                    showAddContactsConfirm(
                                        TimeFlowCacheManager.getAppFrame(), message);
                                }

                                newMsgFrame = null;
                                message = null;
                            }
                        });
                    }
                });
            }

            if (btnRename.isSelected()) {
                name = textfieldRename.getText();
                // An empty or blank name shows an alert and returns, leaving the dialog open for
                // correction.
                if (name == null || name.trim().isEmpty()) {
                    showAlertFrame(adapter
                        .getLocalString("TimeFlow_Cloud_CloudInfo_Tip_Conflict_Null"));
                    return;
                } else {
                    String nodeId = message.getBody().optJSONObject("data")
                            .optString("type");
                    boolean conflict = false;
                    // For an existing card, the conflict check takes the first parent id of the
                    // card's node as the type and also passes the card's isid. For a new save, the
                    // message's node type is used.
                    if (localPips != null) {
                        InfoSnippet info = OISEditorProcessor.getInfoSnippet(
                            localPips.getIsid(), localPips.getTpid(), false);
                        Percnode pcnode = OISEditorProcessor.getPercNode("",
                            info.getNodeid(), false, false);
                        List<String> idList = pcnode.getParentIdList();
                        String type = idList.get(0);
                        conflict = CloudUtils.detectConflict(name, type,
                            localPips.getIsid());
                    } else {
                        conflict = CloudUtils.detectConflict(name, nodeId);
                    }
                    // On a conflict the dialog stays open with an alert, so the user can edit the
                    // name and press Yes again.
                    if (conflict) {
                        this.showAlertFrame(adapter
                            .getLocalString("TimeFlow_Cloud_NewMsg_ConflictFrame_Tip_Exist"));
                    } else {
                        close();
                        newMsgFrame.showWaiting(true);
                        FixedThreadPool.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                String isid = null;
                                if (localPips != null) {
                                    isid = newMsgFrame.updCurMsgToLocal(message,
                                        name, localPips, attachImage,
                                        attachmentPath);
                                } else {
                                    isid = newMsgFrame.saveCurMsgToLocal(
                                        message, name, attachImage,
                                        attachmentPath);
                                }
                                final String savedIsid = isid;
                                SwingUtilities.invokeLater(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (newMsgFrame != null) {
                                            newMsgFrame.close();
                                        }
                                        close();
                                        if (savedIsid != null && !savedIsid.isEmpty()) {
                                            showAddContactsConfirm(
                                                TimeFlowCacheManager.getAppFrame(),
                                                message);
                                        } else {
                                            // In this path a null or empty id is logged as a save
                                            // failure, and no contacts offer is shown.
                                            OriLog
                                                    .getLogger(
                                                        ConflictResolveDialogForSingle.class)
                                                    .error("newMsg do save to local fail!");
                                        }
                                        newMsgFrame = null;
                                        message = null;
                                    }
                                });
                            }
                        });
                    }
                }
            }
        } else if (e.getSource().equals(getBtnNo())) {
            // Cancelling just closes the dialog; nothing is saved.
            close();
        }
    }

    private void showAddContactsConfirm(final OBaseFrame frame,
        final TransMessage message) {
        // The confirm is shown only when the sender is not already a contact; otherwise nothing
        // happens.
        boolean hasContacts = TimeFlowUtils.isContactsExist(message
                .getSenderId());
        if (!hasContacts) {
            String alertMsg = adapter
                    .getLocalString("TimeFlow_AddContacts_Confirm");
            // The sender's display name is looked up in the message's sender object, keyed by the
            // sender id, with an empty default. It fills the placeholder in the confirm text.
            String senderName = message.getSender().optString(
                message.getSenderId(), "");
            String text = String.format(alertMsg, senderName);

            final OConfirmFrame confirmFrame = new OConfirmFrame(
                adapter.getGlobalString("Global_Title_Alert"),
                "TimeFlowFrame", text,
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, false,
                        true});
            confirmFrame.getBtnClose().setText(
                adapter.getGlobalString("Global_Button_Cancel"));
            confirmFrame.open();
            // The given frame stays locked while the confirm is open.
            confirmFrame.lockFrame(frame);

            // Only Yes gets a handler; the close button, relabelled Cancel, just dismisses the
            // confirm.
            confirmFrame.getBtnYes().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    confirmFrame.close();
                    // saveAndClose is passed as true, so sharing is turned off in the editor and
                    // the callback closes it once the contact has an id.
                    handleAddContacts(frame, message, true);
                }
            });
        }
    }

    private void handleAddContacts(final OBaseFrame frame,
        final TransMessage curMessage, final boolean saveAndClose) {
        // When the editor reports a block that has a contact id, the callback checks whether the
        // contact's CYDOWID properties include the sender id. If so, it hides the add-contacts
        // control when the frame is a TimeFlowSingleNewMsgFrame. With saveAndClose it then asks
        // the contacts app to close the editor for that contact id.
        final OContactEditor.CallBack callback = new OContactEditor.CallBack() {

            @Override
            public void updateBlock(OContactInnerBlock block) {
                if (block.getContactId() != null) {
                    ContactsContact contact = block.getContact();
                    List<String> list = contact
                            .getProperties(ContactsProperty.CYDOWID);
                    if (list.contains(curMessage.getSenderId())) {
                        // Hiding the control is posted to the event thread, since the callback may
                        // run on another thread.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                if (frame instanceof TimeFlowSingleNewMsgFrame) {
                                    ((TimeFlowSingleNewMsgFrame) frame)
                                            .getMsgPane().getAddContacts()
                                            .setVisible(false);
                                }
                            }
                        });
                    }
                    if (saveAndClose) {
                        Map<String, Object> obj = new HashMap<String, Object>();
                        obj.put("id", block.getContactId());
                        OAppManager.getInstance().execAction("OriContacts",
                            "closeContactsEditor", new Object[]{obj}, false);
                    }
                }
            }

            @Override
            public void addItems(List<OContactItem> items) {
            }
        };

        SocialUser socialUser = SocialNetService.getInstance()
                .getUserFromLocalByUserId(curMessage.getSenderId());
        // A sender not known locally still gets a new SocialUser, so the name and id below can be
        // set on it.
        if (socialUser == null) {
            socialUser = new SocialUser();
        }
        socialUser.setFullName(curMessage.getSender().optString(
            curMessage.getSenderId(), ""));
        socialUser.setUserId(curMessage.getSenderId());
        Map<String, Object> obj = new HashMap<String, Object>();
        // The new contact carries the sender's name, avatar and user id, the id stored as its
        // CYDOWID property. The editor receives it together with the callback, the frame to lock
        // and the display flags.
        ContactsContact contact = new ContactsContact();
        contact.setName(socialUser.getFullName());
        contact.setHeadPortrait(socialUser.getAvatar());
        contact.getProperties().add(
            new ContactsProperty(null, ContactsProperty.CYDOWID, socialUser
                    .getUserId()));
        obj.put("data", contact);
        obj.put("callback", callback);
        obj.put("lockFrame", frame);
        obj.put("showInApp", false);
        if (saveAndClose) {
            obj.put("canShare", false);
        }
        OAppManager.getInstance().execAction("OriContacts",
            "openContactsEditor", new Object[]{obj}, false);
    }

    private void showAlertFrame(final String msg) {
        OAlertFrame alertdialog = new OAlertFrame(
            adapter.getGlobalString("Global_Title_Alert"),
            "TimeFlowFrame", msg, OConfirmFrame.ConfirmType.WARN) {

        };
        alertdialog.open();
        // The alert locks this dialog while it is shown.
        alertdialog.lockFrame(this);
    }

    /**
     * Only the text field is toggled; the hint label below it stays visible.
     */
    private void setRenameCpmsVisible(boolean aFlag) {
        this.textfieldRename.setVisible(aFlag);
    }
}
