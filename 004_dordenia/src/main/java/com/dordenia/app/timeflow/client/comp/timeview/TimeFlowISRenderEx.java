/*
 * Renders one timeline item node onto a Graphics2D: as a rounded card with a downward pointer when
 * timeScale is at most 10080, and as a small circle with a title beside it above that. Each public
 * draw call first runs init. init discards the previous geometry lists, picks colors, sizes and
 * icons from the node's type, state and categories, then computes the frame areas, text and icon
 * positions and bottom anchor points that the paint methods read. draw paints the frame and then
 * the content over it, while drawEx recomputes the same geometry and paints only the connector
 * lines below the node. The mode and all positions depend on timeScale, viewWidth, viewHeight and
 * animationScale, so these must be set before a draw for it to use them, and mNode and the lists
 * keep the last node's values between calls.
 */
package com.dordenia.app.timeflow.client.comp.timeview;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.timescale.TimeGranularity;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 这个类里的绘制流程： 1.先从整体层面上考虑，需要绘制的有：边框，背景，内容，标记
 * 2.从具体的元素上考虑，边框包含三角（尖的那一部分），外框，内框；背景包含上下两部分，上面是彩色的，下面是背景色
 * ；内容包含：图标，标题，时间，地址；标记包含：标记图标，取消标记图标，更多图标；
 * 3.具体绘制流程：在init方法里面初始化，需要用到的图片从ResourceUtil里面取出来；元素的大小也在init方法里面设置；然后根据元素之间的相对关系
 * 计算出各元素的坐标，再根据这些坐标进行绘制
 */

public class TimeFlowISRenderEx extends AbstractTAINodeRender {
    /**
     * Used only to log an InterruptedException from beginDraw; the draw then goes on and still
     * undoes its translation.
     */
    private static Logger logger = Logger.getLogger(TimeFlowISRenderEx.class);

    /**
     * Card geometry in pixels, each scaled by animationScale in setNodeSize. In circle mode
     * nodeWidth is a third of the card width, and arcWidth and the paddings keep whatever values
     * they had before.
     */
    private int paddingLeft, paddingRight, nodeWidth, nodeHeight, arcWidth;

    private Font titleFont, timeFont;

    private Color titleFontColor, timeFontColor;

    /**
     * Height of the pointer that hangs below the card. calculateFrameAreas puts its tip at
     * nodeHeight + triangleHeight - 1, and calculateBottomPositon starts the connector line at
     * nodeHeight + triangleHeight.
     */
    private int triangleHeight;

    /**
     * Base width of the pointer, split evenly on either side of the tip's x.
     */
    private int triangleWidth;

    private int circleWidth;

    /**
     * Circle diameter in circle mode, set only in the circle branch of setNodeSize; it centres and
     * sizes the circle, its halo and its title.
     */
    private int outerDiameter;

    /**
     * bgColor fills the card body, the pointer and the bars under the node. bgColorEnd fills the
     * header band and ends the circle gradient. borderColor fills the frame, the hover halo and
     * the current-period highlight.
     */
    private Color bgColor, bgColorEnd, borderColor;

    private BasicStroke borderLine;

    /**
     * Horizontal gap between the circle's right edge and its title in circle mode.
     */
    private int titleGap;

    /**
     * Each geometry list is replaced by a new empty list in init. Since calculateFrameAreas runs
     * once per init with offset 0, each holds at most one entry, and the paint code reads index 0.
     */
    private transient List<Area> nodeFrameAreas;

    private transient List<Area> nodeInnerAreas;

    private transient List<Area> nodeUpperAreas;

    private transient List<Area> nodeDownAreas;

    private transient List<Area> nodeTriangleAreas;

    private transient List<Area> nodeCircleAreas;

    /**
     * Title text composed by TimeFlowUtils from categories, title and type, stored next to its
     * baseline point in nodeTitlePosition.
     */
    private transient List<String> nodeTitleContent;

    /**
     * Copied from the node in init before setNodeSize, which searches it for bracketed codes to
     * pick the identity icon.
     */
    private String categories;

    private transient List<Point> nodeTitlePosition;

    /**
     * Filled only when the node has a non-null address; drawContentArea reads the address position
     * at index 0 under the same condition.
     */
    private transient List<String> nodeAddressContent;

    private transient List<Point> nodeAddressPosition;

    private transient List<Point> nodeMarkIconPosition;

    private transient List<Point> nodeMoreIconPosition;

    private transient List<Point> nodeDatePosition;

    /**
     * Connector start points, one per offset given to calculateBottomPositon: one entry normally,
     * two when the node has at least two locations.
     */
    private transient List<Point> nodeBottomPositionStart;

    /**
     * Matching end points, each at the same x as its start and at y = viewHeight.
     */
    private transient List<Point> nodeBottomPositionEnd;

    private BufferedImage nodeMoreIcon;

    /**
     * Chosen per category in setNodeSize in card mode only. Its height sets the header padding,
     * and its width sets the title's x and width limit.
     */
    private BufferedImage nodeIdentityIcon;

    private transient List<Point> nodeIdentityIconPosition;

    /**
     * Types 3 and 5 show the mark icon for anchored items and the remove icon for the rest.
     * nodeMarkIcon's width also fixes the mark slot and shortens the title.
     */
    private BufferedImage nodeMarkIcon, nodeMarkRemoveIcon;

    private Polygon triangle;

    /**
     * timeScale selects the mode: up to 10080 gives cards and above it circles, and circles up to
     * 312480 also get their titles drawn.
     */
    private int viewHeight, viewWidth, timeScale;

    /**
     * Reset to viewHeight on every calculateBottomPositon call and used as the y where connector
     * lines end.
     */
    private int markCoordinateY = 0;

    /**
     * When true, draw and drawEx skip the translate, and geometry starts at the given x instead of
     * shifting left to put the pointer tip or circle centre on it.
     */
    private boolean isRelativeDraw = false;

    /**
     * Multiplies every size in setNodeSize; any value other than 1.0 also makes drawContentArea
     * stop before the mark and more icons.
     */
    private float animationScale = 1.0f;

    private UIAdapterUtil adapter;

    /**
     * Set by draw and drawEx before init, so setNodeSize and the paint methods see the node being
     * drawn.
     */
    private TimeFlowISNode mNode;

    /**
     * Global spacing base size: it sets the glow band width in both gradient borders and the
     * offset and size argument of the unread dot.
     */
    private int space;

    private SimpleDateFormat allFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    private SimpleDateFormat notYearformat = new SimpleDateFormat("MM/dd HH:mm");

    private SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");

    private SimpleDateFormat notTimeFormat = new SimpleDateFormat("yyyy/MM/dd");

    private SimpleDateFormat monthDayformat = new SimpleDateFormat("MM/dd");

    /**
     * View sizes and timeScale stay 0 until the setters run. A node drawn before that comes out in
     * card mode, because 0 is at most 10080, and its connector ends at y 0.
     */
    public TimeFlowISRenderEx() {
        this.loadRes();
    }

    public TimeFlowISRenderEx(int viewWidth, int viewHeight, int timeScale) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.timeScale = timeScale;
        this.loadRes();
    }

    /**
     * space is read once here and is not refreshed on later draws; the adapter is kept for
     * strings, colors and text widths.
     */
    private void loadRes() {
        this.adapter = UIAdapterUtil.getInstance();
        this.space = adapter.getGlobalBaseSize("SPACING");
    }

    /**
     * The cast means any other OTimeAreaINode fails with ClassCastException. The origin moves to
     * the node's location for the draw and moves back afterwards, so Graphics2D ends with its
     * earlier transform. In relative mode there is no translation and the coordinates are taken as
     * they stand.
     */
    @Override
    public void draw(OTimeAreaINode node, Graphics2D g, boolean isRelativeDraw) {
        mNode = (TimeFlowISNode) node;
        Point pt = node.getLocation();
        this.isRelativeDraw = isRelativeDraw;
        if (!isRelativeDraw)
            g.translate(pt.x, pt.y);
        try {
            beginDraw(mNode, g);
        } catch (InterruptedException ex) {
            logger.error(OriLog.logStack(ex));
        }
        if (!isRelativeDraw)
            g.translate(-pt.x, -pt.y);
    }

    /**
     * Recomputes all geometry through init, so it does not depend on an earlier draw, then paints
     * only the connector lines and bars from drawLine.
     */
    @Override
    public void drawEx(OTimeAreaINode node, Graphics2D g, boolean isRelativeDraw) {
        mNode = (TimeFlowISNode) node;
        Point pt = node.getLocation();
        this.isRelativeDraw = isRelativeDraw;
        if (!isRelativeDraw)
            g.translate(pt.x, pt.y);
        init(g, mNode);
        drawLine(g);
        if (!isRelativeDraw)
            g.translate(-pt.x, -pt.y);
    }

    /**
     * The frame goes first so that icons and text from drawContentArea paint over the filled card.
     */
    private void beginDraw(TimeFlowISNode node, Graphics2D g) throws InterruptedException {
        init(g, node);
        drawNodeFrame(g);
        drawContentArea(g);
    }

    /**
     * Fresh lists on every call keep positions of the node drawn before from piling up. categories
     * must be assigned before setNodeSize, which reads it to choose the icon. setNodeSize must run
     * before calculateNodeSize because the geometry uses the sizes and icons it sets.
     */
    private void init(Graphics2D g, TimeFlowISNode node) {
        nodeFrameAreas = new ArrayList<Area>();
        nodeInnerAreas = new ArrayList<Area>();
        nodeUpperAreas = new ArrayList<Area>();
        nodeDownAreas = new ArrayList<Area>();
        nodeTriangleAreas = new ArrayList<Area>();
        nodeCircleAreas = new ArrayList<Area>();

        nodeTitleContent = new ArrayList<String>();
        nodeTitlePosition = new ArrayList<Point>();
        nodeDatePosition = new ArrayList<Point>();
        nodeMarkIconPosition = new ArrayList<Point>();
        nodeMoreIconPosition = new ArrayList<Point>();
        nodeIdentityIconPosition = new ArrayList<Point>();
        nodeAddressContent = new ArrayList<String>();
        nodeAddressPosition = new ArrayList<Point>();

        categories = node.getCategories();

        nodeBottomPositionStart = new ArrayList<>();
        nodeBottomPositionEnd = new ArrayList<>();

        setNodeSize(node);
        calculateNodeSize(node, g);
    }

    /**
     * Frame and content are laid out once, at offset 0. With two or more locations, the x offset
     * between the first two gives a second bottom point: locations at x 100 and 340 give stepX
     * 240, so bottom points sit at offsets 0 and 240, and drawLine joins them with a bar. Later
     * locations are ignored, and with fewer than two only the 0 point exists.
     */
    private void calculateNodeSize(TimeFlowISNode node, Graphics2D g) {
        calculateFrameAreas(0);
        calculateContentPosition(g, node, 0);
        if (node.getLocations().size() >= 2) {
            int stepX = ((Point) node.getLocations().get(1)).x - ((Point) node.getLocations().get(0)).x;
            for (int i = 0; i < 2; i++) {
                calculateBottomPositon(node, stepX * i);
            }
        } else
            calculateBottomPositon(node, 0);
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    /**
     * Takes effect on the next draw, since init recomputes sizes and mode from it.
     */
    public void setTimeScale(int timeScale) {
        this.timeScale = timeScale;
    }

    /**
     * In card mode, a hover or press draws a halo and glow, and otherwise a plain highlight
     * appears when the start date falls in the current period. The frame, body, header band,
     * unread dot, completion check and pointer follow. In circle mode, a hover draws a halo, a
     * bold title and a glow, or the current-period highlight shows, and then a disc with a
     * white-to-bgColorEnd gradient is drawn for each circle.
     */
    private void drawNodeFrame(Graphics2D gtd) {
        gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        Date start = null;
        Date end = null;
        // The current period depends on the scale: the current hour, day or month. Start is
        // inclusive and end exclusive, so at 14:37 on the hour scale the window is 14:00 up to but
        // excluding 15:00. Above the YEAR value both stay null and no card counts as current. A
        // node without a start date is never current.
        if (timeScale <= TimeGranularity.DAY.getValue()) {
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            start = cal.getTime();
            cal.add(Calendar.HOUR_OF_DAY, 1);
            end = cal.getTime();
        } else if (timeScale <= TimeGranularity.MONTH.getValue()) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            start = cal.getTime();
            cal.add(Calendar.DATE, 1);
            end = cal.getTime();
        } else if (timeScale <= TimeGranularity.YEAR.getValue()) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            start = cal.getTime();
            cal.add(Calendar.MONTH, 1);
            end = cal.getTime();
        }
        boolean bCurrentData = false;
        Date cardDate = mNode.getStartDate();
        if (start != null && end != null && cardDate != null && !cardDate.before(start) && cardDate.before(end))
            bCurrentData = true;

        // Same threshold as calculateFrameAreas and setNodeSize, so the card areas read in this
        // branch exist only here.
        if (timeScale <= 10080) {
            if (mNode.isHover() || mNode.isPressed()) {
                for (int i = 0; i < nodeFrameAreas.size(); i++) {
                    gtd.setStroke(borderLine);
                    gtd.setColor(borderColor);
                    // The halo starts 2 px before the frame bounds' origin and adds 4 to nodeWidth
                    // and nodeHeight. A card at (-40, 0) sized 200 x 80 gets a 204 x 84 rounded
                    // rectangle at (-42, -2), filled in border color and ringed by the gradient
                    // glow.
                    RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(nodeFrameAreas.get(0).getBounds().x - 2,
                            nodeFrameAreas.get(0).getBounds().y - 2, this.nodeWidth + 4, this.nodeHeight + 4, 12, 12);
                    gtd.fill(roundedRectangle);
                    drawGradientRectBorder(gtd, roundedRectangle.getBounds(), true);

                    // Types 3 and 5 with priority "1" get a 5 px bar in body color along the
                    // connector start points.
                    if (mNode.getTfisType() == 3 || mNode.getTfisType() == 5) {
                        if (mNode.getPriority().equals("1")) {
                            gtd.setStroke(new BasicStroke(5));
                            gtd.setColor(bgColor);
                            // A negative first x is drawn from 0, and a negative last x is drawn
                            // to viewWidth. With start -30 and last 260 the bar runs from x 2 to
                            // 262, 2 px below the start y. With a single start point both ends
                            // share one x and the bar collapses to a point.
                            int _startX = nodeBottomPositionStart.get(0).x >= 0 ? nodeBottomPositionStart.get(0).x : 0;
                            int _endX = (nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x : viewWidth);
                            gtd.drawLine(_startX + 2, nodeBottomPositionStart.get(0).y + 2,
                                    _endX + 2, nodeBottomPositionStart.get(0).y + 2);
                        }
                    }
                }
            } else {
                if (bCurrentData) {
                    for (int i = 0; i < nodeFrameAreas.size(); i++) {
                        gtd.setStroke(borderLine);
                        gtd.setColor(borderColor);
                        RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(nodeFrameAreas.get(0).getBounds().x - 2,
                                nodeFrameAreas.get(0).getBounds().y - 2, this.nodeWidth + 4, this.nodeHeight + 4, 12, 12);
                        gtd.fill(roundedRectangle);
                    }
                }
            }
            // The frame fill includes the pointer. Filling the inset inner area in bgColor over it
            // leaves a ring of border color CARD_BORDER_SIZE wide.
            if (nodeFrameAreas.size() > 0) {
                gtd.setColor(borderColor);
                gtd.fill(nodeFrameAreas.get(0));
            }

            if (nodeInnerAreas.size() > 0) {
                gtd.setColor(bgColor);
                gtd.fill(nodeInnerAreas.get(0));
            }
            // Header band painted over the top of the body; the unread dot is drawn only inside
            // this check, so it needs the header area to exist.
            if (nodeUpperAreas.size() > 0) {
                gtd.setColor(bgColorEnd);
                gtd.fill(nodeUpperAreas.get(0));

                if (mNode.isUnread()) {//未读标记
                    gtd.setColor(Color.RED);
                    Rectangle rect = nodeFrameAreas.get(0).getBounds();
                    // The dot is anchored at the card's top-right corner: with space 8 and frame
                    // bounds at x 0, y 0 and width 200, it gets point (200, 0) and size argument
                    // 8.
                    int x = rect.x + rect.width + space / 2 - 4;
                    int y = rect.y - space / 2 + 4;
                    OriPainter.fillCircleWithSingleColor(gtd, new Point(x, y), space, Color.RED);
                }
            }
            // The check is drawn inside the lower area's bounds, inset by the configured stroke
            // width.
            if (mNode.isCompleted()) {//已完成图标
                Rectangle rect = nodeDownAreas.get(0).getBounds();
                drawCompletedIcon(gtd, rect.x, rect.y, rect.width, rect.height, adapter.getLocalBaseSize("TF_TODO_COMPLETE_STROKE"));
            }
            // Filled last in body color, so the pointer, which the frame fill painted in border
            // color, matches the body; its base overlaps the bottom border by 1 px.
            if (nodeTriangleAreas.size() > 0) {
                gtd.setColor(bgColor);
                gtd.fill(nodeTriangleAreas.get(0));
            }
        } else {
            // Circle mode: nodeCircleAreas holds one bounding square per circle.
            if (mNode.isHover() || mNode.isPressed()) {
                for (int i = 0; i < nodeCircleAreas.size(); i++) {
                    gtd.setStroke(borderLine);
                    gtd.setColor(borderColor);
                    gtd.fillOval(nodeCircleAreas.get(0).getBounds().x - 2, nodeCircleAreas.get(0).getBounds().y - 2,
                            this.outerDiameter + 4, this.outerDiameter + 4);

                    // The upper bound is the same one drawContentArea uses for the plain title,
                    // which it skips while hovered, so the bold text takes its place. The width
                    // limit is measured with the plain title font at twice the card width.
                    if (timeScale > 10080 && timeScale <= 312480) {//鼠标悬停显示粗体标题
                        Font tmpFont = gtd.getFont();
                        Color tmpColor = gtd.getColor();
                        gtd.setColor(ResourceUtil.TITLE_FONT_COLOR);
                        gtd.setFont(ResourceUtil.TITLE_FONT_BOLD);

                        for (int j = 0; j < nodeTitleContent.size(); j++) {
                            String title = getSubString(nodeTitleContent.get(j).trim(), titleFont, ResourceUtil.CARD_WIDTH * 2);
                            gtd.drawString(title, nodeTitlePosition.get(j).x, nodeTitlePosition.get(j).y);
                        }
                        gtd.setFont(tmpFont);
                        gtd.setColor(tmpColor);
                    }
                    drawGradientCircleBorder(gtd, nodeCircleAreas.get(0).getBounds().x - 2,
                            nodeCircleAreas.get(0).getBounds().y - 2, this.outerDiameter + 4,
                            this.outerDiameter + 4);

                    if (mNode.getTfisType() == 3 || mNode.getTfisType() == 5) {
                        // Future anchor nodes get their dashed extension from drawLine instead of
                        // this bar.
                        if (mNode.getNodeDisplayType() != OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE) {
                            gtd.setStroke(new BasicStroke(5));
                            gtd.setColor(bgColor);
                            int _startX = nodeBottomPositionStart.get(0).x >= 0 ? nodeBottomPositionStart.get(0).x : 0;
                            int _endX = (nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x : viewWidth);
                            gtd.drawLine(_startX + 2, nodeBottomPositionStart.get(0).y + 2,
                                    _endX + 2, nodeBottomPositionStart.get(0).y + 2);
                        }
                    }
                }
            } else {
                if (bCurrentData) {
                    for (int i = 0; i < nodeCircleAreas.size(); i++) {
                        gtd.setStroke(borderLine);
                        gtd.setColor(borderColor);
                        gtd.fillOval(nodeCircleAreas.get(0).getBounds().x - 2, nodeCircleAreas.get(0).getBounds().y - 2,
                                this.outerDiameter + 4, this.outerDiameter + 4);
                    }
                }
            }

            // Draws a disc in border color and then a disc inset by 1 px with a vertical gradient
            // from white at y 0 to bgColorEnd at y outerDiameter / 2. The gradient uses absolute
            // coordinates and circles start at y 0, so the top half fades and the bottom half is
            // solid bgColorEnd.
            for (int i = 0; i < nodeCircleAreas.size(); i++) {
                gtd.setColor(borderColor);
                gtd.setStroke(borderLine);
                gtd.fillOval(nodeCircleAreas.get(i).getBounds().x, nodeCircleAreas.get(i).getBounds().y,
                        this.outerDiameter, this.outerDiameter);
                GradientPaint mask = new GradientPaint(0, 0, new Color(255, 255, 255), 0, this.outerDiameter / 2, bgColorEnd);
                gtd.setPaint(mask);
                gtd.fillOval(nodeCircleAreas.get(i).getBounds().x + 1, nodeCircleAreas.get(i).getBounds().y + 1,
                        this.outerDiameter - 2, this.outerDiameter - 2);
            }
        }
    }

    /**
     * Paints a soft glow band 2 * space wide around rect. Each side is a linear gradient from
     * translucent white (alpha 0x4C) at the edge to transparent, and each corner square is a
     * radial gradient of radius 2 * space centred on the rect's corner. With space 8 and rect at
     * (-42, -2) sized 204 x 84, the outer rect1 is (-58, -18) sized 236 x 116. The caller's paint
     * is restored at the end.
     */
    private void drawGradientRectBorder(Graphics2D g2d, Rectangle rect, boolean roundArc) {
        Paint paint = g2d.getPaint();

        Rectangle rect1 = new Rectangle(rect.x - space * 2, rect.y - space * 2, rect.width + space * 4, rect.height + space * 4);
        Rectangle rect2 = new Rectangle(rect.x, rect.y, rect.width, rect.height);

        Color white = new Color(0xFF, 0xFF, 0xFF, 0x4C);
        Color color = new Color(0xFF, 0xFF, 0xFF, 0x00);
        float[] dist = {0.0f, 1.0f};
        Color[] colorArr = {white, color};

        //上外边框
        Point2D s1 = new Point2D.Float(rect2.x, rect2.y);
        Point2D e1 = new Point2D.Float(rect2.x, rect1.y);
        GradientPaint paint1 = new GradientPaint(s1, white, e1, color);
        g2d.setPaint(paint1);
        // (rect1.height - rect2.height) / 2 equals 2 * space, the band's thickness.
        Rectangle r = new Rectangle(rect2.x, rect1.y, rect2.width, (rect1.height - rect2.height) / 2);
        g2d.fill(r);

        //右上角外边框
        Point2D s2 = new Point2D.Float(rect2.x + rect2.width, rect2.y);
        RadialGradientPaint paint2 = new RadialGradientPaint(s2, rect2.x - rect1.x, dist, colorArr);
        g2d.setPaint(paint2);
        r = new Rectangle(rect2.x + rect2.width, rect1.y, rect1.x + rect1.width - rect2.x - rect2.width, rect2.y - rect1.y);
        g2d.fill(r);

        // With roundArc, a corner-sized square of translucent white is painted just inside rect at
        // its top-right corner, diagonal to the glow square just filled; the other three corners
        // repeat this.
        if (roundArc) {
            g2d.setPaint(paint);
            g2d.setPaint(white);
            g2d.fill(new Rectangle(r.x - r.width, r.y + r.height, r.width, r.height));
        }
        //右外边框
        Point2D s3 = new Point2D.Float(rect2.x + rect2.width, rect2.y);
        Point2D e3 = new Point2D.Float(rect1.x + rect1.width, rect2.y);
        GradientPaint paint3 = new GradientPaint(s3, white, e3, color);
        g2d.setPaint(paint3);
        r = new Rectangle(rect2.x + rect2.width, rect2.y, rect1.x + rect1.width - rect2.x - rect2.width, rect2.height);
        g2d.fill(r);
        //右下角外边框
        Point2D s4 = new Point2D.Float(rect2.x + rect2.width, rect2.y + rect2.height);
        RadialGradientPaint paint4 = new RadialGradientPaint(s4, rect2.x - rect1.x, dist, colorArr);
        g2d.setPaint(paint4);
        r = new Rectangle(rect2.x + rect2.width, rect2.y + rect2.height, rect1.x + rect1.width - rect2.x - rect2.width, rect1.y + rect1.height - rect2.y - rect2.height);
        g2d.fill(r);

        if (roundArc) {
            g2d.setPaint(paint);
            g2d.setPaint(white);
            g2d.fill(new Rectangle(r.x - r.width, r.y - r.height, r.width, r.height));
        }

        //下外边框
        Point2D s5 = new Point2D.Float(rect2.x, rect2.y + rect2.height);
        Point2D e5 = new Point2D.Float(rect2.x, rect1.y + rect1.height);
        GradientPaint paint5 = new GradientPaint(s5, white, e5, color);
        g2d.setPaint(paint5);
        r = new Rectangle(rect2.x, rect2.y + rect2.height, rect2.width, rect1.y + rect1.height - rect2.y - rect2.height);
        g2d.fill(r);
        //左下角外边框
        Point2D s6 = new Point2D.Float(rect2.x, rect2.y + rect2.height);
        RadialGradientPaint paint6 = new RadialGradientPaint(s6, rect2.x - rect1.x, dist, colorArr);
        g2d.setPaint(paint6);
        r = new Rectangle(rect1.x, rect2.y + rect2.height, rect2.x - rect1.x, rect1.y + rect1.height - rect2.y - rect2.height);
        g2d.fill(r);

        if (roundArc) {
            g2d.setPaint(paint);
            g2d.setPaint(white);
            g2d.fill(new Rectangle(r.x + r.width, r.y - r.height, r.width, r.height));
        }
        //左外边框
        Point2D s7 = new Point2D.Float(rect2.x, rect2.y);
        Point2D e7 = new Point2D.Float(rect1.x, rect2.y);
        GradientPaint paint7 = new GradientPaint(s7, white, e7, color);
        g2d.setPaint(paint7);
        r = new Rectangle(rect1.x, rect2.y, rect2.x - rect1.x, rect2.height);
        g2d.fill(r);
        //左上角外边框
        Point2D s8 = new Point2D.Float(rect2.x, rect2.y);
        RadialGradientPaint paint8 = new RadialGradientPaint(s8, rect2.x - rect1.x, dist, colorArr);
        g2d.setPaint(paint8);
        r = new Rectangle(rect1.x, rect1.y, rect2.x - rect1.x, rect2.y - rect1.y);
        g2d.fill(r);

        if (roundArc) {
            g2d.setPaint(paint);
            g2d.setPaint(white);
            g2d.fill(new Rectangle(r.x + r.width, r.y + r.height, r.width, r.height));
        }
        g2d.setPaint(paint);
    }

    /**
     * Radial glow centred on the circle with radius width + space. It stays translucent white
     * (alpha 0x99) up to 30% of the radius, fades to transparent by 60%, and stays transparent
     * beyond. With width 24 and space 8 the radius is 32, so the glow is solid to 9.6 px and gone
     * by 19.2 px, inside the 40 px oval filled.
     */
    private void drawGradientCircleBorder(Graphics2D g2d, int x, int y, int width, int height) {
        Paint paint = g2d.getPaint();

        Color white = new Color(0xFF, 0xFF, 0xFF, 0x99);
        Color color = new Color(0xFF, 0xFF, 0xFF, 0x00);
        float[] dist = {0.3f, 0.6f};
        Color[] colorArr = {white, color};

        //外发光
        Point2D s2 = new Point2D.Float(x + width / 2, y + height / 2);
        RadialGradientPaint paint1 = new RadialGradientPaint(s2, width + space, dist, colorArr);
        g2d.setPaint(paint1);
        g2d.fillOval(x - space, y - space, width + space * 2, height + space * 2);
        g2d.setPaint(paint);
    }

    /**
     * In card mode, baseX = setpX - nodeWidth / 5 puts the pointer tip at setpX; in relative mode
     * the card starts at setpX and the tip sits nodeWidth / 5 to its right. With nodeWidth 200 and
     * triangleWidth 16 at setpX 0, the card starts at x -40 and the pointer base spans x -8 to 8.
     */
    private void calculateFrameAreas(int setpX) {
        if (timeScale <= 10080) {
            int baseX = setpX - nodeWidth / 5;
            if (isRelativeDraw)
                baseX = setpX;
            int baseY = 0;
            int borderSize = ResourceUtil.CARD_BORDER_SIZE;
            int[] trianglePointX = new int[3];
            int[] trianglePointY = new int[3];
            trianglePointX[0] = baseX + nodeWidth / 5;
            // The pointer base sits at nodeHeight - 1, overlapping the card's bottom row by 1 px
            // so the union has no gap.
            trianglePointY[0] = baseY + nodeHeight + triangleHeight - 1;
            trianglePointX[1] = baseX + nodeWidth / 5 - triangleWidth / 2;
            trianglePointY[1] = baseY + nodeHeight - 1;
            trianglePointX[2] = baseX + nodeWidth / 5 + triangleWidth / 2;
            trianglePointY[2] = baseY + nodeHeight - 1;
            triangle = new Polygon(trianglePointX, trianglePointY, trianglePointX.length);
            Area nodeTriangleArea = new Area(triangle);
            nodeTriangleAreas.add(nodeTriangleArea);
            Area nodeOuterRectangle = new Area(new RoundRectangle2D.Float(baseX, baseY, nodeWidth,
                    nodeHeight, arcWidth, arcWidth));
            Area nodeArea = new Area();
            nodeArea.add(nodeOuterRectangle);
            nodeArea.add(nodeTriangleArea);
            nodeFrameAreas.add(nodeArea);

            // Inner body inset by borderSize on every side, with its arcs reduced by the same
            // amount.
            Area nodeInnerRectangle = new Area(new RoundRectangle2D.Float(baseX + borderSize, baseY
                    + borderSize, nodeWidth - 2 * borderSize, nodeHeight - 2 * borderSize, arcWidth
                    - borderSize, arcWidth - borderSize));
            nodeInnerAreas.add(nodeInnerRectangle);

            // The header starts at borderSize with height nodeHeight / 3 + 2 * borderSize, and the
            // lower area starts where it ends. With nodeHeight 90 and borderSize 2 the header
            // spans y 2 to 36 and the lower area y 36 to 88, the inner body's bottom.
            Area nodeUpperRectangle = new Area(new RoundRectangle2D.Float(baseX + borderSize, baseY
                    + borderSize, nodeWidth - 2 * borderSize, nodeHeight / 3 + 2 * borderSize,
                    arcWidth - borderSize, arcWidth - borderSize));
            nodeUpperAreas.add(nodeUpperRectangle);

            Area nodeDownRectangle = new Area(new RoundRectangle2D.Float(baseX + borderSize, baseY
                    + 3 * borderSize + nodeHeight / 3, nodeWidth - 2 * borderSize, nodeHeight * 2 / 3
                    - 4 * borderSize, arcWidth - borderSize, arcWidth - borderSize));
            nodeDownAreas.add(nodeDownRectangle);
        } else {
            // Circle centred on setpX, or starting at setpX in relative mode; later code uses only
            // the square's bounds.
            int baseX = 0 + setpX - this.outerDiameter / 2;
            if (isRelativeDraw)
                baseX = setpX;
            int baseY = 0;
            Rectangle circleRec = new Rectangle(baseX, baseY, this.outerDiameter, this.outerDiameter);
            nodeCircleAreas.add(new Area(circleRec));
        }
    }

    /**
     * In card mode, places the header icon, title, date, address, mark icon and more icon relative
     * to the inner body; in circle mode, places the title relative to the circle. Fonts are set on
     * gtd only to read metrics and are restored afterwards.
     */
    private void calculateContentPosition(Graphics2D gtd, TimeFlowISNode node, int stepX) {
        if (timeScale <= 10080) {
            int baseX = nodeInnerAreas.get(0).getBounds().x;
            int baseY = nodeInnerAreas.get(0).getBounds().y;
            int nodeIdentityX = baseX;
            int nodeIdentityY = baseY;
            int padding = 0;
            int upperHeight = nodeUpperAreas.get(0).getBounds().height;
            // An icon shorter than the header is centred vertically and shifted right by the same
            // padding; a taller one stays at the corner.
            if (nodeIdentityIcon.getHeight() < upperHeight) {
                padding = (upperHeight - nodeIdentityIcon.getHeight()) / 2;
                nodeIdentityX += padding;
                nodeIdentityY += padding;
            }
            nodeIdentityIconPosition.add(new Point(nodeIdentityX, nodeIdentityY));

            Font tmpFont = gtd.getFont();
            gtd.setFont(titleFont);
            int titleX = nodeIdentityX + nodeIdentityIcon.getWidth();
            // The title baseline sits one ascent below the top and drops by half the free space:
            // with header height 34, font height 18 and ascent 14, it lands at baseY + 22.
            int titleY = gtd.getFontMetrics().getAscent() + baseY;
            if (gtd.getFontMetrics().getHeight() < upperHeight) {
                padding = (upperHeight - gtd.getFontMetrics().getHeight()) / 2;
                titleY += padding;
            }

            String nodeTitle = TimeFlowUtils.getTimeFlowISTitle(node.getCategories(), node.getTitle(), node.getTfisType());
            nodeTitleContent.add(nodeTitle);
            nodeTitlePosition.add(new Point(titleX, titleY));

            gtd.setFont(timeFont);
            int timeX = baseX + paddingLeft;
            // The space under the header is split into two equal rows, date then address; inner
            // height 86 and header 34 give rows of 26.
            int rowHeight = (nodeInnerAreas.get(0).getBounds().height - nodeUpperAreas.get(0)
                    .getBounds().height)
                    / 2;
            padding = 0;
            if (gtd.getFontMetrics().getHeight() < rowHeight) {
                padding = (rowHeight - gtd.getFontMetrics().getHeight()) / 2;
            }
            // Date baseline in the first row, centred the same way as the title.
            int timeY = baseY + nodeUpperAreas.get(0).getBounds().height + padding + gtd.getFontMetrics().getAscent();
            nodeDatePosition.add(new Point(timeX, timeY));

            if (node.getAddress() != null) {
                int addressX = nodeDatePosition.get(0).x;
                // Address baseline exactly one row below the date.
                int addressY = nodeDatePosition.get(0).y + rowHeight;
                nodeAddressContent.add(node.getAddress());
                nodeAddressPosition.add(new Point(addressX, addressY));
            }

            gtd.setFont(tmpFont);

            if (node.getTfisType() == 3 || node.getTfisType() == 5) {
                // Right-aligned paddingRight plus the icon width from the card's right edge,
                // measured from the inner body's x, and centred vertically in the header.
                int remindIconX = baseX + (this.nodeWidth - nodeMarkIcon.getWidth() - paddingRight);
                int remindIconY = baseY;
                //图标居中显示
                if (nodeMarkIcon.getHeight() < upperHeight) {
                    padding = (upperHeight - nodeMarkIcon.getHeight()) / 2;
                    remindIconY += padding;
                }
                nodeMarkIconPosition.add(new Point(remindIconX, remindIconY));
            }

            // Right-aligned the same way and centred in the second row, beside the address.
            int nodeMoreX = baseX + (this.nodeWidth - nodeMoreIcon.getWidth() - paddingRight);
            int nodeMoreY = baseY + upperHeight + rowHeight;
            if (nodeMoreIcon.getHeight() < rowHeight) {
                padding = (rowHeight - nodeMoreIcon.getHeight()) / 2;
                nodeMoreY += padding;
            }
            nodeMoreIconPosition.add(new Point(nodeMoreX, nodeMoreY));
        } else {
            // The title starts titleGap right of the circle and is centred on the circle's height
            // when the font is shorter.
            int baseX = stepX - this.outerDiameter / 2;
            if (isRelativeDraw)
                baseX = stepX;
            Font tmpFont = gtd.getFont();
            gtd.setFont(titleFont);
            int baseY = 0;
            int titleX = baseX + this.outerDiameter + titleGap;
            int titleY = baseY + gtd.getFontMetrics().getAscent();
            if (gtd.getFontMetrics().getHeight() < this.outerDiameter) {
                int padding = (this.outerDiameter - gtd.getFontMetrics().getHeight()) / 2;
                titleY += padding;
            }
            String nodeTitle = TimeFlowUtils.getTimeFlowISTitle(node.getCategories(), node.getTitle(), node.getTfisType());
            nodeTitleContent.add(nodeTitle);
            nodeTitlePosition.add(new Point(titleX, titleY));
            gtd.setFont(tmpFont);
        }
    }

    /**
     * In card mode, draws the identity icon, the truncated title, a date line whose format depends
     * on the type, the address, and, only at animationScale 1.0, the mark and more icons. In
     * circle mode up to 312480, draws the plain title only when the node is neither hovered nor
     * pressed.
     */
    private void drawContentArea(Graphics2D gtd) {
        if (timeScale <= 10080) {
            BufferedImage identity_Icon = nodeIdentityIcon;
            for (int i = 0; i < nodeIdentityIconPosition.size(); i++) {
                gtd.drawImage(identity_Icon, nodeIdentityIconPosition.get(i).x,
                        nodeIdentityIconPosition.get(i).y, identity_Icon.getWidth(),
                        identity_Icon.getHeight(), null);
            }

            gtd.setFont(titleFont);
            gtd.setColor(titleFontColor);

            for (int i = 0; i < nodeTitleContent.size(); i++) {
                // Room for the title leaves out both paddings and the identity icon. With a mark
                // icon it also loses the mark icon's width but only half the identity icon's
                // width, and then ResourceUtil.SPACE more.
                int maxTextLength = 0;
                if (nodeMarkIcon != null)
                    maxTextLength = nodeWidth - paddingLeft - paddingRight - nodeMarkIcon.getWidth() - nodeIdentityIcon.getWidth() / 2;
                else
                    maxTextLength = nodeWidth - paddingLeft - paddingRight - nodeIdentityIcon.getWidth();
                String title = getSubString(nodeTitleContent.get(i).trim(), titleFont, maxTextLength - ResourceUtil.SPACE);
                gtd.drawString(title, nodeTitlePosition.get(i).x, nodeTitlePosition.get(i).y);
            }

            gtd.setFont(timeFont);
            gtd.setColor(timeFontColor);
            String unsetStr = adapter.getLocalString("TimeFlow_Info_Unset");
            String strPeriod = "";
            // For type 5 the line is "MM/dd HH:mm-HH:mm", with only the time of the end. If the
            // start or end type is 1, the line is just the start as "MM/dd".
            if (mNode.getTfisType() == 5) {
                if (mNode.getStartType() != 1 && mNode.getEndType() != 1) {
                    strPeriod += notYearformat.format(mNode.getStartDate()) + "-" + hourMinuteFormat.format(mNode.getEndDate());
                } else {
                    strPeriod += monthDayformat.format(mNode.getStartDate());
                }

                String sectionStr = mNode.getSection();
                if (sectionStr != null) {
                    // Only the first and last comma-separated entries count: "3,4,5" gives "3-5",
                    // and "2" or "2,2" gives "2". The result fills the localized section text
                    // through String.format and is appended after a space.
                    String[] strArr = sectionStr.split(",");
                    String section = "";
                    if (strArr[0].equals(strArr[strArr.length - 1]))
                        section = strArr[0];
                    else
                        section = strArr[0] + "-" + strArr[strArr.length - 1];

                    String text = adapter.getLocalString("TimeFlow_Info_Section");
                    text = String.format(text, section);
                    strPeriod += " " + text;
                }
            } else if (mNode.getTfisType() == 3) {
                // Start and end are shown independently. Type 2 shows the localized unset text,
                // type 1 the month and day followed by that text, and any other value the month,
                // day and time.
                if (mNode.getStartType() == 2)
                    strPeriod += unsetStr + " - ";
                else if (mNode.getStartType() == 1)
                    strPeriod += monthDayformat.format(mNode.getStartDate()) + " " + unsetStr + " - ";
                else
                    strPeriod += notYearformat.format(mNode.getStartDate()) + " - ";

                if (mNode.getEndType() == 2)
                    strPeriod += unsetStr;
                else if (mNode.getEndType() == 1)
                    strPeriod += monthDayformat.format(mNode.getEndDate()) + " " + unsetStr;
                else
                    strPeriod += notYearformat.format(mNode.getEndDate());
            } else if (mNode.getTfisType() == 1) {
                // Calendar type "1", after trimming, selects the lunar form of the start date;
                // otherwise yyyy/MM/dd is used, or nothing when the start date is null.
                if (mNode.getCalendarType() != null && mNode.getCalendarType().trim().equals("1"))
                    strPeriod += ChineseCalendarUtils.solarToLunar(mNode.getStartDate());
                else {
                    if (mNode.getStartDate() != null) {
                        strPeriod += notTimeFormat.format(mNode.getStartDate());
                    }
                }
            } else if (mNode.getTfisType() == 2) {
                if (mNode.getStartDate() != null) {
                    strPeriod += allFormat.format(mNode.getStartDate());
                }
            } else {
                // Every other type uses the same lunar choice as type 1, but its solar form
                // includes the time.
                if (mNode.getCalendarType() != null && mNode.getCalendarType().trim().equals("1"))
                    strPeriod += ChineseCalendarUtils.solarToLunar(mNode.getStartDate());
                else {
                    if (mNode.getStartDate() != null) {
                        strPeriod += allFormat.format(mNode.getStartDate());
                    }
                }
            }
            // Only type 5 lines are truncated, to the padded card width; other types draw the
            // whole string.
            if (mNode.getTfisType() == 5) {
                int maxTextLength = nodeWidth - paddingLeft - paddingRight;
                strPeriod = getSubString(strPeriod, timeFont, maxTextLength);
            }
            gtd.drawString(strPeriod, nodeDatePosition.get(0).x, nodeDatePosition.get(0).y);

            // Skipped when categories contains "1256" anywhere, without brackets. The width limit
            // leaves room for the more icon in the same row.
            if (mNode.getAddress() != null && !mNode.getCategories().contains("1256")) {
                String address_temp = mNode.getAddress().trim();
                gtd.setFont(timeFont);
                gtd.setColor(timeFontColor);
                int maxTextLength = nodeWidth - nodeMoreIcon.getWidth() - paddingLeft - paddingRight - ResourceUtil.SPACE;
                if (mNode.getTfisType() == 5) {
                    // For type 5 the label person name is appended. A full-width comma separates
                    // the two only when both are non-blank: address "A" and name "B" give "A，B",
                    // while a blank address with name "B" gives "B".
                    if (address_temp != null && !address_temp.trim().isEmpty()
                            && mNode.getLabelPersonName() != null && !mNode.getLabelPersonName().trim().isEmpty()) {
                        address_temp += "\uff0c";
                    }
                    if (mNode.getLabelPersonName() != null) {
                        address_temp += mNode.getLabelPersonName();
                    }
                }
                String address = getSubString(address_temp, timeFont, maxTextLength);
                gtd.drawString(address, nodeAddressPosition.get(0).x, nodeAddressPosition.get(0).y);
            }

            // Any scale other than 1.0 stops here, so the mark and more icons are not drawn.
            if (animationScale != 1.0f)
                return;

            if (mNode.getTfisType() == 3 || mNode.getTfisType() == 5) {
                // Mark positions exist only for types 3 and 5, so other types draw nothing here
                // whatever their anchor flag. Anchored nodes get the mark icon and others the
                // remove icon.
                if (mNode.isAnchor()) {
                    BufferedImage _Icon = nodeMarkIcon;
                    for (int i = 0; i < nodeMarkIconPosition.size(); i++) {
                        gtd.drawImage(_Icon, nodeMarkIconPosition.get(i).x,
                                nodeMarkIconPosition.get(i).y, _Icon.getWidth(),
                                _Icon.getHeight(), null);
                    }
                } else {
                    for (int i = 0; i < nodeMarkIconPosition.size(); i++) {
                        gtd.drawImage(nodeMarkRemoveIcon, nodeMarkIconPosition.get(i).x,
                                nodeMarkIconPosition.get(i).y, nodeMarkRemoveIcon.getWidth(),
                                nodeMarkRemoveIcon.getHeight(), null);
                    }
                }
            }

            BufferedImage more_Icon = nodeMoreIcon;
            for (int i = 0; i < nodeMoreIconPosition.size(); i++) {
                gtd.drawImage(more_Icon, nodeMoreIconPosition.get(i).x,
                        nodeMoreIconPosition.get(i).y, more_Icon.getWidth(),
                        more_Icon.getHeight(), null);
            }
        } else if (timeScale > 10080 && timeScale <= 312480) {
            // Above 312480 no title is drawn in circle mode. When hovered or pressed,
            // drawNodeFrame has already drawn the bold title, so this one is skipped. The limit is
            // nodeWidth, a third of the card width in this mode.
            if (!mNode.isHover() && !mNode.isPressed()) {
                gtd.setFont(titleFont);
                gtd.setColor(titleFontColor);
                for (int i = 0; i < nodeTitleContent.size(); i++) {
                    String title = getSubString(nodeTitleContent.get(i).trim(), titleFont, nodeWidth);
                    gtd.drawString(title.trim(), nodeTitlePosition.get(i).x, nodeTitlePosition.get(i).y);
                }
            }
        }
    }

    /**
     * Returns body unchanged when null, empty or no wider than length. Otherwise it grows a prefix
     * one character at a time and stops at the first whose next character plus "..." overflows.
     * With length 50, 10 px per character and 12 px for "...", "abcd..." measures 52, so "abc..."
     * at 42 is returned. If even one character plus "..." overflows, the result is just "...".
     */
    private String getSubString(String body, Font font, int length) {
        if (body == null || body.isEmpty())
            return body;
        String subStr = body;
        int titleWidth = adapter.getStringW(font, body);
        if (titleWidth > length) {
            for (int i = 0; i < body.length(); i++) {
                if (adapter.getStringW(font, body.substring(0, i + 1) + "...") > length) {
                    subStr = body.substring(0, i) + "...";
                    return subStr;
                }
            }
        } else {
            return subStr;
        }
        return subStr;
    }

    /**
     * Future anchor nodes get, at each bottom point, a 30 px drop and then a line viewWidth to the
     * right. Past anchor nodes with priority "2" get the same drop with a line to the left. Other
     * nodes get the vertical line down to viewHeight and, with two or more bottom points, a solid
     * bar.
     */
    private void drawLine(Graphics2D gtd) {
        float[] arr = new float[]{4f, 2f};
        Stroke lineStroke = new BasicStroke(2f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL, 1f, arr, 0);

        gtd.setStroke(lineStroke);
        gtd.setColor(new Color(7, 179, 100));

        //任务延长线 - 浮动锚点
        if (mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE) {
            for (int i = 0; i < nodeBottomPositionStart.size(); i++) {
                gtd.drawLine(nodeBottomPositionStart.get(i).x, nodeBottomPositionStart.get(i).y,
                        nodeBottomPositionStart.get(i).x, nodeBottomPositionStart.get(i).y + 30);
                gtd.drawLine(nodeBottomPositionStart.get(i).x, nodeBottomPositionStart.get(i).y + 30,
                        nodeBottomPositionStart.get(i).x + viewWidth, nodeBottomPositionStart.get(i).y + 30);
            }
        }
        //过去锚点的延长线
        else if (mNode.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)
                && mNode.getPriority().equals("2")) {
            for (int i = 0; i < nodeBottomPositionStart.size(); i++) {
                gtd.drawLine(nodeBottomPositionStart.get(i).x, nodeBottomPositionStart.get(i).y,
                        nodeBottomPositionStart.get(i).x, nodeBottomPositionStart.get(i).y + 30);
                gtd.drawLine(nodeBottomPositionStart.get(i).x, nodeBottomPositionStart.get(i).y + 30,
                        nodeBottomPositionStart.get(i).x - viewWidth, nodeBottomPositionStart.get(i).y + 30);
            }
        } else {
            // In relative mode the vertical line and end tick are left out, and only the bar below
            // can be drawn.
            if (!isRelativeDraw) {
                // 只绘制第一个位置的竖线
                if (!nodeBottomPositionStart.isEmpty()) {
                    gtd.drawLine(nodeBottomPositionStart.get(0).x, nodeBottomPositionStart.get(0).y, nodeBottomPositionEnd.get(0).x, nodeBottomPositionEnd.get(0).y);
                    //待办 - 画终端标记
                    if (mNode.getTfisType() == 3) {
                        // Type 3 gets an 8 px solid tick in body color at the last bottom point's
                        // x, or at viewWidth when that x is negative, from 2 to 10 px below the
                        // start y.
                        gtd.setStroke(new BasicStroke(2));
                        gtd.setColor(bgColor);
                        int _endX = (nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x : viewWidth);
                        gtd.drawLine(_endX + 2, nodeBottomPositionStart.get(0).y + 2,
                                _endX + 2, nodeBottomPositionStart.get(0).y + 10);
                    }
                }
            }
            // The bar needs a first and a last point, which exist only when calculateNodeSize
            // found two or more locations.
            if (nodeBottomPositionStart.size() < 2)
                return;
            gtd.setStroke(new BasicStroke(3));
            gtd.setColor(bgColor);
            // Same clamping as the hover bar in drawNodeFrame, drawn here with a 3 px stroke.
            int _startX = nodeBottomPositionStart.get(0).x >= 0 ? nodeBottomPositionStart.get(0).x : 0;
            int _endX = (nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x : viewWidth);
            gtd.drawLine(_startX + 2, nodeBottomPositionStart.get(0).y + 2,
                    _endX + 2, nodeBottomPositionStart.get(0).y + 2);
        }

    }

    /**
     * Adds one connector start and end point for the node placed at offset setpX. The start x
     * lands under the pointer tip or the circle centre: with setpX 240 and no relative mode it is
     * 240 in both modes. In relative mode it is setpX + nodeWidth / 5 for cards and setpX +
     * outerDiameter / 2 for circles. The start y is the pointer tip or the circle's bottom, and
     * the end lies straight below at viewHeight.
     */
    private void calculateBottomPositon(OTimeAreaINode node, int setpX) {
        markCoordinateY = viewHeight;
        int baseX = setpX - nodeWidth / 5;
        if (isRelativeDraw)
            baseX = setpX;
        int baseY = 0;
        int lineStartX = baseX + nodeWidth / 5;
        if (isRelativeDraw && timeScale > 10080)
            lineStartX = baseX + this.outerDiameter / 2;
        int lineStartY = baseY + nodeHeight + triangleHeight;
        if (timeScale > 10080)
            lineStartY = baseY + this.outerDiameter;
        int lineEndX = lineStartX;
        int lineEndY = markCoordinateY;
        nodeBottomPositionStart.add(new Point(lineStartX, lineStartY));
        nodeBottomPositionEnd.add(new Point(lineEndX, lineEndY));
    }

    /**
     * Chooses colors by type and state, then sizes, fonts and icons by mode, and writes the
     * resulting size back to the node.
     */
    private void setNodeSize(TimeFlowISNode node) {
        borderLine = new BasicStroke(2);
        // For types 3 and 5, completion takes precedence over anchoring. A source of "1" picks
        // another header color for items that are neither completed nor anchored. Each branch
        // breaks, so none reaches default, and every case uses the same border color.
        switch (node.getTfisType()) {
            case 1:
                bgColor = ResourceUtil.COMMEMORATE_BG_COLOR;
                bgColorEnd = ResourceUtil.COMMEMORATE_TITLE_COLOR;
                borderColor = ResourceUtil.TODO_BORDER_COLOR;
                break;
            case 2:
                bgColor = ResourceUtil.VALID_BG_COLOR;
                bgColorEnd = ResourceUtil.VALID_TITLE_COLOR;
                borderColor = ResourceUtil.TODO_BORDER_COLOR;
                break;
            case 3:
            case 5:
                if (node.isCompleted()) {//已完成
                    bgColor = ResourceUtil.TODO_COMPLETED_BG_COLOR;
                    bgColorEnd = ResourceUtil.TODO_COMPLETED_TITLE_COLOR;
                    borderColor = ResourceUtil.TODO_BORDER_COLOR;
                    break;
                } else {
                    if (node.isAnchor()) {//已标记
                        bgColor = ResourceUtil.TODO_ANCHOR_BG_COLOR;
                        bgColorEnd = ResourceUtil.TODO_ANCHOR_TITLE_COLOR;
                        borderColor = ResourceUtil.TODO_BORDER_COLOR;
                        break;
                    } else {
                        bgColor = ResourceUtil.TODO_BG_COLOR;
                        String source = node.getSource();
                        if (source != null && !source.isEmpty()) {
                            if (source.equals("1"))
                                bgColorEnd = ResourceUtil.TODO_OUTSIDE_TITLE_COLOR;
                            else
                                bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;
                        } else
                            bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;

                        borderColor = ResourceUtil.TODO_BORDER_COLOR;
                        break;
                    }
                }
            default:
                bgColor = ResourceUtil.TODO_BG_COLOR;
                bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;
                borderColor = ResourceUtil.TODO_BORDER_COLOR;
                break;
        }

        if (timeScale <= 10080) {
            // Each size is the scaled product truncated to int; at scale 0.5 a 200 px card width
            // becomes 100.
            this.nodeWidth = (int) (animationScale * ResourceUtil.CARD_WIDTH);
            this.nodeHeight = (int) (animationScale * ResourceUtil.CARD_HEIGHT);
            this.arcWidth = (int) (animationScale * ResourceUtil.CARD_ARC_SIZE);
            this.triangleWidth = (int) (animationScale * ResourceUtil.CARD_TRIANGLE_WIDTH);
            this.triangleHeight = (int) (animationScale * ResourceUtil.CARD_TRIANGLE_HEIGHT);
            this.titleFont = ResourceUtil.TITLE_FONT;
            this.titleFontColor = ResourceUtil.TITLE_FONT_COLOR;
            this.timeFont = ResourceUtil.BODY_FONT;
            this.timeFontColor = ResourceUtil.BODY_FONT_COLOR;
            this.paddingLeft = (int) (animationScale * ResourceUtil.PADDINGLEFT);
            this.paddingRight = (int) (animationScale * ResourceUtil.PADDINGRIGHT);
            this.nodeMoreIcon = ResourceUtil.MORE_ICON;
            this.nodeMarkIcon = ResourceUtil.ANCHOR_ON_ICON;
            this.nodeMarkRemoveIcon = ResourceUtil.ANCHOR_OFF_ICON;
            // The first matching bracketed code in this fixed order decides the icon, so a string
            // holding both "[2005]" and "[2015]" gets the first one's icon. No match falls back to
            // the same icon as "[2005]".
            if (categories.contains("[2005]")) {
                this.nodeIdentityIcon = ResourceUtil.DAI_BAN_SHI_YI_ID_ICON;
            } else if (categories.contains("[1583]")) {
                this.nodeIdentityIcon = ResourceUtil.LESSON_ID_ICON;
            } else if (categories.contains("[2015]")) {
                this.nodeIdentityIcon = ResourceUtil.TONG_ZHI_TONG_GAO_ID_ICON;
            } else if (categories.contains("[2002]")) {
                this.nodeIdentityIcon = ResourceUtil.TONG_XUN_LU_ID_ICON;
            } else if (categories.contains("[2021]")) {
                this.nodeIdentityIcon = ResourceUtil.SHI_JIAN_JI_HUA_ID_ICON;
            } else if (categories.contains("[2003]")) {
                this.nodeIdentityIcon = ResourceUtil.BEI_WANG_ZA_JI_ID_ICON;
            } else if (categories.contains("[2011]")) {
                this.nodeIdentityIcon = ResourceUtil.TONG_XUN_LU_ID_ICON;
                // mNode is the node passed in here, since draw and drawEx set it before init; type
                // 2 items that also hold "[1580]" switch icon.
                if (mNode != null && mNode.getTfisType() == 2 && categories.contains("[1580]")) {
                    this.nodeIdentityIcon = ResourceUtil.REN_WU_DANG_AN_ZI_LIAO_ID_ICON;
                }
            } else if (categories.contains("[2007]")) {
                this.nodeIdentityIcon = ResourceUtil.ZHANG_HU_ZI_LIAO_ID_ICON;
            } else {
                this.nodeIdentityIcon = ResourceUtil.DAI_BAN_SHI_YI_ID_ICON;
            }
        } else {
            // The int cast applies before the division, so 200 px at scale 1.0 gives 66. Card-only
            // fields such as the paddings, icons and arcWidth keep their earlier values in this
            // mode.
            this.nodeWidth = (int) (animationScale * ResourceUtil.CARD_WIDTH) / 3;
            this.nodeHeight = (int) (animationScale * ResourceUtil.CARD_HEIGHT);
            this.titleFont = ResourceUtil.BODY_FONT;
            switch (node.getTfisType()) {
                case 1:
                    titleFontColor = ResourceUtil.LARGE_SCALE_COMMEMORATE_TITLE_FONT_COLOR;
                    break;
                case 2:
                    titleFontColor = ResourceUtil.LARGE_SCALE_VALID_TITLE_FONT_COLOR;
                    break;
                case 3:
                    // Past anchor nodes of types 3 and 5 get their own title color in circle mode.
                    if (node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE))
                        titleFontColor = ResourceUtil.LARGE_SCALE_TODO_ANCHOR_TITLE_FONT_COLOR;
                    else
                        titleFontColor = ResourceUtil.LARGE_SCALE_TODO_TITLE_FONT_COLOR;
                    break;
                case 5:
                    if (node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE))
                        titleFontColor = ResourceUtil.LARGE_SCALE_TODO_ANCHOR_TITLE_FONT_COLOR;
                    else
                        titleFontColor = ResourceUtil.LARGE_SCALE_TODO_TITLE_FONT_COLOR;
                    break;
                default:
                    titleFontColor = ResourceUtil.LARGE_SCALE_DEFAULT_TITLE_FONT_COLOR;
                    break;
            }
            this.outerDiameter = (int) (animationScale * ResourceUtil.LARGE_SCALE_CIRCLE_DIAMETER);
            this.titleGap = (int) (animationScale * ResourceUtil.TITLEGAP);
        }
        // Stores the computed width and height on the node on every init.
        node.setSize(this.nodeWidth, this.nodeHeight);
    }

    /**
     * Read on the next init, so the next draw resizes the node; values other than 1.0 also hide
     * the mark and more icons.
     */
    @Override
    public void setAnimationScale(float animationScale) {
        this.animationScale = animationScale;
    }

    /**
     * Draws the completion check inside the given box after insetting it by stroke on every side.
     * The check spans 1.5 times the inner height and is centred. For a 180 x 50 box with stroke 3,
     * the inner box is 174 x 44, the span 66 and the offset 54, so the points fall at (x+57,
     * y+25), (x+79, y+47) and (x+123, y+3). Antialiasing is on for the polyline, and the caller's
     * earlier hint is put back after it.
     */
    private void drawCompletedIcon(Graphics2D g2d, int x, int y, int width, int height, int stroke) {
        x += stroke;
        y += stroke;
        width -= stroke * 2;
        height -= stroke * 2;
        // 对勾的左段与右段按高度比例计算
        int len = height + height / 2;
        int offset = (width - len) / 2;
        Point p1 = new Point(x + offset, y + height / 2);
        Point p2 = new Point(p1.x + height / 2, y + height);
        Point p3 = new Point(x + width - offset, y);
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setStroke(new BasicStroke(stroke));
        g2d.setPaint(adapter.getLocalColor("TODO_COMPLETED_COLOR"));
        g2d.drawPolyline(new int[]{p1.x, p2.x, p3.x}, new int[]{p1.y, p2.y, p3.y}, 3);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
}
