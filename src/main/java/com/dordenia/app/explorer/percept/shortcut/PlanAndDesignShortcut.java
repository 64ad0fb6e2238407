/*
 * Builds the plan and design shortcut widget and adds it to this pane. As in the sibling
 * shortcuts, an element is filled with an id, offsets, localized text and three state images,
 * placed in the model, and given a click controller. This one also loads its images into locals
 * first, and sets a fixed 115 by 115 rect on the element before it is placed with the shared
 * support-shortcut rectangle.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.awt.Rectangle;

/**
 * 方案设计快捷方式
 */
public class PlanAndDesignShortcut extends OAppShortCutBasePane {
    public PlanAndDesignShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        // "[2][2020]" is stored as the object, with a second number that differs from every
        // sibling shortcut.
        element.setObj("[2][2020]");
        element.setX(-20);
        element.setY(35);
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_PlanAndDesign"));
        element.setText(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutName_PlanAndDesign"));

        String imgname = "PlanAndDesign";

        // The images are loaded from "PlanAndDesign", giving PlanAndDesign.png,
        // PlanAndDesign_hover.png and PlanAndDesign_click.png under
        // explorer/shortcut/PercNodeShortcut/.
        Image normalImage = uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+".png");
        Image hoverImage = uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_hover.png");
        Image clickImage = uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_click.png");

        element.setNormalImage(normalImage);
        element.setHoverImage(hoverImage);
        element.setClickImage(clickImage);
        // Among these shortcuts, only this one sets the element's rect: 115 by 115 at origin 0,0.
        element.setRect(new Rectangle(0, 0, 115, 115));

        percNodeShortcut.getModel().setAlphSpace(0);
        percNodeShortcut.getModel().setHaveTip(true);
        percNodeShortcut.getModel().setElement(element);
        // The controller gets an ExplorerShortcutSupport that wraps this same widget.
        percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(new ExplorerShortcutSupport(percNodeShortcut)));

        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
        // The shared DESKTOP.SUPPORTSHORTCUT rectangle is used here too, alongside the element
        // rect set above.
        setCompParams(percNodeShortcut, rectTimeflowApp);


        this.addComponents();
    }
}
