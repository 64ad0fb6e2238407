package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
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

	/**
	 * 鼠标按下
	 * @param e
	 */
	public void procMousePress(MouseEvent e) {
		// Scrolling is assumed on every press. It is cleared only when the chosen node is
		// draggable, so that node gets the drag instead.
		isScroll = true;
		dragStartPoint = e.getPoint();
		OTimeAreaINode node = panel.fakeChooseElement(e.getPoint());
		
		// A press on empty space leaves mCurrentNode as it was and keeps scrolling on.
		if (node == null) {
			return;
		}
		
		if (mCurrentNode == null) {
			mCurrentNode = node;
		} else {
			// If the press is still inside the current node's area, that node stays current even
			// when fakeChooseElement picked an overlapping one.
			if (panel.getModel().isNodeAreaContainsPoint((TimeFlowISNode)mCurrentNode,e.getPoint())) {
				// 相等则仍为当前节点
			}
			else {
				mCurrentNode = node;
			}
		}

		if (mCurrentNode.isDraggable()) {
			isScroll = false;
			return;
		}
		
	}

	/**
	 * 鼠标拖动
	 * @param e
	 */
	public void procMouseDrag(MouseEvent e) {
		if (!isScroll) {
			return;
		}
		if (panel.getModel().isLoadingData()) {
			// 数据还在加载
			return;
		}
		Double dragDelta = 0.0;
		// The delta is negated, so dragging right moves the view to earlier times. The start point
		// is reset only when the view scrolls, so moves under a minute add up over events.
		dragDelta = -(e.getX() - dragStartPoint.getX());
		
		int width = panel.getWidth();
		Long totalMinutes = panel.getModel().getTimeAreaGap();
		// 拖拽宽度对应的分钟数
		Double minutes = dragDelta * totalMinutes * 1.0 / width;
		// 判断拖动是否超过范围,如果超过就恢复
		String periodEndTime_ = "2049-01-01 23:59:00";
		Date periodEndTime_temp = OriDate.getDate(periodEndTime_, "yyyy-MM-dd HH:mm:ss");
		// The move is clamped so the view never starts before the period start. The pixel delta is
		// recomputed to match the clamped minutes.
		if(OriDate.dateAdd(panel.getModel().getDtTimeViewStart(), Calendar.MINUTE, minutes.intValue()).compareTo(panel.getModel().getDtTimePeriodStart()) < 0) {
			// 计算修正值
			minutes = OriDate.dateDiff(panel.getModel().getDtTimeViewStart(), panel.getModel().getDtTimePeriodStart(), Calendar.MINUTE)*1.0;
			dragDelta = minutes*width/totalMinutes;
			
		}
		if(OriDate.dateAdd(panel.getModel().getDtTimeViewEnd(), Calendar.MINUTE, minutes.intValue()).compareTo(periodEndTime_temp) > 0) {
			// 计算修正值
			minutes = OriDate.dateDiff(panel.getModel().getDtTimeViewEnd(), periodEndTime_temp, Calendar.MINUTE)*1.0;
			dragDelta = minutes*width/totalMinutes;
		}
		// Moves under one minute are not applied; they are carried over to the next event.
		if(Math.abs(minutes)>=1) {
			dragStartPoint = e.getPoint();
			panel.scrollView(dragDelta, minutes);
		}
	}

	
}
