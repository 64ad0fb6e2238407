/*
 * Callback receiving check-change, selection and click events for list blocks.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface MassListListener extends EventListener {
    void onMassListEvent(MassListEvent evt);
}
