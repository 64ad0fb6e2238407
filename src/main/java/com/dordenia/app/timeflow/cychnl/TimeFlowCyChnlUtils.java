/*
 * Static helpers for the "timeflow" channel. Most methods wrap one Service.execute call to a
 * channel, contact or explorer service, log any exception and return a default instead of
 * throwing. isTodo picks the task or anniversary category for a node id, and transNodeId then maps
 * that id to a three-level node id; detectConflict and addIS both use this pair before looking up
 * or creating info snippets. The rest format names, times and wrapped text for display and build a
 * share alert dialog.
 */
package com.dordenia.app.timeflow.cychnl;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.cychnl.share.ShareAlertFrame;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class TimeFlowCyChnlUtils {
	private static Logger logger = OriLog.getLogger(TimeFlowCyChnlUtils.class);
	/**
	 * Comma-separated list of twelve node ids that count as tasks; isTodo compares whole entries,
	 * so "102" does not match "1020".
	 */
	private static final String toDoNodeIdSet = "1020,1046,1069,1099,1138,1148,1164,1174,1203,1229,1256,1258";
	/**
	 * Shared localization helper used by showNoCloudIdAlert; the other methods call
	 * UIAdapterUtil.getInstance() directly.
	 */
	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Asks for messages with handlestate=0, transtype=1 and channel 'timeflow'; on any exception
	 * the empty list created first is returned.
	 */
	public static List<DordeniaChannelMessage> queryLocalCyChnlMessage() {
		List<DordeniaChannelMessage> retList = new ArrayList<DordeniaChannelMessage>();
		try {
			JSONObject Info = new JSONObject();
			Info.put("condition", "handlestate=0 and transtype=1 and channel='timeflow'");

			JSONArray array = (JSONArray) Service.execute("OriChannelService.queryLocalCyChnlMessage", Info, true);

			retList = array.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return retList;
	}

	public static void addLocalCyChnlMessage(DordeniaChannelMessage message) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("message", message);

			Service.execute("OriChannelService.addLocalCyChnlMessage", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	public static void updateLocalCyChnlMessage(DordeniaChannelMessage message) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("message", message);

			Service.execute("OriChannelService.updateLocalCyChnlMessage", Info, true);

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Sends only the message id, not the message body; returns false if the call throws.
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
		return ret;
	}

	public static boolean deleteCyChnlMessageFromCloud(String msgid) {
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("msgid", msgid);

			// Boolean.TRUE.equals gives false for a null or non-Boolean result instead of failing
			// on a cast.
			ret = Boolean.TRUE.equals(Service.execute("OriChannelService.deleteCyChnlMessageFromCloud", Info, true));
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Returns null when the lookup throws.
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
	 * Returns the id the service gives back, or null when the call throws.
	 */
	public static String sendCychnlMessage(DordeniaChannelMessage message) {
		String id = null;
		try {
			JSONObject Info = new JSONObject();
			Info.put("message", message);

			id = (String) Service.execute("OriChannelService.sendCyChnlMessage", Info, true);

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return id;
	}

	/**
	 * Parses ";"-separated entries of the form "name<key>" or a bare key; for example
	 * "Tom<k1>;k2;" gives id "k1;k2" and name {"k1":"Tom","k2":"k2"}. At least one non-empty entry
	 * is required, since otherwise id stays "" and substring(0, -1) throws. A repeated key appears
	 * twice in id, but its name is overwritten.
	 */
	public static JSONObject changeFullNameToJson(String fullName) throws JSONException {
		JSONObject retObj = new JSONObject();
		String id = "";
		String name;
		JSONObject nameObj = new JSONObject();
		String[] nameArray = fullName.split(";");
		for (int i = 0; i < nameArray.length; i++) {
			name = nameArray[i];
			if (!name.isEmpty()) {
				if (name.contains("<")) {
					// The value is the text before "<", and the key is the text between the first
					// "<" and the first ">".
					String value = name.substring(0, name.indexOf("<"));
					String key = name.substring(name.indexOf("<") + 1, name.indexOf(">"));
					id = id + key + ";";
					nameObj.put(key, value);
				} else {
					nameObj.put(name, name);
					id = id + name + ";";
				}
			}
		}
		// Drops the trailing ";" left by the loop.
		retObj.put("id", id.substring(0, id.length() - 1));
		retObj.put("name", nameObj);

		return retObj;
	}

	/**
	 *
	 * @return boolean true:存在冲突 false：不存在冲突
	 */
	public static boolean detectConflict(String localTitle, String nodeId) {
		// The node id is first mapped to its three-level id, so the lookup runs against the same
		// node that addIS writes to; any non-deleted snippet with this title there counts as a
		// conflict.
		boolean isTodo = isTodo(nodeId);
		String threeLevelNodeId = transNodeId(nodeId, isTodo);
		// Single quotes are escaped because the title is pasted into the SQL condition string.
		String safeTitle = localTitle == null ? null : DataStoreUtil.sqlEscapeSingleQuote(localTitle);
		String condition = "localTitle = '" + safeTitle + "' and nodeId=" + threeLevelNodeId + " and deleteflag=0";

		List retList = OISEditorProcessor.lookInfosnippets("*", condition, "");
		return !retList.isEmpty();
	}

	public static String addIS(String localTitle, JSONObject bodyData){
		String isid = "";
		try {
			// The "type" field of the body carries the node id.
			String nodeId = bodyData.optString("type");
			boolean isTodo = isTodo(nodeId);
			Percnode percnode = OISEditorProcessor.getPercNode("",nodeId,false,false);
			if(percnode == null){
				// isTodo was already computed from the original id, so the fallback keeps the
				// category: 1138 maps to 1416 and 1045 to 1316 in transNodeId.
				nodeId = isTodo ? "1138":"1045";  //节点不存在时使用默认节点
			}
			String threeLevelNodeId = transNodeId(nodeId,isTodo);
			InfoSnippet infoSnippet = OISEditorProcessor.initInfoSnippet(threeLevelNodeId);

			MainStruct mainstruct = infoSnippet.getMainstruct();
			// The anniversary and task branches map body keys onto different snippet fields, for
			// example remindtime to beforetimelen and comment to note.
			if(!isTodo){
				//纪念日
				mainstruct.put("localtitle",localTitle);
				mainstruct.put("destpersonname",bodyData.optString("destpersonname"));
				mainstruct.put("procname",bodyData.optString("procname"));
				mainstruct.put("affipersonal",bodyData.optString("affipersonal"));
				mainstruct.put("commemortime",OriDate.getDate(bodyData.optLong("commemortime")));
				mainstruct.put("beforetimelen",bodyData.optInt("remindtime"));
				mainstruct.put("createdtime",OriDate.getDate(bodyData.optLong("createdtime")));
				mainstruct.put("eventname",bodyData.optString("eventname"));
				mainstruct.put("processmark",true);
			} else {
				//任务
				mainstruct.put("localtitle",localTitle);
				mainstruct.put("affipersonal",bodyData.optString("createby"));
				// Among task nodes, only 1256 (three-level 1550) also stores procname.
				if(nodeId.equals("1256"))
					mainstruct.put("procname",bodyData.optString("procname"));
				mainstruct.put("destpersonname",bodyData.optString("destpersonname"));
				mainstruct.put("procstarttime",OriDate.getDate(bodyData.optLong("start")));
				mainstruct.put("procendtime",OriDate.getDate(bodyData.optLong("end")));
				mainstruct.put("labelpersonname",bodyData.optString("connectby"));
				mainstruct.put("phoneno",bodyData.optString("connectphone"));
				mainstruct.put("beforetimelen",bodyData.optInt("remindtime"));
				mainstruct.put("labeladdress",bodyData.optString("location"));
				mainstruct.put("note",bodyData.optString("comment"));
				mainstruct.put("processmark",true);
			}

			// The source records the incoming body id with channel OriTimeFlow and type 3.
			InfoSource source = new InfoSource();
			source.setSrcId(bodyData.optString("id"));
			source.setSrcChannel("OriTimeFlow");
			source.setSrcType(3);
			infoSnippet.setSource(source);

			isid = OISEditorProcessor.createInfoSnippet(infoSnippet);
			// A null or empty id is only logged as a failure; the caller still receives it
			// unchanged, and "" comes back if an exception occurred.
			if(isid!=null && !isid.isEmpty()) {
				logger.info("savetocloud add infosnippet success,isid:" + isid);
			} else {
				logger.info("savetocloud add infosnippet failed");
			}
		} catch(Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return isid;
	}

	public static boolean isTodo(String nodeId) {
		// This is a lookup of the split entries of the comma-separated list text.
		return Arrays.asList(toDoNodeIdSet.split(",")).contains(nodeId);
	}

	// 将节点编号映射为对应的三级节点编号，未知编号返回空串
	public static String transNodeId(String nodeId, boolean isTodo) {
		String threeLevelNodeId = "";
		// The two tables are separate, so the result depends on isTodo as well as the id: "1045"
		// gives "1316" with isTodo false but "" with isTodo true. A null nodeId throws on equals.
		if (isTodo) {
			if (nodeId.equals("1046"))
				threeLevelNodeId = "1317";
			else if (nodeId.equals("1164"))
				threeLevelNodeId = "1444";
			else if (nodeId.equals("1258"))
				threeLevelNodeId = "1552";
			else if (nodeId.equals("1229"))
				threeLevelNodeId = "1522";
			else if (nodeId.equals("1203"))
				threeLevelNodeId = "1490";
			else if (nodeId.equals("1256"))
				threeLevelNodeId = "1550";
			else if (nodeId.equals("1138"))
				threeLevelNodeId = "1416";
			else if (nodeId.equals("1099"))
				threeLevelNodeId = "1377";
			else if (nodeId.equals("1069"))
				threeLevelNodeId = "1341";
			else if (nodeId.equals("1174"))
				threeLevelNodeId = "1455";
			else if (nodeId.equals("1148"))
				threeLevelNodeId = "1427";
			else if (nodeId.equals("1020"))
				threeLevelNodeId = "1290";
		}
		else {

			if (nodeId.equals("1045"))
				threeLevelNodeId = "1316";
			else if (nodeId.equals("1163"))
				threeLevelNodeId = "1443";
			else if (nodeId.equals("1261"))
				threeLevelNodeId = "1556";
			else if (nodeId.equals("1228"))
				threeLevelNodeId = "1521";
			else if (nodeId.equals("1202"))
				threeLevelNodeId = "1489";
			else if (nodeId.equals("1095"))
				threeLevelNodeId = "1373";
			else if (nodeId.equals("1068"))
				threeLevelNodeId = "1340";
			else if (nodeId.equals("1173"))
				threeLevelNodeId = "1454";
			else if (nodeId.equals("1146"))
				threeLevelNodeId = "1425";
			else if (nodeId.equals("1019"))
				threeLevelNodeId = "1289";
		}
		return threeLevelNodeId;
	}

	/**
	 * Filters only by channel 'timeflow'; returns the empty list on failure.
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
	 * Joins a "yyyy年MM月dd日 " date, a localized weekday and " HH:mm", all taken in the default time
	 * zone.
	 */
	public static String changeTimeFormat(long time) {
		Date date = new Date(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		String dateFirst = OriDate.formatDate(date, "yyyy年MM月dd日 ");
		String dateEnd = OriDate.formatDate(date, " HH:mm");

		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the key suffix is 0 to 6 and Sunday
		// uses TimeFlow_DayOfWeek_0.
		int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		String dateMid = UIAdapterUtil.getInstance().getLocalString("TimeFlow_DayOfWeek_" + index);

		return dateFirst + dateMid + dateEnd;
	}

	// 文字换行的时候就加<br/>
	public static String autoNewLine(int maxLength, int maxLine, java.awt.Font font, String rawText) {
		StringBuilder builder = new StringBuilder();
		int totalLength = 0;// 截取的总长度，不能超过参数maxLength
		int totalLine = 0;// 行数，不能超过参数maxLine
		char[] chars = rawText.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int length = UIAdapterUtil.getInstance().getStringW(font, String.valueOf(chars[i]));
			totalLength += length;
			if ((totalLength >= maxLength)) {
				if (++totalLine >= maxLine) {// 最后一行文字截取后补全符号"..."
					builder.replace(builder.length() - "...".length(), builder.length(), "...");
					break;
				}
				// The overflowing character starts the new line, but totalLength is reset to 0
				// rather than to its width.
				builder.append("<br/>");
				builder.append(chars[i]);
				totalLength = 0;
			} else {
				builder.append(chars[i]);
			}
		}
		return builder.toString();
	}

	/**
	 * The result is declared Object but holds a list of contacts, which is empty when the call
	 * throws.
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

	// 获取联系人
	public static List<InfoSnippet> getInfoByContact(String name, String addr) {
		List<InfoSnippet> infos = new ArrayList<InfoSnippet>();
		try {
			// Matches snippets titled with the name whose property text contains the address,
			// whose fullpathlist contains [2002] and that are not deleted; both values are
			// quote-escaped for the SQL string.
			String condition = "localtitle = '" + DataStoreUtil.sqlEscapeSingleQuote(name) + "' and property like '%"
					+ DataStoreUtil.sqlEscapeSingleQuote(addr) + "%' and fullpathlist like '%[2002]%' and deleteflag=0";
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			Info.put("fieldlists", "*");
			Info.put("tpid", "");

			JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);

			for (int i = 0; i < infoList.length(); i++) {
				InfoSnippet contactInfo = (InfoSnippet) infoList.getList().get(i);
				Property property = contactInfo.getProperty();
				// The LIKE clause matches the address anywhere in the property text, so only
				// snippets whose emailbox field itself contains the address are kept.
				if (property != null && property.containsKey("emailbox")) {
					String emailbox = property.get("emailbox").toString();

					if (emailbox != null && !emailbox.isEmpty() && emailbox.contains(addr)) {
						infos.add(contactInfo);
					}
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return infos;
	}

	/**
	 * Builds an HTML-enabled information alert with three localized buttons, opens it, then locks
	 * it to the given frame.
	 */
	public static void showNoCloudIdAlert(String alertContent, OBaseFrame lockFrame) {
		// 询问用户是否生成云ID
		ShareAlertFrame alertFrame = new ShareAlertFrame(
				adapterUtil.getLocalString("TimeFlow_Share_AlertTitle"),
				"TimeFlowFrame", alertContent,
				OConfirmFrame.ConfirmType.INFORMATION);
		alertFrame.setSupportHTML(true);
		alertFrame.getMsg().setFont(adapterUtil.getLocalFont("INFORMATION_FONT"));

		alertFrame.setBtnYesText(adapterUtil.getLocalString("TimeFlow_Share_Btn_AddUser"));
		alertFrame.setBtnNoText(adapterUtil.getLocalString("TimeFlow_Share_Btn_BindingUser"));
		alertFrame.setBtnCloseText(adapterUtil.getLocalString("TimeFlow_Share_Btn_NoAddUser"));
		alertFrame.open();
		alertFrame.lockFrame(lockFrame);
	}
}
