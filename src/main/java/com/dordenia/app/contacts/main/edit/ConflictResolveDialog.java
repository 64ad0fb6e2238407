/*
 * Asks the user how to resolve a name clash for the given contact: keep it as it is, or give it a
 * new name. Save is preselected and the rename field stays hidden until the rename option is
 * chosen. On confirm, the choice goes to the ConflictCallBack with the same contact object,
 * renamed in place for RENAME; cancelling closes the dialog without a callback. The rename path
 * rejects blank names and names the model already holds, and the dialog stays open in both cases.
 */
package com.dordenia.app.contacts.main.edit;

import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public class ConflictResolveDialog extends ONormalFrame implements ActionListener
{

    private JLabel lbTitle;
    private String strTitle;
    private ORadioButton btnSave;
    private ORadioButton btnRename;
    private ButtonGroup btnGroup;
    private OTextField textfieldRename;
    private JLabel lbRename;
    /**
     * Fixed component height and base spacing in pixels, read in createComps from the global size
     * table.
     */
    private int heightComp;
    private int space;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private ContactsContact newContact;

    /**
     * Name before any rename attempt: the goods name for type "1025", otherwise the contact name;
     * it prefills the field and restores the contact after a duplicate.
     */
    private String name;

    private ConflictCallBack callBack;

    /**
     * The callback may be null; a confirmed choice then only closes the dialog.
     */
    public ConflictResolveDialog(ContactsContact newContact, ConflictCallBack callBack)
    {
        super(null, "ContactsIFrame", true, new boolean[] { true, true, false });
        setTitle(adapter.getGlobalString("Global_Title_Alert"));
        // Height is six sevenths of the configured dialog height in integer math: a base of 350
        // gives 300.
        setSize(adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_WIDTH"), adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_HEIGHT") * 6 / 7);
        setFrameIconShowed(false);
        setIconifiable(false);
        setMaximizable(false);
        this.newContact = newContact;
        this.callBack = callBack;
        // The tip is a format string whose placeholder receives the display name of the contact's
        // enabled type; type "1025" switches to the goods-name tip and the goods name.
        String tipType = ContactsCacheManager.getAppModel().getContactEnabledType(newContact.getType()).getName();
        String tip = adapter.getLocalString("ConflictResolveDialog_Tip_Name");
        if (newContact.getType().equals("1025")) {
            name = newContact.getGoodsName();
            tip = adapter.getLocalString("ConflictResolveDialog_Tip_GoodName");
        }
        else {
            name = newContact.getName();
        }
        strTitle = String.format(tip, tipType);
        createComps();
    }

    /**
     * Builds a one-column MigLayout with outer insets of four spacings, four plain rows separated
     * by two spacings, and a last row that grows and aligns its content to the bottom. With a
     * spacing of 5 the insets are 20 and the row gaps 10.
     */
    private void createComps()
    {
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");
        JPanel workpane = getWorkpane();
        workpane.setLayout(new MigLayout("insets " + space * 4, "grow",
            "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[grow, bottom]" + space));
        lbTitle = new JLabel(strTitle);
        lbTitle.setFont(adapter.getGlobalFont("BODY_FONT"));
        workpane.add(lbTitle, "span");
        btnSave = new ORadioButton(adapter.getLocalString("ConflictResolveDialog_Checkbox_Save"));
        btnSave.addActionListener(this);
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

        // Prefilled with the old name plus an underscore, so the suggestion starts out different
        // from the clashing name.
        textfieldRename.setText(name + "_");
        // The field is indented on both sides by the radio icon width plus one spacing, lining it
        // up with the radio button text; a 16 px icon and a spacing of 5 give gaps of 21.
        int iconWidth = btnRename.getIcon().getIconWidth() + space;
        workpane.add(textfieldRename, "span, h " + heightComp + "!, growx, gapleft " + iconWidth + ", gapright " + iconWidth);
        lbRename = new JLabel();
        lbRename.setText(adapter.getLocalString("ConflictResolveDialog_Tip_Bottom"));

        lbRename.setFont(adapter.getGlobalFont("SMALL_FONT"));
        lbRename.setForeground(adapter.getGlobalColor("TEXT_TIP_COLOR"));
        workpane.add(lbRename, "span");
        // Yes and No come from the base frame and share this dialog's action handler.
        getBtnYes().addActionListener(this);
        getBtnNo().addActionListener(this);
        btnRename.setSelected(false);
        setRenameCpmsVisible(false);
        // one-shot delayed focus request for the rename field
        Timer focusTimer = new Timer(100, new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    textfieldRename.requestFocus();
                }
            });
        focusTimer.setRepeats(false);
        focusTimer.start();
    }

    /**
     * Save hides the field; Rename shows and focuses it. Yes with Save calls back SAVE and closes;
     * Yes with Rename defers to renameContact, which closes only on success. The button group
     * keeps the two radio buttons exclusive, so only one branch of Yes runs. No closes without a
     * callback.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource().equals(btnSave)) {
            setRenameCpmsVisible(false);
        }
        else if (e.getSource().equals(btnRename)) {
            setRenameCpmsVisible(true);
            textfieldRename.requestFocusInWindow();
        }
        else if (e.getSource().equals(getBtnYes())) {
            if (btnSave.isSelected()) {
                if (callBack != null) {
                    callBack.excute(newContact, ConflictCallBack.SAVE);
                }
                close();
            }
            if (btnRename.isSelected()) {
                renameContact();
            }
        }
        else if (e.getSource().equals(getBtnNo())) {
            close();
        }

    }

    /**
     * A blank trimmed name shows alert 19 and keeps the dialog open. The name is written to the
     * contact before the duplicate check, and after alert 18 the original name is put back. The
     * callback runs only for an accepted name.
     */
    private void renameContact()
    {
        if (textfieldRename.getText().trim().isEmpty()) {
            ContactsAlertFactoty.alert(19, this);
            return;
        }
        if (newContact.getType().equals("1025")) {
            newContact.setGoodsName(textfieldRename.getText().trim());
        }
        else {
            newContact.setName(textfieldRename.getText().trim());
        }
        // The check runs on the contact with the new, trimmed name already set: "  Lamp_2 " is
        // checked and stored as "Lamp_2".
        if (ContactsCacheManager.getAppModel().hasContactName(newContact)) {
            if (newContact.getType().equals("1025")) {
                newContact.setGoodsName(name);
            }
            else {
                newContact.setName(name);
            }
            ContactsAlertFactoty.alert(18, this);
            return;
        }

        if (callBack != null) {
            callBack.excute(newContact, ConflictCallBack.RENAME);
        }
        close();

    }


    /**
     * Only the text field is toggled; the tip label below it stays visible.
     */
    private void setRenameCpmsVisible(boolean aFlag)
    {
        textfieldRename.setVisible(aFlag);
    }

    /**
     * Receives SAVE or RENAME as the resolution, together with the dialog's contact object.
     */
    public interface ConflictCallBack
    {
        int SAVE = 0;
        int RENAME = 1;

        void excute(ContactsContact contact, int resolution);
    }

}
