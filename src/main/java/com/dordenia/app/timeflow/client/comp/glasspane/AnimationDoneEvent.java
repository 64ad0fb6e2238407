/*
 * ChangeEvent that carries one boolean status next to its source; AnimationGlassPane builds one
 * per listener in fireStateChanged.
 */
package com.dordenia.app.timeflow.client.comp.glasspane;

import javax.swing.event.ChangeEvent;

public class AnimationDoneEvent extends ChangeEvent {

    private boolean visiable;

    public AnimationDoneEvent(Object source, boolean status) {
        super(source);
        visiable = status;
    }

    public boolean getStatus() {
        return visiable;
    }

    public void setStatus(boolean visiable) {
        this.visiable = visiable;
    }
}
