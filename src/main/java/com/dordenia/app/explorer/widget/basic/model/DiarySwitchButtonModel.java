/*
 * Holds the look of a switch button: a background image and a normal and a pressed background
 * color, all loaded from UIAdapterUtil when the model is built. It also holds a switch image and a
 * current command string, which stay null until their setters are called. Every value can be
 * replaced through its setter.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Image;

public class DiarySwitchButtonModel {
	private Image bgImage;
	private Image swImage;
	private Color colorBg;
	private Color colorBgPress;
	private String nowCommond;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	public DiarySwitchButtonModel() {
		
		bgImage = adapter.getLocalImage("/isEditor/diary/icon_bg.png");
		colorBg = adapter.getLocalColor("COMP_DIARY_BG");
		colorBgPress = adapter.getLocalColor("COMP_DIARY_BGHOVER");
	}
	
	
	public Image getBgImage() {
		return bgImage;
	}

	public void setBgImage(Image bgImage) {
		this.bgImage = bgImage;
	}

	public Image getSwImage() {
		return swImage;
	}

	public void setSwImage(Image swImage) {
		this.swImage = swImage;
	}

	
	/**
	 * Read back through getNowCommonds.
	 */
	public void setNowCommond(String nowCommond) {
		this.nowCommond = nowCommond;
	}
	public String getNowCommonds(){
		return nowCommond;
	}


	public Color getColorBg() {
		return colorBg;
	}


	public void setColorBg(Color colorBg) {
		this.colorBg = colorBg;
	}


	public Color getColorBgPress() {
		return colorBgPress;
	}


	public void setColorBgPress(Color colorBgPress) {
		this.colorBgPress = colorBgPress;
	}
}
