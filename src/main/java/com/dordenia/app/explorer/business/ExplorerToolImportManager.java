/*
 * Holds the quick-tool import setting in memory and reports reads and writes as JSONObjects. The
 * first successful read loads it from the database. Later reads return the held object without a
 * query until a successful write reloads it. A failed load or update gives returncode -6, and an
 * exception gives -3 with the stack text in "returnmsg".
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class ExplorerToolImportManager {

    protected static Logger log = OriLog.getLogger(ExplorerToolImportManager.class);

    public static final String TABLE_EXPLORER_TOOLIMPORT = "explorer_toolimport";

    private static ExplorerToolImportManager inst;

    private DbAccess db = new DbAccess();

    /**
     * Stays null until a load returns non-null. A null from the database leaves it null, so the
     * next read queries again.
     */
    private ToolImportSetting toolImportSetting;

    public static ExplorerToolImportManager getInstance() {
        if (inst == null) {
            inst = new ExplorerToolImportManager();
        }
        return inst;
    }

    private ExplorerToolImportManager() {
    }

    public JSONObject getToolImportSetting() {
        final JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            // There are two null checks: the first decides whether to load, and the second whether
            // the load produced anything.
            if (toolImportSetting == null) {
                toolImportSetting = db.getToolImportSetting();
            }
            if (toolImportSetting == null) {
                result.put("returncode", -6);
                result.put("returnmsg", "获取快捷工具设置失败！");
                return result;
            } else {
                result.put("result", toolImportSetting);
            }
        } catch (Exception e) {
            try {
                log.error(OriLog.logStack(e));
                result.put("returncode", -3);
                result.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException ex) {
                log.error(OriLog.logStack(ex));
            }
        }

        return result;
    }

    public JSONObject setToolImportSetting(ToolImportSetting setting) {
        final JSONObject result = new JSONObject();

        try {
            result.put("returncode", 1);
            // The held copy is replaced only after the update reports success, so a failed write
            // keeps the old value. On success it holds what db.getToolImportSetting returns, not
            // the passed-in object.
            boolean update = db.updateToolImportSetting(setting);
            if (!update) {
                result.put("returncode", -6);
                result.put("returnmsg", "快捷工具设置失败！");
                return result;
            } else {
                result.put("result", true);
                toolImportSetting = db.getToolImportSetting();
            }
        } catch (Exception e) {
            try {
                log.error(OriLog.logStack(e));
                result.put("returncode", -3);
                result.put("returnmsg", OriLog.logStack(e));
            } catch (JSONException ex) {
                log.error(OriLog.logStack(ex));
            }
        }

        return result;
    }
}
