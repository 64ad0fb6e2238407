/*
 * Keeps one process-wide record of the latest timestamp per account, keyed by account name, an
 * underscore and channel type. Updates only move a stored timestamp forward. Reads fall back first
 * to the account's last received date, then to one month before now. Removing a key makes later
 * reads use those fallbacks again.
 */
package com.dordenia.app.channel.pipe.util;

import com.dordenia.app.channel.data.entity.ChannelAccount;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MsgCache {
	
	/**
	 * Wrapped as a synchronized map, although every method here is also synchronized on the
	 * instance.
	 */
	private Map<String,Date> cache;	
	
	private static MsgCache inst=null;
	
	protected MsgCache(){
		this.cache=Collections.synchronizedMap(new HashMap<String,Date>());
	}
	
	public synchronized static MsgCache getInstance() {
		if (inst == null) {
			inst = new MsgCache();	
			
		}
		return inst;
	}
	
	public synchronized void updateAcTimeStamp(ChannelAccount ac, Date dt) {
		
		
		// Example: account name "acct" with channel type "pop" gives the key "acct_pop", so the
		// same name on two channel types is tracked separately.
		String key=ac.getAccountname()+"_"+ac.getChannelType().getType();
		Boolean update=true;
		if(cache.containsKey(key)){
			Date olddt=cache.get(key);
			// Only a strictly later stored date blocks the write, so an equal date still
			// overwrites the entry.
			if(olddt.after(dt)){
				update=false;
			}
		}
		if(update){
			cache.put(key, dt);
		}
		
	}
	
	public synchronized Date getAccountTimeStamp(ChannelAccount ac) {
		String key=ac.getAccountname()+"_"+ac.getChannelType().getType();
		// A cached entry wins even over the account's own last received date.
		if (cache.containsKey(key)) {
			return cache.get(key);			
		}
		if(ac.getLastReceivedDate()!=null){
			return ac.getLastReceivedDate();
		}
		else{
			// no timestamp known yet: default to one month ago
			Calendar cal=Calendar.getInstance();
			cal.add(Calendar.MONTH, -1);
			return cal.getTime();
		}
	}
	
	public synchronized void removeAccountTimeStamp(ChannelAccount ac) {
		String key=ac.getAccountname()+"_"+ac.getChannelType().getType();
		if (cache.containsKey(key)) {
			cache.remove(key);			
		}
	}

}
