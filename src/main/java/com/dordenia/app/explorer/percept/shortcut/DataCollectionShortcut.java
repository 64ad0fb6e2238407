/*
 * Builds the data collection shortcut widget and adds it to this pane. An element gets its id,
 * offsets, localized text and three images, and is then placed in the widget's model. A click
 * controller wraps a support object over the same widget, and the shared support-shortcut
 * rectangle positions it before addComponents.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

public class DataCollectionShortcut extends OAppShortCutBasePane {
    public DataCollectionShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        element.setObj("[2][2027]");
        element.setX(-20);
        element.setY(35);
        // Both localized keys end in DataCollectionShortcut, while imgname is just DataCollection.
        // Renaming one therefore does not change the other.
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_DataCollectionShortcut"));
        element.setText(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutName_DataCollectionShortcut"));

        String imgname = "DataCollection";


        // Paths are built from "DataCollection". For example, the normal image is
        // explorer/shortcut/PercNodeShortcut/DataCollection.png, and hover adds _hover before
        // .png.
        element.setNormalImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+".png"));
        element.setHoverImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_hover.png"));
        element.setClickImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_click.png"));

        percNodeShortcut.getModel().setAlphSpace(0);
        percNodeShortcut.getModel().setHaveTip(true);
        percNodeShortcut.getModel().setElement(element);
        // The controller receives an ExplorerShortcutSupport that wraps the same percNodeShortcut
        // it listens to.
        percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(new ExplorerShortcutSupport(percNodeShortcut)));

        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
        setCompParams(percNodeShortcut, rectTimeflowApp);


        // addComponents runs last, after the widget and rectangle have been passed to
        // setCompParams.
        this.addComponents();
    }
}
