/*
 * Builds the advisory plan shortcut and adds it to this pane. The constructor prepares a
 * ShortcutEle with an id, offsets, localized tip and label, and normal, hover and click images,
 * then sets it as the model's element. It adds a controller built around the same widget, and
 * sizes it through setCompParams from the shared DESKTOP.SUPPORTSHORTCUT rectangle.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

public class AdvisoryPlanShortcut  extends OAppShortCutBasePane{
    public AdvisoryPlanShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        // The object string "[2][2019]" is passed through as is. Its second number differs from
        // every other shortcut in this package.
        element.setObj("[2][2019]");
        element.setX(-20);
        element.setY(35);
        // The tip and label keys differ only in their ShortcutTip and ShortcutName parts, with
        // AdvisoryPlan as the common ending.
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_AdvisoryPlan"));
        element.setText(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutName_AdvisoryPlan"));

        String imgname = "AdvisoryPlan";


        // For example, "AdvisoryPlan" yields
        // explorer/shortcut/PercNodeShortcut/AdvisoryPlan_click.png for the click state.
        element.setNormalImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+".png"));
        element.setHoverImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_hover.png"));
        element.setClickImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_click.png"));

        percNodeShortcut.getModel().setAlphSpace(0);
        percNodeShortcut.getModel().setHaveTip(true);
        percNodeShortcut.getModel().setElement(element);
        percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(new ExplorerShortcutSupport(percNodeShortcut)));

        // The rectangle comes from the DESKTOP.SUPPORTSHORTCUT block that all of these shortcuts
        // share.
        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
        setCompParams(percNodeShortcut, rectTimeflowApp);


        this.addComponents();
    }
}
