/*
 * Opens the web browser application when its desktop shortcut is clicked. The click handler queues
 * a task on the Swing event thread. That task shows a wait cursor on the shortcut component, asks
 * the application manager to run the application by name with no data, and then passes null to
 * setCursor so the component inherits its parent's cursor again.
 */
package com.dordenia.app.webbrowser.shortcut;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class WebBrowserShortCutController extends OAppShortCutBasePaneController implements ODesktopShortcutListener {

    /**
     * The click handler dereferences this, so the component must be set before any click; only the
     * one-argument constructor sets it.
     */
    private JComponent comp;

    public WebBrowserShortCutController() {
    }

    public WebBrowserShortCutController(WebBrowserShortCut comp) {
        this.comp = comp;
    }

    public void clickODesktopShortcut(ODesktopShortcutEvent e) {
        Runnable runnable = new Runnable() {
            public void run() {
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                //执行应用程序
                final String appname = "OriWebBrowser";
                openApp(appname, null);
                comp.setCursor(null);
            }
        };
        // Deferring with invokeLater lets the click event return first; the wait cursor is set and
        // cleared inside the same queued task.
        SwingUtilities.invokeLater(runnable);
    }

    private void openApp(String appname, Object[] data) {
        OAppManager.getInstance().execApplication(appname, data);
    }
}
