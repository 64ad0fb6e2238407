/*
 * Builds the to-do list shortcut pane: one desktop shortcut whose element carries a fixed info
 * string, a localized tip and label, three images and an offset. Clicks go to an
 * ExplorerShortCutSupportController, and the pane's bounds come from global block settings.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 *
 * <P>description: 初始化待办事项快捷按钮</p>
 */
public class TodolistShortcut extends OAppShortCutBasePane {

	public TodolistShortcut() {
		// 待办事项按钮
		ODesktopShortcut percNodeShortcut = new ODesktopShortcut();
		ShortcutEle ele1 = new ShortcutEle();
		ele1.setObj("[2][2005]");
		ele1.setX(-20);
		ele1.setY(35);
		ele1.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_Todolist"));
		ele1.setText(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutName_Todolist"));

		String imgname = "Todolist";
		ele1.setNormalImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/" + imgname + ".png"));
		ele1.setHoverImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/" + imgname + "_hover.png"));
		ele1.setClickImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/" + imgname + "_click.png"));

		percNodeShortcut.getModel().setAlphSpace(0f);
		percNodeShortcut.getModel().setHaveTip(true);
		percNodeShortcut.getModel().setElement(ele1);
		// The controller receives an ExplorerShortcutSupport built from this shortcut rather than
		// the shortcut itself, so its cursor changes apply to that object.
		percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(new ExplorerShortcutSupport(percNodeShortcut)));
		// 设置坐标
		Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");

		// The pane rectangle comes from the "DESKTOP.SUPPORTSHORTCUT" setting, while the element's
		// own X of -20 and Y of 35 are set directly above.
		this.setCompParams(percNodeShortcut, rectTimeflowApp);
		this.addComponents();
	}

}
