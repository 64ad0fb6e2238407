/*
 * Runs a data upgrade of the user and template stores entirely from its constructor. It executes
 * bundled SQL scripts, renumbers old user-defined structure nodes, swaps old information ids for
 * new ones, rewrites travel records and patches null format fields, then runs a second user
 * script. Each step reads rows through the shared SQLStorageService, edits text columns in Java by
 * string replacement, and sends the UPDATE statements back, usually joined into one
 * semicolon-separated batch per table. The id maps built from the timeline and contact tables are
 * kept in fields so that the later swap can reuse them. Apart from the two script calls, each step
 * catches and logs its own exceptions and failed return codes, so a failure in one does not stop
 * the next.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Constructing an instance performs the whole upgrade immediately; this class has no separate run
 * method.
 */
public class Dordenia300 extends BaseRecord {
    private static final Logger        logger             = OriLog.getLogger(Dordenia300.class);
    /**
     * Every query and update in this class goes through this single USER-database service,
     * including tables in the timeflow, contacts, channel and explorer schemas; only the template
     * script in executeSql targets TEMPLATE.
     */
    private SQLStorageService          sqlService         = SQLStorageFactory.getService(DataBaseType.USER);
    /**
     * Resource paths handed to UpdExecuteUtil.executeSql; the two user scripts run at opposite
     * ends of the constructor, with all Java-side row rewriting in between.
     */
    private static final String        userSqlPath        = "/com/dordenia/framework/sysupd/execute/record/Dordenia300_user.sql";
    private static final String        userSqlPath_1      = "/com/dordenia/framework/sysupd/execute/record/Dordenia300_user_1.sql";
    private static final String        templateSqlPath    = "/com/dordenia/framework/sysupd/execute/record/Dordenia300_template.sql";
    private static final String        version            = "3.0.0";

    /**
     * Both maps start empty and are replaced in changeIsId, where either may become null if its
     * read throws; cpMap is read again at the end of changeAllIsId to rewrite the contact tables'
     * own infoid column.
     */
    private Map<String, String>        tfMap;              // key: 时间流中事件的 isid
                                                           // value:该事件下的主卡片id

    private Map<String, String>        cpMap;              // key: 联系人信息的infoid
                                                           // value: 联系人信息的id

    private final int                  pageSize           = 500;

    /**
     * 忘备录节点id列表
     */
    List<String>                       nodeList;

    /**
     * The steps run in a fixed order: scripts first, then node renumbering, id swapping, the
     * travel-record pass and the null-format patch, with the second user script last.
     */
    public Dordenia300() {
        tfMap = new HashMap<>();
        cpMap = new HashMap<>();
        // Fixed node ids used by isMemorial, where each is matched as a plain substring of an
        // info's fullpathlist.
        String[] temp = {"1019", "1045", "1068", "1095", "1146", "1163", "1173", "1202", "1228", "1261"};
        nodeList = new ArrayList<>(Arrays.asList(temp));

        // 首先是执行升级脚本
        executeSql();

        // 更换老的自建节点id
        changeOldSelfNodeId();

        // 更换时间流和联系人数据的isid
        changeIsId();

        // Returns the ids of info pieces under memorial nodes, collected during the same
        // full-table pass that rewrites travel records.
        List<String> retList = handleTravelRecords();
        // Skipped on an empty list, which also keeps handleNullDformat from building an empty IN
        // () clause.
        if (!retList.isEmpty()) {
            handleNullDformat(retList);
        }

        // The second user script runs only after all the Java-side row rewrites above.
        executeSql_1();
    }

    /**
     * 执行升级的sql脚本
     */
    private void executeSql() {
        // The user script runs before the template script; neither call is wrapped in a try here,
        // so an exception from UpdExecuteUtil propagates out of the constructor.
        UpdExecuteUtil.executeSql(userSqlPath, DataBaseType.USER);
        UpdExecuteUtil.executeSql(templateSqlPath, DataBaseType.TEMPLATE);
    }

    private void executeSql_1() {
        UpdExecuteUtil.executeSql(userSqlPath_1, DataBaseType.USER);
    }

    /**
     * 执行更新的sql脚本后，修改老的自建节点ID
     */
    private void changeOldSelfNodeId() {
        // Finds user-defined nodes at height 4 under root 1. For each one not yet in the
        // 13-character format, it rewrites every reference in the dependent tables and then
        // renames the sensestru row itself. The 13-character check matches ids built by the static
        // overload ("0" plus 8 plus 4 characters), so already converted nodes are skipped if this
        // runs again. Each table helper logs its own failures without stopping the loop, but an
        // exception thrown directly here, for example from the static overload, ends the loop for
        // all remaining nodes.
        try {
            String sql = "select nodeid,fullpathlist from pips.sensestru where rootid='1' and height=4 and isuserdefined=1;";
            JSONObject ret = sqlService.executeSQL(sql);
            // Only a returncode of 1 counts as success, here and in every other query of this
            // class.
            if (ret.getInt("returncode") == 1) {

                JSONArray dataArray = ret.getJSONArray("result");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject objData = dataArray.getJSONObject(i);
                        String nodeId = objData.optString("nodeid");
                        if (nodeId.length() == 13) {
                            logger.info("nodeid is new format : " + nodeId);
                        } else {
                            // Example: if characters 8 to 15 of the current user id are ABCDEFGH
                            // and nodeId is N12345, the new id is "0" + "ABCDEFGH" + "1234" =
                            // "0ABCDEFGH1234", thirteen characters.
                            String newId = changeOldSelfNodeId(nodeId);

                            /**
                             * 更新 infopiece 表中的相关字段
                             */
                            handleInfopiece(nodeId, newId);
                            /**
                             * 更新 serialgroup/versiongroup 表中的nodeid
                             */
                            handleGroup(nodeId, newId);
                            /**
                             * 更新 templatedef 表中的字段 nodeidlist
                             */
                            handleTemplatedef(nodeId, newId);
                            /**
                             * 更新 nodeusage 表中的nodeid和字段path
                             */
                            handleNodeUsage(nodeId, newId);
                            /**
                             * 更新 nodeUpdatedtime 表中的nodeid
                             */
                            handleNodeUpdatedtime(nodeId, newId);

                            /**
                             * 更新 sensestru 表中的nodeid和字段 fullpathlist
                             */
                            String fullpathlist = objData.optString("fullpathlist");
                            // Only the bracketed form is replaced, so for old id 12 the text
                            // "[12][123]" becomes "[new][123]"; in the replacement string each
                            // "\\[" yields a literal bracket.
                            fullpathlist = fullpathlist.replaceAll("\\[" + nodeId + "\\]", "\\[" + newId + "\\]");
                            // The node row is renamed after its dependent tables; escapeSqlValue
                            // doubles single quotes because every value is spliced into the SQL
                            // text.
                            JSONObject retUpd = sqlService.executeSQL("update pips.sensestru set nodeid='" + escapeSqlValue(newId) + "',"
                                                                      + "fullpathlist='" + escapeSqlValue(fullpathlist) + "' where "
                                                                      + "nodeid='" + escapeSqlValue(nodeId) + "'");

                            if (retUpd.getInt("returncode") != 1) {
                                logger.error("update sensestru failed : " + retUpd.toString());
                            }
                        }
                    }
                } else {
                    logger.info("no sensestru need to be update");
                }
            } else {
                logger.error("handle table execute failed：" + ret.optString("returnmsg"));
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

    }

    /**
     * 更新 infopiece 表中的字段 fullpathlist nodeidlist property structeddata nodeid
     * @param nodeId
     * @param newId
     */
    private void handleInfopiece(String nodeId, String newId) {
        // Selects every info piece attached to the old node, replaces the bracketed old id in four
        // text columns, and moves the row to the new node id. All row updates are joined into one
        // batch and sent in a single executeSQL call, whose failure is only logged.
        try {
            String sql = "select infoid,nodeidlist,fullpathlist,property,structeddata from pips.infopiece where nodeid='"
                         + escapeSqlValue(nodeId) + "';";
            JSONObject ret = sqlService.executeSQL(sql);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                StringBuilder builder = new StringBuilder();
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject objData = dataArray.getJSONObject(i);
                        String infoid = objData.optString("infoid");
                        String nodeidlist = objData.optString("nodeidlist");
                        String fullpathlist = objData.optString("fullpathlist");
                        String property = objData.optString("property");
                        String structeddata = objData.optString("structeddata");

                        // 替换成新的nodeid
                        nodeidlist = nodeidlist.replaceAll("\\[" + nodeId + "\\]", "\\[" + newId + "\\]");
                        fullpathlist = fullpathlist.replaceAll("\\[" + nodeId + "\\]", "\\[" + newId + "\\]");
                        property = property.replaceAll("\\[" + nodeId + "\\]", "\\[" + newId + "\\]");
                        structeddata = structeddata.replaceAll("\\[" + nodeId + "\\]", "\\[" + newId + "\\]");

                        // 更新 infopiece 表中的字段 fullpathlist nodeidlist property structeddata nodeid
                        String udpSql = "update pips.infopiece set nodeid='" + escapeSqlValue(newId) + "',"
                                        + "nodeidlist='" + escapeSqlValue(nodeidlist) + "',fullpathlist='"
                                        + escapeSqlValue(fullpathlist) + "',property='" + escapeSqlValue(property) + "',structeddata"
                                        + "='" + escapeSqlValue(structeddata) + "' where infoid='" + escapeSqlValue(infoid) + "'";

                        // Each statement carries its own terminating semicolon, so the builder
                        // holds one multi-statement script.
                        builder.append(udpSql).append(";");
                    }

                    if (!builder.toString().isEmpty()) {
                        JSONObject retUpd = sqlService.executeSQL(builder.toString());
                        if (retUpd.getInt("returncode") != 1) {
                            logger.error("update infopiece failed : " + retUpd.toString());
                        }
                    } else {
                        logger.info("no infopiece need to be update");
                    }
                }
            } else {
                logger.error("handle table execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 更新 serialgroup/versiongroup 表中的nodeid
     * @param nodeId
     * @param newId
     */
    private void handleGroup(String nodeId, String newId) {
        // Renames the node in serialgroup and versiongroup with two independent updates. A failed
        // first update is logged and the second still runs, while an exception from the first
        // skips the second.
        try {
            JSONObject retUpd = sqlService.executeSQL("update pips.serialgroup set nodeid='" + escapeSqlValue(newId)
                                                      + "' where nodeid='" + escapeSqlValue(nodeId) + "'");
            if (retUpd.getInt("returncode") != 1) {
                logger.error("update serialgroup failed : " + retUpd.toString());
            }
            retUpd = sqlService.executeSQL("update pips.versiongroup set nodeid='" + escapeSqlValue(newId) + "' where "
                                           + "nodeid='" + escapeSqlValue(nodeId) + "'");
            if (retUpd.getInt("returncode") != 1) {
                logger.error("update versiongroup failed : " + retUpd.toString());
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 更新 templatedef 表中的字段 nodeidlist
     * @param nodeId
     * @param newId
     */
    private void handleTemplatedef(String nodeId, String newId) {
        // Narrows templates with a LIKE on the bracketed old id, then repeats the exact bracketed
        // replacement in Java and sends all template updates as one batch. templateid is read as
        // an int and spliced in unquoted, so it needs no escaping.
        try {
            String sql = "select templateid,nodeidlist from pips.templatedef where nodeidlist like '%[" + escapeSqlValue(nodeId) + "]%'";
            JSONObject ret = sqlService.executeSQL(sql);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                StringBuilder builder = new StringBuilder();
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject objData = dataArray.getJSONObject(i);
                        int templateid = objData.optInt("templateid");
                        String nodeidlist = objData.optString("nodeidlist");

                        nodeidlist = nodeidlist.replaceAll("\\[" + nodeId + "\\]", "\\[" + newId + "\\]");
                        String udpSql = "update pips.templatedef set nodeidlist='" + escapeSqlValue(nodeidlist) + "' where "
                                        + "templateid=" + templateid + ";";
                        builder.append(udpSql).append(";");
                    }

                    if (!builder.toString().isEmpty()) {
                        JSONObject retUpd = sqlService.executeSQL(builder.toString());
                        if (retUpd.getInt("returncode") != 1) {
                            logger.error("update templatedef failed : " + retUpd.toString());
                        }
                    } else {
                        logger.info("no templatedef need to be update");
                    }
                }
            } else {
                logger.error("handle table execute failed：" + ret.optString("returnmsg"));
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 更新 nodeusage 表中的nodeid和字段path
     * @param nodeId
     * @param newId
     */
    private void handleNodeUsage(String nodeId, String newId) {
        // Follows the same select, replace and batch pattern for explorer.nodeUsage: each row,
        // keyed by its id, gets the new nodeid, and its path has the bracketed old id replaced.
        try {
            String sql = "select id,path from explorer.nodeUsage where nodeid='" + escapeSqlValue(nodeId)
                         + "';";
            JSONObject ret = sqlService.executeSQL(sql);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                StringBuilder builder = new StringBuilder();
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject objData = dataArray.getJSONObject(i);
                        String path = objData.optString("path");
                        path = path.replaceAll("\\[" + nodeId + "\\]", "\\[" + newId + "\\]");
                        String udpSql = "update explorer.nodeUsage set nodeid='" + escapeSqlValue(newId) + "',path"
                                        + "='" + escapeSqlValue(path) + "' where id='" + escapeSqlValue(objData.optString("id")) + "'";
                        builder.append(udpSql).append(";");
                    }

                    if (!builder.toString().isEmpty()) {
                        JSONObject retUpd = sqlService.executeSQL(builder.toString());
                        if (retUpd.getInt("returncode") != 1) {
                            logger.error("update nodeUsage failed : " + retUpd.toString());
                        }
                    } else {
                        logger.info("no nodeUsage need to be update");
                    }
                }
            } else {
                logger.error("handle table execute failed：" + ret.optString("returnmsg"));
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 更新 nodeupdatedtime 表中的nodeid
     * @param nodeId
     * @param newId
     */
    private void handleNodeUpdatedtime(String nodeId, String newId) {
        // A single direct update is enough because only the nodeid column changes and no row
        // content has to be rewritten.
        try {
            JSONObject retUpd = sqlService.executeSQL("update explorer.nodeUpdatedtime set nodeid='"
                                                      + escapeSqlValue(newId) + "' where nodeid='" + escapeSqlValue(nodeId) + "'");
            if (retUpd.getInt("returncode") != 1) {
                logger.error("update nodeUpdatedtime failed : " + retUpd.toString());
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 将以前老的自建节点nodeid修改为符合新的规则的nodeid：
     * 以0开头，接着是当前用户id的第8到16位字符，最后是原nodeid的第1到5位字符。
     * @param nodeId 老的自建节点id
     * @return 新的自建节点id
     */
    public static String changeOldSelfNodeId(String nodeId) {
        // Builds the new id from the current user returned by PipsUserManageService, so the result
        // depends on who is current when the upgrade runs. The user id must have at least 16
        // characters and nodeId at least 5, or substring throws StringIndexOutOfBoundsException;
        // substring(1, 5) takes the four characters at indices 1 to 4.
        String pipsUserId = PipsUserManageService.getInstance().getCurrentUser().getUserId();

        // substring(8,16)获取用户id中的八位，前面添加一个0，后面接原nodeid的一部分
        String newNodeId = "0" + pipsUserId.substring(8, 16) + nodeId.substring(1, 5);

        return newNodeId;
    }

    /**
     * 将时间流和联系人数据的旧id替换为新id
     */
    private void changeIsId() {
        // Merges the timeline map (isid to main card id) and the contact map (infoid to id) into
        // one old-to-new id map. For a key present in both, the contact value wins because it is
        // added second. A null map from a failed read is left out, so the swap still runs for the
        // other source.
        HashMap<String, String> allMap = new HashMap<>();

        // These assignments replace the field maps; cpMap must be set here before changeAllIsId,
        // which reads the field directly.
        tfMap = getTimeflow();
        if (tfMap != null) {
            allMap.putAll(tfMap);
        }

        cpMap = getContacts();
        if (cpMap != null) {
            allMap.putAll(cpMap);
        }

        changeAllIsId(allMap);
    }

    /**
     * 获取时间流中的数据，这些数据中可能存在主卡片类型，需要特殊处理
     * @return key为isid，value为主卡片id；出错时返回null
     */
    private Map<String, String> getTimeflow() {
        // Reads timecards whose infocat contains either listed code, groups them by isid, and maps
        // each isid to the id chosen by getMainCardId. A failed query returncode yields an empty
        // map, while an exception, such as a row without isid, yields null, which changeIsId
        // skips.
        try {
            HashMap<String, String> ret = new HashMap<>();

            String condition = "infocat like '%2005%' or infocat like '%2003%' order by starttime asc";
            JSONObject retObjs = sqlService.query("timeflow.timecard", "*", condition, null);

            if (retObjs.getInt("returncode") == 1) {
                JSONArray dataArray = retObjs.optJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    HashMap<String, List<JSONObject>> sorts = new HashMap<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        String isid = obj.getString("isid");
                        // Each group list keeps rows in query order, so with starttime ascending
                        // the first row of a group is its earliest, and that row becomes the
                        // fallback in getMainCardId.
                        List<JSONObject> list = sorts.get(isid);
                        if (list == null) {
                            list = new ArrayList<JSONObject>();
                            list.add(obj);
                            sorts.put(isid, list);
                        } else {
                            list.add(obj);
                        }
                    }
                    for (Map.Entry<String, List<JSONObject>> entry : sorts.entrySet()) {
                        ret.put(entry.getKey(), getMainCardId(entry.getValue()));
                    }
                }
            }

            return ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * 相同的同一事件在时间流中会有多个记录id，需要获取该事件下的主卡片ID
     * @return 主卡片id，没有主卡片时为第一条记录的id
     */
    private static String getMainCardId(List<JSONObject> list) {
        // Example: rows with ids a, b and c, where only b and c have ismaincard 1, give b, the
        // first flagged row. With no flagged row the result is a, the first row. An empty or null
        // list gives null.
        if (list != null && !list.isEmpty()) {
            String id = list.get(0).optString("id");
            for (JSONObject obj : list) {
                if (obj.optInt("ismaincard") == 1) {
                    id = obj.optString("id");
                    break;
                }
            }

            return id;
        } else {
            return null;
        }
    }

    /**
     * 获取联系人的id值
     * @return key为infoid，value为id；出错时返回null
     */
    private Map<String, String> getContacts() {
        try {

            // Merges contact and vcard rows in that order, so for an infoid found in both tables
            // the vcard id is kept. A null result from either table is skipped, so this returns
            // null only if something in this method itself throws.
            HashMap<String, String> retMap = new HashMap<>();

            Map<String, String> retContactMap = getContactsByTable("contacts.contact", "id,infoid");
            if (retContactMap != null) {
                retMap.putAll(retContactMap);
            }

            Map<String, String> retVcardMap = getContactsByTable("contacts.vcard", "id,infoid");
            if (retVcardMap != null) {
                retMap.putAll(retVcardMap);
            }

            return retMap;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * fieldName is spliced into the select as the column list, but each row is always read through
     * the id and infoid keys, so the list must include both. A duplicate infoid keeps the id of
     * the last row returned; a failed query is logged and gives an empty map, and an exception
     * gives null.
     */
    private Map<String, String> getContactsByTable(String tablePath, String fieldName) {
        try {
            HashMap<String, String> retMap = new HashMap<>();

            String sql = "select " + fieldName + " from " + tablePath;
            JSONObject ret = sqlService.executeSQL(sql);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject objData = dataArray.getJSONObject(i);
                        String id = objData.optString("id");
                        String infoid = objData.optString("infoid");
                        retMap.put(infoid, id);
                    }
                }
            } else {
                logger.error("getcontactsbytable " + tablePath + " " + fieldName + " execute failed：" + ret.optString("returnmsg"));
            }

            return retMap;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Applies the merged old-to-new map to every table that stores information ids. Exact-match
     * columns go through handleUpdateInfoId, and columns holding lists or embedded text go through
     * handleReplaceString. Each helper catches its own exceptions; the Throwable catch here covers
     * errors raised outside them.
     */
    private void changeAllIsId(Map<String, String> isidMap) {
        try {
            // " 关系数据， 替换任何出现的infoId"
            handleUpdateInfoId(isidMap, "pips.relationrecordview", "srcInfoId");
            handleUpdateInfoId(isidMap, "pips.relationrecordview", "tgtInfoId");

            // " annotationrecord中会有表格或者脑图使用了infoId,修改infoId为新的id"
            handleUpdateInfoId(isidMap, "pips.annotationrecordview", "infoId");

            // " userecord 替换infoId"
            handleUpdateInfoId(isidMap, "pips.userecordview", "infoId");

            // " 批量数据 替换 infoId"
            handleReplaceString(isidMap, "pips.serialgroup", "serialGroupId", "infoids");
            handleReplaceString(isidMap, "pips.versiongroup", "versionGroupId", "infoids");

            // " 更换非结构化地址 替换infoId"
            handleUpdateInfoId(isidMap, "pips.unstructeddata", "infoId");

            // " infopiece 替换 infoId"
            handleUpdateInfoId(isidMap, "pips.infopiece", "infoId");

            // " msgcontent 替换 savedInfoIds"
            handleReplaceString(isidMap, "channel.msgcontent", "msgContentId", "savedInfoIds");

            // " msgattachment 替换 savedinfoids"
            handleReplaceString(isidMap, "channel.msgattachment", "attachId", "savedinfoids");

            // msgAttachment 替换 srcinfoid
            handleReplaceString(isidMap, "channel.msgattachment", "attachId", "srcinfoid");

            // " person 替换 data 里的信息id"
            handleReplaceString(isidMap, "explorer.person", "id", "data");

            // person 替换 relationInfoIds 里的信息id
            handleReplaceString(isidMap, "explorer.person", "id", "relationInfoIds");

            // " thumbImage 替换 isid 的数据"
            handleUpdateInfoId(isidMap, "explorer.thumbimage", "isid");

            // " timeflow.timecard 替换 isid 的数据"
            handleUpdateInfoId(isidMap, "timeflow.timecard", "isid");

            // " timeflow.pipsobject 替换 isid 的数据"
            handleUpdateInfoId(isidMap, "timeflow.pipsobject", "isid");

            // " timeflow.notifyrecord 替换 isid 的数据"
            handleUpdateInfoId(isidMap, "timeflow.notifyrecord", "isid");

            handleUpdateInfoId(isidMap, "timeflow.cyclerecord", "isid");

            // These two updates use cpMap rather than the merged map, so only contact ids change,
            // and each contact row's infoid becomes the id it was paired with in
            // getContactsByTable. If cpMap is null, the helper's entrySet call throws and its
            // catch logs it, leaving both tables unchanged.
            handleUpdateInfoId(cpMap, "contacts.contact", "infoid");
            handleUpdateInfoId(cpMap, "contacts.vcard", "infoid");

        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }

    }

    /**
     * 统一调用更新的接口
     * @param isidMap
     * @param tablePath 表格路径
     * @param fieldName 表格中的字段名
     */
    private void handleUpdateInfoId(Map<String, String> isidMap, String tablePath, String fieldName) {
        // Emits one UPDATE per map entry, matching rows whose column equals the old id exactly,
        // and sends them all as one batch. Example: entry k1 to v1 on timeflow.timecard and isid
        // gives: update timeflow.timecard set isid='v1' where isid='k1'; An empty map sends
        // nothing and only logs. tablePath and fieldName are spliced in unescaped, so they must be
        // literal identifiers as in changeAllIsId.
        try {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : isidMap.entrySet()) {
                String oldIsId = entry.getKey();
                String newIsId = entry.getValue();

                builder.append("update ").append(tablePath).append(" set ").append(fieldName).append("='").append(escapeSqlValue(newIsId)).append("' where ").append(fieldName)
                       .append("='").append(escapeSqlValue(oldIsId)).append("';");
            }

            if (builder.length() != 0) {
                String sql = builder.toString();
                JSONObject retUpd = sqlService.executeSQL(sql);
                if (retUpd.getInt("returncode") != 1) {
                    logger.error("update " + tablePath + " " + fieldName + " failed : " + retUpd.toString());
                }
            } else {
                logger.info("handleUpdateInfoId " + tablePath + " " + fieldName + " is empty");
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

    }

    /**
     * 更新表格中的字段包含需要更换的字符串，将其中的字符串替换为新的字符串
     * @param isidMap
     * @param tablePath
     * @param idName
     * @param fieldName
     */
    public void handleReplaceString(Map<String, String> isidMap, String tablePath, String idName, String fieldName) {
        // Loads the id and target column of every row, applies each old-to-new pair to the column
        // text in turn, and writes back only rows where some old id occurred. Replacement is by
        // substring, not by delimiter, so old ids embedded in longer strings change too, and a
        // later pair sees text already changed by earlier pairs. Result values are looked up with
        // lower-cased column names, so serialGroupId is read as serialgroupid.
        try {
            String sql = "select " + idName + "," + fieldName + " from " + tablePath;
            JSONObject ret = sqlService.executeSQL(sql);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject objData = dataArray.getJSONObject(i);
                        String id = objData.optString(idName.toLowerCase());
                        String infoids = objData.optString(fieldName.toLowerCase());

                        // Rows with an empty value are skipped without any comparison.
                        if (!infoids.isEmpty()) {
                            boolean needReplace = false;
                            for (Map.Entry<String, String> entry : isidMap.entrySet()) {
                                String oldIsId = entry.getKey();
                                String newIsId = entry.getValue();

                                if (infoids.contains(oldIsId)) {
                                    infoids = infoids.replaceAll(oldIsId, newIsId);
                                    needReplace = true;
                                }
                            }
                            // Example: infoids "a1,b2" with a map entry a1 to x9 becomes "x9,b2"
                            // and yields one update keyed by the row id.
                            if (needReplace) {
                                builder.append("update ").append(tablePath).append(" set ").append(fieldName).append("='")
                                       .append(escapeSqlValue(infoids)).append("' where ").append(idName).append("='").append(escapeSqlValue(id)).append("';");
                            }
                        }
                    }

                    if (!builder.toString().isEmpty()) {
                        JSONObject retUpd = sqlService.executeSQL(builder.toString());
                        if (retUpd.getInt("returncode") != 1) {
                            logger.error("replace " + tablePath + " failed : " + retUpd.toString());
                        }
                    } else {
                        logger.info("no " + tablePath + " " + fieldName + " need to be replace");
                    }
                }
            } else {
                logger.error("handle table execute failed：" + ret.optString("returnmsg"));
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

    }

    /**
     * 为所有信息的 travelrecord 补充 id 和设备编码，按页批量更新
     * @return fullpathlist 中包含忘备录节点的信息id列表
     */
    private List<String> handleTravelRecords() {
        // Reads every info piece and records those whose fullpathlist mentions a memorial node. It
        // rewrites each travelrecord array so every element gets a fresh global id and the current
        // device id, replacing any values already there. Updates are grouped into pages, and each
        // page is sent as its own batch, so a failed page does not block later pages. One try
        // covers the whole method, so an exception on any row, such as a travelrecord that is not
        // a JSON array, stops before any page is sent and returns only the ids collected so far.
        List<String> isList = new ArrayList<String>();
        try {
            HashMap<Integer, StringBuilder> pageMap = new HashMap<Integer, StringBuilder>();

            String sql = "select infoid,travelrecord,fullpathlist from pips.infopiece";
            JSONObject ret = sqlService.executeSQL(sql);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    Integer pageIndex = 0;
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject objData = dataArray.getJSONObject(i);
                        String infoid = objData.optString("infoid");
                        String travelrecord = objData.optString("travelrecord");
                        String fullpathlist = objData.optString("fullpathlist");

                        if (isMemorial(fullpathlist)) {
                            isList.add(infoid);
                        }

                        JSONArray array = new JSONArray(travelrecord);
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject obj = array.getJSONObject(j);
                            // 添加 id字段
                            obj.put("id", DataStoreUtil.createGlobalID());
                            // 设备编码不能为空
                            obj.put("articlecode", DeviceUtils.getDeviceId());
                        }

                        // pageSize is 500, so rows 0 to 499 go to page 0 and rows 500 to 999 to
                        // page 1, and 1203 rows fill pages 0, 1 and 2; since i only grows, page
                        // keys are contiguous from 0.
                        pageIndex = i / pageSize;
                        StringBuilder builder = pageMap.get(pageIndex);
                        if (builder == null) {
                            builder = new StringBuilder();
                            pageMap.put(pageIndex, builder);
                        }

                        builder.append("update pips.infopiece set travelrecord='")
                               .append(escapeSqlValue(array.toString())).append("' where infoid='").append(escapeSqlValue(infoid)).append("';");
                    }

                    int pageCount = pageMap.size();
                    // Because the keys run from 0 to size minus 1 without gaps, indexing pageMap
                    // by the loop counter finds every page, and the pages are sent in order.
                    for (int i = 0; i < pageCount; i++) {

                        JSONObject retUpd = sqlService.executeSQL(pageMap.get(i).toString());
                        logger.info("handleTravelRecords page " + i);
                        if (retUpd.getInt("returncode") != 1) {
                            logger.error("handletravelrecords failed : " + retUpd.toString());
                        }
                    }
                }
            } else {
                logger.error("handletravelrecords execute failed：" + ret.optString("returnmsg"));
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return isList;
    }

    /**
     * 将指定信息中为 null 的 dformat/dsize 替换为默认值
     * @param idList 信息id列表
     */
    private void handleNullDformat(List<String> idList) {
        try {
            // Builds a quoted, comma-separated id list (ids a and b give 'a','b') and loads only
            // those rows in one IN query.
            String idSetStr = "";
            for (int i = 0; i < idList.size(); i++) {
                idSetStr += "'" + escapeSqlValue(idList.get(i)) + "'";
                if (i != idList.size() - 1) {
                    idSetStr += ",";
                }
            }

            String sql = "select infoid,property,structeddata from pips.infopiece where infoid in (" + idSetStr + ")";
            JSONObject ret = sqlService.executeSQL(sql);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject objData = dataArray.getJSONObject(i);
                        String infoid = objData.optString("infoid");
                        String property = objData.optString("property");
                        String structeddata = objData.optString("structeddata");

                        // A row is picked only when property has the spaced form "dformat": null.
                        // changeNullDformat then fixes both spaced and unspaced forms in property
                        // and structeddata alike, and a row whose property has only the unspaced
                        // form is left as it is.
                        if (property.contains("\"dformat\": null")) {
                            property = changeNullDformat(property);
                            structeddata = changeNullDformat(structeddata);

                            builder.append("update pips.infopiece set property='").append(escapeSqlValue(property)).append("',")
                                   .append("structeddata='").append(escapeSqlValue(structeddata)).append("' where infoid")
                                   .append("='").append(escapeSqlValue(infoid)).append("';");
                        }
                    }
                    if (!builder.toString().isEmpty()) {
                        JSONObject retUpd = sqlService.executeSQL(builder.toString());
                        if (retUpd.getInt("returncode") != 1) {
                            logger.error("handlenulldformat failed : " + retUpd.toString());
                        }
                    } else {
                        logger.info("no info need to be handlenulldformat");
                    }
                }
            } else {
                logger.error("handlenulldformat execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Makes plain literal replacements covering the variants with and without a space after the
     * colon, and each variant keeps its spacing. Example: {"dformat":null,"dsize": null} becomes
     * {"dformat":html,"dsize": 0}. The contains checks only skip work, since replace returns the
     * text unchanged when the target is absent.
     */
    private String changeNullDformat(String text) {
        if (text.contains("\"dformat\": null")) {
            text = text.replace("\"dformat\": null", "\"dformat\": html");
        }
        if (text.contains("\"dformat\":null")) {
            text = text.replace("\"dformat\":null", "\"dformat\":html");
        }
        if (text.contains("\"dsize\": null")) {
            text = text.replace("\"dsize\": null", "\"dsize\": 0");
        }
        if (text.contains("\"dsize\":null")) {
            text = text.replace("\"dsize\":null", "\"dsize\":0");
        }
        return text;
    }

    /**
     * 将字符串中的单引号转义，用于拼接 sql 字符串常量
     * @param value 原始值
     * @return 转义后的值
     */
    private static String escapeSqlValue(String value) {
        // Doubling quotes keeps a value inside its SQL string literal, so it's becomes it''s. A
        // null input returns null, which string concatenation then writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 判断信息的fullpathlist中的自建节点是否为忘备录
     * @param fullPathlist
     * @return 包含忘备录节点时为true
     */
    private boolean isMemorial(String fullPathlist) {
        // A plain substring test against nodeList that returns at the first hit. Ids are not
        // bracket-delimited here, so a path id that merely contains one of the listed ids also
        // counts; fullPathlist must be non-null.
        for (int i = 0; i < nodeList.size(); i++) {
            if (fullPathlist.contains(nodeList.get(i))) {
                return true;
            }
        }
        return false;
    }
}
