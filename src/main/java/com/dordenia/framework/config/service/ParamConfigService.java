/*
 * Routes parameter-config lookups, value updates and additions through one lazily created shared
 * instance. That instance passes each call straight to its own ParamConfigManager and returns the
 * manager's result unchanged.
 */
package com.dordenia.framework.config.service;

import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.manager.ParamConfigManager;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class ParamConfigService
{
    private static Logger logger    = OriLog.getLogger(ParamConfigService.class);
    private static ParamConfigService inst  = null;
    private ParamConfigManager manager  = new ParamConfigManager();

    /**
     * Synchronized so that two first callers cannot both see null and build two instances, each
     * with its own manager.
     */
    public synchronized static ParamConfigService getInstance()
    {
        if (inst == null)
            inst = new ParamConfigService();
        return inst;
    }

    public ParamConfig getParamConfig(String key)
    {
        return manager.getParamConfig(key);
    }

    public boolean updateParamConfigValue(String key, String value)
    {
        return manager.updateParamConfigValue(key, value);
    }

    public boolean addParamConfigValue(String key, String value)
    {
        return manager.addParamConfigValue(key, value);
    }
}
