/*
 * Collects unread enable events from storage and hands them to listeners on one background thread.
 * startQueryEnableEvent rebuilds buffersUndoned from the unread list, keyed by sno. It copies
 * entries whose key is not in buffersDispatched into buffersDispatching, drops repeats per infoid,
 * and then starts or wakes the dispatcher. The dispatcher thread is created on the first start
 * call; later calls wake it through notify on buffersDispatching, the same monitor it waits on
 * while the map is empty. Keys found in buffersDispatched, which is exposed through its getter,
 * are skipped by both the query and the dispatch loops.
 */
package com.dordenia.app.explorer.pips;

import com.dordenia.app.explorer.business.ExplorerEnableManager;
import com.dordenia.app.explorer.business.ExplorerListenerManager;
import com.dordenia.app.explorer.event.ExplorerEnableEvent;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

public class ExplorerEnableEngine {
	private Logger log = OriLog.getLogger(ExplorerEnableEngine.class);
	private static ExplorerEnableEngine ince;
	
	/**
	 * Null until the first startDispatchEnableEvent call, which is how that method decides between
	 * starting the thread and notifying it.
	 */
	private EnableEventDispatchEngine engineDispatchEnableEvent;
	
	/**
	 * Holds the last unread list loaded from storage; it is cleared and refilled on each query
	 * that returns events.
	 */
	private volatile ConcurrentHashMap<String,JSONObject> buffersUndoned=new ConcurrentHashMap<String,JSONObject>();
	private volatile ConcurrentLinkedQueue<String> buffersDispatched;
	/**
	 * Events waiting for the dispatcher; its monitor is also the wait/notify lock shared with
	 * EnableEventDispatchEngine.
	 */
	private volatile ConcurrentHashMap<String,JSONObject> buffersDispatching=new ConcurrentHashMap<String,JSONObject>();
	
	public static synchronized ExplorerEnableEngine getInstance()
	{
		if(ince==null)
		{
			ince=new ExplorerEnableEngine();
		}
		return ince;
	}
	
	private ExplorerEnableEngine()
	{
		buffersDispatched=new ConcurrentLinkedQueue<String>();
	}

	public synchronized void startQueryEnableEvent()
	{
		log.info("start loadAllIsEnableEventsUnRead.");
		JSONArray enableEvents = ExplorerEnableManager.getInstance().loadAllIsEnableEventsUnRead();
		// A null or empty result leaves every buffer untouched and does not wake the dispatcher.
		if(enableEvents!=null && enableEvents.length()>0)
		{
			buffersUndoned.clear();
			for (int i = 0; i < enableEvents.length(); i++) {
				buffersUndoned.put(enableEvents.optJSONObject(i).optString("sno"), enableEvents.optJSONObject(i));
			}
			
			Entry<String, JSONObject> next=null;
			Iterator<Entry<String, JSONObject>> iterator = buffersUndoned.entrySet().iterator();
			
			while(iterator.hasNext())
			{
				next=iterator.next();
				
				// Keys already in buffersDispatched are not queued again, even though they are
				// still unread in storage.
				if(buffersDispatched.contains(next.getKey()))
				{
					continue;
				}
				else
				{
					buffersDispatching.put(next.getKey(), next.getValue());
				}
			}
			
			if(buffersDispatching.isEmpty())
			{
				return;
			}
			
			// Repeat filtering needs at least two pending events. For example, take A (infoid X,
			// type 0, mode 2), B (infoid X, type 1) and C (infoid Y, type 0, mode 2). Only group X
			// has two entries, so A is removed and marked 1, and B and C go on to dispatch.
			if(buffersDispatching.size()>1)
			{
				//needs filter.
				Iterator<Entry<String, JSONObject>> iteratorDispatching = buffersDispatching.entrySet().iterator();
				Map<String,List<Entry<String, JSONObject>>> mapInfoid=new HashMap<String,List<Entry<String, JSONObject>>>();
				List<Entry<String, JSONObject>> repeatEvent=new ArrayList<Entry<String, JSONObject>>();
				
				List<Entry<String, JSONObject>> templist=null;
				while(iteratorDispatching.hasNext())
				{
					next=iteratorDispatching.next();
					
					if(next.getValue().optString("type").equals("4"))
					{
						//type 4 events are dispatched without the repeat check.
						continue;
					}
					
					String infoid = next.getValue().optString("infoid");
					if(mapInfoid.containsKey(infoid))
					{
						templist=mapInfoid.get(infoid);
					}
					else
					{
						templist=new ArrayList<Entry<String, JSONObject>>();
						mapInfoid.put(infoid, templist);
					}
					
					templist.add(next);
				}
				
				if(!mapInfoid.isEmpty())
				{
					Entry<String, List<Entry<String, JSONObject>>> next1=null;
					Iterator<Entry<String, List<Entry<String, JSONObject>>>> iterator1 = mapInfoid.entrySet().iterator();
					
					while(iterator1.hasNext())
					{
						next1=iterator1.next();
						
						if(next1.getValue().size()<2)
						{
							continue;
						}
						
						Entry<String, JSONObject> repeatEnableEvent = getRepeatEnableEvent(next1.getValue());
						if(repeatEnableEvent!=null)
						{
							repeatEvent.add(repeatEnableEvent);
						}
					}
					
					if(repeatEvent.size()>0)
					{
						Entry<String, JSONObject> get=null;
						for (int i = 0; i < repeatEvent.size(); i++) {
							get = repeatEvent.get(i);
							buffersDispatching.remove(get.getKey());
							
							//update isenable
							ExplorerEnableManager.getInstance().markIsEnableEvent(get.getKey(), "1");
						}
					}
					
					// If filtering removed every pending event, the dispatcher is neither started
					// nor woken.
					if(buffersDispatching.isEmpty())
					{
						return;
					}
				}
			}
			
			//start dispatching
			startDispatchEnableEvent();
		}
		else
		{
			log.info("no enable event is unreaded in DB.");
		}
	}
	
	/**
	 * Returns the first type 0, mode 2 entry in list order, or null when none matches; so at most
	 * one entry per infoid group is dropped per query.
	 */
	private Entry<String, JSONObject> getRepeatEnableEvent(List<Entry<String, JSONObject>> list)
	{
		if(list==null || list.isEmpty())
		{
			return null;
		}
		else
		{
			Entry<String, JSONObject> next = null;
			for (int i = 0; i < list.size(); i++) {
				next = list.get(i);
				//the first event with type 0 and mode 2 is treated as the repeat
				if(next.getValue().optString("type").equals("0")
						&& next.getValue().optString("mode").equals("2"))
				{
					return next;
				}
			}
			return null;
		}
	}
	
	public ConcurrentLinkedQueue<String> getBuffersDispatched() {
		return buffersDispatched;
	}

	public ConcurrentHashMap<String, JSONObject> getBuffersDispatching() {
		return buffersDispatching;
	}


	/**
	 * Synchronized so that concurrent callers cannot both see a null engine and start two
	 * dispatcher threads.
	 */
	public synchronized void startDispatchEnableEvent()
	{
		if(engineDispatchEnableEvent==null)
		{
			engineDispatchEnableEvent=new EnableEventDispatchEngine();
			Thread t=new Thread(engineDispatchEnableEvent);
			t.setName("ExplorerEnableEventDispatchEngine");
			t.start();
		}
		else
		{
			synchronized (buffersDispatching) {
				log.info("notify EnableEventDispatchEngine to dispatch enable event,event size: "+buffersDispatching.size());
				buffersDispatching.notify();
			}
		}
	}
	
	class EnableEventDispatchEngine implements Runnable
	{

		@Override
		public void run() {
			while(true)
			{
				synchronized (buffersDispatching) {
					try {
						if(buffersDispatching.isEmpty())
						{
							log.info("no enable events to dispatch,just waiting.");
							// After waking, an empty map yields an empty snapshot and the loop
							// comes back here to wait again.
							buffersDispatching.wait();
						}
						
						Iterator<Entry<String, JSONObject>> iterator = buffersDispatching.entrySet().iterator();
						List<Entry<String, JSONObject>> list=new ArrayList<Entry<String,JSONObject>>();
						while(iterator.hasNext())
						{
							list.add(iterator.next());
						}
						
						Entry<String, JSONObject> next=null;
						ExplorerEnableEvent event=null;
						ExplorerEnableCallbackHandler handler=null;
						for (int i = 0; i < list.size(); i++) {
							next=list.get(i);
							
							if(buffersDispatched.contains(next.getKey()))
							{
								continue;
							}
							else
							{
								event=new ExplorerEnableEvent(ExplorerEnableEngine.class, next.getValue().optString("type"), next.getValue());
								handler=new ExplorerEnableCallbackHandler(next.getKey());
								
								log.info("start dispatch enable event...event id:"+next.getKey());
								// The whole pass runs while holding the buffersDispatching
								// monitor, so a notify from startDispatchEnableEvent blocks until
								// the pass ends. An entry is removed only after executeEnableEvent
								// returns; an exception is logged and the outer loop starts a new
								// pass.
								ExplorerListenerManager.getInstance().executeEnableEvent(event, handler);
								buffersDispatching.remove(next.getKey());
							}
						}
					} catch (Exception e) {
						log.error(OriLog.logStack(e));
					}
				}
			}
			
		}
	}
}
