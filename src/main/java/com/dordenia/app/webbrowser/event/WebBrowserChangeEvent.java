package com.dordenia.app.webbrowser.event;

import java.util.EventObject;

/**
 * A change of the browser model: type 1 a navigation request, type 2 a screenshot step.
 */
public class WebBrowserChangeEvent extends EventObject {

    private final int changeType;

    public WebBrowserChangeEvent(int changeType, Object source) {
        super(source);
        this.changeType = changeType;
    }

    public int getChangeType() {
        return changeType;
    }
}
