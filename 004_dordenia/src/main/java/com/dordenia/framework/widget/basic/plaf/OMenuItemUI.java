/*
 * Paints a menu item by hand. It fills the background with colours picked from the model's state,
 * draws the icon at the left, then draws the text centred vertically. A badge image is laid over
 * the end of the text when isShowVip is set. The text gets the item width minus spacing on both
 * sides, and minus the icon and its gap when an icon is present. fetchReadStringInArea shortens
 * the text with "..." when it does not fit.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class OMenuItemUI extends BasicMenuItemUI {

    private OMenuItem comp;
    private OMenuItemModel model;

    public static ComponentUI createUI(JComponent comp) {
        return new OMenuItemUI(comp);
    }

    public OMenuItemUI(JComponent comp) {
        this.comp = (OMenuItem) comp;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // The model is cast lazily on the first paint and kept.
        if (model == null) {
            model = (OMenuItemModel) this.comp.getModel();
        }

        // 界面大小
        int width = comp.getWidth();
        int height = comp.getHeight();
        // 四个角是否是圆的。
        int roundCornerSize = 0;
        Graphics2D g2d = (Graphics2D) g;
        // 抗锯齿.
        g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        g2d.setFont(model.getGlobalFont());
        // 文本每部分间的相隔距离。
        int space = model.getSpace();
        int offsety = 0;
        int offsetx = space;
        int leftwidth = width - (space * 2);
        java.awt.geom.RoundRectangle2D.Double r2d = new RoundRectangle2D.Double(0, 0, width, height, roundCornerSize, roundCornerSize);
        // 背景颜色和文字颜色
        Color bgColor = null;
        Color txtColor = null;

        // An armed item always takes the pressed colours, so the hover branch is reached only
        // through rollover. Enabled items otherwise use the normal colours and disabled items the
        // disabled ones.
        if (model.isArmed() || model.isPressed()) {
            bgColor = model.getBgPressedColor();
            txtColor = model.getTxtPressedColor();
        } else if (model.isArmed() || model.isRollover()) {
            bgColor = model.getBgHoverColor();
            txtColor = model.getTxtHoverColor();
        } else if (comp.isEnabled()) {
            bgColor = model.getBgNormalColor();
            txtColor = model.getTxtNormalColor();
        } else {
            bgColor = model.getBgDisabledColor();
            txtColor = model.getTxtDisabledColor();
        }
        //填充状态。
        if (bgColor != null) {
            // Runs only when a background colour is set.
            OriPainter.fillAreaWithSingleColor(g2d, r2d, bgColor);
        }

        if (comp.getIcon() != null) {
            Icon icon = comp.getIcon();
            // In any active state the hover icon replaces the default, when one is set.
            if (model.isArmed()
                    || model.isPressed()
                    || model.isRollover()) {
                if (model.getHoverIcon() != null) {
                    icon = model.getHoverIcon();
                }
            }

            // Centres the icon vertically. Disabled items paint the component's disabled icon at
            // the same spot.
            offsety = (height - icon.getIconHeight()) / 2;
            if (comp.isEnabled()) {
                icon.paintIcon(comp, g, offsetx, offsety);
            } else {
                comp.getDisabledIcon().paintIcon(comp, g, offsetx, offsety);
            }
            offsetx += icon.getIconWidth();
            offsetx += model.getIconTxtSpace();
            // Narrows the text area by the icon width plus the icon-text gap.
            leftwidth -= (icon.getIconWidth() + model.getIconTxtSpace());
        }

        String text = fetchReadStringInArea(comp.getText(), leftwidth, g2d.getFontMetrics());
        // Baseline = top of the centred text box plus ascent. Example: height 30, font height 16
        // and ascent 12 give 19.
        offsety = ((height - g2d.getFontMetrics().getHeight()) / 2) + g2d.getFontMetrics().getAscent();
        g2d.setColor(txtColor);
        OriPainter.drawString(g2d, text, offsetx, offsety);

        if (comp.isShowVip()) {
            BufferedImage vipImg = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("/vip/vip_func.png");
            // The badge is shifted left and up by a third of its size from the text's end and top.
            int imgX = offsetx + g2d.getFontMetrics().stringWidth(text) - vipImg.getWidth() / 3;
            int imgY = offsety - g2d.getFontMetrics().getAscent() - vipImg.getHeight() / 3;
            OriPainter.drawImage(g2d, vipImg, imgX, imgY);
        }

        // 去除抗锯齿
        g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF));
    }

    /**
     * Returns the text unchanged when width is negative, the text is null or empty, or it fits.
     * Otherwise it guesses a prefix of half the fitting character count, grows it one character at
     * a time until the next would reach the room left for "...", then appends "...".
     */
    private String fetchReadStringInArea(String sText, int width, FontMetrics fmt) {
        if (width < 0) {
            return sText;
        }

        if (sText == null || sText.isEmpty()) {
            return sText;
        }
        int needWidth = fmt.stringWidth(sText);
        if (needWidth < width) {
            return sText;
        }
        int avgwidth = needWidth / sText.length();
        int scount = width / avgwidth;
        // Example: 40 characters 400 px wide into width 200 give an average of 10 and scount 20,
        // halved to 10. With "..." at 12 px and space 4, leftWidth is 184, so the prefix grows to
        // 18 characters.
        scount /= 2;

        // 预留"..."的空间。
        int leftWidth = width - fmt.stringWidth("...") - model.getSpace();

        String sTmp = sText.substring(0, scount);

        if (fmt.stringWidth(sTmp) < leftWidth) {
            for (int i = scount + 1; i < sText.length(); i++) {
                sTmp = sText.substring(0, i);
                if (fmt.stringWidth(sTmp) >= leftWidth) {
                    sTmp = sText.substring(0, i - 1);
                    break;
                }
            }
        }

        sTmp = sTmp.concat("...");
        return sTmp;
    }
}
