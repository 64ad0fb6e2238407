/*
 * Lays out and paints a one-row box with styled text segments on the left and, depending on a
 * handled state, either two buttons or a grey status word at the right end. setValue stores the
 * segments and state, adds or removes the buttons, then calls calculateSize. That method finds the
 * tallest segment font and the width left for the truncated segment at scaleIndex, sets the box
 * size, and pins the buttons to the right edge. paintComponent reads the metrics and widths
 * computed there, so setValue must come first.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.view.SegmentView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

public class InfoUpdUsedBox extends JComponent {
    private UIAdapterUtil adapter;
    private JButton button1, button2;
    private java.util.List<SegmentView> segments;
    /**
     * Holds the grey status word for states 2 and 3; paintComponent reads it only in those states.
     */
    private SegmentView handledSegment;
    // 1: buttons shown, 2: modified, 3: ignored
    private int handled;

    private int showWidth, scaleWidth;
    private int scaleIndex;
    private FontMetrics fontMetrics;

    private int space;
    private java.awt.Insets margin;

    private java.awt.Color boxBgColor;

    public InfoUpdUsedBox() {
        setOpaque(false);
        adapter = UIAdapterUtil.getInstance();

        space = adapter.getGlobalBaseSize("SPACING");

        button1 = new JButton(adapter.getLocalString("CommuDetails_MessageComp_Ok"));
        button1.setBorderPainted(true);
        button1.setBorder(BorderFactory.createLineBorder(adapter.getGlobalColor("DEEP_BLUE")));
        button1.setBackground(adapter.getGlobalColor("WHITE"));
        button1.setFont(adapter.getGlobalFont("SMALL_FONT"));
        // The width adds four spacing units to the minimum and the height stays at the minimum.
        // calculateSize reserves these widths in every state, even when the buttons are removed.
        button1.setSize(button1.getMinimumSize().width + space * 4,
                button1.getMinimumSize().height);
        button1.setFocusPainted(false);
        button1.setFocusable(false);

        button2 = new JButton(adapter.getLocalString("CommuDetails_MessageComp_Cancel"));
        button2.setBackground(adapter.getGlobalColor("WHITE"));
        button2.setBorder(BorderFactory.createLineBorder(adapter.getGlobalColor("DEEP_BLUE")));
        button2.setBorderPainted(true);
        button2.setFont(adapter.getGlobalFont("SMALL_FONT"));
        button2.setSize(button2.getMinimumSize().width + space * 4,
                button2.getMinimumSize().height);
        button2.setFocusPainted(false);
        button2.setFocusable(false);

        // The margin is one spacing unit top and bottom and two on each side.
        margin = new java.awt.Insets(space, space * 2, space, space * 2);
    }

    public void setValue(java.util.List<SegmentView> segments, int handled, int scaleIndex,
                         int showWidth) {
        this.segments = segments;
        this.scaleIndex = scaleIndex;
        this.showWidth = showWidth;
        this.handled = handled;

        // Adding a child that is already present moves it rather than adding it twice, so repeated
        // calls are harmless. Any other handled value leaves the children and the status word as
        // they were.
        if (handled == 1) {
            add(button1);
            add(button2);
        } else if (handled == 2) {
            String tipWord = adapter.getLocalString("CommuDetails_MessageComp_Modified");
            java.awt.Font font = adapter.getGlobalFont("SMALL_FONT");
            this.handledSegment = new SegmentView(tipWord, font, Color.GRAY);

            remove(button1);
            remove(button2);
        } else if (handled == 3) {
            String tipWord = adapter.getLocalString("CommuDetails_MessageComp_Ignored");
            java.awt.Font font = adapter.getGlobalFont("SMALL_FONT");
            this.handledSegment = new SegmentView(tipWord, font, Color.GRAY);

            remove(button1);
            remove(button2);
        }

        calculateSize();
    }

    public void calculateSize() {
        int textWidth = 0;
        int needWidth = 0;
        // textWidth sums every segment at full width; needWidth leaves out the segment at
        // scaleIndex.
        for (int i = 0; i < segments.size(); i++) {
            SegmentView segment = segments.get(i);
            FontMetrics metrics = getFontMetrics(segment.getFont());

            textWidth += metrics.stringWidth(segment.getString());
            if (i != scaleIndex) {
                needWidth += metrics.stringWidth(segment.getString());
            }

            if (i == 0) {
                fontMetrics = metrics;
            } else {
                fontMetrics = metrics.getHeight() > fontMetrics.getHeight()
                        ? metrics : fontMetrics;
            }
        }

        // Example: with showWidth 400, the other segments at 100, buttons 60 and 50 wide and
        // spacing 4, the scaled segment gets 400 - 100 - 60 - 50 - 16 = 174 pixels.
        scaleWidth = showWidth - needWidth - button1.getWidth() - button2.getWidth() - space * 4;

        textWidth += button1.getWidth() + button2.getWidth() + space * 4;
        // The natural width plus buttons and spacing is capped at showWidth. Example: 200 + 110 +
        // 16 = 326, which is under 400, so the box is 326 + 16 = 342 wide with the margins.
        int width = textWidth > showWidth ? showWidth : textWidth;
        width += margin.left + margin.right;

        int btnHeight = button1.getHeight();
        int textHeight = fontMetrics.getHeight();
        // The row is as tall as a button or the tallest text line, whichever is taller, plus the
        // top and bottom margins.
        int height = btnHeight > textHeight ? btnHeight : textHeight;
        height += margin.top + margin.bottom;

        setSize(width, height);

        // button2 sits against the right margin and is centred vertically; button1 sits one
        // spacing unit to its left at the same y.
        button2.setLocation(width - margin.right
                - button2.getWidth(), (height - button2.getHeight()) / 2);
        button1.setLocation(button2.getLocation().x - button1.getWidth() - space,
                button2.getLocation().y);
    }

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
        // Centres the text row vertically: half the spare height above it, then the ascent down to
        // the baseline.
        int y = (getHeight() - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent();
        for (int i = 0; i < segments.size(); i++) {
            SegmentView view = segments.get(i);
            g2d.setFont(view.getFont());
            g2d.setColor(view.getColor());

            if (i == scaleIndex) {
                String str = OPaintTool.cutTextForWidth(view.getString(), scaleWidth, g2d.getFontMetrics());
                OriPainter.drawString(g2d, str, x, y);

                x += g2d.getFontMetrics().stringWidth(str);
            } else {
                OriPainter.drawString(g2d, view.getString(), x, y);

                x += g2d.getFontMetrics().stringWidth(view.getString());
            }
        }

        // The status word is right-aligned inside the margin on the same baseline as the segments.
        if (handled == 2 || handled == 3) {
            g2d.setFont(this.handledSegment.getFont());
            g2d.setColor(this.handledSegment.getColor());
            int len = g2d.getFontMetrics().stringWidth(this.handledSegment.getString());
            OriPainter.drawString(g2d, handledSegment.getString(),
                    getWidth() - margin.right - len, y);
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

    public JButton getButton1() {
        return button1;
    }

    public JButton getButton2() {
        return button2;
    }

    public java.awt.Color getBoxBgColor() {
        return boxBgColor;
    }

    public void setBoxBgColor(java.awt.Color boxBgColor) {
        this.boxBgColor = boxBgColor;
    }

}
