/*
 * Switches a Circle between its normal and narrowed view. Each tick interpolates the center's y,
 * the overall scale, the tilt angle and a ring rotation between two AnimationEntity keyframes, and
 * has the circle lay out its elements again. The rotation endpoints are set in the before hooks:
 * forward toward the selected element and back to the ring's home position. The before hooks also
 * take the Circle's shared animation-running flag, which afterGoglong and afterBack release.
 */
package com.dordenia.app.explorer.percept.animation;

import com.dordenia.app.explorer.percept.comp.Circle;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Point;

import org.apache.log4j.Logger;

/**
 *
 * 显示动画transform 与 角度的相关
 *
 */
public class CircleSwitchAnimation extends Animation<AnimationEntity, Circle> {

    /**
     * Rotation reached at the previous tick; each tick applies only the difference, so it is reset
     * to 0 when a run starts.
     */
    private Double curAngle; //用于计算圆的旋转角度  
    /**
     * Passed to initShowEles on every tick; 0 with the no-argument constructor.
     */
    private float compf; //圆盘的收缩比例
    /**
     * When true, going along leaves the topic as it is instead of hiding it.
     */
    private Boolean showTopic = false;

    static protected Logger log = OriLog.getLogger(CircleSwitchAnimation.class);

    public CircleSwitchAnimation() {
        this.setDuration(900L);
        compf = 0.0f;
        curAngle = 0.0;
    }
    public CircleSwitchAnimation(float compf) {
        this.setDuration(900L);
        this.compf = compf;
        curAngle = 0.0;
    }
     @Override
    void setTransValue(float value) {
        // 获取当前属性
        AnimationEntity start = getStart();
        AnimationEntity end = getEnd();
        Circle circle = getAnimationObject();
        int y = (int) getFuncValue(start.getLocation().y, end.getLocation().y, 0, getTrEnd() - getTrStart(), value - getTrStart());
        float scale = getFuncValue(start.getOverAllScale(), end.getOverAllScale(), 0, getTrEnd() - getTrStart(), value - getTrStart());
        float angle = getFuncValue(start.getAngle().floatValue(), end.getAngle().floatValue(), 0, getTrEnd() - getTrStart(), value - getTrStart());
        // Both keyframes need rotaAng set, which the before hooks do; a null rotation fails when
        // unboxed in getFuncValue.
        Double curCircleAngle = getFuncValue(start.getRotaAng(), end.getRotaAng(), 0, getTrEnd() - getTrStart(), value - getTrStart());
        Double curdAngle = curCircleAngle - curAngle;
        PerceptElement staEd = circle.getShowEles().get(0);
        // The first shown element's angle is read before any slot shift below, and the ring is
        // laid out from it plus this tick's turn.
        double startAngle = circle.getElementAngle(staEd);
        double dragAngle  = circle.getDragAngle() + curdAngle;
        double spanAng = circle.getSpanAng();
        // Turns past one slot span become whole slot steps, and the remainder is kept as drag:
        // spanAng 0.5 and dragAngle 1.2 give dragToRight(2) and dragAngle 0.2; the sign of this
        // tick's turn picks the direction.
        if (Math.abs(dragAngle) > spanAng) {
            int step = (int) (Math.abs(dragAngle) / spanAng);
            if (curdAngle < 0) {
                dragAngle = -Math.abs(dragAngle) % spanAng;
                circle.dragToLeft(step);
            } else {
                dragAngle = Math.abs(dragAngle )% spanAng;
                circle.dragToRight(step);
            }
            circle.resetSorEles();
        }
        circle.setTiltAngle((double) angle);
        circle.setScale(scale);
        circle.initLocation(startAngle + curdAngle);
        circle.initShowEles(compf);
        circle.setDragAngle(dragAngle);
       
        // Only y moves; x keeps the current center.
        Point p = new Point(circle.getCenter().x, y);
        circle.setCenter(p);
        circle.resetSorEles();
        curAngle = curCircleAngle;
    }

    @Override
    protected void afterBack() {
        Circle circle = getAnimationObject();
        circle.setShowNum(true);
        circle.setNarrow(false);
        circle.setShowTopic(true);
        circle.initDragRect();
        circle.resEleMouseState();
        //将元素设置初始位置，同时恢复初始状态
        circle.repaint();
        getAnimationObject().setAnimationRunning(false); 
    }

    /**
     * 动画结束后需要设置Circle的 DragRect 以便用户可以正常拖动。
     */
    @Override
    protected void afterGoglong() {
        getAnimationObject().initDragRect();
        getAnimationObject().setAnimationRunning(false);
    }

    /**
     * 动画前需要设置Circle的视图
     */
    @Override
    protected void beforeGoAlong() {  
        //此处为避免两个动画相互影响，等待正在运行的动画结束（最多约一秒）。
        boolean flag = true;
        int i = 1;
        while (flag) {
            // Waits at most nine 100 ms sleeps for another animation on the same Circle, then
            // takes the flag even if it is still set.
            if (getAnimationObject().isAnimationRunning()&& i != 10) {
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
        getAnimationObject().setAnimationRunning(true);
        curAngle = 0.0;
        Circle circle = getAnimationObject();
        circle.setShowNum(false);  // 不显示数字
        circle.setNarrow(true);
        if(!showTopic){
            circle.setShowTopic(false);
        }
        PerceptElement ele = getAnimationObject().getSelectedEle();
        // The rotation ends at the selected element's minimum angle to the center, negated when
        // its x is at or right of 0; with no selection it stays 0.
        Double relRota = 0D;
        if (ele != null) {
            relRota = circle.getMinAngleBetwCenter(ele);
            if (Double.compare(ele.getX(), 0d) >= 0) {
                relRota = -relRota;
            }
        }
        // These calls change the entities given to setFirst and setSecond, because goAlong assigns
        // them by reference.
        getStart().setRotaAng(0d);
        getEnd().setRotaAng(relRota);
    }

    /**
     * 动画前需要设置Circle的属性
     */
    @Override
    protected void beforeBack() {
        boolean flag = true;
        int i = 1;
        while (flag) {
            if (getAnimationObject().isAnimationRunning()&& i != 10) {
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
        getAnimationObject().setAnimationRunning(true); 
        curAngle = 0.0;
        Circle circle = getAnimationObject();
        //返回时参考角度回到原始状态
        AnimationEntity start = this.getStart();
        start.setRotaAng(0D);
        // Going back turns the ring home, its first slot where resetSize put it (PI/2 less half the
        // slots' span), however far the way forward and any switch on the second level turned it.
        AnimationEntity end = this.getEnd();
        // IEEEremainder with 2π keeps the turn within -π..π, so the ring takes the shorter way
        // home: a raw 3π/2 becomes -π/2.
        end.setRotaAng(Math.IEEEremainder(Math.PI / 2 - (circle.getShowEles().size() / 2) * circle.getSpanAng()
                - circle.getElementAngle(circle.getShowEles().get(0)), 2 * Math.PI));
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
