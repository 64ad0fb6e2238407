/*
 * Forwards application and action launch requests to a static OBaseDesktopAction, and logs instead
 * when that field is null. The constructor writes the static field, so each new OAppManager
 * replaces the action for every instance. getInstance builds its instance from whatever the field
 * holds at that moment, which is null unless a constructor ran first. canExecute reports whether
 * the action is set.
 */
package com.dordenia.framework.desktop.appmanager;

import com.dordenia.framework.desktop.base.OBaseDesktopAction;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class OAppManager {

    private Logger logger = OriLog.getLogger(OAppManager.class);
    private static OAppManager inst;
    private static OBaseDesktopAction oBaseDesktopAction;

    public synchronized static OAppManager getInstance() {
        if (inst == null) {
            inst = new OAppManager(oBaseDesktopAction);
        }
        return inst;
    }

    public boolean canExecute() {
        return oBaseDesktopAction != null;
    }

    public OAppManager(OBaseDesktopAction applicationBase) {
        this.oBaseDesktopAction = applicationBase;
    }

    public void execAction(String appname, String action, Object[] params, boolean uniqueFlag) {

        if (oBaseDesktopAction != null) {

            oBaseDesktopAction.openAction(appname, action, params, uniqueFlag);
        } else {
            logger.info("basedesktopaction is null");
        }

    }

    public void execApplication(String appname, final Object[] params) {
        if (oBaseDesktopAction != null) {
            oBaseDesktopAction.openApplication(appname, params);
        } else {
            logger.info("basedesktopaction is null");
        }
    }
}
