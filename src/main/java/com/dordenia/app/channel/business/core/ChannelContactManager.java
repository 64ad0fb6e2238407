/*
 * Manages stored channel contact records through a lazily created singleton that delegates every
 * call to the shared data accessor. Contacts are kept unique by contactId: adding first queries
 * for that contactId and returns null without saving if any match exists; otherwise it assigns a
 * new global ID and saves. Queries accept either a field-to-value filter map or a condition
 * string, which goes to the accessor unchanged.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.framework.datastore.util.DataStoreUtil;

import java.util.HashMap;
import java.util.List;

public class ChannelContactManager {
	
	private static ChannelContactManager inst = null;

	public static synchronized ChannelContactManager getInstance(){
		if (inst == null){
			inst = new ChannelContactManager();
		}
		return inst;
	}
	
	public String addChannelContact(ChannelContact contact)throws Exception{
		if (this.contactExisting(contact)){
			return null;
		}
		// The ID is set only after the duplicate check passes, so a rejected contact keeps
		// whatever ID it came in with.
		contact.setId(DataStoreUtil.createGlobalID());
		return DataAccessor.getInstance().saveEntity(contact)?contact.getId():null;
	}
	
	public List<ChannelContact> queryChannelContact(HashMap<String, Object> query)throws Exception{
		return DataAccessor.getInstance().queryEntitys(ChannelContact.class, query);
	}
	
	public List<ChannelContact> queryChannelContact(String sqlcondition)throws Exception{
		return DataAccessor.getInstance().queryEntitys(ChannelContact.class, sqlcondition);
	}
	
	public String amendChannelContact(ChannelContact contact)throws Exception{
		return DataAccessor.getInstance().updateEntity(contact, contact.getId())?contact.getId():null;
	}
	
	public boolean delChannelContact(String id)throws Exception{
		return DataAccessor.getInstance().deleteEntityByID(ChannelContact.class, id);
	}
	
	/**
	 * contact with the same contactId already exists
	 * @param contact
	 * @return
	 * @throws Exception
	 */
	private boolean contactExisting(ChannelContact contact)throws Exception{
		Boolean ret = false;
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("contactId", contact.getContactId());
		List<ChannelContact> list = DataAccessor.getInstance().queryEntitys(ChannelContact.class, filters);
		if (list.size() > 0) ret = true;
		return ret;
	}

}
