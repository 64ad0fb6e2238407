/*
 * Each public handler takes a bus request, unwraps its "request" object and passes the values to
 * one core manager singleton, and every handler does this through call so the reply format and
 * error handling stay the same everywhere. The small helpers list, account and message pull typed
 * values out of that object, and list accepts either a JSONArray or a plain List. Some handlers
 * ignore what the manager gives back and report true instead, so success for them only means no
 * exception was thrown. The cloud-message handlers near the end reach DordeniaChannelManager
 * through cyChnl rather than the core managers.
 */
package com.dordenia.app.channel.service;

import com.dordenia.app.channel.core.AppPropertyManager;
import com.dordenia.app.channel.core.ChannelManager;
import com.dordenia.app.channel.core.ContactManager;
import com.dordenia.app.channel.core.MessageManager;
import com.dordenia.app.channel.core.MessageTransManager;
import com.dordenia.app.channel.core.UserAccountManager;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.AppProperty;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.cychnl.DordeniaChannelManager;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ChannelListener;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.app.channel.notify.ChannelNotifyManager;
import com.dordenia.app.channel.toinfo.ChnlInfoShareHelper;
import com.dordenia.app.channel.upgrade.ChannelDataUpgrader;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.List;

/**
 * The bus service "OriChannelService" of the mail app: each operation reads its parameters from
 * the request's "request" object (the keys the processors put) and hands on to the core managers;
 * the answer goes to "result" with returncode 1, a failure to returncode -3 with its message.
 */
public class OriChannelService extends ServiceListenerBase {

	public OriChannelService() {
		// The name matches the "OriChannelService." prefix that ChannelProcessor puts before each
		// operation in its Service.execute calls.
		super("OriChannelService", "OriChannelService");
	}

	/**
	 * One operation body. Since it may throw any exception and call catches them all, the handlers
	 * need no try blocks of their own.
	 */
	private interface Op {
		Object run(JSONObject data) throws Exception;
	}

	private void call(JSONObject response, JSONObject request, Op op) {
		try {
			// If optJSONObject gives null, an empty JSONObject is used below, so a lambda never
			// receives null and reads only absent values instead.
			JSONObject data = request.optJSONObject("request");
			Object result = op.run(data == null ? new JSONObject() : data);
			// The result is written before the returncode, so on success both keys are set, and on
			// failure result stays unset.
			response.put("result", result);
			response.put("returncode", 1);
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			// String.valueOf turns a null exception message into the text "null", so returnmsg is
			// always present on failure.
			response.put("returncode", -3);
			response.put("returnmsg", String.valueOf(e.getMessage()));
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(JSONObject data, String key) {
		// A JSONArray is unwrapped through getList. Any other value, a null included, goes through
		// the unchecked cast: null stays null, a List passes, and anything else throws
		// ClassCastException, which call reports as returncode -3.
		Object value = data.opt(key);
		if (value instanceof JSONArray) {
			return ((JSONArray) value).getList();
		}
		return (List<T>) value;
	}

	private static UserAccount account(JSONObject data) {
		// A value under "account" that is not a UserAccount throws ClassCastException here, which
		// call turns into returncode -3.
		return (UserAccount) data.opt("account");
	}

	private static ComMessage message(JSONObject data) {
		return (ComMessage) data.opt("message");
	}

	public void initService(JSONObject response, JSONObject request) {
		// The poller start gives no result to forward, so the reply reports true once initPollers
		// returns.
		call(response, request, d -> { MessageTransManager.getInstance().initPollers(); return true; });
	}

	public void getChannelDefs(JSONObject response, JSONObject request) {
		call(response, request, d -> ChannelManager.getInstance().getChannelDefs());
	}

	public void saveChannelDef(JSONObject response, JSONObject request) {
		call(response, request, d -> ChannelManager.getInstance().saveChannelDef((ChannelDef) d.opt("channelDef")));
	}

	public void getAccounts(JSONObject response, JSONObject request) {
		call(response, request, d -> UserAccountManager.getInstance().getAccounts());
	}

	public void getDufaultAccount(JSONObject response, JSONObject request) {
		call(response, request, d -> UserAccountManager.getInstance().getDufaultAccount());
	}

	public void addAccount(JSONObject response, JSONObject request) {
		call(response, request, d -> UserAccountManager.getInstance().addAcc(account(d)));
	}

	public void updateAccount(JSONObject response, JSONObject request) {
		call(response, request, d -> UserAccountManager.getInstance().updateAcc(account(d)));
	}

	public void delAccount(JSONObject response, JSONObject request) {
		call(response, request, d -> UserAccountManager.getInstance().delAcc(account(d)));
	}

	public void connectTest(JSONObject response, JSONObject request) {
		call(response, request, d -> UserAccountManager.getInstance().connectTest(account(d)));
	}

	public void accountPoll(JSONObject response, JSONObject request) {
		call(response, request, d -> { MessageTransManager.getInstance().poll(account(d)); return true; });
	}

	public void cancelPoll(JSONObject response, JSONObject request) {
		call(response, request, d -> { MessageTransManager.getInstance().cancelPoll(account(d)); return true; });
	}

	public void addChannelListener(JSONObject response, JSONObject request) {
		call(response, request, d -> ChannelNotifyManager.getInstance().addChannelListener((ChannelListener) d.opt("listener")));
	}

	public void removeChannelListener(JSONObject response, JSONObject request) {
		call(response, request, d -> ChannelNotifyManager.getInstance().removeChannelListener((ChannelListener) d.opt("listener")));
	}

	public void countMsgForUserAcc(JSONObject response, JSONObject request) {
		call(response, request, d -> MessageManager.getInstance().countMsgForUserAcc(list(d, "msgStatuses")));
	}

	public void countMsgForStatus(JSONObject response, JSONObject request) {
		call(response, request, d -> MessageManager.getInstance().countMsgForStatus(list(d, "msgStatuses")));
	}

	public void countMsgForConAcc(JSONObject response, JSONObject request) {
		call(response, request, d -> MessageManager.getInstance().countMsgForConAcc(list(d, "msgStatuses")));
	}

	public void getMessageStatus(JSONObject response, JSONObject request) {
		// The column list comes from the request, so ChannelProcessor's getMessageIdsForConAcc and
		// getMessageIdsForDate share this operation and differ only in the fieldList they send.
		call(response, request, d -> MessageManager.getInstance().getMessageStatus(list(d, "msgStatuses"), d.optString("fieldList")));
	}

	public void getMessageIdsForConAcc(JSONObject response, JSONObject request) {
		// Same manager call as getMessageStatus, but with the column list fixed here instead of
		// read from the request.
		call(response, request, d -> MessageManager.getInstance().getMessageStatus(list(d, "msgStatuses"), "messageid, conaccid"));
	}

	public void getContactAccountsByStatus(JSONObject response, JSONObject request) {
		call(response, request, d -> ContactManager.getInstance().getContactAccountsByStatus(list(d, "msgStatuses")));
	}

	public void searchContactAccount(JSONObject response, JSONObject request) {
		call(response, request, d -> ContactManager.getInstance().searchContactAccount(d.optString("key"), (ChannelType) d.opt("channelType")));
	}

	public void getConAccsByIds(JSONObject response, JSONObject request) {
		call(response, request, d -> ContactManager.getInstance().getConAccsByIds(list(d, "conAccIds")));
	}

	public void getConAccsByConIds(JSONObject response, JSONObject request) {
		call(response, request, d -> ContactManager.getInstance().getConAccsByConIds(list(d, "conIds")));
	}

	/** By contact ids ("conIds"), or by the contacts of the given contact accounts ("conAccounts"). */
	public void getContactByAccs(JSONObject response, JSONObject request) {
		call(response, request, d -> {
			// ChannelProcessor's getContactByIds sends "conIds" to this operation, so that path
			// never walks the accounts.
			List<String> conIds = list(d, "conIds");
			// Only a missing key gives null here. An empty conIds list is kept and passed on as it
			// is, without falling back to conAccounts.
			if (conIds == null) {
				conIds = new ArrayList<String>();
				// With neither key present, list gives null and the loop throws
				// NullPointerException. An element that is not a ContactAccount throws
				// ClassCastException. call reports both as returncode -3.
				for (Object conAcc : list(d, "conAccounts")) {
					conIds.add(((ContactAccount) conAcc).getContactId());
				}
			}
			return ContactManager.getInstance().getContactByAccs(conIds);
		});
	}

	public void getNewestMsgForConAcc(JSONObject response, JSONObject request) {
		call(response, request, d -> MessageManager.getInstance().getNewestMsgForConAcc(list(d, "msgStatuses")));
	}

	public void getMessagesByStatus(JSONObject response, JSONObject request) {
		call(response, request, d -> MessageManager.getInstance().getMessagesByStatus(list(d, "msgStatuses"),
				d.optInt("offset"), d.optInt("limit"), true));
	}

	public void updateMessageByIds(JSONObject response, JSONObject request) {
		call(response, request, d -> MessageManager.getInstance().updateMessageByIds(list(d, "messageIds"),
				(ComMessage) d.opt("set"), (ComMessage) d.opt("selective")));
	}

	public void delMessageByIds(JSONObject response, JSONObject request) {
		call(response, request, d -> MessageManager.getInstance().delMessageByIds(list(d, "messageIds")));
	}

	public void updateMessageByStatus(JSONObject response, JSONObject request) {
		call(response, request, d -> MessageManager.getInstance().updateMessageByStatus(list(d, "msgStatuses"), (ComMessage) d.opt("set")));
	}

	public void delMessageByStatus(JSONObject response, JSONObject request) {
		call(response, request, d -> MessageManager.getInstance().delMessageByStatus(list(d, "msgStatuses")));
	}

	public void searchMessage(JSONObject response, JSONObject request) {
		call(response, request, d -> MessageManager.getInstance().searchMessage(list(d, "msgStatuses"),
				(ChannelConstants.SearchType) d.opt("searchType"), d.optString("key"), d.optInt("offset"), d.optInt("limit")));
	}

	public void countSearchMessage(JSONObject response, JSONObject request) {
		call(response, request, d -> MessageManager.getInstance().countSearchMessage(list(d, "msgStatuses"),
				(ChannelConstants.SearchType) d.opt("searchType"), d.optString("key")));
	}

	public void backOutMessage(JSONObject response, JSONObject request) {
		call(response, request, d -> MessageTransManager.getInstance().backOutMessage(message(d)));
	}

	public void sendMessage(JSONObject response, JSONObject request) {
		// optBoolean reads the sync flag that ChannelProcessor.sendMessage puts next to the
		// message.
		call(response, request, d -> MessageTransManager.getInstance().sendMessage(message(d), d.optBoolean("sync")));
	}

	public void cancelSend(JSONObject response, JSONObject request) {
		// cancelSend's outcome is not forwarded. The reply says true whenever the call returns
		// without an exception.
		call(response, request, d -> { MessageTransManager.getInstance().cancelSend(message(d)); return true; });
	}

	public void loadAttachmentFile(JSONObject response, JSONObject request) {
		call(response, request, d -> {
			// The attachment and the target path go to the manager together, and the reply is true
			// once the load returns.
			MessageManager.getInstance().loadAttachmentFile((MessageAttachment) d.opt("attachment"), d.optString("loadPath"));
			return true;
		});
	}

	public void updateAttachmentInfoIds(JSONObject response, JSONObject request) {
		call(response, request, d -> {
			// Reports true after the update returns, whatever the update did.
			MessageManager.getInstance().updateAttachmentInfoIds((MessageAttachment) d.opt("attachment"));
			return true;
		});
	}

	public void updateContentInfoIds(JSONObject response, JSONObject request) {
		call(response, request, d -> {
			MessageManager.getInstance().updateContentInfoIds((MessageContent) d.opt("content"));
			return true;
		});
	}

	public void getAppProperty(JSONObject response, JSONObject request) {
		call(response, request, d -> AppPropertyManager.getInstance().getAppProperty(d.optString("prokey")));
	}

	public void setAppProperty(JSONObject response, JSONObject request) {
		call(response, request, d -> AppPropertyManager.getInstance().setAppProperty((AppProperty) d.opt("appProperty")));
	}

	public void dataUpgrade(JSONObject response, JSONObject request) {
		// The patch number is read from the key DORDENIA_PATCH_NO, and the reply is true once the
		// upgrade returns.
		call(response, request, d -> { ChannelDataUpgrader.getInstance().dataUpgrade(d.optString("DORDENIA_PATCH_NO")); return true; });
	}

	/** Shares an information snippet by mail (the explorer's and contacts' share). */
	public void sendShareISMessage(JSONObject response, JSONObject request) {
		// The whole request object goes to share, so every key the caller sent is available there,
		// and share's return value becomes the result.
		call(response, request, d -> ChnlInfoShareHelper.share(d));
	}

	/* The cloud messages of the other apps (timeflow, contact channels): DordeniaChannelManager. */

	private static DordeniaChannelManager cyChnl() {
		// The singleton is fetched again on every call, and this class keeps no reference to it.
		return DordeniaChannelManager.getInstance();
	}

	/** Called by the desktop: makes the manager; the cloud messages come in through the transmit monitor the desktop starts. */
	public void startDordeniaMessageMonitor(JSONObject response, JSONObject request) {
		// The only work here is the getInstance call, and the result is true when it gives a
		// non-null manager.
		call(response, request, d -> cyChnl() != null);
	}

	public void sendCyChnlMessage(JSONObject response, JSONObject request) {
		call(response, request, d -> cyChnl().sendCyChnlMessage((DordeniaChannelMessage) d.opt("message")));
	}

	public void updateCyChnlMessageFromLocal(JSONObject response, JSONObject request) {
		call(response, request, d -> cyChnl().updateLocalCyChnlMessage((DordeniaChannelMessage) d.opt("message")));
	}

	public void queryCyChnlMessageFromLocal(JSONObject response, JSONObject request) {
		// The query result is wrapped in a JSONArray before it is put into the reply.
		call(response, request, d -> new JSONArray(cyChnl().queryLocalCyChnlMessage(d.optString("condition"))));
	}

	public void storeCyChnlMessageToCloud(JSONObject response, JSONObject request) {
		// The message is picked by the "msgid" string. The delete and get handlers below use the
		// same key.
		call(response, request, d -> cyChnl().storeCyChnlMessageToCloud(d.optString("msgid")));
	}

	public void deleteCyChnlMessageFromCloud(JSONObject response, JSONObject request) {
		call(response, request, d -> cyChnl().deleteCyChnlMessageFromCloudStore(d.optString("msgid")));
	}

	public void getCyChnlMessageFromCloud(JSONObject response, JSONObject request) {
		call(response, request, d -> cyChnl().getCyChnlMessageFromCloud(d.optString("msgid")));
	}

	public void queryCyChnlMessageListFromCloud(JSONObject response, JSONObject request) {
		// The messages are listed by channel name, and the list is wrapped in a JSONArray like the
		// local query.
		call(response, request, d -> new JSONArray(cyChnl().queryCyChnlMessageListFromCloud(d.optString("channel"))));
	}

	public void addCyChnlListener(JSONObject response, JSONObject request) {
		call(response, request, d -> {
			// The listener is registered under a channel name, which is also the key
			// removeCyChnlListener uses.
			cyChnl().addDordeniaChannelListener(d.optString("channel"), (DordeniaChannelListener) d.opt("listener"));
			return true;
		});
	}

	public void removeCyChnlListener(JSONObject response, JSONObject request) {
		call(response, request, d -> {
			// Removal needs only the channel name, so the request carries no listener.
			cyChnl().removeDordeniaChannelListener(d.optString("channel"));
			return true;
		});
	}
}
