/*
 * Paints table cells with row striping and a distinct look for selected cells. JTable calls
 * getTableCellRendererComponent on this one reused label for each cell; it stores the value and
 * selection flag and picks the background. paintComponent then fills the cell and draws the text,
 * white on selected cells and black otherwise. Colours, the font and the left text spacing come
 * from UIAdapterUtil keys, and the selected fill starts as the DEEP_BLUE colour.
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

/**
 * 简易单元渲染器
 */
public class OTableEffectCellRenderer extends JLabel implements TableCellRenderer {

    /** 当前单元值 */
    private Object value;
    /** 选择标识 */
    private boolean selected;
    /** 背景颜色 */
    private Color bgColor;
    /** 选择时背景颜色 */
    private Color selectedColor;
    /** 文本与边界的距离 */
    private int space;
    /** 全局字典 */
    private UIAdapterUtil uIAdapterUtil;

    /**
     * 构造方法
     */
    public OTableEffectCellRenderer() {
        setBackground(Color.WHITE);
        uIAdapterUtil = UIAdapterUtil.getInstance();
        selectedColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        bgColor = uIAdapterUtil.getGlobalColor("WHITE");
        setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
     * java.lang.Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        this.value = value;
        selected = isSelected;
        // Selection overrides the stripe: a selected cell always takes selectedColor, whatever its
        // row.
        if (isSelected) {
            bgColor = selectedColor;
        } else {
            // Unselected even rows use WHITE and odd rows SOFT_BLUE.
            bgColor = row % 2 == 0 ? uIAdapterUtil.getGlobalColor("WHITE")
                    : uIAdapterUtil.getGlobalColor("SOFT_BLUE");
        }
        return this;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    public void paintComponent(Graphics g) {
        int width = getWidth();
        int height = getHeight();

        // 绘制底色，单色
        Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
        // The whole cell is filled with the colour picked for the last prepared cell.
        Area area = new Area(rect);
        OriPainter.fillAreaWithSingleColor(g, area, bgColor);
        rect = null;
        area = null;

        // A null value leaves only the background, with no text.
        if (value == null) {
            return;
        }
        // 绘制文本
        rect = new Rectangle(space, 0, width, height);
        area = new Area(rect);
        String text = value.toString();

        g.setColor(uIAdapterUtil.getGlobalColor("BLACK"));
        // White text is chosen for selected cells so it contrasts with the selected fill; other
        // cells use black.
        if (selected) {
            OriPainter.drawString(g, getFont(), area, text, uIAdapterUtil.getGlobalColor("WHITE"));
        } else {
            OriPainter.drawString(g, getFont(), area, text, uIAdapterUtil.getGlobalColor("BLACK"));
        }
        rect = null;
        area = null;
    }

    /**
     * 获取背景颜色
     *
     * @return
     */
    public Color getBgColor() {
        return bgColor;
    }

    /**
     * 设置背景颜色
     *
     * @param bgColor
     */
    public void setBgColor(Color bgColor) {
        // The next call to getTableCellRendererComponent overwrites this value, so it holds for
        // one cell at most.
        this.bgColor = bgColor;
    }

    /**
     * 获取选择时背景颜色
     *
     * @return
     */
    public Color getSelectedColor() {
        return selectedColor;
    }

    /**
     * 设置选择时背景颜色
     *
     * @param selectedColor
     */
    public void setSelectedColor(Color selectedColor) {
        // Takes effect for selected cells from the next getTableCellRendererComponent call, since
        // that method copies selectedColor into bgColor.
        this.selectedColor = selectedColor;
    }

}
