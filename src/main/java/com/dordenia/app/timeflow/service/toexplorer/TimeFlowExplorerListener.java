/*
 * Receives explorer events on the caller's thread, queues them and processes them one at a time on
 * a single worker thread started by the constructor. explorerStateChanged appends to eventList and
 * notifies waitLock; handleExplorerEvent drains the list in arrival order, sorts each snippet by
 * its infocat into process (3), memorial (1) and valid (2) kinds, and passes them to
 * TimeFlowExplorerManager. stop ends the worker loop.
 */
package com.dordenia.app.timeflow.service.toexplorer;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.timeflow.data.entity.TimeFlowInfo;
import com.dordenia.app.timeflow.service.core.TimeFlowExplorerManager;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class TimeFlowExplorerListener implements ExplorerListener {
	private Logger logger = OriLog
			.getLogger(TimeFlowExplorerListener.class);
	/**
	 * The event being processed stays at index 0 until it finishes, so the contains check in
	 * explorerStateChanged also rejects a copy of it.
	 */
	private CopyOnWriteArrayList<ExplorerEvent> eventList = new CopyOnWriteArrayList<ExplorerEvent>();
	private final Object waitLock = new Object();
	private Thread handleThread;
	private volatile boolean loop = true;

	public TimeFlowExplorerListener() {
		handleThread = new Thread(new Runnable() {
			@Override
			public void run() {
				handleExplorerEvent();
			}
		});
		handleThread.setName("TimeFlowExplorerListenerThread");
		handleThread.start();
	}

	private void handleExplorerEvent() {
		while (loop) {
			try {
				// The emptiness check and the wait share waitLock with the notify in
				// explorerStateChanged, so a notify cannot fall between the check and the wait and
				// be lost.
				synchronized (waitLock) {
					if (eventList.isEmpty()) {
						waitLock.wait();
					}
				}
				while (!eventList.isEmpty()) {
					ExplorerEvent event = eventList.get(0);
					try {
						HashMap<String, Object> params = event.getParams();
						// 2 when the event carries bysync true, otherwise 0; it is passed through
						// to every manager call.
						int byInfoSync = 0;
						Object bs = params.get("bysync");
						if (bs != null && (Boolean) bs) {
							byInfoSync = 2;
						}
						Date recordTime = null;
						if(params.get("recordtime") != null){
							recordTime = (Date) params.get("recordtime");
						}
						// events raised by this module itself are ignored
						if((event.getSource() != null)
								&& event.getSource().toString().equals("OriTimeFlow")){
							continue;
						}
						// Type 11 carries a list under "infos" and goes to the batch calls; other
						// types carry one snippet under "info".
						if (event.getEventType() == 11){
							List<InfoSnippet> infos = (List<InfoSnippet>) params.get("infos");
							if(infos == null || infos.isEmpty()){
								continue;
							}
							List<InfoSnippet> processList = new ArrayList<InfoSnippet>();
							List<InfoSnippet> memorialList = new ArrayList<InfoSnippet>();
							List<InfoSnippet> validList = new ArrayList<InfoSnippet>();
							for (InfoSnippet infoSnippet:infos) {
								String infocat = (String) infoSnippet
										.getMainstruct().get("infocat");
								if (infocat == null || infocat.trim().isEmpty()) {
									continue;
								}
								// The kinds are not exclusive: a snippet matching several tests is
								// sent once per kind, and an infocat containing "1580" is never
								// treated as memorial.
								boolean isProcess = TimeFlowBusUtils.isProcessInfo(infocat);
								boolean isMemorial = TimeFlowBusUtils
										.isMemorialInfo(infocat)
										&& !infocat.contains("1580");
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
							}
							if(!processList.isEmpty()){
								TimeFlowExplorerManager.getInstance().
								batchAddInfoFromExplorer(processList,
										3,
										byInfoSync,recordTime);
							}
							if(!memorialList.isEmpty()){
								TimeFlowExplorerManager.getInstance().
								batchAddInfoFromExplorer(memorialList,
										1,
										byInfoSync,recordTime);
							}
							if(!validList.isEmpty()){
								TimeFlowExplorerManager.getInstance().
								batchAddInfoFromExplorer(validList, 
										2,
										byInfoSync,recordTime);
							}
						}else{
							// A single event with no "info" throws. It is logged below and the
							// event is dropped.
							InfoSnippet info = (InfoSnippet) params.get("info");
							String infocat = (String) info.getMainstruct().get("infocat");
							if (infocat == null || infocat.trim().isEmpty()) {
								continue;
							}
							boolean isProcess = TimeFlowBusUtils.isProcessInfo(infocat);
							boolean isMemorial = TimeFlowBusUtils
									.isMemorialInfo(infocat)
									&& !infocat.contains("1580");
							boolean isValid = TimeFlowBusUtils.isValidInfo(infocat);
							if(isProcess){
								handleInfoFromExplorer(info,event.getEventType(), 
										3,
										byInfoSync,recordTime);
							}
							if(isMemorial){
								handleInfoFromExplorer(info,event.getEventType(),
										1,
										byInfoSync,recordTime);
							}
							if(isValid){
								handleInfoFromExplorer(info,event.getEventType(),
										2,
										byInfoSync,recordTime);
							}
						}
					} catch (Exception ex) {
						logger.error(ex);
					} finally {
						// Runs on continue and on error too, so a skipped or failing event is
						// still removed and cannot block the queue.
						eventList.remove(0);
					}
				}
			} catch (Throwable ex) {
				// Also catches the InterruptedException raised by stop during the wait, after
				// which the loop condition is rechecked and the thread ends.
				logger.error(ex);
			}
		}
	}

	/**
	 * eventType 0 adds, 1 updates and 2 deletes; any other type does nothing. The delete call
	 * takes no kind, so a snippet of several kinds is deleted once per kind.
	 */
	public static void handleInfoFromExplorer(InfoSnippet infoSnippet,
			int eventType, int type, int byInfoSync, Date recordTime) {
		TimeFlowInfo info = new TimeFlowInfo();
		info.setInfoSnippet(infoSnippet);
		if (eventType == 0) {
			TimeFlowExplorerManager.getInstance().addInfoFromExplorer(
					infoSnippet, type, byInfoSync, recordTime);
		} else if (eventType == 1) {
			TimeFlowExplorerManager.getInstance().updateInfoFromExplorer(
					infoSnippet, type, byInfoSync, recordTime);
		} else if (eventType == 2) {
			TimeFlowExplorerManager.getInstance().deleteInfoFromExplorer(
					infoSnippet, byInfoSync, recordTime);
		}
	}

	public void stop() {
		loop = false;
		// The interrupt wakes a waiting worker; a worker that is mid-drain keeps going until the
		// queue is empty before it sees loop false.
		handleThread.interrupt();
	}

	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		// Duplicates are found by equals and logged rather than queued.
		if (!eventList.contains(ee)) {
			eventList.add(ee);
			synchronized (waitLock) {
				waitLock.notify();
			}
		} else {
			logger.error("event has been added");
		}
	}
}
