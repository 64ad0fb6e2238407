package com.dordenia.app.contacts.todo;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.user.service.CloudUserManageService;

import java.util.HashMap;

/**
 * 待办VIP功能控制
 *
 */
public class TodoVipUtils {

    // 待办页面
    public static final String ID_TILE = "002001001";

    // 待办列表
    public static final String ID_POSTPONE = "002002001";
    public static final String ID_COPY = "002002002";
    public static final String ID_MODIFY = "002002003";
    public static final String ID_DELETE = "002002004";
    //打印
    public static final String ID_REPORT = "002004001";
    //导出文件
    public static final String ID_EXPORT = "002004002";
    //附件
    public static final String ID_ATTACH = "002005001";


    // 是否是会员
    public static boolean isVip() {
        return CloudUserManageService.getInstance().isVip();
    }

    // 是否有权功能
    public static boolean hasFuncAccess(String funcId) {
        // Expects one of the function ID constants above.
        return CloudUserManageService.getInstance().isAccessableAbility(funcId);
    }

    // 查看vip权益
    public static void lookVipRights(String abilityId) {
        // The ability ID travels in a map under the key "abilityId", wrapped as the single
        // argument of the OriVip openVipCounter action.
        HashMap<String, Object> param = new HashMap<>();
        param.put("abilityId", abilityId);

        OAppManager.getInstance().execAction("OriVip", "openVipCounter", new Object[]{param}, false);
    }

}
