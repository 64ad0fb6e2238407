/*
 * Stores collaboration messages in the local database and merges message lists fetched from the
 * cloud into it. Reads and counts build SQL condition strings on the fw.commu_msg table for
 * DbAccessor, with string values escaped. replaceCommuMessageFromCloud splits incoming messages
 * into inserts and updates, and keeps the handle status of each message already stored.
 * getLastMessageId and getOtherLastMessageId find the highest message ID in a cloud list, starting
 * from a value the caller passes in. Every method catches and logs exceptions, then returns an
 * empty, null, zero or passed-in value instead of throwing.
 */
package com.dordenia.framework.commu.core;

import com.dordenia.framework.commu.access.DbAccessor;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 协作消息管理
 */
public class CommuMessageManager {

    /** 日志变量 */
    private Logger logger = OriLog.getLogger(CommuMessageManager.class);

    /** 唯一实例 */
    private static CommuMessageManager inst = null;

    /** 数据库访问实例 */
    private DbAccessor dbAccessor = new DbAccessor();

    /**
     * 私有构造函数
     */
    private CommuMessageManager() {

    }

    /**
     * 获取唯一实例
     *
     * @return
     */
    public synchronized static CommuMessageManager getInstance() {
        // Creation is lazy and runs under the class lock; no other method here is synchronized.
        if (inst == null) {
            inst = new CommuMessageManager();
        }

        return inst;
    }

    /**
     * 转义SQL字符串值中的单引号
     *
     * @param value
     *            字符串值
     * @return 转义后的值
     */
    private static String escapeSqlValue(String value) {
        // Null becomes the text "null", and each single quote is doubled, e.g. a'b becomes a''b.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 根据协作ID查询协作消息
     * 
     * @param subjectId
     *            协作ID
     * @return 协作消息
     */
    public List<CommuMessage> queryMessageBySubjectId(String subjectId) {
        // This list stays the result when the query throws.
        List<CommuMessage> msgList = new ArrayList<CommuMessage>();

        try {
            String condition = "subjectid='" + escapeSqlValue(subjectId) + "'";
            msgList = dbAccessor.queryMessage(condition);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return msgList;
    }

    /**
     * 设置消息处理状态
     *
     * @param msgId
     * @param handleStatus
     */
    public void setMessageHandled(int msgId, int handleStatus) {
        try {
            // Both values are ints, so the SET and WHERE parts are joined unquoted; e.g. msgId 7
            // with status 1 gives set handlestatus=1 where messageid=7.
            dbAccessor.executeUdpSql("fw.commu_msg", "set handlestatus=" + handleStatus + " where messageid=" + msgId);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 替换协作消息
     *
     * @param messageList
     *            云端协作消息列表
     */
    public void replaceCommuMessageFromCloud(List<CommuMessage> messageList) {
        try {
            // An empty list would produce the condition messageid in(), so the method returns
            // first.
            if (messageList == null || messageList.isEmpty()) {
                return;
            }

            ArrayList<CommuMessage> toAddList = new ArrayList<CommuMessage>();
            StringBuilder builder = new StringBuilder();
            // Every incoming message starts on the add list. The IDs are joined with a comma
            // between each pair but none after the last, e.g. 5,6,7.
            for (int i = 0; i < messageList.size(); i++) {
                builder.append(messageList.get(i).getMessageId());
                if (i != messageList.size() - 1) {
                    builder.append(",");
                }

                toAddList.add(messageList.get(i));
            }

            ArrayList<CommuMessage> toUpdList = new ArrayList<CommuMessage>();

            String msgCon = "messageid in(" + builder.toString() + ")";
            // A single query finds which of the incoming IDs are already stored.
            List<CommuMessage> findMsgList = dbAccessor.queryMessage(msgCon);
            if (findMsgList == null || findMsgList.isEmpty()) {

            } else {
                for (int i = 0; i < findMsgList.size(); i++) {
                    CommuMessage findMessage = findMsgList.get(i);
                    for (int j = 0; j < toAddList.size(); j++) {
                        CommuMessage curMessage = toAddList.get(j);
                        // A stored match moves from the add list to the update list and takes the
                        // stored handle status, so the cloud copy does not overwrite local
                        // handling. E.g. incoming 5, 6 and 7 with 6 stored: 5 and 7 are added and
                        // 6 is updated. The removal inside the j loop is followed by break, so the
                        // loop never reads a shifted index.
                        if (findMessage.getMessageId() == curMessage.getMessageId()) {
                            curMessage.setHanldeStatus(findMessage.getHanldeStatus());
                            toUpdList.add(curMessage);
                            toAddList.remove(curMessage);
                            break;
                        }
                    }
                }
            }

            if (!toAddList.isEmpty()) {
                // New messages go in one batch call; updates are written one at a time below.
                dbAccessor.addCommuMessageList(toAddList);
            }

            for (int i = 0; i < toUpdList.size(); i++) {
                CommuMessage message = toUpdList.get(i);
                dbAccessor.updateCommuMessage(message);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 根据消息ID获取协作消息
     * 
     * @param messageId
     *            消息ID
     * @return 协作消息
     */
    public CommuMessage getMessageById(int messageId) {
        try {
            String condition = "messageid=" + messageId;
            List<CommuMessage> msgList = dbAccessor.queryMessage(condition);
            if (msgList == null || msgList.isEmpty()) {
                return null;
            }

            return msgList.get(0);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return null;
    }

    /**
     * 获取消息数量
     * 
     * @param subjectId
     *            协作ID
     * @return 消息数量
     */
    public int getMessageCount(String subjectId) {
        int retCount = 0;

        try {
            String fields = "count(*) as msgcount";
            // Counts only rows whose bsntype is 1, 3 or 4, the same set that
            // getLastMessageBySubjectId uses.
            String condition = "subjectid='" + escapeSqlValue(subjectId) + "' and bsntype in(";
            condition += 1 + ",";
            condition += 3 + ",";
            condition += 4 + ")";
            JSONArray retArray = dbAccessor.executeSelectSql("fw.commu_msg", fields, condition);
            if (retArray == null || retArray.length() <= 0) {
                return retCount;
            }

            retCount = retArray.getJSONObject(0).optInt("msgcount");
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return retCount;
    }

    /**
     * 获取最新消息ID
     *
     * @param cloudMessageList
     *            服务器消息列表
     * @param lastMsgId
     *            返回消息ID
     */
    public int getLastMessageId(List<CommuMessage> cloudMessageList, int lastMsgId) {
        // Starts from the caller's ID, so the result never falls below it. E.g. lastMsgId 10 with
        // cloud IDs 8, 12 and 11 gives 12, and an empty list gives 10. A null list is logged and
        // lastMsgId is returned.
        int retMsgId = lastMsgId;
        try {
            for (int i = 0; i < cloudMessageList.size(); i++) {
                CommuMessage curMsg = cloudMessageList.get(i);
                int curMsgId = curMsg.getMessageId();
                if (curMsgId > retMsgId) {
                    retMsgId = curMsgId;
                }
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return retMsgId;
    }

    /**
     * 获取他人最新消息ID
     *
     * @param cloudMessageList
     *            服务器消息列表
     * @param otherLastMsgId
     *            返回他人消息ID
     */
    public int getOtherLastMessageId(List<CommuMessage> cloudMessageList, int otherLastMsgId, String userId) {

        int retMsgId = otherLastMsgId;

        try {
            for (int i = 0; i < cloudMessageList.size(); i++) {
                CommuMessage curMsg = cloudMessageList.get(i);
                int curMsgId = curMsg.getMessageId();
                String sender = curMsg.getSender();

                // Messages sent by userId are skipped. A null sender throws, and the highest ID
                // found before that message is returned.
                if (sender.equals(userId)) {
                    continue;
                }

                if (curMsgId > retMsgId) {
                    retMsgId = curMsgId;
                }
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return retMsgId;
    }

    /**
     * 获取协作的最后一条消息
     * 
     * @param subjectId
     *            协作ID
     * @return 最后消息
     */
    public CommuMessage getLastMessageBySubjectId(String subjectId) {
        try {
            String tableName = "fw.commu_msg";
            StringBuilder builder = new StringBuilder();
            builder.append("messageid=");
            // The subquery picks the subject's highest message ID among bsntype 1, 3 and 4. E.g.
            // subject s1 gives messageid=(select max(messageid) from fw.commu_msg where
            // subjectid='s1' and bsntype in(1,3,4)). If there are no such messages the max is
            // NULL, nothing matches and null is returned.
            builder.append("(select max(messageid) from ");
            builder.append(tableName);
            builder.append(" where subjectid='");
            builder.append(escapeSqlValue(subjectId));
            builder.append("' and bsntype in(");
            builder.append(1);
            builder.append(",").append(3);
            builder.append(",").append(4);
            builder.append("))");

            List<CommuMessage> retList = dbAccessor.queryMessage(builder.toString());
            if (retList == null || retList.isEmpty()) {
                return null;
            }

            return retList.get(0);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return null;
    }

    /**
     * 删除所有协作消息，包括草稿消息和发送成功消息
     *
     * @param subjectId
     */
    public void deleteAllMessage(String subjectId) {
        try {
            // Sent messages are deleted before drafts. If the first delete throws, the draft
            // delete does not run.
            dbAccessor.executeDelSql("fw.commu_msg", "subjectid='" + escapeSqlValue(subjectId) + "'");
            dbAccessor.executeDelSql("fw.commu_draftmsg", "subjectid='" + escapeSqlValue(subjectId) + "'");
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
}
