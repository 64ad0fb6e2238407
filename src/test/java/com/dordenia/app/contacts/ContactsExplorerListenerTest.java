package com.dordenia.app.contacts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.dordenia.app.contacts.core.ContactsListenerManager;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.contacts.toexplorer.ContactsExplorerListener;
import com.dordenia.app.explorer.event.ExplorerEvent;

/** An info saved in the explorer, or a relation stored to it, tells the contacts app to reload its records or the persons' files. */
class ContactsExplorerListenerTest {

	@Test
	void aSavedRecordOrFileReachesTheContactsListeners() throws Exception {
		LinkedBlockingQueue<Integer> ids = new LinkedBlockingQueue<>();
		ContactsListener listener = event -> ids.add(event.getEventID());
		ContactsListenerManager.getInstance().addContactsListener(listener);
		ContactsExplorerListener explorerListener = new ContactsExplorerListener();
		try {
			explorerListener.explorerStateChanged(new ExplorerEvent("OriExplorer", 21, params("{[1001][1101]}")));
			assertEquals(ContactsEvent.SOCIALRECORD_CHANGE, ids.poll(5, TimeUnit.SECONDS));
			explorerListener.explorerStateChanged(new ExplorerEvent("OriExplorer", 22, params("{[1001][1003]}")));
			assertEquals(ContactsEvent.FILE_CHANGE, ids.poll(5, TimeUnit.SECONDS));
			// a new file's relation to its person is stored after the file: the relation's event (26) names the file's path
			HashMap<String, Object> relation = new HashMap<>();
			relation.put("tgtFullpathlist", "[1][1001][1003]");
			explorerListener.explorerStateChanged(new ExplorerEvent("", 26, relation));
			assertEquals(ContactsEvent.FILE_CHANGE, ids.poll(5, TimeUnit.SECONDS));
		} finally {
			explorerListener.stop();
			ContactsListenerManager.getInstance().removeContactsListener(listener);
		}
	}

	private static HashMap<String, Object> params(String infocat) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("infocat", infocat);
		return params;
	}
}
