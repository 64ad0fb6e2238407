/*
 * Holds a reference to the desktop view, set through its only method.
 */
package com.dordenia.framework.desktop.widget.model;

import com.dordenia.framework.desktop.view.ODeskTopView;

/**
 * <p>
 * Description: [桌面应用图标面板的模型, 持有桌面视图]
 * </p>
 */
public class OAppAreaPanelModel {

	private ODeskTopView dordeniaDeskTopView;

	public void setDordeniaDeskTopView(ODeskTopView dordeniaDeskTopView) {
		this.dordeniaDeskTopView = dordeniaDeskTopView;
	}
}
