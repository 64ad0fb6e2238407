/*
 * Holds an image for an avatar upload. Its mouse and motion events go to an OUploadIconController
 * built on the same OUploadIconModel, and its UI delegate is registered for that model's changes.
 * setWholeImage gives the model a new image and size, then passes the model's cut image, or null
 * when there is none, to the linked OUploadIconGroup, so setoUploadIconGroup must be called first.
 * The owning OUploadIconPanel is kept for getOwner.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.controller.OUploadIconController;
import com.dordenia.framework.widget.basic.model.OUploadIconModel;
import com.dordenia.framework.widget.basic.plaf.OUploadIconUI;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;

/**
 * <p>
 * OUploadIcon
 * </p>
 * 
 * <pre>
 * 用户上传头像--弹出头像选择窗
 * </pre>
 * 
 *
 */
@SuppressWarnings("serial")
public class OUploadIcon extends OComponent implements ComponentListener {

    private static final String uiClassID = "OUploadIconUI";

    private static final long serialVersionUID = -6497888280847098839L;

    // The Model
    private OUploadIconModel model;

    // The Controller
    private OUploadIconController controller;

    private OUploadIconGroup oUploadIconGroup;

    private OUploadIconPanel owner;

    private int width;
    private int height;

    public OUploadIcon(OUploadIconPanel owner) {

        init(owner);
    }

    /**
     * Initialize the Components
     * 
     * @param owner
     */
    private void init(OUploadIconPanel owner) {
        model = new OUploadIconModel();
        setModel(model);
        controller = new OUploadIconController(model);
        // The controller keeps a reference back to this component.
        controller.setComp(this);
        this.owner = owner;

        setOpaque(false);

        // Add listener
        model.addChangeListener(getUI());
        this.addMouseListener(controller);
        this.addMouseMotionListener(controller);
    }

    /**
     * Set the model
     * 
     * @param model
     */
    public void setModel(OUploadIconModel model) {
        this.model = model;
    }

    /**
     * Get the model
     * 
     * @return OUploadIconModel
     */
    public OUploadIconModel getModel() {
        return model;
    }

    /**
     * Set the ui
     * 
     * @param ui
     */
    public void setUI(OUploadIconUI ui) {
        super.setUI(ui);
    }

    /**
     * Get the ui
     * 
     * @return OUploadIconUI
     */
    public OUploadIconUI getUI() {
        return (OUploadIconUI) ui;
    }

    /**
     * Get the UIClassID
     */
    public String getUIClassID() {
        return uiClassID;
    }

    public void setWholeImage(BufferedImage wholeImage, int width, int height) {
        model.setWholeImage(wholeImage, width, height);
        // Passing null when there is no cut image clears the group's head rather than leaving the
        // earlier one in place.
        if (model.getCutImage() != null) {
            oUploadIconGroup.setBufferImageHead(model.getCutImage());
        } else {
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

    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {

    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

}
