/*
 * Paints a cross inside a borderless, unfilled Swing button and recolors it as the mouse enters,
 * leaves, presses and releases. The nested mouse listener drives the hover and press flags through
 * their setters. Each setter clears the other flag and requests a repaint. paintComponent then
 * rebuilds the cross for the current size and picks its color from the three-entry color array.
 * Sizes and colors are read once from the shared UI adapter at construction.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;

import javax.swing.JButton;

/**
 * Clear image button.
 */
public class OClearButton extends JButton {
    private Color bgColor;

    private boolean hover;

    private boolean press;

    private int clrButtonBorderSize;

    private int clrButtonSize;

    /**
     * Stroke colors by state: 0 idle, 1 hover, 2 pressed. setColor must supply at least three
     * entries, since drawClearButton indexes up to 2.
     */
    private Color[] color;

    private UIAdapterUtil uIAdapter;

    /**
     * Created at the start of each drawClearButton call and reset to null at its end, so every
     * paint starts from an empty path sized for the current bounds.
     */
    GeneralPath clrpath;

    BasicStroke stroke;

    public OClearButton() {
        init();
    }

    private void init() {
        uIAdapter = UIAdapterUtil.getInstance();
        color = new Color[3];
        color[0] = uIAdapter.getGlobalColor("DEEP_BLUE");
        color[1] = uIAdapter.getGlobalColor("TEXT_DEEP_GRAY");
        color[2] = uIAdapter.getGlobalColor("BLACK");

        clrButtonBorderSize = uIAdapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
        clrButtonSize = uIAdapter.getGlobalBaseSize("TEXTFIELD_CLEAR_BUTTON_SIZE");
        bgColor = uIAdapter.getGlobalColor("WHITE");
        setBackground(bgColor);
        setBorder(null);
        setContentAreaFilled(false);

        Handler handler = new Handler();
        addMouseListener(handler);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        drawClearButton(g2d);
    }

    private void drawClearButton(Graphics2D g2d) {
        if (clrpath == null) {
            clrpath = new GeneralPath();
        }
        int width = this.getWidth();
        int height = this.getHeight();
        int offset = 2; // line offset of cross.
        int radius = clrButtonSize;
        // The cross sits in a clrButtonSize square centered in the button. For a 20x20 button with
        // size 12, x = y = 4, and with the 2-pixel offset the strokes run from (6,6) to (14,14)
        // and from (14,6) to (6,14).
        int x = (width - clrButtonSize) / 2;
        int y = (height - clrButtonSize) / 2;

        clrpath.moveTo(x + offset, y + offset);
        clrpath.lineTo(x + radius - offset, y + radius - offset);
        clrpath.moveTo(x + radius - offset, y + offset);
        clrpath.lineTo(x + offset, y + radius - offset);

        // Because each setter clears the other flag, at most one of press and hover is true here;
        // with neither set the idle color is used.
        if (press) {
            // press.
            g2d.setPaint(color[2]);
        }
        else if (hover) {
            // hover.
            g2d.setPaint(color[1]);
        }
        else {
            // init.
            g2d.setPaint(color[0]);
        }

        if (stroke == null) {
            stroke = new BasicStroke(clrButtonBorderSize, BasicStroke.CAP_ROUND,
                    BasicStroke.JOIN_ROUND);
        }
        g2d.setStroke(stroke);
        g2d.draw(clrpath);
        // Leaves the Graphics painting in the background color after the cross is drawn.
        g2d.setPaint(this.getBackground());
        clrpath = null;
        stroke = null;

    }

    public Color[] getColor() {
        return color;
    }

    public void setColor(Color[] color) {
        this.color = color;
    }

    public int getClrButtonSize() {
        return clrButtonSize;
    }

    public void setClrButtonSize(int clrButtonSize) {
        this.clrButtonSize = clrButtonSize;
    }

    public boolean isHover() {
        return hover;
    }

    public void setHover(boolean hover) {
        this.hover = hover;
        press = false;
        this.repaint();
    }

    public boolean isPress() {
        return press;
    }

    /**
     * A release calls this with false, which also clears hover, so the idle color shows after a
     * release even with the pointer still over the button, until it re-enters.
     */
    public void setPress(boolean press) {
        this.press = press;
        hover = false;
        this.repaint();
    }

    class Handler extends MouseAdapter {

        @Override
        public void mouseEntered(MouseEvent e) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setHover(true);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            setHover(false);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            setPress(true);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            setPress(false);
        }

    }

}
