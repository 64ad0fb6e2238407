/*
 * Event for a mouse click on a path switch button; it carries only its source.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

public class OPathSwitchButtonMouseEvent extends EventObject {
    public OPathSwitchButtonMouseEvent(Object sourse) {
        super(sourse);
    }
}
