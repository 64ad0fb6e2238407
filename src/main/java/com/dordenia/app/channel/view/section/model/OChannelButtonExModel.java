/*
 * Adds four background images to the button model, one each for the normal, hover, pressed and
 * disabled states, held through plain getters and setters.
 */
package com.dordenia.app.channel.view.section.model;

import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.image.BufferedImage;

public class OChannelButtonExModel extends OButtonExModel {
    /**
     * All four images stay null until set; this class never loads them and never picks which one
     * to draw.
     */
    private BufferedImage btnBgNormalImage;
    private BufferedImage btnBgHoverImage;
    private BufferedImage btnBgPressedImage;
    private BufferedImage btnBgDisabledImage;

    public OChannelButtonExModel(ButtonLevel level, ButtonUsage scenario, String text) {
        super(level, scenario, text);
    }

    public BufferedImage getBtnBgDisabledImage() {
        return btnBgDisabledImage;
    }

    public void setBtnBgDisabledImage(BufferedImage btnBgDisabledImage) {
        this.btnBgDisabledImage = btnBgDisabledImage;
    }

    public BufferedImage getBtnBgHoverImage() {
        return btnBgHoverImage;
    }

    public void setBtnBgHoverImage(BufferedImage btnBgHoverImage) {
        this.btnBgHoverImage = btnBgHoverImage;
    }

    public BufferedImage getBtnBgNormalImage() {
        return btnBgNormalImage;
    }

    public void setBtnBgNormalImage(BufferedImage btnBgNormalImage) {
        this.btnBgNormalImage = btnBgNormalImage;
    }

    public BufferedImage getBtnBgPressedImage() {
        return btnBgPressedImage;
    }

    public void setBtnBgPressedImage(BufferedImage btnBgPressedImage) {
        this.btnBgPressedImage = btnBgPressedImage;
    }
}
