/*
 * A background consumer of explorer events that keeps contacts in step with explorer infos.
 * explorerStateChanged queues each event and wakes one worker thread, which the constructor
 * starts. The worker drains the queue from its head, skips events whose source is "OriContacts",
 * and sends vcard and contact infos to Contacts2ExplorerManager according to the event type. Any
 * other info becomes a ContactsEvent fired through ContactsListenerManager. stop clears the loop
 * flag and interrupts the worker.
 */
package com.dordenia.app.contacts.toexplorer;

import com.dordenia.app.contacts.core.Contacts2ExplorerManager;
import com.dordenia.app.contacts.core.ContactsListenerManager;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class ContactsExplorerListener implements ExplorerListener {
    private Logger logger = OriLog.getLogger(ContactsExplorerListener.class);
    /**
     * The explorer's callback threads add to this list and the worker alone removes from it,
     * always at index 0, so events are handled in arrival order.
     */
    private CopyOnWriteArrayList<ExplorerEvent> eventList = new CopyOnWriteArrayList<>();
    private final Object waitLock = new Object();
    private Thread handleThread;
    /**
     * The flag is volatile so that the worker thread sees the write made in stop.
     */
    private volatile boolean loop = true;

    public ContactsExplorerListener() {
        handleThread = new Thread(new Runnable() {
            public void run() {
                handleExplorerEvent();
            }
        });
        handleThread.setName("ContactsExplorerListenerThread");
        handleThread.start();
    }

    private void handleExplorerEvent() {
        while (loop) {
            try {
                synchronized (waitLock) {
                    // The check is made while holding the lock. A producer adds its event outside
                    // the lock but must take the lock to notify, so it can only notify once the
                    // worker is waiting, and no wake-up is lost. After a wake-up the drain loop
                    // below simply does nothing if the list is empty.
                    if (eventList.isEmpty()) {
                        waitLock.wait();
                    }
                }
                while (!eventList.isEmpty()) {
                    // The head is read but left in the list while it is processed, and it is
                    // removed only once handling has finished or failed.
                    ExplorerEvent event = eventList.get(0);
                    // Events raised by the contacts module itself are skipped
                    if (event.getSource().toString().equals("OriContacts")) {
                        // Removing before continue is required, or the drain loop would read the
                        // same head forever.
                        eventList.remove(0);
                        continue;
                    }
                    try {
                        HashMap<String, Object> params = event.getParams();

                        Object bs = params.get("bysync");
                        // A missing bysync parameter counts as false, and recordtime may be null
                        // and is passed on as is.
                        boolean byInfoSync = bs != null ? ((Boolean) bs).booleanValue() : false;

                        Date recordTime = (Date) params.get("recordtime");

                        // as the explorer fires them: 20 batch of infos, 21 insert, 22 update, 23 delete, 24 true delete
                        if (event.getEventType() == 20) {
                            List<InfoSnippet> infos = (List<InfoSnippet>) params.get("infos");
                            List<InfoSnippet> toContacts = new ArrayList<InfoSnippet>();

                            // category "1580" holds vcards, "2002" holds contacts
                            for (InfoSnippet is : infos) {
                                String infocat = (String) is.getProperty().get("infocat");
                                // Vcards are handled one at a time, while contact infos are
                                // collected so that they can go to the manager in one batch call.
                                // The checks are substring matches, so a category text only has to
                                // contain the code.
                                if (infocat != null && infocat.contains("1580")) {
                                    Contacts2ExplorerManager.getInstance().addVcardFromInfo(is, byInfoSync, recordTime);
                                } else if (infocat != null && infocat.contains("2002")) {
                                    toContacts.add(is);
                                }
                            }

                            if (!toContacts.isEmpty()) {
                                Contacts2ExplorerManager.getInstance().addContactsFromInfo(toContacts, byInfoSync, recordTime);
                            }
                        } else {
                            // 26/27 (a relation stored or removed) name the target's path instead
                            String infocat = (String) params.get(params.containsKey("tgtFullpathlist") ? "tgtFullpathlist" : "infocat");
                            if (infocat != null && infocat.contains("1580")) {
                                if (event.getEventType() == 21) {
                                    Contacts2ExplorerManager.getInstance().addVcardFromInfo((InfoSnippet) params.get("info"), byInfoSync, recordTime);
                                }

                                if (event.getEventType() == 22) {
                                    Contacts2ExplorerManager.getInstance().updateVcardFromInfo((InfoSnippet) params.get("info"), byInfoSync, recordTime);
                                }
                                if (event.getEventType() == 23 || event.getEventType() == 24) {
                                    // istruedel is passed through as a Boolean and may be null if
                                    // the event lacks it.
                                    Boolean istruedel = (Boolean) params.get("istruedel");
                                    Contacts2ExplorerManager.getInstance().deleteVcardFromInfo((InfoSnippet) params.get("info"), istruedel, byInfoSync, recordTime);
                                }
                            } else if (infocat != null && infocat.contains("2002")) {
                                if (event.getEventType() == 21) {
                                    Contacts2ExplorerManager.getInstance().addContactFromInfo((InfoSnippet) params.get("info"), byInfoSync, recordTime);
                                }
                                if (event.getEventType() == 22) {
                                    Contacts2ExplorerManager.getInstance().updateContactFromInfo((InfoSnippet) params.get("info"), byInfoSync, recordTime);
                                }
                                if (event.getEventType() == 23 || event.getEventType() == 24) {
                                    Boolean istruedel = (Boolean) params.get("istruedel");
                                    Contacts2ExplorerManager.getInstance().deleteContactFromInfo((InfoSnippet) params.get("info"), istruedel, byInfoSync, recordTime);
                                }
                            } else if (infocat != null) {
                                // another info: an interaction record changes the records, any other info a person's files
                                ContactsListenerManager.getInstance().fireChanged(new ContactsEvent(PercNodeHelper.isSocialRecordNode(infocat)
                                        ? ContactsEvent.SOCIALRECORD_CHANGE : ContactsEvent.FILE_CHANGE, null));
                            }
                        }
                    } catch (Exception e) {
                        logger.error("handle explorer event failed", e);
                        // A failing event is dropped, so one bad event cannot block the rest of
                        // the queue.
                        eventList.remove(0);
                        continue;
                    }
                    eventList.remove(0);
                }
            } catch (Throwable ex) {
                // Catching Throwable keeps the worker alive. The interrupt sent by stop while the
                // worker waits lands here, and the loop then sees the cleared flag and exits.
                logger.error(ex);
            }
        }
    }

    public void stop() {
        // The flag is cleared before the interrupt so that the woken worker fails the loop test.
        // If the worker is busy draining, it first empties the queue and then exits.
        loop = false;
        handleThread.interrupt();
    }

    public void explorerStateChanged(ExplorerEvent ee) {
        // contains relies on the event's equals, so an event already queued is logged and not
        // added again.
        if (!eventList.contains(ee)) {
            eventList.add(ee);
            synchronized (waitLock) {
                // A single notify is enough because only the one worker thread ever waits on this
                // lock.
                waitLock.notify();
            }
        } else {
            logger.error("event has been added");
        }
    }
}
