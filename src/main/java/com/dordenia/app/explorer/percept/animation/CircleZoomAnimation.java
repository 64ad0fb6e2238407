/*
 * Grows or shrinks a Circle from the start radius to the end radius while fading its alpha from 0
 * to 1, resizing it every frame. before waits up to about 0.9 s for the circle's shared
 * animationRunning flag, claims it, hides the topic label and the circle, and turns the count
 * display on. The first frame makes the circle visible again, and after restores the topic label
 * and releases the flag.
 */
package com.dordenia.app.explorer.percept.animation;

import com.dordenia.app.explorer.percept.comp.Circle;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 圆放大或缩小动画
 */
public class CircleZoomAnimation extends Animation<Float,Circle> {
	protected static Logger log=OriLog.getLogger(CircleZoomAnimation.class);
	
	@Override
	void setTransValue(float value) {
		float radius=getFuncValue(getStart(), getEnd(), 
				0.0f,  getTrEnd()-getTrStart(),value-getTrStart());
		// Alpha always runs from 0 to 1, whatever the start and end radii are.
		float alph=getFuncValue(0.0f, 1.0f, 
				0.0f,  getTrEnd()-getTrStart(),value-getTrStart());
		Circle circle=getAnimationObject();
		if(!circle.isVisible()) {
			circle.setVisible(true);
		}
		circle.setRadius((double) radius);
		circle.setAlph(alph);
		circle.resetSize();
	}

	@Override
	//开始执行动画
	protected void before() {
		//如果另一个动画正在运行，则延迟0.1秒，最多重复9次该操作
		boolean flag=true;
		int i=1;
		while(flag){
			if(getAnimationObject().isAnimationRunning()&&i!=10){
				try {
					Thread.sleep(100);
					i++;
				} catch (InterruptedException ex) {
					log.error(OriLog.logStack(ex));
				}
			}else{
				flag=false;
			}
		}
		//设置动画正在运行
		getAnimationObject().setAnimationRunning(true);
		//不显示立即显示标签
		getAnimationObject().setShowTopic(false);
		//设定圆外观不可见，防止在动画开始前出现在面板上
		getAnimationObject().setVisible(false);
		//显示数量
		getAnimationObject().setShowNum(true);
		super.before();
	}

	@Override
	protected void after() {
		//显示立即显示标签
		getAnimationObject().setShowTopic(true);
		super.after();
		//设置动画运行结束
		getAnimationObject().setAnimationRunning(false);
	}
}
