/*
 * Model for a study-detail panel; its width is set to the shared page content width when it is
 * built.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.percept.apputil.SettingUtil;

/**
 * TPDetailStudyPanel
 * 
 */
public class TPDetailStudyPanelModel extends OBaseSettingModel {

	public TPDetailStudyPanelModel() {
		super();
		this.setWidth(SettingUtil.getPageContentWidth());
	}
}
