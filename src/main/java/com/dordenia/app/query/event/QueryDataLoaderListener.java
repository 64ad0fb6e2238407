package com.dordenia.app.query.event;

/**
 * dataChange receives an event whose source is the object that raised it.
 */
public interface QueryDataLoaderListener {
	/**
	 * 数据改变事件
	 * @param event 事件信息
	 */
	public void dataChange(QueryDataLoaderEvent event);
}
