/*
 * Keeps at most one draft message per collaboration subject in the local database. The replace
 * method inserts a draft when the subject has none and otherwise rewrites the stored one. Lookups
 * and deletes build escaped subjectid conditions for DbAccessor, and failures are logged rather
 * than thrown.
 */
package com.dordenia.framework.commu.core;

import com.dordenia.framework.commu.access.DbAccessor;
import com.dordenia.framework.commu.entity.CommuDraftMessage;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 协作草稿消息管理
 */
public class CommuDraftMessageManager {

    /** 日志变量 */
    private Logger logger = OriLog.getLogger(CommuDraftMessageManager.class);

    /** 唯一实例 */
    private static CommuDraftMessageManager inst = null;

    /** 数据库访问实例 */
    private DbAccessor dbAccessor = new DbAccessor();

    /**
     * 私有构造函数
     */
    private CommuDraftMessageManager() {

    }

    /**
     * 获取唯一实例
     *
     * @return
     */
    public synchronized static CommuDraftMessageManager getInstance() {
        if (inst == null) {
            inst = new CommuDraftMessageManager();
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
        // Null becomes "null", and single quotes are doubled so the value stays inside its
        // literal.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 替换协作草稿消息
     *
     * @param draftMessage
     */
    public void replaceDraftMessageBySubjectId(CommuDraftMessage draftMessage) {
        try {
            String subjectId = draftMessage.getSubjectId();
            // Drafts are keyed by subject ID, so a null or empty one is refused. A null draft
            // throws and is only logged.
            if (subjectId == null || subjectId.isEmpty()) {
                logger.error("replacedraftmessagebysubjectid subjectid is null");
                return;
            }

            CommuDraftMessage findMessage = getDraftMessageBySubjectId(subjectId);
            if (findMessage == null) {
                // A new draft is stored as given; no update time is set here.
                dbAccessor.addDraftMessage(draftMessage);
            } else {
                // Only the subject, content and update time are copied onto the stored row, so its
                // other fields keep their stored values.
                findMessage.setSubject(draftMessage.getSubject());
                findMessage.setContent(draftMessage.getContent());
                findMessage.setUpdateTime(new Date());
                dbAccessor.updateDraftMessage(findMessage);
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 根据协作ID获取协作草稿消息
     *
     * @param subjectId
     */
    public CommuDraftMessage getDraftMessageBySubjectId(String subjectId) {
        CommuDraftMessage draftMessage = null;

        try {
            String condition = "subjectid='" + escapeSqlValue(subjectId) + "'";
            List<CommuDraftMessage> msgList = dbAccessor.queryDraftMessage(condition);
            if (msgList == null || msgList.isEmpty()) {

            } else {
                // Only the first row is used. With no rows the method returns null, which replace
                // reads as no draft yet.
                draftMessage = msgList.get(0);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return draftMessage;
    }

    /**
     * 根据协作ID删除协作草稿
     *
     * @param subjectId
     *            协作ID
     */
    public void deleteDraftMessageBySubjectId(String subjectId) {
        try {
            // A null or empty subject ID is refused before any delete condition is built.
            if (subjectId == null || subjectId.isEmpty()) {
                logger.error("deletedraftmessagebysubjectid subjectid is null");
                return;
            }

            dbAccessor.executeDelSql("fw.commu_draftmsg", "subjectid='" + escapeSqlValue(subjectId) + "'");
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
}
