/*
 * Toggle switch built on JToggleButton whose on/off state lives in an OSwitchButtonModel instead
 * of the superclass's button model, with painting done by an OSwitchButtonUI delegate. Its
 * preferred size comes from global base sizes read through UIAdapterUtil before the model is
 * created. A click inverts the flag, and a horizontal drag of more than 20 pixels sets it on
 * (rightward) or off (leftward); each such user change fires a SwitchButtonEvent to registered
 * listeners and marks the data as changed for DataChangeChecker. setSelected changes the flag
 * without firing listeners or marking a change.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.SwitchButtonEvent;
import com.dordenia.framework.widget.basic.event.SwitchButtonListener;
import com.dordenia.framework.widget.basic.model.OSwitchButtonModel;
import com.dordenia.framework.widget.basic.plaf.OSwitchButtonUI;
import com.dordenia.framework.widget.util.DataChangeChecker;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToggleButton;

/*
 *
 * 功能：开关按钮
 */
public class OSwitchButton extends JToggleButton implements MouseListener,
		MouseMotionListener,DataChangeChecker {

	private static final String uiClassID = "OSwitchButtonUI";

	private OSwitchButtonModel switchButtonModel;

	private List<SwitchButtonListener> switchListeners = new ArrayList<SwitchButtonListener>();

	// 开始拖拽点
	private Point startPoint;
	/**
	 * 标记数据是否改变
	 */
	private boolean isDataChange = false;

	private UIAdapterUtil adapter;
	private int switchBtnW;
	private int switchBtnH;

	/**
	 * The sizes must be read before init, which uses them for the preferred size.
	 */
	public OSwitchButton() {
		adapter = UIAdapterUtil.getInstance();
 		this.switchBtnW = adapter
				.getGlobalBaseSize("SWITCH_BUTTON_WIDTH");
		this.switchBtnH = adapter
				.getGlobalBaseSize("SWITCH_BUTTON_HEIGHT");
		init();
	}

	/**
	 * With mark false the model is built from the given text; with mark true the text is ignored
	 * and the default model is used. Both paths set the same preferred size and mouse listeners.
	 */
	public OSwitchButton(boolean mark, String[] text) {
		adapter = UIAdapterUtil.getInstance();
		this.switchBtnW = adapter
				.getGlobalBaseSize("SWITCH_BUTTON_WIDTH");
		this.switchBtnH = adapter
				.getGlobalBaseSize("SWITCH_BUTTON_HEIGHT");
		if (!mark) {
			this.setPreferredSize(new Dimension(switchBtnW, switchBtnH));
			this.switchButtonModel = new OSwitchButtonModel(text);
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
		} else {
			init();
		}
	}

	private void init() {
		setPreferredSize(new Dimension(switchBtnW, switchBtnH));
		this.switchButtonModel = new OSwitchButtonModel();
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}

	public void setSwitchText(String[] text){
		this.switchButtonModel.setSwitchButtonText(text);
	}

	public void setUI(OSwitchButtonUI ui) {
		super.setUI(ui);
	}

	public OSwitchButtonUI getUI() {
		return (OSwitchButtonUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public OSwitchButtonModel getSwitchButtonModel() {
		return switchButtonModel;
	}

	public void setSwitchButtonModel(OSwitchButtonModel switchButtonModel) {
		this.switchButtonModel = switchButtonModel;
	}

	public void addSwitchButtonListener(SwitchButtonListener listener) {
		switchListeners.add(listener);
	}

	@Override
	public void mouseClicked(MouseEvent e) {

		if (!this.isEnabled()) {
			return;
		}

		if (e.isMetaDown()) {
			return;
		}
		// The contains check requires the click point to lie inside the bounds; the flag is then
		// inverted and listeners receive the new value.
		if (this.contains(e.getPoint())) {
			boolean flag = switchButtonModel.isSwitchFlag();
			if (flag) {
				switchButtonModel.setSwitchFlag(false);
			} else {
				switchButtonModel.setSwitchFlag(true);
			}
			fireSwitchButtonChange(new SwitchButtonEvent(switchButtonModel
					.isSwitchFlag()));
			this.repaint();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		startPoint = e.getPoint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

		if (!this.isEnabled()) {
			return;
		}

		this.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public void setSelected(boolean selected){
		switchButtonModel.setSwitchFlag(selected);
		this.repaint();
	}

	/**
	 * Falls back to the superclass state whenever switchButtonModel is null, such as before a
	 * constructor has assigned it or after setSwitchButtonModel(null).
	 */
	@Override
	public boolean isSelected() {
		return switchButtonModel != null ? switchButtonModel.isSwitchFlag() : super.isSelected();
	}

	@Override
	public void mouseDragged(MouseEvent e) {

		if (!this.isEnabled()) {
			return;
		}

		if (e.isMetaDown()) {
			return;
		}

		// startPoint comes from the last mousePressed. With a start x of 10, a drag to x 35
		// (difference 25) turns the switch on, while a drag to x 25 (difference 15) changes
		// nothing. The event fires on every drag event past the threshold, so one long drag can
		// notify listeners many times with the same value.
		Point dragPoint = e.getPoint();
		if (dragPoint.getX() - startPoint.getX() > 20) {
			switchButtonModel.setSwitchFlag(true);
			fireSwitchButtonChange(new SwitchButtonEvent(switchButtonModel
					.isSwitchFlag()));
			this.repaint();
		} else if (startPoint.getX() - dragPoint.getX() > 20) {
			switchButtonModel.setSwitchFlag(false);
			fireSwitchButtonChange(new SwitchButtonEvent(switchButtonModel
					.isSwitchFlag()));
			this.repaint();
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * isDataChange is set after all listeners have run and is never reset in this class, so
	 * isDataChanged stays true once any user change has happened.
	 */
	public void fireSwitchButtonChange(SwitchButtonEvent e) {
		for (SwitchButtonListener l : switchListeners) {
			l.switchButtonChange(e);
		}
		isDataChange = true;
	}

	@Override
	public boolean isDataChanged() {
		return isDataChange;
	}
}
