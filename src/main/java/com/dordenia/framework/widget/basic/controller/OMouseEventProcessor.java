/*
 * Binds itself as mouse, motion and wheel listener to a panel that must be an OMouseProcPanel, and
 * turns raw events into calls on that panel. Presses and releases become long-press start and end,
 * a release with two clicks becomes a double click, and drags and wheel turns become scroll
 * offsets. For any other panel type the constructor throws EntProcBindException before any
 * listener is attached.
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

public class OMouseEventProcessor implements MouseListener, MouseMotionListener, MouseWheelListener {

  protected Point dragStartPoint;
  protected JPanel panel;
  private BlockElement.LayoutDirection direction;
  protected OMouseProcPanel activePanel;

  public OMouseEventProcessor(JPanel panel, BlockElement.LayoutDirection direction)
      throws EntProcBindException {
    this.panel = panel;
    if (panel instanceof OMouseProcPanel) {
      this.activePanel = (OMouseProcPanel) panel;
      this.direction = direction;
      init();
    } else {
      throw new EntProcBindException(
          EntProcBindException.EventProcErrorCode.NONE_CORRECT_PANNEL,
          "no correct params");
    }
  }

  private void init() {
    this.panel.addMouseListener(this);
    this.panel.addMouseMotionListener(this);
    this.panel.addMouseWheelListener(this);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    activePanel.procMouseClick(e);
  }

  @Override
  public void mousePressed(MouseEvent e) {
    // Drags measure from this point. Each drag event moves it to the current position, so every
    // scroll step is the movement since the previous event.
    dragStartPoint = e.getPoint();
    activePanel.procLongPress(e, true);
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    activePanel.procLongPress(e, false);
    // The double click is reported after the long press ends. mouseClicked still delivers the same
    // click to procMouseClick.
    if (e.getClickCount() == 2) {
      activePanel.procMouseDBLClick(e);
    }
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    Double dragDelta = 0d;
    // Horizontal layouts use X movement and every other direction uses Y. For example, a move from
    // x 100 to x 130 gives a delta of 30 and calls scrollView(-30).
    if (this.direction == BlockElement.LayoutDirection.HORIZONTAL) {
      dragDelta = e.getX() - dragStartPoint.getX();
    } else {
      dragDelta = e.getY() - dragStartPoint.getY();
    }
    dragStartPoint = e.getPoint();
    activePanel.scrollView(-dragDelta.intValue());
    panel.repaint();
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e) {
    // Each wheel event scrolls 30 units per scroll-amount unit, and only the rotation's sign picks
    // the direction. For example, amount 3 rotated upward gives scrollView(-90). The editor is
    // switched off before scrolling.
    int size = e.getScrollAmount() * 30;
    int notches = e.getWheelRotation();
    activePanel.switchEditor(false);
    if (notches < 0) {
      activePanel.scrollView(-size);
    } else {
      activePanel.scrollView(size);
    }
    panel.repaint();
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    activePanel.procMouseMove(e);
  }

}
