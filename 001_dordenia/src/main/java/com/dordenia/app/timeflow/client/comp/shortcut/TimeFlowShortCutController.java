/*
 * Handles the TimeFlow shortcut's events: a click launches the OriTimeFlow application through the
 * app manager, and the desktop start notice starts the TimeFlow notification engine.
 */
package com.dordenia.app.timeflow.client.comp.shortcut;

import com.dordenia.app.timeflow.client.comp.notify.TimeFlowNotifyEngine;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;

import java.awt.event.MouseEvent;

public class TimeFlowShortCutController extends OAppShortCutBasePaneController {

    @Override
    public void mouseClicked(MouseEvent e) {
        OAppManager.getInstance().execApplication("OriTimeFlow", null);
    }

    public void desktopStartNotice() {
        TimeFlowNotifyEngine.getInstance().startNotifyEngine();
    }
}
