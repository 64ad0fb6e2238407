/*
 * Holds one channel's event table: a list of entries, one per event name, each carrying the
 * listeners registered for it. Names are stored upper-cased and matched case-insensitively, so
 * "query" and "QUERY" reach the same entry. The add and remove methods and the search in
 * DispacherEvent lock on this book, but the post to the matched entry happens after the lock is
 * released. Each method here that returns int returns 1 whatever happens.
 */
package com.dordenia.platform.bus.kernel;

import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class RegistBook {
    private Logger log = OriLog.getLogger(getClass());
    /**
     * MITEntry objects in insertion order; the first entry whose name matches wins any lookup.
     */
    private ArrayList dcEventDispatch = new ArrayList();

    public MITEntry GetNamedServiceMitEntry(String name) {
        MITEntry check = null;
        for (int i = 0; i < dcEventDispatch.size(); i++) {
            check = (MITEntry) dcEventDispatch.get(i);
            if (check.getName().equalsIgnoreCase(name)) {
                return check;
            }
        }

        return null;
    }

    public int displayAllEventType() {
        MITEntry check = null;

        for (int i = 0; i < dcEventDispatch.size(); i++) {
            check = (MITEntry) dcEventDispatch.get(i);
            log.debug("EventType " + check.getName() + ":"
                    + check.getInstance().size());
        }
        return 1;
    }

    /**
     * Collects the name of each entry whose listener list holds an object equal to listener. A
     * listener listed twice in one entry yields that name twice.
     */
    public ArrayList getServiceList(Object listener) {

        ArrayList retBox = new ArrayList();

        MITEntry check = null;

        for (int i = 0; i < dcEventDispatch.size(); i++) {
            check = (MITEntry) dcEventDispatch.get(i);
            Object obj = null;
            for (int j = 0; j < check.getInstance().size(); j++) {
                obj = check.getInstance().get(j);

                if (obj.equals(listener)) {
                    retBox.add(check.getName());
                }
            }
        }

        return retBox;
    }

    public int displayEventType(Object listener) {
        MITEntry check = null;

        for (int i = 0; i < dcEventDispatch.size(); i++) {
            check = (MITEntry) dcEventDispatch.get(i);
            Object obj = null;
            for (int j = 0; j < check.getInstance().size(); j++) {
                obj = check.getInstance().get(j);

                if (obj.equals(listener)) {
                    log.debug("EventType " + check.getName() + ":"
                            + check.getInstance().size());
                }
            }
        }
        return 1;
    }

    public synchronized int AddEventDispacher(String Event_Type, Object listener) {
        MITEntry check = null;

        for (int i = 0; i < dcEventDispatch.size(); i++) {
            check = (MITEntry) dcEventDispatch.get(i);
            if (check.getName().equalsIgnoreCase(Event_Type)) {
                check.AddListener(listener);
                return 1;
            }
        }

        // Only a new entry upper-cases the name; a matched entry keeps its stored name.
        check = new MITEntry(Event_Type.toUpperCase());
        check.AddListener(listener);
        dcEventDispatch.add(check);

        return 1;
    }

    public synchronized int AddEventDispacher(String[] Event_Types, Object listener) {
        MITEntry check = null;
        boolean Skip = true;

        for (int j = 0; j < Event_Types.length; j++) {
            // Reset for each name. It stays false only when no entry matched, which triggers
            // creation below. A name repeated in the array matches the entry created for its first
            // occurrence.
            Skip = false;

            for (int i = 0; i < dcEventDispatch.size(); i++) {
                check = (MITEntry) dcEventDispatch.get(i);
                if (check.getName().equalsIgnoreCase(Event_Types[j])) {
                    check.AddListener(listener);

                    Skip = true;
                    break;
                }
            }

            if (!Skip) {
                check = new MITEntry(Event_Types[j].toUpperCase());
                check.AddListener(listener);
                dcEventDispatch.add(check);
            }
        }
        return 1;
    }

    public synchronized int RemoveEventDispacher(String Event_Type,
                                                 Object listener) {
        MITEntry check = null;

        for (int i = 0; i < dcEventDispatch.size(); i++) {
            check = (MITEntry) dcEventDispatch.get(i);
            if (check.getName().equalsIgnoreCase(Event_Type)) {
                // Drops only this listener. The entry stays in the table even if it becomes empty,
                // and unknown names are ignored.
                check.RemoveListener(listener);

                return 1;
            }
        }
        return 1;
    }

    public synchronized int RemoveEventDispacher(String Event_Type) {
        MITEntry check = null;
        int totalnum = dcEventDispatch.size();

        // Walks backwards so removing index i does not shift entries not yet visited. Every entry
        // with the name goes, together with all its listeners.
        for (int i = (totalnum - 1); i >= 0; i--) {
            check = (MITEntry) dcEventDispatch.get(i);
            if (check.getName().equalsIgnoreCase(Event_Type)) {
                dcEventDispatch.remove(i);
            }
        }
        return 1;
    }

    public synchronized int RemoveEventDispacher(String[] Event_Types) {
        MITEntry check = null;
        boolean find = false;
        int totalnum = dcEventDispatch.size();

        for (int i = (totalnum - 1); i >= 0; i--) {
            check = (MITEntry) dcEventDispatch.get(i);
            find = false;
            for (int j = 0; j < Event_Types.length; j++) {
                if (check.getName().equalsIgnoreCase(Event_Types[j])) {
                    find = true;
                    break;
                }
            }

            if (find) {
                dcEventDispatch.remove(i);
            }
        }
        return 1;
    }

    public int DispacherEvent(String Event_Type, Object EventInfo,
                              int private_key) {
        MITEntry check = null;
        MITEntry target = null;

        // Only the search is locked; PostEvent runs outside the lock, so a slow listener does not
        // hold up registration or removal.
        synchronized (this) {
            for (int i = 0; i < dcEventDispatch.size(); i++) {
                check = (MITEntry) dcEventDispatch.get(i);
                if (check != null) {
                    if (check.getName().equalsIgnoreCase(Event_Type)) {
                        target = check;
                        break;
                    }
                }
            }
        }

        // With no entry for the event, nothing happens and 1 is still returned.
        if (target != null) {
            target.PostEvent(EventInfo, private_key);
        }

        return 1;
    }

    public ArrayList getServicePack() {
        // Returns the live list, not a copy, so changes made through it alter this book's table.
        return dcEventDispatch;
    }
}
