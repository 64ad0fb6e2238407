/*
 * Paints one tile card of a time-flow tile view onto a Graphics2D. Each card has an optional
 * selection checkbox on the left, then a rounded card with a colored title strip, content rows for
 * time and place or people, and status marks. draw stores the hover, check and selection flags in
 * fields and hands off to drawItem. drawItem either writes a placeholder for a card with no id or
 * calls drawCard, which paints the hover halo, the card shape, an optional completion mask and
 * then the text and icons, each layer over the last. The body geometry (left offset gap*3 plus
 * checkbox width, gap margins, row heights from TileViewUtil.row) is recomputed the same way in
 * several methods, so a layout change must be made in each of them.
 */
package com.dordenia.app.timeflow.client.comp.tileview;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.timeview.ResourceUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.client.view.vo.ViewItemRender;
import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * One instance serves many items, so per-call state lives in the hover, check and selection fields
 * and is overwritten on every draw call.
 */
public class TileCardRender implements ViewItemRender{

    private UIAdapterUtil adapter;
    /**
     * Base spacing unit from the global SPACING size; gap is twice this, and most paddings and
     * icon margins, and the unread dot size, are multiples of it.
     */
    private int space;
    // 选择按钮未选用图标
    private BufferedImage ck_disable;
    // 选择按钮正常的图标
    private BufferedImage ck_normal;
    // 选择按钮已选择的图标
    private BufferedImage ck_select;
    // 锚定待办的图标
    private BufferedImage anchorIcon;
    // 取消锚定待办的图标
    private BufferedImage unanchorIcon;
    // 更多按钮图标
    private BufferedImage moreIcon;
    // 已完成按钮图标
    private BufferedImage completedImage;

    private BufferedImage outSideIcon;// 非本人待办/日程

    // 空卡片显示的文字
    private String emptyTip;
    // 标题字体
    private Font titleFont;
    // 内容字体
    private Font contentFont;
    // 文字颜色
    private Color textColor;

    // 选择状态边框颜色、透明度
    private Color selectBorderColor;
    private float selectBorderAlph = 0.3f;
    // 悬浮状态边框颜色、透明度
    private Color hoverBorderColor;
    private float hoverBorderAlph = 0.15f;
    // 卡片边框颜色
    private Color borderLineColor;

    private int gap;// 按钮与卡片边框之间间隔大小

    /**
     * getTimeText splits this format's output on a space into a date part and a time part, so the
     * pattern must keep exactly one space between them.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Set at the start of each draw call; drawCard and drawCardShape read hover to decide whether
     * to paint the glow and the white ring.
     */
    boolean hover;
    boolean check;
    boolean selection;

    /**
     * All images, fonts and strings are loaded here, so the adapter's resources must be available
     * when the renderer is constructed.
     */
    public TileCardRender(){
        loadRes();
    }


    public void loadRes() {
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        // With SPACING 4, gap is 8, so the checkbox sits 8px from the left and the card body
        // starts at 24px plus the checkbox width.
        gap = space * 2;

        ck_disable = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/unchecked.png");
        ck_normal = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/unchecked.png");
        ck_select = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/checked.png");
        anchorIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/func_marked_hover.png");
        unanchorIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/func_unmark_hover.png");
        emptyTip = adapter.getLocalString("TimeFlow_Tile_EmptyItem");
        titleFont = adapter.getLocalFont("CARD_TITLE_FONT");
        contentFont = adapter.getLocalFont("CARD_BODY_FONT");
        textColor = Color.WHITE;
        moreIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/func_more.png");
        completedImage = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/completed.png");

        // The marker for items from another source is taken from ResourceUtil rather than loaded
        // through the adapter.
        outSideIcon = ResourceUtil.OUTSIDE_ICON;
    }


    @Override
    public void draw(Graphics2D g2d, OTimeAreaINode item, boolean hover, boolean check,boolean selection) {
        this.hover = hover;
        this.check = check;
        this.selection = selection;
        // Only TimeFlowISNode items are painted; any other node leaves the graphics untouched.
        if (item instanceof TimeFlowISNode) {
            TimeFlowISNode dItem = (TimeFlowISNode) item;
            // Font and color are captured here and restored after drawing so the caller's settings
            // survive; the antialiasing hint set next is left on.
            Font font = g2d.getFont();
            Color color = g2d.getColor();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            drawItem(g2d, dItem, selection);
            g2d.setFont(font);
            g2d.setColor(color);
        }
    }

    /**
     * 绘制卡片上所有的元素
     * @param g2d
     * @param item
     * @param selection
     */
    private void drawItem(Graphics2D g2d, TimeFlowISNode item, boolean selection) {
        // A null or empty tfId marks a placeholder slot: only the empty tip is written, with no
        // checkbox and no card.
        if (item.getTfId() == null || item.getTfId().isEmpty()) {
            drawEmptyItem(g2d, item);// 空卡片
            return;
        }
        int width = item.getWidth();
        int height = item.getHeight();
        // The card layout reserves ck_normal's width whether or not the checkbox is shown, so the
        // card does not shift when selection mode toggles.
        BufferedImage checkIcon = ck_normal;
        if (selection) {
            // draw选择框
            if (item.isPressed())
                checkIcon = ck_select;
            int ckX = gap;
            // Centers the icon vertically; with height 120 and a 16px icon, ckY is 52.
            int ckY = (height - checkIcon.getHeight()) / 2;
            OriPainter.drawImage(g2d, checkIcon, ckX, ckY);
        }
        drawCard(g2d, item);// 画卡片
    }

    /**
     * 绘制空白卡片
     *
     * @param g2d
     * @param item
     */
    private void drawEmptyItem(Graphics2D g2d, TimeFlowISNode item) {
        g2d.setFont(TileViewUtil.headTitleFont);
        g2d.setColor(Color.WHITE);
        // The tip starts at gap*6 plus the checkbox width, right of where a card body would begin;
        // with gap 8 and a 16px checkbox that is 64px.
        int x = gap * 6 + ck_normal.getWidth();
        // Baseline that centers the text line: with height 120, font height 20 and ascent 15, y is
        // 50 + 15 = 65.
        int y = (item.getHeight() - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
        OriPainter.drawString(g2d, emptyTip, x, y);
    }

    /**
     * 画卡片
     */
    private void drawCard(Graphics2D g2d, TimeFlowISNode item) {
        int x = gap * 2 + ck_normal.getWidth();
        int y = 0;
        int cardWidth = item.getWidth() - x;
        int cardHeight = item.getHeight();
        // The glow is painted before the card shape, so the shape covers its inner part and only
        // the outer fade stays visible.
        if (hover || item.isPressed()) {
            Composite composite = g2d.getComposite();
            Stroke stroke = g2d.getStroke();
            Color color = g2d.getColor();
            // The glow rectangle is the card body grown by boldPx plus one pixel on each side,
            // matching the white ring in drawCardShape; a body at (40,8) of 252x104 gives a
            // rectangle at (34,2) of 263x115.
            int boldPx = 5;
            int x1 = gap * 3 + ck_normal.getWidth();
            int y1 = gap;
            int realWidth = item.getWidth() - x1 - gap;
            int realHeight = item.getHeight() - gap * 2;
            Rectangle cardRect = new Rectangle(x1 - 1 - boldPx, y1 - 1 - boldPx, realWidth + 1 + boldPx * 2,
                    realHeight + 1 + boldPx * 2);
            // Each pass paints translucent white, so two passes stack the alpha into a brighter
            // glow.
            drawGradientRectBorder(g2d, cardRect, true);
            drawGradientRectBorder(g2d, cardRect, true);
            // drawGradientRectBorder restores only the paint, so color, stroke and composite are
            // put back here.
            g2d.setColor(color);
            g2d.setStroke(stroke);
            g2d.setComposite(composite);
        }

        drawCardShape(g2d, item);

        // The mask comes after the shape and before the content, so background, title strip and
        // completed mark are darkened while text and icons keep full brightness.
        if (item.isCompleted()) {
            int x1 = gap * 3 + ck_normal.getWidth();
            int y1 = gap;
            int realWidth = item.getWidth() - x1 - gap;
            int realHeight = item.getHeight() - gap * 2;
            // This rectangle is one pixel wider and taller than the background shape (+2 instead
            // of +1), so the mask also covers the 0.5px outline.
            Area innerRect = new Area(
                    new RoundRectangle2D.Float(x1 - 1, y1 - 1, realWidth + 2, realHeight + 2, 12f, 12f));
            paintMaskLayer(g2d, innerRect);
        }

        drawCardContent(g2d, item);
    }

    /**
     * 绘制卡片形状：1、背景 2、边框 3、标题面板 4、标题右上角是否“未读”状态的图标提示
     */
    private void drawCardShape(Graphics2D g2d, TimeFlowISNode item) {
        Color color = g2d.getColor();
        Stroke stroke = g2d.getStroke();
        // Body geometry: x is gap*3 plus the checkbox width, with a gap margin at top, bottom and
        // right; width 300, height 120, gap 8 and a 16px checkbox give a 252x104 body at (40,8).
        int x = gap * 3 + ck_normal.getWidth();
        int y = gap;
        int realWidth = item.getWidth() - x - gap;
        int realHeight = item.getHeight() - gap * 2;
        // getCardColor returns background, title background and border color, in that order.
        Color[] colorArr = getCardColor(item);
        Color bgColor = colorArr[0];
        Color titleBgColor = colorArr[1];
        Color borderColor = colorArr[2];

        // 悬浮状态、选择状态或开始日期是今天，则画白色的描边
        int boldPx = 5;
        // A white rounded rectangle boldPx larger on every side is filled first; the background
        // painted over it leaves a 5px white ring. This happens on hover, when pressed, or when
        // the start date falls on the current day.
        if (hover || item.isPressed() || TimeFlowUtils.isSameDay(new Date(), item.getStartDate())) {
            Area borderRect = new Area(new RoundRectangle2D.Float(x - 1 - boldPx, y - 1 - boldPx,
                    realWidth + 1 + boldPx * 2, realHeight + 1 + boldPx * 2, 12f, 12f));
            g2d.setColor(Color.WHITE);
            g2d.fill(borderRect);
        }

        // 绘制卡片背景
        Area innerRect = new Area(new RoundRectangle2D.Float(x - 1, y - 1, realWidth + 1, realHeight + 1, 12f, 12f));
        g2d.setColor(bgColor);
        g2d.fill(innerRect);
        // A 0.5px stroke outlines the background in the border color chosen by item type.
        g2d.setStroke(new BasicStroke(0.5f));
        g2d.setColor(borderColor);
        g2d.draw(innerRect);

        // 绘制标题面板
        {
            // The title strip takes one row share of the body plus one space; with row 3, space 4
            // and a 104px body it is 34 + 4 = 38px. drawCardContent computes the same titleHeight,
            // so both must change together.
            int firstRowH = realHeight / TileViewUtil.row + space;
            // Drawn one pixel inside the background's top-left edge with a smaller arc (9 against
            // 12), so a rim of background shows around it.
            Area upperRect = new Area(new RoundRectangle2D.Float(x, y, realWidth, firstRowH, 9f, 9f));
            g2d.setColor(titleBgColor);
            g2d.fill(upperRect);
            // 未读状态则在卡片右上角绘制红色点
            if (item.isUnread()) {
                g2d.setColor(Color.RED);
                int centerX = x + realWidth;
                int centerY = y;
                // The unread dot is centered on the body's top-right corner, so it hangs over the
                // card edge; its size comes from space.
                OriPainter.fillCircleWithSingleColor(g2d, new Point(centerX, centerY), space, Color.RED);
            }

            if (item.isCompleted()) {
                // The completed mark is centered in the area below the title strip.
                Rectangle completedArea = new Rectangle(x, y + firstRowH, realWidth, realHeight-firstRowH);
                paintCompletedMark(g2d, completedArea);
            }
        }

        g2d.setColor(color);
        g2d.setStroke(stroke);
    }

    /**
     * 卡片标题内容等信息
     */
    private void drawCardContent(Graphics2D g2d, TimeFlowISNode item) {
        Color color = g2d.getColor();
        Stroke stroke = g2d.getStroke();
        int x = gap * 3 + ck_normal.getWidth();
        int y = gap;
        int realWidth = item.getWidth() - x - gap;
        int realHeight = item.getHeight() - gap * 2;
        // The height left under the title is split evenly into row-1 content rows; with row 3 that
        // is (104 - 38) / 2 = 33px each.
        int titleHeight = realHeight / TileViewUtil.row + space;
        int contentHeight = (realHeight - titleHeight) / (TileViewUtil.row - 1);
        BufferedImage titleIcon = getTitleIcon(item);
        // The anchor icon appears only for categories accepted by checkProcessType or isLesson,
        // and its width is then taken out of the title budget.
        boolean canAnchor = TimeFlowUtil.checkProcessType(item.getCategories())
                || TimeFlowUtil.isLesson(item.getCategories());
        // canMore is always true, so the more icon and its reserved width apply to every card.
        boolean canMore = true;
        int tempX = x + space;
        // Vertically centers the title icon within the title strip.
        int tempY = y + (titleHeight - titleIcon.getHeight()) / 2;
        // 绘制标题图标
        g2d.drawImage(titleIcon, tempX, tempY, null);
        // 绘制标题
        g2d.setFont(titleFont);
        g2d.setColor(textColor);
        tempX += (titleIcon.getWidth() + space);
        tempY = y + (titleHeight - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
        // Title budget: body width minus left padding, icon, the space after the icon and right
        // padding; with space 4 and a 16px icon, 252 - 12 - 16 = 224. It shrinks by another space
        // plus the anchor icon width when the anchor is shown.
        int maxTextLength = realWidth - 3 * space - titleIcon.getWidth();
        if (canAnchor) {
            maxTextLength = maxTextLength - space - unanchorIcon.getWidth();
        }
        // 获取标题文字，根据卡片类型显示各自的文字
        String titleText = getTitleText(item,g2d);
        String sText = OPaintTool.cutTextForWidth(titleText, maxTextLength, g2d.getFontMetrics());
        OriPainter.drawString(g2d, sText, tempX, tempY);
        // 绘制锚定图标
        if (canAnchor) {
            // Right-aligned one space from the body edge; anchored items get the marked image and
            // others the unmarked one, both placed using unanchorIcon's size.
            tempX = x + realWidth - space - unanchorIcon.getWidth();
            tempY = y + (titleHeight - unanchorIcon.getHeight()) / 2;
            if (item.isAnchor()) {
                g2d.drawImage(anchorIcon, tempX, tempY, null);
            } else {
                g2d.drawImage(unanchorIcon, tempX, tempY, null);
            }
        }

        // 绘制内容
        g2d.setFont(contentFont);
        g2d.setColor(textColor);
        // The time line fills the first content row with its baseline centered; nothing else
        // shares that row, so only the two paddings are taken from its width.
        tempX = x + space;
        tempY = y + titleHeight + (contentHeight - g2d.getFontMetrics().getHeight()) / 2
                + g2d.getFontMetrics().getAscent();
        // 绘制时间
        String timeText = getTimeText(item);
        maxTextLength = realWidth - 2 * space;
        sText = OPaintTool.cutTextForWidth(timeText, maxTextLength, g2d.getFontMetrics());
        OriPainter.drawString(g2d, sText, tempX, tempY);

        // 绘制卡片地址或人员信息
        // 向下平移一行空间
        boolean isOutSide = false;
        // 非本人的卡片（生日、名片除外）显示非本人标识
        if (item.getSource() != null && item.getSource().equals("1")) {
            // Items whose source is "1" get the extra marker, except type 1 items with birthday
            // categories and type 2 or 6 items with vcard categories; && binds tighter than ||, so
            // the type 2/6 test pairs with the vcard check.
            if (!((item.getTfisType() == 1 && TimeFlowUtil.isBirthDay(item.getCategories()))
                    || (item.getTfisType() == 2 || item.getTfisType() == 6) && TimeFlowUtil.isVcard(item.getCategories()))) {
                isOutSide = true;
            }
        }
        tempX = x + space;
        // Baseline for the second content row, one contentHeight below the time row.
        tempY = y + titleHeight + contentHeight + (contentHeight - g2d.getFontMetrics().getHeight()) / 2
                + g2d.getFontMetrics().getAscent();
        String addressText = getNodeText(item);
        // Type 5 text is shown as is; other types are wrapped in 【】, whose width is reserved
        // first. Both paths also reserve room for the more icon and, when shown, the extra marker.
        if (item.getTfisType() == 5) {
            maxTextLength = realWidth - 2 * space;
            if (canMore) {
                maxTextLength = maxTextLength - space - moreIcon.getWidth();
            }
            if (isOutSide) {
                maxTextLength -= outSideIcon.getWidth() + space;
            }
            sText = OPaintTool.cutTextForWidth(addressText, maxTextLength, g2d.getFontMetrics());
        } else {
            maxTextLength = realWidth - 2 * space - g2d.getFontMetrics().stringWidth("【】");
            // 绘制地点需要使用“【”、“】”包住
            if (canMore) {
                maxTextLength = maxTextLength - space - moreIcon.getWidth();
            }
            if (isOutSide) {
                maxTextLength -= outSideIcon.getWidth() + space;
            }

            sText = OPaintTool.cutTextForWidth(addressText, maxTextLength, g2d.getFontMetrics(), false);
            // Brackets are added only around non-blank text, so an empty node name draws nothing
            // instead of a bare 【】.
            if (sText != null && !sText.trim().isEmpty()) {
                sText = "【" + sText + "】";
            }
        }
        OriPainter.drawString(g2d, sText, tempX, tempY);

        if (isOutSide) {
            // The marker follows the width of the text actually drawn, not the budget, so it sits
            // one space after short text.
            int outSideX = tempX + g2d.getFontMetrics().stringWidth(sText) + space;
            int halfHeight = g2d.getFontMetrics().getHeight() / 2;
            // tempY minus the ascent is the top of the text line; adding half the font height
            // gives its middle, and subtracting half the icon height centers the icon there.
            int outSideY = tempY - g2d.getFontMetrics().getAscent() + halfHeight - outSideIcon.getHeight() / 2;
            OriPainter.drawImage(g2d, outSideIcon, outSideX, outSideY);
        }

        // 绘制更多图标
        if (canMore) {
            tempX = x + realWidth - space - moreIcon.getWidth();
            // Content rows are indexed 0 to row-2 below the title, so contentHeight*(row-2)
            // selects the last one; with row 3 the more icon shares the address row, right-aligned
            // one space from the edge.
            tempY = y + titleHeight + contentHeight * (TileViewUtil.row - 2)
                    + (contentHeight - moreIcon.getHeight()) / 2;
            g2d.drawImage(moreIcon, tempX, tempY, null);

        }

        // Restores the color and stroke captured at entry; font changes are undone by draw.
        g2d.setColor(color);
        g2d.setStroke(stroke);
    }

    /**
     * The rectangle is one pixel smaller than the given size, so a 1px stroke along it stays
     * inside the bounds; the corner arc uses the global ROUND_CORNER_SIZE.
     */
    private RoundRectangle2D createRoundRectangle(int x, int y, int width, int height) {
        RoundRectangle2D round = new RoundRectangle2D.Double(x, y, width - 1, height - 1,
                adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
        return round;
    }

    /**
     * Paints a soft glow in the 20px margin between rect and a copy grown by 20 on each side,
     * using eight bands. The four edge strips fade linearly from white at alpha 76 on rect's edge
     * to transparent at the outer edge. The four corner squares use a radial fade of radius 20
     * centered on rect's corner. With roundArc, a flat translucent white square is also filled
     * just inside each corner, diagonally next to that corner's band.
     */
    public static void drawGradientRectBorder(Graphics2D g2d, Rectangle rect, boolean roundArc) {
        Paint paint = g2d.getPaint();

        int space = 10;
        // rect1 is the outer bound: rect at (34,2) of 263x115 gives rect1 at (14,-18) of 303x155;
        // rect2 copies rect.
        Rectangle rect1 = new Rectangle(rect.x - space * 2, rect.y - space * 2, rect.width + space * 4,
                rect.height + space * 4);
        Rectangle rect2 = new Rectangle(rect.x, rect.y, rect.width, rect.height);

        // 设置颜色值；dist和colorArr建立渐变颜色的分布情况
        Color white = new Color(255, 255, 255, 76);
        Color color = new Color(255, 255, 255, 0);
        // Stops for the radial fades: white at the center, fully transparent at the radius.
        float[] dist = { 0.0f, 1.0f };
        Color[] colorArr = { white, color };

        // 上边的直线条纹
        Point2D s1 = new Point2D.Float(rect2.x, rect2.y);
        Point2D e1 = new Point2D.Float(rect2.x, rect1.y);
        GradientPaint paint1 = new GradientPaint(s1, white, e1, color);
        g2d.setPaint(paint1);
        // The strip height (rect1.height - rect2.height) / 2 equals 2*space, i.e. 20px, the same
        // as every other band's thickness.
        Rectangle r = new Rectangle(rect2.x, rect1.y, rect2.width, (rect1.height - rect2.height) / 2);
        g2d.fill(r);

        // 右上角的斜条纹
        Point2D s2 = new Point2D.Float(rect2.x + rect2.width, rect2.y);
        // The radius rect2.x - rect1.x is 20, equal to the band thickness, so each corner fade
        // reaches transparency at the band's outer sides.
        RadialGradientPaint paint2 = new RadialGradientPaint(s2, rect2.x - rect1.x, dist, colorArr);
        g2d.setPaint(paint2);
        r = new Rectangle(rect2.x + rect2.width, rect1.y, rect1.x + rect1.width - rect2.x - rect2.width,
                rect2.y - rect1.y);
        g2d.fill(r);
        if (roundArc) {
            g2d.setPaint(paint);
            g2d.setPaint(white);
            // A 20x20 square inside rect directly below-left of the top-right band, filled with
            // the flat translucent white.
            g2d.fill(new Rectangle(r.x - r.width, r.y + r.height, r.width, r.height));
        }

        // 右边的直线条纹
        Point2D s3 = new Point2D.Float(rect2.x + rect2.width, rect2.y);
        Point2D e3 = new Point2D.Float(rect1.x + rect1.width, rect2.y);
        GradientPaint paint3 = new GradientPaint(s3, white, e3, color);
        g2d.setPaint(paint3);
        r = new Rectangle(rect2.x + rect2.width, rect2.y, rect1.x + rect1.width - rect2.x - rect2.width, rect2.height);
        g2d.fill(r);

        // 右下角的斜条纹
        Point2D s4 = new Point2D.Float(rect2.x + rect2.width, rect2.y + rect2.height);
        RadialGradientPaint paint4 = new RadialGradientPaint(s4, rect2.x - rect1.x, dist, colorArr);
        g2d.setPaint(paint4);
        r = new Rectangle(rect2.x + rect2.width, rect2.y + rect2.height, rect1.x + rect1.width - rect2.x - rect2.width,
                rect1.y + rect1.height - rect2.y - rect2.height);
        g2d.fill(r);
        if (roundArc) {
            g2d.setPaint(paint);
            g2d.setPaint(white);
            g2d.fill(new Rectangle(r.x - r.width, r.y - r.height, r.width, r.height));
        }

        // 下边的直线条纹
        Point2D s5 = new Point2D.Float(rect2.x, rect2.y + rect2.height);
        Point2D e5 = new Point2D.Float(rect2.x, rect1.y + rect1.height);
        GradientPaint paint5 = new GradientPaint(s5, white, e5, color);
        g2d.setPaint(paint5);
        r = new Rectangle(rect2.x, rect2.y + rect2.height, rect2.width, rect1.y + rect1.height - rect2.y - rect2.height);
        g2d.fill(r);

        // 左下角的斜条纹
        Point2D s6 = new Point2D.Float(rect2.x, rect2.y + rect2.height);
        RadialGradientPaint paint6 = new RadialGradientPaint(s6, rect2.x - rect1.x, dist, colorArr);
        g2d.setPaint(paint6);
        r = new Rectangle(rect1.x, rect2.y + rect2.height, rect2.x - rect1.x,
                rect1.y + rect1.height - rect2.y - rect2.height);
        g2d.fill(r);
        if (roundArc) {
            g2d.setPaint(paint);
            g2d.setPaint(white);
            g2d.fill(new Rectangle(r.x + r.width, r.y - r.height, r.width, r.height));
        }

        // 左边的直线条纹
        Point2D s7 = new Point2D.Float(rect2.x, rect2.y);
        Point2D e7 = new Point2D.Float(rect1.x, rect2.y);
        GradientPaint paint7 = new GradientPaint(s7, white, e7, color);
        g2d.setPaint(paint7);
        r = new Rectangle(rect1.x, rect2.y, rect2.x - rect1.x, rect2.height);
        g2d.fill(r);

        // 左上角的斜条纹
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
        // Puts back the paint captured at entry; no other graphics state is changed by this
        // method.
        g2d.setPaint(paint);// 还原
    }

    /**
     * @param g2d
     * @param area
     */
    private void paintCompletedMark(Graphics2D g2d, Rectangle area) {
        // 绘制“完成”图标在中间位置
        if (completedImage != null) {
            // Centers the image in the area; when the area is smaller than the image the offsets
            // go negative and it overhangs evenly on both sides.
            int x = area.x + (area.width - completedImage.getWidth()) / 2;
            int y = area.y + (area.height - completedImage.getHeight()) / 2;
            g2d.drawImage(completedImage, x, y, null);
        }
    }

    /**
     * 绘制0.3透明度、黑色的遮罩层
     * @param g2d
     * @param shape
     */
    private void paintMaskLayer(Graphics2D g2d, Shape shape) {

        Color color = g2d.getColor();
        Composite composite = g2d.getComposite();

        g2d.setColor(java.awt.Color.BLACK);
        // SRC_OVER at 0.3 blends black over the existing pixels, leaving them at 70% of their
        // brightness.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
        g2d.fill(shape);

        g2d.setComposite(composite);

        g2d.setColor(color);
    }

    /**
     * The icon comes from the first matching category tag in this fixed order, so a string with
     * several tags gets the icon of the earliest branch, and the final else gives a default.
     * Categories must be non-null because contains is called on it directly. Each call fetches the
     * image from the adapter again.
     */
    private BufferedImage getTitleIcon(TimeFlowISNode item) {
        BufferedImage nodeIdentityIcon = null;
        String infocat = item.getCategories();
        if (infocat.contains("[2005]")) {
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_daibanshixiang.png");
        } else if (infocat.contains("[1583]")) {
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_lesson.png");
        } else if (infocat.contains("[2015]")) {
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_tongzhitonggao.png");
        } else if (infocat.contains("[2002]")) {
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_tongxunlu.png");
        } else if (infocat.contains("[2003]")) {
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_memorial.png");
        } else if (infocat.contains("[2021]")) {
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_shijianjihua.png");
        } else if (infocat.contains("[2011]")) {
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_tongxunlu.png");
            // Within the [2011] branch, types 2 and 6 that also carry [1580] replace the icon set
            // just above.
            if (item.getTfisType() == 2 || item.getTfisType() == 6) {
                if (infocat.contains("[1580]")) {
                    nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_renwudanganziliao.png");
                }
            }
        } else if (TimeFlowUtil.isInsurance(infocat)) {
            // In the insurance branch an icon is assigned only for types 7, 2 and 6.
            if (item.getTfisType() == 7) {
                nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_zhanghuziliao.png");
            } else if (item.getTfisType() == 2 || item.getTfisType() == 6) {
                nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_zhanghuziliao.png");
            }
        } else if (infocat.contains("[2007]")) {
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_zhanghuziliao.png");
        } else {
            nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_daibanshixiang.png");
        }
        return nodeIdentityIcon;
    }

    /**
     * Background and title colors come from getColorIndex; only the border color depends on the
     * type.
     */
    private Color[] getCardColor(TimeFlowISNode tfis) {
        Color[] color = new Color[3];
        Color borderColor = ResourceUtil.TODO_BORDER_COLOR;
        switch (tfis.getTfisType()) {
            case 1: // 纪念日
                borderColor = ResourceUtil.COMMEMORATE_BORDER_COLOR;
                break;
            case 2:
            case 7:
            case 6:
                borderColor = ResourceUtil.VALID_BORDER_COLOR;
                break;
            case 3: // 待办
            case 5: // 日程
                if (tfis.isAnchor()) { // 锚定待办
                    borderColor = ResourceUtil.TODO_ANCHOR_BORDER_COLOR;
                    break;
                } else { // 非锚定待办
                    String source = tfis.getSource();
                    if (source != null && !source.isEmpty()) {
                        if (source.equals("1")) {// 非本人的待办/日程

                        }
                    }
                    borderColor = ResourceUtil.TODO_BORDER_COLOR;
                }
            default:
                borderColor = ResourceUtil.TODO_BORDER_COLOR;
                break;
        }

        ColorTools.ColorIndex colorIndex = getColorIndex(tfis);
        color[0] = colorIndex.getColor();
        color[1] = colorIndex.getHeadColor();
        color[2] = borderColor;
        return color;
    }

    /**
     * @param item
     * @param g
     * @return
     */
    private String getTitleText(TimeFlowISNode item, Graphics g) {
        // A null title becomes empty so prefixes and suffixes can be joined without a null check.
        String result = item.getTitle();
        // 处理标题为空的情况
        if (result == null) {
            result = "";
        }
        String infocat = item.getCategories();
        int dataType = item.getTfisType();
        if (dataType == 3 && TimeFlowUtil.isTodo(infocat)) {
            // 待办需要显示共享人的名字
            String shareName = TimeFlowServiceUtils.getSharePersonName(item.getId());
            if (!StringUtils.isEmpty(shareName)) {
                String threeWord = adapter.getLocalString("TimeFlow_Card_ShareNameWidth");
                int threeWordWidth = g.getFontMetrics().stringWidth(threeWord);
                shareName = OPaintTool.cutTextForWidth(shareName, threeWordWidth, g.getFontMetrics(), false);
                result = shareName + ": " + result;
            }
        } else if (dataType == 1 && (infocat.contains("[2002]")
                || infocat.contains("[1580]") || infocat.contains("[2011]"))) {
            // 生日类卡片追加生日后缀
            result += adapter.getLocalString("TimeFlow_Birthday_Rename_Suffix");
        } else if (TimeFlowUtil.isInsurance(infocat)) {
            // Insurance items get a type-specific localized prefix for types 7, 2 and 6; other
            // types keep the title unchanged.
            if (dataType == 7) {
                result = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Insurance_Title_Suffix") + result;
            } else if (dataType == 2) {
                result = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Insurance_Valid_EffectTitle_Suffix") + result;
            } else if (dataType == 6) {
                result = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Insurance_Valid_ExpireTitle_Suffix") + result;
            }
        }
        return result;
    }


    /**
     * @param item
     * @return
     */
    private String getTimeText(TimeFlowISNode item) {
        String timeText = "";
        boolean solar = true;// true:公历，false:农历
        int dataType = item.getTfisType();
        String calendarType = item.getCalendarType();
        // calendarType "1" switches the type 1 branch to a lunar date; the other branches ignore
        // it.
        if (calendarType != null && calendarType.equals("1")) { // 1:农历
            solar = false;
        }

        if (dataType == 3) {// 待办数据类型
            String unsetStr = adapter.getLocalString("TimeFlow_Info_Unset");
            // Index 0 of each array is the date part and index 1 the time part.
            String[] starts = dateTimeFormat.format(item.getStartDate()).split(" ");
            String[] ends = dateTimeFormat.format(item.getEndDate()).split(" ");
            StringBuilder builder = new StringBuilder();
            String startDateStr = null;
            // Start codes: 2 gives the unset placeholder, 1 the date plus the placeholder,
            // anything else date and time. End codes work the same; with both exact on one date
            // only the end time is added, e.g. "<date> 09:00-10:30".
            if (item.getStartType() == 2) {
                builder.append(unsetStr).append("-");
            } else if (item.getStartType() == 1) {
                builder.append(starts[0]).append(" ").append(unsetStr).append("-");
                startDateStr = starts[0];
            } else {
                builder.append(starts[0]).append(" ").append(starts[1]).append("-");
                startDateStr = starts[0];
            }
            if (item.getEndType() == 2) {
                builder.append(unsetStr);
            } else if (item.getEndType() == 1) {
                // A date-only end on the same date as a dated start appends only the placeholder
                // instead of repeating the date.
                if(!StringUtils.isEmpty(startDateStr) && startDateStr.equalsIgnoreCase(ends[0])) {
                    builder.append(unsetStr);
                } else {
                    builder.append(ends[0]).append(" ").append(unsetStr);
                }
            } else {
                // The end date is dropped only when the start is exact (type 0) and falls on the
                // same date.
                if (starts[0].equalsIgnoreCase(ends[0]) && item.getStartType() == 0) {
                    builder.append(ends[1]);
                } else {
                    builder.append(ends[0]).append(" ").append(ends[1]);
                }
            }
            timeText = builder.toString();
        } else if (dataType == 7) { // 保险到年
            if (item.getStartDate() != null) {
                timeText = dateTimeFormat.format(item.getStartDate());
            }
        } else if (dataType == 5) { // 日程时间
            String[] starts = dateTimeFormat.format(item.getStartDate()).split(" ");
            String[] ends = dateTimeFormat.format(item.getEndDate()).split(" ");
            StringBuilder builder = new StringBuilder();
            // Start type 1 shows only the start date with no dash; the dash is added below only
            // when an end part follows.
            if (item.getStartType() == 1) { // 精确到天
                builder.append(starts[0]);
            } else {
                builder.append(starts[0]).append(" ").append(starts[1]).append("-");
            }
            // End type 1 adds no end part at all.
            if (item.getEndType() != 1) {// 结束时间不是精确到天
                if (item.getStartType() == 1) {
                    builder.append("-");
                }
                if (starts[0].equalsIgnoreCase(ends[0]) && item.getStartType() == 0) {
                    builder.append(ends[1]);
                } else {
                    builder.append(ends[0]).append(" ").append(ends[1]);
                }
            }

            timeText = builder.toString();
            // 有节次信息则追加格式化后的节次
            String sectionStr = item.getSection();
            if (sectionStr != null) {
                String[] strArr = sectionStr.split(",");
                String section = "";
                // Only the first and last entries of the comma list are used: "3,4,5" gives "3-5",
                // and "2" or "2,2" gives "2"; the result fills the localized pattern and is
                // appended after a space.
                if (strArr[0].equals(strArr[strArr.length - 1])) {
                    section = strArr[0];
                } else {
                    section = strArr[0] + "-" + strArr[strArr.length - 1];
                }
                String text = adapter.getLocalString("TimeFlow_Info_Section");
                text = String.format(text, section);
                timeText += " " + text;
            }
        } else if (dataType == 1) { // 纪念日、生日
            // dateFormat leaves out the time for type 1 items.
            if (solar) {
                timeText = dateFormat.format(item.getStartDate());
            } else {
                timeText = ChineseCalendarUtils.solarToLunar(item.getStartDate());
            }
        } else {
            // Every other type shows the start date and time.
            timeText = dateTimeFormat.format(item.getStartDate());
        }
        return timeText;
    }


    /**
     * @param tfis
     * @return
     */
    public ColorTools.ColorIndex getColorIndex(TimeFlowISNode tfis) {
        // The default index from the cache is replaced by a nonzero "color1" from the item's JSON;
        // color1 4 gives index 4, while a missing or zero value keeps the default. ColorTools maps
        // the index to the background and header pair.
        int selectIndex = TimeFlowCacheManager.getDefaultColor(tfis);
        JSONObject color = tfis.getColor();
        if (color != null && color.length() > 0) {
            int uncompletedIndex = color.optInt("color1", 0);
            if (uncompletedIndex != 0)
                selectIndex = uncompletedIndex;
        }

        return ColorTools.getColorIndex(selectIndex);
    }


    /**
     * @param item
     * @return
     */
    private String getNodeText(TimeFlowISNode item) {
        String address = item.getNodeName();// 地点信息
        // Type 5 items replace the node name with the address followed by the person names.
        if (item.getTfisType() == 5) { // 日程
            address = item.getAddress() != null ? item.getAddress() : "";// 地点信息
            // The comma is added only when both the address and the names are non-blank, e.g.
            // "Room 2，" then the names; with no address only the names remain.
            if (address != null && !address.trim().isEmpty()
                    && item.getLabelPersonName() != null && !item.getLabelPersonName().trim().isEmpty()) {
                address = address + "，";
            }
            address += item.getLabelPersonName() != null ? item.getLabelPersonName() : "";// 参会人员信息
        }
        return address;
    }
}
