/*
 * Routes transmit events to the message center. Incoming messages whose JSON body has action
 * "share" or "receipt" go to the matching CloudUtils notifier, and status changes mark the
 * matching message-center records as read. getInstance creates one shared instance lazily.
 */
package com.dordenia.app.timeflow.cloud.listener;

import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.event.TransmitEvent;
import com.dordenia.framework.transmit.event.TransmitListener;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

public class TimeFlowTransmitListener implements TransmitListener {

    private Logger logger = OriLog.getLogger(TimeFlowTransmitListener.class);

    private static TimeFlowTransmitListener inst = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized TimeFlowTransmitListener getInstance() {
        if (inst == null) {
            inst = new TimeFlowTransmitListener();
        }
        return inst;
    }

    @Override
    public void transMessageReceived(TransmitEvent event) {
        List<TransMessage> list = event.getMsgList();
        for (int i = 0; i < list.size(); i++) {
            JSONObject body = list.get(i).getBody();
            if (body != null) {
                // Messages with a null body are skipped. An action of any value other than "share"
                // or "receipt" matches neither branch and is ignored.
                String action = body.optString("action");
                // 接收消息分享
                if (action.equals("share")) {
                    CloudUtils.notifyMCForReceiveMsg(list.get(i));
                } else if (action.equals("receipt")) {
                    CloudUtils.notifyMCForReceiptMsg(list.get(i));
                }
            }
        }

    }

    @Override
    public void transMessageStatusChanged(TransmitEvent event) {

        for (TransMessage msg : event.getMsgList()) {
            /* 通过消息id查询到消息中心中的记录 */
            List<Message> msgList = MessageCenter.getInstance()
                    .queryMessageByData(msg.getMsgid(), null);
            if (msgList != null && !msgList.isEmpty()) {

                // Only handle states 1, 2 and 3 mark records as read; any other state leaves them
                // unchanged.
                if (msg.getHandleState() == 1 || msg.getHandleState() == 3
                        || msg.getHandleState() == 2) {
                    // 设置消息已读
                    for (Message me : msgList) {
                        // Records whose unread count is already zero are skipped, so repeated
                        // events do not mark them again.
                        if (me.getUnReadCount() > 0) {
                            MessageCenter.getInstance()
                                    .setReadByMessageId(me.getId(), true);
                        }
                    }
                }
            }
        }
    }
}
