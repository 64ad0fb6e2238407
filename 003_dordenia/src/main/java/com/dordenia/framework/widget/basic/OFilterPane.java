/*
 * A deprecated panel that lists the filter items of an OFilterPaneModel, with a vertical scroll
 * bar on its right side. Each model change runs resetScrollBar, which hides the bar and resets the
 * scroll position to 0 when the content fits the panel height; otherwise it rescales and shows the
 * bar. The scroll position is kept on the OFilterPaneUI delegate, not on the model. Mouse points
 * are shifted by the scroll value while the bar is visible. Clicking an item's delete area removes
 * that item, and hovering over a delete area shows a hand cursor.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.element.FilterItem;
import com.dordenia.framework.widget.basic.model.OFilterPaneModel;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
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

@Deprecated
public class OFilterPane extends JPanel implements ChangeListener,
		AdjustmentListener, MouseListener, MouseMotionListener,
		MouseWheelListener {
	private static final long serialVersionUID = -6497888280857098839L;
	private static final String uiClassID = "OFilterPaneUI";
	private OFilterPaneModel model;
	private OScrollBar scrollbar;

	public OFilterPane() {
		super();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		this.setLayout(null);
		this.setOpaque(false);
		// On this first call the current model is still null, so setModel only registers the
		// listener.
		setModel(new OFilterPaneModel());

		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addMouseWheelListener(this);

		scrollbar = new OScrollBar(OScrollBar.VERTICAL);
		scrollbar.setValues(0, 10, 0, 100);
		scrollbar.addAdjustmentListener(this);
		this.add(scrollbar);
	}

	/**
	 * 模型
	 */
	public void setModel(OFilterPaneModel model) {
		// Detaches from the previous model so that its changes no longer reach this panel.
		if (this.model != null) {
			this.model.removeChangeListener(this);
		}
		this.model = model;
		model.addChangeListener(this);
	}

	/**
	 * 模型
	 */
	public OFilterPaneModel getModel() {
		return this.model;
	}

	public void setUI(OFilterPaneUI ui) {
		super.setUI(ui);
	}

	public OFilterPaneUI getUI() {
		return (OFilterPaneUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * 如果是true说明可以接受event.
	 */
	public boolean isFocusTraversable() {
		return true;
	}

	/*
	 * @see java.awt.Component#setBounds(int, int, int, int)
	 */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		if (w == 0 || h == 0) {
			return;
		}
		relocateComponents(w, h);
	}

	protected void relocateComponents(int w, int h) {
		final int offsety = 1;
		// The bar leaves a 2-pixel gap at the right edge. Its height is h minus the 1-pixel
		// offset, half the model's corner size, and one more pixel.
		scrollbar.setBounds(w - OScrollBarModel.DEFAULT_SIZE - 2, offsety,
				OScrollBarModel.DEFAULT_SIZE, h - offsety
						- model.getCornerSize() / 2 - 1);
		// The model's width excludes the scroll bar and the gap, so item layout stays left of the
		// bar.
		model.setWidth(w - OScrollBarModel.DEFAULT_SIZE - 2);
	}

	public void stateChanged(ChangeEvent e) {
		resetScrollBar();
		this.repaint();
	}

	protected void resetScrollBar() {
		int requestHeight = model.getRequestHeight();
		int viewHeight = this.getHeight();
		// Content that fits, such as a request height of 150 in a 200-pixel panel, resets the
		// scroll position to 0 and hides the bar.
		if (requestHeight <= viewHeight) {
			getUI().setScrollPos(0);
			scrollbar.setVisible(false);
		} else {
			int oldMaxVal = scrollbar.getMaximum();
			// Proportional rescale: value 25 of a maximum of 100 with a request height of 400
			// becomes 100.
			Double val = scrollbar.getValue() * 1.0 / oldMaxVal * requestHeight;
			scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);
			scrollbar.setVisible(true);
		}
	}

	/*
	 * @see AdjustmentListener#adjustmentValueChanged
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// The scroll value is stored on the UI delegate, which getUI casts to OFilterPaneUI.
		getUI().setScrollPos(e.getValue());
		this.repaint();
	}

	/*
	 * @see MouseListener#mouseClicked
	 */
	public void mouseClicked(MouseEvent e) {
		Point pt = e.getPoint();
		Point scrpt = e.getPoint();
		// The offset is applied only while the bar is visible. When the bar is hidden,
		// resetScrollBar has already set the scroll position to 0.
		if (scrollbar.isVisible()) {
			pt.translate(0, scrollbar.getValue());
		}
		// If probeItemClick returns an item, the click ends here. Otherwise the point is tested
		// against the delete areas, and an item that is hit is removed from the model.
		FilterItem item = model.probeItemClick(pt);
		if (item != null) {
			return;
		}
		item = model.probeItemDelClick(pt);
		if (item != null) {
			model.removeItem(item);
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/*
	 * @see MouseMotionListener#mouseDragged
	 */
	public void mouseDragged(MouseEvent e) {
	}

	/*
	 * @see MouseMotionListener#mouseMoved
	 */
	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		if (scrollbar.isVisible()) {
			pt.translate(0, scrollbar.getValue());
		}
		FilterItem item = model.probeItemHover(pt);
		// The delete area is tested against the same scroll-shifted point that was used for the
		// hover probe.
		if (item != null && item.getDelbtnarea().contains(pt)) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		this.repaint();
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		if (!scrollbar.isVisible()) {
			return;
		}
		// Scrolls a fixed 10 pixels per unit; for example, 3 units move the bar by 30.
		int totalScrollAmount = 10;
		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			totalScrollAmount = e.getUnitsToScroll() * totalScrollAmount;
			scrollbar.setValue(scrollbar.getValue() + totalScrollAmount);
		}
	}

	/**
	 * 添加过滤项
	 */
	public void addItem(String type, String key, String val) {
		model.addItem(type, key, val);
	}

	/**
	 * 获取所有过滤项
	 */
	public List<FilterItem> getItems() {
		return model.getItems();
	}
}
