/*
 * Event marking that an input was cleared; it carries only its source.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * Carries no data besides its source.
 */
public class InputClearEvent extends EventObject {
    public InputClearEvent(Object source) {
        super(source);
    }
}
