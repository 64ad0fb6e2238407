/*
 * Static helpers: one picks the web root for VIP pages from the product edition, the other asks
 * the app manager to select the VIP settings item.
 */
package com.dordenia.app.vip.utils;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.version.service.VersionManageService;

import java.util.HashMap;

public class VipUtils {
    public static String getWebRoot() {
        String edition = VersionManageService.getInstance().getEdition();
        // Only the exact edition Release picks the first root; null, empty or any other edition
        // gets the second.
        if (edition != null && !edition.isEmpty() && edition.equals("Release")) {
            return "https://web.vendor.example/vip-counter/";
        } else {
            return "https://dev.vendor.example/vip-counter/";
        }
    }

    public static void showVipSetting() {
        HashMap<String, Object> msg = new HashMap<>();
        msg.put("itemid", "OriVip.SettingPage");
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
    }
}
