/*
 * Keeps one channel client polled on its own thread. Each pass connects if needed, polls when
 * connected, then sleeps for the client's poll interval, which is read once at construction. stop
 * sets a flag and interrupts the thread, and either of these ends the loop.
 */
package com.dordenia.app.channel.pipe;

/**
 * 单线程渠道轮询监视器
 * 
 *
 */
public class ChnlPipeMonitor implements Runnable {

    private volatile boolean stopRequested = false;
    private volatile Thread mThread = null;
    private ChnlPipeClient client;
    private Long interval;

    public ChnlPipeMonitor(ChnlPipeClient chnlPipeClient) {
        this.client = chnlPipeClient;
        this.interval = chnlPipeClient.getPollInterval();
    }

    public void start() {
        stopRequested = false;
        mThread = new Thread(this);
        mThread.start();
    }

    public synchronized void stop() {
        stopRequested = true;
        if (mThread != null) {
            mThread.interrupt();
        }
        try {
            mThread.join(500);
        } catch (Exception ex) {
            // do nothing
        }
    }

    public void run() {
        Thread thisThread = Thread.currentThread();
        // Only the thread made by start runs the loop; a direct call to run returns at once.
        if (mThread != thisThread) {
            return;
        }

        while (!stopRequested && !mThread.isInterrupted()) {
            try {
                if (!client.isConnect()) {
                    client.connect(null);
                }
                if (client.isConnect()) {
                    client.poll(null);
                }
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared, so the loop condition sees it
                // and exits.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // After any other failure it still waits one interval, so a failing client is
                    // retried at the poll rate rather than in a tight loop.
                    Thread.sleep(interval);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public boolean isAlive() {
        return !stopRequested && mThread != null && !mThread.isInterrupted();
    }
}
