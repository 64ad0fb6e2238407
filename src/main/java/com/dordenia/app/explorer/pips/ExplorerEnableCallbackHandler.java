package com.dordenia.app.explorer.pips;

import com.dordenia.app.explorer.business.ExplorerEnableManager;
import com.dordenia.app.explorer.event.ExplorerEnableCallbackListener;

/**
 * The callback ExplorerEnableEngine hands with one enable event (by its sno): once a consumer
 * starts handling it, it is not dispatched again; when it is done, it is marked read in PIPS.
 */
public class ExplorerEnableCallbackHandler implements ExplorerEnableCallbackListener {

    private final String sno;

    public ExplorerEnableCallbackHandler(String sno) {
        this.sno = sno;
    }

    @Override
    public void callBeforeHandleEnableEvent() {
        ExplorerEnableEngine.getInstance().getBuffersDispatched().add(sno);
    }

    @Override
    public void callAfterHandleEnableEvent(boolean isEnable) {
        ExplorerEnableManager.getInstance().markIsEnableEvent(sno, "1");
        ExplorerEnableEngine.getInstance().getBuffersDispatched().remove(sno);
    }
}
