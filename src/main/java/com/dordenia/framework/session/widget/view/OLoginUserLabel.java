/*
 * Paints a user name in a large font, vertically centred, with an optional lock caption in a
 * smaller font to its right. Nothing custom is drawn until setFontEx supplies both fonts.
 */
package com.dordenia.framework.session.widget.view;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class OLoginUserLabel extends JPanel {
    /**
     * Resolved once when the class loads, from the global string table.
     */
    private static final String LOCK_TEXT = UIAdapterUtil.getInstance().getGlobalString(("Login_Label_Lock"));
    String username;
    Boolean lock;

    Font bigFont;
    Font smallFont;
    /**
     * Gap unit: the lock caption starts 2 × space pixels after the end of the name.
     */
    int space;

    public OLoginUserLabel() {
        this.setOpaque(false);
        lock = false;
    }

    public void setFontEx(Font big, Font small, int space) {
        this.bigFont = big;
        this.smallFont = small;
        this.space = space;
    }

    /**
     * Does not repaint, so the new values appear on the next paint.
     */
    public void setUserInfo(String name, Boolean islock) {
        this.username = name;
        this.lock = islock;
    }

    public void setUser(String name) {
        setUserInfo(name, false);
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (bigFont == null || smallFont == null) {
            return;
        }

        int offsetx, offsety;
        offsetx = offsety = 0;

        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(getForeground());

        g2d.setFont(bigFont);
        int height = g2d.getFontMetrics().getHeight();
        // Example: panel height 40 and big-font line height 16 give top 12, and the name's
        // baseline is 12 plus the ascent.
        offsety = (getHeight() - height) / 2;
        OriPainter.drawString(g2d, username, offsetx, offsety
                + g2d.getFontMetrics().getAscent());
        offsetx += g2d.getFontMetrics().stringWidth(username);

        offsetx += (2 * space);
        if (lock) {
            g2d.setFont(smallFont);
            // The small caption's baseline sits at the bottom of the big line minus the small
            // font's descent. Example: 12 + 16 − 3 = 25, so its descenders end where the name's
            // line ends.
            offsety += height;
            offsety -= g2d.getFontMetrics().getDescent();
            OriPainter.drawString(g2d, LOCK_TEXT, offsetx, offsety);
        }

    }
}
