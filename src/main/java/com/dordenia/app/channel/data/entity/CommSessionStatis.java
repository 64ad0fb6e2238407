/*
 * Keeps message counters for one contact and channel account, keyed by type text, along with the
 * last message ID for each type. The constructor seeds five counters at zero. plusStatis and
 * minusStatis change counts, and minusStatis never lets a count go below zero. isStatisEmpty
 * reports whether every count is zero. Both maps can be replaced or set to null through their
 * setters, and each accessor handles a null map on its own.
 */
package com.dordenia.app.channel.data.entity;

import com.dordenia.app.channel.data.constant.ChannelConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommSessionStatis implements ChannelConstants {

    private String id;
    private String contactId;
    private String statisChnlAccID;
    private String statisType;
    
    /**********************************
    Statis Info summary as 5 items:
    	receive
    	sent
    	draft
    	trashed
    	unread
    **********************************/
    private HashMap<String, Integer> statisInfo;

    
    /* the last message IDs, keyed by type */
    private HashMap<String, String> lastMsgIDs;
    
	public CommSessionStatis(){
		init();
	}
	
    private void init(){
    	statisInfo = new HashMap<String, Integer>();
    	// The keys are these literal strings, so callers must pass exactly the same text to read
    	// or change the seeded counters.
    	statisInfo.put("STATIS_TYPE_RECEIVE", 0);
    	statisInfo.put("STATIS_TYPE_SEND", 0);
    	statisInfo.put("STATIS_TYPE_DRAFT", 0);
    	statisInfo.put("STATIS_TYPE_TRASHED", 0);
    	statisInfo.put("STATIS_TYPE_UNREAD", 0);
    }
    
    public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	
	public String getStatisType() {
		return statisType;
	}
	public void setStatisType(String statisType) {
		this.statisType = statisType;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public HashMap<String, String> getLastMsgIDs() {
		return lastMsgIDs;
	}
	
	public void setLastMsgIDs(HashMap<String, String> lastMsgIDs) {
		this.lastMsgIDs = lastMsgIDs;
	}
	
	/**
	 * Returns null when no map exists or when the type has no entry.
	 */
	public String getLastMsgID(String type){
		if(lastMsgIDs == null){
			return null;
		}
		return lastMsgIDs.get(type);
	}
	
	public void setLastMsgID(String type, String lastMsgID){
		if(lastMsgIDs == null){
			lastMsgIDs = new HashMap<String, String>();
		}
		
		lastMsgIDs.put(type, lastMsgID);
	}

	public String getStatisChnlAccID() {
		return statisChnlAccID;
	}

	public void setStatisChnlAccID(String statisChnlAccID) {
		this.statisChnlAccID = statisChnlAccID;
	}
	
	public HashMap<String, Integer> getStatisInfo() {
		return statisInfo;
	}

	public void setStatisInfo(HashMap<String, Integer> statisInfo) {
		this.statisInfo = statisInfo;
	}

	public void setStatis(String type, Integer value){
		if(statisInfo == null){
			statisInfo = new HashMap<String, Integer>();
		}
		statisInfo.put(type, value);
	}

	/**
	 * Returns 0 when the map is null, but null when the map exists and has no entry for the type.
	 */
	public Integer getStatis(String type){
		if(statisInfo == null){
			return 0;
		}
		return statisInfo.get(type);
	}

	/**
	 * A missing count starts from 0, so an old count of 3 plus 2 stores 5, and an unseen type plus
	 * 2 stores 2.
	 */
	public void plusStatis(String type, Integer num){
		if(statisInfo == null){
			statisInfo = new HashMap<String, Integer>();
		}
		Integer old = statisInfo.get(type);
		if(old == null || old == 0){
			old = 0;
		}

		statisInfo.put(type, old+num);
	}

	/**
	 * Does nothing when the map is null or the type has no entry, so it never creates a counter.
	 */
	public void minusStatis(String type, Integer num){
		if(statisInfo == null){
			return;
		}
		if(statisInfo.get(type) == null){
			return;
		}
		Integer value = statisInfo.get(type) - num;
	
		// Results are floored at zero: a count of 2 minus 5 stores 0, not -3.
		statisInfo.put(type, value > 0? value:0);
	}

	/**
	 * True for a null map, for an empty map, or when every counter is 0; the loop stops at the
	 * first nonzero value.
	 */
	public Boolean isStatisEmpty(){
		Boolean ret = true;
		if(statisInfo == null){
			return ret;
		}
		
		Iterator<Map.Entry<String, Integer>> it = statisInfo.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, Integer> en = it.next();
			if(en.getValue() != 0){
				ret = false;
				break;
			}
		}
		
		return ret;
	}
}
