/*
 * Panel UI bound to a single FrameIconPane by a cast in its constructor. It overrides no install
 * or paint hooks, so all drawing comes from PanelUI defaults. A component that is not a
 * FrameIconPane throws a ClassCastException.
 */
package com.dordenia.framework.internalframe.plaf;

import com.dordenia.framework.internalframe.FrameIconPane;

import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

/**
 * FrameIconPane实现UI
 */

public class FrameIconPaneUI extends PanelUI {
    private FrameIconPane iconPane;

    /**
     * 创建FrameIconPaneUI实例
     *
     * @param c
     * @return PanelUI
     */
    public static FrameIconPaneUI createUI(JComponent c) {

        return new FrameIconPaneUI(c);
    }


    /**
     * 构造函数
     *
     * @param component
     */
    public FrameIconPaneUI(JComponent component) {
        this.iconPane = (FrameIconPane) component;

    }

}
