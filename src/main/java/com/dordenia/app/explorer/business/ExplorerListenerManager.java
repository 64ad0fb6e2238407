/*
 * Keeps two shared registries of explorer listeners in static lists and broadcasts events to them:
 * execute hands an ExplorerEvent to each non-null state listener, and executeEnableEvent hands an
 * enable event plus a callback to each non-null enable listener. In both, an exception stops the
 * loop and is logged, so later listeners miss that event.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.event.ExplorerEnableCallbackListener;
import com.dordenia.app.explorer.event.ExplorerEnableEvent;
import com.dordenia.app.explorer.event.ExplorerEnableListener;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExplorerListenerManager {

    /**
     * Created lazily by getInstance under the class lock; the lists are static, so all callers
     * share them.
     */
    private static ExplorerListenerManager inst = null;

    private static List<ExplorerListener> listenerList = new ArrayList<ExplorerListener>();

    private static List<ExplorerEnableListener> listenerListEnable = new ArrayList<ExplorerEnableListener>();

    public static synchronized ExplorerListenerManager getInstance() {
        if (inst == null)
            inst = new ExplorerListenerManager();

        return inst;
    }

    private ExplorerListenerManager() {

    }

    public boolean addExplorerListener(ExplorerListener l) {
        return listenerList.add(l);
    }

    public boolean removeExplorerListener(ExplorerListener l) {
        return listenerList.remove(l);
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter who receives events.
     */
    public List<ExplorerListener> getExplorerListenerList() {
        return listenerList;
    }

    public void execute(ExplorerEvent event) {
        ExplorerListener get;
        try {
            // Size is re-read on each pass, so a listener added during dispatch is also called.
            for (int i = 0; i < listenerList.size(); i++) {
                // Add accepts null, so null entries are skipped here rather than failing.
                if (listenerList.get(i) != null) {
                    get = listenerList.get(i);
                    get.explorerStateChanged(event);
                }
            }
        } catch (Exception e) {
            Logger logger = OriLog.getLogger(ExplorerListenerManager.class);
            logger.error(e, e);
        }
    }

    public boolean addExplorerEnableListener(ExplorerEnableListener l) {
        return listenerListEnable.add(l);
    }

    public boolean removeExplorerEnableListener(ExplorerEnableListener l) {
        return listenerListEnable.remove(l);
    }

    public List<ExplorerEnableListener> getExplorerListenerListEnable() {
        return listenerListEnable;
    }

    /**
     * Holds the instance lock, so two enable broadcasts never overlap.
     */
    public synchronized void executeEnableEvent(ExplorerEnableEvent event, ExplorerEnableCallbackListener callbackListener) {
        try {
            for (int i = 0; i < listenerListEnable.size(); i++) {
                if (listenerListEnable.get(i) != null)
                    listenerListEnable.get(i).explorerEnableEventChanged(event, callbackListener);
            }
        } catch (Exception e) {
            Logger logger = OriLog.getLogger(ExplorerListenerManager.class);
            logger.error(e, e);
        }
    }
}
