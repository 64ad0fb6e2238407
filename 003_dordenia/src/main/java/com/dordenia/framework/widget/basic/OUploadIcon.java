/*
 * Component whose image state lives in an OUploadIconModel, with mouse and motion events handled
 * by an OUploadIconController bound to the same model and to this component. setWholeImage stores
 * the image and its size in the model, then hands the model's cut image, or null, to the linked
 * OUploadIconGroup as its head image. For that reason setoUploadIconGroup must be called before
 * the first setWholeImage.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.controller.OUploadIconController;
import com.dordenia.framework.widget.basic.model.OUploadIconModel;
import com.dordenia.framework.widget.basic.plaf.OUploadIconUI;

import java.awt.image.BufferedImage;

public class OUploadIcon extends OComponent{

	private static final String uiClassID = "OUploadIconUI";

	private static final long serialVersionUID = -6497888280847098839L;

	private OUploadIconModel model;
	
	private OUploadIconController controller;
	
	private OUploadIconGroup oUploadIconGroup;
	
	
	/**
	 * Panel passed to the constructor; it is never reassigned and is exposed through getOwner.
	 */
	private OUploadIconPanel owner;
	
	
	public OUploadIcon(OUploadIconPanel owner){
		init(owner);
	}

	private void init(OUploadIconPanel owner){
		model = new OUploadIconModel();
		setModel(model);
		controller = new OUploadIconController(model);
		controller.setComp(this);
		this.owner = owner;
		setOpaque(false);
		// Registers the UI delegate for model changes; getUI casts the installed delegate, so the
		// look and feel must map the OUploadIconUI id to an OUploadIconUI.
		model.addChangeListener(getUI());
		addMouseListener(controller);
		addMouseMotionListener(controller);
	}

	public void setModel(OUploadIconModel model) {
		this.model = model;
	}

	public OUploadIconModel getModel() {
		return model;
	}

	public void setUI(OUploadIconUI ui) {
		super.setUI(ui);
	}
	@Override
	public OUploadIconUI getUI() {
		return (OUploadIconUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}
	
	public void setWholeImage(BufferedImage wholeImage,int width,int height) {
		model.setWholeImage(wholeImage, width, height);
		if(null != model.getCutImage()){
			oUploadIconGroup.setBufferImageHead(model.getCutImage());
		}else{
			oUploadIconGroup.setBufferImageHead(null);
		}
	}

	public OUploadIconGroup getoUploadIconGroup() {
		return oUploadIconGroup;
	}

	public void setoUploadIconGroup(OUploadIconGroup oUploadIconGroup) {
		this.oUploadIconGroup = oUploadIconGroup;
	}

	public OUploadIconPanel getOwner() {
		return owner;
	}
	
}
