/*
 * Builds the study notes shortcut and adds it to this pane. An element gets an id, offsets,
 * localized tip and label, and normal, hover and click images, and is then set on the widget's
 * model. A controller wrapping a support object for this widget is attached, and the shared block
 * rectangle places it before addComponents.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 * 学习笔记快捷方式
 */
public class StudyNotesShortcut extends OAppShortCutBasePane {
    public StudyNotesShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        // The object string is "[2][2009]". Like the others, its second number is distinct among
        // these shortcuts.
        element.setObj("[2][2009]");
        element.setX(-20);
        element.setY(35);
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_StudyNotes"));
        element.setText(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutName_StudyNotes"));

        String imgname = "StudyNotes";


        // "StudyNotes" produces explorer/shortcut/PercNodeShortcut/StudyNotes_hover.png for the
        // hover image, and the other two states follow the same pattern.
        element.setNormalImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+".png"));
        element.setHoverImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_hover.png"));
        element.setClickImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_click.png"));

        percNodeShortcut.getModel().setAlphSpace(0);
        percNodeShortcut.getModel().setHaveTip(true);
        percNodeShortcut.getModel().setElement(element);
        // The controller and its ExplorerShortcutSupport both refer to this same percNodeShortcut.
        percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(new ExplorerShortcutSupport(percNodeShortcut)));

        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
        setCompParams(percNodeShortcut, rectTimeflowApp);


        // addComponents comes last, after setCompParams has received the widget and its shared
        // rectangle.
        this.addComponents();
    }
}
