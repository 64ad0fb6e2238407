/*
 * Holds the head images for an avatar upload in an OUploadIconGroupModel. Each setter passes its
 * image straight to the model, and the UI delegate registered in init draws from it.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OUploadIconGroupModel;
import com.dordenia.framework.widget.basic.plaf.OUploadIconGroupUI;

import java.awt.image.BufferedImage;

@SuppressWarnings("serial")
public class OUploadIconGroup extends OComponent {

    private static final String uiClassID = "OUploadIconGroupUI";

    private static final long serialVersionUID = -6497888280847098839L;

    private OUploadIconGroupModel model;

    public OUploadIconGroup() {
        init();
    }

    private void init() {
        // The component is non-opaque, so whatever lies behind shows through the areas the UI does
        // not paint.
        setOpaque(false);
        model = new OUploadIconGroupModel();
        setModel(model);
        model.addChangeListener(getUI());
    }

    public void setModel(OUploadIconGroupModel model) {
        this.model = model;
    }

    /**
     * Get the model
     * 
     * @return OUploadIconGroupModel
     */
    public OUploadIconGroupModel getModel() {
        return model;
    }

    /**
     * Set the ui
     * 
     * @param ui
     */
    public void setUI(OUploadIconGroupUI ui) {
        super.setUI(ui);
    }

    /**
     * Get the ui
     * 
     * @return OUploadIconGroupUI
     */
    public OUploadIconGroupUI getUI() {
        return (OUploadIconGroupUI) ui;
    }

    /**
     * Get the UIClassID
     */
    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * OUploadIcon.setWholeImage calls this with the cut image, or with null to clear it.
     */
    public void setBufferImageHead(BufferedImage bufferImageHead) {
        model.setBufferImageHead(bufferImageHead);
    }

    public void setBufferImageBigHead(BufferedImage bufferImageBigHead) {
        model.setBufferImageBigHead(bufferImageBigHead);
    }

    public void setBufferImageMidHead(BufferedImage bufferImageMidHead) {
        model.setBufferImageMidHead(bufferImageMidHead);
    }

    public void setBufferImageSmallHead(BufferedImage bufferImageSmallHead) {
        model.setBufferImageSmallHead(bufferImageSmallHead);
    }
}
