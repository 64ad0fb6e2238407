/*
 * Handles the TimeFlow shortcut. A click launches the "OriTimeFlow" application.
 * desktopStartNotice does startup work: it starts service initialisation on a pooled thread,
 * starts the notify engine and adds the cloud transmit listener. It then registers a data sync
 * accessor, a communication accessor and a communication listener, all under one shared id string.
 */
package com.dordenia.app.timeflow.client.comp.shortcut;

import com.dordenia.app.timeflow.client.comp.commu.TimeFlowCommuAccessor;
import com.dordenia.app.timeflow.client.comp.commu.TimeFlowCommuListener;
import com.dordenia.app.timeflow.client.comp.notify.TimeFlowNotifyEngine;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.cloud.listener.TimeFlowTransmitListener;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.datasync.cloud.TimeFlowDataSyncAccessor;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.event.MouseEvent;

public class TimeFlowShortCutController extends OAppShortCutBasePaneController{

    @Override
    public void mouseClicked(MouseEvent e) {
        OAppManager.getInstance().execApplication("OriTimeFlow",null);
    }
    
    public void desktopStartNotice() {
        // Initialisation runs on a pool thread, so the steps after this one do not wait for it.
        // Nothing here orders it against them.
        DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TimeFlowServiceUtils.init();
            }
        });
        TimeFlowNotifyEngine.getInstance().startNotifyEngine();
        CloudUtils.addTransmitListener(TimeFlowTransmitListener.getInstance());
        // The same id string is used in all three registrations. If it is changed, change all
        // three together so they stay under one key.
        CloudDataSyncService.getInstance().registerAccessor("a3447940-3682-1350-c354-47e751052", new TimeFlowDataSyncAccessor());
        CommuService.getInstance().registerAccessor("a3447940-3682-1350-c354-47e751052", new TimeFlowCommuAccessor());
        CommuService.getInstance().registerListener("a3447940-3682-1350-c354-47e751052", new TimeFlowCommuListener());
    }
}
