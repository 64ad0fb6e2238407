/*
 * Turns channel events into message-center notices and alert frames. Receive progress notices are
 * collected per account in an instance map and reported as one summary when receiving ends.
 * Autosaved messages get a single notice, and each send result gives a notice on success or an
 * alert on failure. Two static sets are shared by all instances: message ids marked for resend,
 * which get an extra success alert when sent, and accounts about to be deleted, whose receive
 * notices are dropped. Each notice goes through toMsgCenter, which attaches a JSON command that
 * locates the message or the account's inbox.
 */
package com.dordenia.app.channel.tomsgcenter;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ChannelEvent;
import com.dordenia.app.channel.data.event.ChannelListener;
import com.dordenia.app.channel.data.event.ReceiveNotify;
import com.dordenia.app.channel.data.event.SendNotify;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.channel.model.ChannelContactHelper;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.app.channel.util.MessageHelper;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelToMsgCenter implements ChannelListener{

	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * Ids added by addResend; an id leaves the set after its send either succeeds, once the
	 * success alert is shown, or fails.
	 */
	private static Set<String> resendMsgIds = Collections.synchronizedSet(new HashSet<>());
	/**
	 * addNotify discards the pending receive notices of accounts in this set; this class never
	 * removes entries from it.
	 */
	private static Set<String> willDelAccount = Collections.synchronizedSet(new HashSet<>());
	/**
	 * Keyed by account id. Each list holds in-progress receive notices until the batch is
	 * summarized or dropped.
	 */
	private Map<String, List<ReceiveNotify>> receiveNotifys = Collections.synchronizedMap(new HashMap<>());
	
	public static void addWillDelAccount(String accountId){
		willDelAccount.add(accountId);
	}
	
	/**
	 * Collects receive progress notifications per account and sends a summary once receiving is done.
	 */
	private synchronized void addNotify(ReceiveNotify notify){
		// Start notices carry no count and are ignored.
		if(notify.getNotifyType() == ReceiveNotify.NOTIFY_TYPE_START){
			return;
		}
		if(willDelAccount.contains(notify.getAccount().getId())){
			receiveNotifys.remove(notify.getAccount().getId());
			return;
		}
		// A batch of exactly one message is announced with its sender and subject; the stored list
		// is left unchanged.
		if(notify.getTotalNum().intValue() == 1 && notify.getCurrentNum() == 1){
			notifyOne(notify.getMsg(), notify.getAccount());
		}else if(notify.getTotalNum().intValue() == notify.getCurrentNum() && notify.getTotalNum().intValue() > 1){
			notifyMore(notify.getCurrentNum(), notify.getAccount());
			receiveNotifys.remove(notify.getAccount().getId());
		}else if(notify.getTotalNum().intValue() < 0){
			List<ReceiveNotify> notifys = receiveNotifys.get(notify.getAccount().getId());
			if(notifys != null && !notifys.isEmpty()){
				int i = notifys.size() - 1;
				// The newest stored notice with a positive count is summarized, and the list is
				// then cleared.
				while(i >= 0){
					ReceiveNotify oldNotify = notifys.get(i);
					if(oldNotify.getCurrentNum() <= 0){
						i--;
						continue;
					}
					if(oldNotify.getCurrentNum() == 1){
						notifyOne(oldNotify.getMsg(), notify.getAccount());
					}else{
						notifyMore(oldNotify.getCurrentNum(), notify.getAccount());
					}
					break;
				}
				receiveNotifys.remove(notify.getAccount().getId());
				return;
			}
		}else{
			// Intermediate notices, for example current 1 and 2 of a total of 3, are stored for
			// later.
			List<ReceiveNotify> notifys = receiveNotifys.get(notify.getAccount().getId());
			if(notifys == null){
				notifys = new ArrayList<>();
				receiveNotifys.put(notify.getAccount().getId(), notifys);
			}
			notifys.add(notify);
		}
	}
	
	private void notifyOne(ComMessage msg, UserAccount account){
		// Without a message no notice is sent. The sender's name comes from the contacts when the
		// address is found there, otherwise from the name part of the sender string.
		if(msg == null){
			return;
		}
		String notifyTitle = msg.getSubject();
		String contactName = "";
		String addr = ChannelMailUtil.extractAddress(MessageHelper.getFrom(msg));
		OContactItem item = ChannelCache.getClassSingle(ChannelContactHelper.class).getItmeFromContacts(addr);
		if(item != null){
			contactName = item.getName();
		}else{
			contactName = ChannelMailUtil.extractName(MessageHelper.getFrom(msg));
		}
		String notifyContent = String.format(adapterUtil.getLocalString("Channel_ReceiceMsg_One"), contactName);
		toMsgCenter(notifyTitle, notifyContent, account, msg, 1);
	}
	
	private void notifyMore(int num, UserAccount account){
		// The summary carries no message, so the locate command gets a null msgid and subject and
		// the count num.
		String notifuTitle = adapterUtil.getLocalString("Channel_ReceiceMsg_More_Title");
		String notifyContent = String.format(adapterUtil.getLocalString("Channel_ReceiceMsg_More"),
				Integer.valueOf(num));
		toMsgCenter(notifuTitle, notifyContent, account, null, num);
	}
	
	public void dataChange(ChannelEvent ce){
		// Only the receive, autosave and send event ids are handled; the Receive-Alert account
		// setting must be "1" for receive and autosave notices.
		if(ce.getEventID() == ChannelEvent.MSG_RECEIVE){
			ReceiveNotify notify = (ReceiveNotify) ce.getData();
			if(notify.getAccount().getConfig().get("Receive-Alert").equals("1")){
				addNotify(notify);
			}else if(receiveNotifys.containsKey(notify.getAccount().getId())){
				// With alerts turned off, any partly collected batch for the account is discarded
				// so that a later batch starts empty.
				receiveNotifys.remove(notify.getAccount().getId());
			}
			return;
		}
		if(ce.getEventID() == ChannelEvent.MSG_AUTOSAVE){
			ReceiveNotify notify = (ReceiveNotify) ce.getData();
			if(notify.getAccount().getConfig().get("Receive-Alert").equals("1")){
				ComMessage msg = notify.getMsg();
				String notifyTitle = msg.getSubject();
				String contactName = "";
				String addr = ChannelMailUtil.extractAddress(MessageHelper.getFrom(msg));
				OContactItem item = ChannelCache.getClassSingle(ChannelContactHelper.class).getItmeFromContacts(addr);
				if(item != null){
					contactName = item.getName();
				}else{
					contactName = ChannelMailUtil.extractName(MessageHelper.getFrom(msg));
				}
				// Uses the same sender lookup as notifyOne and appends a localized autosave
				// suffix.
				String notifyContent = String.format(adapterUtil.getLocalString("Channel_ReceiceMsg_One"), contactName)
						+ adapterUtil.getLocalString("Channel_ReceiceMsg_AutoSave");
				toMsgCenter(notifyTitle, notifyContent, notify.getAccount(), msg, 1);
			}
			return;
		}
		if(ce.getEventID() == ChannelEvent.MSG_SEND){
			SendNotify notify = (SendNotify) ce.getData();
			if(notify.getNotifyType() == SendNotify.SUCCESS){
				ComMessage msg = notify.getMsg();
				String notifyTitle = msg.getSubject();
				boolean isFeedback = checkIsFeedback(msg);
				String notifyContent = isFeedback ? adapterUtil.getLocalString("Channel_NewMsg_NotifyTitle5")
						: adapterUtil.getLocalString("Channel_NewMsg_NotifyTitle6");
				toMsgCenter(notifyTitle, notifyContent, notify.getAccount(), msg, 1);
				// Only messages marked through addResend get the extra alert naming the account;
				// the id is then removed so the alert appears once.
				if(resendMsgIds.contains(msg.getMessageId())){
					String content = String.format(adapterUtil.getLocalString("Channel_ResendMsg_Success"),
							notify.getAccount().getAccount());
					OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null,
							content, OConfirmFrame.ConfirmType.OK);
					alertdialog.getMsg().setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
					ChannelShowUtil.showFrameInApp(alertdialog);
					resendMsgIds.remove(msg.getMessageId());
				}
			}else if(notify.getNotifyType() == SendNotify.FAILED){
				// A failed send ends any pending resend for the message.
				resendMsgIds.remove(notify.getMsg().getMessageId());
				List<UserAccount> accounts = ChannelProcessor.getAccounts();
				// With zero or one account there is no other account to resend from, so only an
				// information alert is shown.
				if(accounts.size() < 2){
					String subject = notify.getMsg().getSubject();
					if(subject == null || subject.isEmpty()){
						subject = adapterUtil.getLocalString("Channel_Msg_NoSubject");
					}
					// Long subjects are shortened for the alert; for example, a 45-character
					// subject becomes its first 30 characters plus "...".
					if(subject.length() > 30){
						subject = subject.substring(0, 30) + "...";
					}
					String msgType = checkIsFeedback(notify.getMsg())
							? adapterUtil.getLocalString("Channel_SendMsg_Type_Feedback")
							: adapterUtil.getLocalString("Channel_SendMsg_Type_Normal");
					String content = String.format(adapterUtil.getLocalString("Channel_SendMsg_Failed_Trashed"),
							msgType, subject, notify.getAccount().getAccount(), getExceptionStr(notify.getException()));
					OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null,
							content, OConfirmFrame.ConfirmType.INFORMATION);
					alertdialog.getMsg().setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
					ChannelShowUtil.showFrameInApp(alertdialog);
				}else{
					// with several accounts the user may resend from another one
					SendFailedAlert sendFailedAlert = new SendFailedAlert();
					sendFailedAlert.setSendNotify(notify);
					sendFailedAlert.refresh();
					ChannelShowUtil.showFrameInApp(sendFailedAlert);
				}
			}
		}
	}
	
	public static String getFeedBackAddr(){
		String supportEmail = "support@vendor.example";
		// A configured SupportEmail parameter replaces the built-in default address.
		ParamConfig config = ParamConfigService.getInstance().getParamConfig("SupportEmail");
		if(config != null){
			supportEmail = config.getValue();
		}
		// The result has the form name<address>, and checkIsFeedback looks for this exact string
		// among the recipients.
		return ChannelMailUtil.extractName(supportEmail) + "<" + supportEmail + ">";
	}
	
	/**
	 * The notice's command runs the locateMessage action, which opens the app on the message (with
	 * count 1) or on the account's inbox.
	 */
	private void toMsgCenter(String notifyTitle, String notifyContent, UserAccount account, ComMessage msg, int count){
		try{
			// Source, module, group, destination, business type and policy types are the same
			// fixed values for every channel notice.
			Message message = new Message();
			message.setSource("OriChannel");
			message.setModuleId("System");
			message.setGroupId(4);
			message.setTitle(notifyTitle);
			message.setContent(notifyContent);
			message.setDestination("System");
			message.setBizType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			JSONObject command = new JSONObject();
			command.put("appname", "OriChannel");
			JSONObject locate = new JSONObject();
			locate.put("account", account.getAccount());
			locate.put("count", count);
			locate.put("msgid", msg == null ? null : msg.getMessageId());
			locate.put("subject", msg == null ? null : msg.getSubject());
			// The locate object is stored as a JSON string inside the params array, not as a
			// nested object.
			command.put("params", new JSONArray().put(locate.toString()));
			command.put("action", "locateMessage");
			command.put("openflag", false);
			message.setCommand(command.toString());
			MessageCenter.getInstance().sendMessage(message);
		}catch(Exception e){
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
	}
	
	/**
	 * Maps a send exception to a localized, user-readable reason.
	 */
	public static String getExceptionStr(Exception ex){
		if(ex == null){
			return adapterUtil.getLocalString("Channel_Send_Error_Content");
		}
		// Matching uses the exception's toString text, so either the class name or the message
		// text decides the case.
		String retmsg = ex.toString();
		if(retmsg.contains("UnknownHostException")){
			return adapterUtil.getLocalString("Channel_Send_Error_Content_NetWork");
		}
		// Socket timeouts and any text containing IOException map to the server error, which takes
		// priority over an authentication match. For example, text with only
		// AuthenticationFailedException gives the password error, and any other text gives the
		// generic error.
		if(!retmsg.contains("SocketTimeoutException") && !retmsg.contains("IOException")){
			if(retmsg.contains("AuthenticationFailedException")){
				return adapterUtil.getLocalString("Channel_Send_Error_Content_PassErr");
			}
			return adapterUtil.getLocalString("Channel_Send_Error_Content");
		}
		return adapterUtil.getLocalString("Channel_Send_Error_Content_ServerErr");
	}
	
	/**
	 * Marks a message so that its next successful send also shows a success alert.
	 */
	public static synchronized void addResend(String messageid){
		resendMsgIds.add(messageid);
	}
	
	public static boolean checkIsFeedback(ComMessage msg){
		// A message counts as feedback only when its subject contains the localized feedback tip
		// and its recipients include the address from getFeedBackAddr; a null or empty subject is
		// never feedback.
		if(msg.getSubject() != null && !msg.getSubject().isEmpty()
				&& msg.getSubject().contains(adapterUtil.getLocalString("Channel_Feedback_Tip"))
				&& MessageHelper.getTos(msg).contains(getFeedBackAddr())){
			return true;
		}
		return false;
	}

}
