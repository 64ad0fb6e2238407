package com.dordenia.framework.timer.event;

import java.util.EventListener;

/**
 * <p>
 * Description: [定时器监听, 按模块注册]
 * </p>
 */
public interface TimerListener extends EventListener {

	public void timeNotify(TimerEvent event);
}
