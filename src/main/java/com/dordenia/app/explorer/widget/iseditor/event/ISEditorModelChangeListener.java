/*
 * Callback notified with an ISEditorModelChangeEvent.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

public interface ISEditorModelChangeListener {
    void fireISEditorModelChanged(ISEditorModelChangeEvent iSEditorModelChangeEvent);
}
