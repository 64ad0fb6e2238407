/*
 * Callback that OBaseSettingModel.fireModelChanged invokes once per registered listener for each
 * event.
 */
package com.dordenia.app.setting.event;

public interface ModelChangeListener {
	void modelChanged(ModelChangeEvent event);
}
