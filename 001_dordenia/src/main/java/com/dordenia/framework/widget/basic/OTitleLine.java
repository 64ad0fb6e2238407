package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OTitleLineModel;
import com.dordenia.framework.widget.basic.plaf.OTitleLineUI;

import java.awt.Color;
import java.awt.Font;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Title line whose state lives entirely in the model. Any change event from the model repaints the
 * component.
 */
public class OTitleLine extends OComponent implements ChangeListener {
	private static final String uiClassID = "OTitleLineUI";

	private static final long serialVersionUID = -6497888280847098839L;

	// The Model
	private OTitleLineModel model = new OTitleLineModel();

	public OTitleLine() {
		this(null, null);
	}

	/**
	 * Either argument may be null, and the no-argument constructor passes both as null. The
	 * listener is registered before init, so later model change events repaint this component.
	 */
	public OTitleLine(String nameText, String logoResource) {
		model.setIconPath(logoResource);
		model.setNameText(nameText);
		model.addChangeListener(this);
		init();
	}

	public void setIconPath(String logoResource) {
		model.setIconPath(logoResource);
	}
	
	public void setNameText(String nameText) {
		model.setNameText(nameText);
	}
	
	/**
	 * Reads the same model font that setStringFont writes, despite the different name.
	 */
	public Font getNameTextFont() {
		return model.getStringFont();
	}
	
	public void setStringFont(Font stringFont) {
		model.setStringFont(stringFont);
	}
	
	private void init() {
		setModel(model);
		setOpaque(false);
	}

	/**
	 * Set the model
	 * 
	 * @param model
	 */
	public void setModel(OTitleLineModel model) {
		if (model != null && model != this.model) {
			model.addChangeListener(this);
		}
		this.model = model;
	}

	/**
	 * Get the model
	 * 
	 * @return OTitleLineModel
	 */
	public OTitleLineModel getModel() {
		return model;
	}

	/**
	 * Set the UI
	 * 
	 * @param ui
	 */
	public void setUI(OTitleLineUI ui) {
		super.setUI(ui);
	}

	/**
	 * Get the UI
	 * 
	 * @return OTitleLineUI
	 */
	public OTitleLineUI getUI() {
		return (OTitleLineUI) ui;
	}

	/**
	 * Get the UIClassID
	 */
	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * Set the LineMode
	 * 
	 * @param lineMode
	 */
	public void setLineMode(OTitleLineModel.LineMode lineMode) {
		model.setLineMode(lineMode);
	}

	/**
	 * Set the text Color
	 * 
	 * @param textColor
	 */
	public void setTextColor(Color textColor) {
		model.setTextColor(textColor);
	}

	/**
	 * Set the line Color
	 * 
	 * @param lineColor
	 */
	public void setLineColor(Color lineColor) {
		model.setLineColor(lineColor);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		repaint();
	}
}
