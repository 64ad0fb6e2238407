/*
 * Keeps the values gathered during init in one static, process-wide map keyed by the InitConstants
 * CACHE_* strings. Writers store through putDataToCache and readers use the typed getters, which
 * cast the stored object. A getter returns null until its key has been put, and again after
 * clearCache empties the whole map. A value of the wrong type under a key makes its getter throw
 * ClassCastException.
 */
package com.dordenia.framework.init.model;

import com.dordenia.framework.init.constants.InitConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.platform.json.JSONObject;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class InitCache {

	/**
	 * ConcurrentHashMap accepts neither null keys nor null values, so putting null throws
	 * NullPointerException instead of clearing an entry.
	 */
	private static ConcurrentHashMap<String, Object> uiParamsCache = new ConcurrentHashMap<>();

	/**
	 * Replaces any value already held under the key.
	 */
	public static void putDataToCache(String cacheKey, Object cacheValue) {
		uiParamsCache.put(cacheKey, cacheValue);
	}

	public static void clearCache() {
		uiParamsCache.clear();
	}

	public static String getUserId() {
		return (String) uiParamsCache.get(InitConstants.CACHE_USERID);
	}

	public static String getPassword() {
		return (String) uiParamsCache.get(InitConstants.CACHE_PASSWORD);
	}

	public static String getMobile() {
		return (String) uiParamsCache.get(InitConstants.CACHE_MOBILE);
	}

	public static String getFullName() {
		return (String) uiParamsCache.get(InitConstants.CACHE_FULLNAME);
	}

	/**
	 * Returns a Boolean that may be null, so unboxing it straight into a boolean throws when
	 * nothing has been stored.
	 */
	public static Boolean getUserExpeProgram() {
		return (Boolean) uiParamsCache.get(InitConstants.CACHE_USEREXPEPROGRAM);
	}

	public static byte[] getHeadIcon() {
		return (byte[]) uiParamsCache.get(InitConstants.CACHE_HEADICON);
	}

	public static JSONObject getRecommendNodeParams() {
		return (JSONObject) uiParamsCache.get(InitConstants.CACHE_PIPS_RECOMMEND_NODEPARAMS);
	}
	
	public static String getSelectedDomains() {
		return (String) uiParamsCache.get(InitConstants.CACHE_SELECTEDDOMAINS);
	}
	
	/**
	 * The cast is unchecked: a list of another element type passes here and fails only when an
	 * element is read.
	 */
	public static List<String> getDisabledNodeIds(){
		return (List<String>) uiParamsCache.get(InitConstants.CACHE_DISABLEDNODEIDS);
	}
	
	public static Integer getInitType() {
		return (Integer) uiParamsCache.get(InitConstants.CACHE_INIT_TYPE);
	}
	
	public static Boolean isNeedSyncSensestruForInit() {
		return (Boolean) uiParamsCache.get(InitConstants.CACHE_PIPS_INIT_NEEDSYNC);
	}

	/**
	 * Returns null when no user has been stored under CACHE_CYDOWUSER.
	 */
	public static DordeniaCloudUser getDordeniaUser() {
		Object object = uiParamsCache.get(InitConstants.CACHE_CYDOWUSER);
		if(object == null) {
			return null;
		}else {
			return (DordeniaCloudUser)object;
		}		
	}

	
}
