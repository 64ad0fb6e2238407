/*
 * Adds a settable alarm flag to the time-area node contract.
 */
package com.dordenia.app.timeflow.client.comp.interfaces;

public interface OTFCalendarNode extends OTimeAreaINode {

    /**
     * 对闹钟状态的设置
     */
    public void setHasAlarm(boolean alarm);

    public boolean hasAlarm();

}
