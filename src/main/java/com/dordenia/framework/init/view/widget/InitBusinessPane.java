/*
 * Base Swing panel for the setup panes: transparent, borderless, with no layout manager, plus
 * empty hooks that subclasses override and one optional navigation listener.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.init.view.event.NaviChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class InitBusinessPane extends JPanel {
    private NaviChangeListener listener;

    public InitBusinessPane() {
        this.setLayout(null);
        this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.setOpaque(false);
    }
    /**
     * Empty hook; subclasses such as the execute and forgot-password panes override it to start or
     * reset their work when shown.
     */
    public void doInit(){}
    public void requestFocusDefault(){}
    public String getNaviTitle(){
        return "";
    }

    public NaviChangeListener getNavigationChangeListener() {
        return listener;
    }
    public void setNaviChangeListener(NaviChangeListener listener){
        this.listener = listener;
    }
    /**
     * Only one listener is held; with none set, the event is dropped without error.
     */
    public void fireNavigationChanged(NaviChangeEvent e) {
        if (listener != null){
            listener.naviChanged(e);
        }
    }
}
