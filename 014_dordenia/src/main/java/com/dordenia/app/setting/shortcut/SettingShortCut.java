/*
 * Builds the desktop shortcut for the settings app: it styles an OShortcut with a background, text
 * and icon from uIAdapterUtil, registers one SettingShortCutController, places the shortcut using
 * the DESKTOP.OTHERSHORTCUT block and adds it to the pane.
 */
package com.dordenia.app.setting.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.view.OShortcut;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * 设置快捷方式
 *
 */
public class SettingShortCut extends OAppShortCutBasePane {
	private OShortcut shortcut = new OShortcut();

	public SettingShortCut() {
		// 设置样式属性
		shortcut.setBackground(uIAdapterUtil.getGlobalColor("SHORTCUT_BACKGROUND_SETTING"));
		shortcut.setText(uIAdapterUtil.getLocalString("Seting_Title"));
		shortcut.setIcon((BufferedImage) uIAdapterUtil.getLocalImage("/setting/shortcut/setting.png"));

		// 设置打开事件
		SettingShortCutController controller = new SettingShortCutController(this);
		shortcut.addShortcutListener(controller);
		// The same controller instance is registered twice, once on the shortcut widget and once
		// on this base pane, so events from either source reach one handler.
		super.addShortCutListener(controller);

		// 设置控件的位置
		Rectangle rectSettingApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.OTHERSHORTCUT");
		setCompParams(shortcut, rectSettingApp);

		// 添加到快捷方式区域
		addComponents();
	}

	public OShortcut getShortcut() {
		return shortcut;
	}

}
