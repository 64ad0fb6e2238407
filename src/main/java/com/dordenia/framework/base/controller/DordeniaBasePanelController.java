/*
 * Implements DordeniaBaseListener with an empty body in every method, so a subclass overrides only
 * the events it reacts to and all others are ignored. The methods cover standard AWT and Swing
 * events (mouse, action, property, change, internal frame, hierarchy, component, item, key, focus,
 * document) plus the framework's own clear, click and internal-frame events. Because every body is
 * empty, an override never needs to call super.
 */
package com.dordenia.framework.base.controller;

import com.dordenia.framework.base.event.DordeniaBaseInternalFrameEvent;
import com.dordenia.framework.base.event.DordeniaBaseObjectEvent;
import com.dordenia.framework.base.listener.DordeniaBaseListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.InternalFrameEvent;

/**
 * 面板控制器基类：DordeniaBaseListener的空实现，子类只覆盖所需的事件
 */
public class DordeniaBasePanelController implements DordeniaBaseListener {

	/**
	 * Mouse button, crossing and motion callbacks all do nothing here, so an unhandled mouse event
	 * is simply dropped.
	 */
	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
	}

	public void propertyChange(PropertyChangeEvent evt) {
	}

	public void stateChanged(ChangeEvent e) {
	}

	/**
	 * Standard Swing internal-frame callbacks; the framework's own frame events arrive through the
	 * methods below that take DordeniaBaseInternalFrameEvent.
	 */
	public void internalFrameOpened(InternalFrameEvent e) {
	}

	public void internalFrameClosing(InternalFrameEvent e) {
	}

	public void internalFrameClosed(InternalFrameEvent e) {
	}

	public void internalFrameIconified(InternalFrameEvent e) {
	}

	public void internalFrameDeiconified(InternalFrameEvent e) {
	}

	public void internalFrameActivated(InternalFrameEvent e) {
	}

	public void internalFrameDeactivated(InternalFrameEvent e) {
	}

	public void hierarchyChanged(HierarchyEvent e) {
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void itemStateChanged(ItemEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	public void insertUpdate(DocumentEvent e) {
	}

	public void removeUpdate(DocumentEvent e) {
	}

	public void changedUpdate(DocumentEvent e) {
	}

	/**
	 * One of two inputCleared overloads; a subclass must override the one whose parameter type
	 * matches the event its source sends, or the event reaches an empty body.
	 */
	public void inputCleared(InputClearEvent value) {
	}

	/**
	 * buttonClick and itemClick take the same event type, so a subclass tells them apart only by
	 * which method was called.
	 */
	public void buttonClick(DordeniaBaseObjectEvent moe) {
	}

	public void itemClick(DordeniaBaseObjectEvent moe) {
	}

	public void internalFrameMaxed(DordeniaBaseInternalFrameEvent e) {
	}

	public void internalFrameRestor(DordeniaBaseInternalFrameEvent e) {
	}

	public void internalFrameLocked(DordeniaBaseInternalFrameEvent e) {
	}

	public void internalFrameUnLocked(DordeniaBaseInternalFrameEvent e) {
	}

	/**
	 * Overload for DordeniaBaseObjectEvent; overriding only the InputClearEvent version leaves
	 * this one empty.
	 */
	public void inputCleared(DordeniaBaseObjectEvent e) {
	}
}
