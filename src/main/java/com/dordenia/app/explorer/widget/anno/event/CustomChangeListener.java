/*
 * Callback interface: implementers receive a CustomChangeEvent through stateChanged.
 */
package com.dordenia.app.explorer.widget.anno.event;

public abstract interface CustomChangeListener {
    public abstract void stateChanged(CustomChangeEvent event);
}
