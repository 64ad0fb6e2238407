/*
 * Renders one timeline item, either as a rounded block with a pointer triangle, text, date and
 * icons, or as a small gradient circle with a title, choosing by whether timeScale is at most
 * 10080. Each draw call runs init, which recomputes colours, sizes and icons from the node and
 * rebuilds every geometry and position list from scratch. It then paints the frame, the content
 * and the connector lines from those lists, in that order. Coordinates sit around x 0: draw
 * translates the graphics to the node's location and back unless relative drawing is requested, in
 * which case layouts start at x 0. All per-draw state lives in fields shared by these steps.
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
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;

/**
 * timeFLow显示项
 */
public class TimeFlowISRenderEx extends AbstractTAINodeRender {
    private static org.apache.log4j.Logger logger = Logger.getLogger(TimeFlowISRender.class);

    // 块高度padding
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;

    // 块宽度高度
    private int nodeWidth;
    private int nodeHeight;

    // 块圆角大小
    private int arcWidth;
    // 行高
    private int lineGap;

    // 主标题字体大小
    private Font titleFont;
    /**
     * Reset in setNodeSize on every init; in circle mode the hover branch of drawNodeFrame can
     * override it to white for the rest of that draw.
     */
    private Color titleFontColor;
    // 块内时间字体
    private Font timeFont;
    private Color timeFontColor;

    // 块内地址字体
    private Font addressFont;
    private Color addressFontColor;

    // 块底部三角形的高度和宽度
    private int triangleHeight;
    private int triangleWidth;
    // 块底部圆圈的宽度
    private int circleWidth;
    // 块底部圆圈的外径
    private int outerDiameter;
    // 块底部圆圈的内径
    private int innerDiameter;


    // 块背景颜色
    private Color bgColor;
    /**
     * Fills the upper band of the block and is the end colour of the circle's gradient.
     */
    private Color bgColorEnd;
    /**
     * Fills the whole block frame, so the 1px inset inner fill leaves it showing as the border; it
     * also outlines circles.
     */
    private Color borderColor;
    // 块外边框
    private BasicStroke borderLine;

    // 主要文字之间的padding
    private int titleGap;


    // 块背景区域
    private transient List<java.awt.geom.Area> nodeFrameAreas;
    // 内部区域：内边框
    private transient List<java.awt.geom.Area> nodeInnerAreas;
    // 上半截
    private transient List<java.awt.geom.Area> nodeUpperAreas;
    // 块底部三角形区域
    private transient List<java.awt.geom.Area> nodeTriangleAreas;
    // 块底部圆圈区域
    private transient List<java.awt.geom.Area> nodeCircleAreas;

    // 主标题内容
    private transient List<String> nodeTitleContent;

    /**
     * Copied from the node at the start of every init; setNodeSize and calculateContentPosition
     * search it for bracketed codes such as [2005] to pick the identity icon and decide whether a
     * share icon position is recorded.
     */
    private String categories;
    // 主标题位置
    private transient List<Point> nodeTitlePosition;
    // 次标题内容
    private transient List<String> nodeAddressContent;
    // 次标题位置
    private transient List<Point> nodeAddressPosition;

    //提醒时间点位置
    private transient List<Point> nodeMarkIconPosition;
    //删除图片
    private transient List<Point> nodeDelIconPosition;

    //日期位置
    private transient List<Point> nodeDatePosition;


    // 线顶部Y坐标
    private transient List<Point> nodeBottomPositionStart;
    // 线底部Y坐标
    private transient List<Point> nodeBottomPositionEnd;

    /**
     * Its width and height also place the delete and share icons and narrow the address text.
     */
    private BufferedImage nodeDelIcon;
    private BufferedImage nodeShareIcon;

    // 图标
    private BufferedImage nodeIdentityIcon;
    /**
     * Gets one entry per init in block mode; drawContentArea draws only the first.
     */
    private transient List<Point> nodeIdentityIconPosition;

    // 日程标识图标
    private transient List<Point> nodeShareIconPosition;

    // 提醒时间点图标
    private BufferedImage nodeMarkIcon;
    /**
     * Drawn in place of nodeMarkIcon for type 3 items that are not anchors.
     */
    private BufferedImage nodeMarkRemoveIcon;

    // 块底部三角形
    private Polygon triangle;
    // viewHeight
    private int viewHeight;
    // viewWidth
    private int viewWidth;
    // 时间刻度
    private int timeScale;

    // markCoordinateY
    private int markCoordinateY = 0;

    // true:相对坐标 false:绝对坐标
    private boolean isRelativeDraw = false;

    // 缩放比例
    private float animationScale = 1f;

    // 上次设置的位置,如果不等于null,以此位置为起点
    private Point location;
    
    private boolean alarmFlag = false; //是否闹铃

    /**
     * Set only in calculateContentPosition, and only for type 3 items.
     */
    private boolean pastAnchor = false; //历史锚点
    
    /**
     * Source of every font, colour, image and block parameter used below; assigned by loadRes from
     * both constructors.
     */
    private UIAdapterUtil adapter;

    /**
     * Node of the current draw call, set by draw and read by every later step of that call.
     */
    private TimeFlowISNode mNode;

    /**
     * Leaves viewWidth, viewHeight and timeScale at 0, so this renderer takes the block layout and
     * calculateMarkY starts from a view height of 0.
     */
    public TimeFlowISRenderEx() {
        loadRes();
    }

    /**
     * timeScale picks the layout on every draw: 10080 or less gives the block, anything higher the
     * circle, and above 312480 the circle is drawn without a title. viewWidth bounds anchor lines
     * and viewHeight places the connector end in calculateMarkY.
     */
    public TimeFlowISRenderEx(int viewWidth, int viewHeight, int timeScale) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.timeScale = timeScale;
        loadRes();
    }

    /**
     * Both constructors call this, so adapter is ready before any draw.
     */
    private void loadRes() {
        adapter = UIAdapterUtil.getInstance();
    }

    @Override
    public void draw(OTimeAreaINode node, Graphics2D g, boolean isRelativeDraw) {
        // The cast requires a TimeFlowISNode; any other OTimeAreaINode throws ClassCastException
        // before anything is drawn.
        mNode = (TimeFlowISNode) node;
        Point pt = node.getLocation();
        this.isRelativeDraw = isRelativeDraw;
        // 判断是否是相对坐标,如果不是，那么就进行offset计算
        if (!isRelativeDraw) {
            // Moves the origin to the node's location so the computed shapes, which sit around x
            // 0, land on the node; the negative translate below restores the caller's transform.
            g.translate(pt.x, pt.y);
        }
        // Only InterruptedException is caught and logged; any other exception leaves beginDraw
        // early and skips the translate back below.
        try {
            beginDraw(mNode, g);
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(TimeFlowISRenderEx.class.getName()).log(Level.SEVERE, null, ex);
        }
        //还原
        if (!isRelativeDraw) {
            g.translate(-pt.x, -pt.y);
        }

    }

    /**
     * The order matters: init rebuilds the sizes and lists that the three drawing steps read, and
     * drawLine runs last so its lines lie on top of the frame and content.
     */
    public void beginDraw(TimeFlowISNode node, Graphics2D g) throws InterruptedException {

        init(g, node); // 变量进行初始化


        drawNodeFrame(g);      // 绘制背景

        drawContentArea(g); // 绘制内容

        drawLine(g);           // 绘制线条
    }

    private void init(Graphics2D g, TimeFlowISNode node) {
        // 背景区域
        nodeFrameAreas = new ArrayList<>();
        // 内部区域：内边框
        nodeInnerAreas = new ArrayList<>();
        nodeUpperAreas = new ArrayList<>();
        // 块底部三角形区域
        nodeTriangleAreas = new ArrayList<>();
        // 块底部圆圈区域
        nodeCircleAreas = new ArrayList<>();
        // 主标题内容
        nodeTitleContent = new ArrayList<>();
        // 主标题位置
        nodeTitlePosition = new ArrayList<>();
        //日期
        nodeDatePosition = new ArrayList<>();
        //提醒时间点位置
        nodeMarkIconPosition = new ArrayList<>();
        //删除图片
        nodeDelIconPosition = new ArrayList<>();
        //分享图片
        nodeShareIconPosition = new ArrayList<>();

        nodeIdentityIconPosition = new ArrayList<>();

        // 次标题内容
        nodeAddressContent = new ArrayList<>();
        // 次标题位置
        nodeAddressPosition = new ArrayList<>();

        // Must be read before setNodeSize, which picks the identity icon by searching this string.
        categories = node.getCategories();
        // 线坐标
        nodeBottomPositionStart = new ArrayList<>();
        nodeBottomPositionEnd = new ArrayList<>();

        // A stored location overrides the node's own before sizing; draw has already translated
        // using the node's earlier location, so the new one shows from the next draw.
        if (location != null) {
            node.setLocation(location.x, location.y);
        }

        // 计算块的大小
        setNodeSize(node);

        // 计算上段容器吗的高度
        Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
        // calculateContentPosition measures line heights with this font, not titleFont, so text
        // offsets follow DESCRIPTION_FONT while the text itself is drawn in other fonts.
        g.setFont(font);
        // 计算块的大小
        calculateNodeSize(node, g);
    }

    /**
     * Frame and content are laid out once at step 0; only the connector start points can repeat.
     */
    private void calculateNodeSize(TimeFlowISNode node, Graphics2D g) {
        // 计算边框
        calculateFrameAreas(0);

        // 内容层次
        calculateContentPosition(g, node, 0);
        // 线位置
        if (node.getLocations().size() >= 2) {
            // stepX is the x distance between the first two locations, and points are made at 0
            // and stepX; e.g. locations at x 100 and 340 give points at x 0 and 240. Locations
            // past the second are not used.
            int stepX = node.getLocations().get(1).x - node.getLocations().get(0).x;
            for (int i = 0; i < 2; i++) {
                calculateBottomPositon(node, stepX * i);
            }
        } else {
            calculateBottomPositon(node, 0);
        }
    }

    private void drawNodeFrame(Graphics2D gtd) {
        // 这里可能提供2个版本，一个长方形版本 一个圆形版本
        gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Block layout when timeScale is 10080 or less; circle layout otherwise.
        if (timeScale <= 10080) {
            if (mNode.isHover() || mNode.isPressed()) {
                // The break limits this to one pass. The outline uses the first frame's bounds
                // grown 2px left and up, 3px wider and 5px shorter; at scale 1 the bounds are 96px
                // tall with the triangle, so the outline runs from y -2 to 89, just below the
                // rectangle's bottom at 88, and leaves the triangle tip outside.
                for (int i = 0; i < nodeFrameAreas.size(); i++) {
                    gtd.setStroke(borderLine);
                    gtd.setColor(borderColor);
                    RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(nodeFrameAreas.get(0).getBounds().x - 2, nodeFrameAreas.get(0).getBounds().y - 2, nodeFrameAreas.get(0).getBounds().width + 3, nodeFrameAreas.get(0).getBounds().height - 5, 12, 12);
                    gtd.draw(roundedRectangle);

                    // Type 3 items of priority "1" get a 5px bar in bgColor joining the first and
                    // last connector start points 2px below them; a negative x becomes 0 at the
                    // start and viewWidth at the end.
                    if (mNode.getTfisType()==3 && mNode.getPriority().equals("1")) {
                        gtd.setStroke(new BasicStroke(5f));
                        gtd.setColor(this.bgColor);
                        int _startX = nodeBottomPositionStart.get(0).x >= 0 ? nodeBottomPositionStart.get(0).x : 0;
                        int _endX = nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x : this.viewWidth;
                        gtd.drawLine(_startX + 2, nodeBottomPositionStart.get(0).y + 2, _endX + 2, nodeBottomPositionStart.get(0).y + 2);
                    }
                    break;
                }
            }

            //块背景
            for (int i = 0; i < nodeFrameAreas.size(); i++) {
                // The frame, rectangle plus triangle, is filled in borderColor; the inner fills
                // below are inset by 1px, so a rim of this colour remains as the border.
                gtd.setColor(borderColor); // 纯色
                gtd.fill(nodeFrameAreas.get(i));
                // Priority "2" stops after the first area; init adds only one frame area per draw,
                // so the loop fills that one either way.
                if (mNode.getPriority().equals("2")) {
                    break;
                }

            }

            //内部背景
            gtd.translate(1, 1);
            for (int i = 0; i < nodeInnerAreas.size(); i++) {
                gtd.setColor(this.bgColor);
                gtd.fill(nodeInnerAreas.get(i));
                break;
            }
            //上半截
            for (int i = 0; i < nodeUpperAreas.size(); i++) {
                gtd.setColor(this.bgColorEnd);
                gtd.fill(nodeUpperAreas.get(i));
                break;
            }

            // The net translation is now 0 across and -1 down, so the triangle is drawn 1px up and
            // overlaps the rectangle's lower edge, covering the rim where they meet.
            gtd.translate(-1, -2);
            gtd.setColor(this.bgColor);
            //底部三角形
            for (int i = 0; i < nodeTriangleAreas.size(); i++) {
                gtd.fill(nodeTriangleAreas.get(i));
                break;
            }

            // Brings this branch's total translation back to zero: (1,1) + (-1,-2) + (0,1).
            gtd.translate(0, 1);


        } else {


            // TF 选择时画draw；
            if (mNode.isHover() || mNode.isPressed()) {
                // The hover outline is an oval 1px outside the circle and 2px larger than
                // outerDiameter.
                for (int i = 0; i < nodeCircleAreas.size(); i++) {
                    gtd.setStroke(borderLine);
                    gtd.setColor(borderColor);
                    gtd.drawOval(nodeCircleAreas.get(i).getBounds().x - 1, nodeCircleAreas.get(0).getBounds().y - 1, outerDiameter + 2, outerDiameter + 2);

                    // bigger calendar, width white font and bg color ,and also the title show
                    if (timeScale > 10080 && timeScale <= 312480) {

                        // Overrides the title font and colour fields; setNodeSize sets them again
                        // on the next init, so the change lasts for this draw, and drawContentArea
                        // then draws the same title again in white.
                        titleFontColor = adapter.getGlobalColor("WHITE");
                        titleFont = new Font("微软雅黑", Font.PLAIN, 14);

                        //主标题
                        gtd.setColor(titleFontColor);
                        gtd.setFont(titleFont);
                        for (int j = 0; j < nodeTitleContent.size(); j++) {
                            // Draws the first title only, at the first stored position.
                            gtd.drawString(nodeTitleContent.get(0).trim(), nodeTitlePosition.get(j).x, nodeTitlePosition.get(j).y);
                            break;
                        }
                    }

                    // The same bar as in the block branch, here for every type 3 item that is not
                    // a future anchor, whatever its priority.
                    if (mNode.getTfisType()==3 && mNode.getNodeDisplayType() != OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE) {
                        gtd.setStroke(new BasicStroke(5f));
                        gtd.setColor(this.bgColor);
                        int _startX = nodeBottomPositionStart.get(0).x >= 0 ? nodeBottomPositionStart.get(0).x : 0;
                        int _endX = nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x : this.viewWidth;
                        gtd.drawLine(_startX + 2, nodeBottomPositionStart.get(0).y + 2, _endX + 2, nodeBottomPositionStart.get(0).y + 2);
                        break;
                    }
                    break;
                }
            }

            // bg
            for (int i = 0; i < nodeCircleAreas.size(); i++) {
                // 纹理
                GradientPaint mask = new GradientPaint(0f, 0, new Color(255, 255, 255), 0, outerDiameter / 2, this.bgColorEnd);
                // The gradient runs from white at y 0 to bgColorEnd at half the diameter in
                // node-relative coordinates, and stays at bgColorEnd below that because this
                // GradientPaint constructor is acyclic.
                gtd.setPaint(mask);
                gtd.fillOval(nodeCircleAreas.get(i).getBounds().x, nodeCircleAreas.get(i).getBounds().y, outerDiameter, outerDiameter);
                // draw border color
                gtd.setColor(borderColor);
                gtd.setStroke(borderLine);
                gtd.drawOval(nodeCircleAreas.get(i).getBounds().x, nodeCircleAreas.get(i).getBounds().y, outerDiameter, outerDiameter);
                break;
            }
        }

    }

    /**
     * Block mode shifts the rectangle left by a fifth of its width so the triangle tip falls at
     * setpX. At scale 1 and step 0 the rectangle spans x -48 to 196 and y 0 to 88, with the
     * triangle base from x -10 to 10 at y 88 and its tip at (0, 96). Relative mode sets baseX to
     * 0, moving the tip to x 48. Circle mode stores the circle's bounding square centred on setpX,
     * and only its bounds are read later.
     */
    private void calculateFrameAreas(int setpX) {
        if (timeScale <= 10080) {
            // 边框：长宽高 x y

            int baseX = setpX - nodeWidth / 5;
            if (isRelativeDraw) {
                baseX = 0;
            }
            int baseY = 0;
            // The inner rectangle is 2 × borderSize smaller in width and height and, once
            // drawNodeFrame shifts it by 1px, leaves a 1px rim on every side.
            int borderSize = 1;


            // 底部三角形
            int[] trianglePointX = new int[3];
            int[] trianglePointY = new int[3];

            trianglePointX[0] = baseX + nodeWidth / 5;
            trianglePointY[0] = baseY + nodeHeight + triangleHeight;

            trianglePointX[1] = baseX + nodeWidth / 5 - triangleWidth / 2;
            trianglePointY[1] = baseY + nodeHeight;

            trianglePointX[2] = baseX + nodeWidth / 5 + triangleWidth / 2;
            trianglePointY[2] = baseY + nodeHeight;

            triangle = new Polygon(trianglePointX, trianglePointY, trianglePointX.length);

            Area nodeTriangleArea = new Area(triangle);

            // 白色背景
            Area nodeOuterRectangle = new Area(new RoundRectangle2D.Float(baseX, baseY, nodeWidth, nodeHeight, arcWidth, arcWidth));

            // 边框区域
            Area nodeArea = new Area();
            nodeArea.add(nodeOuterRectangle);
            nodeArea.add(nodeTriangleArea);

            nodeFrameAreas.add(nodeArea);

            // 内部区域：内边框
            Area nodeInnerRectangle = new Area(new RoundRectangle2D.Float(baseX,
                    baseY, nodeWidth - 2 * borderSize, nodeHeight - 2 * borderSize,
                    arcWidth - borderSize, arcWidth - borderSize));

            //上半截
            Area nodeUpperRectangle = new Area(new RoundRectangle2D.Float(baseX,
                    baseY, nodeWidth - 2 * borderSize, nodeHeight / 3 + 2 * borderSize,
                    arcWidth - borderSize, arcWidth - borderSize));
            nodeUpperAreas.add(nodeUpperRectangle);

            nodeInnerAreas.add(nodeInnerRectangle);

            nodeTriangleAreas.add(nodeTriangleArea);
        } else {

            // 圆圈区域
            int baseX = 0 + setpX - outerDiameter / 2;
            if (isRelativeDraw) {
                baseX = 0;
            }
            int baseY = 0;
            Rectangle circleRec = new Rectangle(baseX, baseY, outerDiameter, outerDiameter);
            nodeCircleAreas.add(new Area(circleRec));
        }
    }

    /**
     * 内容层次
     *
     * @param gtd
     * @param node
     * @param stepX
     */
    private void calculateContentPosition(Graphics2D gtd, TimeFlowISNode node, int stepX) {
        // Each list gets at most one entry per call and drawContentArea reads only the first, so
        // positions must be recorded in the same layout mode they are drawn in.
        if (timeScale <= 10080) {
            //图标
            int baseX = stepX - nodeWidth / 5;
            if (isRelativeDraw) {
                baseX = 0;
            }
            int baseY = 0;
            int nodeIdentityX = baseX;
            int nodeIdentityY = baseY;
            nodeIdentityIconPosition.add(new Point(nodeIdentityX, nodeIdentityY));

            // 主标题
            int titleX = baseX + nodeIdentityIcon.getWidth();
            int titleY = baseY + paddingTop + (gtd.getFontMetrics().getHeight() * 1) / 2;
            String nodeTitle = TimeFlowUtils.getTimeFlowISTitle(node.getCategories(), node.getTitle());
            nodeTitleContent.add(nodeTitle);
            nodeTitlePosition.add(new Point(titleX, titleY));

            //日期位置
            int timeX = baseX + paddingLeft;
            // One full line height plus lineGap below paddingTop, e.g. 12 + 20 + 20 = 52 at scale
            // 1 with a 20px line.
            int timeY = baseY + paddingTop + gtd.getFontMetrics().getHeight() + lineGap;
            nodeDatePosition.add(new Point(timeX, timeY));

            // 提醒时间点位置
            if(node.getTfisType()==3){
                pastAnchor = node.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE;
                // Right-aligned at the block's top edge; setNodeSize, which runs earlier in init,
                // has loaded nodeMarkIcon for type 3.
                int remindIconX = baseX + (nodeWidth - nodeMarkIcon.getWidth() - paddingRight);
                int remindIconY = baseY;
                nodeMarkIconPosition.add(new Point(remindIconX, remindIconY));
            }

            //地址或事由
            if(node.getAddress() != null){
                int addressX =baseX + paddingLeft;
                // One more lineGap below the date: 72 with the numbers above.
                int addressY =baseY + paddingTop + gtd.getFontMetrics().getHeight() + lineGap * 2;
                String nodeAddress;
                nodeAddress = node.getAddress() == null ? "" : node.getAddress();
                nodeAddressContent.add(nodeAddress);
                nodeAddressPosition.add(new Point(addressX,addressY));
            }

            // A third of the icon's width plus paddingRight in from the right edge, at paddingTop
            // plus two and a half lineGaps, e.g. 12 + 50 = 62 at scale 1.
            int nodeDelX = baseX + (nodeWidth - nodeDelIcon.getWidth() * 4 / 3 - paddingRight);
            int nodeDelY = baseY + paddingTop + lineGap * 5 / 2;
            nodeDelIconPosition.add(new Point(nodeDelX, nodeDelY));

            // Positions are recorded only for categories containing [2005] or [2003], and
            // drawContentArea draws the share icon only for type 3, so both must hold for it to
            // show.
            if (categories.contains("[2005]") || categories.contains("[2003]")) {
            // 日程标识图标
                int nodeShareX = baseX + (nodeWidth - nodeDelIcon.getWidth() * 4 / 3 - paddingRight);
                int nodeShareY = baseY + paddingTop + nodeDelIcon.getHeight();

                nodeShareIconPosition.add(new Point(nodeShareX, nodeShareY));
            }
        } else {
            // The title starts titleGap right of the circle, its baseline a third of a line height
            // below the centre; e.g. diameter 24 and a line height of 18 give y 12 + 6 = 18.
            int baseX = stepX - outerDiameter / 2;

            if (isRelativeDraw) {
                baseX = 0;
            }
            int baseY = 0;
            // 主标题
            int titleX = baseX + outerDiameter + titleGap;
            int titleY = baseY + outerDiameter / 2 + (gtd.getFontMetrics().getHeight() * 1) / 3;
            String nodeTitle = TimeFlowUtils.getTimeFlowISTitle(node.getCategories(), node.getTitle());
            nodeTitleContent.add(nodeTitle);
            nodeTitlePosition.add(new Point(titleX, titleY));

        }

    }

    /**
     * Reads positions from calculateContentPosition and fonts, colours and icons from setNodeSize;
     * the block part and the titled-circle part are separate ifs whose timeScale ranges never
     * overlap.
     */
    private void drawContentArea(Graphics2D gtd) {
        if (timeScale <= 10080) {
            int baseX = 0 - nodeWidth / 5;
            if (isRelativeDraw) {
                baseX = 0;
            }

            //画图标
            BufferedImage identity_Icon;
            identity_Icon = this.nodeIdentityIcon;

            for (int i = 0; i < nodeIdentityIconPosition.size(); i++) {
                gtd.drawImage(identity_Icon, nodeIdentityIconPosition.get(i).x, nodeIdentityIconPosition.get(i).y,
                        identity_Icon.getWidth(), identity_Icon.getHeight(), null);
                break;
            }

            //主标题
            gtd.setFont(titleFont);
            gtd.setColor(titleFontColor);
            for (int j = 0; j < nodeTitleContent.size(); j++) {
                // nodeMarkIcon is loaded only for tfisType 3 and never cleared, so only tfisType 3
                // nodes, which show the mark icon, get the narrower title width.
                int maxTextLength = 0;
                if(mNode.getTfisType() == 3 && nodeMarkIcon != null){
                    maxTextLength = nodeWidth - paddingLeft - paddingRight - nodeMarkIcon.getWidth() - nodeIdentityIcon.getWidth() / 2;
                }else{
                    maxTextLength = nodeWidth - paddingLeft - paddingRight - nodeIdentityIcon.getWidth();
                }
                // Titles wider than maxTextLength are cut by getSubString and end in "...".
                String title = getSubString(nodeTitleContent.get(j).trim(), gtd, titleFont, maxTextLength);
                gtd.drawString(title, nodeTitlePosition.get(j).x, nodeTitlePosition.get(j).y);
                break;
            }

            //时间
            gtd.setFont(timeFont);
            gtd.setColor(timeFontColor);
            SimpleDateFormat dateFormat = null;
            String strPeriod = "";
            // Type 3 shows a start-to-end range without year, as MM/dd HH:mm - MM/dd HH:mm; a
            // missing start drops the start and dash, and a missing end leaves the text ending in
            // " - ". calendarType "1" shows the start in lunar form; anything else shows only the
            // start, with year.
            if (mNode.getTfisType() == 3) {
                dateFormat = new SimpleDateFormat("MM/dd HH:mm");
                if (mNode.getStartDate() != null) {
                    strPeriod = strPeriod + dateFormat.format(mNode.getStartDate()) + " - ";
                }
                if (mNode.getEndDate() != null) {
                    strPeriod = strPeriod + dateFormat.format(mNode.getEndDate());
                }
            } else if (mNode.getCalendarType() != null && mNode.getCalendarType().trim().equals("1")) {
                strPeriod = strPeriod + ChineseCalendarUtils.solarToLunar(mNode.getStartDate());
            } else {
                dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                if (mNode.getStartDate() != null) {
                    strPeriod = strPeriod + dateFormat.format(mNode.getStartDate());
                }
            }
            // When strPeriod is empty nothing visible is drawn.
            gtd.drawString(strPeriod, nodeDatePosition.get(0).x, nodeDatePosition.get(0).y);

            if (mNode.getAddress() != null) {
                //地址或事由
                String address_temp;
                address_temp = mNode.getAddress().trim();
                gtd.setFont(addressFont);
                gtd.setColor(addressFontColor);
                // The address width leaves room for the delete icon and paddingLeft only.
                int maxTextLength = nodeWidth - nodeDelIcon.getWidth() - paddingLeft;
                String address = getSubString(address_temp, gtd, addressFont, maxTextLength);
                gtd.drawString(address, nodeAddressPosition.get(0).x, nodeAddressPosition.get(0).y);
            }

            // While animating, with a scale other than 1, the mark, share and delete icons are
            // skipped, so they appear only at full size.
            if(this.animationScale != 1f) return;

            //标记区域
            if(mNode.getTfisType() == 3){
                // Anchors show the marked icon and other type 3 items the unmark icon, both at the
                // same position.
                if(mNode.isAnchor()){
                    BufferedImage _Icon = nodeMarkIcon;
                    for (int i = 0; i < nodeMarkIconPosition.size(); i++) {
                        gtd.drawImage(_Icon, nodeMarkIconPosition.get(i).x, nodeMarkIconPosition.get(i).y,
                                _Icon.getWidth(), _Icon.getHeight(), null);
                        break;
                    }
                }else{
                    //非锚点显示去除标记图标
                    for (int i = 0; i < nodeMarkIconPosition.size(); i++) {
                        gtd.drawImage(nodeMarkRemoveIcon, nodeMarkIconPosition.get(i).x, nodeMarkIconPosition.get(i).y,
                                nodeMarkRemoveIcon.getWidth(), nodeMarkRemoveIcon.getHeight(), null);
                        break;
                    }
                }
            }

            // 日程标识图标
            if (mNode.getTfisType() == 3) {
                BufferedImage share_Icon = this.nodeShareIcon;
                for (int i = 0; i < nodeShareIconPosition.size(); i++) {
                    gtd.drawImage(share_Icon, nodeShareIconPosition.get(i).x, nodeShareIconPosition.get(i).y, share_Icon.getWidth(), share_Icon.getHeight(), null);
                    break;
                }
            }
            // The delete icon is drawn for every block-mode item.
            BufferedImage del_Icon = this.nodeDelIcon;
            for (int i = 0; i < nodeDelIconPosition.size(); i++) {
                gtd.drawImage(del_Icon, nodeDelIconPosition.get(i).x, nodeDelIconPosition.get(i).y,
                        del_Icon.getWidth(), del_Icon.getHeight(), null);
                break;
            }
        }

        // bigger and bigger ( > monthTimeScale)
        if (timeScale > 10080 && timeScale <= 312480) {
            int baseX = 0 - outerDiameter / 2;
            if (isRelativeDraw) {
                baseX = 0;
            }
            int baseY = 0;

            //主标题
            gtd.setFont(titleFont);
            gtd.setColor(titleFontColor);
            for (int j = 0; j < nodeTitleContent.size(); j++) {
                gtd.drawString(nodeTitleContent.get(0).trim(), nodeTitlePosition.get(j).x, nodeTitlePosition.get(j).y);
                break;
            }
        }

    }

    /**
     * 计算截取字符串长度
     *
     * @param body
     * @param gtd
     * @param length
     * @return
     */
    private String getSubString(String body, Graphics2D gtd, Font font, int length) {

        // Keeps body when it fits in length pixels. Otherwise it adds character widths until the
        // sum plus 3, the character count of "...", reaches length, then drops that last character
        // and the one before it and appends "...". E.g. with 10px characters and length 50 the
        // loop stops at index 4 (50 + 3 >= 50), returning three characters plus "...". Stopping at
        // index 0 or 1 returns only "...".
        String sub = body;

        int titleWidth = gtd.getFontMetrics(font).stringWidth(body);

        if (titleWidth > length) {
            int blength = body.length();
            int sum = 0;
            int charWidth;
            int i = 0;
            for (i = 0; i < blength; i++) {
                charWidth = gtd.getFontMetrics(font).charWidth(body.charAt(i));
                sum += charWidth;
                if (sum + "...".length() >= length) break;
            }
            sub = body.substring(0, Math.max(i - 1, 0)) + "...";
            return sub;
        } else {
            return sub;
        }
    }

    /**
     * The dashed stroke is 2px wide with butt caps and bevel joins, 4px on and 2px off. Future
     * anchors drop 30px and then run right by viewWidth; past anchors of priority "2" drop 30px
     * and then run left. Every other item gets a connector from the triangle tip or circle bottom
     * down to markCoordinateY, then a solid bar joining its start points when there are two or
     * more.
     */
    private void drawLine(Graphics2D gtd) {

        float[] arr ={4,2};
        Stroke lineStroke = new BasicStroke(2,0,2,1.0f,arr,0.0f);
        gtd.setStroke(lineStroke);

        //移动列表的线画
        gtd.setColor(new Color(7,179,100));
        if (mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE) {
            for (int j = 0; j < nodeBottomPositionStart.size(); j++) {
                gtd.drawLine(nodeBottomPositionStart.get(j).x, nodeBottomPositionStart.get(j).y, nodeBottomPositionStart.get(j).x, nodeBottomPositionStart.get(j).y + 30);
                gtd.drawLine(nodeBottomPositionStart.get(j).x, nodeBottomPositionStart.get(j).y + 30, nodeBottomPositionStart.get(j).x + this.viewWidth, nodeBottomPositionStart.get(j).y + 30);
            }
        } else if (mNode.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)&& mNode.getPriority().equals("2")) {
            for (int j = 0; j < nodeBottomPositionStart.size(); j++) {
                gtd.drawLine(nodeBottomPositionStart.get(j).x, nodeBottomPositionStart.get(j).y, nodeBottomPositionStart.get(j).x, nodeBottomPositionStart.get(j).y + 30);
                gtd.drawLine(nodeBottomPositionStart.get(j).x, nodeBottomPositionStart.get(j).y + 30, nodeBottomPositionStart.get(j).x - this.viewWidth, nodeBottomPositionStart.get(j).y + 30);
            }
        } else {
            for (int j = 0; j < nodeBottomPositionStart.size(); j++) {
                // Relative drawing gets no connector; otherwise the break draws only the first
                // point's connector, even when two start points exist.
                if (!isRelativeDraw) {
                    gtd.drawLine(nodeBottomPositionStart.get(j).x, nodeBottomPositionStart.get(j).y,
                            nodeBottomPositionEnd.get(j).x, nodeBottomPositionEnd.get(j).y);

                    // second line
                    if(mNode.getTfisType()==3){
                        gtd.setStroke(new BasicStroke(2f));
                        gtd.setColor(this.bgColor);

                        int _endX = nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x : this.viewWidth;
                        gtd.drawLine(_endX + 2, nodeBottomPositionStart.get(0).y + 2, _endX + 2, nodeBottomPositionStart.get(0).y + 10);
                    }
                    break;
                }
            }

            // The bar needs two start points, which calculateNodeSize makes only when the node has
            // two or more locations.
            if (nodeBottomPositionStart.size() < 2) return;
            gtd.setStroke(new BasicStroke(3f));
            gtd.setColor(this.bgColor);
            // A negative x lies left of the origin; the start is clamped to 0 and the end replaced
            // by viewWidth.
            int _startX = nodeBottomPositionStart.get(0).x >= 0 ? nodeBottomPositionStart.get(0).x : 0;
            int _endX = nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x : this.viewWidth;
            gtd.drawLine(_startX + 2, nodeBottomPositionStart.get(0).y + 2, _endX + 2, nodeBottomPositionStart.get(0).y + 2);
        }

    }

    /**
     * 线坐标
     *
     * @param node
     */
    private void calculateBottomPositon(OTimeAreaINode node, int setpX) {
        // Recomputed on each call so the end follows viewHeight and animationScale. Outside
        // relative mode the start x equals setpX in both layouts, since the fifth-of-width shift
        // cancels out; in relative mode it is nodeWidth / 5 for blocks and outerDiameter / 2 for
        // circles. The start y is the triangle tip, 96 at scale 1, or the circle's bottom; the end
        // shares the start x at markCoordinateY.
        calculateMarkY();

        int baseX = setpX - nodeWidth / 5;
        if (isRelativeDraw) {
            baseX = 0;
        }
        int baseY = 0;
        int lineStartX = baseX + nodeWidth / 5;
        if(isRelativeDraw && timeScale > 10080){
            lineStartX = baseX + outerDiameter / 2;
        }
        int lineStartY = baseY + nodeHeight + triangleHeight;
        // draw line y point
        if (timeScale > 10080) {
            lineStartY = baseY + outerDiameter;
        }
        int lineEndX = lineStartX;
        int lineEndY = markCoordinateY;
        nodeBottomPositionStart.add(new Point(lineStartX, lineStartY));
        nodeBottomPositionEnd.add(new Point(lineEndX, lineEndY));
    }

    /**
     * Colours depend on tfisType 1 to 4; any other type keeps the colours of the previous draw,
     * since none are assigned. Sizes scale with animationScale but fonts keep fixed point sizes:
     * at scale 0.5 the block is 122 × 44 with paddingTop 6 and lineGap 10, while the title stays
     * at 16 points.
     */
    private void setNodeSize(TimeFlowISNode node) {

        borderLine = new BasicStroke(2.0f);

        if (node.getTfisType() == 1) {//参会
        	this.bgColor = new Color(246,171,51);
            this.bgColorEnd = new Color(211,115,30); //纯色
            this.borderColor = new Color(206,234,246); //纯色
        } else if (node.getTfisType() == 2) {//代办
        	this.bgColor = new Color(240,128,128);
            this.bgColorEnd = new Color(201, 54, 54); //渐变色
            this.borderColor = new Color(255,255,146);
        } else if (node.getTfisType() == 3) {//提醒
            // For type 3 the anchor flag decides the colours, while type 4 below goes by the
            // display type.
            if(node.isAnchor()){//历史数据锚点
                this.bgColor = new Color(57,174,160);
                this.bgColorEnd = new Color(54,132,110); //渐变色
                this.borderColor = new Color(206,234,246);
            }else{
                this.bgColor = new Color(40,168,194);
                String source = node.getSource();
                // A source of "1" gives the lighter gradient end; any other value, null or empty
                // included, gives the darker one.
                if(source!=null && !source.isEmpty()){
                	if(source.equals("1")){ //由邮件源生成 #28E0CF
                		this.bgColorEnd = new Color(40,224,207); 
                	}else{ //其他源 #1D7FA0
                		this.bgColorEnd = new Color(29,127,160);
                	}
                }else{
                	this.bgColorEnd = new Color(29,127,160);
                }
                
                this.borderColor = new Color(255,255,255);
            }
        }else if (node.getTfisType() == 4) {//会务
            if(node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)){//历史数据锚点 背景色：#458E78
                this.bgColor = new Color(69,142,120);
                this.bgColorEnd = new Color(54,132,110); //渐变色
                this.borderColor = new Color(206,234,246);
            }else{
            	this.bgColor = new Color(38,189,119);
            	this.bgColorEnd = new Color(7,179,100); //渐变色
            	this.borderColor = new Color(255,255,255);
            }
        }
        // widht to hide the content of block( year and month scale)
        if (timeScale <= 10080) {
        	// The cast truncates: at scale 0.9 the width is 219 from 219.6.
        	nodeWidth = (int)(244 * animationScale);
        	nodeHeight = (int)(88 * animationScale);
        	paddingTop = (int)(12 * animationScale);
        	paddingLeft = (int)(12 * animationScale);
        	lineGap = (int)(20 * animationScale);
            this.arcWidth = (int)(10 * animationScale);
            this.triangleWidth = (int)(20 * animationScale);
            this.triangleHeight = (int)(8 * animationScale);
            this.titleFont = new Font("微软雅黑", Font.PLAIN, 16);
            this.titleFontColor = adapter.getGlobalColor("WHITE"); //#FFFFFF
            this.timeFont = new Font("微软雅黑", Font.PLAIN, 14);
            this.timeFontColor = adapter.getGlobalColor("WHITE");  //#FFFFFF
            this.addressFont = new Font("微软雅黑", Font.PLAIN, 14);
            this.addressFontColor = adapter.getGlobalColor("WHITE");  //#FFFFFF
            this.nodeDelIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/del.png");
            this.nodeShareIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/share.png");

            // The first matching code wins in this order, so categories holding both [2005] and
            // [2003] get the [2005] icon; no match falls back to the same icon as [2005].
            if (categories.contains("[2005]")) {
                //图标(代办事项)
                this.nodeIdentityIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/daibanshixiang.png");
            }else if(categories.contains("[2015]")){
                //图标（ 总签收列表->通知通告）
                this.nodeIdentityIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/tongzhitonggao.png");
            }else if(categories.contains("[2002]")){
                //图标（ 总签收列表->我的上届联络）
                this.nodeIdentityIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/tongxunlu.png");
            }
            else if(categories.contains("[2021]")){
                this.nodeIdentityIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/shijianjihua.png");
            }
            else if(categories.contains("[2003]")){
                this.nodeIdentityIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/memorial.png");
            }else if(categories.contains("[2011]")){
                 //图标(任务档案资料)2011
                 this.nodeIdentityIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/renwudanganziliao.png");

            }else if(categories.contains("[2007]")){
                this.nodeIdentityIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/zhanghuziliao.png");
            }else {
            	this.nodeIdentityIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/daibanshixiang.png");
            }
        } else {
            // title color with different color
            if (node.getTfisType() == 1) {//参会
                this.titleFontColor = new Color(211, 115, 30);
            } else if (node.getTfisType() == 2) {//代办
                this.titleFontColor = new Color(201, 54, 54); //纯色
            } else if (node.getTfisType() == 3) {//提醒
                if(node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)){
                  this.titleFontColor = new Color(3, 97, 90);//3、97、90
                }else{
                  this.titleFontColor = new Color(5, 89, 118);  // 05 89 118
                }
            } else {
                this.titleFontColor = new Color(255, 255, 255);
            }


            // Priority "1" gives a 24px circle, "2" a 20px one, and anything else, null included,
            // 32px; calling equals on the literal keeps a null priority from throwing.
            // innerDiameter is set equal to the outer diameter.
            if ("1".equals(node.getPriority())) {
                // middle
                final int tf_middle_circle_diameter_outer_temp = 24;
                final int tf_word_gap_temp = 4;
                this.outerDiameter = (int) (tf_middle_circle_diameter_outer_temp * animationScale);
                this.innerDiameter = (int) (tf_middle_circle_diameter_outer_temp * animationScale);
                this.titleGap = (int) (tf_word_gap_temp * animationScale);
                //字体大小
                this.titleFont = new Font("微软雅黑", Font.PLAIN, 14);

            } else if ("2".equals(node.getPriority())) {
                // low
                final int tf_low_circle_diameter_outer_temp = 20;
                final int tf_word_gap_temp = 4;
                this.outerDiameter = (int) (tf_low_circle_diameter_outer_temp * animationScale);
                this.innerDiameter = (int) (tf_low_circle_diameter_outer_temp * animationScale);
                this.titleGap = (int) (tf_word_gap_temp * animationScale);
                //字体大小
                this.titleFont = new Font("微软雅黑", Font.PLAIN, 14);
            } else {
                // high
                final int tf_heigh_circle_diameter_outer_temp = 32;
                final int tf_word_gap_temp = 4;
                this.outerDiameter = (int) (tf_heigh_circle_diameter_outer_temp * animationScale);
                this.innerDiameter = (int) (tf_heigh_circle_diameter_outer_temp * animationScale);
                this.titleGap = (int) (tf_word_gap_temp * animationScale);
                //字体大小
                this.titleFont = new Font("微软雅黑", Font.PLAIN, 14);

            }


        }

        //时间点标记图标
        if (node.getTfisType() == 3) {
            setCategoryIcon();
        }


        // Circle mode does not assign nodeWidth or nodeHeight, so setSize gets the values kept
        // from the last block-mode call, or 0 if there was none.
        node.setSize(nodeWidth, nodeHeight);
    }

    /**
     * Called only for type 3; the two fields keep their images afterwards.
     */
    private void setCategoryIcon() {

        nodeMarkIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/marked.png");
        nodeMarkRemoveIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/unmark.png");
    }

    /**
     * Puts the connector end 20px, scaled, below the top of the time axis, measured up from the
     * view bottom; e.g. viewHeight 600, an axis height of 80 and scale 1 give 600 - 80 + 20 = 540.
     */
    private void calculateMarkY(){
        this.markCoordinateY = viewHeight - (int)adapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").getHeight() + (int)(20*animationScale);
    }
    /**
     * 用来处理字符串
     * @param txt
     * @param maxLength
     * @return
     */
    private String checkAndSetTxtSuffix(String txt,int maxLength,String suffix,FontMetrics fontMetrics){
        // Tries prefixes from length - 1 characters down to one and returns the first whose width
        // with suffix fits maxLength; the full text is never tried, and "" is returned when even
        // one character plus suffix is too wide. E.g. "abcd" tries "abc", "ab", then "a".
        for(int i = txt.length() ;i > 1;i--){
            String temp =  txt.substring(0, i - 1);

            if(fontMetrics.stringWidth(temp.concat(suffix)) <= maxLength){
                return temp.concat(suffix);
            }
        }
        return "";

    }
    /*
     * 将字符串切割成多段
     */
    private List<String> splitTxtToMulLine(String txt,int maxLength,FontMetrics fontMetrics){
        // While leftText is wider than maxLength it cuts off the prefix subStringWidth finds and
        // keeps the rest; a non-empty remainder becomes the last line.
        List<String> ret = new ArrayList<>();
        String leftText = txt;
        //是否结束
        while(fontMetrics.stringWidth(leftText) > maxLength) {
            String val = subStringWidth(leftText, maxLength,fontMetrics);
            ret.add(val);
            //剩下没有被截取的字符串
            leftText = leftText.substring(val.length());
        }

        if(!leftText.isEmpty()){
            ret.add(leftText);
        }
        return ret;
    }
    /*
     *在字符串text里，查找前面符合长度的一段字符,
     *返回截取到的子字符串
     */
    private String subStringWidth(String text,int width,FontMetrics fontMetrics){
        // Shortens text one character at a time, starting at length - 2 characters, and stops at
        // the first prefix no wider than width; e.g. "abcdef" tries "abcd", "abc" and so on down
        // to "". A one-character text comes back unchanged because the loop starts at -1.
        for(int i = text.length() -2 ;i>= 0 ;i--){
        	text = text.substring(0,i);
            if(fontMetrics.stringWidth(text) <= width){
                break;
            }
        }
        return text;
    }
    @Override
    public void setAnimationScale(float animationScale) {
        // Takes effect at the next init, where setNodeSize and calculateMarkY read it;
        // drawContentArea skips the icons while it is not 1.
        this.animationScale = animationScale;
    }
}
