/*
 * Drives a PerceptBall between two AnimationEntity states. setTransValue maps the tween value
 * linearly onto y, width and height, and keeps the ball centred horizontally in the frame. The
 * before hooks load a BIG or SMALL icon whose name is built from the model's three category
 * commands, and afterBack turns the icon flag off. Start and end come from the base class, which
 * swaps first and second for back().
 */
package com.dordenia.app.explorer.percept.animation;

import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.image.BufferedImage;

/**
 * <p>球的动画
 */
public class BallAnimation extends Animation<AnimationEntity, PerceptBall>{

	/* (non-Javadoc)
	 * @see com.dordenia.app.explorer.percept.animation.Animation#setTransValue(float)
	 */
	@Override
	synchronized void setTransValue(float value) {
		// With the default trStart -1 and trEnd 1, value - trStart runs from 0 to 2 over a span of
		// 2, so value 0 gives the midpoint: a start y of 100 and an end y of 300 yield y 200.
		AnimationEntity start = getStart();
		AnimationEntity end = getEnd();
		PerceptBall ball = getAnimationObject();
		int y = (int) getFuncValue(start.getLocation().y, end.getLocation().y, 
				0, getTrEnd() - getTrStart(), value - getTrStart());
		int w = (int) getFuncValue( start.getWidth().floatValue(),end.getWidth().floatValue(), 
				0, getTrEnd()- getTrStart(), value - getTrStart());
		int h = (int) getFuncValue(start.getHeight().floatValue(), end.getHeight().floatValue(),
				0, getTrEnd() - getTrStart(), value - getTrStart());
		// Centres the ball horizontally: a frame width of 800 and w of 200 give x 300.
		int x = (UIAdapterUtil.getInstance().getFrameWidth() - w) / 2;
		ball.setBallBounds(x,y,w,h);
	}
	/* (non-Javadoc)
	 * @see com.dordenia.app.explorer.percept.animation.Animation#afterBack()
	 */
	@Override
	protected void afterBack() {
		getAnimationObject().setIcon(false);
	}
	/* (non-Javadoc)
	 * @see com.dordenia.app.explorer.percept.animation.Animation#beforeBack()
	 */
	@Override
	protected void beforeBack() {
		// The name takes the form OUT_CURRENT_IN_BIG.png, built from each category's action
		// command. It is loaded through the model and set as the ball icon before the back run.
		StringBuilder imageName = new StringBuilder();
		PerceptBallModel model = getAnimationObject().getModel();
		imageName.append(model.getFondCategory(PerceptBallModel.ElementState.OUT).getActionCommand());
		imageName.append("_").append(model.getFondCategory(PerceptBallModel.ElementState.CURRENT).getActionCommand());
		imageName.append("_").append(model.getFondCategory(PerceptBallModel.ElementState.IN).getActionCommand()).append("_").append("BIG.png");
		BufferedImage icon = model.getLoImage(imageName.toString());
		model.setBallIcon(icon);
	}
	/* (non-Javadoc)
	 * @see com.dordenia.app.explorer.percept.animation.Animation#beforeGoAlong()
	 */
	@Override
	protected void beforeGoAlong() {
		getAnimationObject().setIcon(true);
		StringBuilder imageName = new StringBuilder();
		PerceptBallModel model = getAnimationObject().getModel();
		imageName.append(model.getFondCategory(PerceptBallModel.ElementState.OUT).getActionCommand());
		imageName.append("_").append(model.getFondCategory(PerceptBallModel.ElementState.CURRENT).getActionCommand());
		imageName.append("_").append(model.getFondCategory(PerceptBallModel.ElementState.IN).getActionCommand()).append("_").append("SMALL.png");
		BufferedImage icon = model.getLoImage(imageName.toString());
		model.setBallIcon(icon);
	}

}
