/*
 * Single row of clickable text options kept in an ORowTextSwitcherModel and drawn by an
 * ORowTextSwitcherUI delegate. Presses and moves are passed to the model's probeMouseAction, which
 * reports whether the point hits an item; a hit on press fires an ItemEvent to registered
 * listeners, while a hit on hover switches to a hand cursor. The panel registers as the model's
 * change listener so each model change triggers a repaint, and it pushes its size into the model
 * whenever it gets non-zero bounds.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.ORowTextSwitcherModel;
import com.dordenia.framework.widget.basic.plaf.ORowTextSwitcherUI;

import java.awt.Cursor;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ORowTextSwitcher 一行可点击切换的文字选项
 */
public class ORowTextSwitcher extends JPanel implements ChangeListener,
		MouseListener, MouseMotionListener, ItemSelectable {

	private static final long serialVersionUID = -6497888280857098839L;

	private ORowTextSwitcherModel model;

	private static final String uiClassID = "ORowTextSwitcherUI";

	/**
	 * Filled by addItemListener and read by fireItemChange, which notifies listeners in
	 * registration order.
	 */
	List<ItemListener> itemlisteners;

	public ORowTextSwitcher() {
		init();
	}

	private void init() {
		setLayout(null);
		setOpaque(false);
		setModel(new ORowTextSwitcherModel());
		model.addChangeListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		itemlisteners = new ArrayList<ItemListener>();
	}

	public void setModel(ORowTextSwitcherModel model) {
		this.model = model;
	}

	public ORowTextSwitcherModel getModel() {
		return model;
	}

	public void setUI(ORowTextSwitcherUI ui) {
		super.setUI(ui);
	}

	/**
	 * Zero width or height is skipped so the model never receives an empty size; for example
	 * setBounds(0, 0, 0, 20) leaves the model's previous size in place.
	 */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		if (w == 0 || h == 0)
			return;
		model.setSize(w, h);
	}

	public ORowTextSwitcherUI getUI() {
		return (ORowTextSwitcherUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	public void addItem(String label) {
		model.addItem(label);
	}

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Presses with the meta/right button are ignored; only a press the model reports as a hit
	 * fires the item event.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isMetaDown()) {
			return;
		}
		Boolean flag = model.probeMouseAction(e.getPoint(),
				ORowTextSwitcherModel.MouseProbeType.PRESS);
		if (flag) {
			fireItemChange();
		}
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Leaving the panel resets the model's item status; no repaint is requested here, so the view
	 * updates only if the model fires a change event.
	 */
	public void mouseExited(MouseEvent e) {
		model.clearItemStatus();
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		Boolean flag = model.probeMouseAction(e.getPoint(), ORowTextSwitcherModel.MouseProbeType.HOVER);
		if (flag) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public synchronized void addItemListener(ItemListener listener) {
		itemlisteners.add(listener);
	}

	public synchronized void removeItemListener(ItemListener listener) {
		itemlisteners.remove(listener);
	}

	/**
	 * Builds one SELECTED event carrying the model's current selected item and delivers it to each
	 * listener in turn on the calling thread.
	 */
	protected void fireItemChange() {
		// The event id is the standard item-state-changed id.
		int uniqueId = ItemEvent.ITEM_STATE_CHANGED;
		ItemEvent event = new ItemEvent(this, uniqueId,
				model.getSelectedItem(), ItemEvent.SELECTED);
		if (event != null) {
			for (ItemListener listener : itemlisteners) {
				listener.itemStateChanged(event);
			}
		}
	}

	public Object[] getSelectedObjects() {
		return new Object[] { model.getSelectedItem() };
	}

	public int getSelectedIndex() {
		return model.getSelectedIndex();
	}

	public void setSelectedIndex(int idx) {
		model.setSelectedIndex(idx);
	}

	public int getRecommendWidth() {
		return model.getRecommendWidth();
	}
}
