/*
 * Builds a fixed "new information" shortcut pane with one localized caption and its images, but no
 * tip. A NewIsShortCutControl created with this pane handles its shortcut events. The pane is
 * placed at the DESKTOP.OTHERSHORTCUT bounds.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.NewIsShortCutControl;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Rectangle;

/**
 * 新建信息图形窗
 * 
 */
public class NewIsShortcut extends OAppShortCutBasePane {
	private ODesktopShortcut shortcut;

	public NewIsShortcut() {
		this.shortcut = new ODesktopShortcut();
		ShortcutEle sup1 = new ShortcutEle();
		// Zero offset, unlike the -20, 35 used by the support panes.
		sup1.setX(0);
		sup1.setY(0);
		sup1.setText(uIAdapterUtil.getLocalString("Pips_New_Info"));
		sup1.setNormalImage(this.uIAdapterUtil
				.getLocalImage("/explorer/shortcut/other/newis.png"));
		sup1.setHoverImage(this.uIAdapterUtil
				.getLocalImage("/explorer/shortcut/other/newis_hover.png"));
		// The click image reuses the normal image, so pressing shows no separate look.
		sup1.setClickImage(this.uIAdapterUtil
				.getLocalImage("/explorer/shortcut/other/newis.png"));
		this.shortcut.getModel().setAlphSpace(0f);
		this.shortcut.getModel().setHaveTip(false);
		this.shortcut.getModel().setElement(sup1);
		this.shortcut.addShortListener(new NewIsShortCutControl(this));
		// Same bounds key as ImExportShortcut.
		Rectangle rectTimeflowApp = this.uIAdapterUtil
				.getGlobalBlockParams("DESKTOP.OTHERSHORTCUT");
		this.setCompParams(this.shortcut, rectTimeflowApp);
		this.addComponents();
	}

	public ODesktopShortcut getShortcut() {
		return shortcut;
	}
}
