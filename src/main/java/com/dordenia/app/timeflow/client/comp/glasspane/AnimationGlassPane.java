/*
 * Translucent overlay that paints a 20%-opaque black veil over its whole area, shows or hides
 * itself on item selection changes, and runs a background-thread animation over a list of
 * OTimeAreaINode nodes. setAnimationTFNodes stores and sorts the nodes, then starts a thread that
 * shifts each node's location and repaints through paintComponent on a Graphics captured
 * beforehand. Change listeners get an AnimationDoneEvent with status false as soon as that thread
 * is started. The caller's thread and the animation thread share the tfNodes list.
 */
package com.dordenia.app.timeflow.client.comp.glasspane;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public class AnimationGlassPane extends JComponent implements ItemListener {

    private Point point;
    /**
     * Divides each node's per-pass offset into one step; a 100-pixel offset gives a 10-pixel step.
     */
    final int animationStep = 10;
    List<OTimeAreaINode> tfNodes = new ArrayList<OTimeAreaINode>();
    private List<ChangeListener> listListener = new ArrayList<ChangeListener>();
    AnimationGlassPane animationGlassPane;

    @Override
    public void itemStateChanged(ItemEvent e) {
        // SELECTED shows the pane; DESELECTED hides it.
        setVisible(e.getStateChange() == ItemEvent.SELECTED);
    }


    @Override
    protected void paintComponent(Graphics g) {
        // Alpha 0.2f keeps the black fill translucent, so the content below stays visible.
        Color backColor = new Color(0f, 0f, 0f, 0.2f);
        g.setColor(backColor);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        drawAnimationTFNodes(g);
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public AnimationGlassPane() {
        this.point = new Point(0, 0);
    }

    /**
     * 绘制动画的TFNode
     *
     * @param g
     */
    private void drawAnimationTFNodes(Graphics g) {
        Graphics2D gtd = (Graphics2D) g;
        // A null or empty list skips the iteration entirely.
        if (tfNodes != null && !tfNodes.isEmpty()) {
            Iterator<OTimeAreaINode> iter = tfNodes.iterator();
            while (iter.hasNext()) {
                OTimeAreaINode node = iter.next();
                if (node.isVisible()) {
                }
            }
        }
    }

    /**
     * Moves the node by oneStep in x and by k*oneStep in y, with y truncated to int; a oneStep of
     * zero or less leaves the node where it is. Example: at (50,30) with oneStep 10 and k 1.0, the
     * node moves to (60,40).
     */
    private void setTFNodeAnimationValue(int nodeIndex, int oneStep, float k, float animationScale) {
        if (oneStep > 0) {
            Point op = tfNodes.get(nodeIndex).getLocation();
            Point np = new Point(0, 0);
            np.x = op.x + oneStep;
            np.y = op.y + (int) (k * oneStep);
            tfNodes.get(nodeIndex).setLocation(np.x, np.y);
        }
    }

    public void setAnimationTFNodes(List<OTimeAreaINode> nodes) {
        Point op, np;
        np = new Point(0, 0);
        animationGlassPane = this;
        // Captured once on the calling thread; the animation thread reuses this Graphics for every
        // repaint.
        final Graphics g = super.getGraphics();
        float animationScale = 1.0f;
        // 赋值
        tfNodes = nodes;
        if (tfNodes != null && !tfNodes.isEmpty()) {
            // Sorting relies on the nodes' compareTo; elements that cannot be compared to each
            // other make the sort throw ClassCastException.
            Collections.sort(tfNodes);
            // The thread indexes 0 to nodeCount-1, so the list must keep at least this many
            // elements while the animation runs.
            final int nodeCount = tfNodes.size();
            new Thread() {
                @Override
                public void run() {
                    Point op, np;
                    int i, j, m;
                    int xDirection, yDirection, step;
                    float k;
                    // 动画
                    for (m = 1; m < 10; m++) {
                        for (j = 0; j < nodeCount; j++) {
                            op = animationGlassPane.tfNodes.get(j).getLocation();
                            np = new Point(op.x + 100, op.y + 100);
                            // 确定x坐标增加的趋势
                            xDirection = np.x <= op.x ? -1 : 1;
                            yDirection = np.y <= op.y ? -1 : 1;
                            step = (np.x - op.x) / animationStep;
                            k = (float) (np.y - op.y) / (np.x - op.x);
                            setTFNodeAnimationValue(j, step, k, 1);
                        }
                        // Each pass repaints directly and then sleeps 20 ms, so this phase takes
                        // about 180 ms.
                        paintComponent(g);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(AnimationGlassPane.class.getName()).log(Level.SEVERE, null,
                                    ex);
                        }
                    }
                    // Second phase runs 11 passes (i = 10..0) with oneStep 0, so locations stay
                    // fixed while the pane repaints every 20 ms.
                    for (i = 10; i >= 0; i--) {
                        for (j = 0; j < nodeCount; j++) {
                            setTFNodeAnimationValue(j, 0, 0, i / 10F);
                        }
                        paintComponent(g);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(AnimationGlassPane.class.getName()).log(Level.SEVERE, null,
                                    ex);
                        }
                    }
                    try {
                        // 200 ms pause between the second and third phases.
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(AnimationGlassPane.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // Third phase runs 10 passes, also with oneStep 0.
                    for (m = 1; m <= 10; m++) {
                        for (j = 0; j < nodeCount; j++) {
                            setTFNodeAnimationValue(j, 0, 0, m / 10F);
                        }
                        paintComponent(g);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(AnimationGlassPane.class.getName()).log(Level.SEVERE, null,
                                    ex);
                        }
                    }
                }
            }.start();
            // Fires right after start() and does not wait for the animation thread.
            fireStateChanged(false);
        }
    }

    /**
     * Duplicates are allowed: a listener added twice gets every event twice, and remove drops only
     * the first occurrence.
     */
    public void addChangeListener(ChangeListener l) {
        listListener.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        listListener.remove(l);
    }

    private boolean mIsClickHide = false;

    public void setClickHide(boolean isClickHide) {
        mIsClickHide = isClickHide;
    }

    protected void fireStateChanged(Boolean visiable) {
        // Listeners are called in registration order, each with a new event; adding or removing a
        // listener from inside a callback makes the ArrayList iterator throw
        // ConcurrentModificationException.
        for (ChangeListener listener : listListener) {
            AnimationDoneEvent e = new AnimationDoneEvent(this, visiable);
            listener.stateChanged(e);
        }
    }
}
