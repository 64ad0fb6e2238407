/*
 * Adds a remind image to the shared line-pane model; it is loaded from the local image set when
 * the model is constructed and can be replaced through its setter.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;

/**
 * 随办栏模板
 *
 */
public class OFollowMatterPaneModel extends OLinePlusPaneModel{

	private Image imageTime=UIAdapterUtil.getInstance().getLocalImage("/isEditor/content/remind.png");

	public Image getImageTime() {
		return imageTime;
	}

	public void setImageTime(Image imageTime) {
		this.imageTime = imageTime;
	}
	
	

}
