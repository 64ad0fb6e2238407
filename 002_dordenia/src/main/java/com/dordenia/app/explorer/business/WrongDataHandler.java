/*
 * Runs one-time fixes on stored user data when the application reaches certain version numbers.
 * handleWrongData matches the given version string and calls the handler for it. Each handler
 * queries rows through SQLStorageService, mostly user.infopiece rows picked by a bracketed node id
 * inside fullpathlist, parses their structeddata and property JSON, and adds or resets fields. It
 * writes each changed row back through update, which sends a multipart PUT through PipsClientUtil.
 * Reads succeed on returncode 1, while writes made through update succeed on code 200. A failed
 * write is logged and the loop goes on; an exception ends the current handler and is caught and
 * logged there.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class WrongDataHandler {
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static WrongDataHandler instance;
	/**
	 * Assigned in getInstance at the same moment the singleton is first created.
	 */
	private static DbAccess db;
	protected static Logger log = OriLog.getLogger(WrongDataHandler.class);

	/**
	 * Private so that instances come only from getInstance.
	 */
	private WrongDataHandler() {
	}

	/**
	 * Lazy singleton: the first call creates both the handler and its DbAccess, and later calls
	 * return the stored instance unchanged.
	 */
	public static WrongDataHandler getInstance() {
		if (instance == null) {
			instance = new WrongDataHandler();
			db = new DbAccess();
		}
		return instance;
	}

	/**
	 * Picks a handler by exact, case-sensitive equality with versionNo. The checks are separate
	 * ifs, but the literals are distinct, so at most one handler runs per call. Null or empty
	 * input returns before any work. Any exception that escapes a handler is caught and logged, so
	 * callers never see it.
	 */
	public void handleWrongData(String versionNo) {
		if (versionNo == null || versionNo.isEmpty()) {
			return;
		}
		try {
			if (versionNo.equals("2.0.090_Release_20170715")) {
				handleWrongData20170715();
			}
			if (versionNo.equals("2.1.091_Release_20170908")) {
				handleWrongData20170908();
			}
			if (versionNo.equals("2.2.092_Release_20180629_patch")) {
				handleWrongData20180629_patch();
			}
			if (versionNo.equals("2.2.092_Release_20180914_patch")) {
				handleWrongData20180914_patch();
			}
			if (versionNo.equals("2.2.092_Release_20181207_patch")) {
				handleWrongData20181207_patch();
			}
			if (versionNo.equals("2.2.13")) {
				handleWrongData20190130_patch();
			}
			if (versionNo.equals("2.2.15")) {
				handleWrongData20190430();
			}
			if (versionNo.equals("2.3.0")) {
				handleWrongData20190430002();
			}
			if (versionNo.equals("2.3.1")) {
				handleWrongData20190730();
			}
		} catch (Exception ex) {
			// Handlers catch their own exceptions, so this catch only sees what escapes them.
			log.error(OriLog.logStack(ex));
		}
	}

	//升级到2.3.1的老数据处理
	private void handleWrongData20190730() {
		// Three independent steps run in order: extend template 22800, fill contact fields for
		// [2002] rows, then fill vcard fields for [1580] rows. A failed query in one step is
		// logged and the next step still runs; an exception skips the rest, including the cache
		// reload at the end.
		try {
			//1、模板22800增加默认顶点[1581][1582]
			log.info("handleWrongData-add default percnode ZIRANSHIJIE.");
			JSONObject query = SQLStorageService.getInstance().query(
					"user.templatedef", "templateid,nodeidlist",
					"templateid='22800'", "");
			// Only the first result row is read; the condition selects templateid 22800.
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					StringBuilder appendstr = new StringBuilder();
					JSONObject json = array.optJSONObject(0);
					String nodeidlist = json.optString("nodeidlist");
					appendstr.append(nodeidlist);
					// The contains check makes a rerun harmless: "[10][20]" becomes
					// "[10][20][1581][1582]" once, and later runs find [1581] and write nothing.
					if (!nodeidlist.contains("[1581]")) {
						appendstr.append("[1581][1582]");
						JSONObject upddata=new JSONObject();
						upddata.put("nodeidlist", appendstr.toString());
						JSONObject update = SQLStorageService.getInstance().update("user.templatedef",
								upddata , "templateid='22800'");
						if (update.optInt("returncode") == 1) {
							log.info("handleWrongData-add default percnode ZIRANSHIJIE success.");
						} else {
							log.error("handleWrongData-add default percnode ZIRANSHIJIE failed.");
						}
					}
				}
			} else {
				log.error("handleWrongData-add default percnode ZIRANSHIJIE,select templatedef failed!"
						+ query.optString("returnmsg"));
			}
			
			//2、通讯录增加department和url字段
			//查询通讯录下的所有信息片段
			log.info("handleWrongData-update CONTACT infos.");
			// Selects every info piece whose fullpathlist contains [2002] anywhere, e.g.
			// "[1][2002][7]".
			query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,modifydate,fullpathlist,structedData",
					"fullpathlist like '%[2002]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					// All contacts_contact rows are loaded once, and each info piece is then
					// matched against this array in memory. The returncode of this query is not
					// checked: if result is missing, the array is null and every lookup returns an
					// empty object.
					JSONObject queryContacts = SQLStorageService.getInstance().query(
							"user.contacts_contact", "infoid,department,comwebsite",
							"", "");
					JSONArray arrayContact = queryContacts.optJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						String infoid=json.optString("infoid");
						String fullpathlist=json.optString("fullpathlist");
						JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
						// Rows whose path also holds [1151] are skipped, and so are rows that
						// already have a non-null department, which keeps reruns from overwriting
						// it.
						if (!fullpathlist.contains("[1151]")&&jsonStruct.isNull("department")) {
							// With no matching contact the lookup gives an empty object, so
							// department and url are written as empty strings. A non-null "" then
							// keeps the row out of later runs.
							JSONObject contact=getContactByInfoid(arrayContact,infoid);
							jsonStruct.put("department", contact.optString("department"));
							jsonStruct.put("url", contact.optString("comwebsite"));
							JSONObject upddata = new JSONObject();
							// The row's own modifydate is copied into the payload, and update is
							// called with keepmodifydatevalue "1", the value every caller in this
							// class passes.
							upddata.put("infoid", json.optString("infoid"));
							upddata.put("modifydate", json.optString("modifydate"));
							upddata.put("structeddata", jsonStruct.toString());
							// Written through the remote table API in update, not through
							// SQLStorageService.update as the template step does, so success here
							// is code 200.
							PipsResponse update = update("1",
									"user.infopiece", upddata, "infoid='"
											+ json.optString("infoid")+"'");
							if (update.getReturnCode() != 200) {
								log.error("handleWrongData-update CONTACT infos failed."
										+ update.getReturnMsg());
							}
						}
					}
				} else {
					log.info("handleWrongData-no CONTACT infos need updated.");
				}
			} else {
				log.error("handleWrongData-update CONTACT infos select failed."
						+ query.optString("returnmsg"));
			}
			
			//3、个人档案增加生日等字段
			log.info("handleWrongData-update VCARD infos.");
			query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,modifydate,fullpathlist,structedData,property",
					"fullpathlist like '%[1580]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					// Department values come from contacts_vcard, loaded once for all rows and
					// matched by infoid with getContactByInfoid.
					JSONObject queryVcards = SQLStorageService.getInstance().query(
							"user.contacts_vcard", "infoid,department",
							"", "");
					JSONArray arrayVcards = queryVcards.optJSONArray("result");
					// The join yields one (infoid, type, value) row per property of the four
					// listed types; getVCardByInfoid folds these into one object per infoid.
					JSONObject queryVcardsProperty = SQLStorageService.getInstance().executeSQL(
							"select infoid, type, value from contacts_vcard INNER JOIN contacts_properties where contacts_vcard.id=contacts_properties.id and type in ('email.work', 'address.work', 'phone.mobile', 'phone.work')");
					JSONArray arrayVcardsProperty = queryVcardsProperty.optJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						String infoid=json.optString("infoid");
						String fullpathlist=json.optString("fullpathlist");
						JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
						JSONObject jsonProperty = new JSONObject(json.optString("property"));
						// Only rows without a birthday are rewritten. The rewrite replaces
						// department, note and the three contact objects wholesale.
						if (jsonStruct.isNull("birthday")) {
							JSONObject contact=getContactByInfoid(arrayVcards,infoid);
							JSONObject vcard=getVCardByInfoid(arrayVcardsProperty,infoid);
							jsonStruct.put("department", contact.optString("department"));
							// Defaults: birthday and commemortime become explicit JSON null,
							// calendartype "0" and note an empty string.
							jsonStruct.put("birthday", JSONObject.NULL);
							jsonStruct.put("calendartype", "0");
							jsonStruct.put("note", "");
							jsonProperty.put("commemortime", JSONObject.NULL);
							// Each of emailbox, physiaddress and telephoneno becomes an object
							// whose first slot holds the work value and whose second slot is "".
							// Several values of one type arrive comma-joined, e.g. two work phones
							// "111" and "222" give "111,222".
							JSONObject jsonEmailbox=new JSONObject();
							jsonEmailbox.put("work", vcard.optString("email.work"));
							jsonEmailbox.put("personal", "");
							jsonStruct.put("emailbox", jsonEmailbox);
							JSONObject jsonAddress=new JSONObject();
							jsonAddress.put("work", vcard.optString("address.work"));
							jsonAddress.put("family", "");
							jsonStruct.put("physiaddress", jsonAddress);
							JSONObject jsonPhone=new JSONObject();
							jsonPhone.put("work", vcard.optString("phone.work"));
							jsonPhone.put("family", "");
							jsonStruct.put("telephoneno", jsonPhone);
							JSONObject upddata = new JSONObject();
							upddata.put("infoid", json.optString("infoid"));
							upddata.put("modifydate", json.optString("modifydate"));
							upddata.put("structeddata", jsonStruct.toString());
							// property is written too, because commemortime was added to it above.
							upddata.put("property", jsonProperty.toString());
							PipsResponse update = update("1",
									"user.infopiece", upddata, "infoid='"
											+ json.optString("infoid")+"'");
							if (update.getReturnCode() != 200) {
								log.error("handleWrongData-update VCARD infos failed."
										+ update.getReturnMsg());
							}
						}
					}
				} else {
					log.info("handleWrongData-no VCARD infos need updated.");
				}
			} else {
				log.error("handleWrongData-update VCARD infos select failed."
						+ query.optString("returnmsg"));
			}
			// Reloads the perc node cache so the template change is picked up. This runs only when
			// none of the steps above threw.
			ExplorerPercNodeCacheManager.getInstance().loadPercNodeCache();
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	/**
	 * Linear scan that returns the first row whose non-empty infoid equals the given one. A null
	 * or empty array, or no match, returns a new empty JSONObject, so callers can use optString
	 * without null checks.
	 */
	private JSONObject getContactByInfoid(JSONArray contacts,String infoid){
		if (contacts == null || contacts == JSONObject.NULL
				|| contacts.length() < 1) {
			return new JSONObject();
		} else {
			JSONObject contact = null;
			for (int i = 0; i < contacts.length(); i++) {
				contact = contacts.optJSONObject(i);
				String id=contact.optString("infoid");
				if (!id.isEmpty() && id.equals(infoid)) {
					return contact;
				}
			}
			return new JSONObject();
		}
	}
	
	/**
	 * Gathers every property row of one infoid into a single object keyed by type. The first value
	 * of a type is stored as it is, and later values are appended after a comma: rows (x,
	 * phone.work, "1") and (x, phone.work, "2") give {"phone.work":"1,2"}. Types with no row stay
	 * absent, so optString on them returns "". Exceptions are logged and whatever was gathered so
	 * far is returned.
	 */
	private JSONObject getVCardByInfoid(JSONArray properties,String infoid){
		JSONObject ret=new JSONObject();
		try {
			if (properties == null || properties == JSONObject.NULL
					|| properties.length() < 1) {
				return ret;
			}
			JSONObject pro = null;
			for (int i = 0; i < properties.length(); i++) {
				pro = properties.optJSONObject(i);
				if (pro.optString("infoid").equals(infoid)) {
					String type=pro.optString("type");
					// isNull is true only while the type has no value yet, so it separates the
					// first value from the ones to append.
					if (ret.isNull(type)) {
						ret.put(type, pro.optString("value"));
					}else {
						String lastType=ret.optString(type);
						ret.put(type, lastType.concat(",").concat(pro.optString("value")));
					}
				}
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return ret;
	}
	
	/**
	 *@Description: 2.3.0版本老数据处理，删除userecordview表和infopiece表里的重复应用记录，
	 *并为待办类信息增加自定义重复字段
	 */
	private void handleWrongData20190430002() {
		// Two steps run one after the other: removing duplicate use records, then adding cycle
		// fields to [2005] rows. If the userecordview query fails, the first step is skipped
		// without a log line and the second still runs.
		try {
			//删除重复应用记录
			log.info("handleWrongData-delete wrong userecord.");
			// Descending labeltime order means that, within a group, each record is compared with
			// the next-later one of the same group.
			JSONObject queryUserecord = SQLStorageService.getInstance().query(
					"user.userecordview", "dataid,infoid,type,labeltime",
					"", "labeltime desc");
			if (queryUserecord.optInt("returncode") == 1) {
				JSONArray array = queryUserecord.optJSONArray("result");
				if (array != null && array.length() > 0) {
					// 判断哪些需要删除
					Map<String, List<JSONObject>> mapDel = new HashMap<String, List<JSONObject>>();
					//用于记录按照信息和类型分组的应用记录
					Map<String, List<JSONObject>> mapGroup = new HashMap<String, List<JSONObject>>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						String infoid = json.optString("infoid");
						String type = json.optString("type");
						// The key joins type and infoid, e.g. type "1" and infoid "abc" give
						// "1-abc", so records of different types are never compared.
						String key = type + '-' + infoid;
						List<JSONObject> list;
						if (mapGroup.containsKey(key)) {
							list = mapGroup.get(key);
							// The list's last element is the record that came just before this one
							// in descending order. A record is marked when it is earlier by less
							// than 2000 ms: labeltimes 10:00:05, 10:00:04 and 10:00:02 mark the
							// second (1000 ms) but not the third (2000 ms is not below 2000).
							// Equal times are never marked, since before() is false.
							JSONObject lastJson = list.get(list.size() - 1);
							Date labeltime = Utils.getSDF()
									.parse(json.opt("labeltime").toString());
							Date lastLabeltime = Utils.getSDF()
									.parse(lastJson.opt("labeltime").toString());
							// 与上一条记录间隔不足2秒的视为重复记录
							if (labeltime.before(lastLabeltime)) {
								if ((lastLabeltime.getTime() - labeltime.getTime()) < 2000) {
									// mapDel is keyed by infoid only, so marked records of all
									// types for one info piece share one list and are removed in a
									// single update of that piece.
									addToDelMap(infoid, json, mapDel);
								}
							}
							// Marked records still join the group list, so the next record is
							// compared with the marked one and not with the last kept one.
							list.add(json);
						} else {
							list = new ArrayList<JSONObject>();
							list.add(json);
							mapGroup.put(key, list);
						}
					}
					if (mapDel.isEmpty()) {
						log.info(
								"handleWrongData-delete wrong userecord over,no wrong userecord!");
					}
					// 删除infopiece表里的userecord字段重复
					Set<Map.Entry<String, List<JSONObject>>> entrySet = mapDel
							.entrySet();
					// For each info piece, the marked records are first filtered out of its
					// userecord JSON in infopiece, then deleted from userecordview by dataid. An
					// exception in delInfoUserecord stops the loop for the remaining pieces.
					for (Map.Entry<String, List<JSONObject>> entry : entrySet) {
						String infoid = entry.getKey();
						delInfoUserecord(infoid, entry.getValue());
						delUserecordView(entry.getValue());
					}
				} else {
					log.info(
							"handleWrongData-delete wrong userecord over,no wrong userecord!");
				}
			}
			log.info("\u6267\u884c\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u7c7b\u4fe1\u606f\u589e\u52a0\u81ea\u5b9a\u4e49\u91cd\u590d\u5b57\u6bb5\u3002");
			// Second step: selects the [2005] rows whose structured data may lack the custom
			// repeat fields.
			JSONObject query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,modifydate,structedData",
					"fullpathlist like '%[2005]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						JSONObject jsonStruct = new JSONObject(
								json.optString("structeddata"));
						// cycle_unit is the marker: rows that already have it are left alone, so
						// reruns write nothing.
						if (jsonStruct.isNull("cycle_unit")) {
							//cycle_type以11开头的数据重置为1
							if (!jsonStruct.isNull("cycle_type")) {
								String cycleType = jsonStruct.optString("cycle_type");
								// A cycle_type starting with "11", e.g. "112", is reset to "1"
								// before the new fields are added; other values are kept.
								if (cycleType.startsWith("11")) {
									log.error("\u9047\u5230\u4ece\u65b0\u7248\u672c\u5171\u4eab\u5230\u65b0\u7248\u672c\u7684\u6570\u636e\uff1a");
									jsonStruct.put("cycle_type", "1");
								}
							}
							// cycle_unit and cycle_frequency both start at 0.
							jsonStruct.put("cycle_unit", 0);
							jsonStruct.put("cycle_frequency", 0);
							JSONObject upddata = new JSONObject();
							upddata.put("infoid", json.optString("infoid"));
							upddata.put("modifydate",
									json.optString("modifydate"));
							upddata.put("structeddata",
									jsonStruct.toString());
							PipsResponse update = update("1",
									"user.infopiece", upddata, "infoid='"
											+ json.optString("infoid")
											+ '\'');
							if (update.getReturnCode() != 200) {
								log.error("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u7c7b\u4fe1\u606f\u589e\u52a0\u81ea\u5b9a\u4e49\u91cd\u590d\u5931\u8d25\uff1a"
										+ update.getReturnMsg());
							} else {
								log.info("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u7c7b\u4fe1\u606f\u589e\u52a0\u81ea\u5b9a\u4e49\u91cd\u590d\u6210\u529f\uff1a"
										+ json.optString("infoid"));
							}
						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u7c7b\u4fe1\u606f\u589e\u52a0\u81ea\u5b9a\u4e49\u91cd\u590d\u5b57\u6bb5-\u67e5\u8be2\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	/**
	 * Appends json to the list under key and creates the list on first use; the same record can be
	 * added twice.
	 */
	private void addToDelMap(String key, JSONObject json,
			Map<String, List<JSONObject>> map) {
		if (map.containsKey(key)) {
			map.get(key).add(json);
		} else {
			List<JSONObject> list = new ArrayList<JSONObject>();
			list.add(json);
			map.put(key, list);
		}
	}

	/**
	 * Reads the one infopiece row for infoid and parses its userecord JSON. The localrecord and
	 * sharerecord arrays are filtered with getUserecordWithoutDel, and the whole userecord string
	 * is written back with the row's modifydate. A row with a null or empty userecord is skipped,
	 * and a missing or empty array is left as it was. Query and parse exceptions are thrown to the
	 * caller.
	 */
	private void delInfoUserecord(String infoid,
			List<JSONObject> jsonDelUserecord) throws Exception {
		JSONObject query = SQLStorageService.getInstance().query(
				"user.infopiece", "infoid,modifydate,structedData,userecord",
				"infoid='" + infoid + '\'', "");
		if (query.optInt("returncode") == 1) {
			JSONArray array = query.optJSONArray("result");
			if (array != null && array.length() > 0) {
				JSONObject json = array.optJSONObject(0);
				if (json.isNull("userecord")
						|| json.optString("userecord").isEmpty()) {
					return;
				}
				JSONObject jsonUserecord = new JSONObject(
						json.optString("userecord"));
				// 本地使用记录
				JSONArray arraylocalrecord = jsonUserecord
						.optJSONArray("localrecord");
				if (arraylocalrecord != null && arraylocalrecord.length() > 0) {
					arraylocalrecord = getUserecordWithoutDel(arraylocalrecord,
							jsonDelUserecord);
					jsonUserecord.put("localrecord", arraylocalrecord);
				}
				// 跨系统共享使用记录
				JSONArray arraysharerecord = jsonUserecord
						.optJSONArray("sharerecord");
				if (arraysharerecord != null && arraysharerecord.length() > 0) {
					arraysharerecord = getUserecordWithoutDel(arraysharerecord,
							jsonDelUserecord);
					jsonUserecord.put("sharerecord", arraysharerecord);
				}

				JSONObject upddata = new JSONObject();
				upddata.put("infoid", json.optString("infoid"));
				upddata.put("modifydate", json.optString("modifydate"));
				upddata.put("userecord", jsonUserecord.toString());
				PipsResponse update = update("1", "user.infopiece", upddata,
						"infoid='" + json.optString("infoid") + '\'');
				if (update.getReturnCode() != 200) {
					log.error(
							"handleWrongData-delete wrong userecord from infopiece failed:"
									+ update.getReturnMsg());
				} else {
					log.info(
							"handleWrongData-delete wrong userecord from infopiece success,infoid"
									+ json.optString("infoid"));
				}
			}
		} else {
			log.error("handleWrongData-select info error:"
					+ query.optString("returnmsg"));
		}
	}

	/**
	 * Builds a new array of the entries whose dataid is not among the marked records, keeping
	 * their order: dataids [a, b, c] with b marked give [a, c]. Each entry is checked against
	 * every marked record.
	 */
	private JSONArray getUserecordWithoutDel(JSONArray userecord,
			List<JSONObject> jsonDelUserecord) {
		JSONArray ret = new JSONArray();
		for (int i = 0; i < userecord.length(); i++) {
			boolean needDelUserecord = needDelUserecord(
					userecord.optJSONObject(i), jsonDelUserecord);
			if (!needDelUserecord) {
				ret.put(userecord.optJSONObject(i));
			}
		}
		return ret;
	}

	/**
	 * Builds one delete with an IN list of quoted dataids: dataids a and b give "in ('a','b')",
	 * with commas only between items. The early return on a null or empty list keeps it from ever
	 * issuing "in ()". The executeSQL result is not checked, so the success line is logged either
	 * way.
	 */
	private void delUserecordView(List<JSONObject> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		StringBuilder dataidDel = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			String dataid = list.get(i).optString("dataid");
			dataidDel.append("'");
			dataidDel.append(dataid);
			dataidDel.append("'");
			if (i != (list.size() - 1)) {
				dataidDel.append(",");
			}
		}
		String sql = "delete from userecordview where dataid in ("
				+ dataidDel.toString() + ");";
		SQLStorageService.getInstance().executeSQL(sql);
		log.info(
				"handleWrongData-delete wrong userecord from userecordview success,count\uff1a"
						+ list.size());
	}

	/**
	 * Returns true at the first marked record with the same dataid. Values are compared as
	 * optString results, so a missing dataid reads as "".
	 */
	private boolean needDelUserecord(JSONObject json,
			List<JSONObject> jsonDelUserecord) {
		boolean ret = false;
		for (int i = 0; i < jsonDelUserecord.size(); i++) {
			String dataidDel = jsonDelUserecord.get(i).optString("dataid");
			String dataid = json.optString("dataid");
			if (dataid.equals(dataidDel)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 *@Description: 彻底删除deleteflag=1的信息片段
	 */
	private void handleWrongData20190430() {
		// Looks up every infopiece row with deleteflag=1 and removes each one through
		// deleteInfoSnippet with isTrueDel true, so no fakedelete parameter is sent. Each result
		// is only logged; a failure does not stop the loop.
		try {
			log.info("\u6267\u884c\u65e7\u6570\u636e\u5904\u7406-\u5220\u9664\u5047\u5220\u9664\u7684\u4fe1\u606f\u7247\u6bb5\u3002");
			// isTrueDel=false的删除操作只进行了逻辑删除，现在需要根据其deleteflag字段的值真正删除
			JSONObject query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid", "deleteflag=1", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						String infoid = json.optString("infoid");
						// 彻底删除
						boolean deleteInfoSnippet = deleteInfoSnippet(infoid,
								true);
						if (!deleteInfoSnippet) {
							log.error("\u65e7\u6570\u636e\u5904\u7406-\u5047\u5220\u9664\u4fe1\u606f\u5220\u9664\u5931\u8d25\uff1a"
									+ infoid);
						} else {
							log.info("\u65e7\u6570\u636e\u5904\u7406-\u5047\u5220\u9664\u4fe1\u606f\u5220\u9664\u6210\u529f\uff1a"
									+ infoid);
						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u67e5\u8be2\u5047\u5220\u9664\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	/**
	 * Sends a DELETE for one info piece: isid "abc" gives "/info/abc?token=<token>", plus
	 * "&fakedelete=1" when isTrueDel is false. Only on code 200 does it also delete the matching
	 * person records and return true. A non-200 code or any exception returns false after logging.
	 */
	public boolean deleteInfoSnippet(String isid, boolean isTrueDel) {
		try {
			StringBuilder url = new StringBuilder();
			url.append("/info/");
			url.append(isid);
			url.append("?token=");
			url.append(PipsUserManageService.getInstance().getToken());
			if (!isTrueDel) {
				url.append("&fakedelete=");
				url.append("1");
			}
			PipsResponse response = PipsClientUtil.delete(url.toString());
			if (response.getReturnCode() == 200) {
				// A prefix match, so isid "abc" gives "sceneId like 'abc%'" and covers every scene
				// id that starts with the info id.
				String condition = "sceneId like '" + isid + "%'";
				ExplorerPersonManager.getInstance().deletePerson(condition);
				return true;
			} else {
				log.error("info delete error:" + response.getReturnMsg());
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return false;
	}

	private void handleWrongData20190130_patch() {
		// Three passes, each guarded by a missing-field check so reruns write nothing: serialno on
		// [2005] rows, dformat and dsize on [2005] rows, then serialno on [2003] rows that carry
		// commemortime. A failed query is logged and the next pass still runs.
		try {
			// 待办类字段数据处理
			// 增加serialno字段
			log.info("\u6267\u884c\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u7c7b\u4fe1\u606f\u589e\u52a0serialno\u5b57\u6bb5\u3002");
			JSONObject query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,modifydate,structedData,property",
					"fullpathlist like '%[2005]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						JSONObject jsonStruct = new JSONObject(
								json.optString("structeddata"));
						JSONObject jsonproperty = new JSONObject(
								json.optString("property"));
						// serialno is the marker for this pass; it is set to 0 in both the
						// structure and the property JSON.
						if (jsonStruct.isNull("serialno")) {
							jsonStruct.put("serialno", 0);
							jsonproperty.put("serialno", 0);
							JSONObject upddata = new JSONObject();
							upddata.put("infoid", json.optString("infoid"));
							upddata.put("modifydate",
									json.optString("modifydate"));
							upddata.put("structeddata",
									jsonStruct.toString());
							upddata.put("property", jsonproperty.toString());
							// serialno is also written as its own column, next to the copies
							// inside the two JSON strings.
							upddata.put("serialno", 0);
							PipsResponse update = update("1",
									"user.infopiece", upddata, "infoid='"
											+ json.optString("infoid")
											+ '\'');
							if (update.getReturnCode() != 200) {
								log.error("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u7c7b\u4fe1\u606f\u589e\u52a0\u5e8f\u53f7\u5b57\u6bb5\u5931\u8d25\uff1a"
										+ update.getReturnMsg());
							} else {
								log.info("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u7c7b\u4fe1\u606f\u589e\u52a0\u5e8f\u53f7\u5b57\u6bb5\u6210\u529f\uff1a"
										+ json.optString("infoid"));
							}
						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u7c7b\u4fe1\u606f\u589e\u52a0\u5e8f\u53f7-\u67e5\u8be2\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
			// 增加dformat字段
			log.info("\u6267\u884c\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u7c7b\u4fe1\u606f\u589e\u52a0dformat\u5b57\u6bb5\u3002");
			// Queries again instead of reusing the first result. The first pass rewrote
			// structeddata and property, and reusing its text would write back JSON without the
			// serialno it just added.
			query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,modifydate,structedData,property",
					"fullpathlist like '%[2005]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						JSONObject jsonStruct = new JSONObject(
								json.optString("structeddata"));
						JSONObject jsonproperty = new JSONObject(
								json.optString("property"));
						// dformat is the marker; both JSON objects get dformat "zip" and dsize 0.
						if (jsonStruct.isNull("dformat")) {
							jsonStruct.put("dformat", "zip");
							jsonStruct.put("dsize", 0);
							jsonproperty.put("dformat", "zip");
							jsonproperty.put("dsize", 0);
							JSONObject upddata = new JSONObject();
							upddata.put("infoid", json.optString("infoid"));
							upddata.put("modifydate",
									json.optString("modifydate"));
							upddata.put("structeddata",
									jsonStruct.toString());
							upddata.put("property", jsonproperty.toString());
							PipsResponse update = update("1",
									"user.infopiece", upddata, "infoid='"
											+ json.optString("infoid")
											+ '\'');
							if (update.getReturnCode() != 200) {
								log.error("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u7c7b\u4fe1\u606f\u589e\u52a0dformat\u5b57\u6bb5\u5931\u8d25\uff1a"
										+ update.getReturnMsg());
							} else {
								log.info("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u7c7b\u4fe1\u606f\u589e\u52a0dformat\u5b57\u6bb5\u6210\u529f\uff1a"
										+ json.optString("infoid"));
							}
						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u7c7b\u4fe1\u606f\u589e\u52a0dformat-\u67e5\u8be2\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
			// 纪念日增加serialno字段
			log.info("\u6267\u884c\u65e7\u6570\u636e\u5904\u7406-\u7eaa\u5ff5\u65e5\u589e\u52a0serialno\u5b57\u6bb5\u3002");
			query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,modifydate,structedData,property",
					"fullpathlist like '%[2003]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						JSONObject jsonStruct = new JSONObject(
								json.optString("structeddata"));
						JSONObject jsonproperty = new JSONObject(
								json.optString("property"));
						// [2003] rows are changed only when they have a commemortime and still
						// lack a serialno.
						if (!jsonStruct.isNull("commemortime")
								&& jsonStruct.isNull("serialno")) {
							jsonStruct.put("serialno", 0);
							jsonproperty.put("serialno", 0);
							JSONObject upddata = new JSONObject();
							upddata.put("infoid", json.optString("infoid"));
							upddata.put("modifydate",
									json.optString("modifydate"));
							upddata.put("structeddata",
									jsonStruct.toString());
							upddata.put("property", jsonproperty.toString());
							upddata.put("serialno", 0);
							PipsResponse update = update("1",
									"user.infopiece", upddata, "infoid='"
											+ json.optString("infoid")
											+ '\'');
							if (update.getReturnCode() != 200) {
								log.error("\u65e7\u6570\u636e\u5904\u7406-\u7eaa\u5ff5\u65e5\u589e\u52a0\u5e8f\u53f7\u5b57\u6bb5\u5931\u8d25\uff1a"
										+ update.getReturnMsg());
							} else {
								log.info("\u65e7\u6570\u636e\u5904\u7406-\u7eaa\u5ff5\u65e5\u589e\u52a0\u5e8f\u53f7\u5b57\u6bb5\u6210\u529f\uff1a"
										+ json.optString("infoid"));
							}
						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u7eaa\u5ff5\u65e5\u589e\u52a0\u5e8f\u53f7-\u67e5\u8be2\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	private void handleWrongData20181207_patch() {
		// Runs four steps in order: cycle fields for [2005] rows, sender fields for [2001] rows
		// (with the matching explorer_person rename), serialno for [2002] rows, then the mobile
		// number sync. An exception in any step skips the rest, the mobile sync included.
		try {
			// 待办类字段数据处理
			// 增加cycle_type和cycle_endtime字段
			log.info("\u6267\u884c\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u4e8b\u5b9c\u7c7b\u4fe1\u606f\u589e\u52a0cycle_type\u548ccycle_endtime\u5b57\u6bb5\u3002");
			JSONObject query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,modifydate,structedData,property",
					"fullpathlist like '%[2005]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						JSONObject jsonStruct = new JSONObject(
								json.optString("structeddata"));
						// Only rows without cycle_type change: it becomes "1", and cycle_endtime
						// is written as an explicit JSON null.
						if (jsonStruct.isNull("cycle_type")) {
							jsonStruct.put("cycle_type", "1");
							jsonStruct.put("cycle_endtime", JSONObject.NULL);
							JSONObject upddata = new JSONObject();
							upddata.put("infoid", json.optString("infoid"));
							upddata.put("modifydate",
									json.optString("modifydate"));
							upddata.put("structeddata",
									jsonStruct.toString());
							PipsResponse update = update("1",
									"user.infopiece", upddata, "infoid='"
											+ json.optString("infoid")
											+ '\'');
							if (update.getReturnCode() != 200) {
								log.error("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u589e\u52a0\u91cd\u590d\u5931\u8d25\uff1a"
										+ update.getReturnMsg());
							} else {
								log.info("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u589e\u52a0\u589e\u52a0\u91cd\u590d\u5b57\u6bb5\u6210\u529f\uff1a"
										+ json.optString("infoid"));
							}
						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u589e\u52a0\u91cd\u590d-\u67e5\u8be2\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
			// 邮件类信息发件人字段修改
			log.info("\u6267\u884c\u65e7\u6570\u636e\u5904\u7406-\u90ae\u4ef6\u7c7b\u4fe1\u606f\u53d1\u4ef6\u4eba\u5b57\u6bb5\u4fee\u6539\u3002");
			// The current user's name is read once for all [2001] rows. With no current user it
			// stays "", and that empty name is what gets written.
			PipsUser currentUser = PipsUserManageService.getInstance().getCurrentUser();
			String username="";
			if(currentUser!=null){
				username=currentUser.getUserName();
			}
			query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,modifydate,structedData,property",
					"fullpathlist like '%[2001]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						JSONObject jsonStruct = new JSONObject(
								json.optString("structeddata"));
						JSONObject jsonproperty = new JSONObject(
								json.optString("property"));
						// affipersonal is the marker, so a row is processed at most once.
						if (jsonStruct.isNull("affipersonal")) {
							// affipersonal takes the old creator when that is non-null and
							// non-empty, else the current username; creator is then replaced by
							// the username. Creator "u1" with user "u2" gives affipersonal "u1"
							// and creator "u2".
							if(jsonStruct.opt("creator")!=JSONObject.NULL&&!jsonStruct.optString("creator").isEmpty()){
								jsonStruct.put("affipersonal", jsonStruct.optString("creator"));
							}else{
								jsonStruct.put("affipersonal", username);
							}
							jsonStruct.put("creator", username);
							// The property JSON gets the same treatment, worked out from its own
							// creator value, so the two can differ.
							if(jsonproperty.opt("creator")!=JSONObject.NULL&&!jsonproperty.optString("creator").isEmpty()){
								jsonproperty.put("affipersonal", jsonproperty.optString("creator"));
							}else{
								jsonproperty.put("affipersonal", username);
							}
							jsonproperty.put("creator", username);
							JSONObject upddata = new JSONObject();
							upddata.put("infoid", json.optString("infoid"));
							upddata.put("modifydate",
									json.optString("modifydate"));
							upddata.put("structeddata",
									jsonStruct.toString());
							upddata.put("property",
									jsonproperty.toString());
							PipsResponse update = update("1",
									"user.infopiece", upddata, "infoid='"
											+ json.optString("infoid")
											+ '\'');
							if (update.getReturnCode() != 200) {
								log.error("\u65e7\u6570\u636e\u5904\u7406-\u90ae\u4ef6\u7c7b\u4fe1\u606f\u53d1\u4ef6\u4eba\u5b57\u6bb5\u5931\u8d25\uff1a"
										+ update.getReturnMsg());
							} else {
								log.info("\u65e7\u6570\u636e\u5904\u7406-\u90ae\u4ef6\u7c7b\u4fe1\u606f\u53d1\u4ef6\u4eba\u5b57\u6bb5\u6210\u529f\uff1a"
										+ json.optString("infoid"));
								// The explorer_person scene id is renamed only after a successful
								// write, so the rename follows the field change.
								handleExplorerPerson20181207_patch(json.optString("infoid"));
							}
						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u90ae\u4ef6\u7c7b\u4fe1\u606f\u53d1\u4ef6\u4eba-\u67e5\u8be2\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
			// 联系人类信息增加serialno字段
			log.info("\u6267\u884c\u65e7\u6570\u636e\u5904\u7406-\u901a\u8baf\u5f55\u7c7b\u4fe1\u606f\u589e\u52a0serialno\u5b57\u6bb5\u3002");
			query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,modifydate,structedData,property",
					"fullpathlist like '%[2002]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						JSONObject jsonStruct = new JSONObject(
								json.optString("structeddata"));
						JSONObject jsonproperty = new JSONObject(
								json.optString("property"));
						// Same serialno defaults as for the other types: 0 in structure, property
						// and its own column.
						if (jsonStruct.isNull("serialno")) {
							jsonStruct.put("serialno", 0);
							jsonproperty.put("serialno", 0);
							JSONObject upddata = new JSONObject();
							upddata.put("infoid", json.optString("infoid"));
							upddata.put("modifydate",
									json.optString("modifydate"));
							upddata.put("structeddata",
									jsonStruct.toString());
							upddata.put("property",
									jsonproperty.toString());
							upddata.put("serialno", 0);
							PipsResponse update = update("1",
									"user.infopiece", upddata, "infoid='"
											+ json.optString("infoid")
											+ '\'');
							if (update.getReturnCode() != 200) {
								log.error("\u65e7\u6570\u636e\u5904\u7406-\u901a\u8baf\u5f55\u589e\u52a0\u5e8f\u53f7\u5b57\u6bb5\u5931\u8d25\uff1a"
										+ update.getReturnMsg());
							} else {
								log.info("\u65e7\u6570\u636e\u5904\u7406-\u901a\u8baf\u5f55\u589e\u52a0\u5e8f\u53f7\u5b57\u6bb5\u6210\u529f\uff1a"
										+ json.optString("infoid"));
							}
						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u901a\u8baf\u5f55\u589e\u52a0\u5e8f\u53f7-\u67e5\u8be2\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
			//处理手机号
			handleMobile20181207_patch();
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	/**
	 * Finds explorer_person rows whose sceneid is exactly "<infoid>.mainstruct.creator" and
	 * renames the first one: "abc.mainstruct.creator" becomes "abc.mainstruct.affipersonal". The
	 * row is updated by id through SQLStorageService, so success here is returncode 1.
	 */
	private void handleExplorerPerson20181207_patch(String infoid) {
		try {
			log.info("\u6267\u884c\u65e7\u6570\u636e\u5904\u7406-\u5904\u7406\u4eba\u7269\u5b57\u6bb5\u8868\u91cc\u7684\u90ae\u4ef6\u53d1\u4ef6\u4eba\u5b57\u6bb5\u3002");
			JSONObject query = SQLStorageService.getInstance().query(
					"user.explorer_person", "id,sceneid","sceneid = '"
							+ infoid + ".mainstruct.creator'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					JSONObject json = array.optJSONObject(0);
					String sceneid=json.optString("sceneid");
					sceneid=sceneid.replace("creator", "affipersonal");
					JSONObject upddata = new JSONObject();
					upddata.put("sceneid", sceneid);
					JSONObject update = SQLStorageService.getInstance().update(
							"user.explorer_person", upddata, "id='"
									+ json.optString("id") + '\'');
					if (update.optInt("returncode") != 1) {
						log.error("\u65e7\u6570\u636e\u5904\u7406-\u4eba\u7269\u5b57\u6bb5\u8868\u90ae\u4ef6\u53d1\u4ef6\u4eba\u5b57\u6bb5\u5904\u7406\u5931\u8d25\uff1a"
								+ update.optString("returnmsg"));
					} else {
						log.info("\u65e7\u6570\u636e\u5904\u7406-\u4eba\u7269\u5b57\u6bb5\u8868\u90ae\u4ef6\u53d1\u4ef6\u4eba\u5b57\u6bb5\u5904\u7406\u6210\u529f\uff1a"
								+ json.optString("id"));
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u4eba\u7269\u5b57\u6bb5\u8868-\u67e5\u8be2\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	/**
	 * Acts only when a cloud user exists. Its mobile number is compared with the platform user's,
	 * and a null platform number counts as "". When they differ, the cloud number is copied into
	 * the platform user with updateUser and into the mobileno column of user.cydowuser, with an
	 * empty condition string. Equal numbers lead to no writes.
	 */
	private void handleMobile20181207_patch(){
		try {
			DordeniaCloudUser cloudUser = CloudUserManageService.getInstance()
					.getCurrentUser();
			if (cloudUser != null) {
				PipsUser pipsUser = PipsUserManageService
						.getInstance().getCurrentUser();
				String sysMobile = "";
				if(pipsUser.getMobileNo()!=null){
					sysMobile=pipsUser.getMobileNo();
				}
				if(!cloudUser.getMobile().equals(sysMobile)){
					log.info("\u6267\u884c\u65e7\u6570\u636e\u5904\u7406-\u5904\u7406\u5e10\u6237\u7edf\u4e00\u7ba1\u7406\u5347\u7ea7\u3002");
					pipsUser.setMobileNo(cloudUser.getMobile());
					PipsUserManageService.getInstance().updateUser(
							pipsUser);
					JSONObject updata = new JSONObject();
					updata.put("mobileno", cloudUser.getMobile());
					JSONObject update = SQLStorageService.getInstance().update(
							"user.cydowuser", updata, "");
					if (update.optInt("returncode") != 1) {
						log.error("\u65e7\u6570\u636e\u5904\u7406-\u5904\u7406\u5e10\u6237\u7edf\u4e00\u7ba1\u7406\u5347\u7ea7\u5931\u8d25\uff1a"
								+ update.optString("returnmsg"));
					} else {
						log.info("\u65e7\u6570\u636e\u5904\u7406-\u5904\u7406\u5e10\u6237\u7edf\u4e00\u7ba1\u7406\u5347\u7ea7\u6210\u529f");
					}
				}
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}
	
	private void handleWrongData20180914_patch() {
		// Two steps: dformat and dsize on [2005] rows, then extending template 22800 with [1133]
		// and its user-defined children. Progress and results in this method are logged at error
		// level.
		try {
			// 待办类字段数据处理
			// 增加dformat和dsize字段
			log.error("\u6267\u884c\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u4e8b\u5b9c\u7c7b\u4fe1\u606f\u589e\u52a0dformat\u548cdsize\u5b57\u6bb5\u3002");
			JSONObject query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,modifydate,structedData,property",
					"fullpathlist like '%[2005]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						JSONObject jsonStruct = new JSONObject(
								json.optString("structeddata"));
						JSONObject jsonproperty = new JSONObject(
								json.optString("property"));
						// dformat is the marker; the defaults are the same as in the later dformat
						// pass, "zip" and 0 in both JSON objects.
						if (jsonStruct.isNull("dformat")) {
							jsonStruct.put("dformat", "zip");
							jsonStruct.put("dsize", 0);
							jsonproperty.put("dformat", "zip");
							jsonproperty.put("dsize", 0);
							JSONObject upddata = new JSONObject();
							upddata.put("infoid", json.optString("infoid"));
							upddata.put("modifydate",
									json.optString("modifydate"));
							upddata.put("structeddata",
									jsonStruct.toString());
							upddata.put("property", jsonproperty.toString());
							PipsResponse update = update("1",
									"user.infopiece", upddata, "infoid='"
											+ json.optString("infoid")
											+ '\'');
							if (update.getReturnCode() != 200) {
								log.error("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u589e\u52a0\u975e\u7ed3\u6784\u5b57\u6bb5\u5931\u8d25\uff1a"
										+ update.getReturnMsg());
							} else {
								log.error("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u589e\u52a0\u975e\u7ed3\u6784\u5b57\u6bb5\u6210\u529f\uff1a"
										+ json.optString("infoid"));
							}
						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u5f85\u529e\u589e\u52a0\u975e\u7ed3\u6784\u6570\u636e-\u67e5\u8be2\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
			// 模板22800补充顶点[1133]及其下的用户自定义顶点
			query = SQLStorageService.getInstance().query(
					"user.templatedef", "templateid,nodeidlist",
					"templateid='22800'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					StringBuilder appendstr = new StringBuilder();
					JSONObject json = array.optJSONObject(0);
					String nodeidlist = json.optString("nodeidlist");
					appendstr.append(nodeidlist);
					String usernode = "";
					// Acts only while [1133] is missing. Each child node is appended unless its
					// bracketed id is already present: "[1][2]" with children 5 and 2 becomes
					// "[1][2][1133][5]".
					if (!nodeidlist.contains("[1133]")) {
						appendstr.append("[1133]");
						List<String> userNewNode = getUserNewNode("1133");
						if (!userNewNode.isEmpty()) {
							for (int i = 0; i < userNewNode.size(); i++) {
								usernode = '[' + userNewNode.get(i) + ']';
								if (!nodeidlist.contains(usernode)) {
									appendstr.append(usernode);
								}
							}
						}
						JSONObject upddata=new JSONObject();
						upddata.put("nodeidlist", appendstr.toString());
						JSONObject update = SQLStorageService.getInstance().update("user.templatedef",
								upddata , "templateid='22800'");
						if (update.optInt("returncode") == 1) {
							log.error("\u65e7\u6570\u636e\u5904\u7406-\u65c5\u6e38\u5730\u7406\u4e09\u7ea7\u9876\u70b9\u8865\u5145\u6210\u529f\uff01");
						} else {
							log.error("\u65e7\u6570\u636e\u5904\u7406-\u65c5\u6e38\u5730\u7406\u4e09\u7ea7\u9876\u70b9\u8865\u5145\u5931\u8d25\uff01");
						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u589e\u52a0\u5386\u6cd5\u7c7b\u578b-\u67e5\u8be2\u901a\u8baf\u5f55\u4e0b\u7684\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	/**
	 * Returns, in query order, the nodeids from user.sensestru whose parentidlist equals exactly
	 * "[<nodeid>]" and whose isuserdefined is 1. A failed query is logged and gives an empty list,
	 * so the caller then appends only the parent node.
	 */
	private List<String> getUserNewNode(String nodeid){
		List<String> ret = new ArrayList<String>();
		JSONObject query = SQLStorageService.getInstance().query(
				"user.sensestru", "nodeid", "parentidlist='[" + nodeid
						+ "]' and isuserdefined=1", "");
		if (query.optInt("returncode") == 1) {
			JSONArray array = query.optJSONArray("result");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					ret.add(json.optString("nodeid"));
				}
			}
		} else {
			log.error("\u65e7\u6570\u636e\u5904\u7406-\u589e\u52a0\u5386\u6cd5\u7c7b\u578b-\u67e5\u8be2\u901a\u8baf\u5f55\u4e0b\u7684\u4fe1\u606f\u5931\u8d25\uff1a"
					+ query.optString("returnmsg"));
		}
		return ret;
	}
	
	private void handleWrongData20180629_patch() {
		// Sets calendartype "0" in three passes over [2003], [2002] and [2011] rows. No pass
		// checks for an existing calendartype, so earlier values are overwritten each time this
		// runs.
		try {
			log.error("\u6267\u884c\u65e7\u6570\u636e\u5904\u7406-\u751f\u65e5\u3001\u7eaa\u5ff5\u65e5\u5b57\u6bb5\u589e\u52a0\u5386\u6cd5\u7c7b\u578b\u5b57\u6bb5\u3002");
			JSONObject query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,modifydate,structedData",
					"fullpathlist like '%[2003]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						JSONObject jsonStruct = new JSONObject(
								json.optString("structeddata"));
						// Only [2003] rows that carry a commemortime are changed.
						if(!jsonStruct.isNull("commemortime")){
							jsonStruct.put("calendartype","0");
							JSONObject upddata = new JSONObject();
							upddata.put("infoid", json.optString("infoid"));
							upddata.put("modifydate",json.optString("modifydate"));
							upddata.put("structeddata",jsonStruct.toString());
							PipsResponse update = update("1",
									"user.infopiece", upddata, "infoid='"
											+ json.optString("infoid")
											+ '\'');
							if (update.getReturnCode() != 200) {
								log.error("\u65e7\u6570\u636e\u5904\u7406-\u589e\u52a0\u5386\u6cd5\u7c7b\u578b\u5b57\u6bb5\u5931\u8d25\uff1a"
										+ update.getReturnMsg());
							}

						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u589e\u52a0\u5386\u6cd5\u7c7b\u578b-\u67e5\u8be2\u7eaa\u5ff5\u65e5\u4e0b\u7684\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
			
			query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,fullpathlist,modifydate,structedData",
					"fullpathlist like '%[2002]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						String fullpathlist=json.optString("fullpathlist");
						// [2002] rows whose path also holds [1025] are skipped; every other one is
						// rewritten.
						if (fullpathlist.contains("[1025]")) {
							continue;
						}
						JSONObject jsonStruct = new JSONObject(
								json.optString("structeddata"));
						jsonStruct.put("calendartype","0");
						JSONObject upddata = new JSONObject();
						upddata.put("infoid", json.optString("infoid"));
						upddata.put("modifydate",json.optString("modifydate"));
						upddata.put("structeddata",jsonStruct.toString());
						PipsResponse update = update("1",
								"user.infopiece", upddata, "infoid='"
										+ json.optString("infoid")
										+ '\'');
						if (update.getReturnCode() != 200) {
							log.error("\u65e7\u6570\u636e\u5904\u7406-\u589e\u52a0\u5386\u6cd5\u7c7b\u578b\u5b57\u6bb5\u5931\u8d25\uff1a"
									+ update.getReturnMsg());
						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u589e\u52a0\u5386\u6cd5\u7c7b\u578b-\u67e5\u8be2\u901a\u8baf\u5f55\u4e0b\u7684\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
			
			query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,fullpathlist,modifydate,structedData",
					"fullpathlist like '%[2011]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						String fullpathlist=json.optString("fullpathlist");
						// [2011] rows whose path also holds [1580] are skipped.
						if (fullpathlist.contains("[1580]")) {
							continue;
						}
						JSONObject jsonStruct = new JSONObject(
								json.optString("structeddata"));
						jsonStruct.put("calendartype","0");
						JSONObject upddata = new JSONObject();
						upddata.put("infoid", json.optString("infoid"));
						upddata.put("modifydate",json.optString("modifydate"));
						upddata.put("structeddata",jsonStruct.toString());
						PipsResponse update = update("1",
								"user.infopiece", upddata, "infoid='"
										+ json.optString("infoid")
										+ '\'');
						if (update.getReturnCode() != 200) {
							log.error("\u65e7\u6570\u636e\u5904\u7406-\u589e\u52a0\u5386\u6cd5\u7c7b\u578b\u5b57\u6bb5\u5931\u8d25\uff1a"
									+ update.getReturnMsg());
						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u589e\u52a0\u5386\u6cd5\u7c7b\u578b-\u67e5\u8be2\u4eba\u7269\u6863\u6848\u8d44\u6599\u4e0b\u7684\u4fe1\u606f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
			
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	private void handleWrongData20170715() {
		// Sets beforetimelen to 10080 on each [2003] row that has a commemortime, overwriting any
		// value it had. Failed writes are logged and the loop goes on.
		try {
			JSONObject query = SQLStorageService.getInstance().query(
					"user.infopiece", "infoid,modifydate,structedData",
					"fullpathlist like '%[2003]%'", "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						JSONObject jsonStruct = new JSONObject(
								json.optString("structeddata"));
						if(!jsonStruct.isNull("commemortime")){
							jsonStruct.put("beforetimelen", 10080);
							JSONObject upddata = new JSONObject();
							upddata.put("infoid", json.optString("infoid"));
							upddata.put("modifydate",json.optString("modifydate"));
							upddata.put("structeddata",jsonStruct.toString());
							PipsResponse update = update("1",
									"user.infopiece", upddata, "infoid='"
											+ json.optString("infoid")
											+ '\'');
							if (update.getReturnCode() != 200) {
								log.error("\u65e7\u6570\u636e\u5904\u7406-\u7eaa\u5ff5\u65e5\u589e\u52a0\u63d0\u9192\u65f6\u957f\u5931\u8d25\uff1a"
										+ update.getReturnMsg());
							}

						}
					}
				}
			} else {
				log.error("\u65e7\u6570\u636e\u5904\u7406-\u7eaa\u5ff5\u65e5\u589e\u52a0\u63d0\u9192\u65f6\u957f\u5931\u8d25\uff1a"
						+ query.optString("returnmsg"));
			}
		} catch (Exception e) {
		    log.error(OriLog.logStack(e));
		}
	}

	/**
	 * Sends a row update to the remote table API. tablePath must have a db part and a table part
	 * joined by a dot, and cond is sent as given. The data is serialized to JSON and single quotes
	 * are doubled before sending. The response is returned unchecked; callers treat code 200 as
	 * success.
	 */
	public PipsResponse update(String keepmodifydatevalue, String tablePath,
			JSONObject data, String cond) throws Exception {
		// Splits on the literal dot: "user.infopiece" gives db "user" and table "infopiece"; a
		// path without a dot throws ArrayIndexOutOfBoundsException below.
		String[] array = tablePath.split("\\.");
		String dataStr = data.toString();

		log.debug("executeUpdate ===\u300btable:" + tablePath + " data:" + dataStr);
		// Quotes are doubled after the debug log, so the log shows the raw JSON: a value it's
		// becomes it''s in the request.
		dataStr = dataStr.replaceAll("'", "''");

		// The session token comes from PipsUserManageService at call time and is sent with each
		// request.
		Part[] parts = { new StringPart("token",
				PipsUserManageService.getInstance().getToken()),
				new StringPart("db", array[0]),
				new StringPart("table", array[1]),
				new StringPart("json", dataStr),
				new StringPart("cond", cond),
				new StringPart("keepmodifydatevalue", keepmodifydatevalue) };
		PipsResponse response = PipsClientUtil.put("/table/", parts);
		return response;
	}

	private void handleWrongData20170908() {
		// Three steps: align modifydate with property.updatedtime, record sync updates for [1580]
		// and [2002] use records, and clean personphoto and note in [2002] rows. An empty result
		// in step 1 or 2 returns from the whole method, so the later steps and the timing log are
		// skipped.
		try {
			String sql="";
			long currentTimeMillis = System.currentTimeMillis();
			
			//1.使信息片段的modifydate字段与其个体属性里的updatedtime字段值相同
			log.info("2.1.091_Release_20170908\u7248\u672c\u65e7\u6570\u636e\u5904\u7406(1)...\u4f7f\u4fe1\u606f\u7247\u6bb5\u7684modifydate\u5b57\u6bb5\u4e0e\u5176\u4e2a\u4f53\u5c5e\u6027\u91cc\u7684updatedtime\u5b57\u6bb5\u503c\u76f8\u540c\u3002");
			// Step 1 passes the still-empty sql as its condition, unlike the later steps, which
			// filter by node id.
			JSONObject query = SQLStorageService.getInstance().query("user.infopiece",
					"infoid,modifydate,property", sql, "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if(array==null||array.length()<1){
					log.info("\u65e7\u6570\u636e\u5904\u7406(1)\u5b8c\u6210\uff0c\u6ca1\u6709\u641c\u7d22\u5230\u4fe1\u606f\u7247\u6bb5\u3002");
					return;
				}
				JSONObject jsonInfo=null;
				int count=0;
				for (int i = 0; i < array.length(); i++) {
					jsonInfo = array.optJSONObject(i);
	                JSONObject property = new JSONObject(jsonInfo.optString("property"));
	                String updatedtime = property.optString("updatedtime");
	                String modifydate = jsonInfo.optString("modifydate");
	                // A row is rewritten only when the two strings differ, and the payload holds
	                // just modifydate. The update result is not checked, so count is the number of
	                // writes attempted.
	                if(!updatedtime.equals(modifydate)){
	                	JSONObject requestdata=new JSONObject();
	                	requestdata.put("modifydate", updatedtime);
	                	update("1", "user.infopiece", requestdata, "infoid='" + jsonInfo.optString("infoid") + '\'');
	                	count++;
	                }
				}
				log.info("\u65e7\u6570\u636e\u5904\u7406(1)\u5b8c\u6210\uff0c\u603b\u5171\u66f4\u65b0\u4e86"+count+"\u4e2a\u4fe1\u606f\u7247\u6bb5\u3002");
			}
			
			//2.电子名片和通讯录信息的使用记录添加到同步更新表
			log.info("2.1.091_Release_20170908\u7248\u672c\u65e7\u6570\u636e\u5904\u7406(2)...\u7535\u5b50\u540d\u7247\u548c\u901a\u8baf\u5f55\u4fe1\u606f\u7684\u4f7f\u7528\u8bb0\u5f55\u6dfb\u52a0\u5230\u540c\u6b65\u66f4\u65b0\u8868\u3002");
			// Either node id matches, so a row holding both [1580] and [2002] appears once.
			sql="fullpathlist like '%[1580]%' or fullpathlist like '%[2002]%'";
			query = SQLStorageService.getInstance().query("user.infopiece",
					"infoid", sql, "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if(array==null||array.length()<1){
					return;
				}
				JSONObject jsonInfo=null;
				for (int i = 0; i < array.length(); i++) {
					jsonInfo = array.optJSONObject(i);
					String infoid=jsonInfo.optString("infoid");
					// Each info piece's use records are pushed to the sync table through
					// addSyscRecord4Contact.
					addSyscRecord4Contact(infoid);
				}
				log.info("\u65e7\u6570\u636e\u5904\u7406(2)\u5b8c\u6210\u3002");
			}
			
			//3.处理信息片段主体结构内保存的头像字段的值
			log.info("2.1.091_Release_20170908\u7248\u672c\u65e7\u6570\u636e\u5904\u7406(3)...\u5904\u7406\u4fe1\u606f\u7247\u6bb5\u4e3b\u4f53\u7ed3\u6784\u5185\u4fdd\u5b58\u7684\u5934\u50cf\u5b57\u6bb5\u7684\u503c\u3002");
			sql="fullpathlist like '%[2002]%'";
			query = SQLStorageService.getInstance().query("user.infopiece",
					"infoid,structeddata", sql, "");
			if (query.optInt("returncode") == 1) {
				JSONArray array = query.optJSONArray("result");
				if(array==null||array.length()<1){
					return;
				}
				JSONObject jsonInfo=null;
				for (int i = 0; i < array.length(); i++) {
					jsonInfo = array.optJSONObject(i);
					String infoid=jsonInfo.optString("infoid");
					String structeddata=jsonInfo.optString("structeddata");
					// Rows without structured data are skipped, since there is nothing to parse.
					if(structeddata==null||structeddata.isEmpty()){
						continue;
					}
					JSONObject jsonStructedData=new JSONObject(structeddata);
					boolean flag = false;
					// A missing personphoto is written back as an explicit JSON null; flag makes
					// sure the row is saved.
					if (jsonStructedData.isNull("personphoto")) {
						flag=true;
						jsonStructedData.put("personphoto", JSONObject.NULL);
					} else {
						// A personphoto held as a byte[] of length 0 or 1 is replaced by null; any
						// other value is kept.
						Object objPhoto = jsonStructedData.opt("personphoto");
						if (objPhoto != null && objPhoto != JSONObject.NULL
								&& objPhoto instanceof byte[]) {
							byte[] bytes = (byte[]) objPhoto;
							if (bytes != null && bytes.length <= 1) {
								jsonStructedData.put("personphoto",
										JSONObject.NULL);
								flag = true;
							}
						}
					}

					Object objNote = jsonStructedData.opt("note");
					// A note holding the literal text "(null)" becomes a real JSON null.
					if (objNote != null && objNote != JSONObject.NULL
							&& objNote.toString().equals("(null)")) {
						jsonStructedData.put("note", JSONObject.NULL);
						flag = true;
					}
					// Only changed rows are written, and the request carries only structeddata,
					// with no modifydate.
					if(flag){
						log.info("\u65e7\u6570\u636e\u5904\u7406(3)\u6b63\u5728\u5904\u7406\u4fe1\u606f\u7247\u6bb5\uff1a"+infoid);
						JSONObject requestdata=new JSONObject();
						requestdata.put("structeddata", jsonStructedData.toString());
						update("1", "user.infopiece", requestdata, "infoid='" + infoid + '\'');
					}
				}
				log.info("\u65e7\u6570\u636e\u5904\u7406(3)\u5b8c\u6210\u3002");
			}
		
			log.info("\u65e7\u6570\u636e\u5904\u7406\u5b8c\u6210\uff0c\u603b\u5171\u8017\u65f6\uff1a"+(System.currentTimeMillis()-currentTimeMillis)+"ms.");
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	/**
	 * Reads the userecordview rows of one info piece and records a sync update for each under the
	 * fixed moduleId. Type "1" is recorded with "6", type "2" with "7", and other types are
	 * ignored. A failed query or an empty result records nothing.
	 */
	private void addSyscRecord4Contact(String infoid) {
		String sql="infoid='"+infoid+'\'';
		JSONObject query = SQLStorageService.getInstance().query("user.userecordview",
				"dataid,type", sql, "");
		if (query.optInt("returncode") == 1) {
			JSONArray array = query.optJSONArray("result");
			if(array==null||array.length()<1){
				return;
			}
			String moduleId = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
			JSONObject jsonInfo=null;
			for (int i = 0; i < array.length(); i++) {
				jsonInfo = array.optJSONObject(i);
				String dataid=jsonInfo.optString("dataid");
				String type=jsonInfo.optString("type");
				if (type.equals("1")) {
					DataSyncService.getInstance().recordUpdate(moduleId, 1, dataid, "6");
				}else if (type.equals("2")) {
					DataSyncService.getInstance().recordUpdate(moduleId, 1, dataid, "7");
				}
			}
		}
	}
}
