/*
 * Paints one NodeAnnoData row of the annotation combo list. It fills a rounded background and, for
 * any type other than NONE, draws the blue icon, the type's display name and the node name clipped
 * to the width that is left. getListCellRendererComponent only records the value and flags and
 * returns this same panel, so one instance serves every row and paint reflects the row configured
 * last. A DefaultListCellRenderer carrying a localized prompt text is built once and exposed
 * through getDefaultListCellRenderer. ONodeAnnoComboUI paints that label instead of this panel
 * when the selected item's type is NONE.
 */
package com.dordenia.app.explorer.widget.basic.nodeanno;

import com.dordenia.app.explorer.data.constant.AnnotationType;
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

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ONodeAnnoComboCellRender extends JPanel implements
                                                     ListCellRenderer<NodeAnnoData> {

    private NodeAnnoData                       data;
    private boolean                            isSelected;
    private boolean                            cellHasFocus;
    Color                                      itemNormalBorderColor;
    Color                                      itemNormalBkColor;
    Color                                      itemHoverBorderColor;
    Color                                      itemHoverBkColor;
    Color                                      tipColor;
    Font                                       itemFont;
    Color                                      itemColor;
    int                                        space;
    private UIAdapterUtil                      adapter = UIAdapterUtil
                                                                 .getInstance();
    private DefaultListCellRenderer defaultListCellRenderer;

    /**
     * Reads the font, spacing and colors once from global UI keys. The hover background and border
     * both use BACKGROUND_DISABLED_LIGHT_GRAY, and the normal ones use WHITE.
     */
    public ONodeAnnoComboCellRender() {
        this.itemFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        this.space = adapter.getGlobalBaseSize("SPACING");
        this.itemHoverBkColor = adapter
                                       .getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        this.itemHoverBorderColor = adapter
                                           .getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        this.itemNormalBkColor = adapter.getGlobalColor("WHITE");
        this.itemNormalBorderColor = adapter.getGlobalColor("WHITE");
        this.itemColor = adapter.getGlobalColor("BLACK");
        this.tipColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");
        
        // The prompt label gets its text, font and grey color here only. ONodeAnnoComboUI later
        // overrides its font with the combo's font before painting it.
        defaultListCellRenderer = new DefaultListCellRenderer();
        defaultListCellRenderer.setText(adapter.getLocalString("Pips_WhySelectAnno"));
        defaultListCellRenderer.setFont(this.itemFont);
        defaultListCellRenderer.setForeground(this.tipColor);
    }

    /**
     * Swing calls this for each row just before painting it. Because the state lives in fields,
     * the returned panel is valid only until the next call.
     */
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
        // Saves the caller's antialiasing hint so the end of the method can put it back on the
        // shared Graphics.
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // data and its type must be non-null, because equals is called on the type below.
        AnnotationType annotationType = data.getAnnotationType();

        Color bkColor, borderColor, textColor;
        Image icon;
        // Selection changes only the background, light grey instead of white. The text stays black
        // and the blue icon is used.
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
        // The rounded rectangle uses local coordinates starting at 0,0 with a 4-pixel arc, so it
        // covers the whole cell whatever its position in the list.
        RoundRectangle2D r2dMark = new RoundRectangle2D.Double(0, 0,
                                                               rect.width,
                                                               rect.height, 4,
                                                               4);
        Area areaMark = new Area(r2dMark);
        OriPainter.fillAreaWithSingleColor(g2d, areaMark, bkColor);

        //第一个：无
        if (annotationType.equals(AnnotationType.NONE)) {
            // NONE rows show only the background, with no icon or text.
            return;
        }

        int offsetx = space;
        //综录图标
        int offsety = (rect.height - icon.getHeight(this)) / 2;
        g2d.drawImage(icon, offsetx, offsety, null);
        offsetx += icon.getWidth(this);

        //标签中文
        offsetx += space; //与图标间距
        g2d.setColor(textColor);
        g2d.setFont(itemFont);
        // Baseline is the top of the vertically centred text box plus 0.8 of the font height. For
        // a cell 30 high and a font 15 high this gives 7.5 + 12 = 19.5, drawn at 19.
        Double height = (rect.height - g.getFontMetrics().getHeight())
                        / 2d + g.getFontMetrics().getHeight() * 0.8;
        OriPainter.drawString(g2d, annotationType.getShowName(), offsetx,
                              height.intValue());

        //内容
        if (data.getNodename() != null) {
            // The node name starts after the display name plus four spacing units.
            offsetx += g.getFontMetrics()
                        .stringWidth(annotationType.getShowName())
                       + space * 4; //与中文标签间距

            // Shortens the name to fit the width between its start and the right edge of the cell.
            String showtext = OPaintTool.fetchReadStringInArea(data
                    .getNodename(), rect.width - offsetx, g2d.getFontMetrics());
            OriPainter.drawString(g2d, showtext, offsetx, height.intValue());
        }

        areaMark = null;
        r2dMark = null;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

    public DefaultListCellRenderer getDefaultListCellRenderer() {
        return defaultListCellRenderer;
    }
    
    
}
