/*
 * Turns explorer change events into TimeFlow updates by sorting the affected infos into category
 * codes and passing them to the TimeFlowExplorerManager1 singleton. explorerStateChanged drops
 * events whose source prints as "OriTimeFlow", the same tag TimeFlowExplorerAccess attaches to its
 * own writes, and sends every other event to handleExplorerEvent. Event type 11 carries a list
 * that is split into per-category batches. The other types carry one info, and comparing its new
 * and old category picks an add, delete, update, setDelete or restoreDelete call on the manager.
 * Every manager call also gets a sync mode taken from the event's "bysync" flag.
 */
package com.dordenia.app.timeflow.service.toexplorer;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.timeflow.service.core.TimeFlowExplorerManager1;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class TimeFlowExplorerListener1 implements ExplorerListener {

    private Logger logger = OriLog.getLogger(TimeFlowExplorerListener1.class);

    /**
     * 返回该info所属的Type类型
     * 1: 纪念类
     * 2: 有效类
     * 3: 流程类
     * 5: 课程类
     * 0: 非TimeFlow记录
     *
     * @param infocat 信息分类
     * @return 类型
     */
    public int getTimeFlowType(String infocat) {
        // A null category maps to 0, so an update event with no "oldInfocat" counts as coming from
        // outside TimeFlow.
        if (infocat == null) {
            return 0;
        }
        // The order of checks sets precedence (lesson, then process, then memorial, then valid),
        // so a category that passes several checks gets only the first code. For example, one
        // passing both the process and memorial checks returns 3.
        boolean isLesson = TimeFlowUtil.checkLesson(infocat);
        if (isLesson) {
            return 5;
        }
        boolean isProcess = TimeFlowUtil.checkProcessType(infocat) && !isLesson;
        if (isProcess) {
            return 3;
        }
        // Categories containing "1580" never count as memorial here and fall through to the valid
        // check.
        boolean isMemorial = TimeFlowUtil.checkMemorialType(infocat) && !infocat.contains("1580");
        if (isMemorial) {
            return 1;
        }
        boolean isValid = TimeFlowUtil.checkValidType(infocat);
        if (isValid) {
            return 2;
        }
        return 0;
    }


    public void explorerStateChanged(ExplorerEvent event) {
        Object source = event.getSource();
        if (source != null && source.toString().equals("OriTimeFlow")) {
            return;
        }
        handleExplorerEvent(event);
    }

    private void handleExplorerEvent(ExplorerEvent event) {
        try {
            HashMap<String, Object> params = event.getParams();
            Object bySync = params.get("bysync");
            // A Boolean true gives sync mode 2 and an absent or false value gives 0. A non-Boolean
            // value throws ClassCastException, which the outer catch logs.
            int byInfoSync = (bySync != null && (Boolean) bySync) ? 2 : 0;
            if (event.getEventType() == 11) {
                List<InfoSnippet> infos = (List<InfoSnippet>) params.get("infos");
                if (infos != null && !infos.isEmpty()) {
                    List<InfoSnippet> processList = new ArrayList<InfoSnippet>();
                    List<InfoSnippet> memorialList = new ArrayList<InfoSnippet>();
                    List<InfoSnippet> validList = new ArrayList<InfoSnippet>();
                    List<InfoSnippet> lessonList = new ArrayList<InfoSnippet>();
                    for (InfoSnippet infoSnippet : infos) {
                        // An exception anywhere in this loop (for example a null mainstruct)
                        // abandons the whole batch before any manager call, because nothing is
                        // sent until the loop ends.
                        String infocat = (String) infoSnippet.getMainstruct().get("infocat");
                        if (infocat == null || infocat.trim().isEmpty()) {
                            continue;
                        }
                        // Unlike getTimeFlowType, these flags are independent and the memorial and
                        // valid tests use TimeFlowBusUtils. One info can therefore land in several
                        // lists, for example both memorial and valid, and is then sent once for
                        // each type.
                        boolean isLesson = TimeFlowUtil.checkLesson(infocat);
                        boolean isProcess = TimeFlowUtil.checkProcessType(infocat) && !isLesson;
                        boolean isMemorial = TimeFlowBusUtils.isMemorialInfo(infocat) && !infocat.contains("1580");
                        boolean isValid = TimeFlowBusUtils.isValidInfo(infocat);
                        if (isProcess) {
                            processList.add(infoSnippet);
                        }
                        if (isMemorial) {
                            memorialList.add(infoSnippet);
                        }
                        if (isValid) {
                            validList.add(infoSnippet);
                        }
                        if (isLesson) {
                            lessonList.add(infoSnippet);
                        }
                    }
                    // Each non-empty list goes in one call with its type code, in the order
                    // process, memorial, valid, lesson, and with a null record time.
                    if (!processList.isEmpty()) {
                        TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(processList, 3, byInfoSync, null);
                    }
                    if (!memorialList.isEmpty()) {
                        TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(memorialList, 1, byInfoSync, null);
                    }
                    if (!validList.isEmpty()) {
                        TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(validList, 2, byInfoSync, null);
                    }
                    if (!lessonList.isEmpty()) {
                        TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(lessonList, 5, byInfoSync, null);
                    }
                }
            } else {
                InfoSnippet info = (InfoSnippet) params.get("info");
                if (info != null) {
                    Date recordTime = (Date) params.get("recordtime");
                    // With no "recordtime" in the params, the info's modify date stands in as the
                    // time of the change.
                    if (recordTime == null) {
                        recordTime = info.getModifyDate();
                    }
                    // The single-info path reads the categories from the event params, not from
                    // the info's mainstruct as the batch path does.
                    String infocat = (String) params.get("infocat");
                    String oldInfocat = (String) params.get("oldInfocat");
                    int type = this.getTimeFlowType(infocat);
                    int oldType = this.getTimeFlowType(oldInfocat);
                    if (type == 0 && oldType == 0) {
                        return;
                    }

                    if (event.getEventType() == 0) {
                        TimeFlowExplorerManager1.getInstance().addInfoFromExplorer(info, type, byInfoSync, recordTime);
                    } else if (event.getEventType() == 1) {
                        // For an update, the new category becoming 0 deletes the entry and the old
                        // one being 0 adds it. A change between two TimeFlow types deletes, then
                        // re-adds, so the entry under the old type is gone first. For example, old
                        // 1 and new 2 gives a delete followed by an add with type 2. The same type
                        // on both sides gives an in-place update.
                        if (type == 0) {
                            TimeFlowExplorerManager1.getInstance().deleteInfoFromExplorer(info, byInfoSync, recordTime);
                        } else if (oldType == 0) {
                            TimeFlowExplorerManager1.getInstance().addInfoFromExplorer(info, type, byInfoSync, recordTime);
                        } else if (type != oldType) { //先删、再加
                            TimeFlowExplorerManager1.getInstance().deleteInfoFromExplorer(info, byInfoSync, recordTime);
                            TimeFlowExplorerManager1.getInstance().addInfoFromExplorer(info, type, byInfoSync, recordTime);
                        } else if (type == oldType) {
                            TimeFlowExplorerManager1.getInstance().updateInfoFromExplorer(info, type, byInfoSync, recordTime);
                        }
                    } else if (event.getEventType() == 2) {
                        TimeFlowExplorerManager1.getInstance().setDeleteFromExplorer(info, byInfoSync, recordTime);
                    } else if (event.getEventType() == 21) {
                        TimeFlowExplorerManager1.getInstance().deleteInfoFromExplorer(info, byInfoSync, recordTime);
                    } else if (event.getEventType() == 22) {
                        TimeFlowExplorerManager1.getInstance().restoreDeleteFromExplorer(info, byInfoSync, recordTime);
                    }
                }
            }
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

}
