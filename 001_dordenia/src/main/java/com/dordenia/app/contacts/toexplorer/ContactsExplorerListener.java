/*
 * Receives explorer change events on the caller's thread and processes them one at a time on a
 * worker thread that the constructor starts. explorerStateChanged queues an event unless an equal
 * one is already queued, then wakes the worker through waitLock. The worker drains the queue in
 * arrival order and skips events whose source is "OriContacts". It applies each remaining info
 * snippet as a vcard or contact add, update or delete in Contacts2ExplorerManager. stop() ends the
 * loop.
 */
package com.dordenia.app.contacts.toexplorer;

import com.dordenia.app.contacts.core.Contacts2ExplorerManager;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class ContactsExplorerListener implements ExplorerListener {
	private Logger logger = OriLog.getLogger(ContactsExplorerListener.class);
	/**
	 * The copy-on-write list lets the producer add while the worker reads. Only the worker
	 * removes, so index 0 is always the event being handled.
	 */
	private CopyOnWriteArrayList<ExplorerEvent> eventList = new CopyOnWriteArrayList<ExplorerEvent>();
	private Object waitLock = new Object();
	private Thread handleThread;
	private volatile boolean loop = true;
	public ContactsExplorerListener(){
		//启动线程处理事件
		handleThread = new Thread(new Runnable(){
			public void run() {
				handleExplorerEvent();
			}});
		handleThread.setName("ContactsExplorerListenerThread");
		handleThread.start();
	}
	
	private void handleExplorerEvent(){
		while(loop){
			try{
				// The empty check and wait share the lock, and notify needs the same lock, so an
				// event added after the check still wakes the worker.
				synchronized (waitLock) {
					if(eventList.isEmpty()){
						waitLock.wait();
					}
				}
				while(!eventList.isEmpty()){
					ExplorerEvent event = eventList.get(0);
					// Skips the tag ContactsExplorerAccess puts on its own writes, so changes made
					// by the contacts module are not applied back to it.
					if(event.getSource().toString().equals("OriContacts")){
						eventList.remove(0);
						continue;
					}
					try {
						HashMap<String, Object> params = event.getParams();
						String infocat = params.get("infocat").toString();
						// "1580" is checked first, so an infocat containing both codes takes the
						// vcard branch. Any other infocat is dropped.
						if(infocat.contains("1580")){
							//名片类型的数据
							// 事件类型: 0 新增, 1 修改, 2 删除
							if(event.getEventType() == 0){
								Contacts2ExplorerManager.getInstance().addVcardFromInfo((InfoSnippet) params.get("info"));
							}
							if(event.getEventType() == 1){
								Contacts2ExplorerManager.getInstance().updateVcardFromInfo((InfoSnippet) params.get("info"));
							}
							if(event.getEventType() == 2){
								Boolean istruedel=(Boolean) params.get("istruedel");
								Contacts2ExplorerManager.getInstance().deleteVcardFromInfo((InfoSnippet) params.get("info"),istruedel);
							}
						} else if(infocat.contains("2002")){
							//联系人类型的数据
							if(event.getEventType() == 0){
								Contacts2ExplorerManager.getInstance().addContactFromInfo((InfoSnippet) params.get("info"));
							}
							if(event.getEventType() == 1){
								Contacts2ExplorerManager.getInstance().updateContactFromInfo((InfoSnippet) params.get("info"));
							}
							if(event.getEventType() == 2){
								Boolean istruedel=(Boolean) params.get("istruedel");
								Contacts2ExplorerManager.getInstance().deleteContactFromInfo((InfoSnippet) params.get("info"),istruedel);
							}
						}
					} catch (Exception e) {
						logger.error("handle explorer event failed", e);
					}
					// The event is removed only after handling, so contains() still rejects an
					// equal event meanwhile. A failed event is dropped, not retried.
					eventList.remove(0);
				}
			}catch(Throwable ex){
				logger.error(ex);
			}
		}
	}
	
	public void stop(){
		loop = false;
		handleThread.interrupt();
	}
	
	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		if(!eventList.contains(ee)){
			eventList.add(ee);
			synchronized (waitLock) {
				waitLock.notify();
			}
		}else{
			logger.error("event has been added");
		}
	}

}
