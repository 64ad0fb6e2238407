/*
 * Swing ChangeEvent that also carries a Double time value, returned as passed by getTime, so it
 * may be null.
 */
package com.dordenia.app.timeflow.client.comp.timeview;

import javax.swing.event.ChangeEvent;

/**
 * 时间区域面板 改变事件
 */
public class TimeAreaContentPanelChangeEvent extends ChangeEvent {

    private Double mTime;

    public TimeAreaContentPanelChangeEvent(Object source, Double time) {
        super(source);
        mTime = time;
    }

    /**
     * @return the mTime
     */
    public Double getTime() {
        return mTime;
    }
}
