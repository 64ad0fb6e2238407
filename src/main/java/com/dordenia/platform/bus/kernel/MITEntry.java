/*
 * Keeps one event name's listeners and delivers messages to them. AddListener and RemoveListener
 * change the list under the object's lock; removal only overwrites a match with a String marker,
 * and RemoveNullListener later deletes every String element. PostEvent runs that cleanup and
 * copies the list under the lock, then calls listeners on the copy outside it, so listeners may
 * add or remove listeners during delivery without changing the current round.
 */
package com.dordenia.platform.bus.kernel;

import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Holds the listeners of one event name, in registration order.
 */
public class MITEntry {
    private Logger log = OriLog.getLogger(getClass());
    private ArrayList instance = null;
    private String name;

    public MITEntry(String classType) {
        name = classType;
        instance = new ArrayList();
    }

    /**
     * Returns the live list, so callers see String markers of removed listeners until the next
     * PostEvent or RemoveNullListener.
     */
    public ArrayList getInstance() {
        return instance;
    }

    public String getName() {
        return name;
    }

    public synchronized void AddListener(Object object) {
        int check_num = instance.size();
        Object check = null;

        // This is an identity check, so the same object is added only once.
        for (int i = (check_num - 1); i >= 0; i--) {
            check = instance.get(i);
            if (check == object)
                return;
        }

        instance.add(object);
    }

    public synchronized void RemoveListener(Object object) {
        int check_num = instance.size();
        Object check = null;

        // Scanning every element marks all identical matches, though AddListener keeps at most
        // one.
        for (int i = (check_num - 1); i >= 0; i--) {
            check = instance.get(i);
            if (check == object)
                instance.set(i, "null");
        }
    }

    public synchronized void RemoveNullListener() {
        int check_num = instance.size();
        Object check = null;

        // Scanning backwards keeps the indices of unvisited elements valid when remove shifts
        // later ones down.
        for (int i = (check_num - 1); i >= 0; i--) {
            check = instance.get(i);
            if (check instanceof String) {
                instance.remove(i);
                check = null;
            }
        }
    }

    /**
     * Delivers to listeners in order until one returns true. A listener qualifies when its
     * certificate equals Private_key, when Private_key is -1, or when its certificate is -2.
     * Returns true only if some listener returned true.
     */
    public boolean PostEvent(Object MsgBody, int Private_key) {
        boolean done = false;
        Object[] snapshot;
        synchronized (this) {
            RemoveNullListener();
            snapshot = instance.toArray();
        }

        int check_num = snapshot.length;
        Object check = null;
        for (int i = 0; i < check_num; i++) {
            check = snapshot[i];
            if (check == null)
                continue;

            // Objects that are not ServiceListener stay in the list but never receive events.
            if (check instanceof ServiceListener) {
                int key = ((ServiceListener) check).getCertificateID(name);
                boolean mark = false;
                if ((key == Private_key) || (Private_key == -1) || (key == -2)) {
                    try {
                        // done is set before the call, so a listener that throws still counts as
                        // reached and suppresses the no-handler log.
                        done = true;
                        mark = ((ServiceListener) check).doProcess(MsgBody, name, Private_key);
                    } catch (Exception e) {
                        log.error("Post event[" + name + "] error: " + e.getMessage());
                    }
                    // mark stays false if doProcess threw, so delivery moves on to the next
                    // listener.
                    if (mark)
                        return mark;
                }
            }
        }

        if (!done) {
            log.error("This is no program do it[" + name + "].(Private_key=" + Private_key + ")");
        }
        return false;
    }
}
