/*
 * Generic callback that turns any object into a value of type T.
 */
package com.dordenia.framework.widget.basic.data;

/**
 *
 * 作用描述：数据过滤器接口类。
 *
 */
public interface FilterData<T> {
	public T filterData(Object data);
}
