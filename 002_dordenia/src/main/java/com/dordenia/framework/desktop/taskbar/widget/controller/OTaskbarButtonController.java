/*
 * Turns mouse events on a taskbar button into visual state held in its model. If all three
 * iconGroup slots are set, the code shows slot 0 at rest and after exit, slot 1 on hover and
 * release, and slot 2 while pressed. Otherwise it toggles the press and hover flags, which also
 * switch the inner background colour. A press first stops any running blink. Model setters fire
 * change events, and stateChanged turns each one into a repaint. Both setters must be called
 * before events arrive.
 */
package com.dordenia.framework.desktop.taskbar.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.desktop.taskbar.widget.model.OTaskbarButtonModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;

/***
 * OTaskbarButton控制器，负责管理OTaskbarButton和OTaskbarButtonModel交互
 * 
 */

public class OTaskbarButtonController extends DordeniaBasePanelController {
	private OTaskbarButtonModel model;
	private OTaskbarButton dordeniaTaskbarButton;

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isMetaDown()) {
			return;
		}
		// The thread reference is never cleared, so later presses call stopBlink again;
		// interrupting a finished thread has no effect.
		if (model.getBlinkThread() != null) {
			stopBlink();
		}
		// If any of the three slots is null, the button falls back to the flag-driven look.
		if (model.getIconGroup()[0] != null && model.getIconGroup()[1] != null && model.getIconGroup()[2] != null) {
			model.setIcon(model.getIconGroup()[2]);
		} else {
			model.setPress(true);
			model.setHover(false);
		}
	}

	private void stopBlink() {
		// Setting the count to BLINK_END marks the blink as finished before the thread is interrupted.
		model.setBlink(model.getBLINK_END());
		model.getBlinkThread().interrupt();
		// The third blink image, when present, is left showing once blinking stops.
		if (model.getBlinkImages()[2] != null) {
			model.setIcon(model.getBlinkImages()[2]);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isMetaDown()) {
			return;
		}
		if (model.getIconGroup()[0] != null && model.getIconGroup()[1] != null && model.getIconGroup()[2] != null) {
			model.setIcon(model.getIconGroup()[1]);
		} else {
			model.setPress(false);
			model.setHover(true);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (model.getIconGroup()[0] != null && model.getIconGroup()[1] != null && model.getIconGroup()[2] != null) {
			model.setIcon(model.getIconGroup()[1]);
		} else {
			model.setPress(false);
			model.setHover(true);
		}
		dordeniaTaskbarButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {

		if (model.getIconGroup()[0] != null && model.getIconGroup()[1] != null && model.getIconGroup()[2] != null) {
			model.setIcon(model.getIconGroup()[0]);
		} else {
			model.setPress(false);
			model.setHover(false);
		}
		// Both paths end with press and hover false, so the flags cannot stay set after the
		// pointer leaves. Each setter fires its own change event.
		model.setPress(false);
		model.setHover(false);
		dordeniaTaskbarButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void mouseMoved(MouseEvent e) {
		dordeniaTaskbarButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public void setModel(OTaskbarButtonModel model) {
		this.model = model;
	}

	public void setDordeniaTaskbarButton(OTaskbarButton dordeniaTaskbarButton) {
		this.dordeniaTaskbarButton = dordeniaTaskbarButton;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		dordeniaTaskbarButton.repaint();
	}
}
