/*
 * Contract for placing time-area nodes into a view of given pixel width and height for a time
 * span, optionally with a separate visible time window.
 */
package com.dordenia.app.timeflow.client.comp.interfaces;

import java.util.Date;
import java.util.List;

public interface TimeAreaContentLayout {

    public void layout(List<OTimeAreaINode> data, Integer viewWidth,
                       Integer viewHeight, Date startTime, Date endTime, Date viewStartTime,
                       Date viewEndTime);

    public void layout(List<OTimeAreaINode> data, Integer viewWidth,
                       Integer viewHeight, Date startTime, Date endTime);

}
