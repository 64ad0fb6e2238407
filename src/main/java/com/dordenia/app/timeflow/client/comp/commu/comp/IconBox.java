/*
 * A label that paints only its stored image at the top-left, after setValue has sized the label to
 * that image.
 */
package com.dordenia.app.timeflow.client.comp.commu.comp;

import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

public class IconBox extends JLabel {

    private BufferedImage image;

    public IconBox() {
    }

    public void setValue(BufferedImage image) {
        this.image = image;
        setSize(this.image.getWidth(), this.image.getHeight());
    }

    public void paint(Graphics g) {
        OriPainter.drawImage(g, this.image, 0, 0);
    }

}
