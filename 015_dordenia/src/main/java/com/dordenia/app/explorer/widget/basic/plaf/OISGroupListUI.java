/*
 * Paints a horizontally scrolling strip of file items, a title line showing the selected position
 * out of the total, and optional left and right navigation arrows. update draws the background and
 * title, then the arrows, then the items, all from the list's model. Each step restores the
 * graphics settings it changes. Items and arrows are styled by state, checked in the order
 * selected, pressed, hover, normal. The only state kept here is num, which drawItems writes and
 * drawBackground reads.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OISGroupList;
import com.dordenia.app.explorer.widget.basic.model.OISGroupListModel;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.element.NaviItem;
import com.dordenia.sysplat.common.paint.GeomOperator;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OISGroupListUI extends BasicPanelUI {
    private OISGroupList comp;
    private OISGroupListModel model;
    /**
     * 1-based position of the selected item shown in the title. It is set in drawItems, which
     * update runs after drawBackground, so the title shows the value found by the previous paint.
     * It is unchanged when no item is selected.
     */
    private Integer num = 1;

    public static ComponentUI createUI(JComponent c) {
        return new OISGroupListUI(c);
    }

    public OISGroupListUI(JComponent component) {
        comp = (OISGroupList) component;
    }

    /**
     * The model is fetched on the first paint rather than in the constructor.
     */
    public void update(Graphics g, JComponent c) {
        super.update(g, c);
        if (model == null) {
            model = comp.getModel();
        }
        Graphics2D g2d = (Graphics2D) g;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        drawBackground(g2d);
        drawNaviItems(g2d);
        drawItems(g2d);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

    private void drawBackground(Graphics2D g2d) {
        int w = comp.getWidth();
        int h = comp.getHeight();
        Color clr = g2d.getColor();
        Font font = g2d.getFont();
        Stroke stoke = g2d.getStroke();
        Rectangle rect = new Rectangle(0, 0, w, h);
        g2d.setColor(comp.getBackground());
        g2d.fill(rect);
        g2d.setFont(model.getBaseFont());
        // The baseline sits 0.85 of the font height below a one-space top margin.
        Double offsety = model.getSpace() + g2d.getFontMetrics().getHeight() * 0.85;
        int offsetx = model.getSpace() * 2;
        g2d.setColor(model.getItemTextNormalColor());
        // Reserves the width of the unformatted pattern text plus four spaces for the counter and
        // margins; the title is truncated to what is left.
        int needWidth = w - g2d.getFontMetrics().stringWidth("    %d/%d") - model.getSpace() * 4;
        String showText = OPaintTool.fetchReadStringInArea(model.getTitle(), needWidth, g2d.getFontMetrics());
        String sTitle = showText + String.format("    %d/%d", this.num, Integer.valueOf(model.getCount()));

        OriPainter.drawString(g2d, sTitle, offsetx, offsety.intValue());
        g2d.setColor(clr);
        g2d.setFont(font);
        g2d.setStroke(stoke);
    }

    private void drawNaviItems(Graphics2D g2d) {
        if (model.getNeedNavi()) {
            Color clr = g2d.getColor();
            Font font = g2d.getFont();
            g2d.setFont(model.getBaseFont());
            drawNaviItem(g2d, model.getLnaviitem());
            drawNaviItem(g2d, model.getRnaviitem());

            g2d.setColor(clr);
            g2d.setFont(font);
        }
    }

    /**
     * Selected wins over pressed and pressed over hover; a normal arrow gets no border or
     * background, only its strokes.
     */
    private void drawNaviItem(Graphics2D g2d, NaviItem item) {
        Rectangle rect = item.getArea();

        Color borderColor = null;
        Color bgColor = null;
        Color fontColor = null;
        if (item.getSelected()) {
            borderColor = model.getItemSelectedBorderColor();
            bgColor = model.getItemSelectedBgColor();
            fontColor = model.getItemTextSelectedColor();
        } else if (item.getPressed()) {
            borderColor = model.getItemPressedBorderColor();
            bgColor = model.getItemPressedBgColor();
            fontColor = model.getItemTextPressedColor();
        } else if (item.getHover()) {
            borderColor = model.getItemHoverBorderColor();
            bgColor = model.getItemHoverBgColor();
            fontColor = model.getItemTextHoverColor();
        } else {
            fontColor = model.getItemTextNormalColor();
        }
        if (borderColor != null) {
            int borderSize = model.getItemBorderSize();
            int cornersize = model.getItemBorderCornerSize();
            RoundRectangle2D r2d = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, cornersize, cornersize);

            Area area = new Area(r2d);
            // The full rounded area is filled with the border color, then the copy from
            // centerFixShrinkCopy is filled with the background, leaving the border showing around
            // it.
            OriPainter.fillAreaWithSingleColor(g2d, area, borderColor);
            Area inner = GeomOperator.centerFixShrinkCopy(area, borderSize);
            OriPainter.fillAreaWithSingleColor(g2d, inner, bgColor);
        }

        g2d.setColor(fontColor);
        // Each arrow is two strokes meeting at mid-height across the navi bar width, less one
        // space at each end. With height 40 the ends are at y+10 and y+30 and the tip at y+20.
        // LEFT puts the tip on the left, the other type on the right.
        if (item.getType().equals(NaviItem.NaviType.LEFT)) {
            g2d.drawLine(rect.x + model.getNaviBarWidth() - model.getSpace(), rect.y + rect.height / 4, rect.x + model.getSpace(),
                    rect.y + rect.height / 2);
            g2d.drawLine(rect.x + model.getSpace(), rect.y + rect.height / 2,
                    rect.x + model.getNaviBarWidth() - model.getSpace(), rect.y + rect.height * 3 / 4);
        } else {
            g2d.drawLine(rect.x + model.getSpace(), rect.y + rect.height * 3 / 4,
                    rect.x + model.getNaviBarWidth() - model.getSpace(), rect.y + rect.height / 2);
            g2d.drawLine(rect.x + model.getSpace(), rect.y + rect.height / 4,
                    rect.x + model.getNaviBarWidth() - model.getSpace(), rect.y + rect.height / 2);
        }
    }

    private void drawItems(Graphics2D g2d) {
        Font font = g2d.getFont();
        Color clr = g2d.getColor();

        Shape clip = g2d.getClip();
        g2d.setFont(model.getBaseFont());
        FontMetrics fmt = g2d.getFontMetrics();
        Rectangle farea = new Rectangle();
        // With navigation, items are clipped to the span between the bars with two spaces on each
        // side: width 400, bar 20, space 4 gives x 28 and width 344. setClip replaces the current
        // clip, which is put back after the loop.
        if (model.getNeedNavi()) {
            farea.setBounds(model.getSpace() * 2 + model.getNaviBarWidth(), 0,
                    comp.getWidth() - model.getNaviBarWidth() * 2 - model.getSpace() * 4, comp.getHeight());
        } else {
            farea.setBounds(0, 0, comp.getWidth(), comp.getHeight());
        }

        g2d.setClip(farea);
        // Shifts by the horizontal scroll so item areas are used as stored; the shift is reversed
        // after the loop.
        g2d.translate(-model.getXscrollpos(), 0);
        Color borderColor = null;
        Color bgColor = null;
        Color fontColor = null;
        Color softFontColor = null;
        for (ISViewItem item : model.getItems()) {
            Rectangle rect = item.getArea();

            borderColor = null;
            bgColor = null;
            fontColor = null;
            softFontColor = null;
            if (item.getSelected()) {
                // indexOf searches the list each time; if several items are selected, the last one
                // painted decides num.
                this.num = Integer.valueOf(model.getItems().indexOf(item) + 1);

                borderColor = model.getItemSelectedBorderColor();
                bgColor = model.getItemSelectedBgColor();
                fontColor = model.getItemTextSelectedColor();
                softFontColor = model.getItemTextSoftSelectedColor();
            } else if (item.getPressed()) {
                borderColor = model.getItemPressedBorderColor();
                bgColor = model.getItemPressedBgColor();
                fontColor = model.getItemTextPressedColor();
                softFontColor = model.getItemTextSoftPressedColor();
            } else if (item.getHover()) {
                borderColor = model.getItemHoverBorderColor();
                bgColor = model.getItemHoverBgColor();
                fontColor = model.getItemTextHoverColor();
                softFontColor = model.getItemTextSoftHoverColor();
            } else {
                fontColor = model.getItemTextNormalColor();
                softFontColor = model.getItemTextSoftNormalColor();
            }
            if (borderColor != null) {
                int borderSize = model.getItemBorderSize();
                int cornersize = model.getItemBorderCornerSize();
                RoundRectangle2D r2d = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, cornersize, cornersize);

                Area area = new Area(r2d);
                OriPainter.fillAreaWithSingleColor(g2d, area, borderColor);
                // The inner fill is inset by a fixed 1 pixel, whatever the item border size is.
                r2d = new RoundRectangle2D.Double(rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2, cornersize, cornersize);
                Area inner = new Area(r2d);
                OriPainter.fillAreaWithSingleColor(g2d, inner, bgColor);
            }

            Double offsety = rect.y + model.getSpace() * 2.0;
            int offsetx = rect.x + model.getSpace();

            //draw the icon
            g2d.drawImage(item.getIcon(), offsetx, rect.y + (rect.height - item.getIcon().getHeight(null)) / 2, this.comp);

            String sTitle = item.getTitle();
            String size = OFileTool.byteCountToDisplaySize(item.getSize());

            g2d.setColor(fontColor);
            // The title baseline lies below the icon: item top + 2 spaces + icon height + 1 space
            // + 0.85 of the font height.
            offsety = offsety + item.getIcon().getHeight(this.comp);
            offsety = offsety + model.getSpace();
            offsety = offsety + fmt.getHeight() * 0.85;
            // The title is truncated to the item width less two spaces and centred in that width,
            // but measured from 2 spaces in; offset is added only when positive.
            int lwidth = rect.width - model.getSpace() * 2;
            String sDrawTitle = fetchReadStringInArea(sTitle, lwidth, fmt);
            int offset = (lwidth - fmt.stringWidth(sDrawTitle)) / 2;
            offsetx = rect.x + model.getSpace() * 2;
            if (offset > 0) {
                offsetx = offsetx + offset;
            }

            OriPainter.drawString(g2d, sDrawTitle, offsetx, offsety.intValue());
        }

        g2d.translate(model.getXscrollpos(), 0);
        g2d.setClip(clip);

        g2d.setColor(clr);
        g2d.setFont(font);
    }

    /**
     * Returns the text unchanged when it is narrower than width; otherwise it returns a prefix
     * plus "...". It starts at half the character count estimated from the average glyph width and
     * lengthens the prefix until it reaches width less the ellipsis and one space, then drops the
     * last character. For 40 characters 400 pixels wide and width 200, it starts at 10 characters.
     * With "..." 9 wide and space 4 the limit is 187; 19 characters reach 190, so 18 characters
     * plus "..." are returned.
     */
    private String fetchReadStringInArea(String sText, int width, FontMetrics fmt) {
        int needWidth = fmt.stringWidth(sText);
        if (needWidth < width) {
            return sText;
        }

        int avgwidth = needWidth / sText.length();
        int scount = width / avgwidth;
        scount /= 2;
        int leftWidth = width - fmt.stringWidth("...") - model.getSpace();
        String sTmp = sText.substring(0, scount);
        // A starting prefix that already meets the limit is kept as is; if no prefix reaches it,
        // the loop leaves all but the last character.
        if (fmt.stringWidth(sTmp) < leftWidth) {
            for (int i = scount + 1; i < sText.length(); i++) {
                sTmp = sText.substring(0, i);
                if (fmt.stringWidth(sTmp) >= leftWidth) {
                    sTmp = sText.substring(0, i - 1);
                    break;
                }
            }
        }

        sTmp = sTmp.concat("...");

        return sTmp;
    }
}
