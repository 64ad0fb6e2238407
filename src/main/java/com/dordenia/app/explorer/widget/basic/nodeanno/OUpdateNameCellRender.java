/*
 * Paints one NodeAnnoData row as a small DEEP_BLUE dot followed by the node name, passing the
 * keyword on to LayoutUtil. The annotation type and icons are not drawn.
 * getListCellRendererComponent stores the value and returns this shared panel. paint fills the
 * white normal background whatever the selection state.
 */
package com.dordenia.app.explorer.widget.basic.nodeanno;

import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class OUpdateNameCellRender extends JPanel implements
                                                  ListCellRenderer<NodeAnnoData> {

    private NodeAnnoData                       data;
    private boolean                            isSelected;
    private boolean                            cellHasFocus;
    Color                                      itemNormalBorderColor;
    Color                                      itemNormalBkColor;
    Color                                      itemHoverBorderColor;
    Color                                      itemHoverBkColor;
    Font                                       itemFont;
    Color                                      itemColor;
    int                                        space;
    private UIAdapterUtil                      adapter = UIAdapterUtil
                                                                .getInstance();

    /**
     * The DEEP_BLUE value stored as the hover background is the color paint uses for the dot.
     */
    public OUpdateNameCellRender() {
        this.itemFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        this.space = adapter.getGlobalBaseSize("SPACING");
        this.itemHoverBkColor = adapter
                                       .getGlobalColor("DEEP_BLUE");
        this.itemHoverBorderColor = adapter
                                           .getGlobalColor("DEEP_BLUE");
        this.itemNormalBkColor = adapter.getGlobalColor("WHITE");
        this.itemNormalBorderColor = adapter.getGlobalColor("WHITE");
        this.itemColor = adapter.getGlobalColor("BLACK");
    }

    @Override
    public Component getListCellRendererComponent(JList list,
                                                  NodeAnnoData value, int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        this.data = value;
        this.isSelected = isSelected;
        this.cellHasFocus = cellHasFocus;
        return this;
    }

    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // Saves the caller's antialiasing hint so the last line can restore it on the shared
        // Graphics.
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        data.getAnnotationType();

        Color bkColor, borderColor, textColor;
        bkColor = itemNormalBkColor;
        borderColor = itemNormalBorderColor;
        textColor = itemColor;
        
        Rectangle rect = this.getBounds();
        // Fills the whole cell in local coordinates with a 4-pixel rounded corner.
        RoundRectangle2D r2dMark = new RoundRectangle2D.Double(0, 0,
                                                               rect.width,
                                                               rect.height, 4,
                                                               4);
        Area areaMark = new Area(r2dMark);
        OriPainter.fillAreaWithSingleColor(g2d, areaMark, bkColor);

        int offsetx = space;
        
        g2d.setFont(itemFont);
        // Baseline is the top of the vertically centred text plus 0.8 of the font height. For a
        // cell 30 high and a font 15 high this gives 19.
        Double height = (rect.height - g.getFontMetrics().getHeight())
                        / 2d + g.getFontMetrics().getHeight() * 0.8;

        g2d.setColor(itemHoverBkColor);
        // The dot's diameter is a quarter of the cell height and it is centred vertically. For a
        // height of 32 the diameter is 8 and the top is 12.
        g2d.fillOval( offsetx, (rect.height-rect.height/4)/2, rect.height/4, rect.height/4 );
        
        //标签中文
        if (data.getNodename() != null) {
            g2d.setColor(textColor);
            // Text starts half the cell height plus two spacing units after the dot's left edge.
            // With space 4 and height 32, x moves from 4 to 28, leaving 16 pixels after an 8-pixel
            // dot.
            offsetx+=rect.height/2+space*2;
            List<String> keys = new ArrayList<String>();
            if (data.getKeyword() != null) {
                keys.add(data.getKeyword());
            }
            // The full node name is passed unclipped, with the width left to the right edge and
            // the keyword list. No highlight color is given.
            LayoutUtil.paintRowsWithKeyword( this,
                                             data.getNodename(),
                                             offsetx,
                                             height.intValue(),
                                             rect.width - offsetx,
                                             1,
                                             keys,
                                             g2d,
                                             false,
                                             null,
                                             null ); 
        }

        areaMark = null;
        r2dMark = null;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

}
