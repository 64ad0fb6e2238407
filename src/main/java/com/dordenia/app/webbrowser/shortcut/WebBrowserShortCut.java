/*
 * Builds the browser's desktop shortcut: one element at offset 0,0 with the localized browser
 * title and normal, hover and click images, where the click image reuses the normal one. It sits
 * in a transparent ODesktopShortcut without a tip. Clicks go to WebBrowserShortCutController, and
 * the pane takes its size and place from the DESKTOP.OTHERSHORTCUT block parameters before
 * addComponents runs.
 */
package com.dordenia.app.webbrowser.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Rectangle;

public class WebBrowserShortCut extends OAppShortCutBasePane {

    // 浏览器快捷方式
    private ODesktopShortcut shortcut = new ODesktopShortcut();

    /**
     * 创建新的实例 {@code WebBrowserShortCut}。
     */
    public WebBrowserShortCut() {
        ShortcutEle ele1 = new ShortcutEle();
        ele1.setX(0);
        ele1.setY(0);
        ele1.setText(uIAdapterUtil.getGlobalString("Global_Topic_Browser"));
        ele1.setNormalImage(uIAdapterUtil
                .getGlobalImage("/desktop/shortcut/browser.png"));

        ele1.setHoverImage(uIAdapterUtil
                .getGlobalImage("/desktop/shortcut/browser_hover.png"));
        ele1.setClickImage(uIAdapterUtil
                .getGlobalImage("/desktop/shortcut/browser.png"));

        // 透明显示
        shortcut.getModel().setAlphSpace(0.0f);
        // 没有title，只有background
        shortcut.getModel().setHaveTip(false);
        shortcut.getModel().setElement(ele1);
        // The controller receives this pane so it can show a wait cursor on it while the app
        // starts.
        shortcut.addShortListener(new WebBrowserShortCutController(this));
        // 获取位置参数
        Rectangle rectTimeflowApp = uIAdapterUtil
                .getGlobalBlockParams("DESKTOP.OTHERSHORTCUT");
        // 设置组件自身位置（大小，在desktop上呈现的位置）
        setCompParams(shortcut, rectTimeflowApp);
        // Called last, after setCompParams has given the shortcut its bounds.
        addComponents();

    }
}
