/*
 * Adds an ingredients image to the shared line-pane model; it is loaded from the local image set
 * at construction and can be replaced through its setter.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;

/**
 * 自制菜肴栏模板
 *
 */
public class OIngredientPaneModel extends OLinePlusPaneModel{

	private Image imageIngre=UIAdapterUtil.getInstance().getLocalImage("/isEditor/content/ingredients.png");

	public Image getImageIngre() {
		return imageIngre;
	}

	public void setImageIngre(Image imageIngre) {
		this.imageIngre = imageIngre;
	}
	
	

}
