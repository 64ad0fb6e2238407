/*
 * Builds the address book shortcut widget and adds it to this pane. An element is filled with an
 * id string, offsets, localized text and three state images, and then attached to the widget's
 * model. A controller is registered for clicks, and the widget is placed with the shared
 * support-shortcut rectangle before addComponents.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 * 通讯录
 */
public class AddressBookShortcut extends OAppShortCutBasePane {
    public AddressBookShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        // This id string is "[2][2002]". The same bracket pattern appears in every sibling
        // shortcut, each with a different second number.
        element.setObj("[2][2002]");
        element.setX(-20);
        element.setY(35);
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_AddressBook"));
        element.setText(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutName_AddressBook"));

        String imgname = "AddressBook";


        // With imgname "AddressBook" the normal image is read from
        // explorer/shortcut/PercNodeShortcut/AddressBook.png. The hover and click images add
        // _hover and _click before .png.
        element.setNormalImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+".png"));
        element.setHoverImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_hover.png"));
        element.setClickImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_click.png"));

        percNodeShortcut.getModel().setAlphSpace(0);
        percNodeShortcut.getModel().setHaveTip(true);
        percNodeShortcut.getModel().setElement(element);
        // The support object and the controller are both bound to percNodeShortcut, the widget
        // that fires the events.
        percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(new ExplorerShortcutSupport(percNodeShortcut)));

        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
        setCompParams(percNodeShortcut, rectTimeflowApp);


        // addComponents is called only after setCompParams has received the widget and its
        // rectangle.
        this.addComponents();
    }
}
