/*
 * Builds the event log shortcut widget and adds it to this pane. An element is filled with an id,
 * offsets, localized tip and label, and normal, hover and click images. It is then set on the
 * model with setAlphSpace 0 and the tip flag on. A controller is attached, and the widget is
 * placed by the shared block rectangle.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 * 事项记录
 */
public class EventLogShortcut  extends OAppShortCutBasePane{
    public EventLogShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        // "[2][2013]" is stored unchanged as the object. Each sibling shortcut uses its own second
        // number.
        element.setObj("[2][2013]");
        element.setX(-20);
        element.setY(35);
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_EventLog"));
        element.setText(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutName_EventLog"));

        String imgname = "EventLog";


        // "EventLog" yields explorer/shortcut/PercNodeShortcut/EventLog.png for the normal state,
        // and the _hover and _click variants for the other two states.
        element.setNormalImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+".png"));
        element.setHoverImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_hover.png"));
        element.setClickImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_click.png"));

        percNodeShortcut.getModel().setAlphSpace(0);
        percNodeShortcut.getModel().setHaveTip(true);
        // The element is handed to the model only after its text and all three images are set.
        percNodeShortcut.getModel().setElement(element);
        percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(new ExplorerShortcutSupport(percNodeShortcut)));

        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
        // setCompParams receives the widget together with the rectangle read from
        // DESKTOP.SUPPORTSHORTCUT.
        setCompParams(percNodeShortcut, rectTimeflowApp);


        this.addComponents();
    }
}
