/*
 * Paints a framed panel with a toolbar band at the top and a scrollable list of category tags
 * below it. update first draws the toolbar, the borders and the body background through
 * drawToolBar. It then clips to the body, so scrolled tags cannot cover the toolbar or the bottom
 * edge. Each tag is drawn as a rounded box with an icon, cut text and, while hovered, a delete
 * icon. The model is fetched on the first paint and then kept, and setScrollPos stores the
 * vertical offset used by the next paint.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OCatTagPane;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.basic.model.OCatTagPaneModel;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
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

public class OCatTagPaneUI extends BasicPanelUI {

    private OCatTagPane comp =null;
    private OCatTagPaneModel model = null;
    /**
     * Vertical scroll in pixels. It applies only to the tags inside the clip; the toolbar is
     * always painted unscrolled.
     */
    private int scrollY =0;
    public static ComponentUI createUI( final JComponent comp )
    {
        return new OCatTagPaneUI(comp);
    }
    public OCatTagPaneUI(final JComponent comp)
    {
        this.comp =(OCatTagPane) comp;
        this.scrollY =0;
    }
    public void update(Graphics g, JComponent c) {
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

        int usedheight = this.drawToolBar(g2d);
        // The clip is set before the translate, so it stays fixed on screen while the content
        // moves. It starts just under the toolbar's divider and ends half a corner size plus one
        // pixel above the bottom, e.g. height 300, used 31 and corner 8 give a clip height of 300
        // - 31 - 4 - 1 = 264.
        g2d.setClip(0, usedheight, comp.getWidth(), comp.getHeight()- usedheight- model.getCornerSize()/2 - 1);
        // Shifts the tag content up by scrollY; any content that moves above the clip top is not
        // drawn.
        g2d.translate(0, -this.scrollY);

        for(AnnoTag tag:model.getTags())
        {
            Rectangle rect = tag.getArea();
            RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x,rect.y,
                    rect.width, rect.height, 4, 4);
            Area areaMark = new Area(r2dMark);

            // This pane has only two looks, auto-scan or the normal fill and border, with no
            // separate marked state.
            if(tag.isAutoScan())
            {
                OriPainter.fillAreaWithSingleColor(g2d,areaMark,model.getItemBgAutoScanColor());
                OriPainter.drawAreaBorderWithSingleColor(g2d,areaMark,model.getItemBorderAutoScanColor(),model.getBorderSize());
            }
            else
            {
                OriPainter.fillAreaWithSingleColor(g2d,areaMark,model.getItemBackGroundColor());
                OriPainter.drawAreaBorderWithSingleColor(g2d,areaMark,model.getItemBorderColor(),model.getBorderSize());
            }
            areaMark = null;
            r2dMark = null;


            rect =tag.getCatarea();
            int yaddition = (rect.height - tag.getIcon().getHeight(comp))/2;
            g2d.drawImage(tag.getIcon(),rect.x,
                    rect.y + yaddition,
                    comp);
            g2d.setColor(model.getTxtColor());
            g2d.setFont(model.getTxtFont());
            Double height = ((rect.height - g.getFontMetrics().getHeight())/2.0 + g.getFontMetrics().getHeight() * 0.8);
            // Width left for the text after the icon box, the delete button and two spaces. When
            // it is negative, both the text and the delete icon are skipped for that tag.
            int strWidth = tag.getArea().width - rect.width - tag.getDelbtnarea().width - 2*model.getSpace();
            if(strWidth < 0){
                continue;
            }
            String str = OPaintTool.cutTextForWidth(tag.getVal(),strWidth, g2d.getFontMetrics());
            OriPainter.drawString(g2d,str ,
                    rect.x + rect.width + 2*model.getSpace(),
                    rect.y + height.intValue());

            // system tags cannot be deleted, so no delete button is shown for them
            if(tag.getHover()&& !tag.getCreatetype().equals("system"))
            {
                rect = tag.getDelbtnarea();
                Image delimg = model.getDelimg();
                yaddition = (rect.height - delimg.getHeight(comp))/2;
                g2d.drawImage(delimg,rect.x ,
                        rect.y + yaddition,
                        comp);
            }
        }

        // Undoes the scroll shift, then drops the clip so later painting can reach the whole
        // component.
        g2d.translate(0, this.scrollY);
        g2d.setClip(null);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);

    }

    /**
     * Draws the toolbar band, side borders, divider, body fill and bottom border, and returns the
     * y where tag content may start. With a toolbar height of 30, the band fills rows 0-29, the
     * divider is at y 30, the body fill runs from 31 to height-2, the bottom line is at height-1,
     * and 31 is returned. The caller's color and font are put back before returning.
     */
    private int drawToolBar(Graphics2D g2d)
    {
        int ret = 0;
        int width = comp.getWidth();
        int height = comp.getHeight();
        Color clr = g2d.getColor();
        Font fnt = g2d.getFont();

        Double offsety= 0.0;
        g2d.setColor(model.getToobarBackGroundColor());

        // Filling x from 1 to width-2 leaves columns 0 and width-1 free for the side borders drawn
        // below.
        g2d.fillRect(1, 0, width-2, model.getToolbarHeight());
        g2d.setColor(model.getBorderColor());

        offsety  =  model.getToolbarHeight()*1.0;

        g2d.setColor(model.getBorderColor());
        g2d.drawLine(0, 0, 0, height);
        g2d.drawLine(width-1, 0, width-1, height);

        g2d.drawLine(0, offsety.intValue(),
                width, offsety.intValue());

        offsety++;

        // The body background uses the model's auto-scan item color.
        g2d.setColor(model.getItemBgAutoScanColor());
        g2d.fillRect(1, offsety.intValue(),width-2,
                height - offsety.intValue() - 1);

        ret = offsety.intValue();

        int bottompos = height-1;
        g2d.setColor(model.getBorderColor());
        g2d.drawLine(1, bottompos,
                width-2, bottompos);


        g2d.setColor(clr);
        g2d.setFont(fnt);
        return ret;
    }

    public void setScrollPos(int pos)
    {
        this.scrollY =pos;
    }
}
