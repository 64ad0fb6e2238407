/*
 * Lays out and paints a box with a row of styled text segments at the top, then an icon-and-text
 * label, a one-pixel divider, and two buttons side by side at the bottom. setValue stores the
 * segments and label content and then calls calculateSize, which measures the segments, places
 * every child and sets the box size. paintComponent reads the fontMetrics and scaleWidth that
 * calculateSize computes, so setValue must run before the first paint. The segment at scaleIndex
 * takes whatever width the other segments leave and is truncated to fit it.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.view.SegmentView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class InfoUpdBox extends JComponent {
    private UIAdapterUtil adapter;
    private JLabel infoLabel;
    private JComponent line;
    private VipButton button1, button2;
    private java.util.List<SegmentView> segments;
    /**
     * showWidth is the content width without margins; scaleWidth is the part of it left over for
     * the segment at scaleIndex.
     */
    private int showWidth, scaleWidth;
    private int scaleIndex;
    /**
     * Holds the metrics of the tallest segment font, which set the height and baseline of the text
     * row.
     */
    private FontMetrics fontMetrics;

    private int space;
    private java.awt.Insets margin;

    /**
     * Used only when the box is opaque, and the constructor turns opacity off, so nothing is
     * filled unless setOpaque(true) is called later.
     */
    private java.awt.Color boxBgColor;

    public InfoUpdBox() {
        setOpaque(false);
        adapter = UIAdapterUtil.getInstance();

        space = adapter.getGlobalBaseSize("SPACING");

        button1 = new VipButton();
        button1.setText(adapter.getLocalString("Commu_Label_Check"));
        button1.setBorder(null);
        button1.setBackground(adapter.getGlobalColor("WHITE"));
        button1.setFont(adapter.getGlobalFont("SMALL_FONT"));
        // The size is fixed once here from the minimum size plus eight spacing units across and
        // two down, because no layout manager resizes the buttons later.
        button1.setSize(button1.getMinimumSize().width + space * 8,
                button1.getMinimumSize().height + space * 2);
        button1.setFocusPainted(false);
        button1.setFocusable(false);

        button1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                // The hover border and hand cursor appear only while the button is enabled, but
                // mouseExited clears them in every case, so a button disabled while under the
                // pointer still loses them.
                if (button1.isEnabled()) {
                    button1.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
                    button1.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            }

            public void mouseExited(MouseEvent e) {
                button1.setBorder(null);
                button1.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });

        button2 = new VipButton();
        button2.setText(adapter.getLocalString("Commu_Label_Download"));
        button2.setBackground(adapter.getGlobalColor("WHITE"));
        button2.setBorder(null);
        button2.setFont(adapter.getGlobalFont("SMALL_FONT"));
        button2.setSize(button2.getMinimumSize().width + space * 8,
                button2.getMinimumSize().height + space * 2);
        button2.setFocusPainted(false);
        button2.setFocusable(false);
        button2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                if (button2.isEnabled()) {
                    button2.setBorder(BorderFactory.createLineBorder(adapter.getGlobalColor("LIGHT_GRAY")));
                    button2.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            }

            public void mouseExited(MouseEvent e) {
                button2.setBorder(null);
                button2.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });

        // The top margin is two spacing units, each side four, and the bottom one.
        margin = new java.awt.Insets(space * 2, space * 4, space, space * 4);

        infoLabel = new JLabel();
        infoLabel.setFont(adapter.getGlobalFont("SMALL_FONT"));

        // The divider is just a solid fill in its own background colour, so changing that colour
        // recolours the line.
        line = new JComponent() {
            @Override
            public void paint(Graphics g) {
                g.setColor(line.getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        line.setBackground(Color.LIGHT_GRAY);

        // A JComponent has no layout manager by default, so these children appear only where
        // calculateSize puts them.
        add(button1);
        add(button2);
        add(line);
        add(infoLabel);
    }

    /**
     * If scaleIndex matches no segment, no segment is truncated and every width counts toward
     * needWidth.
     */
    public void setValue(List<SegmentView> segments, int scaleIndex, int showWidth,
                         Icon icon, String infoName) {
        this.segments = segments;
        this.scaleIndex = scaleIndex;
        this.showWidth = showWidth;

        infoLabel.setIcon(icon);
        infoLabel.setText(infoName);
        calculateSize();
    }

    public void calculateSize() {
        int needWidth = 0;
        // segments must hold at least one entry on the first call, or fontMetrics is never set and
        // the height step below fails.
        for (int i = 0; i < segments.size(); i++) {
            SegmentView segment = segments.get(i);
            FontMetrics metrics = getFontMetrics(segment.getFont());

            if (i != scaleIndex) {
                needWidth += metrics.stringWidth(segment.getString());
            }

            // Restarted at the first segment, so it keeps the tallest metrics of this call only.
            if (i == 0) {
                fontMetrics = metrics;
            } else {
                fontMetrics = metrics.getHeight() > fontMetrics.getHeight()
                        ? metrics : fontMetrics;
            }
        }

        // width left for the segment at scaleIndex, which gets truncated to fit
        scaleWidth = showWidth - needWidth;

        int x = margin.left;
        int y = margin.top;

        // Example: with spacing 4 the side margins are 16 each, so a showWidth of 300 gives a box
        // 332 wide.
        int width = showWidth + margin.left + margin.right;
        int infoLabelH = infoLabel.getFontMetrics(infoLabel.getFont()).getHeight();
        // The label row is as tall as its text line or its icon, whichever is taller.
        if (infoLabel.getIcon() != null && infoLabel.getIcon().getIconHeight() > infoLabelH) {
            infoLabelH = infoLabel.getIcon().getIconHeight();
        }
        // The segment row is painted directly rather than as a child, so y steps past its height
        // plus one spacing gap.
        y += fontMetrics.getHeight() + space;
        infoLabel.setSize(showWidth, infoLabelH);
        infoLabel.setLocation(x, y);

        y += infoLabel.getHeight() + space;
        // The divider spans the whole box width, margins included, starting at x 0.
        line.setSize(width, 1);
        line.setLocation(0, y);

        y += line.getHeight() + space;
        // each button is centered in its half of the box
        button1.setLocation((width / 2 - button1.getWidth()) / 2, y);
        button2.setLocation(width / 2
                + (width / 2 - button2.getWidth()) / 2, y);

        // Both buttons share this y, and only button1's height counts toward the box height.
        y += button1.getHeight();

        int height = y + margin.bottom;

        setSize(width, height);
    }

    /**
     * Draws only the background and the segment row; Swing paints the child components afterwards.
     * The caller's font and colour are restored at the end.
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        java.awt.Font font = g2d.getFont();
        java.awt.Color color = g2d.getColor();

        if (isOpaque()) {
            java.awt.geom.RoundRectangle2D roundRect = new java.awt.geom.RoundRectangle2D.Double(
                    0, 0, getWidth(), getHeight(), 10, 10);

            OriPainter.fillAreaWithSingleColor(g2d, new java.awt.geom.Area(roundRect), boxBgColor);
        }

        int x = margin.left;
        // Every segment shares one baseline, set by the ascent of the tallest font, so mixed fonts
        // line up.
        int y = margin.top + fontMetrics.getAscent();
        for (int i = 0; i < segments.size(); i++) {
            SegmentView view = segments.get(i);
            g2d.setFont(view.getFont());
            g2d.setColor(view.getColor());

            if (i == scaleIndex) {
                // The text is cut using this segment's own font metrics to fit the scaleWidth
                // worked out in calculateSize.
                String str = OPaintTool.cutTextForWidth(view.getString(), scaleWidth, g2d.getFontMetrics());
                OriPainter.drawString(g2d, str, x, y);

                x += g2d.getFontMetrics().stringWidth(str);
            } else {
                OriPainter.drawString(g2d, view.getString(), x, y);

                x += g2d.getFontMetrics().stringWidth(view.getString());
            }
        }

        g2d.setFont(font);
        g2d.setColor(color);
    }

    public java.awt.Insets getMargin() {
        return margin;
    }

    /**
     * A new margin takes effect only once calculateSize or setValue runs again.
     */
    public void setMargin(java.awt.Insets margin) {
        this.margin = margin;
    }

    public VipButton getButton1() {
        return button1;
    }

    public VipButton getButton2() {
        return button2;
    }

    public java.awt.Color getBoxBgColor() {
        return boxBgColor;
    }

    public void setBoxBgColor(java.awt.Color boxBgColor) {
        this.boxBgColor = boxBgColor;
    }
}
