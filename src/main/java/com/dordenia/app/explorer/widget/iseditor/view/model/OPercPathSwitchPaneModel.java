/*
 * Loads three colours and a horizontal spacing size from UIAdapterUtil's local resources once, at
 * construction, into public fields that callers read directly.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;

public class OPercPathSwitchPaneModel {
	private UIAdapterUtil adapter;
	public Color lifeColor;
	public Color infoColor;
	public Color sematicColor;
	public Integer space;

	public OPercPathSwitchPaneModel() {
		init();
	}

	private void init() {
		adapter = UIAdapterUtil.getInstance();
		lifeColor = adapter.getLocalColor("LIFE_COLOR");
		infoColor = adapter.getLocalColor("INFORMATION_COLOR");
		sematicColor = adapter.getLocalColor("SEMANTIC_COLOR");
		space = adapter.getLocalBaseSize("OPercPathSwitchHSpace");
	}
}
