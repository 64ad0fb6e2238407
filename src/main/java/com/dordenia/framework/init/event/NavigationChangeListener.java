package com.dordenia.framework.init.event;

/**
 * <p>
 * Title: 业务发生导航改变后监听类
 * </p>
 * <p>
 * Description: 业务界面导航改变后监听类，实现该接口后，就能接收导航改变的事件通知，
 *                   一般的实现类都在容器类中使用
 * </p>
 */
public interface NavigationChangeListener {
	/**
	 * 导航状态改变事件触发后，进行事件的分发，通过界面的响应事件处理结构处理
	 * @param e
	 */
	public void navigationChanged(NavigationChangeEvent e);
}
