/*
 * Animates a FirstCircle between two AnimationEntity states. Each frame it interpolates the centre
 * y, the radius and the alpha, re-lays out the shown elements from the first element's current
 * angle, and slides and rescales the selected element. The before hooks wait for the circle's
 * animationRunning flag to clear and then set it; the after hooks clear it again. This keeps
 * go-along and back runs on the same circle from overlapping, unless the wait of about a second
 * runs out. Going along turns the circle's icon on; going back turns it off and narrows the circle
 * at the end.
 */
package com.dordenia.app.explorer.percept.animation;

import com.dordenia.app.explorer.percept.apputil.OriExplorerConstant;
import com.dordenia.app.explorer.percept.comp.Circle;
import com.dordenia.app.explorer.percept.comp.FirstCircle;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Point;

import org.apache.log4j.Logger;

/**
 * Circle Animation when point center
 */
public class FirstCircleIconAnimation extends Animation<AnimationEntity, Circle> {
/**
 * Hides the base class logger so that errors here are logged under this class.
 */
protected static Logger log = OriLog.getLogger(FirstCircleIconAnimation.class); 
	/*
	 * (non-Javadoc)
	 * @see com.dordenia.app.explorer.percept.animation.Animation
	 * #setTransValue(float)
	 */
	@Override
	void setTransValue(float value) {
		AnimationEntity start = getStart();
		AnimationEntity end = getEnd();
		// circle radius
		float radius = getFuncValue(start.getWidth().floatValue(), end.getWidth().floatValue(), 
				0, getTrEnd() - getTrStart(), value - getTrStart());
		float y = getFuncValue(start.getLocation().y, end.getLocation().y, 
				0, getTrEnd() - getTrStart(), value - getTrStart());
		float alph = getFuncValue(start.getAlph(), end.getAlph(), 
				0, getTrEnd() - getTrStart(), value - getTrStart());
		// set selected element start location
		float seX = 0, seScale = 0;
		float zoom = OriExplorerConstant.CIRCLE_ZOOM;
		// Going along, the selected element slides from x 0 to -0.33 of the radius and its size
		// divisor runs from CIRCLE_ZOOM to 1. Going back reverses both, so with the default tween
		// range a value of 0 gives -0.165 either way.
		if (getAnimaType().equals(GOALONG)) {
			seX = -getFuncValue(0, 
					0.33f, 
					0, 
					getTrEnd() - getTrStart(), 
					value - getTrStart());
			seScale = getFuncValue(
					zoom, 
					1, 
					0,
					getTrEnd() - getTrStart(),
					value - getTrStart());
		} else {
			seX = -getFuncValue(0.33f, 
					0, 
					0, 
					getTrEnd() - getTrStart(), 
					value - getTrStart());
			seScale = getFuncValue(1,
					zoom, 
					0, 
					getTrEnd() - getTrStart(),
					value - getTrStart());
		}
		FirstCircle circle = (FirstCircle) getAnimationObject();
		PerceptElement staEd = circle.getShowEles().get(0);
		// Read before the layout changes, so that initLocation places the elements starting from
		// the angle the first shown element already had.
		Double startAngle = circle.getElementAngle(staEd);
		
		Point p = new Point(circle.getCenter().x, (int) y);
	    // set center
		circle.setCenter(p);
		// set radius
		circle.setRadius((double) radius);
		// set Alph
		circle.setAlph(alph);
		circle.initLocation(startAngle);
	    // init Show Element
		circle.initShowEles();
		PerceptElement ele = circle.getSelectedEle();
		if (ele != null) {
			float selectedzoom = OriExplorerConstant.CIRCLE_SELECTEDELE_ZOOM;
			// Size is divided by seScale, then multiplied by CIRCLE_SELECTEDELE_ZOOM once going
			// back or twice going along. Going along, x is also shifted left by half the new width
			// and alpha is forced to 1.
			ele.setX((double) radius * seX);
			// set Width
			ele.setWidth((int) (ele.getWidth() / seScale)); 
			ele.setHeight((int) (ele.getHeight() / seScale));
			if (!getAnimaType().equals(GOALONG)) {
				ele.setWidth((int) (ele.getWidth() * selectedzoom));
				ele.setHeight((int) (ele.getHeight() * selectedzoom));
				ele.setAlph(ele.getAlph());
			} else {
				ele.setWidth((int) (ele.getWidth() * selectedzoom * selectedzoom));
				ele.setHeight((int) (ele.getHeight() * selectedzoom * selectedzoom));
				ele.setX((double) radius * seX - (ele.getWidth() / 2));
				ele.setAlph(1.0f);
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dordenia.app.explorer.percept.animation.Animation
	 * #afterGoglong()
	 */
	@Override
	protected void afterGoglong() {
		super.afterGoglong();
		FirstCircle circle = (FirstCircle) getAnimationObject();
		circle.setIcon(true);
		circle.repaint();
		getAnimationObject().setAnimationRunning(false);
	}
	/*
	 * (non-Javadoc)
	 * @see com.dordenia.app.explorer.percept.animation.Animation#beforeBack()
	 */
	@Override
	protected void beforeBack() {
		// attempts starts at 1, so at most nine 100 ms sleeps run before the hook proceeds anyway.
		// An interrupted sleep is not counted, and the loop keeps going.
		boolean flag = true;
		int attempts = 1;
		while(flag) {
			// 如果没有在running中或者尝试次数达到10 
			if (!getAnimationObject().isAnimationRunning()
					|| attempts == 10)
				flag = false;
			else {
				try {
					Thread.sleep(100L);
					attempts++;
				} catch (InterruptedException ex) {
					log.error(OriLog.logStack(ex));
				}
			}
		}
		getAnimationObject().setAnimationRunning(true);
		super.beforeBack();
		FirstCircle circle = (FirstCircle) getAnimationObject();
		circle.setIcon(false);
		// Used without a null check, so a selected element must be present when going back.
		PerceptElement ele = circle.getSelectedEle();
		ele.setIcon(false);
	}
	/*
	 * (non-Javadoc)
	 * @see com.dordenia.app.explorer.percept.animation.Animation#afterBack()
	 */
	@Override
	protected void afterBack() {
		super.afterBack();
		// 更新完元素后将圆缩小
		getAnimationObject().setNarrow(true);
		// The shown elements are rebuilt after narrowing. The selected one is then enlarged by
		// CIRCLE_SELECTEDELE_ZOOM, and the running flag is released for any waiting before hook.
		getAnimationObject().initShowEles();
		PerceptElement ele = getAnimationObject().getSelectedEle();
		if (ele != null) {
			float selectedzoom = OriExplorerConstant.CIRCLE_SELECTEDELE_ZOOM;
			ele.setWidth((int) (ele.getWidth() * selectedzoom));
			ele.setHeight((int) (ele.getHeight() * selectedzoom));
		}
		getAnimationObject().setAnimationRunning(false);
	}
	
	@Override
	protected void beforeGoAlong(){
		boolean flag = true;
		int attempts = 1;
		while(flag){
			if (!getAnimationObject().isAnimationRunning()
					|| attempts == 10)
				flag = false;
			else {
				try {
					Thread.sleep(100L);
					attempts++;
				} catch (InterruptedException ex) {
					log.error(OriLog.logStack(ex));
				}
			}
		}
		getAnimationObject().setAnimationRunning(true);
		super.beforeGoAlong();
		getAnimationObject().setNarrow(false);
		PerceptElement ele = getAnimationObject().getSelectedEle();
		ele.setIcon(true);
	}
	
}
