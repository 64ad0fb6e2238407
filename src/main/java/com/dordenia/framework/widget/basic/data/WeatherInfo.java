/*
 * Holds one weather report for display as strings: location, date, conditions, temperature, wind,
 * humidity and lifestyle indexes. It also keeps a growing display message and a flag for showing
 * the indexes. Setting the phenomena text also picks an icon through getWeatherIcon, so the icon
 * follows the last setPhenomena call unless setPhenomenaIcon replaces it afterwards. Most string
 * getters turn null into an empty string. Address, both date forms and the icon are returned as
 * stored.
 */
package com.dordenia.framework.widget.basic.data;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.pinyin.HanziToPinyin;

import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Date;

/**
 * 作用描述：天气信息分类。
 * 
 */
public class WeatherInfo {

	/**
	 * 定位地址。
	 */
	private String originate;

	/**
	 * 查询时间。
	 */
	private Date date;

	/**
	 * 查询的字符串时间。
	 */
	private String dateStr;

	/**
	 * 标记天气的现象枚举对象。
	 */
	private String phenomena;

	/**
	 * 天气图标，依据当前时间但不能保证实时性。
	 */
	private BufferedImage phenomenaIcon;

	/**
	 * 温度，用字符串表达的适合当前中国的标准。
	 */
	private String temperature;

	/**
	 * 风向，将用字符串枚举值表达。
	 */
	private String windDirection;

	/**
	 * 风力。
	 */
	private String windForce;

	/**
	 * 湿度系数，用百分比标识的分类。
	 */
	private String humidity;

	/**
	 * 穿衣指数对象。
	 */
	private String cladIndex;

	/**
	 * 洗车指数对象。
	 */
	private String carWashIndex;

	/**
	 * 紫外线情况对象。
	 */
	private String ultravioletIndex;

	/**
	 * PM2.5指数。
	 */
	private String pmIndex;

	/**
	 * 能过直接显示出来的内容信息。
	 */
	private StringBuilder showMessage = new StringBuilder();

	/**
	 * 是否在桌面中显示指数项目。 默认不显示
	 */
	private boolean isShowIndex;
	
	/**
	 * 天气地址
	 */
	private String address;
	
	/**
	 * Fetched once in the constructor and used only to load weather icons.
	 */
	private UIAdapterUtil uIAdapterUtil;

	public WeatherInfo() {
		this.uIAdapterUtil = UIAdapterUtil.getInstance();
	}
	

	/**
	 * Builds a resource path from the pinyin of the phenomena text: the first pinyin entry with
	 * underscores removed, under "/desktop/weather/". The entries "qing", "yin" and "duoyun" get a
	 * day or night suffix, and any other entry just gets ".png". With no pinyin, the default
	 * "qing.png" is used without a day or night choice.
	 */
	private BufferedImage getWeatherIcon(String phenomena) {
		BufferedImage weatherIcon = null;
		// 晴、阴、多云按当前时间区分白天与夜晚的图标
		String[] pys = HanziToPinyin.getPinyin(phenomena);
		String weather = "/desktop/weather/qing.png";
		if (pys != null && pys.length != 0) {
			String py = pys[0].replace("_", "");
			weather = "/desktop/weather/".concat(pys[0].replace("_", ""));
			if("qing".equals(py) || "yin".equals(py) || "duoyun".equals(py)){
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				// Hours 8 to 20 inclusive count as day. So for "qing", 20:45 gives
				// "/desktop/weather/qingbai.png" and 21:00 gives "/desktop/weather/qingwan.png".
				if(hour >= 8 && hour <= 20){
					weather = weather.concat("bai.png");
				}else{
					weather = weather.concat("wan.png");
				}
			}else{
				weather = weather.concat(".png");
			}
			// The loaded image is cast to BufferedImage, so getGlobalImage must return one for
			// these paths.
			weatherIcon =  (BufferedImage) uIAdapterUtil.getGlobalImage(weather);
			return weatherIcon;
		}
		weatherIcon = (BufferedImage) uIAdapterUtil.getGlobalImage(weather);
		return weatherIcon;
	}

	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getCarWashIndex() {
		// Null reads as an empty string. The condition, temperature, wind, humidity, location and
		// index getters below do the same.
		return carWashIndex == null ? "" : carWashIndex;
	}

	public void setCarWashIndex(String carWashIndex) {
		this.carWashIndex = carWashIndex;
	}

	public String getCladIndex() {
		return cladIndex == null ? "" : cladIndex;
	}

	public void setCladIndex(String cladIndex) {
		this.cladIndex = cladIndex;
	}

	public Date getDate() {
		return date;
	}
	
	public String getStringDate() {
		return dateStr;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * The text date is stored apart from the Date. Neither setter updates the other, and toString
	 * prints only the Date.
	 */
	public void setDate(String dateStr) {
		this.dateStr = dateStr;
	}

	public String getHumidity() {
		return humidity == null ? "" : humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getOriginate() {
		return originate == null ? "" : originate;
	}

	public void setOriginate(String originate) {
		this.originate = originate;
	}

	public String getPhenomena() {
		return phenomena == null ? "" : phenomena;
	}

	public void setPhenomena(String phenomena) {
		this.phenomena = phenomena;
		// Recomputes the icon on every call, using the current clock hour for the day or night
		// choice.
		this.setPhenomenaIcon(getWeatherIcon(phenomena));
	}

	public BufferedImage getPhenomenaIcon() {
		return phenomenaIcon;
	}

	public void setPhenomenaIcon(BufferedImage phenomenaIcon) {
		this.phenomenaIcon = phenomenaIcon;
	}

	public String getPmIndex() {
		return pmIndex == null ? "" : pmIndex;
	}

	public void setPmIndex(String pmIndex) {
		this.pmIndex = pmIndex;
	}

	public String getTemperature() {
		return temperature == null ? "" : temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getUltravioletIndex() {
		return ultravioletIndex == null ? "" : ultravioletIndex;
	}

	public void setUltravioletIndex(String ultravioletIndex) {
		this.ultravioletIndex = ultravioletIndex;
	}

	public String getWindDirection() {
		return windDirection == null ? "" : windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getWindForce() {
		return windForce == null ? "" : windForce;
	}

	public void setWindForce(String windForce) {
		this.windForce = windForce;
	}

	public String getShowMessage() {
		return this.showMessage.toString();
	}

	public void addShowMessage(String message) {
		// Messages are joined with no separator, and this class offers no way to clear them, so
		// repeated calls keep adding on.
		this.showMessage.append(message);
	}

	public boolean isShowIndex() {
		return isShowIndex;
	}

	public void setShowIndex(boolean isShowIndex) {
		this.isShowIndex = isShowIndex;
	}

	@Override
	public String toString() {
		// Puts most fields on one line, with nulls printed as "null". The text date, showMessage
		// and isShowIndex are left out.
		StringBuilder weatherInfo = new StringBuilder();
		weatherInfo.append("WeatherInfo{");
		weatherInfo.append("address=");
		weatherInfo.append(address);
		weatherInfo.append("originate=");
		weatherInfo.append(originate);
		weatherInfo.append("date=");
		weatherInfo.append(date);
		weatherInfo.append("phenomena");
		weatherInfo.append(phenomena);
		weatherInfo.append("temperature");
		weatherInfo.append(temperature);
		weatherInfo.append("windDirection");
		weatherInfo.append(windDirection);
		weatherInfo.append("windForce");
		weatherInfo.append(windForce);
		weatherInfo.append("humidity");
		weatherInfo.append(humidity);
		weatherInfo.append("cladIndex");
		weatherInfo.append(cladIndex);
		weatherInfo.append("carWashIndex");
		weatherInfo.append(carWashIndex);
		weatherInfo.append("ultravioletIndex");
		weatherInfo.append(ultravioletIndex);
		weatherInfo.append("pmIndex");
		weatherInfo.append(pmIndex);
		return weatherInfo.toString();
	}
	
}
