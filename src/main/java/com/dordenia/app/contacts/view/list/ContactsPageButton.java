/*
 * Draws a flat rounded button for the contacts pages and sizes it from its own label. The
 * constructor fixes the height, derives the width from the label, scales any background image to
 * that size once, and loads the theme colors; setText later recomputes the width. paint draws
 * everything itself: either a filled shape with hover outline, text and pressed overlay, or, with
 * showBg off, only an outline and text.
 */
package com.dordenia.app.contacts.view.list;

import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

public class ContactsPageButton extends OButtonEx {
    private Color bgColor;// 背景颜色
    private Color textColor;
    private Color hoverColor;
    private Color pressedColor;
    private boolean showBg;
    /**
     * corner is the arc size of the rounded rectangle; btnHeight is kept so setText can change the
     * width without touching the height.
     */
    private int corner, btnHeight;
    private BufferedImage image;

    public ContactsPageButton(String text, Font font, int height, int corner, BufferedImage image) {
        super.setText(text);
        this.setFont(font);
        this.corner = corner;
        this.image = image;
        this.btnHeight = height;
        // With a null font no size is set and the image is not scaled, so the caller must size the
        // button.
        if (font != null) {
            if (text == null || text.isEmpty()) {
                // An empty label gives a button three times as wide as it is tall, e.g. height 30
                // gives width 90.
                this.setSize(height * 3, height);
            } else {
                // Pads the label width by three average characters, multiplying before dividing: a
                // 40 px label of 4 characters gives 40 * 7 / 4 = 70.
                this.setSize(UIAdapterUtil.getInstance().getStringW(font, text) * (text.length() + 3) / text.length(),
                        height);
            }
            if (image != null) {
                // One pixel is taken off each side so the image matches the width - 1 by height -
                // 1 rectangle that paint draws.
                this.image = ContactsComUtil.resizeBuff(image, getWidth() - 1, height - 1);
            }
        }
        showBg = true;
        bgColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_PAGEBTN_BGCOLOR");
        textColor = UIAdapterUtil.getInstance().getGlobalColor("WHITE");
        hoverColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_PAGEBTN_HOVERCOLOR");
        pressedColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_PAGEBTN_PRESSCOLOR");
        this.setContentAreaFilled(false);
        this.setOpaque(false);
        this.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                ContactsPageButton.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));// 设置鼠标手形状
            }

            public void mouseExited(MouseEvent e) {
                ContactsPageButton.this.setCursor(Cursor.getDefaultCursor());// 恢复鼠标的形状
            }

        });
    }


    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    /**
     * Uses two characters of padding instead of the constructor's three, measured with the
     * component's font metrics: 40 px over 4 characters gives 40 * 6 / 4 = 60. A null or empty
     * text keeps the current size.
     */
    public void setText(String text) {
        super.setText(text);
        if (text == null || text.isEmpty()){
        }
        else {
            this.setSize(getFontMetrics(getFont()).stringWidth(text) * (text.length() + 2) / text.length(), btnHeight);
        }
    }

    /**
     * 是否显示背景色或者图片
     */
    public void setShowBg(boolean showBg) {
        this.showBg = showBg;
    }

    /**
     * 返回背景色或者图片是否显示
     */
    public boolean isShowBg() {
        return showBg;
    }

    /**
     * super.paint is not called, so only what is drawn here appears; the antialiasing hint is
     * saved and restored so the shared Graphics keeps its previous setting.
     */
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (showBg) {
            RoundRectangle2D rrd = new RoundRectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1, corner, corner);
            if (image != null) {
                g2d.drawImage(image, 0, 0, this);
            } else {
                g2d.setColor(bgColor);
                g2d.fill(rrd);
            }
            if (getModel().isRollover()) {
                g2d.setColor(hoverColor);
                g2d.draw(rrd);
            }
            if (this.getText() != null && !this.getText().isEmpty()) {
                OriPainter.drawStringInArea(g2d, this.getFont(), new Area(rrd), this.getText(), textColor);
            }
            // The pressed color is filled last, over both the background and the text.
            if (getModel().isPressed()) {
                g2d.setColor(pressedColor);
                g2d.fill(rrd);
            }
        } else {
            // Without a background only the outline is drawn, in bgColor, on a shape inset by two
            // pixels instead of one.
            RoundRectangle2D rrd = new RoundRectangle2D.Double(0, 0, getWidth() - 2, getHeight() - 2, corner, corner);
            g2d.setColor(bgColor);
            g2d.draw(rrd);
            if (this.getText() != null && !this.getText().isEmpty()) {
                OriPainter.drawStringInArea(g2d, this.getFont(), new Area(rrd), this.getText(), textColor);
            }
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

}
