/*
 * Thin static wrapper over the cloud user service and the app manager. It answers whether the
 * current user is VIP and whether a given ability ID is accessible, and it opens the VIP counter
 * for an ability. The string constants are ability IDs that callers can pass to hasFuncAccess or
 * lookVipRights.
 */
package com.dordenia.app.contacts.common;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.user.service.CloudUserManageService;

import java.util.HashMap;

public class VipUtil {

	public static final String ID_FUTURETODO = "005001001";

	public static final String ID_SOCIALRECORD = "005001002";

	public static final String ID_INITVCARD = "005001003";

	public static final String ID_FILE = "005001004";

	public static final String ID_SUBGROUP_CREATE = "005002001";

	public static final String ID_SUBGROUP_CHECK = "005002002";

	public static final String ID_SUBGROUP_EDIT_NAME = "005002003";

	public static final String ID_SUBGROUP_ADD_MEM = "005002004";

	public static final String ID_SUBGROUP_DEL_MEM = "005002005";

	public static final String ID_GROUPTODO_CREATE = "005002006";

	public static final String ID_SEARCH_FUTURETODO = "005003001";

	public static final String ID_SEARCH_SOCIALRECORD = "005003002";

	public static final String ID_SEARCH_FILE = "005003003";

	public static final String ID_CITYFRIEND_CHECK = "005004001";

	public static boolean isVip() {
		return CloudUserManageService.getInstance().isVip();
	}

	/**
	 * Hands the ID straight to isAccessableAbility on the user service; no check on the ID is made
	 * here.
	 */
	public static boolean hasFuncAccess(String funcId) {
		return CloudUserManageService.getInstance().isAccessableAbility(funcId);
	}

	/**
	 * Wraps the ID in a one-entry map under the key "abilityId" and passes that map as the only
	 * argument of the "openVipCounter" action on "OriVip".
	 */
	public static void lookVipRights(String abilityId) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("abilityId", abilityId);
		OAppManager.getInstance().execAction("OriVip", "openVipCounter", new Object[] { param }, false);
	}
}
