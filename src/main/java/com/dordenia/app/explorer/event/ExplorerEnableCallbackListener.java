/*
 * Callbacks run before and after an enable event is handled; the after-call receives a boolean.
 */
package com.dordenia.app.explorer.event;

/**
 * 事件是否开始处理回调接口
 */
public interface ExplorerEnableCallbackListener {
	
	public void callBeforeHandleEnableEvent();
	
	public void callAfterHandleEnableEvent(boolean isEnable);
	
}
