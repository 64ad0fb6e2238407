package com.dordenia.framework.widget.basic.event;

/**
 * 开关按钮事件：携带开关当前状态
 */
public class SwitchButtonEvent {

	private boolean switchFlag;

	public SwitchButtonEvent(boolean switchFlag) {
		this.switchFlag = switchFlag;
	}

	public boolean isSwitchFlag() {
		return switchFlag;
	}
}
