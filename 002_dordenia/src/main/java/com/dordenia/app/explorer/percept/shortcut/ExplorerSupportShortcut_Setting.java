/*
 * Builds a fixed settings shortcut pane with a localized caption, a localized tip, and normal,
 * hover and click images. A controller created with this pane handles its shortcut events. The
 * pane takes its bounds from DESKTOP.SUPPORTSHORTCUT, the same block ExplorerShortcutSupport uses.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerSupportShortcut_SettingController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Rectangle;

/**
 * 快捷方式设置图形窗
 * 
 */
public class ExplorerSupportShortcut_Setting extends OAppShortCutBasePane {
	private ODesktopShortcut shortcut;

	public ExplorerSupportShortcut_Setting() {
		this.shortcut = new ODesktopShortcut();
		ShortcutEle sup1 = new ShortcutEle();
		// Uses the same -20, 35 element offset that ExplorerShortcutSupport applies to its entries
		// on reset.
		sup1.setX(-20);
		sup1.setY(35);
		sup1.setText(uIAdapterUtil.getLocalString("Desktop_ShortcutName_Setting"));
		sup1.setNormalImage(this.uIAdapterUtil
				.getLocalImage("explorer/shortcut/other/node_shortcut.png"));
		sup1.setHoverImage(this.uIAdapterUtil
				.getLocalImage("explorer/shortcut/other/node_shortcut_hover.png"));
		sup1.setClickImage(this.uIAdapterUtil
				.getLocalImage("explorer/shortcut/other/node_shortcut_click.png"));
		sup1.setTip(uIAdapterUtil.getLocalString("Desktop_ShortcutTip_SetShortcut"));
		this.shortcut.getModel().setAlphSpace(0f);
		this.shortcut.getModel().setHaveTip(true);
		// The element is set on the model before the listener and bounds are added, and
		// addComponents comes last, after setCompParams has given the shortcut its rectangle.
		this.shortcut.getModel().setElement(sup1);
		this.shortcut
				.addShortListener(new ExplorerSupportShortcut_SettingController(
						this));
		Rectangle rectApp = this.uIAdapterUtil
				.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
		this.setCompParams(this.shortcut, rectApp);
		this.addComponents();
	}

	public ODesktopShortcut getShortcut() {
		return shortcut;
	}
}
