/*
 * A panel of clickable items whose layout and hover and press state live in OItemPaneModel. Each
 * mouse event is handed to the model as a probe and followed by a repaint, and model change events
 * also cause a repaint. A click that the model resolves to an item is sent to the ActionListeners
 * in the component's listenerList as an ActionEvent whose command is the item's name.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.OItemPaneModel;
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

/**
 * 面板的项目板块，即性质，属性等的板块
 *
 */
public class OItemPane extends JPanel implements ChangeListener, MouseListener, MouseMotionListener {
	
	private static final String uiClassID = "OItemPaneUI"; 
	private static final long serialVersionUID = -6497888280857098839L;
	private OItemPaneModel model;
	
	public OItemPane() {
		init(null);
	}
	
	/**
	 * @param permAnnoTypes《 类型名, 类型缩写,...》
	 */
	public OItemPane(List<String> permAnnoTypes) {
		// The list goes to model.initData; the no-argument constructor passes null, which skips
		// that step.
		init(permAnnoTypes);
	}

	private void init(List<String> permAnnoTypes) {
		setLayout(null);
		setOpaque(false);
		// The model is created before the mouse listeners are attached, so every event finds one.
		model = new OItemPaneModel();
		
		if (permAnnoTypes != null) {
			model.initData(permAnnoTypes);
		}

		model.addChangeListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	public void setModel(OItemPaneModel model) {
		this.model = model;
	}
	
	public OItemPaneModel getModel() {
		return model;
	}
	
	public void setUI(OItemPaneUI ui) {
		super.setUI(ui);
	}
	
	public boolean isFocusTraversable() {
		return true;
	}
	
	public OItemPaneUI getUI() {
		return (OItemPaneUI)ui;
	}
	
	public String getUIClassID() {
		return uiClassID;
	}
	
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		if ((w == 0)||(h == 0)) { 
			return;
		}
		// Only the width is passed on; the model works out the height, which getRecomdSize
		// reports.
		model.setWidth(w);
	}
	
	public Dimension getRecomdSize() {
		return model.getRecomdSize();
	}
	
	public void stateChanged(ChangeEvent e) {
		repaint();
	}
	
	public void mouseClicked(MouseEvent e) {	
		Point pt = e.getPoint();
		// Listeners are notified only when the click point resolves to an item.
		OItemPaneModel.ItemData item = model.probeItemClick(pt);
		if (item != null) {
			fireItemClick(item);
		}
	}

	public void mousePressed(MouseEvent e) {
		Point pt = e.getPoint();
		model.probeItemMouseStatus(pt, OItemPaneModel.MouseDetectType.PRESSED);
		repaint();
	}

	public void mouseReleased(MouseEvent e) {
		Point pt = e.getPoint();
		model.probeItemMouseStatus(pt, OItemPaneModel.MouseDetectType.RELEASED);
		repaint();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		Point pt = e.getPoint();
		model.probeItemMouseStatus(pt, OItemPaneModel.MouseDetectType.CLEAR);
		repaint();
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		// The hover probe returns the item under the pointer, which decides between the hand
		// cursor and the default cursor.
		OItemPaneModel.ItemData item = model.probeItemMouseStatus(pt, OItemPaneModel.MouseDetectType.HOVER);
		if (item != null) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		repaint();
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * Returns the ActionListeners registered through addActionListener.
	 */
	public ActionListener[] getChangeListeners() {
		return listenerList.getListeners(ActionListener.class);
	}
	
	protected void fireItemClick(OItemPaneModel.ItemData item) {
		ActionEvent actionEvent = null;
		// The event id is the standard action-performed type.
		int uniqueId = ActionEvent.ACTION_PERFORMED;
		Object[] listeners = listenerList.getListenerList();
		// 每个偶数索引存储一个Class，后一个为该Class的实例
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) { 
				if (actionEvent == null) {
					actionEvent = new ActionEvent(this, uniqueId, item.getName());
				}
				((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
			}
		}
	}
	
	/**
	 * The new item is stored in the model, and the model's change event triggers the repaint.
	 */
	public void addItem(String imgid, String name) {
		model.addItemData(imgid, name);
	}
}
