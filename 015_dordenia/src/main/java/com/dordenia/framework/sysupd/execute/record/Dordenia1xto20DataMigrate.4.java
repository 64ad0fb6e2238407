package com.dordenia.framework.sysupd.execute.record;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import java.util.Date;
import org.apache.log4j.Logger;

/**
 * Migrates time-flow tables from the old TFDB store to the new SQL store, one table per public
 * method, row by row.
 */
public class Dordenia1xto20DataMigrate {
	// 日志记录
	private static final Logger logger = OriLog
			.getLogger(Dordenia1xto20DataMigrate.class);
	/**
	 * The old and new stores are separate services, so each insert commits on its own and no
	 * transaction spans the copy.
	 */
	private MigrateOldService oldDbService = new MigrateOldService();
	private MigrateSQLService newSQLService = new MigrateSQLService();

	// Maps an old category path to its new category code; empty when unknown.
	private String transferInfocat(String infocat_old) {
		String infocat_new = "";
		if ("".equals(infocat_old)) {
			return infocat_new;
		}
		if (infocat_old.equals("信息类别-待办事宜-工作待办事宜")) {
			infocat_new = "[2][2005][1069]";
		} else if (infocat_old.equals("信息类别-待办事宜-家居待办事宜")) {
			infocat_new = "[2][2005][1020]";
		} else if (infocat_old.equals("信息类别-待办事宜-个人待办事宜")) {
			infocat_new = "[2][2005][1046]";
		} else if (infocat_old.equals("信息类别-待办事宜-朋友待办事宜")) {
			infocat_new = "[2][2005][1099]";
		} else if (infocat_old.equals("信息类别-待办事宜-一般待办事宜")) {
			infocat_new = "[2][2005][1138]";
		} else if (infocat_old.equals("信息类别-待办事宜-家长承诺")) {
			infocat_new = "[2][2005][1148]";
		} else if (infocat_old.equals("信息类别-待办事宜-亲属待办事宜")) {
			infocat_new = "[2][2005][1164]";
		} else if (infocat_old.equals("信息类别-待办事宜-兼职待办事宜")) {
			infocat_new = "[2][2005][1174]";
		} else if (infocat_old.equals("信息类别-待办事宜-社团待办事宜")) {
			infocat_new = "[2][2005][1203]";
		} else if (infocat_old.equals("信息类别-待办事宜-校园待办事宜")) {
			infocat_new = "[2][2005][1229]";
		} else if (infocat_old.equals("信息类别-待办事宜-外出准备事项")) {
			infocat_new = "[2][2005][1256]";
		} else if (infocat_old.equals("信息类别-待办事宜-外出待办事宜")) {
			infocat_new = "[2][2005][1258]";
		} else if (infocat_old.equals("信息类别-通知通告-工作通知通告")) {
			infocat_new = "[2][2015][1070]";
		} else if (infocat_old.equals("信息类别-通知通告-社交通知通告")) {
			infocat_new = "[2][2015][1096]";
		} else if (infocat_old.equals("信息类别-通知通告-育子通知通告")) {
			infocat_new = "[2][2015][1144]";
		} else if (infocat_old.equals("信息类别-通知通告-兼职通知通告")) {
			infocat_new = "[2][2015][1175]";
		} else if (infocat_old.equals("信息类别-通知通告-社团通知通告")) {
			infocat_new = "[2][2015][1204]";
		} else if (infocat_old.equals("信息类别-通知通告-校园通知通告")) {
			infocat_new = "[2][2015][1238]";
		} else if (infocat_old.equals("信息类别-备忘杂记-家居纪念日")) {
			infocat_new = "[2][2003][1019]";
		} else if (infocat_old.equals("信息类别-备忘杂记-个人纪念日")) {
			infocat_new = "[2][2003][1045]";
		} else if (infocat_old.equals("信息类别-备忘杂记-工作纪念日")) {
			infocat_new = "[2][2003][1068]";
		} else if (infocat_old.equals("信息类别-备忘杂记-社交纪念日")) {
			infocat_new = "[2][2003][1095]";
		} else if (infocat_old.equals("信息类别-备忘杂记-育子纪念日")) {
			infocat_new = "[2][2003][1146]";
		} else if (infocat_old.equals("信息类别-备忘杂记-亲属纪念日")) {
			infocat_new = "[2][2003][1163]";
		} else if (infocat_old.equals("信息类别-备忘杂记-兼职纪念日")) {
			infocat_new = "[2][2003][1173]";
		} else if (infocat_old.equals("信息类别-备忘杂记-社团纪念日")) {
			infocat_new = "[2][2003][1202]";
		} else if (infocat_old.equals("信息类别-备忘杂记-校园纪念日")) {
			infocat_new = "[2][2003][1228]";
		} else if (infocat_old.equals("信息类别-备忘杂记-外出纪念日")) {
			infocat_new = "[2][2003][1261]";
		} else if (infocat_old.equals("信息类别-通讯录-朋友信息")) {
			infocat_new = "[2][2002][1104]";
		} else if (infocat_old.equals("信息类别-通讯录-一般联系人")) {
			infocat_new = "[2][2002][1136]";
		} else if (infocat_old.equals("信息类别-通讯录-小朋友信息")) {
			infocat_new = "[2][2002][1151]";
		} else if (infocat_old.equals("信息类别-通讯录-兼职通讯录")) {
			infocat_new = "[2][2002][1193]";
		} else if (infocat_old.equals("信息类别-通讯录-同学通讯录")) {
			infocat_new = "[2][2002][1250]";
		} else if (infocat_old.equals("信息类别-通讯录-社团通讯录")) {
			infocat_new = "[2][2002][1222]";
		} else if (infocat_old.equals("信息类别-通讯录-亲属通讯录")) {
			infocat_new = "[2][2002][1166]";
		} else if (infocat_old.equals("信息类别-通讯录-老师信息")) {
			infocat_new = "[2][2002][1150]";
		} else if (infocat_old.equals("信息类别-通讯录-就医信息")) {
			infocat_new = "[2][2002][1114]";
		} else if (infocat_old.equals("信息类别-通讯录-工作通讯录")) {
			infocat_new = "[2][2002][1088]";
		} else if (infocat_old.equals("信息类别-账户资料-银行账户")) {
			infocat_new = "[2][2007][1031]";
		} else if (infocat_old.equals("信息类别-账户资料-股票账户")) {
			infocat_new = "[2][2007][1032]";
		} else if (infocat_old.equals("信息类别-账户资料-消费卡")) {
			infocat_new = "[2][2007][1033]";
		} else if (infocat_old.equals("信息类别-账户资料-保险记录")) {
			infocat_new = "[2][2007][1034]";
		} else if (infocat_old.equals("信息类别-账户资料-其他账户")) {
			infocat_new = "[2][2007][1038]";
		} else if (infocat_old.equals("信息类别-账户资料-个人资质证件")) {
			infocat_new = "[2][2007][1052]";
		} else if (infocat_old.equals("信息类别-账户资料-工作资质证件信息")) {
			infocat_new = "[2][2007][1087]";
		} else if (infocat_old.equals("信息类别-账户资料-兼职资质证件信息")) {
			infocat_new = "[2][2007][1192]";
		} else if (infocat_old.equals("信息类别-账户资料-社团资质证件信息")) {
			infocat_new = "[2][2007][1221]";
		} else if (infocat_old.equals("信息类别-人物档案资料-个人档案资料")) {
			infocat_new = "[2][2011][1061]";
		} else if (infocat_old.equals("信息类别-人物档案资料-工作人物档案资料")) {
			infocat_new = "[2][2011][1084]";
		} else if (infocat_old.equals("信息类别-人物档案资料-友人档案资料")) {
			infocat_new = "[2][2011][1103]";
		} else if (infocat_old.equals("信息类别-人物档案资料-一般人物档案资料")) {
			infocat_new = "[2][2011][1141]";
		} else if (infocat_old.equals("信息类别-人物档案资料-兼职人物档案资料")) {
			infocat_new = "[2][2011][1189]";
		} else if (infocat_old.equals("信息类别-人物档案资料-社团人物档案资料")) {
			infocat_new = "[2][2011][1218]";
		}
		return infocat_new;
	}
	/**
	 * Copies every TFDB.PIPSOBJ row into user.timeflow_pipsobject. It returns false if the old
	 * query fails, an insert fails or anything throws. Rows inserted before a failure stay in
	 * place, because this method does no rollback.
	 */
	public boolean timeflow_pipsobj() {
		boolean exeRet = true;
		try {
			String sql = "select * from TFDB.PIPSOBJ";
			JSONObject ret = oldDbService.execute(sql);
				JSONArray pipsobjArray = null;
				JSONObject pipsobj = null;
				JSONObject dataobj = null;
				if (ret.optInt("returncode") == 1) {
					// The old service wraps rows twice: the row list is the "result" array inside
					// the first element of the outer "result".
					pipsobjArray = ret.getJSONArray("result").getJSONObject(0)
							.getJSONArray("result");
					for (int i = 0; i < pipsobjArray.length(); i++) {
						pipsobj = pipsobjArray.getJSONObject(i);
						JSONObject insertObj = new JSONObject();
						insertObj.put("id", pipsobj.optString("id"));
						insertObj.put("tpid", pipsobj.optString("tpid"));
						insertObj.put("isid", pipsobj.optString("isid"));
						insertObj.put("type", pipsobj.optInt("type"));
						// The old value is cast to Date, so a value of any other type throws
						// ClassCastException and aborts the run.
						insertObj.put("starttime", DataStoreUtil
								.getStringFromDate((Date) pipsobj
										.opt("starttime")));
						insertObj.put("endtime", DataStoreUtil
								.getStringFromDate((Date) pipsobj
										.opt("endtime")));
						// If a row has no "data" object, dataobj is null and the next line throws.
						// The catch below then ends the whole migration with false.
						dataobj = pipsobj.optJSONObject("data");
						insertObj.put("infocat", transferInfocat(dataobj
								.optString("infocat")));
						insertObj.put("localtitle", dataobj
								.optString("localtitle"));
						insertObj.put("destpersonname", dataobj
								.optString("destpersonname"));
						insertObj.put("beforetimelen", dataobj
								.optInt("beforetimelen"));
						insertObj.put("aftertimelen", dataobj
								.optInt("aftertimelen"));
						insertObj.put("labeladdress", dataobj
								.optString("labeladdress"));
						insertObj.put("infodata", dataobj
								.optJSONObject("source"));
						// Only type 3 rows get timerflag 0. Every other type value, whatever it
						// is, gets 1.
						if (pipsobj.optInt("type") != 3) {
							insertObj.put("timerflag", 1);
						} else {
							insertObj.put("timerflag", 0);
						}
						JSONObject insertRet = newSQLService.insert(
								"user.timeflow_pipsobject", insertObj);
						// The first failed insert stops the loop, so later rows are never
						// attempted.
						if (insertRet.optInt("returncode") == 1) {
							// Progress is 1-based; for example, the third of 10 rows reports 3/10.
							String detailMsg = String.format("时间流中间数据 %d/%d",
									i + 1, pipsobjArray.length());
							notifyMessage(detailMsg);
							logger.info("timeflow_pipsobj new ret: "
									+ pipsobj.optString("id"));
							continue;
						} else {
							exeRet = false;
							logger.error("timeflow_pipsobj new error:"
									+ insertRet.toString());
							break;
						}
					}
				} else {
					exeRet = false;
					logger.error("timeflow_pipsobj old error: "
							+ ret.toString());
				}
		} catch (Exception ex) {
			exeRet = false;
			logger.error("timeflow_pipsobj throws an exception");
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}

	/**
	 * Copies every TFDB.TIMECARDRELATION row into user.timeflow_timecardrelation. It fails the
	 * same way as timeflow_pipsobj and stops at the first failed insert without undoing earlier
	 * ones.
	 */
	public boolean timeflow_timecardrelation() {
		boolean exeRet = true;
		try {
			String sql = "select * from TFDB.TIMECARDRELATION";
			JSONObject ret = oldDbService.execute(sql);
				JSONArray tcRelationArray = null;
				JSONObject timecardrelation = null;
				if (ret.optInt("returncode") == 1) {
					tcRelationArray = ret.getJSONArray("result")
							.getJSONObject(0).getJSONArray("result");
					for (int i = 0; i < tcRelationArray.length(); i++) {
						timecardrelation = tcRelationArray.getJSONObject(i);
						JSONObject insertObj = new JSONObject();
						insertObj.put("id", timecardrelation.optString("id"));
						insertObj.put("timecardid", timecardrelation
								.optString("timecardid"));
						insertObj.put("isid", timecardrelation.optString("isid"));
						// The old key is read as camelCase "recentYear" but written as
						// "recentyear". The source spelling must match what the old service
						// returns, or the value is lost.
						insertObj.put("recentyear", timecardrelation
								.optInt("recentYear"));
						insertObj.put("count", timecardrelation
								.optInt("count"));
						JSONObject insertRet = newSQLService.insert(
								"user.timeflow_timecardrelation", insertObj);
						if (insertRet.optInt("returncode") == 1) {
							String detailMsg = String.format("时间流关系表 %d/%d",
									i + 1, tcRelationArray.length());
							notifyMessage(detailMsg);
							logger.info("timeflow_timecardrelation new ret: "
									+ timecardrelation.optString("id"));
							continue;
						} else {
							exeRet = false;
							logger.error("timeflow_timecardrelation new error:"
									+ insertRet.toString());
							break;
						}
					}
				} else {
					exeRet = false;
					logger.error("timeflow_timecardrelation old error: "
							+ ret.toString());
				}
		} catch (Exception ex) {
			exeRet = false;
			logger.error("timeflow_timecardrelation throws an exception");
			logger.error(OriLog.logStack(ex));
		}
		return exeRet;
	}
}
