/*
 * Builds a single desktop shortcut for account certificates and adds it to this pane. The
 * constructor fills a ShortcutEle with an id string, fixed offsets, a localized tip and label, and
 * three state images. It then gives that element to the widget's model and attaches a click
 * controller. Finally it places the widget with the shared block rectangle, and addComponents runs
 * last.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 * 账户凭证
 */
public class AccountCertificateShortcut extends OAppShortCutBasePane{

    public AccountCertificateShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        // The bracketed string is stored unchanged as the element's object. Each shortcut in this
        // package gives a different second number here, 2007 in this one.
        element.setObj("[2][2007]");
        element.setX(-20);
        element.setY(35);
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_AccountCertificate"));
        element.setText(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutName_AccountCertificate"));

        String imgname = "AccountCertificate";


        // Each image path is built from imgname plus a suffix. For example, "AccountCertificate"
        // gives explorer/shortcut/PercNodeShortcut/AccountCertificate_hover.png for the hover
        // state.
        element.setNormalImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+".png"));
        element.setHoverImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_hover.png"));
        element.setClickImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_click.png"));

        percNodeShortcut.getModel().setAlphSpace(0);
        percNodeShortcut.getModel().setHaveTip(true);
        percNodeShortcut.getModel().setElement(element);
        // The controller wraps an ExplorerShortcutSupport built on this same widget, so the
        // listener and its support object both refer to percNodeShortcut.
        percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(new ExplorerShortcutSupport(percNodeShortcut)));

        // Every shortcut here reads the same DESKTOP.SUPPORTSHORTCUT block, so they all receive
        // one shared rectangle for setCompParams.
        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
        setCompParams(percNodeShortcut, rectTimeflowApp);


        this.addComponents();
    }

}
