/*
 * Builds the Feel shortcut and adds it to this pane. It configures one ShortcutEle with an id,
 * offsets, localized tip and label, and three images, and installs it as the model element. A
 * controller is registered around the same widget, and the widget is placed with the shared
 * support-shortcut rectangle before addComponents.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

public class FeelShortcut extends OAppShortCutBasePane{
    public FeelShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        // The object string here is "[2][2004]". It follows the same bracket pattern as the other
        // shortcuts, with a distinct second number.
        element.setObj("[2][2004]");
        element.setX(-20);
        element.setY(35);
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_Feel"));
        element.setText(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutName_Feel"));

        String imgname = "Feel";


        // For example, imgname "Feel" gives explorer/shortcut/PercNodeShortcut/Feel.png, and the
        // hover state uses Feel_hover.png.
        element.setNormalImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+".png"));
        element.setHoverImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_hover.png"));
        element.setClickImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_click.png"));

        percNodeShortcut.getModel().setAlphSpace(0);
        percNodeShortcut.getModel().setHaveTip(true);
        percNodeShortcut.getModel().setElement(element);
        // The controller's support object wraps percNodeShortcut itself.
        percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(new ExplorerShortcutSupport(percNodeShortcut)));

        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
        // The widget's placement comes from setCompParams with the rectangle every sibling
        // shortcut also reads.
        setCompParams(percNodeShortcut, rectTimeflowApp);


        this.addComponents();
    }
}
