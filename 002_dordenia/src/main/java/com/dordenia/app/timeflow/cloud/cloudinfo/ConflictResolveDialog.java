/*
 * A modal dialog that lets the user add the item carried by a channel message, either under the
 * message subject or under a new name they type. The constructor reads the node type from the
 * message body's "data" object, looks up its Percnode and picks the tip wording, then builds the
 * components. Pressing Yes routes through actionPerformed to CloudUtils.addIS. Before that, the
 * rename path rejects blank names and names for which CloudUtils.detectConflict returns true.
 * After a successful add the message reference is cleared and the dialog closes.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * Registers itself as the listener for both radio buttons and for the Yes and No buttons, so
 * actionPerformed tells them apart by event source.
 */
public class ConflictResolveDialog extends ONormalFrame implements ActionListener {
    private JLabel lbTitle;
    private String strTitle;
    private ORadioButton btnSave;
    private ORadioButton btnRename;
    private ButtonGroup btnGroup;
    private OTextField textfieldRename;
    private JLabel lbRename;
    private int heightComp;
    private int space;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private DordeniaChannelMessage message;
    private String name;

    public ConflictResolveDialog(DordeniaChannelMessage message) {
        super(null, "TimeFlowFrame", true, new boolean[] { true, true, false });
        setTitle(adapter.getGlobalString("Global_Title_Alert"));
        // The height is six sevenths of the base size, e.g. a base of 700 gives 600.
        setSize(adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_WIDTH"),
                adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_HEIGHT") * 6 / 7);
        setFrameIconShowed(false);
        setIconifiable(false);
        setMaximizable(false);

        this.message = message;
        // The type string doubles as the node id used for the Percnode lookup and for the to-do
        // test.
        String nodeId = message.getBody().optJSONObject("data").optString("type");
        Percnode percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
        // isTodo is computed from the original id before any fallback, so it decides which default
        // id is used when the lookup fails.
        boolean isTodo = CloudUtils.isTodo(nodeId);
        if (percnode == null) {
            // Unknown node type: fall back to the default to-do or commemoration node
            nodeId = isTodo ? "1138" : "1045";
            percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
        }

        String tipType = percnode.getDispName();
        String tip = null;
        lbRename = new JLabel();
        // The second entry of the node's full path list chooses the commemorate or to-do wording,
        // so that list needs at least two entries.
        if (percnode.getFullPathList().get(1).contains("2003")) {
            lbRename.setText(adapter.getLocalString("ConflictResolveDialog_Commemorate_Tip_Remark"));
            tip = adapter.getLocalString("ConflictResolveDialog_Commemorate_Tip_Name");
        } else {
            lbRename.setText(adapter.getLocalString("ConflictResolveDialog_ToDo_Tip_Remark"));
            tip = adapter.getLocalString("ConflictResolveDialog_ToDo_Tip_Name");
        }

        // The subject is kept here so createComps can prefill the rename field from it.
        name = message.getSubject();
        // The localized tip is a format pattern into which the node's display name is substituted.
        strTitle = String.format(tip, tipType);

        // Must run last, because createComps reads strTitle, name and the lbRename label prepared
        // above.
        createComps();
    }

    private void createComps() {
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");

        JPanel workpane = getWorkpane();
        // The layout has one growing column and five rows separated by two spacing units, and the
        // last row grows and sits at the bottom. With a spacing of 5 this gives "insets 20" and
        // rows "[]10[]10[]10[]10[grow, bottom]5".
        workpane.setLayout(new MigLayout("insets " + (space * 4), "grow", //$NON-NLS-1$
                "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[grow, bottom]" + space)); //$NON-NLS-1$

        lbTitle = new JLabel(strTitle);
        lbTitle.setFont(adapter.getGlobalFont("BODY_FONT"));
        workpane.add(lbTitle, "span");

        btnSave = new ORadioButton(adapter.getLocalString("ConflictResolveDialog_Checkbox_Save"));
        btnSave.addActionListener(this);
        // Save is the default choice, and the ButtonGroup below keeps the two options mutually
        // exclusive.
        btnSave.setSelected(true);
        workpane.add(btnSave, "span");

        btnRename = new ORadioButton();
        btnRename.setText(adapter.getLocalString("ConflictResolveDialog_Checkbox_ReName"));
        btnRename.addActionListener(this);
        workpane.add(btnRename, "span");

        btnGroup = new ButtonGroup();
        btnGroup.add(btnSave);
        btnGroup.add(btnRename);

        textfieldRename = new OTextField();
        // Prefills the subject plus an underscore, e.g. "Meeting" becomes "Meeting_".
        textfieldRename.setText(name + "_");
        // The radio icon width plus one spacing is used as both side gaps so the field lines up
        // under the radio text. This relies on the radio button having an icon.
        int iconWidth = (int) (btnRename.getIcon().getIconWidth()) + space;
        workpane.add(textfieldRename,
                "span, h " + heightComp + "!, growx, gapleft " + iconWidth + ", gapright " + iconWidth);

        lbRename.setFont(adapter.getGlobalFont("SMALL_FONT"));
        lbRename.setForeground(UIAdapterUtil.getInstance().getGlobalColor("TEXT_TIP_COLOR"));
        workpane.add(lbRename, "span");

        getBtnYes().addActionListener(this);
        getBtnNo().addActionListener(this);

        btnRename.setSelected(false);
        // The rename field stays hidden until the rename option is picked.
        setRenameCpmsVisible(false);

        // A one-shot 100 ms timer requests focus for the rename field after the dialog has had
        // time to appear.
        Timer focusTimer = new Timer(100, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                textfieldRename.requestFocus();
            }

        });
        focusTimer.setRepeats(false);
        focusTimer.start();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(btnSave)) {
            setRenameCpmsVisible(false);
        } else if (e.getSource().equals(btnRename)) {
            setRenameCpmsVisible(true);
            textfieldRename.requestFocusInWindow();
        } else if (e.getSource().equals(getBtnYes())) {
            // The wait cursor is shown only while addIS runs, then reset before closing.
            if (btnSave.isSelected()) {
                OButtonEx btn = (OButtonEx) e.getSource();
                btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                name = message.getSubject();
                JSONObject bodyData = message.getBody().optJSONObject("data");
                CloudUtils.addIS(name, bodyData);
                message = null;
                btn.setCursor(null);
                close();
            }

            // Since both radio buttons share one group, at most one of the save and rename blocks
            // does any work.
            if (btnRename.isSelected()) {
                name = textfieldRename.getText();
                // Blank or whitespace-only names show an alert and return, leaving the dialog open
                // for another try.
                if (name == null || name.trim().isEmpty()) {
                    showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_Conflict_Null"));
                    return;
                }
                String nodeId = message.getBody().optJSONObject("data").optString("type");
                boolean conflict = CloudUtils.detectConflict(name, nodeId);
                // On a detected clash only an alert is shown and the dialog stays open, so the
                // user can edit the name.
                if (conflict) {
                    showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_NewMsg_ConflictFrame_Tip_Exist"));
                } else {
                    OButtonEx btn = (OButtonEx) e.getSource();
                    btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    CloudUtils.addIS(name, message.getBody().optJSONObject("data"));
                    message = null;
                    btn.setCursor(null);
                    close();
                }
            }
        } else if (e.getSource().equals(getBtnNo())) {
            close();
        }
    }

    private void showAlertFrame(String msg) {
        OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg,
                OConfirmFrame.ConfirmType.WARN) {

        };
        alertdialog.open();
        // Locks the alert to this dialog so it stays tied to this window.
        alertdialog.lockFrame(this);
    }

    /**
     * Only the text field is toggled, and the lbRename tip label stays visible in both modes.
     */
    private void setRenameCpmsVisible(boolean aFlag) {
        textfieldRename.setVisible(aFlag);
    }
}
