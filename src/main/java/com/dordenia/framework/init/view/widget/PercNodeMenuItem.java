/*
 * Component that exposes its preferred width and height as separate int values, both read from
 * getPreferredSize.
 */
package com.dordenia.framework.init.view.widget;

import javax.swing.JComponent;

/**
 * 人员节点下拉列表(PercNodeMenuList)中的一项：列表按各项的首选宽高排成两列
 */
public class PercNodeMenuItem extends JComponent {

    public int getPreferredWidth() {
        return getPreferredSize().width;
    }

    public int getPreferredHeight() {
        return getPreferredSize().height;
    }
}
