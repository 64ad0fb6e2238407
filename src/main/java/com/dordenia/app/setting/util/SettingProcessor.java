/*
 * Wraps two explorer service calls that log a user in and update user info.
 */
package com.dordenia.app.setting.util;

import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;

public class SettingProcessor {
    /**
     * Returns the service's String result. Any exception, including a failed cast, is swallowed
     * and gives null, so null means failure with no detail.
     */
    public static String userLogin(String lname, String pwd) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("lname", lname);
            Info.put("pwd", pwd);
            return (String) Service.execute("OriExplorerService.userLogin", Info, true);
        } catch (Exception e) {
            return null;
        }
    }

    // updateUserInfo
    public static String updateUserInfo(PipsUser user) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("PipsUser", user);
            return (String) Service.execute("OriExplorerService.updateUserInfo", Info, true);
        } catch (Exception e) {
            return null;
        }
    }
}
