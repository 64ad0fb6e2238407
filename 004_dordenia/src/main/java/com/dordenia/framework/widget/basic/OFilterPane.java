/*
 * A Swing panel with no layout manager that shows the filter items of an OFilterPaneModel, with a
 * vertical OScrollBar along its right edge. The panel listens to its own model, its scroll bar and
 * its own mouse events. A model change recomputes the scroll bar range and repaints. A scroll bar
 * move hands the offset to the OFilterPaneUI delegate, which holds it. Mouse clicks and moves are
 * shifted down by the scroll bar value before the model probes them, so hit tests use content
 * coordinates. getUI() casts the installed delegate, so an OFilterPaneUI must be installed before
 * the model changes or the bar moves.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.element.FilterItem;
import com.dordenia.framework.widget.basic.model.OFilterPaneModel;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
import com.dordenia.framework.widget.basic.plaf.OFilterPaneUI;

import java.awt.Adjustable;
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
 * 过滤条件面板.
 */
@Deprecated
public class OFilterPane extends JPanel implements ChangeListener,
		AdjustmentListener, MouseListener, MouseMotionListener,MouseWheelListener  {

	private static final long serialVersionUID = -6497888280857098839L;
	private static final String uiClassID = "OFilterPaneUI";
	private OFilterPaneModel model;
	private OScrollBar scrollbar;

 
	public OFilterPane() {
		super();
		init();
	}

	private void init() {
		// With no layout manager, the scroll bar is placed only by relocateComponents.
		setLayout(null);
		setOpaque(false);

		setModel(new OFilterPaneModel());
		model.addChangeListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);

		scrollbar = new OScrollBar(Adjustable.VERTICAL);
		// This is a start range of 0..100 with an extent of 10; resetScrollBar divides by the
		// current maximum, so the maximum must not be zero when the first model change arrives.
		scrollbar.setValues(0, 10, 0, 100);
		scrollbar.addAdjustmentListener(this);
		add(scrollbar);
	}

	public void setModel(OFilterPaneModel model) {
		this.model = model;
	}

	public OFilterPaneModel getModel() {
		return this.model;
	}

	public void setUI(OFilterPaneUI ui) {
		super.setUI(ui);
	}

	/**
	 * @return the OFilterPaneUI
	 */
	public OFilterPaneUI getUI() {
		return (OFilterPaneUI) ui;
	}

	/**
	 * @return the OFilterPaneUIClassID
	 */
	public String getUIClassID() {
		return uiClassID;
	}
	
	/** {@inheritDoc} */
	@Override
    public boolean isFocusTraversable() {
        return true;
    }
	
	/** {@inheritDoc} */
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// Relocation is skipped while the panel has no width or no height, for example during a
		// setBounds(0, 0, 0, 0).
		if (w != 0 && h != 0) {
			relocateComponents(w, h);
		}
	}

	/** 根据自身的大小,重定位滚动条的位置 */
	protected void relocateComponents(int w, int h) {
		int offsety = 1;
		// For a 300x200 pane, a 10-pixel bar size and a corner size of 8, the bar sits at x=288,
		// y=1 and is 10 wide and 200-1-4-1=194 tall.
		scrollbar.setBounds(w - OScrollBarModel.DEFAULT_SIZE - 2,offsety,
				OScrollBarModel.DEFAULT_SIZE, h - offsety - model.getCornerSize()/2 - 1);
		// The model gets the width left of the bar and its 2-pixel gap, here 288, so items are
		// laid out clear of the bar.
		model.setWidth(w-OScrollBarModel.DEFAULT_SIZE - 2);
	}
	
	/** {@inheritDoc} */
	@Override
	public void stateChanged(ChangeEvent e) {
		resetScrollBar();
		repaint();
	}
	
	/** 重置scrollbar的Maximum 和 Value 
	 * 当添加/删除 itemfield时,需要重新设置滚动条的位置*/
	protected void resetScrollBar() {
		int requestHeight = model.getRequestHeight();
		int viewHeight = getHeight();
		// When all content fits, the offset is reset to 0 and the bar is hidden; the mouse
		// handlers rely on a hidden bar meaning no offset.
		if (requestHeight <= viewHeight) {
			getUI().setScrollPos(0);
			scrollbar.setVisible(false);
		} else {
			int oldMaxVal = scrollbar.getMaximum();
			// This keeps the relative position: a value of 50 with an old maximum of 200 and a new
			// request height of 400 becomes 100.
			Double val = (scrollbar.getValue() * 1.0 / oldMaxVal) * requestHeight;
			scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);
			scrollbar.setVisible(true);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// The scroll offset lives in the UI delegate, not in the model.
		getUI().setScrollPos(e.getValue());
		repaint();
	}

	/** {@inheritDoc} */
	@Override
	public void mouseClicked(MouseEvent e) {
		Point pt= e.getPoint();
		e.getPoint();
		if(scrollbar.isVisible()) {
			// Translation only happens when the bar is visible, because a hidden bar means the
			// offset was reset to 0.
			pt.translate(0, scrollbar.getValue());
		}
		// 看看是不是在labelname上点击
		FilterItem item = model.probeItemClick(pt);
		// A click on an item's label ends here with no action; only a click on a delete area
		// removes an item.
		if(item != null) {
			return;
		}
		// 看是否在删除按钮上点击
		item = model.probeItemDelClick(pt);
		if(item != null) {
			model.removeItem(item);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	/** {@inheritDoc} */
	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/** {@inheritDoc} */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/** {@inheritDoc} */
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/** {@inheritDoc} */
	@Override
	public void mouseDragged(MouseEvent e) {
	}

	/** {@inheritDoc} */
	@Override
	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		if(scrollbar.isVisible()) {
			pt.translate(0, scrollbar.getValue());
		}
		FilterItem item = model.probeItemHover(pt);
		// The hand cursor is shown only when the translated point lies inside the hovered item's
		// delete area.
		if( item != null && item.getDelbtnarea().contains(pt)) {
			//指针靠近删除图标,恢复小手指针类型
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			//还原指针类型
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		// The pane repaints on every move so the hover state is redrawn.
		repaint();
	}

	/** {@inheritDoc} */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (!scrollbar.isVisible()) {
			return;
		}
		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			// Each wheel unit scrolls 10 pixels, so 3 units move the value by 30, and -3 move it
			// back by 30.
			int totalScrollAmount = e.getUnitsToScroll() * 10;
			scrollbar.setValue(scrollbar.getValue() + totalScrollAmount);
		}
	}

	/** 增加一个过滤条件item
	 * @param type 类型名称 
	 * @param key 字段名称 
	 * @param val 字段值 */
	public void addItem(String type,String key,String val) {
		model.addItem(type, key, val);
	}
	
	/** 取过滤索引列表中面板上已经添加的条件索引 */
	public List<FilterItem> getItems(){
		return model.getItems();
	}
}
