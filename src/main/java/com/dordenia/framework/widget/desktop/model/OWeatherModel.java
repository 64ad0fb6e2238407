/*
 * Holds what a weather widget draws from: the region, the display type, the records already
 * fetched, and the fonts and colours it uses. Fonts and colours are read from UIAdapterUtil once,
 * in the constructor. Only setCity and the press, hover and background setters call OBaseModel's
 * fireStateChanged. Changes to type, province and info date are not signalled until one of those
 * setters runs.
 */
package com.dordenia.framework.widget.desktop.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.WeatherInfo;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 天气控件模型：地区、显示类型(2为多日预报)、已取得的天气记录与显示用的字体颜色
 */
public class OWeatherModel extends OBaseModel {

	/** 状态提示：0 正在获取，1 获取失败，2 载入服务未就绪 */
	private static final String[] STATUS_MSG = { "正在获取天气信息...", "获取天气信息失败", "天气数据加载服务未准备完毕" };

	private int type;
	private String province;
	private String city;
	private Date infoDate;
	/**
	 * Never null; getWeatherCache returns this same list, so callers fill and clear it in place.
	 */
	private List<WeatherInfo> weatherCache = new ArrayList<WeatherInfo>();
	private Font cityFont;
	private Font contentFont;
	private Color foreColor;
	private Color backColor;
	private boolean press;
	private boolean hover;
	private Color backGroundTop;
	private Color backGroundBottom;

	public OWeatherModel() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		cityFont = adapter.getGlobalFont("SUBJECT_FONT");
		contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		foreColor = adapter.getGlobalColor("WHITE");
		backColor = adapter.getGlobalColor("BLACK");
	}

	/**
	 * The code indexes STATUS_MSG directly, so only 0, 1 and 2 are valid; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getStatusMsg(int code) {
		return STATUS_MSG[code];
	}

	/**
	 * Returns a new empty record; it is not added to weatherCache.
	 */
	public WeatherInfo createWeatherInfo() {
		return new WeatherInfo();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
		fireStateChanged();
	}

	public Date getInfoDate() {
		return infoDate;
	}

	public void setInfoDate(Date infoDate) {
		this.infoDate = infoDate;
	}

	public List<WeatherInfo> getWeatherCache() {
		return weatherCache;
	}

	public Font getCityFont() {
		return cityFont;
	}

	public Font getContentFont() {
		return contentFont;
	}

	public Color getForeColor() {
		return foreColor;
	}

	public Color getBackColor() {
		return backColor;
	}

	public void setPress(boolean press) {
		this.press = press;
		fireStateChanged();
	}

	public void setHover(boolean hover) {
		this.hover = hover;
		fireStateChanged();
	}

	public void setBackGroundTop(Color backGroundTop) {
		this.backGroundTop = backGroundTop;
		fireStateChanged();
	}

	public void setBackGroundBottom(Color backGroundBottom) {
		this.backGroundBottom = backGroundBottom;
		fireStateChanged();
	}
}
