/*
 * Polls a fixed list of channel clients once, on a single background thread, connecting any that
 * are not yet connected. After every client has been tried, it marks the given task as handled in
 * the user's pipe pool.
 */
package com.dordenia.app.channel.pipe;

import java.util.List;

/**
 * 批量发送监视器
 * 
 *
 */
public class ChnlPipeBatchMonitor implements Runnable {

    private volatile Thread mThread = null;
    private List<ChnlPipeClient> clients = null;
    private String					userId;
    private String					taskNo;

    public ChnlPipeBatchMonitor(
            List<ChnlPipeClient> clients, String taskNo, String userId) {
        this.clients = clients;
        this.userId = userId;
        this.taskNo = taskNo;
    }

    public void start() {
        mThread = new Thread(this, "Channel_BatchSend_Receive_Thread");
        mThread.start();
    }

    public void run() {
        for (ChnlPipeClient client : clients) {
            try {
                if (!client.isConnect()) {
                    client.connect(null);
                }
                // Checked again because connect may leave the client disconnected without
                // throwing; such a client is skipped rather than polled.
                if (client.isConnect()) {
                    client.poll(null);
                }
            } catch (Exception e) {
                // A failure is only logged; the loop still moves on to the
                // remaining clients.
                e.printStackTrace();
            }
        }

        // 更新ChannelTask数据
        ChnlPipePool.getInstance(userId).updateChnlTaskHandeled(taskNo);
    }
}
