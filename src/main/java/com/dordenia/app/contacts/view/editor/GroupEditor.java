/*
 * Dialog for naming a contact group: a group with no id is being created, and one with an id is
 * being renamed. The confirm button is enabled only while the trimmed name is non-empty. If the
 * model's name check rejects the name, a confirmation alert must be accepted before saving.
 * Creating a group hands it to a contact selector. Renaming updates the model on a pool thread and
 * then closes. Closing also removes the dialog from the cache's registry and clears the cache when
 * no other contacts window remains.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.selector.ContactsSelector;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class GroupEditor extends ONormalFrame {
    private UIAdapterUtil adapterUtil;
    private int space;
    private ContactsGroup group;
    private OTextField nameField;
    private ContactsSelector contactsSelector;

    public GroupEditor(ContactsGroup group) {
        super("", "ContactsIFrame", true, new boolean[] { true, true, false });
        this.group = group;
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        // A null id is the sign of a new group; the title, tip, button text and save path all
        // branch on it.
        if (group.getId() == null) {
            setTitle(adapterUtil.getLocalString("Contacts_Toolbar_NewGroup"));
        } else {
            setTitle(adapterUtil.getLocalString("Contacts_Group_Btn_Rename"));
        }

        setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
        setSize(adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        setMaximizable(false);
        setIconifiable(false);
        createComps();
    }

    public ContactsGroup getGroup() {
        return group;
    }

    private void createComps() {
        JPanel workpane = getWorkpane();
        workpane.setLayout(new MigLayout("insets " + space * 8, "[100%]", "[]" + space + "[]"));

        JLabel nameTip = new JLabel();
        if (group.getId() == null) {
            nameTip.setText(adapterUtil.getLocalString("Contacts_Group_Tip_Name"));
        } else {
            nameTip.setText(adapterUtil.getLocalString("Contacts_Group_Tip_Rename"));
        }
        nameTip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        workpane.add(nameTip, "span");

        nameField = new OTextField();
        if (group.getName() != null)
            nameField.setText(group.getName());
        workpane.add(nameField, "span, growx, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT"));

        if (group.getId() == null) {
            getBtnYes().setText(adapterUtil.getLocalString("Contacts_Group_Btn_Next"));
        }

        // Starts disabled, and only the document listener below enables it. For a rename, the
        // prefilled name leaves the button off until the text is edited.
        getBtnYes().setEnabled(false);
        getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A rejected name does not block saving: the alert's yes button closes the alert
                // and then saves anyway.
                if (!ContactsCacheManager.getAppModel().checkGroupName(group, nameField.getText().trim())) {
                    final OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(20, GroupEditor.this);
                    confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            confirmFrame.close();
                            doSave();
                        }
                    });
                } else {
                    doSave();
                }
            }
        });
        getBtnNo().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                getBtnYes().setEnabled(!nameField.getText().trim().isEmpty());
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                getBtnYes().setEnabled(!nameField.getText().trim().isEmpty());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                getBtnYes().setEnabled(!nameField.getText().trim().isEmpty());
            }
        });
    }


    private void doSave() {
        if (group.getId() == null) {
            group.setName(nameField.getText().trim());
            // The new group gets its name but still no id here. The selector's controller receives
            // this editor, and the selector is opened and locked to this dialog.
            contactsSelector = new ContactsSelector(group);
            contactsSelector.getController().setGroupEditor(this);
            contactsSelector.open();
            contactsSelector.lockFrame(this);
        } else {
            // For a rename, the update runs only when the trimmed name changed. It runs on a pool
            // thread with the wait indicator shown, and the dialog closes once it has finished.
            if (!group.getName().equals(nameField.getText().trim())) {
                group.setName(nameField.getText().trim());
                if (ContactsCacheManager.getAppFrame() != null)
                    ContactsCacheManager.getAppFrame().showWaiting(true);
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The model update runs off the event thread. The close is posted back
                        // with invokeLater so the frame is closed on the event thread.
                        ContactsCacheManager.getAppModel().updateGroup(group);
                        if (ContactsCacheManager.getAppFrame() != null)
                            ContactsCacheManager.getAppFrame().showWaiting(false);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                close();
                            }
                        });
                    }
                });
            } else {
                close();
            }
        }
    }

    @Override
    public void close() {
        // Closes the selector this dialog opened for a new group, so the selector does not outlive
        // it.
        if (contactsSelector != null) {
            contactsSelector.close();
        }
        super.close();

        // Full cache teardown runs only when no selectors, contact editors, app frame or app
        // controller remain. This dialog is always removed from the group-editor registry first.
        ContactsCacheManager.getGroupEditors().remove(group);
        if (ContactsCacheManager.getSelectors().isEmpty()
        	&& ContactsCacheManager.getEditors().isEmpty()
        	&& ContactsCacheManager.getAppFrame() == null
        	&& ContactsCacheManager.getAppController() == null) {
            ContactsCacheManager.getAppModel().doAfterClose();
            ContactsCacheManager.clear();
            System.gc();
        }
    }
}
