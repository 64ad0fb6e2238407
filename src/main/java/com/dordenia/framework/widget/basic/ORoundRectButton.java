/*
 * Draws a button as a rounded rectangle, filled from a scaled background image or a solid color,
 * with its text centered in the shape. When the background is off, the button is only outlined.
 * The constructor sizes the button from its text width and given height, and loads the colors and
 * image from the shared UI adapter; setText resizes it again. paint replaces the normal button
 * painting and reads the button model for rollover and pressed states, while the mouse listener
 * only swaps the cursor.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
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

public class ORoundRectButton extends OButtonEx {

    private int corner;

    private BufferedImage image;

    private Color bgColor;

    private Color textColor;

    private Color hoverColor;

    private Color pressedColor;

    private boolean showBg;

    private int btnHeight;

    /**
     * Create a round rectangle button with it's height.
     * 
     * @param text the button text.
     * @param font the button font.
     * @param height the round rectangle button height.
     */
    public ORoundRectButton(String text, Font font, int height) {
        // super.setText is used because the overridden setText resizes using the font and
        // btnHeight, neither of which is set yet.
        super.setText(text);
        this.setFont(font);
        this.corner = 15;
        this.image = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("/basic/toolbar/roundrectbtn_bg.png");
        btnHeight = height;
        if (null != font) {
            if (null == text || text.isEmpty()) {
                this.setSize(height * 3, height);
            }
            else {
                // Pads the text width by three average character widths: a 7-character text 56
                // pixels wide gives 56 * 10 / 7 = 80. Empty text gives three heights instead, and
                // a null font skips sizing and image scaling.
                this.setSize(UIAdapterUtil.getInstance().getStringW(font, text) * (text.length() + 3)
                        / text.length(), height);
            }
            if (null != image) {
                image = ImageUtils.zoomImage(image, this.getWidth() - 1, height - 1);
            }
        }
        showBg = true;
        bgColor = UIAdapterUtil.getInstance().getGlobalColor("CITY_SELECTOR_BTN_BGCOLOR");
        textColor = UIAdapterUtil.getInstance().getGlobalColor("WHITE");
        hoverColor = UIAdapterUtil.getInstance().getGlobalColor("CITY_SELECTOR_BTN_HOVERCOLOR");
        pressedColor = UIAdapterUtil.getInstance().getGlobalColor("CITY_SELECTOR_BTN_PRESSCOLOR");
        this.setContentAreaFilled(false);
        this.setOpaque(false);
        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                ORoundRectButton.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                ORoundRectButton.this.setCursor(Cursor.getDefaultCursor());
            }
        });
    }

    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        if (null != text && !text.isEmpty()) {
            // Pads by two average character widths, so the same text gives 56 * 9 / 7 = 72. Null
            // or empty text keeps the current size.
            this.setSize(this.getFontMetrics(this.getFont()).stringWidth(text)
                    * (text.length() + 2) / text.length(), btnHeight);
        }
    }

    public void setShowBg(boolean showBg) {
        this.showBg = showBg;
    }

    public boolean isShowBg() {
        return showBg;
    }

    /**
     * Does not call super, so the standard button text, icon and border painting does not run
     * here. The antialiasing hint is saved and restored so the Graphics is returned as it came.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (showBg) {
            RoundRectangle2D rrd = new RoundRectangle2D.Double(0, 0,
                    this.getWidth() - 1,
                    this.getHeight() - 1,
                    corner,
                    corner);
            if (null != image) {
                // The field is replaced by the zoomed result on every paint, so each paint scales
                // the image left by the previous one to the current size.
                image = ImageUtils.zoomImage(image, this.getWidth() - 1, this.getHeight() - 1);
                g2d.drawImage(image, 0, 0, this);
            }
            else {
                g2d.setColor(bgColor);
                g2d.fill(rrd);
            }
            if (getModel().isRollover()) {
                g2d.setColor(hoverColor);
                g2d.draw(rrd);
            }
            if (null != getText() && !getText().isEmpty()) {
                OriPainter.drawStringInArea(g2d,
                        this.getFont(),
                        new Area(rrd),
                        getText(),
                        textColor);
            }
            // Drawn last, so the pressed fill lies over the background, outline and text.
            if (getModel().isPressed()) {
                g2d.setColor(pressedColor);
                g2d.fill(rrd);
            }
        }
        else {
            // Without a background the shape is two pixels smaller and only outlined in bgColor,
            // with no hover or pressed feedback.
            RoundRectangle2D rrd = new RoundRectangle2D.Double(0, 0,
                    this.getWidth() - 2,
                    this.getHeight() - 2,
                    corner,
                    corner);
            g2d.setColor(bgColor);
            g2d.draw(rrd);
            if (null != getText() && !getText().isEmpty()) {
                OriPainter.drawStringInArea(g2d,
                        this.getFont(),
                        new Area(rrd),
                        getText(),
                        textColor);
            }
        }
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
}
