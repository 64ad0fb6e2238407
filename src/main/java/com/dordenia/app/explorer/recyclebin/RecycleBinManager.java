/*
 * Keeps an in-memory map of recycle-bin delete records, keyed by data id, that mirrors the table
 * handled by RecycleBinAccess; changes go to the database first and reach the map only when that
 * write succeeds. Deleted infos and groups are recorded as DELETED, restores set RESTORED, and a
 * 30-day retention rule marks old DELETED records NEED_DELETED_TRUE. Marked records pass through a
 * queue guarded by executeLock to a worker thread started in the constructor, which removes the
 * data for good or drops stale records. Listing for display fills titles, dates and sizes from
 * ExplorerDataCache.
 */
package com.dordenia.app.explorer.recyclebin;

import com.dordenia.app.explorer.business.ExplorerInfoGroupManager;
import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.recyclebin.DataTypeEnum;
import com.dordenia.app.explorer.data.recyclebin.DeleteRecord;
import com.dordenia.app.explorer.data.recyclebin.DeleteStatusEnum;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class RecycleBinManager {
    
    private Logger log = OriLog.getLogger(RecycleBinManager.class);

    private static RecycleBinManager inse;

    private RecycleBinAccess dbAccessor;

    /**
     * Keyed by dataid; a later record with the same id replaces the earlier one.
     */
    private ConcurrentHashMap<String, DeleteRecord> cacheMap;
    
    /**
     * Records awaiting permanent removal, read and written only while holding executeLock;
     * selection passes replace its contents and the worker takes from its head.
     */
    private LinkedList<DeleteRecord> needDeleteTrueList;
    
    /**
     * Guards needDeleteTrueList and is the monitor the worker waits on for new work.
     */
    private final Object executeLock=new Object();
    
    private AutoDeleteExpireRecordThread autoDelThread;

    //last 30 days
    private static final  int MAX_HOLD_DAYS=30;
    
    private static final long ONEDAY_TIME=86400000L;
    
    /**
     * The day count is an int but ONEDAY_TIME is a long, so the product is computed in long
     * arithmetic; as an int it would exceed the maximum of 2,147,483,647.
     */
    private static final long MAX_HOLD_TIME=MAX_HOLD_DAYS*ONEDAY_TIME;//2592000000
    
    /**
     * The table is read into the cache before the worker starts, so the first getInstance call
     * performs a database load and leaves a thread running.
     */
    private RecycleBinManager() {
        dbAccessor=RecycleBinAccess.getInstance();
        cacheMap=new ConcurrentHashMap<>();
        needDeleteTrueList=new LinkedList<>();
        this.loadCache();
        autoDelThread=new AutoDeleteExpireRecordThread();
        autoDelThread.start();
    }

    public static RecycleBinManager getInstance() {
        if (inse == null)
            inse = new RecycleBinManager();
        return inse;
    }
    
    /**
     * A null or empty result leaves the cache empty; rows with a duplicate dataid keep the last
     * one read.
     */
    private void loadCache() {
        List<DeleteRecord> ret = dbAccessor.loadAllDeleteRecords();
        if(ret==null || ret.isEmpty())
            return;
        int size=ret.size();
        DeleteRecord record = null;
        for (int i = 0; i < size; i++) {
            record=ret.get(i);
            cacheMap.put(record.getDataid(), record);
        }
    }
    
    public int getRecycleBinMaxRetentionDays() {
        return MAX_HOLD_DAYS;
    }
    
    public void calHoldDaysByDeleteTime(DeleteRecord record,Date curdate) {
        Date deletetime=record.getDeletetime();
        // Example: a record deleted 10 days ago gives offtime 864,000,000 ms and a retention of
        // 2,592,000,000 − 864,000,000 = 1,728,000,000 ms, which is 20 days. At 30 days or more the
        // status becomes NEED_DELETED_TRUE and retention is left unchanged; a delete time at or
        // after curdate keeps the full 30 days.
        long offtime = curdate.getTime()-deletetime.getTime();
        if(offtime>=MAX_HOLD_TIME)
            record.setStatus(DeleteStatusEnum.NEED_DELETED_TRUE);
        else if(offtime<=0)
            record.setRetentionTime(MAX_HOLD_TIME);
        else {
            record.setRetentionTime(MAX_HOLD_TIME - offtime);
        }
    }
    
    public void startAutoCheckExpiredData() {
        // The check first runs one minute after this call and then every 120 minutes; it is not
        // scheduled unless this method is called.
        DordeniaThreadPoolExecutor.getExecutor().scheduleAtFixedRate(() -> {
            this.selectExpireDeleteRecord();
        },1, 120, TimeUnit.MINUTES);
    }
    
    /**
     * Collects records already marked NEED_DELETED_TRUE plus DELETED records whose retention has
     * now run out; RESTORED and other statuses are skipped. Already-marked records are collected
     * again on every pass, so replacing the queue below loses none that are still in the cache.
     */
    public void selectExpireDeleteRecord() {
        if (cacheMap.isEmpty())
            return;
        List<DeleteRecord> needDelTmp = new ArrayList<DeleteRecord>();
        DeleteRecord record = null;
        Date curdate = new Date();
        List<String> needDelIdList = new ArrayList<>();
        Set<Map.Entry<String, DeleteRecord>> entrySet = cacheMap.entrySet();
        for (Map.Entry<String, DeleteRecord> entry : entrySet) {
            record = entry.getValue();
            if (record.getStatus().equals(DeleteStatusEnum.NEED_DELETED_TRUE)) {
                // wait until  thread delete completely.
                needDelTmp.add(record);
                needDelIdList.add(record.getDataid());
                continue;
            }else if(!record.getStatus().equals(DeleteStatusEnum.DELETED))
                continue;
            
            // This can switch the cached record's status in place, ahead of the database update
            // below.
            calHoldDaysByDeleteTime(record, curdate);
            if (record.getStatus().equals(DeleteStatusEnum.NEED_DELETED_TRUE)) {
                needDelTmp.add(record);
                needDelIdList.add(record.getDataid());
                
            } 
        }
        if (!needDelTmp.isEmpty()) {
            // All collected ids are updated in one statement, and its result is not checked before
            // the queue is handed over.
            dbAccessor.updateDeleteRecordStatus(needDelIdList, DeleteStatusEnum.NEED_DELETED_TRUE);
            // The queue is replaced, not appended to, and notify wakes the worker if it waits on
            // an empty queue. The worker holds this lock while processing a record, so this block
            // waits until that record is done.
            synchronized (executeLock) {
                needDeleteTrueList.clear();
                needDeleteTrueList.addAll(needDelTmp);
                executeLock.notify();
            }
        }
    }
    
    /**
     * Returns null when the cache is empty but an empty list when no record qualifies. Only
     * DELETED records still within retention are listed; expired ones are marked and queued
     * exactly as in selectExpireDeleteRecord.
     */
    public List<DeleteRecord> getAllDeleteRecords(){
        if(this.cacheMap.isEmpty())
            return null;
        List<DeleteRecord> ret=new ArrayList<DeleteRecord>();
        List<DeleteRecord> needDelTmp = new ArrayList<DeleteRecord>();
        DeleteRecord record = null;
        Date curdate = new Date();
        List<String> needDelIdList = new ArrayList<>();
        Set<Map.Entry<String, DeleteRecord>> entrySet = cacheMap.entrySet();
        for (Map.Entry<String, DeleteRecord> entry : entrySet) {
            record=entry.getValue();
            if(record.getStatus().equals(DeleteStatusEnum.NEED_DELETED_TRUE)) {
                //wait until  thread delete completely.
                needDelTmp.add(record);
                needDelIdList.add(record.getDataid());
                continue;
            }else if(!record.getStatus().equals(DeleteStatusEnum.DELETED))
                continue;
            
            this.calHoldDaysByDeleteTime(record, curdate);
            if (record.getStatus().equals(DeleteStatusEnum.NEED_DELETED_TRUE)) {
                needDelTmp.add(record);
                needDelIdList.add(record.getDataid());
                continue;
            } 
            
            if(record.getDatatype().equals(DataTypeEnum.INFO)) {
                //fill localtitle,updatetime
                JSONObject infoTrashedJson = ExplorerDataCache.getInstance().getInfoTrashedJson(record.getDataid());
                // An info whose trashed data is missing is logged and left out of the list, while
                // its record stays cached.
                if(infoTrashedJson==null) {
                    log.error("deleted info has no data,isid:"+record.getDataid());
                    continue;
                }
                record.setLocaltitle(infoTrashedJson.optString("localtitle"));
                // The update time is only overwritten when a modify date is present.
                if(!infoTrashedJson.optString("modifydate").isEmpty())
                    record.setUpdatetime(DataStoreUtil.getDateFromString(infoTrashedJson.optString("modifydate")));
                record.setDformat(infoTrashedJson.optString("dformat"));
                record.setDsize(infoTrashedJson.optLong("dsize"));
               
                ret.add(record);
            }else if(record.getDatatype().equals(DataTypeEnum.INFOGROUP)) {
                //fill localtitle,updatetime
                SerialGroup serialGroupTrashed = ExplorerDataCache.getInstance().getSerialGroupTrashed(record.getDataid());
                // The id is looked up as a serial group first, then as a version group; if neither
                // is found the record is left out without logging.
                if (serialGroupTrashed != null) {
                    record.setGrouptype(IsView.IsViewType.SERIAL_GROUP);
                    record.setLocaltitle(serialGroupTrashed.getGroupName());
                    record.setUpdatetime(serialGroupTrashed.getUpdatedTime());
                    ret.add(record);
                } else {
                    VersionGroup versionGroupTrashed = ExplorerDataCache.getInstance()
                            .getVersionGroupTrashed(record.getDataid());
                    if (versionGroupTrashed != null) {
                        record.setGrouptype(IsView.IsViewType.VERSION_GROUP);
                        record.setLocaltitle(versionGroupTrashed.getGroupName());
                        record.setUpdatetime(versionGroupTrashed.getUpdatedTime());
                        ret.add(record);
                    }
                }
            }
        }

        if (!needDelTmp.isEmpty()) {
            dbAccessor.updateDeleteRecordStatus(needDelIdList, DeleteStatusEnum.NEED_DELETED_TRUE);
            synchronized (executeLock) {
                needDeleteTrueList.clear();
                needDeleteTrueList.addAll(needDelTmp);
                executeLock.notify();
            }
        }
        
        return ret;
    }
    
    public void addDeleteRecord(DeleteRecord record) {
        // A failed insert leaves the cache unchanged, so the cache never holds a record the table
        // lacks.
        boolean success = dbAccessor.addDeleteRecord(record);
        if(success)
            cacheMap.put(record.getDataid(), record);
    }
    
    public void updateDeleteRecord(DeleteRecord record) {
        boolean success = dbAccessor.updateDeleteRecord(record);
        if(success)
            cacheMap.put(record.getDataid(), record);
    }
    
    /**
     * A null recordTime means now. With no cached record, a true delete does nothing and otherwise
     * a new record is added. With a cached record, a true delete removes its row and cache entry;
     * otherwise the record gets the new time, path, titles, operation id and group data and is
     * saved as DELETED.
     */
    public void recordInfoDel(InfoSnippet info,boolean isTrueDel,Date recordTime,String operid) {
        if(recordTime==null)
            recordTime=new Date();
        DeleteRecord record=this.getRecordByDataid(info.getId());
        if(record==null) {
            //add
            if(isTrueDel)
                return;
            record=new DeleteRecord(info.getId(),DataTypeEnum.INFO,recordTime,ExplorerDataCache.getInstance().getNodeInhertitlePath(info.getNodeid()),ExplorerDataCache.getInstance().getNodeInhertitle(info.getNodeid()));
            record.setInfocatname(ExplorerDataCache.getInstance().getNodeInfocat(info.getNodeid()));
            record.setTemplateid(info.getIstemplate().getId());
            // An empty operation id is replaced by a new global id; setGroupDatas compares it
            // against the id of the last group deletion to link this info to that group.
            if(operid==null||operid.isEmpty())
                operid=DataStoreUtil.createGlobalSimpleID();
            this.setGroupDatas(record, info, operid);
            record.setOperid(operid);
            
            this.addDeleteRecord(record);
        }else {
            //update
            if(isTrueDel) { 
                // The cache entry is removed whatever the database delete returns.
                dbAccessor.deleteRecord(record.getDataid());
                cacheMap.remove(record.getDataid());
                return;
            }
            
            record.setDeletetime(recordTime);
            record.setFullpathlist(ExplorerDataCache.getInstance().getNodeInhertitlePath(info.getNodeid()));
            record.setInhertitlename(ExplorerDataCache.getInstance().getNodeInhertitle(info.getNodeid()));
            record.setInfocatname(ExplorerDataCache.getInstance().getNodeInfocat(info.getNodeid()));
            record.setTemplateid(info.getIstemplate().getId());
            if(operid==null||operid.isEmpty())
                operid=DataStoreUtil.createGlobalSimpleID();
            record.setOperid(operid);
            this.setGroupDatas(record, info, operid);
            
            if(isTrueDel)
                record.setStatus(DeleteStatusEnum.DELETED_TRUE);
            else
                record.setStatus(DeleteStatusEnum.DELETED);
            this.updateDeleteRecord(record);
        }
    }
    
    /**
     * Infos in a serial or version group take the group id from the info itself. Any other info
     * takes the group recorded for its last deletion only when that deletion used the same
     * operation id; otherwise the group id is set to empty.
     */
    private void setGroupDatas(DeleteRecord record,InfoSnippet info,String operid) {
        if(info.getInfoType().equals(InfoType.GROUP_SERIAL)) {
            record.setGroupid(info.getSerialGroupId());
        }else if(info.getInfoType().equals(InfoType.GROUP_VERSION)) {
            record.setGroupid(info.getVersionGroupId());
            record.setVersionname(info.getVersionName());
        }
        else {
            String lastDeletedGroupInfoOperid = ExplorerDataCache.getInstance().getLastDeletedGroupInfoOperid(info.getId());
            if (lastDeletedGroupInfoOperid != null && lastDeletedGroupInfoOperid.equals(operid)) {
                //groupid is a serial group id or a version group id.
                String lastDeletedGroupInfoGroupid =ExplorerDataCache.getInstance().getLastDeletedGroupInfoGroupid(info.getId());
                if(lastDeletedGroupInfoGroupid!=null && !lastDeletedGroupInfoGroupid.isEmpty()) {
                    record.setGroupid(lastDeletedGroupInfoGroupid);
                    String versionname = ExplorerDataCache.getInstance().getLastDeletedGroupInfoVersion(info.getId());
                    if (versionname != null && !versionname.isEmpty())
                        record.setVersionname(versionname);
                } else {
                    record.setGroupid("");
                }
            } else {
                //not recorded, just one info deleted.
                record.setGroupid("");
            }
        }
        
        // Without a group id there is no sort position to compute.
        if(record.getGroupid()==null || record.getGroupid().isEmpty()) {
            return;
        }
        
        List<String> lastDeletedGroupInfoids = ExplorerDataCache.getInstance().getLastDeletedGroupInfoids(record.getGroupid(),operid);
        if(lastDeletedGroupInfoids!=null&& !lastDeletedGroupInfoids.isEmpty()) {
            // Sortno is the one-based position among the infos deleted from this group in this
            // operation: for a list [a, b, c] and dataid b, index 1 gives sortno 2. An id not in
            // the list gives index -1 and sortno 0.
            int index = lastDeletedGroupInfoids.indexOf(record.getDataid());
            record.setSortno(index+1);
        }
    }
    
    /**
     * Follows the same four cases as recordInfoDel, with path and titles taken from the given node
     * id; no group or sort data is set.
     */
    public void recordGroupDel(String groupid,String nodeid,boolean isTrueDel,Date recordTime,String operid) {
        if(recordTime==null)
            recordTime=new Date();
        DeleteRecord record=this.getRecordByDataid(groupid);
        if(record==null) {
            //add
            if(isTrueDel)
                return;
            record=new DeleteRecord(groupid,DataTypeEnum.INFOGROUP,recordTime,ExplorerDataCache.getInstance().getNodeInhertitlePath(nodeid),ExplorerDataCache.getInstance().getNodeInhertitle(nodeid));
            record.setInfocatname(ExplorerDataCache.getInstance().getNodeInfocat(nodeid));
            if(operid==null||operid.isEmpty())
                operid=DataStoreUtil.createGlobalSimpleID();
            record.setOperid(operid);
            this.addDeleteRecord(record);
        }else {
            //update
            if(isTrueDel) {
                dbAccessor.deleteRecord(record.getDataid());
                cacheMap.remove(record.getDataid());
                return;
            }
            
            record.setDeletetime(recordTime);
            record.setFullpathlist(ExplorerDataCache.getInstance().getNodeInhertitlePath(nodeid));
            record.setInhertitlename(ExplorerDataCache.getInstance().getNodeInhertitle(nodeid));
            record.setInfocatname(ExplorerDataCache.getInstance().getNodeInfocat(nodeid));
            if(operid==null||operid.isEmpty())
                operid=DataStoreUtil.createGlobalSimpleID();
            record.setOperid(operid);
            if(isTrueDel)
                record.setStatus(DeleteStatusEnum.DELETED_TRUE);
            else
                record.setStatus(DeleteStatusEnum.DELETED);
            this.updateDeleteRecord(record);
        }
    }
    
    public DeleteRecord getRecordByDataid(String dataid) {
        return cacheMap.get(dataid);
    }
    
    /**
     * Only a DELETED record can be restored; the cached status changes only after the database
     * update succeeds.
     */
    public boolean recordDataRestore(String dataid) {
        DeleteRecord record = getRecordByDataid(dataid);
        if (record == null) {
            log.error("recordInfoRestore error:no delete record.");
            return false;
        } else {
            if (!record.getStatus().equals(DeleteStatusEnum.DELETED)) {
                log.error("recordInfoRestore error:delete record status code is " + record.getStatus().getCode());
                return false;
            }
            boolean success = dbAccessor.updateDeleteRecordStatus(dataid, DeleteStatusEnum.RESTORED);
            if(success)
                record.setStatus(DeleteStatusEnum.RESTORED);
            return success;
        }
    }
    
    /**
     * The cache is cleared only when the table delete succeeds; records already queued for the
     * worker stay queued.
     */
    public void deleteAllRecords() {
        boolean deleteAll = dbAccessor.deleteAll();
        if(deleteAll)
            cacheMap.clear();
    }
    
    /**
     * Runs forever, taking one record at a time from the head of the queue and processing it while
     * holding executeLock.
     */
    class AutoDeleteExpireRecordThread extends Thread{
        
        public AutoDeleteExpireRecordThread() {
            this.setName("AutoDeleteExpireRecordThread");
        }
        
        @Override
        public void run() {
            DeleteRecord record=null;
            while (true) {
                record = null;
                try {
                    synchronized (executeLock) {
                        if (needDeleteTrueList.isEmpty()) {
                            try {
                                // Waits for a selection pass to fill the queue and call notify.
                                executeLock.wait();
                            } catch (Exception ex) {
                                log.error(ex);
                            }
                        }
                       
                        record = needDeleteTrueList.get(0);
                        if(record.getDatatype().equals(DataTypeEnum.INFO)) {
                            // An info still flagged as trashed is deleted permanently through
                            // ExplorerPipsManager; otherwise the info is no longer in the trash,
                            // so only its delete record is removed from the database and cache.
                            if(ExplorerPipsManager.getInstance().infoIsTrashedDelete(record.getDataid()))
                                ExplorerPipsManager.getInstance().deleteInfoSnippet(record.getDataid(),true,"",false,null);
                            else {
                                log.error("recyclebin deleteTrue info,but info deleteflag!=1");
                                dbAccessor.deleteRecord(record.getDataid());
                                cacheMap.remove(record.getDataid());
                            }
                        }else if(record.getDatatype().equals(DataTypeEnum.INFOGROUP)) {
                            // A group counts as trashed while ExplorerDataCache still holds
                            // trashed JSON for it; otherwise only the delete record is removed, as
                            // for infos.
                            JSONObject groupJson = ExplorerDataCache.getInstance().getGroupJsonTrashed(record.getDataid());
                            if(groupJson!=null) {
                                ExplorerInfoGroupManager.getInstance().deleteGroup(record.getDataid(), false, true, null);
                            }else {
                                log.error("recyclebin deleteTrue group,but group deleteflag!=1");
                                dbAccessor.deleteRecord(record.getDataid());
                                cacheMap.remove(record.getDataid());
                            }
                        }
                        
                        // Reached only after handling succeeds. If handling throws, the exception
                        // is logged and the record is dropped from the queue; a later selection
                        // pass queues it again.
                        needDeleteTrueList.remove(record);
                    }
                } catch (Exception ex) {
                    log.error(OriLog.logStack(ex));
                    synchronized (executeLock) {
                        if (record != null)
                            needDeleteTrueList.remove(record);
                    }
                }
            }
        }
    }
}
