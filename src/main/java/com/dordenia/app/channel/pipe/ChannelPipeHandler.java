/*
 * Callback interface through which channel pipes report receive and send progress.
 */
package com.dordenia.app.channel.pipe;

import com.dordenia.app.channel.data.event.ReceiveNotify;
import com.dordenia.app.channel.data.event.SendNotify;

public interface ChannelPipeHandler {
    void receiveNotify(ReceiveNotify notify);

    void sendNotify(SendNotify notify);
}
