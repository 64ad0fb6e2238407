/*
 * Draws one festival node on a time view as a festival image, title lines, a date line and a
 * dashed connector. draw stores the relative-draw mode and, unless drawing relatively, translates
 * the graphics to the node location; beginDraw then stores the node and init picks fonts and
 * colors and rebuilds every layout list (image bounds, text baselines, line endpoints) before the
 * image, labels and line are painted in that order. Layout is local to the node: text is centered
 * on x = 0 and stacked above y = 0, and the image starts at y = 0. The layout fields are shared
 * between the calculate and draw methods and are rebuilt on each draw, so the calculate steps must
 * run first.
 */
package com.dordenia.app.timeflow.client.comp.timeview;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.view.vo.TFFestivalNode;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.log4j.Logger;

/**
 *	节日render
 */
public class TFFestivalRender extends AbstractTAINodeRender {
    private static Logger logger = Logger.getLogger(TFFestivalRender.class);
    UIAdapterUtil adapter;
    /**
     * Set on every draw call; when true, the graphics is not translated and the image's left edge
     * sits at x = 0 instead of being centered on it.
     */
    private boolean isRelativeDraw = false;    
    /**
     * Holds one rectangle, the image bounds, rebuilt by calculateFrameAreas on each draw.
     */
    private transient List<Area> frameAreas;
    /**
     * Key 1 maps to the title lines and key 2 to the single date line.
     */
    private transient Map<Integer, List<String>> nodeContent;
    /**
     * Baseline point for each string in nodeContent, at the same key and list index.
     */
    private transient Map<Integer, List<Point>> nodeContentPosition;
    /**
     * When non-null, init moves the node here before any layout is computed.
     */
    private Point location;
    /**
     * Index 0 is the connector start at y = triangleHeight and index 1 its end at the axis mark,
     * both with x = 0.
     */
    private transient List<Point> nodeBottomPosition;
    /**
     * Localized base size used as the y where the connector line starts.
     */
    private int triangleHeight = UIAdapterUtil.getInstance().getLocalBaseSize("TIMEAXIS_LINE_LENGTH");
    /**
     * Y of the axis mark in view coordinates, recomputed by calculateMarkY on each draw.
     */
    private int markCoordinateY = 0;
    private int lineLength = 60;
    /**
     * Compared in beginDraw to decide whether the text labels are drawn.
     */
    private int timeScale;
    private int viewHeight;
    /**
     * Multiplies the 20 px offset in calculateMarkY.
     */
    private float animationScale = 1.0f;
    private Font festivalFont;
    private Color festivalFontColor;
    private Font lunarFont;
    private Color lunarFontColor;
    private Color lineColor;
    /**
     * Index 0 is the default image, 1 the Western one, 2 the one for the festival whose name
     * matches a localized string; image 0's size drives the layout for all of them.
     */
    private BufferedImage[] mImages;
    private TFFestivalNode mNode;
    /**
     * Length of the horizontal line for future anchor nodes; loadRes replaces the initial 70 with
     * a localized size.
     */
    private int stepWidth = 70;

    /**
     * viewHeight and timeScale stay 0 until their setters run; with timeScale 0 the labels are
     * drawn.
     */
    public TFFestivalRender() {
        loadRes();
    }

    /**
     *
     * @param viewHeight
     * @param timeScale
     */
    public TFFestivalRender(int viewHeight, int timeScale) {
        this.viewHeight = viewHeight;
        this.timeScale = timeScale;
        loadRes();
    }

    /**
     * The adapter is set first because loadImages reads the images through it.
     */
    private void loadRes() {
        adapter = UIAdapterUtil.getInstance();
        stepWidth = adapter.getLocalBaseSize("TIMEFLOW_LAYOUT_FESTIVALS_FUTURE_WIDTH");
        loadImages();
    }

    private void loadImages() {
        mImages = new BufferedImage[3];
        // The path has no format specifiers, so String.format returns it unchanged.
        mImages[0] = (BufferedImage) adapter.getLocalImage(String.
                format("/timeflow/content/festivals/ChinaDay.png", 1));
        mImages[1] = (BufferedImage) adapter.getLocalImage(String.
                format("/timeflow/content/festivals/WestDay.png", 2));
        mImages[2] = (BufferedImage) adapter.getLocalImage(String.
                format("/timeflow/content/festivals/dordeniaDay.png", 3));
    }

    /**
     *
     * @param node 列表视图节点
     * @param g 画笔
     * @param isRelativeDraw 是否为相对底部中心位置绘制
     */
    @Override
    public void draw(OTimeAreaINode node, Graphics2D g, boolean isRelativeDraw) {
        // The translate here is undone after drawing so the caller's graphics transform is
        // restored; an InterruptedException from beginDraw is logged and the reverse translate
        // still runs.
        Point pt = node.getLocation();
        this.isRelativeDraw = isRelativeDraw;
        if (!isRelativeDraw) {
            g.translate(pt.x, pt.y);
        }
        try {
            beginDraw((TFFestivalNode) node, g);
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(TFFestivalRender.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (!isRelativeDraw) {
            g.translate(-pt.x, -pt.y);
        }
    }

    /**
     *
     * @param node
     * @param g
     * @throws InterruptedException
     */
    public void beginDraw(TFFestivalNode node, Graphics2D g) throws InterruptedException {
        // mNode must be set before init, because the layout methods read its display type.
        mNode = node;
        init(g, node);
        drawNodeFrame(g);
        // Above this time scale only the image and line are drawn, without title or date.
        if (timeScale <= 312480) {
            drawContentArea(g);
        }
        drawLine(node, g);
    }

    private void init(Graphics2D g, TFFestivalNode node) {
        // Moves the node before layout, so the connector's end y uses the new location.
        if (location != null) {
            node.setLocation(location.x, location.y);
        }
        setNodeSize(node);
        //设置content 字体
        Font font = adapter.getGlobalFont("DESCRIPTION_FONT_BOLD");
        // This bold font is only left on g; drawContentArea switches to festivalFont and lunarFont
        // for the text.
        g.setFont(font);
        calculateNodeSize(node, g);
    }

    /**
     * Picks fonts and colors rather than sizes: both text fonts are SMALL_FONT, and Western
     * festivals take the WEST_ color constants from ResourceUtil.
     */
    private void setNodeSize(TFFestivalNode node) {
        festivalFont = adapter.getGlobalFont("SMALL_FONT");
        lunarFont = adapter.getGlobalFont("SMALL_FONT");
        if (node.getFestivals().getIsWest()) {
            festivalFontColor = ResourceUtil.WEST_FESTIVAL_FONT_COLOR;
            lunarFontColor = ResourceUtil.WEST_LUNAR_FONT_COLOR;
            lineColor = ResourceUtil.WEST_LINE_FONT_COLOR;
        } else {
            festivalFontColor = ResourceUtil.FESTIVAL_FONT_COLOR;
            lunarFontColor = ResourceUtil.LUNAR_FONT_COLOR;
            lineColor = ResourceUtil.LINE_FONT_COLOR;
        }
    }

    private void drawNodeFrame(Graphics2D gtd) {
        //设置抗锯齿
        gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        try {
            // frameAreas holds a single rectangle, so index 0 is the image bounds.
            int sli = 0;
            // A matching localized festival name overrides the Western/default choice. Any
            // exception here is logged, and only the image is skipped.
            BufferedImage image = mNode.getFestivals().getIsWest() ? mImages[1] : mImages[0];
            if (mNode.getFestivals().getName().equals(
                    adapter.getLocalString("TimeFlow_Festivals_dordeniaFestival"))) {
                image = mImages[2];
            }
            // Drawing at the rectangle's top-left means the ±30 px shift from calculateFrameAreas
            // moves the image too.
            gtd.drawImage(image, frameAreas.get(sli).getBounds().x, frameAreas.get(sli).getBounds().y, null);
        } catch (Exception e) {
            logger.error("Failed to draw festival image", e);
        }
    }

    /**
     * calculateContentPosition always stores keys 1 and 2, so both blocks run; each string is
     * trimmed and drawn at its precomputed baseline.
     */
    private void drawContentArea(Graphics2D gtd) {
        if (nodeContent.size() >= 1) {
            gtd.setFont(festivalFont);
            gtd.setColor(festivalFontColor);
            for (int i = 0; i < nodeContent.get(1).size(); i++) {
                gtd.drawString(nodeContent.get(1).get(i).trim(), nodeContentPosition.get(1).get(i).x, nodeContentPosition.get(1).get(i).y);
            }
        }
        if (nodeContent.size() >= 2) {
            gtd.setFont(lunarFont);
            gtd.setColor(lunarFontColor);
            for (int i = 0; i < nodeContent.get(2).size(); i++) {
                gtd.drawString(nodeContent.get(2).get(i).trim(), nodeContentPosition.get(2).get(i).x, nodeContentPosition.get(2).get(i).y);
            }
        }
    }

    /**
     * Flagged current-view nodes get a 30 px horizontal stub toward the shifted image (right for
     * lunar, left otherwise) plus the vertical connector down to the axis mark; future anchor
     * nodes get only a horizontal line stepWidth long to the right; other display types get no
     * line.
     */
    private void drawLine(TFFestivalNode node, Graphics2D gtd) {
        // Dash pattern of 4 px drawn and 2 px gap.
        float[] arr = {4, 2};
        Stroke lineStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0F, arr, 0.0F);
        gtd.setStroke(lineStroke);
        gtd.setColor(lineColor);

        if (mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE) {
            if (node.isFlag() &&
                    mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE) {
                if (node.getFestivals().getIsLunarFestival()) {
                    gtd.drawLine(nodeBottomPosition.get(0).x, nodeBottomPosition.get(0).y,
                            nodeBottomPosition.get(0).x + 30, nodeBottomPosition.get(0).y);
                } else {
                    gtd.drawLine(nodeBottomPosition.get(0).x - 30, nodeBottomPosition.get(0).y,
                            nodeBottomPosition.get(0).x, nodeBottomPosition.get(0).y);
                }
            }
            gtd.drawLine(nodeBottomPosition.get(0).x, nodeBottomPosition.get(0).y,
                    nodeBottomPosition.get(1).x, nodeBottomPosition.get(1).y);
        //未来视图，锚视图
        } else if (mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE) {
            // Starts at the connector start point, so the line runs at y = triangleHeight rather
            // than along the axis.
            gtd.drawLine(nodeBottomPosition.get(0).x, nodeBottomPosition.get(0).y,
                    nodeBottomPosition.get(0).x + stepWidth, nodeBottomPosition.get(0).y);
        }
    }

    /**
     * Order matters only for calculateBottomPositon, which refreshes markCoordinateY itself; each
     * step replaces its own list.
     */
    private void calculateNodeSize(TFFestivalNode node, Graphics2D g) {
        calculateFrameAreas(node);
        calculateContentPosition(g, node);
        calculateBottomPositon(node);
    }

    /**
     * Example: a 40 px wide image gives baseX = -20, so the image spans x -20 to 20; a flagged
     * lunar current-view node moves it to 10 to 50, any other flagged current-view node to -50 to
     * -10.
     */
    private void calculateFrameAreas(TFFestivalNode node) {
        frameAreas = new ArrayList<Area>();
        // Image 0's width and height are used whichever image is drawn.
        int baseX = -mImages[0].getWidth() / 2;
        if (isRelativeDraw) {
            baseX = 0;
        }

        int baseY = 0;
        Rectangle circleRec = new Rectangle(baseX, baseY, mImages[0].getWidth(), mImages[0].getHeight());
        if (node.isFlag() &&
                mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE) {
            if (node.getFestivals().getIsLunarFestival()) {
                circleRec = new Rectangle(baseX + 30, baseY, mImages[0].getWidth(), mImages[0].getHeight());
            } else {
                circleRec = new Rectangle(baseX - 30, baseY, mImages[0].getWidth(), mImages[0].getHeight());
            }
        }
        frameAreas.add(new Area(circleRec));
    }

    /**
     * Both points share x = 0, so the connector is vertical under the node's center.
     */
    private void calculateBottomPositon(OTimeAreaINode node) {
        nodeBottomPosition = new ArrayList<Point>();
        calculateMarkY();
        int lineStartX = 0;
        int lineStartY = triangleHeight;
        int lineEndX = lineStartX;
        // Converts the view-level mark y to node-local y; e.g. mark 540 and node y 120 give an end
        // y of 420.
        int lineEndY = markCoordinateY - node.getLocation().y;
        nodeBottomPosition.add(new Point(lineStartX, lineStartY));
        nodeBottomPosition.add(new Point(lineEndX, lineEndY));

    }

    /*
     * set mark Coordinate Y
     */
    private void calculateMarkY() {
        // Counts up from the view bottom by the time-axis block height and then down 20 px scaled;
        // e.g. viewHeight 600 and block height 80 give 600 - 80 + 20 = 540.
        markCoordinateY = viewHeight - (int) adapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").getHeight() + (int) (20 * this.animationScale);
    }

    /**
     * baseX and baseY are 0 in both draw modes, so text is always centered on the node's local x =
     * 0 even when the image is not.
     */
    private void calculateContentPosition(Graphics2D gtd, TFFestivalNode node) {
        nodeContentPosition = new HashMap<Integer, List<Point>>();
        nodeContent = new HashMap<Integer, List<String>>();
        int baseX = 0;
        if (isRelativeDraw) {
            baseX = 0;
        }
        int baseY = 0;
        String nodeTitle = node.getTitle() == null ? "" : node.getTitle();
        // Each part split at the ideographic comma becomes its own line; a null or empty title
        // gives one empty line.
        String[] titles = nodeTitle.split("、");
        List<Point> titlePoints = new ArrayList<Point>();
        List<String> titleContents = new ArrayList<String>();
        int titleX = 0, titleY = 0;
        for (int i = 0; i < titles.length; i++) {
            titleX = baseX - gtd.getFontMetrics(festivalFont).stringWidth(titles[i]) / 2;
            // The first line sits above the date line by 4/5 of the lunar font height plus the
            // festival descent, and each later part rises another 4/5 of the festival font height;
            // e.g. heights 15 and descent 3 give y = -15 for i = 0 and -27 for i = 1.
            titleY = baseY - gtd.getFontMetrics(lunarFont).getHeight() * 4 / 5 - gtd.getFontMetrics(festivalFont).getDescent() - gtd.getFontMetrics(festivalFont).getHeight() * 4 / 5 * i;
            // The same ±30 px shift as the image keeps each title centered over it.
            if (node.isFlag() &&
                    mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE) {
                if (node.getFestivals().getIsLunarFestival()) {
                    titleX = baseX - gtd.getFontMetrics(festivalFont).stringWidth(titles[i]) / 2 + 30;
                } else {
                    titleX = baseX - gtd.getFontMetrics(festivalFont).stringWidth(titles[i]) / 2 - 30;
                }
            }
            titlePoints.add(new Point(titleX, titleY));
            titleContents.add(titles[i]);
        }
        nodeContent.put(1, titleContents);
        nodeContentPosition.put(1, titlePoints);

        //每个阴历节日的日期确定
        SimpleDateFormat sdf = new SimpleDateFormat(adapter.getLocalString("TimeFlow_View_Festival_Format"));
        String strDate = "";
        String ftvDate = sdf.format(node.getFestivals().getDate());
        String LunarFtvDate = node.getFestivals().getChineseDate();
        // Lunar festivals show the Chinese calendar date, others the formatted date.
        if (node.getFestivals().getIsLunarFestival()) {
            strDate = LunarFtvDate;
        } else {
            strDate = ftvDate;
        }

        int lunarX = baseX - gtd.getFontMetrics(lunarFont).stringWidth(strDate) / 2;
        // The date baseline sits one lunar-font descent above y = 0, so its lowest glyph parts
        // reach the image top.
        int lunarY = baseY - gtd.getFontMetrics(lunarFont).getDescent();
        if (node.isFlag() &&
                mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE) {
            if (node.getFestivals().getIsLunarFestival()) {
                lunarX = baseX - gtd.getFontMetrics(lunarFont).stringWidth(strDate) / 2 + 30;
            } else {
                lunarX = baseX - gtd.getFontMetrics(lunarFont).stringWidth(strDate) / 2 - 30;
            }
        }
        List<Point> lunarPoints = new ArrayList<Point>();
        lunarPoints.add(new Point(lunarX, lunarY));
        List<String> lunarContents = new ArrayList<String>();
        lunarContents.add(strDate);
        nodeContent.put(2, lunarContents);
        nodeContentPosition.put(2, lunarPoints);
    }

    /**
     *
     * @param animationScale
     */
    @Override
    public void setAnimationScale(float animationScale) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     *
     * @param timeScale
     */
    public void setTimeScale(int timeScale) {
        // Takes effect on the next draw, when beginDraw compares it against the label limit.
        this.timeScale = timeScale;
    }

    /**
     *
     * @param viewHeight
     */
    public void setViewHeight(int viewHeight) {
        // Takes effect on the next draw, through calculateMarkY.
        this.viewHeight = viewHeight;
    }
}
