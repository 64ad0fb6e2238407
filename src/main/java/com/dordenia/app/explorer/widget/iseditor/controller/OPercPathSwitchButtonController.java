/*
 * Drives the look and behaviour of a path switch button from mouse events, and each handler does
 * nothing while the model reports it is disabled. Moving, pressing and releasing swap the model's
 * image between its default, hover and pressed versions according to whether the point lies in the
 * model's image rectangle, then repaint. A click inside that rectangle notifies the component's
 * listeners, refills the popup with just the switch pane, and opens it at the component's origin.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchButton;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.framework.widget.basic.event.OPathSwitchButtonMouseEvent;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class OPercPathSwitchButtonController extends MouseAdapter {
	
	private OPercPathSwitchButton comp;
	private OPercPathSwitchButtonModel model;
	
	public OPercPathSwitchButtonController(OPercPathSwitchButton comp){
		
		this.comp = comp;
		this.model = comp.getButtonModel();
		
	}
	
	public void mouseClicked(MouseEvent e) {
		
		if( !model.isEnable())
			return;
		
		if(model.getImageRect().contains(e.getPoint()) ){
			
			OPathSwitchButtonMouseEvent obj = new OPathSwitchButtonMouseEvent(this);
			
			comp.fireOPathSwitchButtonMouseListeners(obj);
			
			comp.getPop().removeAll();
			
			comp.getPop().add(comp.getSwitchPane());
			
			// Stores the button model's current path list under the current row in the show-name
			// map, which the pane controller later reads back by row when a label is clicked.
			model.getShowName().put(model.getCurrent(), model.getShowPahes());
			
			comp.getPop().show(comp,0,0);
		}
		
	}
	
	public void mouseMoved(MouseEvent e) {
		
		if( !model.isEnable())
			return;
		
		if(model.getImageRect().contains(e.getPoint())){
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			model.setImage(model.getImageHover());
		}else {
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			model.setImage(model.getImageDefault());
		}
		
		comp.repaint();
		
	}
	
	public void mousePressed(MouseEvent e) {
		
		if( !model.isEnable())
			return;
		
		if(model.getImageRect().contains(e.getPoint()))
			model.setImage(model.getImagePress());
		
		comp.repaint();
		
	}
	
	public void mouseReleased(MouseEvent e) {
		
		if( !model.isEnable())
			return;
		
		// Release always restores the default image, even when the pointer has left the image
		// rectangle.
		model.setImage(model.getImageDefault());
		
		comp.repaint();
		
	}
	
	
}
