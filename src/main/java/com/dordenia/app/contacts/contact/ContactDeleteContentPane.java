/*
 * A delete-mode content pane that lists either contacts or groups with checkboxes and deletes the
 * ticked items after confirmation. Construction builds a one-tab header and stacks a contact pane
 * and a group pane in the same layout cell. loadData shows the pane that matches deleteMode and
 * writes its item count into the tab name. Action events from both panes go to the inner Handler,
 * which routes cancel, delete and check commands. Each delete path checks login, then selection,
 * then asks for confirmation, and runs the model deletion on a pooled thread inside a batch task
 * start and finish.
 */
package com.dordenia.app.contacts.contact;

import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.common.comp.BaseContentPane;
import com.dordenia.app.contacts.contact.entity.GroupItem;
import com.dordenia.app.contacts.contact.fold.ContactPane;
import com.dordenia.app.contacts.contact.fold.GroupListItem;
import com.dordenia.app.contacts.contact.fold.GroupPane;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.filter.ContactsFilterHelper;
import com.dordenia.app.contacts.main.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.task.service.TaskService;
import com.dordenia.framework.task.util.TaskConstants;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ContactDeleteContentPane extends BaseContentPane {

    /**
     * Chooses which of the two stacked panes loadData shows and which localized count string names
     * the tab; the constructor starts in CONTACT.
     */
    public static enum DeleteMode {
        CONTACT, GROUP,
    }

    private OTabbedList tabbedList;
    private ContactPane contactPane;
    private GroupPane groupPane;
    private Handler handler;
    /**
     * setDeleteMode only stores this value, so a mode change appears only after the next loadData
     * call.
     */
    private DeleteMode deleteMode;

    public ContactDeleteContentPane() {
        sceneMode = SceneMode.DELETE;
        deleteMode = DeleteMode.CONTACT;
        // The handler must exist before createComps, because createListPane registers it on both
        // panes.
        handler = new Handler();
        createComps();
    }

    private void createComps() {
        createTabbedList();
        createListPane();

        // Three rows with zero gaps between them; this class places nothing in row 0, puts the
        // tabs in row 1 and the panes in the growing row 2.
        MigLayout migLayout = new MigLayout("insets 0", "[grow]", "[top]" + 0 + "[top]" + 0 + "[grow]");
        listContainer.setLayout(migLayout);
        // The height is fixed at toolbarHeight minus space. For example, toolbarHeight 40 and
        // space 4 give a height of 36, a top gap of 6.0, a left gap of 8 and a right gap of 12.
        listContainer.add(tabbedList, "cell 0 1,growx,h " + (toolbarHeight - space) + "!,gaptop " + space * 1.5
                + ",gapleft " + space * 2 + ",gapright " + space * 3);
        // Both panes share cell 0 2. With hidemode 3 an invisible component takes no space, so
        // only the pane that loadData made visible fills the cell.
        listContainer.add(contactPane, "cell 0 2,grow,gapleft " + space * 3 + ",gapright " + space * 3 + ",hidemode 3");
        listContainer.add(groupPane, "cell 0 2,grow,gapleft " + space * 3 + ",gapright " + space * 3 + ",hidemode 3");
    }

    private void createTabbedList() {
        tabbedList = new OTabbedList();
        tabbedList.setOpaque(false);
        // The width of 100 is only a preferred size; growx in the layout constraint stretches the
        // list across the column.
        tabbedList.setPreferredSize(new Dimension(100, toolbarHeight));
        OTabbedListModel tabModel = tabbedList.getModel();
        tabModel.setItemType(OTabbedListModel.TabbedItemType.COMPLETE_DISPLAY);


        Color black = adapterUtil.getGlobalColor("BLACK");//文字颜色
        Color bgColor = adapterUtil.getGlobalColor("TRANSPARENT");//背景色全透
        tabModel.setBackGroundColor(bgColor);
        tabModel.setItemNoSelectedBackColor(bgColor);
        tabModel.setItemHoverBackColor(bgColor);
        tabModel.setItemHoverTxtColor(black);
        tabModel.setItemPressedBackColor(bgColor);
        tabModel.setItemSelectedBackColor(bgColor);
        tabModel.setItemSelectedTxtColor(black);
        tabModel.setTxtFont(adapterUtil.getLocalFont("CONTACT_FONT_NORMAL"));
        tabModel.setSelectedFont(tabModel.getTxtFont().deriveFont(Font.BOLD));
        tabModel.setTxtColor(black);
        tabModel.setSelectedLineColor(black);
        tabModel.setBorderColor(bgColor);
        tabModel.setNoSelectBorderColor(bgColor);
        tabModel.setRoundSize(0);
        tabModel.setHeaderSpace(0);
        tabModel.setBottomSpace(0);

        // This is the only tab, keyed "default" with an empty label; loadData later renames it
        // through the same key with the formatted count.
        tabbedList.addTabItem("", "default");
        tabbedList.setSelectedIndex(0);
    }

    private void createListPane() {
        contactPane = new ContactPane(SceneMode.DELETE);
        contactPane.addActionListener(handler);

        groupPane = new GroupPane(SceneMode.DELETE);
        groupPane.addActionListener(handler);
    }

    @Override
    public void appModelChanged(final ContactsAppModelEvent event) {
        // The event may arrive off the Swing event thread, and loadData changes component
        // visibility and text, so the check and the reload are queued onto the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Only these event IDs trigger a reload; any other event leaves the lists as they
                // are.
                if (event.getEventID() == 20
                        || event.getEventID() == 1
                        || event.getEventID() == 5
                        || event.getEventID() == 3
                        || event.getEventID() == 10
                        || event.getEventID() == 11
                        || event.getEventID() == 12
                        || event.getEventID() == 19) {
                    loadData();
                }
            }
        });
    }

    public void loadData() {
        if (deleteMode == DeleteMode.CONTACT) {
            contactPane.setVisible(true);
            groupPane.setVisible(false);
            // In contact mode preLoad runs before loadData(null), and the count that loadData
            // returns becomes the only argument to the tab label's format string.
            contactPane.preLoad();
            int contactCount = contactPane.loadData(null);

            String contactTabName = adapterUtil.getLocalString("Contacts_Contact_TabbedItem_Contact");
            List<ContactsFilterHelper.FilterCondition> filterValue = appModel.getFilterValue(ContactsFilterHelper.Filter.IMPORTANCE);
            // A non-null, non-empty importance filter switches the label to its filter variant; an
            // empty list keeps the plain label.
            if (filterValue != null && !filterValue.isEmpty()) {
                contactTabName = adapterUtil.getLocalString("Contacts_Contact_TabbedItem_Contact_Filter");
            }
            tabbedList.setTabItemName("default", String.format(contactTabName, contactCount));
        } else {
            contactPane.setVisible(false);
            groupPane.setVisible(true);
            int groupCount = groupPane.loadData(null);
            tabbedList.setTabItemName("default",
                    String.format(adapterUtil.getLocalString("Contacts_Contact_TabbedItem_Group"), groupCount));
        }
        // Showing one pane and hiding the other changes the layout, so the container is
        // revalidated and repainted.
        revalidate();
        repaint();
    }

    public DeleteMode getDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(DeleteMode deleteMode) {
        this.deleteMode = deleteMode;
    }

    private void doDeleteContacts() {
        if (!DordeniaUtil.isLogin()) {
            DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
            return;
        }

        // Each guard returns early, so the confirm frame appears only for a logged-in user with at
        // least one ticked contact and no open editor.
        if (!contactPane.hasItemChecked()) {
            ContactsAlertFactoty.alert(21, null);
            return;
        }

        final List<String> contactList = contactPane.getSelectedContactIds();
        // Deletion is refused while any selected contact has an editor in the cache; the alert
        // receives the name of the first such contact.
        String checkInfoOpen = checkInfoOpen(contactList);
        if (checkInfoOpen != null) {
            ContactsAlertFactoty.alert(12, null, new String[]{checkInfoOpen});
            return;
        }
        final OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(2, null);
        // The listener runs when Yes is clicked. It closes the frame first, then hands the
        // deletion to the thread pool so the event thread is not held during the model call.
        confirmFrame.getBtnYes().addActionListener(e -> {
            confirmFrame.close();
            FixedThreadPool.getInstance().execute(() -> {
                try {
                    ContactsCacheManager.getAppFrame().showDeleting(true);
                    TaskService.getInstance().startTask(TaskConstants.TYPE_BATCH);//开启任务
                    appModel.deleteContacts(contactList);
                } catch (Exception ex) {
                } finally {
                    // Because these calls sit in finally, the batch task finish and the waiting
                    // indicator update run whether or not the deletion throws.
                    TaskService.getInstance().finishTask(TaskConstants.TYPE_BATCH);//完成任务
                    ContactsCacheManager.getAppFrame().showWaiting(false);
                }
            });
        });
        // The ability result sets the bottom tip text, and when it is false an extra bottom panel
        // is built into the same confirm frame.
        boolean canAccessRecycleBin = CloudUserManageService.getInstance().isAccessableAbility("003001001");
        confirmFrame.setBottomTipMsg(OISEditorProcessor.getDeleteBottomTip(canAccessRecycleBin));
        if (!canAccessRecycleBin) {
            LayoutUtil.createDeleteBottomPanel(confirmFrame.getPanelBottom());
        }
    }

    /**
     * Returns the name of the first contact whose info id has a cached editor, or null. IDs that
     * the model cannot resolve are skipped, and an empty list returns null.
     */
    public String checkInfoOpen(List<String> contactIds) {
        for (String contactId : contactIds) {
            ContactsContact contact = appModel.getContact(contactId);
            if (null != contact && null != OISEditorCache.getISEditorFromCache(contact.getInfoId())) {
                return contact.getName();
            }
        }
        return null;
    }

    /**
     * Follows the same login, selection, confirm and background-delete sequence as contact
     * deletion, but without the open-editor check or the recycle-bin tip.
     */
    private void doDeleteGroups() {
        if (!DordeniaUtil.isLogin()) {
            DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
            return;
        }

        if (!groupPane.hasItemChecked()) {
            ContactsAlertFactoty.alert(16, null);
            return;
        }
        final List<String> groupList = groupPane.getCheckedGroupIds();
        final OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(14, null);

        confirmFrame.getBtnYes().addActionListener(e -> {
            confirmFrame.close();
            FixedThreadPool.getInstance().execute(() -> {
                try {
                    ContactsCacheManager.getAppFrame().showDeleting(true);
                    TaskService.getInstance().startTask(TaskConstants.TYPE_BATCH);
                    appModel.deleteGroups(groupList);
                } catch (Exception ex) {
                } finally {
                    TaskService.getInstance().finishTask(TaskConstants.TYPE_BATCH);//完成任务
                    ContactsCacheManager.getAppFrame().showWaiting(false);
                }
            });
        });

    }

    /**
     * Routes pane events by action command. Cancel is forwarded to this pane's own listeners, and
     * any unrecognized command is ignored.
     */
    class Handler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            String cmd = e.getActionCommand();
            if ("canceldelete".equals(cmd)) {
                fireActionEvent(e);
            } else if ("dodeletecontact".equals(cmd)) {
                doDeleteContacts();
            } else if ("dodeletegroup".equals(cmd)) {
                doDeleteGroups();
            } else if ("checkitem".equals(cmd)) {
                // Only check events whose source is a GroupListItem are acted on. The group id,
                // its new checked state and its parent id are passed to the group pane, so check
                // events from other sources do nothing here.
                if (obj instanceof GroupListItem) {
                    GroupListItem item = (GroupListItem) obj;
                    GroupItem groupItem = item.getGroupItem();
                    groupPane.changeCheck(groupItem.getId(), item.isChecked(), groupItem.getParentId());
                }
            }
        }
    }

}
