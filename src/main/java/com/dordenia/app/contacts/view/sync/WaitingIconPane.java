/*
 * Draws a waiting spinner of eight dots on a circle, with one dark dot and the rest light, and
 * moves the dark dot every 80 ms. paintComponent starts the timer whenever it paints. The timer
 * stops when the component is hidden or removed from its ancestor, and starts again on the next
 * paint.
 */
package com.dordenia.app.contacts.view.sync;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.Timer;

public class WaitingIconPane extends JComponent {
    private int curI = 0;

    /**
     * Advances the dark dot index through 0..7: after 7 the index reaches 8 and 8 % 8 wraps it to
     * 0.
     */
    private Timer timer = new Timer(80, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            curI++;
            if (curI > 7) {
                curI = curI % 8;
            }
            repaint();
        }
    });

    private double[] xOff;
    private double[] yOff;

    public WaitingIconPane(int size) {
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                stopFlash();
            }
        });

        addPropertyChangeListener("ancestor", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getOldValue() != null) {
                    stopFlash();
                }
            }
        });
        setMinimumSize(new Dimension(size, size));
        setPreferredSize(getMinimumSize());
        // Unit-circle offsets for eight directions 45 degrees apart, starting at the top and going
        // clockwise, since screen y grows downward; dt is cos 45.
        double dt = 1 / Math.sqrt(2);
        xOff = new double[] { 0, dt, 1, dt, 0, -dt, -1, -dt };
        yOff = new double[] { -1, -dt, 0, dt, 1, dt, 0, -dt };
    }

    private void stopFlash() {
        if (timer.isRunning()) {
            timer.stop();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Uses the smaller side so the circle fits; nothing is drawn before the component has a
        // size.
        int size = getWidth() < getHeight() ? getWidth() : getHeight();
        if (size <= 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Each dot is centered on a circle of radius center - dotSize/2 so it stays inside the
        // square. For size 43: dot 10, center 21, radius 16, and dot 0 is drawn at (16, 0).
        int dotSize = (int) (size / 4.3);
        int center = size / 2;
        for (int i = 0; i < 8; i++) {
            g2d.setColor(i == curI ? new Color(65, 64, 66) : new Color(217, 217, 217));
            int oneX = (int) (center + (center - dotSize / 2) * xOff[i] - dotSize / 2);
            int oneY = (int) (center + (center - dotSize / 2) * yOff[i] - dotSize / 2);
            g2d.fillOval(oneX, oneY, dotSize, dotSize);
        }
        // Restarts the timer on any paint, for example after the component has been shown again.
        if (!timer.isRunning()) {
            timer.start();
        }
    }

}
