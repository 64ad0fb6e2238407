/*
 * Extends AWT's ActionEvent to carry one extra parameter object alongside the usual source, id and
 * command.
 */
package com.dordenia.tool.image.event;

import java.awt.event.ActionEvent;

/**
 * 覆写ActionEvent，只为了传递参数
 */
public class ImageActionEvent extends ActionEvent {

	/**
	 * Set only by the constructor and never changed afterwards.
	 */
	private Object param; 
	
	public ImageActionEvent(Object source, Object param,int id, String command) {		
		super(source, id, command);
		this.param = param;
	}
	
	public Object getParam() {
		return param;
	}

}
