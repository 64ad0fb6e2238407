/*
 * Paints a round button as two nested ellipses: an outer one in the background colour with the
 * model's scale as alpha, and an inner opaque one inset by a twelfth of the size on each side. A
 * centred icon, if present, and white label text go on top. The model is read again from the
 * component on every paint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORoundButton;
import com.dordenia.framework.widget.basic.model.ORoundButtonModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class ORoundButtonUI extends BasicPanelUI{

    private ORoundButton component;
    private ORoundButtonModel model;

    /**
     * create ui of panel.
     *
     * @param c componenet object.
     * @return instance of ui component object.
     */
    public static ComponentUI createUI(JComponent c) {
        return new ORoundButtonUI(c);
    }

    /**
     * constructor.
     *
     * @param c componenet object.
     */
    public ORoundButtonUI(JComponent c) {
        this.component = (ORoundButton) c;
    }

    /**
     * paint component.
     * @param g graphic
     * @param c component
     */
    @Override
    public void paint(Graphics g, JComponent c) {
//          get panel model
        model = component.getModel();

        int width = c.getWidth(), height = c.getHeight();
        // Arc sizes equal to the width and height turn the rounded rectangle into an ellipse that
        // fills the bounds.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width, height, width, height);
        Area fillArea = new Area(r2d);
        // scale becomes the alpha channel, so it must lie between 0 and 255 or the Color
        // constructor throws.
        OriPainter.fillAreaWithSingleColor(g, fillArea, new Color(model.getBackColor().getRed(),model.getBackColor().getGreen(), model.getBackColor().getBlue(), model.getScale()));
        // The inner ellipse is inset by width/12 and height/12 on each side; a 120x60 button gives
        // one at (10, 5) sized 100x50.
        r2d.setRoundRect(width/12, height/12, width - width/6, height - height/6, width - width/6, height - height/6);
        fillArea = new Area(r2d);
        OriPainter.fillAreaWithSingleColor(g, fillArea, model.getBackColor());

        if(model.getIcon() != null) {
            drawIcon(g, r2d, width, height);
        }
        drawFont(g, r2d, width, height);
    }

    public void  drawIcon(Graphics g, RoundRectangle2D r2d, int width, int height){
        int x = (component.getWidth() - model.getIcon().getWidth(null)) / 2;
        int y =  (component.getHeight() - model.getIcon().getHeight(null)) / 2;
        // The icon must be a BufferedImage for this cast to succeed.
        OriPainter.drawImage(g, (BufferedImage) model.getIcon(), x, y);
    }

    public void drawFont(Graphics g, RoundRectangle2D r2d, int width, int height){
        // For "top" the label area becomes (width/3, width/2, width/3, height/3), so a 90x90
        // button gives (30, 45, 30, 30). Any other position keeps the inner ellipse, and the
        // position must not be null.
        if(model.getPosition().equals("top")) {
            r2d.setRoundRect(width / 3, width / 2, width / 3, height / 3, width / 3, height / 3 );
        }else if (model.getPosition().equals("left")) {
        }
        Area fillArea = new Area(r2d);

        OriPainter.drawStringInAreaCenter(g, fillArea, model.getText(), UIAdapterUtil.getInstance().getGlobalFont("DEFAULT_BODY_FONT"), java.awt.Color.WHITE);
    }
}
