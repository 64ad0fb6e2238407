/*
 * Extends InternalFrameEvent with four extra event ids, INTERNAL_FRAME_MAX, INTERNAL_FRAME_RESTOR,
 * INTERNAL_FRAME_LOCKED and INTERNAL_FRAME_UNLOCKED, which go through the superclass constructor
 * like the standard ids.
 */
package com.dordenia.framework.base.event;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;

public class DordeniaBaseInternalFrameEvent extends InternalFrameEvent{
	private static final long serialVersionUID = 7139918622057965651L;
	/**
	 * The four ids run consecutively from 25556 to 25559, above the standard InternalFrameEvent
	 * ids.
	 */
	public static final int INTERNAL_FRAME_MAX=25556;
    public static final int INTERNAL_FRAME_RESTOR=25557;
    public static final int INTERNAL_FRAME_LOCKED=25558;
    public static final int INTERNAL_FRAME_UNLOCKED=25559;
    public DordeniaBaseInternalFrameEvent(JInternalFrame source,int id) {
        super(source,id);
    }
    
    
}
