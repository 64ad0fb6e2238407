/*
 * Shows an optional icon and a line of text as two JLabels on a transparent panel, placed by the
 * rectangles and styled by the font and colour of an OTipPanelModel built from the constructor
 * arguments. The two-argument constructor does all the setup, and the other constructors pass null
 * for whatever they omit. setText and setImage write to the model first, then copy the model's
 * rectangle and value back into the matching label. Each change event from the model triggers a
 * repaint.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OTipPanelModel;
import com.dordenia.framework.widget.basic.plaf.OTipPanelUI;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OTipPanel extends JPanel  implements ChangeListener{
	private static final String uiClassID = "OTipPanelUI";
	private OTipPanelModel model;
	private JLabel label;
	private JLabel labelIcon;

	public OTipPanel() {
		this(null, null);
	}

	public OTipPanel(String text){
		this(text, null);
	}

	public OTipPanel(Image image){
		this(null, image);
	}

	public OTipPanel( String text, Image image){
		// With no layout manager, the labels keep the bounds set from the model.
		setLayout(null);
		setOpaque(false);
		model = new OTipPanelModel(text, image);
		model.addChangeListener(this);

		label = new JLabel();
		label.setText(model.getText());
		label.setFont(model.getFontText());
		label.setForeground(model.getColorText());
		label.setBounds(model.getRectText());
		labelIcon = new JLabel();
		labelIcon.setBounds(model.getRectImage());
		if(model.getImage() != null){
			labelIcon.setIcon(new ImageIcon(image)); // 图标
		}
		add(labelIcon);
		add(label);
	}

	public OTipPanelUI getUI() {
		return (OTipPanelUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public OTipPanelModel getModel() {
		return model;
	}

	public void setModel(OTipPanelModel model) {
		this.model = model;
	}

	public void setText(String text) {
		this.model.setText(text);
		label.setBounds(model.getRectText());
		label.setText(model.getText());
	}

	public void setImage(Image image) {
		// A null image is ignored and leaves the current icon as it is.
		if(image != null){
			this.model.setImage(image);
			labelIcon.setBounds(model.getRectImage());
			labelIcon.setIcon(new ImageIcon(this.model.getImage()));
		}
	}

	public Dimension getDefaultSize() {
		return model.getDefaultDimension();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	public JLabel getLabel() {
		return label;
	}
}
