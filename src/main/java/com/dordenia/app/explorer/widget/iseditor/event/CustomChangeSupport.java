/*
 * Keeps a list of CustomChangeListener objects and delivers each CustomChangeEvent to all of them.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import java.util.ArrayList;
import java.util.List;

public class CustomChangeSupport {
    private List<CustomChangeListener> listeners = new ArrayList<>() ;
    
    public CustomChangeSupport() {
        
    }

    public void addCustomChangeListener(CustomChangeListener listener) {
        // Null listeners are skipped so firing never reaches a null entry; duplicates are kept and
        // would be notified twice.
        if (listener != null)
            listeners.add(listener);
    }

    public void removeCustomChangeListener(CustomChangeListener listener) {
        // ArrayList.remove drops only the first matching entry.
        listeners.remove(listener);
    }

    public void fireCustomStateChanged(CustomChangeEvent event) {
        // Iterates from last to first, so the most recently added listener is notified first.
        for (int i = listeners.size() - 1; i >= 0; i--)
            listeners.get(i).customStateChanged(event);
    }
    
    public List<CustomChangeListener> getCustomChangeListeners() {
        // Returns the live list, so changes made through it change who is notified.
        return listeners;
    }

    public boolean hasCustomChangeListener(CustomChangeListener listener) {
        if (listener == null) {
            return false;
        } else {
            if (listeners.contains(listener)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
