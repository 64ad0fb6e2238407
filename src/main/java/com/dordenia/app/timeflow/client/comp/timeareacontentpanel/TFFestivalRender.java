/*
 * Draws one festival node on the time axis: an icon, a title line, a date line and dashed
 * connector lines. Layout is worked out around the origin (0,0). When the draw is not relative,
 * draw moves the graphics origin to the node's location first and moves it back afterwards. Each
 * call to beginDraw rebuilds the shared list fields in init before the drawing methods read them,
 * so layout must always run before drawing. For a flagged node in the current view, the icon and
 * text shift 30 px right for lunar festivals and 30 px left otherwise, and a short horizontal line
 * connects them back to the origin.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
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
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;

public class TFFestivalRender extends AbstractTAINodeRender {

    /**
     * Receives errors raised while drawing the festival icon.
     */
    private static Logger logger = Logger.getLogger(TFFestivalRender.class);
    UIAdapterUtil adapter;

    /**
     * Set by draw before layout runs; in relative mode the icon's left edge sits at x 0 instead of
     * being centred on it.
     */
    private boolean isRelativeDraw = false;
    private transient List<Area> frameAreas;
    private transient List<String> nodeContent;
    private transient List<Point> nodeContentPosition;
    private Point location;
    private transient List<Point> nodeBottomPosition;
    /**
     * Y offset below the origin where the vertical dashed line starts.
     */
    private int triangleHeight = 30;
    /**
     * Axis mark y in view coordinates, recomputed by calculateMarkY on each layout.
     */
    private int markCoordinateY = 0;
    private int lineLength = 60;
    private int timeScale;
    private int viewHeight;
    /**
     * Scales the 20 px offset in calculateMarkY; nothing shown changes it from 1.0.
     */
    private float animationScale = 1.0f;
    private Font festivalFont;
    private Color festivalFontColor;
    private Font lunarFont;
    private Color lunarFontColor;
    private Color lineColor;
    /**
     * Index 1 is used for western festivals, index 2 for the festival whose name matches a
     * localized string, and index 0 otherwise; layout sizes always come from index 0.
     */
    private BufferedImage[] mImages;
    private TFFestivalNode mNode;
    /**
     * Length of the horizontal line drawn for future anchor nodes.
     */
    private int stepWidth = 70;

    /**
     * viewHeight feeds the axis mark position and timeScale decides whether text is drawn; both
     * stay fixed for the instance, and the images are loaded once here.
     */
    public TFFestivalRender(int viewHeight, int timeScale) {
        this.viewHeight = viewHeight;
        this.timeScale = timeScale;
        loadRes();
    }

    private void loadRes() {
        adapter = UIAdapterUtil.getInstance();
        loadImages();
    }

    private void loadImages() {
        mImages = new BufferedImage[3];
        // calculateFrameAreas reads the width and height of mImages[0], so a missing image there
        // fails during layout.
        mImages[0] = (BufferedImage) adapter.getLocalImage(String.format("/timeflow/content/festivals/ChinaDay.png", 1));
        mImages[1] = (BufferedImage) adapter.getLocalImage(String.format("/timeflow/content/festivals/WestDay.png", 2));
        mImages[2] = (BufferedImage) adapter.getLocalImage(String.format("/timeflow/content/festivals/dordeniaDay.png", 3));
    }

    @Override
    public void draw(OTimeAreaINode node, Graphics2D g, boolean isRelativeDraw) {
        // The same point is used to undo the translation, so the graphics transform is restored
        // after drawing.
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
     * Stores the node for the helpers, computes layout, then draws the icon, the text if the scale
     * allows, and the lines.
     */
    public void beginDraw(TFFestivalNode node, Graphics2D g) throws InterruptedException {
        mNode = node;
        init(g, node);
        drawNodeFrame(g);
        
        // text content is only drawn at fine enough time scales
        if (timeScale <= 312480) {
            drawContentArea(g);
        }
        drawLine(node, g);
    }

    private void init(Graphics2D g, TFFestivalNode node) {
        // A non-null location overrides the node's position before layout; calculateBottomPositon
        // reads the node's y.
        if (location != null) {
            node.setLocation(location.x, location.y);
        }
        // Must run before calculateNodeSize, because text positions are measured with festivalFont
        // and lunarFont.
        setNodeSize(node);
        Font font = adapter.getGlobalFont("DESCRIPTION_FONT_BOLD");
        g.setFont(font);
        calculateNodeSize(node, g);
    }

    private void setNodeSize(TFFestivalNode node) {
        festivalFont = adapter.getGlobalFont("SMALL_FONT");
        lunarFont = adapter.getGlobalFont("SMALL_FONT");

        // Western festivals get a blue palette and all others a red and orange one, matching the
        // icon choice in drawNodeFrame.
        if (node.getFestivals().getIsWest()) {
            festivalFontColor = new Color(19, 118, 196);
            lunarFontColor = new Color(42, 147, 231);
            lineColor = new Color(90, 181, 254);
        } else {
            festivalFontColor = new Color(170, 20, 0);
            lunarFontColor = new Color(255, 20, 0);
            lineColor = new Color(238, 129, 13);
        }

    }

    /**
     * If choosing or drawing the image throws, for example on a null festival name, the error is
     * logged and only the icon is skipped; text and lines still draw.
     */
    private void drawNodeFrame(Graphics2D gtd) {
        gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // draw shape
        try {
            BufferedImage _image = mNode.getFestivals().getIsWest() ? mImages[1] : mImages[0];
            if (mNode.getFestivals().getName().equals(adapter.getLocalString("TimeFlow_Festivals_dordeniaFestival"))) {
                _image = mImages[2];
            }
            gtd.drawImage(_image, frameAreas.get(0).getBounds().x, frameAreas.get(0).getBounds().y, null);
        } catch (Exception e) {
            logger.error("Failed to draw festival icon", e);
        }
    }

    private void drawContentArea(Graphics2D gtd) {
        // calculateContentPosition adds exactly two entries, so both the title and the date are
        // drawn.
        if (nodeContent.size() >= 1) {
            gtd.setFont(festivalFont);
            gtd.setColor(festivalFontColor);
            gtd.drawString(nodeContent.get(0).trim(), nodeContentPosition.get(0).x, nodeContentPosition.get(0).y);
        }
        if (nodeContent.size() >= 2) {
            gtd.setFont(lunarFont);
            gtd.setColor(lunarFontColor);
            gtd.drawString(nodeContent.get(1).trim(), nodeContentPosition.get(1).x, nodeContentPosition.get(1).y);
        }
    }

    private void drawLine(TFFestivalNode node, Graphics2D gtd) {
        float[] dashArray = {4, 2};
        // A 1 px dashed stroke with 4 px on and 2 px off.
        Stroke lineStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, dashArray, 0f);

        gtd.setStroke(lineStroke);
        gtd.setColor(lineColor);
        // Current-view nodes get a vertical line from (0, 30) down to the axis mark; flagged ones
        // also get a 30 px connector toward the shifted icon. Future anchor nodes get only a
        // horizontal line; any other display type draws no line.
        if (mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE) {
            if (node.isFlag() && mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE) {
                if (node.getFestivals().getIsLunarFestival()) {
                    gtd.drawLine(nodeBottomPosition.get(0).x, nodeBottomPosition.get(0).y, nodeBottomPosition.get(0).x + 30, nodeBottomPosition.get(0).y);
                } else {
                    gtd.drawLine(nodeBottomPosition.get(0).x - 30, nodeBottomPosition.get(0).y, nodeBottomPosition.get(0).x, nodeBottomPosition.get(0).y);
                }
            }
            gtd.drawLine(nodeBottomPosition.get(0).x, nodeBottomPosition.get(0).y, nodeBottomPosition.get(1).x, nodeBottomPosition.get(1).y);
        } else if (mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE) {
            gtd.drawLine(nodeBottomPosition.get(0).x, nodeBottomPosition.get(0).y, nodeBottomPosition.get(0).x + stepWidth, nodeBottomPosition.get(0).y);
        }

    }

    /**
     * Each step replaces its list, so no layout from an earlier node remains.
     */
    private void calculateNodeSize(TFFestivalNode node, Graphics2D g) {
        calculateFrameAreas(node);
        calculateContentPosition(g, node);
        calculateBottomPositon(node);
    }

    private void calculateFrameAreas(TFFestivalNode node) {
        frameAreas = new ArrayList<Area>();
        // Centres the icon on x 0: with an image 40 wide, baseX is -20 and the icon spans -20 to
        // 20.
        int baseX = 0 - mImages[0].getWidth() / 2;
        if (isRelativeDraw) {
            baseX = 0;
        }

        int baseY = 0;
        Rectangle circleRec = new Rectangle(baseX, baseY, mImages[0].getWidth(), mImages[0].getHeight());
        // Uses the same ±30 shift as the text positions and the connector line in drawLine.
        if (node.isFlag() && mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE) {
            if (node.getFestivals().getIsLunarFestival()) {
                circleRec = new Rectangle(baseX + 30, baseY, mImages[0].getWidth(), mImages[0].getHeight());
            } else {
                circleRec = new Rectangle(baseX - 30, baseY, mImages[0].getWidth(), mImages[0].getHeight());
            }
        }
         frameAreas.add(new Area(circleRec));
    }

    private void calculateBottomPositon(OTimeAreaINode node) {
        nodeBottomPosition = new ArrayList<Point>();
        calculateMarkY();
        int lineStartX = 0;
        int lineStartY = triangleHeight;
        int lineEndX = lineStartX;
        // Converts the axis mark to node-relative y. With viewHeight 600, axis block height 80 and
        // scale 1, the mark is 540; a node at y 100 gives an end y of 440.
        int lineEndY = markCoordinateY - node.getLocation().y;
        nodeBottomPosition.add(new Point(lineStartX, lineStartY));
        nodeBottomPosition.add(new Point(lineEndX, lineEndY));
    }

    private void calculateMarkY() {
        markCoordinateY = viewHeight - (int) adapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").getHeight()
                + (int) (20 * animationScale);

    }

    private void calculateContentPosition(Graphics2D gtd, TFFestivalNode node) {
        nodeContentPosition = new ArrayList<Point>();
        nodeContent = new ArrayList<String>();

        // Text is centred on x 0 in both modes, unlike the icon.
        int baseX = 0;
        if (isRelativeDraw) {
            baseX = 0;
        }

        int baseY = 0;

        String nodeTitle = node.getTitle() == null ? "" : node.getTitle();
        int titleX = baseX - gtd.getFontMetrics(festivalFont).stringWidth(nodeTitle) / 2;
        // The title baseline sits above the origin by half of each font's height; with both
        // heights 16, titleY is -16.
        int titleY = baseY - gtd.getFontMetrics(festivalFont).getHeight() / 2 - gtd.getFontMetrics((lunarFont)).getHeight() / 2;
        if (node.isFlag() && mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE) {
            if (node.getFestivals().getIsLunarFestival()) {
                titleX = baseX - gtd.getFontMetrics(festivalFont).stringWidth(nodeTitle) / 2 + 30;
            } else {
                titleX = baseX - gtd.getFontMetrics(festivalFont).stringWidth(nodeTitle) / 2 - 30;
            }
        }

        nodeContent.add(nodeTitle);
        nodeContentPosition.add(new Point(titleX, titleY));

        SimpleDateFormat sdf = new SimpleDateFormat(adapter.getLocalString("TimeFlow_View_Festival_Format"));
        String strDate = "";
        // The date is formatted with a localized pattern, but lunar festivals show the Chinese
        // date string instead.
        String ftvDate = sdf.format(node.getFestivals().getDate());
        String LunarFtvDate = node.getFestivals().getChineseDate();
        if (node.getFestivals().getIsLunarFestival()) {
            strDate = LunarFtvDate;
        } else {
            strDate = ftvDate;
        }
        int lunarX = baseX - gtd.getFontMetrics(lunarFont).stringWidth(strDate) / 2;
        // With a lunar font height of 15, the date baseline is at -5, below the title.
        int lunarY = baseY - gtd.getFontMetrics(lunarFont).getHeight() / 3;
        if (node.isFlag() && mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE) {
            if (node.getFestivals().getIsLunarFestival()) {
                lunarX = baseX - gtd.getFontMetrics(lunarFont).stringWidth(strDate) / 2 + 30;
            } else {
                lunarX = baseX - gtd.getFontMetrics(lunarFont).stringWidth(strDate) / 2 - 30;
            }
        }
        nodeContent.add(strDate);
        nodeContentPosition.add(new Point(lunarX, lunarY));
    }

    @Override
    public void setAnimationScale(float animationScale) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
