/*
 * Callback for CustomChangeEvent notifications, registered with and fired by CustomChangeSupport.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

public interface CustomChangeListener{
    void customStateChanged(CustomChangeEvent event);
}
