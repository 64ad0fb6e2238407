/*
 * Fixed after construction: the three values are stored without null checks or copying and are
 * only returned by the getters.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.data.overtp.Lifefield;

import java.awt.Image;
import java.util.List;

/**
 * 模板行的数据：图标、显示名和该模板的生命词条（OTemplateBlock 画出）
 */
public class TemplateIconItem {

	private Image icon;
	private String showName;
	private List<Lifefield> listLife;

	public TemplateIconItem(Image icon, String showName, List<Lifefield> listLife) {
		this.icon = icon;
		this.showName = showName;
		// The list is kept by reference, so changes the caller makes to it also show through
		// getListLife.
		this.listLife = listLife;
	}

	public Image getIcon() {
		return icon;
	}

	public String getShowName() {
		return showName;
	}

	public List<Lifefield> getListLife() {
		return listLife;
	}
}
