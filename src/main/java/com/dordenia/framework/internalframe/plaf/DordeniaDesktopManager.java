/*
 * Clamps a dragged internal frame's position into its parent before the default drag handling
 * runs.
 */
package com.dordenia.framework.internalframe.plaf;

import java.awt.Container;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;

/**
 * 桌面面板的窗口管理器：拖动窗口时窗口不越出桌面面板的上、左边界，标题栏始终可见
 */
public class DordeniaDesktopManager extends DefaultDesktopManager {

    @Override
    public void dragFrame(JComponent f, int newX, int newY) {
        Container parent = f.getParent();
        if (parent != null) {
            // A parent 800 wide and a frame 300 wide limit x to 0..500, so newX 600 becomes 500; a
            // frame wider than its parent is pinned at 0.
            newX = Math.max(Math.min(newX, parent.getWidth() - f.getWidth()), 0);
            newY = Math.max(Math.min(newY, parent.getHeight() - f.getHeight()), 0);
        }
        super.dragFrame(f, newX, newY);
    }
}
