/*
 * Receives the events ODesktopShortcutUI fires when an enabled element is pressed.
 */
package com.dordenia.framework.desktop.widget.event;

import java.util.EventListener;

public interface ODesktopShortcutListener extends EventListener {
    void clickODesktopShortcut(ODesktopShortcutEvent event);
}
