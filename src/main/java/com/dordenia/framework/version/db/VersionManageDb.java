/*
 * Records and lists installations in the fw.install table of the user database, through an
 * SQLStorageService fetched when the object is built. queryInstall runs a select with an optional
 * where clause and turns each row into an InstalInfo holding the name and install time. addInstall
 * inserts a row with a new global id, the given name and the current time. Failures go only to the
 * log: the query then returns an empty or partly filled list and the insert returns null.
 */
package com.dordenia.framework.version.db;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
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

public class VersionManageDb {
  private Logger logger = OriLog.getLogger(VersionManageDb.class);
  private SQLStorageService sqlService;
  
  public VersionManageDb() {
	  sqlService = SQLStorageFactory.getService(DataBaseType.USER);
  }
  
  @SuppressWarnings("deprecation")
public List<InstalInfo> queryInstall(String condition) {
    List<InstalInfo> installInfoList = new ArrayList<InstalInfo>();
    try {
        if (condition != null && condition.length() > 0) {
            condition = " where " + condition;
        } else {
            condition = "";
        }
        
        String table = VersionConstants.DB_TABLE_INSTALL;
		JSONObject ret = sqlService.executeSQL("select * from " + table + condition);
        if (ret.getInt("returncode") == 1) {
          JSONArray dataArray = ret.getJSONArray("result");
          if (dataArray != null && dataArray.length() > 0) {
            for (int i = 0; i < dataArray.length(); i++) {
              JSONObject obj = dataArray.getJSONObject(i);
              InstalInfo instalInfo = new InstalInfo();
              instalInfo.setName(obj.optString("name"));
              instalInfo.setInstallTime(DataStoreUtil.getDateFromString(obj.optString("installtime")));
              installInfoList.add(instalInfo);
            }
          }
        } else {
            logger.error("query install execute failed：" + ret.optString("returnmsg"));
        }
    } catch (Exception ex) {
      logger.error(OriLog.logStack(ex));
    }
    return installInfoList;
  }

  public String addInstall(String code) {
	  String retId = null;
    try {
      JSONObject obj = new JSONObject();
      // The generated id is returned only when the insert reports returncode 1.
      obj.put("id", DataStoreUtil.createGlobalID());
      obj.put("name", code);
      obj.put("installtime", DataStoreUtil.getStringFromDate(new Date()));
      String table = VersionConstants.DB_TABLE_INSTALL;
      JSONObject ret =sqlService.insert(table, obj);
      if (ret.getInt("returncode") == 1) {
        retId = obj.optString("id");
      } else {
          logger.error("addinstall execute failed：" + ret.optString("returnmsg"));
      }
    } catch (Exception ex) {
      logger.error(OriLog.logStack(ex));
    }
    return retId;
  }
}
