/*
 * Weather panel that keeps province, city and fetch type in an OWeatherModel, turns rows of
 * weather maps into WeatherInfo entries in the model's cache, and repaints. A refresh runs
 * requestWeatherData and then requestWeatherIndex. The first rebuilds the cache and takes entry 0
 * as the current info. The second copies index values onto that current info, so the order
 * matters. startWeatherObserving schedules run on the DordeniaThreadPoolExecutor, and run re-posts
 * itself to the Swing event thread before touching the model or the panel. Hit testing maps a
 * point to a command name or a WeatherInfo through rectangle maps that the getters hand out as
 * live objects.
 */
package com.dordenia.framework.widget.desktop;

import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.data.WeatherInfo;
import com.dordenia.framework.widget.desktop.event.OWeatherDataLoader;
import com.dordenia.framework.widget.desktop.model.OWeatherModel;
import com.dordenia.framework.widget.desktop.plaf.OWeatherUI;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 天气组件类
 */
@SuppressWarnings("serial")
public class OWeather
extends JPanel
implements Runnable {
    private static Logger logger = Logger.getLogger(OWeather.class);
    /**
     * Returned by getUIClassID, so Swing's UIManager looks up the delegate under this key rather
     * than the plain panel key.
     */
    private static final String uiClassID = "OWeatherUI";

    /**
     * 城市名属性名
     */
    private static final String CITY_NAME = "CITY_NAME";
    /**
     * 省名属性名
     */
    private static final String PROVINCE_NAME = "PROVINCE_NAME";
    /**
     * 获取类型属性名
     */
    private static final String FETCH_TYPE = "FETCH_TYPE";
    /**
     * "站名"项
     */
    public static final String WEATHER_ITEM_CITY = "站名";
    /**
     * "天气现象"项
     */
    public static final String WEATHER_ITEM_PHENOMENA = "天气现象";
    /**
     * "气温"项
     */
    public static final String WEATHER_ITEM_TEMPERATURE = "气温";
    /**
     * "风向"项
     */
    public static final String WEATHER_ITEM_WIND_DIRECTION = "风向";
    /**
     * "风速"项
     */
    public static final String WEATHER_ITEM_WIND_FORCE = "风速";
    /**
     * "降水"项
     */
    public static final String WEATHER_ITEM_RAIN = "降水";
    /**
     * "湿度"项
     */
    public static final String WEATHER_ITEM_HUMIDITY = "湿度";

    /**
     *  数据模型
     */
    private OWeatherModel model;

    /**
     *  图片
     */
    private BufferedImage weatherIcon;// 图片
    /**
     *  天气数据区域
     */
    private List<Map<String, String>> weatherBlock;
    /**
     *  天气指数数据区域
     */
    private List<Map<String, String>> weatherIndex;
    /**
     * 状态信息
     */
    private String statusMessage = "";

    /**
     * "天气时间"项
     */
    public static final String WEATHER_ITEM_DATE = "天气时间";
    /**
     * "刷新"项
     */
    public static final String REFRESH = "刷新";
    /**
     *  "穿衣指数"项
     */
    public static final String WEATHER_ITEM_CLAD_INDEX = "穿衣指数";
    /**
     *  "洗车指数"项
     */
    public static final String WEATHER_ITEM_CAR_INDEX = "洗车指数";
    /**
     *  "紫外线指数"项
     */
    public static final String WEATHER_ITEM_UV_INDEX = "紫外线指数";
    /**
     *  "PM指数"项
     */
    public static final String WEATHER_ITEM_PM_INDEX = "PM指数";
    /**
     * 全部显示
     */
    public static final String FUNCTION_SHOW_ALL = "FUNCTION_SHOW_ALL";
    /**
     * 刷新
     */
    public static final String FUNCTION_REFRESH = "FUNCTION_REFRESH";
    /**
     * 显示指数
     */
    public static final String FUNCTION_SHOW_INDEX = "FUNCTION_SHOW_INDEX";

    /**
     *  功能区域
     */
    private Map<String, Rectangle> functionArea;
    /**
     *  天气信息区域
     */
    private Map<WeatherInfo, Rectangle> weatherInfoArea;
    /**
     *  当前天气数据
     */
    private WeatherInfo curWeatherInfo;
    /**
     *  弹出框
     */
    private OPopupMenu moreDayPanel;
    /**
     *  是否观察
     */
    private boolean startObserving = false;
    /**
     *  天气数据加载事件
     */
    private OWeatherDataLoader loader;
    /**
     * 组件透明度
     */
    private float composite;

    /**
     * 构造方法
     */
    public OWeather(String province, String city) {
        // Uses fetch type 1, so parseWeatherInfo adds no weekday prefix; type 2 is the one that
        // does.
        init(1, province, city);
    }

    /**
     * 构造方法
     *
     * @param type     天气数据类型
     * @param province 省名称
     * @param city     城市名称
     */
    public OWeather(int type, String province, String city) {
        init(type, province, city);
    }

    /**
     * 组件初始化
     *
     * @param type     天气数据类型
     * @param province 省名称
     * @param city     城市名称
     */
    private void init(int type, String province, String city) {
        // The model must exist before its setters run. The change listener is whatever UI is
        // installed at this point, cast to OWeatherUI by getUI. The hit-test maps are created
        // here, so the fakeChoose methods never see null maps.
        setOpaque(false);
        setComposite(1.0f);
        setModel(new OWeatherModel());
        model.setType(type);
        model.setProvince(province);
        model.setCity(city);
        model.addChangeListener(getUI());
        initArea();
        this.statusMessage = model.getStatusMsg(0);
    }

    /**
     * 区域切换
     *
     * @param province 省名称
     * @param city     城市名称
     */
    public void setRegion(String province, String city) {
        // The old location's state is dropped before the repaint, so the panel shows the reset
        // status while the new request runs. Data is requested before the index, because
        // parseWeatherIndex writes into the curWeatherInfo that requestWeatherData picks.
        model.setCity(city);
        model.setProvince(province);
        this.statusMessage = model.getStatusMsg(0);
        this.curWeatherInfo = null;
        model.getWeatherCache().clear();
        repaint();
        this.requestWeatherData();
        this.requestWeatherIndex();
    }

    /**
     * 获取组件是否可通过焦点遍历
     *
     * @return true:可以 false:不可以
     */
    @Override
    public boolean isFocusTraversable() {
        return true;
    }

    /**
     * 获取组件UI类名
     *
     * @return 组件UI类名
     */
    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * 设置组件UI类
     *
     * @param ui 组件UI对象
     */
    public void setUI(OWeatherUI ui) {
        super.setUI(ui);
    }

    /**
     * 获取组件UI对象
     *
     * @return 组件UI类
     */
    @Override
    public OWeatherUI getUI() {
        return (OWeatherUI) ui;
    }

    /**
     * 初始化区域
     */
    private void initArea() {
        functionArea = new HashMap<String, Rectangle>();
        weatherInfoArea = new HashMap<WeatherInfo, Rectangle>();
    }

    /**
     * 获取功能区域
     *
     * @return 功能区域
     */
    public Map getFunctionArea() {
        // Returns the live map, not a copy, so entries put in by callers are exactly what
        // fakeChooseFunction tests against.
        return functionArea;
    }

    /**
     * 获取天气信息区域
     *
     * @return 天气信息区域
     */
    public Map getWeatherInfoArea() {
        return weatherInfoArea;
    }

    /**
     * 获取状态信息
     *
     * @return 状态信息
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * 设置状态信息
     *
     * @param status 状态信息
     */
    public void setStatusMessage(String status) {
        this.statusMessage = status;
    }

    /**
     * 获取当前天气数据
     *
     * @return 当前天气数据
     */
    public WeatherInfo getCurWeatherInfo() {
        return curWeatherInfo;
    }

    /**
     * 设置当前天气数据
     *
     * @param info 当前天气数据
     */
    public void setCurWeatherInfo(WeatherInfo info) {
        this.curWeatherInfo = info;
        // validate runs before repaint so any layout change from the new info is in place when it
        // paints.
        validate();
        repaint();
    }

    /**
     * 获取数据模型
     *
     * @return OWeatherModel对象
     */
    public OWeatherModel getModel() {
        return model;
    }

    /**
     * 设置数据模型
     *
     * @param model OWeatherModel对象
     */
    public void setModel(OWeatherModel model) {
        this.model = model;
    }

    /**
     * 获取观察状态
     *
     * @return true:观察中 false:不观察
     */
    public boolean isStartObserving() {
        return startObserving;
    }

    /**
     * 设置观察状态
     */
    public void setStartObserving(boolean startObserving) {
        // Only stored and read through these accessors; startWeatherObserving does not consult it.
        this.startObserving = startObserving;
    }

    /**
     * 获取天气数据加载事件
     *
     * @return 天气数据加载事件
     */
    public OWeatherDataLoader getLoader() {
        return loader;
    }

    /**
     * 设置天气数据加载事件
     *
     * @param loader 天气数据加载事件
     */
    public void setLoader(OWeatherDataLoader loader) {
        this.loader = loader;
    }

    /**
     * 获取组件透明度
     *
     * @return 组件透明度
     */
    public float getComposite() {
        return composite;
    }

    /**
     * 设置组件透明度
     *
     * @param composite 组件透明度
     */
    public void setComposite(float composite) {
        // Only stored here; init sets it to 1.0f, and nothing in this class reads it apart from
        // the getter.
        this.composite = composite;
    }

    /**
     * 请求天气数据
     */
    public void requestWeatherData() {
        HashMap data = new HashMap();
        data.put(PROVINCE_NAME, model.getProvince());
        data.put(CITY_NAME, model.getCity());
        data.put(FETCH_TYPE, model.getType());

        // With no loader, the status becomes model message 2 and the cache and current info are
        // left as they were.
        if (loader == null) {
            this.statusMessage = model.getStatusMsg(2);
            repaint();
            return;
        }
        this.statusMessage = "";
        // 天气现象解析
        parseWeatherInfo(weatherBlock);
        // 当前最新天气
        curWeatherInfo = (WeatherInfo) model.getWeatherCache().get(0);
        // Needs a non-empty weatherBlock and at least one row kept by parseWeatherInfo, or get(0)
        // throws. The phenomenon comes from the first raw row kept by parseWeatherInfo, the row
        // behind cache entry 0.
        for (Map<String, String> weather : weatherBlock) {
            if (weather.get(WEATHER_ITEM_PHENOMENA) != null
                    && weather.get(WEATHER_ITEM_TEMPERATURE) != null) {
                curWeatherInfo.setPhenomena(weather.get(OWeather.WEATHER_ITEM_PHENOMENA));
                break;
            }
        }
        //天气指数
        curWeatherInfo.setShowIndex(false);
        // Index display is switched off on the fresh current info, so paint code that checks it
        // hides the index block until something turns it on.
        repaint();
    }

    /**
     * 实现线程方法
     */
    public void run() {
        // Scheduled executions arrive on a pool thread, so the first call re-queues the same
        // Runnable on the event thread and returns. The second call, made on the event thread,
        // does the work, which keeps all model and paint state on one thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this);
            return;
        }
        // 加载天气数据
        model.getWeatherCache().clear();
        this.requestWeatherData();
        // 加载天气指数
        this.requestWeatherIndex();
    }

    /**
     * 请求天气指数
     */
    public void requestWeatherIndex() {
        HashMap data = new HashMap();
        data.put(CITY_NAME, model.getCity());
        data.put(PROVINCE_NAME, model.getProvince());

        if (loader == null) {
            this.statusMessage = "天气数据加载服务未准备完毕";
            repaint();
            return;
        }
        // Returns early with a fixed status text when no loader is set, so the index is left as
        // before.
        parseWeatherIndex(weatherIndex);
    }

    /**
     * 开启天气数据观察状态
     */
    public void startWeatherObserving() {
        // The first run is one second after the call and then one every 60 seconds. Each call adds
        // another repeating task, because nothing here records or cancels an earlier one.
        DordeniaThreadPoolExecutor.getExecutor().scheduleAtFixedRate(this, 1, 60, TimeUnit.SECONDS);
    }

    /**
     * 显示更多天气数据
     */
    public void showMoreWeatherInfo() {
    }

    /**
     * 显示更多时间信息
     *
     * @param pnlWeather OWeather对象
     */
    private void showMoreDayInfo(final OWeather pnlWeather) {
        // The same timestamp is stored in the model, formatted as the published status text and
        // set on the new entry, so all three agree.
        Date fetchDate = new Date();
        model.setInfoDate(fetchDate);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH时mm分");
        pnlWeather.setStatusMessage(dateFormat.format(fetchDate).concat("发布"));

        // The index values come from curWeatherInfo, which must already be set, and the entry is
        // marked to show them.
        WeatherInfo info = model.createWeatherInfo();
        info.setDate(fetchDate);
        info.setCladIndex(curWeatherInfo.getCladIndex());
        info.setCarWashIndex(curWeatherInfo.getCarWashIndex());
        info.setUltravioletIndex(curWeatherInfo.getUltravioletIndex());
        info.setPmIndex(curWeatherInfo.getPmIndex());
        info.setShowIndex(true);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fetchDate);

        // Pattern "E " is the locale's short weekday name plus a space. The row then follows the
        // same layout as parseWeatherInfo, with the current phenomena, temperature and wind values
        // each preceded by two spaces.
        SimpleDateFormat dateFormatWeek = new SimpleDateFormat("E ");
        String strWeek = dateFormatWeek.format(fetchDate);
        StringBuilder sb = new StringBuilder();
        sb.append(strWeek);
        sb.append("  ".concat(curWeatherInfo.getPhenomena()));
        sb.append("  ".concat(curWeatherInfo.getTemperature()));
        sb.append("  ".concat(curWeatherInfo.getWindDirection()));
        sb.append("  ".concat(curWeatherInfo.getWindForce()));
        info.addShowMessage(sb.toString());
        // Inserting at index 0 puts this entry ahead of the parsed forecast rows.
        pnlWeather.getModel().getWeatherCache().add(0, info);

        // 前台更新(弹出内容)
        model.getWeatherCache().clear();
        model.getWeatherCache().addAll(pnlWeather.getModel().getWeatherCache());
    }

    /**
     * 模拟选择功能
     *
     * @param p 位置
     * @return 功能名称
     */
    public String fakeChooseFunction(Point p) {
        // Returns the key of the first rectangle in HashMap iteration order that contains p. Where
        // rectangles overlap, which one wins is therefore not fixed. A point outside every
        // rectangle gives the empty string, not null.
        Iterator iterator = functionArea.entrySet().iterator();
        String command = null;
        Rectangle area = null;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            command = (String) entry.getKey();
            area = (Rectangle) entry.getValue();
            if (area.contains(p)) {
                return command;
            }
        }
        return "";
    }

    /**
     * 模拟选择天气信息
     *
     * @param p 位置
     * @return 位置所在的天气信息，没有则为null
     */
    public WeatherInfo fakeChooseWeatherInfo(Point p) {
        // Same scan as fakeChooseFunction, but over WeatherInfo keys. A miss gives null, so
        // callers must check before using the result.
        Iterator iterator = weatherInfoArea.entrySet().iterator();
        WeatherInfo info = null;
        Rectangle area = null;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            info = (WeatherInfo) entry.getKey();
            area = (Rectangle) entry.getValue();
            if (area.contains(p)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 解析天气信息
     *
     * @param weatherList 天气信息表
     */
    private void parseWeatherInfo(List<Map<String, String>> weatherList) {
        // The cache is rebuilt from scratch, so entry order follows the kept rows of weatherList.
        // A row is kept only when both phenomena and temperature are non-null.
        model.getWeatherCache().clear();// 清空历史天气现象
        int weekIndex = 1;
        for (Map<String, String> weather : weatherList) {
            // 根据天气现象和气温数据过滤天气数据
            if (weather.get(WEATHER_ITEM_PHENOMENA) != null
                    && weather.get(WEATHER_ITEM_TEMPERATURE) != null) {
                WeatherInfo info = model.createWeatherInfo();
                info.setAddress(weather.get(WEATHER_ITEM_CITY));
                info.setPhenomena(weather.get(WEATHER_ITEM_PHENOMENA));
                info.setTemperature(weather.get(WEATHER_ITEM_TEMPERATURE));
                info.setWindDirection(weather.get(WEATHER_ITEM_WIND_DIRECTION));
                info.setWindForce(weather.get(WEATHER_ITEM_WIND_FORCE));

                StringBuilder sb = new StringBuilder();

                // For fetch type 2, each kept row is labelled with a weekday counted from today.
                // weekIndex starts at 1 and grows only on kept rows, so the first kept row is
                // tomorrow. For example, on a Monday the first kept row gets Tuesday's name, the
                // second Wednesday's, and skipped rows do not shift the count.
                if (model.getType() == 2) {
                    Date curDate = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(curDate);

                    SimpleDateFormat dateFormatWeek = new SimpleDateFormat("E ");
                    calendar.add(Calendar.DAY_OF_MONTH, weekIndex);
                    String strWeek = dateFormatWeek.format(calendar.getTime());
                    sb.append(strWeek);
                    weekIndex++;
                }
                // Each field is preceded by two spaces, giving one display line per entry that is
                // stored through addShowMessage.
                sb.append("  ".concat(info.getPhenomena()));
                sb.append("  ".concat(info.getTemperature()));
                sb.append("  ".concat(info.getWindDirection()));
                sb.append("  ".concat(info.getWindForce()));
                info.addShowMessage(sb.toString());
                model.getWeatherCache().add(info);
                info.setShowIndex(false);
            }
        }
    }
    /**
     * 解析天气指数
     *
     * @param indexList 天气指数列表
     */
    private void parseWeatherIndex(List<Map<String, String>> indexList) {
        // Nothing happens while there is no current info, for example right after setRegion clears
        // it. Only the first map in indexList is read. Its keys are the same literals as the
        // WEATHER_ITEM_*_INDEX constants.
        if (curWeatherInfo != null) {
            Map<String, String> indexMap = indexList.get(0);
            curWeatherInfo.setCladIndex(indexMap.get("穿衣指数"));
            curWeatherInfo.setCarWashIndex(indexMap.get("洗车指数"));
            curWeatherInfo.setUltravioletIndex(indexMap.get("紫外线指数"));
            curWeatherInfo.setPmIndex(indexMap.get("PM指数"));
        }
    }
}
