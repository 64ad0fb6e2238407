/*
 * Draws a borderless button from a background image offset by `space` on both axes, with a red
 * round badge of radius `space` at its top-left corner that shows how many future items there are.
 * Mouse enter and exit switch between the normal and hover images and repaint. `setFutureCount`
 * stores the count and shows or hides the button to match it. `setInPastTime(true)` hides the
 * button and makes later `setFutureCount` calls do nothing until the flag is cleared.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

/**
 * 离屏状态下显示未来内容数量的按钮
 */
public class FutureButton extends JButton {
    /**
     * Number drawn in the badge; zero means the button is hidden by setFutureCount.
     */
    private int count;

    private BufferedImage backgroundImage;
    private BufferedImage hoverBackgroundImage;

    private boolean hover;

    /**
     * Badge radius in pixels; it is also the x and y offset of the image, so the badge can stick
     * out past the image's top-left corner.
     */
    private int space = UIAdapterUtil.getInstance().getLocalBaseSize("TF_SUM_CIRCLE_RADIUS");

    /**
     * While true, setFutureCount ignores new counts, so the button stays hidden and keeps its old
     * count.
     */
    private boolean inPastTime;

    public FutureButton() {
        setVisible(false);
        backgroundImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
                "/timeflow/content/future/futureButton.png");
        hoverBackgroundImage = (BufferedImage) UIAdapterUtil.getInstance()
                .getLocalImage("/timeflow/content/future/futureButton_hover.png");

        // The extra `space` on each axis holds the image drawn at (space, space); the badge fills
        // the top-left square of 2·space.
        setSize(backgroundImage.getWidth() + space, backgroundImage.getHeight() + space);

        setContentAreaFilled(false);

        // The cursor is set to a hand on entry and never reset here, so it only takes effect while
        // the pointer is over this button.
        this.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                hover = true;
                FutureButton.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                repaint();
            }

            public void mouseExited(MouseEvent e) {
                hover = false;
                repaint();
            }
        });
    }

    /**
     * Paints the image first and the badge over it, so the badge covers the image's corner; the
     * caller's colour is saved and restored at the end.
     */
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Color clr = g2d.getColor();
        g2d.getFont();
        Font newFont = UIAdapterUtil.getInstance().getGlobalFont("SMALL_TIP_FONT");

        if (hover) {
            g.drawImage(hoverBackgroundImage, space, space, this);
        }
        else {
            g.drawImage(backgroundImage, space, space, this);
        }

        String num = null;
        // Counts above 99 show a fixed placeholder, so the badge never needs three or more digits.
        if (count > 99) {
            num = "···";
        }
        else {
            num = count + "";
        }
        g2d.setColor(Color.red);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The circle's bounding box starts at (0,0), so its centre is (space, space), which is the
        // image's top-left corner.
        g2d.fillOval(0, 0, 2 * space, 2 * space);

        g2d.setColor(Color.WHITE);
        g2d.setFont(newFont);
        int textHeight = g2d.getFontMetrics().getHeight();
        int textWidth = g2d.getFontMetrics().stringWidth(num);

        // Centres the text across the badge's width, e.g. space 8 and text width 10 give x = (16 −
        // 10) / 2 = 3.
        int x = (2 * space - textWidth) / 2;
        // Puts the baseline so the text's middle sits on the badge centre, e.g. space 8, ascent
        // 10, height 14 give y = 8 + 10 − 7 = 11.
        int y = space + (g2d.getFontMetrics().getAscent() - textHeight / 2);
        g2d.drawString(num, x, y);
        g2d.setColor(clr);
    }

    protected void paintBorder(Graphics g) {
        // do not paint border
    }

    /**
     * Only the image's rectangle takes mouse hits; the badge corner outside it does not.
     */
    public boolean contains(int x, int y) {
        Rectangle rect = new Rectangle(space, space, backgroundImage.getWidth(), backgroundImage.getHeight());
        return rect.contains(x, y);
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count
     *            the count to set
     */
    public void setFutureCount(int count) {
        // When the count is zero the button hides, and any other value shows it, including
        // negatives.
        if(!this.inPastTime){
            this.count = count;
            if (count == 0) {
                setVisible(false);
            }else {
                setVisible(true);
            }
            repaint();
        }
    }

    public void setInPastTime(boolean b) {
        this.inPastTime = b;
        // Only true changes visibility; passing false just clears the flag, and the button
        // reappears on the next non-zero setFutureCount.
        if (b==true){
        setVisible(!b);}
        repaint();
    }
}
