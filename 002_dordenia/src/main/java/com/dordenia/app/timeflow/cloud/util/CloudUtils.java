package com.dordenia.app.timeflow.cloud.util;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.cloud.share.CheckCloudAlertFrame;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

public class CloudUtils {

	/**
	 * Shared by every method here to record the stack of any swallowed exception.
	 */
	private static Logger logger = OriLog.getLogger(CloudUtils.class);

	private static final String toDoNodeIdSet = "1020,1046,1069,1099,1138,1148,1164,1174,1203,1229,1256,1258";

	/**
	 * Supplies localized strings for the date pattern, weekday names and message-center titles and
	 * contents.
	 */
	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Registers the listener on the "timeflow" channel through the channel service; a failure is
	 * only logged, so the caller cannot tell whether registration happened.
	 */
	public static void addCyChnlListener(DordeniaChannelListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("channel", "timeflow");
			Info.put("listener", listener);
			Service.execute("OriChannelService.addCyChnlListener", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Counterpart of addCyChnlListener; it must receive the same listener object and channel name
	 * for the removal to match.
	 */
	public static void removeCyChnlListener(DordeniaChannelListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("channel", "timeflow");
			Info.put("listener", listener);
			Service.execute("OriChannelService.removeCyChnlListener", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Returns an empty list, not null, when the call fails, because retList is assigned only after
	 * array.getList() succeeds.
	 */
	public static List<DordeniaChannelMessage> queryCyChnlMessageFromLocal() {
		List<DordeniaChannelMessage> retList = new ArrayList<DordeniaChannelMessage>();
		try {
			JSONObject Info = new JSONObject();
			// The filter selects local "timeflow" messages whose handlestate is 0 and transtype is
			// 1.
			Info.put("condition", "handlestate=0 and transtype=1 and channel='timeflow'");
			JSONArray array = (JSONArray) Service.execute("OriChannelService.queryCyChnlMessageFromLocal", Info, true);
			retList = array.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return retList;
	}

	/**
	 * Writes the changed state of an already stored local message back through the channel
	 * service.
	 */
	public static void updateLocalCyChnlMessage(DordeniaChannelMessage message) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("message", message);
			Service.execute("OriChannelService.updateCyChnlMessageFromLocal", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Only the message id is sent, so the message must already be known to the service under that
	 * id.
	 */
	public static boolean storeCyChnlMessageToCloud(DordeniaChannelMessage message) {
		Boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("msgid", message.getMsgid());
			ret = (Boolean) Service.execute("OriChannelService.storeCyChnlMessageToCloud", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		// Comparing with Boolean.TRUE turns both a null result and a failed call into false.
		return Boolean.TRUE.equals(ret);
	}

	public static void deleteCyChnlMessageFromCloud(String msgid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("msgid", msgid);
			Service.execute("OriChannelService.deleteCyChnlMessageFromCloud", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Returns null when the service finds nothing or the call throws.
	 */
	public static DordeniaChannelMessage getCyChnlMessageFromCloud(String msgid) {
		DordeniaChannelMessage message = null;
		try {
			JSONObject Info = new JSONObject();
			Info.put("msgid", msgid);
			message = (DordeniaChannelMessage) Service.execute("OriChannelService.getCyChnlMessageFromCloud", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return message;
	}

	/**
	 * Returns the id string from the service, or null when the service returns null or the call
	 * fails.
	 */
	public static String sendCychnlMessage(DordeniaChannelMessage message) {
		String id = null;
		try {
			JSONObject Info = new JSONObject();
			Info.put("message", message);
			Object obj = Service.execute("OriChannelService.sendCyChnlMessage", Info, true);
			if (obj != null) {
				id = (String) obj;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return id;
	}

	/**
	 * Builds {"id": "acc1;acc2", "name": {acc1: name1, acc2: name2}} from the contacts, using the
	 * account as the display name when the name is empty. At least one contact is required,
	 * because the substring that drops the trailing semicolon needs a non-empty id.
	 */
	public static JSONObject getCloudAddressFromContactItem(List<OContactItem> contacts) throws JSONException {
		JSONObject retObj = new JSONObject();
		String id = "";
		JSONObject nameObj = new JSONObject();
		for (int i = 0; i < contacts.size(); i++) {
			OContactItem contactItem = contacts.get(i);
			String name = contactItem.getName();
			String account = contactItem.getContactAccount();
			if (name == null || name.isEmpty()) {
				name = account;
			}
			// A duplicated account is listed twice in id, but in nameObj the later entry's name
			// overwrites the earlier one.
			nameObj.put(account, name);
			id += account + ";";
		}
		retObj.put("id", id.substring(0, id.length() - 1));
		retObj.put("name", nameObj);
		return retObj;
	}

	/**
	 * Produces "name<account>;" for each contact, keeping the final semicolon, unlike the
	 * cloud-address form above.
	 */
	public static String getEmailAddressFromContactItem(List<OContactItem> contacts) throws JSONException {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < contacts.size(); i++) {
			OContactItem contactItem = contacts.get(i);
			String name = contactItem.getName();
			String account = contactItem.getContactAccount();
			if (name == null || name.isEmpty()) {
				name = account;
				// With no display name, the part of the account before the first at-sign is used;
				// a sign at index 0 or no sign leaves the whole account.
				if (name.indexOf("@") > 0) {
					name = name.substring(0, name.indexOf("@"));
				}
			}
			builder.append(name).append("<").append(account).append(">;");
		}
		return builder.toString();
	}

	/**
	 * Reports a conflict when the resolved node already returns at least one info snippet for this
	 * title.
	 */
	public static boolean detectConflict(String localTitle, String nodeId) {
		nodeId = getRealNodeId(nodeId);
		List retList = TfExplorerProcessor.getInfoSnippets(nodeId, localTitle);
		return !retList.isEmpty();
	}

	public static String getRealNodeId(String nodeId) {
		Percnode percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
		boolean isTodo = isTodo(nodeId);
		if (percnode == null) {
			nodeId = isTodo ? "1138" : "1045";
		}
		return nodeId;
	}

	/**
	 * Creates an info snippet from shared cloud data and returns its id, or "" when an exception
	 * occurs before creation. The node comes from bodyData "type" and is resolved as in
	 * getRealNodeId, then mapped to its third-level node, which initInfoSnippet uses as the
	 * template.
	 */
	public static String addIS(String localTitle, JSONObject bodyData) {
		String isid = "";
		try {
			String nodeId = bodyData.optString("type");
			boolean isTodo = isTodo(nodeId);
			Percnode percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
			if (percnode == null) {
				nodeId = isTodo ? "1138" : "1045";
			}
			String threeLevelNodeId = transNodeId(nodeId, isTodo);
			InfoSnippet infoSnippet = OISEditorProcessor.initInfoSnippet(threeLevelNodeId);
			MainStruct mainstruct = infoSnippet.getMainstruct();
			if (!isTodo) {
				mainstruct.put("localtitle", localTitle);
				// calendartype is written only when it is non-blank, so the template's default
				// stays in place otherwise.
				if(bodyData.optString("calendartype") != null && !bodyData.optString("calendartype").trim().equals("")){
					mainstruct.put("calendartype", bodyData.optString("calendartype"));
				}
				mainstruct.put("destpersonname", bodyData.optString("destpersonname"));
				mainstruct.put("procname", bodyData.optString("procname"));
				mainstruct.put("affipersonal", bodyData.optString("affipersonal"));
				// Epoch-millisecond values from bodyData are converted with OriDate.getDate before
				// being stored.
				mainstruct.put("commemortime", OriDate.getDate(bodyData.optLong("commemortime")));
				mainstruct.put("beforetimelen", bodyData.optInt("remindtime"));
				mainstruct.put("labeltime", OriDate.getDate(bodyData.optLong("createdtime")));
				mainstruct.put("eventname", bodyData.optString("eventname"));
				mainstruct.put("processmark", true);
			} else {
				mainstruct.put("localtitle", localTitle);
				mainstruct.put("affipersonal", bodyData.optString("createby"));
				if (nodeId.equals("1256")) {
					mainstruct.put("procname", bodyData.optString("procname"));
				}
				mainstruct.put("destpersonname", bodyData.optString("destpersonname"));
				mainstruct.put("procstarttime", OriDate.getDate(bodyData.optLong("start")));
				mainstruct.put("procendtime", OriDate.getDate(bodyData.optLong("end")));
				mainstruct.put("labelpersonname", bodyData.optString("connectby"));
				mainstruct.put("phoneno", bodyData.optString("connectphone"));
				mainstruct.put("beforetimelen", bodyData.optInt("remindtime"));
				mainstruct.put("labeladdress", bodyData.optString("location"));
				mainstruct.put("note", bodyData.optString("comment"));
				mainstruct.put("processmark", true);

				UnstruData unstruData = new UnstruData();
				unstruData.setFormat("zip");
				unstruData.setSize(0L);
				infoSnippet.setUnstruData(unstruData);
			}

			// The source records the cloud id from bodyData together with channel "OriTimeFlow"
			// and source type 3.
			InfoSource source = new InfoSource();
			source.setSrcId(bodyData.optString("id"));
			source.setSrcChannel("OriTimeFlow");
			source.setSrcType(3);
			infoSnippet.setSource(source);

			// A serial number is requested on the snippet before createInfoSnippet stores it.
			TfExplorerProcessor.requireSerialNo(infoSnippet, false);
			isid = OISEditorProcessor.createInfoSnippet(infoSnippet);
			if (isid != null && !isid.isEmpty()) {
				logger.info("savetocloud add infosnippet success,isid:" + isid);
			} else {
				logger.info("savetocloud add infosnippet failed");
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return isid;
	}

	/**
	 * Wrapping both the list and the id in commas makes the match exact: "1020" matches, but "102"
	 * or "020" do not.
	 */
	public static boolean isTodo(String nodeId) {
		return ("," + toDoNodeIdSet + ",").contains("," + nodeId + ",");
	}

	// Maps a second-level node id to its third-level node id
	public static String transNodeId(String nodeId, boolean isTodo) {
		String threeLevelNodeId = "";
		if (isTodo) {
			if (nodeId.equals("1046")) {
				threeLevelNodeId = "1317";
			} else if (nodeId.equals("1164")) {
				threeLevelNodeId = "1444";
			} else if (nodeId.equals("1258")) {
				threeLevelNodeId = "1552";
			} else if (nodeId.equals("1229")) {
				threeLevelNodeId = "1522";
			} else if (nodeId.equals("1203")) {
				threeLevelNodeId = "1490";
			} else if (nodeId.equals("1256")) {
				threeLevelNodeId = "1550";
			} else if (nodeId.equals("1138")) {
				threeLevelNodeId = "1416";
			} else if (nodeId.equals("1099")) {
				threeLevelNodeId = "1377";
			} else if (nodeId.equals("1069")) {
				threeLevelNodeId = "1341";
			} else if (nodeId.equals("1174")) {
				threeLevelNodeId = "1455";
			} else if (nodeId.equals("1148")) {
				threeLevelNodeId = "1427";
			} else if (nodeId.equals("1020")) {
				threeLevelNodeId = "1290";
			}
		} else {
			if (nodeId.equals("1045")) {
				threeLevelNodeId = "1316";
			} else if (nodeId.equals("1163")) {
				threeLevelNodeId = "1443";
			} else if (nodeId.equals("1261")) {
				threeLevelNodeId = "1556";
			} else if (nodeId.equals("1228")) {
				threeLevelNodeId = "1521";
			} else if (nodeId.equals("1202")) {
				threeLevelNodeId = "1489";
			} else if (nodeId.equals("1095")) {
				threeLevelNodeId = "1373";
			} else if (nodeId.equals("1068")) {
				threeLevelNodeId = "1340";
			} else if (nodeId.equals("1173")) {
				threeLevelNodeId = "1454";
			} else if (nodeId.equals("1146")) {
				threeLevelNodeId = "1425";
			} else if (nodeId.equals("1019")) {
				threeLevelNodeId = "1289";
			}
		}

		return threeLevelNodeId;
	}

	/**
	 * Lists the "timeflow" channel messages held in the cloud; on failure it returns the empty
	 * list created here.
	 */
	public static List<DordeniaChannelMessage> queryMessageListFromCloud() {
		List<DordeniaChannelMessage> retList = new ArrayList<DordeniaChannelMessage>();
		try {
			JSONObject Info = new JSONObject();
			Info.put("channel", "timeflow");
			JSONArray array = (JSONArray) Service.execute("OriChannelService.queryCyChnlMessageListFromCloud", Info,
					true);
			retList = array.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return retList;
	}

	/**
	 * Formats epoch milliseconds with the localized pattern in the default time zone. Each space
	 * in the result is then replaced by the localized weekday name padded with spaces. DAY_OF_WEEK
	 * runs from 1 (Sunday) to 7, so the resource key suffix runs from 0 to 6.
	 */
	public static String changeTimeFormat(long time) {
		Date date = new Date(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String dateFormat = adapterUtil.getLocalString("TimeFlow_Cloud_Msg_DateFormat");
		String dateStr = OriDate.formatDate(date, dateFormat);
		int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		String dateMid = UIAdapterUtil.getInstance().getLocalString("TimeFlow_DayOfWeek_" + index);
		dateStr = dateStr.replace(" ", " " + dateMid + " ");
		return dateStr;
	}

	/**
	 * Measures the text character by character with the font. When the running width reaches
	 * maxLength, a "<br/>" is inserted before that character and the count restarts at 0. When the
	 * line count reaches maxLine, the last three characters already written are overwritten with
	 * "..." and the loop stops.
	 */
	public static String autoNewLine(int maxLength, int maxLine, Font font, String rawText) {
		StringBuilder builder = new StringBuilder();
		char[] chars = rawText.toCharArray();
		int totalLength = 0;
		int totalLine = 0;
		for (int i = 0; i < chars.length; i++) {
			int length = UIAdapterUtil.getInstance().getStringW(font, String.valueOf(chars[i]));
			totalLength += length;
			if (totalLength >= maxLength) {
				totalLine++;
				if (totalLine >= maxLine) {
					// Replacing rather than appending keeps the cut line at the same character
					// count.
					builder.replace(builder.length() - "...".length(), builder.length(), "...");
					break;
				} else {
					builder.append("<br/>");
					builder.append(chars[i]);
					totalLength = 0;
				}
			} else {
				builder.append(chars[i]);
			}
		}
		return builder.toString();
	}

	/**
	 * Returns the service's contact list, the empty list if the call throws, or null if the
	 * service itself returns null.
	 */
	public static Object getSelectiveOnes(Object selective) {
		List<ContactsContact> retList = new ArrayList<ContactsContact>();
		try {
			JSONObject Info = new JSONObject();
			Info.put("selective", selective);
			retList = (List<ContactsContact>) Service.execute("OriContactsService.getSelectiveOnes", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return retList;
	}

	/**
	 * The alert frame is opened before lockFrame is called with the given frame.
	 */
	public static void showNoCloudIdAlert(OBaseFrame lockFrame) {
		CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
		alertFrame.open();
		alertFrame.lockFrame(lockFrame);
	}

	/**
	 * Posts a system message-center notice about count received messages. Its command JSON asks
	 * OriTimeFlow to run openNewCyChnlMessage with params [false] when the notice is opened.
	 */
	public static void notifyMCForReceiveMsg(int count) {
		try {
			Message message = new Message();
			message.setSource("OriChannel");
			message.setTitle(adapterUtil.getLocalString("TimeFlow_Cloud_MC_Receive_Title"));
			String content = "";
			JSONObject command = new JSONObject();
			JSONArray params = new JSONArray();
			params.put(Boolean.FALSE);
			// The localized content pattern must contain a placeholder that accepts the int count.
			content = String.format(adapterUtil.getLocalString("TimeFlow_Cloud_MC_Receive_Content"), count);
			command.put("appname", "OriTimeFlow");
			command.put("params", params);
			command.put("action", "openNewCyChnlMessage");
			command.put("openflag", true);
			message.setCommand(command.toString());
			message.setContent(content);
			message.setDestination("System");
			message.setType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Unlike the receive notice, this one has no try block and sets no command, so message-center
	 * exceptions reach the caller.
	 */
	public static void notifyMCForShare(DordeniaChannelMessage cychnlMsg, boolean isSuc) {
		Message message = new Message();
		message.setSource("OriChannel");
		String title = "";
		if (isSuc) {
			title = adapterUtil.getLocalString("TimeFlow_Cloud_MC_Share_Title_Suc");
		} else {
			title = adapterUtil.getLocalString("TimeFlow_Cloud_MC_Share_Title_Fail");
		}
		message.setTitle(title);
		String content = "";
		if (isSuc) {
			content = adapterUtil.getLocalString("TimeFlow_Cloud_MC_Share_Content_Suc");
			// The success pattern is filled with the subject and then the comma-joined receiver
			// names.
			content = String.format(content, cychnlMsg.getSubject(), getNameFromJson(cychnlMsg.getReceiver()));
		} else {
			content = adapterUtil.getLocalString("TimeFlow_Cloud_MC_Share_Content_Fail");
		}
		message.setContent(content);
		message.setDestination("System");
		message.setType(0);
		message.getBroadcastPolicy().setType(0);
		message.getNotifyUserPolicy().setType(2);
		MessageCenter.getInstance().sendMessage(message);
	}

	/**
	 * Joins the values of the object with commas in the order its keys iterate, for example
	 * {a:"Ann", b:"Bo"} gives "Ann,Bo". The object must have at least one key, because an empty
	 * result makes lastIndexOf return -1 for the substring.
	 */
	public static String getNameFromJson(JSONObject fullNameObj) {
		String ret = "";
		Iterator keys = fullNameObj.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next().toString();
			String value = (String) fullNameObj.optString(key);
			ret += value + ",";
		}
		ret = ret.substring(0, ret.lastIndexOf(","));
		return ret;
	}

	/**
	 * Rewrites the label's text as HTML rows no wider than width, using at most rows rows. The
	 * inner loop grows len until the prefix no longer fits, and the row then takes the prefix
	 * minus its last character. On the final row, a width test that includes "..." sets hasCut,
	 * and the ellipsis replaces the rest of the text.
	 */
	public static void cutLabelString(JLabel label, int width, int rows) {
		// Existing html tags are stripped first so that they are neither measured nor nested.
		String text = label.getText().replaceAll("<html>", "").replaceAll("</html>", "");
		StringBuilder builder = new StringBuilder("<html>");
		int start = 0;
		int len = 0;
		int row = 0;
		boolean hasCut = false;
		while (start + len < text.length() && row < rows) {
			row++;
			while (++len + start <= text.length()) {
				if (row == rows && UIAdapterUtil.getInstance().getStringW(label.getFont(),
						text.substring(start, start + len) + "...") > width) {
					hasCut = true;
					break;
				}
				if (UIAdapterUtil.getInstance().getStringW(label.getFont(), text.substring(start, start + len)) <= width) {
					continue;
				} else {
					break;
				}
			}
			// len is one past the last fitting character here, both when the width test breaks and
			// when the text runs out, so len - 1 is the count to emit.
			builder.append(text.substring(start, start + len - 1));
			if (hasCut) {
				builder.append("...");
			}
			builder.append("<br/>");
			// The next row starts at the first character that did not fit.
			start += len - 1;
			len = 0;
		}
		// Without a cut, any text left after the last allowed row is appended unwrapped.
		if (!hasCut) {
			builder.append(text.substring(start, text.length()));
		}
		builder.append("</html>");
		label.setText(builder.toString());
	}

	/**
	 * Applies the same row fitting to each content string with its own limit from rows[i], all in
	 * one HTML block, optionally centered. rows must have at least as many entries as contents.
	 */
	public static String getHtmlString(String[] contents, Font font, boolean isCenter, int width, int[] rows) {
		String[] texts = new String[contents.length];
		StringBuilder builder = new StringBuilder("<html>");
		if (isCenter) {
			builder.append("<center>");
		}
		for (int i = 0; i < contents.length; i++) {
			texts[i] = contents[i].replaceAll("<html>", "").replaceAll("</html>", "");
			String text = texts[i];
			int start = 0;
			int len = 0;
			int row = 0;
			boolean hasCut = false;
			boolean hasWrap = false;
			while (start + len < text.length() && row < rows[i]) {
				row++;
				while (++len + start <= text.length()) {
					// A newline ends the row early; it is left out of the output and skipped by
					// start += len below.
					if (text.substring(start, start + len).endsWith("\n")) {
						hasWrap = true;
						// A newline on the last allowed row with text still following counts as a
						// cut, so "..." is added.
						if (row == rows[i] && (start + len < text.length())) {
							hasCut = true;
						}
						break;
					}
					if (row == rows[i]
							&& UIAdapterUtil.getInstance().getStringW(font, text.substring(start, start + len) + "...") > width) {
						hasCut = true;
						break;
					}
					if (UIAdapterUtil.getInstance().getStringW(font, text.substring(start, start + len)) <= width) {
						continue;
					} else {
						break;
					}
				}
				builder.append(text.substring(start, start + len - 1));
				if (hasCut) {
					builder.append("...");
				}
				builder.append("<br/>");
				if (hasWrap) {
					start += len;
					hasWrap = false;
				} else {
					start += len - 1;
				}
				len = 0;
			}
			if (!hasCut) {
				builder.append(text.substring(start, text.length()));
			}
		}
		if (isCenter) {
			builder.append("</center>");
		}
		builder.append("</html>");
		return builder.toString();
	}

	/**
	 * Plain-text version of getHtmlString that joins rows with "\n" and leaves html tags in the
	 * input untouched.
	 */
	public static String getLineWrapString(String[] contents, Font font, int width, int[] rows) {
		StringBuilder builder = new StringBuilder();
		String[] texts = new String[contents.length];
		for (int i = 0; i < contents.length; i++) {
			texts[i] = contents[i];
			String text = texts[i];
			int start = 0;
			int len = 0;
			int row = 0;
			boolean hasCut = false;
			boolean hasWrap = false;
			while (start + len < text.length() && row < rows[i]) {
				row++;
				while (++len + start <= text.length()) {
					// Here a newline on the last row does not set hasCut, so the remaining text is
					// appended after the loop instead of an ellipsis.
					if (text.substring(start, start + len).endsWith("\n")) {
						hasWrap = true;
						break;
					}
					if (row == rows[i]
							&& UIAdapterUtil.getInstance().getStringW(font, text.substring(start, start + len) + "...") > width) {
						hasCut = true;
						break;
					}
					if (UIAdapterUtil.getInstance().getStringW(font, text.substring(start, start + len)) <= width) {
						continue;
					} else {
						break;
					}
				}
				builder.append(text.substring(start, start + len - 1));
				if (hasCut) {
					builder.append("...");
				}
				builder.append("\n");
				if (hasWrap) {
					start += len;
					hasWrap = false;
				} else {
					start += len - 1;
				}
				len = 0;
			}
			if (!hasCut) {
				builder.append(text.substring(start, text.length()));
			}
		}
		return builder.toString();
	}

	/**
	 * Layout manager whose preferred and minimum sizes are the parent's current size. Because
	 * layoutContainer does nothing, child bounds set elsewhere are left unchanged.
	 */
	public static class LayoutAdapter implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {

		}

		@Override
		public void removeLayoutComponent(Component comp) {

		}

		/**
		 * The parent reports its present size, so a surrounding layout keeps whatever size the
		 * parent already has.
		 */
		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return parent.getSize();
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return parent.getSize();
		}

		/**
		 * Intentionally empty: components are positioned by their own setBounds calls.
		 */
		@Override
		public void layoutContainer(Container parent) {

		}

	}
}
