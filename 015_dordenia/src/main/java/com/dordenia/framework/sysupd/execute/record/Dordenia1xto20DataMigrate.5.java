package com.dordenia.framework.sysupd.execute.record;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.sysupd.execute.util.Dordenia1xto20DataMigrateUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * Migrates rows from the 1.x stores into the 2.0 SQL store, one public method per target table.
 * Each method returns false on any failure and logs the cause. Rows already inserted before a
 * failure stay in place.
 */
public class Dordenia1xto20DataMigrate {

    private static final Logger logger = OriLog.getLogger(Dordenia1xto20DataMigrate.class);
    private MigrateOldService oldDbService = new MigrateOldService();
    private MigrateSQLService newSQLService = new MigrateSQLService();
    private String tpdbName = "";
    //感知结构新建顶点自增的id
    private int nodeID;

    private String datakey;

    /**
     * Copies TFDB.NOTIFYRECORD into user.timeflow_notifyrecord. It stops at the first failed
     * insert, unlike the webbrowser methods, which keep going after one.
     */
    public boolean timeflow_notifyrecord() {
        boolean exeRet = true;
        try {
            String sql = "select * from TFDB." + "NOTIFYRECORD";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray notifyRecordArray = null;
            JSONObject notifyRecord = null;
            if(ret.optInt("returncode")==1){
                // The old service nests rows one level deeper (result[0].result) than
                // newSQLService.executeSQL, which returns rows directly under "result".
                notifyRecordArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                for (int i = 0; i < notifyRecordArray.length(); i++){
                    notifyRecord = notifyRecordArray.getJSONObject(i);

                    JSONObject insertObj = new JSONObject();
                    insertObj.put("id", notifyRecord.optString("id"));
                    insertObj.put("pipsid",notifyRecord.optString("pipsid"));
                    insertObj.put("isid",notifyRecord.optString("isid"));
                    insertObj.put("type",notifyRecord.optInt("type"));

                    // opt returns null for a missing field, and a null cast to Date does not
                    // throw. Any value that is not a Date throws ClassCastException, which the
                    // catch turns into a false return.
                    insertObj.put("stime",DataStoreUtil.getStringFromDate((Date)notifyRecord.opt("stime")));
                    insertObj.put("etime",DataStoreUtil.getStringFromDate((Date)notifyRecord.opt("etime")));

                    // The new column stores the flag as an int, not a boolean.
                    insertObj.put("notified",DataStoreUtil.getIntFromBoolean(notifyRecord.optBoolean("notified")));

                    JSONObject insertRet = newSQLService.insert("user.timeflow_notifyrecord", insertObj);
                    if(insertRet.optInt("returncode")==1){
                        String detailMsg = String.format("时间流通知 %d/%d", i + 1, notifyRecordArray.length());
                        notifyMessage(detailMsg);
                        logger.info("timeflow_notifyrecord new ret: " + notifyRecord.optString("id"));
                    } else {
                        exeRet = false;
                        logger.error("timeflow_notifyrecord new error:" + insertRet.toString());
                        break;
                    }
                }
            } else {
                exeRet = false;
                logger.error("timeflow_notifyrecord old error: " + ret.toString());
            }
        } catch (Exception ex) {
            exeRet = false;
            logger.error("timeflow_notifyrecord throws an exception");
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    /**
     * 浏览器配置表 dordenia_webbrowser.setting 转换到 user.webbrowser_config
     */
    public boolean webbrowser_config() {
        boolean exeRet = true;
        try {
            String sql = "select * from " + "dordenia_webbrowser.setting";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray oldArray = null;
            JSONObject oldObj = null;
            if(ret.optInt("returncode")==1){
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                for (int i = 0; i < oldArray.length(); i++){
                    oldObj = oldArray.getJSONObject(i);

                    JSONObject insertObj = new JSONObject();
                    insertObj.put("id", oldObj.optString("id"));
                    insertObj.put("name","homepage");
                    insertObj.put("sname","主页");

                    JSONObject valObj = new JSONObject();
                    // Integer.valueOf throws on an empty or non-numeric homepageType. The catch
                    // then ends the whole migration with false, so later rows are not copied.
                    valObj.put("type",Integer.valueOf(oldObj.optString("homepageType")));
                    valObj.put("url",oldObj.optString("homepageUrl"));
                    // val is stored as a serialized JSON string, e.g. {"type":1,"url":"..."}, not
                    // as a nested object.
                    insertObj.put("val",valObj.toString());

                    JSONObject insertRet = newSQLService.insert("user.webbrowser_config", insertObj);
                    if(insertRet.optInt("returncode")==1){
                        notifyMessage("浏览器配置 " + oldObj.optString("homepageUrl"));
                        logger.info("webbrowser_config new ret: " + oldObj.optString("id"));
                    } else {
                        exeRet = false;
                        // There is no break here: the remaining rows are still tried, but the
                        // method returns false.
                        logger.error("webbrowser_config new error:" + insertRet.toString());
                    }
                }
            } else {
                exeRet = false;
                logger.error("webbrowser_config old error: " + ret.toString());
            }
        } catch (Exception ex) {
            exeRet = false;
            logger.error("webbrowser_config throws an exception");
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    /**
     * 浏览器历史表 dordenia_webbrowser.histories 转换到 user.webbrowser_history
     */
    public boolean webbrowser_history() {
        boolean exeRet = true;
        try {
            String sql = "select * from " + "dordenia_webbrowser.histories";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray oldArray = null;
            JSONObject oldObj = null;
            if(ret.optInt("returncode")==1){
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                for (int i = 0; i < oldArray.length(); i++){
                    oldObj = oldArray.getJSONObject(i);

                    JSONObject insertObj = new JSONObject();
                    insertObj.put("id", oldObj.optString("id"));
                    insertObj.put("title",oldObj.optString("title"));
                    insertObj.put("accesstime",DataStoreUtil.getStringFromDate((Date)oldObj.opt("accesstime")));
                    insertObj.put("url",oldObj.optString("url"));

                    JSONObject insertRet = newSQLService.insert("user.webbrowser_history", insertObj);
                    if(insertRet.optInt("returncode")==1){
                        notifyMessage("浏览器浏览记录 " + oldObj.optString("title"));
                        logger.info("webbrowser_history new ret: " + oldObj.optString("id"));
                    } else {
                        exeRet = false;
                        logger.error("webbrowser_history new error:" + insertRet.toString());
                    }
                }
            } else {
                exeRet = false;
                logger.error("webbrowser_history old error: " + ret.toString());
            }
        } catch (Exception ex) {
            exeRet = false;
            logger.error("webbrowser_history throws an exception");
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    /**
     * 浏览器收藏表 dordenia_webbrowser.favorites 转换到 user.webbrowser_favorite
     */
    public boolean webbrowser_favorite() {
        boolean exeRet = true;
        try {
            String sql = "select * from " + "dordenia_webbrowser.favorites";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray oldArray = null;
            JSONObject oldObj = null;
            if(ret.optInt("returncode")==1){
                oldArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                for (int i = 0; i < oldArray.length(); i++){
                    oldObj = oldArray.getJSONObject(i);

                    JSONObject insertObj = new JSONObject();
                    insertObj.put("id", oldObj.optString("id"));
                    insertObj.put("title",oldObj.optString("title"));
                    insertObj.put("createdtime",DataStoreUtil.getStringFromDate((Date)oldObj.opt("createdtime")));
                    insertObj.put("url",oldObj.optString("url"));
                    insertObj.put("description",oldObj.optString("description"));

                    JSONObject insertRet = newSQLService.insert("user.webbrowser_favorite", insertObj);
                    if(insertRet.optInt("returncode")==1){
                        notifyMessage("浏览器收藏夹 " + oldObj.optString("title"));
                        logger.info("webbrowser_favorite new ret: " + oldObj.optString("id"));
                    } else {
                        exeRet = false;
                        logger.error("webbrowser_favorite new error:" + insertRet.toString());
                    }
                }
            } else {
                exeRet = false;
                logger.error("webbrowser_favorite old error: " + ret.toString());
            }
        } catch (Exception ex) {
            exeRet = false;
            logger.error("webbrowser_favorite throws an exception");
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    /**
     * 感知结构树转换
     */
    public boolean sensestru() {
        // The data key applies to every old-store query in the three steps below. Only the full
        // success path clears it again; the early returns leave it set.
        oldDbService.setDataKey(datakey);
        // The counter is shared by createNode and createSemanticNode. Life-label nodes are
        // numbered first from 10001, and semantic nodes continue from where they stop. Calling
        // sensestru again restarts at 10001.
        nodeID = 10000;
        boolean exeRet = true;

        // The steps run in this order and stop at the first failure. This fixes which ids each
        // kind of created node gets.
        exeRet = changeNodeDisabled();
        if(!exeRet){
            return false;
        }

        exeRet = transeLifeLabel();
        if(!exeRet){
            return false;
        }

        exeRet = transeSemanticNode();
        if(!exeRet){
            return false;
        }

        oldDbService.setDataKey(null);
        return exeRet;
    }

    /**
     * 将旧库中没有对应的二级顶点设置为禁用
     */
    public boolean changeNodeDisabled() {
        boolean exeRet = true;
        try {
            notifyMessage("感知顶点参数配置");
            //查询
            String sql = "select * from " + tpdbName + ".percnode where height=2 and property='主'";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray lifeleveloneArray = null;
            List<JSONObject> oldlevelone = null;
            if(ret.optInt("returncode")==1){
                lifeleveloneArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                // An empty old result counts as a failure here, while transeSemanticNode treats
                // the same case as nothing to do.
                if(lifeleveloneArray.length()==0){
                    exeRet = false;
                    logger.error("changeNodeDisabled old error: lifeleveloneArray is null");
                    return exeRet;
                }
                oldlevelone = lifeleveloneArray.getList();
            } else {
                exeRet = false;
                logger.error("changeNodeDisabled old error: " + ret.toString());
                return exeRet;
            }


            sql = "select * from sensestru where height=2 and rootid=1";
            ret = newSQLService.executeSQL(sql);
            List<JSONObject> newlevelone = null;
            if(ret.optInt("returncode")==1){
                lifeleveloneArray = ret.getJSONArray("result");
                if(lifeleveloneArray.length()==0){
                    exeRet = false;
                    logger.error("changeNodeDisabled new error: lifeleveloneArray is null");
                    return exeRet;
                }
                newlevelone = lifeleveloneArray.getList();
            } else {
                exeRet = false;
                logger.error("changeNodeDisabled new error: "+ret.toString());
                return exeRet;
            }


            JSONArray setDisabledList = new JSONArray();
            for(JSONObject newNode : newlevelone){
                boolean flag = false;
                for (JSONObject oldNode : oldlevelone){
                    // A match is a suffix test: an old name "x-A" matches a new nodename "A". A
                    // new node matching no old node at all ends up in the disable list.
                    if(oldNode.getString("name").endsWith(newNode.getString("nodename"))){
                        flag = true;
                        break;
                    }
                }
                if(!flag){
                    // Node ids are sent as strings.
                    setDisabledList.put(newNode.get("nodeid").toString());
                }
            }
            JSONObject Info = new JSONObject();
            Info.put("setDisableList",setDisabledList);
            Object result = null;

            // The result is cast to boolean below. A non-Boolean result throws ClassCastException,
            // and the catch returns false.
            result = Service.execute("OriExplorerService.updateSensestru", Info, true);

            logger.info("changeNodeDisabled OriExplorerService.updateSensestru");
            if(result == null){
                exeRet = false;
                logger.error("changeNodeDisabled OriExplorerService.updateSensestru: result is null");
                return exeRet;
            }else {
                boolean flag = (boolean)result;
                if (!flag) {
                    exeRet = false;
                    logger.error("changeNodeDisabled OriExplorerService.updateSensestru: flag is false");
                    return exeRet;
                }
            }
        } catch (Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    /**
     * Adds user-defined height-4 nodes under height-3 nodes of root 1. They come from the labels
     * of old height-1 "主" nodes. Nodes are collected first and inserted afterwards, stopping at
     * the first failed insert.
     */
    public boolean transeLifeLabel() {
        boolean exeRet = true;
        try {
            //查询
            String sql = "select * from " + tpdbName + ".percnode where height=1 and property='主'";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray lifeleveltwoArray = null;
            List<JSONObject> oldleveltwo = null;
            if(ret.optInt("returncode")==1){
                lifeleveltwoArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if(lifeleveltwoArray.length()==0){
                    exeRet = false;
                    logger.error("transeLifeLabel old error: lifeleveltwoArray is null");
                    return exeRet;
                }
                oldleveltwo = lifeleveltwoArray.getList();
            } else {
                exeRet = false;
                logger.error("transeLifeLabel old error: " + ret.toString());
                return exeRet;
            }


            sql = "select * from sensestru where height=3 and rootid=1";
            ret = newSQLService.executeSQL(sql);
            List<JSONObject> newleveltwo = null;
            if(ret.optInt("returncode")==1){
                lifeleveltwoArray = ret.getJSONArray("result");
                if(lifeleveltwoArray.length()==0){
                    exeRet = false;
                    logger.error("transeLifeLabel new error: transeLifeLabel is null");
                    return exeRet;
                }
                newleveltwo = lifeleveltwoArray.getList();
            } else {
                exeRet = false;
                logger.error("transeLifeLabel new error: " + ret.toString());
                return exeRet;
            }


            List<JSONObject> insertlevelthree = new ArrayList<>();
            for(int i=0;i<oldleveltwo.size();i++){
                JSONObject oldNode = oldleveltwo.get(i);
                // One old node can suffix-match several new nodes, and createNode then runs once
                // for each match.
                for(int j = 0;j<newleveltwo.size();j++){
                    JSONObject newNode = newleveltwo.get(j);
                    if(oldNode.getString("name").endsWith(newNode.getString("nodename"))){
                        String childrenIdListString = newNode.getString("childrenidlist");
                        List<String> childrenIdList = Dordenia1xto20DataMigrateUtil.parseNodePathList(childrenIdListString,"]");
                        // Nodes are created only when the old label count differs from the number
                        // of children already present. With equal counts nothing is added, even if
                        // the names differ.
                        if(oldNode.getJSONArray("label").length()!=childrenIdList.size()){
                            createNode(oldNode, newNode, insertlevelthree);
                        }
                    }
                }
            }
            JSONObject insertRet = null;
            String detailMsg = "";
            for (int i = 0; i < insertlevelthree.size(); i++) {
                JSONObject node = insertlevelthree.get(i);
                insertRet = newSQLService.insert("user.sensestru", node);
                if(insertRet.optInt("returncode")==1){
                    detailMsg = String.format("用户自建顶点  %d/%d", i+1, insertlevelthree.size());
                    notifyMessage(detailMsg);
                    logger.info("transeLifeLabel user.sensestru new ret: " + node.optString("dispname"));
                } else {
                    exeRet = false;
                    logger.error("transeLifeLabel user.sensestru new error: " + insertRet.toString());
                    break;
                }
            }
        } catch (Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    // 为旧标签中 type 为 true 的项在 newNode 下创建用户自建顶点
    private void createNode(JSONObject oldNode, JSONObject newNode, List<JSONObject> insertlevelthree) throws Exception{
        JSONArray label = oldNode.getJSONArray("label");
        for(int k=0;k<label.length();k++){
            JSONObject labelItem = label.getJSONObject(k);
            if(!labelItem.isNull("type")){
                // Comparing via toString accepts both Boolean true and the string "true".
                if(labelItem.get("type").toString().equals("true")){
                    JSONObject insertNode = new JSONObject();
                    nodeID++;
                    insertNode.put("nodeid",nodeID);
                    insertNode.put("rootid",1);
                    insertNode.put("nodename",labelItem.getString("name"));
                    insertNode.put("dispname",labelItem.getString("name"));
                    insertNode.put("dispno",0);
                    insertNode.put("isrootnode",0);
                    String parentidlist = "["+newNode.getInt("nodeid")+"]";
                    insertNode.put("parentidlist",parentidlist);
                    insertNode.put("tpidlist","[1]");
                    String parentfullpathlist = newNode.getString("fullpathlist");
                    // The first and last {...} groups of the parent path are kept, and the new id
                    // is appended to each. Any groups between them are dropped. Example: parent
                    // "{[1][20]}{[3][7]}" with nodeID 10001 gives
                    // "{[1][20][10001]}{[3][7][10001]}". A single group "{[1][20]}" gives
                    // "{[1][20][10001]}{[1][20][10001]}". A path without "}" or "{" throws
                    // StringIndexOutOfBoundsException.
                    String fullpathlist = parentfullpathlist.substring(0,parentfullpathlist.indexOf("}"))+"["+nodeID+"]}"
                                            + parentfullpathlist.substring(parentfullpathlist.lastIndexOf("{"),parentfullpathlist.length()-1)+"["+nodeID+"]}";
                    insertNode.put("fullpathlist",fullpathlist);
                    insertNode.put("height",4);

                    insertNode.put("templateid",0);
                    insertNode.put("addaccesscontrol",0);
                    insertNode.put("isdisabled",0);
                    insertNode.put("isuserdefined",1);
                    insertNode.put("deleteflag",0);
                    insertlevelthree.add(insertNode);
                    logger.info("新插入的三级顶点: " + labelItem.getString("name"));
                }
            }
        }
    }

    /**
     * Turns old height-1 "辅" nodes into height-3 nodes under the height-2 nodes of root 3. An
     * empty old result returns true, since there is nothing to migrate.
     */
    public boolean transeSemanticNode() {
        boolean exeRet = true;
        try {
            //查询
            String sql = "select * from " + tpdbName + ".percnode where height=1 and property='辅'";
            JSONObject ret = oldDbService.execute(sql);
            JSONArray nodeArray = null;
            List<JSONObject> oldleveltwo = null;
            if(ret.optInt("returncode")==1){
                nodeArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if(nodeArray.length()==0){
                    return exeRet;
                }
                oldleveltwo = nodeArray.getList();
            } else {
                exeRet = false;
                logger.error("transeSemanticNode old error: " + ret.toString());
                return exeRet;
            }


            sql = "select * from sensestru where height=2 and rootid=3";
            ret = newSQLService.executeSQL(sql);
            List<JSONObject> newlevelone = null;
            if(ret.optInt("returncode")==1){
                nodeArray = ret.getJSONArray("result");
                if(nodeArray.length()==0){
                    exeRet = false;
                    logger.error("transeSemanticNode new error: nodeArray is null");
                    return exeRet;
                }
                newlevelone = nodeArray.getList();
            } else {
                exeRet = false;
                logger.error("transeSemanticNode new error: "+ret.toString());
                return exeRet;
            }

            List<JSONObject> newleveltwo = new ArrayList<>();
            // Any exception from createSemanticNode aborts the loop before anything is inserted.
            for(JSONObject node : oldleveltwo){
                createSemanticNode(node,newlevelone,newleveltwo);
            }

            JSONObject insertRet = null;
            String detailMsg = "";
            for (int i = 0; i < newleveltwo.size(); i++) {
                JSONObject node = newleveltwo.get(i);
                insertRet = newSQLService.insert("user.sensestru", node);
                if(insertRet.optInt("returncode")==1){
                    detailMsg = String.format("语义概念顶点  %d/%d", i+1, newleveltwo.size());
                    notifyMessage(detailMsg);
                    logger.info("transeSemanticNode user.sensestru new ret: " + node.optString("dispname"));
                } else {
                    exeRet = false;
                    logger.error("transeSemanticNode user.sensestru new error: " + insertRet.toString());
                    break;
                }
            }

        } catch (Exception ex){
            exeRet = false;
            logger.error(OriLog.logStack(ex));
        }
        return exeRet;
    }

    // 旧名称形如 x-一级顶点名-概念名，在对应的一级顶点下创建语义概念顶点
    private void createSemanticNode(JSONObject oldleveltwo, List<JSONObject> newlevelone, List<JSONObject> insertlevelthree) throws Exception{
        JSONObject insertNode = new JSONObject();
        JSONObject newNode = null;
        nodeID++;
        insertNode.put("nodeid",nodeID);
        // rootid is 3, but tpidlist below is still "[1]", the same as for root-1 nodes.
        insertNode.put("rootid",3);
        String oldname = oldleveltwo.getString("name");
        // Example: "x-A-B" gives level-one name "A" and node name "B". "x-A-B-C" gives "A" and
        // "B-C". A name with only one "-", e.g. "x-A", makes the substring at 502 throw. A name
        // with no "-" is taken whole at this step.
        String newlevelonename = oldname.substring(oldname.indexOf("-")+1,oldname.length());
        oldname = newlevelonename.substring(newlevelonename.indexOf("-")+1,newlevelonename.length());
        newlevelonename = newlevelonename.substring(0,newlevelonename.indexOf("-"));
        insertNode.put("nodename",oldname);
        insertNode.put("dispname",oldname);
        insertNode.put("dispno",0);
        insertNode.put("isrootnode",0);

        // If no nodename matches, the loop leaves newNode at the last element, so the node is
        // attached under it. newlevelone is never empty here, because of the check in
        // transeSemanticNode.
        for(JSONObject node : newlevelone){
            newNode = node;
            if(newNode.getString("nodename").equals(newlevelonename)){
                break;
            }
        }

        String parentidlist = "["+newNode.getInt("nodeid")+"]";
        insertNode.put("parentidlist",parentidlist);
        insertNode.put("tpidlist","[1]");
        String parentfullpathlist = newNode.getString("fullpathlist");
        // Only the first {...} group of the parent path is kept, extended by the new id. Example:
        // "{[3][40]}{[1][5]}" with nodeID 10005 gives "{[3][40][10005]}".
        String fullpathlist = parentfullpathlist.substring(0,parentfullpathlist.indexOf("}"))+"["+nodeID+"]}";
        insertNode.put("fullpathlist",fullpathlist);
        insertNode.put("height",3);

        insertNode.put("templateid",0);
        insertNode.put("addaccesscontrol",0);
        insertNode.put("isdisabled",0);
        insertNode.put("isuserdefined",1);
        insertNode.put("deleteflag",0);
        insertlevelthree.add(insertNode);
        logger.info("createSemanticNode :" + oldname);

    }

}
