/*
 * Secondary registration panel of the time-arrangement detail editor. It receives city-selection
 * events through citySelected, whose body is empty, so it does nothing.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.event.CitySelectedEvent;
import com.dordenia.framework.widget.basic.event.CitySelectedListener;

/**
 * 时间编排编辑器明细面板之--次要登记面板
 */
public class TPDetailOtherPanel extends BasePanel implements CitySelectedListener {
    public void citySelected(CitySelectedEvent cse) {
    }
}
