/*
 * Wraps person create, update, delete and query calls on DbAccess in JSON responses carrying
 * "returncode" (1 for success, -3 for a rejected or failed call), an optional "returnmsg" and a
 * "result". Callers get one shared instance through getInstance. Each method builds its own
 * response, so the DbAccess object is the only state the methods share. getPersonEnableSend chains
 * several sources: it reads the info piece's node id from the database, gets that node's template
 * from ExplorerTemplateManager, finds the receiver key, and then queries persons whose sceneId is
 * built from the info id and that key.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

public class ExplorerPersonManager {

    /*
     * 单例管理类
     */

    private static ExplorerPersonManager inst = null;
    /**
     * The single DbAccess used by every person method. It lives as long as the shared instance.
     */
    private DbAccess db = new DbAccess();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ExplorerPersonManager getInstance() {
        if (inst == null) {
            inst = new ExplorerPersonManager();
        }
        return inst;
    }

    private ExplorerPersonManager() {

    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
        // becomes O''Neil. Null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 新增人物对象属性 返回主键值 id
     *
     * @param person
     * @return 新增人物对象属性 返回主键值 id
     */
    public JSONObject addPerson(Person person) {
        OriLog.getLogger(this.getClass()).debug("addPerson==========>");
        JSONObject result = new JSONObject();
        try {
            // The success code is written first. Each early return below overwrites it with -3 and
            // a message.
            result.put("returncode", 1);
            // sceneId is required, so a null or empty value is rejected before any database call.
            if (person.getSceneId() == null || person.getSceneId().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "sceneId不能为空！");
                return result;
            }
            // A null return from DbAccess is treated as failure. Any other string is returned
            // under "result".
            String ret = db.addPerson(person);
            if (ret == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "新增人物对象数据失败！");
                return result;
            }
            result.put("result", ret);
        } catch (JSONException ex) {
            OriLog.getLogger(ExplorerPersonManager.class.getName()).error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * 更新人物对象属性
     *
     * @param person
     * @return
     */
    public JSONObject updatePerson(Person person) {
        OriLog.getLogger(this.getClass()).debug("updatePerson==========>");
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            boolean idIsNull = false;
            // The row can be located by either field, so the update is rejected only when id and
            // sceneId are both null or empty.
            if (person.getId() == null || person.getId().isEmpty()) {
                idIsNull = true;
            }
            if ((person.getSceneId() == null || person.getSceneId().isEmpty())
                    && idIsNull) {
                result.put("returncode", -3);
                result.put("returnmsg", "id和sceneId不能同时为空！");
                return result;
            }
            boolean ret = db.updatePerson(person);
            if (!ret) {
                result.put("returncode", -3);
                result.put("returnmsg", "更新人物对象数据失败！");
                return result;
            }
            // A false return already exited above, so "result" is always true here.
            result.put("result", ret);

        } catch (JSONException ex) {
            OriLog.getLogger(ExplorerPersonManager.class.getName()).error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * 删除人物对象属性
     *
     * @param condition
     * @return
     */
    public JSONObject deletePerson(String condition) {
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            // The condition is passed to DbAccess unchanged, and returncode stays 1 whether the
            // flag is true or false.
            boolean flag = db.deletePerson(condition);
            result.put("result", flag);
        } catch (JSONException ex) {
            OriLog.getLogger(ExplorerPersonManager.class.getName()).error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * 查询人物对象属性
     *
     * @param condition
     * @return
     */
    public JSONObject queryPerson(String condition) {
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            // The list is returned as DbAccess gives it, with returncode 1 even when it is empty.
            List<Person> list = db.queryPerson(condition);
            result.put("result", list);
        } catch (JSONException ex) {
            OriLog.getLogger(ExplorerPersonManager.class.getName()).error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * 根据sceneId 查询人物对象属性
     *
     * @param sceneId
     * @return
     */
    public JSONObject queryPersonBySceneID(String sceneId) {
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            // Builds an equality condition on sceneId with quotes doubled, e.g. a'b gives
            // sceneId='a''b'.
            String condition = "sceneId='" + escapeSql(sceneId) + "'";
            List<Person> list = db.queryPerson(condition);
            result.put("result", list);
        } catch (JSONException ex) {
            OriLog.getLogger(ExplorerPersonManager.class.getName()).error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * 获取infoid场景下可能会作为接受人的人物对象
     *
     * @param infoid
     * @return JSONObject格式结果：{"returncode":1,"result":[]}
     */
    public JSONObject getPersonEnableSend(String infoid) {
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            // 根据infoid查询所属节点id
            StringBuilder sceneId = new StringBuilder();
            SQLStorageService sqlservice = SQLStorageFactory.getService(DataBaseType.USER);
            // Only the first row's nodeid is used. The node id then selects the template that
            // describes this info piece.
            String strSql = "select nodeid from pips.infopiece where infoid='" + escapeSql(infoid) + "'";
            JSONObject query = sqlservice.executeSQL(strSql);
            JSONObject jsonInfoid = (JSONObject) query.optJSONArray("result").get(0);
            String nodeid = jsonInfoid.optString("nodeid");

            // 查询信息片段结构
            Istemplate infoSnippetFormat = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(nodeid);
            // If the template defines no receiver key, the response is just {"returncode":1} with
            // no "result" field.
            String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(infoSnippetFormat);
            if (destPersonnameKey == null || destPersonnameKey.isEmpty()) {
                return result;
            }
            MainstructtplVal destMainstruct = infoSnippetFormat.getMainstructtpl().get(destPersonnameKey);
            // 是否是结构字段
            if (destMainstruct.getProperties() != null) {
                List<Person> ret = new ArrayList<>();
                Mainstructtpl properties = destMainstruct.getProperties();
                String[] fieldNames = properties.getFieldNames();
                // 返回结构下的子字段
                for (int i = 0; i < fieldNames.length; i++) {
                    // For infoid I1, key K and field F the condition is
                    // sceneId='I1.mainstruct.K.F'. Hits from all fields are concatenated in field
                    // order, and null or empty lists are skipped.
                    StringBuilder condition = new StringBuilder();
                    condition.append("sceneId='");
                    condition.append(escapeSql(infoid));
                    condition.append(".mainstruct.");
                    condition.append(destPersonnameKey);
                    condition.append(".");
                    condition.append(fieldNames[i]);
                    condition.append("'");
                    List<Person> list = db.queryPerson(condition.toString());
                    if (list != null && !list.isEmpty()) {
                        ret.addAll(list);
                    }
                }
                result.put("result", ret);
                return result;
            } else {
                // A plain field uses the sceneId I1.mainstruct.K. queryPersonBySceneID escapes
                // that whole string, and its response replaces the one built here.
                sceneId.append(infoid);
                sceneId.append(".mainstruct.");
                sceneId.append(destPersonnameKey);
                result = queryPersonBySceneID(sceneId.toString());
            }
        } catch (Exception ex) {
            // Any exception along the chain, including the lookup and template steps, ends here
            // and turns the response into returncode -3 with a message.
            OriLog.getLogger(ExplorerPersonManager.class.getName()).error(OriLog.logStack(ex));
            try {
                result.put("returncode", -3);
                result.put("returnmsg", "查询可接收人物对象失败！");
            } catch (JSONException e) {
                OriLog.getLogger(ExplorerPersonManager.class.getName()).error(OriLog.logStack(e));
            }
        }
        return result;
    }
}
