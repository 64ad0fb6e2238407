/*
 * Holds values gathered across the init screens in one static, concurrent map. Any screen can
 * store a value under a string key, and others read it through typed getters. Each getter casts
 * whatever is stored under its fixed key. A missing key gives null, and a value of another type
 * throws ClassCastException. Entries stay for the life of the class until clearCache empties the
 * map.
 */
package com.dordenia.framework.init.widget.model;

import com.dordenia.framework.init.widget.view.PercNodeIconCheckBox;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.platform.json.JSONObject;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class InitUICache {

    private static ConcurrentHashMap<String, Object> uiParamsCache = new ConcurrentHashMap<String, Object>();

    /**
     * ConcurrentHashMap rejects null keys and values with NullPointerException, so null cannot be
     * stored to unset an entry; a second put under the same key replaces the first.
     */
    public static void putDataToCache(final String cacheKey, final Object cacheValue) {
        uiParamsCache.put(cacheKey, cacheValue);
    }

    public static void clearCache() {
        uiParamsCache.clear();
    }

    public static String getUserName() {
        return (String) uiParamsCache.get("BASE_USERNAME");
    }

    public static String getHint() {
        return (String) uiParamsCache.get("BASE_HINT");
    }


    /**
     * Returns the boxed Boolean, so unboxing it when the key was never stored throws
     * NullPointerException.
     */
    public static Boolean getUserExpeProgram() {
        return (Boolean) uiParamsCache.get("BASE_USEREXPEPROGRAM");
    }

    public static String getHintAnswer() {
        return (String) uiParamsCache.get("BASE_HINTANSWER");
    }

    public static String getPassword() {
        return (String) uiParamsCache.get("BASE_PASSWORD");
    }

    public static String getEmail() {
        return (String) uiParamsCache.get("INFO_EMAIL");
    }

    public static String getMobile() {
        return (String) uiParamsCache.get("INFO_MOBILE");
    }

    public static String getBirthday() {
        return (String) uiParamsCache.get("INFO_BIRTHDAY");
    }

    public static String getGender() {
        return (String) uiParamsCache.get("INFO_GENDER");
    }

    public static String getLocation() {
        return (String) uiParamsCache.get("INFO_LOCATION");
    }

    public static String getLifeState() {
        return (String) uiParamsCache.get("INFO_LIFESTATE");
    }

    public static String getMaritalState() {
        return (String) uiParamsCache.get("INFO_MARITALSTATE");
    }

    public static String getChildState() {
        return (String) uiParamsCache.get("INFO_CHILDSTATE");
    }

    public static OUserHeadIcon getHeadPanel() {
        return (OUserHeadIcon) uiParamsCache.get("INFO_HEADICON");
    }

    /**
     * Unchecked cast: the element type is not verified until items are taken from the list.
     */
    public static List<PercNodeIconCheckBox> getLifeDomainItems(){
        return (List<PercNodeIconCheckBox>) uiParamsCache.get("PIPS_LIFEDOMAIN");
    }

    /**
     * Unlike the other getters, this one dereferences the stored JSONObject, so it throws
     * NullPointerException if no template was cached; only its templatename field is read.
     */
    public static String getSelectedTemplateName(){
        JSONObject obj = (JSONObject) uiParamsCache.get("PIPS_TEMPLATE_SELECT");
        return obj.optString("templatename");
    }
}
