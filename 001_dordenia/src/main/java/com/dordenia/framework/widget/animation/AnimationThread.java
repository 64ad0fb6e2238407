/*
 * Runs one process-wide background thread that repeatedly advances every registered TweenManager.
 * getAnimationThread creates and starts the thread on its first call, and callers then add or
 * remove managers. The manager list is guarded by its own lock, so registration and the update
 * loop never overlap. Each pass waits while the sleep flag is set, sleeps out the rest of the
 * step, then updates every non-empty manager.
 */
package com.dordenia.framework.widget.animation;

import aurelienribon.tweenengine.TweenManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AnimationThread extends Thread {

    private static AnimationThread animationthread;

    public synchronized static AnimationThread getAnimationThread() {
        if (animationthread == null) {
            animationthread = new AnimationThread();
        }
        return animationthread;
    }
    private boolean running = false;
    private ArrayList<TweenManager> tms;
    private static final int POLICY_FIXED_DURATION = 0;
    private static final int POLICY_FIXED_STEPS = 1;
    private int policy = POLICY_FIXED_STEPS;
    private long policyStep;
    private volatile boolean sleepAnimation = false;

    private AnimationThread() {
        policyStep = 15;
        // The constructor overrides the field's initial fixed-steps policy with fixed duration,
        // and nothing else in the class changes it, so updates receive measured elapsed
        // milliseconds.
        policy = POLICY_FIXED_DURATION;
        tms = new ArrayList<TweenManager>();
        this.setName("Animation Thread");
        this.start();
    }

    public void setPolicyStep(long policyStep) {
        this.policyStep = policyStep;
    }

    @Override
    public final void start() {
        // Calling start again on a live thread only sets the running flag again, since
        // Thread.start on a started thread throws IllegalThreadStateException.
        if (this.isAlive()) {
            running = true;
            return;
        }
        running = true;
        super.start();
    }

    public void addTweenManager(TweenManager tm) {
        synchronized (tms) {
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
    public void run() {
        long lastMillis = System.currentTimeMillis();
        long deltaLastMillis = System.currentTimeMillis();
        while (running) {
            // Polls every 100 ms while paused; the flag is volatile, so a setSleepAnimation call
            // from another thread is seen here.
            while (sleepAnimation) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Logger.getLogger(AnimationThread.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            long newMillis = System.currentTimeMillis();
            // Sleeps the rest of the step after the time since the previous reading, e.g. step 15
            // with 4 ms elapsed sleeps 11 ms; results of 1 ms or less skip the sleep.
            long sleep = policyStep - (newMillis - lastMillis);
            lastMillis = newMillis;


            if (sleep > 1) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException ex) {
                }
            }

            long deltaNewMillis = System.currentTimeMillis();
            float delta = (deltaNewMillis - deltaLastMillis);
            // Exceptions thrown by any manager's update are caught, so the loop keeps running.
            try {
                synchronized (tms) {
                if (tms != null && tms.size() > 0) {
                    Iterator<TweenManager> tminterator = tms.iterator();
                    while (tminterator.hasNext()) {
                        TweenManager tm = tminterator.next();
                        if (tm.size() > 0) {
                            if (policy
                                    == POLICY_FIXED_STEPS) {
                                tm.update(policyStep);
                            } else if (policy == POLICY_FIXED_DURATION) {
                                tm.update(delta);
                            }
                        }
                    }
                }
                }
            } catch (Exception ex) {
            }

            deltaLastMillis = newMillis;
        }
    }

    public boolean isSleepAnimation() {
        return sleepAnimation;
    }

    public void setSleepAnimation(boolean sleepAnimation) {
        this.sleepAnimation = sleepAnimation;
    }
}
