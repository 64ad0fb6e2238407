/*
 * Lays out one line of styled text segments next to either an OK/cancel button pair or a gray
 * status tip, fitted into a given display width. setValue stores the segments and the state code,
 * adds or removes the two buttons, then calls calculateSize. calculateSize measures the segments,
 * works out how much width the single stretchable segment may use, sizes the component and places
 * the buttons at its right edge. paintComponent reads what calculateSize stored (the tallest
 * font's metrics and that stretch width) to draw the segments left to right and, in states 2 and
 * 3, the tip right-aligned.
 */
package com.dordenia.app.timeflow.client.comp.commu.comp;

import com.dordenia.app.timeflow.client.comp.commu.SegmentView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * 修改框
 */
public class ModifyBox extends JComponent {

    private UIAdapterUtil adapter;

    //确定
    private JButton okBtn;
    //取消
    private JButton cancelBtn;
    //数据分区
    private List<SegmentView> segments;
    //已处理/已忽略提示
    private SegmentView handledSegment;
    //0.未处理 1.处理 2.已处理 3.忽略
    private int handled;
    //显示宽度
    private int showWidth;
    //伸缩宽度
    private int scaleWidth;
    //伸缩索引
    private int scaleIndex;
    /**
     * Metrics of the tallest font among the segments, picked in calculateSize; it sets the text
     * height and the vertically centred baseline in paintComponent.
     */
    private FontMetrics fontMetrics;
    //间距
    private int space;
    //边距
    private Insets margin;
    //背景颜色
    private Color boxBgColor;

    public ModifyBox() {
        // Starts non-opaque, so the rounded background in paintComponent is filled only after a
        // caller makes the box opaque; boxBgColor is left unset here.
        setOpaque(false);
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");

        okBtn = new JButton(adapter.getLocalString("CommuDetails_MessageComp_Ok"));
        okBtn.setBorderPainted(true);
        okBtn.setBorder(BorderFactory.createLineBorder(adapter.getGlobalColor("DEEP_BLUE")));
        okBtn.setBackground(adapter.getGlobalColor("WHITE"));
        okBtn.setFont(adapter.getGlobalFont("SMALL_FONT"));
        // Buttons get a fixed size now, their minimum width plus four spacings, because
        // calculateSize reads getWidth/getHeight and places them by hand under JComponent's
        // default null layout.
        okBtn.setSize(okBtn.getMinimumSize().width + space * 4, okBtn.getMinimumSize().height);
        okBtn.setFocusPainted(false);
        okBtn.setFocusable(false);

        cancelBtn = new JButton(adapter.getLocalString("CommuDetails_MessageComp_Cancel"));
        cancelBtn.setBackground(adapter.getGlobalColor("WHITE"));
        cancelBtn.setBorder(BorderFactory.createLineBorder(adapter.getGlobalColor("DEEP_BLUE")));
        cancelBtn.setBorderPainted(true);
        cancelBtn.setFont(adapter.getGlobalFont("SMALL_FONT"));
        cancelBtn.setSize(cancelBtn.getMinimumSize().width + space * 4, cancelBtn.getMinimumSize().height);
        cancelBtn.setFocusPainted(false);
        cancelBtn.setFocusable(false);
        // One spacing of margin above and below, two at each side.
        margin = new Insets(space, space * 2, space, space * 2);
    }

    /**
     * Must run before any painting, since segments and fontMetrics are only filled in here and in
     * calculateSize. State 1 shows the buttons; 2 and 3 remove them and build the gray tip text; 0
     * leaves the children unchanged.
     */
    public void setValue(List<SegmentView> segments, int handled, int scaleIndex, int showWidth) {
        this.segments = segments;
        this.scaleIndex = scaleIndex;
        this.showWidth = showWidth;
        this.handled = handled;
        if (handled == 1) {
            add(okBtn);
            add(cancelBtn);
        } else if (handled == 2) {
            String tipWord = adapter.getLocalString("CommuDetails_MessageComp_Modified");
            Font font = adapter.getGlobalFont("SMALL_FONT");
            handledSegment = new SegmentView(tipWord, font, Color.GRAY);
            remove(okBtn);
            remove(cancelBtn);

        } else if (handled == 3) {
            String tipWord = adapter.getLocalString("CommuDetails_MessageComp_Ignored");
            Font font = adapter.getGlobalFont("SMALL_FONT");
            handledSegment = new SegmentView(tipWord, font, Color.GRAY);
            remove(okBtn);
            remove(cancelBtn);
        }
        calculateSize();
    }

    /**
     * Public so it can be run again after setMargin, which does not re-measure by itself. Needs at
     * least one segment, because the height is taken from fontMetrics.
     */
    public void calculateSize() {
        int textWidth = 0;
        int needWidth = 0;
        for (int i = 0; i < segments.size(); i++) {
            SegmentView segment = segments.get(i);
            FontMetrics metrics = this.getFontMetrics(segment.getFont());
            textWidth += metrics.stringWidth(segment.getString());
            if (i != scaleIndex) {
                needWidth += metrics.stringWidth(segment.getString());
            }
            // The null check covers the very first call; after that the taller metrics win, and a
            // tie keeps the earlier one.
            if (i == 0 || fontMetrics == null) {
                fontMetrics = metrics;
            } else {
                fontMetrics = metrics.getHeight() > fontMetrics.getHeight() ? metrics : fontMetrics;
            }
        }
        // Room for the stretch segment is the display width minus the fixed segments, both buttons
        // and four spacings. For example, showWidth 300, fixed text 100, buttons 40 each and space
        // 5 give 300-100-80-20 = 100. Button widths are reserved in every state, including when
        // the buttons were removed.
        scaleWidth = showWidth - needWidth - okBtn.getWidth() - cancelBtn.getWidth() - space * 4;
        textWidth = textWidth + okBtn.getWidth() + cancelBtn.getWidth() + space * 4;
        // The content is capped at showWidth, and the margins are added outside that cap.
        int width = textWidth > showWidth ? showWidth : textWidth;
        width += margin.left + margin.right;
        int btnHeight = okBtn.getHeight();
        int textHeight = fontMetrics.getHeight();
        // Height is the larger of button height and text height, plus the vertical margins.
        int height = btnHeight > textHeight ? btnHeight : textHeight;
        height += margin.top + margin.bottom;
        this.setSize(width, height);
        // Cancel sits flush against the right margin, centred vertically. It is placed first
        // because okBtn takes its position from it, one spacing further left.
        cancelBtn.setLocation(width - margin.right - cancelBtn.getWidth(), (height - cancelBtn.getHeight()) / 2);
        okBtn.setLocation(cancelBtn.getLocation().x - okBtn.getWidth() - space, cancelBtn.getLocation().y);
    }

    /**
     * 0.未处理 1.处理(有按钮) 2.已处理 3.忽略
     */
    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Font font = g2d.getFont();
        Color color = g2d.getColor();
        if (isOpaque()) {
            RoundRectangle2D roundRect = new RoundRectangle2D.Double(0, 0, this.getWidth(), this.getHeight(), 10, 10);
            OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect), boxBgColor);
        }

        int x = margin.left;
        // Baseline that centres a line of the tallest font. For example, height 30, font height 16
        // and ascent 12 give (30-16)/2+12 = 19.
        int y = (this.getHeight() - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent();
        for (int i = 0; i < segments.size(); i++) {
            SegmentView view = segments.get(i);
            g2d.setFont(view.getFont());
            g2d.setColor(view.getColor());
            if (i == scaleIndex) {
                // Only the stretch segment goes through fetchReadStringInArea with scaleWidth. x
                // then advances by the width of what was actually drawn, so the following segments
                // start right after it.
                String str = OPaintTool.fetchReadStringInArea(view.getString(), scaleWidth, g2d.getFontMetrics());
                OriPainter.drawString(g2d, str, x, y);
                x += g2d.getFontMetrics().stringWidth(str);
            } else {
                OriPainter.drawString(g2d, view.getString(), x, y);
                x += g2d.getFontMetrics().stringWidth(view.getString());
            }
        }
        // The tip is right-aligned against the right margin on the same baseline, in the space the
        // buttons use in state 1.
        if (handled == 2 || handled == 3) {
            g2d.setFont(handledSegment.getFont());
            g2d.setColor(handledSegment.getColor());
            int len = g2d.getFontMetrics().stringWidth(handledSegment.getString());
            OriPainter.drawString(g2d, handledSegment.getString(), this.getWidth() - margin.right - len, y);
        }
        // Restore the caller's font and colour, which the segment loop changed.
        g2d.setFont(font);
        g2d.setColor(color);
    }

    public Insets getMargin() {
        return margin;
    }

    /**
     * Takes effect only at the next calculateSize call.
     */
    public void setMargin(Insets margin) {
        this.margin = margin;
    }

    public JButton getCancelBtn() {
        return cancelBtn;
    }

    public JButton getOkBtn() {
        return okBtn;
    }

    public Color getBoxBgColor() {
        return boxBgColor;
    }

    public void setBoxBgColor(Color boxBgColor) {
        this.boxBgColor = boxBgColor;
    }

}
