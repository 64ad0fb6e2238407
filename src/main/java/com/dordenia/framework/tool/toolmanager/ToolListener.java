/*
 * Callback each registered listener receives from OBaseToolPane.fireToolListener; ToolManager
 * implements it.
 */
package com.dordenia.framework.tool.toolmanager;

import java.util.EventListener;

public interface ToolListener extends EventListener {

	static final String fieldName = "";

	/**
	 * 状态改变事件
	 * 
	 * @param e
	 */
	public void stateChanged(ToolEvent e);

}
