/*
 * Paints a link-style button. Its text is drawn at a vertically centred baseline, in a colour
 * picked from the model's enabled and hover flags, and blended with the component's alpha value.
 * The text is underlined when the model asks for a line. The model is fetched from the component
 * on the first paint and kept for later paints, and the graphics composite is put back before
 * returning.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.model.OHrefModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class OHrefUI extends BasicButtonUI{

    private OHref comp;

    private OHrefModel model;

    public OHrefUI(JComponent c) {
        comp = (OHref) c;
    }

    public static ComponentUI createUI(JComponent c) {
        return new OHrefUI(c);
    }

    @Override
    public void paint( final Graphics g, final JComponent c ) {

        // The model reference is cached after the first paint, so a model set on the component
        // later is not picked up by this UI.
        if ( model == null )
            model = comp.getHrefModel();

        Graphics2D gtd = (Graphics2D) g;
        gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Composite orgComposite = gtd.getComposite();

        gtd.setComposite(AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, comp.getComposite()));

        gtd.setFont(comp.getFont());

        FontMetrics fontMetrics = gtd.getFontMetrics();
        Color textColor = model.getNormalColor();
        // Disabled wins over hover: a disabled link uses the disabled colour even while the mouse
        // is over it.
        if (model.isEnable()) {
            if (model.isHover()) {
                textColor = model.getHoverColor();
            }else {
                textColor = model.getNormalColor();
            }
        }else {
            textColor = model.getDiabledColor();
        }

        gtd.setColor(textColor);

        StringBuilder showText = new StringBuilder();
        showText.append(comp.getText());

        // Centres the text box vertically, then moves down by the ascent to reach the baseline;
        // for height 20, ascent 12 and descent 4 this gives (20-12-4)/2+12 = 14.
        int y = (comp.getHeight() - fontMetrics.getAscent()
                - fontMetrics.getDescent()) /2 + fontMetrics.getAscent();
        OriPainter.drawString(gtd, showText.toString(),0, y);

        if (model.isShowLine()) {
            int stringWidth = fontMetrics.stringWidth(showText.toString());
            // The underline sits one pixel above the bottom of the descent and spans the measured
            // text width from x 0.
            y = y + fontMetrics.getDescent();
            gtd.drawLine(0, y -1, stringWidth, y -1);
        }

        gtd.setComposite(orgComposite);
    }
}
