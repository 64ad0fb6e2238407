/*
 * Draws one time-flow item node with Java2D, either as a rounded card with a pointer triangle when
 * timeScale is at or below 10080 (marked as the week level), or as a small gradient-filled circle
 * above that. Each draw or drawEx call first runs init, which rebuilds every per-draw list. init
 * picks colours, sizes and icons from the node's type and categories, then computes areas, text
 * baselines, icon points and connector points in node-local coordinates. drawNodeFrame and
 * drawContentArea paint from those lists, and drawLine paints the dashed connectors. mNode and
 * isRelativeDraw are stored before init runs, because the size and position steps read them.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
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
 *
 * @描述：【时间流】事项节点绘制
 *
 */
public class TimeFlowISRenderEx extends AbstractTAINodeRender {

    /**
     * Log4j logger for this renderer; InterruptedException from beginDraw is reported through
     * java.util.logging instead.
     */
    private static Logger logger = Logger.getLogger(TimeFlowISRenderEx.class);
    //起始画布样式
    private int paddingLeft;
    /**
     * Inner horizontal padding, scaled by animationScale in setNodeSize; paddingLeft indents the
     * date and address text and both paddings shrink the text width limits.
     */
    private int paddingRight;
    private int nodeWidth;
    private int nodeHeight;
    private int arcWidth;
    private Font titleFont;
    private Color titleFontColor;
    private Font timeFont;
    private Color timeFontColor;
    private int triangleHeight;
    private int triangleWidth;
    private int circleWidth;    //标量单元-圆形宽度
    private int outerDiameter;  //标量单元-圆形直径
    private Color bgColor; //背景颜色
    private Color bgColorEnd;
    private Color borderColor;
    private BasicStroke borderLine;
    private int titleGap;

    //起始画布绘制参数
    private transient List<Area> nodeFrameAreas;
    /**
     * Like the other transient lists below, this holds geometry for one draw only: init replaces
     * it with a new empty list on every call, and the calculate methods fill index 0 (the
     * bottom-point lists may get two entries).
     */
    private transient List<Area> nodeInnerAreas;
    private transient List<Area> nodeUpperAreas;
    private transient List<Area> nodeTriangleAreas;
    private transient List<Area> nodeCircleAreas;
    private transient List<String> nodeTitleContent;
    //时间流事项类别
    private String categories;
    /**
     * Text baselines, not top-left corners, because drawString places text on its baseline.
     */
    private transient List<Point> nodeTitlePosition;
    private transient List<String> nodeAddressContent;
    private transient List<Point> nodeAddressPosition;
    private transient List<Point> nodeMarkIconPosition;
    private transient List<Point> nodeDelIconPosition;
    private transient List<Point> nodeDatePosition;
    private transient List<Point> nodeBottomPositionStart;
    private transient List<Point> nodeBottomPositionEnd;
    private BufferedImage nodeDelIcon;
    private BufferedImage nodeShareIcon;
    // 记录/图标
    private BufferedImage nodeIdentityIcon;
    // 记录/图标 位置
    private transient List<Point> nodeIdentityIconPosition;
    /**
     * Filled only in card mode, and only when categories contains "[2005]" or "[2003]"; stays
     * empty otherwise, so the share icon is not drawn.
     */
    private transient List<Point> nodeShareIconPosition;
    private BufferedImage nodeMarkIcon;
    //标记-取消图标
    private BufferedImage nodeMarkRemoveIcon;
    private Polygon triangle;
    //起始画布元数据
    private int viewHeight;
    /**
     * Width and height of the whole view. viewHeight is where the vertical connector ends;
     * viewWidth replaces a negative right-end x and sets the length of the anchor lines drawn by
     * drawLine.
     */
    private int viewWidth;
    private int timeScale;
    //固定标记Y坐标
    private int markCoordinateY = 0;
    /**
     * Set by draw/drawEx. When true, the node is laid out from x = stepX instead of being centred
     * on or offset from it, and the graphics are not translated to the node location.
     */
    private boolean isRelativeDraw = false;
    //缩放时动画系数
    private  float animationScale = 1.0f;

    /**
     * Shared UI adapter that gives the base spacing and measures string widths for truncation in
     * getSubString.
     */
    private UIAdapterUtil adapter;

    /**
     * Node currently being drawn. It is assigned in draw/drawEx before init, so setNodeSize can
     * read it for the "[2011]" type-2 icon choice.
     */
    private TimeFlowISNode mNode;

    /**
     * Global "SPACING" size from the adapter, used as the diameter of the unread red dot.
     */
    private int space;

    /**
     * Leaves viewWidth, viewHeight and timeScale at 0, so a renderer built this way always draws
     * in card mode, since 0 <= 10080.
     */
    public TimeFlowISRenderEx() {
        loadRes();
    }

    //起始画布रेंडर
    public TimeFlowISRenderEx(int viewWidth, int viewHeight, int timeScale) {
        // Only the view metrics are stored here; nothing is sized until a draw call runs init with
        // a concrete node.
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.timeScale = timeScale;
        loadRes();
    }

    /**
     * Fetches the adapter and base spacing once per renderer instance; both must be set before any
     * text is truncated or a red dot is drawn.
     */
    private void loadRes() {
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
    }

    /**
     * Full paint of a node: cast to TimeFlowISNode, shift the origin to the node location unless
     * drawing relatively, build the layout, paint frame and content, then undo the shift. The cast
     * throws ClassCastException for any other node type.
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
            // The translate back below still runs after an InterruptedException, because the
            // exception is caught and logged here rather than rethrown.
            beginDraw(mNode, g);
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(TimeFlowISRenderEx.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (!isRelativeDraw) {
            g.translate(-pt.x, -pt.y);
        }
    }

    /**
     * Paints only the dashed connector lines for the node. It uses the same
     * translate/init/untranslate sequence as draw, so the connector geometry matches the card or
     * circle drawn by draw.
     */
    @Override
    public void drawEx(OTimeAreaINode node, Graphics2D g, boolean isRelativeDraw) {
        mNode = (TimeFlowISNode) node;
        Point pt = node.getLocation();
        this.isRelativeDraw = isRelativeDraw;
        if (!isRelativeDraw) {
            g.translate(pt.x, pt.y);
        }
        // init must run first: drawLine reads nodeBottomPositionStart/End, which only init's
        // calculateBottomPositon fills.
        init(g, mNode);
        //绘制线与圆相接的两点
        drawLine(g);

        if (!isRelativeDraw) {
            g.translate(-pt.x, -pt.y);
        }
    }
    /**
     * 绘制开始
     *
     * @param g
     * @throws java.lang.InterruptedException
     */
    private void beginDraw(TimeFlowISNode node, Graphics2D g) throws InterruptedException {
        //计算各个元素的位置、尺寸大小,颜色值
        init(g, node);
        //绘制各个元素
        drawNodeFrame(g);//绘制主框
        // Runs after drawNodeFrame, so text and icons land on top of the filled background areas.
        drawContentArea(g);//各个元素画在框内
    }

    /**
     * Resets all geometry lists so that nothing from a previous node or frame survives, then sizes
     * and lays out the given node.
     */
    private void init(Graphics2D g, TimeFlowISNode node) {
        nodeFrameAreas = new ArrayList<>();
        nodeInnerAreas = new ArrayList<>();
        nodeUpperAreas = new ArrayList<>();
        nodeTriangleAreas = new ArrayList<>();
        nodeCircleAreas = new ArrayList<>();
        nodeTitleContent = new ArrayList<>();
        nodeTitlePosition = new ArrayList<>();
        nodeDatePosition = new ArrayList<>();
        nodeMarkIconPosition = new ArrayList<>();
        nodeDelIconPosition = new ArrayList<>();
        nodeShareIconPosition = new ArrayList<>();
        nodeIdentityIconPosition = new ArrayList<>();
        nodeAddressContent = new ArrayList<>();
        nodeAddressPosition = new ArrayList<>();
        // categories must be set before setNodeSize, which reads this.categories to pick the
        // identity icon. A null value from the node would throw in its contains calls.
        categories = node.getCategories();
        nodeBottomPositionStart = new ArrayList<>();
        nodeBottomPositionEnd = new ArrayList<>();

        //设置不同的值
        setNodeSize(node);
        //计算位置
        calculateNodeSize(node, g);
    }

    /**
     * Lays the main shape out at local x 0, which is the node's location after the translate in
     * draw. One or two bottom connector points are then added.
     */
    private void calculateNodeSize(TimeFlowISNode node, Graphics2D g) {
        calculateFrameAreas(0);

        //主卡片区域内各个元素位置计算
        calculateContentPosition(g, node, 0);
        // With two or more locations, two connector points are made, at x 0 and at the x distance
        // between the first two locations. For example, locations at x 100 and x 340 give points
        // at 0 and 240. Locations beyond the second are not used.
        if (node.getLocations().size() >= 2) {
            int stepX = node.getLocations().get(1).x - node.getLocations().get(0).x;
            for (int i = 0; i < 2; i++) {
                calculateBottomPositon(node, (stepX * i));
            }
        } else {
            calculateBottomPositon(node, 0);
        }
    }

    /// <summary>
    /// 绘制主框
    /// </summary>
    private void drawNodeFrame(Graphics2D gtd) {
        // Antialiasing stays on the Graphics2D after this method, so the content and text drawn
        // later are smoothed too.
        gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        //绘制mark选中的效果
        if (timeScale <= 10080) {  //定位到周
            // 在 hover 的效果中绘制 mark 的虚线
            if (mNode.isHover() || mNode.isPressed()) {
                // Only index 0 is ever used, so this test only guards against an empty list.
                int i = 0;
                if (i < nodeFrameAreas.size()) {
                    gtd.setStroke(this.borderLine);
                    gtd.setColor(borderColor);
                    RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(
                            (nodeFrameAreas.get(0).getBounds().x - 2),
                            (nodeFrameAreas.get(0).getBounds().y - 2),
                            nodeWidth + 3,
                            nodeHeight + 3,
                            12, 12);
                    //-- 绘制圆角矩形效果
                    gtd.draw(roundedRectangle);
                    // 绘制 mark 选中时,边线下方的虚线
                    if (mNode.getTfisType() == 3
                            && mNode.getPriority().equals("1")) {
                        // A to-do item with priority "1" also gets a 5px bar in the background
                        // colour along the connector points. A negative first x is clamped to 0,
                        // and a negative last x is replaced by viewWidth.
                        gtd.setStroke(new BasicStroke(5f));
                        gtd.setColor(bgColor);
                        int _startX = nodeBottomPositionStart.get(0).x >= 0
                                ? nodeBottomPositionStart.get(0).x : 0;
                        int _endX = nodeBottomPositionStart.get(
                                nodeBottomPositionStart.size() - 1).x >= 0
                                ? nodeBottomPositionStart.get(
                                nodeBottomPositionStart.size() - 1).x
                                : viewWidth;
                        gtd.drawLine(_startX + 2, nodeBottomPositionStart.get(0).y + 2,
                                _endX + 2, nodeBottomPositionStart.get(0).y + 2);
                    }
                }
            }
            // 绘制边线
            if (nodeFrameAreas.size() > 0) {
                // Fill order makes the layers: the whole frame (card plus triangle) in border
                // colour, then the inset inner card in the background colour, so only a border
                // ring stays visible. The header strip and the triangle are painted over that.
                gtd.setColor(borderColor);
                gtd.fill(nodeFrameAreas.get(0)); //绘制边线区块
            }
            if (nodeInnerAreas.size() > 0) {
                gtd.setColor(bgColor);
                gtd.fill(nodeInnerAreas.get(0)); //绘制内背景区块
            }
            if (nodeUpperAreas.size() > 0) {
                gtd.setColor(bgColorEnd); //绘制上区块背景色(第一行以上部分)
                gtd.fill(nodeUpperAreas.get(0));
                if (mNode.isUnread()) {
                    gtd.setColor(Color.RED);
                    //绘制红点图标,右上角
                    Rectangle rect = nodeFrameAreas.get(0).getBounds();
                    // The dot's centre is placed around the card's top-right corner. With space 8,
                    // x = right edge + 4 - 4 = right edge and y = top - 4 + 4 = top.
                    int x = rect.x + rect.width + space / 2 - 4;
                    int y = rect.y - space / 2 + 4;
                    OriPainter.fillCircleWithSingleColor(gtd, new Point(x, y), space, Color.RED);
                }
            }
            if (nodeTriangleAreas.size() > 0) {
                gtd.setColor(bgColor); //绘制标记的区块
                // Filling the triangle with the background colour after the border fill leaves the
                // pointer without a border, matching the card body.
                gtd.fill(nodeTriangleAreas.get(0));
            }
        } else {
            // 在 hover 的效果中绘制 mark 的虚线
            if (mNode.isHover() || mNode.isPressed()) {
                // Circle mode: only the first circle area is used; the hover ring is drawn 1px
                // outside the circle and 2px larger than its diameter.
                int i = 0;
                if (i < nodeCircleAreas.size()) {
                    gtd.setStroke(this.borderLine);
                    gtd.setColor(borderColor);
                    gtd.drawOval(nodeCircleAreas.get(0).getBounds().x - 1, nodeCircleAreas.get(0).getBounds().y - 1, outerDiameter + 2, outerDiameter + 2);
                    //绘制光标移入时的文本
                    if (timeScale > 10080 && timeScale <= 312480) {
                        // Font and colour are saved and restored so the bold hover title does not
                        // change the state that later drawing expects.
                        Font tmpFont = gtd.getFont();
                        Color tmpColor = gtd.getColor();
                        gtd.setColor(ResourceUtil.TITLE_FONT_COLOR);
                        gtd.setFont(ResourceUtil.TITLE_FONT_BOLD);
                        int j = 0;
                        if (j < nodeTitleContent.size()) {
                            // On hover the title uses the bold font and may be as wide as two card
                            // widths. Without hover, drawContentArea draws it in the normal font,
                            // limited to nodeWidth.
                            String title = this.getSubString(nodeTitleContent.get(j).trim(), titleFont, ResourceUtil.CARD_WIDTH * 2);
                            gtd.drawString(title, nodeTitlePosition.get(j).x, nodeTitlePosition.get(j).y);
                        }
                        gtd.setFont(tmpFont);
                        gtd.setColor(tmpColor);
                    }
                    // Future-anchor to-do items are skipped here; drawLine draws their own anchor
                    // lines.
                    if (mNode.getTfisType() == 3 && mNode.getNodeDisplayType() != OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE) {
                        gtd.setStroke(new BasicStroke(5f));
                        gtd.setColor(bgColor);
                        int _startX = nodeBottomPositionStart.get(0).x >= 0 ? nodeBottomPositionStart.get(0).x : 0;
                        int _endX = nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x : viewWidth;
                        gtd.drawLine(_startX + 2, nodeBottomPositionStart.get(0).y + 2, _endX + 2, nodeBottomPositionStart.get(0).y + 2);
                    }
                }
            }
            int i = 0;
            if (i < nodeCircleAreas.size()) {
                // Vertical gradient from white at y 0 to bgColorEnd at half the diameter, in the
                // translated coordinates. The lower half of the circle is filled with the end
                // colour because GradientPaint is acyclic.
                GradientPaint mask = new GradientPaint(0, 0, new Color(255, 255, 255), 0, outerDiameter / 2, bgColorEnd);
                gtd.setPaint(mask);
                gtd.fillOval(nodeCircleAreas.get(i).getBounds().x, nodeCircleAreas.get(i).getBounds().y, outerDiameter, outerDiameter);
                gtd.setColor(borderColor);
                gtd.setStroke(borderLine);
                gtd.drawOval(nodeCircleAreas.get(i).getBounds().x, nodeCircleAreas.get(i).getBounds().y, outerDiameter, outerDiameter);

            }
        }
    }

    /**
     * 建立绘制主框的各个同心区域
     *
     * @param setpX
     */
    private void calculateFrameAreas(int setpX) {
        // Card mode: baseX = stepX - nodeWidth/5 puts the triangle tip one fifth of the way in
        // from the card's left edge and exactly at stepX. For example, nodeWidth 150 and stepX 0
        // give baseX -30 and a tip at x 0. In relative mode the card starts at stepX instead.
        if (timeScale <= 10080) {  //定位到周
            int baseX = setpX - nodeWidth / 5;
            if (isRelativeDraw) {
                baseX = setpX;
            }
            int baseY = 0;
            int borderSize = ResourceUtil.CARD_BORDER_SIZE;

            int trianglePointX[] = new int[3];
            int trianglePointY[] = new int[3];
            trianglePointX[0] = baseX + nodeWidth / 5;
            // The tip and the base corners are moved up by one pixel, so the triangle's base
            // overlaps the card's bottom row and no gap shows between them.
            trianglePointY[0] = baseY + nodeHeight + triangleHeight - 1;//绘制时需处理最后一个像素点
            trianglePointX[1] = baseX + nodeWidth / 5 - triangleWidth / 2;
            trianglePointY[1] = baseY + nodeHeight - 1;
            trianglePointX[2] = baseX + nodeWidth / 5 + triangleWidth / 2;
            trianglePointY[2] = baseY + nodeHeight - 1;
            triangle = new Polygon(trianglePointX, trianglePointY, trianglePointX.length);
            Area nodeTriangleArea = new Area(triangle);//三角区域
            nodeTriangleAreas.add(nodeTriangleArea);
            Area nodeOuterRectangle = new Area(new RoundRectangle2D.Float(baseX, baseY, nodeWidth, nodeHeight, arcWidth, arcWidth));//外框矩形
            Area nodeArea = new Area();
            nodeArea.add(nodeOuterRectangle);
            nodeArea.add(nodeTriangleArea);
            nodeFrameAreas.add(nodeArea); // 边线区域
            // The inner card is inset by the border size on every side, with a matching smaller
            // arc. The frame fill therefore shows only as a ring of that width.
            Area nodeInnerRectangle = new Area(new RoundRectangle2D.Float(baseX + borderSize, baseY + borderSize, nodeWidth - 2 * borderSize, nodeHeight - 2 * borderSize, arcWidth - borderSize, arcWidth - borderSize));//内框矩形
            // 内部背景色区域
            nodeInnerAreas.add(nodeInnerRectangle);
            // The header strip has the inner card's top and width, but a height of nodeHeight/3 +
            // 2*borderSize. Its lower rounded corners are drawn over by nothing else, so they show
            // against the inner fill.
            Area nodeUpperRectangle = new Area(new RoundRectangle2D.Float(baseX + borderSize, baseY + borderSize, nodeWidth - 2 * borderSize, nodeHeight / 3 + 2 * borderSize, arcWidth - borderSize, arcWidth - borderSize));
            nodeUpperAreas.add(nodeUpperRectangle); // 上背景色区域
        } else {
            // Circle mode: the circle's bounding square is centred on stepX, or starts at stepX in
            // relative mode, with its top at y 0.
            int baseX = 0 + setpX - outerDiameter / 2;
            if (isRelativeDraw) {
                baseX = setpX;
            }
            int baseY = 0;
            Rectangle circleRec = new Rectangle(baseX, baseY, outerDiameter, outerDiameter);
            nodeCircleAreas.add(new Area(circleRec));  //标量区域矩形外框
        }
    }

    /**
     * 主卡片区域内各个元素位置计算
     *
     * @param gtd
     */
    private void calculateContentPosition(Graphics2D gtd, TimeFlowISNode node, int stepX) {
        // All card content is placed relative to the inner card's top-left corner. This needs
        // calculateFrameAreas to have run first, or get(0) throws.
        if (timeScale <= 10080) {  //定位到周
            int baseX = nodeInnerAreas.get(0).getBounds().x;
            int baseY = nodeInnerAreas.get(0).getBounds().y;
            // 计算识印起始坐标
            int nodeIdentityX = baseX;
            // The identity icon is centred vertically in the header strip, and the same padding is
            // applied on the left. If the icon is taller than the strip, it sits flush at the
            // corner.
            int nodeIdentityY = baseY;
            int upperHeight = nodeUpperAreas.get(0).getBounds().height;
            if (nodeIdentityIcon.getHeight() < upperHeight) {
                int padding = (upperHeight - nodeIdentityIcon.getHeight()) / 2;
                nodeIdentityX += padding;
                nodeIdentityY += padding;
            }
            nodeIdentityIconPosition.add(new Point(nodeIdentityX, nodeIdentityY));

            //计算标题起始坐标
            Font tmpFont = gtd.getFont();//备份字体
            // titleFont must be set on the Graphics2D before its metrics are read; the original
            // font is restored after the date row has been measured.
            gtd.setFont(titleFont);
            int titleX = nodeIdentityX + nodeIdentityIcon.getWidth();
            int titleY = gtd.getFontMetrics().getAscent() + baseY;
            if (gtd.getFontMetrics().getHeight() < upperHeight) {
                int padding = (upperHeight - gtd.getFontMetrics().getHeight()) / 2;
                titleY += padding;
            }
            // The drawn title text comes from TimeFlowUtils, combining categories, title and type,
            // rather than from the raw node title.
            String nodeTitle = TimeFlowUtils.getTimeFlowISTitle(node.getCategories(),
                    node.getTitle(), node.getTfisType());
            nodeTitleContent.add(nodeTitle);
            nodeTitlePosition.add(new Point(titleX, titleY));

            //计算时间起始坐标
            gtd.setFont(timeFont);
            // The space below the header is split into two equal rows: the date goes in the first
            // and the address in the second. For example, an inner height of 90 and a header
            // height of 32 give a rowHeight of 29.
            int timeX = baseX + paddingLeft;
            int rowHeight = (nodeInnerAreas.get(0).getBounds().height - nodeUpperAreas.get(0).getBounds().height) / 2;
            int padding = 0;
            if (gtd.getFontMetrics().getHeight() < rowHeight) {
                padding = (rowHeight - gtd.getFontMetrics().getHeight()) / 2;
            }
            int timeY = baseY + nodeUpperAreas.get(0).getBounds().height + padding + gtd.getFontMetrics().getAscent();
            nodeDatePosition.add(new Point(timeX, timeY));

            //计算位置起始坐标
            if (node.getAddress() != null) {
                // The address uses the date's x and baseline, moved down by one row height.
                int addressX = nodeDatePosition.get(0).x;
                int addressY = nodeDatePosition.get(0).y + rowHeight;
                nodeAddressContent.add(node.getAddress());
                nodeAddressPosition.add(new Point(addressX, addressY));
            }

            gtd.setFont(tmpFont);//恢复字体

            //计算图标位置
            //如果是待办事项，需要绘制锚点标识
            if (node.getTfisType() == 3) {
                // Icons are right-aligned: x = inner left + nodeWidth - icon width - paddingRight.
                // The mark icon sits in the header strip, the share icon in the date row and the
                // delete icon in the address row, each centred vertically when it fits.
                int remindIconX = baseX + (nodeWidth - nodeMarkIcon.getWidth() - paddingRight);
                int remindIconY = baseY;
                if (nodeMarkIcon.getHeight() < upperHeight) {
                    padding = (upperHeight - nodeMarkIcon.getHeight()) / 2;
                    remindIconY += padding;
                }
                nodeMarkIconPosition.add(new Point(remindIconX, remindIconY));
            }
            // A category test by substring: any categories string containing "[2005]" or "[2003]"
            // gets a share-icon position.
            if (categories.contains("[2005]") || categories.contains("[2003]")) {
                int nodeShareX = baseX + (nodeWidth - nodeShareIcon.getWidth() - paddingRight);
                int nodeShareY = baseY + upperHeight;
                if (nodeShareIcon.getHeight() < rowHeight) {
                    padding = (rowHeight - nodeShareIcon.getHeight()) / 2;
                    nodeShareY += padding;
                }
                nodeShareIconPosition.add(new Point(nodeShareX, nodeShareY));
            }
            // The delete-icon position is always computed in card mode, so it is always drawn
            // there.
            int nodeDelX = baseX + (nodeWidth - nodeDelIcon.getWidth() - paddingRight);
            int nodeDelY = baseY + upperHeight + rowHeight;
            if (nodeDelIcon.getHeight() < rowHeight) {
                padding = (rowHeight - nodeDelIcon.getHeight()) / 2;
                nodeDelY += padding;
            }
            nodeDelIconPosition.add(new Point(nodeDelX, nodeDelY));
        } else {
            // Circle mode: the title sits to the right of the circle with titleGap between them.
            // Its baseline centres the font height on the circle's diameter.
            int baseX = stepX - outerDiameter / 2;
            if (isRelativeDraw) {
                baseX = stepX;
            }
            Font tmpFont = gtd.getFont();//备份字体
            gtd.setFont(titleFont);
            int baseY = 0;
            int titleX = baseX + outerDiameter + titleGap;
            int titleY = baseY + gtd.getFontMetrics().getAscent();
            if (gtd.getFontMetrics().getHeight() < outerDiameter) {
                int padding = (outerDiameter - gtd.getFontMetrics().getHeight()) / 2;
                titleY += padding;
            }
            String nodeTitle = TimeFlowUtils.getTimeFlowISTitle(node.getCategories(), node.getTitle(), node.getTfisType());
            nodeTitleContent.add(nodeTitle);
            nodeTitlePosition.add(new Point(titleX, titleY));
            gtd.setFont(tmpFont);//恢复字体
        }
    }

    /**
     * 绘制主卡片区域
     *
     * @param gtd
     */
    private void drawContentArea(Graphics2D gtd) {
        //绘制各个元素
        //绘制识印图标
        if (timeScale <= 10080) {  //定位到周
            // Only the first identity position is drawn, at the icon's own pixel size.
            BufferedImage identity_Icon = nodeIdentityIcon;
            int i = 0;
            if (i < nodeIdentityIconPosition.size()) {
                gtd.drawImage(identity_Icon, nodeIdentityIconPosition.get(i).x,
                        nodeIdentityIconPosition.get(i).y, identity_Icon.getWidth(),
                        identity_Icon.getHeight(), null);
            }
            //绘制标题
            gtd.setFont(titleFont);
            // The title width limit leaves room for the right-side mark icon and half the identity
            // icon when a mark icon is set, or for the whole identity icon otherwise.
            // ResourceUtil.SPACE more is then taken off before truncation.
            gtd.setColor(titleFontColor);
            int titleIndex = 0;
            if (titleIndex < nodeTitleContent.size()) {
                int maxTextLength = 0;
                if (nodeMarkIcon != null) {
                    maxTextLength = nodeWidth - paddingLeft - paddingRight - nodeMarkIcon.getWidth() - nodeIdentityIcon.getWidth() / 2;
                } else {
                    maxTextLength = nodeWidth - paddingLeft - paddingRight - nodeIdentityIcon.getWidth();
                }

                String title = getSubString(nodeTitleContent.get(titleIndex).trim(), titleFont, maxTextLength - ResourceUtil.SPACE);
                gtd.drawString(title, nodeTitlePosition.get(titleIndex).x, nodeTitlePosition.get(titleIndex).y);
            }
            // 绘制时间
            gtd.setFont(timeFont);
            // The date text depends on the item type: type 3 shows "start - end" as MM/dd HH:mm,
            // type 1 shows a lunar date or yyyy/MM/dd, and type 2 or any other type shows
            // yyyy/MM/dd HH:mm. A lunar date for other types is also chosen by calendar type.
            gtd.setColor(timeFontColor);

            // Each date part is appended only when present. For a type 3 item with only a start
            // date, the text ends with " - ", and with neither date an empty string is drawn.
            SimpleDateFormat dateFormat = null;
            String strPeriod = "";

            // Type 3 is a to-do item (待办事宜), type 1 a commemoration (纪念) and type 2 a validity
            // item (有效), as in setNodeSize.
            if (mNode.getTfisType() == 3) {
                dateFormat = new SimpleDateFormat("MM/dd HH:mm");
                if (mNode.getStartDate() != null) {
                    strPeriod += dateFormat.format(mNode.getStartDate()) + " - ";
                }
                if (mNode.getEndDate() != null) {
                    strPeriod += dateFormat.format(mNode.getEndDate());
                }

            } else if (mNode.getTfisType() == 1) {
                // Calendar type "1" (whitespace ignored) means the start date is shown converted
                // by ChineseCalendarUtils.solarToLunar. This branch does not check the start date
                // for null first, unlike the formatted branches.
                if (mNode.getCalendarType() != null && mNode.getCalendarType().trim().equals("1")) {

                    strPeriod += ChineseCalendarUtils.solarToLunar(mNode.getStartDate());

                } else {
                    dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    if (mNode.getStartDate() != null) {
                        strPeriod += dateFormat.format(mNode.getStartDate());
                    }
                }
            } else if (mNode.getTfisType() == 2) {
                dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                if (mNode.getStartDate() != null) {
                    strPeriod += dateFormat.format(mNode.getStartDate());
                }
            } else if (mNode.getCalendarType() != null && mNode.getCalendarType().trim().equals("1")) {

                strPeriod += ChineseCalendarUtils.solarToLunar(mNode.getStartDate());

            } else {
                dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                if (mNode.getStartDate() != null) {
                    strPeriod += dateFormat.format(mNode.getStartDate());
                }
            }

            gtd.drawString(strPeriod, nodeDatePosition.get(0).x, nodeDatePosition.get(0).y);

            // 绘制地址
            if (mNode.getAddress() != null && !mNode.getCategories().contains("1256")) {
                // The address is skipped when categories contains "1256". The width limit keeps
                // the text clear of the delete icon at the right of the same row.
                String address_temp = mNode.getAddress().trim();
                gtd.setFont(timeFont);
                gtd.setColor(timeFontColor);
                int maxTextLength = nodeWidth - nodeDelIcon.getWidth() - paddingLeft - paddingRight - ResourceUtil.SPACE;
                String address = getSubString(address_temp, timeFont, maxTextLength);
                gtd.drawString(address, nodeAddressPosition.get(0).x, nodeAddressPosition.get(0).y);
            }
            // While a zoom animation runs (any scale other than 1), the mark, share and delete
            // icons are left out. Only the frame, identity icon, title, date and address are
            // drawn.
            if (animationScale != 1) {
                return;
            }

            //绘制标记(待办才有~)-只用来展示
            if (mNode.getTfisType() == 3) {
                // Only to-do items get a mark icon: the "on" image when the node is anchored, the
                // "off" image otherwise. Both are drawn at the same header-strip position.
                if (mNode.isAnchor()) {
                    BufferedImage _Icon = nodeMarkIcon;
                    int iconIndex = 0;
                    if (iconIndex < nodeMarkIconPosition.size()) {
                        gtd.drawImage(_Icon, nodeMarkIconPosition.get(iconIndex).x,
                                nodeMarkIconPosition.get(iconIndex).y,
                                _Icon.getWidth(),
                                _Icon.getHeight(), null);
                    }
                } else {
                    int iconIndex = 0;
                    if (iconIndex < nodeMarkIconPosition.size()) {
                        gtd.drawImage(nodeMarkRemoveIcon, nodeMarkIconPosition.get(iconIndex).x,
                                nodeMarkIconPosition.get(iconIndex).y, nodeMarkRemoveIcon.getWidth(),
                                nodeMarkRemoveIcon.getHeight(), null);
                    }
                }
            }
            //绘制分享
            if (mNode.getCategories().contains("[2005]")
                    || mNode.getTfisType() == 1 && mNode.getCategories().contains("[2003]")) {
                // Because && binds tighter than ||, the share icon is drawn for any "[2005]" item,
                // but for a "[2003]" item only when the type is 1.
                BufferedImage share_Icon = nodeShareIcon;
                int iconIndex = 0;
                if (iconIndex < nodeShareIconPosition.size()) {
                    gtd.drawImage(share_Icon, nodeShareIconPosition.get(iconIndex).x,
                            nodeShareIconPosition.get(iconIndex).y, share_Icon.getWidth(),
                            share_Icon.getHeight(), null);
                }
            }

            //绘制删除
            BufferedImage del_Icon = nodeDelIcon;
            // The delete icon is drawn for every card. Its position is the one computed from the
            // delete icon's own size.
            int iconIndex = 0;
            if (iconIndex < nodeDelIconPosition.size()) {
                gtd.drawImage(del_Icon, nodeDelIconPosition.get(iconIndex).x,
                        nodeDelIconPosition.get(iconIndex).y, del_Icon.getWidth(),
                        del_Icon.getHeight(), null);
            }

        }
        //绘制标量单元图标对应的文本
        if (timeScale > 10080 && timeScale <= 312480 && !mNode.isHover() && !mNode.isPressed()) {
            // Circle-mode title for timeScale up to 312480, drawn only when the node is neither
            // hovered nor pressed; drawNodeFrame draws the bold hover version instead. Above
            // 312480 no title is drawn.
            gtd.setFont(titleFont);
            gtd.setColor(titleFontColor);
            int i = 0;
            if (i < nodeTitleContent.size()) {
                String title = getSubString(nodeTitleContent.get(i).trim(), titleFont, nodeWidth);
                gtd.drawString(title.trim(), nodeTitlePosition.get(i).x, nodeTitlePosition.get(i).y);
            }
        }
    }

    /**
     * 超出最大绘制长度时截断文本并加省略号
     *
     * @param body 原始文本
     * @param font 字体
     * @param Length 最大绘制长度
     * @return
     */
    private String getSubString(String body, Font font, int Length) {
        // Null or empty text is returned unchanged, so callers that call trim() first never pass
        // null here.
        if (body == null || body.isEmpty()) {
            return body;
        }
        String subStr = body;
        // If the whole text fits within Length pixels, it is returned as it is. Otherwise prefixes
        // are tried from the shortest up.
        int titleWidth = adapter.getStringW(font, body);
        if (titleWidth > Length) {
            for (int i = 0; i < body.length(); i++) {
                // Widths are measured with the ellipsis attached. For example, with Length 50,
                // "ab..." measuring 48 and "abc..." measuring 55, the result is "ab...". If even
                // the first character plus "..." is too wide, i is 0 and the result is just "...".
                if (adapter.getStringW(font, body.substring(0, i + 1) + "...") > Length) {
                    subStr = body.substring(0, i) + "...";
                    break;
                }
            }
        }
        return subStr;
    }

    /**
     * 绘制主体下方的竖向虚线
     *
     */
    private void drawLine(Graphics2D gtd) {
        // Dashes 4px long with 2px gaps, 2px wide and with butt caps, drawn in a fixed green. The
        // stroke and colour stay set on the Graphics2D after the method.
        float[] arr = {4f, 2f};
        Stroke lineStroke = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, arr, 0f);
        gtd.setStroke(lineStroke);
        gtd.setColor(new Color(0x07B364));
        // A future anchor node gets, from each bottom point, a 30px vertical drop and then a line
        // viewWidth long running right. A past anchor node with priority "2" gets the same drop
        // with the line running left.
        if (mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE) {
            for (int i = 0; i < nodeBottomPositionStart.size(); i++) {
                gtd.drawLine(
                        nodeBottomPositionStart.get(i).x,
                        nodeBottomPositionStart.get(i).y,
                        nodeBottomPositionStart.get(i).x,
                        nodeBottomPositionStart.get(i).y + 30);
                gtd.drawLine(
                        nodeBottomPositionStart.get(i).x,
                        nodeBottomPositionStart.get(i).y + 30,
                        nodeBottomPositionStart.get(i).x + viewWidth,
                        nodeBottomPositionStart.get(i).y + 30);
            }
        } else if (mNode.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE) && mNode.getPriority().equals("2")) {
            // Same L-shaped dashed path as the future-anchor case, but the horizontal part extends
            // viewWidth to the left.
            for (int i = 0; i < nodeBottomPositionStart.size(); i++) {
                gtd.drawLine(
                        nodeBottomPositionStart.get(i).x,
                        nodeBottomPositionStart.get(i).y,
                        nodeBottomPositionStart.get(i).x,
                        nodeBottomPositionStart.get(i).y + 30);
                gtd.drawLine(
                        nodeBottomPositionStart.get(i).x,
                        nodeBottomPositionStart.get(i).y + 30,
                        nodeBottomPositionStart.get(i).x - viewWidth,
                        nodeBottomPositionStart.get(i).y + 30);
            }
        } else {
            // For a normal node, only the first connector is drawn: a vertical dashed line from
            // the shape's bottom down to viewHeight. This is done only when not drawing
            // relatively.
            if (!this.isRelativeDraw) {
                for (int i = 0; i < 1; i++) {
                    if (i < nodeBottomPositionStart.size()) {
                        gtd.drawLine(
                                nodeBottomPositionStart.get(i).x,
                                nodeBottomPositionStart.get(i).y,
                                nodeBottomPositionEnd.get(i).x,
                                nodeBottomPositionEnd.get(i).y);
                        // 绘制 mark 选中时,下方的虚线
                        if (mNode.getTfisType() == 3) {
                            gtd.setStroke(new BasicStroke(2f));
                            gtd.setColor(bgColor);
                            // To-do items then get a short solid 2px tick in the background
                            // colour, from 2 to 10px below the last connector point. This stroke
                            // and colour replace the dashed ones for everything drawn after it.
                            int _endX = nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x : viewWidth;
                            gtd.drawLine(_endX + 2, nodeBottomPositionStart.get(0).y + 2, _endX + 2, nodeBottomPositionStart.get(0).y + 10);
                        }
                    }
                }
            }  //先判断，有几个关联节点
            // A joining bar is only needed when calculateNodeSize produced two bottom points, that
            // is, when the node has two or more locations.
            if (nodeBottomPositionStart.size() < 2) {
                return;
            }
            // A 3px background-coloured bar joins the first and last connector points 2px below
            // their y. A negative first x is clamped to 0 and a negative last x becomes viewWidth.
            gtd.setStroke(new BasicStroke(3f));
            gtd.setColor(bgColor);
            int _startX = nodeBottomPositionStart.get(0).x >= 0 ? nodeBottomPositionStart.get(0).x : 0;
            int _endX = nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart.get(nodeBottomPositionStart.size() - 1).x : viewWidth;
            gtd.drawLine(_startX + 2, nodeBottomPositionStart.get(0).y + 2, _endX + 2, nodeBottomPositionStart.get(0).y + 2);
        }

    }
    /**
     * 计算主框下方标记横线位置
     *
     * @param node
     */
    private void calculateBottomPositon(OTimeAreaINode node, int setpX) {
        // The connector end y is the full view height, so the vertical line runs from the shape's
        // bottom to the bottom of the view.
        markCoordinateY = viewHeight;
        // In non-relative mode, lineStartX works out to stepX itself (stepX - w/5 + w/5), which is
        // the triangle tip or the circle centre. In relative mode it is stepX plus w/5 for cards,
        // or plus half the diameter for circles.
        int baseX = setpX - nodeWidth / 5;
        if (isRelativeDraw) {
            baseX = setpX;
        }
        int baseY = 0;
        int lineStartX = baseX + nodeWidth / 5;
        if (isRelativeDraw && timeScale > 10080) {
            lineStartX = baseX + outerDiameter / 2;
        }
        // Start y is just below the triangle tip (nodeHeight + triangleHeight) for cards, or the
        // circle's bottom (its diameter) in circle mode.
        int lineStartY = baseY + nodeHeight + triangleHeight;
        if (timeScale > 10080) {
            lineStartY = baseY + outerDiameter;
        }
        int lineEndX = lineStartX;
        int lineEndY = markCoordinateY;
        nodeBottomPositionStart.add(new Point(lineStartX, lineStartY));
        nodeBottomPositionEnd.add(new Point(lineEndX, lineEndY));
    }

    /**
     * 根据事项类型设置相应的尺寸/大小/位置/颜色值
     *
     * @param node
     */
    private void setNodeSize(TimeFlowISNode node) {
        // Sets the per-node style: colours by item type, then sizes, fonts and icons by zoom mode,
        // all scaled by animationScale. It ends by writing the size back to the node.
        borderLine = new BasicStroke(2.0f);
        // The anchored check for type 3 breaks early with the anchor colours. Otherwise the header
        // colour depends on source: "1" gets the outside-title colour, and null, empty or any
        // other value gets the normal to-do title colour.
        switch (node.getTfisType()) {
            case 1: //纪念
                this.bgColor = ResourceUtil.COMMEMORATE_BG_COLOR;
                this.bgColorEnd = ResourceUtil.COMMEMORATE_TITLE_COLOR;
                this.borderColor = ResourceUtil.COMMEMORATE_BORDER_COLOR;
                break;
            case 2: //有效
                this.bgColor = ResourceUtil.VALID_BG_COLOR;
                this.bgColorEnd = ResourceUtil.VALID_TITLE_COLOR;
                this.borderColor = ResourceUtil.VALID_BORDER_COLOR;
                break;
            case 3: //待办事宜
                // An anchored to-do uses its own background, header and border colours, and its
                // source is not consulted.
                if (node.isAnchor()) {
                    bgColor = ResourceUtil.TODO_ANCHOR_BG_COLOR;
                    bgColorEnd = ResourceUtil.TODO_ANCHOR_TITLE_COLOR;
                    borderColor = ResourceUtil.TODO_ANCHOR_BORDER_COLOR;
                    break;
                }
                bgColor = ResourceUtil.TODO_BG_COLOR;
                // Unknown types fall through to the default branch, which uses the same three
                // to-do colours as a non-anchored, sourceless type 3.
                String source = node.getSource();
                if (source == null || source.isEmpty()) {
                    this.bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;
                } else if (source.equals("1")) {  //设置不同来源的卡片顶部色块
                    this.bgColorEnd = ResourceUtil.TODO_OUTSIDE_TITLE_COLOR;
                } else {
                    this.bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;
                }
                this.borderColor = ResourceUtil.TODO_BORDER_COLOR;
                break;
            default:
                this.bgColor = ResourceUtil.TODO_BG_COLOR;
                this.bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;
                this.borderColor = ResourceUtil.TODO_BORDER_COLOR;
                break;
        }

        // Each dimension is multiplied by animationScale and truncated to int. For example, a 0.5
        // scale on a card width of 150 gives 75.
        if (timeScale <= 10080) {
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
            this.nodeDelIcon = ResourceUtil.DELETE_ICON;
            this.nodeShareIcon = ResourceUtil.SHARE_ICON;
            this.nodeMarkIcon = ResourceUtil.ANCHOR_ON_ICON;
            this.nodeMarkRemoveIcon = ResourceUtil.ANCHOR_OFF_ICON;

            // The identity icon is chosen by the first matching category tag in this order; no
            // match falls back to the to-do icon. A "[2011]" item with type 2 and "[1580]" gets a
            // different icon, using mNode from the current draw.
            if (this.categories.contains("[2005]")) {
                this.nodeIdentityIcon = ResourceUtil.DAI_BAN_SHI_YI_ID_ICON;
            } else if (this.categories.contains("[2015]")) {
                this.nodeIdentityIcon = ResourceUtil.TONG_ZHI_TONG_GAO_ID_ICON;
            } else if (this.categories.contains("[2002]")) {
                this.nodeIdentityIcon = ResourceUtil.TONG_XUN_LU_ID_ICON;
            } else if (this.categories.contains("[2021]")) {
                this.nodeIdentityIcon = ResourceUtil.SHI_JIAN_JI_HUA_ID_ICON;
            } else if (this.categories.contains("[2003]")) {
                this.nodeIdentityIcon = ResourceUtil.BEI_WANG_ZA_JI_ID_ICON;
            } else if (this.categories.contains("[2011]")) {
                this.nodeIdentityIcon = ResourceUtil.TONG_XUN_LU_ID_ICON;
                // This reads mNode rather than the node parameter; draw and drawEx assign both to
                // the same object before init.
                if (mNode != null && mNode.getTfisType() == 2 && this.categories.contains("[1580]")) {
                    this.nodeIdentityIcon = ResourceUtil.REN_WU_DANG_AN_ZI_LIAO_ID_ICON;
                }
            } else if (this.categories.contains("[2007]")) {
                this.nodeIdentityIcon = ResourceUtil.ZHANG_HU_ZI_LIAO_ID_ICON;
            } else { //默认待办事宜
                this.nodeIdentityIcon = ResourceUtil.DAI_BAN_SHI_YI_ID_ICON;
            }
        } else {
            // Circle-mode width is a third of the scaled card width. The int cast happens before
            // the division, so a scaled width of 200 gives 66. The title font becomes the body
            // font, and its colour is picked by type.
            this.nodeWidth = (int) (animationScale * ResourceUtil.CARD_WIDTH) / 3;
            this.nodeHeight = (int) (animationScale * ResourceUtil.CARD_HEIGHT);
            this.titleFont = ResourceUtil.BODY_FONT;
            switch (node.getTfisType()) {
                case 1:
                    this.titleFontColor = ResourceUtil.LARGE_SCALE_COMMEMORATE_TITLE_FONT_COLOR;
                    break;
                case 2:
                    this.titleFontColor = ResourceUtil.LARGE_SCALE_VALID_TITLE_FONT_COLOR;
                    break;
                case 3:
                    if (node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)) {
                        this.titleFontColor = ResourceUtil.LARGE_SCALE_TODO_ANCHOR_TITLE_FONT_COLOR;
                    } else {
                        this.titleFontColor = ResourceUtil.LARGE_SCALE_TODO_TITLE_FONT_COLOR;
                    }
                    break;
                default:
                    this.titleFontColor = ResourceUtil.LARGE_SCALE_DEFAULT_TITLE_FONT_COLOR;
                    break;
            }
            // Only the circle diameter and title gap are scaled here. The card-only values (arc,
            // triangle, padding, icons) keep whatever an earlier card-mode call left.
            this.outerDiameter = (int) (animationScale * ResourceUtil.LARGE_SCALE_CIRCLE_DIAMETER);
            this.titleGap = (int) (animationScale * ResourceUtil.TITLEGAP);
        }

        // Writing the size back lets the node's own hit or layout logic see the current scaled
        // dimensions after every draw.
        node.setSize(nodeWidth, nodeHeight);
    }

    /**
     * The new scale takes effect at the next draw, because setNodeSize reads it during init. Any
     * value other than 1 also hides the card's action icons.
     */
    @Override
    public void setAnimationScale(float animationScale) {
        this.animationScale = animationScale;
    }
}
