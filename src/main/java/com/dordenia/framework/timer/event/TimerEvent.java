/*
 * Event whose EventObject source is the Timer passed in; getTimer casts that source back to Timer.
 */
package com.dordenia.framework.timer.event;

import java.util.EventObject;

import com.dordenia.framework.timer.data.Timer;

/**
 * <p>
 * Description: [定时器到点事件]
 * </p>
 */
public class TimerEvent extends EventObject {

	public TimerEvent(Timer timer) {
		super(timer);
	}

	public Timer getTimer() {
		return (Timer) getSource();
	}
}
