/*
 * Desktop shortcut for the contacts app: a click launches the "OriContacts" application through
 * the app manager. At desktop start it registers a contacts data-sync accessor with the cloud sync
 * service under a fixed key, queues the phone and Dordenia ID check on the shared thread pool, and
 * then adds a cloud message handler as a channel listener.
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

    @Override
    public void clickODesktopShortcut(ODesktopShortcutEvent odse) {
        OAppManager.getInstance().execApplication("OriContacts", null);
    }

    @Override
    public void desktopStartNotice() {
        CloudDataSyncService.getInstance().registerAccessor("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", new ContactsDataSyncAccessor());
        // The phone and Dordenia ID check runs on the shared pool, so desktop start does not wait for
        // it.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactsProcessor.checkPhoneAndDordeniaID();
            }
        });
        // The listener is added right after the check is queued, so it can be in place before that
        // background check has finished.
        ContactsProcessor.addCyChnlListener(new CloudMessageHandler());
    }

}
