/*
 * Model for a work-detail panel; its width is set to the shared page content width when it is
 * built.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.percept.apputil.SettingUtil;

/**
 * TPDetailWorkPanel
 * 
 */
public class TPDetailWorkPanelModel extends OBaseSettingModel {

	public TPDetailWorkPanelModel() {
		super();
		this.setWidth(SettingUtil.getPageContentWidth());
	}
}
