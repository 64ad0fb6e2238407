/*
 * Builds a fixed import/export shortcut pane with one localized caption and its images, but no
 * tip. An ImExportShortCutController created with this pane handles its shortcut events. The pane
 * is placed at the DESKTOP.OTHERSHORTCUT bounds, the same block NewIsShortcut uses.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ImExportShortCutController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Rectangle;

/**
 * 导入导出图形窗
 * 
 */
public class ImExportShortcut extends OAppShortCutBasePane {
	private ODesktopShortcut shortcut;

	public ImExportShortcut() {
		this.shortcut = new ODesktopShortcut();
		ShortcutEle sup1 = new ShortcutEle();
		// Zero element offset, matching NewIsShortcut rather than the support panes.
		sup1.setX(0);
		sup1.setY(0);
		sup1.setText(uIAdapterUtil.getLocalString("Pips_ImExport_ImExport"));
		sup1.setNormalImage(this.uIAdapterUtil
				.getLocalImage("/explorer/shortcut/other/import.png"));
		sup1.setHoverImage(this.uIAdapterUtil
				.getLocalImage("/explorer/shortcut/other/import_hover.png"));
		// The click image reuses import.png, the normal image, so pressing shows no separate look.
		sup1.setClickImage(this.uIAdapterUtil
				.getLocalImage("/explorer/shortcut/other/import.png"));
		this.shortcut.getModel().setAlphSpace(0f);
		// Tip display is off, and no tip text is set on this element.
		this.shortcut.getModel().setHaveTip(false);
		this.shortcut.getModel().setElement(sup1);
		this.shortcut.addShortListener(new ImExportShortCutController(this));
		Rectangle rectTimeflowApp = this.uIAdapterUtil
				.getGlobalBlockParams("DESKTOP.OTHERSHORTCUT");
		this.setCompParams(this.shortcut, rectTimeflowApp);
		this.addComponents();
	}

	public ODesktopShortcut getShortcut() {
		return shortcut;
	}
}
