/*
 * Receives every `TimeFlowISListEvent` the list views fire, both clicks and hovers.
 */
package com.dordenia.app.timeflow.client.comp.list;

public interface TimeFlowISListListener {

	/**
	 * 处理TimeFlowISList发生的事件.
	 *
	 * @param e TimeFlowISList发生的事件
	 */
	void TimeFlowISListClicked(TimeFlowISListEvent e);
}
