/*
 * Renders table cells with one shared label. Each lookup stores the cell value and picks a striped
 * background by row parity. Painting fills the whole cell with that colour and draws the value's
 * text in black, indented by the global spacing. The label's own text and icon painting is
 * replaced, so only the stored value appears.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class OTableCellRenderer extends JLabel implements TableCellRenderer {

    private Object value;
    private boolean selected;
    private Color bgColor;
    private Color bgColorFirst;
    private Color bgColorSecond;
    private Color selectedColor;
    private int space;
    private UIAdapterUtil uIAdapterUtil;

    public OTableCellRenderer() {
        setBackground(Color.WHITE);
        uIAdapterUtil = UIAdapterUtil.getInstance();
        selectedColor = uIAdapterUtil.getGlobalColor("WHITE");
        bgColor = uIAdapterUtil.getGlobalColor("WHITE");
        bgColorFirst = uIAdapterUtil.getGlobalColor("WHITE");
        bgColorSecond = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
        setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The same instance is returned for every cell, so the value and colour hold whatever the
        // latest lookup stored, which Swing paints straight after the lookup.
        this.value = value;
        this.selected = isSelected;

        // Even rows take bgColorFirst and odd rows take bgColorSecond, so row 3 gets the second
        // colour. This overwrites any colour set through setBgColor, which therefore lasts only
        // until the next lookup.
        bgColor = row % 2 == 0 ? bgColorFirst : bgColorSecond;

        return this;
    }

    @Override
    public void paintComponent(Graphics g) {


        int width = getWidth();
        int height = getHeight();

        Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
        Area area = new Area(rect);
        OriPainter.fillAreaWithSingleColor(g, area, bgColor);
        rect = null;
        area = null;

        // A null value paints only the background.
        if (value == null) {
            return;
        }

        // The text area starts space pixels in from the left edge.
        rect = new Rectangle(space, 0, width, height);
        area = new Area(rect);
        String text = value.toString();
        g.setColor(uIAdapterUtil.getGlobalColor("BLACK"));
        OriPainter.drawString(g, getFont(), area, text, uIAdapterUtil.getGlobalColor("BLACK"));


        rect = null;
        area = null;

    }

    public Color getBgColor() {
        return bgColor;
    }

    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(Color selectedColor) {
        this.selectedColor = selectedColor;
    }

    public Color getBgColorFirst() {
        return bgColorFirst;
    }

    public void setBgColorFirst(Color bgColorFirst) {
        this.bgColorFirst = bgColorFirst;
    }

    public Color getBgColorSecond() {
        return bgColorSecond;
    }

    public void setBgColorSecond(Color bgColorSecond) {
        this.bgColorSecond = bgColorSecond;
    }
}
