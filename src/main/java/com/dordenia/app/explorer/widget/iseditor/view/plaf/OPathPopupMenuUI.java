/*
 * Popup-menu UI delegate for OPathPopupMenu. Its paint method draws nothing, so the basic popup
 * background is not painted, while Swing still paints the menu's child components.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathPopupMenu;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPathPopupMenuModel;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

public class OPathPopupMenuUI extends BasicPopupMenuUI{
	private OPathPopupMenu comp;
	private OPathPopupMenuModel model;
	
	public static ComponentUI createUI(JComponent c)
    {
        return new OPathPopupMenuUI(c);
    }
	
	public OPathPopupMenuUI(JComponent c){
		comp = (OPathPopupMenu)c;
	}
	
	@Override
	public void paint( Graphics g, JComponent c ){
	}


}
