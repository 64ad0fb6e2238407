/*
 * Paints a list of annotation type items as rounded boxes, each holding an icon, the item name and
 * an optional value text placed after the name. Items, colors, font, spacing, the fallback text
 * and the highlight keyword all come from the component's model, which is fetched on the first
 * paint and then kept. Hover changes only the box fill and border colors. This painter applies no
 * scroll offset and sets no clip.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OAnnoTypePane;
import com.dordenia.app.explorer.widget.basic.model.OAnnoTypePaneModel;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OAnnoTypePaneUI extends BasicPanelUI {

    private OAnnoTypePane comp;
    private OAnnoTypePaneModel model;

    public static ComponentUI createUI(final JComponent comp) {
        return new OAnnoTypePaneUI(comp);
    }

    public OAnnoTypePaneUI(final JComponent comp) {
        this.comp = (OAnnoTypePane) comp;
    }

    public void update(Graphics g, JComponent c) {
        super.update(g, c);
        if (model == null) {
            model = comp.getModel();
        }
        Graphics2D g2d = (Graphics2D) g;
        // 备份原有抗锯齿
        Object hint =
                g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        for (OAnnoTypePaneModel.ItemData item : model.getListItems()) {
            Rectangle rect = item.getArea();
            RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x, rect.y,
                    rect.width, rect.height, 4, 4);
            Area areaMark = new Area(r2dMark);
            Color bkColor;
            Color borderColor;
            Color textColor;
            Image icon;
            // Hover selects the hover fill and border colors, while the text color and icon are
            // the same in both branches.
            if (item.isHover()) {
                bkColor = model.getItemHoverBkColor();
                borderColor = model.getItemHoverBorderColor();
                textColor = model.getItemColor();
                icon = item.getIconBlue();
            } else {
                bkColor = model.getItemNormalBkColor();
                borderColor = model.getItemNormalBorderColor();
                textColor = model.getItemColor();
                icon = item.getIconBlue();
            }
            OriPainter.fillAreaWithSingleColor(g2d, areaMark, bkColor);
            OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark, borderColor, 1.0f);
            areaMark = null;
            r2dMark = null;

            // The vertical position and the x offset that follows are measured from the size of
            // getImage, e.g. box y 10, box height 24 and image height 16 give y 14.
            int offsety = rect.y + (rect.height - item.getImage().getHeight(comp)) / 2;
            g2d.drawImage(icon, rect.x + model.getSpace(),
                    offsety, comp);
            // Text starts one space after the icon, which itself sits one space in from the box
            // edge: x + space + image width + space, e.g. 0 + 4 + 16 + 4 = 24.
            int offsetx = rect.x + model.getSpace()
                    + item.getImage().getWidth(comp);
            offsetx += model.getSpace();
            g2d.setColor(textColor);
            g2d.setFont(model.getItemFont());
            // Same baseline estimate as the tag panes: the top of a centered line plus 80% of the
            // font height.
            Double height = ((rect.height - g.getFontMetrics().getHeight()) / 2.0 + g.getFontMetrics().getHeight() * 0.8);
            OriPainter.drawString(g2d, item.getName(),
                    offsetx,
                    rect.y + height.intValue());
           // The value text is the item's data as a string. When that is missing or empty the
           // model's text is used instead, and when both are empty only the name is drawn.
           String showText ="";
            if(item.getData() != null)
            {
                showText = item.getData().toString();
            }
            if(showText.isEmpty() && model.getText() != null)
            {
                    showText = model.getText();
            }

            if(!showText.isEmpty())
            {
                // The value starts four spaces after the name and is cut to end one space before
                // the box's right edge, e.g. box 0..200, start 24, name width 50 and space 4 give
                // a start of 90 and a width of 106.
                offsetx +=g.getFontMetrics().stringWidth(item.getName())+model.getSpace()*4;
                String showtext = OPaintTool.cutTextForWidth(showText, rect.x + rect.width -
                        offsetx -model.getSpace(), g2d.getFontMetrics());
                // Highlighted items draw the cut value as a single row, passing the model's text
                // as the keyword, which is painted in the key color.
                if(item.isHighlight())
                {
                    LayoutUtil.paintRowsWithKeyword( comp, showtext,
                            offsetx,
                            rect.y + height.intValue(),
                            rect.x + rect.width - offsetx - model.getSpace(),
                            1,
                            Arrays.asList(model.getText()), g2d,false,model.getKeyColor(),null);
                }
                else
                {
                    OriPainter.drawString(g2d, showtext,
                            offsetx,
                            rect.y + height.intValue());
                }
            }

        }

        // Only the antialias hint needs restoring, since this painter changes neither the
        // transform nor the clip.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

}
