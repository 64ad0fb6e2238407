/*
 * Builds a fixed desktop shortcut whose label, tip and normal, hover and selected icons come from
 * localized resources, and hands its clicks to a settings controller that is given this pane. It
 * sits in the same DESKTOP.SUPPORTSHORTCUT block as the explorer shortcut.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerSupportShortcut_SettingController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Rectangle;

/**
 * 支持窗口快捷方式
 */
public class ExplorerSupportShortcut_Setting extends OAppShortCutBasePane {

	private ODesktopShortcut shortcut = new ODesktopShortcut();

	public ExplorerSupportShortcut_Setting() {
		ShortcutEle ele1 = new ShortcutEle();
		// Uses the same -20,35 element offset as the explorer shortcut's element.
		ele1.setX(-20);
		ele1.setY(35);
		ele1.setText(uIAdapterUtil
				.getLocalString("Desktop_ShortcutName_Setting"));
		ele1.setNormalImage(uIAdapterUtil
				.getLocalImage("explorer/shortcut/other/shortcut_set.png"));
		ele1.setHoverImage(uIAdapterUtil
				.getLocalImage("explorer/shortcut/other/shortcut_set_hover.png"));
		ele1.setClickImage(uIAdapterUtil
				.getLocalImage("explorer/shortcut/other/shortcut_set_selected.png"));
		ele1.setTip(uIAdapterUtil
				.getLocalString("Desktop_ShortcutTip_SetShortcut"));
		shortcut.getModel().setAlphSpace(0);
		shortcut.getModel().setHaveTip(true);
		shortcut.getModel().setElement(ele1);
		shortcut
				.addShortListener(new ExplorerSupportShortcut_SettingController(
						this));
		Rectangle rectApp = uIAdapterUtil
				.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");

		// The pane is positioned and filled only after the model and listener are set up.
		setCompParams(shortcut, rectApp);
		addComponents();
	}

	public ODesktopShortcut getShortcut() {
		return shortcut;
	}

}
