/*
 * Keeps time entries and their info snippets in step through a single eagerly created shared
 * instance. For each add, update or delete, the snippet store (TimeFlowExplorerAccess) is written
 * first. Only if that succeeds does the code map the snippet's infocat to a category and call the
 * matching TimeFlowBusiness1 method. Successful add, update and delete then fire a type-6
 * TimeFlowEvent through TimeFlowListenerManager. Completion and anchor flags are looked up by
 * time-card id and written through the same two layers. Lesson sync updates are passed straight to
 * the business layer and then fire a type-11 event.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.data.entity.LessonSyncInfo;
import com.dordenia.app.timeflow.data.entity.SyncInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.service.biz.TimeFlowBusiness1;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;
import com.dordenia.app.timeflow.service.util.TFBizUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 对外统一的管理器
 */
public class TimeInfoManager {
    private Logger logger = OriLog.getLogger(TimeInfoManager.class);

    /**
     * Both collaborators are singletons taken once when this instance is built, so every call here
     * shares them.
     */
    private TimeFlowExplorerAccess infoAccess = TimeFlowExplorerAccess.getInstance();
    private TimeFlowBusiness1 bizMgr = TimeFlowBusiness1.getInstance();

    /**
     * Built when the class loads. With the private constructor, this is the only instance.
     */
    private static TimeInfoManager instance = new TimeInfoManager();

    private TimeInfoManager() {
    }

    public static TimeInfoManager getInstance() {
        return instance;
    }

    /**
     * 添加一个新的时间账目
     * @param timeInfo
     * @return
     */
    public String addTimeInfo(TimeInfo timeInfo, int syncType, Date syncTime){
        // A null entry or a null snippet is logged and returns null, with no store write and no
        // event.
        if(timeInfo != null && timeInfo.getInfoSnippet() != null){
            InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
            //统一设置isidbid
            TFBizUtil.unifyBothID(timeInfo);
            // A syncType of 1 leaves the snippet's timestamps as supplied. Any other value sets
            // updatedtime to now and sets createdtime only when it is absent, so an entry that
            // already has a creation time keeps it.
            if(syncType != 1){
                Date now = new Date();
                infoSnippet.getMainstruct().put("updatedtime",now);
                if(infoSnippet.getMainstruct().get("createdtime") == null){
                    infoSnippet.getMainstruct().put("createdtime", now);
                }
            }
            //先在infosnippet中创建一个现有记录
            String isid = infoAccess.createInfoSnippet(infoSnippet);
            // A null id from the store ends the call here, before any category handling or event.
            if(isid == null){
                logger.error("infosnippet create fail!");
                return null;
            }
            String infocat = (String)infoSnippet.getMainstruct().get("infocat");
            // A null type means the infocat is not supported. The call then returns null without
            // category handling or an event.
            Integer type = TFBizUtil.checkTimeInfoType(infocat);
            if(type == null){
                logger.error("addIimeInfo error! the type is not support! infocat ="+ infocat);
                return null;
            }

            // 1 goes to memorial handling and 3 to process handling, both with the sync arguments.
            // 2 goes to valid handling, which takes only the entry. Any other non-null type
            // matches no case, yet the event still fires and the id is returned.
            switch (type){
                case 1:
                    bizMgr.addMemorialInfo(timeInfo, syncType, syncTime);
                    break;
                case 2:
                    bizMgr.addValidInfo(timeInfo);
                    break;
                case 3:
                    bizMgr.addProcessInfo(timeInfo, syncType, syncTime);
                    break;
            }
            TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(6, null));
            return isid;
        }else{
            logger.error("addIimeInfo error! timeInfo or getInfoSnippet can't be null!");
        }
        return null;
    }

    /**
     * Batch form of addTimeInfo. It stamps every element, creates all snippets in one store call,
     * groups the entries by category and calls each category's batch method at most once. Elements
     * and their snippets are dereferenced without null checks, so each must be non-null. A null or
     * empty input list is logged and returns null.
     */
    public List<String> batchAddTimeInfo(List<TimeInfo> timeInfos, int syncType, Date syncTime){
        if(timeInfos != null && !timeInfos.isEmpty()){
            List<InfoSnippet> infoSnippets = new ArrayList<>();
            for (TimeInfo timeInfo : timeInfos) {
                //统一设置isidbid
                TFBizUtil.unifyBothID(timeInfo);
                if(syncType != 1){
                    Date now = new Date();
                    timeInfo.getInfoSnippet().getMainstruct().put("updatedtime", now);
                    if(timeInfo.getInfoSnippet().getMainstruct().get("createdtime") == null){
                        timeInfo.getInfoSnippet().getMainstruct().put("createdtime", now);
                    }
                }
                infoSnippets.add(timeInfo.getInfoSnippet());
            }

            //先在infosnippet中创建一个现有记录
            List<String> list = infoAccess.createInfoSnippets(infoSnippets);
            // A null or empty id list is returned as is, and no entry reaches the business layer.
            if(list == null || list.isEmpty()){
                logger.error("batchAddTimeInfo error! infosnippet batch add fail!");
                return list;
            }

            List<TimeInfo> processDatas = new ArrayList<>();
            List<TimeInfo> memorialDatas = new ArrayList<>();
            List<TimeInfo> validDatas = new ArrayList<>();
            // Runs as a second pass, after every snippet was created. An element whose infocat has
            // no type is only logged and skipped; the rest of the batch continues.
            for (TimeInfo timeInfo : timeInfos) {
                String infocat = (String)timeInfo.getInfoSnippet().getMainstruct().get("infocat");
                Integer type = TFBizUtil.checkTimeInfoType(infocat);
                if(type == null){
                    logger.error("batchAddTimeInfo error! the type is error! infocat ="+ infocat);
                    continue;
                }
                switch (type){
                    case 1:
                        memorialDatas.add(timeInfo);
                        break;
                    case 2:
                        validDatas.add(timeInfo);
                        break;
                    case 3:
                        processDatas.add(timeInfo);
                        break;
                }
            }
            // Categories are dispatched in the order process, memorial, valid, and each only when
            // it has members.
            if(!processDatas.isEmpty()) {
                bizMgr.batchAddProcessInfo(processDatas, syncType, syncTime);
            }
            if(!memorialDatas.isEmpty()){
                bizMgr.batchAddMemorialInfo(memorialDatas, syncType, syncTime);
            }
            if(!validDatas.isEmpty()){
                bizMgr.batchAddValidInfo(validDatas);
            }

            TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(6, null));
            return list;
        }else{
            logger.error("batchAddTimeInfo error, timeInfos is null or empty!");
        }
        return null;
    }

    /**
     * 更新一个已有的时间信息
     * @param timeInfo
     * @return
     */
    public String updateTimeInfo(TimeInfo timeInfo, int syncType, Date syncTime){
        // A null entry or a null snippet logs an error and returns null.
        if(timeInfo != null && timeInfo.getInfoSnippet() != null){
            InfoSnippet infoSnippet = timeInfo.getInfoSnippet();
            String isid = null;
            // With any syncType other than 1, updatedtime is set and the snippet is always
            // written. With 1, the snippet is written only when isUpdate() is true. Otherwise the
            // snippet's own id is used and nothing is written.
            if(syncType != 1) {
                //更新更新时间
                Date now = new Date();
                infoSnippet.getMainstruct().put("updatedtime", now);
                isid = infoAccess.updateInfoSnippet(infoSnippet);
                // An empty id counts as a failure just as null does.
                if(isid == null || isid.isEmpty()){
                    logger.error("updateTimeInfo error ! infosnippet update fail! isid = "+ infoSnippet.getId());
                    return null;
                }
            }else{
                if(timeInfo.isUpdate()) {
                    //导入的时候如果是更新导入，则也更新源信息库
                    isid = infoAccess.updateInfoSnippet(infoSnippet);
                    if (isid == null || isid.isEmpty()) {
                        logger.error("updateTimeInfo error ! infosnippet update fail! isid = " + infoSnippet.getId());
                        return null;
                    }
                }else{
                    isid = infoSnippet.getId();
                }
            }

            String infocat = (String)timeInfo.getInfoSnippet().getMainstruct().get("infocat");
            Integer type = TFBizUtil.checkTimeInfoType(infocat);
            // An unknown type still returns the id, because the snippet may already have been
            // written. No category update or event follows.
            if(type == null){
                logger.error("updateTimeInfo error! the type is error! infocat ="+ infocat);
                return isid;
            }
            switch (type){
                case 1:
                    bizMgr.updateMemorialInfo(timeInfo, syncType, syncTime);
                    break;
                case 2:
                    bizMgr.updateValidInfo(timeInfo);
                    break;
                case 3:
                    bizMgr.updateProcessInfo(timeInfo, syncType, syncTime);
                    break;
            }
            // The event is fired only after the category update has been dispatched.
            TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(6, null));
            return isid;
        }else{
            logger.error("updateTimeInfo error! timeInfo is null or empty!");
        }
        return null;
    }

    /**
     * 删除一个时间账目
     * @param isid
     * @return
     */
    public boolean deleteTimeInfo(String isid, int syncType, Date syncTime){
        // The snippet is deleted first, with the flag set to true. Only if that succeeds does the
        // business delete run and the event fire. A null or empty id returns false with no calls.
        if(isid != null && !isid.isEmpty()){
            boolean result = infoAccess.deleteInfoSnippet(isid, true);
            if(!result){
                logger.error("deleteTimeInfo error! delete fail! isid = "+ isid);
                return false;
            }
            bizMgr.deleteInfo(isid, syncType, syncTime);
            TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(6, null));
            return result;
        }else{
            logger.error("deleteTimeInfo error! parameter is null!");
        }
        return false;
    }

    /**
     * 设置完成状态
     * @param id oritimeflow的ID
     * @param completed
     * @return
     */
    public boolean setCompletedStatus(String id, boolean completed) {
        boolean ret = false;
        // The id is a time-card id. The card's own isid selects the snippet, which is written back
        // without changes before the flag is applied. Returns true only when that write yields a
        // non-empty id, but the business call runs whatever that result is. A missing card or
        // snippet returns false with no calls. No event is fired here.
        TimeCard card = TimeFlowObjectManager1.getInstance().getTimeCardById(id);
        if(card != null){
            InfoSnippet infoSnippet = infoAccess.getInfoSnippet(card.getIsid());
            if(infoSnippet != null){
                String isid = infoAccess.updateInfoSnippet(infoSnippet);
                if(isid != null && !isid.isEmpty()){
                    ret = true;
                }
                bizMgr.setCompletedStatus(card, completed);
            }
        }
        return ret;
    }

    /**
     * 设置anchor状态
     * @param id
     * @param anchor
     * @return
     */
    public boolean setAnchorStatus(String id, boolean anchor) {
        boolean ret = false;
        // Works like setCompletedStatus, but the flag is set through bizMgr.setAnchorStatus.
        TimeCard card = TimeFlowObjectManager1.getInstance().getTimeCardById(id);
        if(card != null){
            InfoSnippet infoSnippet = infoAccess.getInfoSnippet(card.getIsid());
            if(infoSnippet != null){
                String isid = infoAccess.updateInfoSnippet(infoSnippet);
                if(isid != null && !isid.isEmpty()){
                    ret = true;
                }
                bizMgr.setAnchorStatus(card, anchor);
            }
        }
        return ret;
    }

    /**
     * Only LessonSyncInfo is handled, and the type-11 event fires whatever the business result is.
     * Any other subtype, or null (instanceof is false for null), returns false.
     */
    public boolean syncInfoUpdate(SyncInfo info){
        if(info instanceof LessonSyncInfo){
            boolean ret = bizMgr.updateLessonSyncInfo((LessonSyncInfo)info);
            TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(11, null));
            return ret;
        }
        return false;
    }

    /**
     * Returns false for any input and does nothing, as does syncInfoAdd.
     */
    public boolean syncInfoDelete(SyncInfo info){
        return false;
    }

    public boolean syncInfoAdd(SyncInfo info){
        return false;
    }


}
