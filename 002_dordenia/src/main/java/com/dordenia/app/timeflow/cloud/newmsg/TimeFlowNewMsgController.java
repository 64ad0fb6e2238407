/*
 * Coordinates the new-message flow. It holds the model, a new-message frame registered as the
 * model's listener, and a reusable no-message alert. handleNewMsg adds incoming messages to the
 * model and shows the frame only while the main view is selected. loadAllNewMsgs refills the model
 * from local storage on a shared thread pool and then marks the controller as fully loaded. Frame
 * work is queued with SwingUtilities.invokeLater, and clear drops the view, model and frame
 * references.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class TimeFlowNewMsgController {
	
	private static final Logger logger=OriLog.getLogger(TimeFlowNewMsgController.class);
	
	private TimeFlowView mainFrame;
	
	private TimeFlowNewMsgFrame newMsgFrame;
	
	private TimeFlowNewMsgModel newMsgModel;
	
	private boolean hasLoadedAllNewMsgs;
	
	private OAlertFrame noMessageFrame;
	
	private UIAdapterUtil adapterUtil;
	
	public TimeFlowNewMsgController(TimeFlowView aMainFrame, TimeFlowNewMsgModel aNewMsgModel){
	    
		mainFrame=aMainFrame;
		newMsgModel=aNewMsgModel;
		
	    adapterUtil=UIAdapterUtil.getInstance();
	    
	    newMsgFrame=new TimeFlowNewMsgFrame(newMsgModel);
	    
	    newMsgFrame.setFrameIcon(mainFrame.getFrameIcon());
	    newMsgFrame.setFrameClass(mainFrame.getFrameClass());
	    
	    noMessageFrame=new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"),
	            "TimeFlowFrame", adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_Tip_NoMsg"),
	            OConfirmFrame.ConfirmType.WARN);
	    
	    // Registering the frame as a listener lets model changes reach it.
	    newMsgModel.addTimeFlowNewMsgModelListener(newMsgFrame);
		
		// Stays false until a LoadAllNewMsgJob completes without an exception.
		hasLoadedAllNewMsgs=false;//未加载确认
	}
	
	//当有新消息到达时, 首先会调用这个方法
	//1. 先把消息加入到消息列表
	//2. 再让界面显示新信息
	public void handleNewMsg(List<DordeniaChannelMessage> msgList){
	    
		// The model is updated on the calling thread before the UI task is queued.
		newMsgModel.addMessageList(msgList);
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// When the main view is not selected, the messages stay in the model for a later
				// showNewMsgFrame call.
				if(!mainFrame.isSelected()){//只有主界面被选中时才显示新消息界面
					return;
				}
				showNewMsgFrame();	
			}
		});
	}
	
	//显示新消息界面, 没有新消息时显示无消息提示
	public void showNewMsgFrame(){
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				if(newMsgModel.getMsgCount()==0){
					// This condition reduces to "not visible and not iconified". A hidden,
					// non-minimised alert is opened and locked to the main view; a visible or
					// minimised one is only activated.
					if(!noMessageFrame.isVisible()&&(noMessageFrame.isVisible()||!noMessageFrame.isIcon())){
						noMessageFrame.open();
						noMessageFrame.lockFrame(mainFrame);
					}else{
						noMessageFrame.active();
					}
					
				}else{
					if(!newMsgFrame.isVisible()&&(newMsgFrame.isVisible()||!newMsgFrame.isIcon())){//界面不可见且不是最小化时, 则显示.
						// The frame is loaded with the current message before it is opened.
						newMsgFrame.showNewMessage();
						newMsgFrame.open();
						newMsgFrame.lockFrame(mainFrame);
					}else{
						newMsgFrame.active();//界面可见, 或最小化时, 则激活.
					}
				}
			}
		});
	}
	
	//在后台线程中加载所有本地的新消息
	public void loadAllNewMsgs(boolean showNewMsg){
		// Runs on the shared FixedThreadPool. showNewMsg decides whether the frame is shown once
		// loading ends.
		FixedThreadPool.getInstance().execute(new LoadAllNewMsgJob(showNewMsg));
	}
	
	//判断当前内存中消息列表是否加载了全部的消息
	public boolean hasLoadedAllNewMsgs(){
		return this.hasLoadedAllNewMsgs;
	}
	
	//释放持有的引用
	public void clear(){
	    mainFrame=null;
	    newMsgModel=null;
	    newMsgFrame=null;
	}
	
	class LoadAllNewMsgJob implements Runnable{
                
	    boolean showNewMsg;
	    
		public LoadAllNewMsgJob(boolean aShowNewMsg){
		    this.showNewMsg=aShowNewMsg;
		}
		
		@Override
		public void run() {
			try {
				// The model is cleared first, so a reload replaces the messages already added by
				// handleNewMsg instead of appending to them.
				newMsgModel.clear();
				
				List<DordeniaChannelMessage> list =CloudUtils.queryCyChnlMessageFromLocal();
				handleMsgList(list);
				if(!list.isEmpty()){
					newMsgModel.addMessageList(list);
				}
				
				if(showNewMsg){
				    // showNewMsgFrame queues its own event-thread task, so it can be called from
				    // this pool thread.
				    showNewMsgFrame();
				}
				
				// If any earlier step throws, this line is skipped: the flag stays false and the
				// stack is logged.
				hasLoadedAllNewMsgs=true;
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
		
		//对列表中的云消息进行预处理
		//1. 如果Level不为0, 则删除该消息.
		private void handleMsgList(List<DordeniaChannelMessage> list){
		    for(int i=0; i<list.size(); i++){
		        DordeniaChannelMessage msg=list.get(i);
		        int level=msg.getLevel();
		        if(level!=0){
		            // i is decremented after the removal so the element shifted into slot i is
		            // checked next. For example, with levels [1,1,0], i=0 removes the first 1 and
		            // returns to 0, removes the second 1, and then keeps the 0.
		            list.remove(i--);//不显示其他Level的消息
		        }
		    }
		}
	}
}
