/*
 * Callback through which a pane reports a navigation change event to its owner.
 */
package com.dordenia.framework.init.view.event;

public interface NaviChangeListener {
    public void naviChanged(NaviChangeEvent e);
}
