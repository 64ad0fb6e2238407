/*
 * Builds the single desktop shortcut that opens the settings app. It sets up one element at the
 * origin with localized text and three state images, turns off the tooltip and alpha spacing, and
 * registers a SettingShortCutController as the click listener. It then sizes and places the widget
 * from the "DESKTOP.OTHERSHORTCUT" block rectangle and calls the inherited addComponents.
 */
package com.dordenia.app.setting.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Rectangle;

public class SettingShortCut extends OAppShortCutBasePane {

    private ODesktopShortcut shortcut;

    /**
     * Construction function.
     */
    public SettingShortCut() {
        shortcut = new ODesktopShortcut();

        ShortcutEle ele1 = new ShortcutEle();
        ele1.setX(0.0);
        ele1.setY(0.0);
        ele1.setText(uIAdapterUtil.getLocalString("Seting_Title"));
        ele1.setNormalImage(uIAdapterUtil.getGlobalImage("/desktop/shortcut/setting.png"));
        ele1.setHoverImage(uIAdapterUtil.getGlobalImage("/desktop/shortcut/setting_hover.png"));
        // The pressed state reuses the normal image, so a click shows no separate picture.
        ele1.setClickImage(uIAdapterUtil.getGlobalImage("/desktop/shortcut/setting.png"));

        shortcut.getModel().setAlphSpace(0);
        shortcut.getModel().setHaveTip(false);
        shortcut.getModel().setElement(ele1);
        // The controller reads getShortcut() in its constructor, so the shortcut field has to be
        // assigned before this line runs.
        shortcut.addShortListener(new SettingShortCutController(this));

        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.OTHERSHORTCUT");
        setCompParams(shortcut, rectTimeflowApp);

        addComponents();
    }


    /**
     * Getter for shortcut.
     *
     * @return shortcut
     */
    public ODesktopShortcut getShortcut() {
        return shortcut;
    }
}
