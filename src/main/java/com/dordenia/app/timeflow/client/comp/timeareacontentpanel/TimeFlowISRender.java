/*
 * Paints one timeline node onto a Graphics2D. At small time scales the node is a rounded card with
 * a downward triangle pointer; above that it is a small gradient circle. Both get a dashed green
 * line from the node down to the time axis. Each draw rebuilds all geometry: init resets the
 * lists, setNodeSize picks colours, sizes and icons from the node's type, priority, categories and
 * the animation scale, and calculateNodeSize derives frame areas, text positions and line end
 * points. drawNodeFrame, drawContentArea and drawLine then read those shared lists in that order,
 * so they need the calculation pass to have run for the same node and timeScale.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;

/**
 * All geometry fields are overwritten by every draw, so between draws they describe the last node
 * painted.
 */
public class TimeFlowISRender extends AbstractTAINodeRender {
    private static Logger logger = Logger.getLogger(TimeFlowISRender.class);
    //=======================================================配置参数==================================================
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private int nodeWidth;
    private int nodeHeight;
    private int arcWidth;
    private int lineGap;
    private Font titleFont;
    private Color titleFontColor;
    private Font timeFont;
    private Color timeFontColor;
    //三角形
    private int triangleHeight;
    private int triangleWidth;
    //白色圆
    private int circleWidth;
    //外大圆直径
    private int outerDiameter;
    //内小圆直径
    private int innerDiameter;
    //底色颜色
    private Color bgColor;
    private Color bgColorEnd;
    //外框颜色
    private Color borderColor;
    /**
     * Two-pixel stroke recreated by setNodeSize on every draw; used for hover outlines and circle
     * borders.
     */
    private BasicStroke borderLine;
    //标题和圆圈离边界的距离
    private int titleGap;
    //=======================================================节点内容==================================================
    //0:整个框架所占区域path 1：下半部分区域 2：上半部分区域 3：三角形区域
    private transient List<Area> frameAreas;
    //外圆所占区域path
    private transient List<Area> nodeCircleAreas;
    //0：标题 1：日期
    private transient List<String> nodeContent;
    private String categories;
    //以上节点内容的位置坐标
    private transient List<Point> nodeContentPosition;
    //所有线标志区域
    private transient Area markerArea;
    //节点开始时间
    private String nodeStartTime;
    //第一个点为三角形底边中点 第二个点是离标志底点与时间刻度最近点
    private transient List<Point> nodeBottomPosition;
    //待办节点删除图标
    private BufferedImage nodeDelIcon;
    //待办节点分享图标
    private BufferedImage nodeShareIcon;
    //待办节点标识图标
    private BufferedImage nodeIdentityIcon;
    private transient List<Point> nodeDelIconPosition;
    private transient List<Point> nodeShareIconPosition;
    private transient List<Point> nodeIdentityIconPosition;

    /**
     * Built in calculateFrameAreas from the card's pointer points; the same shape is also wrapped
     * as entry 3 of frameAreas.
     */
    private Polygon triangle;
    //===================================================全局视口信息================================================
    private int viewHeight;
    private int viewWidth;
    /**
     * Chooses the shape: 10080 or less uses the card with triangle, anything above uses the
     * circle, and circle titles are drawn only up to 312480. Only the three-argument constructor
     * assigns it.
     */
    private int timeScale;
    //最滑底部标志坐标值y
    private int markCoordinateY = 0;
    //当前节点所占区域path
    private Area nodeArea;
    //是否相对位置绘制
    private boolean isRelativeDraw = false;
    /**
     * Multiplies every size chosen in setNodeSize; any value other than 1 also hides the share and
     * delete icons in drawContentArea.
     */
    private float animationScale = 1;
    //===================================================绘制参数===================================================
    private Point location;
    //=================================================其他===========================================
    private boolean alarmFlag = false;
    private boolean pastAnchor = false;
    private UIAdapterUtil adapter;
    /**
     * Assigned in draw and read by drawNodeFrame and drawLine for hover, pressed, display type and
     * priority.
     */
    private TimeFlowISNode mNode;

    /**
     * View sizes and timeScale stay 0 here, so nodes always use the card layout and the axis y is
     * just 20 times the animation scale.
     */
    public TimeFlowISRender() {
        //默认配置
        loadRes();
    }

    public TimeFlowISRender(int viewWidth, int viewHeight, int timeScale) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.timeScale = timeScale;
        loadRes();
    }

    /**
     * 获取界面适配器
     */
    private void loadRes() {
        adapter = UIAdapterUtil.getInstance();
    }

    /**
     * Geometry is built around x 0 at the node anchor. Unless drawing relatively, the origin is
     * first moved to the node's location and moved back afterwards, so the caller's transform is
     * restored. The flag is stored before drawing because every layout step reads it. An
     * InterruptedException is logged through java.util.logging and the restoring translate still
     * runs.
     */
    @Override
    public void draw(OTimeAreaINode node, Graphics2D g, boolean isRelativeDraw) {
        mNode = (TimeFlowISNode) node;
        Point pt = node.getLocation();
        this.isRelativeDraw = isRelativeDraw;
        if (!isRelativeDraw) {
            g.translate(pt.x, pt.y);
        }
        try {
            beginDraw(mNode, g);
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(TimeFlowISRender.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (!isRelativeDraw) {
            g.translate(-pt.x, -pt.y);
        }
    }

    /**
     * The order matters: init fills the lists that the three draw steps read with get(0), get(1)
     * and so on, and each draw step assumes those entries exist for the current timeScale.
     */
    public void beginDraw(TimeFlowISNode node, Graphics2D g) throws InterruptedException {
        init(g, node);
        drawNodeFrame(g);
        drawContentArea(g);
        drawLine(g);
    }

    /**
     * Every list is replaced rather than cleared, so positions from an earlier node never leak
     * into this draw.
     */
    private void init(Graphics2D g, TimeFlowISNode node) {
        frameAreas = new ArrayList<Area>();
        nodeContentPosition = new ArrayList<Point>();
        nodeContent = new ArrayList<String>();
        nodeBottomPosition = new ArrayList<Point>();
        markerArea = new Area();
        nodeCircleAreas = new ArrayList<Area>();
        nodeDelIconPosition = new ArrayList<Point>();
        nodeShareIconPosition = new ArrayList<Point>();
        nodeIdentityIconPosition = new ArrayList<Point>();
        // Must be read before setNodeSize, which picks the identity icon from it, and before
        // calculateContentPosition, which decides whether a share icon gets a position.
        categories = node.getCategories();

        if (location != null) {
            node.setLocation(location.x, location.y);
        }
        //设置节点大小和位置
        setNodeSize(node);
        // The metrics of this font, not titleFont, drive the line heights in
        // calculateContentPosition, so it has to be set before calculateNodeSize runs.
        Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
        //现阶段使用业务系统使用同一字号字体,若需按视觉效果请动态调整
        g.setFont(font);
        //根据内容和字体计算节点大小
        calculateNodeSize(node, g);
    }

    //需在init中各列表初始化之后调用
    private void calculateNodeSize(TimeFlowISNode node, Graphics2D g) {
        // A fresh area for each draw; calculateFrameAreas adds shapes into it, so keeping the old
        // one would pile up earlier outlines.
        nodeArea = new Area();
        calculateFrameAreas();
        calculateContentPosition(g, node);
        calculateBottomPositon(node);
    }

    private void drawNodeFrame(Graphics2D gtd) {
        gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Hover or press adds a highlight before the normal fill is painted over the same spot.
        if (mNode.isHover() || mNode.isPressed()) {
            gtd.setStroke(borderLine);
            gtd.setColor(borderColor);//矩形
            //draw(shape):整个框架的边界线
            if (timeScale <= 10080) {
                // The outline sits 2 px outside the frame bounds. Those bounds include the
                // triangle, so the height is cut by 5 to end the outline near the card's bottom
                // edge. At scale 1 the bounds are 244 by 96, giving a 247 by 91 outline starting
                // at (-50, -2).
                RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(frameAreas.get(0).getBounds().x - 2, frameAreas.get(0).getBounds().y - 2, frameAreas.get(0).getBounds().width + 3, frameAreas.get(0).getBounds().height - 5, 12, 12);
                gtd.draw(roundedRectangle);
            } else {
                if (timeScale > 10080 && timeScale <= 312480) {
                    // Hovering a circle rewrites titleFontColor and titleFont to white 14 pt for
                    // this pass only, because setNodeSize resets both on the next draw;
                    // drawContentArea later reuses these values.
                    titleFontColor = adapter.getGlobalColor("WHITE");
                    gtd.setColor(titleFontColor);//标题字
                    titleFont = new Font("微软雅黑", Font.PLAIN, 14);
                    gtd.setFont(titleFont);
                    gtd.drawString(nodeContent.get(0).trim(), nodeContentPosition.get(0).x, nodeContentPosition.get(0).y);
                }
                //draw(shape):外圆的边界线
                gtd.drawOval(nodeCircleAreas.get(0).getBounds().x - 1, nodeCircleAreas.get(0).getBounds().y - 1, outerDiameter + 2, outerDiameter + 2);
            }

        }
        // The card is layered. The whole frame is filled in the border colour. The lower and upper
        // rectangles, shifted by (1, 1), then cover it, leaving a thin border-coloured rim. The
        // triangle is filled one pixel higher to close the seam. The three translates sum to zero,
        // so the transform ends where it started.
        if (timeScale <= 10080) {
            //fill(shape):填充的整个框架
            gtd.setStroke(borderLine);
            gtd.setColor(borderColor);//矩形
            gtd.fill(frameAreas.get(0));
            //fill(shape):填充的上下部分矩形
            gtd.translate(1, 1);
            gtd.setColor(bgColor);//下部分矩形
            gtd.fill(frameAreas.get(1));
            gtd.setColor(bgColorEnd);//上部分矩形
            gtd.fill(frameAreas.get(2));
            //fill(shape):填充的三角形
            gtd.translate(-1, -2);
            gtd.setColor(bgColor);//三角形
            gtd.fill(frameAreas.get(3));

            gtd.translate(0, 1);
        }
        //=================================================当timeScale>10080绘制外圆================
        else {
            for (int i = 0; i < nodeCircleAreas.size(); i++) {
                // The gradient runs in user space from white at y 0 to bgColorEnd at half the
                // diameter and stays at the end colour below that. Each circle is therefore white
                // at its top and fully tinted from its middle down.
                GradientPaint mask = new GradientPaint(0, 0, new Color(255, 255, 255), 0, outerDiameter / 2, bgColorEnd);
                gtd.setPaint(mask);
                gtd.fillOval(nodeCircleAreas.get(i).getBounds().x, nodeCircleAreas.get(i).getBounds().y, outerDiameter, outerDiameter);
                //draw(shape):外圆的边界线
                gtd.setColor(borderColor);
                gtd.setStroke(borderLine);
                gtd.drawOval(nodeCircleAreas.get(i).getBounds().x, nodeCircleAreas.get(i).getBounds().y, outerDiameter, outerDiameter);
            }
        }
    }

    private void calculateFrameAreas() {
        frameAreas = new ArrayList<Area>();
        if (timeScale <= 10080) {
            // Shifting left by a fifth of the width puts the triangle tip at x 0, the node's
            // anchor point; in relative mode the card starts at x 0 instead.
            int baseX = 0 - nodeWidth / 5;
            if (isRelativeDraw) {
                baseX = 0;
            }
            int baseY = 0;
            int borderSize = 1;
            //draw path
            int[] trianglePointX = new int[3];
            int[] trianglePointY = new int[3];
            // The tip points down below the card, and the base half-width is triangleHeight. At
            // scale 1, with baseX -48, the points are (0, 96), (-8, 88) and (8, 88).
            trianglePointX[0] = baseX + nodeWidth / 5;
            trianglePointY[0] = baseY + nodeHeight + triangleHeight;
            trianglePointX[1] = baseX + nodeWidth / 5 - triangleHeight;
            trianglePointY[1] = baseY + nodeHeight;
            trianglePointX[2] = baseX + nodeWidth / 5 + triangleHeight;
            trianglePointY[2] = baseY + nodeHeight;
            triangle = new Polygon(trianglePointX, trianglePointY, trianglePointX.length);
            //填充三角形区域
            Area nodeTriangleArea = new Area(triangle);
            //节点外形的大矩形区域
            Area nodeOuterRectangle = new Area(new RoundRectangle2D.Double(baseX, baseY, nodeWidth, nodeHeight, arcWidth, arcWidth));
            // The frame is the union of rounded rectangle and triangle, so one fill paints both
            // with no gap.
            nodeArea.add(nodeOuterRectangle);
            nodeArea.add(nodeTriangleArea);

            //整个框架大矩形外表面
            frameAreas.add(nodeArea);
            //下半部分矩形区域（带底颜色）
            Area nodeInnerRectangle = new Area(new RoundRectangle2D.Double(baseX, baseY, nodeWidth - 2 * borderSize, nodeHeight - 2 * borderSize, arcWidth - borderSize, arcWidth - borderSize));
            //上半部分矩形区域（带底颜色）
            Area nodeUpperRectangle = new Area(new RoundRectangle2D.Float(baseX, baseY, nodeWidth - 3 * borderSize, nodeHeight / 3 + 2 * borderSize, arcWidth - borderSize, arcWidth - borderSize));
            // Entries must stay in this order, because drawNodeFrame reads them by index. The
            // inner rectangle is 2 px smaller than the outer one, which, with the (1, 1) shift,
            // leaves the rim. The upper one covers about the top third, 31 px high at scale 1.
            frameAreas.add(nodeInnerRectangle);
            frameAreas.add(nodeUpperRectangle);
            frameAreas.add(nodeTriangleArea);
        }
        //============================当timeScale>10080，画外圆=================================================
        else {
            // Centring on x 0 matches the line start in calculateBottomPositon. Only the bounds of
            // this square area are used when the circle is painted.
            int baseX = 0 - outerDiameter / 2;
            if (isRelativeDraw) {
                baseX = 0;
            }
            int baseY = 0;
            Rectangle circleRec = new Rectangle(baseX, baseY, outerDiameter, outerDiameter);
            nodeCircleAreas.add(new Area(circleRec));
        }
    }

    private void calculateContentPosition(Graphics2D gtd, TimeFlowISNode node) {
        if (timeScale <= 10080) {
            int baseX = 0 - nodeWidth / 5;
            if (isRelativeDraw) {
                baseX = 0;
            }
            int baseY = 0;
            //标识图标
            int nodeIdentityX = baseX;
            int nodeIdentityY = baseY;
            nodeIdentityIconPosition.add(new Point(nodeIdentityX, nodeIdentityY));
            //标题
            int titleX = baseX + nodeIdentityIcon.getWidth();
            int titleY = baseY + paddingTop + gtd.getFontMetrics().getHeight() * 1 / 2;
            String nodeTitle = TimeFlowUtils.getTimeFlowISTitle(node.getCategories(), node.getTitle(), node.getTfisType());
            nodeContent.add(nodeTitle);
            nodeContentPosition.add(new Point(titleX, titleY));
            //日期
            String nodeTime = null;
            // Calendar type "1" shows the start date in the lunar calendar. Any other value,
            // including null, is formatted as year/month/day.
            if (node.getCalendarType() != null && node.getCalendarType().trim().equals("1")) {
                nodeTime = ChineseCalendarUtils.solarToLunar(node.getStartDate());
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                nodeTime = dateFormat.format(node.getStartDate());
            }
            int timeX = baseX + paddingLeft;
            // The date baseline is one full text line plus lineGap below paddingTop. At scale 1
            // with an 18 px line it lands at 12 + 18 + 20 = 50.
            int timeY = baseY + paddingTop + gtd.getFontMetrics().getHeight() + lineGap;
            nodeContent.add(nodeTime);
            nodeContentPosition.add(new Point(timeX, timeY));
            //节点靠最右边
            int nodeDelX = baseX + (nodeWidth - nodeDelIcon.getWidth() * 4 / 3 - paddingRight);
            int nodeDelY = baseY + paddingTop + lineGap * 5 / 2;
            //普通节点添加删除
            nodeDelIconPosition.add(new Point(nodeDelX, nodeDelY));
            // Only categories containing [2005] or [2003] get a share position. drawContentArea
            // draws the share icon only when a position exists, so no other node shows one.
            if (categories.contains("[2005]") || categories.contains("[2003]")) {
                int nodeShareX = baseX + (nodeWidth - nodeDelIcon.getWidth() * 4 / 3 - paddingRight);
                int nodeShareY = baseY + paddingTop + nodeDelIcon.getHeight();
                //普通节点添加分享
                nodeShareIconPosition.add(new Point(nodeShareX, nodeShareY));
            }
        }
        //画外圆，标题位置=================================================================================
        else {
            int baseX = 0 - outerDiameter / 2;
            if (isRelativeDraw) {
                baseX = 0;
            }
            int baseY = 0;
            //标题
            int titleX = baseX + outerDiameter + titleGap;
            int titleY = baseY + outerDiameter / 2 + gtd.getFontMetrics().getHeight() * 1 / 3;
            String nodeTitle = TimeFlowUtils.getTimeFlowISTitle(node.getCategories(), node.getTitle(), node.getTfisType());
            nodeContent.add(nodeTitle);
            nodeContentPosition.add(new Point(titleX, titleY));
        }
    }

    private void drawContentArea(Graphics2D gtd) {
        if (timeScale <= 10080) {
            int baseX = 0 - nodeWidth / 5;
            if (isRelativeDraw) {
                baseX = 0;
            }
            int baseY = 0;
            //绘制标识图标（按分类来定）
            BufferedImage identity_Icon = nodeIdentityIcon;
            int identityIndex = 0;
            // The size check guards the get; card mode adds exactly one identity position in
            // calculateContentPosition.
            if (identityIndex < nodeIdentityIconPosition.size()) {
                gtd.drawImage(identity_Icon, nodeIdentityIconPosition.get(identityIndex).x, nodeIdentityIconPosition.get(identityIndex).y, identity_Icon.getWidth(), identity_Icon.getHeight(), null);
            }
            //绘制标题
            gtd.setFont(titleFont);
            gtd.setColor(titleFontColor);//标题字
            //融入标识图标，标题文本框长度变限
            int maxTextLength = nodeWidth - paddingLeft - paddingRight - nodeIdentityIcon.getWidth();
            String title = getSubString(nodeContent.get(0).trim(), gtd, titleFont, maxTextLength);
            gtd.drawString(title, nodeContentPosition.get(0).x, nodeContentPosition.get(0).y);

            //绘制日期
            gtd.setFont(timeFont);
            gtd.setColor(timeFontColor);//日期字
            gtd.drawString(nodeContent.get(1).trim(), nodeContentPosition.get(1).x, nodeContentPosition.get(1).y);
            //缩放时不绘制分享和删除图标
            if (animationScale != 1) {
                return;
            }
            //绘制分享图标
            BufferedImage share_Icon = nodeShareIcon;
            int shareIndex = 0;
            // Reached only at animation scale 1, and only nodes given a share position in
            // calculateContentPosition show the icon.
            if (shareIndex < nodeShareIconPosition.size()) {
                gtd.drawImage(share_Icon, nodeShareIconPosition.get(shareIndex).x, nodeShareIconPosition.get(shareIndex).y, share_Icon.getWidth(), share_Icon.getHeight(), null);
            }
            //绘制删除图标
            BufferedImage del_Icon = nodeDelIcon;
            int delIndex = 0;
            if (delIndex < nodeDelIconPosition.size()) {
                gtd.drawImage(del_Icon, nodeDelIconPosition.get(delIndex).x, nodeDelIconPosition.get(delIndex).y, del_Icon.getWidth(), del_Icon.getHeight(), null);
            }
        }
        //绘制外圆标题
        if (timeScale > 10080 && timeScale <= 312480) {
            // This is a separate if, not an else: card scales never match it, and circles above
            // 312480 get no title at all.
            int baseX = 0 - outerDiameter / 2;
            if (isRelativeDraw) {
                baseX = 0;
            }
            int baseY = 0;
            gtd.setFont(titleFont);
            gtd.setColor(titleFontColor);//标题字
            gtd.drawString(nodeContent.get(0).trim(), nodeContentPosition.get(0).x, nodeContentPosition.get(0).y);
        }
    }

    /**
     * 返回显示的字符串，若超过限定宽度就用...表示
     *
     * @param body   字符串
     * @param gtd    画笔
     * @param font   字体
     * @param length 文本框长度
     * @return 显示的字符串
     */
    private String getSubString(String body, Graphics2D gtd, Font font, int length) {
        String sub = body;
        int titleWidth = gtd.getFontMetrics(font).stringWidth(body);
        // Only titles wider than the box are cut. The loop stops at the first index i where the
        // running width plus the width of "..." reaches the limit. The text is then cut to its first i - 1
        // characters and "..." is appended.
        if (titleWidth > length) {
            // Example: with a limit of 100, "..." 12 wide and every character 10 wide, the sum at
            // i 7 is 80 + 12 = 92 and at i 8 is 102. The loop therefore stops at 8 and keeps 7
            // characters, 82 wide with the dots. Math.max turns a stop at index 0 into a bare
            // "...".
            int blength = body.length();
            int sum = 0;
            int i = 0;
            for (i = 0; i < blength; i++) {
                int charWidth = gtd.getFontMetrics(font).charWidth(body.charAt(i));
                sum += charWidth;
                if ((sum + gtd.getFontMetrics(font).stringWidth("...")) >= length) {
                    break;
                }
            }
            sub = body.substring(0, Math.max(i - 1, 0)) + "...";
            return sub;
        }
        return sub;
    }

    private void drawLine(Graphics2D gtd) {
        //绘制虚线
        float[] arr = {4, 2};
        // A 2 px stroke with 4 px dashes and 2 px gaps, square ends and bevel joins.
        Stroke lineStroke = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, arr, 0);
        gtd.setStroke(lineStroke);
        gtd.setColor(new Color(7, 179, 100));
        // Future anchors bend: a short dashed segment runs from the start point 30 px down at the
        // same x, then viewWidth to the right. Past anchors of priority "2" run the same distance
        // to the left. Every other node gets a straight line down to the axis point from
        // calculateBottomPositon.
        if (mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE) {
            gtd.drawLine(nodeBottomPosition.get(0).x, nodeBottomPosition.get(0).y, nodeBottomPosition.get(1).x, nodeBottomPosition.get(0).y + 30);
            gtd.drawLine(nodeBottomPosition.get(1).x, nodeBottomPosition.get(0).y + 30, nodeBottomPosition.get(1).x + viewWidth, nodeBottomPosition.get(0).y + 30);

        } else if ((mNode).getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE) && "2".equals(mNode.getPriority())) {
            gtd.drawLine(nodeBottomPosition.get(0).x, nodeBottomPosition.get(0).y, nodeBottomPosition.get(1).x, nodeBottomPosition.get(0).y + 30);
            gtd.drawLine(nodeBottomPosition.get(1).x, nodeBottomPosition.get(0).y + 30, nodeBottomPosition.get(1).x - viewWidth, nodeBottomPosition.get(0).y + 30);
        } else {
            gtd.drawLine(nodeBottomPosition.get(0).x, nodeBottomPosition.get(0).y, nodeBottomPosition.get(1).x, nodeBottomPosition.get(1).y);
        }
    }

    private void calculateBottomPositon(OTimeAreaINode node) {
        nodeBottomPosition = new ArrayList<Point>();
        //判断标志Y轴边界
        calculateMarkY();
        int baseX = -nodeWidth / 5;
        if (isRelativeDraw) {
            baseX = 0;
        }
        int baseY = 0;
        // In absolute mode this is always 0, because baseX is minus nodeWidth/5. The card's
        // triangle tip and the circle's centre both sit at x 0. Only relative mode moves the start
        // to nodeWidth/5 or outerDiameter/2.
        int lineStartX = baseX + nodeWidth / 5;
        if (isRelativeDraw && timeScale > 10080) {
            lineStartX = baseX + outerDiameter / 2;
        }
        // A card's line starts at the triangle tip; a circle's starts at the circle's bottom edge.
        int lineStartY = baseY + nodeHeight + triangleHeight;
        //小于10080是竖线，大于10080是圆圈
        if (timeScale > 10080) {
            lineStartY = baseY + outerDiameter;
        }
        int lineEndX = lineStartX;
        // The axis y is in view coordinates, so subtracting the node's y makes it local to the
        // node origin. For example, viewHeight 600, scale 1 and a node at y 200 give 620 - 200 =
        // 420.
        int lineEndY = markCoordinateY - node.getLocation().y;
        nodeBottomPosition.add(new Point(lineStartX, lineStartY));
        nodeBottomPosition.add(new Point(lineEndX, lineEndY));
    }

    private void setNodeSize(TimeFlowISNode node) {
        //设置框架和根据节点类型设置颜色
        borderLine = new BasicStroke(2f);
        // Colours are chosen by type. Type 2 switches to red once its start date has passed. Types
        // 3 and 4 share the past-anchor and normal palettes. Any other type leaves the three
        // colour fields as they were from the previous draw, or null on the first.
        switch (node.getTfisType()) {
            case 1: {
                bgColor = new Color(246, 171, 51);
                bgColorEnd = new Color(211, 115, 30);
                borderColor = new Color(206, 234, 246);
            }
            break;
            case 2: {
                // The red palette wins whenever the start date is before the current time,
                // whatever the display type.
                if (node.getStartDate().before(new Date())) {
                    bgColor = new Color(251, 57, 57);
                    bgColorEnd = new Color(250, 4, 4);
                    borderColor = new Color(255, 255, 146);
                } else {
                    if (node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)) {
                        bgColor = new Color(69, 142, 120);
                        bgColorEnd = new Color(54, 132, 110);
                        borderColor = new Color(206, 234, 246);
                    } else {
                        bgColor = new Color(38, 189, 119);
                        bgColorEnd = new Color(7, 179, 100);
                        borderColor = new Color(255, 255, 255);
                    }
                }
            }
            break;
            case 3: {
                if (node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)) {
                    bgColor = new Color(69, 142, 120);
                    bgColorEnd = new Color(54, 132, 110);
                    borderColor = new Color(206, 234, 246);
                } else {
                    bgColor = new Color(38, 189, 119);
                    bgColorEnd = new Color(7, 179, 100);
                    borderColor = new Color(255, 255, 255);
                }
            }
            break;
            case 4: {
                if (node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)) {
                    bgColor = new Color(69, 142, 120);
                    bgColorEnd = new Color(54, 132, 110);
                    borderColor = new Color(206, 234, 246);
                } else {
                    bgColor = new Color(38, 189, 119);
                    bgColorEnd = new Color(7, 179, 100);
                    borderColor = new Color(255, 255, 255);
                }
            }
            break;
            default:
                break;
        }
        //设置大小和各部件大小
        if (timeScale <= 10080) {
            // Each size is the scale times a base value, truncated by the int cast. For example,
            // scale 0.75 gives a 183 by 66 card with a 6 px triangle.
            nodeWidth = (int) (animationScale * 244);
            nodeHeight = (int) (animationScale * 88);
            paddingTop = (int) (animationScale * 12);
            paddingLeft = (int) (animationScale * 12);
            lineGap = (int) (animationScale * 20);
            arcWidth = (int) (animationScale * 10);
            triangleWidth = (int) (animationScale * 20);
            triangleHeight = (int) (animationScale * 8);
            titleFont = new Font("微软雅黑", Font.PLAIN, 16);
            titleFontColor = adapter.getGlobalColor("WHITE");
            timeFont = new Font("微软雅黑", Font.PLAIN, 14);
            timeFontColor = adapter.getGlobalColor("WHITE");

            //获取相关图标
            nodeDelIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/del.png");
            nodeShareIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/share.png");

            // The first match wins in this order, so a category string holding both [2005] and
            // [2015] gets the [2005] icon. No match falls back to that same icon.
            if (categories.contains("[2005]")) {
                nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/daibanshixiang.png");
            } else if (categories.contains("[2015]")) {
                nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tongzhitonggao.png");
            } else if (categories.contains("[2002]")) {
                nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tongxunlu.png");
            } else if (categories.contains("[2021]")) {
                nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/shijianjihua.png");
            } else if (categories.contains("[2003]")) {
                nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/memorial.png");
            } else if (categories.contains("[2011]")) {
                nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/renwudanganziliao.png");
            } else if (categories.contains("[2007]")) {
                nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/zhanghuziliao.png");
            } else {
                nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/daibanshixiang.png");
            }
        }
        //============================timeScale>10080时使用外圆===================
        else {
            //字体颜色
            switch (node.getTfisType()) {
                // Type 4 and any unlisted type fall to the default white title colour here; only
                // type 3 varies with the past-anchor display type.
                case 1:
                    titleFontColor = new Color(211, 115, 30);
                    break;
                case 2:
                    titleFontColor = new Color(201, 54, 54);
                    break;
                case 3:
                    if (node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)) {
                        titleFontColor = new Color(3, 97, 90);
                    } else {
                        titleFontColor = new Color(5, 89, 118);
                    }
                    break;
                default:
                    titleFontColor = new Color(255, 255, 255);
                    break;
            }
            //直径大小
            if ("1".equals(node.getPriority())) {
                // Priority "1" gives a 24 px circle, "2" gives 20, and any other value, including
                // null, gives 32, each times animationScale. innerDiameter always equals
                // outerDiameter.
                int tf_middle_circle_diameter_outer = 24;
                int tf_word_gap = 4;
                outerDiameter = (int) (animationScale * tf_middle_circle_diameter_outer);
                innerDiameter = (int) (animationScale * tf_middle_circle_diameter_outer);
                titleGap = (int) (animationScale * tf_word_gap);
                //字体大小
                titleFont = new Font("微软雅黑", Font.PLAIN, 14);
            } else if ("2".equals(node.getPriority())) {
                int tf_low_circle_diameter_outer = 20;
                int tf_word_gap = 4;
                outerDiameter = (int) (animationScale * tf_low_circle_diameter_outer);
                innerDiameter = (int) (animationScale * tf_low_circle_diameter_outer);
                titleGap = (int) (animationScale * tf_word_gap);
                //字体大小
                titleFont = new Font("微软雅黑", Font.PLAIN, 14);
            } else {
                int tf_heigh_circle_diameter_outer = 32;
                int tf_word_gap = 4;
                outerDiameter = (int) (animationScale * tf_heigh_circle_diameter_outer);
                innerDiameter = (int) (animationScale * tf_heigh_circle_diameter_outer);
                titleGap = (int) (animationScale * tf_word_gap);
                //字体大小
                titleFont = new Font("微软雅黑", Font.PLAIN, 14);
            }
        }
        // The circle branch above does not assign nodeWidth or nodeHeight, so in circle mode the
        // node receives whatever values those fields already hold.
        node.setSize(nodeWidth, nodeHeight);
    }

    //计算自己的最低点坐标,锚点节点设置标志和时间轴线最低点一致
    private void calculateMarkY() {
        // The axis point is 20 scaled pixels below the view height. For example, 600 at scale 0.5
        // gives 610.
        markCoordinateY = viewHeight + (int) (animationScale * 20);
    }

    /**
     * 验证并设置文字后缀
     *
     * @param txt         需要验证的文本
     * @param maxLength   最大的长度
     * @param suffix      后缀
     * @param fontMetrics 字体度量
     * @return 加上后缀后不超过最大长度的文本，放不下时返回空串
     */
    private String checkAndSetTxtSuffix(String txt, int maxLength, String suffix, FontMetrics fontMetrics) {
        // The full text is never tried: the first candidate already drops one character before
        // adding the suffix. For "abcd" the candidates are "abc", "ab" and "a", each with the
        // suffix. Text of one character or none returns "".
        for (int i = txt.length(); i > 1; i--) {
            String temp = txt.substring(0, i - 1);
            if (fontMetrics.stringWidth(temp.concat(suffix)) <= maxLength) {
                return temp.concat(suffix);
            }
        }
        return "";
    }

    /**
     * 根据最大长度，切割文字为多行
     *
     * @param txt         总文本
     * @param maxLength   最大长度
     * @param fontMetrics 字体度量
     * @return 多行数
     */
    private List<String> splitTxtToMulLine(String txt, int maxLength, FontMetrics fontMetrics) {
        List<String> ret = new ArrayList<String>();
        String leftText = txt;
        String val;
        // Each pass cuts off the widest prefix that subStringWidth allows. For example, at 10 px
        // per character and a limit of 50, "abcdefgh" (80 wide) yields "abcde", and the remaining
        // "fgh" fits, giving two lines.
        while (fontMetrics.stringWidth(leftText) > maxLength) {
            val = subStringWidth(leftText, maxLength, fontMetrics);
            ret.add(val);
            leftText = leftText.substring(val.length());
        }
        if (!leftText.isEmpty()) {
            ret.add(leftText);
        }
        return ret;
    }

    private String subStringWidth(String text, int width, FontMetrics fontMetrics) {
        // The search starts two characters short of the full text and shortens by one each step,
        // cutting the already shortened string. It returns the longest such prefix that fits, or
        // "" once i reaches 0. For "abcdef" at 10 px per character and width 35, it tries "abcd"
        // (40) and then returns "abc" (30).
        int i = text.length() - 2;
        for (; i >= 0; i--) {
            text = text.substring(0, i);
            if (fontMetrics.stringWidth(text) <= width) {
                break;
            }
        }
        return text;
    }

    /**
     * 设置整个图标的放大比例
     *
     * @param animationScale 放大比例
     */
    @Override
    public void setAnimationScale(float animationScale) {
        // Takes effect on the next draw, when setNodeSize rescales every size from this value.
        this.animationScale = animationScale;
    }

}
