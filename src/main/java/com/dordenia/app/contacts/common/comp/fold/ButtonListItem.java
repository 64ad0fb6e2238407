/*
 * Paints a check-capable list item as a centered icon above a centered text label, with an
 * optional tip line centered at the top. The constructor and the gap setters work out the
 * preferred height from four parts: the gap above the icon, the icon height, the font's string
 * height and the icon-to-text gap. paintComponent lays out the same stack at paint time. The icon
 * is copied into a transparent buffer, and the parent class paints that buffer as its check area.
 */
package com.dordenia.app.contacts.common.comp.fold;

import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.apache.commons.lang.StringUtils;

/**
 * 按钮列表项
 *
 */
public class ButtonListItem extends FoldListItem {
    // 图片距顶部的间隔
    private int gapTop;
    // 图标和文字的间隔距离
    private int iconTextGap;
    // 图标
    private BufferedImage iconImage;
    // 字体
    private Font font;
    // 按钮文本
    public String text;

    private String tip;

    /**
     * 构造函数
     *
     * @param text     文本
     * @param iconImage 图片
     * @param gapTop   图片距顶部的间隔
     */
    public ButtonListItem(String text, BufferedImage iconImage, int gapTop) {
        this.gapTop = 0;
        this.iconTextGap = 0;
        this.text = text;
        this.iconImage = iconImage;
        this.font = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
        this.gapTop = gapTop;
        // space is inherited; the default gap is twice the spacing, so a spacing of 5 gives a gap
        // of 10.
        iconTextGap = 2 * space;
        setSupportCheck(true);
        tip = "";
        setSupportSelect(false);
        // This call must come last because it reads iconImage and font; a null icon makes
        // construction throw.
        this.setPreferredSize();
    }

    @Override
    protected void paintComponent(Graphics g) {
        int w = this.getWidth();
        int h = this.getHeight();
        g.setFont(font);
        g.setColor(Color.BLACK);

        // 绘制提示
        if (! StringUtils.isEmpty(tip))
        {
            int tipWidth = g.getFontMetrics().stringWidth(tip);
            int tipX = (w-tipWidth)/2;
            // The tip baseline is one spacing plus the ascent from the top, independent of gapTop,
            // so gapTop must leave room if a tip is set.
            int tipY = space+ g.getFontMetrics().getAscent();
            OriPainter.drawString((Graphics2D)g, tip, tipX,tipY);
        }


        int cx = (w - (g.getFontMetrics().stringWidth(text))) / 2;
        int width = g.getFontMetrics().stringWidth(text);
        int iconW = iconImage.getWidth();
        // The check area is as wide as the wider of text and icon. With text 60 px, icon 32 px and
        // component width 100, picW is 60, the rectangle starts at x 20, and the icon is drawn 14
        // px in from the buffer's left edge.
        int picW = width>iconW? width:iconW;
        // 用于绘制图片的矩形区域
        this.checkRect = new Rectangle((w - picW) / 2, this.gapTop, picW, h);
        int checkWidth = checkRect.width;
        int checkHeight = checkRect.height;
        BufferedImage iamge = new BufferedImage(checkWidth, checkHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics tg = iamge.getGraphics();
        tg.drawImage(iconImage, (picW - iconW) / 2, 0, null);
        super.paintCheckRectButton(g, iamge);
        // The text top is gapTop plus the icon height plus iconTextGap; adding the ascent gives
        // the baseline passed to drawString.
        int cy = gapTop + iconImage.getHeight() + iconTextGap + g.getFontMetrics().getAscent();
        OriPainter.drawString((Graphics2D) g, text, cx, cy);
        tg.dispose();
    }

    public int getGapTop() {
        return gapTop;
    }

    // 设置图片距顶部的间隔
    public void setGapTop(int gapTop) {
        this.gapTop = gapTop;
        this.setPreferredSize();
    }

    // 设置图标和文字的间隔
    public void setIconTextGap(int iconTextGap) {
        this.iconTextGap = iconTextGap;
        this.setPreferredSize();
    }

    private void setPreferredSize() {
        // Width is a fixed 10, while the height stacks the same parts paintComponent uses, with
        // the font's string height for the text line.
        this.setPreferredSize(new Dimension(10, this.gapTop + iconImage.getHeight() + adapterUtil.getStringH(font) + iconTextGap));
    }


    public String getTip() {
        return tip;
    }

    /**
     * Only stores the tip; it appears on the next paint, and the preferred size is not recomputed.
     */
    public void setTip(String tip) {
        this.tip = tip;
    }
}
