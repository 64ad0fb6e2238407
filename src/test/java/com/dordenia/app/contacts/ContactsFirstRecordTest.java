package com.dordenia.app.contacts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.contacts.common.comp.fold.FoldListItemsPane;
import com.dordenia.app.contacts.common.comp.fold.TextListItem;
import com.dordenia.app.contacts.common.comp.fold.TitleListItem;
import com.dordenia.app.contacts.core.ContactsListenerManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.record.edit.RecordEditor;
import com.dordenia.app.contacts.record.edit.RecordEditorFactory;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.stubs.pips.PipsServer;

/**
 * A contact's first interaction record, saved from the record editor that 添加初次交往记录
 * opens, is kept on the contact as the contacts app reads it (initialrecordid), not only in the
 * contact's item (firstsocialrecord).
 */
class ContactsFirstRecordTest {

	private static PipsServer pips;

	@BeforeAll
	static void loggedIn() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		StartupDialog dialog = new StartupDialog(16);
		assertTrue(new UserHandler(dialog).handleUser());
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000), "the local account is logged in");
		dialog.dispose();
		ServiceBus.loadAppServices();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	@Test
	void theFirstRecordIsKeptOnTheContact() throws Exception {
		ContactsContact contact = new ContactsContact();
		contact.setName("Tom Birch");
		contact.setCompany("Birch Mill");
		contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
		String id = ContactsProcessor.saveOne(contact, false, null);
		assertNotNull(id);

		LinkedBlockingQueue<ContactsContact> updated = new LinkedBlockingQueue<>();
		ContactsListener listener = event -> {
			if (event.getEventID() == ContactsEvent.CONTACT_UPDATE && id.equals(((ContactsContact) event.getData()).getId())) {
				updated.add((ContactsContact) event.getData());
			}
		};
		ContactsListenerManager.getInstance().addContactsListener(listener);
		try {
			RecordEditor[] editor = new RecordEditor[1];
			SwingUtilities.invokeAndWait(() -> {
				// as 添加初次交往记录 opens it (action openRecordEditor), then 事件 `tea birch` › 保存
				editor[0] = RecordEditorFactory.getFirstRecordNewEditor(ContactsProcessor.getContactById(id));
				((TextFieldEditor) editor[0].getEditorPanel().getEditArea().getCompByFieldname("localtitle")).setValue("tea birch");
				editor[0].getEditorPanel().getController().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SAVE"));
			});
			// the contact is rebuilt from its item once the editor has linked the record into it
			assertNotNull(updated.poll(30, TimeUnit.SECONDS), "the contact is updated from its item");
			String recordId = editor[0].getEditorPanel().getModel().getId();
			assertNotNull(recordId);
			assertEquals(recordId, ContactsProcessor.getContactById(id).getInitialrecordid());
		} finally {
			ContactsListenerManager.getInstance().removeContactsListener(listener);
		}
	}

	/** a collapsed group's records take no click in the gap above the group */
	@Test
	void aCollapsedGroupsRecordsTakeNoClicks() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FoldListItemsPane pane = new FoldListItemsPane();
			TitleListItem first = new TitleListItem();
			TitleListItem group = new TitleListItem();
			group.addChildItem(new TextListItem());
			group.addChildItem(new TextListItem());
			pane.addItem(first);
			pane.addItem(group);
			pane.setSize(300, 400);
			pane.doLayout();
			// just below the first group, where the collapsed records lie under the gap
			assertEquals(pane, pane.findComponentAt(10, first.getHeight()));
		});
	}
}
