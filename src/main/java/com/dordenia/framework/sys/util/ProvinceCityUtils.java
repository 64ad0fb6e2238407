/*
 * Loads city and district names from two bundled text resources into static lists and maps, then
 * answers lookups and display formatting against them. initProvinceAndCityData must run first: it
 * reads the special suffix that isSpecialDistrict needs, parses the city-district file into lists,
 * JSON detail objects and pinyin keys, and then loads the popular cities. The getters return the
 * shared mutable collections themselves. Load errors are logged, and whatever was parsed before
 * the error is kept.
 */
package com.dordenia.framework.sys.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.pinyin.HanziToPinyin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ProvinceCityUtils {
    private static Logger logger = OriLog.getLogger(ProvinceCityUtils.class);

    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    //省市列表
    private static LinkedHashMap<String, List<String>> provSimCitySimMap = new LinkedHashMap<String, List<String>>();
    //省市区县列表文件路径
    private static final String PROV_CITY_DISTRICT_PATH = "province_city_district.txt";
    //常用城市列表文件路径
    private static final String POPULAR_CITY_PATH = "popular_city.txt";

    //所有市列表
    private static List<String> allCityList = new ArrayList<String>();
    //所有市,区县列表
    private static List<String> allCityDistrictList = new ArrayList<String>();
    //所有市,区县详细信息列表
    private static HashMap<String, JSONObject> cityDistrictDetailMap = new HashMap<String, JSONObject>();
    //所有市,区县拼音列表
    private static HashMap<String, String> cityDistrictPinyinMap = new HashMap<String, String>();

    //常用城市列表
    private static List<String> popularCityList = new ArrayList<String>();

    /**
     * Null until initProvinceAndCityData runs; isSpecialDistrict calls endsWith on it, so parsing
     * and getShowCityDistrict need it set first.
     */
    private static String specialCityEnd;

    /**
     * 初始化省份城市数据
     */
    public static void initProvinceAndCityData() {
        // Must be set before initCityDistrict, which calls isSpecialDistrict for every line.
        specialCityEnd = adapter.getGlobalString("City_SpecialCityEnd");

        //初始化市区县信息
        initCityDistrict();

        //初始化常用城市信息
        initPopularCity();
    }

    /**
     * 初始化市区县信息
     */
    private static void initCityDistrict() {
        try {
            URL url = adapter.getGlobalDocument(PROV_CITY_DISTRICT_PATH);
            URLConnection urlcon = url.openConnection();
            String text = "";
            try (InputStreamReader read = new InputStreamReader(urlcon.getInputStream());
                    BufferedReader br = new BufferedReader(read)) {
            while ((text = br.readLine()) != null) {
                // The city lies between the first and last commas and the district follows the
                // last one; text before the first comma is ignored. Example: "P,C,D" gives city
                // "C" and district "D". A line with fewer than two commas throws
                // StringIndexOutOfBoundsException, which ends the load and skips the sort.
                String city = text.substring(text.indexOf(",") + 1, text.lastIndexOf(","));
                String district = text.substring(text.lastIndexOf(",") + 1);
                // Special districts are keyed by the district alone, others by city plus district;
                // for example, city "C" and ordinary district "D" give the key "CD".
                String cityDistrict = isSpecialDistrict(city, district) ? district : city + district;
                // The first line for a city also adds a city-only entry with an empty district,
                // unless that line's district equals the city. In that case the entry written
                // below, keyed by the district, serves as the city entry, and the city is not
                // added to allCityList.
                if (!allCityList.contains(city) && !city.equals(district)) {
                    allCityList.add(city);
                    allCityDistrictList.add(city);
                    JSONObject obj = new JSONObject();
                    obj.put("city", city);
                    obj.put("district", "");
                    cityDistrictDetailMap.put(city, obj);
                    cityDistrictPinyinMap.put(city, HanziToPinyin.getPinyinText(city));
                }
                // Appended once per line, so a key repeated in the file appears more than once in
                // the list, while the maps keep the last line's values.
                allCityDistrictList.add(cityDistrict);
                JSONObject obj = new JSONObject();
                obj.put("city", city);
                obj.put("district", district);
                cityDistrictDetailMap.put(cityDistrict, obj);
                cityDistrictPinyinMap.put(cityDistrict, HanziToPinyin.getPinyinText(cityDistrict));
            }
            }
            // Only the combined list is sorted, by cached pinyin; allCityList keeps file order.
            // Every entry has a pinyin value because both are added together.
            Collections.sort(allCityDistrictList, (o1, o2) -> cityDistrictPinyinMap.get(o1).compareTo(cityDistrictPinyinMap.get(o2)));
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 初始化常用城市信息
     */
    private static void initPopularCity() {
        try {
            URL url = adapter.getGlobalDocument(POPULAR_CITY_PATH);
            URLConnection urlcon = url.openConnection();
            String text = "";
            try (InputStreamReader read = new InputStreamReader(urlcon.getInputStream());
                    BufferedReader br = new BufferedReader(read)) {
            while ((text = br.readLine()) != null) {
                // Each line is taken whole, blank lines included.
                popularCityList.add(text);
            }
            }
            // Pinyin is computed again on every comparison here instead of being cached.
            Collections.sort(popularCityList, (o1, o2) -> HanziToPinyin.getPinyinText(o1).compareTo(HanziToPinyin.getPinyinText(o2)));
        } catch (Exception ex) {
            OriLog.getLogger(ProvinceCityUtils.class).error(OriLog.logStack(ex));
        }
    }

    /**
     * 功能描述：获取省市列表
     *
     * @return 省市列表
     */
    public static LinkedHashMap<String, List<String>> getProvSimCitySimMap() {
        return provSimCitySimMap;
    }

    /**
     * 功能描述：获取所有市列表
     *
     * @return 所有市列表
     */
    public static List<String> getAllCityList() {
        return allCityList;
    }

    /**
     * 功能描述：获取所有市,区县列表
     *
     * @return 所有市区县列表
     */
    public static List<String> getAllCityDistrictList() {
        return allCityDistrictList;
    }

    /**
     * 功能描述：获得市区县详细信息
     *
     * @return city-市,district-区县
     */
    public static JSONObject getCityDistrictDetail(String cityDistrict) {
        return cityDistrictDetailMap.get(cityDistrict);
    }

    public static String getCityDistrictPinyin(String cityDistrict) {
        return cityDistrictPinyinMap.get(cityDistrict);
    }

    /**
     * 功能描述：获取常用城市列表
     *
     * @return 常用城市列表
     */
    public static List<String> getPopularCityList() {
        if (popularCityList.isEmpty()) {
            // Reloads on demand when the list is empty, for example after a failed or skipped
            // initialization. An empty file makes every call read it again.
            initPopularCity();
        }
        return popularCityList;
    }

    /**
     * 功能描述：获取显示的城市区县
     *
     * @return 城市+区县
     */
    public static String getShowCityDistrict(String city, String district, String separator) {
        // Null arguments become empty strings. Example: "C", "D" and "-" give "C-D"; an empty
        // district gives "C-", and a special district returns only the district.
        city = city == null ? "" : city;
        district = district == null ? "" : district;
        if (!StringUtils.isEmpty(district) && isSpecialDistrict(city, district))
            return district;
        separator = separator == null ? "" : separator;
        return city + separator + district;
    }

    /**
     * 功能描述：是否是特殊的城市/区
     *
     * @param city:
     *            城市
     * @param district:
     *            区县
     * @return 是否是特殊的城市/区
     */
    public static boolean isSpecialDistrict(String city, String district) {
        // True when the district ends with the configured suffix or, for a non-empty city, equals
        // the city. The district must not be null.
        if (district.endsWith(specialCityEnd) || (!StringUtils.isEmpty(city) && district.equals(city))) {
            return true;
        }
        return false;
    }

}
