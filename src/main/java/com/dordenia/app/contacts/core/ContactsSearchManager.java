/*
 * Stores search history as SearchRecord rows through DataAccess: listing newest first, saving or
 * refreshing a record, and deleting one or all.
 */
package com.dordenia.app.contacts.core;

import com.dordenia.app.contacts.access.DataAccess;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactsSearchManager {
	private Logger logger = OriLog.getLogger(ContactsSearchManager.class);
	private static ContactsSearchManager inst;

	private ContactsSearchManager() {
	}

	public synchronized static ContactsSearchManager getInstance() {
		if (inst == null) {
			inst = new ContactsSearchManager();
		}
		return inst;
	}

	/**
	 * limit goes straight into the query clause after the descending recordtime ordering, so the
	 * most recent records come first.
	 */
	public List<SearchRecord> getRecords(int limit) {
		List<SearchRecord> records = DataAccess.getInstance().get(SearchRecord.class, "*",
				"1=1 order by recordtime desc limit " + limit, null);
		return records;
	}

	/**
	 * A null id inserts with a new global id; otherwise the row with that id is updated. Both
	 * paths stamp recordtime to now, so a re-saved record rises to the top of getRecords.
	 */
	public boolean saveRecord(SearchRecord record) {
		if (record.getId() == null) {
			record.setId(DataStoreUtil.createGlobalID());
			record.setRecordtime(new Date());
			return DataAccess.getInstance().saveEntity(record);
		} else {
			record.setRecordtime(new Date());
			HashMap<String, Object> filters = new HashMap<String, Object>();
			filters.put("id", record.getId());
			return DataAccess.getInstance().updateEntity(record, filters);
		}
	}

	public boolean delRecord(SearchRecord record) {
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("id", record.getId());
		return DataAccess.getInstance().delEntity(SearchRecord.class, filters);
	}

	public boolean delAllRecord() {
		HashMap<String, Object> filters = new HashMap<String, Object>();
		// The filter key is "1" with value 1, not a column name.
		filters.put("1", 1);
		return DataAccess.getInstance().delEntity(SearchRecord.class, filters);
	}
}
