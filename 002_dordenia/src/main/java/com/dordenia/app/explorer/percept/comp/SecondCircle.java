/*
 * Extends Circle with lazily created animations that move, switch and rotate this indicator, and
 * with an optional element-count caption drawn near the top. Each animation is built on first use,
 * given this component as its repaint view and animation object, and registered in animains.
 * goAlong plays an animation forward and back plays it in reverse. clearAnimation stops and
 * discards all three animations, so the next use rebuilds them from the current geometry. The
 * component starts hidden.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.animation.Animation;
import com.dordenia.app.explorer.percept.animation.AnimationEntity;
import com.dordenia.app.explorer.percept.animation.CircleRadiationAnimation;
import com.dordenia.app.explorer.percept.animation.CircleSwitchAnimation;
import com.dordenia.app.explorer.percept.animation.ElementSwitchRotateAnimation;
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
 * 次视点指示尺
 * @ClassName SecondCircle
 */
public class SecondCircle extends Circle {
	/**
	 * Every animation created here is added to this list. clearAnimation stops them, drops the
	 * fields and empties the list.
	 */
	private List<Animation> animains;
	/**
	 * Singleton that supplies the zoom base sizes and the localized caption format.
	 */
	private UIAdapterUtil adapter;
	
	/**从第一视点切换到第二视点的动画*/
	private CircleRadiationAnimation radiationAnim;
	
	/**从第二视点切换到第三视点的动画*/
	private CircleSwitchAnimation sCsAnim;
	
	/**次视点切换（左右切换）的动画*/
	private ElementSwitchRotateAnimation eleSwRotateAnim;
	
	public SecondCircle() {
		init();
	}

	/** 
	 *  初始化
	 */
	private void init() {
		adapter = UIAdapterUtil.getInstance();
		animains = new ArrayList<Animation>();
		
		setVisible(false);
	}
	
	/**
	 * 次视点指示尺 由四分之三圆的位置移动到半圆的位置
	 *
	 */
	public void doSecondCircleOut() {
		// Start and end are fixed only when the animation is created: a height of 500 gives a
		// start of 500/5*4 = 400, and the end is the centre y at that moment.
		if (radiationAnim == null) {// 由上面往下移动
			radiationAnim = new CircleRadiationAnimation();

			radiationAnim.setThreadName("SecondCircleOutAnimation");
			int start = getHeight() / 5 * 4;
			int end = getCenter().y;
			radiationAnim.setFirst(start);
			radiationAnim.setSecond(end);
			radiationAnim.setRepaintView(this);
			
			animains.add(radiationAnim);
		}
		radiationAnim.setAnimationObject(this);
		radiationAnim.goAlong();
	}

	/**
	 * 反向播放次视点指示尺的移动动画
	 *
	 */
	public void hideSecondCircleAnimation() {
		if (radiationAnim == null) {// 由上面往下移动
			radiationAnim = new CircleRadiationAnimation();
			int start = getHeight() / 5 * 4;
			// When created here instead, the end is the centre raised by a tenth of
			// 0.4*screenWidth: a screen 1000 wide moves it up by 40, narrowed to int by the
			// compound assignment.
			Double radius = UIAdapterUtil.getInstance().screenWidth * 0.4;
			Point cp = (Point) getCenter().clone();// 中心点
		    cp.y -= radius * 0.1;
			int end = cp.y;
			radiationAnim.setFirst(start);
			radiationAnim.setSecond(end);
			radiationAnim.setRepaintView(this);
			
			animains.add(radiationAnim);
		}
		radiationAnim.setAnimationObject(this);
		radiationAnim.back();
	}
	
	/**隐藏次视点指示器
	 */
	public void hideSecondCircle(){
		// Hides the indicator at once, then plays the second-to-third animation in reverse.
		setVisible(false);
		doThreadToSecondLevelSecondcircleAnimation();
	}
	
	/**
	 * 初始化第二视点切换到第三视点的动画
	 *
	 */
	private void initSCircleSwitchAnimation(){
		sCsAnim = new CircleSwitchAnimation();
		sCsAnim.setThreadName("SecondToThirdViewSecondAnimation");
		sCsAnim.setRepaintView(this);
		animains.add(sCsAnim);

		// 起始元素参数 复制当前元素参数
		Point p = (Point) getCenter().clone();
		AnimationEntity start = new AnimationEntity(p, 0.0, 0.0, 0F,
				getTiltAngle());
		start.setOverAllScale(1F);

		// 结束元素参数
		Point cp = new Point(p.x, getHeight() / 3 * 2 + 50);// 中心点,和半圆开始点
		AnimationEntity end = new AnimationEntity(cp, 0.0, 0.0, 0F, 0.08726646259971647);// 5度
		// Example: a CIRCLE_ZOOM of 8 gives an overall end scale of 0.8.
		float zoom = adapter.getLocalBaseSize("CIRCLE_ZOOM") / 10F;
		end.setOverAllScale(zoom);

		sCsAnim.setFirst(start);
		sCsAnim.setSecond(end);
		sCsAnim.setShowTopic(true);
	}
	
	/**
	 * 从界面上第二视点到第三视点的动画
	 *
	 */
	public void doSecondToThreadLevelSecondcircleAnimation(){
		if (sCsAnim == null) {
			initSCircleSwitchAnimation();
		}
		
		// The forward run uses the selected-element zoom, while the reverse run resets compf to 1.
		float zoom = adapter.getLocalBaseSize("CIRCLE_SELECTEDELE_ZOOM") / 10F;
		sCsAnim.setCompf(zoom);
		
		sCsAnim.setAnimationObject(this);
		sCsAnim.goAlong();
	}
	
	/**
	 * 从界面上第三视点到第二视点的动画
	 *
	 */
	public void doThreadToSecondLevelSecondcircleAnimation(){
		if (sCsAnim==null) {
			initSCircleSwitchAnimation();
		}
		sCsAnim.setCompf(1F);
		sCsAnim.setAnimationObject(this);
		sCsAnim.back();
	}
	
	/**左右切换的的动画
	 */
	public void doSecondCircleSwitch(){
		if (eleSwRotateAnim == null) {
			eleSwRotateAnim = new ElementSwitchRotateAnimation();
			eleSwRotateAnim.setThreadName("SecondCircleSwitchAnimation");
			eleSwRotateAnim.setDuration(300L);
			eleSwRotateAnim.setRepaintView(this);
			animains.add(eleSwRotateAnim);
		}
		float zoom = adapter.getLocalBaseSize("CIRCLE_SELECTEDELE_ZOOM") / 10F;
		eleSwRotateAnim.setCompf(zoom);
		eleSwRotateAnim.setShowTopic(true);
		eleSwRotateAnim.setAnimationObject(this);
		eleSwRotateAnim.goAlong();
	}
	
	public List<Animation> getAnimains() {
		return animains;
	}
	
	/**
	 * Each animation is stopped before its reference is dropped, so the next use creates a fresh
	 * one with recalculated positions.
	 */
	public void clearAnimation(){
		if (eleSwRotateAnim!=null) {
			eleSwRotateAnim.threadStop();
			eleSwRotateAnim = null;
		}
		
		if (sCsAnim!=null) {
			sCsAnim.threadStop();
			sCsAnim = null;
		}
		
		if (radiationAnim!=null) {
			radiationAnim.threadStop();
			radiationAnim = null;
		}
		animains.clear();
		
	}
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D gd = (Graphics2D) g;
		// The parent is painted first, so the caption is drawn over the circle.
		super.paintComponent(g);
		if(isShowNum()){
			String numberText = adapter.getLocalString("Pips_ElementNumber");
			String text = String.format(numberText, getNodes());
			
			Font font = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");
	        gd.setFont(font);
	        FontMetrics fm = gd.getFontMetrics();
	        // The baseline is a twelfth of the height (50 for a height of 600), and the text is
	        // centred horizontally.
	        int y = this.getHeight()/12 * 1;
	        int x = (getWidth() - fm.stringWidth(text))/2;
	        gd.setColor(Color.BLACK);
	        gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
	        gd.drawString(text, x, y);
		}
	}

	/** 
	 * 返回第二视点切换到第三视点的动画
	 * @return 
	 * CircleSwitchAnimation
	 */
	public CircleSwitchAnimation getsCsAnim() {
		if (sCsAnim == null){
			// The tilt is set before initSCircleSwitchAnimation because the start entity copies
			// getTiltAngle.
			Double angle = -0.12217304763960307;
			setTiltAngle(angle);
			initSCircleSwitchAnimation();
		}
		return sCsAnim;
	}

	/** 
	 * 返回次视点切换（左右切换）的动画
	 * @return 
	 * ElementSwitchRotateAnimation
	 */
	public ElementSwitchRotateAnimation getEleSwRotateAnim() {
		// Built the same way as in doSecondCircleSwitch, but without setting compf or showTopic.
		if (eleSwRotateAnim == null) {
			eleSwRotateAnim = new ElementSwitchRotateAnimation();
			eleSwRotateAnim.setThreadName("SecondCircleSwitchAnimation");
			eleSwRotateAnim.setDuration(300L);
			eleSwRotateAnim.setRepaintView(this);

			animains.add(eleSwRotateAnim);
		}
		return eleSwRotateAnim;
	}
	
	/** 
	 * 返回第二视点的切换效果动画
	 * @return 
	 * CircleRadiationAnimation
	 */
	public CircleRadiationAnimation getRadiationAnim(){
		// Null until doSecondCircleOut or hideSecondCircleAnimation has run, and again after
		// clearAnimation.
		return this.radiationAnim;
	}
}
