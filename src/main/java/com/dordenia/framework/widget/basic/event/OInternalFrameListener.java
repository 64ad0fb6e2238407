/*
 * Extends InternalFrameListener with callbacks for the maximize, restore, lock and unlock events.
 */
package com.dordenia.framework.widget.basic.event;

import javax.swing.event.InternalFrameListener;

public interface OInternalFrameListener extends InternalFrameListener{
    void internalFrameMaxed(OInternalFrameEvent e);

    void internalFrameRestor(OInternalFrameEvent e);

    void internalFrameLocked(OInternalFrameEvent e);

    void internalFrameUnLocked(OInternalFrameEvent e);
}
