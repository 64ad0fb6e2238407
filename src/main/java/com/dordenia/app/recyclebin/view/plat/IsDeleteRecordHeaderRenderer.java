/*
 * Paints the header cells of the deleted-records table itself rather than through JLabel's own
 * text painting. getTableCellRendererComponent copies the cell's sort state, checkbox image,
 * caption and last-column flag into fields, and paintComponent reads them back to draw. A single
 * instance is reused for the header cells, so each call overwrites the previous cell's state and
 * painting must follow its own configure call. Drawing goes left to right: an optional fill, a
 * right divider unless this is the last column, the sort arrow, the checkbox image, then the
 * caption. Images, colours, font and spacing come from UIAdapterUtil's global theme at
 * construction, and the setters can replace them afterwards.
 */
package com.dordenia.app.recyclebin.view.plat;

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

/**
 * 已删除数据自定义表头渲染器
 */
public class IsDeleteRecordHeaderRenderer extends JLabel implements
        TableCellRenderer {

    /**
     * Resource source; paintComponent also asks it for SPACING on every paint.
     */
    private UIAdapterUtil adapter;

    /**
     * 升序箭头图标
     */
    private ImageIcon iconUpArrow;

    /**
     * 降序箭头图标
     */
    private ImageIcon iconDownArrow;

    /**
     * 当前箭头图标
     */
    private ImageIcon iconCurArrow;

    /**
     * Caption drawn by paintComponent. It is set from the header value's getSname (null becomes
     * "") or through the overridden setText, never from JLabel's own text.
     */
    private String text;
    private Color textColor;
    /**
     * Fill for the whole cell. It stays null unless setBgColor is called, and null means no fill,
     * so what lies behind the non-opaque label shows through.
     */
    private Color bgColor;
    private Font textFont;
    // 单元格线条颜色
    private Color firstLineColor;
    private Color secondLineColor;

    /**
     * When true, only firstLineColor is drawn at width-2. When false, secondLineColor is added at
     * width-1 to make a two-pixel divider.
     */
    private boolean paintSingleLine;

    /**
     * Vertical inset of the divider, which runs from y = space to height - space, for example 4 to
     * 26 on a 30-pixel header with space 4.
     */
    private int space;
    // 单元格内容文本距单元格边界的宽度
    private int textSpace;

    /**
     * Column index from the last configure call; paintComponent uses it to centre the checkbox in
     * column 0.
     */
    private int column;

    /**
     * 表格单元格前置图标
     */
    private Image img;
    private Image ck_normal;// 表头第0列复选框的正常状态
    private Image ck_select;// 表头第0列复选框的选中状态

    /**
     * 当前渲染单元格是否为最后一列单元格
     */
    private boolean isLastCell;

    public IsDeleteRecordHeaderRenderer() {

        // Not opaque, so Swing does not pre-fill the background; only bgColor, when set, fills it.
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

        paintSingleLine = false;
        space = adapter.getGlobalBaseSize("SPACING");
        textSpace = adapter.getGlobalBaseSize("SPACING");

        isLastCell = false;
        ck_normal = adapter.getLocalImage("/ck_normal.png");
        ck_select = adapter.getLocalImage("/ck_select.png");

    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {

        this.column = column;
        SortOrder order = getColumnSortOrder(table, column);

        // SortOrder ordinal 0 is ASCENDING and 1 is DESCENDING. ASCENDING picks iconDownArrow,
        // DESCENDING picks iconUpArrow, and UNSORTED or no sort clears the arrow.
        if (order != null && order.ordinal() == 0) {
            iconCurArrow = iconDownArrow;
        }else if(order!=null&&order.ordinal()==1){
            iconCurArrow = iconUpArrow;
        }else iconCurArrow = null;

        // A value of any other type leaves img and text as the previous cell set them, because
        // these fields are shared.
        if (value instanceof IsDeleteRecordHeaderValue) {
            IsDeleteRecordHeaderValue isv = (IsDeleteRecordHeaderValue) value;
            // Only column 0 shows a checkbox, and it reflects the header value's isSelect flag
            // rather than the table's row selection.
            if (column == 0) {
                if (isv.isSelect()) {
                    img = ck_select;
                } else {
                    img = ck_normal;
                }
            } else {
                img = null;
            }

            text = isv.getSname() == null ? "" : isv.getSname();
        }

        // The last column gets no right divider.
        if (column == table.getColumnModel().getColumnCount() - 1) {
            isLastCell = true;
        } else {
            isLastCell = false;
        }

        // Returns the shared instance; Swing paints it right after this call, so the fields just
        // set drive paintComponent.
        return this;
    }

    @Override
    public void paintComponent(Graphics g) {
        // Antialiasing is switched on here and set to off at the end, not restored to whatever the
        // Graphics had before.
        Graphics2D gd = (Graphics2D) g;
        gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        if (bgColor != null) {
            gd.setColor(bgColor);
            gd.fillRect(0, 0, getWidth(), getHeight());
        }

        int height = getHeight();
        int width = getWidth();

        // x first holds space as the divider's vertical inset, then is reset to textSpace and used
        // as the horizontal drawing cursor.
        int x = space, y = 0;

        // 右侧竖线
        if (!isLastCell) {
            if (paintSingleLine) {
                gd.setColor(firstLineColor);
                gd.drawLine(getWidth() - 2, x, getWidth() - 2, getHeight()
                        - x);

            } else {
                gd.setColor(firstLineColor);
                gd.drawLine(getWidth() - 2, x, getWidth() - 2, getHeight()
                        - x);

                gd.setColor(secondLineColor);
                gd.drawLine(getWidth() - 1, x, getWidth() - 1, getHeight()
                        - x);
            }
        }

        // 负责绘制文本
        x = textSpace;

        // The arrow is centred vertically and moves the cursor by its width plus SPACING, so the
        // checkbox and caption follow it.
        if (iconCurArrow != null) {
            Image image = iconCurArrow.getImage();
            y = (getHeight() - image.getHeight(this)) / 2;

            gd.drawImage(image, x, y, this);

            x = x + image.getWidth(this) + adapter.getGlobalBaseSize("SPACING");
        }

        // 绘制复选框图标
        if (img != null) {
            y = (height - img.getHeight(this)) / 2;

            // 第0列图标居中
            if (column == 0) {
                // Centring replaces the cursor. In column 0 any caption starts after the centred
                // box: width 40 and a 16-pixel box give x = 12, and the text starts at 28 plus
                // SPACING.
                x = (width - img.getWidth(this)) / 2;
            }

            gd.drawImage(img, x, y, this);

            x = x + img.getWidth(this) + adapter.getGlobalBaseSize("SPACING");
        }

        if (text != null) {
            gd.setFont(textFont);
            gd.setColor(textColor);

            FontMetrics fm = gd.getFontMetrics();
            // Centres the text's line box and then moves to the baseline. With height 30, font
            // height 16 and ascent 12, y = 7 + 12 = 19.
            y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();

            gd.drawString(text, x, y);
        }

        gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * 获取某列的排序顺序
     */
    public static SortOrder getColumnSortOrder(JTable table,
                                               int column) {
        SortOrder sortOrder = null;
        List sortKeys;
        // No table or no RowSorter means no sort state, returned as null.
        if ((table == null) || (table.getRowSorter() == null))
            return sortOrder;

        sortKeys = table.getRowSorter().getSortKeys();
        if (sortKeys.size() > 0) {
            // Sort keys hold model indices, so the view column is converted before comparing. Only
            // the primary key at index 0 is checked, so secondary sort columns show no arrow.
            if (((RowSorter.SortKey) sortKeys.get(0)).getColumn() == table
                    .convertColumnIndexToModel(column))
                sortOrder = ((RowSorter.SortKey) sortKeys.get(0))
                        .getSortOrder();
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
     * Stores into the field that paintComponent draws instead of JLabel's text;
     * getTableCellRendererComponent overwrites it for header values.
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
