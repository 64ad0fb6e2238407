/*
 * Contract for loading time-area nodes for a date span, then handing them back as a list.
 */
package com.dordenia.app.timeflow.client.comp.interfaces;

import java.util.Date;
import java.util.List;

public interface TAINDataLoader {

	void loadData(Date startTime, Date endTime);

	List<OTimeAreaINode> getData();

}
