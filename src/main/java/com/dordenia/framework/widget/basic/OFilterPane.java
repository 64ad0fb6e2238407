/*
 * Lists filter items from an OFilterPaneModel, painted by an OFilterPaneUI, with a vertical
 * scrollbar along the right edge. The pane is its own listener: model changes resize the scrollbar
 * and repaint, scrollbar moves pass the offset to the UI, and mouse points are shifted by that
 * offset into content coordinates for hit tests. Clicking an item's delete area removes the item
 * from the model.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.element.FilterItem;
import com.dordenia.framework.widget.basic.model.OFilterPaneModel;
import com.dordenia.framework.widget.basic.plaf.OFilterPaneUI;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 显示一系列滤波情况,下面的项目
 */
@Deprecated
public class OFilterPane extends JPanel implements ChangeListener, AdjustmentListener, MouseListener, MouseMotionListener, MouseWheelListener {

	private static final long serialVersionUID = -6497888280857098839L;
	private static final String uiClassID = "OFilterPaneUI";

	private OFilterPaneModel model;

	private OScrollBar scrollbar;

	public OFilterPane() {
		super();
		init();
	}

	private void init() {
		setLayout(null);
		setOpaque(false);

		setModel(new OFilterPaneModel());

		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);

		// vertical scrollbar
		scrollbar = new OScrollBar(1);
		// The initial range of 0 to 100 gives resetScrollBar a nonzero old maximum to scale from
		// on the first model change.
		scrollbar.setValues(0, 10, 0, 100);
		scrollbar.addAdjustmentListener(this);
		add(scrollbar);
	}

	/**
	 * Moves this pane's change listener from the old model to the new one; a null model throws
	 * NullPointerException.
	 */
	public void	 setModel(OFilterPaneModel model) {
		if (this.model != null) {
			this.model.removeChangeListener(this);
		}
		this.model = model;
		model.addChangeListener(this);
	}

	public OFilterPaneModel getModel() {
		return model;
	}

	public void setUI(OFilterPaneUI ui) {
		super.setUI(ui);
	}

	@Override
	public OFilterPaneUI getUI() {
		return (OFilterPaneUI) this.ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	@Override
	public boolean isFocusTraversable() {
		return true;
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);

		// Zero-sized bounds are applied but skip relocation.
		if (w == 0 || h == 0)
			return;

		relocateComponents(w, h);
	}

	protected void relocateComponents(int w, int h) {
		int offsety = 1;
		// The scrollbar is 13 px wide, 2 px in from the right, starts at y 1 and ends half a
		// corner plus 1 px above the bottom; for example, w 200, h 100 and corner 8 give x 185 and
		// height 94, and the model width becomes the 185 px to its left.
		scrollbar.setBounds(w - 13 - 2, offsety, 13, h - offsety - model.getCornerSize() / 2 - 1);

		model.setWidth(w - 13 - 2);
	}

	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		resetScrollBar();
		repaint();
	}

	protected void resetScrollBar() {
		int requestHeight = model.getRequestHeight();
		int viewHeight = getHeight();

		// Content that fits resets scrolling to the top and hides the bar.
		if (requestHeight <= viewHeight) {
			getUI().setScrollPos(0);
			scrollbar.setVisible(false);

		} else {
			int oldMaxVal = scrollbar.getMaximum();
			// Keeps the same relative position: value 50 of old maximum 100 with a new request
			// height of 300 becomes 150, and setValues uses the view height as extent, clamping
			// the value into 0 to requestHeight minus extent.
			Double val = scrollbar.getValue() * 1.0 / oldMaxVal * requestHeight;
			scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);
			scrollbar.setVisible(true);
		}
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		getUI().setScrollPos(e.getValue());
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Point pt = e.getPoint();
		e.getPoint();
		if (scrollbar.isVisible()) {
			// Shifts the point by the scroll offset so it is tested in content coordinates.
			pt.translate(0, scrollbar.getValue());
		}

		FilterItem item = model.probeItemClick(pt);
		// A click on an item body is consumed with no action, and only a miss falls through to the
		// delete-button test.
		if (item != null) {
			return;
		}

		item = model.probeItemDelClick(pt);
		if (item != null) {
			model.removeItem(item);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		if (scrollbar.isVisible()) {
			pt.translate(0, scrollbar.getValue());
		}

		FilterItem item = model.probeItemHover(pt);

		// The hand cursor shows only over the hovered item's delete area; repaint runs on every
		// move so hover drawing follows the pointer.
		if (item != null && item.getDelbtnarea().contains(pt)) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		repaint();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (!scrollbar.isVisible())
			return;

		// Only unit scrolls are handled, at 10 px per unit, so 3 units move 30 px; block scrolls
		// are ignored and the bar clamps the new value.
		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			int totalScrollAmount = e.getUnitsToScroll() * 10;
			scrollbar.setValue(scrollbar.getValue() + totalScrollAmount);
		}
	}

	/**
	 * Add Item
	 */
	public void addItem(String type, String key, String val) {
		model.addItem(type, key, val);
	}

	public List<FilterItem> getItems() {
		return model.getItems();
	}

}
