/*
 * Shows a small frame where the user names a new contact group or renames an existing one; a null
 * group id marks the new case. For a new group, the Yes button, labelled Next, stores the name and
 * opens a ContactsSelector locked to this frame to pick members. For an existing group, a changed
 * name is saved on a background thread and the frame closes. Yes stays disabled while the field is
 * blank, and closing unregisters the editor and may release the shared contacts cache.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.view.selector.ContactsSelector;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class GroupEditor
  extends ONormalFrame
{
  private UIAdapterUtil adapterUtil;
  private int space;
  /**
   * The group being created or renamed; its name is set only after checkGroupName accepts the
   * trimmed text.
   */
  private ContactsGroup group;
  private OTextField nameField;
  /**
   * Set only when a new group moves on to member selection; close shuts it as well.
   */
  private ContactsSelector contactsSelector;
  /**
   * Conflict warning shown when the app model rejects the name and hidden again on the next edit.
   */
  private JLabel tipLabel;
  
  public GroupEditor(ContactsGroup group)
  {
    super("", "ContactsIFrame", true, new boolean[] { true, true, false });
    this.group = group;
    this.adapterUtil = UIAdapterUtil.getInstance();
    this.space = this.adapterUtil.getGlobalBaseSize("SPACING");
    if (group.getId() == null) {
      setTitle(this.adapterUtil.getLocalString("Contacts_Toolbar_NewGroup"));
    } else {
      setTitle(this.adapterUtil.getLocalString("Contacts_Group_Btn_Rename"));
    }
    setFrameIcon(new ImageIcon(this.adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
    setSize(this.adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), this.adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
    setMaximizable(false);
    setIconifiable(false);
    createComps();
  }
  
  public ContactsGroup getGroup()
  {
    return this.group;
  }
  
  private void createComps()
  {
    JPanel workpane = getWorkpane();
    // Insets are eight spacing units, for example 16 for a spacing of 2, with one full-width
    // column and one unit between rows.
    workpane.setLayout(new MigLayout("insets " + this.space * 8, "[100%]", "[]" + this.space + "[]"));
    
    JLabel nameTip = new JLabel();
    if (this.group.getId() == null) {
      nameTip.setText(this.adapterUtil.getLocalString("Contacts_Group_Tip_Name"));
    } else {
      nameTip.setText(this.adapterUtil.getLocalString("Contacts_Group_Tip_Rename"));
    }
    nameTip.setFont(this.adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
    workpane.add(nameTip, "span");
    
    this.nameField = new OTextField();
    if (this.group.getName() != null) {
      this.nameField.setText(this.group.getName());
    }
    workpane.add(this.nameField, "span, growx, h " + this.adapterUtil.getGlobalBaseSize("COMP_HEIGHT"));
    
    this.tipLabel = new JLabel(this.adapterUtil.getLocalString("Contacts_Groups_Tip_Conflict"));
    this.tipLabel.setFont(this.adapterUtil.getGlobalFont("SMALL_FONT"));
    this.tipLabel.setForeground(this.adapterUtil.getGlobalColor("DEEP_ORANGE"));
    this.tipLabel.setIcon(new ImageIcon(this.adapterUtil.getLocalImage("/contacts/content/input_error_small.png")));
    this.tipLabel.setVisible(false);
    workpane.add(this.tipLabel, "span, growx");
    
    if (this.group.getId() == null) {
      getBtnYes().setText(this.adapterUtil.getLocalString("Contacts_Group_Btn_Next"));
    }
    // Starts disabled even for a rename with a prefilled name, because that text was set before
    // the document listener was added; the first edit enables it.
    getBtnYes().setEnabled(false);
    getBtnYes().addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The app model checks the trimmed name against the group; a rejected name shows the
        // conflict tip and leaves the frame open.
        if (!ContactsCacheManager.getAppModel().checkGroupName(GroupEditor.this.group, GroupEditor.this.nameField.getText().trim())) {
          GroupEditor.this.tipLabel.setVisible(true);
        } else if (GroupEditor.this.group.getId() == null)
        {
          GroupEditor.this.group.setName(GroupEditor.this.nameField.getText().trim());
          // The new group is not saved here: the selector takes over with a link back to this
          // editor and is locked to it, while this frame stays open.
          GroupEditor.this.contactsSelector = new ContactsSelector(GroupEditor.this.group);
          GroupEditor.this.contactsSelector.getController().setGroupEditor(GroupEditor.this);
          GroupEditor.this.contactsSelector.open();
          GroupEditor.this.contactsSelector.lockFrame(GroupEditor.this);
        }
        else
        {
          // An unchanged name skips the update but still closes the frame.
          if (!GroupEditor.this.group.getName().equals(GroupEditor.this.nameField.getText().trim()))
          {
            GroupEditor.this.group.setName(GroupEditor.this.nameField.getText().trim());
            if (ContactsCacheManager.getAppFrame() != null) {
              ContactsCacheManager.getAppFrame().showWaiting(true);
            }
            // updateGroup runs off the event thread with the app frame's waiting indicator on, and
            // the frame closes without waiting for the update to finish.
            FixedThreadPool.getInstance().execute(new Runnable()
            {
              public void run()
              {
                ContactsCacheManager.getAppModel().updateGroup(GroupEditor.this.group);
                if (ContactsCacheManager.getAppFrame() != null) {
                  ContactsCacheManager.getAppFrame().showWaiting(false);
                }
              }
            });
          }
          GroupEditor.this.close();
        }
      }
    });
    getBtnNo().addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        GroupEditor.this.close();
      }
    });
    this.nameField.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        // All three document events apply the same rule: Yes is enabled only for text that is not
        // blank after trimming, and a shown conflict tip is hidden once the label is valid in its
        // layout.
        GroupEditor.this.getBtnYes().setEnabled(!GroupEditor.this.nameField.getText().trim().isEmpty());
        if (GroupEditor.this.tipLabel.isValid()) {
          GroupEditor.this.tipLabel.setVisible(false);
        }
      }
      
      public void removeUpdate(DocumentEvent e)
      {
        GroupEditor.this.getBtnYes().setEnabled(!GroupEditor.this.nameField.getText().trim().isEmpty());
        if (GroupEditor.this.tipLabel.isValid()) {
          GroupEditor.this.tipLabel.setVisible(false);
        }
      }
      
      public void changedUpdate(DocumentEvent e)
      {
        GroupEditor.this.getBtnYes().setEnabled(!GroupEditor.this.nameField.getText().trim().isEmpty());
        if (GroupEditor.this.tipLabel.isValid()) {
          GroupEditor.this.tipLabel.setVisible(false);
        }
      }
    });
  }
  
  public void close()
  {
    // The selector is closed first so it does not outlive its editor.
    if (this.contactsSelector != null) {
      this.contactsSelector.close();
    }
    super.close();
    // The editor is unregistered under its group as the key.
    ContactsCacheManager.getGroupEditors().remove(this.group);
    // When no selectors, editors, app frame or app controller remain, the model's closing work
    // runs, the cache is cleared and a garbage collection is requested.
    if ((ContactsCacheManager.getSelectors().isEmpty()) && 
      (ContactsCacheManager.getEditors().isEmpty()) && 
      (ContactsCacheManager.getAppFrame() == null) && 
      (ContactsCacheManager.getAppController() == null))
    {
      ContactsCacheManager.getAppModel().doAfterClose();
      ContactsCacheManager.clear();
      System.gc();
    }
  }
}
