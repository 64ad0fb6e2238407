/*
 * Converts a shared item's JSON between its sent form and its received form. handleReceiveData
 * uses CloudUtils.isTodo on "type" to choose a field list, moves the listed fields into a new
 * object, and groups any other fields under "morefields". handleSendData does the reverse: it
 * merges "morefields" back into the data and wraps the result with a version object. Both methods
 * change the object passed in. On an exception they log it and return the result as built so far.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.datasync.cloud.DataVersionHandler;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Iterator;

public class ShareVersionHandler {
    public final static int VERSION_CUR = 1;
    public final static int VERSION_MIN = 1;

    public static final String MOREFIELDS = "morefields";

    public static final String[] memorialFields = {
        "id",
        "type",
        "localtitle",
        "commemortime",
        "calendartype",
        "remindtime",
        "affipersonal",
        "destpersonname",
        "eventname",
        "procname",
        "createdtime",
        "origin",
        "presrc",
    };

    public static final String[] toDoFields = {
        "id",
        "type",
        "procname",
        "title",
        "start",
        "end",
        "createby",
        "destpersonname",
        "connectby",
        "connectphone",
        "remindtime",
        "location",
        "comment",
        "origin",
        "cycle",
        "presrc"
    };

    /**
     * A sender's minimum version is accepted only if it is at most VERSION_MIN, so 1 passes and 2
     * fails.
     */
    public static boolean checkMinSupport(int minVer) {
        return minVer <= VERSION_MIN;
    }

    public static JSONObject handleReceiveData(JSONObject body) {
        JSONObject handledData = new JSONObject();
        JSONObject moreFields  = new JSONObject();
        String type = body.optString("type");
        try {
            String[] fields = (CloudUtils.isTodo(type))? toDoFields: memorialFields;
            for (String key : fields) {
                // Removing each listed key leaves only unlisted keys in body; absent keys return
                // null and are skipped.
                Object obj = body.remove(key);
                if (obj != null) {
                    handledData.put(key, obj);
                }
            }

            // With fields left over, the caller's own body becomes "morefields". For example, a
            // memorial body {type, id, foo} gives {type, id, morefields:{foo}}. Otherwise
            // "morefields" is an empty object.
            if (body.length() > 0) {
                moreFields = body;
            }
            handledData.put(MOREFIELDS, moreFields);
        } catch (Exception ex) {
            OriLog.getLogger(DataVersionHandler.class).error(OriLog.logStack(ex));
        }

        return handledData;
    }

    public static JSONObject handleSendData(JSONObject data) {
        JSONObject handledData = new JSONObject();
        try {
            JSONObject version = new JSONObject();
            version.put("cur", VERSION_CUR);
            version.put("min", VERSION_MIN);
            handledData.put("version", version);

            // Flattening is skipped when "morefields" is absent or JSON null.
            if (!data.isNull(MOREFIELDS)) {
                JSONObject moreFields = (JSONObject)data.remove(MOREFIELDS);
                Iterator<String> it = moreFields.keys();
                while (it.hasNext()) {
                    String next = it.next();
                    // A "morefields" entry replaces a top-level key with the same name.
                    data.put(next, moreFields.opt(next));
                }
            }
            handledData.put("data", data);
        } catch (Exception ex) {
            OriLog.getLogger(DataVersionHandler.class).error(OriLog.logStack(ex));
        }

        return handledData;
    }

}
