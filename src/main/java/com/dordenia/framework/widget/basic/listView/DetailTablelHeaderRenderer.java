/*
 * Paints each DetailTable header cell: a sort arrow when the column holds the table's primary sort
 * key, the column title, and a vertical separator at the right edge of every column except the
 * last. getTableCellRendererComponent records the arrow, title and last-column flag in fields, and
 * paintComponent draws from them, so one instance serves all header cells in turn. Colours, font,
 * icons and spacing come from UIAdapterUtil at construction and can be changed through the
 * setters.
 */
package com.dordenia.framework.widget.basic.listView;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellRenderer;

public class DetailTablelHeaderRenderer extends JLabel implements TableCellRenderer {
    private UIAdapterUtil adapter;
    private ImageIcon iconUpArrow;
    private ImageIcon iconDownArrow;
    private ImageIcon iconCurArrow;
    private String text;
    private Color textColor;
    private Color bgColor;
    private Font textFont;
    private Color firstLineColor;
    private Color secondLineColor;
    private boolean paintSingleLine; // 绘制单线   
    private int space; // 边距   
    private int textSpace; // 文本边距 
    private boolean isLastCell;

    public DetailTablelHeaderRenderer() {

        setOpaque(false);
        initResouse();
    }

    private void initResouse() {
        adapter = UIAdapterUtil.getInstance();
        iconDownArrow = new ImageIcon(adapter.getGlobalImage("basic/widget/arrow/sort_desc_black.png"));
        iconUpArrow = new ImageIcon(adapter.getGlobalImage("basic/widget/arrow/sort_asc_black.png"));

        textColor = Color.BLACK;
        textFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        firstLineColor = adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
        secondLineColor = adapter.getGlobalColor("WHITE");
        // Off by default, so separators are drawn as two lines.
        paintSingleLine = false;
        space = adapter.getGlobalBaseSize("SPACING");
        textSpace = adapter.getGlobalBaseSize("SPACING");
        isLastCell = false;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // 排序箭头
        SortOrder order = getColumnSortOrder(table, column);
        if (order != null) {
            int sortType = order.ordinal();
            if (sortType == 0) {
                iconCurArrow = iconDownArrow;
            } else if (sortType == 1) {
                iconCurArrow = iconUpArrow;
            } else {
                iconCurArrow = null;
            }
        } else {
            iconCurArrow = null;
        }
        // Compared with the view column count, so the rightmost column on screen skips its
        // separator even after columns are moved.
        if (column == table.getColumnModel().getColumnCount() - 1) {
            isLastCell = true;
        } else {
            isLastCell = false;
        }
        // The header value becomes the title; null shows as an empty string.
        text = value == null ? "" : value.toString();

        return this;
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D gd = (Graphics2D)g;
        // Antialiasing is switched on for this painting and off again at the end.
        gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // 背景
        if (bgColor != null) {
            gd.setColor(bgColor);
            gd.fillRect(0, 0, getWidth(), getHeight());
        }
        int x = space;
        int y = 0;
        // 列分隔线，最后一列不画
        if (!isLastCell) {
            // Separators run from space pixels below the top to space pixels above the bottom.
            // firstLineColor is drawn at width - 2 and, unless paintSingleLine is set,
            // secondLineColor at width - 1 beside it.
            if (paintSingleLine) {
                gd.setColor(firstLineColor);
                gd.drawLine(getWidth() - 2, space, getWidth() - 2, getHeight() - space);
            } else {
                gd.setColor(firstLineColor);
                gd.drawLine(getWidth() - 2, space, getWidth() - 2, getHeight() - space);
                gd.setColor(secondLineColor);
                gd.drawLine(getWidth() - 1, space, getWidth() - 1, getHeight() - space);
            }
        }
        // This replaces the earlier value of x, so the icon and text start textSpace from the
        // left.
        x = textSpace;
        // 排序图标
        if (iconCurArrow != null) {
            Image image = iconCurArrow.getImage();
            // The icon is centred vertically, and the title begins SPACING past its right edge.
            y = (getHeight() - image.getHeight(this)) / 2;
            gd.drawImage(image, x, y, this);
            x += image.getWidth(this) + adapter.getGlobalBaseSize("SPACING");
        }

        if (text != null) {
            gd.setFont(textFont);
            gd.setColor(textColor);
            FontMetrics fm = gd.getFontMetrics();
            // Centres the text box and then adds the ascent to reach the baseline: height 33, font
            // height 16 and ascent 12 give (33 - 16) / 2 + 12 = 8 + 12 = 20.
            y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
            gd.drawString(text, x, y);
        }
        gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    // 仅当首个排序键对应该列时返回其排序方式
    public static SortOrder getColumnSortOrder(JTable table, int column) {
        SortOrder sortOrder = null;

        // The sort key holds a model column index, so the view column is converted before the
        // comparison. A table with no row sorter or no sort keys gives null.
        if (table != null && table.getRowSorter() != null) {
            List list = table.getRowSorter().getSortKeys();

            if (list.size() > 0 && ((RowSorter.SortKey)list.get(0)).getColumn() == table.convertColumnIndexToModel(column)) {
                sortOrder = ((RowSorter.SortKey)list.get(0)).getSortOrder();
            }
        }

        return sortOrder;
    }

    public ImageIcon getIconUpArrow() {
        return iconUpArrow;
    }

    public void setIconUpArrow(ImageIcon iconUpArrow) {
        this.iconUpArrow = iconUpArrow;
    }

    public ImageIcon getIconDownArrow() {
        return iconDownArrow;
    }

    public void setIconDownArrow(ImageIcon iconDownArrow) {
        this.iconDownArrow = iconDownArrow;
    }

    public ImageIcon getIconCurArrow() {
        return iconCurArrow;
    }

    public void setIconCurArrow(ImageIcon iconCurArrow) {
        this.iconCurArrow = iconCurArrow;
    }

    /**
     * Overrides JLabel so the title goes into this class's own field, which paintComponent reads;
     * JLabel's own text is left unchanged.
     */
    @Override
    public void setText(String text) {
        this.text = text;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public Font getTextFont() {
        return textFont;
    }

    public void setTextFont(Font textFont) {
        this.textFont = textFont;
    }

    public Color getFirstLineColor() {
        return firstLineColor;
    }

    public void setFirstLineColor(Color firstLineColor) {
        this.firstLineColor = firstLineColor;
    }

    public Color getSecondLineColor() {
        return secondLineColor;
    }

    public void setSecondLineColor(Color secondLineColor) {
        this.secondLineColor = secondLineColor;
    }

    public Color getBgColor() {
        return bgColor;
    }

    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isPaintSingleLine() {
        return paintSingleLine;
    }

    public void setPaintSingleLine(boolean paintSingleLine) {
        this.paintSingleLine = paintSingleLine;
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public int getTextSpace() {
        return textSpace;
    }

    public void setTextSpace(int textSpace) {
        this.textSpace = textSpace;
    }

}
