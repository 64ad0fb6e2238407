/*
 * Connects the contacts desktop shortcut to the application. A click launches the application
 * registered as "OriContacts". The desktop start notice runs the phone and account check on the
 * shared thread pool and registers a CloudMessageHandler for the contacts cloud channel.
 */
package com.dordenia.app.contacts.shortcut;

import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.share.CloudMessageHandler;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class ContactsShortCutController extends OAppShortCutBasePaneController implements ODesktopShortcutListener {

    private Logger logger = OriLog.getLogger(ContactsShortCutController.class);
    private CloudUserManageService userManageService = CloudUserManageService.getInstance();
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    @Override
    public void clickODesktopShortcut(ODesktopShortcutEvent odse) {
        OAppManager.getInstance().execApplication("OriContacts", null);
    }

    @Override
    public void desktopStartNotice() {
        // The check runs off the calling thread, so the listener below is registered without
        // waiting for the check to finish.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactsProcessor.checkPhoneAndDordeniaID();
            }
        });
        //add contacts cloud channel listener
        ContactsProcessor.addTransmitListener(new CloudMessageHandler());
    }


}
