/*
 * Runs the share flow for cloud messages opened from a message list frame. startShare checks
 * internet reachability and a signed-in cloud user, then opens a ShareFrame on the ShareModel this
 * controller owns. The frame's cancel button is given the "DoShare" command and its close button
 * "CloseShareFrame". DoShare posts a waiting message to the model and queues a CloudShareJob on
 * the thread pool. The job re-sends each selected message to the model's contacts, records usage
 * on those contacts, and ends in shareComplete, which fires a completion event and returns the
 * list frame to its list pane.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.cloud.share.ShareFrame;
import com.dordenia.app.timeflow.cloud.share.ShareModel;
import com.dordenia.app.timeflow.cloud.share.ShareModelChangeEvent;
import com.dordenia.app.timeflow.cloud.share.SharePanel;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class CloudInfoShareController implements ActionListener {

	private Logger logger = OriLog.getLogger(getClass());
	
	private ShareModel model;
	
	private SharePanel page;
	
	private ShareFrame shareFrame;
	
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	private MessageListFrame messageListFrame;
	
	public CloudInfoShareController(MessageListFrame messageListFrame) {
		this.messageListFrame = messageListFrame;
		// One model is created per controller and is reused by every frame that startShare opens.
		model = new ShareModel(true);
	}
	
	public void startShare() {
		boolean canShare = true;
		// The initial true is overwritten; network reachability is the first gate.
		canShare = NetWorkUtils.isInternetReachable();
		if(!canShare) {
			showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"), OConfirmFrame.ConfirmType.INFORMATION);
			return;						
		}
		
		DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
		if(cloudUser == null) {
			canShare = false;
		}
		if(!canShare) {
			CloudUtils.showNoCloudIdAlert(messageListFrame);
			return;
		}
		
		// Both failing cases have already returned, so this block always runs when reached.
		if(canShare) {
			shareFrame = new ShareFrame(model);
			shareFrame.setFrameClass(messageListFrame.getFrameClass());
			shareFrame.setFrameIcon(messageListFrame.getFrameIcon());
			setPage(shareFrame.getSharePanel());
			
			// The OK button is hidden, and the cancel button carries the "DoShare" command
			// instead.
			shareFrame.getBtnOk().setVisible(false);
			shareFrame.getBtnCancel().setActionCommand("DoShare");
			shareFrame.getBtnClose().setActionCommand("CloseShareFrame");
			// Listeners are attached to the new frame on each startShare, since each call builds a
			// fresh ShareFrame.
			shareFrame.getBtnCancel().addActionListener(this);
			shareFrame.getBtnClose().addActionListener(this);			
			shareFrame.open();
			shareFrame.lockFrame(messageListFrame);
		}
	}
	
	private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
		OAlertFrame alertdialog = new OAlertFrame(
				adapterUtil.getGlobalString("Global_Title_Alert"),
				"TimeFlowFrame",
				msg, type){};
		alertdialog.open();
		alertdialog.lockFrame(messageListFrame);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("DoShare")) {
			//执行分享
			if(shareFrame.getSharePanel().getValue()) {
				model.setReturnmsg(adapterUtil.getLocalString("TimeFlow_Share_Tip_Waiting"));
				// Event code -1 signals the waiting state; shareComplete later fires code 1.
				model.fireShareModelChanged(new ShareModelChangeEvent(-1, this));
				
				// The sends run on a pool thread rather than the event thread, so shareComplete is
				// also called from that pool thread.
				FixedThreadPool.getInstance().execute(new CloudShareJob());
			}
			
		} else if(e.getActionCommand().equals("CloseShareFrame")) {
			shareFrame.close();
		}
	}
	
	public void shareComplete() {
		model.fireShareModelChanged(new ShareModelChangeEvent(1, this));
		messageListFrame.backToListPane();
	}

	public SharePanel getPage() {
		return page;
	}

	public void setPage(SharePanel page) {
		this.page = page;
	}

	public ShareFrame getShareFrame() {
		return shareFrame;
	}

	public void setShareFrame(ShareFrame shareFrame) {
		this.shareFrame = shareFrame;
	}

	public UIAdapterUtil getAdapterUtil() {
		return adapterUtil;
	}

	public void setAdapterUtil(UIAdapterUtil adapterUtil) {
		this.adapterUtil = adapterUtil;
	}

	public ShareModel getModel() {
		return model;
	}

	class CloudShareJob implements Runnable {

		@Override
		public void run() {
			List<String> msgIdList = model.getMsgIdList();
			boolean sucShare = false;
			// Each id is handled in its own try block, so a failed message is logged and the loop
			// moves on. sucShare becomes true once any iteration finishes without throwing, even
			// when the send returned no id.
			for(int i = 0; i < msgIdList.size(); i++) {
				try {
					String msgId = msgIdList.get(i);
					DordeniaChannelMessage message = CloudUtils.getCyChnlMessageFromCloud(msgId);
					DordeniaChannelMessage sendMsg = new DordeniaChannelMessage();
					String shareNote = model.getShareNote();
					DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
					sendMsg.setSubject(message.getSubject());
					sendMsg.setChannel("timeflow");
					sendMsg.setSenderId(cloudUser.getUserId());
					JSONObject senderObj = new JSONObject();
					senderObj.put(cloudUser.getUserId(), cloudUser.getFullName());
					sendMsg.setSender(senderObj);

					// Receiver ids and names are built from the whole contact list, so every
					// message goes to the same receivers.
					JSONObject receiverObj = CloudUtils.getCloudAddressFromContactItem(model.getListContact());
					sendMsg.setReceiverId(receiverObj.optString("id"));
					sendMsg.setReceiver(receiverObj.optJSONObject("name"));
					JSONObject body = message.getBody();
					// The copy gets a new global id in its data object, so it does not reuse the
					// original's id. When the body has no data object, the id is left unchanged.
					String newId = DataStoreUtil.createGlobalID();
					if(body.optJSONObject("data") != null) {
						body.optJSONObject("data").put("id", newId);
					}
					sendMsg.setBody(body);
					sendMsg.setDescription(shareNote);
					String id = CloudUtils.sendCychnlMessage(sendMsg);
					boolean sendRet = (id != null && !id.isEmpty());
					logger.info("cloudinfo shared ret : " + id);
					//发送系统消息
					CloudUtils.notifyMCForShare(message, sendRet);
					
					sucShare = true;
				} catch(Exception ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
			
			if(sucShare) {
				addUsageRecordToContact();
			}
			
			// This runs whether or not any send succeeded, so the waiting state always ends.
			shareComplete();
		}
		
		/**
		 * A usage record is added only for contacts with a non-empty contact id and info id.
		 * Contacts with an id but no info id are logged as errors. One try block wraps the loop,
		 * so an exception stops the remaining contacts.
		 */
		private void addUsageRecordToContact() {
			try {
				String cydowuser = PipsUserManageService.getInstance().getCurrentUser().getFullName();
				List<OContactItem> listContact = model.getListContact();
				for(int i = 0; i < listContact.size(); i++) {
					String infoId = null;
					OContactItem contactItem = listContact.get(i);
					if(contactItem.getContactId() != null && !contactItem.getContactId().isEmpty()) {
						if(contactItem.getContact() != null)
							infoId = contactItem.getContact().getInfoId();
						if(infoId != null && !infoId.isEmpty()) {
							UseRecord userecord = new UseRecord();
							userecord.setDestpersonname(cydowuser);
							userecord.setSyscall(AssignType.SYSTEM);
							userecord.setLabeltime(new Date());
							userecord.setUseFormat(0);
							OISEditorProcessor.addIsLocalRecord(infoId, userecord);
						} else {
							logger.error("add usagerecord to contact " + contactItem.getContact() + " failed,infoId is " + infoId);
						}
					}
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}

		}
		
	}
}
