/*
 * Callback notified with an ISEditorEvent.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

public interface ISEditorListener {
    void fireISEditorChanged(ISEditorEvent ISEditorEvent);
}
