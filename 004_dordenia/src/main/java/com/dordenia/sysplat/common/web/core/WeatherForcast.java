/*
 * Fetches weather reports, life indexes and PM readings for cities by running crawler scripts
 * through WebCrawler and picking values out of the returned text with splits and regexes. A city
 * code is looked up first, either from the city name alone or from province then city, and it
 * becomes the pageUrlSuffix for the weather and index scripts. Results are lists of string maps
 * whose keys are the WEATHER_ITEM constants, chosen by position through getKey and getIndexKey.
 * The only state shared between calls is a per-instance map of province-and-city codes; every
 * fetch creates its own WebCrawler and reloads its script.
 */
package com.dordenia.sysplat.common.web.core;

import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.pinyin.HanziToPinyin;
import com.dordenia.sysplat.common.web.crawler.ScriptLoader;
import com.dordenia.sysplat.common.web.crawler.WebCrawler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance can be reused across calls so that cityCodeCache saves repeat province-and-city
 * lookups; the name-only lookup and the province list are fetched again on every call.
 */
public class WeatherForcast {

    /**
     * Set only by the constructors; it is null when the no-argument constructor is used.
     */
    private String userId;

    /**
     * These keys label every result map. getKey maps row positions 0 to 6 onto the first seven of
     * them, with position 3 giving WIND_FORCE and position 4 giving WIND_DIRECTION, the reverse of
     * their declaration order. getIndexKey maps list positions 0 to 20 onto CLAD_INDEX through
     * PM_INDEX in declaration order.
     */
    public static final String WEATHER_ITEM_CITY = "站名";//城市
    public static final String WEATHER_ITEM_PHENOMENA = "天气现象";//天气现象
    public static final String WEATHER_ITEM_TEMPERATURE = "气温";//气温
    public static final String WEATHER_ITEM_WIND_DIRECTION = "风向";//风向
    public static final String WEATHER_ITEM_WIND_FORCE = "风速";//风速
    public static final String WEATHER_ITEM_RAIN = "降水";//降水
    public static final String WEATHER_ITEM_HUMIDITY = "湿度";//湿度
    public static final String WEATHER_ITEM_CLAD_INDEX = "穿衣指数";//穿衣指数
    public static final String WEATHER_ITEM_TRAVEL_INDEX = "旅游指数";
    public static final String WEATHER_ITEM_SPORTS_INDEX = "运动指数";
    public static final String WEATHER_ITEM_CAR_INDEX = "洗车指数";
    public static final String WEATHER_ITEM_PRINK_INDEX = "化妆指数";
    public static final String WEATHER_ITEM_SICK_INDEX = "感冒指数";
    public static final String WEATHER_ITEM_UV_INDEX = "紫外线指数";
    public static final String WEATHER_ITEM_COMFORT_INDEX = "舒适度指数";
    public static final String WEATHER_ITEM_ALLERGY_INDEX = "过敏指数";
    public static final String WEATHER_ITEM_SHOPPING = "逛街指数";
    public static final String WEATHER_ITEM_HAIR_INDEX = "美发指数";
    public static final String WEATHER_ITEM_RAIN_INDEX = "雨伞指数";
    public static final String WEATHER_ITEM_TRAFFIC_INDEX = "交通指数";
    public static final String WEATHER_ITEM_ROAD_INDEX = "路况指数";
    public static final String WEATHER_ITEM_EXCERCISE = "晨练指数";
    public static final String WEATHER_ITEM_FISH_INDEX = "钓鱼指数";
    public static final String WEATHER_ITEM_BOAT_INDEX = "划船指数";
    public static final String WEATHER_ITEM_APPOINTMENT_INDEX = "约会指数";
    public static final String WEATHER_ITEM_LDUL_INDEX = "晾晒指数";
    public static final String WEATHER_ITEM_SUN_INDEX = "防晒指数";
    public static final String WEATHER_ITEM_PM_INDEX = "PM指数";
    /**
     * These are text markers, not result keys: DAYLIGHT and NIGHT pick rows in parseMoreDay and
     * set the order of the temperature range in parseToday, and HIGH and LOW are cut out of
     * temperature cells.
     */
    private static final String WEATHER_ITEM_DAYLIGHT = "白天";
    private static final String WEATHER_ITEM_NIGHT = "夜间";
    private static final String WEATHER_ITEM_HIGH_TEMPERATURE = "高温";
    private static final String WEATHER_ITEM_LOW_TEMPERATURE = "低温";

    //脚本配置
    private static final String WEATHER_INFO_SCRIPT = "script/weather.xml";
    /**
     * Script resource paths for ScriptLoader.readFileCont. Each script runs with a params map,
     * most often carrying a pageUrlSuffix built from a city code; the province script gets no
     * parameters.
     */
    private static final String WEATHER_MORE_INFO_SCRIPT = "script/moreweather.xml";
    private static final String CITY_CODE_SCRIPT = "script/citycode.xml";
    private static final String PROVINCE_CODE_SCRIPT = "script/provincecode.xml";
    private static final String INDEX_INFO_SCRIPT = "script/weatherindex.xml";
    private static final String PM_INDEX_INFO_SCRIPT = "script/pm.xml";

    //城市编码缓存
    private Map<String, String> cityCodeCache;

    /**
     * Delegates with a null userId so that the code cache is still created.
     */
    public WeatherForcast() {
        this(null);
    }

    /**
     * The cache starts empty for each instance, so codes resolved by one instance are not seen by
     * another.
     */
    public WeatherForcast(String userId) {
        this.userId = userId;
        cityCodeCache = new HashMap<String, String>();
    }

    /**
     * A type of 2 gives the multi-day list; any other value, 0 and 1 included, gives a
     * single-element list whose map starts with the city name. Both paths resolve the code by name
     * through fetchCityCode(String).
     */
    public List<Map<String, String>> fetchWeather(String city, int type)  {
        if (type == 2) {
            return fetchMoreDayWeather(city);
        } else {
            return fetchOneDayWeather(city);
        }
    }

    /**
     * Returns null when the province-and-city lookup throws JSONException or yields a blank code.
     * An unknown province makes that lookup return "01", which is not blank, so the fetch still
     * runs with it. Unlike the name-only overload, the one-day result here holds the code, not the
     * name, under the city key.
     */
    public List<Map<String, String>> fetchWeather(String province, String city, int type) {
        String cityid;
        try {
            cityid = this.fetchCityCode(province, city);
        } catch (JSONException ex) {
            return null;
        }
        if (cityid.trim().isEmpty()) {
            return null;
        }
        if (type == 2) {
            return fetchMoreDayWeatherByCode(city, cityid);
        } else {
            return fetchOneDayWeatherByCode(city, cityid);
        }
    }
    
    /**
     * Builds a code as province code + city key + suffix. For example, provid "123", city key "45"
     * and a non-municipality give "1234501"; a municipality gets "00" instead. A city not found
     * keeps the start value, so the result becomes "123" + "01" + "01". Only this path writes to
     * the cache.
     */
    public String fetchCityCode(String province, String city) throws JSONException {
        String ret = "01";
        
        // The key joins both names with a dot. A null province gives a key starting with "null.".
        // A cache hit returns before any crawling.
        String cacheKey=String.format("%s.%s", province, city);
        if (cityCodeCache.containsKey(cacheKey)) {
            return cityCodeCache.get(cacheKey);
        }

        WebCrawler crawler = WebCrawler.createInstance();
        //通过省份查省份编码
        String provid = fetchProvinceCode(province);
        // No province code means the default "01" is returned at once, and nothing is cached.
        if (provid.trim().isEmpty()) {
            return ret;
        }
        String script = ScriptLoader.readFileCont(CITY_CODE_SCRIPT);
        Map<String, Object> params = new HashMap<>();

        // The same municipality test decides the page suffix here and the trailing "00" or "01"
        // appended to the code below, so the two must stay in step.
        if (isMunicipality(province)) {
            params.put("pageUrlSuffix", "00.html");
        } else {
            params.put("pageUrlSuffix", "01.html");
        }
        params.put("provid", provid);
        String result = crawler.simulateWebProc(script, params);
        JSONObject obj = new JSONObject(result);
        Iterator iter = obj.keys();
        // The response is read as an object from code to name. The first key whose value exactly
        // equals city wins and ends the loop.
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String val = obj.getString(key);
            if (val.equals(city)) {
                ret = key;
                break;
            }
        }
        if (isMunicipality(province)) {
            ret = String.format("%s%s00", provid, ret);
        } else {
            ret = String.format("%s%s01", provid, ret);
        }
        // Municipality and non-municipality results are cached alike, including codes built from
        // the "01" fallback.
        cityCodeCache.put(cacheKey, ret);
        return ret;
    }
    /**
     * Fetches the whole province list on every call with no caching. The loop has no break, so
     * when several keys share the name, the last one in iteration order wins. It returns "" when
     * no value equals province.
     */
    public String fetchProvinceCode(String province) throws JSONException {
        WebCrawler crawler = WebCrawler.createInstance();
        String script = ScriptLoader.readFileCont(PROVINCE_CODE_SCRIPT);
        Map<String, Object> params = new HashMap<>();
        String result = crawler.simulateWebProc(script, params);
        String ret = "";
        JSONObject obj = new JSONObject(result);
        Iterator iter = obj.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String val = obj.getString(key);
            if (val.equals(province)) {
                ret = key;
            }
        }

        return ret;
    }
    //获取城市编码
    public String fetchCityCode(String city) throws JSONException  {
        // Takes the text from the first "{" up to two characters before the end of the response,
        // reads its "ref" field, and keeps what precedes the first "~". For example, a ref of
        // "1234567890~abc" yields "1234567890", which is cut to "123456789".
        WebCrawler crawler = WebCrawler.createInstance();
        String script = ScriptLoader.readFileCont(CITY_CODE_SCRIPT);
        Map<String, Object> params = new HashMap<>();
        params.put("cityname", city);
        String result = crawler.simulateWebProc(script, params);
        int index = result.indexOf("{");
        // Guards the substring below: with no "{" or a "{" inside the last two characters, the end
        // index would fall before the start, so a JSONException is thrown instead.
        if (index < 0 || index > result.length() - 2) {
            throw new JSONException("City code not found: " + city);
        }
        String json = result.substring(index, result.length() - 2);
        JSONObject obj = new JSONObject(json);
        String ref = obj.getString("ref");
        index = ref.indexOf("~");
        if (index < 0) {
            throw new JSONException("City code not found: " + city);
        }
        // A "~" at position 0 yields an empty code, which is returned as is.
        String ret = ref.substring(0, index);
        // 剔除多余的数字，保证代码长度为9
        if (ret.length() > 9) {
            ret = ret.substring(0, 9);
        }
        return ret;
    }

    /**
     * The city name is stored under key 0 before parsing because parseToday reads ret.get(0) and
     * fills keys from 1 upward. If the lookup fails, the error is logged, cityCode stays "", and
     * the crawl still runs with the suffix ".shtml".
     */
    private List<Map<String, String>> fetchOneDayWeather(String city)  {
        List<Map<String, String>> ret = new ArrayList<>();
        Map<String, String> weather = new HashMap<>();
        weather.put(getKey(0), city);
        ret.add(weather);
        WebCrawler crawler = WebCrawler.createInstance();
        String script = ScriptLoader.readFileCont(WEATHER_INFO_SCRIPT);
        Map<String, Object> params = new HashMap<>();
        String cityCode = "";
        try {
            cityCode=fetchCityCode(city);
        } catch (JSONException ex) {
            Logger.getLogger(WeatherForcast.class.getName()).log(Level.SEVERE, null, ex);
        }
        params.put("pageUrlSuffix", cityCode.concat(".shtml"));
        String result = crawler.simulateWebProc(script, params);
        parseToday(result, ret);
        return ret;
    }

    /**
     * Same as the one-day fetch by name, except that the given code is used directly and is what
     * ends up under the city key.
     */
    private List<Map<String, String>> fetchOneDayWeatherByCode(String city, String cityid) {
        List<Map<String, String>> ret = new ArrayList<>();
        Map<String, String> weather = new HashMap<>();
        weather.put(getKey(0), cityid);
        ret.add(weather);
        WebCrawler crawler = WebCrawler.createInstance();
        String script = ScriptLoader.readFileCont(WEATHER_INFO_SCRIPT);
        Map<String, Object> params = new HashMap<>();
        params.put("pageUrlSuffix", cityid.concat(".shtml"));
        String result = crawler.simulateWebProc(script, params);
        parseToday(result, ret);
        return ret;
    }
    //获取多天的天气
    private List<Map<String, String>> fetchMoreDayWeather(String city) {
        // The list starts empty, because parseMoreDay appends one map per day block. A failed
        // lookup is logged and leaves the suffix as ".shtml".
        List<Map<String, String>> ret = new ArrayList<>();

        WebCrawler crawler = WebCrawler.createInstance();
        String script = ScriptLoader.readFileCont(WEATHER_MORE_INFO_SCRIPT);
        Map<String, Object> params = new HashMap<>();
        String cityCode = "";
        try {
            cityCode=fetchCityCode(city);
        } catch (JSONException ex) {
            Logger.getLogger(WeatherForcast.class.getName()).log(Level.SEVERE, null, ex);
        }
        params.put("pageUrlSuffix", cityCode.concat(".shtml"));

        String result = crawler.simulateWebProc(script, params);
        parseMoreDay(result, ret);
        return ret;
    }

    /**
     * The caller's code goes straight into the suffix, so no lookup or logging happens on this
     * path.
     */
    private List<Map<String, String>> fetchMoreDayWeatherByCode(String city, String cityid){
        List<Map<String, String>> ret = new ArrayList<>();

        WebCrawler crawler = WebCrawler.createInstance();
        String script = ScriptLoader.readFileCont(WEATHER_MORE_INFO_SCRIPT);
        Map<String, Object> params = new HashMap<>();
        params.put("pageUrlSuffix", cityid.concat(".shtml"));

        String result = crawler.simulateWebProc(script, params);
        parseMoreDay(result, ret);
        return ret;
    }
    //获取指数信息
    public List<Map<String, String>> fetchIndex(String city) {
        // Returns a single map: index values by list position from parseIndex, plus the PM
        // reading. The PM page is chosen from the first element returned by
        // HanziToPinyin.getPinyin for the city name, with underscores removed. A failed code
        // lookup is logged and the index crawl still runs with ".shtml".
        List<Map<String, String>> ret = new ArrayList<>();
        Map<String, String> indexMap = new HashMap<>();
        WebCrawler crawler = WebCrawler.createInstance();
        String script = ScriptLoader.readFileCont(INDEX_INFO_SCRIPT);
        Map<String, Object> params = new HashMap<>();
        String cityCode = "";
        try {
            cityCode=fetchCityCode(city);
        } catch (JSONException ex) {
            Logger.getLogger(WeatherForcast.class.getName()).log(Level.SEVERE, null, ex);
        }
        params.put("pageUrlSuffix", cityCode.concat(".shtml"));
        String result = crawler.simulateWebProc(script, params);
        parseIndex(result, indexMap);
        indexMap.put(WEATHER_ITEM_PM_INDEX, this.fetchPMIndex(HanziToPinyin.getPinyin(city)[0].replace("_","")).get(WEATHER_ITEM_PM_INDEX));
        ret.add(indexMap);
        return ret;
    }

    /**
     * The index page uses the cached province-and-city code, but the PM reading is still looked up
     * by the city name alone.
     */
    public List<Map<String, String>> fetchIndex(String province, String city) {
        List<Map<String, String>> ret = new ArrayList<>();
        Map<String, String> indexMap = new HashMap<>();
        WebCrawler crawler = WebCrawler.createInstance();
        String script = ScriptLoader.readFileCont(INDEX_INFO_SCRIPT);
        Map<String, Object> params = new HashMap<>();
        String cityCode = "";
        try {
            cityCode = fetchCityCode(province, city);
        } catch (JSONException ex) {
            Logger.getLogger(WeatherForcast.class.getName()).log(Level.SEVERE, null, ex);
        }
        params.put("pageUrlSuffix", cityCode.concat(".shtml"));
        String result = crawler.simulateWebProc(script, params);
        parseIndex(result, indexMap);
        indexMap.put(WEATHER_ITEM_PM_INDEX, this.fetchPMIndex(HanziToPinyin.getPinyin(city)[0].replace("_", "")).get(WEATHER_ITEM_PM_INDEX));
        ret.add(indexMap);
        return ret;
    }

    /**
     * Keeps the text of the first span element, excluding the characters "<", ">", "," and "^".
     * For example, "<span>75</span>" gives "75". If nothing matches, the whole raw response is
     * stored under the PM key.
     */
    public Map<String, String> fetchPMIndex(String city) {
        Map<String, String> ret = new HashMap<>();
        WebCrawler crawler = WebCrawler.createInstance();
        String script = ScriptLoader.readFileCont(PM_INDEX_INFO_SCRIPT);
        Map<String, Object> params = new HashMap<>();
        params.put("pageUrlSuffix", city.concat(".html"));
        String result = crawler.simulateWebProc(script, params);
        Pattern pattern = Pattern.compile("(?<=\\<span\\>)[^<,^>]*(?=\\</span\\>)");
        Matcher matcher = pattern.matcher(result);
        if (matcher.find()) {
            result = matcher.group();
        }
        ret.put(WEATHER_ITEM_PM_INDEX, result);

        return ret;
    }

    //解析出详细的天气信息
    protected void parseToday(String input, List<Map<String, String>> ret) {
        // Splits the page into blocks on "</li>". The text before "</h2>" is the block heading,
        // and each "</p>" piece after it fills getKey(1), getKey(2) and so on. The first block
        // sets each key; later blocks only extend the temperature at key 2 into a range. Any
        // exception ends parsing quietly and keeps the values filled so far.
        try {
            Map<String, String> weatherMap = ret.get(0);
            String[] items = input.split("</li>");
            int curIndex = 1;
            for (String item : items) {                  // 取出日期行，其余部分逐项解析
                // A block without "</h2>" makes indexOf return -1 and substring throw, which the
                // empty catch below absorbs, so parsing stops at that block.
                String day = item.substring(0, item.indexOf("</h2>"));
                item = item.substring(item.indexOf("</h2>"), item.length());
                String[] subitems = item.split("</p>");
                for (int i = 0; i < subitems.length; i++) {
                    String subitem = subitems[i];
                    // Tags are found in the whole input, not in the piece, and each tag string
                    // found is removed from the piece wherever it occurs.
                    Pattern pattern = Pattern.compile("<[^>]+>");
                    Matcher matcher = pattern.matcher(input);
                    while (matcher.find()) {
                        subitem = subitem.replace(matcher.group(), "");
                    }
                    // Beyond position 6 getKey returns "", so a seventh or later paragraph is
                    // stored under the empty key the first time only.
                    if (!weatherMap.containsKey(getKey(curIndex))) {
                        weatherMap.put(getKey(curIndex), subitem.replaceAll("\\s+", ""));
                    } else if (curIndex == 2) {
                        //合并白天和夜间的气温
                        String tem1 = weatherMap.get(getKey(curIndex));
                        String tem2 = subitem.replaceAll("\\s+", "");
                        // For example, a first value of "10" and a later value of "2" read "10～2",
                        // unless the later heading contains the night marker, which gives "2～10".
                        if (day.contains(WEATHER_ITEM_NIGHT)) {
                            weatherMap.put(getKey(curIndex), tem2 + "～" + tem1);
                        } else {
                            weatherMap.put(getKey(curIndex), tem1 + "～" + tem2);
                        }
                    }
                    curIndex++;
                }
                // Each block starts again at key 1, so its paragraphs line up with the same keys
                // as the first block.
                curIndex = 1;
            }
        } catch (Exception e) {
        }
    }

    //解析出未来几天的简单天气信息
    protected void parseMoreDay(String input, List<Map<String, String>> ret) {
        // Splits the page into day blocks on "</tbody>" and appends exactly one map per block.
        // That map is empty when no row in the block contains the current day or night marker.
        // When several rows match, the map from the last row replaces the earlier ones.
        Map weatherMap = new HashMap<>();
        String[] eachDays = input.split("</tbody>");
        for (String day : eachDays) {
            weatherMap = new HashMap<>();
            String[] time = day.split("</tr>");
            for (String t : time) {
                // isDayOrNight picks the marker from the current hour, so the same page gives
                // daytime rows before 19:00 and night rows after.
                if (t.indexOf(isDayOrNight()) != -1) {
                    weatherMap = new HashMap<>();
                    String[] items = t.trim().split("</td>");
                    // Starting at -2 skips the first three cells, because -2, -1 and 0 only count
                    // up. The fourth cell is therefore stored under key 1.
                    int curIndex = -2;
                    for (String item : items) {
                        Pattern pattern = Pattern.compile("<[^>]+>");
                        // As in parseToday, tags are found in the whole input and each tag string
                        // is removed from the cell.
                        Matcher matcher = pattern.matcher(input);
                        while (matcher.find()) {
                            item = item.replace(matcher.group(), "");
                        }
                        if (curIndex <= 0) {
                            curIndex++;
                        } else {
                            // The high and low markers are removed only from the temperature cell,
                            // leaving the bare numbers.
                            if (curIndex == 2) {
                                item = item.replaceAll(WEATHER_ITEM_HIGH_TEMPERATURE, "");
                                item = item.replaceAll(WEATHER_ITEM_LOW_TEMPERATURE, "");
                            }
                            weatherMap.put(getKey(curIndex), item.replaceAll("\\s+", ""));
                            curIndex++;
                        }
                    }
                }
            }
            ret.add(weatherMap);
        }
    }

    //解析出指数信息
    protected void parseIndex(String input, Map<String, String> indexMap) {
        // Each "</li>" piece contributes the text of its first bold element under
        // getIndexKey(position). For example, the third piece fills the sports index. A piece
        // without a match is skipped but still advances the position, so later keys stay aligned.
        // Positions past 20 all write to the "" key.
        String[] items = input.split("</li>");
        int curIndex = 0;
        for (String item : items) {
            Pattern pattern = Pattern.compile("(?<=\\<b\\>)[^<,^>]*(?=\\</b\\>)");
            Matcher matcher = pattern.matcher(item);
            if (matcher.find()) {
                indexMap.put(getIndexKey(curIndex), matcher.group().replaceAll("\\s+", ""));
            }
            curIndex++;
        }
    }

    /**
     * Positions 0 to 6 map to the city, phenomena, temperature, wind force, wind direction, rain
     * and humidity keys; any other position gives "".
     */
    private String getKey(int ind) {
        String ret = "";
        switch (ind) {
            case 0:
                ret = WeatherForcast.WEATHER_ITEM_CITY;
                break;
            case 1:
                ret = WeatherForcast.WEATHER_ITEM_PHENOMENA;
                break;
            case 2:
                ret = WeatherForcast.WEATHER_ITEM_TEMPERATURE;
                break;
            case 3:
                ret = WeatherForcast.WEATHER_ITEM_WIND_FORCE;
                break;
            case 4:
                ret = WeatherForcast.WEATHER_ITEM_WIND_DIRECTION;
                break;
            case 5:
                ret = WeatherForcast.WEATHER_ITEM_RAIN;
                break;
            case 6:
                ret = WeatherForcast.WEATHER_ITEM_HUMIDITY;
                break;
        }
        return ret;
    }

    /**
     * Positions 0 to 20 map to the index keys in declaration order; any other position gives "".
     */
    private String getIndexKey(int ind) {
        String ret = "";
        switch (ind) {
            case 0:
                ret = WeatherForcast.WEATHER_ITEM_CLAD_INDEX;
                break;
            case 1:
                ret = WeatherForcast.WEATHER_ITEM_TRAVEL_INDEX;
                break;
            case 2:
                ret = WeatherForcast.WEATHER_ITEM_SPORTS_INDEX;
                break;
            case 3:
                ret = WeatherForcast.WEATHER_ITEM_CAR_INDEX;
                break;
            case 4:
                ret = WeatherForcast.WEATHER_ITEM_PRINK_INDEX;
                break;
            case 5:
                ret = WeatherForcast.WEATHER_ITEM_SICK_INDEX;
                break;
            case 6:
                ret = WeatherForcast.WEATHER_ITEM_UV_INDEX;
                break;
            case 7:
                ret = WeatherForcast.WEATHER_ITEM_COMFORT_INDEX;
                break;
            case 8:
                ret = WeatherForcast.WEATHER_ITEM_ALLERGY_INDEX;
                break;
            case 9:
                ret = WeatherForcast.WEATHER_ITEM_SHOPPING;
                break;
            case 10:
                ret = WeatherForcast.WEATHER_ITEM_HAIR_INDEX;
                break;
            case 11:
                ret = WeatherForcast.WEATHER_ITEM_RAIN_INDEX;
                break;
            case 12:
                ret = WeatherForcast.WEATHER_ITEM_TRAFFIC_INDEX;
                break;
            case 13:
                ret = WeatherForcast.WEATHER_ITEM_ROAD_INDEX;
                break;
            case 14:
                ret = WeatherForcast.WEATHER_ITEM_EXCERCISE;
                break;
            case 15:
                ret = WeatherForcast.WEATHER_ITEM_FISH_INDEX;
                break;
            case 16:
                ret = WeatherForcast.WEATHER_ITEM_BOAT_INDEX;
                break;
            case 17:
                ret = WeatherForcast.WEATHER_ITEM_APPOINTMENT_INDEX;
                break;
            case 18:
                ret = WeatherForcast.WEATHER_ITEM_LDUL_INDEX;
                break;
            case 19:
                ret = WeatherForcast.WEATHER_ITEM_SUN_INDEX;
                break;
            case 20:
                ret = WeatherForcast.WEATHER_ITEM_PM_INDEX;
                break;
        }
        return ret;
    }

    /**
     * 判断是否为直辖市
     */
    protected boolean isMunicipality(String cityName) {
        // The test is an exact, case-sensitive match against four fixed names with no trimming.
        // fetchCityCode passes it the province name.
        if ("北京".equals(cityName)
                || "天津".equals(cityName)
                || "上海".equals(cityName)
                || "重庆".equals(cityName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the hour in 24-hour form in the default time zone. Hours 19 to 23 return the night
     * marker, and 0 to 18 return the day marker; for example, 18:59 reads as "18" and gives the
     * day marker.
     */
    private String isDayOrNight() {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH");

        if (Integer.valueOf(dateFormat.format(now)) >= 19) {
            return WEATHER_ITEM_NIGHT;
        } else {
            return WEATHER_ITEM_DAYLIGHT;
        }
    }
}
