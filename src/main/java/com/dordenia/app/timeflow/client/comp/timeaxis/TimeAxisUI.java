/*
 * Paints a two-part time axis component with Swing: an upper ruler over the model's slide range
 * across the top 40% of the height, and a lower band with a shaped background, a ruler over the
 * model's view range, two sandglass images with partly filled pipes and a marker for the present
 * time. update saves the font, colour and antialias hint, draws the upper ruler, then the lower
 * band, then the reset marker, and restores them. Both rulers share drawTimeRuler, which steps a
 * Calendar through long and short ticks and hands each tick to a label routine picked by the
 * model's granularity. Horizontal positions come from minute differences times a pixels-per-minute
 * density. Dates, ranges and fill percentages are read from comp's model on each paint, while the
 * instance caches only colours, fonts and images.
 */
package com.dordenia.app.timeflow.client.comp.timeaxis;

import com.dordenia.app.timeflow.client.comp.timescale.TimeGranularity;
import com.dordenia.framework.common.date.LunarTools;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * User interface for TimeAxis
 * 时间轴UI
 */
public class TimeAxisUI extends BasicPanelUI {
    
    /** 时间轴上部分所占比例 */
    private static final double UP_AXIS_HEIGHT_RATIO = 0.4;
    
    /** 下部分时间轴所处位置 */
    private static final double DOWN_AXIS_LOCATION_RATIO = 0.7;
    
    /** UI适配工具类 */
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    
    /** 时间轴 */
    private TimeAxis comp;
    
    /** 下部背景图形对应的弧度长度 */
    private int arcLen;
    
    /** 背景颜色 */
    private Color bgColor;
    
    private BufferedImage[] curImages;
    
    /** 显示面板标注颜色 */
    private static Color defaultLunarColor;
    private static Color defaultUpColor;
    private static Color defaultDownColor;
    
    /** 未来 */
    private static String futurePeriod = adapter.getLocalString("TimeFlow_View_Label_Future");
    
    /** 下部时间轴两侧沙漏上方文字的边距 */
    private int space;
    
    /** 文本距图标的间距 */
    private static int gap = 2;
    
    /** 字体颜色 */
    private Color blue;
    private Color black;
    private Color white;
    private Color red;
    
    /** 时间轴的刻度字体格式 */
    private Stroke stroke;
    private String formatMMdd = "MM/dd";
    private String formatMM = "MM";
    private String formatdd = "dd";
    private String formatHHmm = "HH:mm";
    private String formatyyyy = "yyyy";
    private String formatyyyyMMdd = "yyyy-MM-dd";
    
    /** 刻度字体 */
    private Font textFont;
    private Font boldTextFont;
    
    /** 农历初一 */
    private static String ChuYi = "初一";
    
    /** 刻度线的长短 */
    private int longScaleHeight = 10;
    /**
     * Ticks grow upward from the baseline, long ones 10 px and short ones 5 px; drawTimeRuler
     * anchors every label 1 px above the top of a long tick, whatever the tick size.
     */
    private int shortScaleHeight = 5;
    
    /** 沙漏图片 */
    private BufferedImage sandglassLeftBase;
    private BufferedImage sandglassLeftTop;
    private BufferedImage sandglassRightBase;
    private BufferedImage sandglassRightTop;
    
    // color 颜色
    private static final Color COLOR_TA_BORDER_LINE = new Color(0, 0, 0);
    private static final Color COLOR_TA_DISABLE = new Color(0, 0, 210);
    private static final Color COLOR_TA_PAST = new Color(16, 69, 161);
    private static final Color COLOR_TA_FUTURE = new Color(200, 215, 246);
    private static final Color COLOR_TA_PAST_IN_WINDOW = new Color(0, 255, 255);
    private static final Color COLOR_TA_FUTURE_IN_WINDOW = new Color(255, 255, 255);
    private static final Color COLOR_TA_SEPERATE_LINE = new Color(88, 220, 254);
    private static final Color COLOR_TA_FONT = new Color(0, 0, 0);
    private static final Color COLOR_TA_FONT_BOLD = new Color(0, 0, 0);
    private static final Color COLOR_TA_SANDGLASS = new Color(180, 20, 74);
    private static final Color COLOR_TA_SANDGLASS_FONT = new Color(0, 0, 0);
    /**
     * Fills the left pipe, and the right pipe when the model has a period end; COLOR_TA_FUTURE
     * fills the right pipe when that end is null.
     */
    private static final Color COLOR_TA_LIQUID = new Color(16, 69, 161);
    private static final Color COLOR_TA_LIQUID_BOTTOM = new Color(155, 155, 155);
    private static final Color COLOR_TA_EMPTY = new Color(255, 255, 255);
    private static final Color COLOR_TA_INFO_FONT = new Color(0, 0, 0);
    private static final Color COLOR_TA_INFO_FONT_BOLD = new Color(0, 0, 0);
    private static final Color COLOR_TA_INFO_BASE_LINE = new Color(0, 0, 0);
    private static final Color COLOR_TA_BOLD_FONT = new Color(0, 0, 255);
    private static Color PICKERPANEL_BACKGROUND_COLOR = new Color(249, 249, 249);
    private static Color PICKERPANEL_MIDDLE_BLOCK_FCOLOR = new Color(220, 220, 220);
    private static Color PICKERPANEL_BORDER_FCOLOR = new Color(217, 217, 217);
    private static Color PICKERPANEL_BORDER_SCOLOR = new Color(203, 203, 203);
    
    /** 中间滑块的矩形边框线宽 */
    private int middleLineStroke = 2;
    /** 中间时间块的矩形边框线宽 */
    private int blockStroke = 2;
    /** 中间时间块的外面的矩形边框线宽 */
    private int middleLineOutStroke = 2;
    
    /**
     * drawReset uses currentBall and currentBubble when the model's current date is within 4
     * minutes of the clock, and the normal pair otherwise; normalBall also marks the present time
     * on the lower pipe.
     */
    private BufferedImage currentBubble = null;
    private BufferedImage normalBubble = null;
    private BufferedImage currentBall = null;
    private BufferedImage normalBall = null;
    
    /**
     * Text drawn inside the bubble: resetText when the model date is away from now, currentText
     * when it matches within 4 minutes.
     */
    private String resetText = "复位";
    private String currentText = "当前";
    
    /**
     * Swing's look-and-feel machinery calls this static factory; each component gets its own
     * instance because the UI keeps that component in comp.
     */
    public static ComponentUI createUI(JComponent c) {

        return new TimeAxisUI(c);
    }

    /**
     * Caches everything painting needs that does not come from the model: adapter colours and
     * fonts, a 1 px stroke, and the ball, bubble and sandglass images.
     */
    public TimeAxisUI(JComponent component) {
        
        // The cast requires a TimeAxis, otherwise ClassCastException; every drawing method reads
        // its dates and percentages through comp's model.
        comp = (TimeAxis)component;
        // bgColor fills the whole lower part and is also the end colour of the lower background
        // gradient.
        bgColor = new Color(87, 128, 148);
        // defaultDownColor and defaultUpColor are static, so constructing any instance reassigns
        // them for all instances.
        defaultDownColor = adapter.getGlobalColor("WHITE");
        defaultUpColor = adapter.getGlobalColor("BACKGROUND_BLUE");
        black = adapter.getGlobalColor("BLACK");
        white = adapter.getGlobalColor("WHITE");
        blue = adapter.getGlobalColor("DARK_BLUE");
        red = Color.RED;
        stroke = new BasicStroke(1.0F);
        textFont  = adapter.getGlobalFont("SMALL_FONT");
        boldTextFont = adapter.getGlobalFont("SMALL_FONT_BOLD");
        curImages = new BufferedImage[19];
        // Cast to BufferedImage because the layout code calls the observer-free getWidth and
        // getHeight; an image of another class would throw ClassCastException here.
        currentBall = (BufferedImage) adapter.getLocalImage("/timeflow/content/axis/now_normal.png");
        normalBall = (BufferedImage) adapter.getLocalImage("/timeflow/content/axis/now_tile_normal.png");
        // The left sandglass width is the margin on both sides of the lower ruler, and its height
        // sets the pipe thickness in drawSandglassAndPipeline.
        sandglassRightBase = (BufferedImage) adapter.getLocalImage("/timeflow/content/axis/sandglass_right_base.png");
        sandglassRightTop = (BufferedImage) adapter.getLocalImage("/timeflow/content/axis/sandglass_right_top.png");
        sandglassLeftBase = (BufferedImage) adapter.getLocalImage("/timeflow/content/axis/sandglass_left_base.png");
        sandglassLeftTop = (BufferedImage) adapter.getLocalImage("/timeflow/content/axis/sandglass_left_top.png");
        currentBubble = (BufferedImage) adapter.getLocalImage("/timeflow/content/axis/time_tip_current.png");
        normalBubble = (BufferedImage) adapter.getLocalImage("/timeflow/content/axis/time_tip_other0.png");
    }

    /**
     * Order matters: the lower band's background fill covers the lower part before its ruler and
     * sandglasses are drawn, and the reset marker comes last so its ball, which straddles the
     * boundary between the two parts, stays on top.
     */
    public void update(Graphics g, JComponent c) {

        // BasicPanelUI.update fills the background when the component is opaque and then calls
        // paint, so the axis is drawn over that base layer.
        super.update(g, c);
        Graphics2D g2d = (Graphics2D)g;
        Font font = g2d.getFont();
        Color color = g2d.getColor();
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        drawUpAxis(g2d);
        drawDownAxis(g2d);
        drawReset(g2d);
        
        // Restores the caller's colour, font and antialias hint; composites are restored inside
        // each method, and the GradientPaint set in drawDownBackground is replaced by later
        // setColor calls.
        g2d.setColor(color);
        g2d.setFont(font);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
    
    /**
     * 描绘时间轴上面的时间轴
     * @param g2d
     */
    private void drawUpAxis(Graphics2D g2d) {

        // Upper band is 40% of the height, truncated: a 101 px component gives 40.4 and a band of
        // 40 px.
        Double tHeight = comp.getHeight() * UP_AXIS_HEIGHT_RATIO;
        int upHeight = tHeight.intValue();
        int upWidth = comp.getWidth();
        Rectangle r = new Rectangle(0, 0, upWidth, upHeight);
        // Type 1 selects the slide range and blue ticks; the ruler's baseline lies on the upper
        // band's bottom edge.
        drawTimeRuler(g2d, r, 1);
    }
    
    /**
     * 描绘下面的时间轴
     * @param g2d
     */
    private void drawDownAxis(Graphics2D g2d) {

        // 下部时间轴高度
        Double upHeight = comp.getHeight() * UP_AXIS_HEIGHT_RATIO;
        // Example: height 100 gives upHeight 40, downHeight 60 and lineHeight 42, so the ruler
        // rectangle spans y 40 to 82 and inset by one sandglass width on each side; its baseline y
        // 82 is also the line the sandglasses and pipes are centred on.
        int downHeight = comp.getHeight() - upHeight.intValue();
        
        // 时间轴高度
        int lineHeight = (int)(downHeight * DOWN_AXIS_LOCATION_RATIO);
        
        // 左右两边都需要空出一个沙漏图片区域
        int x = sandglassLeftBase.getWidth();
        
        // 时间轴宽度
        int downWidth = comp.getWidth() - sandglassLeftBase.getWidth() * 2;
        // 时间轴边框
        Rectangle r = new Rectangle(x, upHeight.intValue(), downWidth, lineHeight);
       
        // 绘制背景
        drawDownBackground(g2d);
        
        // 绘制时间轴
        drawTimeRuler(g2d, r, 0);
        
        // 描绘下部时间轴两边的沙漏和管道
        drawSandglassAndPipeline(g2d, upHeight.intValue() + lineHeight);
    }
    
    /**
     * 绘制下部时间轴两边的沙漏和管道
     * 
     * @param g2d
     * @param lineY
     */
    private void drawSandglassAndPipeline(Graphics2D g2d, int lineY) {
        
        // lineY is the lower ruler's baseline; sandglasses and pipes are centred on it vertically,
        // shifted down by halfStroke (1 px).
        int width = comp.getWidth();
        int height = comp.getHeight();
        
        // 液体区域与沙漏图片的上下间距
        int tGap = 2;
        
        // 描绘沙漏颜色
        int liquidWidth = sandglassLeftBase.getWidth();
        // Pipe height is the sandglass image height minus 2 px at top and bottom: a 24 px image
        // gives a 20 px pipe and a rounding term liquidHeight / 2 of 10.
        int liquidHeight = sandglassLeftBase.getHeight() - tGap * 2;
        int halfStroke = 1;
        
        // Left pipe outline: a strip from x 0 to liquidWidth - liquidHeight / 2, closed on the
        // right by a cubic curve whose control points reach x liquidWidth, giving a rounded end,
        // then back along the bottom edge to x 0.
        GeneralPath leftPath = new GeneralPath();
        leftPath.moveTo(0, lineY - liquidHeight / 2 + halfStroke);
        leftPath.lineTo(liquidWidth - liquidHeight / 2,
                lineY - liquidHeight / 2 + halfStroke);
        leftPath.curveTo(liquidWidth,
                lineY - liquidHeight / 2 + halfStroke,
                liquidWidth,
                lineY + liquidHeight / 2 + halfStroke,
                liquidWidth - liquidHeight / 2,
                lineY + liquidHeight / 2 + halfStroke);
        leftPath.lineTo(0, lineY + liquidHeight / 2 + halfStroke);
        leftPath.closePath();
        
        Area leftSandArea = new Area(leftPath);
        // Bounds width is read before the subtraction below shrinks the area; it is used later as
        // a margin when placing the present-time ball.
        int leftBoundsWidth = leftSandArea.getBounds().width;
        // Everything right of x is removed, so the fraction kept is 1 - leftFullPercent. Example:
        // bounds x 0, width 40 and leftFullPercent 0.25 give x 30 and a remaining strip 30 px
        // wide.
        int x = (int)(leftSandArea.getBounds().x + leftSandArea.getBounds().width
                * (1 - comp.getModel().getLeftFullPercent()));
        // The subtracted rectangle is as tall as the sandglass image, covering the whole pipe
        // height, and as wide as the image, reaching past the pipe's right end.
        Area leftSubArea = new Area(new Rectangle(x,
                lineY - sandglassLeftBase.getHeight() / 2 + halfStroke,
                sandglassLeftBase.getWidth(),
                sandglassLeftBase.getHeight()));
        leftSandArea.subtract(leftSubArea);

        // 右边
        liquidWidth = sandglassRightBase.getWidth();
        liquidHeight = sandglassRightBase.getHeight() - tGap * 2;
        
        // Right pipe mirrors the left one against the component's right edge, its rounded end
        // facing inward near width - liquidWidth.
        GeneralPath rightPath = new GeneralPath();
        rightPath.moveTo(width,
                lineY - liquidHeight / 2 + halfStroke);
        rightPath.lineTo(width - liquidWidth + liquidHeight / 2,
                lineY - liquidHeight / 2 + halfStroke);
        rightPath.curveTo(width - liquidWidth,
                lineY - liquidHeight / 2 + halfStroke,
                width - liquidWidth,
                lineY + liquidHeight / 2 + halfStroke,
                width - liquidWidth + liquidHeight / 2,
                lineY + liquidHeight / 2 + halfStroke);
        rightPath.lineTo(width, lineY + liquidHeight / 2 + halfStroke);
        rightPath.closePath();
        
        Area rightSandArea = new Area(rightPath);
        int rightBoundsWidth = rightSandArea.getBounds().width;
        // Width of the part kept at the outer edge, again 1 - rightFullPercent of the bounds.
        // Example: bounds width 40 and rightFullPercent 0.25 give 30, so the removed rectangle
        // runs from width - imageWidth to width - 30.
        int rightWidth = (int)(rightSandArea.getBounds().getWidth() * (1 - comp.getModel().getRightFullPercent()));
        Area rightSubArea = new Area(new Rectangle(width - sandglassRightBase.getWidth(), lineY - sandglassRightBase.getHeight()/2 + halfStroke,
                sandglassRightBase.getWidth() - rightWidth, sandglassRightBase.getHeight()));
        rightSandArea.subtract(rightSubArea);
        
        // 画沙漏图片
        int leftX = 0;
        // Image corners centre the images on lineY like the pipe areas; each top image is drawn
        // over its base image at the same spot.
        int leftY = lineY - sandglassLeftBase.getHeight() / 2 + halfStroke;
        int rightX = width - sandglassRightBase.getWidth();
        int rightY = lineY - sandglassRightBase.getHeight() / 2 + halfStroke;
        
        g2d.drawImage(sandglassLeftBase, leftX, leftY, null);
        g2d.drawImage(sandglassLeftTop, leftX, leftY, null);
        g2d.drawImage(sandglassRightBase, rightX, rightY, null);
        g2d.drawImage(sandglassRightTop, rightX, rightY, null);
        
        // 左右两边文字
        String leftPeriodText = OriDate.formatDate(comp.getModel().getPeriodStart(), formatyyyyMMdd);
        
        g2d.setFont(textFont);
        g2d.setColor(white);
        // Period start in yyyy-MM-dd above the left sandglass, baseline lifted by the font descent
        // and by space.
        g2d.drawString(leftPeriodText, leftX + space * 2,
                leftY - space - g2d.getFontMetrics().getDescent());
        
        Date periodEnd = comp.getModel().getPeriodEnd();
        // A null period end shows the localized future label instead of a date; the right text is
        // right-aligned by subtracting its measured width.
        String rightPeriodText = (periodEnd == null ? futurePeriod : OriDate.formatDate(periodEnd, formatyyyyMMdd));
        g2d.setFont(textFont);
        g2d.setColor(white);
        g2d.drawString(rightPeriodText,
                width - g2d.getFontMetrics().stringWidth(rightPeriodText) - space * 2,
                rightY - space - g2d.getFontMetrics().getDescent());
        
        // 自定义透明的画笔
        Composite aComposite = g2d.getComposite();
        // Pipe fills are drawn at 10% opacity with SrcOver; the saved composite is put back right
        // after, so the ball drawn later is opaque.
        g2d.setComposite(AlphaComposite.SrcOver.derive(0.1f));
        
        // 描绘管道颜色
        OriPainter.gradientPartlyFillArea(g2d, leftSandArea, COLOR_TA_LIQUID,
                COLOR_TA_LIQUID, COLOR_TA_LIQUID, false,
                comp.getModel().getLeftFullPercent(), false);
        // 结束时间为null时，右侧管道使用未来的颜色
        if (comp.getModel().getPeriodEnd() == null) {
            // Right pipe uses the future colour when there is no period end and the liquid colour
            // otherwise; both right calls pass true as the last argument where the left call
            // passes false.
            OriPainter.gradientPartlyFillArea(g2d, rightSandArea, COLOR_TA_FUTURE,
                    COLOR_TA_FUTURE, COLOR_TA_FUTURE, false,
                    comp.getModel().getRightFullPercent(), true);
        } else {
            OriPainter.gradientPartlyFillArea(g2d, rightSandArea, COLOR_TA_LIQUID,
                    COLOR_TA_LIQUID, COLOR_TA_LIQUID, false,
                    comp.getModel().getRightFullPercent(), true);
        }
        
        // 恢复原画笔
        g2d.setComposite(aComposite);
        
        // 在管道上绘制表示当前时间的小球
        int pipeWidth = width - rightBoundsWidth - leftBoundsWidth;
        // The pipe maps the slide range, not the view range: density is pipe pixels per minute
        // between slide start and end. Example: a 600 px pipe over 1440 minutes gives about 0.417
        // px per minute.
        Date start = comp.getModel().getSlideStart();
        Date end =  comp.getModel().getSlideEnd();
        // A zero-minute range makes density infinite, but then no time passes the check below, so
        // no ball is drawn.
        Long diff = OriDate.dateDiff(start, end, Calendar.MINUTE);
        double density = (double) pipeWidth / diff;
        Date now = new Date();
        // The ball is shown only while now is in [slideStart, slideEnd): equal to start is
        // included, equal to end is not.
        if(!now.before(start) && now.before(end)){
            int offset = calcDateOffset(start, now, density);
            // Ball centred on the offset, counted from x = rightBoundsWidth; continuing the
            // example, 6:00 into the range is 360 minutes, about 150 px.
            int locatorX = rightBoundsWidth + offset - normalBall.getWidth() / 2;
            int locatorY = lineY - normalBall.getHeight() / 2 + halfStroke;
            g2d.drawImage(normalBall, locatorX, locatorY, null);
        }
    }
    
    /**
     * 描绘复位 
     * @param g2d
     */
    private void drawReset(Graphics2D g2d){
        
        // Chooses between the current and reset looks from the minute gap between the system clock
        // and the model's current date; the sign is dropped, so 4 minutes ahead or behind still
        // counts as current and 5 does not.
        Date currentDate = comp.getModel().getCurrentDate();
        Date realDate = new Date();
        long offset = OriDate.dateDiff(realDate, currentDate, Calendar.MINUTE);
        
        String centerString = null;
        BufferedImage ball = null;
        BufferedImage bubble = null;
        // The ball is drawn fully opaque in the current state and at 20% in the reset state;
        // bubble and text are always opaque.
        float alpha = 1.0f;
        if(Math.abs(offset) <= 4){
            centerString = currentText;
            ball = currentBall;
            bubble = currentBubble;
            alpha = 1.0f;
        }else{
            centerString = resetText;
            ball = normalBall;
            bubble = normalBubble;
            alpha = 0.2f;
        }
        // 上部时间轴高度
        Double tHeight = comp.getHeight() * UP_AXIS_HEIGHT_RATIO;
        // 标记的横坐标
        int pointX = (int)(comp.getWidth() * 0.25);
        // The marker column is a quarter of the width; the ball is centred on that x and on the
        // boundary y between the two parts, so half of it overlaps each part.
        Composite composite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.SrcOver.derive(alpha));
        g2d.drawImage(ball, pointX 
                - ball.getWidth() / 2, tHeight.intValue() - ball.getHeight()
                / 2, null);
        g2d.setComposite(composite);
        // The bubble's bottom edge is a quarter ball height above the boundary, so it covers the
        // ball's top quarter.
        g2d.drawImage(bubble, pointX - bubble.getWidth() / 2,
                tHeight.intValue() - bubble.getHeight() - ball.getHeight() / 4,
                null);
        g2d.setColor(white);
        g2d.setFont(textFont);
        // centerLen is 0.623 of the bubble height, measured up from the bubble's bottom, and diff
        // (ascent minus half the line height) puts the text's vertical middle there. Example: a 40
        // px bubble gives centerLen 24; ascent 12 and height 16 give diff 4.
        int centerLen = (int)(bubble.getHeight() * 0.623);
        int diff = g2d.getFontMetrics().getAscent()
                - g2d.getFontMetrics().getHeight() / 2;
        int y = tHeight.intValue() - ball.getHeight() / 4 - centerLen + diff;
        // Centred horizontally on pointX by half the measured string width.
        g2d.drawString(centerString,
                pointX - g2d.getFontMetrics().stringWidth(centerString) / 2, y);
    }
    
    /**
     * 绘制下部时间轴背景
     * 
     * @param g2d
     */
    private void drawDownBackground(Graphics2D g2d) {
        
        // 下部时间轴宽度和高度
        int downWidth = comp.getWidth();
        // The 40% split computed with integer division: a 100 px component gives upHeight 40 and
        // downHeight 60, and axisLineY, two thirds down the lower part, is 80; the shape's narrow
        // bottom lies there.
        int upHeight = comp.getHeight() * 2 / 5;
        int downHeight = comp.getHeight() - upHeight;
        
        // 下部时间轴背景图形上部与时间轴相交的弧形区域基线Y坐标
        int axisLineY = upHeight + downHeight * 2 / 3;
        
        // 时间轴所占的宽度
        int slideViewWidth = 10;
        
        // 填充背景色
        Area compArea = new Area(new Rectangle(0, upHeight, downWidth,
                downHeight));
        // The whole lower part is filled with bgColor first; the shaped gradient and the separator
        // line go on top.
        g2d.setColor(bgColor);
        g2d.fill(compArea);
        
        // 绘制下部时间轴背景形状
        GeneralPath path = new GeneralPath();
        // The shape starts arcLen / 2 left of centre on the top edge, curves down to a 10 px flat
        // bottom at axisLineY centred on the component, curves back up to arcLen / 2 right of
        // centre, then runs along the top edge to x 0; Area closes the open path.
        path.moveTo(downWidth / 2 - arcLen / 2, upHeight);
        path.curveTo(
                downWidth / 2 - arcLen / 4,
                upHeight,
                (downWidth - slideViewWidth) / 2 - 20,
                (axisLineY + upHeight) / 2,
                (downWidth - slideViewWidth) / 2,
                axisLineY);
        path.lineTo((downWidth + slideViewWidth) / 2, axisLineY);
        path.curveTo((downWidth + slideViewWidth) / 2 + 20,
                (axisLineY + upHeight) / 2,
                downWidth / 2 + arcLen / 4,
                upHeight,
                downWidth / 2 + arcLen / 2,
                upHeight);
        path.lineTo(0, upHeight);
        Area arcShape = new Area(path);

        // 填充颜色
        GradientPaint paint = new GradientPaint(arcShape.getBounds().x,
                arcShape.getBounds().y,
                new Color(174, 203, 220),
                arcShape.getBounds().x,
                arcShape.getBounds().y + arcShape.getBounds().height,
                bgColor);
        // Vertical gradient over the shape's bounds, from the fixed light colour at its top to
        // bgColor at its bottom, so the shape blends into the fill behind it.
        g2d.setPaint(paint);
        g2d.fill(arcShape);

        // 下部时间轴背景与上部时间轴之间分割线
        g2d.setColor(adapter.getGlobalColor("DARK_BLUE"));
        // Separator along the boundary y between the two parts, drawn after the fills so it stays
        // visible.
        g2d.drawLine(0, upHeight, downWidth, upHeight);
    }
    
    /**
     * 绘制时间轴
     * 
     * @param type
     *            区分上下时间轴 type = 1 上时间轴；否则下时间轴
     * @param r
     *            时间轴边框
     */
    private void drawTimeRuler(Graphics2D g2d, Rectangle r, int type) {
        
        /** 时间轴起始时间 
         * type = 0 时取可视范围的起始时间；否则取中间滑块的起始时间
         */
        Date start = (type == 0 ? comp.getModel().getViewStart() : comp.getModel()
                .getSlideStart());
        
        /** 时间轴结束时间 
         * type = 0 时取可视范围的结束时间；否则取中间滑块的结束时间
         */
        Date end = (type == 0 ? comp.getModel().getViewEnd() : comp.getModel()
                .getSlideEnd());
        
        /** 时间轴的时间长度 */
        Long scope = OriDate.dateDiff(start, end, Calendar.MINUTE);
        
        /** 长短做法的定义 */
        TimeAxisModel.TimeRulerDef rulerDef = comp.getModel().createTimeRulerDef(type);
        
        /** 时间颗粒度 */
        TimeGranularity granularity = comp.getModel().getGranularity();
        
        /** 取起始时间之前最近的一个刻度时间 */
        Date begin = calcBeforeClosedDate(start, granularity, type);
        // c walks the long ticks from begin, which calcBeforeClosedDate places at or before start;
        // s is reused as the cursor for short ticks after each long tick.
        Calendar c = Calendar.getInstance();
        Calendar s = Calendar.getInstance();
        // Density is pixels per minute of the ruler's range: an 800 px ruler over 1440 minutes
        // gives about 0.556, so a tick 360 minutes after start lands 200 px right of r.x.
        c.setTime(begin);

        /** 时间轴的密度 */
        Double density = r.getWidth() / (double)scope;

        /** 描绘起始点 */
        int baseX = r.x;
        /** 描绘高度 */
        int lineY = r.y + r.height;

        /** 当前时间轴刻度时间小于结束时间 */
        while (c.getTime().before(end)) {
            // 当前时间轴刻度时间不小于开始时间
            if (!c.getTime().before(start)) {
                // Long ticks before start are stepped over without drawing; a drawn tick gets its
                // label first, then the tick line, white on the lower ruler and blue on the upper.
                int x = baseX + calcDateOffset(start, c.getTime(), density);
                int y = lineY;
                drawScaleLabel(g2d, granularity, type, x, y - longScaleHeight - 1, c.getTime(), false);
                g2d.setColor(type == 0 ? white : blue);
                g2d.drawLine(x, y, x, y - longScaleHeight);
            }

            // 增加一个长刻度线单位
            s.setTime(c.getTime());
            // The tick time is copied into s before c advances, so short ticks count from the long
            // tick just passed; rulerDef supplies the Calendar field and step for both tick sizes.
            c.add(rulerDef.getLongUnit(), rulerDef.getLongValue());
            
            // 画短刻度线
            if(rulerDef.isHasShort()){
                // The first short tick is one short step after the long tick; the inner loop runs
                // while the short tick is within [start, end) and ends at the first one outside
                // it.
                s.add(rulerDef.getShortUnit(), rulerDef.getShortValue());
                // 短刻度时间小于结束时间
                while (!s.getTime().before(start) && s.getTime().before(end)) {
                    int x = baseX + calcDateOffset(start, s.getTime(), density);
                    int y = lineY;
                    
                    // 是否画刻度文字
                    if(rulerDef.isHasShortLabel()){
                        // isShort = true lets each granularity's label routine decide what, if
                        // anything, a short tick shows.
                        drawScaleLabel(g2d, granularity, type, x, y - longScaleHeight - 1, s.getTime(), true);
                    }
                    
                    // 画短刻度线
                    g2d.setColor(type == 0 ? white : blue);
                    g2d.drawLine(x, y, x, y - shortScaleHeight);

                    // 增加短刻度
                    s.add(rulerDef.getShortUnit(), rulerDef.getShortValue());
                }
            }
        }
        
        // 画底线
        g2d.setColor(type == 0 ? white : blue);
        // Baseline drawn last across the full ruler width, over the tick feet.
        g2d.drawLine(r.x, lineY, r.x + r.width, lineY);
    }
    
    /**
     * 画刻度文字
     * @param g2d
     * @param g
     * @param type
     * @param locationX
     * @param locationY
     * @param time
     */
    private void drawScaleLabel(Graphics2D g2d, TimeGranularity g, int type, int locationX, int locationY, Date time, boolean isShort){
        
        // Dispatch by granularity; any other granularity gets no labels, while the caller still
        // draws its ticks.
        if (g.equals(TimeGranularity.DAY)) {
            drawDayScaleLabel(g2d, time, locationX, locationY, type, isShort);
        } else if (g.equals(TimeGranularity.WEEK)) {
            drawWeekScaleLabel(g2d, time, locationX, locationY, type, isShort);
        } else if (g.equals(TimeGranularity.MONTH)) {
            drawMonthScaleLabel(g2d, time, locationX, locationY, type, isShort);
        } else if (g.equals(TimeGranularity.YEAR)) {
            drawYearScaleLabel(g2d, time, locationX, locationY, type, isShort);
        }
    }
    
    /**
     * 画天粒度刻度文字
     * @param g2d
     * @param locationX
     * @param locationY
     */
    private void drawDayScaleLabel(Graphics2D g2d, Date time, int locationX, int locationY, int type, boolean isShort){
        
        // 短刻度不画文字
        if(isShort){
        	// Day granularity never labels short ticks.
        	return;
        }
        
        /**
         * 画天粒度上下时间轴显示：年月日是必须的
         * ----------------------------------------------
         * |   | 2011-1-1 |    | 2011-1-2 |     | 2011-1-3 |
         * | 农历1月  01   农历1月 02   农历一月初三 
         * |-----|-----------|-------|-----------|-------|------
         *  00:00       00:00     00:00       00:00   00:00
         */
        if(type == 0){
            // Lower ruler: MM/dd in white on the label row; on 1 January it is bold with the year
            // one font height plus gap higher in black, and on the first of a month it is bold.
            if (isFirstDayOfYear(time)) {
                // 画03，画2011画在黑色下面
                String yyyy = OriDate.formatDate(time, formatyyyy);
                String mmdd = OriDate.formatDate(time, formatMMdd);
                g2d.setColor(white);
                g2d.setFont(boldTextFont);
                drawStringInCenter(g2d, mmdd, locationX, locationY);
                g2d.setColor(black);
                // The row offset uses the bold font's height because boldTextFont is the current
                // font here.
                drawStringInCenter(g2d, yyyy, locationX, locationY - g2d.getFontMetrics().getHeight() - gap);
            } else if(isFirstDayOfMonth(time)){
                // 每月第一天加粗
                String mmdd = OriDate.formatDate(time, formatMMdd);
                g2d.setColor(white);
                g2d.setFont(boldTextFont);
                drawStringInCenter(g2d, mmdd, locationX, locationY);
            } else {
                String mmdd = OriDate.formatDate(time, formatMMdd);
                g2d.setColor(white);
                g2d.setFont(textFont);
                drawStringInCenter(g2d, mmdd, locationX, locationY);
            }
        } else {
            // Upper ruler: 1 January shows bold black MM/dd with the year above; a tick at hour 0
            // shows the lunar day in red on the label row and bold MM/dd above it; other ticks
            // show HH:mm on the upper row only, leaving the label row empty.
            if (isFirstDayOfYear(time)) {
                g2d.setColor(black);
                g2d.setFont(boldTextFont);
                String mmdd = OriDate.formatDate(time, formatMMdd);
                String yyyy = OriDate.formatDate(time, formatyyyy);
                drawStringInCenter(g2d, mmdd, locationX, locationY);
                drawStringInCenter(g2d, yyyy, locationX, locationY - g2d.getFontMetrics().getHeight() - gap);
            } else if(isFirstHourOfDay(time)){
                String mmdd = OriDate.formatDate(time, formatMMdd);
                // 农历年月日
                String lunar = LunarTools.solarTolunar(OriDate.formatDate(time, formatyyyyMMdd));
                String lunarName = "";
                // 判断这个文字是否是农历一月初一：农历九月初二  初二
                if(lunar.contains(ChuYi)){
                    lunarName = lunar.substring(lunar.length() - 4, lunar.length() - 2);
                }else{
                    lunarName = lunar.substring(lunar.length() - 2, lunar.length());
                }
                g2d.setColor(red);
                g2d.setFont(textFont);
                drawStringInCenter(g2d, lunarName, locationX, locationY);
                
                // 颜色设为黑色
                g2d.setColor(black);
                // 字体设为加粗
                g2d.setFont(boldTextFont);
                drawStringInCenter(g2d, mmdd, locationX, locationY - g2d.getFontMetrics().getHeight() - gap);
            }else{
                String hhmm = OriDate.formatDate(time, formatHHmm);
                g2d.setColor(black);
                g2d.setFont(textFont);
                // The row offset is taken from textFont, the font this HH:mm label is drawn in.
                drawStringInCenter(g2d, hhmm, locationX, locationY - g2d.getFontMetrics(textFont).getHeight() - gap);
            }
        }
    } 
    
    /**
     * 画周粒度刻度文字
     * @param g2d
     * @param time
     * @param locationX
     * @param locationY
     */
    private void drawWeekScaleLabel(Graphics2D g2d, Date time, int locationX, int locationY, int type,  boolean isShort){
        
        /**
         * 画周粒度上下时间轴显示：只需要显示天
         * ------------------------------------------
         * |         2012         |      2013
         * | 07/09 07/16 07/23 ...|07/30 08/06 08/13
         * |---------|-----------|-----------|-------
         */
        if(type == 0){
            // Lower ruler short ticks: only 1 January gets a label, the bold black year on the
            // upper row; other short ticks stay blank.
            if(isShort){
                if (isFirstDayOfYear(time)) {
                    String yyyy = OriDate.formatDate(time, formatyyyy);
                    g2d.setColor(black);
                    g2d.setFont(boldTextFont);
                    drawStringInCenter(g2d, yyyy, locationX, locationY - g2d.getFontMetrics(textFont).getHeight() - gap);
                }
            }else{
                // Lower ruler long ticks: MM/dd in white on the label row, plus the bold black
                // year above on 1 January.
                String mmdd = OriDate.formatDate(time, formatMMdd);
                g2d.setColor(white);
                g2d.setFont(textFont);
                drawStringInCenter(g2d, mmdd, locationX, locationY);
                if (isFirstDayOfYear(time)) {
                    // 画天 画年
                    String yyyy = OriDate.formatDate(time, formatyyyy);
                    g2d.setColor(black);
                    g2d.setFont(boldTextFont);
                    drawStringInCenter(g2d, yyyy, locationX, locationY - g2d.getFontMetrics(textFont).getHeight() - gap);
                }
            }
            
        }else{
        	
        	// The upper ruler labels long ticks only.
        	if(isShort){
        		return;
        	}
            /**
             * 画日粒度上下时间轴显示：
             * -------------------------------------------
             * | 周五 06/29| 周六 06/30| 周六 06/30
             * |   农历  初六 |  农历  初七
             */
            String weekMMdd = new SimpleDateFormat("E ").format(time) + OriDate.formatDate(time, formatMMdd);
            // weekMMdd is the abbreviated weekday in the default locale, a space, then MM/dd; on 1
            // January it is bold on the label row with the year above, red on a weekend and black
            // otherwise.
            if (isFirstDayOfYear(time)) {
                // 画天 画年
                String yyyy = OriDate.formatDate(time, formatyyyy);
                g2d.setColor(black);
                if(isWeekend(time)){
                    g2d.setColor(red);
                }
                g2d.setFont(boldTextFont);
                drawStringInCenter(g2d, weekMMdd, locationX, locationY);
                drawStringInCenter(g2d, yyyy, locationX, locationY - g2d.getFontMetrics().getHeight() - gap);
            }else{
                // 农历年月日
                String lunar = LunarTools.solarTolunar(OriDate.formatDate(time, formatyyyyMMdd));
                
                //判断这个文字是否是农历一月初一：农历九月初二  初二
                String lunarName = "";
                if(lunar.contains(ChuYi)){
                    lunarName = lunar.substring(lunar.length() - 4, lunar.length() - 2);
                }else{
                    lunarName = lunar.substring(lunar.length() - 2, lunar.length());
                }
              //画阴历
                g2d.setColor(red);
                g2d.setFont(textFont);
                drawStringInCenter(g2d, lunarName, locationX, locationY);
                //设置黑色
                g2d.setColor(black);
                // Weekend labels switch to red bold; weekdays stay black in textFont, the font set
                // for the lunar line above.
                if(isWeekend(time)){
                	g2d.setColor(red);
                	g2d.setFont(boldTextFont);
                }
                // Weekday and date go on the row above the lunar day, offset by the textFont
                // height.
                drawStringInCenter(g2d, weekMMdd, locationX, locationY - g2d.getFontMetrics(textFont).getHeight() - gap);
            }
        }
    }
    
    /**
     * 画月粒度刻度文字
     * @param g2d
     * @param time
     * @param locationX
     * @param locationY
     */
    private void drawMonthScaleLabel(Graphics2D g2d, Date time, int locationX, int locationY, int type,  boolean isShort){
        
        /**
         * 画月粒度上下时间轴显示：只显示天或者月
         * -------------------------------------------
         * |         2012              |      2013
         * | 07/01 07/03 07/04 ...|08/01 08/03 08/04
         * |---------|-----------|-----------|-------
         * 
         * 每年的第一天特殊显示
         * |         2012                      |      2013
         * | 07/01 07/03 07/04  ...  08/01 08/03 08/04
         * |---------|---------|---------|---------|-------
         */
        if(type == 0){
            // Lower ruler: short ticks are unlabelled; long ticks show MM/dd in white, with the
            // bold black year above on 1 January.
            if(isShort){
                return;
            }
            String mmdd = OriDate.formatDate(time, formatMMdd);
            g2d.setColor(white);
            g2d.setFont(textFont);
            drawStringInCenter(g2d, mmdd, locationX, locationY);
            if (isFirstDayOfYear(time)) {
                // 画天 画年
                String yyyy = OriDate.formatDate(time, formatyyyy);
                g2d.setColor(black);
                g2d.setFont(boldTextFont);
                drawStringInCenter(g2d, yyyy, locationX, locationY - g2d.getFontMetrics(textFont).getHeight() - gap);
            }
        }else{
            
            /**
             * 画日粒度上下时间轴显示：
             * -------------------------------------------
             * | 7/01     | 7/02      | 7/03 
             * |   农历  初七 |  农历  初八
             * |-----|  06/29  | 06/30  | 07/01
             */
            if(isFirstDayOfYear(time)){
                // 画日   画年
                String yyyy = OriDate.formatDate(time, formatyyyy);
                // The upper ruler labels long and short ticks alike since isShort is not tested
                // here; 1 January shows bold MM/dd with the year above, red on a weekend.
                String mmdd = OriDate.formatDate(time, formatMMdd);
                g2d.setFont(boldTextFont);
                g2d.setColor(black);
                if(isWeekend(time)){
                	g2d.setColor(red);
                }
                drawStringInCenter(g2d, mmdd, locationX, locationY);
                drawStringInCenter(g2d, yyyy, locationX, locationY - g2d.getFontMetrics(textFont).getHeight() - gap);
            }else{
                // 画农历
                // 农历年月日
                String lunar = LunarTools.solarTolunar(OriDate.formatDate(time, formatyyyyMMdd));
                // 判断这个文字是否是农历一月初一：农历九月初二  初二
                String lunarName = "";
                // Same lunar name selection as the day and week labels, with the same length
                // requirement.
                if(lunar.contains(ChuYi)){
                    lunarName = lunar.substring(lunar.length() - 4, lunar.length() - 2);
                }else{
                    lunarName = lunar.substring(lunar.length() - 2, lunar.length());
                }
                g2d.setColor(red);
                g2d.setFont(textFont);
                drawStringInCenter(g2d, lunarName, locationX, locationY);
                
                // 画日
                String date = "";
                // 是否是周末
                if(isWeekend(time)){
                    g2d.setColor(red);
                }else{
                    g2d.setColor(black);
                }
                // 如果是第一天粗体
                if (isFirstDayOfMonth(time)) {
                    // The first of a month shows bold MM/dd and other days only dd, so the month
                    // appears once per month on this row.
                    date = OriDate.formatDate(time, formatMMdd);
                    g2d.setFont(boldTextFont);
                } else {
                    date = OriDate.formatDate(time, formatdd);
                    g2d.setFont(textFont);
                }
                drawStringInCenter(g2d, date, locationX, locationY - g2d.getFontMetrics(textFont).getHeight() - gap);
            }
        }
    }
    
    /**
     * 画年粒度刻度文字
     * @param g2d
     * @param time
     * @param locationX
     * @param locationY
     */
    private void drawYearScaleLabel(Graphics2D g2d, Date time, int locationX, int locationY, int type,  boolean isShort){
        
        /**
         * 画年粒度上下时间轴显示：只需要显示普通农历
         * -------------------------------------------
         * |            牛年            |     兔年
         * | 壬辰   癸巳   甲午 
         * |---------|-----------------|-------
         * 
         */
        if(type == 0){
            // Lower ruler: the year for every tick, long or short, in white.
            String yyyy = OriDate.formatDate(time, formatyyyy);
            g2d.setColor(white);
            g2d.setFont(textFont);
            drawStringInCenter(g2d, yyyy, locationX, locationY);
        }else{
            // Upper ruler shows the whole lunar text in red, untrimmed, plus the bold black year
            // above on 1 January; short ticks are labelled too.
            String lunar = LunarTools.solarTolunar(OriDate.formatDate(time, formatyyyyMMdd));
            g2d.setColor(red);
            g2d.setFont(textFont);
            drawStringInCenter(g2d, lunar, locationX, locationY);
            if (isFirstDayOfYear(time)) {
                // 画天 画年
                String yyyy = OriDate.formatDate(time, formatyyyy);
                g2d.setColor(black);
                g2d.setFont(boldTextFont);
                drawStringInCenter(g2d, yyyy, locationX, locationY - g2d.getFontMetrics(textFont).getHeight() - gap);
            }
        }
    }
    
    /**
     * 获取给定时间之前最近的一个时间点(刻度)，以此为刻度的起始位置开始画 
     * @param date
     * @param granularity
     * @return
     */
    private Date calcBeforeClosedDate(Date date, TimeGranularity granularity, int type) {
        
        /**
         * 设置时间：设置到小时
         */
        Calendar c = Calendar.getInstance(Locale.US);
        // Truncates to the hour, then moves back further by granularity and ruler type; each
        // branch ends at or before date, so drawTimeRuler's first long tick never falls after
        // start. Calendar is lenient by default, so day 0 resolves to the last day of the previous
        // month.
        c.setTime(date);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        
        /**
         * 按照不同的时间粒度校验刻度线的起始时间
         */
        
        // 天粒度
        if(granularity == TimeGranularity.DAY) {
            // Day, lower: midnight of the previous day, so 2012-07-15 10:30 gives 2012-07-14
            // 00:00; day, upper: one hour back, giving 09:00.
            if(type == 0){
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.add(Calendar.DAY_OF_MONTH, -1);
            }else{
                c.add(Calendar.HOUR_OF_DAY, -1);
            }
        }
        // 周粒度
        else if(granularity == TimeGranularity.WEEK){
            if(type == 0){
                c.set(Calendar.HOUR_OF_DAY, 0);
                // DAY_OF_WEEK is 1 for Sunday, so this goes back to the Sunday of that week at
                // midnight: Wednesday 2012-07-11 has value 4 and moves back 3 days to 2012-07-08.
                c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
            }else{
                // Week and month on the upper ruler: midnight of the previous day.
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        // 月粒度
        else if(granularity == TimeGranularity.MONTH) {
            if(type == 0){
                // Day 0 rolls back to the last day of the previous month before the month step:
                // 2012-07-15 gives 2012-06-30, then 2012-05-30 00:00.
                c.set(Calendar.DAY_OF_MONTH, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.add(Calendar.MONTH, -1);
                
            }else{
               c.set(Calendar.HOUR_OF_DAY, 0);
               c.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        // 年粒度
        else if(granularity == TimeGranularity.YEAR){
            if(type == 0){
                // Month 0 with day 0 resolves to 31 December of the previous year, then a year is
                // subtracted: 2012-07-15 gives 2010-12-31 00:00.
                c.set(Calendar.MONTH, 0);
                c.set(Calendar.DAY_OF_MONTH, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.add(Calendar.YEAR, -1);
            }else{
                // Year, upper: last day of the previous month, then one month back, as in the
                // lower month case.
                c.set(Calendar.DAY_OF_MONTH, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.add(Calendar.MONTH, -1);
            }
        }
        return c.getTime();
    }
    
    /**
     * 计算两时间之间的距离
     * 
     * @param start
     * @param time
     * @param density
     */
    private int calcDateOffset(Date start, Date time, Double density) {

        // Rounds minutes times density to whole pixels: 90 minutes at 0.5 px per minute gives 45;
        // a time before start gives a negative offset.
        return (int)Math.round((OriDate.dateDiff(start, time, Calendar.MINUTE) * density));
    }
    
    
    /**
     * 画字符串居中
     * @param g2d
     * @param content
     * @param locationX
     * @param locationY
     */
    private void drawStringInCenter(Graphics2D g2d, String content, int locationX, int locationY){
        
        /**
         * 画网格文字
         */
        FontMetrics fm = g2d.getFontMetrics();
        // Centres on locationX by integer half the string width and lifts the baseline by the
        // descent so the text's lowest pixels sit at locationY; callers set font and colour first.
        int stringWidth = fm.stringWidth(content);
        g2d.drawString(content, locationX - stringWidth / 2 , locationY - fm.getDescent());
    }
    
    /**
     * 该时间是否为一天的开始
     * @param date
     * @return
     */
    private boolean isFirstHourOfDay(Date date){
        
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Only the hour field is tested, so 00:30 also counts as the start of a day.
        if(c.get(Calendar.HOUR_OF_DAY) == 0){
            return true;
        }
        return false;
    }
    
    /**
     * 该时间是否为一个月的开始
     * @param date
     * @return
     */
    private boolean isFirstDayOfMonth(Date date){
        
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if(c.get(Calendar.DAY_OF_MONTH) == 1){
            return true;
        }
        return false;
    }
    
    /**
     * 该时间是否为一年的开始
     * @param date
     * @return
     */
    private boolean isFirstDayOfYear(Date date){
        
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_YEAR 1 is 1 January in the default calendar; the time of day is ignored.
        if(c.get(Calendar.DAY_OF_YEAR) == 1){
            return true;
        }
        return false;
    }
    
    /**
     * 该时间是否为周六，周日
     * @param date
     * @return
     */
    private boolean isWeekend(Date date){
        
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Uses a Calendar in the default time zone like the other checks; the Saturday and Sunday
        // values do not depend on the locale's first day of the week.
        if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
            return true;
        }
        return false;
    }
    
}
