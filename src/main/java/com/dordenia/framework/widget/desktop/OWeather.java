/*
 * Shows the weather for a province and city held in an OWeatherModel, with all mutable state kept
 * in the model's weather cache and a single selected entry. requestWeatherData rebuilds the cache
 * from the weatherBlock rows and selects the first kept entry. requestWeatherIndex then copies
 * index values from the first weatherIndex row onto that selection, so it must run after the data
 * step; setRegion and run both keep this order. run posts itself to the event dispatch thread, and
 * startWeatherObserving repeats it on a fixed schedule. Clicks are resolved through two rectangle
 * maps exposed by getters and searched by the fakeChoose methods.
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

public class OWeather extends JPanel implements Runnable {
	private static Logger logger = Logger.getLogger(OWeather.class);

	private static final String uiClassID = "OWeatherUI";

	/**
	 * Keys of the request maps built in requestWeatherData and requestWeatherIndex.
	 */
	private static final String CITY_NAME = "CITY_NAME";
	private static final String PROVINCE_NAME = "PROVINCE_NAME";
	private static final String FETCH_TYPE = "FETCH_TYPE";

	/**
	 * Keys read from each row map: weather rows by parseWeatherInfo, and index rows by
	 * parseWeatherIndex.
	 */
	public static final String WEATHER_ITEM_DATE = "天气时间";
	public static final String WEATHER_ITEM_CITY = "站名";
	public static final String WEATHER_ITEM_PHENOMENA = "天气现象";
	public static final String WEATHER_ITEM_TEMPERATURE = "气温";
	public static final String WEATHER_ITEM_WIND_DIRECTION = "风向";
	public static final String WEATHER_ITEM_WIND_FORCE = "风速";
	public static final String WEATHER_ITEM_RAIN = "降水";
	public static final String WEATHER_ITEM_HUMIDITY = "湿度";
	public static final String REFRESH = "刷新";

	public static final String WEATHER_ITEM_CLAD_INDEX = "穿衣指数";
	public static final String WEATHER_ITEM_CAR_INDEX = "洗车指数";
	public static final String WEATHER_ITEM_UV_INDEX = "紫外线指数";
	public static final String WEATHER_ITEM_PM_INDEX = "PM指数";

	/**
	 * Keys of functionArea; fakeChooseFunction returns one of these when a point falls in its
	 * rectangle.
	 */
	public static final String FUNCTION_SHOW_ALL = "FUNCTION_SHOW_ALL";
	public static final String FUNCTION_REFRESH = "FUNCTION_REFRESH";
	public static final String FUNCTION_SHOW_INDEX = "FUNCTION_SHOW_INDEX";

	private OWeatherModel model;
	private BufferedImage weatherIcon;
	/**
	 * Row lists consumed by parseWeatherInfo (every row) and parseWeatherIndex (first row only).
	 */
	private List<Map<String, String>> weatherBlock;
	private List<Map<String, String>> weatherIndex;
	/**
	 * Hit-test areas: a command or weather entry mapped to the rectangle that selects it.
	 */
	private Map<String, Rectangle> functionArea;
	private Map<WeatherInfo, Rectangle> weatherInfoArea;
	private WeatherInfo curWeatherInfo;
	private String statusMessage = "";
	private OPopupMenu moreDayPanel;
	private boolean startObserving = false;
	private OWeatherDataLoader loader;
	private float composite;

	public OWeather(String province, String city) {
		init(1, province, city);
	}

	public OWeather(int type, String province, String city) {
		init(type, province, city);
	}

	/**
	 * The model is created before any setter touches it, and the UI delegate returned by getUI
	 * becomes the model's change listener.
	 */
	private void init(int type, String province, String city) {
		setOpaque(false);
		setComposite(1);
		setModel(new OWeatherModel());
		model.setType(type);
		model.setProvince(province);
		model.setCity(city);
		model.addChangeListener(getUI());
		initArea();
		// Status message 0 is the initial one; requestWeatherData uses message 2 when no loader is
		// set.
		statusMessage = model.getStatusMsg(0);
	}

	/**
	 * The selection and cache are cleared first, so nothing from the old region can be shown or
	 * receive index values; data is then reloaded before indices.
	 */
	public void setRegion(String province, String city) {
		model.setCity(city);
		model.setProvince(province);
		statusMessage = model.getStatusMsg(0);
		curWeatherInfo = null;
		model.getWeatherCache().clear();
		repaint();
        requestWeatherData();
        requestWeatherIndex();
	}

	@Override
	public boolean isFocusTraversable() {
		return true;
	}

	@Override
	public String getUIClassID() {
		// Swing's UIManager looks up the look-and-feel delegate by this ID.
		return uiClassID;
	}

	public void setUI(OWeatherUI ui) {
		super.setUI(ui);
	}

	@Override
	public OWeatherUI getUI() {
		return (OWeatherUI) this.ui;
	}

	private void initArea() {
		this.functionArea = new HashMap<String, Rectangle>();
		this.weatherInfoArea = new HashMap<WeatherInfo, Rectangle>();
	}

	public Map getFunctionArea() {
		return functionArea;
	}

	public Map getWeatherInfoArea() {
		return weatherInfoArea;
	}

	/**
	 * @return the statusMessage
	 */
	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * @param status
	 *            the statusMessage to set
	 */
	public void setStatusMessage(String status) {
		this.statusMessage = status;
	}

	/**
	 * @return the curWeatherInfo
	 */
	public WeatherInfo getCurWeatherInfo() {
		return curWeatherInfo;
	}

	/**
	 * @param info
	 *            the curWeatherInfo to set
	 */
	public void setCurWeatherInfo(WeatherInfo info) {
		this.curWeatherInfo = info;
		validate();
		repaint();
	}

	public OWeatherModel getModel() {
		return model;
	}

	public void setModel(OWeatherModel model) {
		this.model = model;
	}

	public boolean isStartObserving() {
		return startObserving;
	}

	public void setStartObserving(boolean startObserving) {
		this.startObserving = startObserving;
	}

	public OWeatherDataLoader getLoader() {
		return loader;
	}

	public void setLoader(OWeatherDataLoader loader) {
		this.loader = loader;
	}

	public float getComposite() {
		return composite;
	}

	public void setComposite(float composite) {
		this.composite = composite;
	}

	/**
	 * Without a loader, only the status message changes and the cache is left untouched. With a
	 * loader, the cache is rebuilt and its first entry, if any, becomes the selection.
	 */
	public void requestWeatherData() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(PROVINCE_NAME, model.getProvince());
		data.put(CITY_NAME, model.getCity());
		data.put(FETCH_TYPE, model.getType());
		// With no loader, neither the cache nor the selection changes.
		if (loader == null) {
			statusMessage = model.getStatusMsg(2);
			repaint();
			return;
		}
		statusMessage = "";
		// parseWeatherInfo clears the cache and refills it with the rows it keeps.
		parseWeatherInfo(weatherBlock);
		// When no row is kept, the previous curWeatherInfo stays selected.
		if (model.getWeatherCache().isEmpty()) {
			repaint();
			return;
		}
		// The first kept entry, which already holds its row's phenomenon, becomes the selection.
		// Index flags are reset so the selection shows weather, not indices.
		curWeatherInfo = model.getWeatherCache().get(0);
		curWeatherInfo.setShowIndex(false);
		repaint();
	}

	@Override
	public void run() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this);
			return;
		}
		model.getWeatherCache().clear();
        requestWeatherData();
        requestWeatherIndex();
	}

	/**
	 * Without a loader, a fixed status text replaces the message and nothing is parsed.
	 */
	public void requestWeatherIndex() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(CITY_NAME, model.getCity());
		data.put(PROVINCE_NAME, model.getProvince());
		if (loader == null) {
			statusMessage = "天气数据加载服务未准备完毕";
			repaint();
			return;
		}
		parseWeatherIndex(weatherIndex);
	}

	public void startWeatherObserving() {
		// The first run is after 1 second and later runs follow every 60 seconds, each one posted
		// on to the event dispatch thread by run.
		DordeniaThreadPoolExecutor.getExecutor().scheduleAtFixedRate(this, 1, 60, TimeUnit.SECONDS);
	}

	public void showMoreWeatherInfo() {
	}

	/**
	 * Needs a non-null curWeatherInfo. Builds an entry dated now that carries the selection's four
	 * index values and one summary line, puts it first in pnlWeather's cache, then replaces this
	 * widget's cache with the entries of pnlWeather's cache.
	 */
	private void showMoreDayInfo(OWeather pnlWeather) {
		Date fetchDate = new Date();
		this.model.setInfoDate(fetchDate);
		// The status text becomes the formatted fetch time, month, day, hour and minute, followed
		// by a fixed suffix.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH时mm分");
		pnlWeather.setStatusMessage(dateFormat.format(fetchDate).concat("发布"));
		WeatherInfo weatherInfo = model.createWeatherInfo();
		weatherInfo.setDate(fetchDate);
		weatherInfo.setCladIndex(curWeatherInfo.getCladIndex());
		weatherInfo.setCarWashIndex(curWeatherInfo.getCarWashIndex());
		weatherInfo.setUltravioletIndex(curWeatherInfo.getUltravioletIndex());
		weatherInfo.setPmIndex(curWeatherInfo.getPmIndex());
		weatherInfo.setShowIndex(true);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fetchDate);
		// Pattern "E " yields the short weekday name followed by a space, which opens the summary
		// line.
		SimpleDateFormat dateFormatWeek = new SimpleDateFormat("E ");
		String strWeek = dateFormatWeek.format(fetchDate);
		StringBuilder showMessage = new StringBuilder();
		showMessage.append(strWeek);
		showMessage.append("  ".concat(curWeatherInfo.getPhenomena()));
		showMessage.append("  ".concat(curWeatherInfo.getTemperature()));
		showMessage.append("  ".concat(curWeatherInfo.getWindDirection()));
		showMessage.append("  ".concat(curWeatherInfo.getWindForce()));
		weatherInfo.addShowMessage(showMessage.toString());
		pnlWeather.getModel().getWeatherCache().add(0, weatherInfo);
		this.model.getWeatherCache().clear();
		this.model.getWeatherCache().addAll(pnlWeather.getModel().getWeatherCache());
	}

	/**
	 * Returns the first command whose rectangle contains p, or "" and never null when none does;
	 * with overlapping rectangles, HashMap iteration order decides the winner.
	 */
	public String fakeChooseFunction(Point p) {
		Iterator iterator = functionArea.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String command = (String) entry.getKey();
			Rectangle area = (Rectangle) entry.getValue();
			if (area.contains(p)) {
				return command;
			}
		}
		return "";
	}

	/**
	 * Same search over weather entries, returning null when p lies in no rectangle.
	 */
	public WeatherInfo fakeChooseWeatherInfo(Point p) {
		Iterator iterator = weatherInfoArea.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			WeatherInfo info = (WeatherInfo) entry.getKey();
			Rectangle area = (Rectangle) entry.getValue();
			if (area.contains(p)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Rows lacking a phenomenon or temperature are skipped. For type 2, each kept row is prefixed
	 * with a weekday counted from tomorrow, and weekIndex advances only for kept rows: given rows
	 * A, B (no temperature) and C, A gets today+1 and C gets today+2.
	 */
	private void parseWeatherInfo(List<Map<String, String>> weatherList) {
		this.model.getWeatherCache().clear();
        int weekIndex = 1;
		for (Map<String, String> weather : weatherList) {
			if (weather.get(WEATHER_ITEM_PHENOMENA) == null || weather.get(WEATHER_ITEM_TEMPERATURE) == null) {
				continue;
			}
			WeatherInfo weatherInfo = this.model.createWeatherInfo();
			weatherInfo.setAddress(weather.get(WEATHER_ITEM_CITY));
			weatherInfo.setPhenomena(weather.get(WEATHER_ITEM_PHENOMENA));
			weatherInfo.setTemperature(weather.get(WEATHER_ITEM_TEMPERATURE));
			weatherInfo.setWindDirection(weather.get(WEATHER_ITEM_WIND_DIRECTION));
			weatherInfo.setWindForce(weather.get(WEATHER_ITEM_WIND_FORCE));
			StringBuilder showMessage = new StringBuilder();
			if (model.getType() == 2) {
				Date curDate = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(curDate);
				SimpleDateFormat dateFormatWeek = new SimpleDateFormat("E ");
				calendar.add(Calendar.DAY_OF_MONTH, weekIndex);
				String strWeek = dateFormatWeek.format(calendar.getTime());
				showMessage.append(strWeek);
                weekIndex++;
			}
			// Each part is preceded by two spaces; because concat takes a non-null argument, every
			// kept row must also carry wind direction and force.
			showMessage.append("  ".concat(weatherInfo.getPhenomena()));
			showMessage.append("  ".concat(weatherInfo.getTemperature()));
			showMessage.append("  ".concat(weatherInfo.getWindDirection()));
			showMessage.append("  ".concat(weatherInfo.getWindForce()));
			weatherInfo.addShowMessage(showMessage.toString());
			this.model.getWeatherCache().add(weatherInfo);
			weatherInfo.setShowIndex(false);
		}
	}

	/**
	 * Only the first index row is read, and only onto the current selection; without a selection
	 * nothing happens, and with one the list must be non-empty.
	 */
	private void parseWeatherIndex(List<Map<String, String>> indexList) {
		if (curWeatherInfo != null) {
            Map<String, String> indexMap = indexList.get(0);
            curWeatherInfo.setCladIndex(indexMap.get(WEATHER_ITEM_CLAD_INDEX));
            curWeatherInfo.setCarWashIndex(indexMap.get(WEATHER_ITEM_CAR_INDEX));
            curWeatherInfo.setUltravioletIndex(indexMap.get(WEATHER_ITEM_UV_INDEX));
            curWeatherInfo.setPmIndex(indexMap.get(WEATHER_ITEM_PM_INDEX));
		}
	}
}
