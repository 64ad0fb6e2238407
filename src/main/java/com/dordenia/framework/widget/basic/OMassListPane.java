/*
 * Shows a vertically scrolled list of blocks held in an OMassListPaneModel and turns mouse input
 * into model probes. The pane listens to its own mouse events, to the model's change events and to
 * its vertical scrollbar. Before each probe it shifts the mouse point down by the model's scroll
 * position, so the model works in content coordinates. Layout is absolute: when the size or the
 * block list changes, relocateComponents pins the scrollbar to the right edge and gives the model
 * its content size. Model changes rescale the scrollbar, and scrollbar moves are written back into
 * the model.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.AbstractBlock;
import com.dordenia.framework.widget.basic.element.AbstractBlockComparator;
import com.dordenia.framework.widget.basic.event.MassListListener;
import com.dordenia.framework.widget.basic.model.OBasicItemListModel;
import com.dordenia.framework.widget.basic.model.OMassListPaneModel;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
import com.dordenia.framework.widget.basic.plaf.OMassListPaneUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OMassListPane extends JPanel implements ChangeListener,
		AdjustmentListener, MouseListener, MouseMotionListener,
		MouseWheelListener {
	private static final String uiClassID = "OMassListPaneUI";
	private static final long serialVersionUID = -6497888280857098839L;
	private OMassListPaneModel model;
	private OScrollBar scrollbar;

	public OMassListPane() {
		super();
		init();
	}

	private void init() {
		// With no layout manager, the scrollbar gets its bounds only from relocateComponents.
		setLayout(null);
		setOpaque(false);
		setModel(new OMassListPaneModel());
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		scrollbar = new OScrollBar(JScrollBar.VERTICAL);
		// Initial range (value 0, extent 10, min 0, max 100); resetScrollBar replaces it on the
		// first model change.
		scrollbar.setValues(0, 10, 0, 100);
		scrollbar.addAdjustmentListener(this);
		add(scrollbar);
	}

	public List<AbstractBlock> getBlocks() {
		return model.getBlocks();
	}

	public void setBlocks(List<AbstractBlock> blocks) {
		model.setBlocks(blocks);
		// Relocating after the swap lets the model's width account for whether the new blocks need
		// the scrollbar.
		relocateComponents(getWidth(), getHeight());
	}

	public void setModel(OMassListPaneModel model) {
		this.model = model;
		// Registering here makes every model change go through stateChanged, which rescales the
		// scrollbar and repaints.
		model.addChangeListener(this);
	}

	public OMassListPaneModel getModel() {
		return model;
	}

	public void setUI(OMassListPaneUI ui) {
		super.setUI(ui);
	}

	@Override
	public boolean isFocusTraversable() {
		return true;
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// Sizes of zero or less can arrive before layout and are ignored here, so the scrollbar
		// never gets a negative height.
		if (w > 0 && h > 0) {
			relocateComponents(w, h);
		}
	}

	/**
	 * The scrollbar is DEFAULT_SIZE wide, inset by the model's space from the right and by 2 px
	 * from top and bottom. The content width shrinks only when the content is taller than the
	 * pane. For a 300x200 pane needing 500 px, the model gets width 300 - DEFAULT_SIZE - space.
	 * Needing 150 px, it gets the full 300.
	 */
	protected void relocateComponents(int w, int h) {
		if (w > 0 && h > 0) {
			int offsety = 2;
			scrollbar.setBounds(w - OScrollBarModel.DEFAULT_SIZE
					- model.getSpace(), offsety,
					OScrollBarModel.DEFAULT_SIZE, h - offsety * 2);
			if (model.getRequiredHeight() > h) {
				model.setSize(w - OScrollBarModel.DEFAULT_SIZE
						- model.getSpace(), h);
			} else {
				model.setSize(w, h);
			}
		}
	}

	public OMassListPaneUI getUI() {
		return (OMassListPaneUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		resetScrollBar();
		repaint();
	}

	/**
	 * When the content fits, the scroll position resets to 0 and the bar is hidden with an empty
	 * range. Otherwise the old value is rescaled to the new maximum, so the thumb keeps its
	 * relative place. For example, value 50 of max 100 with a required height of 800 becomes 400.
	 * After the hidden case the old maximum is 0, so 0/0 gives NaN, whose intValue is 0, and
	 * scrolling restarts at the top.
	 */
	protected void resetScrollBar() {
		int requestHeight = model.getRequiredHeight();
		int viewHeight = getHeight();
		if (requestHeight <= viewHeight) {
			model.setScrollpos(0);
			scrollbar.setValue(0);
			scrollbar.setValues(0, 0, 0, 0);
			scrollbar.setVisible(false);
		} else {
			int oldMaxVal = scrollbar.getMaximum();
			Double val = scrollbar.getValue() * 1.0 / oldMaxVal * requestHeight;
			scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);
			scrollbar.setVisible(true);
		}
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Each adjustment of the scrollbar, whether from dragging, the wheel or sort, becomes the
		// model's scroll position.
		model.setScrollpos(e.getValue());
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Point pt = e.getPoint();
		// Adding the scroll offset turns view coordinates into content coordinates; for example, a
		// click at y 30 with scroll 120 probes y 150.
		pt.translate(0, model.getScrollpos());
		// Right-button presses are ignored here; the right click is reported on release.
		if (SwingUtilities.isRightMouseButton(e)) {
			return;
		}
		Boolean operflag = false;
		if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
			operflag = true;
		}
		// The checkbox probe runs before the pressed probe on the same point, and each repaints
		// only when the model reports a hit.
		Boolean flag = model.probeItemByPoint(pt,
				OBasicItemListModel.MouseProbeType.CLICKCHECKBOX, operflag);
		if (flag) {
			repaint();
		}
		flag = model.probeItemByPoint(pt,
				OBasicItemListModel.MouseProbeType.PRESSED, operflag);
		if (flag) {
			repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Every release, right button included, takes keyboard focus.
		requestFocus();
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollpos());
		if (SwingUtilities.isRightMouseButton(e)) {
			Boolean flag = model.probeItemByPoint(pt,
					OBasicItemListModel.MouseProbeType.RIGHTCLICK, false);
			if (flag) {
			} else {
			}
		} else {
			// The first release of a double click has count 1 and takes the CLEAR/CLICK path. The
			// second has count 2 and is probed as DOUBLECLICK.
			if (e.getClickCount() == 2) {
				Boolean flag = model.probeItemByPoint(pt,
						OBasicItemListModel.MouseProbeType.DOUBLECLICK, false);
				if (flag) {
				} else {
				}
			} else {
				model.probeItemByPoint(pt,
						OBasicItemListModel.MouseProbeType.CLEAR, false);
				model.probeFuncAreaByPoint(pt,
						OBasicItemListModel.MouseProbeType.CLICK);
			}
			// Only left and middle releases repaint.
			repaint();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollpos());
		// Leaving the pane clears the model's hover and press state and empties the tooltip.
		model.probeItemByPoint(pt, OBasicItemListModel.MouseProbeType.CLEAR,
				false);
		setToolTipText("");
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollpos());
		model.probeItemByPoint(pt, OBasicItemListModel.MouseProbeType.HOVER,
				false);
		// A non-null function-area result is the tooltip text and switches to the hand cursor;
		// null restores the default cursor and an empty tip.
		String tip = model.probeFuncAreaByPoint(pt,
				OBasicItemListModel.MouseProbeType.HOVER);
		if (tip != null) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			setToolTipText(tip);
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			setToolTipText("");
		}
		repaint();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// A hidden bar means the content fits, so wheel motion is dropped.
		if (!scrollbar.isVisible()) {
			return;
		}
		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			// Unit scrolls move by whole average block heights, for example 3 units times 40 px is
			// 120 px; negative units scroll up. Block scrolls are ignored.
			int totalScrollAmount = e.getUnitsToScroll()
					* model.getAvgBlockHeight();
			scrollbar.setValue( scrollbar.getValue()
							 + totalScrollAmount);
		}
	}

	public void addMassListListener(MassListListener l) {
		model.addMassListListener(l);
	}

	public void removeMassListListener(MassListListener l) {
		model.removeMassListListener(l);
	}

	public Boolean isAllChecked() {
		return model.isAllChecked();
	}

	public void setAllChecked(Boolean flag) {
		model.setAllChecked(flag);
		repaint();
	}

	public void removeCheckedBlocks() {
		model.removeCheckedBlocks();
	}

	public Boolean hasChecked() {
		return model.hasChecked();
	}

	public List<AbstractBlock> getAllCheckedBlocks() {
		return model.getAllCheckedBlocks();
	}

	public void sort(AbstractBlockComparator comparator) {
		model.sort(comparator);
		// Sorting may change the model's scroll position, so the scrollbar is moved to match it.
		scrollbar.setValue(model.getScrollpos());
		repaint();
	}

	@Override
	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}

	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		// mpt stays in component coordinates for the default placement; screePt is converted to
		// screen coordinates for the edge check.
		Point screePt = e.getPoint();
		SwingUtilities.convertPointToScreen(screePt, this);
		String text = getToolTipText();
		// A blank tip skips measuring and uses the default placement.
		if (text != null && !"".equals(text.trim())) {
			// The text is measured in the global DESCRIPTION_FONT and capped at the shared
			// tooltip's maximum width.
			FontMetrics fmt = getFontMetrics(UIAdapterUtil
					.getInstance().getGlobalFont("DESCRIPTION_FONT"));
			int txtWidth = fmt.stringWidth(text);
			int maxWidth = LocalResCache.getInstance()
					.getTip().getModel().getMaxWidth();
			if (txtWidth > maxWidth) {
				txtWidth = maxWidth;
			}
			// Room to the right of the pointer on screen, minus a 40 px margin. If the text is
			// wider than that room, the tip is moved left so it ends at the pointer. Screen 1920
			// with pointer at 1800 leaves 80. A 200 px text then starts at 1600. A pointer within
			// 40 px of the edge gives currWidth <= 0 and the tip is moved left as well.
			int currWidth = UIAdapterUtil.getInstance()
					.getScreenWidth() - screePt.x - 40;
			if (currWidth <= txtWidth) {
				Point ret = new Point(screePt.x - txtWidth, screePt.y + 22);
				// Swing expects the tooltip location in this component's coordinates, so the
				// screen point is converted back.
				SwingUtilities.convertPointFromScreen(ret, this);
				return ret;
			}
		}
		// By default the tip appears 22 px below the pointer.
		return new Point(mpt.x, mpt.y + 22);
	}

	public void setShowBorder(Boolean showBorder) {
		model.setShowBorder(showBorder);
	}

	public OScrollBar getScrollbar() {
		return scrollbar;
	}
	
	/**
	 * The relocate refreshes the content width because the change may make the scrollbar appear or
	 * disappear.
	 */
	public synchronized void addBlock(AbstractBlock block) {
		model.addBlock(block);
		relocateComponents(getWidth(), getHeight());
	}

	public synchronized void removeBlock(AbstractBlock block) {
		model.removeBlock(block);
		relocateComponents(getWidth(), getHeight());
	}
	
	public void clearData(){
		model.clearData();
		relocateComponents(getWidth(), getHeight());
	}

	public void addBlock(int index, AbstractBlock block) {
		model.addBlock(index, block);
		relocateComponents(getWidth(), getHeight());
	}
	
	public int getScrollpos() {
		return model.getScrollpos();
	}

	public void setItemPressedBgColor(Color bg) {
		model.setItemPressedBgColor(bg);
	}

	public void setLightBg(Boolean lightBg){
		model.setLightBg(lightBg);
	}
	
}
