/*
 * Passes menu clicks to the model as page ids. The menu item's attached object must be a non-null
 * String.
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.setting.model.SettingModel;
import com.dordenia.framework.widget.basic.event.MenuItemListener;
import com.dordenia.framework.widget.basic.model.OMenuModel;

public class SettingController implements MenuItemListener {

	/* Setting Model */
	private SettingModel model;

	public SettingController(SettingModel model) {
		this.model = model;
	}

	@Override
	public void clickMenuItem(OMenuModel.MenuBean menuBean) {
		String id = (String) menuBean.getAttachedObject();
		// Setting the same id again would fire a change and rebuild the page, so it is skipped.
		if (!id.equals(model.getCurSettingId())) {
			model.setCurSettingId(id);
		}
	}
}
