/*
 * Builds the memo shortcut and adds it to this pane. An element is given an id, offsets, localized
 * tip and label, and three state images, and is then attached to the widget's model. The widget
 * gets a click controller and the shared DESKTOP.SUPPORTSHORTCUT rectangle before addComponents.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

public class MemoShortcut extends OAppShortCutBasePane {
    public MemoShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        // "[2][2003]" is passed through as the object. Its second number is unique among the
        // shortcuts shown here.
        element.setObj("[2][2003]");
        element.setX(-20);
        element.setY(35);
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_Memo"));
        element.setText(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutName_Memo"));

        String imgname = "Memo";


        // With imgname "Memo", the click image is
        // explorer/shortcut/PercNodeShortcut/Memo_click.png.
        element.setNormalImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+".png"));
        element.setHoverImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_hover.png"));
        element.setClickImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_click.png"));

        percNodeShortcut.getModel().setAlphSpace(0);
        percNodeShortcut.getModel().setHaveTip(true);
        percNodeShortcut.getModel().setElement(element);
        // The support object and the controller both wrap this same percNodeShortcut.
        percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(new ExplorerShortcutSupport(percNodeShortcut)));

        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
        setCompParams(percNodeShortcut, rectTimeflowApp);


        // addComponents runs after setCompParams, once the widget and its rectangle are both set.
        this.addComponents();
    }
}
