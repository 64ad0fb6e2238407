/*
 * Stores channel message barathrum records, kept to one per message ID when added, through a
 * lazily created singleton backed by the shared data accessor. Adding is synchronized, so on this
 * instance the check for an existing message ID and the save cannot interleave between two
 * callers. A null record, a null message ID or an existing entry returns null. Lookups by message
 * ID return the first match or null.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;
import com.dordenia.framework.datastore.util.DataStoreUtil;

import java.util.HashMap;
import java.util.List;

public class ChannelMessageBarathrumMger {
	
	private static ChannelMessageBarathrumMger inst = null;

	public static synchronized ChannelMessageBarathrumMger getInstance(){
		if (inst == null){
			inst = new ChannelMessageBarathrumMger();
		}
		return inst;
	}
	
	protected ChannelMessageBarathrumMger(){
		
	}
	
	public synchronized String addChnlMsgBarathrum(ChannelMessageBarathrum cmb)throws Exception{
		if (cmb == null || cmb.getMessageID() == null) return null;
		if (this.msgInfoExisting(cmb)) return null;
		cmb.setId(DataStoreUtil.createGlobalID());
		// The new ID is returned whatever saveEntity returns.
		DataAccessor.getInstance().saveEntity(cmb);
		return cmb.getId();
	}
	
	private boolean msgInfoExisting(ChannelMessageBarathrum cmb)throws Exception{
		Boolean ret = false;
		ChannelMessageBarathrum cmbindb = this.queryChnlMsgBarathrumByMsgID(cmb.getMessageID());
		if (cmbindb != null) ret = true;
		return ret;
	}
	
	public ChannelMessageBarathrum queryChnlMsgBarathrumByMsgID(String msgID)throws Exception{
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("messageID", msgID);
		List<ChannelMessageBarathrum> list = this.queryChnlMsgBarathrum(filters);
		if (list != null && !list.isEmpty()) return list.get(0);
		
		return null;
	}
	
	public List<ChannelMessageBarathrum> queryChnlMsgBarathrum(HashMap<String, Object> query)throws Exception{
		return DataAccessor.getInstance().queryEntitys(ChannelMessageBarathrum.class, query);
	}

}
