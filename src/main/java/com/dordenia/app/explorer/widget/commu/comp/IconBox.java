/*
 * Shows one image at its own pixel size: setValue stores it and resizes the label, and paint draws
 * it at the top-left corner.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

public class IconBox extends JLabel {
    private BufferedImage image;

    /**
     * The image must not be null, because its width and height are read straight away to size the
     * label.
     */
    public void setValue(BufferedImage image) {
        this.image = image;
        setSize(this.image.getWidth(), this.image.getHeight());
    }

    @Override
    public void paint(Graphics g) {
        OriPainter.drawImage(g, this.image, 0, 0);
    }
}
