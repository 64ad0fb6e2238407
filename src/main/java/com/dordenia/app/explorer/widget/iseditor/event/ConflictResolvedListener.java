/*
 * Callback that receives a ConflictResolvedEvent.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

public interface ConflictResolvedListener {
    void conflictResolved(ConflictResolvedEvent event);
}
