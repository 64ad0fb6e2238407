/*
 * Paints a list of annotation tags over the panel's normal background. Each tag is drawn as a
 * rounded box that holds an icon and its text value, cut to fit the space left, plus a delete icon
 * while the tag is hovered. Tag geometry, colors, font and spacing all come from the component's
 * model, which is fetched on the first paint and then kept. A vertical offset stored by
 * setScrollPos shifts every tag up by that many pixels on the next paint.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OAnnoTagPane;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.basic.model.OCatTagPaneModel;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OAnnoTagPaneUI extends BasicPanelUI {

    private OAnnoTagPane comp =null;
    private OCatTagPaneModel model = null;
    /**
     * Vertical scroll in pixels. At 0 the tags sit at their own coordinates, and a new value only
     * shows when update runs again.
     */
    private int scrollY =0;
    public static ComponentUI createUI( final JComponent comp )
    {
        return new OAnnoTagPaneUI(comp);
    }
    public OAnnoTagPaneUI(final JComponent comp)
    {
        this.comp =(OAnnoTagPane) comp;
        this.scrollY =0;
    }
    public void update(Graphics g, JComponent c) {
        // Runs the standard panel painting first, which fills the background when the component is
        // opaque, so the tags below are drawn over it.
        super.update(g, c);
        if(model == null)
        {
            model = comp.getModel();
        }
        Graphics2D g2d = (Graphics2D) g;
        // 备份原有抗锯齿
        Object hint =
                g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON );

        // Tag rectangles are in content coordinates, so moving the origin up by scrollY makes them
        // appear scrolled. The translate after the loop undoes this shift.
        g2d.translate(0, -this.scrollY);

        for(AnnoTag tag:model.getTags())
        {
            Rectangle rect = tag.getArea();
            RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x,rect.y,
                    rect.width, rect.height, 4, 4);
            Area areaMark = new Area(r2dMark);

            // Auto-scan takes precedence over marked. A marked tag gets its own fill but keeps the
            // normal border color.
            if(tag.isAutoScan())
            {
                OriPainter.fillAreaWithSingleColor(g2d,areaMark,model.getItemBgAutoScanColor());
                OriPainter.drawAreaBorderWithSingleColor(g2d,areaMark,model.getItemBorderAutoScanColor(),model.getBorderSize());
            }
            else if(tag.isMarked())
            {
                OriPainter.fillAreaWithSingleColor(g2d,areaMark,model.getItemBgMarkedColor());
                OriPainter.drawAreaBorderWithSingleColor(g2d,areaMark,model.getItemBorderColor(),model.getBorderSize());
            }
            else
            {
                OriPainter.fillAreaWithSingleColor(g2d,areaMark,model.getItemBackGroundColor());
                OriPainter.drawAreaBorderWithSingleColor(g2d,areaMark,model.getItemBorderColor(),model.getBorderSize());
            }
            areaMark = null;
            r2dMark = null;


            rect =tag.getCatarea();
            // Centers the icon vertically in the category box using integer division, e.g. box
            // height 24 and icon height 16 give an offset of 4.
            int yaddition = (rect.height - tag.getIcon().getHeight(comp))/2;
            g2d.drawImage(tag.getIcon(),rect.x,
                    rect.y + yaddition,
                    comp);
            g2d.setColor(model.getTxtColor());
            g2d.setFont(model.getTxtFont());
            // Baseline estimate: a line of font height is centered in the box and the baseline is
            // placed at 80% of that height, e.g. box 24 and font 15 give 4.5 + 12.0 = 16.5, drawn
            // at 16.
            Double height = ((rect.height - g.getFontMetrics().getHeight())/2.0 + g.getFontMetrics().getHeight() * 0.8);
            // Width left for the text after the icon box, the delete button and two spaces, e.g.
            // 120 - 16 - 12 - 8 = 84. When it is negative the tag keeps only its box and icon, and
            // the delete icon is skipped too.
            int strWidth = tag.getArea().width - rect.width - tag.getDelbtnarea().width - 2*model.getSpace();
            if(strWidth < 0){
                continue;
            }
            String str = OPaintTool.cutTextForWidth(tag.getVal(),strWidth, g2d.getFontMetrics());
            OriPainter.drawString(g2d,str ,
                    rect.x + rect.width + 2*model.getSpace(),
                    rect.y + height.intValue());

            if(tag.getHover())
            {
                rect = tag.getDelbtnarea();
                Image delimg = model.getDelimg();
                yaddition = (rect.height - delimg.getHeight(comp))/2;
                g2d.drawImage(delimg,rect.x ,
                        rect.y + yaddition,
                        comp);
            }
        }

        // Restores the origin and the antialias setting so later painting with this Graphics is
        // not shifted.
        g2d.translate(0, this.scrollY);
        g2d.setClip(null);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);

    }

    public void setScrollPos(int pos)
    {
        this.scrollY =pos;
    }
}
