/*
 * Keeps the app-level flag for showing the sync sign, backed by a property read and written
 * through OriExplorerService calls on the platform service bus, with a static cache and listener
 * list shared by all callers. isShowSyncSign loads the value lazily on first use.
 * updateShowSyncSign writes it, updates the cache only when the write reports success, and then
 * notifies listeners registered through the add and remove methods. The value travels as the
 * strings "1" and "0".
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ExplorerAppPropertyUtil {
    
    public static final String PROKEY_SYNC_SHOWSIGN = "prokey_sync_showsign";
    
    /**
     * Listeners receive events named PROKEY_SYNC_SHOWSIGN with Boolean old and new values.
     */
    private static PropertyChangeSupport changeSupport = new PropertyChangeSupport(ExplorerAppPropertyUtil.class);
    
    /**
     * Cached flag; null means not yet loaded, so the next isShowSyncSign call reads the service.
     */
    private static Boolean showSyncSign;
    
    /**
     * Set when the last service read threw, so a null result is not taken as a missing value.
     */
    private static boolean readFailed;
    
    public static void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
    
    public static void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
    
    public static boolean isShowSyncSign() {
        
        // The first call reads the service. A missing value defaults to "1" (shown) and is written
        // back; a failed read returns shown without caching, so a later call reads again.
        if (showSyncSign == null) {
            String showsync = getAppProperty(PROKEY_SYNC_SHOWSIGN);
            if (showsync == null) {
                if (readFailed) {
                    return true;
                }
                showsync = "1";
                setAppProperty(PROKEY_SYNC_SHOWSIGN, showsync);
            }
            // Any stored value other than "1" counts as hidden.
            showSyncSign = showsync.equals("1");
        }
        return showSyncSign;
    }
    
    public static boolean updateShowSyncSign(boolean showsign) {
        boolean result = setAppProperty(PROKEY_SYNC_SHOWSIGN, showsign ? "1" : "0");
        if (result) {
            showSyncSign = showsign;
            // The old value passed is just the negation of the new one, so listeners are notified
            // on every successful write, even when the flag did not change.
            changeSupport.firePropertyChange(PROKEY_SYNC_SHOWSIGN, !showsign, showsign);
        }
        return result;
    }
    
    private static String getAppProperty(String prokey) {

        // Cleared first so that readFailed reflects only this latest read.
        readFailed = false;
        try {
            JSONObject info = new JSONObject();
            info.put("prokey", prokey);
            return (String) Service.execute("OriExplorerService.getAppProperty", info, true);
        } catch (Exception ex) {
            OriLog.getLogger(ExplorerAppPropertyUtil.class).error(OriLog.logStack(ex));
            readFailed = true;
            return null;
        }
    }
    
    private static boolean setAppProperty(String prokey, String provalue) {
        
        try {
            JSONObject info = new JSONObject();
            info.put("prokey", prokey);
            info.put("provalue", provalue);
            // Any exception, including a failed cast of the service result, is logged and reported
            // as false, which leaves the cache untouched in updateShowSyncSign.
            return (Boolean) Service.execute("OriExplorerService.setAppProperty", info, true);
        } catch (Exception ex) {
            OriLog.getLogger(ExplorerAppPropertyUtil.class).error(OriLog.logStack(ex));
            return false;
        }
    }
    
}
