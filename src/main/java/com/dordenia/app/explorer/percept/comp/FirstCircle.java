package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.animation.Animation;
import com.dordenia.app.explorer.percept.animation.AnimationEntity;
import com.dordenia.app.explorer.percept.animation.CircleSwitchAnimation;
import com.dordenia.app.explorer.percept.animation.CircleZoomAnimation;
import com.dordenia.app.explorer.percept.animation.ElementSwitchRotateAnimation;
import com.dordenia.app.explorer.percept.animation.FirstCircleIconAnimation;
import com.dordenia.app.explorer.percept.apputil.OriExplorerConstant;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The first ring of the explorer (the life scenes around the ball). At the third level it shrinks
 * to an icon above the second ring; a click on the icon fires an action (NavegateController goes
 * back to the second level). AnimationPane runs its animations by method name.
 */
public class FirstCircle extends Circle {

    private final List<Animation> animains = new ArrayList<Animation>();
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();
    private CircleZoomAnimation zoomAnim;
    private Double builtRadius;
    private CircleSwitchAnimation switchAnim;
    private FirstCircleIconAnimation iconAnim;
    private ElementSwitchRotateAnimation eleSwRotateAnim;
    private boolean icon;
    private Image circle;
    private Image eleNormal;
    private Image eleHover;
    private Image elePress;

    public FirstCircle() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (icon) {
                    ActionEvent ae = new ActionEvent(FirstCircle.this, ActionEvent.ACTION_PERFORMED, "firstcircle");
                    for (ActionListener l : new ArrayList<ActionListener>(listeners)) {
                        l.actionPerformed(ae);
                    }
                }
            }
        });
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    /** The ring grows out of the ball. */
    public void doFirstCircleIn() {
        zoom().goAlong();
    }

    /** The ring shrinks back into the ball. */
    public void doFirstCircleOut() {
        zoom().back();
    }

    /** A rebuild (AnimationPane.buildFirstLevelCircle) starts here, before it sets the radius. */
    @Override
    public void reInit() {
        super.reInit();
        builtRadius = null;
    }

    /** Against the radius the ring was built with: the zoom itself changes the radius in between. */
    private CircleZoomAnimation zoom() {
        if (builtRadius == null) {
            builtRadius = getRadius();
        }
        float radius = builtRadius == null ? 0f : builtRadius.floatValue();
        getZoomAnimation().setFirst(radius / 3);
        zoomAnim.setSecond(radius);
        zoomAnim.setAnimationObject(this);
        return zoomAnim;
    }

    public CircleZoomAnimation getZoomAnimation() {
        if (zoomAnim == null) {
            zoomAnim = new CircleZoomAnimation();
            zoomAnim.setThreadName("FirstCircleZoomAnimation");
            zoomAnim.setRepaintView(this);
            animains.add(zoomAnim);
        }
        return zoomAnim;
    }

    /** From the first level to the second: the ring moves up and shrinks. */
    public void doFirstToSecondLevelFirscircleAnimation() {
        levelSwitch().goAlong();
    }

    /** From the second level back to the first: back to where the way forward started (the centre has moved since). */
    public void doSecondToFirstLevelFirscircleAnimation() {
        getfCsAnim().setCompf(1);
        switchAnim.back();
    }

    private CircleSwitchAnimation levelSwitch() {
        Point p = (Point) getCenter().clone();
        AnimationEntity start = new AnimationEntity(p, 0d, 0d, 0, getTiltAngle());
        start.setOverAllScale(1);
        AnimationEntity end = new AnimationEntity(new Point(p.x, getHeight() / 6), 0d, 0d, 0, getTiltAngle());
        end.setOverAllScale(OriExplorerConstant.CIRCLE_ZOOM);
        getfCsAnim().setFirst(start);
        switchAnim.setSecond(end);
        switchAnim.setCompf(OriExplorerConstant.CIRCLE_SELECTEDELE_ZOOM);
        switchAnim.setAnimationObject(this);
        return switchAnim;
    }

    public CircleSwitchAnimation getfCsAnim() {
        if (switchAnim == null) {
            switchAnim = new CircleSwitchAnimation();
            switchAnim.setThreadName("FirstToSecondViewFirstAnimation");
            switchAnim.setRepaintView(this);
            animains.add(switchAnim);
        }
        return switchAnim;
    }

    /** The ring in its second-level place at once, without animation (after a rebuild). */
    public void changeForSecond() {
        levelSwitch().goAlongNoAnimation();
    }

    /** The ring as the third-level icon at once, without animation (after a rebuild). */
    public void changeForIcon() {
        iconSwitch().goAlongNoAnimation();
    }

    /** From the second level to the third: the ring becomes an icon. */
    public void doFirstcircleIconGo() {
        iconSwitch().goAlong();
    }

    /** From the third level back to the second: the icon becomes the ring again, where the way forward started. */
    public void doFirstcircleIconBack() {
        getFcIconAnim().back();
    }

    private FirstCircleIconAnimation iconSwitch() {
        Point p = (Point) getCenter().clone();
        double radius = getRadius() == null ? 0d : getRadius();
        getFcIconAnim().setFirst(new AnimationEntity(p, radius, radius, 1f, getTiltAngle()));
        iconAnim.setSecond(new AnimationEntity(new Point(p.x, p.y / 3), radius / 3, radius / 3, 0.5f, getTiltAngle()));
        iconAnim.setAnimationObject(this);
        return iconAnim;
    }

    public FirstCircleIconAnimation getFcIconAnim() {
        if (iconAnim == null) {
            iconAnim = new FirstCircleIconAnimation();
            iconAnim.setThreadName("FirstCircleIconAnimation");
            iconAnim.setRepaintView(this);
            animains.add(iconAnim);
        }
        return iconAnim;
    }

    /** The elements change places on the ring. */
    public void doFirstCircleSwitch() {
        if (eleSwRotateAnim == null) {
            eleSwRotateAnim = new ElementSwitchRotateAnimation();
            eleSwRotateAnim.setThreadName("FirstCircleSwitchAnimation");
            eleSwRotateAnim.setDuration(300L);
            eleSwRotateAnim.setRepaintView(this);
            animains.add(eleSwRotateAnim);
        }
        eleSwRotateAnim.setCompf(OriExplorerConstant.CIRCLE_SELECTEDELE_ZOOM);
        eleSwRotateAnim.setShowTopic(true);
        eleSwRotateAnim.setAnimationObject(this);
        eleSwRotateAnim.goAlong();
    }

    /** Stops the ring's animations; the next run builds them anew. */
    public void clearAnimation() {
        for (Animation a : animains) {
            a.threadStop();
        }
        animains.clear();
        zoomAnim = null;
        switchAnim = null;
        iconAnim = null;
        eleSwRotateAnim = null;
    }

    public List<Animation> getAnimains() {
        return animains;
    }

    public boolean isIcon() {
        return icon;
    }

    public void setIcon(boolean icon) {
        this.icon = icon;
    }

    public void setCircle(Image circle) {
        this.circle = circle;
    }

    public void setEleNormal(Image eleNormal) {
        this.eleNormal = eleNormal;
    }

    public void setEleHover(Image eleHover) {
        this.eleHover = eleHover;
    }

    public void setElePress(Image elePress) {
        this.elePress = elePress;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (icon && circle != null && getCenter() != null && isVisible()) {
            int w = circle.getWidth(null);
            int h = circle.getHeight(null);
            g.drawImage(circle, getCenter().x - w / 2, getCenter().y - h / 2, null);
        }
        super.paintComponent(g);
    }
}
