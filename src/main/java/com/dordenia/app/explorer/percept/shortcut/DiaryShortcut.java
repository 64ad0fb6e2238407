/*
 * Builds the diary shortcut and adds it to this pane. It fills a ShortcutEle with an id string,
 * offsets, localized tip and label, and three state images, then gives it to the widget model. A
 * click controller is attached, and the widget is placed using the shared support-shortcut
 * rectangle.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

public class DiaryShortcut extends OAppShortCutBasePane {

    public DiaryShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        element.setObj("[2][2000]");
        // The offsets -20 and 35 are the same in every shortcut shown here.
        element.setX(-20);
        element.setY(35);
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_Diary"));
        element.setText(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutName_Diary"));

        String imgname = "Diary";


        // With imgname "Diary" the three images are Diary.png, Diary_hover.png and Diary_click.png
        // under explorer/shortcut/PercNodeShortcut/.
        element.setNormalImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+".png"));
        element.setHoverImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_hover.png"));
        element.setClickImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_click.png"));

        percNodeShortcut.getModel().setAlphSpace(0);
        percNodeShortcut.getModel().setHaveTip(true);
        percNodeShortcut.getModel().setElement(element);
        // The listener is a controller over an ExplorerShortcutSupport that wraps this same
        // widget.
        percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(new ExplorerShortcutSupport(percNodeShortcut)));

        // All these shortcuts share one DESKTOP.SUPPORTSHORTCUT rectangle for setCompParams.
        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
        setCompParams(percNodeShortcut, rectTimeflowApp);


        this.addComponents();
    }
}
