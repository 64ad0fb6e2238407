package com.dordenia.app.query.service;

import com.dordenia.app.query.data.QueryBean;
import com.dordenia.framework.widget.basic.element.ListViewPage;

import java.util.List;

/**
 * The abstract modifier changes nothing, since interfaces are implicitly abstract. T is the
 * element type getDataList returns.
 */
public abstract interface QueryInterface<T> {

	/**
	 * 获取所有项数
	 * @return total size
	 */
	public int getTotalSize();

	/**
	 * 获取所有页数
	 * @return total page
	 */
	public int getTotalPage();

	/**
	 * 根据项唯一标识删除对应项数据
	 * @param id 主键
	 *
	 */
	public void delItemById(String id);

	/**
	 * 获取多项数据
	 * @param queryBean queryBean
	 * @param page page
	 * @return List<T>
	 */
	public List<T> getDataList(QueryBean queryBean, ListViewPage page);

}
