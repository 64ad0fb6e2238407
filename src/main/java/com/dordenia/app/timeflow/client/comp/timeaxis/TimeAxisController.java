package com.dordenia.app.timeflow.client.comp.timeaxis;

import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

/**
 * <p>
 * Description: [时间轴控制器: the mouse listener of a TimeAxis. A horizontal drag moves the axis by the
 * time that the dragged distance stands for on the visible ruler (TimeAxis.moveTimeTo(double), in
 * minutes from the current time); dragging to the right goes back in time.]
 * </p>
 */
public class TimeAxisController extends MouseAdapter {

    /** x of the last point the axis was moved to */
    private int lastX;

    @Override
    public void mousePressed(MouseEvent e) {
        lastX = e.getX();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        TimeAxis axis = (TimeAxis) e.getSource();
        TimeAxisModel model = axis.getModel();
        if (model == null || axis.getWidth() <= 0) {
            return;
        }
        long scope = OriDate.dateDiff(model.getViewStart(), model.getViewEnd(), Calendar.MINUTE);
        double minutes = -(double) (e.getX() - lastX) * scope / axis.getWidth();
        // The model moves by whole minutes; a shorter drag is kept until it adds up to one.
        if ((int) minutes == 0) {
            return;
        }
        lastX = e.getX();
        axis.moveTimeTo(minutes);
        axis.repaint();
    }
}
