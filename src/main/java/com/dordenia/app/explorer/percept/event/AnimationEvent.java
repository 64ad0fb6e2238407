/*
 * Event carrying an animation ID plus an optional Animation, which stays null until setAnimation
 * is called.
 */
package com.dordenia.app.explorer.percept.event;

import com.dordenia.app.explorer.percept.animation.Animation;

import java.util.EventObject;

/**
 * @ClassName AnimationEvent
 * @Description 动画事件
 */
public class AnimationEvent extends EventObject {
	/**
	 * Four phase codes, 0 to 3, held as boxed Integer constants while the event itself stores a
	 * plain int ID.
	 */
	public static final Integer BEFORE_GOALONG = 0;
	public static final Integer BEFORE_BACK = 1;
	public static final Integer AFTER_GOALONG = 2;
	public static final Integer AFTER_BACK = 3;
	private int animationID;
	private Animation animation;

	public AnimationEvent(Object source, int animationID) {
		super(source);
		this.animationID = animationID;
	}

	public int getAnimationID() {
		return animationID;
	}
	public Animation getAnimation() {
		return animation;
	}
	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

}
