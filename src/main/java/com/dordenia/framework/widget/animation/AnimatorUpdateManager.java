/*
 * Drives one TweenManager from its own thread. Each cycle calls update with the real milliseconds
 * elapsed, then sleeps frequency milliseconds, until isStop is set. start calls stop first, so one
 * instance runs at most one refresh thread at a time.
 */
package com.dordenia.framework.widget.animation;

import aurelienribon.tweenengine.TweenManager;

public class AnimatorUpdateManager {

    private TweenManager manager;
    private long frequency;
    public volatile boolean isStop;
    private Thread refreshThread;

    /**
     * 
     * @param manager
     * @param frequency 更新间隔
     */
    public AnimatorUpdateManager(TweenManager manager, long frequency) {
        this.manager = manager;
        this.frequency = frequency;
        // Starts in the stopped state; nothing updates until start is called.
        this.isStop = true;
    }

    public void start() {
        stop();
        isStop = false;
        refreshThread = new Thread(new RefreshThread());
        refreshThread.start();
    }

    public void stop() {
        isStop = true;
        try {
            if (refreshThread != null) {
                refreshThread.interrupt();
                // Waits for the loop to exit; if the caller is interrupted during the join,
                // refreshThread is left non-null.
                refreshThread.join();
                refreshThread = null;
            }
        } catch (InterruptedException e) {
        }
    }

    private class RefreshThread extends Thread {

        @Override
        public void run() {
            long currentTime = 0;
            long deltaTime = 0;
            long lastTime = System.currentTimeMillis();

            while (!isStop) {
                // The first update receives almost 0 ms, since lastTime was just read.
                currentTime = System.currentTimeMillis();
                deltaTime = currentTime - lastTime;
                lastTime = currentTime;
                manager.update(deltaTime);
                try {
                    Thread.sleep(frequency);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
