/*
 * Contract for loaders that fill a ListViewPage with items for a given parent context and expose
 * the items as a typed list. Loading may throw any Exception. LoaderType labels the kinds of
 * follow-up loading.
 */
package com.dordenia.framework.widget.basic.data;

import com.dordenia.framework.widget.basic.element.ListViewPage;

import java.util.List;

/**
 * 
 * 作用描述：提供基本的列表对客户端基本的响应数据对象或集合的服务接口。
 * 
 * 此接口将仅仅提供真实的服务端数据加载服务功能。
 * 
 */
public interface ListPageDataLoader<T> {

	/**
	 * 
	 * 加载任何转换后的数据对象。
	 * <p>
	 * 
	 * @param parentItem
	 *            请求的原始上下文对象数据。
	 * 
	 */
	public void loadPage(Object parentItem, ListViewPage page) throws Exception;

	public List<T> getData();

	/**
	 * 
	 * 作用描述：加载后续数据对象类型枚举。
	 * 
	 */
	public static enum LoaderType {
		/**
		 * 回收站加载类型。
		 */
		PIPS,

		/**
		 * 时序加载类型。
		 */
		TIMEFLOW,

		/**
		 * 频道加载类型。
		 */
		CHANNEL,

		/**
		 * 互联网加载类型。
		 */
		WEB

	}

}
