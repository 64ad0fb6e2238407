package com.dordenia.app.timeflow.client.comp.timeaxis;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * <p>
 * Description: [时间轴鼠标操作: hands the axis's mouse events to its UI, which works out the area hit
 * (slide area, reset, time selector) and moves the model.]
 * </p>
 */
public class TimeAxisOperateListener extends MouseAdapter {

    private final OTimeAxis axis;

    public TimeAxisOperateListener(OTimeAxis axis) {
        this.axis = axis;
    }

    private boolean ready() {
        return axis.getUI() != null && axis.isEnabled();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (ready()) {
            axis.getUI().procMousePressed(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (ready()) {
            axis.getUI().procMouseReleased(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (ready()) {
            axis.getUI().procMouseClicked(e);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (ready()) {
            axis.getUI().procMouseExited(e);
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (ready()) {
            axis.getUI().procMouseMoved(e);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (ready()) {
            axis.getUI().procMouseDragged(e);
        }
    }
}
