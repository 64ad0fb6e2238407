/*
 * Reads and writes install records in the fw_install table through the shared SQLStorageService
 * instance. queryInstall turns an optional WHERE fragment into a select and maps each result row
 * to an InstalInfo holding name and install time. addInstall inserts a row with a generated id,
 * the given name and the current time. Both methods catch any Exception and log it instead of
 * throwing, so callers see a failure only as an empty list or a null id.
 */
package com.dordenia.framework.version.db;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.version.constants.VersionConstants;
import com.dordenia.framework.version.data.InstalInfo;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 对安装记录进行持久化操作
 *
 */
public class VersionManageDb {
	protected static Logger logger = OriLog.getLogger(VersionManageDb.class);

	private SQLStorageService sqlservice;

	public VersionManageDb() {
		sqlservice = SQLStorageService.getInstance();
	}

	public List<InstalInfo> queryInstall(String condition) {
		List<InstalInfo> installInfoList = new ArrayList<InstalInfo>();
		try {
			// A null or empty condition selects every row; otherwise the text is appended verbatim
			// after WHERE, so the caller must escape any values it embeds.
			if (condition != null && condition.length() > 0) {
				condition = " where " + condition;
			} else {
				condition = "";
			}
			String col = VersionConstants.DB_COL_INSTALL;
			JSONObject ret = sqlservice.executeSQL("select * from " + col + condition);
			// A returncode of 1 marks success; any other code logs returnmsg and leaves the list
			// empty.
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						InstalInfo instalInfo = new InstalInfo();
						instalInfo.setName(obj.optString("name"));
						// The stored string is turned back into a Date by DataStoreUtil; only name
						// and installtime are copied, not the row's id.
						instalInfo.setInstallTime(DataStoreUtil.getDateFromString(obj.optString("installtime")));

						installInfoList.add(instalInfo);
					}
				}
			} else {
				logger.error("query install execute failed：" + ret.optString("returnmsg"));
			}
		} catch (java.lang.Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return installInfoList;
	}

	public String addInstall(String code) {
		String retId = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("id", DataStoreUtil.createGlobalID());
			obj.put("name", code);
			obj.put("installtime", DataStoreUtil.getStringFromDate(new Date()));
			String db = VersionConstants.DB;
			String col = VersionConstants.DB_COL_INSTALL;
			JSONObject ret = sqlservice.insert(db + "." + col, obj);
			if (ret.getInt("returncode") == 1) {
				// The id generated before the insert is returned only when the insert reports
				// returncode 1; otherwise retId stays null.
				retId = obj.optString("id");
			} else {
				logger.error("addinstall execute failed：" + ret.optString("returnmsg"));
			}
		} catch (java.lang.Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return retId;
	}
}
