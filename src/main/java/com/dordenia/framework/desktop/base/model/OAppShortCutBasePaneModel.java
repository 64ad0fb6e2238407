package com.dordenia.framework.desktop.base.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.desktop.base.OBaseDesktopAction;

/**
 * application base
 * 
 */
public class OAppShortCutBasePaneModel extends DordeniaBasePanelModel {

    /** application . **/
    private OBaseDesktopAction oDeskTopApplicationBase;

    /** APP 表示名字. **/
    private String appName;

    /**
     * Both fields stay null until their setters are called.
     */
    public OAppShortCutBasePaneModel() {
    }

    /**
     * @return get the desktop application.
     */
    public OBaseDesktopAction getDeskTopApplication() {
        return oDeskTopApplicationBase;
    }

    /**
     * @param oDeskTopApplicationBase set the desktop application
     */
    public void setDeskTopVieApplication(OBaseDesktopAction oDeskTopApplicationBase) {
        // Sets the same field that getDeskTopApplication returns, despite the different name.
        this.oDeskTopApplicationBase = oDeskTopApplicationBase;
    }

    /**
     * @return get the application name
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @param appName set the application name
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

}
