/*
 * A focusable waiting panel that keeps its tip text in an OWaitingModel and leaves its look to the
 * delegate named by uiClassID. It holds a 40 by 40 OWaitCycle child under a null layout and has a
 * minimum size of 400 by 70. It registers itself as its own mouse, mouse-motion and key listener,
 * and every handler is empty, so receiving these events has no effect in this class.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OWaitingModel;
import com.dordenia.framework.widget.basic.plaf.OWaitingUI;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

public class OWaiting extends JPanel implements MouseInputListener, KeyListener {
	
	private static final String uiClassID = "OWaitingUI";
	
	/**
	 * focusable, can receive key event
	*/
	public boolean isFocusTraversable(){
		return true;
	}
	/**
	 * @return ui
	*/
	@Override
	public OWaitingUI getUI() {
		return (OWaitingUI) ui;
	}

	/**
	 * @param ui
	*/
	public void setUI(OWaitingUI ui) {
		super.setUI(ui);
	}

	/**
	 * add a ui resource classid
	*/
	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * model
	*/
	private OWaitingModel model;
	
	/**
	 * @return model
	*/
	public OWaitingModel getModel() {
		return model;
	}

	/**
	 * @param model
	*/
	public void setModel(OWaitingModel model) {
		this.model = model;
	}
	
	/**
	 * @param tips
	*/
	public OWaiting(String tips){
		this.setOpaque(false);
		init(tips);
	}

	/**
	 * @param tips
	*/
	private void init(String tips){
		// With the null layout, the spinner keeps the size set here and is not resized by the
		// panel.
		this.setModel(new OWaitingModel(tips));
		
		icon= new OWaitCycle();
		icon.setSize(new Dimension(40, 40));
		this.add(icon);
		this.setLayout(null);
		this.setMinimumSize(new Dimension(400, 70));
		
		this.setFocusable(true);
		this.requestFocus();
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addKeyListener(this);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
		
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
		
	}
	
	/**
	 * setIcon replaces only this reference; the spinner added in init stays in the panel.
	 */
	private OWaitCycle icon;

	public OWaitCycle getIcon() {
		return icon;
	}

	public void setIcon(OWaitCycle icon) {
		this.icon = icon;
	}
	
	
}
