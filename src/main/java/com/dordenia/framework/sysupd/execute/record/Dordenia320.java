/*
 * Upgrades stored data for release 3.2.0, and all of the work happens inside the constructor. It
 * first runs two SQL scripts. It then copies rows from the old receive-record, room, member,
 * message and draft tables into their new tables, and finally rewrites matching message-center
 * entries in place. Two maps are shared across the steps: transferRoom fills the subject-to-room
 * map that every later step reads, and transferMessage fills the display-text map that
 * updateMsgCenter reads. The steps therefore must run in the constructor's order. Every failure is
 * logged and swallowed, so the upgrade never throws and may finish partly applied.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * dordenia 3.2.0 的升级记录类
 */
public class Dordenia320 extends BaseRecord {
    private Logger logger = OriLog.getLogger(Dordenia320.class);

    private final String version = "3.2.0";

    /**
     * Classpath location of a script that executeSql runs against both the template and the user
     * database.
     */
    private final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia320_template&user.sql";
    /**
     * Classpath location of a script that executeSql runs against the template database only.
     */
    private final String tplSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia320_template.sql";
    /**
     * Every query, insert and update in this class goes through this user-database service,
     * including those on the channel and fw schemas.
     */
    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

    /**
     * Maps an old subject id to its room id. Only transferRoom writes it, and only for rooms whose
     * subject id does not contain "undefined". If a subject id appears twice, the later row's room
     * id wins.
     */
    private Map<String, Integer> roomIdMap = new HashMap<String, Integer>();

    /**
     * Maps an old subject id to the rebuilt invitation display text. transferMessage writes it and
     * updateMsgCenter reads it. When a subject has several join messages, the last one processed
     * wins.
     */
    private Map<String, String> msgContentMap = new HashMap<String, String>();



    /**
     * dordenia 3.2.0 升级的主要行为
     */
    public Dordenia320() {

        // Runs before any transfer, so the scripts' changes are in place before rows are read or
        // inserted.
        executeSql();

        logger.info("start transfer");

        logger.info("start transferReceiveRecord");
        transferReceiveRecord();

        logger.info("start transferRoom");
        // transferRoom must run before transferMember, transferMessage and transferDraftMessage,
        // because those three find rows to migrate only through roomIdMap.
        transferRoom();

        logger.info("start transferMember");
        transferMember();

        logger.info("start transferMessage");
        transferMessage();

        logger.info("start transferDraftMessage");
        transferDraftMessage();

        // Runs last because it reads both roomIdMap and msgContentMap, which the earlier steps
        // have filled.
        updateMsgCenter();

        logger.info("end transfer");

    }

    /**
     * 执行升级需要的sql
     */
    private void executeSql() {
        // The database types are passed together, so this one script is applied to the template
        // and to the user database.
        UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);

        UpdExecuteUtil.executeSql(tplSqlPath, DataBaseType.TEMPLATE);
    }


    /**
     * Migrates at most two receive records, one for the "user" model and one for the "guest"
     * model. If converting the "user" record throws, the outer catch skips the guest lookup as
     * well. Whatever was collected is still inserted one row at a time, and each insert failure is
     * logged on its own.
     */
    private void transferReceiveRecord() {
        JSONArray newRecordArray = new JSONArray();
        try {
            JSONObject oldRecord = getRecordByUserModel("user");

            if (oldRecord != null) {
                JSONObject newRecord = tranOldRecordToNewRecord(oldRecord);
                newRecordArray.put(newRecord);
            }
            oldRecord = getRecordByUserModel("guest");
            if (oldRecord != null) {
                JSONObject newRecord = tranOldRecordToNewRecord(oldRecord);
                newRecordArray.put(newRecord);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        for (int i = 0; i < newRecordArray.length(); i++) {
            try {
                // Reads from dordenia_rcvrecord and writes to dordenia_recvrecord.
                JSONObject ret = sqlService.insert("channel.dordenia_recvrecord", newRecordArray.getJSONObject(i));
                // Throughout this class, a returncode of 1 is treated as success. Any other value
                // is only logged, and the loop moves on to the next record.
                if(ret.getInt("returncode") != 1){
                    logger.error("addrecvrecord execute failed：" + ret.optString("returnmsg"));
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Returns the old row with the smallest lastmsgid for the given model, because of the
     * ascending order and limit 1. Returns null when there is no row, when the query reports
     * failure, or when an exception is caught.
     */
    private JSONObject getRecordByUserModel(String userModel) {
        JSONObject retObj = null;
        try {
            // The model is concatenated without quote doubling; its only callers pass the literals
            // "user" and "guest".
            JSONObject ret = sqlService.executeSQL("SELECT * FROM channel.dordenia_rcvrecord where usermodel='" + userModel + "' order by lastmsgid asc limit 1");
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if(dataArray!=null && dataArray.length()>0){
                    retObj = dataArray.getJSONObject(0);
                }
            } else {
                logger.error("getrecordbyusermodel execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return retObj;
    }

    /**
     * Keeps only lastmsgid, receivetime and usermodel from the old row, and stamps every new
     * record with curversion "0.4". If any of the three copied fields is missing, getString or get
     * throws JSONException to the caller.
     */
    private JSONObject tranOldRecordToNewRecord(JSONObject oldUserRecord) throws JSONException {
        JSONObject newRecord = new JSONObject();
        newRecord.put("lastmsgid", oldUserRecord.getString("lastmsgid"));
        newRecord.put("curversion", "0.4");
        newRecord.put("receivetime", oldUserRecord.get("receivetime"));
        newRecord.put("usermodel", oldUserRecord.getString("usermodel"));

        return newRecord;
    }

    /**
     * Collects every room with a nonzero room id, records its subject-to-room mapping, and
     * reshapes the row into the new room layout before inserting it into fw.comm_room.
     */
    private void transferRoom() {
        JSONArray newRecordArray = new JSONArray();
        try {
            JSONObject ret = sqlService.executeSQL("SELECT * FROM fw.commu_room where roomid!=0");
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject roomObj = dataArray.getJSONObject(i);

                        // A skipped room never enters roomIdMap. As a result, its members and
                        // drafts are dropped later, and its messages take the no-room branch in
                        // transferMessage.
                        if (roomObj.getString("subjectid").contains("undefined")) {
                            continue;
                        }

                        // The mapping is recorded before subjectid is removed, because the later
                        // steps match rows on this old id.
                        roomIdMap.put(roomObj.getString("subjectid"), roomObj.getInt("roomid"));
                        roomObj.remove("subjectid");
                        // The old subject text is copied into both roomname and subjectname, and
                        // only then is subject removed, so the value is read before it disappears.
                        roomObj.put("roomname", roomObj.getString("subject"));
                        roomObj.put("subjectname",  roomObj.getString("subject"));
                        roomObj.remove("subject");
                        roomObj.remove("moduleid");
                        roomObj.remove("creator");
                        roomObj.remove("existoncloud");
                        roomObj.remove("joinway");
                        // Every migrated room starts with status 1.
                        roomObj.put("status", 1);

                        newRecordArray.put(roomObj);
                    }
                }
            } else {
                logger.error("query room execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        for (int i = 0; i < newRecordArray.length(); i++) {
            try {
                JSONObject ret = sqlService.insert("fw.comm_room", newRecordArray.getJSONObject(i));
                if (ret.getInt("returncode") != 1) {
                    logger.error("addroom execute failed：" + ret.optString("returnmsg"));
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Moves members whose subject has a migrated room, swapping subjectid for the mapped roomid.
     * An exception inside the loop, such as unparsable joinway JSON, abandons the remaining rows,
     * yet the members already collected are still inserted.
     */
    private void transferMember() {
        JSONArray newRecordArray = new JSONArray();
        try {
            JSONObject ret = sqlService.executeSQL("SELECT * FROM fw.commu_member");
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject memberObj = dataArray.getJSONObject(i);

                        // Members of skipped or unknown subjects are dropped, not inserted.
                        if (roomIdMap.get(memberObj.getString("subjectid")) == null) {
                            continue;
                        }

                        memberObj.put("roomid", roomIdMap.get(memberObj.getString("subjectid")));
                        memberObj.remove("subjectid");
                        memberObj.put("status", 1);
                        // joinway is stored as a JSON string. It is parsed so the join type can be
                        // checked and, when needed, rewritten.
                        JSONObject joinWayObj = new JSONObject(memberObj.getString("joinway"));
                        // Only type 3 changes. For example, {"type":3,"userid":"a"} is stored as
                        // {"type":2,"userid":"a"}. Every other type keeps its original joinway
                        // string untouched.
                        if (joinWayObj.getInt("type") == 3) {
                            joinWayObj.put("type", 2);
                            memberObj.put("joinway", joinWayObj.toString());
                        }

                        newRecordArray.put(memberObj);
                    }
                }
            } else {
                logger.error("query member execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        for (int i = 0; i < newRecordArray.length(); i++) {
            try {
                JSONObject ret = sqlService.insert("fw.comm_member", newRecordArray.getJSONObject(i));
                if (ret.getInt("returncode") != 1) {
                    logger.error("addmember execute failed：" + ret.optString("returnmsg"));
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Splits old messages into two groups. Messages with a migrated room are reshaped and
     * inserted. Messages without one are never inserted and only contribute invitation text to
     * msgContentMap.
     */
    private void transferMessage() {
        JSONArray newRecordArray = new JSONArray();
        try {
            JSONObject ret = sqlService.executeSQL("SELECT * FROM fw.commu_msg");
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject messageObj = dataArray.getJSONObject(i);

                        // For the no-room case, the body's data field is read as the invitee's
                        // user id. The inviter then comes from that invitee's membership joinway.
                        if (roomIdMap.get(messageObj.getString("subjectid")) == null) {
                            // 无对应房间的消息只用于生成消息中心的显示内容
                            try {
                                JSONObject contentObj = new JSONObject(messageObj.getString("content"));
                                String invitee = contentObj.getJSONObject("body").getString("data");
                                String inviter = getInviter(messageObj.getString("subjectid"), invitee);
                                // Without a resolvable inviter, no display text is produced for
                                // this subject.
                                if(inviter == null || inviter.isEmpty()){
                                    continue;
                                }
                                JSONObject dataObj = new JSONObject();
                                dataObj.put("inviter", inviter);
                                dataObj.put("invitee", invitee);

                                contentObj.getJSONObject("body").put("data", dataObj);

                                messageObj.put("content", contentObj.toString());

                                messageObj.put("datatype", "text/json");

                                // The sentence names both users through getShowNameByUserId, so
                                // the current user appears as the second-person word and other
                                // users appear by full name or id.
                                String content = "系统消息：" + getShowNameByUserId(inviter) + " 邀请 " + getShowNameByUserId(invitee) + " 加入讨论";
                                msgContentMap.put(messageObj.getString("subjectid"), content);
                            } catch (Exception ex) {
                                logger.error("handle member join msg \n" + OriLog.logStack(ex));
                            }
                        } else {
                            messageObj.put("roomid", roomIdMap.get(messageObj.getString("subjectid")));
                            // Status defaults to 1, and only business type 5 overrides it below.
                            int status = 1;
                            // For business type 5, handle status 1 becomes status 3 and any other
                            // value is copied. For example, handlestatus 2 gives status 2, while
                            // handlestatus 1 gives status 3.
                            if (messageObj.getInt("bsntype") == 5) {
                                if (messageObj.getInt("handlestatus") == 1) {
                                    status = 3;
                                } else {
                                    status = messageObj.getInt("handlestatus");
                                }

                                messageObj.put("datatype", "text/json");
                            }

                            // Business type 2 is handled as a join message. Receivers are cleared,
                            // visittype is set to 1, and the body's data string is replaced by an
                            // object holding inviter and invitee.
                            if (messageObj.getInt("bsntype") == 2) {
                                messageObj.put("receivers", "");
                                messageObj.put("visittype", 1);

                                // A failure here is only logged. The message is still inserted,
                                // with receivers and visittype already changed and its content
                                // left in the old form.
                                try {
                                    JSONObject contentObj = new JSONObject(messageObj.getString("content"));
                                    String invitee = contentObj.getJSONObject("body").getString("data");
                                    String inviter = getInviter(messageObj.getString("subjectid"), invitee);
                                    // If no inviter is found, the content stays as it was and no
                                    // display text is recorded, but the message is still migrated.
                                    if (inviter != null && !inviter.isEmpty()) {
                                        JSONObject dataObj = new JSONObject();
                                        dataObj.put("inviter", inviter);
                                        dataObj.put("invitee", invitee);

                                        contentObj.getJSONObject("body").put("data", dataObj);

                                        messageObj.put("content", contentObj.toString());

                                        messageObj.put("datatype", "text/json");

                                        String content = "系统消息：" + getShowNameByUserId(inviter) + " 邀请 " + getShowNameByUserId(invitee) + " 加入了讨论";
                                        msgContentMap.put(messageObj.getString("subjectid"), content);
                                    }
                                } catch (Exception ex) {
                                    logger.error("handle member join msg \n" + OriLog.logStack(ex));
                                }
                            }

                            // roomid and status now carry this information, so the old subjectid
                            // and handlestatus columns are dropped before the insert.
                            messageObj.remove("subjectid");
                            messageObj.remove("handlestatus");
                            messageObj.put("status", status);

                            newRecordArray.put(messageObj);
                        }
                    }
                }
            } else {
                logger.error("query message execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        for (int i = 0; i < newRecordArray.length(); i++) {
            try {
                JSONObject ret = sqlService.insert("fw.comm_msg", newRecordArray.getJSONObject(i));
                if (ret.getInt("returncode") != 1) {
                    logger.error("addmessage execute failed：" + ret.optString("returnmsg"));
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Resolves a display name in three steps. It returns the second-person word when the id is the
     * current user's, otherwise the full name from fw.soc_user, and otherwise the raw id when no
     * non-empty full name is found. It asks CloudUserManageService for the current user on every
     * call.
     */
    private String getShowNameByUserId(String userId) {
        String curUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();

        if (userId.equals(curUserId)) {
            return "你";
        } else {
            String fullName = getFullNameByUserId(userId);
            if (fullName != null && !fullName.isEmpty()) {
                return fullName;
            } else {
                return userId;
            }
        }
    }

    /**
     * Returns the fullname of the first matching fw.soc_user row. The value is empty when that
     * column is absent, because of optString, and null when no row matches or the query fails.
     */
    private String getFullNameByUserId(String userId) {
        String retFullName = null;
        try {
            // Single quotes are doubled so that the id stays inside the SQL string literal.
            JSONObject ret = sqlService.executeSQL("SELECT * FROM fw.soc_user where userid='" + userId.replace("'", "''") + "'");
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if(dataArray!=null && dataArray.length()>0){
                    JSONObject userObj = dataArray.getJSONObject(0);
                    retFullName = userObj.optString("fullname");
                }
            } else {
                logger.error("get user from socuser execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return retFullName;
    }

    /**
     * Reads the first fw.commu_member row for the subject and invitee, and returns the userid
     * stored in its joinway JSON. Returns null when no row exists or when parsing or the lookup
     * fails.
     */
    private String getInviter(String subjectId, String invitee) {
        String retInviter = null;
        try {
            JSONObject ret = sqlService.executeSQL("SELECT * FROM fw.commu_member where subjectid='" + subjectId.replace("'", "''") + "' and userid='" + invitee.replace("'", "''") + "'");
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray =  ret.getJSONArray("result");
                if(dataArray !=null &&  dataArray.length()>0){
                    JSONObject memberObj = dataArray.getJSONObject(0);
                    JSONObject joinWayObj = new JSONObject(memberObj.getString("joinway"));
                    retInviter = joinWayObj.getString("userid");
                }
            } else {
                logger.error("query member execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return retInviter;
    }

    /**
     * Copies drafts whose subject has a migrated room, replacing subjectid with the mapped roomid.
     * Drafts of unmapped subjects are dropped.
     */
    private void transferDraftMessage() {
        JSONArray newRecordArray = new JSONArray();
        try {
            JSONObject ret = sqlService.executeSQL("SELECT * FROM fw.commu_draftmsg");
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject draftMsgObj = dataArray.getJSONObject(i);

                        if (roomIdMap.get(draftMsgObj.getString("subjectid")) == null) {
                            continue;
                        }

                        draftMsgObj.put("roomid", roomIdMap.get(draftMsgObj.getString("subjectid")));
                        draftMsgObj.remove("subjectid");

                        newRecordArray.put(draftMsgObj);
                    }
                }
            } else {
                logger.error("query draftmsg execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        for (int i = 0; i < newRecordArray.length(); i++) {
            try {
                JSONObject ret = sqlService.insert("fw.comm_draftmsg", newRecordArray.getJSONObject(i));
                if (ret.getInt("returncode") != 1) {
                    logger.error("adddraftmsg execute failed：" + ret.optString("returnmsg"));
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Rewrites old message-center rows in place, retargeting their source, group, module and
     * command. An exception on any row leaves the rows after it unchanged, because the only catch
     * is outside the loop.
     */
    private void updateMsgCenter() {
        try {
            JSONObject ret = sqlService.executeSQL("SELECT * FROM fw.message where source='OriTimeFlow' and biztype=10");
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray =  ret.getJSONArray("result");
                if(dataArray !=null &&  dataArray.length()>0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObj = dataArray.getJSONObject(i);
                        dataObj.put("source", "OriExplorer");
                        dataObj.put("groupid", 3);
                        dataObj.put("moduleid", "OriExplorer");

                        JSONObject commandObj = new JSONObject(dataObj.getString("command"));
                        commandObj.put("appname", "OriExplorer");
                        commandObj.put("action", "openCommuRoom");

                        JSONArray paramsArray = commandObj.getJSONArray("params");
                        // The second command parameter is read as the old subject id, which is the
                        // key into both maps.
                        String subjectId = paramsArray.getString(1);

                        // The content is replaced only when it starts with the system-message
                        // prefix and ends with the join phrase, and it is replaced with the text
                        // that transferMessage built for that subject.
                        if (dataObj.getString("content").startsWith("系统消息") && dataObj.getString("content").endsWith("加入讨论")) {
                            dataObj.put("content", msgContentMap.get(subjectId));
                        }

                        // The command string is written back only when the subject has a migrated
                        // room. Otherwise the appname and action changes made to commandObj above
                        // are not saved. For example, params ["x","s1"] with s1 mapped to 7 become
                        // ["x",7].
                        Integer roomId = roomIdMap.get(subjectId);
                        if (roomId != null) {
                            JSONArray newParamsArray = new JSONArray();
                            newParamsArray.put(paramsArray.get(0));
                            newParamsArray.put(roomId);
                            commandObj.put("params", newParamsArray);
                            dataObj.put("command", commandObj.toString());
                        }

                        // The row is updated by its id, with quotes doubled. This reuses ret,
                        // which is safe because the query result is no longer needed once
                        // dataArray holds the rows.
                        ret = sqlService.update("fw.message", dataObj, "id='" + dataObj.getString("id").replace("'", "''") + "'");
                        if (ret.getInt("returncode") != 1) {
                            logger.error("update message execute failed：" + ret.optString("returnmsg"));
                        }
                    }
                }
            } else {
                logger.error("query message execute failed：" + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
}
