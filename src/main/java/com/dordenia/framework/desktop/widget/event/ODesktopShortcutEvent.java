/*
 * Event for a pressed shortcut: ODesktopShortcutUI sets the ShortcutEle as source and its getObj()
 * value as shortcut info.
 */
package com.dordenia.framework.desktop.widget.event;

import java.util.EventObject;

public class ODesktopShortcutEvent extends EventObject {
    private Object shortcutInfo;

    public ODesktopShortcutEvent(Object source) {
        super(source);
    }

    public Object getShortcutInfo() {
        return shortcutInfo;
    }

    public void setShortcutInfo(Object shortcutInfo) {
        this.shortcutInfo = shortcutInfo;
    }
}
