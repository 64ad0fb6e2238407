/*
 * Carries one room's state: subject identity, membership and message counters, read marker and
 * cloud sync flags. CommuRoomManager caches instances by subjectId and changes them in place, so
 * every caller that looks a room up shares one object. Read status compares otherLastMsgid with
 * alReadMsgid. subjectExist is the only field the constructor sets to something other than Java's
 * default.
 */
package com.dordenia.framework.commu.entity;

import java.util.Date;

public class CommuRoom {

    private int       roomId;            // 房间id
    private String    subjectId;         // 主题id
    private String    subject;           // 主题描述
    private String    moduleId;          // 发布主题模块来源
    private Date      createTime;        // 主题创建时间
    private Date      updateTime;        // 主题更新时间
    private String    organizer;         // 组织者
    private String    creator;           // 房间创建者
    private int       memCount;          // 成员数量
    /**
     * Left null by both room-building paths in CommuRoomManager.
     */
    private Date      memUpdateTime;     // 成员列表更新时间
    /**
     * Reset to 0 together with lastMsgid and otherLastMsgid when the room's messages are cleared;
     * alReadMsgid is not reset then.
     */
    private int       msgCount;          // 收到的消息数量
    /**
     * setSubjectAlRead copies this into alReadMsgid when it is the larger value.
     */
    private int       lastMsgid;         // 最后一条消息id
    /**
     * isSubjectAlRead reports unread while this is greater than alReadMsgid.
     */
    private int       otherLastMsgid;    // 对方最后一条消息id
    private int       alReadMsgid;       // 已读消息Id
    
    private CommuJoinWay joinWay;           // 通信连接方式
    /**
     * False for rooms created locally, true once the room appears in a cloud sync.
     */
    private boolean   existOnCloud;      // 是否保存到云端
    /**
     * 0 for newly built rooms; taken from the cloud value when an existing room is synced.
     */
    private int       status;            // 同步状态
    
    /**
     * Volatile so that a false written by the manager under its lock is seen by threads reading
     * without that lock.
     */
    private volatile boolean subjectExist;// 发布主题是否存在
    
    
    public CommuRoom() {
        // Starts true; CommuRoomManager only ever sets it to false, when the room's messages are
        // cleared.
        subjectExist             = true;
    }
    
    public int getRoomId() {
        return roomId;
    }
    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
    public String getSubjectId() {
        return subjectId;
    }
    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
    public String getSubject() {
        return subject;
    }

    /** The room's name: its subject. */
    public String getRoomName() {
        return subject;
    }

    /** The name of what the room discusses: its subject. */
    public String getSubjectName() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public Date getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
    public Date getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
    public String getOrganizer() {
        return organizer;
    }
    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }    
    public String getCreator() {
        return creator;
    }
    public void setCreator(String creator) {
        this.creator = creator;
    }
    public int getMemCount() {
        return memCount;
    }
    public void setMemCount(int memCount) {
        this.memCount = memCount;
    }
    public Date getMemUpdateTime() {
        return memUpdateTime;
    }
    public void setMemUpdateTime(Date memUpdateTime) {
        this.memUpdateTime = memUpdateTime;
    }
    public int getMsgCount() {
        return msgCount;
    }
    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }
    public int getLastMsgid() {
        return lastMsgid;
    }
    public void setLastMsgid(int lastMsgid) {
        this.lastMsgid = lastMsgid;
    }
    public int getAlReadMsgid() {
        return alReadMsgid;
    }
    public void setAlReadMsgid(int alReadMsgid) {
        this.alReadMsgid = alReadMsgid;
    }
    public CommuJoinWay getJoinWay() {
        return joinWay;
    }
    public void setJoinWay(CommuJoinWay joinWay) {
        this.joinWay = joinWay;
    }
    public boolean isExistOnCloud() {
        return existOnCloud;
    }
    public void setExistOnCloud(boolean existOnCloud) {
        this.existOnCloud = existOnCloud;
    }
    public String getModuleId() {
        return moduleId;
    }
    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }    
    public boolean isSubjectExist() {
        return subjectExist;
    }
    public void setSubjectExist(boolean subjectExist) {
        this.subjectExist = subjectExist;
    }
    public int getOtherLastMsgid() {
        return otherLastMsgid;
    }
    public void setOtherLastMsgid(int otherLastMsgid) {
        this.otherLastMsgid = otherLastMsgid;
    }
    
}
