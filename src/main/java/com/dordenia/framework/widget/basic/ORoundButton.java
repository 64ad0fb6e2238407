/*
 * Round, transparent button panel whose colour, text, icon, position and scale live in an
 * ORoundButtonModel, while painting is left to the ORoundButtonUI delegate found through the UI
 * class ID. The panel listens to its own mouse events and moves the model's scale between three
 * levels, repainting after each change so the delegate redraws from the model.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.ORoundButtonModel;
import com.dordenia.framework.widget.basic.plaf.ORoundButtonUI;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ORoundButton extends JPanel implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = -6497888280847098839L;

	private ORoundButtonModel model;

	private static final String uiClassID = "ORoundButtonUI";

	public ORoundButton() {
		init();
	}

	/**
	 * Null layout and an empty border leave the whole bounds to the delegate, and setOpaque(false)
	 * lets the parent show through outside the round shape.
	 */
	private void init() {
		setLayout(null);
		setModel(new ORoundButtonModel());
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		setOpaque(false);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void setUI(ORoundButtonUI ui) {
		super.setUI(ui);
	}

	public ORoundButtonUI getUI() {
		return (ORoundButtonUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * Every delegating accessor and mouse handler below reads this field, so setting it to null
	 * makes them throw NullPointerException.
	 */
	public void setModel(ORoundButtonModel model) {
		this.model = model;
	}

	public ORoundButtonModel getModel() {
		return model;
	}

	public Color getBackColor() {
		return model.getBackColor();
	}

	public void setBackColor(Color backColor) {
		model.setBackColor(backColor);
	}

	public String getText() {
		return model.getText();
	}

	public void setText(String text) {
		model.setText(text);
	}

	public void setPosition(String position) {
		model.setPosition(position);
	}

	public Image getIcon() {
		return model.getIcon();
	}

	public void setIcon(Image icon) {
		model.setIcon(icon);
	}

	public void mouseClicked(MouseEvent e) {

	}

	/**
	 * Press raises the scale to 60, above the hover value of 40; release and exit both drop it to
	 * 20, so releasing while still over the button shows the resting scale until the pointer
	 * re-enters.
	 */
	public void mousePressed(MouseEvent e) {
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		model.setScale(60);
		repaint();
	}

	public void mouseReleased(MouseEvent e) {
		model.setScale(20);
		repaint();
	}

	public void mouseEntered(MouseEvent e) {
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		model.setScale(40);
		repaint();
	}

	public void mouseExited(MouseEvent e) {
		model.setScale(20);
		repaint();
	}

	public void mouseDragged(MouseEvent e) {

	}

	public void mouseMoved(MouseEvent e) {
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}
	
}
