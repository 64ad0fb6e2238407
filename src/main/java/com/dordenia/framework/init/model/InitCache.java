/*
 * Keeps the values collected across the initialization panes in one static map shared by the whole
 * process, so a later pane can read what an earlier one stored. Writers call putDataToCache with a
 * key from InitConstants, and each typed getter looks up one such key and casts the result. A
 * getter returns null when nothing has been stored under its key yet. clearCache drops every entry
 * at once.
 */
package com.dordenia.framework.init.model;

import com.dordenia.framework.init.constants.InitConstants;
import com.dordenia.framework.init.view.widget.PercNodeIconCheckBox;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.platform.json.JSONObject;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class InitCache {

    /**
     * ConcurrentHashMap rejects null keys and values, so passing null to putDataToCache throws
     * NullPointerException instead of removing an entry.
     */
    private static ConcurrentHashMap<String, Object> uiParamsCache = new ConcurrentHashMap<String, Object>();

    /**
     * Replaces any earlier value under the same key. The key is not checked against the
     * InitConstants names.
     */
    public static void putDataToCache(String cacheKey, Object cacheValue) {
        uiParamsCache.put(cacheKey, cacheValue);
    }

    public static void clearCache() {
        uiParamsCache.clear();
    }

    /**
     * Each getter casts without checking, so a value of another type under the key throws
     * ClassCastException here rather than at the put.
     */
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

    public static String getGender() {
        return (String) uiParamsCache.get(InitConstants.CACHE_GENDER);
    }
    
    public static String getEmail() {
        return (String) uiParamsCache.get(InitConstants.CACHE_EMAIL);
    }
    
    public static String getBirthday() {
        return (String) uiParamsCache.get(InitConstants.CACHE_BIRTHDAY);
    }
    
    public static String getCalendarType() {
        return (String) uiParamsCache.get(InitConstants.CACHE_CALENDARTYPE);
    }

    public static String getProvince() {
        return (String) uiParamsCache.get(InitConstants.CACHE_PROVINCE);
    }
    
    public static String getCity() {
        return (String) uiParamsCache.get(InitConstants.CACHE_CITY);
    }
    
    public static String getLifeState() {
        return (String) uiParamsCache.get(InitConstants.CACHE_LIFESTATE);
    }
    
    public static String getMaritalState() {
        return (String) uiParamsCache.get(InitConstants.CACHE_MARITALSTATE);
    }
    
    public static String getChildState() {
        return (String) uiParamsCache.get(InitConstants.CACHE_CHILDSTATE);
    }

    /**
     * Returns the boxed Boolean, which is null when unset, so callers that unbox it must handle
     * the missing case.
     */
    public static Boolean getUserExpeProgram() {
        return (Boolean) uiParamsCache.get(InitConstants.CACHE_USEREXPEPROGRAM);
    }

    public static byte[] getHeadIcon() {
        return (byte[]) uiParamsCache.get(InitConstants.CACHE_HEADICON);
    }

    /**
     * The cast is unchecked, so the element types are only verified when a caller uses the
     * elements as PercNodeIconCheckBox.
     */
    public static List<PercNodeIconCheckBox> getLifeDomainItems() {
        return (List<PercNodeIconCheckBox>) uiParamsCache.get(InitConstants.CACHE_PIPS_LIFEDOMAIN);
    }
    
    public static JSONObject getSelectedTemplate() {
        return (JSONObject) uiParamsCache.get(InitConstants.CACHE_PIPS_TEMPLATE_SELECT);
    }

    /**
     * Precondition: a template must already be cached under CACHE_PIPS_TEMPLATE_SELECT, because
     * the result of getSelectedTemplate is dereferenced directly.
     */
    public static String getSelectedTemplateName() {
    	JSONObject obj = getSelectedTemplate();
    	return obj.optString("templatename");
    }

    public static String getSelectedDomains() {
        return (String) uiParamsCache.get(InitConstants.CACHE_SELECTEDDOMAINS);
    }

    /**
     * Holds one of the INIT_TYPE_* values written by InitContainerPane.naviChanged on login,
     * register or start-of-use, or null before any of those has happened.
     */
    public static Integer getInitType() {
        return (Integer) uiParamsCache.get(InitConstants.CACHE_INIT_TYPE);
    }

    public static Boolean isNeedSyncSensestruForInit() {
        return (Boolean) uiParamsCache.get(InitConstants.CACHE_PIPS_INIT_NEEDSYNC);
    }

    /**
     * Returns null when no user was stored; otherwise the stored object is cast to
     * DordeniaCloudUser.
     */
    public static DordeniaCloudUser getDordeniaUser() {
        Object obj = uiParamsCache.get(InitConstants.CACHE_CYDOWUSER);
        return null == obj ? null : (DordeniaCloudUser) obj;
    }
}
