package com.dordenia.framework.desktop.appmanager;

import com.dordenia.framework.desktop.base.OBaseDesktopAction;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * desktop APP Manager.
 * 
 */
public class OAppManager {
    /**
     * Shared by every instance; messages go to the log configured for this class.
     */
    protected static Logger log = OriLog.getLogger(OAppManager.class);
    /** app manager inst . **/
    private static OAppManager inst;
    /** APP Base. **/
    private static OBaseDesktopAction oBaseDesktopAction;

    /**
     * get the instance of APP Manager .
     * 
     * @return OAppManager
     */
    public static synchronized OAppManager getInstance() {
        // Built lazily with whatever action is stored at that moment, which is null until some
        // constructor has run.
        if (inst == null) {
            inst = new OAppManager(oBaseDesktopAction);
        }
        return inst;
    }

    /**
     * Every new instance replaces the static action, so it applies to all instances, including the
     * singleton.
     */
    public OAppManager(OBaseDesktopAction applicationBase) {
        oBaseDesktopAction = applicationBase;
    }

    /**
     * exec the action.
     * 
     * @param appname action source id
     * @param actionId the action id wanted to perform.
     * @param data the parameters for the action.
     * @param openFlag the open flag passed to the desktop action.
     */
    public void execAction(final String appname, final String actionId, final Object[] data, boolean openFlag) {
        oBaseDesktopAction.openAction(appname, actionId, data, openFlag);
    }

    /**
     * exec the application.
     * 
     * @param appname action source id
     * @param data the parameters for the application.
     */
    public void execApplication(final String appname, final Object[] data) {
        oBaseDesktopAction.openApplication(appname, data);
    }
}
