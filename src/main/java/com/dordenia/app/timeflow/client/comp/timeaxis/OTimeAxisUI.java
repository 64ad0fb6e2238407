/*
 * Paints a time-axis panel in layers and turns mouse input on it into changes of its model. Each
 * paint first recomputes the two axis end points and the current-date offsets, then fills the
 * funnel background, draws the lower slide area with its two sandglass ends and elapsed bar, the
 * period labels, the upper ruler, the reset button, a mask when inactive and a per-second flowing
 * mark. Geometry cached while painting (axis_p0, axis_p1, slideRect, areaTriangle,
 * timeSelectorArea, rectSlideArea) is what the mouse handlers hit-test and scale against, so they
 * depend on at least one paint having happened. Clicks reset the view or jump the model to the
 * date under the cursor, a drag in mode 1 shifts the model by a pixel delta converted to minutes,
 * and a nested panel offers a date picker in a popup.
 */
package com.dordenia.app.timeflow.client.comp.timeaxis;

import com.dordenia.framework.common.date.LunarTools;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODatetimePicker;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.paint.GeomOperator;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OTimeAxisUI extends BasicPanelUI {
    /**
     * The component this delegate paints; the constructor casts whatever it is given, so only an
     * OTimeAxis can be installed.
     */
    private OTimeAxis comp;
    private Rectangle2D rectBrick = null;
    /**
     * Built only once, on the first drawSlideArea call, from the axis end points of that moment;
     * calcMoveSpace takes its width as the pixel span of the slide area, so later resizes do not
     * change it.
     */
    private Rectangle2D rectSlideArea = null;

    private static final Color COLOR_TA_BORDER_LINE = new Color(0, 0, 0);
    private static final Color COLOR_TA_DISABLE = new Color(0, 0, 210);
    private static final Color COLOR_TA_PAST = new Color(16, 69, 161); // Blue
    /**
     * COLOR_TA_FUTURE fills the whole tube first and the right sandglass when there is no period
     * end; COLOR_TA_LIQUID is then painted over the part of the tube that counts as elapsed.
     */
    private static final Color COLOR_TA_FUTURE = new Color(200, 215, 246);
    private static final Color COLOR_TA_PAST_IN_WINDOW = new Color(0, 255,
            255);
    private static final Color COLOR_TA_FUTURE_IN_WINDOW = new Color(255, 255,
            255);
    private static final Color COLOR_TA_SEPERATE_LINE = new Color(88,
            220, 254);
    private static final Color COLOR_TA_FONT = new Color(0, 0, 0);
    private static final Color COLOR_TA_FONT_BOLD = new Color(0, 0, 0);
    private static final Color COLOR_TA_SANDGLASS = new Color(180, 20, 74);
    private static final Color COLOR_TA_SANDGLASS_FONT = new Color(0, 0, 0);
    private static final Color COLOR_TA_LIQUID = new Color(16, 69, 161); // Liquid
    // in
    // sandglass
    private static final Color COLOR_TA_LIQUID_BOTTOM = new Color(155, 155, 155);
    private static final Color COLOR_TA_EMPTY = new Color(255, 255, 255);
    private static final Color COLOR_TA_INFO_FONT = new Color(0, 0, 0);
    private static final Color COLOR_TA_INFO_FONT_BOLD = new Color(0, 0, 0);
    private static final Color COLOR_TA_INFO_BASE_LINE = new Color(0, 0, 0);
    private static final Color COLOR_TA_BOLD_FONT = new Color(0, 0, 255);

    private static Color PICKERPANEL_BACKGROUND_COLOR = new Color(0xF9, 0xF9,
            0xF9);
    private static Color PICKERPANEL_MIDDLE_BLOCK_FCOLOR = new Color(0xDC, 0xDC,
            0xDC);
    private static Color PICKERPANEL_BORDER_FCOLOR = new Color(0xD9, 0xD9, 0xD9);
    private static Color PICKERPANEL_BORDER_SCOLOR = new Color(0xCB, 0xCB, 0xCB);

    /**
     * Static, so shared by every instance of this delegate. calcCurrentDateOffset stores the left
     * tube end here each paint: x is the side width minus 3, for example width 1000 with slide
     * percent 0.9 gives side 50 and x 47.
     */
    private static Point2D axis_p0 = // the x value is initialized in the paint
            // function
            null;
    /**
     * Right tube end, also static and refreshed each paint: x is width minus side plus 4, so with
     * width 1000 and side 50 it is 954, and the span axis_p1.x - axis_p0.x used for all date
     * scaling is 907 pixels.
     */
    private static Point2D axis_p1 =
            null;

    /**
     * Static hit rectangle for clicks on the slide area; drawSandglass resets its bounds each
     * paint, and measureRelBetwenMouseAndBrick and procMouseClicked test against it.
     */
    private static Rectangle slideRect = new Rectangle(0, 0, 0, 0);

    /**
     * currRatio and currSum form a counter advanced by each drawResetTriangle call: a value is
     * held for ten paints and on the eleventh moves on in the cycle 0.2, 0.5, 1, 0.2, with currSum
     * reset to 0 on each move.
     */
    private float currRatio = 0.2f; // Current ratio of scanning the timeselector
    private int currSum = 0;

    /**
     * Lower colour of the background funnel gradient and the flat fill of the panel outside that
     * funnel.
     */
    private static Color tsMain = new Color(0x57, 0x80, 0x94);

    private static Color tsBorder = new Color(0x13, 0x69, 0x50);
    private static Color tsSandGlassColor = new Color(0x10, 0xD1, 0x36);
    private static Color tsSandGlassEmptyColor = new Color(0xD6, 0xFE, 0xF5);

    /**
     * Bounds of the label background above the reset button; drawResetTriangle creates it once and
     * then only moves it with setRect.
     */
    private Rectangle2D timeSelectorArea = null;

    /**
     * Bounds of the reset button image; update sets it to null when time reset is disabled, which
     * makes hover, press and click tests skip it.
     */
    private Area areaTriangle = null;

    /**
     * Only value 1 is handled by procMouseDragged; procMouseReleased puts it back to -1.
     */
    private int dragmode = -1;
    private Point dragStartPoint = null;
    /**
     * Drag limits in pixels filled by calcMoveSpace: the left limit is the distance from period
     * start to view start, the right one from view end to period end, or Double.MAX_VALUE when the
     * period has no end.
     */
    private double periodStartDateDiff = 0;
    private double periodEndDateDiff = 0;

    private OPopupMenu popup = null;
    private Boolean isMiddleDateSetActive = false;

    /**
     * The middle line band is middleLineStroke plus twice middleLineOutStroke high, so 6 pixels,
     * and starts middleLineOutStroke above middleLineY.
     */
    private int middleLineStroke = 2;
    private int blockStroke = 2;
    private int middleLineOutStroke = 2;
    /**
     * Set by update to four fifths of the height plus 2, with integer division first: height 100
     * gives 80 + 2 = 82.
     */
    private float middleLineY;
    private int sandglassHeight =
            UIAdapterUtil.getInstance().getLocalBaseSize("TIMEAXIS_SANDGLASS_HEIGHT");
    private int sandglassWidth = 0;
    /**
     * Width of the funnel opening at the top edge of the background shape.
     */
    private int arcLen;
    /**
     * Pixel x of the current date inside the slide area; -1 when the date lies before the slide
     * start and 65535 when it lies after the slide end.
     */
    private int currentDateOffset;
    /**
     * Same as currentDateOffset but scaled over the full component width against the time view
     * range, with the same -1 and 65535 markers.
     */
    private int currentDateOffsetInTimeFlow;
    private Font textFont;
    private String centerString;
    private boolean isHoverResetArea;
    private boolean isPressResetArea;
    private boolean isHoverTimeSelectorArea;
    private boolean isPressTimeSelectorArea;

    /**
     * Static image table, refilled by every constructor call. Indices 0-2 are the reset button
     * states, 3-5 the variants used when the current date is in view, 7-10 the right and left
     * sandglass base and top, 14 the background tile, 17 and 18 the label backgrounds.
     */
    private static BufferedImage[] curImage;

    private UIAdapterUtil adapter;
    private String lunarFirstDay;

    private Graphics graph2d;
    /**
     * The four images drawResetTriangle picks on each paint, chosen by whether the current date is
     * in view and then by press and hover state.
     */
    BufferedImage image;
    BufferedImage image_hover;
    BufferedImage image_pressed;
    BufferedImage image_text;

    /**
     * Swing factory hook: each component gets a fresh delegate bound to it.
     */
    public static ComponentUI createUI(JComponent component) {
        return new OTimeAxisUI(component);
    }

    /**
     * Loads the localized first-day marker used to trim lunar labels, the axis font and all axis
     * images; the images are cast straight to BufferedImage.
     */
    public OTimeAxisUI(JComponent c) {
        this.comp = (OTimeAxis) c;
        adapter = UIAdapterUtil.getInstance();
        lunarFirstDay = adapter.getLocalString("TimeFlow_Lunar_FirstDay");
        Font font = adapter.getGlobalFont("SMALL_FONT");
        textFont = font.deriveFont((float) adapter.getLocalBaseSize("TF_AXIS_FONT_SIZE"));
        curImage = new BufferedImage[19];
        curImage[0] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/now_normal.png");
        curImage[1] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/now_hover.png");
        curImage[2] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/now_pressed.png");
        curImage[3] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/now_tile_normal.png");
        curImage[4] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/now_tile_hover.png");
        curImage[5] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/now_tile_pressed.png");
        curImage[6] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/time_tip.png");
        curImage[7] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/sandglass_right_base.png");
        curImage[8] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/sandglass_right_top.png");
        curImage[9] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/sandglass_left_base.png");
        curImage[10] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/sandglass_left_top.png");
        curImage[11] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/time_window_right.png");
        curImage[12] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/time_window_mid.png");
        curImage[13] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/time_window_left.png");
        curImage[14] = (BufferedImage) adapter.getLocalImage("/timeflow/content/axis/time_axis_bg.png");
        curImage[15] = (BufferedImage) adapter.getLocalImage("/timeflow/content/axis/time_axis_tube_bg.png");
        curImage[16] = (BufferedImage) adapter.getLocalImage("/timeflow/content/axis/upper_ruler_bg.png");
        curImage[17] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/time_tip_current.png");
        curImage[18] = (BufferedImage) adapter
                .getLocalImage("/timeflow/content/axis/time_tip_other0.png");
        // Falls back to a default tile when the normal tile image for the in-view state cannot be
        // loaded.
        if (curImage[3] == null) {
            curImage[3] = (BufferedImage) adapter
                    .getLocalImage("/timeflow/content/axis/now_tile_default.png");
        }

        arcLen = adapter.getLocalBaseSize("TF_AXIS_ARC_WIDTH");
        isHoverResetArea = false;
        isPressResetArea = false;
        isHoverTimeSelectorArea = false;
        isPressTimeSelectorArea = false;
    }

    /**
     * Overrides update, so the default opaque background fill and the paint call are skipped and
     * all drawing happens here in a fixed layer order. calcCurrentDateOffset must run first
     * because it creates axis_p0 and axis_p1, which drawSlideArea dereferences.
     */
    @Override
    public void update(Graphics g, JComponent c) {
        graph2d = (Graphics2D) g;
        calcCurrentDateOffset();
        // the ratio that reflect the position of middle line
        middleLineY = comp.getHeight() * 4 / 5 + 2;
        // paint background divide brick
        drawBackgroundEx(g);
        // paint slide area
        drawSlideArea(g);
        // paint time period info at each side of wing
        drawTimePeriodInfo(g);
        // paint upwer ruler area
        drawUperRuler(g);
        // paint Triangle area
        if (comp.isTimeResetEnabled()) {
            // The reset button is only drawn, and only hit-testable, while the component allows
            // time reset.
            drawResetTriangle(g);
        } else {
            areaTriangle = null;
        }

        // The mask covers every layer drawn before it, but the flowing mark drawn after stays
        // unmasked.
        drawMaskLayer(g);
        // paint flowing effect
        if (!comp.isStopFlowing())
            drawFlowing(g);
    }

    // general bg layer
    protected void drawBackground(Graphics g) {
        Graphics2D gtd = (Graphics2D) g;
        gtd.setColor(adapter.getGlobalColor("DARK_BLUE"));
        gtd.drawLine(0, OTimeAxisModel.UPLEFT_HEIGHT * 2 + 1, comp.getWidth(),
                OTimeAxisModel.UPLEFT_HEIGHT * 2 + 1);

        OTimeAxisModel model = comp.getModel();
        if (model.imageMode) {
            BufferedImage image = curImage[14];
            int y_bg = OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2;
            // Tiles from x 0 in steps of the image width until the width is covered: width 1000
            // with a 64-pixel tile draws 16 copies, the last starting at 960 and clipped.
            for (int x = 0; x < comp.getWidth(); x += image.getWidth()) {
                g.drawImage(image, x, y_bg, null);
            }

        }
    }

    /**
     * Builds a funnel: from a gap arcLen wide at the header bottom it curves down to a bottom edge
     * slideWidth wide, 4 pixels below the middle line, centred on the panel. slideWidth is a
     * twelfth of the slide area, so width 1200 and percent 0.9 give 90, spanning x 555 to 645.
     */
    protected void drawBackgroundEx(Graphics g) {

        Graphics2D gtd = (Graphics2D) g;
        Area compArea = new Area(new Rectangle(0, 0, comp.getWidth(),
                comp.getHeight()));

        Area arcShape = new Area();
        float slideareapercent = comp.getModel()
                .getfSlideAreaWidth();
        Double slideWidth = comp.getWidth() * slideareapercent / 12.0;
        GeneralPath path = new GeneralPath();
        path.moveTo(comp.getWidth() / 2 - arcLen / 2,
                OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2);
        path.curveTo(comp.getWidth() / 2 - arcLen / 4,
                OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2,
                (comp.getWidth() - slideWidth) / 2 - 20, middleLineY / 2f,
                (comp.getWidth() - slideWidth) / 2, middleLineY);
        path.lineTo((comp.getWidth() - slideWidth) / 2, middleLineY + 4f);
        path.lineTo((comp.getWidth() + slideWidth) / 2, middleLineY + 4f);
        path.curveTo((comp.getWidth() + slideWidth) / 2 + 20, middleLineY / 2f,
                comp.getWidth() / 2 + arcLen / 4,
                OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2,
                comp.getWidth() / 2 + arcLen / 2,
                OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2);
        // This last point is at the same y as the start, so the closing segment Area adds lies on
        // the top edge and adds no area.
        path.lineTo((float) 0, OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2);
        arcShape = new Area(path);
        compArea.subtract(arcShape);
        // Removes the header strip so the flat fill below leaves the header unpainted.
        compArea.subtract(new Area(new Rectangle(0, 0, comp.getWidth(),
                OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2)));

        gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // Vertical gradient over the funnel bounds, light at the top and tsMain at the bottom; if
        // creating it throws, a flat light colour is used instead.
        try {
            GradientPaint mask = new GradientPaint(arcShape.getBounds().x,
                    arcShape.getBounds().y, new Color(174, 203, 220),
                    arcShape.getBounds().x, arcShape.getBounds().y
                    + arcShape.getBounds().height, tsMain);
            gtd.setPaint(mask);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            gtd.setColor(new Color(0xCD, 0xEE, 0xF5));
        }

        gtd.fill(arcShape);

        gtd.setColor(tsMain);
        gtd.fill(compArea);

        gtd.setColor(adapter.getGlobalColor("DARK_BLUE"));
        gtd.drawLine(0, OTimeAxisModel.UPLEFT_HEIGHT * 2 + 1, comp.getWidth(),
                OTimeAxisModel.UPLEFT_HEIGHT * 2 + 1);
    }

    // Draw the time period info
    protected void drawTimePeriodInfo(Graphics g) {
        OTimeAxisModel model = comp.getModel();

        // Slide percent is the width left after two sandglass images: width 1000 with a 50-pixel
        // image gives 1 - 100/1000 = 0.9. update calls this after drawSlideArea and
        // calcCurrentDateOffset, so those use the value stored by the previous paint, or the
        // model's initial value on the first paint.
        double slideareapercent = 1
                - (double) 2 * curImage[8].getWidth() / (double) comp.getWidth();

        comp.getModel()
                .setfSlideAreaWidth((float) slideareapercent);

        double size = curImage[8].getWidth();

        g.getFontMetrics();
        // The left label box starts 6 pixels outside the left edge and 6 pixels above the
        // sandglass top, one sandglass image wide and a quarter of the height tall.
        Rectangle2D r = new Rectangle2D.Double(-6, middleLineY
                - sandglassHeight - 6, size, comp.getHeight() / 4);
        int arrowsize = 5;// px "<"
        Graphics2D gtd = (Graphics2D) g;
        gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        PipsUser user = PipsUserManageService.getInstance().getCurrentUser();
        // The left label is always the current user's registration date; the right one is the
        // period end when set, otherwise the localized future text.
        OriPainter.drawStringInAreaAlign(gtd, new Area(r),
                OriDate.formatDate(user.getRegDate(), "yyyy-MM-dd"), textFont,
                adapter.getGlobalColor("SOFT_BLUE"), 0, arrowsize);

        String rightLabel = adapter
                .getLocalString("TimeFlow_View_Label_Future");
        Date dt = null;
        if ((dt = model.getDtTimePeriodEnd()) != null) {
            rightLabel = OriDate.formatDate(dt, "yyyy-MM-dd");
        }

        r = new Rectangle2D.Double(comp.getWidth() - size, middleLineY
                - sandglassHeight - 6, size, comp.getHeight() / 4);
        OriPainter.drawStringInAreaAlign(gtd, new Area(r), rightLabel,
                textFont, adapter.getGlobalColor("SOFT_BLUE"), 1, -arrowsize);
    }

    // main function to draw slide area
    protected void drawSlideArea(Graphics g) {
        OTimeAxisModel model = comp.getModel();
        float slideareapercent = model.getfSlideAreaWidth();
        Float size = comp.getWidth() * (1.0f - slideareapercent) / 2.0f;
        Point2D pt1 = new Point2D.Double((double) size, (double) middleLineY);

        Rectangle2D r = new Rectangle2D.Double(pt1.getX() - 2, pt1.getY()
                - (OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2), comp.getWidth()
                - size.floatValue() * 2 + 4, OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2);
        // rectSlideArea must exist before calcMoveSpace below reads its width.
        if (rectSlideArea == null) {
            rectSlideArea = new Rectangle2D.Double(axis_p0.getX(), pt1.getY()
                    - OTimeAxisModel.UPLEFT_HEIGHT * 2 - 2, axis_p1.getX()
                    - axis_p0.getX(), comp.getHeight() - pt1.getY()
                    + OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2);
        }
        // The lower ruler is drawn before the sandglasses and tube, so those later fills paint
        // over any part of it they cover.
        drawRulerMeter(g, r, 0);
        // draw sandglass
        calcMoveSpace();
        drawSandglass(g, size.floatValue(), middleLineY, size.intValue());
        drawViewBlock(g, model);
    }

    /**
     * size is the side width as a double and tanksize its integer part; height is the middle line
     * y. Builds both end containers, updates the shared slide hit rectangle and paints the tube
     * with its elapsed part.
     */
    private void drawSandglass(Graphics g, double size, double height,
                               int tanksize) {
        Area leftsandglass = null;
        Area rightsandglass = null;

        Graphics2D gtd = (Graphics2D) g;

        Rectangle2D middleLineRect = new Rectangle2D.Double(0, height
                - middleLineOutStroke, comp.getWidth(), middleLineStroke + 2
                * middleLineOutStroke); // middle line
        Area middleLineArea = new Area(middleLineRect);

        GeneralPath rightSubPath = new GeneralPath();

        float fFullPercent = comp.getModel()
                .getfLeftFullPercent();
        GeneralPath path = new GeneralPath();// left sandglass
        // Left container: a band sandglassHeight tall from x 0 to size minus half the height,
        // closed by a curve bulging to size + 4.
        path.moveTo(0, height - sandglassHeight / 2);
        path.lineTo(size - sandglassHeight / 2, height - sandglassHeight
                / 2);
        path.curveTo(size + 4, height - sandglassHeight / 2, size + 4, height
                + sandglassHeight / 2, size - sandglassHeight
                / 2, height + sandglassHeight / 2);
        path.lineTo(0, height + sandglassHeight / 2);
        path.closePath();

        leftsandglass = new Area(path);

        // The empty part of the left container, from x 0 to size*(1-fullPercent): with size 50 and
        // 0.25 full it ends at 37.5, so the filled part lies nearest the tube.
        GeneralPath leftSubPath = new GeneralPath();
        leftSubPath.moveTo(0, height - sandglassHeight / 2);
        leftSubPath.lineTo(0 + size * (1 - fFullPercent), height
                - sandglassHeight / 2);
        leftSubPath.lineTo(0 + size * (1 - fFullPercent), height
                + sandglassHeight / 2);
        leftSubPath.lineTo(0, height + sandglassHeight / 2);
        leftSubPath.closePath();

        // new right area
        fFullPercent = comp.getModel().getfRightFullPercent();
        // The right container mirrors the left one from the right edge, with its own full percent,
        // reusing the same path object after reset.
        path.reset();
        path.moveTo((float) comp.getWidth(), height - sandglassHeight
                / 2);
        path.lineTo(comp.getWidth() - size + sandglassHeight / 2,
                height - sandglassHeight / 2);
        path.curveTo(comp.getWidth() - size - 4, height
                - sandglassHeight / 2, comp.getWidth() - size - 4,
                height + sandglassHeight / 2, comp.getWidth() - size
                + sandglassHeight / 2, height + sandglassHeight
                / 2);
        path.lineTo((float) comp.getWidth(), height + sandglassHeight
                / 2);
        path.closePath();
        rightsandglass = new Area(path);

        rightSubPath.moveTo((float) comp.getWidth(), height - sandglassHeight
                / 2);
        rightSubPath.lineTo(comp.getWidth() - size * (1 - fFullPercent), height
                - sandglassHeight / 2);
        rightSubPath.lineTo(comp.getWidth() - size * (1 - fFullPercent), height
                + sandglassHeight / 2);
        rightSubPath.lineTo((float) comp.getWidth(), height + sandglassHeight
                / 2);
        rightSubPath.closePath();

        drawContainer(g, leftsandglass, false, new Area(leftSubPath));
        drawContainer(g, rightsandglass, true, new Area(rightSubPath));

        Rectangle slideRect = OTimeAxisUI.slideRect;
        float middleLineY = this.middleLineY;
        int tshh = 2 * comp.getModel()
                .UPLEFT_HEIGHT + 2;
        Area ar = middleLineArea;
        // slideRect covers the tube plus 2 pixels per side and reaches from tshh above the middle
        // line to 4 below. Width 1000, tanksize 50 and UPLEFT_HEIGHT 10 give tshh 22, x 48 and
        // width 904.
        slideRect.setBounds(tanksize - 2,
                (int) (middleLineY - tshh), ar.getBounds().width - 2
                * tanksize + 4, tshh + 4);

        gtd.setColor(COLOR_TA_FUTURE);
        // The whole tube is first filled as future, then a 2-pixel grey line is laid 2 pixels
        // below its top edge.
        gtd.fillRect((int) axis_p0.getX(), middleLineArea.getBounds().y
                + middleLineOutStroke, (int) (axis_p1.getX() - axis_p0.getX()),
                middleLineArea.getBounds().height - 2 * middleLineOutStroke);

        gtd.setColor(COLOR_TA_LIQUID_BOTTOM);
        gtd.fillRect((int) axis_p0.getX(), middleLineArea
                .getBounds().y + middleLineOutStroke + 2,
                (int) (axis_p1.getX() - axis_p0.getX() - 1), 2);

        // Without a period end the bar runs from period start to the current date; a start before
        // the slide area is clamped to 0 and a current date past the tube to one pixel short of
        // its end.
        if (comp.getModel().getDtTimePeriodEnd() == null) {
            // past period maybe exist
            double startOffset = this.calcDateOffset(comp
                            .getModel().getDtTimePeriodStart(),
                    0);
            double curOffset = this
                    .calcDateOffset(
                            comp.getModel()
                                    .getCurrentDate(), 0);
            if (startOffset < 0) {
                startOffset = 0;
            }
            if (curOffset > axis_p1.getX() - axis_p0.getX()) {
                curOffset = axis_p1.getX() - axis_p0.getX() - 1;
            }

            // A current date left of the slide area leaves the tube entirely in the future colour.
            if (curOffset < 0) {
                gtd.setColor(COLOR_TA_FUTURE);
                gtd.fillRect((int) axis_p0.getX(), middleLineArea
                                .getBounds().y + middleLineOutStroke,
                        (int) (axis_p1.getX() - axis_p0.getX()),
                        middleLineArea.getBounds().height - 2
                                * middleLineOutStroke);
            } else {
                gtd.setColor(COLOR_TA_LIQUID);
                gtd.fillRect((int) (axis_p0.getX() + startOffset),
                        middleLineArea.getBounds().y + middleLineOutStroke,
                        (int) (curOffset - startOffset),
                        middleLineArea.getBounds().height - 2
                                * middleLineOutStroke);
            }
        } else {
            // With a period end the bar runs from period start to period end, clamped at both tube
            // ends; an end left of the start gives a negative width and fillRect draws nothing.
            double startOffset = calcDateOffset(
                    comp.getModel().getDtTimePeriodStart(),
                    0);
            double endOffset = calcDateOffset(
                    comp.getModel().getDtTimePeriodEnd(), 0);
            if (startOffset < 0) {
                startOffset = 0;
            }
            if (endOffset > axis_p1.getX() - axis_p0.getX()) {
                endOffset = axis_p1.getX() - axis_p0.getX();
            }
            gtd.setColor(COLOR_TA_LIQUID);
            gtd.fillRect((int) (axis_p0.getX() + startOffset),
                    middleLineArea.getBounds().y + middleLineOutStroke,
                    (int) (endOffset - startOffset),
                    middleLineArea.getBounds().height - 2
                            * middleLineOutStroke);
        }

    }

    // Draw sandglass
    private void drawContainer(Graphics g, Area area, boolean isRight,
                               Area subArea) {
        Graphics2D gtd = (Graphics2D) g;
        gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        OTimeAxisModel model = comp.getModel();
        // Without images the outline is drawn as a black shape with a white interior inset by 1
        // pixel.
        if (!model.imageMode) {
            gtd.setColor(Color.BLACK);
            gtd.fill(area);
        }
        Area shrink = GeomOperator.centerFixShrinkCopy(area, 1);

        if (!model.imageMode) {
            gtd.setColor(COLOR_TA_EMPTY);
            gtd.fill(shrink);
        }
        shrink = GeomOperator.centerFixShrinkCopy(area, 3);

        Area subShrink = GeomOperator.centerFixShrinkCopy(subArea, 3);
        shrink.subtract(subShrink);
        // In image mode the base image and then the top image are drawn at the outer edge,
        // vertically centred on the middle line.
        if (model.imageMode) {
            if (isRight) {
                BufferedImage image_top = curImage[8];
                BufferedImage image_base = curImage[7];
                int x_bg = comp.getWidth() - image_top.getWidth();
                int y_bg = (int) (middleLineY - sandglassHeight / 2);
                gtd.drawImage(image_base, x_bg, y_bg, null);
                gtd.drawImage(image_top, x_bg, y_bg, null);
            } else {
                BufferedImage image_top = curImage[10];
                BufferedImage image_base = curImage[9];
                int x_bg = 0;
                int y_bg = (int) (middleLineY - sandglassHeight / 2);
                gtd.drawImage(image_base, x_bg, y_bg, null);
                gtd.drawImage(image_top, x_bg, y_bg, null);
            }
        }
        Composite aComposite = gtd.getComposite();
        gtd.setComposite(AlphaComposite.SrcOver.derive(0.1f));
        // paint upper area
        if (isRight) {
            // The right end is drawn in the future colour when the period is open-ended and in the
            // liquid colour once it has an end.
            if (comp.getModel().getDtTimePeriodEnd() == null) {
                OriPainter.gradientPartlyFillArea(gtd, shrink,
                        COLOR_TA_FUTURE, COLOR_TA_FUTURE,
                        COLOR_TA_FUTURE, false,
                        comp.getModel()
                                .getfRightFullPercent(), true);
            } else {
                OriPainter.gradientPartlyFillArea(gtd, shrink,
                        COLOR_TA_LIQUID, COLOR_TA_LIQUID,
                        COLOR_TA_LIQUID, false,
                        comp.getModel()
                                .getfRightFullPercent(), true);

                if (!model.imageMode) {
                    gtd.setColor(COLOR_TA_EMPTY);
                    // Without images a white 20-pixel strip covers the outer end of the container.
                    gtd.fillRect(comp.getWidth() - 20, (int) (this.middleLineY
                                    - sandglassHeight / 2) + 1, 20,
                            sandglassHeight - 2);
                }

            }
        } else {
            OriPainter.gradientPartlyFillArea(gtd, shrink,
                    COLOR_TA_LIQUID, COLOR_TA_LIQUID,
                    COLOR_TA_LIQUID, false, comp
                            .getModel().getfLeftFullPercent(), false);
            if (!model.imageMode) {
                gtd.setColor(COLOR_TA_EMPTY);
                gtd.fillRect(0, (int) (this.middleLineY
                                - sandglassHeight / 2) + 1, 20,
                        (sandglassHeight - 2));
            }
        }

        gtd.setComposite(aComposite);
    }


    // draw the current date marker on the slide area
    private void drawViewBlock(Graphics g, OTimeAxisModel model) {
        Graphics2D gtd = (Graphics2D) g;

        float slideareapercent = model.getfSlideAreaWidth();
        Double width = comp.getWidth() * slideareapercent / 12.0;
        Double smallBoxLeftX = comp.getWidth() / 2 - width / 2;
        Double smallBoxRightX = comp.getWidth() / 2 + width / 2;

        float fixSpace = 1.7f;
        Composite aComposite = gtd.getComposite();
        Stroke s = gtd.getStroke();

        gtd.setStroke(new BasicStroke(blockStroke));
        gtd.setStroke(s);
        BufferedImage viewBlock = curImage[1];
        if (comp.getModel().getDtTimePeriodEnd() == null) {
            gtd.setColor(Color.red);
            double curOffset = this
                    .calcDateOffset(
                            comp.getModel()
                                    .getCurrentDate(), 0);
            int x_bg = (int) (axis_p0.getX() + curOffset);
            if (x_bg >= comp.getWidth()
                    - (float) comp.getWidth() * (1 - slideareapercent) / 2) {
                gtd.drawImage(null, comp.getWidth() - viewBlock.getWidth() * 2,
                        (int) middleLineY - viewBlock.getWidth() / 2, null);
            } else if (x_bg <= 0
                    + (float) comp.getWidth() * (1 - slideareapercent) / 2) {
                gtd.drawImage(null, viewBlock.getWidth() / 2, (int) middleLineY
                        - viewBlock.getWidth() / 2, null);
            } else {
                gtd.drawImage(viewBlock, x_bg - viewBlock.getWidth() / 2,
                        (int) middleLineY - viewBlock.getWidth() / 2, null);
            }

        }

        gtd.setComposite(aComposite);

    }

    /**
     * Refreshes the shared axis end points, asks the model to recompute its slide range, then maps
     * the current date to pixel x in two ranges: the slide area and the time view.
     */
    private void calcCurrentDateOffset() {

        float slideareapercent = comp.getModel()
                .getfSlideAreaWidth();
        Float size = comp.getWidth() * (1.0f - slideareapercent) / 2.0f;

        if (axis_p0 == null) {
            axis_p0 = new Point2D.Double(0, 0);
        }
        axis_p0.setLocation(size - 2f - 1f, middleLineY);

        if (axis_p1 == null) {
            axis_p1 = new Point2D.Double(0, 0);
        }
        axis_p1.setLocation(comp.getWidth() - size + 2f + 2f, middleLineY
                + middleLineStroke);

        OTimeAxisModel model = comp.getModel();
        model.calcSlideAreaStartEnd();

        Date currentDate = model.getCurrentDate();
        Date sStart = model.getSlideAreaStart();
        Date sEnd = model.getSlideAreaEnd();
        // Linear mapping by minutes: a slide range of 14400 minutes with the current date 4320
        // minutes in and a slide width of 900 gives 270, plus side 50, so x 320.
        if (OriDate.dateDiff(sStart, currentDate, Calendar.MINUTE) >= 0
                && OriDate.dateDiff(currentDate, sEnd, Calendar.MINUTE) >= 0) {
            long cDateDiff = OriDate.dateDiff(sStart, currentDate,
                    Calendar.MINUTE);
            long dateDiff = OriDate.dateDiff(sStart, sEnd, Calendar.MINUTE);

            Double width = (double) (comp.getWidth() * slideareapercent);
            currentDateOffset
                    = (int) (width * (1.0 * cDateDiff / dateDiff));
            currentDateOffset += size.intValue();
        } else if (OriDate.dateDiff(sStart, currentDate, Calendar.MINUTE) < 0) {
            currentDateOffset = -1; // current date less left Date
        } else if (OriDate.dateDiff(currentDate, sEnd, Calendar.MINUTE) < 0) {
            currentDateOffset = 65535; // current date more right Date
        }

        sStart = model.getTimeViewStart();
        sEnd = model.getTimeViewEnd();
        if (OriDate.dateDiff(sStart, currentDate, Calendar.MINUTE) >= 0
                && OriDate.dateDiff(currentDate, sEnd, Calendar.MINUTE) >= 0) {
            long cDateDiff = OriDate.dateDiff(sStart, currentDate,
                    Calendar.MINUTE);
            long dateDiff = OriDate.dateDiff(sStart, sEnd, Calendar.MINUTE);

            // The time view mapping uses the full component width with no side offset, so a date
            // at the middle of the view lands at width/2.
            currentDateOffsetInTimeFlow
                    = (int) (comp.getWidth()
                    * (1.0 * cDateDiff / dateDiff));
        } else if (OriDate.dateDiff(sStart, currentDate, Calendar.MINUTE) < 0) {
            currentDateOffsetInTimeFlow = -1; // current date less left Date
        } else if (OriDate.dateDiff(currentDate, sEnd, Calendar.MINUTE) < 0) {
            currentDateOffsetInTimeFlow = 65535; // current date more right Date
        }
    }

    // return offset from start(calc from start to end in sliding area)
    private double calcDateOffset(Date dt, int type) {
        double ret = 0;
        double width = (double) 0;
        Date sStart;
        Date sEnd;
        switch (type) {
            case 0:
                // While either axis point is still null the width stays 0, so every offset is 0.
                if (axis_p0 != null && axis_p1 != null) {
                    width += axis_p1.getX() - axis_p0.getX();
                }
                sStart = comp.getModel().getSlideAreaStart();
                sEnd = comp.getModel().getSlideAreaEnd();
                break;
            default:
                width = (double) (comp.getWidth() * comp
                        .getModel().getfSlideAreaWidth());
                sStart = comp.getModel().getTimeViewStart();
                sEnd = comp.getModel().getTimeViewEnd();
                break;
        }

        long cDateDiff = OriDate.dateDiff(sStart, dt, Calendar.MINUTE);
        long dateDiff = OriDate.dateDiff(sStart, sEnd, Calendar.MINUTE);
        // Dates before the range start give negative offsets and dates after the end give offsets
        // past the width; callers clamp where needed.
        ret += width * cDateDiff / dateDiff;
        return ret;
    }

    // converts an x coordinate on the slide area into a date
    private Date calcDateByX(int x) {
        float slideareapercent = comp.getModel()
                .getfSlideAreaWidth();
        Float size = comp.getWidth() * (1.0f - slideareapercent) / 2.0f;

        if (axis_p0 == null) {
            axis_p0 = new Point2D.Double(0, 0);
        }
        axis_p0.setLocation(size - 2f - 1f, middleLineY);

        OTimeAxisModel model = comp.getModel();
        model.calcSlideAreaStartEnd();
        Date sStart = model.getSlideAreaStart();
        Date sEnd = model.getSlideAreaEnd();

        double ratio = 0.5;
        // x 500 with ends 47 and 954 gives ratio 0.4994, so 14400 minutes map to 7191 minutes
        // after slide start once truncated to int; clicks just outside the tube give ratios
        // slightly below 0 or above 1.
        ratio = ((x - axis_p0.getX()) / (axis_p1.getX() - axis_p0
                .getX()));
        Long lDateDiff = OriDate
                .dateDiff(sStart, sEnd, Calendar.MINUTE);
        Date aDate = OriDate
                .dateAdd(sStart, Calendar.MINUTE,
                        (int) (ratio * lDateDiff.intValue()));

        return aDate;
    }

    /**
     * Draws the reset button at a quarter of the width with its label background above it, and
     * records both regions for hit tests.
     */
    protected void drawResetTriangle(Graphics g) {
        Graphics2D gtd = (Graphics2D) g;
        // The image set and caption depend on whether the model reports the current date in view.
        if (comp.getModel().currentDateInPoint()) {
            centerString = adapter
                    .getLocalString("TimeFlow_View_Label_Current");
            image = curImage[3];
            image_hover = curImage[4];
            image_pressed = curImage[5];
            image_text = curImage[17];
        } else {
            centerString = adapter.getLocalString("TimeFlow_View_Label_Reset");
            image = curImage[0];
            image_hover = curImage[1];
            image_pressed = curImage[2];
            image_text = curImage[18];
        }

        // Pressed takes precedence over hover; with neither, the normal image stays.
        if (isPressResetArea) {
            image = image_pressed;
        } else {
            if (isHoverResetArea) {
                image = image_hover;
            }
        }
        // The button is centred vertically on the y of twice UPLEFT_HEIGHT, half of it above and
        // half below.
        double height = 2 * OTimeAxisModel.UPLEFT_HEIGHT
                - image.getHeight() / 2;
        int pos = comp.getWidth() / 4;
        areaTriangle = new Area(new Rectangle2D.Double(pos - image.getWidth()
                / 2, height, image.getWidth(), image.getHeight()));
        // The selector hit area is the top two thirds of the label background image, placed 13
        // pixels lower than a plain stack above the button.
        if (timeSelectorArea == null)
            timeSelectorArea = new Rectangle2D.Double(pos
                    - image_text.getWidth() / 2, height
                    - image_text.getHeight() + 13, image_text.getWidth(),
                    image_text.getHeight() * 2 / 3);
        else
            timeSelectorArea.setRect(pos - image_text.getWidth() / 2, height
                    - image_text.getHeight() + 13, image_text.getWidth(),
                    image_text.getHeight() * 2 / 3);
        // draw BG
        gtd.drawImage(image_text, pos - image_text.getWidth() / 2,
                (int) (height - image_text.getHeight() + 13), null);
        // draw label
        gtd.setColor(adapter.getGlobalColor("WHITE"));
        Font font = adapter.getGlobalFont("SMALL_FONT");

        // The text font is rebuilt on every paint the same way as in the constructor.
        textFont = font.deriveFont((float) adapter
                .getLocalBaseSize("TF_AXIS_FONT_SIZE"));

        OriPainter.drawStringAtPoint(gtd, textFont, new Point(pos,
                        (int) (12 + height - image_text.getHeight() / 2)),
                centerString);

        // Advances the currRatio cycle described at its field.
        if (Math.abs(this.currRatio - 0) >= 1) {
            this.currSum++;
            if (this.currSum <= 10) {
                this.currRatio = 1f;
            } else {
                this.currRatio = 0.2f;
                this.currSum = 0;
            }
        } else if (Math.abs(this.currRatio - 0) >= 0.5) {
            this.currSum++;
            if (this.currSum <= 10) {
                this.currRatio = 0.5f;
            } else {
                this.currRatio = 1f;
                this.currSum = 0;
            }

        } else if (Math.abs(this.currRatio - 0) >= 0.2) {
            this.currSum++;
            if (this.currSum <= 10) {
                this.currRatio = 0.2f;
            } else {
                this.currRatio = 0.5f;
                this.currSum = 0;
            }
        }
        Composite aComposite = gtd.getComposite();
        gtd.drawImage(image, pos - image.getWidth() / 2, (int) height, null);
        gtd.setComposite(aComposite);

    }

    /**
     * Shades the upper ruler by period: parts outside the period are darkened and, when the period
     * overlaps the time view, the period span gets a light tint; then draws the upper ruler on
     * top. The ruler box starts 2 pixels above the component top.
     */
    protected void drawUperRuler(Graphics g) {
        double height = 2 * OTimeAxisModel.UPLEFT_HEIGHT + 2;
        Point2D pt1 = new Point2D.Double(0, height);

        Rectangle2D r = new Rectangle2D.Double(pt1.getX(), pt1.getY()
                - OTimeAxisModel.UPLEFT_HEIGHT * 2 - 4, comp.getWidth(),
                OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2);
        Graphics2D gtd = (Graphics2D) g;
        Composite aComposite = gtd.getComposite();

        Color colorPast = adapter.getGlobalColor("BACKGROUND_BLUE");

        if (comp.getModel().getDtTimePeriodEnd() == null) {
            gtd.setColor(COLOR_TA_DISABLE);
            gtd.setComposite(AlphaComposite.SrcOver.derive(0.3f));
            gtd.fillRect(0, (int) (pt1.getY() - OTimeAxisModel.UPLEFT_HEIGHT
                    * 2 - 4), (int) pt1.getX(),
                    OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2);
        } else {
            double startOffset;
            // The shade starts at whichever is later, view start or period start, and ends at
            // whichever is earlier, view end or period end, both mapped over the full width with
            // type 1.
            if (OriDate.dateDiff(
                    comp.getModel().getDtTimePeriodStart(),
                    comp.getModel().getTimeViewStart(),
                    Calendar.MINUTE) > 0) {
                startOffset = calcDateOffset(
                        comp.getModel().getTimeViewStart(),
                        1);
            } else {
                startOffset = calcDateOffset(
                        comp.getModel()
                                .getDtTimePeriodStart(), 1);
            }
            double endOffset;

            if (OriDate.dateDiff(
                    comp.getModel().getDtTimeViewEnd(),
                    comp.getModel().getDtTimePeriodEnd(),
                    Calendar.MINUTE) > 0) {
                endOffset = calcDateOffset(
                        comp.getModel().getDtTimeViewEnd(),
                        1);
            } else {
                endOffset = calcDateOffset(
                        comp.getModel()
                                .getDtTimePeriodEnd(), 1);
            }
            if (startOffset < 0) {
                startOffset = 0;
            }
            if (endOffset > comp.getWidth()) {
                endOffset = comp.getWidth();
            }

            // Tints only when period start is not after view end and period end is not before view
            // start, so the period and view overlap.
            if (OriDate.dateDiff(
                    comp.getModel().getDtTimeViewEnd(),
                    comp.getModel().getDtTimePeriodStart(),
                    Calendar.MINUTE) <= 0
                    && OriDate
                    .dateDiff(
                            comp.getModel()
                                    .getDtTimePeriodEnd(),
                            comp.getModel()
                                    .getDtTimeViewStart(), Calendar.MINUTE) <= 0) {
                gtd.setColor(colorPast);
                gtd.setComposite(AlphaComposite.SrcOver.derive(0.15f));
                gtd.fillRect((int) startOffset,
                        (int) (pt1.getY() - OTimeAxisModel.UPLEFT_HEIGHT * 2 - 4),
                        (int) (endOffset - startOffset),
                        OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2);
            }
            gtd.setColor(COLOR_TA_DISABLE);
            gtd.setComposite(AlphaComposite.SrcOver.derive(0.3f));
            // Two 30 percent strips darken the zones left of the start and right of the end; a
            // start of 0 or an end equal to the width gives an empty strip.
            gtd.fillRect(0, (int) (pt1.getY() - OTimeAxisModel.UPLEFT_HEIGHT
                    * 2 - 4), (int) startOffset, OTimeAxisModel.UPLEFT_HEIGHT
                    * 2 + 2);
            gtd.fillRect((int) endOffset, (int) (pt1.getY()
                    - OTimeAxisModel.UPLEFT_HEIGHT * 2 - 4), (int) (comp
                    .getWidth() - endOffset), OTimeAxisModel.UPLEFT_HEIGHT * 2 + 2);
        }

        gtd.setComposite(aComposite);

        // Drawn last so ticks and labels sit over the shading.
        drawRulerMeter(g, r, 1);
    }

    // Draw current time
    private void drawHighlightCurrent(Graphics2D g2d, Rectangle2D r,
                                      OTimeAxisModel.RulerMeterDef runit) {
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        int status = comp.getModel().getStatus();
        Date start = null;
        Date end = null;
        if (status == 0) {
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            start = cal.getTime();
            cal.add(Calendar.HOUR_OF_DAY, 1);
            end = cal.getTime();
        } else if (status == 1
                || status == 2) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            start = cal.getTime();
            cal.add(Calendar.DAY_OF_MONTH, 1);
            end = cal.getTime();
        } else if (status == 3) {
            cal.set(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            start = cal.getTime();
            cal.add(Calendar.MONTH, 1);
            end = cal.getTime();
        }
        if (start != null && end != null) {
            double left = runit.getSblockdiff() * r.getWidth()
                    / runit.getSblocknum();
            double blksize = 1.0 * r.getWidth() / runit.getSblocknum();
            // Unit boundaries become rounded block numbers from the ruler start; with block size
            // 40, left shift 10, r.x 0 and blocks 5 to 6, the bar spans x 190 to 230.
            double numStart = Math.round(OriDate.calcBlockNumber(runit
                    .getBeginDate(), start, runit.increaseUnit,
                    runit.increaseNumber));
            double numEnd = Math.round(OriDate.calcBlockNumber(runit
                    .getBeginDate(), end, runit.increaseUnit, runit
                    .increaseNumber));
            double startX = numStart * blksize + r.getX() - left;
            double endX = numEnd * blksize + r.getX() - left;
            g2d.setColor(adapter.getLocalColor("CURRENT_HIGHLIGHT_COLOR"));
            int space = adapter.getGlobalBaseSize("SPACING");
            // The bar is SPACING pixels tall and ends 1 pixel above the bottom of r plus 2.
            g2d.fill(new Rectangle((int) Math.round(startX), (int) Math
                    .round(r.getY() + r.getHeight() + 2 - space - 1),
                    (int) Math.round(endX - startX), space));
        }

    }

    /**
     * Draws one ruler: type 0 is the lower slide ruler, type 1 the upper one. One tick per block
     * advances by r.width/sblocknum; left shifts the first tick back by the fractional part
     * sblockdiff, and count adds one to cover the partial block at the right.
     */
    private void drawRulerMeter(Graphics g, Rectangle2D r, int type) {

        OTimeAxisModel.RulerMeterDef runit = comp.getModel()
                .calcRulerLabelUnit(type);
        Calendar c = Calendar.getInstance();
        double blksize = 1.0 * r.getWidth() / runit.getSblocknum();
        Date dt = runit.getBeginDate();

        double left = runit.getSblockdiff() * r.getWidth()
                / runit.getSblocknum();
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setStroke(new BasicStroke(1f));

        double offset;
        double originalOffset;
        if (type == 0) {
            offset = axis_p0.getX() - left;
            originalOffset = axis_p0.getX();
        } else {
            offset = r.getX() - left;
            originalOffset = r.getX();
        }
        // For example sblocknum 10 and sblockdiff 0.5 give count 11 and left 0.05 of the width, so
        // the first tick sits before r and is skipped by the range check.
        int count = (int) (runit.getSblocknum() + runit.getSblockdiff()) + 1;
        double offsety = r.getY() + OTimeAxisModel.UPLEFT_HEIGHT + 2;

        if (type == 0) {
            g2d.setPaint(adapter.getGlobalColor("WHITE"));
            offsety -= 12;

        } else {
            g2d.setColor(adapter.getGlobalColor("BACKGROUND_BLUE"));
        }

        for (int i = 0; i < count; i++) {
            Point2D pt1;
            Point2D pt2;

            pt1 = new Point2D.Double(offset, offsety
                    + OTimeAxisModel.UPLEFT_HEIGHT / 2 + 3);
            pt2 = new Point2D.Double(offset, offsety
                    + OTimeAxisModel.UPLEFT_HEIGHT);

            if (type == 0) {
                pt1 = new Point2D.Double(offset, middleLineY - 8);
                pt2 = new Point2D.Double(offset, middleLineY);
            } else {
                pt1 = new Point2D.Double(offset, offsety
                        + OTimeAxisModel.UPLEFT_HEIGHT / 2 + 3);
            }

            // Integer division: seperatorNumber 6 and increaseNumber 2 give 3; a result of 0 means
            // the final fallback branch draws no labels.
            int separator = runit.seperatorNumber / runit.increaseNumber;
            Point2D pt3 = new Point2D.Double(offset, offsety + 5);

            Date curDate = OriDate.getShiftDate(dt, runit.increaseUnit,
                    runit.increaseNumber * i);

            if (type == 0) {
                pt3 = new Point2D.Double(offset, middleLineY - 12);
            } else {
                pt3 = new Point2D.Double(offset, offsety
                        + OTimeAxisModel.UPLEFT_HEIGHT / 2);
            }

            // Lower ruler ticks are re-placed at the exact pixel of their aligned date, so they
            // follow the same scale as the elapsed bar rather than the uniform block step.
            if (type == 0) {
                curDate = comp.getModel().alignDate(curDate,
                        runit.increaseUnit);
                double realX = originalOffset + calcDateOffset(curDate, 0);

                pt1.setLocation(realX, pt1.getY());
                pt2.setLocation(realX, pt2.getY());
                pt3.setLocation(realX, pt3.getY());
            }

            // Ticks draw only strictly right of r.x and up to its right edge. Upper ticks always
            // draw; lower ticks draw only for status 0 or 1 and only at or right of the period
            // start.
            if (pt1.getX() > r.getX()
                    && pt1.getX() <= (r.getX() + r.getWidth())) {
                if (type == 1) {
                    g2d.drawLine((int) pt1.getX(), (int) pt1.getY(),
                            (int) pt2.getX(), (int) pt2.getY());
                }

                if (type == 0
                        && (comp.getModel().getStatus() == 0 || comp
                        .getModel().getStatus() == 1)) {
                    double startOffset = this.calcDateOffset(
                            comp.getModel()
                                    .getDtTimePeriodStart(), 0);
                    if (startOffset < 0) {
                        startOffset = 0;
                    }

                    if (pt1.getX() >= axis_p0.getX() + startOffset)
                        g2d.drawLine((int) pt1.getX(), (int) pt1.getY(),
                                (int) pt2.getX(), (int) pt2.getY());
                }
            }

            // Label choice goes by increaseUnit and status; each branch picks which ticks get a
            // long label, and the fallback labels every other tick when separator is 1 or every
            // separator-th tick when it is larger.
            if (runit.increaseUnit == 1
                    && comp.getModel().getStatus() == 3) {
                c.setTime(curDate);

                drawLongLabelWithAnnotation(g2d, r, runit, curDate, pt1, pt3,
                        pt2, type);

            } else if (runit.increaseUnit == 2
                    && comp.getModel().getStatus() == 3) {
                c.setTime(curDate);

                if (type == 0) {
                    if (c.get(Calendar.DAY_OF_YEAR) == 1) {
                        drawLongLabelWithAnnotation(g2d, r, runit, curDate,
                                pt1, pt3, pt2, type);
                    }
                } else if (type == 1) {
                    if (c.get(Calendar.DAY_OF_YEAR) == 1) {
                        drawLongLabelWithAnnotation(g2d, r, runit, curDate,
                                pt1, pt3, pt2, type);
                    } else if (c.get(Calendar.DAY_OF_MONTH) == 1) {
                        Color oldColor = g2d.getColor();

                        // Month starts on the upper ruler get the lunar text with the two-digit
                        // month stacked one font height above it.
                        String lunar = LunarTools.solarTolunar(OriDate
                                .formatDate(curDate, "yyyy-MM-dd"));
                        g2d.setColor(adapter.getGlobalColor("RED"));
                        OriPainter.drawStringAtPoint(g2d, textFont, pt3,
                                lunar);

                        g2d.setColor(adapter.getGlobalColor("BLACK"));

                        Point pDate = new Point((int) pt3.getX(),
                                (int) pt3.getY()
                                        - g2d.getFontMetrics(textFont).getHeight());
                        OriPainter.drawStringAtPoint(g2d, textFont, pDate,
                                OriDate.formatDate(curDate, "MM"));

                        g2d.setColor(oldColor);

                    }

                }

            } else if (runit.increaseUnit == 5
                    && comp.getModel().getStatus() == 2) {
                c.setTime(curDate);

                if (c.get(Calendar.DAY_OF_YEAR) == 1) {
                    drawLongLabelWithAnnotation(g2d, r, runit, curDate, pt1,
                            pt3, pt2, type);

                } else if (c.get(Calendar.DAY_OF_MONTH) == 1) {
                    drawLongLabelWithAnnotation(g2d, r, runit, curDate, pt1,
                            pt3, pt2, type);
                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                        || c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {

                    Color oldColor = g2d.getColor();
                    g2d.setColor(adapter.getGlobalColor("RED"));

                    Point pDate = new Point((int) pt3.getX(),
                            (int) pt3.getY()
                                    - g2d.getFontMetrics(textFont).getHeight());
                    OriPainter.drawStringAtPoint(g2d, textFont, pDate,
                            OriDate.formatDate(curDate, "dd"));

                    String lunar_temp = LunarTools.solarTolunar(OriDate
                            .formatDate(curDate, "yyyy-MM-dd"));
                    String lunar = "";
                    // When the lunar text contains the first-day marker, the two characters before
                    // the last two are shown, otherwise the last two; both forms need the text to
                    // be at least four or two characters long.
                    if (lunar_temp.contains(lunarFirstDay)) {
                        lunar = lunar_temp.substring(lunar_temp.length() - 4,
                                lunar_temp.length() - 2);
                    } else {
                        lunar = lunar_temp.substring(lunar_temp.length() - 2,
                                lunar_temp.length());
                    }
                    OriPainter.drawStringAtPoint(g2d, textFont, pt3, lunar);
                    g2d.setColor(oldColor);

                } else {
                    Color oldColor = g2d.getColor();

                    String lunar_temp = LunarTools.solarTolunar(OriDate
                            .formatDate(curDate, "yyyy-MM-dd"));
                    String lunar = "";
                    if (lunar_temp.contains(lunarFirstDay)) {
                        lunar = lunar_temp.substring(lunar_temp.length() - 4,
                                lunar_temp.length() - 2);
                    } else {
                        lunar = lunar_temp.substring(lunar_temp.length() - 2,
                                lunar_temp.length());
                    }

                    g2d.setColor(adapter.getGlobalColor("RED"));

                    OriPainter.drawStringAtPoint(g2d, textFont, pt3, lunar);

                    g2d.setColor(adapter.getGlobalColor("BLACK"));

                    Point pDate = new Point((int) pt3.getX(),
                            (int) pt3.getY()
                                    - g2d.getFontMetrics(textFont).getHeight());
                    OriPainter.drawStringAtPoint(g2d, textFont, pDate,
                            OriDate.formatDate(curDate, "dd"));
                    g2d.setColor(oldColor);
                }

            } else if (runit.increaseUnit == 5
                    && runit.seperatorNumber > 1) {
                int day = OriDate.getDatePart(curDate, Calendar.DATE);
                // With seperatorNumber 7 the year is written in bold on the first day of the year
                // and a long label goes on each Sunday; otherwise long labels go on day 1 of each
                // month.
                if (runit.seperatorNumber == 7) {
                    c.setTime(curDate);
                    if (c.get(Calendar.DAY_OF_YEAR) == 1) {
                        Color oldColor = g2d.getColor();
                        g2d.setColor(adapter.getGlobalColor("BLACK"));
                        Point pDate = new Point((int) pt3.getX(),
                                (int) pt3.getY()
                                        - g2d.getFontMetrics(textFont).getHeight());
                        Font bFont = textFont.deriveFont(Font.BOLD,
                                textFont.getSize() + 1);
                        OriPainter.drawStringAtPoint(g2d, bFont, pDate,
                                OriDate.formatDate(curDate, "yyyy"));
                        g2d.setColor(oldColor);
                    }
                    if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        drawLongLabelWithAnnotation(g2d, r, runit, curDate,
                                pt1, pt3, pt2, type);
                    }

                } else if (day == 1) {
                    drawLongLabelWithAnnotation(g2d, r, runit, curDate, pt1,
                            pt3, pt2, type);
                }

            } else if (runit.increaseUnit == 2) {
                if (type == 1) {
                    int month = OriDate.getDatePart(curDate, Calendar.MONTH) + 1;
                    if (month == 1) {
                        drawLongLabelWithAnnotation(g2d, r, runit, curDate,
                                pt1, pt3, pt2, type);
                    }
                } else {
                    if (runit.seperatorNumber == 1) {
                        drawLongLabelWithAnnotation(g2d, r, runit, curDate,
                                pt1, pt3, pt2, type);
                    } else {
                        int month = OriDate.getDatePart(curDate, Calendar.MONTH) + 1;
                        if (month == 1) {
                            drawLongLabelWithAnnotation(g2d, r, runit, curDate,
                                    pt1, pt3, pt2, type);
                        }

                        // With seperatorNumber 3, months 1, 4, 7 and 10 satisfy this test.
                        if (month % runit.seperatorNumber == 1) {
                            drawLongLabelWithAnnotation(g2d, r, runit, curDate,
                                    pt1, pt3, pt2, type);
                        }
                    }
                }

            } else if ((separator == 1 && (i % 2) == 0)
                    || (separator > 1 && (i % separator) == 0)) {
                drawLongLabelWithAnnotation(g2d, r, runit, curDate, pt1, pt3,
                        pt2, type);
            }
            offset += blksize;
        }

        if (type == 1) {
            drawHighlightCurrent(g2d, r, runit);
        }
    }

    /**
     * Draws the text for a labelled tick and a connector from pt3 down to pt2, 2 pixels wide when
     * the label counts as bold. Ticks outside r or on an expired date are skipped; the graphics
     * colour is restored at the end.
     */
    private void drawLongLabelWithAnnotation(Graphics2D g2d, Rectangle2D r,
                                             OTimeAxisModel.RulerMeterDef runit, Date curDate, Point2D pt1, Point2D pt3,
                                             Point2D pt2, int type) {
        boolean isBold = false;
        int modelStatus = comp.getModel().getStatus();
        Calendar c = Calendar.getInstance();
        Font bFont = textFont.deriveFont(Font.BOLD, textFont.getSize() + 1);
        if (pt1.getX() > r.getX()
                && pt1.getX() <= (r.getX() + r.getWidth())) {

            Color clr = g2d.getColor();
            if (comp.getModel().isExpriedDate(curDate)) {
                return;
            }
            if (type == 0) {
                g2d.setColor(adapter.getGlobalColor("WHITE"));

            }

            if (type == 1) {
                g2d.setColor(adapter.getGlobalColor("BACKGROUND_BLUE"));
            }
            // Midnight ticks on rulers that ask for them: increaseUnit 12 shows year and MM/dd on
            // 1 January, otherwise lunar day with a bold MM/dd above; other units show full lunar
            // text with MM/dd above.
            if (runit.drawZeroHour && OriDate.isZeroHour(curDate)) {
                Color clr1 = g2d.getColor();
                c.setTime(curDate);
                if (runit.increaseUnit == 12) {
                    if (c.get(Calendar.DAY_OF_YEAR) == 1) {
                        isBold = true;

                        Color oldColor = g2d.getColor();
                        g2d.setColor(adapter.getGlobalColor("BLACK"));

                        Point pDate = new Point((int) pt3.getX(),
                                (int) pt3.getY()
                                        - g2d.getFontMetrics(textFont).getHeight());
                        OriPainter.drawStringAtPoint(g2d, bFont, pDate,
                                OriDate.formatDate(curDate, "yyyy"));

                        Font bigFont = textFont.deriveFont(Font.BOLD,
                                textFont.getSize() + 1f);
                        OriPainter.drawStringAtPoint(g2d, bigFont, pt3,
                                OriDate.formatDate(curDate, "MM/dd"));

                        g2d.setColor(oldColor);

                    } else {
                        isBold = true;

                        String lunar_temp = LunarTools.solarTolunar(OriDate
                                .formatDate(curDate, "yyyy-MM-dd"));
                        String lunar = "";
                        if (lunar_temp.contains(lunarFirstDay)) {
                            lunar = lunar_temp.substring(lunar_temp.length() - 4,
                                    lunar_temp.length() - 2);
                        } else {
                            lunar = lunar_temp.substring(lunar_temp.length() - 2,
                                    lunar_temp.length());
                        }

                        g2d.setColor(adapter.getGlobalColor("RED"));
                        OriPainter.drawStringAtPoint(g2d, this.textFont, pt3, lunar);

                        // The second line sits one font height above pt3, so the date reads above
                        // the lunar text.
                        Point pDate = new Point((int) pt3.getX(),
                                (int) pt3.getY()
                                        - g2d.getFontMetrics(textFont).getHeight());
                        Font bigFont = textFont.deriveFont(Font.BOLD,
                                textFont.getSize() + 1f);
                        g2d.setColor(adapter.getGlobalColor("BLACK"));
                        OriPainter.drawStringAtPoint(g2d, bigFont, pDate,
                                OriDate.formatDate(curDate, "MM/dd"));
                        g2d.setColor(clr1);
                    }

                } else {
                    String lunar_temp = LunarTools.solarTolunar(OriDate
                            .formatDate(curDate, "yyyy-MM-dd"));
                    OriPainter.drawStringAtPoint(g2d, this.textFont, pt3, lunar_temp);

                    Point pDate = new Point((int) pt3.getX(),
                            (int) pt3.getY()
                                    - g2d.getFontMetrics(textFont).getHeight());
                    OriPainter.drawStringAtPoint(g2d, this.textFont, pDate,
                            OriDate.formatDate(curDate, "MM/dd"));

                }

                g2d.setColor(clr1);
            } else if (type == 1
                    && runit.increaseUnit == 10
                    && runit.seperatorNumber == 24) {
                c.setTime(curDate);
                if (c.get(Calendar.DAY_OF_YEAR) == 1) {
                    isBold = true;
                    if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                            || c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        Color oldColor = g2d.getColor();

                        g2d.setColor(adapter.getGlobalColor("RED"));
                        Point pDate = new Point((int) pt3.getX(),
                                (int) pt3.getY()
                                        - g2d.getFontMetrics(textFont).getHeight());
                        OriPainter.drawStringAtPoint(g2d, bFont, pDate,
                                OriDate.formatDate(curDate, "yyyy"));
                        Font bigFont = textFont.deriveFont(Font.BOLD,
                                textFont.getSize() + 1f);
                        OriPainter.drawStringAtPoint(g2d, bigFont, pt3,
                                new SimpleDateFormat("E ").format(curDate) + OriDate.formatDate(curDate, "MM/dd"));
                        g2d.setColor(oldColor);

                    } else {

                        Color oldColor = g2d.getColor();
                        g2d.setColor(adapter.getGlobalColor("BLACK"));

                        Point pDate = new Point((int) pt3.getX(),
                                (int) pt3.getY()
                                        - g2d.getFontMetrics(textFont).getHeight());
                        OriPainter.drawStringAtPoint(g2d, bFont, pDate,
                                OriDate.formatDate(curDate, "yyyy"));
                        Font bigFont = textFont.deriveFont(Font.BOLD,
                                textFont.getSize() + 1f);
                        OriPainter.drawStringAtPoint(g2d, bigFont, pt3,
                                new SimpleDateFormat("E ").format(curDate));
                        g2d.setColor(oldColor);

                    }
                } else {
                    if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                            || c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        isBold = true;
                        Color oldColor = g2d.getColor();
                        g2d.setColor(adapter.getGlobalColor("RED"));

                        Point pDate = new Point((int) pt3.getX(),
                                (int) pt3.getY()
                                        - g2d.getFontMetrics(textFont).getHeight());
                        Font bigFont = textFont.deriveFont(Font.BOLD,
                                textFont.getSize() + 1f);
                        OriPainter.drawStringAtPoint(g2d, bigFont, pDate,
                                new SimpleDateFormat("E ").format(curDate) + OriDate.formatDate(curDate, "MM/dd"));

                        String lunar_temp = LunarTools.solarTolunar(OriDate
                                .formatDate(curDate, "yyyy-MM-dd"));
                        String lunar = "";
                        if (lunar_temp.contains(lunarFirstDay)) {
                            lunar = lunar_temp.substring(lunar_temp.length() - 4,
                                    lunar_temp.length() - 2);
                        } else {
                            lunar = lunar_temp.substring(lunar_temp.length() - 2,
                                    lunar_temp.length());
                        }
                        OriPainter.drawStringAtPoint(g2d, this.textFont, pt3, lunar);

                        g2d.setColor(oldColor);

                    } else {
                        Color oldColor = g2d.getColor();

                        String lunar_temp = LunarTools.solarTolunar(OriDate
                                .formatDate(curDate, "yyyy-MM-dd"));
                        String lunar = "";
                        if (lunar_temp.contains(lunarFirstDay)) {
                            lunar = lunar_temp.substring(lunar_temp.length() - 4,
                                    lunar_temp.length() - 2);
                        } else {
                            lunar = lunar_temp.substring(lunar_temp.length() - 2,
                                    lunar_temp.length());
                        }

                        g2d.setColor(adapter.getGlobalColor("RED"));

                        OriPainter.drawStringAtPoint(g2d, this.textFont, pt3, lunar);

                        g2d.setColor(adapter.getGlobalColor("BLACK"));

                        Point pDate = new Point((int) pt3.getX(),
                                (int) pt3.getY()
                                        - g2d.getFontMetrics(textFont).getHeight());
                        OriPainter.drawStringAtPoint(g2d, this.textFont, pDate,
                                new SimpleDateFormat("E ").format(curDate) + OriDate.formatDate(curDate, "MM/dd"));
                        g2d.setColor(oldColor);

                    }
                }
            } else if (type == 1
                    && runit.increaseUnit == 5
                    && runit.seperatorNumber == 7) {
                c.setTime(curDate);
                isBold = true;

                OriPainter.drawStringAtPoint(g2d, bFont, pt3,
                        OriDate.formatDate(curDate, "MM/dd"));

            } else if (type == 1
                    && runit.increaseUnit == 5
                    && modelStatus == 2) {
                // Upper ruler in status 2 with increaseUnit 5: 1 January shows year and MM/dd, red
                // on weekends; month starts show MM/dd over the lunar day; other days get no text
                // but still the connector.
                c.setTime(curDate);

                if (c.get(Calendar.DAY_OF_YEAR) == 1) {
                    isBold = true;
                    if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                            || c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        Color oldColor = g2d.getColor();

                        g2d.setColor(adapter.getGlobalColor("RED"));
                        Point pDate = new Point((int) pt3.getX(),
                                (int) pt3.getY()
                                        - g2d.getFontMetrics(textFont).getHeight());
                        OriPainter.drawStringAtPoint(g2d, bFont, pDate,
                                OriDate.formatDate(curDate, "yyyy"));
                        Font bigFont = textFont.deriveFont(Font.BOLD,
                                textFont.getSize() + 1f);
                        OriPainter.drawStringAtPoint(g2d, bigFont, pt3,
                                OriDate.formatDate(curDate, "MM/dd"));
                        g2d.setColor(oldColor);
                    } else {
                        Color oldColor = g2d.getColor();

                        g2d.setColor(adapter.getGlobalColor("BLACK"));

                        Point pDate = new Point((int) pt3.getX(),
                                (int) pt3.getY()
                                        - g2d.getFontMetrics(textFont).getHeight());
                        OriPainter.drawStringAtPoint(g2d, bFont, pDate,
                                OriDate.formatDate(curDate, "yyyy"));
                        Font bigFont = textFont.deriveFont(Font.BOLD,
                                textFont.getSize() + 1f);
                        OriPainter.drawStringAtPoint(g2d, bigFont, pt3,
                                OriDate.formatDate(curDate, "MM/dd"));
                        g2d.setColor(oldColor);

                    }
                } else if (c.get(Calendar.DAY_OF_MONTH) == 1) {
                    isBold = true;

                    if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                            || c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        Color oldColor = g2d.getColor();
                        g2d.setColor(adapter.getGlobalColor("RED"));
                        Point pDate = new Point((int) pt3.getX(),
                                (int) pt3.getY()
                                        - g2d.getFontMetrics(textFont).getHeight());
                        Font bigFont = textFont.deriveFont(Font.BOLD,
                                textFont.getSize() + 1f);
                        OriPainter.drawStringAtPoint(g2d, bigFont, pDate,
                                OriDate.formatDate(curDate, "MM/dd"));
                        String lunar_temp = LunarTools.solarTolunar(OriDate
                                .formatDate(curDate, "yyyy-MM-dd"));
                        String lunar = "";
                        if (lunar_temp.contains(lunarFirstDay)) {
                            lunar = lunar_temp.substring(lunar_temp.length() - 4,
                                    lunar_temp.length() - 2);
                        } else {
                            lunar = lunar_temp.substring(lunar_temp.length() - 2,
                                    lunar_temp.length());
                        }

                        OriPainter.drawStringAtPoint(g2d, this.textFont, pt3, lunar);

                        g2d.setColor(oldColor);

                    } else {
                        Color oldColor = g2d.getColor();
                        g2d.setColor(adapter.getGlobalColor("BLACK"));
                        Point pDate = new Point((int) pt3.getX(),
                                (int) pt3.getY()
                                        - g2d.getFontMetrics(textFont).getHeight());
                        Font bigFont = textFont.deriveFont(Font.BOLD,
                                textFont.getSize() + 1f);
                        OriPainter.drawStringAtPoint(g2d, bigFont, pDate,
                                OriDate.formatDate(curDate, "MM/dd"));
                        String lunar_temp = LunarTools.solarTolunar(OriDate
                                .formatDate(curDate, "yyyy-MM-dd"));
                        String lunar = "";
                        if (lunar_temp.contains(lunarFirstDay)) {
                            lunar = lunar_temp.substring(lunar_temp.length() - 4,
                                    lunar_temp.length() - 2);
                        } else {
                            lunar = lunar_temp.substring(lunar_temp.length() - 2,
                                    lunar_temp.length());
                        }
                        g2d.setColor(adapter.getGlobalColor("RED"));
                        OriPainter.drawStringAtPoint(g2d, this.textFont, pt3, lunar);

                        g2d.setColor(oldColor);

                    }

                }
            } else if (type == 1 && modelStatus == 3) {
                c.setTime(curDate);

                if (c.get(Calendar.DAY_OF_YEAR) == 1) {
                    isBold = true;
                    Color oldColor = g2d.getColor();
                    g2d.setColor(adapter.getGlobalColor("BLACK"));

                    Point pDate = new Point((int) pt3.getX(),
                            (int) pt3.getY()
                                    - g2d.getFontMetrics(textFont).getHeight());
                    OriPainter.drawStringAtPoint(g2d, bFont, pDate,
                            OriDate.formatDate(curDate, "yyyy"));

                    String lunar = LunarTools.solarTolunar(OriDate
                            .formatDate(curDate, "yyyy-MM-dd"));

                    g2d.setColor(adapter.getGlobalColor("RED"));
                    OriPainter.drawStringAtPoint(g2d, this.textFont, pt3, lunar);

                    g2d.setColor(oldColor);

                } else if (c.get(Calendar.DAY_OF_MONTH) == 1) {
                    isBold = false;
                    Color oldColor = g2d.getColor();
                    String lunar = LunarTools.solarTolunar(OriDate
                            .formatDate(curDate, "yyyy-MM-dd"));

                    g2d.setColor(adapter.getGlobalColor("RED"));
                    OriPainter.drawStringAtPoint(g2d, this.textFont, pt3, lunar);

                    g2d.setColor(adapter.getGlobalColor("BLACK"));

                    Point pDate = new Point((int) pt3.getX(),
                            (int) pt3.getY()
                                    - g2d.getFontMetrics(textFont).getHeight());
                    OriPainter.drawStringAtPoint(g2d, this.textFont, pDate,
                            OriDate.formatDate(curDate, "MM"));

                    g2d.setColor(oldColor);

                }
            } else if (modelStatus == 0) {
                if (type == 0) {
                    c.setTime(curDate);

                    if (c.get(Calendar.DAY_OF_YEAR) == 1) {
                        Color oldColor = g2d.getColor();
                        g2d.setColor(adapter.getGlobalColor("BLACK"));

                        Point2D pt4 = new Point2D.Double(pt3.getX(),
                                pt3.getY() - bFont.getSize() - 2);
                        OriPainter.drawStringAtPoint(g2d, bFont, pt4,
                                OriDate.formatDate(curDate, "yyyy"));
                        g2d.setColor(oldColor);
                    }
                    if (c.get(Calendar.DAY_OF_MONTH) == 1) {
                        OriPainter.drawStringAtPoint(g2d, bFont, pt3,
                                OriDate.formatDate(curDate, "MM/dd"));
                    } else {
                        OriPainter.drawStringAtPoint(g2d, this.textFont, pt3,
                                OriDate.formatDate(curDate, "MM/dd"));
                    }
                } else {
                    g2d.setColor(adapter.getGlobalColor("BLACK"));
                    Point pDate = new Point((int) pt3.getX(),
                            (int) pt3.getY()
                                    - g2d.getFontMetrics(textFont).getHeight());

                    OriPainter.drawStringAtPoint(g2d, this.textFont, pDate,
                            OriDate.formatDate(curDate, runit.formatPattern));

                }
            } else if (modelStatus == 1) {
                if (type == 0) {
                    c.setTime(curDate);

                    // 1 is Calendar.SUNDAY, so only Sunday ticks on the lower ruler get a date in
                    // status 1.
                    if (c.get(Calendar.DAY_OF_WEEK) == 1) {
                        OriPainter.drawStringAtPoint(g2d, this.textFont, pt3,
                                OriDate.formatDate(curDate, "MM/dd"));
                    }
                } else {

                    String lunar = LunarTools.solarTolunar(OriDate.formatDate(
                            curDate, "yyyy-MM-dd"));
                    OriPainter.drawStringAtPoint(g2d, this.textFont, pt3, lunar);

                    Point pDate = new Point((int) pt3.getX(),
                            (int) pt3.getY()
                                    - g2d.getFontMetrics(textFont).getHeight());
                    OriPainter.drawStringAtPoint(g2d, this.textFont, pDate,
                            OriDate.formatDate(curDate, runit.formatPattern));
                }
            } else if (modelStatus == 2) {
                if (type == 0) {
                    c.setTime(curDate);

                    if (c.get(Calendar.DAY_OF_YEAR) == 1) {
                        Color oldColor = g2d.getColor();
                        g2d.setColor(adapter.getGlobalColor("BLACK"));
                        Point2D pt4 = new Point2D.Double(pt3.getX(),
                                pt3.getY() - bFont.getSize() - 2);
                        OriPainter.drawStringAtPoint(g2d, bFont, pt4,
                                OriDate.formatDate(curDate, "yyyy"));
                        g2d.setColor(oldColor);

                        OriPainter.drawStringAtPoint(g2d, bFont, pt3,
                                OriDate.formatDate(curDate, "MM/dd"));
                    } else if (c.get(Calendar.DAY_OF_MONTH) == 1) {
                        OriPainter.drawStringAtPoint(g2d, this.textFont, pt3,
                                OriDate.formatDate(curDate, "MM/dd"));
                    }
                } else {
                    OriPainter.drawStringAtPoint(g2d, this.textFont, pt3,
                            OriDate.formatDate(curDate, runit.formatPattern));
                }
            } else if (modelStatus == 3) {
                c.setTime(curDate);

                OriPainter.drawStringAtPoint(g2d, this.textFont, pt3,
                        OriDate.formatDate(curDate, "yyyy"));

            } else {

                OriPainter.drawStringAtPoint(g2d, this.textFont, pt3,
                        OriDate.formatDate(curDate, runit.formatPattern));
            }

            if (comp.getModel().isExpriedDate(curDate)) {
                return;
            }

            // The connector is white on the lower ruler and deep blue on the upper.
            if (type == 0) {
                g2d.setColor(adapter.getGlobalColor("WHITE"));
            } else {
                g2d.setColor(adapter.getGlobalColor("DEEP_BLUE"));
            }

            if (isBold) {
                Stroke stokeLine = g2d.getStroke();
                g2d.setStroke(new BasicStroke(2.0f));
                g2d.drawLine((int) pt3.getX(), (int) pt3.getY(),
                        (int) pt2.getX(), (int) pt2.getY());
                g2d.setStroke(stokeLine);
            } else {
                g2d.drawLine((int) pt3.getX(), (int) pt3.getY(),
                        (int) pt2.getX(), (int) pt2.getY());
            }
            g2d.setColor(clr);
        }
    }

    /**
     * An inactive model gets a full-size overlay in the model's disabled colour; the previous
     * colour is restored.
     */
    private void drawMaskLayer(Graphics g) {
        if (!comp.getModel().isActive()) {
            Graphics2D g2d = (Graphics2D) g;
            Color clr = g2d.getColor();

            g2d.setColor(OTimeAxisModel.DISABLE_BACKGROUND_COLOR);
            g2d.fillRect(0, 0, comp.getWidth(), comp.getHeight());
            g2d.setColor(clr);
        }
    }

    /**
     * Animates once per repaint from the wall-clock second: at second 0 a dot sits just right of
     * the tube, at 59 just left of it, and otherwise a dash one 58th of the tube wide walks right
     * to left.
     */
    private void drawFlowing(Graphics g) {
        Graphics2D gtd = (Graphics2D) g;
        gtd.setColor(new Color(0x89, 0xDE, 0xFD));
        Calendar c = Calendar.getInstance();
        int second = c.get(Calendar.SECOND);
        int baseX = (int) (comp.getWidth() * (1 - comp
                .getModel().getfSlideAreaWidth()) / 2);
        int unitWidth = (int) (comp.getWidth()
                * comp.getModel().getfSlideAreaWidth() / 58);
        if (second == 0) {
            gtd.fillOval(
                    baseX
                            + (int) (comp.getWidth() * comp
                            .getModel().getfSlideAreaWidth()) + 4,
                    (int) middleLineY - 8, 16, 16);
        } else if (second == 59) {
            gtd.fillOval(baseX - 17, (int) middleLineY - 8, 16, 16);
        } else {
            // Tube 900 and second 30 give x = side + 28*900/58, about side + 434; second 1 gives
            // the rightmost dash at side + 885.
            gtd.fillRect(
                    baseX
                            + (int) ((58 - second) * comp.getWidth() * comp
                            .getModel().getfSlideAreaWidth() / 58),
                    (int) middleLineY, unitWidth, 2);
        }
    }

    /**
     * Records a press on the reset button or selector so the next paint shows the pressed image;
     * procMouseReleased clears it.
     */
    public void procMousePressed(MouseEvent e) {
        OTimeAxisModel.CursorLocation flag = measureRelBetwenMouseAndBrick(e);

        if (flag.equals(OTimeAxisModel.CursorLocation.SLIDEAREA)) {
        }

        if (OTimeAxisModel.CursorLocation.TIMERESETAREA.equals(flag)) {

            isPressResetArea = true;
        }

        if (OTimeAxisModel.CursorLocation.TIMESELECTORAREA.equals(flag)) {

            isPressTimeSelectorArea = true;
        }
        comp.repaint();
    }

    /**
     * Converts the period limits into pixels for dragging: 907 pixels over 14400 minutes is 0.063
     * per minute, so a period start 2880 minutes before view start allows about 181 pixels of
     * leftward travel.
     */
    public void calcMoveSpace() {

        OTimeAxisModel model = comp.getModel();
        long diff_all = OriDate.dateDiff(model.calSlideDate(0),
                model.calSlideDate(1), Calendar.MINUTE);
        Double pixelByMinute = rectSlideArea.getWidth() / diff_all;

        Long dateDiff = OriDate.dateDiff(model.getDtTimePeriodStart(),
                model.getDtTimeViewStart(), Calendar.MINUTE);
        periodStartDateDiff = (dateDiff * pixelByMinute);
        if (model.getDtTimePeriodEnd() == null) {
            periodEndDateDiff = Double.MAX_VALUE;
        } else {
            dateDiff = OriDate.dateDiff(model.getDtTimeViewEnd(),
                    model.getDtTimePeriodEnd(), Calendar.MINUTE);
            periodEndDateDiff = (dateDiff * pixelByMinute);
        }
        new DecimalFormat("####.000");
    }

    /**
     * Clears the tooltip, then sets hover flags and the tip for the reset button or selector; the
     * hand cursor shows over any of the three hit regions.
     */
    public void procMouseMoved(MouseEvent e) {
        OTimeAxisModel.CursorLocation flag = measureRelBetwenMouseAndBrick(e);
        boolean isMouseHover = false;
        comp.setToolTipText("");
        if (OTimeAxisModel.CursorLocation.SLIDEAREA.equals(flag)) {
            isMouseHover = true;
        }

        if (OTimeAxisModel.CursorLocation.TIMERESETAREA.equals(flag)) {
            isMouseHover = true;
            isHoverResetArea = true;
            comp.setToolTipText(adapter
                    .getLocalString("TimeFlow_info_Current_Tip"));
        } else {
            isHoverResetArea = false;
        }

        if (OTimeAxisModel.CursorLocation.TIMESELECTORAREA.equals(flag)) {
            isMouseHover = true;
            comp.setToolTipText(adapter
                    .getLocalString("TimeFlow_info_Current_Tip"));
            isHoverTimeSelectorArea = true;
        } else {
            isHoverTimeSelectorArea = false;
        }

        comp.repaint();

        if (isMouseHover) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }

    /**
     * Drops hover state when the pointer leaves so the button does not stay highlighted; no
     * repaint is requested here.
     */
    public void procMouseExited(MouseEvent e) {
        isHoverResetArea = false;
        isHoverTimeSelectorArea = false;
        comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }


    /**
     * Tests the reset button first, then the slide area, then the selector, so a point inside two
     * regions gets the earlier one.
     */
    private OTimeAxisModel.CursorLocation measureRelBetwenMouseAndBrick(MouseEvent e) {
        if (areaTriangle != null && areaTriangle.contains(e.getPoint())) {
            return OTimeAxisModel.CursorLocation.TIMERESETAREA;
        }

        if (slideRect != null && slideRect.contains(e.getPoint())) {
            return OTimeAxisModel.CursorLocation.SLIDEAREA;
        }

        if (timeSelectorArea != null && timeSelectorArea.contains(e.getPoint())) {
            return OTimeAxisModel.CursorLocation.TIMESELECTORAREA;
        }
        return OTimeAxisModel.CursorLocation.OTHERAREA;
    }

    /**
     * In drag mode 1 the horizontal movement since the last event, sign inverted, is clamped and
     * applied; the start point moves each time so deltas stay incremental.
     */
    public void procMouseDragged(MouseEvent e) {

        switch (dragmode) {
            case 1:

                double dragDelta = (e.getX() - dragStartPoint.getX()) * -1;
                dragStartPoint = e.getPoint();

                dragDelta = validateBrickDragMove(dragDelta);

                updateModel(dragDelta);

                comp.repaint();
                break;
            default:
                break;
        }

    }

    /**
     * Caps a positive delta at periodEndDateDiff and a negative one at -periodStartDateDiff: with
     * a limit of 120, delta 150 becomes 120. Zero passes unchanged, and Double.MAX_VALUE leaves
     * the positive side uncapped.
     */
    private double validateBrickDragMove(double dragDelta) {

        if (dragDelta > 0) {
            if (Double.compare(dragDelta, periodEndDateDiff) >= 0) {
                return periodEndDateDiff;
            }
        } else if (dragDelta < 0) {
            if (Double
                    .compare(Math.abs(dragDelta), periodStartDateDiff) >= 0) {
                return -periodStartDateDiff;
            }
        }
        return dragDelta;
    }

    public void procMouseReleased(MouseEvent e) {
        dragmode = -1;
        isPressResetArea = false;
        isPressTimeSelectorArea = false;
        comp.repaint();

    }

    /**
     * Turns pixels into minutes with the axis span, which equals rectSlideArea's width when that
     * was built: delta -30 over 907 pixels and 14400 minutes gives about -476.3.
     */
    private void updateModel(double dragDelta) {
        OTimeAxisModel model = comp.getModel();
        long diff_all = OriDate.dateDiff(model.calSlideDate(0),
                model.calSlideDate(1), Calendar.MINUTE);
        Double change = dragDelta / (axis_p1.getX() - axis_p0.getX()) * diff_all;

        model.moveTimeAxis(change);
    }


    /**
     * The reset button restores the default mode; otherwise a click on the slide area jumps to the
     * date under the cursor. The selector is tested separately and also restores the default mode.
     */
    public void procMouseClicked(MouseEvent e) {
        if (areaTriangle != null && areaTriangle.contains(e.getPoint())) {

            comp.restoreDefaultMode();
        } else if (slideRect != null && slideRect.contains(e.getPoint())) {
            Date clickedDate = calcDateByX(e.getPoint().x);
            String periodEndTime_ = "2049-01-01 23:59:00";

            // Clicked dates are capped at 2049-01-01 23:59:00, the same day used as the end of the
            // date picker range.
            Date periodEndTime_temp = OriDate.getDate(periodEndTime_, "yyyy-MM-dd HH:mm:ss");
            if (clickedDate.compareTo(periodEndTime_temp) > 0) {
                clickedDate = periodEndTime_temp;
            }
            comp.getModel().jump2Date(clickedDate);
        }

        if (timeSelectorArea != null && timeSelectorArea.contains(e.getPoint())) {

            comp.restoreDefaultMode();
        }
    }

    /**
     * Reuses one popup but builds a fresh picker panel each time, replacing the old one. The popup
     * is placed above pt by the panel height, shifted left by half the panel width less half a
     * twelfth of the slide area.
     */
    public void createDateChooser(Point pt) {

        if (popup == null) {
            popup = new OPopupMenu();
        }
        DateTimePickerContainer panel = new DateTimePickerContainer(
                comp.getModel(), this);

        int width = 148;
        Dimension size = panel.getRecommendSize();
        panel.setBounds(0, 0, size.width, size.height);

        float slideareapercent = comp.getModel()
                .getfSlideAreaWidth();
        int slideWidth = (int) (comp.getWidth() * slideareapercent / 12.0);

        popup.removeAll();
        popup.add(panel);
        popup.setPreferredSize(new Dimension(size.width + 20, size.height + 60));

        popup.show(comp, pt.x - (size.width - slideWidth) / 2, pt.y
                - size.height);

    }

    /**
     * Hides the popup if showing, clears the middle-date flag and repaints.
     */
    public void hidePopup() {
        if (popup != null && popup.isVisible()) {
            popup.setVisible(false);
        }
        isMiddleDateSetActive = false;
        comp.repaint();
    }

    /**
     * Popup content: a date picker with OK and Cancel buttons laid out by hand below it. OK jumps
     * the model to the picked date; Cancel only closes the popup.
     */
    class DateTimePickerContainer extends JPanel implements ActionListener {
        private OTimeAxisModel model = null;
        private OTimeAxisUI attachedui = null;
        OButtonEx btnOK;
        OButtonEx btnCancel;
        ODatetimePicker panel;

        private Date currentdate = new Date();

        public DateTimePickerContainer(OTimeAxisModel model, OTimeAxisUI ui) {
            attachedui = ui;
            this.setOpaque(false);
            if (model != null) {
                this.model = model;
                // With a model the picker opens on its middle date; without one it opens on the
                // time of construction.
                this.currentdate = model.getMiddleDate();
            }

            Date user_date = PipsUserManageService.getInstance()
                    .getCurrentUser().getRegDate();
            // The earliest selectable date is four months before the current user's registration
            // date.
            user_date = OriDate.dateAdd(user_date, Calendar.MONTH, -4);

            // 2049-01-01
            Date expiredDate = new Date(149, 0, 1);

            // date, start, end
            panel = new ODatetimePicker(
                    ODatetimePickerModel.DateTimePickerStyle.DATE,
                    currentdate, user_date, expiredDate);

            Dimension size = panel.getRecommendSize();

            this.setLayout(null);
            panel.setBounds(0, 0, size.width, size.height);
            this.add(panel);

            btnOK = new OButtonEx(adapter
                    .getGlobalString("Global_Button_Ok"),
                    OButtonExModel.ButtonLevel.FUNCTION,
                    OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            btnOK.setActionCommand("OK");
            btnCancel = new OButtonEx(adapter
                    .getGlobalString("Global_Button_Cancel"),
                    OButtonExModel.ButtonLevel.FUNCTION,
                    OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            btnCancel.setActionCommand("cancel");
            // Integer division first: a default width of 80 gives 2*26 = 52.
            int btnW = 2 * (btnOK.getDefaultSize().width / 3);
            int btnH = 2 * (btnOK.getDefaultSize().height / 3);
            int space = adapter.getGlobalBaseSize("SPACING");
            // Both buttons sit at the picker's bottom edge, right-aligned: width 200, buttons 50
            // and SPACING 4 put OK at x 88 and Cancel at x 146.
            btnOK.setBounds(size.width - 2 * btnW - 3 * space, size.height,
                    btnW, btnH);
            this.add(btnOK);
            btnCancel.setBounds(size.width - btnW - 2 * space, size.height,
                    btnW, btnH);
            this.add(btnCancel);

            initEvents();

        }

        public Dimension getRecommendSize() {
            return panel.getRecommendSize();
        }

        private void initEvents() {
            btnOK.addActionListener(this);
            btnCancel.addActionListener(this);
        }

        protected void firePickListSelection() {
            currentdate = panel.getDate();
            model.jump2Date(currentdate);
            attachedui.hidePopup();
        }

        protected void current() {
            currentdate = new Date(); // refer to current date
            model.jump2Date(currentdate);
            attachedui.hidePopup();
        }

        /**
         * OK applies the picked date and closes the popup; "today" jumps to the present moment;
         * any other command only closes the popup.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("OK")) {
                firePickListSelection();
            }
            if (e.getActionCommand().equals("today")) {
                current();
            } else {
                attachedui.hidePopup();
            }
        }
    }

    /**
     * Clearing the calendar first zeroes every field, so setting only the year gives midnight on 1
     * January of that year in the default time zone; the deprecated getYear counts from 1900.
     */
    public static Date getFirstDayOfYear(Date d) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, d.getYear() + 1900);
        return calendar.getTime();
    }
}
