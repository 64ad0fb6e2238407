/*
 * Paints a user name and, when the lock flag is set, a fixed lock marker after it on a transparent
 * panel. It uses two fonts and a gap supplied by setFontEx, and draws nothing until both fonts are
 * set.
 */
package com.dordenia.framework.session.widget.view;

import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 *
 * Label that shows a logged-in user's name and lock state
 */
public class OLoginUserLabel extends JPanel {
    private static final String LOCK_TEXT = "[已锁定]";
    String username;
    Boolean lock;
    Font bigFont;
    Font smallFont;
    int space;


    public OLoginUserLabel(){
        //设置控件为透明
        setOpaque(false);

        lock = false;
    }

    /**
     * Both fonts must be non-null before paint draws any text, and space is doubled to form the
     * gap between the name and the marker.
     */
    public void setFontEx(Font bigFont, Font smallFont,
                          int space) {
        this.bigFont = bigFont;
        this.smallFont = smallFont;
        this.space = space;
    }

    public void setUserInfo(String username,Boolean lock){
        this.username = username;
        this.lock = lock;
    }

    public void setUser(String username) {
        setUserInfo(username, false);
    }

    @Override
    public void paint(Graphics g){
        // 首先进行父类的绘制
        super.paint(g);

        if (bigFont == null || smallFont == null) {
            return;
        }
        int offsetx = 0, offsety = 0;

        // 再进行自身的绘制
        Graphics2D g2d = (Graphics2D) g;

        g2d.setColor(getForeground());
        g2d.setFont(bigFont);
        int height = g2d.getFontMetrics().getHeight();
        // Centres the big-font line vertically: with a 30-pixel panel and an 18-pixel font height,
        // offsety is 6 and the name's baseline sits at 6 plus the ascent.
        offsety = (getHeight() - height) / 2;
        OriPainter.drawString(g2d, username, offsetx, offsety
                + g2d.getFontMetrics().getAscent());

        offsetx += g2d.getFontMetrics().stringWidth(username);
        offsetx += 2 * space;
        if (lock) {
            g2d.setFont(smallFont);
            // Moves to the bottom of the big-font line, then up by the small font's descent, so
            // the bottom of the small marker lines up with the bottom of the name's line instead
            // of sharing its baseline.
            offsety += height;
            offsety -= g2d.getFontMetrics().getDescent();
            OriPainter.drawString(g2d, LOCK_TEXT, offsetx, offsety);
        }

    }
}
