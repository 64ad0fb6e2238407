/*
 * Converts share records between the cloud message form and a local split form. handleReceiveData
 * moves the fields known for the record's type into a new object and keeps any other keys under
 * "morefields". handleSendData flattens "morefields" back into the record and wraps it with a
 * version object. Extra fields received this way are therefore sent back on the next send.
 * checkMinSupport tests a peer's minimum version against VERSION_MIN.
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
    /**
     * Keys kept as known fields for every type that CloudUtils.isTodo rejects.
     */
    public final static String[] memorialFields = {"id", "type",
            "localtitle", "commemortime",
            "calendartype", "remindtime",
            "affipersonal", "destpersonname",
            "eventname", "procname", "createdtime", "origin",
            "comment", "presrc", "createtime", "updatetime"};

    public final static String[] toDoFields = {"id", "type",
            "procname", "title", "start",
            "end", "createby", "destpersonname",
            "connectby", "connectphone", "remindtime",
            "location", "comment", "origin", "cycle",
            "presrc", "starttimetype", "endtimetype",
            "endremindtime", "createtime", "updatetime"};

    /**
     * For example, a peer minimum of 1 gives true and 2 gives false.
     */
    public static boolean checkMinSupport(int minVer) {
        return minVer <= VERSION_MIN;
    }

    //处理接收到的数据库数据
    public static JSONObject handleReceiveData(JSONObject body) {
        JSONObject handledData = new JSONObject();
        JSONObject moreFields = new JSONObject();
        // The type is read before the loop because "type" is in both field lists and is removed
        // from body there.
        String type = body.optString("type");
        try {
            String[] fields = CloudUtils.isTodo(type) ? toDoFields : memorialFields;
            for (String key : fields) {
                Object obj = body.remove(key);
                if (obj != null) {
                    handledData.put(key, obj);
                }
            }
            // The leftovers are the caller's own body object; when nothing is left, an empty new
            // object is stored instead.
            if (body.length() > 0) {
                moreFields = body;
            }
            handledData.put(MOREFIELDS, moreFields);
        } catch (Exception ex) {
            OriLog.getLogger(DataVersionHandler.class).error(OriLog.logStack(ex));
        }
        return handledData;
    }

    //处理要发送的数据库数据
    public static JSONObject handleSendData(JSONObject data) {
        JSONObject handledData = new JSONObject();
        try {
            JSONObject version = new JSONObject();
            version.put("cur", VERSION_CUR);
            version.put("min", VERSION_MIN);
            handledData.put("version", version);
            if (!data.isNull(MOREFIELDS)) {
                // Assumes the value is a JSON object. Its keys are copied onto data and overwrite
                // same-named keys, so {id:1, morefields:{foo:2}} becomes {id:1, foo:2} in the
                // caller's own data.
                JSONObject moreFields = (JSONObject) data.remove(MOREFIELDS);
                Iterator<String> it = moreFields.keys();
                while (it.hasNext()) {
                    String next = it.next();
                    data.put(next, moreFields.opt(next));
                }
            }
            // The result has the form {"version":{"cur":1,"min":1},"data":...}.
            handledData.put("data", data);
        } catch (Exception ex) {
            OriLog.getLogger(DataVersionHandler.class).error(OriLog.logStack(ex));
        }
        return handledData;
    }
}
