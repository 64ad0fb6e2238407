/*
 * Checks the current user's VIP status and access to single abilities through
 * CloudUserManageService, and opens the VIP counter for an ability through the app manager. The
 * ID_ constants are function permission ids in the form the abilityId parameters take.
 */
package com.dordenia.app.timeflow.client.util;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.user.service.CloudUserManageService;

import java.util.HashMap;

/**
 * Vip utils
 */
public class VipUtils {

	public static boolean isVip(){
		return CloudUserManageService.getInstance().isVip();
	}

	public static boolean hasFuncAccess(String abilityId){
		return CloudUserManageService.getInstance().isAccessableAbility(abilityId);
	}

	public static void lookVipRights(String abilityId){
		HashMap<String,Object> param = new HashMap<>();
		param.put("abilityId",abilityId);
		// The ability id goes into a map under "abilityId", and that map is the only argument of
		// the "openVipCounter" action on "OriVip".
		OAppManager.getInstance().execAction("OriVip","openVipCounter", new Object[]{param}, false);
	}

	/**
	 * Function permission id (Tile)
	 */
	public static final String ID_TILE = "002001001";

	/**
	 * Postpone
	 */
	public static final String ID_POSTPONE = "002002001";

	/**
	 * Duplication
	 */
	public static final String ID_COPY = "002002002";

	/**
	 * Batch modify
	 */
	public static final String ID_MODIFY = "002002003";

	/**
	 * Deletion
	 */
	public static final String ID_DELETE = "002002004";

	/**
	 * Report
	 */
	public static final String ID_REPORT = "002004001";

	/**
	 * Export
	 */
	public static final String ID_EXPORT = "002004002";

	/**
	 * Attachment
	 */
	public static final String ID_ATTACH = "002005001";




}
