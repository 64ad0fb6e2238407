/*
 * A transparent, null-layout Swing panel that keeps its items in an OItemPaneModel and turns mouse
 * input into model queries. Presses, releases, exits and moves go to the model's
 * probeItemMouseStatus and are followed by a repaint, while a click that the model resolves to an
 * item is sent to registered ActionListeners with the item's name as the command. Model change
 * events also trigger a repaint, and each resize with a real area hands the new width to the
 * model, which then reports a recommended size.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.OItemPaneModel;
import com.dordenia.app.explorer.widget.basic.model.OItemPaneModel.ItemData;
import com.dordenia.app.explorer.widget.basic.model.OItemPaneModel.MouseDetectType;
import com.dordenia.app.explorer.widget.basic.plaf.OItemPaneUI;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OItemPane extends JPanel implements ChangeListener,  MouseListener, MouseMotionListener {

	/**
	 * Returned by getUIClassID, which is the key UIManager uses to look up this component's
	 * look-and-feel delegate.
	 */
	private static final String uiClassID = "OItemPaneUI";
	
	private static final long serialVersionUID = -6497888280857098839L;
	
	private OItemPaneModel model;
	
	
	public OItemPane(List<String> permAnnoTypes) {
		super();
		init(permAnnoTypes);
	}

	private void init(List<String> permAnnoTypes) {
		this.setLayout(null);
		this.setOpaque(false);
		
		// setBounds and every mouse handler dereference model, so it is created here; registering
		// this pane as its change listener makes model changes repaint the pane.
		this.setModel(new OItemPaneModel(permAnnoTypes));
		this.model.addChangeListener(this);
		
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		
	}
	
	/**
	 * @param model the model to set
	 */
	public void setModel(OItemPaneModel model) {
		// Only the field is replaced: this pane is not added as a change listener of the new
		// model, so that model's changes do not reach stateChanged.
		this.model = model;
	}

	/**
	 * @return the model
	 */
	public OItemPaneModel getModel() {
		return model;
	}

	/**
	 * @param ui the ui to set
	 */
	public void setUI(OItemPaneUI ui) {
		 super.setUI(ui);
	}
	
	@Override
	public boolean isFocusTraversable() {
		return true;
	}

	@Override
	public OItemPaneUI getUI() {
		return (OItemPaneUI)ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}
	
	/**
	 * Passes the new width to the model unless the component has no area.
	 */
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// A zero width or height is ignored, so the model keeps its last real width.
		if(w == 0 || h == 0){
			return;
		}
		model.setWidth(w);
	}

	public Dimension getRecomdSize() {
		return model.getRecomdSize();
	}

	
	@Override
	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Point pt = e.getPoint();
		ItemData item = model.probeItemClick(pt);
		if(item != null){
			fireItemClick(item);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Point pt = e.getPoint();
		// The model updates item state for this point as PRESSED, and the repaint shows the
		// result.
		model.probeItemMouseStatus(pt, MouseDetectType.PRESSED);
		repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		Point pt = e.getPoint();
		model.probeItemMouseStatus(pt, MouseDetectType.RELEASED);
		repaint();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		Point pt = e.getPoint();
		// CLEAR lets the model reset hover or press state once the pointer leaves the pane.
		model.probeItemMouseStatus(pt, MouseDetectType.CLEAR);
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		// The model returns the item under the point or null, and the cursor shows whether an item
		// is under it.
		ItemData item = model.probeItemMouseStatus(pt, MouseDetectType.HOVER);
		if(item !=null){
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		else{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		repaint();
	}

	public void addActionListener(ActionListener l) {
		this.listenerList.add(ActionListener.class, l);
	}
	
	public void removeActionListener(ActionListener l) {
		this.listenerList.remove(ActionListener.class, l);
	}
	
	public ActionListener[] getChangeListeners() {
		// Returns the ActionListener entries of listenerList, the same ones fireItemClick
		// notifies.
		return (ActionListener[])this.listenerList.getListeners(ActionListener.class);
	}

	protected void fireItemClick(ItemData item) {
		ActionEvent ce = null;
		// The event id is the standard action-performed type.
		int uniqueId = ActionEvent.ACTION_PERFORMED;
		Object[] listeners = this.listenerList.getListenerList();
		// listenerList stores alternating class/listener pairs, so stepping back from the last
		// pair by two notifies listeners in reverse order of registration; one event is built
		// lazily and shared by all of them.
		for(int i = listeners.length - 2; i >= 0; i -= 2){
			if(listeners[i] == ActionListener.class){
				if(ce == null){
					ce = new ActionEvent(this, uniqueId, item.getName());
				}
				((ActionListener)listeners[i + 1]).actionPerformed(ce);
			}
		}
	}

	public void addItem(String imgid, String name) {
		this.model.addItemData(imgid, name);
	}


}
