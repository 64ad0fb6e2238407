/*
 * Callback that receives WebBrowserChangeEvent objects from WebBrowserModel's fireStateChanged.
 */
package com.dordenia.app.webbrowser.event;

public interface WebBrowserChangeListener {
    
    public void stateChanged(WebBrowserChangeEvent webBrowserChangeEvent);
}
