/*
 * Turns mouse presses and drags on an OTimeAreaContentPanel into time scrolling. A press records
 * the drag start and, if it lands on a draggable node, turns scrolling off for that gesture; a
 * drag converts the pixel distance into minutes across the panel width, clamps it to the period
 * start and a fixed end time, and asks the panel to scroll.
 */
package com.dordenia.app.timeflow.client.comp.timeview;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

public class ScrollModule {
    OTimeAreaContentPanel panel;
    Point dragStartPoint;
    boolean isScroll = false;
    private OTimeAreaINode mCurrentNode;

    public ScrollModule(OTimeAreaContentPanel panel) {
        this.panel = panel;
    }

    public void procMousePress(MouseEvent e) {
        isScroll = true;
        dragStartPoint = e.getPoint();

        OTimeAreaINode node = this.panel.fakeChooseElement(e.getPoint());
        if (node == null) {
            return;
        }

        // The remembered node is replaced only when the press falls outside its area, so a press
        // on an overlapping node keeps the earlier choice.
        if (null == mCurrentNode) {
            mCurrentNode = node;
        } else {
            if (!(this.panel.getModel().isNodeAreaContainsPoint((TimeFlowISNode) mCurrentNode, e.getPoint()))) {
                mCurrentNode = node;
            }
        }

        // Presses on a draggable node leave the drag to the node, not the view.
        if (mCurrentNode.isDraggable()) {
            isScroll = false;
            return;
        }
    }

    //控制移动的尺度和限定
    public void procMouseDrag(MouseEvent e) {
        // Scrolling is off after a press on a draggable node, and during a load.
        if (!isScroll)
            return;
        // 正在加载数据
        if (panel.getModel().isLoadingData()) {
            return;
        }

        Double dragDelta = 0d;
        // Dragging right gives a negative delta, which means earlier time. The start point
        // advances only when the view scrolls, so moves under a minute add up over events.
        dragDelta = -(e.getX() - dragStartPoint.getX());

        int width = panel.getWidth();
        Long totalMinutes = panel.getModel().getTimeAreaGap();
        // Pixels scale to minutes over the whole view: a 1000-pixel panel showing 1440 minutes,
        // dragged 50 pixels left, gives dragDelta 50 and 72 minutes.
        Double minutes = dragDelta * totalMinutes * 1.0 / width;

        String periodEndTime_ = "2049-01-01 23:59:00";
        Date periodEndTime_temp = OriDate.getDate(periodEndTime_, "yyyy-MM-dd HH:mm:ss");

        //限定拖到到头和结尾
        if (OriDate.dateAdd(panel.getModel().getDtTimeViewStart(), Calendar.MINUTE, minutes.intValue())
                .compareTo(panel.getModel().getDtTimePeriodStart()) < 0) {
            // Moving before the period start is replaced by the minute gap OriDate.dateDiff
            // reports to the start, and the pixel delta is recomputed from it.
            minutes = OriDate.dateDiff(panel.getModel().getDtTimeViewStart(), panel.getModel().getDtTimePeriodStart(),
                    Calendar.MINUTE) * 1.0;
            dragDelta = minutes * width / totalMinutes;
        }
        // The same clamp against the fixed end time parsed above; minutes.intValue() truncates, so
        // 0.9 minutes tests as 0.
        if (OriDate.dateAdd(panel.getModel().getDtTimeViewEnd(), Calendar.MINUTE, minutes.intValue())
                .compareTo(periodEndTime_temp) > 0) {
            minutes = OriDate.dateDiff(panel.getModel().getDtTimeViewEnd(), periodEndTime_temp, Calendar.MINUTE)
                    * 1.0;
            dragDelta = minutes * width / totalMinutes;
        }

        //移动至少1分钟才滚动
        if (Math.abs(minutes) >= 1) {
            // Resetting the start only here makes the next drag measure from the point where the
            // view last scrolled.
            dragStartPoint = e.getPoint();
            panel.scrollView(dragDelta, minutes);
        }

    }
}
