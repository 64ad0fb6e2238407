/*
 * Builds the desktop shortcut that opens the settings app: one element with localized text and
 * normal, hover and click images, placed in the DESKTOP.OTHERSHORTCUT block, with
 * SettingShortCutController listening to both the shortcut and this pane.
 */
package com.dordenia.app.setting.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Rectangle;

public class SettingShortCut extends OAppShortCutBasePane {
	// 设置快捷方式
	private ODesktopShortcut shortcut = new ODesktopShortcut();

	public SettingShortCut() {
		ShortcutEle ele1 = new ShortcutEle();
		ele1.setX(0);
		ele1.setY(0);
		ele1.setText(uIAdapterUtil.getLocalString("Seting_Title"));
		ele1.setNormalImage(uIAdapterUtil
				.getGlobalImage("/desktop/shortcut/setting.png"));
		ele1.setHoverImage(uIAdapterUtil
				.getGlobalImage("/desktop/shortcut/setting_hover.png"));
		// The click image reuses the normal image, so only hover changes the look.
		ele1.setClickImage(uIAdapterUtil
				.getGlobalImage("/desktop/shortcut/setting.png"));

		shortcut.getModel().setAlphSpace(0);
		shortcut.getModel().setHaveTip(false);
		shortcut.getModel().setElement(ele1);

		// The controller calls getShortcut on this pane; that works here because the shortcut
		// field is initialised before the constructor body runs.
		SettingShortCutController controller = new SettingShortCutController(
				this);

		shortcut.addShortListener(controller);
		this.addShortCutListener(controller);

		Rectangle rectTimeflowApp = uIAdapterUtil
				.getGlobalBlockParams("DESKTOP.OTHERSHORTCUT");
		this.setCompParams(shortcut, rectTimeflowApp);
		this.addComponents();
	}

	/**
	 * @return the shortcut
	 */
	public ODesktopShortcut getShortcut() {
		return shortcut;
	}

}
