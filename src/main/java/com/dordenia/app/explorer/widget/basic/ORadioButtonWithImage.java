package com.dordenia.app.explorer.widget.basic;

import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A radio choice of a contact: its name, with its portrait and mobile number beside it.
 */
public class ORadioButtonWithImage extends ORadioButton {

    private final String name;
    private Image image;
    private String mobileno;

    public ORadioButtonWithImage(String name) {
        super(name);
        this.name = name;
    }

    /** The portrait, drawn after the text. */
    public void setImage(Image image) {
        this.image = image;
        revalidate();
        repaint();
    }

    /** The mobile number, shown after the name. */
    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
        setText(mobileno == null || mobileno.isEmpty() ? name : name + "  " + mobileno);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (image != null) {
            d = new Dimension(d.width + image.getWidth(null) + 8, Math.max(d.height, image.getHeight(null)));
        }
        return d;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            int w = image.getWidth(null);
            g.drawImage(image, getWidth() - w, (getHeight() - image.getHeight(null)) / 2, null);
        }
    }
}
