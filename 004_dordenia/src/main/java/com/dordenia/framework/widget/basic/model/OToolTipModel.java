/*
 * Bundles a tooltip's settings: a label for its content, border and background colors, font,
 * spacing and an image. Each of these defaults to UIAdapterUtil's global settings when the model
 * is constructed. getMaxWidth is not stored; it is worked out from the current frame width on
 * every call.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

import javax.swing.JLabel;

public class OToolTipModel  extends OBaseModel {
    private JLabel label;// label of content
    private Color clrBorder;//border color
    private Color clrBackground;//background color
    private Font fontTip;// font of content
    private int space;// space of component
    private Image image;// image of tip
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * The label starts empty. Spacing has no setter, so it keeps the global SPACING value for the
     * life of the model.
     */
    public OToolTipModel() {
        label = new JLabel();
        clrBorder = adapter.getGlobalColor("TEXT_DEEP_GRAY");
        clrBackground = adapter.getGlobalColor("SOFT_YELLOW");
        fontTip = adapter.getGlobalFont("DESCRIPTION_FONT");
        space = adapter.getGlobalBaseSize("SPACING");
        image = adapter.getGlobalImage("/basic/widget/input_tip.png");
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public JLabel getLabel() {
        return label;
    }

    public void setLabel(JLabel label) {
        this.label = label;
    }

    public Color getClrBorder() {
        return clrBorder;
    }

    public void setClrBorder(Color clrBorder) {
        this.clrBorder = clrBorder;
    }

    public Color getClrBackground() {
        return clrBackground;
    }

    public void setClrBackground(Color clrBackground) {
        this.clrBackground = clrBackground;
    }

    public Font getTipFont() {
        return fontTip;
    }

    public void setTipFont(Font fontTip) {
        this.fontTip = fontTip;
    }

    /**
     * Integer division of the frame width read at call time, so it follows frame resizes; a
     * 1000-pixel-wide frame gives 333.
     */
    public int getMaxWidth() {
        return UIAdapterUtil.getInstance().getFrameWidth() / 3;
    }

    public int getSpace() {
        return space;
    }
}
