/*
 * Turns cloud system messages about cloud space into message center notifications. init registers
 * the handler with CloudSysMsgManager, and msgChanged forwards events with id 1 to notifyRecvMsg.
 * notifyRecvMsg builds a Message with a title, text content and a JSON command that points back to
 * the OriSetting app, then sends it. For the six types kept in onlyOneNoticeMap the notice reuses
 * a fixed id, so a new notice replaces the previous one of that type instead of piling up.
 */
package com.dordenia.app.setting.msgcenter;

import com.dordenia.app.setting.constants.CloudSpaceSysMsgType;
import com.dordenia.app.setting.util.CloudSpaceUtils;
import com.dordenia.framework.cloud.sysmsg.CloudSysMsgManager;
import com.dordenia.framework.cloud.sysmsg.data.CloudSysMsg;
import com.dordenia.framework.cloud.sysmsg.event.CloudSysMsgEvent;
import com.dordenia.framework.cloud.sysmsg.event.CloudSysMsgListener;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CloudSpaceSysMsgHandler implements CloudSysMsgListener {

  private static Logger logger = OriLog
      .getLogger(CloudSpaceSysMsgHandler.class);

  /**
   * Maps each type that may have at most one live notice to the fixed message id used for it.
   */
  private Map<CloudSpaceSysMsgType, String> onlyOneNoticeMap = new HashMap<>();

  public CloudSpaceSysMsgHandler() {
    onlyOneNoticeMap = new HashMap<>();
    onlyOneNoticeMap
        .put(CloudSpaceSysMsgType.SPACE_BUY_SUCCESS, "61b43b03cae27616d1aa4c64");
    onlyOneNoticeMap
        .put(CloudSpaceSysMsgType.SPACE_WILL_EXPIRE, "61b43bcdcae27616d1aa4c65");
    onlyOneNoticeMap
        .put(CloudSpaceSysMsgType.SPACE_EXPIRED, "61b43bcdcae27616d1aa4c66");
    onlyOneNoticeMap
        .put(CloudSpaceSysMsgType.SPACE_AUTO_RENEW_FAILED, "61b43bcdcae27616d1aa4c67");
    onlyOneNoticeMap
        .put(CloudSpaceSysMsgType.SPACE_WILL_CLEAR, "61b43bcdcae27616d1aa4c68");
    onlyOneNoticeMap
        .put(CloudSpaceSysMsgType.SPACE_CLEARED, "61b43bcdcae27616d1aa4c69");
  }

  public void init() {
    // Nothing is received until this is called; the constructor does not register the handler.
    CloudSysMsgManager.getInstance().addMsgListener(1002000, this);
  }

  @Override
  public void msgChanged(CloudSysMsgEvent event) {
    // Only events with id 1 are handled, and their data is cast to CloudSysMsg.
    if (event.getId() == 1) {
      CloudSysMsg cloudSysMsg = (CloudSysMsg) event.getData();
      notifyRecvMsg(cloudSysMsg);
    }
  }

  /**
   * Synchronized so the query, delete and send for a replaced notice cannot interleave between two
   * incoming messages.
   */
  public synchronized void notifyRecvMsg(CloudSysMsg sysMsg) {
    try {

      Message message = new Message();
      // 设置消息来源及时间
      message.setCreatetime(sysMsg.getReceiveTime());
      message.setSource("CloudSpace");
      // 设置消息源的模块id
      message.setModuleId("CloudSpace");
      // 设置消息组号
      message.setGroupId(5);
      // 设置消息通知的接收目标
      message.setDestination("System");

      // 设置消息主体数据类型
      message.setDataType(0);
      // 设置广播策略
      message.getBroadcastPolicy().setType(0);

      // 设置消息通知用户的策略
      message.getNotifyUserPolicy().setType(2);
      // A null or empty subject falls back to the default title string.
      message.setTitle(
          StringUtils.isEmpty(sysMsg.getSubject()) ? UIAdapterUtil.getInstance()
              .getGlobalString("SysMessage_Title_Def") : sysMsg.getSubject());
      // 设置消息主体
      if (sysMsg.getBody().getDataType().equals("text/plain")) {
        // Reached only for text/plain bodies; any other body type gets the not-supported text
        // instead.
        message.setContent(sysMsg.getBody().getData());
      } else {
        message.setContent(UIAdapterUtil.getInstance()
            .getGlobalString("SysMessage_Content_NotSupport"));
      }

      JSONObject command = new JSONObject();

      JSONArray params = new JSONArray();
      JSONObject param = new JSONObject();
      param.put("msgId", sysMsg.getMsgid());
      params.put(param);
      command.put("appname", "OriSetting");
      command.put("params", params);
      command.put("action", "handleCloudSpaceSysMsg");
      command.put("openflag", false);
      // The command takes the form {appname: OriSetting, params: [{msgId: id}], action:
      // handleCloudSpaceSysMsg, openflag: false}; the replacement branch below reads msgId back
      // from this shape.
      message.setCommand(command.toString());

      // 一些限时通知
      CloudSpaceSysMsgType msgType = CloudSpaceSysMsgType
          .byValue(sysMsg.getBody().getType());
      // A type that is not in the map, including null, gets a fresh global id and is never
      // replaced.
      if (onlyOneNoticeMap.containsKey(msgType)) {
        String onlyNoticeId = onlyOneNoticeMap.get(msgType);
        List<Message> queryMessage = MessageCenter.getInstance()
            .queryMessage("id='" + onlyNoticeId + "'");
        if (queryMessage != null && !queryMessage.isEmpty()) {
          // 在列表中放弃之前的通知
          try {
            JSONObject lastCommand = new JSONObject(queryMessage.get(0).getCommand());
            // The old notice's msgId goes to tryGiveupMsg first; if parsing or giving up fails,
            // the error is logged and the old message is still deleted.
            String msgId = lastCommand.optJSONArray("params").optJSONObject(0).optString("msgId");
            CloudSpaceUtils.tryGiveupMsg(msgId);
          } catch (Exception e) {
            logger.error("try giveup msg.", e);
          }
          MessageCenter.getInstance().deleteMessageById(onlyNoticeId);
        }
        message.setId(onlyNoticeId);
      } else {
        message.setId(DataStoreUtil.createGlobalID());
      }

      MessageCenter.getInstance().sendMessage(message);

    } catch (Exception ex) {
      // Any failure while building or sending is logged, and the message is not sent.
      logger.error(OriLog.logStack(ex));
    }

  }

}
