/*
 * Wraps a list of styled text segments into lines no wider than a given width and paints them in a
 * rounded box that may carry a small triangle on one side. setValue stores the segments and width,
 * then calls calculateSize. That method breaks text at newlines and at the width limit, lets a
 * segment continue on the line where the previous one stopped, and fills segmentsList with each
 * line's pieces and metricsList with each line's tallest font. It sizes the component from those
 * lines plus margins and arrow room. paint walks both lists by the same line index.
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
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * 文字块 可设置方向，默认无方向
 *
 */
public class TextAreaBox extends JComponent {

    protected UIAdapterUtil adapter;

    /**
     * Orientation codes for setOrientation, naming the side that carries the arrow; ARROW_NO gives
     * a plain box.
     */
    public static final int ARROW_LEFT = 1;

    public static final int ARROW_RIGHT = 2;

    public static final int ARROW_TOP = 3;

    public static final int ARROW_BOTTOM = 4;

    public static final int ARROW_NO = 0;

    /**
     * Read by calculateSize as well as paint, so it must be set before setValue for the arrow side
     * to get its extra spacing.
     */
    private int orientation;

    protected List<SegmentView> segments;

    /**
     * Maximum line width in pixels; it holds -1 until setValue supplies a width.
     */
    protected int showTextWidth;
    //每段
    protected ArrayList<ArrayList<SegmentView>> segmentsList;
    //边距
    protected Insets margin;

    private int space;

    /**
     * Widest line found by calculateSize; a line that had to be cut counts as the full
     * showTextWidth.
     */
    private int maxLineWidth;

    //字体集合
    private List<FontMetrics> metricsList;
    //背景色
    private Color boxBgColor;

    public TextAreaBox() {
        // Opacity only matters for ARROW_NO; the four arrow orientations fill their background
        // regardless.
        this.setOpaque(true);
        adapter = UIAdapterUtil.getInstance();
        margin = new Insets(10, 12, 10, 12);
        showTextWidth = -1;
        segmentsList = new ArrayList<ArrayList<SegmentView>>();
        orientation = ARROW_NO;
        space = adapter.getGlobalBaseSize("SPACING");
        metricsList = new ArrayList<FontMetrics>();
        boxBgColor = Color.WHITE;
    }

    /**
     * Rebuilds lines and size at once, so orientation and margin should already be set, since both
     * feed the size.
     */
    public void setValue(List<SegmentView> segments, int showTextWidth) {
        this.segments = segments;
        this.showTextWidth = showTextWidth;
        calculateSize();
    }

    /**
     * 获取换行下标（不算换行符）
     */
    public int getWrapIndex(String sText, int width, FontMetrics fmt) {
        // Returns how many leading characters fit in width. If the whole text fits, that is its
        // length. Otherwise characters are added one at a time, and the index of the first one
        // that brings the prefix to width or beyond is returned, so the kept prefix stays narrower
        // than width. For example, width 30 and 8px characters in "abcdef" give prefixes 8, 16,
        // 24, 32, stopping at i=3 and keeping "abc". A width of zero or less gives 0.
        int needWidth = fmt.stringWidth(sText);
        if (needWidth <= width) {
            return sText.length();
        }
        StringBuilder apps = new StringBuilder(1024);
        char chs[] = sText.toCharArray();
        int index = -1;
        for (int i = 0; i < chs.length; i++) {
            apps.append(chs[i]);
            if (fmt.stringWidth(apps.toString()) >= width) {
                index = i;
                break;
            }
        }
        return index != -1 ? index : sText.length();
    }

    /**
     * 计算长度和高度
     */
    private void calculateSize() {
        // Both lists are rebuilt on every call, so they always match the current segments and stay
        // index-aligned.
        segmentsList.clear();
        metricsList.clear();
        // Pixels already used on the last line, where the next segment's first piece may continue.
        int lastWidth = 0;
        maxLineWidth = 0;
        for (int x = 0; x < segments.size(); x++) {
            SegmentView segmentView = segments.get(x);
            //获取字体 长度判断
            FontMetrics fontMetrics = this.getFontMetrics(segmentView.getFont());
            // The -1 limit keeps trailing empty pieces, so the part after a final newline stays as
            // an empty string and still takes the new-line path below.
            String[] splitText = segments.get(x).getString().split("\n", -1);
            for (int y = 0; y < splitText.length; y++) {
                String subText = splitText[y];
                //如果是第一个那么就要判断，上一个是否已经满满的了
                if (y == 0 && !segmentsList.isEmpty()) {
                    // Room left on the current last line; for example, showTextWidth 200 with 150
                    // used leaves 50.
                    int width = showTextWidth - lastWidth;
                    int index = getWrapIndex(subText, width, fontMetrics);
                    // The piece fits completely, so it is appended to that line, lastWidth grows,
                    // and the wrapping step is skipped.
                    if (index == subText.length()) {
                        SegmentView segment = new SegmentView(subText, segmentView.getFont(), segmentView.getColor());
                        segmentsList.get(segmentsList.size() - 1).add(segment);
                        lastWidth += fontMetrics.stringWidth(subText);
                        maxLineWidth = lastWidth > maxLineWidth ? lastWidth : maxLineWidth;
                        continue;
                    }
                    // Otherwise the fitting prefix closes that line, which then counts as full
                    // width, and the remainder is wrapped onto new lines below.
                    String subStr = subText.substring(0, index);
                    SegmentView segment = new SegmentView(subStr, segmentView.getFont(), segmentView.getColor());
                    segmentsList.get(segmentsList.size() - 1).add(segment);
                    maxLineWidth = showTextWidth;
                    subText = subText.substring(index);
                }
                //换行处理
                String wrapStr = OPaintTool.getWrapString(subText, showTextWidth, fontMetrics);
                String[] subWrap = wrapStr.split("\n", -1);
                for (int z = 0; z < subWrap.length; z++) {
                    ArrayList<SegmentView> list = new ArrayList<SegmentView>();
                    list.add(new SegmentView(subWrap[z], segmentView.getFont(), segmentView.getColor()));
                    segmentsList.add(list);
                    int lineWidth = fontMetrics.stringWidth(subWrap[z]);
                    maxLineWidth = lineWidth > maxLineWidth ? lineWidth : maxLineWidth;
                    // lastWidth follows only the very last line produced for this segment, since
                    // that is where the next segment continues.
                    if (y == splitText.length - 1 && z == subWrap.length - 1) {
                        lastWidth = lineWidth;
                    }
                }
            }
        }
        int textWidth = maxLineWidth;
        int textHeight = 0;
        // Each line's height comes from its tallest font, so a line holding only an empty string
        // still takes that font's height.
        for (List<SegmentView> segments : segmentsList) {
            FontMetrics lineMetrics = null;
            for (SegmentView view : segments) {
                FontMetrics metrics = this.getFontMetrics(view.getFont());
                if (lineMetrics == null) {
                    lineMetrics = metrics;
                } else {
                    lineMetrics = metrics.getHeight() > lineMetrics.getHeight() ? metrics : lineMetrics;
                }
            }
            // Entry i describes line i of segmentsList; paint uses it for that line's baseline and
            // step.
            metricsList.add(lineMetrics);
            textHeight += lineMetrics.getHeight();
        }
        int width = textWidth + margin.left + margin.right;
        // Arrow orientations add one spacing on the arrow's side, the room the triangle is drawn
        // in.
        width = (orientation == ARROW_LEFT || orientation == ARROW_RIGHT) ? (width + space) : width;
        int height = textHeight + margin.top + margin.bottom;
        height = (orientation == ARROW_TOP || orientation == ARROW_BOTTOM) ? (height + space) : height;
        this.setSize(width, height);
    }

    /**
     * Overrides paint rather than paintComponent, so this method alone draws the component and
     * JComponent's border and child painting does not run. Each branch fills the box, draws the
     * lines with the same loop shifted away from the arrow side, then fills the triangle.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Font font = g2d.getFont();
        Color color = g2d.getColor();
        // Plain box: filled only when opaque.
        if (orientation == ARROW_NO) {
            if (isOpaque()) {
                RoundRectangle2D roundRect = new RoundRectangle2D.Double(0, 0, this.getWidth(), this.getHeight(), 10, 10);
                OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect), boxBgColor);
            }
            int x = margin.left;
            int y = margin.top;
            for (int i = 0; i < segmentsList.size(); i++) {
                List<SegmentView> list = segmentsList.get(i);
                int tmpX = x;
                // Line i's baseline is its top plus its tallest font's ascent, and y then moves
                // down by that font's height.
                int tmpY = y + metricsList.get(i).getAscent();
                for (SegmentView view : list) {
                    g2d.setFont(view.getFont());
                    g2d.setColor(view.getColor());
                    //画字符串
                    if (view.getString() != null && !view.getString().isEmpty()) {
                        OriPainter.drawString(g2d, view.getString(), tmpX, tmpY);
                    }
                    tmpX += g2d.getFontMetrics().stringWidth(view.getString());
                }
                y += metricsList.get(i).getHeight();
            }
        } else if (orientation == ARROW_LEFT) {
            // Left arrow: the box starts one spacing in, and the text shifts right by the same
            // amount.
            RoundRectangle2D roundRect = new RoundRectangle2D.Double(space, 0, this.getWidth() - space, this.getHeight(), 10, 10);
            OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect), boxBgColor);
            int x = margin.left + space;
            int y = margin.top;
            for (int i = 0; i < segmentsList.size(); i++) {
                List<SegmentView> list = segmentsList.get(i);
                int tmpX = x;
                int tmpY = y + metricsList.get(i).getAscent();
                for (SegmentView view : list) {
                    g2d.setFont(view.getFont());
                    g2d.setColor(view.getColor());
                    if (view.getString() != null && !view.getString().isEmpty()) {
                        OriPainter.drawString(g2d, view.getString(), tmpX, tmpY);
                    }
                    tmpX += g2d.getFontMetrics().stringWidth(view.getString());
                }
                y += metricsList.get(i).getHeight();
            }
            // The triangle's base sits on the box edge, halfway down the first line. Every arrow
            // branch reads metricsList.get(0), so it needs at least one line.
            Point center = new Point(space, margin.top + metricsList.get(0).getHeight() / 2);
            Polygon leftArrow = createTriangle(center, orientation);
            OriPainter.fillAreaWithSingleColor(g2d, new Area(leftArrow), boxBgColor);

        } else if (orientation == ARROW_RIGHT) {
            RoundRectangle2D roundRect = new RoundRectangle2D.Double(0, 0, this.getWidth() - space, this.getHeight(), 10, 10);
            OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect), boxBgColor);
            int x = margin.left;
            int y = margin.top;
            for (int i = 0; i < segmentsList.size(); i++) {
                List<SegmentView> list = segmentsList.get(i);
                int tmpX = x;
                int tmpY = y + metricsList.get(i).getAscent();
                for (SegmentView view : list) {
                    g2d.setFont(view.getFont());
                    g2d.setColor(view.getColor());
                    //画字符串
                    if (view.getString() != null && !view.getString().isEmpty()) {
                        OriPainter.drawString(g2d, view.getString(), tmpX, tmpY);
                    }
                    tmpX += g2d.getFontMetrics().stringWidth(view.getString());
                }
                y += metricsList.get(i).getHeight();
            }
            // Base on the box's right edge, with the tip reaching the component's right edge.
            Point center = new Point(this.getWidth() - space, margin.top + metricsList.get(0).getHeight() / 2);
            Polygon rightArrow = createTriangle(center, orientation);
            OriPainter.fillAreaWithSingleColor(g2d, new Area(rightArrow), boxBgColor);

        } else if (orientation == ARROW_TOP) {
            // Top arrow: the box and the text both start one spacing down.
            RoundRectangle2D roundRect = new RoundRectangle2D.Double(0, space, this.getWidth(), this.getHeight() - space, 10, 10);
            OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect), boxBgColor);

            int x = margin.left;
            int y = margin.top + space;
            for (int i = 0; i < segmentsList.size(); i++) {
                List<SegmentView> list = segmentsList.get(i);
                int tmpX = x;
                int tmpY = y + metricsList.get(i).getAscent();
                for (SegmentView view : list) {
                    g2d.setFont(view.getFont());
                    g2d.setColor(view.getColor());
                    if (view.getString() != null && !view.getString().isEmpty()) {
                        OriPainter.drawString(g2d, view.getString(), tmpX, tmpY);
                    }
                    tmpX += g2d.getFontMetrics().stringWidth(view.getString());
                }
                y += metricsList.get(i).getHeight();
            }
            // Placed half a first-line height in from the left margin, with the tip reaching y =
            // 0.
            Point center = new Point(margin.left + metricsList.get(0).getHeight() / 2, space);
            Polygon topArrow = createTriangle(center, orientation);
            OriPainter.fillAreaWithSingleColor(g2d, new Area(topArrow), boxBgColor);

        } else if (orientation == ARROW_BOTTOM) {
            RoundRectangle2D roundRect = new RoundRectangle2D.Double(0, 0, this.getWidth(), this.getHeight() - space, 10, 10);
            OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect), boxBgColor);
            int x = margin.left;
            int y = margin.top;
            for (int i = 0; i < segmentsList.size(); i++) {
                List<SegmentView> list = segmentsList.get(i);
                int tmpX = x;
                int tmpY = y + metricsList.get(i).getAscent();
                for (SegmentView view : list) {
                    g2d.setFont(view.getFont());
                    g2d.setColor(view.getColor());
                    //画字符串
                    if (view.getString() != null && !view.getString().isEmpty()) {
                        OriPainter.drawString(g2d, view.getString(), tmpX, tmpY);
                    }
                    tmpX += g2d.getFontMetrics().stringWidth(view.getString());
                }
                y += metricsList.get(i).getHeight();
            }
            // Same horizontal spot as the top arrow, with the tip reaching the component's bottom
            // edge.
            Point center = new Point(margin.left + metricsList.get(0).getHeight() / 2, this.getHeight() - space);
            Polygon bottomArrow = createTriangle(center, orientation);
            OriPainter.fillAreaWithSingleColor(g2d, new Area(bottomArrow), boxBgColor);
        }
        // Restore the caller's font and colour, which the line loops changed.
        g2d.setFont(font);
        g2d.setColor(color);
    }

    //创建箭头
    private Polygon createTriangle(Point center, int orien) {
        // Builds a triangle whose base, one spacing long and centred on center, lies on the box
        // edge, with the tip one spacing further out in the arrow's direction. For example,
        // ARROW_LEFT with space 6 and center (6, 20) gives (6,17), (6,23), (0,20). An odd spacing
        // loses a pixel because space / 2 rounds down. Any other code gives null; paint calls this
        // only for the four arrow values.
        if (orien == ARROW_LEFT) {
            //绘制左三角 中心点指的是最右端点的中坐标
            int pointX[] = new int[3];
            int pointY[] = new int[3];
            pointX[0] = center.x;
            pointY[0] = center.y - space / 2;

            pointX[1] = center.x;
            pointY[1] = center.y + space / 2;

            pointX[2] = center.x - space;
            pointY[2] = center.y;
            return new Polygon(pointX, pointY, pointX.length);
        } else if (orien == ARROW_RIGHT) {
            //绘制右三角 左端点
            int pointX[] = new int[3];
            int pointY[] = new int[3];
            pointX[0] = center.x;
            pointY[0] = center.y - space / 2;

            pointX[1] = center.x;
            pointY[1] = center.y + space / 2;

            pointX[2] = center.x + space;
            pointY[2] = center.y;
            return new Polygon(pointX, pointY, pointX.length);
        } else if (orien == ARROW_TOP) {
            //绘制上三角 下端点
            int pointX[] = new int[3];
            int pointY[] = new int[3];
            pointX[0] = center.x - space / 2;
            pointY[0] = center.y;

            pointX[1] = center.x + space / 2;
            pointY[1] = center.y;

            pointX[2] = center.x;
            pointY[2] = center.y - space;
            return new Polygon(pointX, pointY, pointX.length);
        } else if (orien == ARROW_BOTTOM) {
            //绘制下三角 上端点
            int pointX[] = new int[3];
            int pointY[] = new int[3];
            pointX[0] = center.x - space / 2;
            pointY[0] = center.y;

            pointX[1] = center.x + space / 2;
            pointY[1] = center.y;

            pointX[2] = center.x;
            pointY[2] = center.y + space;
            return new Polygon(pointX, pointY, pointX.length);
        }
        return null;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        // Has no effect on size until the next setValue.
        this.orientation = orientation;
    }

    public Insets getMargin() {
        return margin;
    }

    public void setMargin(Insets margin) {
        // Used by the next setValue; changing it alone neither resizes nor repaints.
        this.margin = margin;
    }

    public Color getBoxBgColor() {
        return boxBgColor;
    }

    public void setBoxBgColor(Color boxBgColor) {
        this.boxBgColor = boxBgColor;
    }
}
