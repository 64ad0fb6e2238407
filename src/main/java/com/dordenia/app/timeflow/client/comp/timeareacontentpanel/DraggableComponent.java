/*
 * A component that the user moves within its parent by mouse, limited by movelimit to one axis or
 * both, horizontal by default. Mouse moves record the grab point inside the component; drags then
 * place it so that point stays under the pointer, keeping the locked axis. The listener is
 * attached only by setDraggable(true), not by the constructor, although draggable starts true.
 * When overbearing is set, a drag also lifts the component to the front of its parent.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.framework.widget.basic.OComponent;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class DraggableComponent extends OComponent {
	public static enum MOVEDIRECTION {
		BOTH, HORIZONTAL, VERTICAL
	}

	private boolean draggable = true;
	protected Point anchorPoint;
	protected Cursor draggingCursor;
	protected boolean overbearing;
	protected MOVEDIRECTION movelimit;

	public DraggableComponent() {
		// Not opaque, so paintComponent skips the background fill unless setOpaque(true) is
		// called.
		setOpaque(false);
		setBackground(new Color(240, 240, 240));
		setResizable(false);
		draggingCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		overbearing = false;
		movelimit = MOVEDIRECTION.HORIZONTAL;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	private void addDragListeners() {

		final DraggableComponent handle = this;
		addMouseMotionListener(new MouseAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {
				anchorPoint = e.getPoint();
				setCursor(draggingCursor);
			}

			public void mouseDragged(MouseEvent e) {
				int anchorX = anchorPoint.x;
				int anchorY = anchorPoint.y;

				Point parentOnScreen = getParent().getLocationOnScreen();
				Point mouseOnScreen = e.getLocationOnScreen();
				Point position = null;

				// E.g. parent at screen x 100, pointer at 260 and a grab point 20 px in give x
				// 140.
				if (handle.movelimit == MOVEDIRECTION.BOTH) {
					position = new Point(mouseOnScreen.x - parentOnScreen.x - anchorX, mouseOnScreen.y
							- parentOnScreen.y - anchorY);
				} else if (handle.movelimit == MOVEDIRECTION.VERTICAL) {
					Point loc = getLocation();
					position = new Point(loc.x, mouseOnScreen.y - parentOnScreen.y - anchorY);
				} else if (handle.movelimit == MOVEDIRECTION.HORIZONTAL) {
					Point loc = getLocation();
					position = new Point(mouseOnScreen.x - parentOnScreen.x - anchorX, loc.y);
				}

				if (position != null)
					setLocation(position);
				// Z order 0 is frontmost, so the component paints above its siblings.
				if (overbearing) {
					getParent().setComponentZOrder(handle, 0);
					repaint();
				}
			}
		});
	}

	private void removeDragListeners() {
		// Removes every mouse motion listener on the component, not only the one added above.
		for (MouseMotionListener listener : getMouseMotionListeners())
			removeMouseMotionListener(listener);
		setCursor(Cursor.getDefaultCursor());
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
		// Each call with true adds another listener.
		if (draggable) {
			addDragListeners();
		} else {
			removeDragListeners();
		}
	}

	public Cursor getDraggingCursor() {
		return draggingCursor;
	}

	public void setDraggingCursor(Cursor draggingCursor) {
		this.draggingCursor = draggingCursor;
	}

	public boolean isOverbearing() {
		return overbearing;
	}

	public void setOverbearing(boolean overbearing) {
		this.overbearing = overbearing;
	}

	public MOVEDIRECTION getMovelimit() {
		return movelimit;
	}

	public void setMovelimit(MOVEDIRECTION movelimit) {
		this.movelimit = movelimit;
	}
}
