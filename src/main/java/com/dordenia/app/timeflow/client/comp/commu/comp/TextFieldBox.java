/*
 * Draws one line of styled text segments, capped at a display width, in a box with an optional
 * rounded background. setValue stores the segments, the index of the single segment allowed to
 * shrink and the width, then calculateSize measures them, keeps the tallest font's metrics and
 * sizes the component. paint uses those results to draw the segments left to right, passing only
 * the shrinkable one through fetchReadStringInArea with the leftover width.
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

import javax.swing.JComponent;

/**
 * 单行文字框，超出显示宽度时伸缩指定分区
 */
public class TextFieldBox extends JComponent{
    //数据分区
    private List<SegmentView> segments;
    //显示宽度
    private int showWidth;
    //边距
    private Insets margin;
    /**
     * Tallest font's metrics, which give both the box height and the text baseline.
     */
    private FontMetrics fontMetrics;
    private int scaleIndex;
    /**
     * Width left for the scaled segment after all the others. For example, showWidth 200 with
     * other segments 50 and 40 wide leaves 110.
     */
    private int scaleWidth;
    //间距
    private int space;
    //背景颜色
    private Color boxBgColor;

    public TextFieldBox() {
        // Not opaque, so the rounded background is drawn only after setOpaque(true).
        this.setOpaque(false);
        margin = new Insets(6,10,6,10);
        space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        boxBgColor = Color.WHITE;
    }

    /**
     * @param scaleIndex 伸缩宽度下标
     */
    public void setValue(List<SegmentView> segments, int scaleIndex, int showWidth){
        this.segments = segments;
        this.showWidth = showWidth;
        this.scaleIndex = scaleIndex;
        calculateSize();
    }

    /**
     * Needs at least one segment, because the height comes from fontMetrics. With segments 50, 300
     * (scaled) and 40 wide and showWidth 200, textWidth 390 is capped to 200, and margins of 10
     * per side make it 220.
     */
    private void calculateSize(){
        int textWidth = 0;
        int needWidth = 0;
        for (int i = 0; i < segments.size(); i++) {
            SegmentView segment = segments.get(i);
            FontMetrics metrics = this.getFontMetrics(segment.getFont());
            textWidth += metrics.stringWidth(segment.getString());
            if(i != scaleIndex){
                needWidth += metrics.stringWidth(segment.getString());
            }
            // The first segment seeds the metrics; later ones replace them only if taller.
            if(i == 0){
                fontMetrics = metrics;
            }else{
                fontMetrics = metrics.getHeight() > fontMetrics.getHeight() ? metrics : fontMetrics;
            }
        }
        scaleWidth = showWidth - needWidth;
        int width = textWidth > showWidth ? showWidth : textWidth;
        width += margin.left + margin.right;
        int height = fontMetrics.getHeight() + margin.top + margin.bottom;
        this.setSize(width, height);
    }

    /**
     * Overriding paint directly means no border or child painting. The baseline is the top margin
     * plus the tallest ascent, which fits because the height is exactly that font's height plus
     * the margins.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Font font = g2d.getFont();
        Color color = g2d.getColor();

        if(isOpaque()){
            RoundRectangle2D roundRect = new RoundRectangle2D.Double(0,0, this.getWidth(), this.getHeight(), 10, 10);
            OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect), boxBgColor);
        }

        int x = margin.left;
        int y = margin.top + fontMetrics.getAscent();
        for (int i = 0; i < segments.size(); i++) {
            SegmentView view = segments.get(i);
            g2d.setFont(view.getFont());
            g2d.setColor(view.getColor());
            if(i == scaleIndex){
                // x advances by the drawn width of the possibly shortened string, not by the
                // original text's width.
                String str = OPaintTool.fetchReadStringInArea(view.getString(), scaleWidth, g2d.getFontMetrics());
                OriPainter.drawString(g2d, str, x, y);
                x += g2d.getFontMetrics().stringWidth(str);
            }else{
                OriPainter.drawString(g2d, view.getString(), x, y);
                x += g2d.getFontMetrics().stringWidth(view.getString());
            }
        }

        // Restore the caller's font and colour.
        g2d.setFont(font);
        g2d.setColor(color);
    }

    public Insets getMargin() {
        return margin;
    }

    public void setMargin(Insets margin) {
        this.margin = margin;
    }

    public Color getBoxBgColor() {
        return boxBgColor;
    }

    public void setBoxBgColor(Color boxBgColor) {
        this.boxBgColor = boxBgColor;
    }
}
