/*
 * Receives channel events and passes on only the messages whose JSON body has action "share",
 * forwarding each one to CloudUtils.notifyMCForReceiveMsg in arrival order. Messages with another
 * action or with no body are dropped. One shared instance is handed out by getInstance.
 */
package com.dordenia.app.timeflow.cloud.listener;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.event.DordeniaChannelEvent;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TimeFlowDordeniaChannelListener implements DordeniaChannelListener{

	private Logger logger =OriLog.getLogger(TimeFlowDordeniaChannelListener.class);	
	private static TimeFlowDordeniaChannelListener inst=null;// singleton
	
	/**
	 * getInstance
	 * @return the shared listener instance
	 */
	public static synchronized TimeFlowDordeniaChannelListener getInstance(){		
		// Creation is lazy and happens under the class lock, so concurrent first calls still end
		// up with the same instance.
		if(inst==null){
			inst= new TimeFlowDordeniaChannelListener();
		}		
		return inst;
	}	
	
	// forwards received "share" messages to the message center
	@Override
	public void messageNotify(DordeniaChannelEvent cce) {
		List<DordeniaChannelMessage> list = cce.getMsgList();		
		// Matching messages are first collected into a separate list and forwarded afterwards, so
		// the event's own list is only read.
		List<DordeniaChannelMessage> newMsgList = new ArrayList<DordeniaChannelMessage>();
		for(int i=0; i< list.size(); i++){
			JSONObject body = (list.get(i)).getBody();			
			if(body!=null){
				String action = body.optString("action");				
				if(action.equals("share")) {
					newMsgList.add(list.get(i));
				}					
			}
		}
		
		if(!newMsgList.isEmpty()){			
			for(DordeniaChannelMessage message: newMsgList){
				CloudUtils.notifyMCForReceiveMsg(message);
			}
		}		
	}
	
	
}
