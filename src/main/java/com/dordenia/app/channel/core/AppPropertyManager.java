/*
 * Keeps every stored app property in memory and serves reads and writes by key from that copy. A
 * lazily created singleton loads all rows once through DataAccess in its constructor.
 * getAppProperty scans the cached list for a key, and setAppProperty either updates a cached entry
 * in place and persists it, or saves and appends a new one. Both methods hold the list's own lock
 * while iterating, because the synchronized list wrapper does not guard iteration by itself.
 */
package com.dordenia.app.channel.core;

import com.dordenia.app.channel.access.DataAccess;
import com.dordenia.app.channel.data.entity.AppProperty;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class AppPropertyManager {

    private Logger logger = OriLog.getLogger(AppPropertyManager.class);

    private static AppPropertyManager inst;

    private List<AppProperty> properties = Collections
            .synchronizedList(new ArrayList<AppProperty>());

    public static synchronized AppPropertyManager getInstance() {
        if (inst == null)
            inst = new AppPropertyManager();
        return inst;
    }

    private AppPropertyManager() {
        // load the stored app properties
        properties.addAll(DataAccess.getInstance().get(AppProperty.class,
                null, null));
    }

    /**
     * Scans linearly and returns the first entry whose key equals prokey, or null when none does.
     */
    public AppProperty getAppProperty(String prokey) {

        AppProperty appProperty;
        synchronized (properties) {
            for (Iterator<AppProperty> iter = properties.iterator(); iter
                    .hasNext();) {
                appProperty = iter.next();
                if (appProperty.getProkey().equals(prokey)) {
                    return appProperty;
                }
            }
        }

        return null;
    }

    /**
     * Matches by key, writes nothing when the stored value already equals the new one, and returns
     * true on every path that completes.
     */
    public boolean setAppProperty(AppProperty appProperty) {

        AppProperty ap;
        synchronized (properties) {
        for (Iterator<AppProperty> iter = properties.iterator(); iter
                .hasNext();) {
            ap = iter.next();
            if (ap.getProkey().equals(appProperty.getProkey())) {
                // found the property, update
                if (ap.getProvalue().equals(appProperty.getProvalue()))
                    return true;
                // The cached object is changed in place, so any caller still holding the instance
                // from getAppProperty sees the new value.
                ap.setProvalue(appProperty.getProvalue());
                // saving
                AppProperty condition = new AppProperty();
                condition.setProkey(appProperty.getProkey());
                // The passed object is written to the row whose key matches, using a condition
                // entity that carries only the key.
                DataAccess.getInstance().updateEntity(appProperty,
                        condition);
                return true;
            }
        }

        // not found, create a new one;
        DataAccess.getInstance().saveEntity(appProperty);
        // The new property is cached only after saveEntity returns, so an exception from the save
        // leaves the cache unchanged.
        properties.add(appProperty);
        }

        return true;
    }
}
