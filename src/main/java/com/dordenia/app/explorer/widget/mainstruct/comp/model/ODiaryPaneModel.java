/*
 * Holds the display state of a diary pane on top of the line-plus pane model: fonts and colors
 * from the global and local UI resources, the current date, and weather, mood and constitution
 * texts. The constructor fills every field except the title and the weather icon. The accessors
 * store and return values directly, and setCurDate is the only one that rejects input.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.Date;

/**
 * 日志面板模型
 */
public class ODiaryPaneModel extends OLinePlusPaneModel {
	private Font fontBody;
	private Font fontApp;
	private Font fontTitle;
	private Color colorText;
	private Color colorBg;
	/**
	 * Starts as the construction time and never becomes null, because setCurDate ignores null.
	 */
	private Date curDate;
	private String localtitle;
	//心情名
	private String mood;
	//体质
	private String phyics;
	private String phenomena;
	// 当前天气现象图标
	private BufferedImage phenomenaIcon;
	private String temperature;
	private String windDirection;
	private String windForce;
	private String humidity;
	/**
	 * Starts false and changes only through setOpen.
	 */
	private boolean isOpen=false;
	private UIAdapterUtil adapter=UIAdapterUtil.getInstance();
	/**
	 * The text color comes from the global WHITE entry, while the background comes from a local
	 * color key, so it can differ per local resource set. Weather, temperature, wind, humidity,
	 * mood and constitution get fixed default texts, and localtitle stays null.
	 */
	public ODiaryPaneModel() {
		super();
		this.fontBody=adapter.getGlobalFont("DESCRIPTION_FONT");
		this.fontApp=adapter.getGlobalFont("SUBJECT_FONT");
		this.fontTitle=adapter.getGlobalFont("MAX_FONT");
		this.colorText=adapter.getGlobalColor("WHITE");
		this.colorBg=adapter.getLocalColor("COMP_DIARY_BG");
		phenomena="晴";
		curDate=new Date();
		temperature="3-12度";
		windDirection="西北风";
		this.humidity="24%";
		this.windForce="4级";
		this.mood="一般";
		this.phyics="一般";
	}
	
	public String getLocaltitle() {
		return localtitle;
	}

	public void setLocaltitle(String localtitle) {
		this.localtitle = localtitle;
	}

	public Color getColorBg() {
		return colorBg;
	}

	public void setColorBg(Color colorBg) {
		this.colorBg = colorBg;
	}

	
	
	public Font getFontBody() {
		return fontBody;
	}
	public void setFontBody(Font fontBody) {
		this.fontBody = fontBody;
	}
	public Font getFontApp() {
		return fontApp;
	}
	public void setFontApp(Font fontApp) {
		this.fontApp = fontApp;
	}
	public Font getFontTitle() {
		return fontTitle;
	}
	public void setFontTitle(Font fontTitle) {
		this.fontTitle = fontTitle;
	}
	public Color getColorText() {
		return colorText;
	}
	public void setColorText(Color colorText) {
		this.colorText = colorText;
	}
	public Date getCurDate() {
		return curDate;
	}
	/**
	 * A null date is ignored and the previous date is kept.
	 */
	public void setCurDate(Date curDate) {
		if(curDate!=null)
		this.curDate = curDate;
	}
	public String getHumidity() {
		return humidity;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
	public String getMood() {
		return mood;
	}
	public void setMood(String mood) {
		this.mood = mood;
	}
	public String getPhenomena() {
		return phenomena;
	}
	public void setPhenomena(String phenomena) {
		this.phenomena = phenomena;
	}
	
	
	/**
	 * Null until setPhenomenaIcon is called, since the constructor does not set an icon.
	 */
	public BufferedImage getPhenomenaIcon() {
		return phenomenaIcon;
	}

	public void setPhenomenaIcon(BufferedImage phenomenaIcon) {
		this.phenomenaIcon = phenomenaIcon;
	}

	public String getPhyics() {
		return phyics;
	}
	public void setPhyics(String phyics) {
		this.phyics = phyics;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getWindDirection() {
		return windDirection;
	}
	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}
	public String getWindForce() {
		return windForce;
	}
	public void setWindForce(String windForce) {
		this.windForce = windForce;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	
	
}
