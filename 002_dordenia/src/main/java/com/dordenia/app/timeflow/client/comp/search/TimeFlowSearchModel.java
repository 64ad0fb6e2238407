/*
 * Holds the state of a time-flow search (the selected type option and the key), runs each query on
 * a shared thread pool, and publishes progress to registered listeners. setSearchData stores the
 * option and key, fires "load start" on the caller's thread and queues a DataLoadTask. The task
 * builds SQL conditions, queries TimeFlowBusiness for own and shared records, merges and sorts
 * them, replaces searchData, then fires "load end" from the pool thread. refreshData reruns the
 * last key and option without the start event. A single SearchDataEvent instance is reused for
 * both statuses.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.util.HistoryRecordManager;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class TimeFlowSearchModel {
    protected static Logger logger = OriLog.getLogger(TimeFlowSearchModel.class);
    /**
     * Labels for the type filter; DataLoadTask compares the selected option against these exact
     * strings, so changing one changes which type number is queried.
     */
    public static final String ALL = "全部";
    public static final String TODO = "待办";
    public static final String COMMEMORATE = "纪念日";
    public static final String OTHER = "其它";

    private List<String> optionalTypes = new ArrayList<String>();
    private String optionalType;
    private String searchKey;

    private TimeFlowBusiness mTimeFlowBusiness;
    private List<TimeFlowISNode> searchData;
    private List<SearchDataListener> listeners;
    private SearchDataEvent event;

    public TimeFlowSearchModel() {
        optionalTypes.add(ALL);
        optionalTypes.add(TODO);
        optionalTypes.add(COMMEMORATE);
        optionalTypes.add(OTHER);
        optionalType = optionalTypes.get(0);

        mTimeFlowBusiness = TimeFlowBusiness.getInstance();
        // Copy-on-write, so code holding the list from getSearchData can iterate it while a load
        // task replaces its content.
        searchData = new CopyOnWriteArrayList<TimeFlowISNode>();
        listeners = new ArrayList<SearchDataListener>();
        event = new SearchDataEvent(this, "load start");
    }

    /**
     * Only hands off the work: the query runs later on the pool, so the caller returns before
     * results arrive, and several loads can be in flight at once.
     */
    private synchronized void doQuery(String key, String optionType) {
        FixedThreadPool.getInstance().execute(new DataLoadTask(key, optionType));
    }

    /**
     * Captures key and option when submitted, so later changes to the model's fields do not affect
     * a load that is already queued.
     */
    class DataLoadTask implements Runnable {
        private String key;
        private String optionType;

        public DataLoadTask(String key, String optionType) {
            this.key = key;
            this.optionType = optionType;
        }

        @Override
        public void run() {
            // A null or blank key skips the history record and takes the type-only branch further
            // down.
            final String tKey = key != null ? key.trim() : null;
            if (tKey != null && !tKey.equals("")) {
                HistoryRecordManager.getInstance().addHistoryRecord(tKey);
            }
            List<TimeFlowISNode> retVal = new ArrayList<TimeFlowISNode>();
            int type = -1;
            if (ALL.equals(optionType)) {
                type = -1;
            } else if (TODO.equals(optionType)) {
                type = 3;
            } else if (COMMEMORATE.equals(optionType)) {
                type = 1;
            } else if (OTHER.equals(optionType)) {
                type = 2;
            }

            StringBuilder condition = new StringBuilder();

            // 根据选项查询
            if (tKey != null && !tKey.equals("")) {
                Map<String, TimeFlowISNode> firstData = new HashMap<String, TimeFlowISNode>();
                List<TimeFlowIS> firstResults = null;
                if (type >= 0) {
                    condition.append(" type =").append(type).append(" and (");
                }
                // The key is escaped for LIKE, and DataStoreUtil's matching escape clause is
                // appended after each pattern.
                String handledKey = DataStoreUtil.sqlEscapeLikeSelect(tKey);
                condition.append("title like '%").append(handledKey).append("%'").append(
                        DataStoreUtil.SQL_ESCAPE).append(" or ");
                condition.append("labeladdress like '%").append(handledKey).append("%'").append(
                        DataStoreUtil.SQL_ESCAPE);

                // If the key parses as yyyyMMdd, records starting within that day also match: the
                // range runs from the parsed midnight to 24 hours later (3600000 * 24 = 86400000
                // ms, which fits in an int), with the end excluded.
                Date time = null;
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    time = format.parse(tKey);
                } catch (Exception e) {
                    logger.info("timeflow searching,the key:" + tKey + " cant parse to Date type!");
                }
                if (time != null) {
                    String start = DataStoreUtil.getStringFromDate(time);
                    String end = DataStoreUtil.getStringFromDate(new Date(time.getTime() +
                            3600000 * 24));
                    condition
                            .append(" or ")
                            .append("(")
                            .append("starttime")
                            .append(" >= ")
                            .append("'")
                            .append(start)
                            .append("'")
                            .append(" and ")
                            .append(" ")
                            .append("starttime")
                            .append(" < ")
                            .append("'")
                            .append(end)
                            .append("'")
                            .append(")");
                }
                if (type >= 0) {
                    condition.append(" )");
                }
                firstResults = mTimeFlowBusiness.searchByCondition(condition.toString());
                if (firstResults != null && !firstResults.isEmpty()) {
                    List<TimeFlowISNode> tempList = TimeFlowUtils
                            .convertTimeFlowISToNode(firstResults);
                    for (TimeFlowISNode node : tempList) {
                        // Keyed by tfId so that shared results found below can replace duplicates.
                        firstData.put(node.getTfId(), node);
                    }
                }

                // 共享数据查询
                Map<String, TimeFlowISNode> secordData = new HashMap<String, TimeFlowISNode>();
                List<TimeFlowIS> secordResults = null;
                Map<String, UseRecordView> maps = new HashMap<String, UseRecordView>();
                try {
                    // Shared records are found separately through use records matching the key;
                    // their info ids feed an IN list, for example ids a and b give "isid in
                    // ('a','b')", with the type test in front when one is set.
                    List<UseRecordView> useRecords = TimeFlowUtils.searchUserecords(tKey);
                    if (useRecords != null && !useRecords.isEmpty()) {
                        StringBuilder sharedCondition = new StringBuilder();
                        if (type >= 0) {
                            sharedCondition.append(" type =").append(type).append(" and ");
                        }
                        sharedCondition.append("isid").append(" in (");
                        boolean first = true;
                        for (UseRecordView record : useRecords) {
                            // Keeps each use record by info id so the sharing person can be
                            // attached to the matching node later.
                            maps.put(record.getInfoid(), record);
                            if (first) {
                                sharedCondition.append("'").append(record.getInfoid()).append("'");
                            } else {
                                sharedCondition.append(",").append("'").append(record.getInfoid())
                                        .append("'");
                            }
                            first = false;
                        }
                        sharedCondition.append(")");
                        secordResults = mTimeFlowBusiness.searchByCondition(sharedCondition
                                .toString());
                        if (secordResults != null && !secordResults.isEmpty()) {
                            List<TimeFlowISNode> tempList = TimeFlowUtils
                                    .convertTimeFlowISToNode(secordResults);
                            for (TimeFlowISNode node : tempList) {
                                secordData.put(node.getTfId(), node);
                            }
                        }
                    }
                } catch (Exception ex) {
                    logger.error(OriLog.logStack(ex));
                }

                // Shared nodes are tagged with the person who shared them and overwrite own-query
                // nodes that have the same tfId.
                if (secordData != null && !secordData.isEmpty()) {
                    for (Map.Entry<String, TimeFlowISNode> entry : secordData.entrySet()) {
                        entry.getValue().setSharedPerson(maps.get(entry.getValue().getId()).getFromPerson());
                        firstData.put(entry.getKey(), entry.getValue());
                    }
                }

                for (Map.Entry<String, TimeFlowISNode> entry : firstData.entrySet()) {
                    retVal.add(entry.getValue());
                }
            } else {
                // Without a key only the type filter applies; for ALL the condition passed is an
                // empty string.
                if (type >= 0) {
                    condition.append(" type =").append(type);
                }
                List<TimeFlowIS> results = mTimeFlowBusiness.searchByCondition(condition.toString());
                if (results != null && !results.isEmpty()) {
                    retVal.addAll(TimeFlowUtils.convertTimeFlowISToNode(results));
                }
            }

            // 倒序排列
            if (retVal != null) {
                // Newest first by start date; the HashMap order left by the merge is discarded
                // here.
                Collections.sort(retVal, new Comparator<TimeFlowISNode>() {
                    @Override
                    public int compare(TimeFlowISNode o1, TimeFlowISNode o2) {
                        return o2.getStartDate().compareTo(o1.getStartDate());
                    }
                });
            }
            // Clear and refill run under the list's lock, so they act as one step for any code
            // that also synchronizes on searchData.
            synchronized (searchData) {
                searchData.clear();
                if (retVal != null) {
                    searchData.addAll(retVal);
                }
            }
            // The shared event object is switched to "load end" and delivered on the pool thread,
            // not on the caller's thread.
            event.setStatus("load end");
            fireDataChanged(event);
        }

    }

    public String getOptionalType() {
        return optionalType;
    }

    /**
     * Synchronized with refreshData, so storing option and key and submitting the load happen
     * together; listeners receive "load start" before the query is queued.
     */
    public synchronized void setSearchData(String optionalType, String key) {
        this.optionalType = optionalType;
        this.searchKey = key;
        this.fireSearchEvent();
    }


    public List<String> getOptionalTypes() {
        return optionalTypes;
    }

    public String getSearchKey() {
        return searchKey;
    }

    private void fireSearchEvent() {
        event.setStatus("load start");
        fireDataChanged(event);

        doQuery(searchKey, optionalType);
    }

    public List<TimeFlowISNode> getSearchData() {
        return searchData;
    }

    /**
     * Reruns the stored key and option without firing "load start"; before any setSearchData the
     * key is null, so the load uses the option alone.
     */
    public synchronized void refreshData() {
        doQuery(searchKey, optionalType);
    }


    /**
     * A listener that is already registered is not added again; listeners are called in
     * registration order.
     */
    public void addSearchDataListener(SearchDataListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeSearchDataListener(SearchDataListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * Delivers the event synchronously to each listener on the calling thread: the caller's thread
     * for "load start", a pool thread for "load end".
     */
    private void fireDataChanged(SearchDataEvent event) {
        for (SearchDataListener l : listeners) {
            l.dataChanged(event);
        }
    }

}
