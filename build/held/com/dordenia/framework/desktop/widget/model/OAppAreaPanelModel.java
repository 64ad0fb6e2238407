package com.dordenia.framework.desktop.widget.model;

import com.dordenia.framework.desktop.view.ODeskTopView;

/**
 * 应用图标面板的模型：面板所在的桌面视图
 * (replaces the empty placeholder of src/main/java once ODeskTopView compiles)
 */
public class OAppAreaPanelModel {

	private ODeskTopView dordeniaDeskTopView;

	public void setDordeniaDeskTopView(ODeskTopView dordeniaDeskTopView) {
		this.dordeniaDeskTopView = dordeniaDeskTopView;
	}
}
