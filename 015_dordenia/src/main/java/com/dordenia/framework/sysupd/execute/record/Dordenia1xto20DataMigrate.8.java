package com.dordenia.framework.sysupd.execute.record;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.sysupd.execute.util.Dordenia1xto20DataMigrateUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.log4j.Logger;

/**
 * Copies 1.x records into the 2.0 tables, reading through oldDbService and writing through
 * newSQLService.
 */
public class Dordenia1xto20DataMigrate {
	private static final Logger logger = OriLog
			.getLogger(Dordenia1xto20DataMigrate.class);

	private MigrateOldService oldDbService = new MigrateOldService();
	private MigrateSQLService newSQLService = new MigrateSQLService();
	private String tpdbName = "";

	/**
	 * Maps one old annotation row. "system" becomes type 1 and "user" becomes type 2; any other
	 * type leaves type unset.
	 */
	private boolean moveAnnotation(JSONObject json) {
		JSONObject jsonTpNew = new JSONObject();
		try {
			jsonTpNew.put("infoId", json.optString("isid"));
			jsonTpNew.put("name", getAnnotationType(json.optString("name")));
			jsonTpNew.put("val", json.optString("val"));
			String type = json.optString("type");
			if (type.equals("system")) {
				jsonTpNew.put("type", "1");
			} else if (type.equals("user")) {
				jsonTpNew.put("type", "2");
			}

			JSONObject insert = newSQLService.insert(
					"user.annotationrecordview", jsonTpNew);
			if (insert.optInt("returncode") == 1)
				return true;
			else {
				logger.error("moveAnnotation error: " + insert.toString());
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	public boolean userecord() {
		try {
			notifyMessage("信息片段使用记录");

			// tpdbName is used as the schema prefix of the old userecord table.
			String sql = "select * from " + tpdbName + ".userecord";
			JSONObject ret = oldDbService.execute(sql);
			JSONArray arrayInfo = null;
			if (ret.optInt("returncode") == 1) {
				// Rows are nested: the first element of result holds its own result array.
				arrayInfo = ret.getJSONArray("result").getJSONObject(0)
						.getJSONArray("result");
			} else {
				logger.error("userecord old error: " + ret.toString());
				return false;
			}

			JSONObject jsonInfo = null;
			// Stops at the first row that fails, without undoing rows already inserted.
			for (int i = 0; i < arrayInfo.length(); i++) {
				jsonInfo = arrayInfo.optJSONObject(i);
				boolean moveRet = moveUserecord(jsonInfo);
				if (moveRet == false)
					return moveRet;

				// Progress reads as current over total, for example 3/10.
				String detailMsg = String.format("信息片段使用记录  %d/%d", (i + 1),
						arrayInfo.length());
				notifyMessage(detailMsg);

				logger.info("userecord moveUserecord ret: " + jsonInfo.optString("id"));
			}
			JSONObject Info = new JSONObject();
			// The node cache is reloaded only after every row has moved. A null or false result
			// fails the whole step.
			Object result = Service.execute("OriExplorerService.loadPercNodeCache", Info,
					true);
			logger.info(" OriExplorerService.loadPercNodeCache");
			if (result == null) {
				logger.error("changeNodeDisabled OriExplorerService.loadPercNodeCache: result is null");
				return false;
			}
			// A non-Boolean result throws here and is caught, so the method returns false.
			boolean flag = (boolean) result;
			if (flag == false) {
				logger.error("changeNodeDisabled OriExplorerService.loadPercNodeCache: flag is false");
				return false;
			}

			return true;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	private boolean moveUserecord(JSONObject json) {
		JSONObject jsonTpNew = new JSONObject();

		try {
			jsonTpNew.put("infoId", json.optString("isid"));
			jsonTpNew.put("dataId", json.optString("dataid"));
			String type = json.optString("type");
			if (type.equals("use")) {
				jsonTpNew.put("type", "1");
			} else if (type.equals("share")) {
				jsonTpNew.put("type", "2");
			}
			jsonTpNew.put("fromPerson", json.optString("personname"));
			jsonTpNew.put("toPerson", json.optString("destpersonname"));
			jsonTpNew.put("applyEvent", json.optString("applyevent"));
			jsonTpNew.put("applyProc", json.optString("applyproc"));
			// labeltime must be a Date object; any other type throws, and the row fails.
			jsonTpNew.put("labelTime", Utils.getSDF().format((Date) json.opt("labeltime")));
			String syscall = json.optString("syscall");
			// Only "system" maps to 1; an empty or any other value maps to 0.
			if (syscall.isEmpty() || !syscall.equals("system"))
				jsonTpNew.put("syscall", "0");
			else
				jsonTpNew.put("syscall", "1");
			jsonTpNew.put("shareChannel", json.optString("sharechannel"));

			// Empty formats are left out of the record instead of being stored as empty strings.
			String usefromat = json.optString("useformat");
			if (!usefromat.isEmpty()) {
				jsonTpNew.put("useFormat", usefromat);
			}
			String shareformat = json.optString("shareformat");
			if (!shareformat.isEmpty()) {
				jsonTpNew.put("shareFormat", shareformat);
			}

			JSONObject insert = newSQLService.insert(
					"user.userecordview", jsonTpNew);
			if (insert.optInt("returncode") == 1)
				return true;
			else {
				logger.error("moveUserecord error: " + insert.toString());
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	/**
	 * 信息片段
	 *
	 */
	private boolean moveInfoSnippet(JSONObject jsonInfo1) {
		try {
			JSONObject jsonNewInfo = new JSONObject();

			JSONObject propertyOld = jsonInfo1.optJSONObject("property");
			String pathInhertitle = propertyOld.optString("inhertitle");
			String pathInfocat = propertyOld.optString("infocat"); // 保存原来的信息类别属性
			String pathInhertitleNew = "";
			String pathInfocatNew = "";
			String pathSemanticNew = "";

			// jsonNewInfo 中的两个字段
			String fullpathlist = "";
			String nodeidlist = "";

			// 处理特殊情况
			String label = Dordenia1xto20DataMigrateUtil.getSimpleName(pathInhertitle);
			if (pathInhertitle.equals("生活内容-工作主业-工作周报") && label.equals("个人周报")) {
				label = "工作周报";
			}
			String nodeidTwo = "";
			JSONObject jsonSensestru = null;
			String nodeid = "";

			// If several height-3 nodes share this name, the first row returned is used.
			JSONObject query = newSQLService.query("user.sensestru", "nodeid,fullpathlist",
										"nodename='" + escapeSqlLiteral(label) + "' and height=3", "");
			if (query.optInt("returncode") != 1 || query.optJSONArray("result").length() <= 0) {
				logger.error("转移信息片段失败，未找到二级感知顶点：" + pathInhertitle);
				return false;
			}
			jsonSensestru = (JSONObject) query.optJSONArray("result").get(0);	// 所属类别
			nodeidTwo = jsonSensestru.optString("nodeid");

			// The height-4 node must have the height-3 node's id, in brackets, inside its
			// fullpathlist. This keeps same-named nodes under other categories out.
			query = newSQLService.query("user.sensestru", "nodeid,fullpathlist",
					"nodename='" + escapeSqlLiteral(jsonInfo1.optString("label")) + "' and fullpathlist like '%["
							+ escapeSqlLiteral(nodeidTwo) + "]%' and height=4", "");
			if (query.optInt("returncode") != 1 || query.optJSONArray("result").length() <= 0) {
				logger.error("转移信息片段失败，未找到三级感知顶点：" + jsonInfo1.optString("label"));
				return false;
			}

			JSONObject jsonSensestru1 = (JSONObject) query.optJSONArray("result").get(0);
			nodeid = jsonSensestru1.optString("nodeid");
			jsonNewInfo.put("nodeid", nodeid);
			fullpathlist = jsonSensestru1.optString("fullpathlist");
			// nodeidlist starts with the main node and gets one bracketed id per semantic, for
			// example "[12][34][56]".
			nodeidlist = "[" + nodeid + "]";

			// 获取生命律片段和信息类别
			List<String> parseNodePathList = Dordenia1xto20DataMigrateUtil.parseNodePathList(fullpathlist, "}");
			pathInhertitleNew = "{" + Dordenia1xto20DataMigrateUtil.getLifePath(parseNodePathList) + "}";
			pathInfocatNew = "{" + Dordenia1xto20DataMigrateUtil.getInfoCatPath(parseNodePathList) + "}";

			// 获取语义片段，以及语义片段的nodeidlist、fullpathlist
			JSONArray pathSemantic = jsonInfo1.optJSONObject("property").optJSONArray("semantic");
			if (pathSemantic != null && pathSemantic.length() > 0) {
				for (int i = 0; i < pathSemantic.length(); i++) {
					String semantic = pathSemantic.optString(i);
					// 处理语义片段格式，至少三级，用“-”分隔
					if (semantic.isEmpty() || semantic.split("-").length < 3) {
						continue;
					}
					//  用“-”拆分，取第二、三级，作为折叠路径
					String oldSemantic1H = semantic.substring(semantic.indexOf("-") + 1, semantic.length()); // 截掉第一级
					String oldSemantic2H = oldSemantic1H.substring(0, oldSemantic1H.indexOf("-")); // 二级
					String oldSemantic3H = oldSemantic1H.substring(oldSemantic1H.indexOf("-") + 1, oldSemantic1H.length()); // 三级

					String semanticTwo = "";
					query = newSQLService.query("user.sensestru", "nodeid,fullpathlist",
							"nodename='" + escapeSqlLiteral(oldSemantic2H) + "' and height=2", "");	 // 查询二级语义顶点
					if (!(query.optInt("returncode") != 1 || query.optJSONArray("result").length() <= 0)) {
						jsonSensestru1 = (JSONObject) query.optJSONArray("result").get(0);
						semanticTwo = jsonSensestru1.optString("nodeid");
					} else {
						logger.error("未找到一级语义感知顶点：" + oldSemantic2H);
						return false;
					}

					query = newSQLService.query("user.sensestru", "nodeid,fullpathlist",
							"nodename='" + escapeSqlLiteral(oldSemantic3H) + "' and fullpathlist like '%[" +  escapeSqlLiteral(semanticTwo) +"]%' and height=3", "");
					if (!(query.optInt("returncode") != 1 || query.optJSONArray("result").length() <= 0)) {
						jsonSensestru1 = (JSONObject) query.optJSONArray("result").get(0);
						String nodeidSemantic = jsonSensestru1.optString("nodeid");
						nodeidlist = nodeidlist.concat("[");
						nodeidlist = nodeidlist.concat(nodeidSemantic);
						nodeidlist = nodeidlist.concat("]");

						String fullpathSemantic = jsonSensestru1.optString("fullpathlist");
						// Semantic paths are appended with no separator, so fullpathlist becomes
						// the main path followed by each semantic path.
						fullpathlist = fullpathlist.concat(fullpathSemantic);

						pathSemanticNew = pathSemanticNew.concat(fullpathSemantic);
					} else {
						logger.error("未找到二级语义感知顶点：" + oldSemantic3H);

						return false;
					}

				}
			}

			// mainstruct is changed in place, so every edit below shows up in structedData. A
			// missing mainstruct throws, and the method returns false.
			JSONObject mainstruct = jsonInfo1.optJSONObject("mainstruct");
			mainstruct.put("infocat", pathInfocatNew);

			transformDate(jsonInfo1.optJSONObject("mainstruct"));
			
			// 1.7以前的版本，开始、结束体感为0时转换为-1
			String version = Dordenia1xto20DataMigrateUtil.get1XVersion();
			// The version is compared as a number, so "1.6" gives 1.6 and gets the conversion. A
			// non-numeric version throws, and the snippet fails.
			Double doubleVal = Double.parseDouble(version);
			if (doubleVal < 1.7) {
				// Only present, non-null values equal to 0 become -1; missing keys stay missing.
				if(!mainstruct.isNull("beforetimelen")) { // 开始体感
					if (mainstruct.optInt("beforetimelen") == 0)
						mainstruct.put("beforetimelen", -1);
				}
				
				if(!mainstruct.isNull("aftertimelen")) { // 结束体感
					if (mainstruct.optInt("aftertimelen") == 0)
						mainstruct.put("aftertimelen", -1);
				}
			}
			
			// This tests the saved old infocat, not the property value, because the property's
			// infocat is replaced with the new path further down.
			if (pathInfocat.startsWith("信息类别-备忘杂记")) {
				// 1、将应用事件的key值applyevent改为eventname
				Object objApplyevent = mainstruct.opt("applyevent");
				if (objApplyevent != null) {
					mainstruct.put("eventname", objApplyevent.toString());
					mainstruct.remove("applyevent");
				}
				// 2将事务流程的key值applyproc改为procname
				Object objApplyproc = mainstruct.opt("applyproc");
				if (objApplyproc != null) {
					mainstruct.put("procname", objApplyproc.toString());
					mainstruct.remove("applyproc");
				}
				// 3、增加序列号（serialno）字段 增加标记时间(labeltime)字段：使用创建时间字段的值
				if (mainstruct.isNull("serialno"))
					mainstruct.put("serialno", Integer.parseInt("0"));
				// transformDate already ran on mainstruct, so a Date createdtime has been turned
				// into a formatted string before it is copied here.
				if (mainstruct.isNull("labeltime"))
					mainstruct.put("labeltime", mainstruct.optString("createdtime"));
			}
			// Insurance records move beforetimelen into aftertimelen, overwriting any existing
			// aftertimelen. This runs after the pre-1.7 step, so a converted -1 is what gets
			// moved.
			if (pathInhertitle.equals("生活内容-财产管理-保险记录")) {
				if (!mainstruct.isNull("beforetimelen")) {
					mainstruct.put("aftertimelen", mainstruct.get("beforetimelen"));
					mainstruct.remove("beforetimelen");
				}
			}
			jsonNewInfo.put("structedData", jsonInfo1.optJSONObject("mainstruct").toString());

			jsonNewInfo.put("infoId", jsonInfo1.optString("id"));
			jsonNewInfo.put("tpId", propertyOld.optString("timeperiod"));
			if (!propertyOld.isNull("serialno")) {
				jsonNewInfo.put("serialNo", propertyOld.optInt("serialno"));
			}
			if (!propertyOld.isNull("version")) {
				jsonNewInfo.put("versionName", propertyOld.optString("version"));
			}

			jsonNewInfo.put("localtitle", propertyOld.optString("localtitle"));
			jsonNewInfo.put("creator", propertyOld.optString("creator"));
			// This cast needs createdtime and updatedtime to still be Date objects.
			// transformDate(propertyOld) runs only later, so moving it above this line would break
			// these casts.
			jsonNewInfo.put("createDate", Utils.getSDF().format((Date) propertyOld.opt("createdtime")));
			jsonNewInfo.put("modifiedBy", propertyOld.optString("updator"));
			jsonNewInfo.put("modifyDate", Utils.getSDF().format((Date) propertyOld.opt("updatedtime")));
			String status = jsonInfo1.optString("status");
			// Only "normal" counts as live. Any other status, including a missing one, marks the
			// row deleted.
			if (status.equals("normal") == true)
				jsonNewInfo.put("deleteFlag", 0);
			else
				jsonNewInfo.put("deleteFlag", 1);
			if (jsonInfo1.isNull("source"))
				jsonNewInfo.put("source", "");
			else
				jsonNewInfo.put("source", jsonInfo1.optJSONObject("source").toString());

			/* annotation */
			JSONArray arrayAnno = jsonInfo1.optJSONArray("annotation");
			JSONObject annotation = moveAnnotation(arrayAnno);
			jsonNewInfo.put("annotation", annotation.toString());

			/* relation */
			JSONArray arrayRelation = jsonInfo1.optJSONArray("relation");
			JSONArray arrayRelationVal = jsonInfo1.optJSONArray("relationval");
			if (arrayRelation != null && arrayRelation != JSONObject.NULL && arrayRelation.length() > 0) {
				JSONObject jsonRelation = null;
				String relations = "";
				// The first failed relation ends the snippet, and relations already inserted are
				// not undone here.
				for (int i = 0; i < arrayRelation.length(); i++) {
					jsonRelation = arrayRelation.optJSONObject(i);
					relations = getRelations(jsonRelation, arrayRelationVal, arrayAnno);

					boolean moveRet = moveRelation(jsonRelation, relations, jsonInfo1.optString("id"));
					if (moveRet == false)
						return moveRet;

					logger.info("moveInfoSnippet ret: " + jsonInfo1.optString("id"));
				}
			}
			// 从relationval中取主附关系
			if (arrayRelationVal != null && arrayRelationVal != JSONObject.NULL && arrayRelationVal.length() > 0) {
				for (int i = 0; i < arrayRelationVal.length(); i++) {
					JSONObject jsonrelval = arrayRelationVal.optJSONObject(i);
					String type = jsonrelval.optString("type");
					if (type.equals("主附关系")) {
						JSONObject jsonval = jsonrelval.optJSONObject("val");
						boolean bExist = existRelation(jsonval.optString("id"), arrayRelation);
						if (bExist == false) {
							boolean moveRet = moveRelation(jsonval.optString("id"), 2, type, jsonval.toString(),
									jsonInfo1.optString("id"));
							if (moveRet == false)
								return moveRet;

							logger.info("moveInfoSnippet ret: " + jsonInfo1.optString("id"));
						}
					}
				}
			}
			/* travelrecord */
			transformDate(jsonInfo1.optJSONArray("travelrecord"));
			jsonNewInfo.put("travelRecord", jsonInfo1.optJSONArray("travelrecord").toString());

			/* userecord */
			JSONObject jsonUserecord = new JSONObject();
			// A missing userecord or sharerecord is stored as an empty string, not an empty array.
			if (jsonInfo1.isNull("userecord"))
				jsonUserecord.put("localrecord", "");
			else {
				transformDate(jsonInfo1.optJSONArray("userecord"));
				jsonUserecord.put("localrecord", jsonInfo1.optJSONArray("userecord"));
			}
			if (jsonInfo1.isNull("sharerecord"))
				jsonUserecord.put("sharerecord", "");
			else {
				transformDate(jsonInfo1.optJSONArray("sharerecord"));
				jsonUserecord.put("sharerecord", jsonInfo1.optJSONArray("sharerecord"));
			}
			jsonNewInfo.put("userecord", jsonUserecord.toString());

			/* nodeidlist、fullpathlist */
			jsonNewInfo.put("nodeIdList", nodeidlist);
			jsonNewInfo.put("fullPathList", fullpathlist);

			/* property */
			propertyOld.put("inhertitle", pathInhertitleNew);
			propertyOld.put("infocat", pathInfocatNew);
			propertyOld.put("semantic", pathSemanticNew);
			transformDate(propertyOld);
			if (pathInfocat.startsWith("信息类别-备忘杂记")) {
				// 1、将应用事件的key值applyevent改为eventname
				Object objApplyevent = propertyOld.opt("applyevent");
				if (objApplyevent != null) {
					propertyOld.put("eventname", objApplyevent.toString());
					propertyOld.remove("applyevent");
				}
				// 2将事务流程的key值applyproc改为procname
				Object objApplyproc = propertyOld.opt("applyproc");
				if (objApplyproc != null) {
					propertyOld.put("procname", objApplyproc.toString());
					propertyOld.remove("applyproc");
				}
				// 3、增加序列号（serialno）字段
				if (propertyOld.isNull("serialno"))
					propertyOld.put("serialno", Integer.parseInt("0"));
			}
			jsonNewInfo.put("property", propertyOld.toString());

			/*------------------------入库---------------------------*/
			PipsResponse insert = newSQLService.insert("1", "user.infopiece", jsonNewInfo);

			// This insert signals success with 200, unlike the other inserts, which check
			// returncode 1.
			if (insert.getReturnCode() == 200)
				return true;
			else {
				logger.error("moveInfoSnippet error: " + insert.getReturnMsg());
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		// Reached after a failed insert or an exception, but not after the early returns above.
		logger.error("向infopiece表中插入信息片段失败！！！");
		return false;
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal, for example a'b
	 * becomes a''b. Null gives an empty string.
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null)
			return "";
		return value.replace("'", "''");
	}

	/**
	 * Returns false for a null or empty array; otherwise it matches on each entry's id.
	 */
	private boolean existRelation(String isid, JSONArray array) {
		boolean ret = false;
		if (array == null || array.length() < 1)
			return ret;

		for (int i = 0; i < array.length(); i++) {
			String id = array.optJSONObject(i).optString("id");
			if (id.equals(isid)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 将JSONObject中的Date值转换为格式化字符串
	 */
	@SuppressWarnings("unchecked")
	private void transformDate(JSONObject json) {
		if (json == null || json == JSONObject.NULL)
			return;

		try {
			// Only top-level Date values are converted; nested objects keep their Date values.
			HashMap<String, Object> map = json.getMap();
			Set<String> keySet = map.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object obj = map.get(key);
				if (obj == null)
					continue;
				if (obj instanceof Date) {
					json.put(key, Utils.getSDF().format(obj));
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 对JSONArray中的每个JSONObject转换Date值
	 */
	private void transformDate(JSONArray array) {
		// An error is logged and swallowed, so entries before the failing one stay converted.
		if (array == null || array == JSONObject.NULL || array.length() == 0)
			return;
		try {
			for (int i = 0; i < array.length(); i++) {
				transformDate(array.optJSONObject(i));
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
}
