/*
 * Base class for settings pages, in which every hook is an empty no-op for subclasses to override.
 * Each setBounds call runs reLayout after the new bounds are applied.
 */
package com.dordenia.framework.setting.base.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;

/**
 * 设置页基类：设置管理器(OSettingManager)按注册表里的类名创建各应用的设置页。
 * 子类在initComponent中创建控件，在reLayout中按当前尺寸摆放控件。
 */
public class OSettingBasePane extends DordeniaBasePanel {

	public OSettingBasePane() {
	}

	/**
	 * 创建页面控件
	 */
	public void initComponent() {
	}

	/**
	 * 按页面当前尺寸摆放控件，每次尺寸变化时调用
	 */
	protected void reLayout() {
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// The bounds go to super first so that reLayout sees the new width and height.
		super.setBounds(x, y, width, height);
		reLayout();
	}

	/**
	 * 页面再次显示时刷新数据
	 * @param o 刷新参数
	 */
	public void refreshPage(Object o) {
	}

	/**
	 * 通过设置菜单项切换到本页时刷新
	 */
	public void refreshByMenuItem() {
	}

	/**
	 * 页面关闭前调用，子类在此注销监听、释放资源
	 */
	public void doBeforeClosed() {
	}
}
