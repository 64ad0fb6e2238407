/*
 * Runs a keyword and type-filtered search over time cards on a background thread pool and hands
 * grouped results to registered listeners. setSearchData stores the chosen type and key, sends a
 * "load start" event on the caller's thread, then queues a DataLoadTask; refreshData queues a new
 * task with the stored values. The task builds SQL-like condition strings and merges several kinds
 * of match into one list without repeating a tfId: card fields, shared use records and structured
 * snippet fields. It then sorts the list newest first, groups it, replaces the contents of
 * searchData and fires "load end". All tasks run one at a time under the static lock, and both
 * notifications reuse one event object.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListUtil;
import com.dordenia.app.timeflow.client.util.HistoryRecordManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.ViewItemConvertor;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class TimeFlowSearchModel {

    protected static Logger logger = OriLog.getLogger(TimeFlowSearchModel.class);

    /**
     * These labels come from localized strings and act as the option values, because DataLoadTask
     * matches optionType against them with equals; any other string leaves the type at -1, which
     * means no type filter.
     */
    public static final String ALL = UIAdapterUtil.getInstance().getLocalString(
            "TimeFlow_Search_All");

    public static final String TODO = UIAdapterUtil.getInstance().getLocalString(
            "TimeFlow_Search_Todo");

    public static final String COMMEMORATE = UIAdapterUtil.getInstance().getLocalString(
            "TimeFlow_Search_Memorial");

    public static final String LESSON = UIAdapterUtil.getInstance().getLocalString(
            "TimeFlow_Search_Lesson");

    public static final String OTHER = UIAdapterUtil.getInstance().getLocalString(
            "TimeFlow_Search_Other");


    /**
     * The options offered for selection, in display order; the first entry, ALL, is the default.
     * LESSON is not listed here, but DataLoadTask still maps it to type 5 if it is passed in.
     */
    private List<String> optionalTypes = new ArrayList<String>();

    private String optionalType;

    private String searchKey;
    //synchronized
    private List<TimeFlowISNode[]> searchData;

    /**
     * A copy-on-write list, so fireDataChanged can iterate while listeners are added or removed on
     * other threads.
     */
    private List<SearchDataListener> listeners;

    /**
     * Static, so load tasks from every model instance share one lock and never run a search at the
     * same time.
     */
    public static final Object lock = new Object();

    /**
     * One event instance serves both notifications; its status is overwritten from "load start" to
     * "load end", so a listener that keeps a reference sees only the latest status.
     */
    private SearchDataEvent event;

    private TimeFlowListConfig config;

    public TimeFlowSearchModel(TimeFlowListConfig config) {
        this.optionalTypes.add(ALL);
        this.optionalTypes.add(TODO);
        this.optionalTypes.add(COMMEMORATE);
        this.optionalTypes.add(OTHER);
        this.optionalType = this.optionalTypes.get(0);
        this.searchData = Collections.synchronizedList(new ArrayList<TimeFlowISNode[]>());
        this.listeners = new CopyOnWriteArrayList<SearchDataListener>();
        this.event = new SearchDataEvent(this,"load start");
        this.config = config;
    }

    /**
     * Returns as soon as the task is queued, and results reach listeners later; the method's lock
     * covers only the submission, while the search itself runs under the static lock.
     */
    private synchronized void doQuery(String key, String optionType) {
        FixedThreadPool.getInstance().execute(new DataLoadTask(key, optionType));

    }

    public String getOptionalType() {
        return optionalType;
    }

    /**
     * Both fields are set before fireSearchEvent, because doQuery reads them to build the task.
     */
    public synchronized void setSearchData(String optionalType, String key) {
        this.optionalType = optionalType;
        this.searchKey = key;
        fireSearchEvent();
    }

    public List<String> getOptionalTypes() {
        return optionalTypes;
    }

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * The "load start" notification goes out on the caller's thread before the task is queued, so
     * listeners always see it before the matching "load end", which comes from a pool thread.
     */
    private void fireSearchEvent() {
        event.setStatus("load start");
        this.fireDataChanged(this.event);
        doQuery(this.searchKey, optionalType);
    }

    /**
     * Returns the live list, not a copy, so callers see each task's clear and refill as it
     * happens.
     */
    public List<TimeFlowISNode[]> getSearchData() {
        return searchData;
    }

    /**
     * Re-runs the last search with the stored key and type, without sending a "load start" event.
     */
    public synchronized void refreshData() {
        doQuery(this.searchKey, this.optionalType);
    }

    /**
     * The contains check keeps a listener from being registered twice and notified twice per
     * event.
     */
    public void addSearchDataListener(SearchDataListener l) {
        if (!this.listeners.contains(l))
            this.listeners.add(l);
    }

    public void removeSearchDataListener(SearchDataListener l) {
        if (this.listeners.contains(l))
            this.listeners.remove(l);
    }

    private void fireDataChanged(SearchDataEvent event) {
        for(SearchDataListener l : this.listeners){
            l.dataChanged(event);
        }
    }

    /**
     * 查询任务
     */
    class DataLoadTask implements Runnable {
        /**
         * The key and type are captured when the task is created, so a later setSearchData call
         * does not change a task that is already queued.
         */
        private String key;

        private String optionType;

        public DataLoadTask(String key, String optionType) {
            this.key = key;
            this.optionType = optionType;
        }

        @Override
        public void run() {
            // Holding the static lock makes queued searches run one after another, so they never
            // write to searchData or the shared event at the same time.
            synchronized (lock) {
                // The trimmed key drives the history record, the date parse and the escaped LIKE
                // patterns, while the match-node lookup and the Java contains checks on snippet
                // fields use the untrimmed key.
                String tKey = key != null ? key.trim() : null;
                //历史记录添加
                if (tKey != null && !tKey.equals("")) {
                    HistoryRecordManager.getInstance().addHistoryRecord(tKey);
                }
                //查询itemdata 全部或者类型
                List<TimeFlowISNode> retVal = new ArrayList<TimeFlowISNode>();
                // The type stays -1 when optionType matches none of the labels, which leaves the
                // card queries unfiltered by type.
                int type = -1;
                //1:纪念日 2:其他 3:待办 5:课程 -1:全部
                if (ALL.equals(optionType)) {
                    type = -1;
                } else if (TODO.equals(optionType)) {
                    type = 3;
                } else if (COMMEMORATE.equals(optionType)) {
                    type = 1;
                } else if (OTHER.equals(optionType)) {
                    type = 2;
                } else if (LESSON.equals(optionType)) {
                    type = 5;
                }
                StringBuilder condition = new StringBuilder();
                // A non-blank key runs the full multi-source search; a null or blank key falls
                // through to the type-only listing at the end.
                if (tKey != null && !tKey.equals("")) {
                    condition.append("deleted = 0 and infodeleted=0 and hidden != 1");
                    //如果同时查询到则只记录首次
                    Set<String> tempIds = new HashSet<String>();
                    // Type 2 is built as an exclusion of 1, 3 and 5, so it also admits types such
                    // as 6 and 7; any other type becomes an equality, for example " and type = 3".
                    if (type >= 0) {
                        if (type == 2) {
                            condition.append(" and type != ").append(1);
                            condition.append(" and type != ").append(3);
                            condition.append(" and type != ").append(5);
                        } else {
                            condition.append(" and type = ").append(type);
                        }
                    }
                    //标题
                    String handledKey = DataStoreUtil.sqlEscapeLikeSelect(tKey);
                    // This opens the OR group that is closed at the end of the keyword branch;
                    // every alternative appended until then is ORed with the title match, while
                    // the deleted, hidden and type filters stay ANDed outside the group.
                    condition.append(" and (title like '%").append(handledKey).append("%' escape '/'");
                    //详情:险种名称
                    if (type == -1 || type == 2) {
                        if (tKey.equals(UIAdapterUtil.getInstance().getLocalString(
                                "TimeFlow_Insurance_Valid_EffectTitle_Suffix2"))) {
                            //保险生效
                            condition.append(" or ").append("(type =")
                                    .append(2)
                                    .append(" and infocat like '%[")
                                    .append(TimeFlowConstants.Node.Account_BaoXian.getId()).append("]%')");
                        } else if (tKey.equals(UIAdapterUtil.getInstance().getLocalString(
                                "TimeFlow_Insurance_Valid_ExpireTitle_Suffix2"))) {
                            //保险期满
                            condition.append(" or ").append("(type =")
                                    .append(6)
                                    .append(" and infocat like '%[")
                                    .append(TimeFlowConstants.Node.Account_BaoXian.getId()).append("]%')");
                        } else if (tKey.equals(UIAdapterUtil.getInstance().getLocalString(
                                "TimeFlow_Insurance_Title_Suffix2"))) {
                            //保险缴费
                            condition.append(" or ").append("(type =")
                                    .append(7)
                                    .append(" and infocat like '%[")
                                    .append(TimeFlowConstants.Node.Account_BaoXian.getId()).append("]%')");
                        }
                    }
                    // A key that does not parse as yyyyMMdd leaves time null and adds no date
                    // alternative.
                    Date time = null;
                    //时间搜索：yyyyMMdd
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                        time = format.parse(tKey);
                    } catch (Exception e) {
                        //非日期关键字，忽略
                    }
                    String end, start;
                    // The date alternative is appended only when the formatted start has the full
                    // 23-character timestamp length; the end bound is 24*60*60*1000 = 86,400,000
                    // ms later, giving the half-open range [start, start + 1 day).
                    if (time != null) {
                        start = DataStoreUtil.getStringFromDate(time);
                        if (start.length() == "yyyy-MM-dd HH:mm:ss.SSS".length()) {
                            end = DataStoreUtil.getStringFromDate(new Date(time.getTime() + 24 * 60 * 60 * 1000));
                            condition.append(" or ").append("(starttime >= '").append(start).append("'").append(" and ")
                                    .append(" starttime < '").append(end).append("')");
                        }
                    }
                    //地点
                    condition.append(" or ").append("labeladdress like '%").append(handledKey).append("%' escape '/'");
                    //联系人
                    condition.append(" or (type = ").append(5).append(" and labelpersonname like '%").
                            append(handledKey).append("%' escape '/')");
                    //转入转出
                    condition.append(" or (infocat like '%[").append(TimeFlowConstants.Node.Account_BaoXian.getId()).append("]%' and ")
                            .append("destpersonname like '%").append(handledKey).append("%' escape '/')");
                    //匹配节点
                    List<String> matchNodeList = TimeFlowServiceUtils.getMatchNode(key);
                    boolean isEmpty = matchNodeList.isEmpty();
                    if (!isEmpty) {
                        condition.append(" or (");
                        for (int i = 0; i < matchNodeList.size(); i++) {
                            condition.append(" infocat like '%").append(matchNodeList.get(i)).append("%'");
                            // The last entry closes the inner parentheses instead of adding
                            // another or; three entries give " or ( infocat like '%a%' or  infocat
                            // like '%b%' or  infocat like '%c%')".
                            if (i < matchNodeList.size() - 1) {
                                condition.append(" or ");
                            } else {
                                condition.append(")");
                            }
                        }
                    }
                    // Closes the OR group opened with the title match.
                    condition.append(")");
                    List<TimeCard> results = TimeFlowServiceUtils.searchByCondition(condition.toString());
                    // Card results form the first entries in retVal, so the later sources add to
                    // or enrich this list.
                    if (results != null && !results.isEmpty()) {
                        //数据转化
                        retVal.addAll(ViewItemConvertor.convertCardData(results));
                        //匹配节点名称处理
                        for (TimeFlowISNode node : retVal) {
                            // Every tfId is recorded before the match-node check, so duplicates
                            // are tracked even when the lookup returned no entries.
                            tempIds.add(node.getTfId());
                            if (isEmpty) {
                                continue;
                            }
                            // A node is renamed once, from its own categories, when any lookup
                            // entry is contained in them; break stops the loop after the first
                            // hit.
                            for (String match : matchNodeList) {
                                if (node.getCategories().contains(match)) {
                                    node.setNodeName(TimeFlowServiceUtils.getNodeName(node.getCategories(), true));
                                    break;
                                }
                            }
                        }
                    }
                    //日程处理 分享,自己添加的事务
                    Map<String, UseRecordView> maps = new HashMap<String, UseRecordView>();
                    // Failures in the shared-record stage are logged and skipped, so the snippet
                    // stages below still run with whatever retVal already holds.
                    try {
                        List<UseRecordView> useRecords = TimeFlowUtils.searchUserecords(tKey);
                        if (useRecords != null && !useRecords.isEmpty()) {
                            StringBuilder sharedCondition = new StringBuilder("deleted= 0 and infodeleted= 0 and hidden != 1");
                            // Shared cards apply the same deleted, hidden and type filters as the
                            // card query but leave out the insurance category.
                            sharedCondition.append(" and infocat not like '%[").append(TimeFlowConstants.Node.Account_BaoXian.getId()).append("]%'");
                            if (type >= 0) {
                                if (type == 2) {
                                    sharedCondition.append(" and type != ").append(1);
                                    sharedCondition.append(" and type != ").append(3);
                                    sharedCondition.append(" and type != ").append(5);
                                } else {
                                    sharedCondition.append(" and type = ").append(type);
                                }
                            }
                            sharedCondition.append(" and ");
                            // The id list is comma-separated with the first flag; two records with
                            // infoids a and b give "isid in ('a','b')".
                            sharedCondition.append("isid in (");
                            boolean first = true;
                            for (UseRecordView record : useRecords) {
                                maps.put(record.getInfoid(), record);
                                if (first) {
                                    sharedCondition.append("'").append(record.getInfoid()).append("'");
                                } else {
                                    sharedCondition.append(",").append("'").append(record.getInfoid()).append("'");
                                }
                                first = false;
                            }
                            sharedCondition.append(")");
                            List<TimeCard> shareResults = TimeFlowServiceUtils.searchByCondition(sharedCondition.toString());
                            if (shareResults != null && !shareResults.isEmpty()) {
                                List<TimeFlowISNode> tempList = ViewItemConvertor.convertCardData(shareResults);
                                Set<String> tempArr = new HashSet<String>();
                                for (TimeFlowISNode node : tempList) {
                                    String tfid = node.getTfId();
                                    // If the tfId is already listed, the sender is copied onto
                                    // every retVal node with that tfId, only once per tfId;
                                    // otherwise the converted node is tagged with its sender and
                                    // appended.
                                    if (tempIds.contains(tfid)) {
                                        if (!tempArr.contains(tfid)) {
                                            tempArr.add(tfid);
                                            for (TimeFlowISNode nd : retVal) {
                                                if (nd.getTfId().equals(tfid)) {
                                                    nd.setSharedPerson(maps.get(node.getId()).getFromPerson());
                                                }
                                            }
                                        }
                                    } else {
                                        tempIds.add(tfid);
                                        node.setSharedPerson(maps.get(node.getId()).getFromPerson());
                                        retVal.add(node);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.error(OriLog.logStack(e));
                    }
                    //细节处理
                    StringBuilder cardCondition = new StringBuilder();
                    cardCondition.append("deleted = 0 and infodeleted=0 and hidden != 1");
                    if (type >= 0) {
                        if (type == 2) {
                            cardCondition.append(" and type != ").append(1);
                            cardCondition.append(" and type != ").append(3);
                            cardCondition.append(" and type != ").append(5);
                        } else {
                            cardCondition.append(" and type = ").append(type);
                        }
                    }
                    List<TimeCard> allCards = TimeFlowServiceUtils.searchByCondition(cardCondition.toString());
                    if (allCards != null && !allCards.isEmpty()) {
                        List<TimeFlowISNode> allNodes = ViewItemConvertor.convertCardData(allCards);
                        // Distinct infocat values in first-seen order; the list is non-empty here
                        // because allCards is non-empty.
                        List<String> infocats = new ArrayList<String>();
                        for (TimeCard cd : allCards) {
                            String infocat = cd.getInfocat();
                            if (!infocats.contains(infocat)) {
                                infocats.add(infocat);
                            }
                        }
                        // snippet search
                        StringBuilder infoCondition = new StringBuilder();
                        infoCondition.append(" (");
                        for (int i = 0; i < infocats.size(); i++) {
                            infoCondition.append("fullpathlist like '%").append(infocats.get(i)).append("%'");
                            if (i != (infocats.size() - 1)) {
                                infoCondition.append(" or ");
                            }
                        }
                        infoCondition.append(")");
                        String jsr;
                        // Each query copies the prefix into its own builder, so appending one
                        // field's clause leaves the other queries unchanged.
                        StringBuilder jsrCondition = new StringBuilder(infoCondition);
                        // Matches the key inside the stored structured text as the value of
                        // "destpersonname"; the SQL match only narrows the rows, and the Java
                        // contains check below decides.
                        jsrCondition.append(" and (structeddata like '%\"destpersonname\":\"%").append(handledKey).append("%\"%' escape '/')");
                        List<InfoSnippet> jsrInfoSnippet = TfExplorerProcessor.searchInfoByCondition(jsrCondition.toString());
                        if (jsrInfoSnippet != null && !jsrInfoSnippet.isEmpty()) {
                            Set<String> tempArr = new HashSet<String>();
                            for (InfoSnippet info : jsrInfoSnippet) {
                                // The field is read from the snippet's main structure; null or
                                // blank values are skipped, and the value must contain the
                                // untrimmed key.
                                jsr = (String) info.getMainstruct().get("destpersonname");
                                if (jsr == null || jsr.trim().isEmpty()) {
                                    continue;
                                }
                                if (jsr.contains(key)) {
                                    String infoId = info.getId();
                                    for (TimeFlowISNode node : allNodes) {
                                        // Only nodes whose id equals the snippet id and whose
                                        // categories mark a to-do or memorial day take part.
                                        if (infoId.equals(node.getId()) &&
                                                (TimeFlowUtil.isTodo(node.getCategories()) || TimeFlowUtil.isMemoDay(node.getCategories()))) {
                                            String tfis = node.getTfId();
                                            // tempArr is new for each field stage, so a node
                                            // already listed is enriched once per stage; a node
                                            // not yet listed is appended with the field set.
                                            if (tempIds.contains(tfis)) {
                                                if (!tempArr.contains(tfis)) {
                                                    tempArr.add(tfis);
                                                    for (TimeFlowISNode nd : retVal) {
                                                        if (nd.getTfId().equals(tfis)) {
                                                            nd.setDestpersonname(jsr);
                                                        }
                                                    }
                                                }
                                            } else {
                                                tempIds.add(tfis);
                                                node.setDestpersonname(jsr);
                                                retVal.add(node);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        //联系人
                        String lxr;
                        StringBuilder lxrCondition = new StringBuilder(infoCondition);
                        // The contact-person field is matched the same way, but only to-do nodes
                        // qualify.
                        lxrCondition.append(" and structeddata like '%\"labelpersonname\":\"%").append(handledKey).append("%\"%'")
                                .append(" escape '/' ");
                        List<InfoSnippet> lxrInfoSnippet = TfExplorerProcessor.searchInfoByCondition(lxrCondition.toString());
                        if (lxrInfoSnippet != null && !lxrInfoSnippet.isEmpty()) {
                            Set<String> tempArr = new HashSet<String>();
                            for (InfoSnippet info : lxrInfoSnippet) {
                                lxr = (String) info.getMainstruct().get("labelpersonname");
                                if (lxr == null || lxr.trim().isEmpty()) {
                                    continue;
                                }
                                if (lxr.contains(key)) {
                                    String infoId = info.getId();
                                    for (TimeFlowISNode node : allNodes) {
                                        if (infoId.equals(node.getId()) && TimeFlowUtil.isTodo(node.getCategories())) {
                                            String tfis = node.getTfId();
                                            if (tempIds.contains(tfis)) {
                                                if (!tempArr.contains(tfis)) {
                                                    tempArr.add(tfis);
                                                    for (TimeFlowISNode nd : retVal) {
                                                        if (nd.getTfId().equals(tfis)) {
                                                            nd.setLabelpersonname(lxr);
                                                        }
                                                    }
                                                }
                                            } else {
                                                tempIds.add(tfis);
                                                node.setLabelpersonname(lxr);
                                                retVal.add(node);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        //储蓄人
                        String cjr;
                        StringBuilder cjrCondition = new StringBuilder(infoCondition);
                        // The field from this stage leaves out paths with the insurance category
                        // id and accepts to-do or memorial-day nodes.
                        cjrCondition.append(" and fullpathlist not like '%["+ TimeFlowConstants.Node.Account_BaoXian.getId() +"]%'")
                                .append(" and structeddata like '%\"affipersonal\":\"%")
                                .append(handledKey).append("%\"%'")
                                .append(" escape '/' ");
                        List<InfoSnippet> cjrInfoSnippet = TfExplorerProcessor.searchInfoByCondition(cjrCondition.toString());
                        if (cjrInfoSnippet != null && !cjrInfoSnippet.isEmpty()) {
                            Set<String> tempArr = new HashSet<String>();
                            for (InfoSnippet info : cjrInfoSnippet) {
                                cjr = (String) info.getMainstruct().get("affipersonal");
                                if (cjr == null || cjr.trim().isEmpty()) {
                                    continue;
                                }
                                if (cjr.contains(key)) {
                                    String infoId = info.getId();
                                    for (TimeFlowISNode node : allNodes) {
                                        if (infoId.equals(node.getId()) &&
                                                (TimeFlowUtil.isTodo(node.getCategories()) ||
                                                        TimeFlowUtil.isMemoDay(node.getCategories()))) {
                                            String tfis = node.getTfId();
                                            if (tempIds.contains(tfis)) {
                                                if (!tempArr.contains(tfis)) {
                                                    tempArr.add(tfis);
                                                    for (TimeFlowISNode nd : retVal) {
                                                        if (nd.getTfId().equals(tfis)) {
                                                            nd.setAffipersonal(cjr);
                                                        }
                                                    }
                                                }
                                            } else {
                                                tempIds.add(tfis);
                                                node.setAffipersonal(cjr);
                                                retVal.add(node);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        //备注
                        String bz;
                        StringBuilder bzCondition = new StringBuilder(infoCondition);
                        // The note stage leaves out paths with that bracketed id and, unlike the
                        // other stages, accepts any node that is not a lesson.
                        bzCondition.append(" and fullpathlist not like '%[1583]%'")
                                .append(" and structeddata like '%\"note\":\"%")
                                .append(handledKey).append("%\"%'")
                                .append(" escape '/' ");
                        List<InfoSnippet> bzInfoSnippet = TfExplorerProcessor.searchInfoByCondition(bzCondition.toString());
                        if (bzInfoSnippet != null && !bzInfoSnippet.isEmpty()) {
                            Set<String> tempArr = new HashSet<String>();
                            for (InfoSnippet info : bzInfoSnippet) {
                                bz = (String) info.getMainstruct().get("note");
                                if (bz == null || bz.trim().isEmpty()) {
                                    continue;
                                }
                                if (bz.contains(key)) {
                                    String infoId = info.getId();
                                    for (TimeFlowISNode node : allNodes) {
                                        if (infoId.equals(node.getId()) && !TimeFlowUtil.isLesson(node.getCategories())) {
                                            String tfis = node.getTfId();
                                            if (tempIds.contains(tfis)) {
                                                if (!tempArr.contains(tfis)) {
                                                    tempArr.add(tfis);
                                                    for (TimeFlowISNode nd : retVal) {
                                                        if (nd.getTfId().equals(tfis)) {
                                                            nd.setNote(bz);
                                                        }
                                                    }
                                                }
                                            } else {
                                                tempIds.add(tfis);
                                                node.setNote(bz);
                                                retVal.add(node);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With no key, only the deleted, hidden and type filters apply: nothing is
                    // added to history, and the shared-record and snippet stages do not run.
                    condition.append("deleted = 0 and infodeleted=0 and hidden != 1");
                    if (type >= 0) {
                        if (type == 2) {
                            condition.append(" and type != ").append(1);
                            condition.append(" and type != ").append(3);
                            condition.append(" and type != ").append(5);
                        } else {
                            condition.append(" and type = ").append(type);
                        }
                    }
                    List<TimeCard> results = TimeFlowServiceUtils.searchByCondition(condition.toString());
                    if (results != null && !results.isEmpty()) {
                        retVal.addAll(ViewItemConvertor.convertCardData(results));
                    }
                }
                // retVal is created non-null, so this block always runs; the comparator puts later
                // start dates first.
                if (retVal != null) {
                    Collections.sort(retVal, new Comparator<TimeFlowISNode>() {
                        @Override
                        public int compare(TimeFlowISNode o1, TimeFlowISNode o2) {
                            return o2.getStartDate().compareTo(o1.getStartDate());
                        }
                    });
                    //分组  排序，倒叙
                    searchData.clear();
                    // The sorted nodes are grouped into arrays, and the config comparator then
                    // orders the groups before they replace the old contents.
                    List<TimeFlowISNode[]> newList = TimeFlowListUtil.transferData(retVal,true);
                    Collections.sort(newList,config.getComparator());
                    searchData.addAll(newList);
                }
                //查询完毕事件
                event.setStatus("load end");
                TimeFlowSearchModel.this.fireDataChanged(event);
            }
        }

    }
}
