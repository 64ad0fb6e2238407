/*
 * Turns mouse events on a panel into calls on that same panel's own handlers: clicks, long-press
 * start and end, double clicks, hover, and scrolling from drags and the wheel. The constructor
 * binds only to a panel that is an OMouseProcPanel and registers itself for all three listener
 * kinds, so creating one does all the wiring. Drag scrolling follows the chosen layout axis.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.widget.basic.element.BlockElement;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;

/**
 * <p>
 * 鼠标操作处理器。
 * </p>
 */
public class OMouseEventProcessor implements MouseListener, MouseMotionListener, MouseWheelListener {
	/** 拖动的起点。 */
	protected Point dragStartPoint;

	/** 主要面板。 */
	protected JPanel panel;

	/** 拖动方向。 */
	private BlockElement.LayoutDirection direction;

	/** 激发面板。 */
	protected OMouseProcPanel activePanel;

	/**
	 * 构造鼠标操作处理器。
	 * 
	 * @param panel
	 *            面板。
	 * @param direction
	 *            拖动方向。
	 * @throws EntProcBindException
	 */
	public OMouseEventProcessor(JPanel panel, BlockElement.LayoutDirection direction) throws EntProcBindException {
		this.panel = panel;
		// Any other panel type is refused with NONE_CORRECT_PANNEL before any listener is added.
		if (this.panel instanceof OMouseProcPanel) {
			this.activePanel = (OMouseProcPanel) panel;
			this.direction = direction;
			this.init();
		} else {
			throw new EntProcBindException(EntProcBindException.EventProcErrorCode.NONE_CORRECT_PANNEL, "no correct params");
		}
	}

	/**
	 * 初始化。
	 */
	private void init() {
		this.panel.addMouseListener(this);
		this.panel.addMouseMotionListener(this);
		this.panel.addMouseWheelListener(this);
	}

    // 当鼠标单击(按下并释放)时调用
	public void mouseClicked(MouseEvent e) {
		this.activePanel.procMouseClick(e);
	}

	public void mousePressed(MouseEvent e) {
		// Drag deltas are measured from here, so a drag relies on a press having set this point.
		this.dragStartPoint = e.getPoint();
		this.activePanel.procLongPress(e, Boolean.TRUE);
	}

	public void mouseReleased(MouseEvent e) {
		this.activePanel.procLongPress(e, Boolean.FALSE);
		// A second click is reported on release, in addition to the ordinary click callback.
		if (e.getClickCount() == 2) {
			this.activePanel.procMouseDBLClick(e);
		}
	}

	public void mouseEntered(MouseEvent e) {
		// ignore
	}

	public void mouseExited(MouseEvent e) {
		// ignore
	}

	public void mouseDragged(MouseEvent e) {
		Double dragDelta = 0.0;
		// Any direction other than HORIZONTAL uses the vertical axis.
		if (this.direction == BlockElement.LayoutDirection.HORIZONTAL) {
			dragDelta = e.getX() - this.dragStartPoint.getX();
		} else {
			dragDelta = e.getY() - this.dragStartPoint.getY();
		}
		// Moving the start point on each event makes every delta incremental, and the view scrolls
		// opposite to the drag, so dragging 15 pixels right scrolls by -15.
		this.dragStartPoint = e.getPoint();

		this.activePanel.scrollView(-dragDelta.intValue());
		this.panel.repaint();
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		// Only the sign of the rotation is used, so a scroll amount of 3 moves 90 either way; zero
		// rotation scrolls forward.
		int size = e.getScrollAmount() * 30;
		int notches = e.getWheelRotation();

		this.activePanel.switchEditor(false);
		if (notches < 0) {
			this.activePanel.scrollView(-size);
		} else {
			this.activePanel.scrollView(size);
		}
		this.panel.repaint();
	}

	public void mouseMoved(MouseEvent e) {
		this.activePanel.procMouseMove(e);
		return;
	}

}
