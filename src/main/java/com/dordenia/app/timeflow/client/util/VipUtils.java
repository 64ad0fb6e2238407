/*
 * Static helpers over CloudUserManageService for membership and feature-access checks, plus a call
 * that opens the membership rights view through OAppManager. The ID_ constants are feature ids for
 * hasFuncAccess.
 */
package com.dordenia.app.timeflow.client.util;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.user.service.CloudUserManageService;

import java.util.HashMap;

public class VipUtils {

    public static final String ID_TILE = "002001001";
    public static final String ID_POSTPONE = "002002001";
    public static final String ID_COPY = "002002002";
    public static final String ID_MODIFY = "002002003";
    public static final String ID_DELETE = "002002004";
    public static final String ID_REPORT = "002004001";
    public static final String ID_EXPORT = "002004002";
    public static final String ID_ATTACH = "002005001";
    public static final String ID_DEFAULT_COLOR = "002002005";

    /**
     * 是否会员
     */
    public static boolean isVip() {
        return CloudUserManageService.getInstance().isVip();
    }

    /**
     * 是否有功能访问权限
     */
    public static boolean hasFuncAccess(String funcId) {
        // The answer comes from the user service for whichever user it currently holds.
        return CloudUserManageService.getInstance().isAccessableAbility(funcId);
    }

    /**
     * 查看会员权益
     */
    public static void lookVipRights(String abilityId) {
        // The ability id is sent as the "abilityId" entry of a map, wrapped as the only element of
        // the argument array.
        HashMap<String, Object> param = new HashMap<>();
        param.put("abilityId", abilityId);
        OAppManager.getInstance().execAction("OriVip", "openVipCounter", new Object[]{param}, false);
    }
}
