/*
 * Menu item drawn by the delegate registered as "ODropdownMenuItemUI", backed by a dropdown item
 * model that supplies its font and top-line flag. It also records the key code of the last menu
 * key event it received.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.ODropdownMenuItemModel;
import com.dordenia.framework.widget.basic.plaf.ODropdownMenuItemUI;

import java.awt.Dimension;

import javax.swing.JMenuItem;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MenuKeyEvent;

public class ODropdownMenuItem extends JMenuItem{

	/**
	 * Kept alongside the inherited model so getModel can return the narrower type without a cast.
	 */
	private ODropdownMenuItemModel model;
	private static final long serialVersionUID = -6497888280847098839L;
	private static final String uiClassID = "ODropdownMenuItemUI";
	private int keyCode;

	public ODropdownMenuItem(String menutext, ODropdownMenuItemModel.MENUTYPE menutype) {
		model = new ODropdownMenuItemModel(menutext, menutype);
		// init runs with the text before setModel replaces the model, and the font is then read
		// from the new model.
		super.init(menutext, null);
		super.setModel(model); 
		setOpaque(false);
		setFont(model.getFont());
		setPreferredSize(new Dimension(245, 45));
		setBorder(new EmptyBorder(0, 0, 0, 0));
	}
	@Override
	public ODropdownMenuItemModel getModel() {
		return model;
	}
	public void setUI(ODropdownMenuItemUI ui) {
		super.setUI(ui);
	}
	@Override
	public ODropdownMenuItemUI getUI() {
		return (ODropdownMenuItemUI) ui;
	}
	@Override
	public String getUIClassID() {
		return uiClassID;
	}
	public void setShowLine(boolean showLine){
		model.setTopLine(showLine);
	}
	public int getKeyCode() {
		return keyCode;
	}
	@Override
	public void processMenuKeyEvent(MenuKeyEvent e) {
		// Stored before default handling, so code reached during that handling can already read
		// the key through getKeyCode.
		keyCode=e.getKeyCode();
		super.processMenuKeyEvent(e);
	}
	
	
}
