/*
 * Draws a ring of eight dots with one dark dot, moved one step every 80 ms by a Swing timer.
 * Painting starts the timer, while hiding the component or detaching it from an ancestor stops it,
 * so the animation only runs while the component is being painted.
 */
package com.dordenia.app.timeflow.datasync.cloud.view;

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

/**
 * 等待动态图标
 */
public class WaitingIconPane extends JComponent {

    /**
     * Index, from 0 to 7, of the dark dot.
     */
    private int curI = 0;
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

    /**
     * 构造函数
     *
     * @param size   动画尺寸
     */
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
                // A non-null old ancestor means the component was removed or moved, as happens
                // when the state pane clears its children; the next paint restarts the timer.
                if (evt.getOldValue() != null) {
                    stopFlash();
                }
            }
        });
        setMinimumSize(new Dimension(size, size));
        // The component asks for a size-by-size square.
        setPreferredSize(getMinimumSize());
    }

    /**
     * 停止闪动
     */
    private void stopFlash() {
        if (timer.isRunning()) {
            timer.stop();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Uses the shorter side so the ring fits in a non-square area.
        int size = (getWidth() < getHeight()) ? getWidth() : getHeight();
        if (size <= 0) return;
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // With size 48: 48 / 3.414 gives 14, minus 2 makes a 12-pixel dot, and o is 24.
        int r = (int) (size / 3.414) - 2; //圆点直径
        int o = size / 2; //圆心坐标
        double dt = 1 / Math.sqrt(2);
        // Unit offsets at 45-degree steps going clockwise from the top, since screen y grows
        // downward.
        double[] xOff = new double[] {0, dt, 1, dt, 0, -dt, -1, -dt};
        double[] yOff = new double[] {-1, -dt, 0, dt, 1, dt, 0, -dt};

        for (int i = 0; i < 8; i++) { //8个圆点
            g2d.setColor(i == curI ? new Color(65,64,66) : new Color(217, 217, 217));
            // Dot centers lie on a circle of radius o - r/2 so the outer dots touch the edge; for
            // i = 2 and size 48, x = 24 + 18 - 6 = 36, so the dot spans 36 to 48.
            int oneX = (int) (o + (o - r / 2) * xOff[i] - r / 2);
            int oneY = (int) (o + (o - r / 2) * yOff[i] - r / 2);
            g2d.fillOval(oneX, oneY, r, r);
        }
        if (!timer.isRunning()) { //定时器现在没有运行，则启动它
            timer.start();
        }
    }
}
