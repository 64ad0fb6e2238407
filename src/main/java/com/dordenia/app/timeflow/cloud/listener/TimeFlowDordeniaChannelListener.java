/*
 * Receives batches of channel messages and forwards only those whose JSON body has the action
 * "share", converting each with CloudUtils and passing it to its receive notification. One shared
 * instance comes from getInstance, which also holds a new-message controller that callers set and
 * read.
 */
package com.dordenia.app.timeflow.cloud.listener;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.event.DordeniaChannelEvent;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgController;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TimeFlowDordeniaChannelListener implements DordeniaChannelListener {

    private Logger logger = OriLog.getLogger(TimeFlowDordeniaChannelListener.class);

    /**
     * Stays null until the first getInstance call, then lives for the rest of the process.
     */
    private static TimeFlowDordeniaChannelListener inst = null;

    private TimeFlowNewMsgController timeFlowNewMsgController;

    /**
     * Lazily creates the single shared instance; synchronized so that concurrent first calls
     * cannot create two.
     */
    public synchronized static TimeFlowDordeniaChannelListener getInstance() {
        if (inst == null) {
            inst = new TimeFlowDordeniaChannelListener();
        }
        return inst;
    }

    @Override
    public void messageNotify(DordeniaChannelEvent cce) {
        // The event and its list must be non-null, or size() below throws.
        List<DordeniaChannelMessage> list = cce.getMsgList();
        List<DordeniaChannelMessage> newMsgList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject body = list.get(i).getBody();
            if (body != null) {
                String action = body.optString("action");
                // The match is exact and case-sensitive; in a batch whose actions are share, like,
                // share, the first and third are kept, in that order.
                if (action.equals("share")) {
                    newMsgList.add(list.get(i));
                }
            }
        }
        // A batch that is empty, or has no shares, sends nothing.
        if (!newMsgList.isEmpty()) {
            for (DordeniaChannelMessage message : newMsgList) {
                // Any exception from one notification stops the loop and skips the rest.
                CloudUtils.notifyMCForReceiveMsg(CloudUtils.toTransMessage(message));
            }
        }
    }

    public TimeFlowNewMsgController getTimeFlowNewMsgController() {
        return timeFlowNewMsgController;
    }

    /**
     * On the shared instance, the last value set replaces any earlier one for every caller.
     */
    public void setTimeFlowNewMsgController(TimeFlowNewMsgController timeFlowNewMsgController) {
        this.timeFlowNewMsgController = timeFlowNewMsgController;
    }

}
