/*
 * Paints a pane of clickable entries as rounded boxes, each holding an image followed by a name.
 * The UI fetches the model lazily on the first update. For every ItemData it picks colours from
 * the item's pressed and hover flags, fills and outlines the box, and then draws the image and
 * text inside it. The antialiasing hint is restored after painting.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OItemPane;
import com.dordenia.app.explorer.widget.basic.model.OItemPaneModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OItemPaneUI extends BasicPanelUI {

    private OItemPane comp;
    private OItemPaneModel model;

    public static ComponentUI createUI(JComponent c) {
        return new OItemPaneUI(c);
    }

    public OItemPaneUI(JComponent com) {
        comp = (OItemPane) com;
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // The default panel painting runs first, so the entries are drawn over it.
        super.update(g, c);

        if (model == null) {
            model = comp.getModel();
        }

        Graphics2D g2d = (Graphics2D) g;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        for (OItemPaneModel.ItemData item : model.getItems()) {

            Rectangle rect = item.getArea();

            // Each entry is a rounded rectangle with a fixed corner size of 4, filling the entry's
            // whole area.
            RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, 4, 4);
            Area areaMark = new Area(r2dMark);

            Color bkColor, borderColor;

            // Pressed wins over hover, and any other state uses the normal colours.
            if (item.isPressed()) {

                bkColor = model.getItemPressBkColor();
                borderColor = model.getItemPressBorderColor();

            } else if (item.isHover()) {
                bkColor = model.getItemHoverBkColor();
                borderColor = model.getItemHoverBorderColor();
            } else {
                bkColor = model.getItemNormalBkColor();
                borderColor = model.getItemNormalBorderColor();
            }

            // Fills the box first, then draws a 1-pixel border on top in the state's border
            // colour.
            OriPainter.fillAreaWithSingleColor(g2d, areaMark, bkColor);
            OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark, borderColor, 1.0f);
            areaMark = null;
            r2dMark = null;

            // The image is centred vertically and inset one spacing unit from the left edge.
            int offsety = rect.y + (rect.height - item.getImage().getHeight(comp)) / 2;
            g2d.drawImage(item.getImage(), rect.x + model.getSpace(), offsety, comp);

            // The name starts one spacing unit after the image.
            int offsetx = rect.x + model.getSpace() + item.getImage().getWidth(comp);
            offsetx += model.getSpace();
            g2d.setColor(model.getItemColor());
            g2d.setFont(model.getItemFont());
            // Gives the text baseline as the top gap for a centred line plus 0.8 of the font
            // height. For example, box height 30 and font height 15 give 7.5 + 12 = 19.5, drawn at
            // rect.y + 19.
            Double height = ((rect.height - g.getFontMetrics().getHeight()) / 2.0)
                    + (g.getFontMetrics().getHeight() * 0.8);

            OriPainter.drawString(g2d, item.getName(), offsetx, rect.y + height.intValue());
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
}
