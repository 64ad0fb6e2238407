/*
 * Registers a TweenManager with the shared AnimationThread and sets that thread's step, so the
 * latest constructor's frequency applies to all managers. start and stop only toggle isStop, and
 * setSleep pauses the shared thread.
 */
package com.dordenia.framework.widget.animation;

import aurelienribon.tweenengine.TweenManager;

public class CircleNavigationAnimator {

    private AnimationThread refreshThread;
    public boolean isStop;

    public CircleNavigationAnimator(TweenManager manager, long frequency) {
        refreshThread = AnimationThread.getAnimationThread();
        refreshThread.addTweenManager(manager);
        refreshThread.setPolicyStep(frequency);
        isStop = false;
    }

    public void start() {
        isStop = false;
    }

    public void stop() {
        isStop = true;
    }

    public void setSleep(boolean sleep) {
        refreshThread.setSleepAnimation(sleep);
    }
}
