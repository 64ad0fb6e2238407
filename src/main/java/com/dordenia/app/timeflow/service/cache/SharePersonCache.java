/*
 * Caches the people who shared each to-do card, keyed by the card's isid. The first getInstance
 * call builds the singleton, and its constructor runs loadSharePersons. That load selects the
 * matching cards, collects their distinct isids, fetches the sharing persons for those ids through
 * TimeFlowExplorerAccess, and replaces the map. getSharePersonName reads the first cached person
 * for an id, or returns "" when none is cached.
 */
package com.dordenia.app.timeflow.service.cache;

import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager1;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用与缓存所有待办的分享人信息，保存到内存缓存中，提供外部访问方式
 */
public class SharePersonCache {

    /**
     * 实例对象
     */
    private static SharePersonCache inst = null;

    /**
     * 缓存的人员对象
     */
    private static Map<String, List<ContactPerson>> personCache = null;

    /**
     * 构造函数
     */
    private SharePersonCache() {
        // The map must exist before loading, because refreshCache writes into it.
        personCache = new ConcurrentHashMap<>();
        // This runs inside getInstance while the class lock is held, so the first caller waits for
        // the query to finish. A failed load leaves an empty map rather than throwing.
        loadSharePersons();
    }

    /**
     * 获取唯一实例
     */
    public static synchronized SharePersonCache getInstance() {
        if (inst == null) {
            inst = new SharePersonCache();
        }
        return inst;
    }

    /**
     * 加载所有分享待办的提交人
     */
    public boolean loadSharePersons() {
        try {
            String condition = "source ='1' and infocat like '%"
                    + "[" + TimeFlowConstants.Node.Todo.getId() + "]%' order by starttime";
            List<TimeCard> cards = TimeFlowObjectManager1.getInstance().getTimeCardByCondition(condition);

            List<String> infoIds = new ArrayList<>();
            if (cards != null && !cards.isEmpty()) {
                // The set removes duplicate isids when several cards share one, so the order of
                // infoIds no longer follows starttime.
                Set<String> set = new HashSet<>();
                for (TimeCard card : cards) {
                    set.add(card.getIsid());
                }
                infoIds.addAll(set);
            }

            // When no cards match, an empty id list is still passed on to the person query.
            Map<String, List<ContactPerson>> personMap = TimeFlowExplorerAccess.getInstance().queryShareFromPersonsByInfoidList(infoIds);
            refreshCache(personMap);
            return true;
        } catch (Exception ex) {
            // Any exception is logged and reported as false. refreshCache is not reached, so the
            // previous contents are kept.
            OriLog.getLogger(SharePersonCache.class).error(OriLog.logStack(ex));
            return false;
        }
    }

    /**
     * 刷新内存缓存
     */
    private synchronized void refreshCache(Map<String, List<ContactPerson>> personMap) {
        if (personMap == null || personMap.isEmpty()) {
            personCache.clear();
        } else {
            personCache.clear();
            personCache.putAll(personMap);
        }
    }

    /**
     * 外部根据infoid获取指定的分享人姓名；
     * 如果缓存的不存在，则直接返回空
     *
     * @param isid infoid
     */
    public synchronized String getSharePersonName(String isid) {
        if (personCache == null || personCache.isEmpty()) {
            return "";
        }

        List<ContactPerson> persons = personCache.get(isid);
        if (persons == null || persons.isEmpty()) {
            return "";
        }
        // Only the first person is used; for a list [A, B] the name of A is returned.
        return persons.get(0).getName();
    }


}
