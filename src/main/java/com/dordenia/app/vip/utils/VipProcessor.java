/*
 * Looks up one locally stored channel message by id through a bus service call and returns the
 * first match, or null when nothing matches or any step throws.
 */
package com.dordenia.app.vip.utils;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class VipProcessor {
    private static final Logger logger = OriLog.getLogger(VipProcessor.class);

    private UIAdapterUtil adapterUtil;

    public VipProcessor() {
        adapterUtil = UIAdapterUtil.getInstance();
    }

    public static DordeniaChannelMessage getMsg(String msgId) {
        try {
            JSONObject Info = new JSONObject();
            // 转义单引号，避免拼接条件被篡改
            String safeMsgId = msgId == null ? null : msgId.replace("'", "''");
            Info.put("condition", "transtype=1 and msgid='" + safeMsgId + "'");

            JSONArray array = (JSONArray) Service.execute("OriChannelService.queryCyChnlMessageFromLocal", Info, true);
            ArrayList list = array.getList();
            // Extra matches are ignored; a null service result or a failed cast is caught below
            // and also yields null.
            if (list.isEmpty()) {
                return null;
            }
            DordeniaChannelMessage message = (DordeniaChannelMessage) list.get(0);
            return message;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
}
