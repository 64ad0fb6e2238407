/*
 * Fetches a page of IsView rows for the given keywords, type and period id, and tells each
 * registered listener after every load; listeners then read the rows through getData. It also
 * keeps up to ten recent query records, changing the local list and the QueryService store
 * together. loadRecoeds must run before any record method, since records is null until then.
 */
package com.dordenia.app.query.util;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.query.data.QueryRecord;
import com.dordenia.app.query.event.QueryDataLoaderEvent;
import com.dordenia.app.query.event.QueryDataLoaderListener;
import com.dordenia.app.query.processor.QueryPipsService;
import com.dordenia.app.query.service.QueryService;
import com.dordenia.framework.widget.basic.element.ListViewPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryDataLoader {
	private List<IsView> data = new ArrayList<IsView>();

	private QueryPipsService qif;
	private List<QueryRecord> records;

	private List<QueryDataLoaderListener> dataLoaderListeners;

	public QueryDataLoader() {
		qif = new QueryPipsService();
		dataLoaderListeners = new ArrayList<QueryDataLoaderListener>();
	}

	public void loadPage(List<String> keywords, String type, String tpid, ListViewPage page) {
		data = qif.getDataList(keywords, type, tpid, page);
		notifiyAll();
	}

	public List<IsView> getData() {
		return data;
	}

	public void addDataLoaderListener(QueryDataLoaderListener listener) {
		dataLoaderListeners.add(listener);
	}

	public void removeDataLoaderListener(QueryDataLoaderListener listener) {
		dataLoaderListeners.remove(listener);
	}

	public void notifiyAll() {
		QueryDataLoaderEvent e = new QueryDataLoaderEvent(this);
		for (QueryDataLoaderListener listener : dataLoaderListeners) {
			listener.dataChange(e);
		}
	}

	public List<QueryRecord> getRecords() {
		return records;
	}

	public void loadRecoeds() {
		records = QueryService.getRecords(10);
	}

	/**
	 * Newest first: with ten records, saving an eleventh puts it at index 0, so index 10 holds the
	 * oldest, which is deleted from the store and the list, leaving ten. A failed save changes
	 * nothing.
	 */
	public boolean saveRecord(QueryRecord record) {
		boolean ret = QueryService.saveRecord(record);
		if (ret) {
			records.add(0, record);
			if (records.size() > 10) {
				QueryRecord del = records.get(10);
				QueryService.delRecord(del);
				records.remove(del);
			}
		}
		return ret;
	}

	/**
	 * Only the first record whose content equals the keyword is removed; returns false when none
	 * matches.
	 */
	public boolean delRecordByKeyword(String keyword) {
		Iterator<QueryRecord> it = records.iterator();
		while (it.hasNext()) {
			QueryRecord queryRecord = it.next();
			if (queryRecord.getContent().equals(keyword)) {
				it.remove();
				return QueryService.delRecord(queryRecord);
			}
		}
		return false;
	}

	public boolean delAllRecord() {
		records.clear();
		return QueryService.delAllRecord();
	}

}
