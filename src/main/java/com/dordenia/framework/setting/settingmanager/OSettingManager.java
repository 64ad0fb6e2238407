/*
 * Looks up a named setting pane in the DordeniaClients layout and creates it by reflection. Only
 * apps whose name occurs inside settingName are searched, and in them only a setting whose name
 * equals settingName exactly. That setting's path is loaded as a class and instantiated through
 * its public no-argument constructor.
 */
package com.dordenia.framework.setting.settingmanager;

import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.res.layout.App;
import com.dordenia.framework.utils.res.layout.AppSetting;
import com.dordenia.framework.utils.res.layout.DordeniaClients;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class OSettingManager {
    private static Logger logger = OriLog.getLogger(OSettingManager.class);

    private static OSettingManager inst;

    /**
     * Static and assigned by the constructor, so every new OSettingManager replaces the clients
     * seen by all instances. getInstance passes the current value, which is null unless a
     * constructor call ran first.
     */
    private static DordeniaClients dordeniaClients = null;

    /**
     * 获得控件设置管理服务的实例对象。
     *
     * @return 本控件管理服务的实例对象。
     */
    public synchronized static OSettingManager getInstance() {
        if (inst == null) {
            inst = new OSettingManager(dordeniaClients);
        }

        return inst;
    }

    public OSettingManager(DordeniaClients dordeniaClientsParams) {
        dordeniaClients = dordeniaClientsParams;
    }

    public OSettingBasePane getAppSetting(String settingName) {
        for (int i = 0; i < dordeniaClients.getApp().size(); i++) {
            App app = dordeniaClients.getApp().get(i);
            if (settingName.contains(app.getName())) {
                for (int j = 0; j < app.getAppClient().getAppSettings().getAppSetting().size(); j++) {
                    try {
                        AppSetting appSetting = app.getAppClient().getAppSettings().getAppSetting().get(j);
                        if (appSetting.getName().equals(settingName)) {
                            Class cls = Class.forName(appSetting.getPath());
                            return (OSettingBasePane) cls.newInstance();
                        }
                    } catch (Exception ex) {
                        // A failing class lookup, instantiation or cast is logged, and the search
                        // moves on to the next setting; null is returned if nothing succeeds.
                        logger.error(null, ex);
                    }

                }

            }
        }
        return null;
    }
}
