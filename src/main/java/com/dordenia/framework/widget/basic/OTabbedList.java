/*
 * Shows a horizontal strip of named tab items. The items live in an OTabbedListModel and an
 * OTabbedListUI draws them. Each mouse handler probes targets in the same order: the scroll (move)
 * buttons, then the add button, then the item under the pointer, then the settings button of a
 * selected item; the first probe that claims the point ends handling. A selection, by click or by
 * setSelectedIndex, updates the model, sends the item's data to every ItemSelectionListener and
 * asks the UI to scroll the item into view. Size changes are copied into the model, and model
 * changes come back through stateChanged as repaints.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OTabbedList extends JPanel implements ChangeListener, MouseListener, MouseMotionListener{
	
	private static final String uiClassID = "OTabbedListUI";  
    private static final long serialVersionUID = -6497888280857098839L;
    private OTabbedListModel model;
    /**
     * Each selection made by a click or by setSelectedIndex is delivered to these listeners in the
     * order they were added.
     */
    List<ItemSelectionListener> listeners;
    private OPopupMenu popupMenu;
    private boolean showPopupMenu = true;//是否展示菜单 
    /**
     * Listeners are kept here and also registered on the UI; fireActionPerformed reaches only this
     * list.
     */
    private List<ActionListener> actionListeners;
	
	
	public OTabbedList() {
		init();
	}
	 
	/**
	 * JPanel's constructor installs the delegate through UIManager using getUIClassID, so getUI()
	 * works here only when the look and feel maps "OTabbedListUI" to an OTabbedListUI.
	 */
	private void init()
	{
		listeners = new ArrayList<ItemSelectionListener>();
		actionListeners = new ArrayList<ActionListener>();
		// No layout manager, so any child keeps exactly the bounds it is given.
		setLayout(null);
		model = new OTabbedListModel();
		// The model is created and handed to the UI before the mouse listeners are attached,
		// because every handler reads both.
		model.addChangeListener(this);
		getUI().setModel(model);
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	/**
	 * Registers for the new model's changes, gives the model to the UI and copies the current
	 * panel size into it, so item geometry is computed against the real width.
	 */
	public void setModel(OTabbedListModel model) {
		this.model = model; 
		model.addChangeListener(this);
		getUI().setModel(model);
		model.setSize(getWidth(), getHeight());
	}
	
	public OTabbedListModel getModel() {
		return model;
	}
	
	public void setUI(OTabbedListUI ui) {
		super.setUI(ui);
	}
	
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		model.setSize(w, h);
		// A narrower strip can push the selected item out of the visible range, so the UI is asked
		// to bring it back whenever an item is selected (index not -1).
		if(model.getSelectedIndex() != -1) getUI().setItemVisible(model.getSelectedIndex());
	}
	
	public void setSize(int width, int height)
	{
		super.setSize(width, height);
		model.setSize(width, height);
	}
	
	public void setPreferredSize(Dimension size)
	{
		super.setPreferredSize(size);
		// The size argument is read directly, so a null size fails here.
		model.setSize(size.width, size.height);
	}
	
	public OTabbedListUI getUI() {
		// Casts the delegate installed by Swing; a delegate of another type throws
		// ClassCastException.
		return (OTabbedListUI) ui;
	}
	
	@Override
	public String getUIClassID() {
		return uiClassID;
	}
	
	public void addActionListener(ActionListener listener) {
		actionListeners.add(listener);
		// The built tab list UI fires the add button's "ADDTAB" to its own listeners.
		getUI().addActionListener(listener);
	}
	
	public void removeActionListener(ActionListener listener) {
		actionListeners.remove(listener);
		getUI().removeActionListener(listener);
	}
	
	/**
	 * Delivers the event synchronously to each listener, in the order they were added.
	 */
	public void fireActionPerformed(ActionEvent event) { 
		for (int i = 0; i < this.actionListeners.size(); i++) {
			this.actionListeners.get(i).actionPerformed(event);
		}
	}
	
	/**   
	 * 添加Item项目
	 */
	public void addTabItem(String sname, Object data) {
		model.addTabbedItem(sname, data); 
	}
	
	/**   
	 * 添加Item项目
	 */
	public void addTabItem(String sname, Object data, int index) {
		model.addTabbedItem(sname, data, index);
	}
	
	/**   
	 * 根据名字删除Item项目
	 */
	public void removeTabItem(String sname) {
		model.removeTabItem(sname);
	}
	
	/**   
	 * 更新Item项目
	 */
	public void updateTabItem() {
		model.updateTabItems();
	}
	
	/**   
	 * 根据名字获取Item项目索引
	 */
	public int getItemIndexBySname(String name) {
		TabbedItem itemBySname = model.getItemBySname(name);
		// Returns the position of the named item in the model's list, or -1 when indexOf finds no
		// match.
		return model.getItems().indexOf(itemBySname);
	}
	
	/**   
	 * 获取当前选中项
	 */
	public TabbedItem getSelectedItem() {
		
		// Finds the selection from each item's own selected flag, not from the model's selected
		// index, and returns the first flagged item in list order.
		for (int i = 0; i < model.getItems().size(); i++) {
			
			TabbedItem item = model.getItems().get(i);
			if (item.getSelected())
				return item;
		}

		// return null if there are no selected item.
		return null;
	}
	
	/**   
	 * 获取当前鼠标悬停或按下的项
	 */
	public TabbedItem getHoveredItem() {
		
		// Returns the first item, in list order, that is either hovered or pressed.
		for (int i = 0; i < model.getItems().size(); i++) {
			TabbedItem item = model.getItems().get(i);
			if (item.getHover() || item.getPressed())
				return item;
		}

		// return null if there are no hovered or pressed item.
		return null;
	}
	
	/**   
	 * 设置当前选择项
	 */
	public void setSelectedIndex(int index) {
		// The model is updated and repainted first.
		model.setSelectedIndex(index);
		repaint();
		if (getUI() != null) {
			
			TabbedItem item = model.getSelectedItem();
			// When the model has no selected item after the call, the method returns without
			// firing an event or scrolling. Unlike a click, it fires even when the index was
			// already selected.
			if (item == null)
				return;
			fireItemSelectionEvent(index, item);
			if(item != null) {
				getUI().resetButtonStatus(); 
				getUI().setItemVisible(index);
			}
		}
	}
	
	/**   
	 * 获取当前选中项的索引，没有选中项时为-1
	 */
	public int getSelectedIndex() {
		return model.getSelectedIndex();
	}

	/**   
	 * 修改标签名字：标签按添加时的数据(或其字符串形式)查找
	 */
	public void setTabItemName(Object data, String sname) {
		for (int i = 0; i < model.getItems().size(); i++) {
			Object itemData = model.getItems().get(i).getData();
			// An item matches on equals or on equal string forms, so data Integer 42 matches an
			// item whose data is the String "42". Only the first match is renamed, and data must
			// be non-null.
			if (data.equals(itemData) || data.toString().equals(String.valueOf(itemData))) {
				model.setTabbedItemSName(i, sname);
				repaint();
				return;
			}
		}
	}

	/**   
	 * 获取item项目个数
	 */
	public int getItemSize() {
		return model.getItems().size();
	}
	
	/**   
	 * 根据索引返回item项目
	 */
	public TabbedItem getData(int index) {
		// The index is passed straight to List.get, which throws IndexOutOfBoundsException outside
		// 0..size-1.
		return model.getItems().get(index);
	}
	
	/**   
	 * 获取菜单弹框
	 */
	public OPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public void setPopupMenu(OPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}
	
	/**   
	 * 清空item项目列表
	 */
	public void clear(){
		// Empties the model's list in place and triggers no repaint itself.
		model.getItems().clear();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		repaint(); 
	}
	 
	@Override
	public void mouseClicked(MouseEvent e) {

		Point pt = e.getPoint();
		
		// isMetaDown is true for right-button events, so a right click skips the move and add
		// buttons.
		if (model.isMoveBtnShow() && !e.isMetaDown()) { 
			Boolean flag = this.getUI().probeMoveButton(pt, ProbeType.CLICK); 
			if (flag) return;
		}  
		
		if (model.isHasAddBtn() && !e.isMetaDown()) { 
			Boolean flag = this.getUI().probeAddButton(pt, ProbeType.CLICK);
			repaint();  
			if (flag) return;
		}
			
		// Points right of the add button's left edge belong to the button area and never reach an
		// item.
		if(model.isHasAddBtn())
			if(pt.x > model.getRectAddBtn().x)
				return;
		
		// The probe works in item coordinates: with a scroll position of 120, a click at x 30 is
		// tested at x 150.
		if(model.isMoveBtnShow())
			pt.translate(getUI().getScrollPos(), 0);
		TabbedItem item = model.probeItemByPoint(pt);
		
		if (item != null) {
			// On a selected item that shows a settings button, only that button reacts, and a
			// click elsewhere on the item does nothing.
			if(item.getSelected() && model.isShowSetBtn()) {
				Boolean flag = this.getUI().probeSetButton(pt, ProbeType.CLICK); 
				repaint();  
				if (flag) return;
			}else {
				// A click on the already-selected item, or a right click, leaves the selection
				// unchanged.
				if (item.getSelected() || e.isMetaDown())
					return;
				// selectItem returns the item's index, which is used for both the event and the
				// scroll.
				int index = model.selectItem(item);
				fireItemSelectionEvent(index, item);  
				this.getUI().setItemVisible(index);
				repaint();
			}
		}
		
	}
	
	public synchronized void addItemSelectionListener(ItemSelectionListener listener) {
		listeners.add(listener); 
	}
	
	public synchronized void revoveItemSelectionListener(ItemSelectionListener listener) {
		listeners.remove(listener);
	}
	
	private void fireItemSelectionEvent(int index, TabbedItem item) {
		ItemSelectionEvent e = new ItemSelectionEvent(this,index, item.getData());
		for (ItemSelectionListener listener : listeners) {
			listener.itemValueChanged(e);
		}
		e=null;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Right-button presses are ignored entirely.
		if (e.isMetaDown())
			return;
		 
		Point pt = e.getPoint();
		
		if (model.isMoveBtnShow()) {
			Boolean flag = this.getUI().probeMoveButton(pt, ProbeType.PRESS); 
			repaint();  
			if (flag) return;
		}  
		
		if (model.isHasAddBtn()) { 
			Boolean flag = this.getUI().probeAddButton(pt, ProbeType.PRESS);
			repaint();  
			if (flag) return;
		}
		
		if(model.isHasAddBtn())
			if(pt.x > model.getRectAddBtn().x)
				return;
		
		if(model.isMoveBtnShow())
			pt.translate(getUI().getScrollPos(), 0);
		TabbedItem item = model.probeItemByPoint(pt);

		if (item != null) {
			if(item.getSelected() && model.isShowSetBtn()) {
				Boolean flag = this.getUI().probeSetButton(pt, ProbeType.PRESS); 
				repaint();  
				if (flag) return;
			}
			// Only unselected items get the pressed look; mouseReleased clears it.
			if (!item.getSelected())
				item.setPressed(true);
		}
		repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {

		if (e.isMetaDown())
			return;
		// The pressed flag is cleared on every item before any probing, so a press released away
		// from its item never stays drawn as pressed.
		for (int i = 0; i < model.getItems().size(); i++) {
			model.getItems().get(i).setPressed(false);
		}
		
		for (int i = 0; i < model.getItems().size(); i++) {
			model.getItems().get(i).setPressed(false);
		}
		
		Point pt = e.getPoint();
		
		if (model.isMoveBtnShow()) {
			Boolean flag = this.getUI().probeMoveButton(pt, ProbeType.RELEASE); 
			repaint();  
			if (flag) return;
		}  
		
		if (model.isHasAddBtn()) { 
			Boolean flag = this.getUI().probeAddButton(pt, ProbeType.RELEASE);
			repaint();  
			if (flag) return;
		}
		
		if(model.isHasAddBtn())
			if(pt.x > model.getRectAddBtn().x)
				return;
		
		if(model.isMoveBtnShow())
			pt.translate(getUI().getScrollPos(), 0);
		TabbedItem item = model.probeItemByPoint(pt);

		if (item != null) {
			if(item.getSelected() && model.isShowSetBtn()) {
				Boolean flag = this.getUI().probeSetButton(pt, ProbeType.RELEASE); 
				repaint();  
				if (flag) return;
			}
			// Clears the flag again on the item under the pointer after the settings-button probe.
			item.setPressed(false);
		}

		repaint();
	}

	@Override
	public void mouseEntered(MouseEvent e) {  

	}

	@Override
	public void mouseExited(MouseEvent e) {	

		// remove hover item in model when mouse exit out the list.
		model.resetHoverItems();
		this.getUI().resetHoverButtons();
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) { 

	}

	@Override
	public void mouseMoved(MouseEvent e) {
		 
		Point pt = e.getPoint(); 
		
		// While the pointer is on a move button, the cursor becomes a hand and item hover is
		// cleared, so no tab looks hovered at the same time.
		if (model.isMoveBtnShow()) {
			Boolean flag = this.getUI().probeMoveButton(pt, ProbeType.MOVE); 
			if(flag) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			repaint();
			if (flag) {
				model.resetHoverItems();
				repaint();   
				return; 
			}
		}
		
		// Same treatment for the add button: a hand cursor and no hovered items.
		if (model.isHasAddBtn()) { 
			Boolean flag = this.getUI().probeAddButton(pt, ProbeType.MOVE);
			if(flag){
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				model.resetHoverItems();
				repaint();   
				return; 
			}else{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
		
		if(model.isHasAddBtn())
			if(pt.x > model.getRectAddBtn().x)
				return;
		
		if(model.isMoveBtnShow())
			pt.translate(getUI().getScrollPos(), 0);
		TabbedItem item = model.probeItemByPoint(pt);
		if (item != null) {
			// Over the selected item, the cursor changes to a hand only on the settings button;
			// elsewhere it keeps whatever the earlier branches set.
			if (item.getSelected() && model.isShowSetBtn()) {
				Boolean flag = this.getUI().probeSetButton(pt, ProbeType.MOVE);
				if(flag){
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
			}else if (!item.getSelected()) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}else{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			// Hover is flagged on the item under the pointer whatever cursor was chosen.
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
