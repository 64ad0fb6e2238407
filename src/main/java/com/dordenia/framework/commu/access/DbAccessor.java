/*
 * Maps rooms, members, messages and draft messages to and from rows of the fw.commu_room,
 * fw.commu_member, fw.commu_msg and fw.commu_draftmsg tables, all through one SQLStorageService
 * obtained for DataBaseType.USER. Writes build a JSONObject keyed by column name and hand it to
 * the service's insert or update. Reads run a raw select and rebuild each entity field by field
 * from the result rows. Every service reply is checked for returncode 1, and otherwise its
 * returnmsg is logged. Exceptions are caught and logged, so callers learn of failure only through
 * a false return, an empty list, a null array, or not at all for the void methods.
 */
package com.dordenia.framework.commu.access;

import com.dordenia.framework.commu.entity.CommuDraftMessage;
import com.dordenia.framework.commu.entity.CommuJoinWay;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 数据库访问器
 **/
public class DbAccessor {
    /**
     * Receives every failure this class reports, since no method here rethrows.
     */
    private Logger logger = OriLog.getLogger(DbAccessor.class);
    /**
     * One storage service is shared by every method of an instance, and every table is addressed
     * through it with the fw schema prefix.
     */
    private SQLStorageService sqlService = SQLStorageFactory
            .getService(DataBaseType.USER);

    /**
     * Inserts a new room row and returns true only when the service answers with returncode 1.
     */
    public boolean addCommuRoom(CommuRoom room) {
        return addOrUpdateCommuRoom(true, room);
    }

    /**
     * Updates the row whose subjectid equals the room's subject id, not the one matching roomid,
     * and rewrites every column put into the map below.
     */
    public boolean updateCommuRoom(CommuRoom room) {
        return addOrUpdateCommuRoom(false, room);
    }

    /**
     * Shared body of add and update. Both paths build the same column map, so a field added here
     * is written on insert and overwritten on update alike. Any exception, including a null room,
     * is logged and yields false.
     */
    private boolean addOrUpdateCommuRoom(boolean isAdd, CommuRoom room) {
        boolean success = false;
        try {
            JSONObject obj = new JSONObject();
            obj.put("roomid", room.getRoomId());
            obj.put("subjectid", room.getSubjectId());
            obj.put("subject", room.getSubject());
            obj.put("moduleid", room.getModuleId());
            // Dates are stored as text through getStringFromDate and parsed back with
            // getDateFromString in queryCommuRoom, so both conversions must stay paired.
            obj.put("createtime",
                    DataStoreUtil.getStringFromDate(room.getCreateTime()));
            obj.put("updatetime",
                    DataStoreUtil.getStringFromDate(room.getUpdateTime()));
            obj.put("organizer", room.getOrganizer());
            obj.put("creator", room.getCreator());
            obj.put("memcount", room.getMemCount());
            obj.put("memupdatetime",
                    DataStoreUtil.getStringFromDate(room.getMemUpdateTime()));
            obj.put("msgcount", room.getMsgCount());
            obj.put("lastmsgid", room.getLastMsgid());
            obj.put("otherlastmsgid", room.getOtherLastMsgid());
            obj.put("alreadmsgid", room.getAlReadMsgid());
            obj.put("status", room.getStatus());

            // joinway is stored as the JSON text of a nested object holding type and userid. When
            // the room has no join way, the key is left out of the column map entirely, and the
            // read side checks for a null or empty column.
            CommuJoinWay joinWay = room.getJoinWay();
            if (joinWay != null) {
                JSONObject joinWayObj = new JSONObject();
                joinWayObj.put("type", joinWay.getType());
                joinWayObj.put("userid", joinWay.getUserId());
                obj.put("joinway", joinWayObj.toString());
            }

            // existoncloud is kept as an int column. getIntFromBoolean converts it here and
            // getBooleanFromInt reverses it on read.
            obj.put("existoncloud",
                    DataStoreUtil.getIntFromBoolean(room.isExistOnCloud()));

            String table = "fw.commu_room";
            JSONObject ret = null;
            if (isAdd) {
                ret = sqlService.insert(table, obj);
            } else {
                // The subject id goes through sqlEscapeSingleQuote before being placed between
                // single quotes in the where clause. Every row sharing that subject id receives
                // this room's values.
                ret = sqlService.update(table, obj, "subjectid='"
                        + DataStoreUtil.sqlEscapeSingleQuote(room.getSubjectId()) + "'");
            }
            // Only returncode 1 counts as success; any other code logs the service's returnmsg and
            // leaves success false.
            if (ret.getInt("returncode") == 1) {
                success = true;
            } else {
                logger.error("addorupdatecommuroom failed："
                        + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return success;
    }

    /**
     * condition is raw SQL appended after where. For example, "moduleid='m1'" becomes select *
     * from fw.commu_room where moduleid='m1', while null or empty selects every row. An empty list
     * is returned on no rows, on a failed query or on an exception, so the result doesn't tell
     * failure from no match.
     */
    public List<CommuRoom> queryCommuRoom(String condition) {
        List<CommuRoom> roomList = new ArrayList<>();
        try {
            String table = "fw.commu_room";
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlService.executeSQL("select * from " + table
                    + condition);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        CommuRoom room = new CommuRoom();
                        // Columns are read with the opt getters under the same keys written in
                        // addOrUpdateCommuRoom, so renaming a column means changing both places.
                        room.setRoomId(obj.optInt("roomid"));
                        room.setSubjectId(obj.optString("subjectid"));
                        room.setSubject(obj.optString("subject"));
                        room.setModuleId(obj.optString("moduleid"));
                        room.setCreateTime(DataStoreUtil.getDateFromString(obj
                                .optString("createtime")));
                        room.setUpdateTime(DataStoreUtil.getDateFromString(obj
                                .optString("updatetime")));
                        room.setOrganizer(obj.optString("organizer"));
                        room.setCreator(obj.optString("creator"));
                        room.setMemCount(obj.optInt("memcount"));
                        room.setMemUpdateTime(DataStoreUtil
                                .getDateFromString(obj
                                        .optString("memupdatetime")));
                        room.setMsgCount(obj.optInt("msgcount"));
                        room.setLastMsgid(obj.optInt("lastmsgid"));
                        room.setOtherLastMsgid(obj.optInt("otherlastmsgid"));
                        room.setAlReadMsgid(obj.optInt("alreadmsgid"));

                        // joinway is rebuilt only when the column is neither null nor empty text,
                        // matching the write side, which omits it when a room has no join way.
                        // Otherwise the room keeps whatever join way a new CommuRoom starts with.
                        if (!obj.isNull("joinway")) {
                            String joinWayStr = obj.optString("joinway");
                            if (!joinWayStr.isEmpty()) {
                                CommuJoinWay joinWay = new CommuJoinWay();
                                // The stored text must be a JSON object. A malformed value throws,
                                // and the catch ends the loop, so rooms already collected are
                                // still returned but later rows are not.
                                JSONObject joinWayObj = new JSONObject(
                                        joinWayStr);
                                joinWay.setType(joinWayObj.optInt("type"));
                                joinWay.setUserId(joinWayObj.optString("userid"));
                                room.setJoinWay(joinWay);
                            }
                        }

                        room.setExistOnCloud(DataStoreUtil
                                .getBooleanFromInt(obj.optInt("existoncloud")));
                        room.setStatus(obj.optInt("status"));

                        roomList.add(room);
                    }
                }
            } else {
                logger.error("querycommuroom failed："
                        + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return roomList;
    }

    /**
     * Unlike the room methods, member writes return nothing, and a failure appears only in the
     * log.
     */
    public void addCommuMember(CommuMember member) {
        addOrUpdateCommuMember(true, member);
    }

    /**
     * Updates the row matched by the numeric memberid.
     */
    public void updateCommuMember(CommuMember member) {
        addOrUpdateCommuMember(false, member);
    }

    /**
     * Shared body of member insert and update; both build the identical column map.
     */
    private void addOrUpdateCommuMember(boolean isAdd, CommuMember member) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("memberid", member.getMemberId());
            obj.put("userid", member.getUserId());
            obj.put("subjectid", member.getSubjectId());
            obj.put("jointime",
                    DataStoreUtil.getStringFromDate(member.getJoinTime()));
            // The member's join way is dereferenced without a check, so a member without one
            // throws, the exception is logged, and nothing is written.
            CommuJoinWay joinWay = member.getJoinWay();
            JSONObject joinWayObj = new JSONObject();
            joinWayObj.put("type", joinWay.getType());
            joinWayObj.put("userid", joinWay.getUserId());
            obj.put("joinway", joinWayObj.toString());
            obj.put("nickname", member.getNickName());
            obj.put("role", member.getRole());
            obj.put("updatetime",
                    DataStoreUtil.getStringFromDate(member.getUpdateTime()));
            obj.put("status", member.getStatus());

            String table = "fw.commu_member";
            JSONObject ret = null;
            if (isAdd) {
                ret = sqlService.insert(table, obj);
            } else {
                // memberid is numeric, so it goes into the where clause unquoted; member 42 gives
                // memberid=42.
                ret = sqlService.update(table, obj,
                        "memberid=" + member.getMemberId());
            }
            if (ret.getInt("returncode") != 1) {
                logger.error("addorupdatecommumember failed："
                        + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Same raw-condition contract as queryCommuRoom: the text follows where verbatim, and null or
     * empty returns every member.
     */
    public List<CommuMember> queryMember(String condition) {
        List<CommuMember> memList = new ArrayList<>();
        try {
            String table = "fw.commu_member";
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlService.executeSQL("select * from " + table
                    + condition);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        CommuMember member = new CommuMember();
                        member.setMemberId(obj.optInt("memberid"));
                        member.setUserId(obj.optString("userid"));
                        member.setSubjectId(obj.optString("subjectid"));
                        member.setJoinTime(DataStoreUtil.getDateFromString(obj
                                .optString("jointime")));
                        // Unlike rooms, joinway is parsed without any check, so each member row
                        // must hold JSON object text there. A row that doesn't throws and ends the
                        // loop, returning only the members collected before it.
                        CommuJoinWay joinWay = new CommuJoinWay();
                        JSONObject joinWayObj = new JSONObject(
                                obj.optString("joinway"));
                        joinWay.setType(joinWayObj.optInt("type"));
                        joinWay.setUserId(joinWayObj.optString("userid"));
                        member.setJoinWay(joinWay);
                        member.setNickName(obj.optString("nickname"));
                        member.setRole(obj.optInt("role"));
                        member.setUpdateTime(DataStoreUtil
                                .getDateFromString(obj.optString("updatetime")));
                        member.setStatus(obj.optInt("status"));

                        memList.add(member);
                    }
                }
            } else {
                logger.error("querymember failed："
                        + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return memList;
    }

    /**
     * Public, unlike the room and member variants, so callers may pass isAdd directly. Insert adds
     * a row and update matches the numeric messageid. Returns true only on returncode 1.
     */
    public boolean addOrUpdateCommuMessage(boolean isAdd, CommuMessage message) {
        boolean success = false;
        try {
            JSONObject obj = new JSONObject();
            obj.put("messageid", message.getMessageId());
            obj.put("subjectid", message.getSubjectId());
            obj.put("sender", message.getSender());
            obj.put("receivers", message.getReceivers());
            obj.put("visittype", message.getVisitType());
            obj.put("subject", message.getSubject());
            obj.put("bsntype", message.getBsnType());
            obj.put("datatype", message.getDataType());

            // Content is flattened to JSON text shaped like {"body":{...},"extension":{...}}. A
            // missing body or extension becomes an empty object, so the stored text always carries
            // both keys. The content object itself must be present, or the call throws and returns
            // false.
            CommuMessageContent content = message.getContent();
            JSONObject contentObj = new JSONObject();
            JSONObject body = content.getBody();
            if (body == null) {
                body = new JSONObject();
            }
            contentObj.put("body", body);
            JSONObject extension = content.getExtension();
            if (extension == null) {
                extension = new JSONObject();
            }
            contentObj.put("extension", extension);
            obj.put("content", contentObj.toString());

            obj.put("sendtime",
                    DataStoreUtil.getStringFromDate(message.getSendTime()));
            obj.put("receivetime",
                    DataStoreUtil.getStringFromDate(message.getReceiveTime()));
            obj.put("updatetime",
                    DataStoreUtil.getStringFromDate(message.getUpdateTime()));
            obj.put("handlestatus", message.getHanldeStatus());
            obj.put("status", message.getStatus());

            String table = "fw.commu_msg";
            JSONObject ret = null;
            if (isAdd) {
                ret = sqlService.insert(table, obj);
            } else {
                // messageid is numeric and appended unquoted; message 7 gives messageid=7.
                ret = sqlService.update(table, obj,
                        "messageid=" + message.getMessageId());
            }
            if (ret.getInt("returncode") == 1) {
                success = true;
            } else {
                logger.error("addcommumember failed："
                        + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return success;
    }

    public boolean addCommuMessage(CommuMessage message) {
        return addOrUpdateCommuMessage(true, message);
    }

    public boolean updateCommuMessage(CommuMessage message) {
        return addOrUpdateCommuMessage(false, message);
    }

    /**
     * Writes all messages with one multi-row insert instead of one service call per message. Each
     * message becomes a parenthesised tuple, the tuples are joined by commas, and the whole text
     * goes to executeInsertSql. Its boolean result is discarded, so a failure shows only in the
     * log. An empty list produces a values clause with no tuples.
     */
    public void addCommuMessageList(ArrayList<CommuMessage> messageList) {
        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < messageList.size(); i++) {
                CommuMessage message = messageList.get(i);

                int messageId = message.getMessageId();
                // String columns pass through sqlEscapeSingleQuote because they are spliced by
                // hand between single quotes below. Numeric columns are appended bare.
                String subjectId = DataStoreUtil.sqlEscapeSingleQuote(message.getSubjectId());
                String sender = DataStoreUtil.sqlEscapeSingleQuote(message.getSender());
                String receivers = DataStoreUtil.sqlEscapeSingleQuote(message.getReceivers());
                int visitType = message.getVisitType();
                String subject = message.getSubject();
                subject = DataStoreUtil.sqlEscapeSingleQuote(subject);
                int bsnType = message.getBsnType();
                String dataType = DataStoreUtil.sqlEscapeSingleQuote(message.getDataType());

                // Content is built in the same body/extension shape as addOrUpdateCommuMessage, so
                // queryMessage reads rows from either path the same way.
                CommuMessageContent content = message.getContent();
                JSONObject contentObj = new JSONObject();
                JSONObject body = content.getBody();
                if (body == null) {
                    body = new JSONObject();
                }
                contentObj.put("body", body);
                JSONObject extension = content.getExtension();
                if (extension == null) {
                    extension = new JSONObject();
                }
                contentObj.put("extension", extension);
                String contentStr = contentObj.toString();
                // The content text is escaped after serialising, because it is embedded as a
                // quoted SQL literal rather than passed as a map value.
                contentStr = DataStoreUtil.sqlEscapeSingleQuote(contentStr);

                String sendTime = DataStoreUtil.getStringFromDate(message
                        .getSendTime());
                String receiveTime = DataStoreUtil.getStringFromDate(message
                        .getReceiveTime());
                String updateTime = DataStoreUtil.getStringFromDate(message
                        .getUpdateTime());
                int handleStatus = message.getHanldeStatus();
                int status = message.getStatus();

                // The field order here must match the column list given to executeInsertSql:
                // messageid, subjectid, sender, receivers, visittype, subject, bsntype, datatype,
                // content, sendtime, receivetime, updatetime, handlestatus, status. For example,
                // message 7 in subject s1 starts the tuple as (7,'s1',.
                builder.append("(");
                builder.append(messageId).append(",");
                builder.append("'").append(subjectId).append("',");
                builder.append("'").append(sender).append("',");
                builder.append("'").append(receivers).append("',");
                builder.append(visitType).append(",");
                builder.append("'").append(subject).append("',");
                builder.append(bsnType).append(",");
                builder.append("'").append(dataType).append("',");
                builder.append("'").append(contentStr).append("',");
                builder.append("'").append(sendTime).append("',");
                builder.append("'").append(receiveTime).append("',");
                builder.append("'").append(updateTime).append("',");
                builder.append(handleStatus).append(",");
                builder.append(status);
                builder.append(")");

                // A comma separates tuples, but none follows the last, so three messages give
                // (..),(..),(..).
                if (i != messageList.size() - 1) {
                    builder.append(",");
                }
            }

            // The column list is passed as one comma-separated string, and executeInsertSql wraps
            // it in parentheses.
            executeInsertSql(
                    "fw.commu_msg",
                    "messageid,subjectid,sender,receivers,"
                            + "visittype,subject,bsntype,datatype,"
                            + "content,sendtime,receivetime,updatetime,"
                            + "handlestatus,status", builder.toString());
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Selects whole rows just to test presence and returns true when at least one row has this
     * messageid. A failed query or an exception also returns false, the same as not found.
     */
    public boolean isMessageExisted(int msgId) {
        boolean existed = false;
        try {
            String table = "fw.commu_msg";
            String condition = " where messageid=" + msgId;
            JSONObject ret = sqlService.executeSQL("select * from " + table
                    + condition);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    existed = true;
                }
            } else {
                logger.error("ismessageexisted failed："
                        + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return existed;
    }

    /**
     * Same raw-condition contract as the other queries: condition follows where verbatim, and null
     * or empty returns every message.
     */
    public List<CommuMessage> queryMessage(String condition) {
        List<CommuMessage> msgList = new ArrayList<>();
        try {
            String table = "fw.commu_msg";
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlService.executeSQL("select * from " + table
                    + condition);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        CommuMessage message = new CommuMessage();
                        message.setMessageId(obj.optInt("messageid"));
                        message.setSubjectId(obj.optString("subjectid"));
                        message.setSender(obj.optString("sender"));
                        message.setReceivers(obj.optString("receivers"));
                        message.setVisitType(obj.optInt("visittype"));
                        message.setSubject(obj.optString("subject"));
                        message.setBsnType(obj.optInt("bsntype"));
                        message.setDataType(obj.optString("datatype"));

                        // Reverses the content flattening done on write: the column is parsed as
                        // JSON object text, and body and extension are taken back out by key.
                        // Unparseable text throws and ends the loop with the messages read so far.
                        JSONObject contentObj = new JSONObject(
                                obj.optString("content"));
                        CommuMessageContent content = new CommuMessageContent();
                        content.setBody(contentObj.optJSONObject("body"));
                        content.setExtension(contentObj
                                .optJSONObject("extension"));
                        message.setContent(content);
                        message.setSendTime(DataStoreUtil.getDateFromString(obj
                                .optString("sendtime")));
                        message.setReceiveTime(DataStoreUtil
                                .getDateFromString(obj
                                        .optString("receivetime")));
                        message.setUpdateTime(DataStoreUtil
                                .getDateFromString(obj.optString("updatetime")));
                        message.setHanldeStatus(obj.optInt("handlestatus"));
                        message.setStatus(obj.optInt("status"));

                        msgList.add(message);
                    }
                }
            } else {
                logger.error("querymessage failed："
                        + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return msgList;
    }

    /**
     * Draft rows carry a text messageid, unlike the numeric ids of fw.commu_msg. Only the five
     * columns written by the draft methods are read back.
     */
    public List<CommuDraftMessage> queryDraftMessage(String condition) {
        List<CommuDraftMessage> msgList = new ArrayList<>();
        try {
            String table = "fw.commu_draftmsg";
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlService.executeSQL("select * from " + table
                    + condition);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        CommuDraftMessage message = new CommuDraftMessage();
                        message.setMessageId(obj.optString("messageid"));
                        message.setSubjectId(obj.optString("subjectid"));
                        message.setSubject(obj.optString("subject"));
                        message.setContent(obj.optString("content"));
                        message.setUpdateTime(DataStoreUtil
                                .getDateFromString(obj.optString("updatetime")));
                        msgList.add(message);
                    }
                }
            } else {
                logger.error("querydraftmessage failed："
                        + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return msgList;
    }

    /**
     * Ignores the draft's own message id and stores a fresh one from DataStoreUtil.createGlobalID.
     * The caller's object is not given that id, so it can only be learned by querying back.
     */
    public void addDraftMessage(CommuDraftMessage draftMessage) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("messageid", DataStoreUtil.createGlobalID());
            obj.put("subjectid", draftMessage.getSubjectId());
            obj.put("subject", draftMessage.getSubject());
            obj.put("content", draftMessage.getContent());
            obj.put("updatetime",
                    DataStoreUtil.getStringFromDate(draftMessage
                            .getUpdateTime()));

            String table = "fw.commu_draftmsg";
            JSONObject ret = sqlService.insert(table, obj);
            if (ret.getInt("returncode") != 1) {
                logger.error("adddraftmessage failed："
                        + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * The row is matched by subjectid rather than messageid, and the draft's messageid is written
     * into the matched row along with the other columns.
     */
    public void updateDraftMessage(CommuDraftMessage draftMessage) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("messageid", draftMessage.getMessageId());
            obj.put("subjectid", draftMessage.getSubjectId());
            obj.put("subject", draftMessage.getSubject());
            obj.put("content", draftMessage.getContent());
            obj.put("updatetime",
                    DataStoreUtil.getStringFromDate(draftMessage
                            .getUpdateTime()));

            String table = "fw.commu_draftmsg";
            JSONObject ret = sqlService.update(table, obj, "subjectid='"
                    + DataStoreUtil.sqlEscapeSingleQuote(draftMessage.getSubjectId()) + "'");
            if (ret.getInt("returncode") != 1) {
                logger.error("updatedraftmessage failed："
                        + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Generic select. fields is a raw column list such as "subjectid,msgcount", and condition
     * follows where verbatim. Returns the result array, or null on a failed query or an exception,
     * unlike the typed queries, which return empty lists.
     */
    public JSONArray executeSelectSql(String tableName, String fields,
                                      String condition) {
        JSONArray retArray = null;
        try {
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlService.executeSQL("select " + fields
                    + " from " + tableName + condition);
            if (ret.getInt("returncode") == 1) {
                retArray = ret.getJSONArray("result");
            } else {
                logger.error("executeselectsql failed：" + tableName + " "
                        + ret.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return retArray;
    }

    /**
     * Returns true only when the delete statement reports returncode 1. A null or empty condition
     * returns false before the service is touched.
     */
    public boolean executeDelSql(String tableName, String condition) {
        boolean ret = false;
        try {
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                logger.error("executedelsql failed：condition is null");
                // without a condition the delete would wipe the whole table
                return ret;
            }
            JSONObject exeRet = sqlService.executeSQL("delete from "
                    + tableName + condition);
            if (exeRet.getInt("returncode") == 1) {
                ret = true;
            } else {
                logger.error("executedelsql failed：" + tableName + " "
                        + exeRet.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

    /**
     * updSql is everything after the table name, the set clause and any where included. For
     * example, "set status=2 where messageid=7" gives update fw.commu_msg set status=2 where
     * messageid=7. No where is added or required here.
     */
    public boolean executeUdpSql(String tableName, String updSql) {
        boolean ret = false;
        try {
            JSONObject exeRet = sqlService.executeSQL("update " + tableName
                    + " " + updSql);
            if (exeRet.getInt("returncode") == 1) {
                ret = true;
            } else {
                logger.error("executeudpsql failed：" + tableName + " "
                        + exeRet.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

    /**
     * values must already carry its parentheses, because it is appended directly after the word
     * values. For example, "(1,'a'),(2,'b')" yields insert into t (f1,f2) values(1,'a'),(2,'b'),
     * the form addCommuMessageList builds.
     */
    public boolean executeInsertSql(String tableName, String fields,
                                    String values) {
        boolean ret = false;
        try {
            JSONObject exeRet = sqlService.executeSQL("insert into "
                    + tableName + " (" + fields + ") " + "values" + values);
            if (exeRet.getInt("returncode") == 1) {
                ret = true;
            } else {
                logger.error("executeinsertsql failed：" + tableName + " "
                        + exeRet.optString("returnmsg"));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }
}
