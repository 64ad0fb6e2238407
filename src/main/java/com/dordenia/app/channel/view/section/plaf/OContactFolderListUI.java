/*
 * Swing delegate that paints a scrollable list of contact/folder rows by hand. Each paint takes
 * the model from the component (cached after the first call), fills the background, then walks the
 * model's items. For every row it draws a hover or selection fill, a checked or unchecked image, a
 * head icon over a background icon, and name and subject lines cut to fit with an ellipsis, plus
 * an optional reply image, an unread badge and a bottom separator. Drawing happens in content
 * coordinates shifted up by the model's scroll position, and each item's check-image bounds are
 * stored back on the item in those same coordinates.
 */
package com.dordenia.app.channel.view.section.plaf;

import com.dordenia.app.channel.view.section.OContactFolderList;
import com.dordenia.app.channel.view.section.element.ContactFolderItem;
import com.dordenia.app.channel.view.section.model.OContactFolderListModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OContactFolderListUI extends BasicPanelUI {

    /**
     * ComponentUI factory hook; the constructor casts, so the component must be an
     * OContactFolderList.
     */
    public static ComponentUI createUI(JComponent c) {
        return new OContactFolderListUI(c);
    }

    /**
     * 联系人/文件夹列表
     */
    private OContactFolderList comp = null;
    private OContactFolderListModel model = null;

    public OContactFolderListUI(JComponent c) {
        comp = (OContactFolderList) c;
    }

    /**
     * super.update paints the default background when the component is opaque, then everything is
     * painted over it. The model is read once and kept, so a later model swap on the component is
     * not picked up here. Antialiasing is switched on for drawing and the previous hint put back.
     */
    @Override
    public void update(Graphics g, JComponent c) {
        super.update(g, c);
        if (model == null) {
            model = comp.getModel();
        }

        Graphics2D g2d = (Graphics2D) g;
        Object hint = g2d
                .getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        drawBackground(g2d);
        drawItems(g2d);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

    /**
     * Fills the full component bounds with the model's contact blue, restoring the caller's colour
     * afterwards.
     */
    private void drawBackground(Graphics2D g2d) {
        int w = comp.getWidth();
        int h = comp.getHeight();

        Color clr = g2d.getColor();
        Font font = g2d.getFont();

        Rectangle rect = new Rectangle(0, 0, w, h);
        g2d.setColor(model.getContactBlue());
        g2d.fill(rect);

        g2d.setColor(clr);
        g2d.setFont(font);
    }

    private void drawItems(Graphics2D g2d) {
        Font font = g2d.getFont();
        Color clr = g2d.getColor();
        Shape clip = g2d.getClip();

        g2d.setFont(model.getDescFont());
        FontMetrics fmt = g2d.getFontMetrics();
        // Shifts drawing up by the scroll offset so item areas stay in content coordinates; undone
        // after the loop.
        g2d.translate(0, -model.getScrollPos());
        for (ContactFolderItem item : model.getItems()) {
            Rectangle rect = item.getArea();

            Color bgColor = null;
            // Selected wins over hover; rows that are neither get no fill and show the background.
            if (item.getSelected()) {
                bgColor = model.getContactSelectBlue();
            } else if (item.getHover()) {
                bgColor = model.getLightBlue();
            }
            if (bgColor != null) {
                OriPainter.fillAreaWithSingleColor(
                        g2d, rect, bgColor);
            }

            Image check = null;
            if (item.isChecked()) {
                check = UIAdapterUtil.getInstance().getLocalImage("channel/content/mail/checked.png");
            } else {
                check = UIAdapterUtil.getInstance().getLocalImage("channel/content/mail/unchecked.png");
            }

            int offsetx = rect.x + model.getSpace() * 2;
            // Centres the image vertically: rect.height 60 and image height 16 give rect.y + 22.
            Double offsety = rect.y + (rect.height - check.getHeight(comp)) / 2.0;
            g2d.drawImage(check, offsetx, offsety.intValue(), comp);
            // The stored rectangle is in content coordinates, not screen coordinates, because of
            // the translate above.
            item.setCheckArea(new Rectangle(offsetx, offsety.intValue(), check.getWidth(comp), check.getHeight(comp)));

            // contact head background and head icon
            offsety = rect.y + (rect.height - model.getContactHeadBgIcon().getHeight(comp)) / 2.0;
            offsetx = rect.x + model.getSpace() * 4 + check.getWidth(comp);
            g2d.drawImage(model.getContactHeadBgIcon(), offsetx, offsety.intValue(), comp);

            offsety = rect.y + (rect.height - item.getContactHeadIcon().getHeight(comp)) / 2.0 - 1.0;
            // The head icon is inset 4 pixels right of its background icon and raised one pixel.
            offsetx = rect.x + model.getSpace() * 4 + 4 + check.getWidth(comp);
            g2d.drawImage(item.getContactHeadIcon(), offsetx, offsety.intValue(), comp);

            if (item.getSelected() || item.getHover() || item.getPressed()) {
                g2d.setColor(model.getWhite());
            } else {
                g2d.setColor(model.getBrightBlue());
            }

            String sDrawStr = "";
            // The text width limit is three quarters of the row minus the head background and two
            // spaces: width 400, space 5 and head background 40 give 300 - 10 - 40 = 250.
            int lwidth = rect.width * 3 / 4 - model.getSpace() * 2 - model.getContactHeadBgIcon().getWidth(comp);
            // Text starts after the check image and head background with three 2×space gaps: with
            // a 16-pixel check this is 10 + 40 + 10 + 16 + 10 = 86.
            offsetx = model.getSpace() * 2 + model.getContactHeadBgIcon()
                    .getWidth(comp) + model.getSpace() * 2
                    + check.getWidth(comp) + model.getSpace() * 2;
            if (item.getContactName() != null && !item.getContactName().isEmpty()) {
                g2d.setFont(model.getBordyFont());
                fmt = g2d.getFontMetrics();
                // The name baseline is a third of the way into the spare height plus 65% of the
                // font height: rect.height 60 and font height 15 give rect.y + 15 + 9.75,
                // truncated to rect.y + 24.
                offsety = rect.y + (rect.height - fmt.getHeight()) * (1.0 / 3.0)
                        + fmt.getHeight() * 0.65;
                sDrawStr = fetchReadStringInArea(item.getContactName(), lwidth, fmt);
                OriPainter.drawString(g2d, sDrawStr, offsetx, offsety.intValue());
            }

            g2d.setFont(model.getDescFont());
            if (item.getSelected() || item.getHover() || item.getPressed()) {
                g2d.setColor(model.getWhite());
            } else {
                g2d.setColor(model.getBrightBlue());
            }
            fmt = g2d.getFontMetrics();
            // The subject baseline is two thirds into the spare height plus a full font height;
            // with the same numbers, rect.y + 30 + 15 = rect.y + 45.
            offsety = rect.y + (rect.height - fmt.getHeight()) * (2.0 / 3.0)
                    + fmt.getHeight();
            String title = item.getMsgSubject();
            // Blank or whitespace-only subjects fall back to a global placeholder string.
            if (title == null || "".equals(title.trim())) {
                title = UIAdapterUtil.getInstance().getGlobalString("Widget_ContactFolder_NoTitleMsg");
            }
            sDrawStr = fetchReadStringInArea(title, lwidth, fmt);
            OriPainter.drawString(g2d, sDrawStr, offsetx, offsety.intValue());
            if (item.isSend()) {
                // The reply image follows the drawn (possibly truncated) subject after a gap of
                // one space.
                offsetx += g2d.getFontMetrics().stringWidth(sDrawStr) + model.getSpace();
                g2d.drawImage(model.getReplayImg(), offsetx, offsety.intValue() - fmt.getHeight() + model.getSpace() - 3, comp);
            }

            // Drawn only for a non-null, positive count; the badge is right-aligned 2×space from
            // the row edge and the number is centred horizontally within the badge width.
            if ((item.getMsgUnReadNum()) != null && (item.getMsgUnReadNum() > 0)) {
                int rwidth = model.getUnReadBgIcon().getWidth(comp);
                offsetx = rect.width - model.getSpace() * 2 - rwidth;
                g2d.drawImage(model.getUnReadBgIcon(), offsetx, offsety.intValue()
                        - fmt.getHeight() + model.getSpace() / 2 - 30, comp);
                g2d.setColor(model.getDeepBlue());
                offsetx += (rwidth - fmt.stringWidth(item.getMsgUnReadNum() + "")) / 2;
                OriPainter.drawString(g2d, item.getMsgUnReadNum() + "", offsetx
                        , offsety.intValue() - model.getSpace() / 2 - 29);
            }

            // One-pixel separator on the row's last pixel row.
            OriPainter.drawLine(g2d, new Point(rect.x, rect.y + rect.height - 1)
                    , new Point(rect.x + rect.width, rect.y + rect.height - 1),
                    model.getContactLineBlue(), 1f);
        }
        // Undoes the scroll translate, then restores the clip, colour and font saved at entry.
        g2d.translate(0, model.getScrollPos());
        g2d.setClip(clip);
        g2d.setColor(clr);
        g2d.setFont(font);
    }

    /**
     * Returns text unchanged if it is null or fits. Otherwise it sums character widths left to
     * right: if the sum hits the limit exactly at character i, it keeps the characters before i;
     * if the sum passes the limit, it also drops character i-1. An ellipsis is then appended
     * without counting its width. With 10-pixel characters and a limit of 25, i = 2 reaches 30, so
     * one character is kept.
     */
    private String fetchReadStringInArea(final String text,
                                         final int cutLength, final FontMetrics fm) {
        if ((text != null) && (fm.stringWidth(text) > cutLength)) {
            int len = 0;
            for (int i = 0; i < text.length(); ++i) {
                len += fm.charWidth(text.charAt(i));
                if (len == cutLength) {
                    return (text.substring(0, i) + "\u2026");
                } else if (len > cutLength) {
                    return (text.substring(0, Math.max(0, i - 1)) + "\u2026");
                }
            }
        }
        return text;
    }
}
