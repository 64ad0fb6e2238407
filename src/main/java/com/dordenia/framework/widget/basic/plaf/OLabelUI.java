/*
 * Paints a label with drop-shadowed text. The standard label painting runs with its text hooks
 * left empty. The text is then drawn twice: first in the model's back colour, offset one pixel
 * right and down, then in the fore colour at the left edge. Both passes use the component's font,
 * text antialiasing and alpha value, and share a vertically centred baseline. The model is cached
 * from the first paint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OLabel;
import com.dordenia.framework.widget.basic.model.OLabelModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

public class OLabelUI extends BasicLabelUI {
    private OLabel comp;

    private OLabelModel model;

    public OLabelUI(JComponent c) {
        comp = (OLabel) c;
    }

    public static ComponentUI createUI(JComponent c) {
        return new OLabelUI(c);
    }

    /**
     * This overrides update, so no opaque background fill runs here. The default label paint runs
     * first without its text, and the text is then drawn over it.
     */
    @Override
    public void update(Graphics g, JComponent c) {

        super.paint(g, c);

        // Cached on first use, so a model set on the component later is not seen here.
        if (model == null)
            model = comp.getModel();

        Graphics2D gtd = (Graphics2D) g;
        gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Composite orgComposite = gtd.getComposite();

        // The component's alpha applies to both text passes but not to the label painting done
        // before; the original composite is restored at the end.
        gtd.setComposite(AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, comp.getComposite()));

        gtd.setFont(comp.getFont());

        FontMetrics fontMetrics = gtd.getFontMetrics();
        //shadow
        gtd.setColor(model.getBackColor());
        // Shadow pass: the baseline is the centred value plus one; for height 20, ascent 12 and
        // descent 4 the text sits at 14 and the shadow at 15.
        OriPainter.drawString(gtd, comp.getText(),1,
                (comp.getHeight() - fontMetrics.getAscent()
                - fontMetrics.getDescent()) /2 + fontMetrics.getAscent() + 1);

        gtd.setColor(model.getForeColor());
        OriPainter.drawString(gtd, comp.getText(),0,
                (comp.getHeight() - fontMetrics.getAscent()
                - fontMetrics.getDescent()) /2 + fontMetrics.getAscent());


        gtd.setComposite(orgComposite);
    }

    @Override
    protected void paintEnabledText(JLabel l, Graphics g, String s, int textX, int textY) {
        // The text is drawn by update.
    }

    @Override
    protected void paintDisabledText(JLabel l, Graphics g, String s, int textX, int textY) {
        // The text is drawn by update.
    }

}
