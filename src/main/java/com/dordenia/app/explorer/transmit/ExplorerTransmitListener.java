/*
 * Receives transmit events, keeps only messages whose body action is "share", and turns each one
 * into a message-center notification. The notification carries the sender's name as its title and
 * the shared item's localtitle as JSON content. It also carries a command that lets the explorer
 * open the original message by its id. MessageCenterAccessor renders these under the same
 * receive-share business type, and getInstance hands out one shared listener.
 */
package com.dordenia.app.explorer.transmit;

import com.dordenia.app.explorer.data.constant.ExplorerConstants;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.event.TransmitEvent;
import com.dordenia.framework.transmit.event.TransmitListener;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExplorerTransmitListener implements TransmitListener {

    private Logger logger = OriLog.getLogger(ExplorerTransmitListener.class);

    /** 
     * 单例
     */
    private static ExplorerTransmitListener inst = null;

    /**
     * 单例获取方法
     * @return
     */
    public synchronized static ExplorerTransmitListener getInstance() {
        // Lazy creation is guarded by the synchronized method, so concurrent callers get the same
        // instance.
        if (inst == null) {
            inst = new ExplorerTransmitListener();
        }

        return inst;
    }
    
    @Override
    public void transMessageReceived(TransmitEvent event) {
        List<TransMessage> list = event.getMsgList();
        
        List<TransMessage> newMsgList = new ArrayList<>();
        for(int i = 0;i < list.size() ; i++) {
        		JSONObject body = list.get(i).getBody();
	        // Messages without a body or with any other action are skipped, so only sharing
	        // messages are forwarded.
	        if (body != null) {
	        		String action = body.optString("action");
	        		
	        		if ("share".equals(action)) {
	        			newMsgList.add(list.get(i));;
	        		}
	        }
        }
        

       if(!newMsgList.isEmpty()) {
    	    
    	    for(TransMessage transMessage : newMsgList) {
    	    		notifyMCForReceiveMsg(transMessage);
    	    }
       }
    }
    
    /**
     * 通知
     * @param transMessage
     */
    public void notifyMCForReceiveMsg(TransMessage transMessage)
    {
        try
        {
            Message message = new Message();
            message.setSource("OriExplorer");// 消息来源信息
            message.setDestination("System");// 消息目标信息
            message.setModuleId("OriExplorer");// 模块ID信息
            message.setGroupId(3);//事件类型id
            message.setBizType(ExplorerConstants.MSGCENTER_BTYPE_RECEIVE_SHARE);//业务类型id
            //标题先放发送者用户名
            message.setTitle(transMessage.getSender().optString(transMessage.getSenderId(),""));
            JSONObject body = transMessage.getBody();
            JSONObject content = new JSONObject();
            Object data = body.opt("data");
            // Only localtitle is copied from data, and only when data is a JSON object; otherwise
            // the content is an empty JSON object.
            if(data != null && data instanceof JSONObject) {
            		content.put("localtitle",((JSONObject)data).opt("localtitle"));
            }
            message.setContent(content.toString());
            message.setDeletable(false);// 是否可删除
            
            JSONObject command = new JSONObject();
            
            JSONArray params = new JSONArray();
            // The parameters are the flag false followed by the message id, passed along with the
            // openNewMessage action.
            params.put(false);
            params.put(transMessage.getMsgid());
            command.put("params", params);
            command.put("appname", "OriExplorer");
            command.put("action", "openNewMessage");
            command.put("openflag", false);

            message.setCommand(command.toString());
            message.setDataType(0);
            
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);
            
            //消息发送时间
            message.setCreatetime(transMessage.getReceiveTime());
            
            MessageCenter.getInstance().sendMessage(message);
        }
        catch (Exception e)
        {
            // A failure while building or sending is logged here, so one bad message does not stop
            // the loop over the others.
            logger.error(OriLog.logStack(e));
        }
    }

}
