/*
 * Shows a small dialog that names a new top-level or child contacts group, or renames an existing
 * one. The mode depends on whether the group has an id and a parent id. The confirm button stays
 * enabled only while the trimmed name is non-blank. On confirm, a name that fails the model's
 * check first shows an alert, and the save runs only after that alert is accepted. Saving a new
 * group creates it, then opens a contact selector whose picks are added as members on a worker
 * thread. A rename is pushed to the model only when the name actually changed.
 */
package com.dordenia.app.contacts.main.edit;

import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.contact.entity.GroupItem;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.selector.ContactsSelector;
import com.dordenia.app.explorer.widget.basic.contact.SelectorCallBack;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class GroupEditor extends ONormalFrame {
    private UIAdapterUtil adapterUtil;
    /**
     * Base spacing unit read from global sizes; the layout uses eight of these for the insets and
     * one for the gap between rows.
     */
    private int space;
    /**
     * The edited group: doSave writes the trimmed name into it, and close uses it as the key to
     * remove this editor from the cache's group-editor registry.
     */
    private ContactsGroup group;
    private OTextField nameField;
    private ContactsSelector contactsSelector;

    public GroupEditor(ContactsGroup group) {
        super("", "ContactsIFrame", true, new boolean[]{true, true, false});
        this.group = group;

        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");

        // A null id means a new group; a null parent id within that means a top-level rather than
        // a child group.
        if (group.getId() == null) { // 新建
            if (group.getParentId() == null) {
                setTitle(adapterUtil.getLocalString("Contacts_Toolbar_NewGroup"));
            } else {
                setTitle(adapterUtil.getLocalString("Contacts_Group_Tip_ChildGroupName"));
            }

        } else { // 重命名
            if (group.getParentId() == null) {
                setTitle(adapterUtil.getLocalString("Contacts_Group_Btn_Rename"));
            } else {
                setTitle(adapterUtil.getLocalString("Contacts_Group_Btn_Rename"));
            }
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
        // One full-width column with two rows (label, then field). For example, if SPACING is 4,
        // the insets are 32 and the row gap is 4.
        workpane.setLayout(new MigLayout("insets " + (space * 8), "[100%]", "[]" + space + "[]"));
        JLabel nameTip = new JLabel();
        if (group.getId() == null) { // 新建
            if (group.getParentId() == null) {
                nameTip.setText(adapterUtil.getLocalString("Contacts_Group_Tip_Name"));
            } else {
                nameTip.setText(adapterUtil.getLocalString("Contacts_Group_Tip_ChildGroupName"));
            }

        } else { // 重命名
            nameTip.setText(adapterUtil.getLocalString("Contacts_Group_Tip_Rename"));
        }
        nameTip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        workpane.add(nameTip, "span");

        nameField = new OTextField();
        if (group.getName() != null) {
            nameField.setText(group.getName());
        }
        workpane.add(nameField, "span, growx, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT"));

        // Only the create mode relabels the Yes button; rename keeps its default text.
        if (group.getId() == null) {
            getBtnYes().setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        }
        // Sets the starting state before any edit: rename opens enabled because the field is
        // prefilled, and create opens disabled when the group has no name.
        getBtnYes().setEnabled(!nameField.getText().trim().isEmpty());

        getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A failed name check does not block the save; it only adds an alert step that the
                // user must accept.
                if (!ContactsCacheManager.getAppModel().checkGroupName(group, nameField.getText().trim())) {
                    // Alert type 35 is used when the group has a non-empty parent id, otherwise
                    // 20.
                    int alertType = 20;
                    if (!StringUtils.isEmpty(group.getParentId())) {
                        alertType = 35;
                    }
                    OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(alertType, GroupEditor.this);
                    confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Closes the alert, then this editor, then saves; doSave still reads
                            // nameField and group after the frame has closed.
                            confirmFrame.close();
                            close();
                            doSave();
                        }
                    });
                } else {
                    close();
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
        // All three document callbacks run the same check, so any edit keeps the button in sync;
        // typing only spaces leaves it disabled.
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
            // The group is created with no members; members are added only later, through the
            // selector callback.
            ContactsCacheManager.getAppModel().createGroup(group, new ArrayList<String>());
            OBaseFrame parentFrame = ContactsCacheManager.getAppFrame();
            // The item copies id, parent id and name from the group after createGroup returns, so
            // it reflects whatever createGroup set on it.
            GroupItem item = new GroupItem();
            item.setId(group.getId());
            item.setParentId(group.getParentId());
            item.setName(group.getName());
            ContactsSelector contactsSelector = new ContactsSelector(2, item);
            contactsSelector.setSelectorCallBack(new SelectorCallBack() {
                @Override
                public void getSelectedData(OBaseFrame obf, final Object o) {
                    // Only a List result is treated as the chosen contact ids; null or any other
                    // result adds no members.
                    if (o != null && o instanceof List) {
                        final List<String> contactIdList = (List<String>) o;
                        if (ContactsCacheManager.getAppFrame() != null) {
                            ContactsCacheManager.getAppFrame().showWaiting(true);
                        }
                        // The member insert runs on the shared pool so the UI thread stays free.
                        // The group is re-read by id, and the waiting indicator is cleared back on
                        // the event thread through invokeLater.
                        FixedThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                ContactsGroup contactsGroup = ContactsCacheManager.getAppModel().getGroupById(group.getId());
                                ContactsCacheManager.getAppModel().addGroupMembers(contactsGroup, contactIdList);
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ContactsCacheManager.getAppFrame() != null) {
                                            ContactsCacheManager.getAppFrame().showWaiting(false);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });
            contactsSelector.open();
            // Locks the app frame captured before the selector was built, not a fresh lookup.
            contactsSelector.lockFrame(parentFrame);
        } else {
            // Assumes an existing group has a non-null name; an unchanged trimmed name skips the
            // update entirely.
            if (!group.getName().equals(nameField.getText().trim())) {
                group.setName(nameField.getText().trim());
                if (ContactsCacheManager.getAppFrame() != null) {
                    ContactsCacheManager.getAppFrame().showWaiting(true);
                }
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ContactsCacheManager.getAppModel().updateGroup(group);
                        if (ContactsCacheManager.getAppFrame() != null) {
                            ContactsCacheManager.getAppFrame().showWaiting(false);
                        }
                    }
                });

            }
        }
    }

    /**
     * Closes the selector if one is set, then this frame, then drops this editor from the
     * registry. Only after that removal does it check whether no selectors, editors, app frame or
     * controller remain. When none do, it runs the model's shutdown hook, clears the cache and
     * requests garbage collection.
     */
    @Override
    public void close() {
        if (contactsSelector != null) {
            contactsSelector.close();
        }
        super.close();
        ContactsCacheManager.getGroupEditors().remove(GroupEditor.this.group);
        if (ContactsCacheManager.getSelectors().isEmpty() && ContactsCacheManager.getEditors().isEmpty() && ContactsCacheManager.getAppFrame() == null
                && ContactsCacheManager.getAppController() == null) {
            ContactsCacheManager.getAppModel().doAfterClose();
            ContactsCacheManager.clear();
            System.gc();
        }
    }

}
