package com.dordenia.app.timeflow.service.toexplorer;

import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.service.cache.SharePersonCache;
import com.dordenia.app.timeflow.service.core.TimeFlowListenerManager;

/**
 * <p>
 * Description: [时间流的联系人监听: a contact created, changed or deleted changes the names of the persons
 * who shared to-dos in, so the share-person cache is loaded again and the client told (event 18), as
 * when a shared to-do comes in.]
 * </p>
 */
public class TimeFlowContactsListener implements ContactsListener {

    @Override
    public void changed(ContactsEvent event) {
        int id = event.getEventID();
        if (id == ContactsEvent.CONTACT_CREATE || id == ContactsEvent.CONTACT_UPDATE
                || id == ContactsEvent.CONTACT_DELETE) {
            SharePersonCache.getInstance().loadSharePersons();
            TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(18, null));
        }
    }
}
