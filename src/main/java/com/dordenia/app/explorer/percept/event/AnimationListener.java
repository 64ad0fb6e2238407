/*
 * Callbacks fired before and after an animation, each receiving an AnimationEvent.
 */
package com.dordenia.app.explorer.percept.event;

import java.util.EventListener;

/**
 * @ClassName AnimationListener
 * @Description 动画监听
 */
public interface AnimationListener extends EventListener {

	public void brforeAnimation(AnimationEvent animationEvent);

	public void afterAnimation(AnimationEvent animationEvent);
}
