/*
 * Builds Message objects for the contacts module and hands each to the MessageCenter singleton,
 * one static method per kind of notice: share result, received share or pass-through message,
 * receipt, and sync failure. Each method fills the same routing fields (module and source
 * OriContacts, destination System, data type 0, broadcast type 0, notify-user type 2). It then
 * sets a group and bizType that mark the notice kind, a content value, and a JSON command holding
 * appname, params, action and openflag. The methods share no state and can be called in any order.
 * Each catches any Exception and logs it, so callers never see a failure.
 */
package com.dordenia.app.contacts.tomsgcenter;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.share.ContactsMsgUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Creates the message center entries that MessageCenterAccessor renders. The bizType, the title
 * format and the content keys set here must match what the accessor parses.
 */
public class MessageCenterSender {

	/**
	 * Sends bizType 1 in group 2. The title "success" or "fail" chooses the text in the accessor,
	 * and code is 0 or -1. The command opens OriContacts or OriChannel depending on
	 * isDordeniaCloudType. Failures are logged, not thrown.
	 */
	public static void notifyShareResult(String titles, String receivers, boolean isSuc, boolean isDordeniaCloudType) {
		try {
			Message message = new Message();
			message.setModuleId("OriContacts");
			message.setGroupId(2);
			message.setBizType(1);
			message.setSource("OriContacts");
			message.setDestination("System");
			message.setDataType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			JSONObject content = new JSONObject();
			content.put("titles", titles);
			content.put("receivers", receivers);
			content.put("code", isSuc ? 0 : -1);
			message.setTitle(isSuc ? "success" : "fail");
			message.setContent(content.toString());
			JSONObject command = new JSONObject();
			JSONArray params = new JSONArray();
			// params holds a single false, and this is the only method here that sets openflag to
			// true.
			params.put(false);
			command.put("appname", isDordeniaCloudType ? "OriContacts" : "OriChannel");
			command.put("params", params);
			command.put("action", "");
			command.put("openflag", true);
			message.setCommand(command.toString());
			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception ex) {
			OriLog.getLogger(MessageCenterSender.class.getName()).error(ex);
		}
	}

	// 透传消息彩云分享
	public static void notifyRecvMsg(TransMessage transMessage) {
		try {
			Message message = new Message();
			message.setCreatetime(transMessage.getReceiveTime());
			// A fresh global ID is set before the command is built, because the command params
			// carry message.getId(); setting it later would put whatever id the Message held
			// before into those params.
			message.setId(DataStoreUtil.createGlobalID());
			message.setModuleId("OriContacts");
			message.setGroupId(2);
			List<String> dataIds = new ArrayList<String>();
			// dataIds links the notice to its TransMessage by msgid, and the same msgid also goes
			// first in the command params.
			dataIds.add(transMessage.getMsgid());
			message.setDataIds(dataIds);
			message.setSource("OriContacts");
			message.setDestination("System");
			message.setDataType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			// 判断是标准版的名片分享还是彩云的透传消息
			if (ContactsMsgUtil.checkMessageSupport(transMessage)) {
				// Supported card shares get bizType 2 and content taken from the contact, while
				// every other pass-through message falls to bizType 4 with selected body fields.
				message.setBizType(2);
				message.setTitle(ContactsMsgUtil.getSenderName(transMessage));
				// The share body is parsed into a contact and wrapped in ContactsItem, whose
				// getters supply the name, phone and id stored below.
				ContactsContact contactFromMsg = ContactsMsgUtil.getContactFromShare(transMessage.getBody());
				ContactsItem contactsItem = new ContactsItem(contactFromMsg);
				JSONObject content = new JSONObject();
				content.put("name", contactsItem.getName());
				content.put("phone", contactsItem.getPhone());
				// phone and cydowid are stored, but the accessor does not display them.
				content.put("cydowid", contactsItem.getDordeniaId());
				message.setContent(content.toString());
			} else {
				message.setBizType(4);
				message.setTitle(ContactsMsgUtil.getSenderName(transMessage));
				// Only three body keys are copied, so any other body fields do not reach the
				// notice content.
				JSONObject body = transMessage.getBody();
				JSONObject content = new JSONObject();
				content.put("localtitle", body.opt("localtitle")); // 文件名（文件名多个用"、"隔开）
				content.put("datatype", body.opt("datatype")); // 用来区分单个文件与多个
				content.put("typedispname", body.opt("typedispname")); // 分享的类型（标准版，彩云版）
				message.setContent(content.toString());
			}
			JSONObject command = new JSONObject();
			JSONArray params = new JSONArray();
			params.put(transMessage.getMsgid()); // 消息ID
			params.put(message.getId()); // 这条通知通过此ID告诉用户哪里去获取具体的消息内容，从而弹窗显示
			command.put("appname", "OriContacts");
			command.put("params", params);
			command.put("action", "openNewCyChnlMessage");
			// openflag is false here, unlike notifyShareResult, which sends true.
			command.put("openflag", false);
			message.setCommand(command.toString());
			message.setDeletable(true);
			// 已读或者删除状态
			if (transMessage.getHandleState() == 1 || transMessage.getHandleState() == 3
					|| transMessage.getHandleState() == 2) {
				// Handle states 1, 2 and 3 zero the unread count so the notice appears already
				// handled; any other state, such as 0, keeps the Message default count.
				message.setUnReadCount(0);
			}

			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception ex) {
			OriLog.getLogger(MessageCenterSender.class.getName()).error(ex);
		}
	}

	/**
	 * 回执消息
	 */
	public static void notifyReceiptMsg(TransMessage transMessage) {
		try {
			Message message = new Message();
			message.setSource("OriContacts");
			message.setDestination("System");
			message.setModuleId("OriContacts");
			message.setGroupId(2);
			// bizType 5 in group 2 marks a receipt, sharing the group with the share notices of
			// bizType 1, 2 and 4.
			message.setBizType(5);
			message.setTitle(ContactsMsgUtil.getSenderName(transMessage));
			// Only the list view uses this suffix. The popup builds its own.
			message.setPosTitle(" "+UIAdapterUtil.getInstance().getGlobalString("MessageCenter_Message_Receipt_PosTitle"));
			// A null subject becomes an empty string, so the accessor then shows only its prefix.
			String content1 = (transMessage.getSubject() != null ? transMessage.getSubject() : ""); //发送主题标题
			// content2 is always empty; only content1 carries the subject.
			String content2 = "";
			JSONObject content = new JSONObject();
			content.put("content1", content1);
			content.put("content2", content2);
			// The content is stored as a JSONObject, not a string. The accessor reads it back
			// through toString().
			message.setContent(content);
			// No id is set on this message, unlike in notifyRecvMsg, so only the msgid in dataIds
			// and params ties it to the TransMessage.
			List<String> dataIds = new ArrayList<String>();
			dataIds.add(transMessage.getMsgid());
			message.setDataIds(dataIds);
			message.setDeletable(true);
			if (transMessage.getHandleState() == 1 || transMessage.getHandleState() == 3
					|| transMessage.getHandleState() == 2) {
				message.setUnReadCount(0);
			}
			JSONObject command = new JSONObject();
			JSONArray params = new JSONArray();
			// The params order is false then msgid, whereas notifyRecvMsg puts the msgid first and
			// the notice id second.
			params.put(false);
			params.put(transMessage.getMsgid());
			command.put("params", params);
			command.put("appname", "OriContacts");
			command.put("action", "openReceiptMessage");
			command.put("openflag", false);
			message.setCommand(command.toString());
			message.setDataType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			// The notice time is the TransMessage's receive time, not the moment this method runs.
			message.setCreatetime(transMessage.getReceiveTime());
			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception ex) {
			OriLog.getLogger(MessageCenterSender.class.getName()).error(ex);
		}
	}
	
	/**
	 *发送同步过程的异常
	 *@param action 点击需要处理的事件 
	 */
	public static void notifySyncMsgCenter(String msgId,int failedCount,String action){
		try{
			Message message = new Message();
			message.setModuleId("OriContacts");
			// Group 5 with bizType 3 sets sync-failure notices apart from the group-2 contact
			// notices.
			message.setGroupId(5);
			message.setBizType(3);
			message.setSource("OriContacts");
			message.setDestination("System");
			message.setDataType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			// The caller supplies the id, so the caller decides which sync notices share one.
			message.setId(msgId);
			// 这里的title不会显示
			message.setTitle("sync");
			JSONObject content = new JSONObject();
			// failedCount is stored as a number, so a count of 3 gives the content string
			// {"failedCount":3}.
			content.put("failedCount", failedCount);
			message.setContent(content.toString());
			// 发命令
			JSONObject command = new JSONObject();
			command.put("appname", "OriContacts");
			JSONArray params = new JSONArray();
			params.put(false);
			command.put("params", params);
			// A null or empty action is stored as "", so the command always carries a string.
			command.put("action", StringUtils.isEmpty(action)?"":action);
			command.put("openflag", false);
			message.setCommand(command.toString());
	        MessageCenter.getInstance().sendMessage(message);
		}catch(Exception ex) {
			// Unlike the other methods, this logs the formatted stack from logStack and gets the
			// logger by class rather than by class name.
			OriLog.getLogger(MessageCenterSender.class).error(OriLog.logStack(ex));
		}
	}

}
