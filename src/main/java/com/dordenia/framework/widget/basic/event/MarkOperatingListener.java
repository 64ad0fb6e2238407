/*
 * Callback with separate methods for remove clicks and add clicks on a mark.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.OMark;

import java.util.EventListener;

public interface MarkOperatingListener extends EventListener{
    void mouseClickRemove(OMark oMark);
    void mouseClickAdd(OMark oMark);
}
