/*
 * Check box drawn entirely by its own paintComponent. The background image is stretched to the
 * full size, a dark translucent layer covers it when unselected, the text is centered horizontally
 * near the bottom, and a two-pixel frame in the text color appears when selected. The image and
 * color setters repaint at once.
 */
package com.dordenia.framework.init.view.widget;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBox;

/**
 * 初始化向导中选择关心领域的复选框：以领域图片为底，图片下部写领域名称，选中时加边框
 */
public class DomainCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    private BufferedImage bgImage;

    private Color color = Color.WHITE;

    public DomainCheckBox() {
        setOpaque(false);
        setFocusPainted(false);
        setBorderPainted(false);
    }

    public void setBgImage(BufferedImage bgImage) {
        this.bgImage = bgImage;
        repaint();
    }

    public void setColor(Color color) {
        this.color = color;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Painting works on a copy of the graphics, so the rendering hint and color changes do not
        // reach the caller's context. The copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth();
        int h = getHeight();
        if (bgImage != null) {
            g2d.drawImage(bgImage, 0, 0, w, h, null);
        }
        // 未选中时蒙上一层半透明的暗色
        if (!isSelected()) {
            g2d.setColor(new Color(0, 0, 0, 80));
            g2d.fillRect(0, 0, w, h);
        }
        String text = getText();
        if (text != null && !text.isEmpty()) {
            g2d.setFont(getFont());
            g2d.setColor(color);
            FontMetrics fm = g2d.getFontMetrics();
            // The baseline sits one descent plus half the line height above the bottom edge. For a
            // height of 100, descent 4 and line height 16, the text is drawn at y = 88.
            g2d.drawString(text, (w - fm.stringWidth(text)) / 2, h - fm.getDescent() - fm.getHeight() / 2);
        }
        if (isSelected()) {
            g2d.setColor(color);
            g2d.drawRect(1, 1, w - 3, h - 3);
            g2d.drawRect(2, 2, w - 5, h - 5);
        }
        g2d.dispose();
    }
}
