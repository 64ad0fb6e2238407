/*
 * Paints one NodeAnnoData row in the tip popup list. The node name goes on the left with the
 * keyword passed for highlighting. For any type other than NONE, the blue icon and the type's
 * display name are right-aligned. getListCellRendererComponent only records the value and returns
 * this shared panel, so each paint draws the row configured last. The width of the right-hand
 * block, annoW, is worked out first so that the name on the left is clipped to the space that is
 * left.
 */
package com.dordenia.app.explorer.widget.basic.nodeanno;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ONodeAnnoTipCellRender extends JPanel implements
                                                  ListCellRenderer<NodeAnnoData> {

    private NodeAnnoData                       data;
    private boolean                            isSelected;
    private boolean                            cellHasFocus;
    private Color                              itemNormalBorderColor;
    private Color                              itemNormalBkColor;
    private Color                              itemHoverBorderColor;
    private Color                              itemHoverBkColor;
    private Font                               itemFont;
    private Color                              itemColor;
    private Color                              keyColor;
    private int                                space;
    private UIAdapterUtil                      adapter = UIAdapterUtil
                                                                .getInstance();

    /**
     * Uses the same spacing, font and colors as the combo renderer, plus DEEP_BLUE for the
     * keyword.
     */
    public ONodeAnnoTipCellRender() {
        this.itemFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        this.space = adapter.getGlobalBaseSize("SPACING");
        this.itemHoverBkColor = adapter
                                       .getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        this.itemHoverBorderColor = adapter
                                           .getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        this.itemNormalBkColor = adapter.getGlobalColor("WHITE");
        this.itemNormalBorderColor = adapter.getGlobalColor("WHITE");
        this.itemColor = adapter.getGlobalColor("BLACK");
        this.keyColor = adapter.getGlobalColor("DEEP_BLUE");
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
        // Saves the caller's antialiasing hint. The last line restores it on every path through
        // this method.
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // data and its type must be non-null, because equals is called on the type below.
        AnnotationType annotationType = data.getAnnotationType();

        Color bkColor, borderColor, textColor;
        Image icon;
        // Selection changes only the background, light grey instead of white. Both states draw the
        // blue icon in black text.
        if (isSelected) {
            bkColor = itemHoverBkColor;
            borderColor = itemHoverBorderColor;
            textColor = itemColor;
            icon = data.getIconBlue();
        }
        else {
            bkColor = itemNormalBkColor;
            borderColor = itemNormalBorderColor;
            textColor = itemColor;
            icon = data.getIconBlue();
        }

        Rectangle rect = this.getBounds();
        RoundRectangle2D r2dMark = new RoundRectangle2D.Double(0, 0,
                                                               rect.width,
                                                               rect.height, 4,
                                                               4);
        Area areaMark = new Area(r2dMark);
        OriPainter.fillAreaWithSingleColor(g2d, areaMark, bkColor);

        g2d.setFont(itemFont);
        g2d.setColor(textColor);

        // Baseline is the top of the vertically centred text plus 0.8 of the font height. For a
        // cell 30 high and a font 15 high this gives 19.
        Double height = (rect.height - g.getFontMetrics().getHeight())
                        / 2d + g.getFontMetrics().getHeight() * 0.8;

        int offsetx = space;
        
        // A NONE row reserves a single spacing unit on the right, so the name gets the width minus
        // three spacing units.
        int annoW = space;
        if (!annotationType.equals(AnnotationType.NONE)) {
            int strW = g.getFontMetrics().stringWidth(annotationType.getShowName());
            // The reserved width is the display-name width plus one spacing unit plus the icon
            // width. For example 40 + 4 + 16 = 60.
            annoW = strW + space + icon.getWidth(this);
            
            //右侧区域
            int offsety = (rect.height - icon.getHeight(this)) / 2;
            // Right-aligns the icon and label. With width 200, space 4, label 40 and icon 16, the
            // icon goes at 136 and the label at 156 and ends at 196, leaving one spacing unit at
            // the right edge. The icon must be non-null here.
            offsetx = rect.width - space * 2
                      - strW - icon.getWidth(this);
            
            //图标
            g2d.drawImage(icon, offsetx, offsety, null);
            offsetx += icon.getWidth(this);
            
            //标签中文
            offsetx += space; //与图标间距
            OriPainter.drawString(g2d,
                                  annotationType.getShowName(),
                                  offsetx,
                                  height.intValue());

            areaMark = null;
            r2dMark = null;
        }

        //增加内容
        if (data.getNodename() != null) {
            // The name always starts at the left margin, independent of the right-hand block.
            offsetx = space;
            
            // Clips the name to the width minus two spacing units minus annoW. With the numbers
            // above that is 200 - 8 - 60 = 132.
            String showtext = OPaintTool.fetchReadStringInArea( data.getNodename(),
                                                                rect.width - space
                                                                         * 2 - annoW,
                                                                g2d.getFontMetrics() );
            // The keyword list is empty when no keyword is set and holds exactly one entry
            // otherwise.
            List<String> keys = new ArrayList<String>();
            if (data.getKeyword() != null) {
                keys.add(data.getKeyword());
            }
            // Hands the clipped text, its start point and baseline, the same width limit, the
            // keyword list and keyColor to LayoutUtil.paintRowsWithKeyword.
            LayoutUtil.paintRowsWithKeyword( this,
                                             showtext,
                                             offsetx,
                                             height.intValue(),
                                             rect.width - space *2 - annoW,
                                             1,
                                             keys,
                                             g2d,
                                             false,
                                             keyColor,
                                             null ); 
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

}
