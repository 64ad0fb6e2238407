/*
 * Swing controller that repaints its navigation bar view whenever it receives a change event, so a
 * new selection shows on screen.
 */
package com.dordenia.framework.init.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.init.widget.view.OInitNaviBar;

import javax.swing.event.ChangeEvent;

public class OInitNaviBarController extends DordeniaBasePanelController {

    private OInitNaviBar view;

    public OInitNaviBarController(OInitNaviBar view) {
        this.view = view;
    }

    /**
     * Repaints the whole bar on any change event; the event's source and contents are never
     * inspected.
     */
    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        // 数据重绘
        this.view.repaint();
    }
}
