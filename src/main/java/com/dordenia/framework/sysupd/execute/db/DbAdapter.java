/*
 * Reads and writes rows of fw.upd_execute, the table of upgrade entries already applied, through
 * the user database's SQL service. queryLocalEntities and getNewLocalEntity turn result rows into
 * LocalEntity objects, mapping the updtype column to the entity's type and parsing exetime into a
 * date, and addLocalEntity writes one entity back under a fresh global id. No method throws: each
 * failure is logged and shows up as an empty list, an unfilled entity or a null id.
 */
package com.dordenia.framework.sysupd.execute.db;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.sysupd.execute.data.LocalEntity;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DbAdapter {
    private Logger logger = OriLog.getLogger(DbAdapter.class);
    /**
     * One storage service bound to the user database, created with the adapter and shared by all
     * three methods.
     */
    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

    /**
     * query local entities.
     *
     * @param condition
     * @return
     */
    public List<LocalEntity> queryLocalEntities(String condition) {
        List<LocalEntity> list = new ArrayList<>();
        try {
            String table = "fw.upd_execute";
            // A null or empty condition selects every row; otherwise the text is appended after "
            // where " as given, so "code='x'" yields "select * from fw.upd_execute where
            // code='x'".
            if (condition != null && condition.length() > 0) {
                condition = (" where " + condition);
            } else {
                condition = "";
            }
            //    select sql
            JSONObject ret = sqlService.executeSQL("select * from " + table + condition);
            // Only returncode 1 counts as success; any other code logs returnmsg and the list is
            // returned empty.
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = dataArray.getJSONObject(i);
                        LocalEntity entity = new LocalEntity();
                        entity.setId(data.optString("id"));
                        entity.setCode(data.optString("code"));
                        entity.setDateStr(data.optString("datestr"));
                        entity.setExetime(DataStoreUtil.getDateFromString(data.optString("exetime")));
                        entity.setType(data.optString("updtype"));
                        list.add(entity);
                    }
                }
            } else {
                logger.error("querylocalentities execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return list;
    }

    public LocalEntity getNewLocalEntity() {
        LocalEntity entity = new LocalEntity();
        try {
            String table = "fw.upd_execute";

            // Rows come sorted by datestr, highest first, so the first row is the entry with the
            // greatest datestr, the one UpdExecute compares listed entries against.
            JSONObject ret = sqlService.executeSQL("select * from " + table + " order by datestr desc");
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                // With an empty table or a failed query the entity is returned with none of its
                // fields set, so callers should first check that the table has rows, as UpdExecute
                // does.
                if (dataArray != null && dataArray.length() > 0) {
                    JSONObject data = dataArray.getJSONObject(0);
                        entity.setId(data.optString("id"));
                        entity.setCode(data.optString("code"));
                        entity.setDateStr(data.optString("datestr"));
                        entity.setExetime(DataStoreUtil.getDateFromString(data.optString("exetime")));
                        entity.setType(data.optString("updtype"));
                }
            } else {
                logger.error("getnewlocalentity execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return entity;

    }

    /**
     * add local entity.
     *
     * @param localEntity
     */
    public String addLocalEntity(LocalEntity localEntity) {
        String id = null;
        try {
            JSONObject obj = new JSONObject();
            // The id is generated before the insert and returned only if the insert reports
            // returncode 1; on any other code or an exception the method returns null.
            String tmpId = DataStoreUtil.createGlobalID();
            obj.put("id", tmpId);
            obj.put("code", localEntity.getCode());
            obj.put("datestr", localEntity.getDateStr());
            obj.put("updtype", localEntity.getType());
            // exetime is stored as text and turned back into a date by
            // DataStoreUtil.getDateFromString in the two query methods.
            obj.put("exetime", DataStoreUtil.getStringFromDate(localEntity.getExetime()));
            String table = "fw.upd_execute";

            JSONObject ret = sqlService.insert(table, obj);
            if (ret.getInt("returncode") == 1) {
                id = tmpId;
            } else {
                logger.error("addlocalentity execute failed：" + ret.optString("returnmsg"));
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return id;
    }
}
