/*
 * Paints a grid of round gradient swatches, one for each ColorIndex in the list it is given. The
 * selected swatch is marked with the select icon image, and the default one is labelled with a
 * localized text. Each paint records the circle of every swatch, keyed by its index value. A later
 * mouse press inside one of those circles makes it the selection and fires a "clickcolor"
 * ActionEvent to every registered listener, so clicks only work after the pane has been painted at
 * least once.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.timeflow.util.ColorTools.ColorIndex;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class OColorPane extends JPanel {
    private UIAdapterUtil adapter;

    private List<ColorIndex> colorIndexs;

    private int defaultIndex;
    private int selectIndex;

    /**
     * Besides marking the selection, the width of this image sets the diameter of every swatch.
     */
    private BufferedImage selectIcon;

    private int space;

    /**
     * hGap is the minimum horizontal gap used to decide how many swatches fit in a row; vGap is
     * the exact vertical gap between rows.
     */
    private int hGap;
    private int vGap;

    /**
     * Filled during painting and keyed by ColorIndex index value; a later ColorIndex with the same
     * index replaces the earlier circle.
     */
    private Map<Integer, Shape> clickArea;

    private List<ActionListener> listeners;

    public OColorPane(List<ColorIndex> colorIndexs, int defaultIndex, int selectIndex) {
        this.colorIndexs = colorIndexs;
        this.defaultIndex = defaultIndex;
        this.selectIndex = selectIndex;
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        selectIcon = (BufferedImage) adapter.getLocalImage("/isEditor/widget/selectcolor.png");
        hGap = adapter.getLocalBaseSize("COLOR_POPUPMENU_PANE_HGAP");
        vGap = adapter.getLocalBaseSize("COLOR_POPUPMENU_PANE_VGAP");
        setOpaque(true);
        setBackground(Color.WHITE);

        listeners = new ArrayList<>();
        clickArea = new HashMap<>();
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                Point p = e.getPoint();

                // HashMap iteration order is unspecified; the loop stops at the first circle that
                // contains the point.
                for (Map.Entry<Integer, Shape> entry : clickArea.entrySet()) {
                    Shape shape = entry.getValue();

                    if (!shape.contains(p)) {
                        continue;
                    }

                    int index = entry.getKey();
                    // The selection is stored before firing, so listeners that call getSelectIndex
                    // see the new value.
                    OColorPane.this.selectIndex = index;
                    repaint();

                    ActionEvent event = new ActionEvent(this, 0, "clickcolor");
                    fireActionEvent(event);

                    break;
                }
            }
        });
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int index) {
        this.selectIndex = index;
        repaint();
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    public void setDefaultIndex(int defaultIndex) {
        this.defaultIndex = defaultIndex;
        repaint();
    }

    /**
     * Replaces the size read from the adapter; the new value takes effect on the next paint.
     */
    public void setHGap(int hGap) {
        this.hGap = hGap;
    }

    public void setVGap(int vGap) {
        this.vGap = vGap;
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    /**
     * Listeners run synchronously, in the order they were added.
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        Color color = g2d.getColor();
        Font font = g2d.getFont();

        int width = getWidth();
        // Leaves a margin of two spacings on every side of the grid.
        int inset = space * 2;
        int colorWidth = selectIcon.getWidth();
        // Swatches per row; the leftover width is spread evenly over the horizontal gaps
        int rowCount = Math.max(1, (width - inset * 2 - hGap) / (colorWidth + hGap));
        // For example, width 300, inset 10, swatch 30 and hGap 10 give rowCount (300 - 20 - 10) /
        // 40 = 6 and realHGap (300 - 20 - 180) / 5 = 20, so the last swatch ends exactly at the
        // right inset. With a single swatch per row, hGap is kept.
        int realHGap = rowCount > 1 ? (width - inset * 2 - rowCount * colorWidth) / (rowCount - 1) : hGap;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        for (int i = 0; i < colorIndexs.size(); i++) {
            // chu is the row and yu the column of swatch i; rows fill from left to right.
            int chu = i / rowCount;
            int yu = i % rowCount;
            int colorX = inset + yu * (colorWidth + realHGap);
            int colorY = inset + chu * (colorWidth + vGap);
            ColorIndex ci = colorIndexs.get(i);

            Color gradientStart = ci.getGradientColorTop();
            Color gradientEnd = ci.getGradientColorBottom();

            // Applies a vertical gradient from the top colour at the circle's top edge to the
            // bottom colour at its bottom edge.
            GradientPaint mask = new GradientPaint(colorX + colorWidth / 2, colorY, gradientStart, colorX + colorWidth / 2, colorY + colorWidth,
                    gradientEnd);

            g2d.setPaint(mask);
            g2d.fillOval(colorX, colorY, colorWidth, colorWidth);
            Shape circleShape = new Ellipse2D.Double(colorX, colorY, colorWidth, colorWidth);

            clickArea.put(ci.getIndex(), circleShape);

            // Draws the select icon over the filled circle at the same origin, so it covers the
            // swatch exactly.
            if (selectIndex == ci.getIndex()) {
                g2d.drawImage(selectIcon, colorX, colorY, this);
            }

            if (defaultIndex == ci.getIndex()) {
                String defaultStr = adapter.getLocalString("isEditor_ColorPane_Default_Name");
                g2d.setFont(adapter.getGlobalFont("SMALL_TIP_FONT"));
                g2d.setColor(Color.BLACK);
                int strWidth = g2d.getFontMetrics() .stringWidth(defaultStr);
                int strHeight = g2d.getFontMetrics().getHeight();
                int strAscent = g2d.getFontMetrics().getAscent();

                // Centres the label inside the circle. For example, swatch 30, text width 20,
                // height 12 and ascent 9 give an x offset of 5 and a baseline y offset of 9 + 9 =
                // 18.
                int strX = colorX + (colorWidth - strWidth) / 2;
                int strY = colorY + (colorWidth - strHeight) / 2 + strAscent;

                g2d.drawString(defaultStr, strX, strY);
            }
        }

        // Restores the hint, colour and font that the loop changed, for whatever paints after this
        // pane.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
        g2d.setColor(color);
        g2d.setFont(font);
    }
}
