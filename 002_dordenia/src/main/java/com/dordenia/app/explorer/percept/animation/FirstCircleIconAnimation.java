/*
 * Animates a FirstCircle between its normal look and its icon look, moving and resizing its
 * selected centre element along with it. Each frame, setTransValue interpolates radius, vertical
 * centre and alpha between the start and end AnimationEntity, then lays the shown elements out
 * again from the first one's angle. The forward direction (GOALONG) runs beforeGoAlong and then
 * afterGoglong; the backward direction runs beforeBack and then afterBack. Each before-hook waits
 * briefly for the circle's animationRunning flag to clear and then sets it, and each after-hook
 * clears it, so this flag is shared with the other animations on the same circle.
 */
package com.dordenia.app.explorer.percept.animation;

import com.dordenia.app.explorer.percept.comp.Circle;
import com.dordenia.app.explorer.percept.comp.FirstCircle;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Point;

import org.apache.log4j.Logger;

/**
 * 第一个圆在普通外观与图标外观之间切换的动画
 */
public class FirstCircleIconAnimation extends Animation<AnimationEntity,Circle> {
	protected static Logger log=OriLog.getLogger(FirstCircleIconAnimation.class);
	
	//按动画进度设定圆及选中元素
	@Override
	void setTransValue(float value) {
		AnimationEntity start=getStart();
		AnimationEntity end=getEnd();
		// Every property uses the same span, getTrEnd()-getTrStart(), and the same elapsed part,
		// value-getTrStart(), so all of them change in step; the radius runs from the start width
		// to the end width.
		float radius=getFuncValue(start.getWidth().floatValue(), end.getWidth().floatValue(), 
				0.0f,  getTrEnd()-getTrStart(),value-getTrStart());
		float y=getFuncValue(start.getLocation().y, end.getLocation().y, 
				0.0f,  getTrEnd()-getTrStart(),value-getTrStart());
		float alph=getFuncValue(start.getAlph(), end.getAlph(), 
				0.0f,  getTrEnd()-getTrStart(),value-getTrStart());
		float seX=0.0f;	//用于元素的横坐标
		float seScale=0.0f; //用于元素大小调整
		// The stored base size is ten times the factor, e.g. 8 gives a zoom of 0.8.
		float zoom=UIAdapterUtil.getInstance().getLocalBaseSize("CIRCLE_ZOOM")/10.0f;
		//前进动画时
		if(getAnimaType().equals("GOALONG")){
			seX=-getFuncValue(0.0f, 0.33f, 
					0.0f,  getTrEnd()-getTrStart(),value-getTrStart());
			seScale=getFuncValue(zoom, 1.0f, 
					0.0f,  getTrEnd()-getTrStart(),value-getTrStart());
		}else{
			seX=-getFuncValue(0.33f, 0.0f,
					0.0f,  getTrEnd()-getTrStart(),value-getTrStart());
			seScale=getFuncValue(1.0f,zoom,
					0.0f,  getTrEnd()-getTrStart(),value-getTrStart());
		}

		FirstCircle circle=(FirstCircle)getAnimationObject();
		//获取第一个元素
		PerceptElement staEd=(PerceptElement)circle.getShowEles().get(0);
		Double startAngle=circle.getElementAngle(staEd);
		//重设圆半径
		Point p=new Point(circle.getCenter().x,(int)y);
		circle.setCenter(p);
		circle.setRadius(radius);
		circle.setAlph(alph);
		circle.initLocation(startAngle);
		circle.initShowEles();

		//设定圆中心元素
		PerceptElement ele=circle.getSelectedEle();
		if(ele!=null){
			float selectedzoom=UIAdapterUtil.getInstance().getLocalBaseSize("CIRCLE_SELECTEDELE_ZOOM")/10.0f;
			// E.g. radius 100 and seX -0.33 put the element at x -33.
			ele.setX(Double.valueOf(radius)*seX);
			// Dividing by seScale rescales the current size, e.g. width 80 with seScale 0.8 gives
			// 100, before the selected zoom below is applied.
			ele.setWidth((int) (ele.getWidth()/seScale)); //置初始大小
			ele.setHeight((int) (ele.getHeight()/seScale));//置初始大小
			if(!getAnimaType().equals("GOALONG")){
				ele.setWidth((int)(ele.getWidth()*selectedzoom));
				ele.setHeight((int)(ele.getHeight()*selectedzoom));
				ele.setAlph(ele.getAlph());
			}else{
				// Forward applies the selected zoom twice, e.g. 100 with 1.2 becomes 144. It then
				// shifts x left by half of that new width and forces full opacity.
				ele.setWidth((int)(ele.getWidth()*selectedzoom*selectedzoom));
				ele.setHeight((int)(ele.getHeight()*selectedzoom*selectedzoom));
				ele.setX(Double.valueOf(radius)*seX-ele.getWidth()/2);
				ele.setAlph(1f);
			}
		}
	}

	@Override
	protected void afterGoglong() {
		super.afterGoglong();
		// The icon look is set on the circle only once the forward run has ended, and the running
		// flag is released only after the repaint.
		FirstCircle circle=(FirstCircle)getAnimationObject();
		//设置第一个面板图标模式
		circle.setIcon(true);
		circle.repaint();
		//设置动画运行结束
		getAnimationObject().setAnimationRunning(false);
	}

	@Override
	protected void beforeBack() {
		// Polls every 100 ms while the flag is set and stops waiting once i reaches 10, so after
		// about 0.9 s it claims the flag even if another animation still holds it.
		boolean flag=true;
		int i=1;
		//如果另一个动画正在运行，则延迟0.1秒，最多重复9次该操作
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
		super.beforeBack();
		FirstCircle circle=(FirstCircle)getAnimationObject();
		// The circle and its selected element leave the icon look before the backward frames run.
		circle.setIcon(false);
		//使选中元素为普通外观
		PerceptElement ele=circle.getSelectedEle();
		if(ele!=null){
			ele.setIcon(false);
		}
	}

	@Override
	protected void afterBack() {
		super.afterBack();
		// Narrow is set back only when the backward run ends, the counterpart of setNarrow(false)
		// in beforeGoAlong.
		getAnimationObject().setNarrow(true);
		//使显示的小圆数量为一个
		getAnimationObject().initShowEles();
		PerceptElement ele=getAnimationObject().getSelectedEle();
		if(ele!=null){
			// At the end the selected element is scaled by the selected zoom once more, e.g. width
			// 100 with 1.2 becomes 120.
			float selectedzoom=UIAdapterUtil.getInstance().getLocalBaseSize("CIRCLE_SELECTEDELE_ZOOM")/10.0f;
			ele.setWidth((int) (ele.getWidth()*selectedzoom));
			ele.setHeight((int) (ele.getHeight()*selectedzoom));
		}
		//设置动画运行结束
		getAnimationObject().setAnimationRunning(false);
	}

	@Override
	protected void beforeGoAlong() {
		// Same bounded wait as in beforeBack; the flag is claimed before super.beforeGoAlong runs.
		boolean flag=true;
		int i=1;
		//如果另一个动画正在运行，则延迟0.1秒，最多重复9次该操作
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
		super.beforeGoAlong();
		getAnimationObject().setNarrow(false);
		//使选中元素为图标外观
		PerceptElement ele=getAnimationObject().getSelectedEle();
		if(ele!=null){
			ele.setIcon(true);
		}
	}

}
