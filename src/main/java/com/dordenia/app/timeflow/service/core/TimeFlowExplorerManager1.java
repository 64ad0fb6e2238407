/*
 * Receives Explorer callbacks for deleting, recycling, restoring, updating, adding and batch
 * adding items. Each one is forwarded to TimeFlowBusiness1, and then TimeFlowEvents go out through
 * TimeFlowListenerManager. The event id depends on the rule type and, for rule 3 and deletes, on
 * whether the snippet's path is a to-do. The first getInstance call registers
 * TimeFlowExplorerListener1 with the Explorer access.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.service.biz.TimeFlowBusiness1;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerListener1;
import com.dordenia.app.timeflow.service.util.TFBizUtil;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 时流挂载在Explorer上的信息管理器；
 * 由Explorer的入口触发时流入口
 */
public class TimeFlowExplorerManager1 {

    private static final Logger logger = OriLog.getLogger(TimeFlowExplorerManager1.class.getName());

    //单例对象
    private static TimeFlowExplorerManager1 instance = null;

    /**
     * 构造函数
     */
    private TimeFlowExplorerManager1() {
        TimeFlowExplorerAccess access = TimeFlowExplorerAccess.getInstance();
        access.addExplorerListener(new TimeFlowExplorerListener1());
    }

    /**
     * 单例
     *
     * @return 单例对象
     */
    public static synchronized TimeFlowExplorerManager1 getInstance() {
        if (instance == null) {
            instance = new TimeFlowExplorerManager1();
        }

        return instance;
    }

    /**
     * 接收explorer删除的数据
     *
     * @param infoSnippet 待删除的信息
     * @return 是否成功
     */
    public boolean deleteInfoFromExplorer(InfoSnippet infoSnippet, int byInfoSync, Date recordTime) {
        boolean ret = TimeFlowBusiness1.getInstance().deleteInfo(infoSnippet.getId(), byInfoSync, recordTime);

        boolean isTodo = TimeFlowUtil.isTodo(infoSnippet.getFullpathList());
        // A to-do snippet fires 90 and any other fires 9. The event goes out whatever deleteInfo
        // returned.
        int eventId = isTodo ? 90 :
                9;

        TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(eventId, infoSnippet.getId()));

        return ret;
    }




    /**
     * 删除explorer的数据发生移除回收站
     *
     * @param infoSnippet 待删除的信息
     * @param byInfoSync  是否是同步引起的操作
     * @return 是否成功
     */
    public boolean setDeleteFromExplorer(InfoSnippet infoSnippet, int byInfoSync, Date recordTime) {
        // Passes true to mark the card deleted. Unlike deleteInfoFromExplorer, no event is fired
        // here.
        return TimeFlowBusiness1.getInstance().setCardInfoDeleted(infoSnippet.getId(), true, byInfoSync, recordTime, true);
    }


    /**
     * 从回收站中恢复
     *
     * @param infoSnippet 需要恢复的数据
     * @return 是否成功
     */
    public boolean restoreDeleteFromExplorer(InfoSnippet infoSnippet, int byInfoSync, Date recordTime) {
        // Passing false clears the deleted mark; the result of that call is what this method
        // returns.
        boolean ret = TimeFlowBusiness1.getInstance().setCardInfoDeleted(infoSnippet.getId(), false, byInfoSync, recordTime, true);

        if (TimeFlowUtil.isTodo(infoSnippet.getFullpathList()) || TimeFlowUtil.isMemoDay(infoSnippet.getFullpathList())) {
            String subjectId = TimeFlowBusUtils.getSubjectIdByInfoSnippet(infoSnippet);
            List<String> subjectIds = new ArrayList<>();
            if (subjectId != null) {
                subjectIds.add(subjectId);
            }
        }

        return ret;
    }


    /**
     * explorer过来的更新信息
     */
    public boolean updateInfoFromExplorer(InfoSnippet infoSnippet, List<Integer> ruleTypes, int byInfoSync, Date recordTime) {
        // ret is overwritten on each rule, so only the last handled rule decides the result; for
        // rules [3, 1] it is updateMemorialInfo's result.
        boolean ret = false;

        TimeInfo info = new TimeInfo();
        info.setInfoSnippet(infoSnippet);


        // eventType carries over between iterations. An unmatched rule fires the previous event
        // again, so rules [2, 9] fire 4 twice; a first unmatched rule fires 0.
        int eventType = 0;
        for (Integer rule : ruleTypes) {
            // Comparing an Integer element with an int unboxes it, so a null entry in ruleTypes
            // throws NullPointerException.
            if (rule == 3) {
                ret = TimeFlowBusiness1.getInstance().updateProcessInfo(info, byInfoSync, recordTime);
                if (TimeFlowUtil.isTodo(infoSnippet.getFullpathList())) {
                    eventType = 70;
                } else {
                    eventType = 7;
                }
            } else if (rule == 1) {
                ret = TimeFlowBusiness1.getInstance().updateMemorialInfo(info, byInfoSync, recordTime);
                eventType = 1;
            } else if (rule == 2) {
                ret = TimeFlowBusiness1.getInstance().updateValidInfo(info);
                eventType = 4;
            } else if (rule == 4) {
                ret = TimeFlowBusiness1.getInstance().updateTimeTable(info, byInfoSync, recordTime);
                eventType = 11;
            } else if (rule == 5) {
                ret = TimeFlowBusiness1.getInstance().updateInsuranceInfo(info, byInfoSync, recordTime);
                eventType = 16;
            }

            // One event is fired per rule, after that rule's update, whatever the update returned.
            TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(eventType, infoSnippet.getId()));
        }

        return ret;
    }

    /**
     * explorer通知添加通知
     */
    public boolean addInfoFromExplorer(InfoSnippet infoSnippet, List<Integer> ruleTypes, int byInfoSync, Date recordTime) {
        boolean ret = false;

        TimeInfo info = new TimeInfo();
        info.setInfoSnippet(infoSnippet);

        int eventType = 0;
        for (Integer rule : ruleTypes) {
            if (rule == 3) {
                // IDs are unified only for rules 3 and 1, before the add. The update path does not
                // do this.
                TFBizUtil.unifyBothID(info);
                ret = TimeFlowBusiness1.getInstance().addProcessInfo(info, byInfoSync, recordTime);
                if (TimeFlowUtil.isTodo(infoSnippet.getFullpathList())) {
                    eventType = 60;
                } else {
                    eventType = 6;
                }
            } else if (rule == 1) {
                TFBizUtil.unifyBothID(info);
                ret = TimeFlowBusiness1.getInstance().addMemorialInfo(info, byInfoSync, recordTime);
                // Rule 1 fires 0, which is the same id that an unmatched first rule fires.
                eventType = 0;
            } else if (rule == 2) {
                ret = TimeFlowBusiness1.getInstance().addValidInfo(info);
                eventType = 3;
            } else if (rule == 4) {
                ret = TimeFlowBusiness1.getInstance().addTimeTable(info, byInfoSync, recordTime);
                eventType = 10;
            } else if (rule == 5) {
                ret = TimeFlowBusiness1.getInstance().addInsuranceInfo(info, byInfoSync, recordTime);
                eventType = 15;
            }
            TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(eventType, infoSnippet.getId()));
        }
        return ret;
    }


    /**
     * 批量插入Explorer传过来的数据源
     *
     * @param infos 信息源
     * @return 是否成功
     */
    public boolean batchAddInfoFromExplorer(List<InfoSnippet> infos, int rule, int byInfoSync, Date recordTime) {
        // rule is a single value, so at most one of the independent ifs below matches.
        boolean ret = false;

        int eventType = 0;
        List<TimeInfo> timeInfos = new ArrayList<>();
        for (InfoSnippet info : infos) {
            TimeInfo timeInfo = new TimeInfo();
            timeInfo.setInfoSnippet(info);
            timeInfos.add(timeInfo);
        }

        if (rule == 3) {
            ret = TimeFlowBusiness1.getInstance().batchAddProcessInfo(timeInfos, byInfoSync, recordTime);

            // Only the first snippet's path decides the event id; an empty list falls through to
            // 6.
            if (!infos.isEmpty() && TimeFlowUtil.isTodo(infos.get(0).getFullpathList())) {
                eventType = 60;
            } else {
                eventType = 6;
            }
        }
        if (rule == 1) {
            ret = TimeFlowBusiness1.getInstance().batchAddMemorialInfo(timeInfos, byInfoSync, recordTime);
            eventType = 0;
        }
        if (rule == 2) {
            ret = TimeFlowBusiness1.getInstance().batchAddValidInfo(timeInfos);
            eventType = 3;
        }
        if (rule == 4) {
            // Rule 4 goes to batchAddLessonInfo.
            ret = TimeFlowBusiness1.getInstance().batchAddLessonInfo(timeInfos, byInfoSync, recordTime);
            eventType = 10;
        }
        if (rule == 5) {
            ret = TimeFlowBusiness1.getInstance().batchAddInsuranceInfo(timeInfos, byInfoSync, recordTime);
            eventType = 15;
        }
        // One event with a null id covers the whole batch, and it fires even when no rule matched,
        // with eventType 0.
        TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(eventType, null));

        return ret;
    }



    /**
     * Recomputes all perc nodes, passing true for each of the three flags, then fires event 14
     * with no id.
     */
    public void changePercnode() {
        TimePercNodeManager.getInstance().getTotalPercNodes(true,true,true);
        TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(14, null));
    }

}
