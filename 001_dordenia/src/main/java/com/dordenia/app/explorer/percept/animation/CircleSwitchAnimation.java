/*
 * Animates a Circle of percept elements: it rotates the ring by the smallest angle that
 * getMinAngleBetwCenter reports for the selected element (go along) or without rotation (back),
 * while moving its centre's y and changing its scale and tilt. The hooks run in a fixed order.
 * beforeGoAlong or beforeBack run first: they wait briefly for another animation on the same
 * Circle, mark it running, reset the rotation tracking and set the start and end rotation.
 * setTransValue then runs once per frame. afterGoglong or afterBack clear the running flag that
 * the before hooks set.
 */
package com.dordenia.app.explorer.percept.animation;

import com.dordenia.app.explorer.percept.comp.Circle;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Point;

import org.apache.log4j.Logger;

public class CircleSwitchAnimation extends Animation<AnimationEntity, Circle> {

    /**
     * Rotation reached by the previous frame, so each frame rotates the circle only by the
     * difference. It is reset to 0 in the before hooks, which match the start rotation of 0 they
     * set.
     */
    private Double curAngle;
    /**
     * When false, beforeGoAlong hides the circle's topic for the run; afterBack shows the topic
     * again either way.
     */
    private Boolean showTopic = false;
    /**
     * Passed to circle.initShowEles on every frame; the no-argument constructor leaves it at 0.
     */
    private float compf;
    protected static Logger log = OriLog.getLogger(CircleSwitchAnimation.class);

    public CircleSwitchAnimation() {
        this.setDuration(900L);
        this.compf = 0;
        curAngle = 0.0d;
    }

    public CircleSwitchAnimation(float comp) {
        this.setDuration(900L);
        this.compf = comp;
        curAngle = 0.0d;
    }

    @Override
    void setTransValue(float value) {
        // Every frame value below comes from getFuncValue, using the start and end values, the
        // span getTrEnd() - getTrStart() and the elapsed value - getTrStart().
        AnimationEntity start = getStart();
        AnimationEntity end = getEnd();
        Circle circle = getAnimationObject();

        /**
         * 求坐标y
         */
        int y = (int) (getFuncValue(start.getLocation().y, end.getLocation().y, 0F, getTrEnd() - getTrStart(), value - getTrStart()));


        float scale = getFuncValue(start.getOverAllScale(), end.getOverAllScale(), 0F, getTrEnd() - getTrStart(), value - getTrStart());
        /**
         * 倾斜角度
         */
        float angle = getFuncValue(start.getAngle().floatValue(), end.getAngle().floatValue(), 0F, getTrEnd() - getTrStart(), value - getTrStart());

        Double curCircleAngle = getFuncValue(start.getRotaAng(), end.getRotaAng(), 0F, getTrEnd() - getTrStart(), value - getTrStart());

        //当前距离与前一次见的角度差

        Double curdAngle = curCircleAngle - curAngle;

        PerceptElement staEd = (PerceptElement) circle.getShowEles().get(0);
        //取第一个元素的角度 		
        double startAngle = circle.getElementAngle(staEd);
        // The circle's leftover drag offset is carried forward by this frame's rotation delta.
        double dragAngle = circle.getDragAngle() + curdAngle;


        double spanAng = circle.getSpanAng();
        // The sign of the result follows the sign of curdAngle, not the old sign of dragAngle. For
        // example, with spanAng 30 and dragAngle -70 while rotating negatively, step is 2, the
        // circle shifts left by 2 and dragAngle becomes -10.
        if (Math.abs(dragAngle) > spanAng) {
            int step = (int) (Math.abs(dragAngle) / spanAng);
            if (curdAngle < 0) {
                dragAngle = -Math.abs(dragAngle) % spanAng;
                circle.dragToLeft(step);
            } else {
                dragAngle = Math.abs(dragAngle) % spanAng;
                circle.dragToRight(step);
            }

            circle.resetSorEles();
        }

        circle.setTiltAngle((double) angle);
        circle.setScale(scale);
        // Positions are laid out from the first shown element's current angle moved by this
        // frame's delta, before initShowEles rebuilds the shown set.
        circle.initLocation(startAngle + curdAngle);
        circle.initShowEles(compf);
        /**
         * 偏角
         */
        circle.setDragAngle(dragAngle);

        Point p = new Point(circle.getCenter().x, y);
        circle.setCenter(p);

        circle.resetSorEles();
        // The next frame's delta is measured from here.
        curAngle = curCircleAngle;
    }

    @Override
    protected void afterBack() {
        // Restores the number and topic display, the normal size, the drag rect and the element
        // mouse states, then clears the running flag that beforeBack set.
        Circle circle = getAnimationObject();
        circle.setShowNum(true);
        circle.setNarrow(false);
        circle.setShowTopic(true);
        circle.initDragRect();
        circle.resEleMouseState();
        circle.repaint();
        this.getAnimationObject().setAnimationRunning(false);
    }

    @Override
    protected void afterGoglong() {
        this.getAnimationObject().initDragRect();
        this.getAnimationObject().setAnimationRunning(false);
    }

    @Override
    protected void beforeGoAlong() {
        // 等待正在运行的动画结束，最多等待若干次
        boolean flag = true;
        int i = 1;
        while (flag) {
            if (this.getAnimationObject().isAnimationRunning()) {
                if (i == 10) {
                    flag = false;
                    continue;
                }
                try {
                    Thread.sleep(100);
                    i++;
                } catch (InterruptedException ex) {
                    log.error(OriLog.logStack(ex));
                }
            } else {
                flag = false;
            }
        }

        // Claims the circle so that another animation's before hook waits for this one.
        this.getAnimationObject().setAnimationRunning(true);

        //动画
        curAngle = 0.0d;
        Circle circle = getAnimationObject();
        circle.setShowNum(false);
        circle.setNarrow(true);
        if (!this.showTopic) {
            circle.setShowTopic(false);
        }

        //设置要选中的元素
        PerceptElement ele = this.getAnimationObject().getSelectedEle();
        Double relRota = circle.getMinAngleBetwCenter(ele);
        // Elements with x at or right of 0 get the negated angle, so the ring turns the other way
        // for them.
        if (Double.compare(ele.getX(), 0) >= 0) {
            relRota = -relRota;
        }
        AnimationEntity start = getStart();
        start.setRotaAng(0d);
        AnimationEntity end = getEnd();
        end.setRotaAng(relRota);
    }

    @Override
    protected void beforeBack() {
        // 等待正在运行的动画结束，最多等待若干次
        boolean flag = true;
        int i = 1;
        while (flag) {
            if (this.getAnimationObject().isAnimationRunning()) {
                if (i == 10) {
                    flag = false;
                    continue;
                }
                try {
                    Thread.sleep(100);
                    i++;
                } catch (InterruptedException ex) {
                    log.error(OriLog.logStack(ex));
                }
            } else {
                flag = false;
            }
        }

        this.getAnimationObject().setAnimationRunning(true);
        //动画
        curAngle = 0.0d;
        Circle circle = getAnimationObject();
        AnimationEntity start = getStart();
        start.setRotaAng(0d);
        AnimationEntity end = getEnd();
        end.setRotaAng(0d);

    }

    public void setShowTopic(Boolean showTopic) {
        this.showTopic = showTopic;
    }

    public float getCompf() {
        return compf;
    }

    public void setCompf(float compf) {
        this.compf = compf;
    }


}
