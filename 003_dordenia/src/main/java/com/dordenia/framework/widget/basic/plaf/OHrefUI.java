/*
 * Paints a hyperlink-style button as plain text. The colour comes from the href model according to
 * its enabled and hover state. The text is drawn at the left edge, vertically centred, under the
 * component's alpha, with an optional underline. The model is fetched from the component on first
 * paint and reused.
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

/**
 * 超级链接UI
 */
public class OHrefUI extends BasicButtonUI  {

    private OHref comp;
    private OHrefModel model;

    public OHrefUI(JComponent c) {
         comp = (OHref)c;
    }

    public static ComponentUI createUI(JComponent c) {
        return new OHrefUI(c);
    }

    /**
     * 绘制文本
     * @param g
     * @param comp
     */
    @Override
    public void paint(Graphics g, JComponent comp) {
         // this.comp, the component given at construction, is used throughout instead of the paint
         // argument.
         if (model == null) {
            model = this.comp.getHrefModel();
        }
        Graphics2D gtd = (Graphics2D) g;
        gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);


        // Saved so the alpha composite applied next is undone at the end and does not affect later
        // painting with the same Graphics.
        Composite orgComposite = gtd.getComposite();
        gtd.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.comp.getComposite()));

        gtd.setFont(this.comp.getFont());
        FontMetrics fontMetrics = gtd.getFontMetrics();
        Color textColor = model.getNormalColor();
        if (model.isEnable()) {
            if (model.isHover()) {
                textColor = model.getHoverColor();
            } else {
                textColor = model.getNormalColor();
            }
        } else {
            textColor = model.getDiabledColor();
        }
        gtd.setColor(textColor);

        String showText = this.comp.getText();


        if (showText != null) {
            // Baseline that centres ascent plus descent in the height: height 20, ascent 12 and
            // descent 4 give (20-16)/2+12 = 14.
            int y = (this.comp.getHeight() - fontMetrics.getAscent() - fontMetrics.getDescent()) / 2
                    + fontMetrics.getAscent();
            OriPainter.drawString(gtd, showText, 0, y);

            //下划线
            if (model.isShowLine()) {
                int stringWidth = fontMetrics.stringWidth(showText);
                // The underline sits on the last row of the descent and spans the text width:
                // 14+4-1 = 17 in the example above.
                y += fontMetrics.getDescent();
                gtd.drawLine(0, y - 1, stringWidth, y - 1);
            }
        }
        //恢复原始的Composite
        gtd.setComposite(orgComposite);
    }
}
