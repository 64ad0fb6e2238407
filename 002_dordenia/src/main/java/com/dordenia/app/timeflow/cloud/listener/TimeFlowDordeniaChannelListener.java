/*
 * Filters incoming channel messages down to those whose body action is "share", tells the mobile
 * client how many there are, and passes them to the TimeFlowNewMsgController registered through
 * the setter. getInstance creates one shared instance lazily, so every caller sees the same
 * controller link.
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
     * Set by the first getInstance call and returned on every later call.
     */
    private static TimeFlowDordeniaChannelListener inst = null;
    
    //只有一个TimeFlowNewMsgController对象与该监听器进行关联, 该变量即持有
    //TimeFlowNewMsgController对象的句柄, 通过句柄调用TimeFlowNewMsgController的相关方法
    private TimeFlowNewMsgController timeFlowNewMsgController;
    
    /**
     * Synchronized so that two threads making the first call at the same time cannot each build
     * their own instance.
     */
    public static synchronized TimeFlowDordeniaChannelListener getInstance(){
        
        if(inst==null){
            inst=new TimeFlowDordeniaChannelListener();
        }
        
        return inst;
    }

    @Override
    public void messageNotify(DordeniaChannelEvent cce) {
        List<DordeniaChannelMessage> list=cce.getMsgList();
        
        List<DordeniaChannelMessage> newMsgList=new ArrayList<DordeniaChannelMessage>();
        
        for(int i=0; i<list.size(); i++){
            JSONObject body=list.get(i).getBody();
            // Messages with a null body are skipped and never counted.
            if(body!=null){
                String action=body.optString("action");
                if(action.equals("share")){//只需处理action为share的消息
                    newMsgList.add(list.get(i));
                }
            }
        }
        
        //如果发现有新的消息, 则通知mobile client有新消息.
        if(!newMsgList.isEmpty()){
            // Only the count is sent. For example, if 3 messages arrive and 2 have action "share",
            // the value 2 is sent.
            CloudUtils.notifyMCForReceiveMsg(newMsgList.size());
        }
        
        //绑定有监听器的TimeFlowNewMsgController对象将处理该消息显示到newMsgFrame上
        //当持有该监听器的TimeFlowNewMsgController对象存在时, 则可以处理接收到的消息.
        if(timeFlowNewMsgController!=null){
            // The controller is called even when newMsgList is empty. If no controller is
            // registered, the messages are dropped after the count notice.
            timeFlowNewMsgController.handleNewMsg(newMsgList);
        }
    }

    /**
     * @return the timeFlowNewMsgController
     */
    public TimeFlowNewMsgController getTimeFlowNewMsgController() {
        return timeFlowNewMsgController;
    }

    /**
     * @param timeFlowNewMsgController the timeFlowNewMsgController to set
     */
    public void setTimeFlowNewMsgController(TimeFlowNewMsgController timeFlowNewMsgController) {
        // Passing null unregisters the controller, and messageNotify checks for null before using
        // it.
        this.timeFlowNewMsgController = timeFlowNewMsgController;
    }
    
    
}
