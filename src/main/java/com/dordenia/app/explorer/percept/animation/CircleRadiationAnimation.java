/*
 * Plays a staggered animation of a Circle's sorted elements. On the way forward each element grows
 * from zero size, zero x and no alpha to its captured state, and the way back runs each element's
 * window in reverse. The tween value becomes a time in 0..totalTime, and each element has its own
 * start and end time in it, built by initGoLastTime or initBackLastTime in the before hooks. The
 * before hooks poll and then set the Circle's animation-running flag, and after clears it, so
 * animations sharing the Circle wait for each other.
 */
package com.dordenia.app.explorer.percept.animation;

import aurelienribon.tweenengine.equations.Cubic;

import com.dordenia.app.explorer.percept.comp.Circle;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CircleRadiationAnimation extends Animation<Integer, Circle> {

    private Circle circle;
    /**
     * Span of the schedule in the same units as each element's start and end time; gap is the
     * delay between pairs of elements.
     */
    private int totalTime = 1000;
    private int gap = 50;
    /**
     * Length of each element's window, set by initGoLastTime and reused by initBackLastTime.
     */
    private int stepLatime;

    private List<ElementAnimation> elementAnims = new ArrayList<ElementAnimation>();
    static protected Logger log = OriLog.getLogger(CircleRadiationAnimation.class);

    public CircleRadiationAnimation() {
        this.setTweenEquations(Cubic.OUT);
        this.setDuration(1000L);
    }

    @Override
    /**
	 * 将插值换算为总时间内的时间点
	 */
    void setTransValue(float value) {
        // Maps value from trStart..trEnd to 0..totalTime: with -1..1 and totalTime 1000, value 0
        // gives 500.
        int time = Math.round((value - getTrStart()) / (getTrEnd() - getTrStart()) * totalTime);
        setElementPositon(time);
        // The circle is hidden by beforeGoAlong and shown on the first tick, after the elements
        // are placed.
        if (!circle.isVisible()) {
            circle.setVisible(true);
        }
    }

    private void setElementPositon(int time) {
        for (ElementAnimation ea : elementAnims) {
            ea.setTrans(time);
        }
    }

    @Override
    public void setAnimationObject(Circle animationObject) {
        super.setAnimationObject(animationObject);
        this.circle = animationObject;
    }

    @Override
    protected void beforeGoAlong() {
        boolean flag = true;
        int i = 1;
        // 等待其他动画结束
        while (flag) {
            // Polls every 100 ms with no limit, blocking the thread that called goAlong until the
            // other animation clears the flag.
            if (getAnimationObject().isAnimationRunning()) {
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
        super.beforeGoAlong();
        circle.setShowNum(true);
        circle.setVisible(false);
        circle.setShowTopic(false);
        // The schedule captures the elements' current position, size and alpha, so it is built
        // before any tick changes them.
        initGoLastTime();
    }

    @Override
    protected void beforeBack() {
        boolean flag = true;
        int i = 1;
        while (flag) {
            // Gives up after nine sleeps, about 900 ms, even if the flag is still set.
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
        super.beforeGoAlong();
        getAnimationObject().setShowNum(false);
        circle.setShowTopic(false);
        initBackLastTime();
    }

    @Override
    protected void after() {
        // super.after runs afterBack or afterGoglong and the listeners first; then the topic is
        // shown and the shared flag is cleared, on both ways.
        super.after();
        circle.setShowTopic(true);
        getAnimationObject().repaint();
        getRepaintView().repaint();

        getAnimationObject().setAnimationRunning(false);
    }

    @Override
    protected void afterBack() {
        super.afterBack();
        getAnimationObject().setVisible(false);
        getAnimationObject().setAnimationRunning(false);
        getAnimationObject().repaint();
    }

    private void initGoLastTime() {
        elementAnims.clear();
        List<PerceptElement> elements = circle.getSortEles();
        // With 6 elements: stepLatime = 1000 - 3*50 = 850.
        stepLatime = totalTime - (elements.size() / 2) * gap;
        int index = elements.size() - 1;
        int stT = 0;
        PerceptElement pe = elements.get(index);
        int start = getStart().intValue();
        int end = getEnd().intValue();
        // Offset between the Integer endpoints: start 300 and end 100 give 200, which is added to
        // each element's y to form its distance at scale 0.
        int gapY = start - end;
        ElementAnimation eleAnima = new ElementAnimation(pe.getX(),
                gapY + pe.getY(), stT, stT + stepLatime, pe);
        elementAnims.add(eleAnima);
        // Walking down from the last element, stT grows by gap at each odd index, so elements
        // enter in pairs: with 6 elements, indices 5 and 4 start at 0, 3 and 2 at 50, 1 and 0 at
        // 100, and the last window ends at 950.
        for (int i = index - 1; i >= 0; i--) {
            if (i % 2 != 0) {
                stT += gap;
            }
            pe = elements.get(i);
            eleAnima = new ElementAnimation(pe.getX(), gapY + pe.getY(), stT, stT + stepLatime, pe);
            elementAnims.add(eleAnima);
        }
    }

    private void initBackLastTime() {
        elementAnims.clear();
        List<PerceptElement> elements = circle.getSortEles();
        int index = 0;
        int stT = 0;
        PerceptElement pe = elements.get(index);
        int start = getStart().intValue();
        int end = getEnd().intValue();
        int gapY = start - end;
        ElementAnimation eleAnima = new ElementAnimation(pe.getX(),
                gapY + pe.getY(), stT, stT + stepLatime, pe);
        eleAnima.setType(1);
        elementAnims.add(eleAnima);
        // Walking up from index 0, stT grows by gap + 20 at each even index: indices 0 and 1 start
        // at 0, 2 and 3 at 70, 4 and 5 at 140.
        for (int i = index + 1; i < elements.size(); i++) {
            if (i % 2 == 0) {
                stT += gap + 20;
            }
            pe = elements.get(i);
            eleAnima = new ElementAnimation(pe.getX(), -(gapY + pe.getY()), stT, stT + stepLatime, pe);
            eleAnima.setType(1);
            elementAnims.add(eleAnima);
        }
    }

    /**
     * Per-element schedule; it captures y, width, height and alpha when built and rescales from
     * these on each tick, so repeated ticks never compound.
     */
    private class ElementAnimation {

        private double normaxX;
        private double normaY;
        private double gapY;
        private int startTime;
        private int endTime;
        private PerceptElement element;
        private float alph;
        private float normaScale;
        private int normaW;
        private int normaH;
        private int type;//：默认为0，前进动作，收缩。 1，后退动作，扩展。

        public ElementAnimation(double normaxX, double gapY, int startTime, int endTime, PerceptElement element) {
            this.normaxX = normaxX;
            this.startTime = startTime;
            this.endTime = endTime;
            this.element = element;
            this.gapY = gapY;
            this.alph = element.getAlph();
            this.normaY = element.getY();
            normaH = element.getHeight();
            normaW = element.getWidth();
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTrans(int time) {
            float scale;
            // Clamped to 0 before the window and 1 after it, linear inside: window 100..950 and
            // time 525 give 0.5.
            if (time < startTime) {
                scale = 0f;
            } else if (time > endTime) {
                scale = 1f;
            } else {
                scale = (time - startTime) * 1.0f / (endTime - startTime);
            }
            // Type 1 runs the window backwards: scale is 1 at its start and 0 at its end.
            if (type == 1) {
                scale = 1 - scale;
            }
            element.setX(normaxX * scale);
            if (alph * scale < 0.1f) {
                element.setAlph(0f);
            } else {
                element.setAlph(alph * scale);
            }
            // y moves from normaY + gapY at scale 0 to normaY at scale 1, while x goes from 0 to
            // normaxX.
            element.setY(normaY + gapY - gapY * scale);
            element.setWidth((int) (normaW * scale));
            element.setHeight((int) (normaH * scale));
        }
    }
}
