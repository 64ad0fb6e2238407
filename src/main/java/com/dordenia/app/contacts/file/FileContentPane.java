/*
 * Builds the file list area: a toolbar with a create button above a card pane that switches
 * between the file list and a large create label, plus the detail area beside it. A single Handler
 * takes the actions of the toolbar button, the label and the list and dispatches on the action
 * command string. Depending on the command, it opens the new-info flow, fills the inherited detail
 * container with a contact or file detail pane, adds a person to the contacts, refreshes the shown
 * detail or clears it. loadData runs after selected model events and keeps the card, the toolbar's
 * visibility and the blank detail pane in step with the file count.
 */
package com.dordenia.app.contacts.file;

import com.dordenia.app.contacts.common.ContactPersonUtil;
import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.comp.BaseContentPane;
import com.dordenia.app.contacts.common.comp.BlankDetailPane;
import com.dordenia.app.contacts.common.comp.FunctionIconLabel;
import com.dordenia.app.contacts.contact.ContactDetailPane;
import com.dordenia.app.contacts.file.fold.FileList;
import com.dordenia.app.contacts.file.fold.FileListItem;
import com.dordenia.app.contacts.main.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * listContainer, detailContainer, blankDetailPane, adapterUtil, space and toolbarHeight are not
 * declared here and come from BaseContentPane.
 */
public class FileContentPane extends BaseContentPane {

    private FileList fileList;

    private OToolBar toolBar;

    private FunctionIconLabel createIconLabel;

    private OToolBarButton createToolBtn;

    /**
     * Holds two cards, "list" with fileList and "label" with createIconLabel; loadData picks one
     * by the file count.
     */
    private JPanel cardPane;

    private CardLayout cardLayout;


    public FileContentPane() {

        // One Handler instance serves the toolbar button, the create label and the file list, so
        // all their commands meet in one dispatch.
        Handler handler = new Handler();


        // Layout
        MigLayout migLayout = new MigLayout("insets 0",
                3 * space + "[grow,center]" + 3 * space, space + "[top]0[grow]" + space);
        // One column padded by 3*space on each side; the toolbar row sits on top and the second
        // row grows for the card pane, for example "12[grow,center]12" when space is 4.
        listContainer.setLayout(migLayout);

        // ToolBar
        toolBar = new OToolBar(0, 100);
        toolBar.setOpaque(false);
        createToolBtn = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_File_ToolBar_NewFile"),
                adapterUtil.getLocalImage("/contacts/widget/add.png"));
        createToolBtn.addActionListener(handler);
        createToolBtn.setActionCommand("createfile");
        toolBar.addItem(createToolBtn, 4, 0);
        // Stays hidden until loadData finds at least one file; with hidemode 3 the hidden toolbar
        // takes no room, so the card pane fills the area.
        toolBar.setVisible(false);

        // Card pane
        cardLayout = new CardLayout();
        cardPane = new JPanel(cardLayout);
        cardPane.setOpaque(false);

        // List
        fileList = new FileList();
        fileList.addActionListener(handler);
        cardPane.add(fileList, "list");

        // Create Function
        createIconLabel = new FunctionIconLabel();
        createIconLabel.setText(adapterUtil.getLocalString("Contacts_File_ToolBar_NewFile"));
        createIconLabel.setIconImage((BufferedImage) adapterUtil.getLocalImage("contacts/widget/add_big.png"));
        createIconLabel.setFunctionable(true);
        createIconLabel.addActionListener(handler);
        // Uses the same "createfile" command as the toolbar button, so both reach
        // createNewFileFrame.
        createIconLabel.setCommand("createfile");
        createIconLabel.setTip("");
        cardPane.add(createIconLabel, "label");

        // Layout
        listContainer.add(toolBar, "cell 0 0,growx,h " + toolbarHeight + "!,hidemode 3");
        listContainer.add(cardPane, "cell 0 1,grow");

        // Registering here is what lets appModelChanged receive model events.
        registerAppModelListener();

    }

    @Override
    public void appModelChanged(ContactsAppModelEvent event) {
        // The reload runs on the Swing event dispatch thread, where the list and layout may be
        // touched; only the event IDs listed below trigger it.
        SwingUtilities.invokeLater(() -> {
            // Reload the file list for the model events that affect it
            if (event.getEventID() == 20
                    || event.getEventID() == 15
                    || event.getEventID() == 1
                    || event.getEventID() == 5
                    || event.getEventID() == 3
                    || event.getEventID() == 14
                    || event.getEventID() == 16
                    || event.getEventID() == 17) {
                loadData();
            }
        });
    }

    public void loadData() {
        // The returned count picks the view: 0 shows the "label" card and hides the toolbar, while
        // 3 shows the "list" card and the toolbar.
        int fileCount = fileList.loadAllFiles();
        cardLayout.show(cardPane, fileCount == 0 ? "label" : "list");
        toolBar.setVisible(fileCount > 0);
        handleBlankDetailPane();
        revalidate();
        repaint();
    }

    private void handleBlankDetailPane() {
        // With no files the detail shows the blank pane with the no-file tip; with files, a blank
        // pane left at index 0 is removed and any other detail pane is kept.
        if (fileList.getFileCount() == 0) {
            // Clear the detail pane
            detailContainer.removeAll();
            // Show default detail
            blankDetailPane.setText(adapterUtil.getLocalString("Contacts_File_Tip_Detail_NoFile"));
            detailContainer.add(blankDetailPane, "cell 0 0,grow");
        } else if (detailContainer.getComponentCount() > 0 && detailContainer.getComponent(0) instanceof BlankDetailPane) {
            // Remove the detail pane, if it contains the default info pane
            detailContainer.removeAll();
        }
    }

    private void createNewFileFrame() {
        ToolImportUtil.callExplorerNewInfo(false);
    }

    class Handler implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();

            if ("createfile".equals(cmd)) {
                createNewFileFrame();
            } else if ("clickitem".equals(cmd)) {
                Object obj = e.getSource();
                if (obj instanceof FileListItem) {
                    FileListItem fileListItem = (FileListItem) obj;
                    // Clearing first keeps exactly one detail pane in cell 0 0.
                    detailContainer.removeAll();
                    handleSingleSelectedListItem(e);
                    // Items linked to a contact get a ContactDetailPane opened at tab index 3; the
                    // others get a FileDetailPane built from the item's person.
                    if (fileListItem.getContactItem().getContact() != null) {
                        ContactDetailPane contactDetailPane = new ContactDetailPane();
                        detailContainer.add(contactDetailPane, "cell 0 0,grow");
                        contactDetailPane.setSelectedIndex(3);
                        contactDetailPane.loadData(fileListItem.getContactItem().getContact());
                    } else {
                        FileDetailPane fileDetailPane = new FileDetailPane();
                        detailContainer.add(fileDetailPane, "cell 0 0,grow");
                        fileDetailPane.loadData(fileListItem.getContactItem().getPerson());
                    }

                }
                detailContainer.revalidate();
                detailContainer.repaint();
            } else if ("clickcheckrect".equals(cmd)) {
                Object obj = e.getSource();
                if (obj instanceof FileListItem) {
                    FileListItem fileListItem = (FileListItem) obj;
                    ContactPerson contactPerson = fileListItem.getContactItem().getPerson();
                    // If the app model holds any contacts, the person is added to a contact; with
                    // an empty contact list a new contact is created instead.
                    if (!ContactsCacheManager.getAppModel().getContacts().isEmpty()) {
                        // Add to contact
                        ContactPersonUtil.addPersonToContact(contactPerson);
                    } else {
                        // Create contact
                        ContactPersonUtil.newContact(contactPerson);
                    }
                }
                detailContainer.revalidate();
                detailContainer.repaint();
            } else if ("refreshdetail".equals(cmd)) {
                Object obj = e.getSource();
                if (obj instanceof FileListItem) {
                    FileListItem fileListItem = (FileListItem) obj;
                    // Reuses the pane at index 0 and casts it by the item's kind, so the container
                    // must still hold the pane that clickitem added for this item.
                    Component component = detailContainer.getComponent(0);
                    if (fileListItem.getContactItem().getContact() != null) {
                        ContactDetailPane contactDetailPane = (ContactDetailPane) component;
                        contactDetailPane.loadData(fileListItem.getContactItem().getContact());
                    } else {
                        FileDetailPane fileDetailPane = (FileDetailPane) component;
                        fileDetailPane.loadData(fileListItem.getContactItem().getPerson());
                    }
                }
                detailContainer.revalidate();
                detailContainer.repaint();
            } else if ("removedetail".equals(cmd)) {
                // Empties the detail area without putting the blank pane back.
                detailContainer.removeAll();
                detailContainer.revalidate();
                detailContainer.repaint();
            }
        }
    }
}
