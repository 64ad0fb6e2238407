/*
 * Drives the second-level half circle, a Circle subclass, through its animations, and draws an
 * element count above it. Three animations are built lazily on first use and each is registered in
 * animains: a radiation animation for spreading out or hiding, a switch between the second and
 * third levels, and a rotation for when elements change places. The radiation and switch
 * animations each serve a forward and a reverse call on the same instance. The endpoints fixed at
 * creation therefore hold for both directions until clearAnimation stops and drops them. The
 * circle starts hidden.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.animation.Animation;
import com.dordenia.app.explorer.percept.animation.AnimationEntity;
import com.dordenia.app.explorer.percept.animation.CircleRadiationAnimation;
import com.dordenia.app.explorer.percept.animation.CircleSwitchAnimation;
import com.dordenia.app.explorer.percept.animation.ElementSwitchRotateAnimation;
import com.dordenia.app.explorer.percept.apputil.OriExplorerConstant;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

/**
 * 半圆大圈
 * 
 */
public class SecondCircle extends Circle {

    /**
     * Each animation created here is added once; getAnimains hands out the live list, and
     * clearAnimation empties it.
     */
    private List<Animation> animains;

    /** 二级圈切换到三级圈的动画 */
    private CircleSwitchAnimation sCsAnim;

    /** 半圆切换时候的动画 */
    private ElementSwitchRotateAnimation eleSwRotateAnim;

    /** 二级圈扩散时的动画 */
    private CircleRadiationAnimation radiationAnim;

    private UIAdapterUtil adapter;

    public SecondCircle() {
        init();
    }

    private void init() {
        adapter = UIAdapterUtil.getInstance();
        animains = new ArrayList<Animation>();
        this.setVisible(false);
    }

    public void doSecondCircleOut() {

        if ( null == radiationAnim ) {
            // 动画从高度的4/5处移动到圆心的Y值
            radiationAnim = new CircleRadiationAnimation();
            radiationAnim.setThreadName("SecondCircleOutAnimation");
            // Start is four fifths of the height with the division done first, so height 503 gives
            // 100 × 4 = 400; the end is the centre's y.
            int start = (getHeight() / 5 * 4);
            int end = getCenter().y;
            radiationAnim.setFirst(start);
            radiationAnim.setSecond(end);
            radiationAnim.setRepaintView(this);
            animains.add(radiationAnim);
        }
        radiationAnim.setAnimationObject(this);
        radiationAnim.goAlong();

    }

    /** 隐藏二级圈动画 */
    public void hideSecondCircleAnimation() {

        // Whichever of doSecondCircleOut and this method creates the radiation animation fixes its
        // endpoints, so the raised end computed here applies only if hiding comes first.
        if ( null == radiationAnim ) {
            radiationAnim = new CircleRadiationAnimation();
            int start = (getHeight() / 5 * 4);
            Double radius = UIAdapterUtil.getInstance().getFrameWidth() * 0.4;
            // The centre is cloned so that shifting y does not move the point getCenter returned.
            Point cp = (Point) this.getCenter().clone();
            // The end sits above the centre by a tenth of a radius of 0.4 frame widths: a
            // 1000-pixel frame gives 40 pixels.
            cp.y = (int) (cp.y - radius * 0.1);
            int end = cp.y;
            radiationAnim.setFirst(start);
            radiationAnim.setSecond(end);
            radiationAnim.setRepaintView(this);
            animains.add(radiationAnim);
        }

        radiationAnim.setAnimationObject(this);
        radiationAnim.back();

    }

    /** 直接隐藏二级圈 */
    public void hideSecondCircle() {

        // 直接隐藏
        setVisible(false);
        // 切换回第二级
        doThreadToSecondLevelSecondcircleAnimation();

    }

    /** 初始化大圈与小圈切换的动画 */
    private void initSCircleSwitchAnimation() {

        sCsAnim = new CircleSwitchAnimation();
        sCsAnim.setThreadName("SecondToThirdViewSecondAnimation");
        sCsAnim.setRepaintView(this);
        animains.add(sCsAnim);
        // The start takes the centre and tilt as they are at the first call, with scale 1; later
        // changes to the circle do not update it.
        Point p = (Point) this.getCenter().clone();
        AnimationEntity start = new AnimationEntity(p, 0d, 0d, 0, getTiltAngle());
        start.setOverAllScale(1);
        // The end keeps x and moves y to two thirds of the height plus 10 × SPACING minus 10:
        // height 600 and spacing 5 give 400 + 50 - 10 = 440. It also takes a 5-degree tilt in
        // radians and the CIRCLE_ZOOM scale.
        Point cp = new Point(p.x, (getHeight() / 3 * 2 + adapter.getGlobalBaseSize("SPACING") * 10) - 10);
        AnimationEntity end = new AnimationEntity(cp, 0d, 0d, 0, 5 * Math.PI / 180d);
        float zoom = OriExplorerConstant.CIRCLE_ZOOM;
        end.setOverAllScale(zoom);
        sCsAnim.setFirst(start);
        sCsAnim.setSecond(end);
        sCsAnim.setShowTopic(true);
    }

    /** 半圆之前是第二级时的切换 */
    public void doSecondToThreadLevelSecondcircleAnimation() {

        if ( null == sCsAnim ) {
            initSCircleSwitchAnimation();
        }

        // Runs toward the third level use the selected-element zoom as compf, while runs back to
        // the second level reset it to 1.
        float zoom = OriExplorerConstant.CIRCLE_SELECTEDELE_ZOOM;
        sCsAnim.setCompf(zoom);
        sCsAnim.setAnimationObject(this);
        sCsAnim.goAlong();

    }

    /** 二级圈无动画直接切换到第三级 */
    public void changeForThird() {

        if ( null == sCsAnim ) {
            initSCircleSwitchAnimation();
        }

        float zoom = OriExplorerConstant.CIRCLE_SELECTEDELE_ZOOM;
        sCsAnim.setCompf(zoom);
        sCsAnim.setAnimationObject(this);
        sCsAnim.goAlongNoAnimation();
    }

    /** 二级圈无动画切换回第二级 */
    public void changeForSecond() {

        if ( null == sCsAnim ) {
            initSCircleSwitchAnimation();
        }

        sCsAnim.setCompf(1);
        sCsAnim.setAnimationObject(this);
        sCsAnim.backNoAnimation();
    }

    /** 半圆之前是第三级时候的切换 */
    public void doThreadToSecondLevelSecondcircleAnimation() {

        if ( null == sCsAnim ) {
            initSCircleSwitchAnimation();
        }
        sCsAnim.setCompf(1);
        sCsAnim.setAnimationObject(this);
        sCsAnim.back();

    }

    /** 半圆的转换动画,二级圈每个元素换位置时的动画 */
    public void doSecondCircleSwitch() {

        if ( null == eleSwRotateAnim ) {
            eleSwRotateAnim = new ElementSwitchRotateAnimation();
            eleSwRotateAnim.setThreadName("SecondCircleSwitchAnimation");
            // Configured and registered only once; later calls just reset compf, showTopic and the
            // target before each run.
            eleSwRotateAnim.setDuration(300L);
            eleSwRotateAnim.setRepaintView(this);
            animains.add(eleSwRotateAnim);
        }
        float zoom = OriExplorerConstant.CIRCLE_SELECTEDELE_ZOOM;
        eleSwRotateAnim.setCompf(zoom);
        eleSwRotateAnim.setShowTopic(true);
        eleSwRotateAnim.setAnimationObject(this);
        eleSwRotateAnim.goAlong();

    }

    public List<Animation> getAnimains() {

        return animains;
    }

    public void clearAnimation() {

        // Each animation thread is stopped before its reference is dropped, so the next use builds
        // a fresh one; the list of animations is emptied too.
        if ( eleSwRotateAnim != null ) {
            eleSwRotateAnim.threadStop();
            eleSwRotateAnim = null;
        }
        if ( sCsAnim != null ) {
            sCsAnim.threadStop();
            sCsAnim = null;
        }
        if ( radiationAnim != null ) {
            radiationAnim.threadStop();
            radiationAnim = null;
        }
        animains.clear();
    }

    @Override
    protected void paintComponent( Graphics g ) {

        Graphics2D gd = (Graphics2D) g;
        super.paintComponent(g);
        if ( isShowNum() ) {
            String numberText = adapter.getLocalString("Pips_ElementNumber");
            // The localized pattern is filled with getNodes() by String.format.
            String text = String.format(numberText, getNodes());
            Font font = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");

            gd.setFont(font);
            FontMetrics fm = gd.getFontMetrics();
            // The baseline sits at a twelfth of the height and the text is centred horizontally: a
            // height of 600 gives y = 50.
            int y = getHeight() / 12 * 1;
            int x = (getWidth() - fm.stringWidth(text)) / 2;

            gd.setColor(Color.BLACK);
            gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            gd.drawString(text, x, y);
        }
    }

    public CircleSwitchAnimation getsCsAnim() {

        // When this getter creates the switch animation, it starts from a -7 degree tilt, because
        // the tilt is set before initSCircleSwitchAnimation captures it.
        if ( null == sCsAnim ) {
            Double angle = -7 * Math.PI / 180d;
            setTiltAngle(angle);
            initSCircleSwitchAnimation();
        }
        return sCsAnim;
    }

    public ElementSwitchRotateAnimation getEleSwRotateAnim() {

        // Same lazy creation as doSecondCircleSwitch, but compf and showTopic are not set.
        if ( null == eleSwRotateAnim ) {
            eleSwRotateAnim = new ElementSwitchRotateAnimation();
            eleSwRotateAnim.setThreadName("SecondCircleSwitchAnimation");
            eleSwRotateAnim.setDuration(300L);
            eleSwRotateAnim.setRepaintView(this);
            animains.add(eleSwRotateAnim);
        }
        return eleSwRotateAnim;
    }

    public CircleRadiationAnimation getRadiationAnim() {

        // Null until doSecondCircleOut or hideSecondCircleAnimation has run, and null again after
        // clearAnimation.
        return radiationAnim;
    }

}
