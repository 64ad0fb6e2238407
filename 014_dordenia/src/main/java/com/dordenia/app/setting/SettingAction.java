/*
 * Routes a left-menu selection to the settings window, passing on only the first element of data;
 * when no window is cached it launches the settings application once and looks again, and it
 * returns silently if there is still none.
 */
package com.dordenia.app.setting;

import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.framework.desktop.appmanager.OAppManager;

public class SettingAction {  
    public static final String PARAM_REFRESH_PAGE_DATA="refreshPage";
    public static final String PARAM_LEFTMENU_ITEMID="itemid"; 
    
    public void selectLeftMenuItem(Object[] data){
        if(data==null||data.length==0){
            return;
        }
        SettingFrame frame=SettingCache.getSettingFrame();
        if(frame==null){
            OAppManager.getInstance().execApplication("OriSetting", null);
            // the settings window may not be available yet after launching
            frame=SettingCache.getSettingFrame();
            if(frame==null){
                return;
            }
        }
        // Only data[0] is used as the item; any further elements are ignored.
        frame.selectLeftMenuItem(data[0]);
    }
}
