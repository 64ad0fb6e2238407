/*
 * Forwards each message in a channel event to the cloud system-message manager singleton,
 * rebuilding it as a CloudSysMsg with the same id, subject, body and send and receive times.
 */
package com.dordenia.app.channel.cychnl;

import com.dordenia.app.channel.data.event.DordeniaChannelEvent;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.framework.cloud.sysmsg.CloudSysMsgManager;
import com.dordenia.framework.cloud.sysmsg.data.CloudSysMsg;

public class SysChannelMessageListener implements DordeniaChannelListener {

    @Override
    public void messageNotify(DordeniaChannelEvent cce) {
        // A null message list is skipped; an empty one sends nothing.
        if (cce.getMsgList() != null) {
            cce.getMsgList().forEach(msg -> {
                // One manager call per message, in list order.
                CloudSysMsgManager.getInstance().sysMessageReceived(new CloudSysMsg(msg.getMsgid(), msg.getSubject(), msg.getBody(), msg.getSendTime(), msg.getReceiveTime()));
            });
        }
    }

}
