/*
 * Reacts to cloud space notices from the message centre. handleCloudSpaceSysMsg fetches the stored
 * channel message by msgId and hands it to doHandleSysMsg, then releases it with tryGiveupMsg.
 * doHandleSysMsg turns it into a CloudSysMsg and acts on it: for a known type it opens the cloud
 * space frame (action 1) or shows the detail text (action 2). showCloudSpace ignores its arguments
 * and just opens the frame.
 */
package com.dordenia.app.setting.action;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.setting.constants.CloudSpaceSysMsgType;
import com.dordenia.app.setting.util.CloudSpaceUtils;
import com.dordenia.framework.cloud.sysmsg.data.CloudSysMsg;
import com.dordenia.platform.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class CloudSpaceActionProvider {
    /**
     * 处理系统消息
     *
     * @param data maybe null
     */
    public void handleCloudSpaceSysMsg(Object[] data) {
        // The message centre hands data[0] (a JSONObject) and data[1] (the notice id, a String). A
        // wrong element type throws in the cast, and the catch below swallows it, so the call does
        // nothing.
        if( data != null && data.length > 1 ) {
            try {
                JSONObject param = (JSONObject) data[0];
                String msgId = param.optString("msgId");
                String noticeId = (String) data[1];
                // An empty msgId or noticeId does nothing. If getMsg throws, the catch skips
                // tryGiveupMsg too.
                if( !StringUtils.isEmpty(msgId) && !StringUtils.isEmpty(noticeId) ) {
                    doHandleSysMsg(CloudSpaceUtils.getMsg(msgId));
                    CloudSpaceUtils.tryGiveupMsg(msgId);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * When no stored message is found, this falls back to opening the cloud space frame. A type
     * code outside the enum (byValue returns null, e.g. 1002007) or an action other than 1 or 2
     * does nothing.
     */
    private void doHandleSysMsg(DordeniaChannelMessage dordeniaMsg) {
        if( dordeniaMsg != null ) {
            try {
                CloudSysMsg msg = new CloudSysMsg(dordeniaMsg.getMsgid(), dordeniaMsg.getSubject(), dordeniaMsg.getBody(), dordeniaMsg.getSendTime(), dordeniaMsg.getReceiveTime());
                CloudSpaceSysMsgType msgType = CloudSpaceSysMsgType.byValue(msg.getBody().getType());
                if (msgType != null) {
                    if (msg.getBody().getAction() == 1) {
                        CloudSpaceUtils.openCloudSpaceFrame(null);
                    } else if ((msg.getBody().getAction() == 2)) {
                        // An empty detail string shows no frame.
                        String message = msg.getBody().getDataDetail().toString();
                        if( !StringUtils.isEmpty(message) ) {
                            CloudSpaceUtils.showSysMsgDetailFrame(message);
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else {
            CloudSpaceUtils.openCloudSpaceFrame(null);
        }
    }

    public void showCloudSpace(Object[] data) {
        CloudSpaceUtils.openCloudSpaceFrame(null);
    }
}
