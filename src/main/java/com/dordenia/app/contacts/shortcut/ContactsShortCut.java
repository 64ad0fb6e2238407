/*
 * Builds the contacts desktop icon by filling a ShortcutEle with localized name, tip and normal,
 * hover and click images. It registers one ContactsShortCutController for the icon's clicks and
 * for this pane's shortcut notices, then places the icon by the global block parameters
 * "DESKTOP.SUPPORTSHORTCUT".
 */
package com.dordenia.app.contacts.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 * 
 * Description: 联系人应用图标
 */
public class ContactsShortCut extends OAppShortCutBasePane {

	// 应用快捷方式
	private ODesktopShortcut shortcut = new ODesktopShortcut();

	public ContactsShortCut() {

		// 创建数据模型
		ShortcutEle ele = new ShortcutEle();
		ele.setX(-20);
		ele.setY(35);
		ele.setText(UIAdapterUtil.getInstance().getLocalString("Contacts_App_Name"));
		ele.setTip(UIAdapterUtil.getInstance().getLocalString("Contacts_Shortcut_Tip"));
		ele.setNormalImage(UIAdapterUtil.getInstance().getLocalImage("contacts/shortcut/Contacts.png"));
		ele.setHoverImage(UIAdapterUtil.getInstance().getLocalImage("contacts/shortcut/Contacts_hover.png"));
		ele.setClickImage(UIAdapterUtil.getInstance().getLocalImage("contacts/shortcut/Contacts_click.png"));
		this.shortcut.getModel().setAlphSpace(0.0F);
		this.shortcut.getModel().setHaveTip(true);
		this.shortcut.getModel().setElement(ele);

		// 创建监听器
		ContactsShortCutController listener = new ContactsShortCutController();
		// The same controller handles the icon's click events and is also registered with this
		// pane, so one instance serves both roles.
		this.shortcut.addShortListener(listener);
		this.addShortCutListener(listener);

		// 设置快捷方式的位置参数
		Rectangle rectApp = UIAdapterUtil.getInstance().getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
		// The bounds come from the shared global block "DESKTOP.SUPPORTSHORTCUT" rather than from
		// the element's own coordinates.
		this.setCompParams(shortcut, rectApp);

		// Called last, once the model and bounds are set, so the shortcut is added already
		// configured.
		this.addComponents();

	}

}
