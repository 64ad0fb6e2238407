/*
 * Shows a horizontal strip of tab items whose items and geometry live in an OTabbedListModel. An
 * OTabbedListUI paints the strip and hit-tests its move, add and per-item set buttons. The panel
 * repaints on each model change event and turns mouse input into model state. Each handler probes
 * the move buttons, then the add button, drops points right of the add button, shifts the point by
 * the scroll offset and asks the model which item lies under it. Selecting an item, by click or
 * setSelectedIndex, sends the item's data to ItemSelectionListeners and has the UI scroll it into
 * view.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel.TabbedItem;
import com.dordenia.framework.widget.basic.plaf.OTabbedListUI;
import com.dordenia.framework.widget.basic.plaf.OTabbedListUI.ProbeType;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OTabbedList extends JPanel implements ChangeListener, MouseListener, MouseMotionListener {

	private static final String uiClassID = "OTabbedListUI"; // ui实现类名字

	private static final long serialVersionUID = -6497888280857098839L;
	private OTabbedListModel model;
	/**
	 * Locked only on add and remove; fireItemSelectionEvent iterates without the lock, so a
	 * listener must not add or remove listeners from inside its callback.
	 */
	List<ItemSelectionListener> listeners;

	private OPopupMenu popupMenu;
	private boolean showPopupMenu = true; // 默认显示右键菜单

	public OTabbedList() {
		init();
	}

	private void init() {
		listeners = new ArrayList<>();
		// With no layout manager, any child component needs explicit bounds.
		setLayout(null);
		// 设置模型
		setModel(new OTabbedListModel());

		// 注册监听
		model.addChangeListener(this);
		// The JPanel constructor has already installed the UI through getUIClassID. setModel only
		// stores the reference, so the listener registration and the hand-off to the UI happen
		// here.
		getUI().setModel(model);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	// =====================================MVC================================
	public void setModel(OTabbedListModel model) {
		this.model = model;
	}

	public OTabbedListModel getModel() {
		return model;
	}

	// =====================================UI================================
	public void setUI(OTabbedListUI ui) {
		super.setUI(ui);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// Resizing refreshes the model's geometry, and when an item is selected (index not -1) it
		// is scrolled back into view.
		model.setSize(w, h);
		if (model.getSelectedIndex() != -1)
			getUI().setItemVisible(model.getSelectedIndex());
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		// Unlike setBounds, this does not scroll the selected item into view.
		model.setSize(width, height);
	}

	@Override
	public void setPreferredSize(Dimension size) {
		super.setPreferredSize(size);
		model.setSize(size.width, size.height);
	}

	@Override
	public OTabbedListUI getUI() {
		return (OTabbedListUI) ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	public void addActionListener(ActionListener listener) {
		getUI().addActionListener(listener);
	}

	public void removeActionListener(ActionListener listener) {
		getUI().removeActionListener(listener);
	}

	public void addTabItem(String sname, Object data) {
		model.addTabbedItem(sname, data);
	}

	public void addTabItem(String sname, Object data, int index) {
		model.addTabbedItem(sname, data, index);
	}

	public void removeTabItem(String sname) {
		model.removeTabItem(sname);
	}

	public void updateTabItem() {
		model.updateTabItems();
	}

	public int getItemIndexBySname(String name) {
		TabbedItem itemBySname = model.getItemBySname(name);
		// indexOf compares with equals, so this gives the position of whatever getItemBySname
		// returned, or -1 if that value is not in the list.
		return model.getItems().indexOf(itemBySname);
	}

	public OTabbedListModel.TabbedItem getSelectedItem() {
		// Linear scan returning the first item flagged selected, or null when none is.
		for (int i = 0; i < model.getItems().size(); i++) {
			TabbedItem item = (TabbedItem) model.getItems().get(i);
			if (item.getSelected()) {
				return item;
			}
		}

		return null;
	}

	public OTabbedListModel.TabbedItem getHoveredItem() {
		for (int i = 0; i < model.getItems().size(); i++) {
			TabbedItem item = (TabbedItem) model.getItems().get(i);
			// A pressed item also counts as hovered; the first match in list order wins.
			if (item.getHover() || item.getPressed()) {
				return item;
			}
		}

		return null;
	}

	public void setSelectedIndex(int index) {
		// The repaint always happens, but if the model then reports no selected item, no event
		// fires and nothing scrolls. Unlike a click, this fires even when the index was already
		// selected.
		model.setSelectedIndex(index);
		repaint();
		// 触发事件
		if (getUI() != null){
			TabbedItem item = model.getSelectedItem();
			if(item==null){
				return;
			}

			fireItemSelectionEvent(index, item);

			if (item != null){
				getUI().resetButtonStatus();
				getUI().setItemVisible(index);
			}

		}
	}

	public int getItemSize(){
		return model.getItems().size();
	}

	/**
	 * List.get throws IndexOutOfBoundsException for an index outside 0 to getItemSize()-1.
	 */
	public TabbedItem getData(int index) {
		return (TabbedItem) model.getItems().get(index);
	}

	public OPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public void setPopupMenu(OPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	public void clear(){
		model.getItems().clear();
	}

	// =====================================事件================================
	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	public void mouseClicked(MouseEvent e) {
		Point pt = e.getPoint();
		Boolean flag;
		// A right click skips the button probes, but the later checks still run, so a right click
		// on the selected item can still reach probeSetButton.
		if (model.isMoveBtnShow() && !e.isMetaDown()) { // 如果按钮有显示
			flag = getUI().probeMoveButton(pt, ProbeType.CLICK); // 则探测鼠标是否在按钮内
			if (flag) {
				return;
			}
		}
		if (model.isHasAddBtn() && !e.isMetaDown()) { // 如果按钮有显示
			flag = getUI().probeAddButton(pt, ProbeType.CLICK); // 则探测鼠标是否在按钮内
			repaint();
			if (flag) {
				return;
			}
		}
		if (model.isHasAddBtn()) { // 如果有新增按钮
			// Example: with the add button's left edge at x 300, a click at x 310 that missed the
			// button is dropped here.
			if (pt.x > model.getRectAddBtn().x) { // 如果鼠标在右侧有效区域内
				return; // 不处理事件
			}
		}
		if (model.isMoveBtnShow()) { // 如果已经改变了坐标，则应该加上偏移量
			// Converts a view point to item coordinates. Example: scroll position 120 and a click
			// at x 40 probe x 160.
			pt.translate(getUI().getScrollPos(), 0);
		}
		TabbedItem item = model.probeItemByPoint(pt);
		if (item != null) {
			if (item.getSelected() && model.isShowSetBtn()) {
				flag = getUI().probeSetButton(pt, ProbeType.CLICK); // 则探测鼠标是否在按钮内
				repaint();
				if (flag) {
					return;
				}
			} else {
				// Only unselected items change selection on click, so clicking the selected item
				// fires no event.
				if (!item.getSelected() && !e.isMetaDown()) { // 如果未被选中
					int index = model.selectItem(item); // 选中当前项
					fireItemSelectionEvent(index, item);
					getUI().setItemVisible(index);
					repaint();
				}
			}
		}
	}

	/**
	 * 添加一个selectChanged时触发的事件及其回调
	 * 
	 * @param listener
	 */
	public synchronized void addItemSelectionListener(ItemSelectionListener listener) {
		listeners.add(listener);
	}

	public synchronized void revoveItemSelectionListener(ItemSelectionListener listener) {
		listeners.remove(listener);
	}

	private void fireItemSelectionEvent(int index, TabbedItem item) {
		// Listeners receive the index and the item's data object, not the TabbedItem itself.
		ItemSelectionEvent e = new ItemSelectionEvent(this, index, item.getData());
		for (ItemSelectionListener listener : listeners) {
			listener.itemValueChanged(e);
		}
		e = null;
	}

	public void mousePressed(MouseEvent e) {
		// Right presses return before any probe, so they leave no pressed state.
		if (e.isMetaDown()) { // 如果是右键
			return;
		}
		Point pt = e.getPoint();
		Boolean flag;
		if (model.isMoveBtnShow()) { // 如果按钮有显示
			flag = getUI().probeMoveButton(pt, ProbeType.PRESS); // 则探测鼠标是否在按钮内
			repaint();
			if (flag) {
				return;
			}
		}

		if (model.isHasAddBtn()) { // 如果按钮有显示
			flag = getUI().probeAddButton(pt, ProbeType.PRESS); // 则探测鼠标是否在按钮内
			repaint();
			if (flag) {
				return;
			}
		}
		if (model.isHasAddBtn()) { // 如果有新增按钮
			if (pt.x > model.getRectAddBtn().x) { // 如果鼠标在右侧有效区域内
				return; // 不处理事件
			}
		}
		if (model.isMoveBtnShow()) { // 如果已经改变了坐标，则应该加上偏移量
			pt.translate(getUI().getScrollPos(), 0);
		}
		TabbedItem item = model.probeItemByPoint(pt);
		if (item != null) {
			if (item.getSelected()) { // 是否已经选中
				if (model.isShowSetBtn()) { // 是否显示了设置按钮
					flag = getUI().probeSetButton(pt, ProbeType.PRESS); // 则探测鼠标是否在按钮内
					repaint();
					if (flag) {
						return;
					}
				}
			}
			// Pressed state is kept only for unselected items, the same ones a click would select.
			if (!item.getSelected()) { // 已选中的项不设置pressed状态
				item.setPressed(true);
			}
		}
		repaint();
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isMetaDown())
			return;
		// Clearing first lifts a press made on one item even when the release lands on a button or
		// outside every item.
		for (int i = 0; i < model.getItems().size(); i++) {
			((TabbedItem) model.getItems().get(i)).setPressed(false);
		}
		Point pt = e.getPoint();
		Boolean flag;
		if (model.isMoveBtnShow()) { // 如果按钮有显示
			flag = getUI().probeMoveButton(pt, ProbeType.RELEASE); // 则探测鼠标是否在按钮内
			repaint();
			if (flag) {
				return;
			}
		}

		if (model.isHasAddBtn()) { // 如果按钮有显示
			flag = getUI().probeAddButton(pt, ProbeType.RELEASE); // 则探测鼠标是否在按钮内
			repaint();
			if (flag) {
				return;
			}
		}
		if (model.isHasAddBtn()) { // 如果有新增按钮
			if (pt.x > model.getRectAddBtn().x) { // 如果鼠标在右侧有效区域内
				return; // 不处理事件
			}
		}
		if (model.isMoveBtnShow()) { // 如果已经改变了坐标，则应该加上偏移量
			pt.translate(getUI().getScrollPos(), 0);
		}
		TabbedItem item = model.probeItemByPoint(pt);
		if (item != null) {
			if (item.getSelected()) { // 是否已经选中
				if (model.isShowSetBtn()) { // 是否显示了设置按钮
					flag = getUI().probeSetButton(pt, ProbeType.RELEASE); // 则探测鼠标是否在按钮内
					repaint();
					if (flag) {
						return;
					}
				}
			}
			// Pressed is cleared on every item at release, wherever the pointer is.
			item.setPressed(false);
		}
		repaint();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		// mouseMoved clears item hover only while the pointer is over a move or add button, so
		// leaving the panel clears all hover here.
		model.resetHoverItems();
		getUI().resetHoverButtons();
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		repaint();
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		Boolean flag;
		if (model.isMoveBtnShow()) { // 如果按钮有显示
			flag = getUI().probeMoveButton(pt, ProbeType.MOVE); // 则探测鼠标是否在按钮内
			if (flag) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			repaint();

			if (flag) { // 鼠标在按钮区域内，则否决掉所有item的hover状态
				model.resetHoverItems();
				repaint();
				return;
			}
		}
		if (model.isHasAddBtn()) { // 如果按钮有显示
			flag = getUI().probeAddButton(pt, ProbeType.MOVE); // 则探测鼠标是否在按钮内
			// Over the add button, item hover is cleared and the method returns before the item
			// probe.
			if (flag) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				model.resetHoverItems();
				repaint();
				return;
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		if (model.isHasAddBtn()) { // 如果有新增按钮
			// Returns without repainting, and the cursor keeps what the add-button probe set.
			if (pt.x > model.getRectAddBtn().x) { // 如果鼠标在右侧有效区域内
				return; // 不处理事件
			}
		}
		if (model.isMoveBtnShow()) { // 如果已经改变了坐标，则应该加上偏移量
			pt.translate(getUI().getScrollPos(), 0);
		}
		TabbedItem item = model.probeItemByPoint(pt);
		if (item != null) {
			// On the selected item with a set button, the cursor becomes a hand only over the
			// button itself and otherwise keeps the value set by the earlier probes.
			if (item.getSelected() && model.isShowSetBtn()) {
				flag = getUI().probeSetButton(pt, ProbeType.MOVE); // 则探测鼠标是否在按钮内
				if (flag) { // 如果移到设置按钮区域
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
			} else if (!item.getSelected()) { // 是否已经选中
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else {
				// ----- 不设置手掌图标 -----
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			// Hover is set on the item under the pointer whatever its selection; other items'
			// hover is not cleared here.
			item.setHover(true);
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		repaint();
	}

	public boolean isShowPopupMenu() {
		return showPopupMenu;
	}

	public void setShowPopupMenu(boolean showPopupMenu) {
		this.showPopupMenu = showPopupMenu;
	}
}
