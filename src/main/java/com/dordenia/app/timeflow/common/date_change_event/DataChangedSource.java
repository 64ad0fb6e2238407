/*
 * Keeps a lazily created set of listeners and, on fireDataChanged, hands each of them one new
 * DataChangedEvent whose source is this object. Listeners are removed singly, or all at once by
 * exact runtime class.
 */
package com.dordenia.app.timeflow.common.date_change_event;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class DataChangedSource {
    /**
     * Raw HashSet created on first add: a listener added twice is held once, and delivery order is
     * unspecified.
     */
    private Collection  listeners;

    public void addDataChangedListener(DataChangedListener dataChangedListener) {
        if (listeners == null) {
            listeners = new HashSet();
        }
        listeners.add(dataChangedListener);
    }

    public void removeDataChangedListener(DataChangedListener dataChangedListener) {
        if (listeners == null) {
            return;//监听为null时无需执行
        }
        listeners.remove(dataChangedListener);
    }

    /**
     * Compares exact classes, so subclass instances stay; removal goes through the iterator so the
     * set can shrink mid-loop.
     */
    public void removeDateChangeListener(Class clazz) {
        if (listeners == null)
            return;

        for (Iterator it = listeners.iterator(); it.hasNext(); ) {
            Object object = it.next();
            if (object.getClass() == clazz) {//判断是否是同一类
                it.remove();
            }

        }
    }

    public void fireDataChanged(DataChangedType dataChangedType) {
        // Builds no event when nobody was ever registered.
        if (listeners == null) return;
        DataChangedEvent event = new DataChangedEvent(this, dataChangedType);
        notifyListeners(event);
    }

    protected void notifyListeners(DataChangedEvent event) {
        if (listeners == null) {
            return;
        }
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            DataChangedListener listener = (DataChangedListener) iter.next();
            listener.dataChanged(event);
        }
    }

}
