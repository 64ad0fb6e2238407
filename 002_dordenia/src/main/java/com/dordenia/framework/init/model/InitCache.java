/*
 * Keeps values gathered during the initialization screens in one static, process-wide map that any
 * caller can write with putDataToCache and read through typed getters. Each getter looks up a
 * fixed key and casts the stored object, so the value put under that key must have the matching
 * type or the getter throws ClassCastException. A key that was never stored yields null.
 * clearCache empties every entry at once.
 */
package com.dordenia.framework.init.model;

import com.dordenia.framework.init.view.widget.PercNodeIconCheckBox;
import com.dordenia.platform.json.JSONObject;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 初始化页面缓存数据管理类
 */
public class InitCache {

    /**
     * Shared by all callers; ConcurrentHashMap rejects null keys and values, so putDataToCache
     * throws NullPointerException instead of storing null.
     */
    private static ConcurrentHashMap<String, Object> uiParamsCache = new ConcurrentHashMap<>();

    public static void putDataToCache(String cacheKey, Object cacheValue) {
        uiParamsCache.put(cacheKey, cacheValue);
    }

    public static void clearCache(){
        uiParamsCache.clear();
    }

    public static String getUserId(){
        return (String)uiParamsCache.get("cache_userid");
    }
    
    public static String getPassword() {
        return (String) uiParamsCache.get("cache_password");
    }

    public static String getMobile(){
        return (String)uiParamsCache.get("cache_mobile");
    }

    public static String getFullName(){
        return (String)uiParamsCache.get("cache_fullname");
    }

    public static String getGender(){
        return (String)uiParamsCache.get("cache_gender");
    }

    public static String getEmail(){
        return (String)uiParamsCache.get("cache_email");
    }

    public static String getBirthday(){
        return (String)uiParamsCache.get("cache_birthday");
    }

    public static String getCalendarType(){
        return (String)uiParamsCache.get("cache_calendartype");
    }

    public static String getProvince(){
        return (String)uiParamsCache.get("cache_province");
    }

    public static String getCity(){
        return (String)uiParamsCache.get("cache_city");
    }

    public static String getLifeState(){
        return (String)uiParamsCache.get("cache_lifestate");
    }

    public static String getMaritalState(){
        return (String)uiParamsCache.get("cache_maritalstate");
    }

    public static String getChildState(){
        return (String)uiParamsCache.get("cache_childstate");
    }

    public static Boolean getUserExpeProgram(){
        return (Boolean)uiParamsCache.get("cache_userexpprogram");
    }

    public static byte[] getHeadIcon(){
        return (byte[])(byte[])uiParamsCache.get("cache_headicon");
    }

    public static List<PercNodeIconCheckBox> getLifeDomainItems(){
        // Unchecked cast: the element type is not verified here, so a wrong element type only
        // fails when an element is read.
        return (List<PercNodeIconCheckBox>)uiParamsCache.get("cache_pips_lifedomain");
    }

    public static JSONObject getSelectedTemplate(){
        return (JSONObject)uiParamsCache.get("cache_pips_template_select");
    }

    /**
     * Expects a template stored under cache_pips_template_select; with none cached, obj is null
     * and the optString call throws NullPointerException.
     */
    public static String getSelectedTemplateName(){
        JSONObject obj = getSelectedTemplate();
        return obj.optString("templatename");
    }

    /**
     * Written by InitContainerPane.naviChanged for action types 1, 7 and 6, which store the login,
     * registration and use init types.
     */
    public static Integer getInitType(){
        return (Integer)uiParamsCache.get("cache_init_type");
    }
}
