/*
 * Handles the time-flow shortcut. A click on the icon asks the app manager to launch
 * "OriTimeFlow". desktopStartNotice starts the notify engine and then registers the cloud channel
 * listener that receives task events.
 */
package com.dordenia.app.timeflow.client.comp.shortcut;

import com.dordenia.app.timeflow.client.comp.notify.TimeFlowNotifyEngine;
import com.dordenia.app.timeflow.cloud.listener.TimeFlowDordeniaChannelListener;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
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

        //增加任务的云空间接收事件
        CloudUtils.addCyChnlListener(TimeFlowDordeniaChannelListener.getInstance());
    }
}
