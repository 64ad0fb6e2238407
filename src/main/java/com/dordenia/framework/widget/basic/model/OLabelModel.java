/*
 * Label colour model whose two colours default to the global deep-gray text colour and white; each
 * change notifies the model's listeners.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;

/**
 * 标签模型：文字颜色与阴影颜色
 */
public class OLabelModel extends OBaseModel {

	private Color foreColor;
	private Color backColor;

	public OLabelModel() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		foreColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");
		backColor = adapter.getGlobalColor("WHITE");
	}

	public Color getForeColor() {
		return foreColor;
	}

	public void setForeColor(Color foreColor) {
		this.foreColor = foreColor;
		// Fires even when the new colour equals the old one, and for null.
		fireStateChanged();
	}

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
		fireStateChanged();
	}
}
