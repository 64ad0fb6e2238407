package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.datastore.service.FileStorageService;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.Date;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

public class Dordenia1xto20DataMigrate {


    private static final Logger logger = OriLog.getLogger(Dordenia1xto20DataMigrate.class);
    private MigrateOldService oldDbService = new MigrateOldService();
    private MigrateSQLService newSQLService = new MigrateSQLService();
    /**
     * Source database name used in the getbinary command.
     */
    private String tpdbName = "";
    private String datakey;
    private boolean suspend;
    private Object lock;



    private String getRelations(JSONObject jsonRelation, JSONArray arrayRelationVal, JSONArray jsonAnno){
        // Empty input, including the JSON null sentinel, gives "" so the caller stores no relation
        // detail.
        if(arrayRelationVal==null || arrayRelationVal==JSONObject.NULL || arrayRelationVal.length()==0){
            return "";
        }

        String type = jsonRelation.optString("type");
        String srcisid = jsonRelation.optString("id");
        // For 主附关系, this returns the first relation value whose val.id equals the relation's own
        // id. Entries whose val is not an object, or has no id, are skipped.
        if(type.equals("主附关系")){
            for (int i = 0; i < arrayRelationVal.length(); i++) {
                JSONObject jsonRelVal = arrayRelationVal.optJSONObject(i);
                Object val = jsonRelVal.opt("val");
                if(val == null || !(val instanceof JSONObject))continue;
                JSONObject jsonVal = (JSONObject)val;
                if(jsonVal.isNull("id")) continue;

                if(srcisid.equals(jsonVal.optString("id"))){
                    return jsonVal.toString();
                }
            }
        }else if(type.equals("标注关联")){
            String vals = jsonRelation.optString("vals");
            if(vals.isEmpty())return "";

            String[] nameValues = vals.split(",");
            for(int i=0;i<nameValues.length;i++){
                if(!nameValues[i].isEmpty()){
                    String[] nameValue = nameValues[i].split("-");
                    // Only the first non-empty "name-value" pair in vals is used. For example,
                    // "人物-x,地点-y" gives {"x":["person"]}. A pair without "-" makes nameValue[1]
                    // throw.
                    return getAnnoRelatoin(nameValue[0],nameValue[1],jsonAnno).toString();
                }
            }
        }

        return "";
    }


    /**
     * Builds a fresh object of the form {value: [annotation type of name]}, for example
     * {"x":["person"]}. An exception is logged and yields whatever was put so far.
     */
    private JSONObject getAnnoRelatoin(String name, String value, JSONArray jsonAnno) {
        JSONObject jsonUser = new JSONObject();
        try {
            if(jsonUser.isNull(value)){
                JSONArray arrayNewTypes = new JSONArray();
                arrayNewTypes.put(getAnnotationType(name));
                jsonUser.put(value, arrayNewTypes);
            }else{
                JSONArray arrayNewTypes = jsonUser.optJSONArray(value);
                arrayNewTypes.put(getAnnotationType(name));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return jsonUser;
    }


    /**
     * Returns the "type" of the first annotation entry whose name matches and whose val list
     * contains value. Returns "" when there is none or the list is empty.
     */
    private String getAssignType(String name, String value, JSONArray jsonAnno){
        if(jsonAnno==null || jsonAnno==JSONObject.NULL || jsonAnno.length()==0){
            return "";
        }

        for (int i = 0; i < jsonAnno.length(); i++) {
            JSONObject json = jsonAnno.optJSONObject(i);
            String nameold = json.optString("name");
            if (name.equals(nameold)){
                JSONArray valold = json.optJSONArray("val");
                if(valold.getList().contains(value)){
                    return json.optString("type");
                }
            }
        }

        return "";
    }

    /**
     * Copies a record's unstructured content in three steps. First it extracts the content from
     * the old store into a temp file. Then it uploads that file to /data/<id> with updateudata=1.
     * Finally it deletes the temp file, but only after a 200 response. On any failure it returns
     * false and the temp file is left in place.
     */
    private boolean moveUnstrucData(JSONObject jsonInfo) {

        try {

            logger.info("开始迁移信息片段非结构数据..." + jsonInfo.optString("id"));
            Object dcontent = jsonInfo.optJSONObject("mainstruct").get("dcontent");

            if (jsonInfo.optJSONObject("mainstruct").isNull("dformat")) {
                logger.error("moveUnstrucData error: dformat is null");
                return false;
            }

            String extension = (String) jsonInfo.optJSONObject("mainstruct").get("dformat");
            // The temp name is the current milliseconds plus dformat, for example
            // 1234567890123.pdf.
            String fileName = String.valueOf(System.currentTimeMillis()) + "." + extension;
            // The temp path is joined with a backslash.
            String tempFilename = Utils.TEMP_DIR + "tmpdata\\" + fileName;

            boolean loadunstructData = getUnstructData(dcontent, tempFilename);
            if (!loadunstructData) {
                logger.error("加载信息片段非结构数据失败！！！");
                return false;
            }

            File file = new File(tempFilename);
            if (!file.exists()) {
                logger.error("moveUnstrucData error: file " + tempFilename + " dos not exists");
                return false;
            }

            StringBuilder url = new StringBuilder();
            url.append("/data/");
            url.append(jsonInfo.optString("id"));

            Part[] parts = {
                    new StringPart("token", PipsUserManageService.getInstance().getToken()),
                    new StringPart("filename", tempFilename),
                    new StringPart("updateudata", "1")
            };

            PipsResponse response = PipsClientUtil.postBigBinary(url.toString(), parts);
            // Only HTTP 200 counts as a successful upload.
            if (response.getReturnCode() == 200) {
                logger.info("信息片段非结构数据迁移成功！！！" + jsonInfo.optString("id"));
                boolean delete = file.delete();
                logger.info("信息片段非结构临时数据文件删除：" + delete);
                return true;
            }
            logger.error("信息片段非结构临时数据迁移失败：" + response.getReturnMsg());
            logger.info("信息片段非结构数据向新库保存失败！！！" + jsonInfo.optString("id"));

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return false;
    }


    public boolean getUnstructData(Object dcontent, String filename) throws Exception {

        try {
            if (dcontent == null) {
                return false;
            }

            String fname = "";
            if (dcontent instanceof String) {
                fname = (String) dcontent;
            } else if (dcontent instanceof byte[]) {

                fname = new String((byte[]) dcontent);
            }

            // Builds "getbinary <fname> from <tpdbName> to <target>". The target is the temp file
            // path, or "cache" when filename is empty. Byte content is decoded with the platform
            // default charset.
            String sql = "getbinary " + fname + " from " + tpdbName + " to ";
            if (filename.length() > 0) {
                sql += (filename);
            } else {
                sql += ("cache");
            }
            JSONObject ret = oldDbService.execute(sql);
            // Only returncode 1 counts as success. A null dcontent, an error return or an
            // exception all give false.
            if (ret.optInt("returncode") == 1) {
                return true;
            } else {
                logger.error("getUnstructData error: " + ret.toString());
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return false;
    }


    /**
     * Groups annotation values by assignment type. Entries typed "user" go under "user", and every
     * other type goes under "system". Each value maps to a list of annotation types, and a
     * repeated value appends. For example, "x" under 人物 and under 地点 gives
     * {"x":["person","location"]}. Empty or missing value lists and empty strings are skipped. If
     * anything throws, the error is logged and the result may lack both keys.
     */
    private JSONObject moveAnnotation(JSONArray array) {

        JSONObject jsonNewAnno = new JSONObject();
        try {

            JSONObject jsonSystem = new JSONObject();
            JSONObject jsonUser = new JSONObject();
            JSONObject jsonAnno = null;
            for (int i = 0; i < array.length(); i++) {
                jsonAnno = array.optJSONObject(i);
                JSONArray vals = jsonAnno.optJSONArray("val");
                if (vals == null || vals.length()==0) continue;
                String assigntype = jsonAnno.optString("type");
                String name = jsonAnno.optString("name");
                for (int j = 0; j < vals.length(); j++) {
                    if(vals.optString(j)==null || vals.optString(j).isEmpty()) continue;
                    if(assigntype.equals("user")){
                        if(jsonUser.isNull(vals.getString(j))){
                            JSONArray arrayNewTypes = new JSONArray();
                            arrayNewTypes.put(getAnnotationType(name));
                            jsonUser.put(vals.getString(j), arrayNewTypes);
                        }else{
                            JSONArray  arrayNewTypes = jsonUser.optJSONArray(vals.getString(j));
                            arrayNewTypes.put(getAnnotationType(name));
                        }
                    }else{
                        if(jsonSystem.isNull(vals.getString(j))){
                            JSONArray arrayNewTypes = new JSONArray();
                            arrayNewTypes.put(getAnnotationType(name));
                            jsonSystem.put(vals.getString(j), arrayNewTypes);
                        }else{
                            JSONArray  arrayNewTypes = jsonSystem.optJSONArray(vals.getString(j));
                            arrayNewTypes.put(getAnnotationType(name));
                        }
                    }

                }
            }

            jsonNewAnno.put("user", jsonUser);
            jsonNewAnno.put("system", jsonSystem);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return jsonNewAnno;
    }


    /**
     * Maps a display name to its annotation type key. Any unlisted name gives "none".
     */
    public String getAnnotationType(String showName) {
        if (showName.equals("人物")) {
            return "person";
        } else if (showName.equals("地点")) {
            return "location";
        } else if (showName.equals("组织")) {
            return "organization";
        } else if (showName.equals("物品")) {
            return "item";
        } else if (showName.equals("配方")) {
            return "recipe";
        } else if (showName.equals("事件")) {
            return "event";
        } else if (showName.equals("过程")) {
            return "process";
        } else if (showName.equals("主题类别")) {
            return "domaincat";
        } else if (showName.equals("专业术语")) {
            return "terminology";
        } else if (showName.equals("作品")) {
            return "works";
        }

        return "none";
    }


    /**
     * Stores one relation row in user.relationrecordview. The degree is stored as a string and the
     * type as the numeric code from getRelationType. Returns true only when returncode is 1.
     */
    private boolean moveRelation(String tgtInfoId, int grade, String type, String relations, String srcInfoId) {
        try {
            JSONObject jsonNewRelation = new JSONObject();
            jsonNewRelation.put("srcInfoId", srcInfoId);
            jsonNewRelation.put("tgtInfoId", tgtInfoId);
            jsonNewRelation.put("createTime", Utils.getSDF().format(new Date()));
            jsonNewRelation.put("degree", grade+"");
            jsonNewRelation.put("type", getRelationType(type));
            jsonNewRelation.put("relations", relations);
            JSONObject insert = newSQLService.insert("user.relationrecordview", jsonNewRelation);
            if (insert.optInt("returncode") == 1) {
                logger.info("全局关联relationrecordview数据迁移成功！！！");
                return true;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        logger.info("全局关联relationrecordview数据迁移失败！！！");
        return false;
    }


    /**
     * Same row as the other overload, with the target id, grade and type taken from the relation
     * JSON.
     */
    private boolean moveRelation(JSONObject jsonRelation, String relations, String srcInfoId) {
        try {

            JSONObject jsonNewRelation = new JSONObject();
            jsonNewRelation.put("srcInfoId", srcInfoId);
            jsonNewRelation.put("tgtInfoId", jsonRelation.optString("id"));
            jsonNewRelation.put("createTime", Utils.getSDF().format(new Date()));
            jsonNewRelation.put("degree", jsonRelation.optInt("grade")+"");
            jsonNewRelation.put("type", getRelationType(jsonRelation.optString("type")));
            jsonNewRelation.put("relations", relations);

            JSONObject insert = newSQLService.insert("user.relationrecordview", jsonNewRelation);
            if (insert.optInt("returncode") == 1) {
                logger.info("全局关联relationrecordview数据迁移成功！！！");
                return true;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        logger.info("全局关联relationrecordview数据迁移失败！！！");
        return false;
    }


    /**
     * The codes do not follow the order of the branches: 逻辑关联 is 4 and 标注关联 is 5. Any unlisted
     * type gives "-1".
     */
    public String getRelationType(String type) {
        if (type.equals("主附关系")) {
            return "1";
        } else if (type.equals("用户自设")) {
            return "0";
        } else if (type.equals("同源关联")) {
            return "2";
        } else if (type.equals("内容关联")) {
            return "3";
        } else if (type.equals("标注关联")) {
            return "5";
        } else if (type.equals("逻辑关联")) {
            return "4";
        } else {
            return "-1";
        }
    }


    /**
     * Seeds user.jobexecution with three jobs, each stamped with the same current time as both
     * last execution and last timestamp. A failed insert is logged and the remaining inserts still
     * run. The method returns false if any insert reports a returncode other than 1.
     */
    public boolean jobexecution() {
        boolean ret = true;
        try {

            String currentdate = DataStoreUtil.getStringFromDate(new Date());
            JSONArray array = new JSONArray();
            JSONObject requestdata = new JSONObject();
            requestdata.put("jobname", "RelationUpdate");
            requestdata.put("lastexectime", currentdate);
            requestdata.put("lasttimestamp", currentdate);
            array.put(requestdata);

            requestdata = new JSONObject();
            requestdata.put("jobname", "AnnotationUpdate");
            requestdata.put("lastexectime", currentdate);
            requestdata.put("lasttimestamp", currentdate);
            array.put(requestdata);

            requestdata = new JSONObject();
            requestdata.put("jobname", "EnableUpdate");
            requestdata.put("lastexectime", currentdate);
            requestdata.put("lasttimestamp", currentdate);
            array.put(requestdata);

            for (int i = 0; i < array.length(); i++) {
                JSONObject insert = newSQLService.insert("user.jobexecution", array.optJSONObject(i));
                if (insert.optInt("returncode") != 1) {
                    ret = false;
                    logger.info("jobexecution初始化失败！");
                    logger.error(insert.optString("returnmsg"));
                }
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }


    /**
     * Wraps the old-store SQLService so every call passes the suspend gate and the
     * closed-connection retry.
     */
    class MigrateOldService {

        private SQLService oldDbService = SQLService.getDao();


        public MigrateOldService() {
        }

        public JSONObject execute(String sqlInfo) throws Exception {


            // Every service call first checks suspend under lock and, while it is set, waits on
            // lock until another thread notifies it. The wait happens once, not in a loop. An
            // interrupt is logged and the call then goes ahead.
            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }

            JSONObject ret = oldDbService.execute(sqlInfo);
            if (ret.optInt("returncode") != 1) {
                String msg = ret.optString("returnmsg");
                // Retries only when the message says the Mongo connection was closed. There are at
                // most 5 more tries, 1 second apart, so up to about 5 seconds of delay. The last
                // result is returned whether or not a retry succeeded.
                if (msg.contains("this Mongo has been closed")) {
                    // retry a limited number of times while the old connection reports closed
                    for (int count = 0; count < 5; count++) {
                        Thread.sleep(1000);
                        ret = oldDbService.execute(sqlInfo);
                        if (ret.optInt("returncode") == 1) {
                            break;
                        }
                    }

                }
            }
            return ret;
        }

        public void setDataKey(String datakey) {
            oldDbService.setDataKey(datakey);
        }

    }


    /**
     * Wraps the new SQL storage so every call first passes the suspend gate.
     */
    class MigrateSQLService {

        private SQLStorageService sqlService = SQLStorageService.getInstance();


        public MigrateSQLService() {
        }

        public JSONObject executeSQL(String sqlinfo) {

            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }

            return sqlService.executeSQL(sqlinfo);
        }


        public JSONObject insert(String tablePath, JSONObject data) throws Exception{
            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }
            return sqlService.insert(tablePath, data);
        }


        public JSONObject update(String tablePath, JSONObject data, String cond) throws Exception{

            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }

            return sqlService.update(tablePath, data, cond);
        }
        public PipsResponse update(String keepmodifydatevalue,String tablePath, JSONObject data, String cond) throws Exception{

            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }


            // tablePath must have the form "db.table". For example, "user.relationrecordview"
            // gives db "user" and table "relationrecordview". A path without a dot makes array[1]
            // throw.
            String[] array = tablePath.split("\\.");

            String dataStr = data.toString();
            logger.info("executeUpdate ===》table:" + tablePath + " data:" + dataStr);

            // Single quotes are doubled only after logging, so the log shows the raw JSON. For
            // example, a value O'Neil is sent as O''Neil.
            dataStr = dataStr.replaceAll("'", "''");

            Part[] parts = {
                    new StringPart("token", PipsUserManageService.getInstance().getToken()),
                    new StringPart("db", array[0]),
                    new StringPart("table", array[1]),
                    new StringPart("json", dataStr),
                    new StringPart("cond", cond),
                    new StringPart("keepmodifydatevalue", keepmodifydatevalue)
            };

            PipsResponse response = PipsClientUtil.put("/table/", parts);
            return response;
        }

        /**
         * This insert, and the 4-argument update, send the row through the PIPS HTTP /table/
         * endpoint with the current token instead of through sqlService. They return the raw
         * PipsResponse.
         */
        public PipsResponse insert(String keepmodifydatevalue,String tablePath, JSONObject data) throws Exception{

            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }

            String[] array = tablePath.split("\\.");

            String dataStr = data.toString();
            logger.info("executeInsert ===》table:" + tablePath + " data:" + dataStr);

            dataStr = dataStr.replaceAll("'", "''");

            Part[] parts = {
                    new StringPart("token", PipsUserManageService.getInstance().getToken()),
                    new StringPart("db", array[0]),
                    new StringPart("table", array[1]),
                    new StringPart("json", dataStr),
                    new StringPart("keepmodifydatevalue", keepmodifydatevalue)

            };

            PipsResponse response = PipsClientUtil.post("/table/", parts);
            return response;
        }

        public JSONObject query(String tablePath, String fields, String condition, String orderby) {

            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }
            return sqlService.query(tablePath, fields, condition, orderby);
        }

    }


    /**
     * Wraps file uploads so they also pass the suspend gate.
     */
    class MigrateFileService {

        private FileStorageService fileService = FileStorageService.getInstance();

        public MigrateFileService() {
        }

        public JSONObject uploadFile(String tableName, String fieldName, String condition, String filePath) {
            synchronized (lock){
                if(suspend){
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }

            return fileService.uploadFile(tableName, fieldName, condition, filePath);
        }

    }

}
