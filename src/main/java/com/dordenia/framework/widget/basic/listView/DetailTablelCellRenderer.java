/*
 * Draws one body cell of a DetailTable itself rather than through JLabel's own painting.
 * getTableCellRendererComponent stores the cell's text, background and foreground in fields.
 * paintComponent then fills the background and draws the text, or an image with a name when
 * content holds a map. Colours come from the shared UIAdapterUtil: selected rows use DEEP_BLUE,
 * unselected rows alternate between SOFT_BLUE and the normal white, and the hovered row turns
 * green. One instance serves every cell, so its fields describe only the cell being painted.
 */
package com.dordenia.framework.widget.basic.listView;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DetailTablelCellRenderer extends JLabel implements TableCellRenderer {
    public UIAdapterUtil adapter;
    private Insets insets;
    private Color background;
    private Color foreground;
    private Color borderColor;
    private float backgroudAlph;
    private float borderAlph;
    private float textAlph = 1;
    private Object content;
    private Font textFont;
    private Color normalBackground;
    private Color normalForeground;
    private Color selectBackground;
    private Color selectForeground;
    private Color hoverBackground;
    private Color hoverForeground;
    private Color normalBorderColor;
    private Color hoverBorderColor;
    private Color selectBorderColor;
    private float border;
    private float selectBorderAlph;
    private float hoverBorderAlph;
    private float normalBorderAlph;
    private float selectAlph;
    private float hoverAlph;
    private float normalAlph;
    private DetailTable detailTable;
    private DetailTablelModel model;

    public DetailTablelCellRenderer() {

        // Not opaque, so Swing does not fill the cell with JLabel's background before
        // paintComponent draws its own.
        setOpaque(false);
        initResouse();
    }

    private void initResouse() {
        adapter = UIAdapterUtil.getInstance();
        insets = new Insets(0, 0, 0, 0);
        textFont = adapter.getGlobalFont("DESCRIPTION_FONT");

        selectBackground = adapter.getGlobalColor("WHITE");
        selectForeground = adapter.getGlobalColor("BLACK");
        hoverBackground = adapter.getGlobalColor("WHITE");
        hoverForeground = adapter.getGlobalColor("BLACK");
        normalBackground = adapter.getGlobalColor("WHITE");
        normalForeground = adapter.getGlobalColor("BLACK");
        backgroudAlph = 1f;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        // The casts require the renderer to be used in a DetailTable and the value to be a
        // DetailTableData.
        detailTable = (DetailTable)table;
        model = detailTable.getDataModel();

        // The data model chooses what this column shows for the row's item; null shows as an empty
        // string.
        Object colValue = model.getColumnContent(column, (DetailTableData)value);

        // content is always a String after this call, so only setContent can give paintComponent a
        // Map or Long.
        content = colValue == null ? "" : colValue.toString();
        if (isSelected) {
            background = adapter.getGlobalColor("DEEP_BLUE");
            foreground = selectForeground;
        } else {
            // Even view rows (0, 2, 4, ...) get SOFT_BLUE and odd rows the normal background; the
            // hovered row overrides both, but never a selected row.
            if (row % 2 == 0) {
                background = adapter.getGlobalColor("SOFT_BLUE");
            } else {
                background = normalBackground;
            }
            if (detailTable.getHoverRowIndex() == row) {
                background = Color.GREEN;
            }
            foreground = normalForeground;
        }

        return this;
    }

    @Override
    public void paintComponent(Graphics g) {

        Graphics2D g2d = (Graphics2D)g;
        int x = 0;
        int y = 0;
        int width = getWidth();
        int height = getHeight();
        g2d.setFont(textFont);
        // 背景
        if (background != null) {
            g2d.setColor(background);
            Composite composite = g2d.getComposite();
            // The fill uses backgroudAlph through SRC_OVER, so a value below 1 lets what lies
            // behind show through. The old composite is restored afterwards so the text drawing is
            // not affected.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
            g2d.fillRect(x, y, width, height);
            g2d.setComposite(composite);
        }
        // Content starts one SPACING in from the left edge.
        x += adapter.getGlobalBaseSize("SPACING");
        if (content == null) {
            return;
        }

        Image img = null;
        String text = null;
        float textAlph = this.textAlph;

        // A Map supplies an optional image under "IMAGE" and text under "NAME". Content of any
        // type other than String, Long or Map draws nothing beyond the background.
        if (content instanceof Map) {
            @SuppressWarnings("rawtypes")
            Map map = (Map)content;
            img = (Image)map.get("IMAGE");
            text = (String)map.get("NAME");
        } else if (content != null) {
            if (content instanceof String) {
                text = (String)content;
            } else if (content instanceof Long) {
                text = content + "";
            }
        }

        // 图片
        if (img != null) {
            // The image is centred vertically, and the text starts SPACING past its right edge.
            y = (height - img.getHeight(this)) / 2;
            g2d.drawImage(img, x, y, this);
            x += img.getWidth(this) + adapter.getGlobalBaseSize("SPACING");
        }
        // 文本
        if (text != null) {
            g2d.setColor(foreground);
            FontMetrics fm = g2d.getFontMetrics();
            // The baseline is measured from the bottom: with height 33, font height 16 and ascent
            // 12 this gives 33 - (33 - 16) / 2 - 12 / 4 = 33 - 8 - 3 = 22.
            y = height - (height - fm.getHeight()) / 2 - (fm.getAscent() / 4);
            Composite composite = g2d.getComposite();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, textAlph));
            g2d.drawString(text, x, y);
            g2d.setComposite(composite);
        }
    }

    @Override
    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    /**
     * Background and foreground live in this class's fields, not JLabel's, so setBackground feeds
     * paintComponent directly but is overwritten on the next render call.
     */
    @Override
    public Color getBackground() {
        return background;
    }

    @Override
    public void setBackground(Color background) {
        this.background = background;
    }

    @Override
    public Color getForeground() {
        return foreground;
    }

    @Override
    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public float getBackgroudAlph() {
        return backgroudAlph;
    }

    public void setBackgroudAlph(float backgroudAlph) {
        this.backgroudAlph = backgroudAlph;
    }

    public float getBorderAlph() {
        return borderAlph;
    }

    public void setBorderAlph(float borderAlph) {
        this.borderAlph = borderAlph;
    }

    public float getTextAlph() {
        return textAlph;
    }

    public void setTextAlph(float textAlph) {
        this.textAlph = textAlph;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public Font getTextFont() {
        return textFont;
    }

    public void setTextFont(Font textFont) {
        this.textFont = textFont;
    }
}
