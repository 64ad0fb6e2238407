/*
 * Drives the main contacts window. Button commands from the frame become model calls and dialogs,
 * and model events close or refresh the editors that are open. Loading, search, delete, removing
 * group members, handling messages and sharing run as FixedThreadPool tasks, and some of the
 * resulting widget updates are posted back with SwingUtilities.invokeLater. The constructor
 * registers this controller with ContactsCacheManager and as a model listener, and doAfterClose
 * removes that registration. Each action first copies the ids selected in the frame's card and
 * contact lists into the model's selection setters, then calls the model operation.
 */
package com.dordenia.app.contacts.controller;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.constants.ContactsGUIConstants;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.datasync.ContactsDataSyncListener;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.model.ContactsAppModelListener;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.view.alert.CheckCloudAlertFrame;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.editor.ContactsEditor;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.msgs.ContactsNewMsgs;
import com.dordenia.app.contacts.view.sharecomp.controller.ShareController;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class ContactsAppController extends OBaseFrameExecuter
        implements ActionListener, ContactsAppModelListener
{

    /**
     * Shared model taken from ContactsCacheManager rather than created here. doAfterClose clears
     * it only when no other contacts windows remain.
     */
    private ContactsAppModel appModel;
    /**
     * Set to a new anonymous ShareController on every Share command. doShare reads this field to
     * call shareComplete.
     */
    private ShareController shareController;

    private ContactsIFrame frame;
    /**
     * Message window, created once per controller. openMsgs reopens or activates it, and handleMsg
     * toggles its waiting state.
     */
    private ContactsNewMsgs newMsgs;
    /**
     * Unregistered in doAfterClose. The Sync command uses it to open the QR code frame.
     */
    private ContactsDataSyncListener dataSyncListener;

    /**
     * Needs a non-null frame, because every command reads its card and contact lists.
     */
    public ContactsAppController(ContactsIFrame frame)
    {
        this.frame = frame;
        this.appModel = ContactsCacheManager.getAppModel();
        this.appModel.addContactsAppModelListener(this);
        ContactsCacheManager.setAppController(this);

        newMsgs = new ContactsNewMsgs();
        dataSyncListener = new ContactsDataSyncListener();
    }

    @Override
    public void doBeforeClose()
    {
        if (frame.getOwnedFrameList() != null && !frame.getOwnedFrameList().isEmpty())
        {
            frame.setCloseEnabled(false);
            ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_CLOSE_FRAMES, frame);
        }
        else
        {
            setDoBeforeCloseEnabled(false);
            frame.setCloseEnabled(true);
            frame.close();
        }
    }

    @Override
    public void doAfterClose()
    {
        dataSyncListener.unRegister();
        ContactsCacheManager.setAppFrame(null);
        ContactsCacheManager.setAppController(null);

        if (ContactsCacheManager.getSelectors().isEmpty() && ContactsCacheManager.getEditors().isEmpty())
        {
            appModel.doAfterClose();
            ContactsCacheManager.clear();
            System.gc();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        //新建名片
        if (e.getActionCommand().equals("NewVcard"))
        {
            // A new card starts from the model's getNewEditVcard object, while new contacts and
            // groups below start from blank instances.
            ContactsEditorFactory.getVcardEditor(appModel.getNewEditVcard());
        }

        //新建联系人
        if (e.getActionCommand().equals("NewContact"))
        {
            ContactsEditorFactory.getContactEditor(new ContactsContact(), ContactsEditorFactory.FROM_APP);
        }

        //新建分组
        if (e.getActionCommand().equals("NewGroup"))
        {
        	ContactsEditorFactory.getGroupEditor(new ContactsGroup());
        }

        //删除
        if (e.getActionCommand().equals("Delete"))
        {
            // The selections are captured as finals, so the Yes listener below deletes exactly
            // what was selected when Delete was pressed.
            final List<String> vcardIds = frame.getVcardList().getSelectedIds();
            final List<String> contactIds = frame.getContactList().getSelectedIds();
            // With nothing selected, the warning depends on whether the contact list shows groups,
            // and the command stops here.
            if (vcardIds.isEmpty() && contactIds.isEmpty())
            {
                if (frame.getContactList().isShowGroups())
                {
                    ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_DEL_NO_GROUPS, null);
                }
                else
                {
                    ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_DEL_NO, null);
                }
                return;
            }

            //仍然有打开的编辑器，弹出警告提示，不能删除
            String openedName = checkInfoOpen(vcardIds, contactIds);
            if (openedName != null)
            {
                ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_CANTDEL_INFOOPEN, null,
                        new String[]{openedName});
            }
            else//删除
            {
                final OConfirmFrame confirmFrame;
                // Only contacts selected gives DEL_NOVCARD, or its _GROUPS form in group mode.
                // Only cards selected gives DEL_NOCONTACT, which has no group form. Both selected
                // gives DEL_ALL or DEL_ALL_GROUPS. For example, vcardIds=[] and contactIds=[g1]
                // with groups shown gives ALERT_TYPE_DEL_NOVCARD_GROUPS.
                if (vcardIds.isEmpty())
                {
                    if (frame.getContactList().isShowGroups())
                    {
                        confirmFrame = ContactsAlertFactoty.alert(
                                ContactsGUIConstants.ALERT_TYPE_DEL_NOVCARD_GROUPS, null);
                    }
                    else
                    {
                        confirmFrame = ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_DEL_NOVCARD, null);
                    }
                }
                else
                {
                    if (contactIds.isEmpty())
                    {
                        confirmFrame = ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_DEL_NOCONTACT, null);
                    }
                    else
                    {
                        if (frame.getContactList().isShowGroups())
                        {
                            confirmFrame = ContactsAlertFactoty.alert(
                                    ContactsGUIConstants.ALERT_TYPE_DEL_ALL_GROUPS, null);
                        }
                        else
                        {
                            confirmFrame = ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_DEL_ALL, null);
                        }
                    }
                }

                // The group mode is read when the dialog opens. The Yes handler then still treats
                // contactIds as group ids if the view changes before Yes is clicked.
                final boolean showGroups = frame.getContactList().isShowGroups();
                confirmFrame.getBtnYes().addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        delSelected(vcardIds, contactIds, showGroups);
                        confirmFrame.close();
                    }
                });

                confirmFrame.getBtnNo().addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        confirmFrame.close();
                    }
                });
            }
        }

        //排序
        if (e.getActionCommand().equals("Sort"))
        {
            // The sort menu is placed at (0, height) relative to the clicked component, just below
            // its left edge. A button 24 px high opens the menu at y=24.
            Component component = (Component) e.getSource();
            Point point = new Point(0, component.getHeight());
            frame.getContactList().showSortMenu(component, point);
        }

        //分享
        if (e.getActionCommand().equals("Share"))
        {
            final List<String> vcardIds = frame.getVcardList().getSelectedIds();
            final List<String> contactIds = frame.getContactList().getSelectedIds();
            // In group mode the contact list holds groups, and groups cannot be shared. The
            // request is rejected and both selections are cleared, but only when some contact-list
            // id is selected, so cards alone still share in group mode.
            if (!contactIds.isEmpty() && frame.getContactList().isShowGroups())
            {
                ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_CANTSHARE_GROUPS, null);
                //分组不能分享，取消所有选择
                frame.getVcardList().selectAll(false);
                frame.getContactList().selectAll(false);
                return;
            }

            if (!NetWorkUtils.isInternetReachable())
            {
                ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_NONET, null);
            }
            else
            {
                // doShare runs on a pool thread. It copies the ids held in the share dialog's
                // model into the app model, calls share and shareComplete, then clears both list
                // selections on the event thread.
                shareController = new ShareController()
                {
                    @Override
                    protected void doShare(final List<OContactItem> listcontact, final String shareNote, final boolean isDordeniaCloudType)
                    {
                        FixedThreadPool.getInstance().execute(new Runnable()
                        {
                            public void run()
                            {
                                appModel.setSelectedVcardIds(getModel().getVcardIds());
                                appModel.setSelectedContactIds(getModel().getContactIds());
                                appModel.share(listcontact, shareNote, isDordeniaCloudType);
                                shareController.shareComplete();
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        frame.getVcardList().selectAll(false);
                                        frame.getContactList().selectAll(false);
                                    }
                                });
                            }
                        });
                    }
                };

                // The ids and the locking frame are set on the share controller before startShare
                // begins the share flow.
                shareController.getModel().setVcardIds(vcardIds);
                shareController.getModel().setContactIds(contactIds);
                shareController.setLockingFrame(frame);
                shareController.startShare();
            }
        }

        //打开消息
        if (e.getActionCommand().equals("NewMsgs"))
        {
            // Opening messages needs a logged-in cloud user. Without one, a CheckCloudAlertFrame
            // opens, locked to this window.
            if (null == CloudUserManageService.getInstance().getCurrentUser())
            {
                CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
                alertFrame.open();
                alertFrame.lockFrame(this.frame);
            }
            else
            {
                openMsgs();
            }
        }

        //同步
        if (e.getActionCommand().equals("Sync"))
        {
            // The network is checked first and the cloud user second. The QR code frame opens only
            // when both checks pass.
            if (!NetWorkUtils.isInternetReachable())
            {
                ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_NONET, null);
            }
            else
            {
                if (null == CloudUserManageService.getInstance().getCurrentUser())
                {
                    CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
                    alertFrame.open();
                    alertFrame.lockFrame(this.frame);
                }
                else
                {
                    dataSyncListener.openQRCodeFrame();
                }
            }
        }
    }

    @Override
    public void appModelChanged(ContactsAppModelEvent event)
    {
        //关闭对应的编辑器
        if (event.getEventID() == 5 || event.getEventID() == 4)
        {
            final String id = (String) event.getData();

            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    ContactsEditorFactory.closeEditor(id);
                }
            });
        }
        //刷新编辑器中的分组
        else if (event.getEventID() == 10 || event.getEventID() == 11)
        {
            final ContactsGroup group = (ContactsGroup) event.getData();

            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    for (ContactsEditor editor : ContactsCacheManager.getEditors().values())
                    {
                        editor.getEditorPanel().refreshGroup(group);
                    }
                }
            });
        }
        //刷新分组字段并关闭分组编辑器
        else if (event.getEventID() == 12)
        {
            final String id = (String) event.getData();

            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    for (ContactsEditor editor : ContactsCacheManager.getEditors().values())
                    {
                        editor.getEditorPanel().refreshGroupsField();
                    }
                    // Every open editor refreshes its groups field before the group editor is
                    // closed, all within the same event-thread task.
                    ContactsEditorFactory.closeGroupEditor(id);
                }
            });
        }
    }

    /**
     * Shows the waiting state, then on a pool thread runs checkAndLoad and refreshes the list on
     * the event thread only if it returns true. It then queues the phone and ID check, opens
     * messages if asked, and clears the waiting state.
     */
    public void loadData(final boolean openMsgFrame)
    {
        frame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Reads the model through ContactsCacheManager instead of the appModel field.
                boolean checkAndLoad = ContactsCacheManager.getAppModel().checkAndLoad();
                if (checkAndLoad)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            frame.getContactList().showAllContacts();
                        }
                    });
                }

                // Queued as its own pool task, so this load task does not wait for the phone and
                // ID check.
                FixedThreadPool.getInstance().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ContactsProcessor.checkPhoneAndDordeniaID();
                    }
                });

                if (openMsgFrame)
                {
                    // openMsgs posts its own work with invokeLater, so calling it from this pool
                    // thread only queues it.
                    openMsgs();
                }

                // The waiting state is cleared when this task ends, which may come before the list
                // refresh posted above has run.
                frame.showWaiting(false);
            }
        });
    }

    /**
     * The model searches on a pool thread. The event thread then shows the results for searchKey
     * and clears the waiting state in one task.
     */
    public void searchContacts(final String type, final String searchKey)
    {
        frame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable()
        {
            public void run()
            {
                appModel.searchContacts(type, searchKey);
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        frame.getContactList().showSearchResult(searchKey);
                        frame.showWaiting(false);
                    }
                });
            }
        });
    }

    public void delSelected(final List<String> vcardIds, final List<String> contactIds)
    {
        // Takes the group mode from the list's current state, while the Delete dialog passes the
        // mode it captured earlier.
        delSelected(vcardIds, contactIds, frame.getContactList().isShowGroups());
    }

    /**
     * In group mode contactIds are passed as group ids and the contact selection is emptied.
     * Otherwise the reverse happens, so the model never holds contact ids and group ids at once.
     * All three setters run before delSelected.
     */
    private void delSelected(final List<String> vcardIds, final List<String> contactIds, final boolean showGroups)
    {
        frame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable()
        {
            public void run()
            {
                appModel.setSelectedVcardIds(vcardIds);
                if (showGroups)
                {
                    appModel.setSelectedContactIds(new ArrayList<String>());
                    appModel.setSelectedGroupIds(contactIds);
                }
                else
                {
                    appModel.setSelectedContactIds(contactIds);
                    appModel.setSelectedGroupIds(new ArrayList<String>());
                }
                appModel.delSelected();
                frame.showWaiting(false);
            }
        });
    }

    /**
     * The contact ids are set as the model's selection and are also passed to removeGroupMembers
     * together with the group id.
     */
    public void removeGroupMembers(final String groupId, final List<String> contactIds)
    {
        frame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable()
        {
            public void run()
            {
                appModel.setSelectedContactIds(contactIds);
                appModel.removeGroupMembers(groupId, contactIds);
                frame.showWaiting(false);
            }
        });
    }

    /**
     * The contact is added only when handleMsg returns true and contact is non-null. A handled
     * message with a null contact changes nothing further.
     */
    public void handleMsg(final DordeniaChannelMessage message, final ContactsContact contact)
    {
        newMsgs.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable()
        {
            public void run()
            {
                if (appModel.handleMsg(message))
                {
                    if (contact != null)
                    {
                        appModel.addContact(contact);
                    }
                }
                newMsgs.showWaiting(false);
            }
        });
    }

    /**
     * Runs entirely on the event thread. With no messages it shows ALERT_TYPE_NOMSG and returns.
     * Otherwise it opens the window if it is not selected, activates it if it is iconified or
     * hidden, then jumps to the newest message.
     */
    public void openMsgs()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (appModel.getMessages().isEmpty())
                {
                    ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_NOMSG, null);
                    return;
                }

                if (!newMsgs.isSelected())
                {
                    newMsgs.open();
                }
                if (newMsgs.isIcon() || !newMsgs.isVisible())
                {
                    newMsgs.active();
                }

                newMsgs.getMsgsPane().openNewest();
            }
        });
    }

    /**
     * Scans every card or contact for each selected id, so the cost is the selected count times
     * the total count. Cards are checked before contacts. For example, with vcardIds=[v1] and v1's
     * infoId present in iseditorCache, v1's name is returned without looking at any contact.
     */
    public String checkInfoOpen(List<String> vcardIds, List<String> contactIds)
    {
        for (String vcardId : vcardIds)
        {
            for (ContactsVcard vcard : appModel.getVcards())
            {
                if (vcard.getId().equals(vcardId))
                {
                    if (OISEditorCache.iseditorCache.get((vcard.getInfoId())) != null)
                    {
                        return vcard.getName();
                    }
                }
            }

        }
        for (String contactId : contactIds)
        {
            for (ContactsContact contact : appModel.getContacts())
            {
                if (contact.getId().equals(contactId))
                {
                    if (OISEditorCache.iseditorCache.get((contact.getInfoId())) != null)
                    {
                        // The contact's display name is taken through a ContactsItem wrapper.
                        return new ContactsItem(contact).getName();
                    }
                }
            }
        }
        return null;
    }

}
