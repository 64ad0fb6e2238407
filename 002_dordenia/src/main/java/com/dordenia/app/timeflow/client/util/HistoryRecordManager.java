/*
 * Keeps an in-memory list of history entries, each a piece of text with a record time, in step
 * with the store that TimeFlowBusiness reaches. The single instance loads every stored row when it
 * is created, and each later change writes to that store as well as to the list. Every add or
 * refresh ends in cleanData, which sorts the list newest first and deletes all but the newest ten,
 * both in memory and in the store. The public methods are synchronized, so the list and the store
 * are changed by one caller at a time.
 */
package com.dordenia.app.timeflow.client.util;

import com.dordenia.app.timeflow.common.HistoryRecord;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 使用管理所有的历史记录。
 */
public class HistoryRecordManager {

	private TimeFlowBusiness mTimeFlowBusiness;
	public static HistoryRecordManager instance;
	private List<HistoryRecord> records;

	private HistoryComparator comparator;

	/**
	 * Most entries kept; cleanData deletes everything past this index after sorting.
	 */
	private int number = 10;

	public static synchronized HistoryRecordManager getInstance() {
		if (instance == null) {
			instance = new HistoryRecordManager();
		}
		return instance;
	}

	private HistoryRecordManager() {
		records = new ArrayList<HistoryRecord>();
		mTimeFlowBusiness = TimeFlowBusiness.getInstance();
    comparator = new HistoryComparator();
		// The list is filled from the store before getInstance hands out the first instance.
		this.refreshData();
	}

	/**
	 * 刷新历史记录
	 */
	public synchronized void refreshData() {
		String condition = "1=1";
		List<HistoryRecord> records = mTimeFlowBusiness.getHistoryRecords(condition);
		// If the store returns null, the previous list is kept unchanged instead of being emptied.
		if (records != null) {
			this.records.clear();
			this.records.addAll(records);
			cleanData();
		}
	}

	/**
	 * 获取当前的所有的历史记录。
	 * 
	 * @return 返回当前的所有的历史记录。
	 */
	public synchronized List<HistoryRecord> getHistoryRecords() {
		// Callers get a new list, so adding or removing through it leaves this list alone; the
		// HistoryRecord objects themselves are shared.
		List<HistoryRecord> retVal = new ArrayList<HistoryRecord>();
		retVal.addAll(this.records);
		return retVal;
	}

	/**
	 * 添加历史记录。如果之前有相同的对象，则更新其对应的时间。
	 * 
	 * @param content
	 *            添加的历史记录对象。
	 */
	public synchronized void addHistoryRecord(String content) {
		HistoryRecord record = null;
		// Content is matched by equals, so the same text is stored once and only has its time
		// moved forward.
		for (HistoryRecord hr : this.records) {
			if (hr.getContent().equals(content)) {
				record = hr;
				break;
			}
		}
		Date time = new Date();
		if (record != null) {
			record.setRecordtime(time);

			String condition = "id = " + record.getId();
			mTimeFlowBusiness.updateHistoryRecord(record, condition);
		} else {
			record = new HistoryRecord();
			record.setContent(content);
			record.setRecordtime(time);
			// The id comes back from the store and is set before the record joins the list, so
			// later updates and deletes can target it by "id = ".
			String id = mTimeFlowBusiness.addHistoryRecord(record);
			record.setId(id);
			this.records.add(record);
		}

		cleanData();
	}

	/**
	 * 删除所有的历史记录。
	 */
	public synchronized void deleteAllHistoryRecord() {
		this.records.clear();

		String condition = "1 = 1";
		mTimeFlowBusiness.deleteHistoryRecord(condition);
	}

	/**
	 * 删除其中一条历史记录。
	 * 
	 * @param content
	 *            删除的历史记录对象。
	 */
	public synchronized void deleteHistoryRecord(String content) {
		for (HistoryRecord record : this.records) {
			if (record.getContent().equals(content)) {

				String condition = "id = " + record.getId();
				mTimeFlowBusiness.deleteHistoryRecord(condition);
				// Removing inside the for-each is followed at once by break, so the iterator never
				// advances over the changed list.
				this.records.remove(record);
				break;
			}
		}
	}

  /**
   * 清理数据，不要删除过多的历史记录
   */
  private void cleanData() {
    Collections.sort(records, comparator);
    // With 12 entries sorted newest first, index 10 is deleted and the next one shifts down into
    // it; i-- keeps i at 10 until only 10 entries remain.
    if (records.size() > number) {
      for (int i = number; i < records.size(); i++) {
        String conditon = "id = " + records.get(i).getId();
        mTimeFlowBusiness.deleteHistoryRecord(conditon);
        records.remove(i);
        i--;
      }
    }
  }

  /**
   * 这个类主要是用于排序历史记录，以时间为准，<br/>
   * 如果A比B早时，返回1；<br/>
   * 如果A比B晚时，返回-1<br/>
   */
  class HistoryComparator implements Comparator<HistoryRecord> {

    @Override
    public int compare(HistoryRecord o1, HistoryRecord o2) {
      // A later time sorts ahead of an earlier one, which puts the newest entries at the front of
      // the list.
      return o1.getRecordtime().before(o2.getRecordtime()) ? 1 : -1;
    }

  }

}
