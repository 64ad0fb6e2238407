/*
 * Draws an image button with a white rounded badge showing a red count, and shows the button only
 * while the count set through setMarkedCount is non-zero. The constructor loads a normal image and
 * a hover image and sizes the button to the image plus space in each direction. Mouse enter and
 * exit flip hover and repaint. paintComponent draws the chosen image shifted down by space and
 * overlays the badge near its top-right corner, and contains limits hits to an oval over the
 * image.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

/**
 * 显示数量角标的按钮
 */
public class MarkedButton extends JButton {

    private int count;

    private BufferedImage backgroundImage;

    private BufferedImage hoverBackgroundImage;

    private boolean hover;

    /**
     * Pixel offset used for the extra size, the image's downward shift, and the badge's width and
     * position.
     */
    private int space = UIAdapterUtil.getInstance().getLocalBaseSize("TF_SUM_CIRCLE_RADIUS");

    public MarkedButton() {
        setVisible(false);
        backgroundImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/timeflow/content/mark/markButton.png");
        hoverBackgroundImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/timeflow/content/mark/markButton_hover.png");
        // The extra width leaves room for the badge to reach past the image's right edge; the
        // extra height matches the image's downward shift.
        setSize(backgroundImage.getWidth() + space, backgroundImage.getHeight() + space);
        setContentAreaFilled(false);
        addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                hover = true;
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hover = false;
                repaint();
            }

        });
    }

    /**
     * Zero hides the button and any other value, negative included, shows it; unlike setCount,
     * this sets visibility and always repaints.
     */
    public void setMarkedCount(int count) {
        this.count = count;
        if(count == 0) {
            setVisible(false);
        } else {
            setVisible(true);
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Color clr = g2d.getColor();
        g2d.getFont();
        Font newFont = UIAdapterUtil.getInstance().getGlobalFont("SMALL_TIP_FONT");

        if (hover) {
            g.drawImage(hoverBackgroundImage, 0, space, this);
        } else {
            g.drawImage(backgroundImage, 0, space, this);
        }

        String num = null;
        // Counts above 99 show an ellipsis instead of digits.
        if(count > 99) {
            num = "···";
        } else {
            num = count + "";
        }
        g2d.setFont(newFont);
        int textHeight = g2d.getFontMetrics().getHeight();
        int textWidth = g2d.getFontMetrics().stringWidth(num);

        // The badge width stays fixed at the wider of "99" and "···" plus space, so it doesn't
        // change as the count changes; its height is one font line.
        int rectWidth = Math.max(
            g2d.getFontMetrics().stringWidth("99"),
            g2d.getFontMetrics().stringWidth("···")
        ) + space;
        int rectHeight = textHeight;

        g2d.setColor(Color.WHITE);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The badge's left edge sits 1.5 × space inside the image's right edge: an image 40 wide
        // with space 8 gives x = 40 − 12 = 28, and the badge runs on past x = 40.
        g2d.fillRoundRect(backgroundImage.getWidth() - space * 3 / 2, space, rectWidth, rectHeight, rectHeight, rectHeight);
        g2d.setColor(Color.RED);
        // The text is centred horizontally. Because rectHeight equals textHeight, the vertical
        // term is zero and the baseline lands at space + ascent − 1.
        int x = backgroundImage.getWidth() - space * 3 / 2 + (rectWidth - textWidth) / 2;
        int y = space + (rectHeight - textHeight) / 2 + g2d.getFontMetrics().getAscent() - 1;
        g2d.drawString(num, x, y);

        // Restores the caller's colour on the shared Graphics.
        g2d.setColor(clr);
    }

    @Override
    protected void paintBorder(Graphics g) {
    }

    @Override
    public boolean contains(int x, int y) {
        Shape shape = null;
        if (shape == null) {
            // The hit area is the oval filling the image's bounds (the button size minus space),
            // so clicks on the badge overhang or in the corners outside the oval don't register.
            shape = new Ellipse2D.Float(0, space, getWidth() - space, getHeight() - space);
        }
        return shape.contains(x, y);
    }

    // ------------------------------------------------------------------------
    // Getter & Setter
    // ------------------------------------------------------------------------
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Only a changed value triggers revalidate and repaint; visibility is left as it is.
        if(count != this.count) {
            this.count = count;
            revalidate();
            repaint();
        }
    }
}
