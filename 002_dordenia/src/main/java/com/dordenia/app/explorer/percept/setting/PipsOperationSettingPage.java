/*
 * Settings page registered as a model-change listener whose handler does nothing; it adds no
 * components or behavior.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.percept.event.ModelChangeEvent;
import com.dordenia.app.explorer.percept.event.ModelChangeListener;
import com.dordenia.framework.setting.base.view.OSettingBasePane;

public class PipsOperationSettingPage extends OSettingBasePane implements ModelChangeListener{

	@Override
	public void modelChanged(ModelChangeEvent e) {
	}
}
