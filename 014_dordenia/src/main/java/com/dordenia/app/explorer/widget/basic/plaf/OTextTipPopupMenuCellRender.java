/*
 * Renders each entry of a text tip popup list as a rounded cell, with one panel reused for every
 * row. The list hands in the item and its state, the renderer stores them and returns itself, and
 * Swing then calls paint. Painting fills a rounded background whose color depends on selection,
 * then draws the item's text cut to the cell width, with the item's keys passed along with the
 * highlight color. The font, colors and spacing are read from the global UI adapter once, in the
 * constructor.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.model.OTextPopupMenuItemData;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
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

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * The per-row fields below are overwritten on each getListCellRendererComponent call and read back
 * in paint, so they only ever describe the row most recently handed in.
 */
public class OTextTipPopupMenuCellRender extends JPanel implements ListCellRenderer<OTextPopupMenuItemData> {

    private OTextPopupMenuItemData data;

    private boolean isSelected;

    private boolean cellHasFocus;

    private Color itemNormalBorderColor;

    private Color itemNormalBkColor;

    private Color itemHoverBorderColor;

    private Color itemHoverBkColor;

    private Font itemFont;

    private Color itemColor;

    private Color keyColor; // 高亮字体颜色

    /**
     * Used as the left text inset and reserved on both sides, so the text width is the cell width
     * minus 2 * space.
     */
    private int space; // 两个元素之间的间隔

    private UIAdapterUtil adapter;

    /**
     * A selected row gets a light gray background and an unselected row gets white; text is black
     * in both cases.
     */
    public OTextTipPopupMenuCellRender() {
        adapter = UIAdapterUtil.getInstance();
        itemFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        space = adapter.getGlobalBaseSize("SPACING");
        itemHoverBkColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        itemHoverBorderColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        itemNormalBkColor = adapter.getGlobalColor("WHITE");
        itemNormalBorderColor = adapter.getGlobalColor("WHITE");
        itemColor = adapter.getGlobalColor("BLACK");
        keyColor = adapter.getGlobalColor("DEEP_BLUE");
    }
    
    
    /**
     * Hands back this same panel for every row after storing the row's data and flags, so the list
     * paints each row in turn through paint below.
     */
    @Override
    public Component getListCellRendererComponent(JList list, OTextPopupMenuItemData value, int index,
            boolean isSelected, boolean cellHasFocus) {
        data = value;
        this.isSelected = isSelected;
        this.cellHasFocus = cellHasFocus;
        return this;
    }

    /**
     * The previous antialiasing hint is saved here and restored at the end, so the list's shared
     * Graphics is not left altered for whatever paints after this cell.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color bkColor;
        Color textColor;
        if (isSelected) {
            bkColor = itemHoverBkColor;
            Color borderColor = itemHoverBorderColor;
            textColor = itemColor;
        } else {
            bkColor = itemNormalBkColor;
            Color borderColor = itemNormalBorderColor;
            textColor = itemColor;
        }
        Rectangle rect = getBounds();

        // shape
        RoundRectangle2D r2dMark = new RoundRectangle2D.Double(0, 0, rect.width, rect.height, 4, 4);
        Area areaMark = new Area(r2dMark);
        OriPainter.fillAreaWithSingleColor(g2d, areaMark, bkColor);
        // text
        g2d.setFont(itemFont);
        g2d.setColor(textColor);
        // Centres the font height in the cell, then adds 0.8 of that height as an estimate of the
        // ascent to get a baseline; e.g. a cell 30 high with font height 20 gives (30 - 20) / 2 +
        // 16 = 21.
        Double height = (rect.height - g.getFontMetrics().getHeight()) / 2.0 + g.getFontMetrics().getHeight() * .8;
        int offsetx = space;
        // draw tips text
        if (data.getText() != null) {
            offsetx = space;
            // The text is trimmed to fit between both insets; e.g. a 200 px cell with space 8
            // leaves 184 px.
            String showtext = OPaintTool.cutTextForWidth(data.getText(), rect.width - 2 * space, g2d.getFontMetrics());
            // Starts at x = space and passes the same width, the item's keys and keyColor, the
            // highlight color, for keyword drawing.
            LayoutUtil.paintRowsWithKeyword(this, showtext, offsetx, height.intValue() , rect.width - 2 * space, 1, data.getKeys(), g2d, false, keyColor, null);
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
    
    
}
