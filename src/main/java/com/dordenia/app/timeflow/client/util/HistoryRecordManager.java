/*
 * Keeps an in-memory cache of history records mirrored in the store behind TimeFlowServiceUtils,
 * limited to the newest ten by record time. The singleton is created on the first getInstance call
 * and loads all stored records at construction. Public methods synchronize on the instance. Adding
 * content that already exists refreshes its time instead of duplicating it. After each load or
 * add, cleanData sorts newest first and deletes the overflow from both the store and the cache.
 */
package com.dordenia.app.timeflow.client.util;

import com.dordenia.app.timeflow.data.entity.HistoryRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HistoryRecordManager {
    public static HistoryRecordManager instance;
	
	private List<HistoryRecord> records;
	private HistoryComparator comparator;
	/**
	 * Maximum number of records kept after cleanData.
	 */
	private int number = 10;
	
	private HistoryRecordManager(){
		records = new ArrayList<HistoryRecord>();
		comparator = new HistoryComparator();
		
		refreshData();
	}
	
	public synchronized static HistoryRecordManager getInstance(){
        if(instance == null){
            instance = new HistoryRecordManager();
        }
        
        return instance;
    }
	
	public synchronized void refreshData() {
		String condition = "1=1";
		List<HistoryRecord> recordList = TimeFlowServiceUtils.getHistoryRecords(condition);
		// A null result leaves the cache untouched, while an empty list clears it.
		if (recordList != null) {
			records.clear();
			records.addAll(recordList);

			cleanData();
		}
	}
	
	public synchronized List<HistoryRecord> getHistoryRecords() {
		List<HistoryRecord> retVal = new ArrayList<HistoryRecord>();
		retVal.addAll(records);

		return retVal;
	}
	
	public synchronized void addHistoryRecord(String content) {
		HistoryRecord record = null;
		
		// Exact, case-sensitive match on the first record found; every cached record needs
		// non-null content.
		for(HistoryRecord hr : records){
			if(hr.getContent().equals(content)){
				record = hr;
				break;
			}
		}
		
		Date time = new Date();
		if(record != null){
			record.setRecordtime(time);
			
			String condition = "id = '" + record.getId() + "'";
            TimeFlowServiceUtils.updateHistoryRecord(record, condition);
		}else{
			record = new HistoryRecord();
			record.setContent(content);
			record.setRecordtime(time);
			
			// The store supplies the id, and it is set before caching so later id-based deletes
			// can find this record.
			String id = TimeFlowServiceUtils.addHistoryRecord(record);
			record.setId(id);
			
			records.add(record);
		}
		// The touched record now has the newest time, so it sorts to index 0 and is never the one
		// trimmed.
		cleanData();
	}
	
	public synchronized void deleteAllHistoryRecord(){
		records.clear();
		String condition = "1 = 1";
		TimeFlowServiceUtils.deleteHistoryRecord(condition);
	}
	
	public synchronized void deleteHistoryRecord(String content){
		// Only the first record with that content is removed; the break leaves the loop right
		// after the removal.
		for(HistoryRecord record : records){
			if(record.getContent().equals(content)){
				String condition = "id = '" + record.getId() + "'";
				TimeFlowServiceUtils.deleteHistoryRecord(condition);	
				records.remove(record);
				break;
			}
		}
	}
	
	private void cleanData(){
		Collections.sort(records,comparator);
		if(records.size() > number){
			// keep only the newest records; index stays at number while older ones are removed
			for(int i=number;i<records.size();i--,i++){
				String condition = "id = '" + records.get(i).getId() + "'";
				TimeFlowServiceUtils.deleteHistoryRecord(condition);	
				records.remove(i);
			}
		}
	}
	
	class HistoryComparator implements Comparator<HistoryRecord>{
		@Override
		public int compare(HistoryRecord o1, HistoryRecord o2) {
			// Reversed arguments give descending order, newest first; a null record time throws.
			return o2.getRecordtime().compareTo(o1.getRecordtime());
		}
	}
}
