/*
 * Opens the contacts application when its desktop shortcut is clicked. When the desktop starts, it
 * registers the contacts sync accessor with the cloud sync service under a fixed key, queues a
 * phone and ID check on the shared thread pool, and adds a cloud message handler as transmit
 * listener.
 */
package com.dordenia.app.contacts.shortcut;

import com.dordenia.app.contacts.datasync.ContactsDataSyncAccessor;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.share.CloudMessageHandler;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;

public class ContactsShortCutController extends OAppShortCutBasePaneController implements ODesktopShortcutListener {
	@SuppressWarnings("unchecked")
	@Override
	public void clickODesktopShortcut(ODesktopShortcutEvent odse) {
		OAppManager.getInstance().execApplication("OriContacts",  null);
	}

	@Override
	public void desktopStartNotice() {
		CloudDataSyncService.getInstance().registerAccessor("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", new ContactsDataSyncAccessor());
		// The check is handed to the pool, so it can still be running after the listener below is
		// added and after this method returns.
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ContactsProcessor.checkPhoneAndDordeniaID();
			}
		});
		ContactsProcessor.addTransmitListener(new CloudMessageHandler());
	}
}
