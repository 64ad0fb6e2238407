/*
 * Drives one TweenManager from its own thread, calling update with the milliseconds elapsed since
 * the previous call and then sleeping for the given frequency. start always stops any previous
 * thread first, so a restart replaces the refresh thread rather than adding another.
 */
package com.dordenia.framework.widget.animation;

import aurelienribon.tweenengine.TweenManager;

public class AnimatorUpdateManager {

    private TweenManager manager;
    public boolean isStop;
    private long frequency;
    private Thread refreshThread;

    public AnimatorUpdateManager(TweenManager manager, long frequency) {
        this.manager = manager;
        this.frequency = frequency;
        isStop = true;
    }

    public void start() {
        this.stop();
        isStop = false;
        refreshThread = new Thread(new RefreshThread());
        refreshThread.start();
    }

    public void stop() {
        isStop = true;
        try {
            if (refreshThread != null) {
                // Interrupting wakes the thread from its sleep so it rechecks isStop and exits;
                // join waits for that before the reference is cleared.
                refreshThread.interrupt();
                refreshThread.join();
                refreshThread = null;
            }
        } catch (InterruptedException ex) {

        }
    }

    private class RefreshThread extends Thread {

        @Override
        public void run() {
            long currentTime = 0L;
            long deltaTime = 0L;
            long lastTime = System.currentTimeMillis();
            while (!isStop) {
                currentTime = System.currentTimeMillis();
                // The first pass measures from just before the loop, so its delta is near zero.
                deltaTime = currentTime - lastTime;
                lastTime = currentTime;
                manager.update(deltaTime);
                try {
                    Thread.sleep(frequency);
                } catch (InterruptedException ex) {
                }
            }
        }
    }
}
