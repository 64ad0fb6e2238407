/*
 * Shares messages stored in the cloud, picked from a message list frame, with chosen contacts.
 * startShare checks that the network is reachable and that a cloud user is signed in, then opens a
 * share frame whose cancel button is rewired to start sharing. actionPerformed hands a
 * CloudShareJob to a thread pool. The job fetches each message, rebuilds it for the current sender
 * and the selected receivers, sends it with an optional comment, and writes the joined success and
 * failure subjects into the ShareModel. shareComplete then fires the completion event and returns
 * the list frame to its list pane. The one model made in the constructor is read by the UI thread
 * and by the job.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo;

import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.cloud.share.ShareController;
import com.dordenia.app.timeflow.cloud.share.ShareFrame;
import com.dordenia.app.timeflow.cloud.share.ShareModel;
import com.dordenia.app.timeflow.cloud.share.ShareModelChangeEvent;
import com.dordenia.app.timeflow.cloud.share.SharePanel;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class CloudInfoShareController extends ShareController implements ActionListener {
	
	private Logger logger = OriLog.getLogger(this.getClass());
	private ShareModel model;
	private SharePanel page;
	/**
	 * Replaced on every startShare call, so actionPerformed and close always act on the most
	 * recently opened frame.
	 */
	private ShareFrame shareFrame;
	private UIAdapterUtil adapterUtil=UIAdapterUtil.getInstance();
	private MessageListFrame messageListFrame;
	
	public CloudInfoShareController(MessageListFrame messageListFrame){
		this.messageListFrame=messageListFrame;
		// Every share frame this controller opens is built on this same model instance.
		this.model=new ShareModel(true);
	}
	
	@Override
	public void startShare() {
		boolean canShare=true;
		
		// The network is checked before the cloud user; if it fails, a warning alert is shown and
		// no share frame is created.
		canShare=NetWorkManager.isInternetReachable();
		if(canShare==false){
			showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"),OConfirmFrame.ConfirmType.WARN);	
			return;
		}
		DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
		if (cloudUser==null) {
			canShare=false;
		}
		if (canShare==false) {
			CloudUtils.showNoCloudIdAlert(messageListFrame);
		} else {
			// Always true here, since the else branch is only reached when canShare is true.
			if (canShare) {
				shareFrame = new ShareFrame(model, this);
				shareFrame.setFrameClass(this.messageListFrame.getFrameClass());
				shareFrame.setFrameIcon(this.messageListFrame.getFrameIcon());
				setPage(shareFrame.getSharePanel());
				
				// The OK button is hidden and the cancel button carries the "DoShare" command, so
				// that button is the one that starts sharing.
				shareFrame.getBtnOk().setVisible(false);
				shareFrame.getBtnCancel().setActionCommand("DoShare");
				shareFrame.getBtnClose().setActionCommand("CloseShareFrame");
				shareFrame.getBtnCancel().addActionListener(this);
				shareFrame.getBtnClose().addActionListener(this);
				shareFrame.open();
				shareFrame.lockFrame(messageListFrame);
			}
		}
	}
	
	private void showAlertFrame( String msg, OConfirmFrame.ConfirmType type) {
		OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, type) {
		};
		alertdialog.open();
		alertdialog.lockFrame(messageListFrame);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("DoShare")) {
				
				// If the panel's value is false, nothing happens and no job is queued.
				if(shareFrame.getSharePanel().getValue()){
					// The waiting tip is set before the START event fires, so listeners reading
					// the model see it. Join way 2 is later written into each message's presrc.
					model.setReturnmsg(adapterUtil.getLocalString("TimeFlow_Share_Tip_Waiting"));
					model.fireShareModelChanged(new ShareModelChangeEvent(ShareModelChangeEvent.START, this));
					model.setJoinWay(2);
					// Sending runs off the event thread; closing the frame does not stop a job
					// already queued.
					FixedThreadPool.getInstance().execute(new CloudShareJob());
				}
		}else if(e.getActionCommand().equals("CloseShareFrame")){
			shareFrame.close();
		}
	}
	
	/**
	 * The job to share the selected messages
	 * 
	 */
	class CloudShareJob implements Runnable{
		
		@Override
		public void run() {
			// An empty list sends nothing, leaves both tips empty, skips usage records and still
			// calls shareComplete.
			List<String> msgIdList = model.getMsgIdList();
			boolean sendRet = false;
			boolean anySent = false;
			StringBuilder sucTitle=new StringBuilder();
			StringBuilder failTitle=new StringBuilder();
			for(int i=0;i<msgIdList.size();i++){
				try{
					// Reset for each message so the catch block can tell whether this message had
					// already been sent when the exception happened.
					sendRet = false;
					String msgId = msgIdList.get(i);
					TransMessage message = CloudUtils.getTransMessageFromCloud(msgId);//从云端取记录
					TransMessage sendMsg = new TransMessage();//组织发送的消息对象
					String shareNote = model.getShareNote();
					
					DordeniaCloudUser cloudUser=CloudUserManageService.getInstance().getCurrentUser();
					
					sendMsg.setSubject(message.getSubject());
					sendMsg.setChannel("timeflow");
					sendMsg.setSenderId(cloudUser.getUserId());//发送人为当前云用户
					JSONObject senderObj = new JSONObject();
					senderObj.put(cloudUser.getUserId(), cloudUser.getFullName());
					sendMsg.setSender(senderObj);
					
					// Built once per message from the whole contact list, so every message goes to
					// the same receivers.
					JSONObject receiverObj = CloudUtils.getCloudAddressFromContactItem(model.getListContact());
					sendMsg.setReceiverId(receiverObj.optString("id"));
					sendMsg.setReceiver(receiverObj.optJSONObject("name"));
					//获取body中需要修改的属性
					JSONObject body = message.getBody();
						
					if (body.optJSONObject("data") != null) {
						JSONObject data = body.optJSONObject("data");
						data.put("id", data.optString("id"));
						String type = data.optString("type");
						if (CloudUtils.isTodo(type) && data.optJSONObject("cycle") == null) {
							JSONObject cycle = new JSONObject();
							cycle.put("cycleid", 1);
							cycle.put("cycleendtime", 0);
							data.put("cycle", cycle);
						}
						
						String userId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
						// An existing non-empty origin is kept, so a re-shared item keeps its
						// first author, while presrc below is always overwritten with the current
						// sharer and join way.
						if (data.optJSONObject("origin") == null || data.optJSONObject("origin").length() <= 0) {
							JSONObject origin = new JSONObject();
							//没有来源时以当前用户为来源
							origin.put("userid", userId);	
							data.put("origin", origin);
						}
						
						JSONObject presrc = new JSONObject();
						presrc.put("way", model.getJoinWay());
						presrc.put("userid", userId);
						data.put("presrc", presrc);
						//目前版本1
						if (body.optJSONObject("version") == null) {
							JSONObject version = new JSONObject();
							version.put("cur", 1);
							version.put("min", 1);
							body.put("version", version);
						}
					}

					sendMsg.setBody(body);
					sendMsg.setDescription(shareNote);
					String id = CloudUtils.sendTransMessage(sendMsg);
					// sendRet holds this message's result. anySent records whether any message
					// was shared, and decides whether usage records are added.
					sendRet = id!=null&&!id.isEmpty();//返回id为空表示失败
					anySent = anySent || sendRet;
					
					//分享有评论则发送评论
					if (sendRet&& shareNote != null&&!shareNote.trim().isEmpty() ) {
						CommuMessage commuMessage = getCommentMessage(sendMsg, shareNote);
						CommuService.getInstance().sendMessage(commuMessage);
					}
					logger.info("cloudinfo shared ret : " + id);
					if(sendRet){
						// Subjects are joined with commas; for example, if A and B succeed and C
						// fails, sucTitle is "A,B" and failTitle is "C".
						if(sucTitle.toString()!=null&&!sucTitle.toString().isEmpty()){
							sucTitle.append(",").append(sendMsg.getSubject());
						}else{
							sucTitle.append(sendMsg.getSubject());
						}
					}else{
						if(failTitle.toString()!=null&&!failTitle.toString().isEmpty()){
							failTitle.append(",").append(sendMsg.getSubject());
						}else{
							failTitle.append(sendMsg.getSubject());
						}
					}
						
				}catch(Exception ex){
					logger.error(OriLog.logStack(ex));
					if(!sendRet){
						if(failTitle.length()>0){
							failTitle.append(",");
						}
						// On an exception the message id is listed instead of a subject, because
						// the subject may never have been read.
						failTitle.append(msgIdList.get(i));
					}
				}
			}
			
			// Both tips are set before shareComplete fires COMPLETED, so listeners see the final
			// results.
			getModel().setSharedSucTip(sucTitle.toString());
			getModel().setSharedFailTip(failTitle.toString());
			// Usage is recorded once per contact, however many messages succeeded.
			if(anySent){
				addUsageRecordToContact(true);
			}
			// Runs on the pool thread, so the completion event and backToListPane are called from
			// it.
			shareComplete();
			
		}
		/**
		 * 组织评论
		 * @param channelMessage
		 * @param shareNote
		 */
		private CommuMessage getCommentMessage(TransMessage channelMessage, String shareNote) {
			// Wraps the share note as {"data": note} for the comment message, using the shared
			// message's receivers and current cloud user as sender.
			CommuMessage message = new CommuMessage();
			CommuMessageContent content = new CommuMessageContent();
			JSONObject data = new JSONObject();
			try {
				data.put("data", shareNote);
			} catch (JSONException ex) {
				logger.error(OriLog.logStack(ex));
			}	
			content.setBody(data);
			message.setContent(content);
			
			String receiverIds = channelMessage.getReceiverId();
			if (receiverIds != null) {
				receiverIds = receiverIds.replaceAll(";", ",");
			}
			message.setReceivers(receiverIds);
			message.setVisitType(2);
			
			String userId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
			message.setSender(userId);
			
			// The subject id is the origin user id and data id joined by "_", for example "u1" and
			// "42" give "u1_42". This relies on body.data holding an origin, which run adds
			// whenever data exists.
			JSONObject origin = channelMessage.getBody().optJSONObject("data").optJSONObject("origin");
			String uId = origin.optString("userid");
			String dId = channelMessage.getBody().optJSONObject("data").optString("id");
			message.setSubjectId(uId + "_" + dId);
			
			message.setBsnType(3);
			message.setDataType("text/plain");
			return message;
		}
		
		private void addUsageRecordToContact(boolean isCloudShare) {
			// The whole loop is inside one try, so an exception for one contact stops the records
			// for the remaining contacts.
			try {
				// The name comes from the PIPS user service, not the cloud user service that the
				// sender id comes from.
				String cydowuser = PipsUserManageService.getInstance().getCurrentUser().getFullName();
				List<OContactItem> listContact = model.getListContact();
				for (int i = 0; i < listContact.size(); i++) {
					String infoId = null;
					OContactItem contactItem = listContact.get(i);
					// Contacts without a contact id are skipped silently; those without an info id
					// are logged and skipped.
					if (contactItem.getContactId() == null || contactItem.getContactId().isEmpty()) {
						continue;
					}
					if (contactItem.getContact() != null)
						infoId = contactItem.getContact().getInfoId();
					if (infoId == null || infoId.isEmpty()) {
						logger.error("add usagerecord to contact " + contactItem.getContact() + " failed,infoId is " + infoId);
						continue;
					}
					UseRecord userecord = new UseRecord();
					userecord.setDestpersonname(cydowuser);
					// run always passes true, so here only the cloud share syscall type is used.
					if (isCloudShare) {
						userecord.setSyscall(SysCallType.SYSTEM_2_CLOUD_SHARE_INFO);
					} else {
						userecord.setSyscall(SysCallType.SYSTEM_1_EMAIL_SHARE_INFO);
					}
					userecord.setLabeltime(new Date());
					userecord.setUseFormat(0);

					OISEditorProcessor.addIsLocalRecord(infoId, userecord);
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
	


	/**
	 * @desc ：发送分享完成的提醒
	 */
	@Override
	public void shareComplete() {
		model.fireShareModelChanged(new ShareModelChangeEvent(ShareModelChangeEvent.COMPLETED, this));
		this.messageListFrame.backToListPane();
	}

	/**
	 * @return the page
	 */
	@Override
	public SharePanel getPage() {
		return page;
	}
	/**
	 * @param page the page to set
	 */
	@Override
	public void setPage(SharePanel page) {
		this.page = page;
	}
	/**
	 * @return the shareFrame
	 */
	@Override
	public ShareFrame getShareFrame() {
		return shareFrame;
	}
	/**
	 * @param shareFrame the shareFrame to set
	 */
	@Override
	public void setShareFrame(ShareFrame shareFrame) {
		this.shareFrame = shareFrame;
	}
	

	/**
	 * @return the adapterUtil
	 */
	@Override
	public UIAdapterUtil getAdapterUtil() {
		return adapterUtil;
	}

	/**
	 * @param adapterUtil the adapterUtil to set
	 */
	@Override
	public void setAdapterUtil(UIAdapterUtil adapterUtil) {
		// The replacement util supplies the localized strings used by later alerts and tips.
		this.adapterUtil = adapterUtil;
	}

	@Override
	public ShareModel getModel() {
		return model;
	}


}
