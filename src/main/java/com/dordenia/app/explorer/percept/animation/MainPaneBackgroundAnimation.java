/*
 * Fades the panel's aura alpha between the start and end values each frame, and the background
 * alpha with it when withBlue is set.
 */
package com.dordenia.app.explorer.percept.animation;

import com.dordenia.app.explorer.percept.comp.BackgroundPane;

/**
 * pips-class：MainPaneBackgroundAnimation
 * pips-description：
 * 用于面板光圈及背景的渐变，默认只对光圈起作用
 */
public class MainPaneBackgroundAnimation extends Animation<Float,BackgroundPane> {
	private Boolean withBlue;
	
	
	public MainPaneBackgroundAnimation() {
		super();
		// Defaults are 0 and 1 through setFirst/setSecond; withBlue starts false, so only the aura
		// changes.
		this.setFirst(0f);
		this.setSecond(1.0f);
		this.withBlue=false;
	}

	/**
	 * 设置从0-1的动画变化值
	 * @param value
	 */
	@Override
	void setTransValue(float value) {
		float alph=getFuncValue(getStart(), getEnd(), 
				0.0f,  getTrEnd()-getTrStart(),value-getTrStart());
		getAnimationObject().setAuraAlph(alph);
		if(withBlue){
			getAnimationObject().setBackAlph(alph);
		}
	}

	/**
	 * 是否同时设置背景透明度
	 * @param withBlue
	 */
	public void setWithBlue(Boolean withBlue) {
		this.withBlue = withBlue;
	}
}
