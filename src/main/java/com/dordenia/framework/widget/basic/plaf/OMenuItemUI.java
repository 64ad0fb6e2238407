/*
 * Paints a menu item in its own way: a flat background chosen by state, an optional icon centred
 * vertically at the left inset, and then the text. The text is shortened with "..." when it does
 * not fit the remaining width. The model is fetched on the first paint and supplies the colours,
 * font, spacing and hover icon. Antialiasing is switched on while painting and switched off at the
 * end.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * 类OMenuItemUI.java的实现描述：用于描述OMenuItem组件的UI渲染类，采用Ori自己的绘制机制
 */
public class OMenuItemUI extends BasicMenuItemUI {

    /**
     * 受依赖的组件
     */
    private OMenuItem comp;
    /**
     * 模型的引用
     */
    private OMenuItemModel model;

    /**
     * Swing factory; the component must be an OMenuItem or the constructor's cast fails.
     */
    public static ComponentUI createUI(JComponent comp) {
        return new OMenuItemUI(comp);
    }

    public OMenuItemUI(JComponent comp) {
        this.comp = (OMenuItem) comp;
    }

    /*
     * （非 Javadoc）
     * @see javax.swing.plaf.ComponentUI#paint(java.awt.Graphics, javax.swing.JComponent)
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        // The model is fetched once and reused on every later paint.
        if (model == null) {
            model = (OMenuItemModel) comp.getModel();
        }
        int width = comp.getWidth();
        int height = comp.getHeight();
        int roundCornerSize = 0;
        Graphics2D g2d = (Graphics2D) g;
        // setRenderingHints replaces all current hints with this one. The final call replaces them
        // again with antialiasing off instead of restoring the earlier hints.
        g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        g2d.setFont(model.getGlobalFont());
        // 内部水平空间
        int space = model.getSpace();
        // 绘制的纵坐标的偏移值
        int offsety = 0;
        // 绘制的横坐标的位置
        int offsetx = space;
        // 计算剩余的宽度，普通按钮的剩余宽度是当前宽度-2*space.
        int leftwidth = width - space * 2;
        RoundRectangle2D.Double r2d = new RoundRectangle2D.Double(0, 0, width, height, roundCornerSize, roundCornerSize);
        Color bgColor = null;
        Color txtColor = null;
        // Armed or pressed gives the pressed colours. Because armed is already caught by the first
        // test, only rollover reaches the hover colours. Otherwise the colours depend on whether
        // the component is enabled.
        if (model.isArmed() || model.isPressed()) {
            bgColor = model.getBgPressedColor();
            txtColor = model.getTxtPressedColor();
        } else if (model.isArmed() || model.isRollover()) {
            bgColor = model.getBgHoverColor();
            txtColor = model.getTxtHoverColor();
        } else {
            if (comp.isEnabled()) {
                bgColor = model.getBgNormalColor();
                txtColor = model.getTxtNormalColor();
            } else {
                bgColor = model.getBgDisabledColor();
                txtColor = model.getTxtDisabledColor();
            }
        }
        if (bgColor != null) {
            OriPainter.fillAreaWithSingleColor(g2d, r2d, bgColor);
        }
        if (comp.getIcon() != null) {
            Icon icon = comp.getIcon();
            // The hover icon replaces the normal icon in any active state, but only when one is
            // set.
            if ((model.isArmed() || model.isPressed() || model.isRollover()) && model.getHoverIcon() != null) {
                icon = model.getHoverIcon();
            }
            // Position and spacing use the chosen icon's size, even when the component's disabled
            // icon is the one painted.
            offsety = (height - icon.getIconHeight()) / 2;
            if (comp.isEnabled()) {
                icon.paintIcon(comp, g, offsetx, offsety);
            } else {
                comp.getDisabledIcon().paintIcon(comp, g, offsetx, offsety);
            }
            offsetx += icon.getIconWidth();
            offsetx += model.getIconTxtSpace();
            // Example: width 150 and space 8 give leftwidth 134; a 16 px icon with a 4 px gap
            // moves offsetx to 28 and leaves 114 for text.
            leftwidth -= icon.getIconWidth() + model.getIconTxtSpace();
        }
        // 绘制字符串，判断剩余空间与字符串长度
        String text = fetchReadStringInArea(comp.getText(), leftwidth, g2d.getFontMetrics());
        // This centres the text line and converts to a baseline. Example: height 30, font height
        // 16, ascent 12 gives (30 - 16) / 2 + 12 = 19.
        offsety = (height - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
        g2d.setColor(txtColor);
        OriPainter.drawString(g2d, text, offsetx, offsety);
        g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF));
    }

    /**
     * 绘制字符串，当字符串无法完整显示时显示缩略
     * 
     * @param sText 指定的字符串
     * @param width 可用宽度
     * @param fmt 字体度量
     * @return 取得可完整显示的字符串
     */
    private String fetchReadStringInArea(String sText, int width, FontMetrics fmt) {
        // A negative width, or null or empty text, is returned unchanged.
        if (width < 0 || sText == null || sText.isEmpty()) {
            return sText;
        }
        int needWidth = fmt.stringWidth(sText);
        // The test is strict, so text exactly as wide as the space is still shortened.
        if (needWidth < width) {
            // 当前的宽度可以绘制全部
            return sText;
        } else {
            // The start length is half the characters that would fit at the average width.
            // Example: 20 characters measuring 200 px with 100 px free gives average 10, so 10
            // characters fit and the search starts at 5. From there the prefix grows one character
            // at a time until it reaches leftWidth, which is the width minus "..." and the space.
            // A start prefix already at or past leftWidth is kept as it is.
            int avgwidth = needWidth / sText.length();
            int scount = width / avgwidth;// 当前可以显示的字符串个数
            scount /= 2;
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
            // If no prefix reaches leftWidth, the loop ends holding all but the last character,
            // and the ellipsis is still added.
            sTmp = sTmp.concat("...");
            return sTmp;
        }
    }
}
