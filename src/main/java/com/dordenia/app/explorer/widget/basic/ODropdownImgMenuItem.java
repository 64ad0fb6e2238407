/*
 * A deprecated menu item linked to an OInnerBlock, transparent and borderless with a fixed
 * preferred size of 40 by 40, and drawn by its own UI delegate. The constructor builds an
 * ODropdownMenuItemModel of type NORMENUITEM tagged with the channel type and installs it as the
 * button model, so getModel returns that same object.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.basic.plaf.ODropdownImgMenuItemUI;
import com.dordenia.framework.widget.basic.model.ODropdownMenuItemModel;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.Dimension;

import javax.swing.JMenuItem;
import javax.swing.border.EmptyBorder;

/***
 * 继承于JMenuItem，包装一层之后具备以下特性：
 * <p>提供OInnerBlock对象关联
 * <p>提供ODropdownMenuItemModel模型，为MenuItem添加基本的扩展属性
 * <p>提供ODropdownImgMenuItemUI，单独绘制。一般用于前置添加的下拉框
 */
@Deprecated
public class ODropdownImgMenuItem extends JMenuItem {

	private static final long serialVersionUID = -6497888280847098839L;
	
	/**
	 * getUIClassID returns this key, which decides the UI delegate installed for the item.
	 */
	private static final String uiClassID = "ODropdownImgMenuItemUI";
	private ODropdownMenuItemModel model;
	private OInnerBlock innerObj;
	
	public ODropdownImgMenuItem(OInnerBlock obj, ChannelType chnltype) {
		innerObj = obj;
		model = new ODropdownMenuItemModel("", ODropdownMenuItemModel.MENUTYPE.NORMENUITEM);
		model.setChnltype(chnltype);

		// init sets empty text and no icon before the custom model replaces the default one;
		// setFont then reads the font from that model, so it has to come after this step.
		super.init("", null);
		super.setModel(model);

		setOpaque(false);
		setFont(model.getFont());
		setPreferredSize(new Dimension(40, 40));
		setBorder(new EmptyBorder(0, 0, 0, 0));
	}
	
	public ODropdownMenuItemModel getModel() {
		return model;
	}
	
	public void setUI(ODropdownImgMenuItemUI ui) {
		super.setUI(ui);
	}
	
	public ODropdownImgMenuItemUI getUI() {
		return (ODropdownImgMenuItemUI) ui;
	}
	
	public String getUIClassID() {
		return uiClassID;
	}
	
    public OInnerBlock getInnerObj() {
    	return innerObj;
    }

    public void setInnerObj(OInnerBlock innerObj) {
    	this.innerObj = innerObj;
    }
	
}
