/*
 * Turns a Circle through a target angle in radians, measured from its angle when the run starts.
 * Each frame interpolates the total angle and passes doRotate only the change since the previous
 * frame, with compf as the scaling factor for the elements.
 */
package com.dordenia.app.explorer.percept.animation;

import com.dordenia.app.explorer.percept.comp.Circle;

/**
 * 圆的转动动画,设定转动角度和时间百分比,传入的角度必须相对于一开始圆的角度
 */
public class RotationAnimation extends Animation<Double,Circle> {
	private Double curAngle; //当前角度与初始角度相差值
	//旋转的元素是否做缩放处理，预设不做是为1，做处理时应介于0−1之间
	private float compf;

	public RotationAnimation() {
		super();
		this.setFirst(0d);
		this.curAngle=0d;
		this.compf=1f;
	}

	@Override
	void setTransValue(float value) {
		float angle=getFuncValue(getStart().floatValue(), getEnd().floatValue(),
				0.0f,  getTrEnd()-getTrStart(),value-getTrStart());
		Circle circle=getAnimationObject();
		// doRotate gets the increment, e.g. frames at 0.3 and 0.5 rad rotate by 0.3 and then by
		// 0.2.
		circle.doRotate(angle-curAngle,compf);
		//更新当前角度
		curAngle=(double)angle;
	}

	/**
	 * 注意，传入角度为相对于初试圆的角度
	 * @param angle 转动角度（度）
	 */
	public void setRotationAngle(int angle) {
		// Degrees to radians: 90 gives π/2, about 1.571.
		this.setSecond(angle*1.0/180*Math.PI);
	}
	@Override
	protected void before(){
		// Resetting curAngle lets one instance run again from the circle's new starting angle.
		curAngle=0d;
		//不显示立即显示标签
		getAnimationObject().setShowTopic(false);
		super.before();
	}
	@Override
	protected void after() {
		//显示立即显示标签
		getAnimationObject().setShowTopic(true);
		super.after();
		// getRepaintView is repainted after the label is shown again, so the change appears.
		getRepaintView().repaint();
	}

	/**
	 * 设置旋转的元素是否做缩放处理，预设不做是为1，做处理时应介于0−1之间
	 * @param compf
	 */
	public void setCompf(float compf) {
		this.compf = compf;
	}
}
