/*
 * Contract that each channel client implements: connection lifecycle, sending, quick replies, and
 * polling at the interval the client reports. The monitors call isConnect, connect and poll in
 * that order.
 */
package com.dordenia.app.channel.pipe;

import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.pipe.event.ChnlPipeActionListener;

/**
 * 渠道客户端
 * 
 *
 */
public interface ChnlPipeClient {

 /**
  * 60 × 1000 = 60000, which is one minute when read as milliseconds, the unit Thread.sleep applies
  * to the poll interval in ChnlPipeMonitor.
  */
 public static final Long MINUTES = 60L * 1000L;

    public void destroy();

    public Boolean connect(ChnlPipeActionListener listener)
            throws ChnlPipeException;

    public Boolean disconnect(ChnlPipeActionListener listener)
            throws ChnlPipeException;

    public Boolean test();

    /**
     * 发送
     * 
     * @param channelMessage
     * @throws ChnlPipeException
     */
    Boolean send(ChannelMessage channelMessage,
            ChnlPipeActionListener listener) throws ChnlPipeException;

    /**
     * 发送即时回复简单消息
     * 
     * @param channelMessage
     * @throws ChnlPipeException
     */
    Boolean quickReply(ChannelMessage channelMessage,
            ChnlPipeActionListener listener) throws ChnlPipeException;

    void poll(ChnlPipeActionListener listener);

    Long getPollInterval();

    Boolean isConnect();
}
