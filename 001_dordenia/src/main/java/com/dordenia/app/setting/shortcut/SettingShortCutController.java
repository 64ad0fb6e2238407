/*
 * Handles clicks on the settings shortcut by starting the "OriSetting" application through
 * OAppManager. The constructor keeps the shortcut widget itself, not the pane, so the click
 * handler can show a wait cursor on that widget while the app starts. The start is queued with
 * SwingUtilities.invokeLater, so it runs on the event dispatch thread after the current event has
 * been handled.
 */
package com.dordenia.app.setting.shortcut;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;

import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SettingShortCutController extends OAppShortCutBasePaneController implements ODesktopShortcutListener {

    private JComponent comp;

    /**
     * Construction function.
     *
     * @param comp
     */
    public SettingShortCutController(SettingShortCut comp) {
        // It stores the ODesktopShortcut returned by the pane, so the pane must build its shortcut
        // before it creates this controller.
        this.comp = comp.getShortcut();
    }


    /*
     * (non-Javadoc)
     * @see com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener#clickODesktopShortcut(com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent)
     */
    @Override
    public void clickODesktopShortcut(ODesktopShortcutEvent odse) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // This matches SettingConstants.FRAMECLASS_SETTING, so changing one without the
                // other would make the shortcut start a different app.
                String appname = "OriSetting";
                OAppManager.getInstance().execApplication(appname, null);
                // In Swing a null cursor makes the widget take its parent's cursor again, which
                // clears the wait cursor set above.
                comp.setCursor(null);
            }
        };

        SwingUtilities.invokeLater(runnable);
    }

}
