/*
 * Lazily created singleton that forwards a vcard operation to a time-flow service on the platform
 * bus, sending the id and operation code as JSON and returning the service's Boolean reply, or
 * false on any exception.
 */
package com.dordenia.app.contacts.totimeflow;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class ContactsTimeFlowAccess
{
	protected static Logger logger=OriLog.getLogger(ContactsTimeFlowAccess.class);
	private static ContactsTimeFlowAccess inst=null;
	private ContactsTimeFlowAccess()
	{

	}
	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public synchronized static ContactsTimeFlowAccess getInstance()
	{
		if(inst==null){
			inst=new ContactsTimeFlowAccess();
		}
		return inst;
	}

	public boolean handleDefaultVcard(String infoid, int operate)
	{
		try {
			JSONObject Info=new JSONObject();
			Info.put("INFOID", infoid);
			Info.put("OPERATE", operate);
			// A null or non-Boolean reply throws here and is caught below, yielding false.
			return (Boolean)Service.execute("OriTimeFlowService.handleDefaultVcard", Info, true);
		}
		catch(Exception ex)
		{
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
}
