/*
 * Builds the report shortcut and adds it to this pane. A ShortcutEle receives an id string,
 * offsets, localized tip and label, and three state images, and is installed as the model element.
 * A controller over the same widget handles its events, and the widget is placed with the shared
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
 * 报告书
 */
public class ReportShortcut extends OAppShortCutBasePane{
    public ReportShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        // "[2][2018]" goes to the element unchanged. Each sibling shortcut uses a different second
        // number.
        element.setObj("[2][2018]");
        element.setX(-20);
        element.setY(35);
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_Report"));
        element.setText(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutName_Report"));

        String imgname = "Report";


        // From imgname "Report" the normal image path is
        // explorer/shortcut/PercNodeShortcut/Report.png, with _hover and _click variants for the
        // other states.
        element.setNormalImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+".png"));
        element.setHoverImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_hover.png"));
        element.setClickImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_click.png"));

        percNodeShortcut.getModel().setAlphSpace(0);
        percNodeShortcut.getModel().setHaveTip(true);
        percNodeShortcut.getModel().setElement(element);
        // The listener's support object wraps percNodeShortcut, the widget being built here.
        percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(new ExplorerShortcutSupport(percNodeShortcut)));

        // This is the same DESKTOP.SUPPORTSHORTCUT rectangle used by every shortcut in this
        // package.
        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
        setCompParams(percNodeShortcut, rectTimeflowApp);


        this.addComponents();
    }
}
