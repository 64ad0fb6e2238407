/*
 * Keeps block-selection listeners in a list and calls each in the order added; notifyListeners
 * sends an event whose first argument is null and which carries the current time.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ODateChangeController
{
    private List<BlockSelectionListener> listeners = new ArrayList<BlockSelectionListener>();

    public void fireListeners(BlockSelectionEvent event)
    {
        for (BlockSelectionListener listener : listeners)
        {
            listener.blockSelectChange(event);
        }
    }

    public void notifyListeners()
    {
        fireListeners(new BlockSelectionEvent(null, new Date()));
    }

    public void addBlockSelectionListener(BlockSelectionListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Removes only the first matching entry, so a listener added twice stays registered once.
     */
    public void removeBlockSelectionListener(BlockSelectionListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Returns the live list; changes made through it affect later fires.
     */
    public List<BlockSelectionListener> getBlockSelectionListenerList()
    {
        return listeners;
    }
}
