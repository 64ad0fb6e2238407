/*
 * Turns info-store change events into time-flow add, update and delete calls on a background
 * thread. explorerStateChanged appends each new event to a shared list and notifies a lock. The
 * constructor's thread waits on that lock while the list is empty, then drains the list from the
 * head. Events whose source reads "OriTimeFlow" are discarded. Batch inserts (type 11) are split
 * into per-category lists, while single add, update and delete events are classified by their new
 * and old infocat. Any event that fails is logged and dropped. stop() ends the loop.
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
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * 监听信息库/信息碎片操作的监听器
 * 限制了只对tf感兴趣的infocat发生的变更进行处理.
 */
public class TimeFlowExplorerListener1 implements ExplorerListener {
    private Logger logger = OriLog.getLogger(TimeFlowExplorerListener1.class);

    /**
     * The list is shared between callers and the handler thread, with the head at index 0. The
     * handler removes an event only after handling it, so the event being processed still counts
     * for the duplicate check in explorerStateChanged.
     */
    private CopyOnWriteArrayList<ExplorerEvent> eventList = new CopyOnWriteArrayList<ExplorerEvent>();
    /**
     * Used only as the monitor for wait and notify between the two sides.
     */
    private final Object waitLock = new Object();
    private Thread handleThread;
    /**
     * Volatile, so a stop() from another thread is seen by the handler loop.
     */
    private volatile boolean loop = true;

    /**
     * Each instance starts its own handler thread at once, and the thread runs until stop().
     */
    public TimeFlowExplorerListener1() {
        handleThread = new Thread(new Runnable() {
            @Override
            public void run() {
                handleExplorerEvent();
            }
        });
        handleThread.setName("TimeFlowExplorerListenerThread");
        handleThread.start();
    }

    private void handleExplorerEvent(){
        while (loop) {
            try {
                // Sleeps only while the list is empty, until explorerStateChanged notifies or
                // stop() interrupts. The interrupt's exception reaches the outer catch, and then
                // the loop re-checks its flag.
                synchronized (waitLock) {
                    if (eventList.isEmpty()) {
                        waitLock.wait();
                    }
                }

                while (!eventList.isEmpty()) {
                    ExplorerEvent event = eventList.get(0);
                    Object source = event.getSource();
                    if(source != null && source.toString().equals("OriTimeFlow")){
                        //如果是tf发起的事件
                        eventList.remove(0);
                        continue;
                    }
                    try {
                        HashMap<String, Object> params = event.getParams();
                        Object bs = params.get("bysync");
                        // Becomes 2 when the bysync parameter is Boolean true, and 0 when it is
                        // absent or false. A non-Boolean value fails the cast, and the event is
                        // dropped by the catch below.
                        int byInfoSync = bs != null && (boolean) bs ? 2 : 0;

                        //11: 批量插入
                        if(event.getEventType() == 11){
                            List<InfoSnippet> infos = (List<InfoSnippet>)params.get("infos");
                            if(infos == null || infos.isEmpty()){
                                eventList.remove(0);
                                continue;
                            }
                            List<InfoSnippet> processList = new ArrayList<>();
                            List<InfoSnippet> memorialList = new ArrayList<>();
                            List<InfoSnippet> validList = new ArrayList<>();
                            List<InfoSnippet> lessonList = new ArrayList<>();//课表
                            for(InfoSnippet infoSnippet : infos){
                                String infocat = (String)infoSnippet.getMainstruct().get("infocat");
                                // Snippets with a null or blank infocat are left out of every
                                // list.
                                if(infocat == null || infocat.trim().isEmpty()){
                                    continue;
                                }
                                //一个info可能是多重type
                                boolean isLesson = TimeFlowUtil.checkLesson(infocat);
                                // Lesson snippets are kept out of the process list. Memorial
                                // snippets whose infocat contains "1580" are left out. Valid is
                                // checked on its own. One snippet can enter several lists; for
                                // example, one that passes both the memorial and the valid checks
                                // is added by both batches. These memorial and valid checks use
                                // TimeFlowBusUtils, while getTimeFlowType uses TimeFlowUtil.
                                boolean isProcess = TimeFlowUtil.checkProcessType(infocat) && !isLesson;
                                boolean isMemorial = TimeFlowBusUtils.isMemorialInfo(infocat) && !infocat.contains("1580");
                                boolean isValid = TimeFlowBusUtils.isValidInfo(infocat);
                                if(isProcess){
                                    processList.add(infoSnippet);
                                }
                                if(isMemorial){
                                    memorialList.add(infoSnippet);
                                }
                                if(isValid){
                                    validList.add(infoSnippet);
                                }
                                if(isLesson){
                                    lessonList.add(infoSnippet);
                                }
                            }
                            if(!processList.isEmpty()) {
                                // Passes the category codes 3, 1, 2 and 5, with the record time
                                // left null.
                                TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(processList, 3, byInfoSync, null);
                            }
                            if(!memorialList.isEmpty()){
                                TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(memorialList, 1, byInfoSync, null);
                            }
                            if(!validList.isEmpty()){
                                TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(validList, 2, byInfoSync,null);
                            }
                            if(!lessonList.isEmpty()){
                                TimeFlowExplorerManager1.getInstance().batchAddInfoFromExplorer(lessonList, 5, byInfoSync,null);
                            }
                        }else {
                            Date recordTime = (Date) params.get("recordtime");
                            InfoSnippet info = (InfoSnippet) params.get("info");
                            if (recordTime == null) {
                                // Falls back to the snippet's modify date. If info is null here,
                                // the exception drops the event through the catch below.
                                recordTime = info.getModifyDate();
                            }
                            String infocat = (String) params.get("infocat");
                            String oldInfocat = (String) params.get("oldInfocat");
                            // Each event is given a single type by priority, and the update
                            // branches below compare the new type against the old one.
                            int type = getTimeFlowType(infocat);
                            int oldType = getTimeFlowType(oldInfocat);
                            if (type == 0 && oldType == 0) {
                                eventList.remove(0);
                                continue;//如果两个都不是TF感兴趣的类型，则忽略事件
                            }

                            //0: 新增, 1: 更新, 2: 删除
                            if (event.getEventType() == 0) {
                                TimeFlowExplorerManager1.getInstance().addInfoFromExplorer(info, type, byInfoSync, recordTime);
                            } else if (event.getEventType() == 1) {
                                //符合tf类型的info发生更新事件后，需要有四种情况需要处理，即：
                                if (type == 0) {//(1)更新后的类型不符合TF（意味着需要从附表中将其删除）
                                    TimeFlowExplorerManager1.getInstance().deleteInfoFromExplorer(info, byInfoSync, recordTime);
                                } else if (oldType == 0) {//（2）更新前类型不符合TF(意味着需要在附表中增加这条记录)
                                    TimeFlowExplorerManager1.getInstance().addInfoFromExplorer(info, type, byInfoSync, recordTime);
                                } else if (type != oldType) {//(3)更新后的类型和更新前的类型不一致（意味着需要将原来的类型删除后再在新类型上插入这条记录）
                                    // The old category row is removed before the new one is added.
                                    TimeFlowExplorerManager1.getInstance().deleteInfoFromExplorer(info, byInfoSync, recordTime);
                                    TimeFlowExplorerManager1.getInstance().addInfoFromExplorer(info, type, byInfoSync, recordTime);
                                } else if (type == oldType) {//(4)更新后和更新前都是符合TF的类型，只需更新即可
                                    TimeFlowExplorerManager1.getInstance().updateInfoFromExplorer(info, type, byInfoSync, recordTime);
                                }
                            } else if (event.getEventType() == 2) {
                                TimeFlowExplorerManager1.getInstance().deleteInfoFromExplorer(info, byInfoSync, recordTime);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while handling is logged and the event is dropped.
                        logger.error("handle explorer event failed", e);
                        // Without this removal, the failing event would stay at the head and be
                        // re-read on every pass.
                        eventList.remove(0);
                        continue;
                    }

                    // On success, the event is removed only after its handling finishes.
                    eventList.remove(0);
                }
            } catch (Throwable ex) {
                // Catches anything outside the per-event handling, including an interrupt while
                // waiting. It logs and lets the outer loop check loop again.
                logger.error(ex);
            }
        }
    }

    /**
     * Checks in priority order and returns the first match: 5 lesson, 3 process, 1 memorial
     * (unless the infocat contains "1580"), 2 valid. Null or no match returns 0. For example, an
     * infocat that passes both the lesson and the process checks returns 5.
     */
    public int getTimeFlowType(String infocat){
        if(infocat != null){
            //一个info可能是多重type
            boolean isLesson = TimeFlowUtil.checkLesson(infocat);
            if(isLesson){
                return 5;
            }
            boolean isProcess = TimeFlowUtil.checkProcessType(infocat) && !isLesson;
            if(isProcess){
                return 3;
            }
            boolean isMemorial = TimeFlowUtil.checkMemorialType(infocat) && !infocat.contains("1580");
            if(isMemorial){
                return 1;
            }
            boolean isValid = TimeFlowUtil.checkValidType(infocat);
            if(isValid){
                return 2;
            }
        }
        return 0;
    }

    /**
     * Clears the flag before interrupting, so the woken thread leaves the loop. Events still in
     * the list are not handled.
     */
    public void stop(){
        loop = false;
        handleThread.interrupt();
    }

    @Override
    public void explorerStateChanged(ExplorerEvent ee) {
        // An event equal to one still queued, including the one being handled, is rejected and
        // logged. Otherwise it is appended and the handler is woken.
        if(!eventList.contains(ee)) {
            eventList.add(ee);
            synchronized (waitLock) {
                waitLock.notify();
            }
        }else{
            logger.error("event has been added");
        }
    }
}
