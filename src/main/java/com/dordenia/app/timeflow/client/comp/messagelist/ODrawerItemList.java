/*
 * A Swing panel that shows a scrollable list of items with check boxes, and leaves item storage,
 * sizing, hit-testing and hover state to an ODrawerItemListModel and painting to an OItemListUI
 * delegate. Each mouse position is shifted by the model's scroll position into content coordinates
 * and then used to probe hover or press state, toggle a check box, or open an item's detail. Check
 * state flows both ways: a press recomputes the check-all flag and notifies CheckListeners, while
 * checkChanged pushes an incoming check-all state onto every item. Model change events and scroll
 * adjustments trigger a repaint.
 */
package com.dordenia.app.timeflow.client.comp.messagelist;

import com.dordenia.app.timeflow.cloud.cloudinfo.event.CheckEvent;
import com.dordenia.app.timeflow.client.comp.messagelist.event.CheckListener;
import com.dordenia.app.timeflow.client.comp.messagelist.event.DetailEvent;
import com.dordenia.app.timeflow.client.comp.messagelist.event.DetailListener;
import com.dordenia.app.timeflow.client.comp.messagelist.event.FolderUpdateEvent;
import com.dordenia.app.timeflow.client.comp.messagelist.event.FolderUpdateListener;
import com.dordenia.app.timeflow.client.comp.messagelist.event.ReadEvent;
import com.dordenia.app.timeflow.client.comp.messagelist.event.ReadListener;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.OBaseListModel;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.ODrawerItemListModel;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.OItem;
import com.dordenia.app.timeflow.cloud.cloudinfo.ui.OItemListUI;
import com.dordenia.app.timeflow.cloud.cloudinfo.ODrawerCaption;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.NormalSelectEvent;
import com.dordenia.framework.widget.basic.event.NormalSelectListener;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ODrawerItemList extends JPanel implements CheckListener,
		ChangeListener, AdjustmentListener, MouseListener,
		MouseMotionListener, MouseWheelListener, KeyListener, ActionListener {
	/**
	 * Key that Swing's UIManager reads through getUIClassID to find the look-and-feel delegate for
	 * this component.
	 */
	private static final String uiClassID = "OItemListUI";
	private static final long serialVersionUID = -6497888280857056919L;

	/**
	 * Holds the items, size, scroll offset, hover and check state; the panel forwards input to it
	 * and repaints on its changes.
	 */
	private ODrawerItemListModel model;

	private List<ActionListener> actionlers;
	private List<NormalSelectListener> listeners;
	private List<FolderUpdateListener> updateListeners;

	private ODrawerCaption caption;
	private List<ReadListener> readList;
	private List<CheckListener> checkListeners;
	private List<DetailListener> detailListeners;

	public ODrawerItemList() {
		init();

	}

	public ODrawerCaption getCaption() {
		return caption;
	}

	public void setCaption(ODrawerCaption caption) {
		this.caption = caption;
	}

	private void init() {
		readList = new ArrayList<ReadListener>();
		this.listeners = new ArrayList<NormalSelectListener>();
		this.updateListeners = new ArrayList<FolderUpdateListener>();
		checkListeners = new ArrayList<CheckListener>();
		detailListeners = new ArrayList<DetailListener>();

		setLayout(null);
		setOpaque(false);
		setModel(new ODrawerItemListModel());

		// setModel only moves the change listener when a previous model exists, so this line is
		// what registers the first model.
		model.addChangeListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// A zero width or height skips the resize, so the model keeps its last nonzero size.
		if (w == 0 || h == 0) {
			return;
		}
		relocateComponents(w, h);

	}

	/**
	 * Resizes the model to the new bounds.
	 * 
	 * @param w
	 * @param h
	 */
	protected void relocateComponents(int w, int h) {
		final int offsety = 1;
		model.setSize(w, h);
	}

	protected void resetScrollBar() {
		int adjustedValue = model.getScrollViewHeight();
		int viewHeight = this.getHeight() - model.getSpace();

	}

	@Override
	public int getHeight() {
		return model.getHeight();
	}

	@Override
	public boolean isFocusTraversable() {
		return true;
	}



	public void setModel(ODrawerItemListModel model) {
		// Detaches from the old model and attaches to the new one; a null new model is stored with
		// no listener.
		if (this.model != null) {
			this.model.removeChangeListener(this);
			if (model != null) {
				model.addChangeListener(this);
			}
		}
		this.model = model;
	}

	public ODrawerItemListModel getModel() {
		return model;
	}

	public void setUI(OItemListUI ui) {
		super.setUI(ui);
	}

	public OItemListUI getUI() {
		// Throws ClassCastException if the installed delegate is not an OItemListUI.
		return (OItemListUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public void addItem(String itemId, final String subject,
			final String sender, final Date time) {
		model.addItem(itemId, subject, sender, time);
	}

	public void addItem(OItem item) {
		model.addItem(item);
	}

	public void clearItems() {
		model.clearItems();
	}

	public List<OItem> getItems() {
		return model.getOItems();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// The scroll value becomes the model's scroll offset, which the mouse handlers add to each
		// pointer y.
		model.setScrollPos(e.getValue());
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
		
	}
	
	/**
	 * Calls read listeners in registration order; addReadListener does not skip duplicates, so a
	 * listener added twice is called twice.
	 */
	public void fireReadListener(){
		ReadEvent re = new ReadEvent(this);
		for(ReadListener rl:readList){
			rl.ReadChanged(re);
		}
	}
	
	
	public void addReadListener(ReadListener rl){
		readList.add(rl);
	}
	public void removeReadListener(ReadListener rl){		
		readList.remove(rl);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Point pt = e.getPoint();
		// Converts to content coordinates: a press at y=10 with scroll position 120 is probed at
		// y=130.
		pt.translate(0, model.getScrollPos());

		// Right-button presses stop here, before any probing or check change.
		if (SwingUtilities.isRightMouseButton(e)) {
			return;
		}
		Boolean operflag = false;
		model.probeItemByPoint(pt,
				OBaseListModel.MouseProbeType.PRESSED, operflag);
		boolean status = true;
		boolean tick = false;
		Map<OItem, Rectangle> checkAreas = model.getCheckAreas();
		// Toggles only the first check box that holds the point and, in the same pass, ANDs every
		// item's check state as read after any toggle; three checked items with the second clicked
		// give status false, and an empty map leaves status true.
		for (Map.Entry<OItem, Rectangle> en : checkAreas.entrySet()) {
			if (!tick) {
				if (en.getValue().contains(pt)) {
					en.getKey().setCheck(!en.getKey().isCheck());
					tick = true;
				}
			}
			if (status)
				status = en.getKey().isCheck();

		}
		// Runs on every left press, so check listeners hear the current check-all state even when
		// no box toggled.
		setCheckAll(status);
		// With no check box hit, the first item whose area holds the point has its detail fired,
		// and the method returns without repainting.
		if(!tick){
			for(OItem it:model.getItems()){
				if(it.getArea().contains(pt)){
					fireDetailListener(it);
					return ;
				}
			}
		}
		repaint();

	}
	
	public void setCheckAll(boolean status){
		// The model is written only when the state differs, but listeners are notified on every
		// call.
		if(model.isCheckAll()!=status)
			model.setCheckAll(status);
		fireCheckListener();
	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollPos());
		// The CLEAR probe drops hover state once the pointer leaves the panel.
		model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR, false);
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {

	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollPos());
		// The HOVER probe updates the model's hover state, which isHoverOnCheck reads just below.
		model.probeItemByPoint(pt,
				OBaseListModel.MouseProbeType.HOVER, false);
	 
        // The localized tip text is looked up again on each mouse move.
        setToolTipText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Tip_MessageList_detail"));

		// A hovered check box gets the hand cursor; anywhere else the default cursor is set.
		if (model.isHoverOnCheck()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		repaint();
	}
	
	@Override
	public JToolTip createToolTip() {
		// Returns the tooltip that LocalResCache supplies instead of a new JToolTip.
		return LocalResCache.getInstance().getTip();
	}
	
	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		// Places the tooltip 22 pixels below the pointer.
		return new Point(mpt.x, mpt.y+22);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void keyTyped(KeyEvent e) {



	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * add an item is selected for this panel
	 * 
	 * @param listener
	 */
	public synchronized void addItemSelectionListener(
			NormalSelectListener listener) {

		if (listeners == null) {
			listeners = new ArrayList<NormalSelectListener>();
		}
		listeners.add(listener);
	}

	/**
	 * remove an item is selected to this panel
	 * 
	 * @param listener
	 */
	public synchronized void removeItemSelectionListener(
			NormalSelectListener listener) {

		listeners.remove(listener);
	}

	/**
	 * fire item is selected event
	 * 
	 * @param item
	 */
	private void fireItemSelectionEvent(OItem item, boolean notifyOtherListener) {

		// Builds one event and hands it to each selection listener in registration order.
		NormalSelectEvent e = new NormalSelectEvent(item, notifyOtherListener);
		for (NormalSelectListener listener : listeners) {
			listener.itemSelect(e);
		}
		e = null;
	}

	/**
	 * add a contact Folder is updated for this panel
	 * 
	 * @param listener
	 */
	public synchronized void addContactFolderUpdateListener(
			FolderUpdateListener listener) {

		if (updateListeners == null) {
			updateListeners = new ArrayList<FolderUpdateListener>();
		}
		updateListeners.add(listener);
	}

	/**
	 * remove an contact Folder is updated to this panel
	 * 
	 * @param listener
	 */
	public synchronized void removeContactFolderUpdateListener(
			FolderUpdateListener listener) {
		updateListeners.remove(listener);
	}

	/**
	 * fire contact Folder is updated event
	 * 
	 * @param item
	 */
	private void fireContactFolderUpdateEvent(OItem item) {

		// The updated item is the event source, passed to each folder listener in registration
		// order.
		FolderUpdateEvent e = new FolderUpdateEvent(item);
		for (FolderUpdateListener listener : updateListeners) {
			listener.folderUpdate(e);
		}
		e = null;
	}

	public int getComHeight() {
		// Returns the model's scroll view height, not getHeight.
		return model.getScrollViewHeight();
	}
	public int getCompWidth() {
		return model.getCompWidth();
	}
	
	public void addCheckListener(CheckListener listener){
		// Duplicate registrations are ignored, so each check listener is called once per event.
		if(!checkListeners.contains(listener))
			checkListeners.add(listener);
	}
	
	public void removeCheckListener(CheckListener listener){
		if(checkListeners.contains(listener))
			checkListeners.remove(listener);
	}
	
	private void fireCheckListener(){
		// Carries the model's check-all flag as it stands after setCheckAll.
		CheckEvent event = new CheckEvent(this, model.isCheckAll());
		for(CheckListener l : checkListeners){
			l.checkChanged(event);
		}
	}
	
	public void addDetailListener(DetailListener listener){
		// Duplicates are ignored here as well.
		if(!detailListeners.contains(listener))
			detailListeners.add(listener);
	}
	
	public void removeDetailListener(DetailListener listener){
		if(detailListeners.contains(listener))
			detailListeners.remove(listener);
	}
	
	private void fireDetailListener(OItem item){
		// Source is this panel; the item is the one whose area held the pressed point.
		DetailEvent event = new DetailEvent(this, item);
		for(DetailListener l : detailListeners){
			l.detailChanged(event);
		}
	}
	
	public void checkChanged(CheckEvent event) {
		// Applies an incoming check-all state to the flag and every item without calling
		// fireCheckListener; repaint runs either way.
		if(event.isCheck()!=model.isCheckAll()){
			model.setCheckAll(event.isCheck());
			for(OItem it : model.getItems()){
				it.setCheck(event.isCheck());
			}
		}
		this.repaint();
	}
}
