/*
 * Menu entry drawn by the UI delegate registered under the "ODropdownMenuUI" class ID, which getUI
 * casts to its concrete type.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.ODropdownMenuItemModel;
import com.dordenia.framework.widget.basic.plaf.ODropdownMenuUI;

import java.awt.Dimension;

import javax.swing.border.EmptyBorder;

public class ODropdownMenu extends OBasicMenu {
	private static final long serialVersionUID = -6497888280847098839L;
	private static final String uiClassID = "ODropdownMenuUI";
	public ODropdownMenu() {
		// Both constructors install a dropdown item model of the normal item type through
		// super.setModel, then make the menu transparent with a one-pixel empty border and a
		// preferred size of 220 by 45.
		model = new ODropdownMenuItemModel("", ODropdownMenuItemModel.MENUTYPE.NORMENUITEM);
		super.setModel(model);
		setOpaque(false);
		setBorder(new EmptyBorder(1, 1, 1, 1));
		setPreferredSize(new Dimension(220, 45));
	}
	public ODropdownMenu(String menutext) {
		super(menutext);
		model = new ODropdownMenuItemModel(menutext,ODropdownMenuItemModel.MENUTYPE.NORMENUITEM);
		super.setModel(model);
		setOpaque(false);
		setBorder(new EmptyBorder(1, 1, 1, 1));
		setPreferredSize(new Dimension(220, 45));
	}
	public void setUI(ODropdownMenuUI ui) {
		super.setUI(ui);
	}
	@Override
	public ODropdownMenuUI getUI() {
		return (ODropdownMenuUI) ui;
	}
	@Override
	public String getUIClassID() {
		return uiClassID;
	}
}
