/*
 * Runs a bundled SQL script unless explorer.nodeconfig already exists, then rewrites the infodata
 * JSON of each timeflow.pipsobject row that has one. handleTable reads all such rows, derives a
 * source flag from srcType and srcChannel, and writes each row back by its id. The script step has
 * no try block, so an exception there escapes the constructor before handleTable runs, and
 * UpdExecute leaves the entry unrecorded.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia22092_Release_20180119 {
    private static final Logger logger = OriLog.getLogger(Dordenia22092_Release_20180119.class);

    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia22092_Release_20180119.sql";

    /**
     * Construct one.
     */
    public Dordenia22092_Release_20180119() {
        this.executeSql();
        this.handleTable();
    }

    /**
     * execute sql.
     */
    private void executeSql() {
        boolean exist = sqlService.checkTableExists("explorer.nodeconfig");
        if(exist) {
            logger.info("table exists, need not to execute sql");
            return ;
        }
        UpdExecuteUtil.executeSql(sqlPath);
    }

    private void handleTable() {
        try {
            // Rows whose infodata comes back as an empty string take the else branch below.
            String sql = "select * from timeflow.pipsobject where infodata is not null";
            JSONObject ret = sqlService.executeSQL(sql);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for(int i = 0; i < dataArray.length(); i++) {
                        JSONObject objData = dataArray.getJSONObject(i);
                        String infodata = objData.optString("infodata");
                        JSONObject infoObj = null;
                        if(!infodata.isEmpty()) {
                              try {
                                  infoObj = new JSONObject(infodata);
                              } catch(Exception ex) {
                                  // Malformed infodata is logged and its row left as it is; the
                                  // loop goes on with the later rows.
                                  logger.error("infodata of pipsobject " + objData.optString("id") + " is not valid JSON : " + OriLog.logStack(ex));
                                  continue;
                              }
                              // srcType decides first: 3 gives source "1" and 2 gives "0", and
                              // only other types look at the channel. For example
                              // {"srcType":2,"srcChannel":"OriChannel"} gets "0", while
                              // {"srcType":1,"srcChannel":"OriChannel"} gets "1".
                              int srcType = infoObj.optInt("srcType");
                              String srcChannel = infoObj.optString("srcChannel");
                              if(srcType == 3) {
                                  infoObj.put("source","1");
                              }
                              else if(srcType == 2) {
                                  infoObj.put("source","0");
                              }
                              else if(srcChannel != null && srcChannel.equals("OriChannel")) {
                                  infoObj.put("source","1");
                              }
                              else {
                                  infoObj.put("source","0");
                              }
                        }
                        else {
                            // An empty infodata becomes {"srcType":0} with no source key; it never
                            // goes through the source rule above.
                            infoObj = new JSONObject();
                            infoObj.put("srcType",0);
                        }
                        // The parsed object replaces the string in the row, and the whole row, id
                        // included, is sent as the update for the row with that id.
                        objData.put("infodata", infoObj);
                        JSONObject retUpd = sqlService.update("timeflow.pipsobject", objData, "id='" + objData.optString("id") + "'");
                        // A null result from update is not logged; only a non-null result with a
                        // returncode other than 1 is.
                        if (retUpd != null && retUpd.optInt("returncode") != 1) {
                            logger.error("update pipsobject failed : " + retUpd.toString());
                        }
                    }
                }
            } else {
                // A failed select logs returnmsg and changes no row.
                logger.error("handle table execute failed：" + ret.optString("returnmsg"));
            }
        } catch(Exception ex) {
            // Any other failure ends the loop, leaving later rows unchanged. The constructor still
            // returns, so the entry is recorded.
            logger.error(OriLog.logStack(ex));
        }
    }

}
