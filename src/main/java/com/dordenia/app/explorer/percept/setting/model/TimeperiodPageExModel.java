/*
 * Holds the list of all time periods, fetched once through OISEditorProcessor when the object is
 * built; the setter replaces that list, and no code here fetches it again.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.List;

/**
 * TimeperiodPageEx Model
 * 
 */
public class TimeperiodPageExModel extends OBaseSettingModel {

	/**
	 * 所有的Timeperiods
	 */
	private List<TimePeriod> timeperiods = OISEditorProcessor.getAllTimeperiods();

	public List<TimePeriod> getTimeperiods() {
		return timeperiods;
	}

	public void setTimeperiods(List<TimePeriod> timeperiods) {
		this.timeperiods = timeperiods;
	}
}
