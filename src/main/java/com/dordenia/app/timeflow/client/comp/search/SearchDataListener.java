package com.dordenia.app.timeflow.client.comp.search;

/**
 * 搜索数据监听接口
 * 
 */
public interface SearchDataListener {

	/**
	 * 数据改变时的监听 <br>
	 * 
	 * @param event
	 *            事件对象
	 */
	public void dataChanged(SearchDataEvent event);
}
