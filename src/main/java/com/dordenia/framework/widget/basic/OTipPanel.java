/*
 * Shows a text label and an icon label positioned absolutely, with no layout manager, at
 * rectangles the OTipPanelModel computes from the text and image. The panel listens to the model
 * and repaints on its change events. Setters update the model first and then copy the recomputed
 * bounds and content onto the labels.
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

/**
 * 提示面板
 * 
 *
 */
public class OTipPanel extends JPanel implements ChangeListener{

    private static final String uiClassID = "OTipPanelUI";
    
    private OTipPanelModel model;
    
    private JLabel label;
    private JLabel labelIcon;
    
    public OTipPanel(){
        this(null,null);
    }
    
    public OTipPanel(String text){
        this(text,null);
    }
    
    public OTipPanel(Image image){
        this(null,image);
    }
    
    public OTipPanel(String text,Image image){
        // With a null layout the labels appear only where the model's rectangles put them;
        // getDefaultSize reports the matching panel size from the model.
        this.setLayout(null);
        this.setOpaque(false);
        this.model = new OTipPanelModel(text,image);
        this.model.addChangeListener(this);
        
        this.label = new JLabel();
        this.label.setText(this.model.getText());
        this.label.setFont(this.model.getFontText());
        this.label.setForeground(this.model.getColorText());
        this.label.setBounds(this.model.getRectText());
        
        this.labelIcon = new JLabel();
        this.labelIcon.setBounds(this.model.getRectImage());
        if(this.model.getImage() != null){
            this.labelIcon.setIcon(new ImageIcon(image)); 
        }
        this.add(this.labelIcon);
        this.add(this.label);
    }
    
    public OTipPanelUI getUI(){
        return (OTipPanelUI) ui;
    }
    
    @Override
    public String getUIClassID() {
        return uiClassID;
    }
    
    public OTipPanelModel getModel(){
        return this.model;
    }

    public void setModel(OTipPanelModel model){
        // The new model gets this panel as a listener, and every label property is reapplied from
        // it before repainting.
        this.model = model;
        this.model.addChangeListener(this);
        this.label.setText(this.model.getText());
        this.label.setFont(this.model.getFontText());
        this.label.setForeground(this.model.getColorText());
        this.label.setBounds(this.model.getRectText());
        this.labelIcon.setBounds(this.model.getRectImage());
        // Unlike setImage, this clears the icon when the new model has no image.
        this.labelIcon.setIcon(this.model.getImage() != null ? new ImageIcon(this.model.getImage()) : null);
        this.repaint();
    }
    
    public void setText(String text){
        this.model.setText(text);
        // Bounds are read after the model takes the new text, so the label is sized for it.
        this.label.setBounds(this.model.getRectText());
        this.label.setText(this.model.getText());
    }
    
    public void setImage(Image image){
        // A null image is ignored, so the current icon stays.
        if(image!=null){
            this.model.setImage(image);
            this.labelIcon.setBounds(this.model.getRectImage());
            this.labelIcon.setIcon(new ImageIcon(this.model.getImage())); 
        }
    }
    
    public Dimension getDefaultSize(){
        return this.model.getDefaultDimension();
    }

    public void stateChanged(ChangeEvent e) {
        this.repaint();
    }
    
    public JLabel getLabel(){
        return label;
    }
}
