/*
 * Turns channel events into desktop message-center entries and alert dialogs. dataChange is the
 * entry point for every event. Receive notices go through addNotify, which caches progress notices
 * per account id and passes one notice to notifyRecv when a batch ends or fails. Auto-save notices
 * go straight to toMsgCenter, and send results open success or failure dialogs. toMsgCenter builds
 * the Message whose bizType (3 or 4) MessageCenterAccessor later reads to lay out the entry. The
 * static resend and will-delete sets are shared by all instances and filled through addResend and
 * addWillDelAccount.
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
import com.dordenia.app.channel.main.contact.ChannelContactHelper;
import com.dordenia.app.channel.processor.ChannelProcessor;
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Timer;

public class ChannelToMsgCenter implements ChannelListener {

	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Message ids queued through addResend. A successful send of one of these shows the
	 * resend-success alert and drops the id; a failed send drops it without that alert.
	 */
	private static Set<String> resendMsgIds = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Account ids whose receive notices addNotify discards. No method removes entries, so once an
	 * account is added its notices stay ignored.
	 */
	private static Set<String> willDelAccount = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Per-account list of in-progress receive notices, kept until the batch completes, fails, or
	 * alerts are turned off for the account. It belongs to each instance, unlike the static sets.
	 */
	private Map<String, List<ReceiveNotify>> receiveNotifys = Collections.synchronizedMap(new HashMap<String, List<ReceiveNotify>>());

	public static void addWillDelAccount(String accountId) {
		willDelAccount.add(accountId);
	}

	/**
	 * Synchronized so that the get-then-put on a per-account list cannot race, because the
	 * synchronized map alone does not make that pair atomic. Example: with totalNum 5, notices
	 * with currentNum 1 to 4 are cached. The notice with currentNum 5 is then reported with count
	 * 5, and the list is cleared.
	 */
	private synchronized void addNotify(ReceiveNotify notify) {
		// 开始收取通知，不理会
		if (notify.getNotifyType() == ReceiveNotify.NOTIFY_TYPE_START) {
			return;
		}

		// 如果是将要删除账号的收取的通知，可以忽略掉
		if (willDelAccount.contains(notify.getAccount().getId())) {
			receiveNotifys.remove(notify.getAccount().getId());
			return;
		}

		// 如果收取的邮件全部完毕或只收到了一封邮件，则通知缓存通知内数据
		if (notify.getTotalNum() == 1 && notify.getCurrentNum() == 1) {
			notifyRecv(notify);
		} else if (notify.getTotalNum() == notify.getCurrentNum() && notify.getTotalNum() > 1) {
			notifyRecv(notify);
			receiveNotifys.remove(notify.getAccount().getId());
		}
		else if (notify.getTotalNum() < 0) { // 收取邮件时发生错误
			// 查询此邮箱账号之前通知的,最后一个为实际邮件数量的通知
			List<ReceiveNotify> notifys = receiveNotifys.get(notify.getAccount().getId());
			if (notifys == null || notifys.isEmpty()) {
				return;
			}
			// Scans backward for the latest cached notice with a positive currentNum. For example,
			// cached counts 1, 2, 3 before the failure report count 3.
			for (int i = notifys.size() - 1; i >= 0; i--) {
				ReceiveNotify oldNotify = notifys.get(i);
				if (oldNotify.getCurrentNum() <= 0) {
					continue;
				}
				else {
					if (oldNotify.getCurrentNum() == 1) {
						notifyRecv(oldNotify);
					} else {
						notifyRecv(oldNotify);
					}
					break;
				}
			}
			receiveNotifys.remove(notify.getAccount().getId());
			return;
		}
		else {
			// 缓存通知
			List<ReceiveNotify> notifys = receiveNotifys.get(notify.getAccount().getId());
			if (notifys == null) {
				notifys = new ArrayList<ReceiveNotify>();
				receiveNotifys.put(notify.getAccount().getId(), notifys);
			}
			notifys.add(notify);
		}
	}

	/**
	 * Builds the JSON content for a bizType 3 entry: account id, account name and count. When only
	 * one mail arrived, it also adds message id, subject and sender. The sender is the
	 * contact-book name for the From address, falling back to the name part of the From header.
	 * JSON errors are swallowed, so a partly filled object can still be sent.
	 */
	private void notifyRecv(ReceiveNotify notify) {
		JSONObject contentJson = new JSONObject();
		int count = notify.getCurrentNum();
		if (count < 1) {
			return;
		}
		// A one-mail entry needs the message for its summary and received date, so it is dropped
		// without one.
		if (count == 1 && notify.getMsg() == null) {
			return;
		}

		try {
			contentJson.put("accountid", notify.getAccount().getId());
			contentJson.put("account", notify.getAccount().getAccount());
			contentJson.put("count", count);
			if (count == 1) {// 如果只有一条邮件，在内容里添加些摘要信息
				if (notify.getMsg() != null) {
					contentJson.put("msgid", notify.getMsg().getMessageId());
				}
				contentJson.put("subject", notify.getMsg().getSubject());
				String contactName = "";
				String addr = ChannelMailUtil.extractAddress(MessageHelper.getFrom(notify.getMsg()));
				OContactItem item = ChannelCache.getClassSingle(ChannelContactHelper.class).getItmeFromContacts(addr);
				if (item != null) {
					contactName = item.getName();
				} else {
					contactName = ChannelMailUtil.extractName(MessageHelper.getFrom(notify.getMsg()));
				}
				contentJson.put("from", contactName);
			}
		} catch (Exception e) {
		}

		// Multi-mail entries carry no creation time; single-mail entries use the message's
		// received date.
		toMsgCenter(3, "new messages", contentJson.toString(), false, count > 1 ? null : notify.getMsg().getReceivedDate());
	}

	@Override
	public void dataChange(ChannelEvent ce) {
		// Only MSG_RECEIVE, MSG_AUTOSAVE and MSG_SEND are handled; other event ids fall through
		// untouched.
		if (ce.getEventID() == ChannelEvent.MSG_RECEIVE) {
			ReceiveNotify notify = (ReceiveNotify) ce.getData();
			// Alerts are on only when the account config has Receive-Alert set to "1". Turning
			// them off also drops any cached progress, so a later batch starts fresh.
			if (notify.getAccount().getConfig().get("Receive-Alert").equals("1")) {
				addNotify(notify);
			} else {
				if (receiveNotifys.containsKey(notify.getAccount().getId())) {
					receiveNotifys.remove(notify.getAccount().getId());
				}
			}
		}

		else if (ce.getEventID() == ChannelEvent.MSG_AUTOSAVE) {
			// Auto-saved mail is always reported as a single-mail bizType 4 entry, with the same
			// summary fields notifyRecv builds for one mail.
			ReceiveNotify notify = (ReceiveNotify) ce.getData();
			if (notify.getAccount().getConfig().get("Receive-Alert").equals("1")) {
				ComMessage msg = notify.getMsg();
				String contactName = "";
				String addr = ChannelMailUtil.extractAddress(MessageHelper.getFrom(msg));
				OContactItem item = ChannelCache.getClassSingle(ChannelContactHelper.class).getItmeFromContacts(addr);
				if (item != null) {
					contactName = item.getName();
				} else {
					contactName = ChannelMailUtil.extractName(MessageHelper.getFrom(msg));
				}
				JSONObject contentJson = new JSONObject();
				try {
					contentJson.put("accountid", notify.getAccount().getId());
					contentJson.put("account", notify.getAccount().getAccount());
					contentJson.put("msgid", msg.getMessageId());
					contentJson.put("subject", msg.getSubject());
					contentJson.put("from", contactName);
					contentJson.put("count", 1);
				} catch (Exception e) {
				}
				toMsgCenter(4, "todo auto save", contentJson.toString(), false, notify.getMsg().getReceivedDate());
			}
		}

		else if (ce.getEventID() == ChannelEvent.MSG_SEND) {
			SendNotify notify = (SendNotify) ce.getData();
			// 发送成功通知
			if (notify.getNotifyType() == SendNotify.SUCCESS) {
				ComMessage msg = notify.getMsg();
				// The resend check comes first, so a resent feedback mail shows the resend alert
				// rather than the feedback one.
				if (resendMsgIds.contains(msg.getMessageId())) {
					String content = String.format(adapterUtil.getLocalString("Channel_ResendMsg_Success"), notify.getAccount()
							.getAccount());
					OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null, content,
							OConfirmFrame.ConfirmType.OK);
					alertdialog.getMsg().setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
					ChannelShowUtil.showFrameInApp(alertdialog);
					resendMsgIds.remove(msg.getMessageId());
				}
				// 反馈意见发送成功后弹出提示框, 2秒后自动关闭
				else if (checkIsFeedback(msg)) {
					String content = "<html>" + adapterUtil.getLocalString("Channel_SendResult_Feedback_Success") + "<br>"
							+ adapterUtil.getLocalString("Channel_SendResult_Feedback_Success_Tip") + "</html>";
					final OAlertFrame alertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null, content,
							OConfirmFrame.ConfirmType.OK);
					alertFrame.setSupportHTML(true);
					alertFrame.getMsg().setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
					ChannelShowUtil.showFrameInFrame(alertFrame, null, false);
					// The Swing Timer fires on the event thread after 2000 ms. The listener stops
					// the timer itself, so the alert is closed only once.
					Timer timer = new Timer(2000, new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							Timer temp = (Timer) e.getSource();
							temp.stop();
							alertFrame.close();
						}
					});
					timer.start();
				}
			}
			// 发送失败通知
			else if (notify.getNotifyType() == SendNotify.FAILED) {
				// The id is removed first, so a later success for the same id does not count as a
				// resend.
				resendMsgIds.remove(notify.getMsg().getMessageId());
				boolean isFeedback = checkIsFeedback(notify.getMsg());
				List<UserAccount> accounts = ChannelProcessor.getAccounts();
				// 用户只有一个邮箱时,不需要选择是否转发
				if (accounts.size() < 2) {
					String subject = notify.getMsg().getSubject();
					if (subject == null || subject.isEmpty()) {
						subject = adapterUtil.getLocalString("Channel_Msg_NoSubject");
					}
					// Long subjects are cut to 30 characters plus "...". A 45-character subject
					// shows its first 30 characters, then the ellipsis.
					if (subject.length() > 30) {
						subject = subject.substring(0, 30) + "...";
					}

					String content = "";
					if (isFeedback) {
						content = String.format(adapterUtil.getLocalString("Channel_SendResult_Feedback_Fail"),
								getExceptionStr(notify.getException()));
					} else {
						String msgType = adapterUtil.getLocalString("Channel_SendMsg_Type_Normal");
						content = String.format(adapterUtil.getLocalString("Channel_SendMsg_Failed_Trashed"), msgType, subject, notify
								.getAccount().getAccount(), getExceptionStr(notify.getException()));
					}
					OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null, content,
							OConfirmFrame.ConfirmType.WARN);
					alertdialog.getMsg().setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
					ChannelShowUtil.showFrameInApp(alertdialog);
				} else {
					// The notify is set before refresh. Feedback failures open in a frame of their
					// own instead of inside the app.
					SendFailedAlert sendFailedAlert = new SendFailedAlert();
					sendFailedAlert.setSendNotify(notify);
					sendFailedAlert.refresh();
					if (isFeedback) {
						ChannelShowUtil.showFrameInFrame(sendFailedAlert, null, false);
					} else {
						ChannelShowUtil.showFrameInApp(sendFailedAlert);
					}
				}
			}
		}
	}

	/**
	 * Returns "Name<address>" built from the SupportEmail parameter, or from a built-in default
	 * when that parameter is absent. checkIsFeedback looks for this exact string in the recipient
	 * list.
	 */
	public static String getFeedBackAddr() {
		String supportEmail = "support@mail.example";
		ParamConfig config = ParamConfigService.getInstance().getParamConfig("SupportEmail");
		if (config != null) {
			supportEmail = config.getValue();
		}
		return ChannelMailUtil.extractName(supportEmail) + "<" + supportEmail + ">";
	}

	/**
	 * Wraps the content in a message-center Message from OriChannel to System. groupId 5 marks
	 * feedback, which MessageCenterAccessor uses to skip the content background; every call in
	 * this class passes false, so the group is 4. The command's params repeat the same JSON
	 * content for the locateMessage action. Failures are logged, not thrown.
	 */
	private void toMsgCenter(int bizType, String notifyTitle, String notifyContent, boolean isFeedback, Date createTime) {
		try {
			Message message = new Message();
			message.setCreatetime(createTime);
			message.setModuleId("OriChannel");
			message.setGroupId(isFeedback ? 5 : 4);
			message.setBizType(bizType);
			message.setSource("OriChannel");
			message.setDestination("System");
			message.setDataType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			message.setTitle(notifyTitle);
			message.setContent(notifyContent);

			JSONObject command = new JSONObject();
			JSONArray params = new JSONArray();
			params.put(notifyContent);
			command.put("appname", "OriChannel");
			command.put("params", params);
			command.put("action", "locateMessage");
			command.put("openflag", false);

			message.setCommand(command.toString());
			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception e) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
	}

	/**
	 * Maps a send exception to a localized reason by searching its toString(), which holds the
	 * class name and message. Checks run in order and the first match wins. A null or unmatched
	 * exception gets the generic text.
	 */
	public static String getExceptionStr(Exception ex) {
		if (ex == null) {
			return adapterUtil.getLocalString("Channel_Send_Error_Content");
		}
		String retmsg = ex.toString();
		if (retmsg.contains("UnknownHostException")) {
			return adapterUtil.getLocalString("Channel_Send_Error_Content_NetWork");
		} else if (retmsg.contains("SocketTimeoutException") || retmsg.contains("IOException")) { // 连接邮箱服务器超时
			return adapterUtil.getLocalString("Channel_Send_Error_Content_ServerErr");
		} else if (retmsg.contains("AuthenticationFailedException")) {
			return adapterUtil.getLocalString("Channel_Send_Error_Content_PassErr");
		} else {
			return adapterUtil.getLocalString("Channel_Send_Error_Content");
		}
	}

	/**
	 * Marks a message id so that its next successful send shows the resend-success alert.
	 */
	public synchronized static void addResend(String messageid) {
		resendMsgIds.add(messageid);
	}

	/**
	 * A mail counts as feedback only if its subject contains the localized feedback tip and its To
	 * list contains the getFeedBackAddr string. A null or empty subject is never feedback.
	 */
	public static boolean checkIsFeedback(ComMessage msg) {
		if (msg.getSubject() == null || msg.getSubject().isEmpty()) {
			return false;
		} else {
			if (msg.getSubject().contains(adapterUtil.getLocalString("Channel_Feedback_Tip"))
					&& MessageHelper.getTos(msg).contains(getFeedBackAddr())) {
				return true;
			}
		}
		return false;
	}
}
