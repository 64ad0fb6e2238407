/*
 * Selects a left menu item in the settings window using the first element of data. When no frame
 * is cached, it starts the OriSetting app through OAppManager first, and gives up if no frame is
 * cached afterwards.
 */
package com.dordenia.app.setting;

import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.framework.desktop.appmanager.OAppManager;

/**
 * Setting App的Action类
 */
public class SettingAction {
	/**
	 * 控制SettingFrame选中左侧菜单选项
	 * @param data 选中项数据，取第一个元素
	 */
	public void selectLeftMenuItem(Object[] data) {
		if (data == null || data.length == 0) {
			return;
		}
		SettingFrame settingFrame = SettingCache.getSettingFrame();
		if (settingFrame == null) {
			OAppManager.getInstance().execApplication("OriSetting", null);
			// 启动后的SettingFrame会将自身放入缓存
			settingFrame = SettingCache.getSettingFrame();
			if (settingFrame == null) {
				return;
			}
		}
		settingFrame.selectLeftMenuItem(data[0]);
	}
}
