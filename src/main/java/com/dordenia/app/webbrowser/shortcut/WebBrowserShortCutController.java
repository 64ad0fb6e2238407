/*
 * Opens the browser application when its desktop shortcut is clicked. The click handler queues a
 * task on the Swing event thread that sets a wait cursor on the shortcut pane, asks OAppManager to
 * run the app by name with no parameters, then resets the cursor. The pane comes from the
 * one-argument constructor, and the queued task relies on it.
 */
package com.dordenia.app.webbrowser.shortcut;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class WebBrowserShortCutController
        extends OAppShortCutBasePaneController
        implements ODesktopShortcutListener {

    private JComponent comp;

    /**
     * 创建新的实例 {@code WebBrowserShortCutController}。
     */
    public WebBrowserShortCutController() {

    }

    /**
     * 创建新的实例 {@code WebBrowserShortCutController}。
     */
    public WebBrowserShortCutController(WebBrowserShortCut comp) {
        this.comp = comp;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void clickODesktopShortcut(ODesktopShortcutEvent e) {
        Runnable runnable = new Runnable() {

            public void run() {
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                String appname = "OriWebBrowser";
                openApp(appname, null);
                // A null cursor makes the pane use its parent's cursor again.
                comp.setCursor(null);
            }
        };

        // invokeLater returns at once; the cursor change, launch and reset run later on the event
        // thread in that order.
        SwingUtilities.invokeLater(runnable);
    }

    private void openApp(String appName, Object[] paramsObj) {
        // 打开对应的应用程序
        OAppManager.getInstance().execApplication(appName, paramsObj);
    }

}
