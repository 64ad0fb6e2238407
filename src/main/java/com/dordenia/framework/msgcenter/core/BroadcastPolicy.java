/*
 * Mutable holder for a message's broadcast settings: an int type, an int delay and a cycle kept as
 * text, which start as 0, 0 and null.
 */
package com.dordenia.framework.msgcenter.core;

/**
 * <p>
 * Description: [消息的广播策略: 类型、延迟、周期]
 * </p>
 */
public class BroadcastPolicy {

	private int type;

	private int delay;

	private String cycle;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}
}
