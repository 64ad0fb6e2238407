/*
 * Reads and writes install records in the fw_install table through the shared SQL storage service,
 * which answers each statement with a JSON object whose returncode is 1 on success. Reads turn
 * each result row into a VersionInfo with its name and parsed install time. Writes add a row with
 * a fresh global id and the current time. Both methods log failures and exceptions instead of
 * throwing, so callers get an empty list or a null id.
 */
package com.dordenia.framework.version.db;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.version.constants.VersionConstants;
import com.dordenia.framework.version.data.VersionInfo;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class VersionManageDb {

    protected static Logger logger = OriLog.getLogger(VersionManageDb.class);
    private SQLStorageService sqlservice = SQLStorageService.getInstance();

    public List<VersionInfo> getVersion(String condition) {
        List<VersionInfo> versionInfoList = new ArrayList<VersionInfo>();
        try {
            // A non-empty condition is used as a raw WHERE clause, e.g. "name='1.0'" gives select
            // * from fw_install where name='1.0'; null or empty selects every row.
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            String col = VersionConstants.DB_COL_INSTALL;
            JSONObject ret = sqlservice.executeSQL("select * from " + col + condition);
            // Any other returncode falls through to the error log and the list stays empty.
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        VersionInfo version = new VersionInfo();
                        version.setName(obj.optString("name"));
                        version.setInstallTime(DataStoreUtil.getDateFromString(obj.optString("installtime")));
                        versionInfoList.add(version);
                    }
                }
            } else {
                logger.error("getversion execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return versionInfoList;
    }

    public String addVersion(String version) {
        String vid = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", DataStoreUtil.createGlobalID());
            obj.put("name", version);
            obj.put("installtime", DataStoreUtil.getStringFromDate(new Date()));
            String db = VersionConstants.DB;
            String col = VersionConstants.DB_COL_INSTALL;
            JSONObject ret = sqlservice.insert(db + "." + col, obj);
            if (ret.getInt("returncode") == 1) {
                // The id is read back from the object built above, not from the insert reply, so
                // it is the generated global id.
                vid = obj.optString("id");
            } else {
                logger.error("addversion execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return vid;
    }
}
