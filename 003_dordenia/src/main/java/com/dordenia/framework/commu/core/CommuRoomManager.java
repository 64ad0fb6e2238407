/*
 * Keeps an in-memory cache of rooms keyed by subject id. The cache is loaded from the database
 * when the singleton is first built, and later database writes made through this instance are
 * reflected in it. Lookups read the cache first and fall back to a one-room database query,
 * storing any hit. Read tracking compares a room's message ids with its read marker. Moving that
 * marker forward writes the database first, then the cached room, then reports it to the cloud.
 * Rooms are created either by a cloud sync, which creates or refreshes local rows, or locally, and
 * shared room state is changed under CommuConstants.LOCK_ROOM.
 */
package com.dordenia.framework.commu.core;

import com.dordenia.framework.commu.access.CloudAccessor;
import com.dordenia.framework.commu.access.DbAccessor;
import com.dordenia.framework.commu.entity.CommuJoinWay;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.util.CommuConstants;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class CommuRoomManager {

    private Logger                         logger         = OriLog
                                                                  .getLogger(CommuRoomManager.class);
    /**
     * Lazily created single instance, assigned only inside the synchronized getInstance.
     */
    private static CommuRoomManager        inst           = null;
    private DbAccessor                     dbAccessor     = new DbAccessor();
    private CloudAccessor                  cloudAccessor  = new CloudAccessor();
    /**
     * Field initializers run before the constructor body, so this singleton is obtained before
     * initCommuRoom fills the cache.
     */
    private CommuMessageManager            messageManager = CommuMessageManager.getInstance();

    // 用于管理本地缓存
    private ConcurrentHashMap<String, CommuRoom> roomMap = new ConcurrentHashMap<String, CommuRoom>();

    private CommuRoomManager() {
        // The cache is filled once here; rooms that reach the database later by other means enter
        // it only through a lookup miss in getCommuRoomBySubjectId.
        initCommuRoom();
    }

    /**
     * Synchronized so two first callers cannot each build an instance and load the database twice.
     */
    public static synchronized CommuRoomManager getInstance() {
        if (inst == null) {
            inst = new CommuRoomManager();
        }
        return inst;
    }

    // 从数据库加载所有房间到缓存
    private void initCommuRoom() {
        try {
            List<CommuRoom> retList = dbAccessor.queryCommuRoom("");
            if (retList == null || retList.isEmpty()) {
                return;
            }
            // Rooms are keyed by subject id, so if two rows share an id the later one replaces the
            // earlier in the cache; an exception partway leaves the cache partly filled.
            for (int i = 0; i < retList.size(); i++) {
                CommuRoom room = retList.get(i);
                roomMap.put(room.getSubjectId(), room);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    // 添加房间
    public void addCommuRoom(CommuRoom room) {
        try {
            // The cache is updated only when the insert reports success, so a failed insert leaves
            // no cached room for that subject id.
            boolean ret = dbAccessor.addCommuRoom(room);
            if (ret) {
                roomMap.put(room.getSubjectId(), room);
            } else {
                logger.error("addcommuroom failed");
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    // 更新房间
    public void updateCommuRoom(CommuRoom room) {
        try {
            // Only the database row is written, not the cache; every caller in this class passes
            // the cached instance, so its changes are already visible in memory.
            boolean ret = dbAccessor.updateCommuRoom(room);
            if (!ret) {
                logger.error("updatecommuroom failed");
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    // 根据主题id获得实体
    public CommuRoom getCommuRoomBySubjectId(String subjectId) {
        CommuRoom retRoom = null;
        try {
            // A null subjectId makes the ConcurrentHashMap lookup throw; that is caught below and
            // null is returned.
            retRoom = roomMap.get(subjectId);
            if (retRoom == null) {
                // Single quotes are doubled so the id stays inside the SQL string literal, e.g.
                // a'b becomes a''b.
                List<CommuRoom> retList = dbAccessor.queryCommuRoom("subjectid='" + subjectId.replace("'", "''") + "'");
                if (retList != null && !retList.isEmpty()) {
                    retRoom = retList.get(0);
                    // Only a found room is cached; a miss is not remembered, so each later lookup
                    // of an unknown id queries the database again.
                    roomMap.put(subjectId, retRoom);
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return retRoom;
    }

    // 根据主题id清空本地缓存的数据
    public void clearCommuRoomBySubjectId(String subjectId) {
        try {
            if (subjectId == null || subjectId.isEmpty()) {
                logger.error("clearcommuroombysubjectid subjectid is null");
                return;
            }
            CommuRoom room = this.getCommuRoomBySubjectId(subjectId);
            if (room == null) {
                logger.error("clearcommuroombysubjectid room is null");
                return;
            }
            // Messages are deleted and the counters are zeroed and persisted before subjectExist
            // is set false on the cached object only. The room stays in the cache, and alReadMsgid
            // is not reset, so afterwards otherLastMsgid 0 never exceeds the marker and
            // isSubjectAlRead returns true.
            synchronized (CommuConstants.LOCK_ROOM) {
                this.messageManager.deleteAllMessage(subjectId);
                room.setMsgCount(0);
                room.setLastMsgid(0);
                room.setOtherLastMsgid(0);
                this.updateCommuRoom(room);
                room.setSubjectExist(false);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    // 判断主题消息是否已读
    public boolean isSubjectAlRead(String subjectId) {
        try {
            if (subjectId == null || subjectId.isEmpty()) {
                logger.error("issubjectalread subjectid is null");
                // A missing id, an unknown room and any exception all count as read.
                return true;
            }
            CommuRoom room = this.getCommuRoomBySubjectId(subjectId);
            if (room == null) {
                logger.error("issubjectalread room is null");
                return true;
            }
            long otherLastMsgId = room.getOtherLastMsgid();
            long alReadMsgId = room.getAlReadMsgid();
            // Example: other side's last id 12 with marker 10 gives false (unread); once the
            // marker reaches 12 it gives true.
            return otherLastMsgId <= alReadMsgId;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return true;
        }
    }

    // 标示消息已读
    public void setSubjectAlRead(String subjectId) {
        try {
            if (subjectId == null || subjectId.isEmpty()) {
                logger.error("setsubjectalread subjectid is null");
                return;
            }
            CommuRoom room = this.getCommuRoomBySubjectId(subjectId);
            if (room == null) {
                logger.error("setsubjectalread room is null");
                return;
            }
            synchronized (CommuConstants.LOCK_ROOM) {
                // The marker only moves forward, to this room's lastMsgid rather than
                // otherLastMsgid: with lastMsgid 15 and marker 10 the row becomes 15; with 15 and
                // 15 nothing is written or sent.
                if (room.getLastMsgid() > room.getAlReadMsgid()) {
                    boolean ret = dbAccessor
                            .executeUdpSql("fw.commu_room", "set alreadmsgid=" + room.getLastMsgid()
                                    + " where subjectid='" + subjectId.replace("'", "''") + "'");
                    // Memory and the cloud are updated only after the database update succeeds, so
                    // a failed write leaves all three unchanged.
                    if (ret) {
                        room.setAlReadMsgid(room.getLastMsgid());
                        this.cloudAccessor.lastReadSign(subjectId, room.getAlReadMsgid());
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    // 获取所有房间信息
    public ConcurrentHashMap<String, CommuRoom> getAllCommuRoomsByMap() {
        // Returns the live cache, so puts and removes by callers change what this manager sees.
        return roomMap;
    }

    // 获取所有房间信息
    public List<CommuRoom> getAllCommuRoomsByList() {
        // Snapshot list: rooms added to the cache later do not appear in it, but its CommuRoom
        // objects are the shared cached ones.
        return new ArrayList<CommuRoom>(roomMap.values());
    }

    // 处理从云端同步下来的房间列表
    public void handleCommuRoomFromCloud(List<CommuRoom> cloudRoomList) {
        try {
            // A null list throws here and is caught and logged; a failure partway leaves earlier
            // rooms already processed.
            for (int i = 0; i < cloudRoomList.size(); i++) {
                CommuRoom cloudRoom = cloudRoomList.get(i);
                String subjectId = cloudRoom.getSubjectId();
                CommuRoom localRoom = this.getCommuRoomBySubjectId(subjectId);
                // 不存在，则新建房间
                if (localRoom == null) {
                    // A new room takes its identity fields and read marker from the cloud but
                    // starts with zero counters, no join way and status 0; addCommuRoom caches it
                    // only if the insert succeeds.
                    localRoom = new CommuRoom();
                    localRoom.setRoomId(cloudRoom.getRoomId());
                    localRoom.setSubjectId(subjectId);
                    localRoom.setSubject(cloudRoom.getSubject());
                    localRoom.setModuleId(cloudRoom.getModuleId());
                    localRoom.setCreateTime(cloudRoom.getCreateTime());
                    localRoom.setUpdateTime(cloudRoom.getUpdateTime());
                    localRoom.setOrganizer(cloudRoom.getOrganizer());
                    localRoom.setCreator(cloudRoom.getCreator());
                    localRoom.setMemCount(0);
                    localRoom.setMsgCount(0);
                    localRoom.setLastMsgid(0);
                    localRoom.setOtherLastMsgid(0);
                    localRoom.setAlReadMsgid(cloudRoom.getAlReadMsgid());
                    localRoom.setJoinWay(null);
                    localRoom.setExistOnCloud(true);
                    localRoom.setStatus(0);
                    this.addCommuRoom(localRoom);
                } else {
                    // 存在，则更新房间主要信息
                    synchronized (CommuConstants.LOCK_ROOM) {
                        // Only these fields are overwritten; moduleId, organizer, counters,
                        // message ids and join way keep their local values, while status comes
                        // from the cloud.
                        localRoom.setRoomId(cloudRoom.getRoomId());
                        localRoom.setSubject(cloudRoom.getSubject());
                        localRoom.setCreateTime(cloudRoom.getCreateTime());
                        localRoom.setUpdateTime(cloudRoom.getUpdateTime());
                        localRoom.setCreator(cloudRoom.getCreator());
                        localRoom.setAlReadMsgid(cloudRoom.getAlReadMsgid());
                        localRoom.setExistOnCloud(true);
                        localRoom.setStatus(cloudRoom.getStatus());
                        this.updateCommuRoom(localRoom);
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    // 在本地创建房间
    public CommuRoom createCommuRoomByLocal(String subjectId, String subject, String moduleId,
                                            String organizer, CommuJoinWay joinWay) {
        try {
            // Each required argument is checked in turn; the first missing one is logged and null
            // is returned before anything is written.
            if (subjectId == null || subjectId.isEmpty()) {
                logger.error("createcommuroombylocal subjectid is null");
                return null;
            }
            if (subject == null || subject.isEmpty()) {
                logger.error("createcommuroombylocal subject is null");
                return null;
            }
            if (moduleId == null || moduleId.isEmpty()) {
                logger.error("createcommuroombylocal moduleid is null");
                return null;
            }
            if (organizer == null || organizer.isEmpty()) {
                logger.error("createcommuroombylocal organizer is null");
                return null;
            }
            if (joinWay == null) {
                logger.error("createcommuroombylocal joinway is null");
                return null;
            }
            CommuRoom room = new CommuRoom();

            room.setRoomId(0);
            room.setSubjectId(subjectId);
            room.setSubject(subject);
            room.setModuleId(moduleId);
            room.setCreateTime(new Date());
            room.setUpdateTime(new Date());
            room.setOrganizer(organizer);
            room.setCreator("");
            room.setMemCount(0);
            room.setMsgCount(0);
            room.setLastMsgid(0);
            room.setOtherLastMsgid(0);
            room.setAlReadMsgid(0);

            room.setJoinWay(joinWay);
            // Marks a locally built room; handleCommuRoomFromCloud sets it true when the cloud
            // lists the same subject id.
            room.setExistOnCloud(false);
            room.setStatus(0);

            this.addCommuRoom(room);
            // Reading back returns the cached instance after a successful insert; if the insert
            // failed, the lookup queries the database and may return an existing room with this
            // id, or null.
            return this.getCommuRoomBySubjectId(subjectId);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
}
