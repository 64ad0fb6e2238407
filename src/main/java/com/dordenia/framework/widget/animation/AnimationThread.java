/*
 * Runs one shared background thread that advances every registered TweenManager about once per
 * policyStep milliseconds. The constructor starts the thread, and getAnimationThread hands out
 * that single instance. Callers register and unregister managers with addTweenManager and
 * removeTweenManager; the list is guarded by its own monitor. setSleepAnimation pauses the loop,
 * which then polls every 100 ms.
 */
package com.dordenia.framework.widget.animation;

import aurelienribon.tweenengine.TweenManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AnimationThread extends Thread {

    private static AnimationThread animationthread;
    private boolean running;
    private ArrayList<TweenManager> tms;
    private static final int POLICY_FIXED_DURATION = 0;
    private static final int POLICY_FIXED_STEPS = 1;
    /**
     * The constructor switches this to POLICY_FIXED_DURATION, so managers receive elapsed time
     * unless the policy is changed.
     */
    private int policy = POLICY_FIXED_STEPS;
    private long policyStep;
    private volatile boolean sleepAnimation = false;

    public static synchronized AnimationThread getAnimationThread() {
        if (animationthread == null) {
            animationthread = new AnimationThread();
        }
        return animationthread;
    }

    private AnimationThread() {
        running = false;
        policyStep = 15;
        policy = POLICY_FIXED_DURATION;
        tms = new ArrayList<TweenManager>();
        setName("Animation Thread");
        start();
    }

    public void setPolicyStep(long policyStep) {
        this.policyStep = policyStep;
    }

    @Override
    public final void start() {
        if (isAlive()) {
            running = true;
            return;
        } else {
            running = true;
            super.start();
        }
    }

    public void addTweenManager(TweenManager tm) {
        synchronized (tms) {
            // Duplicates are ignored, so each manager is updated at most once per pass.
            if (tms.contains(tm)) {
                return;
            }
            tms.add(tm);
        }
    }

    public void removeTweenManager(TweenManager tm) {
        synchronized (tms) {
            if (tms.contains(tm)) {
                tms.remove(tm);
            }
        }

    }

    @Override
    @SuppressWarnings("SleepWhileInLoop")
    public void run() {

        long lastMillis = System.currentTimeMillis();;
        long deltaLastMillis = System.currentTimeMillis();
        while (running) {
            // An interrupt during this pause is logged, and polling goes on.
            while (sleepAnimation) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Logger.getLogger(AnimationThread.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            long newMillis = System.currentTimeMillis();
            // Sleeps for whatever remains of policyStep since the previous reading: if 4 ms
            // passed, it sleeps 11; if 15 ms or more passed, it skips sleeping.
            long sleep = policyStep - (newMillis - lastMillis);
            lastMillis = newMillis;
            // A remainder of 1 ms or less is not slept.
            if (sleep > 1) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                }
            }
            long deltaNewMillis = System.currentTimeMillis();
            // The time from the previous pass's pre-sleep reading to now, used as the update delta
            // in fixed-duration mode.
            float delta = deltaNewMillis - deltaLastMillis;
            // An exception from one manager is logged and the remaining managers still update.
            try {
                // Holding the list lock for the whole pass makes add and remove calls wait, which
                // keeps the iterator from being modified mid-loop.
                synchronized (tms) {
                if (tms != null && tms.size() > 0) {
                    Iterator<TweenManager> tminterator = tms.iterator();
                    while (tminterator.hasNext()) {
                        TweenManager tm = tminterator.next();
                        try {
                        if (tm.size() > 0) {
                            if (policy == POLICY_FIXED_STEPS) {
                                tm.update(policyStep);
                            } else if (policy == POLICY_FIXED_DURATION) {
                                tm.update(delta);
                            }
                        }
                        } catch (Exception e) {
                            Logger.getLogger(AnimationThread.class.getName()).log(Level.WARNING, null, e);
                        }
                    }
                }
                }
            } catch (Exception e) {
                Logger.getLogger(AnimationThread.class.getName()).log(Level.WARNING, null, e);
            }
            deltaLastMillis = newMillis;
        } // while running

    }

    public boolean isSleepAnimation() {
        return sleepAnimation;
    }

    public void setSleepAnimation(boolean sleepAnimation) {
        this.sleepAnimation = sleepAnimation;
    }

}
