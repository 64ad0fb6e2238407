/*
 * Event marking that a contact folder was updated; it carries only its source.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

public class ContactFolderUpdateEvent extends EventObject {
    public ContactFolderUpdateEvent(Object source) {
        super(source);
    }
}
