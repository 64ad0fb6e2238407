/*
 * Lets other code open settings on a chosen page. It launches "OriSetting" through the app
 * manager, then passes data[0] to the cached frame's selectLeftMenuItem. The constants are the
 * keys that argument must use.
 */
package com.dordenia.app.setting.action;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.framework.desktop.appmanager.OAppManager;

import javax.swing.SwingUtilities;

public class SettingActionProvider {
    public final static String PARAM_LEFTMENU_ITEMID = "itemid";//点击左侧按钮item的参数
    public final static String PARAM_REFRESH_PAGE_DATA = "refreshPage";//要刷新页面的数据，refresh方法中的参数

    public void selectLeftMenuItem(final Object[] data) {
        if (data == null || data.length == 0)
            return;

        OAppManager.getInstance().execApplication("OriSetting", null);
        // The lookup runs on the event thread after events already queued there. If no frame is
        // cached by then, the request is dropped.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SettingFrame settingFrame = SettingCache.getSettingFrame();
                if (settingFrame != null) {
                    settingFrame.selectLeftMenuItem(data[0]);
                }
            }
        });

    }
}
