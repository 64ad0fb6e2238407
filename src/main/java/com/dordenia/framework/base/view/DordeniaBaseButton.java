/*
 * A JButton that creates its own DordeniaBaseButtonModel and DordeniaBaseButtonController in each
 * constructor and exposes them through getBaseModel and getBaseController.
 */
package com.dordenia.framework.base.view;

import com.dordenia.framework.base.controller.DordeniaBaseButtonController;
import com.dordenia.framework.base.model.DordeniaBaseButtonModel;

import javax.swing.Icon;
import javax.swing.JButton;

public class DordeniaBaseButton extends JButton {

	private static final long serialVersionUID = -4521766043549923931L;
	private DordeniaBaseButtonModel model;
	private DordeniaBaseButtonController control;

    public DordeniaBaseButton(){
        model = new DordeniaBaseButtonModel();
        control = new DordeniaBaseButtonController();
    }
    	
	public DordeniaBaseButton(String text, Icon icon){
		super(text, icon);
		model = new DordeniaBaseButtonModel();
		control = new DordeniaBaseButtonController();
	}
	
	/**
	 * Separate from JButton's getModel: this model is never installed on the button, so Swing's
	 * pressed and armed state changes do not reach it.
	 */
	public DordeniaBaseButtonModel getBaseModel(){
		return model;
	}
	
	public DordeniaBaseButtonController getBaseController(){
		return control;
	}
}
