/*
 * Converts time flow sync records between the wire format and the local field set, inside a
 * version envelope. On receive, handleReceiveData keeps only the fields listed for the record's
 * infocategory and moves everything else into a morefields object. On send, handleSendData
 * flattens morefields back into the record and wraps it with cur and min versions. checkMinSupport
 * decides whether an incoming minimum version can be read, with lesson records of data type "1"
 * using a separate, higher version pair.
 */
package com.dordenia.app.timeflow.datasync.cloud;

import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Iterator;

/**
 * data sync import/export data version handler
 */
public class DataVersionHandler {

    /**
     * 版本数据结构中，版本的标志 cur：当前版本 min：最小支持版本
     * {@value}
     */
    public static final int VERSION_CUR = 1;
    public static final int VERSION_MIN = 1;

    /**
     * Lesson records with data type "1" use this pair in place of VERSION_CUR and VERSION_MIN.
     */
    private static final int LESSON_VER_CUR = 2;
    private static final int LESSON_VER_MIN = 2;

    /**
     * 版本数据结构中，当前版本中不支持的字段，解析时放入此字段中
     * {@value}
     */
    public static final String MOREFIELDS = "morefields";

    /**
     * 纪念事件业务
     */
    public static final String[] memorialFields = new String[]{
            "id", "type", "localtitle", "commemortime",
            "calendartype", "remindtime", "affipersonal",
            "destpersonname", "eventname", "procname",
            "createdtime", "infocategory",
            "source", "origin", "presrc", "createtime",
            "updatetime"
    };

    /**
     * 阶段待办业务
     */
    public static final String[] toDoFields = new String[]{
            "id", "start", "starttimetype", "end",
            "endtimetype", "title", "tripname",
            "type", "createby", "destpersonname",
            "connectby", "connectphone", "remindtime",
            "endremindtime", "location", "comment",
            "ispastanchor", "infocategory",
            "source", "cycle", "origin", "presrc",
            "completed", "createtime", "updatetime"
    };

    /**
     * 讲座日程业务
     */
    public static final String[] lessonFields = new String[]{
            "id", "infoid", "type", "ispastanchor",
            "infocategory",
            "source", "completed"
    };


    /**
     * 讲座日程 引用业务
     */
    public static final String[] localUseRecordFields = new String[]{
            "dataid", "type", "cardid", "isid", "personname",
            "labeltime", "useformat", "applyevent", "applyproc",
            "destorganization", "syscall"
    };

    /**
     * 引用 引用业务
     */
    public static final String[] importUseRecordFields = new String[]{
            "dataid", "type", "cardid", "isid", "personname",
            "labeltime", "sharechannel", "syscall", "shareformat",
            "applyevent", "applyproc", "destorganization",
    };

    /**
     * check min support version
     * @param dataType trans data type
     * @param minVer min version required by the data
     * @param type data type
     * @return true if minVer is supported
     */
    public static boolean checkMinSupport(String dataType, int minVer, int type) {
        // For example, minVer 2 is accepted for dataType "1" with type 5, since 2 <= 2, but
        // rejected for any other combination, since 2 > 1.
        if ("1".equals(dataType) && type ==  5) {
            return minVer <= LESSON_VER_MIN;
        }
        return minVer <= VERSION_MIN;
    }

    /**
     * @param body receive data
     * @return 支持的标准数据结构
     */
    public static JSONObject handleReceiveData(JSONObject body) {
        JSONObject handledData = new JSONObject();
        JSONObject moreFields = new JSONObject();
        // infocategory 1, 3 and 5 select the memorial, to-do and lesson field lists. Any other
        // value, including a missing key read as 0, returns the body object unchanged with no
        // morefields wrapping.
        int type = body.optInt("infocategory");
        try {
            String[] fields;
            Object value = null;
            if (type == 1) fields = memorialFields;
            else if (type == 3) fields = toDoFields;
            else if (type == 5) {
                fields = lessonFields;
            } else return body; // 不支持的结构返回原始数据

            if (fields != null) {
                for (String key : fields) {
                    // Fields are removed from body as they are copied, so the caller's object is
                    // consumed and whatever remains afterwards is exactly the set of unlisted
                    // fields. Listed keys absent from body are skipped.
                    value = body.remove(key);
                    if (value != null) handledData.put(key, value);
                }

                /** 不支持的字段放到 morefields 字段中 */
                if (body.length() > 0) moreFields = body;
                // morefields is always present in a handled result; it is an empty object when no
                // unlisted fields were left.
                handledData.put(MOREFIELDS, moreFields);
            }
        } catch (Exception ex) {
            // On an error the exception is logged and the partly filled result is returned.
            OriLog.getLogger(DataVersionHandler.class).error(OriLog.logStack(ex));
        }

        return handledData;
    }

    /**
     * Output is {"version": {cur, min}, "data": data}. Data type "1" with type 5 gets the lesson
     * version pair; everything else gets the general one.
     */
    public static JSONObject handleSendData(JSONObject data, String dataType, int type) {
        JSONObject handledData = new JSONObject();
        try {
            JSONObject version = new JSONObject();

            if ("1".equals(dataType) && type ==  5) {
                version.put("cur", LESSON_VER_CUR);
                version.put("min", LESSON_VER_MIN);
            } else {
                version.put("cur", VERSION_CUR);
                version.put("min", VERSION_MIN);
            }

            handledData.put("version", version);

            if (!data.isNull(MOREFIELDS)) {
                // Unlisted fields kept at receive time are written back at the top level of data,
                // overwriting same-named keys. The morefields key itself is removed, so the data
                // object passed in is changed in place.
                JSONObject moreFields = (JSONObject) data.remove(MOREFIELDS); // put all morefields to data
                String next;
                for (Iterator<String> it = moreFields.keys(); it.hasNext(); ) {
                    next = it.next();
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
