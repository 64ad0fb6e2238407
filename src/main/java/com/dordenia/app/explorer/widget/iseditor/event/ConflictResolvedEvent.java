/*
 * A mutable event carrying how a conflict was resolved, as a ConflictResolutionEx.ResolutionType,
 * together with a value passed to ConflictResolvedListener implementations.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;

public class ConflictResolvedEvent {
    private ConflictResolutionEx.ResolutionType resolutionType;
    /**
     * Declared as Object, so any type fits here and receivers must cast it themselves.
     */
    private Object value;
    
    public ConflictResolvedEvent(ConflictResolutionEx.ResolutionType resolutionType, Object value) {
        this.resolutionType = resolutionType;
        this.value = value;
    }

    public ConflictResolutionEx.ResolutionType getResolutionType() {
        return resolutionType;
    }

    public void setResolutionType(ConflictResolutionEx.ResolutionType resolutionType) {
        this.resolutionType = resolutionType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
