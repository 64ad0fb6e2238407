/*
 * Lists the annotation types given at construction through an OAnnoTypePaneModel and repaints on
 * each model change. Mouse movement updates hover state and arrow keys move the selection. A click
 * sends the selected item's name and the model's text to each registered
 * AnnoTypeSelectionListener.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.event.AnnoTypeSelectionEvent;
import com.dordenia.app.explorer.widget.basic.event.AnnoTypeSelectionListener;
import com.dordenia.app.explorer.widget.basic.model.OAnnoTypePaneModel;
import com.dordenia.app.explorer.widget.basic.model.OItemPaneModel;
import com.dordenia.app.explorer.widget.basic.plaf.OAnnoTypePaneUI;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 无码标签菜单控件
 */
public class OAnnoTypePane extends JPanel implements ChangeListener, KeyListener,
MouseListener, MouseMotionListener{
	/**
	 * getUIClassID returns this key to name the UI delegate class.
	 */
	final static public String uiClassID = "OAnnoTypePaneUI";
	
	private OAnnoTypePaneModel model;
	private List<AnnoTypeSelectionListener> listeners;

	public OAnnoTypePane(List<String> permAnnoTypes) {
		setLayout(null);
		// Non-opaque, so the parent's background shows behind areas the delegate leaves unpainted.
		setOpaque(false);

		model = new OAnnoTypePaneModel(permAnnoTypes);
		model.addChangeListener(this);

		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);

		listeners = new ArrayList<AnnoTypeSelectionListener>();
	}
	
	// ------------------------------------------------------------------------ UI
	public void setUI(OAnnoTypePaneUI ui) {
		super.setUI(ui);
	}
	
	public OAnnoTypePaneUI getUI() {
		return (OAnnoTypePaneUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}
	
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);

		if (w == 0 || h == 0) {
			return;
		}

		// The model gets the new width for its layout, and zero sizes are ignored.
		model.setWidth(w);
	}

	public OAnnoTypePaneModel getModel() {
		return model;
	}
	
	public void setText(String text) {
		model.setText(text);
	}
	
	public Dimension getRecomdSize() {
		return model.getRecomdsize();
	}

	/**
	 * 获取选择的分类
	 * @return
	 */
	public String getSelectedAnnoType() {
		OAnnoTypePaneModel.ItemData itemSelected = model.getItemSelected();
		if (itemSelected != null) {
			return itemSelected.getName();
		}
		
		// Returns null when the model has no selected item.
		return null;
	}

	private void doSelected() {
		OAnnoTypePaneModel.ItemData itemData = model.getItemSelected();
		if (itemData != null) {
			// No event is fired unless an item is selected.
			fireAnnotypeSelected(itemData);
		}
	}
	
	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	public void mouseClicked(MouseEvent e) {
		// The click's position is not checked: whatever the model has selected, from hovering or
		// arrow keys, is reported.
		doSelected();
	}

	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseDragged(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {
		
		// Each move sends the pointer position to the model as a hover probe, and the repaint
		// shows the new state.
		model.probeItemMouseStatus(e.getPoint(), OItemPaneModel.MouseDetectType.HOVER);
		
		repaint();
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// Selection moves when the key is released, not when it is pressed.
		keyChange(e);
	}

	/**
	 * 按下上下键
	 * @param e
	 */
	private void keyChange(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			// Passing true moves the selection down and false moves it up.
			model.setSelectedItem(true);
		} else if (e.getKeyCode() == KeyEvent.VK_UP) {
			model.setSelectedItem(false);
		}
	}
	
	/**
	 * 按下上下键
	 * @param isDown
	 */
	public void setSelectedItem(boolean isDown) {
		model.setSelectedItem(isDown);
	}

	/**
	 * 添加分类选择监听器
	 */
	public void addAnnoTypeSelectionListener(AnnoTypeSelectionListener listener) {
		listeners.add(listener);
	}
	
	public void removeAnnoTypeSelectionListener(AnnoTypeSelectionListener listener) {
		listeners.remove(listener);
	}

	public void fireAnnotypeSelected(OAnnoTypePaneModel.ItemData item) {
		for (int i = 0; i < listeners.size(); i ++) {
			// A new event is built for each listener, carrying the item's name and the model's
			// current text.
			listeners.get(i).annotypeItemClicked(new AnnoTypeSelectionEvent(item.getName(), model.getText()));
		}
	}
}
