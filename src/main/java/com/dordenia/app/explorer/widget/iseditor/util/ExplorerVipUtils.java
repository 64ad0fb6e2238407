/*
 * Static wrappers over the cloud user service for VIP status and per-ability access, plus two ways
 * to open the VIP counter through the app manager.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.user.service.CloudUserManageService;

import java.util.HashMap;

public class ExplorerVipUtils {
	public static boolean isVip() {
		boolean vip = CloudUserManageService.getInstance().isVip();
		return vip;
		
	}

	public static boolean hasFuncAccess(String abilityId) {
		return CloudUserManageService.getInstance().isAccessableAbility(abilityId);
	}
	public static void lookVipRights(String abilityId) {
		HashMap<String, Object> param = new HashMap<>();
		param.put("abilityId", abilityId);
		OAppManager.getInstance().execAction("OriVip", "openVipCounter",
				new Object[] { param }, false);
	}
	/**
	 * Same action as the one-argument form, with showInWindow added to the parameter map.
	 */
	public static void lookVipRights(String abilityId,boolean showInWindow) {
		HashMap<String, Object> param = new HashMap<>();
		param.put("abilityId", abilityId);
		param.put("showInWindow", showInWindow);
		OAppManager.getInstance().execAction("OriVip", "openVipCounter",
				new Object[] { param }, false);
	}
}
