/*
 * Turns toolbar commands and model events into work for the contacts app. It owns the
 * ContactsAppModel and listens to it, and it registers itself in ContactsCacheManager. Slow model
 * calls (load, search, delete, share, message handling) run on FixedThreadPool between
 * showWaiting(true) and showWaiting(false) calls, while editor and message-window changes are
 * queued to the Swing event thread. Delete and share read the selected ids from the frame's two
 * lists, so the frame's init must have run before those commands arrive.
 */
package com.dordenia.app.contacts.controller;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.constants.ContactsGUIConstants;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.model.ContactsAppModelListener;
import com.dordenia.app.contacts.view.alert.CheckCloudAlertFrame;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.msgs.ContactsNewMsgs;
import com.dordenia.app.contacts.view.sharecomp.controller.ShareController;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;

public class ContactsAppController extends OBaseFrameExecuter implements ActionListener, ContactsAppModelListener {

    private ContactsAppModel appModel;
    private ShareController shareController;

    private ContactsIFrame frame;
    private ContactsNewMsgs newMsgs;
    
    /**
     * The frame's lists do not exist yet when this runs, because ContactsIFrame builds them after
     * creating the controller.
     */
    public ContactsAppController(ContactsIFrame frame) {
        this.frame = frame;
        appModel = new ContactsAppModel();
        appModel.addContactsAppModelListener(this);
        ContactsCacheManager.setAppController(this);
        newMsgs = new ContactsNewMsgs();
    }

    /**
     * A null owned-frame list counts as empty. With no owned frames, the hook is turned off and
     * closing is enabled before frame.close(). Otherwise closing is disabled and the CLOSE_FRAMES
     * alert asks the user to close the owned frames first.
     */
    @Override
    public void doBeforeClose() {
        if (frame.getOwnedFrameList() == null || frame.getOwnedFrameList().isEmpty()) {
            setDoBeforeCloseEnabled(false);
            frame.setCloseEnabled(true);
            frame.close();
        } else {
            frame.setCloseEnabled(false);
            ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_CLOSE_FRAMES, frame);
        }
    }

    /**
     * Model cleanup runs before the cache is cleared; after that, no cached frame, controller or
     * model is left.
     */
    @Override
    public void doAfterClose() {
        appModel.doAfterClose();
        ContactsCacheManager.clear();
        System.gc();
    }

    /**
     * Each command string is matched with its own if; the strings differ, so at most one branch
     * runs. A null command throws NullPointerException at the first equals.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("NewVcard")) {
            ContactsEditorFactory.getVcardEditor(appModel.getNewEditVcard());
        }
        if (e.getActionCommand().equals("NewContact")) {
            ContactsEditorFactory.getContactEditor(new ContactsContact());
        }
        // The ids are taken when the dialog opens, and the Yes handler uses them even if the
        // selection changes later. Example: vcards [a] and no contacts gives DEL_NOCONTACT; both
        // lists non-empty gives DEL_ALL; both empty gives DEL_NO and returns with no dialog.
        if (e.getActionCommand().equals("Delete")) {
            final List<String> vcardIds = frame.getVcardList().getSelectedIds();
            final List<String> contactIds = frame.getContactList().getSelectedIds();
            if (vcardIds.isEmpty() && contactIds.isEmpty()) {
                ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_DEL_NO, null);
                return;
            }
            final OConfirmFrame confirmFrame;
            if (vcardIds.isEmpty()) {
                confirmFrame = ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_DEL_NOVCARD, null);
            } else if (contactIds.isEmpty()) {
                confirmFrame = ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_DEL_NOCONTACT, null);
            } else {
                confirmFrame = ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_DEL_ALL, null);
            }
            // delSelected only queues the work, so the dialog closes at once while the overlay
            // shows progress.
            confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ContactsAppController.this.delSelected(vcardIds, contactIds);
                    confirmFrame.close();
                }
            });
            confirmFrame.getBtnNo().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    confirmFrame.close();
                }
            });
        }
        if (e.getActionCommand().equals("Sort")) {
            Component com = (Component) e.getSource();
            // The point is in the source component's coordinates: x 0 and y equal to its height
            // put the menu just below the button.
            Point point = new Point(0, com.getHeight());
            frame.getContactList().showSortMenu(com, point);
        }
        if (e.getActionCommand().equals("Share")) {
            // With no internet, the NONET alert is shown and no share controller is made.
            if(!NetWorkUtils.isInternetReachable()){
                ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_NONET, null);
                return;
            }
            // A new ShareController is made on each Share command. Its doShare copies the share
            // model's ids into the app model, shares on a pool thread and then calls shareComplete
            // on the controller stored in the field.
            shareController = new ShareController() {
                @Override
                protected void doShare(final List<String> listcontact, final String shareNote,final boolean isDordeniaCloudType) {
                    FixedThreadPool.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							appModel.setSelectedVcardIds(getModel().getVcardIds());
			                appModel.setSelectedContactIds(getModel().getContactIds());
			                appModel.share(listcontact, shareNote ,isDordeniaCloudType);
			                shareController.shareComplete();
						}
					});
                }
            };

            // The current selections seed the share model, and the share locks the main frame.
            List<String> vcardIds = frame.getVcardList().getSelectedIds();
            List<String> contactIds = frame.getContactList().getSelectedIds();
            shareController.getModel().setVcardIds(vcardIds);
            shareController.getModel().setContactIds(contactIds);
            shareController.setLockingFrame(frame);
            shareController.startShare();
        }
        if (e.getActionCommand().equals("NewMsgs")) {
        	// With no "cydowuser" system property, an HTML alert built from localized strings is
        	// shown, its third line in a separate font color, and locked to the main frame.
        	// Otherwise the message window opens.
        	if(DordeniaSystem.getInstance().getProperty("cydowuser") == null){
        		String alertContent = "<html>";
             	alertContent += UIAdapterUtil.getInstance().getLocalString("Contacts_Msg_Alert_NoDordeniaCloudID1");
             	alertContent += UIAdapterUtil.getInstance().getLocalString("Contacts_Msg_Alert_NoDordeniaCloudID2") + "<br><br>";
             	alertContent += "<font color = '#606060'>";
             	alertContent += UIAdapterUtil.getInstance().getLocalString("Contacts_Share_Tip_NoDordeniaCloudID3") + "";
             	alertContent += "</font>";
             	CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_AlertTitle"),
                        ContactsGUIConstants.frameClass, alertContent,
                        OConfirmFrame.ConfirmType.INFORMATION);
            	alertFrame.setSupportHTML(true);
            	alertFrame.getMsg().setFont(UIAdapterUtil.getInstance().getLocalFont("INFORMATION_FONT"));
            	alertFrame.setBtnYesText(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_Btn_AddUser"));
            	alertFrame.setBtnNoText(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_Btn_BindingUser"));
            	alertFrame.setBtnCloseText(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_Btn_NoAddUser"));
		        alertFrame.open();
		        alertFrame.lockFrame(frame);
        	} else{
        		openMsgs();
        	}
        }
        if (e.getActionCommand().equals("Sync")) {
        	// The contacts frame keeps the created QR frame, so closeQRCodeFrame can close it
        	// later.
        	ONormalFrame codefFrame = frame.createQRCodeFrame();
        	codefFrame.open();
        	codefFrame.lockFrame(frame);
        }
    }

    @Override
    public void appModelChanged(ContactsAppModelEvent event) {
        // Only events with ID 4 or 5 are handled; their data is an id String, and the editor for
        // that id is closed on the event thread.
        if(event.getEventID() == 5  ||
           event.getEventID() == 4) {
            final String id = (String)event.getData();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ContactsEditorFactory.closeEditor(id);
                }
            });
        }
    }

    /**
     * openMsgs queues its work to the event thread before showWaiting(false) queues its own, so
     * the message window is handled before the overlay is hidden.
     */
    public void loadData(final boolean openMsgFrame) {
        frame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                appModel.loadData();
                if(openMsgFrame) {
                    openMsgs();
                }
                frame.showWaiting(false);
            }
        });
    }

    /**
     * The search runs on a pool thread; the contact list then shows the results for searchKey and
     * the overlay is hidden.
     */
    public void searchContacts(final String type, final String searchKey) {
        frame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                appModel.searchContacts(type, searchKey);
                frame.getContactList().showSearchResult(searchKey);
                frame.showWaiting(false);
            }
        });
    }

    /**
     * The id lists go into the model just before delSelected, which works on those selections.
     */
    public void delSelected(final List<String> vcardIds, final List<String> contactIds) {
        frame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                appModel.setSelectedVcardIds(vcardIds);
                appModel.setSelectedContactIds(contactIds);
                appModel.delSelected();
                frame.showWaiting(false);
            }
        });
    }

    /**
     * Calls shareComplete on the shareController field, so a Share command must have set it first.
     */
    public void share(final List<String> listcontact, final String shareNote, final boolean isDordeniaCloudType) {
        FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				 appModel.share(listcontact, shareNote,isDordeniaCloudType);
                 shareController.shareComplete();
			}
		});
    }

    /**
     * Uses the message window's own waiting indicator, not the main frame's. The contact is added
     * only when handleMsg returns true and contact is not null.
     */
    public void handleMsg(final DordeniaChannelMessage message, final ContactsContact contact) {
        newMsgs.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = appModel.handleMsg(message);
                if(success && contact != null){
                    appModel.addContact(contact);
                }
                newMsgs.showWaiting(false);
            }
        });
    }

    /**
     * Runs on the event thread. With no messages it shows the NOMSG alert and stops. Otherwise it
     * opens the window if it is not selected, activates it if it is iconified or hidden, and then
     * opens the newest message.
     */
    public void openMsgs() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (appModel.getMessages().isEmpty()) {
                    ContactsAlertFactoty.alert(ContactsGUIConstants.ALERT_TYPE_NOMSG, null);
                    return;
                }
                if (!newMsgs.isSelected()) {
                    newMsgs.open();
                }
                if (newMsgs.isIcon()|| !newMsgs.isVisible()) {
                    newMsgs.active();
                }
                newMsgs.getMsgsPane().openNewest();
            }
        });
    }

}
