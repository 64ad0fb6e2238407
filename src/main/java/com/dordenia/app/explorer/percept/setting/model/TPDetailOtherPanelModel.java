/*
 * Model for an other-detail panel; its width is set to the shared page content width when it is
 * built.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.percept.apputil.SettingUtil;

/**
 * TPDetailOtherPanel
 * 
 */
public class TPDetailOtherPanelModel extends OBaseSettingModel {

	public TPDetailOtherPanelModel() {
		super();
		this.setWidth(SettingUtil.getPageContentWidth());
	}
}
