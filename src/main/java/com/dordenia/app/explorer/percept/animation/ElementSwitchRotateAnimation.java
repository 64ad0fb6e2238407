/*
 * Rotates the circle so its selected element reaches the centre by the shortest way, and can keep
 * the topic label shown during the turn.
 */
package com.dordenia.app.explorer.percept.animation;

import com.dordenia.app.explorer.percept.comp.Circle;
import com.dordenia.app.explorer.percept.comp.PerceptElement;

/**
 * 将选中的小圆转到中心的动画，可换面板，也可在同一面板移动,显示标签
 */
public class ElementSwitchRotateAnimation extends RotationAnimation {
	private Boolean showTopic=false;

	@Override
	protected void before() {
		// super.before resets the rotation state and hides the topic label, so start, end and the
		// label are set after it and override that.
		super.before();
		this.setStart(0.0d);
		//从选中元素到中心的最小转动角度为转动结束角,顺时针,逆时针
		Circle circle=getAnimationObject();
		PerceptElement ele=circle.getSelectedEle();
		if(ele==null){
			//面板中无圆选中时不转动
			this.setEnd(0.0d);
			if(showTopic){
				circle.setShowTopic(true);
			}
			return;
		}
		Double relRota=circle.getMinAngleBetwCenter(ele);
		//如果选中元素在中轴线右边
		if(Double.compare(ele.getX(), 0.0)>=0){
			relRota=-relRota;
		}
		this.setEnd(relRota);
		if(showTopic){
			circle.setShowTopic(true);
		}
	}
	/**
	 * 设定显示立即显示标签
	 * @param showTopic
	 */
	public void setShowTopic(Boolean showTopic) {
		this.showTopic = showTopic;
	}
}
