/*
 * Shows a row of selectable elements with an indicator bar and turns mouse clicks into selections.
 * The panel listens to its own model, whose setters call back into typeSwitchModelChange. A layout
 * change there recomputes the minimum size and the element positions; a selection change updates
 * the click flags and the bar, then notifies action listeners. Resizing enforces the minimum size
 * and lays the elements out again, and painting is left to the OTypeSwitchButtonUI delegate.
 */
package com.dordenia.app.query.widget;

import com.dordenia.app.query.widget.model.TypeSwitchModel;
import com.dordenia.app.query.widget.plaf.OTypeSwitchButtonUI;
import com.dordenia.framework.widget.basic.element.TypeSwitchElement;
import com.dordenia.framework.widget.basic.event.TypeSwitchModelEvent;
import com.dordenia.framework.widget.basic.event.TypeSwitchModelListener;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

import javax.swing.JPanel;

public class OTypeSwitchButton extends JPanel implements TypeSwitchModelListener,ComponentListener,MouseListener,MouseMotionListener{
	
	/**
	 * Key that Swing's UIManager uses to look up this component's look-and-feel delegate.
	 */
	private static final String uiClassID = "OTypeSwitchButtonUI";

	private TypeSwitchModel model;
	
	public OTypeSwitchButton() {
		super();
		setOpaque(false);
		model = new TypeSwitchModel();
		initController();
	}
	
	private void initController(){
		addMouseListener(this);
		addComponentListener(this);
		addMouseMotionListener(this);
		model.addTypeSwitchModelListener(this);
	}
	
	public void setUI(OTypeSwitchButtonUI ui){
		super.setUI(ui);
	}
	
	@Override
	public OTypeSwitchButtonUI getUI(){
		return (OTypeSwitchButtonUI)ui;
	}

	@Override
	public String getUIClassID(){
		return uiClassID;
	}
	
	@Override
	public void typeSwitchModelChange(TypeSwitchModelEvent event) {
		String type = event.getType();
		if(type.equals("selectedEle")) {
			// Action ID 1 carries the selected element's command; flags and bar are updated before
			// firing, so listeners see the new selection already applied.
			ActionEvent e = new ActionEvent(this,1, model.getSelectedEle().getCommand());
			model.resetElementsClick();
			model.resetRect();
			
			model.fireActionListeners(e);
		} else if (type.equals("elements")) {
			// Minimum size is recomputed before positions because resetEleLocation compares
			// against the new minimums; initRect then re-anchors the bar under the first element.
			resetMinSize();
			resetEleLocation();
			model.initRect();
		} else if (type.equals("lineSize")) {
			resetMinSize();
			resetEleLocation();
			model.initRect();
		} else if (type.equals("margin")) {
			resetMinSize();
			resetEleLocation();
			model.initRect();
		} else if (type.equals("lineSpace")) {
			resetMinSize();
			resetEleLocation();
			model.initRect();
		}
	}
	
	private void resetMinSize(){
		List<TypeSwitchElement> elements = model.getElements();
		if(elements == null || elements.isEmpty()) {
			return;
		}
		
		// Example: margin 4, minSpace 8 and widths 40, 50, 60 give 4+40+8+50+8+60+4 = 174, stored
		// as 175; minimum height stacks bar thickness, bar gap and the last element's height.
		int minWidth = model.getMargin();
		for(int i = 0; i < elements.size(); i++) {
			if(i == 0) {
				minWidth = minWidth + elements.get(i).getRect().width;
			} else {
				minWidth = minWidth + model.getMinSpace() + elements.get(i).getRect().width;
			}
			
			if(i == elements.size()-1) {
				minWidth = minWidth + model.getMargin();
			}
		}
		
		model.setMinWidth(minWidth+1);
		
		TypeSwitchElement ele = elements.get(elements.size() - 1);
		int minHeight = model.getLineSize() + model.getLineSpace() + ele.getHeight();
		model.setMinHegith(minHeight);
		
	}
	
	private void resetEleLocation(){
		int y = 0;
		List<TypeSwitchElement> elements = model.getElements();
		if(elements == null || elements.isEmpty()) {
			return;
		}

		// Elements are centred vertically only when the panel is taller than its minimum;
		// otherwise they stay at y = 0.
		if(getHeight()>model.getMinHegith()){
			y = (getHeight()-elements.get(0).getHeight())/2;
		} 
		
		// spread the elements evenly over the available width
		if(getWidth() >= model.getMinWidth() && elements.size() > 1) {
			int elementsWidth = 0;
			for(int i = 0; i < elements.size(); i++) {
				elementsWidth += elements.get(i).getRect().width; 
			}
			
			// Example: width 300, element widths summing to 150 and margin 4 give (300-150-8)/2 =
			// 71, placing elements at x = 4, 115 and 236; a narrower panel or a single element
			// keeps the previous space.
			int space = (getWidth() - elementsWidth - 2*model.getMargin()) / (elements.size()-1);
			model.setSpace(space);
		}
		
		int x = model.getMargin();
		for(int i = 0; i < elements.size(); i++) {
			elements.get(i).setX(x);
			if(i == elements.size() - 1) {
				elements.get(i).setX(x);
			}
			elements.get(i).setY(y);
			x = x + model.getSpace() + elements.get(i).getRect().width; 	
		}
		
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		// Grows the panel back to the stored minimum width and height before laying out again.
		if(model.getMinWidth() > getWidth()){
			setSize(model.getMinWidth(), getHeight());
		}
		
		if(model.getMinHegith() > getHeight()){
			setSize(getWidth(), model.getMinHegith());
		}
		
		resetEleLocation();
		
		model.initRect();
		repaint();
	}

	@Override
	public void componentMoved(ComponentEvent e) {}

	@Override
	public void componentShown(ComponentEvent e) {}

	@Override
	public void componentHidden(ComponentEvent e) {}

	@Override
	public void mouseClicked(MouseEvent e) {
		Point p = e.getPoint();
		TypeSwitchElement selectedEle = model.getSelectedEle(p);
		if(selectedEle != null){
			// A click on the current element does nothing; otherwise setSelectedEle fires a
			// selectedEle event that runs typeSwitchModelChange and the action listeners before
			// this returns.
			if(!selectedEle.isClick()){
				selectedEle.setClick(true);
				model.setSelectedEle(selectedEle);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				repaint();
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) { }

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mouseDragged(MouseEvent e) {	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		TypeSwitchElement selectedEle = model.getSelectedEle(p);
		// Hand cursor only over an element that is not already clicked.
		if(selectedEle != null  && !selectedEle.isClick()){
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		repaint();
	}

	public TypeSwitchModel getModel() {
		return model;
	}
	
	
}
