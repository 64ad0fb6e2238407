/*
 * Extends the Swing internal-frame event with four extra ids, for maximizing, restoring, locking
 * and unlocking a frame. The constructor passes the id through to the superclass unchanged.
 */
package com.dordenia.framework.widget.basic.event;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;

public class OInternalFrameEvent extends InternalFrameEvent {

    public static final int INTERNAL_FRAME_MAX = 25556;

    public static final int INTERNAL_FRAME_RESTOR = 25557;

    public static final int INTERNAL_FRAME_LOCKED= 25558;

    public static final int INTERNAL_FRAME_UNLOCKED= 25559;

    public OInternalFrameEvent(JInternalFrame source, int id) {
        super(source, id);
    }


}
