/*
 * Base for setters that gather related sync update records, validate them, and report outcomes to
 * the shared ExplorerSyncHandler. Records enter through addRecord, which also tracks the earliest
 * record time, so setters can be sorted oldest first through compareTo. Subclasses fill
 * needLoadDataIds in doValid so a caller knows which data to fetch. They add records to
 * needIgnores, which ignoreRecordsNeed passes on to the handler. The makeSyncResult helpers build
 * the result rows a subclass hands back to the handler.
 */
package com.dordenia.app.explorer.sync.handle;

import com.dordenia.app.explorer.sync.model.RecordType;
import com.dordenia.app.explorer.sync.model.SyncResultRecord;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.framework.utils.DordeniaDataUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class MultipartSyncSetter implements Comparable<MultipartSyncSetter> {

	protected Date firstRecordTime;

	protected List<SyncUpdRecord> records;

	/**
	 * A set, so the same record added twice is passed to the handler once, as judged by
	 * SyncUpdRecord equality.
	 */
	protected Set<SyncUpdRecord> needIgnores;

	protected List<String> needLoadDataIds;

	protected ExplorerSyncHandler mainHandler;

	protected SyncDataSetter dataSetter;

	protected SyncDataGetter dataGetter;

	/**
	 * Sits under the framework temp root and ends with the file separator, so a file name can be
	 * appended directly.
	 */
	protected static final String fileTempDir = DordeniaDataUtils.DIR_DORDENIA_TEMP + "infosync"
			+ DordeniaDataUtils.FILE_SEPARATOR;

	public MultipartSyncSetter(ExplorerSyncHandler handler) {
		mainHandler = handler;
		records = new ArrayList<SyncUpdRecord>();
		needIgnores = new HashSet<SyncUpdRecord>();
		needLoadDataIds = new ArrayList<String>();
		dataGetter = SyncDataGetter.getInstance();
		dataSetter = SyncDataSetter.getInstance();
	}

	public void addRecord(SyncUpdRecord record) {
		records.add(record);
		// Keeps the earliest time: records at 10:05 then 10:01 leave 10:01, and a later 10:03
		// leaves it unchanged.
		if (firstRecordTime == null || firstRecordTime.after(record.getRecordTime())) {
			firstRecordTime = record.getRecordTime();
		}
	}

	public abstract void doValid() throws Exception;

	public List<String> getNeedLoadDataIds() {
		return needLoadDataIds;
	}

	/**
	 * Copies the set into a list for the handler and skips the call entirely when nothing was
	 * marked.
	 */
	public void ignoreRecordsNeed() throws Exception {
		if (!needIgnores.isEmpty()) {
			mainHandler.ignoreSyncRecord(new ArrayList<SyncUpdRecord>(needIgnores));
		}
	}

	/**
	 * The OK variants keep the record's own time and pass 1 in the fifth slot; this one takes
	 * needSync from the caller instead of deriving it from the path.
	 */
	protected SyncResultRecord makeSyncResultOK(SyncUpdRecord syncUpdRecord, boolean needSync) {
		return new SyncResultRecord(syncUpdRecord.getDataId(), syncUpdRecord.getDataType(),
				syncUpdRecord.getRecordTime(), syncUpdRecord.getRecordType(), 1, syncUpdRecord.getUpdCount(),
				syncUpdRecord.getFullPathList(), needSync);
	}

	/**
	 * Reports a caller-supplied path, but needSync is still derived from the record's original
	 * path, not the new one.
	 */
	protected SyncResultRecord makeSyncResultOK(SyncUpdRecord syncUpdRecord, String fullPathList) {
		return new SyncResultRecord(syncUpdRecord.getDataId(), syncUpdRecord.getDataType(),
				syncUpdRecord.getRecordTime(), syncUpdRecord.getRecordType(), 1, syncUpdRecord.getUpdCount(),
				fullPathList, SyncDataUtils.isNeedSyncRecordFullPath(syncUpdRecord.getFullPathList()));
	}

	/**
	 * The Changed variants stamp the current time and pass 0 in the fifth slot, where the OK
	 * variants pass 1.
	 */
	protected SyncResultRecord makeSyncResultChanged(SyncUpdRecord syncUpdRecord, String fullPathList, boolean needSync) {
		return new SyncResultRecord(syncUpdRecord.getDataId(), syncUpdRecord.getDataType(), new Date(),
				syncUpdRecord.getRecordType(), 0, syncUpdRecord.getUpdCount(), fullPathList, needSync);
	}

	protected SyncResultRecord makeSyncResultChanged(SyncUpdRecord syncUpdRecord) {
		return new SyncResultRecord(syncUpdRecord.getDataId(), syncUpdRecord.getDataType(), new Date(),
				syncUpdRecord.getRecordType(), 0, syncUpdRecord.getUpdCount(), syncUpdRecord.getFullPathList(),
				SyncDataUtils.isNeedSyncRecordFullPath(syncUpdRecord.getFullPathList()));
	}

	/**
	 * Same as the single-argument Changed form, but reports the given record type instead of the
	 * record's own.
	 */
	protected SyncResultRecord makeSyncResultChanged(SyncUpdRecord syncUpdRecord, RecordType recordType) {
		return new SyncResultRecord(syncUpdRecord.getDataId(), syncUpdRecord.getDataType(), new Date(), recordType, 0,
				syncUpdRecord.getUpdCount(), syncUpdRecord.getFullPathList(),
				SyncDataUtils.isNeedSyncRecordFullPath(syncUpdRecord.getFullPathList()));
	}

	/**
	 * Always reports DELETE, timed one millisecond after the record: a record at t=1000 ms yields
	 * 1001 ms.
	 */
	protected SyncResultRecord makeSyncResultDelete(SyncUpdRecord syncUpdRecord) {
		return new SyncResultRecord(syncUpdRecord.getDataId(), syncUpdRecord.getDataType(),
				new Date(syncUpdRecord.getRecordTime().getTime() + 1), RecordType.DELETE, 0,
				syncUpdRecord.getUpdCount(), syncUpdRecord.getFullPathList(),
				SyncDataUtils.isNeedSyncRecordFullPath(syncUpdRecord.getFullPathList()));
	}

	protected SyncResultRecord makeSyncResultChanged(SyncUpdRecord syncUpdRecord, boolean needSync) {
		return new SyncResultRecord(syncUpdRecord.getDataId(), syncUpdRecord.getDataType(), new Date(),
				syncUpdRecord.getRecordType(), 0, syncUpdRecord.getUpdCount(), syncUpdRecord.getFullPathList(),
				needSync);
	}

	protected SyncResultRecord makeSyncResultOK(SyncUpdRecord syncUpdRecord) {
		return new SyncResultRecord(syncUpdRecord.getDataId(), syncUpdRecord.getDataType(),
				syncUpdRecord.getRecordTime(), syncUpdRecord.getRecordType(), 1, syncUpdRecord.getUpdCount(),
				syncUpdRecord.getFullPathList(),
				SyncDataUtils.isNeedSyncRecordFullPath(syncUpdRecord.getFullPathList()));
	}

	@Override
	public int compareTo(MultipartSyncSetter o) {
		// A setter with no records yet sorts before any other; otherwise order follows Date
		// comparison of the earliest times.
		if (this.firstRecordTime == null) {
			return -1;
		}
		return this.firstRecordTime.compareTo(o.firstRecordTime);
	}
}
