package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

/**
 * Callback invoked after an input has been cleared.
 */
public interface InputClearListener extends EventListener {
    void inputCleared(InputClearEvent value);
}
