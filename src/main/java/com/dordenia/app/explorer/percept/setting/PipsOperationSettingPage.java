package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.percept.event.ModelChangeEvent;
import com.dordenia.app.explorer.percept.event.ModelChangeListener;
import com.dordenia.framework.setting.base.view.OSettingBasePane;

/**
 * The setting extend operation panel of pips.
 * 
 */
public class PipsOperationSettingPage extends OSettingBasePane implements
		ModelChangeListener
{
	// Method for ModelChangeListener --------------------------------------------------------------
	public void modelChanged(ModelChangeEvent e)
	{
	}
}
