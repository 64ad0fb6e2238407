/*
 * Callback invoked when the chosen choice item changes.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface ChoiceSelectionListener extends EventListener {
    void choiceSelectChange(ChoiceSelectionEvent value);
}
