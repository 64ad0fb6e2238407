/*
 * Draws a festival node as an image, title lines, a date line and one dashed vertical line, with
 * every position derived from the node's location and the base y given at construction. draw
 * stores the relative-draw mode and translates the graphics to the node location unless drawing
 * relatively; beginDraw then stores the node, init picks fonts and fixed RGB colors and rebuilds
 * the layout lists, and the image, text and line are painted in that order. Title and date are
 * centered on the node's x and stacked above its y, while the image hangs below that point. Labels
 * are drawn at every time scale, and nothing is shifted by display type.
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
 *	专业版
 *	节日render
 */
public class TFFestivalRenderPro extends AbstractTAINodeRender {
    private static Logger logger = Logger.getLogger(TFFestivalRender.class);

    UIAdapterUtil adapter;
    private boolean isRelativeDraw = false;

    private transient List<Area> frameAreas;
    private transient Map<Integer, List<String>> nodeContent;
    private transient Map<Integer, List<Point>> nodeContentPosition;
    private Point location;
    private transient List<Point> nodeBottomPosition;
    private int triangleHeight = 30;
    private int lineLength = 60;
    /**
     * Y where the connector line ends.
     */
    private int mBaseY;
    private float animationScale = 1.0f;
    private Font festivalFont;
    private Color festivalFontColor;
    private Font lunarFont;
    private Color lunarFontColor;
    private Color lineColor;
    /**
     * Index 0 is the default image, 1 the Western one, 2 the one for a name-matched festival;
     * image 0's size sets the frame and line start for all three.
     */
    private BufferedImage[] mImages;
    private TFFestivalNode mNode;

    /**
     * baseY is kept for the connector end, and the images are loaded once here.
     */
    public TFFestivalRenderPro(int baseY){
        mBaseY=baseY;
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

    /**
     *
     * @param node 列表视图节点
     * @param g 画笔
     * @param isRelativeDraw 是否为相对底部中心位置绘制
     */
    @Override
    public void draw(OTimeAreaINode node, Graphics2D g, boolean isRelativeDraw) {
        // The translate here is undone afterwards so the caller's transform is restored even when
        // beginDraw throws InterruptedException.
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
            g.translate( -pt.x, -pt.y);
        }
    }

    /**
     * mNode must be set before init, because the layout methods read its location.
     */
    public void beginDraw(TFFestivalNode node, Graphics2D g) throws InterruptedException {
        mNode = node;
        init(g, node);
        drawNodeFrame(g);
        drawContentArea(g);
        drawLine(g);
    }

    private void init(Graphics2D g, TFFestivalNode node) {
        if (location != null) {
            node.setLocation(location.x, location.y);
        }
        setNodeSize(node);
        //设置content 字体
        Font font = adapter.getGlobalFont("DESCRIPTION_FONT_BOLD");
        g.setFont(font);
        calculateNodeSize(node, g);
    }

    /**
     * Titles use the bold description font and the date the small font; Western festivals get one
     * fixed RGB color set and all others a second one.
     */
    private void setNodeSize(TFFestivalNode node) {

        festivalFont = adapter.getGlobalFont("DESCRIPTION_FONT_BOLD");
        lunarFont = adapter.getGlobalFont("SMALL_FONT");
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

    private void drawNodeFrame(Graphics2D gtd) {
        //设置抗锯齿
        gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        try{
            int sli = 0;
            // A festival name matching the localized string overrides the Western/default choice.
            BufferedImage image = mNode.getFestivals().getIsWest() ? mImages[1] : mImages[0];
            if (mNode.getFestivals().getName().equals(adapter.getLocalString("TimeFlow_Festivals_dordeniaFestival"))) {
                image = mImages[2];
            }
            // On any exception only the message is printed and the image is skipped.
            gtd.drawImage(image, frameAreas.get(sli).getBounds().x, frameAreas.get(sli).getBounds().y, null);
        }catch(Exception e){
            System.out.print(e.getMessage());
        }

    }

    /**
     * calculateContentPosition always stores keys 1 and 2, so both loops run, drawing each trimmed
     * string at its baseline.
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
     * Draws a single dashed line, 4 px on and 2 px off, for every display type.
     */
    private void drawLine(Graphics2D gtd) {
        float[] arr = {4, 2};
        Stroke lineStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0F, arr, 0.0F);
        gtd.setStroke(lineStroke);
        gtd.setColor(lineColor);

        gtd.drawLine(nodeBottomPosition.get(0).x, nodeBottomPosition.get(0).y,
                        nodeBottomPosition.get(1).x, nodeBottomPosition.get(1).y);
    }

    private void calculateNodeSize(TFFestivalNode node, Graphics2D g) {
        calculateFrameAreas();
        calculateContentPosition(g, node);
        calculateBottomPositon(node);
    }

    /**
     * Example: a node at (200, 100) and a 40 px wide image give a rectangle from x 180 to 220
     * whose top is y 100.
     */
    private void calculateFrameAreas() {
        frameAreas = new ArrayList<Area>();
        int baseX = mNode.getLocation().x - mImages[0].getWidth() / 2;
        int baseY = mNode.getLocation().y;
        Rectangle circleRec = new Rectangle(baseX, baseY, mImages[0].getWidth(), mImages[0].getHeight());
        frameAreas.add(new Area(circleRec));
    }

    /**
     * Both points share the node's x, so the line is vertical.
     */
    private void calculateBottomPositon(OTimeAreaINode node) {
        nodeBottomPosition = new ArrayList<Point>();

        int lineStartX = mNode.getLocation().x;
        // Starts at the image bottom; a node at y 100 with a 40 px image starts the line at y 140
        // and ends it at mBaseY.
        int lineStartY = mNode.getLocation().y + mImages[0].getHeight();
        int lineEndX = lineStartX;
        int lineEndY = mBaseY;
        nodeBottomPosition.add(new Point(lineStartX, lineStartY));
        nodeBottomPosition.add(new Point(lineEndX, lineEndY));

    }

    private void calculateContentPosition(Graphics2D gtd, TFFestivalNode node) {
        nodeContentPosition = new HashMap<Integer, List<Point>>();
        nodeContent = new HashMap<Integer, List<String>>();
        int baseX = mNode.getLocation().x;
        int baseY = mNode.getLocation().y;

        String nodeTitle = node.getTitle() == null ? "" : node.getTitle();
        String[] titles = nodeTitle.split("、");
        List<Point> titlePoints = new ArrayList<Point>();
        List<String> titleContents = new ArrayList<String>();
        int titleX = 0, titleY = 0;
        for (int i = 0; i < titles.length; i++) {
            titleX = baseX - gtd.getFontMetrics(festivalFont).stringWidth(titles[i]) / 2;
            // Each later title part rises by 4/5 of the lunar font height, so parts split at the
            // ideographic comma stack upward.
            titleY = baseY - gtd.getFontMetrics(lunarFont).getHeight() * 4 / 5 - gtd.getFontMetrics(festivalFont).getDescent() - gtd.getFontMetrics(lunarFont).getHeight() * 4 / 5 * i;
            titleContents.add(titles[i]);
            titlePoints.add(new Point(titleX, titleY));
        }
        nodeContent.put(1, titleContents);
        nodeContentPosition.put(1, titlePoints);

        SimpleDateFormat sdf=new SimpleDateFormat(adapter.getLocalString("TimeFlow_View_Festival_Format"));
        // The choice follows the Western flag: Western festivals show the formatted date, all
        // others the Chinese calendar date.
        String strDate =  node.getFestivals().getIsWest() ? sdf.format(node.getFestivals().getDate()) : node.getFestivals().getChineseDate() ;

        int lunarX = baseX - gtd.getFontMetrics(lunarFont).stringWidth(strDate) / 2;
        // The date baseline sits one lunar-font descent above the node's y.
        int lunarY = baseY  - gtd.getFontMetrics(lunarFont).getDescent() ;
        List<Point> lunarPoints = new ArrayList<Point>();
        lunarPoints.add(new Point(lunarX, lunarY));
        List<String> lunarContents = new ArrayList<String>();
        lunarContents.add(strDate);
        nodeContent.put(2, lunarContents);
        nodeContentPosition.put(2, lunarPoints);
    }

    @Override
    public void setAnimationScale(float animationScale) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
