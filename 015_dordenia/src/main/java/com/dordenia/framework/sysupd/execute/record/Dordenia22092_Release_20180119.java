/*
 * Upgrades timeflow data when constructed. It first runs the bundled SQL script, unless
 * user.explorer_nodeconfig already exists. Then handleTable reads every timeflow_pipsobject row
 * whose infodata is not null in one query. For each row it parses infodata, derives a source flag
 * from srcType and srcChannel, and writes the row back by id through the shared SQL storage
 * singleton. Rows are written one at a time, so a failure part way leaves earlier rows already
 * changed.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/****************************************************************************************
 * C:2.2.092_Release_20180119
 * 1.执行sql
 * 2.timeflow_pipsobject的infodata中新增source字段
 ****************************************************************************************/
public class Dordenia22092_Release_20180119 {
    private static final Logger logger = OriLog.getLogger(Dordenia22092_Release_20180119.class);
    private SQLStorageService sqlService = SQLStorageService.getInstance();
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia22092_Release_20180119.sql";


    public Dordenia22092_Release_20180119(){
        executeSql();
        handleTable();
    }

    /**
     * 1.执行sql语句
     */
    private void executeSql(){
        boolean exist = sqlService.checkTableExists("user.explorer_nodeconfig");
        if(exist){// 若表存在,则说明已经执行过,不用再执行
            logger.info("table exists, need not to execute sql");
            return;
        }

        UpdExecuteUtil.executeSql(sqlPath);
    }

    /**
     * 2.infodata中添加source字段,并修改部分数据
     */
    private void handleTable(){
        try{
            String sql = "select * from timeflow_pipsobject where infodata is not null" ;
            JSONObject ret =  sqlService.executeSQL(sql);
            // On any other returncode no row is touched, and only returnmsg is logged in the else
            // branch below.
            if(ret.getInt("returncode")==1){// 执行sql成功
                JSONArray dataArray = ret.getJSONArray("result");
                if(dataArray != null && dataArray.length() > 0){// 若查询出结果
                    for(int i=0; i<dataArray.length();i++) {
                        JSONObject objData = dataArray.getJSONObject(i);
                        String infodata = objData.optString("infodata");
                        JSONObject infoObj = null;
                        if( !infodata.isEmpty() ){// 若infodata不为空
                            try{
                                infoObj = new JSONObject(infodata);
                            }catch (Exception ex){
                                // Malformed infodata is logged and its row left as it is; the loop
                                // goes on with the later rows.
                                logger.error("infodata of pipsobject " + objData.optString("id") + " is not valid JSON : " + OriLog.logStack(ex));
                                continue;
                            }
                            int srcType = infoObj.optInt("srcType");
                            String srcChannel = infoObj.optString("srcChannel");
                            // Worked mapping: srcType 3 gives source "1" and srcType 2 gives "0".
                            // Any other srcType, for example 1, gives "1" only when srcChannel
                            // equals OriChannel, and "0" otherwise. source is stored as a string,
                            // not a number.
                            if( srcType == 3 ){
                                infoObj.put("source", "1");
                            }else if(srcType == 2){
                                infoObj.put("source", "0");
                            }else{
                                if(srcChannel != null && srcChannel.equals("OriChannel")){
                                    infoObj.put("source", "1");
                                }else {
                                    infoObj.put("source", "0");
                                }
                            }
                        }else{
                            // A row with empty infodata text gets a fresh object holding only
                            // srcType 0, with no source key at all.
                            infoObj = new JSONObject();
                            infoObj.put("srcType",0);
                        }
                        // The parsed or newly built JSONObject replaces the original infodata text
                        // in the row map before the write.
                        objData.put("infodata",infoObj);

                        // The row as read, with only infodata changed, is written to
                        // user.timeflow_pipsobject and matched on its id.
                        JSONObject retUpd = sqlService.update("user.timeflow_pipsobject", objData, "id='" + objData.optString("id")+"'");

                        // A failed update is only logged, and the loop carries on with the next
                        // row.
                        if(retUpd.optInt("returncode") != 1){
                            logger.error("update pipsobject failed : " + retUpd.toString() );
                        }

                    }
                }
            }else{
                logger.error("handle table execute failed：" + ret.optString("returnmsg"));
            }
        }catch (Exception ex){
            // Any other exception ends the loop. Rows already updated keep their new infodata.
            logger.error(OriLog.logStack(ex));
        }
    }
}
