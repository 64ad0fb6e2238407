/*
 * Keeps collaboration member records in the local database and fills each one with user details
 * from the social network service. Queries build SQL condition strings, with string values passed
 * through escapeSqlValue, and hand them to DbAccessor. Each loaded member then gets user name,
 * full name, mobile and avatar copied from the locally cached SocialUser, if there is one. The
 * refresh methods first ask the social service to pull users from the cloud, so that the later
 * local lookup finds current data. Failures are logged and turned into empty, null or zero results
 * rather than thrown.
 */
package com.dordenia.framework.commu.core;

import com.dordenia.framework.commu.access.DbAccessor;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 协作成员
 */
public class CommuMemberManager {

    /** 日志变量 */
    private Logger logger = OriLog.getLogger(CommuMemberManager.class);

    /** 唯一实例 */
    private static CommuMemberManager inst = null;

    /** 数据库访问实例 */
    private DbAccessor dbAccessor = new DbAccessor();

    /** 社交网络服务 */
    private SocialNetService socialNetService;

    /**
     * 私有构造函数
     */
    private CommuMemberManager() {
        // Fetched once when the single instance is built; every later member lookup shares this
        // reference.
        socialNetService = SocialNetService.getInstance();
    }

    /**
     * 获取唯一实例
     *
     * @return
     */
    public synchronized static CommuMemberManager getInstance() {
        // Creation is lazy, and the synchronized method stops two first callers from building two
        // instances. None of the other methods are synchronized.
        if (inst == null) {
            inst = new CommuMemberManager();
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
        // String.valueOf turns null into the text "null". Each single quote is doubled so the
        // value stays inside its quoted literal, e.g. a'b becomes a''b.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 根据协作ID查询成员信息
     * 
     * @param subjectId
     *            协作ID
     * @return 成员列表
     */
    public List<CommuMember> queryMemberBySubjectId(String subjectId) {
        // This empty list is what the method returns when the query throws.
        List<CommuMember> memList = new ArrayList<CommuMember>();

        try {
            String condition = "subjectid='" + escapeSqlValue(subjectId) + "'";
            memList = dbAccessor.queryMember(condition);
            for (int i = 0; i < memList.size(); i++) {
                CommuMember member = memList.get(i);
                String userId = member.getUserId();
                // Only the local cache is read. A member whose user is not cached keeps the name
                // fields from its database row; refreshSocialUsers can load missing users first.
                SocialUser socialUser = socialNetService.getUserFromLocalByUserId(userId);
                if (socialUser != null) {
                    member.setUserName(socialUser.getUserName());
                    member.setFullName(socialUser.getFullName());
                    member.setMobile(socialUser.getMobile());
                    member.setAvatar(socialUser.getAvatar());
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return memList;
    }

    /**
     * 根据成员ID获取成员
     * 
     * @param memberId
     *            成员ID
     * @return 成员
     */
    private CommuMember getMemberById(int memberId) {
        // The ID is numeric, so it is joined without quotes or escaping.
        String condition = "memberid=" + memberId;
        return getMember(condition);
    }

    /**
     * 根据UserId获取成员
     * 
     * @param subjectId
     *            协作ID
     * @param userId
     *            用户ID
     * @return 成员信息
     */
    public CommuMember getMemberByUserId(String subjectId, String userId) {
        // Both values are escaped; e.g. subject s1 and user u1 give subjectid='s1' and
        // userid='u1'.
        String condition = "subjectid='" + escapeSqlValue(subjectId) + "' and userid='" + escapeSqlValue(userId) + "'";
        return getMember(condition);
    }

    /**
     * 获取成员信息
     * 
     * @param condition
     *            条件
     * @return 成员
     */
    private CommuMember getMember(String condition) {
        CommuMember retMem = null;

        try {
            List<CommuMember> memList = dbAccessor.queryMember(condition);
            // With no match retMem stays null, which replaceCommuMembers reads as "not stored
            // yet".
            if (memList == null || memList.isEmpty()) {

            } else {
                // If the condition matches several rows, only the first is used.
                retMem = memList.get(0);
                SocialUser socialUser = socialNetService.getUserFromLocalByUserId(retMem.getUserId());
                if (socialUser != null) {
                    retMem.setUserName(socialUser.getUserName());
                    retMem.setFullName(socialUser.getFullName());
                    retMem.setMobile(socialUser.getMobile());
                    retMem.setAvatar(socialUser.getAvatar());
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return retMem;
    }

    /**
     * 刷新成员信息
     * 
     * @param memberId
     *            成员ID
     * @return 成员信息
     */
    public CommuMember refreshMemberById(int memberId) {
        CommuMember retMem = null;

        try {
            // Reads the stored member and its cached user first; a missing row ends the refresh
            // with null.
            retMem = getMemberById(memberId);
            if (retMem == null) {
                logger.error("refreshmember failed member is null");
                return null;
            }
            // Pulls this user from the cloud into the local store, so the next lookup returns the
            // current name, mobile and avatar.
            socialNetService.refreshUsersFromCloudByUserId(retMem.getUserId());
            SocialUser socialUser = socialNetService.getUserFromLocalByUserId(retMem.getUserId());

            if (socialUser != null) {
                retMem.setUserName(socialUser.getUserName());
                retMem.setFullName(socialUser.getFullName());
                retMem.setMobile(socialUser.getMobile());
                retMem.setAvatar(socialUser.getAvatar());
            } else {
                // The member is still returned, carrying the values from the earlier lookup.
                logger.error("refreshmember failed socialuser is null");
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return retMem;
    }

    /**
     * 刷新用户信息
     * 
     * @param memberList
     *            云端成员列表
     */
    public void refreshSocialUsers(List<CommuMember> memberList) {
        try {
            // A null or empty list leaves nothing to refresh.
            if (memberList == null || memberList.isEmpty()) {
                return;
            }

            StringBuilder builder = new StringBuilder();

            // Collects only users that are missing from the local cache and joins them with
            // commas, so one cloud call covers all of them; e.g. members a, b and c with b and c
            // uncached give "b,c".
            for (int i = 0; i < memberList.size(); i++) {
                String userId = memberList.get(i).getUserId();
                SocialUser socialUser = socialNetService.getUserFromLocalByUserId(userId);
                if (socialUser == null) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(userId);
                }
            }

            String userIds = builder.toString();
            // The cloud call is skipped when every user is already cached.
            if (!userIds.isEmpty()) {
                socialNetService.refreshUsersFromCloudByUserId(userIds);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 替换协作成员
     *
     * @param memberList
     *            协作成员列表
     */
    public void replaceCommuMembers(List<CommuMember> memberList) {
        try {
            // Works as an upsert by member ID, checking for each member through getMember one row
            // at a time. A null list throws here and is only logged. An exception on one member
            // stops the rest of the list.
            for (int i = 0; i < memberList.size(); i++) {
                CommuMember member = memberList.get(i);
                int memberId = member.getMemberId();
                String condition = "memberid=" + memberId;
                CommuMember findMember = getMember(condition);
                if (findMember == null) {
                    // The incoming object is stored as given and is not merged with any stored
                    // row.
                    dbAccessor.addCommuMember(member);
                } else {
                    dbAccessor.updateCommuMember(member);
                }
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 获取协作成员数量
     * 
     * @param subjectId
     *            协作ID
     * @return 协作成员数量
     */
    public int getMemberCount(String subjectId) {
        int retCount = 0;

        try {
            // The count gets an alias so it can be read by name from the first JSON row.
            String fields = "count(*) as memcount";
            String condition = "subjectid='" + escapeSqlValue(subjectId) + "'";
            JSONArray retArray = dbAccessor.executeSelectSql("fw.commu_member", fields, condition);
            // When there is no result row, the count stays at zero.
            if (retArray == null || retArray.length() <= 0) {
                return retCount;
            }

            retCount = retArray.getJSONObject(0).optInt("memcount");
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return retCount;
    }
}
