/*
 * Builds a desktop shortcut with a localized label and normal and hover icons, with tips off,
 * placed in the DESKTOP.OTHERSHORTCUT block. Its clicks go to the controller returned by
 * NewIsShortCutControl.getInstance.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.NewIsShortCutControl;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Rectangle;

/**
 * 新增小灵信息
 */
public class NewIsShortcut extends OAppShortCutBasePane {

	private ODesktopShortcut shortcut = new ODesktopShortcut();

	public NewIsShortcut() {
		// 添加新增小灵信息的快捷方式
		ShortcutEle ele1 = new ShortcutEle();
		// Offset 0,0, unlike the -20,35 used by the other explorer shortcut elements.
		ele1.setX(0);
		ele1.setY(0);
		ele1.setText(uIAdapterUtil.getLocalString("Pips_New_Info"));
		ele1.setNormalImage(uIAdapterUtil.getLocalImage("/explorer/shortcut/other/newis.png"));
		ele1.setHoverImage(uIAdapterUtil.getLocalImage("/explorer/shortcut/other/newis_hover.png"));
		// The click state reuses the normal icon.
		ele1.setClickImage(uIAdapterUtil.getLocalImage("/explorer/shortcut/other/newis.png"));
		shortcut.getModel().setAlphSpace(0);
		shortcut.getModel().setHaveTip(false);
		shortcut.getModel().setElement(ele1);
		// setComp points the controller at this pane before it is added as listener.
		NewIsShortCutControl control = NewIsShortCutControl.getInstance();
		control.setComp(this);
		shortcut.addShortListener(control);

		Rectangle rectTimeflowApp = uIAdapterUtil
				.getGlobalBlockParams("DESKTOP.OTHERSHORTCUT");

		setCompParams(shortcut, rectTimeflowApp);
		addComponents();
	}

	public ODesktopShortcut getShortcut() {
		return shortcut;
	}

}
