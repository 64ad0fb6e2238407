/*
 * A ChangeEvent subclass that only passes its source to the superclass.
 */
package com.dordenia.app.explorer.widget.commu.invite;

import javax.swing.event.ChangeEvent;

public class InviteModelChangeEvent extends ChangeEvent {

    public InviteModelChangeEvent(Object source) {
        super(source);
    }

}
