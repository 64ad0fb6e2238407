/*
 * Draws a festival node in absolute coordinates: the icon, title, date and line positions are all
 * computed from the node's location, so the graphics origin is never translated. The icon is
 * centred horizontally on the node's x with its top at the node's y, and the title and date sit
 * above it. A dashed vertical line runs from the icon's bottom to the fixed y given to the
 * constructor. Text is always drawn, there are no shifted or display-type variants, and the date
 * format is chosen by the western flag. Each beginDraw rebuilds the list fields in init before the
 * draw methods read them.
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

public class TFFestivalRenderPro extends AbstractTAINodeRender {

    private static Logger logger = Logger.getLogger(TFFestivalRender.class);
    UIAdapterUtil adapter;

    private boolean isRelativeDraw = false;
    private transient List<Area> frameAreas;
    private transient List<String> nodeContent;
    private transient List<Point> nodeContentPosition;
    private Point location;
    private transient List<Point> nodeBottomPosition;
    private int triangleHeight = 30;
    private int lineLength = 60;
    /**
     * Y where the vertical line ends, fixed for the instance.
     */
    private int mBaseY;
    private float animationScale = 1.0f;
    private Font festivalFont;
    private Color festivalFontColor;
    private Font lunarFont;
    private Color lunarFontColor;
    private Color lineColor;
    private BufferedImage[] mImages;
    private TFFestivalNode mNode;

    public TFFestivalRenderPro(int baseY) {
        mBaseY = baseY;
        // Loads the three icons once; index 0 also supplies the layout size for all of them.
        loadRes();
    }

    private void loadRes() {
        adapter = UIAdapterUtil.getInstance();
        loadImages();
    }

    private void loadImages() {
        mImages = new BufferedImage[3];
        mImages[0] = (BufferedImage) adapter.getLocalImage(String.format("/timeflow/content/festivals/ChinaDay.png", 1));
        mImages[1] = (BufferedImage) adapter.getLocalImage(String.format("/timeflow/content/festivals/WestDay.png", 2));
        mImages[2] = (BufferedImage) adapter.getLocalImage(String.format("/timeflow/content/festivals/dordeniaDay.png", 3));
    }

    @Override
    public void draw(OTimeAreaINode node, Graphics2D g, boolean isRelativeDraw) {
        // The icon, text and line positions already hold the node location, so the origin stays.
        this.isRelativeDraw = isRelativeDraw;
        try {
            beginDraw((TFFestivalNode) node, g);
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(TFFestivalRender.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Layout in init must come first because the draw methods read the lists it builds.
     */
    public void beginDraw(TFFestivalNode node, Graphics2D g) throws InterruptedException {
        mNode = node;
        init(g, node);

        drawNodeFrame(g);
        drawContentArea(g);
        drawLine(g);
    }

    private void init(Graphics2D g, TFFestivalNode node) {
        // A non-null location replaces the node's position, which all the layout methods read.
        if (location != null) {
            node.setLocation(location.x, location.y);
        }
        setNodeSize(node);
        Font font = adapter.getGlobalFont("DESCRIPTION_FONT_BOLD");
        g.setFont(font);
        calculateNodeSize(node, g);
    }

    private void setNodeSize(TFFestivalNode node) {
        // The title uses a bold font and the date a small one, so the title is measured with its
        // own metrics.
        festivalFont = adapter.getGlobalFont("DESCRIPTION_FONT_BOLD");
        lunarFont = adapter.getGlobalFont("SMALL_FONT");

        // The palette follows the western flag, which also picks the icon and the date format.
        if (node.getFestivals().getIsWest()) {
            festivalFontColor = new Color(19, 118, 196);
            lunarFontColor = new Color(103, 180, 242);
            lineColor = new Color(90, 181, 254);
        } else {
            festivalFontColor = new Color(190, 20, 0);
            lunarFontColor = new Color(170, 20, 0);
            lineColor = new Color(238, 129, 13);
        }

    }

    /**
     * On any exception the message goes to standard output and only the icon is skipped.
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
            System.out.print(e.getMessage());
        }
    }

    private void drawContentArea(Graphics2D gtd) {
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

    /**
     * Draws one dashed line for every node, with no display-type branches.
     */
    private void drawLine(Graphics2D gtd) {
        float[] dashArray = {4, 2};
        Stroke lineStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, dashArray, 0f);

        gtd.setStroke(lineStroke);
        gtd.setColor(lineColor);
        gtd.drawLine(nodeBottomPosition.get(0).x, nodeBottomPosition.get(0).y, nodeBottomPosition.get(1).x, nodeBottomPosition.get(1).y);

    }

    private void calculateNodeSize(TFFestivalNode node, Graphics2D g) {
        calculateFrameAreas();
        calculateContentPosition(g, node);
        calculateBottomPositon(node);
    }

    /**
     * For a node at (200, 100) with an icon 40 wide, the rectangle starts at (180, 100).
     */
    private void calculateFrameAreas() {
        frameAreas = new ArrayList<Area>();
        int baseX = mNode.getLocation().x - mImages[0].getWidth() / 2;
        int baseY = mNode.getLocation().y;
        Rectangle circleRec = new Rectangle(baseX, baseY, mImages[0].getWidth(), mImages[0].getHeight());
        frameAreas.add(new Area(circleRec));
    }

    private void calculateBottomPositon(OTimeAreaINode node) {
        nodeBottomPosition = new ArrayList<Point>();
        int lineStartX = mNode.getLocation().x;
        // The line starts at the icon's bottom edge: with the node y at 100 and an icon 40 tall, y
        // is 140, and it ends at mBaseY.
        int lineStartY = mNode.getLocation().y + mImages[0].getHeight();
        int lineEndX = lineStartX;
        int lineEndY = mBaseY;
        nodeBottomPosition.add(new Point(lineStartX, lineStartY));
        nodeBottomPosition.add(new Point(lineEndX, lineEndY));
    }

    private void calculateContentPosition(Graphics2D gtd, TFFestivalNode node) {
        nodeContentPosition = new ArrayList<Point>();
        nodeContent = new ArrayList<String>();

        int baseX = mNode.getLocation().x;
        int baseY = mNode.getLocation().y;

        String nodeTitle = node.getTitle() == null ? "" : node.getTitle();
        int titleX = baseX - gtd.getFontMetrics(festivalFont).stringWidth(nodeTitle) / 2;
        // The title baseline is raised by half the title height plus the full date height; with
        // heights 18 and 14 and node y 100, this gives 77, above the date.
        int titleY = baseY - gtd.getFontMetrics(festivalFont).getHeight() / 2 - gtd.getFontMetrics((lunarFont)).getHeight();

        nodeContent.add(nodeTitle);
        nodeContentPosition.add(new Point(titleX, titleY));

        SimpleDateFormat sdf = new SimpleDateFormat(adapter.getLocalString("TimeFlow_View_Festival_Format"));
        // Western festivals show the localized Gregorian format, and all others show the Chinese
        // date string.
        String strDate = node.getFestivals().getIsWest() ? sdf.format(node.getFestivals().getDate()) : node.getFestivals().getChineseDate();
        int lunarX = baseX - gtd.getFontMetrics(lunarFont).stringWidth(strDate) / 2;
        // With a date font height of 14 and node y 100, the baseline is 93, just above the icon's
        // top.
        int lunarY = baseY - gtd.getFontMetrics(lunarFont).getHeight() / 2;

        nodeContent.add(strDate);
        nodeContentPosition.add(new Point(lunarX, lunarY));
    }

    @Override
    public void setAnimationScale(float animationScale) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
